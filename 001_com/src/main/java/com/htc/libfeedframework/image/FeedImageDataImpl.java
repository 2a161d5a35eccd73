/*
 * Base type for the per-source image loaders behind FeedImageData. create reads the data's type
 * code and returns the subclass that reads that kind of source, or null for an unknown code.
 * Subclasses supply the cache key and load, and may override isValid, shouldDetectAoi,
 * getOriginalDimensions and cancelLoading. The defaults here report invalid, no AoI, no
 * dimensions, and do nothing on cancel. Each subclass reads its own keys from the same
 * FeedImageData that the base keeps for getData and getArea.
 */
package com.htc.libfeedframework.image;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;

import com.htc.libfeedframework.util.Logger;

/**
 * Implementation of {@link FeedImageData}.
 */
public abstract class FeedImageDataImpl {
	
	/** Area of interest on a bitmap. */
	protected Rect m_AoiRect;
	
	/** The {@link FeedImageData} class that wraps this object. */
	private final FeedImageData m_FeedImageData;

	
	/**
	 * Constructor
	 * @param data The {@link FeedImageData}.
	 */
	FeedImageDataImpl(final FeedImageData data) {
		m_FeedImageData = data;
	}


	/**
	 * Get the cache key to access the bitmap cache.
	 * <p>
	 * It is strongly advised that the key is a unique as possible within the range of bitmap to be downloaded by the {@link AsyncFeedManager}.
	 * For example, if the bitmap is remote, use the URL, if it is a video thumbnail, then concatenate the file path and the position in the video;
	 * this will guarantee the cache key is unique, thus making it very efficient for the cache.
	 * Else, using simply a position/index, or timestamp, or whatever, may retrieve a completely wrong bitmap.
	 * 
	 * @return The cache key.
	 */
	public abstract String getCacheKey();

	
	/**
	 * Check whether this has enough info to continue.
	 * @return true if valid.
	 */
	public boolean isValid() {
		// With this default, a subclass that does not override isValid is never considered to have
		// enough info.
		return false;
	}

	
	/**
	 * Check whether to detect Area of Interest (AoI) on a bitmap.
	 * @return true if AoI should be detected.
	 */
	@SuppressWarnings("static-method")
	public boolean shouldDetectAoi() {
		return false;
	}

	
	/**
	 * Get the original dimensions of the bitmap to load.
	 * @return The original dimensions of the bitmap to load; or null if not available yet.
	 */
	@SuppressWarnings("static-method")
	public Point getOriginalDimensions() {
		return null;
	}
	
	
	/**
	 * Get the area of the bitmap.
	 * @return The area of the bitmap.
	 */
	public final int getArea() {
		// Delegates to the wrapped data, so the area is whatever that object reports, not a value
		// measured from a loaded bitmap.
		return m_FeedImageData.getArea();
	}


	/**
	 * Loads the image.
	 * <p>
	 * Subclass must implement this method.
	 * 
	 * @param context The {@link Context}
	 * @param cacheManagerOptions The options to pass to the {@link CacheManager} (if applicable)
	 * @return The loaded image object.
	 */
	public abstract Object load(Context context, Bundle cacheManagerOptions);

	
	/**
	 * Cancel a loading process. If not supported this method will have no effect.
	 */
	@SuppressWarnings("static-method")
	public void cancelLoading() {
	}

	
	/**
	 * Get the {@link FeedImageData} that wraps this.
	 * 
	 * @return The {@link FeedImageData}.
	 */
	public FeedImageData getData() {
		return m_FeedImageData;
	}

	
	/**
	 * Factory to create implementation objects based on the type in {@link FeedImageData}.
	 * 
	 * @param data The {@link FeedImageData} object to use to create new objects.
	 * @return The new {@link FeedImageDataImpl} object.
	 */
	public static FeedImageDataImpl create(final FeedImageData data) {
		
		FeedImageDataImpl impl = null;
		
		// Each type code maps to one loader class; for example, 103 yields
		// FeedImageDataContentUriImpl and 105 yields FeedImageDataRemotePathImpl.
		switch (data.getType()) {
		case 104:
			impl = new FeedImageDataLocalPathImpl(data);
			break;
		case 105:
			impl = new FeedImageDataRemotePathImpl(data);
			break;
		case 103:
			impl = new FeedImageDataContentUriImpl(data);
			break;
		case 101:
			impl = new FeedImageDataAppIconImpl(data);
			break;
		case 102:
			impl = new FeedImageDataContactPhotoImpl(data);
			break;
		case 100:
			impl = new FeedImageDataAccountIconImpl(data);
			break;		
		case 107:
			impl = new FeedImageDataVideoThumbnailImpl(data);
			break;
		case 108:
			impl = new FeedZoeImageDataVideoThumbnailImpl(data);
			break;			
		case 106:
			impl = new FeedImageDataPackageResourceImpl(data);
			break;
		default:
			// An unknown code is only logged and impl stays null, so callers of create must check
			// for null.
			Logger.w(FeedImageDataImpl.class.getSimpleName(), "unknown FeedImageData.Type %s", data);
			break;
		}
		
		// Every call builds a new instance, so per-load state such as a cached URI or measured
		// dimensions belongs to that one object.
		return impl;
	}
}
