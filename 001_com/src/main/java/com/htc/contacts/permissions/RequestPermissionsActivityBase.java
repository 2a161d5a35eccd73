/*
 * Shared flow for activities that ask for runtime permissions on behalf of another activity and
 * then relaunch it. startPermissionActivity starts the subclass with the caller's intent attached
 * when a required permission is missing. onCreate requests the missing desired permissions.
 * onRequestPermissionsResult then relaunches the saved intent, opens a follow-up screen built by
 * the permission helper, or gives up. Subclasses supply the permission lists and can change the
 * helper type, car-mode styling and whether to close on denial.
 */
package com.htc.contacts.permissions;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Trace;
import android.provider.Settings;
import android.util.Log;

import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.htc_permissions.PermissionHelper;
import com.htc.contacts.htc_permissions.PermissionHelperInterface;
import com.htc.contacts.htc_permissions.PermissionsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contactssub.R;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class RequestPermissionsActivityBase extends Activity {

    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    private static final String TAG = "RequestPermissionsActivityBase";

    /**
     * Permissions whose denial blocks relaunching the previous activity.
     */
    protected abstract String[] getRequiredPermissions();

    /**
     * Permissions that are actually requested when missing.
     */
    protected abstract String[] getDesiredPermissions();

    /**
     * Uses helper type 1 by default; subclasses may return another type.
     */
    protected PermissionHelperInterface initPermissionHelper() {
        return PermissionHelper.PermissionHelperFactory.getPermissionHelper(1);
    }

    protected boolean shouldFinishSelfNowIfNotGranted() {
        return false;
    }

    protected boolean isCarMode() {
        return false;
    }

    private static final int PERMISSIONS_REQUEST_ALL_PERMISSIONS = 1;

    public static final String PREVIOUS_ACTIVITY_INTENT="previous_intent";

    /**
     * Intent of the activity that sent the user here; it is relaunched once every required
     * permission is granted.
     */
    private Intent mPreviousActivityIntent;

    /**
     * Created in requestPermissions, or created late in onRequestPermissionsResult when it is
     * still null there.
     */
    private PermissionHelperInterface mPermissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreviousActivityIntent= (Intent)getIntent().getExtras().get(PREVIOUS_ACTIVITY_INTENT);
        // Requesting only on a fresh start keeps a recreated activity from opening a second
        // request.
        if(savedInstanceState==null)
        {
            try {
                requestPermissions();
            } catch (Exception e) {
                Log.v(TAG, "Request permission", e);
            }
        }
    }


    /**
     * Returns true when it started the permission activity, which tells the caller to stop its own
     * setup. The caller's intent is attached so the caller can be restarted after a grant.
     */
    protected static boolean startPermissionActivity(Activity activity
            ,String[] requiredPermission, Class<?> reqPermissionActivity) {
        if (!hasPermissions(activity, requiredPermission)) {
            final Intent intent = new Intent(activity, reqPermissionActivity);
            intent.putExtra(RequestPermissionsActivityBase.PREVIOUS_ACTIVITY_INTENT
                    ,activity.getIntent());
            activity.startActivity(intent);
            // A BaseMainActivity caller is also told to finish, since the saved intent relaunches
            // it after a grant.
            if (BaseMainActivity.class.isInstance(activity)) {
                ((BaseMainActivity) activity).permissionDenyAndFinshActivity();
            }
            return true;
        } else {
            return false;
        }
    }

    private static final int REQUEST_PERMISSION_HTC_CODE = 103;

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions,
            final int[] grantResult) {

        // The helper can be null here if onCreate skipped the request; if creating it fails it
        // stays null, and only the plain denial branch can run.
        if (mPermissionHelper == null) {
            try {
                mPermissionHelper = initPermissionHelper();
            } catch (Exception e) {
                Log.v(TAG, "Request permission", e);
            }
        }

        final boolean isAllGranted = isAllGranted(permissions, grantResult);

        if (isAllGranted) {
            if (mPreviousActivityIntent != null) {
                // FLAG_ACTIVITY_NO_ANIMATION together with overridePendingTransition(0, 0) hands
                // back to the previous activity with no visible transition.
                mPreviousActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(mPreviousActivityIntent);
            }
            finish();
            overridePendingTransition(0, 0);
        } else if (mPermissionHelper != null
                && mPermissionHelper.checkRequestPermissionsResult(this,
                        permissions, grantResult)) {
            if (DEBUG) {
                Log.v(TAG, "ooo3 onRequestPermissionsResult not granted permission: "
                        + mPermissionHelper.getNotGrantedString());
            }

            // The helper judged that this denial needs its follow-up screen; that screen's answer
            // returns through onActivityResult with request code 103.
            startActivityForResult(
                    PermissionsUtils.getHtcPermissionRequestIntent(getString(R.string.app_contacts_label),
                            mPermissionHelper.getNotGrantedStrings(),
                            mPermissionHelper.getRequestUiStyle(), isCarMode()),
                    REQUEST_PERMISSION_HTC_CODE);
        } else {
            // Otherwise the activity stays open unless the subclass asks to close on denial.
            if (shouldFinishSelfNowIfNotGranted()) {
                finish();
            }
        }
    }

    /**
     * Only a denied required permission fails the check; empty arrays give true.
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

    private void requestPermissions() {
        Trace.beginSection("requestPermissions");
        try {
            final ArrayList<String> permissionsList = new ArrayList<String>();
            for (final String permission : getDesiredPermissions()) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(permission);
                }
            }
            if (DEBUG) {
                Log.v(TAG, "ooo requestPermissions unsatisfiedPermissions.size(): "
                        + permissionsList.size());
            }
            if (permissionsList.size() != 0) {
                final String[] permissions = permissionsList.toArray(new String[permissionsList
                        .size()]);
                // The helper is created and shown the same array that is requested just below.
                mPermissionHelper = initPermissionHelper();
                if (mPermissionHelper != null) {
                    mPermissionHelper.checkCandidates(this, permissions);
                }

                requestPermissions(permissions, PERMISSIONS_REQUEST_ALL_PERMISSIONS);
            } else {
                // All permissions are satisfied, so no need to request again.
                throw new RuntimeException(
                        "Request permission activity was called even though all permissions are satisfied.");
            }
        } finally {
            Trace.endSection();
        }
    }

    /**
     * True only if every listed permission is granted; an empty array gives true.
     */
    protected static boolean hasPermissions(Context context, String[] neededPermissions) {
        Trace.beginSection("hasPermission");
        try {
            for (String neededPermission : neededPermissions) {
                if (context.checkSelfPermission(neededPermission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } finally {
            Trace.endSection();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PERMISSION_HTC_CODE:
            // RESULT_OK from the follow-up screen opens this package's app details settings. If
            // that screen cannot be found, the general application list opens instead.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    startActivity(PermissionsUtils.getApplicationDetailsSettingsIntent("com.htc.contacts"));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                }
            }
            // This activity closes after any answer from the follow-up screen, whether or not
            // settings were opened.
            finish();
            break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

}
