/*
 * Layout that passes every touch event to a RefreshGestureDetector and relays the detector's
 * pull-down callbacks to a single OnPullDownListener. The detector is built in init from each
 * constructor, with this view as its RefreshListener, so it exists before any touch arrives.
 * Whether a touch is consumed depends entirely on the detector's return value. When no listener is
 * set, the callbacks are ignored.
 */
package com.htc.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.htc.lib1.cc.widget.OnPullDownListener;
import com.htc.lib1.cc.widget.RefreshGestureDetector;

public class PullDownRefreshTextView extends LinearLayout implements RefreshGestureDetector.RefreshListener{

    // --------------------------------------------------------------------------------------------

    private Context mContext;
    private RefreshGestureDetector mRefreshGestureDetector;
    /**
     * Receiver of the relayed callbacks; it may be null, and every relay method checks for that.
     */
    private OnPullDownListener mOnOverScrollEmptyListener;

    // --------------------------------------------------------------------------------------------

    // Constructors
    public PullDownRefreshTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext=context;
        init();
    }

    public PullDownRefreshTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        init();
    }

    public PullDownRefreshTextView(Context context) {
        super(context);
        mContext=context;
        init();
    }

    // --------------------------------------------------------------------------------------------

    private void init() {
        mRefreshGestureDetector = new RefreshGestureDetector(mContext, this);
    }

    // --------------------------------------------------------------------------------------------
    // Override

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns the detector's result unchanged; the superclass touch handling never runs for
        // this view.
        return mRefreshGestureDetector.onTouchEvent(event);
        
    }


    // -----------------------------------------------------------------------
    // Override RefreshGestureDetector.RefreshListener

    @Override
    public void onBoundary() {
        // Each callback maps to one listener method: onBoundary to onPullDownToBoundary, onFinish
        // to onPullDownFinish, and onCancel to onPullDownCancel.
        if (mOnOverScrollEmptyListener != null) {
            mOnOverScrollEmptyListener.onPullDownToBoundary();
        }
    }

    @Override
    public void onFinish() {
        if (mOnOverScrollEmptyListener != null) {
            mOnOverScrollEmptyListener.onPullDownFinish();
        }
    }

    @Override
    public void onCancel() {
        if (mOnOverScrollEmptyListener != null) {
            mOnOverScrollEmptyListener.onPullDownCancel();
        }
    }

    @Override
    public void onGapChanged(int previousGap, int currentGap) {
        // Both gap values are passed on as received.
        if (mOnOverScrollEmptyListener != null) {
            mOnOverScrollEmptyListener.onGapChanged(previousGap, currentGap);
        }
    }

    // --------------------------------------------------------------------------------------------

    public void setOnOverScrollEmptyListener(OnPullDownListener mOverScrollListenter) {
        // Replaces any earlier listener; passing null stops the relays.
        mOnOverScrollEmptyListener = mOverScrollListenter;
    }

    /**
     * Declares callbacks in the same four shapes as those relayed above, but
     * setOnOverScrollEmptyListener takes an OnPullDownListener, not this type.
     */
    public interface onOverScrollEmptyListener {
        void onOverScrollToBoundary();
        void onOverScrollFinish();
        void onOverScrollCancel();
        void onGapChanged(int previousGap, int currentGap);
    }

}
