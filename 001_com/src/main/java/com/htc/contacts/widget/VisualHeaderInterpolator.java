/*
 * Maps a scroll distance to a fraction of the header height, capped once the scroll passes the
 * header and scaled by SLOW_DOWN_FACTOR.
 */
package com.htc.contacts.widget;

public class VisualHeaderInterpolator {
    private int mStartValue;
    private int mEndValue;
    public static float SLOW_DOWN_FACTOR = 0.6f;

    public VisualHeaderInterpolator(int visualHeaderHeight) {
        mStartValue = visualHeaderHeight;
        mEndValue = 0;
    }

    public float getInterpolation(int scrollAmount) {
        if (scrollAmount < 0)
            return 0;
        float value = computeAnimatedValue(scrollAmount, mStartValue, mEndValue,
                SLOW_DOWN_FACTOR / 1.0f);
        // Example: height 100, scroll 50 gives 50*0.6/100 = 0.3, and any scroll of 100 or more
        // caps at 0.6.
        return value / (mStartValue - mEndValue);
    }

    private float computeAnimatedValue(int scrollAmount, int startValue, int endValue, float factor) {
        float movement = Math.min(scrollAmount, startValue - endValue);
        return movement * factor;
    }
}
