/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** An image button whose image is set as its icon. */
public class HtcImageButton extends ImageButton {
    public HtcImageButton(Context context) {
        this(context, null);
    }

    public HtcImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public void setIconResource(int resId) {
        setImageResource(resId);
    }

    public void setIconDrawable(Drawable icon) {
        setImageDrawable(icon);
    }
}
