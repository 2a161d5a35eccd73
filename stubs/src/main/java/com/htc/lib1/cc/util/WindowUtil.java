/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.util;

import android.content.res.Configuration;
import android.content.res.Resources;

/** Window helpers. */
public class WindowUtil {
    /** True when the screen is in landscape and wide enough (600dp) to put a footer at the side. */
    public static boolean isSuitableForLandscape(Resources res) {
        Configuration c = res.getConfiguration();
        return c.orientation == Configuration.ORIENTATION_LANDSCAPE && c.screenWidthDp >= 600;
    }
}
