/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A list item component with a primary and a secondary line of text, stacked. */
public class HtcListItem2LineText extends LinearLayout implements IHtcListItemAutoMotiveControl {
    /** The two lines: index 0 is the primary text, index 1 the secondary text. */
    protected TextView[] mText;
    /** The style mode given at construction (0 light, 1 dark). */
    protected int mMode;
    private boolean mUseFontSizeInStyle;

    public HtcListItem2LineText(Context context) {
        this(context, 0);
    }

    public HtcListItem2LineText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, 0);
    }

    public HtcListItem2LineText(Context context, int mode) {
        super(context);
        init(context, mode);
    }

    private void init(Context context, int mode) {
        mMode = mode;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        setLayoutParams(lp);
        mText = new TextView[2];
        for (int i = 0; i < 2; i++) {
            mText[i] = new TextView(context);
            mText[i].setSingleLine(true);
            mText[i].setEllipsize(TextUtils.TruncateAt.END);
            mText[i].setTextSize(i == 0 ? 18 : 14);
            addView(mText[i], new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** Shows an indicator icon after the secondary text. */
    public void setIndicatorDrawable(Drawable indicator) {
        mText[1].setCompoundDrawablesWithIntrinsicBounds(null, null, indicator, null);
    }

    public void setPrimaryText(CharSequence text) {
        mText[0].setText(text);
    }

    public void setPrimaryText(int resId) {
        mText[0].setText(resId);
    }

    public void setSecondaryText(CharSequence text) {
        mText[1].setText(text);
    }

    public void setSecondaryText(int resId) {
        mText[1].setText(resId);
    }

    public String getPrimaryText() {
        return mText[0].getText().toString();
    }

    public String getSecondaryText() {
        return mText[1].getText().toString();
    }

    public TextView getPrimaryTextView() {
        return mText[0];
    }

    public TextView getSecondaryTextView() {
        return mText[1];
    }

    public void setPrimaryTextVisibility(int visibility) {
        mText[0].setVisibility(visibility);
    }

    public void setSecondaryTextVisibility(int visibility) {
        mText[1].setVisibility(visibility);
    }

    public int getSecondaryTextVisibility() {
        return mText[1].getVisibility();
    }

    public void setPrimaryTextStyle(int resId) {
        applyStyle(mText[0], resId);
    }

    public void setSecondaryTextStyle(int resId) {
        applyStyle(mText[1], resId);
    }

    /** Whether a text style given later also sets the text size (otherwise the line keeps its size). */
    public void setUseFontSizeInStyle(boolean use) {
        mUseFontSizeInStyle = use;
    }

    private void applyStyle(TextView text, int resId) {
        float size = text.getTextSize();
        text.setTextAppearance(resId);
        if (!mUseFontSizeInStyle) {
            text.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setSecondaryTextSingleLine(boolean singleLine) {
        mText[1].setSingleLine(singleLine);
    }

    /** Scrolls a primary text that does not fit. */
    public void enableMarquee(boolean enable) {
        mText[0].setEllipsize(enable ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        mText[0].setSelected(enable);
    }

    @Override
    public void setAutoMotiveMode(boolean enable) {
        mText[0].setTextSize(enable ? 24 : 18);
        mText[1].setTextSize(enable ? 18 : 14);
    }
}
