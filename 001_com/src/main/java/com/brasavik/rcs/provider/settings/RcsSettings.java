package com.brasavik.rcs.provider.settings;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.content.Context;

import com.brasavik.rcs.platform.AndroidFactory;

/**
 * The RCS stack's settings, read by key from its settings provider (rows of "key" and "value");
 * where the stack or a key is missing, the default applies.
 */
public class RcsSettings {
    public static final Uri CONTENT_URI = Uri.parse("content://com.brasavik.rcs.settings/settings");

    private static RcsSettings instance = null;
    private final ContentResolver cr;

    private RcsSettings(Context ctx) {
        cr = ctx.getContentResolver();
    }

    public static synchronized void createInstance(Context ctx) {
        if (instance == null) {
            AndroidFactory.setApplicationContext(ctx.getApplicationContext());
            instance = new RcsSettings(ctx);
        }
    }

    public static RcsSettings getInstance() {
        return instance;
    }

    private String read(String key, String defaultValue) {
        Cursor c = null;
        try {
            c = cr.query(CONTENT_URI, new String[] {"value"}, "key = ?", new String[] {key}, null);
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return defaultValue;
    }

    public boolean isConvergentMessageUx() {
        return Boolean.parseBoolean(read("ConvergentMessageUx", "false"));
    }

    public boolean isRcsVolteSingleRegistration() {
        return Boolean.parseBoolean(read("RcsVolteSingleRegistration", "false"));
    }

    /** The network the stack works on; -1 when it says none. */
    public int getNetworkType() {
        return Integer.parseInt(read("NetworkType", "-1"));
    }

    public String getUserProfileImsPreferredUri() {
        return read("ImsPreferredUri", "");
    }
}
