package com.htc.contacts.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;

import com.htc.contacts.SingleNumberCallHistoryActivity;
import com.htc.people.test.ContactRows;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The call history of one number lists that number's calls and no others. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class SingleNumberCallHistoryFragmentTest {

    @Test
    public void listsTheCallsOfTheNumber() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        ContactRows.insertCalls(app.getContentResolver(), CallLog.Calls.OUTGOING_TYPE, "0212345678", "0287654321", "0212345678");

        // as the call history opens it for a row's number
        Intent intent = new Intent().setClassName("com.htc.contacts", "com.htc.contacts.SingleNumberCallHistoryActivity")
                .putExtra("number", "0212345678").putExtra("contactid", 0L);
        Activity activity = Robolectric.buildActivity(SingleNumberCallHistoryActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        SingleNumberCallHistoryFragment history = (SingleNumberCallHistoryFragment) activity.getFragmentManager()
                .findFragmentByTag("SingleNumberCallHistoryActivity");
        Cursor calls = ((android.widget.CursorAdapter) history.getListAdapter()).getCursor();
        assertEquals(2, calls.getCount());
    }
}
