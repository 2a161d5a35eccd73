/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/** A checkable delete mark at the end of a list row: checked marks the row for deletion. */
public class HtcDeleteButton extends CompoundButton {
    public HtcDeleteButton(Context context) {
        this(context, null);
    }

    public HtcDeleteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcDeleteButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setButtonDrawable(android.R.drawable.ic_delete);
    }
}
