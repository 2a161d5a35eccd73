/*
 * Looks up telephony constant values at class initialisation by reading the fields of the same
 * names on PhoneConstants through PhoneReflector. If a lookup throws or returns something that is
 * not an Integer, the constant becomes 0, so several constants can end up with the same value.
 */
package com.htc.internal.telephony;

import android.util.Log;

import com.htc.reflect.PhoneReflector;

public class WrapPhoneConstants {
    private static final String LOG_TAG = "WrapPhoneConstants";
    public static final int SUB1 = getIntDef("SUB1");
    public static final int SUB2 = getIntDef("SUB2");

    public static final int PHONE_TYPE_NONE = getIntDef("PHONE_TYPE_NONE");
    public static final int PHONE_TYPE_CDMA = getIntDef("PHONE_TYPE_CDMA");
    public static final int PHONE_TYPE_GSM = getIntDef("PHONE_TYPE_GSM");

    private static final int getIntDef(String fieldName) {
        int ret = 0;
        try {
            Object invoker = PhoneReflector.invokeField("com.android.internal.telephony.PhoneConstants", fieldName);
            if (invoker instanceof Integer) {
                ret =(Integer)invoker;
            }
        } catch (Exception e) {
            // Failures are logged with the field name and then swallowed, so class loading never
            // fails because of a missing field.
            Log.w(LOG_TAG, "getIntDef effor: " + fieldName, e);
        }
        return ret;
    }
}
