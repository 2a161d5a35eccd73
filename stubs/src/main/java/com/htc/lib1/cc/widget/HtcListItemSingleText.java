/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A list item component with a single line of text. */
public class HtcListItemSingleText extends TextView implements IHtcListItemAutoMotiveControl {
    public HtcListItemSingleText(Context context) {
        this(context, null);
    }

    public HtcListItemSingleText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setTextSize(18);
    }

    public void setTextStyle(int resId) {
        setTextAppearance(resId);
    }

    @Override
    public void setAutoMotiveMode(boolean enable) {
        setTextSize(enable ? 24 : 18);
    }
}
