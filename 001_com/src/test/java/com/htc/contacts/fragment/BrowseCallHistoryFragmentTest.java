package com.htc.contacts.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CallLog;

import com.htc.contacts.BrowseLayerCarouselActivity;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's call history tab lists the call log. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class BrowseCallHistoryFragmentTest {

    @Test
    public void callHistoryTabListsTheCalls() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        for (String number : new String[] { "0212345678", "0287654321" }) {
            ContentValues call = new ContentValues();
            call.put(CallLog.Calls.NUMBER, number);
            call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
            call.put(CallLog.Calls.DATE, System.currentTimeMillis());
            call.put(CallLog.Calls.DURATION, 30);
            app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        }

        Activity activity = Robolectric.buildActivity(BrowseLayerCarouselActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra("HTC_TAB", BrowseLayerCarouselFragment.TAG_CALL_HISTORY)).setup().get();
        ShadowLooper.idleMainLooper();

        BrowseCallHistoryFragment calls = null;
        for (Fragment top : activity.getFragmentManager().getFragments()) {
            for (Fragment tab : top.getChildFragmentManager().getFragments()) {
                if (tab instanceof BrowseCallHistoryFragment) {
                    calls = (BrowseCallHistoryFragment) tab;
                }
            }
        }
        android.widget.CursorAdapter adapter = ReflectionHelpers.getField(calls, "mCallsAdapter");
        assertEquals(2, adapter.getCursor().getCount());
    }
}
