/*
 * Holds the intent extra key and state value strings used with ICC card state broadcasts: loaded,
 * ready, hot-swap inserted and hot-swap absent.
 */
package com.htc.wrap.messaging.com.android.internal.telephony;

public class HtcWrapIccCardConstants {
    public static final String INTENT_KEY_ICC_STATE = "ss";
    public static final String INTENT_VALUE_ICC_LOADED = "LOADED";
    public static final String INTENT_VALUE_ICC_READY = "READY";
    public static final String INTENT_VALUE_ICC_HOT_SWAP_INSERTED =
        "ICC_HOT_SWAP_INSERTED";
    public static final String INTENT_VALUE_ICC_HOT_SWAP_ABSENT =
        "ICC_HOT_SWAP_ABSENT";
}
