/*
 * Interprets hardware key events for dialing and search. It swaps one key code for another by
 * rebuilding the event, and reads each key's display label and its key-character-map label. It
 * tests those labels against a dial-character set, the printable ASCII range, or digits, trying
 * two candidates in order and using the first that qualifies.
 */
package com.htc.htcdialer.util;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.htc.htcdialer.search.SmartKeyIndex;

import java.util.HashMap;

public class KeyEventUtils {

    // printable ASCII range
    private static int SEARCH_CHAR_MIN = ' ';
    /**
     * Both bounds are inclusive: space (32) through tilde (126).
     */
    private static int SEARCH_CHAR_MAX = '~';

    /**
     * Matching is exact and case-sensitive; getPhoneLable lower-cases the display label but not
     * the layer-2 label.
     */
    public final static char[] CHARACTERS = {
            '0','1','2','3','4','5','6','7','8','9','#','*','+','-',',','.',' ','p','w'
    };

    // maps the TAB key to the STAR key
    public static HashMap<Integer, Integer> sSwichKeyCodeMap = new HashMap<Integer, Integer>();
    static {
        sSwichKeyCodeMap.put(new Integer(KeyEvent.KEYCODE_TAB), new Integer(KeyEvent.KEYCODE_STAR));
    }

    /**
     * Mapped keys return a new event with only the code changed, e.g. TAB becomes STAR; unmapped
     * keys return the same object.
     */
    public static KeyEvent checkKeyCodeSwitch(KeyEvent event) {

        if (sSwichKeyCodeMap.size() != 0 && sSwichKeyCodeMap.containsKey(new Integer(event.getKeyCode()))) {
            return changeKeyCode(event, sSwichKeyCodeMap.get(new Integer(event.getKeyCode())));
        }
        return event;
    }

    public static int getLableInLayer2(KeyEvent event) {
        // 2 is the meta-state argument of KeyCharacterMap.get, which returns 0 when the key has no
        // character; 0 is in none of the sets the callers accept.
        return event != null ? KeyCharacterMap.load(event.getDeviceId()).get(event.getKeyCode(), 2) : 0;
    }

    /**
     * true tries the lower-cased display label before the layer-2 label; false reverses them. With
     * display '2' and layer-2 '@', either order returns '2' because '@' isn't accepted. It returns
     * 0 when neither label matches.
     */
    public static int getPhoneLable(KeyEvent event, boolean usePrivousOrder) {
        char[] lables = {
                usePrivousOrder ? Character.toLowerCase(event.getDisplayLabel()) : (char)getLableInLayer2(event),
                usePrivousOrder ? (char)getLableInLayer2(event) : Character.toLowerCase(event.getDisplayLabel())
        };

        for (char aChar : lables) {
            for (char bChar : CHARACTERS) {
                if (bChar == aChar) {
                    return aChar;
                }
            }
        }

        return 0;
    }

    public static boolean isSearchable(KeyEvent event) {
        char[] lables = { event.getDisplayLabel(), (char)getLableInLayer2(event) };

        for (char aChar : lables) {
            if (aChar >= SEARCH_CHAR_MIN && aChar <= SEARCH_CHAR_MAX) {
                return true;
            }
        }

        return false;
    }

    /**
     * Copies times, action, repeat count, meta state, device, scan code, flags and source; the
     * input event is left unchanged.
     */
    public static KeyEvent changeKeyCode(KeyEvent event, int keyCode) {
        return new KeyEvent(event.getDownTime(), event.getEventTime(), event.getAction(),
                keyCode, event.getRepeatCount(), event.getMetaState(), event.getDeviceId(),
                event.getScanCode(), event.getFlags(), event.getSource());
    }

    /**
     * Returns -1 when neither label is a digit.
     */
    public static int getNumericValue(KeyEvent event) {
        char[] lables = { event.getDisplayLabel(), (char)getLableInLayer2(event) };

        for (char aChar : lables) {
            if (Character.isDigit(aChar)) {
                return Character.getNumericValue(aChar);
            }
        }

        return -1;
    }

    /**
     * Maps a letter key to its SmartKeyIndex ordinal, followed by ':'.
     */
    public static String getAppendingString(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Offsets the key code from KEYCODE_A onto the ordinals starting at HW_KEY_A_Espresso. If
        // that ordinal were 10, KEYCODE_B would give 11 and the string "11:". There is no range
        // check.
        int appended = keyCode + SmartKeyIndex.HW_KEY_A_Espresso.ordinal() - KeyEvent.KEYCODE_A;
        return String.valueOf(appended) + ":";
    }
}
