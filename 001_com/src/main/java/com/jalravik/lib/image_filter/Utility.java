/*
 * Helpers for saving edited images: find the external storage root with a trailing slash, build a
 * timestamped JPEG file name, and write a Bitmap as a JPEG that is then registered with the media
 * store. saveJpegFile reports success once the file is written, before the media store insert.
 */
package com.jalravik.lib.image_filter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class Utility {
	/**
	 * Prefers the EXTERNAL_STORAGE environment variable and falls back to the platform's external
	 * storage directory; the added slash lets callers append file names directly.
	 */
	public static String getExternalStragePath() {
		String external_path = System.getenv("EXTERNAL_STORAGE");
		if (null == external_path) {
			external_path = Environment.getExternalStorageDirectory().getPath();
		}
		if (external_path.charAt(external_path.length() - 1) != '/') {
			external_path = external_path.concat("/");
		}
		return external_path;
	}

	/**
	 * The name is IMG_, the mode, an underscore, the month-day-year and 24-hour time from the
	 * current clock, then .jpg. For example, mode "crop" gives IMG_crop_MMddyyyy_HHmmss.jpg with
	 * the digits filled in.
	 */
	public static String makeNewFileName(String mode) {
		SimpleDateFormat sdf = new SimpleDateFormat("MMddyyyy_HHmmss");
		Date now = new Date(System.currentTimeMillis());

		String savefile = "IMG_" + mode + "_" + sdf.format(now) + ".jpg";
		return new String(savefile);
	}

	/**
	 * Creates the output directory if needed, writes bmp as a JPEG at quality 100, then inserts a
	 * media store row that points at the file. Failures before the write finishes return false.
	 */
	public static boolean saveJpegFile(Context context, String output_dir, String FileName, Bitmap bmp) {
		boolean ret = false;
		OutputStream stream = null;

		try {
			final File dir = new File(output_dir);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			final File file = new File(output_dir, FileName);
			file.createNewFile();
			stream = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			// Marked read-only only once the picture is written; the open stream is not affected.
			file.setReadOnly();
			// Set before the media store insert, so the result stays true even if one of the
			// caught exceptions is thrown there.
			ret = true;

			ContentValues values = new ContentValues();
			final ContentResolver content = context.getContentResolver();
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			// DATE_MODIFIED is stored in seconds, hence the division of the millisecond clock by
			// 1000.
			values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
			values.put(MediaStore.Images.Media.SIZE, file.length());
			values.put(MediaStore.Images.Media.TITLE, file.getName());
			values.put(MediaStore.Images.Media.DATA, file.getPath());
			content.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (FileNotFoundException e) {
			Log.w("ImageEditor", e);
		} catch (IOException e) {
			Log.w("ImageEditor", e);
		} catch (NullPointerException e) {
			Log.w("ImageEditor", e);
		} finally {
			// stream is still null if the failure came before it was opened; the empty Throwable
			// catch absorbs that along with any close error.
			try {
				stream.close();
			} catch (Throwable t) {
			}
		}
		return ret;
	}
}
