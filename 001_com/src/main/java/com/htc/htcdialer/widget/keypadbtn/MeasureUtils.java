/*
 * Computes keypad button sizes and the offsets inside a button where its digit, letters, phonetic
 * letters and icons are drawn. Callers size buttons with getKeyBtnWidth and getKeyBtnHeight, then
 * call updateStyle. It picks a layout style from car mode, big pad, a small screen and locale
 * strings, measures sample strings and calls measure to cache positions. The position getters then
 * read those cached fields and branch on mStyle. All state is per instance except mAlign, which is
 * static and shared.
 */
package com.htc.htcdialer.widget.keypadbtn;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.HtcIpDialActivity;
import com.htc.htcdialer.R;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

public final class MeasureUtils {
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    final String TAG = "MeasureUtils";

    int mBtnHeight;
    int mBtnWidth;
    float mCenterX;
    float mCenterY;
    float mHorizontalNumberPositionX;
    float mHorizontalAlphaPositionX;
    float mVerticalGap2;
    float mVerticalGap3;

    int mStyle;
    final int DEFAULT_STYLE = 1;
    final int NUMBER_ALPHABET = 2;
    final int HAS_PLUS = 3;

    final int DEFAULT_CAR_MODE = 4;
    final int DEFAULT_MULTI_WINDOW = 5;

    private static Paint.Align mAlign;

    final boolean mIsBigDialPad;

    float mMeasureNumStrHeight;
    float mMeasureNumStrWidth;
    float mMeasureAlphStrHeight;

    float mMargin_m;
    float mMarginXS;
    float mSpace;

    public MeasureUtils(boolean isBigDialPad) {
        super();
        this.mIsBigDialPad = isBigDialPad;
    }

    public int getKeyBtnHeight(Context context, int keypadHeight, int keypadHeightGap) {
        context.getResources();
        // decide height
        mBtnHeight = (keypadHeight - (keypadHeightGap << 1) - keypadHeightGap) / 4;
        if (DEBUG) {
            Log.d(TAG, "mBtnHeight = " + mBtnHeight);
        }
        return mBtnHeight;

    }

    public int getKeyBtnHeight() {
        return mBtnHeight;
    }

    public int getKeypadWidth(Context context) {
        // -1 marks "unknown"; a null context returns -1, and the display width is used only if the
        // dimension resolves to exactly -1.
        int keypadWidth = -1;
        if (context != null){
            keypadWidth = ((int)context.getResources().getDimension(R.dimen.dial_pad_width));
        }
        if (keypadWidth == -1 && context != null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            keypadWidth = dm.widthPixels;
        }
        return keypadWidth;
    }

    public int getKeyBtnWidth(Context context, int keypadWidth, int keypadAroundWidthGap, int keypadWidthGap) {
        context.getResources();

        // decide width
        mBtnWidth = (keypadWidth - (keypadAroundWidthGap << 1) - (keypadWidthGap << 1)) / 3;
        return mBtnWidth;
    }

    public int getKeyBtnWidth() {
        if (DEBUG) {
            Log.d(TAG, "mBtnWidth = " + mBtnWidth);
        }
        return mBtnWidth;
    }

    public void measure(int measureWidth, int measureHeight,
                        ScaledString measureNumber, ScaledString measureAlphabet) {
        float verticalGap;
        float horizontalGap;

        int W = measureWidth;
        int H = measureHeight;
        // A zero size returns early and keeps whatever positions an earlier call cached.
        if (W == 0 || H == 0) {
            return;
        }
        mMeasureNumStrHeight = measureNumber.getStringHeight();
        mMeasureNumStrWidth = measureNumber.getStringWidth();
        mMeasureAlphStrHeight = measureAlphabet.getStringHeight();
        // The width left after the digit and the letters is reduced by mMargin_m, and half of it
        // becomes the left offset, so digit, margin and letters form one centred group. For
        // example, W 300, digit 40, letters 100 and margin 20 give a gap of 140, number x 70 and
        // letter x 130.
        horizontalGap = W - mMeasureNumStrWidth
                        - measureAlphabet.getStringWidth();
        if (mStyle == DEFAULT_STYLE) {
            verticalGap = H - mMeasureNumStrHeight - mMeasureAlphStrHeight;
        } else {
            verticalGap = H - 2 *  mMeasureAlphStrHeight;
        }

        horizontalGap -= mMargin_m;

        mHorizontalNumberPositionX = horizontalGap / 2;
        mHorizontalAlphaPositionX = mHorizontalNumberPositionX + mMargin_m + mMeasureNumStrWidth;

        // Splits the vertical gap into fifths. Gap2 becomes 2/5 and gap3 becomes 3/5; with a gap
        // of 50 they are 20 and 30. The doubling must happen before gap3 adds gap2.
        mVerticalGap3 = mVerticalGap2 = verticalGap / 5;
        mVerticalGap2 += mVerticalGap2;
        mVerticalGap3 += mVerticalGap2;

        // Integer division happens before the float conversion, so an odd size truncates: H 235
        // gives 117.0.
        mCenterY = H / 2;
        mCenterX = W / 2;

    }

    public void updateStyle(Context context, int keyBtnWidth, int keyBtnHeight) {
        // Later rules override earlier ones. A small screen forces multi-window in landscape and
        // car mode otherwise. A non-empty phonetic string for key 5, outside the HK layout, then
        // forces NUMBER_ALPHABET over everything.
        int style = (DialerApp.shouldShowCarModeUI() || mIsBigDialPad) ? DEFAULT_CAR_MODE : DEFAULT_STYLE;

        Configuration config = context.getResources().getConfiguration();
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                style = DEFAULT_MULTI_WINDOW;
            } else {
                style = DEFAULT_CAR_MODE;
            }
        }

        if (context != null && !DialerApp.getInstance().useHkKeypadLayout()) {
            if (!(TextUtils.isEmpty(context.getString(R.string.htc_dialer_keypad_5_phonetic_alphabet)))) {
                style = NUMBER_ALPHABET;
            }
        }

        mStyle = style;
        // Reads mStyle, so it must follow the assignment above.
        updateTextPaintAlign(mStyle);

        String alphabetMeasureString = context
                .getString(R.string.htc_dialer_keypad_9_alphabet);
        int alphabetLength = (alphabetMeasureString != null) ? alphabetMeasureString
                .length() : 0;
        String phoneticAlphabetMeasureString = context
                .getString(R.string.htc_dialer_keypad_9_phonetic_alphabet);
        int phoneticAlphabetLength = (phoneticAlphabetMeasureString != null) ? phoneticAlphabetMeasureString
                .length() : 0;
        // The longer of the two key-9 strings is measured as the widest case; on a tie, or when
        // both are null, the phonetic one is used.
        String measureString = alphabetLength > phoneticAlphabetLength ? alphabetMeasureString
                : phoneticAlphabetMeasureString;

        // The digit and letters use larger text styles on the big pad.
        ScaledString measureNumberString = new ScaledString(context, context
                .getResources().getString(R.string.htc_dialer_keypad_4_number),
                (mIsBigDialPad ? R.style.fixed_dialer_text_size_10 : R.style.fixed_dialer_text_size_01));
        ScaledString measureAlphabetString = new ScaledString(context, measureString,
                (mIsBigDialPad ? R.style.dialer_fixed_b_separator_secondary_l : R.style.fixed_dialer_text_size_02));
        Resources res = context.getResources();
        mSpace = res.getDimension(R.dimen.spacing);
        mMarginXS = res.getDimension(R.dimen.margin_xs);
        mMargin_m = res.getDimension(R.dimen.margin_m);

        // Must run after the dimensions above are loaded, because measure uses mMargin_m.
        measure(keyBtnWidth, keyBtnHeight, measureNumberString,
                measureAlphabetString);

    }

    private void updateTextPaintAlign(int Style) {
        // CENTER only for DEFAULT_STYLE, where the digit is drawn at the button's centre x; every
        // other style uses LEFT with computed offsets.
        final Paint.Align result = (mStyle == DEFAULT_STYLE) ? Paint.Align.CENTER
                : Paint.Align.LEFT;
        mAlign = result;
    }

    /**
     * Static, so the last instance to update it wins for all callers; it is null before any
     * updateStyle call.
     */
    public static Paint.Align getTextPaintAlign() {
        return mAlign;
    }

    public float getNumberX() {
        // NUMBER_ALPHABET and car mode use the left offset from measure, multi-window starts at 0,
        // and the default style uses the centre.
        final float numberX = (mStyle == NUMBER_ALPHABET || mStyle == DEFAULT_CAR_MODE) ? (mHorizontalNumberPositionX)
                : (mStyle == DEFAULT_MULTI_WINDOW) ? 0 : mCenterX;
        // For multi-window, updateStyle has already set LEFT; this reasserts it on the shared
        // field.
        if (mStyle == DEFAULT_MULTI_WINDOW) {
            mAlign = Paint.Align.LEFT;
        }
        if (DEBUG) {
            Log.d(TAG, "getNumberX = " + numberX);
        }
        return numberX;
    }

    public float getNumberY(boolean isFourthRow) {
        float result;

        // Yields mCenterY for every style and row.
        result = (mStyle == NUMBER_ALPHABET || isFourthRow || mStyle == DEFAULT_CAR_MODE) ? (mCenterY)
                : mCenterY;
        if (DEBUG) {
            Log.d(TAG, "getNumberY = " + result);
        }

        return result;
    }

    public float getAlphabetX() {
        float result;
        // In the default style the letters start just right of a centred digit: centre 150, digit
        // 40 and space 8 give 178.
        result = (mStyle == NUMBER_ALPHABET || mStyle == DEFAULT_CAR_MODE) ? mHorizontalAlphaPositionX
                : (mStyle == DEFAULT_MULTI_WINDOW) ? mMeasureNumStrWidth + mSpace
                : mCenterX + (mMeasureNumStrWidth / 2) + mSpace;
        return result;
    }

    public float getAlphabetY() {
        float result;
        if (mStyle == NUMBER_ALPHABET) {
            // Places the letters below the phonetic row. With gap3 30 and letter height 20 this
            // gives 30 + 20 + 10 = 60, while the phonetic row sits at 20 + 10 = 30.
            result = mVerticalGap3 + mMeasureAlphStrHeight + (mMeasureAlphStrHeight / 2);
        } else if (mStyle == DEFAULT_CAR_MODE) {
            result = mCenterY;
        } else {
            result = mCenterY;
        }

        return result;
    }

    public float getPhoneticAlphabetX() {
        float result = mHorizontalAlphaPositionX;
        if (mStyle == DEFAULT_MULTI_WINDOW) {
            result = mMeasureNumStrWidth + mSpace;
        }
        return result;
    }

    public float getPhoneticAlphabetY() {
        // Independent of style: gap2 plus half a letter height.
        return mVerticalGap2 + (mMeasureAlphStrHeight / 2);
    }

    public float getPrimaryDrawableX(ScaledDrawable drawable) {
        float x;
        // -1 is the "no drawable" marker in all drawable getters.
        if (drawable == null) {
            x = -1;
        } else {
            // In car mode or on the big pad, the icon is centred over the digit column when
            // letters sit beside it or IP dial is on, and over the button centre otherwise. For
            // example, number x 70, digit 40 and icon 24 give 70 + 20 - 12 = 78.
            if (DialerApp.shouldShowCarModeUI() || mIsBigDialPad) {
                x = (mStyle == NUMBER_ALPHABET || HtcIpDialActivity.isEnabled()) ? mHorizontalNumberPositionX
                        + (mMeasureNumStrWidth / 2) - (drawable.getIntrinsicWidth() / 2)
                        : mCenterX - (drawable.getIntrinsicWidth() / 2);
            } else {
                x = (mStyle == NUMBER_ALPHABET || mStyle == DEFAULT_CAR_MODE) ? mHorizontalNumberPositionX
                        + (mMeasureNumStrWidth / 2) - (drawable.getIntrinsicWidth() / 2)
                        : mCenterX - (drawable.getIntrinsicWidth() / 2);
            }
            // Multi-window overrides every branch above and pins the icon to the left edge.
            if (mStyle == DEFAULT_MULTI_WINDOW) {
                x = 0;
            }
        }
        return x;
    }

    public float getPrimaryDrawableY(ScaledDrawable drawable) {
        float y;
        if (drawable == null) {
            y = -1;
        } else {
            y = mCenterY - (drawable.getInsrinsicHeight() / 2);
        }
        return y;
    }

    /**
     * Order matters: fourth-row checks come first. In the default style a fourth-row icon is
     * offset by mSpace while other rows use mMarginXS.
     */
    public float getSecondaryDrawableX(ScaledDrawable drawable, boolean isForthRow) {
        float x;
        if (drawable == null) {
            x = -1;
        } else if (isForthRow && mStyle == DEFAULT_STYLE) {
            x = mCenterX + (mMeasureNumStrWidth / 2) + mSpace;
        } else if (isForthRow && mStyle == DEFAULT_CAR_MODE) {
            x = mHorizontalAlphaPositionX;
        } else if (mStyle == NUMBER_ALPHABET || mStyle == DEFAULT_CAR_MODE) {
            x = mHorizontalAlphaPositionX;
        } else if (mStyle == DEFAULT_MULTI_WINDOW) {
            x = mMeasureNumStrWidth + mSpace;
        } else {
            x = mCenterX + (mMeasureNumStrWidth / 2) + mMarginXS;
        }
        return x;
    }

    public float getSecondaryDrawableY(ScaledDrawable drawable, boolean isForthRow,
                                       boolean hasPhoneticAlph) {
        float y;

        if (drawable == null) {
            y = -1;
        } else if (isForthRow && (mStyle == DEFAULT_STYLE || !hasPhoneticAlph)) {
            y = mCenterY - (drawable.getInsrinsicHeight() / 2);
        } else if (mStyle == DEFAULT_CAR_MODE) {
            y = mCenterY - (drawable.getInsrinsicHeight() / 2);
        } else if (mStyle == NUMBER_ALPHABET) {
            y = mVerticalGap3 + mMeasureAlphStrHeight;
        } else {
            y = mCenterY - (drawable.getInsrinsicHeight() / 2);
        }
        return y;
    }
}
