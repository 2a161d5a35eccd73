/*
 * Wraps the platform CallManager singleton through reflection so callers can read its call state
 * and trigger its audio-mode update. getInstance loads the class, gets the platform instance from
 * its static getInstance, and wraps it once in sInstance. The constructor resolves no-argument
 * getState and setAudioMode handles, which the instance methods then invoke on the wrapped object.
 */
package com.htc.wrap.messaging.com.android.internal.telephony;

import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.lang.reflect.Method;

public class HtcWrapCallManager {
    private static String TAG = "HtcWrapCallManager";
    private static String CALLMANAGER = "com.android.internal.telephony.CallManager";
    private static Class<?> sClass = null;
    public static HtcWrapCallManager getInstance(){
        // The wrapper is created only once, even when the platform call returned null, and later
        // calls reuse it.
        if ( sInstance == null ) {
            loadClasses();
            Object obj = HtcWrapUtils.invokeMethod(sClass, null, "getInstance", null, null);
            sInstance = new HtcWrapCallManager(obj);
        }
            return sInstance;
    }
    
    private static void loadClasses(){
        if(sClass==null){
            sClass = HtcWrapUtils.classForName(CALLMANAGER);
        }
    }
    private static void loadFeidlds(){
        if(sClass==null){
        }
    }
    private static Method sMethod_getState = null;
    private static Method sMethod_setAudioMode = null;
    private static HtcWrapCallManager sInstance = null;
    private Object mCallManager;
    private HtcWrapCallManager(Object obj){
        loadClasses();
        loadFeidlds();
        if(sClass!=null){
            try{
                mCallManager = obj;
                // Both lookups share one try block, so a failure on getState also leaves
                // setAudioMode unresolved; a handle stays null when its method isn't found.
                sMethod_getState = sClass.getMethod("getState");
                sMethod_setAudioMode = sClass.getMethod("setAudioMode");
            }catch(Exception e){
                Log.d(TAG,"HtcWrapCallManager init error");
                e.printStackTrace();
            }
        }
    }
    
    public Enum<?> getState(){
        Enum<?> state = null;
        if(sMethod_getState==null){
            Log.d(TAG,"get State Method null");
        }else{
            // A non-null result is cast to Enum; null is returned when either the handle or the
            // result is missing.
            Object obj = HtcWrapUtils.invokeMethod(sMethod_getState, mCallManager, null);
            if(obj!=null){
                Log.d(TAG,"invoke getState Method return object");
                state = (Enum<?>)obj;
                
            }else{
                 Log.d(TAG,"invoke getState Method object null");
            }
        }
        return state;
    }
    public void setAudioMode(){
        // Does nothing when the handle wasn't resolved.
        if(sMethod_setAudioMode!=null){
            Log.d(TAG,"invoke set audiomode");
            HtcWrapUtils.invokeMethod(sMethod_setAudioMode, mCallManager, null);
        }
    }
}
