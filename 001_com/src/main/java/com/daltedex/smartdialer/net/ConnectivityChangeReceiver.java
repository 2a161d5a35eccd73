/*
 * Reacts to connectivity-change broadcasts by fetching the SDK's core loader and running
 * activation when no key cookie is stored yet. It then asks the loader to locate. Optionally, it
 * reports an activation to Umeng, depending on a stored preference flag. Nothing runs until
 * DalteDexPhoneService reports that it is initialized.
 */
package com.daltedex.smartdialer.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.daltedex.smartdialer.communication.ICoreLoader;
import com.daltedex.smartdialer.utils.PrefUtil;
import com.daltedex.smartdialer.utils.UmengDataCollect;
import com.daltedex.smartdialer.utils.debug.TLog;
import com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    private ICoreLoader mCoreLoader;

    public ConnectivityChangeReceiver(){
    }

    public ConnectivityChangeReceiver(ICoreLoader loader){
        mCoreLoader = loader;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            if (TLog.DBG) TLog.e("ConnectivityChangeReceiver", "onReceive: " + intent.getAction());
            // If the SDK is not initialized, the broadcast is only logged and dropped, so no
            // activation or locating happens for that change.
            if(!DalteDexPhoneService.isInitialized()){
                TLog.e("ConnectivityChangeReceiver", "sdk not initialize");
            }else {
                // Any loader passed to the constructor is replaced here on every broadcast, so the
                // service's current dex loader is always the one used.
                mCoreLoader = DalteDexPhoneService.getInstance().getDexLoader();
                // Activation runs only while the cookie is null or empty. Locating runs on every
                // connectivity change, whether or not activation was needed.
                if (TextUtils.isEmpty(mCoreLoader.getKeyCookie())) {
                    mCoreLoader.activate();
                }
                mCoreLoader.locate();

                if(PrefUtil.getKeyBoolean("ENABLE_UMENG")){
                    UmengDataCollect.onActivate(context, PrefUtil.getKeyString("CHANNEL_CODE"));
                }
            }
        }
    }
}
