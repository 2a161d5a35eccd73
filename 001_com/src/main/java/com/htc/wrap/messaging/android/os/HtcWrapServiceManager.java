/*
 * Looks up a named system service binder through the platform service manager class, which is
 * resolved reflectively once at class load.
 */
package com.htc.wrap.messaging.android.os;

import android.os.IBinder;
import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

public class HtcWrapServiceManager {
    
    private static final String TAG  = "HtcWrapServiceManager";
    
    private static final String CLS_SERVICE_MANAGER = "android.os.ServiceManager";
    private static Class<?>     sClass_ServiceManager = null;
    
    static {
        init();
    }
    
    private static void init() {
        sClass_ServiceManager = HtcWrapUtils.classForName(CLS_SERVICE_MANAGER);
    }
    
    public static IBinder getService(String name) {
        // Only warns; the invocation below still runs when the class handle is null.
        if (sClass_ServiceManager == null) {
            Log.w(TAG, "no class ServiceManager");
        }
        // Uses the six-argument invokeMethod form with a trailing null and casts whatever it
        // returns to IBinder.
        return (IBinder)HtcWrapUtils.invokeMethod(sClass_ServiceManager, null, "getService",
                new Class[]{String.class}, new Object[]{name}, null);
    }

}
