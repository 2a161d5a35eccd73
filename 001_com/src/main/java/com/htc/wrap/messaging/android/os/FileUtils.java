/*
 * Forwards a sync request for an open FileOutputStream to the platform file utility class by
 * reflection. It reports false when the class could not be loaded or the call returned nothing.
 */
package com.htc.wrap.messaging.android.os;

import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.io.FileOutputStream;

public class FileUtils {
    static final String TAG = FileUtils.class.getSimpleName();
    
    private static final String sClassName = "android.os.FileUtils";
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

    public static boolean sync(FileOutputStream out) {
        boolean retBoolean = false;
        if (sClass == null) {
            Log.w(TAG, "miss class: " + sClassName);    
        } else {
            // The explicit FileOutputStream parameter type selects the one-argument static
            // overload, and the stream is passed through as given.
            Object obj = HtcWrapUtils.invokeMethod(sClass, null, "sync", new Class[]{FileOutputStream.class}, new Object[]{out});
            if (null != obj) {
                retBoolean = (Boolean)obj;
            }
        }
        return retBoolean; 
    }
}
