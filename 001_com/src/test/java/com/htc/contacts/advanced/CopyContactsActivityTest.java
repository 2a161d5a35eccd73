package com.htc.contacts.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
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
import org.robolectric.shadows.ShadowLooper;

/** The contacts of the chosen account are copied into the other chosen account; with one account only, nothing can be. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class CopyContactsActivityTest {

    private static AlertDialog pick(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(item), item, item);
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static int copies(Application app) {
        try (Cursor c = app.getContentResolver().query(RawContacts.CONTENT_URI, null,
                RawContacts.ACCOUNT_TYPE + "='com.google' AND " + RawContacts.DELETED + "=0", null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void copiesTheContactsOfOneAccountIntoAnother() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostData.addAccount(app, HtcContactsContract.ACCOUNT_TYPE_PC, HtcContactsContract.ACCOUNT_NAME_PC);
        HostData.addAccount(app, "com.google", "anna@example.com");
        HostData.addContact(app.getContentResolver(), "Cole", "Anders", "5550101");
        Intent copy = new Intent("com.htc.contacts.COPY_CONTACTS").setPackage(app.getPackageName());
        copy.setComponent(app.getPackageManager().resolveActivity(copy, 0).getComponentInfo().getComponentName());
        Robolectric.buildActivity(CopyContactsActivity.class, copy).setup();
        ShadowLooper.idleMainLooper();

        pick(0); // from the phone's contacts (listed first, having contacts)
        AlertDialog confirm = pick(0); // into the other account
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostData.waitFor(() -> copies(app) == 1);

        assertEquals(1, copies(app));
    }

    @Test
    public void oneAccountOnlyIsExplainedAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostData.addAccount(app, HtcContactsContract.ACCOUNT_TYPE_PC, HtcContactsContract.ACCOUNT_NAME_PC);
        CopyContactsActivity activity = Robolectric.buildActivity(CopyContactsActivity.class).setup().get();
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("There is only one account, so there is nowhere to copy contacts to.",
                org.robolectric.Shadows.shadowOf(explanation).getMessage().toString());

        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(0, copies(app));
    }
}
