/*
 * Shows a text-only feed cell: a styled text block on a coloured background, with a footer
 * carrying footer text, an icon and a like count. Data arrives through setDataInternal,
 * bindInternal and updateInternal. Images come back by area index, and 200 and 201 feed the footer
 * icon and the like icon. When the cell enters a recycle bin, its image tasks are cancelled and
 * its text, styling and failure list are reset, so reuse starts from the default look. onLayout
 * stacks the text and footer using fixed insets.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.htc.libfeedframework.FeedData;
import com.htc.libfeedframework.image.FeedImageDataImpl;
import com.htc.libfeedframework.util.RecycleBin;

class FeedGridViewText extends FeedGridViewBase {

	/**
	 * Insets for the text and footer, shared by all instances and subclasses.
	 */
	protected static final int s_nLeftPadding = FeedGridLayoutHelper.getMarginMedium();
	protected static final int s_nTopPadding = FeedGridLayoutHelper.getMarginMedium();
	protected static final int s_nRightPadding = FeedGridLayoutHelper.getMarginSmall();
	protected static final int s_nBottomPadding = FeedGridLayoutHelper.getMarginMedium();
	
	protected Point m_ViewDimensions = new Point(0, 0);
	protected Point m_TextDimensions = new Point(0, 0);
	protected Point m_FooterDimensions = new Point(0, 0);

	/**
	 * Each view is paired with a helper object, and the helpers do the actual setting and clearing
	 * of text, icons and likes.
	 */
	protected final FeedSpanText m_ContentTextView;
	protected final FeedText m_ContentText;
	protected final FeedViewFooterWithLike m_FooterTextView;
	protected final FeedFooterLike m_FooterLike;
	
	public FeedGridViewText(Context context, AttributeSet attrs, int nDefStyle) {
		super(context, attrs, nDefStyle);

		LayoutInflater.from(context).inflate(R.layout.specific_feedgridview_text, this);
		setBackgroundColor(FeedGridLayoutHelper.getStandardColor());

		m_ContentTextView = (FeedSpanText) findViewById(R.id.feed_content_text);
		m_ContentText = new FeedText(context, m_ContentTextView);
		m_FooterTextView = (FeedViewFooterWithLike) findViewById(R.id.feed_footer_like);
		m_FooterLike = new FeedFooterLike(context, m_FooterTextView);
		// The footer height is fixed; the text height is left to measurement.
		m_FooterDimensions.y = FeedGridLayoutHelper.getFeedViewFooterHeight();

		// The same styles are reapplied in onAddToBin and onRemoveFromBin, so a recycled cell
		// returns to this look.
		m_ContentTextView.setTextAppearance(context, FeedGridLayoutHelper.getTextOnlyStyleId());
		m_FooterLike.setFooterTextStyle(context, FeedGridLayoutHelper.getFooterStyleId());
	}

	public FeedGridViewText(Context context) {
		this(context, null);
	}

	public FeedGridViewText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void setDataInternal(FeedData feedData) {
		super.setDataInternal(feedData);
		m_FooterLike.setFooterText(m_FeedData.getText("key-text-footer", null));

		// The custom style switches to a white background with the light primary font colour for
		// text and footer; onAddToBin restores the standard colour and styles.
		if (m_FeedData.getBooleanExtra("key_use_custom_view_style", false)){
			setBackgroundColor(Color.WHITE);
			m_ContentTextView.setTextColor(FeedGridLayoutHelper.getLightPrimaryFontColor());
			m_FooterLike.setFooterTextColor(FeedGridLayoutHelper.getLightPrimaryFontColor());
		}
	}
	
	@Override
	protected void bindInternal(FeedData feedData) {
		super.bindInternal(feedData);
		m_FooterLike.setLikeCount(feedData);
		m_ContentText.setText(feedData.getText("key-text-primary", null));
		m_ContentText.setFontFamily(feedData.getCharSequenceExtra("fontfamily", ""));
		// The primary text also serves as the accessibility description.
		setContentDescription(feedData.getText("key-text-primary", null));
	}
	
	@Override
	protected void updateInternal(FeedData feedData) {
		super.updateInternal(feedData);
		m_ContentText.setText(feedData.getText("key-text-primary", null));
		m_ContentText.setFontFamily(feedData.getCharSequenceExtra("fontfamily", ""));
		m_FooterLike.setFooterText(m_FeedData.getText("key-text-footer", null));
		m_FooterLike.setLikeCount(feedData);
		setContentDescription(feedData.getText("key-text-primary", null));
	}

	@Override
	public boolean hasImageArea(int nIndex) {
		// Besides the base class areas, only index 200, the footer icon, is claimed here.
		if (super.hasImageArea(nIndex))
			return true;
		switch (nIndex) {
			case 200:
				return true;
		}
		return false;
	}

	@Override
	protected void setImageInternal(int nIndex, Bitmap bitmap, Rect faceRect, FeedImageDataImpl imageData) {
		super.setImageInternal(nIndex, bitmap, faceRect, imageData);
		// Index 100 goes to the base class and is ignored here; 200 sets the footer icon and 201
		// the like icon.
		if (nIndex == 200)
			m_FooterLike.setFooterIcon(bitmap);
		else if (nIndex == 100)
			;
		else if (nIndex == 201)
			m_FooterLike.setLikeIcon(bitmap);
	}

	@Override
	public void setImageInternal(int nIndex, Drawable drawable, Rect faceRect, FeedImageDataImpl imageData) {
		super.setImageInternal(nIndex, drawable, faceRect, imageData);
		if (nIndex == 200)
			m_FooterLike.setFooterIcon(drawable);
		else if (nIndex == 100)
			;
		else if (nIndex == 201)
			m_FooterLike.setLikeIcon(drawable);
	}

	@Override
	public void onImageLoadFailed(int nIndex, FeedImageDataImpl imageData) {
		// Failures after recycling are dropped. A failure is recorded only when the image still
		// belongs to the current feed data, so a load started for earlier data does not mark this
		// cell, and addIfAbsent keeps each index at most once.
		if (m_bRecycled) {
			return;
		}
		if (FeedGridLayoutHelper.containsImage(m_FeedData, imageData.getData())) {
			m_FailedAreas.addIfAbsent(nIndex);
		}
	}

	@Override
	public Point getAreaDimensions(int nIndex) {
		// No area reports dimensions, whatever the index.
		return null;
	}

	@Override
	public void onAddToBin(RecycleBin bin) {
		super.onAddToBin(bin);
		// Clears the data tag and cancels pending image loads first, so late results do not land
		// on a view that is about to be reused.
		asView().setTag(FeedGridLayoutHelper.FEED_DATA_KEY, null);
		FeedImageLoader.cancelTasksOf(getImageHolder(), true);
		m_FooterLike.clear();
		m_ContentText.clear();

		m_FailedAreas.clear();
		setBackgroundColor(FeedGridLayoutHelper.getStandardColor());
		m_ContentTextView.setTextAppearance(getContext(), FeedGridLayoutHelper.getTextOnlyStyleId());
		m_FooterLike.setFooterTextStyle(getContext(), FeedGridLayoutHelper.getFooterStyleId());
		setContentDescription(null);
	}

	@Override
	public void onRemoveFromBin(RecycleBin bin) {
		super.onRemoveFromBin(bin);

		Context context = getContext();
		m_ContentTextView.setTextAppearance(context, FeedGridLayoutHelper.getTextOnlyStyleId());
		m_FooterLike.setFooterTextStyle(context, FeedGridLayoutHelper.getFooterStyleId());
	}

	public String toString() {
		return getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
	}
	
	@Override
	public int getDimensionHeight() {
		return m_ViewDimensions.y;
	}

	@Override
	public boolean alignHeightLevel(float fRatio) {
		return false;
	}

	@Override
	public float getHeightLevel() {
		return 0;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		FrameLayout.LayoutParams paramStp = (FrameLayout.LayoutParams) m_ContentTextView.getLayoutParams();
		FrameLayout.LayoutParams paramFooter = (FrameLayout.LayoutParams) m_FooterTextView.getLayoutParams();

		int nHeightMeatured = m_ContentTextView.getMeasuredHeight();
		paramStp.leftMargin = s_nLeftPadding;
		paramStp.topMargin = s_nTopPadding;
		paramStp.rightMargin = s_nRightPadding;

		paramFooter.leftMargin = s_nLeftPadding;
		// The footer sits directly below the text, at the top inset plus the text's measured
		// height and bottom margin.
		paramFooter.topMargin = s_nTopPadding + nHeightMeatured + paramStp.bottomMargin;
		paramFooter.rightMargin = s_nRightPadding;
		paramFooter.bottomMargin = s_nBottomPadding;

		super.onLayout(changed, l, t, r, b);
	}
}
