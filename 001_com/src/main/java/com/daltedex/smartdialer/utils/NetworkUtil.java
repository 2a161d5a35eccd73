package com.daltedex.smartdialer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.daltedex.smartdialer.pref.PrefKeys;

/**
 * Network state for the host side of the SDK, and the switches that allow it to use the network.
 */
public class NetworkUtil {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void deinitialize() {
        sContext = null;
    }

    public static boolean isInitialized() {
        return sContext != null;
    }

    private static NetworkInfo getActiveNetwork() {
        if (sContext == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifi() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static WifiInfo getWifiInfo() {
        if (sContext == null) {
            return null;
        }
        WifiManager wm = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /** The user's (or config's) permission for the SDK to go online. */
    public static boolean enableNetworkAccess() {
        return PrefUtil.isInitialized() && PrefUtil.getKeyBoolean(PrefKeys.ENABLE_NETWORK_ACCESS);
    }

    /** Background tasks may run even without the user's permission when this switch is on. */
    public static boolean isBackgroundTaskForceOpen() {
        return PrefUtil.isInitialized() && PrefUtil.getKeyBoolean(PrefKeys.BGTASK_FORCE_OPEN);
    }
}
