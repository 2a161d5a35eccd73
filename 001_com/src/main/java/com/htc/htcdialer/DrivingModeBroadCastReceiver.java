/*
 * Tracks a driving-mode flag sent by broadcast and informs an attached handler. handleIntent
 * stores the "IsDrivingMode" extra in the static flag and sends message 20 to the handler given by
 * setHandlerFromDialer. getIsDrivingMode reports true only when that flag is set and
 * DialerApp.shouldShowCarModeUI also returns true.
 */
package com.htc.htcdialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

public class DrivingModeBroadCastReceiver extends BroadcastReceiver {

    public static final String DRIVING_MODE_ACTION = "com.htc.HTCMirrorLinkServer.DRIVING_MODE";

    private static final String LOGTAG = "DialerBroadCastReceiver";
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    /**
     * Static, so the flag is shared across receiver instances and can be read without one.
     */
    public static boolean mIsDrivingMode = false;

    private Handler mDialerHandler;

    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(context, intent);
    }

     public void handleIntent(Context context, Intent intent) {

        // listen for the driving mode intent
        if(intent!=null && TextUtils.equals( intent.getAction(), DRIVING_MODE_ACTION)){
            // A missing extra counts as false, which leaves driving mode.
            boolean isDrivingMode = intent.getBooleanExtra("IsDrivingMode", false);

            setIsDrivingMode(isDrivingMode);
            // With no handler set, the flag is still stored but no message is sent.
            if(mDialerHandler!=null){
                mDialerHandler.sendMessage(mDialerHandler.obtainMessage(20));
            }
        }
     }

     public static void setIsDrivingMode(boolean b){
         mIsDrivingMode = b;
         if (DEBUG) {
             Log.d(LOGTAG, "setIsDrivingMode = " + mIsDrivingMode);
         }
     }

     public static boolean getIsDrivingMode(){
         return mIsDrivingMode && DialerApp.shouldShowCarModeUI();
     }

     public void setHandlerFromDialer(Handler hd){
         mDialerHandler = hd;
     }
}
