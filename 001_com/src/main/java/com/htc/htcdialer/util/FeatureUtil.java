/*
 * Answers the dialer's feature questions from customization readers, system properties, a
 * reflected telephony capability check and installed-package state. Four readers (Phone_Contacts,
 * System, htcdialer, Phone) are created lazily from one shared manager and kept in static fields.
 * Most checks read one key from one of these readers and fall back to a fixed default when the
 * reader is null or the key is absent. Several answers are cached in static fields after the first
 * lookup, so later changes to the configuration or installed packages are not seen for the life of
 * the process.
 */
package com.htc.htcdialer.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager.CustomerName;
import com.htc.lib0.customization.HtcWrapCustomizationManager;
import com.htc.lib0.customization.HtcWrapCustomizationReader;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FeatureUtil {
    private static final String TAG = "FeatureUtil.Dialer";
    public static final String DIALERSERVICE_ERROR_TAG = "DialerService_Error";
    public static final boolean DEBUG_FLAG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    public static final boolean SECURITY_DEBUG_FLAG = false;
    /**
     * Every reader in this class comes from this one manager instance, including the separate
     * TMOUS_IMS reader that the two Wi-Fi IMS checks fetch.
     */
    private static HtcWrapCustomizationManager sCustomizationManager = new HtcWrapCustomizationManager();
    private static HtcWrapCustomizationReader sPhoneContactsCustomizationReader = null;
    private static HtcWrapCustomizationReader sSysCustomizationReader = null;
    private static HtcWrapCustomizationReader mDialerCustomizationReader = null;
    private static HtcWrapCustomizationReader sPhoneCustomizationReader = null;
    private static final String PROP_KEY_PHONE_FUNCTION = "ro.phone.function";
    private static final String PROP_KEY_WORLD_PHONE_UI_ENABLED = "persist.radio.worldphone";
    /**
     * Tri-state cache: -1 means not read yet, 0 false, 1 true. It stays -1 when the dialer reader
     * is null, so the read is tried again on the next call.
     */
    private static int sSupportAlphabetOnContactAvatar = -1;
    /**
     * Each checked flag pairs with the cached value below it and is set only after a non-null
     * reader has been read, so a missing reader is retried on later calls instead of caching
     * false.
     */
    private static boolean sCheckedWifiIMSFlag = false;
    private static boolean sSupportTMOWifiIMS = false;
    private static boolean sCheckedWFCIMSFlag = false;
    private static boolean sSupportQCTWifiIMS = false;
    /**
     * Computed once during class initialization, so the world-phone reflection and property read
     * run the first time FeatureUtil is touched. The int and String constants used by that path
     * are compile-time constants, so they are available even though they are declared below.
     */
    public static boolean VERIZON_WPHONE_CONFIG = VERIZON_WPHONE_CONFIG();

    private static final int RADIO_TYPE_GSM_CDMA = 7;
    private static final int BUILT_PHONE_FEATURE_FLAG_WORLD_PHONE = 0x80000000;
    private static final int RADIO_TYPE_GSM_CDMA_TD_SCDMA_LTE = 12;
    private static final int RADIO_TYPE_GSM_WORLDPHONE = 10;

    public static final String EXTRA_LOW_MEMORY_PROJECT = "debug.extra_low_memory_project";

    public static final boolean IS_CMCC = CustomerName.IS_HTCCN_CHS_CMCC || CustomerName.IS_HTCCN_CHS;
    public static final boolean IS_CHNIA = IS_CMCC || CustomerName.IS_HTCCN_CHS;
    /**
     * Null means not checked yet. Once set, the value is never refreshed, so a false stored while
     * no Context was available stays false.
     */
    private static Boolean mIsPhoneTouchPalDialogExist = null;
    private static Boolean isRemoteServiceExist = null;

    /**
     * Created on first call and reused afterwards; if the manager returns null, the field stays
     * null and the lookup is repeated on the next call.
     */
    public static HtcWrapCustomizationReader getPhoneContactsCustomizationReader() {
        if (null == sPhoneContactsCustomizationReader) {
            sPhoneContactsCustomizationReader =
                    sCustomizationManager.getCustomizationReader("Phone_Contacts",
                            1, false);
        }

        return sPhoneContactsCustomizationReader;
    }

    public static HtcWrapCustomizationReader getSystemCustomizationReader() {
        if (null == sSysCustomizationReader) {
            sSysCustomizationReader =
                    sCustomizationManager.getCustomizationReader("System",
                            1, false);
        }

        return sSysCustomizationReader;
    }

    /**
     * @return htcdialer XML's Customize Reader
     */
    public static HtcWrapCustomizationReader getDialerCustomizationReader() {
        if (mDialerCustomizationReader == null) {
            mDialerCustomizationReader =
                    sCustomizationManager.getCustomizationReader("htcdialer",
                            1, false);
        }

        return mDialerCustomizationReader;
    }

    /**
     * @return Phone XML's Customize Reader
     */
    public static HtcWrapCustomizationReader getPhoneCustomizationReader() {
        if (sPhoneCustomizationReader == null) {
            sPhoneCustomizationReader =
                    sCustomizationManager.getCustomizationReader("Phone",
                            1, false);
        }

        return sPhoneCustomizationReader;
    }

    /**
     * Get the value from the sense version
     * @return the value from the sense version
     */
    public static String getSenseVersion() {
        // Falls back to "5.5" when the key is absent; isExtraLowMemoryProject relies on this
        // string's last character.
        return getSystemCustomizationReader().readString("sense_version", "5.5");
    }

    /**
     * @return the "customizeDialPadPrefix" setting of the Phone_Contacts customization
     */
    public static boolean GetCustomizeDialPadPrefix() {
        boolean ret = false;
        HtcWrapCustomizationReader customReader = getPhoneContactsCustomizationReader();
        if (customReader != null) {
            ret = customReader.readBoolean("customizeDialPadPrefix", false);
        }
        return ret;
    }

    /**
     * The first successful read of enable_wifi_ims is cached; while the reader or manager is null,
     * the call logs an error, returns false and does not cache anything.
     */
    public static boolean enableTmoWifiIms() {
        boolean result = false;
        if (sCheckedWifiIMSFlag) {
            result = sSupportTMOWifiIMS;
        } else {
            if (null != sCustomizationManager) {
                HtcWrapCustomizationReader tmoIMSReader =
                        sCustomizationManager.getCustomizationReader("TMOUS_IMS", 1,
                        false);
                if (tmoIMSReader != null) {
                    sSupportTMOWifiIMS = tmoIMSReader.readBoolean("enable_wifi_ims", false);
                    sCheckedWifiIMSFlag = true;
                    result = sSupportTMOWifiIMS;
                } else {
                    Log.e(FeatureUtil.TAG, "enableTmoWifiIms, reader is null.");
                }
            } else {
                Log.e(FeatureUtil.TAG, "enableTmoWifiIms, manager is null.");
            }
        }
        return result;
    }

    /**
     * Same reader and caching pattern as enableTmoWifiIms, but it reads enable_new_wifi_ims into
     * its own pair of cache fields, so the two answers are independent.
     */
    public static boolean enableQCTWifiIms() {
        boolean result = false;
        if (sCheckedWFCIMSFlag) {
            result = sSupportQCTWifiIMS;
        } else {
            if (null != sCustomizationManager) {
                HtcWrapCustomizationReader tmoIMSReader =
                        sCustomizationManager.getCustomizationReader("TMOUS_IMS", 1,
                        false);
                if (tmoIMSReader != null) {
                    sSupportQCTWifiIMS = tmoIMSReader.readBoolean("enable_new_wifi_ims", false);
                    sCheckedWFCIMSFlag = true;
                    result = sSupportQCTWifiIMS;
                } else {
                    Log.e(FeatureUtil.TAG, "enableQCTWifiIms, reader is null.");
                }
            } else {
                Log.e(FeatureUtil.TAG, "enableQCTWifiIms, manager is null.");
            }
        }
        return result;
    }

    public static boolean VERIZON_WPHONE_CONFIG() {
        return CustomerName.IS_VERIZON_WWE && GENERIC_WPHONE_CONFIG();
    }

    /**
     * Both conditions must hold: the capability bit 0x80000000 must be reported as enabled for the
     * built capabilities, and the world-phone property must be true, with true as its default when
     * unset.
     */
    public static boolean GENERIC_WPHONE_CONFIG() {
        return HtcTelephonyCapability_isCapabilitiesEnabled(BUILT_PHONE_FEATURE_FLAG_WORLD_PHONE,
                HtcTelephonyCapability_getBUILT_PHONE_CAPABILITIES())
                && AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGetBoolean(PROP_KEY_WORLD_PHONE_UI_ENABLED, true);
    }

    /**
     * Calls the static isCapabilitiesEnabled through reflection. Any failure (class or method
     * missing, access denied, or a null result that fails to unbox) is caught and logged, and the
     * method returns false.
     */
    private static boolean HtcTelephonyCapability_isCapabilitiesEnabled(int featureFlag,
            int builtPhoneCapability) {
        boolean result = false;
        try {
            Class HtcTelephonyCapabilityClass = Class.forName("com.android.internal.telephony.HtcTelephonyCapability");
            Method isCapabilitiesEnabled
                    = HtcTelephonyCapabilityClass.getDeclaredMethod("isCapabilitiesEnabled", int.class, int.class);
            result = (Boolean) isCapabilitiesEnabled.invoke(null, featureFlag, builtPhoneCapability);
        } catch (Exception e) {
            Log.e(FeatureUtil.TAG, "HtcTelephonyCapability_isCapabilitiesEnabled reflection failed!", e);
        }
        return result;
    }

    /**
     * Reads the static BUILT_PHONE_CAPABILITIES field through reflection and returns 0 if any step
     * throws.
     */
    private static int HtcTelephonyCapability_getBUILT_PHONE_CAPABILITIES() {
        int BUILT_PHONE_CAPABILITIES = 0;
        try {
            Class HtcTelephonyCapabilityClass = Class.forName("com.android.internal.telephony.HtcTelephonyCapability");
            Field BUILT_PHONE_CAPABILITIES_Field =
                        HtcTelephonyCapabilityClass.getDeclaredField("BUILT_PHONE_CAPABILITIES");
            BUILT_PHONE_CAPABILITIES = (Integer) BUILT_PHONE_CAPABILITIES_Field.getInt(null);
        } catch (Exception e) {
            Log.e(FeatureUtil.TAG, "HtcTelephonyCapability_getBUILT_PHONE_CAPABILITIES reflection failed!", e);
        }
        return BUILT_PHONE_CAPABILITIES;
    }

    public static boolean isTablet() {
        // Only device_type 2 counts as a tablet; a missing key gives 0, which means not a tablet.
        return getSystemCustomizationReader().readInteger("device_type", 0) == 2;
    }

    /**
     * Non-tablets always report the phone feature. Tablets defer to the ro.phone.function
     * property, which counts as enabled when unset.
     */
    public static boolean isPhoneFeatureEnabled() {
        if (isTablet()) {
            return isTabletPhoneEnabled();
        }
        return true;
    }

    public static boolean isTabletPhoneEnabled() {
        return AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGetBoolean(PROP_KEY_PHONE_FUNCTION, true);
    }

    /**
     * Reads radio_type up to three times and returns true only for the three radio-type constants
     * above; a missing key gives 0, so the result is false.
     */
    public final static boolean enableRUIMCard() {
        return getSystemCustomizationReader().readInteger("radio_type", 0) == RADIO_TYPE_GSM_CDMA
                || getSystemCustomizationReader().readInteger("radio_type", 0) == RADIO_TYPE_GSM_WORLDPHONE
                || getSystemCustomizationReader().readInteger("radio_type", 0) == RADIO_TYPE_GSM_CDMA_TD_SCDMA_LTE;
    }

    public static boolean isExtraLowMemoryProject() {
        String senseVersion;
        // A property value of exactly 1 forces true. Otherwise the sense version decides: "5.5a"
        // ends with "a" and gives true, while the default "5.5" gives false.
        return AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGetInt(EXTRA_LOW_MEMORY_PROJECT, 0) == 1
                ? true
                : (((senseVersion = FeatureUtil.getSenseVersion()) != null && !TextUtils.isEmpty(senseVersion)) && senseVersion
                        .endsWith("a"));
    }

    public static boolean isEnableMergeContact() {
        HtcWrapCustomizationReader customReader = getDialerCustomizationReader();
        // Merging is on unless the htcdialer customization explicitly sets enableMergeContact to
        // false; a null reader also yields true.
        return customReader != null ? customReader.readBoolean("enableMergeContact", true) : true;
    }

    public static boolean isCityIdInfoEnabled() {
        int isSupportCityIdinfo = 0;
        HtcWrapCustomizationReader customReader = getPhoneContactsCustomizationReader();
        if (customReader != null) {
            isSupportCityIdinfo = customReader.readInteger("cityidinfo_support_type", 0);
        }
        // Only a value of exactly 1 enables city ID info; 0, 2 or a missing key all give false.
        return isSupportCityIdinfo == 1 ? true : false;
    }

    public static boolean isEnableSearchSuffix() {
        HtcWrapCustomizationReader customReader = getDialerCustomizationReader();
        if (customReader != null) {
            return customReader.readBoolean("enableSearchSuffix", false);
        }
        return false;
    }

    /**
     * @return If current sense version is China sense or not
     */
    public final static boolean isChinaSense() {
        HtcWrapCustomizationReader ret = getSystemCustomizationReader();
        // Feeds isSupportBottomMenu and isSupportTouchPal; a null system reader means false.
        return ret != null ? ret.readBoolean("support_china_sense_feature", false) : false;
    }

    /**
     * 
     * @return True if Bottom Menu item is supported in dialer activity
     */
    public final static boolean isSupportBottomMenu() {
        return isChinaSense();
    }

    /**
     * 
     * @return True if the TouchPal feature is available
     */
    public final static boolean isSupportTouchPal() {
        // The package lookup runs only on China-sense builds, and only on the first call. It
        // checks whether any activity resolves the com.htc.intent.touch_pal_tag action and caches
        // the result. No Context, no PackageManager or an exception during resolution all cache
        // false.
        if (isChinaSense()) {
            boolean defaultIsSupportTouchPal;
            defaultIsSupportTouchPal = true;

            if (mIsPhoneTouchPalDialogExist == null) {
                Context context = DialerApp.getInstance();
                PackageManager pm = null;
                if (context != null) {
                    pm = context.getPackageManager();
                }
                if (pm != null) {
                    try {
                        Intent intent = new Intent("com.htc.intent.touch_pal_tag");
                        ResolveInfo ri = pm.resolveActivity(intent, 0);
                        if (ri != null && ri.activityInfo != null) {
                            mIsPhoneTouchPalDialogExist = true;
                        } else {
                            mIsPhoneTouchPalDialogExist = false;
                        }
                    } catch (Exception e) {
                        Log.v(FeatureUtil.TAG, "Check phone touch pal dialog", e);
                        mIsPhoneTouchPalDialogExist = false;
                    }
                } else {
                    mIsPhoneTouchPalDialogExist = false;
                }
            }

            // defaultIsSupportTouchPal is always true here, so the result is simply the cached
            // resolution result.
            return mIsPhoneTouchPalDialogExist != null ? defaultIsSupportTouchPal
                    && mIsPhoneTouchPalDialogExist.booleanValue() : false;
        }
        return false;
    }

    /**
     * check if remote dialer service exist
     * @return remote dialer service exist
     */
    public static final boolean isRemoteServiceExist() {
        // Evaluated once and cached. The result is true only when the com.htc.dialerservice
        // package is installed and enabled and total memory does not exceed the threshold. For
        // example, a device with 2 GB of memory returns false even if the package is enabled.
        if (isRemoteServiceExist == null) {
            Context context = DialerApp.getInstance();
            PackageManager pm = null;
            if (context != null) {
                pm = context.getPackageManager();
            }

            android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
            ActivityManager activityManager = null;
            if (context != null
                    && ActivityManager.class.isInstance(context.getSystemService(Context.ACTIVITY_SERVICE))) {
                activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            }

            // the remote service is disabled on devices with more than 1 GB of memory
            boolean isEnableRemoteService = true;
            if (activityManager != null) {
                activityManager.getMemoryInfo(mi);
            }
            // If no ActivityManager was obtained, mi.totalMem keeps its initial 0, so the memory
            // check passes and only the package check decides.
            if (mi.totalMem > 1073741824) {
                isEnableRemoteService = false;
            }

            // check package exist
            if (pm != null) {
                try {
                    ApplicationInfo ai = pm.getApplicationInfo(
                            "com.htc.dialerservice", 0);
                    if (ai != null && ai.enabled) {
                        isRemoteServiceExist = true;
                    } else {
                        isRemoteServiceExist = false;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    isRemoteServiceExist = false;
                }
            }

            // Logs the package result before the memory condition is combined into it, so the
            // logged value can be true while the method returns false.
            Log.v(FeatureUtil.TAG, "Remote Dialer Serivce exist:" + isRemoteServiceExist
                    + "; is memory size large than 1G:" + !isEnableRemoteService);

            // Collapses null to false, so after the first call the field is never null and the
            // lookup is not repeated.
            isRemoteServiceExist = isRemoteServiceExist != null
                    && isRemoteServiceExist.booleanValue() && isEnableRemoteService;

        }
        return isRemoteServiceExist != null ? isRemoteServiceExist.booleanValue() : false;
    }

    /**
     * Returns false whenever the system reader is null, even if one of the CustomerName flags is
     * true. The reader is not otherwise consulted.
     */
    public static boolean isKDDI() {
        boolean result = false;
        HtcWrapCustomizationReader ret = getSystemCustomizationReader();
        if (ret != null) {
            result = CustomerName.IS_KDDI_JP || CustomerName.IS_KDDI_ODM_JP
                    ? true
                    : false;
        }
        return result;
    }

    public static final boolean isVoLTEenable() {
        boolean ret = false;
        HtcWrapCustomizationReader value = getPhoneCustomizationReader();
        if (value != null) {
            // check voLteEnabled first
            boolean draft_ret = value.readBoolean("voLteEnabled", false);
            // if voLteEnabled is false, check support_volte field value
            String support_volte = value.readString("support_volte", "false");
            // The comparison is exact and case-sensitive, so any support_volte value other than
            // the literal "false" (for example "true" or "FALSE") enables VoLTE even when
            // voLteEnabled is false.
            if (draft_ret || !support_volte.equals("false")) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * One Key Multi Call is supported only for KDDI with VoLTE enabled.
     * 
     * @return True if One Key Multi Call is supported.
     */
    public static boolean isSupportOneKeyMultiCall() {
        // Requires both isKDDI and isVoLTEenable, and so also requires a non-null system reader
        // and phone reader.
        if (isKDDI() && isVoLTEenable()) {
            return true;
        }
        return false;
    }

    /**
     * Returns 29 on isKDDI devices and 5 everywhere else.
     */
    public static int getVoicePartyMaxSize() {
        if (isKDDI()) {
            return 29;
        }
        return 5;
    }

   public static final boolean isOverOrEqual_LOLLIPOP_MR_1() {
       return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1);
   }

    /**
     * Delegates entirely to DialerWrapCustomizationManager.isVerizonOrLRASku, with no
     * customization reader involved.
     */
    public final static boolean support2016VZWVOLTE_UI() {
        return DialerWrapCustomizationManager.isVerizonOrLRASku();
    }

    public static boolean isSupportAlphabetOnContactAvatar() {
        // Reads and caches the value only while it is still -1. A null reader leaves it at -1,
        // which the final check treats as false, and the read is retried on the next call.
        if (sSupportAlphabetOnContactAvatar == -1) {
            HtcWrapCustomizationReader customReader = getDialerCustomizationReader();
            if (customReader != null) {
                sSupportAlphabetOnContactAvatar = customReader.readBoolean("supportAlphabetOnContactAvatar", false) ? 1 : 0;
            }

            if (DEBUG_FLAG) {
                Log.d(TAG, "Cust_ACC: supportAlphabetOnContactAvatar:" + sSupportAlphabetOnContactAvatar);
            }
        }
        return (sSupportAlphabetOnContactAvatar > 0);
    }

}
