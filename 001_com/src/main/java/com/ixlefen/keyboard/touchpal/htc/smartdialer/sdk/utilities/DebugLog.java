package com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.utilities;

import android.util.Log;

/**
 * The handwriting engine's debug log.
 */
public class DebugLog {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
