package com.htc.htcdialer.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.htc.htcdialer.DialerApp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A dial string handed over by an input method: a secret code is broadcast, a number is called. */
@RunWith(RobolectricTestRunner.class)
public class YahooDialerHandleActivityTest {

    private static Intent handOver(String code) {
        return new Intent("com.htc.intent.action.HANDLE_CHARS_OR_CALL").putExtra("input_code", code);
    }

    @Test
    public void runsSecretCodesAndCallsNumbers() {
        Application app = RuntimeEnvironment.getApplication();
        new DialerApp(app).onCreate();

        Robolectric.buildActivity(YahooDialerHandleActivity.class, handOver("*#*#4636#*#*")).setup();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent secret = broadcasts.get(broadcasts.size() - 1);
        assertEquals("android.provider.Telephony.SECRET_CODE", secret.getAction());
        assertEquals("android_secret_code://4636", secret.getDataString());

        YahooDialerHandleActivity activity =
                Robolectric.buildActivity(YahooDialerHandleActivity.class, handOver("5550100")).setup().get();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.intent.action.CALL_PRIVILEGED", call.getAction());
        assertEquals("tel:5550100", call.getDataString());
    }
}
