package com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.utilities;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * Screen facts the handwriting panel and candidate bar lay out by: the on-screen navigation bar,
 * and which candidates are wide enough to need two lines (Chinese characters).
 */
public class NavigationBarUtils {

    /** A device without a menu and back key draws its navigation bar on the screen. */
    public static boolean hasNavigationBar(Context context) {
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static boolean needsTwoLines(char character) {
        return Character.UnicodeScript.of(character) == Character.UnicodeScript.HAN;
    }
}
