/*
 * Builds a fixed table, filled once when the class loads, from integer keys to the characters each
 * key can enter in a number. Each value is an array so that one key can offer several characters.
 */
package com.htc.htcdialer.search.map.number;

import java.util.HashMap;

public class Basic {
    public static final HashMap<Integer, char[]> MAP = new HashMap<Integer, char[]>();

    static
    {
        // Keys 0 to 9 and keys 15 to 24 both give the digits 0 to 9 in order.
        MAP.put(0,	new char[]{'0'});
        MAP.put(1, 	new char[]{'1'});
        MAP.put(2,	new char[]{'2'});
        MAP.put(3,	new char[]{'3'});
        MAP.put(4,	new char[]{'4'});
        MAP.put(5,	new char[]{'5'});
        MAP.put(6,	new char[]{'6'});
        MAP.put(7,	new char[]{'7'});
        MAP.put(8,	new char[]{'8'});
        MAP.put(9,	new char[]{'9'});
        MAP.put(10,	new char[]{'*'});
        MAP.put(11,	new char[]{'#'});
        MAP.put(12,	new char[]{'+'});
        // Keys 13 and 14 each give three choices: a punctuation character, then the upper and
        // lower case letter.
        MAP.put(13,	new char[]{',', 'P', 'p'});
        MAP.put(14,	new char[]{';', 'W', 'w'});
        MAP.put(15,	new char[]{'0'});
        MAP.put(16,	new char[]{'1'});
        MAP.put(17,	new char[]{'2'});
        MAP.put(18,	new char[]{'3'});
        MAP.put(19,	new char[]{'4'});
        MAP.put(20,	new char[]{'5'});
        MAP.put(21,	new char[]{'6'});
        MAP.put(22,	new char[]{'7'});
        MAP.put(23, new char[]{'8'});
        MAP.put(24, new char[]{'9'});

        MAP.put(40, new char[]{'P', 'p'});
        MAP.put(47, new char[]{'W', 'w'});
        MAP.put(52, new char[]{'*'});
        MAP.put(53, new char[]{'#'});
        MAP.put(54, new char[]{'+'});
    }
}
