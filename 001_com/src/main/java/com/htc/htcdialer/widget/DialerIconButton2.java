/*
 * TextView used as a button that draws its own press and focus feedback. The framework's
 * drawable-state updates are suppressed. Instead, onTouchEvent tints the compound drawables and
 * text with the press color and scales the view on down, then restores them on up or cancel. While
 * focused, the focus overlay is painted after the text. A disabled button gets a reduced alpha
 * whenever its focus changes.
 */
package com.htc.htcdialer.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.R;
import com.htc.htcdialer.util.PhotoUtils;
import com.htc.htcdialer.util.ResourceUtils;

public class DialerIconButton2 extends TextView {

    /**
     * Press color, read once per instance at construction.
     */
    final int mSkinColor = ResourceUtils.getNumberPressColor();
    /**
     * Captured in the constructor after the XML attributes are applied; its default color is what
     * a release restores.
     */
    final ColorStateList mColorStateList;

    static final float VISIBLE_ALPHA = 1F;
    static final float DISABLE_ALPHA = 0.4F;
    /**
     * Alpha for a disabled, unfocused button when shouldShowCarModeUI() is true.
     */
    static final float DISABLE_ALPHA_DARK = 0.2F;
    private static final float MIN_SCALE = 1.0f;

    private float mMinScaleHeight = MIN_SCALE;
    private float mMinScaleWidth = MIN_SCALE;

    public DialerIconButton2(Context context, AttributeSet attrs) {
        super(context, attrs);

        mColorStateList = getTextColors();
    }

    /**
     * Left empty so state lists never change drawables or text color; onTouchEvent applies the
     * pressed look by hand.
     */
    @Override
    protected void drawableStateChanged() {
        // Pressed state is applied in onTouchEvent instead.
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initFocusHightLight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        Drawable[] drawables = getCompoundDrawables();

        for (Drawable d : drawables) {
            if (d != null) {
                // MULTIPLY darkens each compound drawable by the press color; clearing the filter
                // on up or cancel restores it.
                if (action == MotionEvent.ACTION_DOWN) {
                    d.setColorFilter(mSkinColor, PorterDuff.Mode.MULTIPLY);
                } else if (action == event.ACTION_CANCEL
                        || action == event.ACTION_UP) {
                    d.setColorFilter(null);
                }
            }
        }

        if (action == MotionEvent.ACTION_DOWN) {
            setScaleX(mMinScaleWidth);
            setScaleY(mMinScaleHeight);
            setTextColor(mSkinColor);
        } else if (action == event.ACTION_CANCEL || action == event.ACTION_UP) {
            setScaleX(MIN_SCALE);
            setScaleY(MIN_SCALE);
            setTextColor(mColorStateList.getDefaultColor());
        }

        // The superclass still handles the event, so click and long-press handling work as usual.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateScaleRate(w, h);
    }

    /**
     * The longer side keeps MIN_SCALE, and the shorter side's factor is reduced by (1.0f -
     * MIN_SCALE) scaled by the side ratio; e.g. w=200, h=100 gives a width factor of 1 − 100·0/200
     * = 1.0 with MIN_SCALE at 1.0.
     */
    private void calculateScaleRate(int w, int h) {
        if (w >= h) {
            mMinScaleHeight = MIN_SCALE;
            mMinScaleWidth = MIN_SCALE - h * (1.0f - MIN_SCALE) / w;
        } else {
            mMinScaleWidth = MIN_SCALE;
            mMinScaleHeight = MIN_SCALE - w * (1.0f - MIN_SCALE) / h;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the text so the overlay covers the full clip area while focused.
        if (mDrawFocusIndicator)
            drawIndicatorWhenFocused(canvas);
    }

    private Drawable mFocusIndicator;
    private boolean mDrawFocusIndicator;

    /**
     * Loads the overlay once and mutates it so the SRC_ATOP tint does not alter other users of the
     * same drawable state.
     */
    private void initFocusHightLight() {
        if (mFocusIndicator == null) {
            mFocusIndicator = PhotoUtils.getUtility().getDrawable(29);
            if (mFocusIndicator != null) {
                mFocusIndicator.mutate();
                mFocusIndicator.setColorFilter(new PorterDuffColorFilter(getContext().getResources().getColor(R.color.overlay_color),
                        PorterDuff.Mode.SRC_ATOP));
            }
        }
    }

    protected void drawIndicatorWhenFocused(Canvas canvas) {
        mFocusIndicator.setBounds(canvas.getClipBounds());
        mFocusIndicator.draw(canvas);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        mDrawFocusIndicator = gainFocus;
        // Only disabled buttons change alpha here: 0.4 when focused or when shouldShowCarModeUI()
        // is false, otherwise 0.2; enabled buttons keep their alpha.
        if (isEnabled() == false) {
            if (mDrawFocusIndicator
                    || DialerApp.shouldShowCarModeUI() == false) {
                setAlpha(DISABLE_ALPHA);
            } else {
                setAlpha(DISABLE_ALPHA_DARK);
            }
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }
}
