/*
 * Stores booleans in Settings.System as the strings "1" and "0". On read, any stored value other
 * than "0" counts as true, and only a missing value falls back to the default.
 */
package com.htc.htcdialer.util;

import android.content.ContentResolver;
import android.provider.Settings;

public class SettingsUtils {

    public static class System {

        public static boolean putBoolean(ContentResolver cr,
                String name, boolean value) {
			return Settings.System.putString(cr, name, value ? "1" : "0");
        }

        public static boolean getBoolean(ContentResolver cr,
                String name, boolean defaultValue) {
            String v = Settings.System.getString(cr, name);
            return v != null ? !"0".equals(v) : defaultValue;
        }
    }
}
