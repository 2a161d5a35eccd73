package com.htc.contacts.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.TextView;

import com.htc.contacts.ContactDetailLayerCarouselActivity;
import com.htc.contactssub.R;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** S6-05: a contact's updates tab connects to the social service; with no social account to sync, it says there are no updates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class ContactDetailPrismFragmentTest {

    @Test
    public void noSocialAccountEndsInTheEmptyUpdatesText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        ContentValues values = new ContentValues();
        values.put(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc");
        values.put(RawContacts.ACCOUNT_NAME, "pcsc");
        Uri raw = app.getContentResolver().insert(RawContacts.CONTENT_URI, values);
        Cursor c = app.getContentResolver().query(raw, new String[] { RawContacts.CONTACT_ID }, null, null, null);
        c.moveToFirst();
        Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.getLong(0));
        c.close();

        Activity activity = Robolectric.buildActivity(ContactDetailLayerCarouselActivity.class,
                new Intent(Intent.ACTION_VIEW, contact).putExtra("DefaultTab", "PEOPLE_DETAIL_UPDATES_EVENTS")).setup().get();
        View updates = null;
        for (int i = 0; i < 500 && (updates == null || ((TextView) updates.findViewById(R.id.emptyText)).length() == 0); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            updates = findUpdates(activity);
        }
        assertNotNull(updates);
        TextView empty = updates.findViewById(R.id.emptyText);
        assertEquals(activity.getString(R.string.htc_SNEmptyUpdateEventMsg), empty.getText().toString());
    }

    private static View findUpdates(Activity activity) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            for (Fragment tab : f.getChildFragmentManager().getFragments()) {
                if (tab instanceof ContactDetailPrismFragment && tab.getView() != null) {
                    return tab.getView();
                }
            }
        }
        return null;
    }
}
