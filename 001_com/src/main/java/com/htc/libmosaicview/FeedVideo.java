/*
 * Shows or hides a video play icon in an ImageView. It caches the shown state so repeated calls
 * with the same value change nothing. Hiding goes through clear(), which sets the icon INVISIBLE,
 * so it keeps its layout space, and forgets the parent view.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

class FeedVideo implements IFeedComponent, View.OnClickListener, View.OnTouchListener {
	private final String LOG_TAG = FeedVideo.class.getSimpleName();

	protected ImageView m_PlayControlImageView;
	protected boolean m_bShowingPlayIcon;
	private View m_Parent;
	
	private boolean m_bTouchFeedback = true;
	
	public FeedVideo(Context context, ImageView playControlImageView) {
		// CENTER draws the icon at its own size in the middle of the view, without scaling.
		playControlImageView.setScaleType(ImageView.ScaleType.CENTER);
		m_PlayControlImageView = playControlImageView;
		
	}

	@Override
	public void clear() {
		m_PlayControlImageView.setVisibility(View.INVISIBLE);
		m_bShowingPlayIcon = false;
		m_Parent = null;
	}
	
	public void showPlayIcon(boolean bShow, View parent) {
		// The parent is stored even when the visibility does not change.
		m_Parent = parent;
		if (bShow != m_bShowingPlayIcon) {
			if (bShow) {
				m_PlayControlImageView.setVisibility(View.VISIBLE);
				m_bShowingPlayIcon = true;
			} else {
				// clear() also nulls the parent that was just stored, so showPlayIcon(false, p)
				// while shown leaves m_Parent null.
				clear();
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		if (m_Parent == null) {
		}
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
		
	}
}
