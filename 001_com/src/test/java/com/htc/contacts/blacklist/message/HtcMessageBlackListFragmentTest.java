package com.htc.contacts.blacklist.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.htc.contacts.blacklist.BlacklistMainActivity;
import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.util.RCSeUtils;
import com.htc.lib1.cc.view.viewpager.HtcPagerFragment;
import com.htc.people.test.PostedAsyncQueryHandler;
import com.htc.wrap.messaging.android.provider.HtcWrapTelephony;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The block list's messages tab lists the threads the message store keeps in its blocked folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class HtcMessageBlackListFragmentTest {

    @Test
    public void blockedThreadIsListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE);
        // a phone without RCS (its flag is process-wide, and an earlier test may have seen RCS on)
        RCSeUtils.IS_RCSE_CAPABILITY = false;
        long thread = HtcWrapTelephony.Threads.getOrCreateThreadIdV2(app, "5550102");
        ContentValues sms = new ContentValues();
        sms.put("thread_id", thread);
        sms.put("address", "5550102");
        sms.put("body", "You won a prize");
        app.getContentResolver().insert(Uri.parse("content://sms"), sms);
        ContentValues blocked = new ContentValues();
        blocked.put("htc_category", 2);
        app.getContentResolver().update(ContentUris.withAppendedId(HtcWrapTelephony.Threads.CONTENT_V2_URI, thread), blocked, null, null);

        Activity activity = Robolectric.buildActivity(BlacklistMainActivity.class,
                new Intent("com.htc.contacts.VIEW_BLACK_LIST")).setup().get();
        ShadowLooper.idleMainLooper();
        for (Fragment top : activity.getFragmentManager().getFragments()) {
            if (top instanceof HtcPagerFragment) {
                ((HtcPagerFragment) top).getPager().setCurrentItem(2);
            }
        }
        HtcMessageBlackListFragment messages = null;
        for (int i = 0; i < 500 && (messages == null || messages.getListAdapter() == null || messages.getListAdapter().getCount() == 0); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            for (Fragment top : activity.getFragmentManager().getFragments()) {
                for (Fragment tab : top.getChildFragmentManager().getFragments()) {
                    if (tab instanceof HtcMessageBlackListFragment) {
                        messages = (HtcMessageBlackListFragment) tab;
                    }
                }
            }
        }
        assertNotNull(messages);
        ListAdapter rows = messages.getListAdapter();
        assertEquals(1, rows.getCount());
        View row = rows.getView(0, null, messages.getListView());
        assertTrue(shows(row, "5550102"));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
