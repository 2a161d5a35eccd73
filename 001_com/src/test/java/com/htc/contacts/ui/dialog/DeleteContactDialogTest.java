package com.htc.contacts.ui.dialog;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.htc.people.test.Contacts;
import com.htc.people.test.HostProviders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** S3-12: confirming the delete question removes the contact. */
@RunWith(RobolectricTestRunner.class)
public class DeleteContactDialogTest {

    private static int count(Application app) {
        try (Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void confirmingDeletesTheContact() throws Exception {
        HostProviders.register();
        Application app = RuntimeEnvironment.getApplication();
        long anna = Contacts.add(app.getContentResolver(), "Anna", "Berg", "555-010-0002");
        Contacts.add(app.getContentResolver(), "Cole", "Anders");

        Robolectric.buildActivity(DeleteContactDialog.class, new Intent().putExtra("contactsuri",
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, anna).toString())).setup();
        AlertDialog confirm = null;
        for (long end = System.currentTimeMillis() + 5000; confirm == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            confirm = ShadowAlertDialog.getLatestAlertDialog();
        }
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (long end = System.currentTimeMillis() + 5000; count(app) > 1 && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(1, count(app));
    }
}
