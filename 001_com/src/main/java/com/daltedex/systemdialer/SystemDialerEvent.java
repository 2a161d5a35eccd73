package com.daltedex.systemdialer;

import android.content.Context;

import com.daltedex.usage.UsageRecorder;

import java.util.HashMap;
import java.util.Map;

/**
 * Events of the system dialer that the SDK follows: a touch on its overlay is counted as usage.
 */
public class SystemDialerEvent {

    public static void onSystemDialerTouched(Context context) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("time", System.currentTimeMillis());
        UsageRecorder.record("TYPE_SYSTEM_DIALER", "ACTION_SYSTEM_DIALER_TOUCHED", values);
    }
}
