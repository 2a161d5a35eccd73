package com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.engine;

/**
 * Recognition results: whether there are candidates, and access to them by index.
 */
public interface CandidateResults {

    /**
     * True when the last recognition produced at least one candidate.
     */
    boolean hasCandidates();

    /**
     * Returns null for an index out of range.
     */
    Candidate getCandidate(int index);
}
