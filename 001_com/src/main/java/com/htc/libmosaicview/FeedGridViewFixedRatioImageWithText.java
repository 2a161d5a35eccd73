/*
 * Feed grid cell that shows one content image, a primary and a secondary text, and a footer with a
 * like count, using the layout a subclass returns from getLayoutResource. setData fills the texts
 * and footer text and keeps the FeedData; bind then sets the like count, the play icon and the
 * content description. The image loader calls the setImage overloads per area number, and any
 * result is dropped once the view is recycled or when its image data no longer belongs to the
 * current FeedData. onAddToBin and onRemoveFromBin bracket the recycled state, with onAddToBin
 * cancelling pending image tasks and blanking every section.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.libfeedframework.FeedData;
import com.htc.libfeedframework.image.FeedImageDataImpl;
import com.htc.libfeedframework.image.FeedImageLoadTask;
import com.htc.libfeedframework.util.RecycleBin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*package*/ class FeedGridViewFixedRatioImageWithText extends LinearLayout
        implements FeedView {

    protected final FeedImage m_ContentImage;
    protected final FeedFooterLike m_FooterLike;
    protected final FeedViewFooterWithLike m_FooterView;
    protected final FeedVideo m_FeedVideo;
    protected final TextView m_ContentTextView;
    protected final TextView m_SecondaryTextView;
    protected final FrameLayout m_ContentImageSection;
    protected final ViewGroup m_ContentTextSection;
    /**
     * Same ImageView that m_ContentImage wraps, kept so its background and default image colour
     * can be set directly, as onRemoveFromBin does on reuse.
     */
    protected final ImageView m_ContentImageView;
    protected final ImageView m_SmallTriange;
    protected FeedData m_FeedData;

    /**
     * Size of the whole cell; left at 0,0 here, and getDimensionHeight only reads its y, so
     * subclasses must fill it.
     */
    protected Point m_ViewDimensions = new Point(0, 0);
    /**
     * Size handed to m_ContentImage and returned by getAreaDimensions for area 101; subclasses
     * recompute it while measuring.
     */
    protected Point m_ImageSectionDimension = new Point(0, 0);
    protected Point m_TextSectionDimension = new Point(0, 0);
    /**
     * Set by setData so the next onMeasure of a subclass refits line limits for the new texts.
     */
    protected boolean m_bDataChanged = true;

    /**
     * Areas whose image load failed for the current data; addIfAbsent keeps each area once, and a
     * copy-on-write list gives iterators a snapshot, so they do not throw while loads add to it.
     */
    protected CopyOnWriteArrayList<Integer> m_FailedAreas = new CopyOnWriteArrayList<Integer>();
    /**
     * True from onAddToBin until onRemoveFromBin; while set, every image callback returns without
     * touching the views.
     */
    private boolean m_bRecycled = false;

    public FeedGridViewFixedRatioImageWithText(Context context) {
        this(context, null);
    }

    public FeedGridViewFixedRatioImageWithText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedGridViewFixedRatioImageWithText(Context context, AttributeSet attrs, int nDefStyle) {
        super(context, attrs, nDefStyle);

        // Inflating with this as root adds the layout's children to this LinearLayout;
        // getLayoutResource is virtual, so a subclass override runs here before the subclass
        // constructor body.
        LayoutInflater.from(context).inflate(getLayoutResource(), this);

        setBackgroundColor(FeedGridLayoutHelper.getStandardColor());

        m_ContentTextSection = (ViewGroup) findViewById(R.id.feed_section_content_text);

        m_ContentTextView = (TextView) findViewById(R.id.feed_content_text);
        m_SecondaryTextView = (TextView) findViewById(R.id.feed_secondary_text);

        m_ContentImageSection = (FrameLayout) findViewById(R.id.feed_section_content_image);
        m_ContentImageView = (ImageView) findViewById(R.id.feed_content_image);
        m_ContentImageView.setBackgroundColor(FeedGridLayoutHelper.getDarkCategoryColor());
        FeedGridLayoutHelper.setDefaultImageColor(m_ContentImageView);
        m_ContentImage = new FeedImage(context,
                (ImageView) findViewById(R.id.feed_content_image));
        m_FeedVideo = new FeedVideo(context,
                (ImageView) findViewById(R.id.play_control));

        m_FooterView = (FeedViewFooterWithLike) findViewById(R.id.feed_footer_like);
        m_FooterLike = new FeedFooterLike(context, m_FooterView);

        // Starting image size for one column at ratio 0.75f, so the image has dimensions before
        // any measure pass.
        Point nImageSize = FeedGridLayoutHelper.getFixedRatioImageDimensions(1, 0.75f);
        m_ImageSectionDimension.set(nImageSize.x, nImageSize.y);
        m_ContentImage.onDimensionsChanged(m_ImageSectionDimension.x, m_ImageSectionDimension.y);

        m_SmallTriange = (ImageView)findViewById(R.id.small_triangle);
        m_SmallTriange.setColorFilter(FeedGridLayoutHelper.getDarkCategoryColor(), PorterDuff.Mode.SRC_ATOP);
    }

    protected int getLayoutResource() {
        return R.layout.specific_feedgridview_lowres_image_one_column;
    }

    /**
     * Left empty; cell spans and page index are not used, and sizing comes from the layout helper
     * and measuring instead.
     */
    @Override
    public void setDimensions(int nCellSpanX, int nCellSpanY, int nPageIndex) {
    }

    /**
     * Only non-null data is stored, so a null call keeps the previous data and texts; the stored
     * reference is what setImage and onImageLoadFailed compare incoming image data against.
     */
    @Override
    public void setData(FeedData feedData) {
        m_bDataChanged = true;
        if (feedData != null) {
            m_FeedData = feedData;
            m_ContentTextView.setText(feedData.getText("key-text-primary", null));
            m_SecondaryTextView.setText(feedData.getText("key-text-secondary", null));
            m_FooterLike.setFooterText(feedData);
        }
    }

    /**
     * Applies the like count, play icon and the content description taken from the primary text;
     * null data is ignored.
     */
    @Override
    public void bind(FeedData feedData) {
        if (feedData != null) {
            m_FooterLike.setLikeCount(feedData);
            // meta flag 8 marks video content
            m_FeedVideo.showPlayIcon(feedData.containsMetaFlag(8), this);

            setContentDescription(feedData.getText("key-text-primary", null));
        }
    }

    @Override
    public void update(FeedData feedData) {
    }

    @Override
    public View asView() {
        return this;
    }

    @Override
    public FeedImageLoadTask.FeedImageHolder getImageHolder() {
        return this;
    }

    /**
     * Only areas 101 and 200 are reported as held by this view.
     */
    @Override
    public boolean hasImageArea(int area) {
        boolean bHasArea = false;
        switch (area) {
            case 101:
            case 200:
                bHasArea = true;
                break;
        }
        return bHasArea;
    }

    @Override
    public void setImage(int area, Bitmap bitmap) {
        setImage(area, bitmap, null, null);
    }

    /**
     * Routes by area: 200 to the footer icon, 101 to the content image without cropping, 201 to
     * the like icon; other areas are ignored. A result whose image data is not part of m_FeedData
     * belongs to earlier data and is dropped; a null imageData, as from the two-argument overload,
     * skips that check.
     */
    @Override
    public void setImage(int area, Bitmap bitmap, Rect faceRect, FeedImageDataImpl imageData) {
        if (m_bRecycled == true) {
            return;
        }
        if (imageData != null && FeedGridLayoutHelper.containsImage(m_FeedData, imageData.getData()) == false) {
            return;
        }
        if (area == 200) {
            m_FooterLike.setFooterIcon(bitmap);
        } else if (area == 101) {
            m_ContentImage.setImageWithoutCrop(bitmap, faceRect);
        } else if (area == 201) {
            m_FooterLike.setLikeIcon(bitmap);
        }
    }

    @Override
    public void setImage(int area, Drawable drawable) {
        setImage(area, drawable, null, null);
    }

    /**
     * Drawable form of the Bitmap overload, with the same recycled check, stale-data check and
     * area routing.
     */
    @Override
    public void setImage(int area, Drawable drawable, Rect faceRect, FeedImageDataImpl imageData) {
        if (m_bRecycled == true) {
            return;
        }
        if (imageData != null && FeedGridLayoutHelper.containsImage(m_FeedData, imageData.getData()) == false) {
            return;
        }
        if (area == 200) {
            m_FooterLike.setFooterIcon(drawable);
        } else if (area == 101) {
            m_ContentImage.setImageWithoutCrop(drawable, faceRect);
        } else if (area == 201) {
            m_FooterLike.setLikeIcon(drawable);
        }
    }

    /**
     * Records the area as failed only when the image still belongs to the current data; only area
     * 101 also shows the failed-load image.
     */
    @Override
    public void onImageLoadFailed(int area, FeedImageDataImpl imageData) {
        if (m_bRecycled == true) {
            return;
        }
        if (FeedGridLayoutHelper.containsImage(m_FeedData, imageData.getData())) {
            m_FailedAreas.addIfAbsent(area);
            if (area == 101) {
                m_ContentImage.setLoadFailedImage();
            }
        }
    }

    /**
     * Only the content image area has a size; every other area yields null.
     */
    @Override
    public Point getAreaDimensions(int area) {
        return area == 101 ? m_ImageSectionDimension : null;
    }

    /**
     * Returns the live list rather than a copy, so resetFailedImageAreas empties what callers
     * hold.
     */
    @Override
    public List<Integer> getFailedImageAreas() {
        return m_FailedAreas;
    }

    @Override
    public void resetFailedImageAreas() {
        m_FailedAreas.clear();
    }

    /**
     * Sets the recycled flag first so image callbacks arriving during or after cleanup are
     * ignored, then drops the data and its FEED_DATA_KEY tag, cancels this view's pending image
     * tasks and blanks every section.
     */
    @Override
    public void onAddToBin(RecycleBin bin) {

        m_bRecycled = true;

        m_FeedData = null;
        asView().setTag(FeedGridLayoutHelper.FEED_DATA_KEY, null);

        FeedImageLoader.cancelTasksOf(getImageHolder(), true);

        m_FooterLike.clear();

        m_ContentImage.clear();

        m_ContentTextView.setText("");
        m_SecondaryTextView.setText("");
        m_FeedVideo.clear();
        m_FailedAreas.clear();
        setContentDescription(null);
    }

    /**
     * Clears the recycled flag so image callbacks apply again and puts the default image colour
     * back on the content image view; setData and bind must run again to show content.
     */
    @Override
    public void onRemoveFromBin(RecycleBin bin) {

        m_bRecycled = false;

        FeedGridLayoutHelper.setDefaultImageColor(m_ContentImageView);
    }

    /**
     * The base cell never adjusts its height level.
     */
    @Override
    public boolean alignHeightLevel(float fRatio) {
        return false;
    }

    @Override
    public float getHeightLevel() {
        return 0;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
    }

    /**
     * Reads y of m_ViewDimensions, which stays 0 unless a subclass sets it.
     */
    @Override
    public int getDimensionHeight() {
        return m_ViewDimensions.y;
    }
}
