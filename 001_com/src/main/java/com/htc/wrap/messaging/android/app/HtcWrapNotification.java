/*
 * Calls setHtcExtras on a notification only when the vendor notification class loaded at class
 * initialization and the notification is an instance of it; if the class is missing, every call
 * returns without effect.
 */
package com.htc.wrap.messaging.android.app;

import android.app.Notification;
import android.os.Bundle;

import com.htc.wrap.messaging.HtcWrapUtils;

import java.lang.reflect.Method;

public class HtcWrapNotification {

    static final String TAG = "HtcWrapNotification";
    private static final String sClassName = "android.app.HtcIfNotification";
    
    private static Class<?> sClass;

    static {
        init();
    }

    private static void init() {
        try {
            sClass = HtcWrapUtils.classForName(sClassName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setHtcExtras(Notification obj, Bundle extras) {
        if (obj == null || sClass == null || ! sClass.isInstance(obj)) return;

        Class<?> c = obj.getClass();
        try {
            // Looked up on the notification's runtime class, so a public override is found; errors
            // are printed and ignored.
            Method setHtcExtras = c.getMethod("setHtcExtras", Bundle.class);
            setHtcExtras.invoke(obj, extras);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
