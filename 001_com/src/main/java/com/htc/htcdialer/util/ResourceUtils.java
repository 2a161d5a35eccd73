/*
 * Supplies themed colors and drawables to the dialer UI and keeps them in static fields that every
 * caller shares. Status bar and action bar backgrounds are built lazily from common theme textures
 * or the multiply color. The switch methods then pick texture or flat color by orientation and
 * window mode, and cleanThemeCache drops the cached drawables so the next getter rebuilds them.
 * setThemeOverlayColor reads a separate phone-dialer theme package first, then gives every keypad
 * color left at zero a light, dark or car-mode default. The keypad getters only hold meaningful
 * values after that method has run, and ThemeAvatarAsset caches default contact avatars.
 */
package com.htc.htcdialer.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;

import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.R;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.widget.ActionBarExt;

public class ResourceUtils {

    private static final String TAG = "ResourceUtils";

    /**
     * Application context captured once when the class loads, so DialerApp's instance must exist
     * before this class is first touched. The lazy getters and ThemeAvatarAsset resolve through it
     * rather than through a caller's context.
     */
    static Context mContext = DialerApp.getInstance().getApplicationContext();
    /**
     * Two-layer background built by setDialerThemeAppBgDrawable: layer 0 is the swappable status
     * bar area and layer 1 is the app background pushed down by the status bar height. It stays
     * null until that method succeeds.
     */
    static LayerDrawable mPeopleThemedBackground;
    static String mThemeTag = "THEME_DIALER";
    static Drawable mStatusTextureDrawble;
    static Drawable mActionBarTextureDrawble;
    static ColorDrawable mStatusBarColorDrawable;
    static ColorDrawable mActionBarColorDrawable;
    static int mActionBarHeight;
    static int mAppThemeHeight;

    /**
     * Id given to layer 0 of mPeopleThemedBackground so switchStatusBarBkg can replace that layer
     * by id.
     */
    static int STATUS_BAR_BKG_ID = 2015;

    /**
     * Package label, drawable names and package name that ThemeAvatarAsset uses to look up avatar
     * drawables in a theme package.
     */
    static String mAPKName = "Avatar";
    static String mSmallAvatarName = "avatar_square";
    static String mBigAvatarName = "avatar_full_screen";
    static String mPackageName = "com.htc.theme.avatar";

    private static final boolean FULL_SUPPORT_KEYPAD_TEXT_COLOR_CHANGE = true;
    /**
     * Set only from the phone-dialer theme package, and reset to false whenever that package is
     * absent, disabled or lacks the mode resource.
     */
    private static boolean mIsDarkMode = false;
    /**
     * In the keypad colors below, zero means the theme package supplied nothing.
     * setThemeOverlayColor then swaps each zero for a built-in default, so afterwards they are
     * non-zero unless the default resource itself is zero.
     */
    private static int mKeypadPressCoverColor = 0;
    private static int mKeyPadDividerColor = 0;
    private static int mKeypadNumberColor = 0;
    private static int mKeypadAlphabetColor = 0;
    private static int mBackSpaceStringColor = 0;
    private static Drawable mKeypadBGDrawabe = null;
    private static int mKeypadBGColor = 0;
    private static int mHighlightColor = 0;
    private static int mThemeHighlightColor = 0;
    private static int mThemeColor = 0;
    private static int mThemeOverlayColor = 0;
    private static int mThemeMultipleColor = 0;
    private static Drawable mThemeDividerColor;
    private static Drawable mThemeSelectorColor;
    private static final String THEME_PACKAGE_PHONE_DIALER = "PhoneDialer";
    private static final String THEME_PACKAGE_PHONE_DIALER_PACKAGE_NAME = "com.htc.theme.phonedialer";
    private static final String THEME_PACKAGE_THEME_MODE_NAME = "dialer_theme_mode";
    private static final String THEME_PACKAGE_KEYPAD_BG_COLOR_NAME = "dialer_color_keypad_bg";
    private static final String THEME_PACKAGE_KEYPAD_BG_DRAWABLE_NAME = "dialer_drawable_keypad_bg";
    private static final String THEME_PACKAGE_KEYPAD_DIVIDER_COLOR_NAME = "dialer_color_keypad_divider";
    private static final String THEME_PACKAGE_KEYPAD_NUMBER_COLOR_NAME = "dialer_color_keypad_number";
    private static final String THEME_PACKAGE_KEYPAD_ALPHABET_COLOR_NAME = "dialer_color_keypad_alphabet";
    private static final String THEME_PACKAGE_KEYPAD_PRESS_COLOR_NAME = "dialer_color_keypad_press_cover";
    private static final String THEME_PACKAGE_HIGHLIGHT_COLOR_NAME = "dialer_color_highlight";
    /**
     * Secure settings key read in setPhoneDialerThemePackageResources: DEFAULT makes the theme
     * package be ignored, and any other value or an unset key lets it apply.
     */
    public static final String DIALER_KEYPAD_THEME_TYPE_FLAG = "dialer_keypad_theme_type_flag";
    public static final int DIALER_KEYPAD_THEME_TYPE_NOT_INPUT = -1;
    public static final int DIALER_KEYPAD_THEME_TYPE_DEFAULT = 0;
    public static final int DIALER_KEYPAD_THEME_TYPE_THEME = 1;

    /**
     * Rebuilds the layered background on every call, then returns the static field. If the status
     * color or app background could not be obtained, it returns whatever was built earlier, or
     * null if nothing ever was.
     */
    public static Drawable getDialerThemeBackground(Context context) {
        setDialerThemeAppBgDrawable(context);
        return mPeopleThemedBackground;
    }

    /**
     * Does nothing when context is null or either drawable is missing, which leaves any earlier
     * mPeopleThemedBackground in place.
     */
    public static void setDialerThemeAppBgDrawable(Context context) {
        if (null != context) {
            Drawable stautsBar = getStatusBarColorDrawble();
            Drawable appBg = null;
            if (context.getResources() != null)
                appBg = context.getResources().getDrawable(R.drawable.common_app_bkg);
            if (stautsBar != null && appBg != null) {
                Drawable[] layers = new Drawable[2];
                layers[0] = stautsBar;
                layers[1] = appBg;
                mPeopleThemedBackground = new LayerDrawable(layers);
                // Insets layer 1 from the top by the status bar height so layer 0 shows in that
                // strip; for example, a height of 72 px leaves rows 0 to 71 to layer 0.
                int statusbarheight = AndroidUndocumentedAPIs.InternalResouceUtils.getDimenStatusBarHeight(context);
                mPeopleThemedBackground.setLayerInset(1, 0,statusbarheight,0,0);
                // Tags layer 0 so switchStatusBarBkg can later swap it between the flat color and
                // the texture without rebuilding the LayerDrawable.
                mPeopleThemedBackground.setId(0, STATUS_BAR_BKG_ID);
            }
        }
    }

    /**
     * Kept until cleanThemeCache clears it. A null result is not cached, so each call retries the
     * theme lookup while no texture is available.
     */
    public static Drawable getStatusTextureDrawble() {
        if (mStatusTextureDrawble == null) {
            mStatusTextureDrawble = HtcCommonUtil.getCommonThemeTexture(mContext, R.styleable.CommonTexture_android_windowBackground);
            //cover the case that if windowBackground with resource standalone, the gravity is 0, means no Top
            if (mStatusTextureDrawble != null && mStatusTextureDrawble instanceof BitmapDrawable) {
                ((BitmapDrawable)mStatusTextureDrawble).setGravity(Gravity.TOP);
            }
        }
        Log.v(mThemeTag, "return mStatusTextureDrawble: " + mStatusTextureDrawble);

        return mStatusTextureDrawble;
    }

    /**
     * Uses the same lazy caching as the status texture but reads the header background attribute;
     * a null result is retried on each call.
     */
    public static Drawable getActionBarTextureDrawble() {
        if (mActionBarTextureDrawble == null) {
            mActionBarTextureDrawble = HtcCommonUtil.getCommonThemeTexture(mContext, R.styleable.CommonTexture_android_headerBackground);
        }
        Log.v(mThemeTag, "return mActionBarTextureDrawble: " + mActionBarTextureDrawble);
        return mActionBarTextureDrawble;
    }

    /**
     * Built once from the multiply color and kept until cleanThemeCache, so a theme change only
     * shows after that cache is cleared. The action bar keeps its own separate instance built from
     * the same color.
     */
    public static ColorDrawable getStatusBarColorDrawble() {
        if (mStatusBarColorDrawable == null) {
            int themedBackgroundColor = HtcCommonUtil.getCommonThemeColor(mContext, R.styleable.ThemeColor_multiply_color);
            mStatusBarColorDrawable = new ColorDrawable(themedBackgroundColor);
            Log.v(mThemeTag, "mStatusBarColorDrawable: " + mStatusBarColorDrawable);
        }
        return mStatusBarColorDrawable;
    }

    public static ColorDrawable getActionBarColorDrawble() {
        if (mActionBarColorDrawable == null) {
            int themedBackgroundColor = HtcCommonUtil.getCommonThemeColor(mContext, R.styleable.ThemeColor_multiply_color);
            mActionBarColorDrawable = new ColorDrawable(themedBackgroundColor);
            Log.v(mThemeTag, "mActionBarColorDrawable: " + mActionBarColorDrawable);
        }
        return mActionBarColorDrawable;
    }

    /**
     * Returns true only for an Activity that is in multi-window mode or whose density differs from
     * the stable device density. A null or non-Activity context always gets false.
     */
    public static boolean notShowThemeTexture(Context mActivity) {
        boolean notShowTexture = false;
        if (mActivity != null && mActivity instanceof Activity) {
            boolean isInMultiWindowMode = ((Activity) mActivity).isInMultiWindowMode();
            boolean isDisplayCompatMode = mActivity.getResources().getDisplayMetrics().densityDpi
                    != DisplayMetrics.DENSITY_DEVICE_STABLE;
            // in multi-window mode or with screen zoom, no texture is shown
            notShowTexture = isInMultiWindowMode || isDisplayCompatMode;
            Log.d(TAG, "notShowTexture = " + notShowTexture);
        }
        return notShowTexture;
    }

    /**
     * Changes nothing until setDialerThemeAppBgDrawable has built the layered background.
     * Landscape, a missing texture or a true notShowThemeTexture all fall back to the flat
     * multiply color; otherwise the texture fills the status bar layer.
     */
    public static void switchStatusBarBkg(Context mActivity, int orientation) {

        // A null caller context is replaced by the app's theme wrapper context before the texture
        // check.
        if (mActivity == null) {
            mActivity = DialerApp.getInstance().getContextThemeWrapper();
        }

        if (mPeopleThemedBackground != null) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE
               || getStatusTextureDrawble() == null || notShowThemeTexture(mActivity)) {
                mPeopleThemedBackground.setDrawableByLayerId(STATUS_BAR_BKG_ID, getStatusBarColorDrawble());
            }
            else {
                mPeopleThemedBackground.setDrawableByLayerId(STATUS_BAR_BKG_ID, getStatusTextureDrawble());
            }
        }
    }

    /**
     * Applies the same texture-or-color choice as switchStatusBarBkg to the action bar and, when
     * present, its search container, so both always show the same kind of background.
     */
    public static void switchActionBarBackground(Context mActivity, ActionBarExt mActionBarExt, int orientation) {

        if (mActivity == null) {
            mActivity = DialerApp.getInstance().getContextThemeWrapper();
        }

        if (mActionBarExt != null) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE ||
                getActionBarTextureDrawble() == null || notShowThemeTexture(mActivity)) {
                mActionBarExt.setBackgroundDrawable(getActionBarColorDrawble());
                if(mActionBarExt.getSearchContainer() != null) {
                    mActionBarExt.getSearchContainer().setBackgroundDrawable(getActionBarColorDrawble());
                }
            }
            else {
                mActionBarExt.setBackgroundDrawable(getActionBarTextureDrawble());
                if(mActionBarExt.getSearchContainer() != null) {
                    mActionBarExt.getSearchContainer().setBackgroundDrawable(getActionBarTextureDrawble());
                }
            }
        }

    }

    /**
     * Drops every cached theme drawable, including both avatar caches and the avatar held by
     * PhotoUtils, so the next getter calls rebuild from the current theme. Keypad colors and
     * mPeopleThemedBackground are not reset here; setThemeOverlayColor and
     * setDialerThemeAppBgDrawable refresh them.
     */
    public static void cleanThemeCache() {
        mStatusBarColorDrawable = null;
        mActionBarColorDrawable = null;
        mStatusTextureDrawble = null;
        mActionBarTextureDrawble = null;
        ThemeAvatarAsset.cacheContactAvatar = null;
        ThemeAvatarAsset.cacheFullContactAvatar = null;
        PhotoUtils.getUtility().destoryThemeAvatar();
    }

    /**
     * Must run before the keypad and theme color getters are used, since they only return fields
     * set here. The theme package is read first because the fallbacks below keep any non-zero
     * color it supplied and consult the mIsDarkMode flag it sets.
     */
    public static void setThemeOverlayColor() {
        long startTime = 0;
        if (DialerApp.LOGGABLE) {
            startTime = System.currentTimeMillis();
        }

        Context context = DialerApp.getInstance().getContextThemeWrapper();
        Resources resource = context.getResources();

        setPhoneDialerThemePackageResources(context,THEME_PACKAGE_PHONE_DIALER);

        mThemeColor = HtcCommonUtil.getCommonThemeColor(context,R.styleable.ThemeColor_category_color);
        mThemeOverlayColor = HtcCommonUtil.getCommonThemeColor(
                context, R.styleable.ThemeColor_overlay_color);
        mThemeHighlightColor = HtcCommonUtil.getCommonThemeColor(
                context, R.styleable.ThemeColor_text_selection_color);
        mThemeMultipleColor = HtcCommonUtil.getCommonThemeColor(
                context, R.styleable.ThemeColor_multiply_color);
        final TypedArray sa;

        // In car mode the divider and selector come from the dark list view style, otherwise from
        // the normal one. The TypedArray is recycled once both drawables are taken.
        if (DialerApp.shouldShowCarModeUI()) {
            sa = context.obtainStyledAttributes(
                    R.style.HtcListView_Dark, R.styleable.ThemeListViewStyle);
        } else {
            sa = context.obtainStyledAttributes(
                    R.style.HtcListView, R.styleable.ThemeListViewStyle);
        }
        final Drawable drawable = sa.getDrawable(R.styleable.ThemeListViewStyle_android_divider);
        mThemeDividerColor = drawable;

        final Drawable sDrawable = sa.getDrawable(R.styleable.ThemeListViewStyle_android_listSelector);
        mThemeSelectorColor = sDrawable;
        sa.recycle();

        // Each keypad color keeps a non-zero theme-package value and otherwise falls back by mode.
        // The press cover gets the light color only outside both car mode and dark mode, so either
        // of those gives the dark color.
        mKeypadPressCoverColor = (mKeypadPressCoverColor != 0) ? mKeypadPressCoverColor :
                (!(DialerApp.shouldShowCarModeUI()) && !mIsDarkMode) ?
                        resource.getColor(R.color.key_pad_btn_press_color_light) :
                        resource.getColor(R.color.key_pad_btn_press_color_dark);

        // Divider, number and alphabet colors check car mode first, then dark mode, then light. In
        // car mode the theme package never supplies these, so they are zero here and always take
        // the car values.
        mKeyPadDividerColor = (mKeyPadDividerColor != 0) ? mKeyPadDividerColor :
                (DialerApp.shouldShowCarModeUI()) ? resource.getColor(R.color.divider_gray_color) :
                        mIsDarkMode ? resource.getColor(R.color.divider_dark_mode_color) :
                                resource.getColor(R.color.divider_light_mode_color);

        mKeypadNumberColor = (mKeypadNumberColor != 0) ? mKeypadNumberColor :
                (DialerApp.shouldShowCarModeUI()) ? resource.getColor(R.color.dialer_01_color_car) :
                    mIsDarkMode ? resource.getColor(R.color.dialer_01_color_dark) :
                            resource.getColor(R.color.dialer_01_color_light);
        mKeypadAlphabetColor = (mKeypadAlphabetColor != 0) ? mKeypadAlphabetColor :
                (DialerApp.shouldShowCarModeUI()) ? resource.getColor(R.color.dialer_02_color_car) :
                    mIsDarkMode ? resource.getColor(R.color.dialer_02_color_dark) :
                            resource.getColor(R.color.dialer_02_color_light);

        // The background color has no car-mode branch: only dark or light mode picks the default,
        // and a package color loaded in car mode is kept.
        mKeypadBGColor = (mKeypadBGColor != 0) ? mKeypadBGColor :
                (mIsDarkMode) ? resource.getColor(R.color.ap_background_color_dark) :
                        resource.getColor(R.color.ap_background_color_light);
        // The backspace color ignores the theme package and car mode and is recomputed on every
        // call.
        mBackSpaceStringColor = (mIsDarkMode) ? resource.getColor(R.color.dialer_01_color_dark) :
                resource.getColor(R.color.dialer_02_color_light);
    }

    /**
     * Loads the phone-dialer theme package's resources and reads each keypad resource by
     * identifier, unless the secure setting says DEFAULT or the package is absent. Every field is
     * reset before its lookup, so a resource missing from the package leaves zero or null rather
     * than an older value.
     */
    private static void setPhoneDialerThemePackageResources(Context context, String packageName) {
        Resources tResourcePE =  HtcCommonUtil.getResources(context, packageName, DialerApp.getAppThemePath());
        Log.d(TAG, "setPhoneDialerThemePackageResources res = "+tResourcePE);
        int dialerKeypadThemeType = DIALER_KEYPAD_THEME_TYPE_THEME;

        if (context.getContentResolver() != null) {
            // Falls back to THEME when the setting is unset, so only an explicit DEFAULT disables
            // the package. With no content resolver, the THEME value stands.
            dialerKeypadThemeType = Settings.Secure.getInt(context.getContentResolver(), DIALER_KEYPAD_THEME_TYPE_FLAG, DIALER_KEYPAD_THEME_TYPE_THEME);
            Log.d(TAG, "keypadThemeType = "+dialerKeypadThemeType);
        }
        if(tResourcePE != null && dialerKeypadThemeType != DIALER_KEYPAD_THEME_TYPE_DEFAULT){
            int resId = tResourcePE.getIdentifier(THEME_PACKAGE_KEYPAD_BG_DRAWABLE_NAME,
                    "drawable", THEME_PACKAGE_PHONE_DIALER_PACKAGE_NAME);
            mKeypadBGDrawabe = null;
            // getIdentifier returns 0 when the name is not found, hence the positive check before
            // each lookup.
            if(resId > 0) {
                mKeypadBGDrawabe = tResourcePE.getDrawable(resId);
            }
            resId = tResourcePE.getIdentifier(THEME_PACKAGE_THEME_MODE_NAME,
                    "integer", THEME_PACKAGE_PHONE_DIALER_PACKAGE_NAME);
            mIsDarkMode = false;
            if(resId > 0) {
                int themeMode = tResourcePE.getInteger(resId);
                // Only an integer value of 1 selects dark mode; any other value leaves light mode.
                mIsDarkMode = themeMode == 1;
            }

            resId = tResourcePE.getIdentifier(THEME_PACKAGE_KEYPAD_BG_COLOR_NAME,
                    "color", THEME_PACKAGE_PHONE_DIALER_PACKAGE_NAME);
            mKeypadBGColor = 0;
            if(resId > 0) {
                mKeypadBGColor = tResourcePE.getColor(resId);
            }
            resId = tResourcePE.getIdentifier(THEME_PACKAGE_HIGHLIGHT_COLOR_NAME,
                    "color", THEME_PACKAGE_PHONE_DIALER_PACKAGE_NAME);
            mHighlightColor = 0;
            // Highlight, divider, number, alphabet and press-cover colors are never taken from the
            // package in car mode. They stay zero for the car-mode defaults in
            // setThemeOverlayColor.
            if(resId > 0 && !(DialerApp.shouldShowCarModeUI())) {
                mHighlightColor = tResourcePE.getColor(resId);
            }
            resId = tResourcePE.getIdentifier(THEME_PACKAGE_KEYPAD_DIVIDER_COLOR_NAME,
                    "color", THEME_PACKAGE_PHONE_DIALER_PACKAGE_NAME);
            mKeyPadDividerColor = 0;
            if(resId > 0 && !(DialerApp.shouldShowCarModeUI())) {
                mKeyPadDividerColor = tResourcePE.getColor(resId);
            }
            resId = tResourcePE.getIdentifier(THEME_PACKAGE_KEYPAD_NUMBER_COLOR_NAME,
                    "color", THEME_PACKAGE_PHONE_DIALER_PACKAGE_NAME);
            mKeypadNumberColor = 0;
            if(resId > 0  && !(DialerApp.shouldShowCarModeUI())) {
                mKeypadNumberColor = tResourcePE.getColor(resId);
            }

            resId = tResourcePE.getIdentifier(THEME_PACKAGE_KEYPAD_ALPHABET_COLOR_NAME,
                    "color", THEME_PACKAGE_PHONE_DIALER_PACKAGE_NAME);
            mKeypadAlphabetColor = 0;
            if(resId > 0 && !(DialerApp.shouldShowCarModeUI())) {
                mKeypadAlphabetColor = tResourcePE.getColor(resId);
            }

            resId = tResourcePE.getIdentifier(THEME_PACKAGE_KEYPAD_PRESS_COLOR_NAME,
                    "color", THEME_PACKAGE_PHONE_DIALER_PACKAGE_NAME);
            mKeypadPressCoverColor = 0;
            if(resId > 0 && !(DialerApp.shouldShowCarModeUI())) {
                mKeypadPressCoverColor = tResourcePE.getColor(resId);
            }
        }else{
            // With the package unavailable or disabled, everything is cleared, so
            // setThemeOverlayColor falls back to built-in defaults in light mode.
            mKeypadBGDrawabe = null;
            mIsDarkMode = false;
            mKeypadBGColor = 0;
            mHighlightColor = 0;
            mKeyPadDividerColor = 0;
            mKeypadNumberColor = 0;
            mKeypadAlphabetColor = 0;
            mKeypadPressCoverColor = 0;
        }

    }

    /**
     * These getters return values stored by setThemeOverlayColor and stay zero or null until it
     * has run.
     */
    public static int getThemeOverlayColor() {
        return mThemeOverlayColor;
    }

    public static int getThemeColor() {
        return mThemeColor;
    }

    public static int getThemeMultipleColor() {
        return mThemeMultipleColor;
    }

    public static Drawable gethemeDividerColor() {
        return mThemeDividerColor;
    }
    public static Drawable getThemeSelectorColor() {
        return mThemeSelectorColor;
    }

    public static boolean isDarkMode() {
        return mIsDarkMode;
    }

    public static int getKeypadPressCoverColor() {
        return mKeypadPressCoverColor;
    }

    public static int getKeypadDividerColor() {
        return mKeyPadDividerColor;
    }

    public static int getKeypadNumberColor() {
        return mKeypadNumberColor;
    }

    public static int getKeypadAlphabetColor() {
        return mKeypadAlphabetColor;
    }

    public static Drawable getKeypadBGDrawable() {
        return mKeypadBGDrawabe;
    }

    public static int getKeypadBGColor() {
        return mKeypadBGColor;
    }

    public static int getHighlightColor() {
        return mHighlightColor;
    }


    public static int getThemeHighlightColor() {
        return mThemeHighlightColor;
    }

    public static int getBackSpaceStringColor() {
        return mBackSpaceStringColor;
    }

    /**
     * A non-zero theme-package highlight wins on LOLLIPOP_MR_1 or later. Otherwise dark mode uses
     * the category color and light mode uses the multiply color.
     */
    public static int getMatchesColor() {
        if (mHighlightColor != 0 && FeatureUtil.isOverOrEqual_LOLLIPOP_MR_1()) {
            return mHighlightColor;
        }
        return mIsDarkMode ? mThemeColor : mThemeMultipleColor;
    }

    /**
     * Like getMatchesColor, but it also skips the highlight in car mode and falls back to the
     * overlay color whatever the mode.
     */
    public static int getNumberPressColor() {
        if (mHighlightColor != 0 && !(DialerApp.shouldShowCarModeUI())
                && FeatureUtil.isOverOrEqual_LOLLIPOP_MR_1()) {
            return mHighlightColor;
        }
        return mThemeOverlayColor;
    }

    /**
     * Lazily loads and caches default contact avatars, preferring drawables from the avatar theme
     * package. It falls back to built-in resources when the package or the named drawable is
     * missing.
     */
    public static class ThemeAvatarAsset {
        static int HtcDefalutContactAvatar = R.drawable.icon_category_photo;
        static int HtcDefalutFullAvatar = R.drawable.contact_detail_category;
        static Drawable cacheContactAvatar = null;
        static Drawable cacheFullContactAvatar = null;
        /**
         * Landscape state seen at the previous full-avatar request; a change forces a reload.
         */
        static boolean orientation = false;

        /**
         * Cached until cleanThemeCache clears it; orientation never affects this small avatar.
         */
        public static Drawable getHtcDefalutContactAvatar() {
            if(cacheContactAvatar == null) {
                Resources mThemeAvatarAPK =  HtcCommonUtil.getResources(mContext, mAPKName, DialerApp.getAppThemePath());
                if (mThemeAvatarAPK != null) {
                    int res = mThemeAvatarAPK.getIdentifier(mSmallAvatarName, "drawable", mPackageName);
                    Log.v(mThemeTag, "getHtcDefalutContactAvatar by Theme: " + res);
                    if (res <= 0) {
                        cacheContactAvatar = mContext.getDrawable(HtcDefalutContactAvatar);
                    } else {
                        cacheContactAvatar = mThemeAvatarAPK.getDrawable(res);
                    }
                } else {
                    cacheContactAvatar = mContext.getDrawable(HtcDefalutContactAvatar);
                }
            }

            return cacheContactAvatar;
        }

        /**
         * Reloads when nothing is cached or the landscape state differs from the last call, so a
         * rotation loads the drawable anew. The orientation is recorded after every call, whether
         * it reloaded or not.
         */
        public static Drawable getHtcDefalutFullAvatar() {
            if (cacheFullContactAvatar == null
                    || !(orientation == ConfigUtils.isLandscape())) {
                Resources mThemeAvatarAPK =  HtcCommonUtil.getResources(mContext, mAPKName, DialerApp.getAppThemePath());
                if(mThemeAvatarAPK != null){
                    int res = mThemeAvatarAPK.getIdentifier(mBigAvatarName, "drawable", mPackageName);
                    Log.v(mThemeTag, "getHtcDefalutFullAvatar by Theme: " + res);
                    // A res of 0 means the theme package has no drawable by that name.
                    if(res <= 0){
                        cacheFullContactAvatar = mContext.getDrawable(HtcDefalutFullAvatar);
                    }else {
                        cacheFullContactAvatar = mThemeAvatarAPK.getDrawable(res);
                    }
                }else {
                    cacheFullContactAvatar = mContext.getDrawable(HtcDefalutFullAvatar);
                }
            }
            orientation = ConfigUtils.isLandscape();
            return cacheFullContactAvatar;
        }

    }

}
