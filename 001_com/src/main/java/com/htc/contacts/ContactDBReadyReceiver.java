/*
 * Receives the contacts-database-ready broadcast and does nothing but log its arrival when debug
 * logging is on.
 */
package com.htc.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.htc.contacts.util.FeatureUtil;

public class ContactDBReadyReceiver extends BroadcastReceiver {
    private final static String TAG = "ContactDBReadyReceiver";
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DEBUG) {
            Log.v(TAG, "People received Contact DB Ready Intent");
        }
    }
}
