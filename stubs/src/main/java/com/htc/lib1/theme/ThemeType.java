/*
 * Stand-in for the vendor theme engine's reader of the applied theme of each type. No vendor
 * theme is installed here, so every type answers an empty value: no title and no time stamp.
 */
package com.htc.lib1.theme;

import android.content.Context;

public class ThemeType {

    public static class ThemeValue {
        public String themeTitle;
        public String time;
    }

    public static ThemeValue getValue(Context context, int type) {
        return new ThemeValue();
    }
}
