/*
 * Shows a news bundle in a single column, where only the first item of the bundle is displayed as
 * the primary content. setData reads the primary item and its image size to set the starting
 * height level. bind fills a header that can spill onto a second line, then binds the primary
 * content. alignHeightLevel can raise that level and switch between the overlay view and the tile
 * view, and onMeasure turns the level into a height.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.htc.libfeedframework.FeedData;
import com.htc.libfeedframework.util.Logger;
import com.htc.libfeedframework.util.RecycleBin;

/**
 * News bundle for one column layout.
 */
public class FeedViewNewsBundle_OneColumn extends FeedViewNewsBundle {


	/**
	 * Tag passed to Logger calls.
	 */
	protected static final String Log_TAG = FeedViewNewsBundle_OneColumn.class.getSimpleName();

	/**
	 * Height-to-width factor used by onMeasure, where height = width * m_fHeightLevel; onAddToBin
	 * resets it to 0.
	 */
	protected float m_fHeightLevel;	// for we load primary feed view, so we need to check the height

	public FeedViewNewsBundle_OneColumn(Context context) {
		this(context, null);
	}

	public FeedViewNewsBundle_OneColumn(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressWarnings("deprecation")
	public FeedViewNewsBundle_OneColumn(Context context, AttributeSet attrs, int nDefStyle) {
		super(context, attrs, nDefStyle);

		// no secondary content
		m_ContentContainerSecondary.setVisibility(GONE);
	}

	@Override
	public void setData(FeedData feedData) {
		if(feedData == null) return;

		m_FeedData = feedData ;

		Parcelable[] feedDataArray = m_FeedData.getParcelableArrayExtra("KEY_NEWS_BUNDLE") ;
		// Only the first bundled item is used, and the primary item is null when the array is
		// empty.
		m_FeedDataPrimary = feedDataArray.length > 0 ? (FeedData) feedDataArray[0] :  null ;

		int nWidth = 0 ;
		int nHeight = 0 ;
		// Width-to-height fallback used unless both image dimensions are nonzero; a 1600x900 image
		// gives 1600/900 ≈ 1.78, the same value.
		float fRatio = 1.78f ;

		if(m_FeedDataPrimary != null) {
			nWidth = m_FeedDataPrimary.getIntExtra("image_width", 0) ;
		}

		if(m_FeedDataPrimary != null) {
			nHeight = m_FeedDataPrimary.getIntExtra("image_height", 0) ;
		}

		if(nWidth != 0 && nHeight != 0) {
			fRatio = (float)nWidth/nHeight ;
		}

		// The helper's return value becomes the starting level, which alignHeightLevel may later
		// only raise.
		m_fHeightLevel = FeedGridLayoutHelper.getHeightLevel_News(fRatio, 2, true) ;

		// Original content would be overlay
		m_ContentContainerPrimary_Overlay_TwoColumn.setData(m_FeedDataPrimary);

		// Layout for content when height of content become to shorter then overlay
		// Transfer to tile view for better display
		if(m_ContentContainerPrimary_Tile_OneColumn != null) {
			// The tile view can still be null here, because alignHeightLevel creates it only once
			// it is needed.
			m_ContentContainerPrimary_Tile_OneColumn.setData(m_FeedDataPrimary);
		}

	}

	@Override
	public void bind(FeedData feedData) {
		if(feedData == null) {
			Logger.i(Log_TAG, "bind, feedData == null") ;
			return  ;
		}

		m_FeedData = feedData ;

		// The title is converted to a String before upper-casing; a missing title becomes empty.
		CharSequence chsBundleTitle = m_FeedData.getCharSequenceExtra("extra_key_bundle_title", null);
		CharSequence chsTitle = chsBundleTitle == null ? "" : chsBundleTitle.toString().toUpperCase();

		// header , title - text view
		Resources res =  getResources() ;
		// Width left for header text: the two-column full width minus the right margin, the medium
		// and extra-small margins, and the shadow width.
		float nAvailTextViewSize = FeedGridLayoutHelper.getFeedViewFullWidthByColSpan(2) -
				(res.getDimensionPixelSize(R.dimen.feedview_news_bundle_header_right_margin) + FeedGridLayoutHelper.getMarginMedium() + FeedGridLayoutHelper.getMarginExtraSmall() +
						res.getDimensionPixelSize(R.dimen.feedview_news_bundle_shadow_width));

		// header first part
		CharSequence strHeader = TextUtils.ellipsize(chsTitle,  m_headerText.getPaint(), nAvailTextViewSize, TextUtils.TruncateAt.END) ;
		m_headerText.setText(strHeader);

		// header second part
		int nSplit = TextUtils.equals(strHeader, chsTitle) ? strHeader.length() : Math.max(0, strHeader.length() - 1);
		CharSequence chsHeaderSub = chsTitle.subSequence(nSplit, chsTitle.length());
		if (!(TextUtils.isEmpty(chsHeaderSub))) {
			m_headerContainerSub.setVisibility(VISIBLE); // set 2nd header visible
			chsHeaderSub = TextUtils.ellipsize(chsHeaderSub,  m_headerTextSub.getPaint(), nAvailTextViewSize, TextUtils.TruncateAt.END) ;
			m_headerTextSub.setText(chsHeaderSub);
		} else {
			m_headerContainerSub.setVisibility(GONE); // set 2nd header GONE
		}

		// One column case only bind primary content
		if(m_FeedDataPrimary != null) {
			// ContentPrimary
			m_ContentContainerPrimary_Overlay_TwoColumn.bind(m_FeedDataPrimary);

			// ContentPrimary tile
			if(m_ContentContainerPrimary_Tile_OneColumn != null) {
				m_ContentContainerPrimary_Tile_OneColumn.bind(m_FeedDataPrimary);
			}
		}
		// No content secondary
	}

	@Override
	public boolean alignHeightLevel(float fRatio) {
		// A zero ratio is ignored, and so is any ratio not above the current level, so the level
		// only grows until onAddToBin resets it.
		if(fRatio == 0.0f) {
			return false ;
		}

		if(fRatio <= m_fHeightLevel) {
			return false ;
		}

		m_fHeightLevel = fRatio ;

		float fPrimaryImageRatio = 1.78f ;
		int nWidth = 0 ;
		int nHeight = 0 ;

		// A bundle with no primary item keeps the 1.78 fallback, as in setData.
		if(m_FeedDataPrimary != null) {
			nWidth = m_FeedDataPrimary.getIntExtra("image_width", 0) ;
			nHeight = m_FeedDataPrimary.getIntExtra("image_height", 0)	;
		}

		if(nWidth != 0 && nHeight != 0) {
			fPrimaryImageRatio = (float)nWidth/nHeight ;

		}

		// The switch happens when the bundle is taller than the image at full width. A 1600x900
		// image gives 1/1.78 ≈ 0.5625, so a level of 0.6 switches to the tile and a level of 0.5
		// keeps the overlay.
		if(m_fHeightLevel > (1.0f/fPrimaryImageRatio)) {
			m_ContentContainerPrimary_Overlay_TwoColumn.setVisibility(GONE);

			if(m_ContentContainerPrimary_Tile_OneColumn == null) {
				// The tile view is created on first need and filled at once, because setData and
				// bind skipped it while it was null.
				m_ContentContainerPrimary_Tile_OneColumn = (FeedGridViewImageCaption_OneColumn) StandardFeedViewMap.getOrCreateStandardFeedView(getContext(), FeedGridViewImageCaption_OneColumn.class).asView()  ;
				m_ContentContainerPrimary_Tile_OneColumn.setData(m_FeedDataPrimary);
				m_ContentContainerPrimary_Tile_OneColumn.bind(m_FeedDataPrimary);
			}

			// ContentPrimary
			m_ContentContainerPrimary_Tile_OneColumn.setVisibility(VISIBLE);
			m_ContentContainerPrimary_Tile_OneColumn.overrideLevel(fPrimaryImageRatio, m_fHeightLevel) ;

		} else {
			m_ContentContainerPrimary_Overlay_TwoColumn.setVisibility(VISIBLE);
			if(m_ContentContainerPrimary_Tile_OneColumn != null) {
				m_ContentContainerPrimary_Tile_OneColumn.setVisibility(GONE);
			}
			m_ContentContainerPrimary_Overlay_TwoColumn.overrideImageRatio(m_fHeightLevel);
		}

		return true;
	}


	@Override
	public float getHeightLevel() {
		return m_fHeightLevel ;
	}

	@Override
	public void onAddToBin(RecycleBin recycleBin) {
		// Resetting to 0 before recycling lets the next alignHeightLevel accept any positive
		// ratio.
		m_fHeightLevel = 0.0f ;

		super.onAddToBin(recycleBin);

		// No ContentSecondary view , do nothing
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int nWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Height follows from width and level; for example, a width of 1000 and a level of 0.5625
		// give a height of 563.
		int nHeight = Math.round(nWidth * m_fHeightLevel);

		int nCount = getChildCount();
		for(int i = 0 ; i < nCount ; i++) {
			View view = getChildAt(i);
			// Exact width, height at most the computed height
			int nWidthSpec = MeasureSpec.makeMeasureSpec(nWidth, MeasureSpec.EXACTLY);
			// Children get the exact width and a height capped by the computed value.
			int nHeightSpec = MeasureSpec.makeMeasureSpec(nHeight, MeasureSpec.AT_MOST);
			measureChild(view, nWidthSpec, nHeightSpec);
		}
		setMeasuredDimension(resolveSize(nWidth, widthMeasureSpec), resolveSize(nHeight, heightMeasureSpec));
	}
}
