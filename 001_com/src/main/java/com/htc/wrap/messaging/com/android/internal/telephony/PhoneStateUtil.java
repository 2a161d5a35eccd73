/*
 * Forwards phone-state listener registration and state queries to the hidden PhoneStateUtil
 * singleton through reflection. The hidden class is loaded only when HDKLib0Util reports an HDK
 * base version above zero. getDefault creates one wrapper that holds the hidden instance. Every
 * method checks that the class is loaded before invoking on that instance. Without the class,
 * calls only log, and the boolean queries return false.
 */
package com.htc.wrap.messaging.com.android.internal.telephony;

import android.content.Context;
import android.util.Log;

import com.htc.lib0.HDKLib0Util;
import com.htc.wrap.messaging.HtcWrapUtils;

public class PhoneStateUtil {
	private static final String TAG = PhoneStateUtil.class.getSimpleName();
	private static final String CLS_PHONE_STATE_UTIL   = "com.android.internal.telephony.PhoneStateUtil";

	private static Class<?> sClass_PhoneStateUtil = null;

	private static PhoneStateUtil sInstance = null;
	private Object mPhoneStateUtil;

	private static void init() {
		sClass_PhoneStateUtil = HtcWrapUtils.classForName(CLS_PHONE_STATE_UTIL);
	}

	private PhoneStateUtil(Object obj) {
		mPhoneStateUtil = obj;
	}

	private PhoneStateUtil() {
	}

	static {
		if (HDKLib0Util.getHDKBaseVersion() > 0) {
			init();
		}
	}

	/**
	 * The wrapper is cached even when the hidden getDefault yields null, so after the first call
	 * the hidden getDefault is never invoked again.
	 */
	public static PhoneStateUtil getDefault() {
		if (sInstance == null) {
			Object obj = null;
			if (sClass_PhoneStateUtil == null) {
				Log.d(TAG, "no PhoneStateUtil");
			} else {
				obj = HtcWrapUtils.invokeMethod(sClass_PhoneStateUtil, null, "getDefault",
						(Class<?> []) null, (Object[]) null);
			}
			sInstance = new PhoneStateUtil(obj);
		}
		return sInstance;
	}

	/**
	 * Only the class is checked, not mPhoneStateUtil, which may be null if the hidden getDefault
	 * returned nothing.
	 */
	public void registerPhoneStateListener(Context context) {
		if (sClass_PhoneStateUtil == null) {
			Log.d(TAG, "no PhoneStateUtil");
		} else {
			HtcWrapUtils.invokeMethod(sClass_PhoneStateUtil, mPhoneStateUtil, "registerPhoneStateListener",
					new Class[] {Context.class}, new Object[] {context});
		}
	}

	public void unRegisterPhoneStateListener(Context context) {
		if (sClass_PhoneStateUtil == null) {
			Log.d(TAG, "no PhoneStateUtil");
		} else {
			HtcWrapUtils.invokeMethod(sClass_PhoneStateUtil, mPhoneStateUtil, "unRegisterPhoneStateListener",
					new Class[] {Context.class}, new Object[] {context});
		}
	}

	public boolean hasRegistered() {
		boolean hasRegistered = false;
		if (sClass_PhoneStateUtil == null) {
			Log.d(TAG, "no PhoneStateUtil");
		} else {
			Object result = HtcWrapUtils.invokeMethod(sClass_PhoneStateUtil,
					mPhoneStateUtil, "hasRegistered", (Class<?> []) null,
					(Object[]) null);
			// A null result is reported as false instead of being unboxed.
			if (result != null) {
				hasRegistered = (Boolean) result;
			}
		}
		return hasRegistered;
	}

	public boolean hasDataActivity(Context context) {
		boolean hasDataActivity = false;
		if (sClass_PhoneStateUtil == null) {
			Log.d(TAG, "no PhoneStateUtil");
		} else {
			Object result = HtcWrapUtils.invokeMethod(sClass_PhoneStateUtil,
					mPhoneStateUtil, "hasDataActivity", new Class[] {Context.class},
					new Object[] {context});
			if (result != null) {
				hasDataActivity = (Boolean) result;
			}
		}
		return hasDataActivity;
	}
}
