package com.htc.contacts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;

import com.htc.BiLogClient.BiLogUploadService;
import com.htc.contacts.fragment.BrowseGroupsFragmentTest;
import com.htc.contacts.util.ContactsUtils;
import com.htc.people.test.HostData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The weekly profiling alarm logs the contact and group counts, which the usage-log upload service
 * keeps until it sends them, and sets the next week's time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BrowseGroupsFragmentTest.HostedApp.class)
public class HtcContactInternalBroadcastReceiverTest {

    @Test
    public void profilingAlarmLogsTheCountsAndSchedulesNextWeek() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostData.addContact(app.getContentResolver(), "Anna", "Berg", "5550100");
        // the device's battery state, which Android always keeps as a sticky broadcast
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        long before = System.currentTimeMillis();

        app.sendBroadcast(new Intent("com.htc.contacts.ACTION_ULOG_PROFILE").setPackage(app.getPackageName()));
        HostData.waitFor(() -> shadowOf(app).peekNextStartedService() != null);

        Intent log = shadowOf(app).getNextStartedService();
        assertNotNull(log);
        Robolectric.buildIntentService(BiLogUploadService.class, log).create().handleIntent();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("BiLogClient").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
                Cursor kept = db.query("bi_logs", new String[] {"content"}, null, null, null, null, null)) {
            assertTrue(kept.moveToFirst());
            assertTrue(kept.getString(0), kept.getString(0).contains("\"contact_count\":1"));
        }
        long next = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(app).getLong("PREF_NEXT_LAUNCH_TIME", 0);
        assertTrue(next >= before + 604800000L);
    }
}
