package com.htc.contacts.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserManager;
import android.provider.CallLog;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.Settings;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import com.htc.contacts.advanced.NfcHandler;
import com.htc.contacts.widget.ContactListFilter;
import com.htc.contacts.widget.ContactListFilterController;
import com.htc.lib3.phonecontacts.telephony.HtcTelephonyManager;
import com.htc.vcard.VCardUtils;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class ContactsUtils {

    /**
     * Availability results expire after 60 seconds by default; the setter below may change it at
     * run time.
     */
    private static long sVoLTEAvailabilityExpireTime = 60; // in seconds

    // By default, VoLTE Capability Expire Time will be 90 days
    private static long sVoLTECapabilityExpireTime = 60 * 60 * 24 * 90; // in
                                                                        // seconds

    /**
     * Returns true for the phone types that carry a slot value:
     * TelephonyManager.PHONE_TYPE_NONE or
     * TelephonyManager.PHONE_TYPE_GSM.
     * 
     * @see TelephonyManager#PHONE_TYPE_NONE
     * @see TelephonyManager#PHONE_TYPE_GSM
     */
    public static boolean isSlotValueByPhoneType(int iPhoneType) {
        boolean b = false;
        if (iPhoneType == TelephonyManager.PHONE_TYPE_NONE
                || iPhoneType == TelephonyManager.PHONE_TYPE_GSM) {
            b = true;
        }
        return b;
    }

    /**
     * Append wakelock name with session.
     * 
     * @param wakeLockName
     *            The session wake lock name
     * @param session
     *            The session ID.
     */
    public static String getWakeLockName(String wakeLockName, int session) {
        // For "sync" and session 4 this yields "sync_4".
        return new StringBuffer(wakeLockName).append("_").append(session)
                .toString();
    }

    /**
     * Check whether the AAB provision mode is on.
     */
    public static boolean isAABProvisionMode(Context mContext) {

        Uri AAB_MODE_URI = new Uri.Builder().scheme("content")
                .authority("com.htc.syncml.service.settings")
                .appendPath("aab_mode").build();
        boolean bLaunch = false;
        Cursor cursor = mContext.getContentResolver().query(
                AAB_MODE_URI, null,
                    null, null, null);

        // A missing provider or empty result means the mode is off; only a first column of 1 turns
        // it on.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int launchState = cursor.getInt(0);
                bLaunch = (launchState == 1) ? true : false;
            }
            cursor.close();
        } else {
            bLaunch = false;
        }
        return bLaunch;
    }

    public static String formatPhoneNumber(String strNumber, String strE164) {
        return formatPhoneNumber(null, strNumber, strE164);
    }

    public static String formatPhoneNumber(Context context, String strNumber,
            String strE164) {

        // Empty or null numbers are returned unchanged without any country lookup.
        if (!TextUtils.isEmpty(strNumber)) {
            String strCountryIso = null;

            if (null != context) {
                Object countrydetector = AndroidUndocumentedAPIs.CountryDetectorUtils
                        .detectCountry(context);
                if (null != countrydetector) {
                    strCountryIso = AndroidUndocumentedAPIs.CountryUtils
                            .getCountryIso(countrydetector);
                }
            }

            // The device locale's country is used when no context is given or detection finds
            // nothing.
            if (strCountryIso == null) {
                Locale locale = Locale.getDefault();
                if (null != locale) {
                    strCountryIso = locale.getCountry();
                }
            }
            // Formatting is skipped when no country is known, so the raw number is returned.
            if (strCountryIso != null) {
                strNumber = PhoneNumberUtils.formatNumber(strNumber, strE164,
                        strCountryIso);
            }
        }

        return strNumber;
    }

    public static void fillGroupTitleAndRowIdMapping(
            ContentResolver contentResolver, Map<Long, String> idToTitle,
            Map<String, Long> titleToId) {

        // Nothing is filled when either map is null; both maps are always filled together.
        if (null == idToTitle || null == titleToId)
            return;

        final String[] projection = new String[] { Groups._ID, Groups.TITLE };
        final Cursor c = contentResolver.query(Groups.CONTENT_URI, projection,
                null, null, null, null);
        if (null != c) {
            try {
                while (c.moveToNext()) {
                    final long id = c.getLong(0);
                    final String title = c.getString(1);
                    // Rows with a negative id or null title are skipped; a repeated title keeps
                    // the last id seen in titleToId.
                    if (id >= 0 && title != null) {
                        idToTitle.put(id, title);
                        titleToId.put(title, id);
                    }
                }
            } finally {
                c.close();
            }
        }
    }

    public final static String addClauseOnlyVisible(String rawQuery) {

        String realSQL;
        if (TextUtils.isEmpty(rawQuery)) {
            realSQL = Contacts.IN_VISIBLE_GROUP + "=" + 1;
        } else {
            // Parentheses keep the raw query's own OR terms from binding looser than the
            // visibility test.
            realSQL = "(" + rawQuery + ")" + " AND " + Contacts.IN_VISIBLE_GROUP
                    + "=" + 1;
        }

        return realSQL;
    }

    public final static String addClauseByAccount(String rawQuery) {
        /*
         * Selects the contacts whose raw contacts belong to visible accounts
         * (property "group_visible" = 1 || "ungrouped_visible" = 1)
         */
        String accountSelection = "_id IN "
                + " (SELECT contact_id FROM raw_contacts WHERE " +
                "raw_contacts.account_id" + " IN " +
                " ( SELECT accounts._id" +
                "   FROM accounts" +
                "   JOIN groups" +
                "   ON accounts._id = groups.account_id AND groups.group_visible=1"
                +
                "   UNION ALL" +
                "   SELECT accounts._id" +
                "    FROM accounts" +
                "   JOIN settings" +
                "   ON settings.account_name=accounts.account_name"
                +
                "   AND settings.account_type=accounts.account_type" +
                "   AND ((" +
                " settings.data_set IS NULL AND accounts.data_set IS NULL)" +
                " OR (settings.data_set = accounts.data_set))" +
                "  AND settings.ungrouped_visible=1" +
                "  ))";
        String realSQL;
        if (TextUtils.isEmpty(rawQuery)) {
            realSQL = "(" + accountSelection + ")";
        } else {
            realSQL = "(" + rawQuery + ")" + " AND " + "(" + accountSelection
                    + ")";
        }

        return realSQL;
    }

    public final static String addClauseByContactFilter(
            ContactListFilterController cFilterController, String rawQuery) {

        String realSQL = "";

        ContactListFilter filterSetting = (cFilterController == null) ? null
                : cFilterController.getFilter();
        // With no controller or no filter the query falls back to the default-directory clause
        // only.
        if (filterSetting == null) {
            realSQL = addClauseOnlyDefaultDirectory("");
        } else {

            switch (filterSetting.filterType) {

                // Filter type -3 restricts to visible groups instead of the default directory.
                case -3: {
                    realSQL = addClauseOnlyVisible("");
                    break;
                }

                case -2: {
                    realSQL = addClauseOnlyDefaultDirectory("");
                    break;
                }

                // Types 0 and 10 add the controller's account selection on top of the
                // default-directory clause.
                case 0: {
                    realSQL = addClauseOnlyDefaultDirectory("");
                    realSQL = cFilterController.addAccountQuerySelection(realSQL);
                    break;
                }

                case 10: {
                    realSQL = addClauseOnlyDefaultDirectory("");
                    realSQL = cFilterController.addAccountQuerySelection(realSQL);
                    break;
                }
                default: {
                    realSQL = addClauseOnlyDefaultDirectory("");
                }
            }
        }

        // The caller's query is wrapped in parentheses so any OR inside it cannot escape the AND.
        if (!TextUtils.isEmpty(rawQuery)) {
            realSQL = "(" + rawQuery + ")" + " AND " + realSQL;
        }
        return realSQL;
    }

    public final static String addClauseOnlyDefaultDirectory(String rawQuery) {

        String realSQL;
        // An empty query yields just the default-directory test, never a dangling " AND ".
        if (TextUtils.isEmpty(rawQuery)) {
            realSQL = "(" + Contacts._ID + " IN "
                    + "default_directory" + ")";
        } else {
            realSQL = "(" + rawQuery + ")" + " AND " + "("
                    + Contacts._ID + " IN "
                    + "default_directory" + ")";
        }

        return realSQL;
    }

    public static Intent getAddToContactIntent(String value, int type) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.INSERT");
        // Type 2 builds an email insert; type 1 and any other value build a phone insert.
        switch (type) {
            case 1:
                intent.setDataAndType(Contacts.CONTENT_URI, Contacts.CONTENT_TYPE);
                intent.putExtra("phone", value);
                break;

            case 2:
                // The email case sets only the data URI, with no MIME type, unlike the phone case.
                intent.setData(Contacts.CONTENT_URI);
                intent.putExtra("email_isprimary", true);
                intent.putExtra("email", value);
                break;
            default:
                intent.setDataAndType(Contacts.CONTENT_URI, Contacts.CONTENT_TYPE);
                intent.putExtra("phone", value);
                break;
        }
        return intent;
    }

    public static boolean isVisibleForAccountType(ContentResolver resolver, String accountType) {
        boolean isVisible = true;

        // A null account type counts as visible without querying.
        if ( null == accountType ) {
            return isVisible;
        }

        // Check whether the ungrouped contacts of the account are visible
        String where = Settings.ACCOUNT_TYPE + " = " + DatabaseUtils.sqlEscapeString(accountType);

        // get the un-grouped setting
        Cursor cursor = resolver.query(Settings.CONTENT_URI, new String[] {
                Settings.UNGROUPED_VISIBLE }, where, null, null);
        // With no settings row the result stays true, so unknown accounts default to visible.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int flag = cursor.getInt(0);
                isVisible = flag > 0;
            }
            cursor.close();
        }

        // For Google accounts, the visibility of the read-only "My Contacts" group decides
        final String[] projection = new String[] {
                Groups.GROUP_VISIBLE
        };

        where = Groups.TITLE
                + " = "
                + DatabaseUtils.sqlEscapeString("My Contacts")
                + " AND " + Groups.AUTO_ADD + "=1  AND "
                + Groups.GROUP_IS_READ_ONLY
                + "=1 ";

        // Only "com.google" accounts reach this second query; the ungrouped setting above decides
        // for every other type.
        if (accountType.equals("com.google")) {// FIXME: use a reliable account type.
            cursor = resolver.query(Groups.CONTENT_URI, projection, where, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int flag = cursor.getInt(0);
                        isVisible = flag > 0;
                    } else {
                        // With no matching group the account is treated as visible, overriding
                        // whatever the settings row gave.
                        isVisible = true;
                    }

                } finally {
                    cursor.close();
                }
            }
        }
        return isVisible;
    }

    public static Intent getHtcPhotoPickIntent() {
        Intent intent = new Intent("com.htc.HTCAlbum.action.ITEM_PICKER_FROM_COLLECTIONS");
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 720);
        intent.putExtra("outputY", 720);
        intent.putExtra("return-data", true);
        return intent;
    }

    public static Intent obtainAABLaunchFromPeopleIntent() {
        Intent aab_intent = new Intent("com.htc.settings.MYRIAD_SYNCML_SETTINGS");
        aab_intent.putExtra("from_people", true);
        aab_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return aab_intent;
    }

    public static boolean phoneIsInUse(Context ctxt) {
        boolean skippable = false;
        boolean viceSkippable = false;
        // A failing telephony lookup is logged and treated as idle rather than thrown.
        try {
            TelephonyManager tm = (TelephonyManager) ctxt.getSystemService(Context.TELEPHONY_SERVICE);
            skippable = tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        } catch (Exception ex) {
            Log.w("ContactsUtils", ex.toString(), ex);
        }
        if (FeatureUtil.isSupportImsVice()) {
            Bundle extra = null;
            try {
                extra = HtcTelephonyManager.getDefault().generalGetter(
                        "getQtiViceInfo", null);
                // Any non-null "dialog1" entry counts as a call in use on the IMS side.
                if (extra != null && extra.get("dialog1") != null) {
                    viceSkippable = true;
                }
            } catch (Exception e) {
                Log.v("ContactsUtils", "getQtiViceInfo", e);
            }
            Log.d("ContactsUtils", "[phoneIsInUse] vice result:" + viceSkippable);
        }
        Log.d("ContactsUtils", "[phoneIsInUse] result:" + skippable);

        // The phone counts as busy if either the regular call state or the IMS check says so.
        return skippable || viceSkippable;
    }

    public static boolean isRunOnHEP() {
        return true;
    }

    public static long getVoLTEAvailabilityExpireTime() {
        return sVoLTEAvailabilityExpireTime;
    }

    public static void setVoLTEAvailabilityExpireTime(long timeInSecond) {
        Log.d("ContactsUtils", "VoLTE, setVoLTEAvailabilityExpireTime:" + timeInSecond + " seconds");
        sVoLTEAvailabilityExpireTime = timeInSecond;
    }

    public static long getVoLTECapabilityExpireTime() {
        return sVoLTECapabilityExpireTime;
    }

    public static void setVoLTECapabilityExpireTime(long timeInSecond) {
        Log.d("ContactsUtils", "VoLTE, setVoLTECapabilityExpireTime:" + timeInSecond + " seconds");
        sVoLTECapabilityExpireTime = timeInSecond;
    }

    public static void appendExtraForVideoCallIntent(Intent intent) {
        intent.putExtra("android.phone.extra.CALL_TYPE",
                3);
        intent.putExtra(TelecomManager.EXTRA_START_CALL_WITH_VIDEO_STATE,
                VideoProfile.STATE_BIDIRECTIONAL);
    }

    /**
     * Removes the extras set by appendExtraForVideoCallIntent plus the IMS call address, so the
     * intent can be reused for a voice call.
     */
    public static Intent removeExtraForVideoCallIntent(Intent intent) {
        intent.removeExtra("android.phone.extra.CALL_TYPE");
        intent.removeExtra("com.htc.phone.ims_call_address");
        intent.removeExtra(TelecomManager.EXTRA_START_CALL_WITH_VIDEO_STATE);
        return intent;
    }

    public static boolean isMobileDataEnabaled(Context context) {
        boolean bln = false;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            bln = AndroidUndocumentedAPIs.TelephonyManagerUtils.getDataEnabled(tm);
        }
        return bln;
    }

    public static boolean isMobileDataEnabaledOrVoWifiNetwork(Context context) {
        boolean bln = false;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            bln = AndroidUndocumentedAPIs.TelephonyManagerUtils.getDataEnabled(tm);
        }

        // tm is read here even when getSystemService returned null, so the null check above only
        // guards the data-enabled lookup.
        int nNetwrokType = tm.getNetworkType();

        return bln || (nNetwrokType == TelephonyManager.NETWORK_TYPE_IWLAN);
    }

    /**
     * @return the default value of the video call enabled setting
     */
    public static boolean obtainVideoCallEnabledDefaultValue() {
        return false;
    }

    /**
     * Checks whether the native IMS service is registered.
     */
    public static boolean isIMSNetwrokRegistered(Context context) {
        if (context == null)
            return false;

        boolean isServiceRegistered = false;
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.htc.intent.action.IMS_SERVICE_STATE");
        // Registering a null receiver only returns the last sticky broadcast for this action, or
        // null if none was sent.
        final Intent imsIntent = context.registerReceiver(null, filter);

        if (imsIntent == null)
            return false;

        String imsRegiStatus = imsIntent.getStringExtra("state");
        if (imsRegiStatus != null) {
            // Only the exact state string "REGISTERED" counts; a missing extra means not
            // registered.
            isServiceRegistered = imsRegiStatus.equals("REGISTERED");
        }

        return isServiceRegistered;
    }

    /** * @return whether in LTE network */
    public static boolean isInLTENetwork(Context context) {
        // No null check here, so a missing telephony service throws.
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = telManager.getNetworkType();

        return networkType == TelephonyManager.NETWORK_TYPE_LTE;
    }

    /**
     * @return true if device is in LTE network or IWLAN network
     * 
     */
    public static boolean isInLTEOrIWLANNetwork(Context context) {
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = telManager.getNetworkType();

        return networkType == TelephonyManager.NETWORK_TYPE_LTE
                || networkType == TelephonyManager.NETWORK_TYPE_IWLAN;
    }

    /**
     * @return true if the telephony service reports video telephony as
     *         available
     */
    public static boolean isVideoAvailable(Context context) {
        boolean isVTAvailable = false;
        TelephonyManager telManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null) {
            isVTAvailable = AndroidUndocumentedAPIs.TelephonyManagerUtils
                    .getIsVideoTelephonyAvailable(telManager);
        }

        return isVTAvailable;
    }

    public static boolean isInCallingState(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    // Returns the ids joined by commas, or null if there are none
    public static String getIdsQueryString(ArrayList<Long> idList) {
        String idsString = null;
        // Returns null rather than an empty string for a null or empty list, so callers must check
        // before building an "IN (...)" clause.
        if (idList != null && !idList.isEmpty()) {
            final StringBuilder out = new StringBuilder();
            for (Long id : idList) {
                out.append(id);
                out.append(',');
            }
            // Every id is followed by a comma, so the last one is trimmed; for ids 3, 7 and 9 the
            // result is "3,7,9".
            if (out.length() > 0 && ',' == out.charAt(out.length() - 1)) {
                out.deleteCharAt(out.length() - 1);
            }
            idsString = out.toString();
        }
        return idsString;
    }

    public static void makeVideoCall(String number, int numberPresentation,
            long personId, String sPeopleName, Boolean hasPhoto, String searchKey,
            Integer callerNumberType, boolean isVideoCallProvisioned, Context context) {

        // Empty numbers and restricted, payphone or unknown presentations never place a call.
        if (TextUtils.isEmpty(number)
                || CallLog.Calls.PRESENTATION_RESTRICTED == numberPresentation
                || CallLog.Calls.PRESENTATION_PAYPHONE == numberPresentation
                || CallLog.Calls.PRESENTATION_UNKNOWN == numberPresentation
        // do not make call if number is empty or number presentation is
        // restrict, PAYPHONE, UNKNOWN
        ) {
            return;
        }
        Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts("tel", number,
                null));

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Contact details go in only for a known person; otherwise a search key alone still adds
        // the name key and number.
        if (personId > 0) {
            intent.putExtra("personId",
                    String.valueOf(personId));
            if (!TextUtils.isEmpty(sPeopleName)) {
                intent.putExtra("name",
                        sPeopleName);
            }
            if (hasPhoto != null) {
                intent.putExtra("hasPhoto",
                        hasPhoto);
            }
            if (!TextUtils.isEmpty(number)) {
                intent.putExtra("number",
                        number);
            }
            if (callerNumberType != null) {
                intent.putExtra("numberType",
                        callerNumberType.intValue());
            }
            if (!TextUtils.isEmpty(searchKey)) {
                intent.putExtra("cname",
                        searchKey);
            }
        } else if (!TextUtils.isEmpty(searchKey)) {
            intent.putExtra("cname",
                    searchKey);
            if (!TextUtils.isEmpty(number)) {
                intent.putExtra("number",
                        number);
            }
        }
        intent.putExtra("iscalllog", true);
        intent.putExtra("fromDialer", true);
        if (null != intent) {
            /** on VZW AA, VT will be disabled, so users can dial voice only **/
            if (!isVideoCallProvisioned && FeatureUtil.isVzWEABBehavior()) {
                Log.d("ContactsUtils", "dial voice call due to VT is not provisioned");
                if (null != context) {
                    ContactsUtils.makePhoneCall(context, intent);
                }

            } else {
                Log.d("ContactsUtils", "dial VT call");
                // The video extras are added just before dialing so the voice path above never
                // carries them.
                appendExtraForVideoCallIntent(intent);
                DialUtils.callDirectly(intent);
            }
        } else {
            Log.d("ContactsUtils", "video call intent = null");
        }
    }

    /**
     * @return true if the current user is a managed user
     */
    public static boolean isManagedUser(Context context) {
        boolean blnIsManagedUser = false;
        UserManager userManager = (UserManager) context
                .getSystemService(Context.USER_SERVICE);
        if (userManager != null) {
            blnIsManagedUser = AndroidUndocumentedAPIs.UserManagerUtils.isManagedUser(userManager);
        }
        return blnIsManagedUser;
    }

    public static boolean supportSendContactAppExisted(Context context, Uri uri) {
        // A null context is treated as "some send app exists".
        if (context == null) {
            return true;
        }
        if (!VCardUtils.isSBM() && !VCardUtils.isKDDI() &&
                FeatureUtil.supportSendVcardBySMS()) {
            /* [SMS Message with Vcard] send VCard by SMS app */
            Intent msgIntent = new Intent("com.htc.intent.action.LAUNCH_MSG_COMPOSE");
            msgIntent.setDataAndType(uri, "text/plain");
            if (isSupport(context, msgIntent))
                return true;
        }
        if (!VCardUtils.isSBM() && FeatureUtil.supportMms()) {
            /* [MMS] send VCard by MMS app */
            Intent msgIntent = new Intent("com.htc.intent.action.LAUNCH_MSG_COMPOSE");
            msgIntent.setDataAndType(uri, "text/x-vcard");
            if (isSupport(context, msgIntent))
                return true;
        }
        // NFC can only be checked from an Activity, so other contexts skip it.
        if (context instanceof Activity) {
            if (NfcHandler.isNFCAvailable((Activity) context)) { // NFC
                return true;
            }
        }

        if (supportSendMultipleContactAppExisted(context)) { // [Bluetooth]
            return true;
        }

        return false;
    }

    public static boolean supportSendMultipleContactAppExisted(Context context) {
        if (context == null) {
            return true;
        }

        /* [Bluetooth] */
        Intent i = new Intent();
        i.setAction("android.intent.action.SEND_MULTIPLE");
        i.setClassName("com.android.bluetooth",
                "com.android.bluetooth.opp.BluetoothOppLauncherActivity");
        i.setType("text/x-vcard");

        // Bluetooth counts only if its launcher resolves and the device has an adapter.
        if (isSupport(context, i) ) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                    .getDefaultAdapter();
            Log.v("ContactsUtils", "bluetoothAdapter: " + bluetoothAdapter);
            if (bluetoothAdapter != null)
                return true; // bluetoothAdapter null = not exist bluetooth
        }
        /* [Add Mail] */
        i.setAction("android.intent.action.SEND");
        i.setClassName("com.htc.android.mail",
                "com.htc.android.mail.ComposeActivity");
        i.setType("text/x-vcard");
        // The same intent is reused; each fallback resets action, class and type before testing
        // the next target.
        if (!isSupport(context, i)) {
            /* [ShareVIA] */
            i.setAction("android.intent.action.SEND_MULTIPLE");
            i.setClassName("com.htc.closeconnect.sharevia",
                    "com.htc.closeconnect.sharevia.ShareViaActivity");
            i.setType("text/x-vcard");
            if (!isSupport(context, i)) {
                /* [IrDA] */
                i.setAction("android.intent.action.SEND_MULTIPLE");
                i.setClassName("com.htc.irda",
                        "com.htc.irda.app.controller.IrdaOppLauncherActivity");
                i.setType("text/x-vcard");
                if (!isSupport(context, i)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static final boolean isHTCMailAppExisted(Context context) {
        // [Add Mail]
        PackageManager pm = context.getPackageManager();
        if (pm == null)
            return false;

        boolean app_installed = false;
        try {
            // Only existence matters; the package info is discarded and a missing package means
            // false.
            pm.getPackageInfo("com.htc.android.mail",
                    PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public static boolean isHtcGalleryExistAndEnable(Context ctx) {
        boolean htcGalleryEnabled = false;
        try {
            htcGalleryEnabled = ctx.getPackageManager().getApplicationInfo(
                    "com.htc.albumgp", PackageManager.GET_META_DATA).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("ContactsUtils", "isHtcGalleryExistAndEnable HTC_GALLERY_GP_PACKAGE not exist");
            // The second gallery package is tried only when the first is absent; a disabled first
            // package is not retried.
            try {
                htcGalleryEnabled = ctx.getPackageManager().getApplicationInfo(
                        "com.htc.album", PackageManager.GET_META_DATA).enabled;
            } catch (PackageManager.NameNotFoundException e1) {
            }
        }
        return htcGalleryEnabled;

    }

    public static boolean isHtcCameraExist(Context ctx) {
        // Starts true and turns false only when neither camera package is found; enabled state is
        // not checked.
        boolean htcCameraEnabled = true;
        try {
            ctx.getPackageManager().getApplicationInfo(
                    "com.htc.camera2", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("ContactsUtils", "isHtcCameraExist HTC_CAMERA2_PACKAGE not exist");
            try {
                ctx.getPackageManager().getApplicationInfo(
                        "com.htc.camera", PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e1) {
                Log.w("ContactsUtils", "isHtcCameraExist HTC_CAMERA_PACKAGE not exist too");
                htcCameraEnabled = false;
            }
        }

        return htcCameraEnabled;
    }

    public static boolean isHtcMessageExistAndEnable(Context ctx) {
        final String HTC_MESSAGE_PACKAGE     = "com.htc.sense.mms";
        final String HTC_MESSAGE_ACTIVITY    = "com.htc.sense.mms.ui.ConversationList";
        boolean htcMailEnabled = false;
        if (ctx != null) {
            try {
                // A missing package throws and leaves the result false before the activity check
                // runs.
                boolean mmsEnable = ctx.getPackageManager().getApplicationInfo(
                        HTC_MESSAGE_PACKAGE, PackageManager.GET_META_DATA).enabled;
                Intent intent = new Intent();
                    intent.setClassName(HTC_MESSAGE_PACKAGE,
                        HTC_MESSAGE_ACTIVITY);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);

                /* Get match activity info for check mms was enable or
                 * not if package is disable, the enabled attribute of
                 * ResolveInfo and ActivityInfo will be recapture
                 * */
                boolean activityExist =
                        ctx.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
                Log.w("ContactsUtils", "mmsEnable = " + mmsEnable + " activityExist = " + activityExist);
                // Both the package flag and a resolvable launcher activity are required.
                htcMailEnabled = mmsEnable && activityExist;
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("ContactsUtils", "isHtcMessageExistAndEnable HTC_MESSAGE_PACKAGE not exist");
            }
        }
        return htcMailEnabled;
    }

}
