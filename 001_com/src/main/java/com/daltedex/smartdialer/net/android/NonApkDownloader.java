/*
 * Concrete MultiPackDownloader for non-APK files, registered with DownloadManager as type 2. Both
 * notification flags are passed as false, so the parent never posts these notifications. The three
 * status notification objects are still created and kept in the parent's slots, where they decide
 * when the downloader is released. Each notification's run and cancel actions, which arrive
 * through pending intents, release the matching status.
 */
package com.daltedex.smartdialer.net.android;

import android.app.Notification;
import android.content.Context;

import com.daltedex.smartdialer.net.android.DownloadNotificationManager.DownloadNotification;

import java.io.File;

public class NonApkDownloader extends MultiPackDownloader {
	public NonApkDownloader(Context context) {
		super(context, false, false);
	}

	/**
	 * Uses the parent's app-private files directory for every appId.
	 */
	@Override
	protected File getDownloadDirectory(String appId) {
		return super.getDownloadDirectory(appId);
	}
	
	@Override
	protected int getDownloaderType() {
		return 2;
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
	 * Tapping or dismissing both release the failed status, which drops the failed ids' tables and
	 * the list retry would use.
	 */
	public class FailedNotification extends DownloadNotification{
		public FailedNotification() {
			this.builder =	new Notification.Builder(mContext);
		}
		@Override
		public void cancel() {
			NonApkDownloader.this.releaseStatus(STATUS_FAILED);
		}
		@Override
		public void run() {
			NonApkDownloader.this.releaseStatus(STATUS_FAILED);
		}		
		/**
		 * The title reads "download failed"; the content intent carries action 0 (run) and the
		 * delete intent action 1 (cancel), matching processPendingIntent.
		 */
		@Override
		public void updateTitle() {
			String notificationTitle = "下载失败";
			String tickerString = "";
			String contextString = "";
			// pending types: 0 = run, 1 = cancel
			this.notification =  this.builder
					.setTicker(tickerString)
					.setContentTitle(notificationTitle)
					.setContentText(contextString)
					.setAutoCancel(true)
					.setContentIntent(getPendingIntent(NonApkDownloader.this.getDownloaderType(), 0, STATUS_FAILED))
					.setDeleteIntent(getPendingIntent(NonApkDownloader.this.getDownloaderType(), 1, STATUS_FAILED))
					.setSmallIcon(android.R.drawable.btn_star)
					.build();
		}
		
	}

	/**
	 * Run and cancel both release the finished status, clearing every finished id's name, file,
	 * key and callback.
	 */
	public class FinishNotification extends DownloadNotification{
		public FinishNotification() {
			this.builder =	new Notification.Builder(mContext);
		}
		
		@Override
		public void run() {
			NonApkDownloader.this.releaseStatus(STATUS_FINISHED);
		}

		@Override
		public void cancel() {
			NonApkDownloader.this.releaseStatus(STATUS_FINISHED);
		}
		@Override
		public void updateTitle() {
			String notificationTitle = "下载完成";
			String tickerString = "";
			String contextString = "";
			this.notification =	 
				this.builder.setTicker(tickerString)
				.setContentTitle(notificationTitle)
				.setContentText(contextString)
				.setAutoCancel(true)
				.setContentIntent(getPendingIntent(NonApkDownloader.this.getDownloaderType(), 0, STATUS_FINISHED))
				.setDeleteIntent(getPendingIntent(NonApkDownloader.this.getDownloaderType(), 1, STATUS_FINISHED))
				.setSmallIcon(android.R.drawable.btn_star)
				.build();
		}
	}
	
	/**
	 * Has no run or cancel override here and no delete intent, so dismissing it sends no cancel
	 * action.
	 */
	public class UpdatingNotification extends DownloadNotification{
		public UpdatingNotification() {
			this.builder =	new Notification.Builder(mContext);
		}
		@Override
		public void updateTitle() {
			// The title is "downloading..." followed by the comma-joined names of the active
			// downloads. mProgress here is the notification's own percent field, which
			// notifyProgress sets before each push.
			String notificationTitle = "下载中..." + getFilenames(STATUS_UPDATING);
			String notificationString = mProgress + "%";
			this.notification =	 
				this.builder.setTicker(notificationString)
				.setContentTitle(notificationTitle)
				.setContentText(notificationString)
				.setAutoCancel(false)
				.setContentIntent(getPendingIntent(NonApkDownloader.this.getDownloaderType(), 0, STATUS_UPDATING))
				.setSmallIcon(android.R.drawable.btn_star)
				.build();
		}

	}

}
