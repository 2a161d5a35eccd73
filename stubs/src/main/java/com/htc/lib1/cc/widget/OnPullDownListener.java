/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

/** Hears a pull-down-to-update gesture: the gap growing, reaching the boundary, and how it ended. */
public interface OnPullDownListener {
    void onGapChanged(int gap, int maxGap);

    void onPullDownToBoundary();

    void onPullDownRelease();

    void onPullDownCancel();

    void onPullDownFinish();
}
