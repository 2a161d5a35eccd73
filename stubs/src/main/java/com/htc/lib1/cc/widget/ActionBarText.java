/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The title of an action bar: a primary text with an optional secondary line below, without the drop-down arrow. */
public class ActionBarText extends ActionBarDropDown {
    public ActionBarText(Context context) {
        this(context, null);
    }

    public ActionBarText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSecondaryText(int resId) {
        setSecondaryText(getContext().getText(resId));
    }

    public void setSecondaryVisibility(int visibility) {
        mSecondary.setVisibility(visibility);
    }
}
