/*
 * Wraps a notification PDU loaded by name, exposing its content location, expiry, sender, message
 * class, size, subject and transaction id through reflective calls on mInstance. It is built
 * either empty or around an existing object, the latter when HtcMmsPduUtils rewraps a generic PDU
 * whose type matched. getFrom and setFrom override the parent's versions so they go through this
 * class's handle. When the class or instance is missing, getters return null or 0 and the setters
 * do nothing.
 */
package com.htc.wrap.messaging.com.google.android.mms.pdu;

import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.lang.reflect.Constructor;

public class NotificationInd extends GenericPdu {
    static final String TAG = NotificationInd.class.getSimpleName();
    private static final String sClassName = "com.google.android.mms.pdu.NotificationInd";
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
    
    public NotificationInd() {
        if(sClass == null) {
            Log.w(TAG, "miss class: " + sClassName);
            return;
        }
        try {
            // Runs after the parent's no-argument constructor and replaces the instance it made.
            // On failure, the parent's instance stays in mInstance.
            Constructor<?> ct = sClass.getConstructor((Class[]) null);
            mInstance = ct.newInstance((Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public NotificationInd(Object object) {
        // If this class failed to load, the object is not adopted and mInstance keeps whatever the
        // implicit parent constructor set. Every method here then returns defaults because sClass
        // is null.
        if(sClass == null) {
            Log.w(TAG, "miss class: " + sClassName);
            return;
        }
        else {
            mInstance = object;
        }
    }
    
    public byte[] getContentLocation() {
        byte[] retValue = null;
        if(sClass == null || mInstance == null) {
            Log.w(TAG, "miss class: " + sClassName);
            return retValue;
        }
        retValue = (byte[])HtcWrapUtils.invokeMethod(sClass, mInstance, "getContentLocation", (Class[]) null, (Object[]) null);
        if(retValue != null) {
            return retValue;
        }
        return null;
    }

    public void setContentLocation(byte[] value)  {
        if(sClass == null || mInstance == null) {
            Log.w(TAG, "miss class: " + sClassName);
            return;
        }
        // value goes into the argument array as is, including null, and byte[].class selects the
        // overload.
        HtcWrapUtils.invokeMethod(sClass, mInstance, "setContentLocation", new Class[]{byte[].class}, new Object[]{value});
    }
    
    public long getExpiry() {
        // Expiry and size both default to 0 when unavailable, so 0 cannot tell a missing value
        // from a real zero.
        long retLong = 0L;
        if(sClass == null || mInstance == null) {
            Log.w(TAG, "miss class: " + sClassName);
            return retLong;
        }
        Object obj = HtcWrapUtils.invokeMethod(sClass, mInstance, "getExpiry", (Class[]) null, (Object[]) null);
        if(obj != null) {
            retLong = (Long) obj;
        }
        return retLong;
    }
    public EncodedStringValue getFrom() {
    	EncodedStringValue retString = null;
		if(sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return retString;
		}
		Object obj = HtcWrapUtils.invokeMethod(sClass, mInstance, "getFrom", (Class[]) null, (Object[])null);
		if(obj != null) {
			retString = new EncodedStringValue(obj);
		}
		return retString;
	}
    
    public void setFrom(EncodedStringValue value) {
    	if(sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
			return;
		}
		// value must be non-null because its wrapped instance is read here.
		HtcWrapUtils.invokeMethod(sClass, mInstance, "setFrom", new Class[]{EncodedStringValue.getsClass()}, new Object[]{value.getmInstance()});
	}
    public byte[] getMessageClass() {
        byte[] retValue = null;
        if(sClass == null || mInstance == null) {
            Log.w(TAG, "miss class: " + sClassName);
            return retValue;
        }
        retValue = (byte[])HtcWrapUtils.invokeMethod(sClass, mInstance, "getMessageClass", (Class[]) null, (Object[]) null);
        if(retValue != null) {
            return retValue;
        }
        return null;
    }
    
    public long getMessageSize() {
        long retLong = 0L;
        if(sClass == null || mInstance == null) {
            Log.w(TAG, "miss class: " + sClassName);
            return retLong;
        }
        Object obj = HtcWrapUtils.invokeMethod(sClass, mInstance, "getMessageSize", (Class[]) null, (Object[]) null);
        if(obj != null) {
            retLong = (Long) obj;
        }
        return retLong;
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
    
    public byte[] getTransactionId() {
        byte[] retValue = null;
        if(sClass == null || mInstance == null) {
            Log.w(TAG, "miss class: " + sClassName);
            return retValue;
        }
        // As with the other byte[] getters, the array from the call is returned directly.
        retValue = (byte[])HtcWrapUtils.invokeMethod(sClass, mInstance, "getTransactionId", (Class[]) null, (Object[]) null);
        if(retValue != null) {
            return retValue;
        }
        return null;
    }
    
}
