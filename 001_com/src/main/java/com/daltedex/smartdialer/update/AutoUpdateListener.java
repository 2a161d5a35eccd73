package com.daltedex.smartdialer.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltedex.smartdialer.utils.NetworkUtil;
import com.daltedex.smartdialer.yellowpage.YellowPageManager;
import com.daltedex.smartdialer.yellowpage.YellowPageUpdate;
import com.daltedex.smartdialer_oem_module.sdk.CorePackageManager;

/**
 * The SDK's periodic update (alarm com.daltedex.smartdialer_oem_module.AUTO_UPDATE): refreshes
 * the core's activation and location, then the package list and the downloaded city packs.
 */
public class AutoUpdateListener extends BroadcastReceiver {

    public static final String ACTION_AUTO_UPDATE = "com.daltedex.smartdialer_oem_module.AUTO_UPDATE";

    public static boolean DEBUG_MODE = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_AUTO_UPDATE.equals(intent.getAction()) || !NetworkUtil.enableNetworkAccess()) {
            return;
        }
        final PendingResult result = goAsync();
        new Thread() {
            @Override
            public void run() {
                if (CorePackageManager.isInitialized()) {
                    CorePackageManager.getDexLoader().activate();
                    CorePackageManager.getDexLoader().locate();
                }
                if (YellowPageManager.isInitialized()) {
                    YellowPageUpdate update = YellowPageManager.getInstance().getYellowPageUpdate();
                    update.updateDownloadedCities(update.getYellowPagePackages(true, true));
                }
                result.finish();
            }
        }.start();
    }
}
