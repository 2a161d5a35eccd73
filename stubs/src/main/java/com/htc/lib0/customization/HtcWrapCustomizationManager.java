/*
 * Stand-in for the vendor framework's customization manager, which hands out the operator
 * build's named customization readers. This is no operator build: every reader answers the default
 * its caller passes, and the customer ID is empty.
 */
package com.htc.lib0.customization;

public class HtcWrapCustomizationManager {

    public HtcWrapCustomizationReader getCustomizationReader(String readerName, int requiredVersion,
            boolean require) {
        return new HtcWrapCustomizationReader();
    }

    /** The customer ID of the build; none here. */
    public String readCID() {
        return "";
    }
}
