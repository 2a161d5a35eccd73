package com.htc.contacts.util;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import com.htc.contacts.HtcContactInfo;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib1.htcstoragehelper.HtcStorageHelper;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ContactsUtils {

    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    // whether the device supports wireless printing (JCP) is looked up only once
    private static boolean isWirelssPrintingEnabledAlreadyChecked = false;

    private static boolean isWirelessPrintingEnabled = false;

    /**
     * Builds " _fromEmail in (...)" from the contact's addresses, each escaped with
     * sqlEscapeString. Returns null for a null contact. With no addresses and no numbers the
     * result is " _fromEmail in ()".
     */
    public static String getEmailWhereClause(HtcContactInfo contactInfo) {
        String whereEmail = null;
        if (contactInfo != null) {
            StringBuilder sql = new StringBuilder();
            sql.append(" _fromEmail in (");
            for (HtcContactInfo.ContactInfoEntry mailAddress : contactInfo.mEmailList) {
                sql.append(DatabaseUtils.sqlEscapeString(mailAddress.mData));
                sql.append(",");
            }
            if (FeatureUtil.isChina()) { 
                StringBuilder phoneBuilder = new StringBuilder();
                for (HtcContactInfo.ContactInfoEntry mailAddress : contactInfo.mNumberList) {
                    String mailNumber = mailAddress.mData;
                    int length = mailNumber.length();
                    for (int i = 0; i < length; i++) {
                        char c = mailNumber.charAt(i);
                        // Only digits and '+' are kept, so the "+86" prefix check below sees the
                        // number without spaces or dashes.
                        if ((c >= '0' && c <= '9') || c == '+') {
                            phoneBuilder.append(c);
                        }
                    }
                    // The "+86" prefix is stripped only when it comes first, after filtering.
                    if (phoneBuilder.length() >= 3) {
                        String countryNumber = phoneBuilder.substring(0, 3);
                        if (countryNumber.equals("+86")) {
                            phoneBuilder.delete(0, 3);
                        }
                    }
                    // A number with no digits adds no entry.
                    if (phoneBuilder.length() > 0) {
                        sql.append(DatabaseUtils.sqlEscapeString(phoneBuilder
                                .toString() + "@169.com"));
                        sql.append(",");
                    }
                    // The builder is reused for each number, so it must be cleared here or numbers
                    // would run together.
                    phoneBuilder.setLength(0);
                }
            }
            // Each entry is followed by a comma, so only the last one is removed. When nothing was
            // added the last char is '(' and stays.
            if (sql.charAt(sql.length() - 1) == ',') {
                // trim comma
                sql.deleteCharAt(sql.length() - 1);
            }
            sql.append(")");
            whereEmail = sql.toString();
        }
        return whereEmail;
    }

    /**
     * Closes an IN list that the caller opened and filled with comma-terminated entries. The
     * caller's builder is changed in place. An empty builder throws on charAt(-1).
     */
    public static String getEmailWhereClauseQuickContact(StringBuilder sql) {
        String whereEmail = null;
        if (sql != null) {
            if (sql.charAt(sql.length() - 1) == ',') {
                // trim comma
                sql.deleteCharAt(sql.length() - 1);
            }
            sql.append(")");
            whereEmail = sql.toString();
        }
        return whereEmail;
    }

    public static Intent getOpenComposeMessageIntent(long contactId) {
        Intent intent = new Intent();
        intent.setClassName("com.htc.sense.mms",
                "com.htc.sense.mms.ui.ComposeMessageActivity");
        intent.putExtra("thread_id", contactId);
        return intent;
    }

    public static Intent getOpenMailIntent(
            long messageId, long accountId,
            long mailBoxId, boolean isDraft, String where) {
        Intent intent = null;

        Uri messageUri = Uri.parse("content://mail/messages/"+ messageId);

        if(!isDraft) {
            intent = new Intent(Intent.ACTION_VIEW,
                                            messageUri);
            intent.putExtra("isExchangeSvr", false);
            intent.putExtra("accountID", accountId);
            intent.putExtra("messageIdsUriStr",
                                    "content://mail/peopleMessageIds");
            intent.putExtra("where", where);
            intent.putExtra("sortRule","_date DESC");
            intent.putExtra("mailBoxId", mailBoxId);
            // The mailbox id goes under both key spellings, "mailBoxId" and "mailboxId".
            intent.putExtra("mailboxId", mailBoxId);
        } else {
            // Drafts open for editing and get none of the list and sort extras above.
            intent = new Intent(Intent.ACTION_EDIT, messageUri);
            intent.putExtra("cmd", "editdraft");
        }
        return intent;
    }

    /**
    * Downloads large photo for the given Sense/social network contact ID.
    * @param context
    * @param contactId  Sense/social network contact ID.
    * @param needCheckPeopleWifiSettings Not used; the Wi-Fi only preference is always checked.
    */
    public static void downLoadSocialNetworkLargePhoto(Context context, long contactId,
            boolean needCheckPeopleWifiSettings) {
        // The Wi-Fi-only preference defaults to true when unset, so downloads wait for Wi-Fi. When
        // pref is null nothing is downloaded.
        SharedPreferences pref = getDefaultSharedPreferencesMultiProcessMode(context);
        if (null != pref) {
            boolean downloadLargePhotoByWifiOnly = pref.getBoolean(
                    "Download large photo by wifi only", true);
            if (downloadLargePhotoByWifiOnly) {
                if (checkWifi(context)) {
                    SocialNetworkPhotoHelper.downLoadSocialNetworkLargePhoto(context, contactId);
                }
            } else {
                if (checkNetwork(context)) {
                    SocialNetworkPhotoHelper.downLoadSocialNetworkLargePhoto(context, contactId);
                }
            }
        }
    }

    /**
     * Query photo data id from raw contact
     * @param context
     * @param classId raw contact id
     * @return photo data id, or -1 if none
     */
    public static long queryRawContactPhotoDataId (Context context, long classId) {
        long photoId = -1;
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(
                ContactsContract.Data.CONTENT_URI,
                null ,
                "raw_contact_id = ? AND mimetype = ?",
                new String[] { String.valueOf(classId), "vnd.android.cursor.item/photo"},
                null);
        if (cursor != null) {
            // When several photo rows exist, the last one read wins.
            while (cursor.moveToNext()) {
                photoId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            }
            cursor.close();
        }
        return photoId;
    }

    public static void queryMidPointByPhotoDataId (Context context, long classId, PointF point) {
        // Does nothing for a null context or point, or for ids <= 0. This includes the -1 that
        // queryPhotoIdByContactId returns when it finds no photo.
        if (null != context && 0 < classId && null != point) {
            ContentResolver cr = context.getContentResolver();
            Uri tempUri = null;
            // Profile ids live in a separate id space and must be queried through the profile URI.
            if (ContactsContract.isProfileId(classId)) {
                tempUri =  Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "data");
            } else {
                tempUri = ContactsContract.Data.CONTENT_URI;
            }
            Cursor cursor = cr.query(
                    tempUri,
                    new String[] { "data10", "data11" } ,
                    "_id = ?",
                    new String[] { String.valueOf(classId) },
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    point.set(cursor.getFloat(0), cursor.getFloat(1));
                }
                cursor.close();
            }
        }
    }

    public static void queryMidPointByContactId (Context context, long classId, PointF point) {
        queryMidPointByPhotoDataId(context, queryPhotoIdByContactId(context, classId), point);
    }

    public static long queryPhotoIdByContactId (Context context, long classId) {
        long photoId = -1;
        if (null != context && 0 < classId) {
            ContentResolver cr = context.getContentResolver();
            Uri tempUri = null;
            // Profile contact ids must be queried through the profile URI.
            if (ContactsContract.isProfileId(classId)) {
                tempUri =  ContactsContract.Profile.CONTENT_URI;
            } else {
                tempUri = ContactsContract.Contacts.CONTENT_URI;
            }
            Cursor cursor = cr.query(
                    tempUri,
                    new String[]{"photo_id"} ,
                    "_id = ?",
                    new String[] { String.valueOf(classId) },
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    photoId = cursor.getLong(0);
                }
                cursor.close();
            }
        }
        return photoId;
    }

    public static String checkSystemMyContactAndObtainDisplayText(Context context, String type) {
        String groupTypeName = type;
        // Only the system group title "My Contacts" is swapped for a localized string; other
        // titles are returned as they are.
        if (null != type && type.equals("My Contacts")) {
            groupTypeName = context.getString(R.string.google_default_group_my_contacts);
        }
        return groupTypeName;
    }

    public static boolean enableRoundCornerByProject() {
        return true;
    }

    public static final Intent getlaunchServoSearchClient(Context context, String strMsg) {
        Uri servoSearchUri = Uri.parse("content://servo_search/");
        Intent i = new Intent();
        i.setAction("android.intent.action.SEARCH");
        i.setData(servoSearchUri);
        i.putExtra("CATEGORY_ORDER", "contacts");
        if (!TextUtils.isEmpty(strMsg)) {
            i.putExtra("SEARCH", strMsg);
        }

        PackageManager pm = context.getPackageManager();
        ResolveInfo resolvedActivityInfo = null;

        // only return the intent when a default activity can handle it
        resolvedActivityInfo = pm.resolveActivity(i, 0x00010000);

        if (resolvedActivityInfo == null) {
            i = null;
        }

        return i;
    }


    /**
     * Obtain all addable group members of the input group titles
     */
    public static ArrayList<Long> obtainAddableGroupMembers(Context context, ArrayList<String> groupTitleList) {
        // Returns null for a null list or one holding only empty titles. Otherwise it returns a
        // list of distinct contact ids, which may be empty.
        if (null == groupTitleList) {
            return null;
        }
        ContentResolver cr = context.getContentResolver();
        boolean containFavorite = false, containFrequency = false;
        HashSet<Long> contactList = new HashSet<Long>();

        int count = 0;
        StringBuffer sb = new StringBuffer();
        for (String id : groupTitleList) {
            if (! TextUtils.isEmpty(id)) {
                if (id.equals("Favorite_8656150684447252476_6727701920173350445")) {
                    containFavorite = true;
                }
                if (id.equals("Frequent Contacts")) {
                    containFrequency = true;
                }
                // Once the favorite or frequent title has been seen, the flag stays set, so every
                // later title is counted but left out of the IN list.
                if (containFavorite || containFrequency) {
                    count++;
                } else {
                    sb.append(DatabaseUtils.sqlEscapeString(id));
                    sb.append(",");
                    count++;
                }
            }
        }
        if (0 == count) {
            return null;
        }

        // Query member information(contact id) of addable groups
        int len = sb.length();
        Cursor id_cursor = null;
        if (len > 0) {
            Log.v("mysense", "enter group memebers");
            // Removes the trailing comma before wrapping the titles in "title IN (...)".
            sb.delete(len - 1, len);
            sb.insert(0, "title IN (");
            sb.append(" ) ");
            // Excludes groups whose system_id is 'Contacts', keeping those with a null system_id.
            sb.append(" And (system_id<>'Contacts' or system_id is null )");
            id_cursor = cr.query(ContactsContract.Groups.CONTENT_URI, new String[] { "_id"}, sb.toString(), null, null);
            sb.setLength(0);
            if (null != id_cursor) {
                while (id_cursor.moveToNext()) {
                    long gId = id_cursor.getLong(0);
                    sb.append(gId).append(",");
                }
                id_cursor.close();
                id_cursor = null;
            }
            len = sb.length();
            if (len > 0) {
                // Turns the group ids into "data1 IN (...)" over group-membership rows.
                sb.delete(len - 1, len);
                sb.insert(0, "data1 IN ( ");
                sb.append(")");
                sb.append(" AND ").append("mimetype").append(" = ");
                sb.append(DatabaseUtils.sqlEscapeString("vnd.android.cursor.item/group_membership"));
            }
            // If no groups matched, sb is empty here and this query runs with no selection.
            id_cursor = cr.query(ContactsContract.Data.CONTENT_URI, new String[] {"contact_id"},
                    sb.toString(), null, null);
            if (null != id_cursor) {
                while (id_cursor.moveToNext()) {
                    long cId = id_cursor.getLong(0);
                    contactList.add(cId);
                }
                id_cursor.close();
                id_cursor = null;
            }
        }

        // Query contact id of the favorites group
        sb.setLength(0);
        if (containFavorite) {
            Log.v("mysense", "enter favorites");
            String sel = "starred = 1 ";
            sel = appendExcludeReadOnlyContacts(context, sel, "contact_is_read_only");
            id_cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[] {"_id"},
                    sel, null, null);
            Log.v("mysense", "enter favorites : selection : " + sel);
            if (null != id_cursor) {
                while (id_cursor.moveToNext()) {
                    long cId = id_cursor.getLong(0);
                    contactList.add(cId);
                }
                id_cursor.close();
                id_cursor = null;
            }
        }
        // Query contact id of the frequency group
        sb.setLength(0);
        if (containFrequency) {
            Log.v("mysense", "enter frequency");
            sb.append(HtcContactsContract.Picker.EXCLUDE_SIM_CONTACT);
            String sel = sb.toString();

            sel = appendExcludeReadOnlyContacts(context, sel, "contact_is_read_only");
            Uri tempUri = HtcContactsContract.ContactsGroupMember.ORDERED_GROUP_CONTACT_URI;
            // The frequent contacts come from an ordered group URI keyed by the title, not from a
            // group row.
            tempUri = tempUri.buildUpon().appendPath("Frequent Contacts").build(); // group title of the frequent contacts group
            id_cursor = cr.query(tempUri, new String[] {"_id"},
                    sel, null, null);
            if (null != id_cursor) {
                while (id_cursor.moveToNext()) {
                    long cId = id_cursor.getLong(0);
                    contactList.add(cId);
                }
                id_cursor.close();
                id_cursor = null;
            }
        }

        // The HashSet drops contacts found through more than one group before they are copied to
        // the list.
        ArrayList<Long> contactArray = new ArrayList<Long>();
        contactArray.addAll(contactList);
        return contactArray;
    }

    public static int querySuggestCount(Context context, Uri uri) {
        if (uri == null) {
            return 0;
        }
        // parseId reads the last path segment of the URI as the contact id.
        long _id = ContentUris.parseId(uri);
        return querySuggestCount(context, _id);
    }

    public static int querySuggestCount(Context context, long _id) {
        int count = 0;

        SharedPreferences pref = getDefaultSharedPreferencesMultiProcessMode(context);
        // A null pref throws here. When the suggestion preference is off, the result is 0 with no
        // query.
        boolean mSuggestContactLink = pref.getBoolean("Suggest contact link", true);
        if (mSuggestContactLink) {
            Uri uri = ContentUris.withAppendedId(
                    HtcContactsContract.Suggestion.CONTENT_URI, _id);
            Cursor mCursor =  context.getContentResolver().query(
                    uri,
                    null, null, null, null);
            if (mCursor != null) {
                try {
                    count = mCursor.getCount();
                } finally {
                    mCursor.close();
                }
            }
        }
        return count;
    }

    public static Bundle queryContactInfo(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        long _id = ContentUris.parseId(uri);

        Bundle info = null;

        int columnId = 0;

        Cursor cursor = context.getContentResolver().query(
                HtcContactsContract.Contacts.SIMPLE_CONTENT_URI,
                new String[] {
                    "_id",//0
                    "lookup",//1
                    "photo_id", //2
                    "display_name", //3
                    "starred", //4
                    "custom_ringtone", //5
                    "contact_presence", //6
                    "send_to_voicemail", //7
                    "vip", //8
                    "default_action", //9
                    "contact_chat_capability", //10
                    "status_update_id", //11
                    "ext_account_Type", //12
                    "photo_file_id", //13
                    "single_is_restricted", //14
                    "contact_is_read_only", //15
                    "custom_ledlight" // 16
                }, "_id" + "=" + _id, null, null);
        if (cursor != null) {
            try {
                // Only the first row is read. The columnId increments must follow the projection
                // order above.
                if (cursor.moveToNext()) {
                    long Id = cursor.getLong(columnId++);
                    String lookupKey = cursor.getString(columnId++);

                    long photoId = cursor.getLong(columnId++);
                    String name = cursor.getString(columnId++);
                    boolean isStarred = (1 == cursor.getLong(columnId++)) ? true
                            : false;
                    String ringTone = cursor.getString(columnId++);
                    // isNull advances columnId, so getInt reads columnId - 1. A null presence is
                    // reported as -1.
                    int presence = cursor.isNull(columnId++) ? -1 : cursor
                            .getInt(columnId - 1);
                    boolean isSendToVoiceMail = (cursor.getInt(columnId++) > 0) ? true
                            : false;
                    boolean isVip = (cursor.getInt(columnId++) > 0) ? true
                            : false;
                    String defaultAction = cursor.getString(columnId++);
                    // A null chat capability is reported as -1 in the same way.
                    int chatCapability = cursor.isNull(columnId++) ? -1 : cursor
                            .getInt(columnId - 1);
                    long statusUpdateId = cursor.getLong(columnId++);

                    String extAccountType = cursor.getString(columnId++);

                    long photoFileId = cursor.getLong(columnId++);

                    boolean singleIsRestricted = (cursor.getLong(columnId++) > 0) ? true : false;

                    boolean isContactReadOnly = (cursor.getLong(columnId++) > 0) ? true
                            : false;
                    String ledPattern = cursor.getString(columnId++);

                    // This is only a capacity hint for the Bundle; 17 keys are put below.
                    int DATA_LENGTH = 16;
                    info = new Bundle(DATA_LENGTH);

                    info.putLong("_id", Id);
                    info.putString("lookup", lookupKey);
                    info.putLong("photo_id", photoId);
                    info.putString("display_name", name);
                    info.putBoolean("starred", isStarred);
                    info.putString("custom_ringtone", ringTone);
                    info.putInt("contact_presence", presence);
                    info.putBoolean("send_to_voicemail", isSendToVoiceMail);
                    info.putBoolean("vip", isVip);
                    info.putString("default_action", defaultAction);
                    info.putInt("contact_chat_capability",
                            chatCapability);
                    info.putLong("status_update_id", statusUpdateId);
                    info.putString("ext_account_Type", extAccountType);
                    info.putLong("photo_file_id", photoFileId);
                    info.putBoolean("single_is_restricted", singleIsRestricted);
                    info.putBoolean("contact_is_read_only",
                            isContactReadOnly);
                    info.putString("custom_ledlight", ledPattern);
                }
            } finally {
                cursor.close();
            }
        }

        return info;
    }


    public static boolean isWirelessPrintingEnabled(Context context) {

        // The result is cached for the life of the process after the first call, including a false
        // result or one left by an exception.
        if (isWirelssPrintingEnabledAlreadyChecked) {
            return isWirelessPrintingEnabled;
        }
        // The flag is set before the lookup, so a failing lookup is not retried.
        isWirelssPrintingEnabledAlreadyChecked = true;

        PackageManager pkgManager = context.getPackageManager();
        ComponentName jcp_component = new ComponentName("com.westtek.jcp",
                "com.westtek.jcp.JCPRINT");
        if (pkgManager != null) {
            try {
                isWirelessPrintingEnabled = pkgManager.getActivityInfo(
                        jcp_component, 0) != null ? true : false;
            } catch (Exception e) {
                if (DEBUG) {
                    Log.w("ContactsUtils",
                            "IndexOutOfBoundsException while check wireless print enable: "
                                    + e);
                }
            }
        }
        return isWirelessPrintingEnabled;
    }

    public static boolean isPeoplePerformanceTuningEnabled () {
        return true;
    }

    public static boolean isSD_Card_Plugin(Context context) {
        boolean isConnectedSDCard = false;
        int nRet = AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGetInt("ro.storage_structure", 0);
        // Bit 2 of ro.storage_structure means both internal and removable storage exist. Without
        // it, this returns false.
        if ((nRet & 2) != 0) {// Internal & external SDCard both exist
            File[] files = HtcStorageHelper.getRemovableStorageDirs(context);
            if (files == null || files.length <= 0) {
               return isConnectedSDCard;
            }
            // Only the first removable volume is checked, and it must be readable.
            File dir = files[0];
            if(dir != null && dir.exists() && dir.isDirectory() && dir.canRead()) {
                isConnectedSDCard = true;
            }
        }
        return isConnectedSDCard;
    }

    public static String getImportExportPath (Context context, boolean importToPhoneStorage) {
        String strExportPhonePath = Environment.getExternalStorageDirectory().getPath();
        String strExportPath = strExportPhonePath;
        // The removable volume is used only when the caller asks for it, the storage bit is set
        // and the volume is readable. Otherwise the primary external storage path is used.
        if(!importToPhoneStorage) {
            int nRet = AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGetInt("ro.storage_structure", 0);
            if ((nRet & 2) != 0) {// Internal & external SDCard both exist
                File[] files = HtcStorageHelper.getRemovableStorageDirs(context);
                if (files == null || files.length <= 0) {
                    return strExportPath;
                }
                File dir = files[0];
                if(dir != null && dir.exists() && dir.isDirectory() && dir.canRead()) {
                    strExportPath = dir.getPath();
                }
            }
        }
        return strExportPath;
    }


    public static boolean isPhoneStorageExisted () {
        boolean nRet = Environment.isExternalStorageEmulated();
        return nRet;
    }



    /** Check character is a Hangul syllable or Jamo */
    public static boolean isHangulOrJamo(char s) {
        // Offset of s into the precomposed Hangul syllable block starting at U+AC00; negative for
        // any char below that block.
        int SIndex = s - 0xAC00;
        boolean ret = false;

        // Accepts SIndex 0..11172 inclusive, while decomposeHangul stops below 11172, so U+D7A4
        // counts here but is returned unchanged by decomposeHangul.
        if (SIndex >= 0 && SIndex <= 11172) {
            ret = true;
        } else if ((s >= 0x3131 && s <= 0x3163)
                || (s >= 0x1100 && s <= 0x11c2)) {
            ret = true;
        }
        return ret;
    }

    /** Convert Hangul syllable to L, V, T*/
    public static String decomposeHangul(char s) {

        int SIndex = s - 0xAC00;
        String ret = "";
        if ((SIndex >= 0) && (SIndex < 11172)) {
            StringBuffer result = new StringBuffer();
            // Each leading consonant spans 588 syllables (21 vowels x 28 trailing slots). Example:
            // U+D55C gives SIndex 10588, so L = 0x1100 + 18 = U+1112.
            final int LPart =  0x1100 + SIndex / 588;
            // The remainder within a leading block selects the vowel in steps of 28. For SIndex
            // 10588: 10588 % 588 = 4, 4 / 28 = 0, so V = U+1161.
            final int VPart =  0x1161 + (SIndex % 588) / 28;
            // Slot 0 means no trailing consonant. For SIndex 10588: 10588 % 28 = 4, so T = U+11AB.
            final int TPart =  0x11A7 + SIndex % 28;

            result.append((char) LPart).append((char) VPart);
            // 0x11A7 is the empty trailing slot, so syllables without a final consonant yield only
            // two chars.
            if (TPart != 0x11A7) {
                result.append((char) TPart);
            }
            ret = result.toString();
        } else {
            // Chars outside the syllable block, including Jamo, come back as a one-char string.
            ret = String.valueOf(s);
        }
        return ret;
    }

    /** turn Hangul and Jamo to Hangul jaum */
    public static char obtainHangulLeading(char s) {
        char cRet = s;
        // For a syllable the first char is the conjoining leading consonant (U+1100 range); only a
        // compatibility Jamo input reaches the 0x3131..0x3163 branch below.
        String strDecomposed = decomposeHangul(s);
        if (!TextUtils.isEmpty(strDecomposed)) {
            cRet = strDecomposed.charAt(0);
            // Hangul JAUM
            if ((cRet >= 0x3131) && (cRet <= 0x3163)) {
                int hangleChar = cRet;
                int hTableIndex = hangleChar - 0x3131;
                // The bounds check keeps indexes past the end of KOREAN_JAUM_CONVERT_MAP from
                // throwing; those chars keep their own value.
                if ((hTableIndex >= 0) && (hTableIndex < KOREAN_JAUM_CONVERT_MAP.length)) {
                    int intFirstChar = KOREAN_JAUM_CONVERT_MAP[hTableIndex];
                    // toChars allows for a supplementary code point; only the first char is kept.
                    char[] ca = Character.toChars(intFirstChar);
                    if ((ca != null) && (ca.length > 0)) {
                        cRet = ca[0];
                    }
                }
            }
        }
        return cRet;
    }

    public static char obtainNormalizeCharacter(char s) {
        char c = s;
        if (isHangulOrJamo(s)) {
            c = obtainHangulLeading(s);
        }
        // Lower-casing runs after Hangul mapping so Latin letters compare case-insensitively;
        // Hangul values are unaffected.
        return Character.toLowerCase(c);
    }

    /**
     * Obtain the normalized leading char used for comparison
     * @param strCharX
     * @return the normalized first char, or '#' if the string is empty
     */
     public static char obtainCompareLeadingChar (String strCharX) {
        char cX = '#';
        if (!TextUtils.isEmpty(strCharX)) {
            cX = strCharX.charAt(0);
            cX = obtainNormalizeCharacter(cX);
        }
        return cX;
    }

     public static HashMap<String, Integer> getDefaultGroupIconResourceMap() {
        HashMap<String, Integer> groupIconedMap = new HashMap<String, Integer>();
        groupIconedMap.put("Favorite_8656150684447252476_6727701920173350445",
                ResourcesUtils.DefaultIcon.getGroupIcon("Favorite_8656150684447252476_6727701920173350445"));
        groupIconedMap.put("VIP",
                ResourcesUtils.DefaultIcon.getGroupIcon("VIP"));
        groupIconedMap.put("Family",
                ResourcesUtils.DefaultIcon.getGroupIcon("Family"));
        groupIconedMap.put("Friends",
                ResourcesUtils.DefaultIcon.getGroupIcon("Friends"));
        groupIconedMap.put("Coworkers",
                ResourcesUtils.DefaultIcon.getGroupIcon("Coworkers"));
        // Both "Starred in Android" and "My Contacts" get the icon for a null title.
        groupIconedMap.put("Starred in Android", ResourcesUtils.DefaultIcon
                .getGroupIcon(null));
        groupIconedMap.put("My Contacts", ResourcesUtils.DefaultIcon
                .getGroupIcon(null));
        groupIconedMap.put("Frequent Contacts", ResourcesUtils.DefaultIcon
                .getGroupIcon("Frequent Contacts"));
        return groupIconedMap;
    }



}
