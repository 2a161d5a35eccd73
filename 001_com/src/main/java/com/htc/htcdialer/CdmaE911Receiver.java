/*
 * Tracks emergency callback mode by listening for EMERGENCY_CALLBACK_MODE_CHANGED and passing each
 * change to the owner's Handler as message 15 (enter) or 14 (exit). The owner switches listening
 * on and off with onListenChanging, which registers this receiver on the supplied Context.
 * onReceive updates mEnterEmergencyMode, which isEmergencyMode reports. The phone type of card
 * slot 1 is read again both when registering and on every broadcast.
 */
package com.htc.htcdialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.htc.htcdialer.util.DualModeUtil;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

public class CdmaE911Receiver extends BroadcastReceiver {
	private static final String TAG = "CdmaE911Receiver";
	private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
	static final boolean exitEmergencyButton = true;
    private IntentFilter intentFilter;
    /**
     * Prevents a second registration, and prevents unregistering a receiver that was never
     * registered, which Context.unregisterReceiver rejects with IllegalArgumentException.
     */
    private boolean hasRegistered = false;
    private Context context;
    private Handler handler;
    private boolean mEnterEmergencyMode = false;
    /**
     * Phone type of card slot 1; it starts at 0 and is refreshed by phoneTypeUpdate.
     */
    private int phoneType;

    public CdmaE911Receiver(Context ct, Handler parentHandler) {
    	context = ct;
    	handler = parentHandler;
        phoneType = 0;
    }
    
    private void phoneTypeUpdate()  {
        phoneType = DualModeUtil.getPhoneTypeBySlot(DualModeUtil.SLOT_TYPE_CARD_1);
        if (DEBUG) Log.d(TAG, "phoneTypeUpdate to "+phoneType);
    }
    
    public void onListenChanging(boolean isListenEnable) {
    	if (isListenEnable) {
   		    if (hasRegistered == false) {
   		    	
                phoneTypeUpdate();
                // Registers only for phone type 2 or when FEATURE_THIS_IS_WORLD_PHONE is set.
                // Otherwise hasRegistered stays false, so a later enable call repeats the check.
                if ((phoneType == 2) || (HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE)) {
	    		    if (intentFilter == null) {
	    		        intentFilter = new IntentFilter("android.intent.action.EMERGENCY_CALLBACK_MODE_CHANGED");
	    		    }
	    		    if (context != null) {
	    		    	context.registerReceiver(this, intentFilter);
	   		            hasRegistered = true;
	   		            Log.d(TAG, "register Receiver");
	    		    }
                }
   		    }
    	} else {
    		if ((hasRegistered == true) && (context != null)) {
    			context.unregisterReceiver(this);
                Log.d(TAG, "unregister Receiver");
    			hasRegistered = false;
    		}
	    }
    } 	
    
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
	    try {
            if ("android.intent.action.EMERGENCY_CALLBACK_MODE_CHANGED".equals(action)) {
                Log.d(TAG, "Emergency Callback Mode arrived in PhoneApp.");

                phoneTypeUpdate();
                // Only phone type 2 acts on the broadcast. A world phone registered while on
                // another type logs an error and forces the mode to false without messaging the
                // handler.
                if (phoneType == 2) {
                	boolean enterEmergencyMode = intent.getBooleanExtra(
                        "phoneinECMState", false);
                	if (enterEmergencyMode) {
                		mEnterEmergencyMode = true;
                	    handler.sendEmptyMessage(15);
                	    Log.d(TAG, "Enter emergency call back mode after call disconnect");
                	} else {
                		mEnterEmergencyMode = false;
                        if (handler != null) {
                        	handler.sendEmptyMessage(14);
                	        Log.d(TAG, "exit emergency call back mode after call disconnect");
                        }
                	}
                } else {
            	    mEnterEmergencyMode = false;
                    Log.e(TAG, "Error! Emergency Callback Mode not supported for "
                                 + phoneType + " phones");
                }
            }
	    } catch (Exception e) {
	    	// Any exception raised while handling the broadcast is logged and swallowed, so the
	    	// stored mode keeps its last value.
	    	if (DEBUG) Log.d(TAG, "onReceive caught "+e);
	    	e.printStackTrace();
	    }
    }
    
    public boolean isEmergencyMode() {
    	Log.d(TAG, "isEmergencyMode, mEnterEmergencyMode="+mEnterEmergencyMode);
        return mEnterEmergencyMode;
    }
}
