package com.htc.contacts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.util.ContactsUtils;
import com.htc.people.test.HostData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The weekly profiling alarm logs the contact and group counts and sets the next week's time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class)
public class HtcContactInternalBroadcastReceiverTest {

    @Test
    public void profilingAlarmLogsTheCountsAndSchedulesNextWeek() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostData.addContact(app.getContentResolver(), "Anna", "Berg", "5550100");
        long before = System.currentTimeMillis();

        app.sendBroadcast(new Intent("com.htc.contacts.ACTION_ULOG_PROFILE").setPackage(app.getPackageName()));
        HostData.waitFor(() -> shadowOf(app).peekNextStartedService() != null);

        Intent log = shadowOf(app).getNextStartedService();
        assertNotNull(log);
        assertTrue(log.getStringExtra("log_content"), log.getStringExtra("log_content").contains("\"contact_count\":1"));
        long next = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(app).getLong("PREF_NEXT_LAUNCH_TIME", 0);
        assertTrue(next >= before + 604800000L);
    }
}
