package com.brasavik.rcs.utils.logger;

import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

/**
 * The RCS client's log, one a class; it logs while the debug flag is on.
 */
public class Logger {
    private static final String TAG = "RCS";
    private final String name;

    private Logger(String name) {
        this.name = name;
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public boolean isActivated() {
        return HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    }

    public void debug(String message) {
        Log.d(TAG, name + ": " + message);
    }

    public void info(String message) {
        Log.i(TAG, name + ": " + message);
    }

    public void error(String message) {
        Log.e(TAG, name + ": " + message);
    }
}
