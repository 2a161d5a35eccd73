/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A list item component with one line of text, centred vertically, and an optional view beside it. */
public class HtcListItem1LineCenteredText extends LinearLayout {
    private final TextView mText;

    public HtcListItem1LineCenteredText(Context context) {
        this(context, null);
    }

    public HtcListItem1LineCenteredText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mText = new TextView(context);
        mText.setSingleLine(true);
        mText.setTextSize(18);
        addView(mText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setText(CharSequence text) {
        mText.setText(text);
    }

    public void setText(int resId) {
        mText.setText(resId);
    }

    public void setTextStyle(int resId) {
        mText.setTextAppearance(resId);
    }

    public void setGravityCenterHorizontal(boolean center) {
        mText.setGravity(center ? Gravity.CENTER_HORIZONTAL : Gravity.START);
    }

    /** Puts a view (a progress bar, say) before the text. */
    public void setView(View view) {
        addView(view, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
}
