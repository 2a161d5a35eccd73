/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows a downward drag: reports the gap (how far it is pulled), tells once when the gap reaches
 * the boundary, and on release tells whether the pull finished (boundary reached) or was cancelled.
 */
public class RefreshGestureDetector {
    /** Hears a pull gesture. */
    public interface RefreshListener {
        void onGapChanged(int previousGap, int currentGap);

        void onBoundary();

        void onFinish();

        void onCancel();
    }

    private static final int BOUNDARY_DP = 96;
    private final RefreshListener mListener;
    private final int mBoundary;
    private float mStartY = -1;
    private int mGap;
    private boolean mReachedBoundary;

    public RefreshGestureDetector(Context context, RefreshListener listener) {
        mListener = listener;
        mBoundary = (int) (BOUNDARY_DP * context.getResources().getDisplayMetrics().density);
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = event.getY();
                mGap = 0;
                mReachedBoundary = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mStartY < 0) {
                    mStartY = event.getY();
                }
                int gap = (int) Math.max(0, Math.min(mBoundary, event.getY() - mStartY));
                if (gap != mGap) {
                    mListener.onGapChanged(mGap, gap);
                    mGap = gap;
                }
                if (!mReachedBoundary && gap >= mBoundary) {
                    mReachedBoundary = true;
                    mListener.onBoundary();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean finished = mReachedBoundary && event.getActionMasked() == MotionEvent.ACTION_UP;
                mStartY = -1;
                mGap = 0;
                mReachedBoundary = false;
                if (finished) {
                    mListener.onFinish();
                } else {
                    mListener.onCancel();
                }
                return true;
            default:
                return false;
        }
    }
}
