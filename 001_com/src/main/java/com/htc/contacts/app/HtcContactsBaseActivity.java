/*
 * Base activity that applies the font scale, sets up the theme, and rebuilds itself on resume
 * after a theme change or a font-scale change. onCreate records the font scale and registers one
 * observer for theme types 0 and 1. The observer sets a flag and clears cached theme resources.
 * onResume compares the font scale with the recorded one and, if either flag is set,
 * handleHtcUIChanged posts a notify-and-recreate step and clears the flags. Configuration changes
 * reapply window, action bar and action mode backgrounds for the new orientation, and onDestroy
 * unregisters the observer.
 */
package com.htc.contacts.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.htc.contacts.PeopleApp;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.theme.ThemeFileUtil;
import com.htc.lib2.configuration.HtcWrapConfiguration;

public abstract class HtcContactsBaseActivity extends Activity implements PeopleApp.UiModeObserverInterface {
    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    protected static final boolean SECURITY_DEBUG = false;
    private static final String TAG = "HtcContactsBaseActivity";

    protected abstract ActionBarExt getActionBarExt();
    /**
     * Font scale recorded in onCreate; onResume compares the current scale against it.
     */
    private float htcFontscale = 0.0f;

    /**
     * Pending-change flags, set by onResume and the theme observer and cleared by
     * handleHtcUIChanged.
     */
    private boolean isHTCFontHugeChanged = false;
    private boolean isHTCThemeChanged = false;

    /**
     * Marks the theme as changed and clears the theme caches on default theme or background changes.
     */
    HtcCommonUtil.ThemeChangeObserver mThemeChangeObserver = new HtcCommonUtil.ThemeChangeObserver() {
        @Override
        public void onThemeChange(int theme) {
            // Only types 0 and 1 react, the two this observer is registered for in onCreate.
            if (theme == 0
                    || theme == 1) {
                isHTCThemeChanged = true;

                ResourcesUtils.cleanThemeCache();
                ResourcesUtils.cleanPeopleThemedBackgroundCache();
            }
        }
    };

    /**
     * Current action mode, kept so a rotation can switch its background; null when no action mode
     * is active.
     */
    private ActionMode mActionMode = null;

    /**
     * True until the first pause or stop, then follows onResume, onPause and onStop.
     */
    private boolean mIsResumed = true;

    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);

        mActionMode = mode;
        ResourcesUtils.switchActionModeBackground(this, mActionMode, getResources().getConfiguration().orientation);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        mActionMode = null;
    }
    
    @Override
    protected void onCreate(Bundle icicle) {
        // Applied before reading the configuration and before super.onCreate, so the recorded
        // scale and the inflated views both use it.
        HtcWrapConfiguration.applyHtcFontscale(this);
        Resources r = getResources();
        if (r != null) {
            Configuration cfg  = r.getConfiguration();
            if (cfg != null) {
                htcFontscale = cfg.fontScale;
            }
        }
        super.onCreate(icicle);

        // When the theme file task completes, the window background is reapplied for the current
        // orientation; timing is logged only in debug builds.
        HtcCommonUtil.initTheme(this, 1,
                new ThemeFileUtil.FileCallback() {

            @Override
            public void onCompleted(Context c, ThemeFileUtil.ThemeFileTaskInfo result) {
                if (result != null && result.isCopyFileSuccess()) {
                    if (DEBUG) {
                        Log.d(ResourcesUtils.mThemeTag, TAG + ": initTheme cost " + result.getTimeCost() + "ms");
                    }
                }
                if (DEBUG) {
                    Log.d(ResourcesUtils.mThemeTag, TAG + ": initTheme onCompleted");
                }
                ResourcesUtils.switchWindowBkg(HtcContactsBaseActivity.this, getResources().getConfiguration().orientation);
            }
        });


        // One observer serves both types, and onDestroy must unregister the same pair.
        HtcCommonUtil.registerThemeChangeObserver(this,
                0, mThemeChangeObserver);
        HtcCommonUtil.registerThemeChangeObserver(this,
                1,
                mThemeChangeObserver);
        
        // Lets the window draw the system bar backgrounds.
        if (getWindow() != null)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    @Override
    protected void onResume() {
        Resources r = getResources();
        if (r != null) {
            Configuration cfg = r.getConfiguration();
            if (cfg != null) {
                ResourcesUtils.hideOrShowActionBar(cfg, this);
                if (DEBUG) Log.d(TAG, "onResume htc huge font size change htcFontscale: " + htcFontscale);
                if (DEBUG) Log.d(TAG, "onResume htc huge font size change cfg.fontScale: " + cfg.fontScale);

                // A scale that differs from the one recorded at creation marks a pending font
                // change.
                if (HtcWrapConfiguration.checkHtcFontscaleChanged(this, htcFontscale)) {
                    isHTCFontHugeChanged = true;
                }
            }
        }

        super.onResume();
        mIsResumed = true;

        // Runs after super.onResume and after mIsResumed is set, so the rebuild is only scheduled
        // here.
        if (isHTCFontHugeChanged || isHTCThemeChanged) {
            handleHtcUIChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HtcWrapConfiguration.applyHtcFontscale(this);
        HtcCommonUtil.updateCommonResConfiguration(this);
        ResourcesUtils.switchWindowBkg(this, newConfig.orientation);
        ResourcesUtils.switchActionBarBackground(getActionBarExt(), newConfig.orientation, this);
        ResourcesUtils.switchActionModeBackground(this, mActionMode, newConfig.orientation);
        
        ResourcesUtils.hideOrShowActionBar(newConfig, this);
    }

    protected void handleHtcUIChanged() {
        if (DEBUG) {
            Log.d(TAG,
                    "handleHtcUIChanged--> isHTCFontHugeChanged: " + isHTCFontHugeChanged
                            + " isHTCThemeChanged: " + isHTCThemeChanged);
        }

        // The flags are cleared below before the posted runnable runs
        final boolean themeChanged = isHTCThemeChanged;
        final boolean fontHugeChanged = isHTCFontHugeChanged;

        Window w = getWindow();
        if (null != w) {
            View view = w.getDecorView();

            if (null != view) {
                // The notifications and recreate run on a later animation frame, not inside
                // onResume.
                view.postOnAnimation(new Runnable() {

                    @Override
                    public void run() {
                        if (DEBUG) {
                            Log.d(TAG, "handleHtcUIChanged run recreate()");
                        }

                        // The change notifications are sent before recreate, one for each flag
                        // captured above.
                        if (themeChanged) {
                            HtcCommonUtil.notifyChange(HtcContactsBaseActivity.this, 4);
                        }
                        if (fontHugeChanged) {
                            HtcCommonUtil.notifyChange(HtcContactsBaseActivity.this, 1);
                        }

                        // Rebuilds the activity; the new instance records the current font scale
                        // in its onCreate.
                        recreate();
                    }
                });
            }
        }

        if (isHTCThemeChanged) {
            isHTCThemeChanged = false;
        }

        if (isHTCFontHugeChanged) {
            isHTCFontHugeChanged = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Both onPause and onStop clear the flag, so isActivityResumed is false once the activity
        // leaves the foreground.
        mIsResumed = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the two registrations made in onCreate.
        HtcCommonUtil.unregisterThemeChangeObserver(
                0, mThemeChangeObserver);
        HtcCommonUtil.unregisterThemeChangeObserver(
                1, mThemeChangeObserver);

        // Clears the cached theme resources when the activity is destroyed.
        ResourcesUtils.cleanThemeCache();
    }
    
    @Override
    public boolean isActivityResumed() {
        return mIsResumed;
    }
}
