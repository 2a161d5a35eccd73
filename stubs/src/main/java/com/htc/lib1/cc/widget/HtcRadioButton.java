/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/** A radio button (the framework's RadioButton). */
public class HtcRadioButton extends RadioButton {
    public HtcRadioButton(Context context) {
        super(context);
    }

    /** backgroundMode picks the library's light or dark look; the framework's button has one look. */
    public HtcRadioButton(Context context, int backgroundMode) {
        super(context);
    }

    public HtcRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
