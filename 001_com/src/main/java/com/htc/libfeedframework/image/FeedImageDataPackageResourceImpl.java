/*
 * Loads a Drawable from another installed package through an android.resource URI stored in
 * FeedImageData. load checks the scheme, treats the authority as the package name, and gets that
 * package's Resources from the PackageManager. It then resolves the path to a resource id, either
 * as a number or as a type/name pair. Every failure becomes a FileNotFoundException caught inside
 * the same method, so the caller simply gets null. getUri caches the URI, which also serves as the
 * cache key.
 */
package com.htc.libfeedframework.image;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.htc.libfeedframework.util.Logger;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * Implementation of {@link FeedImageData} to represent package resource URI.
 */
/* package */ class FeedImageDataPackageResourceImpl extends FeedImageDataImpl {

	private static final String LOG_TAG = FeedImageDataPackageResourceImpl.class
			.getSimpleName();

	private final FeedImageData m_FeedImageData;

	private Uri mUri = null;

	/**
	 * Constructor
	 * 
	 * @param data
	 *            The {@link FeedImageData} to be used.
	 */
	protected FeedImageDataPackageResourceImpl(final FeedImageData data) {
		super(data);
		m_FeedImageData = data;
	}

	@Override
	public String getCacheKey() {
		return getUri().toString();
	}

	@Override
	public boolean shouldDetectAoi() {
		// Same answer as the base default; drawables from package resources are not sent for AoI
		// detection.
		return false;
	}

	@Override
	public boolean isValid() {
		return !Uri.EMPTY.equals(getUri());
	}

	@Override
	public Drawable load(final Context context, final Bundle cacheManagerOptions) {

		final long lBeginTime = System.currentTimeMillis();

		Drawable drawable = null;
		final Uri uri = getUri();

		if (context != null) {

			Logger.df(LOG_TAG, ">>load %s : uri=%s", this, uri);

			try {
				final String scheme = uri.getScheme();

				// Only android.resource URIs get past this check; content or file URIs fail here.
				if (!ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
					throw new FileNotFoundException("Not an android resource scheme: " + uri);
				}

				final String authority = uri.getAuthority();
				if (TextUtils.isEmpty(authority)) {
					throw new FileNotFoundException("No authority: " + uri);
				}

				final PackageManager pm = context.getPackageManager();
				Resources res;
				try {
					// The authority must name an installed package; otherwise
					// NameNotFoundException is turned into FileNotFoundException.
					res = pm.getResourcesForApplication(authority);
				} catch (final PackageManager.NameNotFoundException e) {
					throw new FileNotFoundException("No package found for authority: "
							+ uri);
				}

				final List<String> path = uri.getPathSegments();
				if (path == null) {
					throw new FileNotFoundException("No path: " + uri);
				}

				int id = 0;
				final int len = path.size();
				if (len == 1) {
					try {
						id = Integer.parseInt(path.get(0));
					} catch (final NumberFormatException e) {
						throw new FileNotFoundException(
								"Single path segment is not a resource ID: " + uri);
					}
				} else if (len == 2) {
					id = res.getIdentifier(path.get(1), path.get(0), authority);
				} else {
					throw new FileNotFoundException("More than two path segments: " + uri);
				}

				// getIdentifier returns 0 for an unknown name, and a parsed segment of 0 is
				// rejected the same way.
				if (id == 0) {
					throw new FileNotFoundException("No resource found for: " + uri);
				}

				drawable = res.getDrawable(id);
			} catch (final Exception e) {
				// This broad catch also takes the exceptions thrown above and any thrown by
				// getDrawable, so load returns null instead of propagating them.
				Logger.w(LOG_TAG, e, "Unable to open content: %s", uri);
			}

			Logger.df(LOG_TAG, "<<load %s, %dms", this, System.currentTimeMillis()
					- lBeginTime);

		} else {
			Logger.w(LOG_TAG, "%s : Context is null, cannot load package resource : uri=%s",
					this, uri);
		}

		return drawable;
	}

	@Override
	public String toString() {
		return "PackageRes@" + Integer.toHexString(hashCode());
	}

	private synchronized Uri getUri() {

		if (mUri == null) {
			mUri = Uri.EMPTY;			
			final Parcelable parcelable = m_FeedImageData.getParcelable("key-parcelable-uri-package-resource");

			if (parcelable != null && parcelable instanceof Uri) {
				mUri = (Uri) parcelable;
			}
		}

		return mUri;
	}

}
