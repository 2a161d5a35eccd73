package com.htc.contacts.calllog;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.text.TextUtils;

import com.htc.contactssub.R;

import java.util.LinkedHashSet;

/**
 * The notification of new voicemails: how many, and from whom (name, else number). It opens the
 * voicemail tab of the main screen; with no new voicemail left it goes.
 */
public class DefaultVoicemailNotifier {
    private static final String NOTIFICATION_TAG = "DefaultVoicemailNotifier";
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "voicemail";

    private static DefaultVoicemailNotifier sInstance;

    private final Context mContext;
    private final NotificationManager mNotificationManager;

    public static synchronized DefaultVoicemailNotifier getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DefaultVoicemailNotifier(context.getApplicationContext());
        }
        return sInstance;
    }

    private DefaultVoicemailNotifier(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Shows the new voicemails (newVoicemailUri, when given, is the one that just came). */
    public void updateNotification(Uri newVoicemailUri) {
        Cursor c = mContext.getContentResolver().query(Calls.CONTENT_URI_WITH_VOICEMAIL,
                new String[] { Calls.CACHED_NAME, Calls.NUMBER }, Calls.TYPE + "=? AND " + Calls.NEW + "=1",
                new String[] { String.valueOf(Calls.VOICEMAIL_TYPE) }, Calls.DEFAULT_SORT_ORDER);
        if (c == null) {
            return;
        }
        int count;
        LinkedHashSet<String> callers = new LinkedHashSet<String>();
        try {
            count = c.getCount();
            while (c.moveToNext()) {
                callers.add(TextUtils.isEmpty(c.getString(0)) ? c.getString(1) : c.getString(0));
            }
        } finally {
            c.close();
        }
        if (count == 0) {
            clearNotification();
            return;
        }
        mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                mContext.getString(R.string.nn_voicemail), NotificationManager.IMPORTANCE_DEFAULT));
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(mContext, "com.htc.contacts.BrowseLayerCarouselActivity")
                .putExtra("HTC_TAB", "PEOPLE_VOICE_MAIL").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = new Notification.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_voicemail)
                .setContentTitle(String.format(mContext.getString(R.string.notification_new_voicemail_title), count))
                .setContentText(TextUtils.join(", ", callers))
                .setContentIntent(PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .build();
        mNotificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, notification);
    }

    public void clearNotification() {
        mNotificationManager.cancel(NOTIFICATION_TAG, NOTIFICATION_ID);
    }
}
