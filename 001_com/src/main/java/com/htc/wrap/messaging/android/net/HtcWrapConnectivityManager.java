/*
 * Reads the framework connectivity manager's MMS network type constants by reflection and forwards
 * calls to connectivity methods that can only be reached that way. A static initializer loads the
 * class, indexes its public fields by name and copies five int constants from that index. The
 * static helpers take the target manager as an argument and fall back to false or null when the
 * class or target is missing. The instance method instead calls through the manager passed to the
 * constructor.
 */
package com.htc.wrap.messaging.android.net;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.HashMap;

public class HtcWrapConnectivityManager {

	static final String TAG = HtcWrapConnectivityManager.class.getSimpleName();

	private static final String sClassName = "android.net.ConnectivityManager";
	private static Class<?> sClass;
	private static Field[] sFields = null;
	/**
	 * Keyed by public field name. The constant reads in the static block depend on it, so it must
	 * be declared and initialized above that block.
	 */
	private static HashMap<String, Field> sFieldsMap = new HashMap<String, Field>();

	/**
	 * A radio dedicated for MMS applications.
	 */
	public static final int TYPE_MOBILE_GSM_MMS;
	
	/**
	 * A secondary radio dedicated for MMS applications.
	 */
	public static final int TYPE_MOBILE_SUB_GSM_MMS;
	
	/**
	 * A cdma radio dedicated for MMS applications.
	 */
	public static final int TYPE_MOBILE_CDMA_MMS;
	
	/**
	 * A mobile data connection of SIM1 that can be used for connecting to the carrier's MMSC to
	 * send or receive MMS messages.
	 */
	public static final int TYPE_MOBILE_SLOT1_MMS;
	
	/**
	 * A mobile data connection of SIM2 that can be used for connecting to the carrier's MMSC to
	 * send or receive MMS messages.
	 */
	public static final int TYPE_MOBILE_SLOT2_MMS;

	/**
	 * Used only by getMobileDataSlotType; the static helpers ignore it.
	 */
	private ConnectivityManager mCm;
	
	static {
		init();
		TYPE_MOBILE_GSM_MMS = getVariableValue("TYPE_MOBILE_GSM_MMS");
		TYPE_MOBILE_SUB_GSM_MMS = getVariableValue("TYPE_MOBILE_SUB_GSM_MMS");
		TYPE_MOBILE_CDMA_MMS = getVariableValue("TYPE_MOBILE_CDMA_MMS");
		TYPE_MOBILE_SLOT1_MMS = getVariableValue("TYPE_MOBILE_SLOT1_MMS");
		TYPE_MOBILE_SLOT2_MMS = getVariableValue("TYPE_MOBILE_SLOT2_MMS");
	}

	private static void init() {
		try {
			sClass = HtcWrapUtils.classForName(sClassName);
			sFields = sClass.getFields();
			if (sFields != null) {
				for (Field fld : sFields) {
					if (fld != null) {
						String fName = fld.getName();
						if (!TextUtils.isEmpty(fName)) {
							sFieldsMap.put(fName, fld);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public HtcWrapConnectivityManager(ConnectivityManager instance) {
		mCm = instance;
	}

	/**
	 * The boxed field value is unboxed through the Integer cast. A name missing from the map, or
	 * any failure while reading, is caught and leaves the result at 0.
	 */
	private static int getVariableValue(String fieldName) {
		int result = 0;
		try {
			Field fld = sFieldsMap.get(fieldName);
			fld.setAccessible(true);
			result = (Integer) fld.get(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean getMobileDataEnabled(Object cmInstance) {
		boolean retBoolean = false;
		// A missing class and a null target both log the same message and yield false. A null
		// reflective result also yields false.
		if (sClass == null || cmInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			Object obj = HtcWrapUtils.invokeMethod(sClass, cmInstance,
					"getMobileDataEnabled", null, null);
			if (obj != null) {
				retBoolean = (Boolean) obj;
			}
		}
		return retBoolean;
	}

	/**
	 * Returns null in the same three cases; otherwise the reflective result is cast to
	 * NetworkInfo.
	 */
	public static NetworkInfo getInterestedNetworkInfo(Object cmInstance, NetworkInfo receivedNetworkInfo) {
		NetworkInfo ni = null;
		if (sClass == null || cmInstance == null) {
			Log.w(TAG, "miss class: " + sClassName);
		} else {
			Object obj = HtcWrapUtils.invokeMethod(sClass, cmInstance,
					"getInterestedNetworkInfo",
					new Class[] {NetworkInfo.class},
					new Object[] {receivedNetworkInfo});
			if (obj != null) {
				ni = (NetworkInfo) obj;
			}
		}
		return ni;
	}

	public static boolean requestRouteToHost(Object cmInstance, int networkType, InetAddress hostIpAddress) {
		 boolean retBoolean = false;
		 if (sClass == null || cmInstance == null) {
			 Log.w(TAG, "miss class: " + sClassName);
		 } else {
			 // networkType is autoboxed so it fits in the Object array, while the int.class entry
			 // in the signature still selects the method that takes a primitive int.
			 Object obj = HtcWrapUtils.invokeMethod(sClass, cmInstance,
					 "requestRouteToHost",
					 new Class[] {int.class, InetAddress.class},
					 new Object[] {networkType, hostIpAddress});
			if (obj != null) {
				retBoolean = (Boolean) obj;
			}			 
		 }		 
		 return retBoolean;
	}
	
	public int getMobileDataSlotType() {
		// Looks the method up on the public ConnectivityManager class rather than on sClass, and
		// targets mCm instead of a caller-supplied manager.
		return HtcWrapUtils.invokeMethod(ConnectivityManager.class, mCm,
				"getMobileDataSlotType", null,
				null, Integer.valueOf(0));
	}

}
