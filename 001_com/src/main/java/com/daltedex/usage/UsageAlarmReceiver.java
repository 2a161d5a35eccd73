package com.daltedex.usage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On the SDK's periodic alarm, uploads the recorded usage of each type in the background.
 */
public class UsageAlarmReceiver extends BroadcastReceiver {

    public static final String ACTION_USAGE_ALARM = "com.daltedex.usage.ACTION_USAGE_ALARM";
    public static final String[] TYPES = {"TYPE_API_USAGE", "TYPE_SYSTEM_DIALER"};

    @Override
    public void onReceive(Context context, Intent intent) {
        final PendingResult result = goAsync();
        new Thread() {
            @Override
            public void run() {
                for (String type : TYPES) {
                    UsageRecorder.send(type);
                }
                result.finish();
            }
        }.start();
    }
}
