/*
 * Decides whether the device runs with more than one SIM, and of which kind. isMultiSimEnabled
 * asks TelephonyManager through reflection. getPhoneTypeBySlot maps a slot to its first
 * subscription id through WrapSubscriptionManager and reads that subscription's phone type through
 * WrapTelephonyManager. isDDProject and isDSProject combine the two and classify the device by the
 * phone type of the SUB1 slot.
 */
package com.htc.dialerservice.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.htc.dialerservice.DialerServiceApp;
import com.htc.internal.telephony.WrapPhoneConstants;
import com.htc.dialerservice.telephony.WrapSubscriptionManager;
import com.htc.dialerservice.telephony.WrapTelephonyManager;
import com.htc.dialerservicelib.reflect.PhoneReflector;

/**
 * Helper class for DSDA project.
 */
public class DualModeUtil {

    public static final String KEY_PREFERRED_CARD = "key_preferred_card";
    public static final int SLOT_TYPE_CARD_1 = WrapPhoneConstants.SUB1;
    public static final int SLOT_TYPE_CARD_2 = WrapPhoneConstants.SUB2;

    /**
     * CDMA when FeatureUtil.IS_CHNIA is set, GSM otherwise; the value is fixed when the class
     * loads.
     */
    public static final int PHONE_TYPE_DEFAULT = FeatureUtil.IS_CHNIA ? TelephonyManager.PHONE_TYPE_CDMA
            : TelephonyManager.PHONE_TYPE_GSM;

    public static boolean isDDProject(Context context) {
        // && short-circuits, so the slot lookup runs only when multi-SIM is enabled.
        return isMultiSimEnabled(context)
                && getPhoneTypeBySlot(context, WrapPhoneConstants.SUB1) == WrapPhoneConstants.PHONE_TYPE_CDMA;
    }

    public static boolean isDSProject(Context context) {
        return isMultiSimEnabled(context)
                && getPhoneTypeBySlot(context, WrapPhoneConstants.SUB1) == WrapPhoneConstants.PHONE_TYPE_GSM;
    }

    /**
     * Returns 0 when the slot has no subscription id, because indexing a null or empty array
     * throws and is caught, or when the phone type cannot be read.
     */
    public static int getPhoneTypeBySlot(Context context, int slot) {
        long[] subId = WrapSubscriptionManager.getSubId(slot);
        int type = 0;

        try {
            Object[] parameters = new Object[1];
            parameters[0] = subId[0];
            type = WrapTelephonyManager.getCurrentPhoneTypeBySubId(context, subId[0]);
            
        } catch (Exception e) {
            e.printStackTrace();
        }

        return type;
    }

    public static boolean isDualModeProject() {
        return DialerServiceApp.isDualModePorject();
    }

    public static boolean isMultiSimEnabled(Context context) {

        boolean bsubActive = false;

        try {
            // get TelephonyManager
            TelephonyManager telephonyManager = DialerUtils.getTelephonyManager(context);
            Object[] parameters = null;

            // Any failure, or a null result, leaves the answer false.
            Object booleanObject = PhoneReflector.invokeMethod(telephonyManager, parameters,"isMultiSimEnabled", null);
            if (booleanObject != null) {
                bsubActive = (Boolean) booleanObject;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bsubActive;
    }
}
