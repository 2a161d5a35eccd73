/*
 * Hosts the one-tab browse screen (SingleBrowseLayerCarouselFragment): started as the alias CallLogTabActivity it shows
 * the call history, as GroupTabActivity the groups.
 */
package com.htc.contacts;

import android.app.FragmentManager;
import android.os.Bundle;

import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.fragment.SingleBrowseLayerCarouselFragment;
import com.htc.contacts.permissions.RequestPermissionsActivity;

public class SingleBrowseLayerCarouselActivity extends BaseMainActivity {

    private static final String TAG = "SingleBrowseLayerCarouselActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!RequestPermissionsActivity.startPermissionActivity(this)) {
            FragmentManager fragmentManager = getFragmentManager();
            // After recreation the fragment manager restores the fragment, so it is added only once.
            if (fragmentManager.findFragmentById(id) == null) {
                fragmentManager.beginTransaction().add(id, new SingleBrowseLayerCarouselFragment(), TAG).commit();
            }
            setContentView(mContentView);
        }
    }
}
