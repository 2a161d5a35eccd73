package com.htc.people.test;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.htc.contactslib.provider.HtcContactsContract;


/** Rows that the tests put in the host's providers: a phone contact, calls. */
public final class ContactRows {

    private ContactRows() {
    }

    /** A contact of the phone's own account with a name and a mobile number, its default; its contact URI. */
    public static Uri insertContact(ContentResolver resolver, String given, String family, String number) throws Exception {
        long raw = HostData.addContact(resolver, given, family, number);
        ContentValues primary = new ContentValues();
        primary.put(Data.IS_SUPER_PRIMARY, 1);
        resolver.update(Data.CONTENT_URI, primary, Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
                new String[] { String.valueOf(raw), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE });
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, HostData.contactId(resolver, raw));
    }

    /** One call of the given type with each number, now. */
    public static void insertCalls(ContentResolver resolver, int type, String... numbers) {
        for (String number : numbers) {
            HostData.addCall(resolver, number, type, System.currentTimeMillis());
        }
    }

    /** A group of the phone's own account holding the given contacts; its id. */
    public static long insertGroup(ContentResolver resolver, String title, Uri... members) {
        ContentValues group = new ContentValues();
        group.put(ContactsContract.Groups.TITLE, title);
        group.put(ContactsContract.Groups.ACCOUNT_TYPE, HtcContactsContract.ACCOUNT_TYPE_PC);
        group.put(ContactsContract.Groups.ACCOUNT_NAME, HtcContactsContract.ACCOUNT_NAME_PC);
        long id = ContentUris.parseId(resolver.insert(ContactsContract.Groups.CONTENT_URI, group));
        for (Uri member : members) {
            Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
                    RawContacts.CONTACT_ID + " = ?", new String[] { String.valueOf(ContentUris.parseId(member)) }, null);
            while (c.moveToNext()) {
                ContentValues membership = new ContentValues();
                membership.put(Data.RAW_CONTACT_ID, c.getLong(0));
                membership.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
                membership.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, id);
                resolver.insert(Data.CONTENT_URI, membership);
            }
            c.close();
        }
        return id;
    }
}
