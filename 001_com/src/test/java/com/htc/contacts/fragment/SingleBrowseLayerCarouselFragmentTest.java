package com.htc.contacts.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.provider.CallLog;

import com.htc.contacts.SingleBrowseLayerCarouselActivity;
import com.htc.people.test.ContactRows;
import com.htc.people.test.PostedAsyncQueryHandler;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The one-tab browse screen shows the tab that its launching name picks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class SingleBrowseLayerCarouselFragmentTest {

    private List<Fragment> tabsOf(String launchedAs) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        ContactRows.insertCalls(app.getContentResolver(), CallLog.Calls.MISSED_TYPE, "0212345678");
        // as the dial pad (China build) and the people screen start it, by the alias's name
        Activity activity = Robolectric.buildActivity(SingleBrowseLayerCarouselActivity.class,
                new Intent().setClassName("com.htc.contacts", launchedAs)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity.getFragmentManager().findFragmentByTag("SingleBrowseLayerCarouselActivity")
                .getChildFragmentManager().getFragments();
    }

    @Test
    public void callLogTabShowsTheCallHistory() {
        List<Fragment> tabs = tabsOf("com.htc.contacts.CallLogTabActivity");
        assertEquals(1, tabs.size());
        android.widget.CursorAdapter calls = ReflectionHelpers.getField(tabs.get(0), "mCallsAdapter");
        assertEquals(1, calls.getCursor().getCount());
    }

    @Test
    public void groupTabShowsTheGroups() {
        List<Fragment> tabs = tabsOf("com.htc.contacts.GroupTabActivity");
        assertEquals(1, tabs.size());
        assertTrue(tabs.get(0) instanceof BrowseGroupsFragment);
    }
}
