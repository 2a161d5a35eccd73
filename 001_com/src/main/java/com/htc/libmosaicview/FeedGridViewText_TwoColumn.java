/*
 * Lays out a text-only feed tile two grid columns wide whose height is built up from its content
 * rather than from a ratio. The content view is capped at five lines in the constructor.
 * setDataInternal turns the estimated line count into a fixed text height. onMeasure stacks
 * padding, that text height, the large margin and the footer into the tile height, then measures
 * the children to exactly those sizes.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.libfeedframework.FeedData;

/* package private */ class FeedGridViewText_TwoColumn extends FeedGridViewText
{

    // region Constructor
    public FeedGridViewText_TwoColumn(Context context)
    {
        this(context, null);
    }

    public FeedGridViewText_TwoColumn(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FeedGridViewText_TwoColumn(Context context, AttributeSet attrs, int nDefStyle)
    {
        super(context, attrs, nDefStyle);

        // constant config value
        m_ContentTextView.setMaxLines(5);
        m_ViewDimensions.x = FeedGridLayoutHelper.getFeedViewFullWidthByColSpan(2);
    }

    // endregion

    @Override
    protected void setDataInternal(FeedData feedData)
    {
        super.setDataInternal(feedData);

        int nLineCount = FeedGridLayoutHelper.getApproxLineCount(m_FeedData, 2, m_ContentTextView);
        // Uses the same cap of five that the constructor sets on the view; e.g. 3 estimated lines
        // at 40 px give a 120 px text height. Changing one cap without the other lets the text
        // height and max lines disagree.
        int nContentTextHeight = Math.min(5, nLineCount) * FeedGridLayoutHelper.getTextViewLineHeight(m_ContentTextView);
        m_TextDimensions.y = nContentTextHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int nWidth = MeasureSpec.getSize(widthMeasureSpec);
        m_ViewDimensions.x = nWidth;
        m_TextDimensions.x = m_ViewDimensions.x - s_nLeftPadding - s_nRightPadding;
        m_FooterDimensions.x = m_ViewDimensions.x - s_nLeftPadding - s_nRightPadding;
        // Height adds up from the text height fixed in setDataInternal, so it reflects the last
        // data set, not the width.
        m_ViewDimensions.y = s_nTopPadding + m_TextDimensions.y + FeedGridLayoutHelper.getMarginLarge() + m_FooterDimensions.y + s_nBottomPadding;

        // Re-measured only when the computed size differs from the current one.
        if (m_ContentTextView.getMeasuredWidth() != m_TextDimensions.x || m_ContentTextView.getMeasuredHeight() != m_TextDimensions.y)
        {
            m_ContentTextView.measure(MeasureSpec.makeMeasureSpec(m_TextDimensions.x, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(m_TextDimensions.y, MeasureSpec.EXACTLY));
        }
        if (m_FooterTextView.getMeasuredWidth() != m_FooterDimensions.x || m_FooterTextView.getMeasuredHeight() != m_FooterDimensions.y)
        {
            m_FooterTextView.measure(MeasureSpec.makeMeasureSpec(m_FooterDimensions.x, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(m_FooterDimensions.y, MeasureSpec.EXACTLY));
        }

        // resolveSize lets a tighter parent spec shrink the computed size.
        setMeasuredDimension(resolveSize(m_ViewDimensions.x, widthMeasureSpec), resolveSize(m_ViewDimensions.y, heightMeasureSpec));
    }
}
