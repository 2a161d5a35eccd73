/*
 * Builds, once at class load, a table of the characters each key index can match in a number, and
 * tests whether a character is a digit, *, # or +.
 */
package com.htc.htcdialer.search.map;

import com.htc.htcdialer.search.map.number.Basic;

public class NumberMap {
    public final static char[][] ASCII = new char[KeyMap.IDX_HW_KEY_END][];

    static {
        int i = 0;
        StringBuffer sb = new StringBuffer();
        /*
        * Software keys
        */
        for (i=0; i<KeyMap.IDX_SW_KEY_STAR_W + 1; ++i) {
            // Software entries hold the Basic array itself, while hardware entries below get a
            // fresh copy built through the buffer.
            ASCII[i] = Basic.MAP.get(i);
        }
        
        /*
        * KeyChar-Keys
        */
        for (i=KeyMap.IDX_HW_KEY_0; i<KeyMap.IDX_HW_KEY_END; ++i) {

            sb.setLength(0);
            if (null != Basic.MAP.get(i)) {
                sb.append(Basic.MAP.get(i));
            }
            ASCII[i] = (sb.length() > 0 ? sb.toString().toCharArray() : null);
        }
    }

    public static final boolean isNumberKeyCode( final char keyCode ) {
        return ( '0' <= keyCode && keyCode <= '9' || keyCode == '*' || keyCode == '#' || keyCode == '+' );
    }
}
