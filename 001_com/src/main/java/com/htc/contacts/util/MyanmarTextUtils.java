package com.htc.contacts.util;

/** Myanmar text: its words are not parted by spaces, so names are searched inside, as CJK ones are. */
public class MyanmarTextUtils {
    public static final boolean ENABLE_SANMYANMAR = true;

    public static boolean isContainSanMyanmarWord(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (Character.UnicodeScript.of(text.codePointAt(i)) == Character.UnicodeScript.MYANMAR) {
                return true;
            }
        }
        return false;
    }
}
