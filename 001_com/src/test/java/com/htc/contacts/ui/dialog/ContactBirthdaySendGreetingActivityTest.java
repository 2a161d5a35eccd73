package com.htc.contacts.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;

import com.htc.people.test.Contacts;
import com.htc.people.test.HostData;
import com.htc.people.test.HostProviders;
import com.htc.people.test.ManagedDialogs;
import com.htc.people.test.Views;
import com.htc.contactssub.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The calendar's birthday reminder opens a greeting dialog whose message button texts the contact. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogs.class)
public class ContactBirthdaySendGreetingActivityTest {

    @Test
    public void birthdayGreetingTextsTheContact() throws Exception {
        HostProviders.register();
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]); // a phone with no sync accounts
        Application app = RuntimeEnvironment.getApplication();
        long contact = Contacts.add(app.getContentResolver(), "Anna", "Berg", "555-010-0002");
        long raw;
        try (Cursor c = app.getContentResolver().query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID},
                RawContacts.CONTACT_ID + "=?", new String[] {String.valueOf(contact)}, null)) {
            c.moveToFirst();
            raw = c.getLong(0);
        }
        ContentValues primary = new ContentValues();
        primary.put(Data.IS_SUPER_PRIMARY, 1);
        primary.put(Data.IS_PRIMARY, 1);
        app.getContentResolver().update(Data.CONTENT_URI, primary, Data.MIMETYPE + "=?", new String[] {Phone.CONTENT_ITEM_TYPE});

        openGreeting(app, raw);
        View message = null;
        for (long end = System.currentTimeMillis() + 5000; message == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            Dialog dialog = ShadowDialog.getLatestDialog();
            message = dialog == null ? null : Views.withText(dialog.getWindow().getDecorView(), app.getString(R.string.va_new_message));
        }
        assertNotNull(message);
        message.performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("555-010-0002", sms.getData().getSchemeSpecificPart());
    }

    @Test
    public void greetingStaysOpenWhenTheScreenIsPausedAndResumed() throws Exception {
        HostProviders.register();
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]);
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<ContactBirthdaySendGreetingActivity> screen = openGreeting(app,
                HostData.addContact(app.getContentResolver(), "Anna", "Berg", "5550100"));
        HostData.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // the screen turns off and on again
        screen.pause().resume();
        for (int i = 0; i < 20 && !screen.get().isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertFalse(screen.get().isFinishing());
    }

    /** The raw contact's birthday, and the greeting screen that the calendar's reminder of it opens. */
    private static ActivityController<ContactBirthdaySendGreetingActivity> openGreeting(Application app, long raw) {
        ContentValues birthday = new ContentValues();
        birthday.put(Data.RAW_CONTACT_ID, raw);
        birthday.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
        birthday.put(Event.TYPE, Event.TYPE_BIRTHDAY);
        birthday.put(Event.START_DATE, "1990-05-17");
        Uri event = app.getContentResolver().insert(Data.CONTENT_URI, birthday);
        return Robolectric.buildActivity(ContactBirthdaySendGreetingActivity.class,
                new Intent("com.htc.intent.action.CONTACT_BIRTHDAY_GREETING")
                        .putExtra("CONTACT_BIRTHDAY_GREETING.EventID", String.valueOf(ContentUris.parseId(event)))).setup();
    }
}
