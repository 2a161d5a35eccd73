/* Stand-in for the vendor UI library class of the same name (com.htc.lib1.cc); written from its callers in this project. */
package com.htc.lib1.cc.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/** A grid cell: an image filling it, a text laid over its bottom, and a small indicator in its corner. */
public class HtcOverlayGridItem extends FrameLayout {
    private final ImageView mImage;
    private final TextView mText;
    private final ImageView mIndicator;

    public HtcOverlayGridItem(Context context) {
        this(context, null);
    }

    public HtcOverlayGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImage.setAdjustViewBounds(true);
        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        mText.setBackgroundColor(0x80000000);
        mText.setSingleLine(true);
        mIndicator = new ImageView(context);
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public ImageView getImage() {
        return mImage;
    }

    public void setPrimaryText(CharSequence text) {
        mText.setText(text);
    }

    public void setPrimaryText(int resId) {
        mText.setText(resId);
    }

    public void setIndicator(Drawable indicator) {
        mIndicator.setImageDrawable(indicator);
    }

    public void setIndicator(int resId) {
        mIndicator.setImageResource(resId);
    }
}
