/*
 * Exposes two static queries from the platform environment class by reflection. The class is
 * loaded only when HDKLib0Util reports a base version above zero; otherwise both queries log a
 * warning and return false or 0.
 */
package com.htc.wrap.messaging.android.os;

import android.util.Log;

import com.htc.lib0.HDKLib0Util;
import com.htc.wrap.messaging.HtcWrapUtils;

public class Environment {
    static final String TAG = Environment.class.getSimpleName();
    
    private static final String sClassName = "android.os.Environment";
    private static Class<?> sClass = null;

    static {
        init();
    }
    
    private static void init() {
        if (HDKLib0Util.getHDKBaseVersion() > 0) {
            sClass = HtcWrapUtils.classForName(sClassName);
        }
    }
    
    public static boolean hasInternalFat(){
        boolean ret = false;
        if(sClass==null){
            Log.w(TAG, "miss class: " + sClassName);
        }else{
            // A null target invokes the static method, with no parameter types or arguments.
            Object obj = HtcWrapUtils.invokeMethod(sClass, 
                    null, "hasInternalFat", null, null);
            if(obj!=null){
                ret = (Boolean)obj;
            }
        }
        return ret;
    }
    
    public static int getSupportedStorages() throws HDKLib0Util.HDKException{
        int ret = 0;
        if(sClass==null){
            Log.w(TAG, "miss class: " + sClassName);
        }else{
            Object obj = HtcWrapUtils.invokeMethod(sClass, 
                    null, "getSupportedStorages", null, null);
            if(obj!=null){
                // Unboxed from Integer; 0 is returned when the class is absent or the call yields
                // null.
                ret = (Integer)obj;
            }
        }
        return ret;
    }
    
}
