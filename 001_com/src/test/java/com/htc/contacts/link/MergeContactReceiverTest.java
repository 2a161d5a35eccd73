package com.htc.contacts.link;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.htc.people.PeopleStart;
import com.htc.people.test.HostData;
import com.htc.people.test.PostedAsyncQueryHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Once the provider has merged contacts, the app counts the link suggestions anew and tells the screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PeopleStart.HostedApp.class, shadows = PostedAsyncQueryHandler.class)
public class MergeContactReceiverTest {

    @Test
    public void mergeCompleteBroadcastsTheSuggestionCount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostData.addContact(app.getContentResolver(), "Ada", "Lovelace", "5550100");
        HostData.addContact(app.getContentResolver(), "Augusta", "King", "5550100");

        app.sendBroadcast(new Intent("com.htc.intent.action.CONTACT_MERGE_COMPLETE"));
        HostData.waitFor(() -> !suggestionCounts(app).isEmpty());

        assertEquals(1, suggestionCounts(app).get(0).getIntExtra("suggestion_count", -1));
    }

    private static List<Intent> suggestionCounts(Application app) {
        List<Intent> found = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.htc.intent.action.FIND_CONTACT_SUGGESTION".equals(sent.getAction())) {
                found.add(sent);
            }
        }
        return found;
    }
}
