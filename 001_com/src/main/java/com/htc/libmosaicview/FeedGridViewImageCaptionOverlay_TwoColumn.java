/*
 * Lays out a two-column feed cell whose caption sits over the image. The cell's height is its
 * width divided by an image ratio, and that ratio is picked from the item's image size.
 * setDataInternal picks the ratio and, for items carrying meta flag 8, moves the video view up
 * above the footer and the caption. onMeasure then turns the width into a height. The ratio goes
 * back to 1.78 when the view enters the recycle bin, so a reused view starts from that default
 * until new data arrives.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.htc.libfeedframework.FeedData;
import com.htc.libfeedframework.util.RecycleBin;

class FeedGridViewImageCaptionOverlay_TwoColumn extends FeedGridViewImageCaptionOverlay {
    protected float m_fImageRatio = 1.78f;

    public FeedGridViewImageCaptionOverlay_TwoColumn(Context context) {
        this(context, null);
    }

    public FeedGridViewImageCaptionOverlay_TwoColumn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedGridViewImageCaptionOverlay_TwoColumn(Context context, AttributeSet attrs,
            int nDefStyle) {
        super(context, attrs, nDefStyle);

        m_ContentTextView.setMaxLines(2);

        // Seeds the width from the two-column span before any measure pass; onMeasure later
        // replaces it with the measured width.
        m_ViewDimensions.x = FeedGridLayoutHelper.getFeedViewFullWidthByColSpan(2);
    }

    @Override
    protected int getLayoutByResourceId() {
        return R.layout.specific_feedgridview_image_caption_overlay;
    }

    @Override
    protected void setDataInternal(FeedData feedData) {
        super.setDataInternal(feedData);

        int nWidth = m_FeedData.getIntExtra("image_width", 0);
        int nHeight = m_FeedData.getIntExtra("image_height", 0);

        if (nWidth != 0 && nHeight != 0) {

            // Example: a 1200x800 image gives 1.5, which is below 1.6, so 3:2 is used; 1920x1080
            // gives about 1.78 and keeps 16:9. A zero width or height skips the division entirely.
            float fRatio = (float) nWidth / (float) nHeight;
            if (fRatio < 1.6)
                m_fImageRatio = 1.50f; // 3:2 aspect-ratio.
            else
                m_fImageRatio = 1.78f; // 16:9 aspect ratio.
        } else {
            m_fImageRatio = 1.78f;
        }

        // video flag
        if (m_FeedData.containsMetaFlag(8)) {
            // The margin stacks medium margin, footer height, extra-small margin, up to two
            // caption lines and spacing, so the video view sits above the caption and the footer.
            // The line count is capped at 2 to match setMaxLines(2).
            int videoMarginBottom = FeedGridLayoutHelper.getMarginMedium()
                    + FeedGridLayoutHelper.getFeedViewFooterHeight()
                    + FeedGridLayoutHelper.getMarginExtraSmall()
                    + Math.round(getLineHeight() * Math.min(2, getLineCount()))
                    + FeedGridLayoutHelper.getMarginSpacing();
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) m_FeedVideoView
                    .getLayoutParams();
            param.bottomMargin = videoMarginBottom;
        }
    }

    @Override
    protected int getLineCount() {
        return FeedGridLayoutHelper.getApproxLineCount(m_FeedData, 2, m_ContentTextView);
    }

    @Override
    public void onAddToBin(RecycleBin bin) {
        super.onAddToBin(bin);

        m_fImageRatio = 1.78f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int nWidth = MeasureSpec.getSize(widthMeasureSpec);

        m_ViewDimensions.x = nWidth;
        // Example: a 720-pixel width with ratio 1.78 gives 404.49, rounded to 404; with ratio 1.5
        // it gives 480.
        m_ViewDimensions.y = Math.round(m_ViewDimensions.x / m_fImageRatio);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The override lasts only until the next setDataInternal or recycle, since both overwrite the
     * ratio, so it must be called after data is set. It takes effect on the next measure pass.
     */
    public void overrideImageRatio(float fRatio) {
        m_fImageRatio = fRatio;
    }
}
