/*
 * Lays out a one-column feed cell with a low-resolution image above or beside its text, and a
 * footer underneath. setDataInternal picks how many text lines fit and derives a height level from
 * them. onMeasure turns that level into a height proportional to the width and sizes the image
 * section, text section and footer. onLayout then writes margins into the children's layout params
 * before the parent frame places them. alignHeightLevel lets another cell raise this cell's level,
 * and the change takes effect at the next measure pass.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.htc.libfeedframework.FeedData;

public class FeedGridViewLowResImage_OneColumn extends FeedGridViewLowResImage {

	public FeedGridViewLowResImage_OneColumn(Context context) {
		this(context, null);
	}

	public FeedGridViewLowResImage_OneColumn(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FeedGridViewLowResImage_OneColumn(Context context, AttributeSet attrs, int nDefStyle) {
		super(context, attrs, nDefStyle);
		// Starts at one column's full width; onMeasure replaces this with the width the parent
		// measures.
		m_ViewDimensions.x = FeedGridLayoutHelper.getFeedViewFullWidthByColSpan(1);
	}
	
	protected int getLayoutResource(){
		return R.layout.specific_feedgridview_lowres_image_one_column;
	}

	@Override
	protected void setDataInternal(FeedData feedData) {
		super.setDataInternal(feedData);
		int lineHeight = m_ContentTextView.getLineHeight();
		int nMaxLineCount = FeedGridLayoutHelper.getMaxLine_News_OneColumn(-1, lineHeight, false);
		int lineCount = FeedGridLayoutHelper.getApproxLineCount(m_FeedData, 1, m_ContentTextView);
		// Lines shown are the smaller of the allowed maximum and the estimated lines the text
		// needs. With a line height of 40, a maximum of 5 and an estimate of 3, the text gets 3
		// lines and the level is computed from 120 pixels.
		int nTextLineCount = Math.min(nMaxLineCount, lineCount);
		m_ContentTextView.setMaxLines(nTextLineCount);
		m_fHeightLevel = FeedGridLayoutHelper.getHeightLevel_News(-1, lineHeight * nTextLineCount, false);
	}

	/**
	 * Insets around the text section and footer, read once when the class loads and shared by
	 * every instance.
	 */
	private static final int s_nLeftPadding = FeedGridLayoutHelper.getMarginMedium();
	private static final int s_nTopPadding = FeedGridLayoutHelper.getMarginLarge();
	private static final int s_nRightPadding = FeedGridLayoutHelper. getMarginSmall();
	private static final int s_nBottomPadding = FeedGridLayoutHelper.getMarginLarge();
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int nWidth = MeasureSpec.getSize(widthMeasureSpec);

		m_ViewDimensions.x = nWidth;
		// Height follows width times the height level, so a 1000-pixel-wide cell at level 0.61 is
		// 610 pixels tall.
		m_ViewDimensions.y = Math.round(m_ViewDimensions.x * m_fHeightLevel);
		
		m_TextSectionDimension.x = m_ViewDimensions.x - s_nLeftPadding - s_nRightPadding;
		// Text section height is what remains after the top inset, a large gap, the footer height
		// and the bottom inset.
		m_TextSectionDimension.y = m_ViewDimensions.y - s_nTopPadding - FeedGridLayoutHelper.getMarginLarge() - FeedGridLayoutHelper.getFeedViewFooterHeight() - s_nBottomPadding;
		
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) m_ContentImageSection.getLayoutParams();
		// Portrait, or any level above 0.61, stacks the image over the text. Exactly 0.61 in
		// landscape puts them side by side. A landscape level below 0.61 leaves whatever
		// orientation and margins were set earlier.
		if (FeedGridLayoutHelper.getOrientation()==Configuration.ORIENTATION_PORTRAIT || m_fHeightLevel > 0.61f)
		{
			m_ContentTextSection.setOrientation(LinearLayout.VERTICAL);
			m_ContentTextSection.setPadding(0, 0, 0, 0);
			param.rightMargin = 0;
			param.bottomMargin = FeedGridLayoutHelper.getMarginSmall();
			m_ContentTextView.setGravity(Gravity.LEFT);
		}
		else if (m_fHeightLevel == 0.61f)
		{
			m_ContentTextSection.setOrientation(LinearLayout.HORIZONTAL);
			// Bottom padding equals the text section height minus the image height, which leaves
			// the side-by-side row only as tall as the image.
			m_ContentTextSection.setPadding(0, 0, 0, m_TextSectionDimension.y - m_ImageSectionDimension.y);
			param.rightMargin = FeedGridLayoutHelper.getMarginMedium();
			param.bottomMargin = 0;
			m_ContentTextView.setGravity(Gravity.CENTER_VERTICAL);
		}

		// Children are re-measured with exact specs only when their measured size differs from the
		// target, so repeated passes with unchanged sizes skip the work.
		if (m_ContentImageSection.getMeasuredWidth() != m_ImageSectionDimension.x ||
				m_ContentImageSection.getMeasuredHeight() != m_ImageSectionDimension.y) {
			m_ContentImageSection.measure(
					MeasureSpec.makeMeasureSpec(m_ImageSectionDimension.x, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(m_ImageSectionDimension.y, MeasureSpec.EXACTLY));
		}

		if (m_ContentTextSection.getMeasuredWidth() != m_TextSectionDimension.x ||
				m_ContentTextSection.getMeasuredHeight() != m_TextSectionDimension.y) {
			m_ContentTextSection.measure(
					MeasureSpec.makeMeasureSpec(m_TextSectionDimension.x, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(m_TextSectionDimension.y, MeasureSpec.EXACTLY));
		}

		if (m_FooterTextView.getMeasuredWidth() != m_TextSectionDimension.x ||
				m_FooterTextView.getMeasuredHeight() != FeedGridLayoutHelper.getFeedViewFooterHeight()) {
			m_FooterTextView.measure(
					MeasureSpec.makeMeasureSpec(m_TextSectionDimension.x, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(FeedGridLayoutHelper.getFeedViewFooterHeight(), MeasureSpec.EXACTLY));
		}

		// resolveSize lets an exact or at-most spec from the parent override the computed size.
		setMeasuredDimension(resolveSize(m_ViewDimensions.x, widthMeasureSpec),
				resolveSize(m_ViewDimensions.y, heightMeasureSpec));
	}

	/**
	 * Height-to-width ratio for this cell: set from the text in setDataInternal and only ever
	 * raised by alignHeightLevel.
	 */
	protected float	m_fHeightLevel;
	
	@Override
	public boolean alignHeightLevel(float fRatio) {
		// Accepts only a nonzero ratio greater than the current level. At 0.5, a ratio of 0.61 is
		// taken and returns true, while 0.4 or 0 returns false and leaves the level unchanged.
		boolean bChanged = (fRatio !=0 && !(fRatio <= m_fHeightLevel));
		if (bChanged)
			m_fHeightLevel = fRatio;
		return bChanged;
	}
	
	@Override
	public float getHeightLevel() {
		return m_fHeightLevel;
	}
	
	

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Margins must be written before super.onLayout, because the parent frame positions its
		// children from these layout params.
		FrameLayout.LayoutParams paramStp = (FrameLayout.LayoutParams) m_ContentTextSection.getLayoutParams();
		FrameLayout.LayoutParams paramFooter = (FrameLayout.LayoutParams) m_FooterTextView.getLayoutParams();

		int nHeightMeatured = m_ContentTextSection.getMeasuredHeight();
		paramStp.leftMargin = s_nLeftPadding;
		paramStp.topMargin = s_nTopPadding;
		paramStp.rightMargin = s_nRightPadding;

		paramFooter.leftMargin = s_nLeftPadding;
		// The footer starts below the text section, after its top inset, its measured height and
		// its bottom margin.
		paramFooter.topMargin = paramStp.topMargin + nHeightMeatured + paramStp.bottomMargin;
		paramFooter.rightMargin = s_nRightPadding;
		paramFooter.bottomMargin = s_nBottomPadding;

		super.onLayout(changed, l, t, r, b);
	}
}
