/*
 * Wraps the system NotificationManager for download notifications. It gives each
 * DownloadNotification a unique id, which serves both as the system notification id and as the
 * request code of its PendingIntents. It remembers which ids were posted so that destroy can
 * cancel them all. The single instance is created by init, which DownloadManager calls, and
 * PendingIntent creation reads its context. Notifications must therefore not be built before init.
 */
package com.daltedex.smartdialer.net.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.daltedex.smartdialer.utils.debug.TLog;

import java.util.HashSet;
import java.util.Iterator;

public class DownloadNotificationManager {
    private final static String TAG = "DownloadNotification";

    private static DownloadNotificationManager sInst;
    /**
     * Static counter shared by all notifications and never reset, so ids keep rising across init
     * and destroy cycles: 0, 1, 2 and so on.
     */
    private static int sId = 0;

    private NotificationManager mNotificationManager;
    private Context mContext;
    /**
     * Ids posted through notify; cancel removes entries.
     */
    private HashSet<Integer> mIds;

    public static class DownloadNotification {
        /**
         * Indexed by ACTION_RUN (0) and ACTION_CANCEL (1). The receiver matches incoming actions
         * against these same strings.
         */
        public static final String[] ACTION_NOTIFICATION = {
                "com.daltedex.smartdialer.action.download_notification.run",
                "com.daltedex.smartdialer.action.download_notification.cancel"
        };
        public static final int ACTION_RUN = 0;
        public static final int ACTION_CANCEL = 1;
        private static final String TYPE = "TYPE";
        private static final String STATUS = "STATUS";
        private static final String APPID = "APPID";

        public final int id;
        public Notification.Builder builder;
        public Notification notification;
        public int mProgress;

        public DownloadNotification() {
            // Taking an id at construction means rebuilding a notification object yields a new
            // system notification rather than replacing the old one.
            id = generateId();
        }
        public void updateTitle() {
        }

        public void run() {
        }

        public void cancel() {
        }

        /**
         * Uses the notification's id as the request code and a distinct action per button. Tap and
         * delete intents of one notification therefore stay separate PendingIntents, and
         * FLAG_UPDATE_CURRENT refreshes their extras when rebuilt.
         */
        protected PendingIntent getPendingIntent(int type, int action, int status) {
            Intent i = new Intent(sInst.mContext, DownloadReceiver.class);
            i.setAction(ACTION_NOTIFICATION[action]);
            i.putExtra(TYPE, type);
            i.putExtra(STATUS, status);
            return PendingIntent.getBroadcast(sInst.mContext, id, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        /**
         * Same as the overload above but also carries APPID. Without it the receiver reads a null
         * APPID.
         */
        protected PendingIntent getPendingIntent(int type, int action,
                                                 int status, String appId) {
            Intent i = new Intent(sInst.mContext, DownloadReceiver.class);
            i.setAction(ACTION_NOTIFICATION[action]);
            i.putExtra(TYPE, type);
            i.putExtra(STATUS, status);
            i.putExtra(APPID, appId);

            return PendingIntent.getBroadcast(sInst.mContext, id, i,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }


    public DownloadNotificationManager(Context context){
        mContext = context;
        mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mIds = new HashSet<Integer>();
    }

    private static int generateId() {
        return sId++;
    }

    public static DownloadNotificationManager getInst() {
        return sInst;
    }

    static void init(Context context) {
        sInst = new DownloadNotificationManager(context);
    }

    /**
     * Cancels everything shown and drops the instance; a later getPendingIntent call before init
     * would hit a null sInst.
     */
    static void destory(){
        sInst.removeAllNotification();
        sInst = null;
    }

    public void cancel(DownloadNotification notification) {
        if (notification != null){
            if(TLog.DBG) TLog.i(TAG, "cancel: " + notification.id);
            mNotificationManager.cancel(notification.id);
            mIds.remove(notification.id);
        }
    }

    /**
     * updateTitle must build notification.notification before it is posted. Posting again under
     * the same id replaces the visible notification.
     */
    public void notify(DownloadNotification notification) {
        if (notification != null){
            notification.updateTitle();
            mNotificationManager.notify(notification.id, notification.notification);
            mIds.add(notification.id);
        }

    }

    public void removeAllNotification() {
        Iterator<Integer> iter = mIds.iterator();
        while(iter.hasNext()) {
            int id = iter.next();
            mNotificationManager.cancel(id);
        }
    }
}
