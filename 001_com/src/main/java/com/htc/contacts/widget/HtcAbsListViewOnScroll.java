/*
 * Tracks whether an AbsListView is in a fling and passes every scroll event on to an optional
 * wrapped listener. A fling start and the idle state that ends it become onFlingStart and
 * onFlingEnd calls on the fling listener.
 */
package com.htc.contacts.widget;

import android.util.Log;
import android.widget.AbsListView;

import com.htc.contacts.util.FeatureUtil;

public class HtcAbsListViewOnScroll implements AbsListView.OnScrollListener {
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    private static final String TAG = "HtcAbsListViewOnScroll";
    /**
     * True from a fling state until the next idle state. isFling reads it, so callers can skip
     * work during a fling.
     */
    private boolean mbListViewFling;
    private HtcAbsListViewOnFlingListener mHtcAbsListViewOnFlingListener;
    private AbsListView.OnScrollListener mOnScrollListener;

    public HtcAbsListViewOnScroll(HtcAbsListViewOnFlingListener listener) {
        mHtcAbsListViewOnFlingListener = listener;
    }

    public HtcAbsListViewOnScroll(HtcAbsListViewOnFlingListener listener, AbsListView.OnScrollListener scrollListener) {
        mHtcAbsListViewOnFlingListener = listener;
        mOnScrollListener = scrollListener;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (DEBUG) {
            Log.d(TAG, "onScrollStateChanged scrollState: " + scrollState);
        }
        // 2 and 0 are AbsListView's SCROLL_STATE_FLING and SCROLL_STATE_IDLE. State 1, touch
        // scrolling, changes nothing here.
        switch (scrollState) {
            case 2:
                mbListViewFling = true;
                if (mHtcAbsListViewOnFlingListener != null) {
                    mHtcAbsListViewOnFlingListener.onFlingStart(view);
                    break;
                }
                break;
            case 0:
                // Idle only ends a fling that actually started, so going idle after a plain touch
                // scroll fires no onFlingEnd.
                if (mbListViewFling) {
                    mbListViewFling = false;
                    if (mHtcAbsListViewOnFlingListener != null) {
                        mHtcAbsListViewOnFlingListener.onFlingEnd(view);
                        break;
                    }
                }
                break;
        }
        // The wrapped listener runs after the fling callbacks, so it already sees the updated
        // isFling value.
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public boolean isFling() {
        return mbListViewFling;
    }
}
