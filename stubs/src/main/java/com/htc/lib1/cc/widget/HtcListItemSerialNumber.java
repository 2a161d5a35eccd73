/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A list item component showing a number (a speed-dial location, say). */
public class HtcListItemSerialNumber extends TextView {
    public HtcListItemSerialNumber(Context context) {
        this(context, null);
    }

    public HtcListItemSerialNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(20);
    }

    public void setNumber(int number) {
        setText(String.valueOf(number));
    }
}
