/*
 * Manages a footer "like" view that is inflated from a ViewStub only when needed. It inflates at
 * construction when FeedGridLayoutHelper.isFeedLikeEnabled is true, and otherwise on the first
 * setFeedLike(true) or on the first posted icon or count update. Updates are posted through
 * FeedUiWorker with the page index. m_bLikeViewEnabled gates those updates, and clear resets it to
 * true.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewStub;

//-----------------------------------------------------------------------
//Class: FeedLike
//-----------------------------------------------------------------------
class FeedLike implements IFeedComponent {
	
	protected final ViewStub m_ViewStub_FooterLike;
	protected FeedViewFooterLike m_FooterLike;
    
	/**
	 * Stays -1 until setPageIndex is called, and that value is passed with every posted update.
	 */
	protected int m_nPageIndex = -1;
	protected boolean m_bLikeViewEnabled = true;
	
	public FeedLike(Context context, ViewStub viewStub_footerLike) {
		m_ViewStub_FooterLike = viewStub_footerLike;

		if (FeedGridLayoutHelper.isFeedLikeEnabled()) {
			setFeedLike(true);
		}
	}
	
	public void setPageIndex(int pageIndex) {
		m_nPageIndex = pageIndex;
	}
	
	/**
	 * Blanks the icon and count only if the view is enabled and inflated, and leaves its
	 * visibility unchanged.
	 */
	@Override
	public void clear() {
		// Clear the footer - like text and icon. 
		
		if (m_bLikeViewEnabled && m_FooterLike != null) {
    		m_FooterLike.setLikeIconDrawableWithoutRelayout(null);
    		m_FooterLike.setLikeCount(null);
		}
		
		m_bLikeViewEnabled = true; // reset
	}

	/**
	 * If 'like' view of a feed grid will be shown.
	 * @param enabled True or false. 
	 */
	public void setFeedLike(boolean enabled) {
		// When the view was never inflated, disabling it does nothing, which avoids inflating the
		// stub only to hide it. The null check makes sure the stub is inflated at most once here.
		if (enabled || m_FooterLike != null) {
			if (m_FooterLike == null) {
				m_FooterLike = (FeedViewFooterLike)m_ViewStub_FooterLike.inflate();
			}

			m_FooterLike.setVisibility(enabled ? View.VISIBLE : View.GONE);
			m_bLikeViewEnabled = enabled;
		}
	}
	/**
	 * Set the bitmap of 'like' icon in footer.
	 * @param bitmap
	 */
	public void setLikeIcon(final Bitmap bitmap) {
		// The enabled flag is checked when the update is posted, not when it runs. The runnable
		// inflates the view itself if that has not happened yet.
		if (m_bLikeViewEnabled) {
			FeedUiWorker.get().post(new Runnable() {
	            @Override
	            public void run() {
	            	if (m_FooterLike == null) {
	            		m_FooterLike = (FeedViewFooterLike)m_ViewStub_FooterLike.inflate();
	            	}
	            	
	            	m_FooterLike.setLikeIcon(bitmap);
	            }}, m_nPageIndex, true, "setLikeIcon");
		}
	}
	
	public void setLikeIcon(final Drawable drawable) {
		if (m_bLikeViewEnabled) {
			FeedUiWorker.get().post(new Runnable() {
	            @Override
	            public void run() {
	            	if (m_FooterLike == null) {
	            		m_FooterLike = (FeedViewFooterLike)m_ViewStub_FooterLike.inflate();
	            	}
	            	
	            	m_FooterLike.setLikeIcon(drawable);
	            }}, m_nPageIndex, true, "setLikeIcon");
		}
	}
	
	/**
	 * Set the count of 'like' in footer.
	 * @param like String or CharSequence for 'like'.
	 */
	public void setLikeCount(final CharSequence like) {
		// Posts the count update the same way as the icon updates: it is gated by the enabled flag
		// and inflates the footer if needed.
		if (m_bLikeViewEnabled) {
			FeedUiWorker.get().post(new Runnable() {
	            @Override
	            public void run() {
	            	if (m_FooterLike == null) {
	            		m_FooterLike = (FeedViewFooterLike)m_ViewStub_FooterLike.inflate();
	            	}
	            	
	            	m_FooterLike.setLikeCount(like);
	            }}, m_nPageIndex, true, "setLikeCount");
		}
	}
}
