/*
 * Broadcast target for the run and cancel PendingIntents built by DownloadNotification. It unpacks
 * the TYPE, STATUS and APPID extras and forwards them to DownloadManager along with the matching
 * action constant. Actions arriving while DownloadManager is not initialized are dropped.
 */
package com.daltedex.smartdialer.net.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltedex.smartdialer.net.android.DownloadNotificationManager.DownloadNotification;
import com.daltedex.smartdialer.utils.debug.TLog;

public class DownloadReceiver extends BroadcastReceiver {
    private static final String TAG = "SkinDownloadReceiver";

    public DownloadReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Logs before the null check, so a null action is logged as "null" and then ignored.
        if (TLog.DBG) TLog.i(TAG, intent.getAction());
        if (action != null){
            if (action.equals(DownloadNotification.ACTION_NOTIFICATION[DownloadNotification.ACTION_RUN])){
                // Missing int extras default to 0. APPID is null for intents built with the
                // overload that omits it.
                int downloaderType = intent.getIntExtra("TYPE", 0);
                int status = intent.getIntExtra("STATUS", 0);
                String downloaderId = intent.getStringExtra("APPID");
                if (DownloadManager.isInitialized()){
                    // The action constant is passed in the request-code position, so the
                    // downloader sees 0 for a tap and 1 for a dismissal.
                    DownloadManager.getInstance().processPendingIntent(downloaderType, DownloadNotification.ACTION_RUN, status, downloaderId);
                }
            }else if (action.equals(DownloadNotification.ACTION_NOTIFICATION[DownloadNotification.ACTION_CANCEL])){
                int downloaderType = intent.getIntExtra("TYPE", 0);
                int status = intent.getIntExtra("STATUS", 0);

                String downloaderId = intent.getStringExtra("APPID");
                if (DownloadManager.isInitialized()){
                    DownloadManager.getInstance().processPendingIntent(downloaderType, DownloadNotification.ACTION_CANCEL, status, downloaderId);
                }
            }
        }

    }
}
