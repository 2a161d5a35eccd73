/*
 * Hosts the search among a group's members (GroupPeopleSearchViewFragment), the target of
 * com.htc.contacts.SEARCH_GROUP_MEMBER.
 */
package com.htc.contacts;

import android.app.FragmentManager;
import android.os.Bundle;

import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.fragment.GroupPeopleSearchViewFragment;
import com.htc.contacts.permissions.RequestPermissionsActivity;

public class GroupPeopleSearchActivity extends BaseMainActivity {

    private static final String TAG = "GroupPeopleSearchActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!RequestPermissionsActivity.startPermissionActivity(this)) {
            FragmentManager fragmentManager = getFragmentManager();
            // After recreation the fragment manager restores the fragment, so it is added only once.
            if (fragmentManager.findFragmentById(id) == null) {
                fragmentManager.beginTransaction().add(id, new GroupPeopleSearchViewFragment(), TAG).commit();
            }
            setContentView(mContentView);
        }
    }
}
