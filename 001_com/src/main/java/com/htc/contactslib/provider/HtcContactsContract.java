/*
 * Declares the content URIs, column aliases, mime types, account types, group titles and intent
 * keys that clients use to work with the contacts provider under the com.android.contacts
 * authority. Most nested classes hold only constants. A few helpers act on them: StatusUpdates
 * rewrites status label and icon rows after a check query, and Frequency turns call, message and
 * mail events into update calls and batched delete URIs. Groups and Intents build Intents, and
 * isSIMContactAccountType classifies accounts against the same SIM types the Picker SQL filters
 * list. No mutable state is shared; every derived Uri is built once at class load, mostly from
 * AUTHORITY_URI.
 */
package com.htc.contactslib.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

/**
 * Only static members live here. Each nested class groups the constants of one provider table or
 * feature, so a caller reaches them as, for example, HtcContactsContract.Groups.GROUP_RAW_URI.
 */
public final class HtcContactsContract {

    /**
     * @internal
     */
    public static final String  AUTHORITY                   = "com.android.contacts";

    /**
     * @internal
     */
    public static final Uri     AUTHORITY_URI               = Uri.parse("content://" + AUTHORITY);

    /**
     * @internal
     * Built-in account type for Facebook
     */
    public static final String  ACCOUNT_TYPE_FACEBOOK       = "com.htc.socialnetwork.facebook";

    /**
     * @internal
     * Built-in account type for Twitter
     */
    public static final String  ACCOUNT_TYPE_TWITTER        = "com.htc.htctwitter";

    /**
     * @internal
     * Built-in account type for Plurk
     */
    public static final String  ACCOUNT_TYPE_PLURK          = "com.htc.socialnetwork.plurk";

    /**
     * @internal
     * Built-in account type for Flickr
     */
    public static final String  ACCOUNT_TYPE_FLICKR         = "com.htc.socialnetwork.flickr";

    /**
     * @internal
     */
    public static final String  ACCOUNT_TYPE_ORIGINAL_FACEBOOK = "com.facebook.auth.login";

    /**
     * @internal
     */
    public static final String  ACCOUNT_TYPE_ORIGINAL_TWITTER  = "com.twitter.android.auth.login";

    /**
     * @internal
     */
    public static final String  ACCOUNT_TYPE_WINDOWSLIVE    = "com.htc.android.windowslive";

    /**
     * @internal
     */
    public static final String  ACCOUNT_TYPE_QQWEIBO        = "com.htc.socialnetwork.qqweibo";

    /**
     * @internal
     */
    public static final String  ACCOUNT_TYPE_QQIM           = "com.htc.socialnetwork.qqim";

    /**
     * @internal
     */
    public static final String  ACCOUNT_TYPE_QZONE          = "com.htc.socialnetwork.chinasns";
    
    public static final String  ACCOUNT_TYPE_KAIXIN          = "com.htc.KaixinFriendStream";
    
    public static final String  ACCOUNT_TYPE_RENREN          = "com.htc.friendstream.renrenwebplugin";
    
    public static final String  ACCOUNT_TYPE_SINAWEIBO          = "com.htc.friendstream.sinaweiboplugin";

    public static final String  ACCOUNT_TYPE_GOOGLE          = "com.google";

    public static final String  ACCOUNT_TYPE_PC              = "com.htc.android.pcsc";

    public static final String  ACCOUNT_NAME_PC              = "pcsc";

    /**
     * Each login or avatar mime type is its account type string followed by a slash and a suffix.
     * For example, ACCOUNT_TYPE_FLICKR plus "/login" gives DATA_MIMETYPE_FLICKR_LOGIN, so the two
     * must be changed together.
     */
    public static final String  DATA_MIMETYPE_FACEBOOK_LOGIN = "com.htc.socialnetwork.facebook/login";

    public static final String  DATA_MIMETYPE_FACEBOOK_SMALL_AVATAR = "com.htc.socialnetwork.facebook/smallavatar";

    public static final String  DATA_MIMETYPE_FLICKR_LOGIN   = "com.htc.socialnetwork.flickr/login";

    public static final String  DATA_MIMETYPE_FLICKR_SMALL_AVATAR = "com.htc.socialnetwork.flickr/smallavatar";

    public static final String  DATA_MIMETYPE_ORIGINAL_FACEBOOK_LOGIN = "com.facebook.auth.login/login";

    public static final String  DATA_MIMETYPE_ORIGINAL_TWITTER_LARGE_AVATAR = "com.twitter.android.auth.login/largeavatar";

    public static final String  DATA_MIMETYPE_ORIGINAL_TWITTER_LOGIN = "com.twitter.android.auth.login/login";

    public static final String  DATA_MIMETYPE_ORIGINAL_TWITTER_SMALL_AVATAR = "com.twitter.android.auth.login/smallavatar";

    public static final String  DATA_MIMETYPE_PLURK_LOGIN    = "com.htc.socialnetwork.plurk/login";

    public static final String  DATA_MIMETYPE_PLURK_SMALL_AVATAR = "com.htc.socialnetwork.plurk/smallavatar";

    public static final String  DATA_MIMETYPE_QQIM_LOGIN     = "com.htc.socialnetwork.qqim/login";

    public static final String  DATA_MIMETYPE_QQWEIBO_LOGIN  = "com.htc.socialnetwork.qqweibo/login";

    public static final String  DATA_MIMETYPE_QZONE_LOGIN    = "com.htc.socialnetwork.chinasns/login";

    public static final String  DATA_MIMETYPE_TWITTER_LOGIN  = "com.htc.htctwitter/login";

    public static final String  DATA_MIMETYPE_TWITTER_SMALL_AVATAR = "com.htc.htctwitter/smallavatar";
    
    public static final String  DATA_MIMETYPE_KAIXIN_LOGIN   = "com.htc.KaixinFriendStream/login";
    
    public static final String  DATA_MIMETYPE_RENREN_LOGIN   = "com.htc.friendstream.renrenwebplugin/login";
    
    public static final String  DATA_MIMETYPE_SINAWEIBO_LOGIN   = "com.htc.friendstream.sinaweiboplugin/login";

    /**
     * @internal
     */
    public static final String  ACCOUNT_TYPE_SIM           = "com.htc.contacts.sim";

    /**
     * @internal
     */
    public final static String ACCOUNT_NAME_SIM		= "SIM";
    /**
     * @internal
     */
    public final static String ACCOUNT_TYPE_SIM_SLOT2	= "com.htc.contacts.sim_slot2";
    /**
     * @internal
     */
    public final static String ACCOUNT_TYPE_NAME_SLOT2	= "SIM";

    /**
     * ACCOUNT_NAME_SIM and ACCOUNT_TYPE_NAME_SLOT2 above hold the same value, so only the account
     * type tells slot one from slot two. SDN and FDN are further account names kept beside them.
     */
    public final static String ACCOUNT_NAME_SIM_SDN = "SIM_SDN";

    public final static String ACCOUNT_NAME_SIM_FDN = "SIM_FDN";

    /**
     * The deprecated RUIM and SUBSIM types are still listed in isSIMContactAccountType and in both
     * Picker SIM filters. Removing them changes which accounts count as SIM.
     */
    @Deprecated
    public static final String  ACCOUNT_TYPE_RUIM          = "com.android.contacts.ruim";

    @Deprecated
    public static final String  ACCOUNT_TYPE_SUBSIM        = "com.android.contacts.subsim";

    public static final String ACCOUNT_TYPE_HTC_EXCHANGE = "com.htc.android.mail.eas";

    /**
     * @internal
     */
    public static class PhotoExtension {

        /**
         * These are names for the generic Data columns of photo rows. The same dataN column means
         * something else under another mime type: data7 is SOCIALNETWORK here, DEFAULT_MSG_NUMBER
         * in PhoneExtension, SOCIALNETWORK_TYPE in EmailExtension and DESCRIPTION in HtcEvent.
         */
        public static final String SOCIALNETWORK = "data7";

        public static final String PHOTO_URL     = "data9";

        public static final String LARGE         = "data8";

        public static final String FACE_DETECTION_X = "data10";

        public static final String FACE_DETECTION_Y = "data11";
    }

    /**
     * @internal
     */
    public static class Contacts implements ContextsExtColumns {
        /**
         * @internal
         */
        public static final Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;

        /**
         * @internal
         */
        public static final Uri SIMPLE_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "contacts/simple/list");

        /**
         * @internal
         */
        public static Uri UPDATE_FAVORITE_URI = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "favorite");

        /**
         * Query parameter to filter out SIM contacts.
         */
        public static final String CONTACT_QUERY_PARAMETER_EXCLUDE_SIM = "excludeSIM";

        /**
         * Query parameter to filter out read-only contacts.
         */
        public static final String CONTACT_QUERY_PARAMETER_ONLY_WRATABLE_CONTACT = "excludeReadOnly";

        /**
         * This is a query-parameter name like the two above. Because Contacts implements
         * ContextsExtColumns, the extra column names are also reachable through it, as in
         * Contacts.VIP.
         */
        public static final String CONTACT_QUERY_PARAMETER_ONLY_PHONE = "onlyPhone";
    }

    /**
     * @internal
     */
    public static class ContactsGroupMember {
        public static Uri ORDERED_GROUP_CONTACT_URI = Uri.withAppendedPath(Contacts.CONTENT_URI, "order_group_favorite_contact");
    }

    public static final class Data {
        public static final Uri CONTENT_URI_DATA_ONLY = Uri.withAppendedPath(AUTHORITY_URI, "data_only");

        private Data() {}
    }

    /**
     * @internal
     */
    public static final class StructuredNameExtension {
        private static final Uri CONTENT_URI = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "display_name");

        public static final Uri CONTENT_LOOKUP_URI = Uri.withAppendedPath(CONTENT_URI, "lookup");
    }

    public interface SOCIALNETWORK_TYPE {
        /**
         * Two parallel code sets use identical values 0 to 4, one plain and one prefixed PHOTO_,
         * followed by lowercase names. Nothing here ties a number to its name, so keep each pair
         * in step by hand.
         */
        long SOCIALNETWORK_NOT       = 0l;

        long SOCIALNETWORK_FACEBOOK  = 1l;

        long SOCIALNETWORK_FLICKR    = 2l;

        long SOCIALNETWORK_TWITTER   = 3l;

        long SOCIALNETWORK_PLURK     = 4l;

        long PHOTO_SOCIALNETWORK_NOT      = 0l;

        long PHOTO_SOCIALNETWORK_FACEBOOK = 1l;

        long PHOTO_SOCIALNETWORK_FLICKR   = 2l;

        long PHOTO_SOCIALNETWORK_TWITTER  = 3l;

        long PHOTO_SOCIALNETWORK_PLURK    = 4l;

        String TWITTER  = "twitter";

        String FACEBOOK = "facebook";

        String FLICKR   = "flickr";

        String PLURK    = "plurk";

    }

    /**
     * @internal
     */
    public static class PhoneExtension {

        /**
         * These phone type codes lie above the platform's highest built-in Phone type, TYPE_MMS
         * (20), so they do not collide with it.
         */
        public static final int TYPE_CALLLOG_HISTORY  = 21;

        public static final int TYPE_MMSLOG_HISTORY   = 22;

        public static final Uri CONTENT_LOOKUP_NUMBER_EQUAL_URI = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "lookup_number_equal");

        public static final String CONTENT_TYPE_LOOKUP = "vnd.android.cursor.dir/htc_phone_lookup";

        public static final String CONTENT_TYPE_EQUALL = "vnd.android.cursor.dir/phone_equall";

        /**
         * On phone rows, data7, data8 and data9 carry these values. The same columns hold other
         * meanings under other mime types.
         */
        public static final String SOCIALNETWORK_TYPE  = "data8";

        public static final String DEFAULT_MSG_NUMBER  = "data7";

        public static final String SIM_LOCATION        = "data9";
    }

    /**
     * @internal
     */
    public interface PhoneLookup {

        public static final String RAW_CONTACT_ID = "raw_contact_id";

        public static final String STATUS_UPDATE_ID = "status_update_id";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/phone_lookup";
    }

    /**
     * @internal
     */
    public static class StatusUpdates {
        /**
         * The platform presence codes run from 0 to 5. These video variants continue at 6 to 10 in
         * the same relative order, from invisible up to available.
         */
        public static final int IDLE_VIDEO            =  8;

        public static final int AWAY_VIDEO            =  7;

        public static final int DO_NOT_DISTURB_VIDEO  =  9;

        public static final int AVAILABLE_VIDEO       = 10;

        public static final int INVISIBLE_VIDEO       =  6;

        /**
         * The code is returned unchanged, so precedence ranks exactly like the numbers:
         * AVAILABLE_VIDEO (10) outranks INVISIBLE_VIDEO (6).
         */
        public static final int getPresencePrecedence(int presence) {
            return presence;
        }

        /**
         * update status update table on status label and icon
         */
        public static void updateSNStatusLabelIcon(Context context, String srcPkg, int labelRes, int iconRes) {

            // A check query selects this package's rows whose label or icon differs from the
            // requested pair, and any such row triggers one update. Example: labelRes 5, iconRes 7
            // and a row holding 5 and 3 differ on the icon, so the update runs. If every row
            // already holds 5 and 7, nothing is written.
            Cursor checkCur = null;
            boolean canUpdate = false;
            // read exist status label and icon
            checkCur = context.getContentResolver().query(ContactsContract.StatusUpdates.CONTENT_URI,
                                                          new String[] {
                                                              ContactsContract.StatusUpdates.STATUS_LABEL, ContactsContract.StatusUpdates.STATUS_ICON
                                                          },
                                                          ContactsContract.StatusUpdates.STATUS_RES_PACKAGE+"="+DatabaseUtils.sqlEscapeString(String.valueOf(srcPkg))+" AND ("+ContactsContract.StatusUpdates.STATUS_LABEL+" <> "+labelRes+" OR "+ContactsContract.StatusUpdates.STATUS_ICON+" <> "+iconRes+")",
                                                          null, null);
            // if found them to differ then do update
            if (checkCur != null) {
                // Only the row count matters. The cursor is closed before the write, and a null
                // cursor leaves canUpdate false, so no update happens.
                if (checkCur.getCount() > 0) {
                    canUpdate = true;
                    Log.d("DEBUG","-----NEED UPDATE!");
                }
                checkCur.close();
            }
            // The write goes to UPADTE_ICON_LABEL_CONENT_URI with a selection on the package
            // alone. It therefore sets every row of that package, including rows that already
            // matched.
            if (canUpdate) {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.StatusUpdates.STATUS_LABEL, labelRes);
                values.put(ContactsContract.StatusUpdates.STATUS_ICON, iconRes);
                context.getContentResolver().update(UPADTE_ICON_LABEL_CONENT_URI, values, ContactsContract.StatusUpdates.STATUS_RES_PACKAGE+"="+DatabaseUtils.sqlEscapeString(String.valueOf(srcPkg)) , null);
            }
        }

        public static Uri UPADTE_ICON_LABEL_CONENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "status_update_sn");
    }

    /**
     * @internal
     */
    public static class Groups implements GroupsExtColumns {

        public static final Uri GROUP_RAW_URI             = Uri.withAppendedPath(AUTHORITY_URI, "groups_raw");

        public static final Uri CONTENT_NAME_LIST_URI     = Uri.withAppendedPath(AUTHORITY_URI, "groups_name_list");

        public static final Uri MEMBER_CONTENT_URI        = Uri.withAppendedPath(AUTHORITY_URI, "groups_member");

        public static final Uri CONTENT_NAME_SUMMARY_URI  = Uri.withAppendedPath(AUTHORITY_URI, "groups_name_summary");

        public static final String CONTENT_ITEM_NAME_SYMMARY_TYPE  = "vnd.android.cursor.item/group_name_summary";

        /**
         * These are stored group titles. getDefaultGroupOrder compares against them by exact,
         * case-sensitive equality, so changing a value changes that group's order.
         */
        public static interface PredefinedGroups {
            public static final String DEFAULT_GROUP_FRIEND         = "Friends";

            public static final String DEFAULT_GROUP_FAMILY         = "Family";

            public static final String DEFAULT_GROUP_COWORK         = "Coworkers";

            public static final String DEFAULT_GROUP_IMPORTANCE     = "VIP";

            /**
             * This opaque title is matched exactly in getDefaultGroupOrder and sent as the
             * default_action_for_group extra by getAddFavoriteIntent.
             */
            public static final String DEFAULT_GROUP_FAVORITE       = "Favorite_8656150684447252476_6727701920173350445";
            
            public static final String DEFAULT_GROUP_HTC_FAVORITE   = "HTC Favorite";

            public static final String DEFAULT_GROUP_FREQUENT_CONTACT = "Frequent Contacts";
        }

        /**
         * The four display names for friends, coworkers, family and VIP equal their stored titles;
         * only the favorite one differs from its title. The HTC favorite and frequent-contacts
         * titles have no display name here.
         */
        public static interface PredefinedGroupsDisplayName {
            public static final String DEFAULT_GROUP_FRIEND_DISPLAY_NAME       = "Friends";

            public static final String DEFAULT_GROUP_COWORK_DISPLAY_NAME       = "Coworkers";

            public static final String DEFAULT_GROUP_FAMILY_DISPLAY_NAME       = "Family";

            public static final String DEFAULT_GROUP_IMPORTANCE_DISPLAY_NAME   = "VIP";

            public static final String DEFAULT_GROUP_FAVORITE_DISPLAY_NAME     = "Favorites";
        }

        /**
         * SYSTEM_GROUP_MYCONTACTS and GROUP_ANDROID_STARRED are titles that getDefaultGroupOrder
         * checks. SYSTEM_GROUP_MYCONTACTS_SYSTEM_ID is a separate value that it does not check.
         */
        public static interface GoogleContactGroup {
            public static final String SYSTEM_GROUP_MYCONTACTS            = "My Contacts";

            public static final String SYSTEM_GROUP_MYCONTACTS_SYSTEM_ID  = "Contacts";

            public static final String GROUP_ANDROID_STARRED              = "Starred in Android";
        }

        /**
         * The title is walked through an equals chain and the first match wins. A null or
         * unmatched title yields 0. Examples: "Family" gives 40, "family" gives 0, and
         * DEFAULT_GROUP_HTC_FAVORITE gives 0 because it is never tested.
         */
        public static final int getDefaultGroupOrder(String groupTitle) {
            if (groupTitle == null) {
                return 0;
            }

            int ORDER_GROUP = 0;

            if (groupTitle.equals(Groups.PredefinedGroups.DEFAULT_GROUP_FAVORITE)) {

                ORDER_GROUP = GroupsExtColumns.ORDER_GROUP_FAVORITES;

            } else if (groupTitle.equals(Groups.PredefinedGroups.DEFAULT_GROUP_IMPORTANCE)) {

                ORDER_GROUP = GroupsExtColumns.ORDER_GROUP_IMPORTANCE;

            } else if (groupTitle.equals(Groups.PredefinedGroups.DEFAULT_GROUP_FAMILY)) {

                ORDER_GROUP = GroupsExtColumns.ORDER_GROUP_FAMILY;

            } else if (groupTitle.equals(Groups.PredefinedGroups.DEFAULT_GROUP_FRIEND)) {

                ORDER_GROUP = GroupsExtColumns.ORDER_GROUP_FRIENDS;

            } else if (groupTitle.equals(Groups.PredefinedGroups.DEFAULT_GROUP_COWORK)) {

                ORDER_GROUP = GroupsExtColumns.ORDER_GROUP_COWORKERS;

            } else if (groupTitle.equals(Groups.GoogleContactGroup.GROUP_ANDROID_STARRED)) {

                // These two literals have no named constant. They fall between favorites (-5) and
                // frequent contacts (-30): starred is -10 and my contacts is -20.
                ORDER_GROUP=-10;

            } else if (groupTitle.equals(Groups.GoogleContactGroup.SYSTEM_GROUP_MYCONTACTS)) {

                ORDER_GROUP=-20;

            } else if (groupTitle.equals(Groups.PredefinedGroups.DEFAULT_GROUP_FREQUENT_CONTACT)) {

                ORDER_GROUP = GroupsExtColumns.ORDER_GROUP_FREQUENT_CONTACT;

            }
            return ORDER_GROUP;
        }

        public static final Uri DELETE_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "groups_device");

        public static Intent getAddFavoriteIntent(long contactID){
            Intent intent=null;
            if(contactID > 0){
                intent=new Intent();
                // Setting the class name directly makes the intent explicit, so it resolves only
                // to that one activity in that package.
                intent.setClassName("com.htc.contacts", "com.htc.contacts.ContactGlanceSelectDefaultActionActivity");
                intent.putExtra("default_action_for_group", Groups.PredefinedGroups.DEFAULT_GROUP_FAVORITE);
                intent.setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID));
            }
            return intent;
        }
    }

    /**
     * @internal
     */
    public interface GroupsExtColumns {
        public static final String SORT_ORDER = "sortorder";
        public static final String IS_ATTRIBUTE_SET = "is_attribute_set";
        public static final String DISPLAY_TITLE = "display_title";
        public static final String GROUP_PHOTO = "photo";

        public static final String IS_HIDE = "is_hide";

        /**
         * The four predefined groups get positive orders (coworkers 20, friends 30, family 40, VIP
         * 50). Favorites (-5) and frequent contacts (-30) get negative ones, and every other title
         * gets 0 from getDefaultGroupOrder.
         */
        public final static int ORDER_GROUP_FAMILY = 40;
        public final static int ORDER_GROUP_IMPORTANCE = 50;
        public final static int ORDER_GROUP_COWORKERS = 20;
        public final static int ORDER_GROUP_FRIENDS   = 30;
        public final static int ORDER_GROUP_FREQUENT_CONTACT = -30;
        public final static int ORDER_GROUP_FAVORITES  = -5;
    }

    /**
     * On group membership rows data12 holds the order; under other mime types data12 is
     * HtcEvent.YEAR or GoogleEventExtension.MILLIONS.
     */
    public interface GroupMemberShipExtension {
        String ORDER_IN_GROUP = "data12";
    }

    /**
     * @internal
     */
    public interface ContextsExtColumns {

        /**
         * These extra contact column names are inherited by Contacts. The Picker SIM filters build
         * their SQL on EXT_ACCOUNT_TYPE exactly as spelled here.
         */
        public static final String VIP = "vip";

        public static final String STATUS_UPDATE_ID  = "status_update_id";

        public static final String DEFAULT_ACTION	= "default_action";

        public static final String EXT_PHOTO_URL	= "ext_photo_url";

        public static final String EXT_ACCOUNT_TYPE 	= "ext_account_Type";
        public static final String EXT_ACCOUNT_NAME 	= "ext_account_name";
    }

    /**
     * @internal
     */
    public static final class Picker {

        /**
         * Extra keys under which a picker result carries the chosen contact id, data id or group
         * title.
         */
        public static final String EXTRA_RESULT_SELECTED_CONTACT_ID = "SELECTED_ID";

        public static final String EXTRA_RESULT_SELECTED_DATA_ID = "SELECTED_DATA_ID";

        public static final String EXTRA_RESULT_SELECTED_GROUP_TITLE = "SELECTED_GROUP_TITLE";

        public static final String EXTRA_RESULT_COMPANY_RESULT_COLLEAGE_NAME = "colleage_name";

        public static final String EXTRA_RESULT_COMPANY_COLLEAGE_ADDRESS="colleage_address";

        public static final String PARAM_ATTRIBUTES = "PARAM_ATTRIBUTES";

        public static final String PARAM_IN_GROUPS = "PARAM_IN_GROUPS";

        public static final String PARAM_WITH_GROUPS = "PARAM_WITH_GROUPS";

        public static final String PARAM_ACCOUNT_TYPES = "PARAM_ACCOUNT_TYPES";

        /**
         * The extra under this key holds one of the ACCOUNT_MODE_* values below, from 0 to 4.
         */
        public static final String ACCOUNT_MODE = "filter_account_mode";

        /**
         * Each account type is quoted by sqlEscapeString, which wraps it in single quotes and
         * doubles any inner quote. The list holds the same four types as isSIMContactAccountType.
         */
        public static final String PICK_SIM_CONTACT = ContextsExtColumns.EXT_ACCOUNT_TYPE + " IN ( "

                    + DatabaseUtils.sqlEscapeString(ACCOUNT_TYPE_SIM) + ", "

                    + DatabaseUtils.sqlEscapeString(ACCOUNT_TYPE_RUIM) + ", "

                    + DatabaseUtils.sqlEscapeString(ACCOUNT_TYPE_SUBSIM) + ", "

                    + DatabaseUtils.sqlEscapeString(ACCOUNT_TYPE_SIM_SLOT2) + " )";

        /**
         * This is the NOT IN complement of PICK_SIM_CONTACT. In SQL, a row whose column is NULL
         * matches neither IN nor NOT IN, so such rows pass neither filter.
         */
        public static final String EXCLUDE_SIM_CONTACT = ContextsExtColumns.EXT_ACCOUNT_TYPE + " NOT IN ( "

                    + DatabaseUtils.sqlEscapeString(ACCOUNT_TYPE_SIM) + ", "

                    + DatabaseUtils.sqlEscapeString(ACCOUNT_TYPE_RUIM) + ", "

                    + DatabaseUtils.sqlEscapeString(ACCOUNT_TYPE_SUBSIM) + ", "

                    + DatabaseUtils.sqlEscapeString(ACCOUNT_TYPE_SIM_SLOT2) + " )";

        /**
         * Modes 0 to 4 are values for the ACCOUNT_MODE extra and the choices are mutually
         * exclusive. Mode 4 names the combination of modes 2 and 3 as its own value rather than as
         * a bit sum.
         */
        public static final int ACCOUNT_MODE_ALL = 0;
        public static final int ACCOUNT_MODE_SIM = 1;
        public static final int ACCOUNT_MODE_EXCLUDE_SIM = 2;
        public static final int ACCOUNT_MODE_EXCLUDE_READ_ONLY = 3;
        public static final int ACCOUNT_MODE_EXCLUDE_SIM_AND_READ_ONLY = 4;

    }

    /**
     * @internal
     */
    public static final class SIMContacts {

        @Deprecated
        private static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "sim");

        public  static final Uri CONTENT_IMPORT_ALL_URI = Uri.withAppendedPath(CONTENT_URI, "import_all");

        /**
         * Parsed from a bare word, so this Uri and ERROR_URI have no scheme or authority and
         * getScheme returns null for them.
         */
        public  static final Uri ADN_FULL_URI = Uri.parse("AdnFull");

        public  static final Uri ERROR_URI = Uri.parse("Error");
    }

    /**
     * @internal
     */
    public static final class Insert {
        public static final String PHOTO = "ConImage";
    }

    /**
     * @internal
     */
    public static final class MyContactCard {
        /**
         * The account name, account type and source id together identify the own-contact card.
         */
        public static final String MY_CONTACT_ACCOUNT_NAME ="HTC";

        public static final String MY_CONTACT_ACCOUNT_TYPE ="DeviceOnly";

        public static final String MY_CONTACT_SOURCE_ID ="HTC_01";
    }

    /**
     * @internal
     */
    public static final class Intents {
        /**
         * The private constructor stops instantiation; only the static members and nested classes
         * are used.
         */
        private Intents() {}

        public static final class UI {

            public static final String EDIT_SPEED_DIAL  = "com.htc.contacts.action.EDIT_SPEED_DIAL";
        }

        /**
         * Update is an inner class, but PHONE is a compile-time constant, so Intents.Update.PHONE
         * is read without any instance.
         */
        public class Update {

            public static final String PHONE = "phone";
        }

        public static final String ACTION_SEARCH_COMPANY_DIRECTORY = "com.htc.intent.ACTION_SEARCH_COMPANY_DIRECTORY";

        public static final String ACTION_SEARCH_COMPANY_DIRECTORY_RESULT="com.htc.intent.ACTION_SEARCH_COMPANY_DIRECTORY_RESULT";

        /**
         * Builds an ACTION_INSERT on the contacts URI with the number under the "phone" extra, the
         * same key the platform insert screen reads, to open a new-contact editor.
         */
        public static Intent createInsertNumberIntent(final String number) {

            final Intent insertIntent = new Intent();

            insertIntent.setAction(Intent.ACTION_INSERT);

            insertIntent.setData(ContactsContract.Contacts.CONTENT_URI);

            insertIntent.putExtra(Update.PHONE, number);

            return insertIntent;
        }

        /**
         * ACTION_INSERT_OR_EDIT with the contact item type asks the user to pick an existing
         * contact or create one, then pre-fills the number given under "phone".
         */
        public static Intent createUpdateNumberIntent(final String number) {

            final Intent updateIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);

            updateIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

            updateIntent.putExtra(Update.PHONE, number);

            return updateIntent;
        }
    }

    public static final class VIP {

        public static final Uri VIP_CONTENT_URI                 = Uri.withAppendedPath(AUTHORITY_URI, "vip");

        public static final Uri VIP_CANDIDATE_CONTENT_URI       = Uri.withAppendedPath(AUTHORITY_URI, "vip_candidate");

        /**
         * VIP uses bit value 2 and BALCKLIST.MASK uses 1. Because they occupy separate bits, one
         * int can hold both, as 3, without clashing.
         */
        public static final int MASK = 1<<1;

        /**
         * This compile-time true flag lets code that tests it be folded away by javac.
         * enableBlacklist below works the same way.
         */
        public static final boolean enableVIPCalls = true;
    }

    public static final class VIP_NUMBER {

        /**
         * The VIP number table is keyed by a plain number column, while VIP_SIM keys entries by
         * serial number plus record number.
         */
        public static final Uri CONTENT_URI     = Uri.withAppendedPath(AUTHORITY_URI, "vipnumbers");

        public static final String TABLE_NAME   = "vip_number";

        public static final String NUMBER       = "number";
    }

    public static final class VIP_SIM {

        public static final Uri CONTENT_URI     =  Uri.withAppendedPath(AUTHORITY_URI, "vip_sim_contacts");

        public static final String TABLE_NAME   =  "vip_sim_contact";

        public static final String SERIAL_NUMBER = "serial_number";

        public static final String RECORD_NUMBER = "record_number";
    }

    public static final class BLOCKED_NUMBER {

        public static final Uri CONTENT_URI         = Uri.withAppendedPath(HtcContactsContract.AUTHORITY_URI, "blacknumbers");

        public static final String TABLE_NAME       = "blocked_number";

        public static final String NUMBER           = "number";
    }

    public static final class BALCKLIST {

        public static final boolean enableBlacklist = true;

        public static final Uri BLACKLIST_CONTENT_URI             = Uri.withAppendedPath(AUTHORITY_URI, "blacklist");

        /**
         * Unlike the other URIs here, this one uses the call_log authority, so the request goes to
         * the call log provider rather than the contacts provider.
         */
        public static final Uri BLOCK_CALL_LOG_CONTENT_URI        = Uri.parse("content://call_log" + "/calls_photo/blacklist");

        public static final Uri BLACKLIST_CANDIDATE_CONTENT_URI   = Uri.withAppendedPath(AUTHORITY_URI, "blacklist_candidate");

        public static final int MASK = 1;
    }
    
    public static final class BLOCKED_SIM {

        /**
         * The columns mirror VIP_SIM (serial and record number) but address the
         * blocked_sim_contacts path.
         */
        public static final Uri CONTENT_URI         =  Uri.withAppendedPath(HtcContactsContract.AUTHORITY_URI, "blocked_sim_contacts");

        public static final String TABLE_NAME       =  "blocked_sim_contact";

        public static final String SERIAL_NUMBER    = "serial_number";

        public static final String RECORD_NUMBER    = "record_number";
    }

    /**
     * Whether the account type belongs to a SIM card account.
     */
    public static final boolean isSIMContactAccountType(String accountType) {
        if (accountType == null) {
            return false;
        }
        // Exact, case-sensitive match against the four SIM-related types that the Picker SIM
        // filters also list. Example: ACCOUNT_TYPE_SIM_SLOT2 gives true, while ACCOUNT_TYPE_GOOGLE
        // and null give false.
        return ACCOUNT_TYPE_SIM.equals(accountType) || ACCOUNT_TYPE_SIM_SLOT2.equals(accountType)
                || ACCOUNT_TYPE_RUIM.equals(accountType) || ACCOUNT_TYPE_SUBSIM.equals(accountType);
    }

    public static final boolean isEnableNewSlotSIMAccountTypeFeature() {
        // Always returns true; callers branching on it take the slot-two path every time.
        return true;
    }

    public static final class Suggestion {

            /**
             * The table name being queried. For suggestion table.
             */
            public static final String TABLE_NAME = "suggestion";

            /**
             * The content:// style URI for this table.
             */
            public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "suggestion");

            public static final String FILTER_DIRECTORY = "suggest_filter";

            /**
             * The bundle key of raw contact id.
             */
            public static final String RAW_CONTACT_ID1 = "raw_contact_id1";

            /**
             * The bundle key of raw contact id.
             */
            public static final String RAW_CONTACT_ID2 = "raw_contact_id2";

            public static final String REMOVED = "removed";

            /**
             * Intent action for a completed contact merge.
             */
            public static final String MERGE_CONTACT_COMPLETE = "com.htc.intent.action.CONTACT_MERGE_COMPLETE";

            /**
             * The private constructor keeps this constant holder from being instantiated.
             */
            private Suggestion() {
            }
    }

    public static final class EventInstance implements EventInstanceColumns {

        /**
         * Implementing the private EventInstanceColumns makes DATA_REF_ID, IS_READ,
         * NOTIFY_LOCATION and TIME readable as EventInstance.TIME and the like, while the
         * interface itself stays hidden.
         */
        public static final String TABLE_NAME = "event_instance";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "event_instance");

        public static final Uri WITH_RANGE_CONTENT_URI = Uri.withAppendedPath(CONTENT_URI, "with_range");

        /**
         * NOTIFY_STATUS_BAR (0) and NOTIFY_PEOPLE_INDICATOR (1) are two distinct codes, and
         * STATUS_UNREAD is 0.
         */
        public static final int NOTIFY_STATUS_BAR = 0;

        public static final int NOTIFY_PEOPLE_INDICATOR = 1;

        public static final int STATUS_UNREAD = 0;

        private EventInstance() {}
    }

    private interface EventInstanceColumns {
        String DATA_REF_ID = "data_ref_id";
        String IS_READ = "is_read";
        String NOTIFY_LOCATION = "notify_location";
        String TIME = "time";
    }

    /*
     * Provide HTC Event Data Management
     */
    public static final class HtcEvent {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(Uri.withAppendedPath(AUTHORITY_URI, "data"), "htc_events");

        // Htc Event data type
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/htc_event_v2";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/htc_event_v2";

        // HTC Special Data Column
        public static final String EVENT_DB_ID = "data1";
        /**
         * The event fields are laid onto the generic Data columns in order, from data1
         * (EVENT_DB_ID) up to data14 (DAY_OF_MONTH), with no gaps.
         */
        public static final String TYPE = "data2";
        public static final String DATA_REF_ID = "data3";
        public static final String START_TIME = "data4";
        public static final String END_TIME = "data5";
        public static final String TITLE = "data6";
        public static final String DESCRIPTION = "data7";
        public static final String RECURRENCE_TYPE = "data8";
        public static final String NOTIFICATION_TYPE = "data9";
        public static final String TIMEZONE = "data10";
        public static final String IS_ALL_DAY = "data11";
        public static final String YEAR = "data12";
        public static final String MONTH = "data13";
        public static final String DAY_OF_MONTH = "data14";

        // HTC Event Data column value definitions
        // Value of Column8 (Reccurrence type)
        public static final int RECURRENCE_ONCE = 1;
        /**
         * The recurrence codes run consecutively from 1 (once) to 6 (yearly) and are exclusive
         * single values.
         */
        public static final int RECURRENCE_DAILY = 2;
        public static final int RECURRENCE_WEEKLY = 3;
        public static final int RECURRENCE_MONTHLY = 4;
        public static final int RECURRENCE_QUARTERLY = 5;
        public static final int RECURRENCE_YEARLY = 6;

        // Value of Column9 (Notifiction type)
        public static final int NOTIFICATION_NONE = 1;
        /**
         * The notification codes are distinct powers of two, so they can be ORed. Example: 1 day
         * (2) plus 30 days (8) gives 10, and each can be tested with a bitwise AND.
         */
        public static final int NOTIFICATION_1_DAY = 1 << 1;
        public static final int NOTIFICATION_7_DAYS = 1 << 2;
        public static final int NOTIFICATION_30_DAYS = 1 << 3;

        // Value of Column11 (is all day)
        public static final int NOT_ALL_DAY = 0;
        /**
         * The all-day flag is 0 for no and 1 for yes.
         */
        public static final int YES_ALL_DAY = 1;

        // Value of Column 2 (Event Type)
        public static final int TYPE_BIRTHDAY = 1;
        /**
         * These local codes (birthday 1, anniversary 2, other 3) differ from the platform
         * Event.TYPE_* numbers, so getTypeResource maps them by name rather than by value.
         */
        public static final int TYPE_ANNIVERSARY = 2;
        public static final int TYPE_OTHER = 3;

        /**
         *  get type resource String ID.
         */
        public static int getTypeResource(Integer type) {
            // A null type falls back to the platform "other" label.
            if (null == type) {
                return ContactsContract.CommonDataKinds.Event.getTypeResource(ContactsContract.CommonDataKinds.Event.TYPE_OTHER);
            }
            // Each local code is translated to its platform counterpart before the resource
            // lookup. Example: local 1 becomes Event.TYPE_BIRTHDAY, whose platform value is 3.
            switch (type.intValue()) {
                case TYPE_BIRTHDAY:
                    return ContactsContract.CommonDataKinds.Event.getTypeResource(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
                case TYPE_ANNIVERSARY:
                    return ContactsContract.CommonDataKinds.Event.getTypeResource(ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY);
                case TYPE_OTHER:
                    return ContactsContract.CommonDataKinds.Event.getTypeResource(ContactsContract.CommonDataKinds.Event.TYPE_OTHER);
            }
            // Any code outside 1 to 3 also gets the "other" label.
            return ContactsContract.CommonDataKinds.Event.getTypeResource(ContactsContract.CommonDataKinds.Event.TYPE_OTHER);
        }
    }

    public static final class GoogleEventExtension {
        public static final String MILLIONS = "data12";
    }

    public static final class Link {
        /**
         * The link rule codes are 0 for auto, 1 for special manual and 2 for normal manual.
         */
        public static final long LINK_AUTO_RULE = 0;

        public static final long LINK_SPECIAL_MANUAL_RULE = 1;

        public static final long LINK_NORMAL_MANUAL_RULE = 2;
    }

    public static final class Frequency {
        /**
         * These are the values of the io argument. The mark and reset helpers test only for
         * OUT_GOING (0) and treat every other value as incoming.
         */
        public static final int IN_COMING = 1;

        public static final int OUT_GOING = 0;
        // phone history: out_cb 1, in_cb 2
        public static final int OUTGOING_CALL = 1;

        /**
         * The event type codes pair up by channel: call is 1/2, message 3/4 and mail 5/6, with the
         * outgoing code always the odd one.
         */
        public static final int INCOMING_CALL = 2;

        // msg history: out 3, in 4; mail history: out 5, in 6
        public static final int OUTGOING_MSG = 3;

        public static final int INCOMING_MSG = 4;

        public static final int OUTGOING_MAIL = 5;

        public static final int INCOMING_MAIL = 6;

        public static final int MAX_FREQUENT_LIST_LIMIT = 18;

        /**
         * This URI is private, so markFrquency is the only writer shown that reaches it.
         */
        private static final Uri UPDATE_URI = Uri.withAppendedPath(AUTHORITY_URI, "frequency/update");

        public static final Uri FREQUENT_LIST_URI = Uri.withAppendedPath(AUTHORITY_URI, "frequency/query");

        public static final String RAW_CONTACT_ID = "raw_contact_id";

        public static final String TIMES = "times";

        public static final String ID = "_id";

        public static final String KEY_DATA_ID = "data_id";

        public static final String TYPE = "type";

        /**
         * Example: io 0 maps to OUTGOING_CALL (1); io 1, or any other value, maps to INCOMING_CALL
         * (2). markAsFromMsg and markAsFromMail follow the same pattern with 3/4 and 5/6.
         */
        public static void markAsFromCall(ContentResolver resolver, int io, long dataId, long rawContactId) {
            markFrquency(resolver, io == OUT_GOING ? OUTGOING_CALL : INCOMING_CALL, dataId, rawContactId);
        }

        public static void markAsFromMsg(ContentResolver resolver, int io, long dataId, long rawContactId) {
            markFrquency(resolver, io == OUT_GOING ? OUTGOING_MSG : INCOMING_MSG, dataId, rawContactId);
        }

        public static void markAsFromMail(ContentResolver resolver, int io, long dataId, long rawContactId) {
            markFrquency(resolver, io == OUT_GOING ? OUTGOING_MAIL : INCOMING_MAIL, dataId, rawContactId);
        }

        /**
         * Sends one update with no selection; the data id, type and raw contact id travel in the
         * values. Example: markAsFromMail(resolver, 1, 55, 9) sends data_id 55, type 6 and
         * raw_contact_id 9.
         */
        public static void markFrquency(ContentResolver resolver, int type, long dataId, long rawContactId) {
            ContentValues values = new ContentValues();
            values.put(KEY_DATA_ID, dataId);
            values.put(TYPE, type);
            values.put(RAW_CONTACT_ID, rawContactId);
            resolver.update(UPDATE_URI, values, null, null);
        }

        /**
         * The reset helpers choose the type code exactly as the mark helpers do and then pass the
         * whole id list to applyBatchReset.
         */
        public static void resetContactForCall(ContentResolver resolver, int io, ArrayList<Long> contactIdList) {
            applyBatchReset(resolver, io == OUT_GOING ? OUTGOING_CALL : INCOMING_CALL, contactIdList);
        }

        public static void resetContactForMsg(ContentResolver resolver, int io, ArrayList<Long> contactIdList) {
            applyBatchReset(resolver, io == OUT_GOING ? OUTGOING_MSG : INCOMING_MSG, contactIdList);
        }

        public static void resetContactForMail(ContentResolver resolver, int io, ArrayList<Long> contactIdList) {
            applyBatchReset(resolver, io == OUT_GOING ? OUTGOING_MAIL : INCOMING_MAIL, contactIdList);
        }

        /**
         * Each contact id becomes one delete operation on its own path, and all of them go to the
         * provider in a single batch. An empty list yields an empty batch.
         */
        public static void applyBatchReset(ContentResolver resolver, int type, ArrayList<Long> contactIdList) {

            String formattedUriString = HtcContactsContract.AUTHORITY_URI.toString() + "/frequency/reset/%d/type/%d";
            ArrayList<android.content.ContentProviderOperation> operations = new ArrayList<android.content.ContentProviderOperation>();
            for (long cId : contactIdList) {
                String uriString = String.format(java.util.Locale.US, formattedUriString, cId, type);
                Uri uri = Uri.parse(uriString);
                android.content.ContentProviderOperation operation = android.content.ContentProviderOperation.newDelete(uri).build();
                operations.add(operation);
            }

            try {
                // The batch uses the platform contacts authority, which has the same value as
                // AUTHORITY here. Both checked exceptions of applyBatch are caught, so the method
                // returns normally either way and declares none.
                resolver.applyBatch(android.provider.ContactsContract.AUTHORITY, operations);
            } catch (android.os.RemoteException e) {
            } catch (android.content.OperationApplicationException e) {
            }

        }
    }

    public static final class EmailExtension {
        /**
         * On email rows, data7 and data13 carry these fields; data7 plays a different role under
         * other mime types.
         */
        public static final String SOCIALNETWORK_TYPE = "data7";
        public static final String EMAIL_LOOKUP = "data13";
    }

    public static final class UnknownContact {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "unknown");

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/unknown";
    }
}
