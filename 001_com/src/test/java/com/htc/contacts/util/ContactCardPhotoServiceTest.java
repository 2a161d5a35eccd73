package com.htc.contacts.util;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;

import com.htc.people.test.Contacts;
import com.htc.people.test.HostProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** A photo chosen for a contact's card is saved to the contact in the background. */
@RunWith(RobolectricTestRunner.class)
public class ContactCardPhotoServiceTest {

    @Test
    public void savesThePhotoToTheContact() throws Exception {
        HostProviders.register();
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]); // a phone with no sync accounts
        Application app = RuntimeEnvironment.getApplication();
        long contact = Contacts.add(app.getContentResolver(), "Anna", "Berg", "555-010-0002");
        byte[] photo = {1, 2, 3, 4};

        Robolectric.buildIntentService(ContactCardPhotoService.class,
                ContactCardPhotoService.createContactCardPhotoServiceIntent(app, 11, contact, photo, null))
                .create().handleIntent();

        try (Cursor c = app.getContentResolver().query(Data.CONTENT_URI, new String[] {Photo.PHOTO},
                Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
                new String[] {String.valueOf(contact), Photo.CONTENT_ITEM_TYPE}, null)) {
            c.moveToFirst();
            assertArrayEquals(photo, c.getBlob(0));
        }
    }
}
