/*
 * Reports device build flags by calling static, no-argument boolean methods of the class named in
 * CLS_HTC_BUILD_UTILS through reflection. The class is loaded once in the static block, and only
 * when the HDK base version reported by HDKLib0Util is positive. Otherwise the handle stays null
 * and every query logs and returns false. Each query passes a null target because the methods are
 * static, and it maps a null result to false.
 */
package com.htc.wrap.messaging.com.android.internal.telephony;

import android.util.Log;

import com.htc.lib0.HDKLib0Util;
import com.htc.wrap.messaging.HtcWrapUtils;

/**
 * Reflection wrapper for the platform HtcBuildUtils class.
 */
public class HtcBuildUtils {
    private static final String TAG = HtcBuildUtils.class.getSimpleName();
    private static final String CLS_HTC_BUILD_UTILS = "com.android.internal.telephony.HtcBuildUtils";
    
    /**
     * Null when the version check fails or the class can't be found; every public method checks it
     * before invoking.
     */
    private static Class<?> sClass_HtcBuildUtils;
    
    static {
        float version = HDKLib0Util.getHDKBaseVersion();
        // A version of zero or below skips loading entirely, so every flag then reads false.
        if (version > 0){
            init();
        }
    }
    
    private static void init() {
        sClass_HtcBuildUtils = HtcWrapUtils.classForName(CLS_HTC_BUILD_UTILS);        
    }
    
    
    /**
     * Invoke method QMI_CONFIG() of HtcBuildUtils class.
     * @return QMI_CONFIG
     */
    public static boolean QMI_CONFIG() {
        // Defaults to false, so a missing class and a null result both report the flag as off.
        boolean ret = false;
        if (sClass_HtcBuildUtils == null) {
            Log.d(TAG, "no HtcBuildUtils");
        } else {
        	Object obj = HtcWrapUtils.invokeMethod(sClass_HtcBuildUtils, null, "QMI_CONFIG", null, null);
            // A non-null result is unboxed from Boolean, and null becomes false.
            ret = obj != null ? (Boolean) obj : false;
        }
        return ret;
    }
    

    /**
     * Invoke method VERIZON_LTE_CONFIG() of HtcBuildUtils class.
     * @return VERIZON_LTE_CONFIG
     */
    public static boolean VERIZON_LTE_CONFIG() {
        boolean ret = false;
        // Checked on every call, because the handle is set only once in the static block and is
        // never retried.
        if (sClass_HtcBuildUtils == null) {
            Log.d(TAG, "no HtcBuildUtils");
        } else {
        	Object obj = HtcWrapUtils.invokeMethod(sClass_HtcBuildUtils, null, "VERIZON_LTE_CONFIG", null, null);
            ret = obj != null ? (Boolean) obj : false;        	
        }
        return ret;
    }

    /**
     * Invoke method VERIZON_LTE_WPHONE_CONFIG() of HtcBuildUtils class.
     * @return VERIZON_LTE_WPHONE_CONFIG
     */
    public static boolean VERIZON_LTE_WPHONE_CONFIG() {
        boolean ret = false;
        if (sClass_HtcBuildUtils == null) {
            Log.d(TAG, "no HtcBuildUtils");
        } else {
        	Object obj = HtcWrapUtils.invokeMethod(sClass_HtcBuildUtils, null, "VERIZON_LTE_WPHONE_CONFIG", null, null);
            ret = obj != null ? (Boolean) obj : false;        	
        	
        }
        return ret;
    }

    /**
     * Invoke method KDDI_LTE_CONFIG() of HtcBuildUtils class.
     * @return KDDI_LTE_CONFIG
     */
    public static boolean KDDI_LTE_CONFIG() {
        boolean ret = false;
        if (sClass_HtcBuildUtils == null) {
            Log.d(TAG, "no HtcBuildUtils");
        } else {
        	Object obj = HtcWrapUtils.invokeMethod(sClass_HtcBuildUtils, null, "KDDI_LTE_CONFIG", null, null);
            // Returns true only when the platform method returns a Boolean true.
            ret = obj != null ? (Boolean) obj : false;        	
        	
        }
        return ret;
    }
    
    /**
     * Invoke method GENERIC_WPHONE_CONFIG() of HtcBuildUtils class.
     * @return GENERIC_WPHONE_CONFIG
     */
    public static boolean GENERIC_WPHONE_CONFIG() {
        boolean ret = false;
        if (sClass_HtcBuildUtils == null) {
            Log.d(TAG, "no HtcBuildUtils");
        } else {
        	Object obj = HtcWrapUtils.invokeMethod(sClass_HtcBuildUtils, null, "GENERIC_WPHONE_CONFIG", null, null);
            ret = obj != null ? (Boolean) obj : false;        	
        	
        }
        return ret;
    }

    /**
     * Invoke method isIccCardProxyEnabled() of HtcBuildUtils class.
     * @return isIccCardProxyEnabled
     */
    public static boolean isIccCardProxyEnabled() {
        boolean ret = false;
        if (sClass_HtcBuildUtils == null) {
            Log.d(TAG, "no HtcBuildUtils");
        } else {
        	Object obj = HtcWrapUtils.invokeMethod(sClass_HtcBuildUtils, null, "isIccCardProxyEnabled", null, null);
            ret = obj != null ? (Boolean) obj : false;        	
        }
        return ret;
    }

    /**
     * Invoke method enableRUIMCard() of HtcBuildUtils class.
     * @return enableRUIMCard
     */
    public static boolean enableRUIMCard() {
        boolean ret = false;
        if (sClass_HtcBuildUtils == null) {
            Log.d(TAG, "no HtcBuildUtils");
        } else {
        	Object obj = HtcWrapUtils.invokeMethod(sClass_HtcBuildUtils, null, "enableRUIMCard", null, null);
            ret = obj != null ? (Boolean) obj : false;        	
        }
        return ret;
    }
    
    /**
     * Invoke method enableTmoWifiIms() of HtcBuildUtils class.
     * @return enableTmoWifiIms
     */
    public static boolean enableTmoWifiIms() {
        boolean ret = false;
        if (sClass_HtcBuildUtils == null) {
            Log.d(TAG, "no HtcBuildUtils");
        } else {
        	Object obj = HtcWrapUtils.invokeMethod(sClass_HtcBuildUtils, null, "enableTmoWifiIms", null, null);
            // As with the other queries, a device without the class gets false instead of an
            // exception.
            ret = obj != null ? (Boolean) obj : false;        	
        }
        return ret;
    }
}
