package com.brasavik.rcs.platform;

import android.content.Context;

/**
 * Holds the application context for the RCS client classes that have none of their own; the
 * client APIs and settings set it when they are created.
 */
public class AndroidFactory {
    private static Context context;

    public static void setApplicationContext(Context ctx) {
        context = ctx;
    }

    public static Context getApplicationContext() {
        return context;
    }
}
