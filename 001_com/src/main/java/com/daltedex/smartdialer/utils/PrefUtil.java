/*
 * Forwards typed preference reads and writes to a single static ICoreLoader set through
 * initialize. While no loader is set, every call logs an error instead of throwing. Reads return a
 * fallback value, which is false, -1, an empty string or null depending on the method, and writes
 * are dropped. getKeyToken builds on getKeyCookie to pull one value out of the cookie string.
 */
package com.daltedex.smartdialer.utils;

import android.util.Log;

import com.daltedex.smartdialer.communication.ICoreLoader;

public class PrefUtil {

    private static final String TAG = "PrefUtil";
    private static ICoreLoader mDexLoader;

    public static void deinitialize() {
        mDexLoader = null;
    }

    public static boolean getKeyBoolean(String key) {
        if (mDexLoader != null) {
            return mDexLoader.getKeyBoolean(key);
        } else {
            Log.e(TAG, key + " getKeyBoolean failed: mDexLoader is null");
            return false;
        }
    }

    public static String getKeyCookie() {
        if (mDexLoader != null) {
            return mDexLoader.getKeyCookie();
        } else {
            Log.e(TAG, "getKeyCookie failed: mDexLoader is null");
        }
        return null;
    }

    public static String getKeyGPS() {
        if (mDexLoader != null) {
            return mDexLoader.getKeyGPS();
        } else {
            Log.e(TAG, "getKeyGPS failed: mDexLoader is null");
        }
        return null;
    }

    /**
     * The -1 fallback can also be a valid stored int, so check isInitialized first when the
     * difference matters.
     */
    public static int getKeyInt(String key) {
        if (mDexLoader != null) {
            return mDexLoader.getKeyInt(key);
        } else {
            Log.e(TAG, key + " getKeyInt failed: mDexLoader is null");
            return -1;
        }
    }

    public static long getKeyLong(String key) {
        if (mDexLoader != null) {
            return mDexLoader.getKeyLong(key);
        } else {
            Log.e(TAG, key + " getKeyLong failed: mDexLoader is null");
            return -1;
        }
    }

    /**
     * Falls back to "" when no loader is set, unlike the two-argument overload, which yields null.
     */
    public static String getKeyString(String key) {
        if (mDexLoader != null) {
            return mDexLoader.getKeyString(key);
        } else {
            Log.e(TAG, key + " getKeyString failed: mDexLoader is null");
            return "";
        }
    }

    /**
     * The result comes from the loader's one-argument getKeyString; when no loader is set this
     * returns null.
     */
    public static String getKeyString(String key, String defaultStrng) {
        if (mDexLoader != null) {
            return mDexLoader.getKeyString(key);
        } else {
            Log.e(TAG, key + " getKeyString failed: mDexLoader is null");
            return null;
        }
    }

    /**
     * Extracts the auth_token value from the cookie, returning "" when there is no cookie or no
     * auth_token entry.
     */
    public static String getKeyToken() {
        String cookie = getKeyCookie();
        if (cookie == null) {
            return "";
        }

        int offset = cookie.indexOf("auth_token=");
        if (offset < 0) {
            return "";
        }

        // Example: for the cookie "a=1; auth_token=xyz; b=2" the key is found at offset 5, so
        // start is 16, and the next ";" at index 19 gives "xyz".
        int start = offset + "auth_token=".length();
        int end = cookie.indexOf(";", start);
        // When auth_token is the last entry there is no trailing ";", so the value runs to the end
        // of the string.
        if (end < 0) {
            end = cookie.length();
        }
        return cookie.substring(start, end);
    }

    /**
     * Passing null has the same effect as deinitialize.
     */
    public static void initialize(ICoreLoader loader) {
        mDexLoader = loader;
    }

    public static boolean isInitialized() {
        return mDexLoader != null ? true: false;
    }

    /**
     * Delegates to the loader's setDefaultValue, a separate call from setKey; when no loader is
     * set the value is dropped and only the log remains.
     */
    public static void setDefaultValue(String key, int value) {
        if (mDexLoader != null) {
            mDexLoader.setDefaultValue(key, value);
        } else {
            Log.e(TAG, "mDexLoader is null");
        }
    }

    public static void setDefaultValue(String key, long value) {
        if (mDexLoader != null) {
            mDexLoader.setDefaultValue(key, value);
        } else {
            Log.e(TAG, "mDexLoader is null");
        }
    }

    public static void setDefaultValue(String key, String value) {
        if (mDexLoader != null) {
            mDexLoader.setDefaultValue(key, value);
        } else {
            Log.e(TAG, "mDexLoader is null");
        }
    }

    public static void setDefaultValue(String key, boolean value) {
        if (mDexLoader != null) {
            mDexLoader.setDefaultValue(key, value);
        } else {
            Log.e(TAG, "mDexLoader is null");
        }
    }

    /**
     * Each setKey overload forwards to the loader overload with the same type; without a loader
     * the write is lost and nothing is queued for later.
     */
    public static void setKey(String key, int value) {
        if (mDexLoader != null) {
            mDexLoader.setKey(key, value);
        } else {
            Log.e(TAG, key + " setKey failed: mDexLoader is null");
        }
    }

    public static void setKey(String key, long value) {
        if (mDexLoader != null) {
            mDexLoader.setKey(key, value);
        } else {
            Log.e(TAG, key + " setKey failed: mDexLoader is null");
        }
    }

    public static void setKey(String key, String value) {
        if (mDexLoader != null) {
            mDexLoader.setKey(key, value);
        } else {
            Log.e(TAG, key + " setKey failed: mDexLoader is null");
        }
    }

    public static void setKey(String key, boolean value) {
        if (mDexLoader != null) {
            mDexLoader.setKey(key, value);
        } else {
            Log.e(TAG, key + " setKey failed: mDexLoader is null");
        }
    }
}
