/*
 * Forwards Base64 decoding to the platform PDU Base64 class, which is loaded by reflection once
 * when this class initializes.
 */
package com.htc.wrap.messaging.com.google.android.mms.pdu;

import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

/**
 * Base64 wrapper class
 *
 */
public class Base64 {
	static final String TAG = Base64.class.getSimpleName();

    private static final String sClassName = "com.google.android.mms.pdu.Base64";

    private static Class<?> sClass = null;

    private static void init() {
        try {
        	sClass = HtcWrapUtils.classForName(sClassName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        init();
    }

    /**
     * Decode Base64
     * @param data data to decode
     * @return return decoded data
     */
    public static byte[] decodeBase64(byte[] data) {
    	// Stays null when the class is missing or the reflective call returns null, so callers
    	// must handle a null result.
    	byte[] aryRet = null;

    	if (sClass == null) {
    		Log.w(TAG, "miss class: " + sClassName);
    	}
    	else {
	    	// decodeBase64 is static, so the call has no target object.
	    	Object obj = HtcWrapUtils.invokeMethod(sClass, null, "decodeBase64",
	    			new Class[] {byte[].class}, new Object[] {data});
	    	if (obj != null) {
	    		aryRet = (byte[])obj;
	    	}
    	}
    	return aryRet;
    }
}
