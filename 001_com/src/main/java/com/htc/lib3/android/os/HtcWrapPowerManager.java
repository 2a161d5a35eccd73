/*
 * Exposes vendor-specific power manager features by reflection on the platform PowerManager class
 * and the power service. Static initialization loads the PowerManager class only when HDKLib0Util
 * reports a base version above zero. getString then reads named static string constants from that
 * class, and falls back to hard-coded action and extra names for some of them when the field is
 * absent. The constructor stores the context's power service in a static field, and the screen and
 * brightness wrappers invoke methods on that object, each caching its looked-up Method in its own
 * static field on first use. informEndCall instead reaches the binder interface through
 * ServiceManager and IPowerManager$Stub, and reflection failures surface as HDKException.
 */
package com.htc.lib3.android.os;

import android.content.Context;
import android.os.IBinder;

import com.htc.lib0.HDKLib0Util;
import com.htc.lib0.HDKLib0Util.HDKException;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HtcWrapPowerManager {
	/**
	 * Holds the PowerManager Class once init succeeds; it stays null when the version check fails
	 * or the class is not found, which makes getFieldValue throw.
	 */
	private static Class sHtcPM = null;
	private static final String POWER_MANAGER = "android.os.PowerManager";
	/**
	 * Power service from the most recently constructed instance; being static, it is shared by all
	 * instances and is the invocation target of the screen and brightness wrappers.
	 */
	private static Object htcPowerManager = null;
	/**
	 * Each cached Method field starts null, is resolved on the first call of its wrapper and is
	 * reused on later calls.
	 */
	private static Method sMethod_isActualScreenOn = null;
	private static Method sMethod_customizeScreenDelay_Once = null;
	private static Method sMethod_customizeScreenDelay_Always = null;
	private static Method sMethod_customizeScreenDelay_System = null;
	private static Method sMethod_informEndCall = null;
	private static Method sMethod_fetchCurrentBrightnessValue = null;
	

	/**
	 * Each value here equals the name of the static field read from PowerManager, and several are
	 * also compared in the fallback chain of getFieldValue, so both lookups depend on these exact
	 * spellings.
	 */
	private static final String sINTENT_SCREEN_ON = "INTENT_ACTUAL_SCREEN_ON";//don't change
	private static final String sINTENT_SCREEN_OFF = "INTENT_ACTUAL_SCREEN_OFF";//don't change
	private static final String sSCREEN_OFF_REASON = "SCREEN_OFF_REASON";//don't change



	private static final String sINTENT_AUTOMODE_ON = "INTENT_AUTOMODE_ON";//don't change
	private static final String sINTENT_AUTOMODE_OFF = "INTENT_AUTOMODE_OFF";//don't change


	private static final String sACTION_HTC_SCREEN_STATUS= "ACTION_HTC_SCREEN_STATUS";//don't change
	private static final String sEXTRA_SCREEN_STATUS = "EXTRA_SCREEN_STATUS";//don't change
	private static final String sINTENT_BRIGHTER_ONLY_ON= "INTENT_BRIGHTER_ONLY_ON";//don't change
	private static final String sINTENT_BRIGHTER_ONLY_OFF = "INTENT_BRIGHTER_ONLY_OFF";//don't change

	private static final String sINTENT_AUDIO_STREAMING_MODE_CHANGE  = "INTENT_AUDIO_STREAMING_MODE_CHANGE";//don't change
	private static final String sEXTRA_ENTERING_SCREEN_BRIGHTNESS = "EXTRA_ENTERING_SCREEN_BRIGHTNESS";//don't change
	private static final String sEXTRA_BACKLIGHT_DELAY  = "EXTRA_BACKLIGHT_DELAY";//don't change
	private static final String sEXTRA_AUDIO_STREAMING_MODE = "EXTRA_AUDIO_STREAMING_MODE";//don't change
	private static final String sEXTRA_AUDIO_STREAMING_UID = "EXTRA_AUDIO_STREAMING_UID";//don't change

	private static final String sINTENT_MIRROR_LINK_MODE_ALIVE = "INTENT_MIRROR_LINK_MODE_ALIVE";
	private static final String sINTENT_MIRROR_LINK_MODE = "INTENT_MIRROR_LINK_MODE";
	private static final String sEXTRA_MIRROR_LINK_CONNECTED = "EXTRA_MIRROR_LINK_CONNECTED";
	
	private static final String sINTENT_MIRROR_DISPLAY_STATE_CHANGED = "INTENT_MIRROR_DISPLAY_STATE_CHANGED";
	private static final String sEXTRA_MIRROR_DISPLAY_STATUS = "EXTRA_MIRROR_DISPLAY_STATUS";

	private static final String sINTENT_HTC_POWERSAVER_ON = "INTENT_HTC_POWERSAVER_ON";//don't change
	private static final String sINTENT_HTC_POWERSAVER_OFF = "INTENT_HTC_POWERSAVER_OFF";//don't change

	static {
		init();
	}
	private static void init(){
		try {
			// A base version of zero or less leaves sHtcPM null, so every later getString call
			// fails with HDKException instead of touching the class.
			if (HDKLib0Util.getHDKBaseVersion()>0) {
				sHtcPM = Class.forName(POWER_MANAGER);
			}
			
		} catch (ClassNotFoundException e) {
			// Errors are only printed so that static initialization still completes; the null
			// sHtcPM is what makes later lookups fail.
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			//-- Handle invalid argument exception
			e.printStackTrace();
		}
	};
	
	/**
	 * Maps each public constant to the field name looked up on PowerManager; every constant's
	 * string equals its own name.
	 */
	public enum FieldName {
		 INTENT_SCREEN_ON(sINTENT_SCREEN_ON),
		 INTENT_SCREEN_OFF(sINTENT_SCREEN_OFF),

		 SCREEN_OFF_REASON(sSCREEN_OFF_REASON),


		 INTENT_HTC_POWERSAVER_ON(sINTENT_HTC_POWERSAVER_ON),
		 INTENT_HTC_POWERSAVER_OFF(sINTENT_HTC_POWERSAVER_OFF),

		 INTENT_AUTOMODE_ON(sINTENT_AUTOMODE_ON),
		 INTENT_AUTOMODE_OFF(sINTENT_AUTOMODE_OFF),
		 

		 /**
		  * The extreme auto mode names are given inline and have no fallback in getFieldValue, so
		  * they resolve only when PowerManager declares them.
		  */
		 INTENT_EXTREME_AUTOMODE_ON("INTENT_EXTREME_AUTOMODE_ON"),
		 
		 INTENT_EXTREME_AUTOMODE_OFF("INTENT_EXTREME_AUTOMODE_OFF"),

		 ACTION_HTC_SCREEN_STATUS(sACTION_HTC_SCREEN_STATUS),
		 EXTRA_SCREEN_STATUS(sEXTRA_SCREEN_STATUS),
		 INTENT_BRIGHTER_ONLY_ON(sINTENT_BRIGHTER_ONLY_ON),
		INTENT_BRIGHTER_ONLY_OFF(sINTENT_BRIGHTER_ONLY_OFF),
		INTENT_AUDIO_STREAMING_MODE_CHANGE(sINTENT_AUDIO_STREAMING_MODE_CHANGE),
		EXTRA_ENTERING_SCREEN_BRIGHTNESS(sEXTRA_ENTERING_SCREEN_BRIGHTNESS),
		EXTRA_BACKLIGHT_DELAY(sEXTRA_BACKLIGHT_DELAY),
		EXTRA_AUDIO_STREAMING_MODE(sEXTRA_AUDIO_STREAMING_MODE),
		EXTRA_AUDIO_STREAMING_UID(sEXTRA_AUDIO_STREAMING_UID),
		INTENT_MIRROR_LINK_MODE_ALIVE(sINTENT_MIRROR_LINK_MODE_ALIVE),
		INTENT_MIRROR_LINK_MODE(sINTENT_MIRROR_LINK_MODE),
		EXTRA_MIRROR_LINK_CONNECTED(sEXTRA_MIRROR_LINK_CONNECTED),
		INTENT_MIRROR_DISPLAY_STATE_CHANGED(sINTENT_MIRROR_DISPLAY_STATE_CHANGED),
		EXTRA_MIRROR_DISPLAY_STATUS(sEXTRA_MIRROR_DISPLAY_STATUS);

		private String fieldName;
		private FieldName(String fileName){
			this.fieldName=fileName;
		}
		public String getFieldName(){
			return this.fieldName;
		}
	}
	
	/**
	 * Resolves a constant in two stages: a reflective read of the declared static field, or, when
	 * no such field exists, a hard-coded string for the names in the fallback chain. Example: if
	 * EXTRA_BACKLIGHT_DELAY is not declared, the result is "backlight.delay"; if INTENT_SCREEN_ON
	 * is not declared, no fallback matches, mField stays null and the thrown HDKException names
	 * the field.
	 */
	protected Object getFieldValue(FieldName field) throws HDKException{
		Field mField=null;
		Object mObj=null;
		if (sHtcPM == null) {
			throw new HDKException("get Class HtcWrapPowermanager==null");
		}
		if (field == null) {
			throw new HDKException("fieldName is null");
		}
		String tempString = field.getFieldName();
		if (tempString == null) {
			throw new HDKException("tempString is null");
		}
		try{
			mField =sHtcPM.getDeclaredField(field.getFieldName());
		}
		catch (NoSuchFieldException e) {
			e.printStackTrace();
			
			// Only names with a fallback string are handled here; the screen on/off, off reason,
			// power saver and auto mode constants fall through with mObj still null.
			if(tempString.equals(sACTION_HTC_SCREEN_STATUS))
				mObj="com.htc.intent.action.HTC_SCREEN_STATUS";
			else if(tempString.equals(sEXTRA_SCREEN_STATUS))
				mObj="screen_status";
			else if(tempString.equals(sINTENT_BRIGHTER_ONLY_ON))
				mObj="com.htc.intent.action.CAMERA_BRIGHTER_ONLY_ON";
			else if(tempString.equals(sINTENT_BRIGHTER_ONLY_OFF))
				mObj="com.htc.intent.action.CAMERA_BRIGHTER_ONLY_OFF";
			else if(tempString.equals(sINTENT_AUDIO_STREAMING_MODE_CHANGE))
				mObj="com.htc.Audio.Streaming.ModeChange";
			else if(tempString.equals(sEXTRA_ENTERING_SCREEN_BRIGHTNESS))
				mObj="entering.screen.brightness";
			else if(tempString.equals(sEXTRA_BACKLIGHT_DELAY))
				mObj="backlight.delay";
			else if(tempString.equals(sEXTRA_AUDIO_STREAMING_MODE))
				mObj="audio_streaming_status";
			else if(tempString.equals(sEXTRA_AUDIO_STREAMING_UID))
				mObj="uid";
			else if(tempString.equals(sINTENT_MIRROR_LINK_MODE_ALIVE))
				mObj="com.htc.HTCMirrorLinkServer.CONNECTION_ALIVE";
			else if(tempString.equals(sINTENT_MIRROR_LINK_MODE))
				mObj="com.htc.HTCMirrorLinkServer.CONNECTION_STATE";
			else if(tempString.equals(sEXTRA_MIRROR_LINK_CONNECTED))
				mObj="IsConnected";
			else if(tempString.equals(sINTENT_MIRROR_DISPLAY_STATE_CHANGED))
				mObj="com.htc.MIRROR_DISPLAY_STATE_CHANGED";
			else if(tempString.equals(sEXTRA_MIRROR_DISPLAY_STATUS))
				mObj="mirror_display_status";
		}
		
		// A non-null mObj means the fallback already supplied the value, so the field read is
		// skipped.
		if (mObj==null) {
			if(mField ==null)
				throw new HDKException( "getDeclaredField " + field.getFieldName() + "==null");
			
			try {
				// A null receiver reads the field as a static member of the class.
				mObj = mField.get(null);
			}
			catch (IllegalAccessException e) {
				throw new HDKException( "get field object failed with IllegalAccessException");
			}
			catch (IllegalArgumentException e) {
				throw new HDKException( "get field object failed with IllegalArgumentException");
			}
		}
		return mObj;
	}
	
    /**
     * @param field
     * 	the field to look up
     * @return
     * 	on success return the according String
     * @throws HDKException
     */
    public String getString(FieldName field) throws HDKException{
    	// The cast assumes the resolved value is a String, which holds for every fallback value.
    	return (String)getFieldValue(field);
    }
	    
	
	/**
	 * Every instance's later calls go to the service fetched here, since it replaces the shared
	 * static target.
	 */
	public HtcWrapPowerManager(Context mContext) {
		htcPowerManager = mContext.getSystemService(Context.POWER_SERVICE);
	}

	public boolean isActualScreenOn() throws HDKException {
		Object ret=null;
		try {
			if (sMethod_isActualScreenOn == null ) {
				// Looks up a public no-argument method on the runtime class of the power service,
				// so the call works only where that class provides it.
				sMethod_isActualScreenOn = htcPowerManager.getClass().getMethod("isActualScreenOn");
			}
			ret = sMethod_isActualScreenOn.invoke(htcPowerManager);
		}  catch (IllegalAccessException e) {
			throw new HDKException( "Method Invoke failed with IllegalAccessException");
		} catch (IllegalArgumentException e) {
			throw new HDKException( "Method Invoke failed with IllegalArgumentException");
		} catch (InvocationTargetException e) {
			throw new HDKException( "Method Invoke failed with InvocationTargetException");
		}  catch (NoSuchMethodException e) {
			// A missing method becomes an HDKException without a message, unlike the other
			// failures.
			throw new HDKException();
		}
		// The boxed Boolean returned by the invoked method is unboxed to the result.
		return (Boolean)ret;
	}

	/**
	 * Customize screen display delay once.
	 */
	public void customizeScreenDelay_Once(int time, boolean isCall) throws HDKException {
		// The int and boolean are boxed here; Method.invoke unboxes them to match the Integer.TYPE
		// and Boolean.TYPE parameters used in the lookup.
		Object[] args = { time, isCall };
		try {
			if (sMethod_customizeScreenDelay_Once == null ) {
				sMethod_customizeScreenDelay_Once = htcPowerManager.getClass().getMethod(
					"customizeScreenDelay_Once", Integer.TYPE, Boolean.TYPE);
			}
			sMethod_customizeScreenDelay_Once.invoke(htcPowerManager,args);
		}  catch (IllegalAccessException e) {
			throw new HDKException( "Method Invoke failed with IllegalAccessException");
		} catch (IllegalArgumentException e) {
			throw new HDKException( "Method Invoke failed with IllegalArgumentException");
		} catch (InvocationTargetException e) {
			throw new HDKException( "Method Invoke failed with InvocationTargetException");
		}  catch (NoSuchMethodException e) {
			throw new HDKException();
		}
	}

	/**
	 * Follows the same lookup, caching and exception mapping as customizeScreenDelay_Once, but
	 * targets customizeScreenDelay_Always.
	 */
	public void customizeScreenDelay_Always(int time, boolean isCall) throws HDKException {
		Object[] args = { time, isCall };
		try {
			if (sMethod_customizeScreenDelay_Always == null ) {
				sMethod_customizeScreenDelay_Always = htcPowerManager.getClass().getMethod(
					"customizeScreenDelay_Always", Integer.TYPE, Boolean.TYPE);
			}
			sMethod_customizeScreenDelay_Always.invoke(htcPowerManager,args);
		}  catch (IllegalAccessException e) {
			throw new HDKException( "Method Invoke failed with IllegalAccessException");
		} catch (IllegalArgumentException e) {
			throw new HDKException( "Method Invoke failed with IllegalArgumentException");
		} catch (InvocationTargetException e) {
			throw new HDKException( "Method Invoke failed with InvocationTargetException");
		}  catch (NoSuchMethodException e) {
			throw new HDKException();
		}
	}

	/**
	 * Follows the same pattern again, targeting customizeScreenDelay_System with the same int and
	 * boolean arguments.
	 */
	public void customizeScreenDelay_System(int time, boolean isCall) throws HDKException {
		Object[] args = { time, isCall };
		try {
			if (sMethod_customizeScreenDelay_System == null ) {
				sMethod_customizeScreenDelay_System = htcPowerManager.getClass().getMethod(
					"customizeScreenDelay_System", Integer.TYPE, Boolean.TYPE);
			}
			sMethod_customizeScreenDelay_System.invoke(htcPowerManager,args);
		}  catch (IllegalAccessException e) {
			throw new HDKException( "Method Invoke failed with IllegalAccessException");
		} catch (IllegalArgumentException e) {
			throw new HDKException( "Method Invoke failed with IllegalArgumentException");
		} catch (InvocationTargetException e) {
			throw new HDKException( "Method Invoke failed with InvocationTargetException");
		}  catch (NoSuchMethodException e) {
			throw new HDKException();
		}
	}

	/**
	 * Inform power manager that a call is end.
	 */
	public void informEndCall() throws HDKException {
		Object pms = null;
		try {
			IBinder pmsBinder = null;
			// Works without the PowerManager wrapper: the raw power service binder comes from
			// ServiceManager.getService and is turned into the IPowerManager proxy, which is where
			// informEndCall is looked up.
			Class serviceManagerClass = Class.forName("android.os.ServiceManager");
			Method getServiceMethod = serviceManagerClass.getMethod("getService", new Class[] { String.class });

			if (getServiceMethod != null) {
				pmsBinder = (IBinder) getServiceMethod.invoke(null, new Object[] { Context.POWER_SERVICE });
			}

			Class powerManagerStubClass = Class.forName("android.os.IPowerManager$Stub");

			// The proxy is built only when both the stub class and the binder were obtained.
			if (powerManagerStubClass != null && pmsBinder != null) {

				Method asInterfaceMethod = powerManagerStubClass.getMethod("asInterface", new Class[] { IBinder.class });
				pms = asInterfaceMethod.invoke(null, new Object[] { pmsBinder });
			}

			if (sMethod_informEndCall == null ) {
				// The method is resolved from the proxy's runtime class on first use and cached
				// for later calls.
				sMethod_informEndCall = pms.getClass().getMethod("informEndCall");
			}
			sMethod_informEndCall.invoke(pms);
		}  catch (IllegalAccessException e) {
			throw new HDKException( "Method Invoke failed with IllegalAccessException");
		} catch (IllegalArgumentException e) {
			throw new HDKException( "Method Invoke failed with IllegalArgumentException");
		} catch (InvocationTargetException e) {
			throw new HDKException( "Method Invoke failed with InvocationTargetException");
		}  catch (NoSuchMethodException e) {
			throw new HDKException();
		} catch (ClassNotFoundException e) {
			// An absent ServiceManager or stub class maps to the same messageless HDKException as
			// a missing method.
			throw new HDKException();
		}

	}

	/**
	 * Fetch the current brightness value of system.
	 */
	public int fetchCurrentBrightnessValue() throws HDKException {
		Object ret=null;
		try {
			if (sMethod_fetchCurrentBrightnessValue == null ) {
				// Resolved from the power service's runtime class, like isActualScreenOn.
				sMethod_fetchCurrentBrightnessValue = htcPowerManager.getClass().getMethod("fetchCurrentBrightnessValue");
			}
			ret = sMethod_fetchCurrentBrightnessValue.invoke(htcPowerManager);
		}  catch (IllegalAccessException e) {
			throw new HDKException( "Method Invoke failed with IllegalAccessException");
		} catch (IllegalArgumentException e) {
			throw new HDKException( "Method Invoke failed with IllegalArgumentException");
		} catch (InvocationTargetException e) {
			throw new HDKException( "Method Invoke failed with InvocationTargetException");
		}  catch (NoSuchMethodException e) {
			throw new HDKException();
		}
		// The boxed Integer returned by the invoked method is unboxed to the int result.
		return (Integer)ret;
	}

}
