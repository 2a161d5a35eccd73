/*
 * APK flavour of MultiPackDownloader that reports itself as DownloadManager.TYPE_NORMAL. It
 * supplies three notification kinds: in-progress, finished and failed. Each kind builds its
 * platform notification in updateTitle and wires its tap and dismiss intents to the shared
 * DownloadReceiver. A status code is carried in those intents: 0 for in-progress, 1 for finished
 * and 2 for failed. On run or cancel, the finished and failed notifications hand their own code
 * back to releaseStatus.
 */
package com.daltedex.smartdialer.net.android;

import android.app.Notification;
import android.content.Context;

import com.daltedex.smartdialer.net.android.DownloadNotificationManager.DownloadNotification;

import java.io.File;

public class ApkDownloader extends MultiPackDownloader {
    public ApkDownloader(Context context) {
        super(context, false, true);
    }

    @Override
    protected File getDownloadDirectory(String filename) {
        // Adds no behaviour; the directory choice is entirely the parent's.
        return super.getDownloadDirectory(filename);
    }

    @Override
    protected int getDownloaderType() {
        return DownloadManager.TYPE_NORMAL;
    }

    @Override
    protected DownloadNotification getFailedNotification() {
        return new FailedNotification();
    }

    @Override
    protected DownloadNotification getFinishedNotification() {
        return new FinishNotification();
    }

    @Override
    protected DownloadNotification getUpdatingNotification() {
        return new UpdatingNotification();
    }

    /**
     * Ongoing-download notification. It has no delete intent and does not auto-cancel, so it stays
     * until replaced or cancelled through DownloadNotificationManager.
     */
    public class UpdatingNotification extends DownloadNotification {
        public UpdatingNotification() {
            super();
            builder = new Notification.Builder(mContext);
        }

        @Override
        public void updateTitle() {
            // The title is the fixed prefix followed by getFilenames(0). The ticker and body both
            // show the progress, so mProgress 42 gives "42%".
            String postfix = getFilenames(0);
            String title = "下载中..."  + postfix;
            postfix = mProgress + "%";
            notification = builder.setTicker(postfix).setContentTitle(title)
                    .setContentText(postfix)
                    .setAutoCancel(false)
                    .setContentIntent(getPendingIntent(getDownloaderType(), ACTION_RUN, 0))
                    .setSmallIcon(android.R.drawable.btn_star).build();
        }
    }

    /**
     * Shown after a failure. It auto-cancels on tap, and both tapping and dismissing send status 2
     * through the receiver.
     */
    public class FailedNotification extends DownloadNotification {
        public FailedNotification() {
            super();
            builder = new Notification.Builder(mContext);
        }

        @Override
        public void cancel() {
            // Dismissal and tap release the same status, so the outcome does not depend on which
            // gesture the user made.
            releaseStatus(2);
        }

        @Override
        public void run() {
            releaseStatus(2);
        }

        @Override
        public void updateTitle() {
            String postfix = "";
            String title = "下载失败";

            notification = builder.setTicker(postfix)
                    .setContentTitle(title)
                    .setContentText(postfix)
                    .setAutoCancel(true)
                    .setContentIntent(getPendingIntent(getDownloaderType(), ACTION_RUN, 2))
                    .setDeleteIntent(getPendingIntent(getDownloaderType(), ACTION_CANCEL, 2))
                    .setSmallIcon(android.R.drawable.btn_star).build();
        }
    }

    /**
     * Shown on completion; it mirrors FailedNotification but uses status 1 for tap, dismiss and
     * releaseStatus.
     */
    public class FinishNotification extends DownloadNotification {
        public FinishNotification() {
            super();
            builder = new Notification.Builder(mContext);
        }

        @Override
        public void cancel() {
            releaseStatus(1);
        }

        @Override
        public void run() {
            releaseStatus(1);
        }

        @Override
        public void updateTitle() {
            String postfix = "";
            String title = "下载完成";
            notification = builder.setTicker(postfix)
                    .setContentTitle(title)
                    .setContentText(postfix)
                    .setAutoCancel(true)
                    .setContentIntent(getPendingIntent(getDownloaderType(), ACTION_RUN, 1))
                    .setDeleteIntent(getPendingIntent(getDownloaderType(), ACTION_CANCEL, 1))
                    .setSmallIcon(android.R.drawable.btn_star).build();
        }
    }
}
