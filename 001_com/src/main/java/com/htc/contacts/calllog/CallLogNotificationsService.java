package com.htc.contacts.calllog;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

/**
 * The call log's notification work, started by its receivers, its notifications and the main
 * screen: show the new voicemails (UPDATE_NOTIFICATIONS), mark them seen
 * (ACTION_MARK_NEW_VOICEMAILS_AS_OLD), show the missed blocked calls (ACTION_MISSING_BLOCK_CALL_NOTIFY)
 * and unblock the caller of one (ACTION_REMOVE_FROM_BLOCK_CALL). The query handler's answers come on
 * the main thread, so the work runs there.
 */
public class CallLogNotificationsService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if ("com.htc.contacts.calllog.UPDATE_NOTIFICATIONS".equals(action)) {
            DefaultVoicemailNotifier.getInstance(this).updateNotification((Uri) intent.getParcelableExtra("NEW_VOICEMAIL_URI"));
        } else if ("com.htc.contacts.calllog.ACTION_MARK_NEW_VOICEMAILS_AS_OLD".equals(action)) {
            new CallLogQueryHandler(getContentResolver()).markNewVoicemailsAsOld();
        } else if ("com.htc.contacts.calllog.ACTION_MISSING_BLOCK_CALL_NOTIFY".equals(action)) {
            MissBlockCallNotifier.getInstance(this).updateNotification(null);
        } else if ("com.htc.contacts.calllog.ACTION_REMOVE_FROM_BLOCK_CALL".equals(action)) {
            MissBlockCallNotifier.getInstance(this).clearNotification();
            new CallLogQueryHandler(getContentResolver()).removeFromBlackList(this, intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
