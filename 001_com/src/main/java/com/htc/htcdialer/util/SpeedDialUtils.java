/*
 * Maps rows of the speed-dial provider into SpeedDialEntry and SimpleContactInfo objects and
 * writes customization data back into that provider. A row is either a real contact entry with
 * name, number and type, or a customized entry whose name is empty and whose customized_name and
 * customized_number columns hold preset values. getNameNumberTypeFromCursor decides which kind a
 * row is, and createContactInfo builds the result from that entry. Customized entries are hidden
 * when isShowCustomized rejects the current SIM operator. updateCustomizedData2DB reads records
 * through loadCustomizationData and rewrites the customized columns of locations 1 to 9.
 */
package com.htc.htcdialer.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.htc.contactslib.provider.SpeedDial;
import com.htc.dialerservicelib.SimpleContactInfo;
import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.customization.CustomizationUtility;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.customization.DialerWrapCustomizationReader;

import java.util.HashMap;

public class SpeedDialUtils {

    private static final String TAG = "SpeedDialUtils";

    /**
     * Inclusive range of speed-dial locations that updateCustomizedData2DB rewrites.
     */
    private static final int SPEEDIAL_START_LOCATION = 1;
    private static final int SPEEDIAL_END_LOCATION = 9;

    public static final String KEY_DATA = "data";
    public static final String KEY_NAME = "name";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_NUMBER_ID = "number_id";
    public static final String KEY_RESULT = "need_result";

    /**
     * The COLUMN_* indices below are positions in this array, so cursors read with them must come
     * from this projection or one that extends it in the same order.
     */
    public static final String[] PROJECTION_MAP = new String[] {
            "_id",
            "location",
            "name",
            "number",
            "type",
            "raw_contact_id",
            "recordNumber",
            "data_id",
            "contact_id",
            "customized_name",
            "customized_number",
            "editable"
    };
    
    public static final int COLUMN_ID = 0;
    public static final int COLUMN_LOCATION = 1;
    public static final int COLUMN_NAME = 2;
    public static final int COLUMN_NUMBER = 3;
    public static final int COLUMN_TYPE = 4;
    public static final int COLUMN_RAW_CONTACT_ID = 5;
    public static final int COLUMN_RECORD_NUMBER = 6;
    public static final int COLUMN_DATA_ID = 7;
    public static final int COLUMN_CONTACT_ID = 8;
    public static final int COLUMN_CUSTOMIZED_NAME = 9;
    public static final int COLUMN_CUSTOMIZED_NUMBER = 10;
    public static final int COLUMN_EDITABLE = 11;
    
    /**
     * Same columns plus recordLocation at index 12, read through COLUMN_RECORD_LOCATION.
     */
    public static final String[] PROJECTION_MAP_1 = new String[] {
        "_id",
        "location",
        "name",
        "number",
        "type",
        "raw_contact_id",
        "recordNumber",
        "data_id",
        "contact_id",
        "customized_name",
        "customized_number",
        "editable",
        "recordLocation"

    };
    
    /**
     * Adds accountType at index 13 (COLUMN_ACCOUNT_TYPE); its first 13 columns match
     * PROJECTION_MAP_1.
     */
    public static final String[] PROJECTION_MAP_DUAL_PHONE = new String[] {
        "_id",
        "location",
        "name",
        "number",
        "type",
        "raw_contact_id",
        "recordNumber",
        "data_id",
        "contact_id",
        "customized_name",
        "customized_number",
        "editable",
        "recordLocation",
        "accountType"
    };
    
    public static final int COLUMN_RECORD_LOCATION = 12;
    public static final int COLUMN_ACCOUNT_TYPE   = 13;

    public static final Uri CONTENT_URI_LOCATION = Uri.parse(SpeedDial.CONTENT_URI + "/location");

    /**
     * Read once at class load from the dialer customization reader, defaulting to false; when
     * true, isShowCustomized filters customized entries by SIM operator.
     */
    public static final boolean SUPPORT_SHOW_CUSTOMIZED_BY_OPERATOR = DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(),
            "supportShowCustomizedByOperator", false);

    /**
     * SIM operator strings compared exactly against getSimOperator() in isShowCustomized.
     */
    private static final String[] ACCEPTABLE_OPERATOR = new String[] {
        "72406", "72410", "72411", "72423", "334050", "334090"
    };
    
    /**
     * Read once at class load, defaulting to false; sets the editable column for rows that receive
     * customized data.
     */
    public static final boolean IS_SPEED_DIAL_CUSTOMIZED_ITEM_EDITABLE = DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(),
        "supportSpeedDialCutomizedItemEditable", false);

    /**
     * In-memory copy of one speed-dial row. isCustomized marks an entry filled from the
     * customized_* columns, and such an entry has type -1.
     */
    public static final class SpeedDialEntry {
        public long _id;
        public int location;
        public String name;
        public long contact_id;
        public String number;
        public int type;
        public long raw_contact_id;
        public long record_number;
        public long data_id;
        public boolean isCustomized;
        public boolean isEditable = true;
        
        public String  displayString;
        public String accountType;
        public long   record_location;
    }

    /**
     * With no resolver there is no thumbnail lookup, so bHasPhoto keeps its default.
     */
    public static SimpleContactInfo createContactInfo(Cursor cursor) {
        return createContactInfo(cursor, null);
    }

    /**
     * A null cursor yields an empty SimpleContactInfo rather than null. Otherwise the cursor must
     * already be positioned on a row of a PROJECTION_MAP-compatible query.
     */
    public static SimpleContactInfo createContactInfo(Cursor cursor,
                                                      ContentResolver resolver) {
        SimpleContactInfo info = null;
        if (cursor == null) {
            Log.w(TAG, "createContactInfo()...cursor is null");
            info = new SimpleContactInfo();
        } else {
            SpeedDialEntry entry = new SpeedDialEntry();
            entry.contact_id = cursor.getLong(COLUMN_CONTACT_ID);
            entry.record_number = cursor.getLong(COLUMN_RECORD_NUMBER);
            getNameNumberTypeFromCursor(cursor, entry);
            info = createContactInfo(entry, resolver);
        }

        return info;
    }

    /**
     * Returns null when the entry is customized but isShowCustomized is false. It also returns
     * null when the entry has no positive contact id, no positive record number and no customized
     * data. The contact id takes priority: with contact_id 12 and record_number 3, only personId
     * 12 is set.
     */
    public static SimpleContactInfo createContactInfo(SpeedDialEntry dialEntry,
                                               ContentResolver resolver) {
        SimpleContactInfo info = null;
        if (dialEntry.isCustomized && !isShowCustomized()) {
            Log.d(TAG, "Data is customized and customized data are disable");
            return info;
        }

        long personId = dialEntry.contact_id;
        long recordNumber = dialEntry.record_number;
        if (personId > 0 || recordNumber > 0 || dialEntry.isCustomized) {
            info = new SimpleContactInfo();
            if (personId > 0) {
                info.personId = personId;
            } else {
                info.recordNumber = recordNumber;
            }
            info.name = dialEntry.name;
            info.number = dialEntry.number;
            info.numberType = dialEntry.type;
        }

        // The thumbnail query runs only for non-customized entries with a resolver. bHasPhoto
        // becomes true when the first column of the first row is positive.
        if (!dialEntry.isCustomized && resolver != null && info != null) {
            Cursor photoCur = com.htc.contactslib.util.PhotoUtils.Thumbnails.getContactThumbnailCursor(info.personId,
                    resolver);
            if (photoCur != null) {
                if (photoCur.moveToFirst()) {
                    if (photoCur.getLong(0) > 0) {
                        info.bHasPhoto = true;
                    }
                }
                // The cursor is closed whether or not it had a row.
                photoCur.close();
            }
        }

        return info;
    }

    /**
     * An empty name column makes name and number come from the customized columns and sets type to
     * -1; the row is marked customized when either of those is non-empty. Otherwise the regular
     * name, number and type are used. Does nothing when either argument is null.
     */
    public static void getNameNumberTypeFromCursor(Cursor cursor, SpeedDialEntry entry) {
        if (cursor != null && entry != null) {
            entry.name = cursor.getString(COLUMN_NAME);
            if (TextUtils.isEmpty(entry.name)) {
                entry.name = cursor.getString(COLUMN_CUSTOMIZED_NAME);
                entry.number = cursor.getString(COLUMN_CUSTOMIZED_NUMBER);
                entry.isCustomized = !TextUtils.isEmpty(entry.name) || !TextUtils.isEmpty(entry.number);
                entry.type = -1;
            } else {
                entry.number = cursor.getString(COLUMN_NUMBER);
                entry.type = cursor.getInt(COLUMN_TYPE);
                entry.isCustomized = false;
            }
        }
    }

    /**
     * Stricter than getNameNumberTypeFromCursor, because besides an empty name the customized name
     * must also be non-empty.
     */
    public static boolean isCustomized(Cursor c ) {
        return (c != null && TextUtils.isEmpty(c.getString(COLUMN_NAME)) && (!TextUtils.isEmpty(c.getString(COLUMN_CUSTOMIZED_NAME))));
    }

    /**
     * Keys each speed_dial record by its first element, the location string;
     * updateCustomizedData2DB reads element 1 as the number and element 2 as the name. A later
     * record with the same key replaces an earlier one. Returns an empty map, never null, when the
     * bundle or the records are missing.
     */
    public static HashMap<String, String[]> loadCustomizationData() {
        Bundle brand = CustomizationUtility.loadCustomizationData(DialerApp.getInstance(), CustomizationUtility.getCustomizationUri(), null);
        HashMap<String, String[]> speedDialMap = new HashMap<String, String[]>();
        if (brand != null) {
            String[][] bundleNameValue = CustomizationUtility.getPlentyValueInBundleForSpeedDial(brand, "speed_dial");
            if (bundleNameValue != null) {
                for (String[] record : bundleNameValue) {
                    speedDialMap.put(record[0], record);
                }
            }
        }
        return speedDialMap;
    }

    /**
     * Every location from 1 to 9 is written, so a location with no record gets its customized
     * columns cleared and editable set to 1.
     */
    public static void updateCustomizedData2DB(final Context c) {
        if (c != null) {
            if (DialerApp.LOGGABLE) {
                Log.d(TAG, "updateCustomizedData2DB()...customize is editable " + IS_SPEED_DIAL_CUSTOMIZED_ITEM_EDITABLE);
            }
            final HashMap<String, String[]> speedDialMap = loadCustomizationData();
            final ContentResolver resolver = c.getContentResolver();
            // j counts the records consumed; once it reaches the map size, the remaining locations
            // skip the map lookup. For example, a map with keys "2" and "5" fills locations 2 and
            // 5 and clears the other seven.
            for (int i = SPEEDIAL_START_LOCATION, j = 0; i <= SPEEDIAL_END_LOCATION; i++) {
                String location = String.valueOf(i);
                if (DialerApp.LOGGABLE) Log.d(TAG, "Current Key: " + location);
                String name = null;
                String number = null;
                if (speedDialMap != null && j < speedDialMap.size() && speedDialMap.containsKey(location)) {
                    final String[] item = speedDialMap.get(location);
                    name = item[2];
                    number = item[1];
                    j++;
                }
                updateData2DB(resolver, name, number, i, IS_SPEED_DIAL_CUSTOMIZED_ITEM_EDITABLE);
            }
        }
    }

    /**
     * An empty name and number clear the customized columns and force editable to 1; otherwise the
     * values are stored and editable follows the flag. The update matches by location only and
     * never inserts a missing row.
     */
    private static void updateData2DB (final ContentResolver resover, final String name, final String number,
            final int location, final boolean edtiable) {
        if (resover != null) {
            ContentValues speedDialValues = new ContentValues();
            if (TextUtils.isEmpty(name) && TextUtils.isEmpty(number)) {
                speedDialValues.putNull("customized_name");
                speedDialValues.putNull("customized_number");
                speedDialValues.put("editable", 1);
            } else {
                speedDialValues.put("customized_name", name);
                speedDialValues.put("customized_number", number);
                speedDialValues.put("editable", edtiable? 1 : 0);
            }
            if (DialerApp.LOGGABLE) Log.d(TAG, "Add Name:" + name + " Number: " + number + " Location: " + location);
            String whereClause = "location = " + location;
            resover.update(SpeedDial.CONTENT_URI, speedDialValues, whereClause, null);
        }
    }

    /**
     * Customized items are shown only for SIM operators in the acceptable list
     * when operator-based filtering is enabled.
     */
    public static boolean isShowCustomized() {
        // Without operator filtering every customized entry is shown. With filtering, an empty SIM
        // operator string hides them just as an unlisted one does.
        boolean showCustomized = true;
        if (SUPPORT_SHOW_CUSTOMIZED_BY_OPERATOR) {
            String operatorNumber = DialerUtils.getTelephonyManager().getSimOperator();
            showCustomized = false;
            if (!TextUtils.isEmpty(operatorNumber)) {
                for (final String acceptable : ACCEPTABLE_OPERATOR) {
                    if (TextUtils.equals(operatorNumber, acceptable)) {
                        showCustomized = true;
                        break;
                    }
                }
            }
        }
        return showCustomized;
    }
}
