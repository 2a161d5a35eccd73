/*
 * Pads the dialer's content below the system bars by turning window insets into margins on its own
 * layout params, and lays out its children around an HtcFooter child. fitSystemWindows stores the
 * status bar height and the navigation bar size from the insets, then calls adjustLayout, which
 * also runs again on configuration changes. adjustLayout rewrites this view's margins from the
 * three inset flags. adjustChildLayoutParameters then docks the first visible footer at the bottom
 * or right edge and gives the other children a matching margin. The setters only store flags,
 * which take effect on the next adjustLayout call.
 */
package com.htc.htcdialer.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.htc.htcdialer.R;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.HtcFooter;

public final class MyFrameLayout extends FrameLayout {
    private String TAG = "MyFrameLayout";
    private boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    /**
     * Last action bar size read from the theme, refreshed on every getActionBarHeight call.
     */
    private int mActionBarHeight;
    /**
     * Set once from the first positive inset-derived value and kept afterwards, even if later
     * insets differ.
     */
    private int mStatusBarHeight = 0;
    private int mNavigationBarHeight = 0;
    private int mNavigationBarWidth = 0;

    /**
     * Flags read by adjustLayout: by default the action bar and status bar add to the top margin,
     * and navigation bar margins stay off unless enabled.
     */
    private boolean insetActionBar = true;
    private boolean insetStatusBar = true;
    private boolean insetNavigationBar = false;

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
     * Returns false so the insets are not reported as consumed here. Null insets leave all stored
     * sizes unchanged and skip the relayout.
     */
    protected boolean fitSystemWindows(Rect insets) {
        if (null == insets) {
            if (DEBUG) {
                Log.v(TAG, "insets == null");
            }
            return false;
        }
        super.fitSystemWindows(insets);
        if (DEBUG) {
            Log.v(TAG, "insets = " + insets);
        }

        // The top inset includes the action bar; keep only the status bar part.
        int newStatusBarHeight = insets.top - getActionBarHeight();
        int newNavigationBarHeight = insets.bottom;
        int newNavigationBarWidgth = insets.right;
        // Example: a top inset of 80 with a 56 px action bar gives 24. Later values are ignored
        // because the first test needs the field to still be zero.
        if (0 == mStatusBarHeight && newStatusBarHeight >0 && newStatusBarHeight != mStatusBarHeight) {
            mStatusBarHeight = newStatusBarHeight;
        }

        // The navigation sizes are replaced by any non-negative value, including 0, so they track
        // every inset change.
        if (newNavigationBarHeight >= 0 && newNavigationBarHeight != mNavigationBarHeight) {
            mNavigationBarHeight = newNavigationBarHeight;
        }

        if (newNavigationBarWidgth >= 0 && newNavigationBarWidgth != mNavigationBarWidth) {
            mNavigationBarWidth = newNavigationBarWidgth;
        }

        adjustLayout();

        return false;
    }

    /**
     * Reads the themed actionBarSize dimension, caches it in mActionBarHeight and returns it.
     * Returns 0 without touching the cache when there is no context or no attribute array.
     */
    private int getActionBarHeight() {
       int actionBarHeight = 0;
        if (null == getContext()) {
            if (DEBUG) {
                Log.v(TAG, "getContext() == null");
            }

        } else {
        	TypedArray a = getContext().obtainStyledAttributes(R.styleable.htcdialer_Translucent);
            if (null != a) {
            	mActionBarHeight = a.getDimensionPixelSize(R.styleable.htcdialer_Translucent_android_actionBarSize, 0);
            	
                a.recycle();
                actionBarHeight = mActionBarHeight;
            } else {
                if (DEBUG) {
                    Log.v(TAG, "TypedArray a == null");
                }
            }
        }

        return actionBarHeight;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Called for its side effect of refreshing mActionBarHeight from the new configuration
        // before the margins are recomputed.
        getActionBarHeight();
        adjustLayout();
    }

    /**
     * Takes effect only at the next adjustLayout, which this setter does not trigger.
     */
    public final void setInsetActionBar(boolean insetActionBar) {
        this.insetActionBar = insetActionBar;
    }

    public final void setInsetStatusBar(boolean insetStatusBar) {
        this.insetStatusBar = insetStatusBar;
    }

    public final void setInsetNavigationBar(boolean insetNavigationBar) {
        this.insetNavigationBar = insetNavigationBar;
    }

    /**
     * True only when resources and configuration are present and the orientation is landscape.
     */
    private boolean isHorizontal() {
        return(null != getResources()
                && null != getResources().getConfiguration()
                && Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation ? true : false);
    }

    /**
     * Rebuilds the margins from zero on each call so repeated calls don't accumulate. Top is the
     * status bar height (if enabled and positive) plus the action bar height (if enabled). Right
     * and bottom come from the navigation bar only when that flag is set, and the left margin is
     * never touched. Example with defaults: status 24 and action bar 56 give topMargin 80, with
     * bottom and right 0.
     */
    public void adjustLayout() {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)getLayoutParams();
        if (null == mlp) {
            mlp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        mlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mlp.topMargin = 0;
        mlp.bottomMargin = 0;
        mlp.rightMargin = 0;

        if (insetStatusBar) {
            mlp.topMargin += (mStatusBarHeight > 0 ? mStatusBarHeight : 0);
        }

        if (insetActionBar) {
            mlp.topMargin += getActionBarHeight();
        }

        if (insetNavigationBar) {
            mlp.rightMargin = mNavigationBarWidth;
            mlp.bottomMargin = mNavigationBarHeight;
        }

        setLayoutParams(mlp);

        // Children are adjusted after this view's params are set, so the single requestLayout
        // below applies both.
        adjustChildLayoutParameters();

        requestLayout();
    }

    /**
     * Finds the first child that is not null, not gone (visibility 8 is View.GONE) and is an
     * HtcFooter. Visible children of other types before it are skipped and don't end the search.
     */
    private void adjustChildLayoutParameters() {
        HtcFooter footer = null;
        int count = getChildCount();
        for (int i=0; i<count; i++) {
            View view = getChildAt(i);
            if (null == view) {
                if (DEBUG) {
                    Log.v(TAG, "adjustChildLayoutParameters> view is null");
                }
                continue;
            }

            if (8 == view.getVisibility()) {
                if (DEBUG) {
                    Log.v(TAG, "adjustChildLayoutParameters> view is gone");
                }
                continue;
            }

            if (view instanceof HtcFooter) {
                footer = (HtcFooter) view;
                break;
            } else {
                if (DEBUG) {
                    Log.v(TAG, "adjustChildLayoutParameters> not HtcFooter");
                }
            }
        }

        // Without a footer, every child is reset to fill this view with zero top, bottom and right
        // margins. Gravity and left margin stay as they are.
        if (null == footer) {
            for (int i=0; i<count; i++) {
                View view = getChildAt(i);
                if (null == view) {
                    continue;
                }

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                if (null != lp) {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.topMargin = 0;
                    lp.bottomMargin = 0;
                    lp.rightMargin = 0;
                }
            }
        } else {
            // Measured with unspecified specs so its natural height and width are known before
            // layout and can serve as the other children's margins.
            footer.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

            // Display mode 2: the footer always stays at the bottom
            boolean isFooterAlwaysBottom = false;
            if (2 == footer.getDisplayMode()) {
                isFooterAlwaysBottom = true;
            }

            for (int i=0; i<count; i++) {
                View view = getChildAt(i);
                if (null == view) {
                    continue;
                }

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                if (null == lp) {
                    continue;
                }

                // In portrait, or with a footer fixed at the bottom, the footer sits at the bottom
                // and the other children stop above it; for example, a 120 px footer gives each of
                // them bottomMargin 120. Otherwise, in landscape, the footer docks right and the
                // others get its width as their right margin.
                if (!isHorizontal() || isFooterAlwaysBottom) {
                    if (footer == view) {
                        lp.gravity = Gravity.BOTTOM;
                    } else {
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        lp.gravity = Gravity.TOP;
                        lp.bottomMargin = footer.getMeasuredHeight();
                        lp.rightMargin = 0;
                    }
                } else {
                    if (footer == view) {
                        lp.gravity = Gravity.RIGHT;
                    } else {
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        lp.gravity = Gravity.LEFT;
                        lp.rightMargin = footer.getMeasuredWidth();
                        lp.bottomMargin = 0;
                    }
                }

                view.requestLayout();
            }
        }
    }
}
