/*
 * Collects the speed dial table's content URI, MIME types, column names and the intent extra keys
 * used to open the speed dial editor. It implements SpeedDialColumns, so those shared column
 * constants are reachable through this public class.
 */
package com.htc.contactslib.provider;

import android.net.Uri;

public class SpeedDial implements SpeedDialColumns {

    /**
     * Resolves to the HtcContactsContract authority URI with the speed_dial table name appended as
     * the last path segment.
     */
    public static final Uri CONTENT_URI = Uri
            .withAppendedPath(HtcContactsContract.AUTHORITY_URI, SpeedDialColumns.TABLE_NAME);

    public static final String NAME = "name";
    public static final String NUMBER = "number";
    public static final String TYPE = "type";
    public static final String LOOKUP = "lookup";
    public static final String CONTACT_ID = "contact_id";
    public static final int MAX_NUMBER = 8;
    public static final int START_LOCATION = 2;
    /**
     * Extra keys are kept separate from the column names above even where the strings match, as
     * with KEY_NAME and NAME, which both hold "name".
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_EDITABLE = "editable";
    public static final String KEY_RESULT = "need_result";
    public static final String KEY_NUMBER_ID = "number_id";
    public static final String KEY_CUSTOMIZED_NAME = "customized_name";
    public static final String KEY_CUSTOMIZED_NUMBER = "customized_number";
    /**
     * The dir type marks a cursor of many speed dial rows and the item type a single row,
     * following the Android cursor MIME convention.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/contact_speed_dial";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/contact_speed_dial";
    public static final String CONTENT_ITEM_TYPE_LOCATION = "vnd.android.cursor.item/contact_speed_dial-location";

    public interface Intents {
        /**
         * Open dialog to edit a speed dial number. <br />
         * You can use this action for following two cases. <br />
         * 1. Edit existed speed dial: <br />
         * You must pass a string extra {@link SpeedDial#KEY_NUMBER} as the number of the speed dial entry.
         * <br />
         * 2. Add a new speed dial from dialer: <br />
         * You can use a string extra {@link SpeedDial#KEY_NUMBER} to set a default number to be speed dial.
         * No effect if you leave it empty.
         */
        public static final String EDIT_SPEED_DIAL = "com.htc.contacts.action.EDIT_SPEED_DIAL";
    }
}
