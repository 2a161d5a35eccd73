/*
 * Gates the library's Android log output. Each method prints only when the device debug flag is
 * set or the shared CSBICLIENT tag is loggable at that method's level. The message keeps the
 * caller's own tag.
 */
package com.htc.BiLogClient;

import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

class DebugLog {
    static void d(String tag, String log){
        if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag || Log.isLoggable(BiLogger.DEBUG_TAG, Log.DEBUG)){
            Log.d(tag, log);
        }
    }

    static void e(String tag, String log){
        if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag || Log.isLoggable(BiLogger.DEBUG_TAG, Log.ERROR)){
            Log.e(tag, log);
        }
    }

    static void e(String tag, String log, Exception ex){
        if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag || Log.isLoggable(BiLogger.DEBUG_TAG, Log.ERROR)){
            Log.e(tag, log, ex);
        }
    }
}
