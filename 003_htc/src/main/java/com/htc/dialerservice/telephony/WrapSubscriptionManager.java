/*
 * Looks up the subscription ids for a phone slot by calling SubscriptionManager.getSubId through
 * reflection and copying the int array it returns into a long array; a failure is logged and gives
 * null.
 */
package com.htc.dialerservice.telephony;

import android.util.Log;

import com.htc.dialerservicelib.reflect.PhoneReflector;

public class WrapSubscriptionManager {

    private static final String LOG_TAG = "WrapSubscriptionManager";
    public static final int INVALID_SLOT_ID = -1000;

    public static long[] getSubId(int phoneId) {
        long[] subId = null;

        try {
            String className = "android.telephony.SubscriptionManager";
            Class<?>[] parameterTypes = new Class[] { Integer.TYPE };
            Object[] parameters = new Object[] { phoneId };

            // Invoke the method invocation
            Object o = PhoneReflector.invokeMethod(className, parameters, "getSubId", parameterTypes);
            if (o != null) {
                int[] i = (int[]) o;
                subId = new long[i.length];

                for (int j = 0; j < i.length; j++) {
                    subId[j] = (long) i[j];
                }

            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "getSubId: " + phoneId, e);
        }
        // Callers must handle null, which comes back when the reflected call returns null or
        // throws; the array may also be empty.
        return subId;
    }
}
