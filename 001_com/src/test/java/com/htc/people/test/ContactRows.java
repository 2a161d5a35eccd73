package com.htc.people.test;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;

/** Rows that the tests put in the host's providers: a phone contact, calls. */
public final class ContactRows {

    private ContactRows() {
    }

    /** A contact of the phone's own account with a name and a mobile number, its default; its contact URI. */
    public static Uri insertContact(ContentResolver resolver, String given, String family, String number) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc").withValue(RawContacts.ACCOUNT_NAME, "pcsc").build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.GIVEN_NAME, given).withValue(StructuredName.FAMILY_NAME, family).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number)
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE).withValue(Data.IS_SUPER_PRIMARY, 1).build());
        Uri raw = resolver.applyBatch(ContactsContract.AUTHORITY, ops)[0].uri;
        Cursor c = resolver.query(raw, new String[] { RawContacts.CONTACT_ID }, null, null, null);
        try {
            c.moveToFirst();
            return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getLong(0));
        } finally {
            c.close();
        }
    }

    /** One call of the given type with each number, now. */
    public static void insertCalls(ContentResolver resolver, int type, String... numbers) {
        for (String number : numbers) {
            ContentValues call = new ContentValues();
            call.put(CallLog.Calls.NUMBER, number);
            call.put(CallLog.Calls.TYPE, type);
            call.put(CallLog.Calls.DATE, System.currentTimeMillis());
            call.put(CallLog.Calls.DURATION, 30);
            resolver.insert(CallLog.Calls.CONTENT_URI, call);
        }
    }

    /** A group of the phone's own account holding the given contacts; its id. */
    public static long insertGroup(ContentResolver resolver, String title, Uri... members) {
        ContentValues group = new ContentValues();
        group.put(ContactsContract.Groups.TITLE, title);
        group.put(ContactsContract.Groups.ACCOUNT_TYPE, "com.htc.android.pcsc");
        group.put(ContactsContract.Groups.ACCOUNT_NAME, "pcsc");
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
