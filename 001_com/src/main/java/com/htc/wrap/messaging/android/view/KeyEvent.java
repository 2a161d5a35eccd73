/*
 * Resolves the KEYCODE_HTC_SHARE key code when the class loads by reading a static int field of
 * the class named in init through reflection, and falls back to -1 when the class or field can't
 * be read.
 */
package com.htc.wrap.messaging.android.view;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.lang.reflect.Field;

public class KeyEvent {
    static final String TAG = "KeyEvent";
    private static Class<?> sClass;

    public static final int KEYCODE_HTC_SHARE;

    static {
        init();
        
        KEYCODE_HTC_SHARE = getVariableValue("KEYCODE_HTC_SHARE");
    }

    private static void init() {
        try {
            sClass = HtcWrapUtils.classForName("android.view.KeyEvent");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the variable value
     * @param fieldName the variable field name
     * @return int
     */
    private static int getVariableValue(String fieldName) {
        int ret = -1;
        try {
            // getDeclaredField also finds non-public fields declared on that class itself, hence
            // setAccessible; a null sClass throws here and the catch leaves -1.
            Field fld = sClass.getDeclaredField(fieldName);
            fld.setAccessible(true);
            ret = fld.getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
