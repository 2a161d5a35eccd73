package com.daltedex.phoneservice.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * PhoneService's own store (shared preferences phone_service): its cookie with the auth token,
 * the last location and what the pages keep.
 */
public class PrefUtil {

    private static SharedPreferences sPrefs;

    @SuppressWarnings("deprecation")
    public static void initialize(Context context) {
        sPrefs = context.getSharedPreferences("phone_service", Context.MODE_MULTI_PROCESS);
    }

    /** Whether the core's stores are shared with the page process (the core's ENABLE_MULTIPROCESS). */
    public static boolean isMultiProcess() {
        return com.daltedex.smartdialer.dex.utils.PrefUtil.isMultiProcess();
    }

    public static boolean getKeyBoolean(String key, boolean def) {
        return sPrefs.getBoolean(key, def);
    }

    public static int getKeyInt(String key, int def) {
        return sPrefs.getInt(key, def);
    }

    public static long getKeyLong(String key, long def) {
        return sPrefs.getLong(key, def);
    }

    public static String getKeyString(String key, String def) {
        return sPrefs.getString(key, def);
    }

    public static void setKey(String key, boolean value) {
        sPrefs.edit().putBoolean(key, value).apply();
    }

    public static void setKey(String key, int value) {
        sPrefs.edit().putInt(key, value).apply();
    }

    public static void setKey(String key, long value) {
        sPrefs.edit().putLong(key, value).apply();
    }

    public static void setKey(String key, String value) {
        sPrefs.edit().putString(key, value).apply();
    }
}
