/*
 * Reads per-slot and per-subscription telephony values (SIM state, network and SIM operators,
 * phone type and call state) by calling TelephonyManager methods through PhoneReflector. A slot
 * number is turned into a subscription id by taking the first element from
 * WrapSubscriptionManager.getSubId. From Lollipop MR1 on, ids are passed as int with an int.class
 * signature; earlier, they are passed as long. Each public method catches failures, logs a warning
 * and returns a fallback value instead of throwing.
 */
package com.htc.telephony;

import android.telephony.TelephonyManager;
import android.util.Log;

import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.reflect.PhoneReflector;

/**
 * helper class of wrapping multi-sim related functions for inner APIs
 * @hide
 */
public class WrapTelephonyManager {
    private static final String LOG_TAG = "WrapTelephonyManager";

    /**
     * Returns -1 when the slot has no subscription id; if getSubId(0) gives {3, 5}, only 3 is
     * returned.
     */
    public static long getSubIdBySub(int sub) {
        long subid = -1L;
        long[] subids = WrapSubscriptionManager.getSubId(sub);
        if (subids != null && subids.length >= 1) {
            subid = subids[0];
        }
        return subid;
    }

    public static int getSimState(int slot) {
        int retval = TelephonyManager.SIM_STATE_ABSENT;
        try {
            Object[] objs = new Object[] { slot };
            Class cls = int.class;
            // If the call fails or returns null, unboxing throws before the assignment, so
            // SIM_STATE_ABSENT is returned.
            retval = (Integer) PhoneReflector.invokeMethod(DialerUtils.getTelephonyManager(), objs,
                    "getSimState", cls);
        } catch (Exception e) {
            Log.w(LOG_TAG, "getSimState: " + slot, e);
        }
        return retval;
    }

    public static String getNetworkOperator(int slot) {
        String networkoperator = "";
        // A null array here makes subId[0] throw inside the try block, so the method falls back to
        // the empty string.
        long[] subId = WrapSubscriptionManager.getSubId(slot);
        try {
            Object[] objs = null;
            Class cls = null;
            // The method name differs as well as the parameter type:
            // getNetworkOperatorForSubscription takes an int, getNetworkOperator takes a long.
            if (FeatureUtil.isOverOrEqual_LOLLIPOP_MR_1()) {
                objs = new Object[] { (int) subId[0] };
                cls = int.class;
                networkoperator = (String) PhoneReflector.invokeMethod(DialerUtils
                        .getTelephonyManager(), objs, "getNetworkOperatorForSubscription", cls);
            } else {
                objs = new Object[] { subId[0] };
                cls = long.class;
                networkoperator = (String) PhoneReflector.invokeMethod(DialerUtils
                        .getTelephonyManager(), objs, "getNetworkOperator", cls);
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "getNetworkOperator: " + slot, e);
        }
        return networkoperator;
    }

    public static int getCurrentPhoneTypeBySubId(long subId) {
        // Stays 0 when the reflective call yields null or throws.
        int simPhoneType = 0;
        try {
            Object phoneType = callTelephonyManagerWithParameterSubId(DialerUtils
                    .getTelephonyManager(), "getCurrentPhoneType", subId);
            if (phoneType != null) {
                simPhoneType = (Integer) phoneType;
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "getCurrentPhoneTypeBySubId: " + subId, e);
        }
        return simPhoneType;
    }

    public static String getSimOperator(int slot) {
        String operator = "";
        long[] subId = WrapSubscriptionManager.getSubId(slot);
        try {
            Object simOperator = callTelephonyManagerWithParameterSubId(DialerUtils
                    .getTelephonyManager(), "getSimOperator", subId[0]);
            // The helper swallows its own failures and returns null, so this can return null
            // rather than the empty default.
            operator = (String) simOperator;
        } catch (Exception e) {
            Log.w(LOG_TAG, "getSimOperator: " + slot, e);
        }
        return operator;
    }

    /**
     * defaultState is returned unchanged whenever the call state cannot be read.
     */
    public static int getCallStateBySubId(long subId, int defaultState) {
        int slotCallState = defaultState;
        try {
            Object callState = callTelephonyManagerWithParameterSubId(DialerUtils
                    .getTelephonyManager(), "getCallState", subId);
            if (callState != null) {
                slotCallState = (Integer) callState;
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "getCallState: " + subId, e);
        }
        return slotCallState;
    }

    /**
     * Narrows subId to int on newer platforms, so ids outside the int range would be truncated; it
     * returns null on any reflection failure.
     */
    private static Object callTelephonyManagerWithParameterSubId(TelephonyManager tm,
            String methodName, long subId) {
        Object retval = null;
        Class clz = null;
        Object[] objs = new Object[1];
        if (FeatureUtil.isOverOrEqual_LOLLIPOP_MR_1()) {
            objs[0] = (int) subId;
            clz = int.class;
        } else {
            objs[0] = subId;
            clz = long.class;
        }
        try {
            retval = PhoneReflector
                    .invokeMethod(DialerUtils.getTelephonyManager(), objs, methodName, clz);
        } catch (Exception e) {
            Log.w(LOG_TAG, "methodName: " + subId, e);
        }
        return retval;
    }
}
