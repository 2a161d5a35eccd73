/*
 * Shared string keys, intent actions, URI schemes, account values and content URIs used across the
 * dialer, plus contact photo size and compression settings. There is no logic here; callers
 * compare or pass these values as they stand.
 */
package com.htc.htcdialer.util;

import android.net.Uri;

public class Constants {

    public static final String ACTION_PICK_JOINT_MEMBERS = "com.htc.contacts.ACTION_PICK_JOINT_MEMBERS";

    public static final String ACTION_PICK_MULTIPLE = "com.htc.contacts.ACTION_PICK_MULTIPLE";

    public static final String ACTION_GROUP_MEMBER_CANDIDATE = "com.htc.contacts.ACTION_GROUP_CANDIDATE";

    public static final String ACTION_VIEW_RECENT_CALLS = "com.android.phone.action.RECENT_CALLS";

    public static final String ACTION_DELET_CONTACT = "com.htc.contacts.ACTION_DELETE_CONTACT";

    /**
     * Contact photo width and height, with the compression quality used alongside them.
     */
    public static final int CONTACT_PHOTO_WIDTH = 200;
    public static final int CONTACT_PHOTO_HEIGHT = 200;
    public static final int COMPESS_QUALITY = 80;

    public static final String ACTION_PICK_FAVORITE_CANDIDATE = "com.htc.contacts.ACTION_PICK_FAVORITE_CANDIDATE";

    public final static String EXTRA_OUT_SELECTED_ID = "SELECTED_ID";

    public static final String ACTION_PICK_PHOTO_ITEM = "com.htc.HTCAlbum.action.ITEM_PICKER_FROM_COLLECTIONS";

    public static final String ACTION_VIEW_BLACKLIST = "com.htc.contacts.VIEW_BLACK_LIST";

    public final static String SCHEME_SMSTO = "smsto";
    public final static String SCHEME_MAILTO = "mailto";
    public final static String SCHEME_TEL = "tel";

    public final static String MIME_SMS_ADDRESS = "vnd.android.cursor.item/sms-address";

    /**
     * Used together as the source id, account type and account name of the MY_CONTACT account.
     */
    public static final String SOURCE_ID_MY_CONTACT = "HTC_01";
    public static final String ACCOUNT_TYPE_MY_CONTACT = "DeviceOnly";
    public static final String ACCOUNT_NAME_MY_CONTACT = "HTC";

    public static final String KEY_SPEEDDIAL_POS = "speeddial_pos";

    public static final String ACTION_PRELAUNCH_DIALER = "com.htc.intent.action.PRELAUNCH_DIALER";
    public static final String ACTION_PRELAUNCH_READY = "com.htc.dialerlauncher.PRELAUNCH_READY";

    /**
     * Both URIs are parsed once, at class load.
     */
    public static final Uri MAIL_CONTENT_URI = Uri.parse("content://mail/allmessages_with_account");
    public static final Uri MESSAGES_CONTENT_URI = Uri.parse("content://mms-sms/contact/messages");

    public static final String SUBSCRIPTION_KEY = "subscription";

    /**
     * Both package-name constants hold the same string, so either one matches the same package.
     */
    public static final String HTCDIALER_PACKAGE_NAME = "com.htc.contacts";

    public static final String ACTION_SELECT_DEFAULT_ACTION = "com.htc.contacts.ACTION_SELECT_DEFAULT_ACTION";

    public static final String HTCCONTACT_PACKAGE_NAME = "com.htc.contacts";

    public static final String LOOKUP_URI_ENCODED = "encoded";

    public static final String PHONE_KEY = "phone";
}
