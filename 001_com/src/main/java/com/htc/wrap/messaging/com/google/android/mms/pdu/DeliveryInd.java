/*
 * Wraps the platform M-Delivery.ind PDU through reflection. The class is loaded once in the static
 * block, and a constructor either creates a new inner object with the no-argument constructor or
 * adopts one passed in. The getters read Message-ID and Status from that inner object. Without the
 * class or an inner object, getters log a warning and return defaults.
 */
package com.htc.wrap.messaging.com.google.android.mms.pdu;

import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.lang.reflect.Constructor;

/**
 * M-Delivery.ind Pdu class.
 *
 */
public class DeliveryInd extends GenericPdu {
	static final String TAG = DeliveryInd.class.getSimpleName();

    private static final String sClassName = "com.google.android.mms.pdu.DeliveryInd";
    private static Class<?> sClass;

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

    public DeliveryInd() {
        if (sClass == null) {
            Log.w(TAG, "miss class: " + sClassName);
        }
        else {
            // If the constructor lookup or call throws, the exception is printed and mInstance
            // stays unset, so every getter then returns its default.
            try {
                Constructor<?> ct = sClass.getConstructor();
                mInstance = ct.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The object is stored as given and should be an instance of the loaded class, because the
     * getters invoke that class's methods on it.
     */
    public DeliveryInd(Object instance) {
        /**
         * constructor for new DeliveryInd in order to refer to google's object
         */
        if (sClass == null) {
            Log.w(TAG, "miss class: " + sClassName);
        }
        else {
            mInstance = instance;
        }
    }

    /**
     * Get Message-ID field value.
     *
     * @return the value
     */
    public byte[] getMessageId() {
        byte[] retBytes = null;

        if (sClass == null || mInstance == null) {
            Log.w(TAG, "miss class: " + sClassName);
        }
        else {
            Object obj = HtcWrapUtils.invokeMethod(sClass, mInstance, "getMessageId",
            		(Class[]) null, (Object[]) null);
            if (obj != null) {
            	retBytes = (byte[])obj;
            }
        }

        return retBytes;
    }

    /**
     * Get Status field value.
     *
     * @return the value
     */
    public int getStatus() {
    	// Status defaults to 0 when the class or instance is missing or the call returns null.
    	int retInt = 0;

        if (sClass == null || mInstance == null) {
            Log.w(TAG, "miss class: " + sClassName);
        }
        else {
            Object obj = HtcWrapUtils.invokeMethod(sClass, mInstance, "getStatus", (Class[]) null, (Object[]) null);
            if (obj != null) {
            	retInt = (Integer)obj;
            }
        }

        return retInt;
    }
}
