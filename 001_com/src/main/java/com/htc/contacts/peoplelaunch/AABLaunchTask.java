/*
 * Launch task that starts the AAB startup activity, but only when ContactsUtils reports AAB
 * provision mode. It returns whether that activity was started. Pausing and finishing need no
 * work.
 */
package com.htc.contacts.peoplelaunch;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;

public class AABLaunchTask extends PeopleLaunchUITask {
    private final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    /**
     * Starts the AAB launch activity if the device is in AAB provision mode.
     */
    @Override
    public boolean onTaskStart(Context context, boolean isPeopleFirstLaunch) {
        // case 1: AAB mode
        boolean isShown = false;

        boolean isAABProvisionMode = ContactsUtils
                .isAABProvisionMode(context);

        if (DEBUG)
            Log.d(TAG, "onResume, isAABProvisionMode: "
                    + isAABProvisionMode);
        if (isAABProvisionMode) {
            if (DEBUG)
                Log.d(TAG,
                        "onResume, Start activity for AAB startup event...");

            Intent aab_intent = ContactsUtils
                    .obtainAABLaunchFromPeopleIntent();
            // Any exception from startActivity is logged and swallowed, so isShown stays false and
            // the caller gets false instead of a crash.
            try {
                context.startActivity(aab_intent);
                isShown = true;
            } catch (Exception ex) {
                Log.v(TAG, "start activity :" + ex);
            }
        }
        // False either when the device is not in AAB provision mode or when the launch threw.
        return isShown;
    }

    @Override
    protected void onTaskPaused() {
        // do nothing.
    }

    @Override
    protected void onTaskFinished() {
        // do nothing.
    }
}
