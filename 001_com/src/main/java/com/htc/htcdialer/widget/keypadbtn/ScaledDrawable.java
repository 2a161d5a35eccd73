/*
 * Wraps a Drawable as a keypad element that can be positioned, tinted and hidden. It keeps its own
 * mBounds rectangle and pushes it into the Drawable when the icon is set or the touch state
 * changes. Recolouring uses an SRC_ATOP colour filter: the press colour while pressed, the theme
 * colour otherwise. Most methods dereference mDrawable or mBounds, so a non-null icon must be set
 * first.
 */
package com.htc.htcdialer.widget.keypadbtn;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.htc.htcdialer.util.ResourceUtils;

public class ScaledDrawable extends ScaledObject{

    private static String TAG = "ScaledDrawable";
    final int mMultiplyColor;
    Drawable mDrawable = null;
    Rect mBounds = null;
    Rect mScaledBounds = null; // Current rect to display picture
    Context mContext;
    boolean mIsStarPound = false;

    public ScaledDrawable(Context context, Drawable drawable) {
        this(context, drawable, false);
    }

    public ScaledDrawable(Context context, Drawable drawable, boolean isStarPound) {
        super();
        // Context and the star/pound flag must be set before setIcon, because setIcon calls
        // getTextThemeColor, which reads both.
        mContext = context;
        mIsStarPound = isStarPound;
        setIcon(drawable);
        mMultiplyColor = ResourceUtils.getNumberPressColor();
    }

    public float getInsrinsicHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    public float getIntrinsicWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    private Rect getScaledBounds() {
        Rect result = new Rect(mBounds);
        int drawableWidth = mDrawable.getIntrinsicWidth();
        int drawableHeight = mDrawable.getIntrinsicHeight();

        // shrink by 10% of the intrinsic size, half on each side
        float diffWidth = (float)(drawableWidth * 0.1) / 2;
        float diffHeight = (float)(drawableHeight * 0.1) / 2;

        result.left += diffWidth;
        result.right -= diffWidth;
        result.top += diffHeight;
        result.bottom -= diffHeight;
        return result;
    }

    @Override
    public void setTouchState(boolean pressed) {
        // Drawable.setBounds copies the values, so later edits to mBounds reach the Drawable only
        // when this runs. That is why setPositionXY ends with setTouchState(false).
        mDrawable.setBounds(pressed ? mBounds : mBounds);

        if (pressed) {
            mDrawable.setColorFilter(mMultiplyColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            mDrawable.setColorFilter(getTextThemeColor(), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void setPositionXY(int x, int y) {
        // The drawable is always sized to its intrinsic dimensions, never stretched.
        setBounds(x, y, x + mDrawable.getIntrinsicWidth(), y + mDrawable.getIntrinsicHeight());
        Log.d(TAG, "x = " + x + " y = " + y);
        setTouchState(false);

    }

    public void setPositionCenterXY(int centerX, int centerY) {
        // Converts a centre to a top-left corner: centre (100, 50) with a 24x24 icon gives (88,
        // 38).
        setPositionXY((centerX - (mDrawable.getIntrinsicWidth() / 2)), (centerY - (mDrawable
                .getIntrinsicHeight() / 2)));
    }

    public void setBounds(Rect bounds) {
        setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    public void setBounds(int x, int y, int x2, int y2) {
        // Writes into the existing rectangle, which exists only after setIcon received a non-null
        // drawable.
        mBounds.top = y;
        mBounds.left = x;
        mBounds.right = x2;
        mBounds.bottom = y2;
        mScaledBounds = getScaledBounds();
    }

    public Rect getBounds() {
        // Returns the internal rectangle itself, so caller edits change this object's bounds.
        return mBounds;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mVisibility) {
            mDrawable.draw(canvas);
        }
    }

    public void setColorFilter(ColorFilter filter) {
        mDrawable.setColorFilter(filter);
    }

    public void setIcon(Drawable drawable) {
        this.mDrawable = drawable;
        if (mDrawable != null) {
            // Bounds survive an icon swap, so a new icon keeps the old position and size until
            // repositioned.
            if(mBounds==null){
                mBounds = new Rect(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
            }
            mDrawable.setBounds(mBounds);
            mDrawable.setColorFilter(getTextThemeColor(), PorterDuff.Mode.SRC_ATOP);
            mScaledBounds = getScaledBounds();
        }
    }

    public int getPositionX() {
        // A left edge of 0 is returned as 0; otherwise the horizontal centre is returned, so left
        // 88 with width 24 gives 100.
        return mBounds.left == 0 ? mBounds.left : mBounds.left +
                (mDrawable.getIntrinsicWidth() / 2);
    }

    public int getPositionY() {
        return mBounds.top == 0 ? mBounds.top : mBounds.top +
                (mDrawable.getIntrinsicHeight() / 2);
    }

    public int getTextThemeColor() {
    	// Without a context or its resources, the press colour is the fallback; with them,
    	// star/pound keys use the number colour and all others the alphabet colour.
    	int textThemeColor = ResourceUtils.getNumberPressColor(); // default color
    	if(mContext != null && mContext.getResources() != null){
        	if (mIsStarPound){
        		textThemeColor = ResourceUtils.getKeypadNumberColor();
        	} else {
        		textThemeColor = ResourceUtils.getKeypadAlphabetColor();
        	}
    	}
    	return textThemeColor;
    }
}
