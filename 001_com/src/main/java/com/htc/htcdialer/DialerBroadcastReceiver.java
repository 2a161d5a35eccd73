/*
 * Keeps static state in BaseSmartSearchList up to date from system broadcasts: the dock state,
 * whether a Bluetooth desk dock is attached, the cached voicemail number and a Wi-Fi calling flag
 * taken from WFCState events. Time, timezone and date broadcasts are accepted and ignored, and
 * TIME_SET with extras matches no branch at all. All handling sits in one try block, so an
 * exception is logged as a warning and the rest of that broadcast is skipped.
 */
package com.htc.htcdialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.htcjavaflag.HtcBuildFlag;

public class DialerBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_AUTOMOTIVE_CHANGE = "com.htc.AutoMotive.Service.ModeChange";
    public static final String AUTOMOTIVE_CURRENT_MODE = "AutoMotive_Current_Mode";
    public static final int AUTOMOTIVE_ENABLED = 0;
    public static final int AUTOMOTIVE_DISABLED = 1;
    private static final boolean DEBUG = HtcBuildFlag.Htc_DEBUG_flag;

    private static final String TAG = "DialerBroadcastReceiver";
    private final String ACTION_TIMEFORMAT_CHANGED = "com.htc.intent.action.TIMEFORMAT_CHANGED";
    private final String ACTION_TIME_SET = "android.intent.action.TIME_SET";
    private final String ACTION_VM_CHANGED = "android.htc.intent.action.VMNumChanged";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();

            if ((ACTION_TIME_SET.equals(action) && bundle == null)
                  || (Intent.ACTION_TIMEZONE_CHANGED.equals(action))
                  || (Intent.ACTION_DATE_CHANGED.equals(action))) {
                 // time and date changes need no handling here
                 }
            else if (Intent.ACTION_DOCK_EVENT.equals(action)) {
                Object oBluetoothDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                // A missing dock-state extra reads as 0.
                BaseSmartSearchList.mDockState = intent.getIntExtra(Intent.EXTRA_DOCK_STATE,0);
                Log.d(TAG, "mDockState is "+String.valueOf(BaseSmartSearchList.mDockState));
                // True only when a device extra is present and the dock state is
                // EXTRA_DOCK_STATE_DESK. Any other dock state, or no device, sets it false.
                BaseSmartSearchList.mBTDockConnected = (oBluetoothDevice != null
                                                        &&BaseSmartSearchList.mDockState == Intent.EXTRA_DOCK_STATE_DESK)
                              ? true : false;
                Log.d(TAG,"mBTDockConnected is "+String.valueOf(BaseSmartSearchList.mBTDockConnected));
            }
            else if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
                String stateExtra = intent.getStringExtra("ss");
                // The voicemail number is reloaded on LOADED for any phone, and on IMSI only when
                // TelephonyManager reports a CDMA phone. ABSENT clears the cached number; any
                // other state leaves it unchanged.
                if ("LOADED".equals(stateExtra)
                      || ("IMSI".equals(stateExtra)
                          && ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)) {
                    BaseSmartSearchList.updatmVoiceMailNumber(context);
                }
                else if("ABSENT".equals(stateExtra)){
                    BaseSmartSearchList.mVoiceMailNumber=null;
                }
            }
            else if (ACTION_VM_CHANGED.equals(action)) {
                BaseSmartSearchList.updatmVoiceMailNumber(context);
            }
            else if ("com.kineto.smartwifi.WFCState".equals(action)) {
                String event = intent.getStringExtra("Event");
                if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
                    Log.d(TAG, "onReceive() WFC_STATE event = " + event);
                }
                // An empty or missing event leaves the flag unchanged. An event not in either list
                // also leaves it unchanged, but is still logged when debug is on.
                if (!TextUtils.isEmpty(event)) {
                    if (TextUtils.equals(event, "WFC_DEREGISTERED") || TextUtils.equals(event, "WFC_BARRED_COUNTRY")) {
                        BaseSmartSearchList.sWifiCallingEnabled = false;
                    }
                    else if (TextUtils.equals(event, "WFC_REGISTERED") || TextUtils.equals(event, "WFC_DEDICATED") || TextUtils.equals(event, "WFC_VOICE_CALL")) {
                        BaseSmartSearchList.sWifiCallingEnabled = true;
                    }
                    if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
                        Log.d(TAG, "onReceive() WFC_STATE sWifiCallingEnabled = " + BaseSmartSearchList.sWifiCallingEnabled);
                    }
                }
            }
        }
        catch (Exception e) {
            Log.w(TAG, e.toString(), e);
        }
    }
}
