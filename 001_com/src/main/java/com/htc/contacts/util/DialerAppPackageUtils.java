/*
 * Decides which package acts as the dialer: obtainHtcDialerPackageName always returns the fixed
 * default package name. confirmHtcDialerPackage tests whether another package can be opened as a
 * package context.
 */
package com.htc.contacts.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class DialerAppPackageUtils {
    private static String HTC_DIALER_PACKAGE_NAME = "com.htc.htcdialer";
    private static String DEFAULT_DIALER_PACKAGE_NAME = "com.htc.contacts";
    private static String mCacheHtcDialerPackageName = null;

    @SuppressWarnings("unused")
    public static final String obtainHtcDialerPackageName(Context context) {
        return DEFAULT_DIALER_PACKAGE_NAME;
    }

    @SuppressWarnings("unused")
    private static boolean confirmHtcDialerPackage(Context context) {
        boolean isHtcDialerSupportPackageContext = false;
        if (null != context) {
            try {
                // createPackageContext throws NameNotFoundException when the package is not
                // installed; the catch leaves the result false. The flags load the package's code
                // and skip the security check.
                Context pkgContext = context.createPackageContext(HTC_DIALER_PACKAGE_NAME,
                        Context.CONTEXT_INCLUDE_CODE
                                | Context.CONTEXT_IGNORE_SECURITY);
                if (null != pkgContext) {
                    isHtcDialerSupportPackageContext = true;
                } else {
                    isHtcDialerSupportPackageContext = false;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return isHtcDialerSupportPackageContext;
    }
}
