package com.htc.contacts.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.widget.SectionIndexer;

import com.htc.contacts.SingleNumberCallHistoryActivity;
import com.htc.people.test.ContactRows;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.TimeZone;

/** The call history of one number lists that number's calls and no others, by local date. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class SingleNumberCallHistoryFragmentTest {

    @Test
    public void listsTheCallsOfTheNumber() {
        Application app = grantedApp();
        ContactRows.insertCalls(app.getContentResolver(), CallLog.Calls.OUTGOING_TYPE, "0212345678", "0287654321", "0212345678");

        SingleNumberCallHistoryFragment history = openHistory("0212345678");
        Cursor calls = ((android.widget.CursorAdapter) history.getListAdapter()).getCursor();
        assertEquals(2, calls.getCount());
    }

    /** Calls on two local dates that fall on one UTC day come under two date sections. */
    @Test
    public void callsOnTwoLocalDatesGetTwoDateSections() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"));
        try {
            Application app = grantedApp();
            // 2 January 03:00 and 1 January 20:00 in Taipei, both on 1 January in UTC
            int outgoing = CallLog.Calls.OUTGOING_TYPE;
            HostData.addCall(app.getContentResolver(), "0212345678", outgoing, 1704135600000L);
            HostData.addCall(app.getContentResolver(), "0212345678", outgoing, 1704110400000L);

            SectionIndexer dates = (SectionIndexer) openHistory("0212345678").getListAdapter();
            assertEquals(1, dates.getPositionForSection(1));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static Application grantedApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        return app;
    }

    /** Opened as the call history opens it for a row's number. */
    private static SingleNumberCallHistoryFragment openHistory(String number) {
        Intent intent = new Intent().setClassName("com.htc.contacts", "com.htc.contacts.SingleNumberCallHistoryActivity")
                .putExtra("number", number).putExtra("contactid", 0L);
        Activity activity = Robolectric.buildActivity(SingleNumberCallHistoryActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        return (SingleNumberCallHistoryFragment) activity.getFragmentManager()
                .findFragmentByTag("SingleNumberCallHistoryActivity");
    }
}
