/*
 * Keeps process-wide static geometry for two-line list items. setAll stores the top position and
 * the gaps, then measures the heights of the two text styles. The getters build the vertical
 * positions of each line and the total item height from these. Until they are set, the heights and
 * positions stay -1 and the rate stays 1.0.
 */
package com.htc.contacts.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import com.htc.contactssub.R;

public final class HtcListItemUtil {
	static int sPrimaryTextTopYPosition = -1;
	static int sTextCenterGap = -1;
	static double sTextCenterGapRate = 1.0;
	static int sBottomTextGap = -1;
	static int sPrimaryTextHeight = -1;
	static int sSecondaryTextHeight = -1;
	static int sPrimaryTextSize = 0;
	static int sSecondaryTextSize = 0;

	/**
	 * Geometry values are stored first and text heights measured last. All of them are needed
	 * before the position getters give real results.
	 */
	static void setAll(Context context, int top_y_position, int center_gap, double center_gap_rate, int bottom_gap) {
		setPrimaryTextTopYPosition(top_y_position);
		setCenterTextGap(center_gap);
		setCenterTextGapRate(center_gap_rate);
		setBottomTextGap(bottom_gap);
		setTextHeight(context);
	}

	static void setPrimaryTextTopYPosition(int value) {
		sPrimaryTextTopYPosition = value;
	}

	static void setCenterTextGap(int value) {
		sTextCenterGap = value;
	}

	static void setCenterTextGapRate(double value) {
		sTextCenterGapRate = value;
	}

	static void setBottomTextGap(int value) {
		sBottomTextGap = value;
	}

	static void setTextHeight(Context context) {
		sPrimaryTextSize = getStyleTextSize(context, R.style.list_primary_m);
		sSecondaryTextSize = getStyleTextSize(context, R.style.list_secondary_m);
		sPrimaryTextHeight = getTextHeight(context, R.style.list_primary_m);
		sSecondaryTextHeight = getTextHeight(context, R.style.list_secondary_m);
	}

	private static int getStyleTextSize(Context context, int textStyle_resourceId) {
		TypedArray a = context.obtainStyledAttributes(textStyle_resourceId, new int[] { android.R.attr.textSize });
		int size = a.getDimensionPixelSize(0, 0);
		a.recycle();
		return size;
	}

	/**
	 * Returns the tight pixel height of the glyphs in the list_item_test string drawn in the given
	 * style, so the result depends on which characters that string holds.
	 */
	static int getTextHeight(Context context, int textStyle_resourceId) {
		int result;
		TextView tv = new TextView(context);
		tv.setSingleLine(true);
		tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tv.setMarqueeRepeatLimit(-1);
		tv.setHorizontalFadingEdgeEnabled(true);
		tv.setText(R.string.list_item_test);
		tv.setTextAppearance(context, textStyle_resourceId);
		Paint p = tv.getPaint();
		Rect bound = new Rect();
		p.getTextBounds(tv.getText().toString(), 0, tv.getText().length(), bound);
		result = bound.height();
		return result;
	}

	static int getPrimaryTextHeight() {
		return sPrimaryTextHeight;
	}

	static int getSecondaryTextHeight() {
		return sSecondaryTextHeight;
	}

	static int getPrimaryTextTopYPosition() {
		return sPrimaryTextTopYPosition;
	}

	static int getPrimaryTextBottomYPosition() {
		return sPrimaryTextTopYPosition + sPrimaryTextHeight;
	}

	static int getSecondaryTextTopYPosition() {
		// The gap is scaled by the rate and the sum is cut to an int. Example: top 10, primary
		// height 20, gap 7, rate 1.5 gives 10+20+10.5 = 40.5, which becomes 40.
		return (int) (sPrimaryTextTopYPosition + sPrimaryTextHeight + sTextCenterGap * sTextCenterGapRate);
	}

	static int getSecondaryTextBottomYPosition() {
		// The same truncated top plus the secondary height, for example 40 + 14 = 54.
		return (int) (sPrimaryTextTopYPosition + sPrimaryTextHeight + sTextCenterGap * sTextCenterGapRate) + sSecondaryTextHeight;
	}

	static int getTotalHeightOfListItem() {
		// Adds the bottom gap, for example 54 + 8 = 62.
		return getSecondaryTextBottomYPosition() + sBottomTextGap;
	}

	/**
	 * Returns null for a null context. Otherwise it reads the list selector from the HtcListView
	 * style and recycles the TypedArray once read.
	 */
	public static Drawable getHtcListItemSelectorDrawable(final Context context) {
		if (context == null) {
			return null;
		}

		Drawable drawable = null;
		TypedArray themeColors = context.obtainStyledAttributes(R.style.HtcListView, R.styleable.HtcListView);
		if (themeColors != null) {
			drawable = themeColors.getDrawable(R.styleable.Contacts_Proj_HtcListView_android_listSelector);
			themeColors.recycle();
		}
		return drawable;
	}

}
