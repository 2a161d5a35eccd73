/*
 * Shows and hides views with animations in two ways. setVisibility runs a single view Animation
 * and applies the new visibility at the right moment: showing happens before the animation and
 * hiding after it. The batch path works on ObjectAnimators. getMoreBtnAlphaAnimator records each
 * view's target visibility in its tag, and addAnimator collects the animators. startAnimationSet
 * then makes tagged views visible, plays everything together, applies the remaining visibilities,
 * clears the tags and drops the set. The shared instance from getInstance carries this batch state
 * between calls.
 */
package com.htc.htcdialer.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;

public class AnimationHelper {

    /**
     * Shared by both paths; a factor of 1.2 makes the ease-out slightly stronger than the default
     * factor of 1.0.
     */
    public static final DecelerateInterpolator DECELERATE_INERPOLATOR = new DecelerateInterpolator(1.2f);

    /**
     * Created on the first getInstance call; destory clears it so the next call builds a fresh
     * helper.
     */
    private static AnimationHelper sInstance;

    /**
     * Animators queued since the last run; startAnimationSet reads their targets' tags and empties
     * the list when the set ends.
     */
    private ArrayList<ObjectAnimator> mAnimationList;
    /**
     * Set to null when a run ends and rebuilt by the next addAnimator, so animators must be added
     * again before each startAnimationSet.
     */
    private AnimatorSet mAnimatorSet;

    /**
     * Milliseconds for both more-button alpha fades.
     */
    private final int MORE_BTN_DURATION = 50;
    /**
     * Both animators are cached and retargeted on each request instead of being rebuilt.
     */
    private ObjectAnimator mMoreBtnGoneAlphaAnimator;
    private ObjectAnimator mMoreBtnVisibleAlphaAnimator;

    public AnimationHelper() {
        mAnimatorSet = new AnimatorSet();
        mAnimationList = new ArrayList<ObjectAnimator>();
    }

    public static AnimationHelper getInstance() {
        if (null == sInstance) {
            sInstance = new AnimationHelper();
        }
        return sInstance;
    }

    /**
     * Loads the animation resource and delegates; the resource is loaded even when the view
     * already has the target visibility.
     */
    public void setVisibility(final Context context, View view, int visibility, int resAnimation) {
        final Animation anim = AnimationUtils.loadAnimation(context,
                resAnimation);
        setVisibility(view, visibility, anim);
    }

    public void setVisibility(View view, int visibility, Animation anim) {
        setVisibility(view, visibility, anim, null);
    }

    public void setVisibility(final View view, final int visibility, final Animation anim,
            final OnAnimationEndListener onAnimationEndListener) {
        // A null view, or one already at the target visibility with no animation in progress,
        // gets no animation and its end listener is never called.
        if (null == view || (view.getVisibility() == visibility
                && (null == view.getAnimation() || view.getAnimation().hasEnded()))) {
            return;
        }
        // Replaces any interpolator already set on the passed animation.
        anim.setInterpolator(DECELERATE_INERPOLATOR);
        anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.clearAnimation();
                        // Hidden states are applied only after the animation ends, so the exit
                        // animation plays on a visible view; clearAnimation first detaches the
                        // finished animation.
                        if (visibility != View.VISIBLE) {
                            view.setVisibility(visibility);
                        }
                        if (onAnimationEndListener != null) {
                            onAnimationEndListener.onAnimationEnd();
                        }
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
        // Showing must come before the start, or a view bound for VISIBLE would animate while
        // still invisible.
        if (visibility == View.VISIBLE) {
            view.setVisibility(visibility);
        }
        view.startAnimation(anim);
    }

    /**
     * Each added animator joins those already in the set, and all of them start together.
     */
    public void addAnimator(ObjectAnimator objectAnimator) {
        mAnimationList.add(objectAnimator);
        if (null == mAnimatorSet) {
            mAnimatorSet = new AnimatorSet();
        }
        mAnimatorSet.playTogether(objectAnimator);
    }

    public void startAnimationSet(final OnAnimationEndListener onAnimationEndListener) {
        // The size check runs before isRunning, so after a finished run (list cleared, set null) a
        // call with no new animators returns at once without touching the null set. A set that is
        // already running is not restarted.
        if (null != mAnimationList && mAnimationList.size() > 0 && !mAnimatorSet.isRunning()) {
            mAnimatorSet.setInterpolator(DECELERATE_INERPOLATOR);
            mAnimatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (null != mAnimationList) {
                        for (int i = 0; i < mAnimationList.size(); i++) {
                            ObjectAnimator objectAnimator = mAnimationList.get(i);
                            if (null != objectAnimator) {
                                View view = (View) objectAnimator.getTarget();
                                if (null != view) {
                                    // Only Integer tags count as targets. Non-VISIBLE targets are
                                    // applied now that the fade is done, and every target's tag is
                                    // cleared even when it stored no visibility.
                                    if (null != view.getTag()
                                            && view.getTag() instanceof Integer) {
                                        int visibility = (Integer) view.getTag();
                                        if (visibility != View.VISIBLE
                                                && view.getVisibility() != visibility) {
                                            view.setVisibility(visibility);
                                        }
                                    }
                                    view.setTag(null);
                                }
                            }
                        }
                        mAnimationList.clear();
                    }

                    if (onAnimationEndListener != null) {
                        onAnimationEndListener.onAnimationEnd();
                    }

                    // Dropping the set makes addAnimator build a new one for the next batch.
                    mAnimatorSet = null;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            // Views tagged VISIBLE are shown before the set starts so their fade-in can be seen.
            for (int i = 0; i < mAnimationList.size(); i++) {
                ObjectAnimator objectAnimator = mAnimationList.get(i);
                if (null != objectAnimator) {
                    View view = (View) objectAnimator.getTarget();
                    if (null != view && null != view.getTag()
                            && view.getTag() instanceof Integer) {
                        int visibility = (Integer) view.getTag();
                        if (visibility == View.VISIBLE
                                && view.getVisibility() != visibility) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            mAnimatorSet.start();
        }
    }

    /**
     * Afterwards getInstance builds a new helper; this object's list and set are null, so it
     * should not be reused.
     */
    public void destory() {
        this.sInstance = null;
        mAnimationList = null;
        mAnimatorSet = null;
    }

    /**
     * Tags the view with the requested visibility, which startAnimationSet reads later, and
     * returns the cached animator for that direction. VISIBLE fades alpha from 0.5 to 1.0 and any
     * other value from 1.0 to 0.5, each over 50 ms. A null view returns null without being tagged.
     */
    public ObjectAnimator getMoreBtnAlphaAnimator(View view, final int visibility) {
        if (null == view) {
            return null;
        }

        view.setTag(visibility);

        if (visibility == View.VISIBLE) {
            if (null == mMoreBtnVisibleAlphaAnimator) {
                mMoreBtnVisibleAlphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA,
                        0.5f, 1.0f);
                mMoreBtnVisibleAlphaAnimator.setDuration(MORE_BTN_DURATION);
            }
            mMoreBtnVisibleAlphaAnimator.setTarget(view);
            return mMoreBtnVisibleAlphaAnimator;
        } else {
            if (null == mMoreBtnGoneAlphaAnimator) {
                mMoreBtnGoneAlphaAnimator = ObjectAnimator.ofFloat(view, View.ALPHA,
                        1.0f, 0.5f);
                mMoreBtnGoneAlphaAnimator.setDuration(MORE_BTN_DURATION);
            }
            mMoreBtnGoneAlphaAnimator.setTarget(view);
            return mMoreBtnGoneAlphaAnimator;
        }
    }

    /**
     * False when no set exists, including the gap between a finished run and the next addAnimator.
     */
    public boolean isRunning() {
        if (mAnimatorSet != null) {
            return mAnimatorSet.isRunning();
        }
        return false;
    }

    /**
     * Called only after the visibility for the single animation or the whole batch has been
     * applied.
     */
    public static interface OnAnimationEndListener {
        public void onAnimationEnd();
    }

}
