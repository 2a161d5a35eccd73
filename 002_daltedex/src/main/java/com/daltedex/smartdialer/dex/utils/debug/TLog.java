/*
 * Wraps android.util.Log so that debug, error, info, verbose and warning output is written only
 * when the ENABLE_DEBUG_LOG preference was true at class load. Each level follows the same chain.
 * Class overloads turn the class into its simple name. Short String overloads fill in a null
 * Throwable and a true flag. A single worker per level then checks the global switch and the
 * per-call flag, appends BUILD_NUMBER to the tag, formats the message and logs. The exception is a
 * plain tag-and-message form, which logs unformatted. Further helpers dump an Intent, a Bundle, a
 * Cursor, a class's public methods and elapsed time under the same switch.
 */
package com.daltedex.smartdialer.dex.utils.debug;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.daltedex.smartdialer.dex.pref.BuildConstants;
import com.daltedex.smartdialer.dex.utils.PrefUtil;

import java.lang.reflect.Method;
import java.util.Set;

public class TLog {

    /**
     * Public copy of the switch, so callers can skip building costly messages; it stays fixed
     * while the class is loaded.
     */
    public static final boolean DBG;

    /**
     * Set once in the static initializer below; later changes to the preference never reach it
     * because the field is final.
     */
    private static final boolean globalDebug;

    static {
        // PrefUtil must be able to answer this when TLog is first touched, since the value is
        // captured at class initialization and never reread; false is the fallback.
        globalDebug = PrefUtil.getKeyBoolean("ENABLE_DEBUG_LOG", false);
        DBG = globalDebug;
    }

    /**
     * Class overloads use getSimpleName as the tag, so every log from one class shares a tag, then
     * resolve to the matching String overload.
     */
    public static void d(Class<?> clazz, String msg) {
        d(clazz.getSimpleName(), msg);
    }

    public static void d(Class<?> clazz, String msg, Object... args) {
        d(clazz.getSimpleName(), msg, args);
    }

    public static void d(Class<?> clazz, Throwable t, String msg, Object... args) {
        d(clazz.getSimpleName(), t, msg, args);
    }

    public static void d(Class<?> clazz, Throwable t, boolean flag, String msg, Object... args) {
        d(clazz.getSimpleName(), t, flag, msg, args);
    }

    public static void d(Class<?> clazz, boolean flag, String msg, Object... args) {
        d(clazz.getSimpleName(), flag, msg, args);
    }

    /**
     * The message is logged as is, not passed through String.format, so percent signs need no
     * escaping; Java picks this overload over the varargs one when only a tag and message are
     * given.
     */
    public static void d(String tag, String msg) {
        if (globalDebug) {
            Log.d(tag + " " + BuildConstants.BUILD_NUMBER, msg);
        }
    }

    public static void d(String tag, String msg, Object... args) {
        // Delegates with no Throwable and flag true, so only the global switch decides.
        d(tag, null, true, msg, args);
    }

    public static void d(String tag, Throwable t, String msg, Object... args) {
        d(tag, t, true, msg, args);
    }

    /**
     * Worker that every formatted debug overload ends in; output needs both the global switch and
     * the caller's flag.
     */
    public static void d(String tag, Throwable t, boolean flag, String msg, Object... args) {
        // msg follows java.util.Formatter rules: a literal percent must be written %%, and a
        // specifier that does not match its argument throws IllegalFormatException from the
        // logging call itself.
        if (globalDebug && flag) {
            // Example: tag "Dial" becomes "Dial 20160328113443", and msg "n=%d" with args {3} logs
            // "n=3".
            tag = tag + " " + BuildConstants.BUILD_NUMBER;
            // A non-null Throwable goes to the three-argument Log call, which appends its stack
            // trace after the message.
            if (t != null)
                Log.d(tag, String.format(msg, args), t);
            else
                Log.d(tag, String.format(msg, args));
        }
    }

    public static void d(String tag, boolean flag, String msg, Object... args) {
        d(tag, null, flag, msg, args);
    }

    public static void e(Class<?> clazz, String msg) {
        e(clazz.getSimpleName(), msg);
    }

    public static void e(Class<?> clazz, String msg, Object... args) {
        e(clazz.getSimpleName(), msg, args);
    }

    public static void e(Class<?> clazz, Throwable t, String msg, Object... args) {
        e(clazz.getSimpleName(), t, msg, args);
    }

    public static void e(Class<?> clazz, Throwable t, boolean flag, String msg, Object... args) {
        e(clazz.getSimpleName(), t, flag, msg, args);
    }

    public static void e(Class<?> clazz, boolean flag, String msg, Object... args) {
        e(clazz.getSimpleName(), flag, msg, args);
    }

    /**
     * Errors get the same gating as debug output, so they are dropped too when the switch is off.
     */
    public static void e(String tag, String msg) {
        if (globalDebug) {
            Log.e(tag + " " + BuildConstants.BUILD_NUMBER, msg);
        }
    }

    public static void e(String tag, String msg, Object... args) {
        e(tag, null, true, msg, args);
    }

    public static void e(String tag, Throwable t, String msg, Object... args) {
        e(tag, t, true, msg, args);
    }

    public static void e(String tag, Throwable t, boolean flag, String msg, Object... args) {
        if (globalDebug && flag) {
            tag = tag + " " + BuildConstants.BUILD_NUMBER;
            if (t != null)
                Log.e(tag, String.format(msg, args), t);
            else
                Log.e(tag, String.format(msg, args));
        }
    }

    public static void e(String tag, boolean flag, String msg, Object... args) {
        e(tag, null, flag, msg, args);
    }

    /**
     * Not gated by the switch; returns the platform's text for tr, handy to embed a trace in a
     * formatted message.
     */
    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    public static void i(Class<?> clazz, String msg) {
        i(clazz.getSimpleName(), msg);
    }

    public static void i(Class<?> clazz, String msg, Object... args) {
        i(clazz.getSimpleName(), msg, args);
    }

    public static void i(Class<?> clazz, Throwable t, String msg, Object... args) {
        i(clazz.getSimpleName(), t, msg, args);
    }

    public static void i(Class<?> clazz, Throwable t, boolean flag, String msg, Object... args) {
        i(clazz.getSimpleName(), t, flag, msg, args);
    }

    public static void i(Class<?> clazz, boolean flag, String msg, Object... args) {
        i(clazz.getSimpleName(), flag, msg, args);
    }

    public static void i(String tag, String msg) {
        if (globalDebug) {
            Log.i(tag + " " + BuildConstants.BUILD_NUMBER, msg);
        }
    }

    public static void i(String tag, String msg, Object... args) {
        i(tag, null, true, msg, args);
    }

    public static void i(String tag, Throwable t, String msg, Object... args) {
        i(tag, t, true, msg, args);
    }

    public static void i(String tag, Throwable t, boolean flag, String msg, Object... args) {
        if (globalDebug && flag) {
            tag = tag + " " + BuildConstants.BUILD_NUMBER;
            if (t != null)
                Log.i(tag, String.format(msg, args), t);
            else
                Log.i(tag, String.format(msg, args));
        }
    }

    public static void i(String tag, boolean flag, String msg, Object... args) {
        i(tag, null, flag, msg, args);
    }

    /**
     * Asks Android's own per-tag level setting for the class's simple name and ignores the
     * ENABLE_DEBUG_LOG switch.
     */
    public static boolean isLoggable(Class<?> clazz, int level) {
        return Log.isLoggable(clazz.getSimpleName(), level);
    }

    /**
     * Writes package, action and flags at error level under the fixed tag "Intent", with no build
     * suffix, then dumps the extras; a null intent logs nothing.
     */
    public static void print(Intent intent) {
        if (globalDebug) {
            if (intent != null) {
                Log.e("Intent", "Package " + intent.getPackage());
                Log.e("Intent", "Action " + intent.getAction());
                // Flags print as a decimal int, so combined flag bits appear as their sum.
                Log.e("Intent", "Flag " + intent.getFlags());
                // getExtras can be null for an intent without extras; print(Bundle) then returns
                // quietly.
                TLog.print(intent.getExtras());
            }
        }
    }

    public static void print(Bundle bundle) {
        if (globalDebug) {
            if (bundle != null) {
                Set<String> keys = bundle.keySet();
                if (keys.size() > 0) {
                    for (String key : keys) {
                        // Each non-null entry gets its own line; keys with null values are
                        // skipped, and key order is whatever keySet yields.
                        Object obj = bundle.get(key);
                        if (obj != null)
                            Log.e("Intent extra", "key = " + key + " value = " + obj);
                    }
                }
            }
        }
    }

    /**
     * Logs name and return type of each public method, inherited ones included as getMethods
     * returns them, at info level under the tag of TLog itself.
     */
    public static void printClassReflection(Class<?> clazz) {
        Method[] methods = clazz.getMethods();
        for (Method method : methods) {
            if (DBG)
                TLog.i(TLog.class, "Name = " + method.getName() + " Return = " + method.getReturnType());
        }
    }

    public static void printCursor(Class<?> clazz, Cursor cursor) {
        printCursor(clazz.getSimpleName(), cursor);
    }

    /**
     * Logs a header of column names, then one verbose line per row with each column read through
     * getString, tab separated.
     */
    public static void printCursor(String tag, Cursor cursor) {
        if (globalDebug) {
            if (cursor != null) {
                final int count = cursor.getColumnCount();
                // A zero column count is reported, but the method still goes on to log the header
                // and any rows.
                if (count == 0) {
                    Log.e(tag, "The cursor is empty");
                }
                final StringBuilder builder = new StringBuilder("Cursor Column");
                for (int index = 0; index < count; index++) {
                    builder.append(cursor.getColumnName(index) + "\t");
                }
                Log.v(tag, builder.toString());
                // The cursor is moved to the first row and left past the last one when the loop
                // ends, so a caller reading it afterwards must reposition it.
                if (cursor.moveToFirst()) {
                    do {
                        // One builder is cleared and reused for every row instead of allocating a
                        // new one per row.
                        builder.delete(0, builder.length());
                        builder.append("Cursor Data)");
                        for (int index = 0; index < count; index++) {
                            builder.append(cursor.getString(index) + "\t");
                        }
                        Log.v(tag, builder.toString());
                    } while (cursor.moveToNext());
                }
            } else {
                Log.e(tag, "The cursor is null");
            }
        }
    }

    /**
     * Prints to standard error through printStackTrace rather than Log, and only while DBG is
     * true.
     */
    public static void printStackTrace(Exception e) {
        if (DBG) {
            e.printStackTrace();
        }
    }

    /**
     * time is a start mark from System.currentTimeMillis; a start of 1000 and a current time of
     * 1250 log "Time Consumed = 250" at error level under the TLog tag plus build number.
     */
    public static void printTimeConsumed(final String name, final long time) {
        if (DBG) {
            TLog.e(TLog.class, "Tag " + name + ", Time Consumed = " + (System.currentTimeMillis() - time));
        }
    }

    /**
     * println overloads take a Log priority constant such as Log.DEBUG and default the flag to
     * true.
     */
    public static void println(int priority, Class<?> clazz, String msg, Object... args) {
        println(priority, clazz.getSimpleName(), true, msg, args);
    }

    public static void println(int priority, Class<?> clazz, boolean flag, String msg, Object... args) {
        println(priority, clazz.getSimpleName(), flag, msg, args);
    }

    public static void println(int priority, String tag, String msg, Object... args) {
        println(priority, tag, true, msg, args);
    }

    /**
     * Unlike the level workers, this leaves the tag without the BUILD_NUMBER suffix and takes no
     * Throwable; msg is still formatted, so the %% rule applies.
     */
    public static void println(int priority, String tag, boolean flag, String msg, Object... args) {
        if (globalDebug && flag) {
            Log.println(priority, tag, String.format(msg, args));
        }
    }

    public static void v(Class<?> clazz, String msg) {
        v(clazz.getSimpleName(), msg);
    }

    public static void v(Class<?> clazz, String msg, Object... args) {
        v(clazz.getSimpleName(), msg, args);
    }

    public static void v(Class<?> clazz, Throwable t, String msg, Object... args) {
        v(clazz.getSimpleName(), t, msg, args);
    }

    public static void v(Class<?> clazz, Throwable t, boolean flag, String msg, Object... args) {
        v(clazz.getSimpleName(), t, flag, msg, args);
    }

    public static void v(Class<?> clazz, boolean flag, String msg, Object... args) {
        v(clazz.getSimpleName(), flag, msg, args);
    }

    /**
     * Verbose level mirrors debug, writing through Log.v.
     */
    public static void v(String tag, String msg) {
        if (globalDebug) {
            Log.v(tag + " " + BuildConstants.BUILD_NUMBER, msg);
        }
    }

    public static void v(String tag, String msg, Object... args) {
        v(tag, null, true, msg, args);
    }

    public static void v(String tag, Throwable t, String msg, Object... args) {
        v(tag, t, true, msg, args);
    }

    public static void v(String tag, Throwable t, boolean flag, String msg, Object... args) {
        if (globalDebug && flag) {
            tag = tag + " " + BuildConstants.BUILD_NUMBER;
            if (t != null)
                Log.v(tag, String.format(msg, args), t);
            else
                Log.v(tag, String.format(msg, args));
        }
    }

    public static void v(String tag, boolean flag, String msg, Object... args) {
        v(tag, null, flag, msg, args);
    }

    public static void w(Class<?> clazz, String msg) {
        w(clazz.getSimpleName(), msg);
    }

    public static void w(Class<?> clazz, String msg, Object... args) {
        w(clazz.getSimpleName(), msg, args);
    }

    public static void w(Class<?> clazz, Throwable t, String msg, Object... args) {
        w(clazz.getSimpleName(), t, msg, args);
    }

    public static void w(Class<?> clazz, Throwable t, boolean flag, String msg, Object... args) {
        w(clazz.getSimpleName(), t, flag, msg, args);
    }

    public static void w(Class<?> clazz, boolean flag, String msg, Object... args) {
        w(clazz.getSimpleName(), flag, msg, args);
    }

    /**
     * Warning level mirrors debug, writing through Log.w with the same suffix and gates.
     */
    public static void w(String tag, String msg) {
        if (globalDebug) {
            Log.w(tag + " " + BuildConstants.BUILD_NUMBER, msg);
        }
    }

    public static void w(String tag, String msg, Object... args) {
        w(tag, null, true, msg, args);
    }

    public static void w(String tag, Throwable t, String msg, Object... args) {
        w(tag, t, true, msg, args);
    }

    public static void w(String tag, Throwable t, boolean flag, String msg, Object... args) {
        if (globalDebug && flag) {
            tag = tag + " " + BuildConstants.BUILD_NUMBER;
            if (t != null)
                Log.w(tag, String.format(msg, args), t);
            else
                Log.w(tag, String.format(msg, args));
        }
    }

    public static void w(String tag, boolean flag, String msg, Object... args) {
        w(tag, null, flag, msg, args);
    }

}
