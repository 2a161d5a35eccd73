/*
 * Hosts the call-log picker: once permissions are granted, it shows the action bar and attaches a
 * CallLogDataPickerFragment. If a permission request activity was started instead, none of this
 * setup runs. jumpToDefaultPanel adds the fragment only when none is already in container id, then
 * sets mContentView as the content view.
 */
package com.htc.contacts.cmcc_volte_rcs.picker;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.permissions.RequestPermissionsActivity;

/**
 * An activity that lets the user pick one or more phone numbers
 * from their call log.
 */
public class CallLogDataPicker extends BaseMainActivity {
    private static final String TAG =  "CallLogDataPicker";

    @SuppressWarnings("javadoc")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!RequestPermissionsActivity.startPermissionActivity(this)){
            getActionBar().show();
            if(DEBUG) {Log.d(TAG, "onCreate:"+getIntent());}
            if(DEBUG) {Log.d(TAG, "onCreate:"+this);}
            jumpToDefaultPanel();
        }
    }
    
    @SuppressWarnings("javadoc")
    protected void jumpToDefaultPanel(){
        if(DEBUG) {Log.d(TAG, "jumpToDefaultPanel:"+getIntent());}
        FragmentManager fm = getFragmentManager();
        // Looking the fragment up first keeps a recreated activity, whose fragment manager has
        // restored the old fragment, from getting a second copy.
        CallLogDataPickerFragment pagerFragment = (CallLogDataPickerFragment)fm.findFragmentById(id);
        if(null == pagerFragment){
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(id, new CallLogDataPickerFragment(), TAG);
            transaction.commit();
        }
        // The content view is told not to fit system windows before it is set as the content.
        if(mContentView != null ) {
            mContentView.setFitsSystemWindows(false);
        }
        this.setContentView(mContentView);
    }
}
