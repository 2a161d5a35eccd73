package com.daltedex.smartdialer.utils;

import android.text.TextUtils;

import com.daltedex.smartdialer.utils.debug.TLog;

/**
 * This is a static class contains some platform dependent information and
 * functionality
 * 
 */
public class HardwareUtils {
    /**
     * Cached result; the empty string means "not yet computed", so the first call fills it and
     * later calls return it unchanged.
     */
    private static String sCpu = "";

    /**
     * Obtain CPU architecture of current system. Return "x64" if current system
     * is 64-bit system or else x32.
     * 
     * @return CPU architecture
     */
    public static String getCpuArchitecture() {
        if (!TextUtils.isEmpty(sCpu)) {
            return sCpu;
        }
        String arch = System.getProperty("os.arch");
        TLog.e("HardwareUtils", arch);
        // Any "os.arch" value containing "64" counts as 64-bit, e.g. "aarch64" gives "x64" and
        // "armv7l" gives "x32".
        if (arch.contains("64")) {
            sCpu = "x64";
        } else {
            sCpu = "x32";
        }
        return sCpu;
    }


}
