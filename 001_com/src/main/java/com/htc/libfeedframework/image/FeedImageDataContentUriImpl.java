/*
 * Loads a bitmap from a content URI stored in the wrapped FeedImageData, using the platform
 * ContentResolver. getUri reads the URI once and keeps it, and isValid, getCacheKey and load all
 * go through it. As a result the cache key is the URI string, and a missing or non-Uri parcelable
 * makes the object invalid through Uri.EMPTY. load returns null instead of throwing when the
 * context is missing or the content cannot be opened.
 */
package com.htc.libfeedframework.image;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.htc.libfeedframework.util.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implementation of {@link FeedImageData} to represent content URI.
 */
/* package */ class FeedImageDataContentUriImpl extends FeedImageDataImpl {

	private static final String LOG_TAG = FeedImageDataContentUriImpl.class.getSimpleName();
	
	private final FeedImageData m_FeedImageData;

	/**
	 * Filled lazily by getUri: null means not read yet, and Uri.EMPTY means no usable URI was
	 * supplied.
	 */
	private Uri mUri = null;


	/**
	 * Constructor
	 * 
	 * @param data The {@link FeedImageData} to be used.
	 */
	protected FeedImageDataContentUriImpl(final FeedImageData data) {
		super(data);
		m_FeedImageData = data;
	}

	
	@Override
	public boolean isValid() {
		return !Uri.EMPTY.equals(getUri());
	}

	
	@Override
	public String getCacheKey() {
		// Never null, because getUri falls back to Uri.EMPTY.
		return getUri().toString();
	}

	
	@SuppressWarnings("resource")
	@Override
	public Bitmap load(final Context context, final Bundle cacheManagerOptions) {

		final long lBeginTime = System.currentTimeMillis();
		
		Bitmap bitmap = null;
		final Uri uri = getUri();

		if (context != null) {
			
			Logger.df(LOG_TAG, ">>load %s : uri=%s", this, uri);
			
			final ContentResolver resolver = context.getContentResolver();
			
			try {
				// Opened read-only; a missing item surfaces as FileNotFoundException, which is
				// logged and leaves the result null.
				final AssetFileDescriptor descriptor = resolver.openAssetFileDescriptor(uri, "r");
				if (descriptor != null) {
					try {
						final InputStream inputStream = descriptor.createInputStream();
						try {
							// decodeStream returns null for bytes that are not a decodable image, and the
							// caller sees that like any other failure.
							bitmap = BitmapFactory.decodeStream(inputStream);
						} finally {
							inputStream.close();
						}
					} finally {
						descriptor.close();
					}
				}
			} catch (final FileNotFoundException e) {
				Logger.w(LOG_TAG, e, "       %s : File not found", this);
			} catch (final IOException e) {
				Logger.w(LOG_TAG, e, "       %s : Unable to create input stream", this);
			}

			Logger.df(LOG_TAG, "<<load %s, %dms", this, System.currentTimeMillis() - lBeginTime);
			
		} else {
			Logger.w(LOG_TAG, "%s : Context is null, cannot load image : uri=%s", this, uri);
		}
	
		return bitmap;
	}

	
	@Override
	public String toString() {
		return "ContentUri@" +  Integer.toHexString(hashCode());
	}

	
	/**
	 * Synchronized so that concurrent first calls agree on one cached value; after the first call
	 * the parcelable is never read again.
	 */
	private synchronized Uri getUri() {
	
		if (mUri != null) {
			return mUri;
		}
		final Parcelable parcelable = m_FeedImageData.getParcelable("key-parcelable-uri-content");
		// A parcelable of any other type under this key is treated the same as an absent one.
		if (parcelable != null && parcelable instanceof Uri) {
			mUri = (Uri) parcelable;
		} else {
			mUri = Uri.EMPTY;
		}
		return mUri;
	}
	
	
}
