package com.htc.contacts.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** The app's first start schedules the weekly usage profiling alarm. */
@RunWith(RobolectricTestRunner.class)
public class UserProfilingManagerTest {

    @Test
    public void firstStartSchedulesWeeklyProfiling() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm weekly = null;
        for (long end = System.currentTimeMillis() + 5000; weekly == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
            Thread.sleep(20);
            weekly = alarms.getNextScheduledAlarm();
        }
        assertNotNull(weekly);
        assertEquals(Constants.PROFILE_ULOG_PERIOLD, weekly.getIntervalMs());
        assertEquals(Constants.ACTION_ULOG_PROFILE, shadowOf(weekly.operation).getSavedIntent().getAction());
        assertEquals(weekly.getTriggerAtMs(), ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(app)
                .getLong("PREF_NEXT_LAUNCH_TIME", -1));
    }
}
