/*
 * Draws a wrapped drawable, then up to six divider lines along its edges, plus an optional pressed
 * overlay. Each side has its own color and stroke width, indexed by the gravity constants.
 * Wrapping another DividerDrawable unwraps its inner drawable, so dividers never stack. Bounds set
 * here are forwarded to the wrapped drawable. Dividers and the overlay are drawn only when the
 * bounds start at x = 0.
 */
package com.htc.htcdialer.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.htc.htcdialer.R;
import com.htc.htcdialer.util.ResourceUtils;

public class DividerDrawable extends Drawable {
    /**
     * These constants index mStrockWidths and mColorValue, so they must stay within 0..5 and match
     * the switch in draw.
     */
    public static final int RIGHT = 0;
    public static final int RIGHT_INNER = 1;
    public static final int LEFT = 2;
    public static final int LEFT_INNER = 3;
    public static final int TOP = 4;
    public static final int BOTTOM = 5;
    
    private Drawable mDrawable;
    private int[] mStrockWidths = new int[]{0,0,0,0,0,0};
    /**
     * draw skips any side whose color equals android.R.color.transparent, so every side starts
     * undrawn until setDividerColor gives it a color.
     */
    private int[] mColorValue = new int[]{android.R.color.transparent, android.R.color.transparent,
            android.R.color.transparent, android.R.color.transparent,android.R.color.transparent,
            android.R.color.transparent};
    Paint mPaint;
    private Drawable mPressedDrawable;
    private boolean mPressed = false;

    public DividerDrawable(Context context, Drawable drawable) {
        super();
        if (drawable instanceof DividerDrawable) {
            drawable = ((DividerDrawable) drawable).mDrawable;
        } else if(drawable == null) {
            drawable = context.getResources().getDrawable(android.R.color.transparent);
        }
        mDrawable = drawable;
        mPaint = new Paint();
        Resources res = context.getResources();
        // Every side starts with the same width from resources; with all colors still at the
        // default, nothing is visible yet.
        setStrockWidths((int)res.getDimension(R.dimen.divider_strock_width));
        mPressedDrawable = new ColorDrawable(ResourceUtils.getKeypadPressCoverColor());
    }
    
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        mDrawable.setBounds(left, top, right, bottom); 
    }
    
    /**
     * Set divider color for one side.
     * @param gravity one of RIGHT, RIGHT_INNER, LEFT, LEFT_INNER, TOP, BOTTOM
     * @param color color value
     */
    public void setDividerColor(int gravity, int color) {
        // A gravity outside 0..5 throws ArrayIndexOutOfBoundsException.
        mColorValue[gravity] = color;
    }
    
    public void setStrockWidths(int widht) {
        for(int i=0; i < mStrockWidths.length; i++){
        	mStrockWidths[i] = widht;
        }
    }
    public void setStrockWidth(int gravity, int width) {
    	mStrockWidths[gravity] = width;
    }

    @Override
    public void draw(Canvas canvas) {
        mDrawable.draw(canvas);
        Rect bounds = getBounds();
        if(mPressedDrawable!=null){
        	mPressedDrawable.setBounds(bounds);
        }
        if (bounds.left == 0) {
            for (int i = 0; i < mColorValue.length; i++) {
                int color = mColorValue[i];
                // A side is drawn only when it has both a color and a non-zero width, so setting
                // either one to its default hides that side.
                float stoke = mStrockWidths[i];
                if (color != android.R.color.transparent && stoke != 0) {
                	mPaint.setColor(color);
                	mPaint.setStrokeWidth(stoke);
                	
                	// Lines are centred on their coordinate, so offsetting by half the stroke
                	// keeps the whole stroke inside the bounds. For example, width 2 with right =
                	// 100 draws at x = 99, covering 98 to 100.
                	float strockSpace = stoke > 0 ? stoke/2 : 0;
                	switch(i) {
                	case RIGHT:
                	    canvas.drawLine(bounds.right-strockSpace, bounds.top, bounds.right-strockSpace, bounds.bottom,mPaint);
                	    break;
                	case RIGHT_INNER:
                	    // This line is moved further in by the full RIGHT stroke width, so it sits
                	    // right next to the outer right line. It also stops half a stroke above
                	    // the bottom.
                	    canvas.drawLine(bounds.right-strockSpace-mStrockWidths[RIGHT], bounds.top, bounds.right-strockSpace-mStrockWidths[RIGHT], bounds.bottom-strockSpace,mPaint);
                	    break;
                	case LEFT:
                	    canvas.drawLine(bounds.left+strockSpace, bounds.top, bounds.left+strockSpace, bounds.bottom,mPaint);
                	    break;
                	case LEFT_INNER:
                	    // This line is moved in by the LEFT stroke width, so it sits right next to
                	    // the outer left line.
                	    canvas.drawLine(bounds.left+strockSpace+mStrockWidths[LEFT], bounds.top, bounds.left+strockSpace+mStrockWidths[LEFT], bounds.bottom,mPaint);
                	    break;
                	case TOP:
                	    canvas.drawLine(bounds.left, bounds.top+strockSpace, bounds.right, bounds.top+strockSpace,mPaint);
                	    break;
                	case BOTTOM:
                	    canvas.drawLine(bounds.left, bounds.bottom-strockSpace, bounds.right, bounds.bottom-strockSpace,mPaint);
                	    break;
                	}
                }
            }
            // The overlay is drawn last, so it tints the dividers as well as the content.
            if(mPressed && mPressedDrawable!=null){
            	mPressedDrawable.draw(canvas);
            }
        }
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }
    
    /**
     * This only stores the flag; the overlay appears or disappears at the next draw.
     */
    public void setPressed(boolean pressed){
    	mPressed = pressed;
    }
}
