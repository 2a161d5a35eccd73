/*
 * Permission activity for the dialer that asks only for call-log read access. It uses the base
 * class's default helper and stays open after a denial.
 */
package com.htc.contacts.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

public class RequestPermissionsActivityDialer extends RequestPermissionsActivityBase {

    private static String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_CALL_LOG
    };

    private static String[] DESIRED_PERMISSIONS = {
            Manifest.permission.READ_CALL_LOG
    };

    @Override
    protected String[] getRequiredPermissions() {
        return REQUIRED_PERMISSIONS;
    }

    @Override
    protected String[] getDesiredPermissions() {
        return DESIRED_PERMISSIONS;
    }

    public static boolean startPermissionActivity(Activity activity) {
        return startPermissionActivity(activity, REQUIRED_PERMISSIONS,
                RequestPermissionsActivityDialer.class);
    }

    /**
     * Lets a caller check the grant without starting any activity; true only when call-log read
     * access is granted.
     */
    public static boolean preCheckPermissions(Context context) {
        return hasPermissions(context, REQUIRED_PERMISSIONS);
    }
}
