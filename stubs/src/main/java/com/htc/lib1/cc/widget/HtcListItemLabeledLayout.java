/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A list item component: a label above the views added to it. */
public class HtcListItemLabeledLayout extends LinearLayout {
    private final TextView mLabel;

    public HtcListItemLabeledLayout(Context context) {
        this(context, null);
    }

    public HtcListItemLabeledLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mLabel = new TextView(context);
        mLabel.setTextSize(14);
        addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLabelText(CharSequence text) {
        mLabel.setText(text);
    }

    public void setLabelText(int resId) {
        mLabel.setText(resId);
    }
}
