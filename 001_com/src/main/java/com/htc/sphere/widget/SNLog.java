/*
 * Passes verbose, debug, info, warning and error log calls through to android.util.Log only when a
 * debug flag is set, and otherwise drops the message without formatting or writing anything. Every
 * method has the same guard, so callers can log freely in release builds.
 */
package com.htc.sphere.widget;

import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

/**
 * Social network log class, record more Social network message for debug
 * @hide
 */
public final class SNLog {
    /**
     * Read once when the class initializes; each method below tests this stored copy, not the
     * flag's source.
     */
    static private final boolean LOG_ENABLED = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    /**
     * When logging is off, returns 0 in place of the byte count that Log would return.
     */
    static public int v(String tag, String msg) {
        return LOG_ENABLED ? Log.v(tag, msg) : 0;
    }

    static public int v(String tag, String msg, Throwable tr) {
        return LOG_ENABLED ? Log.v(tag, msg, tr) : 0;
    }

    static public int d(String tag, String msg) {
        return LOG_ENABLED ? Log.d(tag, msg) : 0;
    }

    static public int d(String tag, String msg, Throwable tr) {
        return LOG_ENABLED ? Log.d(tag, msg, tr) : 0;
    }

    static public int i(String tag, String msg) {
        return LOG_ENABLED ? Log.i(tag, msg) : 0;
    }

    static public int i(String tag, String msg, Throwable tr) {
        return LOG_ENABLED ? Log.i(tag, msg, tr) : 0;
    }

    static public int w(String tag, String msg) {
        return LOG_ENABLED ? Log.w(tag, msg) : 0;
    }

    static public int w(String tag, String msg, Throwable tr) {
        return LOG_ENABLED ? Log.w(tag, msg, tr) : 0;
    }

    static public int w(String tag, Throwable tr) {
        return LOG_ENABLED ? Log.w(tag, tr) : 0;
    }

    static public int e(String tag, String msg) {
        return LOG_ENABLED ? Log.e(tag, msg) : 0;
    }

    static public int e(String tag, String msg, Throwable tr) {
        return LOG_ENABLED ? Log.e(tag, msg, tr) : 0;
    }
}
