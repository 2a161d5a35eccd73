/*
 * Hosts the picker and chooses its content by the PICKER_CONTAIN_GROUP extra: the carousel
 * fragment when set, otherwise HtcGroupBlackListFragment. Each path adds its fragment into
 * container id only if none is already there, then shows mContentView. The public extra keys name
 * the result fields that the list fragment writes before finishing.
 */
package com.htc.contacts.blacklist;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.htc.contacts.app.BaseMainActivity;

public class HtcGroupBlackListPicker extends BaseMainActivity {
    protected final String TAG = "HtcGroupBlackListPicker";
    /**
     * Key for the chosen contact IDs in the result intent.
     */
    public static final String EXTRA_OUT_SELECTED_ID = "SELECTED_ID";
    /**
     * Key for the chosen number IDs, present only in delete mode.
     */
    public static final String EXTRA_BLOCK_SELECTED_ID = "SELECTED_BLOCKED_ID";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().show();
        Intent intent = getIntent();
        // A null intent or missing extra falls back to the default panel.
        final boolean isContainGroup = intent != null && intent.getBooleanExtra("PICKER_CONTAIN_GROUP", false);
        if (isContainGroup) {
            jumpToAddingGroupPanel();
        } else {
            jumpToDefaultPanel();
        }
    }

    protected void jumpToDefaultPanel() {
        if (DEBUG) Log.d(TAG, "jumpToDefaultPanel:" + getIntent());
        String tag = "HtcGroupBlackListPicker";
        FragmentManager fragmentManager = getFragmentManager();
        // The lookup keeps a recreated activity from adding a second fragment, since the
        // FragmentManager restores fragments it already holds.
        HtcGroupBlackListFragment pagerFragment = (HtcGroupBlackListFragment) fragmentManager.findFragmentById(id);
        if(pagerFragment == null) {
            FragmentTransaction transcation = fragmentManager.beginTransaction();
            transcation.add(id, new HtcGroupBlackListFragment(), tag);
            transcation.commit();
        }
        // Only the default panel turns off system-window fitting on the content view.
        if (mContentView != null) {
            mContentView.setFitsSystemWindows(false);
        }
        setContentView(mContentView);
    }

    protected void jumpToAddingGroupPanel() {
        if (DEBUG) Log.d(TAG, "jumpToAddingGroupPanel:" + getIntent());
        String tag = HtcGroupBlackListPicker.class.getSimpleName();
        FragmentManager fragmentManager = getFragmentManager();
        ManageContactListSearchCarouselFragment pagerFragment = (ManageContactListSearchCarouselFragment) fragmentManager.findFragmentById(id);
        if(pagerFragment == null) {
            FragmentTransaction transcation = fragmentManager.beginTransaction();
            // This panel uses the class name plus "_second" as its fragment tag.
            transcation.add(id, new ManageContactListSearchCarouselFragment(), tag + "_second");
            transcation.commit();
        }
        setContentView(mContentView);
    }
}
