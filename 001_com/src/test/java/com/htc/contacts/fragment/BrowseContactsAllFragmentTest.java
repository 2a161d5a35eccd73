package com.htc.contacts.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.ListAdapter;

import com.htc.contacts.BrowseLayerCarouselActivity;
import com.htc.people.test.PostedAsyncQueryHandler;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The main screen's all-people tab lists the provider's contacts under the my-profile row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class BrowseContactsAllFragmentTest {

    @Test
    public void allPeopleTabListsTheContacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, "com.htc.android.pcsc").withValue(RawContacts.ACCOUNT_NAME, "pcsc").build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.GIVEN_NAME, "Ada").withValue(StructuredName.FAMILY_NAME, "Lovelace").build());
        app.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

        Activity activity = Robolectric.buildActivity(BrowseLayerCarouselActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("HTC_TAB", BrowseLayerCarouselFragment.TAG_ALL_PEOPLE)).setup().get();
        ShadowLooper.idleMainLooper();

        BrowseContactsAllFragment people = null;
        for (Fragment top : activity.getFragmentManager().getFragments()) {
            for (Fragment tab : top.getChildFragmentManager().getFragments()) {
                if (tab instanceof BrowseContactsAllFragment) {
                    people = (BrowseContactsAllFragment) tab;
                }
            }
        }
        ListAdapter list = people.getListView().getAdapter();
        boolean shown = false;
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItem(i);
            if (item instanceof Cursor) {
                Cursor c = (Cursor) item;
                shown |= "Ada Lovelace".equals(c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
            }
        }
        assertTrue("MyProfile".equals(list.getItem(0)));
        assertTrue(shown);
    }
}

