/*
 * Reads two feature switches from a System customization reader that is created on first use and
 * shared through a static field. isChinaSense reads one boolean, and isSupportTouchPal reads a
 * second boolean only when the first is true.
 */
package com.htc.people.util;

import com.htc.lib0.customization.HtcWrapCustomizationManager;
import com.htc.lib0.customization.HtcWrapCustomizationReader;

public class FeatureUtil {
    private static HtcWrapCustomizationManager sCustomizationManager = new HtcWrapCustomizationManager();
    private static HtcWrapCustomizationReader sSysCustomizationReader = null;

    public static HtcWrapCustomizationReader getSystemCustomizationReader() {
        // The reader is created on first call and cached; if the manager returns null, nothing is
        // cached and the next call asks again.
        if (sSysCustomizationReader == null) {
            sSysCustomizationReader = sCustomizationManager.getCustomizationReader("System", 1, false);
        }
        return sSysCustomizationReader;
    }

    public static final boolean isChinaSense() {
        boolean isChinaSense = false;

        HtcWrapCustomizationReader customizationReader = getSystemCustomizationReader();
        // With no reader, the result stays false; otherwise the stored value is read, with false
        // passed as the second argument.
        if (customizationReader != null) {
            // Query "support_china_sense_feature" property from the System customization
            isChinaSense = customizationReader.readBoolean("support_china_sense_feature", isChinaSense);
        }

        return isChinaSense;
    }

    public static final boolean isSupportTouchPal() {
        // Starting from isChinaSense means the second property is read only when the first is
        // true; otherwise the result stays false.
        boolean isSupportTouchPal = isChinaSense();

        if (isSupportTouchPal) {
            HtcWrapCustomizationReader customizationReader = getSystemCustomizationReader();
            if (customizationReader != null) {
                // Query "support_china_sense_typeb_new_feature" property from the System customization
                isSupportTouchPal = customizationReader.readBoolean("support_china_sense_typeb_new_feature", true);
            }
        }

        return isSupportTouchPal;
    }
}
