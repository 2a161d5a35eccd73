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

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.people.test.ContactRows;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** S2-03: deleting call-log entries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class HtcDeleteCallHistoryFragmentTest {

    /** Starts the delete screen over two calls, as the call history's menu does. */
    private static HtcDeleteCallHistoryFragment openOverTwoCalls(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        ContactRows.insertCalls(app.getContentResolver(), CallLog.Calls.INCOMING_TYPE, "0212345678", "0287654321");
        Activity activity = Robolectric.buildActivity(HtcDeleteCallHistoryActivity.class,
                new Intent().setClassName("com.htc.contacts", "com.htc.contacts.HtcDeleteCallHistoryActivity")).setup().get();
        ShadowLooper.idleMainLooper();
        return (HtcDeleteCallHistoryFragment) activity.getFragmentManager().findFragmentByTag("HtcDeleteCallHistoryActivity");
    }

    /** Confirms the delete and waits for the call log to change. */
    private static void confirmDelete(HtcDeleteCallHistoryFragment delete, Application app) throws InterruptedException {
        delete.mSaveButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 50 && count(app) == 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** S2-03: the delete screen removes the call-log entries that the user checks, and only those. */
    @Test
    public void deletesTheCheckedCalls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HtcDeleteCallHistoryFragment delete = openOverTwoCalls(app);
        android.widget.ListView list = delete.getListView();
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        confirmDelete(delete, app);
        assertEquals(1, count(app));
    }

    /** Select all, from the menu, checks every call for the delete. */
    @Test
    public void selectAllDeletesEveryCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HtcDeleteCallHistoryFragment delete = openOverTwoCalls(app);
        assertTrue(shadowOf(delete.getActivity()).clickMenuItem(1)); // select all
        confirmDelete(delete, app);
        assertEquals(0, count(app));
    }

    private static int count(Application app) {
        Cursor c = app.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
