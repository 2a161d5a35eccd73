/*
 * A Runnable that passes its stored display text to a DelayStringCallback when run, so the call
 * can be posted to run later; it also holds the GroupEditorItemDisplay it was made for.
 */
package com.htc.contacts.ui.widget;

final class CallBackRunner implements Runnable{
	final ContactEditorView2.GroupEditorItemDisplay display;
	final DelayStringCallback callback;
	String displayText;
	public CallBackRunner(ContactEditorView2.GroupEditorItemDisplay display, String displayText, DelayStringCallback callback) {
		this.display = display;
		this.callback = callback;
		this.displayText = displayText;
	}
	@Override
	public void run() {
		callback.callBack(displayText);
	}
}
