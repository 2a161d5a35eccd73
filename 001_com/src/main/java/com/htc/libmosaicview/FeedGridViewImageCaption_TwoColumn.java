/*
 * Lays out a two-column image-with-caption cell as an image section stacked over a text section.
 * The image section's height is the width divided by 1.5, and the text section's height comes from
 * the caption's line count. setDataInternal sizes the text section from the item's text, so it
 * must run before onMeasure, which adds the two heights to get the cell's height.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.libfeedframework.FeedData;

class FeedGridViewImageCaption_TwoColumn extends FeedGridViewImageCaption {
    protected float m_fImageRatio = 1.5f;

    public FeedGridViewImageCaption_TwoColumn(Context context) {
        this(context, null);
    }

    public FeedGridViewImageCaption_TwoColumn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedGridViewImageCaption_TwoColumn(Context context, AttributeSet attrs,
            int nDefStyle) {
        super(context, attrs, nDefStyle);

        m_ContentTextView.setMaxLines(3);

        // Seeds a two-column width before measuring; onMeasure replaces it with the measured
        // width.
        m_ViewDimensions.x = FeedGridLayoutHelper.getFeedViewFullWidthByColSpan(2);
    }

    @Override
    protected int getLayoutByResourceID() {
        return R.layout.specific_feedgridview_image_caption;
    }

    @Override
    protected void setDataInternal(FeedData feedData) {
        super.setDataInternal(feedData);

        // Content-Text may occupy 3 lines at most in 2-col displays.
        // If in 2-col, tend to occupy 3 lines if content has enough words to show.
        int lineCount = FeedGridLayoutHelper.getApproxLineCount(m_FeedData, 2, m_ContentTextView);

        // Example: 5 estimated lines at a 40-pixel line height are capped to 3, giving 120. The
        // section height then adds the small, large and medium margins and the footer height to
        // that.
        int nContentTextHeight = Math.min(3, lineCount)
                * FeedGridLayoutHelper.getTextViewLineHeight(m_ContentTextView);

        // calculate text-section height.
        m_TextSectionDimension.y = FeedGridLayoutHelper.getMarginSmall() + nContentTextHeight
                + FeedGridLayoutHelper.getMarginLarge() + FeedGridLayoutHelper.getFeedViewFooterHeight()
                + FeedGridLayoutHelper.getMarginMedium();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass pass runs first, and the size it records is replaced by
        // setMeasuredDimension at the end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int nWidth = MeasureSpec.getSize(widthMeasureSpec);

        m_ViewDimensions.x = nWidth;
        m_TextSectionDimension.x = m_ViewDimensions.x;
        // Example: a width of 720 gives a 480-pixel image (720 / 1.5), so the cell is 480 plus the
        // text-section height.
        m_ImageSectionDimension.set(m_ViewDimensions.x,
                Math.round(m_ViewDimensions.x / m_fImageRatio));

        m_ContentImage.onDimensionsChanged(m_ImageSectionDimension.x, m_ImageSectionDimension.y);

        m_ViewDimensions.y = m_ImageSectionDimension.y + m_TextSectionDimension.y;

        // Each section is re-measured only when its size changed.
        if (m_ContentImageSection.getMeasuredWidth() != m_ImageSectionDimension.x
                || m_ContentImageSection.getMeasuredHeight() != m_ImageSectionDimension.y) {
            m_ContentImageSection.measure(
                    MeasureSpec.makeMeasureSpec(m_ViewDimensions.x, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(m_ImageSectionDimension.y, MeasureSpec.EXACTLY));
        }

        if (m_ContentTextSection.getMeasuredWidth() != m_TextSectionDimension.x
                || m_ContentTextSection.getMeasuredHeight() != m_TextSectionDimension.y) {
            m_ContentTextSection.measure(
                    MeasureSpec.makeMeasureSpec(m_TextSectionDimension.x, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(m_TextSectionDimension.y, MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(resolveSize(m_ViewDimensions.x, widthMeasureSpec),
                resolveSize(m_ViewDimensions.y, heightMeasureSpec));
    }
}
