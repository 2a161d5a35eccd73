/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

/**
 * A button showing an icon (android:src or set by code) above its text; "colour on" tints the icon with the
 * highlight colour. The app's icons are plain placeholder shapes, so a button that shows no text of its own
 * carries its content description as a word over the icon.
 */
public class HtcIconButton extends Button {
    private Drawable mIcon;
    private boolean mColorOn;
    private final Paint mWordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HtcIconButton(Context context) {
        this(context, null);
    }

    public HtcIconButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcIconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.src });
        setIconResource(a.getResourceId(0, 0));
        a.recycle();
        mWordPaint.setColor(Color.BLACK);
        mWordPaint.setTextAlign(Paint.Align.CENTER);
        mWordPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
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

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (mIcon != null && word != null && (getText().length() == 0 || getTextSize() == 0)) {
            canvas.drawText(word.toString(), getWidth() / 2f,
                    (getHeight() - mWordPaint.ascent() - mWordPaint.descent()) / 2f, mWordPaint);
        }
    }
}
