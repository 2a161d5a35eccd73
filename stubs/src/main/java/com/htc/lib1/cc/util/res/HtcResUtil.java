/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.util.res;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextPaint;

import java.util.Locale;

/** Resource helpers: text appearances on a paint, and whether the locale writes titles in capitals. */
public class HtcResUtil {
    private static final int[] TEXT_APPEARANCE = { android.R.attr.textSize, android.R.attr.textColor };

    /** Applies a text appearance style's size and colour to a paint. */
    public static void setTextAppearance(Context context, int resId, TextPaint paint, boolean ignoreColor) {
        TypedArray a = context.obtainStyledAttributes(resId, TEXT_APPEARANCE);
        int size = a.getDimensionPixelSize(0, 0);
        if (size > 0) {
            paint.setTextSize(size);
        }
        if (!ignoreColor && a.hasValue(1)) {
            paint.setColor(a.getColor(1, paint.getColor()));
        }
        a.recycle();
    }

    /** Capitals are used for titles in the languages written in the Latin, Greek and Cyrillic alphabets. */
    public static boolean isInAllCapsLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String lang = locale.getLanguage();
        return !(lang.equals("zh") || lang.equals("ja") || lang.equals("ko") || lang.equals("ar") || lang.equals("he")
                || lang.equals("th") || lang.equals("fa") || lang.equals("hi"));
    }
}
