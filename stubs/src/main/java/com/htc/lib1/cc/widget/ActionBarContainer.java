/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The row inside the action bar. The views added to it are its own children, kept in order: a
 * back-up arrow, then left, centre (taking the free width), right and end views, and a progress
 * spinner. A pull-to-update gesture turns its refresh mark (rotation progress out of a maximum); at
 * the maximum the updating state becomes ready (1), and in the updating state (3) the updating text
 * for that state replaces the centre views.
 */
public class ActionBarContainer extends LinearLayout {
    private static final int BACK_UP = 0, LEFT = 1, CENTER = 2, PROGRESS = 3, RIGHT = 4, END = 5;

    /** Where in the row a child stands. */
    private static class RegionParams extends LinearLayout.LayoutParams {
        final int region;

        RegionParams(int region, int width, float weight) {
            super(width, LayoutParams.MATCH_PARENT, weight);
            this.region = region;
            gravity = Gravity.CENTER_VERTICAL;
        }
    }

    private final TextView mBackUp;
    private final ProgressBar mProgress;
    private final TextView mRefreshMark;
    private final TextView mUpdatingText;
    private final SparseArray<CharSequence> mUpdatingTexts = new SparseArray<CharSequence>();
    private int mUpdatingState;
    private int mRotationMax;
    private int mRotationProgress;

    public ActionBarContainer(Context context) {
        this(context, null);
    }

    public ActionBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mBackUp = new TextView(context);
        mBackUp.setText("<");
        mBackUp.setTextSize(22);
        mBackUp.setGravity(Gravity.CENTER);
        mBackUp.setPadding(16, 0, 16, 0);
        mBackUp.setVisibility(GONE);
        mUpdatingText = new TextView(context);
        mUpdatingText.setVisibility(GONE);
        mRefreshMark = new TextView(context);
        mRefreshMark.setText("\u21BB");
        mRefreshMark.setTextSize(22);
        mRefreshMark.setVisibility(GONE);
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(GONE);
        add(mBackUp, BACK_UP);
        add(mUpdatingText, CENTER);
        add(mRefreshMark, PROGRESS);
        add(mProgress, PROGRESS);
    }

    private boolean isOwn(View v) {
        return v == mBackUp || v == mUpdatingText || v == mRefreshMark || v == mProgress;
    }

    private void add(View view, int region) {
        if (view.getParent() instanceof ViewGroup && view.getParent() != this) {
            ((ViewGroup) view.getParent()).removeView(view); // a view kept by its screen moves to the bar built anew
        }
        int index = 0;
        while (index < getChildCount() && ((RegionParams) getChildAt(index).getLayoutParams()).region <= region) {
            index++;
        }
        boolean center = region == CENTER;
        super.addView(view, index, new RegionParams(region, center ? 0 : LayoutParams.WRAP_CONTENT, center ? 1f : 0f));
    }

    public void addLeftView(View view) {
        add(view, LEFT);
    }

    public void addCenterView(View view) {
        add(view, CENTER);
    }

    public void addRightView(View view) {
        add(view, RIGHT);
    }

    public void addEndView(View view) {
        add(view, END);
    }

    /** Views added directly go to the end of the row. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (params instanceof RegionParams) {
            super.addView(child, index, params);
        } else {
            add(child, END);
        }
    }

    /** Removes the views added to the row; its own arrow, spinner and marks stay. */
    @Override
    public void removeAllViews() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (!isOwn(getChildAt(i))) {
                removeViewAt(i);
            }
        }
    }

    public void setBackUpEnabled(boolean enabled) {
        mBackUp.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setBackUpOnClickListener(OnClickListener listener) {
        mBackUp.setOnClickListener(listener);
    }

    public void setProgressVisibility(int visibility) {
        mProgress.setVisibility(visibility);
    }

    public int getUpdatingState() {
        return mUpdatingState;
    }

    /** 0 normal, 1 ready to update (pulled to the maximum), 3 updating. */
    public void setUpdatingState(int state) {
        mUpdatingState = state;
        boolean updating = state == 3;
        mUpdatingText.setText(mUpdatingTexts.get(state));
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (((RegionParams) v.getLayoutParams()).region == CENTER && v != mUpdatingText) {
                v.setVisibility(updating ? GONE : VISIBLE);
            }
        }
        mUpdatingText.setVisibility(updating ? VISIBLE : GONE);
        mProgress.setVisibility(updating ? VISIBLE : GONE);
        if (state == 0) {
            setRotationProgress(0);
        }
    }

    /** The text shown while in the given updating state. */
    public void setUpdatingViewText(int state, CharSequence text) {
        mUpdatingTexts.put(state, text);
        if (state == mUpdatingState) {
            mUpdatingText.setText(text);
        }
    }

    public int getRotationMax() {
        return mRotationMax;
    }

    public void setRotationMax(int max) {
        mRotationMax = max;
    }

    public int getRotationProgress() {
        return mRotationProgress;
    }

    /** Turns the refresh mark by progress out of the maximum; reaching the maximum makes the state ready (1). */
    public void setRotationProgress(int progress) {
        mRotationProgress = progress;
        mRefreshMark.setVisibility(progress > 0 && mUpdatingState != 3 ? VISIBLE : GONE);
        if (mRotationMax > 0) {
            mRefreshMark.setRotation(360f * Math.min(progress, mRotationMax) / mRotationMax);
            if (mUpdatingState == 0 && progress >= mRotationMax) {
                mUpdatingState = 1;
            } else if (mUpdatingState == 1 && progress < mRotationMax) {
                mUpdatingState = 0;
            }
        }
    }
}
