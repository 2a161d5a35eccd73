/*
 * Builds an instance of the framework's adjustable cursor factory class by reflection when the
 * device provides it, and hands it out typed as a standard SQLite cursor factory. The class is
 * cached in a static field after the first successful lookup. Each wrapper builds its own factory
 * from the given duration.
 */
package com.htc.wrap.messaging.android.database.sqlite;

import android.database.sqlite.SQLiteDatabase;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.lang.reflect.Constructor;

public class HtcWrapAdjustableCursorFactory {

    private static String TAG = HtcWrapAdjustableCursorFactory.class.getSimpleName();

    private static String CURSORFACTORY = "android.database.sqlite.HtcAdjustableCursorFactory";

    private Object mAdjustableCursorFactory = null;

    private static Class<?> sClass;

    private static void loadClasses() {
        if (sClass == null) {
            sClass = HtcWrapUtils.classForName(CURSORFACTORY);
        }
    }

    public HtcWrapAdjustableCursorFactory(int durationMillSec) {
        loadClasses();
        if (sClass != null) {
            Constructor<?> constructor;
            try {
                constructor = sClass.getConstructor(int.class);
                mAdjustableCursorFactory = constructor.newInstance(durationMillSec);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the class was not found or its int constructor failed.
     */
    public SQLiteDatabase.CursorFactory toCursorFactory() {
        return (SQLiteDatabase.CursorFactory)mAdjustableCursorFactory;
    }
}
