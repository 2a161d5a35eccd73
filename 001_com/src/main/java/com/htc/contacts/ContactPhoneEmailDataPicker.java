/*
 * Hosts a picker for phone and email data. Once the permission helper returns false, it shows the
 * action bar; if an intent is present, it attaches a ContactPhoneEmailDataPickerCarouselFragment
 * and sets the content view, and with no intent it finishes at once. The destroyed flag is set in
 * onDestroy before the framework teardown runs.
 */
package com.htc.contacts;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;

import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.permissions.RequestPermissionsActivity;
import com.htc.contacts.picker.ContactPhoneEmailDataPickerCarouselFragment;

/* Activity hosting the phone / email data picker fragment.
 */
public final class ContactPhoneEmailDataPicker extends BaseMainActivity {

    private static final String TAG = "ContactPhoneEmailDataPicker";

    private boolean mIsDestroyed = false;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the permission helper returns true, the action bar, the intent check and the
        // fragment are all skipped.
        if (!RequestPermissionsActivity.startPermissionActivity(this)) {
            {
                // this statement is to show action bar always no matter in landscape or portrait mode
                getActionBar().show();
            }
            if (DEBUG)  Log.d(TAG, "onCreate:"+getIntent());
            // A null intent finishes the activity without a content view ever being set.
            if(getIntent() != null)
                jumpToDefaultGroupPanel();
            else
                finish();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroy() {
        mIsDestroyed = true;
        super.onDestroy();
    }

    protected void jumpToDefaultGroupPanel()
    {
        if (DEBUG)  Log.d(TAG, "jumpToDefaultGroupPanel:" + getIntent());
        
        FragmentManager fragmentManager = getFragmentManager();
        ContactPhoneEmailDataPickerCarouselFragment pagerFragment = (ContactPhoneEmailDataPickerCarouselFragment) fragmentManager
                .findFragmentById(id);
        // Adding only when the lookup finds nothing keeps a restored fragment from being
        // duplicated after recreation; setContentView runs in both cases.
        if (pagerFragment == null) {
            FragmentTransaction tx = fragmentManager.beginTransaction();
            tx.add(id, new ContactPhoneEmailDataPickerCarouselFragment(),
                    TAG);
            tx.commit();
        }
        
        setContentView(mContentView);
    }

}
