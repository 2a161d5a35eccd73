package com.htc.htcdialer.search.map.name;

import java.util.HashMap;

/**
 * Thai consonants on the dial pad keys 2 to 9, in alphabetical order.
 */
public class Thailand {

  public static final HashMap<Integer, char[]> MAP = new HashMap<Integer, char[]>();

  static {
    MAP.put(2, new char[] { '\u0E01', '\u0E02', '\u0E03', '\u0E04', '\u0E05', '\u0E06' });
    MAP.put(3, new char[] { '\u0E07', '\u0E08', '\u0E09', '\u0E0A', '\u0E0B', '\u0E0C' });
    MAP.put(4, new char[] { '\u0E0D', '\u0E0E', '\u0E0F', '\u0E10', '\u0E11', '\u0E12' });
    MAP.put(5, new char[] { '\u0E13', '\u0E14', '\u0E15', '\u0E16', '\u0E17', '\u0E18' });
    MAP.put(6, new char[] { '\u0E19', '\u0E1A', '\u0E1B', '\u0E1C', '\u0E1D', '\u0E1E' });
    MAP.put(7, new char[] { '\u0E1F', '\u0E20', '\u0E21', '\u0E22', '\u0E23', '\u0E24' });
    MAP.put(8, new char[] { '\u0E25', '\u0E26', '\u0E27', '\u0E28', '\u0E29', '\u0E2A' });
    MAP.put(9, new char[] { '\u0E2B', '\u0E2C', '\u0E2D', '\u0E2E' });
  }
}
