/*
 * Dialog key listener that consumes search key events so the dialog ignores them. All other keys
 * return false and are handled normally.
 */
package com.htc.contacts.widget;

import android.content.DialogInterface;
import android.view.KeyEvent;

public class InterceptSearchKeyDialogKeyListener implements DialogInterface.OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			return keyCode == KeyEvent.KEYCODE_SEARCH;
		}
}
