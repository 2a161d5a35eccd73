package com.htc.htcdialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.htc.contactslib.provider.SpeedDial;
import com.htc.people.test.HostProviders;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Assigning a speed dial key: the contact's number is saved on the chosen key. */
@RunWith(RobolectricTestRunner.class)
public class EditSpeedDialEntryActivityTest {

    @Test
    public void savesTheContactsNumberOnTheChosenKey() throws Exception {
        HostProviders.register();
        new DialerApp(RuntimeEnvironment.getApplication()).onCreate();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.GIVEN_NAME, "Anna").build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, "5550100")
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        ContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        long rawId = ContentUris.parseId(results[0].uri);
        long contactId;
        try (Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts.CONTACT_ID},
                RawContacts._ID + "=" + rawId, null, null)) {
            c.moveToFirst();
            contactId = c.getLong(0);
        }
        Intent intent = new Intent("com.htc.contacts.action.EDIT_SPEED_DIAL",
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId)).putExtra("speeddial_pos", 3).putExtra("number_id", ContentUris.parseId(results[2].uri));
        EditSpeedDialEntryActivity screen = Robolectric.buildActivity(EditSpeedDialEntryActivity.class, intent).setup().get();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        screen.findViewById(R.id.save_button).performClick();
        try (Cursor c = resolver.query(SpeedDial.CONTENT_URI, null, null, null, null)) {
            String found = null;
            while (c.moveToNext()) {
                if (c.getInt(c.getColumnIndex("location")) == 3) {
                    found = c.getString(c.getColumnIndex(SpeedDial.NUMBER));
                }
            }
            assertEquals("5550100", found);
        }
    }
}
