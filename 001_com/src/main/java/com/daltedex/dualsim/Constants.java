package com.daltedex.dualsim;

/**
 * The telephony adapters the SDK knows (DualSimDeviceDetector picks one).
 */
public class Constants {

    public static final String TELEPHONY_STANDARD = "com.daltedex.dualsim.DualSimTelephonyStandard";
    public static final String TELEPHONY_STANDARD_THREE = "com.daltedex.dualsim.DualSimTelephonyStandardThree";

    public static boolean isTelePhoneyAvailiable(String className) {
        return TELEPHONY_STANDARD.equals(className) || TELEPHONY_STANDARD_THREE.equals(className);
    }
}
