/*
 * Private-list version of HtcGroupBlackListFragment that only supplies the title and description
 * strings for its delete screen.
 */
package com.htc.contacts.blacklist;

import com.htc.contactssub.R;

public class HtcPrivateListPickerFragment extends HtcGroupBlackListFragment {

    private static final String TAG = "HtcPrivateListPickerFragment";
    
    @Override
    protected int getDeleteTitleResource() {
        return R.string.title_private_contact;
    }
    
    @Override
    protected int getDeleteDescriptionResource() {
        return R.string.htc_delete_private_contact_description;
    }
}
