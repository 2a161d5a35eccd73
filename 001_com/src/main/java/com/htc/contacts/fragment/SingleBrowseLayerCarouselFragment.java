/*
 * Builds a carousel that shows exactly one browse tab, either call history or groups, chosen from
 * the class name in the launching intent's component. It also hands that tab's action bar pieces
 * and a shared contact photo loader to child fragments. getLocalTabSpec reads the intent, stores
 * the choice in mCurrentTab and builds a one-item tab list. MyTabAdapter later creates the
 * matching child fragment by its tag, and mCurrentTab drives the title shown in the action bar
 * text and drop-down. When the call history page is current and the fragment is shown or gains
 * focus, an idle handler is queued that clears the "new" flag of missed calls on a background
 * thread and cancels the missed-call notification. Action bar views are built lazily, dropped in
 * onDestroyView and rebuilt on the next request.
 */
package com.htc.contacts.fragment;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.htc.contacts.ContactPhotoManager;
import com.htc.contacts.PeopleApp;
import com.htc.contacts.fragment.base.BaseCarouselFragment;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.model.BrowseLayerCarouselInterface;
import com.htc.contacts.ui.widget.HtcContactsTabFragmentPagerAdapter;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.HtcTelephonyUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.ActionBarCSRDropDown;
import com.htc.contactslib.util.GetObjectInterface;
import com.htc.contactssub.R;
import com.htc.lib1.cc.view.viewpager.HtcPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcTabFragmentPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcViewPager;
import com.htc.lib1.cc.widget.ActionBarDropDown;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.ActionBarSearch;
import com.htc.lib1.cc.widget.ActionBarText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Child fragments reach this carousel by string name through getObjectByName, and through the
 * action bar getters and overscroll registration of BrowseLayerCarouselInterface.
 */
public class SingleBrowseLayerCarouselFragment extends BaseCarouselFragment implements GetObjectInterface, BrowseLayerCarouselInterface
{

    private static final String TAG = "SingleBrowseLayerCarouselFragment";

    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

  //id of the first tab carousel fragment
    public static final int BASE_CAROUSEL_ID = 500 + 100;
    /**
     * These tags serve both as page tags in the pager adapter and as the values of mCurrentTab, so
     * they must match in both places.
     */
    public static final String TAG_GROUP = "PEOPLE_GROUP";
    public static final String TAG_CALL_HISTORY = "PEOPLE_CALL_HISTORY";

    /**
     * getLocalTabSpec compares these names with the intent's component class. Any other class
     * leaves mCurrentTab unchanged, so on a first launch the tab list is empty.
     */
    public static final String GROUP_TAB_CLASS_NAME = "com.htc.contacts.GroupTabActivity";
    public static final String CALL_HISTORY_TAB_CLASS_NAME = "com.htc.contacts.CallLogTabActivity";

    /**
     * Created only by getObjectByName("contactPhotos") with no extra parameters. The pause,
     * resume, refreshcache and thumbnail branches use it directly, so that no-argument call has to
     * come first.
     */
    private ContactPhotoManager mPhotoLoader;

    public static final String ACTION_BAR_OBJECT = "actionbar";
    public static final String ACTION_BAR_EXT = "actionbarext";
    public static final String ACTION_BAR_TEXT = "actionbartxt";
    private ActionBarExt mActionBar = null;
    private ActionBarText mActionBarText = null;
    private ActionBarDropDown mActionBarDropDown = null;
    private ActionBarItemView mActionBarAddItemView = null;
    private ActionBarSearch mActionBarSearchCallHistory = null;
    private ActionBarItemView mActionBarSearchItemView = null;

    /**
     * One shared instance, so resetNewCallsFlag can remove it before adding it again and keep at
     * most one pending run.
     */
    private final MessageQueue.IdleHandler resetNewCallIdleHandler = new ResetNewCallFlagIdleHandler(this);

    /**
     * Only read and written through the "enable" and "setenable" requests of getObjectByName.
     * Nothing else in this class consults it.
     */
    private boolean mPhotoLoaderEnabled = false;

    /**
     * Stays null until getLocalTabSpec sees a matching intent. While it is null, the title getters
     * fall back to the phonebook label.
     */
    private String mCurrentTab = null;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The action bar is built here because ActionBarExt needs getActivity().getActionBar(),
        // and the activity is attached by this point.
        initActionBar();
    }

    @Override
    protected ActionBarExt getActionBarExt()
    {
        return mActionBar;
    }

    /**
     * Unlike getActionBar, this always replaces mActionBar with a new instance.
     */
    private void initActionBar()
    {
        mActionBar = new ActionBarExt(getActivity(), getActivity().getActionBar());
        // The background follows the current orientation and is only switched when both resources
        // and configuration are present.
        if(getActivity().getResources() != null && getActivity().getResources().getConfiguration() != null){
        ResourcesUtils.switchActionBarBackground(mActionBar,getActivity().getResources().getConfiguration().orientation,getActivity());
        }
        mActionBar.getCustomContainer().setBackUpEnabled(false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Clearing these makes each getter build or obtain a fresh view on its next call instead
        // of reusing one tied to the destroyed view.
        mActionBar = null;
        mActionBarText = null;
        mActionBarDropDown = null;
        mActionBarAddItemView = null;
        mActionBarSearchItemView = null;
        mActionBarSearchCallHistory = null;
    }

    @Override
    protected int getUniqueCarouselId()
    {
        // Gives 500 + 100 + 1 = 601.
        return BASE_CAROUSEL_ID + 1;
    }

    /**
     * Both tab builders follow the same steps: name the child fragment class in a TabSpec, apply
     * the carousel background, then register it under its tag and label string.
     */
    private void addGroupTab(final List<TabSpecItem> lTabSpecList)
    {
        HtcTabFragmentPagerAdapter.TabSpec mTabSpec = new HtcTabFragmentPagerAdapter.TabSpec(BrowseGroupsFragment.class.getName());
        setCarouselTabSpecBackground(mTabSpec, true);
        setupTabSpecItem(TAG_GROUP, mTabSpec, R.string.browse_tab_label_groups, lTabSpecList);

    }

    private void addCallHistoryTab(final List<TabSpecItem> lTabSpecList)
    {
        HtcTabFragmentPagerAdapter.TabSpec mTabSpec = new HtcTabFragmentPagerAdapter.TabSpec(BrowseCallHistoryFragment.class.getName());
        setCarouselTabSpecBackground(mTabSpec, true);
        setupTabSpecItem(TAG_CALL_HISTORY, mTabSpec, R.string.recent_call, lTabSpecList);
    }

    @Override
    protected List<TabSpecItem> getLocalTabSpec()
    {
        // Holds at most one item, because the tag checks below are mutually exclusive.
        LinkedList<TabSpecItem> spec = new LinkedList<TabSpecItem>();
        Intent intent = getIntent();
        if(intent != null){
            ComponentName component = intent.getComponent();
        if(component != null){
            // For example, a component class of com.htc.contacts.CallLogTabActivity sets
            // TAG_CALL_HISTORY, and the list gets a single call history tab. A null intent or
            // component keeps whatever mCurrentTab held before.
            String calssName= component.getClassName();
            if(CALL_HISTORY_TAB_CLASS_NAME.equals(calssName)){
                mCurrentTab = TAG_CALL_HISTORY;
            }
            else if(GROUP_TAB_CLASS_NAME.equals(calssName)){
                mCurrentTab = TAG_GROUP;
            }
            }
            }
        // The choice reads mCurrentTab rather than the intent directly, so a value set earlier
        // still picks the tab.
        if (TAG_CALL_HISTORY.equals(mCurrentTab)) {
            addCallHistoryTab(spec);
         }
        else if (TAG_GROUP.equals(mCurrentTab)) {
            addGroupTab(spec);
        }
        return spec;
    }

    @Override
    protected String getPluginFeature()
    {
        // A fixed feature key handed back to the base class.
        return "AddSingleBrowseLayerTab";
    }

    @Override
    protected Intent processPluginIntent(final Intent intent)
    {
        // Returns the plugin intent unchanged.
        return intent;
    }

    /**
     * Removing the handler first matters because adding the same handler twice would register it
     * twice. Repeated calls before the looper goes idle therefore collapse into one run.
     */
    private void resetNewCallsFlag()
    {
        // Re-queue the idle handler so the reset runs once when the looper is idle.
        Looper.myQueue().removeIdleHandler(resetNewCallIdleHandler);
        Looper.myQueue().addIdleHandler(resetNewCallIdleHandler);
    }

    @Override
    public void onHiddenChanged (boolean hidden){
        // pageTag stays null when the pager or adapter is missing. In that case neither the flag
        // reset nor the child resume happens.
        String pageTag = null;
        if(!hidden){
            HtcTabFragmentPagerAdapter adapter = (HtcTabFragmentPagerAdapter)this.getAdapter();
            HtcViewPager mViewPager = this.getPager();

            if (mViewPager != null && adapter != null)
            {
                pageTag = adapter.getPageTag(mViewPager.getCurrentItem());
            }
            // Only the call history page triggers clearing of missed-call flags. The groups page
            // never does.
            if(TAG_CALL_HISTORY.equals(pageTag)){
                resetNewCallsFlag();
            }

            if (!TextUtils.isEmpty(pageTag)){
                Fragment fragment = getChildFragmentManager().findFragmentByTag(pageTag);
                if (fragment != null){
                    // Showing a hidden fragment does not run its children's onResume, so the
                    // current page's onResume is called directly to refresh it.
                    fragment.onResume();
                }
            }
        }
        // The superclass runs after the child work, both when the fragment is hidden and when it
        // is shown.
        super.onHiddenChanged(hidden);
    }

    @Override
    protected HtcPagerAdapter onCreateAdapter(final Context context)
    {
        // Passing this selects the SingleBrowseLayerCarouselFragment constructor, which keeps a
        // weak reference used for tab change callbacks.
        return new MyTabAdapter(this);
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        HtcTabFragmentPagerAdapter adapter;
        HtcViewPager mViewPager;
        String pageTag = null;

        if(true ==hasFocus){
            adapter = (HtcTabFragmentPagerAdapter)this.getAdapter();
            mViewPager=this.getPager();
            if(adapter!= null){
                if(mViewPager != null){
                    pageTag = adapter.getPageTag(mViewPager.getCurrentItem());
                    if(TAG_CALL_HISTORY.equals(pageTag)){
                        resetNewCallsFlag();
                    }
                }
            }
        }
    }

    /**
     * Registration moves an existing entry to the end, so each listener appears once. Nothing in
     * this class iterates the list.
     */
    ArrayList<BaseListFragment.ListViewOverScrollModeInterface> mListViewOverScrollModeInterface = new ArrayList<BaseListFragment.ListViewOverScrollModeInterface>();
    @Override
    public void registListViewOverScrollMode(BaseListFragment.ListViewOverScrollModeInterface listViewOverScrollModeInterface)
    {
        // contains and remove match by equals. Re-registering removes the old entry and appends it
        // again.
        if(mListViewOverScrollModeInterface.contains(listViewOverScrollModeInterface)){
            mListViewOverScrollModeInterface.remove(listViewOverScrollModeInterface);
        }
        mListViewOverScrollModeInterface.add(listViewOverScrollModeInterface);
    }

    @Override
    public void unRegistListViewOverScrollMode(BaseListFragment.ListViewOverScrollModeInterface listViewOverScrollModeInterface)
    {
        // Unregistering a listener that is not in the list does nothing.
        if(mListViewOverScrollModeInterface.contains(listViewOverScrollModeInterface)){
            mListViewOverScrollModeInterface.remove(listViewOverScrollModeInterface);
        }
    }

    /**
     * Dispatches on itemName and the parameters. "contactPhotos" with no parameter returns the
     * loader. One String parameter runs pause, resume or refreshcache and returns null, except
     * "enable", which returns the flag as a Boolean. Two parameters either load a thumbnail for an
     * (ImageView, Long) pair or, for ("setenable", Boolean), store the flag. Every unmatched
     * request returns null.
     */
    @Override
    public Object getObjectByName(String itemName, Object... param)
    {
        if ("contactPhotos".equals(itemName))
        {
            if (param.length == 0)
            {
                if (null == mPhotoLoader)
                {
                    mPhotoLoader = ContactPhotoManager.getInstance(getActivity().getApplicationContext());
                    // Applied once, together with the first creation of the loader.
                    ContactPhotoManagerUtil.setShowDefaultWhenFling(true);
                }
                return mPhotoLoader;
            }
            else if(param.length == 1){
                if (param[0] instanceof String)
                {
                    if ("pause".equals((String)param[0]))
                    {
                        mPhotoLoader.pause();
                    }
                    else if ("resume".equals((String)param[0]))
                    {
                        mPhotoLoader.resume();
                    }
                    else if ("enable".equals((String)param[0]))
                    {
                        return mPhotoLoaderEnabled;
                    }
                    else if ("refreshcache".equals((String)param[0]))
                    {
                        mPhotoLoader.refreshCache();
                    }
                }
            }
            else if (param.length == 2)
            {
                if (param[0] instanceof ImageView && param[1] instanceof Long)
                {
                    mPhotoLoader.loadThumbnail((ImageView)param[0], (Long)param[1], false);
                }
                else if (param[0] instanceof String && param[1] instanceof Boolean)
                {
                    if ("setenable".equals((String)param[0]))
                    {
                        mPhotoLoaderEnabled = (Boolean)param[1];
                    }
                }
            }
        }
        // Reached after any contactPhotos request that did not return, but itemName cannot match
        // both. For example, ("actionbar", "actionbartxt") returns getActionBarText(), which also
        // refreshes the title.
        if(ACTION_BAR_OBJECT.equals(itemName) && param.length== 1 && param[0]instanceof String){
            if(ACTION_BAR_EXT.equals((String)param[0])){
                    return getActionBar();
            }
            else if(ACTION_BAR_TEXT.equals((String)param[0])){
                return getActionBarText();
            }
        }

        return null;
    }

    private static class MyTabAdapter extends HtcContactsTabFragmentPagerAdapter
    {
        /**
         * A weak reference, so the adapter does not keep the fragment reachable. It stays null
         * when the Fragment constructor is used, and then onTabChanged only calls super.
         */
        private WeakReference<SingleBrowseLayerCarouselFragment> mTarget = null;

        public MyTabAdapter(final Fragment fragment)
        {
            super(fragment);
        }

        public MyTabAdapter(SingleBrowseLayerCarouselFragment fragment)
        {
            super(fragment);
            if (null != fragment)
            {
                mTarget = new WeakReference<SingleBrowseLayerCarouselFragment>(fragment);
            }
        }

        @Override
        public void onTabChanged(String tag, String tabName)
        {
            super.onTabChanged(tag, tabName);
            SingleBrowseLayerCarouselFragment target = null;
            if (null != mTarget)
            {
                target = mTarget.get();
            }
            if (null != target)
            {
                // Forwards the tab change to the carousel only while it has not been collected.
                target.updateTabspecStatus(tag, tabName);
            }
        }

        @Override
        public Fragment getItem(String tag)
        {
            // An unknown tag leaves this null, so no page fragment is created for it.
            Fragment fragment = null;
            if (TAG_CALL_HISTORY.equals(tag)) {
                fragment = new BrowseCallHistoryFragment();
                } else if (TAG_GROUP.equals(tag)) {
                fragment = new BrowseGroupsFragment();
            }
            return fragment;
        }
    }

    private static class ResetNewCallFlagThread extends Thread
    {
        /**
         * The handler passes the application context, and holding it weakly lets the thread skip
         * its work if that context is gone.
         */
        private WeakReference<Context> mRefContext;

        public ResetNewCallFlagThread(Context context, String name)
        {
            super(name);
            mRefContext = new WeakReference<Context>(context);
        }

        @Override
        public void run()
        {
            Context activity = mRefContext.get();
            if (null != activity)
            {
                try
                {
                    // Lowers the thread's OS scheduling priority, on top of the
                    // Thread.MIN_PRIORITY set by the creator.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    // The filter is type = MISSED_TYPE AND new = 1. Only unread missed calls
                    // change; incoming, outgoing and already-seen missed calls are left alone.
                    StringBuilder where = new StringBuilder();
                    where.append(CallLog.Calls.TYPE);
                    where.append("=");
                    where.append(CallLog.Calls.MISSED_TYPE);
                    where.append(" AND ");
                    where.append(CallLog.Calls.NEW);
                    where.append("=1");

                    // A single value: "new" is written as the string "0".
                    final ContentValues values = new ContentValues(1);
                    values.put(CallLog.Calls.NEW, "0");

                    // A SecurityException or IllegalArgumentException from the update is logged
                    // and swallowed, and the thread simply ends.
                    activity.getContentResolver().update(CallLog.Calls.CONTENT_URI, values, where.toString(), null);
                }
                catch (SecurityException e)
                {
                    Log.e(TAG, "can't run profile thread! ", e);
                }
                catch (IllegalArgumentException e)
                {
                    Log.e(TAG, "can't run profile thread! ", e);
                }
            }
            else
            {
                // The context was collected, so nothing is updated.
                Log.d(TAG, "ResetNewCallFlagThread - run() did not run because of reference context cannot be found !");
            }
        }
    }

    /**
     * Runs once per registration when the main looper's queue goes idle. It moves the database
     * write off the UI thread and cancels the notification on the UI thread.
     */
    private static class ResetNewCallFlagIdleHandler implements MessageQueue.IdleHandler
    {
        private WeakReference<Fragment> mRefFragment;

        public ResetNewCallFlagIdleHandler(Fragment fragment)
        {
            mRefFragment = new WeakReference<Fragment>(fragment);
        }

        @Override
        public boolean queueIdle()
        {
            // If the fragment has been collected, only a log line is written and the handler is
            // still removed.
            Fragment fragment = mRefFragment.get();
            if (null != fragment)
            {
                // Clear the "new" flag of missed calls on a background thread.
                Thread resetNewCallsFlagThread = new ResetNewCallFlagThread(fragment.getActivity().getApplication(),
                        "BrowseLayerCarouselActivity.resetNewCallsFlagThread");
                // Minimum Java priority, so the update yields to UI work.
                resetNewCallsFlagThread.setPriority(Thread.MIN_PRIORITY);
                resetNewCallsFlagThread.start();

                // clear the missed call notification indicator.
                HtcTelephonyUtils.cancelMissedCallsNotification(fragment.getActivity());
            }
            else
            {
                Log.d(TAG, "ResetNewCallFlagIdleHandler - queueIdle did not run because of reference activity cannot be found !");
            }

            // Always return false to indicate that this handler should not
            // stay active.
            return false;
        }
    }

    /**
     * Lazy counterpart of initActionBar. It only builds a new ActionBarExt when none exists, for
     * example after onDestroyView.
     */
    @Override
    public ActionBarExt getActionBar(){
        if (null == mActionBar){
            mActionBar = new ActionBarExt(getActivity(), getActivity().getActionBar());
            if(getActivity().getResources() != null && getActivity().getResources().getConfiguration() != null){
            ResourcesUtils.switchActionBarBackground(mActionBar,getActivity().getResources().getConfiguration().orientation,getActivity());
            }
            mActionBar.getCustomContainer().setBackUpEnabled(false);
        }
        return mActionBar;
    }

    @Override
    public ActionBarText getActionBarText(){
        // The view is reused, but its primary text is set again on every call so it tracks
        // mCurrentTab.
        if(null == mActionBarText){
            mActionBarText = new ActionBarText(getActivity());
        }
        // TAG_GROUP gives the groups label, TAG_CALL_HISTORY gives the recent call label, and null
        // gives the phonebook label.
        if(TAG_CALL_HISTORY.equals(mCurrentTab)){
            mActionBarText.setPrimaryText(R.string.recent_call);
        }
        else if(TAG_GROUP.equals(mCurrentTab)){
            mActionBarText.setPrimaryText(R.string.browse_tab_label_groups);
        }
        else{
            mActionBarText.setPrimaryText(R.string.browse_title_Phonebook);
        }
        return mActionBarText;
    }

    @Override
    public ActionBarItemView getActionBarSearchItemView(){
        if (null == mActionBarSearchItemView){
            // Prefers a view supplied by PeopleApp and builds its own only when none is returned.
            // The drop-down, call history search and add item getters use the same pattern.
            mActionBarSearchItemView = PeopleApp.getInstance().obtainPeopleActionBarSearchItemView();
            if (mActionBarSearchItemView == null){
                mActionBarSearchItemView = createActionBarSearchItemView(getActivity());
            }
        }
        return mActionBarSearchItemView;
     }

    @Override
    public ActionBarDropDown getActionBarDropDown(){
        if (null == mActionBarDropDown){
            mActionBarDropDown = PeopleApp.getInstance().obtainPeopleActionBarDropDown();
            if (mActionBarDropDown == null){
                mActionBarDropDown = createActionBarDropDown(getActivity());
            }
        }
        // As in getActionBarText, the title is re-applied on every call, even to a cached
        // drop-down.
        if(TAG_CALL_HISTORY.equals(mCurrentTab)){
            mActionBarDropDown.setPrimaryText(R.string.recent_call);
        }
        else if(TAG_GROUP.equals(mCurrentTab)){
            mActionBarDropDown.setPrimaryText(R.string.browse_tab_label_groups);
        }
        else{
            mActionBarDropDown.setPrimaryText(R.string.browse_title_Phonebook);
        }
        return mActionBarDropDown;
    }

    @Override
    public ActionBarSearch getActionBarSearchCallHistory(){
        if (null == mActionBarSearchCallHistory){
            mActionBarSearchCallHistory = PeopleApp.getInstance().obtainPeopleActionBarSearchCallHistory();
            if (mActionBarSearchCallHistory == null){
                mActionBarSearchCallHistory = createActionBarSearch(getActivity());
            }
        }
        return mActionBarSearchCallHistory;
     }

    @Override
    public ActionBarItemView getActionBarAddItemView() {
        if (null == mActionBarAddItemView){
            mActionBarAddItemView = PeopleApp.getInstance().obtainPeopleActionBarAddItemView();
            if (mActionBarAddItemView == null){
                mActionBarAddItemView = createActionBarAddItemView(getActivity());
            }
        }
        return mActionBarAddItemView;
    }

    /**
     * These static factories are the fallback used when PeopleApp supplies no view.
     */
    public static ActionBarDropDown createActionBarDropDown(Context context) {
        ActionBarDropDown dropDown = new ActionBarCSRDropDown(context);
        // Assigns a fixed resource id to the drop-down and enables its arrow.
        dropDown.setId(R.id.actionbarcsrdropdownid);
        dropDown.setArrowEnabled(true);
        return dropDown;
    }

    public static ActionBarItemView createActionBarSearchItemView(Context context) {
        ActionBarItemView searchItemView = new ActionBarItemView(context);
        // The search and add item views differ only in the header icon they show.
        searchItemView.setIcon(ResourcesUtils.HeaderIcon.getSearchIcon());
        return searchItemView;
    }

    public static ActionBarItemView createActionBarAddItemView(Context context) {
        ActionBarItemView addItemView=new ActionBarItemView(context);
        addItemView.setIcon(ResourcesUtils.HeaderIcon.getAddIcon());
        return addItemView;
    }

    public static ActionBarSearch createActionBarSearch(Context context) {
        ActionBarSearch searchView=new ActionBarSearch(context);
        // The search field is created with its clear icon hidden.
        searchView.setClearIconVisibility(View.GONE);
        return searchView;
    }
}
