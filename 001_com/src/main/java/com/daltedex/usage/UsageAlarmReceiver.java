package com.daltedex.usage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltedex.smartdialer.utils.NetworkUtil;

/**
 * On the SDK's periodic alarm (com.daltedex.smartdialer_oem_module.AUTO_UPDATE), uploads the
 * recorded usage of each type in the background.
 */
public class UsageAlarmReceiver extends BroadcastReceiver {

    public static final String[] TYPES = {"TYPE_API_USAGE", "TYPE_SYSTEM_DIALER"};

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetworkUtil.isBackgroundTaskForceOpen() && !NetworkUtil.enableNetworkAccess()) {
            return;
        }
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
