/*
 * Lays out a two-column feed card with an image section over a text section. The text height is
 * fixed from the content in setDataInternal: margins, avatar height and up to three caption lines.
 * onMeasure derives the image height from the measured width and the image ratio, and the card
 * height is the sum of the two sections. Unlike the one-column card, the height follows the
 * content rather than a shared height level.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.libfeedframework.FeedData;

class FeedGridViewImageCaptionAvatar_TwoColumn extends FeedGridViewImageCaptionAvatar {

	public FeedGridViewImageCaptionAvatar_TwoColumn(Context context) {
		this(context, null);
	}

	public FeedGridViewImageCaptionAvatar_TwoColumn(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FeedGridViewImageCaptionAvatar_TwoColumn(Context context, AttributeSet attrs, int nDefStyle) {
		super(context, attrs, nDefStyle);

		// Caption is capped at three lines, matching the min(3, ...) used for the text height in
		// setDataInternal.
		m_ContentTextView.setMaxLines(3);

		// Provisional two-column width until onMeasure supplies the real one.
		m_ViewDimensions.x = FeedGridLayoutHelper.getFeedViewFullWidthByColSpan(2);
	}

	@Override
	protected int getResourceIDByColSpan() {
		return R.layout.specific_feedgridview_image_caption_avatar;
	}

	@Override
	protected void setDataInternal(FeedData feedData) {
		super.setDataInternal(feedData);

		// calc text height
		int lineCount = FeedGridLayoutHelper.getApproxLineCount(m_FeedData, 2, m_ContentTextView);
		// Example: 5 estimated lines at 40 px per line give 3 * 40 = 120 px. This is then added to
		// the medium, small and large margins and the avatar height.
		int nContentTextHeight = Math.min(3, lineCount) * FeedGridLayoutHelper.getTextViewLineHeight(m_ContentTextView);

		// calc expected dimensions
		m_TextSectionDimension.y = FeedGridLayoutHelper.getMarginMedium() +
				m_AvatarDimensions.y +
				FeedGridLayoutHelper.getMarginSmall() +
				nContentTextHeight +
				FeedGridLayoutHelper.getMarginLarge();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int nWidth = MeasureSpec.getSize(widthMeasureSpec);

		// dimensions for child views
		m_ViewDimensions.x = nWidth;
		m_TextSectionDimension.x = m_ViewDimensions.x;
		// Example: width 600 and ratio 1.5 give a 400 px image.
		m_ImageSectionDimension.set(m_ViewDimensions.x, Math.round(m_ViewDimensions.x / m_fImageRatio));

		// adjust dimensions
		m_ContentImage.onDimensionsChanged(m_ImageSectionDimension.x, m_ImageSectionDimension.y);
		// Card height is image plus text, e.g. 400 + 200 = 600, so it grows with the caption.
		m_ViewDimensions.y = m_ImageSectionDimension.y + m_TextSectionDimension.y;

		// measure child views
		if (m_ContentImageSection.getMeasuredWidth() != m_ImageSectionDimension.x
				|| m_ContentImageSection.getMeasuredHeight() != m_ImageSectionDimension.y)
		{
			m_ContentImageSection.measure(MeasureSpec.makeMeasureSpec(m_ViewDimensions.x, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(m_ImageSectionDimension.y, MeasureSpec.EXACTLY));
		}
		if (m_ContentTextSection.getMeasuredWidth() != m_TextSectionDimension.x
				|| m_ContentTextSection.getMeasuredHeight() != m_TextSectionDimension.y)
		{
			// As with the image section, the text section is re-measured only when its size
			// changed.
			m_ContentTextSection.measure(MeasureSpec.makeMeasureSpec(m_TextSectionDimension.x, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(m_TextSectionDimension.y, MeasureSpec.EXACTLY));
		}

		// set self dimension
		setMeasuredDimension(resolveSize(m_ViewDimensions.x, widthMeasureSpec),
				resolveSize(m_ViewDimensions.y, heightMeasureSpec));
	}

	/**
	 * This class never changes it, so the image height here is two thirds of the width.
	 */
	protected float m_fImageRatio = 1.5f;
}
