/*
 * Hosts a contact list search picker. If the permission helper does not take over, it shows the
 * action bar and attaches a ContactListSearchCarouselFragment through jumpToDefaultPanel. It keeps
 * no static state and never checks for a null intent.
 */
package com.htc.contacts;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.permissions.RequestPermissionsActivity;
import com.htc.contacts.picker.ContactListSearchCarouselFragment;

/*
 * Activity hosting the contact list search picker fragment.
 * 
 * */
public class ContactListSearchPicker2 extends BaseMainActivity {

    private static final String TAG = "ContactListSearchPicker2";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A true result skips all setup, so neither the action bar nor the fragment is set up in
        // that case.
        if (!RequestPermissionsActivity.startPermissionActivity(this)) {
            {
                // this statement is to show action bar always no matter in landscape or portrait mode
                getActionBar().show();
            }
            if (DEBUG)  Log.d(TAG, "onCreate:"+getIntent());
            
            if (DEBUG)  Log.d(TAG, "onCreate:"+this);
            
            jumpToDefaultPanel();
        }
    }
    
    protected void jumpToDefaultPanel()
    {
        if (DEBUG)  Log.d(TAG, "jumpToDefaultPanel:"+getIntent());
        
        FragmentManager fragmentManager = getFragmentManager();
        ContactListSearchCarouselFragment pagerFragment = (ContactListSearchCarouselFragment) fragmentManager
                .findFragmentById(id);
        // Added only when none is attached yet, which avoids a second copy after recreation with
        // restored fragments; the content view is set whether or not a new fragment was added.
        if (pagerFragment == null) {
            FragmentTransaction tx = fragmentManager.beginTransaction();
            tx.add(id, new ContactListSearchCarouselFragment(), TAG);
            tx.commit();
        }
        
        setContentView(mContentView);
    }
}
