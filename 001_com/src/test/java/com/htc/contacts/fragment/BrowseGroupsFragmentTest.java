package com.htc.contacts.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;

import com.htc.contacts.BrowseLayerCarouselActivity;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.people.PeopleHostApp;
import com.htc.people.test.ContactRows;
import com.htc.people.test.HostData;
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
            // the accounts cache too: drop the one an earlier test's application made
            ReflectionHelpers.setStaticField(AccountTypeManager.class, "sInstance", null);
            super.onCreate();
        }
    }

    @Test
    public void groupsTabListsTheGroups() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        ContactRows.insertGroup(app.getContentResolver(), "Chess club");

        Activity activity = Robolectric.buildActivity(BrowseLayerCarouselActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("HTC_TAB", BrowseLayerCarouselFragment.TAG_GROUP)).setup().get();
        ShadowLooper.idleMainLooper();

        BrowseGroupsFragment groups = HostData.fragment(activity, BrowseGroupsFragment.class);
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
