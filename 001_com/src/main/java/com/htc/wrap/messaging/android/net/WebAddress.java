package com.htc.wrap.messaging.android.net;

import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Reflection wrapper over the framework WebAddress; each wrapper holds its own parsed instance.
 */
public class WebAddress {

	static final String TAG = WebAddress.class.getSimpleName();

	private static final String sClassName = "android.net.WebAddress";
	private static Class<?> sClass;
	private Object mInstance;

	static {
		init();
	}

	private static void init() {
		try {
			sClass = HtcWrapUtils.classForName(sClassName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An address that the framework cannot parse throws its ParseException, as the framework
	 * class does.
	 */
	public WebAddress(String address) {
		if (sClass == null) {
			Log.w(TAG, "miss class: "+sClassName);
		} else {
			try {
				Constructor<?> ct = sClass.getConstructor(new Class[] { String.class });
				mInstance = ct.newInstance(new Object[] { address });
			} catch (InvocationTargetException e) {
				// the framework's ParseException for an address it cannot parse
				throw (RuntimeException) e.getCause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @return The fully qualified URL, or null if the framework class is missing
	 */
	@Override
	public String toString() {
		String retString = null;
		// A null instance means no address was parsed, so nothing is invoked.
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: "+sClassName);
		} else {
			Object obj = HtcWrapUtils.invokeMethod(sClass, mInstance,
					"toString", null, null);
			if (obj != null) {
				retString = (String) obj;
			}
		}
		return retString;
	}

	/**
	 * @return The host part of the address, or null if it is not available.
	 */
	public String getHost() {
		String retString = null;
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: "+sClassName);
		} else {
			Object obj = HtcWrapUtils.invokeMethod(sClass, mInstance,
					"getHost", null, null);
			if (obj != null) {
				retString = (String) obj;
			}
		}
		return retString;
	}

	/**
	 * Sets the host.
	 * 
	 * @param host the new host
	 */
	public void setHost(String host) {
		if (sClass == null || mInstance == null) {
			Log.w(TAG, "miss class: "+sClassName);
		} else {
			// Does nothing but log when the class or instance is missing.
			HtcWrapUtils.invokeMethod(sClass, mInstance, "setHost", 
					new Class[]{String.class}, new Object[]{host});
		}
	}
}
