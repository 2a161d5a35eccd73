/*
 * Lays out the card in two columns, with the square content image on the left and the text on the
 * right at the same height. The constructor replaces the image size with the two-column size,
 * fixes the view and text height to the image height, and sets up a tinted, rotated arrow next to
 * the avatar. onMeasure gives the text whatever width the image leaves, and onLayout shifts the
 * text right by the measured image width.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.htc.libfeedframework.FeedData;

class FeedGridViewLowResImageAvatar_TwoColumn extends FeedGridViewLowResImageAvatar
{
    private static final int s_nLeftPadding = FeedGridLayoutHelper.getMarginMedium();
    private static final int s_nTopPadding = FeedGridLayoutHelper.getMarginMedium();
    private static final int s_nRightPadding = FeedGridLayoutHelper.getMarginSmall();
    private static final int s_nBottomPadding = FeedGridLayoutHelper.getMarginMedium();

    public FeedGridViewLowResImageAvatar_TwoColumn(Context context) 
    {
        this(context, null);
    }
    
    public FeedGridViewLowResImageAvatar_TwoColumn(Context context, AttributeSet attrs) 
    {
        this(context, attrs, 0);
    }
        
    public FeedGridViewLowResImageAvatar_TwoColumn(Context context, AttributeSet attrs, int nDefStyle) 
    {
        super(context, attrs, nDefStyle);
        int nImageSize = FeedGridLayoutHelper.getLowResImageDimensions_2col();
        m_ImageSectionDimension.set(nImageSize, nImageSize);
        // The FeedImage is told again because the base constructor gave it the one-column size.
        m_ContentImage.onDimensionsChanged(m_ImageSectionDimension.x, m_ImageSectionDimension.y);

        m_ViewDimensions.x = FeedGridLayoutHelper.getFeedViewFullWidthByColSpan(2);
        // Height is fixed here to the image height and onMeasure never changes it, so
        // getDimensionHeight always reports the image height.
        m_ViewDimensions.y = m_ImageSectionDimension.y;
        
        m_TextSectionDimension.y = m_ImageSectionDimension.y;
        
        ImageView smallTriangleImageView = (ImageView) findViewById(R.id.small_triangle);
        // SRC_ATOP tints only the arrow's visible pixels with the card colour.
        smallTriangleImageView.setColorFilter(FeedGridLayoutHelper.getStandardColor(), PorterDuff.Mode.SRC_ATOP);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) smallTriangleImageView.getLayoutParams();
        // Centres the arrow on the avatar: medium margin plus half the avatar size, minus half the
        // arrow size. With a margin of 16, avatar 48 and arrow 12, that is 16 + 24 - 6 = 34.
        param.topMargin = FeedGridLayoutHelper.getMarginMedium() + (FeedGridLayoutHelper.getAvatarImageSizeMeduim() / 2) - (FeedGridLayoutHelper.getSmallTriangleSize() / 2);
        Bitmap smallTriangleBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.common_feed_arrow);
        smallTriangleImageView.setImageBitmap(FeedGridLayoutHelper.rotateBitmap(smallTriangleBmp, 270));
        // The decoded source bitmap is recycled once the rotated result has been set on the view.
        smallTriangleBmp.recycle();
    }

    @Override
    protected int getLayoutResource()
    {
        return R.layout.specific_feedgridview_lowres_image_avatar_two_column;
    }
    
    @Override
    protected void setDataInternal(FeedData feedData)
    {
        super.setDataInternal(feedData);

        // Unlike the one-column variant, the line cap here depends only on the line height and not
        // on the text of the data.
        int nMaxLineCount = FeedGridLayoutHelper.getMaxLine_TwoCol_LowRes(FeedGridLayoutHelper.getTextViewLineHeight(m_ContentTextView), true);
        m_ContentTextView.setMaxLines(nMaxLineCount);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int nWidth = MeasureSpec.getSize(widthMeasureSpec);
        m_ViewDimensions.x = nWidth;
        // The text takes the remaining width, so a 600 px view with a 200 px image leaves 400 px.
        m_TextSectionDimension.x = m_ViewDimensions.x - m_ImageSectionDimension.x;
        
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
        int imageSectionW = m_ContentImageSection.getMeasuredWidth();
        FrameLayout.LayoutParams textSectionLp = (FrameLayout.LayoutParams)m_ContentTextSection.getLayoutParams();

        // The left margin equals the image's measured width, so the text section starts where the
        // image ends.
        textSectionLp.leftMargin = imageSectionW;
        
        super.onLayout(changed, l, t, r, b);
    }
    
    
}
