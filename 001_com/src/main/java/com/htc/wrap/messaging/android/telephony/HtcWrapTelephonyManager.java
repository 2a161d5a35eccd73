package com.htc.wrap.messaging.android.telephony;

public class HtcWrapTelephonyManager {

	/**
	 * Extended broadcast action string; spelled exactly as receivers must match it.
	 */
	public static final String ACTION_PHONE_STATE_CHANGED_EXT = "android.intent.action.PHONE_STATE_EXT";
	
	/**
	 * 0 means no slot; the real slots start at 10, so a slot value is never a 0-based index.
	 */
	public static final int PHONE_SLOT_NONE                 = 0;
	
	/**
     * Constant indicating phone slot.
     */
    public static final int PHONE_SLOT1                    = 10;
    /**
     * Constant indicating phone slot.
     */
    public static final int PHONE_SLOT2                    = 11;
    
    /**
     * Phone type: sub GSM phone.
     */
    public static final int PHONE_TYPE_SUB_GSM = 5;
}
