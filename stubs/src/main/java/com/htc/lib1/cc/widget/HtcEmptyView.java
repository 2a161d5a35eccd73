/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The text shown in place of an empty list. */
public class HtcEmptyView extends TextView {
    public HtcEmptyView(Context context) {
        super(context);
    }

    public HtcEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
