package com.htc.htcdialer.search.map.name;

import java.util.HashMap;

public class Accent {

  public static final HashMap<Integer, char[]> MAP = new HashMap<Integer, char[]>();

  static {
    MAP.put(2, new char[] {});
    MAP.put(3, new char[] {});
    MAP.put(4, new char[] {});
    MAP.put(5, new char[] {});
    MAP.put(6, new char[] {});
    MAP.put(7, new char[] {});
    MAP.put(8, new char[] {});
    MAP.put(9, new char[] {});
    MAP.put(25, new char[] {});
    MAP.put(27, new char[] {});
    MAP.put(28, new char[] {});
    MAP.put(29, new char[] {});
    MAP.put(31, new char[] {});
    MAP.put(33, new char[] {});
    MAP.put(36, new char[] {});
    MAP.put(38, new char[] {});
    MAP.put(39, new char[] {});
    MAP.put(42, new char[] {});
    MAP.put(43, new char[] {});
    MAP.put(44, new char[] {});
    MAP.put(45, new char[] {});
    MAP.put(49, new char[] {});
    MAP.put(50, new char[] {});
  }
}
