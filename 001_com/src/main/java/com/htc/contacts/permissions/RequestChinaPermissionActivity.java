/*
 * Requests location and camera permissions at runtime for whichever of them are still missing,
 * then closes itself once the user answers. If every required permission was granted, it first
 * calls copyAndInitTouchPal on the PeopleApp instance and then finishes without a closing
 * animation.
 */
package com.htc.contacts.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Trace;
import android.util.Log;

import com.htc.contacts.PeopleApp;

import java.util.ArrayList;
import java.util.Arrays;

public class RequestChinaPermissionActivity extends Activity {
    private static final String TAG = "RequestChinaPermissionActivity";

    private static final int PERMISSIONS_REQUEST_ALL_PERMISSIONS = 1;

    /**
     * The required list decides whether a denial counts as a failure, while the desired list
     * decides what is asked for; here both hold the same two permissions.
     */
    private static String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA
    };

    private static final String[] DESIRED_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestPermissions throws when nothing is left to ask for; that exception is logged
        // here and the activity closes.
        try {
            requestPermissions();
        } catch (Exception e) {
            Log.v(TAG, "Request permission", e);
            finish();
        }
    }

    protected String[] getRequiredPermissions() {
        return REQUIRED_PERMISSIONS;
    }

    protected String[] getDesiredPermissions() {
        return DESIRED_PERMISSIONS;
    }

    /**
     * Starts this activity without checking current grants; it returns false only for a null
     * context.
     */
    public static boolean startPermissionActivity(final Context context) {
        if (context != null) {
            final Intent intent = new Intent(context, RequestChinaPermissionActivity.class);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    private void requestPermissions() {
        Trace.beginSection("requestPermissions");
        try {
            final ArrayList<String> permissionsList = new ArrayList<String>();
            for (final String permission : getDesiredPermissions()) {
                // Only permissions that are not already granted go into the request.
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(permission);
                }
            }
            Log.v(TAG, "ooo requestPermissions unsatisfiedPermissions.size(): " + permissionsList.size());
            if (permissionsList.size() != 0) {
                final String[] permissions = permissionsList.toArray(new String[permissionsList.size()]);
                requestPermissions(permissions, PERMISSIONS_REQUEST_ALL_PERMISSIONS);
            } else {
                // All permissions are satisfied, so no need to request again.
                throw new RuntimeException("Request permission activity was called even" +
                        " though all permissions are satisfied.");
            }
        } finally {
            Trace.endSection();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions,
            final int[] grantResult) {
        final boolean isAllGranted = isAllGranted(permissions, grantResult);

        if (isAllGranted) {
            Log.v(TAG, "Request permission finished");
            PeopleApp peopleApp = PeopleApp.getInstance();
            if (peopleApp != null) {
                Log.v(TAG, "Request permission finished and initial touchpal");
                peopleApp.copyAndInitTouchPal();
            }
            finish();
            // Passing 0 and 0 removes the closing transition.
            overridePendingTransition(0, 0);
        } else {
            // After a denial the activity closes without the PeopleApp call.
            finish();
        }
    }

    /**
     * Only a denied required permission fails the check, and a denied desired-only permission is
     * ignored. The loop indexes grantResult by the position in permissions, and empty arrays give
     * true.
     */
    private boolean isAllGranted(final String[] permissions, final int[] grantResult) {
        for (int i = 0; i < permissions.length; i++) {
            if (grantResult[i] != PackageManager.PERMISSION_GRANTED &&
                    isPermissionRequired(permissions[i])) {
                return false;
            }
        }
        return true;
    }

    private boolean isPermissionRequired(String permissions) {
        return Arrays.asList(getRequiredPermissions()).contains(permissions);
    }
}
