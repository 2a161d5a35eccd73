/*
 * Forwards session, event, error and flush calls to the MobclickAgent analytics library, each
 * behind the same gate: the ENABLE_UMENG preference must be true and network use must be allowed,
 * either forced open for background tasks or enabled through NetworkUtil. The gate is checked anew
 * on every call, so a change between onResume and onPause can let only one of the pair through.
 * onActivate reuses the agent's resume call under a preference-stored counter that limits how many
 * times it runs.
 */
package com.daltedex.smartdialer.utils;

import android.content.Context;

import com.daltedex.smartdialer.utils.debug.TLog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UmengDataCollect {
    /**
     * Package name that selects the alternate app key in onResume and onActivate; any other
     * package, or a null context, keeps the default key.
     */
    private static final String NATIVE_PACKAGE_NAME = "com.daltedex.smartdialer_oem_module";
    /**
     * Compared with the stored activate_umeng_times count using <=, so a count of 4 still passes.
     */
    private static final int MAX_ACTIVATE_TIMES = 4;

    public static void onResume(Context context, String packageName) {
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG") && (NetworkUtil.isBackgroundTaskForceOpen() || NetworkUtil.enableNetworkAccess())) {
            TLog.e("UmengDataCollect", "onResume");
            String umengKey =  "YOUR_UMENG_APPKEY";
            if(context != null && NATIVE_PACKAGE_NAME.equals(context.getPackageName()))
                umengKey = "YOUR_OEM_UMENG_APPKEY";
            MobclickAgent.onResume(context, umengKey, packageName);
        }
    }

    public static void onPause(Context context) {
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG") && (NetworkUtil.isBackgroundTaskForceOpen() || NetworkUtil.enableNetworkAccess())) {
            TLog.e("UmengDataCollect", "onPause");
            MobclickAgent.onPause(context);
        }
    }

    public static void onEvent(Context context, String eventCategory, HashMap<String, String> map) {
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG") && (NetworkUtil.isBackgroundTaskForceOpen() || NetworkUtil.enableNetworkAccess())) {
            TLog.e("UmengDataCollect", "onEvent " + eventCategory);
            MobclickAgent.onEvent(context, eventCategory, map);
        }
    }

    public static void onEvent(Context context, String eventCategory) {
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG") && (NetworkUtil.isBackgroundTaskForceOpen() || NetworkUtil.enableNetworkAccess())) {
            TLog.e("UmengDataCollect", "onEvent " + eventCategory);
            MobclickAgent.onEvent(context, eventCategory);
        }
    }

    public static void flush(Context context) {
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG") && (NetworkUtil.isBackgroundTaskForceOpen() || NetworkUtil.enableNetworkAccess())) {
            TLog.e("UmengDataCollect", "flush");
            MobclickAgent.flush(context);
        }
    }

    public static void onError(Context context, String error) {
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG") && (NetworkUtil.isBackgroundTaskForceOpen() || NetworkUtil.enableNetworkAccess())) {
            TLog.e("UmengDataCollect", "onError");
            MobclickAgent.onError(context, error);
        }
    }

    public static void onActivate(Context context, String packageName) {
        // The count only grows when the whole gate passes, so calls made while disabled or without
        // network access are not counted; a stored 4 passes, becomes 5, and every later call is
        // then blocked.
        if (PrefUtil.getKeyBoolean("ENABLE_UMENG") && PrefUtil.getKeyInt("activate_umeng_times") <= MAX_ACTIVATE_TIMES && (NetworkUtil.isBackgroundTaskForceOpen() || NetworkUtil.enableNetworkAccess())) {
            TLog.e("UmengDataCollect", "onActivate");
            String umengKey = "YOUR_UMENG_APPKEY";
            if(context != null && NATIVE_PACKAGE_NAME.equals(context.getPackageName()))
                umengKey = "YOUR_OEM_UMENG_APPKEY";
            MobclickAgent.onResume(context, umengKey, packageName);
            int times = PrefUtil.getKeyInt("activate_umeng_times") ;
            TLog.e("UmengDataCollect", "activate success times:" + times);
            // Pre-increment stores the new value, e.g. 2 becomes 3; the write comes after the
            // agent call, so an exception thrown there leaves the count unchanged.
            PrefUtil.setKey("activate_umeng_times", ++times);
        }
    }
}
