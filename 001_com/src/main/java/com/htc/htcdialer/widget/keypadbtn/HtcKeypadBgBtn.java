/*
 * A keypad button view that draws its own content through an inner background drawable instead of
 * through child views. init reads XML attributes into scaled strings and icons, collects them in
 * mScaledView, and installs a BackgroundDrawable. That drawable paints the button, then every
 * scaled object, and, while pressed, filled gap lines around the edges. Positions come from a
 * MeasureUtils that is either registered or taken from a Keypad grandparent; without one,
 * onMeasure centres the number and primary icon. Touch handling keeps isDown, the scaled objects
 * and the background's press state in step, and enabled or focus state is shown through view alpha
 * and a tinted focus indicator.
 */
package com.htc.htcdialer.widget.keypadbtn;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.R;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.PhotoUtils;
import com.htc.htcdialer.util.ResourceUtils;
import com.htc.htcdialer.widget.DividerDrawable;
import com.htc.htcdialer.widget.Keypad;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

import java.util.ArrayList;

/**
 * Custom keypad button to draw icon & string well
 */
public class HtcKeypadBgBtn extends View {

    private final static String TAG = "HtcKeypadBgBtn";

    private final static boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    /**
     * Used by setEnabled and onFocusChanged: full opacity when enabled, 0.2 or 0.4 when disabled,
     * depending on background mode or car-mode UI.
     */
    final static float VISIBLE_ALPHA = 1.0f;
    final static float DISABLE_ALPHA = 0.4f;
    final static float DISABLE_ALPHA_DARK = 0.2f;


    public final static float mScale = 0.9f;
    /**
     * Read by BackgroundDrawable.draw through the outer instance; set on ACTION_DOWN and cleared
     * on UP or CANCEL only if it was set.
     */
    Boolean isDown = false;
    /**
     * When true, the number's position is not taken from MeasureUtils in initLayout,
     * setPrimaryText and onMeasure.
     */
    private boolean mIsMeasureSelf = false;
    /**
     * When true, draw covers the whole button with a colour overlay, while the enabled state stays
     * as it is.
     */
    private boolean mShowFakeDisableDrawable = false;

    Context mContext = null;
    boolean mIsQWERTY = false;
    /**
     * Draw order is insertion order (number, alphabet, phonetic alphabet, primary icon, secondary
     * icon), so later items paint over earlier ones.
     */
    ArrayList<ScaledObject> mScaledView = new ArrayList<ScaledObject>();

    /**
     * The available style to set
     */
    final int default_style = 1;
    final int number_alphabet = 2;
    final int has_plus = 3;
    final int default_china = 4;
    /**
     * Passed to MeasureUtils to choose the number and secondary icon positions for this row.
     */
    boolean mIsForthRow = false;
    
    /**
     * Cached; null until registerMeasureUtils is called or getMeasureUtils finds a Keypad
     * grandparent.
     */
    MeasureUtils mMeasureUtils;

    boolean mIsChinaProject = false;
    /**
     * Copied into the paint colour by the BackgroundDrawable constructor when set; init sets it
     * before creating the background.
     */
    Integer mMultiplyColor;

    /**
     * mNumber is null when no number attribute is given and is cleared by setIcon; getPrimaryText
     * and getPrimaryTextSize dereference it directly, so they need a number to exist.
     */
    ScaledString mNumber, mAlphabet, mPhonticAlphabet;
    ScaledString mMeasureNumberString;
    ScaledString mMeasureAlphabetString;

    ScaledDrawable mPrimaryDrawable, mSecondaryDrawable;

    /* Using default background mode of keypad to initiate */
    int mBackgroundMode = 1;

    /**
     * Non-static so it can read the outer isDown, mScaledView, mContext and view size; draw paints
     * the press gap lines, then the button drawable, then the content, then the optional overlay.
     */
    protected class BackgroundDrawable extends Drawable {
        /**
         * Only DRAWABLE_BUTTON has an effect in setScale.
         */
        static final int DRAWABLE_OUTER = 0;
        static final int DRAWABLE_OUTER_PRESS = 1;
        static final int DRAWABLE_BUTTON = 2;
        private Drawable mButtonRest;
        private int mWidth;
        private int mHeight;
        /**
         * Unscaled button bounds, reset on every bounds change; setScale shrinks the button around
         * this rectangle's centre.
         */
        private Rect mButtonOriBounds = new Rect();
        /**
         * Not used as a rectangle: each side holds the gap between original and scaled button on
         * that side plus 1, used as stroke widths in draw.
         */
        private Rect mAroundGapBounds = new Rect();

        Paint mBgPaint = new Paint();

        /**
         * The drawable is mutated so that changing its bounds or state does not affect other
         * drawables that share its constant state; mode and context are not read here.
         */
        public BackgroundDrawable(Context context, int mode, Drawable burronRest) {
            if (mMultiplyColor != null) {
                mBgPaint.setColor(mMultiplyColor);
            }
            if (burronRest != null) {
                mButtonRest = burronRest;
                mButtonRest.mutate();
                mButtonOriBounds.set(mButtonRest.getBounds());
            }
        }

        /**
         * Replaces the null button left by the delegated constructor with a DividerDrawable over
         * the car-mode or normal keypad background, giving dividers 4 and 2 the keypad divider
         * colour.
         */
        public BackgroundDrawable(Context context, int mode) {
            this(context, mode, null);
            Resources res = context.getResources();
            DividerDrawable dividerDrawable = new DividerDrawable(context,
                    res.getDrawable(DialerApp.getIsCarMode() ? R.drawable.phone_keypad_bg_am : R.drawable.phone_keypad_bg));
            int divider_gray_color = ResourceUtils.getKeypadDividerColor();
            dividerDrawable.setDividerColor(4, divider_gray_color);
            dividerDrawable.setDividerColor(2, divider_gray_color);
            mButtonRest = dividerDrawable;
            mButtonRest.mutate();
            mButtonOriBounds.set(mButtonRest.getBounds());
        }

        /**
         * Half-sizes are computed first; if the two axes shrink by different amounts, the larger
         * shrink is replaced by the smaller so every side gets an equal gap. For 200x100 at 0.9
         * each: half-width 90, half-height 45, diffWidth 10, diffHeight 5, so the half-width
         * becomes 100-5=95.
         */
        public void setScale(float scale_width, float scale_height, int drawableId) {
            int width = Math.round(mWidth * scale_width) / 2;
            int height = Math.round(mHeight * scale_height) / 2;

            // Calculate same scale_width and scale_height of aroundGap when
            // width and height is not same ratio
            if (1.0f != scale_width || 1.0f != scale_height) {
                int diffWidth = mWidth / 2 - width;
                int diffHeight = mHeight / 2 - height;
                if ( diffWidth > diffHeight) {
                    width = Math.round(mWidth / 2) - diffHeight;
                }
                else {
                    height = Math.round(mHeight / 2) - diffWidth;
                }
            }

            switch (drawableId) {
            case DRAWABLE_BUTTON:
                // If either scale is exactly 1, the original bounds are restored and
                // mAroundGapBounds is not changed.
                if (scale_width == 1.0f || scale_height == 1.0f) {
                    mButtonRest.setBounds(mButtonOriBounds);
                } else {
                    // Continuing the example with original bounds 0,0,200,100: centre 100,50 gives
                    // 5,5,195,95, and each gap becomes 5+1=6.
                    mButtonRest.setBounds(mButtonOriBounds.centerX() - width,
                            mButtonOriBounds.centerY() - height, mButtonOriBounds.centerX()
                                    + width, mButtonOriBounds.centerY() + height);
                    final Rect buttonBounds = mButtonRest.getBounds();
                    mAroundGapBounds.top = buttonBounds.top - mButtonOriBounds.top + 1;
                    mAroundGapBounds.left = buttonBounds.left - mButtonOriBounds.left + 1;
                    mAroundGapBounds.bottom = mButtonOriBounds.bottom - buttonBounds.bottom + 1;
                    mAroundGapBounds.right = mButtonOriBounds.right - buttonBounds.right + 1;
                }
                break;
            case DRAWABLE_OUTER:
            case DRAWABLE_OUTER_PRESS:
            default:
                break;
            }
        }

        /**
         * Only background is used; it replaces the button drawable and inherits the current
         * bounds, so any scaling already applied stays.
         */
        public void setDrawables(Drawable outer, Drawable press, Drawable background) {
            final Rect rect = mButtonRest.getBounds();
            mButtonRest = background;
            mButtonRest.mutate();
            mButtonRest.setBounds(rect);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public int getOpacity() {
            return 1;
        }

        @Override
        public boolean getPadding(Rect padding) {
            // View padding follows the wrapped button drawable; returns false when none is set.
            return (mButtonRest != null ? mButtonRest.getPadding(padding) : false);
        }

        @Override
        public void draw(Canvas canvas) {
            // Each edge gets a line whose stroke equals that side's gap, centred half a stroke in
            // from the edge, so the line fills the band from the edge inward; gap 6 gives a centre
            // at 3, covering 0 to 6. Sizes come from the view, not from this drawable's bounds.
            if (isDown) {
                int canvasWidth = getWidth();
                int canvasHeight = getHeight();
                float halfStrokeWidth;

                mBgPaint.setStrokeWidth(mAroundGapBounds.top);
                halfStrokeWidth = mAroundGapBounds.top / 2;
                canvas.drawLine(0, halfStrokeWidth, canvasWidth, halfStrokeWidth, mBgPaint);

                mBgPaint.setStrokeWidth(mAroundGapBounds.bottom);
                halfStrokeWidth = mAroundGapBounds.bottom / 2;
                canvas.drawLine(0, canvasHeight - halfStrokeWidth, canvasWidth, canvasHeight
                        - halfStrokeWidth, mBgPaint);

                mBgPaint.setStrokeWidth(mAroundGapBounds.left);
                halfStrokeWidth = mAroundGapBounds.left / 2;
                canvas.drawLine(halfStrokeWidth, 0, halfStrokeWidth, canvasHeight, mBgPaint);

                mBgPaint.setStrokeWidth(mAroundGapBounds.right);
                halfStrokeWidth = mAroundGapBounds.right / 2;
                canvas.drawLine(canvasWidth - halfStrokeWidth, 0, canvasWidth - halfStrokeWidth,
                        canvasHeight, mBgPaint);
            }
            mButtonRest.draw(canvas);

            // Content is drawn after the button so text and icons sit on top of it.
            for (final ScaledObject object : mScaledView) {
                object.draw(canvas);
            }

            // The overlay colour is looked up on every draw for the current dark or light mode,
            // stored in the outer mFakeDisableDrawable and drawn last over this drawable's bounds.
            if( mShowFakeDisableDrawable ){
                if(mContext != null){
                    Resources res = mContext.getResources();
                    if(res != null){
                    	mFakeDisableDrawable = res.getDrawable(ResourceUtils.isDarkMode() ? R.color.key_pad_btn_fake_disable_color_dark : R.color.key_pad_btn_fake_disable_color_light);

                        if(mFakeDisableDrawable != null){
                        	mFakeDisableDrawable.setBounds(this.getBounds());
                            mFakeDisableDrawable.draw(canvas);
                        }
                    }
                }
            }
        }

        @Override
        protected void onBoundsChange(Rect bound) {
            // Resetting both current and original bounds drops any earlier scaling; mWidth and
            // mHeight feed the next setScale.
            super.onBoundsChange(bound);
            mButtonRest.setBounds(bound);
            mButtonOriBounds.set(bound);
            mWidth = bound.right - bound.left;
            mHeight = bound.bottom - bound.top;
        }

        @Override
        protected boolean onStateChange(int[] states) {
            return super.onStateChange(states);
        }

        @Override
        public boolean isStateful() {
            // Returning true lets the view forward drawable state changes; onStateChange only
            // defers to the superclass.
            return true;
        }

        @Override
        public int getIntrinsicWidth() {
            return mButtonRest.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return mButtonRest.getIntrinsicHeight();
        }

        /**
         * Only a DividerDrawable receives press state; backgrounds supplied through setBackground
         * do not.
         */
        public void setPressed(boolean pressed) {
            if (mButtonRest instanceof DividerDrawable) {
                ((DividerDrawable) mButtonRest).setPressed(pressed);
            }
        }
    }

    private Drawable mFocusIndicator;
    private boolean mDrawFocusIndicator;

    /**
     * Code-only construction has no attributes, so an empty number string with a fixed style is
     * added for setPrimaryText to fill.
     */
    public HtcKeypadBgBtn(Context context) {
        super(context);
        Log.d(TAG, "constructor");
        init(context, null, 0);
        if (mNumber == null) {
            mNumber = new ScaledString(getContext(), "", R.style.fixed_dialer_text_size_01);
            mScaledView.add(mNumber);
        }
    }

    /**
     * Same as above, but the style comes from the caller and 1 or 0 is passed to ScaledString
     * depending on isQWERTY.
     */
    public HtcKeypadBgBtn(Context context, int primaryStyle,
            boolean isQWERTY) {
        super(context);
        Log.d(TAG, "constructor");
        init(context, null, 0);

        if (mNumber == null) {
            mNumber = new ScaledString(getContext(), "", primaryStyle, isQWERTY ? 1 : 0);
            mScaledView.add(mNumber);
        }
    }

	/**
	 * XML constructors: all content comes from the attributes read in init.
	 */
	public HtcKeypadBgBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG, "constructor");
        init(context, attrs, 0);
    }

    public HtcKeypadBgBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Log.d(TAG, "constructor");
        init(context, attrs, defStyle);
    }

    /**
     * Read only when a number attribute exists; setPrimaryText upper-cases text only when this and
     * the all-caps locale check both hold.
     */
    private boolean mIsPrimaryAllCaps;

    /**
     * Order matters: mBackgroundMode and mMultiplyColor must be set before the BackgroundDrawable
     * is created at the end.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {

        mContext = context;
        int defaultOverLayColor = context.getResources().getColor(R.color.black);

        if (attrs != null) {
            // Get the passed AttributeSet
            final TypedArray array = context.obtainStyledAttributes(attrs,
                    R.styleable.HtcDialerAnimationButtonMode, defStyle, 0);

            mBackgroundMode = array.getInt(R.styleable.HtcDialerAnimationButtonMode_dialerBackgroundMode, 1);

            // primary text
            String num = array.getString(R.styleable.HtcDialerAnimationButtonMode_number);
            int num_stl = array.getResourceId(R.styleable.HtcDialerAnimationButtonMode_number_style, 0);
            // Defaults to true, so content multiply is enabled unless the attribute turns it off.
            boolean isDialString = array.getBoolean(R.styleable.HtcDialerAnimationButtonMode_dialerIsContentMultiply, true);
            boolean isFooterString = array.getBoolean(R.styleable.HtcDialerAnimationButtonMode_isFooterString, false);

            boolean isStarPound = array.getBoolean(R.styleable.HtcDialerAnimationButtonMode_isStarPound, false);

            // Must have text to draw
            if (!TextUtils.isEmpty(num)) {
                mNumber = ((isFooterString) ? new ScaledString(context, num, num_stl) : new ScaledString(
                        context, num, num_stl, 1));
                mNumber.enableContentMultiply(isDialString);
                mIsPrimaryAllCaps = array.getBoolean(R.styleable.HtcDialerAnimationButtonMode_primaryAllCaps, false);
                mScaledView.add(mNumber);
            }

            // alphabet
            String alphabet = array.getString(R.styleable.HtcDialerAnimationButtonMode_alphabet);
            // This style is shared by the alphabet and the phonetic alphabet.
            int stl = array.getResourceId(R.styleable.HtcDialerAnimationButtonMode_alphabet_style, 0);
            if (!TextUtils.isEmpty(alphabet)) {
                mAlphabet = ((isFooterString) ? new ScaledString(context, alphabet, stl) : new ScaledString(
                        context, alphabet, stl, 2));
                mAlphabet.setTextAlign(Paint.Align.LEFT);
                mScaledView.add(mAlphabet);
            }

            // Phonetic alphabet
            if (!DialerApp.getInstance().useHkKeypadLayout()) {
                String phoAlphabet = array.getString(R.styleable.HtcDialerAnimationButtonMode_phoneticAlphabet);
                if (!TextUtils.isEmpty(phoAlphabet)) {
                    mPhonticAlphabet = ((isFooterString) ? new ScaledString(context, phoAlphabet, stl)
                            : new ScaledString(context, phoAlphabet, stl, 3));
                    mScaledView.add(mPhonticAlphabet);
                }
            }

            // icon
            Drawable priDrawable = array.getDrawable(R.styleable.HtcDialerAnimationButtonMode_primaryIcon);
            if (priDrawable != null) {
                // The star and pound keys use the ScaledDrawable variant that takes the extra true
                // flag.
                mPrimaryDrawable = ((isStarPound) ? new ScaledDrawable(context, priDrawable, true) : new ScaledDrawable(
                        context, priDrawable));
                mScaledView.add(mPrimaryDrawable);
            }
            Drawable secDrawable = array.getDrawable(R.styleable.HtcDialerAnimationButtonMode_secondaryIcon);
            if (secDrawable != null) {
                mSecondaryDrawable = new ScaledDrawable(context, secDrawable);
                mScaledView.add(mSecondaryDrawable);
            }

            // init Mutiply color
            mMultiplyColor = defaultOverLayColor;
            // Both flags are read before recycle, after which the TypedArray must not be used.
            mIsMeasureSelf = array.getBoolean(R.styleable.HtcDialerAnimationButtonMode_measureSelf, false);
            mIsForthRow = array.getBoolean(R.styleable.HtcDialerAnimationButtonMode_isForthRow, false);
            array.recycle();
        } else {
            // On a new instance mMultiplyColor is always null here, so it always takes the default
            // colour.
            if (mMultiplyColor == null) {
                mMultiplyColor = defaultOverLayColor;
            }
        }

        BackgroundDrawable btnBackground = new BackgroundDrawable(context, mBackgroundMode);
        // Calls super directly because the overridden setBackground would wrap this drawable a
        // second time.
        super.setBackground(btnBackground);

        initFocusHightLight();
    }

    /**
     * @see android.view.View#setBackground(Drawable)
     */
    @Override
    public void setBackground(Drawable background) {
        // Any non-null drawable is wrapped in a new BackgroundDrawable and null is ignored, so the
        // background is always a BackgroundDrawable and the casts in onTouchEvent hold.
        if (null != background) {
            BackgroundDrawable btnBackground = new BackgroundDrawable(getContext(), mBackgroundMode,
                    background);
            super.setBackground(btnBackground);
        }
    }

    /**
     * Decide the best init location if backgroundDrawable scales
     */
    private void initLayout() {
    	// With MeasureUtils, every content item gets a computed position. Without it, only the
    	// primary icon is set to the view centre and the number paint is centre-aligned; the other
    	// items keep their current positions.
    	MeasureUtils measureUtils = getMeasureUtils();
        Log.d(TAG, "initLayout()...");
        if(mPrimaryDrawable != null){
            if ( measureUtils != null) {
                mPrimaryDrawable.setPositionXY((int)measureUtils.getPrimaryDrawableX(mPrimaryDrawable),
                        (int)measureUtils.getPrimaryDrawableY(mPrimaryDrawable));
            }
            else
                mPrimaryDrawable.setPositionXY(getWidth() / 2, getHeight() / 2);
        }
        if ( mSecondaryDrawable != null && measureUtils != null) {

            mSecondaryDrawable.setPositionXY((int)measureUtils.getSecondaryDrawableX(mSecondaryDrawable, mIsForthRow),
                    (int)measureUtils.getSecondaryDrawableY(mSecondaryDrawable, mIsForthRow, mPhonticAlphabet != null));
        }

        if ((null != mNumber) && (!mIsMeasureSelf)) {
            if (measureUtils != null) {
                mNumber.setPositionXY((int)measureUtils.getNumberX(), (int)measureUtils.getNumberY(mIsForthRow));
                mNumber.setTextAlign(MeasureUtils.getTextPaintAlign());
            }
            else {
                TextPaint tPaint = mNumber.getPaint();
                tPaint.setTextAlign(Paint.Align.CENTER);
            }
        }

        if ((null != mAlphabet) && (measureUtils != null)) {
            mAlphabet.setPositionXY((int)measureUtils.getAlphabetX(),
            (int)measureUtils.getAlphabetY());
        }
        if ((null != mPhonticAlphabet) && (measureUtils != null)) {
            mPhonticAlphabet.setPositionXY((int)measureUtils.getPhoneticAlphabetX(),
            (int)measureUtils.getPhoneticAlphabetY());
        }
    }

    /**
     * Do not set alpha in this function.
     * 
     * @note if there is secondary drawable inside, no matter it is visible or
     *       not, it must return true
     */
    public boolean setSecDrawableVisible(boolean bVisible) {
        // The result reports whether a secondary icon exists, whatever visibility was requested.
        boolean bReturn = false;
        if (null != mSecondaryDrawable) {
            mSecondaryDrawable.setVisible(bVisible);
            bReturn = true;
        }
        return bReturn;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Press visuals change only for clickable, enabled buttons; super.onTouchEvent is always
        // called, so the view's own click and press handling still runs.
        if (isClickable() && isEnabled()) {
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                isDown = true;
                for (final ScaledObject object : mScaledView) {
                    object.setTouchState(isDown);
                }

                ((BackgroundDrawable) getBackground()).setPressed(true);

                this.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The guard makes UP or CANCEL without a prior DOWN do nothing, so the release is
                // applied only once.
                if (isDown) {
                    isDown = false;
                    for (final ScaledObject object : mScaledView) {
                        object.setTouchState(isDown);
                    }
                    ((BackgroundDrawable) getBackground()).setPressed(false);

                    this.invalidate();
                }
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Needs LayoutParams to exist, so the view must already be attached to a parent; content is
     * positioned first, then the button is resized and a layout is requested.
     */
    public void registerMeasureUtils(MeasureUtils measure) {
        mMeasureUtils = measure;

        initLayout();
        // resize button
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        lp.width = mMeasureUtils.getKeyBtnWidth();
        lp.height = mMeasureUtils.getKeyBtnHeight();
        requestLayout();
    }

    /**
     * Expects the button to sit in a row whose parent is a Keypad; the first non-null result is
     * cached, and the lookup is retried while none is found.
     */
    private MeasureUtils getMeasureUtils() {
        if (mMeasureUtils == null) {
            ViewParent parent = this.getParent();
            if (parent != null) {
                parent = parent.getParent();
                if (parent instanceof Keypad) {
                    mMeasureUtils = ((Keypad) parent).getMeasureUtils();
                }
            }
        }

        return mMeasureUtils;
    }

    /**
     * An icon is created only when none exists, there is no MeasureUtils and the button is not
     * measure-self, and then the number is dropped. Otherwise an icon from XML must already exist
     * for the next step. Before layout the width and height are 0, so onMeasure later recentres
     * the icon.
     */
    public void setIcon(Drawable drawable) {
        if ((mPrimaryDrawable == null) && (getMeasureUtils() == null) && (!mIsMeasureSelf)) {
            mPrimaryDrawable = new ScaledDrawable(mContext, drawable);
            mScaledView.add(mPrimaryDrawable);
            mScaledView.remove(mNumber);
            mNumber = null;
        }

        mPrimaryDrawable.setIcon(drawable);
        mPrimaryDrawable.setPositionCenterXY(getWidth() / 2, getHeight() / 2);

        invalidate();
    }

    /**
     * With MeasureUtils and not measure-self, the text is not changed and only the number's
     * position is refreshed. Otherwise the text is replaced and mPrimaryDrawable is cleared, while
     * the icon stays in mScaledView. With no number, the text is used only as the content
     * description.
     */
    public void setPrimaryText(CharSequence s) {
        final MeasureUtils measureUtils = getMeasureUtils();
        // skip null or empty text to prevent NullPointerException
        if (TextUtils.isEmpty(s) == false && mIsPrimaryAllCaps && DialerUtils.getIsInAllCapsLocale()) {
            s = s.toString().toUpperCase();
        }

        if (mNumber != null) {
            if (measureUtils != null && !mIsMeasureSelf ) {
                mNumber.setPositionXY((int)measureUtils.getNumberX(), (int)measureUtils.getNumberY(mIsForthRow));
            } else {
                mNumber.setText(s);
                mPrimaryDrawable = null;
            }
        } else {
            if (!TextUtils.isEmpty(s)) {
                this.setContentDescription(s);
            }
        }
        this.invalidate();
    }

    /**
     * The size changes only when no MeasureUtils is found; the view is invalidated in every case.
     */
    public void setPrimaryTextSize(float size) {
        if (mNumber != null) {
            if (getMeasureUtils() == null) {
                mNumber.setTextSize(size);
            }
        }
        this.invalidate();
    }

    public float getPrimaryTextSize() {
        return mNumber.getTextSize();
    }
    public String getPrimaryText(){
    	return mNumber.getString();
    }

    /**
     * Acts only on a real change; background modes 1 and 2 use 0.2 when disabled and other modes
     * 0.4, and the alpha is applied before the superclass updates the state.
     */
    @Override
    public void setEnabled(boolean flag) {
        if (isEnabled() != flag) {
            if (flag == false) {
                if ((mBackgroundMode == 1) || (mBackgroundMode == 2)) {
                    setAlpha(DISABLE_ALPHA_DARK);
                } else {
                    setAlpha(DISABLE_ALPHA);
                }
            } else {
                setAlpha(VISIBLE_ALPHA);
            }
            super.setEnabled(flag);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawFocusIndicator)
            drawIndicatorWhenFocused(canvas);
    }

    private void initFocusHightLight() {
        if (null == mFocusIndicator) {
            // Fetched once and mutated so the SRC_ATOP tint, which colours only the drawable's
            // opaque pixels, does not reach shared copies.
            mFocusIndicator = PhotoUtils.getUtility().getDrawable(29);
            if (null != mFocusIndicator) {
                mFocusIndicator.mutate();
                mFocusIndicator.setColorFilter(new PorterDuffColorFilter(ResourceUtils.getThemeOverlayColor(),
                        PorterDuff.Mode.SRC_ATOP));
            }
        }
    }

    /**
     * Covers the current clip bounds; needs mFocusIndicator to have been found in
     * initFocusHightLight.
     */
    protected void drawIndicatorWhenFocused(Canvas canvas) {
        mFocusIndicator.setBounds(canvas.getClipBounds());
        mFocusIndicator.draw(canvas);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // While disabled, focus recomputes alpha: in car-mode UI an unfocused key gets 0.2 and a
        // focused one 0.4; outside car mode it is always 0.4.
        mDrawFocusIndicator = gainFocus;
        if (!isEnabled()) {
            setAlpha(!mDrawFocusIndicator && DialerApp.shouldShowCarModeUI() ? HtcKeypadBgBtn.DISABLE_ALPHA_DARK
                    : HtcKeypadBgBtn.DISABLE_ALPHA);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    public void showFakeDisableDrawable(boolean show){
        mShowFakeDisableDrawable = show;
        invalidate();
    }
    
    /**
     * Reassigned by BackgroundDrawable.draw on every overlay draw.
     */
    private Drawable mFakeDisableDrawable;

    
    // Center number and primary icon when positions are unset or out of bounds
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Applies only without MeasureUtils or when measure-self. A position at 0 on either axis,
    	// or past the measured centre, is recentred: at 300x200, a number at (0,0) or (160,50)
    	// moves to (150,100). A zero measured half keeps that old coordinate.
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	if(getMeasureUtils()==null || mIsMeasureSelf) {
    		float posX = 0,posY = 0;
    		if((null != mNumber)){
    			posX = mNumber.getPositionX();
    			posY = mNumber.getPositionY();
    			if (posX == 0 || posY == 0 || (getMeasuredWidth()/2) < posX || (getMeasuredHeight()/2) < posY){
    				mNumber.setPositionCenterXY((int)((getMeasuredWidth()/2) > 0 ? (getMeasuredWidth()/2) : posX)
    						, (int)((getMeasuredHeight()/2) > 0 ? (getMeasuredHeight()/2) : posY));
    			}
    		}
    		if((null != mPrimaryDrawable)){
    			posX = mPrimaryDrawable.getPositionX();
    			posY = mPrimaryDrawable.getPositionY();             
    			if (posX == 0 || posY == 0 || (getMeasuredWidth()/2) < posX || (getMeasuredHeight()/2) < posY){
    				mPrimaryDrawable.setPositionCenterXY((int)((getMeasuredWidth()/2) > 0 ? (getMeasuredWidth()/2) : posX)
    						, (int)((getMeasuredHeight()/2) > 0 ? (getMeasuredHeight()/2) : posY));
    			}              
    		}   
    	}
    }
}
