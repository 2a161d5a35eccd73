package com.htc.htcdialer.search.namekeymapping;

/**
 * Greek NameKeyMapping Instance.
 */
public interface Greek {

    /** Dial key to Greek character mapping, one row per key 0 to 9. */
    public static final char[][] KEY_MAPPING = new char[][] {
        {},
        {},
        {'Α', 'Β', 'Γ'},
        {'Δ', 'Ε', 'Ζ'},
        {'Η', 'Θ', 'Ι'},
        {'Κ', 'Λ', 'Μ'},
        {'Ν', 'Ξ', 'Ο'},
        {'Π', 'Ρ', 'Σ'},
        {'Τ', 'Υ', 'Φ'},
        {'Χ', 'Ψ', 'Ω'}
    };
}
