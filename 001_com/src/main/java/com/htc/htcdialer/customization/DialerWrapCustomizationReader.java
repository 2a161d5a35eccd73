/*
 * Wraps HtcWrapCustomizationReader reads so that a null reader is tolerated. Each method returns
 * the caller's default when the reader is null, and otherwise passes the name and default to the
 * reader's matching read method. Readers from DialerWrapCustomizationManager can therefore be used
 * without a null check first.
 */
package com.htc.htcdialer.customization;

import com.htc.lib0.customization.HtcWrapCustomizationReader;

/**
 * HtcWrapCustomizationReader related utilities
 */
public class DialerWrapCustomizationReader {
    public static int readInteger(HtcWrapCustomizationReader reader, final String name, final int defaultValue) {
        return (reader != null) ? reader.readInteger(name, defaultValue) : defaultValue;
    }

    public static String readString(HtcWrapCustomizationReader reader, final String name, final String defaultValue) {
        return (reader != null) ? reader.readString(name, defaultValue) : defaultValue;
    }

    public static boolean readBoolean(HtcWrapCustomizationReader reader, final String name, final boolean defaultValue) {
        return (reader != null) ? reader.readBoolean(name, defaultValue) : defaultValue;
    }

    public static byte readByte(HtcWrapCustomizationReader reader, final String name, final byte defaultValue) {
        return (reader != null) ? reader.readByte(name, defaultValue) : defaultValue;
    }

    /**
     * With a null reader, the caller's own array reference is returned, so changing the result
     * also changes the array that was passed in as the default.
     */
    public static int[] readIntArray(HtcWrapCustomizationReader reader, final String name, final int[] defaultValue) {
        return (reader != null) ? reader.readIntArray(name, defaultValue) : defaultValue;
    }

    public static String[] readStringArray(HtcWrapCustomizationReader reader, final String name, final String[] defaultValue) {
        return (reader != null) ? reader.readStringArray(name, defaultValue) : defaultValue;
    }

}
