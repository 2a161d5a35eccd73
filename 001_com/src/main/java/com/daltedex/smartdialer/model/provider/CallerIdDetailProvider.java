/*
 * Keeps looked-up caller identity records (number, name, classification, logo, marks and similar)
 * in one SQLite table behind a content provider. No URI matching is done, so every operation
 * reaches the same table and the URI serves only to notify observers and, on insert, to carry the
 * new rowid. onCreate builds the database helper, and the helper creates the table the first time
 * a database is opened for reading or writing. The nested column constants are the shared contract
 * between callers and the CREATE TABLE statement.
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

public class CallerIdDetailProvider extends ContentProvider {

    /**
     * Names used both in the schema below and by callers building projections, selections and
     * ContentValues; changing one must keep the two in step.
     */
    public static class CallerIdColumns {
        public static final String _ID = "_id";
        public static final String NUMBER = "number";
        public static final String NAME = "name";
        public static final String WARNINGMESSAGE = "warning_message";
        public static final String CLASSIFY = "classify";
        public static final String POPULARINFO = "popular_info";
        public static final String VERSION = "version";
        public static final String SOURCE = "source";
        public static final String PERIOD = "period";
        public static final String TIMESTAMP = "timestamp";
        public static final String LOGOURL = "logo_url";
        public static final String LOGONAME = "logo_name";
        public static final String SLOGAN = "slogan";
        public static final String MARKEDCOUNT = "marked_count";
        public static final String VIP = "vip";
        public static final String VERIFIED = "verified";
        /**
         * The constant is named EXTRASERVICES but the stored column is extra_services_off, so
         * callers must use the constant rather than typing the column name.
         */
        public static final String EXTRASERVICES = "extra_services_off";
        public static final String TRACKINGID = "tracking_id";
    }

    public static final String AUTHORITY = "com.daltedex.smartdialer.CallerIdDetailProvider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    // The database that holds the caller id info table
    private CallerIdDatabaseHelper mDBHelper;

    // Caller id info table in the database
    private static final String CALLERID_TABLE_NAME = "caller_id_info_table";
    private static final String CALLERID_DATABASE_NAME = "caller_id_info.db";
    /**
     * A higher value makes SQLiteOpenHelper run onUpgrade, which here changes nothing.
     */
    private static final int CALLERID_DATABASE_VERSION = 1;

    /**
     * The where clause alone selects rows, and a null where deletes the whole table; observers of
     * the given URI are notified even if nothing was removed.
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
     * Projection, selection and sort order pass straight to the single table; group-by and having
     * are always null and the URI plays no part.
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
     * A null selection updates every row; notification goes to the given URI whatever the count.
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
            // Runs once, when the database is first created. _id is a TEXT primary key, so each
            // _id may appear in only one row, and the LONG columns take NUMERIC affinity under
            // SQLite's type-name rules.
            db.execSQL("CREATE TABLE " + CALLERID_TABLE_NAME + " ("
                    + CallerIdColumns._ID + " TEXT,"
                    + CallerIdColumns.VERSION + " TEXT,"
                    + CallerIdColumns.NUMBER + " TEXT,"
                    + CallerIdColumns.NAME + " TEXT,"
                    + CallerIdColumns.CLASSIFY + " TEXT,"
                    + CallerIdColumns.MARKEDCOUNT + " INTEGER,"
                    + CallerIdColumns.VIP + " TEXT,"
                    + CallerIdColumns.VERIFIED + " TEXT,"
                    + CallerIdColumns.LOGOURL + " TEXT,"
                    + CallerIdColumns.LOGONAME + " TEXT,"
                    + CallerIdColumns.SLOGAN + " TEXT,"
                    + CallerIdColumns.WARNINGMESSAGE + " TEXT,"
                    + CallerIdColumns.POPULARINFO + " TEXT,"
                    + CallerIdColumns.EXTRASERVICES + " TEXT,"
                    + CallerIdColumns.TRACKINGID + " TEXT,"
                    + CallerIdColumns.SOURCE + " INTEGER,"
                    + CallerIdColumns.PERIOD + " LONG,"
                    + CallerIdColumns.TIMESTAMP + " LONG,"
                    + "PRIMARY KEY (_id));");
        }

        /**
         * Empty, so raising the version leaves an existing table and its columns unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

}
