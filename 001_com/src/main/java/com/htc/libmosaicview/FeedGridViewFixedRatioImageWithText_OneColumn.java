/*
 * One-column variant that stacks the image above the text and sizes itself as its width times a
 * height level. setData snaps the image ratio from the image_width and image_height extras and
 * picks the height level by orientation, and alignHeightLevel can raise that level afterwards.
 * onMeasure then decides whether the image fills the full width, sizes the image and text sections
 * from what height remains, and fits line limits for both texts into the text section. setData
 * must run before measuring, since onMeasure reads m_FeedData.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.htc.libfeedframework.FeedData;

/*package*/ class FeedGridViewFixedRatioImageWithText_OneColumn
        extends FeedGridViewFixedRatioImageWithText {

    /**
     * Padding for the layout where the image does not fill the width; the full-width layout sets
     * all padding to zero.
     */
    private static final int s_nLeftPadding = FeedGridLayoutHelper.getMarginMedium();
    private static final int s_nTopPadding = FeedGridLayoutHelper.getMarginLarge();
    private static final int s_nRightPadding = FeedGridLayoutHelper.getMarginSmall();
    private static final int s_nBottomPadding = FeedGridLayoutHelper.getMarginMedium();

    /**
     * Height as a multiple of width: view height is round(width × level).
     */
    protected float m_fHeightLevel = FeedGridLayoutHelper.getSmallestHeightLevel();
    /**
     * Image width over height after snapping to 1.33f, 1.0f or 0.75f; stays 1.0f until the data
     * gives both sizes.
     */
    protected float m_fImageRatio = 1.0f;

    public FeedGridViewFixedRatioImageWithText_OneColumn(Context context) {
        this(context, null);
    }

    public FeedGridViewFixedRatioImageWithText_OneColumn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedGridViewFixedRatioImageWithText_OneColumn(Context context, AttributeSet attrs, int nDefStyle) {
        super(context, attrs, nDefStyle);

        setOrientation(VERTICAL);
        setPadding(s_nLeftPadding, s_nTopPadding, s_nRightPadding, s_nBottomPadding);

        m_ContentTextView.setMaxLines(6);
        m_ViewDimensions.x = FeedGridLayoutHelper.getFeedViewFullWidthByColSpan(1);
        // Provisional size at the smallest height level; onMeasure recomputes both values from the
        // real width.
        m_ViewDimensions.y = Math.round(m_ViewDimensions.x * m_fHeightLevel);

    }

    @Override
    protected int getLayoutResource() {
        return R.layout.specific_feedgridview_fixedratioimage_with_text_1col;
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
                float fRatio = (float) nWidth / nHeight;
                // Example: 1600 × 1200 gives 1.33, at least 1.2, so 1.33f; 1000 × 1000 gives 1.0f;
                // 900 × 1200 gives 0.75, so 0.75f. A zero or missing size keeps the previous
                // ratio.
                if (fRatio >= 1.2) {
                    m_fImageRatio = 1.33f;
                } else if (fRatio <= 0.75) {
                    m_fImageRatio = 0.75f;
                } else {
                    m_fImageRatio = 1.0f;
                }
            }

            // The level is reset on every setData, replacing any value set by alignHeightLevel.
            if (FeedGridLayoutHelper.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                m_fHeightLevel = 1.42f;
            } else {
                m_fHeightLevel = 0.99f;
            }
        }
    }

    /**
     * Adopts fRatio only when it is non-zero and taller than the current level, so the level only
     * grows; returns whether it changed. The text height is computed from the current
     * m_ViewDimensions before the new level applies, and onMeasure recomputes it later.
     */
    @Override
    public boolean alignHeightLevel(float fRatio) {
        boolean bAligned = false;
        if (fRatio != 0.0f && !(fRatio <= m_fHeightLevel)) {
            m_TextSectionDimension.y = m_ViewDimensions.y - s_nTopPadding
                    - m_ImageSectionDimension.y - FeedGridLayoutHelper.getMarginSmall() - s_nBottomPadding;
            m_fHeightLevel = fRatio;
            bAligned = true;
        }
        return bAligned;
    }

    @Override
    public float getHeightLevel() {
        return m_fHeightLevel;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Cell size is rebuilt from the offered width each pass, e.g. width 720 at level 1.42f
        // gives height 1022.
        int nWidth = MeasureSpec.getSize(widthMeasureSpec);
        m_ViewDimensions.x = nWidth;
        m_ViewDimensions.y = Math.round(m_ViewDimensions.x * m_fHeightLevel);

        int nImageWidth = m_FeedData.getIntExtra("image_width", 0);
        // Full width is used when the source image is at least as wide as the view, then overruled
        // by orientation: in portrait, an image narrower than square at level 1.42f or less stays
        // padded; in landscape, anything below 1.33f stays padded.
        boolean bUseFullSizeImage = nImageWidth >= m_ViewDimensions.x ? true : false;
        if (FeedGridLayoutHelper.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            if (m_fHeightLevel <= 1.42f && m_fImageRatio < 1.0f) {
                bUseFullSizeImage = false;
            }
        } else {
            if (m_fImageRatio < 1.33f) {
                bUseFullSizeImage = false;
            }
        }

        if (bUseFullSizeImage) {
            // Example: width 720 at ratio 1.33f gives an image of 720 × 541, the height truncated.
            m_ImageSectionDimension.set(m_ViewDimensions.x, (int) (m_ViewDimensions.x / m_fImageRatio));
            this.setPadding(0, 0, 0, 0);
            setBackgroundColor(FeedGridLayoutHelper.getDarkCategoryColor());
            m_SmallTriange.setVisibility(View.VISIBLE);
        } else {
            Point nImageSize = FeedGridLayoutHelper.getFixedRatioImageDimensions(1, m_fImageRatio);
            m_ImageSectionDimension.set(nImageSize.x, nImageSize.y);
            this.setPadding(s_nLeftPadding, s_nTopPadding, s_nRightPadding, s_nBottomPadding);
            setBackgroundColor(FeedGridLayoutHelper.getStandardColor());
            m_SmallTriange.setVisibility(View.INVISIBLE);
        }

        m_ContentImage.onDimensionsChanged(m_ImageSectionDimension.x, m_ImageSectionDimension.y);

        m_TextSectionDimension.x = m_ViewDimensions.x - s_nLeftPadding - s_nRightPadding;
        // Text height is what remains below the image after a small margin, the footer and a
        // medium margin; the outer top and bottom padding is subtracted only when the view is
        // padded.
        m_TextSectionDimension.y = m_ViewDimensions.y - m_ImageSectionDimension.y
                - FeedGridLayoutHelper.getMarginSmall() - FeedGridLayoutHelper.getFeedViewFooterHeight()
                - FeedGridLayoutHelper.getMarginMedium();
        if (bUseFullSizeImage == false) {
            m_TextSectionDimension.y -= s_nTopPadding + s_nBottomPadding;
        }
        // Children are measured again only when their measured size differs, so repeated passes at
        // the same size skip the work.
        if (m_ContentImageSection.getMeasuredWidth() != m_ImageSectionDimension.x
                || m_ContentImageSection.getMeasuredHeight() != m_ImageSectionDimension.y) {
            m_ContentImageSection.measure(
                    MeasureSpec.makeMeasureSpec(m_ImageSectionDimension.x, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(m_ImageSectionDimension.y, MeasureSpec.EXACTLY));
        }
        // Line limits are recomputed only when the text section size or the data changes; in the
        // full-width layout the text section gets its own side padding because the view has none.
        if (m_bDataChanged
                || m_ContentTextSection.getMeasuredWidth() != m_TextSectionDimension.x
                || m_ContentTextSection.getMeasuredHeight() != m_TextSectionDimension.y) {
            m_bDataChanged = false;
            int nContentTextViewMaxLine;
            int nSecondaryTextViewMaxLine;
            if (bUseFullSizeImage) {
                m_ContentTextSection.setPadding(s_nLeftPadding, 0, s_nRightPadding, 0);
            } else {
                m_ContentTextSection.setPadding(0, 0, 0, 0);
            }
            nContentTextViewMaxLine = FeedGridLayoutHelper.getTextViewLineHeight(m_ContentTextView);
            int nContentLines = FeedGridLayoutHelper.getApproxLineCount(m_ContentTextView.getText(), 1, m_ContentTextView);
            nSecondaryTextViewMaxLine = FeedGridLayoutHelper.getTextViewLineHeight(m_SecondaryTextView);
            int nSecondaryLines = FeedGridLayoutHelper.getApproxLineCount(m_SecondaryTextView.getText(), 1, m_SecondaryTextView);
            // Height both texts need at their approximate line counts; when it fits, each text
            // keeps its own count.
            final int requiredHeight = nContentTextViewMaxLine * nContentLines + nSecondaryTextViewMaxLine * nSecondaryLines;
            if (requiredHeight < m_TextSectionDimension.y) {
                m_ContentTextView.setMaxLines(nContentLines);
                m_SecondaryTextView.setMaxLines(nSecondaryLines);
            } else {
                // limit the primary text to two lines and give the rest to the secondary text
                if (nContentLines > 1) {
                    nContentLines = 2;
                }
                // Example: section 300 px, both line heights 40 px, primary needs 3 lines: primary
                // is cut to 2 (80 px) and secondary gets (300 − 80) / 40 = 5 lines. Both limits
                // are held at no less than 1.
                nSecondaryLines = (m_TextSectionDimension.y - nContentTextViewMaxLine * nContentLines) / nSecondaryTextViewMaxLine;
                m_ContentTextView.setMaxLines(nContentLines < 1 ? 1 : nContentLines);
                m_SecondaryTextView.setMaxLines(nSecondaryLines < 1 ? 1 : nSecondaryLines);
            }
            m_ContentTextSection.measure(
                    MeasureSpec.makeMeasureSpec(m_TextSectionDimension.x, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(m_TextSectionDimension.y, MeasureSpec.EXACTLY));
            // The footer is measured to the text width and footer height, and only when the text
            // section size or the data changed.
            m_FooterView.measure(
                    MeasureSpec.makeMeasureSpec(m_TextSectionDimension.x, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(FeedGridLayoutHelper.getFeedViewFooterHeight(), MeasureSpec.EXACTLY));
        }
        // resolveSize fits the computed size to the parent's constraints.
        setMeasuredDimension(
                resolveSize(m_ViewDimensions.x, widthMeasureSpec),
                resolveSize(m_ViewDimensions.y, heightMeasureSpec));
    }
}
