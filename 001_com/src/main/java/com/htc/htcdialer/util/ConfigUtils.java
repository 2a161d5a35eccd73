/*
 * Answers orientation, keyboard and dock-mode questions from a Configuration. Each check comes in
 * two forms: one that takes a configuration, and a no-argument form that reads the one stored by
 * registConfig. registConfig must therefore run first; before it, or after unregistConfig, every
 * no-argument check returns false. isScreenPortraint instead reads the current display rotation.
 */
package com.htc.htcdialer.util;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

public class ConfigUtils {

    /**
     * Holds the reference that was passed in, so later changes to that object show up here.
     */
    private static Configuration mConfig;

    /**
     * Fixed at class load from the Sense version; when it is false, car UI mode is never reported.
     */
    public static final boolean PROJECT_ENABLE_CAR_MODE = ProjectUtils.getSenseVersion() >= 2.0f;

    public static void registConfig(Configuration config) {
        mConfig = config;
    }

    public static void unregistConfig() {
        mConfig = null;
    }

    public static boolean isLandscape() {
        return isLandscape(mConfig);
    }

    public static boolean isLandscape(Configuration config) {
        return config != null && config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait() {
        return isPortrait(mConfig);
    }

    public static boolean isPortrait(Configuration config) {
        return config != null ? config.orientation == Configuration.ORIENTATION_PORTRAIT : false;
    }

    public static boolean isHardKeyboardHidden() {
        return isHardKeyboardHidden(mConfig);
    }

    public static boolean isHardKeyboardHidden(Configuration config) {
        return config != null && config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES;
    }

    public static boolean isDockMode() {
        return isCarTypeUiMode() || isDeskTypeUiMode();
    }

    public static boolean isDockMode(Configuration config) {
        return isCarTypeUiMode(config) || isDeskTypeUiMode(config);
    }

    public static boolean isDeskTypeUiMode() {
        return isDeskTypeUiMode(mConfig);
    }

    public static boolean isDeskTypeUiMode(Configuration config) {
        // Tests that the type bits of uiMode equal the desk type constant; a null
        // configuration gives false.
        return config != null && (config.uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_DESK;
    }

    public static boolean isCarTypeUiMode() {
        return isCarTypeUiMode(mConfig);
    }

    public static boolean isCarTypeUiMode(Configuration config) {
        return config != null && (config.uiMode & Configuration.UI_MODE_TYPE_CAR) == Configuration.UI_MODE_TYPE_CAR && PROJECT_ENABLE_CAR_MODE;
    }

    public static boolean isLandscapeInCarTypeUiMode(Configuration config) {
        return isCarTypeUiMode(config) && isLandscape(config);
    }

    public static boolean isLandscapeInCarTypeUiMode() {
        return isCarTypeUiMode() && isLandscape();
    }

    private static Configuration getConfig(Configuration config) {
        // Returns the given configuration, or the registered one when it is null.
        return config == null ? mConfig : config;
    }
    public static boolean hasKeyboard() {
        // False with no registered configuration; otherwise any keyboard type other than none
        // counts.
        return mConfig != null ? !(mConfig.keyboard == Configuration.KEYBOARD_NOKEYS) : false;
    }

    public static boolean isScreenPortraint(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Uses display rotation, not the configuration, so 0 or 180 degrees is reported as
        // portrait even on a device whose natural orientation is landscape.
        switch (windowManager.getDefaultDisplay().getOrientation()) {
        case Surface.ROTATION_0:
        case Surface.ROTATION_180:
            return true;
        default:
            return false;
        }
    }

}
