/*
 * Forwards a single static call to a DRM helper class that is looked up by name when this class
 * loads. If that class is missing, it logs a warning and returns null.
 */
package com.htc.wrap.messaging.com.google.android.mms.util;

import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

public class DownloadDrmHelper {
	static final String TAG = DownloadDrmHelper.class.getSimpleName();
	private static final String sClassName = "com.google.android.mms.util.DownloadDrmHelper";
	private static Class<?> sClass;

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
	
	public static String modifyDrmFwLockFileExtension(String extension) {
		
		if (sClass == null) {
			Log.w(TAG, "miss class: "+sClassName);
			return null;
		}

		// A null target is passed because the hidden method is static.
		Object val = HtcWrapUtils.invokeMethod(sClass, null, "modifyDrmFwLockFileExtension", new Class[]{ String.class }, new Object[]{ extension });
		// Null is returned both when the class is missing and when the hidden call yields null.
		return (val != null) ? (String)val : null;
	}

}
