package com.htc.people.test;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.htc.contactslib.provider.HtcContactsContract;

import java.util.ArrayList;

/** Saves a contact in the phone's own (PC-sync) account, as the app saves one; answers its contact id. */
public final class Contacts {

    private Contacts() {
    }

    public static long add(ContentResolver resolver, String given, String family, String... numbers) throws Exception {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, HtcContactsContract.ACCOUNT_TYPE_PC)
                .withValue(RawContacts.ACCOUNT_NAME, HtcContactsContract.ACCOUNT_NAME_PC).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.GIVEN_NAME, given).withValue(StructuredName.FAMILY_NAME, family).build());
        for (String number : numbers) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number)
                    .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        }
        long raw = ContentUris.parseId(resolver.applyBatch(ContactsContract.AUTHORITY, ops)[0].uri);
        try (Cursor c = resolver.query(ContentUris.withAppendedId(RawContacts.CONTENT_URI, raw),
                new String[] {RawContacts.CONTACT_ID}, null, null, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }
}
