/*
 * Footer strip for a feed cell that shows an optional post-time line. The post-time TextView
 * starts out as a ViewStub and is inflated the first time any of setPostTime, setPostTimeTextStyle
 * or setPostTimeTextColor needs it. After that, all three reuse m_PostTime. setPostTime applies
 * the footer style from FeedGridLayoutHelper only when it switches the view to visible.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

class FeedViewFooterWithLike extends LinearLayout
{
	@Override
	public String toString(){
		return this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
	};

	/**
	 * Null until the stub is inflated; once inflated, the TextView takes the stub's place in the
	 * hierarchy, and no method here sets this field back to null.
	 */
	protected TextView m_PostTime = null;

	private final ViewStub m_ViewStub_PostTime;

	public FeedViewFooterWithLike(Context context) {
		this(context, null);
	}

	public FeedViewFooterWithLike(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FeedViewFooterWithLike(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater.from(context).inflate(R.layout.specific_feedgridview_footer_like, this);

		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);

		m_ViewStub_PostTime = (ViewStub) findViewById(R.id.feed_post_time_stub);
	}


	/**
	 * Empty or null text hides an existing post-time view and never inflates the stub just to hide
	 * it. Non-empty text inflates the view if needed and restyles it only on the change from
	 * hidden to visible, so a color set later through setPostTimeTextColor survives repeated calls
	 * with the view already shown.
	 */
	public void setPostTime(CharSequence lastUpdateTime) {
		// for postTime 
		if(null == lastUpdateTime || 0 == lastUpdateTime.length()){
			if (null == m_PostTime)return;

			if (m_PostTime.getVisibility() == View.VISIBLE) 
				m_PostTime.setVisibility(View.GONE);
		}else{
			if (null == m_PostTime) 
				m_PostTime = (TextView) m_ViewStub_PostTime.inflate();
			if (m_PostTime.getVisibility() != View.VISIBLE) {
				m_PostTime.setVisibility(View.VISIBLE);
				setPostTimeTextStyle(getContext(), FeedGridLayoutHelper.getFooterStyleId());
			}
		}
		// This runs for empty text only when the view already exists, because the null case
		// returned early above.
		m_PostTime.setText(lastUpdateTime);
	}

	/**
	 * <p>Sets <code>PostTime</code> text style.</p>
	 * @param context
	 * @param nStyleId
	 */
	public void setPostTimeTextStyle(Context context, int nStyleId) {
		if (null == m_PostTime) 
			m_PostTime = (TextView) m_ViewStub_PostTime.inflate();
		m_PostTime.setTextAppearance(context, nStyleId);
	}

	/**
	 * <p>Sets <code>PostTime</code> text color.</p>
	 * @param nColor
	 */
	public void setPostTimeTextColor(int nColor) {
		if (null == m_PostTime) 
			m_PostTime = (TextView) m_ViewStub_PostTime.inflate();
		m_PostTime.setTextColor(nColor);
	}
}
