/*
 * Permission activity for the contacts screens: they need contacts read access, and ask for the
 * phone and call-log access that their calling and history rows use.
 */
package com.htc.contacts.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

public class RequestPermissionsActivity extends RequestPermissionsActivityBase {

    private static String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS
    };

    private static String[] DESIRED_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS
            , Manifest.permission.CALL_PHONE
            , Manifest.permission.READ_CALL_LOG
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
                RequestPermissionsActivity.class);
    }

    /** True when contacts read access is granted; starts nothing. */
    public static boolean preCheckPermissions(Context context) {
        return hasPermissions(context, REQUIRED_PERMISSIONS);
    }
}
