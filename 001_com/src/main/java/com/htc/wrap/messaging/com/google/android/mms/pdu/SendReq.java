/*
 * Mirrors a send-request PDU class that is loaded by name when this class initializes, and
 * forwards each getter and setter to a wrapped instance of it through reflection. The static
 * initializer resolves sClass once. A constructor then either builds a new hidden instance or
 * adopts an existing one. Every accessor first checks that both the class and the instance exist;
 * if either is missing it logs a warning and returns null or does nothing. Address arrays are
 * converted in both directions: getters wrap each hidden element in an EncodedStringValue, and
 * setters unwrap each element into an array of the hidden element type.
 */
package com.htc.wrap.messaging.com.google.android.mms.pdu;

import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;
import com.htc.wrap.messaging.com.google.android.mms.InvalidHeaderValueException;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;

public class SendReq extends MultimediaMessagePdu {
	static final String TAG = SendReq.class.getSimpleName();
	
	/**
	 * Fully qualified name of the hidden class that every call in this wrapper is forwarded to.
	 */
	private static final String sClassName = "com.google.android.mms.pdu.SendReq";
	/**
	 * Stays null when lookup fails, and every method tests it before forwarding.
	 */
	private static Class<?> sClass;

	static {
		// Runs once, before any constructor, so constructors and accessors can rely on sClass
		// being already decided.
		init();
	}
	
	private static void init()
	{
		try {
			sClass = HtcWrapUtils.classForName(sClassName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public SendReq() {
		if (sClass == null) {
			Log.w(TAG, "miss class: " + sClassName);
			// mInstance is left unset, so every later accessor logs a warning and returns its
			// default.
			return;
		} else {
			try {
				// getConstructor only finds a public no-argument constructor, and any failure here
				// also leaves mInstance unset.
				Constructor<?> constructor = sClass.getConstructor();
				mInstance = constructor.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public SendReq(Object object) {
		if (sClass == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return;
		} else {
			// The object is stored without a type check; later reflective calls look methods up on
			// sClass, so it is expected to be an instance of that class.
			mInstance = object;
		}
	}
	
	/**
	 * Returns null when the hidden class could not be loaded.
	 */
	public static Class<?> getsClass() {
		return sClass;
	}
	
	public EncodedStringValue[] getBcc() {
		if (sClass != null && mInstance != null) {
			// Null parameter types and arguments select the no-argument getter.
			Object[] bcc = (Object[])HtcWrapUtils.invokeMethod(sClass, mInstance, "getBcc", null, null);
			if (bcc != null) {
				int size = bcc.length;
				// For example, a hidden array of two entries yields a wrapper array of two, with
				// each element wrapped in the same order.
				EncodedStringValue[] bccC = new EncodedStringValue[size];
				for (int i=0; i<size; i++) {
					bccC[i] = new EncodedStringValue(bcc[i]);
				}
				return bccC;
			}
		} else {
			Log.w(TAG, "miss class: " + sClassName);
		}
		
		// Null is returned both when the hidden getter returns null and when the class or instance
		// is missing, so callers cannot tell these cases apart.
		return null;
	}
	
	public void setBcc(EncodedStringValue[] bccC) {
		if (sClass != null && mInstance != null) {
			try {
				// The array type is resolved by its descriptor so the setter can be found by its
				// real parameter type, which is the hidden array type and not the wrapper array.
				Class<?> clazz = Class.forName("[Lcom.google.android.mms.pdu.EncodedStringValue;");
				int size = bccC.length;
				// The array is created with the hidden element type rather than as Object[], so
				// its runtime type matches the setter's parameter.
				Object[] bcc = (Object[])Array.newInstance(EncodedStringValue.getsClass(), size);
				for (int i=0; i<size; i++) {
					// The input array and each of its elements must be non-null, because length
					// and getmInstance are read without checks.
					bcc[i] = bccC[i].getmInstance();
				}
				HtcWrapUtils.invokeMethod(sClass, mInstance, "setBcc", new Class[] { clazz },
						new Object[] { bcc });
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			Log.w(TAG, "miss class: " + sClassName);
		}
	}
	
	public EncodedStringValue[] getCc() {
		if (sClass != null && mInstance != null) {
			Object[] cc = (Object[])HtcWrapUtils.invokeMethod(sClass, mInstance, "getCc", null, null);
			if (cc != null) {
				int size = cc.length;
				EncodedStringValue[] ccC = new EncodedStringValue[size];
				for (int i=0; i<size; i++) {
					ccC[i] = new EncodedStringValue(cc[i]);
				}
				return ccC;
			}
		} else {
			Log.w(TAG, "miss class: " + sClassName);
		}
		
		return null;
	}
	
	public void setCc(EncodedStringValue[] ccC) {
		if (sClass != null && mInstance != null) {
			try {
				Class<?> clazz = Class.forName("[Lcom.google.android.mms.pdu.EncodedStringValue;");
				int size = ccC.length;
				Object[] cc = (Object[])Array.newInstance(EncodedStringValue.getsClass(), size);
				for (int i=0; i<size; i++) {
					cc[i] = ccC[i].getmInstance();
				}
				HtcWrapUtils.invokeMethod(sClass, mInstance, "setCc", new Class[] { clazz },
						new Object[] { cc });
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			Log.w(TAG, "miss class: " + sClassName);
		}
	}
	
	@Override
	public byte[] getContentType() {
		if (sClass != null && mInstance != null) {
			return (byte[])HtcWrapUtils.invokeMethod(sClass, mInstance, "getContentType", null, null);
		} else {
			Log.w(TAG, "miss class: " + sClassName);
		}
		
		return null;
	}
	
	public void setContentType(byte[] contentType) {
		if (sClass != null && mInstance != null) {
			// The parameter type must be byte[].class exactly for the reflective lookup to find
			// the setter.
			HtcWrapUtils.invokeMethod(sClass, mInstance, "setContentType", new Class[] { byte[].class },
					new Object[] { contentType });
		} else {
			Log.w(TAG, "miss class: " + sClassName);
		}
	}
	
	public void setDeliveryReport(int value) throws InvalidHeaderValueException {
		if (sClass != null && mInstance != null) {
			// int.class is given even though the value is boxed into the Object array, because the
			// lookup must match the primitive parameter.
			HtcWrapUtils.invokeMethod(sClass, mInstance, "setDeliveryReport", new Class[] { int.class },
					new Object[] { value });
		} else {
			Log.w(TAG, "miss class: " + sClassName);
		}
	}
	
	public void setExpiry(long value) {
		if (sClass != null && mInstance != null) {
			// long.class matches a primitive long parameter, while the boxed Long argument carries
			// the value.
			HtcWrapUtils.invokeMethod(sClass, mInstance, "setExpiry", new Class[] { long.class },
					new Object[] { value });
		} else {
			Log.w(TAG, "miss class: " + sClassName);
		}
	}
	
	public byte[] getMessageClass() {
		if (sClass != null && mInstance != null) {
			return (byte[])HtcWrapUtils.invokeMethod(sClass, mInstance, "getMessageClass", null, null);
		} else {
			Log.w(TAG, "miss class: " + sClassName);
		}
		
		return null;
	}
	
	public void setMessageClass(byte[] value) {
		if (sClass != null && mInstance != null) {
			HtcWrapUtils.invokeMethod(sClass, mInstance, "setMessageClass", new Class[] { byte[].class },
					new Object[] { value });
		} else {
			Log.w(TAG, "miss class: " + sClassName);
		}
	}
	
	public void setReadReport(int value) throws InvalidHeaderValueException {
		if (sClass != null && mInstance != null) {
			HtcWrapUtils.invokeMethod(sClass, mInstance, "setReadReport", new Class[] { int.class },
					new Object[] { value });
		} else {
			Log.w(TAG, "miss class: " + sClassName);
		}
	}
	
	public void setTo(EncodedStringValue[] toC) {
		if (sClass != null && mInstance != null) {
			// A null array is skipped without a warning, unlike in setBcc and setCc, which read
			// its length directly.
			if (toC != null) {
				try {
					Class<?> clazz = Class.forName("[Lcom.google.android.mms.pdu.EncodedStringValue;");
					int size = toC.length;
					Object[] to = (Object[])Array.newInstance(EncodedStringValue.getsClass(), size);
					for (int i=0; i<size; i++) {
						to[i] = toC[i].getmInstance();
					}
					HtcWrapUtils.invokeMethod(sClass, mInstance, "setTo", new Class[] { clazz },
							new Object[] { to });
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.w(TAG, "miss class: " + sClassName);
		}
	}
	
	public byte[] getTransactionId() {
		if (sClass != null && mInstance != null) {
			return (byte[])HtcWrapUtils.invokeMethod(sClass, mInstance, "getTransactionId", null, null);
		} else {
			Log.w(TAG, "miss class: " + sClassName);
		}

		return null;
	}
}
