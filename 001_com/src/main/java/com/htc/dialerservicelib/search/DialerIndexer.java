package com.htc.dialerservicelib.search;

import com.htc.dialerservicelib.util.FeatureUtil;

/**
 * Section numbers of the dialer's search list. Section 0 holds the call log; the contacts follow in
 * one section per index letter, from INDEX_CONTACT_A, then one section for the names that start with
 * another letter, and INDEX_ANONYMOUS for those with no name to index. Which index letters a contact
 * name is sorted under depends on INDEX_TYPE, the build's customization (0 by default): 0 the Latin
 * letters, 1 the Korean initial consonants, 2 the Japanese kana rows of SESSIONS_JAPAN, then the
 * Latin letters.
 */
public final class DialerIndexer {

    public static final int INDEX_TYPE = FeatureUtil.getIndexType(0);

    public static final int INDEX_CONTACT_A = 2;

    public static final int INDEX_CONTACT_Z = INDEX_CONTACT_A + 'Z' - 'A';

    /** The heading of each Japanese section by its number; sections 0 and 1 have none. */
    public static final String[] SESSIONS_JAPAN = {
        "", "",
        "\u3042", "\u304b", "\u3055", "\u305f", "\u306a", "\u306f", "\u307e", "\u3084", "\u3089", "\u308f",
        "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
        "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    };

    public static final int INDEX_ANONYMOUS = SESSIONS_JAPAN.length;

    private DialerIndexer() {
    }
}
