package com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.engine;

/**
 * Notify when handwriting source events happen.  Users of the API
 * must implement this.  The data provider offers its reference for
 * the implementation.
 */

public interface StateListener {

    /**
     * hasCandidates mirrors data.hasCandidates() at the moment of the call.
     */
    void onStateChanged(boolean hasCandidates, CandidateResults data, boolean stateChange);

}
