/*
 * Keeps an in-memory cache of contacts, phone-number keys, call logs and the VIP, private and
 * do-not-disturb contact sets, and serves lookups and paged search results from it through the
 * IDialerService binder. The cache is loaded from the contacts provider on one background
 * HandlerThread. Each reload or edit is posted to WorkingHandler as a message code. The handler
 * fills the static ...Buf maps, usually starting from a shallow clone of the live ...Map, then
 * sorts call logs and contacts and rebuilds the mRefCallLog1, mRefCallLog2 and mRefContacts
 * reference arrays; it swaps the buffers into the live maps and refills mReference and mRefFilter
 * inside mCacheUpdateLock, and notifyCacheUpdate then tells the registered UI handler and
 * schedules a delayed broadcast. Broadcast callbacks for time, date, SIM, dock and Wi-Fi calling
 * refresh date strings and the voicemail number, and for the HTC_J15 CID the number-key length,
 * which depends on the SIM MCC.
 */
package com.htc.dialerservice;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.smartdialer.utils.FileUtils;
import com.daltedex.smartdialer_oem_module.sdk.IYPJSonDownloadCallback;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.dialerservice.telephony.WrapTelephonyManager;
import com.htc.dialerservice.util.AndroidUndocumentedAPIs;
import com.htc.dialerservice.util.Constants;
import com.htc.dialerservice.util.DialerUtils;
import com.htc.dialerservice.util.DualModeUtil;
import com.htc.dialerservice.util.FeatureUtil;
import com.htc.dialerservice.util.HtcNonPublicAPIs;
import com.htc.dialerservice.util.LogUtils;
import com.htc.dialerservice.util.SearchableCallLogUtils;
import com.htc.htcdialer.util.SearchableContactUtils;
import com.htc.htcdialer.util.TimeUtils;
import com.htc.dialerservice.util.TouchPalUtils;
import com.htc.dialerservicelib.SearchableCallLog;
import com.htc.dialerservicelib.SearchableContactData;
import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.dialerservicelib.SearchablePhone;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.service.dialer.ContactData;
import com.htc.service.dialer.IDialerService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Implements the DialerBroadcastListener callbacks further down and is handed to
 * DialerServiceBroadcastReceiver in onCreate; it is also registered as the download callback in
 * copyAndInitTouchPal once that service initialises.
 */
public class DialerService extends Service implements DialerBroadcastListener , IYPJSonDownloadCallback{
    /**
     * System property that, when it reads 1, makes isExtraLowMemoryProject return true without
     * looking at the version string.
     */
    public static final String EXTRA_LOW_MEMORY_PROJECT = "debug.extra_low_memory_project";
	private final static String TAG = "DialerService_APK";
	
	public static final String TMOClient_NUMBER_GROUP_ID = "data14";
	
	/**
	 * Shared-preference key in com.htc.htcdialer_preferences that LOAD_FIRST resets to 0 after
	 * initDialerCache returns.
	 */
	private final String CORRUPT_COUNT = "corrupt_count";
	
	public static final boolean ENABLE_LOAD_EMAIL = false;
	
	private static final boolean SECURITY_DEBUG = false;
	
	/**
	 * Static, so a second onCreate finds the thread already set and skips all setup; mHandler is
	 * the WorkingHandler on this thread's looper, and posting every cache load and edit to it
	 * keeps them serialized.
	 */
	private static HandlerThread mThread = null;
	private static Handler mHandler = null;
	/**
	 * UI handler set by registerHandler; notifyCacheUpdate sends it Constants.UI.MSG_CACHE_READY.
	 * unregisterHandler leaves this reference in place and only turns notifications off.
	 */
	private static Handler mRegisteredHandler = null;
	/**
	 * Stays null until LOAD_DB obtains it; until then handleMessage drops every message other than
	 * LOAD_DB.
	 */
	private static ContentResolver mContentResolver = null;
	/**
	 * Delays in ms: WAIT_TIME_UI before the UI cache-ready message, WAIT_TIME_SHORT for
	 * LOAD_FIRST, name-pattern, call-log-time and call-log reloads, WAIT_TIME_DB between LOAD_DB
	 * retries, WAIT_TIME_LONG for contact-event batching, VIP reloads and the pause between query
	 * retries.
	 */
	private static long WAIT_TIME_UI = 100;
	private static final long DEFAULT_MY_CONTACT_CARD_ID = 1;
	/**
	 * Refreshed from TelephonyManager by updateVMNum on create, on SIM loaded and on
	 * voicemail-change events; set to null when the SIM is reported absent.
	 */
	public static String mVoiceMailNumber;
	private static long WAIT_TIME_SHORT = 200;
	private static long WAIT_TIME_LONG = 1000;
	private static long WAIT_TIME_DB = 1000;
	private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
	
	/**
	 * Sizes mRefCallLog1 and mRefCallLog2 (501 slots each, one extra for the title row) and is the
	 * initial capacity of the call-log buffer on a full load.
	 */
	public static final int CALLLOG_CACHE_LIMIT = 500;
	private static final int CONTACT_CACHE_UNITS = 1000;
	/**
	 * 7000: the row count at which loadContacts stops; mRefContacts gets 2 * 7000 + 2 slots so the
	 * favorites pass and the all-contacts pass each fit with their title row.
	 */
	public static final int CONTACT_CACHE_LIMIT = CONTACT_CACHE_UNITS * 7;
	/**
	 * Capacity for mReference and mRefFilter: 500 + 7000 * 2 = 14500 with merged contacts, or 500
	 * + 7000 * 5 = 35500 otherwise. With the +3 added at the fields, 14503 exactly covers
	 * mRefFilter's worst case of 501 frequent call-log rows plus 14002 contact rows.
	 */
	private static final int CACHE_DECLARE_SIZE = CALLLOG_CACHE_LIMIT + CONTACT_CACHE_LIMIT * (FeatureUtil.isEnableMergeContact() ? 2 : 5);
	
	/**
	 * retryQuery makes at most this many query attempts before returning null.
	 */
	private static final int MAX_RETRY_QUERY_TIMES = 5;
	
	/**
	 * startLoadListResult returns only this many results; the rest stay in mOriginalResult for
	 * loadNextQueryData and loadSingleQueryData.
	 */
	private static final int PARTIAL_LOAD_BOUND_FIRST_TIME = 50;
	
	/**
	 * Bits OR-ed into getCallManagerInfo's result: 1 send-to-voicemail, 2 VIP, 4 (this mask)
	 * do-not-disturb set, 8 (CAN_PRIVATE_MASK) private set.
	 */
	private static final int CAN_DISTURB_MASK = 4;
	private static final int CAN_PRIVATE_MASK = 8;
	
	//The entity ID to distinguish the faked callog that is produced from dialer UI.
	//The real entity ID will be filled in after actually insert dialer record into database.
	private static final long FAKE_ID_BASE = 9223372036854765807L;
	
	/**
	 * Default suffix length for number keys in getNumberKey, taken from
	 * HtcWrapPhoneNumberUtils.getHtcMinMatch(); when it is 11 some numbers are cut to 8 instead.
	 */
	private static final int MAX_NUMBER_KEY_LENGTH = HtcNonPublicAPIs.HtcWrapPhoneNumberUtils.getHtcMinMatch();
	
	/**
	 * When ENABLE_MESSAGE_PREFIX_FILTER is on, getNumberKey keeps the whole stripped number, with
	 * no suffix cut, if it is longer than five characters and starts with MESSAGE_PREFIX_FILTER.
	 * The other two prefixes select an 8-character key when the minimum match is 11.
	 */
	private static final String MESSAGE_PREFIX_FILTER = "12520";
	private static final String MESSAGE_PREFIX_FILTER_EIGHT_EIGHT = "886";
	private static final String MESSAGE_PREFIX_FILTER_ZERO_ZERO = "00";
	private final static boolean ENABLE_MESSAGE_PREFIX_FILTER = FeatureUtil.isEnableMessagePrefixFilter();
	
	/**
	 * Call-log type left out of loadCallLogs and ignored by insertCallLog when one-key multi-call
	 * is supported.
	 */
	private static int VOICE_PARTY_TYPE = 1000 ;
    /**
     * Message codes for WorkingHandler covering the yellow-page contacts, call-log number labels
     * and the network-access preferences.
     */
    private static final int UPDATE_YELLOW_PAGE_CONTACT = 15;
    private static final int UPDATE_TOUCHPAL_SHOP_INITIAL_DONE = 11;
    private static final int UPDATE_SHOW_NETWORK_DIALOG = 16;
    private static final int UPDATE_DALTEDEX_NETWORKSEARCH = 14;
    private static final int UPDATE_TOUCHPAL_NUMBER_LABEL_CNAME = 13;
    private static final int UPDATE_TOUCHPAL_NUMBER_LABEL = 12;
    
    private static final String HTC_J15 = "HTC__J15";
    private static final String LEBANON_MCC = "415";
	
	/**
	 * Message codes for the cache life cycle: LOAD_DB gets the resolver and chains to LOAD_FIRST,
	 * LOAD_FIRST and LOAD_ALL run a full initDialerCache, and the rest run the partial updates in
	 * handleMessage.
	 */
	private static final int LOAD_DB = 0;
	private static final int LOAD_FIRST = 1;
	private static final int LOAD_ALL = 2;
	private static final int LOAD_CALLLOG = 3;
	private static final int LOAD_UPDATE = 4;
	private static final int LOAD_NAME_PATTERN = 6;
	private static final int LOAD_INSERT_CALLLOG = 7;
	private static final int LOAD_VIP = 8;
	private static final int NOTIFY_CONTACT_CACHE_CHANGE = 9;
	private static final int UPDATE_CALL_LOG_TIME = 10;
	
	/**
	 * Event kinds stored in mUpdateInfo. Only DELETE leaves the id out of the reload list, so a
	 * deleted contact is just removed from the buffers.
	 */
	private static final int UPDATE_CONTACT_TYPE_INSERT = 0;
	private static final int UPDATE_CONTACT_TYPE_DELETE = 1;
	private static final int UPDATE_CONTACT_TYPE_MODIFY = 2;
	/**
	 * Largest number of contact events handled in one updateContacts run. It is also the backlog
	 * size at which LOAD_UPDATE processes a batch without waiting for the queue to go quiet.
	 */
	private static final int UPDATE_LIMIT = 100;
	
	/**
	 * Pending contact events keyed by contact id, in insertion order; notifyUpdateContact removes
	 * and then re-puts an id, so a repeated event moves it to the end with the latest type. It is
	 * guarded by synchronizing on the map itself, not on mCacheUpdateLock.
	 */
	private static final LinkedHashMap<Long, Integer> mUpdateInfo = new LinkedHashMap<Long, Integer>();
	
	/**
	 * Set to true while insertCallLog and the number-label updates rebuild the call-log buffer,
	 * and back to false at their end.
	 */
	public static boolean isCacheUpdating = false;
	
	/**
	 * 24 * 60 * 60 * 1000 ms, used to find the next local midnight.
	 */
	public static final long oneDayMillis = 86400000;
	
	/**
	 * Last parameter passed to one of the search request types in accessCache.
	 */
	static String pattern = null;
	
	/**
	 * Set by notifyCacheUpdate when the cache-ready message is not sent to a UI handler, so the
	 * change is recorded.
	 */
	public static boolean hasDataUpdateInBackground = false;
	
	/**
	 * Runs the cache loads and updates on mThread's looper one message at a time, which is what
	 * lets the static ...Buf fields be filled without locks; only the final swap into the live
	 * maps takes mCacheUpdateLock.
	 */
	private class WorkingHandler extends Handler {
		
		public WorkingHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			try{
				int msgType = msg.what;
				
				if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag && msgType != LOAD_UPDATE) {
					Log.d(TAG, "msg = " + msgType);
				}
	
				// Until LOAD_DB has stored a ContentResolver, other messages are discarded rather
				// than re-queued, and those events are not replayed later.
				if (msgType != LOAD_DB && (mContentResolver == null)) {
					if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
						Log.d(TAG, "Database is not ready !!");
					}
					return;
				}
				
				switch (msgType) {
				case LOAD_DB:
					// Cleared before the reload, so accessCache refuses search requests until a
					// full load or update batch sets it again.
					isPreloadDone = false;
					mContentResolver = getContentResolver();
					// With no resolver yet, LOAD_DB tries again after WAIT_TIME_DB (1000 ms);
					// otherwise the full load starts after 200 ms.
					if (mContentResolver == null) {
						mHandler.sendMessageDelayed(
								mHandler.obtainMessage(LOAD_DB), WAIT_TIME_DB);
					} else {
						mHandler.sendMessageDelayed(
								mHandler.obtainMessage(LOAD_FIRST),
								WAIT_TIME_SHORT);
					}
					break;
					
				case LOAD_FIRST:
					// Full load, then CORRUPT_COUNT is reset to 0 with an asynchronous apply.
					initDialerCache();
					
					SharedPreferences pref = getSharedPreferences("com.htc.htcdialer_preferences", Context.MODE_PRIVATE);
					if(pref != null)
					{
	                    SharedPreferences.Editor editor = pref.edit();
	                    editor.putInt(CORRUPT_COUNT, 0);
	                    editor.apply();
					}

					break;

				case LOAD_ALL:
					// Same full load as LOAD_FIRST, without touching the preference.
					initDialerCache();
					break;
					
				case LOAD_CALLLOG:

					updateCallLog();
					
					break;
					
				case LOAD_UPDATE:
					
					// Debounce: each contact event posts LOAD_UPDATE 1000 ms later, so among
					// events that arrive close together only the last queued message finds no
					// other LOAD_UPDATE pending and runs the batch. A backlog of 100 or more runs
					// at once. For example, 3 edits 200 ms apart post 3 messages, and only the
					// third calls updateContacts.
					if (mUpdateInfo.size() >= UPDATE_LIMIT 
							|| (mUpdateInfo.size() > 0 && !mHandler.hasMessages(LOAD_UPDATE))){
						updateContacts();
					}
					
					break;
					
				case LOAD_NAME_PATTERN:
					updateNamePattern();
					break;
					
				case LOAD_INSERT_CALLLOG:
					insertCallLog((SearchableCallLog) msg.obj);
					break;
				
				case LOAD_VIP:
					// Skipped while a later LOAD_VIP is still queued, so a burst of VIP changes
					// reloads the set once.
					if (!mHandler.hasMessages(LOAD_VIP)){
						loadVip();
					}
					break;
					
				case NOTIFY_CONTACT_CACHE_CHANGE:
					// Delayed broadcast scheduled by notifyCacheUpdate after the cache changed.
					Intent intent = new Intent("com.htc.htcdialer.CONTACT_CACHE_CHANGE");
					sendBroadcast(intent);
					break;
					
				case UPDATE_CALL_LOG_TIME:
					updateCallLogTime();
					break;
				case UPDATE_TOUCHPAL_SHOP_INITIAL_DONE:
				case UPDATE_YELLOW_PAGE_CONTACT:
				    Log.v(TAG,"load touch pal start");
				    // When the feature is supported, the shop-initialisation message first copies
				    // the network-access preference into TouchPalUtils; both codes then reload the
				    // yellow-page contacts.
				    if(FeatureUtil.isSupportTouchPal(getApplicationContext())){
				        if(UPDATE_TOUCHPAL_SHOP_INITIAL_DONE == msgType){
				            TouchPalUtils.setNetworkAccessibleFromPreference(getApplicationContext());
				        }
				        updateTouchPalContacts();
				    }
                    Log.v(TAG,"load touch pal end");
				
                    break;
                case UPDATE_TOUCHPAL_NUMBER_LABEL:
                case UPDATE_TOUCHPAL_NUMBER_LABEL_CNAME:
                    // The payload is a SearchableCallLog built by the binder only to carry id,
                    // numberLabel and cname; any other payload type is ignored.
                    if(SearchableCallLog.class.isInstance(msg.obj)){
                        SearchableCallLog scl = (SearchableCallLog) msg.obj;
                        if(UPDATE_TOUCHPAL_NUMBER_LABEL == msgType){
                            updaeCallLogNumberLabel(scl.id, scl.numberLabel);
                        }
                        else if((UPDATE_TOUCHPAL_NUMBER_LABEL_CNAME == msgType)){
                            updaeCallLogNumberLabelCName(scl.id, scl.numberLabel, scl.cname);
                        }
                    }
                    break;
                case UPDATE_DALTEDEX_NETWORKSEARCH:
                    boolean agree = false;
                    // The Boolean payload counts as false when it is missing or of another type.
                    if(Boolean.class.isInstance(msg.obj)){
                        agree = ((Boolean)msg.obj).booleanValue(); 
                    }
                    Log.v(TAG,"UPDATE_DALTEDEX_NETWORKSEARCH:"+agree);
                    TouchPalUtils.setNetworkAccessible(getApplicationContext(),agree);
                  break;
                case UPDATE_SHOW_NETWORK_DIALOG:
                    // Same Boolean handling as the previous case; execution then runs into
                    // default, which only breaks.
                    boolean visible = false;
                    if(Boolean.class.isInstance(msg.obj)){
                        visible = ((Boolean)msg.obj).booleanValue(); 
                    }
                    Log.v(TAG,"UPDATE_SHOW_NETWORK_DIALOG:"+visible);
                    TouchPalUtils.setShowUserAgreeDialerAgain(getApplicationContext(),visible);
                default:
					break;
				}
			}catch(Exception e){
				Log.w(TAG, e.toString(),e);
			}
		}
		
		/**
		 * Re-formats the date and time strings of every cached call log, then re-arms the midnight
		 * timer. HashMap.clone is shallow, so the SearchableCallLog objects updated here are the
		 * same ones the live map already holds; the swap only replaces the map reference.
		 */
		private void updateCallLogTime(){
			if (mCallLogsMap != null) {
				
				mCallLogsBuf = (HashMap<Long, SearchableCallLog>) mCallLogsMap.clone();
				Iterator<SearchableCallLog> i = mCallLogsBuf.values().iterator();
				while(i.hasNext()){
					SearchableCallLog scl = i.next();
					SearchableCallLogUtils.updateDate(scl, getApplicationContext());
					SearchableCallLogUtils.updateTime(scl, getApplicationContext());
				}
				synchronized(mCacheUpdateLock){
					mCallLogsMap = mCallLogsBuf;
				}

				notifyCacheUpdate();
			}
			// Runs even when no call logs are cached, so the next midnight refresh stays
			// scheduled.
			sendDateLineUpdateCallLogTimeMsg();
		}

        /**
         * Sets the label on the cached call log with this id and publishes a new map; an unknown
         * id changes nothing and sends no notification. notifyCacheUpdate(true) reaches a
         * registered UI handler even while notifications are disabled.
         */
        private void updaeCallLogNumberLabel(long id,String numberLabel){
            isCacheUpdating = true;
            if (mCallLogsMap == null) {
                mCallLogsBuf = new HashMap<Long, SearchableCallLog>();
            } else {
                mCallLogsBuf = (HashMap<Long, SearchableCallLog>) mCallLogsMap.clone();
            }
            SearchableCallLog scl = mCallLogsBuf.get(id);
            if(scl != null){
                scl.numberLabel = numberLabel;
                synchronized(mCacheUpdateLock){
                    mCallLogsMap = mCallLogsBuf;
                }
                notifyCacheUpdate(true);
            }
            isCacheUpdating = false;
        }
        /**
         * Same as updaeCallLogNumberLabel, but also sets cname.
         */
        private void updaeCallLogNumberLabelCName(long id,String numberLabel,String cname){
            isCacheUpdating = true;
            if (mCallLogsMap == null) {
                mCallLogsBuf = new HashMap<Long, SearchableCallLog>();
            } else {
                mCallLogsBuf = (HashMap<Long, SearchableCallLog>) mCallLogsMap.clone();
            }
            SearchableCallLog scl = mCallLogsBuf.get(id);
            if(scl != null){
                scl.numberLabel = numberLabel;
                scl.cname = cname;
                synchronized(mCacheUpdateLock){
                    mCallLogsMap = mCallLogsBuf;
                }
                notifyCacheUpdate(true);
            }
            isCacheUpdating = false;
        }

		/**
		 * Adds a call that the UI reports either before or after it reaches the database. With id
		 * <= 0 the entry gets a temporary id above FAKE_ID_BASE and replaces an older entry for
		 * the same contact or number, carrying over its count. With a real id, the matching
		 * temporary entry is re-keyed to that id. Only the first path re-sorts and rebuilds the
		 * reference arrays.
		 */
		private void insertCallLog(SearchableCallLog scl){
		    // With one-key multi-call support, voice-party records are not cached, matching the
		    // filter in loadCallLogs.
		    if(FeatureUtil.isSupportOneKeyMultiCall()) {
		        if (scl != null){
		            if (VOICE_PARTY_TYPE == scl.type){
		                return;
		            }
		        }
		    }
			isCacheUpdating = true;
			if (mCallLogsMap == null) {
				mCallLogsBuf = new HashMap<Long, SearchableCallLog>();
			} else {
				mCallLogsBuf = (HashMap<Long, SearchableCallLog>) mCallLogsMap.clone();
			}
			
			Iterator<SearchableCallLog> i = mCallLogsBuf.values().iterator();
			if (scl.id <= 0) {
				while (i.hasNext()) {
					SearchableCallLog scl2 = i.next();
					if (scl == null || scl2 == null) continue;
					
					// Same contact: the older entry's count is added to the new one and the older
					// entry is dropped, so the contact keeps a single call-log row. The break
					// means only the first match is merged.
					if (scl.contactId > 0 && scl.contactId == scl2.contactId) {
						scl.count += scl2.count;
						i.remove();
						break;
					}
					
					// Number keys are compared only when neither entry is linked to a contact, for
					// example two calls to the same unsaved number whose getNumberKey suffixes are
					// equal.
					if (scl.contactId > 0 || scl2.contactId > 0) continue;
					
					String numberKey1 = getNumberKey(scl.number);
					String numberKey2 = getNumberKey(scl2.number);
					if (!TextUtils.isEmpty(numberKey1) && !TextUtils.isEmpty(numberKey2) && numberKey1.equals(numberKey2)) {
						scl.count += scl2.count;

						i.remove();
						break;
					}
				}
				
				// Takes the lowest offset, counting up from 0, whose FAKE_ID_BASE + offset is not
				// a key in the buffer. For example, with two unsaved calls cached at offsets 0 and
				// 1, the next one gets FAKE_ID_BASE + 2.
				long id = 0;
				while (mCallLogsBuf.containsKey(FAKE_ID_BASE + id)) {
					if (id == 10000)
						id = 0;
					else
						id++;
				}
				scl.id = FAKE_ID_BASE + id;

				mCallLogsBuf.put(FAKE_ID_BASE + id, scl);
				
				// Sort by date for the recent list and by count for the frequent list, then
				// rebuild the reference arrays against the live contact and phone maps, since only
				// call logs changed.
				SearchableCallLog[] sortedCallLogs1 = getSortedCallLogs(mCallLogsBuf, false);
				SearchableCallLog[] sortedCallLogs2 = getSortedCallLogs(mCallLogsBuf, true);
                combineSortIndex(sortedCallLogs1, sortedCallLogs2,  mSortedContacts, mContactsMap, mPhonesMap );

				// Publishes the new call-log map. mReference is refilled with the recent call-log
				// rows followed by the contact rows, and mRefFilter with the frequent call-log
				// rows followed by the same contact rows.
				synchronized(mCacheUpdateLock){
					mCallLogsMap = mCallLogsBuf;
					
					mReference.clear();
					
					for (int j = 0; j < mRefCallLog1Count; j++) {
						mReference.add(mRefCallLog1[j]);
					}
					for (int j = 0; j < mRefContactsCount; j++) {
						mReference.add(mRefContacts[j]);
					}
					
					System.arraycopy(mRefCallLog2, 0, mRefFilter, 0, mRefCallLog2Count);
					System.arraycopy(mRefContacts, 0, mRefFilter, mRefCallLog2Count, mRefContactsCount );
					mRefFilterCount = mRefCallLog2Count + mRefContactsCount;
				}
				
				notifyCacheUpdate(true);
			} else {
				// Real row id: look for a temporary entry (id >= FAKE_ID_BASE) with exactly the
				// same number string and move it under the real id, keeping its merged count. No
				// match leaves the buffer unchanged, and the incoming object itself is not stored.
				long fakeIdtoBeMerged = 0;
				while (i.hasNext()) {
					SearchableCallLog scl2 = i.next();
					if (scl2.id >= FAKE_ID_BASE && TextUtils.equals(scl2.number, scl.number)) {
						fakeIdtoBeMerged = scl2.id;
						break;
					}
				}
				if (fakeIdtoBeMerged > 0) {
					SearchableCallLog merged = mCallLogsBuf.remove(fakeIdtoBeMerged);
					merged.id = scl.id;
					
					mCallLogsBuf.put(merged.id, merged);
				}
				
				// No re-sort is needed here: the reference arrays still point at the same
				// SearchableCallLog object, and only its id and map key changed.
				synchronized(mCacheUpdateLock){
					mCallLogsMap = mCallLogsBuf;
				}
			}

			isCacheUpdating = false;
		}
		
		/**
		 * Reloads the whole call log into a fresh map, which drops temporary entries, and rebuilds
		 * the call-log part of the reference arrays against the live contact maps.
		 */
		private void updateCallLog(){
			
			mCallLogsBuf = loadCallLogs(new HashMap<Long, SearchableCallLog>());

			SearchableCallLog[] sortedCallLogs1 = getSortedCallLogs(mCallLogsBuf, false);
			SearchableCallLog[] sortedCallLogs2 = getSortedCallLogs(mCallLogsBuf, true);
            combineSortIndex(sortedCallLogs1, sortedCallLogs2,  mSortedContacts, mContactsMap, mPhonesMap );
			
			synchronized(mCacheUpdateLock){
				mCallLogsMap = mCallLogsBuf;
				
				mReference.clear();
				
				for (int j = 0; j < mRefCallLog1Count; j++) {
					mReference.add(mRefCallLog1[j]);
				}
				
				for (int j = 0; j < mRefContactsCount; j++) {
					mReference.add(mRefContacts[j]);
				}
				
				System.arraycopy(mRefCallLog2, 0, mRefFilter, 0, mRefCallLog2Count);
				System.arraycopy(mRefContacts, 0, mRefFilter, mRefCallLog2Count, mRefContactsCount );
				mRefFilterCount = mRefCallLog2Count + mRefContactsCount;
			}

			notifyCacheUpdate();
		}

		/**
		 * Takes up to UPDATE_LIMIT (100) pending events out of mUpdateInfo, oldest first, as
		 * {contactId, eventType} pairs. Returns null when nothing is pending; events beyond the
		 * first 100 stay queued.
		 */
		private long[][] getUpdateInfo(){
			
			long[][] updateInfo = null;
			
			synchronized (mUpdateInfo) {
				int numUpdate = Math.min(UPDATE_LIMIT, mUpdateInfo.size());
				if (numUpdate == 0){
					updateInfo = null;
				}else{
					updateInfo = new long[numUpdate][2];
					Long keys[] = mUpdateInfo.keySet().toArray(new Long[mUpdateInfo.size()]);
	
					for (int i = 0; i < keys.length && i < numUpdate; i++) {
						updateInfo[i][0] = keys[i];
						updateInfo[i][1] = mUpdateInfo.remove(keys[i]);
					}
				}
			}
			return updateInfo;
		}
		/**
		 * Builds a comma-separated id list for the SQL IN clause from insert and modify events,
		 * skipping deletes and non-positive ids. For example, {{5,INSERT},{6,DELETE},{7,MODIFY}}
		 * gives "5,7". Returns null when no id qualifies, which callers read as nothing to reload.
		 */
		private String getUpdateIdString(long[][] updateInfo){
			String idString = null;
			
			if(updateInfo == null || updateInfo.length == 0){
				return idString;
			}
											
			StringBuffer sb = new StringBuffer();								
			for (int i=0; i<updateInfo.length; i++) {
				if (UPDATE_CONTACT_TYPE_DELETE != updateInfo[i][1] && updateInfo[i][0] > 0) {
					sb.append(updateInfo[i][0]);
					sb.append(",");
				}
			}
			
			// Drops the trailing comma.
			int l = sb.length();
			if (l > 0){
				idString = sb.substring(0, l-1);
			}

			return idString;
		}
		
		/**
		 * Rebuilds the yellow-page contact and phone maps and publishes both together under
		 * mCacheUpdateLock. The starting buffers are clones of the live maps, but when the feature
		 * is supported loadTouchPolContacts clears them before filling, so they end up with only
		 * freshly loaded entries.
		 */
		private void updateTouchPalContacts(){
		    synchronized (mCacheUpdateLock){
		        
		        if (mTouchPalContactsMap != null) {
		            mTouchPalContactsBuf = (HashMap<Long, SearchableContactData>) mTouchPalContactsMap.clone();
		        } else {
		            mTouchPalContactsBuf = new HashMap<Long, SearchableContactData>(CONTACT_CACHE_LIMIT);
		        }
		        
		        if (mTouchPalPhonesMap != null) {
		            mTouchPalPhonesBuf = (HashMap<String, long[]>) mTouchPalPhonesMap.clone();
		        } else {
		            mTouchPalPhonesBuf = new HashMap<String, long[]>();
		        }
		    }
		    
		    
		    loadTouchPolContacts();
		    
		    SearchableContactData[] sortedContacts = getSortedContacts(mTouchPalContactsBuf);
            appendTouchPalContactsReference(sortedContacts);
		    
		    
		    synchronized (mCacheUpdateLock){
		        mTouchPalContactsMap = mTouchPalContactsBuf;
		        mTouchPalPhonesMap = mTouchPalPhonesBuf;
		    }
		    
		    isPreloadDone = true;
		    notifyCacheUpdate();
		}
		/**
		 * Applies one batch of contact events. Every listed contact is removed from the cloned
		 * contact, phone and email buffers. The inserted and modified contacts are then read back
		 * from the provider, the private set and blocked numbers are reloaded, and the whole call
		 * log is reloaded. Everything is re-sorted and swapped in under the lock.
		 */
		private void updateContacts(){
			
			long[][] updateInfo = getUpdateInfo();
			
			if (updateInfo == null) return;
			
			String idString = getUpdateIdString(updateInfo);
										
			// Shallow clones: the maps are new, but the contact objects and phone-id arrays are
			// shared with the live maps until the swap.
			synchronized (mCacheUpdateLock){								
				mCallLogsBuf = (HashMap<Long, SearchableCallLog>) mCallLogsMap.clone();
				mContactsBuf = (HashMap<Long, SearchableContactData>) mContactsMap.clone();
				mPhonesBuf = (HashMap<String, long[]>) mPhonesMap.clone();	
			}

			for (int i=0; i<updateInfo.length; i++) {
				
				if (updateInfo[i][0] <= 0) continue;
				
				SearchableContactData sc = mContactsBuf.remove( updateInfo[i][0] );
				
				if (sc != null) {

					// The object taken out of the buffer is the same object the live mContactsMap
					// still holds, so it shows id -1 there too until the swap.
					sc.id =-1;
				}
				// Removes this contact id from every number-key array; keys that held only this id
				// are removed.
				deletePhonesBuf(mPhonesBuf, updateInfo[i][0]);
				deleteEmailsBuf(mEmailsBuf, updateInfo[i][0]);
				
			}
			
			if (!TextUtils.isEmpty(idString)){
				// The existing buffer size counts toward the 7000-row stop in loadContacts, so
				// reloaded contacts are added on top of those kept.
				mContactsBuf = loadContacts(mContactsBuf, idString, 0);
				
			}
			
			loadPrivate();
			
			// Clears every -1 marker and re-adds one for each blocked number. This runs after
			// contacts were removed and before their phones are re-added.
			mPhonesBuf = loadBlackNumber(mPhonesBuf);	
			
			if (!TextUtils.isEmpty(idString)){
				loadPhones(mContactsBuf, mPhonesBuf, idString);
				
			}
			if (!TextUtils.isEmpty(idString)){
				loadEmails(mContactsBuf, mEmailsBuf, idString);
				
			}
			
			mCallLogsBuf = loadCallLogs(new HashMap<Long, SearchableCallLog>());
			
			SearchableCallLog[] sortedCallLogs1 = getSortedCallLogs(mCallLogsBuf, false);
			SearchableCallLog[] sortedCallLogs2 = getSortedCallLogs(mCallLogsBuf, true);
			// Contacts are re-sorted here because the contact set changed; the call-log-only paths
			// reuse mSortedContacts.
			mSortedContacts = getSortedContacts(mContactsBuf);
            combineSortIndex(sortedCallLogs1, sortedCallLogs2, mSortedContacts, mContactsBuf, mPhonesBuf);
			
			synchronized (mCacheUpdateLock){
				mPhonesMap = mPhonesBuf;
				mEmailsMap = mEmailsBuf;
				mCallLogsMap = mCallLogsBuf;
				mContactsMap = mContactsBuf;
				
				mReference.clear();
					
				for (int j = 0; j < mRefCallLog1Count; j++) {
					mReference.add(mRefCallLog1[j]);
				}		
				for (int j = 0; j < mRefContactsCount; j++) {
					mReference.add(mRefContacts[j]);
				}
					
				System.arraycopy(mRefCallLog2, 0, mRefFilter, 0, mRefCallLog2Count);
				System.arraycopy(mRefContacts, 0, mRefFilter, mRefCallLog2Count, mRefContactsCount );
				mRefFilterCount = mRefCallLog2Count + mRefContactsCount;
			}
			
			isPreloadDone = true;

			notifyCacheUpdate();
		}
		
		
		/**
		 * Refills the yellow-page contact and phone buffers through TouchPalUtils, which returns
		 * the names used for name patterns. Does nothing when the feature is off.
		 */
		private void loadTouchPolContacts() {
		        if(FeatureUtil.isSupportTouchPal(getApplicationContext())){
		            Log.v(TAG, "start load touch pal json");
		            if(mTouchPalContactsBuf != null){
		                mTouchPalContactsBuf.clear();
		            }
		            else{
		                mTouchPalContactsBuf = new HashMap<Long, SearchableContactData>(CONTACT_CACHE_LIMIT);
		            }
		            if(mTouchPalPhonesBuf != null){
		                mTouchPalPhonesBuf.clear();
		            } else{
		                mTouchPalPhonesBuf = new HashMap<String,long[]>();
		            }
		            String names = TouchPalUtils.loadTouchPalShopToContact(getApplicationContext(),mTouchPalContactsBuf, mTouchPalPhonesBuf);
		            if (!TextUtils.isEmpty(names)) {
		                loadNamePattern(mTouchPalContactsBuf, names);
		            }
		        }
		}
		/**
		 * Queries contacts that have a phone number, either all of them (idString null or empty)
		 * or those listed in idString, adds one SearchableContactData per row to contactsBuf and
		 * syncs mDoNotDisTurbSet from the vip column. Both callers pass 0 as preloadContactsLimit,
		 * so the stop size is 7000. Name patterns for the same ids are computed before returning.
		 */
		private HashMap<Long, SearchableContactData> loadContacts(HashMap<Long, SearchableContactData> contactsBuf, String idString, int preloadContactsLimit) {

			long time = HtcWrapHtcDebugFlag.Htc_DEBUG_flag ? System.currentTimeMillis() : 0;
			Cursor c;
			
			final boolean selectAll = TextUtils.isEmpty(idString);

			int idStringSize = selectAll ? 0 : idString.length();
			final StringBuilder whereString = new StringBuilder(idStringSize + 50);
			final String phoneSelection = HAS_PHONE_NUMBER_CONDITION;
			whereString.append(phoneSelection);
			// With ids the filter becomes "1 = has_phone_number AND contacts._id IN (5,7)".
			if (!selectAll) whereString.append(" AND ");

            if (!selectAll) {
                whereString.append("contacts.").append("_id").append(" IN (").append(idString).append(")");
            }

			// retryQuery returns null after 5 failed attempts or without READ_CONTACTS; the buffer
			// then gains no rows.
			c = retryQuery(DIALER_CONTACTS_URI, CONTACT_PROJECTION,
					whereString.toString(), null, null);

			if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
				Log.d(TAG, "queryContacts = "
						+ (System.currentTimeMillis() - time) + " msec");
			}

			if (c != null) {
				// The size check runs after each put, so the loop stops with the first put that
				// leaves the buffer at or above CONTACT_CACHE_LIMIT - preloadContactsLimit, which
				// is 7000 for a limit of 0.
				if (c.moveToFirst()) {
					do {

						long id = c.getLong(ContactColumnIndex._ID);
						String name = c.getString(ContactColumnIndex.DISPLAY_NAME);
						// Empty names are stored as null, which the comparators and the
						// name-pattern code treat as nameless.
						if (TextUtils.isEmpty(name)) {
							name = null;
						}
						
						
						// The vip column is at index 12 with the customized projection and at 10
						// otherwise, matching CONTACT_PROJECTION. A value of 1 adds the contact to
						// the do-not-disturb set; any other value removes it.
						int isVip = c.getInt(ContactColumnIndex.NEW_VIP_WHITE_LIST);
						if (isVip == 1) {
							mDoNotDisTurbSet.add(id);
						} else if (mDoNotDisTurbSet.contains(id)) {
							mDoNotDisTurbSet.remove(id);
						}

						SearchableContactData scd = null;

						// CONTACT_PROJECTION is either the JAP or the NEW_WHITE_LIST array, so the
						// TMO comparison below is false and that argument is 0. Sort key and sort
						// char are read only with the customized projection, which holds them in
						// columns 10 and 11.
						scd = SearchableContactUtils.getNewSearchableContactData(id,
														c.getLong(ContactColumnIndex.PHOTO_ID),
														c.getLong(ContactColumnIndex.PHOTO_FILE_ID),
														new PointF(c.getFloat(ContactColumnIndex.FACE_DETECTION_X), c.getFloat(ContactColumnIndex.FACE_DETECTION_Y)),
														name,
														c.getInt(ContactColumnIndex.ACCOUNT_TYPE),
														c.getInt(ContactColumnIndex.STARRED) == 1,
														c.getString(ContactColumnIndex.CUSTOM_RINGTONE),
														c.getInt(ContactColumnIndex.SEND_TO_VOICEMAIL),
														(CONTACT_PROJECTION == CONTACT_PROJECTION_TMO)? c.getInt(ContactColumnIndex.PHOTO_FILE_ID) : 0,
														SUPPORT_JPN_PROJECTION ? c.getString(ContactColumnIndex.SORT_KEY) : null,
														SUPPORT_JPN_PROJECTION ? c.getString(ContactColumnIndex.SORT_CHAR) : null
														);

						contactsBuf
								.put(id, scd);

					} while (c.moveToNext()
							&& contactsBuf.size() < CONTACT_CACHE_LIMIT
									- preloadContactsLimit);
				}
				c.close();
			}

			if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
				Log.d(TAG, "loadContacts = "
						+ (System.currentTimeMillis() - time) + " msec");
			}
			// Passes the same idString, so only these contacts get new patterns; null computes
			// them for the whole buffer.
			loadNamePattern(contactsBuf, idString);

			return contactsBuf;
		}
		
		/**
		 * Reads phone rows (all of them, or those of the listed contact ids), attaches each to its
		 * cached contact and records the contact id in phonesBuf under the number's key. Rows
		 * whose contact is not in contactsBuf, such as contacts past the 7000-row stop, are
		 * skipped.
		 */
		private void loadPhones(HashMap<Long, SearchableContactData> contactsBuf, HashMap<String, long[]> phonesBuf, String idString) {
			SearchableContactData c1 = null;
			
			long time = HtcWrapHtcDebugFlag.Htc_DEBUG_flag ? System.currentTimeMillis() : 0;
			Cursor c;
			
			final boolean selectAll = TextUtils.isEmpty(idString);

			final StringBuilder whereString = new StringBuilder();
			if (!selectAll) whereString.append("contact_id IN (" + idString + ")");
			String selection = selectAll ? null : whereString.toString();
			
            c = retryQuery(DIALER_PHONES_URI, PHONE_PROJECTION,
            		selection, null, null);

			if (c != null) {
				if (c.moveToFirst()) {
					do {
						long contact_id = c.getLong(PhoneColumnIndex.CONTACT_ID);
						
						// Reuses the previous row's contact when the contact id repeats, which
						// saves a map lookup.
						c1 = (c1 == null || c1.id != contact_id) ? contactsBuf.get(contact_id) : c1;
						if (c1 != null) {
							String number = c.getString(PhoneColumnIndex.NUMBER);
							String number_key = getNumberKey(number);

							// A number made only of separators strips to an empty key and is not
							// added.
							if (TextUtils.isEmpty(number) || TextUtils.isEmpty(number_key)) {
								continue;
							}

							SearchableContactUtils.addPhone(c1, c.getInt(PhoneColumnIndex.IS_SUPER_PRIMARY) == 1, new SearchablePhone(
								c.getLong(PhoneColumnIndex._ID),
								c.getInt(PhoneColumnIndex.TYPE),
								number,
                                c.getString(PhoneColumnIndex.NUMBER_GROUP_ID)
							));
						    
							// phonesBuf maps a number key to a zero-padded array of contact ids,
							// with -1 marking a blocked number. The scan stops at the first free
							// slot or at this contact, and a full array is doubled. For example,
							// [5] plus 7 becomes [5,7], adding 9 gives [5,7,9,0], adding 11 fills
							// the zero, and adding 7 again changes nothing.
							if (phonesBuf.containsKey(number_key)) {
								long info[] = phonesBuf.get(number_key);
								
								// check if there is a match contact id, or it would be to revise that array.
								int i = 0;
								while (i < info.length && info[i] != 0 && info[i] != c1.id) i++;
								if (i >= info.length) {
									long newInfo[] = new long[info.length * 2];
									System.arraycopy(info, 0, newInfo, 0, info.length);
									newInfo[info.length] = c1.id;
									phonesBuf.put(number_key, newInfo);
								} else if (info[i] == 0 ) {
									info[i] = c1.id;
								}
							} else {
								phonesBuf.put(number_key, new long[] { c1.id });
							}
							
						}
					} while (c.moveToNext());
				}

				c.close();
			}

			if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
				Log.d(TAG, "loadPhones = " + (System.currentTimeMillis() - time) + " msec");
			}
		}
		
		
		private void loadEmails(HashMap<Long, SearchableContactData> contactsBuf, HashMap<String, Long> emailsBuf, String idString) {
		}

		/**
		 * Computes each contact's name pattern. When DialerServiceApp.IME_URI exists, the names
		 * are sent as selectionArgs with IME_PARAMETER as sort order, and the cursor's first
		 * column is read row by row as each named contact's fullPinYin value. Without that URI, or
		 * when the query yields no cursor, the display name itself is used.
		 */
		private void loadNamePattern(HashMap<Long, SearchableContactData> contactsBuf, String idString) {

			long time = HtcWrapHtcDebugFlag.Htc_DEBUG_flag ? System.currentTimeMillis()
							: 0;

			Uri uri = DialerServiceApp.IME_URI;
			String parameter = DialerServiceApp.IME_PARAMETER;
			if (uri != null ) {
				if (TextUtils.isEmpty(idString)) {
					int size = contactsBuf.size();
					SearchableContactData[] array = contactsBuf.values().toArray(new SearchableContactData[size]);
					ArrayList<String> simpleNumberList = new ArrayList<String>();
					for (int i = 0; i < size; i++) {
						if (!TextUtils.isEmpty(array[i].name)) {
							simpleNumberList.add(array[i].name);
						}
					}// for
					if (simpleNumberList.size() > 0) {
						String[] fullNames = simpleNumberList.toArray(new String[simpleNumberList.size()]);
	
						Cursor c = null;
						try {
							c = retryQuery(uri, null, null, fullNames, parameter);
						} catch ( Exception e) {
							Log.v(TAG, "Load Name Pattern", e);
						}
						if (c != null) {
							// j walks the same array that produced fullNames and skips nameless
							// contacts again, so the n-th cursor row lands on the n-th named
							// contact; this relies on the provider returning one row per name, in
							// order.
							int j = 0;
							if (c.moveToFirst()) {
								SearchableContactData sc = null;
								do {
									while (j < size
											&& TextUtils.isEmpty(array[j].name))
										j++;
	
									if (j < size) {
										sc = array[j];
										String fullPinYin = c.getString(0);
										SearchableContactUtils.setNamePattern(sc, fullPinYin);
									}
	
								} while (j++ < size && c.moveToNext());
							}
							c.close();
						} else {
							// With no cursor, each contact's own name becomes its pattern.
							Iterator<SearchableContactData> i = contactsBuf.values().iterator();
							while (i.hasNext()) {
								SearchableContactData sc = i.next();
	
								SearchableContactUtils.setNamePattern(sc, sc.name);
							}
						}
					}// if
				} else {
					// load name pattern changed
					String ids[] = idString.split(",");
					// Changed ids only: contacts that are not loaded or have no name are skipped
					// both when the name list is built and when the cursor is walked, which keeps
					// rows and contacts aligned.
					int size = ids.length;
	
					ArrayList<String> simpleNumberList = new ArrayList<String>();
					for (int i = 0; i < size; i++) {
						SearchableContactData sc = contactsBuf.get(Long.parseLong(ids[i]));
						if (sc != null && !TextUtils.isEmpty(sc.name)) {
							simpleNumberList.add(sc.name);
						}
					}// for
	
					if (simpleNumberList.size() > 0) {
						String[] fullNames = simpleNumberList.toArray(new String[simpleNumberList.size()]);
	
						Cursor c = null;
						try {
							c = retryQuery(uri, null, null, fullNames, parameter);
						} catch ( Exception e) {
							Log.v(TAG, "Load Name Pattern", e);
						}
						if (c != null) {
							int j = 0;
							if (c.moveToFirst()) {
								SearchableContactData sc = null;
								do {
									while (j < size
											&& ((sc = contactsBuf
													.get(Long.parseLong(ids[j])))== null
											|| TextUtils.isEmpty(sc.name)))
										j++;
	
									if (j < size) {
										String fullPinYin = c.getString(0);
										SearchableContactUtils.setNamePattern(sc, fullPinYin);
									}
	
								} while (j++ < size && c.moveToNext());
							}
							c.close();
						} else {
							// With no cursor, this fallback covers the whole buffer, not just the
							// changed ids.
							Iterator<SearchableContactData> i = contactsBuf.values().iterator();
							while (i.hasNext()) {
								SearchableContactData sc = i.next();
	
								SearchableContactUtils.setNamePattern(sc, sc.name);
							}
						}
	
					}// if
				}// if
			}// if
			else{
				// With no IME provider, each contact's own name is its pattern.
				Iterator<SearchableContactData> i = contactsBuf.values().iterator();
				while (i.hasNext()) {
					SearchableContactData sc = i.next();

					SearchableContactUtils.setNamePattern(sc, sc.name);
				}
			}

			if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
				Log.d(TAG, "loadNamePattern = "	+ (System.currentTimeMillis() - time) + " msec");
			}
		}
		
		
		/**
		 * Loads every call-log row, keyed by row id, leaving out voice-party rows when one-key
		 * multi-call is supported, with date and time strings pre-formatted for display. There is
		 * no row limit; CALLLOG_CACHE_LIMIT only bounds the reference arrays and the initial
		 * capacity.
		 */
		private HashMap<Long, SearchableCallLog> loadCallLogs(HashMap<Long, SearchableCallLog> callLogsBuf) {
			
			long time = HtcWrapHtcDebugFlag.Htc_DEBUG_flag ? System.currentTimeMillis() : 0;
			Cursor c;
			
            String selection = null;
            if (FeatureUtil.isSupportOneKeyMultiCall()) {
                selection = "type<> " + VOICE_PARTY_TYPE + " ";
            }
			
			c = retryQuery(DIALER_CALLLOGS_URI, CALLLOGS_PROJECTION, selection, null, null);

			if (c != null) {
				if (c.moveToFirst()) {
					// Dual-mode devices keep the phone_type column; other devices store -1000 in
					// that slot.
					if (DualModeUtil.isDualModeProject()) {
						do {
							long id = c.getLong(CallLogColumnIndex._ID);
							long date = c.getLong(CallLogColumnIndex.DATE);
							String dateStr = SearchableCallLogUtils.getSearchableCallLogDateString(getApplicationContext(), date);
							String timeStr = TimeUtils.getTimeStringUsingSystemFormat(getApplicationContext(), date, false);
							SearchableCallLog scl = new SearchableCallLog(
									id,
									c.getLong(CallLogColumnIndex.CONTACT_ID),
									date,
									c.getInt(CallLogColumnIndex.CONTACT_TIMES),
									c.getInt(CallLogColumnIndex.TYPE),
									c.getString(CallLogColumnIndex.NUMBER),
									c.getString(CallLogColumnIndex.CITY_ID),
									c.getString(CallLogColumnIndex.CNAME),
									c.getInt(CallLogColumnIndex.PHONE_TYPE),
									c.getInt(CallLogColumnIndex.NUMBER_PRESENTATION),
									dateStr,
									timeStr,
									c.getString(CallLogColumnIndex.NUMBER_LABEL));
							
							callLogsBuf.put(id, scl);
						} while (c.moveToNext());
					} else {
						do {
							long id = c.getLong(CallLogColumnIndex._ID);
							long date = c.getLong(CallLogColumnIndex.DATE);
							String dateStr = SearchableCallLogUtils.getSearchableCallLogDateString(getApplicationContext(), date);
							String timeStr = TimeUtils.getTimeStringUsingSystemFormat(getApplicationContext(), date, false);
							
							SearchableCallLog scl = new SearchableCallLog(
									id,
									c.getLong(CallLogColumnIndex.CONTACT_ID),
									date,
									c.getInt(CallLogColumnIndex.CONTACT_TIMES),
									c.getInt(CallLogColumnIndex.TYPE),
									c.getString(CallLogColumnIndex.NUMBER),
									c.getString(CallLogColumnIndex.CITY_ID),
									c.getString(CallLogColumnIndex.CNAME),
									-1000,
									c.getInt(CallLogColumnIndex.NUMBER_PRESENTATION),
									dateStr,
									timeStr,
									c.getString(CallLogColumnIndex.NUMBER_LABEL));
							
							callLogsBuf.put(id, scl);
						} while (c.moveToNext());
					}
				}
				
				c.close();
			}
			
			if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
				Log.d(TAG, "loadCallLogs = " + (System.currentTimeMillis() - time) + " msec");
			}			
			
			
			return callLogsBuf;
		}
		
		/**
		 * Builds the VIP ids in a local set first and then replaces mVipSet's contents under
		 * mCacheUpdateLock, so getCallManagerInfo, which reads under the same lock, does not see a
		 * half-filled set.
		 */
		private synchronized void loadVip() {	
			
			long time = HtcWrapHtcDebugFlag.Htc_DEBUG_flag ? System.currentTimeMillis() : 0;
			
			HashSet<Long> vipSet = new HashSet<Long>(100);
			
			Cursor c;						
				
			c = retryQuery(DIALER_VIP_URI, ID_ONLY_PROJECTION, null, null, null);

			if (c != null) {
				if (c.moveToFirst()) {
					do {
						long id = c.getLong(IDColumnIndex._ID);
						vipSet.add(id );
						
					} while (c.moveToNext());
				}

				c.close();
			}
			
			synchronized (mCacheUpdateLock) {
				mVipSet.clear();
				mVipSet.addAll(vipSet);
			}
			
			if(HtcWrapHtcDebugFlag.Htc_DEBUG_flag){
				Log.d(TAG, "loadVip = " + (System.currentTimeMillis() - time) +  " msec");
			}
				
			
		}
		
		/**
		 * Rebuilds mPrivateSet from the mimetype URI with data1 = 3 appended as a query parameter.
		 * Unlike loadVip, it clears and fills the live set directly, outside mCacheUpdateLock. An
		 * exception is logged and leaves whatever ids were added before it.
		 */
		private synchronized void loadPrivate() {
			
			long time = HtcWrapHtcDebugFlag.Htc_DEBUG_flag ? System.currentTimeMillis() : 0;
			
			mPrivateSet.clear();
			
			Cursor c;						
				
			Uri.Builder builder = DIALER_PRIVATE_URI.buildUpon();
			Uri queryUri = builder.appendQueryParameter("data1", String.valueOf(3)).build();
			try {
				c = retryQuery(queryUri, ID_ONLY_PROJECTION, null, null, null);

				if (c != null) {
					if (c.moveToFirst()) {
						do {
							long id = c.getLong(IDColumnIndex._ID);
							mPrivateSet.add(id );
							
						} while (c.moveToNext());
					}

					c.close();
				}
			} catch (Exception e) {
				Log.d(TAG, "loadPrivate query fail: " + e);
			}	
			
			if(HtcWrapHtcDebugFlag.Htc_DEBUG_flag){
				Log.d(TAG, "loadPrivate = " + (System.currentTimeMillis() - time) +  " msec");

				if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
					Log.d(TAG, "loadPrivate LIST = " + mPrivateSet.toString());
				}
			}
				
			
		}
		
		/**
		 * Full rebuild into buffers that are swapped into the live maps at once: yellow-page
		 * contacts if supported, then contacts, blocked numbers, phones, emails, call logs, the
		 * VIP and private sets, sorting and the reference arrays. The order matters: phones need
		 * their contacts in contactsBuf, blocked-number markers go into the fresh phone map first,
		 * and the by-count call-log sort reads mContactsBuf.
		 */
		private void initDialerCache() {		
			
			try{
				if(FeatureUtil.isSupportTouchPal(getApplicationContext())){
				    loadTouchPolContacts();
				}
				mContactsBuf = loadContacts(new HashMap<Long, SearchableContactData>(CONTACT_CACHE_LIMIT), null, 0);		
				mPhonesBuf = loadBlackNumber(new HashMap<String, long[]>());
				loadPhones(mContactsBuf, mPhonesBuf, null);				
				
				mEmailsBuf = new HashMap<String, Long>();
				loadEmails(mContactsBuf, mEmailsBuf, null);
				
				// A call-log failure is only logged; mCallLogsBuf keeps its previous value and the
				// load continues with the VIP and private sets.
				try{
				    mCallLogsBuf = loadCallLogs(new HashMap<Long, SearchableCallLog>(CALLLOG_CACHE_LIMIT));
				}catch(Exception e){
				    Log.v(TAG,"load call log error"+e);
				}
				loadVip();
				loadPrivate();
				
				SearchableCallLog[] sortedCallLogs1 = getSortedCallLogs(mCallLogsBuf, false);
				SearchableCallLog[] sortedCallLogs2 = getSortedCallLogs(mCallLogsBuf, true);
				mSortedContacts = getSortedContacts(mContactsBuf);
				combineSortIndex(sortedCallLogs1, sortedCallLogs2,  mSortedContacts, mContactsBuf, mPhonesBuf);
				
				// Yellow-page contacts get their own reference array and do not join mReference.
				if(FeatureUtil.isSupportTouchPal(getApplicationContext())){
				    if(mTouchPalContactsBuf != null){
				        SearchableContactData[] sortedContacts = getSortedContacts(mTouchPalContactsBuf);
				        appendTouchPalContactsReference(sortedContacts);
				    }
				}
				
				// One swap under the lock publishes all maps and refills mReference and mRefFilter
				// together.
				synchronized(mCacheUpdateLock){
					mPhonesMap = mPhonesBuf;
					mEmailsMap = mEmailsBuf;
					mCallLogsMap = mCallLogsBuf;
					mContactsMap = mContactsBuf;
					if(FeatureUtil.isSupportTouchPal(getApplicationContext())){
					    mTouchPalContactsMap = mTouchPalContactsBuf;
					    mTouchPalPhonesMap = mTouchPalPhonesBuf;
					}
					
					mReference.clear();
					for(int i=0; i<mRefCallLog1Count; i++){
						mReference.add(mRefCallLog1[i]);
					}
					for(int i=0; i<mRefContactsCount; i++){
						mReference.add(mRefContacts[i]);
					}
					
					System.arraycopy(mRefCallLog2, 0, mRefFilter, 0, mRefCallLog2Count);
					System.arraycopy(mRefContacts, 0, mRefFilter, mRefCallLog2Count, mRefContactsCount );
					mRefFilterCount = mRefCallLog2Count + mRefContactsCount;
				}
				
				isPreloadDone = true;
				
				notifyCacheUpdate();
				// Starts the midnight timer that refreshes call-log date strings.
				sendDateLineUpdateCallLogTimeMsg();
			
			}catch(Exception e){
				Log.w(TAG, e.toString(),e);
			}
			
		}

		/**
		 * Returns null for an empty buffer, which combineSortIndex treats as no call-log rows. The
		 * by-count comparator reads the static mContactsBuf for tie-breaks.
		 */
		private SearchableCallLog[] getSortedCallLogs(HashMap<Long, SearchableCallLog> callLogsBuf, boolean byRate) {
			
			long time = HtcWrapHtcDebugFlag.Htc_DEBUG_flag ? System.currentTimeMillis() : 0;
			int size = callLogsBuf.size();
			
			if (size == 0) return null;
			
			SearchableCallLog[] array = callLogsBuf.values().toArray(new SearchableCallLog[size]);
			Arrays.sort(array, byRate ? callLogComparatorByCount : callLogComparatorByDate);
			
			if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {				
				Log.d(TAG, "sortCallLogs " + byRate + " = " + (System.currentTimeMillis() - time) + " msec"); 
			}
			
			return array;
		}
		
		/**
		 * Returns null when the map is null or empty; otherwise the contacts sorted by
		 * contactComparator.
		 */
		private SearchableContactData[] getSortedContacts(HashMap<Long, SearchableContactData> contactsBuf) {
			
			SearchableContactData[] array = null;
			long time = HtcWrapHtcDebugFlag.Htc_DEBUG_flag ? System.currentTimeMillis() : 0;
			
			if (contactsBuf != null) {
				int size = contactsBuf.size();
				if (size != 0) {
					array = contactsBuf.values().toArray(new SearchableContactData[size]);
					Arrays.sort(array, contactComparator);

					if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
						Log.d(TAG, "sortContacts = "	+ (System.currentTimeMillis() - time) + " msec");
					}
				}
			}
			return array;
		}
		
		/**
		 * A call log counts as blocked when its linked contact is set to send to voicemail, or,
		 * for an unlinked call, when the number key's id array reaches a -1 before any zero. For
		 * example, [12, -1] is blocked, while [12, 0] and [12] are not. Blocked rows are left out
		 * of both call-log lists.
		 */
		private boolean isBlackCallLog(SearchableCallLog scl, HashMap<Long, SearchableContactData> contactsMap, HashMap<String, long[]> phonesMap) {
			
			if (scl.contactId > 0) {
				SearchableContactData sc = contactsMap == null ? null : contactsMap.get(scl.contactId);
				
				if (sc != null && sc.mSendToVoicemail > 0) {
					return true;
				}
			} else {
				long[] contactIds = phonesMap == null ? null : phonesMap.get( getNumberKey(scl.number) );
				
				if (contactIds != null) {
					int i = -1;
					// skip the contact ids, stop at the first non-contact entry
					while (++i < contactIds.length && contactIds[i] > 0){ }
					
					if (i < contactIds.length && contactIds[i] == -1) {
						return true;
					}
				}				
			}
			
			return false;
		}

		/**
		 * Fills the three reference arrays: mRefCallLog1 from the date-sorted call logs with a
		 * title row first, mRefCallLog2 from the count-sorted ones with no title, and mRefContacts
		 * with a favorites section followed by an all-contacts section. Contacts, or without
		 * merging their matching phones, that appear among the recent call logs go into filterSet,
		 * so their contact rows are flagged isFiltered. Any exception is logged and leaves the
		 * arrays partly filled.
		 */
		private void combineSortIndex(SearchableCallLog[] scls1, SearchableCallLog[] scls2,  SearchableContactData[] scds, HashMap<Long, SearchableContactData> contactsMap, HashMap<String, long[]> phonesMap) {
		    try
		    {
				long time = HtcWrapHtcDebugFlag.Htc_DEBUG_flag ? System.currentTimeMillis() : 0;
				DialerService.this.getApplication();
				HashSet<Long> filterSet = new HashSet<Long>();
				
				mRefCallLog1Count = 0;
				mRefCallLog2Count = 0;
				mRefContactsCount = 0;
				// With mRefContacts cleared, appendContactsReference allocates fresh row objects,
				// so rows published by an earlier swap are not written over.
				Arrays.fill(mRefContacts, null);

				// Both arrays come from the same buffer, so they are equally long or both null;
				// otherwise the call-log rows are skipped entirely.
				if (scls1 != null && scls2 != null && scls1.length == scls2.length) {
					boolean isCallLogTitled = false;

					for (int i = 0, l = scls1.length; i < l; i++) {
						// common call log
						if (!isBlackCallLog(scls1[i], contactsMap, phonesMap)) {
	
							// The first non-blocked call log takes two slots, one for the title
							// row (object null) and one for itself; later ones take one. The loop
							// ends when mRefCallLog1's 501 slots are used up, which also stops the
							// frequent list.
							if (isCallLogTitled || !(mRefCallLog1Count + 1 < mRefCallLog1.length)) {
    							if (!isCallLogTitled || !(mRefCallLog1Count < mRefCallLog1.length) ) {
    								break;
    							}
    							mRefCallLog1[mRefCallLog1Count] = new SearchableObjectData();
    							
    							// add call log reference
    							mRefCallLog1[mRefCallLog1Count].sectionIndex = 0;
    							mRefCallLog1[mRefCallLog1Count].object = scls1[i];
    							// Rows for call logs without a cached contact get id 0, an empty
    							// name and no phones.
    							SearchableContactData sc = contactsMap == null ? null : contactsMap.get(scls1[i].contactId);
    							if (sc != null) {
    								mRefCallLog1[mRefCallLog1Count].contact_id = sc.id;
    								mRefCallLog1[mRefCallLog1Count].contact_name = sc.name;
    								mRefCallLog1[mRefCallLog1Count].photoFileId = sc.photoFileId;
    								mRefCallLog1[mRefCallLog1Count].photoId = sc.photoId;
    								mRefCallLog1[mRefCallLog1Count].contact_phoneCount = sc.phoneCount;
    								mRefCallLog1[mRefCallLog1Count].contact_extType = sc.extType;
    								mRefCallLog1[mRefCallLog1Count].contact_phones = sc.phones;	
    							} else {
    								mRefCallLog1[mRefCallLog1Count].contact_id = 0;
    								mRefCallLog1[mRefCallLog1Count].contact_name = "";
    								mRefCallLog1[mRefCallLog1Count].photoFileId = 0;
    								mRefCallLog1[mRefCallLog1Count].photoId = 0;
    								mRefCallLog1[mRefCallLog1Count].contact_phoneCount = 0;
    								mRefCallLog1[mRefCallLog1Count].contact_extType = 0;
    								mRefCallLog1[mRefCallLog1Count].contact_phones = null;
    							}

    							mRefCallLog1Count++;
    						} else {
    							// title
    							mRefCallLog1[mRefCallLog1Count] = new SearchableObjectData();
    							mRefCallLog1[mRefCallLog1Count].sectionIndex = 0;
    							mRefCallLog1[mRefCallLog1Count].object = null;
    							mRefCallLog1Count++; 
    							isCallLogTitled = true;
    							mRefCallLog1[mRefCallLog1Count] = new SearchableObjectData();
    							
    							// add call log reference
    							mRefCallLog1[mRefCallLog1Count].sectionIndex = 0;
    							mRefCallLog1[mRefCallLog1Count].object = scls1[i];							
    							SearchableContactData sc = contactsMap == null ? null : contactsMap.get(scls1[i].contactId);
    							if (sc != null) {
    								mRefCallLog1[mRefCallLog1Count].contact_id = sc.id;
    								mRefCallLog1[mRefCallLog1Count].contact_name = sc.name;
    								mRefCallLog1[mRefCallLog1Count].photoFileId = sc.photoFileId;
    								mRefCallLog1[mRefCallLog1Count].photoId = sc.photoId;
    								mRefCallLog1[mRefCallLog1Count].contact_phoneCount = sc.phoneCount;
    								mRefCallLog1[mRefCallLog1Count].contact_extType = sc.extType;
    								mRefCallLog1[mRefCallLog1Count].contact_phones = sc.phones;	
    							} else {
    								mRefCallLog1[mRefCallLog1Count].contact_id = 0;
    								mRefCallLog1[mRefCallLog1Count].contact_name = "";
    								mRefCallLog1[mRefCallLog1Count].photoFileId = 0;
    								mRefCallLog1[mRefCallLog1Count].photoId = 0;
    								mRefCallLog1[mRefCallLog1Count].contact_phoneCount = 0;
    								mRefCallLog1[mRefCallLog1Count].contact_extType = 0;
    								mRefCallLog1[mRefCallLog1Count].contact_phones = null;
    							}

    							mRefCallLog1Count++;

    						}
    						
    						// filter if this call log contact_id in filter list
    						if (scls1[i].contactId > 0) {
    						    // With merged contacts the whole contact is filtered; otherwise
    						    // only the phone whose number matches this call according to
    						    // PhoneNumberUtils.compare.
    						    if (FeatureUtil.isEnableMergeContact()) {
    						        filterSet.add(scls1[i].contactId);
    						    } else {
    								SearchableContactData sc = contactsMap.get(scls1[i].contactId);
    								if (sc != null && sc.phoneCount > 0 && sc.phones != null) {
    									for (int j = 0; j < sc.phoneCount; j++) {
    										if (PhoneNumberUtils.compare(sc.phones[j].number, scls1[i].number)) {
    											filterSet.add(sc.phones[j].id);
    											break;
    										}
    									}
    								}
    							}	
    						}//if
						}
						
						// frequent call log
						if(! isBlackCallLog(scls2[i], contactsMap, phonesMap)){
							
							// The frequent list also stops at 501 rows.
							if ( mRefCallLog2Count >= mRefCallLog2.length) break;
							mRefCallLog2[mRefCallLog2Count] = new SearchableObjectData();
							
							// add call log reference
							mRefCallLog2[mRefCallLog2Count].sectionIndex = 0;
							mRefCallLog2[mRefCallLog2Count].object = scls2[i];
							SearchableContactData sc = contactsMap==null? null : contactsMap.get(scls2[i].contactId);
							if(sc!= null) {
								mRefCallLog2[mRefCallLog2Count].contact_id = sc.id;
								mRefCallLog2[mRefCallLog2Count].contact_name = sc.name;
								mRefCallLog2[mRefCallLog2Count].contact_phoneCount = sc.phoneCount;
								mRefCallLog2[mRefCallLog2Count].contact_phones = sc.phones;	
								mRefCallLog2[mRefCallLog2Count].photoFileId = sc.photoFileId;
								mRefCallLog2[mRefCallLog2Count].photoId = sc.photoId;
								mRefCallLog2[mRefCallLog2Count].contact_extType = sc.extType;
							} else {
								mRefCallLog2[mRefCallLog2Count].contact_id = 0;
								mRefCallLog2[mRefCallLog2Count].contact_name = "";
								mRefCallLog2[mRefCallLog2Count].contact_phoneCount = 0;
								mRefCallLog2[mRefCallLog2Count].contact_phones = null;
								mRefCallLog2[mRefCallLog2Count].photoFileId = 0;
								mRefCallLog2[mRefCallLog2Count].photoId = 0;
								mRefCallLog2[mRefCallLog2Count].contact_extType = 0;
							}

							mRefCallLog2Count++;
						}
					}//for
				}//if


				// The favorites pass runs first (section index 1), then all contacts, and the two
				// sections are appended one after the other in mRefContacts.
				if (scds != null) {
					appendContactsReference(true, scds, filterSet);
					appendContactsReference(false, scds, filterSet);
				}
				
				if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
					Log.d(TAG, "combineSortIndex = " + (System.currentTimeMillis() - time) + " msec");
				}
			} catch (Exception e2) {
				Log.d(TAG, "combineSortIndex", e2);
			}// try
		
		}
		
		/**
		 * Builds mRefTouchPalContacts from yellow-page contacts that have at least one phone, one
		 * row per contact with phoneIndex 0. The published array is sized to all contacts, so only
		 * the first mRefTouchPalContactsCount slots are filled.
		 */
		private void appendTouchPalContactsReference(SearchableContactData[] scds){
		    int size = scds==null? 0 : scds.length;
		    mRefTouchPalContactsCount = 0;
		    SearchableObjectData[] localTouchpalContactsArray = new SearchableObjectData[size];
		    for (int i = 0; i < size; i++) {
		        if(scds[i].phoneCount > 0){
		            localTouchpalContactsArray[mRefTouchPalContactsCount] = new SearchableObjectData();
		            localTouchpalContactsArray[mRefTouchPalContactsCount].sectionIndex = scds[i].sectionIndex;
		            localTouchpalContactsArray[mRefTouchPalContactsCount].phoneIndex= 0;
		            localTouchpalContactsArray[mRefTouchPalContactsCount].isFiltered = false;

		            localTouchpalContactsArray[mRefTouchPalContactsCount].contact_phones = scds[i].phones;	
		            localTouchpalContactsArray[mRefTouchPalContactsCount].contact_phoneCount = scds[i].phoneCount;
		            
		            localTouchpalContactsArray[mRefTouchPalContactsCount++].object = scds[i];
		        }
		    }
		    synchronized(mCacheUpdateLock){
		        mRefTouchPalContacts = new SearchableObjectData[size];
		        System.arraycopy(localTouchpalContactsArray, 0, mRefTouchPalContacts, 0, mRefTouchPalContactsCount );
		    }
		}
		/**
		 * Appends one section to mRefContacts: a title row, then one row per contact with merged
		 * contacts or one row per phone otherwise. Only contacts with phones qualify, and with
		 * favoritesOnly only those with mFavorite set. It stops once the array has no room left.
		 */
		private void appendContactsReference(boolean favoritesOnly, SearchableContactData[] scds, HashSet<Long> filterSet) {
			
			boolean isContactsTitled = false;
			boolean isOutOfRightBound = false;

			if (scds != null) {
				for (int i = 0; i < scds.length; i++) {
					if( (!favoritesOnly || scds[i].mFavorite) && scds[i].phoneCount > 0 ) {
						// Merged contacts yield one row per contact; otherwise there is one row
						// per phone, and phoneIndex says which phone.
						int phones_max = FeatureUtil.isEnableMergeContact() ? 1 : scds[i].phoneCount;
						for (int j = 0; j < phones_max; j++) {
							
							// Rows are allocated lazily, in blocks of up to CONTACT_CACHE_UNITS
							// (1000) starting at the current count, when the slot about to be
							// written, or before the title the slot after it, is still null.
							if (mRefContactsCount < mRefContacts.length
									&& (mRefContacts[mRefContactsCount] == null) || (
											!isContactsTitled 
											&& mRefContactsCount + 1 < mRefContacts.length
											&& mRefContacts[mRefContactsCount + 1] == null
										)) {
								
								for ( int k = mRefContactsCount; k < mRefContacts.length && k < mRefContactsCount + CONTACT_CACHE_UNITS; k++) {
									mRefContacts[k] = new SearchableObjectData();
								}
								
							}
							
							// title
							if (!isContactsTitled && mRefContactsCount + 1 < mRefContacts.length) {
								
								// The title row comes before the section's first row and needs
								// room for itself plus one contact row.
								isContactsTitled = true;
								mRefContacts[mRefContactsCount].sectionIndex = favoritesOnly ? 1 : scds[i].sectionIndex;
															
								mRefContacts[mRefContactsCount++].object = null;
								
								mRefContacts[mRefContactsCount].sectionIndex = favoritesOnly ? 1 : scds[i].sectionIndex;
								mRefContacts[mRefContactsCount].phoneIndex = j;
								// In the all-contacts pass a favorite is flagged, since the
								// favorites section already shows it; a contact or phone is also
								// flagged when it appeared in the recent call logs (filterSet).
								mRefContacts[mRefContactsCount].isFiltered = (!favoritesOnly && scds[i].mFavorite) || filterSet.contains(FeatureUtil.isEnableMergeContact() ? scds[i].id : scds[i].phones[j].id); 									
								
								mRefContacts[mRefContactsCount].contact_phones = scds[i].phones;								
								mRefContacts[mRefContactsCount].contact_phoneCount = scds[i].phoneCount;
								
								mRefContacts[mRefContactsCount++].object = scds[i];
								
							} else if (isContactsTitled && mRefContactsCount < mRefContacts.length) {
								
								mRefContacts[mRefContactsCount].sectionIndex = favoritesOnly ? 1 : scds[i].sectionIndex;
								mRefContacts[mRefContactsCount].phoneIndex = j;
								mRefContacts[mRefContactsCount].isFiltered = (!favoritesOnly && scds[i].mFavorite) || filterSet.contains(FeatureUtil.isEnableMergeContact() ? scds[i].id : scds[i].phones[j].id);
								
								mRefContacts[mRefContactsCount].contact_phones = scds[i].phones;								
								mRefContacts[mRefContactsCount].contact_phoneCount = scds[i].phoneCount;
								
								mRefContacts[mRefContactsCount++].object = scds[i];
							} else {
							    // No room left for this row, which ends both loops.
							    isOutOfRightBound = true;
							}
							if (isOutOfRightBound)  break;
						}// for
					}// if
					if (isOutOfRightBound)  break;

				} // for
			}// if

		}

		/**
		 * Recomputes name patterns for all cached contacts, and for yellow-page contacts when
		 * supported, on shallow clones of the live maps. It does nothing until a full load or
		 * update batch has set isPreloadDone.
		 */
		private void updateNamePattern() {
			
			if(!isPreloadDone) return;
			
			synchronized(mCacheUpdateLock){
				mContactsBuf = (HashMap<Long, SearchableContactData>) mContactsMap.clone();
				if(FeatureUtil.isSupportTouchPal(getApplicationContext())){
				    mTouchPalContactsBuf = (HashMap<Long, SearchableContactData>) mTouchPalContactsMap.clone();
				}
			}
			
			loadNamePattern(mContactsBuf, null);
			if(FeatureUtil.isSupportTouchPal(getApplicationContext())){
                loadNamePattern(mTouchPalContactsBuf, null);
            }
			
			notifyCacheUpdate();
		}
		
		private void notifyCacheUpdate() {
			notifyCacheUpdate(false);
		}
		
		/**
		 * When notifications are enabled or needCheckEnable is true, tells the registered UI
		 * handler 100 ms later that the cache changed; otherwise it records
		 * hasDataUpdateInBackground. It then coalesces the CONTACT_CACHE_CHANGE broadcast and
		 * clears SearchModule's search stack.
		 */
		private void notifyCacheUpdate(boolean needCheckEnable) {	
			try {
				if((mRegisteredHandler != null) && (mEnableNotifyCacheUpdate || needCheckEnable)) {
					mRegisteredHandler.sendMessageDelayed(mRegisteredHandler.obtainMessage(Constants.UI.MSG_CACHE_READY), WAIT_TIME_UI);
				} else {
					hasDataUpdateInBackground = true;
				}
				
				if (mHandler != null) {
					// A broadcast that is already pending is pushed back to 5000 ms, so a burst of
					// updates sends a single broadcast. Otherwise the broadcast is scheduled after
					// 1500 ms and the dialer update intent is sent at once.
					if (mHandler.hasMessages(NOTIFY_CONTACT_CACHE_CHANGE)) {
						mHandler
								.removeMessages(NOTIFY_CONTACT_CACHE_CHANGE);
						mHandler.sendEmptyMessageDelayed(
								NOTIFY_CONTACT_CACHE_CHANGE, 5000);
					} else {
						mHandler.sendEmptyMessageDelayed(
								NOTIFY_CONTACT_CACHE_CHANGE, 1500);
					    sendUpdateIntentToDialer();
					}
				}
				
				SearchModule.clearSearchStack();
			} catch (Exception e) {
	            if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag)
				Log.d(TAG, e.toString());

			}
		}

	}
	

	
	/**
	 * Set by onDockEvent; true only while a desk dock with a Bluetooth device in the intent is
	 * reported.
	 */
	static boolean mBTDockConnected = false;

	/**
	 * Provider paths under the ContactsContract authority, queried through retryQuery by the
	 * loaders in WorkingHandler.
	 */
	private static final Uri DIALER_CONTACTS_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI,   "dialer/contacts");
	
	private static final Uri DIALER_CALLLOGS_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "dialer/calllogs");
	
	private static final Uri DIALER_PHONES_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "dialer/phones");
	
	private static final Uri DIALER_EMAILS_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "dialer/emails");
	
	private static final Uri DIALER_VIP_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "contacts/group/VIP");
	
	private static final Uri DIALER_PRIVATE_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "htc_contact_mimetype");

	/**
	 * Column order must match CallLogColumnIndex, because loadCallLogs reads columns by position.
	 */
	private static final String CALLLOGS_PROJECTION[] = new String[] {
			"_id", // 0
			"number", // 1
			"date", //2
			"type", // 3
			"contact_id",	//4
            "city_id",	//5
            "cname",	//6
            "phone_type", //7
            "contactTimes", //8
            "presentation", //9
            "numberlabel", //10
            "numbertype" //11
	};
	
	/**
	 * Chooses between the customized projection with sort_key and sort_char and the plain one; it
	 * also fixes the vip column's index in ContactColumnIndex.
	 */
	private static final boolean SUPPORT_JPN_PROJECTION = FeatureUtil.isSupportCustomizedProjection();
	
	private static final String  CONTACT_PROJECTION_ORI[] = new String[] {
		"_id", // 0
        "display_name", // 1
        "starred", // 2
        "photo_id", // 3
        "custom_ringtone", // 4
        "send_to_voicemail", // 5
        "ext_account_Type", //6
        "photo_file_id", //7
        "data10", //8
        "data11", //9
	};
	
	private static final String  CONTACT_PROJECTION_ORI_NEW_WHITE_LIST[] = new String[] {
        "_id", // 0
        "display_name", // 1
        "starred", // 2
        "photo_id", // 3
        "custom_ringtone", // 4
        "send_to_voicemail", // 5
        "ext_account_Type", //6
        "photo_file_id", //7
        "data10", //8
        "data11", //9
        
        		"vip" ,//10
    };
	
	private static final String [] CONTACT_PROJECTION_JAP = new String[] {
		"_id", // 0
        "display_name", // 1
        "starred", // 2
        "photo_id", // 3
        "custom_ringtone", // 4
        "send_to_voicemail", // 5
        "ext_account_Type", //6
        "photo_file_id", //7
        "data10", //8
        "data11", //9
		
		"sort_key", //10
		"sort_char", //11
		
		"vip" ,//12
	};
	
	private static final String[] CONTACT_PROJECTION_TMO = new String[] {
        "_id", // 0
        "display_name", // 1
        "starred", // 2
        "photo_id", // 3
        "custom_ringtone", // 4
        "send_to_voicemail", // 5
        "ext_account_Type", //6
        "data4", //7
    };
	
	//The order is important,view the colunm index
	private static final String CONTACT_PROJECTION[] = SUPPORT_JPN_PROJECTION ? CONTACT_PROJECTION_JAP : CONTACT_PROJECTION_ORI_NEW_WHITE_LIST;

	/**
	 * Column order matches PhoneColumnIndex; data14 is read as the number-group id.
	 */
	static final String[] PHONE_PROJECTION = new String[] {
			"_id", "data1", "data2", "contact_id", "is_super_primary", TMOClient_NUMBER_GROUP_ID
	};
	
	final static String[] EMAIL_PROJECTION = new String[] { 
			"data1", "contact_id", "display_name"
	};
	
	/**
	 * Column order matches BlackNumberColumnIndex.
	 */
	private static final String[] BLACK_NUMBER_PROJECTION = new String[] {
			"number", "_id"
	};
	
	private static final String[] ID_ONLY_PROJECTION = new String[] {
			"_id"
	};
	
	private static final String[] VIP_NUMBER_PROJECTION = new String[] {
			"number"
	};
	
	/**
	 * Newest first; equal dates compare as 0.
	 */
	private static final Comparator<SearchableCallLog> callLogComparatorByDate = new Comparator<SearchableCallLog>() {
		 
		public int compare(SearchableCallLog scl1, SearchableCallLog scl2) {

			return (scl1.date == scl2.date ? 0 : (scl1.date > scl2.date ? -1 : 1));
		}
	};

	/**
	 * Highest count first. Equal counts fall back to contactComparator's order when both calls
	 * have a contact in mContactsBuf, and to the raw number when neither has one; a call without a
	 * contact sorts before one with a contact.
	 */
	private static final Comparator<SearchableCallLog> callLogComparatorByCount = new Comparator<SearchableCallLog>() {
		 
		public int compare(SearchableCallLog scl1, SearchableCallLog scl2) {
			 
			int c = scl1.count == scl2.count ? 0 : (scl1.count > scl2.count ? -1 : 1);
			if (c == 0) {
				
				SearchableContactData sc1 = mContactsBuf.get(scl1.contactId);
				SearchableContactData sc2 = mContactsBuf.get(scl2.contactId);
				if (sc1 != null && sc2 != null) {

						if (sc1.sectionIndex == sc2.sectionIndex) {
						if (!TextUtils.isEmpty(sc1.name)
								&& !TextUtils.isEmpty(sc2.name)) {
							c = sc1.sortKey.compareToIgnoreCase(sc2.sortKey);						
						} else if (TextUtils.isEmpty(sc1.name)
								&& TextUtils.isEmpty(sc2.name)) {
							c = sc1.phoneCount > 0 && sc2.phoneCount > 0
									? sc1.phones[0].number.compareTo(sc2.phones[0].number)
									: (sc1.phoneCount - sc2.phoneCount);
						} else {
							c = TextUtils.isEmpty(sc1.name) ? -1 : 1;
						}

					} else {
						c = sc1.sectionIndex - sc2.sectionIndex;
					}
				} else if (sc1 == null && sc2 == null) {
					c = scl1.number.compareTo(scl2.number);
				} else {
					c = sc1!=null? 1 : -1;
				}
			}

			return c;
		}
	};
	
	
	/**
	 * Orders by sectionIndex, then by sortKey ignoring case. Within a section nameless contacts
	 * come first, and two nameless contacts compare by first phone number, or by phone count when
	 * one has no phones: counts 0 and 2 give -2, so the phoneless contact sorts first.
	 */
	private static final Comparator<SearchableContactData> contactComparator = new Comparator<SearchableContactData>() {
		 
		public int compare(SearchableContactData sc1, SearchableContactData sc2) {

			if (sc1.sectionIndex == sc2.sectionIndex) {
				if (!TextUtils.isEmpty(sc1.name) && !TextUtils.isEmpty(sc2.name)) {
					return sc1.sortKey.compareToIgnoreCase(sc2.sortKey);
				} else if (TextUtils.isEmpty(sc1.name) && TextUtils.isEmpty(sc2.name)) {
					return sc1.phoneCount > 0 && sc2.phoneCount > 0
							? sc1.phones[0].number.compareTo(sc2.phones[0].number)
							: (sc1.phoneCount - sc2.phoneCount);
				} else {
					return TextUtils.isEmpty(sc1.name) ? -1 : 1;
				}
			} else {
				return sc1.sectionIndex - sc2.sectionIndex;
			}
		}
	};
	
	/**
	 * Ascending by phone id, with nulls after non-null phones; getContactData uses it to return a
	 * contact's numbers in id order.
	 */
	private static final Comparator<SearchablePhone> phoneComparatorById = new Comparator<SearchablePhone>() {
 
		@Override
		public int compare(SearchablePhone sp1, SearchablePhone sp2) {
			return (sp1 != null && sp2 != null) ? (sp1.id > sp2.id ? 1 : -1) : (sp1 == null && sp2 == null ? 0 : (sp1 != null ? -1 : 1));
		}

	};
	
	/**
	 * Column positions for the projections above; each value must equal the column's index in its
	 * array.
	 */
	private static class IDColumnIndex {
		public static final int _ID = 0;
	}

	private static class BlackNumberColumnIndex {
		public static final int NUMBER = 0;
		public static final int _ID = 1;
	}
	private static class EmailColumnIndex {
		public static final int ADDRESS = 0;
		public static final int CONTACT_ID = 1;
		public static final int DISPLAY_NAME = 2;
	}

	private static class PhoneColumnIndex {
		public static final int _ID = 0;
		public static final int NUMBER = 1;
		public static final int TYPE = 2;
		public static final int CONTACT_ID = 3;
		public static final int IS_SUPER_PRIMARY = 4;
        public static final int NUMBER_GROUP_ID = 5;
	}
	
	private static class ContactColumnIndex {
		public static final int _ID = 0;
		public static final int DISPLAY_NAME = 1;
		public static final int STARRED = 2;
		public static final int PHOTO_ID = 3;
		public static final int CUSTOM_RINGTONE = 4;
		public static final int SEND_TO_VOICEMAIL = 5;
		public static final int ACCOUNT_TYPE = 6;
		public static final int PHOTO_FILE_ID = 7;
		public static final int FACE_DETECTION_X = 8;
		public static final int FACE_DETECTION_Y = 9;
		//follow index is JPN special
		public static final int SORT_KEY = 10;
		public static final int SORT_CHAR = 11;
		public static final int VIP = 7;
		/**
		 * 12 in CONTACT_PROJECTION_JAP and 10 in CONTACT_PROJECTION_ORI_NEW_WHITE_LIST, the
		 * position of "vip" in each.
		 */
		public static final int NEW_VIP_WHITE_LIST = SUPPORT_JPN_PROJECTION ? 12 : 10;
	};

	private static class CallLogColumnIndex {
		public static final int _ID = 0;
		public static final int NUMBER = 1;
		public static final int DATE = 2;
		public static final int TYPE = 3;
		public static final int CONTACT_ID = 4;
		public static final int CITY_ID = 5;
		public static final int CNAME = 6;
		public static final int PHONE_TYPE = 7;
		public static final int CONTACT_TIMES = 8;
		public static final int NUMBER_PRESENTATION = 9;
		public static final int NUMBER_LABEL = 10;
		public static final int NUMBER_TYPE = 11;
	}
	
	/**
	 * Set by the full load and by the contact and yellow-page update paths, and cleared by
	 * LOAD_DB; accessCache's search types return null while it is false.
	 */
	public static boolean isPreloadDone = false;
	
	/**
	 * Live maps, replaced rather than edited by the handler's swaps under mCacheUpdateLock.
	 * mCallLogsMap is keyed by call-log row id or fake id, mContactsMap by contact id.
	 */
	public static HashMap<Long, SearchableCallLog> mCallLogsMap = null;
	public static HashMap<Long, SearchableContactData> mContactsMap = null;
	
	/**
	 * Search source list: the recent call-log rows, then the contact rows, rebuilt under
	 * mCacheUpdateLock after each sort.
	 */
	public static ArrayList<SearchableObjectData> mReference = new ArrayList<SearchableObjectData>(CACHE_DECLARE_SIZE + 3);
	/**
	 * The frequent call-log rows followed by the contact rows; only the first mRefFilterCount
	 * slots belong to the current build.
	 */
	public static SearchableObjectData[] mRefFilter = new SearchableObjectData[CACHE_DECLARE_SIZE + 3];
	public static int mRefFilterCount = 0;
	
	/**
	 * Working copies filled on the handler thread before being swapped into the matching ...Map
	 * fields.
	 */
	private static HashMap<Long, SearchableCallLog> mCallLogsBuf = null;
	private static HashMap<Long, SearchableContactData> mContactsBuf = null;
	/**
	 * Maps a number key from getNumberKey to a zero-padded array of contact ids; -1 entries mark
	 * blocked numbers and zeros are the free slots at the end.
	 */
	private static HashMap<String, long[]> mPhonesMap = null;
	private static HashMap<String, long[]> mPhonesBuf = null;
	
	public static HashMap<Long, SearchableContactData> mTouchPalContactsBuf = null;
	public static HashMap<Long, SearchableContactData> mTouchPalContactsMap = null;
	public static HashMap<String, long[]> mTouchPalPhonesMap = null;
	public static HashMap<String, long[]> mTouchPalPhonesBuf = null;
	
	private static HashMap<String, Long> mEmailsMap = null;
	private static HashMap<String, Long> mEmailsBuf = null;
	
	/**
	 * Working reference arrays reused across builds; only the first ...Count slots of each belong
	 * to the current build.
	 */
	private static SearchableObjectData[] mRefCallLog1 = new SearchableObjectData[CALLLOG_CACHE_LIMIT + 1];
	private static SearchableObjectData[] mRefCallLog2 = new SearchableObjectData[CALLLOG_CACHE_LIMIT + 1];
	private static SearchableObjectData[] mRefContacts = new SearchableObjectData[CONTACT_CACHE_LIMIT * 2 + 2];
	public static SearchableObjectData[] mRefTouchPalContacts = null;
	private static int mRefCallLog1Count = 0;
	private static int mRefCallLog2Count = 0;
	private static int mRefContactsCount = 0;
	public static int  mRefTouchPalContactsCount = 0;
	
	/**
	 * Last sorted contact array, reused by the call-log-only rebuilds.
	 */
	private static SearchableContactData[] mSortedContacts = null;
	
	/**
	 * VIP ids come from the VIP group URI, do-not-disturb ids from the contacts' vip column and
	 * private ids from the mimetype query; getCallManagerInfo reads all three sets.
	 */
	private static HashSet<Long> mVipSet = new HashSet<Long>(100);
	private static HashSet<Long> mDoNotDisTurbSet = new HashSet<Long>(100);
	private static HashSet<Long> mPrivateSet = new HashSet<Long>(100);
	
	/**
	 * Incremented for each call-log insert with id <= 0 and type 2, from both notifyInsertCallLog
	 * and updateCache.
	 */
	public static int moCount = 0;

	/**
	 * Turned on by registerHandler and off by unregisterHandler; decides whether
	 * notifyCacheUpdate(false) reaches the UI handler.
	 */
	private static boolean mEnableNotifyCacheUpdate = false;
	
	/**
	 * True when the EXTRA_LOW_MEMORY_PROJECT property is 1, or when FeatureUtil's version string
	 * is non-empty and ends with "a".
	 */
	public static boolean isExtraLowMemoryProject() {
		if (AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGetInt(EXTRA_LOW_MEMORY_PROJECT, 0) == 1) {
			return true;
		}
		String senseVersion = FeatureUtil.getSenseVersion();
		return !TextUtils.isEmpty(senseVersion) && senseVersion.endsWith("a");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	/**
	 * Replaces any earlier UI handler and enables cache-ready messages.
	 */
	public static void registerHandler(Handler handler) {
		mRegisteredHandler = handler;
		enableNotifyCacheUpdate(true);
	}
	
	public static void unregisterHandler() {
		enableNotifyCacheUpdate(false);
	}
	
	public static void enableNotifyCacheUpdate(boolean enable) {
		mEnableNotifyCacheUpdate = enable;
	}
	
	
	/**
	 * Guards the swaps of the live maps and reference arrays, and the binder lookups that read
	 * them.
	 */
	private Object mCacheUpdateLock = new Object();
	
	private SearchModule mSearchModule = null;
	
	/**
	 * Only the first instance does the setup, because mThread is static. It starts the worker
	 * thread, clears stale contact events, reads the CID and, for HTC_J15, the SIM MCC, and posts
	 * LOAD_DB. It then registers the receivers, loads the voicemail number, creates SearchModule,
	 * starts yellow-page initialisation and watches the READ_CONTACTS app-op.
	 */
	public void onCreate(){
		
		try{
		
			Log.d(TAG, "DialerService start !!");
			
			super.onCreate();
			if(mThread==null){

				mThread = new HandlerThread("HtcDialerServiceThread", Process.THREAD_PRIORITY_BACKGROUND);
				mThread.start();
				mHandler = new WorkingHandler(mThread.getLooper());
				
				mUpdateInfo.clear();

				// The MCC has to be known before LOAD_DB runs, since getNumberKey uses it to
				// choose the key length for every phone entry.
				getCID();
				if (TextUtils.equals(mCID, HTC_J15)) {
					if(DEBUG) Log.d("Lebanon_MinMtach", "is HTC__J15 project");
					if(DualModeUtil.isDualModeProject()){
						checkLebanonMCCDual(DualModeUtil.SLOT_TYPE_CARD_1);
					}else{
						checkLebanonMCC();
					}
				}

		        // Starts the load chain: LOAD_DB, then LOAD_FIRST.
		        mHandler.sendMessage(mHandler.obtainMessage(LOAD_DB));
		        
		        mReceiver = new DialerServiceBroadcastReceiver(this);
		        mReceiverPlatform = new DialerBroadcastReceiverPlatform();
		        
		        IntentFilter filter = new IntentFilter();
		        filter.addAction(Intent.ACTION_TIME_CHANGED);
		        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		        filter.addAction(Intent.ACTION_DATE_CHANGED);
		        filter.addAction(Intent.ACTION_DOCK_EVENT);
		        filter.addAction("android.intent.action.SIM_STATE_CHANGED");
		        filter.addAction("android.htc.intent.action.VMNumChanged");
		        filter.addAction("com.kineto.smartwifi.WFCState");
		        registerReceiver(mReceiver, filter);
		        
		        IntentFilter filterPlatform = new IntentFilter();
                filterPlatform.addAction("com.htc.intent.action.TIMEFORMAT_CHANGED");
                // The time-format broadcast is accepted only from senders holding
                // com.htc.permission.APP_PLATFORM.
                registerReceiver(mReceiverPlatform, filterPlatform, "com.htc.permission.APP_PLATFORM", null);
                
		        updateVMNum();
		        Context context = getApplicationContext(); 
		        if(context != null){
		        	mSearchModule = new SearchModule(context);
		        }

                if(FeatureUtil.isSupportTouchPal(context)){
                    copyAndInitTouchPal();
                }
                // A change to this package's READ_CONTACTS op restarts LOAD_DB through
                // mDialerOpsChangeListener, so the cache reloads whenever that op changes.
                AppOpsManager appOpsMgr = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                if(appOpsMgr != null){
                    String pkgName = this.getPackageName();
                    Log.v(TAG,"package Name:"+pkgName);
                    if(!TextUtils.isEmpty(pkgName)){
                        appOpsMgr.startWatchingMode(AppOpsManager.OPSTR_READ_CONTACTS,
                                pkgName,mDialerOpsChangeListener);
                    }
                }
				
			}
		}catch(Exception e){
			Log.w(TAG, e.toString(),e);
		}
	}
	
	/**
	 * Stops the worker looper and clears mThread, so a later onCreate starts over; it then shuts
	 * down the yellow-page service and unregisters the receivers.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		//release the worker thread if it is still alive.
		if(mThread != null && mThread.isAlive()){
	        mThread.getLooper().quit();
	        mThread = null;
                }
	    try {
	        TouchPalUtils.deinitDalteDexPhoneService();
	    } catch (Exception e) {
	        Log.v(TAG, "deinitDalteDexPhoneService error", e);
	    }
		unregisterReceivers();
	}
	
	/**
	 * Posted 200 ms out; does nothing before onCreate has created the handler.
	 */
	public static void notifyUpdateNamePattern(){
		if(mHandler != null){
			mHandler.sendMessageDelayed(mHandler.obtainMessage(LOAD_NAME_PATTERN), WAIT_TIME_SHORT);
		}
	}
	
	/**
	 * Posted 200 ms out; UPDATE_CALL_LOG_TIME refreshes the strings and re-arms the midnight
	 * timer.
	 */
	public static void notifyUpdateCallLogTime(){
		if(mHandler != null){
			mHandler.sendMessageDelayed(mHandler.obtainMessage(UPDATE_CALL_LOG_TIME), WAIT_TIME_SHORT);
		}		
	}
	
	public static long nextUpdateTime = 0;

	
	private final String NOTIFY_DIALER_UPDATE_DATA = "com.htc.DialerService.notifyDilaerUpdate";
	/**
	 * Schedules UPDATE_CALL_LOG_TIME for the next local midnight and removes any pending one. If
	 * the computed delay equals the last one scheduled, nothing changes.
	 */
	public void sendDateLineUpdateCallLogTimeMsg(){
	    long delay = calculateDateLine();
        if(mLastDiffDateLine != delay){
            mLastDiffDateLine = delay;
            mHandler.removeMessages(UPDATE_CALL_LOG_TIME);
            Message msg = mHandler.obtainMessage(UPDATE_CALL_LOG_TIME,Long.valueOf(delay));
            mHandler.sendMessageDelayed(msg,delay);
        }
	}
	private long mLastDiffDateLine = -1;
	/**
	 * Milliseconds from now to the next local midnight, also stored in nextUpdateTime. For
	 * example, at 23:00 local time (now + offset) % 86400000 = 82800000, so the delay is 3600000
	 * ms; exactly at midnight the remainder is 0 and the delay is a full day.
	 */
	private long calculateDateLine(){
		long nowTime = System.currentTimeMillis();
		TimeZone tz = TimeZone.getDefault();  
		int gmtOff = tz.getOffset(nowTime);
		long d = (nowTime + gmtOff) % oneDayMillis;
		long delay = oneDayMillis - d;
		nextUpdateTime = nowTime + delay;
		if(HtcWrapHtcDebugFlag.Htc_DEBUG_flag){
			Log.d(TAG,"nextUpdateTime = " + nextUpdateTime);
		}
		return delay;
	}
	private Bundle loadContacatListHandWrite(String pattern ,boolean handwriteSearch){
		return loadContacatList(pattern,handwriteSearch);
	}
	
	/**
	 * Answers a paged search request. pattern is "<URI-encoded query>/<start>[/<x>/<flag>]": a
	 * negative start becomes 0, and when FeatureUtil.isChinaSense() is true and there are more
	 * than three parts, a positive fourth part enables yellow-page expansion. Returns up to 50
	 * results from start, together with totalCount and the window positions.
	 */
	private Bundle loadContacatList(String pattern ,boolean handwriteSearch){

		Bundle bundle = new Bundle();
		HashMap<String, Object> mapResult = new HashMap<String, Object>();
		int start_position = 0;
		int end_position = 49;
		String patternStr = "";
		String[] array = TextUtils.split(pattern, "/");
		if(array == null || array.length ==0){
		}else{
			patternStr = Uri.decode(array[0]);
			if(array.length > 1){
				try{
					start_position = Integer.parseInt(array[1]);
					if(start_position <= 0){
						start_position = 0;
					}
				}catch(Exception e){
					Log.v(TAG,"parser patten:" + patternStr,e);
				}
			}
			
			if(FeatureUtil.isChinaSense() && array.length > 3 && mSearchModule != null){
				boolean bUseYPEXP = Integer.parseInt(array[3]) > 0 ? true : false;
				mSearchModule.setYellowContactsExpansion(bUseYPEXP);
			}
		}
		if(handwriteSearch){
		  mSearchModule.getSearchResultHandwrite(patternStr, mapResult,true);
		}else{
		  mSearchModule.getSearchResult(patternStr, mapResult,true);
		}
		if(mapResult != null){
			mOriginalResult = (ArrayList<SearchableObjectData>) mapResult.get("result");
			int size = 0;
			if(mOriginalResult != null && mOriginalResult.size() > 0){
				size = mOriginalResult.size();
				bundle.putInt("totalCount", mOriginalResult.size());
				ArrayList<SearchableObjectData> list = new ArrayList<SearchableObjectData>();
				int listSize = mOriginalResult.size();
				int i = 50;
				int count = listSize % 50;
				// A start past the end shows the last page instead: with 120 results and start
				// 200, count is 20, so the page covers 100 to 119; with exactly 100 results, the
				// last full page 50 to 99 is used.
				if(start_position >= listSize){
					// start is beyond the list, show the last page instead
					int temp = (count == 0) ? 1 : 0;
					int index = listSize / 50 - temp;
					start_position = index * 50;
					i = (count > 0) ? count : 50;
				}else if((start_position + 50) >= listSize){
					i = listSize - start_position;
				}
				list.addAll(mOriginalResult.subList(start_position, start_position + i));
				// The end position is start + 50 even when fewer items were returned.
				end_position = start_position + 50;
				
				mapResult.remove("result");
				mapResult.put("result", list);
				mapResult.put("listtotalcount", Integer.toString(size));
			}else{
				mapResult.put("listtotalcount", Integer.toString(0));
			}
			mapResult.put("search_window_start_position", Integer.toString(start_position));
			mapResult.put("search_window_end_position", Integer.toString(end_position));
			bundle.setClassLoader(SearchableObjectData.class.getClassLoader());
			bundle.putSerializable("searchResult", mapResult);
		}
		return bundle;
	}
	
	/**
	 * Returns the single item at the given index of the last search's results. An index outside
	 * mOriginalResult throws, and accessCache catches that and answers null.
	 */
	private Bundle loadSingleQueryData(String pattern){
		Bundle bundle = null;
		if(!TextUtils.isEmpty(pattern)){
			int index = 0;
			try{
				index = Integer.parseInt(pattern);
			}catch(Exception e){
				Log.v(TAG,"loadSingleQueryData parser index error",e);
				return bundle;
			}
			bundle = new Bundle();
			ArrayList<SearchableObjectData> list = new ArrayList<SearchableObjectData>();
			if(mOriginalResult != null){
				SearchableObjectData dataObj = mOriginalResult.get(index);
				list.add(dataObj);
			}
			HashMap<String, Object> mapResult = new HashMap<String, Object>();
			if(mapResult != null){
				mapResult.put("result", list);
				bundle.putSerializable("searchResult", mapResult);
			}
		}
		return bundle;
	}
	
	/**
	 * Returns the last search's results from first to last, both inclusive, given as "first:last";
	 * last must be greater than first, so "50:99" returns 50 items.
	 */
	private Bundle loadNextQueryData(String pattern){
		Bundle bundle = null;
		if(!TextUtils.isEmpty(pattern)){
			int firstrangeindex = 0;
			int lastrangeindex = 0;
			String[] temp = pattern.split(":");
			if(temp != null && temp.length >= 2){
				try{
					firstrangeindex = Integer.parseInt(temp[0]);
				}catch(Exception e){
					Log.v(TAG,"parser index error",e);
					return bundle;
				}
				try{
					lastrangeindex = Integer.parseInt(temp[1]);
					if(lastrangeindex <= firstrangeindex){
						return bundle;
					}
				}catch(Exception e){
					Log.v(TAG,"parser index error",e);
					return bundle;
				}
				bundle = new Bundle();
				ArrayList<SearchableObjectData> list = new ArrayList<SearchableObjectData>();
				if(mOriginalResult != null){
					list.addAll(mOriginalResult.subList(firstrangeindex, lastrangeindex+1));
				}
				HashMap<String, Object> mapResult = new HashMap<String, Object>();
				if(mapResult != null){
					mapResult.put("result", list);
					bundle.putSerializable("searchResult", mapResult);
				}
			}
		}
		return bundle;
	}
	
	private Bundle startLoadListResultHandWrite(String pattern){
		return startLoadListResult(pattern ,true);
	}
	
	public static Object mCheckIPCLock = new Object();
	/**
	 * Runs a search, keeps the full result in mOriginalResult and puts totalCount plus only the
	 * first 50 rows in the bundle. Synchronizing on mCheckIPCLock keeps concurrent binder calls
	 * from interleaving their searches and their writes to mOriginalResult.
	 */
	private Bundle startLoadListResult(String pattern ,boolean handwriteSearch){
		Long startTime = System.currentTimeMillis();
		Bundle bundle = new Bundle();
		SearchableObjectData dataObj;
		int originalResultSize = 0;
		synchronized (mCheckIPCLock) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			if(handwriteSearch){
			  mSearchModule.getSearchResultHandwrite(pattern, map,false);
			}else{
			  mSearchModule.getSearchResult(pattern, map,false);
			}
			if(map != null){
				mOriginalResult = (ArrayList<SearchableObjectData>) map
						.get("result");
				if (mOriginalResult != null && mOriginalResult.size() > 0) {
					originalResultSize = mOriginalResult.size();
					bundle.putInt("totalCount",
							mOriginalResult.size());
					ArrayList<SearchableObjectData> list = new ArrayList<SearchableObjectData>();
					int i = (mOriginalResult.size() < PARTIAL_LOAD_BOUND_FIRST_TIME) ? mOriginalResult
							.size() : PARTIAL_LOAD_BOUND_FIRST_TIME;
					for (int j = 0; j < i; j++) {
						dataObj = mOriginalResult.get(j);
						list.add(dataObj);
					}
					map.remove("result");
					map.put("result", list);
				}
				bundle.putSerializable("searchResult", map);
			}

			if (DEBUG) {
				Long totalTime = System.currentTimeMillis() - startTime;
				ArrayList<SearchableObjectData> mapResult = (ArrayList<SearchableObjectData>) map
						.get("result");
				int mapResultSize = mapResult == null ? 0 : mapResult.size();
				Log.d(TAG, "Search result mapResult size = " + mapResultSize
						+ "   originalResult size = " + originalResultSize
						+ "   totalTime = " + totalTime);
			}
			
		}
		long currentTime = System.currentTimeMillis(); 
		// Asks for a date-string refresh when the clock is now at or before the start of the
		// current day window, as after it is set back, or within one minute of the next midnight.
		if(nextUpdateTime-oneDayMillis >= currentTime || currentTime >= nextUpdateTime-60*1000){
			notifyUpdateCallLogTime();
		}
		return bundle;
	}
	/**
	 * Full result list of the last search; the next-page and single-item requests read from it.
	 */
	private ArrayList<SearchableObjectData> mOriginalResult = null;

	
	/**
	 * 
	 * @param phonesBuf
	 * @param contactId: -1     -- delete black number
	 * 					 others -- delete contact id
	 * @return
	 */
	private HashMap<String, long[]> deletePhonesBuf(HashMap<String, long[]> phonesBuf, long contactId) {

		Iterator<Map.Entry<String, long[]>> i = phonesBuf.entrySet().iterator();
		while(i.hasNext()){
			Map.Entry<String, long[]> entry = i.next();
			long[] info = entry.getValue();
			
			for (int j = 0; j < info.length; j++) {
				// Ids are packed at the front, so the first 0 ends the scan.
				if (info[j] == 0) {
					break;
				}
				else if (info[j] == contactId) {
					// If this id is the only one, the key is removed. Otherwise later ids shift
					// left and a 0 pads the end, so removing 7 from [5,7,9,0] gives [5,9,0,0].
					if (info.length == 1 || (info.length > 1 && info[1] == 0)) {
						i.remove();
					} else {
						// The array is copied first: the buffer is a shallow clone, so the
						// original array may still be held by the live phone map.
						info = info.clone();
						for (int k = j + 1; k < info.length; k++) {
							info[k-1] = info[k];
						}
						info[info.length-1] = 0;
						entry.setValue(info);
					}
					
					break;
				}
			}
		}
		return phonesBuf;
	}
	
	/**
	 * accessNumber is a signed id. A positive value is a contact and returns its numbers; a
	 * negative value is the call log with the opposite id and returns the call's number followed
	 * by its contact's numbers, if any. Returns null when nothing matches; a non-numeric value
	 * throws, and accessCache answers that with null.
	 */
	private Bundle smartSearchForBTAccessNumber(String accessNumber) {
		long contactId = Long.parseLong(accessNumber);
		
		if (contactId > 0) {
			SearchableContactData sc = mContactsMap.get(contactId);
			
			if (sc != null && sc.phoneCount > 0 && sc.phones != null) {
				Bundle bundle = new Bundle();
				
				String[] number = new String[sc.phoneCount];
				for (int i = 0; i < sc.phoneCount; i++) {
					number[i] = sc.phones[i].number;
				}
				bundle.putStringArray("phones", number);
				return bundle;
			}
		} else if (contactId < 0) {
			SearchableCallLog scl = mCallLogsMap.get(-contactId);
			SearchableContactData sc = null;
			
			if (scl != null) {
				if (0 < scl.contactId) {
					sc = mContactsMap.get(scl.contactId);
				}
				
				int len = (sc != null && sc.phoneCount > 0 && sc.phones != null) ? sc.phoneCount : 0;
				String[] number = new String[1 + len];
				number[0] = scl.number;
				if (sc != null && sc.phoneCount > 0 && sc.phones != null) {
					for (int i = 0; i < sc.phoneCount; i++) {
						number[1+i] = sc.phones[i].number;
					}
				}
				
				Bundle bundle = new Bundle();
				bundle.putStringArray("phones", number);
				return bundle;
			}
		}
		return null;
	}

	/**
	 * Photo and name details of the contact that getContactByNumber finds for this number, or
	 * null.
	 */
	private Bundle getPhotoInfoByNumber(String number) {
		SearchableContactData sc = getContactByNumber(number);
		if (sc!=null) {
			Bundle param = new Bundle();
			param.putFloatArray("FaceDetectionPoint",   new float[] { sc.mFaceDetectionPoint.x, sc.mFaceDetectionPoint.y  });
			param.putString("PhoneNumber", number);
			param.putString("Name", sc.name);
			param.putLong("ThumbnailPhotoId", sc.photoId);
			param.putLong("PhotoFileId", sc.photoFileId);
			param.putLong("ContactId", sc.id);
			
			return param;
		} 
		else {
			return null;
		}
	}
	
	/**
	 * Same details looked up by contact id; a non-numeric id gives null.
	 */
	private Bundle getPhotoInfoByContactId(String contactId) {
		Bundle param = null;
		long id = 0;
		try{
			id = Long.parseLong(contactId);
		}catch(NumberFormatException e){
			return param;
		}
		SearchableContactData sc = mContactsMap.get(id);
		if(sc != null){
			param = new Bundle();
			param.putFloatArray("FaceDetectionPoint",   new float[] { sc.mFaceDetectionPoint.x, sc.mFaceDetectionPoint.y  });
			param.putString("Name", sc.name);
			param.putLong("ThumbnailPhotoId", sc.photoId);
			param.putLong("PhotoFileId", sc.photoFileId);
			param.putLong("ContactId", sc.id);
		}
		return param;
	}
	
	/**
	 * Runs the cache search for a number pattern and returns parallel matchId and matchName
	 * arrays. Call logs are reported with negative ids (-callLogId) and contacts with their own
	 * id. A name falls back to the matched phone number, then to the call's number or null.
	 */
	private Bundle smartSearchForBT(String phoneNumber) {
		ArrayList<SearchableObjectData> matchedList = new ArrayList<SearchableObjectData>();
		HashMap<Long, Integer> matchedIndex = new HashMap<Long, Integer>();
		SearchModule.searchCache(getApplicationContext(), phoneNumber, matchedList, matchedIndex);
		if(matchedList == null || matchedIndex == null || matchedList.size() == 0){
			return null;
		}
		else {
			Bundle bundle = null;
			
			int len = matchedList.size(), count = 0;
			long[] matchId = new long[len];
			CharSequence[] matchName = new CharSequence[len];
			
			for (SearchableObjectData sod : matchedList) {
				if (sod==null || sod.object==null) 
					continue;
				
				if (sod.sectionIndex == 0) {
					SearchableCallLog scl = (SearchableCallLog) sod.object;
					matchId[count] = -scl.id;
					
					if (scl.contactId > 0) {
						SearchableContactData sc = mContactsMap.get(scl.contactId);
						
						if (sc != null && !TextUtils.isEmpty(sc.name)) {
							matchName[count++] = sc.name;	
						} else {
							// For call logs matchedIndex is looked up by -scl.id, and the value is
							// used as an index into the contact's phones.
							int i = matchedIndex.get(-scl.id) == null ? -1 : matchedIndex.get(-scl.id) ;
							if (i >= 0 && sc != null && sc.phones != null && i < sc.phoneCount && sc.phones[i] != null && !TextUtils.isEmpty(sc.phones[i].number)) {
								matchName[count++] = sc.phones[i].number;
							} else {
								matchName[count++] = scl.number;
							}
						}
					} else {
						matchName[count++] = scl.number;
					}
				} else {
					SearchableContactData sc = (SearchableContactData) sod.object;
					if (sc == null) continue;
					matchId[count]=sc.id;
					if (!TextUtils.isEmpty(sc.name)) {
						matchName[count++] = sc.name;
					} else { 
						int i = matchedIndex.get(sc.id) == null ? 0 : matchedIndex.get(sc.id);
						if (i >= 0 && sc.phones != null && i < sc.phoneCount && sc.phones[i] != null && !TextUtils.isEmpty(sc.phones[i].number)) {
							matchName[count++] = sc.phones[i].number;
						} else {
							matchName[count++] = null;
						}
					}
				}
			}
			
			// Skipped null rows leave fewer entries than len, so the arrays are trimmed to count;
			// with no rows at all the result is null.
			if (count != len && count > 0) {
				long[] nMatchId = new long[count];
				CharSequence[] nMatchName = new CharSequence[count];
				System.arraycopy(matchId, 0, nMatchId, 0, count);
				System.arraycopy(matchName, 0, nMatchName, 0, count);
				
				matchId = nMatchId;
				matchName = nMatchName;
			}
			
			if (count > 0) {
				bundle = new Bundle();
				bundle.putLongArray("matchId", matchId);
				bundle.putCharSequenceArray("matchName", matchName);
			}
			
			return bundle;
			
		}
	
	}
	
	/**
	 * Removes each email entry whose value is this contact id. A failing next() is logged and that
	 * entry is skipped.
	 */
	private HashMap<String, Long> deleteEmailsBuf(HashMap<String, Long> emailsBuf, long contactId) {
		Iterator<Long> i = emailsBuf.values().iterator();
		while (i.hasNext()) {

			Long tmp;
			try {
				tmp = i.next();
			} catch (Exception e) {
				tmp = null;
				if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag)
				{
					Log.d(TAG, e.toString());
				}
			}

			if (tmp != null && tmp.longValue() == contactId) {
				i.remove();
			}
		}// for
		return emailsBuf;
	}
	
	/**
	 * Marks blocked numbers in phonesBuf with -1. Old markers are cleared first; then each blocked
	 * number's key gets -1 in its first free slot, and a full array is doubled. For example, [5]
	 * becomes [5,-1], [5,0] becomes [5,-1], and a number with no contact maps to [-1].
	 */
	private HashMap<String, long[]> loadBlackNumber(HashMap<String, long[]> phonesBuf) {
		long time = HtcWrapHtcDebugFlag.Htc_DEBUG_flag ? System.currentTimeMillis() : 0;
		
		if (phonesBuf != null) {
			// delete black number
			deletePhonesBuf(phonesBuf, -1);
			
			Cursor c = retryQuery(
					HtcContactsContract.BLOCKED_NUMBER.CONTENT_URI,
					BLACK_NUMBER_PROJECTION, null, null, null);
	
			if (c != null) {
				
				while (c.moveToNext()) {
					String number_key = getNumberKey(c.getString(BlackNumberColumnIndex.NUMBER));
					if (TextUtils.isEmpty(number_key)) {
						continue;
					}
	
					if (phonesBuf.containsKey(number_key)) {
						long info[] = phonesBuf.get(number_key);
						// The last element is 0, so a free slot exists and the scan stops at the
						// first one.
						if (info[info.length - 1] == 0) {
							int i = -1;
							while (info[++i] != 0){}; // use the first empty index
							info[i] = -1;
						} else {
							long newInfo[] = new long[info.length * 2];
							System.arraycopy(info, 0, newInfo, 0, info.length);
							newInfo[info.length] = -1;
							phonesBuf.put(number_key, newInfo);
						}
					} else {
						phonesBuf.put(number_key, new long[] { -1 });
					}
				}// for
	
				c.close();
			}
		}

		if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
			Log.d(TAG, "loadBlackNumber = "	+ (System.currentTimeMillis() - time) + " msec");
		}
		
		return phonesBuf;
	}
	
	
	/**
	 * Returns the key used to match numbers. A string that fails isPhoneNumber comes back
	 * unchanged; a phone number is stripped of separators and cut to its last minMatchLength
	 * characters; null or empty input gives null. With a minimum match of 7, "555-123-4567"
	 * becomes "1234567".
	 */
	public static String getNumberKey(String number) {
		 String ret = null;
		 if(TextUtils.isEmpty(number)){
		 }
		 else{
		 	if(isPhoneNumber(number)){
				ret = PhoneNumberUtils.stripSeparators(number);
				if(ENABLE_MESSAGE_PREFIX_FILTER && ret!= null && ret.length() > 5){
					if(ret.subSequence(0, 5).equals(MESSAGE_PREFIX_FILTER)){
						if(HtcWrapHtcDebugFlag.Htc_DEBUG_flag){
							Log.d(TAG,"FUll compare when first 5 digits are "+MESSAGE_PREFIX_FILTER);
						}
						return ret;
					}
				}
		 		int minMatchLength = MAX_NUMBER_KEY_LENGTH;
				// For the HTC_J15 CID the length is 7 when either SIM slot's MCC equals
				// LEBANON_MCC, else 8, which is why an MCC change can force a full reload.
				if (TextUtils.equals(mCID, HTC_J15)) {
					if (TextUtils.equals(mCurrentSlot1MCC, LEBANON_MCC) || TextUtils.equals(mCurrentSlot2MCC, LEBANON_MCC)) {
						minMatchLength = 7;
					} else {
						minMatchLength = 8;
					}
				} else {
					// With a default of 11, a number uses 8 when it is shorter than 11, starts
					// with '+' not followed by "86", or starts with "886" or "00". For example,
					// "+16505550100" (12 characters, '+' then '1') keeps its last 8, "05550100".
					// The length test comes first, so substring is reached only for strings of 11
					// or more.
					if((11 == MAX_NUMBER_KEY_LENGTH) 
							&& ((ret.length() < 11 )|| (ret.length()>=11 && ((ret.charAt(0) == '+' && (ret.charAt(1) != '8' || ret.charAt(2) != '6')) 
								|| ret.substring(0, 3).equals(MESSAGE_PREFIX_FILTER_EIGHT_EIGHT) 
								|| ret.substring(0, 2).equals(MESSAGE_PREFIX_FILTER_ZERO_ZERO))))){
						minMatchLength = 8;
					}
				}

				
				// Math.max keeps short numbers whole: a 5-digit number stays as it is with a
				// length of 8.
				ret = ret.substring(Math.max(0, ret.length() - minMatchLength), ret.length());
		 	}else{
		 		ret = number;
		 	}
		 }
		 
		 return ret;
	}
	
	/**
	 * Accepts a string when each character is either not an ASCII letter or a letter that
	 * PhoneNumberUtils.isNonSeparator accepts; any other letter, as in an email address or a name,
	 * makes it a non-number.
	 */
	private static boolean isPhoneNumber(String number) {
	 	int len = number.length();
		for (int i=0; i<len; i++) {
			char c = number.charAt(i);
			// allow dialable chars
			if (!(('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) || PhoneNumberUtils.isNonSeparator(c)) {
				continue;
			}
			return false;
		}	
		return true;
	}
	
	/**
	 * Call-log ids sorted newest first, or null for an empty map.
	 */
	public static long[] getCallLogSortIndex(HashMap<Long, SearchableCallLog> callLogsMap) {
		long time = HtcWrapHtcDebugFlag.Htc_DEBUG_flag ? System.currentTimeMillis() : 0;
		int size = callLogsMap.size();
		
		if (size == 0) return null;
		
		SearchableCallLog[] array = callLogsMap.values().toArray(new SearchableCallLog[size]);
		Arrays.sort(array, callLogComparatorByDate);
		long[] idArray = new long[size];
		for (int i = 0; i < size; i++) {
			idArray[i] = array[i].id;
		}
		
		if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {				
			Log.d(TAG, "sortCallLogs = " + (System.currentTimeMillis() - time) + " msec"); 
		}
		
		return idArray;
	}
	
	/**
	 * First three characters of each SIM's operator code, or "" when unknown. The mLast... fields
	 * hold the values reInitDialerCache last acted on, and are null before the first one.
	 */
	private static String mCurrentSlot1MCC = "";
	private static String mCurrentSlot2MCC = "";
	private static String mLastSlot1MCC = null;
	private static String mLastSlot2MCC = null;
	/**
	 * Handles only the platform time-format broadcast: reloads the system date format and
	 * refreshes the call-log time strings.
	 */
	class DialerBroadcastReceiverPlatform extends BroadcastReceiver {
		@Override
        public void onReceive(Context context, Intent intent) {
			
			try{
				String action = intent.getAction();
				if("com.htc.intent.action.TIMEFORMAT_CHANGED".equals(action)){
				    TimeUtils.loadSystemDateFormat(getApplicationContext());
	                notifyUpdateCallLogTime();
				}
			}catch(Exception e){
				Log.w(TAG, e.toString(),e);
			}
			
		}
		
	};
	/**
	 * A time change, like a time-zone change below, reloads the date format and refreshes every
	 * call-log date and time string 200 ms later.
	 */
	@Override
	public void onTimeSet() {
        TimeUtils.loadSystemDateFormat(getApplicationContext());
		notifyUpdateCallLogTime();
	}
	
	@Override
	public void onTimeZoneChanged() {
        TimeUtils.loadSystemDateFormat(getApplicationContext());
		notifyUpdateCallLogTime();
	}
	
	/**
	 * Re-arms the midnight timer.
	 */
	@Override
	public void onDateChanged() {
	    sendDateLineUpdateCallLogTimeMsg();
	}
	
	int mDockState = 0;
	/**
	 * The Bluetooth dock counts as connected only for a desk dock state with a Bluetooth device in
	 * the intent.
	 */
	@Override
	public void onDockEvent(Intent intent) {
	    BluetoothDevice checkBTDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        mDockState = intent.getIntExtra(Intent.EXTRA_DOCK_STATE,Intent.EXTRA_DOCK_STATE_UNDOCKED);
        Log.d(TAG,"mDockState is "+String.valueOf(mDockState));
        mBTDockConnected = checkBTDevice != null && mDockState == Intent.EXTRA_DOCK_STATE_DESK;
        Log.d(TAG,"mBTDockConnected is "+String.valueOf(mBTDockConnected));
	}
	
	/**
	 * Reads the slot from the "phone" extra and the state from "ss". On LOADED, or IMSI on a CDMA
	 * phone, it refreshes the voicemail number and, for the HTC_J15 CID, the slot's MCC, possibly
	 * reloading the cache; on ABSENT it clears the voicemail number.
	 */
	@Override
	public void onSimStateChanged(Intent intent) {
		int slotType = intent.getIntExtra("phone", 0);
		String state = intent.getStringExtra("ss");
		if ("LOADED".equals(state)
				|| ("IMSI".equals(state) && ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)) {
			updateVMNum();
			
			if (TextUtils.equals(mCID, HTC_J15)) {
				if(DualModeUtil.isDualModeProject()){
					checkLebanonMCCDual(slotType);
				}else{
					checkLebanonMCC();
				}
				
				reInitDialerCache();
			}
	    } else if ("ABSENT".equals(state)) {
	    	mVoiceMailNumber = null;
		}
	}
	
	@Override
	public void onVmChanged(Intent intent) {
		updateVMNum();
	}
	
	private void updateVMNum() {
        mVoiceMailNumber = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
        		.getVoiceMailNumber();
	}

	/**
	 * Binder-facing summary of the contact for a number, with the VIP field fixed at 0; null when
	 * no contact matches.
	 */
	public static ContactData getContactByNum(String number){
		
		SearchableContactData sc = getContactByNumber(number);
		ContactData cd = null;
		if (sc != null) {
			cd = new ContactData(sc.id, sc.name, sc.ringTonePath, sc.mSendToVoicemail, 0);
		}
		
		return cd;
	}
	
	/**
	 * Looks only at the first non-negative entry of the number's id array, skipping -1 blocked
	 * markers. A positive id found in mContactsMap is returned, and anything else ends the search:
	 * [-1, 8] returns contact 8 if it is cached, while [3, 8] returns null when contact 3 is not
	 * cached, without trying 8.
	 */
	private static SearchableContactData getContactByNumber(String number) {
	
		long contactIds[] = mPhonesMap != null ? mPhonesMap.get( getNumberKey(number) ) : null;
		if (contactIds != null && contactIds.length > 0) {
			for (int i = 0; i < contactIds.length; i++) {
				// skip black number entries
				if (contactIds[i] < 0) {
					continue;
				}
				if (contactIds[i] > 0) {
					SearchableContactData sc = mContactsMap != null ? mContactsMap.get(contactIds[i]) : null;
					if (sc != null) {
						return sc;
					}	
				}
				break;
			}// for
		}
		
		return null;
	
	}
	
	/**
	 * Returns 2 when any cached contact sharing the number is a favorite, 1 when at least one is
	 * cached and none is a favorite, and 0 otherwise; zeros and -1 entries are skipped.
	 */
	private static int getContactSourceByNumber(String number) {
		
		long contactIds[] = mPhonesMap != null ? mPhonesMap.get( getNumberKey(number) ) : null;
		int source = 0;
		if (contactIds != null && contactIds.length > 0) {
			for (int i = 0; i < contactIds.length; i++) {
				if (contactIds[i] > 0) {
					SearchableContactData sc = mContactsMap != null ? mContactsMap.get(contactIds[i]) : null;
					if (sc != null) {
						if (sc.mFavorite) {
							return 2;
						}
						source = 1;
					}	
				}
			}// for
		}
		
		return source;
		
	}
	
	public static boolean isBTDockConnected() {
		return mBTDockConnected;
	}
	
	/**
	 * Replaces an email's domain with a small integer index kept in mEmailKeyValue and
	 * mEmailValueKey: the first domain seen gets 0 and the next new one 1, so x@d becomes x@0.
	 * Returns null when there is no '@' or it is the first or last character; getContactData then
	 * treats the value as a phone number.
	 */
	private static String getEmailKey(String email) {
		int i = email.lastIndexOf('@');
		String key = (i <= 0 || i >= email.length()-1) 
				? null 
				: email.substring(i + 1) ;

		if (key != null) {
			int value;
			if (mEmailKeyValue.containsKey(key)) {
				value = mEmailKeyValue.get(key);
			} else {
				value = mEmailKeyValue.size();
				mEmailKeyValue.put(key, value);
				mEmailValueKey.put(value, key);
			}
			
			key = email.substring(0, i + 1) + value;
		}
		
		return key;
	}
	
	/**
	 * Reverses getEmailKey; null when the index is unknown or the '@' is misplaced.
	 */
	private static String getActualEmail(String emailKey) {
		int i = emailKey.lastIndexOf('@');
		if (i > 0 && i < emailKey.length() - 1) {
			int key = Integer.parseInt(emailKey.substring(i + 1));
			if (mEmailValueKey.containsKey(key)) {
				String value = mEmailValueKey.get(key);
				return emailKey.substring(0, i + 1) + value;
			}
		}
		
		return null;
	}
	
	private static HashMap<String, Integer> mEmailKeyValue = new HashMap<String, Integer>();
	private static HashMap<Integer, String> mEmailValueKey = new HashMap<Integer, String>();
	
	private DialerServiceBroadcastReceiver mReceiver;
	private DialerBroadcastReceiverPlatform mReceiverPlatform;
	
	/**
	 * Undoes what onCreate registered: both receivers and the app-op watcher.
	 */
	private void unregisterReceivers() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (mReceiverPlatform != null) {
        	unregisterReceiver(mReceiverPlatform);
        	mReceiverPlatform = null;
        }
        
        AppOpsManager appOpsMgr = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        if(appOpsMgr != null&&mDialerOpsChangeListener!= null){
            appOpsMgr.stopWatchingMode(mDialerOpsChangeListener);
        }
	}
	
	public static final String HAS_PHONE_NUMBER_CONDITION = "1 = has_phone_number";
	
	/**
	 * Queries up to MAX_RETRY_QUERY_TIMES (5) times until it gets a non-null cursor, sleeping
	 * WAIT_TIME_LONG (1000 ms) after each null result while the worker thread is alive, so an
	 * unavailable provider costs about 5 seconds on the calling thread. Without READ_CONTACTS no
	 * query is made, the attempts run out and null is returned.
	 */
	private Cursor retryQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		
		if (mContentResolver == null) {
			mContentResolver = getContentResolver();
		}

		if (mContentResolver != null) {
			int retryCount = 0;

			do {
				if (retryCount++ >= MAX_RETRY_QUERY_TIMES) {
					break;
				}
				
				Log.d(TAG, "query: uri = " + uri.toString());
				
				if(checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED){
					Log.v(TAG,"retryQuery Permission ("+Manifest.permission.READ_CONTACTS+") Not exist ");
				}else{
					cursor = mContentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
				}
				
				if (cursor == null && mThread != null && mThread.isAlive()) {
					
					Log.d(TAG, "retryQuery: uri = " + uri.toString() + ", retryCount = " + retryCount);
					
					try {
						Thread.sleep(WAIT_TIME_LONG);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

			}while(cursor == null);
		}

		return cursor;
	}
	
	private static boolean sWifiCallingEnabled = false;
	
	/**
	 * Deregistered and barred-country events turn Wi-Fi calling off; registered, dedicated and
	 * voice-call events turn it on; any other event leaves it unchanged.
	 */
	@Override
	public void onWFCState(Intent intent) {
		String event = intent.getStringExtra("Event");
		if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag)
			Log.d(TAG, "onReceive() WFC_STATE event = " + event);

		if (!TextUtils.isEmpty(event)) {
			if (   TextUtils.equals(event, "WFC_DEREGISTERED")
				|| TextUtils.equals(event, "WFC_BARRED_COUNTRY")) {
				sWifiCallingEnabled = false;
			}
			else if (   TextUtils.equals(event, "WFC_REGISTERED")
					  || TextUtils.equals(event, "WFC_DEDICATED")
					  || TextUtils.equals(event, "WFC_VOICE_CALL")) {
				sWifiCallingEnabled = true;	
			}
			
			if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag)
				Log.d(TAG, "onReceive() WFC_STATE sWifiCallingEnabled = " + sWifiCallingEnabled);
		}
	}
	
	public static boolean isWifiCallingEnabled() {
		return sWifiCallingEnabled;
	}
	
	/**
	 * Runs r on the worker thread after the cache work already queued; it is dropped when r or the
	 * handler is null.
	 */
	public static void runInHandlerThread(Runnable r) {
		if (r != null && mHandler != null) {
			mHandler.post(r);
		}
	}
	
	/**
	 * Keeps the first three characters of the SIM operator code, or "" when it is shorter or
	 * missing.
	 */
	private void checkLebanonMCC(){
		mCurrentSlot1MCC = DialerUtils.getTelephonyManager(getApplicationContext()).getSimOperator();
		if(mCurrentSlot1MCC != null && mCurrentSlot1MCC.length() >= 3){
			mCurrentSlot1MCC = mCurrentSlot1MCC.substring(0, 3);
		}else{
			mCurrentSlot1MCC = "";
		}
	}
	
	/**
	 * Dual-SIM version that updates only the given slot; a failing lookup keeps the slot's
	 * previous value before trimming.
	 */
	private void checkLebanonMCCDual(int slotType){
		if(slotType == DualModeUtil.SLOT_TYPE_CARD_1){
			try {
				Context context = getApplicationContext();
				if (context != null){
					mCurrentSlot1MCC = WrapTelephonyManager.getSimOperator(context,DualModeUtil.SLOT_TYPE_CARD_1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(mCurrentSlot1MCC != null && mCurrentSlot1MCC.length() >= 3){
				mCurrentSlot1MCC = mCurrentSlot1MCC.substring(0, 3);
			}else{
				mCurrentSlot1MCC = "";
			}
		}else if(slotType == DualModeUtil.SLOT_TYPE_CARD_2){
			try {
				Context context = getApplicationContext();
				if (context != null){
					mCurrentSlot2MCC = WrapTelephonyManager.getSimOperator(context,DualModeUtil.SLOT_TYPE_CARD_2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(mCurrentSlot2MCC != null && mCurrentSlot2MCC.length() >= 3){
				mCurrentSlot2MCC = mCurrentSlot2MCC.substring(0, 3);
			}else{
				mCurrentSlot2MCC = "";
			}
		}
	}
	
	/**
	 * Decides whether an MCC change needs a full reload. Number keys depend on whether LEBANON_MCC
	 * is present on either slot, so LOAD_DB is queued when that may have changed; otherwise only
	 * the remembered MCC is updated. Slot 1 is checked first, and slot 2 only on dual-mode devices
	 * when slot 1 did not change.
	 */
	private void reInitDialerCache(){
		//check slot1's MCC then update dialer cache if necessary
		if (mCurrentSlot1MCC != null && mCurrentSlot1MCC.length() >= 3
				&& !TextUtils.equals(mLastSlot1MCC, mCurrentSlot1MCC)) {
				// There is no reload when this is the first code seen for slot 1 and it is not
				// LEBANON_MCC, when slot 2 was last LEBANON_MCC, or when neither the new code nor
				// either last code is LEBANON_MCC. For example, slot 1 moving from LEBANON_MCC to
				// another code while slot 2 is not LEBANON_MCC triggers a reload.
				if ((mLastSlot1MCC == null && !TextUtils.equals(mCurrentSlot1MCC, LEBANON_MCC))
						  || (TextUtils.equals(mLastSlot2MCC, LEBANON_MCC))
						  || (!TextUtils.equals(mCurrentSlot1MCC, LEBANON_MCC)
								  && !TextUtils.equals(mLastSlot1MCC, LEBANON_MCC)
								  && !TextUtils.equals(mLastSlot2MCC, LEBANON_MCC))) {
					mLastSlot1MCC = mCurrentSlot1MCC;
					
					if (DEBUG) {
						Log.d("Lebanon_MinMtach", "slot1 changes and does not re load phone, just update cache");
					}
					
				} else if (mHandler != null) {
					mHandler.sendMessage(mHandler.obtainMessage(LOAD_DB));
					if (DEBUG) {
						boolean isLebanonMinMatchNow = false;
						if (TextUtils.equals(mCurrentSlot1MCC, LEBANON_MCC) || TextUtils.equals(mCurrentSlot2MCC, LEBANON_MCC)) {
							isLebanonMinMatchNow = true;
						}
						Log.d("Lebanon_MinMtach", "re load phone Map by slot1 change");
						Log.d("Lebanon_MinMtach", "isLebanonMinMatchNow = " + isLebanonMinMatchNow);
					}
				}
				
				mLastSlot1MCC = mCurrentSlot1MCC;
		}else if(DualModeUtil.isDualModeProject() && mCurrentSlot2MCC != null && mCurrentSlot2MCC.length() >= 3
				&& !TextUtils.equals(mLastSlot2MCC, mCurrentSlot2MCC)){
				if ((mLastSlot2MCC == null && !TextUtils.equals(mCurrentSlot2MCC, LEBANON_MCC))
						  || (TextUtils.equals(mLastSlot1MCC, LEBANON_MCC))
						  || (!TextUtils.equals(mCurrentSlot2MCC, LEBANON_MCC)
								  && !TextUtils.equals(mLastSlot2MCC, LEBANON_MCC)
								  && !TextUtils.equals(mLastSlot1MCC, LEBANON_MCC))) {
					mLastSlot2MCC = mCurrentSlot2MCC;
					
					if (DEBUG) {
						Log.d("Lebanon_MinMtach", "slot2 changes and does not re load phone, just update cache");
					}
				} else if (mHandler != null) {
					mHandler.sendMessage(mHandler.obtainMessage(LOAD_DB));
					if (DEBUG) {
						boolean isLebanonMinMatchNow = false;
						if (TextUtils.equals(mCurrentSlot1MCC, LEBANON_MCC) || TextUtils.equals(mCurrentSlot2MCC, LEBANON_MCC)) {
							isLebanonMinMatchNow = true;
						}
						Log.d("Lebanon_MinMtach", "re load phone Map by slot2 change");
						Log.d("Lebanon_MinMtach", "isLebanonMinMatchNow = " + isLebanonMinMatchNow);
					}
				}
				
				mLastSlot2MCC = mCurrentSlot2MCC;
		}
	}
	
	/**
	 * Value of the ro.cid system property, read in onCreate; HTC_J15 turns on the MCC-dependent
	 * key length.
	 */
	private static String mCID = null;
	private void getCID(){
	    try {
	      mCID = AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGet("ro.cid");
	    } catch (Exception e) {
	      Log.w(TAG, e.toString(),e);
	    }
	}
	
	/**
	 * Bundle holding the cached contact with the id string as key; empty when the id is unknown,
	 * and an unparsable id is looked up as 0.
	 */
	public Bundle getContactByIdBundle(String id) {
		Bundle bundle = new Bundle();
		long contactId = 0;
		try {
			contactId = Long.parseLong(id);
		} catch (Exception e) {
			Log.v(TAG, "parsar long error", e);
		}
		SearchableContactData sc = mContactsMap.get(contactId);
		if (sc != null) {
			bundle.putParcelable(id, sc);
		}
		return bundle;
	}
	
	private static boolean temp = false;
	
	/**
	 * Request types for accessCache. The 10x types need isPreloadDone; the 30x types go to
	 * TouchPalUtils or to the worker handler.
	 */
	final int TYPE_SMART_SEARCH_FOR_BT = 0;
	final int TYPE_SMART_SMARTCH_FOR_BT = 1;
	final int TYPE_GET_PHOTO_INFOR_BY_NUMBER = 2;
	final int TYPE_GET_PHOTO_INFOR_BY_CONTACT_ID = 3;
	final int TYPE_GET_IS_FAVORITE_BY_NUMBER = 4;
	final int TYPE_LOAD_ONE_CONTACT_DETAIL = 101;
	final int TYPE_LOAD_ONE_CONTACT_DETAIL_HANDWRITE = 102;
	final int TYPE_DO_SMART_SEARCH_FOR_LIST_HANDWRITE = 103;
	final int TYPE_DO_SMART_SEARCH_FOR_LIST = 104;
	final int TYPE_DO_SMART_SEARCH_FOR_NEXT_LIST = 105;
	final int TYPE_DO_SMART_SEARCH_FOR_SINGLE_ITEM = 106;
	final int TYPE_DO_SMART_SEARCH_BY_NUMBER = 107;
	final int TYPE_DO_SEARCH_TOUACH_PAL_TAG = 301;
	final int TYPE_DO_NUMBUER_CLASSIFY_TAG = 302;
	final int TYPE_DO_NUMBUER_NAME_TAG = 303;
	final int TYPE_DO_NUMBUER_UN_MARK_TAG = 304;
	final int TYPE_DO_UPDATE_NUMBER_LABEL = 305;
	final int TYPE_LOCATION_NETWORK_AGREE = 306;
	final int TYPE_SET_SHOW_USER_AGREE = 307;
	
	/**
	 * Binder interface returned by onBind. Notification methods only post messages to the worker,
	 * while lookup methods read the live maps, several of them under mCacheUpdateLock.
	 */
	private final IDialerService.Stub mBinder = new IDialerService.Stub()   
	{

		// Removing the pending message first means repeated calls within 200 ms collapse into a
		// single reload.
		@Override
		public void notifyUpdateCallLog() throws RemoteException {
			try{
				if(mHandler != null)
				{
					mHandler.removeMessages(LOAD_CALLLOG);
					mHandler.sendMessageDelayed(mHandler.obtainMessage(LOAD_CALLLOG),WAIT_TIME_SHORT);
				}
			}catch(Exception e){
				Log.w(TAG, e.toString(),e);
			}
		}
        // Wraps the id and label in a SearchableCallLog for UPDATE_TOUCHPAL_NUMBER_LABEL; the
        // handler reads only id and numberLabel from it.
        public void notifyUpdateCallLogNumberLabel(long id, String numberlabel){
            try{
                if(mHandler != null){
                    SearchableCallLog scl = new SearchableCallLog(id,0l,0l,1,0,null,null,null,-1000,1,null,null,numberlabel);
                    mHandler.sendMessage(mHandler.obtainMessage(UPDATE_TOUCHPAL_NUMBER_LABEL,scl));
                }
            }catch(Exception e){
                Log.w(TAG, e.toString(),e);
            }
        }
        public void notifyUpdateCallLogNumberLabelCName(long id, String numberlabel,String cname){
            try{
                if(mHandler != null){
                    SearchableCallLog scl = new SearchableCallLog(id,0,0,1,0,null,null,cname,-1000,1,null,null,numberlabel);
                    mHandler.sendMessage(mHandler.obtainMessage(UPDATE_TOUCHPAL_NUMBER_LABEL_CNAME,scl));
                }
            }catch(Exception e){
                Log.w(TAG, e.toString(),e);
            }
        }
		// Resolves a missing contact id from the number cache, formats the display strings and
		// queues LOAD_INSERT_CALLLOG with a count of 1. An id <= 0 takes insertCallLog's
		// temporary-id path.
		@Override
		public void notifyInsertCallLog(long id, String number, long date, int callType, long contactId)
				throws RemoteException {
			
			try{
		
				// count outgoing calls that are not in the database yet
				if((id <= 0) && (callType == 2)){
					moCount++;
				}
				
				if(mHandler != null){
					
					if (contactId <= 0) {
						ContactData cd = DialerService.getContactByNum(number);
						contactId = cd != null ? cd.getContactId() : contactId;
					}
					
					String dateStr = SearchableCallLogUtils.getSearchableCallLogDateString(getApplicationContext(), date);
					String timeStr = TimeUtils.getTimeStringUsingSystemFormat(getApplicationContext(), date, false);
					
					SearchableCallLog scl = new SearchableCallLog(	id,
																	contactId, 
																	date,
																	1,
																	callType,
																	number,
																	null,
																	null,
																	-1000,
																	1,
																	dateStr, 
																	timeStr,
																	null);
					mHandler.sendMessage(mHandler.obtainMessage(LOAD_INSERT_CALLLOG, scl));
					
				}

			}catch(Exception e){
				Log.w(TAG, e.toString(),e);
			}
		}
		
	
		// Records the latest event for a contact and posts LOAD_UPDATE 1000 ms out, and the
		// handler batches events that arrive before the queue goes quiet. A second event for the
		// same id replaces the first, so an insert followed by a delete leaves only the delete.
		private void notifyUpdateContact(long id, int event) {
			try {

				synchronized (mUpdateInfo) {
					mUpdateInfo.remove(id);
					mUpdateInfo.put(id, event);
				}
				
				mHandler.sendMessageDelayed(mHandler.obtainMessage(LOAD_UPDATE), WAIT_TIME_LONG);
				
			} catch (Exception e) {
				Log.d(TAG, "notifyUpdateContact", e);
			}
		}
		
		@Override
		public void notifyInsertContact(long id) throws RemoteException {
			notifyUpdateContact(id, UPDATE_CONTACT_TYPE_INSERT);
		}
		
		@Override
		public void notifyDeleteContact(long id) throws RemoteException {
			notifyUpdateContact(id, UPDATE_CONTACT_TYPE_DELETE);
		}
		@Override
		public void notifyModifyContact(long id) throws RemoteException {
			notifyUpdateContact(id, UPDATE_CONTACT_TYPE_MODIFY);
		}
		
		// Walks the number's id array in order: -1 entries and uncached contacts are skipped, the
		// first non-empty ringtone is returned, and the first 0 stops the walk with null.
		@Override
		public String getRingtonePath(String number) {
			String path = null;
			
			try {
				
				if (TextUtils.isEmpty(number)) {
					return path;
				}
				
				synchronized (mCacheUpdateLock) {
					if(HtcWrapHtcDebugFlag.Htc_DEBUG_flag) Log.d(TAG, "getRingtonePath mContactInfoList.size = " + ((mPhonesMap == null) ? " mPhonesMap is null" : mPhonesMap.size()));
						
					long contactIds[] = mPhonesMap != null && mContactsMap != null? mPhonesMap.get(getNumberKey(number)) : null;
					if (contactIds != null) {	
						for (int i=0; i<contactIds.length; i++) {
							if (contactIds[i] == 0){
								return null;
							}
							else if (contactIds[i] > 0) {
								SearchableContactData sc = mContactsMap.get(contactIds[i]);
								
								if (sc == null) continue;
								if (!TextUtils.isEmpty(sc.ringTonePath)) {
									return sc.ringTonePath;
								}
							}
						}
					}
				}
			} catch (Exception e){
				Log.w(TAG, e.toString(),e);
			}
			
			return path;
		}
		
		// True when the walk reaches a -1 blocked marker, or a contact set to send to voicemail,
		// before the first 0.
		public boolean needToHangupCall(String number) {
			boolean result = false;
			
			try {
				
				if (TextUtils.isEmpty(number)) {
					return result;
				}
				
				synchronized (mCacheUpdateLock) {
					long contactIds[] = mPhonesMap != null && mContactsMap != null ? mPhonesMap.get( getNumberKey(number) ) : null;
					if (contactIds != null) {					
						for (int i=0; i<contactIds.length; i++) {
							if (contactIds[i] == 0){
								return result;
							}
							else if (contactIds[i] == -1){
								return true;
							}
							else if (contactIds[i] > 0) {
								SearchableContactData sc = mContactsMap.get(contactIds[i]);
								
								if (sc == null) continue;
								
								if (sc.mSendToVoicemail > 0) {
									return true;
								} 
							}
						}
					}
				}
			} catch (Exception e){
				Log.w(TAG, e.toString(),e);
			}
			
			return false;
		}
		
		// Returns 1 for a blocked number; otherwise the flags of the first cached contact that has
		// any: 1 voicemail, 2 VIP (field or VIP group), 4 do-not-disturb, 8 private. A VIP contact
		// in the private set gives 2 | 8 = 10; contacts with no flag are skipped.
		public int getCallManagerInfo(String number) {
			try {
				
				if (TextUtils.isEmpty(number)) {
					return 0;
				}
				
				synchronized (mCacheUpdateLock) {
					long contactIds[] = (mPhonesMap != null) && (mContactsMap != null) ? mPhonesMap.get( getNumberKey(number) ) : null;
					if (contactIds != null) {					
						for (int i=0; i<contactIds.length; i++) {
							if (contactIds[i] == 0){
								return 0;
							}
							else if (contactIds[i] == -1){
								return 1;
							}
							else if (contactIds[i] > 0) {
								SearchableContactData sc = mContactsMap.get(contactIds[i]);
								
								if (sc == null) continue;
								
								int flag = 0;
								if (sc.mSendToVoicemail > 0) {
									flag |= 0x1; 
								}
								if (sc.mVip > 0 || mVipSet.contains(contactIds[i])) {
									flag |= 0x02;
								}
								if (mDoNotDisTurbSet != null && mDoNotDisTurbSet.contains(contactIds[i])) {
									flag |= CAN_DISTURB_MASK;
								}
								if (mPrivateSet != null && mPrivateSet.contains(contactIds[i])) {
									flag |= CAN_PRIVATE_MASK;
								}
								if (flag > 0) {
									return flag;
								}
							}
						}
					}
				}
			} catch (Exception e){
				Log.w(TAG, e.toString(),e);
			}
			
			return 0;
		}
		
		// Throws SecurityException unless the caller or this process holds READ_CONTACTS; the
		// callers' catch blocks then return null.
		private void enforceReadPermission() {
		    getApplicationContext().enforceCallingOrSelfPermission("android.permission.READ_CONTACTS", null);
		}
		
		// Accepts "@<contactId>" for a full record with emails and phones, an email address for
		// name and id only, or a phone number, which goes through getContactByNum.
		@Override
		public ContactData getContactData(String number) {
			try{
				
				enforceReadPermission();
				
				if(HtcWrapHtcDebugFlag.Htc_DEBUG_flag){
					
				}
				if (TextUtils.isEmpty(number)) {
					return null;
				}
					synchronized (mCacheUpdateLock) {
						
						// "@<contact id>" looks up by contact id, otherwise by email or number
						if (number.charAt(0) == '@') {
							SearchableContactData sc = null;
							// A non-numeric id after '@' throws, and the catch returns null.
							long contactId = Long.parseLong(number.substring(1));
							if (contactId > 0) {
								sc = mContactsMap != null ? mContactsMap.get(contactId) : null;
								if (sc != null) {
									ContactData cd = new ContactData(sc.id, sc.name, sc.ringTonePath, sc.mSendToVoicemail, sc.mVip);
									if (sc.emailCount > 0) {
										String[] email = new String[sc.emailCount];
										for (int i=0; i<sc.emailCount; i++) {
											email[i] = getActualEmail(sc.emails[i]);
										}
										cd.setEmail(email);
									}
									if (sc.phoneCount > 0) {
										String[] phoneNumber = new String[sc.phoneCount];
										int[]  phoneType =  new int[sc.phoneCount];
			
										SearchablePhone[] newPhones = new SearchablePhone[sc.phoneCount];
										System.arraycopy(sc.phones, 0, newPhones, 0, sc.phoneCount);
										// The sort runs on a copy, so the cached contact's phone
										// order is left as it is.
										Arrays.sort(newPhones, phoneComparatorById);
										
										for (int i=0; i<sc.phoneCount; i++) {
											phoneNumber[i] = newPhones[i].number;
											phoneType[i] = newPhones[i].type;
										}
										cd.setPhoneNumber(phoneNumber);
										cd.setPhoneType(phoneType);
									}
			
									return cd;
								}
							}
						} else {				
							String emailKey = getEmailKey(number);
							if (emailKey == null) {
								return getContactByNum(number);
							} else {
								Long contactId = mEmailsMap != null ? mEmailsMap.get(emailKey) : null;
								
								if (contactId != null && contactId > 0) {					
									
									SearchableContactData sc = mContactsMap != null ? mContactsMap.get(contactId) : null;
									if (sc != null) {
										return new ContactData(sc.id, sc.name, null, 0, 0);
									}
								}	
							}
						}
					}
				
				
			} catch (Exception e){
				Log.w(TAG, e.toString(),e);
			}
			
			return null;
		}
		
		// Returns the date of the first call log met while iterating the live map whose number key
		// matches, or 0.
		private long searchLastCallTimeByNumber(String number){
			long returnTime = 0;
			if(TextUtils.isEmpty(number)){
				return returnTime;
			}
			try{
				synchronized(mCacheUpdateLock){
					Iterator<SearchableCallLog> itr = mCallLogsMap.values().iterator();
					SearchableCallLog searchableCallLog;
					while(itr.hasNext()){
						searchableCallLog = itr.next();
						if(searchableCallLog != null && getNumberKey(number).equals(getNumberKey(searchableCallLog.number))){
							returnTime = searchableCallLog.date;
							break;
						}
					}
				}
			}catch(Exception e){
				Log.v(TAG,"searchLastCallTimeByNumber",e);
			}
			return returnTime;
			
			
		}
		
		// Same lookup rules as getContactData, but returns the cached SearchableContactData
		// itself.
		private SearchableContactData getSearchableContactData(String number){
			try{
				enforceReadPermission();
				if(HtcWrapHtcDebugFlag.Htc_DEBUG_flag){
					
				}
				if (TextUtils.isEmpty(number)) {
					return null;
				}
					synchronized (mCacheUpdateLock) {
						
						// "@<contact id>" looks up by contact id, otherwise by email or number
						if (number.charAt(0) == '@') {
							long contactId = Long.parseLong(number.substring(1));
							if (contactId > 0) {
								return mContactsMap !=null? mContactsMap.get(contactId) : null;
							}
						} else {				
							String emailKey = getEmailKey(number);
							if (emailKey == null) {
								return getContactByNumber(number);
							} else {
								Long contactId = mEmailsMap != null ? mEmailsMap.get(emailKey) : null;
								
								if (contactId != null && contactId > 0) {					
									return mContactsMap !=null? mContactsMap.get(contactId) : null; 
								}	
							}
						}
					}
				
				
			} catch (Exception e){
				Log.w(TAG, e.toString(),e);
			}
			
			return null;
		}
		
		// The bundle key is the query string itself; the value may be null.
		private Bundle getSearchableContact(String number){
			SearchableContactData searchableContact = getSearchableContactData(number);
			Bundle b = new Bundle();
			b.putParcelable(number, searchableContact);
			return b;
		}
		
		// Type 0 queues a call-log insert built from the bundle fields callLogId, contactId, date,
		// type, number, cityId, cname, phone_type and numberPresentation; type 1 schedules a VIP
		// reload 1000 ms out. Other types are ignored.
		@Override
		public void updateCache(int type, Bundle param) {
		
			try {
				
				if (type == 0 && param != null && mHandler != null) {
					long id = param.getLong("callLogId", 0);
					int calllogType = param.getInt("type", 0);
					
					moCount += id <= 0 && calllogType == 2 ? 1 : 0;
					
					long date = param.getLong("date", 0);
					String dateStr = SearchableCallLogUtils.getSearchableCallLogDateString(getApplicationContext(), date);
					String timeStr = TimeUtils.getTimeStringUsingSystemFormat(getApplicationContext(), date, false);
					
					mHandler.sendMessage(mHandler.obtainMessage(LOAD_INSERT_CALLLOG,
						new SearchableCallLog(
								id, 
								param.getLong("contactId", 0), 
								date,
								1,
								calllogType,
								param.getString("number"), 
								param.getString("cityId"), 
								param.getString("cname"), 
								param.getInt("phone_type", DualModeUtil.PHONE_TYPE_DEFAULT),
								param.getInt("numberPresentation", 1),
								dateStr,
								timeStr,
								null)));
				} else if (type == 1) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(LOAD_VIP),
							WAIT_TIME_LONG);
				}
			} catch (Exception e) {
				Log.w(TAG, e.toString(), e);
			}
			return;
		}
		
		// Dispatches on the accessCache request type; an unmatched type, a search before the
		// preload is done, or any exception returns null.
		@Override
		public Bundle accessCache(int type, String param) {
			try {
				if (DEBUG) LogUtils.dumpAccessCaller(getApplicationContext(), type, param);
				
				if (type == TYPE_SMART_SEARCH_FOR_BT) {
               	    return smartSearchForBT(param);
                } else if (type == TYPE_SMART_SMARTCH_FOR_BT) {
                	return smartSearchForBTAccessNumber(param);
                } else if (type == TYPE_GET_PHOTO_INFOR_BY_NUMBER) {
                    return getPhotoInfoByNumber(param);
                } else if (type == TYPE_GET_PHOTO_INFOR_BY_CONTACT_ID) {
                	return getPhotoInfoByContactId(param);
                } else if (type == TYPE_LOAD_ONE_CONTACT_DETAIL) {
					if (isPreloadDone){
						pattern = param;
						return loadContacatList(pattern ,false);
					}
				} else if (type == TYPE_LOAD_ONE_CONTACT_DETAIL_HANDWRITE) {
					if (isPreloadDone){
						pattern = param;
						return loadContacatListHandWrite(pattern ,true);
					}
				} else if (type == TYPE_DO_SMART_SEARCH_FOR_LIST) {
					if (isPreloadDone){
						pattern = param;
						return startLoadListResult(pattern ,false);
					}
				}else if(type == TYPE_DO_SMART_SEARCH_FOR_LIST_HANDWRITE){
					if (isPreloadDone){
						pattern = param;
						return startLoadListResultHandWrite(pattern);
					}
				} else if(type == TYPE_DO_SMART_SEARCH_FOR_NEXT_LIST){
					if (isPreloadDone){
						return loadNextQueryData(param);
					}
				} else if(type == TYPE_DO_SMART_SEARCH_FOR_SINGLE_ITEM){
					if (isPreloadDone){
						return loadSingleQueryData(param);
					}
				} else if (type == TYPE_DO_SMART_SEARCH_BY_NUMBER) {
					if (isPreloadDone){
						return getSearchableContact(param);
					}
				} else if (type == TYPE_GET_IS_FAVORITE_BY_NUMBER) {
					// source adds 1 for a cached contact, 4 for do-not-disturb and 2 for a
					// favorite, so a favorite do-not-disturb contact gives 7; lastcall is a
					// matching call's date, or 0.
					SearchableContactData sc = getContactByNumber(param);
					Bundle bdl = new Bundle();
					int source = 0;
					if (sc != null) {
						source = 1;
						if (mDoNotDisTurbSet != null && mDoNotDisTurbSet.contains(sc.id)) {
							source += 4;
						}
						if (sc.mFavorite) {
							source += 2;
						}
					}
					long lastcall = searchLastCallTimeByNumber(param);
					bdl.putInt("source", source);
					bdl.putLong("lastcall", lastcall);
					Log.v(TAG, "return TYPE_GET_IS_FAVORITE_BY_NUMBER bundle:" + bdl + ";source:" + bdl.getInt("source") + ";last call:" + lastcall);
					return bdl;
				} else if(type == TYPE_DO_SEARCH_TOUACH_PAL_TAG) {
                    
				    return TouchPalUtils.getTagInformationByNumber(param);
                } else if(type == TYPE_DO_NUMBUER_CLASSIFY_TAG){
                    boolean result = false;
                    // param is "<number> <label>" with both parts URI-encoded, so any spaces
                    // inside them must be encoded; any other shape gives false.
                    String args[] = param.split(" ");
                    if(args != null && args.length == 2){
                        String number = Uri.decode(args[0]);
                        String lable = Uri.decode(args[1]);
                        result = TouchPalUtils.setTagNumberClassify(number, lable);
                    }
                    Bundle bdl = new Bundle();
                    bdl.putBoolean("result", result);
                    return bdl;
                } else if(type == TYPE_DO_NUMBUER_NAME_TAG){
                    boolean result = false;
                    String args[] = param.split(" ");
                    if(args != null && args.length == 2){
                        String number = Uri.decode(args[0]);
                        String lable = Uri.decode(args[1]);
                        result = TouchPalUtils.setTagNumberName(number, lable);
                    }
                    Bundle bdl = new Bundle();
                    bdl.putBoolean("result", result);
                    return bdl;
                } else if(type == TYPE_DO_NUMBUER_UN_MARK_TAG){
                    boolean result = TouchPalUtils.clearTagInfomationByNumber(param);
                    Bundle bdl = new Bundle();
                    bdl.putBoolean("result", result);
                    return bdl;
                }  else if (type == TYPE_DO_UPDATE_NUMBER_LABEL) {
                    if(!TextUtils.isEmpty(param)){
                        // param is "<callLogId>/<label>[/<cname>]" with each part URI-decoded; the
                        // update runs on the worker thread, and this call returns null.
                        String[] args = TextUtils.split(param, "/");
                        if(args != null && args.length >= 2){
                            String id = Uri.decode(args[0]);
                            String numberLabel = Uri.decode(args[1]);
                            try{
                                long calllogId = Long.parseLong(id);
                                
                                if(args.length == 2){
                                    this.notifyUpdateCallLogNumberLabel(calllogId, numberLabel);
                                }
                                else if(args.length == 3){
                                    String cName = Uri.decode(args[2]);
                                    this.notifyUpdateCallLogNumberLabelCName(calllogId, numberLabel,cName);
                                }
                            }catch(Exception e){
                                Log.v(TAG,"TYPE_DO_UPDATE_NUMBER_LABEL parser number",e);
                            }
                        }
                    }
                } else if(type == TYPE_LOCATION_NETWORK_AGREE){
                    boolean agree = false;
                    
                    if("true".equals(param)){
                        agree = true;
                    }
                    else{
                        agree = false;
                    }
                    Log.v(TAG,"TYPE_LOCATION_NETWORK_AGREE:"+agree);
                    // "true" agrees and anything else disagrees; the setting is applied on the
                    // worker thread.
                    Message msg = new Message();
                    msg.what = UPDATE_DALTEDEX_NETWORKSEARCH;
                    msg.obj = agree;
                    mHandler.sendMessage(msg);
                } else if(type == TYPE_SET_SHOW_USER_AGREE){
                    boolean agree = false;
                    
                    if("true".equals(param)){
                        agree = true;
                    }
                    else{
                        agree = false;
                    }
                    Log.v(TAG,"TYPE_SET_SHOW_USER_AGREE:"+agree);
                    Message msg = new Message();
                    msg.what = UPDATE_SHOW_NETWORK_DIALOG;
                    msg.obj = agree;
                    mHandler.sendMessage(msg);
                }
			} catch (Exception e) {
				Log.w(TAG, e.toString(), e);
			}
			return null;
		}

	};

    /**
     * Any change to the watched op restarts the load chain from LOAD_DB, dropping a pending
     * LOAD_DB first so only one runs.
     */
    private AppOpsManager.OnOpChangedListener mDialerOpsChangeListener = new AppOpsManager.OnOpChangedListener(){

        @Override
        public void onOpChanged(String op, String packageName) {
            mHandler.removeMessages(LOAD_DB);
            mHandler.sendMessage(mHandler.obtainMessage(LOAD_DB));
        }
        
    };

    @Override
    public void onSimeStateChangedExt(Intent intent) {
    }
  
    /**
     * Broadcasts NOTIFY_DIALER_UPDATE_DATA only once isPreloadDone is set.
     */
    private void sendUpdateIntentToDialer(){
        if(isPreloadDone){
            Intent updateDataIntent = new Intent(
                    NOTIFY_DIALER_UPDATE_DATA);
            sendBroadcast(updateDataIntent);
            Log.v(TAG,"sendUpdateIntentToDialer");
        }
    }

    
    
    /**
     * Runs on a new thread: deletes files/data, copies the "data" asset directory back when the
     * folder is missing, initialises the service if needed and registers this service for download
     * callbacks. UPDATE_TOUCHPAL_SHOP_INITIAL_DONE is posted at the end whether or not these steps
     * succeeded.
     */
    private void copyAndInitTouchPal(){
        new Thread(){
            public void run(){
                try{
                    boolean result = true;
                    boolean initalResult = true;
                    File files_dir = new File(getFilesDir(), "data");
                    AssetManager assetMgr = getAssets();
                    try{
                        FileUtils.deleteDir(files_dir);
                    } catch (Exception e) {
                        Log.v(TAG, "Delete before initial:", e);
                    }
                    if (files_dir != null && !files_dir.exists()){
                        if(assetMgr != null){
                            result = FileUtils.copyAssetsDir(assetMgr,"data", getFilesDir().getAbsolutePath());
                        }
                    }
                    if(result){
                        if(!TouchPalUtils.isDalteDexPhoneServiceisInitialized()){
                            initalResult = TouchPalUtils.initDalteDexPhoneService(getApplicationContext());
                        }
                    }
                    
                    if(initalResult){
                        TouchPalUtils.registerJasonUpload(DialerService.this);
                    }
                    Log.v(TAG,"initDalteDexPhoneService Done:"+initalResult);
                } catch (Exception e) {
                    Log.v(TAG, "copy And init DalteDex Service", e);
                }
                if(mHandler != null){
                    mHandler.sendEmptyMessage(UPDATE_TOUCHPAL_SHOP_INITIAL_DONE);
                }
            }
        }.start();
       
    }

    /**
     * A finished download reloads the yellow-page contacts on the worker thread.
     */
    @Override
    public void onDownloadCompleted(int oldVersion, int newVersion) {
        if(mHandler != null){
            Log.v(TAG,"onDownloadCompleted: oldVer"+oldVersion+";newVer:"+newVersion);
            mHandler.sendEmptyMessage(UPDATE_YELLOW_PAGE_CONTACT);
        }
    }
}
