/*
 * Asks the platform's hidden ISms telephony interface, through reflection, for its isCdmaMo answer
 * without compiling against hidden classes. A static initializer resolves ISms and ISms$Stub once.
 * Each isCdmaMo call fetches the "isms" service binder, turns it into an interface object with
 * Stub.asInterface, then invokes isCdmaMo on that object. A missing class or interface object
 * makes the answer false.
 */
package com.htc.wrap.messaging.com.android.internal.telephony;

import android.os.IBinder;
import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;
import com.htc.wrap.messaging.android.os.HtcWrapServiceManager;

public class HtcWrapISms {
	
	private static final String CLS_ISMS   	   		 = "com.android.internal.telephony.ISms";
	private static final String CLS_ISMS_STUB   	 = CLS_ISMS + "$Stub";
	
	private static Class<?> sClass_ISms            	 = null;
	private static Class<?> sClass_ISms_Stub         = null;
    private static final String TAG = "HtcWrapISms";
	

	static {
    		init();
    }
	
	
    private static void  init() {
    		sClass_ISms 	= HtcWrapUtils.classForName(CLS_ISMS);
    		sClass_ISms_Stub= HtcWrapUtils.classForName(CLS_ISMS_STUB);
	}
    
    private static Object getISms()  {
        Object iSmsListObj = null;
        
        if (sClass_ISms_Stub == null) {
        		Log.w(TAG, "no class ISms$Stub");
        } else {
        		// The "isms" binder and its interface object are fetched anew on every call;
        		// nothing caches them.
        		iSmsListObj = HtcWrapUtils.invokeMethod(sClass_ISms_Stub, null, "asInterface", 
        					new Class[]{IBinder.class}, new Object[]{HtcWrapServiceManager.getService("isms")},null);
        }
        return iSmsListObj;
    }
    
    public static boolean isCdmaMo() {
    		
    		boolean ret = false;
    		Object iSmsObj = getISms();
    		if (iSmsObj != null) {
    			ret = HtcWrapUtils.invokeMethod(sClass_ISms,iSmsObj,"isCdmaMo",(Class<?>[])null,
    					(Object[])null , Boolean.valueOf(false)).booleanValue();
    		}
    		
        return ret;
    }
}
