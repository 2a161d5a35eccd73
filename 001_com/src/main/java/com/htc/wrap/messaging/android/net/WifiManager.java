package com.htc.wrap.messaging.android.net;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.lang.reflect.Field;

/**
 * Reads hotspot constants from the framework wifi manager when the class loads.
 */
public class WifiManager {

	static final String TAG = WifiManager.class.getSimpleName();

	private static Class<?> sClass;

	/**
	 * Broadcast intent action indicating that the state of Wi-Fi AP has changed.
	 * @see #EXTRA_WIFI_AP_STATE
	 */
	public static final String WIFI_AP_STATE_CHANGED_ACTION;

	/**
	 * Extra used in the {@link #WIFI_AP_STATE_CHANGED_ACTION} Broadcast to provide the state
	 * of Wi-Fi AP, for example {@link #WIFI_AP_STATE_ENABLED} or {@link #WIFI_AP_STATE_FAILED}.
	 */
	public static final String EXTRA_WIFI_AP_STATE;

	/**
	 * Wi-Fi AP state value meaning the hotspot is enabled; -1 if it cannot be read.
	 */
	public static final int WIFI_AP_STATE_ENABLED;

	/**
	 * Wi-Fi AP state value meaning the hotspot failed; -1 if it cannot be read.
	 */
	public static final int WIFI_AP_STATE_FAILED;

	static {
		// sClass must be set before the reads below; if it is null, each read throws inside its
		// own catch and takes its default.
		init();
		WIFI_AP_STATE_CHANGED_ACTION = getVariableValueStr("WIFI_AP_STATE_CHANGED_ACTION");
		EXTRA_WIFI_AP_STATE = getVariableValueStr("EXTRA_WIFI_AP_STATE");

		WIFI_AP_STATE_ENABLED = getVariableValue("WIFI_AP_STATE_ENABLED");
		WIFI_AP_STATE_FAILED = getVariableValue("WIFI_AP_STATE_FAILED");
	}

	private static void init() {
		try {
			sClass = HtcWrapUtils.classForName("android.net.wifi.WifiManager");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses declared fields, so non-public constants are reachable too; returns an empty string on
	 * failure.
	 */
	private static String getVariableValueStr(String fieldName) {
		String result = "";
		try {
			Field fld = sClass.getDeclaredField(fieldName);
			fld.setAccessible(true);
			result = (String) fld.get(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns -1 on failure, unlike the 0 used in the connectivity wrapper.
	 */
	private static int getVariableValue(String fieldName) {
		int result = -1;
		try {
			Field fld = sClass.getDeclaredField(fieldName);
			fld.setAccessible(true);
			result = fld.getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
