package com.daltedex.smartdialer.utils.debug;

import android.util.Log;

import com.daltedex.smartdialer.utils.PrefUtil;

/**
 * The host side's debug log. DBG is read once, when the class is first used, from the core's
 * ENABLE_DEBUG_LOG key, so logging follows the config the core loaded.
 */
public class TLog {

    public static final boolean DBG = PrefUtil.isInitialized() && PrefUtil.getKeyBoolean("ENABLE_DEBUG_LOG");

    public static void d(Class<?> clazz, String msg, Object... args) {
        d(clazz.getSimpleName(), msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        if (DBG) {
            Log.d(tag, format(msg, args));
        }
    }

    public static void e(Class<?> clazz, String msg, Object... args) {
        e(clazz.getSimpleName(), msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        if (DBG) {
            Log.e(tag, format(msg, args));
        }
    }

    public static void i(Class<?> clazz, String msg, Object... args) {
        i(clazz.getSimpleName(), msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        if (DBG) {
            Log.i(tag, format(msg, args));
        }
    }

    public static void printStackTrace(Throwable t) {
        if (DBG) {
            Log.e("TLog", "", t);
        }
    }

    /** A message without arguments is logged as it is, so a '%' in it stays literal. */
    private static String format(String msg, Object... args) {
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }
}
