/*
 * Callbacks the candidate bar fires for arrow taps and candidate selection.
 */
package com.ixlefen.keyboard.touchpal.htc.smartdialer.sdk.ui;

public interface CandidateListener {
    void onPrevPage();

    void onNextPage();

    void onCandidateSelected(int index);
}
