package com.htc.contacts.model;

import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.lib1.cc.widget.ActionBarDropDown;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.ActionBarSearch;
import com.htc.lib1.cc.widget.ActionBarText;

/** The main tabbed carousel as its tabs see it: its action bar and list over-scroll handling. */
public interface BrowseLayerCarouselInterface {
    ActionBarExt getActionBar();

    ActionBarSearch getActionBarSearchCallHistory();

    ActionBarText getActionBarText();

    ActionBarDropDown getActionBarDropDown();

    ActionBarItemView getActionBarAddItemView();

    ActionBarItemView getActionBarSearchItemView();

    void registListViewOverScrollMode(BaseListFragment.ListViewOverScrollModeInterface listViewOverScrollMode);

    void unRegistListViewOverScrollMode(BaseListFragment.ListViewOverScrollModeInterface listViewOverScrollMode);
}
