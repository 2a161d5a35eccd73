/*
 * Keeps the dialer's car mode in step with the automotive mode-change broadcast. onReceive filters
 * on the action and hands off to handleCarModeChange. That method stores the mode flag, rebuilds
 * the theme wrapper and picks a component state to pass to DialerApp.setPackageManager.
 */
package com.htc.htcdialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

public class CarmodeReceiver extends BroadcastReceiver {
    private static final String LOGTAG = "CarmodeReceiver";
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    public static final String ACTION_AUTOMOTIVE_CHANGE = "com.htc.AutoMotive.Service.ModeChange";

    public static final String AUTOMOTIVE_CURRENT_MODE = "AutoMotive_Current_Mode";
    public static final int AUTOMOTIVE_ENABLED = 0;
    public static final int AUTOMOTIVE_DISABLED = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(LOGTAG,"onReceive = " + action);
        if(TextUtils.equals(action, ACTION_AUTOMOTIVE_CHANGE)){
            handleCarModeChange(context, intent);
        }
    }

    void handleCarModeChange(Context context, Intent intent){
        boolean setCarMode;
        // A missing extra defaults to AUTOMOTIVE_DISABLED, so only an explicit 0 turns car mode
        // on; any other value, such as 1 or 5, turns it off.
        int extra = intent.getIntExtra(AUTOMOTIVE_CURRENT_MODE, AUTOMOTIVE_DISABLED);
        if(extra == AUTOMOTIVE_ENABLED){
            setCarMode = true;
        } else {
            setCarMode = false;
        }

        DialerApp.setIsCarMode(setCarMode);
        DialerApp.getInstance().updateContextThemeWrapper();
        Log.d(LOGTAG,"setIsCarMode = " + setCarMode);

        int action = setCarMode? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        // When shouldShowCarModeUI returns true, the state stays ENABLED even though car mode was
        // just turned off.
        if (DialerApp.shouldShowCarModeUI()) {
            action = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        }
        DialerApp.setPackageManager(context, action);
        // Search results are marked for clearing only when the final state is DISABLED, which
        // needs car mode off and shouldShowCarModeUI false.
        if(action == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
            DialerApp.setClearSearchResult(true);
    }
}
