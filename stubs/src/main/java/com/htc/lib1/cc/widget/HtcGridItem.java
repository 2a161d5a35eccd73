/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;

public class HtcGridItem extends android.widget.LinearLayout {
    public HtcGridItem(Context context) { super(context); }
    public HtcGridItem(Context context, AttributeSet attrs) { super(context, attrs); }
    public HtcGridItem(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
