/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/** A button showing an icon above its text; "colour on" tints the icon with the highlight colour. */
public class HtcIconButton extends Button {
    private Drawable mIcon;
    private boolean mColorOn;

    public HtcIconButton(Context context) {
        this(context, null);
    }

    public HtcIconButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcIconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER);
    }

    public HtcIconButton(Context context, int styleRes, boolean standOut) {
        this(context, null, 0);
        if (styleRes != 0) {
            setTextAppearance(styleRes);
        }
    }

    public HtcIconButton(Context context, int styleRes, boolean standOut, int iconSize) {
        this(context, styleRes, standOut);
    }

    public void setIconResource(int resId) {
        setIconDrawable(resId == 0 ? null : getContext().getDrawable(resId));
    }

    public void setIconDrawable(Drawable icon) {
        mIcon = icon == null ? null : icon.mutate();
        applyColor();
        setCompoundDrawablesWithIntrinsicBounds(null, mIcon, null, null);
    }

    public void setColorOn(boolean on) {
        mColorOn = on;
        applyColor();
        invalidate();
    }

    private void applyColor() {
        if (mIcon == null) {
            return;
        }
        if (mColorOn) {
            mIcon.setColorFilter(Color.rgb(0x5e, 0xa8, 0x2c), PorterDuff.Mode.SRC_ATOP);
        } else {
            mIcon.clearColorFilter();
        }
    }
}
