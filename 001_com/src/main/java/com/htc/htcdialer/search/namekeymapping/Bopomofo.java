/*
 * Holds one constant table that splits the 37 Bopomofo symbols into ten ordered groups of three or
 * four.
 */
package com.htc.htcdialer.search.namekeymapping;

public interface Bopomofo {
	/**
	 * Rows are indexed 0 to 9, and row lengths vary, so callers must read each row's own length.
	 */
	char[][] KEY_MAPPING = {
        {'ㄦ', 'ㄧ', 'ㄨ', 'ㄩ'},
        {'ㄅ', 'ㄆ', 'ㄇ', 'ㄈ'},
        {'ㄉ', 'ㄊ', 'ㄋ', 'ㄌ'},
        {'ㄍ', 'ㄎ', 'ㄏ'},
        {'ㄐ', 'ㄑ', 'ㄒ'},
        {'ㄓ', 'ㄔ', 'ㄕ', 'ㄖ'},
        {'ㄗ', 'ㄘ', 'ㄙ'},
        {'ㄚ', 'ㄛ', 'ㄜ', 'ㄝ'},
        {'ㄞ', 'ㄟ', 'ㄠ', 'ㄡ'},
        {'ㄢ', 'ㄣ', 'ㄤ', 'ㄥ'}
    };
}
