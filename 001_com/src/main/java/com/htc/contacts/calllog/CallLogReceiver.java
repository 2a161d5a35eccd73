/*
 * Routes two call-related broadcasts to CallLogNotificationsService. A new-voicemail broadcast
 * first enables CallLogBootCompleteReceiver, so notifications are rebuilt after later reboots,
 * then starts the service with the update action and the voicemail URI as an extra. A
 * missed-blocked-call broadcast starts the service with its own action and no extras. Null intents
 * or null actions are ignored.
 */
package com.htc.contacts.calllog;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.VoicemailContract;
import android.util.Log;

import com.htc.contacts.util.FeatureUtil;

public class CallLogReceiver extends BroadcastReceiver {
    private static final String TAG = "CallLogReceiver";

    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    private static final String ACTION_MISSING_BLOCK_CALL_NOTIFY = "com.htc.phone.action.ACTION_MISSING_BLOCK_CALL_NOTIFY";

    public CallLogReceiver() {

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

        if (VoicemailContract.ACTION_NEW_VOICEMAIL.equals(in.getAction())) {
            Log.d(TAG, "receive new voicemail, enable CallLogBootCompleteReceiver");
            PackageManager pm = context.getPackageManager();
            ComponentName r = new ComponentName(context, CallLogBootCompleteReceiver.class);
            // The enabled state persists across reboots, and DONT_KILL_APP keeps the running
            // process alive while the component state changes.
            pm.setComponentEnabledSetting(r, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);

            Intent intent = new Intent(context, CallLogNotificationsService.class);
            intent.setAction("com.htc.contacts.calllog.UPDATE_NOTIFICATIONS");
            // getData may be null; it is forwarded unchanged.
            intent.putExtra("NEW_VOICEMAIL_URI", in.getData());
            context.startService(intent);

        } else if(ACTION_MISSING_BLOCK_CALL_NOTIFY.equals(in.getAction())){
            Intent intent = new Intent(context, CallLogNotificationsService.class);
            intent.setAction("com.htc.contacts.calllog.ACTION_MISSING_BLOCK_CALL_NOTIFY");
            context.startService(intent);

        }
    }
}
