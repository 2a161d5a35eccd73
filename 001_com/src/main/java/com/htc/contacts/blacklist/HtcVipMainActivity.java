/*
 * Entry activity for viewing the VIP list. It finishes unless it was launched with
 * VIEW_VIP_ACTION; otherwise it places a single HtcVipListFragment in the container, skipping the
 * add when a restored fragment already fills it.
 */
package com.htc.contacts.blacklist;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.htc.contacts.app.BaseMainActivity;

public class HtcVipMainActivity extends BaseMainActivity {

	private final static String TAG = "HtcVipMainActivity";
	public final static String VIEW_VIP_ACTION = "com.htc.contacts.VIEW_VIP";
	
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (DEBUG) Log.d(TAG, "onCreate:"+getIntent());
        
        getActionBar().show();
        
        // With a null intent neither branch runs, so the activity stays open with no content set.
        if (getIntent() != null) {
        	String action = getIntent().getAction();
        	
            if (HtcVipMainActivity.VIEW_VIP_ACTION.equals(action)) {
            	jumpToDefaultVIPPanel();
            } else {
            	finish();
            }
        }
       
    }

	@Override
	protected void requestFeatureAtBegin() {
		
		// The action bar feature is requested at window setup, before any content is set, which
		// requestFeature requires.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
	}

	protected void jumpToDefaultVIPPanel() {
        if (DEBUG) Log.d(TAG, "jumpToDefaultVIPPanel:"+getIntent());
        FragmentManager fm = getFragmentManager();
        HtcVipListFragment pagerFragment = (HtcVipListFragment) fm
                .findFragmentById(id);
        if (pagerFragment == null) {
        	FragmentTransaction tx = fm.beginTransaction();
            tx.add(id, new HtcVipListFragment(), TAG);
            tx.commit();
        }
        setContentView(mContentView);
    }
   
}
