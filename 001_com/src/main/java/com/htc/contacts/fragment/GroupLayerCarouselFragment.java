/*
 * Shows one contact group as a two-tab carousel, a member tab and an info-and-action tab. The
 * group id, name and read-only flag are read from the launching intent in onActivityCreated before
 * the base class sets up. MyTabAdapter later copies them into the arguments of each tab fragment
 * it creates, and processPluginIntent copies the id and name into plugin intents. Callers can
 * store header data (photo, title, count, member list) through setCache, which also overwrites the
 * held name and count. The cached bitmap is recycled when the view is destroyed.
 */
package com.htc.contacts.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.htc.contacts.fragment.base.BaseCarouselFragment;
import com.htc.contacts.ui.widget.HtcContactsTabFragmentPagerAdapter;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contactssub.R;
import com.htc.lib1.cc.view.viewpager.HtcPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcTabFragmentPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcViewPager;
import com.htc.lib1.cc.widget.ActionBarExt;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GroupLayerCarouselFragment
        extends BaseCarouselFragment {
    public static final String TAG = "GroupLayerCarouselFragment";
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    protected static final boolean SECURITY_DEBUG = false;

    public static final String EXTRA_GROUP_ID = "GROUP_ID";
    public static final String EXTRA_GROUP_NAME = "GROUP_NAME";

    public static final String TAG_GROUP_INFO_AND_ACTION = "GROUP_INFO_AND_ACTION";
    public static final String TAG_GROUP_MEMBER = "GROUP_MEMBER";

    /**
     * Each observer is held at most once, because registration checks for it first.
     */
    private ArrayList<GroupDetailLayerObserver> mDetailLayerObservers = new ArrayList<>();

    
    /**
     * Stays 0 when the intent has no GROUP_ID extra or there is no intent.
     */
    protected long mGroupId;
    
    /**
     * Comes from the intent, is replaced by a fixed name for the starred-list action, and is
     * replaced again by the title passed to setCache.
     */
    String mGroupName;
    int mGroupIsReadOnly;
    /**
     * Stays -1 until it is set from the "summ_count" extra or by setCache.
     */
    int mCacheCount = -1;
    

    public interface GroupDetailLayerObserver {
        public void onGroupInfoInit();
    }

    /**
     * A plain holder whose package-private fields are all filled at once by setCache and read back
     * through getCache.
     */
    public static class GroupInfoCache {
        boolean      hasPhoto;
        Bitmap       bitmap;
        String       title;
        int          count;
        ArrayList<Integer>		memberlist;
    }
    
    GroupInfoCache mInfoCache = new GroupInfoCache();    

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        resolveIntent();

        // Must be called later than resolveIntent()
        super.onActivityCreated( savedInstanceState );
    }

    /**
     * Showing a hidden fragment does not resume its children, so the visible tab's onResume is
     * called by hand. The tab is found through the adapter's page tag for the pager's current
     * item. If the adapter, pager, child manager or fragment is missing, nothing is done, and the
     * other tabs are never touched.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // only handle hidden -> visible for the current fragment
        if ( !hidden ) {
            HtcTabFragmentPagerAdapter adapter = (HtcTabFragmentPagerAdapter)getAdapter();
            HtcViewPager pager = getPager();
            android.app.FragmentManager fm = null;
            if ( adapter != null && pager != null && ( fm = getChildFragmentManager() )!= null) {
                String tag = adapter.getPageTag( pager.getCurrentItem() );
                android.app.Fragment fragment = fm.findFragmentByTag(tag);
                if ( fragment != null ) {
                    // call the onResume() of the current tab
                    fragment.onResume();
                }
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Frees the cached header bitmap once the view is gone, and skips it when there is none or it
     * was already recycled.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != mInfoCache) {
            if (null != mInfoCache.bitmap && !mInfoCache.bitmap.isRecycled()) {
                mInfoCache.bitmap.recycle();
            }
        }
    }

    /**
     * Missing extras fall back to id 0, a null name, read-only 0 and count -1. With no intent at
     * all, every field keeps its earlier value.
     */
    private void resolveIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mGroupId = intent.getLongExtra(EXTRA_GROUP_ID, 0);
            mGroupName = intent.getStringExtra(EXTRA_GROUP_NAME);
            mGroupIsReadOnly = intent.getIntExtra("group_is_read_only", 0);

            if ( DEBUG ) Log.i(TAG, "group id: " + mGroupId);
            if ( DEBUG ) Log.i(TAG, "group mGroupIsReadOnly: " + mGroupIsReadOnly);
            // For the starred-list action, the name and read-only flag set just above are
            // overridden whatever the extras held.
            if("com.android.contacts.action.LIST_STARRED".equals(intent.getAction())){
                mGroupName = "Favorite_8656150684447252476_6727701920173350445";
                mGroupIsReadOnly = 0;
            }
            mCacheCount = intent.getIntExtra("summ_count", -1);
        }
    }

    private void addGroupInfoAndActionTab(List<TabSpecItem> tabSpecList) {
        // Both tabs are made non-removable and given the carousel background. They differ only in
        // fragment class, tag and label.
        HtcTabFragmentPagerAdapter.TabSpec tabSpec = new HtcTabFragmentPagerAdapter.TabSpec(GroupDetailViewFragment.class.getName());
        tabSpec.setRemovable(false);
        setCarouselTabSpecBackground(tabSpec, true);
        setupTabSpecItem(TAG_GROUP_INFO_AND_ACTION, tabSpec, R.string.GroupDetailSendGroupLabel, tabSpecList);
    }

    private void addGroupMemberTab(List<TabSpecItem> tabSpecList) {
        HtcTabFragmentPagerAdapter.TabSpec tabSpec = new HtcTabFragmentPagerAdapter.TabSpec(GroupPeopleViewFragment.class.getName());
        tabSpec.setRemovable(false);
        setCarouselTabSpecBackground(tabSpec, true);
        setupTabSpecItem(TAG_GROUP_MEMBER, tabSpec, R.string.GroupDetailMemberViewLabel, tabSpecList);
    }

    @Override
    protected int getUniqueCarouselId() {
        return 2;
    }

    @Override
    protected List<TabSpecItem> getLocalTabSpec() {
        // The member tab is added before the info tab, and the list order is the order handed to
        // the base class.
        List<TabSpecItem> tabSpecList = new LinkedList<TabSpecItem>();
        addGroupMemberTab(tabSpecList);
        addGroupInfoAndActionTab(tabSpecList);
        return tabSpecList;
    }
    
    /**
     * Recreates the holder if it was nulled, then overwrites every field. It also syncs
     * mCacheCount and mGroupName, so tabs created afterwards and plugin intents use the new title.
     * For example, setCache(false, null, "Work", 5, list) leaves mGroupName "Work" and mCacheCount
     * 5.
     */
    public void setCache(boolean hasPhoto, Bitmap b, String title, int count, ArrayList<Integer> memberList) {
        if (mInfoCache == null) {
            mInfoCache = new GroupInfoCache(); 
        }
        mInfoCache.hasPhoto = hasPhoto;
        mInfoCache.bitmap = b;
        mInfoCache.title = title;
        mInfoCache.count = count;
        mCacheCount = count;
        mGroupName = title;
        mInfoCache.memberlist = memberList;
    }

    private void clearCache() {
        mInfoCache = null;
    }
    
    public GroupInfoCache getCache() {
        return mInfoCache;
    }
    @Override
    protected String getPluginFeature() {
        return "AddPeopleGroupLayerTab";
    }

    @Override
    protected Intent processPluginIntent(Intent intent) {
        intent.putExtra(EXTRA_GROUP_ID, mGroupId);
        intent.putExtra(EXTRA_GROUP_NAME, mGroupName);
        return intent;
    }

    public void registerContactDetailLayerObserver(GroupDetailLayerObserver o) {
        if(!mDetailLayerObservers.contains(o)) {
            mDetailLayerObservers.add(o);
        }
    }

    /**
     * Removes the observer only if it is present, so unknown observers are ignored.
     */
    public void unregisterContactDetailLayerObserver(GroupDetailLayerObserver o) {
        if(true == mDetailLayerObservers.contains(o)) {
            mDetailLayerObservers.remove(o);
        }
    }

    /**
     * Builds tab fragments by tag, each getting the id, name and read-only flag as they stand at
     * creation. Values changed later do not reach tabs already built, and an unknown tag yields
     * null.
     */
    class MyTabAdapter extends HtcContactsTabFragmentPagerAdapter  {
        public MyTabAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public Fragment getItem(String tabTag) {
            Fragment fragment = null;

            if (tabTag.equals( TAG_GROUP_INFO_AND_ACTION )){
                fragment = new GroupDetailViewFragment();
                Bundle bundle = new Bundle();
                bundle.putLong(EXTRA_GROUP_ID, mGroupId);
                bundle.putString(EXTRA_GROUP_NAME, mGroupName);
                bundle.putInt("group_is_read_only", mGroupIsReadOnly);
                fragment.setArguments(bundle);
            }
            else if(tabTag.equals( TAG_GROUP_MEMBER )){
                fragment = new GroupPeopleViewFragment();
                Bundle bundle = new Bundle();
                bundle.putLong(EXTRA_GROUP_ID, mGroupId);
                bundle.putString(EXTRA_GROUP_NAME, mGroupName);
                bundle.putInt("group_is_read_only", mGroupIsReadOnly);
                fragment.setArguments(bundle);
            }

            return fragment;
        }

       @Override
       public void onTabChanged(String prevTag, String newTag) {
           // The base handling runs first, and then updateTabspecStatus receives both the old and
           // new tags.
           super.onTabChanged(prevTag,newTag);

           updateTabspecStatus( prevTag,newTag );
       }
    };

    @Override
    protected HtcPagerAdapter onCreateAdapter(Context context) {
        return new MyTabAdapter(this);
    }

    @Override
    protected ActionBarExt getActionBarExt() {
        return null;
    }
}
