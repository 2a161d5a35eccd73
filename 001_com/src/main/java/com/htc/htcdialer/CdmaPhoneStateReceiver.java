/*
 * Watches service-state and radio-technology broadcasts to keep a CDMA radio power-save flag and a
 * phone type, and reports both to the owner's Handler. onListenChanging registers the receiver
 * with that Handler as scheduler. Service-state broadcasts set isPowerSaveMode and post
 * MSG_CDMA_SERVICE_STATE_CHANGE; radio-technology broadcasts post MSG_CDMA_RADIO_TYPE_CHANGE
 * carrying the phone name. radioChange maps a technology name to a phone type. Leaving power-save
 * is a two-step exchange: leavePowerSaveModeRequest posts MSG_CDMA_LEAVE_POWER_SAVE_MODE once per
 * pending request, and leavePowerSaveModeSend issues the exit command and clears the pending flag.
 */
package com.htc.htcdialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.htc.htcdialer.util.AndroidUndocumentedAPIs;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib3.phonecontacts.telephony.HtcTelephonyManager;

import java.lang.reflect.Method;

public class CdmaPhoneStateReceiver extends BroadcastReceiver {

	private static final String TAG = "CdmaPhoneStateReceiver";
	private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    private static final String PHONE_NAME_KEY = "phoneName";
    public static final boolean SUPPORT_CDMA_PHONE = DialerUtils.isSupportCDMAPhone();

    private boolean hasRegistered;
    private Context context;
    private Handler handler;
    /**
     * Set once phoneTypeUpdate or radioChange has fixed a type. Later registrations then skip the
     * slot lookup and keep any type that radioChange stored.
     */
    private boolean phoneTypeDetected;
    private int phoneType;
    public boolean isPowerSaveMode;
    /**
     * True from the moment a request posts MSG_CDMA_LEAVE_POWER_SAVE_MODE until the next
     * leavePowerSaveModeSend. It keeps repeated requests from stacking delayed messages.
     */
    private boolean leavePowerSaveSend;
    private IntentFilter intentFilter;

    public CdmaPhoneStateReceiver(Context ct, Handler parentHandler) {
        hasRegistered = false;
        isPowerSaveMode = false;
        leavePowerSaveSend = false;
        context = ct;
        handler = parentHandler;
        phoneTypeDetected = false;
        phoneType = TelephonyManager.PHONE_TYPE_NONE;
    }

    private void phoneTypeUpdate()  {
        phoneType = DualModeUtil.getPhoneTypeBySlot(DualModeUtil.SLOT_TYPE_CARD_1);
        phoneTypeDetected = true;
        if (DEBUG) Log.d(TAG, "phoneTypeUpdate to "+phoneType);
    }

    public void onListenChanging(boolean isListenEnable) {
        if (isListenEnable) {
            if (hasRegistered == false) {
                if (!phoneTypeDetected) {
                    phoneTypeUpdate();
                }
                if ((phoneType == TelephonyManager.PHONE_TYPE_CDMA) || (HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE)) {
                    if (intentFilter == null) {
                        intentFilter = new IntentFilter("android.intent.action.SERVICE_STATE");
                        intentFilter.addAction("android.intent.action.RADIO_TECHNOLOGY");
                    }
                    // Passing handler as the scheduler makes onReceive run on that handler's
                    // thread instead of the main thread.
                    context.registerReceiver(this, intentFilter, null, handler);
                    hasRegistered = true;
                }
            }
        } else {
            if (hasRegistered == true) {
                context.unregisterReceiver(this);
                hasRegistered = false;
            }
        }
    }

    /**
     * Returns whether the new type differs from the stored one. Example: with PHONE_TYPE_CDMA
     * stored, radioChange("GSM") stores PHONE_TYPE_GSM, clears isPowerSaveMode and returns true. A
     * null or unknown name maps to PHONE_TYPE_NONE.
     */
    public boolean radioChange(String radioTechnology) {
        if (DEBUG) Log.d(TAG, "radioChange to "+radioTechnology);

        int newPhoneType = TelephonyManager.PHONE_TYPE_NONE;
        if (radioTechnology != null) {
            if (radioTechnology.equals("CDMA")) {
                newPhoneType = TelephonyManager.PHONE_TYPE_CDMA;
            } else if (radioTechnology.equals("GSM")) {
                newPhoneType = TelephonyManager.PHONE_TYPE_GSM;
            }
        }

        boolean phoneTypeChanged = (newPhoneType != phoneType);
        if (phoneTypeChanged) {
            phoneType = newPhoneType;
            phoneTypeDetected = true;

            // Power-save mode is kept only for CDMA. Switching away drops the flag, so a later
            // leavePowerSaveModeRequest posts nothing.
            if (newPhoneType != TelephonyManager.PHONE_TYPE_CDMA) {
                isPowerSaveMode = false;
            }
        }

        return phoneTypeChanged;
    }

    public void leavePowerSaveModeRequest() {
        if (isPowerSaveMode && !leavePowerSaveSend) {
            // The exit command is sent 500 ms later, through MSG_CDMA_LEAVE_POWER_SAVE_MODE on the
            // owner's handler.
            handler.sendEmptyMessageDelayed(Dialer.MSG_CDMA_LEAVE_POWER_SAVE_MODE, 500);
            leavePowerSaveSend = true;
        }
    }

    public void leavePowerSaveModeSend() {
        if (isPowerSaveMode) {
            try {
                HtcTelephonyManager.getDefault().generalSetterInternal("htcCdmaExitRadioPowerSaveMode",null);
            } catch (Exception e) {
                if (DEBUG) Log.d(TAG, "leavePowerSaveModeSend caught "+e);
            }
        }
        // Cleared even when power-save mode was already off, so the next request can post again.
        leavePowerSaveSend = false;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        try {
            if ("android.intent.action.SERVICE_STATE".equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // The ServiceState is rebuilt from the broadcast extras. A null bundle or null
                    // state leaves isPowerSaveMode unchanged and posts nothing.
                    ServiceState state = AndroidUndocumentedAPIs.ServiceStateUtils.newFromBundle(bundle);
                    if (state != null ) {
                        isPowerSaveMode = htcGetCdmaRadioPowerSaveMode(state);
                        if (DEBUG) Log.d(TAG, "change pwrSvMode to "+isPowerSaveMode);

                        handler.sendEmptyMessage(Dialer.MSG_CDMA_SERVICE_STATE_CHANGE);
                    }
                }
            } else if ("android.intent.action.RADIO_TECHNOLOGY".equals(action)) {
                String phoneName = intent.getStringExtra(PHONE_NAME_KEY);

                handler.sendMessage(handler.obtainMessage(Dialer.MSG_CDMA_RADIO_TYPE_CHANGE, phoneName));
            }
        } catch (Exception e) {
            if (DEBUG) Log.d(TAG, "onReceive caught "+e);
            e.printStackTrace();
        }
    }


    /**
     * Calls htcGetCdmaRadioPowerSaveMode on ServiceState through reflection. If the method is
     * missing, throws or returns null, the result is false.
     */
    private boolean htcGetCdmaRadioPowerSaveMode(ServiceState _state) {

        boolean returnValue = false;
        Boolean powerSaverModeMethodResult = null;
        try {
            Class<?> mClassServiceState = Class.forName("android.telephony.ServiceState");
            Method mMethodHtcGetCdmaRadioPowerSaveMode = mClassServiceState
                    .getMethod("htcGetCdmaRadioPowerSaveMode");
            powerSaverModeMethodResult = (Boolean) mMethodHtcGetCdmaRadioPowerSaveMode.invoke(_state);
        } catch (Exception e) {
            e.printStackTrace();
        }

        returnValue = (powerSaverModeMethodResult != null) ? powerSaverModeMethodResult.booleanValue() : false;
        return returnValue;
    }
}
