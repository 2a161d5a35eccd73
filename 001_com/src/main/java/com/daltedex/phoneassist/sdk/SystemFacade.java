package com.daltedex.phoneassist.sdk;

/**
 * The promotion assistant's access to the system clock and properties.
 */
public class SystemFacade {

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static void setProperty(String key, String value) {
        System.setProperty(key, value);
    }
}
