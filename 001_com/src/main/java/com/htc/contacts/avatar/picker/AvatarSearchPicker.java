/*
 * Hosts the avatar search carousel. onCreate shows the action bar and calls jumpToDefaultPanel.
 * That method adds an AvatarSearchCarouselFragment to the container only if none is there, then
 * installs mContentView as the content.
 */
package com.htc.contacts.avatar.picker;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import com.htc.contacts.app.BaseMainActivity;

public class AvatarSearchPicker extends BaseMainActivity {
    private static final String TAG = "AvatarSearchPicker";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().show();
        if (DEBUG) Log.d(TAG, "onCreate this:" + this + ", getIntent(): " + getIntent());
        jumpToDefaultPanel();
	}
	protected void jumpToDefaultPanel() {
		if(DEBUG) Log.d(TAG, "jumpToDefaultPanel:"+getIntent());
        FragmentManager fm = getFragmentManager();
        AvatarSearchCarouselFragment pagerFragment = (AvatarSearchCarouselFragment) fm.findFragmentById(id);
        // After re-creation the fragment manager can already hold the restored fragment, so one is
        // added only when none is found, which avoids a duplicate.
        if (pagerFragment == null) {
            FragmentTransaction tx = fm.beginTransaction();
            AvatarSearchCarouselFragment newPagerFragment = new AvatarSearchCarouselFragment();
            tx.add(id, newPagerFragment, TAG);
            tx.commit();
        }
        setContentView(mContentView);
	}

}
