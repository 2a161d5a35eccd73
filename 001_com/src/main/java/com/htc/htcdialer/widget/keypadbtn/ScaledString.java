/*
 * Draws one keypad label string on a canvas, measuring it and tracking where it sits and how it
 * looks when pressed. The constructors call init, which stores the text first and then builds the
 * paint from a style resource; building the paint ends in setTextSize, which measures width and
 * height and builds a one-line StaticLayout. Callers then place the text with setPositionXY or
 * setPositionCenterXY and call draw. setTouchState switches the paint between the normal and
 * pressed colour and size, and it is also run once during init so the paint starts in the released
 * state.
 */
package com.htc.htcdialer.widget.keypadbtn;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.htc.htcdialer.R;
import com.htc.htcdialer.util.ResourceUtils;

public class ScaledString extends ScaledObject {
    final String TAG = ScaledString.class.getSimpleName();
    Context mContext;
    CharSequence mString;
    float mStringWidth;
    float mStringHeight;
    TextPaint mTextPaint;
    float mTextSize;
    float mScaledTextSize;

    int mTextColor;
    private int mMultiplyColor;

    float mPositionX;
    float mPositionY;

    /**
     * Values for mTextType: 1 picks the number colour, and 2 and 3 both pick the alphabet colour;
     * 0 (the default) means the colour comes from the style instead.
     */
    final int KEYPAD_NUMBER = 0x1;
    final int KEYPAD_ALPHABET = 0x2;
    final int KEYPAD_PHONTIC_ALPHABET = 0x3;

    int mTextType = 0;
    boolean mIsDown = false;

    boolean mEnableContentMultiply = true;

    StaticLayout mStaticLayout = null;

    public ScaledString(Context context, String string) {
        mContext = context;
        init(context, string, 0);
    }

    public ScaledString(Context context, String string, int style_id) {
        init(context, string, style_id);
    }

    public ScaledString(Context context, String string, int style_id, int text_type) {
        mTextType = text_type;
        init(context, string, style_id);
    }

    /**
     * setText runs before initPaintFromRes, so when it runs mTextPaint is still null and its
     * alignment step is skipped. The paint must exist before setTouchState, which writes to it.
     */
    private void init(Context context, String string, int style_id) {
        mContext = context;
        mMultiplyColor = ResourceUtils.getNumberPressColor();
        setText(string);
        initPaintFromRes(style_id);
        setTouchState(false);
    }

    public void initPaintFromRes(int style_id) {
        mTextPaint = new TextPaint();
        mTextPaint.set(getPaint());
        mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // setText may later reset this alignment to CENTER, because it always forces centre
        // alignment once the paint exists.
        setTextAlign(MeasureUtils.getTextPaintAlign());
        TypedArray a = mContext.obtainStyledAttributes(style_id, R.styleable.DialerKeypadBtnStyle);

        if(mTextType !=0){
            mTextColor = getTextThemeColor(mTextType);
        }else{
            mTextColor = a.getColor(R.styleable.DialerKeypadBtnStyle_android_textColor, Color.BLACK);
        }
        String fontFamily = a.getString(R.styleable.DialerKeypadBtnStyle_android_fontFamily);
        if (!TextUtils.isEmpty(fontFamily)) {
            mTextPaint.setTypeface(Typeface.create(fontFamily, Typeface.NORMAL));
        }
        setTextSize(a.getDimension(R.styleable.DialerKeypadBtnStyle_android_textSize, 24f));
        float shadowDx = a.getFloat(R.styleable.DialerKeypadBtnStyle_android_shadowDx, 0);
        float shadowDy = a.getFloat(R.styleable.DialerKeypadBtnStyle_android_shadowDy, 0);
        float shadowRadius = a.getFloat(R.styleable.DialerKeypadBtnStyle_android_shadowRadius, 0);
        int shadowColor = a.getColor(R.styleable.DialerKeypadBtnStyle_android_shadowColor, 0);
        mTextPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        mTextPaint.setColor(mTextColor);
        a.recycle();
    }

    private int getTextThemeColor(int type) {
        int id = R.color.dialer_01_color_light;

        switch (type) {
            case KEYPAD_NUMBER:
                id = ResourceUtils.getKeypadNumberColor();
                break;
            case KEYPAD_ALPHABET:
            case KEYPAD_PHONTIC_ALPHABET:
                id = ResourceUtils.getKeypadAlphabetColor();
                break;
            default:
                break;
        }

        return id;
    }

    public String getString() {
        return mString.toString();
    }

    public void setPositionXY(int x, int y) {
        mPositionX = x;
        // Treats y as the vertical centre of the text: the baseline goes half a text height lower,
        // e.g. y=100 with height 15 gives 107.5.
        mPositionY = y + mStringHeight / 2f;
    }

    public void setPositionCenterXY(int CX, int CY) {
        mPositionX = CX;
        float heightBaseline = 0;
        if (mStaticLayout != null) {
            // Both getters return int, so the half is rounded down by integer division: baseline
            // 20 and bottom 26 give 20 - 13 = 7, and with CY=100 the baseline lands at 107.
            heightBaseline = mStaticLayout.getLineBaseline(0) - mStaticLayout.getLineBottom(0) / 2;
        } else {
            heightBaseline = mStringHeight / 2f;
        }
        mPositionY = (heightBaseline + CY);

    }

    public float getPositionX() {
        return mPositionX;
    }

    public float getPositionY() {
        return mPositionY;
    }

    @Override
    public void setTouchState(boolean down) {
        mIsDown = down;
        // setTextSize sets mScaledTextSize to the same value as mTextSize, so unless it is changed
        // elsewhere, pressing changes only the colour.
        mTextPaint.setTextSize(mIsDown ? mScaledTextSize : mTextSize);
        // The pressed colour is used only while both flags hold; a change made through
        // enableContentMultiply shows only at the next call here.
        mTextPaint.setColor(mIsDown && mEnableContentMultiply ? mMultiplyColor : mTextColor);
    }

    private float getStringWidth(Paint paint, String string) {
        float width = 0;

        // On an empty string or null paint this returns 0 and leaves the cached mStringWidth as it
        // was.
        if (TextUtils.isEmpty(string) || paint == null) {
            Log.d(TAG, "string or paint is null");
        } else {
            Rect bounds = new Rect();
            paint.getTextBounds(string, 0, string.length(), bounds);
            // Uses the tight ink bounds of the glyphs rather than the advance width, so any side
            // bearings are not counted.
            mStringWidth = Math.abs(bounds.right - bounds.left);
            width = mStringWidth;
        }
        return width;
    }

    public float getStringWidth() {
        return mStringWidth;
    }

    public float getStringHeight() {
        // A height of 0 means "not measured yet". Ascent is negative and descent positive, so e.g.
        // -20 and 5 give 15, the ascent minus the descent.
        if(0 == mStringHeight){
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            mStringHeight = (fm != null) ? Math.abs(fm.ascent + fm.descent) : 0;
        }
        return mStringHeight;
    }

    public TextPaint getPaint() {
        return mTextPaint;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mVisibility && mString != null) {
            // The x position is read according to the paint's alignment, and the y position is the
            // baseline.
            canvas.drawText(mString, 0, mString.length(), mPositionX, mPositionY, mTextPaint);
        }
    }

    public void setText(CharSequence text) {
        // Null or empty text becomes "", so later mString.toString() and length() calls do not
        // fail. Width, height and layout are not re-measured here; they go stale until setTextSize
        // runs again.
        mString = TextUtils.isEmpty(text) ? "" : text;
        if (mTextPaint != null) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    public void enableContentMultiply(boolean enable) {
        mEnableContentMultiply = enable;
    }

    public void setTextSize(float size) {
        mTextSize = size;
        mScaledTextSize = mTextSize;
        mTextPaint.setTextSize(mTextSize);
        mStringWidth = getStringWidth(mTextPaint, mString.toString());
        // Clears the cache so getStringHeight measures again with the new size instead of
        // returning the old value.
        mStringHeight = 0;
        mStringHeight = getStringHeight();

        // A width of 0 is passed, and the layout is used only for the first-line metrics in
        // setPositionCenterXY.
        mStaticLayout = new StaticLayout(mString, 0, mString.length(), mTextPaint, 0,
                Layout.Alignment.ALIGN_CENTER, 1, 1, false);
    }

    public void setTextAlign(Paint.Align align) {
        if (null != align) {
            mTextPaint.setTextAlign(align);
        }
    }

    public float getTextSize() {
        return mTextSize;
    }
}
