/*
 * Permission activity for car mode that asks for contacts and call-log read access. It uses helper
 * type 2, car-mode styling for the follow-up screen, and closes itself as soon as a required
 * permission is denied.
 */
package com.htc.contacts.permissions;

import android.Manifest;
import android.app.Activity;

import com.htc.contacts.htc_permissions.PermissionHelper;
import com.htc.contacts.htc_permissions.PermissionHelperInterface;

public class RequestPermissionsActivityCarMode extends RequestPermissionsActivityBase {

    private static String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS
            , Manifest.permission.READ_CALL_LOG
    };

    private static String[] DESIRED_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS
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

    @Override
    protected PermissionHelperInterface initPermissionHelper() {
        return PermissionHelper.PermissionHelperFactory
                .getPermissionHelper(2);
    }

    @Override
    protected boolean shouldFinishSelfNowIfNotGranted() {
        return true;
    }

    @Override
    protected boolean isCarMode() {
        return true;
    }

    /**
     * Launches only when either permission is missing; a true result means the caller should not
     * continue its own setup.
     */
    public static boolean startPermissionActivity(Activity activity) {
        return startPermissionActivity(activity, REQUIRED_PERMISSIONS,
                RequestPermissionsActivityCarMode.class);
    }
}
