/*
 * Names system property keys for operator roaming, a UICC SMS write setting and a power-saving
 * mode; PROPERTY_SUPER_POWER_SAVING is not final and can be reassigned.
 */
package com.htc.wrap.messaging.com.android.internal.telephony;

public class HtcWrapTelephonyProperties {
    public static final String PROPERTY_OPERATOR_ISROAMING = "gsm.operator.isroaming";
    public static final String PROPERTY_VZW_SMS_WRITE_UICC = "gsm.vzw.sms.writeuicc";
    
    public static String PROPERTY_SUPER_POWER_SAVING = "gsm.pdp.power.saving";
}
