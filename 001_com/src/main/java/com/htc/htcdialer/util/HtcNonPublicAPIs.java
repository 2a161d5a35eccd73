/*
 * Reaches hidden members of android.telephony.PhoneNumberUtils through reflection. A class
 * initializer looks up an htc_compare(String, String) method once, and htc_compare either invokes
 * it or falls back to the public compare. getHtcMinMatch and getMinMatch read static int fields by
 * name on their first call. They cache the value in fields that hold -1 until then, and
 * getHtcMinMatch falls back to the MIN_MATCH value.
 */
package com.htc.htcdialer.util;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HtcNonPublicAPIs {

	// Reflection wrapper for hidden PhoneNumberUtils members
	public static class HtcWrapPhoneNumberUtils {

		private static final String HtcCompareMethodName = "htc_compare";
		private static final String TAG = "HtcPhoneNumberUtils";

		private static Class sPhoneNumberUtilsClass = null;
		/**
		 * Stays null when the lookup fails, and that null is what makes htc_compare use the public
		 * compare instead.
		 */
		private static Method sHtcCompareMethod = null;

		/**
		 * -1 means not read yet; the first getter call replaces it, and later calls return the
		 * cached value without reflection.
		 */
		private static int HTC_MIN_MATCH = -1;
		private static int MIN_MATCH = -1; // from android.telephony.PhoneNumberUtils

		static {
			sPhoneNumberUtilsClass = android.telephony.PhoneNumberUtils.class;

			if(sPhoneNumberUtilsClass != null){
				try {
					// Runs once at class initialization; a NoSuchMethodException is only logged
					// and leaves the method null.
					sHtcCompareMethod = sPhoneNumberUtilsClass.getDeclaredMethod(HtcCompareMethodName, String.class, String.class);
				} catch (NoSuchMethodException e) {
					Log.v(TAG, "get Method "+ HtcCompareMethodName +":" + e);
				}
			}
		}

		/**
		 * Calls PhoneNumberUtils.htc_compare if present, otherwise PhoneNumberUtils.compare

		 * @param number1
		 * @param number2
		 * @return  true if number1 & number2 are equivalent
		 */
		public static boolean htc_compare(String number1, String number2) {
			boolean result = false;
			if(sHtcCompareMethod != null){
				try {
					// The receiver is null because the method is static; any reflection exception
					// below is swallowed and leaves result false, so the numbers are reported as
					// different rather than throwing.
					Object resultObj = sHtcCompareMethod.invoke(null, number1,number2);

					if((resultObj != null) && (resultObj instanceof Boolean)){
						result = (Boolean)resultObj;
					}

				} catch (IllegalAccessException e) {
				} catch (IllegalArgumentException e) {
				} catch (InvocationTargetException e) {
				}
			}else{
				result = android.telephony.PhoneNumberUtils.compare(number1, number2);
			}

			return result;
		}

		public static int getHtcMinMatch(){
			// Read first so it becomes the cached value when HTC_MIN_MATCH is missing or
			// unreadable, e.g. no such field and MIN_MATCH 7 caches and returns 7.
			int result = getMinMatch();

			if(HTC_MIN_MATCH == -1){
				Field f = null;
				try {
					if(sPhoneNumberUtilsClass != null){
						f = sPhoneNumberUtilsClass.getDeclaredField("HTC_MIN_MATCH");
					}
				} catch (NoSuchFieldException e) {
					Log.e(TAG,"",e);
				}

				if(f != null){
					// Lets getInt read the field even when it is not public; getInt takes null
					// because the field is static.
					f.setAccessible(true);

					try {
						result = f.getInt(null);
					} catch (IllegalAccessException e) {
						Log.e(TAG,"",e);
					} catch (IllegalArgumentException e) {
						Log.e(TAG,"",e);
					}
				}

				HTC_MIN_MATCH = result;
			}

			return HTC_MIN_MATCH;
		}

		public static int getMinMatch(){
			// Used when MIN_MATCH can't be found or read; a missing field is not logged here,
			// unlike read failures.
			int result = 7;

			if(MIN_MATCH == -1){
				Field f = null;

				try {
					if(sPhoneNumberUtilsClass != null){
						f = sPhoneNumberUtilsClass.getDeclaredField("MIN_MATCH");
					}
				} catch (NoSuchFieldException e) {
				}

				if(f != null){
					f.setAccessible(true);

					try {
						result = f.getInt(null);
					} catch (IllegalAccessException e) {
						Log.e(TAG,"",e);
					} catch (IllegalArgumentException e) {
						Log.e(TAG,"",e);
					}
				}

				MIN_MATCH = result;
			}

			return MIN_MATCH;
		}
	}
}
