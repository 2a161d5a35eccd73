/*
 * Shows one contact's social stream updates and upcoming events together in a feed grid with
 * pull-to-refresh. Events come from up to three sources: a contacts-provider event-instance query
 * and, when the feature flag is on, a two-stage calendar attendee query, both run through
 * QueryHandler, plus a background Facebook read whose results arrive as mUiHandler messages. Each
 * source stores its own list and then rebuilds the sorted, merged mEventList and its FeedData.
 * Updates flow from the SocialManager connection to a MSG_SYNC_SOCIAL_UPDATE sync, whose callback
 * restarts the stream loader, and onLoadFinished turns the cursor into FeedData. Four completion
 * flags gate restoreList, which pushes updates first and events after them into the adapter once
 * all sources have reported. Tab resume, activity results and pull-down gestures restart sources,
 * and the action bar's updating state tracks progress.
 */
package com.htc.contacts.fragment;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Entity;
import android.content.EntityIterator;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.htc.contacts.BackgroundWorkerHandler;
import com.htc.contacts.HtcContactInfo;
import com.htc.contacts.app.ConfigUpdatesAndEventsActivity;
import com.htc.contacts.fragment.base.BaseContactDetailLayerTabFragment;
import com.htc.contacts.fragment.base.BaseDetailLayerCarouselFragment;
import com.htc.contacts.ui.dialog.ContactEventDialogBuilder;
import com.htc.contacts.util.ContactDetailLayerObserver;
import com.htc.contacts.util.ContactsDate;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.HtcFacebookUtils;
import com.htc.contacts.util.LinkUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.PullDownRefreshTextView;
import com.htc.contacts.widget.SocialNetWorkEventAdapter;
import com.htc.contacts.widget.SocialNetWorkEventAdapter.EventItem;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib1.HtcCalendarFramework.provider.HtcCalendarContract;
import com.htc.lib1.HtcCalendarFramework.util.calendar.HtcCalendarManager;
import com.htc.lib1.cc.view.viewpager.HtcViewPager;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.OnPullDownListener;
import com.htc.lib1.cc.widget.RefreshGestureDetector;
import com.htc.lib2.opensense.social.SocialContract;
import com.htc.lib2.opensense.social.SocialManager;
import com.htc.lib2.opensense.social.SocialManagerCallback;
import com.htc.lib2.opensense.social.SocialManagerFuture;
import com.htc.libfeedframework.FeedData;
import com.htc.libfeedframework.image.FeedImageData;
import com.htc.libmosaicview.FeedGridAdapter;
import com.htc.libmosaicview.FeedGridView;
import com.htc.socialnetwork.facebook.data.FacebookEvent;
import com.htc.sphere.intent.GsonUtils;
import com.htc.sphere.intent.MenuUtils;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ContactDetailPrismFragment extends BaseContactDetailLayerTabFragment  implements
																								ContactsUtils.DeleteListener,ContactDetailLayerObserver,SocialManager.SocialManagerConnection,
																		  SocialManagerCallback<Bundle>,LoaderManager.LoaderCallbacks<Cursor>,
																		  HtcViewPager.OnPageChangeListener,OnPullDownListener{
	/**
	 * Event FeedData rebuilt by createEventFeed from mEventList; setFeedAdapter appends it after
	 * the update items.
	 */
	private ArrayList<FeedData> eventFeedList;
	/**
	 * Update FeedData built by createUpdateFeed from the stream cursor; cleared when the loader
	 * resets or a sync cannot start.
	 */
	private ArrayList<FeedData> updateFeedList;
	private FeedGridView mFeedGridView;
	private View mEmptyView;
	/**
	 * Created in initView, or lazily in setFeedAdapter when initView had no activity.
	 */
	private ContactsPrismFeedAdapter mFeedAdapter;
	private TextView mEmptyTextView;
	protected TextView mPullDownTextView;
	private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
	private static String TAG = "ContactDetailPrismFragment";
	/**
	 * Set on contacts-provider items (RawDataType 1) instead of a click intent; the adapter's
	 * onClick opens the event dialog for them.
	 */
	private static final String IS_SHOW_DIALOG = "show_dialog";
	/**
	 * These three keys each hold a one-element array per event item, filled in createEventFeed.
	 */
	private static final String KEY_TITLE_LIST = "key_calendar_event_title_list";
	private static final String KEY_START_TIME_LIST = "key_calendar_event_start_time_list";
	private static final String KEY_TITLE_COLOR_LIST = "key_calendar_event_title_color_list";

	/**
	 * Extras written in createEventFeed and read back in ContactsPrismFeedAdapter.onClick to fill
	 * the event dialog.
	 */
	private static final String KEY_EVEVNT_ID = "key_event_id";
	private static final String KEY_EVEVNT_TYPE = "key_event_type";
	private static final String KEY_EVEVNT_CLICK_TIME = "key_event_click_time";
	private static final String KEY_EVEVNT_CLICK_DISPLAY_NAME = "key_event_click_display_name";

	/**
	 * Menu IDs are offsets from this base; MENU_CONNECT_SETUP is also the request code of the
	 * setup activity, which onActivityResult matches on.
	 */
	private static final int COMMON_MENU_BASE = 2157;
	static final int MENU_EDIT = COMMON_MENU_BASE + 1;
	static final int MENU_LINK = COMMON_MENU_BASE + 2;
	static final int MENU_DELETE = COMMON_MENU_BASE + 3;
	static final int MENU_UPDATE_NOW = COMMON_MENU_BASE + 4;
	static final int MENU_CONNECT_SETUP = COMMON_MENU_BASE + 5;
	/**
	 * UI handler message codes. MSG_STOP_REFRESH_SOCIAL_UPDATE_ANIMATION is posted by the sync
	 * callback but falls to the handler's default branch, so it only matters as a code removed by
	 * endUiHandler.
	 */
	private static final int MSG_BASE_SOCIAL_UPDATE          	= 10000;
	private static final int MSG_SYNC_SOCIAL_UPDATE     	    = MSG_BASE_SOCIAL_UPDATE + 1;
	private static final int MSG_START_REFRESH_SOCIAL_UPDATE_ANIMATION = MSG_BASE_SOCIAL_UPDATE + 2;
	private static final int MSG_STOP_REFRESH_SOCIAL_UPDATE_ANIMATION = MSG_BASE_SOCIAL_UPDATE + 3;
	
	protected BaseDetailLayerCarouselFragment mParent;
	private RefreshGestureDetector rgd;
	protected QueryHandler mQueryHandler;
	protected Cursor mEventCursor;
	private LoaderManager mLoaderManager;
	/**
	 * Single loader ID used to create, restart and destroy the stream cursor loader.
	 */
	private static final int LOADER_FRIENDSTREAM_PLUGIN = 1000;
	private BackgroundWorkerHandler mWorkerHandler;
	private Cursor mCursor;
	/**
	 * Carries the Facebook event list in msg.obj from ReadSocialNetWorkTask to the UI handler.
	 */
	protected static final int MSG_UPDATE_SOCIALNETWORK = 1500;
	/**
	 * Query tokens let onQueryComplete route results; each start method cancels a still-pending
	 * query with the same token first.
	 */
	protected static final int TOKEN_EVENT_QUERY = 3;
	/**
	 * Dialog ID handled by showCreateDialog.
	 */
	private static final int DIALOG_EVENT = 60000;
	private Handler mUiHandler;
	private ArrayList<SocialNetWorkEventAdapter.EventItem> mEventList;
	private PullDownRefreshTextView mEmptyTextContainer;
	/**
	 * Starts true and is set again by ENTITY_QUERY_COMPLETED; cleared once queries are started, so
	 * onDetailInfoInit and onTabChangedResume refresh once per change.
	 */
	private boolean mIsDirty = true;
	private boolean mIsReadStatusSet = false;
	/**
	 * Column indices of the contacts-provider event cursor, resolved in QueryHandler and again in
	 * setEventCursorData.
	 */
	protected int mIdxEventId;
	protected int mIdxEventTime;
	protected int mIdxEventIsRead;
	protected int mIdxEventRawContactId;
	protected int mIdxEventType;
	protected int mIdxEventContactId;
	protected int mIdxEventContactPhoto;
	protected int mIdxEventContactName;
	protected int mIdxEventContactLookup;
	protected int mIdxEventHasPhoneNumber;
	protected int mRowIdIdx;
	protected int mUIDIdx;
	protected int mServiceIdx;
	protected int mTypeIdx;
	protected int mTimeIdx;
	protected int mUserIdIdx;
	protected int mIsReadIdx;
	protected int mExtraIdx;
	protected boolean mContainSocialNetWork = false;
	/**
	 * The three per-source event lists; each setter replaces only its own list and then rebuilds
	 * mEventList from all three.
	 */
	private ArrayList<SocialNetWorkEventAdapter.EventItem> mAttendeesEventList;
	private ArrayList<SocialNetWorkEventAdapter.EventItem> mInnerEventList;
	private ArrayList<SocialNetWorkEventAdapter.EventItem> mOuterEventList;
	/**
	 * Set when the contact ID differs from oldConatctId; onTabChangedResume then re-runs the event
	 * queries and clears it.
	 */
	private boolean mContactChanged = false;
	private long oldConatctId = -1;
	protected long mPersonId;
	private String mEventClickDisplayName;
	private long mEventClickTime;
	private String mEventClickTitle;
	private int mEventType;
	/**
	 * True between onTabChangedPause and onTabChangedResume; setListLoading skips the action bar
	 * spinner while it is set.
	 */
	boolean mIsPaused = false;
	protected static final int MSG_UPDATE_EMPTYSOCILANETWORK = 1501;
	private SocialManager mSocialManager = null;
	/**
	 * True from the start of a stream sync until its callback or a failure;
	 * doRefreshSocialUpdateIfNotStarted ignores requests while it is set.
	 */
	private boolean mIsSocialUpdateSyncing = false;
	/**
	 * Both flags record results that arrived while the fragment was not resumed;
	 * onTabChangedResume consumes them.
	 */
	private boolean isFirstRestoreList = false;
	private boolean isFirstSyncCallback = false;
	/**
	 * The four completion flags that restoreList waits for; each start method clears its flag and
	 * each result path sets it.
	 */
	private boolean isSocialNetworkQueryComplete = false;
	private boolean isSocialNetworkEventQueryComplete = false;
	private boolean isEventQueryComplete = false;
	/**
	 * Starts true when the attendee feature is off, so that source never holds restoreList back.
	 */
	private boolean isAttendeeEventQueryComplete = FeatureUtil.customizeCTEnabledEventOnUpdates() ? false : true;
	/**
	 * Set by every query start and cleared by setFeedAdapter; restoreList pushes data to the
	 * adapter only while it is set and the fragment is resumed.
	 */
	private boolean mIsAdapterNeedUpdate = false;
	protected static final String SOCIALNETWORK_INTENT_FACEBOOK = "social_htc://com.facebook.auth.login/event/event/";
	/**
	 * Latest Facebook read; onQueryComplete cancels it if it has not finished.
	 */
	protected ReadSocialNetWorkTask mReadSocialNetWorkTask;
	protected static final int TOKEN_ATTENDEE_EVENT_QUERY = 333;
	protected static final int TOKEN_ATTENDEE_ID_QUERY = 33;
	/**
	 * Single column, so onQueryComplete reads each event ID from column 0.
	 */
	private static final String[] ATTENDEES_ID_PROJECTION = {
		CalendarContract.Attendees.EVENT_ID
	};
	/**
	 * setAttendeeData reads these columns by name, not by position.
	 */
	private static final String[] ATTENDEES_EVENT_PROJECTION = new String[] {
		CalendarContract.Events._ID,
		CalendarContract.EventsEntity.TITLE,
		CalendarContract.EventsEntity.ALL_DAY,
		CalendarContract.Calendars.CALENDAR_COLOR,
		CalendarContract.EventsEntity.RRULE,
		CalendarContract.Instances.BEGIN,
		CalendarContract.Instances.END,
		CalendarContract.Instances.EVENT_ID,
		CalendarContract.Calendars.ACCOUNT_TYPE,
		CalendarContract.Calendars.ACCOUNT_NAME
	};
	/**
	 * Stream column indices, recomputed by initColumns for every cursor the loader delivers.
	 */
	protected int INDEX_TIMESTAMP;
	protected int INDEX_ACCOUNT_TYPE;
	protected int INDEX_POST_ID;
	protected int INDEX_ACCOUNT_NAME;
	protected int INDEX_POSTER_ID;
	protected int INDEX_POSTER_NAME;
	protected int INDEX_TITLE;
	protected int INDEX_TYPE;
	protected int INDEX_PHOTO_HQ_URI;
	protected int INDEX_PHOTO_MQ_URI;
	protected int INDEX_PHOTO_LQ_URI;
	protected int INDEX_ACTION;
	protected int INDEX_AVATAR_URL;
	/**
	 * Both are refreshed on each tab resume.
	 */
	AccountManager am;
	AuthenticatorDescription[] auths;
	
	/**
	 * Runs the event queries once per dirty cycle, and only after the parent reports the contact's
	 * detail info as loaded.
	 */
	@Override
	public void onDetailInfoInit() {
		super.onDetailInfoInit();
		if(DEBUG) Log.i(TAG, "onDetailInfoInit");
		if(mIsDirty && mParent!=null && mParent.isDetailInfoLoaded()){
			mIsDirty = false;
			// ContentUris.parseId returns -1 when the URI has no last path segment, which the next
			// check treats as no contact.
			long lContactId = ContentUris.parseId(getContactUri());
			if (-1 != lContactId) {
			    // Records a switch to another contact so onTabChangedResume knows to re-query.
			    if(oldConatctId != lContactId) {
				mContactChanged = true;
			    	oldConatctId = lContactId;
			    }
				startEventQuery(lContactId);
				// The attendee query runs only with the feature flag, matching the initial value
				// of isAttendeeEventQueryComplete.
				if(FeatureUtil.customizeCTEnabledEventOnUpdates()) {
					startAttendIDQuery();
				}
			}
		}
	}
	
	/**
	 * Resolves the stream column indices by name; it must run on each new cursor before
	 * createUpdateFeed reads rows.
	 */
	private void initColumns(Cursor aCursor) {
		INDEX_TIMESTAMP = aCursor.getColumnIndex("stream_timestamp");
		INDEX_ACCOUNT_TYPE = aCursor.getColumnIndex("stream_account_type");
		INDEX_POST_ID = aCursor.getColumnIndex("stream_post_id");
		INDEX_ACCOUNT_NAME = aCursor.getColumnIndex("stream_account_name");
		INDEX_POSTER_ID = aCursor.getColumnIndex("stream_poster");
		INDEX_POSTER_NAME = aCursor.getColumnIndex("stream_poster_name_str");
		INDEX_TITLE = aCursor.getColumnIndex("stream_title_str");
		INDEX_PHOTO_HQ_URI = aCursor.getColumnIndex("stream_cover_uri_hq_str");
		INDEX_PHOTO_MQ_URI = aCursor.getColumnIndex("stream_cover_uri_mq_str");
		INDEX_PHOTO_LQ_URI = aCursor.getColumnIndex("stream_cover_uri_lq_str");
		INDEX_ACTION = aCursor.getColumnIndex("stream_click_action_str");
		INDEX_TYPE = aCursor.getColumnIndex("stream_type");
		INDEX_AVATAR_URL = aCursor.getColumnIndex("stream_avatar_url");
	}

	/**
	 * The text and loading setters are null-guarded because they can be called before initView
	 * binds the views.
	 */
	@Override
	public void setEmptyText(CharSequence chars) {
		if(mEmptyTextView!=null){
			mEmptyTextView.setText(chars);
		}
	}
	@Override
	public void setEmptyText(int resId){
		if(mEmptyTextView!=null){
			mEmptyTextView.setText(resId);
		}
	}
	
	@Override
	public void setLoadingText(CharSequence chars) {
		if(mLoadingTextView!=null){
			mLoadingTextView.setText(chars);
		}
	}
	@Override
	public void setLoadingText(int resId){
		if(mLoadingTextView!=null){
			mLoadingTextView.setText(resId);
		}
	}
	
	/**
	 * Shows the spinner inside the empty layout and hides the empty text; the action bar spinner
	 * is started only while the tab is not paused.
	 */
	@Override
	public void setListLoading(){
		if(mEmptyView==null||mLoadingLayout==null||mEmptyTextView==null) return;
		if(DEBUG) Log.i(TAG, "setListLoading");
		if(mLoadingTextView!=null){
			mLoadingTextView.setVisibility(View.GONE);
		}
		mLoadingLayout.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.VISIBLE);
		setEmptyTextVisibility(View.GONE);
		if(!mIsPaused){
			setActionbarModeUpdating(false);
		}
	}
	
	/**
	 * Hides the spinner and shows the empty text, but hides the whole empty layout if either the
	 * stream cursor or mEventList has rows, so content takes over.
	 */
	@Override
	public void setListEmpty(){
		if(mEmptyView==null||mLoadingLayout==null||mEmptyTextView==null) return;
		if(DEBUG) Log.i(TAG, "setListEmpty");
		mLoadingLayout.setVisibility(View.GONE);
		setEmptyTextVisibility(View.VISIBLE);
		if((mCursor != null && mCursor.getCount() > 0) ||(mEventList != null && mEventList.size() > 0)){
			mEmptyView.setVisibility(View.GONE);
		} else {
			mEmptyView.setVisibility(View.VISIBLE);
		}
		setActionbarModeNormal(false);
	}
	
	/**
	 * The pull-down hint follows the empty text only when the inherited mIsShowPullDownTextView is
	 * set; otherwise it stays hidden.
	 */
	private void setEmptyTextVisibility(final int visibility){
		mEmptyTextView.setVisibility(visibility);
		if(mIsShowPullDownTextView){
			mPullDownTextView.setVisibility(visibility);
		}else{
			mPullDownTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * ENTITY_QUERY_COMPLETED marks data dirty; in the foreground it instead records a contact
	 * switch for onTabChangedResume and clears the dirty flag at once. CONTACT_INFO_COMPLETED
	 * stores the new ID that the next comparison uses.
	 */
	@Override
	public void onContactChanged(String infoReadyType) {
		if(DEBUG) Log.i(TAG, "onContactChange: "+infoReadyType);
		if(true!=isAdded()){
			return;
		}
		HtcContactInfo contactInfo = getContactInfo();
		if ("ENTITY_QUERY_COMPLETED".equals(infoReadyType)) {
			mIsDirty = true;
		}
		if(mIsForegroundActivity){
			if ("ENTITY_QUERY_COMPLETED".equals(infoReadyType)) {
			    if(-1 != mPersonId && oldConatctId != mPersonId) {
				mContactChanged = true;
				oldConatctId = mPersonId;
			    }
			} else if ("CONTACT_INFO_COMPLETED".equals(infoReadyType) && contactInfo!=null){
				mPersonId = contactInfo.id;
			}
			mIsDirty = false;
		}
	}
	
	/**
	 * Returns a title only for the one contact type checked here; every other case returns null.
	 */
	@Override
	public String getTitleString() {
		final HtcContactInfo contactInfo = getContactInfo();
		return contactInfo!=null && 999 == contactInfo.mContactType
				? getString(R.string.nn_my_profile)
				: null;
	}

	public View getContentViewLayout(LayoutInflater inflater) {
		return inflater.inflate(R.layout.specific_cellpager_layout, null);
	}
	
	/**
	 * Does nothing until all four sources have reported. It then shows the empty state or the
	 * spinner, and, if any content exists, either pushes the feed lists into the adapter (resumed
	 * and dirty) or defers to onTabChangedResume. Example: stream cursor with 0 rows and 2 events
	 * gives setListLoading, then setFeedAdapter, then the empty layout is hidden.
	 */
	@Override
	public void restoreList(){
		if(mFeedAdapter==null || mEmptyView == null){
			return;
		}
		if(DEBUG) Log.i(TAG, "isSocialNetworkQueryComplete: " + isSocialNetworkQueryComplete +
												", isEventQueryComplete: " + isEventQueryComplete+
												", isSocialNetworkEventQueryComplete: "+ isSocialNetworkEventQueryComplete+
												", isAttendeeEventQueryComplete: "+ isAttendeeEventQueryComplete);
		if(isSocialNetworkQueryComplete 
				&& isEventQueryComplete 
				&& isSocialNetworkEventQueryComplete
				&& isAttendeeEventQueryComplete){
			// Both sources empty means the empty text; otherwise the spinner stays until the
			// adapter is filled below.
			if ((mCursor == null || (mCursor != null && mCursor.getCount() == 0))
					&& (mEventList == null || (mEventList != null && mEventList.size() == 0))) {
				setListEmpty();
			} else {
				setListLoading();
			}
			if ((mCursor != null && mCursor.getCount() > 0)
					|| (mEventList != null && mEventList.size() > 0)) {
				// When not resumed, isFirstRestoreList makes the next tab resume finish the job.
				if (isResumed() && mIsAdapterNeedUpdate) {
					setFeedAdapter();
				} else {
					isFirstRestoreList = true;
					setActionbarModeNormal(false);
				}
				// Re-checks the views because the block below changes their visibility directly.
				if(mEmptyView == null || mLoadingLayout == null || mEmptyTextView == null) return;
				mLoadingLayout.setVisibility(View.GONE);
				mEmptyTextView.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Updates replace the adapter data and events are appended after them; with no updates, events
	 * replace the data. Example: 3 updates and 2 events give setData(3) then addData(2), 5 items
	 * in all. If both lists are empty the adapter keeps what it had. Both lists must already
	 * exist; initView creates them.
	 */
	private void setFeedAdapter() {
		if (DEBUG) Log.i(TAG, "setFeedAdapter, update: " + updateFeedList.size() + " , event: " + eventFeedList.size());
		if (mFeedAdapter == null && getActivity() != null) {
			mFeedAdapter = new ContactsPrismFeedAdapter(getActivity());
		}
		if (mFeedAdapter == null) {
			if (DEBUG) Log.w(TAG, "mFeedAdapter is null");
			return;
		}
		// set social update to adapter
		if (updateFeedList.size() > 0)
			mFeedAdapter.setData(updateFeedList);
		// set event to adapter
		if (eventFeedList.size() > 0) {
			if (updateFeedList.size() > 0) {
				mFeedAdapter.addData(eventFeedList);
			} else {
				mFeedAdapter.setData(eventFeedList);
			}
		}
		mIsAdapterNeedUpdate = false;
		setActionbarModeNormal(false);
	}
	
	
	/**
	 * Turns each merged event into a day-level feed item. EventTime is read as a ContactsDate
	 * string when ContactsDate accepts it, else as epoch millis; its year, month and day become a
	 * Time whose millis are the item's timestamp.
	 */
	private void createEventFeed() {
		if (mEventList == null) {
			eventFeedList.clear();
			return;
		}
		
		if (eventFeedList == null) {
			eventFeedList = new ArrayList<FeedData>();
		}
		else {
			eventFeedList.clear();
		}
		
		int listSize = mEventList.size();
		for (int i = 0; i < listSize; i++) {
		    EventItem event = mEventList.get(i);
		    if (event == null) {
				continue;
		    }
		    long eventTime = event.EventTime;
		    // Holds year, month and day as strings, in that order.
		    String[] time = new String[3];
		    ContactsDate getDate = null;
		    boolean checkNewFormat = ContactsDate.canCreateContactsDate(Long.toString(eventTime));
		    if(checkNewFormat) {
				getDate = new ContactsDate(Long.toString(eventTime));
		    }
		    if (getDate != null && getDate.mCreateOK) {
				try {
				    Date date = new SimpleDateFormat("yyyyMMdd").parse(getDate.toString());
				    time[0] = new SimpleDateFormat("yyyy").format(date).toString();
				    time[1] = new SimpleDateFormat("MM").format(date).toString();
				    time[2] = new SimpleDateFormat("dd").format(date).toString();
				} catch (ParseException e) {
				    e.printStackTrace();
				    continue;
				}
		    } else {
				time[0] = new SimpleDateFormat("yyyy").format(eventTime).toString();
				time[1] = new SimpleDateFormat("MM").format(eventTime).toString();
				time[2] = new SimpleDateFormat("dd").format(eventTime).toString();
		    }
		    // Time.month is zero-based, hence the minus one; the other fields stay zero, so millis
		    // is the start of that day in the default time zone.
		    Time t = new Time();
		    t.year = Integer.parseInt(time[0]);
		    t.month = Integer.parseInt(time[1]) -1;
		    t.monthDay = Integer.parseInt(time[2]);
		    long millis = t.toMillis(false);
		    // One-element arrays because the feed keys store arrays.
		    String[] TitleList = new String[1];
		    long startTimeList[] = new long[1];
		    int TitleColorList[] = new int[1];
		    FeedData feedData = new FeedData(millis);
		    feedData.setViewType(111);
            feedData.setTimestamp(millis);
            // Contacts-provider items (RawDataType 1) open a dialog; other sources get an intent
            // from getlaunchDayIntent, which can be null.
            if(1 != event.RawDataType) {
				feedData.setClickIntent(getlaunchDayIntent(event));
		    } else {
				feedData.putBooleanExtra(IS_SHOW_DIALOG, true);
		    }
		    Activity activity = getActivity();
			Resources res = null;
			if (activity != null) {
				res = activity.getResources();
			}
		    // EventType 1, 2 and 3 get localized titles; any other type shows the event's own
		    // name. Without an activity these titles stay null.
		    if(event.EventType == 1) {
				if (null != res) {
					TitleList[0] = res.getString(R.string.nn_birthday);
				}
		    } else if (event.EventType == 2) {
				if (null != res) {
					TitleList[0] = res.getString(R.string.anniversary);
				}
		    } else if (event.EventType == 3) {
				if (null != res) {						
					TitleList[0] = res.getString(R.string.other_event);
				}
		    } else {
				if (event != null) {
					TitleList[0] = event.EventClickDisplayName;
				}
		    }
		    startTimeList[0] = event.EventStarTime;
		    // Calendar attendee items keep their calendar's color; RawDataType 0 and all other
		    // types get fixed colors.
		    if(2 == event.RawDataType) {
				TitleColorList[0] = event.EventColor;
		    } else if (event.RawDataType == 0){
				TitleColorList[0] = Color.rgb(15, 78, 172); // FB Calendar Color
		    } else {
				TitleColorList[0] = Color.rgb(137, 182, 0);
		    }
			feedData.putStringArray(KEY_TITLE_LIST, TitleList);
			feedData.putLongArray(KEY_START_TIME_LIST, startTimeList);
			feedData.putIntArray(KEY_TITLE_COLOR_LIST, TitleColorList);
			// These extras let onClick rebuild the dialog title, type and time without looking the
			// event up again.
			feedData.putCharSequenceExtra(KEY_EVEVNT_ID, (CharSequence) event.EventId);
			feedData.putLongExtra(KEY_EVEVNT_CLICK_TIME, event.EventClickTime);
			feedData.putIntExtra(KEY_EVEVNT_TYPE, event.EventType);
			feedData.putCharSequenceExtra(KEY_EVEVNT_CLICK_DISPLAY_NAME, (CharSequence) event.EventClickDisplayName);
			eventFeedList.add(feedData);
		}
	}
	

	

	private Intent getlaunchDayIntent(EventItem event) {
		Intent intent = null;
		if(event == null) {
			return intent;
		}
		if(event.RawDataType == 0) {
			intent = new Intent();
			intent.setData(Uri.parse("fb://event/" + event.EventId));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		} else if(2 == event.RawDataType) {
			long eventId = -1;
			try {
			    eventId = Long.parseLong(event.EventId);
			} catch (NumberFormatException nfe) {
			    if(DEBUG) {
				Log.d(TAG, "convert eventId fail " + nfe);
			    }
			}
			if (eventId != -1) {
			    Uri eventUri = HtcCalendarManager.getInstance(mAppContext).generateEventUri(
				eventId, event.EventStarTime, event.EventEndTime);
			    intent = new Intent(Intent.ACTION_VIEW, eventUri);
			}
		}
		return intent;
	}
	/**
	 * Builds one FeedData per stream row, in cursor order (newest timestamp first, per
	 * onCreateLoader). It picks a view type from account type, image presence and quality, text
	 * length and stream type, attaches the cover, account icon and click intent, and tags the post
	 * ID.
	 */
	private void createUpdateFeed() {
		if (updateFeedList == null) {
			updateFeedList = new ArrayList<FeedData>();
		}
		updateFeedList.clear();
		if (mCursor != null && mCursor.moveToFirst()) {
			do {
				String statusStr = mCursor.getString(INDEX_TITLE);
				String statusName = mCursor.getString(INDEX_POSTER_NAME);
				String statusUrl = mCursor.getString(INDEX_PHOTO_HQ_URI);
				int statusType = mCursor.getInt(INDEX_TYPE);
				String avatar_url = mCursor.getString(INDEX_AVATAR_URL);
				String statusAction = mCursor.getString(INDEX_ACTION);
				String statusAccountType = mCursor.getString(INDEX_ACCOUNT_TYPE);
				long postId = mCursor.getLong(INDEX_POST_ID);
				// Falls back HQ, then MQ, then LQ; isPhotoHQ stays true for an MQ image and turns
				// false only on the LQ fallback.
				boolean isPhotoHQ = true;
				if (statusUrl == null) {
					statusUrl = mCursor.getString(INDEX_PHOTO_MQ_URI);
					if (statusUrl == null) {
						isPhotoHQ = false;
						statusUrl = mCursor.getString(INDEX_PHOTO_LQ_URI);
					}
				} 
				if (statusStr == null) {
					statusStr = "";
					if (DEBUG)
						Log.w(TAG, "statusStr = null");
				}
				if (statusName == null) {
					statusName = "";
					if (DEBUG)
						Log.w(TAG, "statusName = null");
				} 
				// Strips a leading poster name. Example: name "P" and title "P likes this" give
				// "likes this". With an empty name this only trims.
				if (statusStr.startsWith(statusName)) {
					statusStr = statusStr.substring(statusName.length()).trim();
				}
				// Caps the text at 200 characters.
				if (statusStr.length() > 200) {
					statusStr = statusStr.subSequence(0, 200).toString();
				}
				FeedData data = new FeedData();
				// For this account type, the view type depends only on whether a cover exists, and
				// the avatar image is always added.
				if ("com.twitter.android.auth.login".equals(statusAccountType)) {
					if (statusUrl != null) {
						data.setViewType(108);
						data.addImageData(FeedImageData.createRemotePathImageData(101, statusUrl));
					} else {
						data.setViewType(107);
					}
					data.addImageData(FeedImageData.createRemotePathImageData(300, avatar_url));
				} else {
					// Other accounts pick the view type from cover quality and whether any text is
					// left; stream type 4 with a lower-quality cover and no text gets its own
					// type.
					if (statusUrl != null) {
						if (statusStr.length() == 0) {
							// Zero comment
							if (isPhotoHQ) {
								data.setViewType(101);
							} else {
								if(statusType == 4) {
									data.setViewType(109);
								} else {
									data.setViewType(105);
								}
							}
						} else {
							// Photo with message
							if (isPhotoHQ) {
								data.setViewType(104);
							} else {
								data.setViewType(105);
							}
						}
						data.addImageData(FeedImageData.createRemotePathImageData(101, statusUrl));
					} else {
						data.setViewType(100);
					}
				}
                // Meta flag 8 mirrors stream type 4.
                if(statusType == 4) {
                    data.appendMetaFlags(8);
                } else {
                    data.removeMetaFlags(8);
                }
                data.setText("key-text-primary", statusStr);
                data.setText("key-text-footer", statusName);
                data.addImageData(FeedImageData.createAccountIconImageData(200, statusAccountType));
                // The click action is stored as JSON; the intent is attached only if some activity
                // resolves it with MATCH_DEFAULT_ONLY, so an unresolvable action leaves the item
                // without a click intent.
                Gson gson = GsonUtils.getGson();
                MenuUtils.SimpleMenuItem clickItem = gson.fromJson(statusAction, new TypeToken<MenuUtils.SimpleMenuItem>(){}.getType());
                if (clickItem != null) {
                    Intent intent =  clickItem.getIntent();
                    if (intent != null && getActivity() != null) {
                        PackageManager pm = getActivity().getPackageManager();
                        if (pm != null) {
                            List<ResolveInfo> infos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (infos != null && !infos.isEmpty()) {
                                data.setClickIntent(intent);
                            }
                        }
                    }
                }
                
                // Post ID extra, taken from the stream row.
                data.putLongExtra("SocialUpdatesID", postId);
                updateFeedList.add(data);
            } while (mCursor.moveToNext());
		}
	}

	/**
	 * The base list setup is replaced by the feed grid set up in initView.
	 */
	@Override
	protected void ensureList() {
	}
	
	/**
	 * Creates both feed lists, binds the grid to the adapter and this fragment's pull-down
	 * callbacks, binds the empty-layout children (including the inherited loading views) and
	 * starts in the loading state. A null view throws, and onCreateView catches and logs it.
	 */
	private void initView(View view) throws IllegalStateException {
		if (view == null) {
			throw new IllegalStateException("Content view not yet created");
		}
		eventFeedList = new ArrayList<FeedData>();
		updateFeedList = new ArrayList<FeedData>();
		mFeedGridView = (FeedGridView) view.findViewById(R.id.feedGridView);
		if (mFeedGridView != null){
			if(getActivity() != null) {
				if(DEBUG) Log.w(TAG, "init feed adapter fail, getActivity is null");
				mFeedAdapter = new ContactsPrismFeedAdapter(getActivity());
			}
        	// The adapter is set even if no activity existed to create it; setFeedAdapter creates
        	// one later in that case.
        	mFeedGridView.setAdapter(mFeedAdapter);
			mFeedGridView.setOnPullDownListener(this);
			mFeedGridView.setBackgroundColor(ResourcesUtils.getThemeColor(getActivity(), ResourcesUtils.peopleThemeInfo.getListItemBGCenterThemeColor()));
		}
		mEmptyView = view.findViewById(R.id.emptyLayout);
		if (mEmptyView != null) {
			mEmptyView.setBackgroundResource(ResourcesUtils.Background.getAppBackground());
		  	mEmptyTextContainer = (PullDownRefreshTextView) mEmptyView.findViewById(R.id.emptyContainer);
		  	mEmptyTextView = (TextView) mEmptyView.findViewById(R.id.emptyText);
        	mPullDownTextView = (TextView) mEmptyView.findViewById(R.id.pullDownText);
    		mLoadingTextView = (TextView) mEmptyView.findViewById(R.id.loadingText);
    		mLoadingLayout = mEmptyView.findViewById(R.id.loadingLayout);
		}
		if(mEmptyView!=null && mLoadingLayout!=null && mEmptyTextView!=null){
			setListLoading();
		}
		if(mEmptyTextContainer != null) {
			// The empty layout uses its own listener, so pulling down on the empty state refreshes
			// too.
			mEmptyTextContainer.setOnOverScrollEmptyListener(mOverScrollListenter);
	  		this.showPullDownText(true);
		}
		if(mLoadingLayout!=null && mEmptyView!=null && mEmptyTextView!=null){
		    	if(DEBUG)Log.i("BaseListActivity", "visibility - mEmptyLayout: "+mEmptyView.getVisibility()
		    			+", mLoadingLayout: "+mLoadingLayout.getVisibility()
		    			+", mEmptyTextView: "+mEmptyTextView.getVisibility());
		}
	}

	/**
	 * Starts the SocialManager connection; onConnected stores the manager and triggers the first
	 * stream sync. getActivity() must be non-null here.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(DEBUG) Log.i(TAG, "onCreateView");
		View v = getContentViewLayout(inflater);
		try {
			initView(v);
		} catch (IllegalStateException e) {
			Log.e(TAG, "initView fail: "+e);
		}
		SocialManager.connect(getActivity().getApplicationContext(), this);
		return v;
	}
	
	/**
	 * Order matters: the UI handler must exist before the Facebook task and sync messages post to
	 * it, and mQueryHandler before startEventQuery uses it.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(DEBUG) Log.i(TAG, "onActivityCreated");
		startUiHandler();
		mQueryHandler = new QueryHandler(this);
		if (getParentFragment() != null && getParentFragment() instanceof  BaseDetailLayerCarouselFragment) {
			mParent = (BaseDetailLayerCarouselFragment) this.getParentFragment();
		}
		if (getParentFragment() != null && getParentFragment() instanceof ContactDetailLayerCarouselFragment) {
			// Kept so the pager's page changes reach this fragment and resolveIntent can pass the
			// back flag.
			mContactDetalParent = (ContactDetailLayerCarouselFragment) this.getParentFragment();
			if(mContactDetalParent!=null && mContactDetalParent.getPager()!=null){
				mContactDetalParent.getPager().setOnPageChangeListener(this);
			}
		}
		mLoaderManager =  getLoaderManager();
		mWorkerHandler = new BackgroundWorkerHandler(getActivity().getContentResolver());
		// The refresh only queues a sync message; the sync itself needs mSocialManager, which
		// onConnected supplies and then requests again.
		startQuerySocialnetWorkEvent();
		doRefreshSocialUpdateIfNotStarted();
		if (mParent != null && mParent.isDetailInfoLoaded()) {
            long lContactId = -1;
            if (getContactUri() != null)
                lContactId = ContentUris.parseId(getContactUri());
            if (-1 != lContactId) {
                startEventQuery(lContactId);
                if(FeatureUtil.customizeCTEnabledEventOnUpdates()) {
                    startAttendIDQuery();
                }
            }
		}
		resolveIntent();
	}
	
	/**
	 * Starts a fresh Facebook read on each call; an earlier task is not cancelled here.
	 */
	protected void startQuerySocialnetWorkEvent() {
		isSocialNetworkEventQueryComplete = false;
		mIsAdapterNeedUpdate = true;
		mReadSocialNetWorkTask = new ReadSocialNetWorkTask(this);
		mReadSocialNetWorkTask.execute();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
	 * On each tab resume, refreshes account info, restarts event queries after a link, setup or
	 * contact change, restarts whatever sources are stale, and finishes work deferred while the
	 * tab was away.
	 */
	@Override
	public void onTabChangedResume() {
		mIsPaused = false;
		super.onTabChangedResume();
		setActionBar();
		am = AccountManager.get(getActivity());  
		if(am!=null){
			auths = am.getAuthenticatorTypes();
		}
		// A hidden empty text means the list is still loading, so the action bar shows the
		// spinner.
		if((mEmptyTextView!=null && mEmptyTextView.getVisibility()==View.GONE)){
			setActionbarModeUpdating(false);
		}
		// mIsFromLinked is not cleared here; the block at the end uses it for a full refresh and
		// then clears it.
		if(mIsFromConnectedSetup || mIsFromLinked || mContactChanged){
		        long lContactId = -1;
		        if (getContactUri() != null)
		            lContactId = ContentUris.parseId(getContactUri());
		        if (-1 != lContactId) {
	                startEventQuery(lContactId);
	                if(FeatureUtil.customizeCTEnabledEventOnUpdates()) {
	                    startAttendIDQuery();
			}
		        }
			mIsFromConnectedSetup = false;
			mContactChanged = false;
		}
		// A dirty contact restarts the updates and Facebook events once detail info is loaded;
		// otherwise only sources that never completed are restarted.
		if (mIsDirty) {
			if (mParent != null && mParent.isDetailInfoLoaded()) {
				mIsDirty = false;
				setActionbarModeUpdating(false);
				doRefreshSocialUpdateIfNotStarted();
				startQuerySocialnetWorkEvent();
			}
		} else {
			if(FeatureUtil.customizeCTEnabledEventOnUpdates() && !isAttendeeEventQueryComplete) {
				setActionbarModeUpdating(false);
				startAttendIDQuery();
			}
			if(!isSocialNetworkQueryComplete){
				setActionbarModeUpdating(false);
				doRefreshSocialUpdateIfNotStarted();
			}
			if(!isSocialNetworkEventQueryComplete){
				setActionbarModeUpdating(false);
				startQuerySocialnetWorkEvent();
			}
		}
		// Results delivered while away, or a return from linking, trigger a full refresh of
		// updates and Facebook events.
		if (isFirstRestoreList || isFirstSyncCallback || mIsFromLinked) {
			if(isFirstSyncCallback || mIsFromLinked) {
				setActionbarModeUpdating(false);
				doRefreshSocialUpdateIfNotStarted();
				startQuerySocialnetWorkEvent();
				isFirstSyncCallback = false;
				mIsFromLinked = false;
			}
			if(isFirstRestoreList){
				isFirstRestoreList = false;
			}
		}
	}
	
	/**
	 * Stops the action bar spinner and marks the tab paused for setListLoading.
	 */
	@Override
	public void onTabChangedPause() {
		super.onTabChangedPause();
		setActionbarModeNormal(false);
		mIsPaused = true;
	}

	/**
	 * Tears down what the fragment owns: the event cursor, UI handler messages, the SocialManager
	 * link and the stream loader. A pending QueryHandler result then finds the fragment detached
	 * and closes its cursor.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mQueryHandler = null;
		if (mEventCursor != null) {
			mEventCursor.close();
			mEventCursor = null;
		}
		HtcContactInfo contactInfo = getContactInfo();
		if (contactInfo != null) {
			// beforeDelete has an empty body in this class.
			beforeDelete();
			mParent = null;
		}
		endUiHandler();
		if (mSocialManager != null) {
			mSocialManager.disconnect();
			mSocialManager = null;
		}
		if(mLoaderManager!=null){
			mLoaderManager.destroyLoader(LOADER_FRIENDSTREAM_PLUGIN);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Set by onActivityResult and consumed by onTabChangedResume.
	 */
	private boolean mIsFromLinked=false;
	private boolean mIsFromConnectedSetup=false;
	/**
	 * Only RESULT_OK is handled; other results return before reaching super. Both handled request
	 * codes restart the Facebook read and set a flag for the next tab resume.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		Activity mActivity = getActivity();
		if (resultCode != Activity.RESULT_OK)
			return;
		HtcContactInfo contactInfo = getContactInfo();

		switch(requestCode) {
			// A pure Flickr link or a rollback may replace the contact URI, and the returned URI is
			// forced onto the contact info.
			case ContactsUtils.LINK_RESULT:
				if (DEBUG) Log.d(TAG, "onActivityResult ContactsUtils.LINK_RESULT");

				boolean bPureFlickr = data.getBooleanExtra("pure_flickr", false);
				if (DEBUG) Log.d(TAG, "onActivityResult ContactsUtils.LINK_RESULT bPureFlickr: " + String.valueOf(bPureFlickr));
				boolean bShouldRollBack = data.getBooleanExtra("rollback_contact", false);
				if (DEBUG) Log.d(TAG, "onActivityResult ContactsUtils.LINK_RESULT bShouldRollBack: " + String.valueOf(bShouldRollBack));

				if ((true == bPureFlickr) || (true == bShouldRollBack)) {
					final Uri uriFixed = data.getData();
					if (uriFixed != null) {
						if (DEBUG) Log.d(TAG, "onActivityResult ContactsUtils.LINK_RESULT change uriFixed: " + uriFixed);
						if (contactInfo != null) {
							contactInfo.forceContactChange(uriFixed);
						}
					}
				}
				startQuerySocialnetWorkEvent();
				mIsFromLinked = true;
				break;
			case MENU_CONNECT_SETUP:
				startQuerySocialnetWorkEvent();
				mIsFromConnectedSetup = true;
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Settings and edit items are added only for contacts that are not the user's own; link is
	 * always added and its visibility is decided in onPrepareOptionsMenu.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if (!isMyContactType()){
			menu.add(Menu.NONE, MENU_CONNECT_SETUP, 8, R.string.nn_settings).setIcon(0);
			menu.add(Menu.NONE, MENU_EDIT, 0, R.string.menu_popup_editContact).setIcon(0);	
		}
		menu.add(Menu.NONE, MENU_LINK, 0, R.string.htc_menu_link);
	}

	/**
	 * Edit is shown only for writable contact info; link only for cards LinkUtils accepts.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		final HtcContactInfo contactInfo = getContactInfo();
		if (menu != null) {
			if(!isMyContactType()) {
				boolean enableEdit = contactInfo != null
						&& contactInfo.isWritable();
				if (menu.findItem(MENU_EDIT) != null) {
					menu.findItem(MENU_EDIT).setVisible(enableEdit);
				}
			}
			MenuItem linkMenu = menu.findItem(MENU_LINK);
			if (linkMenu != null) {
				linkMenu.setVisible(LinkUtils.isLinkableContactCard(contactInfo));
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bRet = true;
		switch (item.getItemId()) {
			case MENU_EDIT:
			    Intent intent = getEditIntent();
			    if(intent != null) {
					startActivity(intent);
			    }
			    else {
					if(DEBUG) Log.e(TAG, "Unable to retrieve intent!!");
			    }
				break;
			case MENU_LINK:
				final HtcContactInfo contactInfo = getContactInfo();
				ContactsUtils.goToLinkScreen(this, contactInfo);
				break;
			case MENU_DELETE:
				Log.i("ANALYTIC_HtcContacts", "[ContactDetailUpdatesAndEventsActivity]Delete contact");
				getDeleteConfirmDialog();
				break;
			case MENU_UPDATE_NOW:
				setActionbarModeUpdating(false);
				doRefreshSocialUpdateIfNotStarted();
				break;
			case MENU_CONNECT_SETUP:
				Intent configIntent = new Intent(mAppContext, ConfigUpdatesAndEventsActivity.class);
				// The request code matches the MENU_CONNECT_SETUP case in onActivityResult.
				startActivityForResult(configIntent, MENU_CONNECT_SETUP);
				break;
			default:
				bRet =super.onOptionsItemSelected(item);
		}

		return bRet;
	}

	/**
	 * Builds an ACTION_EDIT intent on the contacts authority's contacts/<id> URI; returns null
	 * without contact info.
	 */
	protected Intent getEditIntent()
	{
	    Intent intent = null;
	    final HtcContactInfo contactInfo = getContactInfo();
	    if(contactInfo != null)
	    {
		long contactId = contactInfo.id;
		Uri contactUri=Uri.parse(android.provider.ContactsContract.AUTHORITY_URI
			+ "/contacts/"+contactId );
		intent = new Intent(Intent.ACTION_EDIT, contactUri);
	    }

	    return intent;
	}
	/**
	 * This fragment serves both as the delete listener and as the extra argument; the dialog
	 * appears only when the builder callback below receives a builder.
	 */
	private void getDeleteConfirmDialog() {
		final HtcContactInfo contactInfo = getContactInfo();
		if (contactInfo != null) {
			ContactsUtils.getDeleteConfirmDialog(getActivity(), getActivity().getContentResolver(), contactInfo.isSimType(), contactInfo.isSecondSimType(), getContactUri(),
					contactInfo.mContactType == 7, this, new DeleteDialogCreateCompelete(), this);
		}
	}
	/**
	 * Static, so the callback holds no reference to the fragment.
	 */
	private static class DeleteDialogCreateCompelete implements ContactsUtils.CreateDeleteDialogCompelete {
		@Override
		public void dialogCreateComplete(HtcAlertDialog.Builder dialogBuilder) {
			if (dialogBuilder != null) {
				dialogBuilder.show();
			}
		}
	}

	/**
	 * Reads the click fields that the adapter's onClick set just before the call. The dialog is
	 * shown before prepareDialog fills it, and manageDialog receives null for unknown IDs.
	 */
	public void showCreateDialog(int id){		
		Dialog dialog = null;
		final HtcContactInfo contactInfo = getContactInfo();
		if (contactInfo == null) {
		    if(DEBUG) Log.e(TAG, "ContactDetailPrismFragment.showCreateDialog - contactInfo is null");
		    return;
		}
		switch(id) {
		    case DIALOG_EVENT:
		    {
				dialog = ContactEventDialogBuilder.buildDialog(getActivity(), mEventClickTitle);
				dialog.show();
				ContactEventDialogBuilder.prepareDialog(getActivity(), dialog, mEventType, mEventClickTitle, mEventClickDisplayName, mEventClickTime, contactInfo.getEntities());
				break;
		    }
		    default:
		    	break;
		}
		manageDialog(dialog);
	}

	@Override
	public void beforeDelete() {
	}

	@Override
	public void afterDelete(int deleteCount) {
		
	}
	
	/**
	 * A missing mBackAllPeople extra defaults to true.
	 */
	private void resolveIntent() {
		Intent intent = getIntent();
		if (getParentFragment() != null && getParentFragment() instanceof ContactDetailLayerCarouselFragment &&
				mContactDetalParent!=null) {
			mContactDetalParent.setBackAllPeople(intent.getBooleanExtra("mBackAllPeople", true));
		}	
	}
	
	/**
	 * Queries this contact's events from today through today plus N days, where N is the system
	 * setting show_events_within_days (default 3). With N = 3, e_start is today's ContactsDate
	 * string and e_end the string three days later. Rows are limited to notify_location=1 and
	 * sorted by time ascending.
	 */
	private void startEventQuery(long lContactId) {
		if(DEBUG) Log.i(TAG, "startEventQuery");
		isEventQueryComplete = false;
		mIsAdapterNeedUpdate = true;
        int EVENT_NOTIFICATION_TIME_FRAME = Settings.System.getInt(
                                getActivity().getContentResolver(),
                                "show_events_within_days",
                                3);

        ContactsDate nowDate = ContactsDate.getNowDate();
        String startTime = nowDate.toString();
        nowDate.dateAdd(EVENT_NOTIFICATION_TIME_FRAME);
        String endTime = nowDate.toString();
        mQueryHandler.cancelOperation(TOKEN_EVENT_QUERY);
        Uri uri;
		uri = HtcContactsContract.EventInstance.WITH_RANGE_CONTENT_URI.buildUpon()
							.appendQueryParameter("e_start", ""+startTime)
							.appendQueryParameter("e_end", ""+endTime)
							.build();
		mQueryHandler.startQuery(TOKEN_EVENT_QUERY, null, uri,
								null, "notify_location=1 AND contact_id="+lContactId, null, 
								"time asc");
    }
	/**
	 * Matches calendar attendees against the contact's emails and numbers, with every value bound
	 * to a placeholder in order. Example: 2 emails and 1 number give three "= ?" terms joined by
	 * OR, with arguments email1, email2, number. Numbers are compared with the same attendee email
	 * column as emails.
	 */
	private void startAttendIDQuery() {
	    isAttendeeEventQueryComplete = false;
	    mIsAdapterNeedUpdate = true;
	    String mWhere ="";
	    int emailListSize = 0;
	    int numberListSize = 0;
	    final HtcContactInfo contactInfo = getContactInfo();
	    
	    if (contactInfo != null) {
	        ArrayList<String> emailList = contactInfo.getEmailStringList();
	        ArrayList<String> numberList = contactInfo.getNumberStringList();
	        String mWhereEmail = "";
	        String mWhereNumber = "";
	        // values are bound as selection arguments, in the same order as their placeholders
	        ArrayList<String> mWhereArgs = new ArrayList<String>();
	        if(emailList != null) {
	            emailListSize = emailList.size();
	            for (int i = 0; i < emailListSize; ++i) {
	                if(i == 0) {
	                    mWhereEmail = ""+ CalendarContract.Attendees.ATTENDEE_EMAIL+" = ?";
	                }else{
			    mWhereEmail = mWhereEmail + CalendarContract.Attendees.ATTENDEE_EMAIL+" = ?";
	                }
	                mWhereArgs.add(String.valueOf(emailList.get(i)));
			if(i != emailListSize-1) {
				mWhereEmail = mWhereEmail + " OR ";
			}
	            }
	        }
	        if(numberList != null) {
	            numberListSize = numberList.size();
	            for (int i = 0; i < numberListSize; ++i) {
	                if(i == 0) {
	                    mWhereNumber = ""+ CalendarContract.Attendees.ATTENDEE_EMAIL+" = ?";
	                }else{
			    mWhereNumber = mWhereNumber + CalendarContract.Attendees.ATTENDEE_EMAIL+" = ?";
	                }
	                mWhereArgs.add(String.valueOf(numberList.get(i)));
	                if( i != numberListSize-1) {
	                    mWhereNumber = mWhereNumber + " OR ";
	                }
	            }
	        }
	        // Emails come first, then numbers, which keeps the placeholders in the same order as
	        // mWhereArgs.
	        if(emailList != null && numberList != null && emailListSize > 0 && numberListSize > 0) {
	            mWhere = mWhereEmail + " OR " + mWhereNumber;
	        } else if(emailList != null && emailListSize > 0) {
	            mWhere = mWhereEmail;
	        } else if(numberList != null && numberListSize > 0) {
	            mWhere = mWhereNumber;
	        }
	        mQueryHandler.cancelOperation(TOKEN_ATTENDEE_ID_QUERY);
	        // With nothing to match, the source is marked complete at once so restoreList is not
	        // held back.
	        if (TextUtils.isEmpty(mWhere)) {
	            isAttendeeEventQueryComplete = true;
	            restoreList();
	            return;
	        }
	        mQueryHandler.startQuery(TOKEN_ATTENDEE_ID_QUERY,null,CalendarContract.Attendees.CONTENT_URI, ATTENDEES_ID_PROJECTION, mWhere,mWhereArgs.toArray(new String[mWhereArgs.size()]),null);
	    }
	}
	/**
	 * Second attendee stage: fetches instances of the found events over the same day window. Event
	 * IDs are Longs written into the selection as literals. Example: IDs 5 and 9 give "event_id =
	 * 5 OR event_id = 9". The URI path is startDay/endDay in Julian days.
	 */
	private void startAttendEventQuery(ArrayList<Long> eventIdList) {
		int EVENT_NOTIFICATION_TIME_FRAME = Settings.System.getInt(
									getActivity().getContentResolver(),
									"show_events_within_days",
									3);
		Time currentDate = new Time();
		currentDate.setToNow();
		long now = System.currentTimeMillis();
		// Julian day numbers use the local GMT offset, so the window starts at today's local date.
		long startDay = Time.getJulianDay(now, currentDate.gmtoff);
		long endDay = startDay + EVENT_NOTIFICATION_TIME_FRAME;
		String mWhere="";
		int listSize = eventIdList.size();
		for (int i = 0; i < listSize; ++i) {
		    if(i == 0) {
		        mWhere = ""+ CalendarContract.Attendees.EVENT_ID+" = "+ String.valueOf(eventIdList.get(i));
		    }else{
		        mWhere = mWhere + CalendarContract.Attendees.EVENT_ID+" = "+ String.valueOf(eventIdList.get(i));
			}
			if( i != listSize-1) {
		        mWhere = mWhere + " OR ";
		    }
		}
		 Uri uri = Uri.withAppendedPath(HtcCalendarContract.Instances.CONTENT_BY_DAY_URI,
						startDay+"/"+endDay);
		 mQueryHandler.cancelOperation(TOKEN_ATTENDEE_EVENT_QUERY);

		 mQueryHandler.startQuery(TOKEN_ATTENDEE_EVENT_QUERY,null,uri,ATTENDEES_EVENT_PROJECTION,mWhere,null,null);
	}
	
	
	/**
	 * True once Facebook events have been stored, even an empty list from
	 * MSG_UPDATE_EMPTYSOCILANETWORK.
	 */
	public boolean getSocialNetworkDataSetted() {
	        if(mOuterEventList != null){
					return true; 
		} else {
			return false;
		}
	}
	    
	/**
	 * Rebuilds the attendee list from instance rows, then merges it with the cached
	 * contacts-provider and Facebook lists. EventTime is set to the start date's yyyyMMdd digits
	 * as a long, so createEventFeed reads it as a date. Event feeds are rebuilt only for contacts
	 * that are not the user's own.
	 */
	public void setAttendeeData(final Cursor cursor){
	        if (cursor == null) {
			return;
	        }
	        if (mEventList == null) {
			mEventList = new ArrayList<EventItem>();
	        }
	        if (mAttendeesEventList == null) {
			mAttendeesEventList = new ArrayList<EventItem>();
	        }
	        mAttendeesEventList.clear();
		mEventList.clear();
		if (cursor.moveToFirst()) {
		    do {
		        EventItem addItem = new EventItem();
			addItem.EventClickDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.EventsEntity.TITLE));
			addItem.EventId = cursor.getString(cursor.getColumnIndexOrThrow(CalendarContract.Instances.EVENT_ID));
			addItem.EventStarTime = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Instances.BEGIN));
			addItem.EventEndTime = cursor.getLong(cursor.getColumnIndexOrThrow(CalendarContract.Instances.END));
			addItem.EventColor = cursor.getInt(cursor.getColumnIndexOrThrow(CalendarContract.Calendars.CALENDAR_COLOR));
			String year = new SimpleDateFormat("yyyy").format(addItem.EventStarTime).toString();
			String month = new SimpleDateFormat("MM").format(addItem.EventStarTime).toString();
			String day = new SimpleDateFormat("dd").format(addItem.EventStarTime).toString();
			// If the digits do not parse, EventTime keeps the start millis, which createEventFeed
			// handles through its millis branch.
			Long time = addItem.EventStarTime;
			try {
			    time = Long.parseLong(year + month + day );
			} catch (NumberFormatException nfe) {
			    if(DEBUG) {
				Log.d(TAG, "convert event time fail " + nfe);
			    }
			}
			addItem.EventTime = time;
			addItem.RawDataType = 2;
			mAttendeesEventList.add(addItem);
		    } while (cursor.moveToNext()) ;
		}
		mEventList.addAll(mAttendeesEventList);
		if (mInnerEventList != null) {
			mEventList.addAll(mInnerEventList);
		}
		if (mOuterEventList != null) {
			mEventList.addAll(mOuterEventList);
		}
		Collections.sort(mEventList);
		if (eventFeedList == null) {
			eventFeedList = new ArrayList<FeedData>();
		}
		if(!isMyContactType() && mEventList != null) {
			if(mEventList.size()>0) {
				createEventFeed();
			} else {
				eventFeedList.clear();
			}
		}
	}
	
	/**
	 * Same rebuild as setAttendeeData for contacts-provider events, tagged RawDataType 1; the
	 * event time doubles as EventClickTime for the dialog.
	 */
	public void setEventCursorData(final Cursor cursor) {
		if (cursor == null) {
			return;
		}
		if (mEventList == null) {
			mEventList = new ArrayList<EventItem>();
		}
		// getColumnIndexOrThrow throws IllegalArgumentException if the provider omits a column.
		mIdxEventId = cursor.getColumnIndexOrThrow(android.provider.BaseColumns._ID);
		mIdxEventTime = cursor.getColumnIndexOrThrow("time");
		mIdxEventIsRead = cursor.getColumnIndexOrThrow("is_read");
		mIdxEventRawContactId = cursor.getColumnIndexOrThrow("raw_contact_id");
		mIdxEventType = cursor.getColumnIndexOrThrow("data2");
		mIdxEventContactId = cursor.getColumnIndexOrThrow("contact_id");
		mIdxEventContactName = cursor.getColumnIndexOrThrow("display_name");
		mIdxEventContactPhoto = cursor.getColumnIndexOrThrow("photo_id");
		mIdxEventContactLookup = cursor.getColumnIndexOrThrow("lookup");
		mIdxEventHasPhoneNumber = cursor.getColumnIndexOrThrow("has_phone_number");
		if (mInnerEventList == null) {
			mInnerEventList = new ArrayList<EventItem>();
		}
		mInnerEventList.clear();
		mEventList.clear();
		if (cursor.moveToFirst()) {
			do {
				EventItem addItem = new EventItem();
				addItem.EventId = cursor.getString(mIdxEventId);
				addItem.EventType = cursor.getInt(mIdxEventType);
				addItem.EventTime = cursor.getLong(mIdxEventTime);
				addItem.EventClickContactId = cursor.getLong(mIdxEventContactId);
				addItem.EventClickLookupKey = cursor.getString(mIdxEventContactLookup);
				addItem.EventClickHasPhoto = cursor.getLong(mIdxEventContactPhoto) != 0;
				addItem.EventClickHasNumber = cursor.getInt(mIdxEventHasPhoneNumber) != 0;
				addItem.EventClickDisplayName = cursor.getString(mIdxEventContactName);
				addItem.EventClickTime = cursor.getLong(mIdxEventTime);
				addItem.RawDataType = 1;
				mInnerEventList.add(addItem);
			} while (cursor.moveToNext());
		}
		mEventList.addAll(mInnerEventList);
		if (mAttendeesEventList != null) {
		    mEventList.addAll(mAttendeesEventList);
		}
		if (mOuterEventList != null) {
			mEventList.addAll(mOuterEventList);
		}
		if (eventFeedList == null) {
			eventFeedList = new ArrayList<FeedData>();
		}
		Collections.sort(mEventList);
		if(!isMyContactType() && mEventList != null) {
			if(mEventList.size()>0) {
				createEventFeed();
			} else {
				eventFeedList.clear();
			}
		}
	}

	/**
	 * Set in onActivityCreated only when the parent is a ContactDetailLayerCarouselFragment.
	 */
	protected ContactDetailLayerCarouselFragment mContactDetalParent;
	/**
	 * Stores the Facebook list (RawDataType 0) and rebuilds the merged, sorted event feed; a null
	 * list leaves everything unchanged.
	 */
	public void setSocialAdataperData(ArrayList<EventItem> eventlist) {
		if(eventlist == null) {
		    return;
		}
		if (mOuterEventList == null) {
			mOuterEventList = new ArrayList<EventItem>();
		}
		if (mEventList == null) {
			mEventList = new ArrayList<EventItem>();
		}
		mOuterEventList.clear();
		mEventList.clear();
		mOuterEventList.addAll(eventlist);
		mEventList.addAll(mOuterEventList);
		if(mInnerEventList != null) {
			mEventList.addAll(mInnerEventList);
		}
		if(mAttendeesEventList != null) {
		    mEventList.addAll(mAttendeesEventList);
		}
		if (eventFeedList == null) {
			eventFeedList = new ArrayList<FeedData>();
		}
		Collections.sort(mEventList);
		if(!isMyContactType() && mEventList != null) {
			if(mEventList.size()>0) {
				createEventFeed();
			} else {
				eventFeedList.clear();
			}
		}
		       
	}
	
	/**
	 * Flattens the parent's account map into (sourceId, accountType) pairs. Example: {typeA: [s1,
	 * s2]} gives (s1, typeA) and (s2, typeA); order follows HashMap iteration. If the map yields
	 * nothing, the activity's mContactID and mAccountType extras are used, and an empty result
	 * means no stream loader.
	 */
	private List<Pair<String, String>> getSourceIdAndType() {
		HashMap<String, ArrayList<String>> accountList = null;
		if (mParent != null) {
			accountList = mParent.getItemAccountMap();
		}
		ArrayList<Pair<String, String>> list = new ArrayList<Pair<String, String>>();
		if (accountList != null) {
			Set<String> keySet = accountList.keySet();
			Iterator<String> ite = keySet.iterator();
			while (ite.hasNext()) {
                String accountType = ite.next();
				if (DEBUG) Log.d("OpenSense", "accountType: " + accountType);
				ArrayList<String> i = accountList.get(accountType);
				for (String s : i) {
					if (DEBUG) Log.d("OpenSense", "sourceId: " + s);
						list.add(new Pair<String, String>(s, accountType));
        	    }
            }
        }
		// if empty - use the intent extra
		if (list.size() == 0) {
			if (DEBUG) Log.d("OpenSense", "account list empty - try use the intent extra");
			if (getActivity() != null) {
				Intent activityIntent = getActivity().getIntent();
				if (activityIntent != null) {
					String accountType = activityIntent.getStringExtra("mAccountType");
					String contactId = activityIntent.getStringExtra("mContactID");
					if (DEBUG) Log.d("OpenSense", "accountType: " + accountType + ", contactId: " + contactId);
					if (!TextUtils.isEmpty(accountType) && !TextUtils.isEmpty(contactId)) {
						list.add(new Pair<String, String>(contactId, accountType));
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Called after a sync completes. With no loader, one is created only if accounts exist; a
	 * reset or started loader is restarted so it re-queries the synced stream; in any other case
	 * initLoader reuses the existing one.
	 */
	private void initOrRestartFriendStreamLoader(String tag, String callerMethod) {
		if(DEBUG) Log.i(TAG, "initOrRestartFriendStreamLoader , method: " + callerMethod);
		if(isAdded() && mLoaderManager!=null){
			Loader<Cursor> updateLoader = mLoaderManager.getLoader(LOADER_FRIENDSTREAM_PLUGIN);
			if(DEBUG)Log.v(tag, callerMethod+" - updateLoader: " + updateLoader + 
			(updateLoader==null?"":(", isReset:" + updateLoader.isReset()+", isStart:" + updateLoader.isStarted())));
			if(updateLoader == null	){
				List<Pair<String, String>> accountInfo = getSourceIdAndType();
				if(accountInfo.size() > 0){
					mLoaderManager.initLoader(LOADER_FRIENDSTREAM_PLUGIN, null, this);
				}
           } else if(updateLoader!=null && true == updateLoader.isReset()){
			mLoaderManager.restartLoader(	LOADER_FRIENDSTREAM_PLUGIN, 
										null, 
										this);
           } else if(updateLoader!=null && true == updateLoader.isStarted()){
			mLoaderManager.restartLoader(	LOADER_FRIENDSTREAM_PLUGIN, 
										null, 
										this);
		} else {
			mLoaderManager.initLoader(LOADER_FRIENDSTREAM_PLUGIN, null, this);
		}
	}
	}
	
	/**
	 * Returns null for an unknown ID or when no accounts exist; otherwise queries the stream for
	 * these posters and account types, newest first.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if(DEBUG) Log.i(TAG, "onCreateLoader");
		CursorLoader loader = null;
		if (LOADER_FRIENDSTREAM_PLUGIN == id) {
			Uri streamUri;
			List<Pair<String, String>> accountInfo = getSourceIdAndType();
			if(accountInfo.size() > 0) {
				streamUri = SocialContract.Stream.buildUriWithPosterAndAccType(accountInfo, false);
				loader = new CursorLoader(	getActivity(), 
									streamUri, 
									null, 
									null, 
									null, 
									"stream_timestamp DESC");
			}
		} else {
			Log.w(TAG, "Illegal Argument - The loader ID cannot be found!");
		}	
		return loader;
	}

	/**
	 * Keeps the loader's cursor; the LoaderManager owns it, so it is not closed here. When not
	 * resumed, the feed is not built and isFirstSyncCallback makes the next tab resume refresh.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (DEBUG) Log.i(TAG, "onLoadFinished");
		mCursor = data;
		// initColumns dereferences the cursor, so it runs only for a non-null data cursor.
		if (mCursor != null) {
			initColumns(mCursor);
		}
		if(isResumed()) {
			if(mCursor != null) {
				createUpdateFeed();
			}
			restoreList();
		} else {
			isFirstSyncCallback =true;
		}
		setEmptyText(R.string.htc_SNEmptyUpdateEventMsg);
	}
	
	/**
	 * The old cursor is no longer valid, so it and the update items are dropped and the source
	 * counts as complete.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if(DEBUG) Log.i(TAG, "onLoaderReset");
		mCursor = null;
		if(updateFeedList != null) {
			updateFeedList.clear();
		}
		isSocialNetworkQueryComplete = true;
		if(isResumed()) {
			restoreList();
		} else {
			isFirstSyncCallback = true;
		}
		setEmptyText(R.string.htc_SNEmptyUpdateEventMsg);
	}
	
	/**
	 * Holds the fragment weakly so a pending query does not keep it alive; results are routed by
	 * token.
	 */
	protected static class QueryHandler extends AsyncQueryHandler {
		
		private final WeakReference<ContactDetailPrismFragment> mFragment;

		public QueryHandler(Fragment f) {
			super(f.getActivity().getContentResolver());
			mFragment = new WeakReference<ContactDetailPrismFragment>((ContactDetailPrismFragment) f);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			if (DEBUG) Log.d(TAG, "onQueryComplete");
			final ContactDetailPrismFragment f = mFragment.get();
			if (f != null && f.isAdded()) {
			    if (TOKEN_EVENT_QUERY == token) {
                                if (cursor != null) {
                                    if (DEBUG) Log.v(TAG, "event query has returned with " + cursor.getCount() + " results");
                                    // The contacts-provider cursor stays open as mEventCursor,
                                    // replacing and closing any earlier one, and onDestroyView
                                    // closes it; attendee cursors are closed right after reading.
                                    if (f.mEventCursor != null && f.mEventCursor != cursor) {
                                        f.mEventCursor.close();
                                    }
                                    f.mEventCursor = cursor;
                                    f.mIdxEventId = cursor.getColumnIndexOrThrow(android.provider.BaseColumns._ID);
                                    f.mIdxEventTime = cursor.getColumnIndexOrThrow("time");
                                    f.mIdxEventIsRead = cursor.getColumnIndexOrThrow("is_read");
                                    f.mIdxEventRawContactId = cursor.getColumnIndexOrThrow("raw_contact_id");
                                    f.mIdxEventType = cursor.getColumnIndexOrThrow("data2");
                                    f.mIdxEventContactId = cursor.getColumnIndexOrThrow("contact_id");
                                    f.mIdxEventContactName = cursor.getColumnIndexOrThrow("display_name");
                                    f.mIdxEventContactPhoto = cursor.getColumnIndexOrThrow("photo_id");
                                    f.mIdxEventContactLookup = cursor.getColumnIndexOrThrow("lookup");
                                    f.mIdxEventHasPhoneNumber = cursor.getColumnIndexOrThrow("has_phone_number");
                                    f.setEventCursorData(cursor);
                                }
                                // Set even for a null cursor so restoreList is not held back.
                                f.isEventQueryComplete = true;
				f.restoreList();
			    } else if (TOKEN_ATTENDEE_ID_QUERY == token) {
                                if (cursor != null) {
                                    if (DEBUG) Log.v(TAG, "attendee id query has returned with " + cursor.getCount() + " results");
				    // eventIds is reused across queries, so it is cleared first.
				    f.eventIds.clear();
				    if (cursor.moveToFirst()) {
					do {
					    Long id = cursor.getLong(0);
					    f.eventIds.add(id);
					} while (cursor.moveToNext());
				    }
				    cursor.close();
				    // The second stage runs only when some attendee matched; otherwise the
				    // attendee source completes here.
				    if(f.eventIds.size() > 0) {
					f.startAttendEventQuery(f.eventIds);
				    } else {
					f.isAttendeeEventQueryComplete = true;
					f.restoreList();
				    }
                                }
			    } else if (TOKEN_ATTENDEE_EVENT_QUERY == token) {
                                if (cursor != null) {
                                    if (DEBUG) Log.v(TAG, "attendee event query has returned with " + cursor.getCount() + " results");
				    f.setAttendeeData(cursor);
				    cursor.close();
                                }
				f.isAttendeeEventQueryComplete = true;
				f.restoreList();
			    }
				// After any query result, an unfinished Facebook read is cancelled; if the cancel
				// succeeds, that source is marked complete so restoreList does not wait for it.
				if(f.mReadSocialNetWorkTask!=null && AsyncTask.Status.FINISHED!=f.mReadSocialNetWorkTask.getStatus()){
					if (f.mReadSocialNetWorkTask.cancel(true)) {
						f.isSocialNetworkEventQueryComplete = true;
						f.restoreList();
					}
				}
			} else if (f != null && false == f.isAdded()){
	            if (DEBUG) Log.d("HtcContactCardPhotoAndVideoActivity", "QUERYCOMPLETE AFTER Finish");
	            if (cursor != null) {
	            	f.mWorkerHandler.closeCursor(cursor);
	            }
			} else if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Reads the contact's Facebook events in the background.
	 */
	private static class ReadSocialNetWorkTask extends AsyncTask<Void, Void, ArrayList<SocialNetWorkEventAdapter.EventItem>>
	{
		/**
		 * Weak reference, so the background read does not keep the fragment alive.
		 */
		private WeakReference<ContactDetailPrismFragment> mTarget;

		public ReadSocialNetWorkTask(ContactDetailPrismFragment context) {
			mTarget = new WeakReference<ContactDetailPrismFragment>(context);
		}

		@Override
		protected ArrayList<SocialNetWorkEventAdapter.EventItem> doInBackground(Void... params) {
			if(DEBUG)Log.i(TAG, "ReadSocialNetWorkTask - doInBackground ");
			if( mTarget == null ) {
				return null;
			}
			
			final ContactDetailPrismFragment mSNEDFragment = mTarget.get();
			if( mSNEDFragment == null ) {
				return null;
			}
			
			if( mSNEDFragment.mUiHandler == null ) {
				return null;
			}
			
			ArrayList<SocialNetWorkEventAdapter.EventItem> list = null;
			try {
				if (		mSNEDFragment.getParentFragment() != null && 
							(BaseDetailLayerCarouselFragment) mSNEDFragment.getParentFragment() != null) {
					HashMap<String, ArrayList<String>> accountList = null;
					if (accountList == null && mSNEDFragment.mParent != null 
						&& ContactDetailLayerCarouselFragment.class.isInstance(mSNEDFragment.mParent) && mSNEDFragment.mAppContext != null
						&& ((ContactDetailLayerCarouselFragment)mSNEDFragment.mParent).mInfo != null)
					{
						accountList = getAccountList(mSNEDFragment.mAppContext.getContentResolver(), ((ContactDetailLayerCarouselFragment)mSNEDFragment.mParent).mInfo.id);
					}
					if (accountList != null) {
						// A null list for that account type is absorbed by the catch in
						// ProcessEvents, which then returns an empty list, so the empty message is
						// posted.
						ArrayList<String> facebookAccount = accountList.get("com.facebook.auth.login");
						list = ProcessEvents(mSNEDFragment.mAppContext, facebookAccount);
					} else {
						if( mSNEDFragment.mUiHandler != null )
							mSNEDFragment.mUiHandler.sendEmptyMessage(MSG_UPDATE_EMPTYSOCILANETWORK);
						if(DEBUG) Log.e(TAG, "Unable to get account for social network manager");
						return null;
					}

					if(list == null || list.size() == 0) {
						if( mSNEDFragment.mUiHandler != null )
							mSNEDFragment.mUiHandler.sendEmptyMessage(MSG_UPDATE_EMPTYSOCILANETWORK);
						return null;
					}

					// Drops any earlier list still queued, so only the newest one is applied.
					mSNEDFragment.mUiHandler.removeMessages(MSG_UPDATE_SOCIALNETWORK);
					Message msg = mSNEDFragment.mUiHandler.obtainMessage(MSG_UPDATE_SOCIALNETWORK, list);
					mSNEDFragment.mUiHandler.sendMessage(msg);
					return list;
				} 
			} catch ( Exception e ) {
				if(DEBUG) Log.w(TAG, "doInBackground: " + e);
			}
			return null;
		}
		
		/**
		 * Gathers events for every source ID and converts their second-based times to millis.
		 * Example: end_time 1000 becomes 1000000. It keeps only events whose end is at or before
		 * timeArray[1] from HtcFacebookUtils.getCurrentTime, and EventTime is derived from the end
		 * time.
		 */
		protected ArrayList<EventItem> ProcessEvents(Context Context,ArrayList<String> uids) {
			ArrayList<FacebookEvent>  eventList = new ArrayList<FacebookEvent>();
			long timeArray[] = HtcFacebookUtils.getCurrentTime(Context);
			try{
				FacebookEvent[] tmpEventArray;
				for (String uid : uids) {
				    tmpEventArray = HtcFacebookUtils.getFacebookEvent(Context, uid);
				    if (tmpEventArray != null && tmpEventArray.length > 0){
					eventList.addAll(Arrays.asList(tmpEventArray));
				    }
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			ArrayList<EventItem> eventItemList = new ArrayList<SocialNetWorkEventAdapter.EventItem>();
			if(eventList != null && eventList.size() > 0) {
				for(FacebookEvent addedEvent:eventList){
					long process_end_time = addedEvent.end_time * 1000;
					long process_start_time = addedEvent.start_time * 1000;
					if( process_end_time <= timeArray[1]){
						EventItem eventItem = new EventItem();
						eventItem.EventId = addedEvent.eid;
						eventItem.EventTime = HtcFacebookUtils._getFacebookTime(process_end_time);
						eventItem.EventClickTitle = addedEvent.name;
						eventItem.EventClickDisplayName = addedEvent.name;
						eventItem.EventTypeName = addedEvent.event_type;
						eventItem.RawDataType = 0;
						if (DEBUG) Log.v(TAG, "get FaceBook EndDate:" + HtcFacebookUtils._getFacebookTime(process_end_time) + "StartDate:" + HtcFacebookUtils._getFacebookTime(process_start_time));
						eventItemList.add(eventItem);
					}
				}
			}
			return eventItemList;
		}

		/**
		 * Nothing to do here; doInBackground already posted the result.
		 */
		@Override
		protected void onPostExecute(ArrayList<EventItem> result) {
		}
		
		/**
		 * Groups the SOURCE_ID of each of the contact's raw contacts by ACCOUNT_TYPE. Example: two
		 * raw contacts of type A give {A: [id1, id2]}. The cursor and iterator are closed in the
		 * try and again in finally, with nulling guarding against a second close.
		 */
		protected HashMap<String, ArrayList<String>> getAccountList(ContentResolver resolver, long contactId) {
		    HashMap<String, ArrayList<String>> accountList = new HashMap<String, ArrayList<String>>();
		    EntityIterator iterator = null;
		    Cursor entityCursor = null;
	            ArrayList<Entity> entities;
	            try {
	                String selection = ContactsContract.RawContacts.CONTACT_ID + "=" + contactId;
	                entityCursor = resolver.query(ContactsContract.RawContactsEntity.CONTENT_URI, null, selection, null, null);
	                
	                if(entityCursor != null) {
	                    iterator = ContactsContract.RawContacts.newEntityIterator(entityCursor);
	                }
	                entities = ContactsUtils.readEntities(iterator);

	                if (iterator != null) {
	                    iterator.close();
	                    iterator = null;
	                }
	                if (entityCursor != null) {
	                    if (!entityCursor.isClosed()) {
	                        entityCursor.close();
	                    }
	                    entityCursor = null;
	                }
	            } finally {
                if (iterator != null) {
                    iterator.close();
                }
                if (entityCursor != null && !entityCursor.isClosed()) {
                    entityCursor.close();
                }
            }
	        ArrayList<String> namelist;
	        if (entities != null) {
	            ContentValues entValues;
	            for (android.content.Entity entity : entities) {
	                entValues = entity.getEntityValues();
	                String accountType = entValues.getAsString(ContactsContract.RawContacts.ACCOUNT_TYPE);
	                if (accountList.containsKey(accountType)) {
	                    namelist = accountList.get(accountType);
	                } else {
	                    namelist = new ArrayList<String>();
	                    accountList.put(accountType, namelist);
	                }
	                namelist.add(entValues.getAsString(ContactsContract.RawContacts.SOURCE_ID));
	            }
	        }    
		    return accountList;
		}
		
	}
	
	/**
	 * The handler binds to the calling thread's looper (onActivityCreated runs it on the main
	 * thread), so all list and flag updates from messages happen there.
	 */
	private void startUiHandler() {
		mUiHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what) {
					case MSG_UPDATE_SOCIALNETWORK:
						isSocialNetworkEventQueryComplete = true;
						ArrayList<SocialNetWorkEventAdapter.EventItem> eventItemList = (ArrayList<SocialNetWorkEventAdapter.EventItem>)msg.obj;
						setSocialAdataperData(eventItemList);
						restoreList();
						break;
					case MSG_UPDATE_EMPTYSOCILANETWORK:
						ArrayList<SocialNetWorkEventAdapter.EventItem> eventItemNullList=new ArrayList<SocialNetWorkEventAdapter.EventItem>();
						isSocialNetworkEventQueryComplete = true;
						setSocialAdataperData(eventItemNullList);
						restoreList();
						break;
					case MSG_START_REFRESH_SOCIAL_UPDATE_ANIMATION:
						// The spinner shows only when the stream has no rows yet.
						if(mCursor == null || (mCursor != null && mCursor.getCount() == 0)) {
							setListLoading();
						}
						break;
					// Runs only while connected. It collects every device account of each account
					// type in the parent's map, using a HashSet to drop duplicates, and syncs them
					// from offset 0 with each type's source IDs under "contacts". With no matching
					// accounts, the update source is marked complete and empty.
					case MSG_SYNC_SOCIAL_UPDATE:
						if(mSocialManager != null)
						{
							mIsSocialUpdateSyncing = true;
							final HashMap<String, ArrayList<String>> accountList;
							if (mParent != null) {
								accountList = mParent.getItemAccountMap();
							}
							else {
								accountList = null;
							}
							// This local AccountManager shadows the field am.
							AccountManager am = AccountManager.get(getActivity());
							Account[] accounts;
							if (accountList != null && am != null) {
								HashSet<Account> accountsSet;
								if (accountList != null) {
									accountsSet = new HashSet<Account>();
									Set<String> keySet = accountList.keySet();
									Iterator<String> ite = keySet.iterator();
									while (ite.hasNext()) {
		                        		String accountType = ite.next();
										accounts = am.getAccountsByType(accountType);
										for (Account a : accounts) {
											accountsSet.add(a);
										}
									}
								} else {
									accountsSet = null;
								}
								accounts = null;
								if (accountsSet != null) {
									accounts = new Account[accountsSet.size()];
									accounts = accountsSet.toArray(accounts);
								}
								Bundle syncOption = new Bundle();
								syncOption.putLong("offset", 0L);
								syncOption.putInt("syncStreamType", 0);
								
								Bundle typeAndId = new Bundle();
								if (accountList != null) {
			                        Set<String> keySet = accountList.keySet();
		                            Iterator<String> ite = keySet.iterator();
		                            while (ite.hasNext()) {
		                                String accountType = ite.next();	
										ArrayList<String> i = accountList.get(accountType);
		                                typeAndId.putStringArray(accountType, i.toArray(new String[i.size()]));
									}
								}
								syncOption.putBundle("contacts", typeAndId);
								
								// The callback reloads the stream when the sync ends; a throw here
								// marks the update source complete and empty instead.
								if (accounts != null && accounts.length > 0){
									try {
										mSocialManager.syncActivityStreams(	accounts, 
																			syncOption, 
																			new MySocialManagerCallback(ContactDetailPrismFragment.this),
																			null);
										sendMessageToUiHandler(MSG_START_REFRESH_SOCIAL_UPDATE_ANIMATION);
									}catch (Exception e) {
										Log.w(TAG, "Failed to get updates!!", e);
										mIsSocialUpdateSyncing = false;
										if(updateFeedList != null) {
											updateFeedList.clear();
										}
										setEmptyText(R.string.htc_SNEmptyUpdateEventMsg);
										isSocialNetworkQueryComplete = true;
										restoreList();
									}

								} else {
									if(updateFeedList != null) {
										updateFeedList.clear();
									}
									setEmptyText(R.string.htc_SNEmptyUpdateEventMsg);
									isSocialNetworkQueryComplete = true;
									mIsSocialUpdateSyncing = false;
									restoreList();
								}
							} else {
								setEmptyText(R.string.htc_SNEmptyUpdateEventMsg);
								isSocialNetworkQueryComplete = true;
								mIsSocialUpdateSyncing = false;
								restoreList();
								if (DEBUG) Log.e(TAG, "Failed to doSocialUpdateRefresh - accountList: " + accountList + ", am: " + am);
							}
						}
						break;
					default:
						break;
				}
			}
		};
	}
	
	/**
	 * After endUiHandler has run, this only logs.
	 */
	private void sendMessageToUiHandler(int message) {
		if(mUiHandler == null) {
			if(DEBUG) Log.w(TAG, "Failed to send message because mUiHandler is null!");
		} else {
			mUiHandler.sendEmptyMessage(message);
		}
	}
	/**
	 * Marks updates stale even when it then returns early, so a running or queued sync's
	 * completion finishes the job. Example: a pull-down during a sync returns here, and the sync
	 * callback later sets isSocialNetworkQueryComplete.
	 */
	private void doRefreshSocialUpdateIfNotStarted() {
		isSocialNetworkQueryComplete = false;
		mIsAdapterNeedUpdate = true;
		if(DEBUG) Log.i(TAG, "doRefreshSocialUpdateIfNotStarted");
		if (true == mIsSocialUpdateSyncing) {
			if(DEBUG) Log.w(TAG, "doSocialUpdateRefresh is already running! Ignore this command");
			return;
		}
		
		if (mUiHandler != null && true == mUiHandler.hasMessages(MSG_SYNC_SOCIAL_UPDATE)) {
			if(DEBUG) Log.w(TAG, "doSocialUpdateRefresh is already queuing! Ignore this command");
			return;
		} 
		
		sendMessageToUiHandler(MSG_SYNC_SOCIAL_UPDATE);
	}
	/**
	 * Removes pending messages of these four codes and drops the handler, so later sends become
	 * no-ops.
	 */
	private void endUiHandler() {
		if (mUiHandler != null) {
			mUiHandler.removeMessages(MSG_UPDATE_SOCIALNETWORK);
			mUiHandler.removeMessages(MSG_SYNC_SOCIAL_UPDATE);
			mUiHandler.removeMessages(MSG_START_REFRESH_SOCIAL_UPDATE_ANIMATION);
			mUiHandler.removeMessages(MSG_STOP_REFRESH_SOCIAL_UPDATE_ANIMATION);
			mUiHandler = null;
		}
	}

// below are settings for actionbar
	private void setActionbarModeNormal(boolean isFromOverScroll) {
		if (mActionBar != null && mActionBar.getCustomContainer() != null) {
			if(isFromOverScroll) {
				if (mActionBar.getCustomContainer().getUpdatingState() != 3) {
					mActionBar.getCustomContainer().setUpdatingState(0);
				}
			} else {
				if (mActionBar.getCustomContainer().getUpdatingState() != 0)
					mActionBar.getCustomContainer().setUpdatingState(0);
			}
			
		}
	}
	
	/**
	 * Moves the action bar to state 3, labelled with the contact's name or "" without info. From
	 * an over-scroll this happens only when the current state is 1.
	 */
	private void setActionbarModeUpdating(boolean isFromOverScroll) {
		if (mActionBar != null && mActionBar.getCustomContainer() != null) {
			final HtcContactInfo info = getContactInfo();
			if(isFromOverScroll) {
				if((mActionBar.getCustomContainer().getUpdatingState() != 3) &&
						(mActionBar.getCustomContainer().getUpdatingState() == 1)) {
					mActionBar.getCustomContainer().setUpdatingViewText(3, info == null ? "" : info.sDisplayName);
					mActionBar.getCustomContainer().setUpdatingState(3);
				}
			} else {
				if((mActionBar.getCustomContainer().getUpdatingState() != 3)) {
					mActionBar.getCustomContainer().setUpdatingViewText(3, info == null ? "" : info.sDisplayName);
					mActionBar.getCustomContainer().setUpdatingState(3);
				}
			}
		}
    }
	/**
	 * Shows the full rotation once the pull reaches its boundary, unless the bar is in state 3.
	 */
	private void setActionbarRotationMax() {
		if (mActionBar != null && mActionBar.getCustomContainer() != null
				&& (mActionBar.getCustomContainer().getUpdatingState() != 3)){
			mActionBar.getCustomContainer().setRotationProgress(mActionBar.getCustomContainer().getRotationMax());
		}
    }
	/**
	 * The maximum is taken from maxGap only while progress is 0, at the start of a pull; the
	 * progress then follows the gap.
	 */
	private void setActionbarGapChanged(int gap, int maxGap) {
		if (mActionBar != null && mActionBar.getCustomContainer() != null) {
			if(mActionBar.getCustomContainer().getUpdatingState() != 3) {
				if (mActionBar.getCustomContainer().getRotationProgress() == 0) {
					mActionBar.getCustomContainer().setRotationMax(maxGap);
				}
				mActionBar.getCustomContainer().setRotationProgress(gap);
			}
		}
	}

	/**
	 * The grid's pull-down callbacks act only while the fragment has a parent.
	 */
	@Override
	public void onPullDownCancel() {
		if (getParentFragment() != null) {
			setActionbarModeNormal(true);
		}
	}

	@Override
	public void onPullDownToBoundary() {
		if (getParentFragment() != null) {
			setActionbarRotationMax();
		}
	}

	@Override
	public void onGapChanged(int gap, int maxGap) {
		if (getParentFragment() != null) {
			setActionbarGapChanged(gap, maxGap);
		}
	}
	
	/**
	 * Listener for the empty layout. It mirrors the grid's callbacks, except that the spinner
	 * starts on release here, while the grid starts it in onPullDownFinish.
	 */
	OnPullDownListener mOverScrollListenter = new OnPullDownListener() {

		@Override
		public void onPullDownToBoundary() {
		    if (getParentFragment() != null) {
			setActionbarRotationMax();
		    }
		}

		@Override
		public void onPullDownFinish() {
		    // A finished pull restarts both updates and Facebook events.
		    if (getParentFragment() != null) {
			doRefreshSocialUpdateIfNotStarted();
			startQuerySocialnetWorkEvent();
		    }
		}

		@Override
		public void onPullDownCancel() {
		    if (getParentFragment() != null) {
			setActionbarModeNormal(true);
		    }
		}

		@Override
		public void onGapChanged(int gap, int maxGap) {
		    setActionbarGapChanged(gap, maxGap);
		}

		@Override
		public void onPullDownRelease() {
		    setActionbarModeUpdating(true);
		}
		
	};

	/**
	 * Starts the bar's updating state with the over-scroll rule after queuing the refresh.
	 */
	@Override
	public void onPullDownFinish() {
		if (getParentFragment() != null) {
			doRefreshSocialUpdateIfNotStarted();
			startQuerySocialnetWorkEvent();
			setActionbarModeUpdating(true);
		}
	}
	@Override
	public void onPullDownRelease() {
		if(getParentFragment() == null) {
		}
	}
	/**
	 * Inner class so it can set the fragment's click fields before opening the dialog.
	 */
	private class ContactsPrismFeedAdapter extends FeedGridAdapter {
		public ContactsPrismFeedAdapter(Context context) {
			super(context);
		}
		@Override
		public void onClick(View view, FeedData feedData) {
			if (feedData == null) {
				if(DEBUG) Log.w(TAG, "onclick fail, feedData is null");
				return;
			}
			// Dialog items copy the name, time and type into the fragment: types 1, 2 and 3 map to
			// dialog types 0, 1 and 2 with matching titles. Any other type keeps the previous
			// title. Other items go to FeedGridAdapter's own click handling.
			boolean isShowDialog = feedData.getBooleanExtra(IS_SHOW_DIALOG, false);
			if (isShowDialog) {
				// The "" default means a missing extra is read as empty text.
				if(feedData.getCharSequenceExtra(KEY_EVEVNT_CLICK_DISPLAY_NAME, "") != null) {
					mEventClickDisplayName = feedData.getCharSequenceExtra(KEY_EVEVNT_CLICK_DISPLAY_NAME, "").toString();
				}
				mEventClickTime = feedData.getLongExtra(KEY_EVEVNT_CLICK_TIME, -1);
				int type = feedData.getIntExtra(KEY_EVEVNT_TYPE, -1);
				if(1 == type) {
					mEventClickTitle = ContactDetailPrismFragment.this.getString(R.string.nn_birthday);
					mEventType = 0;
				} else if(2 == type) {
					mEventClickTitle = ContactDetailPrismFragment.this.getString(R.string.anniversary);
					mEventType = 1;
				} else if(3 == type) {
					mEventClickTitle = ContactDetailPrismFragment.this.getString(R.string.other_event);
					mEventType = 2;
				}
				ContactDetailPrismFragment.this.showCreateDialog(DIALOG_EVENT);
			} else {
				super.onClick(view, feedData);
			}
			return;
		}
    }
	/**
	 * Scrolls to the first item and returns false when the grid has nothing to scroll.
	 */
	@Override
	protected boolean goToFragmentTopPosition() {
		boolean isSetSelection = false;
		if (mFeedGridView != null && mFeedGridView.getCount() > 0) {
			mFeedGridView.setSelection(0);
			isSetSelection = true;
		}
		return isSetSelection;
	}
	
	/**
	 * Event IDs from the attendee ID query, passed to startAttendEventQuery.
	 */
	ArrayList<Long> eventIds = new ArrayList<Long>();

	/**
	 * Registered on the parent pager in onActivityCreated; these callbacks have empty bodies.
	 */
	@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onPageSelected(int position) {
	}
	
	/**
	 * Holds the fragment weakly. On sync completion it marks updates complete, clears the syncing
	 * flag, posts the stop message and restarts the stream loader to read the synced data.
	 */
	static class MySocialManagerCallback implements SocialManagerCallback<Bundle> {
		WeakReference<ContactDetailPrismFragment> mFragmentRef;
		
		public MySocialManagerCallback(ContactDetailPrismFragment fragment) {
			mFragmentRef = new WeakReference<ContactDetailPrismFragment>(fragment);
		}
		
		@Override
		public void run(SocialManagerFuture<Bundle> future) {
			ContactDetailPrismFragment fragment = mFragmentRef.get();
			if (fragment != null) {
				fragment.isSocialNetworkQueryComplete = true;
				fragment.sendMessageToUiHandler(MSG_STOP_REFRESH_SOCIAL_UPDATE_ANIMATION);
				fragment.mIsSocialUpdateSyncing = false;
				fragment.initOrRestartFriendStreamLoader(TAG, "SyncCompletedCallback");
			}			
		}
	}

	/**
	 * The fragment's own callback has an empty body; syncs pass MySocialManagerCallback.
	 */
	@Override public void run(SocialManagerFuture<Bundle> future) {
	}

	/**
	 * Dropping the manager makes MSG_SYNC_SOCIAL_UPDATE skip the sync until the next onConnected.
	 */
	@Override public void onBinderDied() {
		if(DEBUG) Log.i(TAG, "onBinderDied");
		if (mSocialManager != null) {
			mSocialManager = null;
		}
	}
	
	/**
	 * The refresh from onActivityCreated may have run before the manager existed and skipped the
	 * sync; this requests it again, and a sync still queued is not duplicated.
	 */
	@Override public void onConnected(SocialManager socialManager) {
		if(DEBUG) Log.i(TAG, "onConnected");
		mSocialManager = socialManager;
		doRefreshSocialUpdateIfNotStarted();
	}
	
	/**
	 * Same as onBinderDied: the sync message does nothing until the manager reconnects.
	 */
	@Override public void onDisconnected() {
		if(DEBUG) Log.i(TAG, "onDisconnected");
		if (mSocialManager != null) {
			mSocialManager = null;
		}
	}
}
