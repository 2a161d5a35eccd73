/*
 * Reaches an MMS message-body class that is looked up by name when this class loads, and forwards
 * calls to one object of that class through reflection. The looked-up class is held in a static
 * field shared by all wrappers. Each wrapper keeps its own target object, either built by the
 * no-argument constructor or passed in by a caller. Every operation hands the method name,
 * parameter types and arguments to HtcWrapUtils.invokeMethod and turns the result into a boolean,
 * an int or a new PduPart wrapper. If the class or target is missing, it logs a warning and
 * returns false, 0 or null.
 */
package com.htc.wrap.messaging.com.google.android.mms.pdu;

import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.lang.reflect.Constructor;

public class PduBody {
    private static final String sClassName = "com.google.android.mms.pdu.PduBody";
    /**
     * Null when the lookup in init fails; every method checks it before forwarding, and both
     * constructors then return early without setting a target.
     */
    private static Class<?> sClass;
    static final String TAG = PduBody.class.getSimpleName();
    /**
     * The platform object that calls are forwarded to; while it is null every method logs and
     * returns its default.
     */
    protected Object mInstance = null;

    static {
        // Runs once, when the class is loaded, so sClass is settled before any constructor runs.
        init();
    }

    public PduBody() {
        if (sClass == null) {
            Log.w(TAG, "miss class: com.google.android.mms.pdu.PduBody");
            return;
        }
        try {
            // Looks up the public no-argument constructor; a reflective failure here is printed
            // and leaves mInstance null.
            Constructor<?> ct = sClass.getConstructor(new Class[] {});
            mInstance = ct.newInstance(new Object[] {});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps an existing platform object, such as one returned by removePart or getPart; the
     * argument is stored as given, with no type check here.
     */
    public PduBody(Object instance) {
        if (sClass == null) {
            Log.w(TAG, "miss class: com.google.android.mms.pdu.PduBody");
            return;
        }
        this.mInstance = instance;
    }

    private static void init() {
        try {
            // Exceptions are caught and printed, so a failed lookup leaves sClass null instead of
            // stopping the class from loading.
            sClass = HtcWrapUtils.classForName("com.google.android.mms.pdu.PduBody");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exposes the wrapped object so it can be passed as a reflective argument, as addPart does
     * with the part's own object.
     */
    public Object getmInstance() {
        return this.mInstance;
    }

    public static Class<?> getsClass() {
        return sClass;
    }
    
    public boolean addPart(PduPart part) {
        boolean result = false;
        if (sClass != null && mInstance != null) {
            // The parameter type comes from PduPart.getsClass() so it can match the platform
            // signature; the part's inner object is passed, not the wrapper.
            Object obj = HtcWrapUtils.invokeMethod(sClass, mInstance, "addPart", new Class[]{PduPart.getsClass()}, new Object[]{part.getmInstance()});
            // A null result leaves the default false.
            if (obj != null) {
                result = ((Boolean)obj).booleanValue();
            }
        } else {
            Log.w(TAG, "miss class: com.google.android.mms.pdu.PduBody");
        }
        return result;
    }
    
    public void addPart(int index, PduPart part) {
        if (sClass != null && mInstance != null) {
            // The index is autoboxed into the argument array, while int.class in the type array
            // picks the overload that takes a primitive int.
            HtcWrapUtils.invokeMethod(sClass, mInstance, "addPart", new Class[]{int.class, PduPart.getsClass()}, new Object[]{index, part.getmInstance()});
        } else {
            Log.w(TAG, "miss class: com.google.android.mms.pdu.PduBody");
        }
    }
    
    public PduPart removePart(int index) {
        PduPart retPart = null;
        if (sClass != null && mInstance != null) {
            Object obj = HtcWrapUtils.invokeMethod(sClass, mInstance, "removePart", new Class[]{int.class}, new Object[]{index});
            if (obj != null) {
                // Each non-null result gets a fresh PduPart wrapper, so two calls for the same
                // index give two different wrapper objects.
                retPart = new PduPart(obj);
            }
        } else {
            Log.w(TAG, "miss class: com.google.android.mms.pdu.PduBody");
        }
        return retPart;
    }
    
    public PduPart getPart(int index) {
        PduPart retPart = null;
        if (sClass != null && mInstance != null) {
            Object obj = HtcWrapUtils.invokeMethod(sClass, mInstance, "getPart", new Class[]{int.class}, new Object[]{index});
            if (obj != null) {
                retPart = new PduPart(obj);
            }
        } else {
            Log.w(TAG, "miss class: com.google.android.mms.pdu.PduBody");
        }
        return retPart;
    }
    
    public int getPartIndex(PduPart part) {
        int retInt = 0;
        if (sClass != null && mInstance != null) {
            Object obj = HtcWrapUtils.invokeMethod(sClass, mInstance, "getPartIndex", new Class[]{PduPart.getsClass()}, new Object[]{part.getmInstance()});
            if (obj != null) {
                // Unboxes the Integer; when there is no result the default 0 is returned, which is
                // also the value of the first index.
                retInt = ((Integer)obj).intValue();
            }
        } else {
            Log.w(TAG, "miss class: com.google.android.mms.pdu.PduBody");
        }
        return retInt;
    }
    
    public int getPartsNum() {
        int retInt = 0;
        if (sClass != null && mInstance != null) {
            // Null type and argument arrays select the method that takes no parameters.
            Object obj = HtcWrapUtils.invokeMethod(sClass, mInstance, "getPartsNum", (Class[])null, (Object[])null);
            if (obj != null) {
                retInt = ((Integer)obj).intValue();
            }
        } else {
            Log.w(TAG, "miss class: com.google.android.mms.pdu.PduBody");
        }
        return retInt;
    }
    
    public PduPart getPartByContentId(String cid) {
        PduPart retPart = null;
        if (sClass != null && mInstance != null) {
            // The lookup string is passed through unchanged; a null result gives a null return,
            // not an empty PduPart.
            Object obj = HtcWrapUtils.invokeMethod(sClass, mInstance, "getPartByContentId", new Class[]{String.class}, new Object[]{cid});
            if (obj != null) {
                retPart = new PduPart(obj);
            }
        } else {
            Log.w(TAG, "miss class: com.google.android.mms.pdu.PduBody");
        }
        return retPart;
    }
    
    public PduPart getPartByContentLocation(String contentLocation) {
        PduPart retPart = null;
        if (sClass != null && mInstance != null) {
            Object obj = HtcWrapUtils.invokeMethod(sClass, mInstance, "getPartByContentLocation", new Class[]{String.class}, new Object[]{contentLocation});
            if (obj != null) {
                retPart = new PduPart(obj);
            }
        } else {
            Log.w(TAG, "miss class: com.google.android.mms.pdu.PduBody");
        }
        return retPart;
    }
    
    public PduPart getPartByName(String name) {
        PduPart retPart = null;
        if (sClass != null && mInstance != null) {
            Object obj = HtcWrapUtils.invokeMethod(sClass, mInstance, "getPartByName", new Class[]{String.class}, new Object[]{name});
            if (obj != null) {
                retPart = new PduPart(obj);
            }
        } else {
            Log.w(TAG, "miss class: com.google.android.mms.pdu.PduBody");
        }
        return retPart;
    }
    
    public PduPart getPartByFileName(String filename) {
        PduPart retPart = null;
        if (sClass != null && mInstance != null) {
            // Follows the same lookup pattern: forward by name with one String parameter and wrap
            // any non-null result.
            Object obj = HtcWrapUtils.invokeMethod(sClass, mInstance, "getPartByFileName", new Class[]{String.class}, new Object[]{filename});
            if (obj != null) {
                retPart = new PduPart(obj);
            }
        } else {
            Log.w(TAG, "miss class: com.google.android.mms.pdu.PduBody");
        }
        return retPart;
    }
}
