/*
 * Entry activity for the blacklist screen. After base setup it hands off to the permission request
 * screen when needed. It accepts only intents carrying VIEW_BLICKLIST_ACTION and finishes on any
 * other action. It then places a BlacklistLayerCarouselFragment into container id and shows
 * mContentView.
 */
package com.htc.contacts.blacklist;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.permissions.RequestPermissionsActivity;

public class BlacklistMainActivity extends BaseMainActivity {
    private static final String TAG = "BlacklistMainActivity";
    public static final String VIEW_BLICKLIST_ACTION = "com.htc.contacts.VIEW_BLACK_LIST";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns early once the permission activity has been started, so no UI is set up in this
        // pass.
        if(RequestPermissionsActivity.startPermissionActivity(this)){
            return;
        }
            if (DEBUG){
                Log.d(TAG,"onCreate:"+getIntent());
            }
            getActionBar().show();

        // With a null intent the panel is never attached; only setNeedIpDialItems runs.
        if(getIntent() != null){
            String action=getIntent().getAction() ;
                        if (!VIEW_BLICKLIST_ACTION.equals(action)) {
                            finish();
                            return ;
                        }
            jumpToDefaultBlacklistPanel();
        }
        setNeedIpDialItems(true);
    }

    protected void jumpToDefaultBlacklistPanel(){
        if (DEBUG){
            Log.d(TAG,"jumpToDefaultBlacklistPanel: "+getIntent());
        }
        FragmentManager fragmentManager = getFragmentManager();
        BlacklistLayerCarouselFragment pagerFragment =
    (BlacklistLayerCarouselFragment) fragmentManager.findFragmentById(id);
        // The lookup avoids adding a second carousel when the fragment manager already holds one
        // in the container, for example after the activity is recreated.
        if (pagerFragment == null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            BlacklistLayerCarouselFragment layer = new BlacklistLayerCarouselFragment();
            ft.add(id, layer, TAG);
            ft.commit();
        }
        setContentView(mContentView);
    }
}
