/*
 * Shows a feed item as a small, fixed-size square image with caption text and a footer carrying
 * text, an icon and a like count. The constructor inflates the layout, wraps helper objects around
 * its child views and sizes the image square once. setDataInternal, bindInternal and
 * updateInternal copy the text, position, font, play icon and like count from FeedData.
 * setImageInternal routes each loaded image by area to the content image, the footer icon or the
 * like icon. Recycling clears all of this in onAddToBin, and onRemoveFromBin restores the styles
 * and default colors.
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

class FeedGridViewLowResImage extends FeedGridViewBase {
    /**
     * Nothing in this class writes m_ViewDimensions, so getDimensionHeight reports whatever a
     * subclass stores here, or 0.
     */
    protected Point m_ViewDimensions = new Point(0, 0);
    protected Point m_ImageSectionDimension = new Point(0, 0);
    protected Point m_TextSectionDimension = new Point(0, 0);

    protected final LinearLayout m_ContentTextSection;
    protected final FeedSpanText m_ContentTextView;
    protected final FeedText m_ContentText;
    protected final FrameLayout m_ContentImageSection;
    protected final ImageView m_ContentImageView;
    protected final FeedFooterLike m_FooterLike;
    protected final FeedViewFooterWithLike m_FooterTextView;

    // For image interface.
    protected final FeedImage m_ContentImage;
    protected final FeedVideo m_FeedVideo;

    public FeedGridViewLowResImage(Context context) {
        this(context, null);
    }

    public FeedGridViewLowResImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedGridViewLowResImage(Context context, AttributeSet attrs, int nDefStyle) {
        super(context, attrs, nDefStyle);

        // The layout is inflated into this view first, so every findViewById below can find its
        // child. getLayoutResource is called from the constructor, so an override runs before the
        // subclass's own fields are initialised and must not rely on them.
        LayoutInflater.from(context).inflate(getLayoutResource(), this);

        // set the standard background color.
        setBackgroundColor(FeedGridLayoutHelper.getStandardColor());

        // default text

        m_ContentTextSection = (LinearLayout) findViewById(R.id.feed_section_content_text);
        m_ContentTextView = (FeedSpanText) findViewById(R.id.feed_content_text);
        m_ContentText = new FeedText(context, m_ContentTextView);

        // default image

        m_ContentImageSection = (FrameLayout) findViewById(R.id.feed_section_content_image);
        m_ContentImageView = (ImageView) findViewById(R.id.feed_content_image);
        // The dark category color shows behind the image until one loads; onAddToBin resets the
        // view to the same color.
        m_ContentImageView.setBackgroundColor(FeedGridLayoutHelper.getDarkCategoryColor());
        FeedGridLayoutHelper.setDefaultImageColor(m_ContentImageView);
        m_ContentImage = new FeedImage(context, m_ContentImageView);
        m_FeedVideo = new FeedVideo(context,
                (ImageView) findViewById(R.id.play_control));

        // default footer
        m_FooterTextView = (FeedViewFooterWithLike) findViewById(R.id.feed_footer_like);
        m_FooterLike = new FeedFooterLike(context, m_FooterTextView);

        // The image section is a square of the helper's low-res size. It is set once here, and
        // getAreaDimensions returns it for area 101.
        int nImageSize = FeedGridLayoutHelper.getLowResImageDimensions();
        m_ImageSectionDimension.set(nImageSize, nImageSize);
        m_ContentImage.onDimensionsChanged(m_ImageSectionDimension.x, m_ImageSectionDimension.y);

        m_ContentTextView.setTextAppearance(context,
                FeedGridLayoutHelper.getImageTextContentStyleId());

        m_FooterLike.setFooterTextStyle(context, FeedGridLayoutHelper.getFooterStyleId());

    }

    protected int getLayoutResource() {
        return R.layout.specific_feedgridview_lowres_image_one_column;
    }

    @Override
    protected void setDataInternal(FeedData feedData) {
        super.setDataInternal(feedData);

        m_FooterLike.setFooterText(m_FeedData.getText("key-text-footer", null));

        // Position -1 is used when the item has no key_position extra.
        m_ContentImage.setPosition(feedData.getIntExtra("key_position", -1));
    }

    @Override
    protected void bindInternal(FeedData feedData) {
        super.bindInternal(feedData);

        m_FooterLike.setLikeCount(feedData);
        m_ContentText.setText(feedData.getText("key-text-primary", null));
        // An empty font family is passed when the extra is absent.
        m_ContentText.setFontFamily(feedData.getCharSequenceExtra("fontfamily", ""));
        // video flag
        m_FeedVideo.showPlayIcon(feedData.containsMetaFlag(8), this);

        // The content description is the same primary text that the caption shows.
        setContentDescription(feedData.getText("key-text-primary", null));
    }

    @Override
    protected void updateInternal(FeedData feedData) {
        // Reapplies every value that setDataInternal and bindInternal set, so a bound view picks
        // up changed data in place.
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
    public boolean hasImageArea(int area) {
        boolean hasImageArea = super.hasImageArea(area);

        // Areas 101 and 200 are added on top of whatever the superclass reports.
        if (!hasImageArea) {
            // content and footer areas
            switch (area) {
                case 101:
                case 200:
                    hasImageArea = true;
            }
        }

        return hasImageArea;
    }

    @Override
    protected void setImageInternal(int area, Bitmap bitmap, Rect faceRect,
            FeedImageDataImpl imageData) {
        super.setImageInternal(area, bitmap, faceRect, imageData);

        // Area 200 goes to the footer icon, 101 to the content image together with its face
        // rectangle, and 201 to the like icon. Any other area is left to the superclass call
        // above.
        if (area == 200) {
            m_FooterLike.setFooterIcon(bitmap);
        } else if (area == 101) {
            m_ContentImage.setImage(bitmap, faceRect);
        } else if (area == 201) {
            m_FooterLike.setLikeIcon(bitmap);
        }
    }

    @Override
    protected void setImageInternal(int area, Drawable drawable, Rect faceRect,
            FeedImageDataImpl imageData) {
        super.setImageInternal(area, drawable, faceRect, imageData);

        if (area == 200) {
            m_FooterLike.setFooterIcon(drawable);
        } else if (area == 101) {
            m_ContentImage.setImage(drawable, faceRect);
        } else if (area == 201) {
            m_FooterLike.setLikeIcon(drawable);
        }
    }

    @Override
    public void onImageLoadFailed(int area, FeedImageDataImpl imageData) {
        // Failures reported after recycling are dropped. A failure is recorded only if the image
        // still belongs to the current item, so a late callback for an earlier item cannot mark
        // this one. addIfAbsent keeps each area in the list at most once.
        if (m_bRecycled)
            return;

        if (FeedGridLayoutHelper.containsImage(m_FeedData, imageData.getData())) {
            m_FailedAreas.addIfAbsent(area);
            if (area == 101) {
                m_ContentImage.setLoadFailedImage();
            }
        }
    }

    @Override
    public String toString() {
        // Example output: FeedGridViewLowResImage@1b6d3586; a subclass shows its own simple name
        // here.
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }

    /**
     * Returning false here and a level of 0 below keeps this fixed-size view out of height
     * alignment.
     */
    @Override
    public boolean alignHeightLevel(float fHeightLevel) {
        return false;
    }

    @Override
    public float getHeightLevel() {
        return 0;
    }

    @Override
    public Point getAreaDimensions(int area) {
        // Only the content image area has dimensions; every other area gets null, so callers must
        // check for it.
        return area == 101 ? m_ImageSectionDimension : null;
    }

    @Override
    public void onAddToBin(RecycleBin bin) {
        super.onAddToBin(bin);

        // Teardown drops the feed-data tag, then cancels pending image loads for this holder so
        // none lands on the recycled view. It then clears each helper and restores the dark
        // placeholder color.
        asView().setTag(FeedGridLayoutHelper.FEED_DATA_KEY, null);

        FeedImageLoader.cancelTasksOf(getImageHolder(), true);

        m_FooterLike.clear();
        m_ContentImage.clear();
        m_ContentImageView.setBackgroundColor(FeedGridLayoutHelper.getDarkCategoryColor());
        m_ContentText.clear();
        m_FeedVideo.clear();

        setContentDescription(null);
    }

    @Override
    public int getDimensionHeight() {
        return m_ViewDimensions.y;
    }

    @Override
    public void onRemoveFromBin(RecycleBin bin) {
        super.onRemoveFromBin(bin);

        // The text and footer styles and the default image color are reapplied when the view
        // leaves the bin, repeating the constructor's setup.
        Context context = getContext();
        m_ContentTextView.setTextAppearance(context,
                FeedGridLayoutHelper.getImageTextContentStyleId());
        m_FooterLike.setFooterTextStyle(context, FeedGridLayoutHelper.getFooterStyleId());

        FeedGridLayoutHelper.setDefaultImageColor(m_ContentImageView);
    }

}
