/*
 * Renders a feed card with a content image, an avatar image, primary text, a footer with a like
 * count and an optional play icon, inflated from a layout that subclasses may replace. The
 * constructor inflates the layout, finds the child views and wraps them in FeedImage, FeedText,
 * FeedFooterLike and FeedVideo helpers. setDataInternal, bindInternal and updateInternal then push
 * FeedData fields into those helpers. Images arrive per numeric area through the two
 * setImageInternal overloads and go to the matching helper, while getAreaDimensions gives the
 * loader the target size. onAddToBin clears everything for reuse and onRemoveFromBin restores the
 * text styles and placeholder colour.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.htc.libfeedframework.FeedData;
import com.htc.libfeedframework.image.FeedImageDataImpl;
import com.htc.libfeedframework.util.RecycleBin;

/**
 * Neither height-level method here takes part in alignment, and getDimensionHeight reports
 * m_ViewDimensions.y, which this class never sets, so it stays 0 unless a subclass fills it in.
 */
class FeedGridViewLowResImageAvatar extends FeedGridViewBase
{
    
    /**
     * View and text sizes are overwritten by subclasses in onMeasure, while the image and avatar
     * sizes are fixed at construction and handed to the FeedImage wrappers.
     */
    protected Point m_ViewDimensions = new Point(0, 0);
    protected Point m_AvatarDimensions = new Point(0, 0);
    protected Point m_ImageSectionDimension = new Point(0, 0);
    protected Point m_TextSectionDimension = new Point(0, 0);

    protected final LinearLayout m_ContentTextSection;
    protected final FeedSpanText m_ContentTextView;
    protected final FeedText m_ContentText;
    
    protected final FeedViewFooterWithLike m_FooterTextView;
    protected final FeedFooterLike m_FooterLike;
    
    protected final FrameLayout m_ContentImageSection;
    protected final ImageView m_AvatarImageView;
    protected final FeedImage m_AvatarImage;
    protected final ImageView m_ContentImageView;
    protected final FeedImage m_ContentImage;
    protected final FeedVideo m_FeedVideo;
        
    public FeedGridViewLowResImageAvatar(Context context) 
    {
        this(context, null);
    }
    
    public FeedGridViewLowResImageAvatar(Context context, AttributeSet attrs) 
    {
        this(context, attrs, 0);
    }
        
    public FeedGridViewLowResImageAvatar(Context context, AttributeSet attrs, int nDefStyle) 
    {
        super(context, attrs, nDefStyle);
        LayoutInflater convertView = LayoutInflater.from(context);
        // Inflation must come before the findViewById calls below. getLayoutResource is called
        // from this constructor, so a subclass override runs before that subclass's own fields are
        // initialised.
        convertView.inflate(getLayoutResource(), this);
        
        
        setBackgroundColor(FeedGridLayoutHelper.getStandardColor());
        
        m_ContentTextSection = (LinearLayout) findViewById(R.id.feed_section_content_text);
        m_ContentTextView = (FeedSpanText) findViewById(R.id.feed_content_text);
        m_ContentText = new FeedText(context, m_ContentTextView);
        
        m_FooterTextView = (FeedViewFooterWithLike) findViewById(R.id.feed_footer_like);
        m_FooterLike = new FeedFooterLike(context, m_FooterTextView);
        
        m_ContentImageSection = (FrameLayout) findViewById(R.id.feed_section_content_image);
        
        m_AvatarImageView = (ImageView) findViewById(R.id.feed_avatar_image);
        m_AvatarImageView.setBackgroundColor(FeedGridLayoutHelper.getDarkCategoryColor());
        m_AvatarImage = new FeedImage(context, m_AvatarImageView);
        
        m_ContentImageView = (ImageView) findViewById(R.id.feed_content_image);
        m_ContentImageView.setBackgroundColor(FeedGridLayoutHelper.getDarkCategoryColor());
        // The content view gets both the dark background and the helper's default image colour,
        // the same pair that onAddToBin and onRemoveFromBin restore later.
        FeedGridLayoutHelper.setDefaultImageColor(m_ContentImageView);
        
        m_ContentImage = new FeedImage(context, m_ContentImageView);
        
        m_FeedVideo = new FeedVideo(context, ((ImageView) findViewById(R.id.play_control)));
        
        // The content image is square, and its size reaches the FeedImage before any image is set;
        // this same Point is what getAreaDimensions returns for area 101.
        int nImageSize = FeedGridLayoutHelper.getLowResImageDimensions();
        m_ImageSectionDimension.set(nImageSize, nImageSize);
        m_ContentImage.onDimensionsChanged(m_ImageSectionDimension.x, m_ImageSectionDimension.y);
        // The avatar is square as well, and its Point is what getAreaDimensions returns for area
        // 300.
        int nAvatarSize = FeedGridLayoutHelper.getAvatarImageSizeMeduim();
        m_AvatarDimensions.set(nAvatarSize, nAvatarSize);
        m_AvatarImage.onDimensionsChanged(m_AvatarDimensions.x, m_AvatarDimensions.y);

        m_ContentTextView.setTextAppearance(context, FeedGridLayoutHelper.getImageTextContentStyleId());

        m_FooterLike.setFooterTextStyle(context, FeedGridLayoutHelper.getFooterStyleId());
    }

    protected int getLayoutResource()
    {
        return R.layout.specific_feedgridview_lowres_image_avatar_one_column;
    }

    @Override
    protected void setDataInternal(FeedData feedData)
    {
        // The position extra falls back to -1 when the data carries none.
        super.setDataInternal(feedData);
        m_FooterLike.setFooterText(feedData);
        m_ContentImage.setPosition(feedData.getIntExtra("key_position", -1));
    }

    @Override
    protected void bindInternal(FeedData feedData) 
    {
        super.bindInternal(feedData);
        
        m_FooterLike.setLikeCount(feedData);
        // A missing primary text yields null, which is also used as the content description below.
        m_ContentText.setText(feedData.getText("key-text-primary", null));
        m_ContentText.setFontFamily(feedData.getCharSequenceExtra("fontfamily", ""));
        // Meta flag 8 alone decides whether the play icon is shown.
        m_FeedVideo.showPlayIcon(feedData.containsMetaFlag(8), this);
        setContentDescription(feedData.getText("key-text-primary", null));
    }

    @Override
    protected void updateInternal(FeedData feedData)
    {
        super.updateInternal(feedData);
        m_ContentImage.setPosition(feedData.getIntExtra("key_position", -1));
        m_ContentText.setText(feedData.getText("key-text-primary", null));
        m_ContentText.setFontFamily(feedData.getCharSequenceExtra("fontfamily", ""));
        m_FeedVideo.showPlayIcon(feedData.containsMetaFlag(8), this);
        m_FooterLike.setFooterText(m_FeedData.getText("key-text-footer", null));
        m_FooterLike.setLikeCount(feedData);
        setContentDescription(feedData.getText("key-text-primary", null));
    }
    
    @Override
    public boolean hasImageArea(int nArea)
    {
        // Areas the base class claims always win; otherwise only 101, 200 and 300 are accepted,
        // and 201, like any other area, is refused.
        boolean bResult = super.hasImageArea(nArea);
        if(!bResult)
        {
            switch(nArea)
            {
            case 101:
            case 300:
            case 200:
                bResult = true;
                break;
            case 201:
                bResult = false;
                break;
            default:
                bResult = false;
            }
        }
        return bResult;
    }
    
    @Override
    protected void setImageInternal(int nArea, Bitmap bmp, Rect faces, FeedImageDataImpl data) 
    {
        super.setImageInternal(nArea, bmp, faces, data);
        // Area 200 feeds the footer icon, 101 the content image, 300 the avatar and 201 the like
        // icon; any other area only reaches the base class.
        if(nArea == 200)
            m_FooterLike.setFooterIcon(bmp);
        else if(nArea == 101)
            m_ContentImage.setImage(bmp, faces);
        else if(nArea == 300)
            m_AvatarImage.setImage(bmp, faces);
        else if(nArea == 201)
            m_FooterLike.setLikeIcon(bmp);
    }
    
    @Override
    protected void setImageInternal(int nArea, Drawable drawable, Rect faces, FeedImageDataImpl data) 
    {
        super.setImageInternal(nArea, drawable, faces, data);
        // Same routing as the Bitmap overload, for Drawables.
        if(nArea == 200)
            m_FooterLike.setFooterIcon(drawable);
        else if(nArea == 101)
            m_ContentImage.setImage(drawable, faces);
        else if(nArea == 300)
            m_AvatarImage.setImage(drawable, faces);
        else if(nArea == 201)
            m_FooterLike.setLikeIcon(drawable);
    }
    
    @Override
    public void onImageLoadFailed(int nArea, FeedImageDataImpl data)
    {
        // A failure is ignored once the view is recycled or when the failed image no longer
        // belongs to the current m_FeedData. addIfAbsent keeps each area in m_FailedAreas at most
        // once, and only the content image gets a failure placeholder.
        if(!m_bRecycled && FeedGridLayoutHelper.containsImage(m_FeedData, data.getData()))
        {
            m_FailedAreas.addIfAbsent(nArea);
            if(nArea == 101)
                m_ContentImage.setLoadFailedImage();
        }
    }
    
    @Override
    public Point getAreaDimensions(int nArea) 
    {
        // The live Point fields are returned, not copies, so a caller that changes them changes
        // this view's sizes; areas without a size give null.
        if(nArea == 101) return m_ImageSectionDimension;
        if(nArea == 300) return m_AvatarDimensions;
        return null;
    }

    @Override
    public void onAddToBin(RecycleBin bin) 
    {
        super.onAddToBin(bin);
        asView().setTag(FeedGridLayoutHelper.FEED_DATA_KEY, null);

        // Pending loads for this view's image holder are cancelled before the helpers are cleared.
        FeedImageLoader.cancelTasksOf(getImageHolder(), true);

        m_FooterLike.clear();
        
        m_ContentImage.clear();
        // Clearing an image leaves the view bare, so the dark placeholder background is set again
        // for the next binding.
        m_ContentImageView.setBackgroundColor(FeedGridLayoutHelper.getDarkCategoryColor());
        
        m_AvatarImage.clear();
        m_AvatarImageView.setBackgroundColor(FeedGridLayoutHelper.getDarkCategoryColor());
        
        m_ContentText.clear();
        m_FeedVideo.clear();
        
        setContentDescription(null);
    }

    @Override
    public void onRemoveFromBin(RecycleBin bin)
    {
        super.onRemoveFromBin(bin);
        Context context = getContext();

        // Reapplies the styles the constructor set, so a reused view starts from the same
        // appearance as a new one.
        m_ContentTextView.setTextAppearance(context, FeedGridLayoutHelper.getImageTextContentStyleId());
        m_FooterLike.setFooterTextStyle(context, FeedGridLayoutHelper.getFooterStyleId());

        FeedGridLayoutHelper.setDefaultImageColor(m_ContentImageView);
    }

    @Override
    public String toString() 
    {
        // Class name plus hash code in hex, for example FeedGridViewLowResImageAvatar@1a2b3c.
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }

    @Override
    public int getDimensionHeight()
    {
        return m_ViewDimensions.y;
    }

    @Override
    public boolean alignHeightLevel(float fRatio) 
    {
        return false;
    }

    @Override
    public float getHeightLevel() 
    {
        return 0f;
    }
}
