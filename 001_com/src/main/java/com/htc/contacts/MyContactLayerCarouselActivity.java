/*
 * Hosts my profile's card (MyProfileLayerCarouselFragment), which ContactsUtils.getMyContactCardIntent
 * opens. Like the contact card, it asks for the contacts permission first.
 */
package com.htc.contacts;

import android.app.FragmentManager;
import android.os.Bundle;

import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.fragment.MyProfileLayerCarouselFragment;
import com.htc.contacts.permissions.RequestPermissionsActivity;

public class MyContactLayerCarouselActivity extends BaseMainActivity {

    private static final String TAG = "MyContactLayerCarouselActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!RequestPermissionsActivity.startPermissionActivity(this)) {
            FragmentManager fragmentManager = getFragmentManager();
            // After recreation the fragment manager restores the card, so it is added only once.
            if (fragmentManager.findFragmentById(id) == null) {
                fragmentManager.beginTransaction().add(id, new MyProfileLayerCarouselFragment(), TAG).commit();
            }
            setContentView(mContentView);
        }
    }
}
