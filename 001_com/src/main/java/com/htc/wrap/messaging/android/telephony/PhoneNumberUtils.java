/*
 * Exposes vendor phone-number helpers of android.telephony.PhoneNumberUtils through reflective
 * static calls, while compare goes straight to the public platform method instead. The class
 * handle is looked up once at load. When it is missing, each reflective method logs a warning and
 * returns null or false, and a null call result gives the same default.
 */
package com.htc.wrap.messaging.android.telephony;

import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

public class PhoneNumberUtils {

    static final String TAG = PhoneNumberUtils.class.getSimpleName();
    private static final String sClassName = "android.telephony.PhoneNumberUtils";
    /**
     * Stays null if the lookup fails; its null initializer runs before the static block because it
     * comes first in the source.
     */
    private static Class<?> sClass = null;

    static {
        init();
    }
    private static void init() {
        // Any exception from the lookup is printed and swallowed so class loading still succeeds,
        // leaving sClass null.
        try {
            sClass = HtcWrapUtils.classForName(sClassName);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean compare(String a, String b) {
        // Calls the public platform method directly, so it works even when sClass is null.
        return android.telephony.PhoneNumberUtils.compare(a, b);
    }
    
    public static String parseGlobalPrefix(String number) {
        String retString = null;
        
        if(sClass == null) {
            Log.w(TAG, "miss class: "+sClassName);
            return retString;
        }
        
        Object obj = HtcWrapUtils.invokeMethod(sClass, null, "parseGlobalPrefix", new Class[] {String.class}, number);
        
        if(obj != null) {
            retString = (String) obj;
        }
        
        return retString;
    }
    
    public static boolean htc_compare(String a, String b) {
        boolean retBoolean = false;
        
        if(sClass == null) {
            Log.w(TAG, "miss class: "+sClassName);
            return retBoolean;
        }
        
        // Both numbers are passed as they are; a null result from the call leaves the false
        // default.
        Object obj = HtcWrapUtils.invokeMethod(sClass, null, "htc_compare", new Class[] {String.class, String.class}, a, b);
        
        if(obj != null) {
            retBoolean = ((Boolean) obj).booleanValue();
        }
        
        return retBoolean;
    }
    
    public static boolean fdn_compare(String a, String b) {
        boolean retBoolean = false;
        
        if(sClass == null) {
            Log.w(TAG, "miss class: "+sClassName);
            return retBoolean;
        }
        
        Object obj = HtcWrapUtils.invokeMethod(sClass, null, "fdn_compare", new Class[] {String.class, String.class}, a, b);
        
        if(obj != null) {
            retBoolean = ((Boolean) obj).booleanValue();
        }
        
        return retBoolean;
    }
    
    public static String extractPureNumber(String a) {
        String retString = null;
        
        if(sClass == null) {
            Log.w(TAG, "miss class: "+sClassName);
            return retString;
        }
        
        Object obj = HtcWrapUtils.invokeMethod(sClass, null, "extractPureNumber", new Class[] {String.class}, a);
        
        if(obj != null) {
            retString = (String) obj;
        }
        
        return retString;
    }
    
}
