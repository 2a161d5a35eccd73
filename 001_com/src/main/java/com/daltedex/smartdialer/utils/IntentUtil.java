/*
 * Holds one static Context, set by initialize and cleared by deinitialize, and uses it to check
 * that an intent has a matching activity before starting it.
 */
package com.daltedex.smartdialer.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class IntentUtil {
	
	private static Context sContext = null;
	
	public static void deinitialize() {
		sContext = null;
	}

	/**
	 * Requires initialize to have run first; a null intent returns false before sContext is
	 * touched.
	 */
	public static boolean hasActivityResolver(Intent intent) {
		return null != intent && !sContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
	
	public static void initialize(Context context) {
		if (null == context) {
			throw new IllegalArgumentException();
		}
		sContext = context;
	}
	
	public static boolean startIntent(Intent intent) {
		if (null != intent && hasActivityResolver(intent)) {
			try {
				// A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity;
				// setFlags replaces any flags already on the intent.
				if (!(sContext instanceof Activity) || PrefUtil.getKeyBoolean("ENABLE_NEW_TASK")) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				sContext.startActivity(intent);
				return true;
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		// Reached for a null or unresolvable intent, and when starting the activity throws.
		return false;
	}
}
