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
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Of two copies of a contact in an account, the de-duplication deletes one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class DeDuplicationActivityTest {

    private static int contacts(Application app) {
        try (Cursor c = app.getContentResolver().query(RawContacts.CONTENT_URI, null, RawContacts.DELETED + "=0",
                null, null)) {
            return c.getCount();
        }
    }

    /** Runs the de-duplication of an account and answers yes to deleting what it found. */
    private static void deduplicate(Application app, String type, String name) throws InterruptedException {
        Intent dedup = new Intent("com.htc.contacts.DEDUP_ACCOUNT_CONTACTS").setPackage(app.getPackageName())
                .putExtra("account_type", type).putExtra("account_name", name);
        dedup.setComponent(app.getPackageManager().resolveActivity(dedup, 0).getComponentInfo().getComponentName());
        Robolectric.buildActivity(DeDuplicationActivity.class, dedup).setup();
        // the scan's progress, then the question whether to delete what it found
        HostData.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostData.waitFor(() -> contacts(app) == 1);
    }

    @Test
    public void deletesTheDuplicateOfAContact() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostData.addAccount(app, HtcContactsContract.ACCOUNT_TYPE_PC, HtcContactsContract.ACCOUNT_NAME_PC);
        HostData.addContact(app.getContentResolver(), "Anna", "Berg", "5550100");
        HostData.addContact(app.getContentResolver(), "Anna", "Berg", "5550100");
        deduplicate(app, HtcContactsContract.ACCOUNT_TYPE_PC, HtcContactsContract.ACCOUNT_NAME_PC);
        assertEquals(1, contacts(app));
    }

    /** An account whose name holds an apostrophe is scanned like any other. */
    @Test
    public void findsTheDuplicateInAnAccountNamedWithAnApostrophe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String type = "com.google";
        String name = "anna.o'hara@example.com";
        HostData.addAccount(app, type, name);
        for (int i = 0; i < 2; i++) {
            HostData.addAccountContact(app.getContentResolver(), type, name, "Anna", "O'Hara");
        }
        deduplicate(app, type, name);
        assertEquals(1, contacts(app));
    }
}
