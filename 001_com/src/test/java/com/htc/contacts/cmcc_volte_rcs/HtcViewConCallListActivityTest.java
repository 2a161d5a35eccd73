package com.htc.contacts.cmcc_volte_rcs;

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

/** S1-53: a conference call's entry lists the participants logged with it, and no other call. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class HtcViewConCallListActivityTest {

    @Test
    public void listsTheParticipantsOfTheConference() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long conference = 1700000000000L;
        for (Object[] call : new Object[][] { { "5550100", conference }, { "5550101", conference },
                { "5550199", conference + 60000 } }) {
            ContentValues values = new ContentValues();
            values.put(Calls.NUMBER, (String) call[0]);
            values.put(Calls.TYPE, Calls.OUTGOING_TYPE);
            values.put(Calls.DATE, (Long) call[1]);
            app.getContentResolver().insert(Calls.CONTENT_URI, values);
        }
        Activity activity = Robolectric.buildActivity(HtcViewConCallListActivity.class,
                new Intent().setClassName(app, HtcViewConCallListActivity.class.getName()).putExtra("time", conference))
                .setup().get();
        HostData.waitFor(() -> HostData.list(activity.getWindow().getDecorView()).getCount() > 0);

        assertEquals(2, HostData.list(activity.getWindow().getDecorView()).getCount());
    }
}
