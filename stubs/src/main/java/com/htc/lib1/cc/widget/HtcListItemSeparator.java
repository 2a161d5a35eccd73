/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A section header in a list: up to three texts (title, middle, end) and an optional image button at the end. */
public class HtcListItemSeparator extends LinearLayout {
    private final TextView[] mTexts = new TextView[3];
    private HtcImageButton mImageButton;

    public HtcListItemSeparator(Context context) {
        this(context, 0);
    }

    public HtcListItemSeparator(Context context, int separatorType) {
        this(context, 0, separatorType);
    }

    public HtcListItemSeparator(Context context, int listItemType, int separatorType) {
        super(context);
        init(context);
    }

    public HtcListItemSeparator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (32 * density));
        setPadding((int) (8 * density), 0, (int) (8 * density), 0);
        setBackgroundStyle(0);
        for (int i = 0; i < mTexts.length; i++) {
            mTexts[i] = new TextView(context);
            mTexts[i].setTextColor(Color.WHITE);
            mTexts[i].setVisibility(GONE);
            addView(mTexts[i], new LayoutParams(i == 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, i == 0 ? 1f : 0f));
        }
    }

    /** Sets the text at index 0 (title), 1 or 2 (end); an empty text hides its place. */
    public void setText(int index, CharSequence text) {
        mTexts[index].setText(text);
        mTexts[index].setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setText(int index, int resId) {
        setText(index, getContext().getText(resId));
    }

    public void setImageButton(HtcImageButton button) {
        if (mImageButton != null) {
            removeView(mImageButton);
        }
        mImageButton = button;
        if (button != null) {
            addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** 0 is the dark header look, any other style the light one. */
    public void setBackgroundStyle(int style) {
        setBackgroundColor(style == 0 ? Color.DKGRAY : Color.GRAY);
    }
}
