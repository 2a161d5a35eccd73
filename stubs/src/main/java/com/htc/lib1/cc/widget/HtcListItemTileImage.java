/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A list item component showing a square tile image. */
public class HtcListItemTileImage extends ImageView {
    public HtcListItemTileImage(Context context) {
        this(context, null);
    }

    public HtcListItemTileImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
