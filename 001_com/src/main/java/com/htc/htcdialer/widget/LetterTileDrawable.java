package com.htc.htcdialer.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * A contact avatar without a photo: the first letter of the name in white on a colour picked from
 * the contact, as a square or a circle.
 */
public class LetterTileDrawable extends Drawable {

    private static final int[] COLORS = {
        0xFFDB4437, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF4285F4, 0xFF039BE5,
        0xFF0097A7, 0xFF009688, 0xFF0F9D58, 0xFF689F38, 0xFFEF6C00, 0xFFFF5722, 0xFF757575
    };
    private static final int DEFAULT_COLOR = 0xFF607D8B;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBounds = new Rect();
    private String mLetter;
    private int mColor = DEFAULT_COLOR;
    private boolean mIsCircular;
    private int mAlpha = 255;

    public LetterTileDrawable(Resources res) {
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Takes the letter from the name and the colour from the identifier (the name if none). */
    public void setLetterAndColorFromContactDetails(String displayName, String identifier) {
        mLetter = (displayName != null && displayName.length() > 0 && Character.isLetter(displayName.charAt(0)))
                ? displayName.substring(0, 1).toUpperCase() : null;
        String key = TextUtils.isEmpty(identifier) ? displayName : identifier;
        mColor = TextUtils.isEmpty(key) ? DEFAULT_COLOR : COLORS[Math.abs(key.hashCode() % COLORS.length)];
        invalidateSelf();
    }

    public void setIsCircular(boolean isCircular) {
        mIsCircular = isCircular;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        mPaint.setColor(mColor);
        mPaint.setAlpha(mAlpha);
        if (mIsCircular) {
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.width(), bounds.height()) / 2f, mPaint);
        } else {
            canvas.drawRect(bounds, mPaint);
        }
        if (mLetter != null) {
            mPaint.setColor(Color.WHITE);
            mPaint.setAlpha(mAlpha);
            mPaint.setTextSize(Math.min(bounds.width(), bounds.height()) * 0.5f);
            mPaint.getTextBounds(mLetter, 0, 1, mTextBounds);
            canvas.drawText(mLetter, bounds.centerX(), bounds.centerY() + mTextBounds.height() / 2f, mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return (mIsCircular || mAlpha < 255) ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
    }
}
