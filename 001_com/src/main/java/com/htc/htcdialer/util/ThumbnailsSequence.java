/*
 * Loads a contact's display photo by id from the contacts provider and decodes it with the given
 * BitmapFactory options. Returns null for a null resolver, a non-positive id, a missing photo
 * file, or data the decoder cannot read; open and close failures are only logged.
 */
package com.htc.htcdialer.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ThumbnailsSequence {
	private static final String TAG = "ThumbnailsSequence";
	
	public static Bitmap loadContactPhoto(ContentResolver cr, long photoId, BitmapFactory.Options options)
	{
		Bitmap photo = null;
		if (cr != null && photoId > 0) {
			InputStream photoDataStream = null;
			Uri photoUri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, photoId);

			try {
				photoDataStream = cr.openInputStream(photoUri);
			} catch (FileNotFoundException e) {
				Log.v(TAG, "load Contact Photo:" + e);
			}

			// The stream is closed after decoding even when decodeStream returned null.
			if (photoDataStream != null) {
				photo = BitmapFactory.decodeStream(photoDataStream, null, options);
				try {
					photoDataStream.close();
				} catch (IOException e) {
					Log.v(TAG, "decodeStream:" + e);
				}
			}
		}
		return photo;
	}
}
