/*
 * Wraps a notify-response PDU loaded by name. It is built either from a version, transaction id
 * and status or around an existing object, and it adds one reflective setter for the
 * report-allowed value.
 */
package com.htc.wrap.messaging.com.google.android.mms.pdu;

import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;
import com.htc.wrap.messaging.com.google.android.mms.InvalidHeaderValueException;

import java.lang.reflect.Constructor;

public class NotifyRespInd extends GenericPdu {
	static final String TAG = NotifyRespInd.class.getSimpleName();
    private static final String sClassName = "com.google.android.mms.pdu.NotifyRespInd";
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
    public NotifyRespInd(int mmsVersion, byte[] transactionId, int status) throws InvalidHeaderValueException {
        if(sClass == null) {
            Log.w(TAG, "miss class: " + sClassName);
            return;
        }
        try {
            // The constructor is found by its exact parameter types int, byte[] and int, and the
            // two ints are autoboxed for newInstance. Any exception from the lookup or the wrapped
            // constructor is printed rather than propagated, leaving mInstance as the implicit
            // parent constructor set it.
            Constructor<?> ct = sClass.getConstructor(int.class, byte[].class, int.class);
            mInstance = ct.newInstance(mmsVersion, transactionId, status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public NotifyRespInd(Object object) {
        if(sClass == null) {
            Log.w(TAG, "miss class: " + sClassName);
            return;
        }
        else {
            mInstance = object;
        }
    }

    public void setReportAllowed(int value)  {
        if(sClass == null || mInstance == null) {
            Log.w(TAG, "miss class: " + sClassName);
            return;
        }
        // value is autoboxed; nothing is called when the class or instance is missing.
        HtcWrapUtils.invokeMethod(sClass, mInstance, "setReportAllowed", new Class[]{int.class}, new Object[]{value});
    }
}
