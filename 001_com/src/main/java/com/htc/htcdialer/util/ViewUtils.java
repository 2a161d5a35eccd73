/*
 * Reads layout and view attributes from a style resource at run time and writes them onto views
 * that already exist, and also offers helpers for navigation bar and tab bar heights, integer view
 * tags and keypad height. The main entry is setAppliedStyle. It first fills the view's
 * LayoutParams: width and height, then margins, then either the LinearLayout or the RelativeLayout
 * extras. It then applies background and padding, followed by TextView, ImageView or LinearLayout
 * specifics. Each obtain* helper opens a TypedArray for one styleable and reads from it.
 * setAppliedStyleForNaviBar reuses the width/height step and then enlarges the size by the
 * navigation bar and tab bar heights.
 */
package com.htc.htcdialer.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.R;
import com.htc.htcdialer.widget.DialerKeypad;
import com.htc.lib1.cc.view.tabbar.TabBar;

public class ViewUtils {
    private static final String TAG = "ViewUtils";

    // -------------------------------------------------------------------------
    // Applied Style for Layout.
    // -------------------------------------------------------------------------
    public static void setAppliedStyleForNaviBar(View view, int appliedStyle,
            boolean isNaviBarVisible) {
        // A null view or a style id of 0 or below leaves the view untouched.
        if (view != null && appliedStyle > 0) {
            Context context = view.getContext();

            int status_height = getNaviBarHeight(context);

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Applied LayoutParams.
            if (layoutParams == null) {
                // Default layout params.
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            obtainLayoutParamsAttributes(context, appliedStyle, layoutParams);

            // Modify layoutParams for navigation bar.
            if (!isNaviBarVisible) {
                // Add Navigation Bar height to layoutParams.
                // Width first.
                if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                    // When the navigation bar is hidden, only one dimension grows: width if it is
                    // not MATCH_PARENT, otherwise height if it is not MATCH_PARENT. For example,
                    // width 600, height 400 and a bar of 126 give width 726 and height 400.
                    // status_height holds the navigation bar height here.
                    layoutParams.width += status_height;
                }
                // Height second.
                else if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    layoutParams.height += status_height;
                }
            }
            // Add TabBar height to layoutParams (ChinaSense only).
            if (FeatureUtil.isChinaSense()) {
                // This runs independently of the branch above, so a non-MATCH_PARENT height can
                // grow by both the navigation bar and the tab bar height.
                int tabbarHeight = ViewUtils.getTabBarHeight(context);
                if ((tabbarHeight > 0) && (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT)) {
                    layoutParams.height += tabbarHeight;
                }
            }

            if ((layoutParams != null) && DialerApp.LOGGABLE) {
                Log.d("ContactDetailPhotoView", "Width = " + layoutParams.width + " Height = "
                        + layoutParams.height);
            }

            view.setLayoutParams(layoutParams);

            // The view always ends GONE after its new params are set, so showing it is left to the
            // caller.
            view.setVisibility(View.GONE);
        }
    }

    public static int getNaviBarHeight(Context context) {
        int status_height = 0;
        if (context != null) {
            Resources resources = context.getResources();
            // Looks up the platform dimen by name in the "android" package at run time. A null
            // context gives 0.
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            status_height = resources.getDimensionPixelSize(resourceId);
        }

        return status_height;
    }

    public static int getTabBarHeight(Context context) {
        return TabBar.getBarHeight(context);
    }

    /**
     * Returns true for a null activity or when DialerApp.hasSoftKey is false. Otherwise it
     * compares the visible window frame with the display metrics along the axis of the current
     * orientation.
     */
    public static boolean isNavigationBarVisible(Activity activity) {
        boolean isNaviBarVisible = true;

        if (activity != null) {
            if (DialerApp.hasSoftKey) {
                Display display = activity.getWindowManager().getDefaultDisplay();
                DisplayMetrics windowDisplayMetrics = new DisplayMetrics();
                display.getMetrics(windowDisplayMetrics);
                Rect appFrameRect = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(appFrameRect);

                int navBarHeight = getNaviBarHeight(activity);
                Configuration newConfig = activity.getResources().getConfiguration();

                int diff = 0;
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // In portrait with heightPixels 1794 and navBarHeight 126, a frame bottom of
                    // 1920 gives diff 0 (bar hidden), while a frame bottom of 1794 gives -126 (bar
                    // visible).
                    diff = appFrameRect.bottom - windowDisplayMetrics.heightPixels - navBarHeight;
                } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    diff = appFrameRect.right - windowDisplayMetrics.widthPixels - navBarHeight;
                }
                // A diff of zero or more means the frame reaches past the metrics size by at least
                // the bar height, which counts as hidden. An orientation that is neither portrait
                // nor landscape leaves diff at 0, so it also reports hidden.
                isNaviBarVisible = !(diff >= 0);

                if (DialerApp.LOGGABLE) {
                    Log.d("ContactDetailPhotoView", "appFrameRect:" + appFrameRect.toString()
                            + ", windowDisplayMetrics:" + windowDisplayMetrics.toString()
                            + ", navBarHeight:" + navBarHeight + ", isNaviBarVisible:"
                            + isNaviBarVisible);
                }
            }
        }

        return isNaviBarVisible;
    }

    /**
     * Same as the three-argument form with isPreloadBackground false, so the background is set
     * before padding.
     */
    public static void setAppliedStyle(View view, int appliedStyle) {
        setAppliedStyle(view, appliedStyle, false);
    }

    public static void setAppliedStyle(View view, int appliedStyle, boolean isPreloadBackground) {
        if ((view != null) && (appliedStyle > 0)) {
            Context context = view.getContext();

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Without existing LayoutParams none of the layout steps run, but the view attributes
            // below still apply.
            if (layoutParams != null) {
                // Applied LayoutParams.
                obtainLayoutParamsAttributes(context, appliedStyle, layoutParams);

                // Follows the params class hierarchy: base width/height first, then margins, then
                // only one of the linear or relative extras.
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    obtainMarginLayoutParamsAttributes(context, appliedStyle,
                            (ViewGroup.MarginLayoutParams) layoutParams);
                    if (layoutParams instanceof LinearLayout.LayoutParams) {
                        obtainLinearLayoutParamsAttributes(context, appliedStyle,
                                (LinearLayout.LayoutParams) layoutParams);
                    }
                    else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                        obtainRelativeLayoutParamsAttributes(context, appliedStyle,
                                (RelativeLayout.LayoutParams) layoutParams);
                    }
                }

                view.setLayoutParams(layoutParams);
            }

            // Among ViewGroups only LinearLayout gets extra attributes. The ImageView branch is
            // reached only for views that are neither ViewGroups nor TextViews.
            if ((view != null) && (view instanceof View)) {
                // Applied view attributes.
                obtainViewAttributes(context, appliedStyle, view, isPreloadBackground);
                if (view instanceof ViewGroup) {
                    // ViewGroup attributes.
                    if (view instanceof LinearLayout) {
                        obtainLinearLayoutAttributes(context, appliedStyle, (LinearLayout)view);
                    }
                } else if (view instanceof TextView) {
                    obtainTextViewAttributes(context, appliedStyle, (TextView) view);
                } else if (view instanceof ImageView) {
                    obtainImageViewAttributes(context, appliedStyle, (ImageView)view);
                }
            }
        }
    }

    private static void obtainTextViewAttributes(Context context, int appliedStyle, TextView view) {
        // Apply text appearance item first.
        view.setTextAppearance(context, appliedStyle);

        TypedArray typedArray = context.obtainStyledAttributes(appliedStyle, R.styleable.TextView);
        // getIndexCount/getIndex visit only attributes the style actually sets, so lines and
        // height change only when present and the -1 fallbacks are not used for them.
        int attrCount = typedArray.getIndexCount();
        for (int i = 0; i < attrCount; ++i) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.htcdialer_TextView_android_lines) {
                view.setLines(typedArray.getInt(attr, -1));
            } else if (attr == R.styleable.htcdialer_TextView_android_height) {
                view.setHeight(typedArray.getDimensionPixelSize(attr, -1));
            }
        }
        typedArray.recycle();
    }

    /**
     * The image is replaced only when the style defines src; otherwise the current image stays.
     */
    private static void obtainImageViewAttributes(Context context, int appliedStyle, ImageView imageView) {
        TypedArray typedArray = context.obtainStyledAttributes(appliedStyle,
                R.styleable.htcdialer_ImageView);

        Drawable drawable = typedArray.getDrawable(R.styleable.htcdialer_ImageView_android_src);
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }

        typedArray.recycle();
    }

    /**
     * Public so setAppliedStyleForNaviBar can share it. getLayoutDimension throws when the style
     * lacks the attribute. The catch logs that case, leaving width assigned if only height was
     * missing, and recycling still happens afterwards.
     */
    public static void obtainLayoutParamsAttributes(Context context, int appliedStyle,
            ViewGroup.LayoutParams layoutParams) {
        TypedArray typedArray = context.obtainStyledAttributes(appliedStyle,
                R.styleable.ViewGroup_Layout);

        try {
            layoutParams.width = typedArray.getLayoutDimension(
                    R.styleable.ViewGroup_Layout_android_layout_width, "layout_width");
            layoutParams.height = typedArray.getLayoutDimension(
                    R.styleable.ViewGroup_Layout_android_layout_height, "layout_height");
        } catch (Exception e) {
            Log.e(TAG, "Error, Can not get layout dimension.");
            e.printStackTrace();
        }

        typedArray.recycle();
    }

    private static void obtainMarginLayoutParamsAttributes(Context context, int appliedStyle,
            ViewGroup.MarginLayoutParams marginParams) {
        TypedArray typedArray = context.obtainStyledAttributes(appliedStyle,
                R.styleable.ViewGroup_MarginLayout);

        // -1 marks an absent layout_margin. A present value overrides all four sides.
        int margin = typedArray.getDimensionPixelSize(
                R.styleable.ViewGroup_MarginLayout_android_layout_margin, -1);
        if (margin >= 0) {
            marginParams.leftMargin = margin;
            marginParams.topMargin = margin;
            marginParams.rightMargin = margin;
            marginParams.bottomMargin = margin;
        } else {
            // Sides the style omits are reset to 0, discarding margins the params held before.
            marginParams.leftMargin = typedArray.getDimensionPixelSize(
                    R.styleable.ViewGroup_MarginLayout_android_layout_marginLeft, 0);
            marginParams.topMargin = typedArray.getDimensionPixelSize(
                    R.styleable.ViewGroup_MarginLayout_android_layout_marginTop, 0);
            marginParams.rightMargin = typedArray.getDimensionPixelSize(
                    R.styleable.ViewGroup_MarginLayout_android_layout_marginRight, 0);
            marginParams.bottomMargin = typedArray.getDimensionPixelSize(
                    R.styleable.ViewGroup_MarginLayout_android_layout_marginBottom, 0);
        }

        typedArray.recycle();
    }

    private static void obtainLinearLayoutParamsAttributes(Context context, int appliedStyle,
            LinearLayout.LayoutParams linearParams) {
        TypedArray typedArray = context.obtainStyledAttributes(appliedStyle,
                R.styleable.LinearLayout_Layout);

        // Both fields are always overwritten: an absent weight becomes 0 and an absent gravity
        // becomes -1.
        linearParams.weight = typedArray.getFloat(
                R.styleable.LinearLayout_Layout_android_layout_weight, 0f);
        linearParams.gravity = typedArray.getInt(
                R.styleable.LinearLayout_Layout_android_layout_gravity, -1);

        typedArray.recycle();
    }

    private static void obtainRelativeLayoutParamsAttributes(Context context, int appliedStyle,
            RelativeLayout.LayoutParams relativeParams) {
        TypedArray typedArray = context.obtainStyledAttributes(appliedStyle,
                R.styleable.RelativeLayout_Layout);

        //apply relative below, toRightOf or ...
        final int[] rules = relativeParams.getRules();
        int attrCount = typedArray.getIndexCount();

        // Every existing rule is cleared first, so only rules named in this style remain. The loop
        // below then writes values into the rules array by verb index.
        for (int i = 0; i < rules.length; ++i) {
            relativeParams.addRule(i, 0);
        }

        for (int i = 0; i < attrCount; ++i) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.RelativeLayout_Layout_android_layout_alignWithParentIfMissing) {
                // Read but not applied.
                typedArray.getBoolean(attr, false);
            } else if (attr == R.styleable.RelativeLayout_Layout_android_layout_toLeftOf) {
                rules[RelativeLayout.LEFT_OF] = typedArray.getResourceId(attr, 0);
            } else if (attr == R.styleable.RelativeLayout_Layout_android_layout_toRightOf) {
                rules[RelativeLayout.RIGHT_OF] = typedArray.getResourceId(attr, 0);
            } else if (attr == R.styleable.RelativeLayout_Layout_android_layout_above) {
                rules[RelativeLayout.ABOVE] = typedArray.getResourceId(attr, 0);
            } else if (attr == R.styleable.RelativeLayout_Layout_android_layout_below) {
                rules[RelativeLayout.BELOW] = typedArray.getResourceId(attr, 0);
            } else if (attr == R.styleable.RelativeLayout_Layout_android_layout_alignBaseline) {
                rules[RelativeLayout.ALIGN_BASELINE] = typedArray.getResourceId(attr, 0);
            } else if (attr == R.styleable.RelativeLayout_Layout_android_layout_alignLeft) {
                rules[RelativeLayout.ALIGN_LEFT] = typedArray.getResourceId(attr, 0);
            } else if (attr == R.styleable.RelativeLayout_Layout_android_layout_alignTop) {
                rules[RelativeLayout.ALIGN_TOP] = typedArray.getResourceId(attr, 0);
            } else if (attr == R.styleable.RelativeLayout_Layout_android_layout_alignRight) {
                rules[RelativeLayout.ALIGN_RIGHT] = typedArray.getResourceId(attr, 0);
            } else if (attr == R.styleable.RelativeLayout_Layout_android_layout_alignBottom) {
                rules[RelativeLayout.ALIGN_BOTTOM] = typedArray.getResourceId(attr, 0);
            } else if (attr == R.styleable.RelativeLayout_Layout_android_layout_alignParentLeft) {
                // Boolean rules store -1 (RelativeLayout.TRUE) when on and 0 when off. Anchor
                // rules above store the referenced view id, where 0 means no anchor.
                rules[RelativeLayout.ALIGN_PARENT_LEFT] = typedArray.getBoolean(attr, false) ? -1
                        : 0;
            } else if (attr == R.styleable.RelativeLayout_Layout_android_layout_alignParentTop) {
                rules[RelativeLayout.ALIGN_PARENT_TOP] = typedArray.getBoolean(attr, false) ? -1
                        : 0;
            } else if (attr == R.styleable.RelativeLayout_Layout_android_layout_alignParentRight) {
                rules[RelativeLayout.ALIGN_PARENT_RIGHT] = typedArray.getBoolean(attr, false) ? -1
                        : 0;
            } else if (attr == R.styleable.RelativeLayout_Layout_android_layout_alignParentBottom) {
                rules[RelativeLayout.ALIGN_PARENT_BOTTOM] = typedArray.getBoolean(attr, false) ? -1
                        : 0;
            } else if (attr == R.styleable.RelativeLayout_Layout_android_layout_centerInParent) {
                rules[RelativeLayout.CENTER_IN_PARENT] = typedArray.getBoolean(attr, false) ? -1
                        : 0;
            } else if (attr == R.styleable.RelativeLayout_Layout_android_layout_centerHorizontal) {
                rules[RelativeLayout.CENTER_HORIZONTAL] = typedArray.getBoolean(attr, false) ? -1
                        : 0;
            } else if (attr == R.styleable.RelativeLayout_Layout_android_layout_centerVertical) {
                rules[RelativeLayout.CENTER_VERTICAL] = typedArray.getBoolean(attr, false) ? -1 : 0;
            }
        }

        typedArray.recycle();
    }

    /**
     * Reads background and padding from the htcdialer_View styleable. isPreloadBackground moves
     * the background step after padding and reads it through a different styleable index.
     */
    private static void obtainViewAttributes(Context context, int appliedStyle, View view,
            boolean isPreloadBackground) {
        TypedArray typedArray = null;
        Drawable drawable = null;
        int padding = -1;

        typedArray = context.obtainStyledAttributes(appliedStyle, R.styleable.htcdialer_View);
        if (!isPreloadBackground) {
            drawable = typedArray.getDrawable(R.styleable.htcdialer_View_android_background);
            if (drawable != null) {
                view.setBackground(drawable);
            }
        }

        // -1 means no combined padding. A present value sets all four sides.
        padding = typedArray.getDimensionPixelSize(R.styleable.View_android_padding, -1);
        if (padding != -1) {
            view.setPadding(padding, padding, padding, padding);
        } else {
            int paddingLeft = -1;
            int paddingTop = -1;
            int paddingRight = -1;
            int paddingBottom = -1;
            try {
                paddingLeft = typedArray.getDimensionPixelSize(
                        R.styleable.View_android_paddingLeft, 0);
                paddingTop = typedArray.getDimensionPixelSize(
                        R.styleable.View_android_paddingTop, 0);
                paddingRight = typedArray.getDimensionPixelSize(
                        R.styleable.View_android_paddingRight, 0);
                paddingBottom = typedArray.getDimensionPixelSize(
                        R.styleable.View_android_paddingBottom, 0);
            } catch (Exception e) {
                // If a read throws, sides already read keep their values and the rest stay -1,
                // except bottom, which is forced to 0.
                Log.e(TAG, e.toString(), e);
                paddingBottom = 0;
            }

            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

        if (isPreloadBackground) {
            drawable = typedArray.getDrawable(R.styleable.View_android_background);
            if (drawable != null) {
                view.setBackground(drawable);
            }
        }

        typedArray.recycle();
    }

    /**
     * Orientation and gravity change only when present, with -1 as the absence sentinel, unlike
     * the layout-param readers that always overwrite.
     */
    private static void obtainLinearLayoutAttributes(Context context, int appliedStyle, LinearLayout view) {
        TypedArray typedArray = null;
        int orientation = -1;
        int gravity = -1;

        typedArray = context.obtainStyledAttributes(appliedStyle, R.styleable.LinearLayout);

        orientation = typedArray.getInt(R.styleable.LinearLayout_android_orientation, -1);
        if (orientation >= 0) {
            view.setOrientation(orientation);
        }

        gravity = typedArray.getInt(R.styleable.LinearLayout_android_gravity, -1);
        if (gravity >= 0) {
            view.setGravity(gravity);
        }

        typedArray.recycle();
    }

    /**
     * Returns textSize in pixels from the style, or defaultSize when the style does not set it.
     */
    public static float obtainFontSize(Context context, int appliedStyle, float defaultSize) {
        TypedArray typedArray = context.obtainStyledAttributes(appliedStyle,
                R.styleable.htcdialer_TextView);

        float fontSize = typedArray.getDimension(R.styleable.htcdialer_TextView_android_textSize,
                defaultSize);

        typedArray.recycle();

        return fontSize;
    }

    /**
     * Indexed by the android:visibility enum value: 0 visible, 1 invisible, 2 gone.
     */
    private static final int[] VISIBILITY_FLAGS = {
            View.VISIBLE, View.INVISIBLE, View.GONE
    };

    public static int obtainVisibility(Context context, int appliedStyle, int defaultVisibility) {
        TypedArray typedArray = context.obtainStyledAttributes(appliedStyle,
                R.styleable.htcdialer_View);

        int visibilityIndex = typedArray.getInt(R.styleable.htcdialer_View_android_visibility,
                defaultVisibility);

        typedArray.recycle();

        // The default also goes through this table, so defaultVisibility must be 0, 1 or 2 rather
        // than a View constant. For example, View.GONE (8) would throw
        // ArrayIndexOutOfBoundsException.
        return VISIBILITY_FLAGS[visibilityIndex];
    }

    /**
     * Silently ignores a null view, a null tag or key 0, so this helper cannot clear a tag.
     */
    public static void setTag(View v, int key, Object tag) {
        if (v != null && tag != null && key != 0) {
            v.setTag(key, tag);
        }
    }

    public static int getIntTag(View v, int key) {
        // Returns -1 when the tag is missing or is not an Integer.
        if (v != null) {
            Object td = v.getTag(key);
            if (td != null && (td instanceof Integer)) {
                return (Integer)td;
            }
        }
        return -1;
    }

    /**
     * Returns the given height unless the window density and screen size class match one of the
     * cases below, where a dimen resource replaces it. The value is int-valued despite the float
     * return type.
     */
    public static float updateKeypadHeightForMultipleWindows(Context mContext, int keypadHeight)
    {
        // Adjust the keypad height when the window density differs from the stable device density.
        Configuration config = mContext.getResources().getConfiguration();

        WindowManager winManager = (WindowManager)mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dispMetrics = new DisplayMetrics();
        // Real metrics give the full physical display height, which is compared with the window
        // height derived below.
        winManager.getDefaultDisplay().getRealMetrics(dispMetrics);
        int realDevHeight = dispMetrics.heightPixels;
        int DENSITY_XXHIGH = 3;
        int DENSITY_XXXHIGH = 4;
        // The division is done in float, so 640/160 gives 4.0 and 560/160 gives 3.5.
        float defaultDensity = (float) DisplayMetrics.DENSITY_DEVICE_STABLE
                / DisplayMetrics.DENSITY_DEFAULT;
        float density = mContext.getResources().getDisplayMetrics().density;
        // Window height in pixels, computed from the configuration's dp height.
        float screenHeight = (density * config.screenHeightDp);

        if (density < defaultDensity) {
            // For example, a real height of 2560 and a window height of 1600 give 1.6, inside the
            // open range 1.1–1.9, while a full-height window gives about 1.0 and is skipped.
            if ((1.1 < (realDevHeight / screenHeight) && (realDevHeight / screenHeight) < 1.9)) {
                if (((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)) {
                    if (defaultDensity == DENSITY_XXXHIGH) {
                        if (DialerKeypad.isBigDialPad()) {
                            keypadHeight = (int)mContext.getResources().getDimension(
                                    R.dimen.big_dial_pad_high_notouch_xxxhdpi_small);
                        } else {
                            keypadHeight = (int)mContext.getResources().getDimension(
                                    R.dimen.keypad_height_notouch_xxxhdpi_small);
                        }
                    }
                }
            }
        } else if (density > defaultDensity) {
            // A density above the stable default with a SMALL size class picks a large keypad
            // height, but only for defaults of exactly 3 or 4.
            if (((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)) {
                if (defaultDensity == DENSITY_XXHIGH) {
                    keypadHeight = (int)mContext.getResources().getDimension(
                            R.dimen.keypad_height_xxhdpi_large);
                } else if (defaultDensity == DENSITY_XXXHIGH) {
                    keypadHeight = (int)mContext.getResources().getDimension(
                            R.dimen.keypad_height_xxxhdpi_large);
                }
            }
        }

        // Unchanged when no case matched.
        return keypadHeight;
    }
}
