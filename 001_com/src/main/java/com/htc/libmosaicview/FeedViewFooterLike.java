/*
 * A TextView that shows a like count with the icon as its left compound drawable. The incoming
 * count string is parsed and capped at the grid's maximum like count, with "+" added when capped.
 * Unparseable input shows no text. Icon swaps can skip a relayout through the same suppression
 * flag as the footer.
 */
package com.htc.libmosaicview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.htc.libfeedframework.util.Logger;

class FeedViewFooterLike extends TextView {
	
	private static final String LOG_TAG = FeedViewFooterLike.class.getSimpleName();
	
	private static final String LIKE_COUNT_FORMAT 	 = "%d"  ;	// EX. 999
	private static final String LIKE_MAX_COUNT_FORMAT = "%d+" ;	// EX. 9999-> 999+

	/**
	 * True only while a WithoutRelayout method is running.
	 */
	private boolean m_bSuppressRelayout = false;

	public FeedViewFooterLike(Context context) {
		this(context, null);
	}

	public FeedViewFooterLike(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FeedViewFooterLike(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLikeIcon(Drawable d) {
		// Make sure the Drawable is ready to use just before assigning it to footer.
		if (d != null) {
			int nSize = FeedGridLayoutHelper.getFooterIconSize();
			// setCompoundDrawables draws with the drawable's current bounds, so the bounds must be
			// set before the drawable is assigned.
			d.setBounds(0, 0, nSize, nSize);
		}
		// The icon takes the left slot, and the top, right and bottom drawables are cleared.
		setCompoundDrawables(d, null, null, null);
	}

	public void setLikeIconDrawableWithoutRelayout(Drawable d) {
		m_bSuppressRelayout = true;
		setLikeIcon(d);
		m_bSuppressRelayout = false;
	}

	public void setLikeIcon(Bitmap bm) {
		setLikeIcon(bm == null ? (Drawable) null : new BitmapDrawable(
				getResources(), bm));
	}

	public void setLikeIconBitmapWithoutRelayout(Bitmap bm) {
		m_bSuppressRelayout = true;
		setLikeIcon(bm);
		m_bSuppressRelayout = false;
	}

	@Override
	public void requestLayout() {
		if (!m_bSuppressRelayout) {
			super.requestLayout();
		}
	}

	public void setLikeCount(CharSequence like) {
		String sLike = null;
		// A null or empty input goes to setText as null, which leaves the view empty.
		if (like != null && !like.equals("")) {
			sLike = sanitizeLikeString(like.toString());
		}
		setText(sLike);
	}
	
	private String sanitizeLikeString(String string) {
		// Get like count without "+"
		boolean isLikeCountAboveMaxCap = string.endsWith("+");
		// With a max of 999: "500"→"500", "999"→"999", "999+"→"999+", "1200"→"999+", "500+"→"500"
		// (the plus is dropped below the cap), "abc"→null.
		String sLike = string.substring(0, isLikeCountAboveMaxCap ? string.length() - 1 : string.length());
		
		try {
			int nLikeMaxCount = FeedGridLayoutHelper.getFeedLikeMaxCount();
			// Spaces, commas or a value outside the int range make parseInt throw. In that case
			// the result is null rather than a capped count.
			int nLikeCount = Integer.parseInt(sLike);
			if (nLikeCount <= nLikeMaxCount && 
					(nLikeCount != nLikeMaxCount || !isLikeCountAboveMaxCap)) {
				sLike = String.format(LIKE_COUNT_FORMAT, nLikeCount);
			} else {
				sLike = String.format(LIKE_MAX_COUNT_FORMAT, nLikeMaxCount);
			}
		} catch (NumberFormatException e) {
			Logger.w(LOG_TAG, "[sanitizeLikeString] Invalid string format: %s", string);
			sLike = null;
		}
		
		return sLike;
	}

	public void setGapBetweenIconAndText(int nSpace) {
		setCompoundDrawablePadding(nSpace);
	}

	public void setIconSize(int nWidth, int nHeight) {
		// Index 0 is the left drawable. Only its bounds change, and setLikeIcon later resets them
		// to the grid's icon size.
		Drawable d = getCompoundDrawables()[0];
		if (d != null) {
			d.setBounds(0, 0, nWidth, nHeight);
		}
	}

}
