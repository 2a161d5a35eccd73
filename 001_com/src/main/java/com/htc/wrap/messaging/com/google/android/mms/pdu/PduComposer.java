/*
 * Builds a platform PDU composer around a wrapped GenericPdu through reflection and exposes its
 * make call, which returns the composed bytes. The composer class is looked up once at load time
 * into a static field. Each wrapper holds its own composer object, and make logs a warning and
 * returns an empty array when the class or the object is absent.
 */
package com.htc.wrap.messaging.com.google.android.mms.pdu;

import android.content.Context;
import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.lang.reflect.Constructor;

public class PduComposer {
    private static final String sClassName = "com.google.android.mms.pdu.PduComposer";
    private static Class<?> sClass;
    static final String TAG = PduComposer.class.getSimpleName();
    protected Object mInstance = null;

    static {
        init();
    }

    public PduComposer(Context context, GenericPdu pdu) {
        if (sClass == null) {
            Log.w(TAG, "miss class: com.google.android.mms.pdu.PduComposer");
            return;
        }
        
        try {
            // The constructor is matched by Context and GenericPdu's looked-up class, so that
            // lookup must also have succeeded; the pdu's inner object is passed, not the wrapper.
            Constructor<?> ct = sClass.getConstructor(new Class[] {Context.class, GenericPdu.getsClass()});
            mInstance = ct.newInstance(new Object[] {context, pdu.getmInstance()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PduComposer(Object instance) {
        if (sClass == null) {
            Log.w(TAG, "miss class: com.google.android.mms.pdu.PduComposer");
            return;
        }
        this.mInstance = instance;
    }

    private static void init() {
        try {
            sClass = HtcWrapUtils.classForName("com.google.android.mms.pdu.PduComposer");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] make() {
        // Starts as a zero-length array, so callers get an empty result rather than null when
        // nothing is composed.
        byte[] result = new byte[0];
        if (sClass != null && mInstance != null) {
            // Null type and argument arrays select the no-parameter make method.
            Object obj = HtcWrapUtils.invokeMethod(sClass, mInstance, "make", (Class[])null, (Object[])null);
            if (obj != null) {
                result = (byte[]) obj;
            }
        } else {
            Log.w(TAG, "miss class: com.google.android.mms.pdu.PduComposer");
        }
        return result;
    }
}
