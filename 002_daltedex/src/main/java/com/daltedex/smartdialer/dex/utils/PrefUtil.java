package com.daltedex.smartdialer.dex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The core's key store: the shared preferences core_pref, readable from every process of the
 * app, with defaults registered per key for the loader's typed getters.
 */
public class PrefUtil {

    public static final String PREF_NAME = "core_pref";

    private static SharedPreferences sPrefs;
    private static final Map<String, Object> sDefaults = new HashMap<String, Object>();

    @SuppressWarnings("deprecation")
    public static void initialize(Context context) {
        sPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
    }

    public static void deinitialize() {
        sPrefs = null;
    }

    public static boolean isInitialized() {
        return sPrefs != null;
    }

    /** True when the prefs are shared between processes (the page process reads them too). */
    public static boolean isMultiProcess() {
        return getKeyBoolean("ENABLE_MULTIPROCESS", false);
    }

    public static boolean containsKey(String key) {
        return sPrefs.contains(key);
    }

    public static void deleteKey(String key) {
        sPrefs.edit().remove(key).apply();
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

    public static Object getDefaultValue(String key) {
        return sDefaults.get(key);
    }

    public static void setDefaultValue(String key, Object value) {
        sDefaults.put(key, value);
    }
}
