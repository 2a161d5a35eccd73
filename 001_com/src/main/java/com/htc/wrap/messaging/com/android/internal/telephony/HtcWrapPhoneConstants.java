/*
 * Mirrors phone constants and exposes the hidden PhoneConstants$State enum through reflection. The
 * static initializer loads that enum class into sEnum_State. The nested State class resolves IDLE,
 * RINGING and OFFHOOK by name on its first use. Its initializers read sEnum_State, so the outer
 * class is always initialized first. If the enum class is absent, all three stay null and callers
 * must null-check them.
 */
package com.htc.wrap.messaging.com.android.internal.telephony;

import com.htc.wrap.messaging.HtcWrapUtils;

public class HtcWrapPhoneConstants {

	private static final String CLS_STATE				  = "com.android.internal.telephony.PhoneConstants$State";
	
	private static Class<?>     sEnum_State               	= null;
	
	public static final String APN_TYPE_ALL = "*";
    public static final String APN_TYPE_MMS = "mms";	
	
	 static final String PHONE_SLOT_KEY       = "phone_slot";
	    static final String PHONE_TYPE_KEY       = "phone_type";
	    public static final String PHONE_NAME_KEY       = "phoneName";
	    public static final String STATE_KEY            = "state";
	    public static final String NETWORK_UNAVAILABLE_KEY = "networkUnvailable";

	    static final int PHONE_SLOT_NONE = 0;
	    static final int PHONE_SLOT_1 = 10;
	    static final int PHONE_SLOT_2 = 11;
	    static final int PHONE_TYPE_SUB_GSM = 5;
	    
	    public static final int APN_ALREADY_ACTIVE     = 0;
	    public static final int APN_REQUEST_STARTED    = 1;
	

    public static class State {
    	public static  Enum<?>  IDLE     = getEnum("IDLE");
    	public static  Enum<?>  RINGING  = getEnum("RINGING");
    	public static  Enum<?>  OFFHOOK  = getEnum("OFFHOOK");
    	
    	private static Enum<?> getEnum(String name) {
    		// Enum.valueOf throws IllegalArgumentException when the loaded enum lacks the name,
    		// which would fail State's class initialization.
    		return (sEnum_State == null) ? null : Enum.valueOf((Class)sEnum_State, name);
    	}
    }

    private static void  init() {
    		sEnum_State    			= HtcWrapUtils.classForName(CLS_STATE);
    }
    static {
    		init();
    }
}
