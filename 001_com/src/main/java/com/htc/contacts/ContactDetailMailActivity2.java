/*
 * Opens a mail-related contact detail screen by showing the action bar and attaching a
 * ContactDetailMailFragment through jumpToDefaultPanel.
 */
package com.htc.contacts;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.fragment.ContactDetailMailFragment;

public class ContactDetailMailActivity2 extends BaseMainActivity {

    private static final String TAG = "ContactDetailMailActivity2";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().show();
        if (DEBUG)  Log.d(TAG, "onCreate:"+getIntent());
        
        if (DEBUG)  Log.d(TAG, "onCreate:"+this);
 
        jumpToDefaultPanel();
    }
    
    @Override
    protected void requestFeatureAtBegin() {
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
    }
    
    protected void jumpToDefaultPanel()
    {
        if (DEBUG)  Log.d(TAG, "jumpToDefaultPanel:" + getIntent());
        
        FragmentManager fragmentManager = getFragmentManager();
        
        ContactDetailMailFragment pagerFragment = (ContactDetailMailFragment) fragmentManager
                .findFragmentById(id);
        // Adds the fragment only when none is attached, so a recreated activity keeps the one
        // restored by the fragment manager.
        if (pagerFragment == null) { 
            FragmentTransaction tx = fragmentManager.beginTransaction();
            tx.add(id, new ContactDetailMailFragment(), TAG);
            tx.commit();
        }
        
        setContentView(mContentView);
    }

}
