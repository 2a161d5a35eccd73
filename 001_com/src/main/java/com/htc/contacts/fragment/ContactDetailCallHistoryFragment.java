/*
 * Shows the call-log entries for one contact, one unknown number, or a caller with a hidden number
 * presentation, as a list inside a contact detail screen. startAsyncQuery builds one of three
 * selections: by contact_id, by PHONE_NUMBERS_EQUAL on the number, or by number_presentation. It
 * adds an optional filter clause taken from mCallLogType. ThreadListQueryHandler hands the
 * resulting cursor to RecentCallsAdapter, which binds the rows and a date indexer. Requeries are
 * driven by mIsDirty, a call-log ContentObserver and the adapter's onContentChanged, while the
 * time, date, locale and time-zone broadcasts only redraw cached row stamps. Receivers and the
 * observer registered in onActivityCreated are all unregistered in onDestroy, so those two methods
 * must stay paired.
 */
package com.htc.contacts.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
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
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.CallLog;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.htc.contacts.HtcContactInfo;
import com.htc.contacts.HtcContactInfoBase;
import com.htc.contacts.HtcContactInfoUnknown;
import com.htc.contacts.PeopleApp;
import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.ecid.EcidContact;
import com.htc.contacts.fragment.base.BaseContactDetailLayerTabFragment;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.util.CallLogUtils;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DialUtils;
import com.htc.contacts.util.DialerAppPackageUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.HtcTelephonyUtils;
import com.htc.contacts.util.IpDialUtils;
import com.htc.contacts.util.PhoneUtils;
import com.htc.contacts.util.RCSeUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.TimeUtils;
import com.htc.contacts.widget.DateIndexer;
import com.htc.contacts.widget.HtcListItem2LineStampIcon;
import com.htc.contacts.widget.HtcListItem2LineTextIcon;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.HtcResourceCursorAdapter;
import com.htc.contactslib.provider.ExtCallLog;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryService;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcListItem2LineStamp;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.HtcRimButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ContactDetailCallHistoryFragment extends BaseContactDetailLayerTabFragment implements ContactsUtils.DeleteListener {

    private static final String TAG = "ContactDetailCallHistoryFragment";
    /**
     * Token for the call-log query. startAsyncQuery cancels any operation still pending under this
     * token before starting a new one, so an older query that has not yet run is dropped in favour
     * of the newest selection.
     */
    protected static final int QUERY_TOKEN = 0;
    /**
     * Activity request code checked in onActivityResult. DialogClickListener starts its insert and
     * update activities with the literal 1, which matches this value.
     */
    protected static final int SAVE_UNKNOWN_CONTACT = 1;
    /**
     * Token for the NEW-flag updates in resetNewCallsFlag. It shares the value 1 with
     * SAVE_UNKNOWN_CONTACT without conflict, because one is a query-handler token and the other an
     * activity request code.
     */
    protected static final int UPDATE_TOKEN = 1;
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    /**
     * Filter kinds stored in mCallLogType and FilterType.kind. startAsyncQuery maps each kind to a
     * selection clause, and CALL_LOG_ALL (or any unmatched value) adds no clause at all.
     */
    private static final int CALL_LOG_ALL = 0;
    private static final int CALL_LOG_INCOMING = 1;
    private static final int CALL_LOG_OUTGOING = 2;
    private static final int CALL_LOG_MISSED = 3;
    private static final int CALL_LOG_SIM_SLOT1 = 4;
    private static final int CALL_LOG_SIM_SLOT2 = 5;

    private RecentCallsAdapter mAdapter;
    private ThreadListQueryHandler mQueryHandler;
    /**
     * Lock held while a query is cancelled and restarted and while onQueryComplete swaps in the
     * new cursor, so a restart never interleaves with a cursor swap.
     */
    private final Object mCursorLock = new Object();
    private long mContactId;
    /**
     * Number used to select calls in number mode. It is written by prepareQueryParameters,
     * startAsyncQuery and resetNewCallsFlag, and passed to addToContact by the save menu item; if
     * no source yields a number it keeps its previous value.
     */
    private String mNumber;
    private ContactDetailLayerCarouselFragment mParent;
    /**
     * Copied from the parent fragment in onActivityCreated. The values 2 and 4 switch queries,
     * NEW-flag resets, menus and dialing from contact-id mode to number mode.
     */
    private int mContactType;
    /**
     * Set by onListItemClick just before a call is placed. The next reload triggered by
     * onDetailInfoInit or onContactChanged then runs 240 ms later, and the flag is cleared when
     * that delayed reload is scheduled.
     */
    private boolean mNeedDelay = false;
    private Uri mUri;
    /**
     * Current filter kind, one of the CALL_LOG_* values. It is saved in onSaveInstanceState,
     * restored in onActivityCreated, and changed by the View dialog before it requeries.
     */
    private int mCallLogType;
    /**
     * True while the list needs a requery. It starts true so the first onResume loads the list,
     * and it stays true while the fragment is not in the foreground, so the reload happens later.
     */
    private boolean mIsDirty = true;

    /**
     * Base for the menu ids. onContextItemSelected only handles context items whose id lies in
     * [2357, 2457], so, for example, MENU_ITEM_DELETE is 2359 and is accepted, while items added
     * with id 0 fall through to their intents.
     */
    private static final int COMMON_MENU_BASE = 2357;
    private static final int MENU_SAVE_TO_CONTACTS = COMMON_MENU_BASE + 1;
    private static final int MENU_ITEM_DELETE_ALL = COMMON_MENU_BASE + 3;
    private static final int MENU_VIEW = COMMON_MENU_BASE + 6;
    private static final int MENU_EDIT = COMMON_MENU_BASE + 4;
    private static final int MENU_DELETE = COMMON_MENU_BASE + 5;

    private static final int MENU_ITEM_DELETE = COMMON_MENU_BASE + 2;
    private static final int MENU_ITEM_IP_DIAL = COMMON_MENU_BASE + 7;
    private static final int MENU_ITEM_DIAL_VT = COMMON_MENU_BASE + 8;
    private static final int MENU_ADD_NUMBER_TO_CALL = COMMON_MENU_BASE + 9;

    private boolean mIsPenddingDateChange = false;
    private boolean mIsPenddingTimeChange = false;
    private Dialog mSaveToCotnactDialog;
    private boolean mIs24HourFormat;
    private final static int CONTACTS_CHANGED_MESSAGE = 1;
    private Drawable mDrawableIncoming;
    private Drawable mDrawableOutgoing;
    private Drawable mDrawableMissed;
    private Drawable mDrawableVideoCall;
    private String mDurationText;
    /**
     * Cursor last delivered by the query handler; it is the same object the adapter shows.
     * Delete-all, single delete and callEntry move it by list position, so positions in the list
     * and in this cursor must match.
     */
    private Cursor mCursor;
    private ISipPresenceQueryService mService = null;
    private boolean mIsServiceBound = false;
    /**
     * Column index of "features" in the current cursor, or -1 until updateIndexer finds that
     * column. bindView reads the features bits only when this value is 0 or more.
     */
    private int mFeaturesIndex = -1;

    /**
     * Connection to the presence query service. On connect it caches the service's video-call
     * provisioning answer in the static mIsVideoCallProvisioned. If the activity is already gone
     * or finishing, it unbinds at once and clears mIsServiceBound, so onDestroy does not unbind
     * again.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "VoLTE, onServiceDisconnected");
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "VoLTE, onServiceConnected, ComponentName: " + name.getClassName());
            Activity activity = getActivity();
            if (null != activity && !activity.isFinishing()) {
                mService = ISipPresenceQueryService.Stub.asInterface(service);
                try {
                    mIsVideoCallProvisioned = mService.isVideoCallProvisioned();
                } catch (RemoteException e) {
                    Log.d(TAG, "VoLTE, RemoteException while calling VoLTE service API", e);
                }
            } else {
                // Unbinding here and clearing the flag keeps the service from staying bound to the
                // application context after the screen it served has closed.
                mAppContext.unbindService(mConnection);
                mIsServiceBound = false;
                Log.d(TAG, "VoLTE, onServiceConnected but activity is null, return.");
            }
        }
    };

    // Intent to launch this activity independently
    private boolean independent = false;
    /**
     * A value of -1 means no id was passed. startAsyncQuery uses the id only when it is greater
     * than 0 and the caller is not flagged unknown.
     */
    private long independentContactId = -1;
    private String independentName = null;
    private Bitmap independentPhoto = null;
    private boolean independentSimType = false;
    private boolean independentSecondSimType = false;
    private int independentPresence = -1;
    private int independentChatCapability = -1;
    private boolean independentMyPhonebookType = false;
    private boolean independentUnknown = false;
    private String independentUnknownNumber = null;
    /**
     * Number presentation from the intent, default 1. When it equals the payphone, restricted or
     * unknown presentation, queries and NEW-flag resets match number_presentation instead of a
     * contact or number.
     */
    private int mPresentation = 1;

    /**
     * Every row cache that newView creates is added here, so updateTimeString can redraw the
     * stamps of all rows on a time or locale broadcast; the list is cleared in onDestroy. The 7 is
     * only an initial capacity.
     */
    private ArrayList<ListItemCache> mCacheList = new ArrayList<ListItemCache>(7);

    /**
     * Registered on CallLog.CONTENT_URI with descendant notification on. Any call-log change posts
     * CONTACTS_CHANGED_MESSAGE to the handler that getHandler() returns.
     */
    private ContentObserver mCallLogObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (DEBUG) Log.d(TAG, "onChange of mCallLogObserver");
            ContactDetailCallHistoryFragment.this.getHandler().sendEmptyMessage(CONTACTS_CHANGED_MESSAGE);
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the chosen filter so it survives recreation; onActivityCreated reads it back with
        // CALL_LOG_ALL as the default.
        outState.putInt("call_log_type", mCallLogType);
    }

    /*
     * Handle tab clicked
    */
    @Override
    public void onDetailInfoInit() {
        // Reloads only when the list is dirty and the parent has finished loading the contact
        // details. Missed calls are marked seen both before and after the query starts, so calls
        // that arrive in between are also cleared.
        super.onDetailInfoInit();
        if(true == mIsDirty && null != mParent && mParent.isDetailInfoLoaded()){
            resetNewCallsFlag();
            prepareQueryParameters();
            if (!mNeedDelay) {
                startAsyncQuery();
                resetNewCallsFlag();
            } else {
                mNeedDelay = false;
                // The delayed path waits 240 ms after a call was placed from this list before
                // querying. mIsDirty is cleared only on this path.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startAsyncQuery();
                        resetNewCallsFlag();
                    }
                }, 240);
                mIsDirty = false;
            }
        }
    }

    @Override
    public void onContactChanged(String infoReadyType) {
        // Ignored when the fragment is detached. The fragment is marked dirty first, so a
        // background fragment reloads on its next onResume; a foreground one refreshes the contact
        // info and requeries only when infoReadyType is "CONTACT_INFO_COMPLETED".
        if( true == isAdded() ){
            mIsDirty = true;
            if( mIsForegroundActivity ){
                getContactInfo();
                if("CONTACT_INFO_COMPLETED".equals(infoReadyType)) {
                    prepareQueryParameters();
                    if (!mNeedDelay) {
                        startAsyncQuery();
                        resetNewCallsFlag();
                    } else {
                        mNeedDelay = false;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startAsyncQuery();
                                resetNewCallsFlag();
                            }
                        }, 240);
                    }
                }
                // Cleared for every foreground change, including partial info updates that did not
                // trigger a query.
                mIsDirty = false;
            }
        }
   }

    @Override
    public String getTitleString(){
        return getString(R.string.call_history);
    }

    /**
     * Empty hook, called on every onResume.
     */
    protected void setTitleBar() {
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Reads the extras that the caller sets when it opens the fragment by itself. The intent
        // may be null, in which case every independent field keeps its default: -1 ids, null
        // strings, false flags, and a presentation of 1.
        Intent intent = getIntent();
        if (null != intent) {
            independent = intent.getBooleanExtra("independent", false);
            independentContactId  = intent.getLongExtra("_id", -1);
            independentName = intent.getStringExtra("independentName");
            independentPhoto = (Bitmap) intent.getParcelableExtra("photo");
            independentSimType = intent.getBooleanExtra("SimType", false);
            independentSecondSimType = intent.getBooleanExtra("SecondSimType", false);
            independentPresence = intent.getIntExtra("Presence", -1);
            independentChatCapability = intent.getIntExtra("ChatCapability", -1);
            independentMyPhonebookType = intent.getBooleanExtra("MyPhonebookType", false);
            independentUnknown  = intent.getBooleanExtra("independentUnknown", false);
            independentUnknownNumber = intent.getStringExtra("independentUnknownNumber");
            mPresentation = intent.getIntExtra("presentation", 1);

            if (DEBUG)
                Log.d(TAG, "onCreate independent: " + independent);
            if (DEBUG)
                Log.d(TAG, "onCreate independentContactId: " + independentContactId);
            if (DEBUG)
                Log.d(TAG, "onCreate independentSimType: " + independentSimType);
            if (DEBUG)
                Log.d(TAG, "onCreate independentPresence: " + independentPresence);
            if (DEBUG)
                Log.d(TAG, "onCreate independentChatCapability: " + independentChatCapability);
            if (DEBUG)
                Log.d(TAG, "onCreate independentMyPhonebookType: " + independentMyPhonebookType);
            if (DEBUG)
                Log.d(TAG, "onCreate independentUnknown: " + independentUnknown);
        }
    }

    /*
     * Init UI
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view takes no layout parameters from the
        // container.
        int layoutResId = R.layout.specific_generic_listview_empty_layout;

        return inflater.inflate(layoutResId, null);
    }
    /*
     * Preparation works for fragment
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters here. The parent is resolved before mContactType is read from it, the
        // adapter is set before the loading state is shown, and the icon drawables and duration
        // label that bindView uses are loaded before any query can deliver rows.
        super.onActivityCreated(savedInstanceState);

        if (null != getParentFragment() && getParentFragment() instanceof ContactDetailLayerCarouselFragment) {
            mParent = (ContactDetailLayerCarouselFragment) getParentFragment();
        }

        // Paired with unregisterContentObserver in onDestroy.
        getActivity().getContentResolver().registerContentObserver(CallLog.CONTENT_URI, true, mCallLogObserver);

        TextView emptyTextView = (TextView)getView().findViewById(R.id.emptyText);
        emptyTextView.setText(R.string.empty_recent_call);

        if (null != mParent) {
            mContactType = mParent.getContactType();
        }


        // The handler is created here on the main thread, so onQueryComplete, which touches the
        // adapter, also runs on the main thread.
        mQueryHandler = new ThreadListQueryHandler(getActivity().getContentResolver());
        mAdapter = new RecentCallsAdapter(mAppContext);
        registerForContextMenu(getListView());
        setListAdapter(mAdapter);
        setListLoading();

        mDrawableIncoming = getResources().getDrawable(
                ResourcesUtils.IndicatorIcon.getIncomingCallIcon());
        mDrawableOutgoing = getResources().getDrawable(
                ResourcesUtils.IndicatorIcon.getOutgoingCallIcon());
        mDrawableMissed = getResources().getDrawable(ResourcesUtils.IndicatorIcon.getMissCallIcon());
        mDrawableVideoCall = getResources().getDrawable( ResourcesUtils.IndicatorIcon.getVideoCallLogIcon() );
        mDurationText = getResources().getString(R.string.htc_callhistory_duration);

        // Each receiver registered here has a matching unregister in onDestroy. Calling
        // unregisterReceiver for a receiver that was never registered throws
        // IllegalArgumentException, so the two lists must stay in step.
        registerTimeFormatChangeReceiver();
        registerDateFormatChangeReceiver();
        registerDateChangeReceiver();
        registerLocaleChangeReceiver();
        registerTimeZoneChangeReceiver();
        registerEmergencyModeChangeReceiver();

        if  (null != savedInstanceState)
        {
            // Restores the filter saved by onSaveInstanceState; without saved state the field
            // keeps its initial 0, which is CALL_LOG_ALL.
            mCallLogType = savedInstanceState.getInt("call_log_type",CALL_LOG_ALL);
        }

        if (FeatureUtil.isVoLTE_VT_enable() && FeatureUtil.isNewVoLTECallLogUI()){
            // Binds the presence query service by explicit package. The outcome is stored in
            // mIsServiceBound, which onDestroy checks before calling stopQuery and unbinding.
            Intent serviceIntent = new Intent("com.htc.volte.intent.action.discover_fetch_contact");
            serviceIntent.setPackage("com.htc.eab.sippresenceservice");
            boolean result = mAppContext.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
            mIsServiceBound = result;
            Log.d(TAG, "VoLTE, Bind SipPresenceQueryService result: " + result);
            if (!result) {
                mAppContext.unbindService(mConnection);
                Log.d(TAG, "VoLTE, unbindService for SipPresenceQueryService...");
            }
        }
    }

    @Override
    public void onResume() {
        // When dirty, it queries through the parent path and, when independent, queries again and
        // updates the title bar with the intent's name, photo and SIM flags. The second
        // startAsyncQuery cancels a still-pending first one. updateTimeString runs on every
        // resume, so stamps such as a relative date stay current after the device was idle.
        super.onResume();
        setTitleBar();
        if(mIsDirty){
            if (null != mParent && mParent.isDetailInfoLoaded() ) {
                prepareQueryParameters();
                startAsyncQuery();
            }

            if (independent) {
                startAsyncQuery();

                final View anchorView = getView();
                ContactsUtils.updateContactCardTitle(getActivity(), anchorView, independentName,
                    independentPresence, independentChatCapability, null, getTitleString(),
                    independentPhoto, independentSimType, independentSecondSimType, independentMyPhonebookType,
                    independentUnknown, mActionBar);
            }
        }

        updateTimeString();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment becomes visible again, it marks this caller's missed calls as seen and
        // removes the missed-call notification.
        if (!hidden) {
            resetNewCallsFlag();
            HtcTelephonyUtils.cancelMissedCallsNotification(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // changeCursor(null) detaches the adapter's cursor and closes it in the background. Then
        // the observer, the context-menu registration and all six receivers are undone in the same
        // order they were set up.
        super.onDestroy();

        if (null != mAdapter) {
            mAdapter.changeCursor(null); // swap cursor null.
        }
        mCacheList.clear();

        getActivity().getContentResolver().unregisterContentObserver(mCallLogObserver);
        unregisterForContextMenu(getListView());

        unregisterTimeFormatChangeReceiver();
        unregisterDateFormatChangeReceiver();
        unregisterDateChangeReceiver();
        unregisterLocaleChangeReceiver();
        unregisterTimeZoneChangeReceiver();
        unregisterEmergencyModeChangeReceiver();

        // beforeDelete is a no-op here. The parent reference is dropped only when contact info
        // could still be obtained.
        HtcContactInfo contactInfo = getContactInfo();
        if(null != contactInfo){
            beforeDelete();
            mParent = null;
        }

        // stopQuery is sent while the binder is still connected, before unbinding; a
        // RemoteException is only logged so the unbind still happens.
        if (FeatureUtil.isVoLTE_VT_enable() && FeatureUtil.isNewVoLTECallLogUI() && mIsServiceBound){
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

    /*
     * Handle return results from other apps
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and super is called only for them.
        if (Activity.RESULT_OK == resultCode) {
            try {
                HtcContactInfo contactInfo = getContactInfo();

                if (ContactsUtils.LINK_RESULT == requestCode) {
                    if (DEBUG) Log.d(TAG, "onActivityResult ContactsUtils.LINK_RESULT");

                    // For the link result, when either boolean extra is true and the result
                    // carries a URI, the contact info is switched to that URI with
                    // forceContactChange.
                    final boolean bPureFlickr = data.getBooleanExtra("pure_flickr", false);
                    if(DEBUG)
                        Log.d(TAG, "onActivityResult ContactsUtils.LINK_RESULT bPureFlickr: " + bPureFlickr);

                    final boolean bShouldRollBack = data.getBooleanExtra("rollback_contact", false);
                    if(DEBUG)
                        Log.d(TAG, "onActivityResult ContactsUtils.LINK_RESULT bShouldRollBack: " + bShouldRollBack);

                    if( true == bPureFlickr || true == bShouldRollBack ){
                        Uri uriFixed = data.getData();
                        if( null != uriFixed ){
                            if(DEBUG)
                                Log.d(TAG, "onActivityResult ContactsUtils.LINK_RESULT change uriFixed: " + uriFixed);

                            if( null != contactInfo ){
                                contactInfo.forceContactChange(uriFixed);
                            }
                        }
                    }

                } else if (SAVE_UNKNOWN_CONTACT == requestCode && null != data) {
                    // After a number is saved, the returned intent is relaunched as a VIEW that
                    // opens on this call-history tab, and the current activity finishes so only
                    // the new detail screen remains.
                    data.putExtra("DefaultTab", "PEOPLE_DETAIL_CALL_HISTORY");
                    data.setAction(Intent.ACTION_VIEW);
                    startActivity(data);

                    getActivity().finish();
                }
            } catch (Exception e) {
                 // Any exception while handling the result is logged. For the save request the
                 // activity still finishes, so the user does not stay on the old unknown-number
                 // screen.
                 Log.w(TAG, "onActivityResult e", e);
                if (SAVE_UNKNOWN_CONTACT == requestCode) {
                    getActivity().finish();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * In number mode (contact type 2 or 4, or an independent unknown number) this picks mNumber.
     * An independent unknown number wins; otherwise it takes the first non-null mData in the
     * parent's mNumberList. mUri is set to the call-log-with-photo URI in every mode.
     */
    private void prepareQueryParameters() {

        if( 2 == mContactType
            || 4 == mContactType
            || (independentUnknown && !TextUtils.isEmpty(independentUnknownNumber))
            ){
            if ((independentUnknown && !TextUtils.isEmpty(independentUnknownNumber))) {
                mNumber = independentUnknownNumber;
            } else if (null != getParentFragment() && getParentFragment() instanceof ContactDetailLayerCarouselFragment) {
                ContactDetailLayerCarouselFragment f = (ContactDetailLayerCarouselFragment)getParentFragment();
                if( null != f.mInfo ){
                    ArrayList<HtcContactInfo.ContactInfoEntry> numbers = f.mInfo.mNumberList;

                    if( null != numbers ){
                        String number = null;
                        int size = numbers.size();

                        if( 0 < size ){
                            for (int i = 0; i < size; i ++)
                            {
                                number = numbers.get(i).mData;
                                if( null != number )
                                {
                                    mNumber = number;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        mUri = ExtCallLog.Calls.CONTENT_URI_WITH_PHOTO;
    }

    /**
     * Builds one filter clause. It starts with " AND " only in number mode, because
     * startAsyncQuery appends it straight after PHONE_NUMBERS_EQUAL; in contact-id mode
     * startAsyncQuery adds the AND itself. For example, the missed filter (type 3) gives " AND
     * type = 3" in number mode and "type = 3" in contact-id mode.
     */
    private String callTypeSelectionString(String type, int callType) {
        StringBuilder callTypeSelection = new StringBuilder();
        if (2 == mContactType || 4 == mContactType
                || (independentUnknown && !TextUtils.isEmpty(independentUnknownNumber))) {
            callTypeSelection.append(" AND ");
        }

        // Search for both regular voice calls (type = 2) and Voice Party chats (type = 1000)
        if (2 == callType && FeatureUtil.isSupportVoiceParty())
        {
            // With voice-party support the outgoing filter becomes "type IN  (2,1000) " instead of
            // an equality.
            callTypeSelection.append(type);
            callTypeSelection.append(" IN ");
            callTypeSelection.append(" (2,1000) ");
        }
        else {
            callTypeSelection.append(type);
            callTypeSelection.append(" = ");
            callTypeSelection.append(callType);
        }

        return callTypeSelection.toString();
    }
    /**
     * Builds the filter clause first. For CALL_LOG_ALL and unknown kinds it refreshes mNumber and
     * mUri instead. It then chooses number/presentation mode or contact-id mode; each mode uses
     * its own projection, and bindView's column offsets depend on that choice.
     */
    private void startAsyncQuery() {
        String callTypeString = "";

        if(mCallLogType == CALL_LOG_ALL){
            prepareQueryParameters();
        } else if( mCallLogType == CALL_LOG_SIM_SLOT1 ){
            // SIM filters test phone_type: slot 1 is 0 and slot 2 is 1.
            callTypeString = callTypeSelectionString("phone_type", 0);
        } else if( mCallLogType == CALL_LOG_SIM_SLOT2 ){
            callTypeString = callTypeSelectionString("phone_type", 1);
        } else if( mCallLogType == CALL_LOG_INCOMING ){
            callTypeString = callTypeSelectionString("type", CallLog.Calls.INCOMING_TYPE);
        } else if( mCallLogType == CALL_LOG_OUTGOING ){
            callTypeString = callTypeSelectionString("type", CallLog.Calls.OUTGOING_TYPE);
        } else if( mCallLogType == CALL_LOG_MISSED ){
            callTypeString = callTypeSelectionString("type", CallLog.Calls.MISSED_TYPE);
        } else {
            prepareQueryParameters();
        }

        if( 2 == mContactType
            || 4 == mContactType
                || (independentUnknown && !TextUtils.isEmpty(independentUnknownNumber))
                || CallLog.Calls.PRESENTATION_PAYPHONE == mPresentation
                || CallLog.Calls.PRESENTATION_RESTRICTED == mPresentation
                || CallLog.Calls.PRESENTATION_UNKNOWN == mPresentation ){
            if ((independentUnknown && !TextUtils.isEmpty(independentUnknownNumber))) {
                mNumber = independentUnknownNumber;
            }

            // Unknown contacts are selected by number, hidden numbers by presentation
            StringBuilder selection = new StringBuilder();
            String[] selectionArgs = null;
            // A hidden presentation wins over a number. The selection becomes, for example,
            // "presentation=2" with no arguments, and the filter clause is not added.
            if( CallLog.Calls.PRESENTATION_PAYPHONE == mPresentation ||
                    CallLog.Calls.PRESENTATION_RESTRICTED == mPresentation ||
                        CallLog.Calls.PRESENTATION_UNKNOWN == mPresentation ){
                selection.append(CallLog.Calls.NUMBER_PRESENTATION);
                selection.append("="+mPresentation);
            }
            else if( null != mNumber ){
                // The number is bound as an argument, and PHONE_NUMBERS_EQUAL matches stored
                // numbers that differ only in formatting. For example, with the missed filter the
                // selection reads "PHONE_NUMBERS_EQUAL(number,?) AND type = 3".
                selection.append("PHONE_NUMBERS_EQUAL(");
                selection.append(CallLog.Calls.NUMBER);
                selection.append(",?)");
                selection.append(callTypeString);
                selectionArgs = new String[] {mNumber};
            }

            // Cancel and restart happen under the lock, so onQueryComplete cannot swap cursors
            // between the two steps.
            synchronized (mCursorLock) {
                mQueryHandler.cancelOperation(QUERY_TOKEN);
                mQueryHandler.startQuery(QUERY_TOKEN, null, mUri, CallLogUtils.Projection.CALLS_PROJECTION, selection.toString(), selectionArgs, CallLog.Calls.DEFAULT_SORT_ORDER);
            }
        }
        else {
        StringBuilder selection = new StringBuilder();
        selection.append("contact_id");
        selection.append("=");

        HtcContactInfo contactInfo = null;
        // An independent launch with a real id (greater than 0) and no unknown flag selects by
        // that id. Otherwise the id comes from the parent's contact info, and when that is null
        // the method returns and leaves the current list as it is.
        if (independent && 0 < independentContactId && !independentUnknown) {
            selection.append(independentContactId);
        } else {
            contactInfo = getContactInfo();
            if(null == contactInfo){
                Log.w(TAG, "contactInfo is null so that return!");
                return;
            }
            selection.append(contactInfo.id);
        }

        if(!TextUtils.isEmpty(callTypeString)){
            // Adds " AND " only when the clause does not already start with it. For example,
            // contact 42 with the incoming filter gives "contact_id=42 AND type = 1".
            if(callTypeString.indexOf(" AND ") !=0){
                selection.append(" AND ");
            }
            selection.append(callTypeString);
        }

        synchronized (mCursorLock) {
            mQueryHandler.cancelOperation(QUERY_TOKEN);
            mQueryHandler.startQuery(QUERY_TOKEN, null, mUri, CallLogUtils.Projection.CALLS_PHONES_PROJECTION, selection.toString(), null, CallLog.Calls.DEFAULT_SORT_ORDER);
        }
    }
    }

    /*
     * Reset "NEW" flag
     */
    private void resetNewCallsFlag() {
        // Mark the new missed calls of this contact as seen.
        ContentValues values = new ContentValues(1);
        values.put(CallLog.Calls.NEW, "0");

        StringBuilder where = new StringBuilder("type=");
        where.append(CallLog.Calls.MISSED_TYPE);
        where.append(" AND new=1");

        if( 2 == mContactType
                || 4 == mContactType
                || (independentUnknown && !TextUtils.isEmpty(independentUnknownNumber))
                || CallLog.Calls.PRESENTATION_RESTRICTED == mPresentation
                || CallLog.Calls.PRESENTATION_PAYPHONE == mPresentation
                || CallLog.Calls.PRESENTATION_UNKNOWN == mPresentation  ){
            if ((independentUnknown && !TextUtils.isEmpty(independentUnknownNumber))) {
                mNumber = independentUnknownNumber;
            }
            // Unknown contacts are selected by number, hidden numbers by presentation
            String[] selectionArgs = new String[] {mNumber};
            // Hidden presentations match number_presentation and drop the number argument.
            // Otherwise the number is compared with a plain equality, unlike the
            // PHONE_NUMBERS_EQUAL test that the list query uses.
            if( CallLog.Calls.PRESENTATION_PAYPHONE == mPresentation ||
                    CallLog.Calls.PRESENTATION_RESTRICTED == mPresentation ||
                        CallLog.Calls.PRESENTATION_UNKNOWN == mPresentation ){
                where.append(" AND ");
                where.append(CallLog.Calls.NUMBER_PRESENTATION);
                where.append("="+mPresentation);
                selectionArgs = null;
            } else if(  null != mNumber ){
                where.append(" AND ");
                where.append(CallLog.Calls.NUMBER);
                where.append("=?");
            }
            mQueryHandler.startUpdate(UPDATE_TOKEN, null, CallLog.Calls.CONTENT_URI, values, where.toString(), selectionArgs);
        }
        else{
            // In contact-id mode it matches raw_contact_id against the contact's raw ids. For
            // example, if getRawContactIdsString returns 5,9, the where clause is "type=3 AND
            // new=1 AND raw_contact_id IN (5,9)". Nothing is updated when there is no contact info
            // or the id string is empty.
            HtcContactInfo contactInfo = getContactInfo();
            if(null != contactInfo){
                String sRawIds = contactInfo.getRawContactIdsString();
                if(!TextUtils.isEmpty(sRawIds)){
                    where.append(" AND ");
                    where.append("raw_contact_id");
                    where.append(" IN ");
                    where.append('(' );
                    where.append(sRawIds);
                    where.append(')');

                    mQueryHandler.startUpdate(UPDATE_TOKEN, null, CallLog.Calls.CONTENT_URI, values, where.toString(), null);
                }
            }
        }
     }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The save and delete-all items use their own ids as order values, while View and Edit use
        // order 0, so View and Edit sort ahead of them.
        menu.add(0, MENU_SAVE_TO_CONTACTS, MENU_SAVE_TO_CONTACTS, R.string.addContact_description).setIcon(0);
        menu.add(0, MENU_ITEM_DELETE_ALL, MENU_ITEM_DELETE_ALL, R.string.va_delete_all).setIcon(0);
        menu.add(0, MENU_VIEW, 0,  R.string.va_view).setIcon(0);
        menu.add(0, MENU_EDIT, 0,  R.string.menu_popup_editContact).setIcon(0);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Number-mode screens fall back to the unknown-contact info when no regular contact info
        // exists, so the checks below still see a number list.
        HtcContactInfoBase conactInfoBase = getContactInfo();
        HtcContactInfoUnknown htcUnknownInfo = null;
        if( 2 == mContactType
            || 4 == mContactType
            || (independentUnknown && !TextUtils.isEmpty(independentUnknownNumber)))
            htcUnknownInfo = getUnknownContactInfo();

        // check contact exists
        if (null == conactInfoBase && null != htcUnknownInfo)
            conactInfoBase = htcUnknownInfo;

        MenuItem item = menu.findItem(MENU_SAVE_TO_CONTACTS);
        // Save appears only for unknown-type info whose first non-null number entry exists and
        // whose number type is not special; every other case hides it.
        if(null != conactInfoBase && conactInfoBase.isUnknownType()) // Unknown type
        {
            item.setVisible(false);

            if (null != conactInfoBase.mNumberList) {
                int size = conactInfoBase.mNumberList.size();
                for (int i = 0 ; i < size ; i ++) {
                    HtcContactInfo.ContactInfoEntry contactinfo = conactInfoBase.mNumberList.get(i);
                    if (null != contactinfo.mData) {
                        if (!PhoneUtils.isSpecialPhoneNumberType(conactInfoBase.getNumberType()))
                            item.setVisible(true);
                        break;
                    }
                }
            }
        }
        else
            item.setVisible(false);

        item = menu.findItem(MENU_ITEM_DELETE_ALL);
        // Delete-all is shown only while the adapter has at least one row.
        if (null != mAdapter && 0 < mAdapter.getCount())
            item.setVisible(true);
        else
            item.setVisible(false);

        // Edit needs writable contact info and is always hidden for independent launches.
        boolean enableEdit = (conactInfoBase != null) && conactInfoBase.isWritable();
        if (independent)
            enableEdit = false;
        menu.findItem(MENU_EDIT).setVisible(enableEdit);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfoIn) {
        AdapterView.AdapterContextMenuInfo menuInfo;
        try {
             // The cast is checked so that a menu opened for a view that is not an adapter item
             // leaves the menu empty.
             menuInfo = (AdapterView.AdapterContextMenuInfo)menuInfoIn;
        } catch (ClassCastException e) {
            Log.e(TAG, "bad menuInfoIn", e);
            return;
        }

        HtcContactInfoBase conactInfoBase = getContactInfo();
        HtcContactInfoUnknown htcUnknownInfo = null;
        if( 2 == mContactType
                    || 4 == mContactType || (independentUnknown && !TextUtils.isEmpty(independentUnknownNumber)))
                    htcUnknownInfo = getUnknownContactInfo();

        // check contact exists
        if (null == conactInfoBase && null != htcUnknownInfo)
            conactInfoBase = htcUnknownInfo;

        // Columns 1 and 2 of the row are the number and its presentation; the adapter cursor is
        // positioned on the long-pressed row.
        Cursor cursor = (Cursor)mAdapter.getItem(menuInfo.position);
        String number = cursor.getString(1);
        int presstation = cursor.getInt(2);
        // Obtain contact repository
        String contactName = null;
        // Title source: an independent unknown caller gets no name; contact-id rows with a number
        // use column 13, which only the contact-id projection is read at here; otherwise the
        // contact's fullName is used. Without a name the title is the number, or the
        // private-number label for restricted calls.
        if (independent && independentUnknown) {
            contactName = null;
        } else if (2 != mContactType && 4 != mContactType && !TextUtils.isEmpty(number)) {
            contactName = cursor.getString(13);
        } else if (null != conactInfoBase) {
            contactName = conactInfoBase.fullName;
        }

        String title = "";
        if( !TextUtils.isEmpty(contactName) )
        {
            title = contactName;
        }
        else
        {
            title = number;
            if( CallLog.Calls.PRESENTATION_RESTRICTED == presstation )
            title = getString(ResourcesUtils.getPrivateNumberStringSource());
        }

        menu.setHeaderTitle(title);

        // 'Edit number before call' and 'Send message' only for non-special numbers.
        if ((null != conactInfoBase && !PhoneUtils.isSpecialPhoneNumberType(conactInfoBase.getNumberType()))
                || (independent && !PhoneUtils.isSpecialPhoneNumberType(ContactsUtils.getNumberType(getActivity(), number, presstation)))) {
            Intent editB4CallIntent = DialUtils.createEditBeforeCallIntent(number);
            menu.add(0, 0, 0, R.string.htc_RecentCallPage_EditB4Call).setIntent(editB4CallIntent);
            menu.add(0, 0, 0, R.string.htc_RecentCallPage_SendMsg).setIntent(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", number, null)));
        }
        // Delete is always offered; IP dial and add-number-to-call depend on feature flags.
        menu.add(0, MENU_ITEM_DELETE, 0, R.string.delete_from_recent_call);

        if (FeatureUtil.isIPDialEnable()) {
            menu.add(0, MENU_ITEM_IP_DIAL, MENU_ITEM_IP_DIAL, R.string.htc_ip_dial);
        }

        if (FeatureUtil.isAddNumberToCallEnable()) {
            menu.add(0, MENU_ADD_NUMBER_TO_CALL, MENU_ADD_NUMBER_TO_CALL,
                R.string.menu_add_number_to_call);
        }
    }

    /**
     * Shows a dialog with the number and two buttons that share one DialogClickListener: one saves
     * the number as a new contact and one adds it to an existing contact. Cancelling or clicking
     * either button clears mSaveToCotnactDialog.
     */
    void addToContact(String number){
        Activity activity = getActivity();
        LayoutInflater inflater = activity.getLayoutInflater();
        View handlerView = inflater.inflate(R.layout.specific_contacts_proj_htc_save_phone_dlg, null);
        View.OnClickListener listener = new DialogClickListener(number);

        HtcListItem1LineCenteredText mHtcListItem1LineCenteredText = (HtcListItem1LineCenteredText) handlerView.findViewById(R.id.number);
        mHtcListItem1LineCenteredText.setText(number);
        mHtcListItem1LineCenteredText.setGravityCenterHorizontal( true );
        HtcRimButton savenewbutton = (HtcRimButton) handlerView.findViewById(R.id.saveTo_new_button);
        savenewbutton.setOnClickListener(listener);
        HtcRimButton saveexistbutton = (HtcRimButton) handlerView.findViewById(R.id.saveTo_exist_button);
        saveexistbutton.setOnClickListener(listener);

        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.addContact_description);
        builder.setView(handlerView);
        builder.setCancelable(true);
        builder.setInverseBackgroundForced(true);
        builder.setOnCancelListener( new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                dialog.dismiss();
                mSaveToCotnactDialog = null;
            }
        });

        mSaveToCotnactDialog = builder.create();
        mSaveToCotnactDialog.show();
        if (DEBUG) Log.d(TAG, "addToContact: " + number);
    }

    /**
     * Builds the choices for the View dialog in display order. Dual-SIM devices get six entries
     * (all, slot 1, slot 2, incoming, outgoing, missed) from call_history_type_ext_2; other
     * devices get four (all, incoming, outgoing, missed) from call_history_type. Each title array
     * must have at least as many items as the indexes read here.
     */
    private FilterType[] getCallLogResCharSequenceArray(){
        Resources res = getResources();
        ArrayList<FilterType> filterTypeList = new ArrayList<FilterType>(6);
        FilterType[] filterTypeArray = null;
        String[] data = null;
        if(Constants.isDualSimDevice()){
            data = res.getStringArray(R.array.call_history_type_ext_2);

            FilterType typeAll = new FilterType(CALL_LOG_ALL,data[0]);
            filterTypeList.add(typeAll);

            FilterType typeSlot1 = new FilterType(CALL_LOG_SIM_SLOT1,data[1]);
            filterTypeList.add(typeSlot1);

            FilterType typeSlot2 = new FilterType(CALL_LOG_SIM_SLOT2,data[2]);
            filterTypeList.add(typeSlot2);

            FilterType typeIn = new FilterType(CALL_LOG_INCOMING,data[3]);
            filterTypeList.add(typeIn);

            FilterType typeOut = new FilterType(CALL_LOG_OUTGOING,data[4]);
            filterTypeList.add(typeOut);

            FilterType typeMiss = new FilterType(CALL_LOG_MISSED,data[5]);
            filterTypeList.add(typeMiss);

            // Slot titles with the network type of each SIM
            Context context = getActivity();
            if (context != null) {
                String slot1Title = null;
                String slot2Title = null;

                // Slot titles come from the system settings. If either one is null, both are
                // replaced by the dialer's own strings when those can be read.
                slot1Title = Settings.System.getString(
                    context.getContentResolver(), "slot_1_user_text");
                slot2Title = Settings.System.getString(
                    context.getContentResolver(), "slot_2_user_text");

                if (slot1Title == null || slot2Title == null) {
                    String[] slotResText = obtainSlotResText(mAppContext);
                    if(slotResText != null && slotResText.length >= 2){
                        slot1Title = slotResText[0];
                        slot2Title = slotResText[1];
                    }
                }

                // A known network type is appended in parentheses: a slot title "A" on a slot
                // whose type maps to the GSM title becomes "A (" + gsm_title + ")". A slot title
                // replaces the array text only when it is non-empty.
                if ( slot1Title != null ) {
                    String title = getNetworkTitleBySlot( context, 0 );
                    if ( !TextUtils.isEmpty(title) ) {
                        slot1Title = slot1Title + " (" + title + ")";
                    }
                }
                if ( slot2Title != null ) {
                    String title = getNetworkTitleBySlot( context, 1 );
                    if ( !TextUtils.isEmpty(title) ) {
                        slot2Title = slot2Title + " (" + title + ")";
                    }
                }
                if( !TextUtils.isEmpty(slot1Title) ){
                    typeSlot1.title = slot1Title;
                }
                if( !TextUtils.isEmpty(slot2Title) ){
                    typeSlot2.title = slot2Title;
                }
            }
        } else {
            data = res.getStringArray(R.array.call_history_type);

            FilterType typeAll = new FilterType(CALL_LOG_ALL,data[0]);
            filterTypeList.add(typeAll);

            FilterType typeIn = new FilterType(CALL_LOG_INCOMING, data[1]);
            filterTypeList.add(typeIn);

            FilterType typeOut = new FilterType(CALL_LOG_OUTGOING, data[2]);
            filterTypeList.add(typeOut);

            FilterType typeMiss = new FilterType(CALL_LOG_MISSED, data[3]);
            filterTypeList.add(typeMiss);

        }
        filterTypeArray = new FilterType[filterTypeList.size()];
        return filterTypeList.toArray(filterTypeArray);
    }

    /**
     * Returns the titles in the same order as types, so index i in the dialog matches types[i],
     * which the View dialog's click handler relies on.
     */
    private CharSequence[] filterTypeArrayToStrings(FilterType[] types){

        CharSequence[] seqs = new CharSequence[types.length];
        int i = 0;

        for (FilterType type : types) {
            seqs[i] = type.title;
            i++;
        }

        return seqs;
    }

    /**
     * Maps the phone type of a slot to a label: 1 or 1052945 give the GSM title and 2 gives the
     * CDMA title. Any other value returns null, and the caller then leaves the slot title without
     * a suffix.
     */
    private String getNetworkTitleBySlot(Context context, int slot) {
        String title = null;
        int phoneType = SIMAccount.getHtcExtPhoneTypeBySlot(slot);
        if (1 == phoneType || 1052945 == phoneType) {
            title = context.getString(R.string.gsm_title);
        }
        if (2 == phoneType) {
            title = context.getString(R.string.cdma_title);
        }
        return title;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int menuId = item.getItemId();

        switch (menuId) {
            case MENU_SAVE_TO_CONTACTS:
                Log.i("ANALYTIC_HtcContacts", "[ContactDetailCallHistoryFragment]Save to People");
                addToContact(mNumber);
                break;
            case MENU_ITEM_DELETE_ALL:
                Log.i("ANALYTIC_HtcContacts", "[ContactDetailCallHistoryFragment]Delete all call history");
                confirmDialog(R.string.delete_recent_call, mConfirmDeleteAllMessagesListener);
                break;
            case MENU_VIEW:
                Log.i("ANALYTIC_HtcContacts", "[ContactDetailCallHistoryFragment]View settings");
                if (null == getResources()) {
                    Log.v(TAG,"get null resource");
                    break;
                }

                // Builds the filter choices and preselects the current kind. obtainItemPosition
                // returns -1 when the current kind is not in the list, and then no entry is
                // checked.
                final FilterType[] viewArray = getCallLogResCharSequenceArray();
                if (null == viewArray) {
                    Log.v(TAG, "get null call_history_type from Resource");
                    break;
                }

                Activity activity = getActivity();
                if (null != activity) {
                CharSequence[] viewTitles = filterTypeArrayToStrings(viewArray);
                int selectedItem = obtainItemPosition(viewArray,mCallLogType);

                new HtcAlertDialog.Builder(activity)
                        .setTitle(R.string.va_view)
                        .setSingleChoiceItems(viewTitles, selectedItem,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (which < 0 || which > viewArray.length) {
                                            return;
                                        }
                                        FilterType filterType = viewArray[which];
                                        // Stores the chosen kind and requeries at once;
                                        // mCallLogType is also what onSaveInstanceState writes.
                                        mCallLogType = filterType.kind;
                                        startAsyncQuery();

                                    }
                                }).show();
                }
                break;
            case MENU_EDIT:
                Log.i("ANALYTIC_HtcContacts", "[ContactDetailCallHistoryFragment]Edit contact");
                // getEditIntent returns null without contact info, and then nothing starts.
                Intent intent = getEditIntent();
                if ( intent != null )
                    startActivity(intent);
                break;
            case MENU_DELETE:
                Log.i("ANALYTIC_HtcContacts", "[ContactDetailCallHistoryFragment]Delete contact");
                getDeleteConfirmDialog();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    /**
     * Linear search for the index of the first entry whose kind equals filtrTypeId, skipping null
     * entries. For example, on a dual-SIM list CALL_LOG_INCOMING (1) is found at index 3. It
     * returns -1 for a null array or no match.
     */
    private int obtainItemPosition(FilterType[] filterTypeArray,int filtrTypeId){
            int pos = -1;
            if(filterTypeArray != null){
                int index = 0;
                       for (FilterType filterType : filterTypeArray) {
                                if(filterType != null && filterType.kind == filtrTypeId){
                                               pos = index;
                                               break;
                               }
                               index ++;
                       }
               }

            return pos;
    }

    /**
     * The title is always the delete-all text, whatever messageId is. The negative button has no
     * listener, so it only closes the dialog.
     */
    private void confirmDialog(int messageId,
            DialogInterface.OnClickListener listener) {
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.va_delete_all);
        builder.setCancelable(true);
        builder.setMessage(messageId);
        builder.setPositiveButton(R.string.va_ok, listener);
        builder.setNegativeButton(R.string.va_cancel, null);
        builder.show();
    }

    private final DialogInterface.OnClickListener mConfirmDeleteAllMessagesListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The row ids are copied from mCursor on the main thread before the worker
                    // thread starts, so the worker never reads the cursor. The cursor is rewound
                    // to -1 first, so moveToNext visits every row from the top.
                    final ArrayList<Long> Ids = new ArrayList<Long>();
                    if (null != mCursor) {
                        mCursor.moveToPosition(-1);
                        while (mCursor.moveToNext()) {
                            long tmpId = mCursor.getLong(0);
                            Ids.add(Long.valueOf(tmpId));
                        }
                    }
                    // Deletes one call-log row at a time with "calls._id=<id>" off the main
                    // thread. A count of 0 or less is only logged, and the list is requeried after
                    // the loop.
                    new Thread(new Runnable(){
                            @Override
                          public void run(){
                               try {
                                    int nSize = Ids.size();
                                   for( int i=0 ;i<nSize;i++ )
                                   {
                                        long lId = Ids.get(i).longValue();
                                        if ( getActivity().getContentResolver().delete(
                                        CallLog.Calls.CONTENT_URI,
                                        "calls._id="+lId, null) <= 0 )
                                        {
                                            if ( DEBUG )
                                            {Log.i(TAG, "delete all call log fail at position:" + lId);}
                                        }
                                   }

                                  startAsyncQuery();
                               } catch (Exception e) {
                                  Log.e( TAG, e.toString(), e);
                               }
                         }
                }).start();
                }
            };

   @Override
   public boolean onContextItemSelected(MenuItem item) {
        boolean ret = false;

        // Items from other fragments' context menus share this callback; ids outside
        // [COMMON_MENU_BASE, COMMON_MENU_BASE+100] are skipped, and ret stays false.
        if( null != item && COMMON_MENU_BASE <= item.getItemId() && item.getItemId() <= COMMON_MENU_BASE+100 )
        {
            AdapterView.AdapterContextMenuInfo menuInfo;
            try {
                    menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
           } catch (ClassCastException e) {
                   Log.e(TAG, "bad menuInfoIn", e);
                   return  ret;
           }

            switch (item.getItemId()) {
            case MENU_ITEM_DELETE: {
                                // Uses the list position as the cursor position and deletes that
                                // call-log row by its _id. The list is requeried only when at
                                // least one row was removed.
                                mCursor.moveToPosition(menuInfo.position);
                                final long tmpId = mCursor.getLong(0);
                            if ( getActivity().getContentResolver().delete(
                                        CallLog.Calls.CONTENT_URI,
                                        "calls._id="+tmpId, null) > 0 ){
                                  startAsyncQuery();
                            }
                            ret = true;
                            } break;
            case MENU_ITEM_IP_DIAL: {
                                ret = true;
                                // Assumes the hosting activity is a BaseMainActivity. With
                                // configured prefixes it opens the number with an IP-dial prefix;
                                // without any, it opens the prefix editor.
                                IpDialUtils ipDials = ((BaseMainActivity)getActivity()).getIpDialUtils();
                                if( null != ipDials ){
                                    if ( ipDials.getIpDialItemCount() > 0 ) {
                                        Cursor cursor = mAdapter.getCursor();
                                        if (null != cursor){
                                        cursor.moveToPosition(menuInfo.position);
                                        String number = cursor.getString(1);
                                            ipDials.editNumberWithIpDialPrefix(getActivity(), number);
                                        }
                                    } else {
                                        ipDials.launchEditIPDialActivity(getActivity());
                                    }
                                }
                            } break;
            case MENU_ADD_NUMBER_TO_CALL: {
                    Cursor cursor = mAdapter.getCursor();
                    if( null != cursor ){
                        cursor.moveToPosition(menuInfo.position);
                        String number = cursor.getString(1);
                        if( !TextUtils.isEmpty(number) ){
                            // An empty number opens nothing, but the item still counts as handled.
                            PhoneUtils.showEditNumberWithDialPrefixDialog(getActivity(), number);
                        }
                    }
                    ret = true;
            } break;

            default:
                ret = super.onContextItemSelected(item);
            }
        }
        else if(DEBUG)
            Log.d(TAG, "Warning, the context menu id:" + ((null==item)?0:item.getItemId())+"is from other instance, so return!" );

        return ret;
    }

    /**
     * Pairs a filter kind with its display title. toString returns the title, so the object can be
     * shown directly in list UIs.
     */
    private static class FilterType{
        public FilterType(int k, String t) {
            kind = k;
            title = t;
        }

        @Override
           public String toString() {
                return title;
        }

        int kind;
        String title;
    }

    /**
     * Acts on a tapped row, with a negative position clamped to 0. If there is no cursor or the
     * position is out of range, it opens an empty dialer. Otherwise it builds a privileged call
     * intent and then picks one action: open the contact data row, open edit-before-call, start a
     * video call, or place the call.
     */
    private void callEntry(int position) {
        if ( position < 0 ) { position = 0;  }

        if (null != mCursor && mCursor.moveToPosition(position)) {
            final String number = mCursor.getString(1);
            String dataID = mCursor.getString(12);
            String cName = "";
            // The cname column is read only when one of the name-ID features is on and the column
            // exists past index 0.
            if (isSprintNameIDEnable()||isATTNameIDEnable()) {
                final int cName_index = mCursor.getColumnIndex("cname");
                if (cName_index > 0) {
                    cName = mCursor.getString(cName_index);
                }
            }
            // Rows whose number may not be dialed in the current emergency-callback state, and
            // rows with an empty number, do nothing.
            if (!FeatureUtil.isEmergencyClickable(number, mEnterEmergencyMode) || TextUtils.isEmpty(number)){
                return ;
            }
            Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts("tel", number, null));
            // In contact-id mode the intent carries the contact id, name and photo flag for the
            // in-call screen. In number mode the intent is rebuilt with DialUtils.makeDialUri and
            // carries no contact extras.
            if(!( 2 == mContactType || 4 == mContactType
                    || (independentUnknown && !TextUtils.isEmpty(independentUnknownNumber)) )) {
                HtcContactInfo contactInfo = getContactInfo();
                if (null != contactInfo) {
                    intent.putExtra("personId", String.valueOf(contactInfo.id));

                    if (!TextUtils.isEmpty(contactInfo.fullName))
                        intent.putExtra("name", contactInfo.fullName );

                    if (contactInfo.hasPhoto()) intent.putExtra("hasPhoto", true);
                }
            } else {
                if (ContactsUtils.isManagedUser(mAppContext)) {
                    intent = new Intent("android.intent.action.CALL_PRIVILEGED", DialUtils.makeDialUri(number));
                } else {
                    if (4 == mContactType) {
                    intent = new Intent("android.intent.action.CALL_PRIVILEGED", DialUtils.makeDialUri(number));
                    } else {

                    intent = new Intent("android.intent.action.CALL_PRIVILEGED", DialUtils.makeDialUri(number));
                    }
                }
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            intent.putExtra("iscalllog", true);
            if ((isSprintNameIDEnable()||isATTNameIDEnable()) && !TextUtils.isEmpty(cName) ){
                intent.putExtra("cname", cName);
            }
            // Column 8 is the bearer type, and 2 marks a video call. Column 12 is a contact data
            // id; when it is present the row opens that data item through the contacts provider's
            // data URI instead of calling.
            int bearerType = mCursor.getInt(8);
            if ( dataID != null ){
                Intent newIntent = new Intent();
                newIntent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.withAppendedPath(Uri.parse("content://com.android.contacts/data/"), dataID);
                newIntent.setData(uri);
                startActivity(newIntent);
            } else if (!FeatureUtil.isVzWEABBehavior() && FeatureUtil.isVoLTE_VT_enable()) {
                String telnum = number;
                // Fall back to the number of the call intent when the cursor has none
                if (TextUtils.isEmpty(number)) {
                    telnum = intent.getData().getSchemeSpecificPart();
                }
                Intent editB4CallIntent = DialUtils.createEditBeforeCallIntent(telnum);
                if (null != editB4CallIntent) {
                    startActivity(editB4CallIntent);
                }
            } else if ((2 == bearerType) && FeatureUtil.isVoLTE_VT_enable()
                    && (FeatureUtil.isNewVoLTECallLogUI() || FeatureUtil.isCMCCVoLTE()) ){
                if(mCursor != null){
                    // fires video call
                    startVideoCall(mCursor);
                }
            } else {
                // Only this last branch places the call directly.
                ContactsUtils.makePhoneCall(getActivity(), intent);
                if (DEBUG) Log.d(TAG, "[ATS][com.htc.contacts][press_call][successful]");
            }

        } else {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Reads the number and presentation from the cursor's current row, which callEntry has already
     * positioned. The independent id and name are passed as they are, so outside an independent
     * launch they are -1 and null.
     */
    private void startVideoCall(final Cursor cursor){
        final String number = cursor.getString(1);
        final int presentation = cursor.getInt(2);
        ContactsUtils.makeVideoCall(number, presentation,
                independentContactId, independentName, null, null, null,
                isVideoCallProvisioned(), mAppContext);
    }

    /**
     * Delivers finished queries to the adapter. It is created on the main thread in
     * onActivityCreated, so onQueryComplete runs there too.
     */
    private final class ThreadListQueryHandler extends AsyncQueryHandler {
        public ThreadListQueryHandler(ContentResolver contentResolver) {
            super(contentResolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            synchronized (mCursorLock) {
                // changeCursor compares the new cursor with mCursor, so mCursor must still hold
                // the old cursor when changeCursor runs. If it were assigned first, the equality
                // test would return early and the adapter would never receive the new rows.
                mAdapter.changeCursor(cursor);
                mCursor = cursor;
                restoreList();
            }
        }

       }

    @Override
    protected void onListItemClick(HtcListView l, View v, int position, long id) {
        // Rows for contact type 4 are not dialable by tap. Other rows set mNeedDelay first, so the
        // reload caused by the call is postponed.
        if (4 != mContactType) {
            mNeedDelay = true;
            callEntry(position);
        }
    }

    /**
     * Null until first asked; the matching getter then caches the FeatureUtil answer for the life
     * of the fragment.
     */
    private Boolean mIsSprintNameIDEnable = null;
    private Boolean mIsATTNameIDEnable = null;

    /**
     * Re-renders the stamps of every row cache with its stored date, which bindView updates
     * whenever a view is reused. It then rebuilds the date indexer so section positions follow the
     * new day boundaries.
     */
    private void updateTimeString() {
        if(mCacheList != null){
            for (ListItemCache entry : mCacheList) {
                setupTimeViews(entry, entry.date);
            }

        }

        if (null != mAdapter.getCursor())
            mAdapter.updateIndexer(mAdapter.getCursor());
    }

    /**
     * To deal with time set event.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                updateTimeString();
            }
        }
    };

    private void registerTimeFormatChangeReceiver() {
        IntentFilter timeFormatChangeIntentFilter =  new IntentFilter(Intent.ACTION_TIME_CHANGED);
        getActivity().registerReceiver(mIntentReceiver, timeFormatChangeIntentFilter);
    }

    private void unregisterTimeFormatChangeReceiver() {
        getActivity().unregisterReceiver(mIntentReceiver);
    }

    /**
     * With the city-id feature outside China it uses the time-or-relative-date form; in every
     * other case it uses the relative date form. Both use the system format.
     */
    public String getDateString(long date) {
        String dateStr = "";
        if(FeatureUtil.isCityIdInfoEnabled()){
            if (!FeatureUtil.isChina()) {
                dateStr = TimeUtils.getTimeOrRelativeDateStringUsingSystemFormat(getActivity(), date, false);
            } else {
                dateStr = TimeUtils.getRelativeDateStringUsingSystemFormat(getActivity(), date, false);
            }
        } else {
            dateStr = TimeUtils.getRelativeDateStringUsingSystemFormat(getActivity(), date, false);
        }
        return dateStr;
    }

    public String getTimeString(long date) {
        String time = "";
        time = TimeUtils.getTimeStringUsingSystemFormat(getActivity(), date, false);
        return time;
    }


    /**
     * In city-id mode the secondary stamp gets the date and time text and the primary stamp gets
     * the city id. Otherwise the primary stamp gets the date and the secondary stamp the time,
     * each blanked when empty. The RCS indicator is refreshed in both modes.
     */
    private void setupTimeViews(ListItemCache views, long date) {
        String dateStr = getDateString(date);
        String time = getTimeString(date);

        if (FeatureUtil.isCityIdInfoEnabled()) {
            setupDateViewsIfCityId(views, date);
            setupCityView(views, views.mCityId,views.mNumber);
        } else {
            if (!TextUtils.isEmpty(dateStr)) {
                views.mListItem2LineStamp.setPrimaryText(ResourcesUtils.getIfInAllCapsLocale(mAppContext, dateStr));
            } else {
                views.mListItem2LineStamp.setPrimaryText("");
            }

            if (!TextUtils.isEmpty(time)) {
                views.mListItem2LineStamp.setSecondaryText(ResourcesUtils.getIfInAllCapsLocale(mAppContext, time));
            } else {
                views.mListItem2LineStamp.setSecondaryText("");
            }
        }

        rcsForCallHistory(views);
    }

   /**
    * Outside China it shows the date, or the time only when there is no date. In China it joins
    * both with a space, for example a date "Yesterday" and a time "10:30" give "Yesterday 10:30".
    * With no text the view is made INVISIBLE, so it keeps its space in the layout.
    */
   private void setupDateViewsIfCityId(ListItemCache cache, long date) {
            String dates = getDateString(date);
            String time = getTimeString(date);
            String dateTimeText = null;

            boolean hasDate = false, hasTime = false;

            if (!TextUtils.isEmpty(dates)) {
                hasDate = true;
            }

            if (!TextUtils.isEmpty(time)) {
                hasTime = true;
            }

            if (!FeatureUtil.isChina()) {
                if(hasDate){
                    dateTimeText = ResourcesUtils.getIfInAllCapsLocale(mAppContext, dates);
                } else if(hasTime){
                    dateTimeText = ResourcesUtils.getIfInAllCapsLocale(mAppContext, time);
                }
            } else {
                if(hasDate){
                    dateTimeText = ResourcesUtils.getIfInAllCapsLocale(mAppContext, dates);
                }
                if(hasTime) {
                    if(!TextUtils.isEmpty(dateTimeText)){
                        dateTimeText = dateTimeText+" "+ResourcesUtils.getIfInAllCapsLocale(mAppContext, time);
                    } else {
                        dateTimeText = ResourcesUtils.getIfInAllCapsLocale(mAppContext, time);
                    }
                }
            }

            if(!TextUtils.isEmpty(dateTimeText)){
                cache.mListItem2LineStamp.setSecondaryTextVisibility(View.VISIBLE);
                cache.mListItem2LineStamp.setSecondaryText(dateTimeText);
            } else {
                cache.mListItem2LineStamp.setSecondaryTextVisibility(View.INVISIBLE);
            }

    }

    /**
     * An empty or null city id clears the primary stamp, so a recycled row does not keep another
     * call's city.
     */
    private void setupCityView(ListItemCache cache, String cityId, String number)
    {
        if(null != cache){
            if(TextUtils.isEmpty(cityId)){
                cache.mListItem2LineStamp.setPrimaryText("");
            } else {
                cache.mListItem2LineStamp.setPrimaryText(ResourcesUtils.getIfInAllCapsLocale(mAppContext, cityId));
            }
        }

    }
    /**
     * To deal with time format change event.
     */
    BroadcastReceiver mIntentReceiverForDateFormatChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.htc.intent.action.TIMEFORMAT_CHANGED".equals(action)) {
                updateTimeString();
            }
        }
    };

    private void registerDateFormatChangeReceiver() {
        IntentFilter dateFormatChangeIntentFilter = new IntentFilter(
                "com.htc.intent.action.TIMEFORMAT_CHANGED");

        getActivity().registerReceiver( mIntentReceiverForDateFormatChange, dateFormatChangeIntentFilter, "com.htc.permission.APP_PLATFORM", null );
    }

    private void unregisterDateFormatChangeReceiver() {
        getActivity().unregisterReceiver(mIntentReceiverForDateFormatChange);
    }

    /**
     * To deal with date change event.
     */
    BroadcastReceiver mIntentReceiverForDateChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                updateTimeString();
            }
        }
    };

    /**
     * Paired with unregisterDateChangeReceiver in onDestroy.
     */
    private void registerDateChangeReceiver() {
        IntentFilter dateChangeIntentFilter = new IntentFilter(
                Intent.ACTION_DATE_CHANGED);
        getActivity().registerReceiver(mIntentReceiverForDateChange, dateChangeIntentFilter);
    }

    private void unregisterDateChangeReceiver() {
        getActivity().unregisterReceiver(mIntentReceiverForDateChange);
    }

    /**
     * To deal with locale change event.
     */
    BroadcastReceiver mIntentReceiverForLocaleChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                updateTimeString();
            }
        }
    };

    private void registerLocaleChangeReceiver() {
        IntentFilter localeChangeIntentFilter = new IntentFilter(
                Intent.ACTION_LOCALE_CHANGED);
        getActivity().registerReceiver(mIntentReceiverForLocaleChange, localeChangeIntentFilter);
    }

    private void unregisterLocaleChangeReceiver() {
        getActivity().unregisterReceiver(mIntentReceiverForLocaleChange);
    }

    /**
     * To deal with time zone change event.
     */
    BroadcastReceiver mIntentReceiverForTimeZoneChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                updateTimeString();
            }
        }
    };

    private void registerTimeZoneChangeReceiver() {
        IntentFilter timeZoneChangeIntentFilter = new IntentFilter(
                Intent.ACTION_TIMEZONE_CHANGED);
        getActivity().registerReceiver(mIntentReceiverForTimeZoneChange, timeZoneChangeIntentFilter);
    }

    private void unregisterTimeZoneChangeReceiver() {
        getActivity().unregisterReceiver(mIntentReceiverForTimeZoneChange);
    }

    /**
     * Starts true and follows the phoneinECMState extra of each emergency-callback broadcast.
     * callEntry passes it to FeatureUtil.isEmergencyClickable to decide whether a row may be
     * dialed.
     */
    protected boolean mEnterEmergencyMode = true;

    /**
     * Tracks whether the phone is in emergency callback mode.
     */
    BroadcastReceiver mIntentReceiverForEmergencyMode = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without the extra counts as not in emergency mode.
            if (action != null && action.equals("android.intent.action.EMERGENCY_CALLBACK_MODE_CHANGED")) {
                if (intent.getBooleanExtra("phoneinECMState", false)) {
                    mEnterEmergencyMode = true;
                } else {
                    mEnterEmergencyMode = false;
                }
            }
        }
    };

    private void registerEmergencyModeChangeReceiver() {
        IntentFilter emergencyModeChangeIntentFilter = new IntentFilter(
                "android.intent.action.EMERGENCY_CALLBACK_MODE_CHANGED");
        getActivity().registerReceiver(mIntentReceiverForEmergencyMode, emergencyModeChangeIntentFilter);
    }

    private void unregisterEmergencyModeChangeReceiver() {
        getActivity().unregisterReceiver(mIntentReceiverForEmergencyMode);
    }

    /**
     * Per-row holder stored as the view tag. bindView fills it from the cursor, and
     * setupTimeViews, rcsForCallHistory and bind2StampPrimaryIcon later read it back, including
     * when updateTimeString redraws rows without a cursor.
     */
    private final static class ListItemCache {
        long date;
        public HtcListItem2LineTextIcon mListItem2LineText;
        public HtcListItem2LineStamp mListItem2LineStamp;
        public HtcIconButton mListItemRightImage;
        public String mResPackage;
        public String mResLabel;
        public String mResIcon;
        public String mCityId;
        public String mDataID;
        public int mFeatures;
        public int mPresentation;
        public String mNumber;
    }
    /**
     * Cursor adapter that binds call rows and exposes date sections for fast scroll. Only
     * getPositionForSection maps sections: getSections returns an empty array and
     * getSectionForPosition always returns 0.
     */
    private class RecentCallsAdapter extends HtcResourceCursorAdapter implements SectionIndexer {
        protected int mIdxCallLogDate; // for Indexer
        private DateIndexer mIndexer; // for Indexer

        private String mAlphabet;

        public RecentCallsAdapter(Context context) {
            super(context, 0, null, false);

            // Fast-scroll alphabet string from framework resources, passed to every DateIndexer.
            mAlphabet = mAppContext.getString( ResourcesUtils.FrameworkResource.getFastScrollAlphabetString() );
        }

        protected HtcListItemBuilder generateHtcListItemBuilder(Context context, Cursor cursor,
                ViewGroup parent) {

            HtcListItemBuilder builder =null;
            // The row layout with an icon button is used only under the new VoLTE call-log UI.
            // initListItemCache reads that button under the same check, so both checks must stay
            // the same.
            if (FeatureUtil.isNewVoLTECallLogUI()){
                builder =
                new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.GENERIC_2TEXT_2STAMP_ICONBUTTON);
            } else {
                builder =
                        new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.GENERIC_2TEXT_2STAMP);
            }
            return builder;
        }

        protected void initListItemCache(final ListItemCache cache, final HtcListItemBuilder builder) {
            cache.mListItem2LineText = builder.get2LineText();
            cache.mListItem2LineStamp = builder.get2LineStamp();

            if (FeatureUtil.isNewVoLTECallLogUI()){
                cache.mListItemRightImage = builder.getRightIconButton();
                // The right-hand button is made non-clickable.
                cache.mListItemRightImage.setClickable(false);
            }

            mCacheList.add(cache);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final HtcListItemBuilder builder = generateHtcListItemBuilder(
                    context, cursor, parent );
            final ListItemCache cache = new ListItemCache();

            initListItemCache( cache, builder );


            /* Arabic and Hebrew: let the secondary text wrap its content */
            final Configuration config = mAppContext.getResources().getConfiguration();
            // For Arabic and Hebrew the second text line is set to wrap its content.
            if (   ( config.locale.getLanguage().equals("ar") || config.locale.getLanguage().equals("iw") )
                && cache.mListItem2LineText.getText2() != null) {

                ViewGroup.LayoutParams params = cache.mListItem2LineText.getText2().getLayoutParams();
                if (params != null){
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    cache.mListItem2LineText.getText2().setLayoutParams(params);
                }
            }

            // Dual SIM: spacing for the slot icon
            if(Constants.isDualSimDevice()) {
                cache.mListItem2LineText.setSecondaryTextCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.spacing));
            }

            builder.setTag(cache);

            return builder;
    }
        @Override
        public void bindView(View view, Context context, Cursor c) {
            // Columns read by index: 1 number, 2 presentation, 3 date, 4 duration, 5 type, 6
            // network slot, 8 bearer, 9 to 11 the resource package, label and icon, and 12 the
            // data id. A network slot of -1 is treated as slot 0 so the icon lookup gets a valid
            // slot.
            final ListItemCache cache = (ListItemCache) view.getTag();

            String number = c.getString(1);
            final long date = c.getLong(3);

            cache.date = date;

            final long callsDuration = c.getLong(4);
            final int callType = c.getInt(5);
            int networkSlotType = c.getInt(6); // network slot id
            final int presentation = c.getInt(2);
            String dataID = c.getString(12);
            if (networkSlotType == -1) {
                networkSlotType = 0;
            }
            final String resPackage = c.getString(9);
            final String resLabel = c.getString(10);
            final String resIcon = c.getString(11);

            cache.mResPackage = resPackage;
            cache.mResLabel = resLabel;
            cache.mResIcon = resIcon;
            cache.mDataID = dataID;
            cache.mNumber = number;
            cache.mPresentation = presentation;
            if(mFeaturesIndex >= 0) {
                cache.mFeatures = c.getInt(mFeaturesIndex);
            }

            if (FeatureUtil.isCityIdInfoEnabled()) {
                // The city id sits at column 13 for number or presentation queries and at 15 for
                // contact-id queries, whose projection has two more columns before it. This test
                // repeats startAsyncQuery's mode choice, using 4, 2 and 3 for payphone, restricted
                // and unknown.
                int index = 13;
                if (!( 2 == mContactType || 4 == mContactType
                        || (independentUnknown && !TextUtils.isEmpty(independentUnknownNumber))
                        || 4 == mPresentation /*payphone*/
                        || 2 == mPresentation /*restricted*/
                        || 3 == mPresentation /*unknown*/ ) ) {
                    index += 2;
                }
                final String cityId = c.getString(index);
                cache.mCityId = cityId;
            }

            boolean isVedioIconSet = false;
            int resLabelInt = 0;
            try
            {
                // A null or non-numeric label leaves resLabelInt at 0. Bit 0x08 of the label then
                // selects the Wi-Fi variant of the call icon in the EAB behavior mode.
                resLabelInt = Integer.valueOf(resLabel);
            } catch (Exception e){}

            final int bearerType = c.getInt(8) ;
            // Video calls (bearer 2) get the video icon in one of three places, and isVedioIconSet
            // is set so bind2StampPrimaryIcon will not add a second one.
            if ( 2 == bearerType ) {
                if ( FeatureUtil.showVideoCallIndicator() ) {
                    cache.mListItem2LineText.setSecondaryTextCompoundDrawableWithIntrinicBounds(null,null,mDrawableVideoCall,null);
                    isVedioIconSet = true;
                }
                else if (FeatureUtil.isVzWEABBehavior())
                {
                    int vticon = ((resLabelInt&0x08)== 0x08) ? ResourcesUtils.IndicatorIcon.getVideoCallWifiIcon() : ResourcesUtils.IndicatorIcon.getVideoCallLogIcon();
                    cache.mListItem2LineText.setPrimaryTextCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.margin_xs));
                    cache.mListItem2LineText.setPirmaryTextCompoundDrawableWithIntrinicBounds(getResources().getDrawable(vticon), null ,null, null);
                    isVedioIconSet = true;
                }
                else {
                    cache.mListItem2LineText.setSecondaryTextCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.margin_xs));
                    cache.mListItem2LineText.setSecondaryTextCompoundDrawableWithIntrinicBounds(getResources().getDrawable(ResourcesUtils.IndicatorIcon.getVideoCallLogIcon()), null, null, null);
                    isVedioIconSet = true;
                }
            }
            else {
                if (FeatureUtil.isVzWEABBehavior())
                {
                    int icon = ((resLabelInt&0x08)== 0x08) ? ResourcesUtils.IndicatorIcon.getVoiceCallWifiIcon() : ResourcesUtils.IndicatorIcon.getVoiceCallSmallIcon();
                    cache.mListItem2LineText.setPrimaryTextCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.margin_xs));
                    cache.mListItem2LineText.setPirmaryTextCompoundDrawableWithIntrinicBounds(getResources().getDrawable(icon), null ,null, null);
                }
                else
                cache.mListItem2LineText.setSecondaryTextCompoundDrawableWithIntrinicBounds(null,null,null,null);
            }

            // Call-type indicators are drawn only for independent launches; missed calls there
            // also get red second-line text.
            if( independent ){
                switch (callType) {
                    case CallLog.Calls.INCOMING_TYPE:
                        // Incoming call
                        cache.mListItem2LineText.setIndicatorDrawable(mDrawableIncoming);
                        cache.mListItem2LineText.getText2().setTextAppearance(mContext,R.style.list_secondary_m);
                        break;

                    case CallLog.Calls.OUTGOING_TYPE:
                        // Outgoing call
                        cache.mListItem2LineText.setIndicatorDrawable(mDrawableOutgoing);
                        cache.mListItem2LineText.getText2().setTextAppearance(mContext,R.style.list_secondary_m);
                        break;

                    case CallLog.Calls.MISSED_TYPE:
                        // Missed call
                        cache.mListItem2LineText.setIndicatorDrawable(mDrawableMissed);
                        cache.mListItem2LineText.getText2().setTextAppearance(mContext,R.style.list_secondary_m);
                        cache.mListItem2LineText.getText2().setTextColor(0xffff0000); // red
                        break;

                    default:
                        // Don't recognize call type
                        break;
                }
            }

            /* get cname. */
            boolean bChangetoCNAME = false;
            String cname = "";
            // Hidden numbers are shown as labels: unknown, private or payphone. Other numbers may
            // be auto-formatted.
            if( CallLog.Calls.PRESENTATION_UNKNOWN == presentation ){ // for unknown
                number = getString( ResourcesUtils.getUnknowContactsStringSource());
            } else if( CallLog.Calls.PRESENTATION_RESTRICTED == presentation ){ // for private
                number = getString( ResourcesUtils.getPrivateNumberStringSource());
            } else if( CallLog.Calls.PRESENTATION_PAYPHONE == presentation ) { // for public
                number = getString( R.string.payphone );
            }
            else {
                if (FeatureUtil.isPhoneNumberAutoFormatting()) {
                    number = ContactsUtils.formatPhoneNumber(context, number, number);
                }
                // Caller-name lookup runs only with city-id info for an independent unknown
                // number. Column 14 holds a network-supplied name, which replaces the number only
                // when number, name and city id are all non-empty. Otherwise, under the first
                // name-ID feature with the name-ID provider present, a cached lookup fills the
                // name, or an updateDisplayNameTask fetches it in the background.
                if (FeatureUtil.isCityIdInfoEnabled() && independentUnknown
                        && !TextUtils.isEmpty(independentUnknownNumber)) {
                    if (isSprintNameIDEnable()) {
                        try {
                            cname = c.getString(14);
                            if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(cname)
                                    && !TextUtils.isEmpty(cache.mCityId)) {
                                bChangetoCNAME = true;
                            }
                            if (!bChangetoCNAME) {
                                boolean cnap = FeatureUtil.hasCequintNameID(context);
                                if (cnap) {
                                    int callerNumberType = 0;
                                    int phoneNumberTypeIdx = c.getColumnIndex("numbertype");
                                    if (phoneNumberTypeIdx >= 0) {
                                        callerNumberType = c.getInt(phoneNumberTypeIdx);
                                    }
                                    EcidContact mPeopleEcidContact = PeopleApp.mPeopleEcidContact;
                                    EcidContact ec = EcidContact.getEcidContact(number);
                                    if (ec != null) {
                                        cache.mListItem2LineText.setPrimaryText(ec
                                                .getDisplayName());
                                        cname = ec.getDisplayName();
                                    } else {
                                        new updateDisplayNameTask(cache.mListItem2LineText,
                                                mAppContext, number, callerNumberType)
                                                .execute();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (isATTNameIDEnable()) {
                        try {
                            cname = c.getString(14);
                            if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(cname)
                                    && !TextUtils.isEmpty(cache.mCityId)) {
                                bChangetoCNAME = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (bChangetoCNAME) {
                cache.mListItem2LineText.setPrimaryText(cname);
            } else {
                cache.mListItem2LineText.setPrimaryText(number);
            }

            // The stamps first get the formatted time and relative date; setupTimeViews below then
            // sets them again according to the city-id mode.
            String setSecondaryTimeString =ResourcesUtils.getIfInAllCapsLocale(mAppContext,TimeUtils.getFormatTime(mAppContext, mIs24HourFormat, date));
            cache.mListItem2LineStamp.setSecondaryText(setSecondaryTimeString);
            String dayString = TimeUtils.getRelativeDateStringUsingSystemFormat(mAppContext, date, false);
            if (!TextUtils.isEmpty( dayString ) ){
                cache.mListItem2LineStamp.setPrimaryText(ResourcesUtils.getIfInAllCapsLocale(mAppContext,dayString));
            }

            // Dual SIM: slot icon
            if(Constants.isDualSimDevice()) {
                int networkIcon = ResourcesUtils.IndicatorIcon.getSimSmallIconBySlot(networkSlotType);
                if( networkIcon > 0 ){
                    cache.mListItem2LineText.setSecondaryTextCompoundDrawableWithIntrinicBounds(
                            context.getResources().getDrawable(networkIcon),
                                null,
                                null,
                                null);
                }
            }

            setupTimeViews(cache, date);

            // The duration uses DateUtils.formatElapsedTime, so a 125-second call shows the label
            // followed by ": 02:05". When the video indicator is shown, video rows get an empty
            // second line instead.
            if(!FeatureUtil.isCallDurationHideProject()) {
                 if (FeatureUtil.showVideoCallIndicator()) {
                     if (2 != bearerType)
                        cache.mListItem2LineText.setSecondaryText(mDurationText + ": " + DateUtils.formatElapsedTime(callsDuration));
                     else
                        cache.mListItem2LineText.setSecondaryText("");
                 }
                 else
                    cache.mListItem2LineText.setSecondaryText(mDurationText + ": " + DateUtils.formatElapsedTime(callsDuration));
            }

            bind2StampPrimaryIcon(cache, isVedioIconSet);
        }

        /**
         * Replaces the current cursor, closes the old one and rebuilds the indexer.
         */
        @Override
        public void changeCursor(Cursor cursor) {
            // Compares against the fragment's mCursor, not the adapter's own cursor. Passing null
            // when mCursor is null, or the same cursor again, is a no-op. Otherwise the old cursor
            // is swapped out, handed to closeCursorInBackground, and the indexer is rebuilt for a
            // non-null cursor.
            final Cursor current = ContactDetailCallHistoryFragment.this.mCursor;
            if (cursor == null && current == null || cursor!=null && current!=null &&
                    cursor.equals(current))
                return;
            final Cursor old = swapCursor(cursor);
            if (null != old ) {
                closeCursorInBackground(old);
            }

            if (null != cursor)
                updateIndexer(cursor);
        }

        /**
         * The DATE column is required, and getColumnIndexOrThrow throws without it. The "features"
         * column is optional: when it is missing, the exception is logged and mFeaturesIndex keeps
         * its previous value. Fast scroll is then switched off and on so the list view picks up
         * the new indexer.
         */
        public void updateIndexer(final Cursor cursor) {
            // Create call log date indexer.
            if (null != cursor) {
                mIdxCallLogDate = cursor.getColumnIndexOrThrow(CallLog.Calls.DATE);
                mIndexer = new DateIndexer(mAppContext, cursor, mIdxCallLogDate, mAlphabet);

                try
                {
                    mFeaturesIndex = cursor.getColumnIndexOrThrow("features");
                } catch (Exception e)
                {
                    Log.v(TAG, "Get feature index", e);
                }
            }

            if (null != getListView()) {
                getListView().setFastScrollEnabled( false );
                getListView().setFastScrollEnabled( true );
            }
        }

        /**
         * Returns a position in the collection, given a section index.
         *
         * This simply returns the mIndexer's position based on the "date group index".
         */
        @Override
        public int getPositionForSection(int sectionIndex) {

            // Builds the indexer lazily from the adapter's current cursor, and returns 0 when
            // there is no cursor.
            if( null == mIndexer ) {
                final Cursor c = mAdapter.getCursor();
                if (null == c)
                    return 0;
                mIndexer = new DateIndexer(mAppContext, c, mIdxCallLogDate, mAlphabet);
            }

            return mIndexer.getPositionForSection( sectionIndex );
        }

        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override
        public Object[] getSections() {
            return new Object[0];
        }

        @Override
        protected void onContentChanged() {
            // Called when the adapter's data changes. A foreground fragment requeries at once;
            // otherwise it stays dirty until onResume.
            mIsDirty = true;
            if( mIsForegroundActivity ){
                startAsyncQuery();
                mIsDirty = false;
            }
        }
    }


      /**
      * Setup the video icon for 2 line stamp primary text.
      *
      * @param cache
      * @param isVideoIconSet
      */
     protected void bind2StampPrimaryIcon(final ListItemCache cache, final boolean isVideoIconSet) {
         // Each missing piece, whether the cache, the stamp or its primary text view, ends the
         // method without changing any view.
         if (null == cache) {
             return;
         }

         final HtcListItem2LineStamp stampItem = cache.mListItem2LineStamp;
         if (null == stampItem) {
             return;
         }

         final TextView primaryTextView = stampItem.getPrimaryTextView();
         if (null == primaryTextView) {
             return;
         }

         final int features = cache.mFeatures;
         // The stamp shows the video icon when features has bit 1 set, but only when bindView
         // has not already placed a video icon on the text line. This avoids showing two icons.
         if (!isVideoIconSet && 1 == (features & 1)) {
             Resources r = getResources();
             if (null != r) {
                 int padding = r.getDimensionPixelOffset(R.dimen.margin_xs);
                 primaryTextView.setCompoundDrawablePadding(padding);
             }
             primaryTextView.setVisibility(View.VISIBLE);
             primaryTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableVideoCall, null);
         } else {
             primaryTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
         }
     }

    /**
     * Runs only when the RCS service capability is reported. The stamp shows the RCS loading icon
     * when the row's resource package is "rcse" and its icon value is "1", and clears the icon
     * otherwise. The stamp view is cast to HtcListItem2LineStampIcon.
     */
    public void rcsForCallHistory(final ListItemCache views)
    {
     if (RCSeUtils.getRCSServiceCapability()) {
        final String rcsPackage = views.mResPackage;
        final String rcsIcon = views.mResIcon;
        if ( rcsPackage != null && rcsIcon != null) {
           if (rcsIcon.equals("1") && rcsPackage.equals("rcse")) {
              ((HtcListItem2LineStampIcon)views.mListItem2LineStamp).setSecondaryTextCompoundDrawableWithIntrinicBounds(null, null,
                 getResources().getDrawable(ResourcesUtils.IndicatorIcon.getRcsLoadingIcon()), null);
           } else {
                 ((HtcListItem2LineStampIcon)views.mListItem2LineStamp).setSecondaryTextCompoundDrawableWithIntrinicBounds(null, null, null, null);
           }
        } else {
                 ((HtcListItem2LineStampIcon)views.mListItem2LineStamp).setSecondaryTextCompoundDrawableWithIntrinicBounds(null, null, null, null);
        }
     }
    }

    /**
     * Reads the slot names from the dialer's resources.
     */
    private static String[] obtainSlotResText(Context ctx){
        int slot1_red = 0;
        int slot2_red = 0;
        String slot1_text = null;
        String slot2_text = null;

        String denPackageName = DialerAppPackageUtils.obtainHtcDialerPackageName(ctx);

        Resources denResource = null;
        try {
            denResource = ctx.getPackageManager().getResourcesForApplication(denPackageName);
        } catch (PackageManager.NameNotFoundException e) {
             //do not throw it, assume that there's no dialer in the phone
        }

        if(denResource != null) {
            slot1_red = denResource.getIdentifier("slot1", "string", denPackageName);
            slot2_red = denResource.getIdentifier("slot2", "string", denPackageName);
        }

        if ( slot1_red > 0 ) {
            slot1_text = denResource.getString( slot1_red );
        }
        if ( slot2_red > 0 ) {
            slot2_text = denResource.getString( slot2_red );
        }

        return new String[] { slot1_text, slot2_text};
    }
    /**
     * Static, so it is shared by all instances and survives fragment recreation. It starts true,
     * is refreshed on each service connect, and is returned when the service is absent or a remote
     * call fails.
     */
    private static boolean mIsVideoCallProvisioned = true;
    /**
     * When FeatureUtil.isCMCCVoLTE() is true it returns true with no further checks. Otherwise
     * every condition must hold: VoLTE on and not network-disabled, mobile data or video
     * telephony, IMS registered, LTE/IWLAN or video telephony, provisioned, and VT calling
     * enabled. The service's VT answer replaces the default whenever the service is bound.
     */
    private boolean isVoLTEVideoCallingFunctionEnabled() {
        boolean result = true;
        if (!FeatureUtil.isCMCCVoLTE()) {
            result = false;
            boolean volteEnable = isVolteEnableInSettings();
            boolean mobiledataConnected = ContactsUtils.isMobileDataEnabaledOrVoWifiNetwork(mAppContext);
            boolean isIMSRegister = ContactsUtils.isIMSNetwrokRegistered(mAppContext);
            boolean isLTENwtwork = ContactsUtils.isInLTEOrIWLANNetwork(mAppContext);
            boolean isVideoCallProvisioned = isVideoCallProvisioned();
            boolean isVideoCallEnabled = ContactsUtils.obtainVideoCallEnabledDefaultValue();
            boolean videoTelepundtiony = ContactsUtils.isVideoAvailable(mAppContext);

            try {
                if (null != mService) {
                    isVideoCallEnabled = mService.isVTCallingEnabled();
                }
            } catch (RemoteException e) {
                Log.e(TAG, "isVTCallingEnabled fail to know: ", e);
            }

            Log.d(TAG, "volteEnable=" + volteEnable + ",isMobileDataOrVoWifiNetwork=" + mobiledataConnected
                    + ",isIMSRegister=" + isIMSRegister + ",isInLTEOrIWLANNetwork=" + isLTENwtwork
                    + ",isVideoCallProvisioned=" + isVideoCallProvisioned
                    + ",isVideoCallEnabled=" + isVideoCallEnabled
                    + ",isVideoTelephonyAvailable=" + videoTelepundtiony);

            if ((volteEnable && (mobiledataConnected || videoTelepundtiony)) && isIMSRegister &&
                (isLTENwtwork || videoTelepundtiony) && isVideoCallProvisioned &&
                isVideoCallEnabled) {
                result = true;
            }
        }
        return result;
    }

    /**
     * False when the service is not bound or a remote call fails; true only when VoLTE is enabled
     * and not disabled by the network.
     */
    private boolean isVolteEnableInSettings() {
        boolean result = false;
        if (null != mService) {
            try {
                if (mService.isVolteEnabled() && !mService.isVolteDisableByNetwork()) {
                    result = true;
                }
            } catch (RemoteException e) {}
        }
        return result;
    }

    /**
     * Prefers the live answer from the bound service and falls back to the cached static value.
     */
    private boolean isVideoCallProvisioned() {
        Boolean result;
        if (null == mService) {
            result = mIsVideoCallProvisioned;
        } else {
            try {
                result = mService.isVideoCallProvisioned();
            } catch (RemoteException e) {
                result = mIsVideoCallProvisioned;
            }
        }
        return result;
    }

    public final boolean isSprintNameIDEnable(){
        if (null==mIsSprintNameIDEnable){
            mIsSprintNameIDEnable = FeatureUtil.isSprintNameIDEnable();
        }
        return mIsSprintNameIDEnable;
    }

    public final boolean isATTNameIDEnable(){
        if (null==mIsATTNameIDEnable){
            mIsATTNameIDEnable = FeatureUtil.isATTNameIDEnable();
        }
        return mIsATTNameIDEnable;
    }

    /**
     * Looks up a caller's display name off the main thread with EcidContact.doLookup. It holds the
     * row's text view only through a WeakReference, so a row that has been released is not kept
     * alive. onPostExecute sets the primary text only when the name is non-empty and the view
     * still exists.
     */
    class updateDisplayNameTask extends AsyncTask<String, Void, String> {
        private final WeakReference<HtcListItem2LineTextIcon> DisplayNameReference;
        private final Context ctx;
        private final String nm;
        private final int type;

        public updateDisplayNameTask(final HtcListItem2LineTextIcon list_item,Context context,String number,int numberType) {
            DisplayNameReference = new WeakReference<HtcListItem2LineTextIcon>(list_item);
            ctx =context;
            nm = number;
            type=numberType;
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d(TAG, "doInBackground ... ");
            EcidContact mPeopleEcidContact = PeopleApp.mPeopleEcidContact;
            EcidContact ec = EcidContact.doLookup(ctx, nm, type);
            String cName = "";
            if (null != ec) {
                cName = ec.getDisplayName();
            }
            return cName;
        }

        // Once complete, set the looked-up name as primary text
        @Override
        protected void onPostExecute(String string) {
            Log.d(TAG, "onPostExecute ... ");

            if (DisplayNameReference != null && !TextUtils.isEmpty(string)) {
                final HtcListItem2LineTextIcon item = DisplayNameReference.get();
                if (item != null && !TextUtils.isEmpty(string)) {
                    item.setPrimaryText(string);
                }
            }
        }
    }

    /**
     * Callback that shows the finished delete-confirmation builder; a null builder shows nothing.
     */
    private static class DeleteDialogCreateCompelete implements ContactsUtils.CreateDeleteDialogCompelete {
        @Override
        public void dialogCreateComplete(HtcAlertDialog.Builder dialogBuilder) {
            if (null != dialogBuilder) {
                dialogBuilder.show();
            }
        }
    }

    /**
     * Starts the insert-number or update-number contact activity with request code 1, which
     * onActivityResult handles as SAVE_UNKNOWN_CONTACT. The dialog is dismissed and its field
     * cleared whichever view was clicked.
     */
    class DialogClickListener implements View.OnClickListener {
        String number;
        public DialogClickListener(String num) {
            number = num;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.saveTo_new_button) {
                Intent actionIntent = HtcContactsContract.Intents.createInsertNumberIntent(number);
                ContactsUtils.setHtcContactsPackage(actionIntent);
                startActivityForResult(actionIntent, 1);
            } else if (id == R.id.saveTo_exist_button) {
                Intent actionIntent = HtcContactsContract.Intents.createUpdateNumberIntent(number);
                ContactsUtils.setHtcContactsPackage(actionIntent);
                startActivityForResult(actionIntent, 1);
            }
            if(mSaveToCotnactDialog != null)
                mSaveToCotnactDialog.dismiss();
            mSaveToCotnactDialog = null;
        }
    }

   /**
    * Empty; onDestroy calls it whenever contact info is available.
    */
   @Override
    public void beforeDelete() {
   }

    @Override
    public void afterDelete(int deleteCount) {

    }

    /**
     * Builds an ACTION_EDIT intent for the contact id under the contacts authority URI with a
     * "/contacts/" segment. It returns null when there is no contact info.
     */
    protected Intent getEditIntent() {
        Intent intent = null;
        HtcContactInfo contactInfo = getContactInfo();
        if (null != contactInfo) {
                long contactId = contactInfo.id;
                Uri rowContactUri = Uri.parse(ContactsContract.AUTHORITY_URI  + "/contacts/" + contactId);
                intent = new Intent(
                        Intent.ACTION_EDIT,
                        rowContactUri);
        }
        return intent;
    }

    /**
     * Shows the delete contact confirmation.
     */
    private void getDeleteConfirmDialog() {
        HtcContactInfo contactInfo = getContactInfo();
        if (null != contactInfo) {
            ContactsUtils.getDeleteConfirmDialog(getActivity(), getActivity().getContentResolver(),
                    contactInfo.isSimType(), contactInfo.isSecondSimType(), contactInfo.mContactUri,
                    contactInfo.mContactType == 7,
                    this, new DeleteDialogCreateCompelete(), this);
        }
    }
}
