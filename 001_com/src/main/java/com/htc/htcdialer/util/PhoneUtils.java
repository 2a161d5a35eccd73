/*
 * Gets the emergency number list for the device and tests a dialed number against it. On MTK
 * builds both the list and the test come from PhoneNumberUtilsUtils; otherwise the list is read
 * from the "ril.ecclist" system property, falling back to "ro.ril.ecclist", and split on commas.
 * The NUM_TYPE constants are plain type codes for callers.
 */
package com.htc.htcdialer.util;

import android.text.TextUtils;
import android.util.Log;

import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.util.AndroidUndocumentedAPIs.PhoneNumberUtilsUtils;
import com.htc.htcdialer.util.AndroidUndocumentedAPIs.SystemPropertyUtil;

public class PhoneUtils {
    private static String TAG = "PhoneUtils";
    public static final int NUM_TYPE_NORMAL = 1;
    public static final int NUM_TYPE_UNKNOWN = 2;
    public static final int NUM_TYPE_PRIVATE = 3;
    public static final int NUM_TYPE_PAYPHONE = 4;
    public static final int NUM_TYPE_VOICEMAIL = 5;
    public static final int NUM_TYPE_EMERGENCY = 6;

    public static final String[] getEmergencyNumbers() {
        String[] numArray = null;


        if (DialerWrapCustomizationManager.isMtk()) {
            numArray = getMTKEmergencyNumbers();
        } else {
            String eccList = SystemPropertyUtil.invokeGet("ril.ecclist");
            // The live property wins; the read-only one is the fallback, and if both are empty the
            // result is null.
            if (TextUtils.isEmpty(eccList)) {
                eccList = SystemPropertyUtil.invokeGet("ro.ril.ecclist");
            }

            if (!TextUtils.isEmpty(eccList)) {
                // A value of "112,911" becomes {"112", "911"}; entries are not trimmed, so spaces
                // stay part of a number.
                numArray = eccList.split(",");
            }
        }

        return numArray;

    }

    public static final String[] getEmergencyNumbersExt(int subId) {
        String eccList = null;
        try {
            if (DialerWrapCustomizationManager.isMtk()) {
                return getMTKEmergencyNumbers();
            }
            // Dual mode projects read a per-slot property: subId 2 reads "ril.ecclist2", while 0
            // or less reads the plain one; an empty slot value falls back to the shared
            // properties.
            if(DialerApp.isDualModePorject()){
                Log.d(TAG,"slotId= "+subId);
                if(subId<=0)
                    eccList = SystemPropertyUtil.invokeGet("ril.ecclist");
                else
                    eccList = SystemPropertyUtil.invokeGet("ril.ecclist"+subId);
                if (TextUtils.isEmpty(eccList)) {
                    eccList = SystemPropertyUtil.invokeGet("ril.ecclist");
                    if (TextUtils.isEmpty(eccList)) {
                        eccList = SystemPropertyUtil.invokeGet("ro.ril.ecclist");
                    }
                }
            }else{
                eccList = SystemPropertyUtil.invokeGet("ril.ecclist");
                if (TextUtils.isEmpty(eccList)) {
                    eccList = SystemPropertyUtil.invokeGet("ro.ril.ecclist");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "ECC List = " + eccList);
        return TextUtils.isEmpty(eccList) ? null : eccList.split(",");
    }

    private static final String[] getMTKEmergencyNumbers() {
        String eccList = PhoneNumberUtilsUtils.getEmergencyNumber();
        String[] eNumberList = null;

        if (!TextUtils.isEmpty(eccList)) {

            // The MTK list may start with ';', which would otherwise give an empty first entry.
            if (eccList.charAt(0) == ';') {
                // strip a leading ';' before splitting
                eccList = eccList.replaceFirst(";", "");
            }

            // A ';' anywhere means entries are ';'-separated and may carry extra comma fields;
            // only a list without ';' is split on commas.
            if (eccList.contains(";")) {
                eNumberList = eccList.split(";");
            } else {
                eNumberList = eccList.split(",");
            }

            if (null != eNumberList) {
                String[] numberList = new String[eNumberList.length];
                for (int i = 0; i < eNumberList.length; i++) {
                    String temp = eNumberList[i];
                    // Only the part before the first comma is kept, so "112,0;911" gives {"112",
                    // "911"}.
                    if (temp.contains(",")) {
                        String[] numbers = temp.split(",");
                        temp = numbers[0];
                    }

                    numberList[i] = temp;
                }

                return numberList;

            }

        }

        return null;
    }

    /**
     * On MTK builds the list argument is ignored and the platform check decides.
     */
    public static final boolean isEmergency(String number,String[] eNumberList) {
        boolean isEmergencyNumber = false;

        if (DialerWrapCustomizationManager.isMtk()) {
            isEmergencyNumber = PhoneNumberUtilsUtils.isEmergencyNumber(number);
        } else {
            // With no usable list, only "112" and "911" count; a null or differently formatted
            // number such as "911 " returns false.
            if (eNumberList == null || (eNumberList.length == 1 && TextUtils.isEmpty(eNumberList[0]))) {
                if ("112".equals(number) || "911".equals(number)) {
                    isEmergencyNumber = true;
                }
            } else {
                for (String numberInList : eNumberList) {
                    // Exact string match against each entry; the first match stops the scan.
                    if (numberInList.equals(number)) {
                        isEmergencyNumber = true;
                        break;
                    }
                }
            }
        }
        return isEmergencyNumber;
    }
}
