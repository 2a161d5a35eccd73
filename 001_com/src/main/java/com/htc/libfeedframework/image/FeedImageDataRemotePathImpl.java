/*
 * Downloads a remote image through the shared CacheManager and decodes it from the cached file.
 * load starts a download with this object as the callback, then blocks on m_Lock for up to 60
 * seconds until onDownloadSuccess or onDownloadError wakes it. On success the cached file URI is
 * stored. load opens it twice, once to measure and once to decode, and copies its AOI query
 * parameter into the caller's options. cancelLoading stops the task while m_nDownloadId holds a
 * running id; -1 means no download is running.
 */
package com.htc.libfeedframework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;

import com.htc.lib2.opensense.cache.CacheManager;
import com.htc.lib2.opensense.cache.DownloadCallback;
import com.htc.libfeedframework.util.BitmapUtilities;
import com.htc.libfeedframework.util.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implementation of {@link FeedImageData} to represent a remote image path.
 */
/* package */ class FeedImageDataRemotePathImpl extends FeedImageDataImpl implements DownloadCallback {
	
	private static final String LOG_TAG = FeedImageDataRemotePathImpl.class.getSimpleName();
	
	private static CacheManager s_CacheManager;
	/**
	 * Sent with every download request; the static block sets face_detect so the cache manager is
	 * asked for face detection.
	 */
	private static final Bundle s_cacheManagerOptions = new Bundle();
	/**
	 * Upper limit on how long load blocks waiting for a callback; after it passes, load continues
	 * as if no file arrived.
	 */
	private static final long WAIT_LOCK_MAX_TIME_MILLIS = 60000;

	private static final float DEFAULT_IMAGE_WIDTH_DP = 240.0f; // DP
	private static final float DEFAULT_IMAGE_HEIGHT_DP = 183.33f; // DP

	private Point m_OriginalDimens;

	/**
	 * Guards the download id and the result handed from the CacheManager callback thread to the
	 * loading thread.
	 */
	private Object m_Lock = new Object();
	
	private int m_nDownloadId = -1;
	/**
	 * Set only by onDownloadSuccess; after a timeout, interrupt or error it stays null and load
	 * returns null.
	 */
	private Uri m_DownloadedFileUri;
	private FeedImageData m_FeedImageDataRemotePath;

	static {
		s_cacheManagerOptions.putBoolean("face_detect", true);
	}

	
	/**
	 * Constructor
	 * 
	 * @param data The {@link FeedImageData} to be used.
	 */	
	public FeedImageDataRemotePathImpl(final FeedImageData data) {
		super(data);
		m_FeedImageDataRemotePath = data;
	}
	

	@Override
	public String getCacheKey() {
		return getUrl();
	}

	
	@Override
	public Point getOriginalDimensions() {
		return m_OriginalDimens;
	}
	
	
	@Override
	public boolean isValid() {
		final String surl = getUrl();
		return surl != null && surl.length() > 0; 
	}

	
	@SuppressWarnings("resource")
	@Override
	public Bitmap load(final Context context, final Bundle options) {
		
		final long lBeginTime = System.currentTimeMillis();
		
		InputStream input = null;
		 
		Bitmap bitmap = null;
		final String sUrl = getUrl();
		
		if (context != null) {
		
			Logger.df(LOG_TAG, ">>load %s : url=%s", this, sUrl);

			// Get local url from cache or cache it if not available
			final CacheManager manager = getCacheManager(context);
			
			synchronized (m_Lock) {
				
				// Called while holding m_Lock, so a callback on another thread cannot enter its
				// synchronized block until wait releases the lock.
				m_nDownloadId = manager.downloadPhotoByUrl(sUrl, this, s_cacheManagerOptions);
				Logger.d(LOG_TAG, "       %s : CacheManager downloadTaskId=%d" , this, m_nDownloadId);
				
				// Wait for the download to complete
				try {
				    // wait releases m_Lock and returns on a notify from either callback or after
				    // 60000 ms, whichever comes first.
				    m_Lock.wait(WAIT_LOCK_MAX_TIME_MILLIS);
				} catch (final InterruptedException e) {
					// The running download is stopped and the thread's interrupted status is
					// restored, then load goes on to check for a downloaded file.
					Logger.d(LOG_TAG, "       %s : Download thread interrupted or cancelled", this);
					if (m_nDownloadId != -1) {
						manager.stopDownloadPhotoByTaskId(m_nDownloadId);
						m_nDownloadId = -1;
					}
					Thread.currentThread().interrupt();
				}
			}
			if (m_DownloadedFileUri == null) {
				Logger.d(LOG_TAG, "       %s : Downloaded file URI is null (may have been cancelled)", this);
				Logger.df(LOG_TAG, "<<load %s, %dms", this, System.currentTimeMillis() - lBeginTime);
				return null;
			}
	
			final float fDensity = context.getResources().getDisplayMetrics().density;
			// Same rounding as the local loader: at density 3.0, 720.5 becomes 720 and 549.99 plus
			// 0.5 becomes 550.
			final int nDefaultImageWidth = (int)(DEFAULT_IMAGE_WIDTH_DP * fDensity + 0.5f);
			final int nDefaultImageHeight = (int)(DEFAULT_IMAGE_HEIGHT_DP * fDensity + 0.5f);
	
			try {
		        // Load the image
		        input = manager.getInputStream(m_DownloadedFileUri);
		        if (input != null) {
					// Measuring uses up this stream, so it is closed and the cached file is opened
					// again for decoding.
					m_OriginalDimens = BitmapUtilities.getImageDimensions(input, m_OriginalDimens);
					input.close();
					input = null;
					
					input = manager.getInputStream(m_DownloadedFileUri);
					final String sPath = m_DownloadedFileUri.getPath();
					// Passes the original URL together with the local cached path, and the
					// caller's options go through to the decoder.
					bitmap = BitmapUtilities.decodeFile(sUrl, sPath, input, m_OriginalDimens.x, m_OriginalDimens.y, nDefaultImageWidth, nDefaultImageHeight, options);			        
		        }
		        
				if (options != null) {
		            // getQueryParameter returns null when the URI has no AOI parameter, and that
		            // null is what gets stored.
		            final String sAoi = m_DownloadedFileUri.getQueryParameter("AOI");
		            options.putString("AOI", sAoi);
	            }
			} catch (final IOException e) {
				Logger.w(LOG_TAG, e, "       %s : Could not open input stream", this);
			} catch (final OutOfMemoryError e) {
				// Catch out of memory errors if large images are provided
				Logger.w(LOG_TAG, e, "       %s : Out of memory" , this);
			}
			finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						
					}
				}
			}

			if (bitmap != null) {
				Logger.df(LOG_TAG, "       %s : Loaded bitmap [%dx%d]" , this, bitmap.getWidth(), bitmap.getHeight());
			}
			
			Logger.df(LOG_TAG, "<<load %s, %dms", this, System.currentTimeMillis() - lBeginTime);
			
		} else {
			Logger.w(LOG_TAG, "%s : Context is null, cannot load remote image : url=%s", this, sUrl);
		}
	
		return bitmap;
	}

	
	@Override
	public void onDownloadError(final Exception e, final Bundle b) {
		
		synchronized (m_Lock) {
			Logger.w(LOG_TAG, "       %s : CacheManager download error: downloadTaskId=%d",  this, m_nDownloadId);
			// Clearing the id before notify means a later cancelLoading will not try to stop a
			// task that has already ended.
			m_nDownloadId = -1;
	    	m_Lock.notify();
		}
	}


	@Override
	public boolean shouldDetectAoi() {
		// Unlike the other loaders shown, remote images ask for AoI detection, matching the
		// face_detect option sent with each download.
		return true;
	}

	
	@Override
	public void onDownloadSuccess(final Uri uri, final Bundle b) {
		
		synchronized (m_Lock) {
			Logger.i(LOG_TAG, "       %s : CacheManager download success: downloadTaskId=%d",  this, m_nDownloadId);
			// The URI is written under the lock before notify, so the waiting load sees it once it
			// wakes.
			m_DownloadedFileUri = uri;
	    	m_nDownloadId = -1;
			m_Lock.notify();
		}
	}

	
	@Override
	public void cancelLoading() {
		super.cancelLoading();
		// Acts only while a download id is recorded; once either callback has run, the id is -1
		// and nothing is stopped.
		if (m_nDownloadId != -1) {
			Logger.i(LOG_TAG, "       %s : Loading cancelled: downloadTaskId=%d", this, m_nDownloadId);
			s_CacheManager.stopDownloadPhotoByTaskId(m_nDownloadId);
		}
	}
	
	
	@Override
	public String toString() {
		return "RemotePath@" +  Integer.toHexString(hashCode());
	}


	private static CacheManager getCacheManager(final Context context) {
		
		if (s_CacheManager == null) {
			s_CacheManager = CacheManager.init(context.getApplicationContext());
		}
		return s_CacheManager;
	}

	
	private String getUrl() {
		// A null or empty value makes the object invalid; the raw URL also serves as the cache
		// key.
		return m_FeedImageDataRemotePath.getString("key-string-remote-path");
	}
}
