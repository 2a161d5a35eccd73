/*
 * Reads a boolean extra: a null intent yields false even when defaultValue is true, and an
 * exception while reading yields defaultValue.
 */
package com.htc.htcdialer.util;

import android.content.Intent;

public class IntentUtils {
    public static boolean getBooleanExtra(Intent in, String name, boolean defaultValue) {
        try {
            return (in != null && in.getBooleanExtra(name, defaultValue));
        } catch (Exception e){
            e.printStackTrace();
            return defaultValue;
        }
    }
}
