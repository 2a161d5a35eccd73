/*
 * Sizes this frame to the space left free by the system bars and action bar, then splits that
 * space between a footer child and the other children. fitSystemWindows stores the status bar
 * height and the navigation bar height and width taken from the window insets. adjustLayout turns
 * those fields, plus the theme's action bar size, into margins on this view's own layout params,
 * then rewrites each child's params. A visible HtcFooter is placed at the bottom, or at the right
 * in a suitable landscape, and the other children are kept clear of it. The inset setters only
 * take effect on the next adjustLayout.
 */
package com.htc.contacts.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.htc.contacts.util.FeatureUtil;
import com.htc.contactssub.R;
import com.htc.lib1.cc.util.WindowUtil;
import com.htc.lib1.cc.widget.HtcFooter;

public final class MyFrameLayout extends FrameLayout {

    private String TAG = "MyFrameLayout";
    private boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    /**
     * Stays 0 until insets arrive whose top exceeds the action bar height; after that it is never
     * changed again.
     */
    private int mStatusBarHeight = 0;
    private int mNavigationBarHeight = 0;
    private int mNavigationBarWidth = 0;
    private int mActionBarHeight;

    private boolean insetActionBar = true;
    private boolean insetStatusBar = true;
    private boolean insetNavigationBar = false;
    /**
     * When true, the action bar height is added to the top margin even in smallest mode or when
     * insetActionBar is false.
     */
    private boolean mAlwaysShowActionBar = false;

    public MyFrameLayout(Context context) {
        super(context);
    }

    public MyFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Passes the insets to FrameLayout first, then derives the bar sizes and rebuilds the margins.
     * The top inset is taken to include the action bar, so its height is subtracted: a top of 219
     * px with a 144 px action bar gives 75 px. Negative bottom or right values are ignored, but
     * zero is kept, so a vanished navigation bar clears its margin. Returning false reports the
     * insets as not consumed.
     */
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        if (insets == null) {
            if (DEBUG) {
                Log.v(TAG, "insets == null");
            }
        } else {
            super.fitSystemWindows(insets);

            if (DEBUG) {
                Log.v(TAG, "insets = " + insets);
            }
            final int newStatusBarHeight = insets.top - getActionBarHeight();
            final int newNavigationBarHeight = insets.bottom;
            final int newNavigationBarWidgth = insets.right;
            // Only the first positive value is stored, so later insets keep the original status
            // bar height.
            if ((this.mStatusBarHeight == 0) && (newStatusBarHeight > 0)
                    && newStatusBarHeight != this.mStatusBarHeight) {
                this.mStatusBarHeight = newStatusBarHeight;
            }

            if (newNavigationBarHeight >= 0
                    && newNavigationBarHeight != this.mNavigationBarHeight) {
                this.mNavigationBarHeight = newNavigationBarHeight;
            }

            if (newNavigationBarWidgth >= 0
                    && newNavigationBarWidgth != this.mNavigationBarWidth) {
                this.mNavigationBarWidth = newNavigationBarWidgth;
            }

            adjustLayout();
        }
        return false;
    }

    /**
     * Reads android:actionBarSize from the current theme through the Translucent styleable, caches
     * it in mActionBarHeight and returns it; gives 0 when there is no context, no typed array or
     * no such attribute.
     */
    private int getActionBarHeight() {
        int ActionBarHeight = 0;
        if (getContext() == null) {
            if (DEBUG) {
                Log.v(TAG, "getContext() == null");
            }
        } else {
            final TypedArray a = getContext()
                    .obtainStyledAttributes(R.styleable.Translucent);
            if (a != null) {

                this.mActionBarHeight = a.getDimensionPixelSize(
                        R.styleable.Translucent_android_actionBarSize, 0);
                a.recycle();
                ActionBarHeight = this.mActionBarHeight;
            } else {
                if (DEBUG) {
                    Log.v(TAG, "TypedArray a == null");
                }
            }
        }
        return ActionBarHeight;
    }

    /**
     * Compares the window height from the configuration with the display's real height in dp.
     * Example: a 1920 px display at density 3 is 640 dp, 640 / 3 + 0.5 is 213.5 after integer
     * division, so any screenHeightDp up to 233 counts as smallest mode.
     */
    private boolean isInSmallestMode() {
        boolean smallestMode = false;
        if (getResources() != null && getResources().getConfiguration() != null) {
            final Configuration configuration = getResources().getConfiguration();

            if (configuration != null) {

                WindowManager mWindowManager = (WindowManager) getContext()
                        .getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics mDisplayMetrics = new DisplayMetrics();
                (mWindowManager.getDefaultDisplay())
                        .getRealMetrics(mDisplayMetrics);

                int heightPx = mDisplayMetrics.heightPixels;
                int heightDp = (int) ((float) heightPx / mDisplayMetrics.density + 0.5f);
                int bottom_diff = 20;

                if (configuration.screenHeightDp - bottom_diff <= heightDp / 3 + 0.5f) {
                    // use the margin to judge if device size is in smallest mode or not
                    smallestMode = true; // it is smallest mode
                }
            }
        }
        return smallestMode;

    }

    /**
     * Refreshes the cached action bar size for the new configuration before recomputing the
     * margins.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        getActionBarHeight();

        adjustLayout();
    }

    public final void setInsetActionBar(boolean bottom) {
        this.insetActionBar = bottom;
    }

    public final void setInsetStatusBar(boolean statusbar) {
        this.insetStatusBar = statusbar;
    }

    public final void setInsetNavigationBar(boolean navibar) {
        this.insetNavigationBar = navibar;
    }

    private boolean isHorizontal() {
        return (getResources() != null && getResources().getConfiguration() != null && getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Margins restart from zero on every call, so repeated calls never pile up. Top is the known
     * status bar height when insetStatusBar is set, plus the action bar height when allowed. Right
     * is the navigation bar width and bottom is its height. The parent must supply
     * MarginLayoutParams, or the cast throws.
     */
    public void adjustLayout() {
        MarginLayoutParams mlp = (MarginLayoutParams) getLayoutParams();

        if (mlp != null) {

            mlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mlp.topMargin = 0;
            mlp.bottomMargin = 0;
            mlp.rightMargin = 0;

            if (this.insetStatusBar) {
                mlp.topMargin += (this.mStatusBarHeight > 0 ? this.mStatusBarHeight : 0);
            }
            // In smallest mode the action bar space is skipped unless setAlwaysShowActionBar(true)
            // was called.
            if ((this.insetActionBar && !isInSmallestMode()) || mAlwaysShowActionBar) {
                mlp.topMargin += getActionBarHeight();
            }

            mlp.rightMargin += this.mNavigationBarWidth;
            mlp.bottomMargin += this.mNavigationBarHeight;

        } else {
            mlp = new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            mlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mlp.topMargin = 0;
            mlp.bottomMargin = 0;
            mlp.rightMargin = 0;
            if (this.insetStatusBar) {
                mlp.topMargin += (this.mStatusBarHeight > 0 ? this.mStatusBarHeight : 0);
            }
            if ((this.insetActionBar && ! isInSmallestMode()) || mAlwaysShowActionBar) {
                mlp.topMargin += getActionBarHeight();
            }

            mlp.rightMargin += this.mNavigationBarWidth;
            mlp.bottomMargin += this.mNavigationBarHeight;
            
        }
        setLayoutParams(mlp);

        // Children are adjusted after this view's params are set and before requestLayout, so a
        // single layout pass picks up both.
        adjustChildLayoutParameters();

        requestLayout();
    }

	public void setAlwaysShowActionBar(boolean showActionBar) {
		mAlwaysShowActionBar = showActionBar;
	}
	
    /**
     * Finds the first child that is non-null, not GONE and an HtcFooter. Without one, every child
     * fills the frame with zero top, bottom and right margins. With one, the other children get a
     * margin the size of the footer on the footer's side.
     */
    private void adjustChildLayoutParameters() {
        HtcFooter footer = null;
        View tmpView = null;
        final int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            tmpView = this.getChildAt(i);
            if (tmpView == null) {
                if (DEBUG) {
                    Log.v(TAG, "adjustChildLayoutParameters> view is null");
                }
            } else if (View.GONE == tmpView.getVisibility()) {
                if (DEBUG) {
                    Log.v(TAG, "adjustChildLayoutParameters> view is gone");
                }
            } else {
                if (tmpView instanceof HtcFooter) {
                    footer = (HtcFooter) tmpView;
                    break;
                } else {
                    if (DEBUG) {
                        Log.v(TAG, "adjustChildLayoutParameters> not HtcFooter");
                    }
                }
            }
        }

        if (footer == null) {
            for (int i = 0; i < count; i++) {
                tmpView = this.getChildAt(i);
                if (tmpView != null) {
                    final FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) tmpView.getLayoutParams();

                    if (flp != null) {
                        flp.width = LayoutParams.MATCH_PARENT;
                        flp.height = LayoutParams.MATCH_PARENT;

                        flp.topMargin = 0;
                        flp.bottomMargin = 0;
                        flp.rightMargin = 0;
                    }
                }
            }
        } else {

            // UNSPECIFIED specs let the footer report its preferred size even before it has been
            // laid out.
            footer.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            for (int i = 0; i < count; i++) {
                tmpView = this.getChildAt(i);
                if (tmpView != null) {
                    final FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) tmpView.getLayoutParams();
                    if (flp != null) {
                        // Side placement needs both landscape orientation and
                        // WindowUtil.isSuitableForLandscape; otherwise the footer goes to the
                        // bottom.
                        if (isHorizontal()
                                && WindowUtil.isSuitableForLandscape(getResources())) {
                            if (footer == tmpView) {
                                flp.gravity = Gravity.RIGHT;
                            } else {
                                flp.width = LayoutParams.MATCH_PARENT;
                                flp.height = LayoutParams.MATCH_PARENT;

                                flp.gravity = Gravity.LEFT;

                                // A footer measuring 120 px wide gives every other child a 120 px
                                // right margin, so the content ends where the footer begins.
                                flp.rightMargin = footer.getMeasuredWidth();
                                flp.bottomMargin = 0;
                            }
                        } else {
                            if (footer == tmpView) {
                                flp.gravity = Gravity.BOTTOM;
                            } else {
                                flp.gravity = Gravity.TOP;
                                flp.width = LayoutParams.MATCH_PARENT;
                                flp.height = LayoutParams.MATCH_PARENT;
                                flp.bottomMargin = footer.getMeasuredHeight();
                                flp.rightMargin = 0;
                            }
                        }
                        tmpView.requestLayout();
                    }
                }
            }
        }
    }
}
