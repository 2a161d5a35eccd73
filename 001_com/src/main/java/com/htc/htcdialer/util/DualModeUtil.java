/*
 * Answers slot and phone-type questions for dual-SIM builds and decides how an outgoing call
 * starts. The project kind comes from isMultiSimEnabled, a reflective call on the TelephonyManager
 * cached in DialerUtils, combined with Dialer.getPhoneType. Several flags are read once from
 * customization when the class loads. A chosen slot is kept both in Dialer.mPreferredSlot and in
 * the shared preferences under KEY_PREFERRED_CARD, and getPreferredPhoneType turns the stored slot
 * back into a phone type for intent extras.
 */
package com.htc.htcdialer.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.htc.htcdialer.Dialer;
import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.customization.DialerWrapCustomizationReader;
import com.htc.internal.telephony.WrapPhoneConstants;
import com.htc.reflect.PhoneReflector;
import com.htc.telephony.WrapSubscriptionManager;
import com.htc.telephony.WrapTelephonyManager;

public class DualModeUtil {

    private static String TAG = "DualModeUtil";

    public static final int SLOT_TYPE_CARD_1 = WrapPhoneConstants.SUB1;
    public static final int SLOT_TYPE_CARD_2 = WrapPhoneConstants.SUB2;

    /**
     * Evaluated once at class load, so moTypeFor2Slots never sees a later change in dual-mode
     * state.
     */
    public static boolean SHOW_PHONE_NUM_ON_DIAL_PAD_OR_DIALOG = isDualModeProject();

    // if wants to always enter the dial2Screen, set it to true ,
    // otherwise set it to false .
    public static final boolean DIAL_2_SCREEN_ALWAYS;
    static {
        DIAL_2_SCREEN_ALWAYS = DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager
                .getDialerReader(), "dial2ScreenAlways", false);
    }

    public static final boolean IS_ONE_MODEM_PROJECT;

    public static final String KEY_PREFERRED_CARD = "key_preferred_card";
    public static final String KEY_PREFERRED_NETWORK = "key_preferred_network";
    public static final int MO_TYPE_DIRECTLY = 0;
    public static final int MO_TYPE_GO_TO_DIALER = 1;

    public static final int NETWORK_TYPE_SUB_GSM = 5;
    /**
     * Fixed at class load: 2 when FeatureUtil.IS_CHNIA is set, otherwise 1.
     */
    public static final int PHONE_TYPE_DEFAULT = FeatureUtil.IS_CHNIA ? 2 : 1;

    static {
        // True when the stand-by feature integer equals 2. The default of 0 makes it false.
        IS_ONE_MODEM_PROJECT = 2 == DialerWrapCustomizationReader.readInteger(DialerWrapCustomizationManager
                .getTelephonyReader(), "build_phone_feature_stand_by", 0);
    }

    public static int getPhoneTypeBySlot(int slotId) {
        // A negative slot id gives 0 without a query. Only the first subscription id for the slot
        // is used, and a null or empty id array fails inside the try and also gives 0.
        int phoneType = 0;
        if (slotId >= 0) {
            long[] sub = WrapSubscriptionManager.getSubId(slotId);
            try {
                long[] args = new long[1];
                args[0] = sub[0];
                phoneType = WrapTelephonyManager.getCurrentPhoneTypeBySubId(sub[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return phoneType;
    }

    public static int getSlotByPhoneType(int phoneFeatureType) {
        // Starts at slot 1. DD projects map type 2 to slot 1 and type 1 to slot 2. DS projects map
        // type 1 to slot 1 and type 5 to slot 2. Unmatched types and all other projects stay on
        // slot 1.
        int result = SLOT_TYPE_CARD_1;
        if (isDDProject()) {
            if (phoneFeatureType == 2) {
                result = SLOT_TYPE_CARD_1;
            } else if (phoneFeatureType == 1) {
                result = SLOT_TYPE_CARD_2;
            }
        } else if (isDSProject()) {
            if (phoneFeatureType == 1) {
                result = SLOT_TYPE_CARD_1;
            } else if (phoneFeatureType == 5) {
                result = SLOT_TYPE_CARD_2;
            }
        } else {
            result = SLOT_TYPE_CARD_1;
        }

        return result;
    }

    public static int getIccTypeByPhoneType(int mPhoneType) {
        // Type 2 maps to 2, type 5 maps to 3, and every other value maps to 1.
        int iccType = 1;
        switch (mPhoneType) {
            case 2:
                iccType = 2;
                break;

            case 5:
                iccType = 3;
                break;
        }

        return iccType;
    }

    public static boolean isDDProject() {
        // Both checks depend on isMultiSimEnabled. DD requires a CDMA phone type and DS requires
        // GSM, so at most one of them is true at a time.
        return isMultiSimEnabled() && Dialer.getPhoneType() == WrapPhoneConstants.PHONE_TYPE_CDMA;
    }

    public static boolean isDSProject() {
        return isMultiSimEnabled() && Dialer.getPhoneType() == WrapPhoneConstants.PHONE_TYPE_GSM;
    }

    public static boolean isDualModeProject() {
        return DialerApp.isDualModePorject();
    }

    public static final boolean updatePreferredSlotPref(Context context, int featureType) {
        // apply writes asynchronously, so true means the edit was queued, not that it reached
        // storage. A null context returns false.
        boolean result = false;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("com.htc.htcdialer_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt(KEY_PREFERRED_CARD, featureType);
                ed.apply();
                result = true;
            }
        }
        return result;
    }

    public static final int getPreferredSlotPref(Context context) {
        // Reads the same file and key. Slot 1 is returned when context is null or nothing has been
        // stored.
        int type = SLOT_TYPE_CARD_1;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("com.htc.htcdialer_preferences", Context.MODE_PRIVATE);
            type = prefs.getInt(KEY_PREFERRED_CARD, SLOT_TYPE_CARD_1);
        }
        return type;
    }


    public static boolean slotAbsent(boolean slotChecked, int simStatus) {
        boolean slotAbsent = false;
        // An unchecked slot counts as absent just like a SIM state of absent or unknown.
        if(!slotChecked || TelephonyManager.SIM_STATE_ABSENT == simStatus
                || TelephonyManager.SIM_STATE_UNKNOWN == simStatus) {
            slotAbsent = true;
        }
        return slotAbsent;
    }

    public static int moTypeFor2Slots(Context context) {
        int moType = MO_TYPE_DIRECTLY;
        // Both slot flags default to true when the setting is missing. Without the dual-mode flag,
        // nothing is read and the result is always MO_TYPE_DIRECTLY.
        if (SHOW_PHONE_NUM_ON_DIAL_PAD_OR_DIALOG) {

            boolean slot1Checked = SettingsUtils.System.getBoolean(
                    context.getContentResolver(), "slot1_is_checked", true);
            boolean slot2Checked = SettingsUtils.System.getBoolean(
                    context.getContentResolver(), "slot2_is_checked", true);

            int simState = WrapTelephonyManager.getSimState(SLOT_TYPE_CARD_1);
            int subSimState = WrapTelephonyManager.getSimState(SLOT_TYPE_CARD_2);
            boolean slot1Absent = slotAbsent(slot1Checked, simState);
            boolean slot2Absent = slotAbsent(slot2Checked, subSimState);
            moType = moTypeFor2Slots(slot1Absent, slot2Absent, context);
        }

        return moType;
    }

    public static int moTypeFor2Slots(boolean slot1Absent, boolean slot2Absent, Context context) {
        int moType = MO_TYPE_DIRECTLY;
        // Goes to the dialer when customization forces it or when both slots are present. With
        // exactly one slot present, it still dials directly but first records that slot in
        // Dialer.mPreferredSlot and the preferences. With no slot present, it dials directly and
        // records nothing.
        if (SHOW_PHONE_NUM_ON_DIAL_PAD_OR_DIALOG) {
            if (DIAL_2_SCREEN_ALWAYS) {
                moType = MO_TYPE_GO_TO_DIALER;
            } else if (!slot1Absent && !slot2Absent) {
                moType = MO_TYPE_GO_TO_DIALER;
            } else if (!slot1Absent) {
                Dialer.mPreferredSlot = SLOT_TYPE_CARD_1;
                Log.d(TAG, "handleDialOutForDS() mPreferredSlot=" + Dialer.mPreferredSlot);
                DualModeUtil.updatePreferredSlotPref(context, SLOT_TYPE_CARD_1);
            } else if (!slot2Absent) {
                Dialer.mPreferredSlot = SLOT_TYPE_CARD_2;
                DualModeUtil.updatePreferredSlotPref(context, SLOT_TYPE_CARD_2);
                Log.d(TAG, "handleDialOutForDS() mPreferredSlot=" + Dialer.mPreferredSlot);
            }
        }
        return moType;
    }

    public static int getPreferredPhoneType(Context context) {
        return DualModeUtil.getPhoneTypeBySlot(getPreferredSlotPref(context));
    }

    public static Intent appendPreferedSlot(Context context, Intent intent) {
        // Returns the same intent object. A null intent is only logged and comes back as null.
        if (intent != null) {
            intent.putExtra("phone_type", getPreferredPhoneType(context));
        } else {
            Log.w(TAG, "Appen preferred slot with intent " + intent);
        }
        return intent;
    }

    public static final boolean getShow1IMEI() {
        // Read fresh on every call, with false as the default.
        return DialerWrapCustomizationReader
                .readBoolean(DialerWrapCustomizationManager.getTelephonyReader(),
                        "show_1_imei", false);
    }

    public static final boolean getShowAllIMEI() {
        // True only for radio types 10 or 12.
        return DialerWrapCustomizationManager.getRadioType() == 10
                 || DialerWrapCustomizationManager.getRadioType() == 12;
    }

    public static boolean isSingleActive() {
        // For DS, single active means the stand-by value is 2 or the single-modem system flag is
        // set. For DD, only the stand-by value counts. Other projects are never single active. The
        // stand-by value is read fresh here rather than taken from IS_ONE_MODEM_PROJECT.
        boolean result = false;
        if (isDSProject()) {
            if (2 == DialerWrapCustomizationReader.readInteger(DialerWrapCustomizationManager.getTelephonyReader(),
                        "build_phone_feature_stand_by", 0)
                    || DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getSystemReader(),
                        "single_modem_dsda_device", false)) {
                result = true;
            } else {
                result = false;
            }
        } else if (isDDProject()) {
                if (2 == DialerWrapCustomizationReader.readInteger(DialerWrapCustomizationManager.getTelephonyReader(),
                        "build_phone_feature_stand_by", 0)) {
                    result = true;
                } else {
                    result = false;
                }

        } else {
            result = false;
        }

        return result;
    }

    public static String getSimOperator(int subscription) {
        return WrapTelephonyManager.getSimOperator(subscription);
    }

    public static boolean isMultiSimEnabled() {
        boolean result = false;

        // A reflection failure, or a null result that fails unboxing inside the try, is printed
        // and leaves false.
        try {
            result = (Boolean) PhoneReflector.invokeMethod(DialerUtils.getTelephonyManager(), null,
                    "isMultiSimEnabled", null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
