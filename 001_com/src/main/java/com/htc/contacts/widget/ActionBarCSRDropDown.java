package com.htc.contacts.widget;

import android.content.Context;

import com.htc.lib1.cc.widget.ActionBarDropDown;

/** The main screen's title drop-down (its tab's title, with the arrow that opens its list). */
public class ActionBarCSRDropDown extends ActionBarDropDown {
    public ActionBarCSRDropDown(Context context) {
        super(context);
    }
}
