/*
 * Extends ImageView so the image can be swapped without asking for a new layout, for cases where
 * the view's size is expected to stay the same.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewEx extends ImageView {

	private boolean m_bRequestLayout = true;
	
	public ImageViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ImageViewEx(Context context) {
		this(context, null);
	}

	public ImageViewEx(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * The flag is cleared only for the duration of the set call, so the requestLayout that call
	 * triggers is dropped and later calls go through.
	 */
	public void setImageBitmapWithoutRelayout(Bitmap bmp) {
		m_bRequestLayout = false ;
		setImageBitmap(bmp);
		m_bRequestLayout = true ;
	}

	public void setImageDrawableWithoutRelayout(Drawable drawable) {
		m_bRequestLayout = false ;
		setImageDrawable(drawable);
		m_bRequestLayout = true ;
	}

	@Override
	public void requestLayout() {
		if (m_bRequestLayout) {
			super.requestLayout();
		}
	}

}
