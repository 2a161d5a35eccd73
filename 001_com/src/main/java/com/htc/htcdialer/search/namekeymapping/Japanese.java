package com.htc.htcdialer.search.namekeymapping;

public interface Japanese
{
    static final char KEY_MAPPING[][] =
    {
    };
}
