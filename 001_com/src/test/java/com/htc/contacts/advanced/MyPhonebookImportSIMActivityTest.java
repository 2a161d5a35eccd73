package com.htc.contacts.advanced;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** S1-32: asked to delete the phone's own contacts, the screen deletes them once the user says yes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class MyPhonebookImportSIMActivityTest {

    private static int contacts(Application app) {
        try (Cursor c = app.getContentResolver().query(RawContacts.CONTENT_URI, null, RawContacts.DELETED + "=0",
                null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void deletesThePhonesContactsWhenConfirmed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostData.addContact(app.getContentResolver(), "Anna", "Berg", "5550100");
        Robolectric.buildActivity(MyPhonebookImportSIMActivity.class,
                new Intent(app, MyPhonebookImportSIMActivity.class).putExtra("action", 0)).setup();
        HostData.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostData.waitFor(() -> contacts(app) == 0);
        assertEquals(0, contacts(app));
    }
}
