/*
 * Hosts the conference call list fragment.
 */
package com.htc.contacts.cmcc_volte_rcs;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import com.htc.contacts.app.BaseMainActivity;

/**
 * Hosts HtcViewConCallListFragment.
 */
public class HtcViewConCallListActivity extends BaseMainActivity {
    private static final String TAG = "HtcViewConCallListActivity";

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getActionBar().show();
        if (DEBUG) Log.d(TAG, "onCreate:"+getIntent());
        if (DEBUG) Log.d(TAG, "onCreate:"+ this);

        // The fragment and content view are set up before the IP dial items flag is set.
        jumpToDefaultPanel();
        setNeedIpDialItems(true);
    }

    protected void jumpToDefaultPanel() {
        if (DEBUG) Log.d(TAG, "jumpToDefaultPanel:"+getIntent());
        FragmentManager fm = getFragmentManager();
        // A fragment already attached to the container, for example after the activity is
        // recreated, is reused so that a second copy is not added.
        HtcViewConCallListFragment pagerFragment = (HtcViewConCallListFragment) fm.findFragmentById(id);
        if (pagerFragment == null) {
            FragmentTransaction tx = fm.beginTransaction();
            tx.add(id, new HtcViewConCallListFragment(), TAG);
            tx.commit();
         }

         // The content view is kept from fitting system windows before it is set.
         if (mContentView != null) {
             mContentView.setFitsSystemWindows(false);
         }
         // This runs whether or not a fragment was added.
         setContentView(mContentView);
    }
}
