package com.htc.htcdialer.search.namekeymapping;

public interface Hebrew {

    public static final char KEY_MAPPING[][] = {};
}
