/*
 * Wraps a platform telephony service class, looked up by name through reflection, so callers work
 * whether or not that class exists. A static initializer resolves the class only when HDKLib0Util
 * reports an HDK base version above zero. Each forwarding method first checks that class reference
 * and returns a fixed fallback when it is null. getDefault lazily builds one shared wrapper around
 * the object returned by the service's static getDefault, and instance methods forward calls to
 * that object. The static methods call the service's static methods directly and need no instance.
 */
package com.htc.wrap.messaging.com.htc.telephony;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.ServiceState;

import com.htc.lib0.HDKLib0Util;
import com.htc.wrap.messaging.HtcWrapUtils;

public class HtcTelephonyManager {

	private static String HTC_TELEPHONY_MANAGER = "com.htc.service.HtcTelephonyManager";

	/**
	 * Stays null when the HDK version is zero or below, or when the name lookup yields null; every
	 * forwarding method tests it first.
	 */
	private static Class<?> sHtcTelephonyManagerClass;
	/**
	 * Created by the first getDefault call and reused afterwards; nothing resets it.
	 */
	private static HtcTelephonyManager sInstatnce = null;

	public static final int PHONE_SLOT1 = 10;
	public static final int PHONE_SLOT2 = 11;

	public static final int PHONE_TYPE_SUB_GSM = 5;

	static {
		// On devices without an HDK base version, init never runs, so all forwarding methods
		// return their defaults.
		if (HDKLib0Util.getHDKBaseVersion() > 0) {
			init();
		}
	}

	private static void init() {
		sHtcTelephonyManagerClass = HtcWrapUtils.classForName(HTC_TELEPHONY_MANAGER);
	}

	private Object mHtcTelephonyManager;

	/**
	 * Private, so instances come only from getDefault, which wraps whatever the service's static
	 * getDefault returned.
	 */
	private HtcTelephonyManager(Object htcTelephonyManager) {
		mHtcTelephonyManager = htcTelephonyManager;
	}

	public static HtcTelephonyManager getDefault() {
		// Only the first call builds the wrapper; later calls return the same object, even if the
		// first lookup produced a null delegate.
		if (sInstatnce == null) {
			// The target is null because getDefault is invoked as a static method with no
			// arguments.
			Object htcTelephonyManager = HtcWrapUtils.invokeMethod(
							sHtcTelephonyManagerClass,
							null, 
							"getDefault", 
							(Class[]) null, 
							(Object[]) null);

			sInstatnce = new HtcTelephonyManager(htcTelephonyManager);
		}

		return sInstatnce;
	}

	public static boolean dualGSMPhoneEnable() {
		if (sHtcTelephonyManagerClass == null) {
			return false;
		}

		Object obj = HtcWrapUtils.invokeMethod(
						sHtcTelephonyManagerClass,
						null,
						"dualGSMPhoneEnable",
						(Class[])  null,
						(Object[]) null);

		// A null result, such as when the call yields nothing, maps to false rather than throwing
		// on unboxing.
		return obj!=null? (Boolean)obj : false;
	}

	public static boolean dualPhoneEnable() {
		if (sHtcTelephonyManagerClass == null) {
			return false;
		}

		Object obj = HtcWrapUtils.invokeMethod(
						sHtcTelephonyManagerClass,
						null,
						"dualPhoneEnable",
						(Class[])  null ,
						(Object[]) null);

		return obj!=null? (Boolean)obj : false;
	}
	public int getCurrentSlotPhoneType(int slotId) {
		int type = 0;

		if (sHtcTelephonyManagerClass != null) {
			// int.class matches a primitive int parameter, so the autoboxed slotId is passed
			// through the method signature.
			Object obj = HtcWrapUtils.invokeMethod(sHtcTelephonyManagerClass, 
					mHtcTelephonyManager, 
					"getCurrentSlotPhoneType", 
					new Class[] {int.class}, 
					new Object[] {slotId});

			if (obj != null) type = (Integer)obj;
		}

		return type;
	}

	public int getServiceState() {
		if (sHtcTelephonyManagerClass == null) {
			// The value -1 marks an unavailable service.
			return -1;
		}

		Object obj = HtcWrapUtils.invokeMethod(sHtcTelephonyManagerClass, mHtcTelephonyManager, "getServiceState", (Class[]) null, (Object[]) null);

		return obj!=null? (Integer)obj : -1;
	}

	public int getHtcServiceStateExt(int phoneCallType) {
		// Defaulting to out of service makes an unavailable wrapper read as no network.
		int state = ServiceState.STATE_OUT_OF_SERVICE;

		if (sHtcTelephonyManagerClass != null) {
			Object obj = HtcWrapUtils.invokeMethod(sHtcTelephonyManagerClass, mHtcTelephonyManager, "getHtcServiceStateExt", new Class[] {int.class}, new Object[] {phoneCallType});

			if (obj != null) state = (Integer)obj;
		}

		return state;
	}

	public int getCallStateExt(int phoneCallType) {
		int state = 0;

		if (sHtcTelephonyManagerClass != null) {
			Object obj = HtcWrapUtils.invokeMethod(
					sHtcTelephonyManagerClass,
					mHtcTelephonyManager,
					"getCallStateExt",
					new Class[] {int.class}, 
					new Object[] {phoneCallType});

			if (obj != null) state = (Integer)obj;
		}

		return state;
	}

	public int getIccState(int slotId) {
		int state = 0;

		if (sHtcTelephonyManagerClass != null) {
			Object obj = HtcWrapUtils.invokeMethod(
					sHtcTelephonyManagerClass,
					mHtcTelephonyManager,
					"getIccState",
					new Class[] {int.class}, 
					new Object[] {slotId});

			if (obj != null) state = (Integer)obj;
		}

		return state;
	}

	public int getSimState(int phoneCallType) {
		// The call-type value is passed straight through as the slot id.
		return getIccState(phoneCallType);
	}

	public int getNetworkTypeExt(int phoneCallType) {
		int type = 0;

		if (sHtcTelephonyManagerClass != null) {
			Object obj = HtcWrapUtils.invokeMethod(sHtcTelephonyManagerClass, mHtcTelephonyManager, "getNetworkTypeExt", new Class[] {int.class}, new Object[] {phoneCallType});

			if (obj != null) type = (Integer)obj;
		}

		return type;
	}

	public boolean isNetworkRoamingExt(int phoneCallType) {
		boolean ifRoaming = false;

		if (sHtcTelephonyManagerClass != null) {
			Object obj = HtcWrapUtils.invokeMethod(sHtcTelephonyManagerClass, mHtcTelephonyManager, "isNetworkRoamingExt", new Class[] {int.class}, new Object[] {phoneCallType});

			if (obj != null) ifRoaming = (Boolean)obj;
		}

		return ifRoaming;
	}

	public String getIccOperator(int slotId) {
		if (sHtcTelephonyManagerClass == null) {
			return null;
		}

		Object obj = HtcWrapUtils.invokeMethod(sHtcTelephonyManagerClass, mHtcTelephonyManager, "getIccOperator", new Class[] {int.class}, new Object[] {slotId});

		return obj!=null? (String)obj : null;
	}

	/**
	 * The context is unused; the result equals getIccOperator(slotId).
	 */
	public String getSimOperator(Context context, int slotId) {
		return getIccOperator(slotId);
	}

	public boolean dialWithoutDelay(Intent intent) {
		boolean ret = false;

		if (sHtcTelephonyManagerClass != null) {
			Object obj = HtcWrapUtils.invokeMethod(sHtcTelephonyManagerClass, mHtcTelephonyManager, "dialWithoutDelay", new Class[] {Intent.class}, new Object[] {intent});

			if (obj != null) ret = (Boolean)obj;
		}

		return ret;
	}

	public Bundle generalGetter(String method, Bundle param) {
		if (sHtcTelephonyManagerClass == null) {
			return null;
		}

		Object obj = HtcWrapUtils.invokeMethod(sHtcTelephonyManagerClass, mHtcTelephonyManager, "generalGetter", new Class[] {String.class, Bundle.class}, new Object[] {method, param});

		// When the class is missing this returns null, but when the call yields null it hands back
		// the caller's own param unchanged. So a non-null result does not show that the service
		// answered.
		return obj!=null? (Bundle)obj : param;
	}

	public Bundle generalGetterInternal(String method, Bundle param) {
		if (sHtcTelephonyManagerClass == null) {
			return null;
		}

		// Uses the same fallback rule as generalGetter: null without the class, param on a null
		// result.
		Object obj = HtcWrapUtils.invokeMethod(sHtcTelephonyManagerClass, mHtcTelephonyManager, "generalGetterInternal", new Class[] {String.class, Bundle.class}, new Object[] {method, param});

		return obj!=null? (Bundle)obj : param;
	}

	public boolean isFdnEnabled() {
		if (sHtcTelephonyManagerClass == null) {
			return false;
		}

		// Unlike the other calls, this passes an extra false argument to the helper, and the
		// result is unboxed without a null check.
		Object obj = HtcWrapUtils.invokeMethod(sHtcTelephonyManagerClass,
				mHtcTelephonyManager, "isFdnEnabled", (Class[]) null, (Object[]) null, false);

		return ((Boolean) obj).booleanValue();
	}
}
