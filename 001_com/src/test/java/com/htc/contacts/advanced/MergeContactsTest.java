package com.htc.contacts.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.ListView;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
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

/**
 * Manage contacts' merge tool merges a contact joined from two raw contacts by hand into one raw contact
 * holding both numbers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class MergeContactsTest {

    private static int rawContacts(ContentResolver resolver) {
        try (Cursor c = resolver.query(RawContacts.CONTENT_URI, null, RawContacts.DELETED + " = 0", null, null)) {
            return c.getCount();
        }
    }

    /** Opens the merge screen of a contact joined by hand from the given raw contacts, its fields loaded. */
    private static Activity openMerge(Application app, long first, long second) throws Exception {
        HostData.link(app.getContentResolver(), first, second);

        // manage contacts' merge row
        AdvancedManagementActivity hub = AdvancedManagementTest.openHub(app);
        AdvancedManagementTest.clickRow(hub, R.string.menu_merge_contacts);
        Intent merge = shadowOf(hub).getNextStartedActivity();
        assertEquals(MergeContactListActivity.class.getName(), merge.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(MergeContactListActivity.class, merge).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(3, ((ListView) list.findViewById(R.id.listview)).getAdapter().getCount());
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MergeContactDetailActivity.class.getName(), next.getComponent().getClassName());

        final Activity detail = Robolectric.buildActivity(MergeContactDetailActivity.class, next).setup().get();
        final ListView fields = (ListView) detail.findViewById(R.id.listview);
        HostData.waitFor(() -> fields.getAdapter() != null && fields.getAdapter().getCount() > 0);
        return detail;
    }

    private static Application app() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        HostData.addAccount(app, HtcContactsContract.ACCOUNT_TYPE_PC, HtcContactsContract.ACCOUNT_NAME_PC);
        return app;
    }

    private static void merge(Activity detail) {
        ((HtcButtonFrameLayout) detail.findViewById(R.id.buttonLayout)).getButton3View().performClick();
    }

    @Test
    public void mergesTheRawContactsOfAJoinedContact() throws Exception {
        Application app = app();
        ContentResolver resolver = app.getContentResolver();
        long first = HostData.addContact(resolver, "Ada", "Lovelace", "0111");
        long second = HostData.addContact(resolver, "Ada", "Lovelace", "0222");

        merge(openMerge(app, first, second));
        HostData.waitFor(() -> rawContacts(resolver) == 1);

        try (Cursor c = resolver.query(Data.CONTENT_URI, null, Data.MIMETYPE + " = ?",
                new String[] {Phone.CONTENT_ITEM_TYPE}, Phone.NUMBER)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            long rawContact = c.getLong(c.getColumnIndex(Data.RAW_CONTACT_ID));
            c.moveToNext();
            assertEquals(rawContact, c.getLong(c.getColumnIndex(Data.RAW_CONTACT_ID)));
        }
    }

    @Test
    public void mergingAContactDeletedMeanwhileClosesTheProgressDialog() throws Exception {
        Application app = app();
        ContentResolver resolver = app.getContentResolver();
        long first = HostData.addContact(resolver, "Ada", "Lovelace", "0111");
        long second = HostData.addContact(resolver, "Ada", "Lovelace", "0222");
        Activity detail = openMerge(app, first, second);
        // the contact is deleted elsewhere, e.g. on another screen or by a sync, while its merge screen is open
        resolver.delete(RawContacts.CONTENT_URI, RawContacts._ID + " IN (?, ?)",
                new String[] {String.valueOf(first), String.valueOf(second)});

        merge(detail);
        Dialog progress = ShadowDialog.getLatestDialog();
        HostData.waitFor(() -> !progress.isShowing());

        assertFalse(progress.isShowing());
    }
}
