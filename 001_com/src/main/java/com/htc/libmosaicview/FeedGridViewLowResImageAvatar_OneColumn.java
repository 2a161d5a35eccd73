/*
 * Lays out the card in a single column, content image on top and text below, with its height
 * derived from a height level, a ratio of height to width. setDataInternal caps the text lines and
 * computes the level from the resulting text height. alignHeightLevel lets a caller raise that
 * level, onMeasure turns it into a pixel height and exact child sizes, and onLayout sets the child
 * margins before the FrameLayout places them.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.htc.libfeedframework.FeedData;

class FeedGridViewLowResImageAvatar_OneColumn extends FeedGridViewLowResImageAvatar
{
    /**
     * Paddings are read once, when the class loads, and are shared by every instance.
     */
    private static final int s_nLeftPadding = FeedGridLayoutHelper.getMarginMedium();
    private static final int s_nTopPadding = FeedGridLayoutHelper.getMarginLarge();
    private static final int s_nRightPadding = FeedGridLayoutHelper.getMarginSmall();
    private static final int s_nBottomPadding = FeedGridLayoutHelper.getMarginLarge();
    
    /**
     * Read by onMeasure, so it must be set by setDataInternal or alignHeightLevel before a measure
     * pass; until then it is 0 and the view measures 0 high.
     */
    protected float m_fHeightLevel;
    
    public FeedGridViewLowResImageAvatar_OneColumn(Context context) 
    {
        this(context, null);
    }
    
    public FeedGridViewLowResImageAvatar_OneColumn(Context context, AttributeSet attrs) 
    {
        this(context, attrs, 0);
    }
        
    public FeedGridViewLowResImageAvatar_OneColumn(Context context, AttributeSet attrs, int nDefStyle) 
    {
        super(context, attrs, nDefStyle);
        
        // Provisional width until the first onMeasure replaces it with the real one.
        m_ViewDimensions.x = FeedGridLayoutHelper.getFeedViewFullWidthByColSpan(1);
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.specific_feedgridview_lowres_image_avatar_one_column;
    }
    
    @Override
    protected void setDataInternal(FeedData feedData)
    {
        super.setDataInternal(feedData);
        
        int nTextLineHeight = m_ContentTextView.getLineHeight();
        // The line count is the smaller of the layout cap and the estimate for this data. For
        // example, with a 40 px line height, a cap of 5 and an estimate of 3, three lines are kept
        // and 120 px of text height goes into the height level.
        int nMaxLineCount = FeedGridLayoutHelper.getMaxLine_Social_OneColumn(-1f, nTextLineHeight);
        
        int nApproxLineCount = FeedGridLayoutHelper.getApproxLineCount(m_FeedData, 1, m_ContentTextView);
        int nLineCount = Math.min(nMaxLineCount, nApproxLineCount);
        m_ContentTextView.setMaxLines(nLineCount);
        m_fHeightLevel = FeedGridLayoutHelper.getHeightLevel_Social(-1f, nTextLineHeight * nLineCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int nWidth = MeasureSpec.getSize(widthMeasureSpec);
        m_ViewDimensions.x = nWidth;
        // Height is the level times the width, rounded; a width of 400 at level 1.25 gives 500.
        m_ViewDimensions.y = Math.round(m_fHeightLevel * m_ViewDimensions.x);
        
        m_TextSectionDimension.x = m_ViewDimensions.x - s_nLeftPadding - s_nRightPadding;
        // The text section gets whatever height is left below the image. With height 500, top and
        // bottom padding 24, image 100 and medium margin 16, that leaves 500 - 24 - 100 - 16 - 24
        // = 336.
        m_TextSectionDimension.y = m_ViewDimensions.y - s_nTopPadding - m_ImageSectionDimension.y - FeedGridLayoutHelper.getMarginMedium() - s_nBottomPadding;
        
        // Children are measured again with EXACTLY specs only when their measured size differs
        // from the target.
        if(m_ContentImageSection.getMeasuredWidth() != m_ImageSectionDimension.x || m_ContentImageSection.getMeasuredHeight() != m_ImageSectionDimension.y)
            m_ContentImageSection.measure(MeasureSpec.makeMeasureSpec(m_ImageSectionDimension.x, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(m_ImageSectionDimension.y, MeasureSpec.EXACTLY));
        if(m_ContentTextSection.getMeasuredWidth() != m_TextSectionDimension.x || m_ContentTextSection.getMeasuredHeight() != m_TextSectionDimension.y)
            m_ContentTextSection.measure(MeasureSpec.makeMeasureSpec(m_TextSectionDimension.x, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(m_TextSectionDimension.y, MeasureSpec.EXACTLY));
        
        setMeasuredDimension(resolveSize(m_ViewDimensions.x, widthMeasureSpec), resolveSize(m_ViewDimensions.y, heightMeasureSpec));
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        FrameLayout.LayoutParams imageSectionLp = (FrameLayout.LayoutParams)m_ContentImageSection.getLayoutParams();
        FrameLayout.LayoutParams textSectionLp = (FrameLayout.LayoutParams)m_ContentTextSection.getLayoutParams();
        int nImageSectionHeight = m_ContentImageSection.getMeasuredHeight();
        
        imageSectionLp.leftMargin = s_nLeftPadding;
        imageSectionLp.topMargin = s_nTopPadding;
        
        textSectionLp.leftMargin = s_nLeftPadding;
        // The text starts below the top padding, the image height and the image's own bottom
        // margin.
        textSectionLp.topMargin = s_nTopPadding + nImageSectionHeight + imageSectionLp.bottomMargin;
        textSectionLp.rightMargin = s_nRightPadding;
        textSectionLp.bottomMargin = s_nBottomPadding;
        
        // The margins are set before the FrameLayout positions its children so that it uses them.
        super.onLayout(changed, l, t, r, b);
    }
    
    @Override
    public boolean alignHeightLevel(float fRatio)
    {
        boolean bRequestLayout = false;
        // The level only ever grows, and a ratio of 0 is ignored. From level 0.8, a ratio of 1.0
        // sets the level and returns true so the caller can request layout; a ratio of 0.6 returns
        // false and changes nothing.
        if(fRatio != 0f && !(fRatio <= m_fHeightLevel))
        {
            bRequestLayout = true;
            m_fHeightLevel = fRatio;
        }
        return bRequestLayout;
    }

    @Override
    public float getHeightLevel() 
    {
        return m_fHeightLevel;
    }
}
