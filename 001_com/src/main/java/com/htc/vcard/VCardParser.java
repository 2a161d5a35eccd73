package com.htc.vcard;

import com.htc.vcard.exception.VCardException;
import com.htc.vcard.exception.VCardVersionException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;

/**
 * Reads a vCard source with ez-vcard and hands each entry and its properties to the interpreters.
 * A source with no vCard throws VCardException; one whose entries are of another version than the
 * parser's throws VCardVersionException before any entry is handed on, unless the check is off.
 */
public abstract class VCardParser {
    private final VCardVersion mVersion;
    private final List<VCardInterpreter> mInterpreters = new ArrayList<VCardInterpreter>();
    private boolean mIgnoreVersionCheck;
    private volatile boolean mCanceled;

    protected VCardParser(VCardVersion version) {
        mVersion = version;
    }

    public void addInterpreter(VCardInterpreter interpreter) {
        mInterpreters.add(interpreter);
    }

    public void setIgnoreVersionCheck(boolean ignore) {
        mIgnoreVersionCheck = ignore;
    }

    /** Stops a running parse after the entry in hand. */
    public void cancel() {
        mCanceled = true;
    }

    public void parse(InputStream is) throws IOException, VCardException {
        List<VCard> vcards = Ezvcard.parse(is).all();
        if (vcards.isEmpty()) {
            throw new VCardException("No vCard found");
        }
        for (VCard vcard : vcards) {
            if (!mIgnoreVersionCheck && vcard.getVersion() != mVersion) {
                throw new VCardVersionException("vCard " + vcard.getVersion() + " is not " + mVersion);
            }
        }
        for (VCardInterpreter interpreter : mInterpreters) {
            interpreter.onVCardStarted();
        }
        for (VCard vcard : vcards) {
            if (mCanceled) {
                break;
            }
            for (VCardInterpreter interpreter : mInterpreters) {
                interpreter.onEntryStarted();
                for (ezvcard.property.VCardProperty property : vcard.getProperties()) {
                    interpreter.onPropertyCreated(new VCardProperty(property));
                }
                interpreter.onEntryEnded();
            }
        }
        for (VCardInterpreter interpreter : mInterpreters) {
            interpreter.onVCardEnded();
        }
    }
}
