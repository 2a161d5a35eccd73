/*
 * Answers messaging configuration queries by invoking static, no-argument boolean methods of the
 * class named in CLS_HTCMSG_CONFIG through reflection. The class is loaded once in the static
 * block, and only when the HDK base version is positive. When it isn't loaded, every query logs
 * the class name and returns false, and a null result from the platform method is also reported as
 * false.
 */
package com.htc.wrap.messaging.com.android.internal.telephony;

import android.util.Log;

import com.htc.lib0.HDKLib0Util;
import com.htc.wrap.messaging.HtcWrapUtils;

/**
 * Reflection wrapper for the platform HtcMsgConfig class.
 */
public class HtcWrapHtcMsgConfig {
    private static final String TAG = "HtcWrapHtcMsgConfig";
    private static final String CLS_HTCMSG_CONFIG = "com.android.internal.telephony.HtcMsgConfig";
    
    
    private static Class<?> sClass;
    static {
        init();
    }
    
    private static void init() {
        try {
            // The version check sits inside the try block, so an exception from either the check
            // or the class load leaves sClass null.
            if (HDKLib0Util.getHDKBaseVersion() > 0) {
                sClass = HtcWrapUtils.classForName(CLS_HTCMSG_CONFIG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Invoke method isSupportKddiMoPacketSms() of HtcMsgConfig class.
     * 
     * @return isSupportKddiMoPacketSms
     */
    public static boolean isSupportKddiMoPacketSms() {
        // Starts as false, so only a Boolean true from the platform makes the query true.
        boolean ret = false;
        if (sClass == null) {
            Log.d(TAG, "no class " + CLS_HTCMSG_CONFIG);
        } else {
            Object obj = HtcWrapUtils.invokeMethod(sClass, null, "isSupportKddiMoPacketSms", null, null);
            ret = obj != null ? (Boolean) obj : false;
        }
        return ret;
    }
    
    /**
     * Invoke method isAPTG() of HtcMsgConfig class.
     * 
     * @return isAPTG
     */
    public static boolean isAPTG() {
        boolean ret = false;
        if (sClass == null) {
            Log.d(TAG, "no class " + CLS_HTCMSG_CONFIG);
        } else {
            Object obj = HtcWrapUtils.invokeMethod(sClass, null, "isAPTG", null, null);
            ret = obj != null ? (Boolean) obj : false;
        }
        return ret;
    }
    
    /**
     * Invoke method isDetectDataActivityAndCallStateForMoSms() of HtcMsgConfig class.
     * 
     * @return isDetectDataActivityAndCallStateForMoSms
     */
    public static boolean isDetectDataActivityAndCallStateForMoSms() {
        boolean ret = false;
        if (sClass == null) {
            Log.d(TAG, "no class " + CLS_HTCMSG_CONFIG);
        } else {
            Object obj = HtcWrapUtils.invokeMethod(sClass, null, "isDetectDataActivityAndCallStateForMoSms", null, null);
            ret = obj != null ? (Boolean) obj : false;
        }
        return ret;
    }
    
    /**
     * Invoke method isQmiProject() of HtcMsgConfig class.
     * 
     * @return isQmiProject
     */
    public static boolean isQmiProject() {
        boolean ret = false;
        if (sClass == null) {
            Log.d(TAG, "no class " + CLS_HTCMSG_CONFIG);
        } else {
            // Nothing is retried here: a class that was missing when the static block ran stays
            // missing for the life of this class.
            Object obj = HtcWrapUtils.invokeMethod(sClass, null, "isQmiProject", null, null);
            ret = obj != null ? (Boolean) obj : false;
        }
        return ret;
    }
}
