/*
 * Stand-in for the device's message store, the host's part (the app's manifest does not declare
 * it): registered under mms-sms-v2, mms-sms and sms, it keeps SMS threads in folders (htc_category;
 * 2 holds the blocked ones) and answers the conversation list, canonical addresses, thread ids,
 * raw queries and the moves and deletes that the block list makes.
 */
package host.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessagesStandInProvider extends ContentProvider {

    public static final String[] AUTHORITIES = {"mms-sms-v2", "mms-sms", "sms"};

    private static final int CONVERSATIONS = 1, CONVERSATION_ID = 2, THREAD_ID = 3, RAW_QUERY = 4, CONTACT_INFO = 5,
            CANONICAL_ADDRESS = 6, CANONICAL_ADDRESSES = 7, SMS = 8, SMS_ID = 9, SMS_INBOX = 10;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (String a : new String[] {"mms-sms-v2", "mms-sms"}) {
            MATCHER.addURI(a, "conversations", CONVERSATIONS);
            MATCHER.addURI(a, "conversations/#", CONVERSATION_ID);
            MATCHER.addURI(a, "threadID", THREAD_ID);
            MATCHER.addURI(a, "canonical-address/#", CANONICAL_ADDRESS);
            MATCHER.addURI(a, "canonical-addresses", CANONICAL_ADDRESSES);
        }
        MATCHER.addURI("mms-sms-v2", "rawQuery", RAW_QUERY);
        MATCHER.addURI("mms-sms-v2", "get-ContactInfo/*", CONTACT_INFO);
        MATCHER.addURI("sms", null, SMS);
        MATCHER.addURI("sms", "#", SMS_ID);
        MATCHER.addURI("sms", "inbox", SMS_INBOX);
    }

    private ContactsDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = ContactsDatabase.get(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mDb.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        List<String> a = new ArrayList<>();
        switch (MATCHER.match(uri)) {
            case CONVERSATIONS:
                qb.setTables("view_conversations");
                qb.appendWhere("message_count > 0");
                String category = uri.getQueryParameter("category");
                if (category != null) {
                    qb.appendWhere(" AND htc_category = ?");
                    a.add(category);
                }
                if (sortOrder == null) sortOrder = "date DESC";
                break;
            case CONVERSATION_ID: case SMS:
                qb.setTables("sms");
                if (MATCHER.match(uri) == CONVERSATION_ID) {
                    qb.appendWhere("thread_id = ?");
                    a.add(String.valueOf(ContentUris.parseId(uri)));
                }
                break;
            case SMS_INBOX:
                qb.setTables("sms");
                qb.appendWhere("type = " + Telephony.Sms.MESSAGE_TYPE_INBOX);
                break;
            case SMS_ID:
                qb.setTables("sms");
                qb.appendWhere("_id = ?");
                a.add(String.valueOf(ContentUris.parseId(uri)));
                break;
            case THREAD_ID: {
                // the thread of exactly these recipients, made on first use
                long id = threadId(db, uri.getQueryParameters("recipient"));
                return db.rawQuery("SELECT _id FROM threads WHERE _id = ?", new String[] {String.valueOf(id)});
            }
            case RAW_QUERY:
                return db.rawQuery(selection, selectionArgs);
            case CONTACT_INFO: {
                String match = ContactsDatabase.minMatch(uri.getLastPathSegment());
                return db.rawQuery("SELECT contact_id, display_name FROM view_data WHERE mimetype = ? AND min_match = ?"
                        + " AND is_user_profile = 0 LIMIT 1", new String[] {ContactsDatabase.PHONE, String.valueOf(match)});
            }
            case CANONICAL_ADDRESS:
                return db.rawQuery("SELECT address FROM canonical_addresses WHERE _id = ?",
                        new String[] {String.valueOf(ContentUris.parseId(uri))});
            case CANONICAL_ADDRESSES:
                qb.setTables("(SELECT _id, address FROM canonical_addresses)");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor c = qb.query(db, projection, selection, args(a, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), Uri.parse("content://mms-sms/"));
        return c;
    }

    /** The space-separated canonical address ids of the recipients, in order, as a thread stores them. */
    private static long threadId(SQLiteDatabase db, List<String> recipients) {
        StringBuilder ids = new StringBuilder();
        for (String address : recipients) {
            long id;
            Cursor c = db.rawQuery("SELECT _id FROM canonical_addresses WHERE address = ?", new String[] {address});
            try {
                if (c.moveToFirst()) {
                    id = c.getLong(0);
                } else {
                    ContentValues v = new ContentValues();
                    v.put("address", address);
                    v.put("min_match", ContactsDatabase.minMatch(address));
                    id = db.insert("canonical_addresses", null, v);
                }
            } finally {
                c.close();
            }
            ids.append(ids.length() > 0 ? " " : "").append(id);
        }
        Cursor c = db.rawQuery("SELECT _id FROM threads WHERE recipient_ids = ?", new String[] {ids.toString()});
        try {
            if (c.moveToFirst()) return c.getLong(0);
        } finally {
            c.close();
        }
        ContentValues v = new ContentValues();
        v.put("recipient_ids", ids.toString());
        return db.insert("threads", null, v);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != SMS) throw new IllegalArgumentException("Unknown URI " + uri);
        SQLiteDatabase db = mDb.getWritableDatabase();
        ContentValues v = new ContentValues(values);
        if (!v.containsKey("thread_id") || v.getAsLong("thread_id") <= 0) {
            v.put("thread_id", threadId(db, java.util.Collections.singletonList(v.getAsString("address"))));
        }
        if (!v.containsKey("date")) v.put("date", System.currentTimeMillis());
        long id = db.insert("sms", null, v);
        notifyChange();
        return ContentUris.withAppendedId(uri, id);
    }

    /** conversations/<id> is one thread; the category parameter keeps a change inside that folder. */
    private static String threadWhere(Uri uri, int match, List<String> a) {
        StringBuilder where = new StringBuilder("1");
        if (match == CONVERSATION_ID) {
            where.append(" AND _id = ?");
            a.add(String.valueOf(ContentUris.parseId(uri)));
        }
        String category = uri.getQueryParameter("category");
        if (category != null) {
            where.append(" AND htc_category = ?");
            a.add(category);
        }
        return where.toString();
    }

    private static String[] args(List<String> own, String[] callers) {
        List<String> all = new ArrayList<>(own);
        if (callers != null) all.addAll(Arrays.asList(callers));
        return all.toArray(new String[0]);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        SQLiteDatabase db = mDb.getWritableDatabase();
        List<String> a = new ArrayList<>();
        int count;
        if (match == CONVERSATIONS || match == CONVERSATION_ID) {
            // a thread's folder moves with htc_category
            String where = threadWhere(uri, match, a);
            if (!TextUtils.isEmpty(selection)) where += " AND (" + selection + ")";
            count = db.update("threads", values, where, args(a, selectionArgs));
        } else if (match == SMS_ID) {
            count = db.update("sms", values, "_id = ?", new String[] {String.valueOf(ContentUris.parseId(uri))});
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (count > 0) notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match != CONVERSATIONS && match != CONVERSATION_ID && match != SMS_ID) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = mDb.getWritableDatabase();
        List<String> a = new ArrayList<>();
        // the selection is on messages (thread_id, locked); the path and category pick the threads
        String where;
        if (match == SMS_ID) {
            where = "_id = ?";
            a.add(String.valueOf(ContentUris.parseId(uri)));
        } else {
            where = "thread_id IN (SELECT _id FROM threads WHERE " + threadWhere(uri, match, a) + ")";
        }
        if (!TextUtils.isEmpty(selection)) where += " AND (" + selection + ")";
        int count = db.delete("sms", where, args(a, selectionArgs));
        db.delete("threads", "_id NOT IN (SELECT thread_id FROM sms)", null);
        if (count > 0) notifyChange();
        return count;
    }

    private void notifyChange() {
        for (String a : AUTHORITIES) {
            getContext().getContentResolver().notifyChange(Uri.parse("content://" + a + "/"), null, false);
        }
        getContext().getContentResolver().notifyChange(Uri.parse("content://mms-sms-v2/conversations"), null, false);
    }
}
