/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** An icon button of the action bar. */
public class ActionBarItemView extends ImageButton {
    public ActionBarItemView(Context context) {
        this(context, null);
    }

    public ActionBarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_INSIDE);
        setBackground(null);
    }

    public void setIcon(int resId) {
        setImageResource(resId);
    }

    public void setIcon(Drawable icon) {
        setImageDrawable(icon);
    }

    public void setIcon(Bitmap icon) {
        setImageBitmap(icon);
    }
}
