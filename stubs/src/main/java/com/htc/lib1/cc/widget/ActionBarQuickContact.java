/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/** The contact photo shown in an action bar. */
public class ActionBarQuickContact extends ImageView {
    public ActionBarQuickContact(Context context) {
        this(context, null);
    }

    public ActionBarQuickContact(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setLeftMarginEnabled(true);
    }

    /** Keeps a gap before the photo (true) or lets it touch the bar's start. */
    public void setLeftMarginEnabled(boolean enabled) {
        setPadding(enabled ? (int) (8 * getResources().getDisplayMetrics().density) : 0, 0, 0, 0);
    }
}
