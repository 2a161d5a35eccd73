/*
 * Formats a thread's stack trace as indented lines, one frame per line, and writes it to the debug
 * log under a tag the caller supplies.
 */
package com.htc.contacts.util;

import android.text.TextUtils;
import android.util.Log;

public final class DebugUtil {
    public static final boolean DEBUG = true;

    public static void dumpStackTraceToDebug(String tag) {
        // A null or empty tag logs nothing.
        if (!TextUtils.isEmpty(tag)) {
            Log.d(tag, "Stack: " + stackTraceToString(Thread.currentThread().getStackTrace()));
        }
    }

    public static String stackTraceToString(StackTraceElement[] e) {
        StringBuilder sb = new StringBuilder();
        // The output starts with a newline so the first frame sits on its own line; an empty array
        // yields just "\n".
        sb.append("\n");
        for (StackTraceElement aE : e) {
            sb.append("  ");
            sb.append(aE.toString());
            sb.append("\n");
        }
        return sb.toString();
    }
}
