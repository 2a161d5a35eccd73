/*
 * Applies the dialer's theme and window background when the activity is created, and restarts the
 * activity when the HTC theme or font scale changes. Theme changes arrive through an observer that
 * sets a flag and clears the ResourceUtils theme cache. onResume also checks the font scale
 * against the value saved in onCreate. If either changed, handleHtcUIChanged posts a runnable that
 * finishes the activity and starts it again with the same intent. onDestroy unregisters the
 * observer and clears the cache. Configuration changes reapply the font scale and the status bar
 * background for the new orientation.
 */
package com.htc.htcdialer.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.htc.htcdialer.DialerApp;
import com.htc.htcdialer.R;
import com.htc.htcdialer.util.ResourceUtils;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib2.configuration.HtcWrapConfiguration;

public class ThemeActivity extends Activity {

    /**
     * Controls only whether handleHtcUIChanged and its restart runnable write debug logs.
     */
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    /**
     * Font scale read in onCreate after applyHtcFontscale; onResume passes it to
     * checkHtcFontscaleChanged to detect a change made while the activity was away.
     */
    private float mHtcFontScale = 0.0f;

    private static final String TAG = "ThemeActivity";

    /**
     * 0 when the car-mode UI is shown, otherwise 1; it is passed to initTheme in onCreate.
     */
    private int mThemeId = 0;

    /**
     * Protected so subclasses can read it; the restart runnable sets it true just before calling
     * finish().
     */
    protected boolean mShouldDestory = false;

    /**
     * Set by the observer or by onResume; handleHtcUIChanged reads both flags and then clears
     * them.
     */
    private boolean isHTCThemeChanged = false;
    private boolean isHTCFontHugeChanged = false;

    /* Check theme change */
    HtcCommonUtil.ThemeChangeObserver mThemeChangeObserver = new HtcCommonUtil.ThemeChangeObserver() {
        public void onThemeChange(int changedThemeId) {
            // The observer is registered only for ids 0 and 1, so these are the ids it acts on;
            // clearing the cache makes later ResourceUtils lookups load the new theme.
            if (changedThemeId == 0
                    || changedThemeId == 1) {
                isHTCThemeChanged = true;
                ResourceUtils.cleanThemeCache();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Store current font scale setting value, for handling HTC font size change event */
        HtcWrapConfiguration.applyHtcFontscale(this);
        // Read after applyHtcFontscale so the stored value already includes the HTC font setting.
        mHtcFontScale = getResources().getConfiguration().fontScale;

        // The style is set before initTheme and before any layout is inflated, so themed
        // attributes resolve against it.
        setTheme(R.style.HtcDeviceDefault_CategoryOne);

        DialerApp.getInstance();
        mThemeId = DialerApp.shouldShowCarModeUI() ? 0 : 1;
        HtcCommonUtil.initTheme(this, mThemeId);     // initials theme properties and theme background drawable

        /* Add theme change observer for updating theme properties
           while theme changed by user */
        HtcCommonUtil.registerThemeChangeObserver(this, 0, mThemeChangeObserver);
        // One observer serves both ids; onDestroy unregisters the same two ids.
        HtcCommonUtil.registerThemeChangeObserver(this, 1, mThemeChangeObserver);

        if(getWindow() != null){
            DialerApp.getInstance();
            if(!DialerApp.shouldShowCarModeUI()){
                // This flag lets the window draw behind the system bars, which setStatusBarColor
                // below needs in order to take effect.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); // enable using background

                //get color or drawable background from theme
                Drawable appDrawable = ResourceUtils.getDialerThemeBackground(this);
                // Falls back to a solid colour taken from the theme's multiply colour when there
                // is no themed background drawable.
                if (appDrawable == null) {
                    int ThemedBackgroundColor = HtcCommonUtil.getCommonThemeColor(this,R.styleable.ThemeColor_multiply_color);
                    appDrawable = new ColorDrawable(ThemedBackgroundColor);
                }

                getWindow().setBackgroundDrawable(appDrawable);
                // A colour of 0 is fully transparent, so the window background shows through the
                // status bar until switchStatusBarBkg applies the background for the current
                // orientation.
                getWindow().setStatusBarColor(0);
                ResourceUtils.switchStatusBarBkg(this, getResources().getConfiguration().orientation);
            }
        }
    }

    @Override
    public void onContentChanged() {
        // Runs after each setContentView; the first child of the content frame fits system windows
        // so it is not laid out under the bars drawn by the window. A MyFrameLayout root is left
        // unchanged.
        ViewGroup contentViewGroup = (ViewGroup) findViewById(android.R.id.content);
        if (contentViewGroup != null) {
            int counter = contentViewGroup.getChildCount();
            if (counter > 0) {
                View vGrandChild = contentViewGroup.getChildAt(0);
                if(vGrandChild != null && !(vGrandChild instanceof MyFrameLayout)){
                    vGrandChild.setFitsSystemWindows(true);
                }
            }
        }

        super.onContentChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For example, if the scale was 1.0 in onCreate and the user switched to huge text while
        // the activity was paused, this check sets the font flag.
        if (HtcWrapConfiguration.checkHtcFontscaleChanged(this, mHtcFontScale)) {
            isHTCFontHugeChanged = true;
        }
        // The theme flag may have been set by the observer while the activity was in the
        // background.
        if (isHTCFontHugeChanged || isHTCThemeChanged) {
            handleHtcUIChanged();
        }
    }

    protected void handleHtcUIChanged() {
        if (DEBUG) {
            Log.d(TAG, "handleHtcUIChanged-->"
                    + " isHTCFontHugeChanged: " + isHTCFontHugeChanged
                    + " isHTCThemeChanged: " + isHTCThemeChanged);
        }
        // The flags are copied into locals because the fields are cleared below before the posted
        // runnable runs.
        final boolean themeChanged = isHTCThemeChanged;
        final boolean fontHugeChanged = isHTCFontHugeChanged;
        // Posting to the decor view defers the restart until the current onResume has returned.
        getWindow().getDecorView().post(new Runnable() {
            public void run() {
                // After change to huge font, we should recreate all UI component to get the actual resource again
                mShouldDestory = true;
                Intent intent = getIntent();
                // finish() then startActivity() with the original intent gives a new instance that
                // loads resources again; with a null intent the activity only finishes.
                finish();
                if (intent != null) {
                    if(themeChanged)
                        HtcCommonUtil.notifyChange(ThemeActivity.this, 4);
                    if(fontHugeChanged)
                        HtcCommonUtil.notifyChange(ThemeActivity.this, 1);

                    startActivity(intent);
                } else {
                    if(DEBUG) Log.d(TAG, this + " getIntent = null");
                }
            }
        });

        // After update UI, we need to reset flags
        if (isHTCThemeChanged) {
            isHTCThemeChanged = false;
        }
        if (isHTCFontHugeChanged) {
            isHTCFontHugeChanged = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        HtcCommonUtil.unregisterThemeChangeObserver(0, mThemeChangeObserver);
        HtcCommonUtil.unregisterThemeChangeObserver(1, mThemeChangeObserver);

        /* Remove resource cache for next onCreate */
        ResourceUtils.cleanThemeCache();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The HTC font scale and common configuration are refreshed on every configuration change,
        // then the status bar background is chosen for the new orientation.
        HtcWrapConfiguration.applyHtcFontscale(this);

        /* Need latest HTC common config to ensure common HTC feature working */
        HtcCommonUtil.updateCommonResConfiguration(this);

        ResourceUtils.switchStatusBarBkg(this, newConfig.orientation);
    }

    /**
     * Sets whether this activity is going to be destroyed.
     *
     * @param value
     */
     public void setShouldDestory(boolean value) {
        mShouldDestory = value;
    }
}
