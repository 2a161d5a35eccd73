/*
 * Image data for a contact photo, identified by a Uri stored as a parcelable in the wrapped
 * FeedImageData. getUri reads that Uri on first use and caches it, falling back to Uri.EMPTY. load
 * opens the contact's photo stream through ContactsContract, decodes it into a Bitmap and closes
 * the stream afterwards.
 */
package com.htc.libfeedframework.image;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;

import com.htc.libfeedframework.util.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Image data for contact photos.
 */
/*package*/ class FeedImageDataContactPhotoImpl extends FeedImageDataImpl {

    private static final String LOG_TAG = FeedImageDataContactPhotoImpl.class.getSimpleName();

    /**
     * Filled in lazily by getUri and never reset, so later changes to the wrapped data's Uri are
     * not seen.
     */
    private Uri mUri = null;
    private FeedImageData m_FeedImageData;

    protected FeedImageDataContactPhotoImpl(final FeedImageData feedImageDataContactPhoto) {
        super(feedImageDataContactPhoto);
        m_FeedImageData = feedImageDataContactPhoto;
    }

    @Override
    public String getCacheKey() {
        // Uses the Uri's string form, so the same contact Uri maps to a single cache entry.
        return getUri().toString();
    }
    
    @Override
    public boolean isValid() {
        return !Uri.EMPTY.equals(getUri());
    }
    
    @Override
    public Bitmap load(Context context, final Bundle bundleLoadOptions) {
        
        long lStartTime = System.currentTimeMillis();
        
        Uri uri = getUri();
        
        Bitmap contactPhoto = null;

        if (context == null) {
            Logger.w(LOG_TAG, "%s : Context is null, cannot load photo : uri=%s", this, uri);
        } else {
            Logger.df(LOG_TAG, ">>load %s : uri=%s", this, uri);
            
            ContentResolver cr = context.getContentResolver();
            // The stream is null when the contact has no photo, and the result then stays null.
            InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);

            if (is != null) {
                try {
                    contactPhoto = BitmapFactory.decodeStream(is);
                } finally {
                    try {
                        is.close();
                    } catch (IOException e) {
                        // nothing to do if closing fails
                    }
                }
            }

            Logger.df(LOG_TAG, "<<load %s, %dms", this, System.currentTimeMillis() - lStartTime);
        }
        
        return contactPhoto;
    }
    
    @Override
    public String toString() {
        return "ContactPhoto@" + Integer.toHexString(hashCode());
    }

    private Uri getUri() {
        if (mUri != null) {
            return mUri;
        }
        Parcelable uri = m_FeedImageData.getParcelable("key-parcelable-uri-contact-photo");
        
        // The instanceof test also fails for null, so a missing or non-Uri value falls back to
        // Uri.EMPTY, which is then cached the same way as a real Uri.
        if ((uri != null) && (uri instanceof Uri)) {
            mUri = (Uri)uri;
        }
        else {
            mUri = Uri.EMPTY;
        }
        
        return mUri;
    }
}
