/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/** A two-state button (the framework's CompoundButton). */
public class HtcCompoundButton extends CompoundButton {
    public HtcCompoundButton(Context context) {
        super(context);
    }

    public HtcCompoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcCompoundButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
