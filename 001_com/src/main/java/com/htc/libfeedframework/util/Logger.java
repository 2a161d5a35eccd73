package com.htc.libfeedframework.util;

import android.util.Log;

/**
 * The feed libraries' log: each call takes a tag and a printf-style message with its arguments,
 * optionally led by a Throwable whose stack trace is logged with it. df is a debug message that
 * is formatted only when debug logging is on for the tag; iSecured carries data that may be
 * private and is logged only when the tag's debug logging is on.
 */
public class Logger {

    public static void v(String tag, String format, Object... args) {
        Log.v(tag, format(format, args));
    }

    public static void v(String tag, Throwable t, String format, Object... args) {
        Log.v(tag, format(format, args), t);
    }

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void d(String tag, Throwable t, String format, Object... args) {
        Log.d(tag, format(format, args), t);
    }

    public static void df(String tag, String format, Object... args) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, format(format, args));
        }
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void i(String tag, Throwable t, String format, Object... args) {
        Log.i(tag, format(format, args), t);
    }

    public static void iSecured(String tag, String format, Object... args) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.i(tag, format(format, args));
        }
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }

    public static void w(String tag, Throwable t, String format, Object... args) {
        Log.w(tag, format(format, args), t);
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public static void e(String tag, Throwable t, String format, Object... args) {
        Log.e(tag, format(format, args), t);
    }

    private static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        return String.format(format, args);
    }
}
