/*
 * Lets a wrapping adapter report how many adapters it wraps.
 */
package com.htc.contacts.widget;

public interface IWrapperAdapter {
	public int getWrappedAdapterCount();
}
