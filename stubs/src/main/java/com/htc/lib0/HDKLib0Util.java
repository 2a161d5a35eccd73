/*
 * Stand-in for the vendor framework's HDK (device kit) version helper. There is no vendor
 * framework on this device, so the HDK base version is 0 and the wrappers that check it take their
 * plain-Android paths. HDKException is the checked exception those wrappers throw.
 */
package com.htc.lib0;

public class HDKLib0Util {

    /** No vendor HDK is present: version 0. */
    public static float getHDKBaseVersion() {
        return 0.0F;
    }

    public static class HDKException extends Exception {

        public HDKException() {
            super();
        }

        public HDKException(String message) {
            super(message);
        }
    }
}
