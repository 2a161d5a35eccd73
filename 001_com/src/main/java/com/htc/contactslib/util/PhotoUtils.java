/*
 * Image helpers for contact photos. One path scales a bitmap into a new RGB_565 bitmap of the
 * exact target size by drawing the largest centered source region that has the target's aspect
 * ratio. Another path JPEG-compresses a bitmap into a byte array. The nested Thumbnails class
 * queries the contacts provider for the photo data row ids of a contact or raw contact, and opens
 * a thumbnail asset by id and decodes it. DownloadPhotoHelper fetches and decodes an image over
 * HTTP and reports an outcome code through a caller-supplied Bundle. Every method is static, no
 * state is shared, and failures come back as null rather than as exceptions.
 */
package com.htc.contactslib.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PhotoUtils {

	public static final int FULL_ICON_SIZE = 720;
	public static final int EMPTY = 0;

	private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
	private static final String TAG = "PhotoUtils";

	private PhotoUtils() {
	}

	/**
	 * Get Scaled bitmap, if size doesn't match with target, crop the center of
	 * image to match target ratio
	 */
	public static Bitmap getScaledCenterCropBitmap(final Bitmap bmSrc,
			final int nTargetWidth, final int nTargetHeight) {
		// Delegates with filtering off, so the scaled pixels are drawn with a default Paint and no
		// bitmap filtering.
		return getScaledCenterCropBitmap(bmSrc, nTargetWidth, nTargetHeight,
				false);
	}

	/**
	 * Get Scaled bitmap, if size doesn't match with target, crop the center of
	 * image to match target ratio
	 */
	public static Bitmap getScaledCenterCropBitmap(final Bitmap bmSrc,
			final int nTargetWidth, final int nTargetHeight,
			final boolean bFilterBitmap) {
		// Stays null when either source dimension or either target dimension is zero or negative,
		// and is returned that way.
		Bitmap bmDst = null;

		if (bmSrc == null) {
			return null;
		}

		int nSrcW = bmSrc.getWidth();
		int nSrcH = bmSrc.getHeight();

		if (nSrcW > 0 && nSrcH > 0 && nTargetWidth > 0 && nTargetHeight > 0) {
			// The result is always a new bitmap of exactly the target size; RGB_565 has no alpha
			// channel, so any transparency in the source is lost.
			bmDst = Bitmap.createBitmap(nTargetWidth, nTargetHeight,
					Bitmap.Config.RGB_565);

			Canvas canvasDst = new Canvas(bmDst);
			Paint paintDefault;
			if (bFilterBitmap) {
				// FILTER_BITMAP_FLAG turns on filtered sampling when the source rectangle is
				// scaled, which smooths the result.
				paintDefault = new Paint(Paint.FILTER_BITMAP_FLAG);
			} else {
				paintDefault = new Paint();
			}

			// Each ratio is source pixels per target pixel along one axis. The axis with the
			// smaller ratio is kept whole and the other axis is cropped symmetrically, so the
			// drawn region has the target's aspect ratio and is never distorted.
			if (nSrcW != nSrcH || nTargetWidth != nTargetHeight) {
				float fXratio = (float) nSrcW / nTargetWidth;
				float fYratio = (float) nSrcH / nTargetHeight;
				// Example: a 600x800 source and a 100x100 target give fXratio 6 and fYratio 8, so
				// the full width is kept. nSrcDrawH = 100*6 = 600 and the offset is (800-600)/2 =
				// 100, so the source rect (0,100,600,700) fills the target.
				if (fXratio <= fYratio) {
					int nSrcDrawW = nSrcW;
					// The int cast truncates, so the crop may be a pixel short. It never exceeds
					// nSrcH, because nTargetHeight*fXratio <= nTargetHeight*fYratio = nSrcH.
					int nSrcDrawH = (int) (nTargetHeight * fXratio);

					int nYoffset = (nSrcH - nSrcDrawH) / 2;

					int srcLeft = 0;
					int srcTop = nYoffset;
					int srcRight = srcLeft + nSrcDrawW;
					int srcBottom = srcTop + nSrcDrawH;
					Rect rcSrc = new Rect(srcLeft, srcTop, srcRight,
							srcBottom);

					int dstLeft = 0;
					int dstTop = 0;
					int dstRight = nTargetWidth;
					int dstBottom = nTargetHeight;
					Rect rcDst = new Rect(dstLeft, dstTop, dstRight,
							dstBottom);

					canvasDst.drawBitmap(bmSrc, rcSrc, rcDst, paintDefault);
				} else {
					// Example: an 800x600 source and a 100x100 target give fXratio 8 and fYratio
					// 6. Then nSrcDrawW = 600 and the offset is (800-600)/2 = 100, so the source
					// rect (100,0,700,600) is drawn.
					int nSrcDrawW = (int) (nTargetWidth * fYratio);
					int nSrcDrawH = nSrcH;

					int nXoffset = (nSrcW - nSrcDrawW) / 2;

					int srcLeft = nXoffset;
					int srcTop = 0;
					int srcRight = srcLeft + nSrcDrawW;
					int srcBottom = srcTop + nSrcDrawH;
					Rect rcSrc = new Rect(srcLeft, srcTop, srcRight,
							srcBottom);

					int dstLeft = 0;
					int dstTop = 0;
					int dstRight = nTargetWidth;
					int dstBottom = nTargetHeight;
					Rect rcDst = new Rect(dstLeft, dstTop, dstRight,
							dstBottom);

					canvasDst.drawBitmap(bmSrc, rcSrc, rcDst, paintDefault);
				}
			} else {
				// Square to square: the whole source is scaled uniformly onto the target, for
				// example 300x300 onto 96x96.
				Rect rcSrc = new Rect(0, 0, nSrcW, nSrcH);
				Rect rcDst = new Rect(0, 0, nTargetWidth, nTargetHeight);
				canvasDst.drawBitmap(bmSrc, rcSrc, rcDst, paintDefault);
			}
		}

		return bmDst;
	}

	/** Serialize a photo to byte array */
	public static byte[] getBitmapByteArray(final Bitmap photo, final int jpgQuality) {

		byte[] bout = null;

		if (photo != null) {
			final int w = photo.getWidth();
			final int h = photo.getHeight();
			// The initial buffer capacity is 4 bytes per pixel, the uncompressed ARGB size. For
			// large photos this allocation can raise the OutOfMemoryError that is caught below.
			final int size = w * h * 4;
			try {
				final ByteArrayOutputStream baos = new ByteArrayOutputStream(size);

				// jpgQuality goes straight to compress, which expects a value from 0 to 100;
				// JPEG_QUALITY_90 supplies one.
				photo.compress(Bitmap.CompressFormat.JPEG, jpgQuality, baos);

				baos.flush();
				baos.close();

				bout = baos.toByteArray();
			} catch(IOException ioe) {
				Log.w(TAG, "getBitmapByteArray Unable to serialize photo: " + ioe.toString());
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "OutOfMemoryError for (" + w +
						"," + h + ")", e);
			}
		}
		// Null when photo is null or when serialization failed.
		return bout;
	}

	/** Jpeg quality 90% */
	public static int JPEG_QUALITY_90 = 90;

	public static final class Thumbnails {
		/**
		 * loadThumbnail appends the thumbnail id to this base as a trailing path segment; for
		 * example, id 42 adds the segment 42.
		 */
		public static Uri THUMBNAIL_ASSET_URI = Uri.withAppendedPath(
				ContactsContract.AUTHORITY_URI, "thumbnails_asset");

		private Thumbnails() {
		}

		/**
		 * Loads a thumbnail by its id. If there is an asset file, load it.
		 * Otherwise, returns null.
		 */
		public static Bitmap loadThumbnail(final ContentResolver cr,
				final long thumbnailId) {
			Bitmap img = null;

			// A null resolver or an id of zero or below skips all I/O and returns null.
			if (cr != null && 0 < thumbnailId) {
				// Prepare Uri
				Uri uri = ContentUris.withAppendedId(THUMBNAIL_ASSET_URI,
						thumbnailId);

				// Load image from uri
				InputStream is = null;

				// A missing asset is logged and leaves the stream null, so the method falls
				// through and returns null.
				try {
					is = cr.openInputStream(uri);
				} catch (FileNotFoundException fnfe) {
					Log.w(TAG, "loadThumbnail", fnfe);
				}
				if (is != null) {
					// decodeStream returns null for data it cannot decode, and the caller gets
					// that null unchanged; the stream is closed only after decoding finishes.
					img = BitmapFactory.decodeStream(is);
					try {
						is.close();
					} catch (IOException ioe) {
						Log.w(TAG, "loadThumbnail", ioe);
						// Failure is OK here.
					}
				}
			}
			return img;
		}

		/**
		 * Returns a cursor over the _ID column of the contact's photo data rows, or null when cr
		 * is null; the caller owns the cursor and must close it. The id is bound as a selection
		 * argument, for example 12 as "12", and is not spliced into the SQL.
		 */
		public static Cursor getContactThumbnailCursor(
				final long contactId, final ContentResolver cr) {
			Cursor matchCursor = null;

			if (null != cr) {
				String selection = Data.CONTACT_ID + " = ?  AND "
						+ Data.MIMETYPE + " = ? ";

				final String[] selArgs = { Long.toString(contactId), Photo.CONTENT_ITEM_TYPE };

				matchCursor = cr.query(Data.CONTENT_URI, new String[] { Data._ID }, selection,
						selArgs, null);
			}

			return matchCursor;
		}

		/**
		 * Same query keyed by RAW_CONTACT_ID, so it matches only the photo rows of that one raw
		 * contact.
		 */
		public static Cursor getRawContactThumbnailCursor(
				final long id, final ContentResolver cr) {
			Cursor matchCursor = null;

			if (null != cr) {
				String selection = Data.RAW_CONTACT_ID + " = ?  AND "
						+ Data.MIMETYPE + " = ? ";

				final String[] selArgs = { Long.toString(id), Photo.CONTENT_ITEM_TYPE };

				matchCursor = cr.query(Data.CONTENT_URI, new String[] { Data._ID }, selection,
						selArgs, null);
			}

			return matchCursor;
		}
	}

	public static class DownloadPhotoHelper {
		/**
		 * Bundle key under which getFromRemoteUrl stores one of the RESULT_ codes.
		 */
		public static final String KEY_RESULT = "key_result";

		public static final int RESULT_OK = 0;
		public static final int RESULT_OTHER_FAIL = 1;
		public static final int RESULT_DECODE_FAIL = 2;

		private DownloadPhotoHelper() {

		}

		/**
		 * Returns the decoded bitmap or null. A non-null output receives RESULT_DECODE_FAIL when
		 * decoding throws or yields no image, RESULT_OTHER_FAIL when URL parsing, connecting or
		 * reading throws, and RESULT_OK when an image is returned or the url is empty.
		 */
		public static Bitmap getFromRemoteUrl(String url, Bundle output) {
			Bitmap img = null;

			InputStream is = null;
			int resultCode = RESULT_OK;
			if (!TextUtils.isEmpty(url)) {
				try {
					URL realUrl = new URL(url);

					HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();

					// A URL that redirects is not followed to its target.
					conn.setInstanceFollowRedirects(false);
					conn.setDoInput(true);

					conn.connect();

					is = conn.getInputStream();

					if (is != null) {
						try {
							img = BitmapFactory.decodeStream(is);
							if (img == null) {
								resultCode = RESULT_DECODE_FAIL;
							}
						} catch (Exception e) {
							Log.w(TAG, "getFromRemote5", e);
							resultCode = RESULT_DECODE_FAIL;
						}
					}
				} catch (Exception e) {
					Log.w(TAG, "getFromRemote5", e);
					resultCode = RESULT_OTHER_FAIL;
				} finally {
					// finally closes the stream on every path; a close failure is ignored because
					// decoding has already finished or the call has already failed.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							// Failure is OK here.
						}
					}
				}
			}
			// A decoded bitmap always reports RESULT_OK, overriding any earlier code.
			if (img != null) {
				resultCode = RESULT_OK;
			}
			if (output != null) {
				output.putInt(KEY_RESULT, resultCode);
			}
			return img;
		}
	}
}
