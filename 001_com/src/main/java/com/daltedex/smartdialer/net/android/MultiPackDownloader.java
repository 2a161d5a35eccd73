/*
 * Queues single-file downloads under sequential integer ids and runs them one at a time, from the
 * head of a FIFO list. Each SingleFileDownloader reports back through a main-looper Handler, which
 * routes messages to onProgress, onFinished or onFailed. Per-id state (key, display name, target
 * file, callback, byte progress) lives in parallel hashtables, and mStatusIds sorts ids into
 * updating, finished, failed and install sets. Subclasses supply one notification per status.
 * releaseStatus drops per-id state and gives the shared downloader back to DownloadManager once no
 * status notification and no install notification remains.
 */
package com.daltedex.smartdialer.net.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.daltedex.smartdialer.net.android.DownloadNotificationManager.DownloadNotification;
import com.daltedex.smartdialer.utils.debug.TLog;
import com.daltedex.smartdialer_oem_module.sdk.CityDataDownloader;
import com.daltedex.smartdialer_oem_module.sdk.IDownloadCallback;

import java.io.File;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public abstract class MultiPackDownloader {
	/**
	 * Shared by every instance; getId pre-increments it, so the first id is 1 and ids stay clear
	 * of ALL_ID (-1).
	 */
	private static int sId = 0;
	public static final int STATUS_NONEXIST = -1;
	public static final int STATUS_UPDATING = 0;
	public static final int STATUS_FINISHED = 1;
	public static final int STATUS_FAILED = 2;
	public static final int STATUS_INSTALL = 3;
	/**
	 * Sizes mStatusIds, which is indexed directly by STATUS_UPDATING through STATUS_INSTALL;
	 * STATUS_NONEXIST is not an index.
	 */
	private static final int STATUS_COUNT = 4;
	/**
	 * Sentinel for releaseStatus meaning every id in the status set, not one id.
	 */
	private static final int ALL_ID = -1;
	protected static final String TAG = "MultiDownloader";
	/**
	 * Time of the last progress push; notifyProgress uses it to push at most once every 500 ms.
	 */
	private long mLastPromote = 0;

	@SuppressWarnings("unused")
    protected HashSet<Integer>[] mStatusIds = new HashSet[STATUS_COUNT];
	/**
	 * Pending downloads in FIFO order; only the head is ever started, and onFinished/onFailed
	 * remove the head when any message completes.
	 */
	private LinkedList<SingleFileDownloader> mDownloaderList = 
		new LinkedList<SingleFileDownloader>();
	/**
	 * Downloads moved here by onFailed so retry can reset and requeue them; cleared when the
	 * failed status is released.
	 */
	private LinkedList<SingleFileDownloader> mFailedDownloadList =
		new LinkedList<SingleFileDownloader>();
	protected Hashtable<Integer, String> mDisplayNameTable;
	/**
	 * id to download key (appId or file key); download and downloadFile search its values to
	 * reject a key that is already active.
	 */
	private Hashtable<Integer, String> mKeys;
	private Hashtable<Integer, File> mTargetFileTable;	
	
	/**
	 * id to (bytes downloaded, total bytes), used to compute a single percent for the whole batch.
	 */
	private Hashtable<Integer, Pair<Integer, Integer>> mProgress;
	private Hashtable<Integer, IDownloadCallback> mCallbackTable;

	protected final Context mContext;
	@SuppressWarnings("unused")
    protected DownloadNotification[] mNotification;
	protected Hashtable<String, DownloadNotification> mInstallNotifications;
	protected final boolean mNeedShowResultNotification;
	protected final boolean mNeedShowUpdateNotification;

	// what: 200 = finished, 0..100 = progress percent, -1 = failed
	private Handler mProgressHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int code = msg.what;
			Integer id = (Integer) msg.obj;
			if (code == 200) {
				onFinished(id);
			} else if (code >= 0 && code <= 100){
				int downloadingBytes = msg.arg1;
				int totalBytes = msg.arg2;
				onProgress(id, code, downloadingBytes, totalBytes);
			} else if (code == -1) {
				onFailed(id);
			}
		}				
	};
	
	protected static final int getId() {
		return ++sId;
	}
	
	public MultiPackDownloader(Context context, 
			boolean needShowResultNotification, boolean needShowUpdateNotification) {
		for (int i = 0; i < STATUS_COUNT; ++i) {
			mStatusIds[i] = new HashSet<Integer>();
		}
		mKeys = new Hashtable<Integer, String>();
		mProgress = new Hashtable<Integer, Pair<Integer, Integer>>();
		mDisplayNameTable = new Hashtable<Integer, String>();
		mTargetFileTable = new Hashtable<Integer, File>();
		mCallbackTable = new Hashtable<Integer, IDownloadCallback>();
		mContext = context;
		mNeedShowResultNotification = needShowResultNotification;
		mNeedShowUpdateNotification = needShowUpdateNotification;
		mNotification = new DownloadNotification[STATUS_COUNT - 1];
		mInstallNotifications = new Hashtable<String, DownloadNotification>();
	}

	private void notifyProgress(int id) {
		long cur = System.currentTimeMillis();
		// Throttles updates: a progress message arriving within 500 ms of the last push only
		// records bytes in mProgress, and the next push picks them up.
		if (cur - mLastPromote >= 500) {
			mLastPromote = cur;
			long total = 0, downloading = 0;
			Enumeration<Pair<Integer, Integer>> elements = mProgress.elements();
			while (elements.hasMoreElements()) {
				Pair<Integer, Integer> next = elements.nextElement();
				downloading += next.first;
				total += next.second;
			}
			// Sums bytes over every tracked download, so the percent is for the whole batch, not
			// just id. Two entries at (50, 100) and (0, 300) give 50*100/400 = 12. An all-zero
			// total throws ArithmeticException.
			int p = (int)((downloading * 100) / total);
			IDownloadCallback callback = mCallbackTable.get(id);
			if (callback != null) {
				callback.onDownloading(p);
			}
			if (mNotification[STATUS_UPDATING] != null) {
				mNotification[STATUS_UPDATING].mProgress = p;
				if (mNeedShowUpdateNotification) {
					DownloadNotificationManager.getInst().notify(mNotification[STATUS_UPDATING]);
				}
			}
		}
	}
	
	/**
	 * Hands the shared downloader for this subclass's type back to DownloadManager; only called by
	 * releaseStatus when nothing is pending.
	 */
	private void releaseDownloader() {
		DownloadManager.getInstance().releaseDownloader(getDownloaderType());
	}
	
	/**
	 * Starts the head download if it is not already running; a queue whose head is still running
	 * is left alone, which keeps downloads one at a time.
	 */
	private void runDownloadList() {
		try {
			if (!mDownloaderList.isEmpty()) {
				SingleFileDownloader f = mDownloaderList.getFirst();
				if (!f.isStarted()) {
					f.download();
				}
			}
		} catch (NoSuchElementException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cancels every queued download, then onCancel clears the updating notification, its ids and
	 * all progress; failed downloads are not touched.
	 */
	public void cancelDownload() {
		for (SingleFileDownloader downloader : mDownloaderList) {
			downloader.cancelDownload();
		}
		mDownloaderList.clear();
		onCancel();
	}
	
	/**
	 * Cancels the download whose key matches id, then starts the new head, if any, and reports
	 * DownlaodCancel to the id's callback through onCancel(id).
	 */
	public void cancelDownload(int id) {
		String key = mKeys.get(id);
		for (SingleFileDownloader downloader : mDownloaderList) {
			String sid = downloader.getKey();
			if (sid.equals(key)) {
				downloader.cancelDownload();
				mDownloaderList.remove(downloader);
				break;
			}
		}
		runDownloadList();
		onCancel(id);
	}
	
	/**
	 * Restarts the matching queued download even if it is not the head, so two downloads can then
	 * run at once.
	 */
	public void continueDownload(int id) {
		String key = mKeys.get(id);
		for (SingleFileDownloader downloader : mDownloaderList) {
			String sid = downloader.getKey();
			if (sid.equals(key)) {
				downloader.download();
				break;
			} 
		}
	}
	
	public void stopDownload(int id) {
		String key = mKeys.get(id);
		for (SingleFileDownloader downloader : mDownloaderList) {
			String sid = downloader.getKey();
			if (sid.equals(key)) {
				downloader.cancelDownload();
				break;
			} 
		}
	}
	
	/**
	 * Rejects an appId that is already active by returning null. Otherwise it registers state,
	 * queues the download and starts it if the queue was empty. The target is getFullName(appId)
	 * in getDownloadDirectory, with ".apk" appended only when no callback is given; for example,
	 * "foo" with a null callback becomes files/foo.apk.
	 */
	protected Pair<Integer, SingleFileDownloader> download(String appId, String version, 
			String displayName, IDownloadCallback callback) {
		if (TLog.DBG) { 
			TLog.i(TAG, "appId: " + appId + ", version: " + version + ", displayName: " + displayName);
		}
		if (mKeys.containsValue(appId)) {
			return null;
		}
		int id = getId();
		onStart(id, appId, displayName, callback);
		File parent = this.getDownloadDirectory(appId);
		File file = new File(parent, getFullName(appId) + (callback == null ? ".apk" : ""));
		mTargetFileTable.put(id, file);	

		SingleFileDownloader downloader;
		downloader = new SingleFileDownloader(appId, version, file, id, mProgressHandler);

		mDownloaderList.add(downloader);
		runDownloadList();
		return new Pair<Integer, SingleFileDownloader>(id, downloader);
	}
	
	/**
	 * Same as download but for an arbitrary key and a caller-chosen target file. The id is taken
	 * before the duplicate check.
	 */
	protected Pair<Integer, SingleFileDownloader> downloadFile(String key, File file,
			String displayName, IDownloadCallback callback) {
		int id = getId();
		if (mKeys.containsValue(key)) {
			return null;
		}
		onStart(id, key, displayName, callback);
		mTargetFileTable.put(id, file);
		SingleFileDownloader downloader;
		downloader = new SingleFileDownloader(key, file, id, mProgressHandler);
		mDownloaderList.add(downloader);
		runDownloadList();
		return new Pair<Integer, SingleFileDownloader>(id, downloader);
	}
	protected int getCount(int status) {
		return mStatusIds[status].size();
	}

	protected File getDownloadDirectory(String appId) {
		return mContext.getFilesDir();
	}

	protected abstract int getDownloaderType();
	protected abstract DownloadNotification getFailedNotification();
	protected File getFile(int id) {
		return mTargetFileTable.get(id);
	}
	
	/**
	 * Joins the display names of the ids in a status set with commas, dropping the trailing one;
	 * set iteration order is unspecified. Two ids named A and B give "A,B" or "B,A".
	 */
	protected String getFilenames(int status) {
		StringBuilder sb;
		HashSet<Integer> set = mStatusIds[status];
		if (set.isEmpty()) {
			return "";
		}
		sb = new StringBuilder();
		for (int id : set) {
			sb.append(mDisplayNameTable.get(id));
			sb.append(",");
		}
		sb.setLength(sb.length() - ",".length());
		return sb.toString();
	}
	
	protected abstract DownloadNotification getFinishedNotification();
	protected String getFullName(String appId) {
		return appId;
	}
	
	protected abstract DownloadNotification getUpdatingNotification();
	public boolean isStop() {
		return mDownloaderList.get(0).ismIsStop();
	}
	
	/**
	 * Hashtable.contains tests values, so this checks whether key is any active download's key.
	 */
	public boolean keyExist(String key) {
		return mKeys.contains(key);
	}
	
	/**
	 * Releases every updating id, so its display names, files, keys and callbacks are removed
	 * before the progress table is cleared.
	 */
	protected void onCancel() {
		if (mNotification[STATUS_UPDATING] != null) {
			DownloadNotificationManager.getInst().cancel(mNotification[STATUS_UPDATING]);
		}
		releaseStatus(STATUS_UPDATING);
		mProgress.clear();
	}
	
	protected void onCancel(int id) {
		IDownloadCallback callback = mCallbackTable.get(id);
		if (callback != null) {
			callback.onDownloadFinished(mKeys.get(id), mTargetFileTable.get(id).getAbsolutePath(), CityDataDownloader.DownloadResult.DownlaodCancel);
		}
		if (mNotification[STATUS_UPDATING] != null) {
			DownloadNotificationManager.getInst().cancel(mNotification[STATUS_UPDATING]);
		}
		releaseStatus(STATUS_UPDATING, id);
		mProgress.remove(id);
		mKeys.remove(id);
	}

	/**
	 * The head of the queue is assumed to be the failed download. It moves to the failed list for
	 * retry, the callback hears ConnectTimeout and is dropped, and the next download starts. The
	 * display name and target file stay until the failed status is released, because retry needs
	 * them.
	 */
	protected void onFailed(int id) {
		if (TLog.DBG) { 
			TLog.i(TAG, "onFailed");
		}

		mStatusIds[STATUS_UPDATING].remove(id);
		if (mStatusIds[STATUS_UPDATING].isEmpty()) {
			DownloadNotificationManager.getInst().cancel(mNotification[STATUS_UPDATING]);
			mNotification[STATUS_UPDATING] = null;
		}
		mStatusIds[STATUS_FAILED].add(id);
		if (mNotification[STATUS_FAILED] == null) {
			mNotification[STATUS_FAILED] = this.getFailedNotification();
		} else {
			// Repeat failures reuse the existing notification with no default sound, vibration or
			// lights.
			mNotification[STATUS_FAILED].notification.defaults = 0;
		}
		if (!mDownloaderList.isEmpty()) {
			mFailedDownloadList.add(mDownloaderList.removeFirst());
		}
		IDownloadCallback callback = mCallbackTable.get(id);
		if (callback != null) {
			callback.onDownloadFinished(mKeys.get(id), mTargetFileTable.get(id).getAbsolutePath(), CityDataDownloader.DownloadResult.ConnectTimeout);
			mCallbackTable.remove(id);
		}
		mProgress.remove(id);
		mKeys.remove(id);
		runDownloadList();
		if (mNeedShowResultNotification) {
			DownloadNotificationManager.getInst().notify(mNotification[STATUS_FAILED]);
		}
	}

	/**
	 * Mirrors onFailed for success: the head is dropped, the callback hears DownloadSuccess, and
	 * the finished notification is created once and shared by all finished ids.
	 */
	protected void onFinished(int id) {
		if (TLog.DBG) {
			TLog.i(TAG, "finished id: " + id);
		}

		mStatusIds[STATUS_UPDATING].remove(id);
		if (mStatusIds[STATUS_UPDATING].isEmpty()) {
			DownloadNotificationManager.getInst().cancel(mNotification[STATUS_UPDATING]);
			mNotification[STATUS_UPDATING] = null;
		}
		mStatusIds[STATUS_FINISHED].add(id);
		if (mNotification[STATUS_FINISHED] == null) {
			mNotification[STATUS_FINISHED] = this.getFinishedNotification();
		}
		if (!mDownloaderList.isEmpty()) {
			mDownloaderList.removeFirst();
		}
		IDownloadCallback callback = mCallbackTable.get(id);
		if (callback != null) {
			callback.onDownloadFinished(mKeys.get(id), mTargetFileTable.get(id).getAbsolutePath(), CityDataDownloader.DownloadResult.DownloadSuccess);
			mCallbackTable.remove(id);
		}
		mProgress.remove(id);
		mKeys.remove(id);
		runDownloadList();
		if (mNeedShowResultNotification) {
			DownloadNotificationManager.getInst().notify(mNotification[STATUS_FINISHED]);
		}
	}
	
	/**
	 * Stores raw byte counts for id; code (the per-file percent) is not used here, because
	 * notifyProgress recomputes a batch-wide percent.
	 */
	protected void onProgress(int id, int code, int downloadingBytes, int totalBytes) {
		mProgress.put(id, new Pair<Integer, Integer>(downloadingBytes, totalBytes));
		this.notifyProgress(id);
	}

	/**
	 * Only the running head is checked; queued downloads on the SD card are not stopped.
	 */
	public void onSdcardEject() {
		if (!mDownloaderList.isEmpty()) {
			SingleFileDownloader f = mDownloaderList.getFirst();
			if (f.isSdcardAssociate()) {
				f.forceStop();
			}
		}
	}
	
	/**
	 * Registers all per-id state before the downloader exists; the updating notification is
	 * created once and shared by every concurrent download.
	 */
	protected void onStart(int id, String key, String displayName, IDownloadCallback callback) {
		if (TLog.DBG) {
			TLog.i(TAG, "id: " + id + ", key: " + key);
		}
		mStatusIds[STATUS_UPDATING].add(id);		
		mDisplayNameTable.put(id, displayName);
		mKeys.put(id, key);
		if (callback != null) {
			mCallbackTable.put(id, callback);
		}		
		if (mNotification[STATUS_UPDATING] == null) {
			mNotification[STATUS_UPDATING] = this.getUpdatingNotification();
		}
		if (mNeedShowUpdateNotification) {
			DownloadNotificationManager.getInst().notify(mNotification[STATUS_UPDATING]);
		}
	}
	// type: 0 = run, 1 = cancel
	public void processPendingIntent(int type, int status, String appId) {		
		if (TLog.DBG) {
			TLog.i(TAG, "pending action: " + type + ", status: " + status);
		}

		if (status <= MultiPackDownloader.STATUS_FAILED) {
			if (type == 0) {
				if (mNotification[status] != null) {
					mNotification[status].run();
				}
			} else if (type == 1){
				if (mNotification[status] != null) {
					mNotification[status].cancel();
				}
			}
		} else {
			DownloadNotification no = mInstallNotifications.get(appId);
			if (no != null) {
				if (type == 0) {
					no.run();
				} else if (type == 1){
					no.cancel();
				}
			}
		}
	}
	protected void releaseStatus(int status) {
		this.releaseStatus(status, ALL_ID);
	}
	/**
	 * Per-id tables are cleared only for non-install statuses; install ids are just removed from
	 * their set. Releasing the failed status also empties the failed list.
	 */
	protected void releaseStatus(int status, int id) {
		if (status < STATUS_INSTALL) {
			if (id == ALL_ID) {
				for (int appId : mStatusIds[status]) {
					mDisplayNameTable.remove(appId);
					mTargetFileTable.remove(appId);
					mKeys.remove(appId);
					mCallbackTable.remove(appId);
				}
			} else {
				mDisplayNameTable.remove(id);
				mTargetFileTable.remove(id);
				mKeys.remove(id);
				mCallbackTable.remove(id);
			}
			if (status == STATUS_FAILED) {
				mFailedDownloadList.clear();
			}
		}
		if (id == ALL_ID) {
			mStatusIds[status].clear();
		} else {
			mStatusIds[status].remove(id);
		}
		// A status's notification goes once none of its downloads remain.
		if (status < STATUS_INSTALL && mStatusIds[status].isEmpty()) {
			mNotification[status] = null;
		}

		// The downloader is released only when all three status slots are null and no install
		// notification remains.
		boolean releaseHttpClient = true;
		for (int i = 0; i < STATUS_INSTALL; ++i) {
			if (mNotification[i] != null) {
				releaseHttpClient = false;
				break;
			}
		}
		if (mInstallNotifications.isEmpty() && releaseHttpClient) {
			this.releaseDownloader();
		}
	}
	
	/**
	 * Moves failed ids back to updating, resets and requeues their downloaders in failure order,
	 * then drops the failed notification. releaseStatus(STATUS_FAILED) runs after the set is
	 * cleared, so it removes no per-id tables; it only nulls the failed slot and empties the list,
	 * which is already cleared.
	 */
	public void retry() {
		if (TLog.DBG) {
			TLog.i(TAG, "retry");
		}
		for (int id : mStatusIds[STATUS_FAILED]) {
			mStatusIds[STATUS_UPDATING].add(id);
		}
		mStatusIds[STATUS_FAILED].clear();
		if (mNotification[STATUS_UPDATING] == null) {
			mNotification[STATUS_UPDATING] = this.getUpdatingNotification();
		}
		if (mNeedShowUpdateNotification) {
			DownloadNotificationManager.getInst().notify(mNotification[STATUS_UPDATING]);
		}
		
		for (SingleFileDownloader downloader : this.mFailedDownloadList) {
			downloader.reset();
			mDownloaderList.add(downloader);
		}
		mFailedDownloadList.clear();
		if (mNotification[STATUS_FAILED] != null) {
			DownloadNotificationManager.getInst().cancel(mNotification[STATUS_FAILED]);
		}
		releaseStatus(STATUS_FAILED);
		runDownloadList();
	}

	/**
	 * Acts on the head of the queue; get(0) throws NoSuchElementException... rather
	 * IndexOutOfBoundsException when the queue is empty.
	 */
	public void setStop() {
		mDownloaderList.get(0).setmIsStop();
	}

	public void setStop(boolean stop) {
		mDownloaderList.get(0).setmIsStop(stop);
	}
}
