/*
 * Group search picker for the blacklist that only overrides checkMode, fixing its mode and
 * returning false.
 */
package com.htc.contacts.blacklist;

import com.htc.contacts.picker.GroupListSearchFragment;

public class ManageGroupListSearchFragment extends GroupListSearchFragment {

    @Override
    protected boolean checkMode() {
        mMode = -1991245714;
        return false;
    }
}
