/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** An image button whose image is set as its icon; over its placeholder icon it carries a word, as HtcIconButton does. */
public class HtcImageButton extends ImageButton {
    private String mIconWord;
    private final Paint mWordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HtcImageButton(Context context) {
        this(context, null);
    }

    public HtcImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HtcImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        HtcIconButton.drawWord(this, canvas, mWordPaint, mIconWord);
    }

    public void setIconResource(int resId) {
        setImageResource(resId);
        mIconWord = HtcIconButton.iconWord(this, resId);
    }

    public void setIconDrawable(Drawable icon) {
        setImageDrawable(icon);
        mIconWord = null;
    }
}
