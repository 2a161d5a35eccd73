package com.htc.htcdialer.search.namekeymapping;

/**
 * Greek NameKeyMapping Instance.
 */
public interface Greek {

    /** Dial key to Greek character mapping; currently empty. */
    public static final char[][] KEY_MAPPING = new char[][] {
    };
}
