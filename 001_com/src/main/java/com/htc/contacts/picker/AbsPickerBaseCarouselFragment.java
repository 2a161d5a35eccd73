/*
 * Provides a base for picker screens built on a tabbed carousel that carry a footer button bar.
 * Once the activity exists, the footer is built, filled by the subclass through iniLayoutButton,
 * then attached and shown, but only when a pager is present. When the fragment becomes visible
 * again, the page fragment for the current item gets onResume called directly so it can refresh.
 * mFragmentTags collects distinct child tags while the view lives and is emptied in onDestroyView.
 */
package com.htc.contacts.picker;

import android.app.Fragment;
import android.os.Bundle;

import com.htc.contacts.fragment.base.BaseCarouselFragment;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.lib1.cc.view.viewpager.HtcTabFragmentPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcViewPager;
import com.htc.lib1.cc.widget.HtcFooterButton;

import java.util.ArrayList;

public abstract class AbsPickerBaseCarouselFragment extends BaseCarouselFragment {
	protected HtcButtonFrameLayout mFooter;
	protected HtcFooterButton mOkButton;
	protected abstract void iniLayoutButton(HtcButtonFrameLayout buttonFrame);
	/**
	 * Keeps tags in insertion order without repeats: setFragmentTag ignores a tag already present,
	 * so registering the same tag twice leaves one entry.
	 */
	protected ArrayList<String> mFragmentTags = new ArrayList<String>();
	
	protected void setFragmentTag(String tag) {
		if (!mFragmentTags.contains(tag)) {
			mFragmentTags.add(tag);
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			HtcViewPager pager = getPager();
			HtcTabFragmentPagerAdapter adapter = (HtcTabFragmentPagerAdapter) this.getAdapter();
			if (adapter != null && pager != null && getChildFragmentManager() != null) {
				// The adapter maps the pager's current index to the tag under which that page was
				// added to the child manager; a page not created yet gives null and is skipped.
				Fragment f = getChildFragmentManager().findFragmentByTag(adapter.getPageTag(pager.getCurrentItem()));
				if (f != null) {
					f.onResume();
				}
			}
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		iniFooter();		
	}

	private void iniFooter() {
		// Without a pager there is nowhere to host a footer, so none is built here and show or
		// hide requests are ignored as well.
		if(getPager() != null){
			mFooter = new HtcButtonFrameLayout(getActivity());
			iniLayoutButton(mFooter);
			setFooter(mFooter);
			showFooter();
		}
	}

	@Override
	public void onDestroyView() {
		// Tags are cleared with the view so that children registering again after the view is
		// recreated do not add to stale entries.
		mFragmentTags.clear();
		super.onDestroyView();
	}
	
	public void setFooterVisible(boolean isShow) {
		if(getPager() != null){
			if(isShow){
				showFooter();
			} else {
				hideFooter();
			}
		}
	}
}
