/*
 * Adds an optional third single-line text row under the secondary text of a two-line list item.
 * init creates that row hidden, and setThirdText shows or hides it. While the row is not GONE,
 * onMeasure adds its height plus a top margin, and onLayout places it below the secondary text.
 * The row's left edge lines up with the first ImageView child when that icon is visible. The icon
 * is found once at construction and held only weakly.
 */
package com.htc.htcdialer.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.htcdialer.R;

import java.lang.ref.WeakReference;

public class DialerListItem3LineText extends DialerListItem2LineText {
	private int mMarginM4 = 0;
	private int mTopMarginOf3rdItem = 0;
	private Context mContext;
	private TextView mThirdTextView;
	private int mLeftIconWidth = 0;
    private int mIconSize = 0;
    private WeakReference<ImageView> mBlackIcon;
	
	public DialerListItem3LineText(Context context,int type) {
		super(context,type);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		if(mContext !=null){
			mMarginM4 = mContext.getResources().getDimensionPixelOffset(R.dimen.margin_xs);
			mTopMarginOf3rdItem =  mContext.getResources().getDimensionPixelOffset(R.dimen.htc_listitem_3rditem_topmargin);
			
			// Only the first ImageView among the children that exist right after the superclass
			// constructor is kept. If there is none, mBlackIcon stays null and the third row
			// aligns with the secondary text instead.
			int N = getChildCount();
			for (int i = 0; i < N; i++) {
				View child = getChildAt(i);
				if (ImageView.class.isInstance(child)) {
					mBlackIcon = new WeakReference<ImageView>((ImageView)child);
					break;
				}
			}
			mThirdTextView = new TextView(mContext);
			mThirdTextView.setSingleLine(true);
			mThirdTextView.setEllipsize(TextUtils.TruncateAt.END);
			mThirdTextView.setHorizontalFadingEdgeEnabled(false);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			addView(mThirdTextView, lp);
			// The row is added but hidden, so an item without third text measures and lays out
			// exactly like the two-line item.
			mThirdTextView.setVisibility(View.GONE);
			mThirdTextView.setTextAppearance(R.style.list_secondary_xxs);
			mThirdTextView.setCompoundDrawablePadding(mContext.getResources().getDimensionPixelOffset(R.dimen.margin_xs));
		}
	}
 
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		TextView sec = getSecondaryTextView();
		// Both values are reset on every measure pass, so a removed compound drawable or a
		// collected icon never leaves a stale width behind.
		mIconSize = 0;
        mLeftIconWidth = 0;
        Drawable[] icons = sec.getCompoundDrawables();
        if ( icons != null && icons.length > 0 && icons[0] != null) {
        	mLeftIconWidth = icons[0].getMinimumWidth();
        }
        
        if (mBlackIcon != null) {
			ImageView imageview = mBlackIcon.get();
			if(imageview != null) {
				mIconSize = imageview.getMeasuredWidth() + mMarginM4;
			}
		}
		
		// The row only adds height and leaves the width as measured. For example, 120 px from
		// super plus a 30 px row and a 6 px margin gives 156 px.
		if(mThirdTextView != null && View.GONE != mThirdTextView.getVisibility()){
			int h = getMeasuredHeight();
			measureChild(mThirdTextView, widthMeasureSpec, heightMeasureSpec);
			h += mThirdTextView.getMeasuredHeight() + mTopMarginOf3rdItem;
			setMeasuredDimension(getMeasuredWidth(), h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		TextView sec = getSecondaryTextView();
		Paint paint = sec.getPaint();
		Rect bounds = new Rect();
		paint.getTextBounds(sec.getText().toString(), 0, sec.getText().length(), bounds);
		
		if(mThirdTextView != null && View.GONE != mThirdTextView.getVisibility()){
			int left = sec.getLeft();
			if (mBlackIcon != null) {
				ImageView imageview = mBlackIcon.get();
				// A GONE icon is skipped, because its left edge would not match anything on
				// screen.
				if(imageview != null && View.GONE !=imageview.getVisibility()) {
					left = imageview.getLeft();
				}
			}
			// The row starts one top margin below the secondary text's bottom, the same spacing
			// onMeasure reserved.
			int thirTop = sec.getBottom() + mTopMarginOf3rdItem;
			mThirdTextView.layout(left, thirTop, left +mThirdTextView.getMeasuredWidth(), thirTop + mThirdTextView.getMeasuredHeight());
		}
	}
	
	public void setThirdText(CharSequence text) {
		if(mThirdTextView != null){
			// Null or empty text hides the row instead of showing a blank line; the previous text
			// stays set on the hidden view.
			if(!TextUtils.isEmpty(text)){
				mThirdTextView.setVisibility(View.VISIBLE);
				mThirdTextView.setText(text);
			}else{
				mThirdTextView.setVisibility(View.GONE);
			}
		}
	}
	
	public TextView getThirdText(){
		return mThirdTextView;
	}
}
