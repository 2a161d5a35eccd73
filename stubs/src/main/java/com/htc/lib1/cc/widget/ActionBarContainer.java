/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The row inside the action bar: a back-up arrow, then left, centre, right and end views, and a
 * progress spinner. A pull-to-update gesture turns its refresh mark (rotation progress out of a
 * maximum); at the maximum the updating state becomes ready (1), and in the updating state (3) the
 * updating text for that state replaces the centre views.
 */
public class ActionBarContainer extends LinearLayout {
    private final TextView mBackUp;
    private final LinearLayout mLeft;
    private final LinearLayout mCenter;
    private final LinearLayout mRight;
    private final LinearLayout mEnd;
    private final ProgressBar mProgress;
    private final TextView mRefreshMark;
    private final TextView mUpdatingText;
    private final android.util.SparseArray<CharSequence> mUpdatingTexts = new android.util.SparseArray<CharSequence>();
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
        mBackUp.setPadding(16, 0, 16, 0);
        mBackUp.setVisibility(GONE);
        mLeft = new LinearLayout(context);
        mCenter = new LinearLayout(context);
        mCenter.setGravity(Gravity.CENTER_VERTICAL);
        mRight = new LinearLayout(context);
        mEnd = new LinearLayout(context);
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(GONE);
        mRefreshMark = new TextView(context);
        mRefreshMark.setText("\u21BB");
        mRefreshMark.setTextSize(22);
        mRefreshMark.setVisibility(GONE);
        mUpdatingText = new TextView(context);
        mUpdatingText.setVisibility(GONE);
        super.addView(mBackUp, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        super.addView(mLeft, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        super.addView(mCenter, -1, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        super.addView(mUpdatingText, -1, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        super.addView(mRefreshMark, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        super.addView(mProgress, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        super.addView(mRight, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        super.addView(mEnd, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void addLeftView(View view) {
        mLeft.addView(view);
    }

    public void addCenterView(View view) {
        mCenter.addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    public void addRightView(View view) {
        mRight.addView(view);
    }

    public void addEndView(View view) {
        mEnd.addView(view);
    }

    /** Views added directly go to the right end, after the views already there. */
    @Override
    public void addView(View child) {
        mRight.addView(child);
    }

    @Override
    public void removeAllViews() {
        mLeft.removeAllViews();
        mCenter.removeAllViews();
        mRight.removeAllViews();
        mEnd.removeAllViews();
    }

    @Override
    public void removeView(View view) {
        mLeft.removeView(view);
        mCenter.removeView(view);
        mRight.removeView(view);
        mEnd.removeView(view);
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
        mUpdatingText.setVisibility(updating ? VISIBLE : GONE);
        mCenter.setVisibility(updating ? GONE : VISIBLE);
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
