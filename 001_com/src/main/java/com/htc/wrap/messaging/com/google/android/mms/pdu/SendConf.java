/*
 * Wraps the framework send-confirmation PDU through reflection and exposes getters for its message
 * id, response status, transaction id and response text. The framework class is resolved once at
 * class load. Each getter checks that class and the wrapped instance, logging and returning null
 * or 0 when either is missing. Response text is rewrapped as EncodedStringValue.
 */
package com.htc.wrap.messaging.com.google.android.mms.pdu;

import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;
import com.htc.wrap.messaging.com.google.android.mms.InvalidHeaderValueException;

import java.lang.reflect.Constructor;

public class SendConf extends GenericPdu {
	private static final String sClassName = "com.google.android.mms.pdu.SendConf";
	private static Class<?> sClass;	
	static final String TAG = SendConf.class.getSimpleName();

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
	 * Creates a fresh framework instance with its public no-argument constructor; reflection
	 * failures are printed rather than thrown, leaving mInstance unset.
	 */
	public SendConf() throws InvalidHeaderValueException {
		if (sClass == null) Log.w(TAG, "miss class: " + sClassName);
		else {
			try {
				Constructor<?> con = sClass.getConstructor((Class[]) null);
				mInstance = con.newInstance((Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores an existing framework object as given, with no type check, only when the class
	 * loaded.
	 */
	public SendConf(Object object) {
		if (sClass == null) Log.w(TAG, "miss class: " + sClassName);
		else mInstance = object;
	}

	public byte[] getMessageId() {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return null;
		}

		Object result = HtcWrapUtils.invokeMethod(sClass, mInstance, "getMessageId", (Class[])null, (Object[])null);
		
		if (result != null) {
			return (byte[]) result;
		}
		
		return null;
	}

	public int getResponseStatus() {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return 0;
		}

		Object result = HtcWrapUtils.invokeMethod(sClass, mInstance, "getResponseStatus", (Class[])null, (Object[])null);
		
		if (result != null) {
			// The reflective call boxes the framework int as Integer; 0 is returned when nothing
			// is available.
			return (Integer) result;
		}
		
		return 0;
	}

	public byte[] getTransactionId() {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return null;
		}

		Object result = HtcWrapUtils.invokeMethod(sClass, mInstance, "getTransactionId", (Class[])null, (Object[])null);
		
		if (result != null) {
			return (byte[]) result;
		}
		
		return null;
	}

	public EncodedStringValue getResponseText() {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return null;
		}
		
		Object result = HtcWrapUtils.invokeMethod(sClass, mInstance, "getResponseText", (Class[])null, (Object[])null);

		// The framework text object is rewrapped so callers work only with the wrapper type.
		if (result != null) {
			return new EncodedStringValue(result);
		}
		
		return null;
	}
}
