/*
 * Produces a thumbnail bitmap by pulling a frame from a local video file with the platform
 * MediaMetadataRetriever. The file path comes from FeedImageData and decides validity, while the
 * cache key is the data object's own string form.
 */
package com.htc.libfeedframework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;

import com.htc.libfeedframework.util.Logger;

/**
 * Implementation of {@link FeedImageData} to represent an image that is a video thumbnail.
 */
/* package */ class FeedImageDataVideoThumbnailImpl extends FeedImageDataImpl {
	
	private final String LOG_TAG = FeedImageDataVideoThumbnailImpl.class.getSimpleName();


	private final FeedImageData mFeedImageData;

	
	/**
    * Constructor
    * 
    * @param data The {@link FeedImageData} to be used.
    */
	protected FeedImageDataVideoThumbnailImpl(final FeedImageData data) {
		super(data);
		mFeedImageData = data;
	}
	

	@Override
	public String getCacheKey() {
		// Whether this key is unique depends entirely on FeedImageData.toString; the video path is
		// not used here.
		return mFeedImageData.toString();
	}

	
	@Override
	public boolean isValid() {
		final String file = getVideoFilePath();
		return !TextUtils.isEmpty(file);
	}

	
	@Override
	public Bitmap load(final Context context, final Bundle cacheManagerOptions) {
		final String strVideoFilePath = getVideoFilePath();
		Logger.df(LOG_TAG, ">>load %s : path=%s", this, strVideoFilePath);
		
		Bitmap bitmap = null;
		final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		
		try {
			// The context is never used. An unreadable path throws IllegalArgumentException, which
			// is logged and leaves the bitmap null.
			retriever.setDataSource(strVideoFilePath);
			// The no-argument form lets the retriever pick a representative frame; it returns null
			// when no frame can be extracted.
			bitmap = retriever.getFrameAtTime();
		} 
		catch (final IllegalArgumentException e) {
			Logger.w(LOG_TAG, e, " %s : Could not create video preview thumbnail", this);
		}
		finally {
			// Runs in finally, so the retriever's native resources are released on every path,
			// including failure.
			try {
				retriever.release();
			} catch (final java.io.IOException e) {
				Logger.w(LOG_TAG, e, " %s : Could not release the retriever", this);
			}
		}
		
		Logger.d(LOG_TAG, "load bitmap: %s", bitmap);
		return bitmap;
	}
	
	
	@Override
	public String toString() {
		return "VideoThumbnail@" +  Integer.toHexString(hashCode());
	}

	
	private String getVideoFilePath() {
		return mFeedImageData.getString("key-string-video-thumbnail-path");
	}
}
