/*
 * Reaches two ServiceState members by reflection: an instance getter for voice roaming, and a
 * static factory that builds a ServiceState from a Bundle.
 */
package com.htc.wrap.messaging.android.telephony;

import android.os.Bundle;
import android.telephony.ServiceState;

import com.htc.wrap.messaging.HtcWrapUtils;

/**
 * A wrapper class for ServiceState.
 */

public class HtcWrapServiceState {

    public static boolean getVoiceRoaming(ServiceState ss) {
        Object obj = HtcWrapUtils.invokeMethod(ServiceState.class, ss, "getVoiceRoaming",
                (Class[]) null, (Object[]) null);
        // A null reflective result reads as not roaming.
        return (null != obj) ? (Boolean) obj : false;
    }

    public static android.telephony.ServiceState newFromBundle(android.os.Bundle bundle) {
        Object retVal = null;
        // The null receiver makes this a static call on ServiceState.
        retVal = HtcWrapUtils.invokeMethod(ServiceState.class, (android.telephony.ServiceState)null, "newFromBundle",
                new Class[] {
                    Bundle.class
                }, new Object[] {
                        bundle
                });
        retVal = (null != retVal)?(ServiceState)retVal: null;
        return (ServiceState) retVal;
    }
}
