/*
 * Recognizes special dial strings typed into the dialer and performs the action tied to each,
 * returning whether any action was taken. handleChars strips separators and then tries four
 * handlers in order: the IMEI display code, SIM PIN change MMI codes, SIM phonebook (ADN) position
 * lookups, and secret codes. It stops at the first handler that claims the input. Secret codes
 * become SECRET_CODE broadcasts or activity launches, and the accepted forms depend on phone type,
 * feature flags and SKU checks read once at class load. An ADN lookup runs asynchronously:
 * handleAdnEntry shows a progress dialog and queries the ICC phonebook, and QueryHandler later
 * writes the number into the text field through a SimContactQueryCookie that the dialog's cancel
 * path shares.
 */
package com.htc.htcdialer.widget;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.HtcFeatureList;
import com.htc.htcdialer.R;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.customization.DialerWrapCustomizationReader;
import com.htc.htcdialer.util.AndroidUndocumentedAPIs;
import com.htc.htcdialer.util.ConfigUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.util.HtcCdmaModifierWrapper;
import com.htc.internal.telephony.WrapPhoneConstants;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib3.phonecontacts.telephony.HtcTelephonyManager;
import com.htc.reflect.PhoneReflector;

import java.util.Locale;

/**
 * Helper class to listen for some magic character sequences
 * that are handled specially by the dialer.
 */
public class SpecialCharSequenceMgr {
    private static final String TAG = "SpecialCharSequenceMgr";
    /**
     * Prefix and suffix of the "##xxxx#" form checked by isSecretCodeFormat;
     * processSprintSecretCode cuts two characters from the front and one from the back, matching
     * these lengths.
     */
    private final static String SECRET_CODE_PREFIX = "##";
    private final static String SECRET_CODE_SUFFIX = "#";
    private final static boolean SUPPORT_IMEI_DISPLAY = true;
    /**
     * Exact string matched by isIMEIDisplay; only an input equal to it after separators are
     * stripped opens the IMEI panel.
     */
    private static final String MMI_IMEI_DISPLAY = "*#06#";

    // Support to use ##xxxx# as testing code on different region SKU.
    private static final boolean SUPPORT_POUNDPOUND_CDMA_SECRET_CODE =
        !DialerWrapCustomizationManager.isVerizonSku();
    /**
     * Both "##" flags are read once at class initialization and never re-evaluated; the CDMA flag
     * gates the ##xxxx# form on CDMA phones and this one gates it on GSM phones.
     */
    private static final boolean SUPPORT_POUNDPOUND_SECRET_CDOE =
        DialerWrapCustomizationManager.isSprintGroupSku();

    /**
     * Network type passed to handlePinMmi when the device is neither a DS nor a DD project.
     */
    private static int NETWORK_TYPE_DEFAULT = -1;
    // support sar info string
    private static final boolean SUPPORT_SAR_INFO = DialerWrapCustomizationReader.readBoolean(
            DialerWrapCustomizationManager.getDialerReader(), "supportSarInfo", false);
    /**
     * Cached result of checkIfSupportSarInfo; null means not yet computed, after which it stays
     * TRUE or FALSE while the class is loaded.
     */
    private static Boolean mIsSupportSarInfo;


    /* The intent extra's key when starting the TTY settings via phone dial code */
    private static String QUICK_START = "shortcut";
    /**
     * Value put under the QUICK_START extra key on the TTY settings intent built by
     * isTTYSecretCode.
     */
    private static String SETTINGS_TTY = "TTY";
    /**
     * Digits between "##" and "#" that select the TTY shortcut, so the full code is "##889#".
     */
    private static String SECRETCODE_TTY = "889";

    /**
     * Column names read by name from the ICC phonebook cursor in onQueryComplete.
     */
    private static final String ADN_NAME_COLUMN_NAME = "name";
    private static final String ADN_PHONE_NUMBER_COLUMN_NAME = "number";
    /**
     * Token shared by startQuery and by cancelOperation in SimContactQueryCookie.onCancel, so a
     * cancel matches the pending lookup.
     */
    private static final int ADN_QUERY_TOKEN = -1;

    /** This class is never instantiated. */
    private SpecialCharSequenceMgr() {
    }

    /**
     * This function is called when the dialpad keys are pressed,
     * whether the device is open or not.  Based on the string, it
     * determines if there is a special action associated with the
     * string.  and if so, it performs that action.
     *
     * @param context the context to use
     * @param input the text to check for magic string
     * @param textField the EditText view containing the string to parse
     *
     * @return true if the input string matches one of the magic
     * strings and if there was a corresponding action
     */
    public static boolean handleChars(Context context, String input,
            EditText textField, Resources dialerResources) {

        // Delegates with useSystemWindow false, so this public form never requests a system
        // window.
        return handleChars(context, input, false, textField, dialerResources);
    }

    static boolean handleChars(Context context, String input, Resources dialerResources) {

        // Same delegation without a text field; an ADN lookup started from here finds a null text
        // field when it completes and shows the not-found dialog instead of inserting a number.
        return handleChars(context, input, false, null, dialerResources);
    }

    /**
     * Core dispatcher behind both other overloads; it returns false without trying any handler
     * when the N11 check applies.
     */
    static boolean handleChars(Context context, String input, boolean useSystemWindow,
                               EditText textField, Resources dialerResources) {
        //get rid of the separators so that the string gets parsed correctly
        String dialString = PhoneNumberUtils.stripSeparators(input);

        // N11 numbers on Sprint Chameleon are not treated as special sequences
        if (HtcFeatureList.FEATURE_SPRINT_CHAMELEON) {
            // The N11 check is given the raw input rather than dialString, so it sees the text
            // with any separators still in place.
            if (HtcCdmaModifierWrapper.isN11Number(input)) {
                return false;
            }
        }

        // The handlers are joined with ||, so they run in this fixed order and the first one
        // returning true stops the rest; for example "*#06#" is taken by handleIMEIDisplay and
        // never reaches the secret-code checks. Each receives the stripped string, so a code typed
        // with separators still matches.
        return handleIMEIDisplay(context, dialString, useSystemWindow, dialerResources)
                 || handlePinEntry(context, dialString)
                 || handleAdnEntry(context, dialString, textField, dialerResources)
                 || handleSecretCode(context, dialString);
    }

    /**
     * Whether a dial string handed in by an intent is a sequence that handleChars runs as soon as
     * it is typed: IMEI display, PIN change, ADN lookup or a secret code.
     */
    public static boolean isAutoExecutingMmiCode(Activity activity, String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        String dialString = PhoneNumberUtils.stripSeparators(input);
        return isIMEIDisplay(dialString) || isPinMmiCode(dialString) || isAndEntry(dialString)
                || isAndoridSecretCode(dialString) || isCtSecretCode(dialString)
                || isIndiaSarInfoCode(dialString) || isSecretCodeFormat(dialString);
    }

    /**
     * Description: Process some mmi codes and special intent broadcast
     */
    // 1. Android common secret code:  *#*#code#*#*
    // 2. HTC secret code ##xxxx#  or ##TTY#
    public static boolean handleSecretCode(Context context, String input) {
        // Secret codes are checked in two stages: a phone-type-specific "##xxxx#" stage that
        // returns at once when it succeeds, then generic forms (the *#*#code#*#* broadcast, the CT
        // settings code and the SAR info code) tried for every phone type. bHandled records
        // whether a generic stage acted.
        final int len = input.length();
        boolean bHandled = false;

        TelephonyManager mPhone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any phone type other than CDMA or GSM skips the "##" stage and goes straight to the
        // generic checks.
        int phoneType = mPhone.getPhoneType();

        if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
            // On CDMA the order is: swallow the excluded endings, try the TTY shortcut, then
            // broadcast. In airplane mode isTTYSecretCode returns false, so "##889#" falls through
            // to processSprintSecretCode and is broadcast as "cdma889".
            if (SUPPORT_POUNDPOUND_CDMA_SECRET_CODE && isSecretCodeFormat(input)) {
                if (excludeSpecialCase(input) || isTTYSecretCode(input, context) || processSprintSecretCode(input, context)  ) {
                    return true;
                }
            }
        }
        else if (SUPPORT_POUNDPOUND_SECRET_CDOE && TelephonyManager.PHONE_TYPE_GSM == phoneType) {
            if (isSecretCodeFormat(input)) {
                // GSM has no TTY step; if processSprintSecretCode declines one of the DD-excluded
                // codes, the input continues to the generic checks below.
                if (excludeSpecialCase(input) || processSprintSecretCode(input, context) ) {
                    Log.d(TAG, "GSM processSprintSecretCode");
                    return true;
                }
            }
        }

		/* Not only for CDMA, also for GSM device. */
		if (isAndoridSecretCode(input)) {
            // The two disabled code patterns leave bHandled false on that SKU, and the else-if
            // chain means no later branch runs for them.
            if (DialerWrapCustomizationManager.isVerizonSku() && isVzwDisabledSecretCode(input)) {
                // Disabled on Verizon: not handled
            } else {
                Intent intent = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://" + input.substring(4, len - 4)));
                context.sendBroadcast(intent);
                bHandled = true;
            }
        } else if (isCtSecretCode(input)) {
            Log.d(TAG, "Launch HtcAboutPhoneSettings");
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.android.settings", "com.android.settings.framework.activity.aboutphone.PhoneInformation_CT");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // bHandled is set right after this call, whatever its outcome.
            DialerUtils.safeStartActivity(context, intent);
            bHandled = true;

        } else if (isIndiaSarInfoCode(input)) {
            // If the catch is reached, bHandled stays false because the assignment follows the
            // launch call.
            try {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setClassName(DialerUtils.obtainHtcDialerPackageName(context),
                        "com.htc.htcdialer.SarInfoActivity");
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DialerUtils.safeStartActivity(context, i);
                bHandled = true;
            } catch (ActivityNotFoundException ex) {
                Log.w(TAG, "Wrong intent with startActivity: " + ex);
            }
        }

        return bHandled;
    }


    /**
     * Accepts strings longer than three characters that begin with "##" and end with "#", "626*"
     * or "7764*"; e.g. "##1#" (length 4) passes while "###" (length 3) does not. Null or empty
     * input gives false through TextUtils.isEmpty.
     */
    private static boolean isSecretCodeFormat(String input) {
        boolean bRet = false;
        if (!TextUtils.isEmpty(input)) {
            if (input.length() > 3 && input.startsWith(SECRET_CODE_PREFIX) &&
                (input.endsWith(SECRET_CODE_SUFFIX) || input.endsWith("626*") || input.endsWith("7764*") )){
                bRet = true;
            }
        }
        return bRet;
    }


    /**
     * Inputs ending in "626#" or "7764#" are reported as handled without any action, which makes
     * handleSecretCode return true and stops every later check for them.
     */
    private static boolean excludeSpecialCase(String input) {
        boolean bRet = false;
        if (!TextUtils.isEmpty(input)) {
            if (input.endsWith("626#") || input.endsWith("7764#")) {
                bRet = true;
            }
        }
        return bRet;
    }

    // ##TTY#  tty on
    private static boolean isTTYSecretCode(String input, Context context) {
        // Compares the characters between the leading "##" and the final character with
        // SECRETCODE_TTY; e.g. "##889#" gives substring(2, 5) = "889". Callers only pass strings
        // that passed isSecretCodeFormat, so the length is at least four and both substring bounds
        // hold. A match outside airplane mode starts call settings with the TTY shortcut extra and
        // returns true; with AIRPLANE_MODE_ON equal to 1 nothing is launched and false is
        // returned.
        boolean bRet = false;
        if (!TextUtils.isEmpty(input) && context != null) {
            Log.v(TAG, "OoO get input == " + input.substring(2, input.length()));
            if(input.substring(2, input.length() -1).equals(SECRETCODE_TTY)){
                if(Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) ==
                          1){
                } else {
                    Intent quickstartIntent =
                                new Intent(Intent.ACTION_MAIN);
                    // The world-phone feature flag picks which com.android.phone activity receives
                    // the shortcut.
                    if (HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE) {
                        quickstartIntent.setClassName("com.android.phone",
                                                      "com.android.phone.CdmaCallOptions");
                    } else {
                        quickstartIntent.setClassName("com.android.phone",
                                                      "com.android.phone.CallFeaturesSetting");
                    }
                    quickstartIntent.putExtra(QUICK_START, SETTINGS_TTY);
                    // FLAG_ACTIVITY_NEW_TASK is required because context need not be an Activity.
                    quickstartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    DialerUtils.safeStartActivity(context, quickstartIntent);
                    bRet = true;
                }
            }
        }
        return bRet;
    }

    private static boolean processSprintSecretCode(String input, Context context) {
        boolean bRet = false;
        if (!TextUtils.isEmpty(input) && context != null) {
            int len = input.length();
            if ( !DualModeUtil.isDDProject() || (!input.equals("##002#") && !input.equals("##67#") &&
                    !input.equals("##21#") && !input.equals("##61#") && !input.equals("##62#"))) {
                Intent intent = new Intent("android.provider.Telephony.SECRET_CODE",
                    Uri.parse("android_secret_code://cdma" + input.substring(2, len - 1)));
                context.sendBroadcast(intent);
                bRet = true;
            }
        }
        return bRet;
    }


    /**
     * Resolves SAR support once and caches it: the customization flag wins; otherwise the property
     * "ro.ril.sarinfo." followed by the "ro.cid" value is read, then plain "ro.ril.sarinfo", and
     * any non-empty value means supported. Only isIndiaSarInfoCode calls it, after "*#07#" has
     * matched.
     */
    private static boolean checkIfSupportSarInfo() {
        if (mIsSupportSarInfo == null) {
            // FALSE is stored first so every path below leaves a non-null value and later calls
            // skip the lookups.
            mIsSupportSarInfo = Boolean.FALSE;
            if (SUPPORT_SAR_INFO) {
                mIsSupportSarInfo = Boolean.TRUE;
            } else {

                String cid = AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGet("ro.cid", "");
                String sarString = AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGet("ro.ril.sarinfo." + cid, "");
                if (TextUtils.isEmpty(sarString)) {
                    sarString = AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGet("ro.ril.sarinfo");
                    if (!TextUtils.isEmpty(sarString)) {
                        mIsSupportSarInfo = Boolean.TRUE;
                    }
                } else {
                    mIsSupportSarInfo = Boolean.TRUE;
                }
            }
        }

        return mIsSupportSarInfo.booleanValue();
    }

    /**
     * Handle an ADN (Abbreviated Dialing Number) entry by looking up the SIM phonebook entry at the given position.
     * @param context   the context to use
     * @param input     the text to check for ADN case
     * @return          true if the case matches
     */

    public static boolean handleAdnEntry(Context context, String input, EditText textField, Resources dialerResources) {
        /* ADN entries are of the form "N<number>#" with one to three digits.
         * This code checks if the input string meets these criterion and then
         * queries the SIM phonebook for the ADN entry at that position. If a
         * match is found, its number is inserted into the text field and a toast
         * shows the name.
         *
         * Otherwise, it displays a dialog telling that the SIM contact can't be found.
         */
        boolean retVal = false;
        // The gates run in order: hardware keyboard hidden, keyguard not restricting input, locale
        // allowing ADN, card 1 not CDMA, then the N…# format; any failure returns false so
        // handleChars goes on to handleSecretCode.
        Configuration config = dialerResources.getConfiguration();

        /* Only handled while the hardware keyboard is hidden */
        if (!ConfigUtils.isHardKeyboardHidden(config)) {
            return false;
        }

        /* If the keypad is locked, exit immediately */
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (km.inKeyguardRestrictedInputMode()) {
            return false;
        }

        Locale currentLocale = config.locale;
        if (!supportADN(config.locale)) {
            return false;
        }

        // ADN lookup is not supported in CDMA mode
        if (DualModeUtil.getPhoneTypeBySlot(DualModeUtil.SLOT_TYPE_CARD_1) == TelephonyManager.PHONE_TYPE_CDMA) {
            Log.v(TAG, "htcdialer, handleAdnEntry(), CDMA mode, return false.");
            return false;
        }
        int len = input.length();

        if (isAndEntry(input)) {
        	/* Apart from the ending '#', get the number
        	 * and do a query to get the matching ADN entry
        	 */
            try {
                // Everything before the trailing '#' must parse as an integer; e.g. "12#" gives
                // pos = 12, while "*1#" throws NumberFormatException and the method returns false.
                int pos = Integer.parseInt(input.substring(0, len-1));

                QueryHandler mQueryHandler = new QueryHandler(context.getContentResolver());
                // contactNum is overwritten right after construction with pos, so the cookie
                // carries the typed position itself, which onQueryComplete compares with each
                // row's "recordNumber".
                SimContactQueryCookie sc = new SimContactQueryCookie(pos-1, mQueryHandler, ADN_QUERY_TOKEN, dialerResources);
                sc.contactNum = pos;
                sc.setTextField(textField);

                // create the progress dialog and start the async query
                sc.progressDialog = new HtcProgressDialog(context);
                sc.progressDialog.setTitle(dialerResources.getText(R.string.simContacts_title));
                sc.progressDialog.setMessage(dialerResources.getText(R.string.simContacts_emptyLoading));
                sc.progressDialog.setIndeterminate(true);
                sc.progressDialog.setCancelable(true);
                // The cookie is the cancel listener, so cancelling the progress dialog cancels the
                // query through onCancel.
                sc.progressDialog.setOnCancelListener(sc);
                sc.progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                sc.progressDialog.show();

                // startQuery returns at once; retVal becomes true as soon as the query is issued,
                // before any result is known, and the outcome is handled later in
                // QueryHandler.onQueryComplete.
                mQueryHandler.startQuery(ADN_QUERY_TOKEN, sc, Uri.parse("content://icc/phonebook"), new String[]{ ADN_PHONE_NUMBER_COLUMN_NAME }, null, null, null);

                retVal = true;
            } catch (NumberFormatException e) {
                // not a numeric position, not an ADN entry
            }
        }
        return retVal;
    }

    /**
     * Check if the input string is a Pin entry command
     * @param context   the context to use
     * @param input     the text to check for PIN command
     * @return          true if the case matches
     */
    public static boolean handlePinEntry(Context context, String input) {
        HtcTelephonyManager mPhone = null;
        boolean pinEntryResult = false;

        // With no ICC card the method returns false without looking at the input.
        if(!DialerUtils.getTelephonyManager().hasIccCard()) {
            Log.v(TAG, "htcdialer, handlePinEntry(), No SIM card found, return false.");
        } else if (isPinMmiCode(input)) {
            try {
                mPhone = HtcTelephonyManager.getDefault();
                if (mPhone != null) {
                    // The network-type argument to handlePinMmi depends on the project: DS reads
                    // "key_preferred_network" from system settings (1 when unset), DD always
                    // passes 1, and others pass NETWORK_TYPE_DEFAULT (-1). handlePinMmi's return
                    // value becomes this method's result.
                    if (DualModeUtil.isDSProject()) {
                        int nt = Settings.System.getInt(context.getContentResolver(),
                                "key_preferred_network", 1);

                        pinEntryResult = mPhone.handlePinMmi(input, nt);
                    } else if (DualModeUtil.isDDProject()) {
                        pinEntryResult = mPhone.handlePinMmi(input, 1);
                    } else {
                        pinEntryResult = mPhone.handlePinMmi(input, NETWORK_TYPE_DEFAULT);
                    }
                }
            } catch (NoSuchMethodException e) {
                // handlePinMmi isn't implemented in the phone, so skip
            }
        }
        return pinEntryResult;
    }

    /**
     * Check if the input string is a display IMEI command.
     * @param context   the context to use
     * @param input   the text to check for IMEI case
     * @return  true if the case matches.
     */
    public static boolean handleIMEIDisplay(Context context, String input, boolean useSystemWindow,
                                            Resources dialerResources)  {
        boolean retVal = false;

        if (isIMEIDisplay(input)) {

            // When card 1 is CDMA, RUIM cards are not enabled and the SKU is not the excluded one,
            // the code is recognized but returns false, so handleChars tries the remaining
            // handlers, none of which accept "*#06#".
            if (!DialerWrapCustomizationManager.isTracfoneSku() &&
                 DualModeUtil.getPhoneTypeBySlot(DualModeUtil.SLOT_TYPE_CARD_1) == TelephonyManager.PHONE_TYPE_CDMA &&
                 !FeatureUtil.enableRUIMCard()) {
                Log.d(TAG, "handleIMEIDisplay: CDMA phone && not support RUIM card.");
                // Do nothing
            } else {
                showIMEIPanel(context, useSystemWindow, dialerResources);
                retVal = true;
            }
        }
        return retVal;
    }

	/**
	 * Builds a vertical list with one row per identifier and shows it in a non-cancelable alert
	 * titled IMEI, MEID/IMEI or MEID depending on the branch. Dual-mode projects showing all IDs
	 * read a bundle from generalGetterInternal, other dual-mode projects query each slot by
	 * reflection, single-mode CDMA on card 1 shows one ID, one SKU shows IMEI plus software
	 * version, and all others show getDeviceId.
	 */
	public static void showIMEIPanel(Context context, boolean useSystemWindow,
                                          Resources dialerResources) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        int titleId = R.string.imei;
        String title = dialerResources.getText(titleId).toString();
        if (DualModeUtil.isDualModeProject()) {
            if (DualModeUtil.getShowAllIMEI()) {
                title = dialerResources.getText(R.string.meid) + "/" + dialerResources.getText(R.string.imei) ;
                Bundle b = null;
                try {
                    // If generalGetterInternal is missing, the exception is ignored and b stays
                    // null, which selects the TelephonyManager fallback below.
                    b = HtcTelephonyManager.getDefault().generalGetterInternal("getAllDeviceIdInfo",null);
                } catch (NoSuchMethodException e) {
                }
                if(b != null) {
                     String tempIMEI = b.getString("slot1_imei");
                     if (!android.text.TextUtils.isEmpty(tempIMEI)){
                    	      addIMEItoDialog(context,tempIMEI,layout); //add slot1 imei
                     }
                     String tempMEID = b.getString("slot1_meid");
                     if (!android.text.TextUtils.isEmpty(tempMEID)){
                    	      addIMEItoDialog(context,tempMEID,layout); //add slot1 meid
                     }
                     tempIMEI = b.getString("slot2_imei");
                     if (!android.text.TextUtils.isEmpty(tempIMEI)){
                    	     addIMEItoDialog(context,tempIMEI,layout); //add slot2 imei
                     }
                     String tempMEID2 = b.getString("slot2_meid");
                     if (!android.text.TextUtils.isEmpty(tempMEID2)){
                          // Slot 2's MEID is added only if it differs from slot 1's, so one MEID
                          // reported for both slots appears once; when slot 1 has no MEID, equals
                          // returns false and slot 2's is shown.
                          if (!tempMEID2.equals(tempMEID)) {//skip a duplicate of the slot1 meid
                              addIMEItoDialog(context,tempMEID2,layout); //add slot2 meid
                          }
                     }
                } else {
                    String tempIMEI = getDeviceIdByTelephonyManager(context);
                    if (!android.text.TextUtils.isEmpty(tempIMEI)) {
                        addIMEItoDialog(context,tempIMEI,layout); //add slot1 imei
                    }
                }
            } else {
                // The title becomes MEID/IMEI when SUB1 is CDMA; otherwise it stays IMEI.
                if (DualModeUtil.getPhoneTypeBySlot(WrapPhoneConstants.SUB1) == WrapPhoneConstants.PHONE_TYPE_CDMA) {
                    title = dialerResources.getText(R.string.meid) +
                            "/" + dialerResources.getText(R.string.imei) ;
                }
                String tempIMEI = getDeviceIdByTelephonyManager(context,
                        WrapPhoneConstants.SUB1);
                //add slot1 imei or meid
                if (!android.text.TextUtils.isEmpty(tempIMEI)) {
                    addIMEItoDialog(context,tempIMEI,layout);
                }
                // unless only one IMEI should be shown, add the second one too
                if (!DualModeUtil.getShow1IMEI()) {
                    // Slot 2 is added unless getShow1IMEI asks for a single identifier; an empty
                    // result for either slot is left out of the list.
                    tempIMEI = getDeviceIdByTelephonyManager(context,
                            WrapPhoneConstants.SUB2);
                    //add slot2 imei or meid
                    if (!android.text.TextUtils.isEmpty(tempIMEI)) {
                        addIMEItoDialog(context,tempIMEI,layout);
                    }
                }
            }
        } else if (DualModeUtil.getPhoneTypeBySlot(DualModeUtil.SLOT_TYPE_CARD_1) == TelephonyManager.PHONE_TYPE_CDMA) {
            if (HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE) {
                Log.v(TAG, "get Imei For CDMA");
                // In the world-phone case the title stays IMEI and the value comes from getIMEI;
                // otherwise the title becomes MEID.
                addIMEItoDialog(context,getIMEI(),layout);
            } else {
                addIMEItoDialog(context,((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(),layout);
                title = dialerResources.getText(R.string.meid).toString();
            }
        } else if (DialerWrapCustomizationManager.isATTSku()) {
            TelephonyManager tm = (TelephonyManager) context.
                getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            String svn = tm.getDeviceSoftwareVersion();
            // IMEI and software version are joined with no separator into a single row.
            String deviceId = imei + svn;
            addIMEItoDialog(context,deviceId,layout);
        } else {
            addIMEItoDialog(context,((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(),layout);
        }

        // Built non-cancelable, so the back key does not close the alert; the positive button is
        // given no listener.
        HtcAlertDialog.Builder alert = new HtcAlertDialog.Builder(context).
                 setTitle(title).
                 setPositiveButton(dialerResources.getText(R.string.yesButton),null).
                 setCancelable(false).
                 setIsAutoMotive(DialerApp.shouldShowCarModeUI());
        alert.setView(layout);
        alert.show();

        return;
    }

    /**
     * Adds one row showing info as primary text with the secondary line hidden; rows appear in
     * call order.
     */
    private static void addIMEItoDialog(Context context, String info,LinearLayout layout) {
        HtcListItem2LineText item = new HtcListItem2LineText(context);
        item.setPrimaryText(info);
        item.setSecondaryTextVisibility(View.GONE);
        layout.addView(item);
    }

    /**
     * Query the callback function for the ContentProvider query
     */
    private static class QueryHandler extends AsyncQueryHandler {
        /**
         * Runs the ICC phonebook query started by handleAdnEntry; AsyncQueryHandler performs the
         * query on a worker thread and calls onQueryComplete on the thread that created the
         * handler.
         */
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c){
            // Dismisses the progress dialog first, then either prepends the found number and
            // toasts the name or shows the not-found dialog. The progress dialog's context is
            // reused for the toast and alert because the cookie holds no context of its own.
            SimContactQueryCookie sc = (SimContactQueryCookie) cookie;
            sc.progressDialog.dismiss();
            EditText text = sc.getTextField();
            String name = null;
            String number = null;
            boolean displayNumberDialog = false;
            Context context = sc.progressDialog.getContext();
            Resources resources = sc.mResources;

            // A null cursor or a null text field (none was given, or onCancel cleared it) leads to
            // the not-found dialog.
            if ((c == null) || (text == null)) {
                displayNumberDialog = true;
            } else {
                if (c.getCount() > 0) {
                	String mRecord;
                	c.moveToFirst();
                	// Rows are scanned from the first until "recordNumber" equals contactNum as a
                	// decimal string; e.g. for "12#" the row whose recordNumber is "12" supplies
                	// name and number, and the loop stops there.
                	do {
            	        mRecord = c.getString(c.getColumnIndexOrThrow("recordNumber"));
            	        if (mRecord.equals(Integer.toString(sc.contactNum))) {
                	        name = c.getString(c.getColumnIndexOrThrow(ADN_NAME_COLUMN_NAME));
                	        number = c.getString(c.getColumnIndexOrThrow(ADN_PHONE_NUMBER_COLUMN_NAME));
                	        break;
                	    }
                	} while (c.moveToNext());
                }

                if (number != null) {
                    // replace(0, 0, ...) inserts the number before the field's existing text
                    // rather than replacing it.
                    text.getText().replace(0,0, number);
                    // menu_callNumber is formatted with the found name to build the toast text.
                    name = resources.getString(R.string.menu_callNumber, name);
                    Toast.makeText(context, name, Toast.LENGTH_SHORT).show();
                } else {
                    displayNumberDialog = true;
                }
            }
            if (c != null) {
                c.close();
            }
            if (displayNumberDialog) {
                // The message is formatted with contactNum, the position the user typed.
                String messageStr = resources.getString(R.string.can_not_find_SIM_contact_body, sc.contactNum);
                HtcAlertDialog.Builder alert = new HtcAlertDialog.Builder(context);
                alert.setTitle(resources.getText(R.string.can_not_find_SIM_contact_title));
                alert.setMessage(messageStr);
                alert.setPositiveButton(resources.getText(R.string.okButtonText),null);
                HtcAlertDialog alertDialog = alert.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
            }
        }
    }

    /*
     * Cookie to record the ADN entry and mHandler for ADN query data
     */
    private static class SimContactQueryCookie implements DialogInterface.OnCancelListener{
        /**
         * progressDialog is created and shown by handleAdnEntry and dismissed by whichever of
         * onQueryComplete or onCancel runs; contactNum holds the position to match.
         */
        public HtcProgressDialog progressDialog;
        public int contactNum;
        /**
         * textField is only touched through methods synchronized on the cookie, so clearing it in
         * onCancel is seen by a later getTextField.
         */
        private EditText textField;
        private QueryHandler mHandler;
        private int mToken;
        public Resources mResources;

        /**
         * Stores the handler and token so onCancel can cancel this query; number is the initial
         * contactNum, which handleAdnEntry replaces afterwards.
         */
        public SimContactQueryCookie(int number,QueryHandler handler,int token, Resources resources){
            /* Use Cookie for ADN query */
            contactNum=number;
            mHandler=handler;
            mToken=token;
            mResources = resources;
        }

        public synchronized EditText getTextField() {
            return textField;
        }

        public synchronized void setTextField(EditText text) {
            textField = text;
        }

        /**
         * Called when the user presses CANCEL button in progress dialog window.
         * This method cancels the whole query operation
         */
        public synchronized void onCancel(DialogInterface dialog) {
            // If the progress dialog was cancelled then
            // assume we are in the middle of a query and should cancel the query.
            if (progressDialog != null) {
                // The dialog is dismissed, then textField is cleared and the operation for mToken
                // is cancelled; if a result still arrives, onQueryComplete sees a null field and
                // writes nothing into it.
                progressDialog.dismiss();
            }

            // Set the textfield to null so we ignore any pending query results.
            textField = null;
            //Interrupt the ADN query
            mHandler.cancelOperation(mToken);
        }
    }

    /**
     * Method to check if the input string is a valid ADN entry
     */
    private static boolean isAndEntry(String input) {
        /* Check for ADN entry, ADN entry is of the form 'N(N)(N)#' */
        int len = (input != null) ? input.length() : 0;

        // Accepts 2 to 4 characters ending in '#', i.e. one to three characters before it; e.g.
        // "7#" and "123#" pass, "#" (length 1) and "1234#" (length 5) fail. Digits are checked
        // later by Integer.parseInt in handleAdnEntry; null gives length 0 and false.
        if ((len > 1) && (len < 5) && input.endsWith("#"))
            return true;
        return false;
    }

    /**
     * Check if the input string is an Android secret code.
     * @param input     the string to check
     * @return          true if the case matches
     */

     // 1. Android common secret code:  *#*#code#*#*
    private static boolean isAndoridSecretCode(String input) {
        // More than eight characters are required so at least one sits between the "*#*#" prefix
        // and the "#*#*" suffix; "*#*##*#*" (length 8) is rejected, keeping substring(4, len - 4)
        // in handleSecretCode non-empty.
        int len = (input != null) ? input.length() : 0;

        /* Check for Android secret code, secret code is of the form '*#*#code#*#*' */
        if ((len > 8) && (input.startsWith("*#*#")) && (input.endsWith("#*#*")))
            return true;
        return false;
    }

     /**
      * The && chain calls checkIfSupportSarInfo only after the input equals "*#07#", so its cached
      * property lookups run on first use of that code; the length test is implied by equals.
      */
     private static boolean isIndiaSarInfoCode(String input) {
        int len = (input != null) ? input.length() : 0;
		/* Add for indianSar safe mode */
        if ((len == 5) && (input.equals("*#07#")) && checkIfSupportSarInfo())
            return true;

        return false;
    }

    /**
     * Matches only the exact "*#0000#" and only when FEATURE_CT_CUSTOMIZATION is set.
     */
    private static boolean isCtSecretCode(String input) {
        int len = (input != null) ? input.length() : 0;

        /* Check for the CT secret code '*#0000#' */
        if (HtcFeatureList.FEATURE_CT_CUSTOMIZATION && (len == 7) && (input.equals("*#0000#")) )
            return true;
        return false;
    }

    /**
     * Check if the input string is the IMEI display code.
     * @param input     the string to check against IMEI
     * @return          true if the case matches
     */
    private static boolean isIMEIDisplay(String input) {
    	// Null input gives length 0, so equals is never reached with null.
    	int len = (input != null) ? input.length() : 0;
    	
    	/* Check for IMEI display, display IMEI is of the form '*#06#' */
        if ( (len == 5) && (input.equals(MMI_IMEI_DISPLAY)) ) {
            return true;
        }
        return false;
    }

    /**
     * Check if the input string is a SIM-PIN/PIN2 change MMI code.
     * @param input     the string to check against SIM-PIN entry
     * @return          true if the case matches
     */
    private static boolean isPinMmiCode(String input) {
        /* Check for pin MMI, pin MMI is of the form '**0[4/5]1234#', '**0[4/5]1234[56]#' */
        if ( (input != null)
                && (input.startsWith("**04") || input.startsWith("**05"))
                && input.endsWith("#")) {
            // Only the "**04" or "**05" prefix and the trailing '#' are checked; e.g.
            // "**04*1234*5678*5678#" passes, and the digits in between are left to handlePinMmi.
            return true;
        }
        return false;
    }

    /**
     * Calls generalGetterInternal("getIMEI") and reads the result bundle under the same key;
     * returns null if the method is missing or no bundle comes back.
     */
    private static String getIMEI() {
		final String METHOD_NAME_GET_IMEI = "getIMEI";
        HtcTelephonyManager htctm = HtcTelephonyManager.getDefault();
        String rsult = null;
        Bundle bundleResult = null;
        try {
            bundleResult = htctm.generalGetterInternal(METHOD_NAME_GET_IMEI,null);
        } catch (NoSuchMethodException e) {
        }
        if(bundleResult!=null) {
            rsult =bundleResult.getString(METHOD_NAME_GET_IMEI);
        }
        return rsult;
    }

    /**
     * Device ID from the default TelephonyManager, or null when the service is unavailable.
     */
    private static String getDeviceIdByTelephonyManager(Context context) {
        String devieId = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) { // tm may be null
            devieId = tm.getDeviceId();
        }
        return devieId;
    }

    /**
     * Calls getDeviceId(int) on DialerUtils.getTelephonyManager() by reflection with slotId; any
     * exception is logged and null is returned, which showIMEIPanel treats as nothing to show.
     */
    private static String getDeviceIdByTelephonyManager(Context context, int slotId) {
        String devieId = null;
        Object[] objs = { slotId };
        try {
            devieId = (String) PhoneReflector.invokeMethod(
                    DialerUtils.getTelephonyManager(), objs, "getDeviceId", int.class);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG,"getDeviceIdByTelephonyManager exception !!");
        }
        return devieId;
    }

    /**
     * Returns false for Traditional Chinese (zh_TW, or any "zh" locale with script "Hant") unless
     * the HK keypad layout is in use, and for Korean; every other locale, and a null one, allows
     * ADN. Locale.equals compares the whole locale, so KOREAN matches only "ko" and KOREA only
     * "ko_KR", and together they cover both.
     */
    private static boolean supportADN(Locale currentLocale) {
        /*
         * disable ADN for some languages.
         */
        if (currentLocale != null) {
            boolean isHant,isHKProject;
            isHKProject = DialerApp.getInstance().useHkKeypadLayout();
            if (Locale.TRADITIONAL_CHINESE.equals(currentLocale) ||
                (currentLocale.getLanguage().equals(new Locale("zh").getLanguage())  && currentLocale.getScript().equals("Hant"))) {
                isHant = true;
            } else {
                isHant = false;
            }

            if(isHant && !isHKProject)
                //Traditional Chinese supports ADN only with the HK keypad layout.
                return false;

            if (Locale.KOREAN.equals(currentLocale)) {
                //disable ADN because of Korean T9 dailer ui
                return false;
            }

            if(Locale.KOREA.equals(currentLocale)) {
                //disable ADN because of Korean T9 dailer ui
                return false;
            }
        }
        return true;
    }

    /**
     * Matches by position without rechecking the "*#*#" prefix, which isAndoridSecretCode has
     * already confirmed; at length 11, indices 4–6 hold the code and 7–10 the suffix, e.g.
     * "*#*#426#*#*" has "426" at index 4. At length 12 the code spans indices 4–7 and the suffix
     * starts at 8.
     */
    private static boolean isVzwDisabledSecretCode(String input) {
        boolean ret = false;

        if (!TextUtils.isEmpty(input)) {
            int len = input.length();

            /*
             * Disabled vzw secret codes
             *   1. *#*#426#*#*
             *   2. *#*#759#*#*
             */
            if (11 == len) {
                if (input.regionMatches(7, "#*#*", 0, 4)) {
                    if (input.regionMatches(4, "426", 0, 3)) {
                        ret = true;
                    } else if (input.regionMatches(4, "759", 0, 3)) {
                        ret = true;
                    }
                }
            }

            /*
             * Disabled vzw secret code *#*#8255#*#*
             */
            else if (12 == len) {
                if (input.regionMatches(4, "8255", 0, 4)
                        && input.regionMatches(8, "#*#*", 0, 4)) {
                    ret = true;
                }
            }
        }

        return ret;
    }
}
