package com.htc.contacts;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.widget.ListView;

import com.htc.people.PeopleStart;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** S1-11: the call ticked on the delete screen is deleted once confirmed; the other stays. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class HtcDeleteCallHistoryActivityTest {

    private static int calls(Application app) {
        try (Cursor c = app.getContentResolver().query(Calls.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void tickedCallIsDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String number : new String[] { "5550199", "5550100" }) {
            ContentValues call = new ContentValues();
            call.put(Calls.NUMBER, number);
            call.put(Calls.TYPE, Calls.INCOMING_TYPE);
            call.put(Calls.DATE, System.currentTimeMillis());
            app.getContentResolver().insert(Calls.CONTENT_URI, call);
        }
        Activity activity = Robolectric.buildActivity(HtcDeleteCallHistoryActivity.class,
                new Intent().setClassName(app, HtcDeleteCallHistoryActivity.class.getName())).setup().get();
        HostData.waitFor(() -> HostData.list(activity.getWindow().getDecorView()).getChildCount() == 2);

        ListView list = HostData.list(activity.getWindow().getDecorView());
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        HostData.fragment(activity, HtcDeleteCallHistoryFragment.class).doClickOk();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HostData.waitFor(() -> calls(app) == 1);

        assertEquals(1, calls(app));
    }
}
