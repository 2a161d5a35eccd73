/*
 * Holds Mms log tag names and static switches, and wraps android.util.Log with two methods per
 * level. Each gated overload drops a call marked debug while DEBUG is off, or marked security
 * while SECURITY_DEBUG is off. Otherwise it forwards to the plain overload, which writes to Log at
 * that level. prettyArray and logFormat turn String[] arguments into readable text and prefix the
 * current thread id.
 */
package com.htc.contacts.blacklist.message;

import android.util.Log;

import com.htc.contacts.util.FeatureUtil;

public class LogTag {

    public static final String APP = "Mms:app";

    public static final String TRANSACTION = "Mms:transaction";

    public static final String THREAD_CACHE = "Mms:threadcache";

    public static final String TAG = "Mms";

    public static final boolean VERBOSE = false;

    /**
     * Follows FeatureUtil.DEBUG_FLAG and decides whether calls marked debug get past the gate.
     */
    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    /**
     * Being false, every call marked security is dropped by the gated overloads.
     */
    protected static final boolean SECURITY_DEBUG = false;

    public static final boolean SEVERE_WARNING = true;

    private static final boolean SHOW_SEVERE_WARNING_DIALOG = false;

    /**
     * Renders a String array the way Arrays.toString does: {"a","b"} gives "[a, b]" and an empty
     * array gives "[]". The closing bracket and the result are set on the last pass of the loop,
     * which the iMax check guarantees runs at least once.
     */
    private static String prettyArray(String[] a) {
        String ret = null;

        int iMax = a.length - 1;

        if (iMax == -1) {
            ret = "[]";
        } else {
            StringBuilder b = new StringBuilder();
            b.append('[');
            for (int i = 0; i <= iMax; i++) {
                b.append(a[i]);
                if (i == iMax) {
                    b.append(']');
                    ret = b.toString();
                } else {
                    b.append(", ");
                }
            }
        }
        return ret;
    }

    /**
     * Replaces each String[] argument in place in the caller's args array before formatting, so %s
     * prints its contents rather than the array identity. For example, format "got %s" with args
     * {new String[]{"x"}} on thread 12 yields "[12] got [x]".
     */
    private static String logFormat(String format, Object... args) {
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof String[]) {
                args[i] = prettyArray((String[])args[i]);
            }
        }

        String s = String.format(format, args);
        return "[" + Thread.currentThread().getId() + "] " + s;
    }

    public static void v(String tag, String format, Object... args) {
        Log.v(tag, format);
    }

    public static void v(boolean debug, boolean security, String tag, String format, Object... args) {
        // && binds tighter than ||, so this reads (debug && !DEBUG) || (security &&
        // !SECURITY_DEBUG); a call with both flags false always passes.
        if ((debug && !DEBUG) || security && !SECURITY_DEBUG) {
            return;
        }
        v(tag, format, args);
    }

    public static void d(String tag, String format, Object... args) {
        Log.d(tag, format);
    }

    public static void d(boolean debug, boolean security, String tag, String format, Object... args) {
        if ((debug && !DEBUG) || security && !SECURITY_DEBUG) {
            return;
        }
        d(tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        Log.i(tag, format);
    }

    public static void i(boolean debug, boolean security, String tag, String format, Object... args) {
        if ((debug && !DEBUG) || security && !SECURITY_DEBUG) {
            return;
        }
        i(tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, format);
    }

    public static void w(boolean debug, boolean security, String tag, String format, Object... args) {
        if ((debug && !DEBUG) || security && !SECURITY_DEBUG) {
            return;
        }
        w(tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        Log.e(tag, format);
    }

    public static void e(boolean debug, boolean security, String tag, String format,
            Object... args) {
        if ((debug && !DEBUG) || security && !SECURITY_DEBUG) {
            return;
        }
        e(tag, format, args);
    }
}
