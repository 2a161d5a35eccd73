/*
 * Shows a contact's recent communication in one sectioned list: message threads, mail, call-log
 * entries and, when the voicemail customization is on, unread voicemail. Each section has its own
 * cursor adapter and AsyncQueryHandler. Lifecycle and tab callbacks start the queries, the
 * handlers swap result cursors into the adapters, and CommunicationAdapter caps each section
 * inside the shared SimpleIndexableListAdapter. Content observers and broadcast receivers either
 * rerun queries at once or set dirty flags for the next tab resume or detail-info callback. Menus,
 * row clicks and permission results turn rows into calls, mail actions, messages or contact saves.
 */
package com.htc.contacts.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.htc.contacts.HtcContactInfo;
import com.htc.contacts.HtcContactInfoBase;
import com.htc.contacts.HtcContactInfoUnknown;
import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.ecid.EcidContact;
import com.htc.contacts.fragment.base.BaseContactDetailLayerTabFragment;
import com.htc.contacts.htc_permissions.PermissionHelper;
import com.htc.contacts.htc_permissions.PermissionHelperInterface;
import com.htc.contacts.htc_permissions.PermissionsUtils;
import com.htc.contacts.util.CallLogUtils;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DialUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.HtcTelephonyUtils;
import com.htc.contacts.util.IpDialUtils;
import com.htc.contacts.util.LinkUtils;
import com.htc.contacts.util.MailUtils;
import com.htc.contacts.util.PhoneUtils;
import com.htc.contacts.util.RCSeUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.TimeUtils;
import com.htc.contacts.widget.HtcListItem2LineStampIcon;
import com.htc.contacts.widget.HtcListItem2LineTextIcon;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.HtcResourceCursorAdapter;
import com.htc.contacts.widget.ILinearExpandableListAdapter;
import com.htc.contacts.widget.IndexListAdapter;
import com.htc.contacts.widget.LinearExpandableListAdapter;
import com.htc.contacts.widget.SimpleIndexableListAdapter;
import com.htc.contactslib.provider.ExtCallLog;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryService;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcListItem2LineStamp;
import com.htc.lib1.cc.widget.HtcListItem7Badges1LineBottomStamp;
import com.htc.lib1.cc.widget.HtcListItemSingleText;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.HtcRimButton;
import com.htc.wrap.messaging.android.provider.HtcWrapTelephony;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Depends on the parent carousel fragment (mParent) for the contact type, the loaded state and the
 * unread counts. Most lifecycle work waits until mParent.isDetailInfoLoaded() is true. The
 * DeleteListener callbacks are implemented as empty methods.
 */
public class ContactDetailCommunicationFragment extends BaseContactDetailLayerTabFragment implements ContactsUtils.DeleteListener{
    private static String TAG = "ContactDetailCommunicationFragment";
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    /**
     * Rows shown in the mail and call sections before the "more" row. The query limit of 4 below
     * is one higher, so a fourth returned row makes CommunicationAdapter.getCount see 4 > 3 and
     * append the toggle row.
     */
    private static final int MAX_ENTRY = 3;
    /**
     * The message section shows a single thread and offers no toggle row, so extra rows returned
     * by the query are never displayed.
     */
    private static final int MESSAGE_MAX_ENTRY =  1;
    /**
     * Sent as the "limit" query parameter on the mail, call-log and message thread URIs. It is a
     * string because appendQueryParameter takes string values.
     */
    private static final String limitQueyCount = "4";

    /**
     * Compared with the type copied from mParent. Either of these two values moves call-log
     * queries, the missed-call reset, menus and call placement to number-based handling instead of
     * contact-id handling.
     */
    private static final int CONTACT_TYPE_UNKNOWN = 2;
    private static final int CONTACT_TYPE_ADDRESS_UNKNOWN = 4;

    /**
     * Menu ids are offsets from this base, so onContextItemSelected can accept only ids from 2057
     * to 2157. Options ids and context ids reuse the same offsets (base+1 is both Save and IP
     * dial, base+2 both Edit and call delete). This works because the two kinds of menu are
     * dispatched through separate callbacks.
     */
    private static final int COMMON_MENU_BASE = 2057;
    private static final int MENU_SAVE_TO_CONTACTS = COMMON_MENU_BASE + 1;
    private static final int MENU_EDIT = COMMON_MENU_BASE + 2;
    private static final int MENU_LINK = COMMON_MENU_BASE + 3;

    private static final int CONTEXT_MENU_ITEM_IP_DIAL = COMMON_MENU_BASE + 1;
    private static final int CONTEXT_MENU_ITEM_DELETE = COMMON_MENU_BASE + 2;
    private static final int CONTEXT_MENU_DELETE = COMMON_MENU_BASE + 3;
    private static final int CONTEXT_MENU_OEPN = COMMON_MENU_BASE + 4;
    private static final int CONTEXT_MENU_MOVE_TO = COMMON_MENU_BASE + 6;
    private static final int CONTEXT_MENU_MARK_UNREAD = COMMON_MENU_BASE + 7;
    private static final int CONTEXT_MENU_FLAG_THIS_MESSAGE = COMMON_MENU_BASE + 8;
    private static final int CONTEXT_MENU_REPLY = COMMON_MENU_BASE + 9;
    private static final int CONTEXT_MENU_REPLY_ALL = COMMON_MENU_BASE + 10;
    private static final int CONTEXT_MENU_FORWARD = COMMON_MENU_BASE + 11;
    private static final int CONTEXT_MENU_MARK_READ = COMMON_MENU_BASE + 12;
    private static final int CONTEXT_MENU_CLEAN_FLAG = COMMON_MENU_BASE + 13;
    private static final int CONTEXT_MENU_ITEM_ADD_NUMBER_TO_CALL = COMMON_MENU_BASE + 14;

    /**
     * Ids handed to the host activity's managed-dialog calls, showDialog and removeDialog. The
     * activity's own dialog creation builds them.
     */
    private static final int DIALOG_ADD_EMAIL = 5000;
    private static final int DIALOG_PICK_EMAIL = 5001;

    /**
     * The query token lets cancelOperation drop a pending call-log query before a new one starts.
     * The update token tags the asynchronous reset of the new flag on missed calls.
     */
    protected static final int CALL_LOG_QUERY_TOKEN = 0;
    protected static final int CALL_LOG_UPDATE_TOKEN = 1;

    /**
     * Values for mCallLogType. Every value except ALL adds a Calls.TYPE clause in
     * startCallLogQuery.
     */
    private static final int CALL_LOG_ALL = 0;
    private static final int CALL_LOG_INCOMING = 1;
    private static final int CALL_LOG_OUTGOING = 2;
    private static final int CALL_LOG_MISSED = 3;

    /**
     * Request code for the insert and update contact screens started from the save dialog. On
     * RESULT_OK, onActivityResult reopens the saved contact.
     */
    protected static final int SAVE_UNKNOWN_CONTACT = 1;
    /**
     * 102 is the READ_SMS runtime request. 103 is the follow-up permission screen; an OK result
     * from that screen opens this app's settings page.
     */
    private static final int REQUEST_SMS_PERMISSION_CODE = 102;
    private static final int REQUSET_PERMISSION_HTC_CODE = 103;

    private final static int CONTACTS_CHANGED_MESSAGE = 10;

    /**
     * Held while a query is started and while the call-log result is stored in the adapter and in
     * mRecentCallCursor.
     */
    private final Object mCursorLock = new Object();

    /**
     * Delay in milliseconds before a mail change triggers rebuildEntries. MailContentObserver
     * removes any pending refresh before posting, so several changes within 100 ms give one query.
     */
    private static int nDelayRefreshMail = 100;
    /**
     * Static, so every instance sees the value most recently set in onActivityCreated from the
     * mail-app check.
     */
    public static boolean mIsMailAppEnabled = true;
    /**
     * True while mContentObserverMail is registered. onDestroyView unregisters the observer only
     * in that case.
     */
    private boolean mbContentObserverMailRegistered;
    private MailListQueryHandler mMailListQueryHandler;
    private MailListAdapter mMailListAdapter;
    private ContentObserver mContentObserverMail;
    /**
     * Selection for the mail query, built from the contact's addresses by buildQueryString.
     * mrRefreshMail resets it to null before rebuilding, and getOpenMailIntent passes the current
     * value on.
     */
    private String mWhereClause;
    /**
     * Clears the mail selection and reruns the mail query. MailContentObserver posts it through
     * its handler.
     */
    private Runnable mrRefreshMail;
    /**
     * Set when a call-log row is clicked to place a call. The next detail-info or contact-changed
     * callback then posts the call-log query 240 ms later and clears the flag.
     */
    private boolean mNeedDelay = false;
    /**
     * Set by the call-log and message observers while the fragment is not in the foreground, and
     * by onContactChanged. onTabChangedResume and onDetailInfoInit rerun the queries while it is
     * true.
     */
    private boolean mIsDirty = true;
    /**
     * While either of these two flags is true, the next callback with loaded detail info rebuilds
     * the mail query and then clears both flags.
     */
    public boolean mIsContactDirty = true;
    public boolean mIsMailDirty = true;

    /**
     * Set only when the parent fragment is a ContactDetailLayerCarouselFragment. Callbacks that
     * check isDetailInfoLoaded skip their work while it is null, and onDestroyView clears it.
     */
    private ContactDetailLayerCarouselFragment mParent;
    private CallLogListQueryHandler mCallLogQueryHandler;
    private RecentCallsAdapter mRecentCallAdapter;
    /**
     * Row id under the legacy People provider that callEntry searches for the dialed number when
     * the contact is unknown.
     */
    private long mContactId;
    /**
     * Copied from mParent in onActivityCreated. 999 selects the profile title, and the two unknown
     * values switch to number-based queries and menus.
     */
    private int mContactType;
    /**
     * Call-type filter restored from the "call_log_type" entry in saved state. Without saved state
     * it stays CALL_LOG_ALL.
     */
    private int mCallLogType;
    /**
     * Caller-ID presentation taken from the launching intent. A restricted, unknown or payphone
     * value makes the unknown-contact call-log query match on presentation instead of number.
     */
    private int mPresentation = Calls.PRESENTATION_ALLOWED;
    /**
     * Section positions follow the add order in onActivityCreated, and setStatus addresses the
     * sections by those positions.
     */
    protected SimpleIndexableListAdapter mComListAdapter;
    /**
     * Wraps mComListAdapter; this wrapper is the adapter set on the list.
     */
    protected IndexListAdapter mComIndexApdater;
    private LayoutInflater mInflater;
    private TextView mEmptyTextView;
    private Drawable mDrawableIncoming;
    private Drawable mDrawableOutgoing;
    private Drawable mDrawableMissed;
    private String mDurationText;
    private Uri mUri;
    /**
     * Holds every CallLogListItemCache created by RecentCallsAdapter.newView, so the time
     * receivers can redraw the stamps of all bound rows. onDestroyView clears it.
     */
    private ArrayList<CallLogListItemCache> mCacheList = new ArrayList<ContactDetailCommunicationFragment.CallLogListItemCache>(
            3);

    /**
     * Default number of an unknown contact, filled by prepareQueryParameters. Used by the number
     * match, the missed-call reset, Save to contacts and the smsto intent in launchMessage.
     */
    private String mNumber;

    private static final int MAIL_QUERY_TOKEN = 2;
    protected static final int MESSAGE_QUERY_TOKEN = 20;
    protected static final int VVM_QUERY_TOKEN = 21;
    /**
     * Latest cursors handed to the adapters. The IP-dial and add-number actions proceed only once
     * mRecentCallCursor is non-null.
     */
    private Cursor mMessageCursor;
    private Cursor mVVMCursor;
    private Cursor mRecentCallCursor;

    /**
     * Reruns the call-log query on any change under CallLog.CONTENT_URI while the fragment is in
     * the foreground. Otherwise it only marks the fragment dirty for the next tab resume.
     */
    private ContentObserver mCallLogObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if(DEBUG) Log.d(TAG, "onChange of mCallLogObserver");
            if(mIsForegroundActivity){
                startCallLogQuery();
            }else{
                mIsDirty = true;
            }
        }

    };

    /**
     * Watches the mms-sms provider. In the foreground it reruns the message query, plus the
     * voicemail query when that customization is on; otherwise it marks the fragment dirty.
     */
    private ContentObserver mMessageObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (DEBUG) Log.d(TAG, "onChange of mCallLogObserver");
            if (mIsForegroundActivity) {
                startMessageAsyncQuery();
                if(FeatureUtil.customizeCommunicationForVVM())
                    startVVMAsyncQuery();
            } else {
                mIsDirty = true;
            }
        }

    };

    private MessageQueryHandler mMessageQueryHandler;
    private MessagesAdapter mMessageAdapter;

    private VVMQueryHandler mVVMQueryHandler;
    private VVMAdapter mVVMAdapter;

    private Drawable mDrawableVideoCall;
    /**
     * Binder to the presence service, non-null from onServiceConnected until disconnect or
     * onDestroyView. The video-call checks fall back to cached or default values while it is null.
     */
    private ISipPresenceQueryService mService = null;
    /**
     * Records whether bindService succeeded, so onDestroyView unbinds only a connection that was
     * bound.
     */
    private boolean mIsServiceBound = false;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG,
                    "VoLTE, onServiceConnected, ComponentName: " + className.getClassName());
            // If the activity is gone or finishing when the bind completes, the connection is
            // released at once instead of being kept.
            Activity acitivity = getActivity();
            if (acitivity != null && !acitivity.isFinishing()) {
                mService = ISipPresenceQueryService.Stub.asInterface(service);
                try {
                    // Caches the provisioning answer in the static field, so
                    // isVideoCallProvisioned still has a value after the service goes away.
                    mIsVideoCallProvisioned = mService.isVideoCallProvisioned();
                } catch (RemoteException e) {
                    Log.d(TAG, "VoLTE, RemoteException while calling VoLTE service API", e);
                }
            } else {
                mAppContext.unbindService(mConnection);
                mIsServiceBound = false;
                Log.d(TAG, "VoLTE, onServiceConnected but activity is null, return.");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "VoLTE, onServiceDisconnected");
            mService = null;
        }
    };

    /**
     * Result of the last checkSmsPermission call. It decides the message placeholder text, whether
     * that placeholder is clickable, and whether a message click opens messages or requests
     * permission.
     */
    private boolean mSmsPermission = false;
    /**
     * These are status slot positions in mComListAdapter, not counts. The same names read through
     * mParent are the parent's unread counts: mParent.MESSAGE_UNREAD_COUNT is a count, while the
     * bare MESSAGE_UNREAD_COUNT is slot 0.
     */
    private final static int MESSAGE_UNREAD_COUNT = 0;
    private final static int MAIL_UNREAD_COUNT = 1;
    /**
     * Refreshes both section status labels from the parent's unread counts. A count of 3 shows
     * "3", a space and the unread string; a count of zero clears the label.
     */
    private BroadcastReceiver mThreadCountChangeListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ((action != null) && (ContactDetailCommunicationFragment.this.mParent != null)
                    && (action.equals("com.htc.contacts.action.ThreadCountUpdate"))) {
                if(ContactDetailCommunicationFragment.this.mParent.MESSAGE_UNREAD_COUNT > 0){
                    ContactDetailCommunicationFragment.this.mComListAdapter.setStatus(
                            MESSAGE_UNREAD_COUNT, ContactDetailCommunicationFragment.this.mParent.MESSAGE_UNREAD_COUNT+" "
                                    + getResources().getString(R.string.unread));
                }else{
                    ContactDetailCommunicationFragment.this.mComListAdapter.setStatus(
                            MESSAGE_UNREAD_COUNT, "");
                }

                if(ContactDetailCommunicationFragment.this.mParent.MAIL_UNREAD_COUNT > 0){
                    ContactDetailCommunicationFragment.this.mComListAdapter.setStatus(
                            MAIL_UNREAD_COUNT, ContactDetailCommunicationFragment.this.mParent.MAIL_UNREAD_COUNT+" "
                                    + getResources().getString(R.string.unread));
                }else{
                    ContactDetailCommunicationFragment.this.mComListAdapter.setStatus(
                            MAIL_UNREAD_COUNT, "");
                }
            }
        }

    };

    /**
     * The five receivers below each redraw every cached call-log stamp when their action arrives.
     * Each is registered with a filter for its own action only, so the action checks inside act as
     * guards.
     */
    private BroadcastReceiver mIntentReceiverForTimeFormatChange = new BroadcastReceiver(){
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String intentAction = intent.getAction();
            if ( Intent.ACTION_TIME_CHANGED.equals (intentAction) ) {
                updateTimeString();
            }
        }
    };

    /**
     * Registered with the platform permission string, so only senders holding that permission can
     * deliver this time-format change.
     */
    BroadcastReceiver mIntentReceiverForDateFormatChange = new BroadcastReceiver(){
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String intentAction = intent.getAction();
            if ( "com.htc.intent.action.TIMEFORMAT_CHANGED".equals (intentAction) ) {
                updateTimeString();
            }
        }
    };

    BroadcastReceiver mIntentReceiverForDateChange = new BroadcastReceiver(){
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String intentAction = intent.getAction();
            if ( Intent.ACTION_DATE_CHANGED.equals (intentAction) ) {
                updateTimeString();
            }
        }
    };

    BroadcastReceiver mIntentReceiverForLocaleChange = new BroadcastReceiver(){
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String intentAction = intent.getAction();
            if ( Intent.ACTION_LOCALE_CHANGED.equals (intentAction) ) {
                updateTimeString();
            }
        }
    };

    BroadcastReceiver mIntentReceiverForTimeZoneChange = new BroadcastReceiver(){
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String intentAction = intent.getAction();
            if ( Intent.ACTION_TIMEZONE_CHANGED.equals (intentAction) ) {
                updateTimeString();
            }
        }
    };

    private boolean mIsPenddingTimeChange;
    private boolean mIs24HourFormat;
    /**
     * Address of the last clicked message thread. launchMessage sends to it when the messaging-app
     * check fails.
     */
    private String mmsAddress;

    // EM mode
    protected boolean mEnterEmergencyMode = true;
    /**
     * Tracks emergency callback mode from the "phoneinECMState" extra, and callEntry passes the
     * state to FeatureUtil.isEmergencyClickable. The value starts true and changes only when the
     * first such broadcast arrives.
     */
    BroadcastReceiver mIntentReceiverForEmergencyMode = new BroadcastReceiver(){
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String intentAction = intent.getAction();
            if ( "android.intent.action.EMERGENCY_CALLBACK_MODE_CHANGED".equals (intentAction) ) {
                if(intent.getBooleanExtra("phoneinECMState", false)){
                    mEnterEmergencyMode = true;
                }
                else
                {
                    mEnterEmergencyMode = false;
                }
            }
        }
    };

    /**
     * Null until first read. The two accessors at the end of the class read FeatureUtil once and
     * keep the result for this instance.
     */
    private Boolean mIsSprintNameIDEnable = null;
    private Boolean mIsATTNameIDEnable = null;

    /**
     * Saves the call-type filter so onActivityCreated can restore it after the fragment is
     * recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("call_log_type", mCallLogType);
    }

    /**
     * Does nothing until mParent reports its detail info as loaded. The mail rebuild runs only for
     * the contact or mail dirty flags; the message, voicemail and call-log queries run only while
     * mIsDirty is set.
     */
    @Override
    public void onDetailInfoInit(){
        super.onDetailInfoInit();

        if ((true == mIsContactDirty || true == mIsMailDirty)
                &&(mParent!=null&&mParent.isDetailInfoLoaded())) {
            rebuildEntries();
            mIsMailDirty = false;
            mIsContactDirty = false;
        }

        if (true == mIsDirty
                && (mParent!=null && mParent.isDetailInfoLoaded())) {
            startMessageAsyncQuery();
            if(FeatureUtil.customizeCommunicationForVVM()){
                startVVMAsyncQuery();
            }

            // This reset runs before prepareQueryParameters, so for an unknown contact it uses the
            // mNumber left by any earlier preparation. The reset runs again after the call-log
            // query starts.
            resetNewCallsFlag();
            prepareQueryParameters();

            // After a row click has set mNeedDelay, the query and the reset are posted 240 ms
            // later on a new Handler bound to the calling thread's looper. The flag is cleared
            // first, so only one refresh is delayed.
            if(mNeedDelay == false){
                startCallLogQuery();
                resetNewCallsFlag();
            }else{
                mNeedDelay = false;
                Handler handler  =new Handler();
                Runnable runnable = new Runnable(){
                    public void run() {
                        startCallLogQuery();
                        resetNewCallsFlag();
                    }
                };
                handler.postDelayed(runnable, 240);
                mIsDirty = false;
            }

        }
    }

    @Override
    public void onContactChanged(String infoReadyType) {
        if(true==isAdded()){
	        mIsDirty = true;
            if(DEBUG) Log.d(TAG, "onContactChanged mIsForegroundActivity: " + mIsForegroundActivity);
            if(DEBUG) Log.d(TAG, "onContactChanged infoReadyType: " + infoReadyType);
            if(mIsForegroundActivity){
				getContactInfo();
                if ("CONTACT_INFO_COMPLETED".equals(infoReadyType)) {
                    prepareQueryParameters();

    				startMessageAsyncQuery();
    	            if(FeatureUtil.customizeCommunicationForVVM()){
	                    startVVMAsyncQuery();
    	            }

    	            if(mNeedDelay == false){
    	                startCallLogQuery();
                        resetNewCallsFlag();
	                }else{
	                    mNeedDelay = false;
	                    Handler handler  =new Handler();
	                    Runnable runnable = new Runnable(){
	                        public void run() {
	                            startCallLogQuery();
	                            resetNewCallsFlag();
	                        }
	                    };
	                    handler.postDelayed(runnable, 240);
	                }
                }

                    // Forces the contact flag, then rebuilds the mail selection from the current
                    // contact info if the parent has finished loading.
                    if("ENTITY_QUERY_COMPLETED".equals(infoReadyType)){
                        mIsContactDirty = true;
                        if ((true == mIsContactDirty || true == mIsMailDirty)
                                &&(mParent!=null&&mParent.isDetailInfoLoaded())) {
                            rebuildEntries();
                            mIsMailDirty = false;
                            mIsContactDirty = false;
                        }
                    }
                // Cleared only on the foreground path, so a call made in the background leaves the
                // work pending.
                mIsDirty = false;
            }
        }
    }

    /**
     * Contact type 999 gets the profile title. Every other type returns null, so no title comes
     * from this tab.
     */
    @Override
    public String getTitleString() {
		return (999 == mContactType)? getString(R.string.nn_my_profile) : null;
    }

    /**
     * Inflated without a root view, because the fragment framework attaches the returned view to
     * its container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.specific_generic_listview_empty_layout,null);
    }

    /**
     * Steps run in an order later steps rely on: mParent before the contact type, observers and
     * query handlers before any query can start, and sections added in the order whose positions
     * setStatus uses. The handlers take the activity's resolver in their constructors, so
     * getActivity() must be non-null here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getParentFragment()!=null&& getParentFragment() instanceof ContactDetailLayerCarouselFragment){
            mParent = ((ContactDetailLayerCarouselFragment)getParentFragment());
        }
        // Registered with notifyForDescendants true, so changes to individual call rows or message
        // URIs below these roots also fire.
        getActivity().getContentResolver().registerContentObserver(CallLog.CONTENT_URI, true, mCallLogObserver);
        getActivity().getContentResolver().registerContentObserver(
                Uri.parse("content://mms-sms/"), true, mMessageObserver);
        // Static flag shared by all instances; it decides whether the mail observer is registered
        // and whether the mail section is added.
        mIsMailAppEnabled = ContactsUtils.isHTCMailAppExisted(getActivity());
        mbContentObserverMailRegistered = false;
        // Without the mail app, the mail flag is cleared up front and no mail observer is
        // registered.
        if(mIsMailAppEnabled){
            mContentObserverMail = new MailContentObserver(this, new Handler());
            if (false == mbContentObserverMailRegistered ){
                if (DEBUG) Log.d(TAG,"doRefreshMail mResolver.registerContentObserver");
                getActivity().getContentResolver().registerContentObserver(Constants.MAIL_CONTENT_URI, true, mContentObserverMail);
                mbContentObserverMailRegistered = true;
            }
        }else{
            mIsMailDirty= false;
        }

        mWhereClause = null;

        mInflater = getActivity().getLayoutInflater();

        //From Parent
        if(mParent!=null){
            mContactType = mParent.getContactType();
        }

        // The call-log handler is an inner class tied to this fragment. The other three hold the
        // fragment through a weak reference.
        mCallLogQueryHandler = new CallLogListQueryHandler(getActivity().getContentResolver());
        mMailListQueryHandler = new MailListQueryHandler(this);
        mMessageQueryHandler = new MessageQueryHandler(this);
        mVVMQueryHandler = new VVMQueryHandler(this);

        mrRefreshMail = new Runnable() {
            public void run() {
                if (DEBUG) Log.v(TAG,"mrRefreshMail");
                mWhereClause = null;
                rebuildEntries();
            }
        };

        mComListAdapter = new SimpleIndexableListAdapter(mAppContext);
        mComIndexApdater = new IndexListAdapter(mAppContext, mComListAdapter);

        mMessageAdapter = new MessagesAdapter(mAppContext);
        mRecentCallAdapter = new RecentCallsAdapter(mAppContext);
        mMailListAdapter = new MailListAdapter(getActivity());
        // The voicemail adapter exists only under the voicemail customization. Its uses are
        // guarded by the same flag or by a null check.
        if(FeatureUtil.customizeCommunicationForVVM())
            mVVMAdapter = new VVMAdapter(mAppContext);

        // do not show messages section for unknown contact
        if (!isUnkonwContact()) {
            mComListAdapter.add(new CommunicationAdapter(mMessageAdapter), R.string.nn_messages);
        }
        if (mIsMailAppEnabled && !isUnkonwContact()) {
            mComListAdapter.add(new CommunicationAdapter(mMailListAdapter), R.string.nn_email);
        }

        // Recent calls is always a section. For an unknown contact the message and mail sections
        // are skipped, so recent calls sits at position 0.
        mComListAdapter.add(new CommunicationAdapter(mRecentCallAdapter),R.string.recent_call);
        if(FeatureUtil.customizeCommunicationForVVM())
            mComListAdapter.add(new CommunicationAdapter(mVVMAdapter), R.string.nn_voicemail);
        registerForContextMenu(getListView());

        setListAdapter(mComIndexApdater);
        // The call-type indicator drawables and the video icon are loaded once and shared by all
        // rows.
        mDrawableIncoming = getResources().getDrawable(ResourcesUtils.IndicatorIcon.getIncomingCallIcon());
        mDrawableOutgoing = getResources().getDrawable(ResourcesUtils.IndicatorIcon.getOutgoingCallIcon());
        mDrawableMissed =  getResources().getDrawable(ResourcesUtils.IndicatorIcon.getMissCallIcon());
        mDrawableVideoCall = getResources().getDrawable(ResourcesUtils.IndicatorIcon.getVideoCallLogIcon());
        mDurationText =  getResources().getString(R.string.htc_callhistory_duration);
        registerDateTimeLocaleChangeReceiver();
        registerThreadCountChangeReceiver();

        // Restores the call-type filter. Without saved state mCallLogType keeps its default,
        // CALL_LOG_ALL.
        if (null != savedInstanceState) {
            mCallLogType = savedInstanceState.getInt("call_log_type", CALL_LOG_ALL);
        }
        resolveIntent();
        // With VoLTE video and the new call-log UI enabled, binds the presence service. mService
        // is filled later and asynchronously, in onServiceConnected.
        if((FeatureUtil.isVoLTE_VT_enable() && FeatureUtil.isNewVoLTECallLogUI()))
        {
            Intent i = new Intent("com.htc.volte.intent.action.discover_fetch_contact");
            i.setPackage("com.htc.eab.sippresenceservice");
            boolean result = mAppContext.bindService(i, mConnection, Context.BIND_AUTO_CREATE);
            Log.d(TAG, "VoLTE, Bind SipPresenceQueryService result: " + result);
            mIsServiceBound = result;
            // A failed bind is unbound anyway, and mIsServiceBound stays false.
            if (!result) {
                mAppContext.unbindService(mConnection);
                Log.d(TAG, "VoLTE, unbindService for SipPresenceQueryService...");
            }
        }
    }
    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Runs when this tab becomes visible. The pending queries run only if the parent has loaded
     * detail info, but a dirty state always forces the contact flag for the mail rebuild. Time
     * stamps are redrawn every time, which covers time changes made while the tab was hidden.
     */
    @Override
    public void onTabChangedResume(){
        super.onTabChangedResume();
        setActionBar();

        if(mIsDirty){
    	    if( mParent != null && mParent.isDetailInfoLoaded()){
                prepareQueryParameters();
                startCallLogQuery();

                startMessageAsyncQuery();
                if(FeatureUtil.customizeCommunicationForVVM())
                    startVVMAsyncQuery();
    	    }
            mIsContactDirty = true;
    	}
        if ((true == mIsContactDirty || true == mIsMailDirty)
                &&(mParent!=null&&mParent.isDetailInfoLoaded())) {
            rebuildEntries();
            mIsMailDirty = false;
            mIsContactDirty = false;
        }
        updateTimeString();
    }
    @Override
    public void onTabChangedPause(){
        super.onTabChangedPause();
    }

    /**
     * Reads two extras from the host intent: whether Back returns to all people (default true) and
     * the caller-ID presentation (default allowed).
     */
    private void resolveIntent()
    {
        final Intent intent = getIntent();

        if (null != intent) {
            if(mParent!=null){
                mParent.setBackAllPeople(intent.getBooleanExtra("mBackAllPeople", true));
            }
            mPresentation = intent.getIntExtra("presentation", Calls.PRESENTATION_ALLOWED);
        }
    }

    /**
     * A contact counts as unknown when the intent's data URI starts with the unknown-contact
     * content URI. A missing intent, a missing URI or an empty URI string all count as known.
     */
    private boolean isUnkonwContact() {
        boolean isUnknonw = false;
        Intent intent = getIntent();
        if (null != intent) {
            Uri uri = intent.getData();
            if (uri != null) {
                String uriString = uri.toString();
                if (!TextUtils.isEmpty(uriString)) {
                    isUnknonw = uriString.startsWith(HtcContactsContract.UnknownContact.CONTENT_URI.toString());
                }
            }
        }
        return isUnknonw;
    }

    /**
     * Whenever the window regains focus, clears the new flag on this contact's missed calls and
     * cancels the missed-call notification.
     */
    public void onWindowFocusChanged(boolean hasFocus)
    {
        if (hasFocus) {
            resetNewCallsFlag();
            HtcTelephonyUtils.cancelMissedCallsNotification(mAppContext);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * Releases what setup acquired. The adapters drop and close their cursors, observers and
     * receivers are unregistered, and the presence query is stopped before unbinding.
     * getActivity() must still be non-null here.
     */
    @Override
    public void onDestroyView(){
        super.onDestroyView();

        if (null != mMessageAdapter) {
			mMessageAdapter.changeCursor(null);
		}

        if (null != mVVMAdapter) {
            mVVMAdapter.changeCursor(null);
        }

        if (null != mRecentCallAdapter) {
			mRecentCallAdapter.changeCursor(null);
		}

        if(mMailListAdapter!= null){
            mMailListAdapter.changeCursor(null);
        }

        if(mbContentObserverMailRegistered ){
            Log.d(TAG,"doRefreshMail mResolver.unregisterContentObserver");
            getActivity().getContentResolver().unregisterContentObserver(mContentObserverMail);
            mbContentObserverMailRegistered = false;
            mContentObserverMail = null;
        }
        // Drops the cached rows, which belong to the destroyed list view.
        mCacheList.clear();
        getActivity().getContentResolver().unregisterContentObserver(mCallLogObserver);
        getActivity().getContentResolver().unregisterContentObserver(mMessageObserver);
        unregisterForContextMenu(getListView());
        unregisterDateTimeLocaleChangeReceiver();
        unregisterThreadCountChangeReceiver();

		// mParent is cleared only when contact info is present. beforeDelete is empty in this
		// class.
		HtcContactInfo contactInfo = getContactInfo();
        if (null != contactInfo) {
            beforeDelete();
			mParent = null;
		}
        if((FeatureUtil.isVoLTE_VT_enable() && FeatureUtil.isNewVoLTECallLogUI())
                && mIsServiceBound){
            if (null != mService) {
                try {
                    mService.stopQuery();
                } catch (RemoteException e) {
                    Log.d(TAG, "VoLTE, Exception while calling mService.stopQuery()", e);
                }
            }
            mAppContext.unbindService(mConnection);
            mIsServiceBound = false;
            Log.d(TAG, "VoLTE, unbindService for SipPresenceQueryService...");
            mService = null;
        }
    }

    /**
     * Every result other than RESULT_OK returns early, and that early return also skips the call
     * to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = getActivity();

        if (resultCode != Activity.RESULT_OK)
            return ;
        try {
            HtcContactInfo info = getContactInfo();
            // The link screen answers with this request code. The contact is reloaded with the
            // returned URI only when the link produced a Flickr-only contact or asked for a
            // rollback.
            if ( ContactsUtils.LINK_RESULT == requestCode ) {
                if(DEBUG) Log.d(TAG,"onActivityResult ContactsUtils.LINK_RESULT");
                boolean bPureFlickr = data.getBooleanExtra("pure_flickr", false);
                if(DEBUG) Log.d(TAG,"onActivityResult ContactsUtils.LINK_RESULT bPureFlickr: " + bPureFlickr);
                boolean bShouldRollBack = data.getBooleanExtra("rollback_contact", false);
                if(DEBUG) Log.d(TAG,"onActivityResult ContactsUtils.LINK_RESULT bShouldRollBack: " + bShouldRollBack);
                if(true == bPureFlickr || true == bShouldRollBack){
                    Uri uriFixed = data.getData();
                    if(null != uriFixed && null != info){
                        if(DEBUG) Log.d(TAG,"onActivityResult ContactsUtils.LINK_RESULT change uriFixed: " + uriFixed);
                        info.forceContactChange(uriFixed);
                    }
                }
            } else if (SAVE_UNKNOWN_CONTACT == requestCode ) {
                // The insert or update screen returns an intent for the saved contact. It is
                // reopened as a VIEW on the call-history tab and this activity finishes, so the
                // saved contact replaces the unknown-contact screen.
                if (null != data) {
                    data.putExtra("DefaultTab", "PEOPLE_DETAIL_CALL_HISTORY");
                    data.setAction("android.intent.action.VIEW");
                    startActivity(data);
                    getActivity().finish();
                 }
            } else if (REQUSET_PERMISSION_HTC_CODE == requestCode) {
                // The permission screen's OK result leads to this app's details page. If no
                // activity can open that page, the application list in Settings opens instead.
                try {
                    Intent appDetailsIntent = PermissionsUtils.getApplicationDetailsSettingsIntent("com.htc.contacts");
                    startActivity(appDetailsIntent);
                } catch (ActivityNotFoundException e) {
                    Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(settingsIntent);
                }
            }
        } catch (Exception e) {
            // Any failure while handling a save result still finishes the activity.
            Log.w(TAG, "onActivityResult e", e);
            if (SAVE_UNKNOWN_CONTACT == requestCode) {
                getActivity().finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds the mail selection and queries mail only when contact info is loaded; otherwise it
     * does nothing.
     */
    private void rebuildEntries() {
		HtcContactInfo tempContact = getContactInfo();
        if (null != tempContact) {
            buildQueryString();
            startQueryMail();
        }
    }

    protected void buildQueryString() {
        mWhereClause = ContactsUtils.getEmailWhereClause(getContactInfo());
    }

    /**
     * A row counts as read when the cached value, taken from column 5 of the mail cursor in
     * bindView, is positive.
     */
    public boolean isRead(MailListItemCache cache) {
    	int read = cache.isRead;
		return read > 0;
    }

    /**
     * A row counts as flagged when the cached flag from column 6 is positive. A null adapter or a
     * null cache gives false.
     */
    protected boolean isFlag(MailListItemCache cache) {
        int flag = 0;
        if (mMailListAdapter != null && cache != null) {
            flag = mMailListAdapter.getFlag(cache);
        }
        return flag > 0;
    }

    private boolean isDraft(MailListItemCache cache) {
        return cache.isDraft;
    }

    /**
     * The do* helpers below act on the row's MailListItemCache. They do nothing when the cache or
     * the adapter is null, which is the case when the pressed row is not a mail row.
     */
    protected void doOpenEmail(MailListItemCache cache) {
        if (mMailListAdapter != null && cache != null) {
            Intent intent = mMailListAdapter.getOpenMailIntent(cache);
            if (intent != null){
                startActivity(intent);
            }
        }
    }

    protected void doDeleteEmail(MailListItemCache cache) {
        if (mMailListAdapter != null && cache != null) {
            mMailListAdapter.deleteMail(cache);
        }
    }

    /**
     * True writes _flags 2 through the addtrack URI of the message; false writes 0.
     */
    protected void doFlagMessage(MailListItemCache cach, boolean flag) {
        if (mMailListAdapter != null && cach != null) {
            if (flag) {
                mMailListAdapter.flagThisMessage(cach);
            } else {
                mMailListAdapter.cleanFlag(cach);
            }
        }
    }

    protected void doMarkEmail(MailListItemCache cache, boolean mark) {
        if (mMailListAdapter != null && cache != null) {
            if (mark) {
                mMailListAdapter.markRead(cache);
            } else {
                mMailListAdapter.markUnread(cache);
            }
        }
    }

    protected void doMoveTo(MailListItemCache cache) {
    }


    protected void doReply(MailListItemCache cache) {
        if (mMailListAdapter != null && cache != null) {
            Intent intent = mMailListAdapter.getReplyIntent(cache);
            if (intent != null){
                startActivity(intent);
            }
        }
    }

    protected void doReplyAll(MailListItemCache cache) {
        if (mMailListAdapter != null && cache != null) {
            Intent intent = mMailListAdapter.getReplyAllIntent(cache);
            if (intent != null){
                startActivity(intent);
            }
        }
    }

    protected void doForward(MailListItemCache cache) {
        if (mMailListAdapter != null && cache != null) {
            Intent intent = mMailListAdapter.getForwardIntent(cache);
            if (intent != null){
                startActivity(intent);
            }
        }
    }

    /**
     * Shows the add-email dialog through the activity's managed dialogs.
     */
    protected void doAddEmail()
    {
        getActivity().showDialog(DIALOG_ADD_EMAIL);
    }

    /**
     * Asks the mail app's sync service to sync, using Long.MAX_VALUE as the account path segment.
     * The intent is limited to that package.
     */
    protected void doRefreshMail(){
        Intent intent = new Intent("android.intent.action.SYNC", Uri.parse("content://mail/accounts/" + Long.MAX_VALUE));
        intent.setPackage("com.htc.android.mail");
        getActivity().startService(intent);
    }

    /**
     * Cancels any pending mail query first, so only the newest result reaches the adapter. The
     * query returns the four newest matches by _date; three are shown and a fourth brings up the
     * more row.
     */
    protected void startQueryMail() {
        mMailListQueryHandler.cancelOperation(MAIL_QUERY_TOKEN);
        HtcContactInfo tempContact = getContactInfo();
        if(null!= tempContact){
            Uri uri =  Constants.MAIL_CONTENT_URI.buildUpon().
                                appendQueryParameter("limit", limitQueyCount).
                                build();

            //Querying Mail
            mMailListQueryHandler.startQuery(MAIL_QUERY_TOKEN, null, uri,
                    Constants.MAIL_PROJECTIONS, mWhereClause, null,
                    "_date DESC");
        }
    }

    /**
     * Chooses a mail target by the number of addresses. More than one shows the pick dialog,
     * exactly one composes straight to that address, and none opens a blank mailto compose.
     */
    protected void doSendEmail(){
        try {
            HtcContactInfo tempContact = getContactInfo();
            int count = (null == tempContact) ? 0 : (tempContact.mEmailList.size());

            if(count>1){
                // more than one, show dialog to choose one
                getActivity().removeDialog(DIALOG_PICK_EMAIL);
                // removeDialog is called just before this, so the activity builds the pick dialog
                // afresh and its list reflects the current addresses.
                getActivity().showDialog(DIALOG_PICK_EMAIL);
            }else if(1 == count){
                HtcContactInfo.ContactInfoEntry entry = tempContact.mEmailList.get(0);
                String mDisplayName = tempContact.sDisplayName;
                // With a display name, the address is wrapped by
                // MailUtils.getWellFormedEmailAddress; without one, the bare address is used.
                // Either way it is percent-encoded into the mailto URI.
                mDisplayName = (null == mDisplayName) ? "" : mDisplayName;
                if(!TextUtils.isEmpty(mDisplayName)){
                    mDisplayName =  MailUtils.getWellFormedEmailAddress(mDisplayName, entry.mData);
                }else {
                    mDisplayName = entry.mData;
                }
                String url = String.format("mailto:%s", Uri.encode(mDisplayName));
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startActivity(intent);
            }else {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                startActivity(intent);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "doSendEmail - Database column not found: " + e.toString(), e);
        }
    }

    /**
     * Refreshes an unknown contact's default number, then rebuilds mUri as the call-log-with-photo
     * URI limited to four rows. For known contacts mNumber is left unchanged.
     */
    private  void prepareQueryParameters() {
        if (CONTACT_TYPE_UNKNOWN == mContactType
                || CONTACT_TYPE_ADDRESS_UNKNOWN == mContactType) {
            HtcContactInfoUnknown tmpContactInfo = getUnknownContactInfo();
            if ( null != tmpContactInfo ) {
                mNumber = tmpContactInfo.getDefaultPhoneNumber();
                if ( DEBUG ) Log.d("OpenSense", "mNumber assign value:" + mNumber);
            }
        }

        mUri = ExtCallLog.Calls.CONTENT_URI_WITH_PHOTO;
        mUri = mUri.buildUpon().
                    appendQueryParameter("limit", limitQueyCount).
                    build();
    }

    /**
     * Builds the call-type clause. For unknown contacts it starts with " AND " because it is
     * appended right after the number match; for others it has no joiner and startCallLogQuery
     * adds one. Example: the incoming filter for an unknown contact gives " AND type = 1".
     */
    private String callTypeSelectionString(int calleType) {
        StringBuilder calleTypeSelection = new StringBuilder();
        if (CONTACT_TYPE_UNKNOWN == mContactType
                || CONTACT_TYPE_ADDRESS_UNKNOWN == mContactType) {
            calleTypeSelection.append(" AND ");
        }
        calleTypeSelection.append(Calls.TYPE + " = " + calleType);
        return calleTypeSelection.toString();
    }

    /**
     * Starts an asynchronous call-log query after cancelling any pending one. Unknown contacts
     * match by presentation or by PHONE_NUMBERS_EQUAL on mNumber, and known contacts match
     * contact_id. Only CALL_LOG_ALL and unknown filter values refresh mUri here; the filtered
     * types reuse mUri from an earlier prepareQueryParameters.
     */
    private void startCallLogQuery() {
        String calleTypeSelection = "";
        String Projection[] = {};

        switch (mCallLogType) {
        case CALL_LOG_ALL:
            prepareQueryParameters();
            break;
        case CALL_LOG_INCOMING:
            calleTypeSelection = callTypeSelectionString(Calls.INCOMING_TYPE);
            break;
        case CALL_LOG_OUTGOING:
            calleTypeSelection = callTypeSelectionString(Calls.OUTGOING_TYPE);
            break;
        case CALL_LOG_MISSED:
            calleTypeSelection = callTypeSelectionString(Calls.MISSED_TYPE);
            break;
        default:
            prepareQueryParameters();
            break;
        }
        Activity activity = getActivity();
        if (CONTACT_TYPE_UNKNOWN == mContactType
                || CONTACT_TYPE_ADDRESS_UNKNOWN == mContactType) {
            StringBuilder selection = new StringBuilder();
            // A withheld presentation is matched on the stored presentation value alone, and the
            // call-type clause is not added.
            if(Calls.PRESENTATION_RESTRICTED == mPresentation
                    || Calls.PRESENTATION_UNKNOWN == mPresentation
                    || Calls.PRESENTATION_PAYPHONE == mPresentation ) {
                selection.append(Calls.NUMBER_PRESENTATION);
                selection.append("=" + mPresentation);
            } else {
                // Example: mNumber 5551234 with the missed filter gives
                // PHONE_NUMBERS_EQUAL(number,'5551234') AND type = 3, with sqlEscapeString
                // supplying the quotes. With an empty number the selection stays an empty string.
                if (!TextUtils.isEmpty(mNumber)) {
                    selection.append("PHONE_NUMBERS_EQUAL(");
                    selection.append(Calls.NUMBER);
                    selection.append(",");
                    selection.append(DatabaseUtils.sqlEscapeString(mNumber));
                    selection.append(")");
                    selection.append(calleTypeSelection);
                }
            }
            synchronized (mCursorLock) {
                // Unknown contacts use CALLS_PROJECTION and known contacts use
                // CALLS_PHONES_PROJECTION. The fixed column positions in bindView, such as 13 and
                // 15, depend on which one was used.
                Projection = CallLogUtils.Projection.CALLS_PROJECTION;
                mCallLogQueryHandler.cancelOperation(CALL_LOG_QUERY_TOKEN);
                mCallLogQueryHandler.startQuery(CALL_LOG_QUERY_TOKEN, null, mUri,
                    Projection, selection.toString(), null, Calls.DEFAULT_SORT_ORDER);
            }
        } else {
            HtcContactInfo info = getContactInfo();
            if (null != info) {
                StringBuilder selection = new StringBuilder();
                selection.append("contact_id");
                selection.append("=");
                selection.append(info.id);
                if (!TextUtils.isEmpty(calleTypeSelection)) {
                    // Example: contact 42 with the incoming filter gives contact_id=42 AND type =
                    // 1. The " AND " is added here because the clause from callTypeSelectionString
                    // has none for known contacts.
                    if (calleTypeSelection.indexOf(" AND ") != 0) {
                        selection.append(" AND ");
                    }
                    selection.append(calleTypeSelection);
                }
                synchronized (mCursorLock) {
                    Projection = CallLogUtils.Projection.CALLS_PHONES_PROJECTION;
                    mCallLogQueryHandler.cancelOperation(CALL_LOG_QUERY_TOKEN);
                    mCallLogQueryHandler.startQuery(CALL_LOG_QUERY_TOKEN, null,
                            mUri, Projection, selection.toString(), null,
                            Calls.DEFAULT_SORT_ORDER);
                }
            }
        }
    }

    /**
     * Marks this contact's unseen missed calls as seen by writing new = 0 asynchronously. The
     * where clause starts as type=3 AND new=1. Unknown contacts add number=? bound to mNumber;
     * others add raw_contact_id IN (...), so raw ids "5,9" give raw_contact_id IN (5,9). Nothing
     * is written when the number or the id list is missing.
     */
    private void resetNewCallsFlag() {
        ContentValues values = new ContentValues(1);
        values.put(Calls.NEW, "0");
        StringBuilder where = new StringBuilder(Calls.TYPE + "=");
        where.append(Calls.MISSED_TYPE);
        where.append(" AND " + Calls.NEW + "=1");
        if (CONTACT_TYPE_UNKNOWN == mContactType
                || CONTACT_TYPE_ADDRESS_UNKNOWN == mContactType) {
            if (null != mNumber) {
                where.append(" AND ");
                where.append(Calls.NUMBER + "=?");
                mCallLogQueryHandler.startUpdate(CALL_LOG_UPDATE_TOKEN, null,
                        Calls.CONTENT_URI, values, where.toString(),
                        new String[] { mNumber });
            }

        } else {
            HtcContactInfo info = getContactInfo();
            if (null != info) {
                String sRawIds = info.getRawContactIdsString();
                if (!TextUtils.isEmpty(sRawIds)) {
                    where.append(" AND ");
                    where.append("raw_contact_id" + " IN ");
                    where.append('(');
                    where.append(sRawIds);
                    where.append(')');
                    mCallLogQueryHandler.startUpdate(CALL_LOG_UPDATE_TOKEN,
                            null, Calls.CONTENT_URI, values, where.toString(),
                            null);
                }
            }
        }
    }

    /**
     * When the adapter is absent, creates it without attaching c. Otherwise swaps c in through
     * changeCursor, which closes the old cursor.
     */
    protected void setMailListAdapter(Cursor c) {
        if (null == mMailListAdapter) {
            mMailListAdapter = new MailListAdapter(mAppContext);
        } else {
            mMailListAdapter.changeCursor(c);
        }
    }

    /**
     * Adds only Save to contacts and Link. onPrepareOptionsMenu decides their visibility each time
     * the menu opens.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflate) {
        menu.add(0, MENU_SAVE_TO_CONTACTS, 0,
                    R.string.addContact_description)
                .setIcon(0);
        menu.add(0, MENU_LINK, 0, R.string.htc_menu_link);
    }

    /**
     * Falls back to the unknown-contact info when no regular contact info exists, so an unknown
     * number can still be saved.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        HtcContactInfoBase tempContactInfo = getContactInfo();

        HtcContactInfoUnknown unknownContcatInfo = null;
        if (CONTACT_TYPE_UNKNOWN == mContactType
                || CONTACT_TYPE_ADDRESS_UNKNOWN == mContactType) {
            unknownContcatInfo = getUnknownContactInfo();
        }

        if (tempContactInfo == null && unknownContcatInfo != null)
        {
            tempContactInfo = unknownContcatInfo;
        }

        MenuItem item;

        // Save is shown only for an unknown-type contact with at least one number entry whose data
        // is non-null, and only when the contact's number type is not a special type.
        item = menu.findItem(MENU_SAVE_TO_CONTACTS);
        if (item != null) {
            if (tempContactInfo != null && tempContactInfo.isUnknownType()) {
                item.setVisible(false);

                if(tempContactInfo.mNumberList!=null){
                    for (int i = 0; i <tempContactInfo.mNumberList.size(); i++) {
                        HtcContactInfo.ContactInfoEntry contactinfo = tempContactInfo.mNumberList.get(i);
                        if(contactinfo.mData != null &&
                                !PhoneUtils.isSpecialPhoneNumberType(tempContactInfo.getNumberType())){
                            item.setVisible(true);
                            break;
                        }
                    }
                }
            } else {
                item.setVisible(false);
            }
        }

        boolean isWritable = (tempContactInfo != null && tempContactInfo.isWritable());

        // Edit is shown only for a writable contact. findItem returns null when the menu holds no
        // such item, and then nothing changes.
        item = menu.findItem(MENU_EDIT);
        if (item != null) {
            item.setVisible(isWritable);
        }

        item = menu.findItem(MENU_LINK);
        if (item != null) {
            item.setVisible(LinkUtils.isLinkableContactCard(getContactInfo()));
        }
    }

    /**
     * Chooses the menu by the long-pressed row's tag: call rows and mail rows get their own menus,
     * and any other tag gets none. The contact falls back to the unknown-contact info, as in
     * onPrepareOptionsMenu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfoIn) {
        AdapterView.AdapterContextMenuInfo menuInfo;
        try {
            menuInfo = (AdapterView.AdapterContextMenuInfo) menuInfoIn;
        } catch (ClassCastException e) {
            Log.e(TAG, "bad menuInfoIn", e);
            return;
        }

        HtcContactInfoBase tmpContactInfo = getContactInfo();

        HtcContactInfoUnknown unknownContcatInfo = null;
        if (CONTACT_TYPE_UNKNOWN == mContactType
                || CONTACT_TYPE_ADDRESS_UNKNOWN == mContactType) {
            unknownContcatInfo = getUnknownContactInfo();
        }

        if (tmpContactInfo == null && unknownContcatInfo != null)
        {
            tmpContactInfo = unknownContcatInfo;
        }

        if (menuInfo.targetView.getTag() instanceof CallLogListItemCache ){
            createContextMenuForCallHistory(menu, view, menuInfo, tmpContactInfo);
        } else if (menuInfo.targetView.getTag() instanceof MailListItemCache ){
            createContextMenuForMail(menu, view, menuInfo);
        }

    }
    /**
     * Titles the menu with the subject, or with the unknown-contact string when the subject is
     * empty. Read rows offer Mark unread and unread rows offer Mark read; drafts get no reply or
     * forward items.
     */
    protected void createContextMenuForMail(ContextMenu menu,View view, AdapterView.AdapterContextMenuInfo menuInfo){
        MailListItemCache itemcache = (MailListItemCache) menuInfo.targetView
                .getTag();

        String name = itemcache.subject;
        if (!TextUtils.isEmpty(name)) {
            menu.setHeaderTitle(name);
        } else {
            menu.setHeaderTitle(R.string.unknown_contacts);
        }

        menu.add(0, CONTEXT_MENU_OEPN, 0, getString(R.string.va_open));
        menu.add(0, CONTEXT_MENU_DELETE, 0, getString(R.string.va_delete));
        if (true == isRead(itemcache))
            menu.add(0, CONTEXT_MENU_MARK_UNREAD, 0,
                    getString(R.string.mark_unread));
        else
            menu.add(0, CONTEXT_MENU_MARK_READ, 0,
                    getString(R.string.mark_read));
        if (!isDraft(itemcache)) {
            menu.add(0, CONTEXT_MENU_REPLY, 0, getString(R.string.va_reply));
            menu.add(0, CONTEXT_MENU_REPLY_ALL, 0, getString(R.string.reply_mail_all));
            menu.add(0, CONTEXT_MENU_FORWARD, 0, getString(R.string.va_forward));
        }
    }

    /**
     * Titles the menu with the contact's name for unknown contacts or for rows without a number,
     * otherwise with the row's phone name, and falls back to the number. Edit-before-call and Send
     * message use id 0 and carry their own intents, so onContextItemSelected does not handle them.
     */
    protected void createContextMenuForCallHistory(ContextMenu menu,View view, AdapterView.AdapterContextMenuInfo menuInfo,HtcContactInfoBase tmpContactInfo){
        CallLogListItemCache itemcache = (CallLogListItemCache) menuInfo.targetView
                        .getTag();
        // The primary text is what bindView displayed: a formatted number, a presentation label or
        // a caller name.
        String number = itemcache.mListItem2LineText.getPrimaryText();
        String name = null;
        if(CONTACT_TYPE_UNKNOWN==mContactType ||CONTACT_TYPE_ADDRESS_UNKNOWN==mContactType
                || TextUtils.isEmpty(number)){
            if(tmpContactInfo != null)
            name = tmpContactInfo.fullName;
        }else{
            name = itemcache.phone_name;
        }

        if(TextUtils.isEmpty(name))
        name = number;

        menu.setHeaderTitle(name);

        if(tmpContactInfo != null){
            if((!PhoneUtils.isSpecialPhoneNumberType(tmpContactInfo.getNumberType()))){
                Intent editB4CallIntent = DialUtils.createEditBeforeCallIntent(number);
                menu.add(0, 0, 0, R.string.htc_RecentCallPage_EditB4Call).setIntent(editB4CallIntent);
                menu.add(0, 0, 0,R.string.htc_RecentCallPage_SendMsg).setIntent(
                                new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                        "sms", number, null)));
            }
        }

        menu.add(0, CONTEXT_MENU_ITEM_DELETE, 0, R.string.delete_from_recent_call);

        if(FeatureUtil.isIPDialEnable()){
            // The order argument equals the id, so these optional items sort after the items added
            // with order 0.
            menu.add(0, CONTEXT_MENU_ITEM_IP_DIAL, CONTEXT_MENU_ITEM_IP_DIAL,
                    R.string.htc_ip_dial);
        }
        if(FeatureUtil.isAddNumberToCallEnable()){
            menu.add(0, CONTEXT_MENU_ITEM_ADD_NUMBER_TO_CALL, CONTEXT_MENU_ITEM_ADD_NUMBER_TO_CALL,
                    R.string.menu_add_number_to_call);
        }
    }

    /**
     * The save dialog currently on screen. It is cleared on cancel and after a button click.
     */
    private Dialog mSaveToCotnactDialog;
    /**
     * Shows a dialog with the number and two buttons, which share a DialogClickListener that
     * starts the insert or the update screen for that number.
     */
    void addToContact( String number )
    {
        View handlerView = getActivity().getLayoutInflater().inflate( R.layout.specific_contacts_proj_htc_save_phone_dlg, null );
        View.OnClickListener listener = new DialogClickListener( number );
        
        HtcListItem1LineCenteredText mHtcListItem1LineCenteredText = (HtcListItem1LineCenteredText)handlerView.findViewById( R.id.number );
        mHtcListItem1LineCenteredText.setText( number);
        mHtcListItem1LineCenteredText.setGravityCenterHorizontal(true);
        HtcRimButton savenewbutton = (HtcRimButton )handlerView.findViewById( R.id.saveTo_new_button );
        savenewbutton.setOnClickListener( listener );
        HtcRimButton saveexistbutton = (HtcRimButton )handlerView.findViewById( R.id.saveTo_exist_button );
        saveexistbutton.setOnClickListener( listener );
        
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.addContact_description);
        builder.setView( handlerView );
        builder.setCancelable( true );
		builder.setInverseBackgroundForced(true);
        builder.setOnCancelListener( new DialogInterface.OnCancelListener(){
            public void onCancel( DialogInterface dialog ) 
            {
                dialog.dismiss();
                mSaveToCotnactDialog = null;
            }
        } );
        mSaveToCotnactDialog = builder.create();
        mSaveToCotnactDialog.show();
        
        if (DEBUG) Log.d(TAG,"addToContact: "+number);
    }    
    
    /**
     * Tells the two buttons apart by view id. Both start the contact screen with
     * SAVE_UNKNOWN_CONTACT, so onActivityResult can reopen the saved contact, and then the dialog
     * closes.
     */
    class DialogClickListener implements View.OnClickListener 
    {
        String number;
        public DialogClickListener( String num )
        {
            number = num;
        }
        @Override
        public void onClick( View v ) 
        {
            Intent actionIntent = null;
            int viewId = v.getId();
            if ( viewId == R.id.saveTo_new_button ) {
                actionIntent = HtcContactsContract.Intents.createInsertNumberIntent( number);
                ContactsUtils.setHtcContactsPackage( actionIntent );
                startActivityForResult(actionIntent, SAVE_UNKNOWN_CONTACT);
            } else if ( viewId == R.id.saveTo_exist_button ) {
                actionIntent = HtcContactsContract.Intents.createUpdateNumberIntent( number );
                ContactsUtils.setHtcContactsPackage( actionIntent );
                startActivityForResult(actionIntent, SAVE_UNKNOWN_CONTACT);
            }
            if( null != mSaveToCotnactDialog ) {
                mSaveToCotnactDialog.dismiss();
            }
            mSaveToCotnactDialog = null;
        }
    }

    /**
     * Save uses mNumber, which prepareQueryParameters fills for unknown contacts. Link hands the
     * contact to the link screen. Handled ids return true; others go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_SAVE_TO_CONTACTS:
            Log.i("ANALYTIC_HtcContacts", "[ContactDetailCommunicationFragment]Save to contacts");
            addToContact(mNumber);
            break;
        case MENU_EDIT:
            Log.i("ANALYTIC_HtcContacts", "[ContactDetailCommunicationFragment]Edit contact");
            Intent intent = getEditIntent();
            if (null != intent) {
                startActivity(intent);
            }
            break;
        case MENU_LINK:
            HtcContactInfo info = getContactInfo();
            Log.i("ANALYTIC_HtcContacts", "[ContactDetailCommunicationFragment]Link contact");
            ContactsUtils.goToLinkScreen(this, info);
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Accepts only ids from COMMON_MENU_BASE to COMMON_MENU_BASE + 100, so selections from other
     * menus return false here. Mail actions read the tag as a MailListItemCache and call actions
     * cast it to CallLogListItemCache; the mail helpers ignore a null cache.
     */
    @Override
	public boolean onContextItemSelected(MenuItem item) {
        if (item != null && (COMMON_MENU_BASE <= item.getItemId() && item.getItemId() <= (COMMON_MENU_BASE+100))){
            AdapterView.AdapterContextMenuInfo menuInfo;
            try {
                menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            } catch (ClassCastException e) {
                Log.e(TAG, "bad menuInfoIn", e);
                return false;
            }
            MailListItemCache mcursor = null;
            if (menuInfo.targetView.getTag() instanceof MailListItemCache ){
                mcursor = (MailListItemCache) menuInfo.targetView.getTag();
            }

            switch (item.getItemId()) {
                case CONTEXT_MENU_ITEM_DELETE:
                    // The call's row ID comes from the pressed row. After a successful delete the
                    // call log is queried again, so the list drops the row.
                    long tmpId = ((CallLogListItemCache) menuInfo.targetView.getTag()).callId;
                    int deleteRow =  getActivity().getContentResolver().delete(
                            Calls.CONTENT_URI, "calls._id=" + tmpId, null);
                    if(deleteRow > 0){
                        startCallLogQuery();
                    }
                    return true;
                case CONTEXT_MENU_ITEM_IP_DIAL:
                    // The host activity must be a BaseMainActivity. With saved IP prefixes, the
                    // raw number opens for editing with a prefix; with none, the prefix editor
                    // opens instead.
                    IpDialUtils ipDials = ((BaseMainActivity)getActivity()).getIpDialUtils();
                    if( ipDials!= null){
                        if(ipDials.getIpDialItemCount() > 0 ){
                            // mRecentCallCursor is non-null once a call-log query has completed.
                            if( mRecentCallCursor != null ){
                                String tmpNumber = ((CallLogListItemCache) menuInfo.targetView.getTag()).rawNumber;
                                ipDials.editNumberWithIpDialPrefix(getActivity(), tmpNumber);
                            }
                        }else{
                            ipDials.launchEditIPDialActivity(getActivity());
                        }
                    }
                    break;
                case CONTEXT_MENU_DELETE:
                    doDeleteEmail(mcursor);
                    break;
                case CONTEXT_MENU_OEPN:
                    doOpenEmail(mcursor);
                    break;
                case CONTEXT_MENU_MOVE_TO:
                    doMoveTo(mcursor);
                    break;
                case CONTEXT_MENU_FLAG_THIS_MESSAGE:
                    doFlagMessage(mcursor, true);
                    break;
                case CONTEXT_MENU_MARK_UNREAD:
                    doMarkEmail(mcursor, false);
                    break;
                case CONTEXT_MENU_REPLY:
                    doReply(mcursor);
                    break;
                case CONTEXT_MENU_REPLY_ALL:
                    doReplyAll(mcursor);
                    break;
                case CONTEXT_MENU_FORWARD:
                    doForward(mcursor);
                    break;
                case CONTEXT_MENU_MARK_READ:
                    doMarkEmail(mcursor, true);
                    break;
                case CONTEXT_MENU_CLEAN_FLAG:
                    doFlagMessage(mcursor, false);
                    break;
                case CONTEXT_MENU_ITEM_ADD_NUMBER_TO_CALL:
                    if(mRecentCallCursor != null){
                        String mtmpNumber = ((CallLogListItemCache) menuInfo.targetView.getTag()).rawNumber;
                        if ( !TextUtils.isEmpty(mtmpNumber) ) {
                            PhoneUtils.showEditNumberWithDialPrefixDialog(getActivity(), mtmpNumber);
                        }
                    }
                    break;
                default:
                    break;
            }
            // Apart from the call delete, handled items still return the superclass result instead
            // of true.
            return super.onContextItemSelected(item);
        }
        else if (DEBUG)
            Log.d(TAG, "Warning, the context menu id:" + (item==null?0:item.getItemId()) + "is from other instance, so return!");
        return false;
    }

    /**
     * Builds a privileged call intent for the row's number and adds caller data to it. Nothing
     * happens unless FeatureUtil.isEmergencyClickable allows the number in the current
     * emergency-mode state. The intent then goes, checked in this order, to edit-before-call, a
     * video call, or ContactsUtils.makePhoneCall.
     */
    private void callEntry(CallLogListItemCache cache) {
        String number = cache.number;
        Intent intent = new Intent(Intent.ACTION_CALL_PRIVILEGED, Uri.fromParts(
                "tel", number, null));

        // EM mode
        if( FeatureUtil.isEmergencyClickable (number ,mEnterEmergencyMode))
        {
                if ((CONTACT_TYPE_UNKNOWN == mContactType)
                        || (CONTACT_TYPE_ADDRESS_UNKNOWN == mContactType)) {
                    // For unknown contacts, the legacy People phone rows under mContactId are
                    // searched for this number. A match replaces the tel: data with that phone
                    // row's URI. The search is skipped for managed users.
                    final String selection = "number" + "=?";
                    final Uri phoneUrl = Uri.withAppendedPath(
                            ContentUris.withAppendedId(
                                    Contacts.People.CONTENT_URI, mContactId),
                            Contacts.People.Phones.CONTENT_DIRECTORY);
                    if (!ContactsUtils.isManagedUser(mAppContext)) {
                        Cursor c = getActivity().getContentResolver().query(phoneUrl,
                                new String[] {
                                    "_id"}, selection,
                                new String[] {number}, null);

                        if (c != null) {
                            if (c.moveToFirst()) {
                                long phoneId = c.getLong(0);
                                intent = new Intent(Intent.ACTION_CALL_PRIVILEGED,
                                        ContentUris.withAppendedId(phoneUrl, phoneId));
                            }
                            c.close();
                        }
                    }
                    // With either name-ID flag on, the row's caller name is sent along as "cname".
                    if((isSprintNameIDEnable() || isATTNameIDEnable()) && !TextUtils.isEmpty(cache.cName))
                    {
                        // put cname into intent
                        intent.putExtra("cname", cache.cName);
                    }
                } else {
                    HtcContactInfo info = getContactInfo();
                    if (null != info) {
                        // Both name extras use the key "name", so a non-empty display name
                        // replaces the full name.
                        intent.putExtra("personId", String.valueOf(info.id));
                        if(!TextUtils.isEmpty(info.fullName)) {
                            intent.putExtra("name", info.fullName);
                        }
                        if(!TextUtils.isEmpty(info.sDisplayName)) {
                            intent.putExtra("name", info.sDisplayName);
                        }
                        if(info.hasPhoto()) {
                            intent.putExtra("hasPhoto", info.hasPhoto());
                        }
                        intent.putExtra("numberType", info.getNumberType());
                        if(!TextUtils.isEmpty(info.cName)) {
                            intent.putExtra("cname", info.cName);
                        }
                    }
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.putExtra("iscalllog", true);
            // With VoLTE video on and the EAB behaviour flag off, the row opens edit-before-call
            // instead of dialing. An empty number falls back to the scheme-specific part of the
            // intent data.
            if(!(FeatureUtil.isVzWEABBehavior()) && FeatureUtil.isVoLTE_VT_enable()){
                String telnum = number;
                if(TextUtils.isEmpty(number)) {
                    telnum = intent.getData().getSchemeSpecificPart();
                }
                Intent editB4CallIntent = DialUtils.createEditBeforeCallIntent(telnum);
                if (null != editB4CallIntent) {
                    startActivity(editB4CallIntent);
                }
            }
            else if( 2 == cache.bearerType && FeatureUtil.isVoLTE_VT_enable()
                    && (FeatureUtil.isNewVoLTECallLogUI() || FeatureUtil.isCMCCVoLTE()))
            {
                // Rows with bearer 2 are redialed as video calls. The unknown-contact info is used
                // only for CONTACT_TYPE_UNKNOWN, and no call starts when the info is null.
                HtcContactInfoBase tmpContactInfo = null;
                if(CONTACT_TYPE_UNKNOWN == mContactType)
                {
                    tmpContactInfo= (HtcContactInfoBase)getUnknownContactInfo();
                }
                else
                {
                    tmpContactInfo= getContactInfo();
                }
                if(cache != null && tmpContactInfo != null){
                    startVideoCall(cache, tmpContactInfo);
                }
            }
            else {
                ContactsUtils.makePhoneCall(getActivity(), intent);
            }
            if (DEBUG) Log.d(TAG, "[ATS][com.htc.contacts][press_call][successful]");
        }
    }
    /**
     * Passes the row's number, presentation and caller number type, together with the contact's
     * id, display name, photo flag, name and the current provisioning state, to
     * ContactsUtils.makeVideoCall.
     */
    private void startVideoCall(CallLogListItemCache cache, HtcContactInfoBase tmpContactInfo){
        String number = cache.number;
        int presentation = cache.mPresentation;
        long id = tmpContactInfo.id;
        String displayName = tmpContactInfo.sDisplayName;
        boolean hasPhoto = tmpContactInfo.hasPhoto();
        String cName = tmpContactInfo.cName;

        int callerNumberType = cache.mCallerNumberType;
        ContactsUtils.makeVideoCall(number, presentation, id, displayName, hasPhoto, cName,
                callerNumberType, isVideoCallProvisioned(), mAppContext);
    }

    /**
     * Routes a click by the row's tag. Mail rows open the mail, call rows place a call unless the
     * contact is address-unknown, and message and voicemail rows open their apps. The more rows,
     * tagged with their label strings, open the full call history or mail list.
     */
    @Override
    protected void onListItemClick(HtcListView l, View v, int position, long id) {
        Object obj = v.getTag();
        if(obj != null){
            if(obj instanceof MailListItemCache){
                Intent intent = mMailListAdapter.getOpenMailIntent((MailListItemCache)obj);
                if (intent != null){
                    startActivity(intent);
                }
            }else if(obj instanceof CallLogListItemCache){
                boolean isRecrntTab = true;
                if(CONTACT_TYPE_ADDRESS_UNKNOWN == mContactType) {
                    isRecrntTab = false;
                }
                if(isRecrntTab){
                    // Makes the next call-log refresh wait 240 ms; see onDetailInfoInit.
                    mNeedDelay = true;
                    callEntry((CallLogListItemCache)obj);
                }
            } else if (obj instanceof MessageItemCache) {
                messageItemClicked((MessageItemCache) obj);
            } else if (obj instanceof VVMItemCache) {
                launchVVM((VVMItemCache) obj);
            } else if(obj instanceof String){
                final String viewAllCall = getResources().getString(R.string.more_call);
                final String viewAllEmail =getResources().getString(R.string.more_mail);
                if(obj.equals(viewAllCall)){
                    // Uses the regular contact info when present, otherwise the unknown-contact
                    // info.
                    Intent intent = ContactsUtils.getViewIndependentCallHistoryIntent(getContactInfo() != null ? getContactInfo() : getUnknownContactInfo());
                    startActivity(intent);
                }else if(obj.equals(viewAllEmail)){
                    Intent mIntent = ContactsUtils.getViewIndependentMailIntent(getContactInfo() != null ? getContactInfo() : getUnknownContactInfo());
                    startActivity(mIntent);
                }
            }
        }
    }

    /**
     * Looks up the caller name off the UI thread. The row is held weakly and updated only when a
     * non-empty name comes back and the row still exists and still shows the looked-up number.
     */
    class updateDisplayNameTask extends AsyncTask<String, Void, String> {
        private final WeakReference<HtcListItem2LineTextIcon> DisplayNameReference;
        private final int type;
        private final String nm;
        private final Context ctx;

        public updateDisplayNameTask(HtcListItem2LineTextIcon list_item, Context context, String number, int numberType) {
            DisplayNameReference = new WeakReference<HtcListItem2LineTextIcon>(list_item);
            ctx = context;
            nm = number;
            type = numberType;
        }

        @Override
        protected String doInBackground(String... params){
            Log.d(TAG, "doInBackground ... ");
            // Runs on a worker thread. A null lookup returns an empty name, and onPostExecute
            // ignores that.
            EcidContact ec = EcidContact.doLookup(ctx,nm, type);
            String cName = "";
            if(ec != null) {
                cName = ec.getDisplayName();
            }
            return cName;
        }

        @Override
        protected void onPostExecute(String string) {
            Log.d(TAG, "onPostExecute ... ");
            if (DisplayNameReference != null&&!TextUtils.isEmpty(string)) {
                HtcListItem2LineTextIcon item = DisplayNameReference.get();
                if (item != null && !TextUtils.isEmpty(string)
                        && TextUtils.equals(nm, item.getPrimaryText()))
                    item.setPrimaryText(string);
            }
       }
    }

    /**
     * With city info enabled, the primary stamp shows the city and the secondary combines date and
     * time. Otherwise the primary shows the relative date and the secondary the time, each set to
     * "" when empty so a recycled row loses its old text. RCS icons are applied afterward in both
     * cases.
     */
    private void setupTimeViews(CallLogListItemCache views, long date) {
        String dateString = getDateString(date);
        String timeString = getTimeString(date);

        if(FeatureUtil.isCityIdInfoEnabled()){
            setupDateViewsIfCityId(views, date);
            setupCityView(views, views.mCityId, views.number);
        }else{
            if (!TextUtils.isEmpty(dateString)) {
                views.mListItem2LineStamp.setPrimaryText(ResourcesUtils
                        .getIfInAllCapsLocale(mAppContext, dateString));
            } else {
                views.mListItem2LineStamp.setPrimaryText("");
            }

            if (!TextUtils.isEmpty(timeString)) {
                views.mListItem2LineStamp.setSecondaryText(ResourcesUtils
                        .getIfInAllCapsLocale(mAppContext, timeString));
            } else {
                views.mListItem2LineStamp.setSecondaryText("");
            }
        }
        rcsForCallHistory(views);
    }

    /**
     * With city info on and outside China, returns a time-or-relative-date string; in every other
     * case, a relative date string.
     */
    public String getDateString(long date) {
        String dateString = null;
        if (FeatureUtil.isCityIdInfoEnabled()) {
            if (!FeatureUtil.isChina()) {
                dateString = TimeUtils.getTimeOrRelativeDateStringUsingSystemFormat(getActivity(), date, false);
            } else {
                dateString = TimeUtils.getRelativeDateStringUsingSystemFormat(getActivity(), date, false);
            }
        } else {
            dateString = TimeUtils.getRelativeDateStringUsingSystemFormat(getActivity(), date, false);
        }
        return dateString;
    }

    public String getTimeString(long date) {
        return TimeUtils.getTimeStringUsingSystemFormat(getActivity(), date, false);
    }

    /**
     * Fills only the secondary stamp. Outside China it shows the date, or the time when there is
     * no date. In China it joins both, so "Yesterday" and "9:30" give "Yesterday 9:30". With
     * neither, the line is made invisible.
     */
    private void setupDateViewsIfCityId(CallLogListItemCache cache, long date) {
        boolean hasDate = false;
        boolean hasTime = false;
        String primaryString = null;
        String dateString = getDateString(date);
        String timeString = getTimeString(date);

        if (!TextUtils.isEmpty(dateString)) {
            hasDate = true;
        }
        if (!TextUtils.isEmpty(timeString)) {
            hasTime = true;
        }
        if (!FeatureUtil.isChina()) {
            /* for multiple country*/
            if(hasDate) {
                primaryString = ResourcesUtils.getIfInAllCapsLocale(mAppContext, dateString);
            } else if(hasTime) {
                primaryString = ResourcesUtils.getIfInAllCapsLocale(mAppContext, timeString);
            }
        } else {
           if(hasDate) {
           primaryString = ResourcesUtils.getIfInAllCapsLocale(mAppContext, dateString);
           }
           if(hasTime) {
               if (!TextUtils.isEmpty(primaryString)) {
                   primaryString = primaryString + " " + ResourcesUtils.getIfInAllCapsLocale(mAppContext, timeString);
               } else {
                   primaryString = ResourcesUtils.getIfInAllCapsLocale(mAppContext, timeString);
               }
            }
        }
        if (!TextUtils.isEmpty(primaryString)) {
            cache.mListItem2LineStamp.setSecondaryTextVisibility(View.VISIBLE);
            cache.mListItem2LineStamp.setSecondaryText(primaryString);
        } else {
            cache.mListItem2LineStamp.setSecondaryTextVisibility(View.INVISIBLE);
        }
    }
    /**
     * An empty city id clears the primary stamp, so a recycled row shows no old city.
     */
    private void setupCityView(CallLogListItemCache cache, String cityId, String number) {
        if (cache != null) {
            if (TextUtils.isEmpty(cityId)) {
                cache.mListItem2LineStamp.setPrimaryText("");
            } else {
                cache.mListItem2LineStamp.setPrimaryText(ResourcesUtils.getIfInAllCapsLocale(mAppContext, cityId));
            }

        }
    }
    /**
     * Recomputes the stamps of every cached row from its stored date. Called on tab resume and by
     * the time, date, format, zone and locale receivers.
     */
    private void updateTimeString() {
        if ( mCacheList != null ) {
            for ( CallLogListItemCache entry : mCacheList ) {
                setupTimeViews(entry, entry.date);
            }
        }
    }

    /**
     * Registered with the shared-app permission, so only senders holding that permission can
     * deliver the unread-count update.
     */
    private void registerThreadCountChangeReceiver() {
        IntentFilter threadCountChangeIntentFilter = new IntentFilter("com.htc.contacts.action.ThreadCountUpdate");
        getActivity().registerReceiver(mThreadCountChangeListener ,threadCountChangeIntentFilter, "com.htc.permission.APP_SHARED",null);
    }

    private void unregisterThreadCountChangeReceiver() {
        getActivity().unregisterReceiver(mThreadCountChangeListener);
    }

    /**
     * Registers six receivers, one per action. unregisterDateTimeLocaleChangeReceiver must remove
     * the same six, because the platform throws when a receiver that is not registered is
     * unregistered.
     */
    private void registerDateTimeLocaleChangeReceiver() {
        IntentFilter timeFormatChangeIntentFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        getActivity().registerReceiver(mIntentReceiverForTimeFormatChange, timeFormatChangeIntentFilter);
        IntentFilter timeZoneChangeIntentFilter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
        getActivity().registerReceiver(mIntentReceiverForTimeZoneChange, timeZoneChangeIntentFilter);
        IntentFilter dateFormatChangeIntentFilter = new IntentFilter("com.htc.intent.action.TIMEFORMAT_CHANGED");
        getActivity().registerReceiver(mIntentReceiverForDateFormatChange, dateFormatChangeIntentFilter, "com.htc.permission.APP_PLATFORM", null);
        IntentFilter dateChangeIntentFilter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
        getActivity().registerReceiver(mIntentReceiverForDateChange, dateChangeIntentFilter);
        IntentFilter localeChangeIntentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        getActivity().registerReceiver(mIntentReceiverForLocaleChange, localeChangeIntentFilter);
        IntentFilter emergencyModeChangeIntentFilter = new IntentFilter("android.intent.action.EMERGENCY_CALLBACK_MODE_CHANGED");
        getActivity().registerReceiver(mIntentReceiverForEmergencyMode, emergencyModeChangeIntentFilter);
    }

    private void unregisterDateTimeLocaleChangeReceiver() {
        getActivity().unregisterReceiver(mIntentReceiverForTimeFormatChange);
        getActivity().unregisterReceiver(mIntentReceiverForTimeZoneChange);
        getActivity().unregisterReceiver(mIntentReceiverForDateFormatChange);
        getActivity().unregisterReceiver(mIntentReceiverForDateChange);
        getActivity().unregisterReceiver(mIntentReceiverForLocaleChange);
        getActivity().unregisterReceiver(mIntentReceiverForEmergencyMode);
    }

    /**
     * Open the editor to add or edit contact info.
     */
    protected Intent getEditIntent() {
		HtcContactInfo info = getContactInfo();
		if (info == null) {
			return null;
		}
		long contactId = info.id;
		// Builds the contacts authority URI plus /contacts/<id> from the contact's id.
		Uri contactUri = Uri.parse(ContactsContract.AUTHORITY_URI + "/contacts/" + contactId);

		return new Intent(Intent.ACTION_EDIT, contactUri);
	}

    /**
     * Row holder stored as the view tag. number holds what was displayed, a formatted number or a
     * presentation label, and callEntry dials it; rawNumber keeps the cursor value for the IP-dial
     * and add-number actions. The empty-state row carries an empty instance.
     */
    private static final class CallLogListItemCache {
        public HtcListItem2LineTextIcon mListItem2LineText;
        public HtcListItem2LineStamp mListItem2LineStamp;
        public int mPresentation;
        public int bearerType;
        public HtcIconButton mListItemRightImage;
        public int  mCallerNumberType;
        public int mFeatures;
        public String mCityId;
        public String mResPackage;
        public String mResLabel;
        public String mResIcon;
        String number;
        long date;
        String phone_name;
        String cName;
        long callId;
        String rawNumber;
    }

    /**
     * Both DeleteListener callbacks are empty in this class.
     */
    @Override
    public void beforeDelete() {
    }

    @Override
    public void afterDelete(int deleteCount) {
    }

    /**
     * Caps the wrapped section at getMaxShowingEntries rows and adds one toggle row when more rows
     * exist and the section supports it. Example: 4 call rows with max 3 and toggle on give 4; 4
     * message rows with max 1 and no toggle give 1; 2 rows give 2.
     */
    private class CommunicationAdapter extends LinearExpandableListAdapter {

        public CommunicationAdapter(ILinearExpandableListAdapter adapter) {
            super(adapter);
        }

        @Override
        public int getCount() {

            int count = mAdapter.getCount();
            int allowedCount = mAdapter.getMaxShowingEntries();
            if ( count > allowedCount) {
                if( mAdapter.isToggleViewAvailable()) {
                    allowedCount++;
                }
            }else{
                allowedCount = count;
            }
            return allowedCount;
        }
    }

    /**
     * Reports one row when the cursor is absent or empty, so the section shows a loading row
     * before any query returns and an empty-state row after an empty result. These placeholder
     * rows are disabled, and their view types keep them apart from recycled call rows.
     */
    private class RecentCallsAdapter extends HtcResourceCursorAdapter implements ILinearExpandableListAdapter {
        private int mFeaturesIndex = -1;
        public RecentCallsAdapter(Context context) {
            super(context, 0, null, false);
        }

        protected HtcListItemBuilder generateHtcListItemBuilder(
                Context context, Cursor cursor, ViewGroup parent) {
            HtcListItemBuilder builder;

            if (FeatureUtil.isNewVoLTECallLogUI()) {
                builder = new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.GENERIC_2TEXT_2STAMP_ICONBUTTON);
            } else {
                builder = new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.GENERIC_2TEXT_2STAMP);
            }

            return builder;
        }

        /**
         * Also adds the cache to mCacheList, which grows by one for each created row view until
         * onDestroyView clears it.
         */
        protected void initListItemCache(CallLogListItemCache cache,
                HtcListItemBuilder builder) {
            cache.mListItem2LineText = builder.get2LineText();
            cache.mListItem2LineStamp = builder.get2LineStamp();
            if (FeatureUtil.isNewVoLTECallLogUI()) {
                cache.mListItemRightImage = builder.getRightIconButton();
                // The right icon button is for display only; taps go to the row.
                cache.mListItemRightImage.setClickable(false);
            }
            mCacheList.add(cache);
        }

        @Override
        public int getCount() {
            int realCount = super.getCount();
            if (realCount == 0) {
                realCount = 1;
            }
            return realCount;
        }

        @Override
        public boolean areAllItemsEnabled() {
            int realCount = super.getCount();
            return realCount > 0 ? super.areAllItemsEnabled() : false;
        }

        @Override
        public boolean isEnabled(int position) {
            int realCount = super.getCount();
            return realCount > 0 ? super.isEnabled(position) : false;
        }

        /**
         * Types 0 and 1 are the loading and empty placeholders, and real row types are shifted up
         * by 2, matching the two extra types added in getViewTypeCount.
         */
        @Override
        public int getItemViewType(int position) {
            int realCount = super.getCount();
            if (realCount > 0) {
                return super.getItemViewType(position) + 2;
            } else {
                Cursor c = super.getCursor();
                return c == null ? 0 : 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount() + 2;
        }

        /**
         * Never reported as empty, so the placeholder row stands in for the section's content.
         */
        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int realCount = super.getCount();
            if (realCount > 0) {
                return super.getView(position, convertView, parent);
            } else {
                Cursor c = super.getCursor();
                // No cursor yet means the query has not returned, so the loading layout with its
                // progress view is shown.
                if (c == null) {
                    if (convertView == null) {
                        convertView = mInflater
                                .inflate(
                                        R.layout.specific_generic_empty_loading_layout,
                                        parent, false);
                        convertView
                                .setBackgroundResource(ResourcesUtils.Background
                                        .getAppBackground());
                    }
                    View root = convertView.findViewById(R.id.loadingLayout);
                    View progressView = convertView
                            .findViewById(android.R.id.progress);
                    TextView textView = (TextView) convertView
                            .findViewById(R.id.loadingText);
                    if (root != null) {
                        root.setVisibility(View.VISIBLE);
                    }
                    if (root != null && progressView != null
                            && textView != null) {
                        progressView.setVisibility(View.VISIBLE);
                        textView.setText(R.string.st_loading);
                        root.setDuplicateParentStateEnabled(false);
                        textView.setDuplicateParentStateEnabled(false);
                    }
                    return convertView;
                }else{
                    // The string tag set on the builder is replaced by the cache tag below,
                    // because builder and convertView are the same view.
                    if (convertView == null) {
                        HtcListItemBuilder builder = new HtcListItemBuilder(
                                mContext, HtcListItemBuilder.ListItemType.ONE_TEXT);
                        builder.setTag(getResources().getString(
                                R.string.empty_recent_call));
                        builder.set1LineCenteredText(R.string.empty_recent_call);
                        convertView = builder;
                        CallLogListItemCache cache = new CallLogListItemCache();
                        convertView.setTag(cache);
                    }
                    return convertView;
                }
            }
        }
        /**
         * Builds the row and caches its parts. For the "ar" and "iw" locales, the second text line
         * uses its content width. On dual-SIM devices the secondary text gets padding for the SIM
         * icon.
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            HtcListItemBuilder builder = generateHtcListItemBuilder(context, cursor, parent);
            CallLogListItemCache cache = new CallLogListItemCache();
            initListItemCache(cache, builder);
            Configuration config = mAppContext.getResources().getConfiguration();
            if (config.locale.getLanguage().equals("ar")
                    || config.locale.getLanguage().equals("iw")) {
                if (null != cache.mListItem2LineText.getText2()) {
                    ViewGroup.LayoutParams params = cache.mListItem2LineText.getText2()
                            .getLayoutParams();
                    if (null != params) {
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        cache.mListItem2LineText.getText2().setLayoutParams(params);
                    }
                }
            }
            if (Constants.isDualSimDevice()) {
                cache.mListItem2LineText.setSecondaryTextCompoundDrawablePadding(getResources()
                        .getDimensionPixelSize(R.dimen.spacing));
            }
            builder.setTag(cache);
            return builder;
        }

        /**
         * Reads columns by position: 0 call id, 1 number, 2 presentation, 3 date, 4 duration, 5
         * call type, 6 SIM slot, 7 raw contact id, 8 bearer, 9 to 11 RCS package, label and icon.
         * Column 13 is the phone name for known contacts but the city id for unknown ones.
         */
        @Override
        public void bindView(View view, Context context, Cursor c) {
            CallLogListItemCache cache = (CallLogListItemCache) view.getTag();
            String number = c.getString(1);
            cache.callId = c.getLong(0);
            cache.rawNumber = number;
            int networkSlotType = c.getInt(6);
            String phone_name = "";
            int phone_name_index = -1;

            String resPackage = c.getString(9);
            String resLabel = c.getString(10);
            String resIcon = c.getString(11);

            // A slot of -1 is mapped to 0 before the SIM icon is chosen.
            if(networkSlotType==-1){
                networkSlotType = 0;
            }
            cache.mResPackage = resPackage;
            cache.mResLabel = resLabel;
            cache.mResIcon = resIcon;

            if ( CONTACT_TYPE_UNKNOWN != mContactType
                    && CONTACT_TYPE_ADDRESS_UNKNOWN != mContactType ) {
                phone_name_index = 13;
            }

            // Unknown contacts keep the index at -1, so phone_name stays an empty string for them.
            if ( phone_name_index > 0 ) {
                phone_name = c.getString(phone_name_index);
            }
            long date = c.getLong(3);
            cache.date = date;
            cache.phone_name = phone_name;
            long callsDuration = c.getLong(4);
            int calleType = c.getInt(5);
            int bearer = c.getInt(8);
            cache.bearerType =bearer;
            int presentation = c.getInt(2);
            cache.mPresentation =  presentation;
            // mFeaturesIndex comes from changeCursor; while it is -1, no features value is read.
            if(mFeaturesIndex >= 0){
                int features = c.getInt(mFeaturesIndex);
                cache.mFeatures = features;
            }
            boolean IsVedioIconSet = false;

            int rcsLabelInt = 0;
            // resLabel is parsed as an integer, giving 0 when it is absent or not numeric, and bit
            // 8 selects the Wi-Fi variants of the call icons. Example: "9" gives 9 & 8 = 8, the
            // Wi-Fi icon.
            try {rcsLabelInt = Integer.valueOf(resLabel);} catch (Exception e) {}
            // Bearer 2 rows get a video icon: after the secondary text when showVideoCallIndicator
            // is on, before the primary text under the EAB behaviour flag, or before the secondary
            // text otherwise. IsVedioIconSet then stops bind2StampPrimaryIcon from adding a second
            // icon.
            if(2 == bearer){
                if(FeatureUtil.showVideoCallIndicator()){
                    cache.mListItem2LineText.setSecondaryTextCompoundDrawableWithIntrinicBounds(null, null,
                            mDrawableVideoCall, null);
                    IsVedioIconSet = true;
                } else if (FeatureUtil.isVzWEABBehavior()) {

                    int vticon = 0;
                    boolean isWifi = false;
                    isWifi = ((rcsLabelInt & 8) == 8);
                    if(isWifi){
                        vticon = ResourcesUtils.IndicatorIcon.getVideoCallWifiIcon();
                    } else {
                        vticon = ResourcesUtils.IndicatorIcon.getVideoCallLogIcon();
                    }

                    cache.mListItem2LineText.setPrimaryTextCompoundDrawablePadding(getResources()
                            .getDimensionPixelOffset(R.dimen.margin_xs));
                    cache.mListItem2LineText.setPirmaryTextCompoundDrawableWithIntrinicBounds(
                            getResources().getDrawable(vticon), null, null, null);
                    IsVedioIconSet = true;
                }
                    else {
                    cache.mListItem2LineText.setSecondaryTextCompoundDrawablePadding(getResources()
                            .getDimensionPixelOffset(R.dimen.margin_xs));
                    cache.mListItem2LineText
                            .setSecondaryTextCompoundDrawableWithIntrinicBounds(
                                    getResources()
                                            .getDrawable(
                                                    ResourcesUtils.IndicatorIcon.getVideoCallLogIcon()),
                                    null, null, null);
                    IsVedioIconSet = true;
                }
            } else {
                if (FeatureUtil.isVzWEABBehavior()) {
                    boolean isWifi = false;
                    int icon = 0;
                    isWifi = ((rcsLabelInt & 8) == 8);
                    if (isWifi) {
                        icon = ResourcesUtils.IndicatorIcon.getVoiceCallWifiIcon();
                    } else {
                        icon = ResourcesUtils.IndicatorIcon.getVoiceCallSmallIcon();
                    }

                    cache.mListItem2LineText.setPrimaryTextCompoundDrawablePadding(getResources()
                            .getDimensionPixelOffset(R.dimen.margin_xs));
                    cache.mListItem2LineText.setPirmaryTextCompoundDrawableWithIntrinicBounds(
                            getResources().getDrawable(icon), null, null, null);
                } else {
                    // Clears any icon a recycled video row left on the secondary text.
                    cache.mListItem2LineText.setSecondaryTextCompoundDrawableWithIntrinicBounds(null, null, null, null);
                }
            }

            // The caller number type is read only when the right button exists, the row belongs to
            // a contact (raw id > 0) and the cursor has a numbertype column. startVideoCall passes
            // it on.
            if (null != cache.mListItemRightImage) {
                if (FeatureUtil.isNewVoLTECallLogUI()) {
                    int raw_contact_id = c.getInt(7);
                    if (raw_contact_id > 0) {
                        int phoneNumberTypeIdx = c.getColumnIndex("numbertype");
                        if (phoneNumberTypeIdx >= 0) {
                            cache.mCallerNumberType = c.getInt(phoneNumberTypeIdx);
                        } else {
                            Log.e(TAG, "abnormal case");
                            cache.mCallerNumberType = 0;
                        }
                    }
                }
            }
            // The city id is at column 13 for unknown contacts and at column 15 for known ones.
            if (FeatureUtil.isCityIdInfoEnabled()) {
                int index;
                if (CONTACT_TYPE_UNKNOWN == mContactType
                        || CONTACT_TYPE_ADDRESS_UNKNOWN == mContactType) {
                    index = 13;
                } else {
                    index = 15;
                }
                String cityId = c.getString(index);
                cache.mCityId = cityId;
            }

            // On dual-SIM devices, a positive icon id for the row's slot replaces any icon set
            // before the secondary text above.
            if (Constants.isDualSimDevice()) {
                int networkIcon = ResourcesUtils.IndicatorIcon.getSimSmallIconBySlot(networkSlotType);
                if (networkIcon > 0) {
                    cache.mListItem2LineText.setSecondaryTextCompoundDrawableWithIntrinicBounds(context
                            .getResources().getDrawable(networkIcon), null, null, null);
                }
            }

            // Each call type sets its indicator and reapplies the secondary text style; missed
            // calls then also turn the second line red.
            switch (calleType) {
                case Calls.INCOMING_TYPE:
                    cache.mListItem2LineText.setIndicatorDrawable(mDrawableIncoming);
                    cache.mListItem2LineText.getText2().setTextAppearance(mContext,
                            R.style.list_secondary_m);
                    break;
                case Calls.OUTGOING_TYPE:
                    cache.mListItem2LineText.setIndicatorDrawable(mDrawableOutgoing);
                    cache.mListItem2LineText.getText2().setTextAppearance(mContext,
                            R.style.list_secondary_m);
                    break;
                case Calls.MISSED_TYPE:
                    cache.mListItem2LineText.setIndicatorDrawable(mDrawableMissed);
                    cache.mListItem2LineText.getText2().setTextAppearance(mContext,
                            R.style.list_secondary_m);
                    cache.mListItem2LineText.getText2().setTextColor(Color.RED);
                    break;
                default:
                    break;
            }
            boolean bChangetoCNAME = false;
            String cName = "";
            // Withheld presentations show a label instead of the number, and cache.number keeps
            // that label.
            if (Calls.PRESENTATION_UNKNOWN == presentation) {
                number = getString(ResourcesUtils.getUnknowContactsStringSource());
            } else if (Calls.PRESENTATION_RESTRICTED == presentation) {
                number = getString(ResourcesUtils.getPrivateNumberStringSource());
            } else if (Calls.PRESENTATION_PAYPHONE == presentation) {
                number = getString(R.string.payphone);
            } else {
                //format the number when load the list only.
				if (FeatureUtil.isPhoneNumberAutoFormatting()){
                	number = ContactsUtils.formatPhoneNumber(mAppContext, number, number);
				}
                // common name ID
                if (FeatureUtil.isCityIdInfoEnabled()) {
                    // Caller-name handling applies only with city info on and for
                    // CONTACT_TYPE_UNKNOWN. A provider name from column 14 replaces the number
                    // only when the number, the name and the city id are all non-empty.
                    if(CONTACT_TYPE_UNKNOWN == mContactType) {
                        if (isSprintNameIDEnable()) {
                            try {
                                cName = c
                                        .getString(14);
                                if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(cName)) {
                                    if (!TextUtils.isEmpty(cache.mCityId)) {
                                        bChangetoCNAME = true;
                                        cache.cName = cName;
                                    }
                                }
                                if (!bChangetoCNAME) {
                                    // Otherwise, with the caller-name feature, a cached lookup
                                    // sets the name at once, and a miss starts
                                    // updateDisplayNameTask, which replaces the primary text later
                                    // if the row still shows this number.
                                    boolean cnap = FeatureUtil.hasCequintNameID(context);
                                    if (cnap) {
                                        int phoneNumberTypeIdx = c.getColumnIndex("numbertype");
                                        if (phoneNumberTypeIdx >= 0) {
                                            cache.mCallerNumberType = c.getInt(phoneNumberTypeIdx);
                                        }
                                        EcidContact ec = EcidContact.getEcidContact(number);
                                        if(ec != null) {
                                            cache.mListItem2LineText.setPrimaryText(ec.getDisplayName());
                                            cache.cName = ec.getDisplayName();
                                        } else {
                                            new updateDisplayNameTask(
                                                    cache.mListItem2LineText, mAppContext, number,
                                                    cache.mCallerNumberType).execute();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (isATTNameIDEnable()) {
                            try {
                                cName = c.getString(14);
                                if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(cName)) {
                                    if (!TextUtils.isEmpty(cache.mCityId)) {
                                        bChangetoCNAME = true;
                                        cache.cName = cName;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Sets the primary text to the provider name or to the displayed number; this runs
            // after the lookup branch above.
            if(bChangetoCNAME){
                cache.mListItem2LineText.setPrimaryText(cName);
            } else {
                cache.mListItem2LineText.setPrimaryText(number);
            }

            // Without city info the stamps are filled here from the 24-hour setting, and
            // setupTimeViews below fills them again using the system format.
            if (!FeatureUtil.isCityIdInfoEnabled()) {
                String time = TimeUtils.getFormatTime(mAppContext, mIs24HourFormat, date);
                cache.mListItem2LineStamp
                        .setSecondaryText(ResourcesUtils.getIfInAllCapsLocale(mAppContext, time));
                String dataString = TimeUtils.getRelativeDateStringUsingSystemFormat(mAppContext,
                        date, false);
                if (!TextUtils.isEmpty(dataString)) {
                    cache.mListItem2LineStamp.setPrimaryText(ResourcesUtils
                            .getIfInAllCapsLocale(mAppContext, dataString));
                }
            }
            setupTimeViews(cache, date);
            // Duration shows as the duration label, a colon and DateUtils.formatElapsedTime, so 65
            // seconds becomes "01:05". With the video indicator on, video-bearer rows show no
            // duration.
            if (!FeatureUtil.isCallDurationHideProject()) {
                if (FeatureUtil.showVideoCallIndicator()) {
                    if (2 != bearer) {
                        cache.mListItem2LineText.setSecondaryText(mDurationText + ": "
                                + DateUtils.formatElapsedTime(callsDuration));
                    } else {
                        cache.mListItem2LineText.setSecondaryText("");
                    }
                } else {
                    cache.mListItem2LineText.setSecondaryText(mDurationText + ": "
                            + DateUtils.formatElapsedTime(callsDuration));
                }
            }
            cache.number = number;
            bind2StampPrimaryIcon(cache, IsVedioIconSet);
        }

        /**
         * Skips identical cursors and a null that replaces a null. Otherwise clears status slot 2,
         * swaps the cursor, closes the old one in the background, and records the position of the
         * features column for bindView.
         */
        @Override
        public void changeCursor(Cursor c) {
            Cursor old = getCursor();
            if ((c == null && old == null)
                    || (c != null && old != null && c.equals(old)))
                return;

            mComListAdapter.setStatus(2, "");
            old = swapCursor(c);
            if (null != old) {
                closeCursorInBackground(old);
            }
            if(c != null){
                try {
                   // A missing column throws; the exception is logged and the previous index stays
                   // in place.
                   mFeaturesIndex = c.getColumnIndexOrThrow("features");
                } catch (Exception e) {
                    Log.v(TAG, "Get Feature index", e);
                }
            }
        }

        @Override
        public int getMaxShowingEntries() {
            return MAX_ENTRY;
        }

        @Override
        public boolean isToggleViewAvailable() {
            return true;
        }

        /**
         * Builds or reuses the more row, tagged with the more_call string that onListItemClick
         * matches. The label puts a space before the display name, so "Ann" becomes " Ann" as the
         * format argument; with no name the plain string is used.
         */
        @Override
        public View getToggleView(View convertView, ViewGroup parent) {
            if (convertView == null) {

                convertView = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.ONE_TEXT);
		        HtcContactInfo info = getContactInfo();
		        String displayName = "";
		        convertView.setTag(getResources().getString(R.string.more_call));
                if(info!=null)
                    displayName = info.sDisplayName;
		        if(!TextUtils.isEmpty(displayName)) {
			        ((HtcListItemBuilder)convertView).set1LineCenteredText(String.format(mContext.getText(R.string.more_call_from).toString(), new StringBuilder()
                        .append(" ").append(displayName).toString()));
		        }else {
			        ((HtcListItemBuilder)convertView).set1LineCenteredText(R.string.more_call);
		        }
            } else {
				HtcContactInfo info = getContactInfo();
                String displayName = "";
                if(info!=null)
                    displayName = info.sDisplayName;
				if(!TextUtils.isEmpty(displayName)) {
					((HtcListItemBuilder)convertView).set1LineCenteredText(String.format(mContext.getText(R.string.more_call_from).toString(), new StringBuilder()
						.append(" ").append(displayName).toString()));
				}else {
					((HtcListItemBuilder)convertView).set1LineCenteredText(R.string.more_call);
				}
            }
            return convertView;
        }

        @Override
        public void onToggleViewClick(View v) {
        }

        @Override
        public boolean onToggleViewLongClick(View v) {
            return false;
        }

        @Override
        public boolean onToggleViewTouch(View v, MotionEvent mv) {
            return false;
        }

    }
    /**
     * Mail rows for the contact, plus one disabled "no email" row when there are none. Its helpers
     * turn a row's cache into mail-provider URIs and intents for open, delete, flag, read state,
     * reply and forward.
     */
    private class MailListAdapter extends HtcResourceCursorAdapter implements
            ILinearExpandableListAdapter {
        public MailListAdapter(Context context) {
            super(context, 0, null, false);
        }

        @Override
        public int getCount() {
            int realCount = super.getCount();
            if (realCount == 0) {
                realCount = 1;
            }
            return realCount;
        }

        @Override
        public boolean areAllItemsEnabled() {
            int realCount = super.getCount();
            return realCount > 0 ? super.areAllItemsEnabled() : false;
        }

        @Override
        public boolean isEnabled(int position) {
            int realCount = super.getCount();
            return realCount > 0 ? super.isEnabled(position) : false;
        }

        /**
         * Type 0 is the placeholder, and real row types are shifted up by one.
         */
        @Override
        public int getItemViewType(int position) {
            int realCount = super.getCount();
            return realCount > 0 ? super.getItemViewType(position) + 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount() + 1;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int realCount = super.getCount();
            if (realCount > 0) {
                return super.getView(position, convertView, parent);
            } else {
                if (convertView == null) {
                    HtcListItemBuilder builder = new HtcListItemBuilder(
                            mContext, HtcListItemBuilder.ListItemType.ONE_TEXT);
                    convertView = builder;
                    // This string tag is replaced by the MailListItemCache set two lines below on
                    // the same view.
                    builder.setTag(getResources().getString(
                            R.string.email_no_emial));
                    builder.set1LineCenteredText(R.string.email_no_emial);
                    MailListItemCache cache = new MailListItemCache();
                    ((HtcListItemBuilder) convertView).setTag(cache);
                }
                return convertView;
            }
        }

        /**
         * The open intent also carries mWhereClause, the current mail selection.
         */
        public Intent getOpenMailIntent(MailListItemCache cache){
            long messageId = cache.messageId;
            long accountId = cache.accountId;
            long mailboxId = cache.mailboxId;
            boolean isDraft = cache.isDraft;
            return ContactsUtils.getOpenMailIntent(messageId, accountId, mailboxId, isDraft, mWhereClause);
        }

        public int deleteMail(MailListItemCache cache) {
            ContentResolver mResolver = getActivity().getContentResolver();
            long messageId = cache.messageId;
            Uri mailUri = Uri.parse("content://mail/deleteMessage/" + messageId);
            return mResolver.delete(mailUri, null, null);
        }

        /**
         * Builds an intent that opens the mail app's thread tab for the row's account and mailbox,
         * with the row's group expanded.
         */
        public Intent getSeeConversationIntent(MailListItemCache cache) {
            long accountId = cache.accountId;
            String groupId = cache.groupId;
            long mailboxId = cache.mailboxId;

            Intent intent = null;
            Uri url = Uri.parse("content://mail/accounts/" + accountId);
            intent = new Intent(Intent.ACTION_VIEW, url);
            intent.setClassName("com.htc.android.mail",
                    "com.htc.android.mail.MultipleActivitiesMain");
            intent.putExtra("ExpandMailId", groupId);
            intent.putExtra("mailboxId", mailboxId);
            intent.putExtra("MailTabGroupAccount", accountId);
            intent.putExtra("GO_TO_TAB", "tab_thread");
            return intent;
        }

        /**
         * The message id is appended as an encoded path segment, and the update writes _flags 2.
         */
        public int flagThisMessage(MailListItemCache cache) {
            long messageId = cache.messageId;
            ContentResolver cr = getActivity().getContentResolver();
            Uri.Builder uriBuilder = Uri.parse("content://mail/messages/addtrack").buildUpon();
            ContentValues values = new ContentValues();
            uriBuilder.appendEncodedPath(String.valueOf(messageId));
            values.put("_flags", 2);
            return cr.update(uriBuilder.build(), values, null, null);
        }

        public int cleanFlag(MailListItemCache cache) {
            long messageId = cache.messageId;
            ContentResolver cr = getActivity().getContentResolver();
            Uri.Builder uriBuilder = Uri.parse("content://mail/messages/addtrack").buildUpon();

             uriBuilder.appendEncodedPath(String.valueOf(messageId));
             ContentValues values = new ContentValues();
             values.put("_flags", 0);
             return cr.update(uriBuilder.build(), values, null, null);
         }
        public int getFlag(MailListItemCache cache) {
            return cache.flag;
        }

        /**
         * The read state is expressed in the URI path, so the update carries empty values.
         */
        public int markUnread(MailListItemCache cache) {
            long messageId = cache.messageId;
            ContentResolver cr = getActivity().getContentResolver();

            return cr.update(Uri.parse("content://mail/setMessageStatus/unread/" + messageId),
                    new ContentValues(), null, null);
        }

        public int markRead(MailListItemCache cache) {
             long messageId = cache.messageId;
             ContentResolver cr = getActivity().getContentResolver();
             return cr.update(Uri.parse("content://mail/setMessageStatus/read/" + messageId),
                     new ContentValues(), null, null);
        }

        /**
         * Reply, reply-all and forward share one pattern: ACTION_MAIN on the message URI with a
         * "cmd" extra naming the action.
         */
        public Intent getReplyIntent(MailListItemCache cache) {
             long messageId = cache.messageId;
             Intent replyIntent = new Intent();
             replyIntent.setAction(Intent.ACTION_MAIN);
             Uri uri = Uri.parse("content://mail/messages/" + messageId);
             replyIntent.setData(uri);
             replyIntent.putExtra("cmd", "reply");
             return replyIntent;
        }
        public Intent getReplyAllIntent(MailListItemCache cache) {
             long messageId = cache.messageId;
             Intent replyAllIntent = new Intent();
             replyAllIntent.setAction(Intent.ACTION_MAIN);
             Uri uri = Uri.parse("content://mail/messages/" + messageId);
             replyAllIntent.setData(uri);
             replyAllIntent.putExtra("cmd", "replyall");
             return replyAllIntent;
        }
        public Intent getForwardIntent(MailListItemCache cache) {
             long messageId = cache.messageId;
             Intent forwardIntent = new Intent();
             forwardIntent.setAction(Intent.ACTION_MAIN);
             Uri uri = Uri.parse("content://mail/messages/" + messageId);
             forwardIntent.setData(uri);
             forwardIntent.putExtra("cmd", "forward");
             return forwardIntent;
        }
        public String getProvider(Cursor cursor) {
            return cursor.getString(15);
        }
        /**
         * Updates the mail status slot from the parent's unread count before swapping, so a count
         * of 2 shows "2", a space and the unread string. The old cursor is closed in the
         * background.
         */
        @Override
        public void changeCursor(Cursor c) {
            Cursor old = getCursor();
            if ((c == null && old == null)
                    || (c != null && old != null && c.equals(old)))
                return;
            if( ContactDetailCommunicationFragment.this.mParent != null &&
                    ContactDetailCommunicationFragment.this.mParent.MAIL_UNREAD_COUNT > 0){
                ContactDetailCommunicationFragment.this.mComListAdapter.setStatus(
                        MAIL_UNREAD_COUNT, ContactDetailCommunicationFragment.this.mParent.MAIL_UNREAD_COUNT+" "
                                + getResources().getString(R.string.unread));
            }else{
                ContactDetailCommunicationFragment.this.mComListAdapter.setStatus(
                        MAIL_UNREAD_COUNT, "");
            }
            old = swapCursor(c);
            if (null != old) {
                closeCursorInBackground(old);
            }
        }

        private HtcListItemBuilder generateHtcListItemBuilder(Context context,
                Cursor cursor, ViewGroup parent) {
            return new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.GENERIC_2TEXT_7BADGES_1STAMP);
        }

        protected void initListItemCache(HtcListItemBuilder builder, MailListItemCache listItemCache) {
            listItemCache.mHtcListItemBuilder = builder;
            listItemCache.mListItem7BadgesStamp = builder.get7BadgesAndStamp();
            listItemCache.mListItem2LineText = builder.get2LineText();
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            HtcListItemBuilder builder = generateHtcListItemBuilder(context, cursor, parent);
            MailListItemCache cache = new MailListItemCache();
            initListItemCache(builder, cache);
            builder.setTag(cache);
            return builder;
        }

        /**
         * Reads columns by position: 0 id, 3 subject, 4 date, 5 read, 6 flag, 7 account, 8
         * mailbox, 9 subject prefix, 10 group, 11 attachment, 12 mail action, 13 priority, 14
         * meeting, 15 provider. isDraft is looked up by name.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            MailListItemCache cache = (MailListItemCache) view.getTag();
            String subject = cursor.getString(3);
            String provider = cursor.getString(15);
            long date = cursor.getLong(4);
            int isRead = cursor.getInt(5);
            String subjtype = cursor.getString(9);
            int incAttachment = cursor.getInt(11);
            int priority = cursor.getInt(13);
            int meetingFlag = cursor.getInt(14);
            int mailact = cursor.getInt(12);
            String groupId = cursor.getString(10);
            int flag = cursor.getInt(6);
            cache.flag = flag;
            cache.groupId = groupId;

            // A subject prefix is prepended to the subject. With neither, the mail app's own
            // no_subject string is loaded from its package; if that lookup fails, neither the
            // primary text nor the cached subject is set.
            if (TextUtils.isEmpty(subjtype)) {
                if (TextUtils.isEmpty(subject)) {
                    try {
                        Context mailContext = getActivity().getApplication().createPackageContext(
                                "com.htc.android.mail", Context.CONTEXT_INCLUDE_CODE
                                        | Context.CONTEXT_IGNORE_SECURITY);
                        int id = mailContext.getResources().getIdentifier("no_subject", "string",
                                "com.htc.android.mail");
                        if (id == 0) {
                            if (DEBUG)
                                Log.w(TAG, "Unable to load no_subject from package com.htc.android.mail");
                        } else {
                            subject = mailContext.getResources().getString(id);
                            cache.mListItem2LineText.setPrimaryText(subject);
                            cache.subject = subject;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        if (DEBUG) Log.e(TAG, "Unable to load package com.htc.android.mail");
                    }
                } else {
                    cache.mListItem2LineText.setPrimaryText(subject);
                    cache.subject = subject;
                }
            } else {
                cache.mListItem2LineText.setPrimaryText(subjtype + subject);
                cache.subject = subjtype + subject;
            }

            cache.isRead = isRead;
            // Unread rows get a color bar in the theme's category color; read rows have it turned
            // off.
            if (isRead > 0){
                cache.mHtcListItemBuilder.setColorBarEnabled(false);
            }else{
                cache.mHtcListItemBuilder.setColorBarEnabled(true);
                int skinBarColor = ResourcesUtils.getThemeColor(getActivity(), ResourcesUtils.peopleThemeInfo.getCategoryThemeColor());
                cache.mHtcListItemBuilder.setColorBarStyle(skinBarColor, false, false);
            }

            String dataString = TimeUtils.getTimeOrRelativeDateStringUsingSystemFormat(mAppContext, date, true);
            if (dataString != null) {
                cache.mListItem7BadgesStamp.setTextStamp(ResourcesUtils
                        .getIfInAllCapsLocale(mAppContext, dataString));
            }
            cache.mListItem2LineText.setSecondaryText(provider);
            // Mail action 1 lights badge 0 and action 2 lights badge 1. Priority 0 lights badge 3
            // and priority 2 lights badge 4. The meeting and attachment values drive badges 2 and
            // 5. Every branch sets both badges of its pair, so recycled rows are reset.
            switch (mailact) {
                case 1:
                    cache.mListItem7BadgesStamp.setBadgeState(0, true);
                    cache.mListItem7BadgesStamp.setBadgeState(1, false);
                    break;
                case 2:
                    cache.mListItem7BadgesStamp.setBadgeState(0, false);
                    cache.mListItem7BadgesStamp.setBadgeState(1, true);
                    break;
                default:
                    cache.mListItem7BadgesStamp.setBadgeState(0, false);
                    cache.mListItem7BadgesStamp.setBadgeState(1, false);
                    break;
            }
            if(meetingFlag == 0){
                    cache.mListItem7BadgesStamp.setBadgeState(2, false);
            } else {
                cache.mListItem7BadgesStamp.setBadgeState(2, true);
            }

            switch (priority) {
                case 0:
                    cache.mListItem7BadgesStamp.setBadgeState(4, false);
                    cache.mListItem7BadgesStamp.setBadgeState(3, true);
                    break;
                case 2:
                    cache.mListItem7BadgesStamp.setBadgeState(4, true);
                    cache.mListItem7BadgesStamp.setBadgeState(3, false);
                    break;
                default:
                    cache.mListItem7BadgesStamp.setBadgeState(4, false);
                    cache.mListItem7BadgesStamp.setBadgeState(3, false);
                    break;
            }
            if(incAttachment == 0){
                cache.mListItem7BadgesStamp.setBadgeState(5, false);
            }else {
                cache.mListItem7BadgesStamp.setBadgeState(5, true);
            }

            cache.messageId = cursor.getLong(0);
            cache.accountId = cursor.getInt(7);
            cache.mailboxId = cursor.getLong(8);
            // A value of 1 marks a draft, and drafts get no reply or forward items in the context
            // menu.
            cache.isDraft = cursor.getInt( cursor.getColumnIndexOrThrow( "isDraft" ) ) == 1;
        }

        @Override
        public int getMaxShowingEntries() {
            return MAX_ENTRY;
        }

        @Override
        public boolean isToggleViewAvailable() {
            return true;
        }

        /**
         * Same more row as in the call section, tagged with the more_mail string that
         * onListItemClick matches.
         */
        @Override
        public View getToggleView(View convertView, ViewGroup parent) {
            if (convertView == null) {

                convertView = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.ONE_TEXT);
                HtcContactInfo info = getContactInfo();
                String displayName = "";
                ((HtcListItemBuilder) convertView).setTag(getResources().getString(
                                R.string.more_mail));
                if(info!=null)
                    displayName = info.sDisplayName;
                if(!TextUtils.isEmpty(displayName)) {
                    ((HtcListItemBuilder) convertView).set1LineCenteredText(String
                                    .format(mContext.getText(R.string.more_mail_from)
                                    .toString(), new StringBuilder().append(" ")
                                    .append(displayName).toString()));
                }else {
                    ((HtcListItemBuilder)convertView).set1LineCenteredText(R.string.more_mail);
                }

            } else {
                HtcContactInfo info = getContactInfo();
                String displayName = "";
                if(info!=null)
                    displayName = info.sDisplayName;
                if(!TextUtils.isEmpty(displayName)) {
                    ((HtcListItemBuilder) convertView).set1LineCenteredText(String
                                    .format(mContext.getText(R.string.more_mail_from)
                                    .toString(), new StringBuilder().append(" ")
                                    .append(displayName).toString()));
                }else {
                    ((HtcListItemBuilder)convertView).set1LineCenteredText(R.string.more_mail);
                }
            }
            return convertView;
        }

        @Override
        public void onToggleViewClick(View v) {
        }

        @Override
        public boolean onToggleViewLongClick(View v) {
            return false;
        }

        @Override
        public boolean onToggleViewTouch(View v, MotionEvent mv) {
            return false;
        }
    }

    /**
     * Row holder for mail. The ids copied from the cursor let the click and menu actions run
     * without the cursor.
     */
    protected static final class MailListItemCache {
        public HtcListItem2LineTextIcon mListItem2LineText;
        public HtcListItem7Badges1LineBottomStamp mListItem7BadgesStamp;
        public HtcListItemBuilder mHtcListItemBuilder;
        public String subject;
        public int isRead;
        public long messageId;
        public long accountId;
        public long mailboxId;
        public String groupId;
        public boolean isDraft;
        public int flag;
    }

    /**
     * Hands a mail cursor to the adapter only while the fragment still exists and is attached, and
     * closes it otherwise. The weak reference keeps a pending query from holding the fragment.
     */
    protected static class MailListQueryHandler extends AsyncQueryHandler {
        protected final WeakReference<ContactDetailCommunicationFragment> mFragment;

        public MailListQueryHandler(ContactDetailCommunicationFragment f) {
            super(f.getActivity().getContentResolver());
            mFragment = new WeakReference<ContactDetailCommunicationFragment>(f);
        }
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            ContactDetailCommunicationFragment f = mFragment.get();
            if ((f != null && !f.isDetached()) || null == cursor) {
                if (null != cursor) {
                    f.mMailListAdapter.changeCursor(cursor);
                }
            } else {
                cursor.close();
            }
        }
    }

    /**
     * Inner class, so it reaches mRecentCallAdapter directly. A result arriving after detach is
     * closed; a null result is passed on, which brings the loading row back.
     */
    private final class CallLogListQueryHandler extends AsyncQueryHandler {
        public CallLogListQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {

            if (isDetached() && c != null) {
                c.close();
            } else {
                synchronized (mCursorLock) {
                    mRecentCallAdapter.changeCursor(c);
                    mRecentCallCursor = c;
                }
            }
        }
    }

    /**
     * unReadCount and address are copied from the row, and launchMessage uses the address as its
     * smsto target.
     */
    public class MessageItemCache {
        public HtcListItemSingleText mListItemSingleText;
        public HtcListItem2LineStampIcon mListItem2LineStamp;
        public HtcListItemBuilder mHtcListItemBuilder;
        public long unReadCount;
        public long id;
        public String address;
    }

    /**
     * Also stores the cursor in mMessageCursor. A null result is dropped, and a result for a gone
     * or detached fragment is closed.
     */
    protected static class MessageQueryHandler extends AsyncQueryHandler {
        protected final WeakReference<ContactDetailCommunicationFragment> mFragment;

        public MessageQueryHandler(ContactDetailCommunicationFragment f) {
            super(f.getActivity().getContentResolver());
            mFragment = new WeakReference<ContactDetailCommunicationFragment>(f);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            ContactDetailCommunicationFragment f = mFragment.get();
            if (f != null && !f.isDetached()) {
                if (cursor != null) {
                    if (DEBUG) Log.d(TAG, "onQueryComplete MESSAGE_QUERY_TOKEN cursor.getCount(): " + cursor.getCount());
                    f.mMessageAdapter.changeCursor(cursor);
                    f.mMessageCursor = cursor;
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Shows one thread with no toggle. When empty, the placeholder asks for SMS permission or says
     * there are no messages, depending on mSmsPermission.
     */
    private class MessagesAdapter extends HtcResourceCursorAdapter implements
            ILinearExpandableListAdapter {
        public MessagesAdapter(Context context) {
            super(context, 0, null, false);
        }

        @Override
        public int getCount() {
            int realCount = super.getCount();
            if (realCount == 0) {
                realCount = 1;
            }
            return realCount;
        }

        @Override
        public boolean areAllItemsEnabled() {
            int realCount = super.getCount();
            return realCount > 0 ? super.areAllItemsEnabled() : false;
        }

        /**
         * The empty placeholder is clickable only while permission is missing, so tapping it
         * starts the permission request.
         */
        @Override
        public boolean isEnabled(int position) {
            int realCount = super.getCount();
            return realCount > 0 ? super.isEnabled(position) : !mSmsPermission;
        }

        @Override
        public int getItemViewType(int position) {
            int realCount = super.getCount();
            return realCount > 0 ? super.getItemViewType(position) + 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount() + 1;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        /**
         * The placeholder text is refreshed on every call because mSmsPermission can change while
         * the same view is reused.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int realCount = super.getCount();
            if (realCount > 0) {
                return super.getView(position, convertView, parent);
            } else {
                if (convertView == null) {
                    convertView = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.ONE_TEXT);
                    MessageItemCache cache = new MessageItemCache();
                    initListItemCache((HtcListItemBuilder) convertView, cache);
                    ((HtcListItemBuilder) convertView).setTag(cache);
                }
                if (MessageItemCache.class.isInstance(convertView.getTag())) {
                    MessageItemCache cache = (MessageItemCache) convertView.getTag();
                    if (null != cache) {
                        HtcListItemBuilder builder = cache.mHtcListItemBuilder;
                        if (null != builder) {
                            if (mSmsPermission) {
                                builder.set1LineCenteredText(R.string.htc_MessageNoMessage);
                            } else {
                                builder.set1LineCenteredText(R.string.request_permission_sms);
                            }
                        }
                    }
                }
                return convertView;
            }
        }

        /**
         * Left empty, so content notifications on the cursor cause no requery; mMessageObserver
         * reruns the query instead.
         */
        @Override
        protected void onContentChanged() {

        }

        private HtcListItemBuilder generateHtcListItemBuilder(Context context, Cursor cursor, ViewGroup parent) {
            return new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.GENERIC_1TEXT_2LINE_2STAMP);
        }

        protected void initListItemCache(HtcListItemBuilder builder, MessageItemCache listItemCache) {
            listItemCache.mHtcListItemBuilder = builder;
            listItemCache.mListItemSingleText = builder.getSingleLineText();
            listItemCache.mListItem2LineStamp = builder.get2LineStamp();
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            HtcListItemBuilder builder = generateHtcListItemBuilder(context, cursor, parent);

            MessageItemCache cache = new MessageItemCache();
            initListItemCache(builder, cache);
            builder.setTag(cache);
            return builder;
        }

        /**
         * Reads columns by name. The text depends on the transport type: sms and chat show the
         * snippet, mms a read or unread label, file transfer a fixed label, and location a fixed
         * label only with RCS capability.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            MessageItemCache cache = (MessageItemCache) view.getTag();

            long date = cursor.getLong(cursor.getColumnIndex("date"));
            String snippet = cursor.getString(cursor.getColumnIndex("snippet"));
            long unreadCount = cursor.getLong(cursor.getColumnIndex("unread_count"));
            String type = cursor.getString(cursor.getColumnIndex("transport_type"));
            String address = null;
            try {
                int index = cursor.getColumnIndexOrThrow("recipient_address");
                address = cursor.getString(index);
            } catch (IllegalArgumentException e) {
                if (DEBUG) Log.d(TAG, "Can't find recipient_address column!");
            }
            if (DEBUG) Log.d(TAG, "bindView unreadCount: " + unreadCount);
            if (DEBUG) Log.d(TAG, "type: " + type);

            if (unreadCount > 0)
            {
                cache.mHtcListItemBuilder.setColorBarEnabled(true);
                int skinBarColor = ResourcesUtils.getThemeColor(getActivity(), ResourcesUtils.peopleThemeInfo.getCategoryThemeColor());
                cache.mHtcListItemBuilder.setColorBarStyle(skinBarColor, false, false);
            }else {
                cache.mHtcListItemBuilder.setColorBarEnabled(false);
            }

            if (type.equals("sms") || type.equals("chat")) {
                cache.mListItemSingleText.setText(snippet);
            }else if (type.equals("mms")) {
                if (unreadCount > 0){
                    cache.mListItemSingleText.setText(R.string.mms_message_unread);
                }else {
                    cache.mListItemSingleText.setText(R.string.mms_message_read);
                }
            }else if (type.equals("file_transfer")) {
                cache.mListItemSingleText.setText(R.string.rcs_file_transfer_log);
            }else if (type.equals("location") && RCSeUtils.getRCSServiceCapability()) {
                cache.mListItemSingleText.setText(R.string.item_str_rcs_location_NonBranding);
            }

            String dataString = TimeUtils.getTimeOrRelativeDateStringUsingSystemFormat(mAppContext, date, true);
            cache.mListItem2LineStamp.setPrimaryTextVisibility(View.GONE);
            cache.mListItem2LineStamp.setSecondaryText(ResourcesUtils.getIfInAllCapsLocale(mAppContext, dataString));

            cache.unReadCount = unreadCount;
            if(address != null)
                cache.address = address;
        }

        /**
         * Updates the message status slot from the parent's unread count, then swaps the cursor
         * and closes the old one in the background.
         */
        @Override
        public void changeCursor(Cursor cursor) {
            Cursor old = getCursor();
            if ((cursor == null && old == null)
                    || (cursor != null && old != null && cursor.equals(old)))
                return;

            if( ContactDetailCommunicationFragment.this.mParent != null &&
                    ContactDetailCommunicationFragment.this.mParent.MESSAGE_UNREAD_COUNT > 0){
                ContactDetailCommunicationFragment.this.mComListAdapter.setStatus(
                        MESSAGE_UNREAD_COUNT, ContactDetailCommunicationFragment.this.mParent.MESSAGE_UNREAD_COUNT+" "
                                + getResources().getString(R.string.unread));
            }else{
                ContactDetailCommunicationFragment.this.mComListAdapter.setStatus(
                        MESSAGE_UNREAD_COUNT, "");
            }
            old = swapCursor(cursor);
            if (null != old) {
                closeCursorInBackground(old);
            }
        }

        @Override
        public int getMaxShowingEntries() {
            return MESSAGE_MAX_ENTRY;
        }

        @Override
        public boolean isToggleViewAvailable() {
            return false;
        }

        @Override
        public View getToggleView(View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public void onToggleViewClick(View v) {
        }

        @Override
        public boolean onToggleViewLongClick(View v) {
            return false;
        }

        @Override
        public boolean onToggleViewTouch(View v, MotionEvent mv) {
            return false;
        }

    }

    /**
     * Queries unread voicemail (read = 0) under the contact's thread URI, with category 0 and
     * SortbyDate2 1. A failure to start the query is only logged.
     */
    private void startVVMAsyncQuery() {
        synchronized (mCursorLock) {
            mVVMQueryHandler.cancelOperation(VVM_QUERY_TOKEN);
            HtcContactInfo info = getContactInfo();
            if (null != info) {
                Uri.Builder builder = HtcWrapTelephony.HtcThreads.CONTACTBASE_THREAD_URI
                        .buildUpon();
                builder.appendPath(Long.toString(info.id));
                builder.appendQueryParameter("category", "0");
                builder.appendQueryParameter("SortbyDate2", "1");
                try {
                    mVVMQueryHandler.startQuery(VVM_QUERY_TOKEN, null, builder.build(),
                            Constants.CONTACT_DETAIL_VVM_PROJECTION, "read = 0", null, null);
                } catch (Exception e) {
                    Log.w(TAG, "query vvm fail, " + e);
                }
            }
        }
    }

    /**
     * The Intent constructor takes vvmActivityName as the action, but setAction replaces it, so
     * the intent resolves by the play action with the voicemail id extra. A missing handler is
     * caught and ignored.
     */
    public void launchVVM(ContactDetailCommunicationFragment.VVMItemCache tagObj) {
        final ContactDetailCommunicationFragment.VVMItemCache cache = tagObj;
        try{
            String vvmId = cache.id;
            final String vvmActivityName = "com.htc.vvm.VoiceMailPlayActivity";
            final String vvmActionName = "com.htc.vvm.action.PLAY_VOICE_MAIL";
            final String vvmExtraName = "extra_id";

            Intent intent = new Intent(vvmActivityName);
            intent.setAction(vvmActionName);
            intent.putExtra(vvmExtraName, vvmId);
            startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            e.getMessage();
        }
    }
    /**
     * Shows at most one unread voicemail, with a disabled placeholder when there is none.
     */
    private class VVMAdapter extends HtcResourceCursorAdapter implements ILinearExpandableListAdapter {

        public VVMAdapter(Context context) {
            super(context, 0, null, false);
        }

        @Override
        public int getCount() {
            int realCount = super.getCount();
            if (realCount == 0) {
                realCount = 1;
            }
            return realCount;
        }

        @Override
        public boolean areAllItemsEnabled() {
            int realCount = super.getCount();
            return realCount > 0 ? super.areAllItemsEnabled() : false;
        }

        @Override
        public boolean isEnabled(int position) {
            int realCount = super.getCount();
            return realCount > 0 ? super.isEnabled(position) : false;
        }

        @Override
        public int getItemViewType(int position) {
            int realCount = super.getCount();
            return realCount > 0 ? super.getItemViewType(position) + 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount() + 1;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int realCount = super.getCount();
            if (realCount > 0) {
                return super.getView(position, convertView, parent);
            } else {
                if (convertView == null) {
                    HtcListItemBuilder builder = new HtcListItemBuilder(
                            mContext, HtcListItemBuilder.ListItemType.ONE_TEXT);
                    builder.setTag(getResources().getString(
                            R.string.htc_VoicemailNoVoicemail));
                    builder.set1LineCenteredText(R.string.htc_VoicemailNoVoicemail);
                    convertView = builder;
                    VVMItemCache cache = new VVMItemCache();
                    convertView.setTag(cache);
                }
                return convertView;
            }
        }

        private HtcListItemBuilder generateHtcListItemBuilder(Context context,
                Cursor cursor, ViewGroup parent) {
            return new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.GENERIC_1TEXT_2LINE_2STAMP);
        }

        protected void initListItemCache(HtcListItemBuilder builder, VVMItemCache listItemCache) {
            listItemCache.mHtcListItemBuilder = builder;
            listItemCache.mListItemSingleText = builder.getSingleLineText();
            listItemCache.mListItem2LineStamp = builder.get2LineStamp();
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            HtcListItemBuilder builder = generateHtcListItemBuilder(context, cursor, parent);

            VVMItemCache cache = new VVMItemCache();
            initListItemCache(builder, cache);
            builder.setTag(cache);
            return builder;
        }

        /**
         * Reads columns by name. Unread rows (read 0) get the color bar, and isRead is true only
         * when the value is exactly 1.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            VVMItemCache cache = (VVMItemCache) view.getTag();

            long date = cursor.getLong(cursor.getColumnIndex("date"));
            long isRead = cursor.getLong(cursor.getColumnIndex("read"));
            String type = cursor.getString(cursor.getColumnIndex("transport_type"));
            String id = cursor.getString(cursor.getColumnIndex("vvm_id"));
            if (DEBUG) Log.d(TAG, "bindView isRead: " + isRead);
            if (DEBUG) Log.d(TAG, "type: " + type);
            if (DEBUG) Log.d(TAG, "isRead: " + isRead);

            // is Read color Ribbon
            if (isRead == 0) {
                cache.mHtcListItemBuilder.setColorBarEnabled(true);
                int skinBarColor = ResourcesUtils.getThemeColor(getActivity(),
                        ResourcesUtils.peopleThemeInfo.getCategoryThemeColor());
                cache.mHtcListItemBuilder.setColorBarStyle(skinBarColor, false, false);
            } else {
                cache.mHtcListItemBuilder.setColorBarEnabled(false);
            }

            if (type.equals("htcmsgs")) {
                cache.mListItemSingleText.setText("VVM");
            }

            String dataString = TimeUtils.getTimeOrRelativeDateStringUsingSystemFormat(
                    mAppContext, date, true);
            cache.mListItem2LineStamp.setPrimaryTextVisibility(View.GONE);
            cache.mListItem2LineStamp.setSecondaryText(ResourcesUtils.getIfInAllCapsLocale(
                    mAppContext, dataString));

            cache.id = id;
            cache.isRead = isRead == 1 ? true : false;
        }

        @Override
        public void changeCursor(Cursor cursor) {
            Cursor old = getCursor();
            if ((cursor == null && old == null)
                    || (cursor != null && old != null && cursor.equals(old)))
                return;
            old = swapCursor(cursor);
            if (null != old)
                closeCursorInBackground(old);
        }

        @Override
        public int getMaxShowingEntries() {
            return 1;
        }

        @Override
        public boolean isToggleViewAvailable() {
            return false;
        }

        @Override
        public View getToggleView(View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public void onToggleViewClick(View v) {
        }

        @Override
        public boolean onToggleViewLongClick(View v) {
            return false;
        }

        @Override
        public boolean onToggleViewTouch(View v, MotionEvent mv) {
            return false;
        }

    }

    /**
     * id holds the vvm_id string passed to the player.
     */
    public class VVMItemCache {
        public HtcListItemSingleText mListItemSingleText;
        public HtcListItem2LineStampIcon mListItem2LineStamp;
        public HtcListItemBuilder mHtcListItemBuilder;
        public boolean isRead;
        public String id;
    }

    /**
     * Same delivery rule as the mail handler, and it also stores the cursor in mVVMCursor.
     */
    protected static class VVMQueryHandler extends AsyncQueryHandler {
        protected final WeakReference<ContactDetailCommunicationFragment> mFragment;

        public VVMQueryHandler(ContactDetailCommunicationFragment f) {
            super(f.getActivity().getContentResolver());
            mFragment = new WeakReference<ContactDetailCommunicationFragment>(f);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            ContactDetailCommunicationFragment f = mFragment.get();
            if ((f != null && !f.isDetached()) || null == cursor) {
                if (null != cursor) {
                    f.mVVMAdapter.changeCursor(cursor);
                    f.mVVMCursor = cursor;

                }
            } else {
                cursor.close();
            }
        }
    }

    /**
     * Used by the address pick dialog: which indexes mArray, and the chosen address is wrapped
     * with the display name, when there is one, before the mailto compose opens.
     */
    private final class AddressClickListener implements DialogInterface.OnClickListener {
        private String[] mArray;

        public AddressClickListener(String[] array) {
            mArray = array;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            HtcContactInfo info = getContactInfo();
            String mDisplayName = info == null || info.sDisplayName == null ? "" : info.sDisplayName;
            String emailAddress = mArray[which];

            if (!TextUtils.isEmpty(mDisplayName)) {
                emailAddress = MailUtils.getWellFormedEmailAddress(mDisplayName, emailAddress);
            }

            String url = String.format("mailto:%s", Uri.encode(emailAddress));
            Intent intentSend = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            startActivity(intentSend);
        }
    }

    /**
     * Holds the fragment weakly and posts through the given handler. In the foreground, a change
     * replaces any pending refresh with one delayed by nDelayRefreshMail; in the background it
     * only marks mail dirty.
     */
    private static class MailContentObserver extends ContentObserver {
        Handler selfHandler;
        WeakReference<ContactDetailCommunicationFragment> activityRef;
        public MailContentObserver(ContactDetailCommunicationFragment activity, Handler handler) {
            super(handler);
            this.activityRef = new WeakReference<ContactDetailCommunicationFragment>(activity);
            this.selfHandler = handler;

        }
        @Override
        public void onChange(boolean selfChange) {
            ContactDetailCommunicationFragment activity = activityRef.get();

            if(activity!= null && !activity.isDetached()) {
                if(activity.mIsForegroundActivity){
                    Log.i(TAG,"MailObserver - People.ContactDetailMailActivity detects onChange and triggers refresh immediately");
                    selfHandler.removeCallbacks(activity.mrRefreshMail);
                    selfHandler.postDelayed(activity.mrRefreshMail, nDelayRefreshMail);
                }else{
                    Log.i(TAG,"MailObserver - People.ContactDetailMailActivity detects onChange and queue the refresh till the next content display");
                    activity.mIsMailDirty = true;
                }
            }
        }
    }

    /**
     * When READ_SMS is granted, the pending message opens. On denial, if the helper reports a
     * forced denial, the permission request screen opens with REQUSET_PERMISSION_HTC_CODE.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case REQUEST_SMS_PERMISSION_CODE:
            if (PermissionsUtils.checkAllPermissionGrant(grantResults)) {
                launchMessage();
            } else {
                if (mPermissionHelper != null) {
                    boolean isForceDenied = mPermissionHelper.checkRequestPermissionsResult(getActivity(), permissions, grantResults);
                    if (isForceDenied) {
                        if (DEBUG) Log.v(TAG, "ooo3 onRequestPermissionsResult not granted permission: " + mPermissionHelper.getNotGrantedString());
                        Intent intentToRequestPermission = PermissionsUtils.getHtcPermissionRequestIntent(
                        getString(R.string.app_contacts_label),
                        mPermissionHelper.getNotGrantedStrings(),
                        mPermissionHelper.getRequestUiStyle());
                        startActivityForResult(intentToRequestPermission, REQUSET_PERMISSION_HTC_CODE);
                    }
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * Created on the first message click that lacks permission, then reused.
     */
    private PermissionHelperInterface mPermissionHelper;

    /**
     * Also records the result in mSmsPermission for the message adapter and the click handling. A
     * null activity counts as denied.
     */
    private boolean checkSmsPermission() {
        boolean checkResult = true;
        Activity activity = getActivity();
        if (activity != null && activity.checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
            checkResult = true;
            mSmsPermission = true;
        } else {
            checkResult = false;
            mSmsPermission = false;
        }
        return checkResult;
    }

    /**
     * Returns without querying when READ_SMS is missing, which leaves the permission placeholder
     * showing. RCS chat outside convergent mode queries the chat provider with the contact id and
     * then each number as selection args; otherwise the thread query filters on _id with limit 4
     * and date sorting.
     */
    private void startMessageAsyncQuery() {
        boolean permisssion = checkSmsPermission();
        if (!permisssion)
            return;
        synchronized (mCursorLock) {
            mMessageQueryHandler.cancelOperation(MESSAGE_QUERY_TOKEN);
            HtcContactInfo info = getContactInfo();
            if (info != null) {
                String[] projection = Constants.CONTACT_DETAIL_MSG_PROJECTION;
                Uri queryUri = Constants.contactDetailMessageQueryUri;
                if (RCSeUtils.getRCSServiceCapability() && !RCSeUtils.isMessageInConvergentMode()) {
                    queryUri = Uri.parse("content://com.htc.rcschat.db.chatdataprovider/conversations");
                    projection = Constants.RCS_CONTACT_DETAIL_MSG_PROJECTION;
                    Log.v(TAG, "change to use RCS queryUri");
                    String[] selecionArg = null;
                    ArrayList<HtcContactInfo.ContactInfoEntry> numberList = info.mNumberList;
                    if (numberList != null && numberList.size() > 0) {
                        int numbercount = numberList.size();
                        // Example: contact 42 with numbers A and B gives {"42", A, B}. A null
                        // entry in the list leaves a null arg.
                        String[] selecionNumArg = new String[numbercount + 1];
                        selecionNumArg[0] = Long.toString(info.id);
                        for (int i = 0; i < numbercount; i++) {
                            if (numberList.get(i) != null) {
                                selecionNumArg[i + 1] = numberList.get(i).mData;
                            }
                        }
                        selecionArg = selecionNumArg;
                    }
                    mMessageQueryHandler.startQuery(MESSAGE_QUERY_TOKEN, null, queryUri, projection,
                            null, selecionArg, null);
                    return;
                }
                queryUri = queryUri.buildUpon()
                        .appendQueryParameter("limit", limitQueyCount).build()
                        .buildUpon().appendQueryParameter("SortbyDate2", "1").build();
                mMessageQueryHandler.startQuery(MESSAGE_QUERY_TOKEN, null, queryUri, projection,
                        "_id = " + info.id, null, null);
            }
        }
    }

    public String getMmsAddress() {
        return mmsAddress;
    }

    public void setMmsAddress(String addr) {
        mmsAddress = addr;
    }

    /**
     * Remembers the row's address, then either opens messages or requests READ_SMS. The grant path
     * reaches launchMessage through onRequestPermissionsResult.
     */
    public void messageItemClicked(MessageItemCache tagObj) {
        setMmsAddress(tagObj.address);
        if (mSmsPermission) {
            launchMessage();
        } else {
            if (mPermissionHelper == null) {
                mPermissionHelper = PermissionHelper.PermissionHelperFactory
                        .getPermissionHelper(2);
            }
            mPermissionHelper.checkCandidates(getActivity(),
                    new String[] { Manifest.permission.READ_SMS });
            requestPermissions(PermissionsUtils.REQUEST_DYNAMIC_PERMISSION_SMS,
                    REQUEST_SMS_PERMISSION_CODE);
        }
    }

    /**
     * With the messaging app enabled, opens compose for the contact id and, when mNumber is
     * non-null, also starts an smsto intent. Otherwise sends to the remembered thread address.
     * Nothing happens without contact info.
     */
    public void launchMessage() {
        HtcContactInfo info = getContactInfo();
        if (info != null) {
            if (ContactsUtils.isHtcMessageExistAndEnable(mAppContext)) {
                try {
                    Intent composeIntent = ContactsUtils.getOpenComposeMessageIntent(info.id);
                    if (RCSeUtils.getRCSServiceCapability() && RCSeUtils.isMessageInConvergentMode()) {
                        composeIntent.putExtra("iMode", 0);
                    }
                    startActivity(composeIntent);
                } catch (Exception e) {
                    if (DEBUG) Log.w(TAG, "e: " + e);
                }
                if (null != mNumber) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", mNumber, null));
                    startActivity(intent);
                }
            } else {
                try {
                    String phoneNumber = getMmsAddress();
                    if (null != phoneNumber) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", phoneNumber, null));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    if (DEBUG) Log.w(TAG, "e: " + e);
                }
            }
        }
    }

    /**
     * Acts only with RCS capability. An "rcse" package with icon "1" puts the loading icon after
     * the secondary stamp; any other or missing value clears that icon.
     */
    public void rcsForCallHistory(CallLogListItemCache cache) {
        if(RCSeUtils.getRCSServiceCapability()){
            String pkg = cache.mResPackage;
            String icon = cache.mResIcon;
            if(pkg != null && icon != null){
                if (icon.equals("1") && pkg.equals("rcse")) {
                    ((HtcListItem2LineStampIcon) cache.mListItem2LineStamp)
                            .setSecondaryTextCompoundDrawableWithIntrinicBounds(null, null, getResources().getDrawable(ResourcesUtils.IndicatorIcon.getRcsLoadingIcon()), null);
                }else{
                    ((HtcListItem2LineStampIcon) cache.mListItem2LineStamp)
                            .setSecondaryTextCompoundDrawableWithIntrinicBounds(null, null, null, null);
                }
            }else{
                ((HtcListItem2LineStampIcon) cache.mListItem2LineStamp)
                        .setSecondaryTextCompoundDrawableWithIntrinicBounds(null, null,  null, null);
            }
        }
    }

    /**
     * Example: VoLTE on, mobile data off but video available, IMS registered, not on LTE but video
     * available, provisioned and enabled gives true, since video availability satisfies both
     * either-or checks.
     */
    private boolean isVoLTEVideoCallingFunctionEnabled() {
        boolean canMakeVedioCall = false;

        // CMCC skips the IMS registration and network checks
        if (FeatureUtil.isCMCCVoLTE()) {
            canMakeVedioCall = true;
        } else {
            boolean volteEnable = isVolteEnableInSettings();
            boolean mobileData = ContactsUtils.isMobileDataEnabaledOrVoWifiNetwork(mAppContext);
            boolean IMSRegister = ContactsUtils.isIMSNetwrokRegistered(mAppContext);
            boolean inLTEOrIWLAN = ContactsUtils.isInLTEOrIWLANNetwork(mAppContext);
            boolean isVideoCallProvisioned = isVideoCallProvisioned();
            // Starts from the ContactsUtils default and is replaced by the service's answer while
            // the service is bound.
            boolean isVideoCallEnabled = ContactsUtils.obtainVideoCallEnabledDefaultValue();
            boolean isVideoAvailable = ContactsUtils.isVideoAvailable(mAppContext);

            try {
                if (mService != null) {
                    isVideoCallEnabled = mService.isVTCallingEnabled();
                }
            } catch (RemoteException e) {
                Log.e(TAG, "isVTCallingEnabled fail to know: ", e);
            }
            Log.d(TAG, "volteEnable=" + volteEnable + "," + "isMobileDataOrVoWifiNetwork=" + mobileData + "," +
                    "isIMSRegister=" + IMSRegister + "," + "isInLTEOrIWLANNetwork=" + inLTEOrIWLAN
                    + "," + "isVideoCallProvisioned=" + isVideoCallProvisioned + ","
                    + "isVideoCallEnabled=" + isVideoCallEnabled + ","
                    + "isVideoTelephonyAvailable=" + isVideoAvailable);
            if (volteEnable && ((mobileData) || (isVideoAvailable)) && IMSRegister
                    && ((inLTEOrIWLAN) || (isVideoAvailable)) && isVideoCallProvisioned
                    && isVideoCallEnabled) {
                canMakeVedioCall = true;
            }
        }
        return canMakeVedioCall;
    }

    /**
     * True only with a bound service that reports VoLTE enabled and not disabled by the network. A
     * remote failure gives false.
     */
    private boolean isVolteEnableInSettings() {
        boolean volteEnable = false;
        if (mService != null) {
            try {
                if (mService.isVolteEnabled() && !mService.isVolteDisableByNetwork()) {
                    volteEnable = true;
                }
            } catch (RemoteException RE) {
            }
        }
        return volteEnable;
    }

    /**
     * Static, so shared across instances. Written by onServiceConnected, read when no service can
     * answer, and starts true.
     */
    private static boolean mIsVideoCallProvisioned = true;

    /**
     * Asks the service when bound, and falls back to the cached static value when unbound or after
     * a remote error.
     */
    private boolean isVideoCallProvisioned() {
        boolean provision = false;
        if (mService == null) {
            provision = mIsVideoCallProvisioned;
        } else {
            try {
                provision = mService.isVideoCallProvisioned();
            } catch (RemoteException e) {
                provision = mIsVideoCallProvisioned;
            }
        }
        return provision;
    }

    /**
     * A features value with bit 1 set adds a video icon to the stamp, unless bindView already
     * placed one. Otherwise the icon is cleared for recycled rows.
     */
    protected void bind2StampPrimaryIcon(CallLogListItemCache cache, boolean IsVedioIconSet) {
        if(cache!=null){
            HtcListItem2LineStamp listitem= cache.mListItem2LineStamp;
            if(listitem!=null){
                TextView textView = listitem.getPrimaryTextView();
                if(textView!=null){
                    // Example: features 3 gives 3 & 1 = 1, so the icon appears with margin_xs
                    // padding unless bindView already set a video icon.
                    if(IsVedioIconSet != true && 1 == (cache.mFeatures & 1)){
                        Resources resources = getResources();
                        if(resources!= null){
                            textView.setCompoundDrawablePadding(resources.getDimensionPixelOffset(R.dimen.margin_xs));
                        }
                        textView.setVisibility(View.VISIBLE);
                        textView.setCompoundDrawablesWithIntrinsicBounds(null,null,mDrawableVideoCall,null);
                    }else{
                        textView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
                    }
                }
            }
        }
    }

    /**
     * Reads FeatureUtil on the first call and returns the cached Boolean afterward;
     * isATTNameIDEnable works the same way.
     */
    public final boolean isSprintNameIDEnable() {
        if (mIsSprintNameIDEnable == null) {
            mIsSprintNameIDEnable = FeatureUtil.isSprintNameIDEnable();
        }
        return mIsSprintNameIDEnable;
    }

    public final boolean isATTNameIDEnable() {
        if (mIsATTNameIDEnable == null) {
            mIsATTNameIDEnable = FeatureUtil.isATTNameIDEnable();
        }
        return mIsATTNameIDEnable;
    }
}
