package com.htc.contacts.carmode.view;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.lib1.cc.widget.HtcListView;

/**
 * The car-mode list: rows as tall as LayoutManager's list item, moved through by touch or the car's
 * rotary controller (the list's key focus), with the dividers its screen's controller asks for.
 */
public class RotaryListView extends HtcListView {
    public RotaryListView(Context context) {
        super(context);
    }

    public RotaryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
