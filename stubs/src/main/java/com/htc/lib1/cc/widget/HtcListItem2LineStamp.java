/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

/** The stamp at the end of a list item: two short lines (a time and a count, say), aligned to the end. */
public class HtcListItem2LineStamp extends HtcListItem2LineText {
    public HtcListItem2LineStamp(Context context) {
        this(context, 0);
    }

    public HtcListItem2LineStamp(Context context, AttributeSet attrs) {
        super(context, attrs);
        alignEnd();
    }

    public HtcListItem2LineStamp(Context context, int mode) {
        super(context, mode);
        alignEnd();
    }

    private void alignEnd() {
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        for (int i = 0; i < mText.length; i++) {
            mText[i].setGravity(Gravity.END);
            mText[i].setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
