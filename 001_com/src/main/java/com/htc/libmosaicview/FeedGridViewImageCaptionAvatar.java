/*
 * Abstract grid cell for one feed item: a content image on top, a caption section below with a
 * fixed-size square avatar, and a footer with a like count and icons. Content arrives through
 * setDataInternal and bindInternal, or through updateInternal for a refresh. Loaded images are
 * routed by area number to the content image, avatar, footer icon or like icon.
 * registerTimeSetReceiver returns true, and onTimeSetChanged rebuilds the footer text from the
 * bound data. onLayout stacks the text section under the image, while onAddToBin and
 * onRemoveFromBin reset and restore the view around recycling.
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.htc.libfeedframework.FeedData;
import com.htc.libfeedframework.image.FeedImageDataImpl;
import com.htc.libfeedframework.util.RecycleBin;

abstract class FeedGridViewImageCaptionAvatar extends FeedGridViewBase {
	
	protected final FeedSpanText	m_ContentTextView;
	protected final FeedText		m_ContentText;
	
	protected final FeedViewFooterWithLike		m_FooterTextView;
	protected final FeedFooterLike	m_FooterLike;
	
	protected final LinearLayout	m_ContentTextSection;
	protected final FrameLayout m_ContentImageSection;

	protected final ImageView	m_ContentImageView;
	protected final FeedImage	m_ContentImage;
	
	protected final ImageView	m_AvatarImageView;
	protected final FeedImage	m_AvatarImage;
	protected final FeedVideo	m_FeedVideo;
	
	protected Point				m_ViewDimensions = new Point(0,0);
	/**
	 * The avatar point is set once in the constructor and never changes per item; the other points
	 * start at 0,0.
	 */
	protected Point				m_AvatarDimensions = new Point(0,0);	
	protected Point				m_ImageSectionDimension = new Point(0,0);
	protected Point				m_TextSectionDimension = new Point(0,0);
	
	protected float				m_fImageRatio;
	
	public FeedGridViewImageCaptionAvatar(Context context) {
		this( context, null );
	}

	public FeedGridViewImageCaptionAvatar(Context context, AttributeSet attrs) {
		this( context, attrs, 0 );
	}
	
	public FeedGridViewImageCaptionAvatar(Context context, AttributeSet attrs, int nDefStyle) {
		super(context, attrs, nDefStyle );
		// The layout id comes from an overridable method called inside the constructor, so an
		// override runs before subclass fields are initialised; every findViewById below expects
		// its id in that layout.
		LayoutInflater.from( context ).inflate( getResourceIDByColSpan(), this );
		
		m_ContentImageSection = (FrameLayout)findViewById( R.id.feed_section_content_image );
		
		m_ContentImageView = (ImageView)findViewById( R.id.feed_content_image );
		
		m_ContentImageView.setBackgroundColor(FeedGridLayoutHelper.getDarkCategoryColor());
		FeedGridLayoutHelper.setDefaultImageColor(m_ContentImageView);		
		
		m_ContentImage = new FeedImage(context, m_ContentImageView);
		
		m_AvatarImageView = (ImageView)findViewById( R.id.feed_avatar_image );
		m_AvatarImageView.setBackgroundColor(FeedGridLayoutHelper.getDarkCategoryColor());
		
		m_AvatarImage = new FeedImage(context, m_AvatarImageView);
		m_ContentTextSection = (LinearLayout)findViewById( R.id.feed_section_content_text );
		
            m_ContentTextSection.setBackgroundColor(FeedGridLayoutHelper.getStandardColor());
		
            // Padding order is left medium, top medium, right small, bottom large.
            m_ContentTextSection.setPadding(FeedGridLayoutHelper.getMarginMedium(), FeedGridLayoutHelper.getMarginMedium(),
    				FeedGridLayoutHelper.getMarginSmall(), FeedGridLayoutHelper.getMarginLarge());
		
		m_ContentTextView = (FeedSpanText)findViewById( R.id.feed_content_text );
		m_ContentText = new FeedText(context, m_ContentTextView);
		m_FooterTextView = (FeedViewFooterWithLike)findViewById( R.id.feed_footer_like );
		
		m_FooterLike = new FeedFooterLike( context, m_FooterTextView );

		// The avatar is square, and its FeedImage is told that size before any image is set;
		// getAreaDimensions returns the same point for area 300.
		int nAvatarSize = FeedGridLayoutHelper.getAvatarImageSizeMeduim();
		m_AvatarDimensions.set(nAvatarSize, nAvatarSize);
		m_AvatarImage.onDimensionsChanged(m_AvatarDimensions.x, m_AvatarDimensions.y);
		m_FeedVideo = new FeedVideo(context, (ImageView)findViewById( R.id.play_control ));
		ImageView smallTriange = (ImageView) findViewById(R.id.small_triangle);
		smallTriange.setColorFilter(FeedGridLayoutHelper.getStandardColor(), PorterDuff.Mode.SRC_ATOP);

		// center the triangle under the avatar
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) smallTriange.getLayoutParams();
		// Example: a medium margin of 16, avatar size 48 and triangle size 12 give 16 + 24 - 6 =
		// 34.
		param.leftMargin = FeedGridLayoutHelper.getMarginMedium() + nAvatarSize / 2 - FeedGridLayoutHelper.getSmallTriangleSize() / 2;
		
		m_ContentTextView.setTextAppearance(context, FeedGridLayoutHelper.getImageTextContentStyleId());
		m_FooterLike.setFooterTextStyle(context, FeedGridLayoutHelper.getFooterStyleId());
	}
	
	protected int getResourceIDByColSpan(){
		return R.layout.specific_feedgridview_image_caption_avatar;
	}

	protected void setDataInternal( FeedData feedData ) { 
		super.setDataInternal(feedData);
		
		// The footer text here is built from the whole FeedData, the same overload
		// onTimeSetChanged uses; updateInternal instead passes only the key-text-footer string.
		m_FooterLike.setFooterText(feedData);
		m_ContentImage.setPosition(feedData.getIntExtra("key_position", -1));
	}
	
    @Override
    protected boolean registerTimeSetReceiver() {
        return true;
    }

	protected void bindInternal(FeedData feedData){
		super.bindInternal(feedData);
		// meta flag 8 marks video content
		m_FeedVideo.showPlayIcon(feedData.containsMetaFlag(8), this);
		
		m_FooterLike.setLikeCount(feedData);		

		m_ContentText.setText(feedData.getText("key-text-primary", null));		
		m_ContentText.setFontFamily(feedData.getCharSequenceExtra("fontfamily", ""));
		setContentDescription(feedData.getText("key-text-primary", null));
	}
	
	/**
	 * Refreshes the same content as setDataInternal plus bindInternal on an already bound view,
	 * but sets the footer from the key-text-footer string instead of the whole FeedData.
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
	 * Any area the base class claims is kept; otherwise only 101, 200 and 300 are added, and every
	 * other number returns false.
	 */
	public boolean hasImageArea( int area ) {
		boolean hasImageArea = super.hasImageArea(area);
		if( ! hasImageArea ){
			switch( area ) {
			case 101: // content image
			case 200: // footer icon
			case 300: // avatar image
				return true;
			default:
				return false;
			}
		}
		return hasImageArea;
	}

	/**
	 * The base handles the image first; then 200 goes to the footer icon, 101 to the content
	 * image, 201 to the like icon, 300 to the avatar, and other areas stay with the base alone.
	 */
	protected void setImageInternal( int area, Bitmap bitmap, Rect cropRect, FeedImageDataImpl imageData ) {
		super.setImageInternal(area, bitmap, cropRect, imageData);
		if( area == 200 ){
			m_FooterLike.setFooterIcon(bitmap);
		}else if( area == 101 ){
			m_ContentImage.setImage(bitmap, cropRect);
		}else if( area == 201 ){
			m_FooterLike.setLikeIcon(bitmap);
		}else if( area == 300 ){
			m_AvatarImage.setImage(bitmap, cropRect);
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
		}else if( area == 300 ){
			m_AvatarImage.setImage(drawable, cropRect);
		}
	}
	
	@Override
	public void onImageLoadFailed(int area, FeedImageDataImpl imageData) {
		// Late failures for an earlier item or a recycled view are dropped; each area is recorded
		// once, and only the content image gets a failure placeholder.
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
	 * Only 300 and 101 have dimensions; every other area, including 200 and 201 that
	 * setImageInternal accepts, gets null, so callers must handle null.
	 */
	public Point getAreaDimensions(int area) {
		if( area == 300 )
			return m_AvatarDimensions;
		else if( area == 101 )
			return m_ImageSectionDimension;
		return null;
	}	
	@Override
	protected void onTimeSetChanged() {
		// Skipped until data is bound; the footer is rebuilt from the whole bound FeedData.
		if (m_FooterLike != null && m_FeedData != null)
			m_FooterLike.setFooterText(m_FeedData);	
	}	
	@Override
	public void onAddToBin(RecycleBin recycleBin) {
		// Pending loads are cancelled before the images are cleared, so nothing lands on the
		// reused view; both image views get back the dark background set in the constructor.
		super.onAddToBin(recycleBin);
		asView().setTag(FeedGridLayoutHelper.FEED_DATA_KEY, null);
		FeedImageLoader.cancelTasksOf(getImageHolder(), true);
		m_ContentImage.clear();
		m_ContentImageView.setBackgroundColor(FeedGridLayoutHelper.getDarkCategoryColor());
		m_AvatarImage.clear();
		m_AvatarImageView.setBackgroundColor(FeedGridLayoutHelper.getDarkCategoryColor());
		m_FooterLike.clear();
        m_ContentText.clear();
	    setContentDescription(null);
	}

	@Override
	public void onRemoveFromBin(RecycleBin recycleBin) {
		// Text styles and the default image colour are re-applied, so a view taken from the bin
		// matches a newly built one.
		super.onRemoveFromBin(recycleBin);
		Context context = getContext();
        m_ContentTextView.setTextAppearance(context, FeedGridLayoutHelper.getImageTextContentStyleId());
		m_FooterLike.setFooterTextStyle(context, FeedGridLayoutHelper.getFooterStyleId());

        FeedGridLayoutHelper.setDefaultImageColor(m_ContentImageView);		
	}	
	
	@Override
	public int getDimensionHeight() {
		return m_ViewDimensions.y;
	}
	
	public String toString(){
		return getClass().getSimpleName()+"@"+Integer.toHexString(hashCode());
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
		// The measured image height becomes the text section's top margin before super.onLayout
		// runs, so the text section starts where the image section ends.
		int imageSectionH = m_ContentImageSection.getMeasuredHeight();
		
		FrameLayout.LayoutParams textSectionLp=(FrameLayout.LayoutParams) m_ContentTextSection.getLayoutParams();
		textSectionLp.topMargin = imageSectionH;
		
		super.onLayout(changed,l,t,r,b);
	}
}
