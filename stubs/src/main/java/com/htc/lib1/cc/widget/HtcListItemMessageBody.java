/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A list item component showing the body of a message over several lines. */
public class HtcListItemMessageBody extends TextView {
    public HtcListItemMessageBody(Context context) {
        this(context, null);
    }

    public HtcListItemMessageBody(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(3);
    }
}
