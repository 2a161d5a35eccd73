/*
 * Maps keys 0 to 9 to rows of hiragana in a static table filled at class load, with one row under
 * each key.
 */
package com.htc.htcdialer.search.map.name;

import java.util.HashMap;

/**
 * Character map for Dialer search key mapping.
 */
public class Japanese {

  public static final HashMap<Integer, char[]> MAP = new HashMap<Integer, char[]>();

  static {
    // The keys are put out of numeric order, which makes no difference to a HashMap.
    MAP.put(1, new char[] {'あ', 'い', 'う', 'え', 'お'});
    MAP.put(4, new char[] {'た', 'ち', 'つ', 'て', 'と'});
    MAP.put(2, new char[] {'か', 'き', 'く', 'け', 'こ'});
    MAP.put(5, new char[] {'な', 'に', 'ぬ', 'ね', 'の'});
    MAP.put(3, new char[] {'さ', 'し', 'す', 'せ', 'そ'});
    MAP.put(6, new char[] {'は', 'ひ', 'ふ', 'へ', 'ほ'});
    MAP.put(7, new char[] {'ま', 'み', 'む', 'め', 'も'});
    // Key 8 holds three kana, as does key 0 below; each other key holds five.
    MAP.put(8, new char[] {'や', 'ゆ', 'よ'});
    MAP.put(9, new char[] {'ら', 'り', 'る', 'れ', 'ろ'});
    MAP.put(0, new char[] {'わ', 'を', 'ん'});
  }
}
