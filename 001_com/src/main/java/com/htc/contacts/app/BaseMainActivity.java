/*
 * Base activity for the app's main screens. It keeps the window background, action bar and action
 * mode background in step with the current theme and orientation. The font scale is recorded in
 * onCreate, and the theme observer raises a flag; onResume compares the two, and on any change
 * handleHtcUIChanged recreates the activity on the next animation frame. Back presses and window
 * focus changes are fanned out to listeners that fragments register. The activity also reports its
 * resumed state to PeopleApp as a UI mode observer and creates IpDialUtils lazily when a subclass
 * asks for it.
 */
package com.htc.contacts.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.htc.contacts.PeopleApp;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.IpDialUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.theme.ThemeFileUtil;
import com.htc.lib2.configuration.HtcWrapConfiguration;

import java.util.ArrayList;

public class BaseMainActivity extends Activity implements PeopleApp.UiModeObserverInterface {
    private static final String TAG = "BaseMainActivity";
    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    protected FrameLayout mContentView;
    public IpDialUtils mIpDialObj;
    private boolean mNeedIpDialItems = false;

    /**
     * Font scale captured in onCreate right after applyHtcFontscale, and compared against in
     * onResume. Stays 0.0f if resources or configuration were unavailable.
     */
    private float htcFontscale = 0.0f;
    /**
     * Set in onResume or by the theme observer, and read and reset by handleHtcUIChanged.
     */
    private boolean isHTCFontHugeChanged = false;
    private boolean isHTCThemeChanged = false;

    /**
     * Registered for actions 0, 1 and 9 in onCreate and unregistered in onDestroy. It only marks
     * the change; the recreation waits for the next onResume.
     */
    HtcCommonUtil.ThemeChangeObserver mThemeChangeObserver = new HtcCommonUtil.ThemeChangeObserver() {

        @Override
        public void onThemeChange(int action) {
            if (
                    (action == 0) ||
                            (action == 1) ||
                            (action == 9)
                    ) {
                isHTCThemeChanged = true;
                // Only actions 0 and 1 clear the cached theme data; action 9 just sets the flag.
                if (action == 0 ||
                        (action == 1)) {
                    ResourcesUtils.cleanThemeCache();
                    ResourcesUtils.cleanPeopleThemedBackgroundCache();
                }
            }
        }
    };

    private ActionMode mActionMode = null;

    @Override
    public void onActionModeStarted(android.view.ActionMode mode) {
        super.onActionModeStarted(mode);
        // Kept so onConfigurationChanged can reapply the action mode background when the
        // orientation changes.
        mActionMode = mode;
        ResourcesUtils.switchActionModeBackground(this, mActionMode, getResources()
                .getConfiguration().orientation);
    };

    @Override
    public void onActionModeFinished(android.view.ActionMode mode) {
        super.onActionModeFinished(mode);
        mActionMode = null;
    };

    /**
     * View id given to mContentView. A subclass can assign another value before onCreate runs.
     */
    protected int id = 55000;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The font scale is applied before the configuration is read, so htcFontscale holds the
        // scale after it has been applied.
        HtcWrapConfiguration.applyHtcFontscale(this);

        Resources res = getResources();
        if (res != null) {
            Configuration cfg = res.getConfiguration();
            if (cfg != null) {
                htcFontscale = cfg.fontScale;
            }
        }
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate.
        requestFeatureAtBegin();
        super.onCreate(savedInstanceState);
        mContentView = new FrameLayout(this);
        mContentView.setId(id);
        mContentView.setFitsSystemWindows(true);
        // Once theme files are prepared, the callback reapplies the window background for the
        // current orientation. The cost is logged only on a successful copy, but the background is
        // switched either way.
        HtcCommonUtil.initTheme(this, 1,
                new ThemeFileUtil.FileCallback() {
                    @Override
                    public void onCompleted(Context context, ThemeFileUtil.ThemeFileTaskInfo result) {
                        if (result != null && result.isCopyFileSuccess()) {
                            if (DEBUG) {
                                Log.d(ResourcesUtils.mThemeTag, "BaseMainActivity: initTheme cost "
                                        + result.getTimeCost() + "ms");
                            }
                        }
                        if (DEBUG) {
                            Log.d(ResourcesUtils.mThemeTag, "BaseMainActivity: initTheme onCompleted");
                        }
                        ResourcesUtils.switchWindowBkg(BaseMainActivity.this, getResources().getConfiguration().orientation);
                    }
                });
        // The same observer is registered for three actions, and each registration has a matching
        // unregister in onDestroy.
        HtcCommonUtil.registerThemeChangeObserver(this,
                0, mThemeChangeObserver);
        HtcCommonUtil.registerThemeChangeObserver(this,
                1, mThemeChangeObserver);
        HtcCommonUtil.registerThemeChangeObserver(this,
                9, mThemeChangeObserver);
        if (getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            Drawable appDrawable = ResourcesUtils.getPeopleThemeBackground(this);
            // With no themed background drawable, the window falls back to a solid color derived
            // from the theme's multiply color.
            if (appDrawable == null) {
			    int ThemedBackgroundColor = ResourcesUtils.getThemeColor(this, ResourcesUtils.peopleThemeInfo.getMultiplyThemeColor());
                appDrawable = new ColorDrawable(ThemedBackgroundColor);
            }
            getWindow().setBackgroundDrawable(appDrawable);
			// Together with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, a transparent status bar lets the
			// window background show beneath it.
			getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        if (PeopleApp.getInstance() != null) {
            PeopleApp.getInstance().registerUiModeObserver(this);
        }

        // The action bar is hidden for good only when the feature is supported and the subclass
        // opts in; the base class returns false. The container then stops fitting system windows,
        // so content can extend under the bars.
        if (FeatureUtil.isSupportActionBarHide() && isActionBarHideIfSupport() && mContentView != null) {
            mContentView.setFitsSystemWindows(false);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                getActionBar().hide();
            }
        }
    }

    /**
     * Called before super.onCreate, so a subclass override can request other window features.
     */
    protected void requestFeatureAtBegin() {
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    }

    @Override
    public void onResume() {
        // The background is reapplied on every resume, in case the orientation or theme changed
        // while the activity was in the background.
        ResourcesUtils.switchWindowBkg(this, getResources().getConfiguration().orientation);

        Resources res = getResources();
        if (res != null) {
            Configuration cfg = res.getConfiguration();
            if (cfg != null) {
                // When the action bar is not hidden for good, ResourcesUtils decides its
                // visibility from the configuration on each resume.
                if (!FeatureUtil.isSupportActionBarHide() || !isActionBarHideIfSupport()) {
                    ResourcesUtils.hideOrShowActionBar(cfg, this);
                }
                if (DEBUG) {
                    Log.d(TAG, "onResume htc huge font size change htcFontscale: " + htcFontscale);
                }
                if (DEBUG) {
                    Log.d(TAG, "onResume htc huge font size change cfg.fontScale: " + cfg.fontScale);
                }
                // If the check reports a scale different from the one recorded in onCreate, the
                // activity is marked for recreation below.
                if (HtcWrapConfiguration.checkHtcFontscaleChanged(this, htcFontscale)) {
                    isHTCFontHugeChanged = true;
                }
            }
        }
        super.onResume();
        // Set after super.onResume and cleared in both onPause and onStop; isActivityResumed
        // reports it.
        mIsResumed = true;
        // Recreation is only scheduled here; it runs on a later animation frame.
        if (isHTCFontHugeChanged || isHTCThemeChanged) {
            handleHtcUIChanged();
        }

        // The low storage warning is shown on every resume for as long as the database stays
        // inaccessible.
        if (!ContactsUtils.isDBAccessable()) {
            Toast toast = Toast.makeText(this.getApplication(),
                    ResourcesUtils.FrameworkResource.getLowInternalStorageViewTextString(),
                    Toast.LENGTH_LONG);
            toast.show();
        }

        // Created at most once, only after setNeedIpDialItems(true) and with IP dial enabled.
        // Otherwise getIpDialUtils returns null.
        if (mNeedIpDialItems) {
            if (FeatureUtil.isIPDialEnable()) {
                if (mIpDialObj == null) {
                    mIpDialObj = new IpDialUtils(this);
                }
            }

        }
    }

    private boolean mIsResumed = false;

    @Override
    protected void onPause() {
        super.onPause();
        mIsResumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsResumed = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the font scale and both backgrounds using the new orientation, since a
        // configuration change does not go through onResume.
        HtcWrapConfiguration.applyHtcFontscale(this);
        ResourcesUtils.switchWindowBkg(this, newConfig.orientation);
        ResourcesUtils.switchActionModeBackground(this, mActionMode, newConfig.orientation);
        if (!FeatureUtil.isSupportActionBarHide() || !isActionBarHideIfSupport()) {
            ResourcesUtils.hideOrShowActionBar(newConfig, this);
        }
    }

    /**
     * Posts a recreate onto the decor view's next animation frame, and does nothing if the window
     * or decor view is missing.
     */
    protected void handleHtcUIChanged() {
        if (DEBUG) {
            Log.d(TAG, "handleHtcUIChanged--> isHTCFontHugeChanged: " + isHTCFontHugeChanged + " isHTCThemeChanged: " + isHTCThemeChanged);
        }
        final Window w = getWindow();
        final boolean themeChanged = isHTCThemeChanged;
        final boolean fontHugeChanged = isHTCFontHugeChanged;
        if (w != null) {
            final View v = w.getDecorView();
            if (v != null) {
                v.postOnAnimation(new Runnable() {
                    @Override
                    public void run() {
                        if (DEBUG) {
                            Log.d(TAG, "handleHtcUIChanged run recreate()");
                        }
                        if (themeChanged) {
                            HtcCommonUtil.notifyChange(BaseMainActivity.this, 4);
                        }
                        if (fontHugeChanged) {
                            HtcCommonUtil.notifyChange(BaseMainActivity.this, 1);
                        }
                        BaseMainActivity.this.recreate();
                    }
                });
            }
        }

        // The flags are reset right away, so a later onResume does not schedule another recreation
        // unless a new change is detected.
        if (isHTCThemeChanged) {
            isHTCThemeChanged = false;
        }

        if (isHTCFontHugeChanged) {
            isHTCFontHugeChanged = false;
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onDestroy() {
        // Undoes what onCreate registered: the UI mode observer, the listener lists and the three
        // theme observers.
        super.onDestroy();

        if (PeopleApp.getInstance() != null) {
            PeopleApp.getInstance().unregisterUiModeObserver(this);
        }
        mOnBackKeyPressListenerList.clear();
        mWindowFocusChangedCallBackList.clear();
        HtcCommonUtil.unregisterThemeChangeObserver(
                0, mThemeChangeObserver);
        HtcCommonUtil.unregisterThemeChangeObserver(
                1, mThemeChangeObserver);
        HtcCommonUtil.unregisterThemeChangeObserver(
                9, mThemeChangeObserver);
        ResourcesUtils.cleanThemeCache();
    }

    /**
     * Read in onResume, so it must be set before a resume for the IpDialUtils object to be created
     * at that resume.
     */
    public void setNeedIpDialItems(boolean set) {
        mNeedIpDialItems = set;
    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }

    /**
     * Starts the search activity and always reports the request as handled.
     */
    protected boolean handleSearch() {
        Intent intent = obtainDefaultPeopleSearchIntent();
        startActivity(intent);
        if (DEBUG) {
            Log.d(TAG, "[ATS][com.htc.contacts][press_search][launch]");
        }
        return true;
    }

    public IpDialUtils getIpDialUtils() {
        return mIpDialObj;
    }

    /**
     * @return the default people search intent
     */
    protected Intent obtainDefaultPeopleSearchIntent() {
        // With SINGLE_TOP and CLEAR_TOP together, an existing search activity in the task is
        // brought to the top and the activities above it are closed, so no second copy is stacked.
        Intent intent = new Intent("com.htc.contacts.ACTION_PEOPLE_SEARCH");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Listeners are called in the order they were registered, and duplicates are allowed.
     */
    private ArrayList<OnBackKeyPressListener> mOnBackKeyPressListenerList = new ArrayList<OnBackKeyPressListener>();

    /**
     * Support multiple OnBackKeyPressListener
     *
     * @see OnBackKeyPressListener
     */
    @Override
    public void onBackPressed() {
        // Every non-null listener is called, even after one of them has handled the press. For
        // example, listeners returning false then true give true, so the default back action is
        // skipped.
        boolean isHandlePressBack = false;

        for (OnBackKeyPressListener callback : mOnBackKeyPressListenerList) {
            if (callback != null) {
                boolean thisHandlePressBack = callback.onBackKeyPress();
                isHandlePressBack |= thisHandlePressBack;
            }
        }
        // The default back behaviour runs only when no listener returned true, or when the list is
        // empty.
        if (!isHandlePressBack)
            super.onBackPressed();
    }

    /**
     * Callbacks are called in registration order.
     */
    private ArrayList<WindowFocusChangedCallBack> mWindowFocusChangedCallBackList = new ArrayList<WindowFocusChangedCallBack>();

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A callback that registers or unregisters during this loop changes the list under its
        // iterator, which throws ConcurrentModificationException.
        for (WindowFocusChangedCallBack callback : mWindowFocusChangedCallBackList) {
            if (callback != null) {
                callback.onWindowFocusChanged(hasFocus);
            }
        }
    }

    /**
     * Add or remove {@link WindowFocusChangedCallBack} for android Fragment
     *
     * @see WindowFocusChangedCallBack
     */
    public void registerWindowFocusChangeCallback(WindowFocusChangedCallBack callback) {
        // Adding the same callback twice makes it fire twice; each unregister removes one
        // occurrence.
        mWindowFocusChangedCallBackList.add(callback);
    }

    public void unregisterWindowFocusChangeCallback(WindowFocusChangedCallBack callback) {

        mWindowFocusChangedCallBackList.remove(callback);
    }

    public void registerOnBackKeyPressListener(OnBackKeyPressListener callback) {
        mOnBackKeyPressListenerList.add(callback);
    }

    public void unregisterOnBackKeyPressListener(OnBackKeyPressListener callback) {
        mOnBackKeyPressListenerList.remove(callback);
    }

    /**
     * Interface for android Fragment to the back key event of activity
     */
    public interface OnBackKeyPressListener {
        /**
         * callback function for activity back key event
         *
         * @return true: indicate that the activity back key event is handled by
         * this Fragment false: indicate that the activity back key event
         * is not handled by this Fragment
         */
        public boolean onBackKeyPress();
    }

    /**
     * Interface for android Fragment to watch this window focus change
     */
    public interface WindowFocusChangedCallBack {
        /**
         * @param hasFocus whether the activity window has gained or lost focus
         */
        public void onWindowFocusChanged(boolean hasFocus);
    }

    /**
     * True from onResume until the next onPause or onStop.
     */
    @Override
    public boolean isActivityResumed() {
        return mIsResumed;
    }

    /**
     * A subclass returns true to hide the action bar for good when FeatureUtil supports it. This
     * must be stable from onCreate onward, because onResume and onConfigurationChanged also check
     * it.
     */
    public boolean isActionBarHideIfSupport() {
        return false;
    }

    /**
     * Calls Activity.finish directly, so any finish override in a subclass is bypassed.
     */
    public void permissionDenyAndFinshActivity() {
        super.finish();
    }
}
