package com.htc.contacts.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.htc.lib1.cc.widget.HtcListItem2LineStamp;

/**
 * TextList items with two lines text view.
 * 
 * Two text lines will show at least. PrimaryText and SecondaryText, Primary text is used as a main text.
 * And SecondaryText is used as extra information.
 */
public class HtcListItem2LineStampIcon extends HtcListItem2LineStamp {
    
    protected boolean isSencondaryTextLarge = false;
    public HtcListItem2LineStampIcon(Context context, int mode) {
        // Any mode other than 0 is passed to the parent as 1.
        super(context, (mode == 0 ? 0 : 1));
    }
    
    /**
     * Sets compound drawables on the primary text.
     */
    public void setPirmaryTextCompoundDrawableWithIntrinicBounds(int drawableLeft, int drawableTop, int drawableRight, int drawableBottom) {
        // Each setter checks the mText length first, so an item without a primary or secondary
        // view ignores the call instead of failing on the index.
        if(mText.length > 0) {
            mText[0].setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
        }
    }
    
    /**
     * Sets compound drawables on the primary text.
     */
    public void setPirmaryTextCompoundDrawableWithIntrinicBounds(Drawable left, Drawable top,Drawable right,Drawable bottom) {
        if(mText.length > 0) {
            mText[0].setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }
    
    
    /**
     * Sets compound drawables on the secondary text.
     */
    public void setSecondaryTextCompoundDrawableWithIntrinicBounds(int drawableLeft, int drawableTop, int drawableRight, int drawableBottom) {
        if(mText.length > 1) {
            mText[1].setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
        }
    }
    
    /**
     * Sets compound drawables on the secondary text.
     */
    public void setSecondaryTextCompoundDrawableWithIntrinicBounds(Drawable left, Drawable top,Drawable right,Drawable bottom) {
        if(mText.length > 1) {
            mText[1].setCompoundDrawablesWithIntrinsicBounds(left, top,right,bottom);
        }
    }
    
    
    /**
     * Sets text from a char range without building a String; start and length must lie within
     * chars.
     */
    public void setPrimaryText(char[] chars,int start,int length){
        if(mText.length > 0){
            mText[0].setText(chars, start, length);
        }
    }
    
    public void setSecondarText(char[] chars,int start,int length){
        if(mText.length > 1){
            mText[1].setText(chars, start, length);
        }
    }
    
    
    public void setPrimaryTextCompoundDrawablePadding(int drcmdpadding) {
        if(mText.length > 0) {
            mText[0].setCompoundDrawablePadding(drcmdpadding);
        }
    }
    
    public void setSecondaryTextCompoundDrawablePadding(int drcmdpadding) {
        if(mText.length > 1) {
            mText[1].setCompoundDrawablePadding(drcmdpadding);
        }
    }
    
    @Override
    public void setSecondaryTextStyle(int resid) {
        super.setSecondaryTextStyle(resid);
    }
}
