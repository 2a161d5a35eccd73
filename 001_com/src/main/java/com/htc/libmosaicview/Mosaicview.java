/*
 * Static entry point that hands setup to FeedGridLayoutHelper, covering the helper's init, the
 * view width and the date format.
 */
package com.htc.libmosaicview;

import android.content.Context;

public class Mosaicview {
	
	/**
	 * Key for whether to use custom FeedView style.
	 */
	static public final String KEY_USE_CUSTOM_VIEW_STYLE = "key_use_custom_view_style";
	
	/**
	 * Set width of the MosaicView.
	 * @param nWidth
	 */
	static public void setFullWidth(int nWidth)
	{
		FeedGridLayoutHelper.changeListViewWidth(nWidth);
	}
	
	static public void init(Context context)
	{
		FeedGridLayoutHelper.init(context);
	}
	
	/**
	 * Set up the date format.
	 * @param context
	 */
	static public void setupDateFormat(Context context)  {
		FeedGridLayoutHelper.setupDateFormat(context);
	}
}
