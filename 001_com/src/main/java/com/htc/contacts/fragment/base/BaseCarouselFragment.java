/*
 * Provides the shared base for a tabbed pager fragment. Subclasses describe their tabs as
 * TabSpecItem records, which setupLocalTab registers with the pager adapter once the activity
 * exists; the dynamic helpers later add or remove tabs at run time after checking page tags.
 * Lifecycle callbacks and tab switches reach the visible child fragment by looking it up in the
 * child fragment manager under its page tag and calling its FragmentTabChangeCallBack resume or
 * pause hook. The tab bar background is chosen from orientation, theme texture and action-bar-hide
 * mode, and is chosen again on configuration and multi-window changes. Footer helpers rebuild the
 * footer from buttons supplied by a FragmentInitialInterface.
 */
package com.htc.contacts.fragment.base;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.contacts.PeopleApp;
import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.model.FragmentInitialInterface;
import com.htc.contacts.model.HtcPagerFragmentAction;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactslib.fragment.FragmentTabChangeCallBack;
import com.htc.contactssub.R;
import com.htc.lib1.cc.util.ActionBarUtil;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.view.tabbar.TabBar;
import com.htc.lib1.cc.view.viewpager.HtcPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcPagerFragment;
import com.htc.lib1.cc.view.viewpager.HtcTabFragmentPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcTabFragmentPagerAdapter.TabSpec;
import com.htc.lib1.cc.view.viewpager.HtcViewPager;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcOverlapLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must supply getActionBarExt and usually override getLocalTabSpec and setCurrentTab.
 * mAdapter is filled only in setupLocalTab, so the null-guarded tab helpers do nothing before
 * onActivityCreated, and isSpecTabExist and isTabTAGExist require it to be set because they read
 * it without a check.
 */
public abstract class BaseCarouselFragment extends HtcPagerFragment implements HtcPagerFragmentAction{
    
    private static final  String TAG = "BaseCarouselFragment";
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    /**
     * Assigned from getAdapter() in setupLocalTab; it stays null until then, and also stays null
     * when the pager has no adapter.
     */
    protected HtcTabFragmentPagerAdapter mAdapter;


    /**
     * Theme multiply colour, built in onActivityCreated only when action-bar hiding is in effect;
     * switchTabBarBackground uses it when the portrait texture branch does not apply.
     */
    private ColorDrawable mTabBarColorDrawable;
    /**
     * Lazily cached by getTabBarTextureDrawble and never reloaded, so a later change in
     * action-bar-hide mode does not swap between the header and panel textures.
     */
    private Drawable mTabBarTextureDrawble;
    /**
     * Only stored and reported through setInSearchMode and getInSearchMode; nothing in this class
     * acts on it.
     */
    private boolean mIsInSearchMode = false;

    /**
     * One tab's description: page tag, spec, title and the value passed to the adapter's setCount.
     * Every add and remove helper skips an item whose tag is empty or whose spec is null.
     */
    public static class TabSpecItem {
    	public String tabTAG;
		public TabSpec tabSpec;
		public String tabTitle;
		public int count;
    }

    /**
     * Calls addTab, setTitle and setCount for each valid item in list order; a null adapter or
     * list does nothing.
     */
    private void addSpecTab(HtcTabFragmentPagerAdapter adapter, List<TabSpecItem> specItemList) {
    	if (adapter != null && specItemList != null) {
    		for (TabSpecItem specItem : specItemList) {
    			if (!TextUtils.isEmpty(specItem.tabTAG) && specItem.tabSpec != null) {
					adapter.addTab(specItem.tabTAG, specItem.tabSpec);
					adapter.setTitle(specItem.tabTAG, specItem.tabTitle);
					adapter.setCount(specItem.tabTAG, specItem.count);
    			}
    		}
    	}
    }
    
    /**
     * Single-item variant working on mAdapter; unlike dynamicAddSpecTab it neither checks for an
     * existing tag nor catches exceptions from the adapter.
     */
    protected void addSpecTab(TabSpecItem specItem) {
    	if (mAdapter != null && specItem != null) {
    		if (!TextUtils.isEmpty(specItem.tabTAG) && specItem.tabSpec != null) {
    			mAdapter.addTab(specItem.tabTAG, specItem.tabSpec);
				mAdapter.setTitle(specItem.tabTAG, specItem.tabTitle);
				mAdapter.setCount(specItem.tabTAG, specItem.count);
    		}
    	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // The insets change only when the view really is an HtcOverlapLayout inside a
        // BaseMainActivity with action-bar hiding active: the action-bar top inset is dropped
        // while the status-bar inset is kept.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        Activity activity = getActivity();

        if(   HtcOverlapLayout.class.isInstance(view)
          && BaseMainActivity.class.isInstance(activity)
          && isActionBarHideIfSupport()){
            ((HtcOverlapLayout)(view)).setInsetActionbarTop(false);
            ((HtcOverlapLayout)(view)).setInsetStatusBar(true);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupLocalTab reads the activity intent to pick the starting tab, so it needs the
        // attached activity. The background switch must come after mTabBarColorDrawable is built;
        // otherwise the colour branch in switchTabBarBackground would see null.
        setupLocalTab();

        if( BaseMainActivity.class.isInstance(getActivity())
            && isActionBarHideIfSupport()){
            switchTabBarToActionBarHeight();
        }

        if(isActionBarHideIfSupport() && getActivity() != null){
            mTabBarColorDrawable= new ColorDrawable(HtcCommonUtil.getCommonThemeColor(getActivity(), R.styleable.ThemeColor_multiply_color));
        }

        if(getResources() != null && getResources().getConfiguration() != null) {
            switchTabBarBackground(getResources().getConfiguration().orientation);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the page at getCurrentItem is notified, found through its adapter page tag; other
        // pages get no call. This matches updateTabspecStatus, which resumes the new tab and
        // pauses the old one.
        setHasOptionsMenu(true);
        
        FragmentManager mFM = getChildFragmentManager();
        
        HtcPagerAdapter mPagerAdapter = getAdapter();
        HtcViewPager mViewPager = getPager();
        
        if (mFM != null && mPagerAdapter != null && mPagerAdapter instanceof HtcTabFragmentPagerAdapter && mViewPager != null) {
        	String mTag = ((HtcTabFragmentPagerAdapter) mPagerAdapter).getPageTag(mViewPager.getCurrentItem());
        	if (!TextUtils.isEmpty(mTag)) {
        		Fragment mF = mFM.findFragmentByTag(mTag);
            	if (mF != null && mF instanceof FragmentTabChangeCallBack) {
            		((FragmentTabChangeCallBack) mF).onTabChangedResume();
            		if (DEBUG) Log.v(TAG, "Fragment onResume: " + mF);
            	}
        	}
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentManager mFM = getChildFragmentManager();
        
        HtcPagerAdapter mPagerAdapter = getAdapter();
        HtcViewPager mViewPager = getPager();
        
        // Same lookup as onResume, sending the matching pause to the current page so that each
        // resume it received is paired with a pause.
        if (mFM != null && mPagerAdapter != null && mPagerAdapter instanceof HtcTabFragmentPagerAdapter && mViewPager != null) {
        	String mTag = ((HtcTabFragmentPagerAdapter) mPagerAdapter).getPageTag(mViewPager.getCurrentItem());
        	if (!TextUtils.isEmpty(mTag)) {
        		Fragment mF = mFM.findFragmentByTag(mTag);
            	if (mF != null && mF instanceof FragmentTabChangeCallBack) {
            		((FragmentTabChangeCallBack) mF).onTabChangedPause();
            		if (DEBUG) Log.v(TAG, "Fragment onPause: " + mF);
            	}
        	}
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing here; the two flags are passed through for subclasses that override it.
     */
    public void onMemoryReleasedInBackground(boolean bReleaseCallHistory, boolean bReleaseFavoriteOnly) {
    }
    /**
     * the unique id difference between carousel
     */
    protected int getUniqueCarouselId() {
        return 0;
    }

    protected boolean isLoadPluginInOnCreate() {
        return false;
    }

    /**
     * Never returns null. With no activity, or an activity without an intent, a new empty Intent
     * is returned, so setCurrentTab always receives a non-null value.
     */
    public Intent getIntent() {
		if (getActivity() != null && getActivity().getIntent() != null)
			return getActivity().getIntent();
        else
			return new Intent();
    }

    /**
     * for contacts own tab
     */
    protected void setupLocalTab() {
    	// The cast requires the pager adapter to be an HtcTabFragmentPagerAdapter; a null adapter
    	// passes the cast and leaves every tab helper inactive.
    	mAdapter = (HtcTabFragmentPagerAdapter)getAdapter();
    	List<TabSpecItem> mList = getLocalTabSpec();
    	addSpecTab(mAdapter, mList); 
        // The starting tab is chosen only after the local tabs are added, so an overriding
        // setCurrentTab can select any of them.
        setCurrentTab(getIntent());
    }

    /**
     * for contacts own tab
     *
     * @return the TabSpecItems to add
     */
    protected List<TabSpecItem> getLocalTabSpec() {
    	// Returning null, as here, adds no local tabs.
    	return null;
    }

    /**
     * get the feature word of the plugin
     */
    protected String getPluginFeature() {
        return "";
    }

    /**
     * process the intent passed to the plugin
     */
    protected Intent processPluginIntent(Intent oriIntent) {
        return oriIntent;
    }

    /**
     * for overriding setCurrentTab
     */
    protected void setCurrentTab(Intent intent) {

    }

    /**
     * @return prefix for tag's name
     */
    protected String getTagPrefix() {
        return "";
    }

    public void startEditMode() {
        startEditing();
    }

    public void leaveEditMode() {
        stopEditing();
    }

	/**
     * @param mTag the input pagetag
     * @return the tab Fragemnt in this class
     */
    public Fragment getTabFragmentByTag(String mTag) {
    	Fragment mF = null;
    	try {
    		// Any exception from the child fragment manager is logged and turned into a null
    		// result, the same as an unknown tag.
    		mF = getChildFragmentManager().findFragmentByTag(mTag);
    	} catch (Exception e) {
    		Log.e(TAG, "getTabFragmentByTag: ", e);
    	}
    	return mF;
    }
    
    protected void setCarouselTabSpecBackground(TabSpec tabspec, boolean isInDefaultAccount) {
        if(tabspec != null) {
            // Uses the application context from PeopleApp rather than the activity, and gives up,
            // leaving the spec unchanged, when either background resource id is not positive. The
            // default account gets the normal background and any other account the dark one.
            Context mContext = PeopleApp.getInstance().getApplicationContext();
            if(mContext == null || ResourcesUtils.Background.getAppBackground() <= 0 ||  ResourcesUtils.Background.getAppDarkBackground() <= 0) {
            	return ;
            }
            Drawable mBkg = null;
            if(isInDefaultAccount) {
                mBkg = mContext.getResources().getDrawable(ResourcesUtils.Background.getAppBackground());
            } else {
                mBkg = mContext.getResources().getDrawable(ResourcesUtils.Background.getAppDarkBackground());
            }
            if (mBkg != null) {
                tabspec.setBackground(mBkg);
            }
        }
    }
    private Drawable getTabBarTextureDrawble(){
        if(mTabBarTextureDrawble == null) {
            // The texture is taken from the header background when action-bar hiding is active and
            // from the panel background otherwise; the choice is made on first use only.
            if(isActionBarHideIfSupport()){
                mTabBarTextureDrawble = HtcCommonUtil.getCommonThemeTexture(getActivity(), R.styleable.CommonTexture_android_headerBackground);
            }else{
                mTabBarTextureDrawble = HtcCommonUtil.getCommonThemeTexture(getActivity(), R.styleable.CommonTexture_android_panelBackground);
            }
            Log.v("THEME_CONTACTS", "mTabBarTextureDrawble: " + mTabBarTextureDrawble);

        }
        Log.v("THEME_CONTACTS", "return mTabBarTextureDrawble: " + mTabBarTextureDrawble);

        return mTabBarTextureDrawble;
    }

    /**
     * Tries one background in priority order: the texture for portrait when theme texture is
     * allowed; otherwise the cached colour in action-bar-hide mode; otherwise the action bar
     * colour drawable, but only when the density equals DisplayMetrics.DENSITY_DEVICE_STABLE. If
     * no branch applies, the tab bar keeps its current background.
     */
    private void switchTabBarBackground(final int orientation){
        if(getTabBar() != null) {
            if(orientation == Configuration.ORIENTATION_PORTRAIT &&
                    ResourcesUtils.allowedThemeTexture(getActivity())) {
                getTabBar().setBackground(getTabBarTextureDrawble());
            }else if(isActionBarHideIfSupport() && mTabBarColorDrawable != null){
                getTabBar().setBackground(mTabBarColorDrawable);
            }else if(getActivity() != null){
                final int densityDpi = getActivity().getResources().getDisplayMetrics().densityDpi;
                if(densityDpi == DisplayMetrics.DENSITY_DEVICE_STABLE){
                    getTabBar().setBackground(ResourcesUtils.getActionBarColorDrawble());
                }
            }
        }
    }

    protected abstract ActionBarExt getActionBarExt();

    @Override
    protected HtcPagerAdapter onCreateAdapter(Context context) {
        return null;
    }
    
    /**
     * Overload that builds the item with a count of 0.
     */
    protected void setupTabSpecItem(String theTabTAG, TabSpec theTabSpec, int theTabTitleId, List<TabSpecItem> theSpecItemList) {
    	setupTabSpecItem(theTabTAG, theTabSpec, theTabTitleId, theSpecItemList, 0);
    }
    
    /**
     * Appends an item only for a non-empty tag, a non-null spec and a non-null list. A title id
     * that getString cannot resolve, for example 0, is caught and the tab is still added with a
     * null title rather than dropped.
     */
    protected void setupTabSpecItem(String theTabTAG, TabSpec theTabSpec, int theTabTitleId, List<TabSpecItem> theSpecItemList, int theCount) {
    	if (!TextUtils.isEmpty(theTabTAG) && theTabSpec != null && theSpecItemList != null) {
    		TabSpecItem mSpecItem = new TabSpecItem();
            mSpecItem.tabTAG = theTabTAG;
            mSpecItem.tabSpec = theTabSpec;
            String theTabTitle = null;
            try {
                theTabTitle = getString(theTabTitleId);
            } catch (Exception e) {
                e.printStackTrace();
                theTabTitle = null;
            }
            mSpecItem.tabTitle = theTabTitle;
            mSpecItem.count = theCount;
            theSpecItemList.add(mSpecItem);
     	}
    }
    
    /**
     * Resumes the newly current tab before pausing the previous one. An empty or unknown tag skips
     * only its own half, and passing the same tag for both would resume and then pause that
     * fragment.
     */
    public void updateTabspecStatus(String previousTag, String currentTag){
        if (DEBUG) Log.v(TAG, "previousTag: " + previousTag+ " currentTag: " + currentTag);
    	if (getChildFragmentManager() != null && !TextUtils.isEmpty(currentTag)) {
    		Fragment currentFragment = getChildFragmentManager().findFragmentByTag(currentTag);
    		if (currentFragment != null && currentFragment instanceof FragmentTabChangeCallBack) {
    			((FragmentTabChangeCallBack) currentFragment).onTabChangedResume();
    		}
    	}
    	
    	if (getChildFragmentManager() != null && !TextUtils.isEmpty(previousTag)) {
    		Fragment previousFragment = getChildFragmentManager().findFragmentByTag(previousTag);
    		if (previousFragment != null && previousFragment instanceof FragmentTabChangeCallBack) {
    			((FragmentTabChangeCallBack) previousFragment).onTabChangedPause();
    		}
    	}
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The tab bar and action bar follow the new orientation here; the window background is
        // switched only in onMultiWindowModeChanged.
        switchTabBarBackground(newConfig.orientation);
        ResourcesUtils.switchActionBarBackground(getActionBarExt(), newConfig.orientation, getActivity());
    }

    /**
     * Called only in action-bar-hide mode from onActivityCreated; it makes the tab bar as tall as
     * the action bar.
     */
    private void switchTabBarToActionBarHeight(){
        Activity activity = getActivity();
        TabBar tabBar = getTabBar();
        if(  null != activity && null != tabBar){
            int actionBarHeight = ActionBarUtil.getActionBarHeight(activity,false);
            tabBar.setBarHeight(actionBarHeight);
        }
    }

    public boolean isActionBarHideIfSupport(){
        Activity activity = getActivity();
        // The ternary applies to the whole && chain, so the result is true only for a
        // BaseMainActivity with the feature supported that itself reports hiding. A null or other
        // activity gives false, so the result is false before attach.
        return     BaseMainActivity.class.isInstance(activity)
                && FeatureUtil.isSupportActionBarHide()
                ? ((BaseMainActivity)(activity)).isActionBarHideIfSupport(): false;
    }

    /**
     * Null arguments clear the footer. New buttons are appended after whatever the footer already
     * holds, so each button must not already have a parent or addView throws. With no new buttons,
     * a footer that still has children stays attached unchanged and an empty one is detached.
     * setFooter(null) always comes before setFooter(mFooter), so the footer is detached and
     * attached again each time.
     */
    public void addFooterButtons(Context context, HtcFooter mFooter, FragmentInitialInterface fragmentInterface) {
        if(context == null || fragmentInterface == null || mFooter == null) {
            setFooter(null);
            return;
        }
        ArrayList<HtcFooterButton> mButtons = fragmentInterface.getFooterButtons();
        boolean needAddButtons = (mButtons != null && mButtons.size() > 0)? true: false;
        if(!needAddButtons && mFooter.getChildCount() == 0) {
            setFooter(null);
        } else if(needAddButtons) {
            for(HtcFooterButton mBtn : mButtons) {
                mFooter.addView(mBtn);
            }
            setFooter(null);
            setFooter(mFooter);
        }
    }

    /**
     * fragmentInterface must be non-null. The menu button is tagged with
     * R.id.htc_contacts_footer_menu_id and the first child carrying that id is removed first, so
     * repeated calls keep one menu button, placed last. With no menu button but existing children,
     * the footer is left as it is.
     */
    public void addMoreButtonsToFooter(Context context, HtcFooter mFooter, FragmentInitialInterface fragmentInterface) {
        if(mFooter == null) {
            setFooter(null);
            return;
        }
        HtcFooterButton menuFooterButton = fragmentInterface.getMenuButton();
        if(menuFooterButton == null && mFooter.getChildCount() == 0) {
            setFooter(null);
        } else {
            if(menuFooterButton != null) {
                menuFooterButton.setId(R.id.htc_contacts_footer_menu_id);
                int bCount = mFooter.getChildCount();
                for(int i = 0; i < bCount; i++) {
                    View mV = mFooter.getChildAt(i);
                    if(mV != null && mV.getId() == R.id.htc_contacts_footer_menu_id) {
                        mFooter.removeView(mV);
                        break;
                    }
                }
                mFooter.addView(menuFooterButton);

                setFooter(null);
                setFooter(mFooter);
            }
        }
    }

    public void clearFooter(Context context) {
        setFooter(null);
    }

    /**
     * Always detaches first; a null footer leaves none attached.
     */
    public void reSetFooter(Context context, HtcFooter mFooter) {
        setFooter(null);
        if(mFooter != null){
            setFooter(mFooter);
        }
    }
    
    /**
     * Expects the tab bar's single child to be a LinearLayout strip holding the tab views by
     * position. Any other layout, a non-TextView child, or an out-of-range position such as -1, or
     * 5 with five tabs, returns null.
     */
    public TextView getTabBarTextView(int thetagposition) {
    	TextView getTextView = null;
    	TabBar mTabBar = getTabBar();
    	if (mTabBar != null && mTabBar.getChildCount() == 1) {
    		View mStripV = mTabBar.getChildAt(0);
    		if (LinearLayout.class.isInstance(mStripV)) {
    			int vCount = ((LinearLayout)mStripV).getChildCount();
    			if (thetagposition >= 0 && vCount > thetagposition) {
    				View mV = ((LinearLayout)mStripV).getChildAt(thetagposition);
    				if (TextView.class.isInstance(mV))
    					getTextView = (TextView)mV;
    			}
    		}
    	}
    	return getTextView;
    }
    
    /**
     * Updates both the visible tab text and the adapter title. The loop keeps scanning after a
     * match, so with duplicate tags the last matching position wins; if none matches, only
     * adapter.setTitle is called.
     */
    public void reSetTabTitleByTag(String thetagname, String thetitlestr) {
    	if (mAdapter != null && !TextUtils.isEmpty(thetagname) && !TextUtils.isEmpty(thetitlestr)) {
    		int pagerCount = mAdapter.getCount();
    		int findPos = -1;
    		if (pagerCount >= 0) {
    			for (int i=0;i<pagerCount;i++) {
    				String curTag = mAdapter.getPageTag(i);
    				if (!TextUtils.isEmpty(curTag)) {
    					if (curTag.equals(thetagname)) 
    						findPos = i;
    				}
    			}
    			if (findPos >= 0) {
    				TextView mTextV = getTabBarTextView(findPos);
    				if (mTextV != null) 
    					mTextV.setText(thetitlestr);
    			}
    		}
    		mAdapter.setTitle(thetagname, thetitlestr);
    	}
    }
    
    public void setInSearchMode(boolean theIsInSearchMode) {
    	mIsInSearchMode = theIsInSearchMode;
		Log.v(TAG, "set is In Search Mode:" + mIsInSearchMode);
    }
    
    public boolean getInSearchMode() {
    	return mIsInSearchMode;
    }
    
    /**
     * Linear scan of the page tags. It requires mAdapter to be set and every page tag to be
     * non-null, because curTag.equals is called directly.
     */
    protected boolean isSpecTabExist(TabSpecItem theSpecItem) {
    	boolean isExist = false;
    	int pagerCount = mAdapter.getCount();
		for (int i=0;i<pagerCount;i++) {
			String curTag = mAdapter.getPageTag(i);
			if (curTag.equals(theSpecItem.tabTAG)) {
				isExist = true;
				break;
			}
		}
    	return isExist;
    }
    
    /**
     * Same scan as isSpecTabExist, keyed by a bare tag string.
     */
    protected boolean isTabTAGExist(String theTabTAG) {
    	boolean isExist = false;
    	int pagerCount = mAdapter.getCount();
		for (int i=0;i<pagerCount;i++) {
			String curTag = mAdapter.getPageTag(i);
			if (curTag.equals(theTabTAG)) {
				isExist = true;
				break;
			}
		}
    	return isExist;
    }
    
    /**
     * Removes only a tag that is currently present, so removing the same item a second time does
     * nothing. Adapter exceptions are printed and logged, not rethrown.
     */
    protected void dynamicRemoveSpecTab(TabSpecItem theSpecItem) {
    	if (mAdapter != null && theSpecItem != null) {
    		Log.v(TAG, "dynamicRemoveSpecTab for " + theSpecItem.tabTAG);
    		if (!TextUtils.isEmpty(theSpecItem.tabTAG) && theSpecItem.tabSpec != null) {
    			if (isSpecTabExist(theSpecItem)) {
					try {
						mAdapter.removeTab(theSpecItem.tabTAG);
					} catch (Exception e) {
						e.printStackTrace();
						Log.v(TAG, "dynamicRemoveSpecTab fail!");
					}
				}
			}
    	}
    }
    
    /**
     * Skips a tag that is already present, so adding the same item twice leaves one tab. If
     * setTitle or setCount throws after addTab succeeds, the tab stays added without that title or
     * count.
     */
    protected void dynamicAddSpecTab(TabSpecItem theSpecItem) {
    	if (mAdapter != null && theSpecItem != null) {
    		Log.v(TAG, "dynamicAddSpecTab for " + theSpecItem.tabTAG);
    		if (!TextUtils.isEmpty(theSpecItem.tabTAG) && theSpecItem.tabSpec != null) {
    			if (!isSpecTabExist(theSpecItem)) {
    				try {
    					mAdapter.addTab(theSpecItem.tabTAG, theSpecItem.tabSpec);
	    				mAdapter.setTitle(theSpecItem.tabTAG, theSpecItem.tabTitle);
	    				mAdapter.setCount(theSpecItem.tabTAG, theSpecItem.count);
    				} catch (Exception e) {
						e.printStackTrace();
						Log.v(TAG, "dynamicAddSpecTab fail!");
					}
        		}
        	}
    	}
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if(getResources() != null && getResources().getConfiguration() != null) {
            ResourcesUtils.switchActionBarBackground(getActionBarExt(), getResources().getConfiguration().orientation, getActivity());
            ResourcesUtils.switchWindowBkg(getActivity(), getResources().getConfiguration().orientation);
            switchTabBarBackground(getResources().getConfiguration().orientation);
        }
    }
}
