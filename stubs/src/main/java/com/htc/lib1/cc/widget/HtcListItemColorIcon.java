/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A list item component showing an icon in its own colours. */
public class HtcListItemColorIcon extends ImageView {
    public HtcListItemColorIcon(Context context) {
        this(context, null);
    }

    public HtcListItemColorIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public void setColorIconImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void setColorIconImageDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }

    public void setColorIconImageResource(int resId) {
        setImageResource(resId);
    }
}
