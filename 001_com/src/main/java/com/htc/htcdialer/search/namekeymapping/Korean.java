/*
 * Sorts Korean consonants and vowels into ten groups, each letter belonging to exactly one row
 * indexed 0 to 9.
 */
package com.htc.htcdialer.search.namekeymapping;

public interface Korean {
    
    /**
     * Rows hold two to four letters, and no letter repeats across rows.
     */
    static char[][] KEY_MAPPING = new char[][] {
        {'ㅇ', 'ㅁ'},
        {'ㄱ', 'ㅋ'},
        {'ㄴ', 'ㄹ'},
        {'ㄷ', 'ㅌ'},
        {'ㅂ', 'ㅍ'},
        {'ㅅ', 'ㅎ'},
        {'ㅈ', 'ㅊ'},
        {'ㅏ', 'ㅑ', 'ㅓ', 'ㅕ'},
        {'ㅗ', 'ㅛ', 'ㅜ', 'ㅠ'},
        {'ㅡ', 'ㅣ'}
    };

}
