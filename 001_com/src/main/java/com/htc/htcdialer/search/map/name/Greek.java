/*
 * Maps keypad digits 2 to 9 to Greek letters, capitals then lower case, in a static table built at
 * class load.
 */
package com.htc.htcdialer.search.map.name;

import java.util.HashMap;

public class Greek {

  public static final HashMap<Integer, char[]> MAP = new HashMap<Integer, char[]>();

  static {
    // Keys 0 and 1 get no entry, so get returns null for them.
    MAP.put(2, new char[] {'Α', 'Β', 'Γ', 'α', 'β', 'γ'});
    MAP.put(3, new char[] {'Δ', 'Ε', 'Ζ', 'δ', 'ε', 'ζ'});
    MAP.put(4, new char[] {'Η', 'Θ', 'Ι', 'η', 'θ', 'ι'});
    MAP.put(5, new char[] {'Κ', 'Λ', 'Μ', 'κ', 'λ', 'μ'});
    MAP.put(6, new char[] {'Ν', 'Ξ', 'Ο', 'ν', 'ξ', 'ο'});
    // Key 7 holds seven characters because both lower-case sigma forms are listed.
    MAP.put(7, new char[] {'Π', 'Ρ', 'Σ', 'π', 'ρ', 'σ', 'ς'});
    MAP.put(8, new char[] {'Τ', 'Υ', 'Φ', 'τ', 'υ', 'φ'});
    MAP.put(9, new char[] {'Χ', 'Ψ', 'Ω', 'χ', 'ψ', 'ω'});
  }
}
