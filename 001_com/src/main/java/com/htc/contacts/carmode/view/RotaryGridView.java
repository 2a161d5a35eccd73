package com.htc.contacts.carmode.view;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.lib1.cc.widget.HtcGridView;

/** The car-mode home grid of categories, moved through by touch or the car's rotary controller. */
public class RotaryGridView extends HtcGridView {
    public RotaryGridView(Context context) {
        super(context);
    }

    public RotaryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
