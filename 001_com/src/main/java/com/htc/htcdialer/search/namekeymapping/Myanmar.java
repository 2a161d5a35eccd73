/*
 * Defines one constant table that sorts Myanmar letters into ten ordered groups.
 */
package com.htc.htcdialer.search.namekeymapping;

/**
 * Smart key mapping table for Myanmar language.
 */

public interface Myanmar {
    /**
     * Row indexes run 0 to 9, and rows differ in length: row 0 holds one letter, while rows 1 to 5
     * hold five or six.
     */
    static final char[][] KEY_MAPPING = {
        {'အ'},
        {'က', 'ခ', 'ဂ', 'ဃ', 'င'},
        {'စ', 'ဆ', 'ဇ', 'ဈ', 'ဉ', 'ည'},
        {'ဋ', 'ဌ', 'ဍ', 'ဎ', 'ဏ'},
        {'တ', 'ထ', 'ဒ', 'ဓ', 'န'},
        {'ပ', 'ဖ', 'ဗ', 'ဘ', 'မ'},
        {'ယ', 'ရ', 'လ', 'ဝ'},
        {'သ', 'ဟ', 'ဠ'},
        {'ဣ', 'ဤ', 'ဥ', 'ဦ', 'ဧ'},
        {'ဩ', 'ဪ'}
    };

}
