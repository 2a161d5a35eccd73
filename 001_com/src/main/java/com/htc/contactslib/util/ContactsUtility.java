package com.htc.contactslib.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;


/**
 * Helpers shared by the contacts app and the dialer search service: reading a contact's entity rows
 * into raw contact and data values, and the name filters of the contact lists.
 */
public final class ContactsUtility {
    private ContactsUtility() {
    }

    /** The columns of a contact's entity rows (Contacts.Entity), one row per data row. */
    public static final class ContactQuery {
        public static final String[] COLUMNS = new String[] {
            Contacts.NAME_RAW_CONTACT_ID,            // 0
            Contacts.DISPLAY_NAME_SOURCE,            // 1
            Contacts.LOOKUP_KEY,                     // 2
            Contacts.DISPLAY_NAME,                   // 3
            Contacts.DISPLAY_NAME_ALTERNATIVE,       // 4
            Contacts.PHONETIC_NAME,                  // 5
            Contacts.PHOTO_ID,                       // 6
            Contacts.STARRED,                        // 7
            Contacts.CONTACT_PRESENCE,               // 8
            Contacts.CONTACT_STATUS,                 // 9
            Contacts.CONTACT_STATUS_TIMESTAMP,       // 10
            Contacts.CONTACT_STATUS_RES_PACKAGE,     // 11
            Contacts.CONTACT_STATUS_LABEL,           // 12
            Contacts.Entity.CONTACT_ID,              // 13
            Contacts.Entity.RAW_CONTACT_ID,          // 14
            RawContacts.ACCOUNT_NAME,                // 15
            RawContacts.ACCOUNT_TYPE,                // 16
            RawContacts.DATA_SET,                    // 17
            RawContacts.DIRTY,                       // 18
            RawContacts.VERSION,                     // 19
            RawContacts.SOURCE_ID,                   // 20
            RawContacts.DELETED,                     // 21
            RawContacts.RAW_CONTACT_IS_READ_ONLY,    // 22
            Data.DATA_VERSION,                       // 23
            Data.IS_PRIMARY,                         // 24
            Data.IS_SUPER_PRIMARY,                   // 25
            Data.IS_READ_ONLY,                       // 26
            Data.MIMETYPE,                           // 27
            Contacts.Entity.DATA_ID,                 // 28
            Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5,      // 29 - 33
            Data.DATA6, Data.DATA7, Data.DATA8, Data.DATA9, Data.DATA10,     // 34 - 38
            Data.DATA11, Data.DATA12, Data.DATA13, Data.DATA14, Data.DATA15, // 39 - 43
        };

        static final int FIRST_RAW_CONTACT_COLUMN = 14;
        static final int LAST_RAW_CONTACT_COLUMN = 22;
        static final int FIRST_DATA_VALUE_COLUMN = 23;
        static final int MIMETYPE_COLUMN = 27;
        static final int DATA15_COLUMN = 43;
    }

    private static void put(ContentValues values, Cursor c, String key, int index) {
        if (c.isNull(index)) {
            values.putNull(key);
        } else if (index == ContactQuery.DATA15_COLUMN) {
            values.put(key, c.getBlob(index));
        } else {
            values.put(key, c.getString(index));
        }
    }

    /** The raw contact's own values of the current entity row; its id under RawContacts._ID. */
    public static ContentValues loadRawContact(Cursor c) {
        ContentValues values = new ContentValues();
        values.put(RawContacts._ID, c.getLong(ContactQuery.FIRST_RAW_CONTACT_COLUMN));
        put(values, c, RawContacts.CONTACT_ID, 13);
        put(values, c, RawContacts.STARRED, 7);
        for (int i = ContactQuery.FIRST_RAW_CONTACT_COLUMN + 1; i <= ContactQuery.LAST_RAW_CONTACT_COLUMN; i++) {
            put(values, c, ContactQuery.COLUMNS[i], i);
        }
        return values;
    }

    /** The data values of the current entity row; its id under Data._ID. */
    public static ContentValues loadData(Cursor c) {
        ContentValues values = new ContentValues();
        values.put(Data._ID, c.getLong(ContactQuery.MIMETYPE_COLUMN + 1));
        values.put(Data.RAW_CONTACT_ID, c.getLong(ContactQuery.FIRST_RAW_CONTACT_COLUMN));
        for (int i = ContactQuery.FIRST_DATA_VALUE_COLUMN; i < ContactQuery.COLUMNS.length; i++) {
            if (i != ContactQuery.MIMETYPE_COLUMN + 1) {
                put(values, c, ContactQuery.COLUMNS[i], i);
            }
        }
        return values;
    }

    /** The contact of a raw contact, or -1 when there is no such raw contact. */
    public static long getContactIdByRawContactId(ContentResolver resolver, long rawContactId) {
        Cursor c = resolver.query(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId),
                new String[] {RawContacts.CONTACT_ID}, null, null, null);
        if (c == null) {
            return -1;
        }
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    private static String like(String columnName) {
        return columnName + " LIKE ? ESCAPE '\\'";
    }

    private static String escapeLike(String filter) {
        return filter.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    /**
     * A selection of the rows whose column has a word starting with the filter, or (for CJK text,
     * whose words are not parted by spaces) that holds the filter anywhere; null for no filter.
     * Its values are {@link #getFilterContactNameWhereArgs}.
     */
    public static String getFilterContactNameWhereStirng(String columnName, String filter) {
        if (TextUtils.isEmpty(filter)) {
            return null;
        }
        if (isContainCJKWord(filter)) {
            return "(" + like(columnName) + ")";
        }
        return "(" + like(columnName) + " OR " + like(columnName) + ")";
    }

    /** The values of {@link #getFilterContactNameWhereStirng}'s selection; null for no filter. */
    public static String[] getFilterContactNameWhereArgs(String filter) {
        if (TextUtils.isEmpty(filter)) {
            return null;
        }
        String escaped = escapeLike(filter);
        if (isContainCJKWord(filter)) {
            return new String[] {"%" + escaped + "%"};
        }
        return new String[] {escaped + "%", "% " + escaped + "%"};
    }

    /** A selection of the rows whose column starts with the filter; null for no filter. Its values are {@link #getFiltePrefixrWhereArgs}. */
    public static String getFiltePrefixrWhereStirng(String columnName, String filter) {
        if (TextUtils.isEmpty(filter)) {
            return null;
        }
        return "(" + like(columnName) + ")";
    }

    /** The value of {@link #getFiltePrefixrWhereStirng}'s selection; null for no filter. */
    public static String[] getFiltePrefixrWhereArgs(String filter) {
        return TextUtils.isEmpty(filter) ? null : new String[] {escapeLike(filter) + "%"};
    }

    /** Whether the text holds a Chinese (Han) character. */
    public static boolean isContainChineseWord(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeScript.of(text.codePointAt(i)) == Character.UnicodeScript.HAN) {
                return true;
            }
        }
        return false;
    }

    /** Whether the text holds a Chinese, Japanese or Korean character. */
    public static boolean isContainCJKWord(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeScript script = Character.UnicodeScript.of(text.codePointAt(i));
            if (script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA
                    || script == Character.UnicodeScript.KATAKANA || script == Character.UnicodeScript.HANGUL) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the contacts provider matches filters case-blind beyond ASCII (UCS-2 lower case);
     * SQLite's LIKE, which the provider here uses, folds ASCII only.
     */
    public static boolean isSupportUCS2Filter() {
        return false;
    }
}
