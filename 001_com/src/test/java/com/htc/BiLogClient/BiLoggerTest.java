package com.htc.BiLogClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A usage log goes to the upload service, which keeps it until it is sent. */
@RunWith(RobolectricTestRunner.class)
public class BiLoggerTest {

    @Test
    public void sentLogIsKeptByTheUploadService() {
        Application app = RuntimeEnvironment.getApplication();
        // the device's battery state, which Android always keeps as a sticky broadcast
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 80).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
        BiLogger.init(app, 1, true);
        BiLogger.log("dial").addData("from", "keypad").send();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.htc.BiLogClient.ACTION_ADD_LOG", started.getAction());
        BiLogUploadService service = Robolectric.setupIntentService(BiLogUploadService.class);
        service.onHandleIntent(started);

        Cursor logs = new BiLogDBHandler(app).getReadableDatabase()
                .query("bi_logs", new String[] {"content"}, null, null, null, null, null);
        assertTrue(logs.moveToFirst());
        assertTrue(logs.getString(0).contains("\"from\":\"keypad\""));
        logs.close();
    }
}
