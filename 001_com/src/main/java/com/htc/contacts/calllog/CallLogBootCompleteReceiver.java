/*
 * Restarts call log notifications after the device finishes booting by turning the boot-completed
 * broadcast into an explicit start of CallLogNotificationsService with the UPDATE_NOTIFICATIONS
 * action. Null intents or null actions are dropped, with a warning logged only when DEBUG is set.
 */
package com.htc.contacts.calllog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.htc.contacts.util.FeatureUtil;

public class CallLogBootCompleteReceiver extends BroadcastReceiver {
    private static final String TAG = "CallLogBootCompleteReceiver";

    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    public CallLogBootCompleteReceiver() {
    }

    @Override
    public void onReceive(final Context context, final Intent in) {
        if (in == null) {
            if (DEBUG) {
                Log.w(TAG, "intent is null");
            }
            return;
        }
        if (in.getAction() == null) {
            if (DEBUG) {
                Log.w(TAG, "intent is null");
            }
            return;
        }

        // Only the boot action is acted on; every other action falls through and is ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(in.getAction())) {
            Intent intent = new Intent(context, CallLogNotificationsService.class);
            intent.setAction("com.htc.contacts.calllog.UPDATE_NOTIFICATIONS");
            context.startService(intent);
        }
    }
}
