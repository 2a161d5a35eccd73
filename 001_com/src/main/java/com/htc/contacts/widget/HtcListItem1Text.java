/*
 * A one-line centered text list item that only passes its context to the parent constructor.
 */
package com.htc.contacts.widget;

import android.content.Context;

import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;

public class HtcListItem1Text extends HtcListItem1LineCenteredText {

    public HtcListItem1Text(Context context) {
        super(context);
    }
}
