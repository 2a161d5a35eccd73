/*
 * Hosts the VIP candidate picker and chooses its fragment from the launching intent. With
 * PICKER_CONTAIN_GROUP set to true it adds a ManageContactListSearchCarouselFragment; otherwise it
 * adds an HtcVipListPickerFragment. Either way it adds to container id only when no fragment is
 * already there, so a recreated activity keeps its restored fragment, and then it sets
 * mContentView.
 */
package com.htc.contacts.blacklist;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.htc.contacts.app.BaseMainActivity;

public class HtcVipListPicker extends BaseMainActivity {

    protected final String TAG = "HtcVipListPicker";
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getActionBar().show();

        Intent intent = getIntent();
        // A missing intent or missing extra falls back to the default picker.
        if (intent != null && intent.getBooleanExtra("PICKER_CONTAIN_GROUP", false)) {
        	jumpToAddingGroupPanel();
        } else {
        	jumpToDefaultPanel();
        }
    }

    protected void jumpToDefaultPanel() {
        if (DEBUG) Log.d(TAG, "jumpToDefaultPanel:"+getIntent());

        FragmentManager fm = getFragmentManager();
        HtcVipListPickerFragment pagerFragment = (HtcVipListPickerFragment) fm
                .findFragmentById(id);
        if (pagerFragment == null) {
        	FragmentTransaction tx = fm.beginTransaction();
            tx.add(id, new HtcVipListPickerFragment(), TAG);
            tx.commit();
        }
        // Only this path turns off system-window fitting on the content view.
        if (mContentView != null) {
            mContentView.setFitsSystemWindows(false);
        }
        setContentView(mContentView);
    }
    
    protected void jumpToAddingGroupPanel() {
        if (DEBUG) Log.d(TAG, "jumpToAddingGroupPanel:"+getIntent());
        FragmentManager fm = getFragmentManager();
        ManageContactListSearchCarouselFragment pagerFragment = (ManageContactListSearchCarouselFragment) fm
                .findFragmentById(id);
        if (pagerFragment == null) {
            FragmentTransaction tx = fm.beginTransaction();
            // A separate tag keeps the two fragment kinds apart in the fragment manager.
            String secondTAG = TAG + "second";
            tx.add(id, new ManageContactListSearchCarouselFragment(), secondTAG);
            tx.commit();
        }
        setContentView(mContentView);
    }
}
