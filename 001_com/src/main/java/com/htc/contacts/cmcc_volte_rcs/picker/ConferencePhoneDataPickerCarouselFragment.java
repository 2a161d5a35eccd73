/*
 * Sets up a single-tab picker carousel for choosing conference call participants, and that tab
 * hosts one ConferencePhoneEmailDataPickerFragment. The cap on how many entries can be selected
 * comes from the launching intent in onCreate and is returned by getPickerMaxSelectedNumber.
 * getLocalTabSpec registers one non-removable tab under the CONFERENCE_PICKER id. The inner
 * adapter builds the fragment only when it is asked for that same id.
 */
package com.htc.contacts.cmcc_volte_rcs.picker;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.htc.contacts.fragment.base.BaseCarouselFragment;
import com.htc.contacts.picker.ContactPhoneEmailDataPickerCarouselFragment;
import com.htc.contacts.ui.widget.HtcContactsTabFragmentPagerAdapter;
import com.htc.contactssub.R;
import com.htc.lib1.cc.view.viewpager.HtcPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcTabFragmentPagerAdapter;

import java.util.LinkedList;
import java.util.List;

public class ConferencePhoneDataPickerCarouselFragment extends ContactPhoneEmailDataPickerCarouselFragment {

    private static final String MAX_SELECTED_CONTACTS_COUNT = "max_selected_contacts_count";

    /**
     * Stays at Integer.MAX_VALUE, which means no practical cap, when there is no intent or the
     * intent lacks the extra.
     */
    private int maxConCallNumber = Integer.MAX_VALUE;

    private static final String TAG_CONFERENCE_PICKER = "CONFERENCE_PICKER";

    @Override
    public void onCreate(Bundle savedInstance) {
        // The limit is stored before the base onCreate runs, so anything that call does already
        // sees the value from the intent.
        Intent intent = getIntent();
        if (intent != null) {
            maxConCallNumber = intent.getIntExtra(MAX_SELECTED_CONTACTS_COUNT, Integer.MAX_VALUE);
        }
        super.onCreate(savedInstance);
    }

    @Override
    public int getPickerMaxSelectedNumber() {
        return maxConCallNumber;
    }

    @Override
    protected List<BaseCarouselFragment.TabSpecItem> getLocalTabSpec() {
        List<BaseCarouselFragment.TabSpecItem> TabSpecList = new LinkedList<BaseCarouselFragment.TabSpecItem>();

        addConferencePhoneEmailPickerTab(TabSpecList);

        return TabSpecList;
    }

    private void addConferencePhoneEmailPickerTab(List<BaseCarouselFragment.TabSpecItem> TabSpecList) {
        final String tag = ConferencePhoneEmailDataPickerFragment.class.getName();
        HtcTabFragmentPagerAdapter.TabSpec groupTabSpec = new HtcTabFragmentPagerAdapter.TabSpec(
                tag);
        groupTabSpec.setRemovable(false);
        setCarouselTabSpecBackground(groupTabSpec, true);
        // The tab id passed here must equal the one MyTabAdapter.getItem checks, or the tab gets
        // no fragment.
        setupTabSpecItem(TAG_CONFERENCE_PICKER, groupTabSpec, R.string.nn_group, TabSpecList);
    }

    @Override
    protected int getUniqueCarouselId() {
        return 0x01F5;
    }

    @Override
    protected HtcPagerAdapter onCreateAdapter(Context context) {
        return new MyTabAdapter(this);
    }

    private class MyTabAdapter extends HtcContactsTabFragmentPagerAdapter {
        public MyTabAdapter(Fragment owner) {
            super(owner);
        }

        @Override
        public Fragment getItem(String tabId) {
            if (TAG_CONFERENCE_PICKER.equals(tabId)) {
                return new ConferencePhoneEmailDataPickerFragment();
            }
            // Any other tab id yields no fragment.
            return null;
        }

        @Override
        public void onTabChanged(String lastTabId, String currentTabId) {
            super.onTabChanged(lastTabId, currentTabId);
            // The base tab-change handling runs first, then the tab spec status is refreshed for
            // the old and new tabs.
            updateTabspecStatus(lastTabId, currentTabId);
        }
    }
}
