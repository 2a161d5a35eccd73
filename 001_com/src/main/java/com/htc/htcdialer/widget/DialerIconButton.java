/*
 * Text button that shrinks its font until the label fits in the width minus margin_m on each side.
 * The first text size seen is kept as the base. Every text change, measure pass and size change
 * recomputes the size from that base, so the font can grow back once there is room.
 */
package com.htc.htcdialer.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.htc.htcdialer.R;
import com.htc.lib1.cc.widget.HtcIconButton;

public class DialerIconButton extends HtcIconButton {
    boolean mInit = false;
    float mTextSize = -1.0f;

    public DialerIconButton(Context context) {
        super(context);
    }

    public DialerIconButton(Context context, int iconButtonStyleDefRes,
            boolean standOut) {
        super(context, iconButtonStyleDefRes, standOut);
    }

    public DialerIconButton(Context context, int iconButtonStyleDefRes,
            boolean standOut, int iconSize) {
        super(context, iconButtonStyleDefRes, standOut, iconSize);
    }

    public DialerIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialerIconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);

        resizeFont();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        resizeFont();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        resizeFont();
    }

    /**
     * Measures the text at the base size and scales it down linearly if it is too wide. Example:
     * base 40px, text 300px wide, button 240px with margin_m 20 gives a usable width of 200 and a
     * size of 40 × 200/300 ≈ 26.7px.
     */
    private void resizeFont() {
        // Captured once, before any shrinking, so repeated calls never compound the reduction.
        if (!mInit) {
            mTextSize = getTextSize();
            mInit = true;
        }
        TextPaint paint = new TextPaint(getPaint());
        CharSequence text = getText();
        int count = text.length();
        float[] widths = new float[count];
        // A copy of the paint is set to the base size so the widths reflect the unshrunk text.
        paint.setTextSize(mTextSize);
        paint.getTextWidths(text, 0, count, widths);

        float textWidth = 0;
        for (float w : widths)
            textWidth += w;

        int margin = (int)getContext().getResources().getDimension(
                R.dimen.margin_m);
        int buttonWidth = getWidth() - margin * 2;
        if (buttonWidth <= 0)
            return;

        if (textWidth > buttonWidth) {
            float textSize = mTextSize;
            textSize *= buttonWidth / textWidth;
            // getTextSize reports pixels, so PX is the unit that sets the computed value
            // unchanged.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        } else {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }
    }
}
