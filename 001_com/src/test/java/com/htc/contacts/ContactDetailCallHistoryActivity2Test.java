package com.htc.contacts;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.CallLog.Calls;

import com.htc.people.PeopleStart;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A caller's own call history lists that caller's calls only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class ContactDetailCallHistoryActivity2Test {

    private static void call(Application app, String number, long date) {
        ContentValues call = new ContentValues();
        call.put(Calls.NUMBER, number);
        call.put(Calls.TYPE, Calls.INCOMING_TYPE);
        call.put(Calls.DATE, date);
        app.getContentResolver().insert(Calls.CONTENT_URI, call);
    }

    @Test
    public void listsTheCallersCallsOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        call(app, "5550199", 1700000000000L);
        call(app, "5550199", 1700000600000L);
        call(app, "5550100", 1700001200000L);
        Activity activity = Robolectric.buildActivity(ContactDetailCallHistoryActivity2.class,
                new Intent().setClassName(app, ContactDetailCallHistoryActivity2.class.getName())
                        .putExtra("independent", true).putExtra("independentName", "5550199")
                        .putExtra("independentUnknown", true).putExtra("independentUnknownNumber", "5550199"))
                .setup().get();
        HostData.waitFor(() -> HostData.list(activity.getWindow().getDecorView()).getCount() > 0);

        assertEquals(2, HostData.list(activity.getWindow().getDecorView()).getCount());
    }
}
