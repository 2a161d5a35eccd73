/*
 * Handles MirrorLink launch and terminate intents by updating DialerApp's connection flag,
 * refreshing the app theme wrapper, and forwarding the intent to CarmodeDialer in
 * com.htc.contacts. When CarmodeDialer cannot be resolved yet, RetryHandler checks again every 200
 * ms until its retry count runs out. The activity finishes after forwarding, after giving up, or
 * when the intent needs no action, and any new intent delivered to a running instance simply
 * finishes it.
 */
package com.htc.htcdialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.htc.htcdialer.util.DialerUtils;

import java.util.List;

public class MirrorLinkDialerLauncher extends Activity {
    private static final String TAG = "DialerIntentLauncher";
    private static final int MSG_RETRY_START_ACTIVITY = 1;
    private RetryHandler mHandler;
    /**
     * The number of delayed retries left; 5 gives five more checks, about one second in total,
     * after the first check in onCreate.
     */
    private int mRetryCount = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        boolean dialerProcessSetting = false;
        // Built on the main thread before the action checks, so retries run on the main looper
        // with the original intent.
        mHandler = new RetryHandler(this, intent);

        if (intent != null) {
            Log.d(TAG, "[MirrorLink] onCreate() intent=" + intent);
            String action = intent.getAction();

            // The connected notification fires only on the transition, but forwarding happens even
            // when a link was already marked.
            if ("com.mirrorlink.android.app.LAUNCH".equals(action)) {
                if (!DialerApp.getIsMirrorLinkEstablished()) {
                    DialerApp.setIsMirrorLinkEstablished(true);

                    DialerApp.updateOnMirrorLinkConnected();
                }
                dialerProcessSetting = true;
            } else if ("com.mirrorlink.android.app.TERMINATE".equals(action)) {
                if (DialerApp.getIsMirrorLinkEstablished()) {
                    DialerApp.setIsMirrorLinkEstablished(false);

                    DialerApp.updateOnMirrorLinkDisconnected();
                    dialerProcessSetting = true;
                }
            }

            if (dialerProcessSetting) {
                // The theme wrapper is refreshed after the connection flag has changed.
                DialerApp.getInstance().updateContextThemeWrapper();

                if (isCarModeDialerActivityAvailable()) {
                    // The copy keeps the incoming action and extras but targets CarmodeDialer
                    // explicitly.
                    Intent carmodeDialer = new Intent(intent);
                    carmodeDialer.setClassName("com.htc.contacts", CarmodeDialer.class.getName());
                    DialerUtils.safeStartActivity(this, carmodeDialer);
                    finish();
                } else if (mHandler != null) {
                    // Retry until the CarmodeDialer is available for launch.
                    mHandler.sendEmptyMessageDelayed(MSG_RETRY_START_ACTIVITY, 200);
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "[MirrorLink] onNewIntent() intent=" + intent);
        finish();
    }

    class RetryHandler extends Handler {
        Context context;
        Intent intent;

        public RetryHandler(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            if (msg.what == MSG_RETRY_START_ACTIVITY) {
                // The count is decremented before each check: 5 becomes 4, 3, 2 and 1 with a
                // reschedule each time, and at 0 the activity logs and finishes.
                mRetryCount--;
                if (isCarModeDialerActivityAvailable()) {
                    Intent carmodeDialer = new Intent(intent);
                    carmodeDialer.setClassName("com.htc.contacts", CarmodeDialer.class.getName());
                    DialerUtils.safeStartActivity(context, carmodeDialer);
                    finish();
                } else {
                    if(mRetryCount > 0){
                        if (mHandler != null) {
                            // Retry until the CarmodeDialer is available for launch.
                            mHandler.sendEmptyMessageDelayed(MSG_RETRY_START_ACTIVITY, 200);
                        }
                    } else {
                        Log.d(TAG, "[MirrorLink] Cannot launch CarmodeDialer.");
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Resolves an explicit intent for CarmodeDialer; any match counts as available, and a null
     * PackageManager counts as unavailable.
     */
    private boolean isCarModeDialerActivityAvailable() {
        PackageManager packageManager = getPackageManager();
        if (packageManager != null) {
            Intent carDialerIntent = new Intent();
            carDialerIntent.setClassName("com.htc.contacts", CarmodeDialer.class.getName());
            List<ResolveInfo> carDialerActivities =packageManager.queryIntentActivities(carDialerIntent, 0);
            if (carDialerActivities != null && carDialerActivities.size()!= 0) {
                Log.d(TAG, "[MirrorLink] isCarModeDialerActivityAvailable() true");
                return true;
            }
        }
        Log.d(TAG, "[MirrorLink] isCarModeDialerActivityAvailable() false");
        return false;
    }

}
