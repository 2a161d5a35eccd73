package com.daltedex.phoneassist.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.daltedex.phoneassist.service.PhoneassistSystem;
import com.daltedex.phoneassist.service.config.PresentConfigUpdater;

/**
 * The promotion assistant's entry for the host: set it up with the host's driver and info, start
 * its work (load the config in hand, then fetch a newer one and show what matches), stop it, and
 * pass on what the user does with a toast.
 */
public class PhoneassistManager {

    private static PresentConfigUpdater sUpdater;

    public static void init(Context context, IActionDriver driver, INativeAppInfoRemote nativeAppInfo) {
        PhoneassistSystem.init(context, driver, nativeAppInfo);
    }

    public static synchronized void startWork() {
        if (PhoneassistSystem.getInstance() == null || sUpdater != null) {
            return;
        }
        final PresentConfigUpdater updater = new PresentConfigUpdater();
        sUpdater = updater;
        updater.loadLocalConfig(new PresentConfigUpdater.IUpdateListener() {
            @Override
            public void onFinished(boolean updated) {
                // the updater takes a new run once this one has ended
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        updater.update(null, false);
                    }
                });
            }
        });
    }

    /** The host has a token now: fetch the config that waited for it. */
    public static synchronized void tokenUpdated() {
        if (sUpdater != null) {
            sUpdater.update(null, false);
        }
    }

    public static synchronized void stopWork() {
        sUpdater = null;
        PhoneassistSystem.deinit();
    }

    public static boolean isWorking() {
        return sUpdater != null && PhoneassistSystem.getInstance() != null;
    }

    public static boolean isToastExists(String toastId) {
        return isWorking() && PhoneassistSystem.getInstance().findToast(toastId) != null;
    }

    public static void clicked(String toastId) {
        if (isWorking()) {
            PhoneassistSystem.getInstance().clicked(toastId);
        }
    }

    public static void confirmed(String toastId) {
        if (isWorking()) {
            PhoneassistSystem.getInstance().confirmed(toastId);
        }
    }

    public static void closed(String toastId) {
        if (isWorking()) {
            PhoneassistSystem.getInstance().closed(toastId);
        }
    }
}
