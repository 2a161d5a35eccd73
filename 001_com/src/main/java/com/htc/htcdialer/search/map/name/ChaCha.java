/*
 * Fills its table at class load from KeyMap.HW_KEY_MAP lookups, keeping only non-zero results cast
 * to char.
 */
package com.htc.htcdialer.search.map.name;

import com.htc.htcdialer.search.map.KeyMap;

import java.util.HashMap;

/**
 * Character map for Dialer search key mapping.
 */
public class ChaCha {

  public static final HashMap<Integer, char[]> MAP = new HashMap<Integer, char[]>();

  static {
    int key = 0;
    // A ~ Z
    for (int i = 0; i < 26; i++) {
      // Code i + 29 is stored under i + 25, so i = 0 reads code 29 into key 25, Basic's A slot; a
      // zero result leaves the key absent.
      key = KeyMap.HW_KEY_MAP.get(i + 29, 2);
      if (key != 0) {
        MAP.put(i + 25, new char[]{(char) key});
      }
    }

    // Code 61 fills key 56 and code 55 fills key 55, under the same zero check.
    key = KeyMap.HW_KEY_MAP.get(61, 2);
    if (key != 0) {
      MAP.put(56, new char[]{(char) key});
    }

    key = KeyMap.HW_KEY_MAP.get(55, 2);
    if (key != 0) {
      MAP.put(55, new char[]{(char) key});
    }
  }
}
