/*
 * Catches the back key for a LinearLayout and hands it to a listener kept in its own field rather
 * than View's.
 */
package com.daltedex.smartdialer.visualkeyboard;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

public class WindowManagerLayout extends LinearLayout {

    View.OnKeyListener onKeyListener = null;

	public WindowManagerLayout(Context context) {
		super(context);
	}

	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // Both the down and up back events reach the listener and are consumed; other keys
	    // dispatch normally.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && onKeyListener != null) {
	        onKeyListener.onKey(this, KeyEvent.KEYCODE_BACK, event);
	        return true;
	    } else {
	        return super.dispatchKeyEvent(event);
	    }
	}

	@Override
	public void setOnKeyListener(View.OnKeyListener l) {
	    this.onKeyListener = l;
	}
	

}
