/*
 * Callback for item scroll events, with constants naming the two scroll directions.
 */
package com.htc.htcdialer.widget;

public interface OnItemScrollListener {
	public static final boolean FORWARD_LEFT = false;
	public static final boolean FORWARD_RIGHT = true;
	public void onScrollRight(int position);
	public void onScrollLeft(int position);
}
