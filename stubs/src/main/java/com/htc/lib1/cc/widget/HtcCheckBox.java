/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/** A check box (the framework's CheckBox). */
public class HtcCheckBox extends CheckBox {
    public HtcCheckBox(Context context) {
        super(context);
    }

    /** backgroundMode picks the library's light or dark look; the framework's button has one look. */
    public HtcCheckBox(Context context, int backgroundMode) {
        super(context);
    }

    public HtcCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
