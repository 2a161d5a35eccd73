/*
 * Decodes an image from a local path held in FeedImageData and scales it through BitmapUtilities
 * against a default size derived from screen density. Plain files are measured and decoded by
 * path. Files flagged as encrypted are read through a lazily created, process-wide CacheManager
 * instead, and are opened twice because measuring uses up the first stream. The measured size is
 * kept so getOriginalDimensions can report it after load. The path string serves as both the cache
 * key and the validity test.
 */
package com.htc.libfeedframework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;

import com.htc.lib2.opensense.cache.CacheManager;
import com.htc.libfeedframework.util.BitmapUtilities;
import com.htc.libfeedframework.util.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implementation of {@link FeedImageData} to represent a image path.
 */
/* package */ class FeedImageDataLocalPathImpl extends FeedImageDataImpl {

	private static final String LOG_TAG = FeedImageDataLocalPathImpl.class.getSimpleName();

	/**
	 * Together with the height below, this gives a default target box of 240 by 183.33 dp, which
	 * load converts to pixels.
	 */
	private static final float DEFAULT_IMAGE_WIDTH_DP = 240.0f; // DP
	private static final float DEFAULT_IMAGE_HEIGHT_DP = 183.33f; // DP
	
	/**
	 * Shared by every instance; it is created on the first encrypted load and reused afterwards.
	 */
	private static CacheManager s_CacheManager;

	private final FeedImageData m_FeedImageDataLocalPath;

	/**
	 * Null until a load has measured the image; it is passed back into getImageDimensions on later
	 * loads.
	 */
	private Point m_OriginalDimens;

	
	/**
	 * Constructor
	 * 
	 * @param data The {@link FeedImageData} to be used.
	 */
	protected FeedImageDataLocalPathImpl(final FeedImageData data) {
		super(data);
		m_FeedImageDataLocalPath = data;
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
		final String sPath = getUrl();
		return sPath != null && sPath.length() > 0;
	}

	
	@Override
	public Bitmap load(final Context context, final Bundle cacheManagerOptions) {
		final long lBeginTime = System.currentTimeMillis();
		
		 InputStream inputStream = null;
		 
		 Bitmap bitmap = null;
		 final String sPath = getUrl();
		 
		 if (context != null) {
			
			Logger.df(LOG_TAG, ">>load %s : path=%s", this, sPath);

			final float fDensity = context.getResources().getDisplayMetrics().density;
			// Rounds dp to the nearest pixel: at density 2.0, 480.5 becomes 480 wide and 366.66
			// plus 0.5 becomes 367 high; at density 1.5 the box is 360 by 275.
			final int nDefaultImageWidth = (int)(DEFAULT_IMAGE_WIDTH_DP * fDensity + 0.5f);
			final int nDefaultImageHeight = (int)(DEFAULT_IMAGE_HEIGHT_DP * fDensity + 0.5f);
	
			try {
				
				// The flag defaults to false, so files are read straight from the path unless the
				// data marks them as encrypted.
				boolean bIsEncrypted = getData().getBoolean("is_encrypted", false);
				
				if (bIsEncrypted) {
					// Encrypted files are read through the CacheManager
					final CacheManager manager = getCacheManager(context);
					
					// The stored path is parsed as a URI here, so for encrypted files it must be
					// in a form the CacheManager recognises as an entry.
					final Uri uri = Uri.parse(sPath);
					inputStream = manager.getInputStream(uri);
					if (inputStream != null) {
						// Load the image
						m_OriginalDimens = BitmapUtilities.getImageDimensions(inputStream, m_OriginalDimens);
						// Probing the dimensions uses up this stream, so it is closed and a fresh
						// one is opened for decoding; setting it to null stops the finally block
						// from closing it again.
						inputStream.close();
						inputStream = null;
						
						inputStream = manager.getInputStream(uri);
						// Reads m_OriginalDimens directly, so this relies on getImageDimensions
						// returning a Point.
						bitmap = BitmapUtilities.decodeFile(sPath, uri.getPath(), inputStream, m_OriginalDimens.x, m_OriginalDimens.y, nDefaultImageWidth, nDefaultImageHeight, cacheManagerOptions);
					} else {
						Logger.w(LOG_TAG, "%s : CacheManager.getInputStream is null , cannot load local image : path=%s", this, sPath);
					}
				} else {
			        // Load the image
					m_OriginalDimens = BitmapUtilities.getImageDimensions(sPath, m_OriginalDimens);
					bitmap = BitmapUtilities.decodeFile(sPath, m_OriginalDimens.x, m_OriginalDimens.y, nDefaultImageWidth, nDefaultImageHeight, cacheManagerOptions);
				}
		        
			} catch (final IOException e) {
				Logger.w(LOG_TAG, e, "       %s : Could not open input stream", this);
			} 
			catch (final OutOfMemoryError e) {
				// Catch out of memory errors if large images are provided
				Logger.w(LOG_TAG, e, "       %s : Out of memory" , this);
			}
			finally {
				// Closes the decode stream of the encrypted branch on every exit, including
				// errors; in the plain-file branch inputStream stays null.
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						
					}
				}
			}
			
			if (bitmap != null) {
				Logger.df(LOG_TAG, "       %s : Loaded bitmap [%dx%d]" , this, bitmap.getWidth(), bitmap.getHeight());
			}
			
			Logger.df(LOG_TAG, "<<load %s, %dms", this, System.currentTimeMillis() - lBeginTime);
			
		} else {
			Logger.w(LOG_TAG, "%s : Context is null, cannot load local image : path=%s", this, sPath);
		}

		 return bitmap;
	}
	
	
	@Override
	public String toString() {
		return "LocalPath@" +  Integer.toHexString(hashCode());
	}

	
	private String getUrl() {
		// Returns null when the key is absent, which isValid rejects along with an empty string.
		return m_FeedImageDataLocalPath.getString("key-string-local-path");
	}
	
	
	private static CacheManager getCacheManager(final Context c) {

		if (s_CacheManager == null) {
			// Built from the application context once, then kept in the static field for all later
			// encrypted loads.
			s_CacheManager = CacheManager.init(c.getApplicationContext());
		}
		return s_CacheManager;
	}
}
