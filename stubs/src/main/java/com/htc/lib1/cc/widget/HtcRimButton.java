/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A framed button with text and an optional icon before it. */
public class HtcRimButton extends Button {
    public HtcRimButton(Context context) {
        this(context, null);
    }

    public HtcRimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcRimButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIconResource(int resId) {
        setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }
}
