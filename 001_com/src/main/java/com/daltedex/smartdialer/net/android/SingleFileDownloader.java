/*
 * Downloads one URL into a local file on a background task, resuming from a ".tmp" partial file
 * when a record kept through DownloadManager shows the server copy is unchanged. download() checks
 * the network and starts a BackgroundDownloadTask, which writes bytes into the temp file from the
 * resume offset, publishes percentages, and on success renames the temp file to the target.
 * Results reach the caller's Handler as messages whose what is SUCCESS, FAILED, CANCEL or a
 * progress percentage, with the downloader id as obj. cancelDownload, forceStop and setmIsStop
 * only set flags that the background loop and callbacks read.
 */
package com.daltedex.smartdialer.net.android;

import android.os.Handler;
import android.os.Message;

import com.daltedex.smartdialer.utils.ExternalStorage;
import com.daltedex.smartdialer.utils.NetworkUtil;
import com.daltedex.smartdialer.utils.debug.TAsyncTask;
import com.daltedex.smartdialer.utils.debug.TLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

public class SingleFileDownloader {

	/**
	 * Progress messages carry 0 to 100 in what, so SUCCESS (200) and the negative FAILED and
	 * CANCEL codes never collide with a percentage.
	 */
	public static final int	FAILED = -1;
	public static final int SUCCESS = 200;
	public static final int CANCEL = -2;
	
	public static final int MAX_PROGRESS = 100;
	
	private String mUrl;

	private File mFile;

	private int mDownloaderId;

	private boolean mIsCancel;

	private boolean mIsStop;

	private boolean mIsForceStop;

	private String mAppId;

	private int mLastProgress;

	private String mLocalVersion;
	
	private boolean mStarted = false;
	
	/**
	 * Captured once, when the object is built, so a download begun on Wi-Fi is refused later if
	 * the device has left Wi-Fi.
	 */
	private final boolean mStartOnWifi = NetworkUtil.isWifi();

	private Handler mProgressHandler;

	private BackgroundDownloadTask mDownloadTask;

	private int mRetried;

	private static int RETRY_COUNT = 3;

	/**
	 * Takes the target File as params[0] and the URL String as params[1]; a null result means
	 * finished or cancelled, and a returned exception means failure.
	 */
	private class BackgroundDownloadTask extends TAsyncTask<Object, Integer, Object> {

		private File mTargetFile = null;

		private File mTempFile = null;

		private RandomAccessFile mRAF = null;

		private InputStream mIS = null;

		private BufferedInputStream mBIS = null;

		private int mLength = 0;

		private int mProgress = 0;

		private int mDownloadLen = 0;

		private URLConnection ucon = null;
		
		/**
		 * Each stream is closed in its own try so one failed close still lets the rest close; this
		 * runs from finally, onCancelled and forceStop.
		 */
		private void closeFiles( )
		{
             
	         try {
                if(mBIS != null) {
                    mBIS.close();
                }
	        } catch (IOException e) {
	        	if (TLog.DBG) TLog.e("", "Release Streams IOException, error message : " + e.getMessage());
	        }
	        
	        try {
                if(mIS != null)
                    mIS.close();
	        } catch (IOException e) {
	        	if (TLog.DBG) TLog.e("", "Release Streams IOException, error message : " + e.getMessage());
	        }
	        
	        try {
                if(mRAF != null)
                    mRAF.close();
	        } catch (IOException e) {
	        	if (TLog.DBG) TLog.e("", "Release Streams IOException, error message : " + e.getMessage());
	        }
		}
		
		/**
		 * True while fewer than RETRY_COUNT retries were made and, if the download began on Wi-Fi,
		 * Wi-Fi is still up.
		 */
		private boolean needRetry() {
			return mRetried < RETRY_COUNT && (!mStartOnWifi || NetworkUtil.isWifi());
		}
		
		protected Object doInBackground(Object... params) {
			File mTempDir = null;
			mTargetFile = (File) params[0];
			// For example, /x/app.apk downloads into /x/app.apk.tmp and is renamed only after
			// success.
			mTempFile = new File(mTargetFile.getAbsolutePath()+".tmp");

			mTempDir = mTempFile.getParentFile();
			if (mTempDir != null && !mTempDir.exists()) mTempDir.mkdirs();


			String url_string = (String) params[1];
			try {
				
                        mIsCancel = false;
				int length;
				
				int startPos = 0;
				// open connection
				try {
				    URL url = new URL(url_string);
				    ucon = url.openConnection(Proxy.NO_PROXY);
				    ucon.setConnectTimeout(120000);
					ucon.setReadTimeout(120000);
				    
				} catch (MalformedURLException e) {
					if (TLog.DBG) TLog.e(TAG, "OpenConnection Fail, error message : " + e.getMessage());
					return e;
				} catch (IOException e) {
			    	if (TLog.DBG) TLog.e(TAG, "OpenConnection Fail, error message : " + e.getMessage());
					return e;
				}
				
				
				String eTag = DownloadManager.getInstance().getETag(mTempFile);
				final int wholeFileSize = DownloadManager.getInstance().getWholeFileSize(mTempFile);
				final int partFileSize = DownloadManager.getInstance().getPartFileSize(mTempFile);
				
				// check old temp file exists
				if(mTempFile.exists()) {
					// Without a saved record the partial bytes cannot be matched to a server
					// version, so the download restarts from zero.
					if(eTag == null) {
						mTempFile.delete();
					} else if (wholeFileSize<=partFileSize) {
						// download already complete
						
					} else {
						// With a whole size of 1000 and 400 bytes on disk, this asks for
						// bytes=400- and writing later resumes at offset 400.
						startPos = partFileSize;
						ucon.setRequestProperty("Range", "bytes=" + startPos + "-");
						if (TLog.DBG) {
							TLog.d(TAG, "continue to download: startPos = " + startPos);
						}
					}
				}
				else
				{
					// The eTag file records the temp file exists
					// If tag eTag file exits ,but the temp file not exists, we
					// need to remove the etag file
					if(eTag!=null)
						DownloadManager.getInstance().removeETagFile(mTempFile);
				}
				
				// try to get Input Stream
				try {
					mIS = ucon.getInputStream();
					// A server that ignores the Range header sends the whole body from the start
					if (startPos > 0 && ucon instanceof HttpURLConnection
							&& ((HttpURLConnection) ucon).getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						// HTTP 206 means the range was honoured; any other code means the body
						// starts at byte 0, so the file is rewritten from the start.
						startPos = 0;
					}
				} catch (IOException e) {
					if (TLog.DBG) TLog.e(TAG, "Get input stream from URL connection fail, error message : " + e.getMessage());
					return e;
				}
				
				length = ucon.getContentLength();
				
				// A length of -1 means the server sent no content length; flagging cancel makes
				// onPostExecute report CANCEL rather than SUCCESS.
				if( length < 0 )
				{
					TLog.e(TAG, "Server return a invalid stream");
					mIsCancel = true;
					return null;
				}
				
				// The Last-Modified time, or 0 when the header is absent, serves as the version
				// tag stored with the temp file.
				String etagString =String.valueOf(ucon.getLastModified());
				// A complete temp file for the same version needs no bytes; returning null lets
				// onPostExecute rename it and report SUCCESS.
				if (eTag != null && eTag.equals(etagString) && wholeFileSize == partFileSize) {
					//We already downloaded and it could work very well.
					if(TLog.DBG) TLog.d(TAG, "already downloaded and could work");
					return null;
				}
				if(mIsCancel || mIsForceStop)
				{
					return null;
				}
				
				// Server information has expired
				if (eTag != null && !eTag.equals(etagString))
				{

					//The old downloaded file is useless. Because we will download the latest file
					DownloadManager.getInstance().removeETagFile(mTempFile);
					// The new connection sends no Range header, so the whole file is fetched again
					// into a fresh temp file from offset 0.
					if(mTempFile.exists())
						mTempFile.delete(); 
					
					try {
						
						mIS.close();
						
						ucon = new URL(url_string).openConnection();
						ucon.setConnectTimeout(120000);
						ucon.setReadTimeout(120000);
						mIS = ucon.getInputStream();
						length = ucon.getContentLength();
						startPos = 0;
					} catch (MalformedURLException e) {
						if (TLog.DBG) e.printStackTrace();
					} catch (IOException e) {
						if (TLog.DBG) e.printStackTrace();
					}
				}
				
				if(!mTempFile.exists())
				{
					try {
						mTempFile.createNewFile();
						// The record holds the version tag and this response's length, which later
						// resumes read back as the whole size.
						DownloadManager.getInstance().createETagFile(mTempFile, etagString, length);

					} catch (IOException e) {
						if (TLog.DBG) TLog.e("", "IOException, error message : " + e.getMessage());
					}
			    }
				else
				{
					// On resume the response length covers only the remaining bytes, so the total
					// comes from the record: 1000, not 600, when resuming from 400.
					length = DownloadManager.getInstance().getWholeFileSize(mTempFile);
				}

				
				mLength = length;
				
				// try to open temp file
				try {
					mRAF = new RandomAccessFile(mTempFile, "rw");
					mRAF.seek(startPos);
				} catch (FileNotFoundException e) {

					if (TLog.DBG) TLog.e("", "FileNotFoundException, error message : " + e.getMessage());
					return e;
				} catch (IOException e) {
					if (TLog.DBG) e.printStackTrace();
					return e;
				}
				
				mBIS = new BufferedInputStream(mIS);
				
				// Counting from the resume offset makes the percentage cover the whole file, not
				// just this response.
				mDownloadLen = startPos;
				
				int tmpFileBytesRead = 0;
				byte[] tmpBuffer = new byte[8 * 1024];
				
				try {
					// while paused the loop keeps spinning without reading
					do {
						// The write comes before the read, so the first pass writes zero bytes and
						// a read of -1 ends the loop before anything bad is written.
						if(!mIsStop)
						{
							mRetried = 0;
							mRAF.write(tmpBuffer, 0, tmpFileBytesRead);
							mDownloadLen += tmpFileBytesRead;
							
							// For example, 400 of 1000 bytes gives 40.
							int percent = (int) (((float) mDownloadLen / (float) mLength) * 100);
							
							// Only a rise is published, so repeated reads within one percent send
							// no extra messages.
							if(percent > mProgress && percent <= MAX_PROGRESS && !mIsCancel)
							{
								publishProgress(percent, mDownloadLen, mLength);
							}
							
							mProgress = percent;
							tmpFileBytesRead = mBIS.read(tmpBuffer);
						}
					} while (tmpFileBytesRead > 0 && !mIsCancel);
					// A stream that ends short without a cancel is a failure, and the record stays
					// so a later call can resume from what was written.
					if(mDownloadLen == mLength)
						DownloadManager.getInstance().removeETagFile(mTempFile);
					else if(!mIsCancel)
						return new IOException("Stream ended before the expected length");
				} catch (IOException e) {
					if (TLog.DBG)TLog.e("", "Write file to disk IOException, error message : " + e.getMessage());
					return e;
				}
				
			} catch (Exception e) { 
				if (TLog.DBG) e.printStackTrace();
				return e;
			} finally
			{
				// Runs on every return path, including the early ones that return an exception.
				closeFiles();
			}
	        return null;
		}
		
		/**
		 * A force stop reports FAILED and marks progress as FAILED; a plain cancel reports CANCEL.
		 */
		protected void onCancelled() {
			super.onCancelled();
			if(mIsForceStop)
			{
				mProgressHandler.sendMessage(Message.obtain(mProgressHandler, FAILED, mDownloaderId));
				mProgress = FAILED;
			}
			else
			{
				mProgressHandler.sendMessage(Message.obtain(mProgressHandler, CANCEL, mDownloaderId));
			}
			closeFiles( );
		}
		
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);			
			// A returned exception reports FAILED; null with no cancel flag renames the temp file
			// and reports SUCCESS; null after a cancel, including the missing-length case, reports
			// CANCEL.
			if(result != null)
			{
				mProgressHandler.sendMessage(Message.obtain(mProgressHandler, FAILED, mDownloaderId));
				mProgress = FAILED;
			}
			else if(!mIsCancel && !mIsForceStop)
			{
				mTempFile.renameTo(mTargetFile);
				mProgressHandler.sendMessage(Message.obtain(mProgressHandler, SUCCESS, mDownloaderId));
			}
			else
			{
				mProgressHandler.sendMessage(Message.obtain(mProgressHandler, CANCEL, mDownloaderId));
			}
			cancel(true);
		}
		
		/**
		 * what holds the percent, arg1 the bytes written so far and arg2 the total, both counted
		 * from the start of the file.
		 */
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(!mIsCancel && !mIsForceStop)
			{
				int progress = values[0];
				int downloaded = values[1];
				int total = values[2];
				Message msg = Message.obtain();
				msg.what = progress;
				msg.arg1 = downloaded;
				msg.arg2 = total;
				msg.obj = mDownloaderId;
				mProgressHandler.sendMessage(msg);
			}
		}


	}

	private static String TAG = "SingleFileDownloader";

	@Deprecated
	public SingleFileDownloader(String appId, String url, File localFile, int taskId, Handler parentHandler)
	{
		
	}

	/**
	 * Nothing starts here; download() must be called to launch the task.
	 */
	public SingleFileDownloader(String url, File localFile, int taskId, Handler parentHandler)
	{
		mUrl = url;
		mFile = localFile;
		mDownloaderId = taskId;
		mIsCancel = false;
		mIsForceStop = false;
		mProgressHandler = parentHandler;
		mRetried = 0;
	}

	
	private void download(File localFile, final String url)
	{
	
		if(TLog.DBG) TLog.i(TAG, "url: " + url);

		// Refuses at once with FAILED when a Wi-Fi-started download is now off Wi-Fi or no network
		// is available at all.
		if( (mStartOnWifi && !NetworkUtil.isWifi()) ||
			!NetworkUtil.isNetworkAvailable()) {
			mProgressHandler.sendMessage(Message.obtain(mProgressHandler, FAILED, mDownloaderId));
		} else {
			mDownloadTask = new BackgroundDownloadTask();
			mDownloadTask.execute(localFile, url);
		}
	}

	/**
	 * The flag ends the read loop at its next check, and cancel(true) routes the result through
	 * onCancelled, which sends CANCEL.
	 */
	public void cancelDownload() {
        mIsCancel = true;
        if (mDownloadTask != null) {
			mDownloadTask.cancel(true);
        }
	}

	public void download() {
		mStarted = true;
		download(mFile, mUrl);
	}

	/**
	 * Setting mIsForceStop before cancelling makes onCancelled report FAILED instead of CANCEL.
	 */
	public void forceStop()
	{
		mIsForceStop = true;
		if(mDownloadTask!=null)
		{
			mDownloadTask.cancel(true);
			mDownloadTask.closeFiles();
		}
		
	}

	public String getKey() {
		return mAppId != null ? mAppId : mUrl;
	}

	/**
	 * The task's progress is cached so a value, possibly FAILED, can still be read after reset()
	 * drops the task.
	 */
	public int getProgress() {

		int rtVal;
		if (mDownloadTask == null) {
			rtVal = mLastProgress;
		} else {
			mLastProgress = mDownloadTask.mProgress;
			rtVal = mLastProgress;
		}
		return rtVal;
	}
	
	public boolean isSdcardAssociate() {
		if (TLog.DBG) TLog.i(TAG, mFile.getAbsolutePath() + ":"  +ExternalStorage.getSdcardRoot().getAbsolutePath());
		return mFile.getAbsolutePath().startsWith(ExternalStorage.getSdcardRoot().getAbsolutePath());
	}

	public boolean isStarted() {
		return mStarted;
	}

	public boolean ismIsStop() {
		return mIsStop;
	}

	/**
	 * Clears the cancel flags and the task so download() can start a fresh task; the pause flag
	 * and retry count are left as they are.
	 */
	public void reset() {
		this.mIsCancel = false;
		this.mIsForceStop = false;
		this.mStarted = false;
		this.mDownloadTask = null;
	}

	/**
	 * Each call toggles between paused and running; while paused the loop neither reads nor
	 * writes.
	 */
	public void setmIsStop() {
		this.mIsStop = !this.mIsStop;
	}
	public void setmIsStop(boolean pauseOrResume)
	{
		this.mIsStop = pauseOrResume;
	}
}
