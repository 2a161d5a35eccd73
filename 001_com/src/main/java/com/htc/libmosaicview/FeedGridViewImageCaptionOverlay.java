/*
 * Renders one feed grid card: an image fills the card, a gradient overlay, caption text and a
 * footer sit on top of it, and a video preview can play on a TextureView stacked above everything.
 * setDataInternal sizes the caption section first. Then bindInternal or updateInternal fill the
 * text, footer and like count. Images arrive later through setImageInternal, keyed by area ID.
 * m_ViewDimensions is the shared card size that onMeasure forces onto every child, and subclasses
 * set it before calling up. When the card is recycled, onAddToBin tears down the preview and
 * undoes the shift that shiftTextForPromotionBanner and bannerAnimationStart apply for the
 * promotion banner.
 */
package com.htc.libmosaicview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.htc.libfeedframework.FeedData;
import com.htc.libfeedframework.image.FeedImageDataImpl;
import com.htc.libfeedframework.util.Logger;
import com.htc.libfeedframework.util.RecycleBin;

/**
 * Implements IVideoPreviewStateListener so the preview player can report back to the card through
 * onPreview and onPreviewStop.
 */
class  FeedGridViewImageCaptionOverlay extends FeedGridViewBase implements IVideoPreviewStateListener
{
    private static String LOG_TAG= FeedGridViewImageCaptionOverlay.class.getSimpleName();
    private static String LOG_TAG_VH = "VideoPreviewHelper";

    /**
     * Non-null only while a preview surface is attached. bindInternal will not create a second one
     * while it is set, and detatchTextureView clears it.
     */
    protected TextureView m_TextureView;
    protected float m_fImageRatio;

    /**
     * Target card size in pixels. It stays 0,0 here, and subclasses fill it in before onMeasure
     * runs. getAreaDimensions hands out this same instance.
     */
    protected Point				m_ViewDimensions = new Point(0, 0);
    /**
     * Pixel height the caption section is measured to. calculateTextSectionHeight recomputes it
     * for every setDataInternal.
     */
    protected int 				m_TextSectionHeight=0;

    //Views
    protected final LinearLayout			m_ContentTextSection;
    protected final FeedSpanText			m_ContentTextView;
    protected final FeedText				m_ContentText;
    protected final ImageView				m_ContentImageView;
    protected final FeedImageWithOverlay	m_FeedImageWithOverlay;
    protected final FeedVideo				m_FeedVideo;
    protected final FeedViewFooterWithLike 	m_FooterTextView;
    protected final FeedFooterLike 			m_FooterLike;
    protected final View					m_OverlayGradientView;

    /**
     * Play icon view. It is shifted horizontally for the promotion banner and put back in
     * onAddToBin.
     */
    protected ImageView						m_FeedVideoView;

    public
    FeedGridViewImageCaptionOverlay(Context context) {
        this(context, null);
    }

    public
    FeedGridViewImageCaptionOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public
    FeedGridViewImageCaptionOverlay(Context context, AttributeSet attrs, int nDefStyle) {
        super(context, attrs, nDefStyle);

        // Inflates into this view itself, so every findViewById below depends on the IDs in the
        // layout that getLayoutByResourceId returns.
        LayoutInflater.from(context).inflate(getLayoutByResourceId(), this);

        m_ContentTextSection = (LinearLayout)findViewById(R.id.feed_section_content_text);
        m_ContentTextView = (FeedSpanText)findViewById(R.id.feed_content_text);
        m_ContentText = new FeedText(context, m_ContentTextView);
        m_OverlayGradientView = findViewById(R.id.feed_overlay);

        m_ContentImageView = (ImageView)findViewById(R.id.feed_content_image);
        // A dark placeholder shows until an image arrives. setImageInternal then clears the card
        // background, and onAddToBin restores this color.
        m_ContentImageView.setBackgroundColor(FeedGridLayoutHelper.getDarkCategoryColor());
        FeedGridLayoutHelper.setDefaultImageColor(m_ContentImageView);
        m_FeedImageWithOverlay = new FeedImageWithOverlay(context, m_ContentImageView, m_OverlayGradientView);
        m_FeedVideoView = (ImageView)findViewById(R.id.play_control);
        m_FeedVideo = new FeedVideo(context, m_FeedVideoView);
        m_FooterTextView = (FeedViewFooterWithLike)findViewById(R.id.feed_footer_like);
        m_FooterLike = new FeedFooterLike(context, m_FooterTextView);

        // These styles are applied again in onRemoveFromBin, so a view taken from the bin starts
        // with the same styling as a new one.
        m_ContentTextView.setTextAppearance(context, FeedGridLayoutHelper.getImageTextContentStyleId());
        m_FooterLike.setFooterTextStyle(context, FeedGridLayoutHelper.getFooterStyleId());
    }

    protected int getLayoutByResourceId()
    {
        return R.layout.specific_feedgridview_image_caption_overlay;
    }

    @Override
    protected void setDataInternal(FeedData feedData) {
        super.setDataInternal(feedData);
        // Recomputed for each new data item because subclasses derive the line count, and so the
        // height, from the data.
        calculateTextSectionHeight();
        // The position is -1 when the extra is missing.
        m_FeedImageWithOverlay.setPosition(feedData.getIntExtra("key_position", -1));
        // Meta flag 8 decides whether the play icon shows. updateInternal repeats the same check.
        m_FeedVideo.showPlayIcon(feedData.containsMetaFlag(8), this);
    }

    /**
     * Sums fixed margins, the footer height and at most two text lines. For example, a 26 px line
     * height with two lines gives 52 px, plus the medium, extra-small and spacing margins and the
     * footer height. Subclasses change the result only through getLineCount and getLineHeight.
     */
    protected void calculateTextSectionHeight() {
        m_TextSectionHeight = FeedGridLayoutHelper.getMarginMedium()
                + FeedGridLayoutHelper.getFeedViewFooterHeight()
                + FeedGridLayoutHelper.getMarginExtraSmall()
                + Math.round((float) getLineHeight() * Math.min(getLineCount(), 2))
                + FeedGridLayoutHelper.getMarginSpacing();
    }

    /**
     * The base card always reserves two lines. Subclasses estimate the count from the text
     * instead.
     */
    protected int getLineCount(){
        return 2;
    }

    /**
     * Full glyph extent from the paint's font metrics, with leading ignored. top is negative, so
     * both values are taken as magnitudes: top -20.3 and bottom 5.2 give 25.5, which rounds to 26.
     */
    protected int getLineHeight(){
        final Paint.FontMetrics metrics = m_ContentTextView.getPaint().getFontMetrics();
        return Math.round(Math.abs(metrics.bottom) + Math.abs(metrics.top));
    }

    @Override
    protected void bindInternal(FeedData feedData) {
        super.bindInternal(feedData);
        m_FooterLike.setFooterText(m_FeedData.getText("key-text-footer", null));
        m_FooterLike.setLikeCount(feedData);
        m_ContentText.setText(feedData.getText("key-text-primary", null));
        m_ContentText.setFontFamily(feedData.getCharSequenceExtra("fontfamily", ""));
        // The accessibility description mirrors the caption text.
        setContentDescription(feedData.getText("key-text-primary", null));


        // The banner is relaid out only when it is wanted and its view exists. This card is
        // registered as the banner's animation listener.
        if (shouldShowPromoteBanner() && m_FeedViewPromotion != null) {
            m_FeedViewPromotion.setAnimationListener(this);
            relayoutForPromotion();
        }

        // Meta flag 16 asks for a video preview. The checks run in order, and the first match only
        // logs: a missing event ID, a missing preview URI, a preview the player already finished
        // for this event, or a TextureView already attached. m_Player must be set before a bind
        // reaches this branch.
        if (feedData.containsMetaFlag(16)) {
            final String eventId = (String) feedData.getCharSequenceExtra(
                    "event_id", null);
            final String uri = (String) feedData.getCharSequenceExtra(
                    "preview_uri", null);
            if (eventId == null || eventId.length() == 0) {
                Logger.w(LOG_TAG_VH, "startPreview, invalid eventId: %s", eventId);
            } else if (uri == null || uri.length() == 0) {
                Logger.w(LOG_TAG_VH, "startPreview, invalid contetsUri: %s", uri);
            } else if(m_Player.checkPreviewFinish(eventId)){
                Logger.i(LOG_TAG_VH, "ID:%s preview finished, return", eventId);
            } else if(m_TextureView != null){
                Logger.i(LOG_TAG_VH, "ID:%s textureView exists, return", eventId);
            } else {
                Logger.i(LOG_TAG_VH, "create memoryFeed ID: %s", eventId);
                // The TextureView covers the whole card and is brought to front so the video draws
                // over the image and text. It is kept in m_TextureView so onMeasure sizes it and a
                // later bind does not add another.
                final TextureView textureView = new TextureView(getContext());
                addView(textureView, new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.MATCH_PARENT));
                bringChildToFront(textureView);
                m_TextureView = textureView;
                // Playback follows the surface lifetime. Starting waits until the surface exists,
                // and losing the surface stops the preview for the event ID captured above.
                textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                                            int height) {
                    }

                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        Logger.d(LOG_TAG_VH, "onSurfaceTextureDestroyed");
                        m_Player.stopPreview(getContext(), eventId);
                        return false;
                    }

                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                        Logger.d(LOG_TAG_VH, "onSurfaceTextureAvailable");
                        // Passes the live m_ViewDimensions and this card as the state listener.
                        m_Player.startPreview(getContext(), eventId, uri, m_ViewDimensions, textureView, FeedGridViewImageCaptionOverlay.this);
                    }
                });
            }
        }
    }

    @Override
    protected void updateInternal(FeedData feedData) {
        super.updateInternal(feedData);
        m_ContentText.setText(feedData.getText("key-text-primary", null));
        m_ContentText.setFontFamily(feedData.getCharSequenceExtra("fontfamily", ""));
        m_FeedVideo.showPlayIcon(feedData.containsMetaFlag(8), this);
        m_FooterLike.setFooterText(m_FeedData.getText("key-text-footer", null));
        m_FooterLike.setLikeCount(feedData);
        setContentDescription(feedData.getText("key-text-primary", null));
    }

    private IVideoPreviewPlayer m_Player;
    /**
     * Must be set before any bind with meta flag 16, and before detatchTextureView runs with a
     * surface attached, because both call the player directly.
     */
    public void setPlayer(IVideoPreviewPlayer player) {
        m_Player = player;
    }

    @Override
    public boolean hasImageArea(int nImageID)
    {
        // Areas 101 and 200 are claimed on top of what the base class claims. For 100 and 201 the
        // result is whatever super returned.
        boolean bln = super.hasImageArea(nImageID);
        if (!bln)
        {
            switch (nImageID)
            {
                case 100:
                    break;
                case 101:
                case 200:
                    bln = true;
                    break;
                case 201:
                    break;
            }
        }
        return bln;
    }

    @Override
    protected void setImageInternal(int nImageID, Bitmap bm, Rect r, FeedImageDataImpl fetch)
    {
        super.setImageInternal(nImageID, bm, r, fetch);


        // Area 200 goes to the footer icon, 101 to the overlay image and 201 to the like icon.
        if (nImageID == 200)
        {
            m_FooterLike.setFooterIcon(bm);
        }
        else if (nImageID == 101)
        {
            m_FeedImageWithOverlay.setImage(bm, r);
            // Once the image is set, the card's own background becomes transparent.
            setBackgroundColor(Color.TRANSPARENT);
        }
        else if (nImageID == 201)
        {
           m_FooterLike.setLikeIcon(bm);
        }
    }

    @Override
    protected void setImageInternal(int nImageID, Drawable dw, Rect r, FeedImageDataImpl fetch)
    {
        // Same routing as the Bitmap overload, for images delivered as a Drawable.
        super.setImageInternal(nImageID, dw, r, fetch);

        if (nImageID == 200)
        {
            m_FooterLike.setFooterIcon(dw);
        } 
        else if (nImageID == 101)
        {
            m_FeedImageWithOverlay.setImage(dw, r);
            setBackgroundColor(Color.TRANSPARENT);
        }
        else if (nImageID == 201)
        {
            m_FooterLike.setLikeIcon(dw);
        }
    }

    @Override
    public void onImageLoadFailed(int type, FeedImageDataImpl fetch) {
        // Callbacks that arrive after recycling are dropped, so they cannot touch a view that now
        // shows other data.
        if (m_bRecycled) {
            return;
        }
        // A failure counts only if the image still belongs to the bound data. addIfAbsent keeps
        // duplicates out of the failed-area list. Only area 101 gets a visible failure image.
        if (FeedGridLayoutHelper.containsImage(m_FeedData, fetch.getData())) {
            m_FailedAreas.addIfAbsent(type);
            if (type == 101)
            {
                m_FeedImageWithOverlay.setLoadFailedImage();
            }
        }
    }

    @Override
    public Point getAreaDimensions(int area){
        return m_ViewDimensions;
    }

    @Override
    public void onAddToBin(RecycleBin bin) {
        super.onAddToBin(bin);
        detatchTextureView();
        asView().setTag(FeedGridLayoutHelper.FEED_DATA_KEY, null);
        FeedImageLoader.cancelTasksOf(getImageHolder(),true);
        m_ContentImageView.setBackgroundColor(FeedGridLayoutHelper.getDarkCategoryColor());
        m_FeedImageWithOverlay.clear();
        m_FeedVideo.clear();
        m_FooterLike.clear();
        m_ContentText.clear();
        ((FrameLayout.LayoutParams)m_FeedVideoView.getLayoutParams()).bottomMargin = 0;
        setContentDescription(null);
        // A footer alpha other than 1 means shiftTextForPromotionBanner ran, so its text
        // translation and play-icon position are undone too.
        if(m_FooterTextView.getAlpha() != 1){
            m_FooterTextView.setAlpha(1);
            m_ContentTextView.setTranslationY(0);
            m_FeedVideoView.setX(FeedGridLayoutHelper.getMarginMedium());
        }
    }

    @Override
    public void onRemoveFromBin(RecycleBin bin) {
        super.onRemoveFromBin(bin);
        Context context = getContext();
        m_ContentTextView.setTextAppearance(context, FeedGridLayoutHelper.getImageTextContentStyleId());
        m_FooterLike.setFooterTextStyle(context, FeedGridLayoutHelper.getFooterStyleId());
        FeedGridLayoutHelper.setDefaultImageColor(m_ContentImageView);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }

    @Override
    public int getDimensionHeight() {
        return m_ViewDimensions.y;
    }

    @Override
    public void onPreview() {

    }

    @Override
    public void onPreviewStop() {
        detatchTextureView();
    }

    /**
     * Clears the surface listener so onSurfaceTextureDestroyed cannot stop the preview a second
     * time, stops the player for the current event ID, and posts the view removal to FeedUiWorker.
     * The field is cleared at once and the posted task removes only the view captured here, so
     * repeated calls such as onPreviewStop followed by onAddToBin remove the view only once.
     */
    public void detatchTextureView() {
        final TextureView textureView = m_TextureView;
        m_TextureView = null;
        if(textureView != null) {
            textureView.setSurfaceTextureListener(null);
            if (m_FeedData != null) {
                final String eventId = (String) m_FeedData.getCharSequenceExtra(
                        "event_id", null);
                m_Player.stopPreview(getContext(), eventId);
            }
        }
        FeedUiWorker.get().post(new Runnable() {
            @Override
            public void run() {
                if (textureView != null) {
                    Logger.d(LOG_TAG_VH, "detatch textureView");
                    removeView(textureView);
                }
            }
        });
    }

    @Override
    public boolean alignHeightLevel(float fLevel) {
        return false;
    }

    @Override
    public float getHeightLevel()
    {
        return 0.0f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // super measures first. Each child is then forced to m_ViewDimensions, but only when its
        // current measured size differs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        m_FeedImageWithOverlay.onDimensionsChanged(m_ViewDimensions.x, m_ViewDimensions.y);
        if (m_ContentImageView.getMeasuredWidth() != m_ViewDimensions.x
                || m_ContentImageView.getMeasuredHeight() != m_ViewDimensions.y)
        {
            m_ContentImageView.measure(MeasureSpec.makeMeasureSpec(m_ViewDimensions.x, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(m_ViewDimensions.y, MeasureSpec.EXACTLY));
        }

        if (m_OverlayGradientView.getMeasuredWidth() != m_ViewDimensions.x
                || m_OverlayGradientView.getMeasuredHeight() <= 0)
        {

            // The width is exact, but the height mode is 0, which is MeasureSpec.UNSPECIFIED, so
            // the gradient takes its own height. It is re-measured only if the width changed or it
            // has no height yet.
            m_OverlayGradientView.measure(MeasureSpec.makeMeasureSpec(m_ViewDimensions.x, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(m_ViewDimensions.y, 0));
        }
        if (m_ContentTextSection.getMeasuredWidth() != m_ViewDimensions.x
                || m_ContentTextSection.getMeasuredHeight() != m_TextSectionHeight)
        {
            // The caption section is pinned to the height from calculateTextSectionHeight.
            m_ContentTextSection.measure(MeasureSpec.makeMeasureSpec(m_ViewDimensions.x, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(m_TextSectionHeight, MeasureSpec.EXACTLY));
        }
        if (m_TextureView != null && (m_TextureView.getMeasuredWidth() != m_ViewDimensions.x
                || m_TextureView.getMeasuredHeight() != m_ViewDimensions.y))
        {
            m_TextureView.measure(MeasureSpec.makeMeasureSpec(m_ViewDimensions.x, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(m_ViewDimensions.y, MeasureSpec.EXACTLY));
		}
		// The play icon is measured only when visible, AT_MOST the card size, so it keeps its own
		// size.
		if (m_FeedVideoView.getVisibility() == View.VISIBLE)
        {
		    m_FeedVideoView.measure(MeasureSpec.makeMeasureSpec(m_ViewDimensions.x, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(m_ViewDimensions.y, MeasureSpec.AT_MOST));
        }

        // The final size honours the parent's spec: under EXACTLY the parent's size wins, and
        // under AT_MOST the card size is capped by it.
        setMeasuredDimension(resolveSize(m_ViewDimensions.x, widthMeasureSpec), resolveSize(m_ViewDimensions.y, heightMeasureSpec));
    }

    @Override
    public int shiftTextForPromotionBanner() {
        boolean isPortrait = FeedGridLayoutHelper.getOrientation() == Configuration.ORIENTATION_PORTRAIT;
        int lineCount = 0;
        if(isPortrait){
            lineCount = m_FeedData.getIntExtra("key_line_count", 0);
        }else{
            lineCount = m_FeedData.getIntExtra("key_line_count_Land", 0);
        }
        if(lineCount == 0){
            Logger.w(LOG_TAG, "invalid lineCount");
            return 0;
        }

        int paddingDiff = m_ContentTextSection.getMeasuredHeight()
                            - m_ContentTextView.getMeasuredHeight()
                            - m_ContentTextSection.getPaddingTop()
                            -m_ContentTextSection.getPaddingBottom();

        m_FooterTextView.setAlpha(0);
        m_ContentTextView.setTranslationY(paddingDiff);
        // With meta flag 8, the play icon moves to the right edge, one medium margin in.
        if(m_FeedData.containsMetaFlag(8)){
            m_FeedVideoView.setX(getMeasuredWidth() - m_FeedVideoView.getMeasuredWidth() - FeedGridLayoutHelper.getMarginMedium());
        }
        return getMeasuredHeight() - m_ContentTextSection.getMeasuredHeight() + paddingDiff;

    }

    @Override
    public void bannerAnimationStart() {
        m_FadeInAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.3f, 1.0f);
        m_FadeInTranstion = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0);

        m_TextAnimator = ObjectAnimator.ofPropertyValuesHolder(m_ContentTextView, m_FadeInTranstion);
        m_TextAnimator.setInterpolator(new AccelerateDecelerateInterpolatorCubic());
        m_FooterAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(m_FooterTextView, m_FadeInAlpha);
        m_FooterAlphaAnimator.setStartDelay(FADE_IN_DURATION / 3);
        if(m_FeedData.containsMetaFlag(8)) {
            m_FeedVideoView.animate().setDuration(FADE_OUT_DURATION/2).setStartDelay(FADE_OUT_DURATION/5).alpha(0).start();
            m_TextAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    m_FeedVideoView.setX(FeedGridLayoutHelper.getMarginMedium());
                    m_FeedVideoView.animate().setDuration(FADE_IN_DURATION / 3).alpha(1.0f).start();
                }
            });
        }

        super.bannerAnimationStart();
    }

    @Override
    protected boolean isAlignTop() {
        return false;
    }
}
