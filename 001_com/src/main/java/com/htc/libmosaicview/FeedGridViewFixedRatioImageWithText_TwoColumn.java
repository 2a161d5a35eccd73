/*
 * Two-column variant that places the image beside a right-hand section horizontally, with the cell
 * height following the image height. setData snaps the image ratio to 1.33f, 1.0f or 0.75f from
 * the image size extras; onMeasure sizes the image for two columns at that ratio, gives the right
 * section the remaining width, and fits line limits for both texts into the text section. The cell
 * width is set once in the constructor from the two-column full width and is not taken from the
 * measure specs.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.htc.libfeedframework.FeedData;

/*package*/ class FeedGridViewFixedRatioImageWithText_TwoColumn
        extends FeedGridViewFixedRatioImageWithText {

    /**
     * Only the right padding is non-zero; all four values enter the width and height sums in
     * onMeasure.
     */
    private static final int s_nLeftPadding = 0;
    private static final int s_nTopPadding = 0;
    private static final int s_nRightPadding = FeedGridLayoutHelper.getMarginSmall();
    private static final int s_nBottomPadding = 0;

    protected float m_fImageRatio = 1.0f;

    /**
     * Right-hand group holding the text section; it is measured at the full image height.
     */
    private ViewGroup m_ContentRight;

    public FeedGridViewFixedRatioImageWithText_TwoColumn(Context context) {
        this(context, null);
    }

    public FeedGridViewFixedRatioImageWithText_TwoColumn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedGridViewFixedRatioImageWithText_TwoColumn(Context context, AttributeSet attrs, int nDefStyle) {
        super(context, attrs, nDefStyle);

        setOrientation(HORIZONTAL);
        setPadding(s_nLeftPadding, s_nTopPadding, s_nRightPadding, s_nBottomPadding);

        m_ContentRight = (ViewGroup)findViewById(R.id.feed_section_content_right);

        m_ContentTextView.setMaxLines(2);
        m_ViewDimensions.x = FeedGridLayoutHelper.getFeedViewFullWidthByColSpan(2);
        // Provisional height from the default image size set in the base constructor; onMeasure
        // recomputes it once the ratio is known.
        m_ViewDimensions.y = m_ImageSectionDimension.y + s_nTopPadding + s_nBottomPadding;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.specific_feedgridview_fixedratioimage_with_text_2col;
    }

    @Override
    public void setData(FeedData feedData) {
        super.setData(feedData);

        if (m_FeedData != null) {

            int nWidth, nHeight;
            nWidth = m_FeedData.getIntExtra("image_width", 0);
            nHeight = m_FeedData.getIntExtra("image_height", 0);
            // snap the image ratio to 4:3, 1:1 or 3:4
            if (nWidth != 0 && nHeight != 0) {
                // Example: 800 × 600 gives 1.33, snapped to 1.33f; a zero or missing size keeps
                // the previous ratio.
                float fRatio = (float) nWidth / nHeight;
                if (fRatio >= 1.2) {
                    m_fImageRatio = 1.33f;
                } else if (fRatio <= 0.75) {
                    m_fImageRatio = 0.75f;
                } else {
                    m_fImageRatio = 1.0f;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The image size depends on m_fImageRatio, so a later setData with another ratio changes
        // the cell height on the next measure.
        Point nImageSize = FeedGridLayoutHelper.getFixedRatioImageDimensions(2, m_fImageRatio);
        m_ImageSectionDimension.set(nImageSize.x, nImageSize.y);
        m_ContentImage.onDimensionsChanged(m_ImageSectionDimension.x, m_ImageSectionDimension.y);

        m_ViewDimensions.y = m_ImageSectionDimension.y + s_nTopPadding + s_nBottomPadding;
        // Text width is the cell width minus the image, a medium gap and the right padding; e.g.
        // 1000 − 400 − 16 − 8 = 576.
        m_TextSectionDimension.x = m_ViewDimensions.x + s_nLeftPadding
                - m_ImageSectionDimension.x - FeedGridLayoutHelper.getMarginMedium() - s_nRightPadding;
        // Text height is the image height less the footer and two medium margins.
        m_TextSectionDimension.y = m_ImageSectionDimension.y - FeedGridLayoutHelper.getFeedViewFooterHeight()
                - FeedGridLayoutHelper.getMarginMedium() - FeedGridLayoutHelper.getMarginMedium();
        if (m_ContentImageSection.getMeasuredWidth() != m_ImageSectionDimension.x
                || m_ContentImageSection.getMeasuredHeight() != m_ImageSectionDimension.y) {
            m_ContentImageSection.measure(
                    MeasureSpec.makeMeasureSpec(m_ImageSectionDimension.x, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(m_ImageSectionDimension.y, MeasureSpec.EXACTLY));
        }
        if (m_ContentRight.getMeasuredWidth() != m_TextSectionDimension.x
                || m_ContentRight.getMeasuredHeight() != m_ImageSectionDimension.y) {

            m_ContentRight.measure(
                    MeasureSpec.makeMeasureSpec(m_TextSectionDimension.x, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(m_ImageSectionDimension.y, MeasureSpec.EXACTLY));
        }

        if (m_bDataChanged
                || m_ContentTextSection.getMeasuredWidth() != m_TextSectionDimension.x
                || m_ContentTextSection.getMeasuredHeight() != m_TextSectionDimension.y) {
            m_bDataChanged = false;
            // A further medium margin is kept free below the texts before fitting lines.
            final int maxHeight = m_TextSectionDimension.y - FeedGridLayoutHelper.getMarginMedium();
            int nContentTextViewMaxLine = FeedGridLayoutHelper.getTextViewLineHeight(m_ContentTextView);
            final int contentLines = FeedGridLayoutHelper.getApproxLineCount(m_ContentTextView.getText(), 1, m_ContentTextView);
            int nSecondaryTextViewMaxLine = FeedGridLayoutHelper.getTextViewLineHeight(m_SecondaryTextView);
            final int secondaryLines = FeedGridLayoutHelper.getApproxLineCount(m_SecondaryTextView.getText(), 1, m_SecondaryTextView);
            final int requiredHeight = nContentTextViewMaxLine * contentLines + nSecondaryTextViewMaxLine * secondaryLines;
            if (requiredHeight < maxHeight) {
                m_ContentTextView.setMaxLines(contentLines);
                m_SecondaryTextView.setMaxLines(secondaryLines);
            } else {
                // limit the primary text to two lines and give the rest to the secondary text
                int maxLines = contentLines;
                if (maxLines > 1) {
                    maxLines = 2;
                }
                // Primary keeps at most two lines and secondary gets whole lines of the remaining
                // height; e.g. maxHeight 200, line heights 40, primary needing 3 lines gives 2 and
                // (200 − 80) / 40 = 3.
                int maxSecondaryLines = (maxHeight - nContentTextViewMaxLine * maxLines) / nSecondaryTextViewMaxLine;

                m_ContentTextView.setMaxLines(maxLines);
                m_SecondaryTextView.setMaxLines(maxSecondaryLines);
            }
            m_ContentTextSection.measure(
                    MeasureSpec.makeMeasureSpec(m_TextSectionDimension.x, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(m_TextSectionDimension.y, MeasureSpec.EXACTLY));
        }

        // Width stays the constructor value while height follows the image, both fitted to the
        // parent's constraints by resolveSize.
        setMeasuredDimension(
                resolveSize(m_ViewDimensions.x, widthMeasureSpec),
                resolveSize(m_ViewDimensions.y, heightMeasureSpec));
    }
}
