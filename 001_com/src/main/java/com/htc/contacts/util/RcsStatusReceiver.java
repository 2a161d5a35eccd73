/*
 * Listens for RCS service broadcasts and pushes their state into the static flags of RCSeUtils. A
 * status of 1 on SERVICE_STATUS stores the application context, saves the enabled flag and
 * reconnects the APIs. IMS_STATUS copies the registration flag, and SERVICE_UNREGISTRATION saves
 * the disabled flag.
 */
package com.htc.contacts.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.htc.contacts.PeopleApp;

public class RcsStatusReceiver extends BroadcastReceiver {
    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    protected static final boolean SECURITY_DEBUG = false;
    private static final String TAG = "HtcContacts RcsStatusReceiver";

    @Override
    public void onReceive(Context mContext, Intent intent) {
        if ((intent == null) || (intent.getAction() == null))
            return;

        if (intent.getAction().equals("com.htc.rcs.SERVICE_STATUS")) {
            // With a default of 3, an intent without the extra never matches the status 1 branch
            // below.
            int RCSServiceStatus = intent.getIntExtra("status", 3);
            if (DEBUG) Log.d(TAG, "onReceive " + intent.getAction() + " RCSServiceStatus = " + RCSServiceStatus);

            // need to re-register status here.
            if (RCSServiceStatus == 1) {
                if (PeopleApp.getInstance() != null && PeopleApp.getInstance().getApplicationContext() != null) {
                    // Order matters: refreshRCSeUtils() does nothing without a stored context, and
                    // initRCSeUtils returns early unless the enabled flag is already true.
                    RCSeUtils.setApplicationContext(PeopleApp.getInstance().getApplicationContext());
                    RCSeUtils.setRCSServiceStatus(true);
                    RCSeUtils.refreshRCSeUtils();
                } else {
                    if (DEBUG) Log.d(TAG, "PeopleApp.getInstance().getApplicationContext() is null");
                }
            }
        } else if (intent.getAction().equals("com.htc.rcs.IMS_STATUS")) {
            RCSeUtils.isRCSServiceRegistration = intent.getBooleanExtra("status", false);
            if (DEBUG) Log.d(TAG, "onReceive " + intent.getAction() + " isRCSServiceRegistration = " + RCSeUtils.isRCSServiceRegistration);
        } else if (intent.getAction().equals("com.htc.rcs.SERVICE_UNREGISTRATION")) {
            // Only the flag is cleared; existing API objects are left alone, but later
            // initRCSeUtils calls stop creating new ones.
            if (DEBUG) Log.d(TAG, "onReceive " + intent.getAction() + " RCSServiceUnregistration ");

            // need to un-register status here.
            RCSeUtils.setRCSServiceStatus( false );
        }
    }
}
