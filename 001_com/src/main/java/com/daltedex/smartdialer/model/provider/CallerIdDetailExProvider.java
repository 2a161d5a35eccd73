/*
 * Stores extra per-caller details in one SQLite table and exposes them through a content provider
 * with no URI matching, so every query, insert, update and delete hits the same table whatever
 * path the URI carries. onCreate only builds the database helper, and the helper creates the table
 * the first time a readable or writable database is requested. Each write notifies observers of a
 * URI so registered cursors can reload. The nested column constants are shared by callers and by
 * the helper's CREATE TABLE statement.
 */
package com.daltedex.smartdialer.model.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class CallerIdDetailExProvider extends ContentProvider {

    /**
     * Callers use these same names in projections, selections and ContentValues, so they must
     * match the schema built in the helper's onCreate.
     */
    public static class CallerIdColumns {
        public static final String _ID = "_id";
        public static final String EXTRASERVICES = "extra_services";
        public static final String PROMOTION = "promotion";
        public static final String ADVERTISEMENT = "advertisement";
        public static final String GRADE = "grade";
        public static final String SURVEY = "survey";
        public static final String TRACKINGID = "tracking_id";
        public static final String SOURCE = "source";
        public static final String PERIOD = "period";
        public static final String TIMESTAMP = "timestamp";
    }

    public static final String AUTHORITY = "com.daltedex.smartdialer.CallerIdDetailExProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    // The database that holds the caller online info table
    private CallerIdDatabaseHelper mDBHelper;

    // Caller online info table in the database
    private static final String CALLERID_TABLE_NAME = "caller_online_info_table";
    private static final String CALLERID_DATABASE_NAME = "caller_online_info.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file, and a higher value runs
     * onUpgrade, which here leaves the table as it is.
     */
    private static final int CALLERID_DATABASE_VERSION = 1;

    /**
     * The URI is not parsed, so only the where clause picks rows, and a null where removes every
     * row; observers of the given URI are notified even when count is 0.
     */
    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        int count = mDBHelper.getWritableDatabase().delete(
                CALLERID_TABLE_NAME, where, whereArgs);
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = mDBHelper.getWritableDatabase().insertOrThrow(
                CALLERID_TABLE_NAME, CallerIdColumns._ID, values);
        if (rowId > 0) {
            uri = ContentUris.withAppendedId(CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        mDBHelper = new CallerIdDatabaseHelper(getContext());
        return true;
    }

    /**
     * The URI is ignored; projection, selection and sort order go straight to the table, with no
     * grouping and no having clause.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(CALLERID_TABLE_NAME);

        return qb.query(mDBHelper.getReadableDatabase(), projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    /**
     * As with delete, a null selection updates every row, and the given URI is notified whatever
     * the count.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int count = mDBHelper.getWritableDatabase().update(
                CALLERID_TABLE_NAME, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private class CallerIdDatabaseHelper extends SQLiteOpenHelper {

        public CallerIdDatabaseHelper(Context context) {
            super(context, CALLERID_DATABASE_NAME, null,
                    CALLERID_DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file has no table yet. Under SQLite's type-name rules
            // the LONG columns get NUMERIC affinity.
            db.execSQL("CREATE TABLE " + CALLERID_TABLE_NAME + " ("
                    + CallerIdColumns._ID + " TEXT,"
                    + CallerIdColumns.EXTRASERVICES + " TEXT,"
                    + CallerIdColumns.PROMOTION + " TEXT,"
                    + CallerIdColumns.ADVERTISEMENT + " TEXT,"
                    + CallerIdColumns.GRADE + " TEXT,"
                    + CallerIdColumns.SURVEY + " TEXT,"
                    + CallerIdColumns.TRACKINGID + " TEXT,"
                    + CallerIdColumns.SOURCE + " INTEGER,"
                    + CallerIdColumns.PERIOD + " LONG,"
                    + CallerIdColumns.TIMESTAMP + " LONG,"
                    + "PRIMARY KEY (_id));");
        }

        /**
         * Left empty, so a database created with an older schema keeps its columns after a version
         * bump.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

}
