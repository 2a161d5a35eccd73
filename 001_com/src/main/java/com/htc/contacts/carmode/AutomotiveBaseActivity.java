/*
 * Base class for the car-mode screens. It applies the configured font scale before the activity is
 * created, sends the user to the permission screen when needed, and applies the theme passed in
 * the launching intent. The font scale recorded in onCreate is compared on every onResume. A
 * change makes handleHtcUIChanged notify the common library and recreate the activity on the next
 * animation frame. A color lookup listener bound to a fixed style is set in onCreate and cleared
 * in onDestroy.
 */
package com.htc.contacts.carmode;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;

import com.htc.contacts.permissions.RequestPermissionsActivityCarMode;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contactssub.R;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib2.configuration.HtcWrapConfiguration;

public abstract class AutomotiveBaseActivity extends Activity {
    private static final String TAG = "AutomotiveBaseActivity";
    private float htcFontscale = 0;
    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    private boolean isHTCFontHugeChanged = false;
    private boolean isHTCThemeChanged = false;

    /**
     * Subclasses that return false skip the permission check in onCreate.
     */
    protected boolean checkPermission()
    {
        return true;
    }
    @Override
    protected void onCreate(Bundle icicle)
    {
        //Apply HTC Fontscale before onCreate()
        HtcWrapConfiguration.applyHtcFontscale(this);

        // The scale in effect at creation is kept so that onResume can detect a later change.
        Resources r = getResources();
        if (r != null) {
            Configuration c = r.getConfiguration();
            if (c != null) {
                htcFontscale = c.fontScale;
            }
        }
        super.onCreate(icicle);
        // When the permission screen is launched, this activity finishes at once and skips theme
        // setup.
        if(checkPermission() && RequestPermissionsActivityCarMode.startPermissionActivity(this))
        {
            finish();
        }
        else
        {
            getTheme().applyStyle(R.style.AutoMotive_Animation, true);
            Intent intent = getIntent();
            if (intent != null) {
                // Falls back to the default category style when the intent carries no theme extra.
                int themeId = intent.getIntExtra("theme", R.style.HtcDeviceDefault_CategoryFour);
                setTheme(themeId);
            }

            HtcCommonUtil.setObtianThemeListener(new ObtainThemeListener());
        }
    }

    /**
     * Resolves theme colors against a fixed style rather than this activity's theme, and returns
     * the given default when the attribute is missing.
     */
    private class ObtainThemeListener extends HtcCommonUtil.ObtainThemeListener {
        @Override
        public int onObtainThemeColor(int colorId, int defaultColor) {
            int retColor = defaultColor;
            ContextThemeWrapper ctw = new ContextThemeWrapper(getApplicationContext(), R.style.HtcDeviceDefault_CategoryFour);

            TypedArray themeArr = ctw.obtainStyledAttributes(R.styleable.ThemeColor);
            retColor = themeArr.getColor(colorId, retColor);
            // Typed arrays must be recycled after use.
            themeArr.recycle();
            return retColor;
        }
    }

    @Override
    protected void onResume() {
        Resources r = getResources();
        if (r != null) {
            Configuration c = r.getConfiguration();
            if (c != null) {
                if (DEBUG) Log.d(TAG, "onResume htc huge font size change htcFontscale: " + htcFontscale);
                if (DEBUG) Log.d(TAG, "onResume htc huge font size change cfg.fontScale: " + c.fontScale);
                if (HtcWrapConfiguration.checkHtcFontscaleChanged(this, htcFontscale)) {
                    isHTCFontHugeChanged = true;
                }
            }
        }
        super.onResume();
        if (isHTCFontHugeChanged || isHTCThemeChanged) {
            handleHtcUIChanged();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Removes the listener set in onCreate, an inner class that refers to this activity,
        // before the activity is destroyed.
        HtcCommonUtil.setObtianThemeListener(null);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        //Apply HTC Fontscale
        HtcWrapConfiguration.applyHtcFontscale(this);

        //Update HTC common resource configuration
        HtcCommonUtil.updateCommonResConfiguration(this);
    }

    /**
     * Posting to the next animation frame lets the current resume finish before the activity is
     * recreated. The flags are cleared so that the next onResume reacts only to a new change.
     */
    protected void handleHtcUIChanged() {
        if (DEBUG) Log.d(TAG, "handleHtcUIChanged--> isHTCFontHugeChanged: " + isHTCFontHugeChanged
                + " isHTCThemeChanged: " + isHTCThemeChanged);
        Window w = getWindow();
        if (w != null) {
            View v = w.getDecorView();
            if (v != null) {
                final boolean themeChanged = isHTCThemeChanged;
                final boolean fontHugeChanged = isHTCFontHugeChanged;
                v.postOnAnimation(new Runnable() {
                    @Override
                    public void run() {
                        if (DEBUG) Log.d(TAG, "handleHtcUIChanged run recreate()");
                        if (themeChanged) {
                            HtcCommonUtil.notifyChange(AutomotiveBaseActivity.this, 4);
                        }
                        if (fontHugeChanged) {
                            HtcCommonUtil.notifyChange(AutomotiveBaseActivity.this, 1);
                        }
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

}
