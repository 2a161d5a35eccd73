/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** A seek bar (the framework's SeekBar). */
public class HtcSeekBar extends SeekBar {
    public HtcSeekBar(Context context) {
        super(context);
    }

    public HtcSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtcSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
