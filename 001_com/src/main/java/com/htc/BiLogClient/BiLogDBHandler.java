/*
 * Keeps a local SQLite store of log records, each with a timestamp, environment text and content
 * text, for the rest of the client to open through this helper. On first creation the table and an
 * insert trigger are built together. The trigger keeps the table near 10000 rows.
 */
package com.htc.BiLogClient;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class BiLogDBHandler extends SQLiteOpenHelper {
	static final String TABLE_TRANS = "bi_logs";
	static final String COLUMN_ROWID = "_ID";
	static final String COLUMN_TIMESTAMP = "timestamp";
	static final String COLUMN_ENVIRONMENT = "environment";
	static final String COLUMN_CONTENT = "content";
	
	static final String DATABASE_NAME = "BiLogClient";
	static final int DATABASE_VERSION = 2;
	/**
	 * An INTEGER PRIMARY KEY column aliases SQLite's rowid, so _ID is filled in automatically when
	 * an insert omits it.
	 */
	private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_TRANS + 
	                                           "(" + COLUMN_ROWID + " INTEGER PRIMARY KEY" + 
			                                   "," + COLUMN_TIMESTAMP + " INT" +
			                                   "," + COLUMN_ENVIRONMENT + " TEXT" + 
	                                           "," + COLUMN_CONTENT + " TEXT" +
			                                   ")";
	
	// Keeps at most 10000 rows by dropping the oldest record after each insert beyond that.
	private static final String DELETE_TRIGGER = "CREATE TRIGGER DeleteOneRecordOnOverflow AFTER INSERT ON " + TABLE_TRANS + " FOR EACH ROW WHEN (SELECT COUNT(*) FROM " + TABLE_TRANS + " ) > 10000 " +
	                                              " BEGIN DELETE FROM " + TABLE_TRANS + " WHERE timestamp = (SELECT MIN(timestamp) FROM " + TABLE_TRANS + "); END;";
		
	public BiLogDBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
	
	@Override
	public void onCreate(SQLiteDatabase db)
    {
		db.execSQL(CREATE_TABLE);
		// The trigger must come after the table, because SQLite will not create a trigger on a
		// table that does not exist yet.
		db.execSQL(DELETE_TRIGGER);
    }  

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Any version change throws away every stored record. Dropping the table also drops its
        // trigger, so onCreate can rebuild both without a name clash.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRANS);
        onCreate(db);
    }
    
    public void closeConnection(SQLiteDatabase db)
    {
        db.close();
    }
}
