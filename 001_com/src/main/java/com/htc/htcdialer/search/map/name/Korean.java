/*
 * Maps keys 0 to 9 to Hangul letters in a static table filled at class load: consonant pairs on 0
 * to 6 and vowels on 7 to 9.
 */
package com.htc.htcdialer.search.map.name;

import java.util.HashMap;

/**
 * Character map for Dialer search key mapping.
 */
public class Korean {

  public static final HashMap<Integer, char[]> MAP = new HashMap<Integer, char[]>();

  static {
    MAP.put(0, new char[] {'ㅇ', 'ㅁ'});
    MAP.put(1, new char[] {'ㄱ', 'ㅋ'});
    MAP.put(2, new char[] {'ㄴ', 'ㄹ'});
    MAP.put(3, new char[] {'ㄷ', 'ㅌ'});
    MAP.put(4, new char[] {'ㅂ', 'ㅍ'});
    MAP.put(5, new char[] {'ㅅ', 'ㅎ'});
    MAP.put(6, new char[] {'ㅈ', 'ㅊ'});
    MAP.put(7, new char[] {'ㅏ', 'ㅑ', 'ㅓ', 'ㅕ'});
    MAP.put(8, new char[] {'ㅗ', 'ㅛ', 'ㅜ', 'ㅠ'});
    MAP.put(9, new char[] {'ㅡ', 'ㅣ'});
    // Keys 10 and 11 give a zero-length array rather than the null an absent key would give.
    MAP.put(10, new char[] {});
    MAP.put(11, new char[] {});
  }
}
