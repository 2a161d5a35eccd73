package com.htc.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.widget.ListView;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Deleting call-log entries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class HtcDeleteCallHistoryFragmentTest {

    private static final long NOW = System.currentTimeMillis();

    /**
     * Starts the delete screen, as the call history's menu does, over three calls on two days: two today and
     * one two days ago, so that the list has a date row for each day.
     */
    private static HtcDeleteCallHistoryFragment openOverThreeCalls(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        HostData.addCall(app.getContentResolver(), "0212345678", CallLog.Calls.INCOMING_TYPE, NOW);
        HostData.addCall(app.getContentResolver(), "0287654321", CallLog.Calls.INCOMING_TYPE, NOW - 60000);
        HostData.addCall(app.getContentResolver(), "0255500000", CallLog.Calls.MISSED_TYPE, NOW - 2 * 86400000L);
        Activity activity = Robolectric.buildActivity(HtcDeleteCallHistoryActivity.class,
                new Intent().setClassName("com.htc.contacts", "com.htc.contacts.HtcDeleteCallHistoryActivity")).setup().get();
        ShadowLooper.idleMainLooper();
        return (HtcDeleteCallHistoryFragment) activity.getFragmentManager().findFragmentByTag("HtcDeleteCallHistoryActivity");
    }

    /** Confirms the delete and waits for the call log to change. */
    private static void confirmDelete(HtcDeleteCallHistoryFragment delete, Application app) throws InterruptedException {
        delete.mSaveButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostData.waitFor(() -> count(app) != 3);
    }

    /**
     * The delete screen lists every call under its date row, and removes the call-log entries
     * that the user ticks, and only those: here the oldest call, the last row.
     */
    @Test
    public void deletesTheCheckedCalls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HtcDeleteCallHistoryFragment delete = openOverThreeCalls(app);
        ListView list = delete.getListView();
        assertEquals(Arrays.asList("0212345678", "0287654321", "0255500000"), HostData.callNumbers(list));
        int last = list.getAdapter().getCount() - 1;
        list.performItemClick(null, last, list.getAdapter().getItemId(last));
        confirmDelete(delete, app);
        assertEquals(2, count(app));
        assertEquals(0, count(app, "0255500000"));
    }

    /** Select all, from the menu, checks every call for the delete. */
    @Test
    public void selectAllDeletesEveryCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HtcDeleteCallHistoryFragment delete = openOverThreeCalls(app);
        assertTrue(shadowOf(delete.getActivity()).clickMenuItem(1)); // select all
        confirmDelete(delete, app);
        assertEquals(0, count(app));
    }

    private static int count(Application app) {
        return count(app, null);
    }

    /** The calls in the log; with a number, those with that number. */
    private static int count(Application app, String number) {
        Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                number == null ? null : CallLog.Calls.NUMBER + " = ?", number == null ? null : new String[] { number }, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
