package com.htc.telephony;

import android.util.Log;

import com.htc.htcdialer.util.FeatureUtil;
import com.htc.reflect.PhoneReflector;

/**
 *
 * helper class of wrapping multi-sim related functions for inner APIs
 * @hide
 *
 */
public class WrapSubscriptionManager {
    private static final String LOG_TAG = "WrapSubscriptionManager";

    /**
     * An out-of-range sentinel so it can't be mistaken for a real slot index such as 0 or 1.
     */
    public static final int INVALID_SLOT_ID = -1000;

    /**
     * return sub id of the slot id
     *
     * @param slotId
     *            slot 0, slot 1
     * @return the sub id as an array. return null if
     *         couldn't find the sub id from the slot id.
     */
    public static long[] getSubId(int slotId) {
        long[] retval = null;
        // From Lollipop MR1 the framework method returns int[], so it is widened here to keep the
        // long[] return type.
        if (FeatureUtil.isOverOrEqual_LOLLIPOP_MR_1()) {
            try {
                Object[] objs = new Object[] { slotId };
                Class[] clss = new Class[] { int.class };
                int[] subIds = (int[]) PhoneReflector.invokeMethod(
                        "android.telephony.SubscriptionManager", objs, "getSubId", clss);
                // A null result from the framework stays null, so callers must check before
                // indexing.
                if (subIds != null) {
                    retval = new long[subIds.length];
                    for (int i = 0; i < subIds.length; i++) {
                        retval[i] = subIds[i];
                    }
                }
            } catch (Exception e) {
                // Reflection failures are logged and not rethrown; the caller sees null.
                Log.w(LOG_TAG, "getSubId: " + slotId, e);
            }
        } else {
            try {
                Object[] objs = new Object[] { slotId };
                Class[] clss = new Class[] { int.class };
                // Before Lollipop MR1 the same method already returns long[], so it is cast
                // directly.
                retval = (long[]) PhoneReflector.invokeMethod(
                        "android.telephony.SubscriptionManager", objs, "getSubId", clss);
            } catch (Exception e) {
                Log.w(LOG_TAG, "getSubId: " + slotId, e);
            }
        }
        return retval;
    }
}
