package com.daltedex.phoneservice.netservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltedex.phoneservice.PhoneService;
import com.daltedex.phoneservice.net.HttpChannel;
import com.daltedex.phoneservice.utils.PrefUtil;
import com.daltedex.smartdialer.dex.utils.NetworkUtil;

/**
 * When the device comes online, activates the install if it holds no token yet.
 */
public class ConnChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetworkUtil.isNetworkAvailable() || !PhoneService.initialized()
                || PrefUtil.getKeyString(HttpChannel.KEY_COOKIE, "").contains("auth_token=")) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                PhoneService.getInstance().activate("new");
            }
        }.start();
    }
}
