/*
 * Builds a table, once at class load, of the number characters on the second layer of the 26
 * letter keys in KeyMap.HW_KEY_MAP. Each is stored under 25 plus the letter's offset, and letters
 * without one are left out.
 */
package com.htc.htcdialer.search.map.number;

import android.view.KeyEvent;

import com.htc.htcdialer.search.map.KeyMap;
import com.htc.htcdialer.search.map.NumberMap;

import java.util.HashMap;

public class Espresso
{
    public static final HashMap<Integer, char[]> MAP = new HashMap<Integer, char[]>();

    static
    {
        int nNumber;
        // Map letter keys whose second-layer character is a number
        for (int i = 0; i < 26; i++)
        {
            nNumber = KeyMap.HW_KEY_MAP.get(i+KeyEvent.KEYCODE_A, 2);

            if(nNumber != 0 && NumberMap.isNumberKeyCode((char)nNumber))
            {
                MAP.put(25+i, new char[]{(char)nNumber});
            }
        }
    }
}
