/*
 * Lays out a two-column feed cell with a square low-resolution image on the left and the text
 * section filling the remaining width at the same height. The constructor fixes the image size,
 * the view height and the text height, and prepares a tinted, rotated arrow image. onMeasure only
 * derives widths from the measured width, and onLayout shifts the text section right by the image
 * width.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.htc.libfeedframework.FeedData;

class FeedGridViewLowResImage_TwoColumn extends FeedGridViewLowResImage {

	public FeedGridViewLowResImage_TwoColumn(Context context) {
		this(context, null);
	}

	public FeedGridViewLowResImage_TwoColumn(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FeedGridViewLowResImage_TwoColumn(Context context, AttributeSet attrs, int nDefStyle) {
		super(context, attrs, nDefStyle);

		int nImageSize = FeedGridLayoutHelper.getLowResImageDimensions_2col();
		// The image section is square, and both the cell and the text section take its height, so
		// the cell height never depends on the text.
		m_ImageSectionDimension.set(nImageSize, nImageSize);
		m_ContentImage.onDimensionsChanged(
				m_ImageSectionDimension.x,
				m_ImageSectionDimension.y);
		
		m_ViewDimensions.x = FeedGridLayoutHelper.getFeedViewFullWidthByColSpan(2);
		m_ViewDimensions.y = m_ImageSectionDimension.y;
		m_TextSectionDimension.y = m_ImageSectionDimension.y;

		ImageView smallTriangleImageView = (ImageView) findViewById(R.id.small_triangle);
		// SRC_ATOP tints only the arrow's opaque pixels with the standard cell colour.
		smallTriangleImageView.setColorFilter(FeedGridLayoutHelper.getStandardColor(), PorterDuff.Mode.SRC_ATOP);

		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) smallTriangleImageView.getLayoutParams();
		// Vertically centres the arrow on a medium avatar that starts a medium margin from the
		// top: the margin, plus half the avatar size, minus half the arrow size.
		param.topMargin  = FeedGridLayoutHelper.getMarginMedium() + FeedGridLayoutHelper.getAvatarImageSizeMeduim()/2 - FeedGridLayoutHelper.getSmallTriangleSize()/2;

		Bitmap smallTriangleBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.common_feed_arrow);
		// The decoded bitmap is rotated by 270 degrees and then recycled once rotateBitmap
		// returns, so only the rotated result is kept by the view.
		smallTriangleImageView.setImageBitmap(FeedGridLayoutHelper.rotateBitmap(smallTriangleBmp, 270));
		smallTriangleBmp.recycle();
	}


	@Override
	protected int getLayoutResource() {
		return R.layout.specific_feedgridview_lowres_image_two_column;
	}
	
	@Override
	protected void setDataInternal(FeedData feedData) {
		super.setDataInternal(feedData);
		int nLH = FeedGridLayoutHelper.getTextViewLineHeight(m_ContentTextView);
		// The maximum line count comes from the text view's measured line height, which keeps the
		// text within the fixed image-height section.
		m_ContentTextView.setMaxLines(FeedGridLayoutHelper.getMaxLine_TwoCol_LowRes(nLH, false));
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int nWidth = MeasureSpec.getSize(widthMeasureSpec);

		m_ViewDimensions.x = nWidth;
		// The text gets whatever width is left beside the image; a 720-pixel cell with a 240-pixel
		// image leaves 480.
		m_TextSectionDimension.x = m_ViewDimensions.x - m_ImageSectionDimension.x;

		if (m_ContentImageSection.getMeasuredWidth() != m_ImageSectionDimension.x ||
				m_ContentImageSection.getMeasuredHeight() != m_ImageSectionDimension.y) {
			m_ContentImageSection.measure(
					MeasureSpec.makeMeasureSpec(m_ImageSectionDimension.x, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(m_ImageSectionDimension.y, MeasureSpec.EXACTLY));
		}

		if (m_ContentTextSection.getMeasuredWidth() != m_TextSectionDimension.x ||
				m_ContentTextSection.getMeasuredHeight() != m_TextSectionDimension.y) {
			m_ContentTextSection.measure(
					MeasureSpec.makeMeasureSpec(m_TextSectionDimension.x, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(m_TextSectionDimension.y, MeasureSpec.EXACTLY));
		}

		setMeasuredDimension(resolveSize(m_ViewDimensions.x, widthMeasureSpec),
				resolveSize(m_ViewDimensions.y, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int wImage = m_ContentImageSection.getMeasuredWidth();
		FrameLayout.LayoutParams paramStp = (FrameLayout.LayoutParams) m_ContentTextSection.getLayoutParams();
		// Uses the image section's measured width, so onMeasure must run first; the text section
		// then starts where the image ends.
		paramStp.leftMargin = wImage;

		super.onLayout(changed, l, t, r, b);
	}
}
