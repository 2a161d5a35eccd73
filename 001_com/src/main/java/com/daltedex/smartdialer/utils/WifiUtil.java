/*
 * Reads addresses, network name and radio state through one WifiManager that is fetched from the
 * first context given and then cached in a static field for all later calls. When the manager or
 * its connection info is unavailable, each getter returns null, false or WIFI_STATE_UNKNOWN
 * instead of throwing.
 */
package com.daltedex.smartdialer.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiUtil {

    /**
     * Shared by every method; once it is set, the context argument passed to any method is
     * ignored.
     */
    private static WifiManager sWifiManager = null;

    public static final int WIFI_POWER_SAVE = 0;
    public static final int WIFI_AWAKE = 1;

    public static final String getIPAddress(Context context) {
        WifiManager manager = getWifiManager(context);
        if (manager == null)
            return null;

        WifiInfo info = manager.getConnectionInfo();
        if (info == null)
            return null;

        int ipaddress = info.getIpAddress();
        return String.format("%d.%d.%d.%d", ipaddress & 0xFF, ipaddress >> 8 & 0xFF, ipaddress >> 16 & 0xFF,
                ipaddress >> 24 & 0xFF);
    }

    public static final String getMACAddress(Context context) {
        WifiManager manager = getWifiManager(context);
        if (manager == null)
            return null;

        WifiInfo info = manager.getConnectionInfo();
        if (info == null)
            return null;

        return info.getMacAddress();
    }

    public static final String getSSID(Context context) {
        WifiManager manager = getWifiManager(context);
        if (manager == null)
            return null;

        WifiInfo info = manager.getConnectionInfo();
        if (info == null)
            return null;

        return info.getSSID();
    }

    /**
     * Throws NullPointerException only when nothing is cached yet and context is null; if the
     * service lookup yields null, the field stays null and the next call tries again.
     */
    private static WifiManager getWifiManager(Context context) {
        if (sWifiManager == null) {
            if (context == null) {
                throw new NullPointerException();
            }

            sWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }

        return sWifiManager;
    }

    public static final int getstate(Context context) {
        WifiManager manager = getWifiManager(context);
        if (manager == null)
            return WifiManager.WIFI_STATE_UNKNOWN;

        return manager.getWifiState();
    }

    public static final boolean isEnabled(Context context) {
        WifiManager manager = getWifiManager(context);
        if (manager == null)
            return false;

        return manager.isWifiEnabled();
    }
}
