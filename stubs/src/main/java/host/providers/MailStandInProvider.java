/*
 * Stand-in for the mail app's provider (authority mail, app com.htc.android.mail), the host's part: the
 * app's manifest does not declare it; tests register it. It keeps the mail accounts and messages in
 * ContactsDatabase and answers allmessages_with_account (each message with its account), which a
 * contact's mail list reads; accounts and messages take the rows the mail app writes.
 */
package host.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class MailStandInProvider extends ContentProvider {

    public static final String AUTHORITY = "mail";
    private static final Uri MESSAGES_URI = Uri.parse("content://mail/allmessages_with_account");

    private static final int ACCOUNTS = 1, MESSAGES = 2, MESSAGES_WITH_ACCOUNT = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "accounts", ACCOUNTS);
        MATCHER.addURI(AUTHORITY, "messages", MESSAGES);
        MATCHER.addURI(AUTHORITY, "allmessages_with_account", MESSAGES_WITH_ACCOUNT);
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
        if (MATCHER.match(uri) != MESSAGES_WITH_ACCOUNT) throw new IllegalArgumentException("Unknown URI " + uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("messages LEFT JOIN accounts ON messages._account = accounts._id");
        Cursor c = qb.query(mDb.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), MESSAGES_URI);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match != ACCOUNTS && match != MESSAGES) throw new IllegalArgumentException("Unknown URI " + uri);
        long id = mDb.getWritableDatabase().insert(match == ACCOUNTS ? "accounts" : "messages", null, values);
        getContext().getContentResolver().notifyChange(MESSAGES_URI, null, false);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
}
