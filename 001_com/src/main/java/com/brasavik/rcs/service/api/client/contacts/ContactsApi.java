package com.brasavik.rcs.service.api.client.contacts;

import android.content.Context;

import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.eab.ContactsManager;

/**
 * Reads the RCS stack's address book of contacts; it needs no connection to the stack's service.
 */
public class ContactsApi {

    public ContactsApi(Context ctx) {
        AndroidFactory.setApplicationContext(ctx.getApplicationContext());
    }

    /** Returns what the address book holds for the number, or null. */
    public ContactInfo getContactInfo(String contact) {
        ContactsManager manager = ContactsManager.getInstance();
        return manager != null ? manager.getContactInfo(contact) : null;
    }

    public boolean isContactImBlocked(String contact) {
        ContactInfo info = getContactInfo(contact);
        return info != null && info.isImBlocked();
    }
}
