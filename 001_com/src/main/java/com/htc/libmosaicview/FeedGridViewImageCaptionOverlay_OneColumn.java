/*
 * One-column caption-overlay card whose height follows the image's aspect ratio. setDataInternal
 * turns the image size into a height level, and onMeasure multiplies that level by the offered
 * width. alignHeightLevel lets a taller level raise it, so cards can share one height.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.htc.libfeedframework.FeedData;

class FeedGridViewImageCaptionOverlay_OneColumn extends FeedGridViewImageCaptionOverlay {

    /**
     * Card height as a fraction of its width. It only grows through alignHeightLevel until
     * setDataInternal sets it again.
     */
    protected float 			m_fHeightLevel;

    public
    FeedGridViewImageCaptionOverlay_OneColumn(Context context) {
        this(context, null);
    }

    public
    FeedGridViewImageCaptionOverlay_OneColumn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public
    FeedGridViewImageCaptionOverlay_OneColumn(Context context, AttributeSet attrs, int nDefStyle) {
        super(context, attrs, nDefStyle);

        m_ContentTextView.setMaxLines(2);
        // Initial width for a one-column span. onMeasure replaces it with the width offered by the
        // parent.
        m_ViewDimensions.x = FeedGridLayoutHelper.getFeedViewFullWidthByColSpan(1);

    }
    @Override
    protected int getLayoutByResourceId()
    {
        return R.layout.specific_feedgridview_image_caption_overlay;
    }

    @Override
    protected void setDataInternal(FeedData feedData) {
        super.setDataInternal(feedData);

        final int nWidth = m_FeedData.getIntExtra("image_width", 0);
        final int nHeight = m_FeedData.getIntExtra("image_height", 0);
        // A missing or zero size falls back to a square ratio. For example, 800 by 600 gives
        // 1.333.
        final float fRatio = (nWidth != 0 && nHeight != 0) ? ((float)nWidth) / nHeight : 1.0f;
        m_fHeightLevel = FeedGridLayoutHelper.getHeightLevel_News(fRatio, 2, true);

        if(m_FeedData.containsMetaFlag(8)){
            // Same sum as calculateTextSectionHeight, so the play icon sits just above the caption
            // section.
            int videoMarginBottom = FeedGridLayoutHelper.getMarginMedium()
                    + FeedGridLayoutHelper.getFeedViewFooterHeight()
                    + FeedGridLayoutHelper.getMarginExtraSmall()
                    + Math.round((float) getLineHeight() * Math.min(2, getLineCount()))
                    + FeedGridLayoutHelper.getMarginSpacing();
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)m_FeedVideoView.getLayoutParams();
            param.bottomMargin = videoMarginBottom;
        }
    }

    @Override
    protected int getLineCount(){
        // Estimate for a single column. Where it is used, it is capped at two lines.
        return FeedGridLayoutHelper.getApproxLineCount(m_FeedData, 1, m_ContentTextView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int nWidth = MeasureSpec.getSize(widthMeasureSpec);
        m_ViewDimensions.x = nWidth;
        // For example, level 0.75 and width 1080 give height 810. This must be set before super,
        // because the base onMeasure sizes the children from m_ViewDimensions.
        m_ViewDimensions.y = Math.round(m_fHeightLevel * m_ViewDimensions.x);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean alignHeightLevel(float fLevel)
    {
        boolean bln = false;
        // Zero is ignored, and the level only ever rises. With 0.75 stored, 0.9 is adopted and
        // returns true, while 0.6 returns false.
        if (fLevel != 0
                && !(fLevel <= m_fHeightLevel))
        {
            bln = true;
            m_fHeightLevel = fLevel;
        }
        return bln;
    }

    @Override
    public float getHeightLevel() {
        return m_fHeightLevel;
    }

}
