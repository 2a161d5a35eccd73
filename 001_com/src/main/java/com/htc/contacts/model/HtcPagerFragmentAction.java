package com.htc.contacts.model;

import android.widget.TextView;

/** A pager fragment whose tab titles its tabs may read and change. */
public interface HtcPagerFragmentAction {
    TextView getTabBarTextView(int tabPosition);

    void reSetTabTitleByTag(String tag, String title);
}
