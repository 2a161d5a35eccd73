/*
 * Reuses the two-column side-by-side layout, avatar at left and text to its right, but sizes the
 * tile by a height level like the one-column portrait tile. setDataInternal caps the text lines
 * for one-column width and stores the level; alignHeightLevel can only raise it; onMeasure runs
 * the two-column measure, then recomputes view and text sizes from width times level and
 * re-measures children whose size changed. Layout is inherited unchanged.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.libfeedframework.FeedData;

class FeedGridViewTextAvatar_OneColumn_Land extends FeedGridViewTextAvatar_TwoColumn {

    /**
     * Declared here because the two-column parent keeps no level; it is 0 until data is set.
     */
    protected float m_fHeightLevel;

    public FeedGridViewTextAvatar_OneColumn_Land(Context context) {
        this(context, null);
    }

    public FeedGridViewTextAvatar_OneColumn_Land(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedGridViewTextAvatar_OneColumn_Land(Context context, AttributeSet attrs, int nDefStyle) {
        super(context, attrs, nDefStyle);
    }

    @Override
    protected void setDataInternal(FeedData feedData) {
        super.setDataInternal(feedData);

        int nLineHeight = m_ContentTextView.getLineHeight();
        // Replaces the fixed five-line cap set by the parent constructor with the smaller of the
        // helper's limit for this line height and the approximate line count at one-column width.
        int nMaxLineCount = FeedGridLayoutHelper.getMaxLine_Social_OneColumn(0, nLineHeight);
        int nApproxTextLine = FeedGridLayoutHelper.getApproxLineCount(m_FeedData, 1, m_ContentTextView);
        int nTextLineCount = Math.min(nMaxLineCount, nApproxTextLine);
        m_ContentTextView.setMaxLines(nTextLineCount);
        m_fHeightLevel = FeedGridLayoutHelper.getHeightLevel_Social(0, nLineHeight * nTextLineCount);
    }

    @Override
    public boolean alignHeightLevel(float fRatio) {
        boolean bAligned = false;

        // Same rule as the portrait tile: only a nonzero ratio above the current level raises it
        // and returns true.
        if (fRatio != 0 && !(fRatio <= m_fHeightLevel)) {
            m_fHeightLevel = fRatio;
            bAligned = true;
        }

        return bAligned;
    };

    @Override
    public float getHeightLevel() {
        return m_fHeightLevel;
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure sizes the tile from its content; the lines below overwrite those
        // sizes from the height level, so the text height the parent stored in setDataInternal
        // does not set the final height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Calculate all dimensions.
        m_ViewDimensions.x = MeasureSpec.getSize(widthMeasureSpec);
        m_ViewDimensions.y = Math.round(m_ViewDimensions.x * m_fHeightLevel);

        m_TextSectionDimension.x = m_ViewDimensions.x - s_nLeftPadding - m_AvatarDimensions.x - FeedGridLayoutHelper.getMarginMedium() - s_nRightPadding;
        // The text section fills the height between the paddings, so a 432 px tile with top and
        // bottom paddings of 32 gives 368 px.
        m_TextSectionDimension.y = m_ViewDimensions.y - s_nTopPadding - s_nBottomPadding;

        // measure
        if (m_AvatarSection.getMeasuredWidth() != m_AvatarDimensions.x
                || m_AvatarSection.getMeasuredHeight() != m_AvatarDimensions.y) {
            m_AvatarSection.measure(MeasureSpec.makeMeasureSpec(m_AvatarDimensions.x, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(m_AvatarDimensions.y, MeasureSpec.EXACTLY));
        }

        if (m_ContentTextSection.getMeasuredWidth() != m_TextSectionDimension.x
                || m_ContentTextSection.getMeasuredHeight() != m_TextSectionDimension.y) {
            m_ContentTextSection.measure(MeasureSpec.makeMeasureSpec(m_TextSectionDimension.x, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(m_TextSectionDimension.y, MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(resolveSize(m_ViewDimensions.x, widthMeasureSpec), resolveSize(m_ViewDimensions.y, heightMeasureSpec));
    }

}
