/*
 * Maps keys 1 to 9 to groups of three or four Bopomofo symbols in a static table built at class
 * load.
 */
package com.htc.htcdialer.search.map.name;

import java.util.HashMap;

/**
 * Character map for Dialer search key mapping.
 */
public class Bopomofo {

  public static final HashMap<Integer, char[]> MAP = new HashMap<Integer, char[]>();

  static {
    MAP.put(1, new char[] {'ㄅ', 'ㄆ', 'ㄇ', 'ㄈ'});
    MAP.put(2, new char[] {'ㄉ', 'ㄊ', 'ㄋ', 'ㄌ'});
    MAP.put(3, new char[] {'ㄍ', 'ㄎ', 'ㄏ'});
    MAP.put(4, new char[] {'ㄐ', 'ㄑ', 'ㄒ'});
    MAP.put(5, new char[] {'ㄓ', 'ㄔ', 'ㄕ', 'ㄖ'});
    MAP.put(6, new char[] {'ㄗ', 'ㄘ', 'ㄙ'});
    MAP.put(7, new char[] {'ㄚ', 'ㄛ', 'ㄜ', 'ㄝ'});
    MAP.put(8, new char[] {'ㄞ', 'ㄟ', 'ㄠ', 'ㄡ'});
    MAP.put(9, new char[] {'ㄢ', 'ㄣ', 'ㄤ', 'ㄥ'});
    // Keys 10 and 11 give a zero-length array, while an absent key such as 0 gives null from get.
    MAP.put(10, new char[] {});
    MAP.put(11, new char[] {});
  }
}
