/*
 * Stand-in for a named reader of the operator build's customization values. No operator
 * customization exists here, so each read answers the default the caller passes.
 */
package com.htc.lib0.customization;

public class HtcWrapCustomizationReader {

    public boolean readBoolean(String name, boolean defaultValue) {
        return defaultValue;
    }

    public int readInteger(String name, int defaultValue) {
        return defaultValue;
    }

    public String readString(String name, String defaultValue) {
        return defaultValue;
    }

    public byte readByte(String name, byte defaultValue) {
        return defaultValue;
    }

    public int[] readIntArray(String name, int[] defaultValue) {
        return defaultValue;
    }

    public String[] readStringArray(String name, String[] defaultValue) {
        return defaultValue;
    }
}
