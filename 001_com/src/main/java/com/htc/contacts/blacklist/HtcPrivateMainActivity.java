/*
 * Entry activity for the private contact screen. It accepts only the VIEW_PRIVATE action and
 * finishes for any other action. It then places an HtcPrivateListFragment in container id, unless
 * one is already there.
 */
package com.htc.contacts.blacklist;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.htc.contacts.app.BaseMainActivity;

public class HtcPrivateMainActivity extends BaseMainActivity{

  private static final String TAG = "HtcPrivateMainActivity";
  public static final String VIEW_PRIVATE_ACTION = "com.htc.contacts.VIEW_PRIVATE";

  /**
   * The action bar feature is requested at the start, before any content is set, as
   * Window.requestFeature requires; getActionBar() in onCreate depends on it.
   */
  @Override
  protected void requestFeatureAtBegin() {
      getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if(DEBUG)Log.d(TAG,"onCreate:"+getIntent());
      ActionBar actionBar = getActionBar();
      actionBar .show();
      
      // A null intent skips both branches, so neither a fragment is added nor finish() is called.
      if(getIntent() != null) {
        String action = getIntent().getAction();
        if(VIEW_PRIVATE_ACTION.equals(action))
          jumpToDefaultVIPPanel();
        else {
          finish();
        }
      }
  }
  protected void jumpToDefaultVIPPanel(){
      if(DEBUG)Log.d(TAG,"jumpToDefaultVIPPanel:"+getIntent());
      FragmentManager fm = getFragmentManager();
      HtcPrivateListFragment pagerFragment = (HtcPrivateListFragment) fm.findFragmentById(id);
     
      // A fragment restored after recreation is kept, and a new one is added only when the
      // container is empty.
      if(pagerFragment == null) {    
          FragmentTransaction tx = fm.beginTransaction();
          tx.add(id , new HtcPrivateListFragment(), TAG);
          tx.commit();
      }
      setContentView(mContentView);
  }
      
}
