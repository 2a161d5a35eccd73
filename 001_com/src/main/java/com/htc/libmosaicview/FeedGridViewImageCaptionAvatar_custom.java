/*
 * Provides a feed card whose image, text, footer and avatar are filled directly through the
 * ICustomFeedView setters. Its size comes from setColumnSpan or, when given, from the layout
 * params. adjustDimensions then derives the image section from the width and image ratio and gives
 * the text section the remaining height. m_ViewDimensions is shared by setColumnSpan,
 * setImageRatio and onMeasure, so whichever runs last decides the size.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class FeedGridViewImageCaptionAvatar_custom extends FeedGridViewImageCaptionAvatar implements ICustomFeedView {

	public FeedGridViewImageCaptionAvatar_custom(Context context) {
		this(context, null);
	}

	public FeedGridViewImageCaptionAvatar_custom(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FeedGridViewImageCaptionAvatar_custom(Context context, AttributeSet attrs, int nDefStyle) {
		super(context, attrs, nDefStyle);

		// Two lines, matching the two-line text height that setColumnSpan assumes for a span of 2.
		m_ContentTextView.setMaxLines(2);
	}

	@Override
	public void setContentImage(Bitmap bitmap) {
		m_ContentImage.setImage(bitmap, null);
	}

	@Override
	public void setContentImage(Drawable drawable) {
		m_ContentImage.setImage(drawable, null);
	}

	@Override
	public void setContentText(CharSequence content) {
		m_ContentText.setText(content);
	}

	@Override
	public void setFooterIcon(Bitmap bitmap) {
		m_FooterLike.setFooterIcon(bitmap);
	}

	@Override
	public void setFooterIcon(Drawable drawable) {
		m_FooterLike.setFooterIcon(drawable);
	}

	@Override
	public void setFooterText(CharSequence footer) {
		m_FooterLike.setFooterText(footer);
	}

	@Override
	public void setAvatarIcon(Bitmap bitmap) {
		m_AvatarImage.setImage(bitmap, null);
	}

	@Override
	public void setAvatarIcon(Drawable drawable) {
		m_AvatarImage.setImage(drawable, null);
	}

	@Override
	public void setColumnSpan(int nColSpan) {
		// Spans outside 1..2 are ignored, keeping the previous span and sizes.
		if (nColSpan < 1 || nColSpan > 2) {
			return;
		}

		m_nColSpan = nColSpan;
		m_ViewDimensions.x = FeedGridLayoutHelper.getFeedViewFullWidthByColSpan(m_nColSpan);

		// adjust view height
		if (m_nColSpan == 1) {
			float fLevel = FeedGridLayoutHelper.getSmallestHeightLevel();
			// Example: width 300 with a smallest level of 1.2 gives a height of 360.
			m_ViewDimensions.y = Math.round(m_ViewDimensions.x * fLevel);
		}
		else if (m_nColSpan == 2) {
			// A span of 2 sizes its height for the image ratio plus two caption lines.
			float fLevel = FeedGridLayoutHelper.getHeightLevel_Social(m_fImageRatio, (m_ContentTextView.getLineHeight() * 2));
			m_ViewDimensions.y = Math.round(m_ViewDimensions.x * fLevel);
		}

		// Width and height both changed, so the image and text sections are recomputed.
		adjustDimensions();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int nWidth = MeasureSpec.getSize(widthMeasureSpec);
		final int nHeight = MeasureSpec.getSize(heightMeasureSpec);

		// use specified layout params if developer has assigned value
		final ViewGroup.LayoutParams params = getLayoutParams();
		// MATCH_PARENT takes the spec size and a positive pixel size is used as is. WRAP_CONTENT
		// or 0 keeps the sizes set by setColumnSpan.
		if (params != null) {
			// view width
			if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
				m_ViewDimensions.x = nWidth;
			}
			else if (params.width > 0) {
				m_ViewDimensions.x = params.width;
			}

			// view height
			if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
				m_ViewDimensions.y = nHeight;
			}
			else if (params.height > 0) {
				m_ViewDimensions.y = params.height;
			}
		}

		// adjust dimensions
		adjustDimensions();

		// measure content
		m_ContentImageSection.measure(MeasureSpec.makeMeasureSpec(m_ImageSectionDimension.x, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(m_ImageSectionDimension.y, MeasureSpec.EXACTLY));
		// Unlike the grid layouts, both sections are measured on every pass, regardless of their
		// previous size.
		m_ContentTextSection.measure(MeasureSpec.makeMeasureSpec(m_TextSectionDimension.x, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(m_TextSectionDimension.y, MeasureSpec.EXACTLY));

		// set self dimension
		setMeasuredDimension(resolveSize(m_ViewDimensions.x, widthMeasureSpec),
				resolveSize(m_ViewDimensions.y, heightMeasureSpec));
	}

	@Override
	public void setImageRatio(float fImageRatio) {
		m_fImageRatio = fImageRatio;
		// Recomputes the sections at once so the next measure uses the new image height.
		adjustDimensions();
	}

	private void adjustDimensions() {
		// Truncates rather than rounds: 301 / 1.5 = 200.67 becomes 200.
		int nNewImageHeight = (int) (m_ViewDimensions.x / m_fImageRatio);
		m_ImageSectionDimension.set(m_ViewDimensions.x, nNewImageHeight);
		m_ContentImage.onDimensionsChanged(m_ImageSectionDimension.x, m_ImageSectionDimension.y);
		// Text gets whatever height remains; for example, 600 x 560 with ratio 1.5 leaves 560 -
		// 400 = 160.
		m_TextSectionDimension.set(m_ViewDimensions.x, m_ViewDimensions.y - m_ImageSectionDimension.y);
	}

	@Override
	public void enablePlayIcon(boolean bEnable) {
		m_FeedVideo.showPlayIcon(bEnable, this);
	}

	@Override
	protected boolean shouldShowPromoteBanner() {
		// Custom cards never show the promote banner.
		return false;
	}

	protected float m_fImageRatio = 1.5f;
	/**
	 * Default span before setColumnSpan is called; only setColumnSpan reads it.
	 */
	private int m_nColSpan = 2;
}
