/*
 * Exposes static database helpers by forwarding each call, with its exact parameter types, to a
 * same-named static method on a class that is resolved by name at class load time. When the class
 * is missing, or the forwarded call returns null, each method returns a fallback instead. The
 * fallback is null for cursors and URIs, false for booleans, and -1 for row counts. No state is
 * kept other than the resolved class.
 */
package com.htc.wrap.messaging.com.google.android.mms.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import com.htc.wrap.messaging.HtcWrapUtils;

public class SqliteWrapper {
	static final String TAG = SqliteWrapper.class.getSimpleName();
	private static final String sClassName = "com.google.android.mms.util.SqliteWrapper";
	private static Class<?> sClass;

	static {
		init();
	}

	private static void init()
	{
		try {
			sClass = HtcWrapUtils.classForName(sClassName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the exception to the hidden helper; nothing is reported back to the caller.
	 */
	public static void checkSQLiteException(Context context, SQLiteException e) {
		if (sClass == null) {
			Log.w(TAG, "miss class: "+sClassName);
			return;
		}

		HtcWrapUtils.invokeMethod(sClass, null, "checkSQLiteException", new Class[]{Context.class, SQLiteException.class}, new Object[]{context, e});
	}

	public static Cursor query(Context context, ContentResolver resolver, Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (sClass == null) {
			Log.w(TAG, "miss class: "+sClassName);
			return null;
		}

		// The parameter type array must match the hidden method's signature in order and type, or
		// the lookup finds no method.
		Object val = HtcWrapUtils.invokeMethod(sClass, null, "query", new Class[]{Context.class, ContentResolver.class, Uri.class, String[].class, String.class, String[].class, String.class}, new Object[]{context, resolver, uri, projection, selection, selectionArgs, sortOrder});
		// A null result means either that the hidden query returned no cursor or that the
		// forwarded call produced nothing.
		return (val != null) ? (Cursor)val : null;
	}

	public static boolean requery(Context context, Cursor cursor) {
		if (sClass == null) {
			Log.w(TAG, "miss class: "+sClassName);
			return false;
		}

		Object val = HtcWrapUtils.invokeMethod(sClass, null, "requery", new Class[]{Context.class, Cursor.class}, new Object[]{context, cursor});
		// The Boolean result is unboxed, and a null result maps to false.
		return (val != null) ? (Boolean)val : false;		
	}

	public static int update(Context context, ContentResolver resolver, Uri uri,
			ContentValues values, String where, String[] selectionArgs) {
		if (sClass == null) {
			Log.w(TAG, "miss class: "+sClassName);
			// -1 is kept apart from a real zero-row result, so callers can tell that the helper
			// class is missing.
			return -1;
		}

		Object val = HtcWrapUtils.invokeMethod(sClass, null, "update", new Class[]{Context.class, ContentResolver.class, Uri.class, ContentValues.class, String.class, String[].class}, new Object[]{context, resolver, uri, values, where, selectionArgs});
		// The Integer result is unboxed; a null result gives the same -1 as a missing class.
		return (val != null) ? (Integer)val : -1;
	}

	public static int delete(Context context, ContentResolver resolver, Uri uri,
			String where, String[] selectionArgs) {
		if (sClass == null) {
			Log.w(TAG, "miss class: "+sClassName);
			return -1;
		}

		Object val = HtcWrapUtils.invokeMethod(sClass, null, "delete", new Class[]{Context.class, ContentResolver.class, Uri.class, String.class, String[].class}, new Object[]{context, resolver, uri, where, selectionArgs});
		// This follows the same fallback rule as update: -1 when the class is missing or nothing
		// is returned.
		return (val != null) ? (Integer)val : -1;
	}

	public static Uri insert(Context context, ContentResolver resolver, Uri uri, ContentValues value) {
		if (sClass == null) {
			Log.w(TAG, "miss class: "+sClassName);
			return null;
		}

		Object val = HtcWrapUtils.invokeMethod(sClass, null, "insert", new Class[]{Context.class, ContentResolver.class, Uri.class, ContentValues.class}, new Object[]{context, resolver, uri, value});
		// Null covers both a missing class and an insert that produced no URI.
		return (val != null) ? (Uri)val : null;
	}

	public static boolean isLowStorage(Context context) {
		if (sClass == null) {
			Log.w(TAG, "miss class: "+sClassName);
			return false;
		}

		Object val = HtcWrapUtils.invokeMethod(sClass, null, "isLowStorage", new Class[]{Context.class}, new Object[]{context});
		// Reports false rather than low storage when the check cannot be made.
		return (val != null) ? (Boolean)val : false;
	}
}
