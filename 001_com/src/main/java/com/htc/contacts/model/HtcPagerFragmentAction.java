package com.htc.contacts.model;

import android.content.Context;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcFooter;

/** A pager fragment whose tab titles and footer its tabs may read and change. */
public interface HtcPagerFragmentAction {
    TextView getTabBarTextView(int tabPosition);

    void reSetTabTitleByTag(String tag, String title);

    void addFooterButtons(Context context, HtcFooter footer, FragmentInitialInterface fragmentInterface);

    void addMoreButtonsToFooter(Context context, HtcFooter footer, FragmentInitialInterface fragmentInterface);

    void reSetFooter(Context context, HtcFooter footer);

    void clearFooter(Context context);
}
