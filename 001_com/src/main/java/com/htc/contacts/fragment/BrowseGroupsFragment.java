/*
 * Shows the contact groups as a list whose rows read "name (count)", and lets the user open, add,
 * edit, delete, clear and rearrange groups. A GroupQueryAsyncTask loads the group cursors off the
 * UI thread. Its result rebuilds mGroupCacheList, hands the cursors to the section adapters and,
 * on the first load, schedules a staggered counting pass through an idle handler. Member counts
 * are computed on a background HandlerThread by QueryCountHandler, stored in mMemberCountMap, and
 * sent back to rows as mGroupListHandler messages on the UI thread. A content observer and several
 * change hooks either queue a requery or set mIsDirty so the next tab resume requeries, and
 * scrolling pauses the count queue until the list comes to rest.
 */
package com.htc.contacts.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.htc.contacts.PeopleApp;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.group.FrequencyObservable;
import com.htc.contacts.group.FrequencyObserver;
import com.htc.contacts.group.GroupEditActivity;
import com.htc.contacts.group.SmartGroupConfigurationActivity;
import com.htc.contacts.model.BrowseLayerCarouselInterface;
import com.htc.contacts.model.FragmentInitialInterface;
import com.htc.contacts.util.AndroidUndocumentedAPIs;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.GroupsUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.GroupListAdapter;
import com.htc.contacts.widget.HtcListItem2LineTextIcon;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.HtcSubHeaderResourceCursorAdapter;
import com.htc.contacts.widget.ILinearExpandableListAdapter;
import com.htc.contacts.widget.LinearExpandableListAdapter;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryService;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcImageButton;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.phonecontacts.HEPOnly.GroupUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The base class supplies the list view, mAppContext, mIsForegroundActivity, DEBUG, manageDialog
 * and the tab callbacks that this fragment overrides.
 */
public class BrowseGroupsFragment extends BaseListFragment implements FragmentInitialInterface {

//***************************************************************************************************************************************************************
//*********************************************************************** static variable ***********************************************************************
//***************************************************************************************************************************************************************
	
    private static final String TAG = "BrowseGroupsFragment";

    /**
     * Base for every options and context menu id here. onContextItemSelected accepts only ids from
     * this base up to 0x679, so new ids must stay inside that range.
     */
    private static final int COMMON_MENU_BASE = 0x615;
    private static final int MENU_HOME = COMMON_MENU_BASE + 1;
    private static final int MENU_ADD_GROUP = COMMON_MENU_BASE + 2;
    private static final int MENU_DELETE_GROUP = COMMON_MENU_BASE + 3;
    private static final int MENU_OPEN_GROUP = COMMON_MENU_BASE + 4;
    private static final int MENU_SYNC_GROUP = COMMON_MENU_BASE + 5;
    private static final int MENU_ARRANGE_GROUP = COMMON_MENU_BASE + 6;
    private static final int MENU_HELP = COMMON_MENU_BASE + 7;
    private static final int MENU_CHANGE_FONT_SIZE = COMMON_MENU_BASE + 8;
    private static final int MENU_CAR_MODE = COMMON_MENU_BASE + 9;

    /**
     * Context menu ids reuse the options menu offsets. The two sets are never compared with each
     * other, because options items arrive in onOptionsItemSelected and context items in
     * onContextItemSelected.
     */
    private static final int CONTEXT_MENU_EDIT_GROUP = COMMON_MENU_BASE + 1;
    private static final int CONTEXT_MENU_DELETE_GROUP = COMMON_MENU_BASE + 2;
    private static final int CONTEXT_MENU_SEND_GROUP_MSG = COMMON_MENU_BASE + 3;
    private static final int CONTEXT_MENU_SEND_GROUP_MAIL = COMMON_MENU_BASE + 4;
    private static final int CONTEXT_MENU_EDIT_SMART_GROUP = COMMON_MENU_BASE + 5;
    private static final int CONTEXT_MENU_CLEAR_GROUP = COMMON_MENU_BASE + 6;

    /**
     * The id that createShowDialog accepts for the indeterminate, non-cancelable progress dialog.
     */
    protected static final int DIALOG_PROGRESS = 10;

    /**
     * Tokens passed to the AsyncQueryHandler. The completion callbacks test for CLEAR_TOKEN to
     * zero the count and broadcast the clear, while any delete completion requeues the list query
     * whatever its token.
     */
    private static final int DELETE_TOKEN = 0x3e9;
    protected static final int CLEAR_TOKEN = 0x3f2;
    
    /**
     * What-codes handled by mGroupListHandler on the UI thread.
     */
    protected static final int START_QUERY_TASK_MSG = 0x7e4;
    protected static final int UPDATE_LIST_MSG = 0x7ee;
    protected static final int UPDATE_LIST_ITEM_MSG = 0x7f8;
    protected static final int START_ITEMCOUNT_MSG_WHEN_UI_IDLE = 0x802;	
	/**
	 * These codes go to different handlers: QueryCountHandler gets TOKEN_QUERY_ALL_COUNTS,
	 * TOKEN_QUERY_ITEM_COUNT, INIT_IDLE_CALLBACK and FIRST_QUERY_COUNT_DONE; the UI handler gets
	 * FORCE_UPDATE_ITEMCOUNT; QueryHandler gets TOKEN_QUERY_ALL_ITEM_COUNTS. Values must stay
	 * distinct within each handler.
	 */
	protected static final int TOKEN_QUERY_ALL_COUNTS = 0x3eb;
    protected static final int TOKEN_QUERY_ITEM_COUNT = 0x3ec;
    protected static final int INIT_IDLE_CALLBACK = 0x3ef;
	protected static final int FORCE_UPDATE_ITEMCOUNT = 0x3f0;
	protected static final int TOKEN_QUERY_ALL_ITEM_COUNTS = 0x3ed;
	protected static final int FIRST_QUERY_COUNT_DONE = 0x3f1;

	/**
	 * Request codes for startActivityForResult. A RESULT_OK for either one marks the list dirty in
	 * onActivityResult, so the next tab resume requeries.
	 */
	static final int RESULT_EDIT_SMART_GROUP = 1;  
	static final int RESULT_REANRRAGE = 2;  

    /**
     * Turns on the verbose timing logs. It copies DEBUG once, when the class is initialized.
     */
    private static boolean PERFORCE_TUNNING_DEBUG = BrowseGroupsFragment.DEBUG;

//***************************************************************************************************************************************************************
//***************************************************************************************************************************************************************

	protected ScrollListenableGroupListAdapter mMainListAdapter;
    /**
     * Cursor adapters for the local groups and the two SIM slots. setAdapter adds each of them as
     * a section of mMainListAdapter.
     */
    protected GroupListItemAdapter mCursorAdapter;
    protected GroupListItemAdapter mSIMSlot1CursorAdapter;
    protected GroupListItemAdapter mSIMSlot2CursorAdapter;

    /**
     * Fallback group icon. initPredefineGroupIconMap fills both this and
     * mPredefinedGroupDrawableMap, which is keyed by group title.
     */
    protected Drawable mDefaultPhotoDrawable;
	protected HashMap<String, Drawable> mPredefinedGroupDrawableMap = new HashMap<String, Drawable>();
    // The count thread writes and reads these maps while the UI thread binds rows and clears them.
    protected Map<GroupItemKey, Integer> mMemberCountMap; //Group key, Count
	/**
	 * Set while the shown list may be stale. onTabChangedResume starts a fresh group query while
	 * it is true, the query's result clears it, and onCreateContextMenu builds no menu while it is
	 * set.
	 */
	public boolean mIsDirty = true;
    /**
     * mGroupCacheList holds every group from the last query result. mValidCacheList holds only the
     * groups whose count lookup returned zero or more. Each key maps to a one-element array that
     * holds the key itself.
     */
    protected Map<GroupItemKey, GroupItemKey[]> mGroupCacheList = Collections.synchronizedMap(new HashMap<GroupItemKey, GroupItemKey[]>());
    protected Map<GroupItemKey, GroupItemKey[]> mValidCacheList = Collections.synchronizedMap(new HashMap<GroupItemKey, GroupItemKey[]>());
    /**
     * Tasks waiting to run. A task removes itself in onPreExecute, and clearGroupQueryTask cancels
     * whatever is still queued.
     */
    private LinkedList<GroupQueryAsyncTask> mAsyncQueue = new LinkedList<GroupQueryAsyncTask>();
    private long beginTime = 0;

    /**
     * True until the first query result arrives. Only that first result installs
     * FirstQueryAllIdleHandler.
     */
    private boolean isFirstQueryAll = true;
    /**
     * True from the start of a query task, a clear or a delete until the next query result
     * arrives. The context menu stays empty during that time.
     */
    private boolean mIsDuringUpdateGroupNameList = false;

    private FloatingActionButton mFABadd;
    /*
	*  when query all counts finished, "_IDLE handler" will to do early-late defer queries...
	*/
    private FirstQueryAllIdleHandler mFirstQueryIdler;
    /**
     * The count handler and its thread exist only between setupQueryCountThread and
     * releaseQueryCountThread or onDestroyView. Callers such as bindView, the scroll listener and
     * the restart idler use mQueryCountHandler directly.
     */
    private QueryCountHandler mQueryCountHandler;
    private HandlerThread mQueryCountThread;
    /**
     * Runs the clear and delete operations against the provider and reacts when they complete.
     */
    private QueryHandler mQueryHandler;
    /**
     * Registered for the whole contacts authority in onActivityCreated and unregistered in
     * onDestroyView.
     */
    protected ContactsContentObserver mContactsContentObserver;
    /**
     * Once the UI queue drains, this idle handler posts FORCE_UPDATE_ITEMCOUNT 200 ms later.
     */
    MessageQueue.IdleHandler mForceUpdateItemCountIdleHandler;
    /**
     * True from the start of the staggered first counting pass until its FIRST_QUERY_COUNT_DONE
     * message runs. While it is true, onTabChangedResume reruns the first-pass idler.
     */
    boolean mIsFirstQueryCountNotDone;

    /**
     * Because this is true, the count thread is started in onTabChangedResume and quit in
     * onTabChangedPause, instead of living from onActivityCreated onward.
     */
    boolean mIsImmediatelyCloseQueryCountThread = true;
    /**
     * Set while the count thread is released. updateItem then parks requests in mReleaseCacheQuery
     * instead of posting them to a looper that has quit.
     */
    boolean isQueryCountThreadReleased = false;
    boolean mIsEnableAddItemSeparable = false;
    boolean mIsEnableBackArrow = false;

    /**
     * Read from shared preferences in checkVIPGroupItem. Together with the feature flag, it
     * decides whether the adapters offer the VIP toggle row.
     */
    boolean mShowVIPGroup = true;

    /**
     * Handed to a parent carousel fragment so that fragment can set this list's over-scroll mode.
     * It is unregistered in onDestroyView.
     */
    private ListViewOverScrollMode mListViewOverScrollMode = null;
    
    private ActionBarExt mActionBar; 
    
    // the item postion to be removed
    protected ArrayList<Integer> mRemovedIndexList = new ArrayList<Integer>();

    /**
     * True while the list view's delete animation runs. Notifies triggered by a cursor swap are
     * held back during that time.
     */
    protected boolean mIsInAnimation = false;
    private ActionBarText mActionBarText = null;

    HtcProgressDialog mProgressDialog = null;

    /**
     * Tracks the list's delete animation. Each animation frame renotifies the merged adapter so
     * the rows follow the shrinking list.
     */
    HtcListView.DeleteAnimationListener mDelAnimationListener = new HtcListView.DeleteAnimationListener() {

		@Override
		public void onAnimationStart() {
			mIsInAnimation = true;
		}

		@Override
		public void onAnimationEnd() {
			mIsInAnimation = false;
		}

		@Override
		public void onAnimationUpdate() {
			// Animation frames can still arrive after the fragment detaches, so they are ignored
			// then.
			if (!isAdded()) {
				return;
			}
			if(mMainListAdapter != null) {
				mMainListAdapter.notifyDataSetChanged();
			}
		}
    };

    /**
     * Handler on the UI thread. Every message is dropped once the fragment is detached, so posts
     * that the count thread makes after teardown have no effect.
     */
    protected Handler mGroupListHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {

			if (isAdded()) {

				if (PERFORCE_TUNNING_DEBUG) {
					Log.v("BrowseGroupsFragment", " UIhandler:  handleMessage: " + msg.what);
				}

				switch (msg.what) {
					case START_ITEMCOUNT_MSG_WHEN_UI_IDLE: {
						// Removing the idle handler before adding it keeps at most one copy in the
						// UI queue, however many times this message arrives.
						Looper.myQueue().removeIdleHandler(mForceUpdateItemCountIdleHandler);
						Looper.myQueue().addIdleHandler(mForceUpdateItemCountIdleHandler);
					}
						break;
					case FORCE_UPDATE_ITEMCOUNT: {
						if (mMainListAdapter != null) {
							// Goes through triggerUpdateItemCount, which delays setEnableAndFlush
							// on the count handler until the UI queue is idle.
							triggerUpdateItemCount();
						}
					}
						break;
					case START_QUERY_TASK_MSG: {
						// Drops any other pending start, so a burst of requests becomes a single
						// query.
						mGroupListHandler.removeMessages(START_QUERY_TASK_MSG);
						// A request that arrives after the fragment has left the foreground is
						// dropped here.
						if (isAdded() && mIsForegroundActivity) {
							startGroupQueryTask();
						}
					}
						break;
					case UPDATE_LIST_MSG: {
						if (PERFORCE_TUNNING_DEBUG) {
							Log.v("BrowseGroupsFragment", "UPDATE_LIST_MSG");
						}
						if(mMainListAdapter != null) {
        	            	mMainListAdapter.notifyDataSetChanged();
						}
					}
						break;
					case UPDATE_LIST_ITEM_MSG: {
						// A notification without a row reference refreshes the whole list.
						// Otherwise only the referenced row is retitled.
						CountUpdateNotification cache = (CountUpdateNotification) msg.obj;
						if (cache.itemRef == null) {
							if(mMainListAdapter != null) {
		        	            mMainListAdapter.notifyDataSetChanged();
							}
							break;
						} else {
							GroupListItemCache item = cache.itemRef.get();
							// Rows are recycled. The title is updated only if the row still shows
							// the key the count was computed for; a row that was collected or
							// rebound to another group is skipped.
							if (item != null && item.groupItemKey != null && item.groupItemKey.equals(cache.itemKey)) {
								item.updateTitleCountByCache();
							}
						}
					}
						break;
					default:
						break;
				}

			}
		} //handleMessage end
    };

	/**
	 * Carries one count request between handlers: the key, the read-only flag and a weak reference
	 * to the row cache that asked. The weak reference lets a recycled row be garbage collected
	 * while the request waits.
	 */
	public static class CountUpdateNotification {

        public GroupItemKey itemKey;
		public WeakReference<GroupListItemCache> itemRef;
        public int groupIsReadOnly;

        /**
         * A null cache leaves itemRef null. Later that means "refresh the whole list" rather than
         * "retitle one row".
         */
        public CountUpdateNotification(GroupListItemCache cache) {
            if (cache != null) {
                itemRef = new WeakReference<GroupListItemCache>(cache);
            }
        }

        public CountUpdateNotification() {

        }

        @Override
        public String toString() {
            return "CountUpdateNotification(" + itemKey + ")";
        }
    }

    /*
	*   Counts group members on a background thread.
	*/

	private static class QueryCountHandler extends Handler {
		
        /**
         * Keys queued by the staggered first pass. updateItem skips any key still listed here, and
         * each count result removes its own key.
         */
        HashMap<GroupItemKey, GroupItemKey[]> longUpdatingItemSet = new HashMap<GroupItemKey, GroupItemKey[]>();
        boolean isAllUpdating;
        /**
         * Makes INIT_IDLE_CALLBACK install the idle handler only once per handler instance.
         */
        boolean isSetIdleHandler;

        /**
         * Requests that arrive while counting is paused. flushPauseCacheQuery replays them when
         * scrolling stops.
         */
        LinkedList<CountUpdateNotification> mPauseCacheQuery = new LinkedList<CountUpdateNotification>();
        /**
         * Requests that arrive while the count thread is released. flushReleaseCacheQuery replays
         * them.
         */
        LinkedList<CountUpdateNotification> mReleaseCacheQuery = new LinkedList<CountUpdateNotification>();

        /**
         * Set by INIT_IDLE_CALLBACK on the queue of the thread that handles that message, which is
         * the count thread.
         */
        private MessageQueue.IdleHandler itemIdleHandler;

        WeakReference<BrowseGroupsFragment> mActRef;
        /**
         * Pause flag set by setPause during scrolling. While it is set, updateItem parks requests
         * and the all-counts loop stops early.
         */
        boolean isBreak;

        public QueryCountHandler(Looper looper, BrowseGroupsFragment act) {
            super(looper);
            mActRef = new WeakReference<BrowseGroupsFragment>(act);
        }

        public void removeIdler() {
            if (itemIdleHandler != null) {
                Looper.myQueue().removeIdleHandler(itemIdleHandler);
            }
        }

        /**
         * Replays parked requests through updateItem, which now posts each one as a delayed count
         * message. It checks the pause flag before each item and stops if a pause is set. The list
         * is cleared either way.
         */
        public synchronized void flushPauseCacheQuery() {
            if (DEBUG) {
                Log.v(TAG, "flushPauseCacheQuery E break? " + isBreak);
            }
            if (isBreak) {
                return;
            }

            for (CountUpdateNotification notfication : mPauseCacheQuery) {
                if (isBreak) {
                    break;
                }
                WeakReference<GroupListItemCache> ref = notfication.itemRef;
                updateItem(notfication.itemKey, notfication.groupIsReadOnly, ref != null ? ref.get() : null);
            }
            mPauseCacheQuery.clear();

            if (DEBUG) {
                Log.v(TAG, "flushPauseCacheQuery X ");
            }
        }

        /**
         * Replays requests parked while the thread was released. Unlike the pause flush, it does
         * not check the pause flag.
         */
        public synchronized void flushReleaseCacheQuery() {
            for (CountUpdateNotification notfication : mReleaseCacheQuery) {
                WeakReference<GroupListItemCache> ref = notfication.itemRef;
                updateItem(notfication.itemKey, notfication.groupIsReadOnly, ref != null ? ref.get() : null);
            }
            mReleaseCacheQuery.clear();
        }

        /**
         * Routes one count request. Paused requests go to mPauseCacheQuery, requests made while
         * released go to mReleaseCacheQuery, keys still in the first-pass set are skipped, and all
         * others are posted as TOKEN_QUERY_ITEM_COUNT. It is synchronized so calls from the UI
         * thread do not interleave with flushes and pauses.
         */
        public synchronized void updateItem(GroupItemKey item, int groupIsReadOnly, GroupListItemCache cache) {
            final BrowseGroupsFragment act = mActRef.get();
            if (isBreak) {
            	CountUpdateNotification notification =  new CountUpdateNotification(cache);
                notification.itemKey = item;
                notification.itemRef = new WeakReference<GroupListItemCache>(cache);
                mPauseCacheQuery.addLast(notification);
            } else if (act.isQueryCountThreadReleased) {
            	CountUpdateNotification notification =  new CountUpdateNotification(cache);
                notification.itemKey = item;
                notification.groupIsReadOnly = groupIsReadOnly;
                notification.itemRef = new WeakReference<GroupListItemCache>(cache);
                mReleaseCacheQuery.addLast(notification);

            } else if (isInUpdateCountQueue(item, groupIsReadOnly)) {
                if (PERFORCE_TUNNING_DEBUG) {
                    Log.v(TAG, "isInUpdateCountQueue: ");
                }
            } else {
            	CountUpdateNotification notification =  new CountUpdateNotification(cache);
                notification.itemKey = item;
                notification.groupIsReadOnly = groupIsReadOnly;
                Message msg = obtainMessage(TOKEN_QUERY_ITEM_COUNT);
                msg.obj = notification;
                // setPause removes pending TOKEN_QUERY_ITEM_COUNT messages, so a scroll that
                // starts within these 100 ms cancels this count.
                sendMessageDelayed(msg, 100);
            }

        }

        /**
         * Starts the first counting pass. It clears pending work, posts one count message per key
         * 50 ms apart, then posts FIRST_QUERY_COUNT_DONE after the last one. For three keys the
         * count messages run at 0, 50 and 100 ms and the done message at 150 ms.
         */
        public synchronized void updateTheFirstItemOneByOne(HashMap<GroupItemKey, GroupItemKey[]> nameList) {
            isBreak = false;

            mPauseCacheQuery.clear();

            removeMessages(TOKEN_QUERY_ITEM_COUNT);
            removeMessages(TOKEN_QUERY_ALL_COUNTS);

            int mountHint = 0;

            // Iterates over a copy so the caller's map may change while the messages are posted.
            HashMap<GroupItemKey, GroupItemKey[]> clone = new HashMap<GroupItemKey, GroupItemKey[]>();
            clone.putAll(nameList);

            final BrowseGroupsFragment act = mActRef.get();
            if(act != null)
                act.mIsFirstQueryCountNotDone = true; 

            for (GroupItemKey key : clone.keySet()) {
                Message msg = obtainMessage(TOKEN_QUERY_ITEM_COUNT);
            	CountUpdateNotification notification =  new CountUpdateNotification();
                GroupItemKey[] groupItem = clone.get(key);
                // Only the first element of each value is used; every writer stores a one-element
                // array that holds the key.
                notification.itemKey = groupItem[0];
                msg.obj = notification;

                // Recording the key here makes updateItem skip requests for it that come from
                // binding rows, until the key's own count message has run.
                longUpdatingItemSet.put(key, groupItem);
                sendMessageDelayed(msg, mountHint);
                mountHint += 50;

            }
            sendEmptyMessageDelayed(FIRST_QUERY_COUNT_DONE, mountHint);
        }

        /**
         * Tests the key only. The read-only flag does not take part.
         */
        public boolean isInUpdateCountQueue(GroupItemKey key, int groupIsReadOnly) {
            if (longUpdatingItemSet.containsKey(key)) {
                return true;
            }
            return false;
        }

        @Override
        public void handleMessage(final Message msg) {
            if (PERFORCE_TUNNING_DEBUG) {
                Log.v(TAG, "QueryCountHandler handleMessage:   " + msg.what);
            }

            // Runs on the count thread. It stops when the fragment has been collected or detached.
            BrowseGroupsFragment fragment = mActRef.get();
            if (fragment == null || !fragment.isAdded()) {
                return;
            }

            switch (msg.what) {
                // Expects an ArrayList of keys in obj. It counts each key that is still in
                // mGroupCacheList, stops when a pause is set, and then asks the UI thread to
                // refresh the whole list once.
                case TOKEN_QUERY_ALL_COUNTS: {// FirstTime Query All
                    if (PERFORCE_TUNNING_DEBUG) {
                    	Log.v(TAG, "Go TOKEN_QUERY_ALL_COUNTS");
                    }

                    ArrayList<GroupItemKey> list = (ArrayList<GroupItemKey>) msg.obj;
                    GroupItemKey key;
                    for (Iterator<GroupItemKey> iterator = list.iterator(); iterator.hasNext();) {
                        if (isBreak) {
                            break;
						} else {
	                        key = iterator.next();
	                        // Keys dropped by a newer query result are skipped.
	                        if (!fragment.mGroupCacheList.containsKey(key)) {
		                		continue;
	                        }
	
	                        GroupItemKey[] groupItem = fragment.mGroupCacheList.get(key);
	                        int cot = fragment.fillupCountHashMap(groupItem[0]);
	                        longUpdatingItemSet.remove(groupItem[0]);

                        if (PERFORCE_TUNNING_DEBUG) {
                            Log.v(TAG, "handleMessage:  (TOKEN_QUERY_ALL_COUNTS) result:  " + cot);
                        }

						}
                    }
                    fragment.mGroupListHandler.sendEmptyMessage(UPDATE_LIST_MSG);
                };
                    break;
                case FIRST_QUERY_COUNT_DONE: {
                    // Marks the end of the staggered first pass. It was posted after every per-key
                    // message of that pass, so it runs after them.
                    fragment.mIsFirstQueryCountNotDone = false;
                };
                    break;
                case TOKEN_QUERY_ITEM_COUNT: {// Regular query for every item.

                    // Counts the key on this thread. The UI thread then retitles one row if the
                    // request came from a row, or refreshes the whole list if it came from the
                    // first pass, whose notifications carry no row reference.
                    CountUpdateNotification cache = (CountUpdateNotification) msg.obj;
                    fragment.fillupCountHashMap(cache.itemKey);
                    longUpdatingItemSet.remove(cache.itemKey);

                    if (cache.itemRef != null) {
                        Message fMsg = fragment.mGroupListHandler.obtainMessage(UPDATE_LIST_ITEM_MSG, cache);
                        fMsg.sendToTarget();
                    } else {
                        Message fMsg = fragment.mGroupListHandler.obtainMessage(UPDATE_LIST_MSG);
                        fMsg.sendToTarget();
                    }
                }
                    break;
                case INIT_IDLE_CALLBACK: {
                    if (!isSetIdleHandler) {
                        isSetIdleHandler = true;
                        if (itemIdleHandler != null) {
                            Looper.myQueue().removeIdleHandler(itemIdleHandler);
                        }
                        // This idle handler stays installed. Each time the count thread runs out
                        // of messages, it asks the UI thread to schedule a count refresh for the
                        // UI thread's own next idle moment.
                        itemIdleHandler = new StartItemCountingIdleHandler(fragment);
                        Looper.myQueue().addIdleHandler(itemIdleHandler);
                    }
                }
                    break;
                default:
                    break;
            }

        }

        /**
         * Pauses counting during a scroll. It drops queued per-item count messages and any
         * requests already parked.
         */
        public synchronized void setPause() {
            if (PERFORCE_TUNNING_DEBUG) {
                Log.v(TAG, "setEnableAndFlush  isBreak? " + isBreak);
            }
            if (!isBreak) {
                isBreak = true;
                removeMessages(TOKEN_QUERY_ITEM_COUNT);
                mPauseCacheQuery.clear();
            }
        }

        /**
         * Clears the pause without replaying parked requests.
         */
        public void setEnable() {
            isBreak = false;
        }

        /**
         * Called when scrolling stops and when the UI queue goes idle after a refresh. It replays
         * parked requests only if counting was paused.
         */
        public synchronized void setEnableAndFlush() {
            if (PERFORCE_TUNNING_DEBUG) {
                Log.v(TAG, "setEnableAndFlush  isBreak? " + isBreak);
            }

            if (isBreak) {
                isBreak = false;
                flushPauseCacheQuery();
            }
        }

    }

	/*
	 *  when query all counts finished, "_IDLE handler" will to do early-late defer queries...
	 */

	private static class FirstQueryAllIdleHandler implements android.os.MessageQueue.IdleHandler {

		/**
		 * A weak reference, so an idle handler held by the UI queue does not keep a detached
		 * fragment alive.
		 */
		WeakReference<BrowseGroupsFragment> activityRef;

		public FirstQueryAllIdleHandler(BrowseGroupsFragment target) {
			activityRef = new WeakReference<BrowseGroupsFragment>(target);
		}

		/**
		 * Seeds the staggered first pass with every group whose count is already known. If none is
		 * known yet, it takes one group from the full cache list so the pass still has a key.
		 * Returning false removes this idler after one run, but onTabChangedResume may call it
		 * directly again.
		 */
		@Override
		public boolean queueIdle() {
			final BrowseGroupsFragment fragment = activityRef.get();
			if (fragment != null && fragment.isAdded()) {
				fragment.pauseItemCounterRunning();
				HashMap<GroupItemKey, GroupItemKey[]> firstQueryList = new HashMap<GroupItemKey, GroupItemKey[]>();
				// mValidCacheList is a synchronized map. Copying it iterates over it, so the copy
				// holds the map's own lock to stay consistent with writes from the count thread.
				synchronized (fragment.mValidCacheList) {
					firstQueryList.putAll(fragment.mValidCacheList);
				}
				// The first key of a HashMap depends on hashing, so which group is seeded cannot
				// be predicted from the list order.
				if (firstQueryList.size() == 0 && fragment.mGroupCacheList.size() > 0 && fragment.mGroupCacheList.keySet().iterator() != null) {
					GroupItemKey key = fragment.mGroupCacheList.keySet().iterator().next();
					GroupItemKey[] groupItem = fragment.mGroupCacheList.get(key);
					GroupItemKey putItem = groupItem[0];
					GroupItemKey mapKey = putItem;
					firstQueryList.put(mapKey, new GroupItemKey[] { putItem });
				}
				fragment.mQueryCountHandler.updateTheFirstItemOneByOne(firstQueryList);
			}
			return false;
		}

	}

	private static class ForceUpdateItemCountIdleHandler implements android.os.MessageQueue.IdleHandler {

		WeakReference<BrowseGroupsFragment> activityRef;

		public ForceUpdateItemCountIdleHandler(BrowseGroupsFragment target) {
			activityRef = new WeakReference<BrowseGroupsFragment>(target);
		}

		/**
		 * Runs once per install and posts FORCE_UPDATE_ITEMCOUNT 200 ms later. That message
		 * reaches setEnableAndFlush on the count handler through triggerUpdateItemCount.
		 */
		@Override
		public boolean queueIdle() {
			BrowseGroupsFragment fragment = activityRef.get();
			if (fragment != null && fragment.isAdded()) {
				if (PERFORCE_TUNNING_DEBUG) {
					Log.v(TAG, "UI  IDLE!  begin to start itemcounter");
				}
				fragment.mGroupListHandler.sendEmptyMessageDelayed((FORCE_UPDATE_ITEMCOUNT), 200);
			}
			return false;
		}

	}

	private static class StartItemCountingIdleHandler implements android.os.MessageQueue.IdleHandler {

		WeakReference<BrowseGroupsFragment> activityRef;
        public StartItemCountingIdleHandler(BrowseGroupsFragment target) {
            activityRef = new WeakReference<BrowseGroupsFragment>(target);
        }

        /**
         * Returns true, so it stays on the count thread's queue and posts
         * START_ITEMCOUNT_MSG_WHEN_UI_IDLE each time that thread runs out of messages. The chain
         * runs: count thread idle, then UI idle, then 200 ms, then UI idle again, then the parked
         * requests are flushed.
         */
        @Override
        public boolean queueIdle() {
            BrowseGroupsFragment target = activityRef.get();
            if (target != null) {
                if (PERFORCE_TUNNING_DEBUG) {
                    Log.v(TAG, "Query Count Thread  IDLE!  begin to start item counter");
                }
                target.mGroupListHandler.sendEmptyMessage(START_ITEMCOUNT_MSG_WHEN_UI_IDLE);
            }
            return true;
        }

    }

	private static class ContactsContentObserver extends ContentObserver {

		WeakReference<BrowseGroupsFragment> fragmentRef;

		public ContactsContentObserver(BrowseGroupsFragment f, Handler handler) {
			super(handler);
			fragmentRef = new WeakReference<BrowseGroupsFragment>(f);
		}

		/**
		 * The observer was given mGroupListHandler, so onChange runs on the UI thread. Any change
		 * under the contacts authority, including this fragment's own deletes, goes through
		 * processChange.
		 */
		@Override
        public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			BrowseGroupsFragment f = fragmentRef.get();
			if (f != null && f.isAdded()) {
				if (DEBUG) {
					Log.v(TAG, "onContentChanged");
				}
				f.processChange();
			}
        }

    }

    /**
     * Lets the parent carousel change this list's over-scroll mode through a weak reference. It
     * does nothing once the fragment or its list is gone.
     */
    public static class ListViewOverScrollMode implements BaseListFragment.ListViewOverScrollModeInterface {

        WeakReference<BrowseGroupsFragment> mTarget;

        public ListViewOverScrollMode(BrowseGroupsFragment target) {
            mTarget = new WeakReference<BrowseGroupsFragment>(target);
        }

        @Override
        public void setOverScrollMode(int overScrollMode) {
            BrowseGroupsFragment target = mTarget.get();
            if (target != null && target.mList != null) {
                target.mList.setOverScrollMode(overScrollMode);
            }
        }
    }
    
	 //=======================
    //VoLTE service state
    private boolean mVtProvisioning;
    /**
     * Binder proxy for the presence service. It is set in onServiceConnected and cleared on
     * disconnect or in onDestroyView, so every use checks it for null.
     */
    private ISipPresenceQueryService mVoLTEService;
    /**
     * True only after bindService reported success. onDestroyView unbinds only in that case.
     */
    private boolean mIsVoLTEServiceBound;
    //=======================
    
	protected void createShowDialog(int id) {
		// Handles only DIALOG_PROGRESS. The dialog is registered through manageDialog, so onStop's
		// cleanManagedDialog can reach it.
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		switch (id) {
		case DIALOG_PROGRESS:
			mProgressDialog = new HtcProgressDialog(activity);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			if (mProgressDialog != null) {
				mProgressDialog.show();
				manageDialog(mProgressDialog);
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Launches the default people search and returns true in every case. If no activity handles
	 * the intent, the failure is only logged.
	 */
	protected boolean handleSearch() {

		Intent intent = obtainDefaultPeopleSearchIntent();

		try {
			startActivity(intent);
			if(DEBUG){
				Log.d("BaseActivity", "[ATS][com.htc.contacts][press_search][launch]");
			}
		} catch (ActivityNotFoundException e) {
			// There is no search provider to handle the intent.
			Log.w(TAG, "Trying to launch the action intent but activity handler cannot be found", e);

		} catch (Exception e) {
			Log.w(TAG, "handleSearch exception!", e);
        }

		return true;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container's layout params are not applied at this
        // point.
        View view = inflater.inflate(R.layout.specific_generic_listview_empty_layout, null);
        mFABadd = (FloatingActionButton) view.findViewById(R.id.fab);
		if (mFABadd != null) {
			mFABadd.setImageDrawable(getResources().getDrawable(ResourcesUtils.HeaderIcon.getAddIcon()));
            mFABadd.setBackgroundTintList(ColorStateList.valueOf(HtcCommonUtil.getCommonThemeColor(mAppContext, R.styleable.ThemeColor_category_color)));
            
            //if action bar hide is supported, the header fab is always hidden
            if (FeatureUtil.isSupportActionBarHide()) {
            	mFABadd.setVisibility(View.GONE);
            } else {
            	mFABadd.setVisibility(View.VISIBLE);
            }
		}
		return view;
	}

    /**
     * Builds everything that lives as long as the view: the icon map, the query handler, the
     * content observer, the count map, the idle handler, the frequency observer and the
     * over-scroll hook. It also binds the presence service when video calling is enabled.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initPredefineGroupIconMap();
        ContentResolver resolver = mAppContext.getContentResolver();

        // QueryHandler's constructor reads getActivity(), so it is created here, once an activity
        // is attached.
        mQueryHandler = new QueryHandler(this);
        mContactsContentObserver = new ContactsContentObserver(this, mGroupListHandler);
        
        if (resolver != null) {
        	// Passing true watches descendant URIs as well, so a change anywhere under the
        	// contacts authority triggers processChange.
        	resolver.registerContentObserver(ContactsContract.AUTHORITY_URI, true,
        			mContactsContentObserver);
        }
        
        registerForContextMenu(getListView());
        // Synchronized because both the count thread and the UI thread read and write it.
        mMemberCountMap = Collections.synchronizedMap(new HashMap<GroupItemKey, Integer>());

        if (!mIsImmediatelyCloseQueryCountThread) {
            mQueryCountThread = new HandlerThread("QueryGroupCountThread", Process.THREAD_PRIORITY_BACKGROUND); 
            mQueryCountThread.start();
            Looper looper = mQueryCountThread.getLooper();
            mQueryCountHandler = new QueryCountHandler(looper, this);
            // The first message installs the count thread's idle handler.
            mQueryCountHandler.sendEmptyMessage(INIT_IDLE_CALLBACK);
        }

        mForceUpdateItemCountIdleHandler = new ForceUpdateItemCountIdleHandler(this);
        registerFrequencyObserver();
        getListView().setDeleteAnimationListener(mDelAnimationListener);
        // [START] For smart indexer
        mListViewOverScrollMode = new ListViewOverScrollMode(this);

		// The over-scroll hook is registered only when the parent implements the carousel
		// interface.
		Fragment parentFragment = getParentFragment();
		if (parentFragment != null && parentFragment instanceof BrowseLayerCarouselInterface) {
			((BrowseLayerCarouselInterface) parentFragment).registListViewOverScrollMode(mListViewOverScrollMode);
		}
		// [END] For smart indexer
        
		/** VoLTE: bind SipPresenceQueryService **/
		//BEGIN:VOLTE_VT
		if (FeatureUtil.isVoLTE_VT_enable()) {
			// When video calling is enabled, binds the presence query service. If bindService
			// returns false, nothing will connect, and the code unbinds anyway.
			Intent serviceIntent = new Intent("com.htc.volte.intent.action.discover_fetch_contact");
			serviceIntent.setPackage("com.htc.eab.sippresenceservice");
			boolean result = getActivity().bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
			mIsVoLTEServiceBound = result;
			Log.d(TAG, "VoLTE, Bind SipPresenceQueryService result: " + result);
			if (!result) {
				getActivity().unbindService(mConnection);
				Log.d(TAG, "VoLTE, unbindService for SipPresenceQueryService...");
			}
		}
		/** END:VOLTE_VT **/
    }

    /**
     * Rereads the VIP toggle from the multi-process preferences. It marks the list dirty only when
     * the value has changed; without the feature flag nothing is read.
     */
    private void checkVIPGroupItem() {
        boolean oldShowState = mShowVIPGroup;
        if (FeatureUtil.isCTProjectEnableVIPGroup()) {
            Activity thisActivity = getActivity();
			if (thisActivity != null) {
	            // MODE_MULTI_PROCESS makes this read see values written by another process.
	            SharedPreferences mPrefs = thisActivity.getSharedPreferences("vip_group", Activity.MODE_MULTI_PROCESS); 
                if (mPrefs != null) {
                    mShowVIPGroup = mPrefs.getBoolean("show_vip_group", true);
                    if (oldShowState != mShowVIPGroup) {
                        mIsDirty = true;
                    }
                }
            }
        }
    }
    
    /**
	 * set actionBar info and menu item
	 */
	private void setActionBar() {
		// Hides the action bar where hiding is supported, then takes the action bar views from the
		// parent.
		if (isActionBarHideIfSupport()) {
			enableActionBar(false);
	    }else {
			enableActionBar(true);
		} 
		initActionbBar();
	}

	/**
	 * Takes the action bar and its title view from the parent carousel, puts that title alone in
	 * the custom container's center, and wires the floating add button. With no carousel parent,
	 * none of this is set up.
	 */
	private void initActionbBar() {
    	Fragment parentFragment = getParentFragment();
    	if (parentFragment != null && parentFragment instanceof BrowseLayerCarouselInterface) {
    		mActionBar = ((BrowseLayerCarouselInterface)parentFragment).getActionBar();
    		mActionBarText = ((BrowseLayerCarouselInterface)parentFragment).getActionBarText();
            mActionBar.getCustomContainer().removeAllViews(); 
            mActionBar.getCustomContainer().addCenterView(mActionBarText); 
    		if (mFABadd != null) {
    	        mFABadd.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_add_group));
    	        mFABadd.setOnClickListener(mAddGroupListener);
    		}
    	}
    }
		    
    /**
     * Only the base behavior runs here. Refreshing is done in onTabChangedResume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

	/**
	 * Order matters. The VIP and provisioning checks may set mIsDirty, and the count thread must
	 * exist before counting resumes. Only then does mIsDirty choose between a full requery and
	 * resuming counts for the rows already shown.
	 */
	@Override
	public void onTabChangedResume() {
		super.onTabChangedResume();

		if (DEBUG) {
			Log.d(TAG, "onResume" + this);
		}

		setActionBar();
		
		// if changed , the group will show or hide
		// the group list will need to refresh
		checkVIPGroupItem();
		
		if (FeatureUtil.isVoLTE_VT_enable() && FeatureUtil.isVzWEABBehavior() && mVoLTEService != null) {
			boolean vtProvisioning;
			boolean needChange;
			try {
				// Video calls count as provisioned only when both video calling and VoLTE are
				// provisioned. A change since the last check marks the list dirty, because the
				// query filters the video call group by this state. A RemoteException keeps the
				// old state.
				vtProvisioning = mVoLTEService.isVideoCallProvisioned() && mVoLTEService.isVolteProvisioned() ? true : false;
				needChange = (mVtProvisioning != vtProvisioning) ? true : false;
				mVtProvisioning = vtProvisioning;
				if (needChange) {
					mIsDirty = true;
				}
			} catch (RemoteException e) {
			}
		}

        if (mIsImmediatelyCloseQueryCountThread) {
            setupQueryCountThread();
        }

        if (mIsDirty) {
            startGroupQueryTask();
        } else {
            if (mQueryCountHandler != null) {
                // If the first counting pass has not finished, its idler is run directly to start
                // the pass again.
                if (mIsFirstQueryCountNotDone && mFirstQueryIdler != null) {
                    mFirstQueryIdler.queueIdle();
                } 
                mQueryCountHandler.flushReleaseCacheQuery();
            }
            // Schedules a flush of parked count requests 200 ms from now.
            mGroupListHandler.sendEmptyMessageDelayed(FORCE_UPDATE_ITEMCOUNT, 200);
        }
    }

    /**
     * When the fragment is shown again, the action bar is enabled and titled. Hiding changes
     * nothing.
     */
    @Override
    public void onHiddenChanged (boolean hidden) {
    	if (!hidden) {
    		enableActionBar(true);
	    	//set title
	    	setGenericActionBar(R.string.browse_title_groups, mIsEnableBackArrow);
		}
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    /**
     * Quits the count thread and dismisses any clear-progress dialog, so the dialog does not
     * outlive the tab.
     */
    @Override
    public void onTabChangedPause() {
        super.onTabChangedPause();

    	if (mIsImmediatelyCloseQueryCountThread) {
            releaseQueryCountThread();
        }
        pauseItemCounterRunning();
        
        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
        	mLoadingProgressDialog.dismiss();
        	mLoadingProgressDialog = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Does nothing in this class. Its callers still call it at each pause point, so a subclass can
     * supply the behavior.
     */
    protected synchronized void pauseItemCounterRunning() {
    }

    /**
     * Pressing this fragment's own tab label calls the pause hook.
     */
    public void onTabControlPressed(int tabIndex, String tabTag) {
        if (tabTag.equals(getString(R.string.browse_tab_label_groups))) {
            pauseItemCounterRunning();
        }
    }

    public void onTabControlReleased(int tabIndex, String tabTag) {
    }

    /**
     * The pause hook is called only when the switch stays on the same tab, with the groups tab as
     * the target.
     */
    public void onTabSwitched(int fromTab, int toTab, String fromTabTag, String toTabTag) {
        if (fromTab == toTab) {
            if (toTabTag.equals(getString(R.string.browse_tab_label_groups))) {
                pauseItemCounterRunning();
            }
        }
    }

    /**
     * No menu is built while the list may be stale or a group change is in progress. Otherwise the
     * row is rebuilt from the merged adapter to reach its GroupListItemCache, and the item cursor
     * supplies the title, system id and attribute flag.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    	if(mIsDirty ||	mIsDuringUpdateGroupNameList){
    		return;
    	}

        if (DEBUG) {
            Log.d(TAG, "onCreateContextMenu");
        }
        final AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Log.e(TAG, "onCreateContextMenu ClassCastException " + e.toString(), e);
            return;
        }
        int nLongPressed = info.position;

        // getView with no convert view creates and binds a new row, only so its tag can be read.
        if (nLongPressed >= 0 && nLongPressed < mMainListAdapter.getCount()) {

            View v = mMainListAdapter.getView(nLongPressed, null, null);

            Object obj = v.getTag();
            if (obj != null && obj instanceof GroupListItemCache) {
                GroupListItemCache cache = (GroupListItemCache) obj;

                menu.setHeaderTitle(cache.mListItem2LineText.getPrimaryText());
                boolean isDefaultGroup = false;
                GroupItemKey cacheItem = cache.groupItemKey;

                // Only local groups can be default groups; SIM groups never set isDefaultGroup. A
                // local key without a title is also treated as default.
                if (cacheItem.kind == GroupItemKind.LOCAL) {
	                if (cacheItem.titleKey != null) {
	                	if (GroupsUtils.isDefaultGroupName(cacheItem.titleKey, cache.GroupIsReadOnly)) {
	                		isDefaultGroup = true;
	                	}
	                } else {
	                	//a local group without a title is treated as a default group
	                	isDefaultGroup = true;
	                }
                }

                Cursor cursor = null;
                Object adapterItem = mMainListAdapter.getItem(info.position);

                if (adapterItem != null && adapterItem instanceof Cursor) {
                    int isAttribute = 0;
                    int titleIndex;
                    int systemIdx;
                    int isAttributeSetIndex;
                    String systemId = null;
                    String title;
                    cursor = (Cursor) adapterItem;
                    titleIndex = cursor.getColumnIndex(Groups.TITLE);
                    systemIdx = cursor.getColumnIndex(Groups.SYSTEM_ID);
                    isAttributeSetIndex = cursor.getColumnIndex("is_attribute_set");
                    title = cursor.getString(titleIndex);

                    if (cache.isEnabled) {
                        if (systemIdx >= 0) {
                            systemId = cursor.getString(systemIdx);
                        }
                        if (isAttributeSetIndex >= 0) {
                            isAttribute = cursor.getInt(isAttributeSetIndex);
                        }
                        boolean hasDeleteMenu = true;
                        boolean hasEditMenu = true;
                        // Delete is hidden for default groups, groups with a system id and
                        // read-only groups; attribute groups lose both Edit and Delete. For
                        // example, a read-only group with no system id shows Edit, and also Clear
                        // unless it is the frequent contacts group or is marked not clearable.
                        if (isDefaultGroup || !TextUtils.isEmpty(systemId) || 1 == cache.GroupIsReadOnly) {
                        	hasDeleteMenu = false;
                        }

                        if (isAttribute == 1) {
                            hasEditMenu = false;
                            hasDeleteMenu = false;
                        }

                        if (hasEditMenu) {
                            menu.add(0, CONTEXT_MENU_EDIT_GROUP, 0, R.string.GroupMenuEditGroup);
                        }

                        if (hasDeleteMenu) {
                            menu.add(0, CONTEXT_MENU_DELETE_GROUP, 0, R.string.GroupMenuDeleteGroup);
                        } else if (!"Frequent Contacts".equals(title)) {
                            if (!cache.canNotClearing){
                                menu.add(0, CONTEXT_MENU_CLEAR_GROUP, 0, R.string.GroupMenuClearGroup);
                            }

                        }

                        // The frequent contacts group is matched by its stored English title, not
                        // its display name. It also gets the smart group editor.
                        if (title != null && title.equals("Frequent Contacts")) {
                            menu.add(0, CONTEXT_MENU_EDIT_SMART_GROUP, 0, R.string.GroupMenuEditSmartGroup);
                        }

                    }
                }
            }
        }
    }

    /**
     * Ignores ids outside this fragment's range, because a context item selection can be offered
     * to other fragments of the same activity.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo menuInfo;
        if (item != null && COMMON_MENU_BASE <= item.getItemId() && item.getItemId() <= 0x679) {
            // Only handle ids from this fragment's menu range.
        } else {
            if (DEBUG) {
                Log.d(TAG, "Warning, the context menu id:" + (item == null ? 0 : item.getItemId())
                        + "is from other instance, so return!");
            }
            return false;
        }

        try {
            menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            Log.e(TAG, "bad menuInfoIn", e);
            return false;
        }

        int pos = menuInfo.position;

        if (pos >= 0) {
            // Positions in the menu info include list headers, so the header count is subtracted
            // before reading the list adapter's item.
            final Cursor cursor = (Cursor) getListAdapter().getItem(pos - getListView().getHeaderViewsCount());
            int titleIdx = cursor.getColumnIndex(Groups.TITLE);
            int idIdx = cursor.getColumnIndex(Groups._ID);
            String title = cursor.getString(titleIdx);
            long id = cursor.getLong(idIdx);
            // Context actions always build a LOCAL key from the cursor's title and id.
            final GroupItemKey groupItemKey = new GroupItemKey(GroupItemKind.LOCAL,
                    title, id);

            switch (item.getItemId()) {
            case CONTEXT_MENU_EDIT_GROUP:
                doEditGroup(cursor);
                break;
            case CONTEXT_MENU_DELETE_GROUP: {
                // The position is recorded before the confirmation dialog appears. Choosing No
                // clears it again.
                mRemovedIndexList.clear();
                mRemovedIndexList.add(pos);
                deleteGroup(groupItemKey);
                break;
            }
            case CONTEXT_MENU_CLEAR_GROUP:
                clearGroup(groupItemKey);
                break;
            case CONTEXT_MENU_EDIT_SMART_GROUP: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SmartGroupConfigurationActivity.class);
                startActivityForResult(intent, RESULT_EDIT_SMART_GROUP);
            }
                break;
            default:
                break;
            }
        }
        // Returns false even after handling the item.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Help is left out when the fragment is hosted by a SingleBrowseLayerCarouselFragment.
		menu.add(0, MENU_SYNC_GROUP, 0, R.string.syncGroupPreference);
		menu.add(0, MENU_ARRANGE_GROUP, 0, R.string.GroupMenuEditGroups);
		if(!SingleBrowseLayerCarouselFragment.class.isInstance(getParentFragment())){
			menu.add(0, MENU_HELP, 10, R.string.menu_tips_help);
		}
        
		super.onCreateOptionsMenu(menu, inflater);
	}


    /**
     * Section adapter for SIM groups. Its keys carry the real group id and the SIM or SIM2 kind,
     * its header reads as the SIM type, and it offers no VIP toggle row.
     */
    protected class GroupListSIMItemAdapter extends GroupListItemAdapter {

        public GroupListSIMItemAdapter(Context context, int resource, Cursor cursor) {
            super(context, resource, cursor);
        }

        @Override
        protected GroupItemKey generateGroupItemKey(String accountType, String title,
                long id) {
        	
            // Any account type other than the slot-two type, including null, maps to SIM.
            GroupItemKind kind = GroupItemKind.SIM;
            if (accountType != null && "com.htc.contacts.sim_slot2".equals(accountType)) {
                kind = GroupItemKind.SIM2;
            }
            return new GroupItemKey(kind, title, id);
        }

         @Override
        protected View getSubHeaderView(int position, View convertView, ViewGroup parent) {
             if (convertView == null) {
                 convertView = new HtcListItemSeparator(mContext);
                 ((HtcListItemSeparator)convertView).setText(0, R.string.contact_type_sim);
             }
             return convertView;
         }

         @Override
         public boolean isShowSubHeader() {
             return super.isShowSubHeader();
         }

         @Override
         public boolean isToggleViewAvailable() {
             return false;
         }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);
        }
    }

    /**
     * Cursor adapter for one section of the group list. Column indexes are looked up once from the
     * constructor's cursor, each new row is tagged with a GroupListItemCache, and titles show
     * "name (count)" using the cursor's count column or the shared count map.
     */
    protected class GroupListItemAdapter extends HtcSubHeaderResourceCursorAdapter implements ILinearExpandableListAdapter,
    	AbsListView.OnScrollListener {

        int mGroupIDIdx;
        int mGroupNameIdx;
        int mGroupMemberCountIdx;
        int mGroupIsReadOnlyIndex;
        int mGroupAccountTypeIdx = -1;

        private int itemCount = 0;
        
        private LayoutInflater mInflater;
        private boolean mforaceHideHeader;

		public GroupListItemAdapter(Context context, int resource, Cursor cursor) {
			super(context, resource, cursor);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Indexes come only from the constructor's cursor, so later cursors passed to
			// changeCursor must have the same columns. A null cursor leaves the account type index
			// at -1 and every other index at 0.
			if (cursor != null) {
				try {
					mGroupIDIdx = cursor.getColumnIndexOrThrow(Groups._ID);
					mGroupNameIdx = cursor.getColumnIndexOrThrow(Groups.TITLE);
					// Optional columns give -1 when absent. A -1 member count index makes bindView
					// rely on the count map and the count thread.
					mGroupMemberCountIdx = cursor.getColumnIndex("summ_count");
					mGroupIsReadOnlyIndex = cursor.getColumnIndex("group_is_read_only");
					mGroupAccountTypeIdx =  cursor.getColumnIndex(Groups.ACCOUNT_TYPE);
				} catch (IllegalArgumentException e) {
					Log.e(TAG, "openGroup - Database column not found: " + e.toString(), e);
				}
			}
		}

		public String getGroupName(Cursor cursor) {
			// Returns an empty string instead of failing when the cursor is null or closed, or the
			// title index is negative.
			return cursor != null && !cursor.isClosed() && mGroupNameIdx >= 0 ? cursor.getString(mGroupNameIdx) : "";
		}
		
        public int getGroupIsReadOnly(Cursor cursor) {
        	return cursor != null && !cursor.isClosed() && mGroupIsReadOnlyIndex >= 0 ? cursor.getInt(mGroupIsReadOnlyIndex) : 0;
        }
        
        /**
         * Local keys made here carry id -1. Since equals and hashCode ignore the id, they still
         * match the cache keys built with real ids.
         */
        protected GroupItemKey generateGroupItemKey(String accountType, String title, long id) {
        	return new GroupItemKey(GroupItemKind.LOCAL, title, -1);
        }

        /**
         * Swaps the cursor and hands the old one to closeCursorInBackground instead of closing it
         * here. Passing the current cursor again does nothing.
         */
        @Override
        public void changeCursor(Cursor cursor) {
			final Cursor old = getCursor();
            if (cursor != old) {
            	final Cursor previousCursor = swapCursor(cursor);
            	if (previousCursor != null) {
	            	closeCursorInBackground(previousCursor);
            	}
            } 
        }

        /**
         * On a notify triggered by a cursor swap, pending removed positions go to the list view
         * for its delete animation instead of a plain refresh, and plain refreshes are held back
         * while the animation runs. The animation listener renotifies the merged adapter during
         * that time.
         */
        @Override
		public void notifyDataSetChanged() {
			if(getIsNofityBySwapCursor()) {
				if(mRemovedIndexList != null && mRemovedIndexList.size() > 0) {
					getListView().setDelPositionsList(mRemovedIndexList);
					mRemovedIndexList.clear();
				} else if(!mIsInAnimation) {
					super.notifyDataSetChanged();
				}
		    } else {
		    	super.notifyDataSetChanged();
		    }
        }

		/**
		 * Left empty, so cursor content changes do not requery here. The fragment's content
		 * observer drives refreshes instead.
		 */
		@Override
		protected void onContentChanged() {
		}

		@Override
		public boolean isShowSubHeader() {
			Cursor cursor = getCursor();
			// The section header shows only for an open, non-empty cursor that is not forced
			// hidden. setAdapter forces it hidden when SIM groups are off.
			return !mforaceHideHeader && (cursor != null && !cursor.isClosed() ? cursor.getCount() : 0) > 0;
		}

		@Override
		protected View getSubHeaderView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new HtcListItemSeparator(mContext);
				((HtcListItemSeparator) convertView).setText(0, R.string.local_contacts);
			}
			return convertView;
		}

		protected HtcListItemBuilder generateHtcListItemBuilder(Context context, Cursor cursor, ViewGroup parent) {
			return new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.GENERIC_2TEXT);
		}

		/**
		 * The secondary text is cleared, so rows show only the title line.
		 */
		protected void initListItemCache(GroupListItemCache cache, HtcListItemBuilder builder) {
			cache.mListItem2LineText = builder.get2LineText();
			cache.mListItem2LineText.setSecondaryText(null);
		}

        /**
         * Each new row gets its own cache object as its tag. bindView, the click handler and the
         * context menu all find the cache through that tag.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
			HtcListItemBuilder builder;
			GroupListItemCache cache;
			builder = generateHtcListItemBuilder(context, cursor, parent);
			cache = new GroupListItemCache(BrowseGroupsFragment.this);
			initListItemCache(cache, builder);
			builder.setTag(cache);
			return builder;
		}

        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            GroupListItemCache cache = (GroupListItemCache) view.getTag();
            itemCount++;
            String groupName = "";
            if (mGroupNameIdx >= 0) {
                groupName = cursor.getString(mGroupNameIdx);
            }

            int groupIsReadOnly = cursor.getInt(mGroupIsReadOnlyIndex);
            String accountType = null;
            if (mGroupAccountTypeIdx >= 0) {
            	accountType = cursor.getColumnName(mGroupAccountTypeIdx);
            }
            view.setEnabled(true);
            cache.isEnabled = true; 
            
            long groupItemId = 0;
            if (mGroupIDIdx > 0)
            	groupItemId = cursor.getLong(mGroupIDIdx);
			int groupMemberCount = -1;
			if(mGroupMemberCountIdx >= 0) {
				groupMemberCount = cursor.getInt(mGroupMemberCountIdx);
			}
			GroupItemKey itemKey = generateGroupItemKey(accountType, groupName, groupItemId);

            // A count from the cursor takes priority and is stored in the shared map at once.
            if (groupMemberCount >= 0) {
            	putMemberCountMap(itemKey, groupMemberCount);
            }

            cache.groupItemKey = itemKey;
            cache.GroupIsReadOnly = groupIsReadOnly;

            // Without a cursor count, the row either asks the count thread through updateItem,
            // passing its cache so the answer retitles only this row, or takes a value already
            // held in mMemberCountMap.
            if (groupMemberCount < 0) {
				if (mValidCacheList.containsKey(groupName)) {
					if (!mMemberCountMap.containsKey(groupName)) {
						mQueryCountHandler.updateItem(itemKey, groupIsReadOnly, cache);
					} else {
						Integer countValue = mMemberCountMap.get(itemKey);
						groupMemberCount = countValue != null ? countValue.intValue() : -1;
					}
				} else {
					if (!mMemberCountMap.containsKey(groupName)) {
						mQueryCountHandler.updateItem(itemKey, groupIsReadOnly, cache);
					} else {
						Integer countValue = mMemberCountMap.get(itemKey);
						mQueryCountHandler.updateItem(itemKey, groupIsReadOnly, cache);
						if(countValue != null && countValue.intValue() > 0) {
							groupMemberCount = countValue.intValue();
						}
					}
				}
			}
            
			// Used below as a fallback when the steps above left the count negative.
			Integer memberCountValue = mMemberCountMap.get(itemKey);
		 
            // The stored title is turned into the display name before the label is built.
            groupName = GroupUtils.getDisplayGroupName(mAppContext, groupName, groupIsReadOnly);
            StringBuffer buffer = new StringBuffer();
            if (!TextUtils.isEmpty(groupName)) {
                buffer.append(groupName);
				int counts = groupMemberCount;
				if (groupMemberCount < 0 && memberCountValue != null) {
					counts = memberCountValue.intValue();
				}
				// A negative count means unknown, so no suffix is added. A group displayed as
				// Family with 3 members reads "Family (3)"; with an unknown count it reads just
				// "Family".
				if (counts >= 0) {
					buffer.append(' ');
					buffer.append('(');
					buffer.append(counts);
					buffer.append(')');
				}

                cache.mListItem2LineText.setPrimaryText(buffer.toString());
            }

			cache.memberCount = groupMemberCount;

			// When video calling is enabled, the video call contacts group with its attribute flag
			// set is enabled only while video calls are provisioned, and it cannot be cleared.
			if (FeatureUtil.isVoLTE_VT_enable()) {
				if (!TextUtils.isEmpty(groupName) && groupName.equals(Constants.VOLTE_VIDEO_CALL_CONTACTS_GROUP)) {
					int isAttributeSetIndex = cursor.getColumnIndex("is_attribute_set");
					if (isAttributeSetIndex >= 0) {
						int isAttribute = cursor.getInt(isAttributeSetIndex);
						if (isAttribute > 0) {
							cache.isEnabled = isVideoCallProvisioned();
							cache.canNotClearing=true;
							view.setEnabled(cache.isEnabled);
						}
					}
				}
			}
        }


        /** return GroupItemKind */
		
        public GroupItemKind getGroupItemKind() {
            return GroupItemKind.LOCAL;
        }

		public void forceHeaderHide(boolean forceHide) {
			mforaceHideHeader = forceHide;
		}
		
		/** ToggleView method */        
        @Override
        public boolean isToggleViewAvailable() {
            // The VIP toggle row appears only when both the feature flag and the stored preference
            // are on.
            return mShowVIPGroup && FeatureUtil.isCTProjectEnableVIPGroup();
        }
        
        /**
         * The new row is tagged with the string VIP so onListItemClick can recognize it. A
         * recycled view is returned unchanged.
         */
        @Override
        public View getToggleView(View convertView, ViewGroup parent) {
            HtcListItemBuilder view = null;
            if (convertView == null) {
                view = new HtcListItemBuilder(getActivity(), HtcListItemBuilder.ListItemType.GENERIC_2TEXT);
                if (view.get2LineText() != null) {
                    view.get2LineText().setPrimaryText(R.string.vip_group);
                    view.get2LineText().setSecondaryText(null);
                }
                view.setTag("VIP");
                convertView = view;
            }
            return convertView;
        }

        @Override
        public void onToggleViewClick(View v) {
            //launch VIP table
            final Intent i = new Intent("com.htc.contacts.VIEW_VIP");
            startActivity(i);
        }
        

        /**
         * Returning true consumes long clicks on the toggle row.
         */
        @Override
        public boolean onToggleViewLongClick(View v) {
            return true;
        }
        
        /**
         * Returning true consumes touches on the toggle row.
         */
        @Override
        public boolean onToggleViewTouch(View v, MotionEvent mv) {
            return true;
        }
        
        /**
         * Reports the full cursor count as the number of rows to show.
         */
        @Override
        public int getMaxShowingEntries() {
            return super.getCount();
        }

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
    }

    /**
     * Merged adapter that is also the list's scroll listener. Any scrolling state pauses the count
     * handler; returning to rest resumes it and replays the requests parked in the meantime.
     */
    protected class ScrollListenableGroupListAdapter extends GroupListAdapter implements AbsListView.OnScrollListener {
		// interface OnScrollListener
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// State 0 is SCROLL_STATE_IDLE, so both touch scrolling and flings pause counting.
			if (scrollState != 0) { //when touching
				pauseItemCounterRunning();
				mQueryCountHandler.setPause();
			} else if (scrollState == 0) {
				try {
                    mQueryCountHandler.setEnableAndFlush();
                } catch (IndexOutOfBoundsException e) {
                    Log.w(TAG,
                            "Failed to start indicator requery, but it's ok since listview has became invalid.");
                } 
			}

			if (DEBUG) {
				Log.w(TAG, "ScrollListenableGroupListAdapter scrolling: " + scrollState);
			}
		}
	}

    /**
     * Origin of a group: a device account group, or a group on SIM slot one or two. SIM kinds are
     * counted by group id and LOCAL by title.
     */
    private enum GroupItemKind {
        LOCAL,
        SIM,
        SIM2
    }

    /**
     * Map key that identifies a group by kind and title. The id is carried only for counting SIM
     * members and plays no part in equality.
     */
    private static class GroupItemKey implements Parcelable {

    	GroupItemKind kind;
    	String titleKey;
    	long idKey;

    	public GroupItemKey(GroupItemKind k, String t, long id) {
            kind = k;
            titleKey = t;
            idKey = id;
        }

        public boolean isValid() {
            return kind != null && titleKey != null;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof GroupItemKey)){
                return false;
            }

            GroupItemKey other = (GroupItemKey)o;

            // A null kind or title on either side yields false, even when a key is compared with
            // itself. Titles are compared with TextUtils.equals, so a SIM key and a LOCAL key with
            // the same title are different keys.
            return other.kind != null && kind != null && other.kind != null && kind != null && other.titleKey != null && titleKey != null
                    && other.kind == kind && TextUtils.equals(titleKey, other.titleKey);
        }

        @Override
		public int hashCode() {
            int kindHash = kind == null ? 0 : kind.hashCode();
            int titleHash = titleKey == null ? 0 : titleKey.hashCode();
            // The shift amount comes from the kind's hash, and Java uses only its low five bits.
            // The id is left out as in equals(), so keys that differ only by id share a bucket.
            return titleHash << (kindHash * 10 + 2);
        }

        @Override
        public String toString() {
            return "(" + kind + ", " + titleKey + ")";
        }

        @Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes the kind as 1, 2 or 3, then the title. The id is not written, so a key read back
		 * from a parcel has id 0.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			int k = 1;
			if (kind == GroupItemKind.SIM) {
				k = 2;
			} else if (kind == GroupItemKind.SIM2) {
				k = 3;
			} 
			
			dest.writeInt(k);
			dest.writeString(titleKey);
		}

		private GroupItemKey(Parcel in) {
			int k = in.readInt();
			String name = in.readString();

			// Unknown codes fall back to LOCAL.
			GroupItemKind kind = GroupItemKind.LOCAL;
			if (k == 2) {
				kind = GroupItemKind.SIM;
			} else if (k == 3) {
				kind = GroupItemKind.SIM2;
			}
			this.kind = kind;
			this.titleKey = name;
		}

		public static final Parcelable.Creator<GroupItemKey> CREATOR = new Parcelable.Creator<GroupItemKey>() {
			public GroupItemKey createFromParcel(Parcel in) {
				return new GroupItemKey(in);
			}

			public GroupItemKey[] newArray(int size) {
				return new GroupItemKey[size];
			}
		};
	}

    /**
     * Row state kept as the view's tag: the row's key, its read-only flag, its enabled and
     * clearable flags, and the views to retitle when a count arrives.
     */
    protected static final class GroupListItemCache {

        public HtcListItem2LineTextIcon mListItem2LineText;
        public HtcListItemQuickContactBadge mListItemQuickContactBadge;
        public Bitmap bitmap;
        public int memberCount;

        public HtcImageButton mListItemImageButton;
        public int GroupIsReadOnly;
        public boolean isEnabled = true;
		public boolean canNotClearing=false;

		WeakReference<BrowseGroupsFragment> activityRef;

		GroupItemKey groupItemKey;

		public GroupListItemCache(BrowseGroupsFragment target) {
			activityRef = new WeakReference<BrowseGroupsFragment>(target);
		}

		/**
		 * A null photo keeps the current badge image.
		 */
		public void setGroupPhoto(Drawable photo, boolean isOriginalGroupPhoto) {
			if (photo != null) {
				mListItemQuickContactBadge.getBadge().setImageDrawable(photo);
			}
		}

		/**
		 * Rebuilds the title from the shared count map on the UI thread. Only LOCAL titles go
		 * through the display-name lookup; SIM titles are shown as stored. A missing count leaves
		 * the title without a suffix.
		 */
		public void updateTitleCountByCache() {
			final BrowseGroupsFragment target = activityRef.get();
			if (target != null) {
				if (PERFORCE_TUNNING_DEBUG) {
					Log.v(TAG, "updateTitleByCache");
				}
				Integer value = target.mMemberCountMap.get(groupItemKey);
                int intValue = value != null ? value.intValue() : -1;
                String title = groupItemKey.titleKey;
                if(groupItemKey.kind == GroupItemKind.LOCAL){
                    title = GroupUtils.getDisplayGroupName(target.mAppContext, groupItemKey.titleKey, this.GroupIsReadOnly);
                }
                StringBuffer buffer = new StringBuffer();
                buffer.append(title);
                if (intValue >= 0) {
                    buffer.append(" ").append("(").append(intValue).append(")");
                }
				mListItem2LineText.setPrimaryText(buffer.toString());
			}
        }
    }

    /**
     * AsyncQueryHandler that runs the clear and delete operations. Its completions arrive on the
     * thread that created it, the UI thread, and reach the fragment through a weak reference.
     */
    protected static class QueryHandler extends AsyncQueryHandler {

        protected final WeakReference<BrowseGroupsFragment> mFragment;

        public QueryHandler(BrowseGroupsFragment fragment) {
            super(fragment.getActivity().getContentResolver());
            this.mFragment = new WeakReference<BrowseGroupsFragment>(fragment);
        }

        /**
         * A TOKEN_QUERY_ALL_ITEM_COUNTS message counts every cached group on this handler's thread
         * and marks the list clean. Other messages go to the base class. Nothing is handled after
         * the fragment detaches, including the base class's completions.
         */
        public void handleMessage(Message msg) {

            BrowseGroupsFragment fragment = mFragment.get();
            if (fragment != null && fragment.isAdded()) {
                switch (msg.what) {
                    case TOKEN_QUERY_ALL_ITEM_COUNTS: {
                        fragment.fillupCountHashMap();
						Message freshMsg = fragment.mGroupListHandler.obtainMessage(UPDATE_LIST_MSG);
                        freshMsg.sendToTarget();
                        fragment.mIsDirty = false;
                    };
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }

        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {

            BrowseGroupsFragment fragment = mFragment.get();
            if (fragment != null && fragment.isAdded()) {
                if (token == CLEAR_TOKEN) {

                    GroupItemKey clearItemKey = (GroupItemKey) cookie;

                	try {
                        // A cleared group's count is set to 0 at once, so its row reads "(0)" even
                        // before the requery finishes.
                        fragment.putMemberCountMap(clearItemKey, Integer.valueOf(0));
                    } catch (Exception e) {

                    }
                	
                    //dismiss spin dialog
                    fragment.dismissProgressDialog(); 
                    String clearGroupName = clearItemKey.titleKey;

                    //sync data
                    ContactsUtils.broadcastFavoriteClearIntent(fragment.mAppContext, clearGroupName);

                }
                // Every delete completion, including a plain group delete, requeues the group
                // query with no delay.
                fragment.startQueryTaskToQueue(0);
            }
        }

        /**
         * Only the favorites clear is done as an update. Completions with any other token are
         * ignored.
         */
        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {

            if (token == CLEAR_TOKEN) {

                BrowseGroupsFragment fragment = mFragment.get();
                if (fragment != null && fragment.isAdded()) {
                    GroupItemKey clearItemKey = (GroupItemKey) cookie;
                    String clearGroupName = clearItemKey.titleKey;

                    try {
                        fragment.putMemberCountMap(clearItemKey, Integer.valueOf(0));
                    } catch (Exception e) {

                    }
                    
                   	//dismiss spin dialog
                    fragment.dismissProgressDialog();
                    ContactsUtils.broadcastFavoriteClearIntent(fragment.mAppContext, clearGroupName);
                    fragment.startQueryTaskToQueue(0);    				
                }

            }
        }

        /**
         * No query is started through this handler, so any cursor returned is simply closed.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * In the foreground, a change queues a query 500 ms later, so a burst of changes becomes one
     * requery. In the background it only marks the list dirty for the next resume.
     */
    private void processChange() {
    	if (mIsForegroundActivity) {
            startQueryTaskToQueue(500);
            mIsDirty = false;
    	} else {
    		mIsDirty = true;
    	}
    }
    
    /**
     * Replaces any pending start, so only the latest delay counts. A delay of 0 still runs after
     * messages that are already queued.
     */
    protected void startQueryTaskToQueue(int delayTime) {
    	mGroupListHandler.removeMessages(START_QUERY_TASK_MSG);
		mGroupListHandler.sendEmptyMessageDelayed(START_QUERY_TASK_MSG, delayTime);    	
    }

	/**
	 * This Async-Task will return 3 Cursors.
	 * 1st one is local groups.
	 * 2nd one is SIM1 groups.
	 * 3rd one is SIM2 groups.
	 * 
	 */
    protected static class GroupQueryAsyncTask extends AsyncTask<Boolean, Void, Cursor[]> {
        /**
         * A weak reference, so a task that outlives the fragment does not keep it alive. In that
         * case onPostExecute closes the cursors itself.
         */
        WeakReference<BrowseGroupsFragment> mFragmentRef ;

        public GroupQueryAsyncTask(BrowseGroupsFragment target) {
            mFragmentRef = new WeakReference<BrowseGroupsFragment>(target);
        }

        /**
         * Runs on the UI thread when execute is called. It removes the task from mAsyncQueue and
         * marks the group list as updating, which keeps context menus off until onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            BrowseGroupsFragment fragment = mFragmentRef.get();
            if(fragment != null &&  fragment.isAdded()) {
                fragment.mAsyncQueue.remove(this);

                if (!isCancelled()) {
                    fragment.pauseItemCounterRunning(); 
					fragment.mIsDuringUpdateGroupNameList = true;
                }
            }
        }

		/**
		 * Runs on a worker thread. params[0] is the video call provisioning state; when it is
		 * false, the video call contacts group is filtered out by title.
		 */
		@Override
		protected Cursor[] doInBackground(Boolean... params) {
			if (isCancelled()) {
				return null;
			}
			BrowseGroupsFragment fragment = mFragmentRef.get();
			if (fragment == null || !fragment.isAdded()) {
				return null;
			}
			Activity context = fragment.getActivity();
			if (context == null) {
				return null;
			}

			boolean isVTProvisioning = params[0];
			Cursor returnCursor[] = new Cursor[3];
            Uri simpleUri = HtcContactsContract.Groups.CONTENT_NAME_LIST_URI;
            // An empty selection applies no filter.
            String selection = "";
			if(!isVTProvisioning){
			    // The title is quoted with sqlEscapeString before it goes into the selection.
			    selection = Groups.TITLE + " <> " + DatabaseUtils.sqlEscapeString(Constants.VOLTE_VIDEO_CALL_CONTACTS_GROUP);
			}
			Cursor sim1Cursor = null;
			Cursor sim2Cursor = null;			

			ContentResolver resolver = context.getContentResolver();
			Cursor localGroupCursor = resolver.query(simpleUri, null, selection, null, null);

			// isEnableSIMGroup returns false, so the SIM slots are not queried and their cursors
			// stay null.
			if(isEnableSIMGroup()){
				// Both slots use the same selection, projection and order and differ only in the
				// account type argument. Deleted groups are excluded.
				String simSelection = Groups.ACCOUNT_TYPE + " = ?  AND " + Groups.DELETED + " = 0 ";
				String simOrderBy = "title COLLATE LOCALIZED ASC";
				String[] simProjection = new String[] {
						Groups.TITLE,
						Groups._ID,
						Groups.ACCOUNT_TYPE,
						"group_is_read_only"
				};

				Uri sim1Uri = Groups.CONTENT_URI;
				String[] sim1SelectionArg = new String[]{ "com.htc.contacts.sim"};
				sim1Cursor = resolver.query(sim1Uri, simProjection, simSelection, sim1SelectionArg, simOrderBy);

				Uri sim2Uri = Groups.CONTENT_URI;
				String[] sim2SelectionArg = new String[]{ "com.htc.contacts.sim_slot2"};
				sim2Cursor = resolver.query(sim2Uri, simProjection, simSelection, sim2SelectionArg, simOrderBy);
			}

			returnCursor[0] = localGroupCursor;
			returnCursor[1] = sim1Cursor;
			returnCursor[2] = sim2Cursor;

			return returnCursor;
		}

        /**
         * A null result means the task stopped before querying, so there is nothing to close. A
         * detached fragment cannot take the cursors, so they are closed instead.
         */
        @Override
		protected void onPostExecute(Cursor[] result) {
            if (result == null) {
            	return;
            }
        	BrowseGroupsFragment fragment = mFragmentRef.get();
            Cursor localCursor = result[0];
            Cursor simSlot1Cursor = result[1];
            Cursor simSlot2Cursor = result[2];

            if(fragment != null && fragment.isAdded()) {
                fragment.mIsDirty = false;
                fragment.mIsDuringUpdateGroupNameList = false;
                // The cache lists are rebuilt from the new cursors. mMemberCountMap is kept, so
                // rows can show the last known count until a new one arrives.
                fragment.mGroupCacheList.clear();
                fragment.mValidCacheList.clear();
                if (localCursor!= null){
                    fragment.fillupCountHashMap(GroupItemKind.LOCAL, localCursor);
                }
                if (simSlot1Cursor != null) {
                    fragment.fillupCountHashMap(GroupItemKind.SIM, simSlot1Cursor);
                }
                if (simSlot2Cursor != null) {
                    fragment.fillupCountHashMap(GroupItemKind.SIM2, simSlot2Cursor);
                }
                // The adapters switch to the new cursors only after the caches are filled, so
                // bindView sees the current set of groups.
                fragment.setAdapter(localCursor, simSlot1Cursor, simSlot2Cursor);
                fragment.pauseItemCounterRunning();

                // Only the first result installs the first-pass idler. That idler starts the
                // staggered counting once the UI queue drains.
                if (fragment.isFirstQueryAll) {
                    if (fragment.mFirstQueryIdler != null) {
                        Looper.myQueue().removeIdleHandler(fragment.mFirstQueryIdler);
                    }
                    fragment.mFirstQueryIdler = new FirstQueryAllIdleHandler(fragment);
                    Looper.myQueue().addIdleHandler(fragment.mFirstQueryIdler);
                    fragment.isFirstQueryAll = false;
                }

                if (fragment != null && fragment.mLoadingProgressDialog != null && fragment.mLoadingProgressDialog.isShowing()){
                    fragment.mLoadingProgressDialog.dismiss();
                    fragment.mLoadingProgressDialog = null;
                }
            }else{
            	//Close the Cursor when Fragment is unavailable
                releaseCursor(localCursor);
                releaseCursor(simSlot1Cursor);
                releaseCursor(simSlot2Cursor);
            }
        }

		/**
		 * Closes through the fragment's background closer while the fragment still exists, and
		 * directly on this thread otherwise. Null cursors are ignored.
		 */
		public void releaseCursor(Cursor cursor) {
			BrowseGroupsFragment fragment = mFragmentRef.get();
			if (cursor != null) {
				if (fragment != null) {
					fragment.closeCursorInBackground(cursor);
				} else {
					cursor.close();
				}
			}
		}
    }
    
    // For clean mem pointer prevent leak
    public void removeCallback() {

        // Takes both UI-queue idlers off the queue so neither runs against a destroyed view.
        Looper.myQueue().removeIdleHandler(mRestartItemCountIdleHandler);
        if (mFirstQueryIdler != null) {
            Looper.myQueue().removeIdleHandler(mFirstQueryIdler);
        }
    }

    /**
     * Delays setEnableAndFlush on the count handler until the UI queue is next idle.
     */
    public void triggerUpdateItemCount() {
        Looper.myQueue().removeIdleHandler(mRestartItemCountIdleHandler); // clean up duplicated tasks
        Looper.myQueue().addIdleHandler(mRestartItemCountIdleHandler); 
    }

    /**
     * Runs once per install and resumes the count handler, replaying requests parked during a
     * scroll. It expects mQueryCountHandler to exist when the UI goes idle.
     */
    private MessageQueue.IdleHandler mRestartItemCountIdleHandler = new MessageQueue.IdleHandler() {

        @Override
        public boolean queueIdle() {

            mQueryCountHandler.setEnableAndFlush();

            return false;
        }

    };

    /**
     * Drops the clear-progress dialog reference even when the dialog is no longer showing, then
     * calls cleanManagedDialog for the dialogs registered through manageDialog.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mLoadingProgressDialog != null) {
            if (mLoadingProgressDialog.isShowing()) {
                mLoadingProgressDialog.dismiss();
            }
            mLoadingProgressDialog = null;
        }

		//remove managed dialogs
		cleanManagedDialog();

    }

    /**
     * Tears down roughly in reverse of setup: idlers, the content observer, the count thread and
     * its messages, UI messages, queued tasks, dialogs, adapter cursors, listeners and observers,
     * and finally the service binding.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        removeCallback();
		ContentResolver resolver = mAppContext.getContentResolver();
        if (resolver != null && mContactsContentObserver != null) {
        	resolver.unregisterContentObserver(mContactsContentObserver);
        	mContactsContentObserver = null;
        }
        
        if (mQueryCountThread != null) {
            mQueryCountHandler.removeIdler();          
            mQueryCountHandler.removeMessages(TOKEN_QUERY_ALL_COUNTS);
            mQueryCountHandler.removeMessages(TOKEN_QUERY_ITEM_COUNT);
            mQueryCountHandler.removeMessages(INIT_IDLE_CALLBACK);
            mQueryCountHandler.removeCallbacksAndMessages(null);
            // quit drops the messages still pending. A count that is already running may still
            // post to the UI handler, which ignores it once the fragment is detached.
            mQueryCountThread.quit();
            mQueryCountThread = null;
        }

        if (mQueryHandler != null) {
            mQueryHandler.removeMessages(TOKEN_QUERY_ALL_ITEM_COUNTS);
        }
        if (mGroupListHandler != null) {
            mGroupListHandler.removeMessages(START_QUERY_TASK_MSG);
            mGroupListHandler.removeMessages(START_ITEMCOUNT_MSG_WHEN_UI_IDLE);
            mGroupListHandler.removeMessages(UPDATE_LIST_MSG);
            mGroupListHandler.removeMessages(UPDATE_LIST_ITEM_MSG);
            mGroupListHandler.removeCallbacksAndMessages(null);
        }

        clearGroupQueryTask();

        unregisterForContextMenu(getListView());
        dismissProgressDialog();

        // Release cursors
        if (mCursorAdapter != null) {
            // Passing null swaps out each adapter's cursor and closes the old one through
            // closeCursorInBackground.
            mCursorAdapter.changeCursor(null);
        }
        if (mSIMSlot1CursorAdapter != null) {
            mSIMSlot1CursorAdapter.changeCursor(null);
        }
        if (mSIMSlot2CursorAdapter != null) {
            mSIMSlot2CursorAdapter.changeCursor(null);
        }
        pauseItemCounterRunning();

        getListView().setDeleteAnimationListener(null);
        unregisterFrequencyObserver();
        final HtcListView listView = getListView();
        if(listView != null) {
            if (DEBUG) {
                Log.e(TAG, "BrowseGroupFragment.onDestroyView - listview: " + listView);
            }
            // Remove the list view from the view tree observer's touch mode listeners.
	        ViewTreeObserver observer = listView.getViewTreeObserver();
	        if (observer != null) {
	            // The helper reaches a private field of the observer, so any failure is caught and
	            // logged only under DEBUG.
	            try {
	                Object objectListener = AndroidUndocumentedAPIs.ViewTreeObserverUtils.getFieldOnTouchModeChangeListeners(observer);
	                if (objectListener != null) {
	                    @SuppressWarnings("unchecked")
		    			CopyOnWriteArrayList< ViewTreeObserver.OnTouchModeChangeListener> touchModeListenerArray =
	                        (CopyOnWriteArrayList<ViewTreeObserver.OnTouchModeChangeListener>) objectListener;
	                    if (touchModeListenerArray != null) {
	                        // Loops because the list view may be registered more than once.
	                        while(true == touchModeListenerArray.contains(listView)) {
	                            touchModeListenerArray.remove(listView);
	                        }
	                    }
	                }
	            } catch(Exception e) {
	                if (DEBUG) {
	                    Log.w(TAG, "BrowseGroupsFragment.onDestroyView", e);
	                }
	            }
	            // The list view is also removed as a global layout listener.
	            observer.removeGlobalOnLayoutListener(listView);
	        }
        }
        setListAdapter(null);
        
		if (mListViewOverScrollMode != null) {
			Fragment parentFragment = getParentFragment();
			if (parentFragment != null && parentFragment instanceof BrowseLayerCarouselInterface) {
				((BrowseLayerCarouselInterface) parentFragment).unRegistListViewOverScrollMode(mListViewOverScrollMode);
			}
			mListViewOverScrollMode = null;
		}
		if (DEBUG) {
			Log.i(TAG, "BrowseGroupsFragment.onDestroyView");
		}
		mActionBar=null;
		mActionBarText = null;
        
        //VoLTE: unbind SipPresenceQueryService
		//BEGIN:VOLTE_VT
		if (FeatureUtil.isVoLTE_VT_enable() && mIsVoLTEServiceBound) {
			// Unbinds whenever a bind succeeded, connected or not.
			getActivity().unbindService(mConnection);
			mIsVoLTEServiceBound = false;
			Log.d(TAG, "VoLTE, unbindService for SipPresenceQueryService...");
			mVoLTEService = null;
		}
		/** END:VOLTE_VT **/
    }

    /**
     * Cancels every task still waiting in mAsyncQueue.
     */
    private void clearGroupQueryTask() {
        while (!mAsyncQueue.isEmpty()) {
            // cancel(false) lets a task that is running finish its background work. AsyncTask then
            // calls onCancelled instead of onPostExecute.
            mAsyncQueue.poll().cancel(false);
        }
        mAsyncQueue.clear();
    }

    /**
     * The sync item is always hidden. The help item's visibility is set only when the sync item
     * exists, and help shows only if a help handler is available. The menu is then moved into the
     * footer.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    	MenuItem menuItem = menu.findItem(MENU_SYNC_GROUP);
    	if( menuItem!= null) {
    		menuItem.setVisible(false);
	    	menuItem = menu.findItem(MENU_HELP);
	    	if(menuItem!=null) {
		    	if (ContactsUtils.isHelpAvailable(getActivity())) {
		    		menuItem.setVisible(true);
		    	} else {
		    		menuItem.setVisible(false);
		    	}
	    	}
    	}
        setMoreButtonsToFooter();
        
    }

    /**
     * Unhandled ids go to the base class; handled ones return true.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
        Intent intent;
        switch (item.getItemId()) {
        case MENU_HOME:
            Log.i("ANALYTIC_HtcContacts", "[BrowseGroupsActivity]HtcContactGlanceActivity");
			intent = new Intent();
			intent.setClassName("com.htc.contacts", "com.htc.contacts.HtcContactGlanceActivity");
			startActivity(intent);
            break;
        case MENU_ADD_GROUP:
            Log.i("ANALYTIC_HtcContacts", "[BrowseGroupsActivity]Add group");
            addGroup();
            break;
        case MENU_OPEN_GROUP: {
            Log.i("ANALYTIC_HtcContacts", "[BrowseGroupsActivity]Open group");
            int pos = getSelectedItemPosition();
            // Opens the selected row only when the list maps the selection to a cursor.
            Cursor c = (Cursor) getListView().getItemAtPosition(pos);
            if (c != null) {
                openGroup(c);
            }
            break;
        }
        case MENU_ARRANGE_GROUP:
            Log.i("ANALYTIC_HtcContacts", "[BrowseGroupsActivity]Arrange group");
            launchRearrangeGroups();
            break;
        case MENU_HELP:
			intent = ContactsUtils.getHelpIntent();
            startActivity(intent);
			break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }

        return handled;
    }

	/**
	 * The VIP toggle row is recognized by its string tag. Disabled video call rows ignore clicks,
	 * cursor rows open their group, and rows backed by a view forward the click to that view.
	 */
	@Override
	public void onListItemClick(HtcListView l, View v, int position, long id) {
	    if (v.getTag() instanceof String && ((String) v.getTag()).equals("VIP")) {
            Intent i = new Intent("com.htc.contacts.VIEW_VIP");
            startActivity(i);
	    }else {
            // [BEGIN] VolTE: Disable video call contacts group.		
            if (FeatureUtil.isVoLTE_VT_enable()) {
                if (v.getTag() instanceof GroupListItemCache) {
                    GroupListItemCache cache = (GroupListItemCache) v.getTag();
                    if (!cache.isEnabled) {
                        return;
                    }
                }
            }
            // [END] VolTE: Disable video call contacts group.
	        final Object obj = getListView().getItemAtPosition(position);
            if (obj != null && obj instanceof Cursor) {
                openGroup((Cursor) obj);
            }
			if (obj != null && obj instanceof View) {
				final View view = (View) obj;
				if (view.isClickable()) {
					view.performClick();
				}
			}
	    }
    }

    /**
     * Opens the group editor in insert mode, but only while the fragment is attached.
     */
    protected void addGroup() {
        if(isAdded()){
            Intent intent = new Intent(mAppContext, GroupEditActivity.class);
            intent.setAction(Intent.ACTION_INSERT);
            startActivity(intent);
        }
    }

	/**
	 * Opens the group summary, passing id, title, cursor count and read-only flag as extras.
	 * Missing columns give id -1, count -1 and flag 0. Nothing opens unless the title column
	 * exists.
	 */
	protected void openGroup(Cursor cursor) {
		try {
			int idIdx = cursor.getColumnIndex(Groups._ID);
			int titleIdx = cursor.getColumnIndex(Groups.TITLE);
			int readOnlyIdx = cursor.getColumnIndex("group_is_read_only");
			int summaryIdx = cursor.getColumnIndex("summ_count");
			if (idIdx >= 0 || titleIdx >= 0) {
				long groupId = -1;
				if(idIdx >= 0) {
					groupId = cursor.getLong(idIdx);
				}
				String groupName = null;
				if(titleIdx >= 0) {
					groupName = cursor.getString(titleIdx);
				}
				if( (titleIdx != -1) || (groupName != null)) {
					int groupIsReadonly = 0;
					int counts = -1;

					if (readOnlyIdx >= 0) {
						groupIsReadonly = cursor.getInt(readOnlyIdx);
					}
					if (summaryIdx >= 0) {
						counts = cursor.getInt(summaryIdx);
					}

					Intent intent = new Intent(Intent.ACTION_VIEW).setType("vnd.android.cursor.item/group_name_summary");
					intent.putExtra("GROUP_ID", groupId);
					intent.putExtra("GROUP_NAME", groupName);
					intent.putExtra("summ_count", counts);
					intent.putExtra("group_is_read_only", groupIsReadonly);
					startActivity(intent);
				}
			}
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "openGroup - Database column not found: " + e.toString(), e);
		}
	}
    /**
     * After confirmation, removes every member from the group. The favorites group is cleared by
     * unstarring its contacts through an update; any other group by deleting its membership rows
     * matched by title. Both use CLEAR_TOKEN with the key as cookie, so the completion callbacks
     * zero the count, dismiss the spinner and requery.
     */
    protected void clearGroup(final GroupItemKey itemKey) {
        if (itemKey != null && itemKey.titleKey != null) {
        	Activity activity = getActivity();
        	if (activity == null) {
        		return;
        	}

            Dialog d = new HtcAlertDialog.Builder(activity).setTitle(R.string.GroupClearDialogTitle)
                    .setMessage(R.string.GroupClearDialogText)
                    .setPositiveButton(R.string.va_yes, new DialogInterface.OnClickListener() {
                        @Override
						public void onClick(DialogInterface dialog, int whichButton) {
							try {
	                            Uri uri;
								String selection;
								if (itemKey.titleKey.equals("Favorite_8656150684447252476_6727701920173350445")) {
									// if clear default favorite group, use clear
	                                // favorite group uri.
	                                uri = HtcContactsContract.Contacts.UPDATE_FAVORITE_URI;
	                                ContentValues values = new ContentValues(1);
	                                values.put("starred", 0);
									// Set before the request, so context menus stay off until the
									// requery result arrives.
									mIsDuringUpdateGroupNameList = true;
	                                showProgressDialog();
	                                mQueryHandler.startUpdate(CLEAR_TOKEN, itemKey, uri, values, null, null);
								} else {
	                                uri = Uri.parse("content://com.android.contacts/groups_member/name");
	                                
	                                // The account filter leaves out membership rows from Google
	                                // accounts whose data set is plus. Rows from every other
	                                // account match.
	                                selection = Groups.TITLE + "=" + DatabaseUtils.sqlEscapeString(itemKey.titleKey)
	                                        + " AND  ((accounts.account_type= 'com.google' AND (accounts.data_set is null or accounts.data_set<>'plus')) OR ( accounts.account_type<>'com.google'))";
									mIsDuringUpdateGroupNameList = true;
	                                showProgressDialog();
									mQueryHandler.startDelete(CLEAR_TOKEN, itemKey, uri, selection, null);

	                            }

	                        } catch (Exception e) {
	                            Log.e(TAG, e.toString(), e);
	                        }
	                    }
	                }).setNegativeButton(R.string.va_no, new DialogInterface.OnClickListener() {

                        @Override
						public void onClick(DialogInterface dialog, int whichButton) {
	                    }
	                }).show();
	        manageDialog(d);
        }
	}

    /**
     * After confirmation, deletes every group row whose title matches and broadcasts the change.
     * No spinner is shown. The position recorded earlier drives the list's delete animation once
     * the requery swaps cursors.
     */
    protected void deleteGroup(final GroupItemKey itemKey) {
        if (itemKey != null && itemKey.titleKey != null) {
        	Activity activity = getActivity();
        	if (activity == null) {
        		return;
        	}

            Dialog d = new HtcAlertDialog.Builder(activity)
                    .setTitle(R.string.GroupRemoveDialogTitle)
                    .setMessage(R.string.GroupRemoveDialogText)
                    .setPositiveButton(R.string.va_yes, new DialogInterface.OnClickListener() {
                        @Override
						public void onClick(DialogInterface dialog, int whichButton) {
                            try {
	                    	    String groupName = itemKey.titleKey;
                                String selection = ContactsUtils.getEqualWhereString(Groups.TITLE, groupName);
								// Rows whose sortorder is negative, other than -5, are not
								// deleted.
								selection += " AND (sortorder >=0 or sortorder=-5) ";
								mIsDuringUpdateGroupNameList = true;
	                            mQueryHandler.startDelete(DELETE_TOKEN, null, Groups.CONTENT_URI, selection, null);
	                            // The broadcast is sent as soon as the delete is started, not when
	                            // it completes.
	                            ContactsUtils.broadcastFavoriteChangeIntent(mAppContext, "", groupName);
							} catch (Exception e) {
	                    	    Log.e(TAG, e.toString(), e);
							}
                        }
                    }).setNegativeButton(R.string.va_no, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Choosing No forgets the position recorded for the delete animation.
							mRemovedIndexList.clear();
						}
					}).show();

            manageDialog(d);
        }
    }

    /**
     * Throws IllegalArgumentException when the id, title or read-only column is missing. Those
     * three values become the editor's extras.
     */
    protected void doEditGroup(Cursor cursor) {
        final long groupId = cursor.getLong(cursor.getColumnIndexOrThrow(Groups._ID));
        final String groupName = cursor.getString(cursor
                .getColumnIndexOrThrow(Groups.TITLE));
        final int groupIsReadOnly = cursor.getInt(cursor.getColumnIndexOrThrow("group_is_read_only"));

        Intent intent = new Intent().setClassName(mAppContext, GroupEditActivity.class.getName());
        intent.setAction(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/group_name_summary");
        intent.putExtra("GROUP_ID", groupId);
        intent.putExtra("GROUP_NAME", groupName);
        intent.putExtra("group_is_read_only", groupIsReadOnly);
        startActivity(intent);
    }

	/**
	 * Returns -1 for unknown. SIM groups are counted by id, as the number of membership data rows
	 * for that id. Local groups are counted by title, through a count URI whose single summ_count
	 * column holds the total. For a SIM group with id 7 and three members, the data query returns
	 * three rows, so the result is 3.
	 */
	private int obtainMemberCount(ContentResolver resolver, GroupItemKind kind, String name, long id) {
		if (resolver == null) {
			return -1;
		}
		// A title is usable only if it is non-empty and has a visible character. With neither a
		// usable title nor a non-negative id, there is nothing to look up.
		boolean titleIsAvailable = !TextUtils.isEmpty(name) && TextUtils.isGraphic(name);
		if (!titleIsAvailable && id < 0) {
			return -1;
		}
		if (GroupItemKind.SIM == kind || GroupItemKind.SIM2 == kind) {
			if (id < 0) {
				return -1;
			}
			Uri queryUri = ContactsContract.Data.CONTENT_URI;
			String[] projection = new String[] { ContactsContract.Data.CONTACT_ID };
			String selection = "mimetype = ? AND data1 = ?  ";
			String[] selectionArg = new String[] { "vnd.android.cursor.item/group_membership", Long.toString(id) };
			Cursor c = resolver.query(queryUri, projection, selection, selectionArg, null);
			int sizeOfCursor = -1;
			if (c != null) {
				try {
					sizeOfCursor = c.getCount();
				} finally {
					c.close();
				}
			}
			return sizeOfCursor;
		}
		if (TextUtils.isEmpty(name)) {
			return -1;
		}
        Uri uri = ContactsContract.AUTHORITY_URI;
        // The title is appended as an encoded path segment.
        Uri queryUri = Uri.withAppendedPath(uri, "groups_name_count")
                .buildUpon().appendPath(name).build();
        String[] projection = new String[] {"summ_count" };

        Cursor c = resolver.query(queryUri, projection, null, null, null);
        int sizeOfCursor = -1;
        if (c != null) {
            try {
                // An empty result leaves -1.
                if (c.moveToFirst())
                    sizeOfCursor = c.getInt(0);
            } finally {
                c.close();
            }
        }
        return sizeOfCursor;
    }

    /**
     * Counts one group on the calling thread, which is the count thread for QueryCountHandler's
     * messages. A success is recorded in both the count map and the valid list. A blank or
     * non-graphic title returns -1 without a query, even for a SIM group that has an id.
     */
    private int fillupCountHashMap(GroupItemKey item) {

        Activity activity = getActivity();
        if (activity == null) {
            return -1;
        }

        if (item == null) {
            return -1;
        }
        String name = item.titleKey;
        long id = item.idKey;
        int counts = -1;

        if (TextUtils.isEmpty(item.titleKey) || !TextUtils.isGraphic(item.titleKey)) {
            return -1;
        }
        ContentResolver resolver = activity.getContentResolver();

        counts = obtainMemberCount(resolver, item.kind, name, id);

        if (counts >= 0) {
            mMemberCountMap.put(item, counts);
            mValidCacheList.put(item, new GroupItemKey[]{item});
        }

        return counts;
    }

    /**
     * first time query all, ListView showed with same time ,  use this interface to query count of all items
     */
    private void fillupCountHashMap() {

        // Counts every cached group in one pass on the calling thread and records each success in
        // both maps.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        ContentResolver resolver = activity.getContentResolver();
        if (PERFORCE_TUNNING_DEBUG) {
            Log.v(TAG, "fillupCountHashMap E : ");
        }
        long startTime = System.currentTimeMillis();
        for (GroupItemKey key : mGroupCacheList.keySet()) {
			GroupItemKey item = mGroupCacheList.get(key)[0];
            // Uses the cache key's kind with the stored item's title and id. Both are the same
            // object as written by fillupCountHashMap(kind, cursor).
            int count = obtainMemberCount(resolver, key.kind, item.titleKey, item.idKey);
            if (count >= 0) {
                mMemberCountMap.put(item, count);
                mValidCacheList.put(item, new GroupItemKey[]{item});
            }

        }
        long endTime = System.currentTimeMillis();
        if (PERFORCE_TUNNING_DEBUG) {
            Log.v(TAG, "fillupCountHashMap X : timer:  " + (endTime - startTime));
        }

    }

    /**
     * Records one key per cursor row in mGroupCacheList, with the row's real id. Rows with the
     * same kind and title collapse into one entry.
     */
    private void fillupCountHashMap(GroupItemKind kind, Cursor c) {

		if (c==null||c.isClosed()) {
			return;
		}

		// The cursor must carry both the title and the id column, because each row is read at
		// these indexes.
		int titleIdx = c.getColumnIndex(Groups.TITLE);
        int idIdx = c.getColumnIndex(Groups._ID);

        if (c.moveToFirst()) {
            do {
				String name = c.getString(titleIdx);
				long id = c.getLong(idIdx);
                final GroupItemKey item = new GroupItemKey(kind, name, id);
				mGroupCacheList.put(item, new GroupItemKey[] { item });
            } while (c.moveToNext());
        }
        // Leaves the cursor before its first row, so the adapter that gets it next starts from
        // that position.
        c.moveToPosition(-1);
    }

    /**
     * Only successful smart-group edits and rearranges mark the list dirty. The requery happens at
     * the next tab resume.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (Activity.RESULT_OK == resultCode && (RESULT_EDIT_SMART_GROUP == requestCode || RESULT_REANRRAGE == requestCode)) {
    		mIsDirty = true;
    	} else {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }

    /**
     * Storing a count also marks the key valid, so a cleared group with count 0 is included in the
     * first-pass seed.
     */
    public void putMemberCountMap(GroupItemKey item, Integer count) {
        mMemberCountMap.put(item, count);
        mValidCacheList.put(item, new GroupItemKey[]{item});
    }

    /**
     * The first call builds the merged adapter and its sections; later calls only swap cursors
     * into the existing adapters. Sections are added in the order local, SIM1, SIM2.
     */
    protected void setAdapter(Cursor cursor, Cursor simSlot1Cursor, Cursor simSlot2Cursor) {
    	boolean isNeedToAdd = false;
        if (mMainListAdapter == null) {
            mMainListAdapter = new ScrollListenableGroupListAdapter();
            isNeedToAdd = true;
        }

		if (mCursorAdapter == null) {
			mCursorAdapter = new GroupListItemAdapter(mAppContext, 0, cursor);
			// The local adapter is wrapped in a LinearExpandableListAdapter before being added.
			// The SIM adapters are added directly.
			mMainListAdapter.add(new LinearExpandableListAdapter(mCursorAdapter));
		} else {
			mCursorAdapter.changeCursor(cursor);
		}

		if (isEnableSIMGroup()) {
			if (mSIMSlot1CursorAdapter == null) {
				mSIMSlot1CursorAdapter = new GroupListSIMItemAdapter(mAppContext, 0, simSlot1Cursor);
				mMainListAdapter.add(mSIMSlot1CursorAdapter);
			} else {
				mSIMSlot1CursorAdapter.changeCursor(simSlot1Cursor);
			}
			if (mSIMSlot2CursorAdapter == null) {
				mSIMSlot2CursorAdapter = new GroupListSIMItemAdapter(mAppContext, 0, simSlot2Cursor);
				mMainListAdapter.add(mSIMSlot2CursorAdapter);
			} else {
				mSIMSlot2CursorAdapter.changeCursor(simSlot2Cursor);
			}
		} else {
			if (mCursorAdapter != null) {
				// With SIM groups off, the local section's header is forced hidden.
				mCursorAdapter.forceHeaderHide(true);
			}
		}
        if (isNeedToAdd) {
            // The list adapter and the scroll listener are set only once, when the merged adapter
            // is created.
            setListAdapter(mMainListAdapter);
            getListView().setOnScrollListener(mMainListAdapter);
        }
    }

    /**
     * Does nothing while a thread exists. Otherwise it clears the released flag and starts a
     * background-priority thread with a new handler, whose first message installs that thread's
     * idle handler.
     */
    private void setupQueryCountThread() {
		if (mQueryCountThread == null) {
			isQueryCountThreadReleased = false;
			mQueryCountThread = new HandlerThread("QueryGroupCountThread", Process.THREAD_PRIORITY_BACKGROUND);
            mQueryCountThread.start();
            Looper looper = mQueryCountThread.getLooper();
            mQueryCountHandler = new QueryCountHandler(looper, this);
            mQueryCountHandler.sendEmptyMessage(INIT_IDLE_CALLBACK);
        }
    }

    /**
     * Marks the thread as released first, so updateItem calls on the old handler park their
     * requests. It then clears that handler's messages and quits the thread.
     */
    private void releaseQueryCountThread() {
        if (mQueryCountThread != null) {
            isQueryCountThreadReleased = true;
            mQueryCountHandler.removeIdler();
            mQueryCountHandler.removeCallbacksAndMessages(null);
            mQueryCountThread.quit();
            mQueryCountThread = null;
        }
    }

    /**
     * Cancels queued tasks, refreshes the provisioning state from the service when the video call
     * behavior applies, and starts a task with that state. If the service has not connected yet,
     * the flag lets onServiceConnected start another query once it does.
     */
    private void startGroupQueryTask() {
        clearGroupQueryTask(); // important

        final GroupQueryAsyncTask task = new GroupQueryAsyncTask(this);
        
		// BEGIN:VOLTE_VT
		// Get provisioning state before starting the query
		if (FeatureUtil.isVoLTE_VT_enable() && FeatureUtil.isVzWEABBehavior()) {
			try {
				if (mVoLTEService != null) {
					mVtProvisioning = mVoLTEService.isVideoCallProvisioned() && mVoLTEService.isVolteProvisioned() ? true : false;
					mIsNotBindReadyWhenQuery = false;
				} else {
					mIsNotBindReadyWhenQuery = true;
				}
			} catch (RemoteException e) {
			}
		}
		// END:VOLTE_VT
        
        mAsyncQueue.add(task);
		// Added to the queue before execute, and onPreExecute removes it again during execute.
		task.execute(new Boolean[] { mVtProvisioning });
    }

    /**
     * Always returns false, so the SIM queries and SIM sections are skipped everywhere.
     */
    private static boolean isEnableSIMGroup() {
    	return false;
    }

    @Override
    protected boolean isMenuFooterEnable() {
        return true;
    }

    /**
     * Filled lazily by getFooterButtons with one add button, then reused.
     */
    private ArrayList<HtcFooterButton> mFooterButtons =
        new ArrayList<HtcFooterButton>(1);

    @Override
    public HtcFooterButton getMenuButton() {
        Activity activity = getActivity();
        return activity == null ? null : getMoreFooterButtonByMenu(activity);
    }

    @Override
    public ArrayList<HtcFooterButton> getFooterButtons() {
        // Create the list for the first time
        Activity activity = getActivity();
        // The list is filled only once, on the first call made while an activity is attached.
        if (mFooterButtons.size() == 0 && activity != null) {
            HtcFooterButton addGroupFooter = new HtcFooterButton(activity);
            addGroupFooter.setOnClickListener(mAddGroupListener);
            addGroupFooter.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_add_group));
            addGroupFooter.setText(R.string.htccontacts_footer_add);
            addGroupFooter.setImageResource(ResourcesUtils.ButtonIcon.getFooterButtonAddIcon());
            mFooterButtons.add(addGroupFooter);
        }
        return mFooterButtons;
    }

    protected View.OnClickListener mAddGroupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doAddAction();
        }
    };

    /**
     * Opens the rearrange screen with a request code, so a successful rearrange marks the list
     * dirty.
     */
    protected View.OnClickListener mEditGroupListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            launchRearrangeGroups();
        }
    };

    /**
     * Shared by the footer button and the floating add button.
     */
    protected void doAddAction() {
        addGroup();
    }

    /**
     * Started for a result under RESULT_REANRRAGE, which onActivityResult checks.
     */
    private void launchRearrangeGroups() {
        //Launch the arrange order activity
        final Intent intent = new Intent("com.htc.contacts.ARRANGE_ORDER");
        intent.setType(Groups.CONTENT_TYPE);
        startActivityForResult(intent, RESULT_REANRRAGE);
    }

    /**
     * Auto initialize the predefine group drawables.
     * 
     */
    private void initPredefineGroupIconMap() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
		mDefaultPhotoDrawable = activity.getDrawable(ResourcesUtils.DefaultIcon.getGroupIcon());
		// Cleared first, so a repeated call leaves no stale entries.
		mPredefinedGroupDrawableMap.clear();
        HashMap<String, Integer> resMap = ContactsUtils.getDefaultGroupIconResourceMap();
        for (String title : resMap.keySet()) {
            if (resMap.containsKey(title)) {
                int id = resMap.get(title);
				Drawable d = activity.getDrawable(id);
				mPredefinedGroupDrawableMap.put(title, d);
            } else {
				mPredefinedGroupDrawableMap.put(title, mDefaultPhotoDrawable);
            }
        }
    }

    /**
     * Spinner shown while a clear runs. The clear completions, the tab pause, onStop and
     * onDestroyView dismiss it.
     */
    private HtcProgressDialog mLoadingProgressDialog;

    /**
     * Shows at most one spinner: a call while one already exists does nothing. The spinner is
     * indeterminate and cannot be canceled.
     */
    private void showProgressDialog() {
    	Activity activity = getActivity();
    	if (activity == null) {
    		return;
    	}
        if (mLoadingProgressDialog == null) {

            String displayStr = this.getString(R.string.va_wait);
            mLoadingProgressDialog = HtcProgressDialog.show(activity, null, displayStr, true, false);
        }
    }

    /**
     * If the dialog is no longer showing, the reference is kept.
     */
    private void dismissProgressDialog() {
        if (mLoadingProgressDialog != null && mLoadingProgressDialog.isShowing()) {
            mLoadingProgressDialog.dismiss();
            mLoadingProgressDialog = null;
        }
    }

	/**
	 * Registers at most one observer. A frequency config change only marks the list dirty, so the
	 * refresh waits for the next tab resume.
	 */
	private void registerFrequencyObserver() {
		PeopleApp peopleApp = PeopleApp.getInstance();
		if (peopleApp != null) {
			FrequencyObservable observable = peopleApp.getFrequencyObservable();
            if (mFrequencyConfigObserver == null) {
            	mFrequencyConfigObserver = new FrequencyConfigObserver(this);
            	observable.registerObserver(mFrequencyConfigObserver);
			}
		}
	}

	/**
	 * Unregisters and forgets the observer, so a later registration creates a new one.
	 */
	private void unregisterFrequencyObserver() {
		PeopleApp peopleApp = PeopleApp.getInstance();
        if (peopleApp != null) {
			FrequencyObservable observable = peopleApp.getFrequencyObservable();
            observable.unregisterObserver(mFrequencyConfigObserver);
            mFrequencyConfigObserver = null;
        }
    }

	private FrequencyConfigObserver mFrequencyConfigObserver;

	private static class FrequencyConfigObserver extends FrequencyObserver<BrowseGroupsFragment> {

		public FrequencyConfigObserver(BrowseGroupsFragment target) {
			super(target);
		}

		/**
		 * Only sets mIsDirty; the list is requeried at the next tab resume.
		 */
		@Override
		public void onFrequencyConfigChanged(BrowseGroupsFragment activity) {
			activity.mIsDirty = true;
		}
	}

	/**
	 * to check the VT is provisioned
	 * */
	private boolean isVideoCallProvisioned(){
	    // False when the service is not connected or the call fails.
	    boolean isVideoCallProvisioned = false;
	    if(mVoLTEService!=null){
	        try{
	            isVideoCallProvisioned = mVoLTEService.isVideoCallProvisioned();
	        }catch (RemoteException e) {
	            Log.d(TAG, "RemoteException");
	        }
	    }
	    return isVideoCallProvisioned;
	}
	
	 /**
	  * Set when a query ran before the presence service connected, so that query used the
	  * provisioning state held at the time.
	  */
	 private boolean mIsNotBindReadyWhenQuery = false;
	 /**
	  * Tracks the presence service binding. The proxy is stored on connect and cleared on
	  * disconnect.
	  */
	 private ServiceConnection mConnection = new ServiceConnection() {

	        public void onServiceDisconnected(ComponentName className) {
	            Log.d(TAG, "VoLTE, onServiceDisconnected");
	            mVoLTEService = null;
	        }

            // If the activity is finishing, the binding is dropped at once. Otherwise the proxy is
            // stored and, if a query already ran without it, a new query runs with the current
            // provisioning state.
            public void onServiceConnected(final ComponentName className, final IBinder service) {
                Log.d(TAG, "VoLTE, onServiceConnected, ComponentName: " + className.getClassName());
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                if (activity.isFinishing()) {
                    activity.unbindService(mConnection);
                    mIsVoLTEServiceBound = false;
                } else {
                    mVoLTEService = ISipPresenceQueryService.Stub.asInterface(service);
                    if (mVoLTEService != null && mIsNotBindReadyWhenQuery) {
                        startGroupQueryTask();
                        mIsNotBindReadyWhenQuery = true;
                    }
                }
            }
	 };

}
