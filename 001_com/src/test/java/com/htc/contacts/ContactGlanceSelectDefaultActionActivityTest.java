package com.htc.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The number chosen as a contact's default action is marked as the default and handed back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class ContactGlanceSelectDefaultActionActivityTest {

    private static int isDefault(Application app) {
        try (Cursor c = app.getContentResolver().query(Data.CONTENT_URI, new String[] { "data12" },
                Data.MIMETYPE + "=?", new String[] { Phone.CONTENT_ITEM_TYPE }, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void chosenNumberBecomesTheDefaultAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long contact = HostData.contactId(app.getContentResolver(),
                HostData.addContact(app.getContentResolver(), "Anna", "Berg", "5550100"));
        ContactGlanceSelectDefaultActionActivity activity = Robolectric.buildActivity(
                ContactGlanceSelectDefaultActionActivity.class,
                new Intent(app, ContactGlanceSelectDefaultActionActivity.class)
                        .setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, contact))).setup().get();
        HostData.waitFor(() -> activity.getListView().getCount() > 1);

        // under the contact card: the call to the number
        activity.getListView().performItemClick(activity.getListView().getChildAt(1), 1, 1);
        HostData.waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("defaultActionInfo").contains("data/"));
        assertEquals(1, isDefault(app));
    }
}
