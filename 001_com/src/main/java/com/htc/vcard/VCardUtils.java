package com.htc.vcard;

import com.htc.lib0.customization.HtcWrapCustomizationManager;
import com.htc.lib0.customization.HtcWrapCustomizationReader;

/** vCard helpers; the operator builds (KDDI, SoftBank) whose vCards differ are told by the contacts customization. */
public class VCardUtils {
    private static HtcWrapCustomizationReader sReader;

    private static synchronized HtcWrapCustomizationReader reader() {
        if (sReader == null) {
            sReader = new HtcWrapCustomizationManager().getCustomizationReader("HtcContacts", 1, false);
        }
        return sReader;
    }

    public static boolean isKDDI() {
        return reader().readBoolean("enableKDDICustomization", false);
    }

    public static boolean isSBM() {
        return reader().readBoolean("enableSBMCustomization", false);
    }
}
