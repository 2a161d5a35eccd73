/*
 * Stand-in for the device's call log provider (authority call_log), the host's part: the app's
 * manifest does not declare it; tests and the start command register it. Calls are real rows in
 * ContactsDatabase; calls_photo and its sub-paths join each call with the contact whose number matches.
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
import android.provider.CallLog;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CallLogStandInProvider extends ContentProvider {

    public static final String AUTHORITY = CallLog.AUTHORITY;
    static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    private static final int CALLS = 1, CALL_ID = 2, CALLS_FILTER = 3, CALLS_PHOTO = 4, CALLS_PHOTO_KIND = 5,
            CALLS_PHOTO_FILTER = 6, CALLS_PHOTO_KIND_FILTER = 7;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "calls", CALLS);
        MATCHER.addURI(AUTHORITY, "calls/#", CALL_ID);
        MATCHER.addURI(AUTHORITY, "calls/filter/*", CALLS_FILTER);
        MATCHER.addURI(AUTHORITY, "calls_photo", CALLS_PHOTO);
        MATCHER.addURI(AUTHORITY, "calls_photo/filter", CALLS_PHOTO);
        MATCHER.addURI(AUTHORITY, "calls_photo/filter/*", CALLS_PHOTO_FILTER);
        MATCHER.addURI(AUTHORITY, "calls_photo/*", CALLS_PHOTO_KIND);
        MATCHER.addURI(AUTHORITY, "calls_photo/*/filter", CALLS_PHOTO_KIND);
        MATCHER.addURI(AUTHORITY, "calls_photo/*/filter/*", CALLS_PHOTO_KIND_FILTER);
        MATCHER.addURI(AUTHORITY, "dialer/calllogs", CALLS_PHOTO);
    }

    private ContactsDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = ContactsDatabase.get(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) == CALL_ID ? CallLog.Calls.CONTENT_ITEM_TYPE : CallLog.Calls.CONTENT_TYPE;
    }

    /** The sub-path of calls_photo names the calls shown: by type or by SIM slot. */
    private static String kindWhere(String kind) {
        switch (kind) {
            case "incoming": return "type = " + CallLog.Calls.INCOMING_TYPE;
            case "outgoing": return "type = " + CallLog.Calls.OUTGOING_TYPE;
            case "missed": return "type = " + CallLog.Calls.MISSED_TYPE;
            case "blacklist": return "type = " + CallLog.Calls.BLOCKED_TYPE;
            // the phone types of the first SIM (0, or 1 on dual-SIM devices) and of the second (2 with a
            // CDMA slot, 1052945 on dual-GSM devices)
            case "slot1": return "phone_type IN (0, 1)";
            case "slot2": return "phone_type IN (2, 1052945)";
            default: throw new IllegalArgumentException("Unknown call kind " + kind);
        }
    }

    /** A filter matches the number's digits or the name of the call's contact. */
    private static String filterWhere(String filter, List<String> a) {
        String digits = filter.replaceAll("[^0-9+]", "");
        a.add(filter + "%");
        a.add("% " + filter + "%");
        a.add(filter + "%");
        if (!digits.isEmpty()) a.add("%" + digits + "%");
        return "(display_name LIKE ? OR display_name LIKE ? OR name LIKE ?" + (digits.isEmpty() ? "" : " OR number LIKE ?") + ")";
    }

    /** The provider's own arguments first, then the caller's, as their places follow in the statement. */
    private static String[] args(List<String> own, String[] callers) {
        List<String> all = new ArrayList<>(own);
        if (callers != null) all.addAll(Arrays.asList(callers));
        return all.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        List<String> a = new ArrayList<>();
        qb.setTables("view_calls");
        List<String> seg = uri.getPathSegments();
        int match = MATCHER.match(uri);
        switch (match) {
            case CALLS: case CALLS_PHOTO:
                break;
            case CALL_ID:
                qb.appendWhere("_id = ?");
                a.add(String.valueOf(ContentUris.parseId(uri)));
                break;
            case CALLS_FILTER: case CALLS_PHOTO_FILTER:
                qb.appendWhere(filterWhere(seg.get(2), a));
                break;
            case CALLS_PHOTO_KIND:
                qb.appendWhere(kindWhere(seg.get(1)));
                break;
            case CALLS_PHOTO_KIND_FILTER:
                qb.appendWhere(kindWhere(seg.get(1)) + " AND " + filterWhere(seg.get(3), a));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (match != CALL_ID && !uri.getBooleanQueryParameter("allow_voicemails", false)
                && !"blacklist".equals(seg.size() > 1 ? seg.get(1) : null)) {
            qb.appendWhere((match == CALLS || match == CALLS_PHOTO ? "" : " AND ") + "type <> " + CallLog.Calls.VOICEMAIL_TYPE);
        }
        Cursor c = qb.query(mDb.getReadableDatabase(), projection, selection, args(a, selectionArgs), null, null,
                TextUtils.isEmpty(sortOrder) ? CallLog.Calls.DEFAULT_SORT_ORDER : sortOrder, uri.getQueryParameter("limit"));
        c.setNotificationUri(getContext().getContentResolver(), AUTHORITY_URI);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != CALLS) throw new IllegalArgumentException("Unknown URI " + uri);
        ContentValues v = new ContentValues(values);
        v.put("min_match", ContactsDatabase.minMatch(v.getAsString("number")));
        if (!v.containsKey("last_modified")) v.put("last_modified", System.currentTimeMillis());
        long id = mDb.getWritableDatabase().insert("calls", null, v);
        notifyChange();
        return id < 0 ? null : ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
    }

    /** Rows of calls (or calls/<id>) that a selection on the joined view picks. */
    private static String rows(Uri uri, String selection, List<String> a) {
        int match = MATCHER.match(uri);
        if (match != CALLS && match != CALL_ID) throw new IllegalArgumentException("Unknown URI " + uri);
        String where = null;
        if (match == CALL_ID) {
            where = "_id = ?";
            a.add(String.valueOf(ContentUris.parseId(uri)));
        }
        if (!TextUtils.isEmpty(selection)) where = where == null ? selection : where + " AND (" + selection + ")";
        return "_id IN (SELECT _id FROM view_calls" + (where == null ? "" : " WHERE " + where) + ")";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues v = new ContentValues(values);
        if (v.containsKey("number")) v.put("min_match", ContactsDatabase.minMatch(v.getAsString("number")));
        List<String> a = new ArrayList<>();
        int count = mDb.getWritableDatabase().update("calls", v, rows(uri, selection, a), args(a, selectionArgs));
        if (count > 0) notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDb.getWritableDatabase();
        List<String> a = new ArrayList<>();
        int count = db.delete("calls", rows(uri, selection, a), args(a, selectionArgs));
        if (count > 0) notifyChange();
        return count;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(AUTHORITY_URI, null, false);
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null, false);
        getContext().getContentResolver().notifyChange(Uri.withAppendedPath(AUTHORITY_URI, "calls_photo"), null, false);
    }
}
