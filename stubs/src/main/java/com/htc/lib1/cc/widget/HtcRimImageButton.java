/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** A framed image button. */
public class HtcRimImageButton extends ImageButton {
    public HtcRimImageButton(Context context) {
        super(context);
    }

    public HtcRimImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcRimImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
