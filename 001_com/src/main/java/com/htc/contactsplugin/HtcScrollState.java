/*
 * Holds a list's scroll state as one integer, using the same values as
 * AbsListView.OnScrollListener. The value sits in an AtomicInteger, so a set on one thread is seen
 * by a later get on another thread without locking. A host can share one instance with its
 * exterior adapters.
 */
package com.htc.contactsplugin;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A wrapper class for {@link android.widget.AbsListView.OnScrollListener } to provide scroll state to exterior adapter.
 */
public class HtcScrollState {
    /**
     * see {@link android.widget.AbsListView.OnScrollListener#SCROLL_STATE_IDLE}
     */
    public static final int SCROLL_STATE_IDLE = 0;

    /**
     * see {@link android.widget.AbsListView.OnScrollListener#SCROLL_STATE_FLING}
     */
    public static final int SCROLL_STATE_FLING = 2;

    /**
     * see {@link android.widget.AbsListView.OnScrollListener#SCROLL_STATE_TOUCH_SCROLL}
     */
    public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
    
    /**
     * Final after construction in practice; only set and get touch the value inside it.
     */
    private AtomicInteger mScrollState;

    /**
     * Creates a scroll state which starts idle.
     */
    public HtcScrollState() {
        // A new state starts at SCROLL_STATE_IDLE.
        this(SCROLL_STATE_IDLE);
    }

    /**
     * Creates a scroll state with the given initial state.
     */
    public HtcScrollState(final int scrollState) {
        // Any int is accepted, and values outside the three constants are not rejected.
        this.mScrollState = new AtomicInteger(scrollState);
    }

    public void setState(int state) {
        mScrollState.set(state);
    }
    
    public int getState() {
        return mScrollState.get();
    }

    @Override
    protected void finalize() throws Throwable {
        mScrollState = null;
    }
}
