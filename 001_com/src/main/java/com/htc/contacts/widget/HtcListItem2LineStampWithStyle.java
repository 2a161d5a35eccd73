/*
 * Lays out a two-line stamp list item whose primary and secondary texts are right-aligned to the
 * item's measured width. The constructor picks light or dark text styles from mMode. For each line
 * it records a top Y and the real text height, and the style setters refresh both values. onLayout
 * stacks the two lines at those tops when both are visible and the secondary has text. Otherwise
 * it vertically centers the single visible line.
 */
package com.htc.contacts.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcListItem2LineStamp;

public class HtcListItem2LineStampWithStyle extends HtcListItem2LineStamp{
    //Y position for primary and secondary text
    private int[] mInnerTextTopY = new int[2];
    /**
     * Index 0 is the primary line and 1 the secondary; onLayout uses these heights to trim padding
     * from each measured height.
     */
    private int[] mInnerRealHeightOfText = new int[2];    

    /**
     * Field initializers run only after super(context) returns, so this and both arrays are null
     * until then. The overridden style setters therefore do nothing if they are invoked earlier.
     */
    private Context mContext = null;
    public HtcListItem2LineStampWithStyle(Context context) {
        super(context);
        mContext = context;
        // mMode 0 selects the light styles and 1 the dark ones; any other value leaves the
        // parent's styles in place.
        if(mMode == 0){
            setPrimaryTextStyle(R.style.list_primary_m);
            setSecondaryTextStyle(R.style.list_secondary_m);
        }else if(mMode == 1){
            setPrimaryTextStyle(R.style.darklist_primary_m);
            setSecondaryTextStyle(R.style.darklist_secondary_m);
        }
        
        // These overwrite what the setters just stored, and the heights always come from the light
        // list styles whatever the mode.
        mInnerTextTopY[0] = context.getResources().getDimensionPixelOffset(R.dimen.htc_list_item_text_top_gap);
        mInnerTextTopY[1] = HtcListItemUtil.getSecondaryTextTopYPosition();
        mInnerRealHeightOfText[0] = HtcListItemUtil.getTextHeight(context, R.style.list_primary_m);
        mInnerRealHeightOfText[1] = HtcListItemUtil.getTextHeight(context, R.style.list_secondary_m);
    }
    
    @Override
    public void setPrimaryTextStyle(int resid) {
        if((mText != null && mText.length > 0) && mContext !=null) {
            mText[0].setTextAppearance(mContext, resid);
            // Skipped while the arrays are still null, before the field initializers have run.
            if(mInnerRealHeightOfText != null){
                mInnerRealHeightOfText[0] = HtcListItemUtil.getTextHeight(mContext, resid);
                mInnerTextTopY[0] = mContext.getResources().getDimensionPixelOffset(R.dimen.htc_list_item_text_top_gap);
            }
        }
    }
    
    /**
     * Use this method to set the text color of the primary text
     * @param colorNumber
     */
    public void setCountColor(int colorNumber){
        // Takes a resolved color value, not a resource id.
        if(mText != null && mText.length > 0){
            mText[0].setTextColor(colorNumber);
        }
    };
    
    @Override
    public void setSecondaryTextStyle(int resid) {
        if((mText != null && mText.length > 1) && mContext !=null) {
            mText[1].setTextAppearance(mContext, resid);
            if(mInnerRealHeightOfText != null){
                mInnerRealHeightOfText[1] = HtcListItemUtil.getTextHeight(mContext, resid);
                // The secondary top is reset to the secondary text position, matching the
                // position set in the constructor.
                mInnerTextTopY[1] = HtcListItemUtil.getSecondaryTextTopYPosition();
            }
        }
    }
    
    /**
     * Assumes mText holds at least two views, since both indices are read unconditionally.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //right edge for the text views
        int size = getMeasuredWidth();
        //adjust the two types:1-line and 2-lines
        boolean secondtIsNull = mText[1].getText() == null || TextUtils.isEmpty(mText[1].getText());
        //draw two lines
        if(mText[0].getVisibility() != View.GONE && mText[1].getVisibility() != View.GONE && !secondtIsNull){
            //primary
            int top = mInnerTextTopY[0] - (mText[0].getMeasuredHeight() - mInnerRealHeightOfText[0])/2;
            // Right-aligns the text: with a width of 300 and a text width of 120, left is 180.
            int left = size - mText[0].getMeasuredWidth();
            // top is the gap minus half the extra height: a gap of 20, a measured height of 40 and
            // a real height of 30 give 15.
            mText[0].layout(left, top, size, top + mText[0].getMeasuredHeight());                
            //secondtext
            top = mInnerTextTopY[1] - (mText[1].getMeasuredHeight() - mInnerRealHeightOfText[1])/2;
            left = size - mText[1].getMeasuredWidth();
            mText[1].layout(left, top, size, top + mText[1].getMeasuredHeight());
        }
        //draw one line,primary
        else if(mText[0].getVisibility() != View.GONE){
            // Centers vertically: with an item height of 100 and a text height of 40, the top is
            // 30.
            int t1height = (getMeasuredHeight() - mText[0].getMeasuredHeight()) /2;
            int left = size - mText[0].getMeasuredWidth();
            mText[0].layout(left, t1height, size, t1height + mText[0].getMeasuredHeight());
        }
        //draw one line,secondary
        else if(mText[1].getVisibility() != View.GONE){
            // Reached only when the primary is GONE, and the secondary is then centered the same
            // way.
            int t1height = (getMeasuredHeight() - mText[1].getMeasuredHeight()) /2;
            int left = size - mText[1].getMeasuredWidth();
            mText[1].layout(left, t1height, size, t1height + mText[1].getMeasuredHeight());
        }
    }
}
