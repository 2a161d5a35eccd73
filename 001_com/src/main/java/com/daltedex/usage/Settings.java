/*
 * Stores the time of each type's last success in a private preferences file, through one lazily
 * built instance that takes its context from UsageRecorder.sAssist; deinitialize drops it so the
 * next getInst builds anew.
 */
package com.daltedex.usage;

import android.content.Context;
import android.content.SharedPreferences;

class Settings
{
    private static final String    USAGE_SETTING   = "usage_setting";

    /**
     * Volatile so double-checked locking publishes a fully constructed instance.
     */
    private static volatile Settings sInst = null;

    private SharedPreferences	        mSharedPreferences;

    private Settings(Context context)
    {
        mSharedPreferences = context.getSharedPreferences(USAGE_SETTING, Context.MODE_PRIVATE);
    }

    static void deinitialize() {
        sInst = null;
    }

    static Settings getInst() {
        if (sInst == null) {
            synchronized (Settings.class) {
                if (sInst == null) {
                    sInst = new Settings(UsageRecorder.sAssist.getContext());
                }
            }
        }
        return sInst;
    }

    private String getKey(String type) {
        return "last_" + type;
    }

    long getLastSuccess(String type) {
        String key = getKey(type);
        // Yields 0 when this type has no stored time.
        return mSharedPreferences.getLong(key, 0);
    }

    void setLastSuccess(String type, long time) {
        String key = getKey(type);
        // commit writes synchronously before returning.
        mSharedPreferences.edit().putLong(key, time).commit();
    }

}
