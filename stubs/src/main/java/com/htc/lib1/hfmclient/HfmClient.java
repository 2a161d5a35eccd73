/*
 * Stand-in for the client of the vendor's hands-free voice engine. The engine is not on this
 * device, so no locale is supported.
 */
package com.htc.lib1.hfmclient;

import android.content.Context;

import java.util.Locale;

public class HfmClient {

    /** Answer of isSupportedLocaleEx for a locale the engine does not support. */
    private static final int LOCALE_NOT_SUPPORTED = -1;

    public static boolean isSupportedSystemLocale(Context context) {
        return false;
    }

    public static int isSupportedLocaleEx(Context context, Locale locale) {
        return LOCALE_NOT_SUPPORTED;
    }
}
