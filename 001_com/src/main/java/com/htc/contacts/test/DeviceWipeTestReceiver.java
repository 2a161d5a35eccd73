/*
 * Receives device-wipe query broadcasts and hands them to DeviceWipeIntentService, copying the
 * action and any non-null QUERY and QUERY_ID extras. For the preference-settings query, it also
 * adds this app's package name to the PACKAGE_LIST in the broadcast's result extras, so the list
 * gathers each package that answers. Nothing is started when the intent is null or the device-wipe
 * feature is off.
 */
package com.htc.contacts.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.htc.contacts.util.FeatureUtil;

import java.util.ArrayList;

public class DeviceWipeTestReceiver extends BroadcastReceiver{
    private final static String TAG = "DeviceWipeTestReceiver";
    
    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    protected static final boolean SECURITY_DEBUG = false;

    
    private static final String BROADCAST_INTENT_QUERY_PREFERENCE_SETTINGS = "com.htc.devicewipe.action.QUERY_PREFERENCE_SETTINGS";
    private static final String KEY_QUERY= "QUERY";// Query field
    private static final String KEY_QID = "QUERY_ID";// Query id field
    private static final String KEY_PACKAGE_LIST = "PACKAGE_LIST";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null || !FeatureUtil.isSupportDeviceWipe()) return;
       
        String action = intent.getAction();
        if (DEBUG) Log.d(TAG, "onReceive = " + action);
        String query = intent.getStringExtra(KEY_QUERY);
        String query_id = intent.getStringExtra(KEY_QID);      
             
        Intent serviceIntent = new Intent(context, DeviceWipeIntentService.class);
        serviceIntent.setAction(action);      
        // Only non-null extras are copied, so the service sees a missing extra as null, not as an
        // empty value.
        if(query != null) serviceIntent.putExtra(KEY_QUERY, query);
        if(query_id != null) serviceIntent.putExtra(KEY_QID, query_id);
        
        if(action.equals(BROADCAST_INTENT_QUERY_PREFERENCE_SETTINGS)){
            ArrayList<String> packageNames;
            String packageName = context.getPackageName();
            // getResultExtras(true) returns the result bundle of the ordered broadcast, so the
            // package list added to by earlier receivers is extended, not replaced.
            Bundle bundle = getResultExtras(true);
            // The first receiver of the ordered broadcast finds no list yet.
            packageNames = bundle == null ? null : bundle.getStringArrayList(KEY_PACKAGE_LIST);
            if (packageNames == null) {
                packageNames = new ArrayList<String>();
            }
            packageNames.add(packageName);
            if(bundle!= null){
                bundle.putStringArrayList(KEY_PACKAGE_LIST, packageNames);
            }
            // Writes the extended list back, so receivers later in the ordered broadcast see this
            // package in PACKAGE_LIST.
            setResultExtras(bundle);
        }     
        context.startService(serviceIntent);       
    }
    
}
