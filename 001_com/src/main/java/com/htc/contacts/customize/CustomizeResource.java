/*
 * Resource ids that depend on the device's customisation, resolved once and cached until the
 * configuration changes (PeopleApp clears the cache then).
 */
package com.htc.contacts.customize;

import android.content.Context;
import android.util.SparseIntArray;

public class CustomizeResource {
    private static final int COMMON_BUTTON_SMALL = 1;
    private static final SparseIntArray sCache = new SparseIntArray();

    public static synchronized void clearAllResourceCache() {
        sCache.clear();
    }

    public static synchronized int getCommonButtonSmallResourceId(Context context) {
        int id = sCache.get(COMMON_BUTTON_SMALL);
        if (id == 0) {
            id = android.R.drawable.btn_default_small;
            sCache.put(COMMON_BUTTON_SMALL, id);
        }
        return id;
    }
}
