/*
 * Extends FeedImage with an overlay view that is shown whenever an image is delivered and hidden
 * on a load failure or on clear. Showing goes through FeedUiWorker, while hiding is done directly.
 * m_bOverlayEnabled masks every visibility change and is reset to true by clear.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

//-----------------------------------------------------------------------
//Class: FeedImageWithOverlay
//-----------------------------------------------------------------------
class FeedImageWithOverlay extends FeedImage {
	
	protected View m_OverlayView;
	protected boolean m_bOverlayEnabled = true;
		
	
	public FeedImageWithOverlay(Context context, ImageView imageView, View viewForOverlay) {
		super(context, imageView);
		
		m_OverlayView = viewForOverlay;
	}	
			
	public void enableOverlay(boolean enabled) {
		m_bOverlayEnabled = enabled;
	}

	public void setOverlayVisibility(boolean visible) {
		// Combining with the enabled flag means a disabled overlay is hidden even when visible is
		// true.
		visible = visible & m_bOverlayEnabled;
		m_OverlayView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Posts the overlay-show step before passing the image to the superclass.
	 */
	@Override
	public void setImage(final Bitmap bitmap, final Rect aoiRealSide) {
		FeedUiWorker.get().post(new Runnable() {
            @Override
            public void run() {
            	setOverlayVisibility(true);
            }}, m_nPosition, m_OverlayView.hashCode(), true, "setOverlayVisibility");
		
		super.setImage(bitmap, aoiRealSide);
	}
	
	@Override
	public void setImage(final Drawable drawable, final Rect aoiRealSide) {
		FeedUiWorker.get().post(new Runnable() {
            @Override
            public void run() {
            	setOverlayVisibility(true);
            }}, m_nPosition, m_OverlayView.hashCode(), true, "setOverlayVisibility");
		
		super.setImage(drawable, aoiRealSide);
	}
	
	@Override
	public void setLoadFailedImage() {
		setOverlayVisibility(false);
		super.setLoadFailedImage();
	}
    
    /**
     * The enabled flag is reset before hiding, so the next item starts with its overlay enabled.
     */
    @Override
    public void clear() {  
    	m_bOverlayEnabled = true;		// Reset
    	setOverlayVisibility(false);
    	
        super.clear();
    }
}
