/*
 * A LinearLayout that overrides only measurement, choosing a strategy from the height mode. With
 * an exact height, the other children are measured at their natural size along the layout axis,
 * and the FeedSpanText child is given exactly what remains. With an at-most or unspecified height,
 * all children are stacked and the container wraps their total. Layout itself is left to
 * LinearLayout.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * TextSectionContainer is used for library views. The FeedSpanText child takes the space left by the other children.
 */
@SuppressWarnings("null")
class TextSectionContainer extends LinearLayout {


    public TextSectionContainer(Context context) {
        this(context, null);
    }


    public TextSectionContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public TextSectionContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * AT_MOST and UNSPECIFIED both take the wrap path, so orientation matters only when the height
     * is exact.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int nWidth = MeasureSpec.getSize(widthMeasureSpec);
        int nHeight = MeasureSpec.getSize(heightMeasureSpec);
        int nHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (nHeightMode == MeasureSpec.AT_MOST || nHeightMode == MeasureSpec.UNSPECIFIED) {
            measureHeightAtMost(nWidth, nHeight, widthMeasureSpec, heightMeasureSpec);
        } else {
		if (getOrientation() == LinearLayout.VERTICAL) {
		        measureExactly_Port(nWidth, nHeight, widthMeasureSpec, heightMeasureSpec);
		} else {
			measureExactly_Land(nWidth, nHeight, widthMeasureSpec, heightMeasureSpec);
		}
        }

    }

	/**
	 * Bottom margins of every child, including FeedSpanText, count against the space. Example: an
	 * exact height of 300, a header measured at 40 with bottom margin 8, and a FeedSpanText with
	 * bottom margin 4 leave 300 - 52 = 248 for the text. Only the last FeedSpanText child found is
	 * measured.
	 */
	private void measureExactly_Port(final int nWidth, final int nExactHeight, int widthMeasureSpec, int heightMeasureSpec) {
        int nCount = getChildCount();
   
        View child = null;
        FeedSpanText feedSpanText = null;
       
        // Calculate the height of FeedSpanText
        int nOffset = 0;
        for (int i = 0; i < nCount; ++i) {
            child = getChildAt(i);
            // The cast requires margin layout params, which LinearLayout's own LayoutParams
            // provide.
            nOffset += ((ViewGroup.MarginLayoutParams)child.getLayoutParams()).bottomMargin;
 
            if (child instanceof FeedSpanText) {
                feedSpanText = (FeedSpanText) child;
            } else {
                measureChild(child, MeasureSpec.makeMeasureSpec(nWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(nExactHeight, MeasureSpec.UNSPECIFIED));
                nOffset += child.getMeasuredHeight();
            }
        }
        if (feedSpanText != null) {
            measureChild(feedSpanText, MeasureSpec.makeMeasureSpec(nWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(nExactHeight - nOffset, MeasureSpec.EXACTLY));
        }
        this.setMeasuredDimension(resolveSize(nWidth, widthMeasureSpec), resolveSize(nExactHeight, heightMeasureSpec));
    }
	
    /**
     * Mirror of the vertical case along the width: right margins plus the natural widths of the
     * other children are subtracted from the exact width, and FeedSpanText gets the rest at the
     * full height.
     */
    private void measureExactly_Land(final int nExactWidth, final int nHeight, int widthMeasureSpec, int heightMeasureSpec) {
        int nCount = getChildCount();
   
        View child = null;
        FeedSpanText feedSpanText = null;
       
        // Calculate the width of FeedSpanText
        int nOffset = 0;
        for (int i = 0; i < nCount; ++i) {
            child = getChildAt(i);
            nOffset += ((ViewGroup.MarginLayoutParams)child.getLayoutParams()).rightMargin;
 
            if (child instanceof FeedSpanText) {
                feedSpanText = (FeedSpanText) child;
            } else {
                measureChild(child, MeasureSpec.makeMeasureSpec(nExactWidth, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(nHeight, MeasureSpec.EXACTLY));
                nOffset += child.getMeasuredWidth();
            }
        }
        if (feedSpanText != null) {
		        measureChild(feedSpanText, MeasureSpec.makeMeasureSpec(nExactWidth - nOffset, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(nHeight, MeasureSpec.EXACTLY));
        }
        this.setMeasuredDimension(resolveSize(nExactWidth, widthMeasureSpec), resolveSize(nHeight, heightMeasureSpec));
    }

    /**
     * Caps the FeedSpanText width by the medium and small margins before measuring it. Every child
     * is then measured at full width, and their heights and bottom margins are summed as a
     * vertical stack whatever the orientation. Padding is added once at the end, and resolveSize
     * clamps the total to the spec, so under AT_MOST it cannot exceed the given height.
     */
    private void measureHeightAtMost(final int nWidth, final int nAtMostHeight, int widthMeasureSpec, int heightMeasureSpec) {
        int nMeasuredHeight = 0;
        int nCount = getChildCount();
        for (int i = 0; i < nCount; ++i) {
            View child = getChildAt(i);
            if (child instanceof FeedSpanText) {
                FeedSpanText feedSpanText = (FeedSpanText)child;
                feedSpanText.setMaxWidth(nWidth - FeedGridLayoutHelper.getMarginMedium() - FeedGridLayoutHelper.getMarginSmall());
            }
            measureChild(child, MeasureSpec.makeMeasureSpec(nWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(nAtMostHeight, MeasureSpec.AT_MOST));
            nMeasuredHeight += child.getMeasuredHeight();
            nMeasuredHeight += ((ViewGroup.MarginLayoutParams)child.getLayoutParams()).bottomMargin;
        }
   
        int nTopPadding = getPaddingTop();
        int nBottomPadding = getPaddingBottom();
        this.setMeasuredDimension(resolveSize(nWidth, widthMeasureSpec), resolveSize(nMeasuredHeight + nTopPadding + nBottomPadding, heightMeasureSpec));
    }
}
