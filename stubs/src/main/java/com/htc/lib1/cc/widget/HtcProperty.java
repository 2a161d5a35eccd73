/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;

/** Named measures of the UI library's widgets, in pixels for the given context. */
public class HtcProperty {
    /** The height of a list item. */
    private static final int LIST_ITEM_HEIGHT_DP = 64;

    /** The value of a named property ("HtcListItemHeight"), or null for a name it does not know. */
    public static Object getProperty(Context context, String name) {
        if ("HtcListItemHeight".equals(name)) {
            return Integer.valueOf((int) (LIST_ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density));
        }
        return null;
    }
}
