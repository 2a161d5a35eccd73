package com.daltedex.dualsim;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Decides which telephony adapter fits the phone and stores it (DUALSIM_DETECTION_RESULT): the
 * standard one when the phone has two SIM slots, the one that needs two phone services on
 * Motorola phones, else normal (one SIM).
 */
public class DualSimDeviceDetector {

    public static void checkDevice(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String result = DualSimInfoScanner.DUALSIM_DETECTION_NORMAL;
        if (tm.getPhoneCount() >= 2) {
            result = Build.MANUFACTURER.toLowerCase().contains("motorola")
                    ? Constants.TELEPHONY_STANDARD_THREE : Constants.TELEPHONY_STANDARD;
        }
        PrefUtil.setKey(DualSimInfoScanner.DUALSIM_DETECTION_RESULT, result);
    }
}
