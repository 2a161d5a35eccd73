/*
 * Wraps a PDU cache class that is loaded by name at class initialization. Constructors either
 * create a hidden instance or adopt a given one. getInstance fetches the hidden shared instance
 * through a static call and wraps it. invalidate forwards an id and wraps any returned PDU as a
 * GenericPdu. Calls return null when the class or the instance is missing.
 */
package com.htc.wrap.messaging.com.google.android.mms.util;

import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;
import com.htc.wrap.messaging.com.google.android.mms.pdu.GenericPdu;

import java.lang.reflect.Constructor;

public class PduCache {
	static final String TAG = PduCache.class.getSimpleName();
	private static final String sClassName = "com.google.android.mms.util.PduCache";
	private static Class<?> sClass;
	/**
	 * The hidden cache object that every instance call is forwarded to; it stays null if the class
	 * is missing or construction fails.
	 */
	private Object mInstance;

	static {
		init();
	}

	private static void init()
	{
		try {
			sClass = HtcWrapUtils.classForName(sClassName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public PduCache() {
		if (sClass == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			try {
				Constructor<?> constructor = sClass.getConstructor();
				mInstance = constructor.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public PduCache(Object object) {
		if (sClass == null) {
			Log.w(TAG, "miss class: "+sClassName);
		} else
			mInstance = object;
	}

	// static methods
	public static synchronized PduCache getInstance() {
		// This is a static path, so only the class is needed, not an instance.
		if (sClass == null) {
			Log.w(TAG, "miss class: "+sClassName);
			return null;
		}

		Object val = HtcWrapUtils.invokeMethod(sClass, null, "getInstance", null, null);
		// Each call creates a new wrapper, so two results can wrap the same hidden object while
		// being different wrapper objects.
		return (val != null) ? new PduCache (val) : null;
	}

	public synchronized GenericPdu invalidate(Long id) {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: "+sClassName);
			return null;
		}

		// Long.class is used so the lookup matches a boxed Long parameter, and a null id is passed
		// through unchanged.
		Object val = HtcWrapUtils.invokeMethod(sClass, mInstance, "invalidate", new Class[]{ Long.class }, new Object[]{ id });
		return (val != null) ? new GenericPdu (val) : null;
	}
}
