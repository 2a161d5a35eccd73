/*
 * The contacts provider's photo sizes.
 */
package com.htc.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.DisplayPhoto;

public class ContactsUtils {
    private static final int DEFAULT_THUMBNAIL_SIZE = 96;

    /** The edge of a contact's thumbnail in pixels, as the provider stores it. */
    public static int getThumbnailSize(Context context) {
        Cursor c = context.getContentResolver().query(DisplayPhoto.CONTENT_MAX_DIMENSIONS_URI,
                new String[] { DisplayPhoto.THUMBNAIL_MAX_DIM }, null, null, null);
        if (c == null) {
            return DEFAULT_THUMBNAIL_SIZE;
        }
        try {
            return c.moveToFirst() ? c.getInt(0) : DEFAULT_THUMBNAIL_SIZE;
        } finally {
            c.close();
        }
    }
}
