/*
 * Hosts the call history of one number (SingleNumberCallHistoryFragment), which the call history
 * opens by class name.
 */
package com.htc.contacts;

import android.app.FragmentManager;
import android.os.Bundle;

import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.fragment.SingleNumberCallHistoryFragment;
import com.htc.contacts.permissions.RequestPermissionsActivity;

public class SingleNumberCallHistoryActivity extends BaseMainActivity {

    private static final String TAG = "SingleNumberCallHistoryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!RequestPermissionsActivity.startPermissionActivity(this)) {
            FragmentManager fragmentManager = getFragmentManager();
            // After recreation the fragment manager restores the fragment, so it is added only once.
            if (fragmentManager.findFragmentById(id) == null) {
                fragmentManager.beginTransaction().add(id, new SingleNumberCallHistoryFragment(), TAG).commit();
            }
            setContentView(mContentView);
        }
    }
}
