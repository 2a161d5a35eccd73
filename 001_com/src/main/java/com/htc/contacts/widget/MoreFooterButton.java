/*
 * Footer button that only passes its context to its parent footer button.
 */
package com.htc.contacts.widget;

import android.content.Context;

import com.htc.lib1.cc.widget.HtcFooterButton;

public  class MoreFooterButton extends HtcFooterButton {

	public MoreFooterButton(Context context) {
		super(context);
	}
}
