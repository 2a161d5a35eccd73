/*
 * Draws a two-line list item that adds three things: a parenthesized count placed right after the
 * visible end of the secondary text, an optional icon past the secondary text's right edge, and an
 * optional single-line third text below it. init creates these views and appends them after the
 * parent's children. onMeasure narrows the secondary text so the count and the icon fit, and
 * stores the widths it used in fields. onLayout reads those fields to place the extra views, so
 * each layout depends on the measure pass before it. A right drawable given as a Drawable for the
 * secondary text is moved into a separate ImageView instead of being drawn by the text view.
 */
package com.htc.contacts.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactssub.R;

import java.lang.ref.WeakReference;

public class HtcListItem2LineTextCount extends HtcListItem2LineTextIcon {

    /**
     * This is the first ImageView child found in init. The parent's children come before the views
     * added here, so it is a parent-created icon if one exists, and otherwise mTextRightIcon
     * itself.
     */
    private WeakReference<ImageView> mBlackIcon;
    private TextView                 mCountTextView;
    private ImageView               mTextRightIcon;
    /**
     * The margin_xs gap in pixels, used between the text, the count and the right icon.
     */
    private int                     mMarginM4              = 0;
    /**
     * Set on every measure: the measured width of mBlackIcon plus mMarginM4, or 0 when that icon
     * is gone.
     */
    private int                     mIconSize              = 0;
    private TextView                mThirdTextView;
    private int                     mThirdTextStile        = R.style.list_secondary_m;
    private int                     mTextRightIconSize     = 0;
    /**
     * How many pixels onMeasure took from the secondary text's width so the count fits. onLayout
     * also uses it to push the right icon further right.
     */
    private int                     mShiftForResizeTextView = 0;
    /**
     * Minimum width of the secondary text's left compound drawable. onLayout adds it to the
     * count's x position.
     */
    private int mLeftIconWidth = 0;
    private int                     mTopMarginOf3rdItem    = 0;
    private Context mContext=null;

    public HtcListItem2LineTextCount(Context context, int mode) {
        super(context, mode);
        init(context);
    }

    /**
     * The resource-id form is passed through unchanged, so here the right drawable stays on the
     * text view and is not moved into mTextRightIcon.
     */
    @Override
    public void setSecondaryTextCompoundDrawableWithIntrinicBounds(int left, int top, int right, int bottom) {
        super.setSecondaryTextCompoundDrawableWithIntrinicBounds(left, top, right, bottom);
    }

    /**
     * The right drawable goes to mTextRightIcon and null is passed on in its place, so the text
     * view never draws it. A null right hides the icon.
     */
    @Override
    public void setSecondaryTextCompoundDrawableWithIntrinicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        setTextViewRightDrawable(right);
        super.setSecondaryTextCompoundDrawableWithIntrinicBounds(left, top, null, bottom);
    }

    private void init(Context context) {
    	mContext=context;
        if (mContext != null) {
            mCountTextView = new TextView(mContext);
            mCountTextView.setTextAppearance(mContext, R.style.notification_info_m);
            // The themed color is applied only when the context is an Activity. Otherwise the
            // color from notification_info_m stays.
            if( context != null && Activity.class.isInstance(context) ){

        		int colorNumber = ResourcesUtils.getThemeColor((Activity)context, ResourcesUtils.peopleThemeInfo.getCategoryThemeColor());
        		mCountTextView.setTextColor(colorNumber);
            }
            
            mMarginM4 = mContext.getResources().getDimensionPixelOffset(R.dimen.margin_xs);
            mTopMarginOf3rdItem = mContext.getResources().getDimensionPixelOffset(R.dimen.htc_listitem_3rditem_topmargin);
            mTextRightIcon = new ImageView(mContext);
            addView(mCountTextView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            addView(mTextRightIcon, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // Starts with the right icon hidden and empty until a right drawable is supplied.
            setTextViewRightDrawable(null);
            // Runs after the count and icon views are added, so the search can fall through to
            // mTextRightIcon when the parent has no ImageView child.
            for (int childIndex = 0; childIndex < getChildCount(); ++childIndex) {
                if (ImageView.class.isInstance(getChildAt(childIndex))) {
                    mBlackIcon = new WeakReference<ImageView>((ImageView) getChildAt(childIndex));
                    break;
                }
            }
            
            Resources res = mContext.getResources();
            //add third text
            mThirdTextView = new TextView(mContext);
            mThirdTextView.setSingleLine(true);
            mThirdTextView.setEllipsize(TextUtils.TruncateAt.END);
            mThirdTextView.setHorizontalFadingEdgeEnabled(false);
            FrameLayout.LayoutParams params =  new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(mThirdTextView, params);
            // Stays hidden until setThirdText is given non-empty text. onMeasure and onLayout skip
            // it while it is GONE.
            mThirdTextView.setVisibility(View.GONE);
            mThirdTextView.setTextAppearance(R.style.list_secondary_xxs);
            mThirdTextView.setTextColor(mContext.getColor(R.color.secondtext_color));
            mThirdTextView.setCompoundDrawablePadding(res.getDimensionPixelOffset(R.dimen.margin_xs));
        }
    }

    /**
     * Shows the count wrapped in parentheses, for example 5 becomes "(5)" and -3 becomes "(-3)".
     * Because the view becomes VISIBLE, the next measure pass reserves room for it.
     */
    public void setCount(int count) {
        if (mCountTextView != null) {
            mCountTextView.setVisibility(View.VISIBLE);
            mCountTextView.setText("(" + Integer.toString(count) + ")");
        }
    }

    /**
     * Hides the count and empties its text, so measure and layout stop making room for it.
     */
    public void clearCount() {
        if (mCountTextView != null) {
            mCountTextView.setVisibility(View.GONE);
            mCountTextView.setText("");
        }
    }

    public TextView getCountView() {
        return mCountTextView;
    }

    /**
     * The argument goes straight to setTextColor, so it must be a color value, not a color
     * resource id.
     */
    public void setCountColor(int id) {
        if (mCountTextView != null) {
            mCountTextView.setTextColor(id);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        TextView secondaryTextView = this.getSecondaryTextView();
        // All per-pass values are reset first so a hidden icon or count does not keep the widths
        // from an earlier pass.
        mTextRightIconSize = 0;
        mIconSize = 0;
        mShiftForResizeTextView = 0;
        mLeftIconWidth = 0;
        if (mTextRightIcon != null && mTextRightIcon.getVisibility() == View.VISIBLE) {
            measureChild(mTextRightIcon, widthMeasureSpec, heightMeasureSpec);
            mTextRightIconSize = mTextRightIcon.getMeasuredWidth();
        }
        // Index 0 of getCompoundDrawables is the left drawable.
        Drawable drawables[] = secondaryTextView.getCompoundDrawables();
        if( drawables!= null && drawables.length > 0 && drawables[0] != null) {
            mLeftIconWidth = drawables[0].getMinimumWidth();
        }
        
        if (mBlackIcon != null) {
            ImageView blackIcon = mBlackIcon.get();
            if (blackIcon != null && View.GONE != blackIcon.getVisibility()) {
                mIconSize = blackIcon.getMeasuredWidth() + mMarginM4;
            }
        }
        if (mCountTextView != null && mCountTextView.getVisibility() == View.VISIBLE) {
            measureChild(mCountTextView, widthMeasureSpec, heightMeasureSpec);
            mShiftForResizeTextView = measureShift(secondaryTextView, mTextRightIconSize, mCountTextView.getMeasuredWidth());
        }
        // The secondary text is measured again only when something needs room, with widthUsed
        // taken off its width. Example: icon size 40, right icon 24 and shift 30 give 94 pixels
        // less width.
        if (mTextRightIconSize > 0 || mShiftForResizeTextView > 0) {
            int secondTextShift = mIconSize + mTextRightIconSize;
            if(mShiftForResizeTextView > 0){
                secondTextShift += mShiftForResizeTextView;
            }
            measureChildWithMargins(secondaryTextView, widthMeasureSpec, secondTextShift, heightMeasureSpec, 0);
        }
        //measure third
        if( mThirdTextView!=null && View.GONE!=mThirdTextView.getVisibility() ){
        	// The third text's height and its top margin are added below the parent's height. For
        	// example 100 + 30 + 6 gives 136.
        	int totalHeight = this.getMeasuredHeight();
        	measureChild(mThirdTextView, widthMeasureSpec, heightMeasureSpec);
        	totalHeight += mThirdTextView.getMeasuredHeight()+mTopMarginOf3rdItem;
        	this.setMeasuredDimension(this.getMeasuredWidth(), totalHeight);
        }
    }

    /**
     * Returns how many pixels the secondary text must lose so the count fits after the text as
     * laid out (possibly ellipsized). It returns 0 when everything already fits. Example: measured
     * width 300, right icon 24, text right bound 260, margin 8, count 30, left bound 0, no left
     * drawable. Visual width 276; needed width 260+8+30+8=306 > 276, so result 38. Remaining space
     * 16 brings it to 22, the icon margin makes 30, and the floor of 30+8-0 raises it back to 38.
     */
    private int measureShift(TextView secondaryTextView, int TextRightMeasuredWidth, int countViewMeasuredWidth) {
        int result = 0;
        Paint pains = secondaryTextView.getPaint();
        Rect textBound = new Rect();
        String text = secondaryTextView.getLayout().getText().toString();
        pains.getTextBounds(text, 0, text.length(), textBound);
        // The width the text can use, after taking away the right icon.
        int secondaryVisualTextViewWidth = secondaryTextView.getMeasuredWidth() - TextRightMeasuredWidth;  //Text View right
        int secondaryViewTextWidth = textBound.right + mMarginM4 + countViewMeasuredWidth;   // Side by Side
        int shownRemainSpaceWidth = secondaryVisualTextViewWidth - textBound.right;  //the Diff of  Text View right and the text's ending bound

        text.equals(secondaryTextView.getText());
        if (TextRightMeasuredWidth > 0) {
            // With a right icon present, a second gap is also needed between the count and the
            // icon.
            secondaryViewTextWidth += mMarginM4;
        }
        if (mLeftIconWidth+secondaryViewTextWidth > secondaryVisualTextViewWidth) {
            result = mMarginM4 + countViewMeasuredWidth;
            // Only remaining space that is positive and smaller than the needed amount is taken
            // off.
            if (shownRemainSpaceWidth < result && shownRemainSpaceWidth > 0) {//there is remain space
                result -= shownRemainSpaceWidth;
            }
            if (TextRightMeasuredWidth > 0) {
                result += mMarginM4;
            }
            // The shift never drops below the count width plus the margin, minus the text's left
            // bearing.
            if(result < countViewMeasuredWidth + mMarginM4 - textBound.left ){
                result = countViewMeasuredWidth + mMarginM4 - textBound.left;
            }
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs after the parent's layout and uses the fields set by the last onMeasure.
        super.onLayout(changed, left, top, right, bottom);
        TextView secondaryTextView = this.getSecondaryTextView();
        int secondaryTextViewTop = secondaryTextView.getTop();
        int secondaryTextViewBottom = secondaryTextView.getBottom();
        int secondaryTextViewRight = secondaryTextView.getRight();
        Paint p = secondaryTextView.getPaint(); 
        Rect bound = new Rect();
        // Bounds of the full, unellipsized text. These are used for the count position when no
        // shift was needed.
        p.getTextBounds(secondaryTextView.getText().toString(), 0, secondaryTextView.getText().length(), bound);
        
        //layout third
        if(mThirdTextView!=null && View.GONE!=mThirdTextView.getVisibility() ){
        	// The third text lines up with the left icon when that icon is not GONE, and otherwise
        	// with the secondary text's left edge.
        	int thirdLeft = secondaryTextView.getLeft();
            if (mBlackIcon != null) {
                ImageView blackIcon = mBlackIcon.get();
                if (blackIcon != null && View.GONE != blackIcon.getVisibility()) {
                	thirdLeft = blackIcon.getLeft();
                }
            }
        	
        	int thirTop = secondaryTextView.getBottom()+mTopMarginOf3rdItem;
        	mThirdTextView.layout(thirdLeft, thirTop, thirdLeft+mThirdTextView.getMeasuredWidth(), thirTop+mThirdTextView.getMeasuredHeight());
        }
        if (mTextRightIcon != null && mTextRightIcon.getVisibility() == View.VISIBLE) {

            // Centers the icon vertically on the secondary text. Example: top 50, bottom 90, icon
            // height 20 gives (140-20)/2 = 60.
            int textRightIconTop = (secondaryTextViewBottom + secondaryTextViewTop - mTextRightIcon.getMeasuredHeight()) / 2;
            // Placed past the secondary text's right edge plus the shift, so it comes after the
            // count.
            int reightIconLeft = secondaryTextViewRight+mShiftForResizeTextView;
            mTextRightIcon.layout(reightIconLeft, textRightIconTop, reightIconLeft + mTextRightIconSize, textRightIconTop + mTextRightIcon.getMeasuredHeight());
        }
        if (mCountTextView != null) {
            int countTop = (secondaryTextViewBottom + secondaryTextViewTop - mCountTextView.getMeasuredHeight()) / 2;
            if (mCountTextView.getVisibility() == View.VISIBLE) {
                // The count starts one margin after the text's right bound, offset by the icon
                // size and the left drawable width.
                int countLeft = mIconSize+mLeftIconWidth+ bound.right + mMarginM4;
                // When the text was narrowed, the bounds of the laid-out (possibly ellipsized)
                // text are used instead, so the count follows the text that is actually shown.
                if(mShiftForResizeTextView > 0){
                    String resultString = secondaryTextView.getLayout().getText().toString();
                    Rect resultRect = new Rect();
                    p.getTextBounds(resultString, 0, resultString.length(), resultRect);
                    countLeft = mIconSize+mLeftIconWidth+resultRect.right + mMarginM4;
                } 

                mCountTextView.layout(countLeft, countTop, countLeft + mCountTextView.getMeasuredWidth(), countTop + mCountTextView.getMeasuredHeight());
            }
        }
    }

    /**
     * A null drawable hides the icon and also clears its image.
     */
    private void setTextViewRightDrawable(Drawable d) {
        if (d == null) {
            mTextRightIcon.setVisibility(View.GONE);
        } else {
            mTextRightIcon.setVisibility(View.VISIBLE);
        }
        mTextRightIcon.setImageDrawable(d);
    }
    
    @Override
    public void setSecondaryTextStyle(int textStyle_resourceId){
    	super.setSecondaryTextStyle(textStyle_resourceId);
    	mThirdTextStile=textStyle_resourceId;
    }
    
    /**
     * Null or empty text hides the view but leaves its old text in place.
     */
    public void setThirdText( CharSequence text ){
    	if( mThirdTextView!=null ){
    		if( !TextUtils.isEmpty(text) ){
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
