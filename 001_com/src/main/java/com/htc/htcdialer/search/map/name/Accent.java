/*
 * Holds a static table from integer key to accented Latin letters, filled once at class load. Keys
 * 2 to 9 collect the accented forms of the letters Basic places on that digit. Keys 25 to 50 reuse
 * Basic's one-letter slots, so 29 holds the forms of E just as Basic's 29 holds E.
 */
package com.htc.htcdialer.search.map.name;

import java.util.HashMap;

public class Accent {

  public static final HashMap<Integer, char[]> MAP = new HashMap<Integer, char[]>();

  static {
    // Key 2 is the union of keys 25 and 27, the A and C forms; keys 3 to 9 are built the same way,
    // such as 6 joining 38 and 39.
    MAP.put(2, new char[] {'À', 'Á', 'Â', 'Ã', 'Ä', 'Å', 'à', 'á', 'â', 'ã', 'ä', 'å', 'Ç', 'ç'});
    MAP.put(3, new char[] {'Ð', 'ð', 'È', 'É', 'Ê', 'Ë', 'è', 'é', 'ê', 'ë'});
    MAP.put(4, new char[] {'Ğ', 'ğ', 'Ì', 'Í', 'Î', 'Ï', 'ì', 'í', 'î', 'ï'});
    MAP.put(5, new char[] {'Ł', 'ł'});
    MAP.put(6, new char[] {'Ñ', 'ñ', 'Ò', 'Ó', 'Ô', 'Õ', 'Ö', 'Ø', 'ò', 'ó', 'ô', 'õ', 'ö', 'ø'});
    MAP.put(7, new char[] {'Ř', 'ř', 'Ś', 'ś', 'Š', 'š', 'ß'});
    MAP.put(8, new char[] {'Ť', 'ť', 'Ù', 'Ú', 'Û', 'Ü', 'ù', 'ú', 'û', 'ü'});
    MAP.put(9, new char[] {'Ý', 'ý', 'ÿ', 'Ž', 'ž'});
    // Only letters with accented forms get a slot here, so keys such as 26 or 30 are absent and
    // return null from get.
    MAP.put(25, new char[] {'À', 'Á', 'Â', 'Ã', 'Ä', 'Å', 'à', 'á', 'â', 'ã', 'ä', 'å'});
    MAP.put(27, new char[] {'Ç', 'ç'});
    MAP.put(28, new char[] {'Ð', 'ð'});
    MAP.put(29, new char[] {'È', 'É', 'Ê', 'Ë', 'è', 'é', 'ê', 'ë'});
    MAP.put(31, new char[] {'Ğ', 'ğ'});
    MAP.put(33, new char[] {'Ì', 'Í', 'Î', 'Ï', 'ì', 'í', 'î', 'ï'});
    MAP.put(36, new char[] {'Ł', 'ł'});
    MAP.put(38, new char[] {'Ñ', 'ñ'});
    MAP.put(39, new char[] {'Ò', 'Ó', 'Ô', 'Õ', 'Ö', 'Ø', 'ò', 'ó', 'ô', 'õ', 'ö', 'ø'});
    MAP.put(42, new char[] {'Ř', 'ř'});
    MAP.put(43, new char[] {'Ś', 'ś', 'Š', 'š', 'ß'});
    MAP.put(44, new char[] {'Ť', 'ť'});
    MAP.put(45, new char[] {'Ù', 'Ú', 'Û', 'Ü', 'ù', 'ú', 'û', 'ü'});
    MAP.put(49, new char[] {'Ý', 'ý', 'ÿ'});
    MAP.put(50, new char[] {'Ž', 'ž'});
  }
}
