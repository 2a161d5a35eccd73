/*
 * Lays out the dial pad's key buttons as a three-column grid inside a FrameLayout by setting each
 * button's margins. At construction, init reads resource ids for the height and gaps from the
 * styled attributes and computes the available width and height. It hands both to a MeasureUtils,
 * which derives a single key button size. onFinishInflate and onConfigurationChanged then place
 * every HtcKeypadBgBtn child from that size and the gaps, and give each one a divider background.
 * setLayoutParams replaces any requested height with one chosen from dimension resources, the soft
 * key and car mode state, and the screen size, using the same choice as getKeypadHeight.
 */
package com.htc.htcdialer.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.R;
import com.htc.htcdialer.util.ConfigUtils;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.util.ResourceUtils;
import com.htc.htcdialer.util.ViewUtils;
import com.htc.htcdialer.widget.keypadbtn.HtcKeypadBgBtn;
import com.htc.htcdialer.widget.keypadbtn.MeasureUtils;

public class Keypad extends FrameLayout{

  private final String TAG="Dialer_Keypad";
  /**
   * Shared with every key button through registerMeasureUtils and exposed by getMeasureUtils. It
   * holds the button size stored by the last updateStyle call.
   */
  private MeasureUtils mMeasureUtils;
  private boolean isBigDialPad =false;
  /**
   * These fields hold resource ids, not pixel values. Each stays 0 when no attributes are given.
   */
  int mResIdKeypadHeight=0;
  int mIdAroundVeticalGap;
  int mIdVeticalGap;
  int mIdHorizontalGap;
  private boolean isSupportNoDivider = false;

  public Keypad(Context context)
  {
      super(context);
      init(context, null, 0);
  }

  public Keypad(Context context, AttributeSet attrs)
  {
      super(context, attrs);
      init(context, attrs, 0);
  }

  public Keypad(Context context, AttributeSet attrs, int defStyle)
  {
      super(context, attrs, defStyle);
      init(context, attrs, defStyle);
  }

  /**
   * This runs from every constructor, before onFinishInflate, so the button size is already stored
   * when arrangeKeypadPosition first reads it.
   */
  private void init(Context context, AttributeSet attrs, int defStyle) {
      isBigDialPad =false;
      if(null != attrs){
          final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DialerKeypadBtnStyle, defStyle, 0);
          mResIdKeypadHeight = a.getResourceId(R.styleable.DialerKeypadBtnStyle_android_layout_height, 0);
          mIdAroundVeticalGap = a.getResourceId(R.styleable.DialerKeypadBtnStyle_around_vertical_gap, 0);
          mIdVeticalGap = a.getResourceId(R.styleable.DialerKeypadBtnStyle_vertical_gap, 0);
          mIdHorizontalGap = a.getResourceId(R.styleable.DialerKeypadBtnStyle_horizontal_gap, 0);
          isBigDialPad=a.getBoolean(R.styleable.DialerKeypadBtnStyle_isBigDialPad, false);
          a.recycle();
      }
      // Created after the attributes are read because it is built with isBigDialPad. The width
      // passed on is the keypad width minus horizontal padding, and the height is the keypad
      // height minus vertical padding.
      mMeasureUtils=new MeasureUtils(isBigDialPad);
      final Resources res= context.getResources();
      mMeasureUtils.updateStyle(context, mMeasureUtils.getKeyBtnWidth(context, getKeypadWidth(), (int)getAroundHorizontalGap(res), (int)getHorizontalGap(res)),
              mMeasureUtils.getKeyBtnHeight(context, getKeypadHeight(mResIdKeypadHeight, isBigDialPad),(int)getVerticalGap(res)));
  }

  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    arrangeKeypadPosition();
  }

  /**
   * Uses the dial_pad_width dimension. A value of -1 means the display width is used instead,
   * except on a small-layout screen in portrait, where screenWidthDp times density is used. For
   * example, 360 dp at density 3.0 gives 1080 px.
   */
  private int getKeypadWidth() {
    int result = 0;
    Resources res = getResources();
        result = (int) res.getDimension(R.dimen.dial_pad_width);
        if(result == -1 ) {
            result = res.getDisplayMetrics().widthPixels;
            Configuration config = getContext().getResources().getConfiguration();
            if (((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
                    && !ConfigUtils.isLandscape()) {
                int largestWidthDp = config.screenWidthDp;
                float density = res.getDisplayMetrics().density;
                result = (int) (largestWidthDp * density);
                Log.d(TAG, "change keypad height because of small screen:"
                        + largestWidthDp + "/" + density);
            }
        }
    // Padding comes off last, so the result is the width available to the buttons themselves.
    result -= getPaddingLeft() + getPaddingRight();
    Log.d(TAG, "getKeypadWidth = " + result);
    return result;
  }

  /**
   * Height for a small-layout screen in landscape. It starts from the window height in pixels,
   * screenHeightDp times density, and subtracts the task bar, accumulator and bar heights.
   */
  private int getSmallKeypadHeight() {
      Configuration config = getContext().getResources().getConfiguration();
      WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics dm = new DisplayMetrics();
      wm.getDefaultDisplay().getRealMetrics(dm);
      int mScreenDeviceHeight = dm.heightPixels;
      int mScreenDeviceWidth = dm.widthPixels;

      int density = DisplayMetrics.DENSITY_DEFAULT;
      float deviceDensity = getResources().getDisplayMetrics().DENSITY_DEVICE_STABLE/(float)density;
      float scale = getResources().getDisplayMetrics().density;
      float screenHeightDp = config.screenHeightDp;
      float mscreenSmallHeight = scale * screenHeightDp;
      // The task bar and accumulator dimensions are scaled by screenHeightDp and divided by the
      // device width over deviceDensity. For example, 48 × 360 = 17280, and 17280 / (2160 / 3) =
      // 24 px.
      int taskBarHeight = (int)((int)getResources().getDimension(R.dimen.task_bar_left_right_bottom_height) * screenHeightDp);
      taskBarHeight = taskBarHeight / (int)(mScreenDeviceWidth / deviceDensity);
      int accumulatorHeight = (int)((int)getResources().getDimension(R.dimen.accumulator_height) * screenHeightDp);
      accumulatorHeight = accumulatorHeight / (int)(mScreenDeviceWidth / deviceDensity);
      int applicationBarHeight = (int)getResources().getDimension(R.dimen.ab_height);
      int tabbarHeigth = (int) getResources().getDimension(R.dimen.tabbar_height);
      int keypadHeight = 0;

      // When the ratio of real display height to window height exceeds 2.5, the application bar is
      // not subtracted; for example, 2160 / 720 = 3.0. China Sense builds subtract the application
      // bar but never the tab bar.
      double displaySizeScope = 2.5;

      if(FeatureUtil.isChinaSense()){
          keypadHeight = (int)mscreenSmallHeight  - taskBarHeight - accumulatorHeight- applicationBarHeight;
      }else if(mScreenDeviceHeight/mscreenSmallHeight > displaySizeScope){
          keypadHeight = (int)mscreenSmallHeight  - taskBarHeight - accumulatorHeight - tabbarHeigth;
      }else{
          keypadHeight = (int)mscreenSmallHeight  - taskBarHeight - accumulatorHeight - tabbarHeigth - applicationBarHeight ;
      }
      return keypadHeight;
    }

  /**
   * For non-null params the height is always replaced, so a height from XML or from a caller never
   * survives. Null params are passed straight to the base class.
   */
  @Override
  public void setLayoutParams(ViewGroup.LayoutParams params)
  {
    if(params != null){
      {
        int i=(int)getResources().getDimension(R.dimen.keypad_height);
        if(isBigDialPad) {
          // The big pad uses the notouch dimension whenever there is no soft key. The normal pad
          // uses it only when there is also no car mode UI.
          if(!DialerApp.getInstance().hasSoftKey){
             int a = ((int)getResources().getDimension(R.dimen.big_dial_pad_high_notouch));
             params.height =a;
          }else{
             int b = ((int)getResources().getDimension(R.dimen.big_dial_pad_high));
             params.height = b;
          }
        } else {
          if(!DialerApp.getInstance().hasSoftKey && !DialerApp.shouldShowCarModeUI()) {
            int c = ((int)getResources().getDimension(R.dimen.keypad_height_notouch));
            params.height = c;
          } else {
            int d = ((int)getResources().getDimension(R.dimen.keypad_height));
            params.height = d;
          }
        }
        Configuration config = getContext().getResources().getConfiguration();
        // The multi-window adjustment is applied first, and the small-landscape case then
        // overrides the result entirely.
        params.height = (int)ViewUtils.updateKeypadHeightForMultipleWindows(getContext(),params.height);
        if (((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)&& config.orientation == Configuration.ORIENTATION_LANDSCAPE){
          params.height = getSmallKeypadHeight();
        }
        Log.d(TAG, "params.height = " + params.height);
      }
    }
    super.setLayoutParams(params);
  }

  /**
   * Chooses the height the same way setLayoutParams does, then subtracts vertical padding so that
   * button heights fit the content area.
   */
  private int getKeypadHeight(int resourceId,boolean isBigDialPad){
    int keypadHeight = (resourceId != 0) ? (int)getResources().getDimension(resourceId) : 0;

    if(isBigDialPad) {
      if(!DialerApp.getInstance().hasSoftKey){
        keypadHeight = ((int)getResources().getDimension(R.dimen.big_dial_pad_high_notouch));
      }else{
        keypadHeight = ((int)getResources().getDimension(R.dimen.big_dial_pad_high));
      }
    } else {
      if(!DialerApp.getInstance().hasSoftKey && !DialerApp.shouldShowCarModeUI()) {
        keypadHeight = ((int)getResources().getDimension(R.dimen.keypad_height_notouch));
      } else {
        keypadHeight = ((int)getResources().getDimension(R.dimen.keypad_height));
      }
    }
    Configuration config = getContext().getResources().getConfiguration();
    keypadHeight = (int)ViewUtils.updateKeypadHeightForMultipleWindows(getContext(),keypadHeight);
    if (((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)&& config.orientation == Configuration.ORIENTATION_LANDSCAPE){
      keypadHeight = getSmallKeypadHeight();
    }
    keypadHeight-=  getPaddingTop() + getPaddingBottom();
    Log.d(TAG, "getKeypadHeight = " + keypadHeight);
    return keypadHeight;
  }

  public MeasureUtils getMeasureUtils()
  {
    return mMeasureUtils;
  }

  /**
   * The button size is recomputed before repositioning, because arrangeKeypadPosition reads the
   * stored size from mMeasureUtils.
   */
  @Override
  protected void onConfigurationChanged(Configuration newConfig)
  {
    final Context context = getContext();
    final Resources res= context.getResources();
    mMeasureUtils.updateStyle(context, mMeasureUtils.getKeyBtnWidth(context, getKeypadWidth(), (int)getAroundHorizontalGap(res), (int)getHorizontalGap(res)),
            mMeasureUtils.getKeyBtnHeight(context, getKeypadHeight(mResIdKeypadHeight, isBigDialPad),(int)getVerticalGap(res)));
    arrangeKeypadPosition();
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Children are placed by index, with i%3 as the column and i/3 as the row. The index counts
   * every child, including the non-button children that are skipped. Column 0 sets the row's top
   * and left. Columns 1 and 2 copy the top of the previous child and add btnWidth plus
   * horizontalGap to its left margin.
   */
  private void arrangeKeypadPosition() {
    Resources res = getResources();
    final Context context=getContext();

    // This value becomes the left margin of the first column.
    final float aroundVeticalGap = getAroundHorizontalGap(res);
    final float horizontalGap = getHorizontalGap(res);
    final float veticalGap = getVerticalGap(res);
    final int btnHeight = mMeasureUtils.getKeyBtnHeight();
    final int btnWidth = mMeasureUtils.getKeyBtnWidth();

    //the following code is for dividers
    int defaultStrockWidth  = (int)res.getDimension(R.dimen.divider_strock_width);
    int divider_gray_color = ResourceUtils.getKeypadDividerColor();

    if(DialerApp.LOGGABLE){
      Log.d(TAG," aroundVeticalGap = " + aroundVeticalGap
              + " horizontalGap = " + horizontalGap
              + " veticalGap = " + veticalGap
              + " btnHeight = " + btnHeight
              + " btnWidth " + btnWidth);
      Log.d(TAG, "padding = " + getPaddingLeft());
    }

    for (int i = 0; i < getChildCount(); i++)
    {
      View child = getChildAt(i);
      if (!(child instanceof HtcKeypadBgBtn)) continue;
      final HtcKeypadBgBtn btn = (HtcKeypadBgBtn)child;
      btn.registerMeasureUtils(mMeasureUtils);

      ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)child.getLayoutParams();
      // Each button gets its own DividerDrawable, with the car mode drawable when car mode is on.
      // With isSupportNoDivider false, dividers 4 and 2 are colored gray; with it true, only the
      // first three children get divider 4.
      DividerDrawable bg = new DividerDrawable(context, res.getDrawable(DialerApp.getIsCarMode()?R.drawable.phone_keypad_bg_am:R.drawable.phone_keypad_bg));

      if(isSupportNoDivider) {
        if( i < 3){
          bg.setDividerColor(4, divider_gray_color);
        }
      }else {
        bg.setDividerColor(4, divider_gray_color);
        bg.setDividerColor(2, divider_gray_color);
      }
        Configuration config = getContext().getResources().getConfiguration();

        int column = (i)%3;
        int row = i/3;

        if (column == 0) {
            // For example, with btnHeight 200 and a vertical gap of 10, row 2 starts 420 px down.
            lp.topMargin = (int)(row * (btnHeight+veticalGap));
            lp.leftMargin = (int)(aroundVeticalGap);

            // In portrait, divider 2 of the first column gets a stroke width of 0. In landscape,
            // the third column gets divider 0 at the default stroke width in gray.
            if(config.orientation != Configuration.ORIENTATION_LANDSCAPE)
                bg.setStrockWidth(2, 0);
        }else if( column == 2 ){
            if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
                bg.setStrockWidth(0, defaultStrockWidth);
                bg.setDividerColor(0,divider_gray_color);
            }
            // This depends on the previous child already having its margins set in this loop, and
            // on that child using MarginLayoutParams.
            View tempChild = getChildAt(i - 1);
            ViewGroup.MarginLayoutParams tempLp = (ViewGroup.MarginLayoutParams)tempChild.getLayoutParams();
            lp.leftMargin = (int)(tempLp.leftMargin + btnWidth + horizontalGap);
            lp.topMargin = tempLp.topMargin;

        } else {
            View tempChild = getChildAt(i - 1);
            ViewGroup.MarginLayoutParams tempLp = (ViewGroup.MarginLayoutParams)tempChild.getLayoutParams();
            lp.leftMargin = (int)(tempLp.leftMargin + btnWidth + horizontalGap);
            lp.topMargin = tempLp.topMargin;
        }

        btn.setBackground(bg);

        // The fourth row absorbs the remainder when the keypad height is not a multiple of the
        // button height. For example, a height of 830 with 200 px buttons leaves 30, so the last
        // row becomes 230 px tall.
        if (row == 3) {
            //add the remaining keypad height to the last row
            int offsetHeight = getKeypadHeight(mResIdKeypadHeight, isBigDialPad) % mMeasureUtils.getKeyBtnHeight();
            if(offsetHeight != 0) {
                lp.height = mMeasureUtils.getKeyBtnHeight() + offsetHeight;
            }
        }
    }
  }

    /**
     * Each gap is 0 when its attribute was absent, so a keypad without gap attributes places
     * buttons edge to edge.
     */
    private float getVerticalGap(Resources res) {
        return ((mIdVeticalGap != 0)?res.getDimension(mIdVeticalGap):0);
    }

    private float getHorizontalGap(Resources res) {
        return ((mIdHorizontalGap != 0)?res.getDimension(mIdHorizontalGap):0);
    }

    private float getAroundHorizontalGap(Resources res) {
        return ((mIdAroundVeticalGap != 0)?res.getDimension(mIdAroundVeticalGap):0);
    }
}
