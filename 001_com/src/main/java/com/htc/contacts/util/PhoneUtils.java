/*
 * Looks up a contact's phone numbers, sorts caller numbers into a small set of types, builds call
 * and view intents, and finds emergency numbers. All members are static and the class cannot be
 * created, so no state is shared between calls. The Cursor methods hand ownership of any cursor
 * they return to the caller, and getPrimaryPhoneCursor builds on queryPhoneNumbers. Emergency
 * lookup runs in layers: getEmergencyNumbersByReadySlot merges the per-slot lists from
 * getEmergencyNumbersExtByNetworkSlotType. isEmergency then matches against that list, or against
 * 112 and 911 when no list is given. The getType and getPhoneNumberType methods feed
 * isSpecialPhoneNumberType.
 */
package com.htc.contacts.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import com.htc.contacts.HtcContactInfo;
import com.htc.contacts.PeopleApp;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * General-purpose phone list API.
 */
public class PhoneUtils {
    /**
     * Log tag, used only by the debug log of the emergency list.
     */
    private static String TAG = "PhoneUtils";
    /**
     * Results of getType and getPhoneNumberType; each value is distinct, and
     * isSpecialPhoneNumberType counts UNKNOWN, PRIVATE, PAYPHONE and EMERGENCY as special, but not
     * NORMAL or VOICEMAIL.
     */
    public static final int NUM_TYPE_NORMAL = 1;
    public static final int NUM_TYPE_UNKNOWN = 2;
    public static final int NUM_TYPE_PRIVATE = 3;
    public static final int NUM_TYPE_PAYPHONE = 4;
    public static final int NUM_TYPE_VOICEMAIL = 5;
    public static final int NUM_TYPE_EMERGENCY = 6;

    /**
     * Only static methods are offered, so no instance may be made.
     */
    private PhoneUtils() {
    }

    /**
     * Query all phone numbers related with contact id. Need close() by API
     * caller.
     * @param contactId
     * @return The associated {@link Cursor}, or <code>null</code> if the
     *         query failed or the contact does not have any phone number.
     */
    public static Cursor queryPhoneNumbers(long contactId, ContentResolver cr) {
        Uri uri = Contacts.CONTENT_URI;
        uri = ContentUris.withAppendedId(uri, contactId);
        uri = Uri.withAppendedPath(uri, Contacts.Data.CONTENT_DIRECTORY);

        // The selection keeps only phone rows of the contact's data, with the MIME type passed as
        // a bound argument.
        Cursor c = cr.query(uri, new String[] {
                CommonDataKinds.Phone._ID,
                CommonDataKinds.Phone.NUMBER,
                CommonDataKinds.Phone.IS_SUPER_PRIMARY,
                CommonDataKinds.Phone.TYPE, Phone.LABEL,
                "data7"  },
                CommonDataKinds.Phone.MIMETYPE + "=?", new String[] {
                CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                }, null);
        // Only a cursor that has at least one row is returned, already on its first row; an empty
        // cursor is closed here, so null stands for both a failed query and a contact with no
        // numbers.
        if (c != null) {
            if (c.moveToFirst()) {
                return c;
            }
            c.close();
        }
        return null;
    }

    /**
     * Returns the contact's only phone number, or the one which is
     * is_super_primary if the contact has several.
     *
     * @param contactId The contact whose phone we should return
     * @param cr
     * @return Cursor positioned at that phone number, or null if it did not
     *         exist. Need close() by API caller.
     */
    public static Cursor getPrimaryPhoneCursor(long contactId, ContentResolver cr) {
        Cursor result = null;
        Cursor c = queryPhoneNumbers(contactId, cr);

        if (c != null) {
            // The count decides the choice: with one number it is used whatever its primary flag,
            // and with several numbers only a super-primary one is accepted.
            switch (c.getCount()) {
                // no phone number, leave result as null.
                case 0:
                {
                    break;
                }
                case 1:
                {
                    if (c.moveToFirst()) {
                        result = c;
                    }
                    break;
                }
                default:
                {
                    // Rewinding to before the first row lets moveToNext visit row 0 as well, since
                    // queryPhoneNumbers returns the cursor on its first row. Example: with three
                    // numbers where only the second is flagged, the cursor is left on row 1.
                    c.moveToPosition(-1);
                    while (c.moveToNext()) {
                        if (c.getInt(c.getColumnIndex(Contacts.Data.IS_SUPER_PRIMARY)) != 0) {
                            // Breaking here keeps the cursor on the matching row for the caller;
                            // with several numbers and none flagged, result stays null.
                            result = c;
                            break;
                        }
                    }
                    break;
                }
            }
        }
        // The cursor is closed only when it is not handed back; a returned cursor belongs to the
        // caller.
        if (result == null && c != null) {
            c.close();
        }
        return result;
    }

    /**
     * Reads the current row of both cursors, which must already be positioned and are neither
     * moved nor closed. A photo id above 0 sets bHasPhoto, while 0 or a negative id leaves the
     * default.
     */
    public static DialUtils.SimpleContactInfo generateContactInfoWithNumber(Cursor contactCursor, Cursor dataCursor) {
        DialUtils.SimpleContactInfo contactInfo = new DialUtils.SimpleContactInfo();
        long photoId = contactCursor.getLong(contactCursor.getColumnIndex(Contacts.PHOTO_ID));
        if (!(0 >= photoId)) {
            contactInfo.bHasPhoto = true;
        }

        contactInfo.name = contactCursor.getString(contactCursor
                .getColumnIndex(Contacts.DISPLAY_NAME));
        contactInfo.personId = contactCursor.getLong(contactCursor.getColumnIndex(Contacts._ID));
        contactInfo.number = dataCursor.getString(dataCursor.getColumnIndex(Phone.NUMBER));
        contactInfo.numberType = dataCursor.getInt(dataCursor.getColumnIndex(Phone.TYPE));
        return contactInfo;
    }
    

    /**
     * Same as the two-argument form with the video-call flag set to false.
     */
    public static Intent callIntent(String number) {
        return callIntent(number, false);
    }

    public static Intent callIntent(String number, boolean isVT) {
        // NEW_TASK lets the intent start from a non-activity context, and the isVTCall extra is
        // always present, even when false.
        Intent callIntent = new Intent(Intent.ACTION_CALL, DialUtils.makeDialUri(number));
        callIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.putExtra("isVTCall", isVT);
        return callIntent;
    }

    /**
     * Contact extras are added only for a non-null info, with the id passed as a string; isVTCall
     * is always written.
     */
    public static void attachExtra(Intent intent, boolean isVT, HtcContactInfo info) {
        if (info != null) {
            intent.putExtra("personId", String.valueOf(info.id));
            intent.putExtra("hasPhoto", info.hasPhoto());
            intent.putExtra("name", info.fullName);
        }
        intent.putExtra("isVTCall", isVT);
    }

    /**
     * The checks run in a fixed order and the first match wins: presentation 3, 2 and 4 come
     * before any number test, so a voicemail number with presentation 2 is PRIVATE. Voicemail
     * needs an exact, non-empty match, and emergency uses the platform check.
     */
    public static final int getType(final String number, final int presentation, final String voicemailNumber) {
        int type = PhoneUtils.NUM_TYPE_NORMAL;
        if (3 == presentation) {
            type = PhoneUtils.NUM_TYPE_UNKNOWN;
        } else if (2 == presentation) {
            type = PhoneUtils.NUM_TYPE_PRIVATE;
        } else if (4 == presentation) {
            type = PhoneUtils.NUM_TYPE_PAYPHONE;
        } else if (!TextUtils.isEmpty(number) && TextUtils.equals(number, voicemailNumber)) {
            type = PhoneUtils.NUM_TYPE_VOICEMAIL;
        } else if (!TextUtils.isEmpty(number) && PhoneNumberUtils.isEmergencyNumber(number)) {
            type = PhoneUtils.NUM_TYPE_EMERGENCY;
        }
        return type;
    }

    /**
     * Same order as the three-argument getType, but emergency is decided by isEmergency against
     * the given list; a null list falls back to 112 and 911.
     */
    public static final int getType(final String number, final int presentation, final String voicemailNumber, final String[] emergencyNumbers) {
        int type = PhoneUtils.NUM_TYPE_NORMAL;
        if (3 == presentation) {
            type = PhoneUtils.NUM_TYPE_UNKNOWN;
        } else if (2 == presentation) {
            type = PhoneUtils.NUM_TYPE_PRIVATE;
        } else if (4 == presentation) {
            type = PhoneUtils.NUM_TYPE_PAYPHONE;
        } else if (!TextUtils.isEmpty(number) && TextUtils.equals(number, voicemailNumber)) {
            type = PhoneUtils.NUM_TYPE_VOICEMAIL;
        } else if (!TextUtils.isEmpty(number) && isEmergency(number, emergencyNumbers)) {
            type = PhoneUtils.NUM_TYPE_EMERGENCY;
        }
        return type;
    }

    /**
     * Uses the platform emergency check; VOICEMAIL and NORMAL return false.
     */
    public static final boolean isSpecialPhoneNumberType(final String number, final int presentation, final String voicemailNumber) {
        return isSpecialPhoneNumberType(getType(number, presentation, voicemailNumber));
    }

    /**
     * The VIEW intent is limited to this app's package. A non-empty number is appended to the
     * unknown-contact URI as a path segment, and the extras carry the number and presentation even
     * when the number is empty. SINGLE_TOP with CLEAR_TOP reuses a running instance of the target
     * instead of stacking a new one.
     */
    public static final Intent getViewUnknownCardIntent(final String phoneNumber, final int presentation) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setPackage(PeopleApp.getInstance().getPackageName());
        Uri uri = HtcContactsContract.UnknownContact.CONTENT_URI;
        if (!TextUtils.isEmpty(phoneNumber)) {
            uri = Uri.withAppendedPath(uri, phoneNumber);
        }
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("number", phoneNumber);
        intent.putExtra("presentation", presentation);
        return intent;
    }

    public static String getPhoneNumberTypeShortString(Context context, int type) {
        // A null context gives an empty string, as does any type with no case below.
        if (null == context) return "";
    
        String typeName = "";
        // 0 marks "no label matched"; only a positive resource id is looked up.
        int labelId = 0;
        switch (type) {
            case CommonDataKinds.Phone.TYPE_HOME :
                labelId = R.string.phone_type_home_short;
                break;
    
            case CommonDataKinds.Phone.TYPE_WORK :
            // Company main shares the work label, and work mobile, the three fax types and work
            // pager likewise share one label each.
            case CommonDataKinds.Phone.TYPE_COMPANY_MAIN :
                labelId = R.string.phone_type_work_short;
                break;
    
            case CommonDataKinds.Phone.TYPE_OTHER :
                labelId = R.string.phone_type_other_short;
                break;
    
            case CommonDataKinds.Phone.TYPE_MOBILE :
            case CommonDataKinds.Phone.TYPE_WORK_MOBILE :
                labelId = R.string.phone_type_mobile_short;
                break;

            case CommonDataKinds.Phone.TYPE_FAX_WORK :
            case CommonDataKinds.Phone.TYPE_FAX_HOME :
            case CommonDataKinds.Phone.TYPE_OTHER_FAX :
                labelId = R.string.phone_type_fax_short;
                break;
    
            case CommonDataKinds.Phone.TYPE_PAGER :
            case CommonDataKinds.Phone.TYPE_WORK_PAGER :
                labelId = R.string.phone_type_pager_short;
                break;
    
            case CommonDataKinds.Phone.TYPE_MMS :
                labelId = R.string.phone_type_mms_short;
                break;
    
            case CommonDataKinds.Phone.TYPE_CUSTOM:
                labelId = R.string.phone_type_custom_short;
                break;
    
            case CommonDataKinds.Phone.TYPE_CALLBACK :
                labelId = R.string.phone_type_callback_short;
                break;
    
            case CommonDataKinds.Phone.TYPE_CAR :
                labelId = R.string.phone_type_car_short;
                break;
    
            case CommonDataKinds.Phone.TYPE_MAIN :
                labelId = R.string.phone_type_main_short;
                break;
    
            case CommonDataKinds.Phone.TYPE_TELEX :
                labelId = R.string.phone_type_telex_short;
                break;
    
            case CommonDataKinds.Phone.TYPE_TTY_TDD :
                labelId = R.string.phone_type_tty_tdd_short;
                break;
    
            case CommonDataKinds.Phone.TYPE_ISDN :
                labelId = R.string.phone_type_isdn_short;
                break;
    
            case CommonDataKinds.Phone.TYPE_RADIO :
                labelId = R.string.phone_type_radio_short;
                break;
    
            case CommonDataKinds.Phone.TYPE_ASSISTANT :
                labelId = R.string.phone_type_assistant_short;
                break;
        }
        if (labelId > 0) typeName = context.getResources().getString(labelId);
        return typeName;
    }

    /**
     * The colon is added only to a non-empty label, so an unmapped type still gives "" rather than
     * ":".
     */
    public static String getPhoneNumberTypeShortStringWithColon(Context htcContext, int type) {
        String temp = PhoneUtils.getPhoneNumberTypeShortString(htcContext, type);
        if (!TextUtils.isEmpty(temp)) {
            temp += ":";
        }
        return temp;
    }

    /**
     * Slot 0, the same list the slot code picks for -1.
     */
    public static final String[] getEmergencyNumbers() {
        return getEmergencyNumbersExtByNetworkSlotType(0);
    }

    public static final String[] getEmergencyNumbersByReadySlot(Context oContext) {
        // 10 is only the starting capacity; the list grows as each ready slot adds its numbers.
        ArrayList<String> eNumberList = new ArrayList<String>(10);
        boolean bVal = false;
        String[] aryRet = null;
        if (null != oContext) {
        	// Slots 0, 1 and 2 are checked in turn and each ready slot's list is appended;
        	// duplicates across slots are kept.
        	bVal = ContactsUtils.isSimCardReadyByPhoneSlot(oContext, 0);
        	if (bVal) {
        	    aryRet = getEmergencyNumbersExtByNetworkSlotType(0);
        	    if (null != aryRet) eNumberList.addAll(Arrays.asList(aryRet));
        	}
        	bVal = ContactsUtils.isSimCardReadyByPhoneSlot(oContext, 1);
        	if (bVal) {
			    aryRet = getEmergencyNumbersExtByNetworkSlotType(1);
			    if (null != aryRet) eNumberList.addAll(Arrays.asList(aryRet));
            }
		    bVal = ContactsUtils.isSimCardReadyByPhoneSlot(oContext, 2);
		    if (bVal) {
		    	aryRet = getEmergencyNumbersExtByNetworkSlotType(2);
			    if (null != aryRet) eNumberList.addAll(Arrays.asList(aryRet));
		    }
        }
        
        // Also reached when the context is null, or when every ready slot returns null.
        if (0 == eNumberList.size()){
            // No ready slot: fall back to the default emergency list.
            aryRet = getEmergencyNumbers();
            if (null != aryRet) eNumberList.addAll(Arrays.asList(aryRet));
        }

        // Never returns null; the result is empty only if the slot 0 fallback also gives nothing.
        return eNumberList.toArray(new String[0]);
    }

    /**
     * SlotId = -1: not specified sim card, but default is sim card 1
     * SlotId = 0: sim card 1
     * SlotId = 1: sim card 2
     * SlotId = 2: sim card 3
     */

    public static final String[] getEmergencyNumbersExtByNetworkSlotType(final int SlotId) {
        // Stays null when SlotId is not -1 to 2, so such slots go straight to the ro.ril.ecclist
        // fallback.
        String eNumbers = null;
        
        // MTK platforms provide the emergency list directly
        if (FeatureUtil.isMTK()) {
            // This branch ignores SlotId. Each entry is cut at its first comma, so "112,0" becomes
            // "112", and a null list is returned as null.
            String[] eNumberList = AndroidUndocumentedAPIs.PhoneNumberUtilsUtils.getEmergencyNumber();
            if (eNumberList == null) {
                return null;
            } else {
                String[] result = new String[eNumberList.length];
                String str = null;
                for (int i = 0; i < eNumberList.length; i++) {
                    str = eNumberList[i];
                    if (str.contains(",")) {
                        str = str.split(",")[0];
                    }
                    result[i] = str;
                }
                return result;
            }
        }

        int idx = SlotId;
        // -1 is read as slot 0, so it picks the same property as 0.
        if (idx == -1) idx = 0;

        switch (idx) {
            case 0:
                // Each slot reads its own property: ril.ecclist, ril.ecclist1 or ril.ecclist2.
                eNumbers = AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGet("ril.ecclist");
                break;
            case 1:
                eNumbers = AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGet("ril.ecclist1");
                break;
            case 2:
                eNumbers = AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGet("ril.ecclist2");
                break;
        }

        // ril.ecclist property would use "," as the delimiter for each string
        if (TextUtils.isEmpty(eNumbers)
                && (TextUtils.isEmpty(eNumbers)))
             eNumbers = AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGet("ro.ril.ecclist");
        
        // Printed only when the debug flag is on.
        if (FeatureUtil.DEBUG_FLAG) Log.d(TAG, "ECC List = " +eNumbers);

        String[] result = null;
        // Example: "112,911" splits into {"112", "911"}. An empty or missing property gives null,
        // which isEmergency treats as "no list".
        if (!TextUtils.isEmpty(eNumbers)) {
            result = eNumbers.split(",");
        }
        return result;
    }
    
    public static final boolean isEmergency(String sNumber, String[] eNumberList) {
        boolean bRet = false;
        // Try to catch Numbers that include "-"
        String tNumber = PhoneNumberUtils.normalizeNumber(sNumber);
     
        // A null list, or a list holding one empty entry, is treated as no list, and only 112 and
        // 911 count as emergency.
        if(eNumberList == null || (eNumberList != null && eNumberList.length == 1 && TextUtils.isEmpty(eNumberList[0]))) {
            if ("112".equals(tNumber) || "911".equals(tNumber)) {
                bRet = true;
            } 
        } else {
            for (String eNumber : eNumberList ) {
                // Entries must equal the normalized number exactly; entries are not normalized, so
                // "9-1-1" in the list would never match.
                if (eNumber.equals(tNumber)) {
                    bRet = true;
                    break;
                }
            }
        }
        return bRet;
    }

    /**
     * Here the number string itself carries the presentation: "3", "2" and "4" map to UNKNOWN,
     * PRIVATE and PAYPHONE. A null or empty number stays NORMAL.
     */
    public static final int getPhoneNumberType(String number, String voicemailNumber, String[] emergencyNumbers) {
        int type = PhoneUtils.NUM_TYPE_NORMAL;
        if (!TextUtils.isEmpty(number)) {
            if (Integer.toString(3).equals(number)) {
                type = PhoneUtils.NUM_TYPE_UNKNOWN;
            } else if (Integer.toString(2).equals(number)) {
                type = PhoneUtils.NUM_TYPE_PRIVATE;
            } else if (Integer.toString(4).equals(number)) {
                type = PhoneUtils.NUM_TYPE_PAYPHONE;
            } else if (TextUtils.equals(number, voicemailNumber)) {
                type = PhoneUtils.NUM_TYPE_VOICEMAIL;
            } else if (isEmergency(number, emergencyNumbers)) {
                type = PhoneUtils.NUM_TYPE_EMERGENCY;
            }
        }
        return type;
    }

    public static final boolean isSpecialPhoneNumberType(final String number, final String voicemailNumber) {
        // Passing a null list limits emergency detection to 112 and 911.
        return isSpecialPhoneNumberType(getPhoneNumberType(number, voicemailNumber, null));
    }

    /**
     * Voicemail is left out, so voicemail numbers are not treated as special.
     */
    public static final boolean isSpecialPhoneNumberType(final int type) {
        return PhoneUtils.NUM_TYPE_UNKNOWN == type
            || PhoneUtils.NUM_TYPE_PRIVATE == type
            || PhoneUtils.NUM_TYPE_PAYPHONE == type
            || PhoneUtils.NUM_TYPE_EMERGENCY == type;
    }

    /**
     * A null context shows nothing. Items 0 and 1 of the string array are used as literal prefixes
     * and item 2 as "+", so the array's order must match these cases; other indexes do nothing.
     */
    public static void showEditNumberWithDialPrefixDialog(final Context context, final String number){
        if (null == context) return;
        final String[] tempArray = context.getResources().getStringArray(R.array.addNumberToCallList);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is dismissed first, so it is gone before the call starts.
                    dialog.dismiss();
                    switch (which) {
                        case 0:
                        case 1:
                            editNumberBeforeCall(context, tempArray[which], number);
                            break;
                        case 2:
                            editNumberBeforeCall(context, "+", number);
                            break;
                    }
                }
        };
        new HtcAlertDialog.Builder(context).setTitle(R.string.menu_add_number_to_call)
                .setItems(R.array.addNumberToCallList, clickListener)
                .setCancelable(true).show();
    }

    private static void editNumberBeforeCall(Context context, String prefix, String number) {
        // An empty prefix or number returns without calling.
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(prefix)) return;
        String prefixNumber = prefix + number;
        // Example: prefix "+" and number "15551234" give tel:+15551234, and fromParts encodes the
        // number as needed.
        final Intent intent = new Intent(Intent.ACTION_CALL,
                Uri.fromParts("tel", prefixNumber, null));
        // The call screen is started in a new task and left out of the recents list; the iscalllog
        // extra is passed on with the call.
        int flag = Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        intent.setFlags(flag);
        intent.putExtra("iscalllog", true);
        DialUtils.callDirectly(intent);

    }
}
