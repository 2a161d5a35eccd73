/*
 * Shows a contact's call history by hosting one ContactDetailCallHistoryFragment in the base
 * activity's container, with the action bar enabled and shown. onCreate calls jumpToDefaultPanel,
 * which adds the fragment only when the container is empty, so a recreated activity keeps its
 * restored one, and then sets the content view.
 */
package com.htc.contacts;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.fragment.ContactDetailCallHistoryFragment;

public class ContactDetailCallHistoryActivity2 extends BaseMainActivity {
	private static final String TAG = "ContactDetailCallHistoryActivity2";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().show();
		if (DEBUG) {
			Log.d(TAG, "onCreate:" + getIntent());
		}
		if (DEBUG) {
			Log.d(TAG, "onCreate:" + this);
		}
		jumpToDefaultPanel();
		setNeedIpDialItems(true);
	}
	@Override
	protected void requestFeatureAtBegin() {
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
	}

	protected void jumpToDefaultPanel() {
		if (DEBUG) {
			Log.d(TAG, "jumpToDefaultPanel:" + getIntent());
		}
		FragmentManager fm = getFragmentManager();
		final ContactDetailCallHistoryFragment pagerFragment = (ContactDetailCallHistoryFragment) fm
				.findFragmentById(id);
		if (pagerFragment == null) {
			FragmentTransaction tx = fm.beginTransaction();
			int containerId;
			ContactDetailCallHistoryFragment newFragment;
			containerId = id;
			newFragment = new ContactDetailCallHistoryFragment();
			tx.add(containerId, newFragment, TAG);
			tx.commit();
		}

		setContentView(mContentView);
	}
}
