/*
 * Wraps the framework retrieve-confirmation PDU, extending the multimedia PDU wrapper, and
 * forwards header accessors to a framework instance through reflection. The class is resolved once
 * when this class loads. A failed lookup leaves it null, after which each constructor only logs
 * and each accessor logs and returns null or 0. Framework objects such as the sender, Cc list and
 * retrieve text come back rewrapped as EncodedStringValue. Byte arrays and the status int are
 * returned as the framework gives them.
 */
package com.htc.wrap.messaging.com.google.android.mms.pdu;

import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.lang.reflect.Constructor;

public class RetrieveConf extends MultimediaMessagePdu {
	private static final String sClassName = "com.google.android.mms.pdu.RetrieveConf";
	private static Class<?> sClass;
	static final String TAG = RetrieveConf.class.getSimpleName();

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

	public RetrieveConf() {
		if (sClass == null) Log.w(TAG, "miss class: " + sClassName);
		else {
			try {
				// The no-argument constructor is looked up reflectively; any failure is printed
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
	public RetrieveConf(Object object) {
		if (sClass == null)
			Log.w(TAG, "miss class: " + sClassName);
		else
			mInstance = object;
	}

	public EncodedStringValue[] getCc() {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return null;
		}
		
		// The result is cast only to Object[] because its elements are framework
		// EncodedStringValue objects, not wrappers.
		Object[] tempObjectArray = (Object[]) HtcWrapUtils.invokeMethod(sClass, mInstance, "getCc", (Class[]) null, (Object[]) null);

		if (tempObjectArray == null) return null;

		int i = tempObjectArray.length;
		// Each framework element is wrapped in order, so a two-element Cc array yields two
		// wrappers at the same indexes.
		EncodedStringValue[] retArray = new EncodedStringValue[i];

		for (int j = 0; j < i; j++) {
			retArray[j] = new EncodedStringValue(tempObjectArray[j]);
		}

		return retArray;
	}

	/**
	 * Reads the content type from this framework class rather than through the inherited wrapper.
	 */
	@Override
	public byte[] getContentType() {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return null;
		}
		
		Object result = HtcWrapUtils.invokeMethod(sClass, mInstance, "getContentType", (Class[])null, (Object[])null);
		
		if (result != null) {
			return (byte[]) result;
		}
		
		return null;
	}

	public void setContentType(byte[] value) {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return;
		}
		
		HtcWrapUtils.invokeMethod(sClass, mInstance, "setContentType", new Class[] { byte[].class }, new Object[] { value });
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
		
		// value must be non-null here, since getmInstance is called on it directly.
		HtcWrapUtils.invokeMethod(sClass, mInstance, "setFrom", new Class[] { EncodedStringValue.getsClass() }, new Object[] { value.getmInstance() });	
	}

	public byte[] getMessageClass() {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return null;
		}

		Object result = HtcWrapUtils.invokeMethod(sClass, mInstance, "getMessageClass", (Class[])null, (Object[])null);
		
		if (result != null) {
			return (byte[]) result;
		}
		
		return null;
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

	public int getRetrieveStatus() {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return 0;
		}

		Object result = HtcWrapUtils.invokeMethod(sClass, mInstance, "getRetrieveStatus", (Class[])null, (Object[])null);
		
		if (result != null) {
			// Reflection boxes the framework int result as Integer; 0 is returned when the class,
			// instance or result is missing.
			return (Integer) result;
		}
		
		return 0;
	}

	public EncodedStringValue getRetrieveText() {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return null;
		}

		Object result = HtcWrapUtils.invokeMethod(sClass, mInstance, "getRetrieveText", (Class[])null, (Object[])null);

		// The framework object is rewrapped so callers only ever see the wrapper type.
		if (result != null) {
			return new EncodedStringValue(result);
		}
		
		return null;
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

}
