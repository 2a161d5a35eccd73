/*
 * Hosts the voicemail deletion screen: on creation it shows the action bar, attaches a
 * HtcDeleteVoicemailFragment to the inherited container id, and then installs the inherited
 * content view.
 */
package com.htc.contacts.voicemail;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.htc.contacts.app.BaseMainActivity;

public class HtcDeleteVoicemailActivity extends BaseMainActivity {

    public static final String ACTION_DELETE_VVM = "com.htc.contacts.DELETE_VVM";

    protected final String TAG = HtcDeleteVoicemailActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().show();
        Intent intent = getIntent();
        if (DEBUG) Log.d(TAG, "onCreate:" + intent);

        if (DEBUG) Log.d(TAG, "onCreate:" + this);
        jumpToDefaultPanel();
    }

    protected void jumpToDefaultPanel() {
        if (DEBUG) Log.d(TAG, "jumpToDefaultPanel:" + getIntent());
        HtcDeleteVoicemailFragment mPagerFragment = null;
        // A fragment the fragment manager restored after the activity was recreated is reused, so
        // a new one is added only when none is found and two copies never stack in the container.
        mPagerFragment = (HtcDeleteVoicemailFragment) getFragmentManager().findFragmentById(id);

        if (mPagerFragment == null) {
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            mPagerFragment = new HtcDeleteVoicemailFragment();
            trans.add(id, mPagerFragment, TAG);
            trans.commit();
        }
        // System-window fitting is turned off before the content view is installed, and the view
        // is installed whether or not a new fragment was added.
        if (mContentView != null) mContentView.setFitsSystemWindows(false);
        setContentView(mContentView);
    }

}
