/*
 * Shows the conference picker activity. Once permissions are in place, it shows the action bar and
 * adds a ConferencePhoneDataPickerCarouselFragment to its container, creating one only if none is
 * there yet. An activity started without an intent closes at once.
 */
package com.htc.contacts.cmcc_volte_rcs.picker;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.permissions.RequestPermissionsActivity;

public class ConferencePhoneEmailDataPicker extends BaseMainActivity {

    private boolean mIsDestroyed = false;

    private static final String TAG = "ConferencePhoneEmailDataPicker";

    @Override
    public void onCreate(Bundle savedInstance) {
          super.onCreate(savedInstance);
          if (RequestPermissionsActivity.startPermissionActivity(this)) {
              // When a permission request is started, no picker is built in this call.
              return;
          }
          ActionBar actionbar = getActionBar();
          if (actionbar != null) {
              actionbar.show();
          }
          if (DEBUG) Log.d(TAG, "onCreate:"+getIntent());
          Intent intent= getIntent();
          if (intent != null) {
              jumpToDefaultGroupPanel();
          } else {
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

    protected void jumpToDefaultGroupPanel() {
        if (DEBUG) Log.d(TAG, "jumpToDefaultGroupPanel:"+getIntent());
        final FragmentManager fm = getFragmentManager();
        ConferencePhoneDataPickerCarouselFragment pagerFragment = (ConferencePhoneDataPickerCarouselFragment) (fm.findFragmentById(id));
        // A fragment already in the container, for example one the fragment manager restored from
        // saved state, is reused so that a second carousel is not stacked on it.
        if (pagerFragment == null) {
            final FragmentTransaction ft = fm.beginTransaction();
            pagerFragment = new ConferencePhoneDataPickerCarouselFragment();
            ft.add(id, pagerFragment, "ConferencePhoneEmailDataPicker");
            ft.commit();
        }
        // The content view is set on every call, whether or not a fragment was added.
        setContentView(mContentView);
    }
}
