/*
 * Shows one feed item as a grid cell with a content image on top and a caption text section below
 * it, plus a footer with a like count and icons. Content arrives through setDataInternal and
 * bindInternal, or through updateInternal for a refresh. Loaded images are routed by area number
 * to the content image, footer icon or like icon. onLayout places the text section under the image
 * by using the image section's measured height as its top margin. When a promotion banner shows,
 * shiftTextForPromotionBanner pushes the caption down and hides the footer, bannerAnimationStart
 * animates both back, and onAddToBin undoes the shift before reuse.
 */
package com.htc.libmosaicview;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.htc.libfeedframework.FeedData;
import com.htc.libfeedframework.image.FeedImageDataImpl;
import com.htc.libfeedframework.util.Logger;
import com.htc.libfeedframework.util.RecycleBin;

class FeedGridViewImageCaption extends FeedGridViewBase {
	private final String LOG_TAG = FeedGridViewImageCaption.class.getSimpleName();
	
	/**
	 * Each raw view is paired with a helper wrapper (FeedText, FeedFooterLike, FeedImage,
	 * FeedVideo), and the rest of the class goes through the wrapper.
	 */
	protected final FeedSpanText	m_ContentTextView;
	protected final FeedText		m_ContentText;
	
	protected final FeedViewFooterWithLike		m_FooterTextView;
	protected final FeedFooterLike	m_FooterLike;
	
	protected final LinearLayout	m_ContentTextSection;
	protected final FrameLayout	m_ContentImageSection;
	protected final ImageView	m_ContentImageView;
	protected final FeedImage	m_ContentImage;
	protected final FeedVideo	m_FeedVideo;
	/**
	 * All three points start at 0,0; getDimensionHeight reports m_ViewDimensions.y, and
	 * getAreaDimensions hands out m_ImageSectionDimension for every area.
	 */
	protected Point				m_ViewDimensions = new Point(0,0);
	protected Point				m_ImageSectionDimension = new Point(0,0);
	protected Point				m_TextSectionDimension = new Point(0,0);
	protected float				m_fImageRatio;
	/**
	 * This caption line cap applies while a promotion banner shows: bindInternal passes it to
	 * setMaxLines, and shiftTextForPromotionBanner clamps the stored line count to it.
	 */
	private final int MAX_LINECOUNT_WITH_PROMOTION = 2;
	
	public FeedGridViewImageCaption( Context context ) {
		this( context, null );
	}

	public FeedGridViewImageCaption( Context context, AttributeSet attrs ) {
		this( context, attrs, 0 );
	}
	
	public FeedGridViewImageCaption( Context context, AttributeSet attrs, int nDefStyle ) {
		super( context, attrs, nDefStyle);
		
		// The layout id comes from an overridable method called inside the constructor, so an
		// override runs before any subclass field is initialised and must not rely on one; every
		// findViewById below expects its id in that layout.
		LayoutInflater.from( context ).inflate( getLayoutByResourceID(), this );
		

		m_ContentTextView = (FeedSpanText)findViewById( R.id.feed_content_text );
		m_ContentText = new FeedText(context, m_ContentTextView);
		
		m_FooterTextView = (FeedViewFooterWithLike)findViewById( R.id.feed_footer_like );
		m_FooterLike = new FeedFooterLike( context, m_FooterTextView );
		
		m_ContentTextSection = (LinearLayout)findViewById( R.id.feed_section_content_text );

		m_ContentTextSection.setBackgroundColor(FeedGridLayoutHelper.getStandardColor());
		// Padding order is left medium, top small, right small, bottom medium.
		m_ContentTextSection.setPadding(FeedGridLayoutHelper.getMarginMedium(), FeedGridLayoutHelper.getMarginSmall(),
				FeedGridLayoutHelper.getMarginSmall(), FeedGridLayoutHelper.getMarginMedium());
		
		m_ContentImageSection = (FrameLayout)findViewById( R.id.feed_section_content_image );
		m_ContentImageView = (ImageView)findViewById( R.id.feed_content_image );
		m_ContentImageView.setBackgroundColor(FeedGridLayoutHelper.getDarkCategoryColor());
		FeedGridLayoutHelper.setDefaultImageColor(m_ContentImageView);		
		m_ContentImage = new FeedImage(context, m_ContentImageView);
		
		m_FeedVideo = new FeedVideo(context, (ImageView)findViewById( R.id.play_control ));
		
		ImageView smallTriange = (ImageView) findViewById(R.id.small_triangle);
		// SRC_ATOP keeps the triangle's shape but paints it with the same standard colour as the
		// text section background.
		smallTriange.setColorFilter(FeedGridLayoutHelper.getStandardColor(), PorterDuff.Mode.SRC_ATOP);
		
		// Text and footer styles are applied here and again in onRemoveFromBin, so a reused view
		// matches a new one.
		m_ContentTextView.setTextAppearance(context, FeedGridLayoutHelper.getImageTextContentStyleId());
		m_FooterLike.setFooterTextStyle(context, FeedGridLayoutHelper.getFooterStyleId());
		
	}
	
	protected int getLayoutByResourceID(){
		return R.layout.specific_feedgridview_image_caption;
	}

	protected void setDataInternal( FeedData feedData ) { 
		super.setDataInternal(feedData);
		
		// The footer text is read from m_FeedData rather than the parameter, and a missing key
		// yields null; a missing position yields -1.
		m_FooterLike.setFooterText(m_FeedData.getText("key-text-footer",null));
		m_ContentImage.setPosition(feedData.getIntExtra("key_position", -1));
	}
	
	protected void bindInternal(FeedData feedData){
		super.bindInternal(feedData);
		
		// meta flag 8 marks video content
		m_FeedVideo.showPlayIcon(feedData.containsMetaFlag(8), this);
		m_FooterLike.setLikeCount(feedData);		
		
        // The line cap is set before the caption text, so the text is laid out with at most two
        // lines; only onAddToBin lifts it again.
        if (shouldShowPromoteBanner()) {
            m_ContentTextView.setMaxLines(MAX_LINECOUNT_WITH_PROMOTION);
        }

		m_ContentText.setText(feedData.getText("key-text-primary", null));
		m_ContentText.setFontFamily(feedData.getCharSequenceExtra("fontfamily", ""));
		setContentDescription(feedData.getText("key-text-primary", null));
		
        // The promotion relayout runs only after the caption, font and like count are in place,
        // and is skipped when no promotion view exists.
        if (shouldShowPromoteBanner() && m_FeedViewPromotion != null) {
            m_FeedViewPromotion.setAnimationListener(this);
            relayoutForPromotion();
        }
	}
	
	/**
	 * Refreshes the same content as setDataInternal plus bindInternal on an already bound view,
	 * but leaves the line cap and any promotion shift untouched.
	 */
	protected void updateInternal(FeedData feedData){
		super.updateInternal(feedData);
		
		m_ContentImage.setPosition(feedData.getIntExtra("key_position", -1));
		m_ContentText.setText(feedData.getText("key-text-primary", null));
		m_ContentText.setFontFamily(feedData.getCharSequenceExtra("fontfamily", ""));
		m_FeedVideo.showPlayIcon(feedData.containsMetaFlag(8), this);
		m_FooterLike.setFooterText(m_FeedData.getText("key-text-footer",null));
		m_FooterLike.setLikeCount(feedData);
		setContentDescription(feedData.getText("key-text-primary", null));
	}
	
	/**
	 * Any area the base class claims is kept; otherwise only 101 and 200 are added, and every
	 * other number returns false.
	 */
	public boolean hasImageArea( int area ) {
		boolean hasImageArea = super.hasImageArea(area);
		if( !hasImageArea){
			switch( area ) {
			case 101: // content image
			case 200: // footer icon
				return true;
			default:
				return false;
			}
		}
		return hasImageArea;
	}

	/**
	 * The base handles the image first; then 200 goes to the footer icon, 101 to the content image
	 * with its crop rectangle, 201 to the like icon, and other areas stay with the base alone.
	 */
	protected void setImageInternal( int area, Bitmap bitmap, Rect cropRect, FeedImageDataImpl imageData ) {
		super.setImageInternal(area, bitmap, cropRect, imageData);
		if( area == 200 ){
			m_FooterLike.setFooterIcon(bitmap);
		}else if( area == 101 ){
			m_ContentImage.setImage(bitmap, cropRect);
		}else if( area == 201 ){
			m_FooterLike.setLikeIcon(bitmap);
		}
	}
	
	protected void setImageInternal( int area,Drawable drawable, Rect cropRect, FeedImageDataImpl imageData ) {
		super.setImageInternal(area, drawable, cropRect, imageData);
		if( area == 200 ){
			m_FooterLike.setFooterIcon(drawable);
		}else if( area == 101 ){
			m_ContentImage.setImage(drawable, cropRect);
		}else if( area == 201 ){
			m_FooterLike.setLikeIcon(drawable);
		}
	}
	
	@Override
	public void onImageLoadFailed(int area, FeedImageDataImpl imageData) {
		// The failure is only acted on while the view is not recycled and the image still belongs
		// to the bound data, so a late callback for an earlier item is dropped. addIfAbsent
		// records each area once, and only the content image gets a failure placeholder.
		if( !m_bRecycled && FeedGridLayoutHelper.containsImage( m_FeedData, imageData.getData() ) ){
			m_FailedAreas.addIfAbsent(area);
			switch(area){
				case 101:{
					m_ContentImage.setLoadFailedImage();
					break;
				}
			}
		}
	}
	
	/**
	 * The area argument is ignored.
	 */
	public Point getAreaDimensions(int area) {
		return m_ImageSectionDimension;
	}	
	@Override
	public void onAddToBin(RecycleBin recycleBin) {
		super.onAddToBin(recycleBin);
		// The data tag is cleared and pending loads for this holder are cancelled before the
		// images are wiped, so a later load cannot land on the reused view; the dark background
		// from the constructor is then restored.
		asView().setTag(FeedGridLayoutHelper.FEED_DATA_KEY, null);
		FeedImageLoader.cancelTasksOf(getImageHolder(), true);
		m_ContentImage.clear();
		m_ContentImageView.setBackgroundColor(FeedGridLayoutHelper.getDarkCategoryColor());
		m_FeedVideo.clear();
		m_FooterLike.clear();
		m_ContentText.clear();
		setContentDescription(null);
        // The line cap that bindInternal set for a promoted item is lifted even when the banner
        // animation has already finished. An alpha other than 1 means shiftTextForPromotionBanner
        // ran, so footer alpha and caption offset return to their unshifted values.
        m_ContentTextView.setMaxLines(Integer.MAX_VALUE);
        if(m_FooterTextView.getAlpha() != 1.0f) {
            m_FooterTextView.setAlpha(1.0f);
            m_ContentTextView.setTranslationY(0);
        }
	}
	
	@Override
	public void onRemoveFromBin(RecycleBin recycleBin) {
		super.onRemoveFromBin(recycleBin);
		Context context = getContext();
		m_ContentTextView.setTextAppearance(context, FeedGridLayoutHelper.getImageTextContentStyleId());
		m_FooterLike.setFooterTextStyle(context, FeedGridLayoutHelper.getFooterStyleId());

        FeedGridLayoutHelper.setDefaultImageColor(m_ContentImageView);
	}	
	
	public String toString(){
		return getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
	}
	
	@Override
	public int getDimensionHeight() {
		return m_ViewDimensions.y;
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
	protected void onLayout(boolean changed, int l, int t, int r, int b) {  
		// This uses the height from the measure pass that precedes layout. The margin is written
		// into the existing layout params without requesting a new layout, so it must be set
		// before super.onLayout positions the children.
		int imageSectionH = m_ContentImageSection.getMeasuredHeight();
		
		FrameLayout.LayoutParams textSectionLp=(FrameLayout.LayoutParams) m_ContentTextSection.getLayoutParams();
		textSectionLp.topMargin = imageSectionH;
		

        super.onLayout(changed,l,t,r,b);
	}
	

    protected boolean isAlignTop() {
        return true;
    }

    @Override
    protected int shiftTextForPromotionBanner() {
        int imageSectionHeight = 0;
        int linecount;
        String key;
        boolean isPortrait = FeedGridLayoutHelper.getOrientation() == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            key = "key_line_count";
        } else {
            key = "key_line_count_Land";
        }
        linecount = m_FeedData.getIntExtra(key, 0);

        if (linecount == 0) {
            Logger.w(LOG_TAG, "invalid lineCount");
            return imageSectionHeight;
        }

        linecount = Math.min(MAX_LINECOUNT_WITH_PROMOTION, linecount);

        int textH = m_ContentTextView.getMeasuredHeight();
        int textEmptyHeight = textH - m_ContentTextView.getLineHeight() * linecount;
        int textSectionEmptyHeight = m_ContentTextSection.getMeasuredHeight() - m_ContentTextView.getMeasuredHeight()
                - m_ContentTextSection.getPaddingTop() - m_ContentTextSection.getPaddingBottom();

        m_FooterTextView.setAlpha(0);
        m_ContentTextView.setTranslationY(textEmptyHeight + textSectionEmptyHeight);

        imageSectionHeight = m_ContentImageSection.getMeasuredHeight();
        return imageSectionHeight;
    }

    @Override
    public void bannerAnimationStart() {
        // The caption slides from its shifted offset back to 0, and the footer fades from 0.30 to
        // full opacity, starting a third of FADE_IN_DURATION later. The footer jumps from the 0
        // alpha set during the shift to 0.30 when its animator starts.
        m_FadeInAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.30f, 1.0f);
        m_FadeInTranstion = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0.0f);

        m_TextAnimator = ObjectAnimator.ofPropertyValuesHolder(m_ContentTextView, m_FadeInTranstion);
        m_TextAnimator.setInterpolator(new AccelerateDecelerateInterpolatorCubic());

        m_FooterAlphaAnimator = ObjectAnimator.ofPropertyValuesHolder(m_FooterTextView, m_FadeInAlpha);
        m_FooterAlphaAnimator.setStartDelay(FADE_IN_DURATION / 3);
        super.bannerAnimationStart();
    }

}
