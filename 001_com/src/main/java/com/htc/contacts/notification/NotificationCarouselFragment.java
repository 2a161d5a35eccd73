/*
 * Builds a three-tab carousel on top of the base carousel fragment. The tabs are linked contacts,
 * suggested notifications and ignores. getLocalTabSpec supplies the tab specs in display order,
 * and MyTabAdapter creates the matching fragment for each tag. setFooterBarAreaVisible records
 * footer state in mTabsMenu, mTabsVisible and mIsFooterShowing; onPrepareOptionsMenu and
 * onTabChanged read that state later. onActivityCreated must run before the options menu is built,
 * because it creates the action bar that onCreateOptionsMenu titles.
 */
package com.htc.contacts.notification;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.fragment.base.BaseCarouselFragment;
import com.htc.contacts.link.LinkedContactsFragment;
import com.htc.contacts.ui.widget.HtcContactsTabFragmentPagerAdapter;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contacts.widget.title.GenericActionBar;
import com.htc.contactssub.R;
import com.htc.lib1.cc.view.viewpager.HtcPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcTabFragmentPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcViewPager;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcFooterButton;

import java.util.LinkedList;
import java.util.List;

public class NotificationCarouselFragment extends BaseCarouselFragment {
    private static final String TAG = "NotificationCarouselActivity";
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    /**
     * Item id added in onCreateOptionsMenu and matched in onOptionsItemSelected to start tab
     * editing.
     */
    private static final int MENU_ARRANGE_ICONS = 65536;
    public static final String TAG_NOTIFICATION = "NOTIFICATION";
    public static final String TAG_IGNORES = "IGNORES";
    private GenericActionBar mActionBar;
    /**
     * Target of the footer OK and Cancel buttons; it is read at click time and cleared in
     * onDestroy, so later clicks do nothing.
     */
    public LinkedContactsFragment mDisplayLink;
    public static final String TAG_CONTACT_LINKED = "CONTACT_LINKED";
    /**
     * True while the footer is hidden; setFooterBarAreaVisible only shows or hides the footer when
     * this flips, so repeated calls with the same value are no-ops.
     */
    boolean mTabsVisible = true;
    boolean mTabsMenu = false;
    /**
     * Kept across tab switches so onTabChanged can bring the footer back when the linked tab is
     * shown again.
     */
    boolean mIsFooterShowing = false;
    
    public void setFooterBar() {
        // Builds an OK/Cancel footer whose buttons forward to mDisplayLink's save and cancel
        // actions.
        HtcButtonFrameLayout mButtonFooterArea = new HtcButtonFrameLayout(getActivity());
        mButtonFooterArea.rebuildButtons("ok_cancel");
        if(mButtonFooterArea!=null) {
            HtcFooterButton mSaveButton=mButtonFooterArea.getButton1View();
            HtcFooterButton mCancelButton=mButtonFooterArea.getButton2View();
            mSaveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    
                    if (mDisplayLink != null) {
                        mDisplayLink.doSaveAction();
                    }
                }
            });
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDisplayLink != null) {
                        mDisplayLink.doCancelAction();
                    }
                }
            });
            // Hands the footer to the base class; showFooter and hideFooter later toggle it.
            setFooter(mButtonFooterArea);
        }
    }

    @Override
    protected ActionBarExt getActionBarExt() {
        return mActionBar;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reset so a recreated fragment starts with the footer hidden and the first menu item
        // enabled.
        mTabsVisible = true;
        mTabsMenu = false;
        // Requires the host activity to be a BaseMainActivity; any other host fails on this cast.
        mActionBar = new GenericActionBar(getActivity(),
                ((BaseMainActivity) getActivity()).getActionBar(), 1);
        mActionBar.getCustomContainer().setBackUpEnabled(true);
        mActionBar.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The up arrow behaves exactly like the back key.
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDisplayLink = null;
    }

    public String getTitleString() {
        return getString(R.string.nn_notifications);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // getActionBarExt is null until onActivityCreated has run, so the title is only set once
        // the bar exists.
        if (getActionBarExt() != null && getActionBarExt() instanceof GenericActionBar) {
            ((GenericActionBar) getActionBarExt()).setActionBarText(getTitleString());
        }
        menu.add(0, MENU_ARRANGE_ICONS, 9, R.string.va_edit_tabs);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The first menu item is disabled whenever the footer area is visible; for example, after
        // setFooterBarAreaVisible(true) it stays disabled until setFooterBarAreaVisible(false).
        MenuItem LinkItem = menu.getItem(0);
        if (mTabsMenu) {
            LinkItem.setEnabled(false);
        } else {
            LinkItem.setEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case MENU_ARRANGE_ICONS:
                startEditing();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void setCurrentTab(Intent intent) {
        // Starts on the linked tab; a non-empty "HTC_TAB" extra such as "IGNORES" selects that tab
        // instead.
        String defaultTabTag = TAG_CONTACT_LINKED;
        intent.getData();
        String extraTab = intent.getStringExtra("HTC_TAB");
        Log.e(TAG, "extraTab=" + extraTab);
        if(!TextUtils.isEmpty(extraTab)) {
            defaultTabTag=extraTab;
        }
        Log.e(TAG, "defaultTabTag=" + defaultTabTag);
        HtcTabFragmentPagerAdapter adapter = (HtcTabFragmentPagerAdapter) getAdapter();
        HtcViewPager pager = getPager();
        if (pager != null && adapter != null) {
            // Any exception from looking up or selecting the page is logged and dropped, so the
            // pager stays on its current page.
            try {
                pager.setCurrentItem(adapter.getPagePosition(defaultTabTag));
            } catch (Exception e) {
                Log.v(TAG, "fail to setCurrentItem");
            }
        }
    }

    private void addContactLinkedTab(List<TabSpecItem> tabSpecList){
        HtcTabFragmentPagerAdapter.TabSpec tabSpec;
        // Each tab is non-removable so tab editing cannot drop it; setupTabSpecItem appends it to
        // the list under its tag.
        tabSpec = new HtcTabFragmentPagerAdapter.TabSpec(LinkedContactsFragment.class.getName());
        tabSpec.setRemovable(false);
        setCarouselTabSpecBackground(tabSpec, true);
        setupTabSpecItem(TAG_CONTACT_LINKED, tabSpec, R.string.notification_tab_links, tabSpecList);
    }
    
    private void addNotificationTab(List<TabSpecItem> tabSpecList){
        HtcTabFragmentPagerAdapter.TabSpec tabSpec;
        tabSpec = new HtcTabFragmentPagerAdapter.TabSpec(NotificationNotificationFragment.class.getName());
        tabSpec.setRemovable(false);
        setCarouselTabSpecBackground(tabSpec, true);
        setupTabSpecItem(TAG_NOTIFICATION, tabSpec, R.string.notification_tab_suggested, tabSpecList);
    }
    
    private void addIgnoresTab(List<TabSpecItem> tabSpecList){
        HtcTabFragmentPagerAdapter.TabSpec tabSpec;
        tabSpec = new HtcTabFragmentPagerAdapter.TabSpec(NotificationIgnoresFragment.class.getName());
        tabSpec.setRemovable(false);
        setCarouselTabSpecBackground(tabSpec, true);
        setupTabSpecItem(TAG_IGNORES, tabSpec, R.string.notification_tab_ignores, tabSpecList);
    }
    
    @Override
    protected String getPluginFeature() {
        return "AddNotificationTab";
    }

    @Override
    protected Intent processPluginIntent(Intent intent) {
        return intent;
    }
    
    @Override
    protected int getUniqueCarouselId() {
        return 50;
    }

    @Override
    protected List<TabSpecItem> getLocalTabSpec() {
        // The order of these calls is the tab order: linked, suggested, ignores.
        LinkedList<TabSpecItem> tabSpecList = new LinkedList<TabSpecItem>();
        addContactLinkedTab(tabSpecList);
        addNotificationTab(tabSpecList);
        addIgnoresTab(tabSpecList);
        return tabSpecList;
    }

    public void setFooterBarAreaVisible(boolean visible) {
        // mTabsMenu follows every call, but the footer changes only on a real transition. With
        // mTabsVisible true, passing true shows the footer and sets mIsFooterShowing; a second
        // true changes nothing further.
        mTabsMenu = visible;
        if (visible == true) {
            if (mTabsVisible == true) {
                mTabsVisible = false;
                showFooter();
                mIsFooterShowing = true;
            }
        } else {
            if (mTabsVisible == false) {
                mTabsVisible = true;
                hideFooter();
                mIsFooterShowing = false;
            }
        }

    }

    @Override
    protected HtcPagerAdapter onCreateAdapter(Context context) {
        return new MyTabAdapter(this);
    }
    /**
     * Pager adapter that keeps the footer tied to the linked tab and maps tags to new fragment
     * instances.
     */
    class MyTabAdapter extends HtcContactsTabFragmentPagerAdapter {
        public MyTabAdapter(Fragment host) {
            super(host);
        }

        @Override
        public void onTabChanged(String previousTag, String currentTag){
            super.onTabChanged(previousTag,currentTag);
            updateTabspecStatus(previousTag,currentTag);
            // The footer is hidden off the linked tab without clearing mIsFooterShowing, so
            // returning to the linked tab restores whatever state it had before.
            if(!TAG_CONTACT_LINKED.equals(currentTag)){
                hideFooter();
            }else{
                if(mIsFooterShowing){
                    showFooter();
                }else{
                    hideFooter();
                }
            }
        }

        @Override
        public Fragment getItem(String tag) {
            // Tags must match those used in getLocalTabSpec; an unknown tag yields null.
            if(tag.equals(TAG_NOTIFICATION)){
                return new NotificationNotificationFragment();
            }else if(tag.equals(TAG_CONTACT_LINKED)){
                return new LinkedContactsFragment();
            }else if(tag.equals(TAG_IGNORES)){
                return new NotificationIgnoresFragment();
            }
            return null;
        }
    }
}
