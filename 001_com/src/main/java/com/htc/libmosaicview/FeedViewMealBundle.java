/*
 * Feed cell for a meal bundle: a header title, split across a second strip when it is too wide,
 * sits above a large background image overlaid with the first venue's name, body, categories,
 * rating and price, plus a footer. setData pulls the bundle's first entry into m_FeedDataPrimary
 * and chooses the orientation. bind fills the texts from that entry, so setData has to run before
 * bind for the venue section to be filled. Images arrive asynchronously through the
 * FeedImageHolder callbacks, keyed by area number. m_bRecycled and the containsImage checks drop
 * results that arrive after the view was recycled or rebound to other data.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.launcher.homeutil.TextUtil;
import com.htc.libfeedframework.FeedData;
import com.htc.libfeedframework.image.FeedImageDataImpl;
import com.htc.libfeedframework.image.FeedImageLoadTask;
import com.htc.libfeedframework.util.Logger;
import com.htc.libfeedframework.util.RecycleBin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedViewMealBundle extends LinearLayout implements FeedView {
    /*
     * Constructors
     */
    public FeedViewMealBundle( Context context ) { this( context, null ); }
    public FeedViewMealBundle( Context context, AttributeSet attrs ) { this( context, attrs, 0 ); }

    // Inflate
    public FeedViewMealBundle( Context context, AttributeSet attrs, int nDefStyle ) {
        super( context, attrs, nDefStyle );

        LayoutInflater.from( context ).inflate( R.layout.specific_feedview_mealbundle, this );

        Resources res = context.getResources();

        // set background color
        setBackgroundColor( FeedGridLayoutHelper.getDarkCategoryColor() );
        setOrientation( VERTICAL );
        // footer
        m_FooterPrimary = new FeedFooter( context, (FeedViewFooter) findViewById( R.id.feed_footer_like_primary ) );

        // upper section
        FeedGridLayoutHelper.getDarkCategoryColor();
        // The same standard theme color fills both header strips and their text views, so the main
        // and sub header read as one band.
        final int nThemeColorStandard = FeedGridLayoutHelper.getStandardColor();
        FeedGridLayoutHelper.getLightCategoryColor();
        // big pic + overlay
        m_TextContainer = (LinearLayout) findViewById( R.id.feed_content_text_container );
        m_TextContainer.setBackgroundResource( R.drawable.prism_meal_feed_gradient );

        m_headerContainer = (LinearLayout) findViewById( R.id.feed_meal_bundle_header );
        m_headerText = (TextView) findViewById( R.id.feed_meal_bundle_header_text );
        m_headerContainer.setBackgroundColor( nThemeColorStandard );
        m_headerText.setBackgroundColor( nThemeColorStandard );

        m_headerContainerSub = (LinearLayout) findViewById( R.id.feed_meal_bundle_header_sub );
        m_headerTextSub = (TextView) findViewById( R.id.feed_meal_bundle_header_text_sub );
        m_headerContainerSub.setBackgroundColor( nThemeColorStandard );
        m_headerTextSub.setBackgroundColor( nThemeColorStandard );
        FrameLayout.LayoutParams paramsHeaderContainerSub = (FrameLayout.LayoutParams) m_headerContainerSub.getLayoutParams();
        // Pushes the sub header down by the header height plus leading so it sits right under the
        // main header inside the shared FrameLayout. It stays hidden until bind finds title text
        // that overflows.
        paramsHeaderContainerSub.setMargins(0, res.getDimensionPixelSize( R.dimen.feedview_news_bundle_header_height) + res.getDimensionPixelSize( R.dimen.leading ), 0, 0 );
        m_headerContainerSub.setVisibility( View.GONE );

        //big pic
        m_ContentImageView = (ImageView) findViewById( R.id.feed_content_container );
        m_ContentImage = new FeedImage( context, m_ContentImageView );

        //texts over pic
        m_ContentTextPrimary = (LinearLayout) findViewById( R.id.feed_content_area_primary );
        LayoutParams paramsContentPrimary = (LayoutParams) m_ContentTextPrimary.getLayoutParams();
        paramsContentPrimary.setMargins(res.getDimensionPixelSize( R.dimen.margin_l ),0, res.getDimensionPixelSize( R.dimen.margin_l ), res.getDimensionPixelSize( R.dimen.margin_m ) );

        m_ContentTextViewPrimary = (FeedSpanText) findViewById( R.id.feed_content_text_primary );
        m_FeedTextPrimary = new FeedText( context, m_ContentTextViewPrimary );
        // The venue name is kept to one line and cut with a trailing ellipsis so it never pushes
        // the overlay texts upward.
        m_ContentTextViewPrimary.setMaxLines(1);
        m_ContentTextViewPrimary.setEllipsize( TextUtils.TruncateAt.END );
        LayoutParams paramsContentTextViewPrimary = (LayoutParams) m_ContentTextViewPrimary.getLayoutParams();
        paramsContentTextViewPrimary.setMargins( 0, res.getDimensionPixelSize( R.dimen.margin_l ), 0, 0 );

        //category
        m_ContentCategoryViewPrimary = (FeedSpanText) findViewById( R.id.feed_category_primary );
        m_FeedCategoryPrimary = new FeedText( context, m_ContentCategoryViewPrimary );
        m_ContentCategoryViewPrimary.setMaxLines( 2 );
        m_ContentCategoryViewPrimary.setAlpha( 0.6f );
        LayoutParams paramsCategoryViewPrimary = (LayoutParams) m_ContentCategoryViewPrimary.getLayoutParams();
        paramsCategoryViewPrimary.setMargins( 0, 0, 0, 0 );

        //container rating and price
        m_ContentInfoPrimaryContainer = (LinearLayout) findViewById( R.id.feed_info_primary_container );
        LayoutParams paramsInfoPrimaryContainer = (LayoutParams) m_ContentInfoPrimaryContainer.getLayoutParams();
        paramsInfoPrimaryContainer.setMargins(0, 0, 0, res.getDimensionPixelSize( R.dimen.margin_s ) );
        //rating
        m_ContentInfoViewPrimary = (FeedSpanText) findViewById( R.id.feed_info_primary );
        m_FeedInfoPrimary = new FeedText( context, m_ContentInfoViewPrimary );
        m_ContentInfoViewPrimary.setMaxLines( 2 );
        m_ContentInfoViewPrimary.setAlpha( 0.6f );
        //price
        m_ContentInfoPrice = (FeedSpanText) findViewById( R.id.feed_info_price );
        m_FeedInfoPrice = new FeedText( context, m_ContentInfoPrice );
        m_ContentInfoPrice.setMaxLines( 2 );
        m_ContentInfoPrice.setAlpha( 0.6f );

        m_ContentTextBodyPrimary = (FeedSpanText) findViewById( R.id.feed_content_text_body_primary );
        m_FeedTextBodyPrimary = new FeedText( context, m_ContentTextBodyPrimary );
        // The body is capped at BUNDLE_TEXT_MAX_LINE_COUNT lines, which is 2.
        m_ContentTextBodyPrimary.setMaxLines( BUNDLE_TEXT_MAX_LINE_COUNT );
        LayoutParams paramsTextBodyPrimary = (LayoutParams) m_ContentTextBodyPrimary.getLayoutParams();
        paramsTextBodyPrimary.setMargins( 0, 0, 0, 0 );

        //upper sections
        m_PrimarySection = (FrameLayout) findViewById( R.id.feed_meal_bundle_upper_section );
    }

    // cached members
    protected static final String Log_TAG = FeedViewMealBundle.class.getSimpleName();

    protected final LinearLayout m_headerContainer;
    protected final TextView m_headerText;
    protected final LinearLayout m_headerContainerSub;
    protected final TextView m_headerTextSub;
    protected final ImageView m_ContentImageView;

    protected final FeedFooter m_FooterPrimary;
    protected final FeedImage m_ContentImage;

    protected final LinearLayout m_TextContainer;
    protected final LinearLayout m_ContentTextPrimary;
    protected final FeedSpanText m_ContentTextViewPrimary;
    protected final FeedText m_FeedTextPrimary;
    protected final FeedSpanText m_ContentCategoryViewPrimary;
    protected final FeedText m_FeedCategoryPrimary;
    protected final LinearLayout m_ContentInfoPrimaryContainer;
    protected final FeedSpanText m_ContentInfoViewPrimary;
    protected final FeedText m_FeedInfoPrimary;
    protected final FeedSpanText m_ContentInfoPrice;
    protected final FeedText m_FeedInfoPrice;
    protected final FeedSpanText m_ContentTextBodyPrimary;
    protected final FeedText m_FeedTextBodyPrimary;
    protected final FrameLayout m_PrimarySection;

    // statics
    public static final String KEY_Meal_BUNDLE = "KEY_NEWS_BUNDLE";
    private static final String EXTRA_KEY_MEAL_BODY = "extra_key_meal_body";
    protected static final String EXTRA_KEY_MEAL_BUNDLE_TITLE = "extra_key_bundle_title";
    private static final String EXTRA_KEY_MT_VENUE_CATEGORIES = "extra_venue_categories";
    private static final String EXTRA_KEY_MT_VENUE_PRICE_LEVEL = "extra_venue_price_level"; //CharSequence
    private static final String EXTRA_KEY_MT_VENUE_RATING = "extra_venue_rating"; //CharSequence
    private static final String ICON_STAR = "[star]"; //$NON-NLS
    private static final String ICON_STAR_HF = "[star_hf]";
    private static final int BUNDLE_TEXT_MAX_LINE_COUNT = 2;

    // members
    protected FeedData m_FeedData;
    protected FeedData m_FeedDataPrimary;

    /**
     * Returned by getAreaDimensions for area 300; no method here changes it from (0,0).
     */
    protected Point m_AvartarImageDimensions = new Point( 0, 0 );
    protected Point m_ViewDimensions = new Point( 0, 0 );
    /**
     * Returned for area 101 and refreshed by the bitmap setImage just before each image is
     * applied.
     */
    protected Point m_ImageSectionDimension = new Point( 0, 0 );

    protected float m_fImageRatio = 1.78f;

    /**
     * Areas whose image failed for the current data, without duplicates because of addIfAbsent.
     * getFailedImageAreas hands out this live list, so callers see later additions and the clear
     * done by resetFailedImageAreas or onAddToBin.
     */
    protected CopyOnWriteArrayList<Integer> m_FailedAreas = new CopyOnWriteArrayList<Integer>();
    /**
     * True between onAddToBin and onRemoveFromBin; while it is set, image and failure callbacks
     * return at once.
     */
    private boolean m_bRecycled = false;

    protected float m_fVideoImageRatio = 1.78f;
    /**
     * Base height for the landscape measure; onAddToBin resets it to 0.
     */
    protected int m_nAlignedHeight = 0;
    private int m_nTextContainerHeight = 0;
    private Bitmap mTextBackgroundBitmap;
    private Canvas mTextBackgroundBuffer;
    private BitmapDrawable mTextBackgroundDrawable;
    private int m_nTextContainerWidth;

    /*
     * Override Methods
     */
    @Override
    public View asView() { return this; }

    /**
     * Returns the live Point objects, so a caller that holds one sees later updates. Any other
     * area gives null.
     */
    @Override
    public Point getAreaDimensions( int area ) {
        if ( area == 300 ) return m_AvartarImageDimensions;
        if ( area == 101 ) return m_ImageSectionDimension;
        return null;
    }

    @Override
    public void setImage( int area, Bitmap bitmap ) {
        setImage( area, bitmap, null, null );
    }

    /**
     * Area 200 goes to the footer icon. Area 101 becomes the background image. Any other area,
     * including 300, 402 and 403 that hasImageArea reports, is ignored here.
     */
    @Override
    public void setImage( int area, Bitmap bitmap, Rect faceRect, FeedImageDataImpl fid ) {
        if ( m_bRecycled ) return;
        if ( fid != null && !FeedGridLayoutHelper.containsImage( m_FeedData, fid.getData() ) ) return;
        if ( area == 200 ) {
            m_FooterPrimary.setFooterIcon( bitmap );
        } else if ( area == 101 ) {
            // Width is the current laid-out width, which is 0 before the first layout pass; height
            // is the fixed dimen. Both sizes reach FeedImage before the bitmap does, so it is
            // fitted to them.
            int nNewImageWidth = getWidth();
            int nNewImageHeight = getContext().getResources()
                    .getDimensionPixelSize(R.dimen.feed_meal_bundle_background_image_hight);
            m_ImageSectionDimension.set(nNewImageWidth, nNewImageHeight);

            m_ContentImage.onDimensionsChanged(m_ImageSectionDimension.x, m_ImageSectionDimension.y);
            m_ContentImage.setImage( bitmap, faceRect );
        }
    }

    @Override
    public void setImage( int area, Drawable drawable ) {
        setImage( area, drawable, null, null );
    }

    /**
     * Unlike the bitmap variant, this one puts the drawable straight into the ImageView without
     * updating m_ImageSectionDimension or going through FeedImage.
     */
    @Override
    public void setImage( int area, Drawable drawable, Rect faceRect, FeedImageDataImpl fid ) {
        if ( m_bRecycled ) return;
        if ( fid != null && !FeedGridLayoutHelper.containsImage( m_FeedData, fid.getData() ) ) return;
        if ( area == 200 ) {
            m_FooterPrimary.setFooterIcon( drawable );
        } else if ( area == 101 ) {
            m_ContentImageView.setImageDrawable( drawable );
        }
    }

    @Override
    public void setDimensions( int nCellSpanX, int nCellSpanY, int nPageIndex ) {
        // default to nothing to do here
    }

    @Override
    public boolean hasImageArea( int area ) {
        switch ( area ) {
            case 101 :
            case 200 :
            case 300 :
            case 402 :
            case 403 :
                return true;
            default : return false;
        }
    }

    @Override
    public List<Integer> getFailedImageAreas() {
        return m_FailedAreas;
    }

    @Override
    public void resetFailedImageAreas() {
        m_FailedAreas.clear();
    }

    /**
     * Records a failure only when the image belongs to the current m_FeedData. For area 101 it
     * also shows FeedImage's failure image in place of the background.
     */
    @Override
    public void onImageLoadFailed( int area, FeedImageDataImpl fid ) {
        if ( m_bRecycled ) return;
        if ( FeedGridLayoutHelper.containsImage( m_FeedData, fid.getData() ) ) {
            m_FailedAreas.addIfAbsent( area );
            if (area == 101) {
                m_ContentImage.setLoadFailedImage();
            }
        }
    }

    /**
     * Clears the data reference and the view tag, then cancels image tasks still in flight for
     * this holder so they do not load into a view that is being reused. Image, footer, failed
     * areas and content description are reset too.
     */
    @Override
    public void onAddToBin(RecycleBin bin) {
        m_bRecycled = true;
        m_FeedData = null;
        asView().setTag( FeedGridLayoutHelper.FEED_DATA_KEY, null );

        FeedImageLoader.cancelTasksOf( getImageHolder(), true );

        m_nAlignedHeight = 0;
        m_FailedAreas.clear();
        m_ContentImage.clear();
        m_FooterPrimary.clear();
        setContentDescription( null );
    }

    /**
     * Only lifts the recycled flag; the view stays empty until setData and bind supply new data.
     */
    @Override
    public void onRemoveFromBin( RecycleBin bin ) {
        m_bRecycled = false;
    }

    /*
     * Inheritance
     */
    @Override
    public void setData( FeedData feedData ){
        if ( feedData == null ) return;

        m_FeedData = feedData;

        Parcelable[] feedHistory = m_FeedData.getParcelableArrayExtra( KEY_Meal_BUNDLE );

        m_FeedDataPrimary = feedHistory.length > 0 ? (FeedData) feedHistory[0] : null;

        getResources();
        //inter view transform
        if ( FeedGridLayoutHelper.getOrientation() == Configuration.ORIENTATION_PORTRAIT ) {
            setOrientation( LinearLayout.VERTICAL );
        } else {
            setOrientation( LinearLayout.HORIZONTAL );
        }
    }

    @Override
    public void bind( FeedData feedData ) {
        if ( feedData == null ) {
            Logger.i(Log_TAG, "bind, feedData == null");
            return;
        }
        m_FeedData = feedData;
        Resources res = getResources();
        CharSequence chsBundleTitle = m_FeedData.getCharSequenceExtra( EXTRA_KEY_MEAL_BUNDLE_TITLE, null );
        if( !TextUtils.isEmpty( chsBundleTitle ) ) {//make sure chsBundleTitle is not null or empty
            chsBundleTitle = chsBundleTitle.toString().toUpperCase();
            m_headerText.setVisibility( View.VISIBLE );

            // The available width is a two-column feed width minus the header's right margin, the
            // medium and extra-small margins and the shadow width.
            float nAvailTextViewSize = FeedGridLayoutHelper.getFeedViewFullWidthByColSpan( 2 ) - ( res.getDimensionPixelSize( R.dimen.feedview_news_bundle_header_right_margin ) + FeedGridLayoutHelper.getMarginMedium() + FeedGridLayoutHelper.getMarginExtraSmall() + res.getDimensionPixelSize( R.dimen.feedview_news_bundle_shadow_width ) );
            CharSequence strHeader = TextUtils.ellipsize( chsBundleTitle, m_headerText.getPaint(), nAvailTextViewSize, TextUtils.TruncateAt.END );
            CharSequence chsHeaderSub;
            // Example: for "MEALS NEAR YOU" (14 chars), suppose the width only fits "MEALS NE…" (9
            // chars). Because 9 < 14, the ellipsis is dropped, giving "MEALS NE" for the main
            // header, and the sub header gets the rest, "AR YOU".
            if( strHeader.length() < chsBundleTitle.length() ) {

                // The last character is dropped because it is the ellipsis TextUtils.ellipsize
                // added; the remainder starts at the same offset in the original title.
                CharSequence strPostHeader = strHeader.subSequence( 0, strHeader.length() - 1);
                m_headerText.setText( strPostHeader );
                chsHeaderSub = chsBundleTitle.subSequence( strPostHeader.length(), chsBundleTitle.length() );

            } else {
                m_headerText.setText( strHeader );
                chsHeaderSub = chsBundleTitle.subSequence( strHeader.length(), chsBundleTitle.length() );
            }

            // The sub header shows only when text is left over. That text is ellipsized to the
            // same width, so a third line is never needed.
            if( !TextUtils.isEmpty( chsHeaderSub ) ) {
                m_headerContainerSub.setVisibility( View.VISIBLE );

                chsHeaderSub = TextUtils.ellipsize( chsHeaderSub, m_headerTextSub.getPaint(), nAvailTextViewSize, TextUtils.TruncateAt.END );

                m_headerTextSub.setText( chsHeaderSub );

            } else {
                m_headerContainerSub.setVisibility( View.GONE );
            }

        } else {
            // An empty title hides both header lines.
            Logger.i( Log_TAG, "BundleTitle is empty = %s", chsBundleTitle );
            m_headerText.setVisibility( View.GONE );
            m_headerContainerSub.setVisibility( View.GONE );
        }

        if( m_FeedDataPrimary != null ) {
            // Footer text comes from the primary entry; name and body fall back to placeholder
            // strings when their keys are missing.
            m_FooterPrimary.setFooterText( m_FeedDataPrimary.getText( "key-text-footer", null ) );
            m_ContentTextViewPrimary.setVisibility( View.VISIBLE );
            m_FeedTextPrimary.setText( m_FeedDataPrimary.getText( "key-text-primary", "default_primary" )  );

            m_ContentTextBodyPrimary.setVisibility( View.VISIBLE );
            m_FeedTextBodyPrimary.setText( m_FeedDataPrimary.getCharSequenceExtra( EXTRA_KEY_MEAL_BODY, "default_primary_body" ));

            String[] Category = m_FeedDataPrimary.getStringArray( EXTRA_KEY_MT_VENUE_CATEGORIES );
            CharSequence csRating = m_FeedDataPrimary.getCharSequenceExtra( EXTRA_KEY_MT_VENUE_RATING, ""  );
            CharSequence csPriceLevel = m_FeedDataPrimary.getCharSequenceExtra( EXTRA_KEY_MT_VENUE_PRICE_LEVEL, "default_Price" );

            m_ContentCategoryViewPrimary.setVisibility( View.VISIBLE );
            // Categories are comma-joined, so ["Thai", "Noodles"] becomes "Thai, Noodles".
            m_FeedCategoryPrimary.setText( Category == null ? "" : TextUtils.join( ", ", Category ) );

            m_ContentInfoViewPrimary.setVisibility( View.VISIBLE );
            // A missing rating arrives as an empty string, which setRate still passes to the
            // rating parser.
            setRate( csRating.toString(), m_FeedInfoPrimary.m_TextView );

            m_ContentInfoPrice.setVisibility( View.VISIBLE );
            TextView textPrice = m_FeedInfoPrice.m_TextView;
            // Top gravity matches setRate, so price and rating align along the top inside their
            // shared row.
            textPrice.setGravity( Gravity.TOP );
            textPrice.setText(csPriceLevel);
        } else {
            m_ContentTextViewPrimary.setVisibility( View.GONE );
            m_ContentTextBodyPrimary.setVisibility( View.GONE );
            m_ContentCategoryViewPrimary.setVisibility( View.GONE );
            m_ContentInfoViewPrimary.setVisibility( View.GONE );
            m_ContentInfoPrice.setVisibility( View.GONE );
        }


    }

    /**
     * New data does not refresh this view; a new setData and bind is needed.
     */
    @Override
    public void update( FeedData newData ) {
        // default to nothing to do here
    }

    @Override
    public FeedImageLoadTask.FeedImageHolder getImageHolder() { return this; }

    /*
     * MosaicViewLayout.ItemInfo Overrides
     */
    @Override
    public boolean alignHeightLevel( float fTargetHeightLevel ){
        return false;
    }

    @Override
    public float getHeightLevel(){
        return 0.0f;
    }

    @Override
    public int getDimensionHeight(){
        return 0 ;
    }

    /*
     * Override onMeasure
     */
    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ){
        int nParentWidth = FeedGridLayoutHelper.getFeedGridViewFullWidth();
        int nParentHeight = MeasureSpec.getSize( heightMeasureSpec );

        Resources res = getContext().getResources();

        if ( FeedGridLayoutHelper.getOrientation() == Configuration.ORIENTATION_PORTRAIT ) {
            int nBgImageTopMargin = res.getDimensionPixelSize( R.dimen.feedview_news_bundle_primary_top_margin );
            int nBgImageHeight = res.getDimensionPixelSize( R.dimen.feed_meal_bundle_background_image_hight );
            //first measure the background image section
            m_PrimarySection.measure(
                    MeasureSpec.makeMeasureSpec( nParentWidth, MeasureSpec.EXACTLY ),
                    MeasureSpec.makeMeasureSpec( nBgImageTopMargin + nBgImageHeight, MeasureSpec.AT_MOST )
            );

            //now let's try to assemble the view:
            m_TextContainer.measure(
                    MeasureSpec.makeMeasureSpec( nParentWidth, MeasureSpec.EXACTLY ),
                    MeasureSpec.makeMeasureSpec( nParentHeight, MeasureSpec.UNSPECIFIED )
            );

            // The text container is measured only so it has a size as an overlay. The cell's
            // height is the image section's measured height, capped at top margin plus image
            // height.
            int nTotalHeight = m_PrimarySection.getMeasuredHeight();

            setMeasuredDimension( nParentWidth, nTotalHeight );

            FrameLayout.LayoutParams paramsTextContainer = (FrameLayout.LayoutParams) m_TextContainer.getLayoutParams();

            // This reads the height from the last layout pass, not the measure just done, so it
            // lags by one pass; the field only stores it.
            int nTextContainerHeight = m_TextContainer.getHeight();

            // Bottom gravity pins the text overlay to the bottom of the image section.
            paramsTextContainer.gravity = Gravity.BOTTOM;
            m_TextContainer.setLayoutParams( paramsTextContainer );
            if ( m_nTextContainerHeight != nTextContainerHeight ) {
                m_nTextContainerHeight = nTextContainerHeight;

            }
        } else {
            // Example: aligned height 400, footer height 60 and top margin 12 give 400 + 30 + 12 =
            // 442 px. After recycling, the aligned height is 0, so only the last two terms remain.
            int nHeight = m_nAlignedHeight + FeedGridLayoutHelper.getNewsBundleFooterHeight() / 2 + FeedGridLayoutHelper.getNewsBundlePrimaryTopMargin();

            m_PrimarySection.measure(
                    MeasureSpec.makeMeasureSpec( nParentWidth / 2, MeasureSpec.EXACTLY ),
                    MeasureSpec.makeMeasureSpec( nHeight, MeasureSpec.EXACTLY )
            );

            setMeasuredDimension( resolveSize( nParentWidth, widthMeasureSpec ), resolveSize( nHeight, heightMeasureSpec ) );
        }

        LayoutParams paramsInfoPrimaryContainer = (LayoutParams) m_ContentInfoPrimaryContainer.getLayoutParams();
        // Moves the rating row up and down by half the gap between the container and the rating
        // text so the text's spacing matches leading and margin_s. Example: container 40 px and
        // rating 30 px shift both margins by 5 px. The heights come from the previous layout.
        paramsInfoPrimaryContainer.setMargins( 0, res.getDimensionPixelSize( R.dimen.leading ) - ( m_ContentInfoPrimaryContainer.getHeight() - m_ContentInfoViewPrimary.getHeight() ) / 2, 0, res.getDimensionPixelSize( R.dimen.margin_s ) - ( m_ContentInfoPrimaryContainer.getHeight() - m_ContentInfoViewPrimary.getHeight() ) / 2 );

    }

    /**
     * Clears the text before appending so rebinding replaces the old rating rather than adding to
     * it. TextUtil.parseRating turns the rating string into text using the full and half dark rate
     * icons.
     */
    private void setRate( String strRate, TextView textViewRate ) {

        textViewRate.setGravity( Gravity.TOP );
        textViewRate.setText( "" );
        textViewRate.append( TextUtil.parseRating( getContext(), strRate,
                R.drawable.icon_indicator_rate_dark_s, R.drawable.icon_indicator_rate_half_dark_s, 0.8f ) );
    }
}
