/*
 * Builds a grid tile that shows a feed item's primary text, an avatar and a footer with a like
 * count, handing each piece of FeedData to the FeedText, FeedImage and FeedFooterLike wrappers
 * around views from the inflated layout. Images arrive by numbered area and go to the footer icon,
 * like icon or avatar wrapper. The view is pooled through RecycleBin: onAddToBin wipes every shown
 * value and cancels image loads, and onRemoveFromBin restores the text styles. Subclasses fill in
 * m_AvatarDimensions and m_ViewDimensions and measure against them.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.htc.libfeedframework.FeedData;
import com.htc.libfeedframework.image.FeedImageDataImpl;
import com.htc.libfeedframework.util.RecycleBin;

class FeedGridViewTextAvatar extends FeedGridViewBase {

    /**
     * Computed once when the class loads; subclasses subtract these paddings when measuring and
     * write them into child margins when laying out.
     */
    protected static final int  s_nLeftPadding          = FeedGridLayoutHelper.getMarginMedium();
    protected static final int  s_nTopPadding           = FeedGridLayoutHelper.getMarginLarge();
    protected static final int  s_nRightPadding         = FeedGridLayoutHelper.getMarginSmall();
    protected static final int  s_nBottomPadding        = FeedGridLayoutHelper.getMarginLarge();

    /**
     * Stays 0 by 0 here; subclass constructors set a square avatar size and pass it to
     * m_AvatarImage.
     */
    protected Point             m_AvatarDimensions      = new Point(0, 0);
    /**
     * Subclasses seed x with a column-span width and overwrite both values in onMeasure;
     * getDimensionHeight reports y, so it is 0 until the first measure.
     */
    protected Point             m_ViewDimensions        = new Point(0, 0);

    public FeedGridViewTextAvatar(Context context) {
        this(context, null);
    }

    public FeedGridViewTextAvatar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedGridViewTextAvatar(Context context, AttributeSet attrs, int nDefStyle) {
        super(context, attrs, nDefStyle);

        // getResourceIDByColSpan is overridable and runs before subclass field initializers, so a
        // subclass picks its layout by returning a constant; the lookups below need every such
        // layout to contain these IDs.
        LayoutInflater.from(context).inflate(getResourceIDByColSpan(), this);
        setBackgroundColor(FeedGridLayoutHelper.getStandardColor());

        m_FooterTextView = (FeedViewFooterWithLike) findViewById(R.id.feed_footer_like);
        m_FooterLike = new FeedFooterLike(context, m_FooterTextView);

        m_ContentTextView = (FeedSpanText) findViewById(R.id.feed_content_text);
        m_ContentText = new FeedText(context, m_ContentTextView);

        m_AvatarImageView = (ImageView) findViewById(R.id.feed_avatar_image);
        // The dark category color shows behind the avatar until an image is set; onAddToBin
        // restores it when recycling.
        m_AvatarImageView.setBackgroundColor(FeedGridLayoutHelper.getDarkCategoryColor());
        m_AvatarImage = new FeedImage(context, m_AvatarImageView);

        m_ContentTextView.setTextAppearance(context, FeedGridLayoutHelper.getTextOnlyStyleId());
        m_FooterLike.setFooterTextStyle(context, FeedGridLayoutHelper.getFooterStyleId());
    }

    protected int getResourceIDByColSpan() {
        return R.layout.specific_feedgridview_text_avatar_one_column;
    }

    // FeedView implementation
    @Override
    protected void setDataInternal(FeedData feedData) {
        super.setDataInternal(feedData);
        // Footer text is built from the whole FeedData, which lets onTimeSetChanged rebuild it
        // later from m_FeedData.
        m_FooterLike.setFooterText(feedData);
    }

    @Override
    protected boolean registerTimeSetReceiver() {
        //we would make update to show timestamp before it changed.
        return true;
    }

    @Override
    protected void bindInternal(FeedData feedData) {
        super.bindInternal(feedData);

        m_FooterLike.setLikeCount(feedData);
        m_ContentText
            .setText(feedData.getText("key-text-primary", null));
        m_ContentText.setFontFamily(feedData.getCharSequenceExtra("fontfamily", ""));
        // The content description mirrors the primary text so accessibility services read what is
        // shown; a null text clears it.
        setContentDescription(feedData.getText("key-text-primary", null));
    }

    @Override
    protected void updateInternal(FeedData feedData) {
        super.updateInternal(feedData);

        m_ContentText.setText(feedData.getText("key-text-primary", null));
        m_ContentText.setFontFamily(feedData.getCharSequenceExtra("fontfamily", ""));
        m_FooterLike.setFooterText(m_FeedData.getText("key-text-footer", null));
        m_FooterLike.setLikeCount(feedData);
        setContentDescription(feedData.getText("key-text-primary", null));
    }

    @Override
    public boolean hasImageArea(int area) {
        // Areas the superclass claims stay claimed; otherwise this tile adds areas 200 and 300,
        // while 201 falls through unclaimed.
        boolean hasIt = super.hasImageArea(area);

        if (!hasIt) {
            switch (area) {
                case 200: // footer icon
                    hasIt = true;
                    break;
                case 201: // like icon
                    break;
                case 300: // avatar
                    hasIt = true;
                    break;
                default:
                    break;
            }
        }

        return hasIt;
    }

    @Override
    protected void setImageInternal(int area, Bitmap bitmap, Rect rcFace, FeedImageDataImpl imageData) {
        // The superclass handles the image first, then the area number picks the wrapper; any
        // other area is left to the superclass alone.
        super.setImageInternal(area, bitmap, rcFace, imageData);

        if (area == 200) {
            m_FooterLike.setFooterIcon(bitmap);
        } else if (area == 201) {
            m_FooterLike.setLikeIcon(bitmap);
        } else if (area == 300) {
            m_AvatarImage.setImage(bitmap, rcFace);
        }
    }

    @Override
    protected void setImageInternal(int area, Drawable drawable, Rect rcFace, FeedImageDataImpl imageData) {
        super.setImageInternal(area, drawable, rcFace, imageData);

        if (area == 200) {
            m_FooterLike.setFooterIcon(drawable);
        } else if (area == 201) {
            m_FooterLike.setLikeIcon(drawable);
        } else if (area == 300) {
            m_AvatarImage.setImage(drawable, rcFace);
        }
    }

    @Override
    public void onImageLoadFailed(int area, FeedImageDataImpl imageData) {
        // Ignores the failure when the view is recycled or the image no longer belongs to the
        // current feed data, so a late callback from an earlier item cannot mark this one;
        // addIfAbsent lists each area once.
        if (!m_bRecycled && FeedGridLayoutHelper.containsImage(m_FeedData, imageData.getData())) {
            m_FailedAreas.addIfAbsent(area);
            if (area == 300) {
                // Only the avatar gets a fallback image; footer and like icon failures are just
                // recorded.
                m_AvatarImage.setLoadFailedImage();
            }
        }
    }

    // measure helper
    @Override
    public Point getAreaDimensions(int area) {
        // Every area is measured with the avatar size, whatever number is passed.
        return m_AvatarDimensions;
    }

    // RecycleBin callbacks
    @Override
    public void onAddToBin(RecycleBin bin) {
        super.onAddToBin(bin);

        asView().setTag(FeedGridLayoutHelper.FEED_DATA_KEY, null);

        // Cancels pending image tasks before wiping the views, so a load still running for the old
        // item cannot write into the pooled view.
        FeedImageLoader.cancelTasksOf(getImageHolder(), true);

        m_FooterLike.clear();
        m_AvatarImage.clear();
        m_AvatarImageView.setBackgroundColor(FeedGridLayoutHelper.getDarkCategoryColor());
        m_ContentText.clear();

        // Emptied so failures recorded for the previous item do not carry over to the next one.
        m_FailedAreas.clear();

        setContentDescription(null);
    }

    @Override
    public void onRemoveFromBin(RecycleBin bin) {
        super.onRemoveFromBin(bin);
        Context ctx = getContext();
        // Re-applies the constructor's styles, so a view taken back from the bin starts with the
        // same text appearance as a new one.
        m_ContentTextView.setTextAppearance(ctx, FeedGridLayoutHelper.getTextOnlyStyleId());
        m_FooterLike.setFooterTextStyle(ctx, FeedGridLayoutHelper.getFooterStyleId());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }

    protected final FeedViewFooterWithLike  m_FooterTextView;
    protected final FeedFooterLike          m_FooterLike;
    protected final FeedSpanText            m_ContentTextView;
    protected final FeedText                m_ContentText;
    protected final ImageView               m_AvatarImageView;
    protected final FeedImage               m_AvatarImage;

    @Override
    public int getDimensionHeight() {
        return m_ViewDimensions.y;
    }

    @Override
    public boolean alignHeightLevel(float fRatio) {
        // This base tile takes no part in height alignment; the one-column subclasses override
        // both methods.
        return false;
    }

    @Override
    public float getHeightLevel() {
        return 0;
    }
    
    @Override
    protected void onTimeSetChanged() {
        // Does nothing until data is set, since the footer text is rebuilt from m_FeedData.
        if (m_FooterLike != null && m_FeedData != null) {
            m_FooterLike.setFooterText(m_FeedData);
        }
    }
}
