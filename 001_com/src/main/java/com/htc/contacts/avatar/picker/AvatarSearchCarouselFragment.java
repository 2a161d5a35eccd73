/*
 * Builds the search picker's carousel with a single people tab that hosts AvatarSearchFragment.
 * getLocalTabSpec supplies the tab list, and onCreateAdapter supplies an adapter that creates the
 * fragment for that tab's tag and passes tab changes on to updateTabspecStatus.
 */
package com.htc.contacts.avatar.picker;

import android.app.Fragment;
import android.content.Context;

import com.htc.contacts.fragment.base.BaseCarouselFragment;
import com.htc.contacts.picker.ContactListSearchCarouselFragment;
import com.htc.contacts.ui.widget.HtcContactsTabFragmentPagerAdapter;
import com.htc.contactssub.R;
import com.htc.lib1.cc.view.viewpager.HtcPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcTabFragmentPagerAdapter;

import java.util.LinkedList;
import java.util.List;

public class AvatarSearchCarouselFragment extends ContactListSearchCarouselFragment {
    protected int                             mSaveButtonTextResId = R.string.va_save;
    private static final String               TAG_CONTACT_PICKER   = "CONTACT_SEARCH_PICKER";

    @Override
    protected List<BaseCarouselFragment.TabSpecItem> getLocalTabSpec() {
        LinkedList<BaseCarouselFragment.TabSpecItem> tabSpecList = new LinkedList<BaseCarouselFragment.TabSpecItem>();

        addContactPickerTab(tabSpecList);

        return tabSpecList;
    }
    private void addContactPickerTab(List<BaseCarouselFragment.TabSpecItem> tabSpecList) {
        // The tab spec names the fragment class to host, and the tab is made non-removable because
        // it is the only one.
        HtcTabFragmentPagerAdapter.TabSpec tabSpec = new HtcTabFragmentPagerAdapter.TabSpec(AvatarSearchFragment.class.getName());
        tabSpec.setRemovable(false);
        setCarouselTabSpecBackground(tabSpec, true);
        // name, tab, rId, infos
        setupTabSpecItem(TAG_CONTACT_PICKER, tabSpec, R.string.nn_people, tabSpecList);
    }
    @Override
    protected HtcPagerAdapter onCreateAdapter(Context context) {
        return new MyTabAdapter(this);
    }
    class MyTabAdapter extends HtcContactsTabFragmentPagerAdapter {
        @Override
        public void onTabChanged(String previousTag, String currentTag) {
            super.onTabChanged(previousTag, currentTag);
            updateTabspecStatus(previousTag, currentTag);
        }
        public MyTabAdapter(Fragment host) {
            super(host);
        }
        @Override
        public Fragment getItem(String tag) {
            // Only the picker tag yields a fragment; any other tag gets null. AvatarSearchFragment
            // reports the same tag string from getCurrentFragmentTag.
            if (tag.equals(TAG_CONTACT_PICKER)) return new AvatarSearchFragment();
            return null;
        }
    }
}
