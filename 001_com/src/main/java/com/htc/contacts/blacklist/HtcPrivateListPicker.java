/*
 * Hosts HtcPrivateListPickerFragment, the screen that HtcPrivateListFragment launches for a result
 * when adding or removing private contacts. onCreate shows the action bar and calls
 * jumpToDefaultPanel. That method adds the fragment to container id only when the container is
 * empty, then sets mContentView as the content.
 */
package com.htc.contacts.blacklist;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import com.htc.contacts.app.BaseMainActivity;

public class HtcPrivateListPicker extends BaseMainActivity {

    protected final String TAG = "HtcPrivateListPicker";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        actionBar .show();
        if(DEBUG)Log.d(TAG,"onCreate:"+getIntent());
        if(DEBUG)Log.d(TAG,"onCreate:"+this);
        jumpToDefaultPanel();
    }

    protected void jumpToDefaultPanel() {
        if(DEBUG)Log.d(TAG,"jumpToDefaultPanel:"+getIntent());
        FragmentManager fm = getFragmentManager();
        // Looks up the fragment by container id, so a fragment restored after recreation is reused
        // instead of being added twice.
        HtcPrivateListPickerFragment pagerFragment = (HtcPrivateListPickerFragment) fm.findFragmentById(id);
        
        if(pagerFragment == null) {    
            FragmentTransaction tx = fm.beginTransaction();
            tx.add(id , new HtcPrivateListPickerFragment(), TAG);
            tx.commit();
        }
        // When mContentView is null, only the setFitsSystemWindows call is skipped before
        // setContentView.
        if(mContentView!=null)mContentView.setFitsSystemWindows(false);
        setContentView(mContentView);
    }
    
    protected void jumpToAddingGroupPanel(){
        if (DEBUG) Log.d(TAG,"jumpToAddingGroupPanel:"+getIntent());
        FragmentManager fm = getFragmentManager();
        ManageContactListSearchCarouselFragment pagerFragment = (ManageContactListSearchCarouselFragment) fm.findFragmentById(id);
        if(pagerFragment == null){
          // The separate tag keeps this fragment distinct from the one jumpToDefaultPanel adds
          // under TAG.
          String secondTAG = TAG + "second";
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(id , new ManageContactListSearchCarouselFragment(), secondTAG );
                ft.commit();
        }
        setContentView(mContentView);
    }
}
