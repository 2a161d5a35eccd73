/*
 * Slides a view out of and back into place with TranslateAnimation, choosing the axis from the
 * orientation: horizontally by the view's height in landscape, vertically in portrait. Both
 * methods replace the one shared static animation. The static flag only stores a busy state that
 * callers set and read.
 */
package com.htc.htcdialer.util;

import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class AnimationKeypadUtils {

    private static final String TAG = "HtcAnimationKeypadUtils";

    private static Animation mAnim;

    public static void doAnimationDown(View targetView, int duration, int orientation,
            int prevPhoneDisappear, Animation.AnimationListener listener) {
        // Cancels any animation already running on the view so the new one replaces it.
        targetView.clearAnimation();

        Log.d(TAG, "getHeight: " + targetView.getHeight());
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mAnim = new TranslateAnimation(0, targetView.getHeight(),
                    0, 0);
        } else {
            // Portrait travel stops prevPhoneDisappear pixels short of the full height; a height
            // of 600 with 100 gives a 500-pixel drop.
            mAnim = new TranslateAnimation(0, 0, 0,
                    targetView.getHeight() - prevPhoneDisappear);
        }
        mAnim.setDuration(duration);
        // Waits 130 ms before moving; doAnimationUp has no delay.
        mAnim.setStartOffset(130);
        mAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnim.setZAdjustment(Animation.ZORDER_TOP);
        if (listener != null) {
            mAnim.setAnimationListener(listener);
        }
        mAnim.reset();
        // fillAfter is not set, so once the animation ends the view is drawn at its laid-out
        // position again.
        targetView.startAnimation(mAnim);

    }

    public static void doAnimationUp(View targetView, int duration, int orientation,
            Animation.AnimationListener listen) {
        targetView.clearAnimation();

        Log.d(TAG, "getHeight: " + targetView.getHeight());
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mAnim = new TranslateAnimation(targetView.getHeight(), 0,
                    0, 0);
        } else {
            mAnim = new TranslateAnimation(0, 0, targetView.getHeight(),
                    0);
        }
        mAnim.setDuration(duration);
        mAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnim.setZAdjustment(Animation.ZORDER_TOP);
        if (listen != null) {
            mAnim.setAnimationListener(listen);
        }
        mAnim.reset();
        targetView.startAnimation(mAnim);
    }

    /**
     * These methods never change it; callers set and read it.
     */
    private static boolean mIsAnimation = false;

    public static boolean getIsAnimation() {
        return mIsAnimation;
    }

    public static void setIsAnimation(boolean isAnim) {
        mIsAnimation = isAnim;
    }
}
