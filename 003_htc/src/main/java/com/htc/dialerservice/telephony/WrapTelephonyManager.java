/*
 * Calls per-subscription TelephonyManager methods through reflection and turns failures into
 * default values. Both public methods go through one private helper, which builds a single int
 * parameter, invokes the named method on the TelephonyManager cached by DialerUtils, and returns
 * the raw result or null. getSimOperator first maps a slot to its subscription ids through
 * WrapSubscriptionManager and uses the first one.
 */
package com.htc.dialerservice.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.htc.dialerservice.util.DialerUtils;
import com.htc.dialerservicelib.reflect.PhoneReflector;

public class WrapTelephonyManager {

    private static final String LOG_TAG = "WrapTelephonyManager";

    /**
     * Wraps the getCurrentPhoneType method by subId in TelephonyManager.
     * 
     * @param subId
     * @return the currnet phone type.
     */
    public static int getCurrentPhoneTypeBySubId(Context context, long subId) {
        // 0 is the result when context is null, when the call fails, or when the result is null.
        int currentPhoneType = 0;
        if(context == null){
            return currentPhoneType;
           
        }
        try {
            Object getCurrentPhoneTypeObject = callTelephonyManagerWithParameterSubId(context,DialerUtils.getTelephonyManager(context), "getCurrentPhoneType", subId);
            if (getCurrentPhoneTypeObject != null) {
                // A result that is not an Integer throws ClassCastException here, and the catch
                // below turns that into the default 0.
                currentPhoneType = (Integer) getCurrentPhoneTypeObject;
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "getCurrentPhoneTypeBySubId: " + subId, e);
        }

        return currentPhoneType;
    }

    public static String getSimOperator(Context context, int phoneId) {
        String SimOperator = "";
        long[] subId = WrapSubscriptionManager.getSubId(phoneId);
        if(context == null){
            return SimOperator;
           
        }
        try {
            // subId[0] throws when getSubId returned null or an empty array; the catch then logs
            // it, and the empty string is returned.
            Object getCurrentPhoneTypeObject = callTelephonyManagerWithParameterSubId(context,DialerUtils.getTelephonyManager(context), "getSimOperator", subId[0]);
            // A null result from the helper is stored as it is, so this method can return null as
            // well as the empty string.
            SimOperator = (String) getCurrentPhoneTypeObject;
        } catch (Exception e) {
            Log.w(LOG_TAG, "getSimOperator: " + phoneId, e);
        }

        return SimOperator;
    }

    /**
     * Invoke the method based on the parameter with subId.
     * 
     * @param telephonyManager
     * @param methodName
     * @return the result of the method invocation.
     */
    private static Object callTelephonyManagerWithParameterSubId(Context context,TelephonyManager telephonyManager, String methodName, long subId) {

        Object returnResult = null;

        // The reflected methods take an int, so the cast keeps only the low 32 bits; for example,
        // 5L becomes 5.
        int mySubId = (int) subId;
        Object[] parameters = { mySubId };
        Class<?>[] parameterTypes = { Integer.TYPE };

        try {
            // Invoke the method invocation
            if(context != null){
                // The method is invoked on the TelephonyManager that DialerUtils caches for the
                // process.
                returnResult = PhoneReflector.invokeMethod(DialerUtils.getTelephonyManager(context), parameters, methodName, parameterTypes);
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "methodName: " + subId, e);
        }
        return returnResult;
    }
}
