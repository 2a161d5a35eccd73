/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/** A layout whose content starts below the status bar and the action bar, each when its inset is on. */
public class HtcOverlapLayout extends FrameLayout {
    private boolean mInsetStatusBar;
    private boolean mInsetActionBarTop;

    public HtcOverlapLayout(Context context) {
        this(context, null);
    }

    public HtcOverlapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateTopInset();
    }

    public void setInsetStatusBar(boolean inset) {
        mInsetStatusBar = inset;
        updateTopInset();
    }

    public void setInsetActionbarTop(boolean inset) {
        mInsetActionBarTop = inset;
        updateTopInset();
    }

    private void updateTopInset() {
        int top = 0;
        if (mInsetStatusBar) {
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            top += id == 0 ? 0 : getResources().getDimensionPixelSize(id);
        }
        if (mInsetActionBarTop) {
            TypedValue tv = new TypedValue();
            if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                top += TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }
        }
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }
}
