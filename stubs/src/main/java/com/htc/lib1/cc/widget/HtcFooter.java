/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The footer bar holding footer buttons side by side. Display mode 0 follows the orientation (at the
 * bottom in portrait, at the side in landscape).
 */
public class HtcFooter extends LinearLayout {
    private boolean mReverseInLandscape;
    private boolean mThumbMode;
    private boolean mLight;

    public HtcFooter(Context context) {
        this(context, null);
    }

    public HtcFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight((int) (48 * context.getResources().getDisplayMetrics().density));
        setBackgroundStyleMode(0);
        // a bar as high as its buttons where a screen adds it without layout params
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public int getDisplayMode() {
        return 0;
    }

    /** Mode 9 is the light look; any other mode the dark one. */
    public void setBackgroundStyleMode(int mode) {
        mLight = mode == 9;
        setBackgroundColor(mLight ? Color.LTGRAY : Color.DKGRAY);
        for (int i = 0; i < getChildCount(); i++) {
            colorText(getChildAt(i));
        }
    }

    /** A footer button's text reads on the bar, black on the light look and white on the dark one, grey while disabled. */
    private void colorText(View child) {
        if (child instanceof HtcFooterButton) {
            ((HtcFooterButton) child).setTextColor(new ColorStateList(new int[][] { { -android.R.attr.state_enabled }, {} },
                    new int[] { Color.GRAY, mLight ? Color.BLACK : Color.WHITE }));
        }
    }

    public void setDividerEnabled(boolean enabled) {
        setShowDividers(enabled ? SHOW_DIVIDER_MIDDLE : SHOW_DIVIDER_NONE);
    }

    /** In thumb mode the buttons gather at the end of the bar instead of filling it. */
    public void enableThumbMode(boolean enable) {
        mThumbMode = enable;
        setGravity(enable ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER);
    }

    /** In landscape, lays the buttons out in reverse order when set. */
    public void ReverseLandScapeSequence(boolean reverse) {
        mReverseInLandscape = reverse;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean landscape = getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        setLayoutDirection(landscape && mReverseInLandscape ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LOCALE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mThumbMode && params instanceof LayoutParams) {
            ((LayoutParams) params).weight = 0;
        }
        colorText(child);
        super.addView(child, index, params);
    }
}
