/*
 * Holds a static table from integer key to keypad characters, filled once at class load. Keys 0 to
 * 9 pair a digit with its keypad letters. Higher keys give one digit, one letter in both cases, or
 * one symbol. The accented and script tables reuse these numbers, such as 2 to 9 for the digit
 * groups and 25 to 50 for single letters.
 */
package com.htc.htcdialer.search.map.name;

import java.util.HashMap;

public class Basic {

  /**
   * Public and writable; a key with no entry yields null from get.
   */
  public static final HashMap<Integer, char[]> MAP = new HashMap<Integer, char[]>();

  static {
    MAP.put(0, new char[] {'0'});
    MAP.put(1, new char[] {'1'});
    // Each key from 2 to 9 lists the digit first, then that digit's letters in upper and then
    // lower case; 7 and 9 carry four letters each, the others three.
    MAP.put(2, new char[] {'2', 'A', 'B', 'C', 'a', 'b', 'c'});
    MAP.put(3, new char[] {'3', 'D', 'E', 'F', 'd', 'e', 'f'});
    MAP.put(4, new char[] {'4', 'G', 'H', 'I', 'g', 'h', 'i'});
    MAP.put(5, new char[] {'5', 'J', 'K', 'L', 'j', 'k', 'l'});
    MAP.put(6, new char[] {'6', 'M', 'N', 'O', 'm', 'n', 'o'});
    MAP.put(7, new char[] {'7', 'P', 'Q', 'R', 'S', 'p', 'q', 'r', 's'});
    MAP.put(8, new char[] {'8', 'T', 'U', 'V', 't', 'u', 'v'});
    MAP.put(9, new char[] {'9', 'W', 'X', 'Y', 'Z', 'w', 'x', 'y', 'z'});
    // Keys 10 to 12 hold '*', '#' and '+' alone; keys 52 to 54 repeat the same three.
    MAP.put(10, new char[] {'*'});
    MAP.put(11, new char[] {'#'});
    MAP.put(12, new char[] {'+'});
    // Keys 13 and 14 repeat the P and W entries also found at 40 and 47.
    MAP.put(13, new char[] {'P', 'p'});
    MAP.put(14, new char[] {'W', 'w'});
    // Keys 15 to 24 hold the bare digit equal to key minus 15, so 18 maps to '3' with no letters.
    MAP.put(15, new char[] {'0'});
    MAP.put(16, new char[] {'1'});
    MAP.put(17, new char[] {'2'});
    MAP.put(18, new char[] {'3'});
    MAP.put(19, new char[] {'4'});
    MAP.put(20, new char[] {'5'});
    MAP.put(21, new char[] {'6'});
    MAP.put(22, new char[] {'7'});
    MAP.put(23, new char[] {'8'});
    MAP.put(24, new char[] {'9'});
    // Keys 25 to 50 hold one letter in both cases, and key minus 25 gives its place in the
    // alphabet: 'E' sits at 25 + 4 = 29.
    MAP.put(25, new char[] {'A', 'a'});
    MAP.put(26, new char[] {'B', 'b'});
    MAP.put(27, new char[] {'C', 'c'});
    MAP.put(28, new char[] {'D', 'd'});
    MAP.put(29, new char[] {'E', 'e'});
    MAP.put(30, new char[] {'F', 'f'});
    MAP.put(31, new char[] {'G', 'g'});
    MAP.put(32, new char[] {'H', 'h'});
    MAP.put(33, new char[] {'I', 'i'});
    MAP.put(34, new char[] {'J', 'j'});
    MAP.put(35, new char[] {'K', 'k'});
    MAP.put(36, new char[] {'L', 'l'});
    MAP.put(37, new char[] {'M', 'm'});
    MAP.put(38, new char[] {'N', 'n'});
    MAP.put(39, new char[] {'O', 'o'});
    MAP.put(40, new char[] {'P', 'p'});
    MAP.put(41, new char[] {'Q', 'q'});
    MAP.put(42, new char[] {'R', 'r'});
    MAP.put(43, new char[] {'S', 's'});
    MAP.put(44, new char[] {'T', 't'});
    MAP.put(45, new char[] {'U', 'u'});
    MAP.put(46, new char[] {'V', 'v'});
    MAP.put(47, new char[] {'W', 'w'});
    MAP.put(48, new char[] {'X', 'x'});
    MAP.put(49, new char[] {'Y', 'y'});
    MAP.put(50, new char[] {'Z', 'z'});
    // Keys 51 and 55 hold '@' and ',', which no digit key carries.
    MAP.put(51, new char[] {'@'});
    MAP.put(52, new char[] {'*'});
    MAP.put(53, new char[] {'#'});
    MAP.put(54, new char[] {'+'});
    MAP.put(55, new char[] {','});
  }
}
