/*
 * Exposes the platform quoted-printable decoder through reflection: the class is looked up once
 * when this wrapper is initialized, and decodeQuotedPrintable forwards to its static method.
 */
package com.htc.wrap.messaging.com.google.android.mms.pdu;

import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

public class QuotedPrintable {
	static final String TAG = QuotedPrintable.class.getSimpleName();
    private static Class<?> sClass = null;
    private static final String sClassName = "com.google.android.mms.pdu.QuotedPrintable";

    static {
        init();
    }

	private static void init() {
        try {
        	sClass = HtcWrapUtils.classForName(sClassName);
        } catch (Exception e) {
    		e.printStackTrace();
        }
	}

	/**
	 * Called with a null receiver because the target method is static; returns null when the class
	 * is missing or the call yields null.
	 */
	public static final byte[] decodeQuotedPrintable(byte[] bytes) {
		byte[] retByte = null;
		if (sClass == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			Object tmpValue = HtcWrapUtils.invokeMethod(sClass, null, "decodeQuotedPrintable", new Class[]{byte[].class}, new Object[]{bytes});
			if (tmpValue != null) {
				retByte = (byte[]) tmpValue;
			}
		}
		return retByte;
	}
	
}
