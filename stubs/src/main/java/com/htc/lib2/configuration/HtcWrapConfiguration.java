/*
 * Stand-in for the vendor framework's configuration extras (its own font scale and "simple
 * mode"). This device has neither: the font scale is Android's own, so there is nothing extra to
 * apply, a change is seen by comparing the context's current font scale with the one the caller
 * recorded, and simple mode is off. The action, category and extra names are the ones the app
 * registers for and reads.
 */
package com.htc.lib2.configuration;

import android.content.Context;
import android.content.res.Configuration;

import com.htc.lib0.HDKLib0Util;

public class HtcWrapConfiguration {

    public static final String ACTION_HTC_CONFIG_CHANGED = "com.htc.lib2.configuration.action.CONFIG_CHANGED";
    public static final String CATEGORY_CONFIG_FONTSCALE = "com.htc.lib2.configuration.category.FONTSCALE";
    public static final String CATEGORY_CONFIG_SIMPLE = "com.htc.lib2.configuration.category.SIMPLE";
    public static final String EXTRA_CONFIG_SIMPLE = "simple_mode";

    /** The context already carries Android's font scale; no vendor scale is added. */
    public static void applyHtcFontscale(Context context) {
    }

    /** True when the context's font scale differs from the one the caller recorded. */
    public static boolean checkHtcFontscaleChanged(Context context, float fontScale) {
        Configuration config = context.getResources().getConfiguration();
        return config.fontScale != fontScale;
    }

    /** No vendor mode (such as simple mode) is ever on here. */
    public static boolean getMode(Context context, int mode) throws HDKLib0Util.HDKException {
        return false;
    }
}
