/*
 * No-op string callback for results delivered later; subclasses override callBack.
 */
package com.htc.contacts.ui.widget;

class DelayStringCallback {
	public void callBack(String string) {}
}
