/*
 * Maps each phone keypad digit to its uppercase Latin letters.
 */
package com.htc.htcdialer.search.namekeymapping;

/**
 * Ascii definition for latin character.
 */
public interface Ascii {
    /**
     * Row index is the digit; rows 0 and 1 hold no letters.
     */
    public static final char[][] KEY_MAPPING = {
        {},
        {},
        {'A', 'B', 'C'},
        {'D', 'E', 'F'},
        {'G', 'H', 'I'},
        {'J', 'K', 'L'},
        {'M', 'N', 'O'},
        {'P', 'Q', 'R', 'S'},
        {'T', 'U', 'V'},
        {'W', 'X', 'Y', 'Z'}
    };
}
