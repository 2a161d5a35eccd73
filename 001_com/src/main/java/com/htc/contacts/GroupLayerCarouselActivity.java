/*
 * Hosts a group's card (GroupLayerCarouselFragment): the target of ACTION_VIEW on a group
 * (vnd.android.cursor.item/group_name_summary, extras GROUP_ID, GROUP_NAME, group_is_read_only).
 */
package com.htc.contacts;

import android.app.FragmentManager;
import android.os.Bundle;

import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.fragment.GroupLayerCarouselFragment;
import com.htc.contacts.permissions.RequestPermissionsActivity;

public class GroupLayerCarouselActivity extends BaseMainActivity {

    private static final String TAG = "GroupLayerCarouselActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!RequestPermissionsActivity.startPermissionActivity(this)) {
            FragmentManager fragmentManager = getFragmentManager();
            // After recreation the fragment manager restores the fragment, so it is added only once.
            if (fragmentManager.findFragmentById(id) == null) {
                fragmentManager.beginTransaction().add(id, new GroupLayerCarouselFragment(), TAG).commit();
            }
            setContentView(mContentView);
        }
    }
}
