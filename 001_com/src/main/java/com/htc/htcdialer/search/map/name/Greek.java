package com.htc.htcdialer.search.map.name;

import java.util.HashMap;

public class Greek {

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
  }
}
