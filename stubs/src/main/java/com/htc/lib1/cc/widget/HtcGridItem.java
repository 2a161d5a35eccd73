/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A grid cell with a line of text. */
public class HtcGridItem extends LinearLayout {
    private final TextView mText;

    public HtcGridItem(Context context) {
        this(context, null);
    }

    public HtcGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        addView(mText);
    }

    public void setPrimaryText(int resId) {
        mText.setText(resId);
    }
}
