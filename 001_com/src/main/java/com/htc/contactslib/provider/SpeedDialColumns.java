/*
 * Package-private column list for the speed dial table; outside this package its constants are
 * reached only through SpeedDial, which implements it.
 */
package com.htc.contactslib.provider;

/**
 * Constants only, with no methods, so implementing it just brings the names into scope.
 */
interface SpeedDialColumns {
    /** Raw contact ID */
    public static final String RAW_CONTACT_ID = "raw_contact_id";
    /** Data ID */
    public static final String DATA_ID = "data_id";
    /** Speed dial location */
    public static final String LOCATION = "location";
    /** Table name */
    public static final String TABLE_NAME = "speed_dial";
    /** Account type */
    public static final String ACCOUNT_TYPE = "accountType";
    /**
     * Id
     */
    public static final String _ID = "_id";
    /**
     * Real record number(data line)
     */
    public static final String RECORD_NUMBER = "recordNumber";
    /**
     * Record location
     */
    public static final String RECORD_LOCATION = "recordLocation";
}
