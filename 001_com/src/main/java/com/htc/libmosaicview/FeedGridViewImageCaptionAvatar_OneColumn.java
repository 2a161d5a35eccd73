/*
 * Lays out a one-column feed card with an image section stacked over a text section.
 * setDataInternal picks the image ratio from content quality and orientation, caps the caption
 * lines, and derives a height level, the card's height-to-width ratio. alignHeightLevel can only
 * raise that level, so neighbouring cards can be brought to one height. onMeasure turns the
 * measured width, height level and image ratio into view, image and text section sizes.
 * setDataInternal must run before measuring for the height level to be meaningful.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import com.htc.libfeedframework.FeedData;

class FeedGridViewImageCaptionAvatar_OneColumn extends FeedGridViewImageCaptionAvatar {

	public FeedGridViewImageCaptionAvatar_OneColumn(Context context) {
		this(context, null);
	}

	public FeedGridViewImageCaptionAvatar_OneColumn(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FeedGridViewImageCaptionAvatar_OneColumn(Context context, AttributeSet attrs, int nDefStyle) {
		super(context, attrs, nDefStyle);

		// Provisional width for a one-column span; onMeasure replaces it with the measured width.
		m_ViewDimensions.x = FeedGridLayoutHelper.getFeedViewFullWidthByColSpan(1);
	}

	@Override
	protected int getResourceIDByColSpan() {
		return R.layout.specific_feedgridview_image_caption_avatar;
	}

	@Override
	protected void setDataInternal(FeedData feedData) {
		super.setDataInternal(feedData);

		// adjust image ratio according to quality
		if (m_FeedData.getContentQuality() >= 3) {
			// Quality 3 or higher gets a taller image: square in portrait, 1.075 in landscape.
			// Lower quality uses 1.5, so a 300 px wide card gets a 200 px image.
			if (FeedGridLayoutHelper.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
				m_fImageRatio = 1f;
			}
			else {
				m_fImageRatio = 1.075f;
			}
		}
		else {
			m_fImageRatio = 1.5f;
		}

		int iLineHeight = m_ContentTextView.getLineHeight();

		int nMaxLineCount = FeedGridLayoutHelper.getMaxLine_Social_OneColumn(m_fImageRatio, iLineHeight);
		int lineCount = FeedGridLayoutHelper.getApproxLineCount(m_FeedData, 1, m_ContentTextView);
		// Keeps the smaller of the lines that fit for this image ratio and the lines the content
		// roughly needs, so a short caption reserves no empty lines.
		int nTextLineCount = Math.min(nMaxLineCount, lineCount);
		m_ContentTextView.setMaxLines(nTextLineCount);

		m_fHeightLevel = FeedGridLayoutHelper.getHeightLevel_Social(m_fImageRatio, (iLineHeight * nTextLineCount));
	}

	@Override
	public boolean alignHeightLevel(float fRatio) {
		boolean bHasChange = false;
		// Zero is ignored and the level only grows. With a level of 1.2, a ratio of 1.4 sets 1.4
		// and returns true, while 1.1 returns false.
		if (fRatio != 0f && !(fRatio <= m_fHeightLevel)) {
			m_fHeightLevel = fRatio;
			bHasChange = true;
		}
		return bHasChange;
	}

	@Override
	public float getHeightLevel() {
		return m_fHeightLevel;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int nWidth = MeasureSpec.getSize(widthMeasureSpec);

		// adjust dimensions
		m_ViewDimensions.x = nWidth;
		// Example: width 300 and level 1.4 give height 420; ratio 1.5 gives a 200 px image,
		// leaving 220 px for text.
		m_ViewDimensions.y = Math.round(m_ViewDimensions.x * m_fHeightLevel);
		m_ImageSectionDimension.set(m_ViewDimensions.x, Math.round(m_ViewDimensions.x / m_fImageRatio));

		m_ContentImage.onDimensionsChanged(m_ImageSectionDimension.x, m_ImageSectionDimension.y);
		m_TextSectionDimension.set(m_ViewDimensions.x, m_ViewDimensions.y - m_ImageSectionDimension.y);

		// measure content
		if (m_ContentImageSection.getMeasuredWidth() != m_ImageSectionDimension.x
				|| m_ContentImageSection.getMeasuredHeight() != m_ImageSectionDimension.y)
		{
			// Children are re-measured only when their target size differs from their last
			// measured size.
			m_ContentImageSection.measure(MeasureSpec.makeMeasureSpec(m_ViewDimensions.x, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(m_ImageSectionDimension.y, MeasureSpec.EXACTLY));
		}

		if (m_ContentTextSection.getMeasuredWidth() != m_TextSectionDimension.x
				|| m_ContentTextSection.getMeasuredHeight() != m_TextSectionDimension.y)
		{
			m_ContentTextSection.measure(MeasureSpec.makeMeasureSpec(m_ViewDimensions.x, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(m_TextSectionDimension.y, MeasureSpec.EXACTLY));
		}

		// set self dimension
		setMeasuredDimension(resolveSize(m_ViewDimensions.x, widthMeasureSpec),
				resolveSize(m_ViewDimensions.y, heightMeasureSpec));
	}

	/**
	 * Stays 0 until setDataInternal runs, so measuring before data is set yields a zero view
	 * height.
	 */
	protected float m_fHeightLevel ; // Height:Width ratio
}
