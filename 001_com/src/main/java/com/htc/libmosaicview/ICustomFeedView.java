/*
 * Sets up a custom feed view from outside: its content as an image or text, the play icon, the
 * footer, the avatar, the column span and the image ratio.
 */
package com.htc.libmosaicview;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Both Bitmap and Drawable overloads exist for the content, footer icon and avatar.
 */
public interface ICustomFeedView {
		
	/**
	 * Fill FeedView with bitmap content. 
	 * @param bitmap
	 */
	public void setContentImage(Bitmap bitmap);

	/**
	 * Fill FeedView with drawable content.
	 * @param drawable
	 */
	public void setContentImage(Drawable drawable);
	
	/**
	 * Fill FeedView with text content.
	 * @param text
	 */
	public void setContentText(CharSequence text);
	
	/**
	 * Use it to enable play icon when bitmap is a thumbnail image
	 * @param enable
	 */
	public void enablePlayIcon(boolean enable);
	
	/**
	 * Set the footer text of the FeedView
	 * @param text
	 */
	public void setFooterText(CharSequence text);

	/**
	 * Set footer icon by bitmap
	 * @param bitmap
	 */
	public void setFooterIcon(Bitmap bitmap);
	
	/**
	 * Set footer icon by drawable
	 * @param drawable
	 */
	public void setFooterIcon(Drawable drawable);
	
	/**
	 * Set avatar icon by bitmap
	 * @param bitmap
	 */
	public void setAvatarIcon(Bitmap bitmap);

	/**
	 * Set avatar icon by drawable
	 * @param drawable
	 */
	public void setAvatarIcon(Drawable drawable);
	
	/**
	 * Change column span of the FeedView
	 * @param span
	 */
	public void setColumnSpan(int span);
	
	/**
	 * Change image ratio(w/h) of the FeedView
	 * @param ratio
	 */
	public void setImageRatio(float ratio);
	
}
