/*
 * Gathers the string keys, intent actions, account types, MIME types, column projections and size
 * limits that the contacts app uses, plus a few static helpers that report the device's SIM setup.
 * Most members are compile-time constants. A few of them, isSIMExtraDialNumberEnabled and
 * AAB_ICE_GROUP_NAME, call FeatureUtil when the class is initialized, so their values are fixed
 * for the life of the process. MAIL_PROJECTIONS is assembled from the private column interfaces
 * near the end, and the MAIL_IDX_* positions must follow its order. isDualSimDevice caches one
 * telephony query in two static fields, and the SIM phone-type helpers build their answers on that
 * cached result.
 */
package com.htc.contacts.util;

import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;

/**
 * Every String and int member declared static final with a literal value is a compile-time
 * constant, so Java copies its value into each class that reads it; after changing one, rebuild
 * all of its users or they keep the old value.
 */
public class Constants {
    //==============================================
    // Contacts Constant
    //==============================================

    public final static String FRAGMENT_MANAGER_TAG = "ContactsFragmentManager";

    /**
     * Log tag strings, so related log output can be filtered under a shared name.
     */
    public final static String LOADER_MANAGER_TAG = "ContactsLoaderManager";

    public final static String STRICT_MODE_TAG = "ContactsStrictMode";

    public final static String PERFORMANCE_TAG = "ContactsPerf";

    /**
     * Zero is never assigned to a real resource by the Android build, so this value cannot be
     * mistaken for an actual layout id.
     */
    public static final int TEMP_LAYOUT_RES_ID = 0;

    /**
     * Together with the height below, this gives a square 720 by 720 target for contact photos.
     */
    public static final int CONTACT_PHOTO_WIDTH = 720;

    public static final int CONTACT_PHOTO_HEIGHT = 720;

    /**
     * Bitmap.compress takes quality on a 0–100 scale, so 100 is its highest setting;
     * COMPESS_QUALITY just below holds the lower default taken from the shared photo utility.
     */
    public static final int COMPESS_QUALITY_100 = 100;

    /** Wrapped @see com.htc.contactslib.util.PhotoUtils#JPEG_QUALITY_90*/
    public static final int COMPESS_QUALITY = com.htc.contactslib.util.PhotoUtils.JPEG_QUALITY_90;

    /**
     * Lowercase tags for message transport kinds; a comparison with String.equals is
     * case-sensitive, so "SMS" would not match.
     */
    public static final String MESSAGE_TYPE_SMS = "sms";
    public static final String MESSAGE_TYPE_MMS = "mms";
    public static final String MESSAGE_TYPE_CHAT = "chat";
    public static final String MESSAGE_TYPE_FT = "file_transfer";
    public static final String MESSAGE_TYPE_LOCATION = "location";

    /**
     * The trailing comment agrees with the value; it is an extra or column key, not a length of
     * time.
     */
    public static final String CALL_DURATION = "call_duration"; //duration
    public static final String PHONE_TYPE = "phone_type";
    /**
     * Scheme names carry no colon, so they fit Uri.fromParts: for example
     * Uri.fromParts(SCHEME_TEL, "5551234", null) yields tel:5551234, whereas plain string
     * concatenation would need ":" added by hand.
     */
    public static final String SCHEME_TEL = "tel";
    public static final String SCHEME_IMTO = "imto";
    public static final String SCHEME_MAILTO = "mailto";
    public static final String SCHEME_SMSTO = "smsto";
    public static final String SCHEME_SIP = "sip";
    /**
     * Call-log type code, kept as a bare int, for calls answered on another device.
     */
    public static final int ANSWERED_EXTERNALLY_TYPE = 7;
    public static final String FOR_EXPORT_ONLY = "for_export_only";


    /**
     * These follow the vnd.android.cursor.item/ pattern that ContactsContract.Data uses for the
     * MIME type of a single data row.
     */
    public static final String MIME_SMS_ADDRESS = "vnd.android.cursor.item/sms-address";
    public static final String MIME_TYPE_VIDEO_CHAT = "vnd.android.cursor.item/video-chat-address";
    /**
     * Keys for flags that decide whether a warning is shown when adding a phone-type account or a
     * private contact.
     */
    public static final String SHOW_ADD_PHONE_TYPE_ACCOUNT_WARNING = "show_add_phone_type_account_warning";
    public static final String SHOW_ADD_PRIVATE_CONTACT_WARNING = "show_add_private_contact_warning";
    //==============================================
    // Intent Constants
    //==============================================
    public final static String ACTION_GET_VCARD = "com.htc.contacts.ACTION_GET_VCARD";

    /**
     * The string stored in the Intent is "EXTRA_PICK_WITH_MIMETYPE", not the constant's name, so a
     * sender that spells the key out by hand has to use that value.
     */
    public final static String EXTRA_PICKER_WITH_ATTRIBUTES = "EXTRA_PICK_WITH_MIMETYPE";

    public final static String EXTRA_PICK_WITH_TYPES = "EXTRA_PICK_WITH_TYPES";

    /**
     * The value differs from INTENT_ACTION_LAUNCH_HTCCONTACTS_PROCESS further down by one path
     * segment, so the two are separate actions and must not be swapped.
     */
    public static final String ACTION_PRE_LAUNCH_HTCCONTACT_PROCESS  = "com.htc.contacts.intent.ACTION_LAUNCH";

    public final static String ACTION_SEND_CONTACT = "com.htc.contacts.ACTION_SEND_CONTACT";

    public final static String ACTION_SEND_MULTIPLE_CONTACT = "com.htc.contacts.ACTION_SEND_MULTIPLE_CONTACT";

    public static final String ACTION_SELECT_BY_ACCOUNT = "com.htc.contacts.ACTION_SELECT_BY_ACCOUNT";

    public final static String ACTION_PEOPLE_SEARCH = "com.htc.contacts.ACTION_PEOPLE_SEARCH";

    public final static String ACTION_PICK_MULTIPLE = "com.htc.contacts.ACTION_PICK_MULTIPLE";

    /**
     * Boolean-style extra asking a picker to allow more than one selection; the misspelled value
     * is the real key, so fixing the spelling would break existing senders.
     */
    public static final String EXTRA_PICKER_REQUST_MUTIPLE_SELECTION = "EXTRA_PICKER_REQUST_MUTIPLE_SELECTION";

    public final static String EXTRA_ONLY_VISIBLE_CONTACTS = "EXTRA_ONLY_VISIBLE_CONTACTS";

    public final static String EXTRA_OUT_SELECTED_GROUP_TITLE = "SELECTED_GROUP_TITLE";

    /**
     * Shares its value "SELECTED_ID" with EXTRA_RESULT_SELECTED_CONTACT_ID, so both constants read
     * and write one and the same extra.
     */
    public final static String EXTRA_OUT_SELECTED_ID = "SELECTED_ID"; // id is contact id

    /**
     * The value has a single underscore even though the constant name has two.
     */
    public final static String EXTRA_OUT_SELECTED__URI = "SELECTED_URI";

    public final static String EXTRA_OUT_SELECTED_CONTACT_LOOKUP_URI = "SELECTED_CONTACT_LOOKUP_URI";

    /**
     * Completion markers for contact-info and entity queries, held as strings so they can serve as
     * keys or as message tags.
     */
    public static final String CONTACT_INFO_COMPLETED = "CONTACT_INFO_COMPLETED";
    public static final String ENTITY_QUERY_COMPLETED = "ENTITY_QUERY_COMPLETED";

    /**
     * Result extra saying whether the picked contact came from the SIM; its value begins with
     * "SELECT_", not "SELECTED_" as the other result keys do.
     */
    public final static String EXTRA_OUT_SELECTED_CONTACT_IS_SIM = "SELECT_CONTACT_IS_SIM";

    public final static String EXTRA_DELETE_CONTACT = "DELETE_CONTACT";

    /**
     * Pick and delete actions come in pairs for the VIP, blacklist and private lists, and each
     * pair has its own action string.
     */
    public final static String ACTION_PICK_VIP= "com.htc.contacts.PICK_VIP_CANDIDATE";

    public final static String ACTION_PICK_BLACKLIST= "com.htc.contacts.PICK_BLACKLIST_CANDIDATE";

    public final static String ACTION_DELETE_VIP= "com.htc.contacts.DELETE_VIP";

    public final static String ACTION_DELETE_BLACKLIST= "com.htc.contacts.DELETE_BLACKLIST";

    public final static String ACTION_PICK_PRIVATE= "com.htc.contacts.PICK_PRIVATE_CANDIDATE";

    public final static String ACTION_DELETE_PRIVATE= "com.htc.contacts.DELETE_PRIVATE";

    public final static String ACTION_ARRANGE_ORDER= "com.htc.contacts.ARRANGE_ORDER";


    /**
     * Unlike most actions here, this one sits under the phone app's namespace, not this app's.
     */
    public final static String ACTION_VIEW_RECENT_CALLS = "com.android.phone.action.RECENT_CALLS";

    public final static String ACTION_LAUNCH_ADVANCED_MANAGER = "com.htc.contacts.ADVANCED_MANAGEMENT";

    /**
     * Group-membership and favourite pickers; each action string only has to be unique among the
     * intent filters that receive it.
     */
    public final static String ACTION_GROUP_MEMBER_CANDIDATE = "com.htc.contacts.ACTION_GROUP_CANDIDATE";
    public final static String ACTION_PICK_FAVORITE = "com.htc.contacts.ACTION_PICK_FAVORITE";
    public final static String ACTION_PICK_FAVORITE_CANDIDATE = "com.htc.contacts.ACTION_PICK_FAVORITE_CANDIDATE";
    public final static String ACTION_REMOVE_GROUP_MEMBER_CANDIDATE = "com.htc.contacts.ACTION_REMOVE_GROUP_MEMBER_CANDIDATE";

    public final static String ACTION_PICK_JOINT_MEMBERS = "com.htc.contacts.ACTION_PICK_JOINT_MEMBERS";

    public static final String ACTION_DELET_CONTACT = "com.htc.contacts.ACTION_DELETE_CONTACT";

    /**
     * The IMS state broadcast carries its state in the "state" extra, and the two constants that
     * follow are the values compared against it.
     */
    public static final String ACTION_IMS_SERVICE_STATE_CHANGED = "com.htc.intent.action.IMS_SERVICE_STATE";

    public static final String EXTRA_IMS_STATE = "state";

    public static final String EXTRA_IMS_STATE_VALUE_REGISTERED = "REGISTERED";

    public static final String EXTRA_IMS_STATE_VALUE_NOT_REGISTERED = "NOT_REGISTERED";

    /**
     * MIME type of a data row, not an intent action, even though it appears among the actions.
     */
    public final static String YAHOO_CAMERA_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/yahoo_camera";

    public static final String ACTION_PICK_CONTACT_LINKED_TO = "com.htc.contacts.ACTION_PICK_CONTACT_LINK_TO";

    public static final String ACTION_PICK_CONTACT_WITH_SOCIAL = "com.htc.contacts.ACTION_PICK_SN_CONTACT";

    /**
     * Action handled by a photo picker in another package, so whether it resolves depends on what
     * is installed.
     */
    public static final String ACTION_PICK_PHOTO_ITEM = "com.htc.HTCAlbum.action.ITEM_PICKER_FROM_COLLECTIONS";

    public static final String EXTRA_WITH_GROUPS = "EXTRA_PICK_WITH_GROUPS";

    public static final String ACTION_PICK_CONTACT_ADD_MEMBER_WITH_GROUPS = "com.htc.contacts.ACTION_PICK_CONTACT_ADD_MEMBER_WITH_GROUPS";

    public static final String ACTION_PICK_CONTACT_EXCLUDE_ACCOUNT = "com.htc.contacts.ACTION_PICK_CONTACT_EXCLUDE_ACCOUNT";

    public static final String ACTION_SEARCH_GROUP_MEMBER = "com.htc.contacts.SEARCH_GROUP_MEMBER";

    public static final String ACTION_PICK_CONTACT_WITH_ACCOUNT_TYPES =  "com.htc.contacts.ACTION_PICK_CONTACT_WITH_ACCOUNT_TYPES";

    public static final String ACTION_PICK_CONTACT_PHONE_DATA = "com.htc.contacts.PICK_CONTACT_PHONE_DATA";

    public static final String ACTION_QUICK_EDIT_PHONE = "com.htc.contacts.ACTION_QUICK_EDIT_PHONE";

    public static final String ACTION_QUICK_EDIT_MAIL = "com.htc.contacts.ACTION_QUICK_EDIT_MAIL";

    public static final String ACTION_QUICK_EDIT_TEXT = "com.htc.contacts.ACTION_QUICK_EDIT_TEXT";

    /**
     * Extras for pickers: INCLUDE_ID and EXCLUDE_ID restrict the candidate list, and the
     * SELECTED_* keys carry the result back.
     */
    public static final String EXTRA_CONTAIN_GROUP_PICKER = "PICKER_CONTAIN_GROUP";

    public static final String EXTRA_RESULT_SELECTED_DATA_ID = "SELECTED_DATA_ID";

    public static final String EXTRA_RESULT_SELECTED_CONTACT_ID = "SELECTED_ID";

    /**
     * Same value as EXTRA_OUT_SELECTED_GROUP_TITLE, so either constant reaches the same extra.
     */
    public static final String EXTRA_RESULT_SELECTED_GROUP_TITLE = "SELECTED_GROUP_TITLE";

    public static final String EXTRA_IN_INCLUDE_ID = "INCLUDE_ID";

    public static final String EXTRA_IN_EXCLUDE_ID = "EXCLUDE_ID";

    public static final String EXTRA_GROUP_NAME = "GROUP_NAME";

    public static final String ACTION_SAVE_DATA_TO_EXIST_CONTACT = "com.htc.contacts.ACTION_SAVE_DATA_TO_EXIST_CONTACT";

    /**
     * PARAM_* keys name the filter parameters for the group and account pickers, such as linked-to
     * account type and name or a set of account types.
     */
    public static final String PARAM_IN_GROUPS = "PARAM_IN_GROUPS";

    public static final String PARAM_WITH_GROUPS = "PARAM_WITH_GROUPS";

    public static final String PARAM_LINKED_TO_ACCOUNT_TYPE = "PARAM_LINKED_TO_ACCOUNT_TYPE";

    public static final String PARAM_LINKED_TO_ACCOUNT_NAME = "PARAM_LINKED_TO_ACCOUNT_NAME";
    public static final String PARAM_ACCOUNT_TYPES = "PARAM_ACCOUNT_TYPES";

    public static final String PARAM_ATTRIBUTES = "PARAM_ATTRIBUTES";

    public static final String ACTION_COPY_CONTACTS = "com.htc.contacts.COPY_CONTACTS";

    /**
     * When set, asks the receiving screen to leave SIM contacts out of its list.
     */
    public static final String EXTRA_EXCLUDE_SIM = "EXTRA_EXCLUDE_SIM";

    public static final String ACTION_FORWARD_BOOT_INTENT = "com.htc.contacts.FORWARD_BOOT";

    public static final String ACTION_IMS_SERVICE_STATE_INFO = "com.htc.intent.action.IMS_SERVICE_STATE_INFO";

    /**
     * VoLTE capability discovery and configuration actions; the VT setting extra below is read as
     * a boolean-like on/off flag.
     */
    public static final String ACTION_VOLTE_CAPABILITY_AVAILABILITY_FETCH = "com.htc.volte.intent.action.discover_fetch_contact";

    public static final String ACTION_VOLTE_EAB_CONFIGURATION = "com.htc.volte.intent.action.configuration";

    public static final String ACTION_VOLTE_ENABLING_VT_INQUIRY = "com.htc.contacts.action.enabling_vt_inquiry";

    public static final String ACTION_VOLTE_MODIFY_VT_SETTING_INFORMATION = "com.htc.contacts.action.modify_vt_setting_info";

    public static final String EXTRA_KEY_VOLTE_VT_SETTING_ENABLED = "video_setting_on";

    /**
     * This field is not final, so any code can reassign it at runtime, and it is not inlined into
     * callers the way the constants are.
     */
    public static String VOLTE_VIDEO_CALL_CONTACTS_GROUP = "Video Calling";

    /**
     * Caps for SIM entry fields: 12 for the name (alpha tag), 40 each for email and number.
     */
    public static final int SIM_ALPHA_TAG_MAX_LENGTH = 12;

    public final static int SIM_EMAIL_MAX_LENGTH = 40;

    public final static int SIM_NUMBER_MAX_LENGTH = 40;

    //==============================================
    // EAS Exchange Constant
    //MAIL_PROJECTIONS, MAIL_CONTENT_URI
    //==============================================

    public final static int MAIL_IDX_ID = 0;

    /**
     * Each MAIL_IDX_* value is a position in MAIL_PROJECTIONS: index 4 reads the fifth entry,
     * which becomes "messages._internaldate AS _date", so reordering the array without renumbering
     * these would read the wrong columns.
     */
    public final static int MAIL_IDX_FROM = 1;

    public final static int MAIL_IDX_FROM_EMAIL = 2;

    public final static int MAIL_IDX_SUBJECT = 3;

    public final static int MAIL_IDX_DATE = 4;

    public final static int MAIL_IDX_READ = 5;

    public final static int MAIL_IDX_FLAG = 6;

    public final static int MAIL_IDX_ACCOUNT = 7;

    public final static int MAIL_IDX_MAILBOX_ID = 8;

    public final static int MAIL_IDX_SUBJECT_TYPE = 9;

    public final static int MAIL_IDX_GROUP = 10;

    public final static int MAIL_IDX_INCLUDE_ATTACHMENT = 11;

    public final static int MAIL_IDX_MAIL_ACT = 12;

    public final static int MAIL_IDX_IMPORTANCE = 13;

    public final static int MAIL_IDX_MESSAGE_CLASS = 14;

    public final static int MAIL_IDX_PROVIDER = 15;
    /**
     * Each entry prefixes a column with its table name and aliases it, so a query over both
     * messages and accounts has no ambiguous names; every alias equals the source column except
     * the date, which turns "_internaldate" into "_date", and only the last entry comes from the
     * accounts table.
     */
    public static final String[] MAIL_PROJECTIONS = {
            MailTable.MESSAGES + "." + MSG_COLUMNS._ID + " AS " + CONCRETE_COLUMNS._ID,
            MailTable.MESSAGES + "." + MSG_COLUMNS.FROM + " AS " + CONCRETE_COLUMNS.FROM,
            MailTable.MESSAGES + "." + MSG_COLUMNS.FROM_EMAIL + " AS " + CONCRETE_COLUMNS.FROM_EMAIL,
            MailTable.MESSAGES + "." + MSG_COLUMNS.SUBJECT + " AS " + CONCRETE_COLUMNS.SUBJECT,
            MailTable.MESSAGES + "." + MSG_COLUMNS.INTERNAL_DATE + " AS " + CONCRETE_COLUMNS.DATE,
            MailTable.MESSAGES + "." + MSG_COLUMNS.READ + " AS " + CONCRETE_COLUMNS.READ,
            MailTable.MESSAGES + "." + MSG_COLUMNS.FLAG + " AS " + CONCRETE_COLUMNS.FLAG,
            MailTable.MESSAGES + "." + MSG_COLUMNS.ACCOUNT + " AS " + CONCRETE_COLUMNS.ACCOUNT,
            MailTable.MESSAGES + "." + MSG_COLUMNS.MAILBOX_ID + " AS " + CONCRETE_COLUMNS.MAILBOX_ID,
            MailTable.MESSAGES + "." + MSG_COLUMNS.SUBJECT_TYPE + " AS " + CONCRETE_COLUMNS.SUBJECT_TYPE,
            MailTable.MESSAGES + "." + MSG_COLUMNS.GROUP + " AS " + CONCRETE_COLUMNS.GROUP,
            MailTable.MESSAGES + "." + MSG_COLUMNS.INCLUDE_ATTACHMENT + " AS " + CONCRETE_COLUMNS.INCLUDE_ATTACHMENT,
            MailTable.MESSAGES + "." + MSG_COLUMNS.MAIL_ACT + " AS " + CONCRETE_COLUMNS.MAIL_ACT,
            MailTable.MESSAGES + "." + MSG_COLUMNS.IMPORTANCE + " AS " + CONCRETE_COLUMNS.IMPORTANCE,
            MailTable.MESSAGES + "." + MSG_COLUMNS.MESSAGE_CLASS + " AS " + CONCRETE_COLUMNS.MESSAGE_CLASS,
            MailTable.ACCOUNTS + "." + ACC_COLUMNS.PROVIDER + " AS " + CONCRETE_COLUMNS.PROVIDER
            };
    /**
     * The provider URI queried with MAIL_PROJECTIONS; its path names a view of messages joined
     * with account data, which is what makes the accounts column available.
     */
    public final static Uri MAIL_CONTENT_URI = Uri.parse("content://mail/allmessages_with_account");

    public static final String HTC_MAIL_PACKAGE = "com.htc.android.mail";

    /**
     * Table names used only to qualify the columns in MAIL_PROJECTIONS; the interface is private,
     * so nothing outside this class can use them.
     */
    private interface MailTable {
        public static final String MESSAGES = "messages";
        public static final String ACCOUNTS = "accounts";
    }

    /**
     * Account-table column; only the provider column is declared because the projection needs
     * nothing else from that table.
     */
    private interface ACC_COLUMNS {
        public static final String PROVIDER = "_provider";
    }

    /**
     * Source column names as they appear in the messages table.
     */
    private interface MSG_COLUMNS {
        public static final String INTERNAL_DATE = "_internaldate";
        public static final String _ID = "_id";
        public static final String FROM = "_from";
        public static final String FROM_EMAIL = "_fromEmail";
        public static final String SUBJECT = "_subject";
        public static final String MAILBOX_ID = "_mailboxId";
        public static final String ACCOUNT = "_account";
        public static final String FLAG = "_flags";
        public static final String READ = "_read";
        public static final String GROUP = "_group";
        public static final String SUBJECT_TYPE = "_subjtype";
        public static final String INCLUDE_ATTACHMENT = "_incAttachment";
        public static final String MAIL_ACT = "_mailAct";
        public static final String IMPORTANCE = "_importance";
        public static final String MESSAGE_CLASS = "_messageClassInt";
    }
    /**
     * Output aliases that readers of the mail cursor see; these names are what getColumnIndex
     * would find.
     */
    private interface CONCRETE_COLUMNS {
        public static final String _ID = "_id";
        public static final String FROM = "_from";
        public static final String FROM_EMAIL = "_fromEmail";
        public static final String SUBJECT = "_subject";
        public static final String MAILBOX_ID = "_mailboxId";
        public static final String ACCOUNT = "_account";
        public static final String FLAG = "_flags";
        public static final String READ = "_read";
        public static final String GROUP = "_group";
        public static final String DATE = "_date";
        public static final String SUBJECT_TYPE = "_subjtype";
        public static final String INCLUDE_ATTACHMENT = "_incAttachment";
        public static final String MAIL_ACT = "_mailAct";
        public static final String IMPORTANCE = "_importance";
        public static final String MESSAGE_CLASS = "_messageClassInt";
        public static final String PROVIDER = "_provider";
    }

//======================================================================================================================================================
//      SMS Constants
//======================================================================================================================================================
    public static final Uri MESSAGES_CONTENT_URI = Uri.parse("content://mms-sms/contact/messages");

    /**
     * Fourteen ContactsContract.Contacts columns; there are no index constants for them, so
     * readers must either rely on this order (0 is _ID, 13 is PHOTO_FILE_ID) or look columns up by
     * name.
     */
    public static final String[] PROJECTION_CONTACT = {Contacts._ID, Contacts.DISPLAY_NAME,
        Contacts.DISPLAY_NAME_ALTERNATIVE, Contacts.SORT_KEY_PRIMARY, Contacts.STARRED, Contacts.CONTACT_PRESENCE,
        Contacts.CONTACT_STATUS, Contacts.PHOTO_ID, Contacts.PHOTO_THUMBNAIL_URI, Contacts.LOOKUP_KEY, Contacts.PHONETIC_NAME,
        Contacts.HAS_PHONE_NUMBER, Contacts.IS_USER_PROFILE, Contacts.PHOTO_FILE_ID};

    /**
     * Forty-one columns in three blocks starting at positions 0, 17 and 32; names such as date,
     * read, type, address and locked appear more than once, and since a lookup by name cannot tell
     * the copies apart, values must be read by fixed position.
     */
    public static final String[] CONTACT_DETAIL_VVM_PROJECTION = new String[]{
        "transport_type",
        "_id",
        "thread_id",
        "address",
        "body",
        "date",
        "read",
        "type",
        "status",
        "index_on_sim",
        "locked",
        "priority",
        "callback_number",
        "is_cdma_format",
        "extra",
        "sub",
        "sub_cs",

        "date",
        "read",
        "m_type",
        "msg_box",
        "d_rpt",
        "rr",
        "ct_t",
        "pri",
        "err_type",
        "locked",
        "date2",
        "is_evdo",
        "gid",
        "smilext",
        "msg_type",

        "date",
        "read",
        "vvm_id",
        "ptime",
        "is_private",
        "is_urgent",
        "type",
        "address",
        "htcthread_id",
    };

    /**
     * Not final, so this URI can be replaced at runtime; its query parameters are part of what the
     * message provider receives.
     */
    public static Uri contactDetailMessageQueryUri = Uri.parse("content://mms-sms-v2/conversations?simple=true&formal=true");

    /**
     * Both message projections share their first five columns in the same order, so code that
     * reads indexes 0–4 works on either; only CONTACT_DETAIL_MSG_PROJECTION adds recipient_address
     * at index 5.
     */
    public static String[] RCS_CONTACT_DETAIL_MSG_PROJECTION = {
        "_id",                    //0
        "date",                   //1
        "snippet",            //2
        "unread_count",                   //3
        "transport_type"          //4
    };

    public static String[] CONTACT_DETAIL_MSG_PROJECTION = {
        "_id",                    //0
        "date",                   //1
        "snippet",            //2
        "unread_count",           //3
        "transport_type",     //4
        "recipient_address"   //5
    };

    /**
     * Evaluated once when Constants is initialized: true if either the SDN or the FDN feature is
     * on. Because it calls methods it is not a compile-time constant, and later changes in feature
     * state are not seen.
     */
    public final static boolean isSIMExtraDialNumberEnabled = FeatureUtil.isSIMSDNEnabled() || FeatureUtil.isSIMFDNEnabled();

//======================================================================================================================================================
    // Groups
    public final static String ACCOUNT_TYPE_GROUPS = "com.android.contacts.Groups";

//======================================================================================================================================================
//      Account Constants
//======================================================================================================================================================
    public static final String ACCOUNT_TYPE_MY_CONTACT 		= "DeviceOnly";
    /**
     * The device-only account is identified by its type, name and source id together.
     */
    public static final String ACCOUNT_NAME_MY_CONTACT 		= "HTC";
    public static final String SOURCE_ID_MY_CONTACT 		= "HTC_01";
    public static final String ACCOUNT_TYPE_GOOGLE          = "com.google";
    public static final String ACCOUNT_TYPE_CHINASNS        = "com.htc.socialnetwork.chinasns";
    /**
     * Both twitter account constants hold the same string, so either one matches the same
     * accounts.
     */
    public static final String ACCOUNT_TYPE_TWITTER         = "com.twitter.android.auth.login";
    public static final String ACCOUNT_TYPE_DEFAULT_TWITTER = "com.twitter.android.auth.login";
    public static final String ACCOUNT_TYPE_DEFAULT_FACEBOOK = "com.facebook.auth.login";
    public static final String ACCOUNT_TYPE_HTCSENSE        = "com.htc.cs";
    public static final String ACCOUNT_NAME_HTCSENSE        = "HTC Sense";
    public static final String ACCOUNT_TYPE_FACEBOOK        = "com.htc.socialnetwork.facebook";
    public static final String ACCOUNT_TYPE_MYPHONEBOOK     = "com.htc.android.myphonebook";
    public static final String ACCOUNT_NAME_MYPHONEBOOK     = "myphonebook";
    public static final String ACCOUNT_TYPE_FLICKR          = "com.htc.socialnetwork.flickr";
    /**
     * Both SIM accounts use the name "SIM", so slot 1 and slot 2 can be told apart only by their
     * account types.
     */
    public static final String ACCOUNT_TYPE_SIM             = "com.htc.contacts.sim";
    public static final String ACCOUNT_NAME_SIM             = "SIM";

    public static final String ACCOUNT_TYPE_JIEPANG   = "com.jiepang.android.htcfs";

    public static final String ACCOUNT_TYPE_LINKEDIN  = "com.htc.linkedin";
    public static final String ACCOUNT_TYPE_PLURK     = "com.htc.socialnetwork.plurk";

    public static final String ACCOUNT_TYPE_QIK              = "com.qik.android.account";
    public static final String ACCOUNT_NAME_QIK              = "qik";

    public static final String ACCOUNT_TYPE_SkYPE            = "com.skype.contacts.sync";
    public static final String ACCOUNT_TYPE_VODAFONE         = "com.vodafone.people";
    public static final String MIME_TYPE_SkYPE_CALL          = "vnd.android.cursor.item/com.skype.android.skypecall.action";
    public static final String MIME_TYPE_SkYPE_IM            = "vnd.android.cursor.item/com.skype.android.chat.action";
    public static final String MIME_TYPE_SkYPE_VIDEO_CALL    = "vnd.android.cursor.item/com.skype.android.videocall.action";

    public static final String ACCOUNT_TYPE_KAIXIN           = "com.htc.KaixinFriendStream";
    public static final String ACCOUNT_TYPE_RENREN           = "com.htc.friendstream.renrenwebplugin";
    public static final String ACCOUNT_TYPE_SIM_SLOT2        = "com.htc.contacts.sim_slot2";
    public static final String ACCOUNT_NAME_SIM_SLOT2        = "SIM";
    public static final String ACCOUNT_TYPE_WHITEPAGE_NAMEID = "com.whitepages.nameid.account";
    /**
     * Application package names, unlike the account type strings around them.
     */
    public static final String CEQUINT_NAMEID_APK_NAME = "com.cequint.ecid";

    public static final String WHITEPAGE_NAMEID_APK_NAME = "com.whitepages.nameid.tmobile";

    /**
     * Account type and name pair for a carrier's backup account.
     */
    public static final String ACCOUNT_TYPE_NAB             = "com.tmobile.nab";
    public static final String ACCOUNT_NAME_NAB             = "tmobile";
    public static final String ACCOUNT_NAME_WHITEPAGE_NAMEID = "Name ID";

    /**
     * Each constant pair for SDN and FDN holds one repeated value, so the name and the display
     * name are the same string.
     */
    public static final String ACCOUNT_NAME_SIM_SDN         = "SIM_SDN";
    public static final String ACCOUNT_NAME_SIM_SDN_NAME    = "SIM_SDN";

    public static final String ACCOUNT_NAME_SIM_FDN         = "SIM_FDN";
    public static final String ACCOUNT_NAME_SIM_FDN_NAME    = "SIM_FDN";

    public static final String ACCOUNT_TYPE_VZW_CLOUD       = "com.vcast.mediamanager.account";
    /**
     * Action that opens the settings screen for the backup account.
     */
    public static final String ACTION_AAB_LAUNCH_AABSETTINGS = "com.htc.settings.MYRIAD_SYNCML_SETTINGS";

    public static final String ACTION_ULOG_PROFILE = "com.htc.contacts.ACTION_ULOG_PROFILE";

    public static final int CODE_PROFILE_PERIOD_ULOG    = 0xF001;

    /**
     * 7*24*3600 is computed in int (604800), and multiplying by the long literal 1000l gives
     * 604,800,000 ms; the long matters if the day count grows, since 30 days comes to
     * 2,592,000,000, which is past the int maximum.
     */
    public static final long PROFILE_ULOG_PERIOLD = 7 * 24 * 3600 * 1000l;// 7 Day

    public static final String ACCOUNT_TYPE_EXCHANGE_HTC = "com.htc.android.mail.eas";

    public static final String HTC_MAIL_EAS_CLASSNAME = "com.htc.android.mail.eassvc.EASAppSvc";

    public static final String PROTOCOL_CUSTOM_QIK = "com.qik.android.protocol";

    public static final String ACTION_DELETE_DUPLICATE_CONTACTS = "com.htc.contacts.DEDUP_CONTACTS";

    public static final String ACTION_PICK_SIM_CONTACTS = "com.htc.contacts.ACTION_PICK_SIM_CONTACTS";

    public static final String ACTION_STATUS_BAR_TAP_EVENT = "com.htc.intent.action.STATUS_BAR_TAP_EVENT";

    public static final String ACTION_SIM_STATE_CHANGED_EXT = "com.htc.intent.action.SIM_STATE_CHANGED_EXT";

    /**
     * Chosen once at class initialization: FeatureUtil.isSupportICEContactsVzw() picks which of
     * the two group titles is used.
     */
    public static final String AAB_ICE_GROUP_NAME = FeatureUtil.isSupportICEContactsVzw()? "ICE - Emergency Contacts":"Emergency contacts";

    public static final String ACTION_PICK_BY_ACCOUNT = "com.htc.contacts.ACTION_PICK_BY_ACCOUNT";

    public static final String ACTION_SELECT_DEFAULT_ACTION = "com.htc.contacts.ACTION_SELECT_DEFAULT_ACTION";

    /**
     * Maximum number of contacts allowed in the emergency group.
     */
    public static final int AAB_MAX_EMERGENCY_CONTACTS = 5;

    /**
     * (long) 1e9 is exactly 1,000,000,000, the same as ENTERPRISE_DIRECTORY_ID_BASE; this field is
     * not final, though, so it can be reassigned at runtime.
     */
    public static long ENTERPRISE_CONTACT_ID_BASE = (long) 1e9;

    public static final long ENTERPRISE_DIRECTORY_ID_BASE = 1000000000L;

    public static final String LOOKUP_URI_ENCODED = "encoded";

    public static final String GOOGLE_PLUS_DATA_SET = "plus";

    /**
     * Same value as ACCOUNT_TYPE_GOOGLE; the plus account is told apart by its data set,
     * GOOGLE_PLUS_DATA_SET, not by its type.
     */
    public static final String GOOGLE_PLUS_ACCOUNT_TYPE = "com.google";

    public static final String DATA_MIMETYPE_GOOGLE_PLUS_PROFILE = "vnd.android.cursor.item/vnd.googleplus.profile";

    public static final String DATA_MIMETYPE_FACEBOOK = "vnd.android.cursor.item/vnd.htcfacebook.profile";

    public static final String DATA_MIMETYPE_PLURK = "vnd.android.cursor.item/vnd.plurk.profile";

    public static final String DATA_MIMETYPE_TWITTER = "vnd.android.cursor.item/vnd.htctwitter.profile";

    /**
     * Column name and MIME type used to mark the sub-source of a contact from a carrier people
     * account.
     */
    public static final String COLUMN_NAME_VODAFONE360_SUBTYPE = "column_subtype_360";
    public static final String ACCOUNT_VODA360_SUBTYPE_MIMETYPE = "vnd.android.cursor.item/vnd.people.sources";
    public static final String ACCOUNT_NAME_YELLOWPAGE = "yellowpages";
    public static final String ACCOUNT_TYPE_YELLOWPAGE = "com.htc.yellowpages";
    public static final String ACCOUNT_NAME_PC = "pcsc";
    public static final String ACCOUNT_TYPE_PC = "com.htc.android.pcsc";
    public static final String ACCOUNT_NAME_FACEBOOK = "facebook";
    public static final String ACCOUNT_NAME_YAHOO = "yahoo";
    public static final String ACCOUNT_TYPE_YAHOO = "com.yahoo.mobile.client.share.sync";
    public static final String ACCOUNT_NAME_FLICKR = "flickr";

    /**
     * Account name and type for the RCS account.
     */
    public static final String ACCOUNT_NAME_RCSE             = "Joyn";

    public static final String ACCOUNT_TYPE_RCSE             = "com.htc.rcs";

    /**
     * Intent extras a screen reads to learn whether it was opened for SIM import and which account
     * type and data set to open.
     */
    public static final String EXTRA_IS_FOR_IMPORT_SIM = "IS_FOR_IMPORT_SIM";

    public static final String EXTRA_REQUEST_OPEN_ACCOUNT_TYPE = "requestAccountType";

    public static final String EXTRA_REQUEST_OPEN_ACCOUNT_DATA_SET = "requestDataSet";

    /**
     * Extra capping how many contacts a picker may return.
     */
    public final static String MAX_SELECTED_CONTACTS_COUNT = "max_selected_contacts_count";

    public static final String HTC_MESSAGE_PACKAGE = "com.htc.sense.mms";

    public static final String HTC_GALLERY_PACKAGE = "com.htc.album";

    public static final String HTC_GALLERY_GP_PACKAGE = "com.htc.albumgp";

    public static final String HTC_CAMERA_PACKAGE = "com.htc.camera";

    public static final String HTC_CAMERA2_PACKAGE = "com.htc.camera2";

    /**
     * Request extras ask a picker to report SIM details, and the matching
     * SELECTED_SIM_CONTACT_IS_* keys carry the FDN and SDN flags back.
     */
    public static final String EXTRA_REQUEST_OBTAIN_SIM_INFO = "REQUEST_OBTAIN_SIM_INFO";

    public static final String EXTRA_REQUEST_OBTAIN_SIM_IS_FDN = "REQUEST_OBTAIN_SIM_IS_FDN";

    public static final String EXTRA_REQUEST_OBTAIN_SIM_IS_SDN = "REQUEST_OBTAIN_SIM_IS_SDN";

    public static final String EXTRA_OUT_SELECTED_SIM_CONTACT_IS_FDN = "SELECTED_SIM_CONTACT_IS_FDN";

    public static final String EXTRA_OUT_SELECTED_SIM_CONTACT_IS_SDN = "SELECTED_SIM_CONTACT_IS_SDN";

    public static final String EXTRA_REQUEST_SET_BUTTON_STYLE = "REQUEST_SET_BUTTON_STYLE";

    public static final int DIALOG_SHOWTIME_THRESHOLD = 300;

    public static final String INTENT_ACTION_LAUNCH_HTCCONTACTS_PROCESS  = "com.htc.htccontacts.intent.ACTION_LAUNCH";

    /**
     * SharedPreferences keys: one records that profiling setup has finished, the other stores when
     * the next launch is due.
     */
    public static final String PREF_KEY_PROFILING_INITIALIZED_DONE = "PROFILING_INITIALIZED_DONE";

    public static final String PREF_NEXT_LAUNCH_TIME = "PREF_NEXT_LAUNCH_TIME";

    /**
     * Authority string for the mail sync provider.
     */
    public static final String EXCHANGE_HTC_AUTHORITY = "htceas";

    /**
     * Broadcast action for a birthday greeting; its extras carry an event id and, for
     * social-network contacts, a birthday and a source id.
     */
    public static final String INTENT_ACTION_SEND_BIRTHDAY_GREETING = "com.htc.intent.action.CONTACT_BIRTHDAY_GREETING";

    public static final String KEY_BIRTHDAY_GREETING_EVENT_ID = "CONTACT_BIRTHDAY_GREETING.EventID";

    public static final String KEY_BIRTHDAY_GREETING_FACEBOOK_BIRTHDAY = "CONTACT_BIRTHDAY_GREETING.FACEBOOK.Birthday";

    public static final String KEY_BIRTHDAY_GREETING_FACEBOOK_SOURCEID = "CONTACT_BIRTHDAY_GREETING.FACEBOOK.SourceID";

    /**
     * These plug-in keys are non-final statics, so they are read at runtime and are not inlined
     * into callers.
     */
    public static String INTENT_QUERY_PEOPLE_SUPPORT_PLUG = "com.htc.content.Intent.ACTION_PEOPLESUPPORT";

    public static String MATA_DATA_PLUGING_TITLE = "com.htc.metadata.plugindescript";

    public static String INTENT_CATEGORY_PLUG_IN_MENU_SET = "com.htc.intent.category.MENU_SET";

    public static String INTENT_CATEGORY_PLUG_IN_SETUP_WIZAED = "com.htc.intent.category.SETUP_WIZAED";

    /**
     * Lookup-key prefix that marks an enterprise contact; code that checks it must compare the
     * start of the key, "c-".
     */
    public static final String ENTERPRISE_CONTACT_LOOKUP_PREFIX = "c-";

    /**
     * Result extras from the company directory; the "colleage" spelling is part of the key values
     * and must be matched exactly.
     */
    public static final String EXTRA_RESULT_COMPANY_COLLEAGE_ADDRESS = "colleage_address";

    public static final String EXTRA_RESULT_COMPANY_RESULT_COLLEAGE_NAME = "colleage_name";

    /**
     * Column names of an extended contacts cursor, each marking a restriction on a contact.
     */
    public static final String EXT_CONTACTS_COLUMN_SINGLE_IS_RESTRICTED = "single_is_restricted";

    public static final String EXT_CONTACTS_COLUMN_CONTACT_IS_READ_ONLY = "contact_is_read_only";

    /**
     * Item count that serves as a cutoff for fast scrolling in lists.
     */
    public static final int FASTSCROLL_ITEM_LIMIT = 8000;

    /**
     * Cached answer of isDualSimDevice; it is meaningful only once sCacheReadyAvailable is true.
     */
    private static boolean sIsDualSimValue;

    /**
     * Volatile, so a thread that reads true here also sees the sIsDualSimValue written before it.
     */
    private static volatile boolean sCacheReadyAvailable = false;

    /**
     * Standard list actions and the title extra, all under the platform contacts namespace.
     */
    public static final class UI {
        public static final String LIST_DEFAULT = "com.android.contacts.action.LIST_DEFAULT";

        public static final String LIST_CONTACTS_WITH_PHONES_ACTION = "com.android.contacts.action.LIST_CONTACTS_WITH_PHONES";

        public static final String LIST_ALL_CONTACTS_ACTION = "com.android.contacts.action.LIST_ALL_CONTACTS";

        public static final String LIST_FREQUENT_ACTION = "com.android.contacts.action.LIST_FREQUENT";

        public static final String LIST_STARRED_ACTION = "com.android.contacts.action.LIST_STARRED";

        public static final String LIST_STREQUENT_ACTION = "com.android.contacts.action.LIST_STREQUENT";

        public static final String LIST_GROUP_ACTION = "com.android.contacts.action.LIST_GROUP";

        public static final String TITLE_EXTRA_KEY = "com.android.contacts.extra.TITLE_EXTRA";
    }

    /**
     * SharedPreferences file name and keys for account settings, with two separator characters,
     * "/" and ",".
     */
    public static final class Account {
        public static final String INACCOUNTDELIMITER = "/";

        public static final String OUTACCOUNTDELIMITER = ",";

        public static final String ACCOUNT_PREFERENCES = "com.android.htccontact_account_preferences";

        public static final String EDITABLE_ACCOUNTS = "editable_accounts";

        public static final String NEW_ADDED_ACCOUNT = "new_added_account";
    }

    /**
     * Asks HtcTelephonyUtils on every call and caches nothing, unlike isDualSimDevice.
     */
    public static final boolean isUimSimDevice() {
        return HtcTelephonyUtils.isCDMAGSMPhoneEnabled();
    }

    public static final boolean isSubSimDevice() {
        return HtcTelephonyUtils.isDualGSMPhoneEnabled();
    }

    /**
     * The first call queries the telephony layer and caches the result. Two threads racing here
     * may both run the query, which only repeats the same work. The value is stored before the
     * volatile flag, so a reader that sees the flag set also sees that value; swapping the two
     * assignments could expose a stale false.
     */
    public static final boolean isDualSimDevice() {
        if (!sCacheReadyAvailable) {
            sIsDualSimValue = HtcTelephonyUtils.isMultipleSIMPhoneEnabled();
            sCacheReadyAvailable = true;
        }

        return sIsDualSimValue;
    }

    /**
     * Returns 1 on a multi-SIM device and 0 otherwise, based on the cached dual-SIM answer.
     */
    public static int getMainSimPhoneType() {
        return isDualSimDevice() ? 1 : 0;
    }

    /**
     * Not dual-SIM gives 0. Dual-SIM with isUimSimDevice() true gives 2. Dual-SIM otherwise gives
     * 1052945. For example, a dual-GSM device that is not CDMA+GSM takes the last branch.
     */
    public static int getSecondSIMPhoneType() {
        return (isDualSimDevice()) ? (isUimSimDevice()) ? 2 : 1052945 : 0;
    }

    /**
     * A CDMA+GSM device returns 1. The dual-GSM branch returns 0, the same as the fallback, so
     * only the first check changes the result.
     */
    @Deprecated
    public static int getMainSimPhoneSlot() {
        if (HtcTelephonyUtils.isCDMAGSMPhoneEnabled()) {
            return 1;
        } else if (HtcTelephonyUtils.isDualGSMPhoneEnabled()) {
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Mirrors getMainSimPhoneSlot: on CDMA+GSM the second SIM is slot 0 and the main SIM slot 1,
     * on dual-GSM the second SIM is slot 1, and anything else returns 0.
     */
    @Deprecated
    public static int getSecondSIMPhoneSlot() {
        if (HtcTelephonyUtils.isCDMAGSMPhoneEnabled()) {
            return 0;
        } else if (HtcTelephonyUtils.isDualGSMPhoneEnabled()) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Maps VoLTE capability fields onto the generic data1–data10 columns of a
     * ContactsContract.Data row whose MIME type is MIMETYPE_VOLTE_CAPABILITY_CACHE; interface
     * fields are implicitly public static final. data2 holds the id of the related phone row.
     */
    public interface VoLTECapabilityCache {
        String PHONE_DATA_ID_COLUMN = "data2";

        String CAPABILITYTYPE_COLUMN = "data1";

        String MIMETYPE_VOLTE_CAPABILITY_CACHE = "vnd.android.cursor.item/eab_capability";

        String CAPABILITYTYPE_BASIC = "basic";

        String AVAILABLE_COLUMN = "data3";

        String SIPURI_COLUMN = "data4";

        String CAPABIITYDISCOVERY_CAP_COLUMN = "data7";

        String HDAUDIO_CAP_COLUMN = "data5";

        String VIDEOCALL_CAP_COLUMN = "data6";

        String IS_NONUCE_NONVOLTE_COLUMN = "data9";

        String NONUCE_TIMESTAMP = "data10";

        String UPDATETIME_COLUMN = "data8";
    }

    /**
     * Each URI adds one path segment to the contacts content URI, except ADD_TO_GROUP_WITH_GROUPS,
     * which adds it to the root authority URI. All five fields are non-final, so they can be
     * reassigned at runtime.
     */
    public static class Uris {
        public static Uri CONTACT_LINKED_TO_ACCOUNT_URI = Uri.withAppendedPath(
                ContactsContract.Contacts.CONTENT_URI, "linked_to");

        public static Uri CONTACT_LINKED_TO_SOCIALNETWORK_URI = Uri.withAppendedPath(
                ContactsContract.Contacts.CONTENT_URI, "linked_sn");

        public static Uri CONTACT_EXCLUDE_ACCOUNT = Uri.withAppendedPath(Contacts.CONTENT_URI,
                "exclude_account");

        public static Uri CONTACT_WITH_ACCOUNT_TYPES = Uri.withAppendedPath(Contacts.CONTENT_URI,
                "with_account_types");

        public static Uri ADD_TO_GROUP_WITH_GROUPS = Uri.withAppendedPath(
                ContactsContract.AUTHORITY_URI, "add_member_with_groups");

    }
}
