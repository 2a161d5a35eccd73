/*
 * Hosts HtcDeleteBlockCallFragment as the selection screen that HtcCallLogBlackListFragment starts
 * from its delete menu item. onCreate shows the action bar and attaches the fragment to container
 * id once, keeping one the fragment manager already holds, then shows mContentView.
 */
package com.htc.contacts.blacklist;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import com.htc.contacts.app.BaseMainActivity;

public class HtcDeleteBlockCallActivity extends BaseMainActivity {
    protected final String TAG = "HtcDeleteBlockCallActivity";

    public static final String ACTION_DELETE_BLOCK_CALL = "com.htc.contacts.DELETE_BLOCK_CALL";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().show();
        if (DEBUG){
            Log.d(TAG,"onCreate:"+getIntent());
        }
        if (DEBUG){
            Log.d(TAG,"onCreate:"+this);
        }
        jumpToDefaultPanel();
    }

    protected void jumpToDefaultPanel(){
        if (DEBUG){
            Log.d(TAG,"jumpToDefaultPanel:"+getIntent());
        }
        FragmentManager fragmentManager = getFragmentManager();
        HtcDeleteBlockCallFragment pagerFragment =
                (HtcDeleteBlockCallFragment) fragmentManager.findFragmentById(id);
        if (pagerFragment == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            HtcDeleteBlockCallFragment deleteFragment =
                    new HtcDeleteBlockCallFragment();
            ft.add(id, deleteFragment, TAG);
            ft.commit();
        }
        // System window fitting is turned off on the content view before it is set, and only when
        // that view exists.
        if(mContentView != null){
            mContentView.setFitsSystemWindows(false);
        }
        setContentView(mContentView);
    }
}
