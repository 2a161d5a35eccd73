package com.htc.lib3.phonecontacts.telephony;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Names that CDMA operators show in place of their service numbers. The N11 service codes
 * (211 ... 911) are known here; the operators' own service-number tables (Movilnet, Cellular
 * South, ACG and Sprint's Chameleon ADC data) come with the operator's firmware, so off that
 * firmware those calls throw NoSuchMethodException, as the other telephony helpers of this
 * library do.
 */
public class HtcCdmaModifier {
    private static final String EMERGENCY_NUMBER = "911";

    private static final HashMap<String, String> N11_NAMES = new HashMap<String, String>();
    static {
        N11_NAMES.put("211", "Community Services");
        N11_NAMES.put("311", "Non-Emergency Services");
        N11_NAMES.put("411", "Directory Assistance");
        N11_NAMES.put("511", "Traffic Information");
        N11_NAMES.put("611", "Customer Service");
        N11_NAMES.put("711", "Relay Services");
        N11_NAMES.put("811", "Call Before You Dig");
        N11_NAMES.put(EMERGENCY_NUMBER, "Emergency");
    }

    /**
     * Returns true for a three-digit N11 service code (2-9 followed by 11), separators ignored.
     */
    public static boolean isN11Number(String number) throws NoSuchMethodException {
        return N11_NAMES.containsKey(strip(number));
    }

    /**
     * Returns the service name of an N11 number, or null for any other number.
     */
    public static String overwriteCallerName(String number) throws NoSuchMethodException {
        return N11_NAMES.get(strip(number));
    }

    /**
     * Returns the name Sprint shows for its emergency number.
     */
    public static String getEmergencyDisplaySprint() throws NoSuchMethodException {
        return N11_NAMES.get(EMERGENCY_NUMBER);
    }

    public static String getServiceName(String number) throws NoSuchMethodException {
        throw new NoSuchMethodException("Movilnet service numbers come with the operator firmware");
    }

    public static String getCellSouthCallerName(String number) throws NoSuchMethodException {
        throw new NoSuchMethodException("Cellular South service numbers come with the operator firmware");
    }

    public static String getACGServiceName(String number) throws NoSuchMethodException {
        throw new NoSuchMethodException("ACG service numbers come with the operator firmware");
    }

    public static void loadChameleonADCData() throws NoSuchMethodException {
        throw new NoSuchMethodException("Chameleon ADC data comes with the operator firmware");
    }

    private static String strip(String number) {
        return TextUtils.isEmpty(number) ? "" : PhoneNumberUtils.stripSeparators(number);
    }
}
