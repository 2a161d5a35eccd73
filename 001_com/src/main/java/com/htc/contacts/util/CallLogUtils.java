/*
 * Supplies the pieces a call log list needs to show an entry: short phone type labels, read from
 * resources once into a map and then looked up by type; column name arrays for the call log query,
 * with the positions at which each column is read back; and bit flags for calls handled on another
 * device, turned into a string id and then into colored text. getCacheLabelsByType builds the
 * label map and callers pass it to the lookup methods, so they hold it between rows instead of
 * reading resources each time. All members are static and keep no state besides constant tables
 * and shared span objects.
 */
package com.htc.contacts.util;

import android.content.Context;
import android.graphics.Color;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.htc.contactssub.R;

import java.util.HashMap;

/**
 * Use when display call log info
 * 
 */
public class CallLogUtils {

	public static int MAX_SCROLL_VELOCITY = 8000;

    /**
     * Builds the map from phone number type to its short label.
     */
    public static HashMap<Integer, String> getCacheLabelsByType(Context context) {
        // A null context yields an empty map rather than null, so the lookup methods below return
        // an empty label for every type.
        HashMap<Integer, String> labels = new HashMap<Integer, String>();
        if (context == null) {
            return labels;
        }
        labels.put(Phone.TYPE_HOME, context.getString(R.string.phone_type_home_short));
        labels.put(Phone.TYPE_MOBILE, context.getString(R.string.phone_type_mobile_short));
        // Several types share one resource: work mobile gets the same short label as mobile, and
        // the same holds for the work, fax and pager groups below.
        labels.put(Phone.TYPE_WORK_MOBILE, context.getString(R.string.phone_type_mobile_short));
        labels.put(Phone.TYPE_WORK, context.getString(R.string.phone_type_work_short));
        labels.put(Phone.TYPE_COMPANY_MAIN, context.getString(R.string.phone_type_work_short));
        labels.put(Phone.TYPE_FAX_HOME, context.getString(R.string.phone_type_fax_short));
        labels.put(Phone.TYPE_FAX_WORK, context.getString(R.string.phone_type_fax_short));
        labels.put(Phone.TYPE_OTHER_FAX, context.getString(R.string.phone_type_fax_short));
        labels.put(Phone.TYPE_PAGER, context.getString(R.string.phone_type_pager_short));
        labels.put(Phone.TYPE_WORK_PAGER, context.getString(R.string.phone_type_pager_short));
        labels.put(Phone.TYPE_OTHER, context.getString(R.string.phone_type_other_short));
        labels.put(Phone.TYPE_CALLBACK, context.getString(R.string.phone_type_callback_short));
        labels.put(Phone.TYPE_CAR, context.getString(R.string.phone_type_car_short));
        labels.put(Phone.TYPE_ISDN, context.getString(R.string.phone_type_isdn_short));
        labels.put(Phone.TYPE_MAIN, context.getString(R.string.phone_type_main_short));
        labels.put(Phone.TYPE_RADIO, context.getString(R.string.phone_type_radio_short));
        labels.put(Phone.TYPE_TELEX, context.getString(R.string.phone_type_telex_short));
        labels.put(Phone.TYPE_TTY_TDD, context.getString(R.string.phone_type_tty_tdd_short));
        labels.put(Phone.TYPE_ASSISTANT, context.getString(R.string.phone_type_assistant_short));
        labels.put(Phone.TYPE_MMS, context.getString(R.string.phone_type_mms_short));
        labels.put(Phone.TYPE_CUSTOM, context.getString(R.string.phone_type_custom_short));
        return labels;
    }

    /**
     * Appends a colon only when a label was found. An unknown type or a missing map gives an empty
     * string with no colon, so callers can concatenate the result without a stray separator.
     */
    public static String getPhoneNumberTypeShortStringWithColon(Context htcContext, int type,
            HashMap<Integer, String> labelMap) {
        String label = getPhoneNumberTypeShortString(htcContext, type, labelMap);
        if (!TextUtils.isEmpty(label)) {
            label = label + ":";
        }
        return label;
    }

    public static String getPhoneNumberTypeShortString(Context context, int type, HashMap<Integer, String> labelMap) {
        // The context is checked even though the lookup reads only the map, so a null context also
        // gives an empty label. The containsKey check keeps an unmapped type from returning null.
        if (context == null || labelMap == null || !labelMap.containsKey(type)) {
            return "";
        }
        return labelMap.get(type);
    }

    /**
     * Positions of columns in the Projection arrays, used to read cursor rows; each value holds
     * only while the order of those arrays stays as written.
     */
    public static class ColumnIndex {
        public static final int ID_COLUMN_INDEX = 0;
        public static final int NUMBER_COLUMN_INDEX = 1;
        public static final int NUMBER_PRESENTATION_COLUMN_INDEX = 2;
        public static final int DATE_COLUMN_INDEX = 3;
        public static final int CALL_DURATION_COLUM_INDEX = 4;
    	public static final int CALL_TYPE_COLUMN_INDEX = 5;
        public static final int CALLER_NETWORK_TYPE = 6;
        public static final int CALL_PERSON_COLUMN_INDEX = 7;
        public static final int BEARAR_COLUMN_INDEX = 8;
        public static final int RES_PACKAGE_INDEX = 9;
        public static final int RES_LABEL_INDEX = 10;
        public static final int RES_ICON_INDEX = 11;
        public static final int DATA_ID_INDEX = 12;
        /**
         * Indices 13 and 14 are declared twice because the two projections differ there. In
         * CALLS_PROJECTION with city info enabled they hold city_id and cname, while in
         * CALLS_PHONES_PROJECTION they hold display_name and numbertype, so which constant applies
         * depends on the projection that was queried.
         */
        public static final int CITY_ID_INDEX_CALL = 13;
        public static final int CNAME_INDEX = 14;
        public static final int CITY_ID_INDEX_CALL_PHONE = 15;
        public static final int PHONE_NAME_COLUMN_INDEX = 13;
        public static final int PHONE_TYPE_COLUMN_INDEX = 14;
        
    }
    public static class TableColumn {

        public static final String RES_PACKAGE = "package_name";
        public static final String RES_LABEL = "package_label_res";
        public static final String RES_ICON = "package_icon_res";
        public static final String DATA_ID = "data_id";

    }

    /**
     * Model for define Call log query projection
     *
     */
    public static class Projection {
        /**
         * Both arrays are chosen once, when the class is initialized, so a later change in
         * FeatureUtil.isCityIdInfoEnabled has no effect on them. With the feature on, this array
         * has 17 columns with features at 16; without it, 16 columns with features at 15.
         */
        public static final String[] CALLS_PHONES_PROJECTION = FeatureUtil
                .isCityIdInfoEnabled() ? new String[] { "_id",
                "number", "presentation", "date",
                "duration", "type", "phone_type",
                "raw_contact_id", "callType",
                TableColumn.RES_PACKAGE, TableColumn.RES_LABEL,
                TableColumn.RES_ICON, TableColumn.DATA_ID,
                "display_name", "numbertype",
                "city_id", "features" }
                : new String[] { "_id",
                "number", "presentation", "date",
                "duration", "type", "phone_type",
                "raw_contact_id", "callType",
                TableColumn.RES_PACKAGE, TableColumn.RES_LABEL,
                TableColumn.RES_ICON, TableColumn.DATA_ID,
                "display_name", "numbertype",
                "features"};
        
        /**
         * Shares the first 13 columns with the phones projection; with city info on it adds
         * city_id, cname and features at 13 to 15, otherwise only features at 13.
         */
        public static final String[] CALLS_PROJECTION = FeatureUtil
                .isCityIdInfoEnabled() ? new String[] { "_id",
                "number", "presentation", "date",
                "duration", "type", "phone_type",
                "raw_contact_id", "callType",
                TableColumn.RES_PACKAGE, TableColumn.RES_LABEL,
                TableColumn.RES_ICON, TableColumn.DATA_ID,
                "city_id", "cname", "features" }
                : new String[] { "_id",
                "number", "presentation", "date",
                "duration", "type", "phone_type",
                "raw_contact_id", "callType",
                TableColumn.RES_PACKAGE, TableColumn.RES_LABEL,
                TableColumn.RES_ICON, TableColumn.DATA_ID,
                "features"};
    }
    
    public static class RCSe {

        public static final String RCSE = "rcse";

        public static final String RCS_HAS_ICON = "1";
    }
    
    /**
     * Values are distinct powers of two so several can be combined in one int; 9, for example, is
     * ANSWERED_REMOTELY together with WIFI_CALL.
     */
    public interface MaskExtraInformation {
        /**
         * Indicates that the incoming call was answered remotely (ViCE feature)
         */
        public static final int ANSWERED_REMOTELY = 1;
        /**
         * Indicates that the incoming call was declined remotely (ViCE feature)
         */
        public static final int DECLINED_REMOTELY = 2;
        /**
         * Indicates that the call was pulled away from one VoLTE device to
         * another (ViCE feature)
         */
        public static final int CALL_PULLED_AWAY = 4;
        /**
         * Indicates that the call is over Wi-Fi (ViCE feature)
         */
        public static final int WIFI_CALL = 8;
    }
    
    public static class Vice {

        public static ForegroundColorSpan ANSWERED_REMOTELY_COLOR = new ForegroundColorSpan(Color.parseColor("#37ad70"));
        public static ForegroundColorSpan DECLINED_REMOTELY_COLOR = new ForegroundColorSpan(Color.parseColor("#ed1c24"));
        public static ForegroundColorSpan CALL_PULLED_COLOR = new ForegroundColorSpan(Color.parseColor("#33b5e5"));
        
        /**
         * Returns a string resource id, or 0 when nothing applies. Zero and negative inputs give
         * 0, as does WIFI_CALL alone, since it has no string. When several flags are set the first
         * match wins in the order answered, declined, pulled: 6 (declined plus pulled) gives the
         * declined string, and 12 (pulled plus Wi-Fi) gives the pulled string.
         */
        public static int getViceLogStringId(int feature) {
        	int value = 0;
        	if(feature>0){
        		if(MaskExtraInformation.ANSWERED_REMOTELY == (feature & MaskExtraInformation.ANSWERED_REMOTELY)){
        			value = R.string.htccontacts_vzims_answered_remotely;
        		} else if (MaskExtraInformation.DECLINED_REMOTELY == (feature & MaskExtraInformation.DECLINED_REMOTELY)) {
                    value = R.string.htccontacts_vzims_declined_remotely;
        		} else if(MaskExtraInformation.CALL_PULLED_AWAY == (feature & MaskExtraInformation.CALL_PULLED_AWAY)){
        			value = R.string.htccontacts_vzims_call_pulled_away;
        		}
        	}
        	return value;
        }

        /**
         * Returns null when the flags map to no string or the context is null, so callers must
         * check the result before showing it.
         */
        public static CharSequence getDisplaySpannableString(final Context context, final int feature) {
            SpannableStringBuilder displayString = null;
            int strId = Vice.getViceLogStringId(feature);
        	if(strId>0 && context != null){
                String strVal = context.getString(strId);
                displayString = new SpannableStringBuilder();
                // Pick the color by the resolved string so combined flags (e.g. Wi-Fi) still get text
                if (R.string.htccontacts_vzims_answered_remotely == strId) {
                    // The span covers exactly the appended text. Being exclusive at both ends, it
                    // does not spread onto anything appended to the builder later.
                    displayString.append(strVal, Vice.ANSWERED_REMOTELY_COLOR, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (R.string.htccontacts_vzims_declined_remotely == strId) {
                    displayString.append(strVal, Vice.DECLINED_REMOTELY_COLOR, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (R.string.htccontacts_vzims_call_pulled_away == strId) {
                    displayString.append(strVal, Vice.CALL_PULLED_COLOR, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            return displayString;
        }
    }
}
