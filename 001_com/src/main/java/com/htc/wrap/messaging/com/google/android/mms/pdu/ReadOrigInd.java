/*
 * Wraps a framework read-origination PDU class, loaded by name, and forwards each getter and
 * setter to a held instance of it through reflection. The static block resolves the class once.
 * Every instance method then checks both that class and the wrapped instance; if either is absent,
 * it logs a warning and returns a fallback value. Framework objects returned by getFrom are
 * rewrapped in EncodedStringValue, and wrapped arguments going the other way are unwrapped with
 * getmInstance.
 */
package com.htc.wrap.messaging.com.google.android.mms.pdu;

import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.lang.reflect.Constructor;

public class ReadOrigInd extends GenericPdu {
	private static final String sClassName = "com.google.android.mms.pdu.ReadOrigInd";
	private static Class<?> sClass;
	static final String TAG = ReadOrigInd.class.getSimpleName();

	/**
	 * A failure here is only printed and leaves sClass null, which makes every constructor and
	 * accessor below fall back.
	 */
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

	public ReadOrigInd() {
		if (sClass == null) Log.w(TAG, "miss class: " + sClassName);
		else {
			try {
				// Looks up the public no-argument constructor reflectively; any failure is printed
				// and leaves mInstance unset.
				Constructor<?> con = sClass.getConstructor((Class[]) null);
				mInstance = con.newInstance((Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Adopts an existing framework object as given, with no type check; nothing is stored when the
	 * class failed to load.
	 */
	public ReadOrigInd(Object object) {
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

	@Override
	public EncodedStringValue getFrom() {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return null;
		}

		Object tempObject = HtcWrapUtils.invokeMethod(sClass, mInstance, "getFrom", (Class[]) null, (Object[]) null);

		if (tempObject != null) {
			return new EncodedStringValue(tempObject);
		}
		
		return null;
	}

	@Override
	public void setFrom(EncodedStringValue value) {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return;
		}
		
		// The parameter type comes from EncodedStringValue.getsClass() so the lookup matches the
		// framework signature; a null value is passed through as null.
		HtcWrapUtils.invokeMethod(sClass, mInstance, "setFrom", new Class[] { EncodedStringValue.getsClass() }, new Object[] { value == null ? null : value.getmInstance() });	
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

	public int getReadStatus() {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return 0;
		}
		
		Object result = HtcWrapUtils.invokeMethod(sClass, mInstance, "getReadStatus", (Class[])null, (Object[])null);
		
		if (result != null) {
			return (Integer) result;
		}
		
		return 0;
	}
}
