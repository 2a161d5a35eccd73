package com.htc.contacts.advanced;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.model.AccountWithDataSet;
import com.htc.contacts.util.AccountSelectionUtil;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.people.test.HostData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The contacts of the SIM copied into the phone's account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class)
public class ImportSIMActivityTest {

    private static int copies(ContentResolver resolver) {
        try (Cursor c = resolver.query(RawContacts.CONTENT_URI, null, RawContacts.ACCOUNT_TYPE + " = ?",
                new String[] {HtcContactsContract.ACCOUNT_TYPE_PC}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void turningTheScreenWhileCopyingCopiesTheContactOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ContentResolver resolver = app.getContentResolver();
        HostData.addAccountContact(resolver, HtcContactsContract.ACCOUNT_TYPE_SIM, HtcContactsContract.ACCOUNT_NAME_SIM,
                "Ada", null, "0111");

        // as manage contacts starts it for "import from SIM" into the phone's account
        AccountSelectionUtil.doImport(app, R.string.import_from_sim, new AccountWithDataSet(
                HtcContactsContract.ACCOUNT_NAME_PC, HtcContactsContract.ACCOUNT_TYPE_PC, null));
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<ImportSIMActivity> screen = Robolectric.buildActivity(ImportSIMActivity.class, intent).setup();
        screen.recreate();
        HostData.waitFor(() -> copies(resolver) > 0 && screen.get().isFinishing());
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();

        assertEquals(1, copies(resolver));
    }
}
