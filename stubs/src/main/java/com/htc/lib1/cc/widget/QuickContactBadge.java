/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;

/** A contact photo that opens the contact when tapped (the framework's QuickContactBadge). */
public class QuickContactBadge extends android.widget.QuickContactBadge {
    public QuickContactBadge(Context context) {
        super(context);
    }

    public QuickContactBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuickContactBadge(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
