package com.htc.contacts.calllog;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.htc.contacts.util.BlacklistUtil;
import com.htc.people.test.HostProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** S1-45: unblocking from the missed-blocked-call notification clears a blocked contact and a blocked number. */
@RunWith(RobolectricTestRunner.class)
public class RemoveFromBlackListTest {

    @Test
    public void unblocksContactAndNumber() {
        HostProviders.register();
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("account_type", "com.htc.android.pcsc");
        values.put("account_name", "pcsc");
        values.put("send_to_voicemail", 1);
        long rawId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values));
        values = new ContentValues();
        values.put("raw_contact_id", rawId);
        values.put("mimetype", Phone.CONTENT_ITEM_TYPE);
        values.put("data1", "5551234");
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        values = new ContentValues();
        values.put("number", "5559999");
        resolver.insert(BlacklistUtil.BALCKLIST.BLOCK_NUMBER_CONTENT_URI, values);
        assertEquals(1, count(resolver, BlacklistUtil.BALCKLIST.BLACKLIST_CONTENT_URI));

        Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY }, null, null, null);
        c.moveToFirst();
        Intent contact = new Intent().putExtra("BLOCK_CALL_ID", c.getLong(0))
                .putExtra("BLOCK_CALL_LOOKUP", c.getString(1))
                .putExtra("BLOCK_CALL_NUMBER", "5551234")
                .putExtra("BLOCK_CALL_ACCOUNT_TYPE", "com.htc.android.pcsc");
        c.close();
        Intent number = new Intent().putExtra("BLOCK_CALL_NUMBER", "5559999")
                .putExtra("BLOCK_CALL_ACCOUNT_TYPE", "block_number");

        CallLogQueryHandler handler = new CallLogQueryHandler(resolver);
        handler.removeFromBlackList(context, contact);
        handler.removeFromBlackList(context, number);

        assertEquals(0, count(resolver, BlacklistUtil.BALCKLIST.BLACKLIST_CONTENT_URI));
        assertEquals(0, count(resolver, BlacklistUtil.BALCKLIST.BLOCK_NUMBER_CONTENT_URI));
    }

    private static int count(ContentResolver resolver, Uri uri) {
        Cursor c = resolver.query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
