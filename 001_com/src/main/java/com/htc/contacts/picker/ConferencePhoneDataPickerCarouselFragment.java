/*
 * Sets up a one-tab carousel for picking numbers for a conference call. onCreate reads the
 * selection limit from the launching intent before the superclass is created, and
 * getPickerMaxSelectedNumber reports it. getLocalTabSpec builds a single tab that cannot be
 * removed, and the adapter maps its tag to a new ConferencePhoneEmailDataPickerFragment. Tab
 * changes also refresh the tab status through updateTabspecStatus.
 */
package com.htc.contacts.picker;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.htc.contacts.fragment.base.BaseCarouselFragment;
import com.htc.contactssub.R;
import com.htc.lib1.cc.view.viewpager.HtcPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcTabFragmentPagerAdapter;

import java.util.LinkedList;
import java.util.List;

public class ConferencePhoneDataPickerCarouselFragment extends
		ContactPhoneEmailDataPickerCarouselFragment {

	private static final String MAX_SELECTED_CONTACTS_COUNT = "max_selected_contacts_count";

	private class MyTabAdapter extends HtcTabFragmentPagerAdapter {

		public MyTabAdapter(Fragment f) {
			super(f);
		}

		@Override
		public Fragment getItem(String tag) {

			// Only the conference tag yields a page; any other tag gives null.
			if (TAG_CONFERENCE_PICKER.equals(tag)) {

				return new ConferencePhoneEmailDataPickerFragment();
			}
			return null;
		}

		@Override
		public void onTabChanged(String oldTag, String newTag) {
			super.onTabChanged(oldTag, newTag);
			updateTabspecStatus(oldTag, newTag);
		}

	}

	private static final String TAG_CONFERENCE_PICKER = "CONFERENCE_PICKER";

	/**
	 * Stays at Integer.MAX_VALUE, so there is no practical limit, when there is no intent or the
	 * extra is missing.
	 */
	private int maxConCallNumber = Integer.MAX_VALUE;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Intent intent = getIntent();
		// The limit is read before super.onCreate so it is already set while the superclass's
		// onCreate runs.
		if (intent != null) {
			maxConCallNumber = intent
					.getIntExtra(MAX_SELECTED_CONTACTS_COUNT, Integer.MAX_VALUE);
		}
		super.onCreate(savedInstanceState);

	}

	@Override
	public int getPickerMaxSelectedNumber() {

		return maxConCallNumber;
	}

	@Override
	protected List<BaseCarouselFragment.TabSpecItem> getLocalTabSpec() {
		LinkedList<BaseCarouselFragment.TabSpecItem> tabSpecList = new LinkedList<BaseCarouselFragment.TabSpecItem>();
		addConferencePhoneEmailPickerTab(tabSpecList);
		return tabSpecList;
	}

	private void addConferencePhoneEmailPickerTab(List<BaseCarouselFragment.TabSpecItem> tabSpecList) {

		// The spec names the fragment class by its full name, the same class the adapter creates
		// for this tag.
		String fragmentPath = "com.htc.contacts.picker.ConferencePhoneEmailDataPickerFragment";
		HtcTabFragmentPagerAdapter.TabSpec groupTabSpec = new HtcTabFragmentPagerAdapter.TabSpec(fragmentPath);
		groupTabSpec.setRemovable(false);
		setCarouselTabSpecBackground(groupTabSpec, true);
		setupTabSpecItem(TAG_CONFERENCE_PICKER, groupTabSpec,
				R.string.nn_group, tabSpecList);
	}

	@Override
	protected int getUniqueCarouselId() {
		// Fixed id returned to the base class for this carousel.
		return 501;
	}

	@Override
	protected HtcPagerAdapter onCreateAdapter(Context context) {

		return new MyTabAdapter(this);
	}

}
