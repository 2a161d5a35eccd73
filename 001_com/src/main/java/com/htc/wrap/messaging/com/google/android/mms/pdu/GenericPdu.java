/*
 * Wraps an object of a platform PDU class that is loaded by name through reflection, so callers
 * never link against that class. The static block resolves the class once. Constructors either
 * build a fresh instance or adopt an existing object, and each accessor forwards by method name to
 * HtcWrapUtils.invokeMethod on mInstance. When the class failed to load or no instance is held,
 * methods log a warning and return a default instead of throwing.
 */
package com.htc.wrap.messaging.com.google.android.mms.pdu;

import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;
import com.htc.wrap.messaging.com.google.android.mms.InvalidHeaderValueException;

import java.lang.reflect.Constructor;

public class  GenericPdu {
	static final String TAG = GenericPdu.class.getSimpleName();
    private static final String sClassName = "com.google.android.mms.pdu.GenericPdu";
    /**
     * Stays null when loading fails, and every method checks it first. Its null initializer sits
     * above the static block, so it runs before init() assigns the class; moved below, it would
     * reset the loaded class to null.
     */
    private static Class<?> sClass = null;

    // the real instance
    protected Object mInstance = null;
	
	static {
		init();
	}
	
	public GenericPdu() {
		if(sClass == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return;
		}
		try {
			// Null type and argument arrays select the public no-argument constructor. Any failure
			// is printed and leaves mInstance null.
			Constructor<?> ct = sClass.getConstructor((Class[]) null);
			mInstance = ct.newInstance((Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public GenericPdu(Object object) {
		if(sClass == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return;
		}
		else {
			// Adopts the given object as is, with no type check; HtcMmsPduUtils uses this to
			// rewrap one object as a more specific type.
			mInstance = object;
		}
	}
	
	private static void init() {
		try {
			sClass = HtcWrapUtils.classForName(sClassName);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Class<?> getsClass() {
		return sClass;
	}
	
	public int getMessageType() {
		// -1 is returned when the class or instance is missing or the call yields null, and
		// HtcMmsPduUtils then treats it as an unrecognized type.
		int retint = -1;
		if(sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return retint;
		}
		Object obj = HtcWrapUtils.invokeMethod(sClass, mInstance, "getMessageType", (Class[]) null, (Object[]) null);
		if(obj != null) {
			retint = (Integer) obj;
		}
		return retint;
	}
	
	public void setMmsVersion(int value) throws InvalidHeaderValueException {
		if(sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return;
		}
		HtcWrapUtils.invokeMethod(sClass, mInstance, "setMmsVersion", new Class[]{int.class}, new Object[]{Integer.valueOf(value)});
	}
	
	public EncodedStringValue getFrom() {
		EncodedStringValue value = null;
		if(sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return value;
		}
		Object obj = HtcWrapUtils.invokeMethod(sClass, mInstance, "getFrom", (Class[]) null, (Object[])null);
		if(obj != null) {
			value = new EncodedStringValue(obj);
		}
		return value;
	}
	
	public void setFrom(EncodedStringValue value) {
		if(sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return;
		}
		// value must be non-null because its wrapped instance is read here.
		HtcWrapUtils.invokeMethod(sClass, mInstance, "setFrom", new Class[]{EncodedStringValue.getsClass()}, new Object[]{value.getmInstance()});
	}
	public void setPhoneType(int phoneType) {
		if(sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return;
		}
		HtcWrapUtils.invokeMethod(sClass, mInstance, "setPhoneType", new Class[]{int.class}, new Object[]{Integer.valueOf(phoneType)});
	}

	public int getPhoneType() {
		int retint = -1;
		if(sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return retint;
		}
		Object obj = HtcWrapUtils.invokeMethod(sClass, mInstance, "getPhoneType", (Class[]) null, (Object[]) null);
		if(obj != null) {
			retint = (Integer) obj;
		}
		return retint;
	}
	
	public void setSimSlot(int simSlot) {
		if(sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return;
		}
		HtcWrapUtils.invokeMethod(sClass, mInstance, "setSimSlot", new Class[]{int.class}, new Object[]{Integer.valueOf(simSlot)});
	}

	public int getSimSlot() {
		int retint = -1;
		if(sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return retint;
		}
		Object obj = HtcWrapUtils.invokeMethod(sClass, mInstance, "getSimSlot", (Class[]) null, (Object[]) null);
		if(obj != null) {
			retint = (Integer) obj;
		}
		return retint;
	}
	
	public Object getmInstance() {
		return mInstance;
	}
}
