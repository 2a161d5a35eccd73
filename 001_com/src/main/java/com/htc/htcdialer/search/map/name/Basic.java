package com.htc.htcdialer.search.map.name;

import java.util.HashMap;

public class Basic {

  public static final HashMap<Integer, char[]> MAP = new HashMap<Integer, char[]>();

  static {
    MAP.put(0, new char[] {});
    MAP.put(1, new char[] {});
    MAP.put(2, new char[] {});
    MAP.put(3, new char[] {});
    MAP.put(4, new char[] {});
    MAP.put(5, new char[] {});
    MAP.put(6, new char[] {});
    MAP.put(7, new char[] {});
    MAP.put(8, new char[] {});
    MAP.put(9, new char[] {});
    MAP.put(10, new char[] {});
    MAP.put(11, new char[] {});
    MAP.put(12, new char[] {});
    MAP.put(13, new char[] {});
    MAP.put(14, new char[] {});
    MAP.put(15, new char[] {});
    MAP.put(16, new char[] {});
    MAP.put(17, new char[] {});
    MAP.put(18, new char[] {});
    MAP.put(19, new char[] {});
    MAP.put(20, new char[] {});
    MAP.put(21, new char[] {});
    MAP.put(22, new char[] {});
    MAP.put(23, new char[] {});
    MAP.put(24, new char[] {});
    MAP.put(25, new char[] {});
    MAP.put(26, new char[] {});
    MAP.put(27, new char[] {});
    MAP.put(28, new char[] {});
    MAP.put(29, new char[] {});
    MAP.put(30, new char[] {});
    MAP.put(31, new char[] {});
    MAP.put(32, new char[] {});
    MAP.put(33, new char[] {});
    MAP.put(34, new char[] {});
    MAP.put(35, new char[] {});
    MAP.put(36, new char[] {});
    MAP.put(37, new char[] {});
    MAP.put(38, new char[] {});
    MAP.put(39, new char[] {});
    MAP.put(40, new char[] {});
    MAP.put(41, new char[] {});
    MAP.put(42, new char[] {});
    MAP.put(43, new char[] {});
    MAP.put(44, new char[] {});
    MAP.put(45, new char[] {});
    MAP.put(46, new char[] {});
    MAP.put(47, new char[] {});
    MAP.put(48, new char[] {});
    MAP.put(49, new char[] {});
    MAP.put(50, new char[] {});
    MAP.put(51, new char[] {});
    MAP.put(52, new char[] {});
    MAP.put(53, new char[] {});
    MAP.put(54, new char[] {});
    MAP.put(55, new char[] {});
  }
}
