/*
 * Maps each phone digit, used as the row index 0 to 9, to the Hebrew letters on that key.
 */
package com.htc.htcdialer.search.namekeymapping;

public interface Hebrew {

    /**
     * Rows 0 and 1 are empty; final letter forms share their base letter's row.
     */
    public static final char KEY_MAPPING[][] = {
        {},
        {},
        {'ד', 'ה', 'ו'},
        {'א', 'ב', 'ג'},
        {'מ', 'ם', 'נ', 'ן'},
        {'י', 'כ', 'ך', 'ל'},
        {'ז', 'ח', 'ט'},
        {'ר', 'ש', 'ת'},
        {'צ', 'ץ', 'ק'},
        {'ס', 'ע', 'פ', 'ף'}
    };
}
