/*
 * Builds dial Intents and tel: URIs from phone numbers and places calls through
 * HtcTelephonyManager, which reports failure as false instead of throwing. SimpleContactInfo is a
 * plain holder for a contact's name, number, photo flag and ids, together with the key strings
 * under which those values are passed around.
 */
package com.htc.contacts.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lib3.phonecontacts.telephony.HtcTelephonyManager;

public class DialUtils {
    public static final String NAME = "name";
    public static final String NUMBER = "number";
    public static final String HAS_PHOTO = "hasPhoto";
    public static final String PERSON_ID = "personId";
    public static final String NUMBER_TYPE = "numberType";
    public static final String EXTRA_LAUNCH_EDIT_MODE = "edit_mode";
    public static final String FROM_DIALER = "fromDialer";

    private static final String SCHEME_TEL = "tel";

    public static class SimpleContactInfo {
        public String lookup;
        public String name;
        public String number;
        public boolean bHasPhoto;
        public long personId;
        public long recordNumber;
        public int numberType;
        public long raw_contact_id;

        public static final String NAME = "name";
        public static final String NUMBER = "number";
        public static final String HAS_PHOTO = "hasPhoto";
        public static final String PERSON_ID = "personId";
        public static final String RECORD_NUMBER = "recordNumber";
        public static final String NUMBER_TYPE = "numberType";
        public static final String PERSON_LOOKUP_KEY = "personLookupKey";
        public static final String LOOKUP = "lookup";
        public static final String RAW_CONTACT_ID = "raw_contact_id";
    }

    public static Intent createEditBeforeCallIntent(String number) {
        // Uri.fromParts encodes the number as the scheme-specific part, so characters such as '#'
        // are escaped rather than read as a fragment; ACTION_DIAL opens the dialer without placing
        // a call, and the edit_mode extra is set to true.
        Intent dialerEditor = new Intent(Intent.ACTION_DIAL, Uri.fromParts(SCHEME_TEL, number,
                null));
        dialerEditor.putExtra(EXTRA_LAUNCH_EDIT_MODE, true);
        return dialerEditor;
    }

    public static boolean callDirectly(Intent intent) {
        boolean result;
        // A null manager, or any exception while getting it or dialing, is logged where thrown and
        // yields false, so callers only need to check the boolean.
        try {
            HtcTelephonyManager htm = HtcTelephonyManager.getDefault();
            if (htm != null) {
                result = htm.dialWithoutDelay(intent);
            } else {
                result = false;
            }
        } catch (Exception e) {
            Log.e("DialUtils", "callDirectly", e);
            result = false;
        }
        return result;
    }

    public static Uri makeDialUri(String number) {
        // A null or empty number gives null rather than a bare "tel:" URI.
        return !TextUtils.isEmpty(number) ? Uri.fromParts(SCHEME_TEL, number, null) : null;
    }
}
