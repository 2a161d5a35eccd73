/*
 * Tracks list scroll speed and scroll state in static fields to decide whether item views or
 * photos should be bound while a list moves. A scroll listener is expected to feed calculateSpeed
 * with each first-visible position and updtaeScrollState with each state change. The shouldStart
 * methods then read the resulting flags. Because all state is static, every list using it shares
 * one estimate.
 */
package com.htc.htcdialer.util;

import android.widget.AbsListView.OnScrollListener;

public class bindViewUtils {

    private static final int THREADSHOLD_OF_SPEED = 24; //24 items/second.
    private static int mPreviousFirstVisibleItem = 0;
    private static long mPreviousEventTime = 0;
    private static float mSpeed = 0;
    private static int speedCount = 0;
    private static boolean mIsLowSpeed=  false;
    private static boolean mIsTooStrong = false;
    private static int mScrollState;
    private static final int FILTER_OF_RIPPLE = 2;
    private static final int VELOCITY_THRESHOLD = 2500;
    static  boolean startBindView = true;

    public static float calculateSpeed(int firstVisibleItem) {
        if (mPreviousFirstVisibleItem != firstVisibleItem) {
            long currTime = System.currentTimeMillis();
            //only measure speed for single-item steps.
            if (Math.abs(mPreviousFirstVisibleItem-firstVisibleItem) <= 1) {
                // Items per second from the time between single-item steps: 50 ms gives 20,
                // counted as slow, and 30 ms gives about 33. A zero interval gives Infinity, which
                // resets the count. The first call measures against time 0, so it yields nearly 0.
                mSpeed = ((float)1 / (currTime - mPreviousEventTime)) *1000;
                if (mSpeed <=  THREADSHOLD_OF_SPEED && !mIsLowSpeed) {
                    speedCount ++;
                    if (speedCount >= 2) {
                        // Two slow steps in a row set mIsLowSpeed. It then stays set, with the
                        // counter reset, until a non-fling state clears it.
                        mIsLowSpeed = true;
                    } else {
                        mIsLowSpeed = false;
                    }
                } else {
                    speedCount = 0;
                }
            }
            // Larger jumps still update position and time but keep the previous speed.
            mPreviousFirstVisibleItem = firstVisibleItem;
            mPreviousEventTime = currTime;
        }

        return mSpeed;
    }

    public static void updtaeScrollState(int scrollState) {
        mScrollState = scrollState;

        if (scrollState != OnScrollListener.SCROLL_STATE_FLING) {
            mIsLowSpeed = false;
            mIsTooStrong = false;
        }

    }

    public static boolean shouldStartBindView() {
        return shouldStartBindView(false);
    }

    public static boolean shouldStartBindPhoto() {
        return shouldStartBindView(true);
    }

    /**
     * Returns false only while flinging with mIsTooStrong set and, for views, not at low speed.
     * Photos ignore the low-speed flag.
     */
    private static boolean shouldStartBindView(boolean isBindPhoto) {
        return (!isBindPhoto && mIsLowSpeed) || !mIsTooStrong
                || mScrollState != OnScrollListener.SCROLL_STATE_FLING;
    }

    public static int getScrollState() {
        return mScrollState;
    }
}
