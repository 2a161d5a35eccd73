/*
 * Smart-dialing key mapping: tells whether a character of a name or a number matches a key of the
 * dial pad, the hardware keyboard or the on-screen QWERTY pad. Keys are SmartKeyIndex ordinals.
 * Dial-pad keys 0 to 9 match the letters of the current language's keypad table (namekeymapping;
 * Thai's is map.name.Thailand), always joined with the Latin letters; case and accents are folded
 * before matching.
 */
package com.htc.htcdialer.search;

import com.htc.htcdialer.search.map.name.Thailand;
import com.htc.htcdialer.search.namekeymapping.Ascii;
import com.htc.htcdialer.search.namekeymapping.Bopomofo;
import com.htc.htcdialer.search.namekeymapping.Greek;
import com.htc.htcdialer.search.namekeymapping.Hebrew;
import com.htc.htcdialer.search.namekeymapping.Japanese;
import com.htc.htcdialer.search.namekeymapping.Korean;
import com.htc.htcdialer.search.namekeymapping.Myanmar;
import com.htc.htcdialer.search.namekeymapping.Russian;
import com.htc.htcdialer.search.namekeymapping.Ukrainian;

import java.text.Normalizer;

public class SmartKeyMapping {

    private static final String SEPARATORS = " \t,.-_/\u00B7\u3000";

    /** On-screen QWERTY pads: the characters of each key from its group's _00 key on. */
    private static final String NUM = "1234567890";
    private static final String SWITCH = "\u25C0";
    private static final int[] QWERTY_BASE = {
        SmartKeyIndex.SW_KEY_QWERTY_MM_00.ordinal(), SmartKeyIndex.SW_KEY_QWERTY_EN_00.ordinal(),
        SmartKeyIndex.SW_KEY_QWERTY_EN_DE_00.ordinal(), SmartKeyIndex.SW_KEY_QWERTY_EN_FR_00.ordinal(),
        SmartKeyIndex.SW_KEY_QWERTY_EL_00.ordinal(), SmartKeyIndex.SW_KEY_QWERTY_IW_00.ordinal(),
        SmartKeyIndex.SW_KEY_QWERTY_RU_00.ordinal(), SmartKeyIndex.SW_KEY_QWERTY_UK_00.ordinal(),
    };
    private static final String[] QWERTY_KEYS = {
        NUM + "\u1020\u1000\u1001\u1002\u1004\u1005\u1006\u1007\u100A\u100F\u1010\u1011\u1012\u1013\u1014\u1015\u1016\u1017\u1018\u1019"
                + SWITCH + "\u101A\u101B\u101C\u101D\u101E\u101F\u1021\u1009\u100C",
        NUM + "QWERTYUIOPASDFGHJKL#" + SWITCH + "ZXCVBNM*+",
        NUM + "QWERTZUIOPASDFGHJKL#" + SWITCH + "YXCVBNM*+",
        NUM + "AZERTYUIOPQSDFGHJKL#" + SWITCH + "WXCVBNM*+",
        NUM + "ΕΡΤΥΘΙΟΠΑΣΔΦΓΗΞΚΛ#" + SWITCH + "ΖΧΨΩΒΝΜ*+",
        NUM + "\u05E3\u05E5\u05E7\u05E8\u05D0\u05D8\u05D5\u05DF\u05DD\u05E4\u05E9\u05D3\u05D2\u05DB\u05E2\u05D9\u05D7\u05DC\u05DA#"
                + SWITCH + "\u05D6\u05E1\u05D1\u05D4\u05E0\u05DE\u05E6\u05EA+",
        NUM + "\u042DЙЦУКЕНГШЩЗХФЫВАПРОЛДЖЪ" + SWITCH + "ЁЯЧСМИТЬБЮ",
        NUM + "\u042DЙЦУКЕНГШЩЗХФІВАПРОЛДЖЇ" + SWITCH + "ҐЯЧСМИТЬБЮ",
    };

    /** Letters of dial-pad keys 0 to 9 for the current mapping. */
    private static char[][] sKeyMapping = Ascii.KEY_MAPPING;

    private static final char[] FOLD = new char[0x10000];

    /**
     * Picks the keypad letters: 0 default and simplified Chinese, 1 Greek, 2 Russian, 3 traditional
     * Chinese (Bopomofo), 4 Korean, 5 Thai, 6 Japanese, 7 Hebrew, 8 Ukrainian, 9 Myanmar, 10 German,
     * 11 French. Latin letters always match too.
     */
    public static synchronized void setKeyMapping(int type) {
        char[][] table;
        switch (type) {
            case 1: table = Greek.KEY_MAPPING; break;
            case 2: table = Russian.KEY_MAPPING; break;
            case 3: table = Bopomofo.KEY_MAPPING; break;
            case 4: table = Korean.KEY_MAPPING; break;
            case 6: table = Japanese.KEY_MAPPING; break;
            case 7: table = Hebrew.KEY_MAPPING; break;
            case 8: table = Ukrainian.KEY_MAPPING; break;
            case 9: table = Myanmar.KEY_MAPPING; break;
            default: table = null; break;
        }
        char[][] mapping = new char[Ascii.KEY_MAPPING.length][];
        for (int i = 0; i < mapping.length; i++) {
            String letters = new String(Ascii.KEY_MAPPING[i]);
            if (table != null && i < table.length) {
                letters += new String(table[i]);
            } else if (type == 5 && Thailand.MAP.get(i) != null) {
                letters += new String(Thailand.MAP.get(i));
            }
            mapping[i] = letters.toCharArray();
        }
        sKeyMapping = mapping;
    }

    /** Whether the character may be typed in a name with the key. */
    public static boolean isNameMatch(int key, char c) {
        if (key >= SmartKeyIndex.SW_KEY_0.ordinal() && key <= SmartKeyIndex.SW_KEY_9.ordinal()) {
            if (c == '0' + key) {
                return true;
            }
            final char f = fold(c);
            for (char letter : sKeyMapping[key]) {
                if (letter == f) {
                    return true;
                }
            }
            return false;
        }
        final char k = keyChar(key);
        return k != 0 && (k == Character.toUpperCase(c) || k == fold(c));
    }

    /** Whether the character of a phone number is typed with the key. */
    public static boolean isNumberMatch(int key, char c) {
        if (key == SmartKeyIndex.SW_KEY_STAR_P.ordinal()) {
            return c == 'p' || c == 'P' || c == ',';
        }
        if (key == SmartKeyIndex.SW_KEY_STAR_W.ordinal()) {
            return c == 'w' || c == 'W' || c == ';';
        }
        final char k = keyChar(key);
        return k != 0 && k == c && (isNumberChar(c) || c == '*' || c == '#' || c == '+');
    }

    /** The one character a key other than the letter keys 0 to 9 stands for, or 0. */
    private static char keyChar(int key) {
        if (key >= SmartKeyIndex.SW_KEY_0.ordinal() && key <= SmartKeyIndex.SW_KEY_9.ordinal()) {
            return (char) ('0' + key);
        }
        if (key == SmartKeyIndex.SW_KEY_STAR.ordinal()) return '*';
        if (key == SmartKeyIndex.SW_KEY_POUND.ordinal()) return '#';
        if (key == SmartKeyIndex.SW_KEY_PLUS.ordinal()) return '+';
        if (key >= SmartKeyIndex.HW_KEY_0.ordinal() && key <= SmartKeyIndex.HW_KEY_9.ordinal()) {
            return (char) ('0' + key - SmartKeyIndex.HW_KEY_0.ordinal());
        }
        if (key >= SmartKeyIndex.HW_KEY_A.ordinal() && key <= SmartKeyIndex.HW_KEY_Z.ordinal()) {
            return (char) ('A' + key - SmartKeyIndex.HW_KEY_A.ordinal());
        }
        if (key == SmartKeyIndex.HW_KEY_AT.ordinal()) return '@';
        if (key >= SmartKeyIndex.HW_KEY_A_Espresso.ordinal() && key <= SmartKeyIndex.HW_KEY_Z_Espresso.ordinal()) {
            return (char) ('A' + key - SmartKeyIndex.HW_KEY_A_Espresso.ordinal());
        }
        if (key >= SmartKeyIndex.HW_KEY_A_ChaCha.ordinal() && key <= SmartKeyIndex.HW_KEY_Z_ChaCha.ordinal()) {
            return (char) ('A' + key - SmartKeyIndex.HW_KEY_A_ChaCha.ordinal());
        }
        if (key == SmartKeyIndex.HW_KEY_COMMA_ChaCha.ordinal()) return ',';
        for (int i = 0; i < QWERTY_BASE.length; i++) {
            final int pos = key - QWERTY_BASE[i];
            if (pos >= 0 && pos < QWERTY_KEYS[i].length() && QWERTY_KEYS[i].charAt(pos) != SWITCH.charAt(0)) {
                return QWERTY_KEYS[i].charAt(pos);
            }
        }
        return 0;
    }

    /** Upper case without accents, as the keypad tables hold letters. */
    private static char fold(char c) {
        char f = FOLD[c];
        if (f == 0) {
            f = Character.toUpperCase(c);
            if (f == '\u00DF') {
                f = 'S';
            } else {
                String d = Normalizer.normalize(String.valueOf(f), Normalizer.Form.NFD);
                if (d.length() > 0) {
                    f = d.charAt(0);
                }
            }
            FOLD[c] = f;
        }
        return f;
    }

    public static boolean isCJKCharacter(char c) {
        return (c >= 0x4E00 && c <= 0x9FFF) || (c >= 0x3400 && c <= 0x4DBF) || (c >= 0xF900 && c <= 0xFAFF)
                || (c >= 0xAC00 && c <= 0xD7AF) || (c >= 0x3040 && c <= 0x30FF) || (c >= 0x3100 && c <= 0x312F);
    }

    public static boolean containCJKCharacter(String s) {
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                if (isCJKCharacter(s.charAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isLowercaseChar(char c) {
        return Character.isLowerCase(c);
    }

    public static boolean isUppercaseChar(char c) {
        return Character.isUpperCase(c);
    }

    public static boolean isUppercaseCharEnUs(char c) {
        return c >= 'A' && c <= 'Z';
    }

    public static boolean isNumberChar(char c) {
        return c >= '0' && c <= '9';
    }

    public static boolean isSeperatorChar(char c) {
        return SEPARATORS.indexOf(c) >= 0 || Character.isWhitespace(c);
    }

    public static boolean isSymbolicChar(char c) {
        return !Character.isLetterOrDigit(c) && !isSeperatorChar(c);
    }

    public static boolean isThailandChar(char c) {
        return c >= 0x0E00 && c <= 0x0E7F;
    }

    /** A Myanmar consonant, which starts a syllable. */
    public static boolean isSanMyanmarChar(char c) {
        return c >= 0x1000 && c <= 0x1021;
    }

    /** A stacked or medial form that the Zawgyi encoding places after the Myanmar letters. */
    public static boolean isZawgyiChar(char c) {
        return c >= 0x1060 && c <= 0x109F;
    }

    public static char toUpperCaseCharacter(char c) {
        return Character.toUpperCase(c);
    }
}
