/*
 * Presents an image-with-caption overlay cell whose content arrives directly through the
 * ICustomFeedView setters instead of being read from FeedData. setColumnSpan fixes a one- or
 * two-column size, and onMeasure lets explicit layout params override that size. Both then push
 * the final size to the image through adjustDimensions. The caption is held to two bottom-aligned
 * lines. The caption setter and the play-icon toggle both call calculatePlayIconMarginBottom,
 * which moves the video view only once text and an enabled play icon are both present, so the two
 * setters may be called in either order.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FeedGridViewImageCaptionOverlay_custom extends FeedGridViewImageCaptionOverlay implements
        ICustomFeedView {
    protected float m_fImageRatio = 1.78f;
    private int m_nColSpan = 2;
    /**
     * Holds the last caption text, so the play-icon margin can be recomputed when enablePlayIcon
     * is called after setContentText.
     */
    private CharSequence m_Content;
    private boolean m_bEnablePlayIcon;

    public FeedGridViewImageCaptionOverlay_custom(Context context) {
        this(context, null);
    }

    public FeedGridViewImageCaptionOverlay_custom(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedGridViewImageCaptionOverlay_custom(Context context, AttributeSet attrs,
            int nDefStyle) {
        super(context, attrs, nDefStyle);

        m_ContentTextView.setMaxLines(2);
        m_ContentTextView.setGravity(Gravity.BOTTOM);
    }

    @Override
    public void setImageRatio(float fImageRatio) {
    }

    @Override
    public void setContentImage(Bitmap bitmap) {
        // Setting an image also sets the cell's background color to transparent.
        m_FeedImageWithOverlay.setImage(bitmap, null);
        setBackgroundColor(android.graphics.Color.TRANSPARENT);
    }

    @Override
    public void setContentImage(Drawable drawable) {
        m_FeedImageWithOverlay.setImage(drawable, null);
        setBackgroundColor(android.graphics.Color.TRANSPARENT);
    }

    @Override
    public void setContentText(CharSequence content) {
        m_ContentText.setText(content);
        m_Content = content;
        calculateTextSectionHeight();
        calculatePlayIconMarginBottom();
    }

    @Override
    public void setAvatarIcon(Bitmap bitmap) {
    }

    @Override
    public void setAvatarIcon(Drawable drawable) {
    }

    @Override
    public void setFooterIcon(Bitmap bitmap) {
        m_FooterLike.setFooterIcon(bitmap);
    }

    @Override
    public void setFooterIcon(Drawable drawable) {
        m_FooterLike.setFooterIcon(drawable);
    }

    @Override
    public void setFooterText(CharSequence footer) {
        m_FooterLike.setFooterText(footer);
    }

    @Override
    public void setColumnSpan(int nColSpan) {
        // Spans outside 1..2 are ignored, which leaves the previous span and size in place.
        if (nColSpan < 1 || nColSpan > 2)
            return;

        m_nColSpan = nColSpan;
        m_ViewDimensions.x = FeedGridLayoutHelper.getFeedViewFullWidthByColSpan(m_nColSpan);

        if (m_nColSpan == 1) {
            m_fImageRatio = -100f;

            final float fLevel = FeedGridLayoutHelper.getSmallestHeightLevel();
            // One column: the height is the width times the helper's smallest height level.
            m_ViewDimensions.y = Math.round(m_ViewDimensions.x * fLevel);
        } else if (m_nColSpan == 2) {
            m_fImageRatio = 1.78f;
            // Two columns: the height follows 16:9. For example, a 720-pixel width gives 720 /
            // 1.78 = 404.49, rounded to 404.
            m_ViewDimensions.y = Math.round(m_ViewDimensions.x / m_fImageRatio);
        }

        adjustDimensions();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int nWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int nHeight = MeasureSpec.getSize(heightMeasureSpec);

        final ViewGroup.LayoutParams params = getLayoutParams();

        // WRAP_CONTENT or missing params leave the size from setColumnSpan untouched. MATCH_PARENT
        // takes the size the parent offers, and a positive value is used as given.
        if (null != params) {
            if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                m_ViewDimensions.x = nWidth;
            } else if (params.width > 0) {
                m_ViewDimensions.x = params.width;
            }

            if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                m_ViewDimensions.y = nHeight;
            } else if (params.height > 0) {
                m_ViewDimensions.y = params.height;
            }
        }

        adjustDimensions();

        // Both specs are forced to EXACTLY, so the superclass lays out its children at the chosen
        // size whatever mode the parent passed.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(m_ViewDimensions.x, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(m_ViewDimensions.y, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void adjustDimensions() {
        m_FeedImageWithOverlay.onDimensionsChanged(m_ViewDimensions.x, m_ViewDimensions.y);
    }

    @Override
    public void enablePlayIcon(boolean bEnable) {
        m_FeedVideo.showPlayIcon(bEnable, this);
        // The flag must be stored before the recompute, because calculatePlayIconMarginBottom
        // reads m_bEnablePlayIcon.
        m_bEnablePlayIcon = bEnable;
        calculatePlayIconMarginBottom();
    }

    private void calculatePlayIconMarginBottom() {
        // Calculate play icon margin bottom.
        boolean isMarginNeedBeenCal = m_Content != null && m_bEnablePlayIcon;
        if (isMarginNeedBeenCal) {
            // The line count is estimated for the current span. The margin then adds medium
            // margin, footer height, extra-small margin, the text size times at most two lines,
            // and spacing. Example: 3 estimated lines with 30-pixel text contribute 60. Turning
            // the icon off leaves the earlier margin as it was.
            int lineCount = FeedGridLayoutHelper.getApproxLineCount(m_Content, m_nColSpan,
                    this.m_ContentTextView);
            int videoMarginBottom = FeedGridLayoutHelper.getMarginMedium()
                    + FeedGridLayoutHelper.getFeedViewFooterHeight()
                    + FeedGridLayoutHelper.getMarginExtraSmall()
                    + Math.round(m_ContentTextView.getTextSize() * Math.min(2, lineCount))
                    + FeedGridLayoutHelper.getMarginSpacing();
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) m_FeedVideoView
                    .getLayoutParams();
            param.bottomMargin = videoMarginBottom;
        }
    }

    @Override
    protected boolean shouldShowPromoteBanner() {
        return false;
    }
}
