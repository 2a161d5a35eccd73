/*
 * Reads system properties through static reflective calls into the platform properties class,
 * which is loaded once in the static initializer. Each accessor picks an overload by its exact
 * parameter types, passes the key and any default, and converts the returned Object to the
 * accessor's type. When the class is missing or the call yields null, the accessor returns its own
 * preset value, not the caller's default.
 */
package com.htc.wrap.messaging.android.os;

import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

public class SystemProperties {
    static final String TAG = SystemProperties.class.getSimpleName();
    
    private static final String sClassName = "android.os.SystemProperties";
    private static Class<?> sClass = null;
    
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
    
    public static String get(String key) {
        String retString = null;  
        if (sClass == null) {
            Log.w(TAG, "miss class: " + sClassName);    
        } else {
            Object obj = HtcWrapUtils.invokeMethod(sClass, null, "get", new Class[]{String.class}, new Object[]{key});
            if (null != obj) {
                retString = (String)obj;
            }
        }
        return retString;
    }
    
    /**
     * If the class is missing, null comes back rather than def; for example, get("k", "x") returns
     * null.
     */
    public static String get(String key, String def) {
        String retString = null;  
        if (sClass == null) {
            Log.w(TAG, "miss class: " + sClassName);    
        } else {
            Object obj = HtcWrapUtils.invokeMethod(sClass, null, "get", new Class[]{String.class, String.class}
                , new Object[]{key, def});
            if (null != obj) {
                retString = (String)obj;
            }
        }
        return retString;
    }
    
    public static int getInt(String key, int def) {
        // Starts at 0, so getInt(key, 5) returns 0 when the call cannot be made.
        int retInt = 0;
        if (sClass == null) {
            Log.w(TAG, "miss class: " + sClassName);    
        } else {
            // int.class rather than Integer.class matches the primitive signature, and def is
            // autoboxed into the argument array.
            Object obj =  HtcWrapUtils.invokeMethod(sClass, null, "getInt", new Class[]{String.class, int.class}
                , new Object[]{key, def});
            if (null != obj) {
                retInt = (Integer)obj;
            }
        }
        return retInt;
    }
    
    public static boolean getBoolean(String key, boolean def) {
        boolean retBoolean = false;
        if (sClass == null) {
            Log.w(TAG, "miss class: " + sClassName);    
        } else {
            // Matches primitive types the same way as getInt; false is returned, not def, when the
            // call produces no value.
            Object obj =  HtcWrapUtils.invokeMethod(sClass, null, "getBoolean", new Class[]{String.class, boolean.class},
                    new Object[]{key, def});
            if (null != obj) {
                retBoolean = (Boolean)obj;
            }
        }
        return retBoolean;
    }

}
