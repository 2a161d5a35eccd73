/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A small count bubble; counts above the upper bound show as "bound+", zero hides it. */
public class HtcListItemBubbleCount extends TextView {
    private int mUpperBound = 99;

    public HtcListItemBubbleCount(Context context) {
        this(context, null);
    }

    public HtcListItemBubbleCount(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.RED);
    }

    public void setUpperBound(int upperBound) {
        mUpperBound = upperBound;
    }

    public void setBubbleCount(int count) {
        setText(count > mUpperBound ? mUpperBound + "+" : String.valueOf(count));
        setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
