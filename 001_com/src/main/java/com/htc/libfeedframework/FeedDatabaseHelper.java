/*
 * Keeps a persistent record of feed providers in one SQLite table keyed by flattened component
 * name, so enable, visibility and last-sync state survive between runs. Schema setup is driven by
 * the SQLiteOpenHelper callbacks: onCreate builds the current layout, onUpgrade migrates version 1
 * by adding the shown column, and a downgrade or a failed migration drops and rebuilds the table.
 * Each write method opens the writable database, applies the whole list inside one transaction,
 * and pairs insert with update so missing rows are created and existing rows are changed.
 * queryProviders reads every row back into FeedProviderMeta objects, and patchValueFromDB copies
 * those stored values onto a freshly scanned entry. Failures are logged rather than thrown, so
 * callers only ever see a skipped write or a shorter list.
 */
package com.htc.libfeedframework;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.htc.libfeedframework.FeedProviderScanner.FeedProviderMeta;
import com.htc.libfeedframework.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Every public-facing method here swallows its exceptions, so callers cannot tell from a return
 * value whether a write was committed.
 */
class FeedDatabaseHelper extends SQLiteOpenHelper
{
    private final static String LOG_TAG = FeedDatabaseHelper.class.getSimpleName();

    private final static String DATABASE_NAME   = "feedframework.db";
    /**
     * The only earlier version onUpgrade knows how to migrate from.
     */
    private final static int DATABASE_INITIAL_VERSION   = 1;
    /**
     * Handed to SQLiteOpenHelper; raising it makes the next open call onUpgrade with the stored
     * version, so each bump needs a matching step in onUpgrade.
     */
    private final static int DATABASE_VERSION   = 2;

    private final static String TABLE_PROVIDERS = "providers";

    private final static String COL_ID = "_id";
    /**
     * Holds ComponentName.flattenToString output and is the key every update and delete matches
     * on.
     */
    private final static String COL_COMPONENT = "component";
    private final static String COL_ENABLED = "enabled";
    private final static String COL_SYSTEMAPP = "systemapp";
    private final static String COL_SHOWN = "shown";
    private final static String COL_LATESTSYNCID = "latestsyncid";
    private final static String COL_LATESTSYNCTIMESTAMP = "latestsynctimestamp";

    /**
     * queryProviders looks columns up by name, so the order here does not matter, but every name
     * listed must exist in the table or the query fails.
     */
    private static final String[] COLS_PROJECTION =
    {
        COL_ID,
        COL_COMPONENT,
        COL_ENABLED,
        COL_SYSTEMAPP,
        COL_SHOWN,
        COL_LATESTSYNCID,
        COL_LATESTSYNCTIMESTAMP
    };

    /**
     * Version 1 layout, the same as the current one without the shown column; only the
     * unknown-version branch of onUpgrade still creates it.
     */
    private final static String DATABASE_INITIAL_SCHEMA =
            "CREATE TABLE IF NOT EXISTS " + TABLE_PROVIDERS + " ( "
            + COL_ID + " INTEGER PRIMARY KEY,"
            + COL_COMPONENT + " TEXT UNIQUE ON CONFLICT IGNORE,"
            + COL_ENABLED + " INTEGER DEFAULT 1, "
            + COL_SYSTEMAPP + " INTEGER DEFAULT 0, "
            + COL_LATESTSYNCID + " INTEGER DEFAULT 0, "
            + COL_LATESTSYNCTIMESTAMP + " INTEGER DEFAULT 0 "
            + ");";

    /**
     * Booleans are stored as INTEGER 0 or 1; shown defaults to 1, so rows inserted without it
     * count as shown.
     */
    private final static String DATABASE_CURRENT_SCHEMA =
            "CREATE TABLE IF NOT EXISTS " + TABLE_PROVIDERS + " ( "
            + COL_ID + " INTEGER PRIMARY KEY,"
            + COL_COMPONENT + " TEXT UNIQUE ON CONFLICT IGNORE,"
            + COL_ENABLED + " INTEGER DEFAULT 1, "
            + COL_SYSTEMAPP + " INTEGER DEFAULT 0, "
            + COL_SHOWN + " INTEGER DEFAULT 1, "
            + COL_LATESTSYNCID + " INTEGER DEFAULT 0, "
            + COL_LATESTSYNCTIMESTAMP + " INTEGER DEFAULT 0 "
            + ");";

    FeedDatabaseHelper(Context context) {
        // Opening through this helper makes SQLiteOpenHelper compare the stored version with
        // DATABASE_VERSION and dispatch to onCreate, onUpgrade or onDowngrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
     }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.i(LOG_TAG, "Creating new FeedFramework database");
        create(db, DATABASE_CURRENT_SCHEMA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tracks how far the migration has got, so each step can hand on to the next check.
        int version = oldVersion;

        try {
            db.beginTransaction();
            // Example: a stored version of 1 gets the shown column added, version becomes 2, the
            // unknown-version branch below is skipped, and the transaction is marked successful.
            if (version == DATABASE_INITIAL_VERSION) {
                upgradeToVersion2(db);
                version = DATABASE_VERSION;
            }
            // Reached with any start version that no step above handled.
            if (version != DATABASE_VERSION) {
                // detected unknown version, recreate table with initial schema
                Logger.w(LOG_TAG, "onUpgrade with unknown version! [%d,%d]", version, DATABASE_VERSION);
                drop(db, TABLE_PROVIDERS);
                create(db, DATABASE_INITIAL_SCHEMA);
            }
            Logger.i(LOG_TAG, "onUpgrade from %d to %d completed", oldVersion, newVersion);
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Logger.w(LOG_TAG, e, "onUpgrade with SQLiteException! [%d,%d]", oldVersion, newVersion);
            try {
                // Recovery keeps the table usable at the cost of its rows: it is rebuilt empty
                // with the current schema in the same transaction and then marked successful.
                drop(db, TABLE_PROVIDERS);
                create(db, DATABASE_CURRENT_SCHEMA);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                Logger.e(LOG_TAG, ex, "onUpgrade with Exception!");
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, e, "onUpgrade with Exception!");
        } finally {
            try {
                if (db != null) {
                    // endTransaction commits when setTransactionSuccessful was reached and rolls
                    // back otherwise; the inTransaction check keeps it from running when
                    // beginTransaction never did.
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG, e, "saveProviders.endTransaction with Exception!");
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No downgrade path is kept, so every stored provider is discarded and the table rebuilt
        // with the current schema.
        Logger.w(LOG_TAG, "onDowngrade does not support, proceed to recreate database [%d,%d]", oldVersion, newVersion);
        drop(db, TABLE_PROVIDERS);
        create(db, DATABASE_CURRENT_SCHEMA);
    }

    private void upgradeToVersion2(SQLiteDatabase db) {
        Logger.i(LOG_TAG, "onUpgrade to version 2");
        // Rows that already exist take the column default, so every provider from version 1 comes
        // through as shown.
        db.execSQL("ALTER TABLE " + TABLE_PROVIDERS + " ADD COLUMN " + COL_SHOWN + " INTEGER DEFAULT 1;");
    }

    private void drop(SQLiteDatabase db, String strTableName) {
        Logger.i(LOG_TAG, "drop table %s", strTableName);
        db.execSQL("DROP TABLE IF EXISTS " + strTableName);
    }

    private void create(SQLiteDatabase db, String strSchema) {
        Logger.i(LOG_TAG, "create table");
        db.execSQL(strSchema);
    }

    /**
     * Insert-first upsert that writes all six data columns, including systemapp, for each entry;
     * if any entry throws, setTransactionSuccessful is skipped and the whole list rolls back,
     * while an empty list commits an empty transaction.
     */
    void saveProviders(List<FeedProviderMeta> providerMetaList) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();

            for (FeedProviderMeta providerMeta : providerMetaList) {
                ContentValues cv = new ContentValues();
                cv.put(COL_COMPONENT, providerMeta.m_ComponentName.flattenToString());
                cv.put(COL_ENABLED, providerMeta.m_bEnabled ? 1 : 0);
                cv.put(COL_SYSTEMAPP, providerMeta.m_bSystemApp ? 1 : 0);
                cv.put(COL_SHOWN, providerMeta.m_bShown ? 1 : 0);
                cv.put(COL_LATESTSYNCID, providerMeta.m_lLatestSyncId);
                cv.put(COL_LATESTSYNCTIMESTAMP, providerMeta.m_lLatestSyncTimeStampMilliSecond);

                // A result of -1 means no row was added, as when the component already exists and
                // the IGNORE clause drops the insert; the same values are then written onto the
                // existing row matched by component.
                long result = db.insert(TABLE_PROVIDERS, null, cv);
                if (result == -1) {
                    db.update(TABLE_PROVIDERS, cv, COL_COMPONENT + " = ?",
                            new String[] {providerMeta.m_ComponentName.flattenToString()});
                }
            }

            db.setTransactionSuccessful();

        } catch (SQLiteException e) {
            Logger.w(LOG_TAG, e, "saveProviders with SQLiteException!");
            try {
                // Closing the connection makes the next getWritableDatabase call on this helper
                // open a fresh one.
                db.close();
            } catch (Exception ex) {
                Logger.e(LOG_TAG, e, "saveProviders with Exception!");
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, e, "saveProviders with Exception!");
        } finally {
            try {
                if (db != null) {
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG, e, "saveProviders.endTransaction with Exception!");
            }
        }
    }

    /**
     * Deletes the row whose component matches the flattened name; a component that is not stored
     * deletes zero rows and still commits.
     */
    void removeProvider(FeedProviderMeta providerMeta) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            db.delete(TABLE_PROVIDERS, COL_COMPONENT + " = ?",
                    new String[] {providerMeta.m_ComponentName.flattenToString()});
            
            db.setTransactionSuccessful();
            
        } catch (SQLiteException e) {
            Logger.w(LOG_TAG, e, "removeProvider with SQLiteException!");
            try {
                db.close();
            } catch (Exception ex) {
                Logger.e(LOG_TAG, e, "removeProvider with Exception!");
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, e, "removeProvider with Exception!");            
        } finally {
            try {
                if (db != null) {
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG, e, "removeProvider.endTransaction with Exception!");
            }
        }
    }

    /**
     * Update-first upsert that leaves systemapp alone, so an existing row keeps its stored flag
     * and a newly inserted row gets the default of 0.
     */
    void updateProvider(List<FeedProviderMeta> providerMetaList) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();

            for (FeedProviderMeta providerMeta : providerMetaList) {
                ContentValues cv = new ContentValues();
                cv.put(COL_COMPONENT, providerMeta.m_ComponentName.flattenToString());
                cv.put(COL_ENABLED, providerMeta.m_bEnabled ? 1 : 0);
                cv.put(COL_SHOWN, providerMeta.m_bShown ? 1 : 0);
                cv.put(COL_LATESTSYNCID, providerMeta.m_lLatestSyncId);
                cv.put(COL_LATESTSYNCTIMESTAMP, providerMeta.m_lLatestSyncTimeStampMilliSecond);

                int nUpdateCount = db.update(TABLE_PROVIDERS, cv, COL_COMPONENT + " = ?",
                        new String[] {providerMeta.m_ComponentName.flattenToString()});
                // Zero updated rows means the component is not stored yet, so the same values are
                // inserted as a new row.
                if (nUpdateCount == 0) {
                    db.insert(TABLE_PROVIDERS, null, cv);
                }
            }

            db.setTransactionSuccessful();

        } catch (SQLiteException e) {
            Logger.w(LOG_TAG, e, "updateProvider with SQLiteException!");
            try {
                db.close();
            } catch (Exception ex) {
                Logger.e(LOG_TAG, e, "updateProvider with Exception!");
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, e, "updateProvider with Exception!");
        } finally {
            try {
                if (db != null) {
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG, e, "updateProvider.endTransaction with Exception!");
            }
        }
    }

    /**
     * Writes only the enabled flag; example: an unstored component is inserted with enabled taken
     * from the entry, shown 1, systemapp 0 and both sync values 0, while a stored one keeps its
     * other columns.
     */
    void updateProviderEnable(List<FeedProviderMeta> providerMetaList) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();

            for (FeedProviderMeta providerMeta : providerMetaList) {
                ContentValues cv = new ContentValues();
                // Flattened once and reused for both the written value and the match argument, so
                // the two always agree.
                final String strComponentName = providerMeta.m_ComponentName.flattenToString();
                
                cv.put(COL_COMPONENT, strComponentName);
                cv.put(COL_ENABLED, providerMeta.m_bEnabled ? 1 : 0);

                int nUpdateCount = db.update(TABLE_PROVIDERS, cv, COL_COMPONENT + " = ?",
                        new String[] { strComponentName });
                if (nUpdateCount == 0) {
                    db.insert(TABLE_PROVIDERS, null, cv);
                }
            }

            db.setTransactionSuccessful();

        } catch (SQLiteException e) {
            Logger.w(LOG_TAG, e, "updateProviderEnable with SQLiteException!");
            try {
                db.close();
            } catch (Exception ex) {
                Logger.e(LOG_TAG, e, "updateProviderEnable with Exception!");
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, e, "updateProviderEnable with Exception!");
        } finally {
            try {
                if (db != null) {
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG, e, "updateProviderEnable.endTransaction with Exception!");
            }
        }
    }

    /**
     * Writes only the latest sync id and timestamp; enabled and shown keep their stored values, or
     * take the defaults of 1 when the row has to be inserted.
     */
    void updateProviderSavedState(List<FeedProviderMeta> providerMetaList) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();

            for (FeedProviderMeta providerMeta : providerMetaList) {
                ContentValues cv = new ContentValues();
                final String strComponentName = providerMeta.m_ComponentName.flattenToString();
                
                cv.put(COL_COMPONENT, strComponentName);
                cv.put(COL_LATESTSYNCID, providerMeta.m_lLatestSyncId);
                cv.put(COL_LATESTSYNCTIMESTAMP, providerMeta.m_lLatestSyncTimeStampMilliSecond);

                int nUpdateCount = db.update(TABLE_PROVIDERS, cv, COL_COMPONENT + " = ?",
                        new String[] { strComponentName });
                if (nUpdateCount == 0) {
                    db.insert(TABLE_PROVIDERS, null, cv);
                }
            }

            db.setTransactionSuccessful();

        } catch (SQLiteException e) {
            Logger.w(LOG_TAG, e, "updateProviderSavedState with SQLiteException!");
            try {
                db.close();
            } catch (Exception ex) {
                Logger.e(LOG_TAG, e, "updateProviderSavedState with Exception!");
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG, e, "updateProviderSavedState with Exception!");
        } finally {
            try {
                if (db != null) {
                    if (db.inTransaction()) {
                        db.endTransaction();
                    }
                }
            } catch (Exception e) {
                Logger.e(LOG_TAG, e, "updateProviderSavedState.endTransaction with Exception!");
            }
        }
    }

    /**
     * Always returns a new list, never null; when reading fails partway, the entries built before
     * the failure are still returned.
     */
    List<FeedProviderMeta> queryProviders() {
        List<FeedProviderMeta> resultList = new ArrayList<FeedProviderMeta>();
        SQLiteDatabase db = null;
        Cursor c = null;
        
        try {
            db = getReadableDatabase();
            //query all providers, not just all enabled
            c = db.query(TABLE_PROVIDERS, COLS_PROJECTION, null, null, null, null, null);
            
            // getColumnIndexOrThrow raises IllegalArgumentException when a column is absent, which
            // the handler below logs, giving back an empty list.
            int nIdIndex = c.getColumnIndexOrThrow(COL_ID);
            int nComponentIndex = c.getColumnIndexOrThrow(COL_COMPONENT);
            int nEnabledIndex = c.getColumnIndexOrThrow(COL_ENABLED);
            int nSystemAppIndex = c.getColumnIndexOrThrow(COL_SYSTEMAPP);
            int nShownIndex = c.getColumnIndexOrThrow(COL_SHOWN);
            int nLatestSyncIdIndex = c.getColumnIndexOrThrow(COL_LATESTSYNCID);
            int nLatestSyncTimeStampMilliSecondIndex = c.getColumnIndexOrThrow(COL_LATESTSYNCTIMESTAMP);
            
            while (c.moveToNext()) {
                FeedProviderMeta meta = new FeedProviderMeta();
                meta.m_nId = c.getInt(nIdIndex);
                // Any nonzero stored integer reads back as true, matching the 1 and 0 the write
                // methods store.
                meta.m_bEnabled = (c.getInt(nEnabledIndex) != 0);
                // unflattenFromString can return null for a string it cannot split, so
                // m_ComponentName may be null on the returned entry.
                meta.m_ComponentName = ComponentName.unflattenFromString(c.getString(nComponentIndex));
                meta.m_bSystemApp = (c.getInt(nSystemAppIndex) != 0);
                meta.m_bShown = (c.getInt(nShownIndex) != 0);
                meta.m_lLatestSyncId = c.getLong(nLatestSyncIdIndex);
                meta.m_lLatestSyncTimeStampMilliSecond = c.getLong(nLatestSyncTimeStampMilliSecondIndex);

                resultList.add(meta);
            }
        } catch (IllegalArgumentException e) {
            Logger.e(LOG_TAG, e, "queryProviders with IllegalArgumentException!");
        } catch (SQLiteException e) {
            Logger.e(LOG_TAG, e, "queryProviders with SQLiteException!");
            try {
                db.close();
            } catch (Exception ex) {
                Logger.e(LOG_TAG, e, "queryProviders with Exception!");
            }            
        } catch (Exception e) {
            Logger.e(LOG_TAG, e, "queryProviders with Exception!");            
        } finally {
            // The cursor is closed on every path; the database itself stays open for reuse by the
            // helper.
            if (c != null) {
                c.close();
            }
        }
        
        return resultList;
    }

    /**
     * Overwrites the seven persisted fields of the scanned entry, including id and component name,
     * with the stored values; any other fields on the scanned object keep what scanning set.
     */
    static void patchValueFromDB(FeedProviderMeta providerMetaScanned, FeedProviderMeta providerMetaInDB) {
        providerMetaScanned.m_nId = providerMetaInDB.m_nId;
        providerMetaScanned.m_bEnabled = providerMetaInDB.m_bEnabled;
        providerMetaScanned.m_ComponentName = providerMetaInDB.m_ComponentName;
        providerMetaScanned.m_bSystemApp = providerMetaInDB.m_bSystemApp;
        providerMetaScanned.m_bShown = providerMetaInDB.m_bShown;
        providerMetaScanned.m_lLatestSyncId = providerMetaInDB.m_lLatestSyncId;
        providerMetaScanned.m_lLatestSyncTimeStampMilliSecond = providerMetaInDB.m_lLatestSyncTimeStampMilliSecond;
    }
}
