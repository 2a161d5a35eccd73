/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The title of an action bar: a primary text with an optional secondary line below. */
public class ActionBarText extends LinearLayout {
    private final TextView mPrimary;
    private final TextView mSecondary;

    public ActionBarText(Context context) {
        this(context, null);
    }

    public ActionBarText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mPrimary = new TextView(context);
        mPrimary.setTextSize(20);
        mPrimary.setSingleLine(true);
        mPrimary.setEllipsize(TextUtils.TruncateAt.END);
        mSecondary = new TextView(context);
        mSecondary.setTextSize(14);
        mSecondary.setSingleLine(true);
        mSecondary.setVisibility(GONE);
        addView(mPrimary);
        addView(mSecondary);
    }

    public void setPrimaryText(CharSequence text) {
        mPrimary.setText(text);
    }

    public void setPrimaryText(int resId) {
        mPrimary.setText(resId);
    }

    public void setSecondaryText(CharSequence text) {
        mSecondary.setText(text);
        mSecondary.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setSecondaryText(int resId) {
        setSecondaryText(getContext().getText(resId));
    }

    public void setSecondaryVisibility(int visibility) {
        mSecondary.setVisibility(visibility);
    }
}
