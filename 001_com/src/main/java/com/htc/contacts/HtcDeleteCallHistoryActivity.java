/*
 * Activity that shows the call-history deletion screen by placing one HtcDeleteCallHistoryFragment
 * into the base activity's container and then setting the base class's content view.
 */
package com.htc.contacts;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import com.htc.contacts.app.BaseMainActivity;

public class HtcDeleteCallHistoryActivity extends BaseMainActivity  {
	protected final String TAG = "HtcDeleteCallHistoryActivity";

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().show();// always show ActionBar in this Activity
		if (DEBUG) Log.d(TAG, "onCreate:" + getIntent());
		if (DEBUG) Log.d(TAG, "onCreate:" + this);
		jumpToDefaultPanel();
	}

	protected void jumpToDefaultPanel() {
		if (DEBUG) Log.d(TAG, "jumpToDefaultPanel:" + getIntent());
        int id = this.id;
        FragmentManager fm = getFragmentManager();
        HtcDeleteCallHistoryFragment pagerFragment = (HtcDeleteCallHistoryFragment) fm
                .findFragmentById(id);
        // The fragment is added only when the container is empty, so a fragment the
        // FragmentManager restores after recreation is not duplicated.
        if (pagerFragment == null) {
        	FragmentTransaction ft = fm.beginTransaction() ;
        	ft.add(id, new HtcDeleteCallHistoryFragment(), TAG);
            ft.commit();
		}
		// mContentView comes from the base activity; it is adjusted and installed only after the
		// fragment transaction has been committed.
		if (mContentView != null) {
			mContentView.setFitsSystemWindows(false);
		}
        setContentView(mContentView);
    }
}
