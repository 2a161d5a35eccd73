package com.brasavik.rcs.provider.eab;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.service.api.client.capability.Capabilities;
import com.brasavik.rcs.service.api.client.contacts.ContactInfo;

/**
 * The RCS stack's enhanced address book: one row a contact number, with whether it is an RCS
 * contact, whether its chat is blocked, its capabilities as bits (1 chat, 2 file transfer, 4 over
 * HTTP, 8 store and forward) and when its status updates were last asked for.
 */
public class ContactsManager {
    public static final Uri CONTENT_URI = Uri.parse("content://com.brasavik.rcs.eab/eab");

    private static ContactsManager instance = null;
    private final ContentResolver cr;

    private ContactsManager(Context ctx) {
        cr = ctx.getContentResolver();
    }

    /** Returns the manager, or null before an RCS client class has given the context. */
    public static synchronized ContactsManager getInstance() {
        if (instance == null && AndroidFactory.getApplicationContext() != null) {
            instance = new ContactsManager(AndroidFactory.getApplicationContext());
        }
        return instance;
    }

    public ContactInfo getContactInfo(String contact) {
        Cursor c = null;
        try {
            c = cr.query(CONTENT_URI, new String[] {"rcs", "im_blocked", "capabilities"},
                    "contact = ?", new String[] {contact}, null);
            if (c != null && c.moveToFirst()) {
                int caps = c.getInt(2);
                return new ContactInfo(contact, c.getInt(0) != 0, c.getInt(1) != 0, new Capabilities(
                        (caps & 1) != 0, (caps & 2) != 0, (caps & 4) != 0, (caps & 8) != 0));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /** Asks for the contact's status updates anew: the stack refreshes rows marked so. */
    public void updateRcsStatusUpdates(String contact) {
        ContentValues values = new ContentValues();
        values.put("status_updates_time", System.currentTimeMillis());
        cr.update(CONTENT_URI, values, "contact = ?", new String[] {contact});
    }
}
