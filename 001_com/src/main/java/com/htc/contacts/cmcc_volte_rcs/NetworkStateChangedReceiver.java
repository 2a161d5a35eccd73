/*
 * Handles network state broadcasts. When the feature check says these broadcasts are not wanted,
 * the receiver disables its own component. Otherwise a Wi-Fi network state change that reports a
 * connected Wi-Fi network on CMCC RCS starts the profile sync service. Any exception is caught and
 * logged.
 */
package com.htc.contacts.cmcc_volte_rcs;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.htc.contacts.util.FeatureUtil;

/**
 * Disables its own component when network state changes are not needed;
 * otherwise launches the profile sync service once Wi-Fi connects on CMCC RCS.
 */
public class NetworkStateChangedReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkStateChangedReceiver";
    private final static boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    @Override
    public void onReceive(Context mContext, Intent intent) {
        if (DEBUG) Log.d(TAG, "onReceive mContext: "+ mContext);

        // Every exception is caught and logged here, so a failure does not escape onReceive.
        try {
            if (!FeatureUtil.isReceiveNetworkStateChangedAction()) {
                if (mContext != null) {
                    PackageManager packageManager = mContext.getPackageManager();
                    if (packageManager != null) {
                        // Disabling the component stops further broadcasts from reaching this
                        // receiver; DONT_KILL_APP keeps the app process running.
                        packageManager.setComponentEnabledSetting(new ComponentName(mContext,
                                NetworkStateChangedReceiver.class),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                                PackageManager.DONT_KILL_APP);
                        if (DEBUG) Log.d(TAG, "onReceive disable it");
                    }
                }
            } else {
                // Only the Wi-Fi network state action is acted on; other actions are ignored.
                if (intent != null && intent.getAction() != null
                        && TextUtils.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION, intent.getAction())) {
                    if (DEBUG) Log.d(TAG, "onReceive WifiManager.NETWORK_STATE_CHANGED_ACTION");
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (info != null) {
                        if (DEBUG) Log.d(TAG, "onReceive info.getType(): " + info.getType() );
                        if (DEBUG) Log.d(TAG, "onReceive info.isConnected(): " + info.isConnected() );
                        // Only a connected Wi-Fi network starts a sync; disconnects and other
                        // network types do nothing.
                        if (ConnectivityManager.TYPE_WIFI == info.getType() && info.isConnected()) {
                            if (DEBUG) Log.d(TAG, "onReceive FeatureUtil.isCMCCRCS(): " + FeatureUtil.isCMCCRCS() );
                            if (FeatureUtil.isCMCCRCS()) {
                                // The sync starts only on CMCC RCS builds.
                                ProfileSyncService.launchProfileSyncService(mContext);
                            }
                        }
                    }
               }
            }
        } catch (Exception e) {
            Log.w(TAG, "onReceive e: ", e);
        }
    }
}
