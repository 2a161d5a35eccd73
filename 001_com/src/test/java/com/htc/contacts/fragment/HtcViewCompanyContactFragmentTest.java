package com.htc.contacts.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.htc.contacts.HtcViewCompanyContactActivity;
import com.htc.people.test.ContactRows;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A directory contact's card copies the contact into the device's contacts. The host has no company
 * directory, so the card is opened on an entry of the local one, as the search opens a directory's result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class HtcViewCompanyContactFragmentTest {

    @Test
    public void addButtonCopiesTheContact() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        ContentResolver resolver = app.getContentResolver();
        Uri colleague = ContactsContract.Contacts.getLookupUri(resolver,
                ContactRows.insertContact(resolver, "Grace", "Hopper", "0233334444"));

        Activity activity = Robolectric.buildActivity(HtcViewCompanyContactActivity.class,
                new Intent(Intent.ACTION_VIEW, colleague).setClassName("com.htc.contacts", "com.htc.contacts.HtcViewCompanyContactActivity"))
                .setup().get();
        ShadowLooper.idleMainLooper();
        HtcViewCompanyContactFragment card = (HtcViewCompanyContactFragment) activity.getFragmentManager()
                .findFragmentByTag("HtcViewCompanyContactActivity");
        card.mActionBar.getActionBarItemView().performClick();
        HostData.waitFor(() -> copies(resolver) == 2);
        assertEquals(2, copies(resolver));
    }

    /** Phone rows with the colleague's number. */
    private static int copies(ContentResolver resolver) {
        Cursor c = resolver.query(Phone.CONTENT_URI, null, Phone.NUMBER + " = ?", new String[] { "0233334444" }, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
