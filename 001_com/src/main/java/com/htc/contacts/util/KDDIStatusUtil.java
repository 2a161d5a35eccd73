/*
 * Finds a sync-call status icon file on the device, decodes it once into a Drawable, and builds
 * per-id query URIs for the status provider. getStaticIcon gets its path from getStatusIconPath,
 * and both cache their results in static fields shared by all callers.
 */
package com.htc.contacts.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class KDDIStatusUtil {
	// KDDI Status for people
	public static final Uri KDDI_STATUS_QUERY_URI = Uri.parse("content://com.kddi.android.AddressbookPlus.provider/sync_calls");
    public static final String[] KDDI_STATUS_QUERY_PROJECTION = {"status"};
    
    /**
     * Stays null until a candidate file is found, so the lookup repeats on every call while no
     * icon file exists.
     */
    private static String mStatusIconPath = null;
    private static Drawable mStatusIconDrawable = null;
    
    private static final String TAG = "KDDIStatusUtil";
    /**
     * Checked in order, so the first existing file wins; the system path takes precedence over the
     * oem path.
     */
    private static final String[] STATUS_ICON_PATH_ARRAY = {
        "/system/etc/addressbookplus/ic_synccall_status.png",
        "/oem/etc/addressbookplus/ic_synccall_status.png"
    };
    
    public synchronized static String getStatusIconPath() {
        if (TextUtils.isEmpty(mStatusIconPath)) {
            for (final String path : STATUS_ICON_PATH_ARRAY) {
                final File file = new File(path);
                if (file != null && file.exists() && file.isFile()) {
                    mStatusIconPath = path;
                    break;
                }
            }
        }
        Log.v(TAG, "getStatusIconPath:" + mStatusIconPath);
        return mStatusIconPath;
    }
    
    public static Drawable getStaticIcon(final Context context) {
        // Returns null when no file exists or decoding fails; a failed load leaves the cache null,
        // so the next call tries again.
        if (mStatusIconDrawable == null) {
            final String path = getStatusIconPath();
            if (path != null) {
                try {
                    final Resources res = context.getResources();
                    InputStream stream = null;
                    try {
                        stream = new FileInputStream(path);
                        // The path doubles as the drawable's source name; no TypedValue is
                        // supplied.
                        mStatusIconDrawable = Drawable.createFromResourceStream(res, null, stream, path);
                    } catch(Exception e) {
                        Log.v(TAG, "getStaticIcon", e);
                    } finally {
                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (Exception e) {
                                Log.v(TAG, "getStaticIcon", e);
                            }
                        }
                    }
                } catch(Exception e) {
                    Log.v(TAG, "getStaticIcon", e);
                }
            }
        }
        return mStatusIconDrawable;
    }
    
    public static Uri getStatusLoaderUri(String id) {
         return KDDI_STATUS_QUERY_URI.buildUpon().appendEncodedPath(id).build();
    }
}
