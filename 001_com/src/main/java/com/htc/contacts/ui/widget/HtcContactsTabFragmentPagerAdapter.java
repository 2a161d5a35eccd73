package com.htc.contacts.ui.widget;

import android.app.Fragment;
import com.htc.lib1.cc.view.viewpager.HtcTabFragmentPagerAdapter;

/** The tab pager adapter of the contacts carousels; each carousel gives its tabs' fragments. */
public abstract class HtcContactsTabFragmentPagerAdapter extends HtcTabFragmentPagerAdapter {
    public HtcContactsTabFragmentPagerAdapter(Fragment host) {
        super(host);
    }
}
