/*
 * Wraps the framework read-receipt PDU class through reflection, like the other PDU wrappers. The
 * class is resolved once in a static block. The full constructor builds a framework instance from
 * wrapped arguments. Getters and setters forward to that instance, or log and return a fallback
 * when it or the class is missing.
 */
package com.htc.wrap.messaging.com.google.android.mms.pdu;

import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;
import com.htc.wrap.messaging.com.google.android.mms.InvalidHeaderValueException;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;

public class ReadRecInd extends GenericPdu {
	private static final String sClassName = "com.google.android.mms.pdu.ReadRecInd";
	private static Class<?> sClass;
	static final String TAG = ReadRecInd.class.getSimpleName();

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

	public ReadRecInd(EncodedStringValue from, byte[] messageId, int mmsVersion, int readStatus, EncodedStringValue[] to) throws InvalidHeaderValueException {
		if (sClass == null) Log.w(TAG, "miss class: " + sClassName);
		else {
			try {
				// array type of the framework EncodedStringValue, for the constructor lookup
				Class<?> clazz = Class.forName("[Lcom.google.android.mms.pdu.EncodedStringValue;");
				// A null to array, a null element or a null from throws inside this try, so the
				// exception is only printed and mInstance stays unset.
				int length = to.length;
				// Builds a real array of the framework element type so it matches the
				// constructor's array parameter; for example, two wrappers give a length-2 array
				// holding their two framework objects in order.
				Object[] tempObjectArray = (Object[])Array.newInstance(EncodedStringValue.getsClass(), length);
				
				for (int i = 0; i < length; i++) {
					tempObjectArray[i] = to[i].getmInstance();
				}

				Constructor<?> con = sClass.getConstructor(EncodedStringValue.getsClass(), byte[].class, int.class, int.class, clazz);
				mInstance = con.newInstance(from.getmInstance(), messageId, mmsVersion, readStatus, tempObjectArray);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adopts an existing framework object as given; nothing is stored when the class failed to
	 * load.
	 */
	public ReadRecInd(Object object) {
		if (sClass == null)
			Log.w(TAG, "miss class: " + sClassName);
		else
			mInstance = object;
	}
	
	public long getDate() {
		long ret = -1L;
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return ret;
		}

		// -1L is the fallback value, the same one returned early when the class or instance is
		// missing.
		ret = HtcWrapUtils.invokeMethod(sClass, mInstance,
				"getDate", (Class[]) null,
				(Object[]) null, -1L);

		return ret;
	}

	public void setDate(long value) {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return;
		}

		HtcWrapUtils.invokeMethod(sClass, mInstance,
				"setDate", new Class[] { long.class },
				new Object[] { value });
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
}
