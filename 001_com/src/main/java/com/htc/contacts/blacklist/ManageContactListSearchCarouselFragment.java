/*
 * Builds a two-tab search carousel for choosing blacklist entries: a people tab backed by
 * ManageContactListSearchFragment and a group tab backed by ManageGroupListSearchFragment.
 * getLocalTabSpec supplies the tab specs, each keyed by a string tag. onCreateAdapter installs
 * MyTabAdapter, which turns the same tags back into fresh fragment instances when the pager asks
 * for a page.
 */
package com.htc.contacts.blacklist;

import android.app.Fragment;
import android.content.Context;

import com.htc.contacts.picker.ContactListSearchCarouselFragment;
import com.htc.contacts.ui.widget.HtcContactsTabFragmentPagerAdapter;
import com.htc.contactssub.R;
import com.htc.lib1.cc.view.viewpager.HtcPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcTabFragmentPagerAdapter;

import java.util.LinkedList;
import java.util.List;

public class ManageContactListSearchCarouselFragment extends ContactListSearchCarouselFragment {
    protected int mSaveButtonTextResId = R.string.va_save;
    /**
     * These tags link each tab spec to the fragment that MyTabAdapter.getItem creates, so both
     * places must use the same strings.
     */
    private static final String TAG_CONTACT_PICKER = "CONTACT_SEARCH_PICKER";
    private static final String TAG_GROUP_PICKER = "GROUP_SEARCH_PICKER";

    /**
     * @see com.htc.contacts.fragment.base.BaseCarouselFragment#getLocalTabSpec()
     */
    @Override
    protected List<TabSpecItem> getLocalTabSpec() {
        LinkedList<TabSpecItem> tabSpec = new LinkedList<TabSpecItem>();
        // The people tab is added to the list before the group tab.
        addManageContactPickerTab(tabSpec);
        addManageGroupPickerTab(tabSpec);
        return tabSpec;
    }

    private void addManageContactPickerTab(List<TabSpecItem> tabSpec) {
        HtcTabFragmentPagerAdapter.TabSpec pickerSpec = new HtcTabFragmentPagerAdapter.TabSpec(ManageContactListSearchFragment.class.getName());
        // Neither tab can be removed, and both get the carousel tab background with the flag set
        // to true.
        pickerSpec.setRemovable(false);
        setCarouselTabSpecBackground(pickerSpec, true);
        setupTabSpecItem(TAG_CONTACT_PICKER, pickerSpec, R.string.nn_people, tabSpec);
    }

    private void addManageGroupPickerTab(List<TabSpecItem> tabSpec) {
        HtcTabFragmentPagerAdapter.TabSpec pickerSpec = new HtcTabFragmentPagerAdapter.TabSpec(ManageGroupListSearchFragment.class.getName());
        pickerSpec.setRemovable(false);
        setCarouselTabSpecBackground(pickerSpec, true);
        setupTabSpecItem(TAG_GROUP_PICKER, pickerSpec, R.string.nn_group, tabSpec);
    }

    /**
     * @see com.htc.contacts.picker.ContactListSearchCarouselFragment#onCreateAdapter(android.content.Context)
     */
    @Override
    protected HtcPagerAdapter onCreateAdapter(Context context) {
        // The context argument is not used; the adapter is bound to this fragment instead.
        return new MyTabAdapter(this);
    }

    class MyTabAdapter extends HtcContactsTabFragmentPagerAdapter {

        @Override
        public void onTabChanged(String lastTabId, String newTabId) {
            // The parent's tab-change handling runs first, and only then does updateTabspecStatus
            // receive the old and new tab ids.
            super.onTabChanged(lastTabId, newTabId);
            updateTabspecStatus(lastTabId, newTabId);
        }

        public MyTabAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public Fragment getItem(String id) {
            Fragment f = null;

            // A new fragment is created on every call, chosen by the same tag that was passed to
            // setupTabSpecItem.
            if (id.equals(TAG_CONTACT_PICKER)) {
                f = new ManageContactListSearchFragment();
            } else if (id.equals(TAG_GROUP_PICKER)) {
                f = new ManageGroupListSearchFragment();
            }

            // Any id other than the two tags produces null.
            return f;
        }
    }
}
