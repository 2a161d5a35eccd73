package com.daltedex.phoneservice.webview;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The pages' lasting storage (shared preferences local_storage), also used by the SDK for the
 * city and location it hands the pages. Values are strings; get with type "string" is get.
 */
public class LocalStorage {

    private static LocalStorage sInst;

    private final SharedPreferences mPrefs;

    private LocalStorage(Context context) {
        mPrefs = context.getSharedPreferences("local_storage", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        sInst = new LocalStorage(context);
    }

    public static void deinit() {
        sInst = null;
    }

    public static boolean isInitialized() {
        return sInst != null;
    }

    public static LocalStorage getInst() {
        return sInst;
    }

    public void put(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public String get(String key) {
        return mPrefs.getString(key, "");
    }

    public String get(String key, String type) {
        return get(key);
    }

    public void remove(String key) {
        mPrefs.edit().remove(key).apply();
    }
}
