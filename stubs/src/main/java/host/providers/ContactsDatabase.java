/*
 * Stand-in for the device's contacts and call-log storage (host part, not the app's): one SQLite
 * database that ContactsStandInProvider and CallLogStandInProvider share. Aggregation is plain:
 * every raw contact is its own contact (contact_id = _id) unless a join sets another contact_id.
 */
package host.providers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Groups;

public class ContactsDatabase extends SQLiteOpenHelper {

    public static final String PHONE = Phone.CONTENT_ITEM_TYPE;
    public static final String EMAIL = Email.CONTENT_ITEM_TYPE;
    public static final String NAME = StructuredName.CONTENT_ITEM_TYPE;
    public static final String PHOTO = Photo.CONTENT_ITEM_TYPE;
    public static final String MEMBERSHIP = GroupMembership.CONTENT_ITEM_TYPE;

    /** The stored title of the favourites group (HtcContactsContract.Groups.PredefinedGroups). */
    public static final String FAVORITE_GROUP = "Favorite_8656150684447252476_6727701920173350445";

    /** The title of the frequent-contacts smart group. */
    public static final String FREQUENT_GROUP = "Frequent Contacts";

    private static ContactsDatabase sInstance;
    private static ContactsDatabase sProfile;
    private static Context sContext;

    private final boolean mProfile;

    /** One database per application, so all providers read the same rows. */
    public static ContactsDatabase get(Context context) {
        return get(context, false);
    }

    /**
     * The profile (the user's own card) lives apart, as on the device, with ids from
     * ContactsContract.Profile.MIN_ID up, so that ContactsContract.isProfileId tells them apart.
     */
    public static synchronized ContactsDatabase get(Context context, boolean profile) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sContext != app) {
            if (sInstance != null) {
                // a new application (the host restarted): the old one's databases are done with
                sInstance.close();
                sProfile.close();
            }
            sInstance = new ContactsDatabase(app, false);
            sProfile = new ContactsDatabase(app, true);
            sContext = app;
        }
        return profile ? sProfile : sInstance;
    }

    private ContactsDatabase(Context context, boolean profile) {
        super(context, profile ? "host_profile.db" : "host_contacts.db", null, 1);
        mProfile = profile;
    }

    private static String dataColumns(String prefix) {
        StringBuilder b = new StringBuilder();
        for (int i = 1; i <= 15; i++) b.append(prefix).append("data").append(i).append(", ");
        for (int i = 1; i <= 4; i++) b.append(prefix).append("data_sync").append(i).append(", ");
        return b.toString();
    }

    /** A number column without the spaces, dashes and brackets that format it. */
    private static String digits(String column) {
        return "REPLACE(REPLACE(REPLACE(REPLACE(" + column + ", ' ', ''), '-', ''), '(', ''), ')', '')";
    }

    /** Columns of a contact, computed from the raw contact r whose _id is the contact id. */
    static final String CONTACT_COLUMNS = "r.display_name AS display_name, r.display_name_alt AS display_name_alt,"
            + " r.display_name_source AS display_name_source, r.phonetic_name AS phonetic_name,"
            + " r.phonetic_name_style AS phonetic_name_style,"
            + " r.sort_key AS sort_key, r.sort_key_alt AS sort_key_alt,"
            + " r.phonebook_label AS phonebook_label, r.phonebook_label AS phonebook_label_alt,"
            + " 0 AS phonebook_bucket, 0 AS phonebook_bucket_alt,"
            + " (SELECT MAX(x.starred) FROM raw_contacts x WHERE x.contact_id = r._id) AS starred,"
            + " r.pinned AS pinned, r.custom_ringtone AS custom_ringtone, r.custom_ledlight AS custom_ledlight, r.send_to_voicemail AS send_to_voicemail,"
            + " r.times_contacted AS times_contacted, r.last_time_contacted AS last_time_contacted,"
            + " (SELECT MIN(d._id) FROM data d JOIN raw_contacts x ON d.raw_contact_id = x._id"
            + "   WHERE x.contact_id = r._id AND d.mimetype = '" + PHOTO + "' AND d.data15 IS NOT NULL) AS photo_id,"
            + " (SELECT MIN(d._id) FROM data d JOIN raw_contacts x ON d.raw_contact_id = x._id"
            + "   WHERE x.contact_id = r._id AND d.mimetype = '" + PHOTO + "' AND d.data15 IS NOT NULL) AS photo_file_id,"
            + " CASE WHEN EXISTS (SELECT 1 FROM data d JOIN raw_contacts x ON d.raw_contact_id = x._id"
            + "   WHERE x.contact_id = r._id AND d.mimetype = '" + PHOTO + "' AND d.data15 IS NOT NULL)"
            + "   THEN 'content://com.android.contacts/contacts/' || r._id || '/photo' END AS photo_uri,"
            + " CASE WHEN EXISTS (SELECT 1 FROM data d JOIN raw_contacts x ON d.raw_contact_id = x._id"
            + "   WHERE x.contact_id = r._id AND d.mimetype = '" + PHOTO + "' AND d.data15 IS NOT NULL)"
            + "   THEN 'content://com.android.contacts/contacts/' || r._id || '/photo' END AS photo_thumb_uri,"
            + " EXISTS (SELECT 1 FROM data d JOIN raw_contacts x ON d.raw_contact_id = x._id"
            + "   WHERE x.contact_id = r._id AND d.mimetype = '" + PHONE + "') AS has_phone_number,"
            + " r.lookup AS lookup, r._id AS name_raw_contact_id, 1 AS in_visible_group, 1 AS in_default_directory,"
            + " r.is_user_profile AS is_user_profile, r.last_modified AS contact_last_updated_timestamp,"
            + " NULL AS contact_presence, NULL AS contact_chat_capability, NULL AS contact_status,"
            + " NULL AS contact_status_ts, NULL AS contact_status_res_package, NULL AS contact_status_label,"
            + " NULL AS contact_status_icon, r.vip AS vip, r.status_update_id AS status_update_id,"
            + " r.default_action AS default_action, r.ext_photo_url AS ext_photo_url,"
            + " r.account_type AS ext_account_Type, r.account_name AS ext_account_name,"
            + " r.raw_contact_is_read_only AS contact_is_read_only, 0 AS single_is_restricted,"
            + " (SELECT COUNT(*) FROM raw_contacts x WHERE x.contact_id = r._id AND x.deleted = 0) AS account_count";

    /** The call log's own columns (phone_type: the network or SIM slot of the call); the contact's come from the view. */
    static final String CALL_COLUMNS = "number, presentation, post_dial_digits, via_number, date, duration,"
            + " data_usage, type, features, subscription_component_name, subscription_id, phone_account_address,"
            + " new, name, numbertype, numberlabel, countryiso, voicemail_uri, is_read, geocoded_location,"
            + " lookup_uri, matched_number, normalized_number, formatted_number, last_modified, transcription,"
            + " cname, city_id, callType, phone_type";

    private static final String[] SCHEMA = {
        "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
            + " account_name TEXT, account_type TEXT, data_set TEXT, sourceid TEXT, version INTEGER DEFAULT 1,"
            + " dirty INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0, starred INTEGER DEFAULT 0, pinned INTEGER DEFAULT 0,"
            + " custom_ringtone TEXT, custom_ledlight TEXT, send_to_voicemail INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0,"
            + " last_time_contacted INTEGER, aggregation_mode INTEGER DEFAULT 0, display_name TEXT COLLATE NOCASE,"
            + " display_name_alt TEXT COLLATE NOCASE, display_name_source INTEGER DEFAULT 0, phonetic_name TEXT,"
            + " phonetic_name_style INTEGER DEFAULT 0, sort_key TEXT COLLATE NOCASE, sort_key_alt TEXT COLLATE NOCASE,"
            + " phonebook_label TEXT,"
            + " lookup TEXT, raw_contact_is_read_only INTEGER DEFAULT 0, is_user_profile INTEGER DEFAULT 0,"
            + " sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT, vip INTEGER DEFAULT 0, status_update_id INTEGER,"
            + " default_action TEXT, ext_photo_url TEXT, last_modified INTEGER)",
        "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
            + " mimetype TEXT NOT NULL, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0,"
            + " data_version INTEGER DEFAULT 0, is_read_only INTEGER DEFAULT 0, " + dataColumns("").replace(", ", " TEXT, ")
            + " min_match TEXT)",
        "CREATE INDEX data_raw ON data (raw_contact_id)",
        "CREATE INDEX data_match ON data (min_match)",
        "CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
            + " data_set TEXT, sourceid TEXT, version INTEGER DEFAULT 1, dirty INTEGER DEFAULT 0, title TEXT,"
            + " title_res INTEGER, res_package TEXT, notes TEXT, system_id TEXT, deleted INTEGER DEFAULT 0,"
            + " group_visible INTEGER DEFAULT 1, should_sync INTEGER DEFAULT 1, auto_add INTEGER DEFAULT 0,"
            + " favorites INTEGER DEFAULT 0, group_is_read_only INTEGER DEFAULT 0, sync1 TEXT, sync2 TEXT,"
            + " sync3 TEXT, sync4 TEXT, sortorder INTEGER DEFAULT 0, is_attribute_set INTEGER DEFAULT 0,"
            + " display_title TEXT, photo BLOB, is_hide INTEGER DEFAULT 0, group_led TEXT, display_order INTEGER DEFAULT 0)",
        "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, presentation INTEGER DEFAULT 1,"
            + " post_dial_digits TEXT DEFAULT '', via_number TEXT DEFAULT '', date INTEGER, duration INTEGER DEFAULT 0,"
            + " data_usage INTEGER, type INTEGER, features INTEGER DEFAULT 0, subscription_component_name TEXT,"
            + " subscription_id TEXT, phone_account_address TEXT, new INTEGER DEFAULT 1, name TEXT,"
            + " numbertype INTEGER, numberlabel TEXT, countryiso TEXT, voicemail_uri TEXT, is_read INTEGER DEFAULT 0,"
            + " geocoded_location TEXT, lookup_uri TEXT, matched_number TEXT, normalized_number TEXT,"
            + " formatted_number TEXT, last_modified INTEGER DEFAULT 0, transcription TEXT, cname TEXT,"
            + " city_id TEXT, callType INTEGER DEFAULT 0, phone_type INTEGER, raw_contact_id INTEGER, photo_id INTEGER,"
            + " photo_uri TEXT, has_content INTEGER DEFAULT 0,"
            + " min_match TEXT)",
        "CREATE VIEW view_contacts AS SELECT r._id AS _id, " + CONTACT_COLUMNS
            + " FROM raw_contacts r WHERE r.contact_id = r._id AND r.deleted = 0",
        "CREATE VIEW view_raw_contacts AS SELECT r.*, (SELECT MIN(d._id) FROM data d WHERE d.raw_contact_id = r._id"
            + " AND d.mimetype = '" + PHOTO + "' AND d.data15 IS NOT NULL) AS photo_id, (SELECT MIN(d._id) FROM data d"
            + " WHERE d.raw_contact_id = r._id AND d.mimetype = '" + PHOTO + "' AND d.data15 IS NOT NULL) AS photo_file_id"
            + " FROM raw_contacts r",
        "CREATE VIEW view_data AS SELECT d._id AS _id, d._id AS data_id, d.raw_contact_id AS raw_contact_id, d.mimetype AS mimetype,"
            + " d.is_primary AS is_primary, d.is_super_primary AS is_super_primary, d.data_version AS data_version,"
            + " d.is_read_only AS is_read_only, d.min_match AS min_match, " + dataColumns("d.").replaceAll("d\\.(\\w+)", "d.$1 AS $1")
            + " x.contact_id AS contact_id, x.account_name AS account_name, x.account_type AS account_type,"
            + " x.data_set AS data_set, x.sourceid AS sourceid, x.version AS version, x.dirty AS dirty,"
            + " x.deleted AS deleted, x.raw_contact_is_read_only AS raw_contact_is_read_only,"
            + " x.display_name AS display_name_raw, NULL AS res_package,"
            + " (SELECT g.sourceid FROM groups g WHERE d.mimetype = '" + MEMBERSHIP + "' AND g._id = d.data1)"
            + " AS group_sourceid, 0 AS times_used, 0 AS last_time_used, " + CONTACT_COLUMNS
            + " FROM data d JOIN raw_contacts x ON d.raw_contact_id = x._id JOIN raw_contacts r ON r._id = x.contact_id"
            + " WHERE x.deleted = 0",
        // raw contacts with their data rows, one row per data row (or one for a raw contact without data):
        // _id is the raw contact, data_id the data row, as entity iterators read them
        "CREATE VIEW view_entities AS SELECT x._id AS _id, x._id AS raw_contact_id, x.contact_id AS contact_id,"
            + " x.account_name AS account_name, x.account_type AS account_type, x.data_set AS data_set,"
            + " x.sourceid AS sourceid, x.version AS version, x.dirty AS dirty, x.deleted AS deleted,"
            + " x.raw_contact_is_read_only AS raw_contact_is_read_only, x.sync1 AS sync1, x.sync2 AS sync2,"
            + " x.sync3 AS sync3, x.sync4 AS sync4, d._id AS data_id, d.mimetype AS mimetype, d.is_primary AS is_primary,"
            + " d.is_super_primary AS is_super_primary, d.data_version AS data_version, d.is_read_only AS is_read_only, "
            + dataColumns("d.").replaceAll("d\\.(\\w+)", "d.$1 AS $1") + " NULL AS res_package,"
            + " (SELECT g.sourceid FROM groups g WHERE d.mimetype = '" + MEMBERSHIP + "' AND g._id = d.data1) AS group_sourceid, "
            + CONTACT_COLUMNS + " FROM raw_contacts x LEFT JOIN data d ON d.raw_contact_id = x._id"
            + " JOIN raw_contacts r ON r._id = x.contact_id",
        "CREATE VIEW view_groups AS SELECT g.*, (SELECT COUNT(DISTINCT x.contact_id) FROM data d"
            + " JOIN raw_contacts x ON d.raw_contact_id = x._id WHERE d.mimetype = '" + MEMBERSHIP + "'"
            + " AND d.data1 = g._id AND x.deleted = 0) AS summ_count,"
            + " (SELECT COUNT(DISTINCT x.contact_id) FROM data d JOIN raw_contacts x ON d.raw_contact_id = x._id"
            + " WHERE d.mimetype = '" + MEMBERSHIP + "' AND d.data1 = g._id AND x.deleted = 0 AND EXISTS"
            + " (SELECT 1 FROM data p WHERE p.raw_contact_id = x._id AND p.mimetype = '" + PHONE + "')) AS summ_phones"
            + " FROM groups g WHERE g.deleted = 0",
        // A call shows the contact whose phone number matches it (a stored raw_contact_id wins); a call
        // from no contact but from a blocked number has the account type block_number.
        "CREATE VIEW view_calls AS SELECT c._id AS _id, " + CALL_COLUMNS.replaceAll("(\\w+)", "c.$1 AS $1")
            + ", v._id AS data_id, COALESCE(c.raw_contact_id, v.raw_contact_id) AS raw_contact_id,"
            + " v.contact_id AS contact_id, v.display_name AS display_name,"
            + " COALESCE(v.account_type, (SELECT 'block_number' FROM blocked_number b WHERE " + digits("b.number")
            + " = " + digits("c.number") + ")) AS account_type, v.data_set AS data_set, v.lookup AS lookup,"
            + " v.send_to_voicemail AS send_to_voicemail, v.vip AS vip, v.ext_account_name AS ext_account_name,"
            + " v.starred AS starred, NULL AS package_name, 0 AS package_label_res, 0 AS package_icon_res,"
            + " COALESCE(v.photo_id, c.photo_id) AS photo_id, COALESCE(v.photo_uri, c.photo_uri) AS photo_uri, 0 AS deleted,"
            + " (SELECT COUNT(*) FROM calls n WHERE n.min_match = c.min_match) AS contactTimes"
            + " FROM calls c LEFT JOIN view_data v ON v._id = (SELECT d._id FROM data d"
            + " JOIN raw_contacts x ON d.raw_contact_id = x._id WHERE d.mimetype = '" + PHONE + "' AND x.deleted = 0"
            + " AND (d.raw_contact_id = c.raw_contact_id OR (c.raw_contact_id IS NULL AND d.min_match = c.min_match))"
            + " ORDER BY d.is_super_primary DESC, d._id LIMIT 1)",
        // how often each number or address was used, by kind (HtcContactsContract.Frequency types 1..6)
        "CREATE TABLE frequency (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, data_id INTEGER,"
            + " type INTEGER, times INTEGER DEFAULT 0, UNIQUE (data_id, type))",
        "CREATE TABLE frequency_config (frequnecy_group_config INTEGER, max_frequnecy_list INTEGER)",
        "INSERT INTO frequency_config VALUES (32, 18)",
        // the frequent contacts: the most used, counting the kinds the settings enable (bit 5 for type 1,
        // then types 3, 5, 2, 4 and 6 down to bit 0), as many as the settings allow
        "CREATE VIEW view_frequent AS SELECT x.contact_id AS contact_id, SUM(f.times) AS times FROM frequency f"
            + " JOIN raw_contacts x ON x._id = f.raw_contact_id WHERE x.deleted = 0 AND ((SELECT frequnecy_group_config"
            + " FROM frequency_config) >> (CASE f.type WHEN 1 THEN 5 WHEN 3 THEN 4 WHEN 5 THEN 3 WHEN 2 THEN 2"
            + " WHEN 4 THEN 1 ELSE 0 END)) & 1 = 1 GROUP BY x.contact_id ORDER BY times DESC"
            + " LIMIT (SELECT max_frequnecy_list FROM frequency_config)",
        // members by group title; the favourites group is the starred contacts
        "CREATE VIEW view_group_members AS SELECT g.title AS title, x.contact_id AS contact_id, d.data12 AS order_in_group"
            + " FROM data d JOIN raw_contacts x ON d.raw_contact_id = x._id JOIN groups g ON g._id = d.data1"
            + " WHERE d.mimetype = '" + MEMBERSHIP + "' AND x.deleted = 0 AND g.deleted = 0"
            + " UNION SELECT '" + FAVORITE_GROUP + "', _id, NULL FROM view_contacts WHERE starred = 1 AND is_user_profile = 0"
            + " UNION SELECT '" + FREQUENT_GROUP + "', contact_id, NULL FROM view_frequent",
        // one row per group title, as the groups list shows them
        "CREATE VIEW view_group_titles AS SELECT MIN(g._id) AS _id, g.title AS title, g.account_type AS account_type,"
            + " g.account_name AS account_name, g.system_id AS system_id, MAX(g.group_is_read_only) AS group_is_read_only,"
            + " MAX(g.is_attribute_set) AS is_attribute_set, MIN(g.sortorder) AS sortorder, g.display_title AS display_title,"
            + " g.photo AS photo, g.is_hide AS is_hide, g.group_visible AS group_visible, g.notes AS notes,"
            + " (SELECT COUNT(DISTINCT m.contact_id) FROM view_group_members m WHERE m.title = g.title) AS summ_count,"
            + " (SELECT COUNT(DISTINCT m.contact_id) FROM view_group_members m JOIN view_contacts c ON c._id = m.contact_id"
            + " WHERE m.title = g.title AND c.has_phone_number = 1) AS summ_phones"
            + " FROM groups g WHERE g.deleted = 0 GROUP BY g.title",
        // the pickers' rows: phone numbers and e-mail addresses, and groups by title
        "CREATE VIEW view_picker AS SELECT display_name, photo_id, raw_contact_id, account_type, _id, mimetype, data1,"
            + " data2, data3, data7, ext_photo_url, contact_id, NULL AS summ_count, NULL AS photo, sort_key, sort_key_alt,"
            + " NULL AS group_is_read_only, data_set, is_user_profile FROM view_data"
            + " WHERE mimetype IN ('" + PHONE + "', '" + EMAIL + "')"
            + " UNION ALL SELECT title, NULL, NULL, account_type, _id, '" + Groups.CONTENT_ITEM_TYPE + "', title, NULL, NULL,"
            + " NULL, NULL, NULL, summ_count, photo, title, title, group_is_read_only, NULL, 0 FROM view_group_titles",
        // link suggestions: pairs of raw contacts of different contacts that share a name or a number;
        // removed is 1 once dismissed, 2 once the dismissal is cleared
        "CREATE TABLE suggestion (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id1 INTEGER, raw_contact_id2 INTEGER,"
            + " removed INTEGER DEFAULT 0, UNIQUE (raw_contact_id1, raw_contact_id2))",
        // presence and status rows from the network services, and the accounts' display settings
        "CREATE TABLE status_updates (presence_data_id INTEGER PRIMARY KEY, presence_raw_contact_id INTEGER, mode INTEGER,"
            + " chat_capability INTEGER,"
            + " im_handle TEXT, im_account TEXT, protocol INTEGER, custom_protocol TEXT, status TEXT, status_ts INTEGER,"
            + " status_res_package TEXT, status_label INTEGER, status_icon INTEGER)",
        // what each visual voicemail source (the carrier's voicemail app) reports of its state
        "CREATE TABLE voicemail_status (_id INTEGER PRIMARY KEY AUTOINCREMENT, source_package TEXT, settings_uri TEXT,"
            + " voicemail_access_uri TEXT, configuration_state INTEGER, data_channel_state INTEGER,"
            + " notification_channel_state INTEGER)",
        // the mail app's accounts and messages (see MailStandInProvider)
        "CREATE TABLE accounts (_id INTEGER PRIMARY KEY AUTOINCREMENT, _name TEXT, _emailaddress TEXT, _provider TEXT)",
        "CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, _account INTEGER, _mailboxId INTEGER, _from TEXT,"
            + " _fromEmail TEXT, _subject TEXT, _internaldate INTEGER, _read INTEGER DEFAULT 0, _flags INTEGER DEFAULT 0,"
            + " _group INTEGER DEFAULT 0, _subjtype TEXT DEFAULT '', _incAttachment INTEGER DEFAULT 0,"
            + " _mailAct INTEGER DEFAULT 0, _importance INTEGER DEFAULT 1, _messageClassInt INTEGER DEFAULT 0)",
        "CREATE TABLE settings (account_name TEXT, account_type TEXT, data_set TEXT, ungrouped_visible INTEGER DEFAULT 0,"
            + " should_sync INTEGER DEFAULT 1)",
        // the days on which contacts' birthdays and other dates fall, for a span of days (see events())
        "CREATE TABLE event_instance (_id INTEGER PRIMARY KEY AUTOINCREMENT, data_ref_id INTEGER, type INTEGER,"
            + " time INTEGER, is_read INTEGER DEFAULT 0, notify_location INTEGER)",
        "CREATE VIEW view_event_instance AS SELECT e._id AS _id, e.data_ref_id AS data_ref_id, e.time AS time,"
            + " e.is_read AS is_read, e.notify_location AS notify_location, e.type AS data2, v.raw_contact_id AS raw_contact_id,"
            + " v.contact_id AS contact_id, v.display_name AS display_name, v.photo_id AS photo_id, v.lookup AS lookup,"
            + " v.has_phone_number AS has_phone_number FROM event_instance e JOIN view_data v ON v._id = e.data_ref_id",
        // the contact directories: only the two local ones (0 the default, 1 the hidden local one)
        "CREATE TABLE directories (_id INTEGER PRIMARY KEY, packageName TEXT, authority TEXT, typeResourceId INTEGER,"
            + " typeResourceName TEXT, accountType TEXT, accountName TEXT, displayName TEXT, exportSupport INTEGER,"
            + " shortcutSupport INTEGER, photoSupport INTEGER)",
        "INSERT INTO directories VALUES (0, 'host.providers', 'com.android.contacts', 0, NULL, NULL, NULL, NULL, 0, 2, 3)",
        "INSERT INTO directories VALUES (1, 'host.providers', 'com.android.contacts', 0, NULL, NULL, NULL, NULL, 0, 2, 3)",
        // the dialer's search cache: account types as the dialer's codes, the photo's face position
        "CREATE VIEW view_dialer_contacts AS SELECT c._id AS _id, c.display_name AS display_name, c.starred AS starred,"
            + " c.photo_id AS photo_id, c.photo_file_id AS photo_file_id, c.custom_ringtone AS custom_ringtone,"
            + " c.send_to_voicemail AS send_to_voicemail, CASE c.ext_account_Type WHEN 'com.htc.contacts.sim' THEN 1"
            + " WHEN 'com.android.contacts.subsim' THEN 2 WHEN 'com.android.contacts.ruim' THEN 3"
            + " WHEN 'com.htc.contacts.sim_slot2' THEN 28 WHEN 'com.google' THEN 13 WHEN 'com.htc.android.mail.eas' THEN 14"
            + " WHEN 'com.htc.socialnetwork.facebook' THEN 11 WHEN 'com.htc.socialnetwork.flickr' THEN 12"
            + " WHEN 'com.htc.htctwitter' THEN 17 WHEN 'com.htc.socialnetwork.plurk' THEN 19"
            + " WHEN 'com.htc.socialnetwork.qqim' THEN 20 WHEN 'com.htc.socialnetwork.qqweibo' THEN 21"
            + " WHEN 'com.htc.socialnetwork.chinasns' THEN 22 WHEN 'com.htc.friendstream.renrenwebplugin' THEN 23"
            + " WHEN 'com.htc.friendstream.sinaweiboplugin' THEN 24 WHEN 'com.htc.android.windowslive' THEN 25"
            + " WHEN 'com.htc.KaixinFriendStream' THEN 15 ELSE 18 END AS ext_account_Type,"
            + " p.data10 AS data10, p.data11 AS data11, c.sort_key AS sort_key, c.phonebook_label AS sort_char,"
            + " c.vip AS vip, c.has_phone_number AS has_phone_number, c.lookup AS lookup, c.is_user_profile AS is_user_profile"
            + " FROM view_contacts c LEFT JOIN data p ON p._id = c.photo_id",
        // blocked and VIP numbers, and SIM contacts kept in those lists by contact id
        "CREATE TABLE blocked_number (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT)",
        "CREATE TABLE vip_number (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT)",
        "CREATE TABLE blocked_sim_contact (_id INTEGER PRIMARY KEY, serial_number TEXT, record_number INTEGER)",
        "CREATE TABLE vip_sim_contact (_id INTEGER PRIMARY KEY, serial_number TEXT, record_number INTEGER)",
        "CREATE TABLE private_sim_contact (_id INTEGER PRIMARY KEY, serial_number TEXT, record_number INTEGER)",
        // messages, kept here so that threads can be matched with contacts (MessagesStandInProvider)
        "CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, min_match TEXT)",
        "CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, recipient_ids TEXT, htc_category INTEGER DEFAULT 0,"
            + " type INTEGER DEFAULT 0, priority INTEGER DEFAULT 0)",
        "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, person INTEGER,"
            + " date INTEGER, date_sent INTEGER DEFAULT 0, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
            + " status INTEGER DEFAULT -1, type INTEGER DEFAULT 1, subject TEXT, body TEXT, service_center TEXT,"
            + " locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0)",
        // which contacts each thread's recipients are
        "CREATE VIEW contacts AS SELECT DISTINCT t._id AS thread_id, d.contact_id AS contact_id FROM threads t"
            + " JOIN canonical_addresses a ON (' ' || t.recipient_ids || ' ') LIKE ('% ' || a._id || ' %')"
            + " JOIN view_data d ON d.mimetype = '" + PHONE + "' AND d.min_match = a.min_match",
        "CREATE VIEW view_conversations AS SELECT t._id AS _id, t.recipient_ids AS recipient_ids,"
            + " t.htc_category AS htc_category, t.priority AS priority, t.type AS type,"
            + " (SELECT COUNT(*) FROM sms m WHERE m.thread_id = t._id) AS message_count,"
            + " (SELECT MAX(date) FROM sms m WHERE m.thread_id = t._id) AS date,"
            + " (SELECT MAX(date) FROM sms m WHERE m.thread_id = t._id) AS date2,"
            + " (SELECT MIN(read) FROM sms m WHERE m.thread_id = t._id) AS read,"
            + " (SELECT COUNT(*) FROM sms m WHERE m.thread_id = t._id AND m.read = 0) AS unread_count,"
            + " (SELECT body FROM sms m WHERE m.thread_id = t._id ORDER BY date DESC LIMIT 1) AS snippet, 0 AS snippet_cs,"
            + " (SELECT type FROM sms m WHERE m.thread_id = t._id ORDER BY date DESC LIMIT 1) AS msg_box,"
            + " (SELECT MAX(error_code <> 0) FROM sms m WHERE m.thread_id = t._id) AS error, 0 AS err_type,"
            + " (SELECT MAX(locked) FROM sms m WHERE m.thread_id = t._id) AS locked, 'sms' AS transport_type,"
            + " (SELECT group_concat(a.address, ';') FROM canonical_addresses a"
            + "   WHERE (' ' || t.recipient_ids || ' ') LIKE ('% ' || a._id || ' %')) AS recipient_address,"
            + " (SELECT group_concat(c.display_name, ', ') FROM view_contacts c"
            + "   WHERE c._id IN (SELECT contact_id FROM contacts WHERE thread_id = t._id)) AS name"
            + " FROM threads t",
        // dialer settings: speed dial locations 1..9, IP-dial prefixes
        "CREATE TABLE speed_dial (_id INTEGER PRIMARY KEY, location INTEGER, raw_contact_id INTEGER,"
            + " data_id INTEGER, recordNumber INTEGER, recordLocation INTEGER, accountType TEXT,"
            + " customized_name TEXT, customized_number TEXT, editable INTEGER DEFAULT 1)",
        "CREATE VIEW view_speed_dial AS SELECT s.*, v.display_name AS name, v.data1 AS number, v.data2 AS type,"
            + " v.contact_id AS contact_id, v.lookup AS lookup FROM speed_dial s LEFT JOIN view_data v ON v._id = s.data_id",
        "CREATE TABLE ip_dial (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT)",
        // the people list's name order and search settings, one row each
        "CREATE TABLE name_order (display_order TEXT, sort_order TEXT)",
        "INSERT INTO name_order VALUES ('First Name', 'First Name')",
        "CREATE TABLE search_config (number INTEGER, email INTEGER, company INTEGER, \"group\" INTEGER, domain INTEGER)",
        "INSERT INTO search_config VALUES (1, 1, 1, 1, 1)",
        // people you know: the friend-suggestion plugins, the friends they found (type 1 suggested, 2 ignored,
        // 3 requested, 4 removed) with their details, and the data versions already sent to each plugin
        "CREATE TABLE pyk_plugins (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, account_type TEXT, package_name TEXT,"
            + " class_name TEXT, icon_id INTEGER, should_upload_contacts INTEGER)",
        "CREATE TABLE pyk_suggestion_requests (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
            + " friend_uid TEXT, friend_name TEXT, plugin_id INTEGER, matched_email TEXT, matched_mobile TEXT, type INTEGER)",
        "CREATE VIEW pyk_suggestion_list AS SELECT * FROM pyk_suggestion_requests WHERE type = 1",
        "CREATE TABLE pyk_friend_details (_id INTEGER PRIMARY KEY AUTOINCREMENT, suggestion_request_id INTEGER,"
            + " mimetype_id INTEGER, data TEXT)",
        "CREATE TABLE pyk_datamark (_id INTEGER PRIMARY KEY AUTOINCREMENT, plugin_id INTEGER, data_id INTEGER,"
            + " data_version INTEGER)",
    };

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
        if (mProfile) {
            for (String table : new String[] {"raw_contacts", "data"}) {
                db.execSQL("INSERT INTO sqlite_sequence (name, seq) VALUES (?, ?)",
                        new Object[] {table, android.provider.ContactsContract.Profile.MIN_ID});
            }
        }
        for (int location = 1; location <= 9; location++) {
            db.execSQL("INSERT INTO speed_dial (_id, location) VALUES (?, ?)", new Object[] {location, location});
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Pairs to suggest for linking, as they stand now; pairs that no longer qualify go. */
    static void refreshSuggestions(SQLiteDatabase db) {
        String pair = "a._id < b._id AND a.contact_id <> b.contact_id AND a.deleted = 0 AND b.deleted = 0"
                + " AND a.is_user_profile = 0 AND b.is_user_profile = 0";
        db.execSQL("DELETE FROM suggestion WHERE NOT EXISTS (SELECT 1 FROM raw_contacts a, raw_contacts b WHERE "
                + pair + " AND a._id = raw_contact_id1 AND b._id = raw_contact_id2)");
        db.execSQL("INSERT OR IGNORE INTO suggestion (raw_contact_id1, raw_contact_id2) SELECT a._id, b._id"
                + " FROM raw_contacts a, raw_contacts b WHERE " + pair + " AND (a.display_name = b.display_name"
                + " OR EXISTS (SELECT 1 FROM data p, data q WHERE p.raw_contact_id = a._id AND q.raw_contact_id = b._id"
                + " AND p.mimetype = '" + PHONE + "' AND q.mimetype = '" + PHONE + "' AND p.min_match = q.min_match))");
    }

    /**
     * Fills event_instance with the yearly dates (birthdays as type 1, anniversaries 2, others 3) that
     * fall from start to end (yyyyMMdd, both included), one row for each place they are shown.
     */
    static void events(SQLiteDatabase db, String start, String end) {
        db.beginTransaction();
        try {
            db.execSQL("DELETE FROM event_instance");
            java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US);
            java.util.Date from = day.parse(start);
            java.util.Date to = day.parse(end);
            Cursor c = db.rawQuery("SELECT _id, mimetype, data1, data2, data13, data14 FROM data WHERE mimetype IN"
                    + " ('" + Event.CONTENT_ITEM_TYPE + "', 'vnd.android.cursor.item/htc_event_v2')", null);
            try {
                while (c.moveToNext()) {
                    boolean htc = c.getString(1).endsWith("htc_event_v2");
                    int type = htc ? c.getInt(3) : c.getInt(3) == Event.TYPE_BIRTHDAY ? 1 : c.getInt(3) == Event.TYPE_ANNIVERSARY ? 2 : 3;
                    String monthDay = htc ? String.format(java.util.Locale.US, "%02d%02d", c.getInt(4), c.getInt(5))
                            : String.valueOf(c.getString(2)).replace("-", "");
                    if (monthDay.length() < 4) continue;
                    monthDay = monthDay.substring(monthDay.length() - 4);
                    for (int year = Integer.parseInt(start.substring(0, 4)); year <= Integer.parseInt(end.substring(0, 4)); year++) {
                        java.util.Date date = day.parse(year + monthDay);
                        if (date.before(from) || date.after(to)) continue;
                        for (int location = 0; location <= 1; location++) {
                            db.execSQL("INSERT INTO event_instance (data_ref_id, type, time, notify_location) VALUES (?, ?, ?, ?)",
                                    new Object[] {c.getLong(0), type, date.getTime(), location});
                        }
                    }
                }
            } finally {
                c.close();
            }
            db.setTransactionSuccessful();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("Bad date range " + start + ".." + end, e);
        } finally {
            db.endTransaction();
        }
    }

    /** The last seven digits of a number, reversed, as the platform matches caller ids. */
    public static String minMatch(String number) {
        if (number == null) return null;
        StringBuilder digits = new StringBuilder();
        for (int i = number.length() - 1; i >= 0 && digits.length() < 7; i--) {
            char c = number.charAt(i);
            if (Character.isDigit(c)) digits.append(c);
        }
        return digits.length() == 0 ? null : digits.toString();
    }
}
