/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** An icon button of the action bar; over its placeholder icon it carries a word, as HtcIconButton does. */
public class ActionBarItemView extends ImageButton {
    private String mIconWord;
    private final Paint mWordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ActionBarItemView(Context context) {
        this(context, null);
    }

    public ActionBarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_INSIDE);
        setBackground(null);
    }

    public void setIcon(int resId) {
        setImageResource(resId);
        mIconWord = HtcIconButton.iconWord(this, resId);
    }

    public void setIcon(Drawable icon) {
        setImageDrawable(icon);
        mIconWord = null;
    }

    public void setIcon(Bitmap icon) {
        setImageBitmap(icon);
        mIconWord = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() != null) {
            HtcIconButton.drawWord(this, canvas, mWordPaint, mIconWord);
        }
    }
}
