/*
 * The network's caller ID (name and picture) for a number that is no contact. doLookup reads the
 * newest call-log row of the number that carries a caller name, keeps the result in a cache that
 * getEcidContact answers from, and the logo and image are decoded from the row's photo URI.
 */
package com.htc.contacts.ecid;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog.Calls;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.HashMap;

public class EcidContact {
    private static final String TAG = "EcidContact";
    private static final HashMap<String, EcidContact> sCache = new HashMap<String, EcidContact>();

    private final String mDisplayName;
    public String m_urlLogo;

    private EcidContact(String displayName, String urlLogo) {
        mDisplayName = displayName;
        m_urlLogo = urlLogo;
    }

    public static EcidContact getEcidContact(String number) {
        synchronized (sCache) {
            return sCache.get(number);
        }
    }

    public static EcidContact doLookup(Context context, String number, int numberType) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        EcidContact contact = null;
        Cursor c = null;
        try {
            c = context.getContentResolver().query(Calls.CONTENT_URI,
                    new String[] { Calls.CACHED_NAME, Calls.CACHED_PHOTO_URI },
                    Calls.NUMBER + "=? AND " + Calls.CACHED_NAME + " IS NOT NULL",
                    new String[] { number }, Calls.DATE + " DESC");
            if (c != null && c.moveToFirst()) {
                contact = new EcidContact(c.getString(0), c.getString(1));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (contact != null) {
            synchronized (sCache) {
                sCache.put(number, contact);
            }
        }
        return contact;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Bitmap getEcidLogo(Context context) {
        return decode(context.getContentResolver(), m_urlLogo);
    }

    public Bitmap getEcidImage(Context context) {
        return decode(context.getContentResolver(), m_urlLogo);
    }

    public static void setEcidLogo(final ImageView badge, final String url) {
        final ContentResolver resolver = badge.getContext().getContentResolver();
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return decode(resolver, url);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    badge.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }

    private static Bitmap decode(ContentResolver resolver, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try (InputStream in = resolver.openInputStream(Uri.parse(url))) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (java.io.IOException e) {
            Log.w(TAG, "cannot read " + url, e);
            return null;
        }
    }
}
