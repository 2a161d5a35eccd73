/*
 * Stand-in for the device's voicemail provider (authority com.android.voicemail), the host's part: the
 * app's manifest does not declare it; tests register it. It keeps the status rows that visual voicemail
 * sources write (status, status/<id>) in ContactsDatabase; the voicemails themselves are call-log rows.
 */
package host.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.VoicemailContract;

public class VoicemailStandInProvider extends ContentProvider {

    public static final String AUTHORITY = VoicemailContract.AUTHORITY;

    private ContactsDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = ContactsDatabase.get(getContext());
        return true;
    }

    /** Only status and status/<id>; the id, if given, narrows the caller's selection. */
    private static String where(Uri uri, String selection) {
        if (!"status".equals(uri.getPathSegments().get(0))) throw new IllegalArgumentException("Unknown URI " + uri);
        if (uri.getPathSegments().size() < 2) return selection;
        String id = "_id = " + ContentUris.parseId(uri);
        return selection == null ? id : id + " AND (" + selection + ")";
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().size() < 2 ? VoicemailContract.Status.DIR_TYPE : VoicemailContract.Status.ITEM_TYPE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = mDb.getReadableDatabase().query("voicemail_status", projection, where(uri, selection), selectionArgs,
                null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), VoicemailContract.Status.CONTENT_URI);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        where(uri, null);
        long id = mDb.getWritableDatabase().insert("voicemail_status", null, values);
        getContext().getContentResolver().notifyChange(VoicemailContract.Status.CONTENT_URI, null, false);
        return ContentUris.withAppendedId(VoicemailContract.Status.CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mDb.getWritableDatabase().update("voicemail_status", values, where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(VoicemailContract.Status.CONTENT_URI, null, false);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mDb.getWritableDatabase().delete("voicemail_status", where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(VoicemailContract.Status.CONTENT_URI, null, false);
        return count;
    }
}
