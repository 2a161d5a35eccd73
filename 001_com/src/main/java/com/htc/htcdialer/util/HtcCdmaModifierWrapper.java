package com.htc.htcdialer.util;

import com.htc.lib3.phonecontacts.telephony.HtcCdmaModifier;

/**
 * Static pass-throughs to HtcCdmaModifier caller-name helpers. Only isN11Number absorbs
 * NoSuchMethodException and reports false; the other methods pass that exception on to their
 * callers.
 */
public class HtcCdmaModifierWrapper {

    /**
     * A NoSuchMethodException from the library is swallowed, and the result stays false.
     */
    public static boolean isN11Number(String callerName) {
        boolean result = false;
        try {
            result = HtcCdmaModifier.isN11Number(callerName);
        } catch (NoSuchMethodException e) {
        }
        return result;
    }

    public static String getEmergencyDisplaySprint() throws NoSuchMethodException {
        return HtcCdmaModifier.getEmergencyDisplaySprint();
    }

    public static String getACGServiceName(String callerName) throws NoSuchMethodException {
        return HtcCdmaModifier.getACGServiceName(callerName);
    }

    public static String getCellSouthCallerName(String callerName) throws NoSuchMethodException {
        return HtcCdmaModifier.getCellSouthCallerName(callerName);
    }

    public static String overwriteCallerName(String callerName) throws NoSuchMethodException {

        return HtcCdmaModifier.overwriteCallerName(callerName);
    }
}
