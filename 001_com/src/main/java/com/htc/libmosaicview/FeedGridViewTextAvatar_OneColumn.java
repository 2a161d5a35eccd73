/*
 * Lays out the avatar tile in one column as a source strip of avatar height above a text block,
 * with the tile height set by a height level rather than by content. setDataInternal caps the text
 * lines and derives m_fHeightLevel from them; alignHeightLevel can only raise that level so
 * neighbouring tiles can share a height; onMeasure turns the level into pixels as width times
 * level and splits it between the two children; onLayout writes their margins before calling the
 * superclass layout.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.htc.libfeedframework.FeedData;

class FeedGridViewTextAvatar_OneColumn extends FeedGridViewTextAvatar {

    /**
     * Target sizes computed in onMeasure and compared with the children's measured sizes to decide
     * whether to re-measure them.
     */
    protected Point             m_SourceSectionDimension    = new Point(0, 0);
    protected Point             m_SpanTextDimension         = new Point(0, 0);

    protected LinearLayout      m_SourceSection;
    /**
     * Height as a ratio of width: set from the text in setDataInternal, raised by
     * alignHeightLevel, read in onMeasure.
     */
    protected float             m_fHeightLevel;

    public FeedGridViewTextAvatar_OneColumn(Context context) {
        this(context, null);
    }

    public FeedGridViewTextAvatar_OneColumn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedGridViewTextAvatar_OneColumn(Context context, AttributeSet attrs, int nDefStyle) {
        super(context, attrs, nDefStyle);

        // Source section view.
        m_SourceSection = (LinearLayout) findViewById(R.id.feed_section_source);

        // Only a starting width; onMeasure replaces it with the width from the parent's spec.
        m_ViewDimensions.x = FeedGridLayoutHelper.getFeedViewFullWidthByColSpan(1);

        int nAvatarSize = FeedGridLayoutHelper.getAvatarImageSizeMeduim();
        m_AvatarDimensions.set(nAvatarSize, nAvatarSize);
        m_AvatarImage.onDimensionsChanged(m_AvatarDimensions.x, m_AvatarDimensions.y);
    }

    protected int getResourceIDByColSpan() {
        return R.layout.specific_feedgridview_text_avatar_one_column;
    }

    // FeedView implementation
    @Override
    protected void setDataInternal(FeedData feedData) 
    {
        super.setDataInternal(feedData);

        int nLineHeight = m_ContentTextView.getLineHeight();
        // The line cap is the helper's limit for this line height, lowered to the approximate line
        // count at one-column width; e.g. a limit of 6 and text of about 3 lines gives 3 max lines
        // and a level computed for 3 line heights.
        int nMaxLineCount = FeedGridLayoutHelper.getMaxLine_Social_OneColumn(0, nLineHeight);
        int nApproxTextLine = FeedGridLayoutHelper.getApproxLineCount(m_FeedData, 1, m_ContentTextView);
        int nTextLineCount = Math.min(nMaxLineCount, nApproxTextLine);
        m_ContentTextView.setMaxLines(nTextLineCount);
        m_fHeightLevel = FeedGridLayoutHelper.getHeightLevel_Social(0, nLineHeight * nTextLineCount);
    }

    @Override
    public boolean alignHeightLevel(float fRatio) {
        boolean bAligned = false;
        // Only a nonzero ratio strictly above the current level is taken: at level 0.8, a ratio of
        // 1.0 sets it and returns true, while 0.6, 0.8 or 0 leave it and return false.
        if (fRatio != 0 && !(fRatio <= m_fHeightLevel))
        {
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
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // Calculate all dimensions.
        m_ViewDimensions.x = MeasureSpec.getSize(widthMeasureSpec);
        // E.g. a 540 px width at level 0.8 gives round(432.0) = 432 px.
        m_ViewDimensions.y = Math.round(m_ViewDimensions.x * m_fHeightLevel);

        m_SourceSectionDimension.set(m_ViewDimensions.x - s_nLeftPadding - s_nRightPadding, m_AvatarDimensions.y);
        // The text gets the height left after the top padding, the source strip, a small gap and
        // the bottom padding.
        m_SpanTextDimension.set(m_ViewDimensions.x - s_nLeftPadding - s_nRightPadding, m_ViewDimensions.y - s_nTopPadding - m_SourceSectionDimension.y - FeedGridLayoutHelper.getMarginSmall() - s_nBottomPadding);

        // measure
        if (m_SourceSection.getMeasuredWidth() != m_SourceSectionDimension.x || m_SourceSection.getMeasuredHeight() != m_SourceSectionDimension.y) {
            m_SourceSection.measure(MeasureSpec.makeMeasureSpec(m_SourceSectionDimension.x, MeasureSpec.EXACTLY),
                                    MeasureSpec.makeMeasureSpec(m_SourceSectionDimension.y, MeasureSpec.EXACTLY));
        }

        if (m_ContentTextView.getMeasuredWidth() != m_SpanTextDimension.x || m_ContentTextView.getMeasuredHeight() != m_SpanTextDimension.y) {
            m_ContentTextView.measure(MeasureSpec.makeMeasureSpec(m_SpanTextDimension.x, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(m_SpanTextDimension.y, MeasureSpec.EXACTLY));
        }

        // resolveSize lets the parent's spec limit the computed size, e.g. an AT_MOST spec smaller
        // than the computed height wins.
        setMeasuredDimension(resolveSize(m_ViewDimensions.x, widthMeasureSpec), resolveSize(m_ViewDimensions.y, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        FrameLayout.LayoutParams sourceSectionLp = (FrameLayout.LayoutParams) m_SourceSection.getLayoutParams();
        FrameLayout.LayoutParams textSectionLp = (FrameLayout.LayoutParams) m_ContentTextView.getLayoutParams();
        int nSourceSectionH = m_SourceSection.getMeasuredHeight();

        sourceSectionLp.leftMargin = s_nLeftPadding;
        sourceSectionLp.topMargin = s_nTopPadding;
        sourceSectionLp.rightMargin = s_nRightPadding;

        textSectionLp.leftMargin = s_nLeftPadding;
        // Places the text just below the source strip using its measured height, so onMeasure must
        // have run; all margins are written before super.onLayout so that layout pass sees them.
        textSectionLp.topMargin = s_nTopPadding + nSourceSectionH + sourceSectionLp.bottomMargin;
        textSectionLp.rightMargin = s_nRightPadding;
        textSectionLp.bottomMargin = s_nBottomPadding;

        super.onLayout(changed, l, t, r, b);
    }

}
