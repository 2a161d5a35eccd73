/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** An action bar title that opens a drop-down list when tapped; the arrow shows that it does. */
public class ActionBarDropDown extends LinearLayout {
    private final TextView mPrimary;
    private final TextView mArrow;

    public ActionBarDropDown(Context context) {
        this(context, null);
    }

    public ActionBarDropDown(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        mPrimary = new TextView(context);
        mPrimary.setTextSize(20);
        mPrimary.setSingleLine(true);
        mArrow = new TextView(context);
        mArrow.setText(" \u25BE");
        mArrow.setVisibility(GONE);
        addView(mPrimary);
        addView(mArrow);
    }

    public void setPrimaryText(CharSequence text) {
        mPrimary.setText(text);
    }

    public void setPrimaryText(int resId) {
        mPrimary.setText(resId);
    }

    public void setArrowEnabled(boolean enabled) {
        mArrow.setVisibility(enabled ? VISIBLE : GONE);
    }
}
