/*
 * Extends the generic wrapper with body, subject, recipient, priority, date and content-type
 * accessors, each forwarded by reflection to a separately loaded class. Both classes keep a
 * private class handle. Inherited methods use the parent's handle and these use this one, both
 * acting on the same mInstance. When the class or instance is missing, getters return a default
 * and setters do nothing.
 */
package com.htc.wrap.messaging.com.google.android.mms.pdu;

import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;
import com.htc.wrap.messaging.com.google.android.mms.InvalidHeaderValueException;

import java.lang.reflect.Constructor;

public class MultimediaMessagePdu extends GenericPdu {
	static final String TAG = MultimediaMessagePdu.class.getSimpleName();
    private static final String sClassName = "com.google.android.mms.pdu.MultimediaMessagePdu";
    private static Class<?> sClass = null;
	
	static {
		init();
	}
	
	private static void init() {
		try {
			sClass = HtcWrapUtils.classForName(sClassName);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public MultimediaMessagePdu() {
		if(sClass == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return;
		}
		try {
			// The implicit super() call has already run, so this overwrites the instance the
			// parent constructor made. If lookup or construction fails, that parent instance
			// stays.
			Constructor<?> ct = sClass.getConstructor((Class[]) null);
			mInstance = ct.newInstance((Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public PduBody getBody() {
		PduBody retPduBody = null;
		if(sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return retPduBody;
		}
		Object obj = HtcWrapUtils.invokeMethod(sClass, mInstance, "getBody", (Class[]) null, (Object[])null);
		if(obj != null) {
			retPduBody = new PduBody(obj);
		}
		return retPduBody;
	}
	
	public void setBody(PduBody body) {
		if(sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return;
		}
		// body must be non-null; its wrapped instance is passed to match PduBody's reflectively
		// loaded class.
		HtcWrapUtils.invokeMethod(sClass, mInstance, "setBody", new Class[]{PduBody.getsClass()}, new Object[]{body.getmInstance()});
	}
	
	public EncodedStringValue getSubject() {
		EncodedStringValue retString = null;
		if(sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return retString;
		}
		Object obj = HtcWrapUtils.invokeMethod(sClass, mInstance, "getSubject", (Class[]) null, (Object[])null);
		if(obj != null) {
			retString = new EncodedStringValue(obj);
		}
		return retString;
	}
	
	public void setSubject(EncodedStringValue value) {
		if(sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return;
		}
		HtcWrapUtils.invokeMethod(sClass, mInstance, "setSubject", new Class[]{EncodedStringValue.getsClass()}, new Object[]{value.getmInstance()});
	}
	
	public EncodedStringValue[] getTo() {
		EncodedStringValue[] retArryString = null;
		if(sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return retArryString;
		}
		// The result is cast to Object[] and each element is rewrapped in order. A null result
		// yields null and an empty array yields an empty array; three recipients give three new
		// EncodedStringValue wrappers.
		Object arryobj[] = (Object[])HtcWrapUtils.invokeMethod(sClass, mInstance, "getTo", (Class[])null, (Object[])null);
		if(arryobj != null) {
			int aryLength = arryobj.length;
			retArryString = new EncodedStringValue[aryLength];
			for(int i = 0; i < aryLength; i++) {
				retArryString[i] = new EncodedStringValue(arryobj[i]);
			}
		}
		return retArryString;
	}

	public int getPriority() {
		// Defaults to 0 when unavailable, unlike getDate, which defaults to -1.
		int retInt = 0;
		if(sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return retInt;
		}
		Object obj = HtcWrapUtils.invokeMethod(sClass, mInstance, "getPriority", (Class[]) null, (Object[]) null);
		if(obj != null) {
			retInt = (Integer)obj;
		}
		return retInt;
	}
	
	public void setPriority(int value) throws InvalidHeaderValueException {
		if(sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return;
		}
		// int.class selects the primitive overload while the int itself is autoboxed into the
		// argument array.
		HtcWrapUtils.invokeMethod(sClass, mInstance, "setPriority", new Class[]{int.class}, new Object[]{value});
	}
	
	public long getDate() {
		long retlong = -1;
		if(sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return retlong;
		}
		Object obj = HtcWrapUtils.invokeMethod(sClass, mInstance, "getDate", (Class[]) null, (Object[]) null);
		if(obj != null) {
			retlong = (Long)obj;
		}
		return retlong;
	}
	
	public void setDate(long value)  {
		if(sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return;
		}
		HtcWrapUtils.invokeMethod(sClass, mInstance, "setDate", new Class[]{long.class}, new Object[]{value});
	}
	
	public byte[] getContentType() {
		byte[] retValue = null;
		if(sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return retValue;
		}
		// The byte array is returned exactly as the call produced it, or null when unavailable.
		retValue = (byte[])HtcWrapUtils.invokeMethod(sClass, mInstance, "getContentType", (Class[]) null, (Object[]) null);
		if(retValue != null) {
			return retValue;
		}
		return null;
	}
}
