/*
 * Wraps the platform M-Acknowledge.ind PDU class through reflection. The static block loads that
 * class once, and each constructor either builds a new inner object or adopts an existing one into
 * the inherited mInstance. setReportAllowed forwards its value to that inner object. If the class
 * could not be loaded or no inner object was set, calls only log a warning and do nothing.
 */
package com.htc.wrap.messaging.com.google.android.mms.pdu;

import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;
import com.htc.wrap.messaging.com.google.android.mms.InvalidHeaderValueException;

import java.lang.reflect.Constructor;

/**
 * M-Acknowledge.ind PDU.
 */
public class AcknowledgeInd extends GenericPdu {

	static final String TAG = AcknowledgeInd.class.getSimpleName();

    private static Class<?> sClass = null;
    
    private static final String sClassName = "com.google.android.mms.pdu.AcknowledgeInd";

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
     * The (int, byte[]) constructor is looked up on every call; if the lookup or construction
     * throws, the exception is printed and mInstance stays unset.
     */
    public AcknowledgeInd(int mmsVersion, byte[] transactionId) throws InvalidHeaderValueException {
    	if (sClass == null) {
    		Log.w(TAG, "miss class: " + sClassName);
    	}
    	else {
            try {
                Constructor<?> ct = sClass.getConstructor(int.class, byte[].class);
                mInstance = ct.newInstance(mmsVersion, transactionId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public AcknowledgeInd(Object instance) {
        /**
         * constructor for new AcknowledgeInd in order to refer to google's object
         */
        if (sClass == null) {
            Log.w(TAG, "miss class: " + sClassName);
        }
        else {
            mInstance = instance;
        }
    }

    /**
     * Set Report-Allowed field of open M-Acknowledge.ind
     *
     * @param value the value
     */
    public void setReportAllowed(int value) {
    	// Checking mInstance too covers a constructor that failed, not just a missing class; the
    	// same missing-class warning is logged in both cases.
    	if (sClass == null || mInstance == null) {
    		Log.w(TAG, "miss class: " + sClassName);
    	}
    	else {
    		HtcWrapUtils.invokeMethod(sClass, mInstance, "setReportAllowed", 
    				new Class[] {int.class}, new Object[] {value});
    	}
    }
}
