/*
 * Holds two constants, a sentinel slot id of -1000 and a log tag.
 */
package com.htc.dialerservicelib.telephony;

public class WrapSubscriptionManager {

    public static final int INVALID_SLOT_ID = -1000;
    private static final String LOG_TAG = "WrapSubscriptionManager";

}
