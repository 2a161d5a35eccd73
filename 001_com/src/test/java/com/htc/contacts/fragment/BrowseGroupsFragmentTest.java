package com.htc.contacts.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;

import com.htc.contacts.BrowseLayerCarouselActivity;
import com.htc.people.PeopleHostApp;
import com.htc.people.test.HostProviders;
import com.htc.people.test.PostedAsyncQueryHandler;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's groups tab lists the contacts groups. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class BrowseGroupsFragmentTest {

    /** The program's Application, started with the host's providers in place. */
    public static class HostedApp extends PeopleHostApp {
        @Override
        public void onCreate() {
            HostProviders.register();
            // FileProvider keeps each authority's folders for the process; each test's app has new ones
            ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
            super.onCreate();
        }
    }

    @Test
    public void groupsTabListsTheGroups() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        ContentValues group = new ContentValues();
        group.put(ContactsContract.Groups.TITLE, "Chess club");
        group.put(ContactsContract.Groups.ACCOUNT_TYPE, "com.htc.android.pcsc");
        group.put(ContactsContract.Groups.ACCOUNT_NAME, "pcsc");
        app.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, group);

        Activity activity = Robolectric.buildActivity(BrowseLayerCarouselActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("HTC_TAB", BrowseLayerCarouselFragment.TAG_GROUP)).setup().get();
        ShadowLooper.idleMainLooper();

        BrowseGroupsFragment groups = null;
        for (Fragment top : activity.getFragmentManager().getFragments()) {
            for (Fragment tab : top.getChildFragmentManager().getFragments()) {
                if (tab instanceof BrowseGroupsFragment) {
                    groups = (BrowseGroupsFragment) tab;
                }
            }
        }
        android.widget.ListAdapter list = groups.getListView().getAdapter();
        boolean shown = false;
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItem(i);
            if (item instanceof android.database.Cursor) {
                android.database.Cursor c = (android.database.Cursor) item;
                int title = c.getColumnIndex(ContactsContract.Groups.TITLE);
                shown |= title >= 0 && "Chess club".equals(c.getString(title));
            }
        }
        assertTrue(shown);
    }
}
