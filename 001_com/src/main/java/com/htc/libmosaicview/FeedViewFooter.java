/*
 * A horizontal footer with an icon and a text, inflated from a layout. Icon drawables get square
 * bounds from the grid's footer icon size. The "WithoutRelayout" variants raise a flag around the
 * icon swap that turns requestLayout into a no-op, so changing the icon does not start a layout
 * pass. The size and gap setters change the icon's layout params in place.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.libfeedframework.IFeedView;

class FeedViewFooter extends LinearLayout implements IFeedView.Footer {
	private static final int DEFAULT_MARGIN = FeedGridLayoutHelper.getMarginSpacing();
	/**
	 * True only while a WithoutRelayout method is running.
	 */
	private boolean m_bSuppressRelayout;
	private ImageView m_Icon;
	private TextView m_Text;
	
	public FeedViewFooter(Context context) {
		this(context, null);
	}
	
	public FeedViewFooter(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FeedViewFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_bSuppressRelayout = false;
		
		LayoutInflater factory = LayoutInflater.from(context);
		// Passing this as the root attaches the inflated children directly to the footer.
		factory.inflate(R.layout.specific_feedfooter, this);
		
		setOrientation(LinearLayout.HORIZONTAL);
		
		m_Icon = (ImageView) findViewById(R.id.footer_icon);
		final int nSize = FeedGridLayoutHelper.getFooterIconSize();
		// No drawable is set yet at this point, so only the layout params get the size.
		setIconSize(nSize, nSize);
		
		m_Text = (TextView)findViewById(R.id.footer_text);
	}

	@Override
	public void setFooterIcon(Drawable d) {
		// Make sure the Drawable is ready to use just before assigning it to footer.
		if (d != null) {
			int nSize = FeedGridLayoutHelper.getFooterIconSize();
			// For a size of 48, the bounds become (0, 0, 48, 48).
			d.setBounds(0, 0, nSize, nSize);
		}
		m_Icon.setImageDrawable(d);
	}
	
	public void setFooterIconDrawableWithoutRelayout(Drawable d) {
		m_bSuppressRelayout = true;
		setFooterIcon(d);
		m_bSuppressRelayout = false;
	}

	@Override
	public void setFooterIcon(Bitmap bm) {
		// A null bitmap clears the icon.
		setFooterIcon(bm == null ? (Drawable)null : new BitmapDrawable(getResources(), bm));
	}
	
	public void setFooterIconBitmapWithoutRelayout(Bitmap bm) {
		m_bSuppressRelayout = true;
		setFooterIcon(bm);
		m_bSuppressRelayout = false;
	}
	
	@Override
	public void requestLayout() {
		if (!m_bSuppressRelayout) {
			super.requestLayout();
		}
	}

	public void setGapBetweenIconAndText(int nSpace) {
		LinearLayout.LayoutParams lpIcon = (LayoutParams) m_Icon.getLayoutParams();
		// The params object is changed in place without setLayoutParams or requestLayout, so the
		// gap shows on the next layout pass. The same holds for setIconSize.
		lpIcon.rightMargin = nSpace;
	}

	@Override
	public void setFooterText(CharSequence text) {
		m_Text.setText(text);
	}
	
	public void setIconSize(int nWidth ,int nHeight) {
		// Make sure setBounds() is done once again since drawable is changed or size is changed
		// when setting the drawable - e.g. setFooterIcon()
		Drawable d = m_Icon.getDrawable();
		if (d != null) {
			// setFooterIcon later resets the bounds to the grid size, so a custom size here lasts
			// only until the next icon is set.
			d.setBounds(0, 0, nWidth, nHeight);			
		}
		
		LinearLayout.LayoutParams lpIcon = (LayoutParams) m_Icon.getLayoutParams();
		lpIcon.width = nWidth;
		lpIcon.height = nHeight;
	}
	
	public void setFooterTextStyle(int nResid) {
		// The text appearance replaces the style's size and color. Call setFooterTextColor after
		// this for its color to win.
		m_Text.setTextAppearance(getContext(), nResid);
	}
	
	public void setFooterTextColor(int nColor) {
		m_Text.setTextColor(nColor);
	}
}
