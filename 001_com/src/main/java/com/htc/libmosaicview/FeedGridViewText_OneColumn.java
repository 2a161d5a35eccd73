/*
 * Lays out a text-only feed tile one grid column wide whose height follows from a height level, a
 * ratio of height to width. setDataInternal must run before measuring: it caps the content lines
 * and derives m_fHeightLevel from the text height. onMeasure then multiplies that ratio by the
 * given width and gives the content text whatever height remains after padding, margin and footer.
 * alignHeightLevel lets a caller raise the ratio afterwards, so the tile can only grow taller.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.libfeedframework.FeedData;

/* package private */ class FeedGridViewText_OneColumn extends FeedGridViewText
{
    //layout related
    protected float m_fHeightLevel;

    // region Constructor
    public FeedGridViewText_OneColumn(Context context)
    {
        this(context, null);
    }

    public FeedGridViewText_OneColumn(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FeedGridViewText_OneColumn(Context context, AttributeSet attrs, int nDefStyle)
    {
        super(context, attrs, nDefStyle);
        // Starting width only; onMeasure replaces it with the width the parent gives.
        m_ViewDimensions.x = FeedGridLayoutHelper.getFeedViewFullWidthByColSpan(1);
    }

    // endregion

    @Override
    protected void setDataInternal(FeedData feedData)
    {
        super.setDataInternal(feedData);

        int nLineHeight = m_ContentTextView.getLineHeight();
        int nMaxLineCount = FeedGridLayoutHelper.getMaxLine_News_OneColumn(0, nLineHeight, false);
        int nLineCount = FeedGridLayoutHelper.getApproxLineCount(m_FeedData, 1, m_ContentTextView);
        // Keeps the smaller of the estimated line count and the most that fits, e.g. 7 estimated
        // lines against a cap of 5 keeps 5.
        int nTextLineCount = Math.min(nMaxLineCount, nLineCount);

        m_ContentTextView.setMaxLines(nTextLineCount);

        // The level comes from the visible text height alone, e.g. 5 lines at 40 px pass 200 px to
        // the helper.
        m_fHeightLevel = FeedGridLayoutHelper.getHeightLevel_News(0, nTextLineCount * nLineHeight, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int nWidth = MeasureSpec.getSize(widthMeasureSpec);
        m_ViewDimensions.x = nWidth;
        // Height follows the width: a level of 0.75 at 400 px wide gives 300 px. While
        // m_fHeightLevel is still 0, because no data has been set, the tile measures 0 px tall.
        m_ViewDimensions.y = Math.round(m_fHeightLevel * m_ViewDimensions.x);

        m_FooterDimensions.x = m_ViewDimensions.x - s_nLeftPadding - s_nRightPadding;
        m_TextDimensions.x = m_ViewDimensions.x - s_nLeftPadding - s_nRightPadding;
        // Content text takes what is left once padding, the large margin and the footer height
        // already held in m_FooterDimensions.y are taken off.
        m_TextDimensions.y = m_ViewDimensions.y - s_nTopPadding - FeedGridLayoutHelper.getMarginLarge() - m_FooterDimensions.y - s_nBottomPadding;

        // Children are re-measured only when their size has changed, which saves a measure pass on
        // repeat layouts.
        if (m_ContentTextView.getMeasuredWidth() != m_TextDimensions.x || m_ContentTextView.getMeasuredHeight() != m_TextDimensions.y)
        {
            m_ContentTextView.measure(MeasureSpec.makeMeasureSpec(m_TextDimensions.x, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(m_TextDimensions.y, MeasureSpec.EXACTLY));
        }
        if (m_FooterTextView.getMeasuredWidth() != m_FooterDimensions.x || m_FooterTextView.getMeasuredHeight() != m_FooterDimensions.y)
        {
            m_FooterTextView.measure(MeasureSpec.makeMeasureSpec(m_FooterDimensions.x, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(m_FooterDimensions.y, MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(resolveSize(m_ViewDimensions.x, widthMeasureSpec), resolveSize(m_ViewDimensions.y, heightMeasureSpec));
    }

    @Override
    public boolean alignHeightLevel(float fRatio)
    {
        boolean bIsUpdated = false;
        // Zero is ignored and the level never shrinks: with a level of 0.6, a ratio of 0.8 raises
        // it and returns true, while 0.5 leaves it and returns false.
        if (!(fRatio == 0 || fRatio <= m_fHeightLevel))
        {
            m_fHeightLevel = fRatio;
            bIsUpdated = true;
        }
        return bIsUpdated;
    }

    @Override
    public float getHeightLevel()
    {
        return m_fHeightLevel;
    }
}
