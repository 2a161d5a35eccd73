/*
 * Hosts the conference number picker screen. onCreate first hands off to the permission request
 * flow and stops if that flow starts. It finishes when there is no intent, and otherwise adds a
 * ConferencePhoneDataPickerCarouselFragment to the container unless one is already there.
 * mIsDestroyed becomes true in onDestroy.
 */
package com.htc.contacts.picker;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.permissions.RequestPermissionsActivity;

public class ConferencePhoneEmailDataPicker extends BaseMainActivity{
	
	private static final String TAG = "ConferencePhoneEmailDataPicker";
    private boolean mIsDestroyed;

    public ConferencePhoneEmailDataPicker() {
        mIsDestroyed = false;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Once the permission screen is started, setup stops here, so neither the action bar nor
        // the fragment is set up.
        if (RequestPermissionsActivity.startPermissionActivity(this)) {
            return;
        }
		getActionBar().show();
		if (DEBUG) {
			Log.d( TAG, "onCreate:" + getIntent() );
		}
		if (getIntent() != null) {
			jumpToDefaultGroupPanel(); 
		} else {
			finish();
		}
    }
	
	@Override
    public void onResume() {
	    super.onResume();

	}
	
	@Override
    public void onDestroy() {
        mIsDestroyed = true;
        super.onDestroy();
    }
	
	protected void jumpToDefaultGroupPanel(){
		if (DEBUG) {
			Log.d( TAG, "jumpToDefaultGroupPanel:" + getIntent() );
		}
		FragmentManager fm = getFragmentManager();
		ConferencePhoneDataPickerCarouselFragment pagerFragment = (ConferencePhoneDataPickerCarouselFragment) fm.findFragmentById(id);
        // A fragment already in the container, such as one the FragmentManager restored after a
        // configuration change, is reused and not added twice.
        if (null == pagerFragment) { 
            FragmentTransaction tx = fm.beginTransaction();
            tx.add(id, new ConferencePhoneDataPickerCarouselFragment(), TAG);
            tx.commit();
        }
        
        // The content view is set after the transaction is queued; commit runs later, so the
        // fragment attaches afterwards.
        setContentView(mContentView);
	}
	

}
