/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), the host's part:
 * the app's manifest does not declare it; tests and the start command register it. It keeps real
 * rows in ContactsDatabase and answers the URIs, columns, selections and sort orders the app uses.
 */
package host.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.DisplayNameSources;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ContactsStandInProvider extends ContentProvider {

    public static final String AUTHORITY = ContactsContract.AUTHORITY;
    static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    private static final int CONTACTS = 1, CONTACT_ID = 2, CONTACT_DATA = 3, CONTACT_LOOKUP = 4,
            CONTACT_LOOKUP_ID = 5, CONTACT_FILTER = 6, CONTACT_WITH = 7, CONTACT_STREQUENT = 8,
            CONTACT_GROUP = 9, CONTACT_LOOKUP_DATA = 10,
            RAW_CONTACTS = 20, RAW_CONTACT_ID = 21, RAW_CONTACT_DATA = 22, RAW_CONTACT_ENTITIES = 23,
            DATA = 30, DATA_ID = 31, PHONES = 32, PHONE_ID = 33, PHONE_FILTER = 34, EMAILS = 35, EMAIL_ID = 36,
            EMAIL_FILTER = 37, EMAIL_LOOKUP = 38, POSTALS = 39, POSTAL_ID = 40,
            GROUPS = 50, GROUP_ID = 51, GROUPS_SUMMARY = 52,
            PHONE_LOOKUP = 60, AGGREGATION_EXCEPTIONS = 61,
            PROFILE = 70, PROFILE_DATA = 71, PROFILE_RAW_CONTACTS = 72, PROFILE_NAME = 73, PROFILE_RAW_CONTACT_DATA = 74,
            DIALER_CONTACTS = 80, DIALER_PHONES = 81, DIALER_EMAILS = 82, DIALER_CALLLOGS = 83,
            FAVORITE = 90, GROUP_TITLE_MEMBERS = 91, GROUP_TITLES = 92, GROUP_TITLE = 93, GROUP_TITLE_MEMBERSHIP = 94,
            NAME_ORDER = 95, NAME_ORDER_UPDATE = 96, SEARCH_CONFIG = 97, SPEED_DIAL = 98, SPEED_DIAL_ID = 99,
            SPEED_DIAL_LOCATION = 100, IP_DIAL = 101, IP_DIAL_ID = 102, CONTACT_MARK = 103, CONTACT_EXT_DATA = 104,
            FREQUENCY_CONFIG = 105, FREQUENCY_CONFIG_UPDATE = 106, ACCOUNT_COUNTS = 107, CONTACT_WITH_DATAS = 108,
            PICKER = 109, GROUP_TITLE_DATA = 110, CONTACT_PHOTO = 111, DISPLAY_PHOTO = 112, PHOTO_DIMENSIONS = 113,
            CONTACT_NAME = 114, CONTACT_ACCOUNTS = 115, GROUP_CANDIDATES = 116, MY_CONTACT_IDS = 117,
            SUGGESTIONS = 118, CONTACT_SUGGESTIONS = 119, MEMBER_ORDER = 120, SETTINGS = 121, FREQUENCY_UPDATE = 122,
            FREQUENCY_RESET = 123, FREQUENT = 124, EVENTS = 125, EVENTS_IN_RANGE = 126, UNKNOWN = 127,
            VCARD = 128, MULTI_VCARD = 129, PROFILE_VCARD = 130, NAME_LOOKUP = 131, GROUP_EXT = 132, DIRECTORIES = 133,
            CONTACT_ENTITIES = 134, CONTACT_LOOKUP_ENTITIES = 135, RAW_CONTACT_ENTITY = 136, RAW_CONTACT_LIST = 137;

    /** Account types of the social networks a contact can be linked to. */
    private static final String SOCIAL_NETWORKS = "('com.htc.socialnetwork.facebook', 'com.htc.htctwitter',"
            + " 'com.htc.socialnetwork.plurk', 'com.htc.socialnetwork.flickr', 'com.facebook.auth.login',"
            + " 'com.twitter.android.auth.login', 'com.htc.socialnetwork.qqweibo', 'com.htc.socialnetwork.qqim',"
            + " 'com.htc.socialnetwork.chinasns', 'com.htc.KaixinFriendStream', 'com.htc.friendstream.renrenwebplugin',"
            + " 'com.htc.friendstream.sinaweiboplugin')";

    /** Tables read and written as they are: path → table, path/# → one row (a code of 300 + i). */
    private static final String[][] PLAIN_TABLES = {
        {"blacknumbers", "blocked_number"}, {"vipnumbers", "vip_number"},
        {"blocked_sim_contacts", "blocked_sim_contact"}, {"vip_sim_contacts", "vip_sim_contact"},
        {"private_sim_contact", "private_sim_contact"}, {"status_updates", "status_updates"},
        {"status_update_sn", "status_updates"}, {"peopleyouknow/plugins", "pyk_plugins"},
        {"peopleyouknow/suggestion_requests", "pyk_suggestion_requests"}, {"peopleyouknow/suggestionlist", "pyk_suggestion_list"},
        {"peopleyouknow/friend_details", "pyk_friend_details"}, {"peopleyouknow/datamark", "pyk_datamark"},
    };
    private static final int PLAIN = 200, PLAIN_ID = 300;

    /** Lists of contacts by a flag of theirs, blocked (sent to voicemail) or VIP, each with its numbers, and those not in them. */
    private static final String[][] CONTACT_MARKS = {
        {"blacklist", "send_to_voicemail = 1"}, {"blacklist_candidate", "send_to_voicemail = 0"},
        {"vip", "vip = 1"}, {"vip_candidate", "vip = 0"},
    };

    /** The size, in pixels, that photos are kept at. */
    private static final int PHOTO_SIZE = 720;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        UriMatcher m = MATCHER;
        String a = AUTHORITY;
        m.addURI(a, "contacts", CONTACTS);
        m.addURI(a, "contacts/simple/list", CONTACTS);
        m.addURI(a, "contacts/simple/list/*", CONTACT_FILTER);
        m.addURI(a, "contacts/all_contacts", CONTACTS);
        m.addURI(a, "contacts/all_contacts/*", CONTACT_FILTER);
        m.addURI(a, "contacts/#", CONTACT_ID);
        m.addURI(a, "contacts/#/data", CONTACT_DATA);
        m.addURI(a, "contacts/#/entities", CONTACT_ENTITIES);
        m.addURI(a, "contacts/lookup/*", CONTACT_LOOKUP);
        m.addURI(a, "contacts/lookup/*/#", CONTACT_LOOKUP_ID);
        m.addURI(a, "contacts/lookup/*/data", CONTACT_LOOKUP_DATA);
        m.addURI(a, "contacts/lookup/*/entities", CONTACT_LOOKUP_ENTITIES);
        m.addURI(a, "contacts/lookup/*/#/data", CONTACT_LOOKUP_DATA);
        m.addURI(a, "contacts/lookup/*/#/entities", CONTACT_LOOKUP_DATA);
        m.addURI(a, "contacts/filter", CONTACTS);
        m.addURI(a, "contacts/filter/*", CONTACT_FILTER);
        m.addURI(a, "contacts/with/*", CONTACT_WITH);
        m.addURI(a, "contacts/with/*/*", CONTACT_WITH);
        m.addURI(a, "contacts/strequent", CONTACT_STREQUENT);
        m.addURI(a, "contacts/strequent/filter/*", CONTACT_STREQUENT);
        m.addURI(a, "contacts/group/*", CONTACT_GROUP);
        m.addURI(a, "strong_query_contacts", CONTACTS);
        m.addURI(a, "strong_query_contacts/*", CONTACT_FILTER);
        m.addURI(a, "raw_contacts", RAW_CONTACTS);
        m.addURI(a, "raw_contacts/raw", RAW_CONTACTS);
        m.addURI(a, "raw_contacts/#", RAW_CONTACT_ID);
        m.addURI(a, "raw_contacts/#/data", RAW_CONTACT_DATA);
        m.addURI(a, "raw_contacts/#/entity", RAW_CONTACT_ENTITY);
        m.addURI(a, "raw_contact_entities", RAW_CONTACT_ENTITIES);
        m.addURI(a, "data", DATA);
        m.addURI(a, "data/#", DATA_ID);
        m.addURI(a, "data/phones", PHONES);
        m.addURI(a, "data/phones/#", PHONE_ID);
        m.addURI(a, "data/phones/filter", PHONES);
        m.addURI(a, "data/phones/filter/*", PHONE_FILTER);
        m.addURI(a, "data/emails", EMAILS);
        m.addURI(a, "data/emails/#", EMAIL_ID);
        m.addURI(a, "data/emails/lookup/*", EMAIL_LOOKUP);
        m.addURI(a, "data/emails/filter", EMAILS);
        m.addURI(a, "data/emails/filter/*", EMAIL_FILTER);
        m.addURI(a, "data/postals", POSTALS);
        m.addURI(a, "data/postals/#", POSTAL_ID);
        m.addURI(a, "groups", GROUPS);
        m.addURI(a, "groups/#", GROUP_ID);
        m.addURI(a, "groups_raw", GROUPS);
        m.addURI(a, "groups_summary", GROUPS_SUMMARY);
        m.addURI(a, "groups_name_summary", GROUPS_SUMMARY);
        m.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
        m.addURI(a, "aggregation_exceptions", AGGREGATION_EXCEPTIONS);
        m.addURI(a, "aggregation_exceptions_manual/#", AGGREGATION_EXCEPTIONS);
        m.addURI(a, "profile", PROFILE);
        m.addURI(a, "profile/data", PROFILE_DATA);
        m.addURI(a, "profile/raw_contacts", PROFILE_RAW_CONTACTS);
        m.addURI(a, "profile/raw_contacts/#/data", PROFILE_RAW_CONTACT_DATA);
        m.addURI(a, "profile/profile_name_raw_contact_id_correction", PROFILE_NAME);
        m.addURI(a, "contacts/mycontact_ids_cache", MY_CONTACT_IDS);
        m.addURI(a, "suggestion", SUGGESTIONS);
        m.addURI(a, "suggestion/#", CONTACT_SUGGESTIONS);
        m.addURI(a, "update_member_order", MEMBER_ORDER);
        m.addURI(a, "settings", SETTINGS);
        m.addURI(a, "frequency/update", FREQUENCY_UPDATE);
        m.addURI(a, "frequency/reset/#/type/#", FREQUENCY_RESET);
        m.addURI(a, "frequency/query", FREQUENT);
        m.addURI(a, "contacts/as_vcard/*", VCARD);
        m.addURI(a, "contacts/as_multi_vcard/*", MULTI_VCARD);
        m.addURI(a, "profile/as_vcard", PROFILE_VCARD);
        m.addURI(a, "data/display_name/lookup/*", NAME_LOOKUP);
        m.addURI(a, "directories", DIRECTORIES);
        m.addURI(a, "directories_enterprise", DIRECTORIES);
        m.addURI(a, "directories/#", DIRECTORIES);
        m.addURI(a, "unknown", UNKNOWN);
        m.addURI(a, "unknown/*", UNKNOWN);
        m.addURI(a, "event_instance", EVENTS);
        m.addURI(a, "event_instance/with_range", EVENTS_IN_RANGE);
        m.addURI(a, "dialer/contacts", DIALER_CONTACTS);
        m.addURI(a, "dialer/phones", DIALER_PHONES);
        m.addURI(a, "dialer/emails", DIALER_EMAILS);
        m.addURI(a, "dialer/calllogs", DIALER_CALLLOGS);
        m.addURI(a, "contacts/favorite", FAVORITE);
        m.addURI(a, "contacts/order_group_favorite_contact/*", GROUP_TITLE_MEMBERS);
        m.addURI(a, "contacts/order_group_favorite_contact/*/*", GROUP_TITLE_MEMBERS);
        m.addURI(a, "groups_name_list", GROUP_TITLES);
        m.addURI(a, "groups_name_summary/*", GROUP_TITLE);
        m.addURI(a, "groups_name_count/*", GROUP_TITLE);
        m.addURI(a, "groups_member/name", GROUP_TITLE_MEMBERSHIP);
        m.addURI(a, "contacts/display/sort/order/query", NAME_ORDER);
        m.addURI(a, "contacts/display/sort/order/update", NAME_ORDER_UPDATE);
        m.addURI(a, "contacts/search_config", SEARCH_CONFIG);
        m.addURI(a, "speed_dial", SPEED_DIAL);
        m.addURI(a, "speed_dial/#", SPEED_DIAL_ID);
        m.addURI(a, "speed_dial/location/#", SPEED_DIAL_LOCATION);
        m.addURI(a, "ip_dial", IP_DIAL);
        m.addURI(a, "ip_dial/#", IP_DIAL_ID);
        for (int i = 0; i < PLAIN_TABLES.length; i++) {
            m.addURI(a, PLAIN_TABLES[i][0], PLAIN + i);
            m.addURI(a, PLAIN_TABLES[i][0] + "/#", PLAIN_ID + i);
        }
        for (String[] mark : CONTACT_MARKS) {
            m.addURI(a, mark[0], CONTACT_MARK);
            m.addURI(a, mark[0] + "/*", CONTACT_MARK);
        }
        // contacts with (or without) an HTC data row of the kind given as data1
        m.addURI(a, "htc_contact_mimetype", CONTACT_EXT_DATA);
        m.addURI(a, "htc_contact_mimetype/*", CONTACT_EXT_DATA);
        m.addURI(a, "htc_contact_mimetype_candidate", CONTACT_EXT_DATA);
        m.addURI(a, "htc_contact_mimetype_candidate/*", CONTACT_EXT_DATA);
        m.addURI(a, "raw_contacts/raw", RAW_CONTACTS);
        m.addURI(a, "raw_contacts/raw_contact_list", RAW_CONTACT_LIST);
        m.addURI(a, "rawcontact/counts", ACCOUNT_COUNTS);
        m.addURI(a, "contacts/with_datas", CONTACT_WITH_DATAS);
        m.addURI(a, "contacts/with_datas/*", CONTACT_WITH_DATAS);
        m.addURI(a, "contacts/picker/*", PICKER);
        m.addURI(a, "contacts/picker/*/*", PICKER);
        m.addURI(a, "contacts/picker/group/allmessage", PICKER);
        for (String kind : new String[] {"allphone", "allmail", "allmessage"}) {
            m.addURI(a, "contacts/" + kind, PICKER);
            m.addURI(a, "contacts/" + kind + "/*", PICKER);
        }
        m.addURI(a, "group_ext_table", GROUP_EXT);
        m.addURI(a, "group/data/*", GROUP_TITLE_DATA);
        m.addURI(a, "contacts/group_with_favorite/*", GROUP_TITLE_MEMBERS);
        m.addURI(a, "group_with_favorite", GROUPS);
        m.addURI(a, "contacts/#/photo", CONTACT_PHOTO);
        m.addURI(a, "display_photo/#", DISPLAY_PHOTO);
        m.addURI(a, "photo_dimensions", PHOTO_DIMENSIONS);
        m.addURI(a, "contacts/contacts_info/#", CONTACT_NAME);
        m.addURI(a, "frequency/config/query", FREQUENCY_CONFIG);
        for (String kind : new String[] {"linked_to", "linked_sn", "exclude_account", "with_account_types"}) {
            m.addURI(a, "contacts/" + kind, CONTACT_ACCOUNTS);
            m.addURI(a, "contacts/" + kind + "/*", CONTACT_ACCOUNTS);
        }
        m.addURI(a, "contacts/favorite_candidate", CONTACTS);
        m.addURI(a, "contacts/favorite_candidate/*", CONTACT_FILTER);
        // <group title>/(<excluded ids>)/(<included ids>)[/<filter>]: contacts that can join the group
        m.addURI(a, "GGroupExcludeMemberList/*/*/*", GROUP_CANDIDATES);
        m.addURI(a, "GGroupExcludeMemberList/*/*/*/*", GROUP_CANDIDATES);
        m.addURI(a, "add_member_with_groups/*/*/*", GROUP_CANDIDATES);
        m.addURI(a, "add_member_with_groups/*/*/*/*", GROUP_CANDIDATES);
        m.addURI(a, "frequency/config/update", FREQUENCY_CONFIG_UPDATE);
    }

    /** Contacts of the people list exclude the user's own profile. */
    private static final String NOT_PROFILE = "is_user_profile = 0";

    private ContactsDatabase mContacts;
    private ContactsDatabase mProfile;

    @Override
    public boolean onCreate() {
        mContacts = ContactsDatabase.get(getContext(), false);
        mProfile = ContactsDatabase.get(getContext(), true);
        return true;
    }

    /** The profile's paths and rows (by their ids) are kept in the profile database. */
    private ContactsDatabase db(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match >= PROFILE && match <= PROFILE_RAW_CONTACT_DATA || match == MY_CONTACT_IDS) return mProfile;
        for (String segment : uri.getPathSegments()) {
            if (TextUtils.isDigitsOnly(segment) && segment.length() > 0 && segment.length() < 20
                    && ContactsContract.isProfileId(Long.parseLong(segment))) {
                return mProfile;
            }
        }
        Long raw = values == null ? null : values.getAsLong("raw_contact_id");
        return raw != null && ContactsContract.isProfileId(raw) ? mProfile : mContacts;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS: case CONTACT_FILTER: case CONTACT_WITH: return ContactsContract.Contacts.CONTENT_TYPE;
            case CONTACT_ID: case CONTACT_LOOKUP: case CONTACT_LOOKUP_ID: return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
            case RAW_CONTACTS: return ContactsContract.RawContacts.CONTENT_TYPE;
            case RAW_CONTACT_ID: return ContactsContract.RawContacts.CONTENT_ITEM_TYPE;
            case PHONES: case PHONE_FILTER: return Phone.CONTENT_TYPE;
            case EMAILS: case EMAIL_FILTER: return Email.CONTENT_TYPE;
            case GROUPS: case GROUPS_SUMMARY: return ContactsContract.Groups.CONTENT_TYPE;
            case GROUP_ID: return ContactsContract.Groups.CONTENT_ITEM_TYPE;
            case PHONE_LOOKUP: return PhoneLookup.CONTENT_TYPE;
            case UNKNOWN: return "vnd.android.cursor.item/unknown";
            case GROUP_TITLE: return "vnd.android.cursor.item/group_name_summary";
            case IP_DIAL: return "vnd.android.cursor.dir/contact_ip_dial";
            case IP_DIAL_ID: return "vnd.android.cursor.item/contact_ip_dial";
            case SPEED_DIAL: return "vnd.android.cursor.dir/contact_speed_dial";
            case SPEED_DIAL_ID: return "vnd.android.cursor.item/contact_speed_dial";
            case SPEED_DIAL_LOCATION: return "vnd.android.cursor.item/contact_speed_dial-location";
            case DATA_ID: case PHONE_ID: case EMAIL_ID: case POSTAL_ID: {
                Cursor c = query(uri, new String[] {"mimetype"}, null, null, null);
                try {
                    return c.moveToFirst() ? c.getString(0) : null;
                } finally {
                    c.close();
                }
            }
            default: return null;
        }
    }

    private static String filterOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 0 ? segments.get(segments.size() - 1) : "";
    }

    /** Adds a value to the statement's arguments and stands in its place. */
    private static String bind(List<String> args, Object value) {
        args.add(String.valueOf(value));
        return "?";
    }

    /** The provider's own arguments first, then the caller's, as their places follow in the statement. */
    private static String[] args(List<String> own, String[] callers) {
        List<String> all = new ArrayList<>(own);
        if (callers != null) all.addAll(Arrays.asList(callers));
        return all.toArray(new String[0]);
    }

    /** Places for the values, bound in turn ("?, ?"). */
    private static String placesFor(String[] values, List<String> a) {
        StringBuilder places = new StringBuilder();
        for (int i = 0; values != null && i < values.length; i++) places.append(i > 0 ? ", " : "").append(bind(a, values[i]));
        return places.toString();
    }

    /** "(3,7)" as places for its ids (none: a list that holds nothing). */
    private static String idsIn(String list, List<String> a) {
        StringBuilder places = new StringBuilder();
        for (String id : list.replaceAll("[()\\s]", "").split(",")) {
            if (TextUtils.isDigitsOnly(id) && !id.isEmpty()) places.append(places.length() > 0 ? ", " : "").append(bind(a, id));
        }
        return places.length() > 0 ? places.toString() : "-1"; // no id: NOT IN (NULL) would match nothing
    }

    /** Names that start with the filter, at the start or after a space. */
    private static String nameFilter(String column, String filter, List<String> a) {
        return "(" + column + " LIKE " + bind(a, filter + "%") + " OR " + column + " LIKE " + bind(a, "% " + filter + "%") + ")";
    }

    private static String accountFilter(Uri uri, List<String> a) {
        StringBuilder where = new StringBuilder(NOT_PROFILE);
        String type = uri.getQueryParameter("account_type");
        if (!TextUtils.isEmpty(type)) {
            where.append(" AND ext_account_Type = ").append(bind(a, type));
            String name = uri.getQueryParameter("account_name");
            if (!TextUtils.isEmpty(name)) {
                where.append(" AND ext_account_name = ").append(bind(a, name));
            }
        }
        if ("true".equals(uri.getQueryParameter("excludeSIM"))) {
            where.append(" AND IFNULL(ext_account_Type, '') NOT IN ('com.htc.contacts.sim',"
                    + " 'com.htc.contacts.sim_slot2', 'com.android.contacts.ruim', 'com.android.contacts.subsim')");
        }
        if ("true".equals(uri.getQueryParameter("excludeReadOnly"))) {
            where.append(" AND contact_is_read_only = 0");
        }
        if ("true".equals(uri.getQueryParameter("onlyPhone"))) {
            where.append(" AND has_phone_number = 1");
        }
        return where.toString();
    }

    /** Phone rows whose number matches the given number by its last digits. */
    private static String phoneMatch(String number, List<String> a) {
        return "mimetype = '" + ContactsDatabase.PHONE + "' AND min_match = "
                + bind(a, String.valueOf(ContactsDatabase.minMatch(number)));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String directory = uri.getQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY);
        if (directory != null && !"0".equals(directory) && !"1".equals(directory)) {
            // only the local directories are here: a remote or work directory has no rows
            return new android.database.MatrixCursor(projection != null ? projection : new String[] {"_id"});
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        List<String> a = new ArrayList<>();
        List<String> sortArgs = new ArrayList<>();
        String defaultSort = null;
        String groupBy = null;
        String table;
        String where;
        int match = MATCHER.match(uri);
        switch (match) {
            case CONTACTS:
                table = "view_contacts"; where = accountFilter(uri, a); defaultSort = "sort_key";
                break;
            case CONTACT_ID:
                table = "view_contacts"; where = "_id = " + bind(a, ContentUris.parseId(uri));
                break;
            case CONTACT_LOOKUP: case CONTACT_LOOKUP_ID:
                table = "view_contacts"; where = lookupWhere(uri, "_id", a);
                break;
            case CONTACT_FILTER:
                table = "view_contacts"; where = accountFilter(uri, a) + " AND " + nameFilter("display_name", filterOf(uri), a);
                defaultSort = "sort_key";
                break;
            case CONTACT_WITH: {
                // contacts/with/<mimetype>[/<filter>]: contacts having a data row of that kind
                List<String> seg = uri.getPathSegments();
                table = "view_contacts";
                where = accountFilter(uri, a) + " AND _id IN (SELECT contact_id FROM view_data WHERE mimetype = "
                        + bind(a, seg.get(2)) + ")";
                if (seg.size() > 3) where += " AND " + nameFilter("display_name", seg.get(3), a);
                defaultSort = "sort_key";
                break;
            }
            case CONTACT_STREQUENT:
                table = "view_contacts"; where = NOT_PROFILE + " AND (starred = 1 OR times_contacted > 0)";
                if (uri.getPathSegments().size() > 3) where += " AND " + nameFilter("display_name", filterOf(uri), a);
                defaultSort = "starred DESC, times_contacted DESC, sort_key";
                break;
            case CONTACT_GROUP:
                table = "view_contacts";
                where = NOT_PROFILE + " AND _id IN (SELECT v.contact_id FROM view_data v JOIN groups g ON g._id = v.data1"
                        + " WHERE v.mimetype = '" + ContactsDatabase.MEMBERSHIP + "' AND g.deleted = 0 AND g.title = "
                        + bind(a, filterOf(uri)) + ")";
                defaultSort = "sort_key";
                break;
            case CONTACT_DATA:
                table = "view_data"; where = "contact_id = " + bind(a, uri.getPathSegments().get(1));
                break;
            case CONTACT_LOOKUP_DATA:
                table = "view_data"; where = lookupWhere(uri, "contact_id", a);
                break;
            case RAW_CONTACTS:
                table = "view_raw_contacts"; where = NOT_PROFILE;
                break;
            case RAW_CONTACT_ID:
                table = "view_raw_contacts"; where = "_id = " + bind(a, ContentUris.parseId(uri));
                break;
            case RAW_CONTACT_DATA: case PROFILE_RAW_CONTACT_DATA:
                table = "view_data"; where = "raw_contact_id = " + bind(a, uri.getPathSegments().get(match == RAW_CONTACT_DATA ? 1 : 2));
                break;
            case RAW_CONTACT_ENTITIES:
                table = "view_entities"; where = NOT_PROFILE;
                break;
            case RAW_CONTACT_ENTITY:
                table = "view_entities"; where = "_id = " + bind(a, uri.getPathSegments().get(1));
                break;
            case CONTACT_ENTITIES:
                table = "view_entities"; where = "deleted = 0 AND contact_id = " + bind(a, uri.getPathSegments().get(1));
                break;
            case CONTACT_LOOKUP_ENTITIES:
                table = "view_entities"; where = "deleted = 0 AND " + lookupWhere(uri, "contact_id", a);
                break;
            case DATA: case DIALER_EMAILS: case DIALER_PHONES:
                table = "view_data"; where = match == DATA ? NOT_PROFILE : NOT_PROFILE + " AND mimetype = '"
                        + (match == DIALER_PHONES ? ContactsDatabase.PHONE : ContactsDatabase.EMAIL) + "'";
                break;
            case DATA_ID: case PHONE_ID: case EMAIL_ID: case POSTAL_ID:
                table = "view_data"; where = "_id = " + bind(a, ContentUris.parseId(uri));
                break;
            case PHONES: case EMAILS: case POSTALS:
                table = "view_data"; where = NOT_PROFILE + " AND mimetype = '" + kindOf(match) + "'";
                break;
            case PHONE_FILTER: {
                String filter = filterOf(uri);
                String digits = filter.replaceAll("[^0-9+]", "");
                table = "view_data";
                where = NOT_PROFILE + " AND mimetype = '" + ContactsDatabase.PHONE + "' AND (" + nameFilter("display_name", filter, a)
                        + (digits.isEmpty() ? "" : " OR REPLACE(REPLACE(REPLACE(data1, ' ', ''), '-', ''), '(', '') LIKE "
                        + bind(a, "%" + digits + "%")) + ")";
                defaultSort = "sort_key";
                break;
            }
            case EMAIL_FILTER:
                table = "view_data";
                where = NOT_PROFILE + " AND mimetype = '" + ContactsDatabase.EMAIL + "' AND (" + nameFilter("display_name", filterOf(uri), a)
                        + " OR " + nameFilter("data1", filterOf(uri), a) + ")";
                defaultSort = "sort_key";
                break;
            case EMAIL_LOOKUP:
                table = "view_data";
                where = "mimetype = '" + ContactsDatabase.EMAIL + "' AND data1 = " + bind(a, filterOf(uri));
                break;
            case GROUPS:
                table = "groups"; where = null;
                break;
            case GROUP_ID:
                table = "groups"; where = "_id = " + bind(a, ContentUris.parseId(uri));
                break;
            case GROUPS_SUMMARY:
                table = "view_groups"; where = null;
                break;
            case PHONE_LOOKUP:
                // phone_lookup/<number>: one row per matching phone, _id being the contact
                qb.setProjectionMap(null);
                table = "(SELECT contact_id AS _id, data_id, display_name, lookup, data1 AS number, data2 AS type,"
                        + " data3 AS label, data4 AS normalized_number, photo_id, photo_uri, photo_thumb_uri, starred,"
                        + " custom_ringtone, send_to_voicemail, has_phone_number, in_visible_group, in_default_directory,"
                        + " raw_contact_id, status_update_id, vip, ext_account_Type, ext_account_name, times_contacted,"
                        + " last_time_contacted, contact_presence, contact_status, mimetype, min_match"
                        + " FROM (SELECT _id AS data_id, * FROM view_data) WHERE " + NOT_PROFILE + ")";
                where = phoneMatch(filterOf(uri), a);
                break;
            case PROFILE:
                table = "view_contacts"; where = "is_user_profile = 1";
                break;
            case PROFILE_DATA:
                table = "view_data"; where = "is_user_profile = 1";
                break;
            case PROFILE_RAW_CONTACTS:
                table = "view_raw_contacts"; where = "is_user_profile = 1";
                break;
            case DIALER_CONTACTS:
                table = "view_dialer_contacts AS contacts"; where = NOT_PROFILE;
                break;
            case CONTACT_MARK: {
                List<String> seg = uri.getPathSegments();
                boolean vip = "vip".equals(seg.get(0));
                table = vip || "blacklist".equals(seg.get(0)) ? "(SELECT * FROM view_contacts UNION ALL "
                        + listedNumbers(db(uri, null).getReadableDatabase(), vip, a) + ")" : "view_contacts";
                where = NOT_PROFILE;
                for (String[] mark : CONTACT_MARKS) {
                    if (mark[0].equals(seg.get(0))) where += " AND " + mark[1];
                }
                if (seg.size() > 1) where += " AND " + nameFilter("display_name", seg.get(1), a);
                defaultSort = "sort_key";
                break;
            }
            case CONTACT_EXT_DATA: {
                List<String> seg = uri.getPathSegments();
                table = "view_contacts";
                where = NOT_PROFILE + " AND _id " + (seg.get(0).endsWith("_candidate") ? "NOT " : "")
                        + "IN (SELECT contact_id FROM view_data WHERE mimetype = 'com.htc.htccontacts/htc_data_ext'"
                        + " AND data1 = " + bind(a, String.valueOf(uri.getQueryParameter("data1"))) + ")";
                if (seg.size() > 1) where += " AND " + nameFilter("display_name", seg.get(1), a);
                defaultSort = "sort_key";
                break;
            }
            case FREQUENCY_CONFIG:
                table = "frequency_config"; where = null;
                break;
            case CONTACT_ACCOUNTS: {
                // contacts by the accounts of their raw contacts
                List<String> seg = uri.getPathSegments();
                String kind = seg.get(1);
                String accounts;
                if ("linked_sn".equals(kind)) {
                    accounts = "account_type IN " + SOCIAL_NETWORKS;
                } else if ("with_account_types".equals(kind)) {
                    StringBuilder types = new StringBuilder();
                    for (String type : String.valueOf(uri.getQueryParameter("PARAM_ACCOUNT_TYPES")).split(";")) {
                        types.append(types.length() > 0 ? ", " : "").append(bind(a, type));
                    }
                    accounts = "account_type IN (" + types + ")";
                } else {
                    accounts = "account_type = " + bind(a, String.valueOf(uri.getQueryParameter("account_type")));
                    String name = uri.getQueryParameter("account_name");
                    if (name != null) accounts += " AND account_name = " + bind(a, name);
                }
                table = "view_contacts";
                where = NOT_PROFILE + " AND _id " + ("exclude_account".equals(kind) ? "NOT " : "")
                        + "IN (SELECT contact_id FROM raw_contacts WHERE deleted = 0 AND " + accounts + ")";
                if (seg.size() > 2) where += " AND " + nameFilter("display_name", seg.get(2), a);
                defaultSort = "sort_key";
                break;
            }
            case GROUP_CANDIDATES: {
                List<String> seg = uri.getPathSegments();
                table = "view_contacts";
                where = NOT_PROFILE + " AND ((_id NOT IN (SELECT contact_id FROM view_group_members WHERE title = "
                        + bind(a, seg.get(1)) + ") AND _id NOT IN (" + idsIn(seg.get(2), a) + ")) OR _id IN ("
                        + idsIn(seg.get(3), a) + "))";
                if (seg.size() > 4) where += " AND " + nameFilter("display_name", seg.get(4), a);
                defaultSort = "sort_key";
                break;
            }
            case FREQUENT:
                table = "(SELECT c.*, f.times AS times FROM view_frequent f JOIN view_contacts c ON c._id = f.contact_id)";
                where = null;
                defaultSort = "times DESC";
                break;
            case EVENTS_IN_RANGE: case EVENTS:
                // with_range?e_start=yyyyMMdd&e_end=yyyyMMdd: the dates that fall in that span
                if (match == EVENTS_IN_RANGE) {
                    ContactsDatabase.events(db(uri, null).getWritableDatabase(), uri.getQueryParameter("e_start"),
                            uri.getQueryParameter("e_end"));
                }
                table = "view_event_instance"; where = null; defaultSort = "time";
                break;
            case DIRECTORIES:
                table = "directories";
                where = uri.getPathSegments().size() > 1 ? "_id = " + bind(a, ContentUris.parseId(uri)) : null;
                break;
            case GROUP_EXT:
                // the groups' own settings (the notification light)
                table = "(SELECT _id AS group_id, title, group_led FROM groups WHERE deleted = 0)"; where = null;
                break;
            case NAME_LOOKUP:
                // structured names equal to the given display name
                table = "view_data";
                where = "mimetype = '" + ContactsDatabase.NAME + "' AND data1 = " + bind(a, filterOf(uri));
                break;
            case MY_CONTACT_IDS:
                table = "raw_contacts"; where = "deleted = 0";
                break;
            case RAW_CONTACT_LIST:
                // the raw contacts of the contacts joined from more than one, with their contact's name and photo
                table = "(SELECT r.*, c.display_name AS contact_display_name, c.photo_id AS contact_photo_id,"
                        + " c.sort_key AS contact_sort_key FROM view_raw_contacts r JOIN view_contacts c ON c._id = r.contact_id"
                        + " WHERE r.deleted = 0 AND r.is_user_profile = 0 AND (SELECT COUNT(*) FROM raw_contacts o"
                        + " WHERE o.contact_id = r.contact_id AND o.deleted = 0) > 1)";
                where = null; defaultSort = "contact_sort_key, contact_id, _id";
                projection = null; // the lists read the contact's name and photo beside the columns they ask for
                break;
            case SUGGESTIONS: {
                // suggestion_type 0 lists the pairs to suggest, 1 the dismissed ones
                ContactsDatabase.refreshSuggestions(db(uri, null).getWritableDatabase());
                table = "suggestion s JOIN raw_contacts raw_contacts1 ON raw_contacts1._id = s.raw_contact_id1"
                        + " JOIN view_contacts contacts1 ON contacts1._id = raw_contacts1.contact_id"
                        + " JOIN raw_contacts account1 ON account1._id = s.raw_contact_id1"
                        + " JOIN raw_contacts raw_contacts2 ON raw_contacts2._id = s.raw_contact_id2"
                        + " JOIN view_contacts contacts2 ON contacts2._id = raw_contacts2.contact_id"
                        + " JOIN raw_contacts account2 ON account2._id = s.raw_contact_id2";
                String type = uri.getQueryParameter("suggestion_type");
                where = "s.removed = " + ("1".equals(type) ? 1 : 0);
                defaultSort = "raw_contacts1.contact_id, raw_contacts2.contact_id";
                break;
            }
            case CONTACT_SUGGESTIONS: {
                // the contacts suggested for linking with this one
                ContactsDatabase.refreshSuggestions(db(uri, null).getWritableDatabase());
                long id = ContentUris.parseId(uri);
                // the link screen names its columns contacts.* and reads the data set of the contact's account
                table = "(SELECT c.*, r.data_set AS data_set FROM view_contacts c JOIN raw_contacts r ON r._id = c._id) contacts";
                where = "_id IN (SELECT r2.contact_id FROM suggestion s JOIN raw_contacts r1 ON r1._id = s.raw_contact_id1"
                        + " JOIN raw_contacts r2 ON r2._id = s.raw_contact_id2 WHERE s.removed = 0 AND r1.contact_id = "
                        + bind(a, id) + " UNION SELECT r1.contact_id FROM suggestion s JOIN raw_contacts r1"
                        + " ON r1._id = s.raw_contact_id1 JOIN raw_contacts r2 ON r2._id = s.raw_contact_id2"
                        + " WHERE s.removed = 0 AND r2.contact_id = " + bind(a, id) + ")";
                defaultSort = "sort_key";
                break;
            }
            case SETTINGS: {
                table = "settings";
                where = null;
                for (String column : new String[] {"account_name", "account_type", "data_set"}) {
                    String value = uri.getQueryParameter(column);
                    if (value != null) {
                        where = where(where, column + " = " + bind(a, value));
                    }
                }
                break;
            }
            case ACCOUNT_COUNTS:
                table = "(SELECT account_type, account_name, data_set, COUNT(*) AS count FROM raw_contacts"
                        + " WHERE deleted = 0 AND is_user_profile = 0 GROUP BY account_type, account_name, data_set)";
                where = null;
                break;
            case CONTACT_WITH_DATAS: {
                // contacts having data of the kinds given as selection arguments
                String kinds = placesFor(selectionArgs, a);
                selectionArgs = null;
                table = "view_contacts";
                where = NOT_PROFILE + " AND _id IN (SELECT contact_id FROM view_data WHERE mimetype IN (" + kinds + "))";
                if (uri.getPathSegments().size() > 2) where += " AND " + nameFilter("display_name", filterOf(uri), a);
                defaultSort = "sort_key";
                break;
            }
            case PICKER: {
                // [picker/]allphone|allmail|allmessage[/filter]: numbers, addresses or both; groups on the
                // group tab; frequency=true keeps the frequent contacts' rows, group_title=<title> the group's members'
                List<String> seg = uri.getPathSegments();
                int at = "picker".equals(seg.get(1)) ? 2 : 1;
                String kind = seg.get(at);
                table = "view_picker";
                where = "is_user_profile = 0 AND mimetype " + ("group".equals(kind) || "2".equals(uri.getQueryParameter("supportGroup"))
                        ? "= '" + ContactsContract.Groups.CONTENT_ITEM_TYPE + "'" : "allphone".equals(kind) ? "= '" + ContactsDatabase.PHONE + "'"
                        : "allmail".equals(kind) ? "= '" + ContactsDatabase.EMAIL + "'" : "<> '" + ContactsContract.Groups.CONTENT_ITEM_TYPE + "'");
                if (seg.size() > at + 1 && !"group".equals(kind)) {
                    where += " AND (" + nameFilter("display_name", seg.get(at + 1), a) + " OR "
                            + nameFilter("data1", seg.get(at + 1), a) + ")";
                }
                if ("true".equals(uri.getQueryParameter("frequency"))) {
                    where += " AND contact_id IN (SELECT contact_id FROM view_frequent)";
                }
                if (uri.getQueryParameter("group_title") != null) {
                    where += " AND contact_id IN (SELECT contact_id FROM view_group_members WHERE title = "
                            + bind(a, uri.getQueryParameter("group_title")) + ")";
                }
                defaultSort = "sort_key";
                break;
            }
            case GROUP_TITLE_DATA:
                table = "view_data";
                where = "contact_id IN (SELECT contact_id FROM view_group_members WHERE title = "
                        + bind(a, filterOf(uri)) + ")";
                break;
            case CONTACT_PHOTO:
                table = "view_data";
                where = "_id = (SELECT photo_id FROM view_contacts WHERE _id = " + bind(a, uri.getPathSegments().get(1)) + ")";
                break;
            case PHOTO_DIMENSIONS:
                table = "(SELECT " + PHOTO_SIZE + " AS display_max_dim, " + PHOTO_SIZE + " AS thumbnail_max_dim)";
                where = null;
                break;
            case DIALER_CALLLOGS:
                table = "view_calls"; where = null; defaultSort = "date DESC";
                break;
            case GROUP_TITLE_MEMBERS: {
                List<String> seg = uri.getPathSegments();
                table = "(SELECT c.*, f.times AS times FROM view_contacts c LEFT JOIN view_frequent f ON f.contact_id = c._id)"
                        + " AS view_contacts";
                where = NOT_PROFILE + " AND _id IN (SELECT contact_id FROM view_group_members WHERE title = "
                        + bind(a, seg.get(2)) + ")";
                if (seg.size() > 3) where += " AND " + nameFilter("display_name", seg.get(3), a);
                if (TextUtils.isEmpty(selection) && selectionArgs != null && selectionArgs.length > 0) {
                    // arguments without a selection (car mode): the members that have data of those kinds
                    where += " AND _id IN (SELECT contact_id FROM view_data WHERE mimetype IN (" + placesFor(selectionArgs, a) + "))";
                    selectionArgs = null;
                }
                defaultSort = (ContactsDatabase.FREQUENT_GROUP.equals(seg.get(2)) ? "times DESC, " : "")
                        + "(SELECT MIN(order_in_group) FROM view_group_members m WHERE m.contact_id = view_contacts._id"
                        + " AND m.title = " + bind(sortArgs, seg.get(2)) + "), sort_key";
                break;
            }
            case GROUP_TITLES:
                table = "view_group_titles"; where = null; defaultSort = "sortorder, title";
                break;
            case GROUP_TITLE:
                table = "view_group_titles"; where = "title = " + bind(a, filterOf(uri));
                break;
            case NAME_ORDER:
                table = "name_order"; where = null;
                break;
            case SEARCH_CONFIG:
                table = "search_config"; where = null;
                break;
            case SPEED_DIAL: case SPEED_DIAL_ID: case SPEED_DIAL_LOCATION:
                table = "view_speed_dial"; where = match == SPEED_DIAL ? null
                        : (match == SPEED_DIAL_ID ? "_id = " : "location = ") + bind(a, ContentUris.parseId(uri));
                defaultSort = "location";
                break;
            case IP_DIAL: case IP_DIAL_ID:
                table = "ip_dial"; where = match == IP_DIAL ? null : "_id = " + bind(a, ContentUris.parseId(uri));
                break;
            default:
                if (match >= PLAIN && match < PLAIN_ID + PLAIN_TABLES.length) {
                    table = PLAIN_TABLES[match % 100][1];
                    where = match < PLAIN_ID ? null : "_id = " + bind(a, ContentUris.parseId(uri));
                    break;
                }
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        qb.setTables("view_data".equals(table) ? "view_data data" : table); // the platform provider names its data view "data"
        if (where != null) qb.appendWhere(where);
        String limit = uri.getQueryParameter("limit");
        if (limit != null && !TextUtils.isDigitsOnly(limit)) limit = null;
        String sort = TextUtils.isEmpty(sortOrder) ? defaultSort : sortOrder;
        String[] all = args(a, selectionArgs);
        if (TextUtils.isEmpty(sortOrder)) all = args(Arrays.asList(all), sortArgs.toArray(new String[0]));
        ContactsDatabase database = db(uri, null);
        Cursor c = qb.query(database.getReadableDatabase(), projection, selection, all, groupBy, null, sort, limit);
        if ("true".equals(uri.getQueryParameter(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX))
                && "view_contacts".equals(table)) {
            c.setExtras(addressBookIndex(qb.query(database.getReadableDatabase(), new String[] {"phonebook_label"}, selection,
                    all, null, null, sort, limit)));
        }
        c.setNotificationUri(getContext().getContentResolver(), match == DIALER_CALLLOGS ? CallLogStandInProvider.AUTHORITY_URI
                : AUTHORITY_URI);
        return c;
    }

    /** The list's section letters in row order, with the number of rows under each. */
    private static android.os.Bundle addressBookIndex(Cursor labels) {
        java.util.ArrayList<String> titles = new java.util.ArrayList<>();
        java.util.ArrayList<Integer> counts = new java.util.ArrayList<>();
        try {
            while (labels.moveToNext()) {
                String label = labels.isNull(0) ? "#" : labels.getString(0);
                if (titles.isEmpty() || !titles.get(titles.size() - 1).equals(label)) {
                    titles.add(label);
                    counts.add(0);
                }
                counts.set(counts.size() - 1, counts.get(counts.size() - 1) + 1);
            }
        } finally {
            labels.close();
        }
        int[] countArray = new int[counts.size()];
        for (int i = 0; i < countArray.length; i++) countArray[i] = counts.get(i);
        android.os.Bundle extras = new android.os.Bundle();
        extras.putStringArray(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_TITLES, titles.toArray(new String[0]));
        extras.putIntArray(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_COUNTS, countArray);
        return extras;
    }

    /** contacts/lookup/<key>[/<id>]: by key, or by id when the key names no contact. */
    private String lookupWhere(Uri uri, String idColumn, List<String> a) {
        List<String> seg = uri.getPathSegments();
        String byKey = idColumn + " IN (SELECT _id FROM view_contacts WHERE lookup = " + bind(a, seg.get(2)) + ")";
        if (seg.size() > 3 && TextUtils.isDigitsOnly(seg.get(3))) {
            return "(" + byKey + " OR (" + idColumn + " = " + bind(a, seg.get(3))
                    + " AND NOT EXISTS (SELECT 1 FROM view_contacts WHERE lookup = " + bind(a, seg.get(2)) + ")))";
        }
        return byKey;
    }

    /**
     * The blocked or the VIP numbers as rows of their list: the number as the name, the account type block_number
     * or vip_number.
     */
    private static String listedNumbers(SQLiteDatabase db, boolean vip, List<String> a) {
        StringBuilder select = new StringBuilder();
        Cursor c = db.rawQuery("SELECT * FROM view_contacts LIMIT 0", null);
        try {
            for (String column : c.getColumnNames()) {
                select.append(select.length() > 0 ? ", " : "SELECT ").append("_id".equals(column) ? "_id"
                        : "display_name".equals(column) || "sort_key".equals(column) ? "number"
                        : "ext_account_Type".equals(column) ? bind(a, vip ? "vip_number" : "block_number")
                        : (vip ? "vip" : "send_to_voicemail").equals(column) ? "1"
                        : "is_user_profile".equals(column) ? "0" : "NULL");
            }
        } finally {
            c.close();
        }
        return select.append(vip ? " FROM vip_number" : " FROM blocked_number").toString();
    }

    private static String kindOf(int match) {
        switch (match) {
            case PHONES: case PHONE_ID: case DIALER_PHONES: return ContactsDatabase.PHONE;
            case EMAILS: case EMAIL_ID: case DIALER_EMAILS: return ContactsDatabase.EMAIL;
            default: return StructuredPostal.CONTENT_ITEM_TYPE;
        }
    }

    /** method_get_data_size: the bytes the contacts take, as the device-wipe query reports them. */
    @Override
    public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
        if (!"method_get_data_size".equals(method)) return null;
        long size = 0;
        for (ContactsDatabase database : new ContactsDatabase[] {mContacts, mProfile}) {
            size += new java.io.File(database.getReadableDatabase().getPath()).length();
        }
        android.os.Bundle result = new android.os.Bundle();
        result.putString("size", String.valueOf(size));
        return result;
    }

    /** One vCard (2.1) of a contact: its name, numbers, addresses and company. */
    private void vcard(ContactsDatabase database, String contactWhere, String[] whereArgs, StringBuilder out) {
        Cursor c = database.getReadableDatabase().rawQuery("SELECT mimetype, data1, data2, data3, data5, display_name"
                + " FROM view_data WHERE " + contactWhere + " ORDER BY mimetype <> '" + ContactsDatabase.NAME + "', _id", whereArgs);
        try {
            if (!c.moveToFirst()) return;
            out.append("BEGIN:VCARD\r\nVERSION:2.1\r\n");
            String name = c.getString(5);
            do {
                String mime = c.getString(0);
                if (ContactsDatabase.NAME.equals(mime)) {
                    out.append("N:").append(nz(c.getString(3))).append(';').append(nz(c.getString(2))).append(';')
                            .append(nz(c.getString(4))).append(";;\r\n");
                } else if (ContactsDatabase.PHONE.equals(mime)) {
                    int type = c.getInt(2);
                    out.append("TEL;").append(type == Phone.TYPE_HOME ? "HOME" : type == Phone.TYPE_MOBILE ? "CELL"
                            : type == Phone.TYPE_WORK ? "WORK" : "VOICE")
                            .append(':').append(nz(c.getString(1))).append("\r\n");
                } else if (ContactsDatabase.EMAIL.equals(mime)) {
                    int type = c.getInt(2);
                    out.append("EMAIL;").append(type == Email.TYPE_HOME ? "HOME" : type == Email.TYPE_WORK ? "WORK" : "INTERNET")
                            .append(':').append(nz(c.getString(1))).append("\r\n");
                } else if (Organization.CONTENT_ITEM_TYPE.equals(mime)) {
                    out.append("ORG:").append(nz(c.getString(1))).append("\r\n");
                }
            } while (c.moveToNext());
            out.append("FN:").append(nz(name)).append("\r\nEND:VCARD\r\n");
        } finally {
            c.close();
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private android.os.ParcelFileDescriptor tempFile(byte[] bytes) throws java.io.FileNotFoundException {
        try {
            java.io.File file = java.io.File.createTempFile("host", null, getContext().getCacheDir());
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                out.write(bytes);
            }
            file.deleteOnExit();
            return android.os.ParcelFileDescriptor.open(file, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (java.io.IOException e) {
            throw new java.io.FileNotFoundException(e.toString());
        }
    }

    /** A contact's photo, a photo by its file id, or contacts as vCards, as a file to read. */
    @Override
    public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        int match = MATCHER.match(uri);
        if (match == VCARD || match == MULTI_VCARD || match == PROFILE_VCARD) {
            StringBuilder out = new StringBuilder();
            if (match == PROFILE_VCARD) {
                vcard(mProfile, "is_user_profile = 1", null, out);
            } else {
                // as_multi_vcard/<key>:<key>...
                for (String key : filterOf(uri).split(":")) {
                    vcard(mContacts, "contact_id IN (SELECT _id FROM view_contacts WHERE lookup = ?)", new String[] {key}, out);
                }
            }
            if (out.length() == 0) throw new java.io.FileNotFoundException(uri.toString());
            return tempFile(out.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        if (match != CONTACT_PHOTO && match != DISPLAY_PHOTO) throw new java.io.FileNotFoundException(uri.toString());
        Cursor c = match == DISPLAY_PHOTO ? db(uri, null).getReadableDatabase().rawQuery("SELECT data15 FROM data WHERE _id = ?",
                new String[] {String.valueOf(ContentUris.parseId(uri))}) : query(uri, new String[] {"data15"}, null, null, null);
        try {
            if (!c.moveToFirst() || c.isNull(0)) throw new java.io.FileNotFoundException(uri.toString());
            return tempFile(c.getBlob(0));
        } finally {
            c.close();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = db(uri, values).getWritableDatabase();
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        int match = MATCHER.match(uri);
        long id;
        Uri base;
        switch (match) {
            case RAW_CONTACTS: case PROFILE_RAW_CONTACTS:
                if (match == PROFILE_RAW_CONTACTS) v.put("is_user_profile", 1);
                v.put("last_modified", System.currentTimeMillis());
                String name = v.getAsString("display_name");
                if (name != null && !v.containsKey("sort_key")) {
                    // a raw contact given its name (a SIM entry) sorts and files under it until data names it
                    v.put("sort_key", name);
                    v.put("sort_key_alt", name);
                    v.put("phonebook_label", label(name));
                }
                id = db.insert("raw_contacts", null, v);
                ContentValues link = new ContentValues();
                if (!v.containsKey("contact_id")) link.put("contact_id", id);
                link.put("lookup", "0r" + id);
                db.update("raw_contacts", link, "_id = ?", new String[] {String.valueOf(id)});
                base = ContactsContract.RawContacts.CONTENT_URI;
                break;
            case DATA: case RAW_CONTACT_DATA: case PROFILE_RAW_CONTACT_DATA: case PHONES: case EMAILS: case POSTALS:
                if (match == RAW_CONTACT_DATA || match == PROFILE_RAW_CONTACT_DATA) {
                    v.put("raw_contact_id", Long.parseLong(uri.getPathSegments().get(match == RAW_CONTACT_DATA ? 1 : 2)));
                }
                if (match == PHONES || match == EMAILS || match == POSTALS) v.put("mimetype", kindOf(match));
                if (ContactsDatabase.PHONE.equals(v.getAsString("mimetype"))) {
                    v.put("min_match", ContactsDatabase.minMatch(v.getAsString("data1")));
                }
                if (v.containsKey("group_sourceid")) {
                    // a membership may name its group by source id, within the raw contact's account
                    v.put("data1", DatabaseUtils.longForQuery(db, "SELECT IFNULL(MIN(g._id), 0) FROM groups g, raw_contacts r"
                            + " WHERE r._id = ? AND g.sourceid = ? AND g.account_type IS r.account_type"
                            + " AND g.account_name IS r.account_name", new String[] {String.valueOf(v.getAsLong("raw_contact_id")),
                            v.getAsString("group_sourceid")}));
                    v.remove("group_sourceid");
                }
                id = db.insert("data", null, v);
                if (id >= 0) updateDisplayName(db, v.getAsLong("raw_contact_id"));
                base = ContactsContract.Data.CONTENT_URI;
                break;
            case GROUPS:
                id = db.insert("groups", null, v);
                base = ContactsContract.Groups.CONTENT_URI;
                break;
            case SETTINGS:
                id = db.insert("settings", null, v);
                base = ContactsContract.Settings.CONTENT_URI;
                break;
            case IP_DIAL:
                id = db.insert("ip_dial", null, v);
                base = Uri.withAppendedPath(AUTHORITY_URI, "ip_dial");
                break;
            default:
                if (match >= PLAIN && match < PLAIN_ID + PLAIN_TABLES.length) {
                    // path/<id> keeps a row under that id (a SIM contact's), replacing an earlier one
                    if (match >= PLAIN_ID) v.put("_id", ContentUris.parseId(uri));
                    id = db.insertWithOnConflict(PLAIN_TABLES[match % 100][1], null, v, SQLiteDatabase.CONFLICT_REPLACE);
                    base = Uri.withAppendedPath(AUTHORITY_URI, PLAIN_TABLES[match % 100][0]);
                    break;
                }
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        notifyChange();
        return id < 0 ? null : ContentUris.withAppendedId(base, id);
    }

    /** Keeps each touched raw contact's name columns in step with its data rows. */
    private void afterDataChange(SQLiteDatabase db, String dataWhere, String[] args) {
        Cursor c = db.rawQuery("SELECT DISTINCT raw_contact_id FROM data WHERE " + dataWhere, args);
        try {
            while (c.moveToNext()) {
                updateDisplayName(db, c.getLong(0));
            }
        } finally {
            c.close();
        }
    }

    private void updateDisplayName(SQLiteDatabase db, long rawContactId) {
        String name = null, alt = null;
        int source = DisplayNameSources.UNDEFINED;
        Cursor c = db.rawQuery("SELECT mimetype, data1, data2, data3, data5 FROM data WHERE raw_contact_id = ?"
                + " ORDER BY is_super_primary DESC, is_primary DESC, _id", new String[] {String.valueOf(rawContactId)});
        try {
            while (c.moveToNext()) {
                String mime = c.getString(0);
                int rank = ContactsDatabase.NAME.equals(mime) ? DisplayNameSources.STRUCTURED_NAME
                        : Nickname.CONTENT_ITEM_TYPE.equals(mime) ? DisplayNameSources.NICKNAME
                        : Organization.CONTENT_ITEM_TYPE.equals(mime) ? DisplayNameSources.ORGANIZATION
                        : ContactsDatabase.PHONE.equals(mime) ? DisplayNameSources.PHONE
                        : ContactsDatabase.EMAIL.equals(mime) ? DisplayNameSources.EMAIL : DisplayNameSources.UNDEFINED;
                if (rank <= source) continue;
                String value = c.getString(1);
                String altValue = value;
                if (rank == DisplayNameSources.STRUCTURED_NAME) {
                    String given = c.getString(2), family = c.getString(3), middle = c.getString(4);
                    String joined = join(given, middle, family);
                    if (TextUtils.isEmpty(value)) {
                        value = joined;
                        ContentValues dn = new ContentValues();
                        dn.put("data1", value);
                        db.update("data", dn, "raw_contact_id = ? AND mimetype = ?",
                                new String[] {String.valueOf(rawContactId), ContactsDatabase.NAME});
                    }
                    altValue = TextUtils.isEmpty(family) || TextUtils.isEmpty(given) ? value : family + ", " + join(given, middle);
                }
                if (TextUtils.isEmpty(value)) continue;
                name = value;
                alt = altValue;
                source = rank;
            }
        } finally {
            c.close();
        }
        if (source == DisplayNameSources.UNDEFINED) return; // nothing names it: a name given to the raw contact itself stays
        ContentValues v = new ContentValues();
        v.put("display_name", name);
        v.put("display_name_alt", alt);
        v.put("display_name_source", source);
        v.put("sort_key", name);
        v.put("sort_key_alt", alt);
        v.put("phonebook_label", label(name));
        v.put("last_modified", System.currentTimeMillis());
        db.update("raw_contacts", v, "_id = ?", new String[] {String.valueOf(rawContactId)});
    }

    private static String join(String... parts) {
        StringBuilder b = new StringBuilder();
        for (String p : parts) {
            if (TextUtils.isEmpty(p)) continue;
            if (b.length() > 0) b.append(' ');
            b.append(p);
        }
        return b.toString();
    }

    private static String label(String name) {
        if (TextUtils.isEmpty(name) || !Character.isLetter(name.charAt(0))) return "#";
        return name.substring(0, 1).toUpperCase();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> a = new ArrayList<>();
        SQLiteDatabase db = db(uri, values).getWritableDatabase();
        ContentValues v = new ContentValues(values);
        int match = MATCHER.match(uri);
        int count;
        switch (match) {
            case CONTACTS: case CONTACT_ID: case CONTACT_LOOKUP: case CONTACT_LOOKUP_ID: case FAVORITE: {
                // starred, send_to_voicemail, custom_ringtone and the like go to every raw contact
                String contacts = selectIds("view_contacts", match == CONTACTS || match == FAVORITE ? null : rowWhere(uri, match, a), selection);
                count = db.update("raw_contacts", v, "contact_id IN " + contacts, args(a, selectionArgs));
                break;
            }
            case RAW_CONTACTS: case RAW_CONTACT_ID: case PROFILE_RAW_CONTACTS:
                count = db.update("raw_contacts", v, where(match == RAW_CONTACT_ID ? "_id = " + bind(a, ContentUris.parseId(uri)) : null,
                        selection), args(a, selectionArgs));
                break;
            case DATA: case DATA_ID: case PHONE_ID: case EMAIL_ID: case POSTAL_ID: case PHONES: case EMAILS: {
                String[] ids = idList(db, "view_data", match == DATA ? null : match == PHONES || match == EMAILS
                        ? "mimetype = '" + kindOf(match) + "'" : "_id = " + bind(a, ContentUris.parseId(uri)), selection, args(a, selectionArgs));
                String in = "_id IN (" + TextUtils.join(", ", Collections.nCopies(ids.length, "?")) + ")";
                count = db.update("data", v, in, ids);
                if (!v.containsKey("data1") && (v.containsKey("data2") || v.containsKey("data3") || v.containsKey("data5"))) {
                    // a name given in parts is shown as those parts joined again
                    db.execSQL("UPDATE data SET data1 = NULL WHERE mimetype = ? AND " + in,
                            args(Arrays.asList(ContactsDatabase.NAME), ids));
                }
                if (v.containsKey("data1")) {
                    Cursor c = db.rawQuery("SELECT _id, data1 FROM data WHERE mimetype = ? AND " + in,
                            args(Arrays.asList(ContactsDatabase.PHONE), ids));
                    try {
                        while (c.moveToNext()) {
                            ContentValues m = new ContentValues();
                            m.put("min_match", ContactsDatabase.minMatch(c.getString(1)));
                            db.update("data", m, "_id = ?", new String[] {c.getString(0)});
                        }
                    } finally {
                        c.close();
                    }
                }
                afterDataChange(db, in, ids);
                break;
            }
            case GROUPS: case GROUP_ID:
                count = db.update("groups", v, where(match == GROUP_ID ? "_id = " + bind(a, ContentUris.parseId(uri)) : null, selection),
                        args(a, selectionArgs));
                break;
            case AGGREGATION_EXCEPTIONS:
                count = aggregate(db, v);
                break;
            case NAME_ORDER_UPDATE: {
                // the preference screen sends booleans: true means last name first
                ContentValues order = new ContentValues();
                if (v.containsKey("All contact display order")) {
                    order.put("display_order", v.getAsBoolean("All contact display order") ? "Last Name" : "First Name");
                }
                if (v.containsKey("All contact sort order")) {
                    order.put("sort_order", v.getAsBoolean("All contact sort order") ? "Last Name" : "First Name");
                }
                count = order.size() == 0 ? 0 : db.update("name_order", order, null, null);
                break;
            }
            case SEARCH_CONFIG:
                count = db.update("search_config", v, null, null);
                break;
            case CONTACT_NAME: {
                // the name a linked contact shows: that of name_raw_contact_id, or the given display_name
                long contact = ContentUris.parseId(uri);
                Long nameRaw = v.getAsLong("name_raw_contact_id");
                String name = v.getAsString("display_name");
                if (nameRaw != null && nameRaw != contact) {
                    // the named raw contact becomes the one that the contact's columns come from
                    db.execSQL("UPDATE raw_contacts SET contact_id = ? WHERE contact_id = ?", new Object[] {nameRaw, contact});
                    contact = nameRaw;
                }
                ContentValues named = new ContentValues();
                if (name != null) {
                    named.put("display_name", name);
                    named.put("sort_key", name);
                    named.put("phonebook_label", label(name));
                }
                count = named.size() == 0 ? 1 : db.update("raw_contacts", named, "_id = ?", new String[] {String.valueOf(contact)});
                break;
            }
            case PROFILE_NAME:
                // the profile has one raw contact per contact here, so its name raw contact is already right
                count = (int) DatabaseUtils.queryNumEntries(db, "view_contacts", selection, args(a, selectionArgs));
                break;
            case SUGGESTIONS:
                count = db.update("suggestion", v, selection, args(a, selectionArgs));
                break;
            case MEMBER_ORDER: {
                // a member's place in a group: data12 of its memberships in the groups of that title
                Long contact = v.getAsLong("contact_id");
                count = contact == null ? 0 : updateOrder(db, contact, v.getAsString("title"), v.getAsString("display_order"));
                break;
            }
            case SETTINGS:
                count = db.update("settings", v, selection, args(a, selectionArgs));
                break;
            case FREQUENCY_UPDATE: {
                // one more use of a number or address, by kind
                Long data = v.getAsLong("data_id");
                Integer type = v.getAsInteger("type");
                if (data == null || type == null) return 0;
                db.execSQL("INSERT OR IGNORE INTO frequency (raw_contact_id, data_id, type) VALUES (?, ?, ?)",
                        new Object[] {v.getAsLong("raw_contact_id"), data, type});
                db.execSQL("UPDATE frequency SET times = times + 1 WHERE data_id = ? AND type = ?", new Object[] {data, type});
                count = 1;
                break;
            }
            case FREQUENCY_CONFIG_UPDATE:
                count = db.update("frequency_config", v, null, null);
                break;
            case SPEED_DIAL: case SPEED_DIAL_ID:
                count = db.update("speed_dial", v, where(match == SPEED_DIAL_ID ? "_id = " + bind(a, ContentUris.parseId(uri)) : null,
                        selection), args(a, selectionArgs));
                break;
            case IP_DIAL: case IP_DIAL_ID:
                count = db.update("ip_dial", v, where(match == IP_DIAL_ID ? "_id = " + bind(a, ContentUris.parseId(uri)) : null,
                        selection), args(a, selectionArgs));
                break;
            default:
                if (match >= PLAIN && match < PLAIN_ID + PLAIN_TABLES.length) {
                    count = db.update(PLAIN_TABLES[match % 100][1], v, where(match < PLAIN_ID ? null
                            : "_id = " + bind(a, ContentUris.parseId(uri)), selection), args(a, selectionArgs));
                    break;
                }
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (count > 0) notifyChange();
        return count;
    }

    private static int updateOrder(SQLiteDatabase db, long contact, String title, String order) {
        ContentValues v = new ContentValues();
        v.put("data12", order);
        return db.update("data", v, "mimetype = ? AND raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id = ?)"
                + " AND data1 IN (SELECT _id FROM groups WHERE title = ?)",
                new String[] {ContactsDatabase.MEMBERSHIP, String.valueOf(contact), title});
    }

    /**
     * type 1 (together) makes raw contact 2 part of raw contact 1's contact; type 2 (apart) takes raw contact 2
     * out of the contact it shares with raw contact 1, the others staying together.
     */
    private int aggregate(SQLiteDatabase db, ContentValues v) {
        Integer type = v.getAsInteger("type");
        Long raw1 = v.getAsLong("raw_contact_id1");
        Long raw2 = v.getAsLong("raw_contact_id2");
        if (type == null || raw1 == null || raw2 == null) return 0;
        if (type == AggregationExceptions.TYPE_KEEP_TOGETHER) {
            db.execSQL("UPDATE raw_contacts SET contact_id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)"
                    + " WHERE contact_id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)", new Object[] {raw1, raw2});
        } else if (type == AggregationExceptions.TYPE_KEEP_SEPARATE && DatabaseUtils.longForQuery(db, "SELECT COUNT(DISTINCT contact_id) FROM raw_contacts"
                + " WHERE _id IN (?, ?)", new String[] {String.valueOf(raw1), String.valueOf(raw2)}) == 1) {
            // the others of a contact named by raw contact 2 take the first of them as their contact
            long next = DatabaseUtils.longForQuery(db, "SELECT MIN(_id) FROM raw_contacts WHERE contact_id = ? AND _id <> ?",
                    new String[] {String.valueOf(raw2), String.valueOf(raw2)});
            db.execSQL("UPDATE raw_contacts SET contact_id = ? WHERE contact_id = ? AND _id <> ?", new Object[] {next, raw2, raw2});
            db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[] {raw2});
        }
        return 1;
    }

    private static String rowWhere(Uri uri, int match, List<String> a) {
        return match == CONTACT_ID ? "_id = " + bind(a, ContentUris.parseId(uri)) : lookupKeyWhere(uri, a);
    }

    private static String lookupKeyWhere(Uri uri, List<String> a) {
        return "lookup = " + bind(a, uri.getPathSegments().get(2));
    }

    /** The ids of a view's rows that match both clauses now. */
    private static String[] idList(SQLiteDatabase db, String view, String where, String selection, String[] args) {
        List<String> ids = new ArrayList<>();
        Cursor c = db.rawQuery(selectIds(view, where, selection).replaceAll("^\\(|\\)$", ""), args);
        try {
            while (c.moveToNext()) ids.add(c.getString(0));
        } finally {
            c.close();
        }
        return ids.toArray(new String[0]);
    }

    /** A sub-select of the ids of a view's rows that match both clauses. */
    private static String selectIds(String view, String where, String selection) {
        String w = where(where, selection);
        return "(SELECT _id FROM " + view + (w == null ? "" : " WHERE " + w) + ")";
    }

    private static String where(String a, String b) {
        if (TextUtils.isEmpty(a)) return TextUtils.isEmpty(b) ? null : b;
        return TextUtils.isEmpty(b) ? a : "(" + a + ") AND (" + b + ")";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> a = new ArrayList<>();
        SQLiteDatabase db = db(uri, null).getWritableDatabase();
        int match = MATCHER.match(uri);
        int count;
        db.beginTransaction();
        try {
            switch (match) {
                case CONTACTS: case CONTACT_ID: case CONTACT_LOOKUP: case CONTACT_LOOKUP_ID: {
                    String raws = "(SELECT _id FROM raw_contacts WHERE contact_id IN "
                            + selectIds("view_contacts", match == CONTACTS ? null : rowWhere(uri, match, a), selection) + ")";
                    count = deleteRaw(db, raws, args(a, selectionArgs));
                    break;
                }
                case RAW_CONTACTS: case RAW_CONTACT_ID: case PROFILE_RAW_CONTACTS:
                    count = deleteRaw(db, selectIds("raw_contacts", match == RAW_CONTACT_ID
                            ? "_id = " + bind(a, ContentUris.parseId(uri)) : null, selection), args(a, selectionArgs));
                    break;
                case DATA: case DATA_ID: case PHONE_ID: case EMAIL_ID: case POSTAL_ID: {
                    String ids = selectIds("view_data", match == DATA ? null : "_id = " + bind(a, ContentUris.parseId(uri)), selection);
                    Cursor c = db.rawQuery("SELECT DISTINCT raw_contact_id FROM data WHERE _id IN " + ids, args(a, selectionArgs));
                    count = db.delete("data", "_id IN " + ids, args(a, selectionArgs));
                    while (c.moveToNext()) updateDisplayName(db, c.getLong(0));
                    c.close();
                    break;
                }
                case FREQUENCY_RESET: {
                    // frequency/reset/<contact id>/type/<type>
                    List<String> seg = uri.getPathSegments();
                    count = db.delete("frequency", "type = ? AND raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id = ?)",
                            new String[] {seg.get(4), seg.get(2)});
                    break;
                }
                case GROUP_TITLE_MEMBERSHIP:
                    // memberships of the groups a selection on title and accounts.* picks
                    count = db.delete("data", "mimetype = '" + ContactsDatabase.MEMBERSHIP + "' AND data1 IN (SELECT g._id FROM"
                            + " (SELECT _id, title FROM groups) g JOIN (SELECT _id AS group_id, account_type, account_name,"
                            + " data_set FROM groups) accounts ON accounts.group_id = g._id"
                            + (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection) + ")", args(a, selectionArgs));
                    break;
                case IP_DIAL: case IP_DIAL_ID:
                    count = db.delete("ip_dial", where(match == IP_DIAL_ID ? "_id = " + bind(a, ContentUris.parseId(uri)) : null,
                            selection), args(a, selectionArgs));
                    break;
                case GROUPS: case GROUP_ID: {
                    String ids = selectIds("groups", match == GROUP_ID ? "_id = " + bind(a, ContentUris.parseId(uri)) : null, selection);
                    db.execSQL("DELETE FROM data WHERE mimetype = '" + ContactsDatabase.MEMBERSHIP + "' AND data1 IN " + ids,
                            args(a, selectionArgs));
                    count = db.delete("groups", "_id IN " + ids, args(a, selectionArgs));
                    break;
                }
                default:
                    if (match >= PLAIN && match < PLAIN_ID + PLAIN_TABLES.length) {
                        count = db.delete(PLAIN_TABLES[match % 100][1], where(match < PLAIN_ID ? null
                                : "_id = " + bind(a, ContentUris.parseId(uri)), selection), args(a, selectionArgs));
                        break;
                    }
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) notifyChange();
        return count;
    }

    /** Deletes raw contacts with their data; a contact left without its first raw contact moves to another. */
    private int deleteRaw(SQLiteDatabase db, String rawIds, String[] args) {
        Object[] a = args == null ? new Object[0] : args;
        db.execSQL("DELETE FROM data WHERE raw_contact_id IN " + rawIds, a);
        int count = db.delete("raw_contacts", "_id IN " + rawIds, args);
        db.execSQL("UPDATE raw_contacts SET contact_id = (SELECT MIN(x._id) FROM raw_contacts x WHERE"
                + " x.contact_id = raw_contacts.contact_id) WHERE contact_id NOT IN (SELECT _id FROM raw_contacts)");
        return count;
    }

    private void notifyChange() {
        android.content.ContentResolver cr = getContext().getContentResolver();
        cr.notifyChange(AUTHORITY_URI, null, false);
        for (Uri u : new Uri[] {Uri.withAppendedPath(AUTHORITY_URI, "ip_dial"), Uri.withAppendedPath(AUTHORITY_URI, "speed_dial"),
                ContactsContract.Contacts.CONTENT_URI, ContactsContract.RawContacts.CONTENT_URI,
                ContactsContract.Data.CONTENT_URI, ContactsContract.Groups.CONTENT_URI, ContactsContract.Profile.CONTENT_URI}) {
            cr.notifyChange(u, null, false);
        }
        cr.notifyChange(CallLogStandInProvider.AUTHORITY_URI, null, false);
    }
}
