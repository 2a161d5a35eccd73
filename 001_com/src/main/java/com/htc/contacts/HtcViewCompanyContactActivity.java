/*
 * Activity that shows HtcViewCompanyContactFragment under an action bar. onCreate shows the bar
 * and attaches the fragment into the container id, reusing one that the FragmentManager already
 * holds. New intents are forwarded to that existing fragment instead of creating another.
 */
package com.htc.contacts;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.fragment.HtcViewCompanyContactFragment;

public class HtcViewCompanyContactActivity extends BaseMainActivity{
    private static final String TAG ="HtcViewCompanyContactActivity";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().show();
        if(DEBUG) Log.d(TAG,"onCreate:"+getIntent());
        if(DEBUG) Log.d(TAG,"onCreate:"+this);
        jumpToDefaultPanel();
    }
    
    @Override
    protected void requestFeatureAtBegin() {
    	// Window features must be requested before setContentView, which jumpToDefaultPanel calls
    	// later.
    	getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
    }

    protected void jumpToDefaultPanel() {
        if(DEBUG) Log.d(TAG,"jumpToDefaultPanel:"+getIntent());
        final FragmentManager fm = getFragmentManager();
        HtcViewCompanyContactFragment pagerFragment = (HtcViewCompanyContactFragment) fm.findFragmentById(id);
        // A fragment is added only when the container has none, so a recreated activity does not
        // stack a second one.
        if (pagerFragment== null) {
            FragmentTransaction tx = fm.beginTransaction();
            pagerFragment = new HtcViewCompanyContactFragment();
            tx.add(id, pagerFragment, TAG);
            tx.commit();
        }
        this.setContentView(mContentView);
    }
        
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        HtcViewCompanyContactFragment pagerFragment = (HtcViewCompanyContactFragment) getFragmentManager().findFragmentById(id);
        if(pagerFragment!=null){
        pagerFragment.updateNewIntent(intent);
        }
    }

}
