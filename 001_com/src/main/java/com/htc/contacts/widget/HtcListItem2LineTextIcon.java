/*
 * Wraps a two-line list item and exposes setters for its primary and secondary text views, held as
 * index 0 and 1 of the inherited mText array. Each setter first checks the array length, so a call
 * for a line that does not exist is quietly ignored. The constructor reduces the mode to 0 or 1
 * before passing it to the parent.
 */
package com.htc.contacts.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcListItem2LineText;

public class HtcListItem2LineTextIcon extends HtcListItem2LineText {
    private int mLeftMargin;
    private int mRightMargin;
    private boolean isTextGravitySet = false;
    protected boolean isSencondaryTextLarge = false;

    public HtcListItem2LineTextIcon(Context context, int mode) {
        // Mode 0 stays 0 and any other value becomes 1, for example 2 becomes 1.
        super(context, ((mode == 0) ? 0 : 1));
    }

    public void setPirmaryTextCompoundDrawableWithIntrinicBounds(int left, int top, int right, int bottom) {
        if (this.mText.length > 0) {
            this.mText[0].setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    public void setPirmaryTextCompoundDrawableWithIntrinicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if (this.mText.length > 0) {
            this.mText[0].setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    public void setSecondaryTextCompoundDrawableWithIntrinicBounds(int left, int top, int right, int bottom) {
        if (this.mText.length > 1) {
            this.mText[1].setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    public void setSecondaryTextCompoundDrawableWithIntrinicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        if (this.mText.length > 1) {
            this.mText[1].setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
    }

    /**
     * Sets len characters taken from text, starting at start.
     */
    public void setPrimaryText(char[] text, int start, int len) {
        if (this.mText.length > 0) {
            this.mText[0].setText(text, start, len);
        }
    }

    public void setSecondarText(char[] text, int start, int len) {
        if (this.mText.length > 1) {
            this.mText[1].setText(text, start, len);
        }
    }

    public void setPrimaryTextCompoundDrawablePadding(int padding) {
        if (this.mText.length > 0) {
            this.mText[0].setCompoundDrawablePadding(padding);
        }
    }

    public void setSecondaryTextCompoundDrawablePadding(int padding) {
        if (this.mText.length > 1) {
            this.mText[1].setCompoundDrawablePadding(padding);
        }
    }

    /**
     * The gravity flag is set only when the primary text view exists.
     */
    public void setPrimaryTextGravity(int gravity) {
        if (this.mText.length > 0) {
            this.mText[0].setGravity(gravity);
            isTextGravitySet = true;
        }
    }

    /**
     * Shares the isTextGravitySet flag with the primary setter, so either call sets it.
     */
    public void setSecondaryTextGravity(int gravity) {
        if (this.mText.length > 1) {
            this.mText[1].setGravity(gravity);
            isTextGravitySet = true;
        }
    }

    @Override
    public void setSecondaryTextStyle(int textStyle_resourceId) {
        super.setSecondaryTextStyle(textStyle_resourceId);
    }

    /**
     * Unlike the setters, this reads mText[1] without a length check, so the second text view must
     * exist.
     */
    public TextView getText2() {
        return mText[1];
    }

}
