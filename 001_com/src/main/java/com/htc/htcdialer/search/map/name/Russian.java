/*
 * Maps keypad digits 2 to 9 to Cyrillic letters in a static table built at class load, with four
 * capitals and then the same four in lower case.
 */
package com.htc.htcdialer.search.map.name;

import java.util.HashMap;

public class Russian {

  public static final HashMap<Integer, char[]> MAP = new HashMap<Integer, char[]>();

  static {
    // Each listed key holds exactly eight characters, and keys 0 and 1 have no entry, so get
    // returns null for them.
    MAP.put(2, new char[] { 'А', 'Б', 'В', 'Г', 'а', 'б', 'в', 'г' });
    MAP.put(3, new char[] { 'Д', 'Е', 'Ж', 'З', 'д', 'е', 'ж', 'з' });
    MAP.put(4, new char[] { 'И', 'Й', 'К', 'Л', 'и', 'й', 'к', 'л' });
    MAP.put(5, new char[] { 'М', 'Н', 'О', 'П', 'м', 'н', 'о', 'п' });
    MAP.put(6, new char[] { 'Р', 'С', 'Т', 'У', 'р', 'с', 'т', 'у' });
    MAP.put(7, new char[] { 'Ф', 'Х', 'Ц', 'Ч', 'ф', 'х', 'ц', 'ч' });
    MAP.put(8, new char[] { 'Ш', 'Щ', 'Ъ', 'Ы', 'ш', 'щ', 'ъ', 'ы' });
    MAP.put(9, new char[] { 'Ь', 'Э', 'Ю', 'Я', 'ь', 'э', 'ю', 'я' });
  }

}
