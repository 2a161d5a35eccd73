package com.htc.htcdialer.search.namekeymapping;

/**
 * Smart key mapping table for Myanmar language.
 */

public interface Myanmar {
    static final char[][] KEY_MAPPING = {
    };

}
