/*
 * Stand-in for the device's voicemail provider (authority com.android.voicemail), the host's part: the
 * app's manifest does not declare it; tests register it. It keeps the status rows that visual voicemail
 * sources write (status, status/<id>) in ContactsDatabase, and serves each voicemail (voicemail/<id>): the
 * call-log row of type voicemail with that id, and its audio, which the source writes to that URI.
 */
package host.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.CallLog;
import android.provider.VoicemailContract;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VoicemailStandInProvider extends ContentProvider {

    public static final String AUTHORITY = VoicemailContract.AUTHORITY;

    private static final int STATUS = 1, STATUS_ID = 2, VOICEMAIL_ID = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "status", STATUS);
        MATCHER.addURI(AUTHORITY, "status/#", STATUS_ID);
        MATCHER.addURI(AUTHORITY, "voicemail/#", VOICEMAIL_ID);
    }

    private ContactsDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = ContactsDatabase.get(getContext());
        return true;
    }

    /** The sources' status rows, or the call log's rows for a voicemail. */
    private static String table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0) throw new IllegalArgumentException("Unknown URI " + uri);
        return match == VOICEMAIL_ID ? "calls" : "voicemail_status";
    }

    /** An id in the URI narrows the caller's selection to that row (a voicemail's, for voicemail/<id>). */
    private static String where(Uri uri, String selection) {
        int match = MATCHER.match(uri);
        if (match == STATUS) return selection;
        String id = match == VOICEMAIL_ID ? "_id = ? AND type = " + CallLog.Calls.VOICEMAIL_TYPE : "_id = ?";
        return selection == null ? id : id + " AND (" + selection + ")";
    }

    /** The URI's id first, then the caller's arguments, as their places follow in the statement. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        if (MATCHER.match(uri) == STATUS) return selectionArgs;
        List<String> all = new ArrayList<>();
        all.add(String.valueOf(ContentUris.parseId(uri)));
        if (selectionArgs != null) all.addAll(Arrays.asList(selectionArgs));
        return all.toArray(new String[0]);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(MATCHER.match(uri) == VOICEMAIL_ID
                ? CallLogStandInProvider.AUTHORITY_URI : VoicemailContract.Status.CONTENT_URI, null, false);
    }

    @Override
    public String getType(Uri uri) {
        int match = MATCHER.match(uri);
        return match == VOICEMAIL_ID ? VoicemailContract.Voicemails.ITEM_TYPE
                : match == STATUS ? VoicemailContract.Status.DIR_TYPE : VoicemailContract.Status.ITEM_TYPE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = mDb.getReadableDatabase().query(table(uri), projection, where(uri, selection), args(uri, selectionArgs),
                null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), MATCHER.match(uri) == VOICEMAIL_ID ? uri
                : VoicemailContract.Status.CONTENT_URI);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != STATUS) throw new IllegalArgumentException("Unknown URI " + uri);
        long id = mDb.getWritableDatabase().insert("voicemail_status", null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(VoicemailContract.Status.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mDb.getWritableDatabase().update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mDb.getWritableDatabase().delete(table(uri), where(uri, selection), args(uri, selectionArgs));
        notifyChange(uri);
        return count;
    }

    /** A voicemail's audio, kept in a file of its own: the source writes it, players read it. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != VOICEMAIL_ID || DatabaseUtils.queryNumEntries(mDb.getReadableDatabase(), "calls",
                where(uri, null), args(uri, null)) == 0) {
            throw new FileNotFoundException(uri.toString());
        }
        File audio = new File(getContext().getFilesDir(), "voicemail_" + ContentUris.parseId(uri));
        return ParcelFileDescriptor.open(audio, ParcelFileDescriptor.parseMode(mode));
    }
}
