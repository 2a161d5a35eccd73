/*
 * Calls VMRuntime's disableGcInRange and restoreGc through reflection, so callers can pause and
 * resume garbage collection where the runtime offers them. A static initializer looks up both
 * methods and the runtime instance once, and only when HDKLib0Util reports a base version above
 * zero. The public wrappers invoke the cached methods on that instance, or log and fall back when
 * a lookup failed or was skipped.
 */
package com.htc.lib3.dalvik.system;

import android.util.Log;

import com.htc.lib0.HDKLib0Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HtcVMRuntime
{
	private static final String TAG = "HtcVMRuntime";
	
	private static Method s_disableGcInRange = null;
	private static Method s_restoreGc = null;
	
	private static Object sRuntime;
	private static final String CLASS_NAME = "dalvik.system.VMRuntime";

	static {
		init();
	}
	
	@SuppressWarnings("rawtypes")
	private static void init()
	{
		try
		{
			if(HDKLib0Util.getHDKBaseVersion() > 0 )
			{
				Class dalvikClass = Class.forName( CLASS_NAME );
				s_disableGcInRange = dalvikClass.getMethod("disableGcInRange", long.class);
				s_restoreGc = dalvikClass.getMethod("restoreGc", boolean.class);
				Method getRuntime = dalvikClass.getMethod("getRuntime");
				// A null args array makes invoke pass no arguments to the static getRuntime, and
				// the null receiver is ignored for a static method.
				Object[] args=null;
				sRuntime =  getRuntime.invoke(null, args); 
						
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/** 
	 * Method Name:		disableGcInRange
	 * Values of parameter:		
	 * 	toleranceRange: range of function.
	 * Description:		Disables GC within the given range through VMRuntime.
	 **/
	public static void disableGcInRange(long toleranceRange) {
		// A null method or runtime means the lookup failed or never ran, so the call only logs.
		if( s_disableGcInRange == null || sRuntime == null ) {
			Log.d(TAG, "[VMRuntime] not supported function");
		} else {
			try {
				Object[] args = new Object[] { toleranceRange };
				s_disableGcInRange.invoke(sRuntime, args);
			} catch (InvocationTargetException e) {
			} catch (IllegalAccessException e) {
			}
		}
	}

	/** 
	 * Method Name:		restoreGc
	 * Values of parameter:
	 * 	bTriggerGcNow: invoke gc right away.
	 * Description:		Restore gc function.
	 **/
	public static boolean restoreGc(boolean bTriggerGcNow) {
		if( s_restoreGc == null || sRuntime == null ) {
			Log.d(TAG, "[VMRuntime] not supported function");
			// When unsupported, the method reports true as though GC were restored; invocation
			// failures return false instead.
			return true;
		}
		try {
			Object[] args = new Object[] { bTriggerGcNow };
			return (Boolean) s_restoreGc.invoke(sRuntime, args);
		} catch (InvocationTargetException e) {
			return false;
		} catch (IllegalAccessException e) {
			return false;
		}
	}

}
