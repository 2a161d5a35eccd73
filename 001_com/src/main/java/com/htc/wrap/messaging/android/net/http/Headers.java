/*
 * Reflectively loads the platform header class once per class load and creates a delegate object
 * when a Headers is constructed. Each getter forwards to the same-named no-argument method on that
 * delegate through HtcWrapUtils.invokeMethod. The class handle and the delegate are both static,
 * so every Headers object reads through whichever delegate was last constructed successfully. Each
 * getter checks that both are present, then unboxes or casts the returned Object, and keeps its
 * preset 0 or null when the call yields null.
 */
package com.htc.wrap.messaging.android.net.http;

import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.lang.reflect.Constructor;

/**
 * Reflection wrapper that loads android.net.http.Headers and asks for its header
 * methods by name; any lookup failure yields the default value.
 */
public class Headers {
    static final String TAG = Headers.class.getSimpleName();
    
    private static final String sClassName = "android.net.http.Headers";
    /**
     * Set only by init; it stays null if classForName fails, and then every getter only logs a
     * warning.
     */
    private static Class<?> sClass = null;
    
    /**
     * Static even though the constructor assigns it: a later successful construction replaces the
     * delegate for all existing instances, while a failed one leaves the previous delegate in
     * place.
     */
    private static Object mInstance = null;

    static {
        init();
    }
    
    private static void init() {
        try {           
            sClass = HtcWrapUtils.classForName(sClassName);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public Headers()
    {
        if (sClass == null) {
            Log.w(TAG, "miss class: " + sClassName);    
        } else {
            try {
                // A null parameter-type array selects the public no-argument constructor.
                Constructor<?> ct = sClass.getConstructor((Class<?>[])null);
                mInstance = ct.newInstance((Object[])null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
    }
    
    public long getContentLength() {
        long retLong = 0;
        if ((sClass != null) && (mInstance != null)) {
            Object obj =  HtcWrapUtils.invokeMethod(sClass, mInstance, "getContentLength", null, null);
            if (null != obj) {
                // Cast to Long and auto-unboxed; retLong stays 0 when the call produced null.
                retLong = (Long)obj;
            }
        } else {
            Log.w(TAG, "miss class: " + sClassName);
        }
        return retLong;
    }
    
    public String getPragma() {
        String retString = null;
        if ((sClass != null) && (mInstance != null)) {
            Object obj =HtcWrapUtils.invokeMethod(sClass, mInstance, "getPragma", null, null);
            if (null != obj) {
                retString = (String)obj;
            }
        } else {
            Log.w(TAG, "miss class: " + sClassName);
        }
        return retString;
    }
    
    public String getExpires() {
        String retString = null;
        if ((sClass != null) && (mInstance != null)) {
            Object obj =HtcWrapUtils.invokeMethod(sClass, mInstance, "getExpires", null, null);
            if (null != obj) {
                retString = (String)obj;
            }
        } else {
            Log.w(TAG, "miss class: " + sClassName);
        }
        return retString;    
    }
    
    public String getCacheControl() {
        String retString = null;
        if ((sClass != null) && (mInstance != null)) {
            Object obj =HtcWrapUtils.invokeMethod(sClass, mInstance, "getCacheControl", null, null);
            if (null != obj) {
                retString = (String)obj;
            }
        } else {
            Log.w(TAG, "miss class: " + sClassName);
        }
        return retString;
    }
    
    public String getLastModified() {
        String retString = null;
        if ((sClass != null) && (mInstance != null)) {
            Object obj =HtcWrapUtils.invokeMethod(sClass, mInstance, "getLastModified", null, null);
            if (null != obj) {
                retString = (String)obj;
            }
        } else {
            Log.w(TAG, "miss class: " + sClassName);
        }        
        return retString;
    }

    public String getEtag() {
        String retString = null;
        if ((sClass != null) && (mInstance != null)) {
            Object obj =HtcWrapUtils.invokeMethod(sClass, mInstance, "getEtag", null, null);
            if (null != obj) {
                retString = (String)obj;
            }
        } else {
            Log.w(TAG, "miss class: " + sClassName);
        }        
        return retString;        
    }

}
