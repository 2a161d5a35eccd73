/*
 * Logging wrapper that forwards to android.util.Log only when a static flag is set. setDebuggable
 * sets that flag from the app's debuggable flag, and until it is called every message is dropped.
 */
package com.jalravik.lib.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class DebugLog {
	
	/**
	 * Shared by all callers in the process; false until setDebuggable finds the debuggable flag
	 * set.
	 */
	private static boolean isDebuggable = false;

	public static boolean getDebuggable() {
		return isDebuggable;
	}
	
	public static void setDebuggable(Context context) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("DebugLog","Fail to Context#getPackageNam()");
			e.printStackTrace();
			// If the lookup fails, the flag keeps its previous value.
			return;
		}

		if ((ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE){
			isDebuggable = true;
		} else {
			isDebuggable = false;
		}
	}

	public static void d(String tag, String msg) {
		if (isDebuggable) {
			Log.d( tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (isDebuggable) {
			Log.w( tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (isDebuggable) {
			Log.e( tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (isDebuggable) {
			Log.i( tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (isDebuggable) {
			Log.v( tag, msg);
		}
	}
}
