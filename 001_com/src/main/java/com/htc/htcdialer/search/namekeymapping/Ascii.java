package com.htc.htcdialer.search.namekeymapping;

/**
 * Ascii definition for latin character.
 */
public interface Ascii {
    public static final char[][] KEY_MAPPING = {};
}
