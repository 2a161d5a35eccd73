/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A GridView of its adapter's cells; the mode sets how many columns it shows (mode 2: two columns). */
public class HtcGridView extends GridView {
    public HtcGridView(Context context) {
        super(context);
    }

    public HtcGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMode(int mode) {
        setNumColumns(Math.max(1, mode));
    }
}
