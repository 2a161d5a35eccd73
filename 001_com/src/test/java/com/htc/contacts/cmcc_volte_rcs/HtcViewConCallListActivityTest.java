package com.htc.contacts.cmcc_volte_rcs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.CallLog.Calls;

import com.htc.people.PeopleStart;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A conference call's entry lists the participants logged with it, and no other call. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class HtcViewConCallListActivityTest {

    @Test
    public void listsTheParticipantsOfTheConference() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long conference = 1700000000000L;
        for (String participant : new String[] { "5550100", "5550101", "5550102" }) {
            HostData.addCall(app.getContentResolver(), participant, Calls.OUTGOING_TYPE, conference);
        }
        HostData.addCall(app.getContentResolver(), "5550199", Calls.OUTGOING_TYPE, conference + 60000);
        Activity activity = Robolectric.buildActivity(HtcViewConCallListActivity.class,
                new Intent().setClassName(app, HtcViewConCallListActivity.class.getName()).putExtra("time", conference))
                .setup().get();
        HostData.waitFor(() -> HostData.list(activity.getWindow().getDecorView()).getCount() > 0);

        List<String> shown = HostData.callNumbers(HostData.list(activity.getWindow().getDecorView()));
        Collections.sort(shown);
        assertEquals(Arrays.asList("5550100", "5550101", "5550102"), shown);
    }
}
