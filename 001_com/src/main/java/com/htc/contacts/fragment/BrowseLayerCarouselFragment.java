/*
 * Hosts the contacts app's swipeable tab carousel (call history, dialer, favorites, all people,
 * groups, RCS groups, voicemail) and routes incoming intents to the right page. getLocalTabSpec
 * picks which tabs exist from feature flags, and MyTabAdapter.getItem builds each page's fragment
 * by tag, loading some classes through another package's class loader. When the tab changes,
 * MyTabAdapter.onTabChanged runs permission checks and then onCurrentTabChanged, which clears
 * new-call or new-voicemail state, notifies registered ChangeTabEvent listeners and adds or
 * removes the voicemail tab. MemoryControlReceiver and onTrimMemory drive a delayed release of tab
 * resources through mHandler, which onResume and onNewIntent cancel. Action bar widgets are
 * created lazily, taking cached instances from PeopleApp when it has them.
 */
package com.htc.contacts.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.htc.contacts.ContactPhotoManager;
import com.htc.contacts.PeopleApp;
import com.htc.contacts.calllog.CallLogNotificationsService;
import com.htc.contacts.calllog.DefaultVoicemailNotifier;
import com.htc.contacts.cmcc_volte_rcs.rcsgroup.BrowseRCSGroupsFragment;
import com.htc.contacts.fragment.base.BaseCarouselFragment;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.model.BrowseLayerCarouselInterface;
import com.htc.contacts.permissions.RequestPermissionsActivity;
import com.htc.contacts.permissions.RequestPermissionsActivityDialer;
import com.htc.contacts.ui.widget.HtcContactsTabFragmentPagerAdapter;
import com.htc.contacts.util.AndroidUndocumentedAPIs;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.HtcTelephonyUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.SyncControlWrapper;
import com.htc.contacts.voicemail.VisualVoicemailEnabledChecker;
import com.htc.contacts.widget.ActionBarCSRDropDown;
import com.htc.contactslib.util.GetObjectInterface;
import com.htc.contactslib.util.IMethodInvokeListener;
import com.htc.contactslib.util.SyncUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.view.viewpager.HtcPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcTabFragmentPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcTabFragmentPagerAdapter.TabSpec;
import com.htc.lib1.cc.view.viewpager.HtcViewPager;
import com.htc.lib1.cc.widget.ActionBarContainer;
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
 * Besides being the carousel, this class serves as the tab manager handed to
 * FragmentManagerImplUtils, answers named-object lookups through getObjectByName, and receives
 * visual-voicemail status callbacks.
 */
@SuppressWarnings("deprecation")
public class BrowseLayerCarouselFragment extends BaseCarouselFragment
		implements AndroidUndocumentedAPIs.FragmentManagerImplUtils.TabManagerInterface,
		GetObjectInterface, BrowseLayerCarouselInterface,
		VisualVoicemailEnabledChecker.Callback {
	/**
	 * Gates the verbose logs only; warnings, errors and several info logs are written regardless.
	 */
	private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
	private static final String TAG = "BrowseLayerCarouselFragment";
	/**Tag for AddressBook all people page */
	public static final String TAG_ALL_PEOPLE = "PEOPLE_ALL_PEOPLE";
	/**
	 * Each tag below is the page key given to setupTabSpecItem and matched in
	 * MyTabAdapter.getItem, getPagePosition and getTabFragmentByTag, so a value must stay the same
	 * in all of those places.
	 */
	public static final String TAG_CHINA_SENSE_ALL_PEOPLE = "PEOPLE_CHINA_SENSE_ALL_PEOPLE";
	public static final String TAG_FAVORITES_GROUP = "PEOPLE_FAVORITES_GROUP";
	public static final String TAG_GROUP = "PEOPLE_GROUP";
	public static final String TAG_GROUP_RCS = "PEOPLE_GROUP_RCS";
	public static final String TAG_CUSTOM_FAVES = "PEOPLE_FAVES";
	public static final String TAG_CALL_HISTORY = "PEOPLE_CALL_HISTORY";
	public static final String TAG_DIALER = "PEOPLE_DIALER";
	public static final String TAG_VIDEO_CALL = "PEOPLE_VIDEO_CALL";
	public static final String TAG_VOICE_MAIL = "PEOPLE_VOICE_MAIL";
	public static final String TAG_ONLINE_DIRECTORY = "PEOPLE_ONLINE_DIRECTORY";
	public static final String TAG_YELLOW_PAGE = "YELLOW_PAGE";
	/**
	 * Created on first use by checkVoiceMailEnabled and then kept for the fragment's lifetime.
	 */
	private VisualVoicemailEnabledChecker mVoicemailEnabledChecker;
	/*
	 * Used to track the current configuration in onConfigurationChanged.
	 */
	private Configuration 				mCurConfig 				= new Configuration();
	/**
	 * Static, so it holds the last answer of isVoiceMailEnabled from any instance;
	 * isVoiceMailTabEnabled reads it without touching a fragment.
	 */
	private static boolean 				vvmEnable 				= false;
	/**
	 * True while the user is in this screen (set by onResume and onNewIntent) and false after a
	 * memory broadcast; the release handler acts only while it is false.
	 */
	private boolean 					bEnterPeople 			= false;
	/**
	 * Keys accepted by getObjectByName: ACTION_BAR_OBJECT as the name, and one of the two
	 * action-bar keys as its single argument.
	 */
	public static final String 			ACTION_BAR_EXT 			= "actionbarext";
	public static final String 			ACTION_BAR_TEXT 		= "actionbartxt";
	public static final String 			ACTION_BAR_OBJECT 		= "actionbar";
	/**
	 * The fragment captured by MemoryControlReceiver for the pending release; the handler clears
	 * it after releasing, so a second message finds null and does nothing.
	 */
	BaseCarouselFragment 				mFragment 				= null;
	private Bundle 						mCustomizedBundle 		= null;
	/**
	 * Intent extras read by setCurrentTab: HTC_TAB names a page tag directly, and EXTRA_SHOW_TAB
	 * is checked only for the voicemail tag.
	 */
	public static final String 			HTC_TAB_KEY 			= "HTC_TAB";
	public static final String 			EXTRA_SHOW_TAB 			= "EXTRA_SHOW_TAB";
	/**
	 * Set in onActivityCreated, either to DEFAULT_TAB_ORDER or to the BROWSE_LAYER_TAB_ORDER value
	 * of the customized bundle.
	 */
	private String 						mTabOrder 				= null;
	public static final String 			TAB_ABBR_ONLINE_DIRECTORY = "OD";
	public static final String 			TAB_ABBR_CALL_HISTORY 	= "CH";
	public static final String 			TAB_ABBR_GROUP 			= "GR";
	/**
	 * The default order is the three abbreviations above joined by underscores: groups, online
	 * directory, call history.
	 */
	public static final String 			DEFAULT_TAB_ORDER 		= "GR_OD_CH";

	/**
	 * Class name compared with the launching intent's component in setCurrentTab to open the
	 * call-history page.
	 */
	private static final String
			CALLHISTORY_ENTRY_COMPONENT = "com.htc.contacts.ViewCallHistory";
	/**
	 * Obtained only when sync is disabled for the project; onResume checks it for null before
	 * cancelling contacts sync.
	 */
	private SyncUtils.SyncControl mSyncControl;
	/**
	 * Created on the first no-argument "contactPhotos" lookup and cleared, not dropped, when
	 * background memory is released.
	 */
	private ContactPhotoManager mPhotoLoader;
	/**
	 * Stamped at the start of onActivityCreated and again in each onNewIntent, so
	 * getOnCreateStartingTime reports the latest entry.
	 */
	private long mLogOnCreateStartingTime = 0l;
	/**
	 * One shared instance, so resetNewCallsFlag can remove and re-add it and keep at most one
	 * reset queued.
	 */
	private final MessageQueue.IdleHandler resetNewCallIdleHandler = new ResetNewCallFlagIdleHandler(
			this);
	/**
	 * Value read and written through the "enable" and "setenable" photo commands of
	 * getObjectByName; nothing else here reads it.
	 */
	private boolean mPhotoLoaderEnabled = false;
	public static final String DIALER_ENTRY_COMPONENT = "com.htc.contacts.DialerTabActivity";
	/**
	 * These action-bar pieces are built lazily by their getters and set back to null in
	 * onDestroyView, so the next getter call builds them again for the new view.
	 */
	private ActionBarExt mActionBar = null;
	private ActionBarExt mSearchOnlyActionBar = null;
	private ActionBarText mActionBarText = null;
	private ActionBarDropDown mActionBarDropDown = null;
	private ActionBarItemView mActionBarAddItemView = null;
	private ActionBarItemView mActionBarSearchItemView = null;
	private ActionBarSearch mActionBarSearchCallHistory = null;
	private ActionBarSearch mActionBarSearchAllPeople = null;
	/**
	 * Set once by onTrimMemory and cleared by the full release in mHandler; while set, further
	 * trim calls send no broadcast and the next release also stops the call-history tab.
	 */
	private boolean mLowMemoryHappened = false;
	/**
	 * True when the device reports more than 1 GiB of total memory; such devices release only the
	 * favorites tab unless memory ran low first.
	 */
	private boolean mLargeRAMProject = false;
	/**
	 * Raised by onNewIntent and cleared by the first getHasOnNewIntentAndReset call.
	 */
	private boolean mHasOnNewIntent=false;
	/**
	 * True when the last routed intent was the dialer pre-launch with a "bootup" extra; while
	 * true, resetNewCallsFlag does nothing.
	 */
	private boolean isFromDialerBootup=false;

	/**
	 * Read-and-clear: the first call after onNewIntent returns true, later calls return false
	 * until the next onNewIntent.
	 */
	public boolean getHasOnNewIntentAndReset(){
		boolean hasOrNot = mHasOnNewIntent;
		mHasOnNewIntent = false;
		return hasOrNot;
	}

	/**
	 * Writes through the multi-process shared preferences; apply() stores the value
	 * asynchronously, so a read in another process may briefly see the old value.
	 */
	private void updatePrefs(String prefsName, boolean value) {
		SharedPreferences prefs = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(
				getActivity());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(prefsName, value);
		editor.apply();
	}

	public long getOnCreateStartingTime() {
		return mLogOnCreateStartingTime;
	}

	/**
	 * The timestamp is taken before super so the measured start includes the base class setup.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mLogOnCreateStartingTime = System.currentTimeMillis();
		super.onActivityCreated(savedInstanceState);
		initActionBar();
		// Baseline for the diff in onConfigurationChanged; without it the first change would be
		// compared against an empty Configuration.
		mCurConfig.setTo(getResources().getConfiguration());
		Intent intent = getIntent();
		String action = intent == null ? null : intent.getAction();
		if (mCustomizedBundle == null) {
			mTabOrder = DEFAULT_TAB_ORDER;
		} else {
			mTabOrder = mCustomizedBundle
					.getString("BROWSE_LAYER_TAB_ORDER");
		}
		// For a launcher shortcut request, setupShortcut puts the shortcut into the activity
		// result and finish() returns it to the caller, so no tabs are prepared.
		if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
			setupShortcut();
			getActivity().finish();
		} else {
			// With sync disabled, the two social account types are registered as exceptions on the
			// sync control, and onResume later cancels contacts sync through the same object.
			if (!FeatureUtil.isSyncEnabled()) {
				mSyncControl = SyncControlWrapper.getSyncControl();
				mSyncControl.addExceptionAccountType("com.htc.socialnetwork.facebook");
				mSyncControl.addExceptionAccountType("com.htc.socialnetwork.flickr");
			}

			if (FeatureUtil.isEnsurePreloadContacts() && getActivity() != null) {
				getActivity().sendBroadcast(
						new Intent("com.htc.intent.action.ENSURE_PRELOADCONTACTS"));
			}
		}
	}

	/**
	 * The tab order is updated before super.onCreate, ahead of anything the base class does with
	 * tabs. Receivers are created only once and reused if onCreate runs again.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		PeopleApp.getInstance().updateTabOrderForSense45();
		super.onCreate(bundle);
		if(mMemoryControlReceiver==null){
			mMemoryControlReceiver = new MemoryControlReceiver(this);
		}
		// The same receiver object is registered twice, once per action, each limited to senders
		// holding a different permission; the single unregisterReceiver in onDestroy removes both
		// registrations.
		getActivity().registerReceiver(mMemoryControlReceiver,
				new IntentFilter(MemoryControlReceiver.ACTION_MEMORY_RELEASE_IN_BACKGROUND),
				"com.htc.permission.APP_PLATFORM", null);
		getActivity().registerReceiver(mMemoryControlReceiver,
				new IntentFilter(MemoryControlReceiver.ACTION_MEMORY_RELEASE_BY_MEMORY_LOW),
				"com.htc.permission.APP_SHARED", null);

		if(mCarModeIntentReceiver==null){
			mCarModeIntentReceiver = new CarModeIntentReceiver();
		}
		// Only senders holding this permission can reach the car-mode receiver; with a null
		// scheduler, onReceive runs on the main thread.
		getActivity().registerReceiver(mCarModeIntentReceiver,
				new IntentFilter(CarModeIntentReceiver.ACTION_AUTOMOTIVE_CHANGE),
				"com.htc.permission.APP_DEFAULT", null);

		Context context = getActivity();
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// 1024 * 1024 * 1024 is 1073741824 bytes; a device reporting 2 GiB passes, one reporting
		// exactly 1 GiB does not.
		if (mi.totalMem > 1024 * 1024 * 1024 ) {
			mLargeRAMProject = true;
		}
		if(DEBUG) Log.d(TAG, "BrowseLayerCarouselFragment.onCreate() totalMem = " + mi.totalMem + "LargeRAMProject = " + mLargeRAMProject);
	}

	/**
	 * Receivers are unregistered and the pending release message is dropped before super, so no
	 * release runs against a destroyed fragment.
	 */
	@Override
	public void onDestroy() {
		if(mMemoryControlReceiver!=null){
			getActivity().unregisterReceiver(mMemoryControlReceiver);
		}
		mHandler.removeMessages(DELAY_TO_FREE_TAB_MEMORY_MESSAGE);
		if(mCarModeIntentReceiver!=null){
			getActivity().unregisterReceiver(mCarModeIntentReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (DEBUG) Log.d(TAG, "onConfigurationChanged()....." + newConfig);

		super.onConfigurationChanged(newConfig);

		// Only the search-only action bar gets its background swapped here; the main bar's
		// background is set only when it is created.
		if (isActionBarHideIfSupport()) {
			ResourcesUtils.switchActionBarBackground(getSearchOnlyActionBar(),
					newConfig.orientation, getActivity());
		}

		// The diff is taken against the last recorded configuration; a UI-mode change that ends in
		// dock mode finishes the activity, and any difference updates the baseline.
		final int diff = newConfig.diff(mCurConfig);
		if (diff != 0) {
			if ((diff & ActivityInfo.CONFIG_UI_MODE) != 0) {
				if (DEBUG) Log.d(TAG, "    finish my self");
				if (PeopleApp.isDockMode(newConfig)) {
					Activity activity = getActivity();
					if (activity != null) {
						activity.finish();
					}
				}
			}
			mCurConfig.setTo(newConfig);
		}
	}

	/**
	 * Turns off overscroll on every registered list while paused; onResume turns it back on with
	 * OVER_SCROLL_ALWAYS.
	 */
	@Override
	public void onPause() {
		super.onPause();
		for ( BaseListFragment.ListViewOverScrollModeInterface i : mListViewOverScrollModeInterface) {
			if (i != null) {
				i.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
		}
	}

	@Override
	public void onTrimMemory(int level) {
		if (DEBUG) Log.d(TAG, "onTrimMemory(): level = " + level);
		// Accepts levels from RUNNING_CRITICAL (15) to MODERATE (60) except UI_HIDDEN (20); for
		// example BACKGROUND (40) qualifies, while RUNNING_MODERATE (5) and COMPLETE (80) do not.
		// The flag makes this fire once until the handler's full release clears it.
		if (level >= TRIM_MEMORY_RUNNING_CRITICAL && level <= TRIM_MEMORY_MODERATE
				&& level != TRIM_MEMORY_UI_HIDDEN && !mLowMemoryHappened) {
			if(DEBUG) Log.d(TAG, "Enable Flag of Free Fragment Resources in background");
			mLowMemoryHappened = true;
			Context context = getActivity();
			if (context != null) {
				if (DEBUG) Log.d(TAG, "Send Intent for release tab resources immediately");
				// Broadcasts the memory-low action that MemoryControlReceiver listens for, which
				// asks for an immediate release rather than the 15 second delayed one.
				Intent memoryLow = new Intent(MemoryControlReceiver.ACTION_MEMORY_RELEASE_BY_MEMORY_LOW);
				context.sendBroadcast(memoryLow);
			} else {
				if (DEBUG) Log.d(TAG, "Not send Intent because Context is NULL");
			}
		}
	}
	/**
	 * Coming back cancels any pending release and sets bEnterPeople, so a release message that is
	 * already queued finds the user present and does nothing.
	 */
	@Override
	public void onResume() {
		if(DEBUG) Log.d(TAG, "[ATS][com.htc.contacts][press_widget][launch]");

		super.onResume();

		// Contacts sync is cancelled again on every resume while sync is disabled for the project.
		if (!FeatureUtil.isSyncEnabled() && mSyncControl != null) {
			mSyncControl.setCancel("com.android.contacts", true);
		}

		if(DEBUG) Log.v(TAG, "BrowseLayerCarouselFragment.onResume() : remove release resource message");
		mHandler.removeMessages(DELAY_TO_FREE_TAB_MEMORY_MESSAGE);
		bEnterPeople = true;

		// The dialer page is told its parent started; removeTabs sends the matching
		// "onParentStop".
		Fragment f = getTabFragmentByTag(TAG_DIALER);
		if (f != null && f instanceof IMethodInvokeListener) {
			if (DEBUG) Log.i(TAG, "BrowseLayerCarouselFragment.onStart - Found Dialer fragment: " + f);
			((IMethodInvokeListener)f).onMethodInvoke("onParentStart");
		}

		// Asks PeopleApp to trigger the contacts process after 200 ms.
		PeopleApp.getInstance().scheduleTriggerHtcContactsProcess(200L);

		//restore listview over scroll mode
		for ( BaseListFragment.ListViewOverScrollModeInterface i : mListViewOverScrollModeInterface) {
			if (i != null) {
				i.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
			}
		}
		//TouchPal Support
		if (FeatureUtil.isSupportTouchPal()) {
			PeopleApp.getInstance().showNetWorkDialer(getActivity());
		}
	}
	/**
	 * Hands this fragment's FragmentManager and the fragment itself, as tab manager, to
	 * FragmentManagerImplUtils together with both release flags.
	 */
	@Override
	public void onMemoryReleasedInBackground(boolean bReleaseCallHistory,
			boolean bReleaseFavoriteOnly) {
		AndroidUndocumentedAPIs.FragmentManagerImplUtils.onMemoryReleased(
				bReleaseCallHistory,
				bReleaseFavoriteOnly,
				getFragmentManager(),
				this);
	}

	public void onParentSaveInstanceStateInvoke() {
		if (DEBUG) Log.d(TAG, "BrowseLayerCarouselFragment.onParentSaveInstanceStateInvoke");
	} 

	/**
	 * Does nothing without an activity. Unless only favorites are to be freed, the dialer gets
	 * "onParentStop" and the all-people (or China variant) and group tabs are stopped, plus call
	 * history when asked; favorites are stopped in every case. Any exception is logged as a
	 * warning and ends the remaining stops.
	 */
	@SuppressWarnings("unchecked")
    @Override
	public void removeTabs(boolean bReleaseCallHistory, boolean bReleaseFavoriteOnly) {
		Activity activity = getActivity();
		if (activity == null) {
			if(DEBUG) Log.v(TAG, "BrowseLayerCarouselFragment.removeTabs() : activity is NULL");
			return;
		}
		if (!bReleaseFavoriteOnly) {
			Fragment f = getTabFragmentByTag(TAG_DIALER);
			if (f != null && f instanceof IMethodInvokeListener) {
				if (DEBUG) Log.v(TAG, "BrowseLayerCarouselFragment.onStop - Found Dialer fragment: " + f);
				((IMethodInvokeListener)f).onMethodInvoke("onParentStop");
			}
		}
		try {
			HtcTabFragmentPagerAdapter adapter = (HtcTabFragmentPagerAdapter) getAdapter();
			if (adapter != null) {
				if (!bReleaseFavoriteOnly) {
					//stop allPeople tab
					if (FeatureUtil.isChinaSense()) {
						adapter.stopTab(TAG_CHINA_SENSE_ALL_PEOPLE);
					} else {
						adapter.stopTab(TAG_ALL_PEOPLE);
					}

					// as long as when tab removed , we must restore the normal action bar
					switchActionBarContainerToGeneric();

					// stop Group tab
					adapter.stopTab(TAG_GROUP);
					if (bReleaseCallHistory) {
					    adapter.stopTab(TAG_CALL_HISTORY);
					}
				}
				adapter.stopTab(TAG_FAVORITES_GROUP);
			}
			if(DEBUG) Log.v(TAG, "Tabs stopped!"+"and free Call history Tab is "+bReleaseCallHistory);
		} catch (Exception e) {
			Log.w(TAG, "removeTabs fail!");
		}
	}

	/**
	 * Cancels a pending release and marks the user as present, like onResume, then routes the
	 * intent to a page. MAIN and VIEW launches also turn off the "filter by account" preference.
	 */
	public void onNewIntent(Intent intent) {
		if (DEBUG) Log.v(TAG, "BrowseLayerCarouselFragment.onNewIntent() : remove release resource message");
		mHandler.removeMessages(DELAY_TO_FREE_TAB_MEMORY_MESSAGE);
		bEnterPeople = true;
		mLogOnCreateStartingTime = System.currentTimeMillis();

		if (intent != null) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals(Intent.ACTION_MAIN)
						|| action.equals(Intent.ACTION_VIEW)) {
					updatePrefs("Display contacts filter by account", false);
				}
			} else {
				if (DEBUG) Log.i(TAG, "intent get action == null");
			}
		}

		mHasOnNewIntent = true;
		setCurrentTab(intent);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Listeners registered by the old views are dropped along with the action-bar references,
		// so nothing keeps the destroyed views alive.
		mChangeTabEventList.clear();
		mActionBar = null;
		mActionBarText = null;
		mActionBarDropDown = null;
		mActionBarAddItemView = null;
		mActionBarSearchItemView = null;
		mActionBarSearchAllPeople = null;
		mActionBarSearchCallHistory = null;
	}

	// for editTabOrder
	private static final int MENU_ARRANGE_ICONS = 65536;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Added with order 10 in group 0 before the base class adds its own items.
		menu.add(0, MENU_ARRANGE_ICONS, 10, R.string.va_edit_tabs);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

	}

	/**
	 * Listeners are told about the edit-tabs click before startEditing runs, so they can react
	 * before editing starts.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case MENU_ARRANGE_ICONS:
			for (ChangeTabEvent t : mChangeTabEventList) {
				t.clickEditTabsOptionItem();
			}

			startEditing();
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * When focus returns while a call page or the voicemail page is showing, the matching new-item
	 * state is cleared, as the user is now looking at it.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if(true == hasFocus) {
			HtcTabFragmentPagerAdapter adapter = (HtcTabFragmentPagerAdapter) getAdapter();
			HtcViewPager pager = getPager();
			if (adapter != null && pager != null) {
				String pageTag = adapter.getPageTag(pager.getCurrentItem());
				if (TAG_DIALER.equals(pageTag) || TAG_CALL_HISTORY.equals(pageTag)) {
					resetNewCallsFlag();
				}
				if (isVoiceMailEnabled() && TAG_VOICE_MAIL.equals(pageTag)) {
					resetNewVoiceMailFlag();
				}
			}
		}

	}
	/**
	 * Returns false as soon as any page tag equals the call-history tag; returns true when no page
	 * matches or the adapter is null.
	 */
	protected boolean CallHistoryWasBeRemove(){
		if(mAdapter!=null){
			int count = mAdapter.getCount();
			for(int i=0; i<count; i++){
				if(mAdapter.getPageTag(i).equals(TAG_CALL_HISTORY)){
					return false;
				}
			}
		}else{
			Log.e(TAG, "mAdapter is null");
		}
		return true;
	}

	/**
	 * Chooses the page for an intent in this order: the launching component (call-history or
	 * dialer entry), then the EXTRA_SHOW_TAB voicemail request, then the HTC_TAB extra, and last
	 * the data MIME type, which overrides the extra for calls and groups. With no match it lands
	 * on all people.
	 */
	@Override
	protected void setCurrentTab(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			Bundle bundle = intent.getExtras();
			// Only the dialer pre-launch carrying a "bootup" extra sets the flag; any other
			// non-null intent clears it, and a null intent leaves it as it was.
			if(action != null && action.equals("com.htc.intent.action.PRELAUNCH_DIALER") && bundle != null && bundle.containsKey("bootup")) {
				isFromDialerBootup = true;
			}else {
				isFromDialerBootup = false;
			}
		}

		if (intent != null) {
			HtcTabFragmentPagerAdapter adapter = (HtcTabFragmentPagerAdapter) getAdapter();
			HtcViewPager pager = getPager();
			if (adapter != null && pager != null) {
				if(intent.getComponent() != null){
					String componentName = intent.getComponent().getClassName();
					// An intent naming this class itself falls through to the extras and MIME
					// handling below.
					if (!getClass().getName().equals(componentName)) {
						if (CALLHISTORY_ENTRY_COMPONENT.equals(componentName)) {
							resetNewCallsFlag();
							pager.setCurrentItem(
									adapter.getPagePosition(TAG_CALL_HISTORY), false);
							return;
						} else if (DIALER_ENTRY_COMPONENT.equals(componentName)) {
							// With a pending missed call, the feature on and the call-history page
							// present, the missed-call flag is cleared and DIAL opens the dialer
							// while anything else opens call history; otherwise the dialer page
							// opens.
							if(PeopleApp.getInstance().getMissCall()&&(FeatureUtil.isDialerShowCallHistory())&&!CallHistoryWasBeRemove()){
								Log.d(TAG, "mHasMissCall="+PeopleApp.getInstance().getMissCall());
								PeopleApp.getInstance().setMissCall(false);
								resetNewCallsFlag();
								if (Intent.ACTION_DIAL.equals(intent.getAction())) {
									pager.setCurrentItem(
											adapter.getPagePosition(TAG_DIALER), false);
								} else {
									pager.setCurrentItem(
											adapter.getPagePosition(TAG_CALL_HISTORY), false);
								}
								return;
							}
							resetNewCallsFlag();
							pager.setCurrentItem(
									adapter.getPagePosition(TAG_DIALER), false);
							return;
						}
					}
				}

				String selectTabTag = intent.getStringExtra(EXTRA_SHOW_TAB);
				// A voicemail request adds the voicemail tab first if it is missing, so
				// getPagePosition can find it.
				if (TAG_VOICE_MAIL.equals(selectTabTag) && isVoiceMailEnabled()) {
					resetNewVoiceMailFlag();
					if (!isTabTAGExist(TAG_VOICE_MAIL)) {
						dynamicAddVoiceMailTab();
					}
					pager.setCurrentItem(
							adapter.getPagePosition(TAG_VOICE_MAIL), false);
					return;
				}

				String tabTag = TAG_ALL_PEOPLE;
				if (FeatureUtil.isChinaSense()) {
					tabTag = TAG_CHINA_SENSE_ALL_PEOPLE;
				}

				Uri uri = intent.getData();
				String tab = intent.getStringExtra(HTC_TAB_KEY);
				String uri_type = null;
				// The resolver's type for the data URI wins; the intent's own type is used only
				// when that is null.
				if (uri != null) uri_type = getActivity().getContentResolver().getType(uri);
				if (!TextUtils.isEmpty(tab)) {
					tabTag = tab;
				}
				if (uri_type == null) {
					uri_type = intent.getType();
				}
				if (DEBUG) Log.d("MainActivity", "-------intent!:" + intent);
				if (uri_type != null) {
					// On China Sense there is no call-history page, so the dialer page is shown
					// and the separate call-log activity is started on top; a failed start is only
					// logged.
					if (uri_type.equals("vnd.android.cursor.dir/calls")) {
						if (FeatureUtil.isChinaSense()) {
							pager.setCurrentItem(
									adapter.getPagePosition(TAG_DIALER), false);
							Intent callLogIntent = new Intent();
							callLogIntent.setClassName("com.htc.contacts",
									"com.htc.contacts.CallLogTabActivity");
							Activity activity = getActivity();
							if (activity != null) {
								try {
									activity.startActivity(callLogIntent);
								} catch (Exception e) {
									Log.v(TAG, "Start CallHistory", e);
								}
							}
							tabTag = TAG_DIALER;
						} else {
							tabTag = TAG_CALL_HISTORY;
						}
					} else if (uri_type.equals("vnd.android.cursor.dir/group")) {
						if (DEBUG) Log.d("MainActivity", "-------GO TO GROUP TAB2!:" + intent);
						tabTag = TAG_GROUP;
					}
				}
				if (TAG_CALL_HISTORY.equals(tabTag)
						|| TAG_DIALER.equals(tabTag)) {
					resetNewCallsFlag();
				}
				if (isVoiceMailEnabled()) {
					if (TAG_VOICE_MAIL.equals(tabTag)) {
						resetNewVoiceMailFlag();
					}
				}
				// getPagePosition can fail for a tag with no page, such as a HTC_TAB value naming
				// a tab that is not present, so the exception is caught and the pager is left
				// where it was.
				try {
					pager.setCurrentItem(adapter.getPagePosition(tabTag), false);
				} catch (Exception e) {
					Log.v(TAG, "fail to setCurrentItem");
				}
			}
		}

	}


	/**
	 * The result intent carries the shortcut target, its label and its icon; if the icon lookup
	 * throws, the result is still set without an icon.
	 */
	private void setupShortcut() {
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.setClassName(getActivity().getApplication(),
				this.getClass().getName());
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.allPeople));
		try {
			intent.putExtra(
					Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(
							getActivity(),
							ResourcesUtils.LauncherIcon.getPeopleIcon()));
		} catch (Exception e) {
			Log.e(TAG, "loadContactPhoto: exception", e);
		}
		getActivity().setResult(Activity.RESULT_OK, intent);
	}

	/**
	 * The all-people tab cannot be removed while editing tabs; its label switches to the
	 * customized string when the feature asks for it.
	 */
	private void addAllPeopleTab(List<TabSpecItem> tabSpecList) {
	int tabres = R.string.app_contacts_label;

		if (FeatureUtil.customizePeopleTabLabel()) {
			tabres = R.string.app_att_label;
		}

		TabSpec tabSpec = new TabSpec(
				"com.htc.contacts.fragment.BrowseContactsAllFragment");
		tabSpec.setRemovable(false);
		setCarouselTabSpecBackground(tabSpec, true);
		setupTabSpecItem(TAG_ALL_PEOPLE, tabSpec, tabres, tabSpecList);
	}

	/**
	 * The favorites page is a GroupPeopleViewFragment, configured in MyTabAdapter.getItem.
	 */
	private void addFavoriteGroupTab(List<TabSpecItem> tabSpecList) {
		int tabres = R.string.favorites_tab_label;

		TabSpec tabSpec = new TabSpec(
				"com.htc.contacts.fragment.GroupPeopleViewFragment");
		setCarouselTabSpecBackground(tabSpec, true);
		setupTabSpecItem(TAG_FAVORITES_GROUP, tabSpec, tabres, tabSpecList);
	}

	private void addGroupTab(List<TabSpecItem> tabSpecList) {
		TabSpec tabSpec = new TabSpec(
				"com.htc.contacts.fragment.BrowseGroupsFragment");
		setCarouselTabSpecBackground(tabSpec, true);
		setupTabSpecItem(TAG_GROUP, tabSpec, R.string.browse_tab_label_groups, tabSpecList);
	}

	private void addRCSGroupTab(List<TabSpecItem> tabSpecList) {
		TabSpec tabSpec = new TabSpec(
				"com.htc.contacts.cmcc_volte_rcs.rcsgroup.BrowseRCSGroupsFragment");
		setCarouselTabSpecBackground(tabSpec, true);
		setupTabSpecItem(TAG_GROUP_RCS, tabSpec, R.string.browse_tab_label_rcs_groups, tabSpecList);
	}

	private void addCallHistoryTab(List<TabSpecItem> tabSpecList) {
		TabSpec tabSpec = new TabSpec(
				"com.htc.contacts.fragment.BrowseCallHistoryFragment");
		setCarouselTabSpecBackground(tabSpec, true);
		setupTabSpecItem(TAG_CALL_HISTORY, tabSpec, R.string.recent_call, tabSpecList);
	}

	/**
	 * The dialer tab cannot be removed; its fragment class lives in another package and is loaded
	 * in MyTabAdapter.getItem.
	 */
	private void addDialerTab(List<TabSpecItem> tabSpecList) {
		TabSpec tabSpec = new TabSpec("com.htc.htcdialer.Dialer");
		tabSpec.setRemovable(false);
		setCarouselTabSpecBackground(tabSpec, true);
		setupTabSpecItem(TAG_DIALER, tabSpec, R.string.nn_phone, tabSpecList);
	}

	private void addVoiceMailTab(List<TabSpecItem> tabSpecList) {
		HtcTabFragmentPagerAdapter.TabSpec tabSpec = new HtcTabFragmentPagerAdapter.TabSpec(
				"com.htc.contacts.fragment.BrowseVoiceMailFragment");
		setCarouselTabSpecBackground(tabSpec, true);
		setupTabSpecItem(TAG_VOICE_MAIL, tabSpec,
				R.string.browse_tab_label_voice_mail, tabSpecList);
	}

	/**
	 * Builds the voicemail item by hand with a count of 0, so it can be added or removed at
	 * runtime; if the title string cannot be loaded the title stays null.
	 */
	private TabSpecItem createVoiceMailTabSpecItem() {
		HtcTabFragmentPagerAdapter.TabSpec tabSpec = new HtcTabFragmentPagerAdapter.TabSpec(
				"com.htc.contacts.fragment.BrowseVoiceMailFragment");
		setCarouselTabSpecBackground(tabSpec, true);
		TabSpecItem tabSpecItem = null;
		if (tabSpec != null) {
			tabSpecItem = new TabSpecItem();
			tabSpecItem.tabTAG = TAG_VOICE_MAIL;
			tabSpecItem.tabSpec = tabSpec;
			String tabTitle = null;
			try {
				tabTitle = getString(R.string.browse_tab_label_voice_mail);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			tabSpecItem.tabTitle = tabTitle;
			tabSpecItem.count = 0;
		}
		return tabSpecItem;
	}

	/**
	 * Adds the voicemail page while the carousel is running; callers check isTabTAGExist first to
	 * avoid a second copy.
	 */
	private void dynamicAddVoiceMailTab() {
		TabSpecItem tabSpecItem = createVoiceMailTabSpecItem();
		if (tabSpecItem != null) {
			dynamicAddSpecTab(tabSpecItem);
		} else {
			Log.v(TAG, "dynamicAddVoiceMailTab fail!");
		}
	}

	/**
	 * A newly built item carrying TAG_VOICE_MAIL is what is handed over to identify the page to
	 * remove.
	 */
	private void dynamicRemoveVoiceMailTab() {
		TabSpecItem tabSpecItem = createVoiceMailTabSpecItem();
		if (tabSpecItem != null) {
			dynamicRemoveSpecTab(tabSpecItem);
		} else {
			Log.v(TAG, "dynamicRemoveVoiceMailTab fail!");
		}
	}

	@Override
	protected String getPluginFeature() {
		return "AddBrowseLayerTab";
	}

	@Override
	protected Intent processPluginIntent(Intent intent) {
		return intent;
	}

	/**
	 * Fixed id of this carousel, passed to the base class.
	 */
	@Override
	protected int getUniqueCarouselId() {
		return 1;
	}

	/**
	 * Outside China Sense the order is call history, dialer, favorites, all people, groups, then
	 * RCS groups and voicemail when enabled. On China Sense it is dialer, China people, then the
	 * same optional tabs.
	 */
	@Override
	protected List<TabSpecItem> getLocalTabSpec() {
		LinkedList<TabSpecItem> tabSpecList;
		tabSpecList = new LinkedList<>();
		if (!FeatureUtil.isChinaSense()) {
				addCallHistoryTab(tabSpecList);
		}

		addDialerTab(tabSpecList);

		if (!FeatureUtil.isChinaSense()) {
			addFavoriteGroupTab(tabSpecList);
			addAllPeopleTab(tabSpecList);
		} else {
			addChinaPeopleTab(tabSpecList);
		}
		if (!FeatureUtil.isChinaSense()) {
			addGroupTab(tabSpecList);
		}
		if (FeatureUtil.isCMCCRCS()) {
			addRCSGroupTab(tabSpecList);
		}
		if (isVoiceMailEnabled()) {
			addVoiceMailTab(tabSpecList);
		}
		return tabSpecList;
	}

	/**
	 * Same label rules as addAllPeopleTab, but the page is the China Sense people fragment, loaded
	 * through getFragmentFromJar.
	 */
	protected void addChinaPeopleTab(LinkedList<TabSpecItem> tabSpecList) {
		TabSpec tabSpec = new TabSpec(
				"com.htc.chinasensefragments.PeopleFragment");
		int tabres = R.string.app_contacts_label;

		if (FeatureUtil.customizePeopleTabLabel()) {
			tabres = R.string.app_att_label;
		}

		tabSpec.setRemovable(false);
		setCarouselTabSpecBackground(tabSpec, true);
		setupTabSpecItem(TAG_CHINA_SENSE_ALL_PEOPLE, tabSpec, tabres, tabSpecList);
	}

	/**
	 * Non-removable yellow-page tab, whose fragment is also loaded through getFragmentFromJar.
	 */
	protected void addYellowPageTab(LinkedList<TabSpecItem> tabSpecList) {
		TabSpec tabSpec = new TabSpec(
				"com.htc.chinasensefragments.YellowPageFragment");
		tabSpec.setRemovable(false);
		setCarouselTabSpecBackground(tabSpec, true);
		setupTabSpecItem(TAG_YELLOW_PAGE, tabSpec,
				R.string.htccontacts_tab_yellow_page, tabSpecList);
	}
	/**
	 * Listeners told about tab changes and edit-tabs clicks; cleared in onDestroyView.
	 */
	ArrayList<ChangeTabEvent> mChangeTabEventList = new ArrayList<ChangeTabEvent>();
	public interface ChangeTabEvent {
		public void changeTab(String tag);

		public void clickEditTabsOptionItem();
	}

	/**
	 * Removing before adding keeps each listener once and moves a re-registered one to the end of
	 * the notification order.
	 */
	public void registChangetabEvent(ChangeTabEvent changeTabEvent) {
		if (mChangeTabEventList.contains(changeTabEvent)) {
			mChangeTabEventList.remove(changeTabEvent);
		}
		mChangeTabEventList.add(changeTabEvent);
	}
	public void unRegistChangetabEvent(ChangeTabEvent changeTabEvent) {
		if (mChangeTabEventList.contains(changeTabEvent)) {
			mChangeTabEventList.remove(changeTabEvent);
		}
	}

	/**
	 * Lists whose overscroll mode follows pause and resume; registration works the same way as for
	 * ChangeTabEvent.
	 */
	ArrayList<BaseListFragment.ListViewOverScrollModeInterface>
			mListViewOverScrollModeInterface = new ArrayList<BaseListFragment.ListViewOverScrollModeInterface>();
	public void registListViewOverScrollMode(BaseListFragment.ListViewOverScrollModeInterface i) {
		if ( mListViewOverScrollModeInterface.contains(i)) {
			mListViewOverScrollModeInterface.remove(i);
		}
		mListViewOverScrollModeInterface.add(i);
	}
	public void unRegistListViewOverScrollMode(BaseListFragment.ListViewOverScrollModeInterface i) {
		if ( mListViewOverScrollModeInterface.contains(i)) {
			mListViewOverScrollModeInterface.remove(i);
		}
	}

	/**
	 * Returns null when the pager or adapter is not yet available.
	 */
	public String getCurrentTabTag() {
		HtcTabFragmentPagerAdapter adapter = (HtcTabFragmentPagerAdapter) getAdapter();
		HtcViewPager pager = (HtcViewPager) getPager();
		return(pager != null && adapter != null ? adapter.getPageTag(
				pager.getCurrentItem()) : null);
	}

	/**
	 * Runs after each tab switch; a null or empty tag, including the null left when a permission
	 * screen was opened, changes nothing. Voicemail tab presence is re-synced on every switch.
	 */
	public void onCurrentTabChanged(String newTabTAG) {
		if (!TextUtils.isEmpty(newTabTAG)) {
			if (TAG_CALL_HISTORY.equals(newTabTAG)
					|| TAG_DIALER.equals(newTabTAG)) {
				resetNewCallsFlag();
			}

			if (TAG_VOICE_MAIL.equals(newTabTAG)) {
				resetNewVoiceMailFlag();
			}

			// With action-bar hiding supported, the dialer and yellow-page pages show no footer.
			if (FeatureUtil.isSupportActionBarHide()) {
				if (TAG_DIALER.equals(newTabTAG) || TAG_YELLOW_PAGE.equals(newTabTAG)) {
					setFooter(null);
				}
			}

			for (ChangeTabEvent t : mChangeTabEventList) {
				if (t != null) {
					t.changeTab(newTabTAG);
				}
			}

			if (isVoiceMailEnabled()) {
				if (!isTabTAGExist(TAG_VOICE_MAIL)) {
					dynamicAddVoiceMailTab();
				}
				if (TAG_VOICE_MAIL.equals(newTabTAG)) {
					resetNewVoiceMailFlag();
				}
			} else {
				if (isTabTAGExist(TAG_VOICE_MAIL)) {
					dynamicRemoveVoiceMailTab();
				}
			}

		}
	}

	/**
	 * Skipped during dialer boot-up. Removing before adding keeps one pending idle handler, so
	 * several calls in a row reset the flag only once, when the main queue next goes idle.
	 */
	private void resetNewCallsFlag() {
		if(isFromDialerBootup == false) {
		Looper.myQueue().removeIdleHandler(resetNewCallIdleHandler);
		Looper.myQueue().addIdleHandler(resetNewCallIdleHandler);
		}
	}
	
	/**
	 * Clears the voicemail notification and asks CallLogNotificationsService to mark new
	 * voicemails as old; skipped without an activity or when voicemail is off.
	 */
	private void resetNewVoiceMailFlag() {
		if (isVoiceMailEnabled() && getActivity() != null) {
			DefaultVoicemailNotifier.getInstance(getActivity()).clearNotification();
			Intent serviceIntent = new Intent(getActivity(), CallLogNotificationsService.class);
			serviceIntent.setAction("com.htc.contacts.calllog.ACTION_MARK_NEW_VOICEMAILS_AS_OLD");
			getActivity().startService(serviceIntent);
		}
	}

	/**
	 * On becoming visible again, the new-item state of the page in view is cleared, as in
	 * onWindowFocusChanged.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden == false) {
			HtcTabFragmentPagerAdapter adapter = (HtcTabFragmentPagerAdapter) getAdapter();
			HtcViewPager pager = getPager();
			String newTabTAG = null;
			if (pager != null && adapter != null) {
				newTabTAG = adapter.getPageTag(pager.getCurrentItem());
			}
			if (TAG_DIALER.equals(newTabTAG) || TAG_CALL_HISTORY.equals(newTabTAG)) {
				resetNewCallsFlag();
			}
			if (isVoiceMailEnabled() && TAG_VOICE_MAIL.equals(newTabTAG)) {
				resetNewVoiceMailFlag();
			}
		}
        super.onHiddenChanged(hidden);
	}

	/**
	 * The only message mHandler handles.
	 */
	private static final int DELAY_TO_FREE_TAB_MEMORY_MESSAGE = 1;

	private MemoryControlReceiver mMemoryControlReceiver;
	/*
	Releases tab resources once the fragment has stayed in the background.
	*/
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELAY_TO_FREE_TAB_MEMORY_MESSAGE:
				if (DEBUG) Log.v(TAG, "BrowseLayerCarouselFragment.Handler() : People Flag is " + bEnterPeople);
				// Releases only if the user has not come back and the captured fragment is not
				// resumed; extra-low-memory projects skip the release, including the renderer
				// trim.
				if (bEnterPeople == false && mFragment != null && !mFragment.isResumed()){
					if (FeatureUtil.isExtraLowMemoryProject()) {
						return;
					}
					if (DEBUG) Log.v(TAG, "Received delay message to release memory in background");
					// A large-RAM device without a prior low-memory signal frees only favorites.
					// Otherwise the first argument is true only after low memory; for example,
					// after onTrimMemory(40) it is true, so call history is stopped as well, the
					// flag is cleared and the preload cursor is triggered again.
					if (mLowMemoryHappened == false && mLargeRAMProject) {
						if (DEBUG) Log.v(TAG, "Free Favorite Fragment Resources Only");
						mFragment.onMemoryReleasedInBackground(false, true);
						mFragment = null;
						if (mPhotoLoader != null) mPhotoLoader.clear();
					} else {
						boolean reserveCallHistoryTabFlag = false;
						if (mLowMemoryHappened) {
							reserveCallHistoryTabFlag = true;
						}
						if (DEBUG) Log.v(TAG, "Free Fragment Resources in background");
						mLowMemoryHappened = false;
						mFragment.onMemoryReleasedInBackground(reserveCallHistoryTabFlag, false);
						mFragment = null;
						if (mPhotoLoader != null) mPhotoLoader.clear();
						PeopleApp peopleApp = PeopleApp.getInstance();
						if (peopleApp != null) {
							if (DEBUG) Log.v(TAG, "re Trigger PreLoadCursor");
							peopleApp.reTriggerPreLoadCursor();
						}
					}
					 // isCarMode is set to false when the release is scheduled, so it is true here
					 // only if a car-mode broadcast arrived during the delay.
					 if (!CarModeIntentReceiver.isCarMode) {
						  releaseHWRendererBuffer();
					 }
				}
				return;
			}
		}
	};

	/**
	 * Background thread holding the context weakly; if the context is gone it only logs.
	 */
	private static class ResetNewCallFlagThread extends Thread {
		private WeakReference<Context> mRefContext;
		public ResetNewCallFlagThread(Context context, String name) {
			super(name);
			mRefContext = new WeakReference<>(context);
		}

		@Override
		public void run() {
			 // Reset the new flag of missed calls with an update content value.
			Context context = mRefContext.get();
			if (context != null) {
				try {
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					// Matches missed calls still marked new, as "type=" plus MISSED_TYPE plus "
					// AND new=1", and sets their new column to 0.
					StringBuilder where = new StringBuilder("type=");
					where.append(CallLog.Calls.MISSED_TYPE);
					where.append(" AND new=1");
					ContentValues values = new ContentValues(1);
					values.put(CallLog.Calls.NEW, "0");
					context.getContentResolver().update(CallLog.Calls.CONTENT_URI, values, where.toString(), null);
		
				} catch (SecurityException e) {
					Log.e(TAG, "can't run profile thread! ", e);
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "can't run profile thread! ", e);
				}
			} else {
				Log.d(TAG, "ResetNewCallFlagThread - run() did not run" 
						+ " because of reference context cannot be found !");
			}
		}
	}

	/**
	 * Returning false from queueIdle unregisters the handler after one run, so it fires once per
	 * resetNewCallsFlag call.
	 */
	private static class ResetNewCallFlagIdleHandler implements MessageQueue.IdleHandler{
		private WeakReference<Fragment> mRefFragment;
		public ResetNewCallFlagIdleHandler(Fragment fragment) {
			mRefFragment = new WeakReference<>(fragment);
		}
		@Override
		public boolean queueIdle() {
			Fragment f = mRefFragment.get();
			Activity activity = f != null ? f.getActivity() : null;
			if (activity != null) {
				// The database update runs off the main thread with the application context; the
				// missed-call notification is cancelled right away on the main thread.
				Thread t = new ResetNewCallFlagThread(activity.getApplication(), 
						"BrowseLayerCarouselActivity.resetNewCallsFlagThread");
				t.setPriority(Thread.MIN_PRIORITY);
				t.start();
				HtcTelephonyUtils.cancelMissedCallsNotification(activity);
			} else {
				Log.d(TAG, "ResetNewCallFlagIdleHandler - queueIdle did not run because"
						+ " of reference activity cannot be found !");
			}
			return false;
		}
	}

	/**
	 * Does nothing on extra-low-memory projects; otherwise the trim level is passed unchanged to
	 * ActivityThreadUtils, and any failure is only printed.
	 */
	private void releaseHWRendererBuffer() {
		if (!FeatureUtil.isExtraLowMemoryProject()) {
		    int trim_level = 85;
			if(DEBUG) Log.d(TAG, "trim acore memory.(scheduledTrimMemory) trim_level:"+trim_level);
			try{
				AndroidUndocumentedAPIs.ActivityThreadUtils.scheduleTrimMemory(trim_level);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * "contactPhotos" with no arguments creates the photo loader on first use and returns it. The
	 * string and two-argument forms use mPhotoLoader directly, so the no-argument form must have
	 * run first. ACTION_BAR_OBJECT returns the main action bar or the action-bar text. Every other
	 * name or argument shape returns null.
	 */
	@Override
	public Object getObjectByName(String name, Object... args) {
		if ("contactPhotos".equals(name)) {
			if (args.length == 0) {
				if (mPhotoLoader == null) {
					mPhotoLoader = ContactPhotoManager.getInstance(getActivity().getApplicationContext());
					ContactPhotoManagerUtil.setShowDefaultWhenFling(true);
				}
				return mPhotoLoader;
			}
			if (args.length == 1) {
				if (args[0] instanceof String) {
					String command = (String) args[0];
					if ("pause".equals(command)) {
						mPhotoLoader.pause();
						return null;
					}
					if ("resume".equals(command)) {
						mPhotoLoader.resume();
						return null;
					}
					if ("enable".equals(command)) {
						// Returns the boxed flag last set by "setenable"; it starts false.
						return mPhotoLoaderEnabled;
					}
					if ("refreshcache".equals(command)) {
						mPhotoLoader.refreshCache();
						return null;
					}
				}
			} else if (args.length == 2) {
				if (args[0] instanceof ImageView && args[1] instanceof Long) {
					mPhotoLoader.loadThumbnail((ImageView) args[0], ((Long) args[1]).longValue(), false);
					return null;
				}
				if (args[0] instanceof ImageView && args[1] instanceof Uri) {
					// Loads a photo by URI with the extra arguments -1 and false passed as given.
					mPhotoLoader.loadPhoto((ImageView) args[0], (Uri) args[1], -1, false);
					return null;
				}
				if (args[0] instanceof String && args[1] instanceof Boolean
						&& "setenable".equals((String) args[0])) {
					mPhotoLoaderEnabled = (Boolean) args[1];
					return null;
				}
			}
		}
		if (ACTION_BAR_OBJECT.equals(name) && args.length == 1 && args[0] instanceof String) {
			if (ACTION_BAR_EXT.equals((String) args[0])) {
				return getActionBar();
			}
			if (ACTION_BAR_TEXT.equals((String) args[0])) {
				return getActionBarText();
			}
		}
		return null;
	}

	/**
	 * Tracks the AutoMotive (car mode) runtime status.
	 */
	private CarModeIntentReceiver mCarModeIntentReceiver;
	/**
	 * Static receiver whose public static isCarMode is shared by all instances and read by the
	 * release handler.
	 */
	private static class CarModeIntentReceiver extends BroadcastReceiver {
        public static final String ACTION_AUTOMOTIVE_CHANGE = "com.htc.AutoMotive.Service.ModeChange";
        private static final String AUTOMOTIVE_CURRENT_MODE = "AutoMotive_Current_Mode";
        private static final int AUTOMOTIVE_ENABLED = 0;
        private static final int AUTOMOTIVE_DISABLED = 1;
        public static boolean isCarMode = false;

        public CarModeIntentReceiver() {
            if (DEBUG) Log.d(TAG, "BrowseLayerCarouselFragment.CarModeIntentReceiver() : constructor");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (DEBUG) Log.d(TAG, "BrowseLayerCarouselFragment.CarModeIntentReceiver() : onReceive = " + intent);
            if (ACTION_AUTOMOTIVE_CHANGE.equals(intent.getAction())) {
                handleCarModeChange(context, intent);
            }
        }

        private void handleCarModeChange(Context context, Intent intent) {
            int mode;
            // A missing extra counts as disabled, so only a mode of 0 turns car mode on.
            mode = intent.getIntExtra(AUTOMOTIVE_CURRENT_MODE, AUTOMOTIVE_DISABLED);
            isCarMode = (mode == AUTOMOTIVE_ENABLED);
            if (DEBUG) Log.d(TAG, "BrowseLayerCarouselFragment.CarModeIntentReceiver.handleCarModeChange() : isCarMode = " + isCarMode);
            
        }
    }

	/**
	 * Inner receiver that writes the outer fragment's bEnterPeople and mFragment and posts to
	 * mHandler. Going home schedules the release 15 seconds later; the memory-low action asks for
	 * it immediately. Both act only while the fragment is not resumed, and both reset car mode to
	 * false.
	 */
	private class  MemoryControlReceiver extends BroadcastReceiver{

		//Receive this event while user click "home" key to leave.
		public static final String ACTION_MEMORY_RELEASE_IN_BACKGROUND = "com.htc.intent.action.NOTIFY_ENTER_HOME";
		public static final String ACTION_MEMORY_RELEASE_BY_MEMORY_LOW = "com.htc.intent.htccontacts.NOTIFY_MEMORY_LOW";

		private WeakReference<BaseCarouselFragment> mRefFragment;
		public MemoryControlReceiver(BaseCarouselFragment fragment) {
			mRefFragment = new WeakReference<BaseCarouselFragment>(fragment);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if(ACTION_MEMORY_RELEASE_IN_BACKGROUND.equals(intent.getAction())) {
				// put release resource message with a 15s delay.
				BaseCarouselFragment fragment = mRefFragment.get();

				if (fragment != null) {
					if(DEBUG) Log.v(TAG, "Received broadcast to release memory in background"
							+ " - Action: " + intent.getAction() 
							+ ", isFragmentResumed: " + fragment.isResumed());
	
					if (!fragment.isResumed()) {
						CarModeIntentReceiver.isCarMode = false;
						bEnterPeople = false;
						mFragment = fragment;
						mHandler.sendEmptyMessageDelayed(DELAY_TO_FREE_TAB_MEMORY_MESSAGE, 15000);
					}
				}
			}
			if(ACTION_MEMORY_RELEASE_BY_MEMORY_LOW.equals(intent.getAction())){
				BaseCarouselFragment fragment = mRefFragment.get();

				if (fragment != null) {
					if(DEBUG) Log.v(TAG, "Received broadcast to release memory by memory low"
							+ " - Action: " + intent.getAction() 
							+ ", isFragmentResumed: " + fragment.isResumed());
	
					if (!fragment.isResumed()) {
						CarModeIntentReceiver.isCarMode = false;
						bEnterPeople = false;
						mFragment = fragment;
						mHandler.sendEmptyMessage(DELAY_TO_FREE_TAB_MEMORY_MESSAGE);
					}
				}
			}
		}
}

	/**
	 * Wraps the activity's action bar, picks its background for the current orientation and
	 * disables the back-up button.
	 */
	private void initActionBar () {
		mActionBar = new ActionBarExt(getActivity(), getActivity().getActionBar());

		if (getActivity().getResources() != null
				&& getActivity().getResources().getConfiguration() != null) {
			ResourcesUtils.switchActionBarBackground(mActionBar,
					getActivity().getResources().getConfiguration().orientation, getActivity());
		}

		mActionBar.getCustomContainer().setBackUpEnabled(false);
	}

	/**
	 * Rebuilds the action bar with the same steps as initActionBar when onDestroyView has cleared
	 * it.
	 */
	@Override
	public ActionBarExt getActionBar () {
		if (mActionBar == null) {
			mActionBar = new ActionBarExt(getActivity(), getActivity().getActionBar());

			if (getActivity().getResources() != null
					&& getActivity().getResources().getConfiguration() != null) {
				ResourcesUtils.switchActionBarBackground(mActionBar,
						getActivity().getResources().getConfiguration().orientation, getActivity());
			}

			mActionBar.getCustomContainer().setBackUpEnabled(false);
		}
		return mActionBar;
	}

	/**
	 * Stays null, and is retried on the next call, when there is no activity or action bar. On
	 * creation the bar is switched to its other container once.
	 */
	public ActionBarExt getSearchOnlyActionBar() {
		if (mSearchOnlyActionBar == null) {
			Activity activity = getActivity();
			Resources resources = null;
			ActionBar defaultActionbar = null;

			if (activity != null) {
				resources = activity.getResources();
				defaultActionbar = activity.getActionBar();
			}

			if (activity != null && defaultActionbar != null) {
				mSearchOnlyActionBar = new ActionBarExt(activity, defaultActionbar);
				ActionBarContainer searchContainer = mSearchOnlyActionBar.getSearchContainer();
				ActionBarContainer customContainer = mSearchOnlyActionBar.getCustomContainer();
				Configuration configuration = resources != null ? resources.getConfiguration() : null;
				if (configuration != null && searchContainer != null) {
					ResourcesUtils.switchActionBarBackground(
							mSearchOnlyActionBar, configuration.orientation, getActivity());
				}
				if (customContainer != null) customContainer.setBackUpEnabled(false);
				mSearchOnlyActionBar.switchContainer();
			}
		}
		return mSearchOnlyActionBar;
	}

	/**
	 * The primary text is set only when the view is first created.
	 */
	@Override
	public ActionBarText getActionBarText() {
		if (mActionBarText == null) {
			mActionBarText = new ActionBarText(getActivity());
			mActionBarText.setPrimaryText(R.string.browse_title_Phonebook);
		}
		return mActionBarText;
	}

	/**
	 * Prefers a cached drop-down from PeopleApp and builds one only if none is cached; the title
	 * is set again on every call.
	 */
	@Override
	public ActionBarDropDown getActionBarDropDown() {
		if (mActionBarDropDown == null) {
			mActionBarDropDown = PeopleApp.getInstance().obtainPeopleActionBarDropDown();
			if (mActionBarDropDown == null) {
				mActionBarDropDown = createActionBarDropDown(getActivity());
			}
		}
		mActionBarDropDown.setPrimaryText(R.string.browse_title_Phonebook);
		return mActionBarDropDown;
	}

	/**
	 * Same order: a cached view from PeopleApp first, a new one otherwise.
	 */
	@Override
	public ActionBarItemView getActionBarAddItemView() {
		if (mActionBarAddItemView == null) {
			mActionBarAddItemView = PeopleApp.getInstance().obtainPeopleActionBarAddItemView();
			if (mActionBarAddItemView == null) {
				mActionBarAddItemView = createActionBarAddItemView(getActivity());
			}
		}
		return mActionBarAddItemView;
	}

	@Override
	public ActionBarItemView getActionBarSearchItemView() {
		if (mActionBarSearchItemView == null) {
			mActionBarSearchItemView = PeopleApp.getInstance().obtainPeopleActionBarSearchItemView();
			if (mActionBarSearchItemView == null) {
				mActionBarSearchItemView = createActionBarSearchItemView(getActivity());
			}
		}
		return mActionBarSearchItemView;
	}

	/**
	 * Both search bars are built the same way when PeopleApp has none cached.
	 */
	public ActionBarSearch getActionBarSearchAllPeople() {
		if (mActionBarSearchAllPeople == null) {
			mActionBarSearchAllPeople = PeopleApp.getInstance().obtainPeopleActionBarSearchAllPeople();
			if (mActionBarSearchAllPeople == null) {
				mActionBarSearchAllPeople = createActionBarSearch(getActivity());
			}
		}
		return mActionBarSearchAllPeople;
	}

	@Override
	public ActionBarSearch getActionBarSearchCallHistory() {
		if (mActionBarSearchCallHistory == null) {
			mActionBarSearchCallHistory = PeopleApp.getInstance().obtainPeopleActionBarSearchCallHistory();
			if (mActionBarSearchCallHistory == null) {
				mActionBarSearchCallHistory = createActionBarSearch(getActivity());
			}
		}
		return mActionBarSearchCallHistory;
	}

	/**
	 * The drop-down gets a fixed view id and an enabled arrow.
	 */
	public static ActionBarDropDown createActionBarDropDown(Context context) {
		ActionBarDropDown actionBarDropDown = new ActionBarCSRDropDown(context);
		actionBarDropDown.setId(R.id.actionbarcsrdropdownid);
		actionBarDropDown.setArrowEnabled(true);
		return actionBarDropDown;
	}

	public static ActionBarItemView createActionBarAddItemView(Context context) {
		ActionBarItemView actionBarAddItemView = new ActionBarItemView(context);
		actionBarAddItemView.setIcon(ResourcesUtils.HeaderIcon.getAddIcon());
		return actionBarAddItemView;
	}

	public static ActionBarItemView createActionBarSearchItemView(Context context) {
		ActionBarItemView actionBarSearchItemView = new ActionBarItemView(context);
		actionBarSearchItemView.setIcon(ResourcesUtils.HeaderIcon.getSearchIcon());
		return actionBarSearchItemView;
	}

	/**
	 * The clear icon starts hidden.
	 */
	public static ActionBarSearch createActionBarSearch(Context context) {
		ActionBarSearch actionBarSearch = new ActionBarSearch(context);
		actionBarSearch.setClearIconVisibility(View.GONE);
		return actionBarSearch;
	}

	@Override
	protected HtcPagerAdapter onCreateAdapter(Context context) {
		return new MyTabAdapter(this);
	}

	/**
	 * Inner adapter that checks permissions on each tab change and maps tags to fragments.
	 */
	class MyTabAdapter extends HtcContactsTabFragmentPagerAdapter {

		/**
		 * If the new page's permissions are missing, the activity's intent (or a new one for the
		 * matching entry component carrying the tab tag) is set so the page can be reopened later.
		 * The dialer uses its own permission checks. When the permission screen starts, the new
		 * tag becomes null, so onCurrentTabChanged does nothing.
		 */
		@Override
		public void onTabChanged(String previouseTabTAG, String newTabTAG) {
			super.onTabChanged(previouseTabTAG, newTabTAG);
			Activity a = getActivity();
			Intent reIntent = a != null ? a.getIntent() : null;
			if (!TextUtils.isEmpty(newTabTAG) && a != null) {
				if(TAG_DIALER.equals(newTabTAG)) {
					if (!RequestPermissionsActivityDialer.preCheckPermissions(a)) {
						if (reIntent == null) {
							reIntent = new Intent(Intent.ACTION_MAIN);
							reIntent.setClassName("com.htc.contacts",
								DIALER_ENTRY_COMPONENT);
							reIntent.putExtra(HTC_TAB_KEY, newTabTAG);
						}
						a.setIntent(reIntent);
						if (RequestPermissionsActivityDialer.startPermissionActivity(a)) {
							newTabTAG = null;
						}
					}
				} else {
					if (!RequestPermissionsActivity.preCheckPermissions(a)) {
						if (reIntent == null) {
							reIntent = new Intent(Intent.ACTION_MAIN);
							reIntent.setClassName("com.htc.contacts",
									"com.htc.contacts.BrowseLayerCarouselActivity");
							reIntent.putExtra(HTC_TAB_KEY, newTabTAG);
						}
						a.setIntent(reIntent);
						if (RequestPermissionsActivity.startPermissionActivity(a)) {
							newTabTAG = null;
						}
					}
				}
			}

			updateTabspecStatus(previouseTabTAG, newTabTAG);
			onCurrentTabChanged(newTabTAG);
		}

		public MyTabAdapter(Fragment host) {
			super(host);
		}

	   /**
	    * An unknown tag returns null. The dialer class is loaded through a package context created
	    * with the code-inclusion flag and built with its no-argument constructor; any failure is
	    * logged and returns null.
	    */
	   @SuppressWarnings("unchecked")
	   @Override
        public Fragment getItem(String tag) {
            Fragment fragment = null;
            if (tag.equals(TAG_CALL_HISTORY)) {
                fragment = new BrowseCallHistoryFragment();
            } else if (tag.equals(TAG_DIALER)) {
                fragment = null;
                Class<? extends Fragment> dialerClass;
                try {
					String packageName = "com.htc.contacts";

					Context context = getActivity().createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);

					ClassLoader classLoader = context.getClassLoader();
					 dialerClass = (Class<? extends Fragment>) classLoader
							                .loadClass("com.htc.htcdialer.Dialer");
                    fragment = dialerClass.getConstructor((Class<?>[]) null)
                            .newInstance((Object[]) null);
                } catch (Exception e) {
                    Log.e(TAG, "dialer class load fail: ", e);
                }
            } else if (tag.equals(TAG_FAVORITES_GROUP)) {
                // Favorites is a read-only group page for a fixed group name.
                fragment = new GroupPeopleViewFragment();
                final Bundle args = new Bundle();
				args.putString("GROUP_NAME",
						"Favorite_8656150684447252476_6727701920173350445");
				args.putInt("group_is_read_only", 1);
                fragment.setArguments(args);
            } else if (tag.equals(TAG_ALL_PEOPLE)) {
                fragment = new BrowseContactsAllFragment();
            } else if (tag.equals(TAG_CHINA_SENSE_ALL_PEOPLE)) {
                fragment = getFragmentFromJar("com.htc.contacts", "com.htc.chinasensefragments.PeopleFragment", TAG_CHINA_SENSE_ALL_PEOPLE);
            }  else if (tag.equals(TAG_YELLOW_PAGE)) {
                fragment = getFragmentFromJar("com.htc.contacts", "com.htc.chinasensefragments.YellowPageFragment", TAG_YELLOW_PAGE);
			} else if (tag.equals(TAG_GROUP)) {
                fragment = new BrowseGroupsFragment();
            } else if (tag.equals(TAG_GROUP_RCS)) {
                fragment = (Fragment) new BrowseRCSGroupsFragment();
            } else if (tag.equals(TAG_VOICE_MAIL)) {
                fragment = new BrowseVoiceMailFragment();
		   }
            return fragment;
        }

	}

    /**
     * Returns null for an empty package name or class path, and logs and returns null on any load
     * or construction failure; the class must have a public no-argument constructor.
     */
    @SuppressWarnings("unchecked")
    public Fragment getFragmentFromJar(String packageName, String classPath, String tag){
		Class<? extends Fragment> chinaPeopleList;
		Fragment f = null;
		if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(classPath)) {
			Log.v(TAG, "empty package Name or Class path");
			return f;
		}
		try {
			Context ctx = getActivity().createPackageContext(packageName,
					Context.CONTEXT_INCLUDE_CODE
							| Context.CONTEXT_IGNORE_SECURITY);
			ClassLoader cl = ctx.getClassLoader();
			chinaPeopleList = (Class<? extends Fragment>) cl
					.loadClass(classPath);
			 f = chinaPeopleList
					.getConstructor((Class<?>[]) null).newInstance(
							(Object[]) null);
		} catch (Exception e) {
                Log.e(TAG, (TextUtils.isEmpty(tag) ? "" : tag) + " class load fail: ", e);
            }
                    return f;
    }
	/**
	 * Does nothing before the action bar exists. A visible search container is switched back only
	 * while in search mode; the platform bar is hidden when the feature is on, and search mode is
	 * always cleared.
	 */
	private void switchActionBarContainerToGeneric() {
		if (mActionBar != null) {
			ActionBarContainer searchContainer = mActionBar.getSearchContainer();
			if (searchContainer != null && searchContainer.getVisibility() == View.VISIBLE
					&& getInSearchMode()) {
				mActionBar.switchContainer();
			}

			if (FeatureUtil.isSupportActionBarHide()) {
				Activity activity = getActivity();
				if (activity != null) {
					ActionBar actionBar = getActivity().getActionBar();
					if (actionBar != null) {
						actionBar.hide();
					}
				}
			}

			setInSearchMode(false);
		}
	}

	/**
	 * Unlike getActionBar, returns the field as is, which is null after onDestroyView until a
	 * getter rebuilds it.
	 */
	protected ActionBarExt getActionBarExt() {
		return mActionBar;
	}

	/**
	 * Each call starts a new asynchronous check; the result arrives through
	 * onVisualVoicemailEnabledStatusChanged.
	 */
	protected void checkVoiceMailEnabled() {
		if (mVoicemailEnabledChecker == null) {
			mVoicemailEnabledChecker = new VisualVoicemailEnabledChecker(getActivity(), this);
		}
		mVoicemailEnabledChecker.asyncUpdate();
	}

	/**
	 * Returns false when the project has no voicemail support. Otherwise it starts a refresh and
	 * returns the checker's current value, which can lag until the callback arrives, and stores it
	 * in the static vvmEnable.
	 */
	protected boolean isVoiceMailEnabled() {
		if (!FeatureUtil.isVoiceMailEnabledProject(getActivity())) {
			return false;
		} else {
			checkVoiceMailEnabled();
			vvmEnable = mVoicemailEnabledChecker.isVisualVoicemailEnabled();
			if (DEBUG) Log.d(TAG, "vvmEnable : " + vvmEnable);
		
			return vvmEnable;
		}
	}
	
	public static boolean isVoiceMailTabEnabled(){
		return vvmEnable;
	}

	/**
	 * Ignores the argument and reads the checker again, then adds or removes the voicemail tab so
	 * the tabs match that value.
	 */
	@Override
	public void onVisualVoicemailEnabledStatusChanged(boolean isEnabled) {
		if (DEBUG) Log.d(TAG, "onVisualVoicemailEnabledStatusChanged !!");
		if (mVoicemailEnabledChecker.isVisualVoicemailEnabled()) {
			if (!isTabTAGExist(TAG_VOICE_MAIL)) {
				dynamicAddVoiceMailTab();
			}
		} else {
			if (isTabTAGExist(TAG_VOICE_MAIL)) {
				dynamicRemoveVoiceMailTab();
			}
		}
	}
}
