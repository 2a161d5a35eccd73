/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An action bar title: a primary text with a secondary line below (hidden until given), and an arrow
 * after them showing that a tap opens a drop-down list.
 */
public class ActionBarDropDown extends LinearLayout {
    private final TextView mPrimary;
    /** The secondary line, shown once given. */
    protected final TextView mSecondary;
    private final TextView mArrow;

    public ActionBarDropDown(Context context) {
        this(context, null);
    }

    public ActionBarDropDown(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        mPrimary = new TextView(context);
        mPrimary.setTextSize(20);
        mPrimary.setSingleLine(true);
        mPrimary.setEllipsize(TextUtils.TruncateAt.END);
        mSecondary = new TextView(context);
        mSecondary.setTextSize(14);
        mSecondary.setSingleLine(true);
        mSecondary.setVisibility(GONE);
        texts.addView(mPrimary);
        texts.addView(mSecondary);
        mArrow = new TextView(context);
        mArrow.setText(" \u25BE");
        mArrow.setVisibility(GONE);
        addView(texts);
        addView(mArrow);
    }

    public void setPrimaryText(CharSequence text) {
        mPrimary.setText(text);
    }

    public void setPrimaryText(int resId) {
        mPrimary.setText(resId);
    }

    /** The secondary line (for a drop-down, the item chosen in its list); hidden when empty. */
    public void setSecondaryText(CharSequence text) {
        mSecondary.setText(text);
        mSecondary.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setArrowEnabled(boolean enabled) {
        mArrow.setVisibility(enabled ? VISIBLE : GONE);
        setClickable(enabled);
    }
}
