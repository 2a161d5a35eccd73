/*
 * Collects phone constants: intent extra keys for phone type and slot, the enableMMS and
 * enableHIPRI feature strings, and integer codes for slots and a sub-GSM phone type.
 */
package com.htc.wrap.messaging.com.android.internal.telephony;

public class HtcWrapPhone {
    public static final String PHONE_TYPE_KEY = "phone_type";
    public static final String FEATURE_ENABLE_MMS = "enableMMS";
    public static final String FEATURE_ENABLE_HIPRI = "enableHIPRI";

    public static final String PHONE_SLOT_KEY = "phone_slot";

    public static final int PHONE_SLOT_1 = 10;
    public static final int PHONE_SLOT_2 = 11;
    public static final int PHONE_SLOT_NONE = 0;
    public static final int PHONE_TYPE_SUB_GSM = 5;
}
