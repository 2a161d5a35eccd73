package com.htc.chinasensefragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.htc.contacts.BrowseLayerCarouselActivity;
import com.htc.contacts.fragment.BrowseContactsAllFragment;
import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.fragment.BrowseLayerCarouselFragment;
import com.htc.contacts.util.FeatureUtil;
import com.htc.lib0.customization.HtcWrapCustomizationReader;
import com.htc.people.test.Contacts;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** In the China build the main screen's people tab is the China-sense people list, loaded by name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class PeopleFragmentTest {

    /** A China-sense build, with the permissions that the people tab asks for granted. */
    @Before
    public void chinaBuild() {
        ReflectionHelpers.setStaticField(FeatureUtil.class, "sSysCustomizationReader", new HtcWrapCustomizationReader() {
            @Override
            public boolean readBoolean(String name, boolean defaultValue) {
                return "support_china_sense_feature".equals(name) || defaultValue;
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE);
    }

    @After
    public void plainBuild() {
        ReflectionHelpers.setStaticField(FeatureUtil.class, "sSysCustomizationReader", null);
    }

    /** The main screen opened on its people tab, once the list has loaded. */
    private static PeopleFragment openPeopleTab() {
        Activity activity = Robolectric.buildActivity(BrowseLayerCarouselActivity.class, new Intent(Intent.ACTION_MAIN)
                .putExtra("HTC_TAB", BrowseLayerCarouselFragment.TAG_CHINA_SENSE_ALL_PEOPLE)).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        return (PeopleFragment) activity.getFragmentManager().findFragmentByTag("BrowseLayerCarouselActivity")
                .getChildFragmentManager().findFragmentByTag(BrowseLayerCarouselFragment.TAG_CHINA_SENSE_ALL_PEOPLE);
    }

    @Test
    public void chinaPeopleTabListsTheContacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long anna = Contacts.add(app.getContentResolver(), "Anna", "Berg", "555-010-0002");

        PeopleFragment people = openPeopleTab();
        ListView list = people.getListView();
        boolean shown = false;
        for (int i = 0; i < list.getCount(); i++) {
            shown |= list.getItemIdAtPosition(i) == anna;
        }
        assertTrue(shown);
    }

    @Test
    public void whileSearchingALetterJumpsToItsFirstContact() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Contacts.add(app.getContentResolver(), "Anna", "Berg", "555-010-0002");
        long carl = Contacts.add(app.getContentResolver(), "Carl", "Dahl", "555-010-0003");
        Contacts.add(app.getContentResolver(), "Emil", "Falk", "555-010-0004");

        PeopleFragment people = openPeopleTab();
        BrowseContactsAllFragment.MyProfileAndContactsListAdapter adapter =
                ReflectionHelpers.getField(people, "mMyProfileAndContactsAdapter");
        // typing in the search box hides my profile
        adapter.setMyProfileEnabled(false);

        // the fast scroller's letter "C" (the second section) lands on Carl's row, and that row reads as "C"
        int row = adapter.getPositionForSection(1);
        Cursor c = (Cursor) adapter.getItem(row);
        assertEquals(carl, c.getLong(c.getColumnIndex("_id")));
        assertEquals(1, adapter.getSectionForPosition(row));
    }
}
