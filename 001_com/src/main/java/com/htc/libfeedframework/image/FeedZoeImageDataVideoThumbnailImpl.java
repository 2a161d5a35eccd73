/*
 * Loads a thumbnail bitmap for a video whose file path is read from the wrapped image data under a
 * fixed string key. That path serves as both the cache key and the validity test. load opens the
 * file with HtcZoeExtractor, looks up an index in its metadata, reads the data entry at that index
 * as a stream, measures the image, then decodes it scaled to a density-based width.
 */
package com.htc.libfeedframework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;

import com.htc.lib1.media.zoe.HtcZoeExtractor;
import com.htc.libfeedframework.util.BitmapUtilities;
import com.htc.libfeedframework.util.Logger;

import java.io.InputStream;

class FeedZoeImageDataVideoThumbnailImpl extends FeedImageDataImpl {
	/**
	 * Target decode width in dp. load converts it to pixels with the current screen density.
	 */
	private static final float DEFAULT_IMAGE_WIDTH_DP = 240.0f;
	private final String LOG_TAG = FeedZoeImageDataVideoThumbnailImpl.class.getSimpleName();

	private final FeedImageData mFeedImageData;

	protected FeedZoeImageDataVideoThumbnailImpl(final FeedImageData feedImageData) {
		super(feedImageData);

		mFeedImageData = feedImageData;
	}

	@Override
	public String getCacheKey() {
		// Two instances that point at the same video share one cache entry, and a null path gives
		// a null key.
		return getVideoFilePath();
	}

	@Override
	public boolean isValid() {
		String videoFilePath = getVideoFilePath();
		// A null or empty path makes the data invalid, and load would then fail inside the
		// extractor.
		return (TextUtils.isEmpty(videoFilePath) == false);
	}

	@Override
	public Bitmap load(Context context, Bundle options) {
		String videoFilePath = getVideoFilePath();

		Logger.d(LOG_TAG, "load this: %s, path: %s", this, videoFilePath);

		HtcZoeExtractor zoeExtraction = null;
		Point originalDimens = new Point();
		InputStream inputStream = null;
		Bitmap bmp = null;

		try {
			zoeExtraction = new HtcZoeExtractor();
			zoeExtraction.setDataSource(getVideoFilePath());

			int index = zoeExtraction.extractHtcMetadataAsInt("ZCVR");
			// The index read from metadata selects which data entry is opened as the image stream.
			inputStream = zoeExtraction.extractHtcDataByIndex("ZJPG", index);

			BitmapUtilities.getImageDimensions(inputStream, originalDimens);
			// Measuring the dimensions consumes the stream, so it must be rewound before the full
			// decode reads it again.
			inputStream.reset();

			final float density = context.getResources().getDisplayMetrics().density;
			// This rounds to the nearest pixel. At density 2.0 it gives 240 × 2 + 0.5 = 480.5,
			// truncated to 480. At density 1.5 it gives 360.
			final int imageWidth = (int) (DEFAULT_IMAGE_WIDTH_DP * density + 0.5f);

			bmp = BitmapUtilities.decodeFile(videoFilePath, videoFilePath, inputStream, originalDimens.x, originalDimens.y, imageWidth, -1, options);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The extractor is released on both the success and failure paths.
			if (zoeExtraction != null) {
				zoeExtraction.release();
			}
		}

		Logger.d(LOG_TAG, "load bitmap: %s", bmp);
		return bmp;
	}

	private String getVideoFilePath() {
		return mFeedImageData.getString("key-string-video-thumbnail-path");
	}
}
