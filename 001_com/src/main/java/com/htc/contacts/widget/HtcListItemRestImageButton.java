/*
 * Image button that will not become pressed while its parent view is pressed. Releasing a press
 * always goes through.
 */
package com.htc.contacts.widget;

import android.content.Context;
import android.view.View;

import com.htc.lib1.cc.widget.HtcImageButton;

public class HtcListItemRestImageButton extends HtcImageButton{

	public HtcListItemRestImageButton(Context context) {
		super(context);
	}
	
	@Override
	public void setPressed(boolean pressed) {
		if(!pressed || !((View)(getParent())).isPressed())
			super.setPressed(pressed);
	}
}
