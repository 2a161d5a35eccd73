package com.daltedex.dualsim;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The dual-SIM scanner's own store (shared preferences dualsim_plugin).
 */
public class PrefUtil {

    private static SharedPreferences sPrefs;

    public static void initialize(Context context) {
        sPrefs = context.getSharedPreferences("dualsim_plugin", Context.MODE_PRIVATE);
    }

    public static boolean isInitialized() {
        return sPrefs != null;
    }

    public static boolean getKeyBoolean(String key, boolean def) {
        return sPrefs.getBoolean(key, def);
    }

    public static String getKeyString(String key, String def) {
        return sPrefs.getString(key, def);
    }

    public static void setKey(String key, boolean value) {
        sPrefs.edit().putBoolean(key, value).apply();
    }

    public static void setKey(String key, String value) {
        sPrefs.edit().putString(key, value).apply();
    }

    public static void deleteKey(String key) {
        sPrefs.edit().remove(key).apply();
    }
}
