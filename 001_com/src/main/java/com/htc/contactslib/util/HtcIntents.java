/*
 * Holds intent action strings as plain constants with no logic. A sender and its receivers match
 * only when they use exactly the same string, so changing a value breaks matching with any
 * component still using the old one.
 */
package com.htc.contactslib.util;

public class HtcIntents {
    /**
     * ACTION : FAVORITE CHANGE
     */
    public static final String ACTION_FAVORITE_CHANGE = "com.htc.intent.action.FAVORITE_CHANGE";

    /**
     * ACTION: Send SMS.
     */

    public static final String ACTION_SEND_SMS = "com.htc.intent.action.SEND_SMS";

    /**
     * ACTION: Launch Message Composer
     */

    public static final String ACTION_LAUNCH_MSG_COMPOSE = "com.htc.intent.action.LAUNCH_MSG_COMPOSE";

    /**
     * ACTION: DB Operation Fail
     */

    public static final String ACTION_CONTACT_DATABASE_CORRUPT = "com.htc.intent.action.CONTACT_DB_CORRUPT";

    /**
     * ACTION: DB Check Fail
     */

    public static final String ACTION_CHECK_CONTACT_DB_CORRUPT = "com.htc.intent.action.ACTION_CHECK_CONTACT_DB_CORRUPT";

    /**
     * ACTION : GROUP CHANGE
     */
    public static final String ACTION_GROUP_MODIFIACTION = "anddroid.intent.action.GROUP_MODIFICATION";

    /**
     * ACTION_ACCOUNT_DELETION_CONTACT_UPDATE
     */
    public static final String ACTION_ACCOUNT_DELETION_CONTACT_UPDATE = "com.htc.intent.action.ACTION_ACCOUNT_DELETION_CONTACT_UPDATE";

    /**
     * ACTION_FREQUENCY_GROUP_FREQUENCY_UPDATE
     */
    public static final String ACTION_FREQUENCY_GROUP_FREQUENCY_UPDATE = "com.htc.intent.action.ACTION_FREQUENCY_GROUP_FREQUENCY_UPDATE";

    /**
     * ACTION : Contacts DB Ready
     */
    public static final String ACTION_CONTACTS_DB_READY = "com.htc.intent.action.CONTACTS_DB_READY";
    /**
     * Distinct from ACTION_CONTACTS_DB_READY, so a receiver that wants both must list both actions
     * in its filter.
     */
    public static final String ACTION_SIM_CONTACTS_DB_READY = "com.htc.intent.action.SIM_CONTACTS_DB_READY";
}
