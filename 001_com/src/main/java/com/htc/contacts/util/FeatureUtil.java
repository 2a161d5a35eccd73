/*
 * Answers feature and build-customization questions for the contacts app through static methods.
 * Most of them read a boolean, integer or string key from one of several
 * HtcWrapCustomizationReader instances, each created on first use from the single shared
 * sCustomizationManager and then kept in a static field. Other answers come from system properties
 * via AndroidUndocumentedAPIs.SystemPropertyUtil, the carrier config service, the package manager
 * or a content provider query, and some are fixed constants. Many flags are built from others:
 * isChinaSense() drives the tab-width, action-bar, touch-pal and thumb-footer flags, and
 * isCmccSku() drives the add-contact toast, Outlook phone type and video-call indicator flags. A
 * few results are cached in static fields after the first call, and isVzWCloudProvisioned() only
 * reports what the last queryVzWCloudProvisioned() call stored.
 */
package com.htc.contacts.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.PersistableBundle;
import android.os.UserManager;
import android.telephony.CarrierConfigManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.htc.contacts.PeopleApp;
import com.htc.contacts.fragment.BrowseLayerCarouselFragment;
import com.htc.lib0.customization.HtcWrapCustomizationManager;
import com.htc.lib0.customization.HtcWrapCustomizationReader;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.settings.provider.HtcWrapSettings;

import java.util.List;

/**
 * Holds only static members and no instance state, so every caller shares the same cached readers
 * and cached lookup results.
 */
public class FeatureUtil {
    public static final String TAG = "FeatureUtil";


    /**
     * Integer codes compared against the chipset key read by getChipSet(). When that key is
     * absent, getChipSet() falls back to QUALCOMM (1), so isMTK() is true only when the key is set
     * to 7.
     */
    public static final class ChipSet{
        public static final int QUALCOMM = 1;
        public static final int NVIDIA = 2;
        public static final int ST_ERICSSON = 3;
        public static final int VIA = 4;
        public static final int SPREADTRUM = 5;
        public static final int BROADCOM = 6;
        public static final int MTK = 7;

    }
    /* Add for low memory projects */
    public static final String EXTRA_LOW_MEMORY_PROJECT = "debug.extra_low_memory_project";
    public static final boolean SECURITY_DEBUG_FLAG = false;
    private static final String DESIRE = "desire";
    private static final String BouyguesCarrierVVMAppName = "fr.bouyguestelecom.vvmandroid";
    private static final String OrangeCarrierVVMAppName = "com.orange.vvm";
    private static final String SwisscomCarrierVVMAppName = "com.swisscom.vvm";
    /**
     * Filled by isVoiceMailEnabledProject from the first Context passed in, and reused by every
     * later call.
     */
    private static CarrierConfigManager mConfigManager;
    /**
     * Check if this build is for an extra low memory project, either by the debug
     * property or by the "a" marker in the extra sense version.
     *
     * @return
     */
    public static boolean isExtraLowMemoryProject(){
        // The empty default means a missing key cannot satisfy the substring test below.
        String mSenseVersion = getSystemCustomizationReader().readString("extra_sense_version", "");
        // Either condition alone is enough: a property value of exactly 1, or a lowercase a
        // anywhere in the version text, since contains is a case-sensitive substring test.
        return ((AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGetInt(EXTRA_LOW_MEMORY_PROJECT, 0) == 1)||mSenseVersion.contains("a"));
    }

    public static boolean isDesireProject(){

        boolean m_desire = false;
        String mSenseVersion = getSystemCustomizationReader().readString("extra_sense_version", "");
        // The empty check only short-circuits; contains on an empty string would also yield false.
        if(!TextUtils.isEmpty(mSenseVersion)) {
            if (mSenseVersion.contains(DESIRE)) {
                m_desire = true;
            }
        }

        return m_desire;
    }

    /**
     * Gates the extra debug logging in isVoiceMailEnabledProject.
     */
    public static final boolean DEBUG_FLAG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    /*
     * If show the replace name for N11 number, then
     * return true, else false.
     */
    public static final boolean replaceN11NumberName() {
        // The key must match the customization entry exactly as spelled here.
        // isSprintNameIDEnable() returns this same value.
        return getHtcContactsCustomizationReader().readBoolean("enalberRplaceN11NumberName", false);
    }

    public static final boolean isYomiganaSortIndexerEnabled() {
        /* If customized to region 4, then show Yomigana sortName indexer */
        return getSystemCustomizationReader().readInteger("region", 0) == 4;
    }

    /**
     * Fixed-answer flags like this one ignore all customization, so editing the literal changes
     * the behavior of every build.
     */
    public static final boolean preloadAllPeople() {
        return true;
    }

    public static final boolean showMmsIndicator() {
        return false;
    }

    public static final boolean judgeSKTLegalNumberRule() {
        return false;
    }


    /**
     * Sending the vCard defaults to false while sending its photo (below) defaults to true, so a
     * build with neither key allows the photo flag but not the vCard flag.
     */
    public static final boolean supportSendVcardBySMS() {
        return getHtcContactsCustomizationReader().readBoolean("supportSendVcardBySMS", false);
    }

    public static final boolean supportMms() {
        // Unlike most flags here, MMS support defaults to true when the key is missing, and it
        // comes from the Android_TelephonyMessage reader rather than HtcContacts.
        return getTelephonyMessageCustomizationReader().readBoolean("framework_mms_is_support_mms", true);
    }

    public static final boolean supportSendVCardPhotoBySMS() {
        return getHtcContactsCustomizationReader().readBoolean("supportSendVCardPhotoBySMS", true);
    }

    public static final boolean supportContactPickerForExportContact() {
        return getHtcContactsCustomizationReader().readBoolean("support_contact_picker_for_export_contact", false);
    }

    public static final boolean popupConfirmCancelDialogForEditContact() {
        return false;
    }

    public static final boolean customizeToastForAddContact() {
        // Follows isCmccSku() rather than a key of its own, so it changes with the
        // enableCMCCCustomization entry.
        return isCmccSku();
    }

    public static final boolean alwaysDefaultSimContactTypeForAddContact() {
        return getHtcContactsCustomizationReader().readBoolean("alwaysDefaultSimContactTypeForAddContact", false);
    }

    public static final boolean defaultPCContactTypeForAddContact() {
        return getHtcContactsCustomizationReader().readBoolean("defaultPcContactTypeForAddContact", false);
    }

    public static final boolean supportWebsite() {
        return getHtcContactsCustomizationReader().readBoolean("supportWebsite", true);
    }

    public static final boolean customizeMenuStringForSendContactbySMS() {
        return getHtcContactsCustomizationReader().readBoolean("customizeMenuStringForSendContactbySMS", false);
    }

    public static final boolean customizeSearchContactWithFullQwerty() {
        return getHtcContactsCustomizationReader().readBoolean("enableSearchContactWithFullQwerty", false);
    }

    public static final boolean customizeUseNewPIMVendor() {
        return true;
    }

    public static final boolean customizeNameString() {
        return getHtcContactsCustomizationReader().readBoolean("customizeNameString", false);
    }

    public static final boolean customizeIMETypeForPostCode() {
        return getHtcContactsCustomizationReader().readBoolean("customizeImePhoneTypeForPostCode", false);
    }

    public static final boolean customizePhoneTypeForOutlook() {
        return isCmccSku();
    }

    public static final boolean customizeWebsiteTypeForOutlook() {
        return getHtcContactsCustomizationReader().readBoolean("customizeWebsiteTypeForOutlook", false);
    }

    public static final boolean customizeIMTypeForOutlook() {
        return getHtcContactsCustomizationReader().readBoolean("customizeImTypeForOutlook", false);
    }

    public static final int supportEmailTypeForOutlook() {
        // Returns the raw integer from customization, 0 when the key is absent, without range
        // checks.
        return getHtcContactsCustomizationReader().readInteger("supportEmailTypeForOutlook", 0);
    }

    public static final boolean showVideoCallIndicator() {
        return isCmccSku();
    }

    public static final boolean customizeNumberNameforMovilnet() {
        return false;
    }

    public static final boolean customizeNumberNameforCellSouth() {
        return getHtcContactsCustomizationReader().readBoolean("enableNumberNameforCellSouth", false);
    }

    public static final boolean customizeNumberNameforACG() {
        return getHtcContactsCustomizationReader().readBoolean("enableNumberNameforACG", false);
    }

    public static final boolean isCustomizedJapanSectionIndexer() {
        // The local isKDDI holds the enableJapSectionIndexer key; the icon and style lookups below
        // run only when it is true.
        boolean isKDDI = getHtcContactsCustomizationReader().readBoolean("enableJapSectionIndexer", false);
        boolean hasConfigrationIcons = false;
        if(isKDDI){
            int iconRandomAccess = ResourcesUtils.CustomizationIcon.getKDDIRandomAccessIcon();
            int iconRandomAccessLand = ResourcesUtils.CustomizationIcon.getKDDIRandomAccessLandscapeIcon();
            int styleAccessBar = ResourcesUtils.CustomizationIcon.getKDDIAceesBarStyle();
            int styleAccessBarLand = ResourcesUtils.CustomizationIcon.getKDDIAceesBarLandStyle();
            // All four resource ids must be positive. If any lookup returns 0 or less, the indexer
            // is off even with the key set, so this can be false while
            // calculateSectionIndexerbyProvider(), which reads the same key alone, is true.
            hasConfigrationIcons = (iconRandomAccess > 0 && iconRandomAccessLand > 0 &&
                    styleAccessBar > 0 && styleAccessBarLand > 0);
         }
        return hasConfigrationIcons;
    }

    public static final boolean standardIntentforPostalClickAction() {
        return false;
    }

    public static final boolean supportPIMMenu() {
        return false;
    }

    /**
     * Fixed recipient limits: 250 for SMS here and 10 for MMS below, not read from customization.
     */
    public static final int getDefaultMaxSMSRecipientNumber() {
        return 250;
    }

    public static final int getDefaultMaxMMSRecipientNumber() {
        return 10;
    }

    public static boolean isEmergencyClickable(String number, boolean enterEmergencyMode) {
        // The enableEmergencyClickable key defaults to true, so without it every number is
        // clickable.
        boolean isEmergencyClickable = getHtcContactsCustomizationReader().readBoolean("enableEmergencyClickable", true);
        // False only when all three fail. Example: key false, an emergency number and
        // enterEmergencyMode false give false; the same call with enterEmergencyMode true gives
        // true, and any non-emergency number gives true.
        return (isEmergencyClickable || !PhoneNumberUtils.isEmergencyNumber(number) || enterEmergencyMode);
    }

    public static final boolean isSanMyanmarEnabled() {
        return getHtcContactsCustomizationReader().readBoolean("enableSanMyanmarEnabled", false);
    }

    public static final boolean showQuickTip(ContentResolver resolver, String type) {
        // Reads a per-type flag from system settings through the given resolver on every call;
        // nothing is cached here.
        return HtcWrapSettings.System.getQuickTipFlag(resolver, type);
    }

    public static final boolean filterCharforEditPhoneNumber() {
        return FeatureUtil.isCmccSku();
    }

    public static final boolean isSIMSDNEnabled() {
        return getPhoneContactsCustomizationReader().readBoolean("isSIMSDNEnabled", false);
    }

    public static final boolean isSIMFDNEnabled() {
        return getHtcContactsCustomizationReader().readBoolean("isSIMFDNEnabled", false);
    }

    private static boolean doesBackupAssistantExist = false;
    private static boolean doesBackupAssistantExistProcessed = false;
    /**
     * Always false, so isVzWCloudappEnabled always takes its package-manager branch.
     */
    public static boolean isBackupAssistantEnabled() {
        return false;
    }

    /**
     * Mirrors the last result of isVzWCloudappEnabled and stays false until that method has run.
     */
    private static boolean doesCloudAppExist = false; //default hidden
    /**
     * Queries the package manager on each call rather than caching, and records the answer in
     * doesCloudAppExist as a side effect.
     */
    public static boolean isVzWCloudappEnabled() {
        boolean isEnabled = false;
        if(isBackupAssistantEnabled()) {
            isEnabled = false;
            doesCloudAppExist = false;
        }
        else {
            final PackageManager pm = PeopleApp.getInstance().getPackageManager();
            try {
                String strPkg = "com.vcast.mediamanager"; //It is the package name of Cloud APP.
                // Flags 0 ask for no extra metadata. An installed but disabled package counts as
                // not enabled.
                ApplicationInfo app_info = pm.getApplicationInfo(strPkg, 0);
                isEnabled = app_info != null && app_info.enabled;
                doesCloudAppExist = isEnabled;
            } catch (final PackageManager.NameNotFoundException e) {
                isEnabled = false;
                doesCloudAppExist = isEnabled;
            }
        }

        return isEnabled;
    }

    /**
     * Cached provisioning state. It stays false until queryVzWCloudProvisioned() has run and found
     * a row, so callers must run that query, which does provider I/O, before relying on this
     * getter.
     */
    private static boolean isVzWCloudProvisioned = false; //default disabled
    public static boolean isVzWCloudProvisioned() {
        return isVzWCloudProvisioned;
    }
    public static void queryVzWCloudProvisioned() {
        boolean bprovisioned = false;
        Cursor cursor = null;
        try {
            // Asks the provider for the value column of the row whose name is app.state. The
            // selection is a literal string with no arguments, sort order or projection beyond
            // value.
            cursor = PeopleApp.getInstance().getContentResolver().query(
                                    Uri.parse("content://com.fusionone.android.sync.provider.chsettings/settings"),
                                    new String[]{"value"},
                                    "name='app.state'",
                                    null,
                                    null);
            // Only the first matching row is read. With a null cursor or no row, the cached flag
            // is left unchanged, so an earlier true is kept.
            if(cursor != null && cursor.moveToFirst()){
                int state = cursor.getInt(cursor.getColumnIndex("value"));
                // Only a value of exactly 1 counts as provisioned; any other value stores false.
                if (state == 1) {
                    bprovisioned = true;
                }
                isVzWCloudProvisioned = bprovisioned;
            }
        } catch (Exception e) {
            Log.e("VzWCloud", "query settings exceptions: " + e.toString());
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on every path, including after an exception.
            if (cursor != null) { cursor.close(); }
         }
    }

    /**
     * Secondary users get false. Otherwise the carrier config must name the OMTP voicemail type
     * and the package held in OrangeCarrierVVMAppName.
     */
    public static boolean isVoiceMailEnabledProject(Context context) {
        if (context != null) {
            UserManager sManager = null;
            // When no UserManager is available, the owner check is skipped and the method
            // continues after logging.
            if ((sManager = UserUtils.getUserManager(context)) != null) {

                // Multi-user case: only the owner user is allowed.
                if (!AndroidUndocumentedAPIs.UserManagerUtils.isOwnerUser(sManager)) {
                    return false;
                }
            } else {
                Log.e(TAG, "UserManager is null !");
            }
        }

        // Always true here, so the result rests on the two carrier-config checks.
        boolean isCoexistenceNeedEnable = true;
        if (mConfigManager == null) {
            mConfigManager = (CarrierConfigManager) context.getSystemService(Context.CARRIER_CONFIG_SERVICE);
        }

        // getConfig() is read on every call, so a change in carrier config shows up without
        // clearing the cached manager.
        PersistableBundle config = mConfigManager.getConfig();
        if (config == null) {
            Log.e(TAG,"Config should only be null when telephony is not running.");
            Log.e(TAG,"CarrierConfigManager should not return null config.");
            return false;
        }

        String currentVvmType = config.getString(CarrierConfigManager.KEY_VVM_TYPE_STRING, "");
        // A missing key yields the empty default, which the isEmpty check turns into false;
        // otherwise the string must equal TelephonyManager.VVM_TYPE_OMTP exactly.
        boolean isOmtpType = (!TextUtils.isEmpty(currentVvmType) && TextUtils.equals(currentVvmType,
                TelephonyManager.VVM_TYPE_OMTP));

        String vvmPackageName = config.getString(CarrierConfigManager.KEY_CARRIER_VVM_PACKAGE_NAME_STRING, "");
        // The package name must equal OrangeCarrierVVMAppName exactly; the Bouygues and Swisscom
        // constants play no part in this decision.
        boolean isVVMEnableProject = (!TextUtils.isEmpty(vvmPackageName) && TextUtils.equals(vvmPackageName,
                OrangeCarrierVVMAppName));

        if (DEBUG_FLAG) {
            Log.d(TAG, "isOmtpType = "+isOmtpType);
            Log.d(TAG, "isVVMEnableProject = "+isVVMEnableProject);
            Log.d(TAG, "isCoexistenceNeedEnable = "+isCoexistenceNeedEnable);
        }

        // All three must hold. For example, an OMTP type with any other package name returns
        // false.
        if (isOmtpType && isVVMEnableProject && isCoexistenceNeedEnable) {
            return true;
        }
        return false;
    }

    public static boolean isVoiceMailEnabled() {
        return BrowseLayerCarouselFragment.isVoiceMailTabEnabled();
    }

    public static final boolean isSupport_SIM_MSISDN() {
        return getHtcContactsCustomizationReader().readBoolean("supportSimNumberInProfile", false);
    }

    public static final boolean customizePeopleTabLabel() {
        return false;
    }

    public static final boolean isIPDialEnable() {
        return getHtcDialerCustomizationReader().readBoolean("supportIpDial", false);
    }

    public static final boolean isAddNumberToCallEnable() {
        // Follows isKDDI(), not a dialer customization key.
        return FeatureUtil.isKDDI();
    }

    public static final boolean isCallDurationHideProject() {
        return getHtcContactsCustomizationReader().readBoolean("enableCallDurationHide", false);
    }

    public static final boolean supportSipAdderss() {
        return getHtcContactsCustomizationReader().readBoolean("supportSipAdderss", true);
    }

    public static final boolean calculateSectionIndexerbyProvider() {
        // Same key as isCustomizedJapanSectionIndexer() but without its icon checks, so the two
        // can disagree.
        return getHtcContactsCustomizationReader().readBoolean("enableJapSectionIndexer", false);
    }

    public static final boolean supportAddSIMContact() {
        return getHtcContactsCustomizationReader().readBoolean("supportAddSimContact", true);
    }

    public static final boolean needNameforTmousContact() {
        return getHtcContactsCustomizationReader().readBoolean("needNameForTmoUsContact", false);
    }

    public static final boolean supportFrequentContactPicker() {
        return false;
    }

    public static final boolean isAABEnabled() {
        boolean ret = false;
        // The feature counts as present if either the enableAAB key or the ro.people.aab property
        // is true.
        boolean hasFeature = getHtcContactsCustomizationReader().readBoolean("enableAAB", false) ||
                                AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGetBoolean("ro.people.aab", false);
        boolean isOwner = true;
        // The UserManager is only queried when the feature is present. With neither source set,
        // isOwner stays true, but the AND below still yields false, and a non-owner user turns an
        // enabled feature off.
        if (hasFeature) {
            UserManager um = (UserManager) PeopleApp.getInstance().getSystemService(Context.USER_SERVICE);
            isOwner = AndroidUndocumentedAPIs.UserManagerUtils.isOwnerUser(um);
        }
        ret = hasFeature && isOwner;
        return ret;
    }

    public static final boolean isMyPhoneBookEnabled() {
        return false;
    }

    public static final boolean isMMSBlockedEnabled() {
        // When this key is false, the package is never looked up and only the Phone_Contacts
        // isMMSBlockedEnabled key decides.
        boolean isVVMChecked = getHtcContactsCustomizationReader().readBoolean("isVVMCheckedForBlockedMessage", false);
        boolean isVVMInstalled = false;
        if (isVVMChecked) {
            PackageManager pm = PeopleApp.getInstance().getPackageManager();
            // check app is installed or not
            try {
                // Only the lookup's success matters; if the com.htc.vvm.att package is installed,
                // MMS blocking is forced off regardless of the key below.
                pm.getPackageInfo("com.htc.vvm.att", PackageManager.GET_ACTIVITIES);
                isVVMInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                isVVMInstalled = false;
            }
        }
        return isVVMInstalled ? false : getPhoneContactsCustomizationReader().readBoolean("isMMSBlockedEnabled", false);
    }

    public static final boolean isChina() {
        // A missing region key reads as 0, which matches none of the region checks in this class:
        // 3 here and in supportSIMSaveWithoutPhoneNumber, 4 in isYomiganaSortIndexerEnabled, and 7
        // in Language.isARA.
        return getSystemCustomizationReader().readInteger("region", 0) == 3;
    }

    public static boolean isCdma(){
        // radio_type defaults to 1, so a missing key means not CDMA; only the value 2 matches.
        return (getSystemCustomizationReader().readInteger("radio_type", 1) == 2);
    }

    public static final boolean supportSavetoSIMContact() {
        return isCdma();
    }

    public static final boolean supportFriendNoteImport() {
        return getHtcContactsCustomizationReader().readBoolean("enableFriendNoteImport", false);
    }

    public static final boolean isCustomizedLEDProject() {
        String[] mColorsStringArray = getCustomizedLEDColorTable();
        boolean isKDDI = getHtcContactsCustomizationReader().readBoolean("isCustomizedLEDProject", false);
        // Both the customization switch and a non-empty color table are required. An absent table
        // comes back as an empty array and fails the length test.
        return (isKDDI && (mColorsStringArray != null &&
                mColorsStringArray.length > 0));
    }



    /**
     * Cached LED color table. Null means not yet read; an empty array means it was read and
     * missing.
     */
    private static String[] sLedcolors = null;
    /* the color code "color_name, and hex color code" per project */
    private static final String[] ledColorCodeForDlxJ = {
          "", "0000FF", "0FFF3E", "00FF00", "C8C864",
          "F000FF","EFC800","FF0000", "45C800"
        };

    private static final String[] ledColorCodeForImnJ = {
        "", "0000C8", "0FC830", "00C800", "808032",
        "9600C8","706400","C80000", "45C800"
      };

    private static final String[] ledColorCodeForM7J = {
        "", "0000C8", "00C819", "00C800", "96C832",
        "C800C8","C8C800","C80000", "30C000"
      };


/**
 * Reads the string array once and caches it. A missing array is stored as an empty array, so later
 * calls do not re-read customization even when the entry was absent.
 */
public static final String[] getCustomizedLEDColorTable() {
        if(sLedcolors==null){
            String[] mColors = getHtcContactsCustomizationReader().readStringArray("led_color_code_table", null);
            sLedcolors = (mColors != null) ? mColors : new String[0];
        }
        return sLedcolors;
    }

    public static final boolean customizeCTEnabledEventOnUpdates() {
        return getHtcContactsCustomizationReader().readBoolean("enabledEventOnPrismTab", false);
    }

    public static final boolean supportCnE() {
        int cneFeature = AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGetInt("persist.cne.feature", 0);
        // Accepts property values 1 through 6 only. The unset default of 0, values of 7 and above,
        // and negatives all give false.
        return (cneFeature > 0 && cneFeature < 7);
    }

    public static final boolean isPeopleListItemHasStatus() {
        return false;
    }

    public static final boolean isPhoneNumberAutoFormatting() {
        return true;
    }

    /**
     * Created on the first call and reused afterward. Each getter below follows the same pattern,
     * bound to its own customization name with the same arguments 1 and false.
     */
    private static HtcWrapCustomizationReader sHtcContactsCustomizationReader = null;
    public static HtcWrapCustomizationReader getHtcContactsCustomizationReader() {
        if(sHtcContactsCustomizationReader == null){
            sHtcContactsCustomizationReader = sCustomizationManager.getCustomizationReader("HtcContacts", 1, false);
        }
        return sHtcContactsCustomizationReader;
    }

    private static HtcWrapCustomizationReader sPhoneContactsCustomizationReader = null;
    public static HtcWrapCustomizationReader getPhoneContactsCustomizationReader() {
        if(sPhoneContactsCustomizationReader == null){
            sPhoneContactsCustomizationReader = sCustomizationManager.getCustomizationReader("Phone_Contacts", 1, false);
        }
        return sPhoneContactsCustomizationReader;

    }

    private static HtcWrapCustomizationReader sHtcDialerCustomizationReader = null;
    public static HtcWrapCustomizationReader getHtcDialerCustomizationReader() {
        if(sHtcDialerCustomizationReader == null){
            sHtcDialerCustomizationReader = sCustomizationManager.getCustomizationReader("HtcDialer", 1, false);
        }
        return sHtcDialerCustomizationReader;
    }

    private static HtcWrapCustomizationReader sTelephonyCustomizationReader = null;
    public static HtcWrapCustomizationReader getTelephonyCustomizationReader() {
        if(sTelephonyCustomizationReader == null){
            sTelephonyCustomizationReader = sCustomizationManager.getCustomizationReader("Android_Telephony", 1, false);
        }
        return sTelephonyCustomizationReader;
    }

    private static HtcWrapCustomizationReader sTelephonyMessageCustomizationReader = null;
    public static HtcWrapCustomizationReader getTelephonyMessageCustomizationReader() {
        if(sTelephonyMessageCustomizationReader == null){
            sTelephonyMessageCustomizationReader = sCustomizationManager.getCustomizationReader("Android_TelephonyMessage", 1, false);
        }
        return sTelephonyMessageCustomizationReader;
    }

    private static HtcWrapCustomizationReader sSysCustomizationReader = null;
    public static HtcWrapCustomizationReader getSystemCustomizationReader() {
        if(sSysCustomizationReader == null){
            sSysCustomizationReader = sCustomizationManager.getCustomizationReader("System", 1, false);
        }
        return sSysCustomizationReader;

    }

    private static HtcWrapCustomizationReader sPhoneCustomizationReader = null;
    public static HtcWrapCustomizationReader getPhoneCustomizationReader() {
        if(sPhoneCustomizationReader == null){
            sPhoneCustomizationReader = sCustomizationManager.getCustomizationReader("Phone", 1, false);
        }
        return sPhoneCustomizationReader;

    }

    private static HtcWrapCustomizationReader sDeviceWipeCustomizationReader = null;
    public static HtcWrapCustomizationReader getDeviceWipeCustomizationReader() {
        if(sDeviceWipeCustomizationReader == null){
            sDeviceWipeCustomizationReader = sCustomizationManager.getCustomizationReader("Device_Wipe", 1, false);
        }
        return sDeviceWipeCustomizationReader;

    }

    /**
     * Shared factory for all the readers above. The getters only call it while their cached field
     * is still null.
     */
    private static HtcWrapCustomizationManager sCustomizationManager = new HtcWrapCustomizationManager();

    public static boolean isSupportDeviceWipe(){
        HtcWrapCustomizationReader reader = getDeviceWipeCustomizationReader();
        // The null check means a reader the manager cannot supply counts as disabled rather than
        // throwing.
        return (reader != null ? reader.readBoolean("Enabled_ADW", false) : false);
    }

    // For ChinaMobile, we let user save contact without phone number while
    // insert to sim card, so relax the constraint.
    public static boolean supportSIMSaveWithoutPhoneNumber() {
        // A region value of 3 allows it outright, the same test as isChina(). Otherwise the
        // HtcContacts key decides, with a default of false.
        return (getSystemCustomizationReader().readInteger("region", 0) == 3)
                ? true
                : getHtcContactsCustomizationReader().readBoolean("supportSaveSimContactWithoutPhoneNumber", false);
    }

    public static boolean supportGroupPickerEdit() {
        return isChina();
    }

    public static final boolean isEditBeforeCallEnabled() {
        return getHtcContactsCustomizationReader().readBoolean("enable_edit_before_call", false);
    }

    public static final boolean isFilterSIMContactNameEnabled() {
        // Filter the comma while importing SIM contact name.
        return getHtcContactsCustomizationReader().readBoolean("enableFilterSIMContactNameEnabled", false);
    }

    public static final int customizeSIMNameMaxLen() {
        boolean isCTMGLMaxLen = getHtcContactsCustomizationReader().readBoolean("customizeSimNameMaxLen", false);
        // Returns 14 when the key is true, otherwise -1.
        return isCTMGLMaxLen ? 14:-1;
    }

    public static final boolean isCTProjectEnableVIPGroup(){
        return getHtcContactsCustomizationReader().readBoolean("isCTProjectEnableVIPGroup", false);
    }

    public static final boolean isSupportSpecialSpanishString() {
        return getHtcContactsCustomizationReader().readBoolean("enableSpecialSpanishString", false);
    }

    public static final boolean isWorkaroundToNoChangeToResultOK() {
        return getHtcContactsCustomizationReader().readBoolean("isEditContactNoChangeResultOK", false);
    }

    public static final boolean isCTSingleICCRuimCard() {
        return false;
    }

    public static class ICCCardType {
        public static final int SIM = 0;
        public static final int UIM = 1;
        public static final int SIM_UIM = 2;
        public static int getICCCardType() {
            // Returns the raw customization integer, defaulting to SIM (0); values outside 0 to 2
            // are passed through unchanged.
            return getHtcContactsCustomizationReader().readInteger("getICCCardType", SIM);
        }
    }

    private static final boolean isAABGroupChatFromRCS() {
        return getHtcContactsCustomizationReader().readBoolean("enableAABGroupChatFromRCS", false);
    }

    public static final boolean isATTNameIDEnable() {
        return getHtcContactsCustomizationReader().readBoolean("enableATTNameID", false);
    }

    public static final boolean isSprintNameIDEnable() {
        // Shares its key with replaceN11NumberName(), so the two always agree.
        return replaceN11NumberName();
    }

    public static final boolean isTMOUSSku() {
        return getHtcContactsCustomizationReader().readBoolean("enableTMOUScustomization", false);
    }

    public static final boolean isEnsurePreloadContacts() {
        return getHtcContactsCustomizationReader().readBoolean("enableEnsurePreloadContacts", false);
    }

    public static final boolean isNonBrandingRCS() {
        return true;
    }

    public static final boolean isCMCCRCS() {
        // Needs both the RCS service capability and isCmccSku(). The capability check runs first
        // on every call.
        return RCSeUtils.getRCSServiceCapability() && isCmccSku();
    }

    public static final boolean hideGroupChatFromRCS() {
        // Either key alone hides group chat.
        return (isAABGroupChatFromRCS() || isTMOUSSku());
    }

    public static final boolean isVoLTEenable() {
        String volte_state = getPhoneCustomizationReader().readString("support_volte", "false");
        // Any value other than the exact, case-sensitive string false, such as ir94, counts as
        // enabled; a missing key yields the false default.
        return !volte_state.equals("false");
    }

    public static final boolean isOpenChannelSku() {
        // Only a property value of exactly 1 marks the open-channel case; the unset default is 0.
        int networkswitch = AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGetInt("persist.radio.NETWORK_SWITCH",0);
        return networkswitch == 1 ? true : false;
    }

    public static final boolean isVoLTE_VT_enable() {
        // On open-channel builds the VT property alone decides and the support_volte key is
        // ignored.
        if (isOpenChannelSku()) {
            int vtEnbled = AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGetInt("persist.radio.VT_ENABLE",0);
            return vtEnbled == 1 ? true:false;
        } else {
        // Elsewhere only a support_volte value of ir94, in any case, enables video. Other VoLTE
        // values give false here even though isVoLTEenable() returns true for them.
        return getPhoneCustomizationReader().readString("support_volte", "false").equalsIgnoreCase("ir94");
        }
    }

    public static final boolean isNewVoLTECallLogUI() {
        // Same condition as supportVzW2016VoLTEUI().
        return (isVoLTE_VT_enable() && isVzWEABBehavior());
    }

    public static final boolean isCityIdInfoEnabled() {
        // Any non-zero support type turns the city-id info on.
        return getPhoneContactsCustomizationReader().readInteger("cityidinfo_support_type", 0) != 0;
    }

    public static final boolean isSupportICEContacts() {
        boolean isSupportICEContacts = getHtcContactsCustomizationReader().readBoolean("enableICEContacts", false);
        // Any one of three sources enables ICE contacts: its own key, isAABEnabled() (which also
        // requires the owner user), or the enableSupportICEContactsVzw key.
        return (isSupportICEContacts || isAABEnabled() || isSupportICEContactsVzw());
    }

    public static final boolean isSupportICEInformation() {
        return getHtcContactsCustomizationReader().readBoolean("isSupportICEInformation", false);
    }

    public static final boolean isSupportICEContactsVzw() {
        return getHtcContactsCustomizationReader().readBoolean("enableSupportICEContactsVzw", false);
    }

    public static final boolean isAioWirelessUs() {
        return getHtcContactsCustomizationReader().readBoolean("enableAioWirelessUs", false);
    }

    public static boolean isCMCCVoLTE() {
        return isVoLTEenable() && isCmccSku();
    }


    public static boolean isReceiveNetworkStateChangedAction() {
        return isCmccSku();
    }
    public static final boolean isCmccSku() {
        return getHtcContactsCustomizationReader().readBoolean("enableCMCCCustomization", false);
    }

    public static final boolean isDialerShowCallHistory() {
        return isVzWEABBehavior();
    }

    public static final boolean showSIMNumberWithCapability() {
        return isVzWEABBehavior();
    }

    public static final boolean customizeCommunicationForVVM() {
        return getHtcContactsCustomizationReader().readBoolean("enableCommunicationVVM", false);
    }

    public static final boolean isVzWEABBehavior() {
        // Compares the volte_eab_operator_behavior string exactly. A missing key gives the empty
        // default and matches none of the operator values, which isATTEABBehavior and
        // isTMOUSEABBehavior test on the same key.
        return getPhoneCustomizationReader().readString("volte_eab_operator_behavior", "").equals("vzw");
    }

    public static final boolean isATTEABBehavior() {
        // The key is read twice, once for each literal. The result is true for either value, or on
        // open-channel builds whatever the key says.
        boolean isATTSku = getPhoneCustomizationReader().readString("volte_eab_operator_behavior", "").equals("att");
        boolean isTMous = getPhoneCustomizationReader().readString("volte_eab_operator_behavior", "").equals("tmous");
        return (isATTSku || isTMous || isOpenChannelSku());
    }

    public static final boolean isTMOUSEABBehavior() {
        return getPhoneCustomizationReader().readString("volte_eab_operator_behavior", "").equals("tmous");
    }

    /** The VIP 3D-avatar group (its strings say so) belongs to China Sense builds. */
    public static boolean isSupportVIPAVATAR() {
        return isChinaSense();
    }

    public static final boolean isChinaSense() {
        boolean isChinaSense = false;
        HtcWrapCustomizationReader systemReader = getSystemCustomizationReader();
        // A null reader counts as false.
        if(systemReader != null) {
            isChinaSense = systemReader.readBoolean("support_china_sense_feature", false);
        }
        return isChinaSense;
    }

    /**
     * Check if this build for China Sense.
     * For China Sense, we need to list tabs with the same width.
     *
     * @return
     */
    public static final boolean isSameTabWidth() {
        return isChinaSense();
    }

    public static final boolean isSupportActionBarHide() {
        return isChinaSense();
    }

    public static final boolean isSupportTouchPal() {
        return isChinaSense() ? true : false;
    }

    public static final boolean isSupportTouchPalForTagCallLog() {
        boolean isSupportTagTouchPalNumber = false;
        Intent intent = new Intent("com.htc.intent.touch_pal_tag");
        try {
            // Asks the package manager whether any activity handles the
            // com.htc.intent.touch_pal_tag action, and treats any exception as no handler. The
            // resolve runs on every call, even when isSupportTouchPal() is false, and both must be
            // true.
            isSupportTagTouchPalNumber = intent.resolveActivity(PeopleApp.getInstance().getPackageManager())
                                            != null;
        } catch (Exception e) {
            isSupportTagTouchPalNumber = false;
        }
        return (isSupportTouchPal() && isSupportTagTouchPalNumber);
    }

    public static final boolean isSupportThumbModeFooter() {
        return isChinaSense();
    }
    /**
     * Tri-state cache: null until the installed-package scan runs once, then that scan's result
     * for the life of the process. Installing or removing the package later is not noticed.
     */
    private static Boolean sHasWhitePackage = null;
    public static boolean hasWhitePackageNameID(Context context) {
        boolean hasWhilteApk = false;
        if (sHasWhitePackage == null) {
            PackageManager pm = context.getPackageManager();

            // Lists every installed package with flags 0 and scans linearly, stopping at the first
            // exact name match.
            List<PackageInfo> packs = pm.getInstalledPackages(0);
            boolean hasWhilteApkTemp = false;
            for (PackageInfo pi : packs) {
                if (pi != null && pi.packageName != null) {
                    if ("com.whitepages.nameid.tmobile".equals(pi.packageName)) {
                        hasWhilteApkTemp = true;
                        break;
                    }
                }
            }

            // Only the package scan is cached. The customization key below is read on every call,
            // and the result still needs both.
            sHasWhitePackage = Boolean.valueOf(hasWhilteApkTemp);
            hasWhilteApk = hasWhilteApkTemp;

        } else {
            hasWhilteApk = sHasWhitePackage.booleanValue();
        }

        // The package alone is not enough; the enableWhitePackageNameID key must also be true.
        boolean isTMous = getHtcContactsCustomizationReader().readBoolean("enableWhitePackageNameID", false);
        return hasWhilteApk && isTMous;
    }
    /**
     * Same caching as sHasWhitePackage, for com.cequint.ecid. Unlike hasWhitePackageNameID, no
     * customization key is involved, so the package's presence alone decides.
     */
    private static Boolean sHasCequintNameIDPackage = null;
    public static boolean hasCequintNameID(Context context) {
        boolean hasWhilteApk = false;
        if (sHasCequintNameIDPackage == null) {
            PackageManager pm = context.getPackageManager();

            List<PackageInfo> packs = pm.getInstalledPackages(0);
            boolean hasWhilteApkTemp = false;
            for (PackageInfo pi : packs) {
                if (pi != null && pi.packageName != null) {
                    if ("com.cequint.ecid".equals(pi.packageName)) {
                        hasWhilteApkTemp = true;
                        break;
                    }
                }
            }

            sHasCequintNameIDPackage = Boolean.valueOf(hasWhilteApkTemp);
            hasWhilteApk = hasWhilteApkTemp;

        } else {
            hasWhilteApk = sHasCequintNameIDPackage.booleanValue();
        }
        return hasWhilteApk;
    }
    public static int getChipSet() {
        // QUALCOMM is the fallback both when the reader is null and when the chipset key is
        // absent.
        int chipSet = ChipSet.QUALCOMM;
        HtcWrapCustomizationReader systemReader = getSystemCustomizationReader();
        if (systemReader != null) {
            chipSet = systemReader.readInteger("chipset", ChipSet.QUALCOMM);
        }
        return chipSet;
    }

    public static boolean isMTK() {
        return getChipSet() == ChipSet.MTK;
    }

    public static boolean supportKDDIAddressBookPlus() {
        final PackageManager pm = PeopleApp.getInstance().getPackageManager();
        ApplicationInfo app_info = null;
        boolean isEnabled = false;
        String strPkg = null;
        try {
            strPkg = "com.kddi.android.AddressbookPlus";
            // The package lookup always runs, even when isKDDI() is false. A missing or disabled
            // package gives false.
            app_info = pm.getApplicationInfo(strPkg, 0);
            isEnabled = app_info != null && app_info.enabled;
        } catch (final PackageManager.NameNotFoundException e) {
            isEnabled = false;
        }
        return FeatureUtil.isKDDI() && isEnabled;
    }

    public static boolean isKDDI() {
        HtcWrapCustomizationReader systemReader = getSystemCustomizationReader();
        boolean isKDDI = false;
        if (systemReader != null) {
            // The null check is on the System reader, but the value comes from the HtcContacts
            // enableKDDICustomization key.
            isKDDI = getHtcContactsCustomizationReader().readBoolean("enableKDDICustomization", false);
        }
        return isKDDI;
    }

    public static boolean isSupportVoiceParty() {
        return isKDDI() && isVoLTEenable();
    }

    public static boolean isSupportStartVoicePartyFromHistory() {
        return isKDDI() && isVoLTEenable();
    }

    public static boolean isSupportAddVoicePartyToGroup() {
        return false;
    }

    public static int getVoicePartyMaxSize() {
        // Returns 29 for isKDDI() builds and 5 otherwise.
        return isKDDI() ? 29 : 5;
    }

    public static boolean isCUCustomizeSIMPhoneTypeLabel() {
        return getHtcContactsCustomizationReader().readBoolean("isCuCustomizeSimPhoneTypeLabel", false);
    }

    public static boolean isSyncEnabled() {
        return true;
    }

    public static boolean forceContactSync() {
        return true;
    }

    public static boolean isSupportImsVice() {
        return isVzWEABBehavior();
    }

    public static boolean isSupportArrangeGroup() {
        HtcWrapCustomizationReader reader = getHtcContactsCustomizationReader();
        // Arranging groups is allowed when the reader is missing or enableAAB is false. Only the
        // key is checked here, not the ro.people.aab property that isAABEnabled() also accepts.
        return (reader == null || !reader.readBoolean("enableAAB", false));
    }

    public static final boolean supportVzW2016VoLTEUI() {
        return (isVoLTE_VT_enable() && isVzWEABBehavior());
    }

    public static boolean isApplyLetterTileDrawableToAvatar() {
        HtcWrapCustomizationReader reader = getHtcContactsCustomizationReader();
        // A null reader gives false.
        return (reader != null ? reader.readBoolean("showAlphabetOnContactIcon", false) : false);
    }
    /**
     * Place all deprecated flags under this class.
     */
    public static final class DeprecatedFeatureFlag {
        public static final class com_htc_util_phone_ProjectUtils {
            public static final boolean SUPPORT_VT = false;
            public static final boolean EDIT_NUMBERR_B4_CALL = true;

        }
    }

    /**
     * Language-dependent features should be put here. Example, language = arabic, and it changes
     * the layout direction and some other features
     */
    public static class Language {
        public static final boolean isARA() {
            // Another region comparison, matching only the value 7; a missing key reads as 0 and
            // gives false.
            return getSystemCustomizationReader().readInteger("region", 0) == 7;
        }

    }
}
