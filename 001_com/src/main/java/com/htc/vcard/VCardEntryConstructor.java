package com.htc.vcard;

import android.accounts.Account;

import java.util.ArrayList;
import java.util.List;

import ezvcard.VCard;

/** Builds a VCardEntry of each parsed entry, for the given account, and hands it to the entry handlers. */
public class VCardEntryConstructor implements VCardInterpreter {
    private final Account mAccount;
    private final List<VCardEntryHandler> mEntryHandlers = new ArrayList<VCardEntryHandler>();
    private VCard mCurrentVCard;

    public VCardEntryConstructor(int vcardType, Account account) {
        mAccount = account;
    }

    public void addEntryHandler(VCardEntryHandler entryHandler) {
        mEntryHandlers.add(entryHandler);
    }

    /** Drops the entry in hand, before a source is read again. */
    public void clear() {
        mCurrentVCard = null;
    }

    @Override
    public void onVCardStarted() {
        for (VCardEntryHandler handler : mEntryHandlers) {
            handler.onStart();
        }
    }

    @Override
    public void onVCardEnded() {
        for (VCardEntryHandler handler : mEntryHandlers) {
            handler.onEnd();
        }
    }

    @Override
    public void onEntryStarted() {
        mCurrentVCard = new VCard();
    }

    @Override
    public void onEntryEnded() {
        final VCardEntry entry = new VCardEntry(mCurrentVCard, mAccount);
        mCurrentVCard = null;
        for (VCardEntryHandler handler : mEntryHandlers) {
            handler.onEntryCreated(entry);
        }
    }

    @Override
    public void onPropertyCreated(VCardProperty property) {
        mCurrentVCard.addProperty(property.getProperty());
    }
}
