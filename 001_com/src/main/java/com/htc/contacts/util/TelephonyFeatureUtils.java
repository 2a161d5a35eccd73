/*
 * Reads telephony features from the System customization reader, which is created on first use and
 * then shared.
 */
package com.htc.contacts.util;

import com.htc.lib0.customization.HtcWrapCustomizationManager;
import com.htc.lib0.customization.HtcWrapCustomizationReader;

/**
 * TelephonyFeatureUtils - provide utilities for telephony feature.
 *
 */
public class TelephonyFeatureUtils {
    private static HtcWrapCustomizationManager sCustomizationManager = new HtcWrapCustomizationManager();
    private static HtcWrapCustomizationReader sSysCustomizationReader = null;

    public static HtcWrapCustomizationReader getSystemCustomizationReader() {
        if (sSysCustomizationReader == null) {
            sSysCustomizationReader = sCustomizationManager.getCustomizationReader("System", 1, false);
        }
        return sSysCustomizationReader;
    }

    /**
     * True only when radio_type is 7 or 10; a missing value reads as 0 and gives false.
     */
    public static final boolean enableRUIMCard() {
    	return (getSystemCustomizationReader().readInteger("radio_type", 0) == 7
                || getSystemCustomizationReader().readInteger("radio_type", 0) == 10);
    }

}
