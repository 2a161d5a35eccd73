package com.daltedex.smartdialer.dex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The core's view of the network (the host's NetworkUtil tells its state) and of the core's own
 * switches that let it go online.
 */
public class NetworkUtil {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context;
        com.daltedex.smartdialer.utils.NetworkUtil.initialize(context);
    }

    public static void deinitialize() {
        sContext = null;
    }

    public static boolean isNetworkAvailable() {
        return com.daltedex.smartdialer.utils.NetworkUtil.isNetworkAvailable();
    }

    public static boolean isWifi() {
        return com.daltedex.smartdialer.utils.NetworkUtil.isWifi();
    }

    /** "wifi", the mobile network's subtype name, or "" when offline. */
    public static String getNetName() {
        if (sContext == null || !isNetworkAvailable()) {
            return "";
        }
        NetworkInfo info = ((ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : info.getSubtypeName();
    }

    /** The user's or config's permission to go online (default on). */
    public static boolean enableNetworkAccess() {
        return PrefUtil.getKeyBoolean("ENABLE_NETWORK_ACCESS", true);
    }

    public static boolean isBackgroundTaskForceOpen() {
        return PrefUtil.getKeyBoolean("bgtask_force_open", false);
    }
}
