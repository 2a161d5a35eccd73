package com.htc.contactslib.util;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Entity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.htc.people.test.HostProviders;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Other apps read "my profile" through the shared contacts utilities. */
@RunWith(RobolectricTestRunner.class)
public class cProfileUtilsTest {

    @Test
    public void queryProfileEntitiesGroupsDataRowsByRawContact() {
        HostProviders.register();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues raw = new ContentValues();
        raw.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
        raw.put(RawContacts.ACCOUNT_NAME, "pcsc");
        long rawId = ContentUris.parseId(resolver.insert(ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI, raw));
        Uri data = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Profile.CONTENT_RAW_CONTACTS_URI, rawId), "data");
        ContentValues name = new ContentValues();
        name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        name.put(StructuredName.GIVEN_NAME, "Mia");
        resolver.insert(data, name);
        ContentValues phone = new ContentValues();
        phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phone.put(Phone.NUMBER, "555-010-0003");
        resolver.insert(data, phone);

        Cursor c = resolver.query(ContactsContract.Profile.CONTENT_URI, new String[] {ContactsContract.Contacts._ID}, null, null, null);
        c.moveToFirst();
        long profileId = c.getLong(0);
        c.close();

        ArrayList<Entity> entities = cProfileUtils.queryProfileEntities(RuntimeEnvironment.getApplication(), profileId);

        assertEquals(1, entities.size());
        assertEquals("com.htc.android.pcsc", entities.get(0).getEntityValues().getAsString(RawContacts.ACCOUNT_TYPE));
        assertEquals(2, entities.get(0).getSubValues().size());
        boolean found = false;
        for (Entity.NamedContentValues v : entities.get(0).getSubValues()) {
            found |= "555-010-0003".equals(v.values.getAsString(Phone.NUMBER));
        }
        assertEquals(true, found);
    }
}
