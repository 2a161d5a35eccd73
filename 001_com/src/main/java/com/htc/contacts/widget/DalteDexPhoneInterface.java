/*
 * Callbacks for SDK initialization finishing and for network status changes, each with a boolean
 * flag.
 */
package com.htc.contacts.widget;

public interface DalteDexPhoneInterface {
	public void initialDalteDexSDKDone(boolean flag);
	public void setNetWorkStatusChange(boolean flag);
}
