/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** A text field (the framework's EditText). */
public class HtcEditText extends EditText {
    public HtcEditText(Context context) {
        super(context);
    }

    public HtcEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
