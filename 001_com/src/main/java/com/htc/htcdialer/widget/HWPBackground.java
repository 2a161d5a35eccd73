/*
 * A plain View that, after normal view drawing, hands off to HWRUtils.drawHWRPanel. This happens
 * only when the HWR library is present and both the divider drawable and the src drawable resolve.
 * The height's dimension resource is taken from the layout attributes at construction. On a
 * configuration change it is read again, so the height follows the new resources.
 */
package com.htc.htcdialer.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.htc.htcdialer.R;
import com.htc.htcdialer.util.HWRUtils;

public class HWPBackground extends View {

	int mHeightId;
	boolean mHasBackground = false;
	int		mImageSrc;
	public HWPBackground(Context context) {
		super(context);
		init(context, null, 0);
	}

	public HWPBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public HWPBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HWPBackground,
					defStyle, 0);
			mHasBackground = false;
			// The src resource id is stored as-is; when the attribute is absent it is 0.
			mImageSrc = a.getResourceId(R.styleable.HWPBackground_android_src, 0);
			a.recycle();
			
			a = context.obtainStyledAttributes(attrs, R.styleable.ViewGroup_Layout,
					defStyle, 0);
			// This yields the dimension resource id only when layout_height references a resource;
			// otherwise the default dimension is used. Built without attributes, mHeightId stays
			// 0.
			mHeightId = a.getResourceId(R.styleable.ViewGroup_Layout_android_layout_height, R.dimen.dialer_background_height_lotus);
			a.recycle();
		}
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		ViewGroup.LayoutParams params = getLayoutParams();
		// Only the layout params field is changed, so the new height takes effect at the next
		// layout pass. The view must already have layout params from its parent.
		if (mHeightId != 0) {
			params.height = (int)getContext().getResources().getDimension(mHeightId);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		final int height = canvas.getHeight();
    	final int width = canvas.getWidth();

    	Resources res = getResources();
		// Both drawables are loaded on every draw, and here they serve only as a check before the
		// panel is drawn.
		final Drawable mDivider = res.getDrawable(R.drawable.common_b_div_land);
		final Drawable arrow = mImageSrc != 0 ? res.getDrawable(mImageSrc) : null;
		if (HWRUtils.isHWRLibExist() && mDivider != null && arrow != null) {
			HWRUtils.drawHWRPanel(getContext(), canvas, mHasBackground);
		}
	}
}
