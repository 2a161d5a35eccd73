/*
 * Lays out a one-column image-with-caption cell whose total height is its width times a height
 * level. setDataInternal sorts the item's image into 3:2 or square and caps the caption's line
 * count to what that shape allows. It then derives the height level from the ratio and the
 * resulting text height. onMeasure splits that height into an image section on top and a text
 * section below. alignHeightLevel lets a caller raise the level but never lower it.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.util.AttributeSet;

import com.htc.libfeedframework.FeedData;

class FeedGridViewImageCaption_OneColumn extends FeedGridViewImageCaption {
    protected float m_fHeightLevel;

    public FeedGridViewImageCaption_OneColumn(Context context) {
        this(context, null);
    }

    public FeedGridViewImageCaption_OneColumn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedGridViewImageCaption_OneColumn(Context context, AttributeSet attrs, int nDefStyle) {
        super(context, attrs, nDefStyle);

        // Seeds a one-column width before the first measure; onMeasure overwrites it with the
        // measured width.
        m_ViewDimensions.x = FeedGridLayoutHelper.getFeedViewFullWidthByColSpan(1);
    }

    @Override
    protected int getLayoutByResourceID() {
        return R.layout.specific_feedgridview_image_caption;
    }

    @Override
    protected void setDataInternal(FeedData feedData) {
        super.setDataInternal(feedData);

        int nWidth = m_FeedData.getIntExtra("image_width", 0);
        int nHeight = m_FeedData.getIntExtra("image_height", 0);

        if (nWidth != 0 && nHeight != 0) {

            float fRatio = (float) nWidth / (float) nHeight;

            // Example: 1000x800 gives 1.25, which is at or above 1.2, so 3:2 (1.5) is used.
            // 800x800 gives 1.0 and stays square, as do items with missing sizes.
            if (fRatio >= 1.2)
                m_fImageRatio = 1.5f;
            else
                // square aspect-ratio
                m_fImageRatio = 1.0f;

        } else {
            m_fImageRatio = 1.0f;
        }

        final int lineHeight = m_ContentTextView.getLineHeight();

        int nMaxLineCount = FeedGridLayoutHelper.getMaxLine_News_OneColumn(m_fImageRatio,
                lineHeight, false);
        int lineCount = FeedGridLayoutHelper.getApproxLineCount(m_FeedData, 1, m_ContentTextView);

        // The lines shown are the smaller of the estimated content lines and the maximum for this
        // image shape. The height level is computed from exactly that many lines, so the text and
        // the box agree.
        int nTextLineCount = Math.min(nMaxLineCount, lineCount);
        m_ContentTextView.setMaxLines(nTextLineCount);
        m_fHeightLevel = FeedGridLayoutHelper.getHeightLevel_News(m_fImageRatio, lineHeight
                * nTextLineCount, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass pass runs first, and the size it records is replaced by
        // setMeasuredDimension at the end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int nWidth = MeasureSpec.getSize(widthMeasureSpec);

        m_ViewDimensions.x = nWidth;
        m_ViewDimensions.y = Math.round(m_ViewDimensions.x * m_fHeightLevel);

        // measure image section
        final int nNewImageHeight = (int) (m_ViewDimensions.x / m_fImageRatio);
        m_ImageSectionDimension.set(m_ViewDimensions.x, nNewImageHeight);
        m_ContentImage
                .onDimensionsChanged(m_ImageSectionDimension.x, m_ImageSectionDimension.y);

        // measure text section
        m_TextSectionDimension.set(m_ViewDimensions.x, m_ViewDimensions.y
                - m_ImageSectionDimension.y);

        // Each section is re-measured only when its size changed, which skips the work on repeated
        // passes.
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

    @Override
    public boolean alignHeightLevel(float fRatio) {
        boolean bChanged = false;

        // A zero level, or one not above the current level, is ignored and reports no change.
        // Example: a current level of 1.2 asked for 1.4 becomes 1.4 and returns true.
        if (fRatio == 0 || fRatio <= m_fHeightLevel) {
            return bChanged;
        }

        m_fHeightLevel = fRatio;

        bChanged = true;

        return bChanged;
    }

    @Override
    public float getHeightLevel() {
        return m_fHeightLevel;
    }

    /**
     * Sets the ratio and level directly and pins the caption to two lines; the next
     * setDataInternal recomputes all three.
     */
    public void overrideLevel(float fImageRatio, float fHeightLevel) {
        m_fImageRatio = fImageRatio;
        m_fHeightLevel = fHeightLevel;

        m_ContentTextView.setMaxLines(2);
    }
}
