/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** A small image button showing an indicator in a list row. */
public class HtcIndicatorButton extends ImageButton {
    public HtcIndicatorButton(Context context) {
        super(context);
    }

    public HtcIndicatorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcIndicatorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
