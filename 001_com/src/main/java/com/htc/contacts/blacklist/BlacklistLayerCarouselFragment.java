/*
 * Builds the tabbed carousel for blocked entries. It always has a contact list tab and a
 * blocked-calls tab, and adds a chat spam tab only when the RCS service is available in convergent
 * message mode. getLocalTabSpec registers each tab spec under a string tag, and
 * MyTabAdapter.getItem turns that same tag back into a new fragment, so the two must agree.
 * setCurrentTab picks the opening page from the launching intent's MIME type. The options menu
 * adds an item that puts the carousel into tab-editing mode.
 */
package com.htc.contacts.blacklist;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.htc.contacts.blacklist.message.HtcMessageBlackListFragment;
import com.htc.contacts.fragment.base.BaseCarouselFragment;
import com.htc.contacts.ui.widget.HtcContactsTabFragmentPagerAdapter;
import com.htc.contacts.util.RCSeUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.view.viewpager.HtcPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcTabFragmentPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcViewPager;
import com.htc.lib1.cc.widget.ActionBarExt;

import java.util.LinkedList;
import java.util.List;

public class BlacklistLayerCarouselFragment extends BaseCarouselFragment {

    /**
     * Item ID for the edit-tabs menu entry; onOptionsItemSelected matches on it to call
     * startEditing.
     */
    private static final int MENU_ARRANGE_ICONS = 0xAAAB;
    /**
     * Each tag names one tab in setupTabSpecItem and is compared again in MyTabAdapter.getItem and
     * setCurrentTab, so renaming one means changing every use.
     */
    private static final String TAG_BLACKLIST_VIEW = "BLACKLIST_VIEW";
    private static final String TAG_CALL_LOG_VIEW = "CALL_LOG_VIEW";
    private static final String TAG_MESSAGE_VIEW = "MESSAGE_VIEW";
    private static final String TAG_CHAT_VIEW = "CHAT_VIEW";
    @Override
    protected int getUniqueCarouselId() {
        return 100;
    }

    /**
     * Every add*Tab helper follows the same steps: a spec pointing at the fragment class name,
     * marked not removable so tab editing cannot drop it, given the carousel background, then
     * appended to the list with its tag and title string.
     */
    private void addBlacklistViewTab(final List<TabSpecItem> tabSpecList) {
        HtcTabFragmentPagerAdapter.TabSpec tabSpec = new HtcTabFragmentPagerAdapter.TabSpec(HtcContactBlackListFragment.class.getCanonicalName());
        tabSpec.setRemovable(false);
        setCarouselTabSpecBackground(tabSpec, true);
        setupTabSpecItem(TAG_BLACKLIST_VIEW, tabSpec, R.string.st_all, tabSpecList);
    }

    private void addBlockCallsTab(final List<TabSpecItem> tabSpecList) {
        HtcTabFragmentPagerAdapter.TabSpec tabSpec = new HtcTabFragmentPagerAdapter.TabSpec(HtcCallLogBlackListFragment.class.getCanonicalName());
        tabSpec.setRemovable(false);
        setCarouselTabSpecBackground(tabSpec, true);
        setupTabSpecItem(TAG_CALL_LOG_VIEW, tabSpec, R.string.htc_tab_lable_call_history, tabSpecList);
    }

    private void addBlockMessageTab(final List<TabSpecItem> tabSpecList) {
        HtcTabFragmentPagerAdapter.TabSpec tabSpec = new HtcTabFragmentPagerAdapter.TabSpec(HtcMessageBlackListFragment.class.getCanonicalName());
        tabSpec.setRemovable(false);
        setCarouselTabSpecBackground(tabSpec, true);
        setupTabSpecItem(TAG_MESSAGE_VIEW, tabSpec, R.string.nn_message, tabSpecList);
    }
    
  private void addBlockChatTab(final List<TabSpecItem> tabSpecList) {
      HtcTabFragmentPagerAdapter.TabSpec tabSpec = new HtcTabFragmentPagerAdapter.TabSpec(SpamFolderListFragment.class.getCanonicalName());
        tabSpec.setRemovable(false);
        setCarouselTabSpecBackground(tabSpec, true);
        setupTabSpecItem(TAG_CHAT_VIEW, tabSpec, R.string.rcs_spambox_tab_title, tabSpecList);
    }

    /**
     * Builds a fresh list on each call, with the contact list, blocked-calls and blocked-messages
     * tabs always first and in that order.
     */
    @Override
    protected List<TabSpecItem> getLocalTabSpec() {
        final LinkedList<TabSpecItem> specItemList = new LinkedList<TabSpecItem>();
        addBlacklistViewTab(specItemList);
        addBlockCallsTab(specItemList);
        addBlockMessageTab(specItemList);
       // Both RCS checks must pass for the chat spam tab to appear.
       if(RCSeUtils.getRCSServiceCapability() && RCSeUtils.isMessageInConvergentMode()) {
      	    addBlockChatTab(specItemList);
      }
        return specItemList;
    }

    /**
     * Defaults to the contact list tab. Only an intent whose type is exactly
     * vnd.android.cursor.dir/calls opens the blocked-calls tab; a null intent or any other type
     * keeps the default.
     */
    @Override
    protected void setCurrentTab(final Intent intent) {
        String tabToJump = TAG_BLACKLIST_VIEW;
        String path;
        if (intent != null) {
            path = intent.getType();
            if (path != null && "vnd.android.cursor.dir/calls".equals(path)) {
                tabToJump = TAG_CALL_LOG_VIEW;
            }
        }
        final HtcTabFragmentPagerAdapter adapter = (HtcTabFragmentPagerAdapter) getAdapter();
        final HtcViewPager pager = getPager();
        // If either the pager or the adapter is null, the current page is left as it is.
        if (pager != null && adapter != null && tabToJump != null) {
            pager.setCurrentItem(adapter.getPagePosition(tabToJump));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item is added before super runs, so the base class adds its own items to the same
        // menu afterwards.
        menu.add(0, MENU_ARRANGE_ICONS, 10, R.string.va_edit_tabs);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The empty body replaces the base class preparation, so nothing in the menu is shown or
     * hidden here.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        switch (mi.getItemId()) {
            case MENU_ARRANGE_ICONS:
                startEditing();
                return true;
            default:
                return super.onOptionsItemSelected(mi);
        }
    }

    /**
     * Pager adapter that builds tab content on demand from a tag; as an inner class it can call
     * updateTabspecStatus on the enclosing fragment.
     */
    class MyTabAdapter extends HtcContactsTabFragmentPagerAdapter {

        @Override
        public void onTabChanged(String oldTabId, String newTabId) {
            super.onTabChanged(oldTabId, newTabId);
            // Base tab bookkeeping runs first, then the carousel updates its own state for the old
            // and new tab.
            updateTabspecStatus(oldTabId, newTabId);
        }

        public MyTabAdapter(Fragment parent) {
            super(parent);
        }

        /**
         * Creates a new fragment for a known tag each time it is asked; a tag matching none of the
         * four constants yields null.
         */
        @Override
        public Fragment getItem(String tag) {
            Fragment fragment = null;

            if (tag.equals(TAG_BLACKLIST_VIEW)) {
                fragment = new HtcContactBlackListFragment();
            } else if (tag.equals(TAG_CALL_LOG_VIEW)) {
                fragment = new HtcCallLogBlackListFragment();
            } else if (tag.equals(TAG_MESSAGE_VIEW)) {
                fragment = new HtcMessageBlackListFragment();
            }
            else if (tag.equals(TAG_CHAT_VIEW)) {
                  fragment = new SpamFolderListFragment();
            }
            return fragment;
        }
    }

    /**
     * The adapter is bound to this fragment as its parent.
     */
    @Override
    protected HtcPagerAdapter onCreateAdapter(Context context) {
        return new MyTabAdapter(BlacklistLayerCarouselFragment.this);
    }

    @Override
    protected ActionBarExt getActionBarExt() {

        return null;
    }

}
