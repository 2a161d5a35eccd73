/*
 * Shows a news bundle card in which a primary feed item appears as an image-caption tile and a
 * secondary item appears as avatar, text or video with a like footer, all under a titled header.
 * setData reads both items from the bundle's parcelable array, hands the primary to the tile views
 * and computes margins, heights and image target sizes for the current orientation. bind then
 * reads those same two fields to fill the header, tiles and secondary content, so setData has to
 * come first for those parts to appear. The image loader asks getAreaDimensions and hasImageArea,
 * then delivers results through setImage, which routes each area to a child and drops it once the
 * view sits in the recycle bin. onMeasure stacks the two sections in portrait and sets them side
 * by side in landscape at the height setData aligned them to.
 */
package com.htc.libmosaicview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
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
import com.htc.libfeedframework.util.Logger;
import com.htc.libfeedframework.util.RecycleBin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as both the feed view and its own image holder: getImageHolder returns this, so image load
 * results and failures for every area arrive through the setImage and onImageLoadFailed overloads
 * below.
 */
public class FeedViewNewsBundle extends LinearLayout implements FeedView
{
    protected static final String LOG_TAG = FeedViewNewsBundle.class.getSimpleName() ;
    protected final TextView        m_headerText ;
    protected final View            m_headerShadow ;
    protected final LinearLayout    m_headerContainerSub ;
    protected final TextView        m_headerTextSub ;
    protected final View            m_headerShadowSub ;
    protected final FrameLayout     m_ContentContainerSecondary ;
    protected final FeedImage       m_AvatarImageSecondary ;
    protected final FeedSpanText    m_ContentTextViewSecondary ;
    protected final FeedText        m_ContentTextSecondary ;
    protected final FrameLayout     m_VideoContentSecondary ;
    protected final TextView        m_VidoeTextView ;
    protected final LinearLayout    m_VideoControlTextContainer ;
    protected final FeedText        m_VideowText ;
    /**
     * Starts null and is only created inside setData, in landscape, when the secondary column is
     * taller than the primary by more than a threshold. Every use is null-guarded, and once
     * created it stays inserted in the primary section and is only shown or hidden.
     */
    protected       FeedGridViewImageCaption_OneColumn m_ContentContainerPrimary_Tile_OneColumn = null ;
    /**
     * The overlay tile for the primary item always exists and is shown in portrait and in
     * landscape whenever the one-column tile is not needed.
     */
    protected final FeedGridViewImageCaptionOverlay_Bundle m_ContentContainerPrimary_Overlay_TwoColumn ;
    protected final FeedFooterLike  m_FooterLikeSecondary ;
    protected final View            m_footer ;
    protected final View            m_footerShadow ;
    /**
     * The upper section holds the primary tiles and the under section holds the secondary content;
     * onMeasure measures only these two sections.
     */
    protected final FrameLayout     m_PrimarySection ;
    protected final FrameLayout     m_nSecondarySection ;

    protected final LinearLayout    m_ContentSectionSecondary ;
    protected final FrameLayout     m_ContentSecondary ;
    protected final ImageView       m_ContentImageViewVideoSec ;
    protected final FeedImageWithOverlay  m_ContentImageVideoSec ;
    protected final FrameLayout         m_headerContainer ;
    /**
     * Views for the promotion header; they are only driven by setupHeader, setupPromotionView and
     * playFadeoutAnimation.
     */
    private         ImageView           m_AddedIcon ;
    private         TextView            m_NewTitle ;
    private         View                m_AnimationBg ;
    /**
     * Multiplier on the header text's current x during the extend step of the fade-out animation,
     * moving it 5% further right.
     */
    private final float ADDICON_EXTEND_RATIO      = 1.05f ;
    /**
     * Multiplier on the promotion background's scaleX, used both for the extend step and on top of
     * the computed shrink scale.
     */
    private final float BACKGROUND_EXTEND_RATIO   = 1.05f ;
    private final int   PROMOTION_ANIMATION       = 1000 ;

    /**
     * The three Points are handed out by reference from getAreaDimensions and later mutated in
     * place by setData, so a caller keeping the reference sees the newest size. They serve areas
     * 101, 300 and 403 respectively.
     */
    protected Point                 m_ContentImageDimensions = new Point( 0, 0 );
    protected Point                 m_AvartarImageDimensions = new Point( 0, 0 );
    protected Point                 m_ContentVideoDimensions = new Point( 0, 0 );
    /**
     * Copy-on-write so the list can be read while load callbacks add to it; addIfAbsent keeps each
     * failed area at most once, and the live list itself is returned by getFailedImageAreas.
     */
    protected CopyOnWriteArrayList<Integer>         m_FailedAreas = new CopyOnWriteArrayList<Integer>( ) ;
    protected FeedData              m_FeedData ;
    /**
     * Items 0 and 1 of the bundle's parcelable array, set in setData and read by bind; either is
     * null when the array is shorter.
     */
    protected FeedData              m_FeedDataPrimary ;
    protected FeedData              m_FeedDataSecondary;
    /**
     * Set in onAddToBin and cleared in onRemoveFromBin; while true every setImage overload and
     * onImageLoadFailed does nothing.
     */
    private boolean m_bRecycled = false ;
    /**
     * Width-to-height ratio for the secondary video image; for example a 600 px wide video gets
     * Math.round(600 / 1.78) = 337 px of height.
     */
    protected float m_fVideoImageRatio = 1.78f ;
    /**
     * Landscape row height computed by setData as the larger of the primary and secondary column
     * heights; onMeasure uses it, and it is reset to 0 on recycling.
     */
    protected int   m_nAlignedHeight   = 0 ;

    public FeedViewNewsBundle(Context context)
    {
        this( context, null ) ;
    }

    public FeedViewNewsBundle(Context context, AttributeSet attrs)
    {
        this( context, attrs, 0 ) ;
    }

    /**
     * Inflates the layout into this view, then looks up every child and sets the fixed margins and
     * colours that do not depend on the bound data. The lookups only work after the inflate call,
     * and setData later overrides several of these margins per orientation.
     */
    public FeedViewNewsBundle(Context context, AttributeSet attrs, int nDefStyle)
    {
        super(context, attrs, nDefStyle);

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as root attaches the inflated children directly to this LinearLayout, which
        // is why findViewById can reach them below.
        inflater.inflate( R.layout.specific_feedview_newsbundle , this ) ;

        final Resources res = context.getResources();
        this.setBackgroundColor( res.getColor(R.color.feedview_newsbundle_top_background) ) ;
        this.setOrientation( LinearLayout.VERTICAL ) ;

        m_ContentContainerSecondary = (FrameLayout) findViewById( R.id.feed_content_container_secondary ) ;

        m_footer = findViewById( R.id.feed_news_bundle_footer ) ;

        m_ContentTextViewSecondary = (FeedSpanText)findViewById( R.id.feed_text_secondary );
        // Uses the shared text-only style; bind applies it again each time a non-video secondary
        // is shown.
        m_ContentTextViewSecondary.setTextAppearance(context, FeedGridLayoutHelper.getTextOnlyStyleId());

        m_ContentTextSecondary  = new FeedText(context, m_ContentTextViewSecondary);

        m_VidoeTextView = (TextView) findViewById( R.id.feed_video_text ) ;
        m_VidoeTextView.setMaxLines(2);

        m_VideowText = new FeedText(context, m_VidoeTextView) ;

        m_VideoContentSecondary = (FrameLayout) findViewById( R.id.feed_content_video_secondary ) ;
        m_VideoControlTextContainer = (LinearLayout) findViewById( R.id.feed_video_control_text) ;
        // mutate gives this view its own drawable state, so setting alpha to 0 hides this
        // background without changing other users of the same drawable resource.
        m_VideoControlTextContainer.getBackground().mutate().setAlpha(0) ;

        // avartar
        ImageView imgAvatar = (ImageView)findViewById( R.id.feed_image_avatar_secondary );
        // The avatar sits a large plus a medium margin down from the top and a medium margin in
        // from the left of its parent.
        FrameLayout.LayoutParams paramsAvatarSec = (FrameLayout.LayoutParams) imgAvatar.getLayoutParams();
        {
            final int nAvatarTopMarginSec   = FeedGridLayoutHelper.getMarginLarge() + FeedGridLayoutHelper.getMarginMedium();
            final int nAvatarLeftMarginSec  = FeedGridLayoutHelper.getMarginMedium();
            paramsAvatarSec.setMargins(nAvatarLeftMarginSec, nAvatarTopMarginSec, 0, 0);
        }
        m_AvatarImageSecondary = new FeedImage( context, imgAvatar );

        // footer like
        m_FooterLikeSecondary = new FeedFooterLike( context, (FeedViewFooterWithLike) findViewById( R.id.feed_footer_like_secondary) );

        // Header properties
        final int nThemeColorDark   = FeedGridLayoutHelper.getDarkCategoryColor() ;
        FeedGridLayoutHelper.getStandardColor() ;
        FeedGridLayoutHelper.getLightCategoryColor() ;

        m_headerContainer = (FrameLayout) findViewById( R.id.feed_news_bundle_header ) ;
        // The main header, the sub header row and text, the promotion background and the footer
        // all take the dark category colour.
        m_headerContainer.setBackgroundColor( nThemeColorDark ) ;
        m_headerText = (TextView) findViewById( R.id.feed_news_bundle_header_text ) ;
        m_headerShadow = findViewById( R.id.feed_news_bundle_header_shadow ) ;

        m_AddedIcon = (ImageView) findViewById( R.id.added_icon ) ;
        m_NewTitle  = (TextView) findViewById( R.id.new_promotion ) ;
        m_AnimationBg= findViewById( R.id.promotion_animate_background ) ;
        m_AnimationBg.setBackgroundColor(FeedGridLayoutHelper.getDarkCategoryColor());

        m_headerContainerSub = (LinearLayout) findViewById( R.id.feed_news_bundle_header_sub) ;
        m_headerTextSub = (TextView) findViewById( R.id.feed_news_bundle_header_text_sub) ;
        m_headerShadowSub = findViewById( R.id.feed_news_bundle_header_shadow_sub) ;

        m_headerContainerSub.setBackgroundColor( nThemeColorDark ) ;
        m_headerTextSub.setBackgroundColor( nThemeColorDark ) ;
        {
            // Places the sub header row directly under the main header: its top margin is the
            // header height plus the leading dimension.
            final FrameLayout.LayoutParams paramsHeaderContainerSub = ( FrameLayout.LayoutParams ) m_headerContainerSub.getLayoutParams() ;
            final int nHeaderContainerSubTopMargin = res.getDimensionPixelSize( R.dimen.feedview_news_bundle_header_height) + res.getDimensionPixelSize( R.dimen.leading ) ;
            paramsHeaderContainerSub.setMargins(0, nHeaderContainerSubTopMargin, 0, 0);
        }
        // Hidden until bind finds title text that overflows the main header line.
        m_headerContainerSub.setVisibility( View.GONE ) ;

        {
            final FrameLayout.LayoutParams paramsContentContainerSecondary = (FrameLayout.LayoutParams) m_ContentContainerSecondary.getLayoutParams();
            {
                // Leaves half the footer height free below the secondary container.
                final int nContainerSecBtmMargin = FeedGridLayoutHelper.getNewsBundleFooterHeight()/2 ;
                paramsContentContainerSecondary.setMargins(0, 0, 0, nContainerSecBtmMargin);
            }
            m_ContentContainerSecondary.setLayoutParams( paramsContentContainerSecondary );

        }

        // Footer
        m_footerShadow = findViewById( R.id.feed_news_bundle_footer_shadow ) ;
        m_footer.setBackgroundColor( nThemeColorDark ) ;
        // The avatar is a square of the large avatar size; the same value seeds the dimensions
        // reported for area 300.
        final int nAvatarWidthAndHeight = FeedGridLayoutHelper.getAvatarImageSizeLarge();
        {
            m_AvatarImageSecondary.onDimensionsChanged( nAvatarWidthAndHeight, nAvatarWidthAndHeight ) ;
            m_AvartarImageDimensions.set( nAvatarWidthAndHeight, nAvatarWidthAndHeight ) ;
        }

        m_ContentContainerPrimary_Overlay_TwoColumn = (FeedGridViewImageCaptionOverlay_Bundle) findViewById( R.id.feed_content_container_primary_overlay_two_column ) ;

        // 2nd section
        m_ContentSectionSecondary = (LinearLayout) findViewById( R.id.feed_section_content_secondary ) ;
        {
            // An alpha of 25 out of 255 makes this background about 10% opaque; mutate keeps the
            // change local to this view.
            m_ContentSectionSecondary.getBackground().mutate().setAlpha(25) ;

            final FrameLayout.LayoutParams paramsContentSectionSec = (FrameLayout.LayoutParams) m_ContentSectionSecondary.getLayoutParams();
            {
                // The section starts half an avatar width right of the avatar's own medium left
                // margin; setData sets the same margins again for each orientation.
                final int nContentSectionLeftMarginSec  = FeedGridLayoutHelper.getMarginMedium() + (FeedGridLayoutHelper.getAvatarImageSizeLarge() / 2);
                final int nContentSectionTopMarginSec   = FeedGridLayoutHelper.getMarginMedium() ;
                final int nContentSectionBtmMarginSec   = FeedGridLayoutHelper.getMarginMedium() ;

                paramsContentSectionSec.setMargins(nContentSectionLeftMarginSec, nContentSectionTopMarginSec, 0, nContentSectionBtmMarginSec);
            }

        }

        // main content
        m_ContentSecondary = (FrameLayout)findViewById(R.id.feed_content_secondary) ;
        {
            m_ContentSecondary.getBackground().mutate().setAlpha(0) ;

            // The unqualified LayoutParams here is LinearLayout.LayoutParams, so this cast needs
            // m_ContentSecondary to sit inside a LinearLayout.
            final LayoutParams paramsContentSecondary = (LayoutParams) m_ContentSecondary.getLayoutParams();
            {
                final int nContentLeftMarginSec = (FeedGridLayoutHelper.getAvatarImageSizeLarge()/2) + FeedGridLayoutHelper.getMarginMedium();
                final int nContentTopMarginSec  = FeedGridLayoutHelper.getMarginLarge() ;
                paramsContentSecondary.setMargins(nContentLeftMarginSec, nContentTopMarginSec, 0, 0);
            }

        }

        //video
        m_ContentImageViewVideoSec  = (ImageView)findViewById(R.id.feed_video_content_image);
        // Wraps the video image view together with its overlay view; area 403 images are delivered
        // to this object.
        m_ContentImageVideoSec      = new FeedImageWithOverlay(context, m_ContentImageViewVideoSec, findViewById(R.id.feed_video_overlay));
        {
            // Initial video margins only; setData replaces width and margins whenever the
            // secondary item is a video.
            final FrameLayout.LayoutParams paramsVideoContentSec = (FrameLayout.LayoutParams) m_VideoContentSecondary.getLayoutParams();
            {
                final int nVideoContentSecTopMargin = FeedGridLayoutHelper.getFeedViewFooterHeight();
                final int nVideoContentSecBtmMargin = FeedGridLayoutHelper.getMarginMedium();
                final int nVideoContentSecRightMargin = FeedGridLayoutHelper.getMarginMedium();
                paramsVideoContentSec.setMargins(0, nVideoContentSecTopMargin, nVideoContentSecRightMargin, nVideoContentSecBtmMargin);
            }
        }

        {
            FrameLayout.LayoutParams paramsTextSec = (FrameLayout.LayoutParams) m_ContentTextViewSecondary.getLayoutParams() ;
            // Pushes the secondary text below a footer-height band plus a small margin.
            int nTextSecTopMargin = FeedGridLayoutHelper.getFeedViewFooterHeight() + FeedGridLayoutHelper.getMarginSmall() ;
            int nTextSecBtmMargin = getResources().getDimensionPixelSize(R.dimen.margin_l) ;
            paramsTextSec.setMargins(0,nTextSecTopMargin, 0,nTextSecBtmMargin) ;
            m_ContentTextViewSecondary.setLayoutParams(paramsTextSec) ;
        }

        // These two sections are the only children that onMeasure measures explicitly.
        m_PrimarySection = (FrameLayout) findViewById( R.id.feed_news_bundle_upper_section ) ;
        m_nSecondarySection = (FrameLayout) findViewById( R.id.feed_news_bundle_under_section ) ;
    }

    @Override
    public View asView() {
        return this;
    }

    @Override
    public void bind(FeedData feedData) {
        if (null == feedData) {
            Logger.i(LOG_TAG, "bind, feedData == null");
        } else {
            m_FeedData = feedData;

            final Resources res = getResources();
            // An empty or missing title hides both header rows; a later bind with a title makes
            // the main header visible again.
            final CharSequence chsBundleTitle = m_FeedData.getCharSequenceExtra(EXTRA_KEY_NEWS_BUNDLE_TITLE, null);
            if (false == TextUtils.isEmpty(chsBundleTitle)) {
                m_headerText.setVisibility( View.VISIBLE ) ;
                // The title is upper-cased before it is measured, so the width check below applies
                // to the text as it is displayed.
                final CharSequence chsTitle = chsBundleTitle.toString().toUpperCase();
                // header width minus the margins applied in xml
                float nAvailTextViewSize = FeedGridLayoutHelper.getFeedViewFullWidthByColSpan( 2 ) - (
                        res.getDimensionPixelSize( R.dimen.feedview_news_bundle_header_right_margin )
                                + FeedGridLayoutHelper.getMarginMedium() + FeedGridLayoutHelper.getMarginExtraSmall()
                                + res.getDimensionPixelSize( R.dimen.feedview_news_bundle_shadow_width ) ) ;

                // text that does not fit on the header line goes to the sub header
                CharSequence strHeader = TextUtils.ellipsize(chsTitle, m_headerText.getPaint(), nAvailTextViewSize, TextUtils.TruncateAt.END);
                CharSequence chsHeaderSub;
                // When ellipsize shortened the title, its last character is the ellipsis, so it is
                // dropped and the rest of the title goes to the sub line. For example, if only
                // "ABCDEF…" fits from "ABCDEFGHIJ", the header shows "ABCDEF" and the sub header
                // gets "GHIJ".
                if (strHeader.length() < chsTitle.length()) {
                    final CharSequence strPostHeader = strHeader.subSequence(0, strHeader.length() - 1);
                    m_headerText.setText(strPostHeader);
                    chsHeaderSub = chsTitle.subSequence(strPostHeader.length(), chsTitle.length());
                } else {
                    m_headerText.setText(strHeader);
                    // When the whole title fits, the remaining subsequence is empty and the sub
                    // header is hidden below.
                    chsHeaderSub = chsTitle.subSequence(strHeader.length(), chsTitle.length());
                }
                if (false == TextUtils.isEmpty(chsHeaderSub)) {
                    m_headerContainerSub.setVisibility(View.VISIBLE);
                    // The sub line is ellipsized to the same width, so a title longer than two
                    // lines ends in an ellipsis on the second line.
                    chsHeaderSub = TextUtils.ellipsize(chsHeaderSub, m_headerTextSub.getPaint(), nAvailTextViewSize, TextUtils.TruncateAt.END);
                    m_headerTextSub.setText(chsHeaderSub);
                } else {
                    m_headerContainerSub.setVisibility(View.GONE);
                }
            } else {
                Logger.i(LOG_TAG, "BundleTitle is empty = %s", chsBundleTitle );

                m_headerText.setVisibility( View.GONE ) ;
                m_headerContainerSub.setVisibility( View.GONE ) ;
            }

            // The one-column tile is bound only if setData has already created it; otherwise only
            // the overlay receives the primary item.
            if ( null != m_FeedDataPrimary )
            {
                m_ContentContainerPrimary_Overlay_TwoColumn.bind( m_FeedDataPrimary ) ;
                if ( null != m_ContentContainerPrimary_Tile_OneColumn )
                    m_ContentContainerPrimary_Tile_OneColumn.bind( m_FeedDataPrimary ) ;
            }

            if ( null != m_FeedDataSecondary )
            {
                // The footer text, like count and content text are all read from the secondary
                // item, never from the bundle item itself.
                m_FooterLikeSecondary.setFooterText( m_FeedDataSecondary.getText("key-text-footer", null) ) ;
                m_FooterLikeSecondary.setLikeCount( m_FeedDataSecondary ) ;

                // A secondary item with meta flag 8 shows the video container and its caption;
                // without it the plain text view is shown. The visibility pair is always switched
                // together.
                final boolean bIsVideo = m_FeedDataSecondary.containsMetaFlag( 8 ) ;
                if ( true == bIsVideo )
                {
                    m_VideoContentSecondary.setVisibility( View.VISIBLE ) ;
                    m_ContentTextViewSecondary.setVisibility( View.GONE ) ;

                    // The caption text and font family come from the same keys as the text-only
                    // case, with an empty string as the font family default.
                    m_VideowText.setText(m_FeedDataSecondary.getText("key-text-primary", null)) ;
                    m_VideowText.setFontFamily(m_FeedDataSecondary.getCharSequenceExtra("fontfamily", "")) ;
                }
                else
                {
                    m_VideoContentSecondary.setVisibility( View.GONE ) ;
                    m_ContentTextViewSecondary.setVisibility( View.VISIBLE ) ;
                    m_ContentTextViewSecondary.setTextAppearance( getContext(), FeedGridLayoutHelper.getTextOnlyStyleId() );

                    m_ContentTextSecondary.setText( m_FeedDataSecondary.getText("key-text-primary", null) ) ;
                    m_ContentTextSecondary.setFontFamily(m_FeedDataSecondary.getCharSequenceExtra("fontfamily", "")) ;
                }
            }
        }
    }

    @Override
    public void update(FeedData feedData) {

    }

    @Override
    public void setData(FeedData data) {
        if (null != data) {
            m_FeedData = data;
            final Parcelable[] parcelableArray = m_FeedData.getParcelableArrayExtra( KEY_NEWS_BUNDLE ) ;
            // With an empty array the primary stays null and is not marked.
            m_FeedDataPrimary   = ( parcelableArray.length > 0 ) ? (FeedData) parcelableArray[0] : null ;
            // Elements past index 1 are ignored; a one-element array leaves the secondary null and
            // skips every secondary branch below.
            m_FeedDataSecondary = ( parcelableArray.length > 1 ) ? (FeedData) parcelableArray[1] : null ;

            getResources();

            // The overlay always receives the primary, even when it is null; the one-column tile
            // only receives it if it already exists.
            m_ContentContainerPrimary_Overlay_TwoColumn.setData( m_FeedDataPrimary ) ;
            if ( null != m_FeedDataPrimary )
                m_FeedDataPrimary.putBooleanExtra( "extra_key_is_bundle_tile", true );
            if ( null != m_ContentContainerPrimary_Tile_OneColumn )
                m_ContentContainerPrimary_Tile_OneColumn.setData( m_FeedDataPrimary );

            // Portrait stacks the two sections vertically and always uses the overlay tile at the
            // 1.78 ratio.
            if (FeedGridLayoutHelper.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                this.setOrientation( LinearLayout.VERTICAL ) ;

                m_ContentContainerPrimary_Overlay_TwoColumn.setVisibility( View.VISIBLE ) ;
                if ( null != m_ContentContainerPrimary_Tile_OneColumn )
                    m_ContentContainerPrimary_Tile_OneColumn.setVisibility( View.GONE ) ;

                // Primary image size uses the full grid width; for example a width of 1080 gives
                // Math.round(1080 / 1.78) = 607.
                m_ContentContainerPrimary_Overlay_TwoColumn.overrideImageRatio( 1.78f ) ;
                {
                    final int nViewWidth = FeedGridLayoutHelper.getFeedGridViewFullWidth() ;
                    m_ContentImageDimensions.set( nViewWidth, Math.round( nViewWidth/1.78f ) ) ;
                }

                if (null != m_FeedDataSecondary) {
                    // 2nd section
                    final FrameLayout.LayoutParams paramsContentSectionSec = (FrameLayout.LayoutParams) m_ContentSectionSecondary.getLayoutParams();
                    {
                        final int nContentSectionLeftMarginSec = FeedGridLayoutHelper.getMarginMedium() + (FeedGridLayoutHelper.getAvatarImageSizeLarge() / 2);
                        final int nContentSectionTopMarginSec = FeedGridLayoutHelper.getMarginMedium() ;
                        final int nContentSectionBtmMarginSec = FeedGridLayoutHelper.getMarginMedium() ;

                        paramsContentSectionSec.setMargins(nContentSectionLeftMarginSec, nContentSectionTopMarginSec, 0, nContentSectionBtmMarginSec);
                    }
                    if (true == m_FeedDataSecondary.containsMetaFlag(8)) {
                        // In portrait the video container must live inside m_ContentSecondary. A
                        // view can only have one parent, so it is removed from
                        // m_ContentContainerSecondary before it is added; the parent check skips
                        // the move when it has already happened.
                        if ( m_VideoContentSecondary.getParent().hashCode() == m_ContentContainerSecondary.hashCode() ) {
                            m_ContentContainerSecondary.removeView( m_VideoContentSecondary ) ;
                            m_ContentSecondary.addView( m_VideoContentSecondary ) ;
                        }
                        final int nNewsBundleVideoWidth_P = FeedGridLayoutHelper.getNewsBundleVideoWidth() ;

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) m_VideoContentSecondary.getLayoutParams();
                        params.width = nNewsBundleVideoWidth_P;

                        final int nVideoContentTopMargin = FeedGridLayoutHelper.getMarginSmall() + FeedGridLayoutHelper.getFeedViewFooterHeight() ;
                        final int nVideoContentBtmMargin = FeedGridLayoutHelper.getMarginLarge() ;
                        params.setMargins(0, nVideoContentTopMargin, 0, nVideoContentBtmMargin);


                        // The video height follows from the width and m_fVideoImageRatio; the same
                        // pair feeds the image view, the area 403 dimensions and the image view's
                        // layout height.
                        final int nNewImageHeight = Math.round(nNewsBundleVideoWidth_P / m_fVideoImageRatio);
                        m_ContentImageVideoSec.onDimensionsChanged( nNewsBundleVideoWidth_P, nNewImageHeight);
                        m_ContentVideoDimensions.set(nNewsBundleVideoWidth_P, nNewImageHeight);

                        ViewGroup.LayoutParams imageParam = m_ContentImageViewVideoSec.getLayoutParams();
                        imageParam.height = nNewImageHeight;

                        // Section height is the small margin plus a footer-height band plus the
                        // video image height.
                        paramsContentSectionSec.height = FeedGridLayoutHelper.getMarginSmall() + FeedGridLayoutHelper.getFeedViewFooterHeight() + nNewImageHeight;
                    } else {
                        final CharSequence charSeq = m_FeedDataSecondary.getText("key-text-primary",null) ;
                        // The line estimate is capped at 4 and becomes the text view's max lines;
                        // portrait passes 2 to the estimator where landscape passes 1.
                        final int nLineCount = Math.min( 4, FeedGridLayoutHelper.getApproxLineCount_Bundle(charSeq, 2, m_ContentTextViewSecondary)) ;
                        m_ContentTextViewSecondary.setMaxLines( nLineCount );

                        final int nLineHeight = FeedGridLayoutHelper.getTextViewLineHeight(m_ContentTextViewSecondary) ;
                        // Height is a large margin, a footer band, a small margin, the text lines
                        // and another large margin. For example, with L=24, F=48, S=8 and three 40
                        // px lines, the height is 24+48+8+120+24 = 224.
                        paramsContentSectionSec.height = FeedGridLayoutHelper.getMarginLarge() + FeedGridLayoutHelper.getFeedViewFooterHeight() + FeedGridLayoutHelper.getMarginSmall() + (nLineCount * nLineHeight) + FeedGridLayoutHelper.getMarginLarge();
                    }
                }

                // Clears the top padding that the landscape branch puts on the under section.
                m_nSecondarySection.setPadding( 0, 0, 0, 0 ) ;
            } else {
                // In landscape the primary and secondary sections sit side by side, and the taller
                // column decides the shared height m_nAlignedHeight.
                this.setOrientation( LinearLayout.HORIZONTAL ) ;

                // Without a secondary item the landscape branch only changes the orientation, so
                // m_nAlignedHeight and the tile visibility keep their previous values.
                if (null != m_FeedDataSecondary) {
                    // 2nd section
                    FrameLayout.LayoutParams paramsContentSectionSec = (FrameLayout.LayoutParams) m_ContentSectionSecondary.getLayoutParams();
                    {
                        final int nContentSectionLeftMarginSec = FeedGridLayoutHelper.getMarginMedium() + (FeedGridLayoutHelper.getAvatarImageSizeLarge() / 2);
                        final int nContentSectionRightMarginSec = FeedGridLayoutHelper.getMarginMedium() ;
                        final int nContentSectionTopMarginSec = FeedGridLayoutHelper.getMarginMedium() ;
                        final int nContentSectionBtmMarginSec = FeedGridLayoutHelper.getMarginMedium() ;

                        paramsContentSectionSec.setMargins(nContentSectionLeftMarginSec, nContentSectionTopMarginSec, nContentSectionRightMarginSec, nContentSectionBtmMarginSec);

                    }

                    final int nSecondaryHeight ;
                    if (true == m_FeedDataSecondary.containsMetaFlag(8)) {
                        // The reverse of the portrait move: in landscape the video container goes
                        // back into m_ContentContainerSecondary, and is removed first so it never
                        // has two parents.
                        if ( m_VideoContentSecondary.getParent().hashCode() == m_ContentSecondary.hashCode() ) {
                            m_ContentSecondary.removeView( m_VideoContentSecondary ) ;
                            m_ContentContainerSecondary.addView( m_VideoContentSecondary ) ;
                        }
                        final int nNewsBundleVideoWidth_L = FeedGridLayoutHelper.getNewsBundleVideoWidth();

                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) m_VideoContentSecondary.getLayoutParams();
                        params.width = nNewsBundleVideoWidth_L;

                        final int nVideoContentLeftMargin = FeedGridLayoutHelper.getMarginMedium() ;
                        // The video starts below the avatar: a large margin plus two medium
                        // margins plus the avatar size.
                        final int nVideoContentTopMargin = FeedGridLayoutHelper.getMarginLarge()+FeedGridLayoutHelper.getMarginMedium()*2+FeedGridLayoutHelper.getAvatarImageSizeLarge() ;
                        final int nVideoContentBtmMargin = FeedGridLayoutHelper.getMarginLarge()+FeedGridLayoutHelper.getMarginMedium() ;
                        params.setMargins(nVideoContentLeftMargin, nVideoContentTopMargin, 0, nVideoContentBtmMargin);

                        final int nNewImageHeight = Math.round(nNewsBundleVideoWidth_L / m_fVideoImageRatio);
                        m_ContentImageVideoSec.onDimensionsChanged(nNewsBundleVideoWidth_L, nNewImageHeight);
                        m_ContentVideoDimensions.set(nNewsBundleVideoWidth_L, nNewImageHeight);

                        paramsContentSectionSec.height = (FeedGridLayoutHelper.getMarginLarge()*2 + FeedGridLayoutHelper.getMarginSmall() + FeedGridLayoutHelper.getAvatarImageSizeLarge() + nNewImageHeight);
                        // Total secondary column height: the video stack plus the medium and large
                        // margins above and below it, later compared against the primary column
                        // height.
                        nSecondaryHeight = FeedGridLayoutHelper.getMarginMedium() + FeedGridLayoutHelper.getMarginLarge() + FeedGridLayoutHelper.getAvatarImageSizeLarge() + FeedGridLayoutHelper.getMarginSmall() + nNewImageHeight + FeedGridLayoutHelper.getMarginLarge() + FeedGridLayoutHelper.getMarginMedium() ;
                    } else {
                        final CharSequence charSeq = m_FeedDataSecondary.getText("key-text-primary",null) ;
                        final int lineCount        = FeedGridLayoutHelper.getApproxLineCount_Bundle(charSeq, 1, m_ContentTextViewSecondary) ;
                        final int textLine         = Math.min(4, lineCount) ;
                        m_ContentTextViewSecondary.setMaxLines( textLine );

                        // For text, the column is at least as tall as the avatar; otherwise it is
                        // sized by the footer band, a small margin and the capped line count times
                        // the line height, with margins around it.
                        nSecondaryHeight = FeedGridLayoutHelper.getMarginMedium() + FeedGridLayoutHelper.getMarginLarge() + Math.max(FeedGridLayoutHelper.getAvatarImageSizeLarge(),
                                FeedGridLayoutHelper.getFeedViewFooterHeight() + FeedGridLayoutHelper.getMarginSmall() + m_ContentTextViewSecondary.getLineHeight()*textLine) + FeedGridLayoutHelper.getMarginLarge() + FeedGridLayoutHelper.getMarginMedium() ;
                    }

                    m_nSecondarySection.setPadding( 0, FeedGridLayoutHelper.getNewsBundlePrimaryTopMargin(), 0, 0 ) ;
                    // Primary column height at the 1.78 ratio over half the grid width; for
                    // example full width 1600 gives 800 / 1.78 = 449.4, rounded to 449.
                    final int nPrimayHeight = Math.round(FeedGridLayoutHelper.getFeedGridViewFullWidth()/2 / 1.78f ) ;
                    final int nViewWidth = FeedGridLayoutHelper.getFeedGridViewFullWidth()/2 ;
                    // When the primary is at least as tall, both columns align to the primary
                    // height and the overlay keeps its 1.78 ratio.
                    if ( nPrimayHeight >= nSecondaryHeight )
                    {
                        m_nAlignedHeight = nPrimayHeight ;
                        m_ContentContainerPrimary_Overlay_TwoColumn.overrideImageRatio( 1.78f ) ;
                        m_ContentImageDimensions.set( nViewWidth, Math.round( nViewWidth/1.78f) ) ;

                        m_ContentContainerPrimary_Overlay_TwoColumn.setVisibility( View.VISIBLE ) ;
                        if ( null != m_ContentContainerPrimary_Tile_OneColumn )
                            m_ContentContainerPrimary_Tile_OneColumn.setVisibility( View.GONE ) ;
                    }
                    else
                    {
                        m_nAlignedHeight = nSecondaryHeight ;

                        // Otherwise the row takes the secondary height. If the gap exceeds one
                        // caption block (small margin, one caption line, large margin, footer
                        // band, medium margin), the one-column tile is used; if not, the overlay
                        // image is stretched to fill the gap.
                        final int nDiff = nSecondaryHeight - nPrimayHeight ;
                        final int nThreshold = FeedGridLayoutHelper.getMarginSmall() + m_ContentContainerPrimary_Overlay_TwoColumn.m_ContentTextView.getLineHeight() + FeedGridLayoutHelper.getMarginLarge() + FeedGridLayoutHelper.getFeedViewFooterHeight() + FeedGridLayoutHelper.getMarginMedium() ;
                        // Ratio of half the grid width to the secondary height; for example 800 /
                        // 600 gives 1.333, so in the overlay case the image becomes 800 by
                        // Math.round(800 / 1.333) = 600.
                        final float fSecondaryRatio = (float)(FeedGridLayoutHelper.getFeedGridViewFullWidth()/2) / nSecondaryHeight ;

                        if ( nDiff > nThreshold )
                        {
                            if ( null == m_ContentContainerPrimary_Tile_OneColumn )
                            {
                                // Created on first need and inserted at index 0 of the primary
                                // section. It gets setData here because it was still null when
                                // setData handed the primary to the tiles earlier in this call.
                                m_ContentContainerPrimary_Tile_OneColumn = (FeedGridViewImageCaption_OneColumn) StandardFeedViewMap.getOrCreateStandardFeedView( getContext(), FeedGridViewImageCaption_OneColumn.class).asView();
                                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT ) ;
                                param.topMargin = FeedGridLayoutHelper.getNewsBundlePrimaryTopMargin();
                                m_ContentContainerPrimary_Tile_OneColumn.setLayoutParams( param );
                                m_PrimarySection.addView( m_ContentContainerPrimary_Tile_OneColumn, 0 );
                                m_ContentContainerPrimary_Tile_OneColumn.setData( m_FeedDataPrimary );
                            }

                            // Passes 1.78 and the inverse of fSecondaryRatio, i.e. the secondary
                            // height divided by half the width; the area 101 dimensions still use
                            // the plain 1.78 ratio.
                            m_ContentContainerPrimary_Tile_OneColumn.overrideLevel( 1.78f, 1.0f/fSecondaryRatio );
                            m_ContentImageDimensions.set(nViewWidth, Math.round( nViewWidth/1.78f ) ) ;

                            m_ContentContainerPrimary_Overlay_TwoColumn.setVisibility( View.GONE ) ;
                            m_ContentContainerPrimary_Tile_OneColumn.setVisibility( View.VISIBLE ) ;
                        }
                        else {
                            m_ContentContainerPrimary_Overlay_TwoColumn.overrideImageRatio( fSecondaryRatio );
                            m_ContentImageDimensions.set(nViewWidth, Math.round( nViewWidth/fSecondaryRatio ) );

                            m_ContentContainerPrimary_Overlay_TwoColumn.setVisibility( View.VISIBLE ) ;
                            if ( null != m_ContentContainerPrimary_Tile_OneColumn )
                                m_ContentContainerPrimary_Tile_OneColumn.setVisibility( View.GONE ) ;
                        }
                    }
                }
            }
        }
    }

    @Override
    public FeedImageLoadTask.FeedImageHolder getImageHolder() {
        return this;
    }

    @Override
    public boolean alignHeightLevel(float fRatio) {
        return false;
    }

    @Override
    public float getHeightLevel() {
        return 0;
    }

    @Override
    public int getDimensionHeight() {
        return 0;
    }

    @Override
    public Point getAreaDimensions( int area )
    {
        if ( 300 == area )
            return m_AvartarImageDimensions ;
        else if ( 101 == area )
            return m_ContentImageDimensions ;
        else if ( 403 == area )
            return m_ContentVideoDimensions ;
        else
            return null ;
    }

    @Override
    public void setImage(int area, Bitmap bitmap) {
        setImage(area, bitmap, null, null) ;
    }

    @Override
    public void setImage(int area, Bitmap bitmap, Rect faceRect, FeedImageDataImpl dataImpl) {
        if (false == m_bRecycled) {
            // An image whose data is not contained in the current m_FeedData is dropped, so a late
            // result from an earlier binding cannot overwrite the current images.
            if (null == dataImpl || (true == FeedGridLayoutHelper.containsImage(m_FeedData, dataImpl.getData()))) {
                if ( 200 == area ) {
                    if ( m_ContentContainerPrimary_Overlay_TwoColumn.hasImageArea( 200 ) )
                        m_ContentContainerPrimary_Overlay_TwoColumn.setImage( 200, bitmap ) ;

                    if ( null != m_ContentContainerPrimary_Tile_OneColumn )
                        if ( m_ContentContainerPrimary_Tile_OneColumn.hasImageArea( 200 ) )
                            m_ContentContainerPrimary_Tile_OneColumn.setImage( 200, bitmap );
                }
                else if ( 402 == area ){
                    m_FooterLikeSecondary.setFooterIcon(bitmap);
                }
                else if ( 201 != area ){
                    if (300 == area) {
                        m_AvatarImageSecondary.setImage(bitmap, faceRect);
                    } else if (101 == area) {
                        if (m_ContentContainerPrimary_Overlay_TwoColumn.hasImageArea(101)) {
                            m_ContentContainerPrimary_Overlay_TwoColumn.setImage(101, bitmap, faceRect, dataImpl);
                        }
                        if (null != m_ContentContainerPrimary_Tile_OneColumn) {
                            if (m_ContentContainerPrimary_Tile_OneColumn.hasImageArea(101))
                                m_ContentContainerPrimary_Tile_OneColumn.setImage(101, bitmap, faceRect, dataImpl);
                        }
                    } else if (403 == area) {
                        // The video image is set without a face rectangle even when one was passed
                        // in.
                        m_ContentImageVideoSec.setImage(bitmap, null);
                    }
                }
            }
        }
    }

    @Override
    public void setImage( int area, Drawable drawable ) {
        setImage(area, drawable, null, null) ;
    }

    @Override
    public void setImage( int area, Drawable drawable, Rect faceRect, FeedImageDataImpl dataImpl ) {
        if (false == m_bRecycled) {
            if (null == dataImpl || (true == FeedGridLayoutHelper.containsImage(m_FeedData, dataImpl.getData()))) {
                if ( 200 == area ) {
                    if (m_ContentContainerPrimary_Overlay_TwoColumn.hasImageArea(200))
                        m_ContentContainerPrimary_Overlay_TwoColumn.setImage(200, drawable);

                    if (null != m_ContentContainerPrimary_Tile_OneColumn) {
                        if (m_ContentContainerPrimary_Tile_OneColumn.hasImageArea(200))
                            m_ContentContainerPrimary_Tile_OneColumn.setImage(200, drawable);
                    }
                }
                else if ( 402 == area ){
                    m_FooterLikeSecondary.setFooterIcon(drawable);
                }
                else if ( 201 != area) {
                    if ( 300 == area )
                    {
                        m_AvatarImageSecondary.setImage( drawable, faceRect );
                    }
                    else if ( 101 == area )
                    {
                        if ( m_ContentContainerPrimary_Overlay_TwoColumn.hasImageArea( 101 ) )
                            m_ContentContainerPrimary_Overlay_TwoColumn.setImage( 101, drawable, faceRect, dataImpl ) ;

                        if ( null != m_ContentContainerPrimary_Tile_OneColumn )
                            if ( m_ContentContainerPrimary_Tile_OneColumn.hasImageArea( 101 ) )
                                m_ContentContainerPrimary_Tile_OneColumn.setImage( 101, drawable, faceRect, dataImpl );
                    }
                    else if (403 == area) {
                        m_ContentImageVideoSec.setImage(drawable, null);
                    }
                }
            }
        }
    }

    @Override
    public void setDimensions(int nCellSpanX, int nCellSpanY, int nPageIndex) {

    }

    @Override
    public boolean hasImageArea( int area )
    {
        switch( area )
        {
            case 101 :
            case 403 :
            case 200 :
            case 300 :
            case 402 :
                return true ;

            default:
                break ;
        }
        return false ;
    }

    @Override
    public List<Integer> getFailedImageAreas() {
        return m_FailedAreas;
    }

    @Override
    public void resetFailedImageAreas() {
        m_FailedAreas.clear() ;
    }

    @Override
    public void onImageLoadFailed( int area, FeedImageDataImpl dataImpl )
    {
        if ( (false == m_bRecycled) )
        {
            if ( true == FeedGridLayoutHelper.containsImage(m_FeedData, dataImpl.getData()) ) {
                m_FailedAreas.addIfAbsent(area);
                if ( 300 == area || 402 == area) {
                    m_AvatarImageSecondary.setLoadFailedImage();
                }
            }
        }
    }

    @Override
    public void onAddToBin( RecycleBin recycleBin )
    {
        m_bRecycled = true ;
        m_FeedData = null ;
        // Clears the tag under the grid's feed data key, matching m_FeedData being dropped on the
        // previous step.
        asView().setTag( FeedGridLayoutHelper.FEED_DATA_KEY, null ) ;

        FeedImageLoader.cancelTasksOf( getImageHolder(), true ) ;

        // Resetting the aligned height means a landscape measure before the next setData uses only
        // the footer half and top margin.
        m_nAlignedHeight = 0 ;

        m_ContentContainerPrimary_Overlay_TwoColumn.onAddToBin(recycleBin);
        if ( null != m_ContentContainerPrimary_Tile_OneColumn )
            m_ContentContainerPrimary_Tile_OneColumn.onAddToBin(recycleBin);

        m_AvatarImageSecondary.clear() ;
        m_FailedAreas.clear() ;
        m_ContentTextSecondary.clear() ;
        m_ContentImageVideoSec.clear() ;
        m_VideowText.clear() ;
        m_FooterLikeSecondary.clear() ;

        this.setContentDescription( null ) ;
    }

    @Override
    public void onRemoveFromBin( RecycleBin recycleBin )
    {
        m_bRecycled = false ;
        m_ContentContainerPrimary_Overlay_TwoColumn.onRemoveFromBin(recycleBin);
        if ( null != m_ContentContainerPrimary_Tile_OneColumn )
            m_ContentContainerPrimary_Tile_OneColumn.onRemoveFromBin(recycleBin);
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        final int nParentWidth = MeasureSpec.getSize(widthMeasureSpec );
        final int nParentHeight= MeasureSpec.getSize(heightMeasureSpec ) ;

        if (FeedGridLayoutHelper.getOrientation() == Configuration.ORIENTATION_PORTRAIT)
        {
            m_PrimarySection.measure( MeasureSpec.makeMeasureSpec( nParentWidth, MeasureSpec.EXACTLY ), MeasureSpec.makeMeasureSpec(nParentHeight, MeasureSpec.UNSPECIFIED) ) ;
            m_nSecondarySection.measure( MeasureSpec.makeMeasureSpec( nParentWidth, MeasureSpec.EXACTLY ), MeasureSpec.makeMeasureSpec(nParentHeight, MeasureSpec.UNSPECIFIED) ) ;
            final int nTotalHeight = m_PrimarySection.getMeasuredHeight() + m_nSecondarySection.getMeasuredHeight() ;
            setMeasuredDimension( resolveSize(nParentWidth,widthMeasureSpec),
                    resolveSize(nTotalHeight, heightMeasureSpec));
        }
        else
        {
            final int nHeight = m_nAlignedHeight + FeedGridLayoutHelper.getNewsBundleFooterHeight()/2 + FeedGridLayoutHelper.getNewsBundlePrimaryTopMargin() ;
            m_PrimarySection.measure( MeasureSpec.makeMeasureSpec(nParentWidth/2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec( nHeight, MeasureSpec.EXACTLY) ) ;
            m_nSecondarySection.measure( MeasureSpec.makeMeasureSpec(nParentWidth/2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec( nHeight, MeasureSpec.EXACTLY) ) ;
            setMeasuredDimension( resolveSize(nParentWidth,widthMeasureSpec),
                                  resolveSize(nHeight, heightMeasureSpec));
        }
    }

    /**
     * Chains three stages: the added icon shrinks and fades while the new title fades, starting a
     * third of the icon's duration later (166 / 3 = 55 ms). Once the title's alpha falls below
     * 0.5, the background set runs: the background extends for 166 ms, then shrinks while the
     * header text slides left for 333 ms.
     */
    private void playFadeoutAnimation() {
        final int marginM = FeedGridLayoutHelper.getMarginMedium();
        final AnimatorSet backgroundAniSet = new AnimatorSet();

        final AnimatorSet transLeftAniSet = new AnimatorSet();
        final AnimatorSet extendAniSet = new AnimatorSet();
        final AnimatorSet fadeOutAniSet = new AnimatorSet();


        // fadeout added-icon and new-title
        PropertyValuesHolder alpha              = PropertyValuesHolder.ofFloat(View.ALPHA,1.0f, 0);
        PropertyValuesHolder shrinkScaleX       = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0);
        PropertyValuesHolder shrinkScaleY       = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0);
        ObjectAnimator addIconShrink            = ObjectAnimator.ofPropertyValuesHolder(m_AddedIcon, shrinkScaleX, shrinkScaleY, alpha);

        addIconShrink.setDuration(333/2);
        final ObjectAnimator newTitleShrink     = ObjectAnimator.ofPropertyValuesHolder(m_NewTitle, alpha);
        newTitleShrink.setDuration(333/2);
        // 333/2 is integer division, so both fades last 166 ms and the title starts 55 ms after
        // the icon.
        newTitleShrink.setStartDelay( addIconShrink.getDuration()/3 );
        newTitleShrink.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value is read by the property name "alpha" that View.ALPHA gives to the
                // holder shared by both fade animators.
                float f = (Float) animation.getAnimatedValue("alpha");

                if(f < 0.5f){ // once the title is half faded, start the background animation

                    backgroundAniSet.start();
                    // Removing the listener after the first trigger makes sure the background set
                    // is started only once.
                    newTitleShrink.removeUpdateListener(this);
                }
            }
        });
        fadeOutAniSet.playTogether(addIconShrink, newTitleShrink);

        // extend background
        PropertyValuesHolder pivotX = PropertyValuesHolder.ofFloat("pivotX", 0.0F);
        PropertyValuesHolder bgScaleUp = PropertyValuesHolder.ofFloat(View.SCALE_X, m_AnimationBg.getScaleX() * BACKGROUND_EXTEND_RATIO);
        PropertyValuesHolder transRight = PropertyValuesHolder.ofFloat(View.X, m_headerText.getX() * ADDICON_EXTEND_RATIO);
        ObjectAnimator containerExtend = ObjectAnimator.ofPropertyValuesHolder(m_AnimationBg, bgScaleUp, pivotX);
        ObjectAnimator textExtend = ObjectAnimator.ofPropertyValuesHolder(m_headerText, transRight);

        extendAniSet.playTogether(containerExtend, textExtend);
        extendAniSet.setDuration( 333/2 );

        // shrink background
        MarginLayoutParams textLp = (MarginLayoutParams) m_headerText.getLayoutParams();
        // Target scale makes the background end just past the header text. For example, text 300
        // px, medium margin 16 and right margin 24 over a background right edge of 800 give 340 /
        // 800 = 0.425, times 1.05 = 0.446.
        final float scaleDown = (m_headerText.getMeasuredWidth() + marginM + textLp.rightMargin)/(float)m_AnimationBg.getRight() * BACKGROUND_EXTEND_RATIO;
        Logger.d( LOG_TAG, "scaleDown:"+scaleDown+", "+m_headerText.getMeasuredWidth()+", "+m_AnimationBg.getRight() );
        PropertyValuesHolder bgScaleDown = PropertyValuesHolder.ofFloat(View.SCALE_X, scaleDown);
        PropertyValuesHolder transLeft = PropertyValuesHolder.ofFloat(View.X, (float)marginM);
        ObjectAnimator containerscaleDown = ObjectAnimator.ofPropertyValuesHolder(m_AnimationBg, bgScaleDown, pivotX);
        ObjectAnimator textTransLeft = ObjectAnimator.ofPropertyValuesHolder(m_headerText, transLeft);

        transLeftAniSet.setDuration( 333 );
        // Uses the cubic ease-in-out defined below for the shrink and slide step only.
        transLeftAniSet.setInterpolator(new AccelerateDecelerateInterpolatorCubic());
        transLeftAniSet.playTogether(textTransLeft, containerscaleDown);

        // play extend + shrink background animation
        backgroundAniSet.playSequentially(extendAniSet, transLeftAniSet);
        backgroundAniSet.addListener( new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The header container is drawn on a hardware layer only while the background
                // animation runs, and the layer is removed on both end and cancel.
                m_headerContainer.setLayerType(LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                m_headerContainer.setLayerType(LAYER_TYPE_NONE, null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                m_headerContainer.setLayerType(LAYER_TYPE_NONE, null);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // Only the fade set is started here; the background set is started from the title's update
        // listener.
        fadeOutAniSet.start();
    }

    /**
     * Places the header text, the promotion title and the scaled background from measured widths
     * and m_AnimationBg.getRight(), so it only gives meaningful positions after layout. In
     * promotion mode the background covers icon, text and title; otherwise it covers only the
     * header text with its margins.
     */
    private void setupHeader(){
        getContext().getResources();

        FeedGridLayoutHelper.getMarginExtraSmall();
        final int marginM = FeedGridLayoutHelper.getMarginMedium();

        FrameLayout.LayoutParams addIconLp = (FrameLayout.LayoutParams) m_AddedIcon.getLayoutParams();
        FrameLayout.LayoutParams headerTextLp = (FrameLayout.LayoutParams) m_headerText.getLayoutParams();

        if ( shouldShowPromoteBanner() ) {
            setupPromotionView(true) ;

            // The click disables itself before animating, so the fade-out can run only once until
            // setupPromotionView makes the icon clickable again.
            m_AddedIcon.setOnClickListener( new OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_AddedIcon.setClickable( false ) ;
                    playFadeoutAnimation();
                }
            } );
            TextPaint p = m_NewTitle.getPaint();
            int newTitleWidth = (int)p.measureText(m_NewTitle.getText().toString());
            p           = m_headerText.getPaint();
            int headerTextWidth = (int)p.measureText(m_headerText.getText().toString());

            // For example, icon left margin 16, width 48 and right margin 8 put the header text at
            // x 72; a 200 px text with a 12 px right margin puts the title at 284. A 60 px title
            // plus a 16 margin gives a width of 360, a scale of 0.5 against a right edge of 720.
            m_headerText.setX(addIconLp.leftMargin + m_AddedIcon.getMeasuredWidth() + addIconLp.rightMargin);
            m_NewTitle.setX(m_headerText.getX() + headerTextWidth + headerTextLp.rightMargin);

            final float backgroundWidth = m_NewTitle.getX() + newTitleWidth + marginM ;
            final float scaleX      = backgroundWidth/m_AnimationBg.getRight() ;
            m_AnimationBg.setPivotX( 0 );
            m_AnimationBg.setScaleX( scaleX );

            Logger.d( LOG_TAG, "current length:"+ m_AnimationBg.getRight() + " extend scale:"+scaleX );
        }
        else {
            setupPromotionView(false) ;

            TextPaint p = m_headerText.getPaint();
            int headerTextWidth = (int)p.measureText(m_headerText.getText().toString());

            final float backgroundWidth = headerTextLp.leftMargin + headerTextWidth + headerTextLp.rightMargin ;
            final float scaleX      = backgroundWidth/m_AnimationBg.getRight() ;
            m_headerText.setX(headerTextLp.leftMargin);
            m_AnimationBg.setPivotX( 0 );
            m_AnimationBg.setScaleX( scaleX );

            Logger.d( LOG_TAG, "current length:"+ m_AnimationBg.getRight() + " shrink scale:"+scaleX );
        }
    }

    /**
     * Cubic ease-in-out: the input is doubled, the first half returns 0.5·t³ and the second half
     * returns 0.5·(t−2)³+1. For example 0.25 maps to 0.0625, 0.5 to 0.5 and 0.75 to 0.9375.
     */
    public class AccelerateDecelerateInterpolatorCubic implements TimeInterpolator {
        @Override
        public float getInterpolation(float input) {
            input *=2;

            return input<1.0? 0.5f*(input)*((input)*input):0.5f*((input-2)*(input-2)*(input-2))+1;
        }
    }

    /**
     * Cosine ease-in-out from 0 to 1: input 0 gives 0.5 + 0.5·cos(π) = 0, input 0.5 gives 0.5 and
     * input 1 gives 0.5 + 0.5·cos(2π) = 1.
     */
    public class AccelerateDecelerateInterpolatorCos implements TimeInterpolator {
        @Override
        public float getInterpolation(float input) {
            return (float) (0.5f + 0.5f * Math.cos(Math.PI*(1+input)));
        }
    }

    /**
     * Always false here; being protected, subclasses can override it to turn on the promotion
     * header in setupHeader.
     */
    protected boolean shouldShowPromoteBanner() {
        return false;
    }

    /**
     * Promotion mode restores alpha and scale to 1, undoing what the fade-out animation leaves at
     * 0; the other mode only sets alpha to 0 and makes the icon unclickable, leaving the scale
     * untouched.
     */
    private void setupPromotionView(boolean isPromoted) {
        if ( null != m_AddedIcon ) {
            if ( isPromoted ) {
                m_AddedIcon.setAlpha(1.0f);
                m_AddedIcon.setClickable(true);
                m_AddedIcon.setScaleX(1.0f);
                m_AddedIcon.setScaleY(1.0f);
            }
            else {
                m_AddedIcon.setAlpha(0.0f);
                m_AddedIcon.setClickable(false);
            }
        }
        if ( null != m_NewTitle ) {
            if ( isPromoted ) {
                m_NewTitle.setAlpha(1.0f);
                m_NewTitle.setScaleX(1.0f);
                m_NewTitle.setScaleY(1.0f);
            }
            else {
                m_NewTitle.setAlpha(0.0f);
            }
        }
    }

    /**
     * Extra key of the parcelable array that setData splits into the primary (index 0) and
     * secondary (index 1) items.
     */
    public static final String KEY_NEWS_BUNDLE              = "KEY_NEWS_BUNDLE" ;
    /**
     * Extra key of the bundle title that bind upper-cases and splits across the two header lines.
     */
    protected static final String EXTRA_KEY_NEWS_BUNDLE_TITLE   = "extra_key_bundle_title";
}
