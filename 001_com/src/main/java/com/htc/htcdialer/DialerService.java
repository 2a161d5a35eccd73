/*
 * Keeps in-memory caches of contacts that have phone numbers, their number keys, call logs,
 * blocked numbers, and the VIP, private and do-not-disturb contact sets, and answers lookups on
 * them through the IDialerService binder and through public static methods. onCreate starts one
 * background HandlerThread and posts LOAD_DB, which gets the content resolver; LOAD_FIRST then
 * builds every cache. After that, binder calls and broadcasts only post messages, so all loading
 * runs one step at a time on that thread. Each reload fills the static *Buf maps without the lock,
 * then takes mCacheUpdateLock to assign them to the published *Map fields and rebuild mReference
 * and mRefFilter from the sorted reference arrays. Numbers are matched through getNumberKey, and
 * each phones-map key holds a long array of positive contact ids, -1 for a blocked number and 0
 * for unused trailing slots.
 */
package com.htc.htcdialer;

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
import android.database.Cursor;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService;
import com.daltedex.smartdialer_oem_module.sdk.IYPJSonDownloadCallback;
import com.htc.dialerservicelib.SearchableCallLog;
import com.htc.dialerservicelib.SearchableContactData;
import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.dialerservicelib.SearchablePhone;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.customization.DialerWrapCustomizationReader;
import com.htc.htcdialer.search.Constants;
import com.htc.htcdialer.search.SearchModule;
import com.htc.htcdialer.util.AndroidUndocumentedAPIs;
import com.htc.htcdialer.util.ContactsUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.util.HtcNonPublicAPIs;
import com.htc.htcdialer.util.LogUtils;
import com.htc.htcdialer.util.PermissionUtils;
import com.htc.htcdialer.util.SearchableCallLogUtils;
import com.htc.htcdialer.util.SearchableContactUtils;
import com.htc.htcdialer.util.TimeUtils;
import com.htc.htcdialer.util.TouchPalUtils;
import com.htc.htcdialer.widget.DialerKeypad;
import com.htc.htcdialer.widget.HtcOnPermissionsChangedListener;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.service.dialer.ContactData;
import com.htc.service.dialer.IDialerService;
import com.htc.telephony.WrapTelephonyManager;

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
 * Most cache state is static, so other dialer classes can read it without binding, and the caches
 * and the background thread outlive one service instance. A second onCreate while mThread is still
 * set does no setup at all.
 */
public class DialerService extends Service {
    // ids given to call logs inserted before the database assigned a real id
    private static final long FAKE_ID_BASE = (Long.MAX_VALUE - 10000);
    /**
     * Sets the size of the two call log reference arrays, which get CALLLOG_CACHE_LIMIT + 1 = 501
     * slots each, and the starting size of the call log map. loadCallLogs itself reads every
     * non-deleted row with no limit.
     */
    public static final int CALLLOG_CACHE_LIMIT = 500;
    /**
     * loadContacts stops adding rows once the map holds CONTACT_CACHE_LIMIT - preloadCount
     * contacts, so with preloadCount 0 at most 7000 are cached. loadPhones skips the phones of
     * contacts left out, because their contact is not in the map.
     */
    public static final int CONTACT_CACHE_LIMIT = 7000;
    /**
     * appendContactsReference fills mRefContacts with SearchableObjectData objects in blocks of
     * this size, only as entries are needed, so a small address book does not allocate all 14002
     * slots.
     */
    private static final int CONTACT_CACHE_UNITS = 1000;
    /**
     * Reference capacity. With ENABLE_MERGE_CONTACT each contact gives one entry, so 2 * 7000 +
     * 500 = 14500. Otherwise each phone gets its own entry, so room for five per contact is
     * reserved: 5 * 7000 + 500 = 35500.
     */
    private static final int CACHE_DECLARE_SIZE = (DialerApp.ENABLE_MERGE_CONTACT ? 2 : 5) * CONTACT_CACHE_LIMIT + CALLLOG_CACHE_LIMIT;
    /**
     * Published call log cache, keyed by call log id. Handler code builds a clone or a new map and
     * then replaces this field under mCacheUpdateLock; binder lookups read it under the same lock.
     */
    public static HashMap<Long, SearchableCallLog> mCallLogsMap = null;
    /**
     * Published contact cache, keyed by contact id. It holds only contacts with a phone number and
     * stays null until initDialerCache first publishes it.
     */
    public static HashMap<Long, SearchableContactData> mContactsMap = null;
    /**
     * Combined list, rebuilt under mCacheUpdateLock after each reload: the date-sorted call log
     * entries of mRefCallLog1, then the contact entries of mRefContacts. Header entries with a
     * null object mark where each section starts.
     */
    public static ArrayList<SearchableObjectData> mReference = new ArrayList<SearchableObjectData>(CACHE_DECLARE_SIZE + 3);
    /**
     * Second combined view: the count-sorted entries of mRefCallLog2, then the same contact
     * entries, copied with System.arraycopy. Only the first mRefFilterCount slots belong to the
     * latest rebuild; later slots may still hold older entries.
     */
    public static SearchableObjectData mRefFilter[] = new SearchableObjectData[CACHE_DECLARE_SIZE + 3];
    public static int mRefFilterCount = 0;
    private static final String TAG = "DialerService";
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 milliseconds; calculateDateLine uses it to find the next
     * local midnight.
     */
    public static final long oneDayMillis = 1000 * 60 * 60 * 24;
    /**
     * Message codes handled by WorkingHandler.handleMessage. Until LOAD_DB has set
     * mContentResolver, every other code is dropped with a log line.
     */
    private static final int LOAD_DB = 0;
    private static final int LOAD_FIRST = 1;
    private static final int LOAD_ALL = 2;
    private static final int LOAD_CALLLOG = 3;
    private static final int LOAD_UPDATE = 4;
    private static final int LOAD_NAME_PATTERN = 6;
    /**
     * System property read by isExtraLowMemoryProject. An integer value of 1 makes it return true
     * whatever the customization value is.
     */
    public static final String EXTRA_LOW_MEMORY_PROJECT = "debug.extra_low_memory_project";
    private static final int LOAD_INSERT_CALLLOG = 7;
    private static final int LOAD_VIP = 8;
    private static final int NOTIFY_CONTACT_CACHE_CHANGE = 9;
    private static final int UPDATE_CALL_LOG_TIME = 10;
    private static final int UPDATE_TOUCHPAL_SHOP_INITIAL_DONE = 11;
    private static final int UPDATE_TOUCHPAL_NUMBER_LABEL = 12;
    private static final int UPDATE_TOUCHPAL_NUMBER_LABEL_CNAME = 13;

    private static final long DEFAULT_MY_CONTACT_CARD_ID = 1;
    private static final boolean SECURITY_DEBUG = false;
    /**
     * Prefixes checked in getNumberKey to decide how many trailing characters form a key. When
     * ENABLE_MESSAGE_PREFIX_FILTER is on, a stripped number longer than five characters that
     * starts with MESSAGE_PREFIX_FILTER keeps its full length.
     */
    private static final String MESSAGE_PREFIX_FILTER = "12520";
    private static final String MESSAGE_PREFIX_FILTER_ZERO_ZERO = "00";
    private static final String MESSAGE_PREFIX_FILTER_EIGHT_EIGHT = "886";
    /**
     * Phone data column read at PhoneColumnIndex.NUMBER_GROUP_ID (position 5 of PHONE_PROJECTION)
     * and stored with each SearchablePhone.
     */
    public static final String TMOClient_NUMBER_GROUP_ID = "data14";
    /**
     * Compared with mCID and the per-slot SIM MCC values. When mCID equals HTC_J15, getNumberKey
     * keeps 7 trailing digits if either slot reports LEBANON_MCC, and 8 otherwise.
     */
    private static final String LEBANON_MCC = "415";
    private static final String HTC_J15 = "HTC__J15";

    /**
     * The single background thread. All cache loading runs on its looper through mHandler, so only
     * one loader runs at a time and WorkingHandler can write the *Buf fields without a lock.
     */
    private static HandlerThread mThread = null;
    private static Handler mHandler = null;
    /**
     * UI handler told about finished cache updates. registerHandler sets it; unregisterHandler
     * only turns notification off, so call log updates that force notification still reach it.
     */
    private static Handler mRegisteredHandler = null;
    /**
     * Null until LOAD_DB runs; handleMessage treats a non-null value as the sign that the database
     * can be queried.
     */
    private static ContentResolver mContentResolver = null;
    /**
     * Delays used here: 100 ms before telling the UI; 200 ms before LOAD_FIRST, LOAD_CALLLOG, name
     * pattern and time refreshes; 1000 ms before contact batches, VIP reloads and between query
     * retries; 1000 ms before retrying LOAD_DB when no resolver is available.
     */
    private static long WAIT_TIME_UI = 100;
    private static long WAIT_TIME_SHORT = 200;
    private static long WAIT_TIME_LONG = 1000;
    private static long WAIT_TIME_DB = 1000;
    /**
     * retryQuery makes at most this many attempts and sleeps WAIT_TIME_LONG after each null
     * cursor, so a failing query can hold the handler thread for about five seconds.
     */
    private static final int MAX_RETRY_QUERY_TIMES = 5;

    /**
     * Default number of trailing characters getNumberKey keeps from a stripped phone number; read
     * once at class load.
     */
    private static final int MAX_NUMBER_KEY_LENGTH = HtcNonPublicAPIs.HtcWrapPhoneNumberUtils.getHtcMinMatch();
    /**
     * updateContacts takes at most this many pending changes per run, and LOAD_UPDATE stops
     * waiting for a quiet period once this many are pending.
     */
    private static final int UPDATE_LIMIT = 100;
    private static final int UPDATE_CONTACT_TYPE_INSERT = 0;
    private static final int UPDATE_CONTACT_TYPE_DELETE = 1;
    private static final int UPDATE_CONTACT_TYPE_MODIFY = 2;
    /**
     * Pending contact changes, mapping contact id to an UPDATE_CONTACT_TYPE_* code, ordered by
     * each id's latest notification. All access except the size checks in handleMessage
     * synchronizes on the map itself.
     */
    private static final LinkedHashMap<Long, Integer> mUpdateInfo = new LinkedHashMap<Long, Integer>();
    /**
     * True while insertCallLog or a number label update rebuilds the call log map on the handler
     * thread.
     */
    public static boolean isCacheUpdating = false;
    /**
     * LOAD_DB clears it; initDialerCache, updateContacts and updateTouchPalContacts set it after
     * publishing. updateNamePattern does nothing while it is false.
     */
    public static boolean isPreloadDone = false;
    /**
     * Set by the ACTION_DOCK_EVENT branch of DialerBroadcastReceiver and read through
     * isBTDockConnected.
     */
    static boolean mBTDockConnected = false;
    /**
     * Set by notifyCacheUpdate when an update finished but no enabled UI handler could be told.
     */
    public static boolean hasDataUpdateInBackground = false;

    /**
     * Per-slot MCC, the first three characters of the SIM operator, or "" when unknown. The
     * current values feed getNumberKey; the last values are what reInitDialerCache last accepted,
     * and null means none seen yet.
     */
    private static String mCurrentSlot1MCC = "";
    private static String mCurrentSlot2MCC = "";
    private static String mLastSlot1MCC = null;
    private static String mLastSlot2MCC = null;

    /**
     * Value of the ro.cid system property, read once in onCreate; it stays null if the read
     * throws.
     */
    private static String mCID = null;

    private static boolean temp = false;

    /**
     * Call log type kept out of the cache when FeatureUtil.isSupportOneKeyMultiCall() is true,
     * both in loadCallLogs' selection and in inserts arriving through the binder.
     */
    private static int VOICE_PARTY_TYPE = 1000;

    int mDockState = 0;
    /**
     * Customization flag read once at class load; getNumberKey uses it together with
     * MESSAGE_PREFIX_FILTER.
     */
    private static final boolean ENABLE_MESSAGE_PREFIX_FILTER = DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(), "enableMessagePrefixFilter", false);

    /**
     * Set from the WFC_STATE broadcast; isWifiCallingEnabled ORs it with mWifiCallingEnabled,
     * which comes from the registration broadcast.
     */
    private static boolean sWifiCallingEnabled = false;

    /**
     * Puts call logs newest first. Comparing instead of subtracting avoids cutting the long
     * difference of two dates down to an int.
     */
    private static final Comparator<SearchableCallLog> callLogComparatorByDate = new Comparator<SearchableCallLog>() {
        @Override
        public int compare(SearchableCallLog o1, SearchableCallLog o2) {
            if (o1.date == o2.date) {
                return 0;
            }
            return o1.date > o2.date ? -1 : 1;
        }
    };

    /**
     * Puts call logs with the highest count first. Ties are broken by each log's contact, read
     * from the static mContactsBuf at sort time: by section, sort key and number as in
     * contactComparator. Logs with no cached contact come before logs with one, and two such logs
     * compare by raw number.
     */
    private static final Comparator<SearchableCallLog> callLogComparatorByCount = new Comparator<SearchableCallLog>() {
        @Override
        public int compare(SearchableCallLog o1, SearchableCallLog o2) {
            if (o1.count != o2.count) {
                // For counts 5 and 2 the subtraction gives -3, which puts the count-5 log first.
                return o2.count - o1.count;
            }

            SearchableContactData c1 = mContactsBuf.get(o1.contactId);
            SearchableContactData c2 = mContactsBuf.get(o2.contactId);
            if (c1 != null && c2 != null) {
                if (c1.sectionIndex != c2.sectionIndex) {
                    return c1.sectionIndex - c2.sectionIndex;
                }
                if (!TextUtils.isEmpty(c1.name) && !TextUtils.isEmpty(c2.name)) {
                    return c1.sortKey.compareToIgnoreCase(c2.sortKey);
                }
                if (TextUtils.isEmpty(c1.name) && TextUtils.isEmpty(c2.name)) {
                    // Two unnamed contacts compare by their first phone numbers as strings. If
                    // either has no phone, the phone counts decide, so a contact with 0 phones
                    // comes before one with 2 (0 - 2 = -2).
                    return (c1.phoneCount > 0 && c2.phoneCount > 0) ? c1.phones[0].number.compareTo(c2.phones[0].number) : c1.phoneCount - c2.phoneCount;
                }
                // Exactly one of the two names is empty here, and that unnamed contact sorts
                // first.
                return !TextUtils.isEmpty(c1.name) ? 1 : -1;
            } else if (c1 == null && c2 == null) {
                return o1.number.compareTo(o2.number);
            }
            // Exactly one log has a cached contact; the log without one sorts first.
            return c1 != null ? 1 : -1;
        }
    };

    /**
     * Orders contacts by section index. Within a section, named contacts compare by sort key
     * ignoring case, and unnamed ones by first phone number. An unnamed contact comes before a
     * named one.
     */
    private static final Comparator<SearchableContactData> contactComparator = new Comparator<SearchableContactData>() {
        @Override
        public int compare(SearchableContactData c1, SearchableContactData c2) {
            if (c1.sectionIndex != c2.sectionIndex) {
                return c1.sectionIndex - c2.sectionIndex;
            }
            if (!TextUtils.isEmpty(c1.name) && !TextUtils.isEmpty(c2.name)) {
                return c1.sortKey.compareToIgnoreCase(c2.sortKey);
            }
            if (TextUtils.isEmpty(c1.name) && TextUtils.isEmpty(c2.name)) {
                return (c1.phoneCount > 0 && c2.phoneCount > 0) ? c1.phones[0].number.compareTo(c2.phones[0].number) : c1.phoneCount - c2.phoneCount;
            }
            return TextUtils.isEmpty(c1.name) ? -1 : 1;
        }
    };

    /**
     * Orders phones by ascending row id, with nulls at the end. getContactData uses it to return a
     * contact's numbers in id order without reordering the cached phones array.
     */
    private static final Comparator<SearchablePhone> phoneComparatorById = new Comparator<SearchablePhone>() {
        @Override
        public int compare(SearchablePhone o1, SearchablePhone o2) {
            if (o1 != null && o2 != null) {
                return o1.id <= o2.id ? -1 : 1;
            } else if (o1 == null && o2 == null) {
                return 0;
            }
            return o1 != null ? -1 : 1;
        }
    };

    /**
     * Content URIs read by WorkingHandler: contacts, call logs and phones through the dialer
     * paths, the VIP group as a list of contact ids, and the mimetype path that loadPrivate
     * queries with data1=3.
     */
    private static final Uri DIALER_CONTACTS_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "dialer/contacts");
    private static final Uri DIALER_CALLLOGS_URI = Uri.withAppendedPath(CallLog.CONTENT_URI, "dialer/calllogs");
    private static final Uri DIALER_PHONES_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "dialer/phones");
    private static final Uri DIALER_EMAILS_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "dialer/emails");
    private static final Uri DIALER_VIP_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "contacts/group/VIP");
    private static final Uri DIALER_PRIVATE_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "htc_contact_mimetype");

    /**
     * Column positions in CALLLOGS_PROJECTION. From CONTACT_TIMES on, each index is one higher in
     * dual mode because only the dual projection has phone_type. PHONE_TYPE is read only in the
     * dual-mode branch of loadCallLogs.
     */
    private static class CallLogColumnIndex {
        public static final int _ID = 0;
        public static final int NUMBER = 1;
        public static final int DATE = 2;
        public static final int TYPE = 3;
        public static final int CONTACT_ID = 4;
        public static final int CITY_ID = 5;
        public static final int CNAME = 6;
        public static final int PHONE_TYPE = 7;
        public static final int CONTACT_TIMES = DualModeUtil.isDualModeProject() ? 8 : 7;
        public static final int NUMBER_PRESENTATION = DualModeUtil.isDualModeProject() ? 9 : 8;
        public static final int NUMBER_LABEL = DualModeUtil.isDualModeProject() ? 10 : 9;
        public static final int NUMBER_TYPE = DualModeUtil.isDualModeProject() ? 11 : 10;
    }

    /**
     * Column positions in CONTACT_PROJECTION. NEW_VIP_WHITE_LIST points at the last column, vip:
     * position 12 in the JPN projection and 10 in the other. SORT_KEY and SORT_CHAR are read only
     * when SUPPORT_JPN_PROJECTION is true.
     */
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
        public static final int VIP = 7;
        public static final int SORT_KEY = 10;
        public static final int SORT_CHAR = 11;
        public static final int NEW_VIP_WHITE_LIST = (SUPPORT_JPN_PROJECTION ? 12 : 10);
    }

    /**
     * Column positions in PHONE_PROJECTION, read row by row in loadPhones.
     */
    private static class PhoneColumnIndex {
        public static final int _ID = 0;
        public static final int NUMBER = 1;
        public static final int TYPE = 2;
        public static final int CONTACT_ID = 3;
        public static final int IS_SUPER_PRIMARY = 4;
        public static final int NUMBER_GROUP_ID = 5;
    }

    private static class EmailColumnIndex {
        public static final int ADDRESS = 0;
        public static final int CONTACT_ID = 1;
        public static final int DISPLAY_NAME = 2;
    }

    /**
     * Column positions in BLACK_NUMBER_PROJECTION; loadBlackNumber reads only NUMBER.
     */
    private static class BlackNumberColumnIndex {
        public static final int NUMBER = 0;
        public static final int _ID = 1;
    }

    /**
     * Position of _id in ID_ONLY_PROJECTION, used by loadVip and loadPrivate.
     */
    private static class IDColumnIndex {
        public static final int _ID = 0;
    }

    /**
     * Columns queried for phone rows. data1 holds the number and data2 its type, matching
     * PhoneColumnIndex.
     */
    static final String PHONE_PROJECTION[] = new String[] {
            "_id",
            "data1",
            "data2",
            "contact_id",
            "is_super_primary",
            TMOClient_NUMBER_GROUP_ID,
    };

    static final String EMAIL_PROJECTION[] = new String[] {
            "data1",
            "contact_id",
            "display_name",
    };

    /**
     * Columns of ContactsUtils.BLOCK_NUMBER_CONTENT_URI that loadBlackNumber queries.
     */
    private static final String BLACK_NUMBER_PROJECTION[] = new String[] {
            "number",
            "_id"
    };

    private static final String ID_ONLY_PROJECTION[] = new String[] {
            "_id"
    };

    private static final String VIP_NUMBER_PROJECTION[] = new String[] {
            "number"
    };

    /**
     * Broadcast actions registered in onCreate. ACTION_TIMEFORMAT_CHANGED goes to
     * DialerBroadcastReceiverPlatform, ACTION_MOVIAL_WFC_REGISTRATION to WifiCallStateReceiver,
     * and the rest to DialerBroadcastReceiver.
     */
    private static final String ACTION_TIMEFORMAT_CHANGED = "com.htc.intent.action.TIMEFORMAT_CHANGED";
    private static final String ACTION_TIME_SET = "android.intent.action.TIME_SET";
    private static final String ACTION_VM_CHANGED = "android.htc.intent.action.VMNumChanged";
    private static final String PHONE_VM_CHANGED = "com.htc.intent.action.VMNumChanged";
    private static final String ACTION_MOVIAL_WFC_REGISTRATION = "com.htc.intent.action.MOVIAL_WFC_REG";
    public static final String WFC_STATE = "com.kineto.smartwifi.WFCState";

    /**
     * loadContacts always starts its selection with this condition, so contacts without a phone
     * number are never cached.
     */
    public static final String HAS_PHONE_NUMBER_CONDITION = "1 = has_phone_number";
    public static final boolean ENABLE_LOAD_EMAIL = false;

    /**
     * Bits of the "source" value returned for TYPE_GET_CONTACT_INFO. A favorite contact on the
     * do-not-disturb list gives 0x1 | 0x2 | 0x4 = 7; an unknown number gives 0.
     */
    public static final int EXTRA_KEY_CONTACT = 0x0001;
    public static final int EXTRA_KEY_FAVORITE_CONTACT = 0x0002;
    public static final int EXTRA_KEY_DND = 0x0004;
    public static final int EXTRA_KEY_SEND_TO_VOICEMAIL = 0x0008;
    public static final int EXTRA_KEY_PRIVATE_CONTACT = 0x0010;
    /**
     * Bits of the getCallManagerInfo result, alongside 1 for send-to-voicemail or a blocked number
     * and 2 for a VIP contact.
     */
    private static final int CAN_DISTURB_MASK=0x00000004;
    private static final int CAN_PRIVATE_MASK=0x00000008;

    /**
     * Wall-clock time of the next local midnight, set by calculateDateLine each time it computes
     * the midnight refresh.
     */
    public static long nextUpdateTime = 0;
    /**
     * Voice mail number from TelephonyManager. It is refreshed on SIM load and on voice mail
     * change broadcasts, and set to null when the SIM is absent.
     */
    public static String mVoiceMailNumber;

    // Projections which are used for query a contact list or smart search lookup a contact.
    private static final boolean SUPPORT_JPN_PROJECTION = DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(), "supportCustomizedProjection", false);

    /**
     * Call log columns for dual-mode builds, which add phone_type after cname.
     */
    private static final String[] CALLLOGS_PROJECTION_DUAL = new String[] {
            "_id",
            "number",
            "date",
            "type",
            "contact_id",
            "city_id",
            "cname",
            "phone_type",
            "contactTimes",
            "presentation",
            "numberlabel",
            "numbertype"
    };

    private static final String[] CALLLOGS_PROJECTION_ORI = new String[] {
            "_id",
            "number",
            "date",
            "type",
            "contact_id",
            "city_id",
            "cname",
            "contactTimes",
            "presentation",
            "numberlabel",
            "numbertype"
    };

    /**
     * Chosen once at class load. CallLogColumnIndex makes the same dual-mode choice, so the two
     * must change together.
     */
    private static final String[] CALLLOGS_PROJECTION = DualModeUtil.isDualModeProject() ? CALLLOGS_PROJECTION_DUAL : CALLLOGS_PROJECTION_ORI;
    private static final String[] CONTACT_PROJECTION_ORI = new String[] {
            "_id",
            "display_name",
            "starred",
            "photo_id",
            "custom_ringtone",
            "send_to_voicemail",
            "ext_account_Type",
            "photo_file_id",
            "data10",
            "data11"
    };

    /**
     * Contact columns used when SUPPORT_JPN_PROJECTION is false; vip at position 10 matches
     * ContactColumnIndex.NEW_VIP_WHITE_LIST.
     */
    private static final String[] CONTACT_PROJECTION_ORI_NEW_WHITE_LIST = new String[] {
            "_id",
            "display_name",
            "starred",
            "photo_id",
            "custom_ringtone",
            "send_to_voicemail",
            "ext_account_Type",
            "photo_file_id",
            "data10",
            "data11",
            "vip"
    };

    /**
     * Contact columns used when SUPPORT_JPN_PROJECTION is true: sort_key and sort_char at 10 and
     * 11, vip at 12.
     */
    private static final String[] CONTACT_PROJECTION_JAP = new String[] {
            "_id",
            "display_name",
            "starred",
            "photo_id",
            "custom_ringtone",
            "send_to_voicemail",
            "ext_account_Type",
            "photo_file_id",
            "data10",
            "data11",
            "sort_key",
            "sort_char",
            "vip"
    };

    private static final String[] CONTACT_PROJECTION_TMO = new String[] {
            "_id",
            "display_name",
            "starred",
            "photo_id",
            "custom_ringtone",
            "send_to_voicemail",
            "ext_account_Type",
            "data4"
    };

    /**
     * Chosen once at class load; ContactColumnIndex must match whichever array is picked here.
     */
    private static final String[] CONTACT_PROJECTION = SUPPORT_JPN_PROJECTION ? CONTACT_PROJECTION_JAP : CONTACT_PROJECTION_ORI_NEW_WHITE_LIST;
    /**
     * Date-sorted and count-sorted call log references built by combineSortIndex. Each has
     * CALLLOG_CACHE_LIMIT + 1 = 501 slots, and only the first mRefCallLog1Count or
     * mRefCallLog2Count entries are current.
     */
    private static SearchableObjectData[] mRefCallLog1 = new SearchableObjectData[CALLLOG_CACHE_LIMIT + 1];
    private static SearchableObjectData[] mRefCallLog2 = new SearchableObjectData[CALLLOG_CACHE_LIMIT + 1];
    /**
     * Contact references built by appendContactsReference: 14 * 1000 + 2 = 14002 slots.
     * combineSortIndex sets them all to null before each rebuild.
     */
    private static SearchableObjectData[] mRefContacts = new SearchableObjectData[14 * CONTACT_CACHE_UNITS + 2];
    /**
     * Sorted references to those contacts in mTouchPalContactsMap that have phones. The array is
     * replaced whole under mCacheUpdateLock, and only the first mRefTouchPalContactsCount slots
     * are filled.
     */
    public static SearchableObjectData[] mRefTouchPalContacts = null;
    private static int mRefCallLog1Count = 0;
    private static int mRefCallLog2Count = 0;
    private static int mRefContactsCount = 0;
    public static int mRefTouchPalContactsCount = 0;

    /**
     * Sorted contacts from the last full load. insertCallLog and updateCallLog reuse them to
     * rebuild references without sorting contacts again.
     */
    private static SearchableContactData[] mSortedContacts = null;

    /**
     * Working copies filled on the handler thread and then published as the matching *Map fields;
     * callLogComparatorByCount reads mContactsBuf directly.
     */
    private static HashMap<Long, SearchableCallLog> mCallLogsBuf = null;
    private static HashMap<Long, SearchableContactData> mContactsBuf = null;
    /**
     * Maps a number key to contact ids. Example: initDialerCache loads blocked numbers before
     * phones, so a blocked key shared by contacts 12 and 30 grows by doubling to {-1, 12, 30, 0}.
     * Readers stop at the first 0.
     */
    private static HashMap<String, long[]> mPhonesMap = null;
    private static HashMap<String, long[]> mPhonesBuf = null;
    // DalteDex TouchPal
    public static HashMap<Long, SearchableContactData> mTouchPalContactsBuf = null;
    /**
     * Contacts and number keys filled by TouchPalUtils.loadTouchPalShopToContact. They are kept
     * apart from the address book caches and published together under mCacheUpdateLock.
     */
    public static HashMap<Long, SearchableContactData> mTouchPalContactsMap = null;
    public static HashMap<String, long[]> mTouchPalPhonesMap = null;
    public static HashMap<String, long[]> mTouchPalPhonesBuf = null;
    /**
     * Maps an e-mail key (see getEmailKey) to a contact id. getContactData reads mEmailsMap;
     * updateContacts removes entries through deleteEmailsBuf.
     */
    private static HashMap<String, Long> mEmailsMap = null;
    private static HashMap<String, Long> mEmailsBuf = null;
    /**
     * Contact ids in the VIP group, replaced whole by loadVip. getCallManagerInfo checks this set
     * as well as the contact's own mVip value.
     */
    private static HashSet<Long> mVipSet = new HashSet<Long>(100);

    /**
     * Contact ids whose vip column read 1 in loadContacts; an id is removed when a later load of
     * that contact reads another value.
     */
    private static HashSet<Long> mDoNotDisTurbSet = new HashSet<Long>(100);
    /**
     * Contact ids returned by loadPrivate's query, refilled on full loads and on contact batches.
     */
    private static HashSet<Long> mPrivateSet = new HashSet<Long>(100);
    /**
     * Incremented for each outgoing call reported without a database id, through updateCache or
     * notifyInsertCallLog.
     */
    public static int moCount = 0;

    private static boolean mWifiCallingEnabled = false;

    /**
     * Two-way table between e-mail domains and small integers, assigned by getEmailKey in order of
     * first use; entries are only ever added.
     */
    private static HashMap<String, Integer> mEmailKeyValue = new HashMap<String, Integer>();
    private static HashMap<Integer, String> mEmailValueKey = new HashMap<Integer, String>();

    /**
     * Guards publication of the static maps and reference arrays. Binder lookups hold it while
     * reading; the handler thread holds it only for the swap, not while querying.
     */
    private Object mCacheUpdateLock = new Object();
    /**
     * Set through registerHandler and enableNotifyCacheUpdate. While false, notifyCacheUpdate
     * tells the UI only about forced call log updates.
     */
    private static boolean mEnableNotifyCacheUpdate = false;
    private CarmodeReceiver mCarmodeReceiver;
    private DialerBroadcastReceiver mReceiver;
    private DialerBroadcastReceiverPlatform mReceiverPlatform;

    private final String CORRUPT_COUNT = "corrupt_count";
    /**
     * Request codes for IDialerService.accessCache; the format of the key string depends on the
     * code.
     */
    final int TYPE_SMART_SEARCH_FOR_BT = 0;
    final int TYPE_SMART_SMARTCH_FOR_BT = 1;
    final int TYPE_GET_PHOTO_INFOR_BY_NUMBER = 2;
    final int TYPE_GET_PHOTO_INFOR_BY_CONTACT_ID = 3;
    final int TYPE_GET_CONTACT_INFO = 4;
    final int TYPE_DO_SEARCH_TOUACH_PAL_TAG = 301;
    final int TYPE_DO_NUMBUER_CLASSIFY_TAG = 302;
    final int TYPE_DO_NUMBUER_NAME_TAG = 303;
    final int TYPE_DO_NUMBUER_UN_MARK_TAG = 304;
    final int TYPE_DO_UPDATE_NUMBER_LABEL = 305;
    final int DO_UPDATE_DIALPAD_SIZE = 156;

    /**
     * Last known combined state of the READ_CONTACTS grant and its app-op. The permission listener
     * reloads the cache only when this changes.
     */
    private boolean mReadContactsPermission = true;
    /**
     * Delay last scheduled by sendDateLineUpdateCallLogTimeMsg. It starts at -1, so the first call
     * always schedules.
     */
    private long mLastDiffDateLine = -1;

    /**
     * Binder stub returned from onBind. Its calls run on binder threads, so it posts cache changes
     * to mHandler and reads the published maps under mCacheUpdateLock.
     */
    private final IDialerService.Stub mBinder = new IDialerService.Stub() {
        // Type 0 inserts one call log built from the bundle's callLogId, contactId, date, type,
        // number, cityId, cname, phone_type and numberPresentation values. Type 1 schedules a VIP
        // reload; other types do nothing. Date and time strings are formatted here so the cached
        // entry can be shown at once.
        @Override
        public void updateCache(int type, Bundle bundle) {
            try {
                if (type == 0 && bundle != null && mHandler != null) {
                    long callLogId = bundle.getLong("callLogId", 0);
                    int callLogType = bundle.getInt("type", 0);
                    if (callLogId <= 0 && callLogType == CallLog.Calls.OUTGOING_TYPE) {
                        moCount++;
                    }
                    long date = bundle.getLong("date", 0);
                    String dateString = SearchableCallLogUtils.getSearchableCallLogDateString(DialerService.this.getApplicationContext(), date);
                    String timeString = TimeUtils.getTimeStringUsingSystemFormat(DialerService.this.getApplicationContext(), date, false);
                    if (!FeatureUtil.isSupportOneKeyMultiCall() || VOICE_PARTY_TYPE != callLogType) {
                        mHandler.sendMessage(mHandler.obtainMessage(LOAD_INSERT_CALLLOG, new SearchableCallLog(callLogId, bundle.getLong("contactId", 0), date, 1, callLogType,
                                bundle.getString("number"), bundle.getString("cityId"), bundle.getString("cname"),
                                bundle.getInt("phone_type", DualModeUtil.PHONE_TYPE_DEFAULT), bundle.getInt("numberPresentation", 1),
                                dateString, timeString, null)));
                    }
                } else if (type == 1) {
                    // The handler skips a LOAD_VIP while a later one is still queued, so a burst
                    // of type-1 calls loads the VIP set once, about a second after the last call.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LOAD_VIP), WAIT_TIME_LONG);
                }
            } catch (Exception e) {
                Log.w(TAG, e.toString(), e);
            }
        }

        // Runs a synchronous query or action chosen by type code and returns its bundle. Types
        // that reach the end return null, except DO_UPDATE_DIALPAD_SIZE; this includes
        // TYPE_DO_UPDATE_NUMBER_LABEL. An exception in any branch is logged and also leads to the
        // end.
        @Override
        public Bundle accessCache(int type, String key) {
            Bundle bundle;
            try {
                if (DEBUG) {
                    LogUtils.dumpAccessCaller(DialerService.this.getApplicationContext(), type, key);
                }
                if (type == TYPE_SMART_SEARCH_FOR_BT) {
                    return smartSearchForBT(key);
                }
                if (type == TYPE_SMART_SMARTCH_FOR_BT) {
                    return smartSearchForBTAccessNumber(key);
                }
                if (type == TYPE_GET_PHOTO_INFOR_BY_NUMBER) {
                    return getPhotoInfoByNumber(key);
                }
                if (type == TYPE_GET_PHOTO_INFOR_BY_CONTACT_ID) {
                    return getPhotoInfoByContactId(key);
                }
                // Combines the contact flags with the latest call time for the number;
                // getContactByNumber decides whether the number belongs to a cached contact.
                if (type == TYPE_GET_CONTACT_INFO) {
                    SearchableContactData contactData = getContactByNumber(key);
                    bundle = new Bundle();
                    int source = 0;
                    if (contactData != null) {
                        source |= EXTRA_KEY_CONTACT;
                        if (contactData.mFavorite) {
                            source |= EXTRA_KEY_FAVORITE_CONTACT;
                        }
                        if (mDoNotDisTurbSet != null && mDoNotDisTurbSet.contains(contactData.id)) {
                            source |= EXTRA_KEY_DND;
                        }
                        if (contactData.mSendToVoicemail > 0) {
                            source |= EXTRA_KEY_SEND_TO_VOICEMAIL;
                        }
                        if (mPrivateSet != null && mPrivateSet.contains(contactData.id)) {
                            source |= EXTRA_KEY_PRIVATE_CONTACT;
                        }
                    }
                    // Gives 0 when no cached call log has the same number key.
                    long lastcall = searchLastCallTimeByNumber(key);
                    bundle.putInt("source", source);
                    bundle.putLong("lastcall", lastcall);
                    Log.v(TAG, "return TYPE_GET_CONTACT_INFO bundle:" + bundle + ";source:" + bundle.getInt("source") + ";last call:" + lastcall);
                    return bundle;
                }
                if (type == TYPE_DO_SEARCH_TOUACH_PAL_TAG) {
                    return TouchPalUtils.getTagInformationByNumber(mDalteDexPhoneService, key);
                }
                if (type == TYPE_DO_NUMBUER_CLASSIFY_TAG) {
                    // The key holds the number and the classification joined by one space, each
                    // Uri-encoded so spaces inside them do not split. "a%20b c" gives number "a b"
                    // and classification "c". Any other part count leaves result false.
                    String[] elements = key.split(" ");
                    boolean result = false;
                    if (elements != null && elements.length == 2) {
                        String number = Uri.decode(elements[0]);
                        String classify = Uri.decode(elements[1]);
                        result = TouchPalUtils.setTagNumberClassify(mDalteDexPhoneService, number, classify);
                    }
                    bundle = new Bundle();
                    bundle.putBoolean("result", result);
                    return bundle;
                }
                if (type == TYPE_DO_NUMBUER_NAME_TAG) {
                    String[] elements = key.split(" ");
                    boolean result = false;
                    if (elements != null && elements.length == 2) {
                        String number = Uri.decode(elements[0]);
                        String name = Uri.decode(elements[1]);
                        result = TouchPalUtils.setTagNumberName(mDalteDexPhoneService, number, name);
                    }
                    bundle = new Bundle();
                    bundle.putBoolean("result", result);
                    return bundle;
                }
                if (type == TYPE_DO_NUMBUER_UN_MARK_TAG) {
                    boolean result = TouchPalUtils.clearTagInfomationByNumber(mDalteDexPhoneService, key);
                    bundle = new Bundle();
                    bundle.putBoolean("result", result);
                    return bundle;
                }
                if (type == TYPE_DO_UPDATE_NUMBER_LABEL && !TextUtils.isEmpty(key)) {
                    // key format: callLogId/numberLabel[/cname]
                    String[] elements = TextUtils.split(key, "/");
                    // "42/label" posts a label update for call log 42; "42/label/name" also sets
                    // cname. A non-numeric id is only logged, and either way this branch returns
                    // null.
                    if (elements != null && elements.length >= 2) {
                        String callLogIdString = Uri.decode(elements[0]);
                        String numberLabel = Uri.decode(elements[1]);
                        try {
                            long callLogId = Long.parseLong(callLogIdString);
                            if (elements.length == 2) {
                                notifyUpdateCallLogNumberLabel(callLogId, numberLabel);
                            } else if (elements.length == 3) {
                                notifyUpdateCallLogNumberLabelCName(callLogId, numberLabel, Uri.decode(elements[2]));
                            }
                        } catch (Exception e) {
                            Log.v(TAG, "TYPE_DO_UPDATE_NUMBER_LABEL parser number", e);
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, e.toString(), e);
            }

            // Checked outside the try, so it still answers when nothing above matched; it reports
            // the static keypad size flag.
            if (type == DO_UPDATE_DIALPAD_SIZE) {
                boolean bigdialpad = DialerKeypad.mIsBigDialPad;
                bundle = new Bundle();
                bundle.putBoolean("is_big_pad", bigdialpad);
            } else {
                bundle = null;
            }
            return bundle;
        }

        // Debounced reload: each call drops the pending LOAD_CALLLOG and posts a new one 200 ms
        // later, so a burst of calls reloads the call logs once.
        @Override
        public void notifyUpdateCallLog() throws RemoteException {
            try {
                if (mHandler != null) {
                    mHandler.removeMessages(LOAD_CALLLOG);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(LOAD_CALLLOG), WAIT_TIME_SHORT);
                }
            } catch (Exception e) {
                Log.w(TAG, e.toString(), e);
            }
        }

        // Posts a SearchableCallLog that only carries the id and label; the handler copies those
        // two values into the cached entry with that id.
        public void notifyUpdateCallLogNumberLabel(long callLogId, String numberLabel) {
            try {
                if (mHandler != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(UPDATE_TOUCHPAL_NUMBER_LABEL,
                            new SearchableCallLog(callLogId, 0, 0, 1, 0, null, null, null, -1000, 1, null, null, numberLabel)));
                }
            } catch (Exception e) {
                Log.w(TAG, e.toString(), e);
            }
        }

        // Same as notifyUpdateCallLogNumberLabel, but the carrier also holds the cname to set.
        public void notifyUpdateCallLogNumberLabelCName(long callLogId, String numberLabel, String cname) {
            try {
                if (mHandler != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(UPDATE_TOUCHPAL_NUMBER_LABEL_CNAME,
                            new SearchableCallLog(callLogId, 0, 0, 1, 0, null, null, cname, -1000, 1, null, null, numberLabel)));
                }
            } catch (Exception e) {
                Log.w(TAG, e.toString(), e);
            }
        }

        // Queues a call log insert. When contactId is not positive, the number is first matched
        // against the current phone cache so the new entry can still be tied to a contact.
        @Override
        public void notifyInsertCallLog(long callLogId, String number, long date, int type, long contactId) throws RemoteException {
            try {
                if (callLogId <= 0 && type == CallLog.Calls.OUTGOING_TYPE) {
                    moCount++;
                }
                if (mHandler != null) {
                    if (contactId <= 0) {
                        ContactData data = getContactByNum(number);
                        if (data != null) {
                            contactId = data.getContactId();
                        }
                    }
                    String dateString = SearchableCallLogUtils.getSearchableCallLogDateString(DialerService.this.getApplicationContext(), date);
                    String timeString = TimeUtils.getTimeStringUsingSystemFormat(DialerService.this.getApplicationContext(), date, false);
                    mHandler.sendMessage(mHandler.obtainMessage(LOAD_INSERT_CALLLOG,
                            new SearchableCallLog(callLogId, contactId, date, 1, type, number, null, null, -1000, 1, dateString, timeString, null)));
                }
            } catch (Exception e) {
                Log.w(TAG, e.toString(), e);
            }
        }

        // Removing before putting moves the id to the end of the LinkedHashMap and keeps only the
        // latest type: an insert then a delete of contact 7 leaves {7: DELETE}. Every call posts a
        // LOAD_UPDATE one second later; handleMessage merges these into one batch.
        private void notifyUpdateContact(long contactId, int updateType) {
            try {
                synchronized (mUpdateInfo) {
                    mUpdateInfo.remove(contactId);
                    mUpdateInfo.put(contactId, updateType);
                }
                mHandler.sendMessageDelayed(mHandler.obtainMessage(LOAD_UPDATE), WAIT_TIME_LONG);
            } catch (Exception e) {
                Log.d(TAG, "notifyUpdateContact", e);
            }
        }

        @Override
        public void notifyInsertContact(long contactId) throws RemoteException {
            notifyUpdateContact(contactId, UPDATE_CONTACT_TYPE_INSERT);
        }

        @Override
        public void notifyDeleteContact(long contactId) throws RemoteException {
            notifyUpdateContact(contactId, UPDATE_CONTACT_TYPE_DELETE);
        }

        @Override
        public void notifyModifyContact(long contactId) throws RemoteException {
            notifyUpdateContact(contactId, UPDATE_CONTACT_TYPE_MODIFY);
        }

        // Walks the contact ids stored under the number's key in order. A 0 means no more entries
        // and returns null, and negative (blocked) entries are passed over. The first cached
        // contact with a non-empty ringtone path wins.
        @Override
        public String getRingtonePath(String number) {
            try {
                if (!TextUtils.isEmpty(number)) {
                    synchronized (mCacheUpdateLock) {
                        if (DialerApp.LOGGABLE) {
                            Log.d(TAG, "getRingtonePath mContactInfoList.size = " + mPhonesMap.size());
                        }
                        if (mPhonesMap != null && mContactsMap != null) {
                            long[] contactIds = mPhonesMap.get(getNumberKey(number));
                            if (contactIds != null) {
                                for (int i = 0; i < contactIds.length; i++) {
                                    if (contactIds[i] == 0) {
                                        return null;
                                    }
                                    if (contactIds[i] > 0) {
                                        SearchableContactData contact = mContactsMap.get(contactIds[i]);
                                        if (contact != null && !TextUtils.isEmpty(contact.ringTonePath)) {
                                            return contact.ringTonePath;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, e.toString(), e);
            }
            return null;
        }

        // True when a blocked entry (-1) or a cached contact set to send calls to voice mail comes
        // before the first 0 slot under the number's key. False for empty numbers and unknown
        // keys.
        @Override
        public boolean needToHangupCall(String number) {
            try {
                if (!TextUtils.isEmpty(number)) {
                    synchronized (mCacheUpdateLock) {
                        if (mPhonesMap != null && mContactsMap != null) {
                            long[] contactIds = mPhonesMap.get(getNumberKey(number));
                            if (contactIds != null) {
                                for (int i = 0; i < contactIds.length; i++) {
                                    if (contactIds[i] == 0) {
                                        return false;
                                    }
                                    // -1 marks a blocked number
                                    if (contactIds[i] == -1) {
                                        return true;
                                    }
                                    if (contactIds[i] > 0) {
                                        SearchableContactData contact = mContactsMap.get(contactIds[i]);
                                        if (contact != null && contact.mSendToVoicemail > 0) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, e.toString(), e);
            }
            return false;
        }

        // Returns the flags of the first entry under the number's key that gives any. A blocked
        // number returns 1 at once. For a contact: 1 for send-to-voicemail, 2 for VIP, plus
        // CAN_DISTURB_MASK and CAN_PRIVATE_MASK from the sets; a VIP private contact gives 2 | 8 =
        // 10. 0 means nothing found.
        @Override
        public int getCallManagerInfo(String number) {
            try {
                Log.d(TAG, "getCallManagerInfo");
                if (!TextUtils.isEmpty(number)) {
                    synchronized (mCacheUpdateLock) {
                        if (mPhonesMap != null && mContactsMap != null) {
                            long[] contactIds = mPhonesMap.get(getNumberKey(number));
                            if (contactIds != null) {
                                for (int i = 0; i < contactIds.length; i++) {
                                    if (contactIds[i] == 0) {
                                        return 0;
                                    }
                                    if (contactIds[i] == -1) {
                                        Log.d(TAG, "getCallManagerInfo contactIds[" + i + "]==-1");
                                        return 1;
                                    }
                                    if (contactIds[i] > 0) {
                                        SearchableContactData contact = mContactsMap.get(contactIds[i]);
                                        if (contact != null) {
                                            int result = 0;
                                            if (contact.mSendToVoicemail > 0) {
                                                result |= 1;
                                            }
                                            if (contact.mVip > 0 || mVipSet.contains(contactIds[i])) {
                                                result |= 2;
                                            }
                                            if (mDoNotDisTurbSet != null && mDoNotDisTurbSet.contains(contactIds[i])) {
                                                result |= CAN_DISTURB_MASK;
                                            }
                                            if (mPrivateSet != null && mPrivateSet.contains(contactIds[i])) {
                                                result |= CAN_PRIVATE_MASK;
                                            }
                                            if (result > 0) {
                                                return result;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, e.toString(), e);
            }
            return 0;
        }

        // Throws a SecurityException when the binder caller lacks READ_CONTACTS; getContactData
        // catches it, logs it and returns null.
        private void enforceReadPermission() {
            DialerService.this.getApplicationContext().enforceCallingOrSelfPermission(Manifest.permission.READ_CONTACTS, null);
        }

        // Looks up a contact by "@" plus a contact id, otherwise by e-mail address, otherwise by
        // phone number. Returns null on no match or on any failure.
        @Override
        public ContactData getContactData(String key) {
            try {
                enforceReadPermission();
                if (!TextUtils.isEmpty(key)) {
                    synchronized (mCacheUpdateLock) {
                        // "@<contactId>" looks up by contact id, otherwise by e-mail or number
                        if (key.charAt(0) == '@') {
                            // A non-numeric id throws NumberFormatException, which the outer catch
                            // turns into a null result.
                            long contactId = Long.parseLong(key.substring(1));
                            if (contactId > 0) {
                                SearchableContactData contact = mContactsMap != null ? mContactsMap.get(contactId) : null;
                                if (contact != null) {
                                    ContactData data = new ContactData(contact.id, contact.name, contact.ringTonePath, contact.mSendToVoicemail, contact.mVip);
                                    if (contact.emailCount > 0) {
                                        String[] emails = new String[contact.emailCount];
                                        for (int i = 0; i < contact.emailCount; i++) {
                                            // Cached e-mails are in key form. getActualEmail
                                            // restores the domain, or gives null for an unknown
                                            // domain number.
                                            emails[i] = getActualEmail(contact.emails[i]);
                                        }
                                        data.setEmail(emails);
                                    }
                                    if (contact.phoneCount > 0) {
                                        String[] phoneNumbers = new String[contact.phoneCount];
                                        int[] phoneTypes = new int[contact.phoneCount];
                                        SearchablePhone[] phones = new SearchablePhone[contact.phoneCount];
                                        System.arraycopy(contact.phones, 0, phones, 0, contact.phoneCount);
                                        Arrays.sort(phones, phoneComparatorById);
                                        for (int i = 0; i < contact.phoneCount; i++) {
                                            phoneNumbers[i] = phones[i].number;
                                            phoneTypes[i] = phones[i].type;
                                        }
                                        data.setPhoneNumber(phoneNumbers);
                                        data.setPhoneType(phoneTypes);
                                    }
                                    return data;
                                }
                            }
                        } else {
                            // A key with no '@', or with '@' as its first or last character, gives
                            // a null e-mail key and is looked up as a phone number.
                            String emailKey = getEmailKey(key);
                            if (TextUtils.isEmpty(emailKey)) {
                                return getContactByNum(key);
                            }
                            Long contactId = mEmailsMap != null ? mEmailsMap.get(emailKey) : null;
                            if (contactId != null && contactId > 0) {
                                SearchableContactData data = mContactsMap != null ? mContactsMap.get(contactId) : null;
                                if (data != null) {
                                    // A match by e-mail returns only the id and name, without
                                    // ringtone, voicemail or VIP values.
                                    return new ContactData(data.id, data.name, null, 0, 0);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, e.toString(), e);
            }
            return null;
        }

        // Returns the date of the first cached call log, in the map's iteration order, whose
        // number key equals this number's key. Returns 0 when the number is empty, nothing
        // matches, or the lookup throws.
        private long searchLastCallTimeByNumber(String number) {
            long returnTime = 0;
            if (!TextUtils.isEmpty(number)) {
                try {
                    synchronized (mCacheUpdateLock) {
                        for (SearchableCallLog searchableCallLog : mCallLogsMap.values()) {
                            if (searchableCallLog != null && getNumberKey(number).equals(getNumberKey(searchableCallLog.number))) {
                                returnTime = searchableCallLog.date;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.v(TAG, "searchLastCallTimeByNumber", e);
                }
            }
            return returnTime;
        }
    };

    /**
     * Registered in onCreate and reacts only to changes for this app's uid. When the combined
     * grant flips, it replaces any pending LOAD_DB with a new one. Once access is lost, retryQuery
     * skips every query, so that reload publishes empty caches.
     */
    private HtcOnPermissionsChangedListener mPermissionChangeListener = new HtcOnPermissionsChangedListener() {
        @Override
        public void onPermissionsChanged(int uid) {
            if (android.os.Process.myUid() == uid) {
                boolean isPermissionOpsAllowed = true;
                AppOpsManager appOpsManager = (AppOpsManager) DialerService.this.getSystemService(Context.APP_OPS_SERVICE);
                if (appOpsManager != null && !PermissionUtils.isAppOpsAllowed(DialerService.this.getApplicationContext(), appOpsManager, "android:read_contacts")) {
                    isPermissionOpsAllowed = false;
                }
                boolean isContactsReadable = DialerService.this.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
                Log.v(TAG, "Previous Contacts Permission :" + mReadContactsPermission + "; Now Permission:" + isContactsReadable + "; App Ops Allow:" + isPermissionOpsAllowed);
                if (mReadContactsPermission != (isContactsReadable && isPermissionOpsAllowed)) {
                    if (mHandler != null) {
                        mHandler.removeMessages(LOAD_DB);
                        mHandler.sendMessage(mHandler.obtainMessage(LOAD_DB));
                    }
                    mReadContactsPermission = isContactsReadable && isPermissionOpsAllowed;
                }
            }
        }
    };

    /**
     * True when the property equals 1 or the customization's extra_sense_version ends with "a";
     * the default "5.0" gives false.
     */
    public static boolean isExtraLowMemoryProject() {
        if (AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGetInt(EXTRA_LOW_MEMORY_PROJECT, 0) == 1) {
            return true;
        }
        String senseVersion = DialerWrapCustomizationReader.readString(DialerWrapCustomizationManager.getSystemReader(), "extra_sense_version", "5.0");
        if (TextUtils.isEmpty(senseVersion) || !senseVersion.endsWith("a")) {
            return false;
        }
        return true;
    }

    /**
     * Every client gets the same stub.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Also turns notification on, so the next cache update reaches this handler after
     * WAIT_TIME_UI.
     */
    public static void registerHandler(Handler handler) {
        mRegisteredHandler = handler;
        enableNotifyCacheUpdate(true);
    }

    public static void unregisterHandler() {
        enableNotifyCacheUpdate(false);
    }

    /**
     * Read by notifyCacheUpdate on the handler thread.
     */
    public static void enableNotifyCacheUpdate(boolean enable) {
        mEnableNotifyCacheUpdate = enable;
    }

    /**
     * Runs setup only when no background thread exists. It starts the thread, clears pending
     * contact updates, reads the CID (and, for HTC_J15, the slot MCC), queues LOAD_DB, registers
     * the receivers and the permission listener, and records the starting permission state. An
     * exception is logged and leaves the remaining steps undone.
     */
    @Override
    public void onCreate() {
        try {
            Log.d(TAG, "DialerService start !!");
            super.onCreate();
            if (mThread == null) {
                mThread = new HandlerThread("HtcDialerServiceThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
                mThread.start();
                mHandler = new WorkingHandler(mThread.getLooper());
                mUpdateInfo.clear();
                getCID();
                if (TextUtils.equals(mCID, HTC_J15)) {
                    if (DEBUG) {
                        Log.d("Lebanon_MinMtach", "is HTC__J15 project");
                    }
                    if (DualModeUtil.isDualModeProject()) {
                        checkLebanonMCCDual(DualModeUtil.SLOT_TYPE_CARD_1);
                    } else {
                        checkLebanonMCC();
                    }
                }
                // Queued before the receivers are registered; it runs on the background thread,
                // apart from this method.
                mHandler.sendMessage(mHandler.obtainMessage(LOAD_DB));

                mReceiver = new DialerBroadcastReceiver();
                mReceiverPlatform = new DialerBroadcastReceiverPlatform();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ACTION_TIME_SET);
                intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
                intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
                intentFilter.addAction(Intent.ACTION_DOCK_EVENT);
                intentFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
                intentFilter.addAction(ACTION_VM_CHANGED);
                intentFilter.addAction(PHONE_VM_CHANGED);
                intentFilter.addAction(WFC_STATE);
                registerReceiver(mReceiver, intentFilter);

                IntentFilter intentFilterPlatform = new IntentFilter();
                intentFilterPlatform.addAction(ACTION_TIMEFORMAT_CHANGED);
                // Only senders holding the named permission can deliver the time format broadcast.
                registerReceiver(mReceiverPlatform, intentFilterPlatform, "com.htc.permission.APP_PLATFORM", null);

                mWifiCallStateReceiver = new WifiCallStateReceiver();
                IntentFilter wifiIntentFilter = new IntentFilter();
                wifiIntentFilter.addAction(ACTION_MOVIAL_WFC_REGISTRATION);
                // registerReceiver returns the current sticky broadcast, if there is one; passing
                // it through onReceive sets the starting wifi-calling state.
                Intent stickyIntent = registerReceiver(mWifiCallStateReceiver, wifiIntentFilter);
                if (stickyIntent != null) {
                    mWifiCallStateReceiver.onReceive(this, stickyIntent);
                }

                registerCarmodeReceiver();
                updateVMNum();

                boolean isPermissionOpsAllowed = true;
                AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                if (appOpsManager != null && !PermissionUtils.isAppOpsAllowed(getApplicationContext(), appOpsManager, "android:read_contacts")) {
                    isPermissionOpsAllowed = false;
                }
                // Baseline that mPermissionChangeListener compares against.
                mReadContactsPermission = checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED && isPermissionOpsAllowed;
                if (mPermissionChangeListener != null) {
                    AndroidUndocumentedAPIs.PackageManagerUtils.addOnPermissionsChangeListener(this, mPermissionChangeListener.getInstance());
                }
            }
        } catch (Exception e) {
            Log.w(TAG, e.toString(), e);
        }
    }

    /**
     * Quits the looper, which drops queued loads, and clears mThread so the next onCreate starts a
     * new thread; the static caches stay as they are.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mThread != null && mThread.isAlive()) {
            mThread.getLooper().quit();
            mThread = null;
        }
        unregisterReceivers();
    }

    /**
     * Queues updateNamePattern 200 ms later; it does anything only after the first full load.
     */
    public static void notifyUpdateNamePattern() {
        if (mHandler != null) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(LOAD_NAME_PATTERN), WAIT_TIME_SHORT);
        }
    }

    /**
     * Queues a refresh of every cached call log's date and time strings 200 ms later.
     */
    public static void notifyUpdateCallLogTime() {
        if (mHandler != null) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(UPDATE_CALL_LOG_TIME), WAIT_TIME_SHORT);
        }
    }

    /**
     * Schedules UPDATE_CALL_LOG_TIME for the next local midnight, replacing any pending one,
     * unless the computed delay equals the last one scheduled. updateCallLogTime calls this again,
     * so the refresh repeats each day.
     */
    public void sendDateLineUpdateCallLogTimeMsg() {
        long delayTime = calculateDateLine();
        if (mLastDiffDateLine != delayTime) {
            mLastDiffDateLine = delayTime;
            mHandler.removeMessages(UPDATE_CALL_LOG_TIME);
            Message msg = mHandler.obtainMessage(UPDATE_CALL_LOG_TIME, Long.valueOf(delayTime));
            mHandler.sendMessageDelayed(msg, delayTime);
        }
    }

    // milliseconds left until the next local midnight
    private long calculateDateLine() {
        long curTime = System.currentTimeMillis();
        // Local time of day is (UTC millis + zone offset) mod one day. At UTC+8 and 10:00 UTC:
        // (36,000,000 + 28,800,000) mod 86,400,000 = 64,800,000, so restTime is 21,600,000 ms, six
        // hours to local midnight. At exactly local midnight it gives a full day.
        long restTime = oneDayMillis - (TimeZone.getDefault().getOffset(curTime) + curTime) % oneDayMillis;
        nextUpdateTime = curTime + restTime;
        if (DialerApp.LOGGABLE) {
            Log.d(TAG, "nextUpdateTime = " + nextUpdateTime);
        }
        return restTime;
    }

    private Bundle smartSearchForBTAccessNumber(String key) {
        // positive ids are contacts, negative ids are call logs
        long id = Long.parseLong(key);
        // The key is a signed id from smartSearchForBT. A positive contact id returns that
        // contact's numbers; a negative value returns the call log's number first, then its
        // contact's numbers if any. 0, unknown ids or no numbers give null, and a non-numeric key
        // throws to accessCache's catch.
        if (id > 0) {
            SearchableContactData searchableContact = mContactsMap.get(id);
            if (searchableContact != null && searchableContact.phoneCount > 0 && searchableContact.phones != null) {
                Bundle bundle = new Bundle();
                String[] numbers = new String[searchableContact.phoneCount];
                for (int i = 0; i < searchableContact.phoneCount; i++) {
                    numbers[i] = searchableContact.phones[i].number;
                }
                bundle.putStringArray("phones", numbers);
                return bundle;
            }
        } else if (id < 0) {
            SearchableCallLog searchableCallLog = mCallLogsMap.get(-id);
            if (searchableCallLog != null) {
                SearchableContactData searchableContact = null;
                if (searchableCallLog.contactId > 0) {
                    searchableContact = mContactsMap.get(searchableCallLog.contactId);
                }
                int phoneCount = 0;
                if (searchableContact != null && searchableContact.phoneCount > 0 && searchableContact.phones != null) {
                    phoneCount = searchableContact.phoneCount;
                }
                String[] numbers = new String[phoneCount + 1];
                numbers[0] = searchableCallLog.number;
                if (searchableContact != null && searchableContact.phoneCount > 0 && searchableContact.phones != null) {
                    for (int i = 0; i < searchableContact.phoneCount; i++) {
                        numbers[i + 1] = searchableContact.phones[i].number;
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putStringArray("phones", numbers);
                return bundle;
            }
        }
        return null;
    }

    /**
     * Returns null when the number does not resolve to a cached contact through
     * getContactByNumber.
     */
    private Bundle getPhotoInfoByNumber(String number) {
        SearchableContactData contact = getContactByNumber(number);
        if (contact == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putFloatArray("FaceDetectionPoint", new float[] { contact.mFaceDetectionPoint.x, contact.mFaceDetectionPoint.y });
        bundle.putString("PhoneNumber", number);
        bundle.putString("Name", contact.name);
        bundle.putLong("ThumbnailPhotoId", contact.photoId);
        bundle.putLong("PhotoFileId", contact.photoFileId);
        bundle.putLong("ContactId", contact.id);
        return bundle;
    }

    /**
     * Same fields as getPhotoInfoByNumber, minus the number. A non-numeric id or an uncached
     * contact gives null.
     */
    private Bundle getPhotoInfoByContactId(String sContactId) {
        Bundle result = null;
        long contactId;
        try {
            contactId = Long.parseLong(sContactId);
        } catch (NumberFormatException e) {
            return result;
        }
        SearchableContactData contact = mContactsMap.get(contactId);
        if (contact != null) {
            result = new Bundle();
            result.putFloatArray("FaceDetectionPoint", new float[] { contact.mFaceDetectionPoint.x, contact.mFaceDetectionPoint.y });
            result.putString("Name", contact.name);
            result.putLong("ThumbnailPhotoId", contact.photoId);
            result.putLong("PhotoFileId", contact.photoFileId);
            result.putLong("ContactId", contact.id);
        }
        return result;
    }

    /**
     * Runs SearchModule.searchCache and turns its matches into parallel arrays: matchId holds
     * contact ids and negated call log ids, matchName the text to show. For a call log that text
     * is its contact's name, else the matched phone of that contact, else the log's own number.
     * For a contact it is the name, else the matched phone (index 0 when pivot has none), else
     * null.
     */
    private Bundle smartSearchForBT(String key) {
        ArrayList<SearchableObjectData> result = new ArrayList<SearchableObjectData>();
        HashMap<Long, Integer> pivot = new HashMap<Long, Integer>();
        SearchModule.searchCache(key, result, pivot);
        if (result == null || pivot == null || result.size() == 0) {
            return null;
        }

        int resultCount = result.size();
        long[] matchId = new long[resultCount];
        CharSequence[] matchName = new CharSequence[resultCount];
        int index = 0;
        for (SearchableObjectData searchableObject : result) {
            if (searchableObject == null || searchableObject.object == null) {
                continue;
            }
            // Section index 0 marks call log entries; every other section holds contacts.
            if (searchableObject.sectionIndex == 0) {
                SearchableCallLog searchableCallLog = (SearchableCallLog) searchableObject.object;
                matchId[index] = -searchableCallLog.id;
                if (searchableCallLog.contactId > 0) {
                    SearchableContactData searchableContact = mContactsMap.get(searchableCallLog.contactId);
                    if (searchableContact != null && !TextUtils.isEmpty(searchableContact.name)) {
                        matchName[index++] = searchableContact.name;
                        continue;
                    }
                    // pivot keys call logs by negated id, the same sign rule as matchId.
                    Integer matchPhoneIndex = pivot.get(-searchableCallLog.id);
                    int phoneIndex = matchPhoneIndex == null ? -1 : matchPhoneIndex;
                    if (phoneIndex >= 0 && searchableContact != null && searchableContact.phones != null && phoneIndex < searchableContact.phoneCount
                            && searchableContact.phones[phoneIndex] != null && !TextUtils.isEmpty(searchableContact.phones[phoneIndex].number)) {
                        matchName[index++] = searchableContact.phones[phoneIndex].number;
                        continue;
                    }
                    matchName[index++] = searchableCallLog.number;
                } else {
                    matchName[index++] = searchableCallLog.number;
                }
            } else {
                SearchableContactData searchableContact = (SearchableContactData) searchableObject.object;
                if (searchableContact == null) {
                    continue;
                }
                matchId[index] = searchableContact.id;
                if (!TextUtils.isEmpty(searchableContact.name)) {
                    matchName[index++] = searchableContact.name;
                    continue;
                }
                Integer matchPhoneIndex = pivot.get(searchableContact.id);
                int phoneIndex = matchPhoneIndex == null ? 0 : matchPhoneIndex;
                if (phoneIndex >= 0 && searchableContact.phones != null && phoneIndex < searchableContact.phoneCount
                        && searchableContact.phones[phoneIndex] != null && !TextUtils.isEmpty(searchableContact.phones[phoneIndex].number)) {
                    matchName[index++] = searchableContact.phones[phoneIndex].number;
                    continue;
                }
                matchName[index++] = null;
            }
        }

        // Skipped entries leave unused slots at the end, so both arrays are cut down to the filled
        // count.
        if (index != resultCount && index > 0) {
            long[] newMatchId = new long[index];
            CharSequence[] newMatchName = new CharSequence[index];
            System.arraycopy(matchId, 0, newMatchId, 0, index);
            System.arraycopy(matchName, 0, newMatchName, 0, index);
            matchId = newMatchId;
            matchName = newMatchName;
        }

        if (index <= 0) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putLongArray("matchId", matchId);
        bundle.putCharSequenceArray("matchName", matchName);
        return bundle;
    }

    /**
     * Removes every e-mail key whose contact id equals contactId and returns the same map.
     */
    private HashMap<String, Long> deleteEmailsBuf(HashMap<String, Long> emailsBuf, long contactId) {
        Iterator<Long> iterator = emailsBuf.values().iterator();
        while (iterator.hasNext()) {
            Long id = null;
            try {
                id = iterator.next();
            } catch (Exception e) {
                if (DialerApp.LOGGABLE) {
                    Log.d(TAG, e.toString());
                }
            }
            if (id != null && id.longValue() == contactId) {
                iterator.remove();
            }
        }
        return emailsBuf;
    }

    /**
     * Turns a number into its cache key. Empty input gives null, and text with letters that are
     * not dial characters is returned as is. A phone number loses its separators and is cut to its
     * last defaultLength characters. With MAX_NUMBER_KEY_LENGTH 11 and a CID other than HTC_J15,
     * "+12345678901" starts with '+' not followed by "86", so 8 characters are kept: "45678901".
     * An 11-digit number without such a prefix keeps all 11.
     */
    public static String getNumberKey(String number) {
        String numberKey;
        if (TextUtils.isEmpty(number)) {
            numberKey = null;
        } else if (isPhoneNumber(number)) {
            numberKey = PhoneNumberUtils.stripSeparators(number);
            // Such numbers keep their full stripped form, so they match only exactly.
            if (ENABLE_MESSAGE_PREFIX_FILTER && numberKey != null && numberKey.length() > 5 && numberKey.subSequence(0, 5).equals(MESSAGE_PREFIX_FILTER)) {
                if (DialerApp.LOGGABLE) {
                    Log.d(TAG, "FUll compare when first 5 digits are 12520");
                }
            } else {
                int defaultLength = MAX_NUMBER_KEY_LENGTH;
                if (TextUtils.equals(mCID, HTC_J15)) {
                    if (!TextUtils.equals(mCurrentSlot1MCC, LEBANON_MCC) && !TextUtils.equals(mCurrentSlot2MCC, LEBANON_MCC)) {
                        defaultLength = 8;
                    } else {
                        defaultLength = 7;
                    }
                } else if (11 == MAX_NUMBER_KEY_LENGTH && (numberKey.length() < 11 || numberKey.length() >= 11
                        && (numberKey.charAt(0) == '+' && (numberKey.charAt(1) != '8' || numberKey.charAt(2) != '6')
                        || numberKey.substring(0, 3).equals(MESSAGE_PREFIX_FILTER_EIGHT_EIGHT)
                        || numberKey.substring(0, 2).equals(MESSAGE_PREFIX_FILTER_ZERO_ZERO)))) {
                    defaultLength = 8;
                }
                // Math.max keeps short numbers whole: a 5-digit number with defaultLength 8 is
                // returned unchanged.
                numberKey = numberKey.substring(Math.max(0, numberKey.length() - defaultLength));
            }
        } else {
            numberKey = number;
        }
        return numberKey;
    }

    /**
     * Rejects a string containing an ASCII letter that PhoneNumberUtils.isNonSeparator does not
     * accept; digits and punctuation never cause a rejection. So "1-800-ABC" is not a phone number
     * and serves as its own key.
     */
    private static boolean isPhoneNumber(String number) {
        int length = number.length();
        for (int i = 0; i < length; i++) {
            char c = number.charAt(i);
            if ((('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) && !PhoneNumberUtils.isNonSeparator(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns call log ids newest first, or null for an empty map.
     */
    public static long[] getCallLogSortIndex(HashMap<Long, SearchableCallLog> callLogs) {
        long startTimeMillis = 0;
        if (DialerApp.LOGGABLE)
            startTimeMillis = System.currentTimeMillis();

        int size = callLogs.size();
        if (size == 0) {
            return null;
        }

        SearchableCallLog[] callLogsArray = callLogs.values().toArray(new SearchableCallLog[size]);
        Arrays.sort(callLogsArray, callLogComparatorByDate);
        long[] index = new long[size];
        for (int i = 0; i < size; i++) {
            index[i] = callLogsArray[i].id;
        }

        if (DialerApp.LOGGABLE)
            Log.d(TAG, "sortCallLogs = " + (System.currentTimeMillis() - startTimeMillis) + " msec");

        return index;
    }

    /**
     * Refreshes mVoiceMailNumber from TelephonyManager.
     */
    private void updateVMNum() {
        mVoiceMailNumber = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getVoiceMailNumber();
    }

    /**
     * Wraps the contact found by getContactByNumber, passing 0 as the VIP value.
     */
    public static ContactData getContactByNum(String key) {
        SearchableContactData contact = getContactByNumber(key);
        if (contact == null) {
            return null;
        }
        return new ContactData(contact.id, contact.name, contact.ringTonePath, contact.mSendToVoicemail, 0);
    }

    /**
     * Examples under one key: {-1, 12, 0} returns contact 12; {0} returns null; {12} returns null
     * when 12 is not in mContactsMap, because the first non-negative entry decides.
     */
    private static SearchableContactData getContactByNumber(String number) {
        long[] contactIds = mPhonesMap != null ? mPhonesMap.get(getNumberKey(number)) : null;
        if (contactIds != null && contactIds.length > 0) {
            for (int i = 0; i < contactIds.length; i++) {
                // only the first non-blocked entry is checked
                if (contactIds[i] >= 0) {
                    if (contactIds[i] > 0) {
                        SearchableContactData data = mContactsMap != null ? mContactsMap.get(contactIds[i]) : null;
                        if (data != null) {
                            return data;
                        }
                    }
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Unlike getContactByNumber, it scans every entry. Returns 2 at the first favorite contact,
     * else 1 if any entry is a cached contact, else 0.
     */
    private static int getContactSourceByNumber(String number) {
        long[] contactIds = mPhonesMap != null ? mPhonesMap.get(getNumberKey(number)) : null;
        int source = 0;
        if (contactIds != null && contactIds.length > 0) {
            for (int i = 0; i < contactIds.length; i++) {
                if (contactIds[i] >= 0 && contactIds[i] > 0) {
                    SearchableContactData contact = mContactsMap != null ? mContactsMap.get(contactIds[i]) : null;
                    if (contact != null) {
                        if (contact.mFavorite) {
                            return 2;
                        }
                        source = 1;
                    }
                }
            }
        }
        return source;
    }

    /**
     * Reflects the last ACTION_DOCK_EVENT.
     */
    public static boolean isBTDockConnected() {
        return mBTDockConnected;
    }

    // replaces the domain of an e-mail address with a numeric key
    private static String getEmailKey(String email) {
        int atPos = email.lastIndexOf('@');
        if (atPos > 0 && atPos < email.length() - 1) {
            String key = email.substring(atPos + 1);
            int value;
            if (mEmailKeyValue.containsKey(key)) {
                value = mEmailKeyValue.get(key).intValue();
            } else {
                value = mEmailKeyValue.size();
                mEmailKeyValue.put(key, value);
                mEmailValueKey.put(value, key);
            }
            return email.substring(0, atPos + 1) + value;
        }
        return null;
    }

    /**
     * Inverse of getEmailKey: "x@0" becomes "x@" plus the domain stored for 0. An unknown value
     * gives null; a non-numeric suffix throws NumberFormatException.
     */
    private static String getActualEmail(String emailKey) {
        int atPos = emailKey.lastIndexOf('@');
        if (atPos > 0 && atPos < emailKey.length() - 1) {
            int value = Integer.parseInt(emailKey.substring(atPos + 1));
            if (mEmailValueKey.containsKey(value)) {
                String key = mEmailValueKey.get(value);
                return emailKey.substring(0, atPos + 1) + key;
            }
        }
        return null;
    }

    /**
     * The returned sticky intent, if any, is handled at once, so the current car mode state
     * applies from the start.
     */
    private void registerCarmodeReceiver() {
        mCarmodeReceiver = new CarmodeReceiver();
        IntentFilter carmodeFilter = new IntentFilter("com.htc.AutoMotive.Service.ModeChange");
        Intent intent = registerReceiver(mCarmodeReceiver, carmodeFilter, "com.htc.permission.APP_DEFAULT", null);
        if (intent != null) {
            mCarmodeReceiver.handleCarModeChange(getApplicationContext(), intent);
        }
    }

    /**
     * Undoes each registration made in onCreate and clears the receiver fields.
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
        if (mPermissionChangeListener != null) {
            AndroidUndocumentedAPIs.PackageManagerUtils.removeOnPermissionsChangeListener(this, mPermissionChangeListener.getInstance());
        }
        if (mWifiCallStateReceiver != null) {
            unregisterReceiver(mWifiCallStateReceiver);
            mWifiCallStateReceiver = null;
        }
        unregisterCarmodeReceiver();
    }

    private void unregisterCarmodeReceiver() {
        if (mCarmodeReceiver != null) {
            unregisterReceiver(mCarmodeReceiver);
            mCarmodeReceiver = null;
        }
    }

    /**
     * True if either wifi-calling broadcast last reported an enabled state.
     */
    public static boolean isWifiCallingEnabled() {
        return sWifiCallingEnabled || mWifiCallingEnabled;
    }

    /**
     * Runs the task on the cache thread after any queued loads; it is dropped when the handler is
     * null.
     */
    public static void runInHandlerThread(Runnable run) {
        if (run != null && mHandler != null) {
            mHandler.post(run);
        }
    }

    /**
     * The first three characters of the SIM operator string are the MCC; a shorter or null value
     * gives "".
     */
    private void checkLebanonMCC() {
        mCurrentSlot1MCC = DialerUtils.getTelephonyManager().getSimOperator();
        if (mCurrentSlot1MCC != null && mCurrentSlot1MCC.length() >= 3) {
            mCurrentSlot1MCC = mCurrentSlot1MCC.substring(0, 3);
        } else {
            mCurrentSlot1MCC = "";
        }
    }

    /**
     * Same as checkLebanonMCC for the given slot; any other slot value changes nothing.
     */
    private void checkLebanonMCCDual(int slotType) {
        if (slotType == DualModeUtil.SLOT_TYPE_CARD_1) {
            mCurrentSlot1MCC = WrapTelephonyManager.getSimOperator(DualModeUtil.SLOT_TYPE_CARD_1);
            if (mCurrentSlot1MCC != null && mCurrentSlot1MCC.length() >= 3) {
                mCurrentSlot1MCC = mCurrentSlot1MCC.substring(0, 3);
            } else {
                mCurrentSlot1MCC = "";
            }
        } else if (slotType == DualModeUtil.SLOT_TYPE_CARD_2) {
            mCurrentSlot2MCC = WrapTelephonyManager.getSimOperator(DualModeUtil.SLOT_TYPE_CARD_2);
            if (mCurrentSlot2MCC != null && mCurrentSlot2MCC.length() >= 3) {
                mCurrentSlot2MCC = mCurrentSlot2MCC.substring(0, 3);
            } else {
                mCurrentSlot2MCC = "";
            }
        }
    }

    // reloads the cache when the Lebanon min-match rule changes with the SIM MCC
    private void reInitDialerCache() {
        // Handles one changed slot per call, slot 1 first. A changed MCC queues a full LOAD_DB
        // unless one of three cases holds: there was no previous value and the new one is not
        // LEBANON_MCC; the other slot's last value is LEBANON_MCC; or none of the new value, the
        // last value and the other slot's last value is LEBANON_MCC. Either way the new value
        // becomes the last value.
        boolean isLebanonMinMatchNow = false;
        if (mCurrentSlot1MCC != null && mCurrentSlot1MCC.length() >= 3 && !TextUtils.equals(mLastSlot1MCC, mCurrentSlot1MCC)) {
            if ((mLastSlot1MCC == null && !TextUtils.equals(mCurrentSlot1MCC, LEBANON_MCC))
                    || TextUtils.equals(mLastSlot2MCC, LEBANON_MCC)
                    || (!TextUtils.equals(mCurrentSlot1MCC, LEBANON_MCC) && !TextUtils.equals(mLastSlot1MCC, LEBANON_MCC) && !TextUtils.equals(mLastSlot2MCC, LEBANON_MCC))) {
                mLastSlot1MCC = mCurrentSlot1MCC;
                if (DEBUG) {
                    Log.d("Lebanon_MinMtach", "slot1 changes and does not re load phone, just update cache");
                }
            } else if (mHandler != null) {
                mHandler.sendMessage(mHandler.obtainMessage(LOAD_DB));
                if (DEBUG) {
                    if (TextUtils.equals(mCurrentSlot1MCC, LEBANON_MCC) || TextUtils.equals(mCurrentSlot2MCC, LEBANON_MCC)) {
                        isLebanonMinMatchNow = true;
                    }
                    Log.d("Lebanon_MinMtach", "re load phone Map by slot1 change");
                    Log.d("Lebanon_MinMtach", "isLebanonMinMatchNow = " + isLebanonMinMatchNow);
                }
            }
            mLastSlot1MCC = mCurrentSlot1MCC;
        } else if (DualModeUtil.isDualModeProject() && mCurrentSlot2MCC != null && mCurrentSlot2MCC.length() >= 3 && !TextUtils.equals(mLastSlot2MCC, mCurrentSlot2MCC)) {
            if ((mLastSlot2MCC == null && !TextUtils.equals(mCurrentSlot2MCC, LEBANON_MCC))
                    || TextUtils.equals(mLastSlot1MCC, LEBANON_MCC)
                    || (!TextUtils.equals(mCurrentSlot2MCC, LEBANON_MCC) && !TextUtils.equals(mLastSlot2MCC, LEBANON_MCC) && !TextUtils.equals(mLastSlot1MCC, LEBANON_MCC))) {
                mLastSlot2MCC = mCurrentSlot2MCC;
                if (DEBUG) {
                    Log.d("Lebanon_MinMtach", "slot2 changes and does not re load phone, just update cache");
                }
            } else if (mHandler != null) {
                mHandler.sendMessage(mHandler.obtainMessage(LOAD_DB));
                if (DEBUG) {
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
     * A failed property read is logged and leaves mCID as it was.
     */
    private void getCID() {
        try {
            mCID = AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGet("ro.cid");
        } catch (Exception e) {
            Log.w(TAG, e.toString(), e);
        }
    }

    /**
     * Runs only on mThread. Loaders write the static *Buf maps and reference arrays without
     * locking, as the only writer, and take mCacheUpdateLock only to publish.
     */
    private class WorkingHandler extends android.os.Handler {
        public WorkingHandler(Looper looper) {
            super(looper);
        }

        /**
         * Copies the published maps; loadTouchPolContacts then clears and refills those copies, so
         * readers keep the old maps until the swap. The sorted reference array is rebuilt before
         * publishing.
         */
        private void updateTouchPalContacts() {
            synchronized (mCacheUpdateLock) {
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

            SearchableContactData[] sortedTouchPalContacts = getSortedContacts(mTouchPalContactsBuf);

            appendTouchPalContactsReference(sortedTouchPalContacts);

            synchronized (mCacheUpdateLock) {
                mTouchPalContactsMap = mTouchPalContactsBuf;
                mTouchPalPhonesMap = mTouchPalPhonesBuf;
            }

            isPreloadDone = true;
            notifyCacheUpdate();
        }

        /**
         * Does nothing unless the feature is supported. TouchPalUtils.loadTouchPalShopToContact
         * fills the two buffers and returns the loaded ids as a comma-separated string, and name
         * patterns are computed for those ids.
         */
        private void loadTouchPolContacts() {
            if (FeatureUtil.isSupportTouchPal()) {
                Log.v(TAG, "start load touch pal json");
                if (mTouchPalContactsBuf != null) {
                    mTouchPalContactsBuf.clear();
                } else {
                    mTouchPalContactsBuf = new HashMap<Long, SearchableContactData>(CONTACT_CACHE_LIMIT);
                }

                if (mTouchPalPhonesBuf != null) {
                    mTouchPalPhonesBuf.clear();
                } else {
                    mTouchPalPhonesBuf = new HashMap<String, long[]>();
                }

                String touchPalIds = TouchPalUtils.loadTouchPalShopToContact(getApplicationContext(), mTouchPalContactsBuf, mTouchPalPhonesBuf);

                if (!TextUtils.isEmpty(touchPalIds)) {
                    loadNamePattern(mTouchPalContactsBuf, touchPalIds);
                }
            }

        }

        /**
         * Applies one batch of pending contact changes. It copies the published maps and drops
         * each changed contact with its number and e-mail keys. It then re-queries the ids that
         * were not deleted, reloads blocked numbers, private ids and all call logs, re-sorts,
         * rebuilds references and publishes. With nothing pending it returns at once.
         */
        private void updateContacts() {
            if (DialerApp.LOGGABLE)
                Log.d(TAG, "updateContacts");

            long updateInfo[][] = getUpdateInfo();
            if (updateInfo != null) {
                String idString = getUpdateIdString(updateInfo);

                synchronized (mCacheUpdateLock) {
                    // HashMap.clone is shallow, so the copies share contact, call log and id-array
                    // objects with the published maps.
                    mCallLogsBuf = (HashMap<Long, SearchableCallLog>) mCallLogsMap.clone();
                    mContactsBuf = (HashMap<Long, SearchableContactData>) mContactsMap.clone();
                    mPhonesBuf = (HashMap<String, long[]>) mPhonesMap.clone();
                }

                int i = 0;
                for (i = 0; i < updateInfo.length; i++) {
                    if (updateInfo[i][0] > 0) {
                        // Inserted, modified and deleted ids are all removed first; only the ones
                        // not deleted come back through loadContacts. The removed object, still
                        // shared with the published map until the swap, is marked with id -1.
                        SearchableContactData sc = mContactsBuf.remove(updateInfo[i][0]);
                        if (sc != null) {
                            sc.id = -1;
                        }
                        deletePhonesBuf(mPhonesBuf, updateInfo[i][0]);
                        deleteEmailsBuf(mEmailsBuf, updateInfo[i][0]);
                    }
                }

                if (!TextUtils.isEmpty(idString)) {
                    mContactsBuf = loadContacts(mContactsBuf, idString, 0);
                }
                loadPrivate();
                // Drops every existing -1 entry, then adds the current blocked list again.
                mPhonesBuf = loadBlackNumber(mPhonesBuf);
                if (!TextUtils.isEmpty(idString)) {
                    loadPhones(mContactsBuf, mPhonesBuf, idString);
                }
                if (!TextUtils.isEmpty(idString)) {
                    loadEmails(mContactsBuf, mEmailsBuf, idString);
                }
                // Call logs are read again in full rather than patched.
                mCallLogsBuf = loadCallLogs(new HashMap<Long, SearchableCallLog>());
                SearchableCallLog[] callLogs1 = getSortedCallLogs(mCallLogsBuf, false);
                SearchableCallLog[] callLogs2 = getSortedCallLogs(mCallLogsBuf, true);
                mSortedContacts = getSortedContacts(mContactsBuf);
                combineSortIndex(callLogs1, callLogs2, mSortedContacts, mContactsBuf, mPhonesBuf);

                synchronized (mCacheUpdateLock) {
                    mPhonesMap = mPhonesBuf;
                    mEmailsMap = mEmailsBuf;
                    mCallLogsMap = mCallLogsBuf;
                    mContactsMap = mContactsBuf;
                    mReference.clear();
                    for (int k = 0; k < mRefCallLog1Count; k++) {
                        mReference.add(mRefCallLog1[k]);
                    }
                    for (int k = 0; k < mRefContactsCount; k++) {
                        mReference.add(mRefContacts[k]);
                    }
                    System.arraycopy(mRefCallLog2, 0, mRefFilter, 0, mRefCallLog2Count);
                    System.arraycopy(mRefContacts, 0, mRefFilter, mRefCallLog2Count, mRefContactsCount);
                    mRefFilterCount = mRefCallLog2Count + mRefContactsCount;
                }

                isPreloadDone = true;
                notifyCacheUpdate();

            }

        }

        /**
         * Example: {{5, INSERT}, {9, DELETE}, {12, MODIFY}} gives "5,12". Deletes and non-positive
         * ids are left out, and null is returned when nothing remains.
         */
        private String getUpdateIdString(long updateInfo[][]) {
            String idString = null;

            if (updateInfo == null || updateInfo.length == 0) {
                return idString;
            }

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < updateInfo.length; i++) {
                if (UPDATE_CONTACT_TYPE_DELETE != updateInfo[i][1] && updateInfo[i][0] > 0) {
                    sb.append(updateInfo[i][0]);
                    sb.append(",");
                }
            }

            int length = sb.length();
            if (length > 0) {
                idString = sb.substring(0, length - 1);
            }

            return idString;
        }

        private long[][] getUpdateInfo() {
            long updateInfo[][] = null;
            // take up to UPDATE_LIMIT pending contact updates as {contactId, updateType}
            synchronized (mUpdateInfo) {
                // Insertion order makes these the ids whose last notification is oldest; entries
                // beyond the limit stay in mUpdateInfo.
                int numUpdate = Math.min(UPDATE_LIMIT, mUpdateInfo.size());
                if (numUpdate == 0) {
                    return updateInfo;
                }

                updateInfo = new long[numUpdate][2];
                Long keys[] = mUpdateInfo.keySet().toArray(new Long[mUpdateInfo.size()]);
                for (int i = 0; i < keys.length && i < numUpdate; i++) {
                    updateInfo[i][0] = keys[i];
                    updateInfo[i][1] = mUpdateInfo.remove(keys[i]);
                }

            }

            return updateInfo;
        }

        /**
         * The clones share contact objects with the published maps, so computing name patterns on
         * the clones updates the cached contacts in place, and no swap follows.
         */
        private void updateNamePattern() {
            if (isPreloadDone) {

                synchronized (mCacheUpdateLock) {
                    mContactsBuf = (HashMap<Long, SearchableContactData>) mContactsMap.clone();

                    if (FeatureUtil.isSupportTouchPal()) {
                        mTouchPalContactsBuf = (HashMap<Long, SearchableContactData>) mTouchPalContactsMap.clone();
                    }
                }


                loadNamePattern(mContactsBuf, null);

                if (FeatureUtil.isSupportTouchPal()) {
                    loadNamePattern(mTouchPalContactsBuf, null);
                }

                notifyCacheUpdate();
            }
        }

        private void notifyCacheUpdate() {
            notifyCacheUpdate(false);
        }

        /**
         * Tells the UI handler after WAIT_TIME_UI when notification is enabled or a call log
         * update forces it; otherwise sets hasDataUpdateInBackground. The CONTACT_CACHE_CHANGE
         * broadcast is debounced: the first update schedules it in 1.5 s, and each update while
         * one is pending pushes it to 5 s. The search stack is cleared each time.
         */
        private void notifyCacheUpdate(boolean isCallLogUpdate) {
            try {
                if (mRegisteredHandler != null && (mEnableNotifyCacheUpdate || isCallLogUpdate)) {
                    mRegisteredHandler.sendMessageDelayed(mRegisteredHandler.obtainMessage(Constants.UI.MSG_CACHE_READY), WAIT_TIME_UI);
                } else {
                    hasDataUpdateInBackground = true;
                }

                if (mHandler != null) {
                    if (!mHandler.hasMessages(NOTIFY_CONTACT_CACHE_CHANGE)) {
                        mHandler.sendEmptyMessageDelayed(NOTIFY_CONTACT_CACHE_CHANGE, 1500);
                    } else {
                        mHandler.removeMessages(NOTIFY_CONTACT_CACHE_CHANGE);
                        mHandler.sendEmptyMessageDelayed(NOTIFY_CONTACT_CACHE_CHANGE, 5000);
                    }
                }
                SearchModule.clearSearchStack();
            } catch (Exception e) {
                if (DialerApp.LOGGABLE)
                    Log.d(TAG, e.toString());
            }

        }

        /**
         * Asks the provider at DialerApp.IME_URI for patterns of all named contacts, or only those
         * in idString. The names go in as selection arguments and IME_PARAMETER as the sort order.
         * Rows are matched to names by position, so the provider must return one row per name, in
         * order. With no URI or a null cursor, each contact's plain name is used.
         */
        private void loadNamePattern(HashMap<Long, SearchableContactData> contacts, String idString) {
            long startTimeMillis = 0;
            if (DialerApp.LOGGABLE)
                startTimeMillis = System.currentTimeMillis();

            Uri uri = DialerApp.IME_URI;
            String param = DialerApp.IME_PARAMETER;

            if (uri != null) {
                if (TextUtils.isEmpty(idString)) {
                    int size = contacts.size();
                    SearchableContactData[] contactArray = contacts.values().toArray(new SearchableContactData[size]);
                    ArrayList<String> nameList = new ArrayList<String>();
                    for (int i = 0; i < size; i++) {
                        if (!TextUtils.isEmpty(contactArray[i].name)) {
                            nameList.add(contactArray[i].name);
                        }
                    }

                    if (nameList.size() > 0) {
                        String[] nameArray = nameList.toArray(new String[nameList.size()]);
                        Cursor cursor = null;

                        try {
                            cursor = retryQuery(uri, null, null, nameArray, param);
                        } catch (Exception e) {
                            Log.v(TAG, "Load Name Pattern", e);
                        }

                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                // one cursor row per contact that has a name, in the same order
                                int i = -1;
                                // contactArray is the same values() order used to build nameArray,
                                // so skipping unnamed contacts keeps the cursor rows lined up.
                                while (++i < size) {
                                    SearchableContactData contact = contactArray[i];
                                    if (TextUtils.isEmpty(contact.name)) {
                                        continue;
                                    }
                                    SearchableContactUtils.setNamePattern(contact, cursor.getString(0));
                                    if (!cursor.moveToNext()) {
                                        break;
                                    }
                                }
                            }
                            cursor.close();
                        } else {
                            Iterator<SearchableContactData> iterator = contacts.values().iterator();
                            while (iterator.hasNext()) {
                                SearchableContactData contact = iterator.next();
                                SearchableContactUtils.setNamePattern(contact, contact.name);
                            }
                        }
                    }

                } else {
                    String idArray[] = idString.split(",");
                    int size = idArray.length;
                    ArrayList<String> nameList = new ArrayList<String>();
                    for (int i = 0; i < size; i++) {
                        SearchableContactData contact = contacts.get(Long.parseLong(idArray[i]));
                        if (contact != null && !TextUtils.isEmpty(contact.name)) {
                            nameList.add(contact.name);
                        }
                    }

                    if (nameList.size() > 0) {

                        String[] nameArray = nameList.toArray(new String[nameList.size()]);
                        Cursor cursor = null;

                        try {
                            cursor = retryQuery(uri, null, null, nameArray, param);
                        } catch (Exception e) {
                            Log.v(TAG, "Load Name Pattern", e);
                        }

                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                // one cursor row per listed contact that has a name, in the same order
                                int i = -1;
                                while (++i < size) {
                                    SearchableContactData contact = contacts.get(Long.parseLong(idArray[i]));
                                    if (contact == null || TextUtils.isEmpty(contact.name)) {
                                        continue;
                                    }
                                    SearchableContactUtils.setNamePattern(contact, cursor.getString(0));
                                    if (!cursor.moveToNext()) {
                                        break;
                                    }
                                }
                            }
                            cursor.close();
                        } else {
                            // When the query for some ids fails, every contact in the map falls
                            // back to its plain name.
                            Iterator<SearchableContactData> iterator = contacts.values().iterator();
                            while (iterator.hasNext()) {
                                SearchableContactData contact = iterator.next();
                                SearchableContactUtils.setNamePattern(contact, contact.name);
                            }
                        }
                    }
                }
            } else {
                Iterator<SearchableContactData> iterator = contacts.values().iterator();
                while (iterator.hasNext()) {
                    SearchableContactData contact = iterator.next();
                    SearchableContactUtils.setNamePattern(contact, contact.name);
                }
            }

            if (DialerApp.LOGGABLE)
                Log.d(TAG, "loadNamePattern = " + (System.currentTimeMillis() - startTimeMillis) + " msec");
        }

        /**
         * Takes contactId out of every key's id array, stopping at the first 0. If it was the only
         * id, the key is dropped. Otherwise later ids shift left in a copy of the array, since the
         * original may be shared with the published map: {3, 7, 0, 0} without 3 becomes {7, 0, 0,
         * 0}.
         */
        private HashMap<String, long[]> deletePhonesBuf(HashMap<String, long[]> phonesBuf, long contactId) {
            Iterator<Map.Entry<String, long[]>> iterator = phonesBuf.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, long[]> entry = iterator.next();
                long[] info = entry.getValue();
                for (int i = 0; i < info.length; i++) {
                    if (info[i] == 0) {
                        break;
                    }
                    if (info[i] == contactId) {
                        if (info.length == 1 || (info.length > 1 && info[1] == 0)) {
                            iterator.remove();
                        } else {
                            info = info.clone();
                            for (int j = i + 1; j < info.length; j++) {
                                info[j - 1] = info[j];
                            }
                            info[info.length - 1] = 0;
                            entry.setValue(info);
                        }
                        break;
                    }
                }
            }
            return phonesBuf;
        }

        private void loadEmails(HashMap<Long, SearchableContactData> contacts, HashMap<String, Long> emailsBuf, String idString) {
            return;
        }

        /**
         * Reads the phones of all contacts when idString is empty, else of the listed ids. Each
         * usable number is added to its contact, and the contact id to the number key's array. An
         * id already present is left alone, the first 0 slot is reused, and a full array doubles:
         * {4} plus 9 becomes {4, 9}, then 11 gives {4, 9, 11, 0}.
         */
        private void loadPhones(HashMap<Long, SearchableContactData> contacts, HashMap<String, long[]> phonesBuf, String idString) {
            long startTimeMillis = 0;
            if (DialerApp.LOGGABLE)
                startTimeMillis = System.currentTimeMillis();

            Cursor cursor = retryQuery(
                    DIALER_PHONES_URI, PHONE_PROJECTION, TextUtils.isEmpty(idString) ? null : "contact_id IN (" + idString + ")", null, null);

            if (cursor != null) {
                SearchableContactData contact = null;
                if (cursor.moveToFirst()) {
                    do {
                        long contactId = cursor.getLong(PhoneColumnIndex.CONTACT_ID);
                        // Rows of one contact usually arrive together, so the map lookup is
                        // repeated only when the contact id changes.
                        if (contact == null || contact.id != contactId) {
                            contact = contacts.get(contactId);

                        }
                        if (contact != null) {
                            String number = cursor.getString(PhoneColumnIndex.NUMBER);
                            String numberKey = getNumberKey(number);
                            if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(numberKey)) {
                                SearchableContactUtils.addPhone(contact, cursor.getInt(PhoneColumnIndex.IS_SUPER_PRIMARY) == 1, new com.htc.dialerservicelib.SearchablePhone(cursor.getLong(PhoneColumnIndex._ID), cursor.getInt(PhoneColumnIndex.TYPE), number, cursor
                                        .getString(PhoneColumnIndex.NUMBER_GROUP_ID)));

                                if (phonesBuf.containsKey(numberKey)) {
                                    long[] oldInfo = phonesBuf.get(numberKey);
                                    int pivot = 0;
                                    // different contacts may share the same min-match key; add this contact only once
                                    while (pivot < oldInfo.length && oldInfo[pivot] != 0 && oldInfo[pivot] != contact.id) {
                                        pivot++;
                                    }

                                    // No free slot was found, so the array doubles and the id goes
                                    // in the first new slot.
                                    if (pivot >= oldInfo.length) {
                                        long[] newInfo = new long[oldInfo.length * 2];
                                        System.arraycopy(oldInfo, 0, newInfo, 0, oldInfo.length);
                                        newInfo[oldInfo.length] = contact.id;
                                        phonesBuf.put(numberKey, newInfo);
                                    } else if (oldInfo[pivot] == 0) {
                                        oldInfo[pivot] = contact.id;
                                    }
                                } else {
                                    phonesBuf.put(numberKey, new long[] { contact.id });
                                }
                            }
                        }
                    } while (cursor.moveToNext());
                }

                cursor.close();
            }

            if (DialerApp.LOGGABLE)
                Log.d(TAG, "loadPhones = " + (System.currentTimeMillis() - startTimeMillis) + " msec");
        }

        /**
         * Builds the selection from HAS_PHONE_NUMBER_CONDITION plus, for an id list "5,12", " AND
         * contacts._id IN (5,12)". Each row replaces any cached object for its id. Loading stops
         * once the map reaches CONTACT_CACHE_LIMIT - preloadCount, and name patterns are computed
         * for the loaded ids before returning.
         */
        private HashMap<Long, SearchableContactData> loadContacts(HashMap<Long, SearchableContactData> contacts, String idString, int preloadCount) {
            long startTimeMillis = 0;
            if (DialerApp.LOGGABLE)
                startTimeMillis = System.currentTimeMillis();

            boolean isQueryAll = TextUtils.isEmpty(idString);
            int i = isQueryAll ? 0 : idString.length();

            StringBuilder whereString = new StringBuilder(i + 50);
            whereString.append(HAS_PHONE_NUMBER_CONDITION);
            if (!isQueryAll) {
                whereString.append(" AND ");
            }
            if (!isQueryAll) {
                whereString.append("contacts").append(".").append("_id").append(" IN (").append(idString).append(")");
            }

            Cursor cursor = retryQuery(
                    DIALER_CONTACTS_URI, CONTACT_PROJECTION, whereString.toString(), null, null);

            if (DialerApp.LOGGABLE)
                Log.d(TAG, "queryContacts = " + (System.currentTimeMillis() - startTimeMillis) + " msec");

            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    do {
                        long contactId = cursor.getLong(ContactColumnIndex._ID);
                        String name = cursor.getString(ContactColumnIndex.DISPLAY_NAME);
                        if (TextUtils.isEmpty(name)) {
                            name = null;
                        }
                        // add it to contacts map
                        int isVip = cursor.getInt(ContactColumnIndex.NEW_VIP_WHITE_LIST);
                        // A vip value of 1 puts the contact in mDoNotDisTurbSet; any other value
                        // takes it out.
                        if (isVip == 1) {
                            mDoNotDisTurbSet.add(contactId);
                        } else if (mDoNotDisTurbSet.contains(contactId)) {
                            mDoNotDisTurbSet.remove(contactId);
                        }
                        contacts.put(contactId, SearchableContactUtils.getNewSearchableContactData(contactId, cursor.getLong(ContactColumnIndex.PHOTO_ID), cursor.getLong(ContactColumnIndex.PHOTO_FILE_ID), new PointF(cursor.getFloat(ContactColumnIndex.FACE_DETECTION_X), cursor.getFloat(ContactColumnIndex.FACE_DETECTION_Y)), name, cursor
                                .getInt(ContactColumnIndex.ACCOUNT_TYPE), (cursor.getInt(ContactColumnIndex.STARRED)) == 1, cursor.getString(ContactColumnIndex.CUSTOM_RINGTONE), cursor.getInt(ContactColumnIndex.SEND_TO_VOICEMAIL), (CONTACT_PROJECTION == CONTACT_PROJECTION_TMO) ? cursor
                                .getInt(ContactColumnIndex.PHOTO_FILE_ID) : 0,
                                SUPPORT_JPN_PROJECTION ? cursor.getString(ContactColumnIndex.SORT_KEY) : null,
                                SUPPORT_JPN_PROJECTION ? cursor.getString(ContactColumnIndex.SORT_CHAR) : null));
                        // stop loading once the cache limit is reached
                    } while (cursor.moveToNext() && contacts.size() < CONTACT_CACHE_LIMIT - preloadCount);
                }

                cursor.close();
            }

            if (DialerApp.LOGGABLE)
                Log.d(TAG, "loadContacts = " + (System.currentTimeMillis() - startTimeMillis) + " msec");

            loadNamePattern(contacts, idString);

            return contacts;
        }

        /**
         * Reads every non-deleted call log. With one-key multi-call the selection becomes "type<>
         * 1000  AND deleted=0" and the URI gets isvoiceparty=true. Each row is stored by id with
         * its date and time strings already formatted.
         */
        private HashMap<Long, SearchableCallLog> loadCallLogs(HashMap<Long, SearchableCallLog> callLogs) {
            long startTimeMillis = 0;
            if (DialerApp.LOGGABLE)
                startTimeMillis = System.currentTimeMillis();

            Uri voicePartyUri = DIALER_CALLLOGS_URI;
            String selection = null;
            if (FeatureUtil.isSupportOneKeyMultiCall()) {
                selection = CallLog.Calls.TYPE + "<> " + VOICE_PARTY_TYPE + " ";
                voicePartyUri = voicePartyUri.buildUpon().appendQueryParameter("isvoiceparty", "true").build();
            }

            if (!TextUtils.isEmpty(selection)) {
                selection += " AND " + "deleted" + "=0";
            } else {
                selection = "deleted" + "=0";
            }

            Cursor cursor = retryQuery(
                    voicePartyUri, CALLLOGS_PROJECTION, selection, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the dual-mode projection has phone_type, so the other branch passes a
                    // fixed phone type instead of reading a column.
                    if (DualModeUtil.isDualModeProject()) {
                        do {
                            long recordId = cursor.getLong(CallLogColumnIndex._ID);
                            long date = cursor.getLong(CallLogColumnIndex.DATE);
                            String dateString = SearchableCallLogUtils.getSearchableCallLogDateString(getApplicationContext(), date);
                            String timeString = TimeUtils.getTimeStringUsingSystemFormat(getApplicationContext(), date, false);

                            callLogs.put(recordId, new SearchableCallLog(recordId, cursor.getLong(CallLogColumnIndex.CONTACT_ID), date, cursor.getInt(CallLogColumnIndex.CONTACT_TIMES),// count
                                    cursor.getInt(CallLogColumnIndex.TYPE), cursor.getString(CallLogColumnIndex.NUMBER), cursor.getString(CallLogColumnIndex.CITY_ID), cursor.getString(CallLogColumnIndex.CNAME), cursor.getInt(CallLogColumnIndex.PHONE_TYPE), cursor
                                            .getInt(CallLogColumnIndex.NUMBER_PRESENTATION), dateString, timeString, cursor.getString(CallLogColumnIndex.NUMBER_LABEL)));
                        } while (cursor.moveToNext());
                    } else {
                        do {
                            long recordId = cursor.getLong(CallLogColumnIndex._ID);
                            long date = cursor.getLong(CallLogColumnIndex.DATE);
                            String dateString = SearchableCallLogUtils.getSearchableCallLogDateString(getApplicationContext(), date);
                            String timeString = TimeUtils.getTimeStringUsingSystemFormat(getApplicationContext(), date, false);

                            callLogs.put(recordId, new SearchableCallLog(recordId, cursor.getLong(CallLogColumnIndex.CONTACT_ID), date, cursor.getInt(CallLogColumnIndex.CONTACT_TIMES),// count
                                    cursor.getInt(CallLogColumnIndex.TYPE), cursor.getString(CallLogColumnIndex.NUMBER), cursor.getString(CallLogColumnIndex.CITY_ID), cursor.getString(CallLogColumnIndex.CNAME), -1000, cursor.getInt(CallLogColumnIndex.NUMBER_PRESENTATION),
                                    dateString, timeString, cursor.getString(CallLogColumnIndex.NUMBER_LABEL)));
                        } while (cursor.moveToNext());
                    }
                }

                cursor.close();
            }

            if (DialerApp.LOGGABLE)
                Log.d(TAG, "loadCallLogs = " + (System.currentTimeMillis() - startTimeMillis) + " msec");

            return callLogs;
        }

        /**
         * The cloned map shares its entries with the published one, so the label is set on the
         * cached object itself. The map swap and the forced notification happen only when the id
         * is cached.
         */
        private void updaeCallLogNumberLabel(long id, String numberLabel) {
            isCacheUpdating = true;
            if (mCallLogsMap == null) {
                mCallLogsBuf = new HashMap<Long, SearchableCallLog>();
            } else {
                mCallLogsBuf = (HashMap<Long, SearchableCallLog>) mCallLogsMap.clone();
            }

            SearchableCallLog searchableCallLog = mCallLogsBuf.get(id);
            if (searchableCallLog != null) {
                searchableCallLog.numberLabel = numberLabel;
                synchronized (mCacheUpdateLock) {
                    mCallLogsMap = mCallLogsBuf;
                }
                // force the update notification for call log changes
                notifyCacheUpdate(true);
            }
            // otherwise the call log has been deleted

            isCacheUpdating = false;
        }

        /**
         * Same as updaeCallLogNumberLabel, but also sets cname.
         */
        private void updaeCallLogNumberLabelCName(long id, String numberLabel, String cname) {
            isCacheUpdating = true;
            if (mCallLogsMap == null) {
                mCallLogsBuf = new HashMap<Long, SearchableCallLog>();
            } else {
                mCallLogsBuf = (HashMap<Long, SearchableCallLog>) mCallLogsMap.clone();
            }

            SearchableCallLog searchableCallLog = mCallLogsBuf.get(id);
            if (searchableCallLog != null) {
                searchableCallLog.numberLabel = numberLabel;
                searchableCallLog.cname=cname;
                synchronized (mCacheUpdateLock) {
                    mCallLogsMap = mCallLogsBuf;
                }
                // force the update notification for call log changes
                notifyCacheUpdate(true);
            }
            // otherwise the call log has been deleted

            isCacheUpdating = false;
        }

        /**
         * An entry with no database id yet (id <= 0) merges with the first cached log of the same
         * contact, or for unknown callers the same number key, adding that log's count and
         * replacing it. It is stored under FAKE_ID_BASE plus the first free offset, and the
         * references are rebuilt. A later insert with the real id finds the first fake-id entry
         * with an identical number string and re-keys it.
         */
        private void insertCallLog(SearchableCallLog searchableCallLog) {
            if (FeatureUtil.isSupportOneKeyMultiCall()) {
                if (searchableCallLog != null && VOICE_PARTY_TYPE == searchableCallLog.type) {
                    if (DialerApp.LOGGABLE)
                        Log.d(TAG, "skip insertCallLog for isSupportOneKeyMultiCall && VOICE_PARTY_TYPE");
                    return;
                }
            }
            isCacheUpdating = true;
            if (mCallLogsMap == null) {
                mCallLogsBuf = new HashMap<Long, SearchableCallLog>();
            } else {
                mCallLogsBuf = (HashMap<Long, SearchableCallLog>) mCallLogsMap.clone();
            }

            Iterator<SearchableCallLog> itr = mCallLogsBuf.values().iterator();

            if (searchableCallLog.id <= 0) {
                // the call log has no database id yet: merge it with an existing entry
                // of the same contact or number and store it under a fake id
                SearchableCallLog scl = null;

                while (itr.hasNext()) {

                    scl = itr.next();

                    if (searchableCallLog == null || scl == null) {
                        continue;
                    }
                    // Example: a cached log with count 3 for contact 8 plus a new call to contact
                    // 8 gives one entry with count 4; the old entry is removed.
                    if (searchableCallLog.contactId > 0 && searchableCallLog.contactId == scl.contactId) {
                        searchableCallLog.count += scl.count;
                        itr.remove();
                        break;

                    } else if (searchableCallLog.contactId <= 0 && scl.contactId <= 0) {
                        String key1 = getNumberKey(searchableCallLog.number);
                        String key2 = getNumberKey(scl.number);

                        if (!TextUtils.isEmpty(key1) && !TextUtils.isEmpty(key2) && key1.equals(key2)) {
                            searchableCallLog.count += scl.count;
                            itr.remove();
                            break;
                        }
                    }
                }

                long fakeId = 0;
                // Offsets go 0, 1, 2 and so on until a free key is found; after 10000 the search
                // starts again at 0.
                while (mCallLogsBuf.containsKey(FAKE_ID_BASE + fakeId)) {
                    if (fakeId == 10000) {
                        fakeId = 0;
                    } else {
                        fakeId++;
                    }
                }

                searchableCallLog.id = FAKE_ID_BASE + fakeId;
                mCallLogsBuf.put(FAKE_ID_BASE + fakeId, searchableCallLog);
                SearchableCallLog[] callLogs1 = getSortedCallLogs(mCallLogsBuf, false);
                SearchableCallLog[] callLogs2 = getSortedCallLogs(mCallLogsBuf, true);

                // Reuses the contact order from the last full load and the published contact and
                // phone maps, since only call logs changed.
                combineSortIndex(callLogs1, callLogs2, mSortedContacts, mContactsMap, mPhonesMap);

                synchronized (mCacheUpdateLock) {
                    mCallLogsMap = mCallLogsBuf;
                    mReference.clear();
                    for (int i = 0; i < mRefCallLog1Count; i++) {
                        mReference.add(mRefCallLog1[i]);
                    }
                    for (int i = 0; i < mRefContactsCount; i++) {
                        mReference.add(mRefContacts[i]);
                    }
                    System.arraycopy(mRefCallLog2, 0, mRefFilter, 0, mRefCallLog2Count);
                    System.arraycopy(mRefContacts, 0, mRefFilter, mRefCallLog2Count, mRefContactsCount);
                    mRefFilterCount = mRefCallLog2Count + mRefContactsCount;
                }

                notifyCacheUpdate(true);
            } else {
                // replace the fake id of the matching entry with the real one
                long fakeId = 0;
                while (itr.hasNext()) {
                    SearchableCallLog scl = itr.next();
                    if (scl.id >= FAKE_ID_BASE) {
                        if (TextUtils.equals(scl.number, searchableCallLog.number)) {
                            fakeId = scl.id;
                            break;
                        }
                    }
                }

                // No matching fake entry means nothing is re-keyed. The entry object stays the
                // same, so references built earlier see the new id.
                if (fakeId > 0) {
                    SearchableCallLog scl = mCallLogsBuf.remove(fakeId);
                    scl.id = searchableCallLog.id;
                    mCallLogsBuf.put(scl.id, scl);
                }

                synchronized (mCacheUpdateLock) {
                    mCallLogsMap = mCallLogsBuf;
                }
            }
            isCacheUpdating = false;
        }


        /**
         * The clone shares entries with the published map, so date and time strings are refreshed
         * on the cached objects. The map is then republished and listeners told. The next midnight
         * refresh is scheduled even when no call logs are cached.
         */
        private void updateCallLogTime() {
            if (mCallLogsMap != null) {
                mCallLogsBuf = (HashMap<Long, SearchableCallLog>) mCallLogsMap.clone();
                final Iterator<SearchableCallLog> itr = mCallLogsBuf.values().iterator();
                SearchableCallLog scl;
                while (itr.hasNext()) {
                    scl = itr.next();
                    SearchableCallLogUtils.updateDate(scl, getApplicationContext());
                    SearchableCallLogUtils.updateTime(scl, getApplicationContext());
                }
                synchronized (mCacheUpdateLock) {
                    mCallLogsMap = mCallLogsBuf;
                }
                notifyCacheUpdate();
            }

            sendDateLineUpdateCallLogTimeMsg();
        }
        
        /**
         * Reloads call logs in full and rebuilds references against the current sorted contacts
         * and the published maps.
         */
        private void updateCallLog() {
            mCallLogsBuf = loadCallLogs(new HashMap<Long, SearchableCallLog>());
            SearchableCallLog[] callLogs1 = getSortedCallLogs(mCallLogsBuf, false);
            SearchableCallLog[] callLogs2 = getSortedCallLogs(mCallLogsBuf, true);

            combineSortIndex(callLogs1, callLogs2, mSortedContacts, mContactsMap, mPhonesMap);

            synchronized (mCacheUpdateLock) {
                mCallLogsMap = mCallLogsBuf;
                mReference.clear();
                for (int i = 0; i < mRefCallLog1Count; i++) {
                    mReference.add(mRefCallLog1[i]);
                }
                for (int i = 0; i < mRefContactsCount; i++) {
                    mReference.add(mRefContacts[i]);
                }
                System.arraycopy(mRefCallLog2, 0, mRefFilter, 0, mRefCallLog2Count);
                System.arraycopy(mRefContacts, 0, mRefFilter, mRefCallLog2Count, mRefContactsCount);
                mRefFilterCount = mRefCallLog2Count + mRefContactsCount;
            }

            notifyCacheUpdate();
        }

        /**
         * Builds the VIP ids in a local set first, then replaces mVipSet's contents inside
         * mCacheUpdateLock, so lookups see either the whole old set or the whole new one.
         */
        private synchronized void loadVip() {
            long startTimeMillis = 0;
            if (DialerApp.LOGGABLE)
                startTimeMillis = System.currentTimeMillis();

            HashSet<Long> vipSet = new HashSet<Long>(100);

            Cursor cursor = retryQuery(
                    DIALER_VIP_URI, ID_ONLY_PROJECTION, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        vipSet.add(cursor.getLong(IDColumnIndex._ID));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            synchronized (mCacheUpdateLock) {
                mVipSet.clear();
                mVipSet.addAll(vipSet);
            }

            if (DialerApp.LOGGABLE)
                Log.d(TAG, "loadVip = " + (System.currentTimeMillis() - startTimeMillis) + " msec");
        }

        /**
         * Clears mPrivateSet and refills it straight from the query; a failure is logged and
         * leaves whatever was added before it.
         */
        private synchronized void loadPrivate() {
            long startTimeMillis = 0;
            if (DialerApp.LOGGABLE)
                startTimeMillis = System.currentTimeMillis();

            mPrivateSet.clear();
            Uri.Builder builder = DIALER_PRIVATE_URI.buildUpon();
            Uri queryUri = builder.appendQueryParameter("data1", "3").build();
            try {
                Cursor cursor = retryQuery(queryUri, ID_ONLY_PROJECTION, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            mPrivateSet.add(cursor.getLong(IDColumnIndex._ID));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                Log.d(TAG, "loadPrivate query fail: " + e);
            }

            if (DialerApp.LOGGABLE)
                Log.d(TAG, "loadPrivate = " + (System.currentTimeMillis() - startTimeMillis) + " msec");
            if (DialerApp.LOGGABLE)
                Log.d(TAG, "loadPrivate LIST = " + mPrivateSet.toString());
        }

        /**
         * Removes every existing -1 entry, then adds -1 to the array of each blocked number's key.
         * The first 0 slot is used when the last slot is free; otherwise the array doubles. {5}
         * becomes {5, -1}, {5, 0} becomes {5, -1}, and an unknown key gets {-1}.
         */
        private HashMap<String, long[]> loadBlackNumber(HashMap<String, long[]> phoneBuf) {
            long startTimeMillis = 0;
            if (DialerApp.LOGGABLE)
                startTimeMillis = System.currentTimeMillis();

            if (phoneBuf != null) {
                // blocked numbers are stored with the id -1
                deletePhonesBuf(phoneBuf, -1);

                Cursor cursor = retryQuery(ContactsUtils.BLOCK_NUMBER_CONTENT_URI, BLACK_NUMBER_PROJECTION,
                        null, null, null);

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String numberKey = getNumberKey(cursor.getString(BlackNumberColumnIndex.NUMBER));
                        if (!TextUtils.isEmpty(numberKey)) {
                            if (phoneBuf.containsKey(numberKey)) {
                                long[] oldInfo = phoneBuf.get(numberKey);
                                int pivot = -1;
                                if (oldInfo[oldInfo.length - 1] == 0) {
                                    while (oldInfo[++pivot] != 0) {
                                    }
                                    oldInfo[pivot] = -1;
                                } else {
                                    long[] newInfo = new long[oldInfo.length * 2];
                                    System.arraycopy(oldInfo, 0, newInfo, 0, oldInfo.length);
                                    newInfo[oldInfo.length] = -1;
                                    phoneBuf.put(numberKey, newInfo);
                                }
                            } else {
                                phoneBuf.put(numberKey, new long[] { -1 });
                            }
                        }
                    }

                    cursor.close();
                }
            }

            if (DialerApp.LOGGABLE)
                Log.d(TAG, "loadBlackNumber = " + (System.currentTimeMillis() - startTimeMillis) + " msec");

            return phoneBuf;
        }

        /**
         * Full build in dependency order: contacts (which also update the do-not-disturb set),
         * blocked numbers, phones of the loaded contacts, call logs, and the VIP and private sets.
         * Then come sorting, references and one swap under mCacheUpdateLock. An exception before
         * the swap leaves the previous caches published.
         */
        private void initDialerCache() {
            try {
                if (FeatureUtil.isSupportTouchPal()) {
                    loadTouchPolContacts();
                }

                mContactsBuf = loadContacts(new HashMap<Long, SearchableContactData>(CONTACT_CACHE_LIMIT), null, 0);
                mPhonesBuf = loadBlackNumber(new HashMap<String, long[]>());
                loadPhones(mContactsBuf, mPhonesBuf, null);
                mEmailsBuf = new HashMap<String, Long>();
                loadEmails(mContactsBuf, mEmailsBuf, null);

                mCallLogsBuf = loadCallLogs(new HashMap<Long, SearchableCallLog>(CALLLOG_CACHE_LIMIT));
                loadVip();
                loadPrivate();

                SearchableCallLog[] callLogs1 = getSortedCallLogs(mCallLogsBuf, false);
                SearchableCallLog[] callLogs2 = getSortedCallLogs(mCallLogsBuf, true);

                mSortedContacts = getSortedContacts(mContactsBuf);

                combineSortIndex(callLogs1, callLogs2, mSortedContacts, mContactsBuf, mPhonesBuf);

                if (FeatureUtil.isSupportTouchPal() && mTouchPalContactsBuf != null) {
                    SearchableContactData[] sortedTouchPalContacts = getSortedContacts(mTouchPalContactsBuf);

                    appendTouchPalContactsReference(sortedTouchPalContacts);
                }

                synchronized (mCacheUpdateLock) {
                    mPhonesMap = mPhonesBuf;
                    mEmailsMap = mEmailsBuf;
                    mCallLogsMap = mCallLogsBuf;
                    mContactsMap = mContactsBuf;

                    if (FeatureUtil.isSupportTouchPal()) {
                        mTouchPalContactsMap = mTouchPalContactsBuf;
                        mTouchPalPhonesMap = mTouchPalPhonesBuf;
                    }

                    mReference.clear();
                    for (int i = 0; i < mRefCallLog1Count; i++) {
                        mReference.add(mRefCallLog1[i]);
                    }
                    for (int i = 0; i < mRefContactsCount; i++) {
                        mReference.add(mRefContacts[i]);
                    }
                    System.arraycopy(mRefCallLog2, 0, mRefFilter, 0, mRefCallLog2Count);
                    System.arraycopy(mRefContacts, 0, mRefFilter, mRefCallLog2Count, mRefContactsCount);
                    mRefFilterCount = mRefCallLog2Count + mRefContactsCount;
                }
                isPreloadDone = true;
                notifyCacheUpdate();
                sendDateLineUpdateCallLogTimeMsg();
            } catch (Exception e) {
                Log.w(TAG, e.toString(), e);
            }
        }

        /**
         * Returns null for an empty map, which combineSortIndex treats as no call logs.
         */
        private SearchableCallLog[] getSortedCallLogs(HashMap<Long, SearchableCallLog> callLogs, boolean byCount) {
            long startTimeMillis = 0;
            if (DialerApp.LOGGABLE)
                startTimeMillis = System.currentTimeMillis();

            SearchableCallLog[] callLogsArray = null;
            int size = callLogs.size();
            if (size == 0) {
                return callLogsArray;
            }

            callLogsArray = callLogs.values().toArray(new SearchableCallLog[size]);
            Arrays.sort(callLogsArray, byCount ? callLogComparatorByCount : callLogComparatorByDate);

            if (DialerApp.LOGGABLE)
                Log.d(TAG, "sortCallLogs " + byCount + " = " + (System.currentTimeMillis() - startTimeMillis) + " msec");

            return callLogsArray;
        }

        /**
         * Returns null for a null or empty map.
         */
        private SearchableContactData[] getSortedContacts(HashMap<Long, SearchableContactData> contacts) {
            long startTimeMillis = 0;
            if (DialerApp.LOGGABLE)
                startTimeMillis = System.currentTimeMillis();

            if (contacts == null) {
                return null;
            }

            int size = contacts.size();
            if (size == 0) {
                return null;
            }

            SearchableContactData[] contactsArray = contacts.values().toArray(new SearchableContactData[size]);
            Arrays.sort(contactsArray, contactComparator);
            if (DialerApp.LOGGABLE)
                Log.d(TAG, "sortContacts = " + (System.currentTimeMillis() - startTimeMillis) + " msec");

            return contactsArray;
        }

        /**
         * A log tied to a contact counts as blocked when that contact sends calls to voice mail.
         * Otherwise the number key's array decides: the first non-positive slot must be -1. So
         * {12, -1} and {-1} are blocked, but {12, 0, -1} is not.
         */
        private boolean isBlackCallLog(SearchableCallLog callLog, HashMap<Long, SearchableContactData> contactsMap, HashMap<String, long[]> phonesMap) {
            if (callLog.contactId > 0) {
                SearchableContactData data = contactsMap == null ? null : contactsMap.get(callLog.contactId);
                if (data != null && data.mSendToVoicemail > 0) {
                    return true;
                }
            } else {
                long[] ls = phonesMap == null ? null : phonesMap.get(getNumberKey(callLog.number));
                if (ls != null) {
                    int pivot = 0;
                    while (pivot < ls.length && ls[pivot] > 0) {
                        pivot++;
                    }

                    if (pivot < ls.length && ls[pivot] == -1) {
                        return true;
                    }
                }
            }

            return false;
        }

        /**
         * Rebuilds the reference arrays. Non-blocked call logs go by date into mRefCallLog1 after
         * a header entry, and by count into mRefCallLog2. Favorite contacts and then all contacts
         * go into mRefContacts. filterId collects, for each log shown, its contact id (merge mode)
         * or the matching phone's id, so those contact entries get isFiltered. Exceptions are
         * logged and leave the arrays partly filled.
         */
        private void combineSortIndex(SearchableCallLog[] callLogs1, SearchableCallLog[] callLogs2, SearchableContactData[] contacts, HashMap<Long, SearchableContactData> contactsMap, HashMap<String, long[]> phonesMap) {
            try {
                long startTimeMillis = 0;
                if (DialerApp.LOGGABLE)
                    startTimeMillis = System.currentTimeMillis();

                HashSet<Long> filterId = new HashSet<Long>();
                mRefCallLog1Count = 0;
                mRefCallLog2Count = 0;
                mRefContactsCount = 0;
                // appendContactsReference only allocates into null slots, so this forces fresh
                // objects rather than changing ones already handed out through mReference.
                Arrays.fill(mRefContacts, null);

                if (callLogs1 != null && callLogs2 != null && callLogs1.length == callLogs2.length) {
                    int length = callLogs1.length;
                    boolean isFirstItem = false;
                    // Both arrays come from the same map, so index i walks them in step.
                    for (int i = 0; i < length; i++) {
                        // filterId and isFirstItem are only used for mRefCallLog1
                        if (!isBlackCallLog(callLogs1[i], contactsMap, phonesMap)) {
                            // The first non-blocked log writes a header with a null object and
                            // then the log; three non-blocked logs give a count of 4.
                            if (!isFirstItem && (mRefCallLog1Count + 1) < mRefCallLog1.length) {
                                isFirstItem = true;
                                mRefCallLog1[mRefCallLog1Count] = new SearchableObjectData();
                                mRefCallLog1[mRefCallLog1Count].sectionIndex = 0;
                                mRefCallLog1[mRefCallLog1Count++].object = null;
                                mRefCallLog1[mRefCallLog1Count] = new SearchableObjectData();
                                mRefCallLog1[mRefCallLog1Count].sectionIndex = 0;
                                mRefCallLog1[mRefCallLog1Count++].object = callLogs1[i];
                            } else if (!isFirstItem || mRefCallLog1Count >= mRefCallLog1.length) {
                                break;
                            } else {
                                mRefCallLog1[mRefCallLog1Count] = new SearchableObjectData();
                                mRefCallLog1[mRefCallLog1Count].sectionIndex = 0;
                                mRefCallLog1[mRefCallLog1Count++].object = callLogs1[i];
                            }

                            if (callLogs1[i].contactId > 0) {
                                if (DialerApp.ENABLE_MERGE_CONTACT) {
                                    filterId.add(callLogs1[i].contactId);
                                } else {
                                    SearchableContactData contact = contactsMap.get(callLogs1[i].contactId);
                                    if (contact != null && contact.phoneCount > 0 && contact.phones != null) {
                                        for (int j = 0; j < contact.phoneCount; j++) {
                                            if (PhoneNumberUtils.compare(contact.phones[j].number, callLogs1[i].number)) {
                                                filterId.add(contact.phones[j].id);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        if (!isBlackCallLog(callLogs2[i], contactsMap, phonesMap)) {
                            if (mRefCallLog2Count >= mRefCallLog2.length) {
                                break;
                            }

                            mRefCallLog2[mRefCallLog2Count] = new SearchableObjectData();
                            mRefCallLog2[mRefCallLog2Count].sectionIndex = 0;
                            mRefCallLog2[mRefCallLog2Count++].object = callLogs2[i];
                        }
                    }
                }

                // Favorites go first as section 1, then every contact in its own section.
                if (contacts != null) {
                    appendContactsReference(true, contacts, filterId);
                    appendContactsReference(false, contacts, filterId);
                }

                if (DialerApp.LOGGABLE)
                    Log.d(TAG, "combineSortIndex = " + (System.currentTimeMillis() - startTimeMillis) + " msec");
            } catch (Exception e) {
                Log.d(TAG, "combineSortIndex", e);
            }
        }

        /**
         * Keeps only contacts with phones. The array is published at full length, and slots from
         * mRefTouchPalContactsCount on are null.
         */
        private void appendTouchPalContactsReference(SearchableContactData[] contacts) {
            int dataSize = (contacts == null) ? 0 : contacts.length;

            mRefTouchPalContactsCount = 0;
            SearchableObjectData localTouchpalContacts[] = new SearchableObjectData[dataSize];
            for (int i = 0; i < dataSize; i++) {
                if (contacts[i].phoneCount > 0) {
                    localTouchpalContacts[mRefTouchPalContactsCount] = new SearchableObjectData();
                    localTouchpalContacts[mRefTouchPalContactsCount].sectionIndex = contacts[i].sectionIndex;
                    localTouchpalContacts[mRefTouchPalContactsCount].phoneIndex = 0;
                    localTouchpalContacts[mRefTouchPalContactsCount].isFiltered = false;
                    localTouchpalContacts[mRefTouchPalContactsCount++].object = contacts[i];
                }
            }
            
            synchronized (mCacheUpdateLock) {
                mRefTouchPalContacts = new SearchableObjectData[dataSize];
                System.arraycopy(localTouchpalContacts, 0, mRefTouchPalContacts, 0, mRefTouchPalContactsCount);
            }
        }

        /**
         * Appends one pass of contacts: a header entry with a null object, then one entry per
         * contact in merge mode or one per phone otherwise. An entry is marked filtered when the
         * contact is a favorite in the all-contacts pass, or when its id or phone id is in
         * filterId. Filling stops when mRefContacts is full.
         */
        private void appendContactsReference(boolean isFavorite, SearchableContactData[] contacts, HashSet<Long> filterId) {
            boolean isFirstItem = false;
            boolean isExceed = false;

            for (int i = 0; i < contacts.length; i++) {
                if (isFavorite && !contacts[i].mFavorite) { // if contact is not favorite, go to next
                    continue;
                }

                if (contacts[i].phoneCount > 0) {
                    int size = DialerApp.ENABLE_MERGE_CONTACT ? 1 : contacts[i].phoneCount;
                    for (int j = 0; j < size; j++) {

                        // allocate reference slots in units of CONTACT_CACHE_UNITS as needed
                        if ((mRefContactsCount < mRefContacts.length && mRefContacts[mRefContactsCount] == null) || (!isFirstItem && (mRefContactsCount + 1) < mRefContacts.length && mRefContacts[mRefContactsCount + 1] == null)) {
                            // Allocates the next CONTACT_CACHE_UNITS slots when the write
                            // position, or the slot after it for a pending header, is still null;
                            // at count 1000, slots 1000 to 1999 get new objects.
                            for (int k = mRefContactsCount; k < mRefContacts.length && k < mRefContactsCount + CONTACT_CACHE_UNITS; k++) {
                                mRefContacts[k] = new SearchableObjectData();
                            }
                        }

                        if (!isFirstItem && (mRefContactsCount + 1) < mRefContacts.length) {
                            isFirstItem = true;
                            mRefContacts[mRefContactsCount].sectionIndex = isFavorite ? 1 : contacts[i].sectionIndex;
                            mRefContacts[mRefContactsCount++].object = null;
                            mRefContacts[mRefContactsCount].sectionIndex = isFavorite ? 1 : contacts[i].sectionIndex;
                            mRefContacts[mRefContactsCount].phoneIndex = j;
                            mRefContacts[mRefContactsCount].isFiltered = (!isFavorite && contacts[i].mFavorite) || filterId.contains(DialerApp.ENABLE_MERGE_CONTACT ? contacts[i].id : contacts[i].phones[j].id);
                            mRefContacts[mRefContactsCount++].object = contacts[i];

                        } else if (isFirstItem && mRefContactsCount < mRefContacts.length) {
                            mRefContacts[mRefContactsCount].sectionIndex = isFavorite ? 1 : contacts[i].sectionIndex;
                            mRefContacts[mRefContactsCount].phoneIndex = j;
                            mRefContacts[mRefContactsCount].isFiltered = (!isFavorite && contacts[i].mFavorite) || filterId.contains(DialerApp.ENABLE_MERGE_CONTACT ? contacts[i].id : contacts[i].phones[j].id);
                            mRefContacts[mRefContactsCount++].object = contacts[i];
                        } else {
                            isExceed = true;
                            break;
                        }
                    }
                    if (isExceed) {
                        break;
                    }
                }
            }

        }

        /**
         * Each of up to MAX_RETRY_QUERY_TIMES attempts queries only when READ_CONTACTS is granted,
         * and sleeps WAIT_TIME_LONG after a null result while the thread is alive. Returns null
         * after the last attempt.
         */
        private Cursor retryQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (mContentResolver == null) {
                mContentResolver = getContentResolver();
            }

            Cursor cursor = null;
            if (mContentResolver != null) {
                int retryCount = 0;
                while (cursor == null) {
                    if (retryCount++ >= MAX_RETRY_QUERY_TIMES) { 
                        break;
                    }

                    Log.d(TAG, "query: uri = " + uri.toString());
                    if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        Log.v(TAG, "retryQuery Permission (android.permission.READ_CONTACTS) Not exist ");
                    } else {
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
                }
            }

            return cursor;
        }

        /**
         * LOAD_DB resets isPreloadDone, fetches the resolver and queues LOAD_FIRST, or retries
         * itself after WAIT_TIME_DB when no resolver is available. Other codes need the resolver
         * and are dropped with a log while it is null. Exceptions are logged so the thread keeps
         * running.
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                int msgType = msg.what;

                if (DialerApp.LOGGABLE && msgType != LOAD_UPDATE)
                    Log.d(TAG, "msg = " + msgType);

                if (msgType == LOAD_DB || mContentResolver != null) {
                    switch (msgType) {
                        case LOAD_DB:
                            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                Log.v(TAG, "LOAD_DB Permission (android.permission.READ_CONTACTS) Not exist ");
                            } else {
                                Log.v(TAG, "LOAD_DB Permission (android.permission.READ_CONTACTS) exist ");
                            }
                            isPreloadDone = false;
                            mContentResolver = getContentResolver();
                            if (mContentResolver == null) {
                                mHandler.sendMessageDelayed(mHandler.obtainMessage(LOAD_DB), WAIT_TIME_DB);
                            } else {
                                mHandler.sendMessageDelayed(mHandler.obtainMessage(LOAD_FIRST), WAIT_TIME_SHORT);
                            }
                            break;
                        case LOAD_FIRST:
                            // The corrupt_count reset runs once initDialerCache returns; that
                            // method catches its own failures.
                            initDialerCache();

                            // reset corrupt_count
                            SharedPreferences preferences = getSharedPreferences("com.htc.htcdialer_preferences", Context.MODE_PRIVATE);
                            if (preferences != null) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putInt("corrupt_count", 0);
                                editor.apply();
                            }
                            break;
                        case LOAD_ALL:
                            initDialerCache();
                            break;
                        case LOAD_CALLLOG:
                            updateCallLog();
                            break;
                        case LOAD_UPDATE:
                            // wait until the updates stop arriving or the batch limit is reached
                            if ((mUpdateInfo.size() < UPDATE_LIMIT) && (mUpdateInfo.size() <= 0 || mHandler.hasMessages(LOAD_UPDATE))) {
                                break;
                            }
                            updateContacts();
                            break;
                        case LOAD_NAME_PATTERN:
                            updateNamePattern();
                            break;
                        case LOAD_INSERT_CALLLOG:
                            insertCallLog((SearchableCallLog) msg.obj);
                            break;
                        case LOAD_VIP:
                            // If a later LOAD_VIP is still queued, this one is skipped and the
                            // later one does the load.
                            if (!mHandler.hasMessages(LOAD_VIP)) {
                                loadVip();
                            }
                            break;
                        case NOTIFY_CONTACT_CACHE_CHANGE:
                            // Sent once the debounce in notifyCacheUpdate expires.
                            Intent intent = new Intent("com.htc.htcdialer.CONTACT_CACHE_CHANGE");
                            sendBroadcast(intent);
                            break;
                        case UPDATE_CALL_LOG_TIME:
                            updateCallLogTime();
                            break;
                        case UPDATE_TOUCHPAL_SHOP_INITIAL_DONE:
                            Log.v(TAG, "load touch pal start");
                            if (FeatureUtil.isSupportTouchPal()) {
                                updateTouchPalContacts();
                            }
                            Log.v(TAG, "load touch pal end");
                            break;

                        case UPDATE_TOUCHPAL_NUMBER_LABEL:
                        case UPDATE_TOUCHPAL_NUMBER_LABEL_CNAME:
                            // update the number label (and cname) of a cached call log
                            if (SearchableCallLog.class.isInstance(msg.obj)) {
                                SearchableCallLog tmpLog = (SearchableCallLog) msg.obj;
                                if (UPDATE_TOUCHPAL_NUMBER_LABEL == msgType) {
                                    updaeCallLogNumberLabel(tmpLog.id, tmpLog.numberLabel);

                                } else if (UPDATE_TOUCHPAL_NUMBER_LABEL_CNAME == msgType) {
                                    updaeCallLogNumberLabelCName(tmpLog.id, tmpLog.numberLabel, tmpLog.cname);
                                }
                            }

                            break;
                    }
                } else {
                    if (DialerApp.LOGGABLE)
                        Log.d(TAG, "Database is not ready !!");
                }
            } catch (Exception e) {
                Log.w(TAG, e.toString(), e);
            }
        }

    }

    /**
     * A single static listener, replaced by each setWfcStateListener call and told by both
     * wifi-calling receivers after they update their flags.
     */
    private static wfcStateListener mWfcStateListener = null;

    public interface wfcStateListener{
        void onWFCStateChanged();
    }

    public static void setWfcStateListener(wfcStateListener listener){
        mWfcStateListener = listener;
    }

    /**
     * Reloads the system date format and queues a refresh of the call log date and time strings.
     */
    class DialerBroadcastReceiverPlatform extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (ACTION_TIMEFORMAT_CHANGED.equals(action)) {
                    TimeUtils.loadSystemDateFormat(getApplicationContext());
                    notifyUpdateCallLogTime();
                }
            } catch (Exception e) {
                Log.w(TAG, e.toString(), e);
            }
        }

    }

    /**
     * Handles time, date, dock, SIM, voice mail and wifi-calling broadcasts by updating static
     * state or queuing handler work.
     */
    class DialerBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                String action = intent.getAction();
                // A TIME_SET intent that carries extras is ignored.
                if (ACTION_TIME_SET.equals(action) && (null == intent.getExtras())) {

                    TimeUtils.loadSystemDateFormat(getApplicationContext());
                    notifyUpdateCallLogTime();

                } else if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {

                    TimeUtils.loadSystemDateFormat(getApplicationContext());
                    notifyUpdateCallLogTime();

                } else if (Intent.ACTION_DATE_CHANGED.equals(action)) {

                    // The delay to midnight has changed, so the pending refresh is rescheduled.
                    sendDateLineUpdateCallLogTimeMsg();

                } else if (Intent.ACTION_DOCK_EVENT.equals(action)) {
                    BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    mDockState = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, 0);

                    Log.d(TAG, "mDockState is " + String.valueOf(mDockState));

                    // Only a desk dock with a Bluetooth device extra counts as connected; any
                    // other dock event clears the flag.
                    if (btDevice != null && (mDockState == Intent.EXTRA_DOCK_STATE_DESK)) {
                        mBTDockConnected = true;
                    } else {
                        mBTDockConnected = false;
                    }
                    Log.d(TAG, "mBTDockConnected is " + String.valueOf(mBTDockConnected));

                } else if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
                    int slotType = intent.getIntExtra("phone", 0);
                    String state = intent.getStringExtra("ss");

                    // Acts when a SIM is LOADED, or at IMSI on a CDMA phone; the "phone" extra
                    // names the slot for the dual-mode MCC check.
                    if ("LOADED".equals(state) || ("IMSI".equals(state) && ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)) {

                        updateVMNum();

                        if (TextUtils.equals(mCID, HTC_J15)) {
                            if (DualModeUtil.isDualModeProject()) {
                                checkLebanonMCCDual(slotType);
                            } else {
                                checkLebanonMCC();
                            }
                            reInitDialerCache();
                        }
                    } else if ("ABSENT".equals(state)) {
                        // ABSENT clears the voice mail number.
                        mVoiceMailNumber = null;
                    }
                } else if (ACTION_VM_CHANGED.equals(action) || PHONE_VM_CHANGED.equals(action)) {
                    updateVMNum();
                } else if (WFC_STATE.equals(action)) {
                    String event = intent.getStringExtra("Event");
                    if (DialerApp.LOGGABLE) {
                        Log.d(TAG, "onReceive() WFC_STATE event = " + event);
                    }
                    if (!TextUtils.isEmpty(event)) {
                        // Registered, dedicated and voice-call events turn wifi calling on, and
                        // deregistered and barred-country events turn it off. Other events leave
                        // the flag as it is but still notify the listener.
                        if (TextUtils.equals(event, "WFC_REGISTERED") || TextUtils.equals(event, "WFC_DEDICATED") || TextUtils.equals(event, "WFC_VOICE_CALL")) {
                            sWifiCallingEnabled = true;
                        } else if (TextUtils.equals(event, "WFC_DEREGISTERED") || TextUtils.equals(event, "WFC_BARRED_COUNTRY")) {
                            sWifiCallingEnabled = false;
                        }
                        if (DialerApp.LOGGABLE) {
                            Log.d(TAG, "onReceive() WFC_STATE sWifiCallingEnabled = " + sWifiCallingEnabled);
                        }
                    }
                    
                    if(mWfcStateListener != null){
                        mWfcStateListener.onWFCStateChanged();
                    }
                    
                }

            } catch (Exception e) {
                Log.w(TAG, e.toString(), e);
            }
        }

    }

    private static HtcYPJsonDownloadCallBack mHtcYPJsonDownloadCallBack = new HtcYPJsonDownloadCallBack();

    /**
     * When new data has been downloaded, queues UPDATE_TOUCHPAL_SHOP_INITIAL_DONE so the handler
     * rebuilds those contacts.
     */
    private static class HtcYPJsonDownloadCallBack implements IYPJSonDownloadCallback {
        @Override
        public void onDownloadCompleted(int oldVersion, int newVersion) {
            Log.v(TAG, "HtcYPJsonDownloadCallBack:onDownloadCompleted " + "from " + oldVersion + " to " + newVersion);
            if (mHandler != null) {
                mHandler.sendEmptyMessage(UPDATE_TOUCHPAL_SHOP_INITIAL_DONE);
            }
        }
    }

    /**
     * Only status 1 turns wifi calling on; 0, 2 or a missing extra turn it off.
     */
    class WifiCallStateReceiver extends BroadcastReceiver {
        private static final int STATE_NOT_CONNECTED = 0;
        private static final int STATE_CONNECTED = 1;
        private static final int STATE_PROGRESSING = 2;
        private static final String KEY_WFC_REG_STATUS = "WFC_REG_STATUS";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (ACTION_MOVIAL_WFC_REGISTRATION.equals(action)) {
                    int wfcStatus = intent.getIntExtra(KEY_WFC_REG_STATUS, STATE_NOT_CONNECTED);
                    if (DialerApp.LOGGABLE) {
                        Log.d(TAG, "onReceive() MOVIAL_WFC_REGISTRATION wfcStatus = " + wfcStatus);
                    }
                    if (wfcStatus == STATE_CONNECTED) {
                        mWifiCallingEnabled = true;
                        if (DialerApp.LOGGABLE) {
                            Log.d(TAG, "onReceive() WFC_STATE mWifiCallingEnabled = " + mWifiCallingEnabled);
                        }
                    } else {
                        mWifiCallingEnabled = false;
                    }
                    if(mWfcStateListener != null){
                        mWfcStateListener.onWFCStateChanged();
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, e.toString(), e);
            }
        }
    }

    private WifiCallStateReceiver mWifiCallStateReceiver;

    private static DalteDexPhoneService mDalteDexPhoneService = null;
    /**
     * Lock object used while assigning mDalteDexPhoneService.
     */
    private static Object InitialDalteDexLock = new Object();

    /**
     * Ignored when FeatureUtil.isRemoteServiceExist() is true. Otherwise it stores the service,
     * registers the download callback and queues a rebuild of the mTouchPal* caches.
     */
    public static void initialDalteDexServiceDone(DalteDexPhoneService dalteDexService) {
        if (!FeatureUtil.isRemoteServiceExist()) {
            synchronized (InitialDalteDexLock) {
                mDalteDexPhoneService = dalteDexService;
            }
            if (mDalteDexPhoneService != null) {
                mDalteDexPhoneService.setIYPJSonDownloadCallback(mHtcYPJsonDownloadCallBack);
            }
            Log.v(TAG, "DialerSerivce initialDalteDexServiceDone");
            if (mHandler != null) {
                mHandler.sendEmptyMessage(UPDATE_TOUCHPAL_SHOP_INITIAL_DONE);
            }
        }
    }

    /**
     * Checks mContactsMap first, then mTouchPalContactsMap when the feature is supported; returns
     * null when neither holds the id.
     */
    public static SearchableContactData getContactById(long id) {
        SearchableContactData contactData = null;
        if (mContactsMap != null) {
            contactData = mContactsMap.get(id);
        }
        if (contactData != null) {
            return contactData;
        }

        // TouchPal contacts use ids at or below -5000
        if (FeatureUtil.isSupportTouchPal()) {
            if (id <= -5000 && mTouchPalContactsMap != null) {
                contactData = mTouchPalContactsMap.get(id);
            }
        }

        return contactData;
    }
}
