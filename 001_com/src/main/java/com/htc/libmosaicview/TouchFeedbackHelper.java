package com.htc.libmosaicview;

import android.view.MotionEvent;
import android.view.View;

/**
 * Turns the touch events that a tile container passes on into pressed and released feedback:
 * a touch down presses, a lift or a cancel releases.
 */
public class TouchFeedbackHelper {

    public interface OnTouchFeedbackListener {
        void onTouchDownFeedback();

        void onTouchUpFeedback();
    }

    private final OnTouchFeedbackListener mListener;

    /** The view is the one that shows the feedback; it must implement OnTouchFeedbackListener. */
    public TouchFeedbackHelper(View view) {
        mListener = (OnTouchFeedbackListener) view;
    }

    public void onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mListener.onTouchDownFeedback();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mListener.onTouchUpFeedback();
                break;
            default:
                break;
        }
    }
}
