package com.daltedex.smartdialer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.daltedex.smartdialer.pref.PrefKeys;
import com.daltedex.smartdialer.voip.VoipDetailStaticManager;

/**
 * Records the details of a call (VoipDetailStaticManager) when it ends, if the config asks for it.
 */
public class CallStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && PrefUtil.isInitialized()
                && PrefUtil.getKeyBoolean(PrefKeys.ENABLE_RECORD_CALL_DETAIL)) {
            VoipDetailStaticManager.getInstance().recordVoipDetail(context);
        }
    }
}
