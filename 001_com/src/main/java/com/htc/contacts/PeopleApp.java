/*
 * Application object for the people and dialer screens. It keeps one process-wide instance (sMe)
 * and prepares data and views ahead of time so those screens open faster. After onCreate returns,
 * idle handlers query the first contacts through an AsyncQueryHandler; the rows are copied into
 * maps and a MatrixCursor that getAllPeopleCursor hands out once, and a content observer
 * re-queries after a short delay until that cursor is taken. Pools of pre-built list items, action
 * bar views and SIM bitmaps are also filled ahead of time and handed out once through the obtain
 * methods, each of which clears its field; font, locale, config and theme broadcasts empty those
 * pools. The DalteDexPhoneService is copied and initialised on a worker thread and reports back
 * through PrepareHandler on the main looper, which passes the result on to registered
 * DalteDexPhoneInterface listeners.
 */
package com.htc.contacts;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.QuickContactBadge;

import com.daltedex.smartdialer.utils.FileUtils;
import com.daltedex.smartdialer_oem_module.sdk.DalteDexPhoneService;
import com.daltedex.smartdialer_oem_module.sdk.SettingsManager;
import com.htc.contacts.customize.CustomizeResource;
import com.htc.contacts.ecid.EcidContact;
import com.htc.contacts.fragment.BrowseLayerCarouselFragment;
import com.htc.contacts.fragment.base.ContactsListFragment;
import com.htc.contacts.group.FrequencyObservable;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.RCSeUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.UserProfilingManager;
import com.htc.contacts.widget.ContactListFilterController;
import com.htc.contacts.widget.ContactsQuickTips;
import com.htc.contacts.widget.DalteDexPhoneInterface;
import com.htc.contacts.widget.HtcListItem2LineTextCount;
import com.htc.contacts.widget.HtcListItem2LineTextIcon;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib1.cc.util.HtcCommonUtil;
import com.htc.lib1.cc.widget.ActionBarDropDown;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.ActionBarSearch;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.theme.ThemeFileUtil;
import com.htc.lib1.useragree.HtcUserAgreeDialog;
import com.htc.lib1.useragree.OnUserClickListener;
import com.htc.lib1.useragree.UserAgreeContent;
import com.htc.lib2.configuration.HtcWrapConfiguration;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PeopleApp extends Application {
    
    private static final String ACTION_SUBSCRIBE_PRESENCE_HTC_VENDOR = "com.android.contacts.im.VoIP.SYNC";

    private static final String TAG = "PeopleApp";
    private static final boolean ENABLE_STRICT_MODE = false;
    private static final boolean ENABLE_PREINFLATER_BROWSEALLCONTACT_LAYOUT = true;
    /**
     * Message codes handled by PrepareHandler, except MSG_ALL_PEOPLE_PRECURSOR_REQUERY, which is
     * used on mQueryHandler so that a pending re-query can be found and removed before a new one
     * is queued.
     */
    private static final int MSG_PRELOAD_CALLLOG_TYPE = 10002;
    private static final int MSG_LAUNCH_HTCCONTACT_PROCESS = 16781590;
    private static final int MSG_PRE_INFLATE = 0x00000101;
    private static final int MSG_ALL_PEOPLE_PRECURSOR_REQUERY = 16781585;
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    /**
     * Token given to startQuery and matched in QueryHandler.onQueryComplete; any other token is
     * ignored there.
     */
    private static final int TOKEN_QUERY_ALL_PEOPLE_CURSOR = 1;
    private static final int MSG_INITIAL_DALTEDEX_SDK_DONE = 16781825;
    private static final int MSG_SET_DALTEDEX_NETWORKSEARCH = 16781846;
    public static EcidContact mPeopleEcidContact;
    /**
     * Set by both constructors to the most recently built instance; getInstance returns it and
     * getCallLogTypeFromPreference and queryAllPeople use it as their Context.
     */
    private static PeopleApp sMe;
    /**
     * Static, so every instance in the process shares one service; it stays null until
     * initDalteDexPhoneService succeeds and goes back to null in deinitDalteDexPhoneService.
     */
    private static DalteDexPhoneService mDalteDexPhoneService = null;
    /**
     * Held by copyAndInitTouchPal while it deletes and copies the data directory and initialises
     * the service, so two worker threads cannot copy and initialise at the same time.
     */
    private static Object mInitalDalteDexLockObject = new Object();
    /**
     * Written only by onApplyTheme, either directly in onCreate or after the asynchronous theme
     * file copy, and read through getAppThemePath.
     */
    private static String mAppThemePath = "";
    /**
     * Cached height of the third text line; 0 means not measured yet, and both font-change
     * receivers reset it to 0 so the next call measures again.
     */
    private static int measured3rdLineTextHeight = 0;
    
    
    public boolean hasSubscribedPresenceService;
    private boolean isObtainingTabPreView;
    private boolean isObtainingAllContactPreView;
    /**
     * Set only in onTerminate; query callbacks, idle handlers and PrepareHandler check it and do
     * nothing once it is true.
     */
    private boolean mIsTerminating;
    private AllPeopleChangeObserver mAllPeopleChangeObserver;
    private Drawable mPeopleIcon;
    private QueryHandler mQueryHandler;
    private Context mContext;
    private ContextThemeWrapper mContextThemeWrapper;
    /**
     * MatrixCursor rebuilt from mPreLoadData after each finished query; getAllPeopleCursor hands
     * it out once and then clears this field.
     */
    private Cursor mPreLoadDataCursor;
    private Configuration mCurrentConfiguration;
    private PrepareHandler mHandler;
    /**
     * Cache of isIntentSupported answers, keyed by mimetype and filled on first lookup.
     */
    public HashMap<String, Boolean> mMimetypeSupport;
    private Class mQuickContactClass;
    /**
     * Activities that receive orientation updates and forwarded configuration changes; an activity
     * stays here until unregisterUiModeObserver removes it.
     */
    private ArrayList<Activity> mUiModeObserver = new ArrayList<Activity>();
    private Boolean mHasMissCall = false;
    private MissCallBroadcastReceiver mMissCallBroadcastReceiver;
    /**
     * Delay in milliseconds before a re-query runs; because a pending re-query is removed before a
     * new one is sent, bursts of change notifications collapse into one query.
     */
    private final int QUERY_DELAY_TIME = 300;
    /**
     * One map per preloaded contact row, from projection column name to the column's string value;
     * onTerminate sets it to null.
     */
    private ArrayList<HashMap<String, String>> mPreLoadData = new ArrayList<HashMap<String, String>>();
    private View mPreInflatedAllContactListView;
    private int mThemeId = 0;
    private LayoutInflater mLayoutInflater;
    private FrequencyObservable mFrequencyObservable;
    /**
     * Null until setCallType is called or getCallType reads the preference once.
     */
    private Integer mNowCallType = null;
    /**
     * Volatile because the main thread sets it in getAllPeopleCursor while idle-handler and
     * observer code reads it; once true, content changes no longer start re-queries until
     * reTriggerPreLoadCursor clears it.
     */
    private volatile boolean preloadCursorUsed;
    /**
     * The two photo managers are kept apart and created lazily by getSystemService, one for each
     * service name.
     */
    private ContactPhotoManager mContactPhotoManager;
    private ContactPhotoManager mContactPhotoManager_htc_contacts;
    
    private View mPreloadAllPeopleContentView;
    
    //Prefetching code
    private View mContactPhotoHeaderView;
    private View mPreloadHtcViewContactDetailFragmentContentView;
    private ActionBarText mPreloadHtcViewContactActionBarText;
    private ActionBarItemView mPreloadHtcViewContactActionBarItemView;
    /**
     * Pools filled by createPreloadListItemView and drawn from by the obtainPreloadHtcviewContact
     * item methods.
     */
    private PreloadViewItems mSeparatorItems;
    private PreloadViewItems mCommunicationItems;
    private PreloadViewItems mInformationItems;
    /**
     * Decoded in runPreLoadPeopleInHtcDialerProcessResource and handed out once by
     * obtainDefaultSIMPhotoBitmap; the slot-2 bitmap is decoded only on dual-SIM devices.
     */
    private Bitmap mDefaultSIMPhotoBitmap;
    private Bitmap mDefaultSIMSlot2PhotoBitmap;
    
    /**
     * Static process name, found lazily by matching this process's pid against the running app
     * processes; it stays null if no entry matched.
     */
    private static String sProcessName;
    
    /**
     * Listeners told about DalteDex SDK init results and network permission changes;
     * registDalteDexPhoneInfterface keeps at most one copy of each.
     */
    private ArrayList<DalteDexPhoneInterface> mDalteDexPhoneInterfaces = new ArrayList<DalteDexPhoneInterface>(5);
    
    /**
     * Constructor used when the framework creates the application; it records this object as the
     * process instance.
     */
    public PeopleApp() {
        if (DEBUG) {
            Log.v(TAG, "PeopleApp constructed: " + this.toString());
        }
        sMe = this;
    }
    
    /**
     * Wraps an existing Application by attaching it as this object's base context, so Context
     * calls on this object go to the host; it then records this object as the process instance.
     */
    public PeopleApp(Application host) {
        this.attachBaseContext(host);
        sMe = this;
    }
    
    public void setMissCall(boolean setMissCall) {
        this.mHasMissCall = setMissCall;
    }
    
    public boolean getMissCall() {
        return this.mHasMissCall;
    }
    
    public void setCallType(int setCallType) {
        this.mNowCallType = setCallType;
    }
    
    /**
     * Reads the shared preference only on the first call, then returns the cached value;
     * setCallType or the MSG_PRELOAD_CALLLOG_TYPE message replace it.
     */
    public Integer getCallType() {
        if (mNowCallType == null)
            mNowCallType = getCallLogTypeFromPreference();
        return mNowCallType;
    }
    
    /**
     * Sets the missed-call flag only when the broadcast carries a "name" extra; this receiver
     * never clears the flag, only setMissCall(false) does.
     */
    private class MissCallBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String name = intent.getStringExtra("name");
            if (name != null) {
                mHasMissCall = true;
            }
        }
    }
    
    /**
     * Its Handler is built on the thread that registers it, which is the thread running
     * QueryHandler callbacks, so onChange runs there as well.
     */
    private class AllPeopleChangeObserver extends ContentObserver {
        public AllPeopleChangeObserver() {
            super(new Handler());
        }
        
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }
        
        @Override
        public void onChange(boolean selfChange) {
            // Once the UI has taken the preloaded cursor, changes are ignored until
            // reTriggerPreLoadCursor resets preloadCursorUsed.
            if (!preloadCursorUsed) {
                onAllPeopleContentChanged();
            }
        }
    }
    
    /**
     * AsyncQueryHandler runs the query on its own worker thread and delivers onQueryComplete on
     * the looper of the thread that built it, which is the main thread when onCreate builds it.
     */
    private class QueryHandler extends AsyncQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }
        
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Results that arrive after onTerminate are dropped, and the cursor is not processed.
            if (true == mIsTerminating) {
                return;
            }
            
            switch (token) {
                case TOKEN_QUERY_ALL_PEOPLE_CURSOR: {
                    if (null != cursor) {
                        // The rows are copied into mPreLoadData and a new MatrixCursor before the
                        // provider cursor is closed, so nothing keeps the provider cursor open
                        // afterwards.
                        processCursorToData(cursor);
                        cursor.close();
                        // The observer is registered only after the first successful query and
                        // only once; notifyForDescendants is true, so changes under any contact
                        // URI trigger it.
                        if (mAllPeopleChangeObserver == null) {
                            mAllPeopleChangeObserver = new AllPeopleChangeObserver();
                            getContentResolver().registerContentObserver(
                                    ContactsContract.Contacts.CONTENT_URI, true,
                                    mAllPeopleChangeObserver);
                        }
                        
                        if (DEBUG) {
                            if(null != mPreLoadData) {
                                Log.i("PeopleApp", "AllPeopleCursor preload completed - "
                                        + mPreLoadData.size() + " contacts preloaded!");
                            }
                        }
                        System.gc();
                        
                    } else {
                        Log.e("PeopleApp", "AllPeopleCursor preload failed, cursor is null");
                    }
                    
                    break;
                }
                default:
                    break;
            }
        }
    }
    
    /**
     * Queues queryAllPeople on mQueryHandler after QUERY_DELAY_TIME, first removing any re-query
     * still pending. For example, change notifications at 0, 100 and 200 ms lead to a single query
     * at about 500 ms.
     */
    private void reQueryAllPeoplePreLoadCursor() {
        if (mQueryHandler == null) {
            mQueryHandler = new QueryHandler(mContext.getContentResolver());
        }
        Runnable requeryRun = new Runnable() {
            @Override
            public void run() {
                try {  
                    Log.v(TAG, "Start ReQuery PreLoadCursor");
                    // Exceptions from building or starting the query are logged, so a failed
                    // re-query does not crash the handler's thread.
                    queryAllPeople();
                }
                catch(Exception e) {
                  Log.e(TAG, e.toString(), e );
                }
            }
        };
        Message msg = Message.obtain(mQueryHandler, requeryRun);
        msg.what = MSG_ALL_PEOPLE_PRECURSOR_REQUERY;
        mQueryHandler.removeMessages(MSG_ALL_PEOPLE_PRECURSOR_REQUERY);
        mQueryHandler.sendMessageDelayed(msg, QUERY_DELAY_TIME);
    }
    /**
     * Builds the selection from the current contact list filter, adds a phone-number condition
     * when the "Only contacts with phone number" preference is set, and starts the async query
     * sorted by sort_key. It is called from the main thread and from the preload worker thread; in
     * both cases startQuery only hands the work to the AsyncQueryHandler.
     */
    private void queryAllPeople(){
        boolean displayOnlyPhones = com.htc.contacts.util.ContactsUtils.getDefaultSharedPreferences(PeopleApp.sMe).getBoolean(
                "Only contacts with phone number", false);
        String whereClause = com.htc.contacts.util.ContactsUtils.addClauseByContactFilter(ContactListFilterController.getInstance(this), "");
        
        if (displayOnlyPhones) {
            // Example: a filter clause X becomes " (X)  AND has_phone_number=1", so the filter and
            // the phone condition must both hold.
            whereClause = " (" + whereClause + ") " + " AND " + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1";
        }
        String sortOrder = "sort_key ASC";
        Log.i("PeopleApp", "Preload all people cursor with - displayOnlyPhones: "
                + displayOnlyPhones);
        
        Uri queryUri = HtcContactsContract.Contacts.SIMPLE_CONTENT_URI;
        // The limit parameter caps the preload at 100 contacts, so mPreLoadData and the
        // MatrixCursor hold at most 100 rows.
        queryUri = queryUri.buildUpon()
                .appendQueryParameter("limit", "100").build();
        
        mQueryHandler.startQuery(TOKEN_QUERY_ALL_PEOPLE_CURSOR, null, queryUri,
                ContactsListFragment.CONTACTS_SUMMARY_PROJECTION_WITH_PRESENCE, whereClause, null,
                sortOrder);
    }
    
    /**
     * Returns null until an instance has been constructed.
     */
    public static PeopleApp getInstance() {
        return sMe;
    }
    /**
     * Cached sort and display order, "Last Name" or "First Name"; null means not read yet.
     */
    private String mlistOrderByLastFirstStatement = null;
    private String mNameOrderByLastFirstStatement = null;
    /**
     * Queries the sort order once when READ_CONTACTS is granted and caches it. Without the
     * permission it returns false and leaves the cache null, so a later call tries again; it
     * returns true only when the cached value is "Last Name".
     */
    public boolean getContactListOrderByLastFirstCache() {
        if (mlistOrderByLastFirstStatement == null) {
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                ContentResolver resolver = this.getContentResolver();
                mlistOrderByLastFirstStatement = com.htc.contacts.util.ContactsUtils.queryContactListOrderByLastFirst(resolver);
            } else {
                Log.v(TAG, "Permission (android.permission.READ_CONTACTS) Not exist ");
                return false;
            }
        }
        return (mlistOrderByLastFirstStatement != null) ? mlistOrderByLastFirstStatement.equals("Last Name") : false;
    }
    
    /**
     * Updates only the caches whose keys are present in the intent's extras, so an intent with
     * just the sort-order key leaves the display order as it was; the intent must carry extras.
     */
    public void updateContactListNameOrderCache (Intent data){
        Bundle bundle = data.getExtras();
        if (bundle.containsKey("All contact sort order")) {
            boolean isLastName = data.getBooleanExtra("All contact sort order", false);
            if (isLastName) {
                mlistOrderByLastFirstStatement = "Last Name";
            } else {
                mlistOrderByLastFirstStatement = "First Name";
            }
        }
        
        if (bundle.containsKey("All contact display order")) {
            boolean isLastName = data.getBooleanExtra("All contact display order", false);
            if (isLastName) {
                mNameOrderByLastFirstStatement = "Last Name";
            } else {
                mNameOrderByLastFirstStatement = "First Name";
            }
        }
    }
    
    /**
     * True only while a built cursor is waiting and has not yet been taken by getAllPeopleCursor.
     */
    public boolean isPreloadPeopleCursorReady() {
        if (null != mPreLoadDataCursor) {
            return  true;
        }else{
            if (DEBUG) {
                Log.d(TAG, "isPreloadPeopleCursorReady =false " );
            }
            return  false;
        }
    }
    
    /**
     * Hands the preloaded cursor out once and clears it. A second call rebuilds from mPreLoadData,
     * which is cleared after every call, so it gets an empty cursor with the projection columns,
     * or null once onTerminate has set the list to null. Every call marks the preload as used,
     * which stops change-driven re-queries.
     */
    public Cursor getAllPeopleCursor() {
        Cursor c;
        if (mPreLoadDataCursor != null) {
            c = mPreLoadDataCursor;
            mPreLoadDataCursor = null;
        } else {
            c = getCursor(mPreLoadData);
        }
        if (mPreLoadData != null) {
            mPreLoadData.clear();
        }
        
        if (null != c) {
            if (DEBUG) {
                Log.v(TAG, "Use preloaded all people cursor - " + c.getCount() + " contacts");
            }
        }
        
        preloadCursorUsed = true;
        
        return c;
    }
    
    @Override
    public Object getSystemService(String name) {
        // Two custom service names return lazily created ContactPhotoManager instances, one per
        // name, so code holding only a Context can reach them; any other name goes to the
        // framework.
        if ("contactPhotos".equals(name)) {
            if (mContactPhotoManager == null) {
                mContactPhotoManager = ContactPhotoManager.createContactPhotoManager(this);
            }
            return mContactPhotoManager;
        }
        if("contactPhotos_htccontacts".equals(name)) {
            if (mContactPhotoManager_htc_contacts == null) {
                mContactPhotoManager_htc_contacts = ContactPhotoManager.createContactPhotoManager(this);
            }
            Log.i(TAG,"getSystemService htccontacts mContactPhotoManager: " + mContactPhotoManager_htc_contacts );
            return mContactPhotoManager_htc_contacts;
        }
        
        return super.getSystemService(name);
    }
    
    // Re-create mContextThemeWrapper when the app or launcher theme changes
    HtcCommonUtil.ThemeChangeObserver mThemeChangeObserver = new HtcCommonUtil.ThemeChangeObserver() {
        @Override
        public void onThemeChange(int type) {
            // Types 0 and 1 are the two types registered in onCreate; other types are ignored.
            if ((type == 0) || (type == 1)) {
                if (DEBUG) {
                    Log.d(TAG, "onThemeChange AND re-createContextThemeWrapper");
                }
                // The theme wrapper is rebuilt first, so views preloaded or created after this
                // point use the new theme.
                createContextThemeWrapper();
                // Reset resouces after theme change
                if (hasRegisterReceiverInHtcContactsProcess) {
                    resetHtcContactsProcessTheme();
                }
                
                // Reset people resouces after theme change
                if (hasRegisterReceiverInHtcDialerProcess) {
                    resetHtcDialerProcessTheme();
                }

                // Starts the asynchronous copy of the new theme files, and onApplyTheme then
                // records the resulting path.
                onThemeChanged();
            }
        }
    };

    /**
     * Registered only by startObserveVzWCloudSettings and unregistered in onTerminate only when
     * that registration succeeded.
     */
    VzWCloudObserver mVzWCloudObserver = new VzWCloudObserver();

    private class VzWCloudObserver extends ContentObserver {
        public VzWCloudObserver() {
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG, "VZWCloudObserver: settings onchange");
            // Each settings change re-checks provisioning on a new thread, so the query never runs
            // on the observer's looper thread.
            Thread checkCloudProvisionThread = new Thread() {
                public void run() {
                    FeatureUtil.queryVzWCloudProvisioned();
                }
            };
            checkCloudProvisionThread.start();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The exception handler is installed first, so failures later in onCreate already pass
        // through its filter.
        setupUncaughtExceptionHandler();
        mIsTerminating = false;
        
        // The theme wrapper must exist before initTheme because it is passed in as the themed
        // context.
        createContextThemeWrapper();

        HtcCommonUtil.initTheme(mContextThemeWrapper, 1, new ThemeFileUtil.FileCallback() {
            @Override
            public void onCompleted(Context context, ThemeFileUtil.ThemeFileTaskInfo result) {
                if (result != null && result.isCopyFileSuccess()) {
                    if (DEBUG) {
                        Log.d(ResourcesUtils.mThemeTag, "PeopleApp initTheme cost " + result.getTimeCost() + "ms");
                    }
                }
                if (DEBUG) {
                    Log.d(ResourcesUtils.mThemeTag, "PeopleApp initTheme onCompleted");
                }
                //Trigger people refresh icon
                ResourcesUtils.cleanPeopleThemedBackgroundCache();
            }
        });

        HtcCommonUtil.registerThemeChangeObserver(this, 0, mThemeChangeObserver);
        HtcCommonUtil.registerThemeChangeObserver(this, 1, mThemeChangeObserver);

        // Either theme type changing since it was last applied leads to an asynchronous file copy;
        // otherwise the current apps theme path is recorded directly.
        boolean themeChanged = ThemeFileUtil.isAppliedThemeChanged(this, 1)
                || ThemeFileUtil.isAppliedThemeChanged(this, 0);
        
        if (themeChanged) { // apply theme
            onThemeChanged();
        } else {
            onApplyTheme(ThemeFileUtil.getAppsThemePath(this));
        }

        this.initAsycTask();

        try {
            // The package context of com.htc.contacts supplies the inflater, the content resolver
            // for queries and the context for RCSe and number formatting. If creating it throws,
            // the catch below skips the rest of this block, so mHandler and mQueryHandler stay
            // null.
            mContext = this.createPackageContext("com.htc.contacts",
                    CONTEXT_INCLUDE_CODE);
            HtcWrapConfiguration.applyHtcFontscale(this);
            mLayoutInflater = LayoutInflater.from(mContext);
            if (mQueryHandler == null) {
                mQueryHandler = new QueryHandler(mContext.getContentResolver());
            }
            
            // Preload all people data cursor once the main looper is idle.
            Looper.myQueue().addIdleHandler(this.mQueryAllPeople);
            
            // Built on the main thread, so every PrepareHandler message, including results posted
            // from worker threads, is handled on the main looper.
            mHandler = new PrepareHandler(this);
            
            // Load people icon
            Resources res = this.getResources();
            if (res != null) {
                mCurrentConfiguration = res.getConfiguration();
                mPeopleIcon = res.getDrawable(ResourcesUtils.LauncherIcon.getPeopleIcon());
            }
            
            /**
             * Instantiate frequency observable.
             */
            mFrequencyObservable = new FrequencyObservable();
            this.hasSubscribedPresenceService = false;
            
            // Formats a fixed sample number and discards the result; its only effect is whatever
            // setup formatPhoneNumber performs on its first use.
            final Runnable triggerPhoneNumberFormatFunctionInitialization = new Runnable (){
                @Override
                public void run() {
                    com.htc.contacts.util.ContactsUtils.formatPhoneNumber(mContext, "0123456789", null);
                }
            };

            // Pre-init when idle
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler(){
                @Override
                public boolean queueIdle() {
                    // Called only to create the AccountTypeManager instance while the looper is
                    // idle; the return value is not kept.
                    AccountTypeManager.getInstance(PeopleApp.this);
                    
                    if(FeatureUtil.isPhoneNumberAutoFormatting()){
                        BackgroundWorkerHandler backgroundHandler = new BackgroundWorkerHandler(PeopleApp.this.getContentResolver());
                        backgroundHandler.postInBackground(
                                triggerPhoneNumberFormatFunctionInitialization);
                    }
                    // Returning false removes this idle handler after it has run once.
                    return false;
                }
            });
            
            if (mContext != null) {
                setRCSeFlag(mContext);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e );
        }
        
        if (DEBUG) {
            Log.v(TAG, "PeopleApp created done: " + this.toString());
        }

        // Registration depends on the same feature check that onTerminate uses to unregister, so
        // the two stay paired.
        if (FeatureUtil.isDialerShowCallHistory()) {
            mMissCallBroadcastReceiver = new MissCallBroadcastReceiver();
            String MissCall_REGISTRATION = "com.htc.phone.UPDATE_MISSCALL_COUNT";
            // registerReceiver returns the last sticky broadcast, if any; passing it to onReceive
            // sets the flag for a missed call broadcast sent before this registration.
            Intent stickyIntent_MissCall_REGISTRATION = registerReceiver(mMissCallBroadcastReceiver, new IntentFilter(
                    MissCall_REGISTRATION), "com.htc.permission.APP_DEFAULT", null); // sender must hold the permission
            if (stickyIntent_MissCall_REGISTRATION != null) {
                mMissCallBroadcastReceiver.onReceive(this, stickyIntent_MissCall_REGISTRATION);
            }
        }

        if (ContactsUtils.sIsProfilingEnabled) {
            UserProfilingManager.ensureProfiling(this);
        }
    }
    
    /**
     * Static handler holding the application through a WeakReference, so queued messages do not
     * keep it reachable; every message is dropped once the app is gone or terminating.
     */
    private static class PrepareHandler extends Handler {
        
        WeakReference<PeopleApp> appRef;
        
        public PrepareHandler(PeopleApp app) {
            appRef = new WeakReference<PeopleApp>(app);
        }

        @Override
        public void handleMessage(Message msg) {
            PeopleApp app = appRef.get();
            if(app == null || app.isTerminating()){
                return;
            }

            switch (msg.what) {
                case MSG_PRE_INFLATE: {

                    if (app.mPreInflatedAllContactListView != null) {
                        System.gc();
                    }
                    break;
                }
                case MSG_PRELOAD_CALLLOG_TYPE: {
                    // Only an Integer payload changes the call type; any other payload leaves it
                    // as it was.
                    if(Integer.class.isInstance(msg.obj)){
                        app.setCallType((Integer)msg.obj);
                    }
                    break;
                }
                case MSG_LAUNCH_HTCCONTACT_PROCESS: {
                    app.triggerHtcContactsProcess();
                    break;
                }

                case MSG_INITIAL_DALTEDEX_SDK_DONE:{
                    // Only a Boolean true payload counts as success; null or any other type is
                    // treated as failure. arg1 is 1 when setNetworkAccessable enabled network
                    // access, and only then is mUserCheckNetWork set to true, never cleared here;
                    // the service then receives the current mUserCheckNetWork.
                    boolean isSuccess = !Boolean.class.isInstance(msg.obj) ? false : (Boolean)msg.obj;
                    if(isSuccess && mDalteDexPhoneService != null){
                        SettingsManager settingsManager = mDalteDexPhoneService.getSettingsManager();
                        if (msg.arg1 == 1){
                            Log.v(TAG, "set UserCheckNetWork:true");
                            app.mUserCheckNetWork = true;
                        }else{
                            Log.v(TAG, "not set UserCheckNetWork from Initial Daltedex SDK DONE");
                        }
                        if (settingsManager != null)
                            settingsManager.setNetworkAccessible(app.mUserCheckNetWork);
                    }
                    // Listeners are told the result even when initialisation failed, so they can
                    // leave their waiting state.
                    if (app.mDalteDexPhoneInterfaces != null) {
                        for (DalteDexPhoneInterface dalteDexPhone : app.mDalteDexPhoneInterfaces) {
                            if(dalteDexPhone != null){
                                dalteDexPhone.initialDalteDexSDKDone(isSuccess);
                            }
                        }
                    }
                    break;
                }
                
                case MSG_SET_DALTEDEX_NETWORKSEARCH: {
                    // Sent by the user-agreement dialog; the choice goes to the SDK through the
                    // static setter, is remembered in mUserCheckNetWork, is saved under the
                    // preference setNetworkAccessable reads at the next start (false once the user
                    // agreed) and is passed on to every listener.
                    boolean isAllowNetwork = !Boolean.class.isInstance(msg.obj) ? false : (Boolean)msg.obj;
                    setNetworkAccessible(isAllowNetwork);
                    app.getSharedPreferences("show_user_agree_dialog", Context.MODE_PRIVATE).edit()
                            .putBoolean("show_user_agree_dialog", !isAllowNetwork).apply();
                    app.mUserCheckNetWork = isAllowNetwork;
                    if (app.mDalteDexPhoneInterfaces != null) {
                        for (DalteDexPhoneInterface dalteDexPhone : app.mDalteDexPhoneInterfaces) {
                            if(dalteDexPhone != null){
                                dalteDexPhone.setNetWorkStatusChange(isAllowNetwork);
                            }
                        }
                    }
                    break;
                }

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
    
    /**
     * One-shot idle handler that re-queries only while the app is running and the preloaded cursor
     * has not been taken.
     */
    protected MessageQueue.IdleHandler mReQueryAllPeople = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            if (true != mIsTerminating && !preloadCursorUsed) {
                reQueryAllPeoplePreLoadCursor();
            }
            return false;
        }
    };
    /**
     * Preloads the all people(contact) data cursor and the call log type on
     * separate threads once the main looper is idle.
     */
    protected MessageQueue.IdleHandler mQueryAllPeople = new MessageQueue.IdleHandler() {
        @Override
        public boolean queueIdle() {
            // Does nothing once terminating or when the package context could not be created;
            // otherwise it starts the contact preload and the call-log-type preload on separate
            // threads.
            if (true != mIsTerminating) {
                if (null == mContext) {
                    Log.e("PeopleApp", "Unable to preload all people cursor without a valid context");
                } else {
                    if (FeatureUtil.preloadAllPeople()) {
                        Thread queryAllPeopleThread = new Thread() {
                            public void run() {
                                if (sProcessName == null) {
                                    // Outside an incoming binder call, getCallingPid returns this
                                    // process's own pid, which is matched against the running
                                    // process list.
                                    long pid = Binder.getCallingPid();
                                    ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
                                    
                                    List<ActivityManager.RunningAppProcessInfo> runningAppList = am.getRunningAppProcesses();
                                    for (ActivityManager.RunningAppProcessInfo info : runningAppList) {
                                        if (info.pid == pid) {
                                            sProcessName = info.processName;
                                            break;
                                        }
                                    }
                                }
                                // On extra-low-memory projects only the com.htc.contacts process
                                // preloads; otherwise only the com.htc.htcdialer process does. An
                                // unresolved name preloads anyway; for example, on a normal device
                                // the com.htc.contacts process skips it.
                                if (FeatureUtil.isExtraLowMemoryProject()) {
                                    if (sProcessName == null
                                            || sProcessName.equals("com.htc.contacts")) {
                                        queryAllPeople();
                                    }
                                } else {
                                    if (sProcessName == null
                                            || sProcessName.equals("com.htc.htcdialer")) {
                                        queryAllPeople();
                                    }
                                }
                            }
                        };
                        queryAllPeopleThread.setPriority(Thread.MAX_PRIORITY);
                        queryAllPeopleThread.start();
                    }
                    
                    // Runs even when the contact preload is off. The preference is read off the
                    // main thread and the value is posted to mHandler, so setCallType runs on the
                    // main looper.
                    Thread preloadCallLogTypeThread = new Thread() {
                        public void run() {
                            Integer getValue = getCallLogTypeFromPreference();
                            Message sendMessage = mHandler.obtainMessage();
                            sendMessage.obj = getValue;
                            sendMessage.what = MSG_PRELOAD_CALLLOG_TYPE;
                            mHandler.sendMessage(sendMessage);
                        }
                    };
                    preloadCallLogTypeThread.setPriority(Thread.MAX_PRIORITY);
                    preloadCallLogTypeThread.start();
                }
            }
            
            return false;
        }
    };
    /**
     * Number of items each detail-screen pool builds eagerly.
     */
    private final int NUM_PRELOAD_SEPARATOR = 3;
    private final int NUM_PRELOAD_COMMUNICATIONITEM = 3;
    private final int NUM_PRELOAD_INFORMATIONITEM = 3;
    
    private MessageQueue.IdleHandler mLauncherProcessIdler = null;
    
    /**
     * Does nothing on extra-low-memory projects. The idle handler is built on the first call and
     * keeps that call's delay, so later calls add the same handler again with the first delay.
     */
    public void scheduleTriggerHtcContactsProcess(long delayMilliTime) {
        // For lowram project, not preload data at background.
        if (!FeatureUtil.isExtraLowMemoryProject()) {
            if (mLauncherProcessIdler == null) {
                mLauncherProcessIdler = new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        // Removing the pending launch first means at most one launch broadcast is
                        // ever queued.
                        mHandler.removeMessages(MSG_LAUNCH_HTCCONTACT_PROCESS);
                        mHandler.sendEmptyMessageDelayed(MSG_LAUNCH_HTCCONTACT_PROCESS, delayMilliTime);
                        return false;
                    }
                    
                };
            }
            Looper.myQueue().addIdleHandler(mLauncherProcessIdler);
        }
    }
    
    private boolean mHtccDialerRestartFlagInHtcContactsProcess = false;
    /**
     * Sends the launch broadcast with the dialer-process restart flag, then clears the flag. That
     * flag starts true, so only the first broadcast after this process starts reports a restart;
     * preLoadHtcContactsResource reads the same extra in the receiving process.
     */
    private void triggerHtcContactsProcess() {
        Intent intent = new Intent("com.htc.contacts.intent.ACTION_LAUNCH");
        intent.putExtra("HtcDialerRestart", mHtccDialerRestartFlagInHtcDialerProcess);
        mHtccDialerRestartFlagInHtcDialerProcess = false;
        sendBroadcast(intent);
    }
    
    public void prepareCaroouselLayout() {
    }
    /**
     * Set from the launch intent in preLoadHtcContactsResource and kept until
     * resetHtcDialerRestartFlagInHtcContactsProcess clears it.
     */
    public boolean getHtcDialerRestartFlagInHtcContactsProcess() {
        if (DEBUG) {
            Log.d(TAG, "getHtcDialerRestartFlagInHtcContactsProcess "
                    + mHtccDialerRestartFlagInHtcContactsProcess);
        }
        return mHtccDialerRestartFlagInHtcContactsProcess;
    }
    public void resetHtcDialerRestartFlagInHtcContactsProcess() {
        mHtccDialerRestartFlagInHtcContactsProcess = false;
    }
    
    /**
     * Drops dialer-process preloads built under the old font or theme; emptied pools return null,
     * so the obtain methods fall back to building new items.
     */
    private void emptyUncompatiblePreloadHtcDialerResource() {
        mActionBarSearchCallHistory = null;
        mActionBarSearchAllPeople = null;
        
        if (mAllPeopleNotificatoinItems != null) {
            mAllPeopleNotificatoinItems.emptyPreloadItem();
        }
        if (mAllPeopleMyProfileItems != null) {
            mAllPeopleMyProfileItems.emptyPreloadItem();
        }
        if (mAllPeopleListItems != null) {
            mAllPeopleListItems.emptyPreloadItem();
        }
    }


    /**
     * Hands out the pre-inflated detail content view once; it returns null if it was never
     * inflated or was already taken, and the caller must then inflate its own.
     */
    public View  obtianPreloadHtcViewContactDetailFragmentContentView(LayoutInflater inflater) {
        View view = mPreloadHtcViewContactDetailFragmentContentView;
        mPreloadHtcViewContactDetailFragmentContentView = null;
        return view;
    }

    /**
     * Builds the view on demand if none is waiting, then hands it out and clears the field, so the
     * next call builds a fresh one.
     */
    public ActionBarText obtainPreloadHtcViewContactActionBarText(Context context) {
        if(mPreloadHtcViewContactActionBarText == null) {
            if(DEBUG) {
                Log.d(TAG, "create preload HtcViewContactActionBarText and use");
            }
            createPreloadHtcViewContactActionBarTextIfNull(context);
        }
        
        ActionBarText view = mPreloadHtcViewContactActionBarText;
        mPreloadHtcViewContactActionBarText = null;
        return view;
    }
    
    public ActionBarItemView obtainPreloadHtcViewContactActionBarItemView(Context context) {
        if(mPreloadHtcViewContactActionBarItemView == null) {
            if(DEBUG) {
                Log.d(TAG, "create preload HtcViewContactActionBarItemView and use");
            }
            createPreloadHtcViewContactActionBarItemViewIfNull(context);
        }
        ActionBarItemView view = mPreloadHtcViewContactActionBarItemView;
        mPreloadHtcViewContactActionBarItemView = null;
        return view;
    }
    
    /**
     * Inflates the header on demand when none is waiting, then hands it out once and clears the
     * field.
     */
    public View obtainPreloadHtcViewContactContactPhotoHeader(LayoutInflater inflater) {
        if(mContactPhotoHeaderView == null) {
            if(DEBUG) {
                Log.d(TAG, "create preload  HtcViewContactContactPhotoHeader and use");
            }
            createPreloadHtcViewContactContactPhotoHeader(inflater);
        }

        View photoView = mContactPhotoHeaderView;
        mContactPhotoHeaderView = null;

        return photoView;
    }
    
    private void createPreloadHtcViewContactDetailFragmentContentViewIfNull(LayoutInflater inflater) {
        if(mPreloadHtcViewContactDetailFragmentContentView == null) {
            mPreloadHtcViewContactDetailFragmentContentView = inflater.inflate(R.layout.specific_htc_contact_detail_layout,
                    null);
        }
    }

    /**
     * A reused separator has the text at index 0 cleared before it is returned. When the pool is
     * missing or used up, a new separator is built with the current theme wrapper.
     */
    public View obtainPreloadHtcviewContactSeparatorItem() {
        View view = null;
        if (mSeparatorItems != null)
            view = mSeparatorItems.getViewItem();
        if (view != null) {
            if(DEBUG) {
                Log.d(TAG, "use preload separator");
                
            }
            ((HtcListItemSeparator)view).setText(0, "");
        }else {
            if (DEBUG) {
                Log.d(TAG, "create separator item" );
            }
            view = mSeparatorItemCreator.createItem(mContextThemeWrapper);
        }
        return view;
    }
    /**
     * Draws from the communication-item pool, or builds a new item with the current theme wrapper
     * once the pool is missing or used up.
     */
    public View obtainPreloadHtcviewContactCommunicationItem() {
        View view = null;
        if (mCommunicationItems != null)
            view = mCommunicationItems.getViewItem();
        if (view != null) {
            if(DEBUG) {
                Log.d(TAG, "use preload communication item");
                
            }
        }else {
            if (DEBUG) {
                Log.d(TAG, "create communication item" );
                
            }
            view = mCommunicationItemCreator.createItem(mContextThemeWrapper);
        }
        return view;
    }
    /**
     * Same pattern for information items: pooled first, otherwise built with the current theme
     * wrapper.
     */
    public View obtainPreloadHtcviewContactInformationItem() {
        View view = null;
        if (mInformationItems != null)
            view = mInformationItems.getViewItem();
        if (view != null) {
            if(DEBUG) {
                Log.d(TAG, "use preload information item");
            }
        }else {
            if (DEBUG) {
                Log.d(TAG, "create information item" );
            }
            view = mInformationItemCreator.createItem(mContextThemeWrapper);
        }
        return view;
    }

    private void createPreloadHtcViewContactActionBarTextIfNull(Context context) {
        if(mPreloadHtcViewContactActionBarText == null) {
            mPreloadHtcViewContactActionBarText = new ActionBarText(context);
        }
    }

    private void createPreloadHtcViewContactActionBarItemViewIfNull(Context context) {
        if(mPreloadHtcViewContactActionBarItemView == null) {
            mPreloadHtcViewContactActionBarItemView = new ActionBarItemView(context);
        }
    }
    
    /**
     * Always inflates again, replacing any header not yet taken, unlike the IfNull helpers above.
     */
    private void createPreloadHtcViewContactContactPhotoHeader(LayoutInflater inflater) {
        mContactPhotoHeaderView = inflater.inflate(R.layout.specific_htc_detail_header_contact_with_updates, null);
    }

    /**
     * Replaces all three pools; each PreloadViewItems constructor builds its items at once, three
     * of each.
     */
    private void createPreloadListItemView(Context context) {
        mSeparatorItems = new PreloadViewItems(context, NUM_PRELOAD_SEPARATOR, mSeparatorItemCreator);
        mCommunicationItems = new PreloadViewItems(context, NUM_PRELOAD_COMMUNICATIONITEM, mCommunicationItemCreator);
        mInformationItems = new PreloadViewItems(context, NUM_PRELOAD_INFORMATIONITEM, mInformationItemCreator);
    }
    /**
     * Detaches a view from its ViewGroup parent so it can be added elsewhere; a view without a
     * parent is left as it is.
     */
    private void removeParent(View view) {
        if (view != null) {
            View parent = (View) view.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) parent;
                vg.removeView(view);
            }
        }
    }

    /**
     * Empties the list-item pools and drops the action bar views, but leaves the detail content
     * view and photo header untouched.
     */
    private void emptyUncompatibleHtcContactResource() {
        if (mSeparatorItems != null)
            mSeparatorItems.emptyPreloadItem();
        if (mCommunicationItems != null)
            mCommunicationItems.emptyPreloadItem();
        if (mInformationItems != null)
            mInformationItems.emptyPreloadItem();
        mPreloadHtcViewContactActionBarText = null;
        mPreloadHtcViewContactActionBarItemView = null;
    }

    
    /**
     * Makes preLoadHtcContactsResource run its body at most once per process.
     */
    boolean isPreloadHtcContactsResource = false;
    
    /**
     * Runs once per process: it records the restart flag from the launch intent, inflates the
     * detail views and item pools with the theme wrapper, loads a few drawables so later lookups
     * hit the resource cache, and registers the font and configuration receiver once.
     */
    public void preLoadHtcContactsResource(Context context, Intent data) {
        Log.v(TAG, "preLoadHtcContactsResource: " + isPreloadHtcContactsResource);
        if (!isPreloadHtcContactsResource) {
            if (DEBUG) {
                Log.v(TAG, " LaunchHtcContactsProcessReceiver E: make Resource keep the static instance ! ");
            }
            if (DEBUG) {
                Log.v(TAG, " preload fragment layout, actionbar view, contact photo header , list items");
            }
            
            mHtccDialerRestartFlagInHtcContactsProcess = data.getBooleanExtra("HtcDialerRestart", false);
            if (DEBUG) {
                Log.v(TAG, "mHtccDialerRestartFlagInHtcContactsProcess=" + mHtccDialerRestartFlagInHtcContactsProcess);
            }
            
            // currentThreadTimeMillis counts this thread's CPU time, so the logged duration is CPU
            // time, not wall-clock time.
            long currentTime = SystemClock.currentThreadTimeMillis();
            LayoutInflater inflater = LayoutInflater.from(mContextThemeWrapper);
            createPreloadHtcViewContactDetailFragmentContentViewIfNull(inflater);
            createPreloadHtcViewContactActionBarTextIfNull(mContextThemeWrapper);
            createPreloadHtcViewContactActionBarItemViewIfNull(mContextThemeWrapper);
            createPreloadHtcViewContactContactPhotoHeader(inflater);
            createPreloadListItemView(mContextThemeWrapper);
            Resources res = context.getResources();
            ArrayList<Integer> list = new ArrayList<Integer>(10);
            list.add(ResourcesUtils.ActionIcon.getActionEmailIcon());
            list.add(ResourcesUtils.ActionIcon.getActionMobileIcon());
            list.add(ResourcesUtils.ActionIcon.getActionSMSIcon());
            list.add(ResourcesUtils.linkIcon.getLinkedIcon());
            list.add(ResourcesUtils.linkIcon.getLinkedIcon());
            list.add(ResourcesUtils.Background.getAppBackground());
            for (Integer obj : list) {
                // Null or non-positive resource ids are skipped, so a missing themed icon does not
                // throw.
                if (obj != null && obj > 0) {
                    res.getDrawable(obj);
                }
            }
            
            // Kept apart from isPreloadHtcContactsResource because the theme observer also reads
            // it to decide whether this process has views to reset.
            if (!hasRegisterReceiverInHtcContactsProcess) {
                IntentFilter intentFilter = new IntentFilter("com.htc.intent.action.FONT_SIZE_CHANGED");
                intentFilter.addAction("com.htc.intent.action.FONT_STYLE_CHANGED");
                intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
                if (context != null)
                    HtcWrapConfiguration.applyHtcFontscale(context);
                intentFilter.addAction(HtcWrapConfiguration.ACTION_HTC_CONFIG_CHANGED);
                intentFilter.addCategory(HtcWrapConfiguration.CATEGORY_CONFIG_FONTSCALE);
                intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
                // Only senders holding the given permission can deliver to this receiver.
                registerReceiver(mHtcContactsProcessFontSizeChangeReceiver, intentFilter,
                        "com.htc.permission.APP_PLATFORM", null);
                hasRegisterReceiverInHtcContactsProcess = true;
            }

            isPreloadHtcContactsResource = true;

            if (DEBUG) {
                Log.v(TAG, "LaunchHtcContactsProcessReceiver X: " + (SystemClock.currentThreadTimeMillis() - currentTime) );
            }
        }
    }
    
    boolean hasRegisterReceiverInHtcContactsProcess = false;
    /**
     * Any font, locale or configuration broadcast drops the contacts-process pools; an HTC config
     * change also reapplies the font scale. The third-line height is reset so the next measurement
     * uses the new font.
     */
    private BroadcastReceiver mHtcContactsProcessFontSizeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DEBUG) {
                Log.d(TAG, "mHtcContactsProcessFontSizeChangeReceiver onReceive");
            }
            emptyUncompatibleHtcContactResource();
            
            if (intent != null && HtcWrapConfiguration.ACTION_HTC_CONFIG_CHANGED.equals(intent.getAction())) {
                if (DEBUG) {
                    Log.d(TAG, "mHtcContactsProcessFontSizeChangeReceiver onReceive htc huge font size change");
                }
                emptyUncompatibleHtcContactResource();
                if (context != null) {
                    HtcWrapConfiguration.applyHtcFontscale(context);
                }
            }
            measured3rdLineTextHeight = 0;
        }
    };
    
    /**
     * Clears the shared theme resource cache before dropping this process's preloaded views, so
     * views built afterwards load the new theme resources.
     */
    private void resetHtcContactsProcessTheme() {
        if (DEBUG) {
            Log.v(TAG, "resetHtcContactsProcessTheme");
        }

        ResourcesUtils.cleanThemeCache();
        emptyUncompatibleHtcContactResource();
    }
    
    private void resetHtcDialerProcessTheme() {
        if (DEBUG) {
            Log.v(TAG, "resetHtcDialerProcessTheme");
        }

        ResourcesUtils.cleanThemeCache();
        emptyUncompatiblePreloadHtcDialerResource();
    }

    /**
     * Copies the Avatar theme files asynchronously; when the copy completes, the callback records
     * the new local theme path through onApplyTheme.
     */
    private void onThemeChanged() {
        ThemeFileUtil.getThemeFilesAsync(this, new ThemeFileUtil.FileCallback() {

            @Override
            public void onCompleted(Context context, ThemeFileUtil.ThemeFileTaskInfo result) {
                String appThemePath = result.getAppLocalThemePath();
                if (DEBUG) {
                    Log.d(TAG, "File copy to " + appThemePath + " cost " + result.getTimeCost() + "ms");
                }
                onApplyTheme(appThemePath);
            }
        }, ThemeFileUtil.ThemeFile.Avatar);
    }

    /**
     * Saves the applied-theme info for types 0 and 1, the same types onCreate checks for changes,
     * and stores the path for getAppThemePath.
     */
    private void onApplyTheme(String appThemePath) {
        ThemeFileUtil.saveAppliedThemeInfo(this, 0);
        ThemeFileUtil.saveAppliedThemeInfo(this, 1);
        mAppThemePath = appThemePath;
    }

    public static String getAppThemePath() {
        return mAppThemePath;
    }

    /**
     * Hands out the pre-inflated all-people content view once; later calls return null until
     * runPreLoadPeopleInHtcDialerProcessResource inflates another.
     */
    public View obtainPreloadAllPeopleContentView () {
        View view = mPreloadAllPeopleContentView;
        mPreloadAllPeopleContentView = null;
        if (DEBUG && view != null) {
            Log.d(TAG, "use preload all people content view");
        }
        return view;
    }

    @Override
    public void onTerminate() {
        // The flag is set first so query callbacks and handler messages already in flight stop
        // before the data they use is released.
        mIsTerminating = true;
        super.onTerminate();
        
        if (mPreLoadData != null) {
            mPreLoadData.clear();
            // After this, getAllPeopleCursor passes null to getCursor and returns null.
            mPreLoadData = null;
        }
        
        if (null != mAllPeopleChangeObserver) {
            getContentResolver().unregisterContentObserver(mAllPeopleChangeObserver);
            mAllPeopleChangeObserver = null;
        }
        
        if (DEBUG) {
            Log.v(TAG, "PeopleApp Terminated!");
        }
        // Removing the list's own elements empties it.
        mUiModeObserver.removeAll(mUiModeObserver);

        if (mVzWCloudObserver != null && isStartObserveVzWCloudSettings == true) {
            getContentResolver().unregisterContentObserver(mVzWCloudObserver);
        }
        HtcCommonUtil.unregisterThemeChangeObserver(0, mThemeChangeObserver);
        HtcCommonUtil.unregisterThemeChangeObserver(1, mThemeChangeObserver);

        deinitDalteDexPhoneService();


        if (FeatureUtil.isDialerShowCallHistory()) {
            unregisterReceiver(mMissCallBroadcastReceiver);
        }

    }

    public boolean isTerminating() {
        return mIsTerminating;
    }
    
    protected void onAllPeopleContentChanged() {
        reQueryAllPeoplePreLoadCursor();
    }
    
    /**
     * Allows change-driven re-queries again and queries at once, without the 300 ms delay, so a
     * fresh cursor becomes available.
     */
    public void reTriggerPreLoadCursor() {
        if (FeatureUtil.preloadAllPeople()) {
            preloadCursorUsed = false;
            queryAllPeople();
        }
    }
    
    public Drawable getPeopleIcon() {
        return mPeopleIcon;
    }
    
    /**
     * Applies the current orientation to every registered activity and stops at the first null
     * entry, returning false and leaving later activities unchanged. The three picker classes
     * always get SCREEN_ORIENTATION_USER; others are updated only when their requested orientation
     * differs.
     */
    private boolean setupScreenOreitation() {
        boolean ret = true;
        int orientation = requestOrientation();
        for (Activity activity : mUiModeObserver) {
            if (activity == null) {
                ret = false;
                break;
            }
            if (((activity.getClass().getName())
                    .equals("com.htc.contacts.ContactPhoneEmailDataPicker"))
                    || ((activity.getClass().getName())
                    .equals("com.htc.contacts.ContactListSearchPicker2"))
                    || ((activity.getClass().getName())
                    .equals("com.htc.contacts.link.widget.ShowContactInfoDialog"))) {
                // picker activities follow the user's rotation preference
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            } else if (orientation != activity.getRequestedOrientation()) {
                activity.setRequestedOrientation(orientation);
            }

        }
        return ret;
    }
    
    /**
     * Returns false for a null activity; otherwise it applies the orientation and returns true.
     */
    private boolean setupScreenOreitation(Activity activity, int orientation) {
        boolean ret = true;
        if (activity == null) {
            ret = false;
        } else {
            activity.setRequestedOrientation(orientation);
        }
        return ret;
    }
    
    public boolean setupScreenOreitation(Activity activity) {
        int orientation = requestOrientation();
        return setupScreenOreitation(activity, orientation);
    }
    
    /**
     * Clears the customised resource cache, reapplies orientation and forwards the new
     * configuration to registered UiModeObserverInterface activities that report they are not
     * resumed. Activities that do not implement the interface, and resumed ones, get nothing from
     * here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        CustomizeResource.clearAllResourceCache();
        setupScreenOreitation();
        for (Activity activity : mUiModeObserver) {
            if (activity == null)
                continue;
            if (!(UiModeObserverInterface.class.isInstance(activity))) {
                continue;
            } else if (((UiModeObserverInterface) activity).isActivityResumed() == false) {
                activity.onConfigurationChanged(newConfig);
            }
        }
        ResourcesUtils.isInAllCapsLocale(this, true);
        super.onConfigurationChanged(newConfig);
        HtcWrapConfiguration.applyHtcFontscale(this);
        // The platform update runs first, and then the HTC font scale and common resources are
        // refreshed on top of the new configuration.
        HtcCommonUtil.updateCommonResConfiguration(this);
    }
    
    public FrequencyObservable getFrequencyObservable() {
        return mFrequencyObservable;
    }
    
    public void notifyFrequencyConfigChange() {
        if (mFrequencyObservable != null) {
            mFrequencyObservable.notifyChanged();
        }
    }
    
    public interface UiModeObserverInterface {
        public boolean isActivityResumed();
    }
    
    /**
     * Tries the library badge class first and then the platform one, caching whichever loads
     * first. If neither loads, it returns null and both lookups run again on the next call.
     */
    public Class getQuickContactClass() {
        if (mQuickContactClass == null) {
            try {
                this.mQuickContactClass = Class.forName("com.htc.lib1.cc.widget.QuickContactBadge");
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "com.htc.lib1.cc.widget.QuickContactBadge not found");
            } catch (LinkageError e) {
                Log.w(TAG, "com.htc.lib1.cc.widget.QuickContactBadge linkage error");
            } catch (Exception e) {
                Log.w(TAG, "com.htc.lib1.cc.widget.QuickContactBadge Class.forName exception");
            }
            if (mQuickContactClass == null) {
                try {
                    this.mQuickContactClass = Class.forName("android.widget.QuickContactBadge");
                } catch (ClassNotFoundException e) {
                    Log.w(TAG, "android.widget.QuickContactBadge not found");
                } catch (LinkageError e) {
                    Log.w(TAG, "android.QuickContactBadge linkage error");
                } catch (Exception e) {
                    Log.w(TAG, "android.QuickContactBadge Class.forName exception");
                }
            }
        }
        return mQuickContactClass;
    }
    
    /**
     * The first answer for a mimetype is cached and reused, so later calls with the same mimetype
     * ignore their intent. For example, if the first "vnd.x" check resolves false, every later
     * "vnd.x" call returns false.
     */
    public boolean isIntentSupported(String mimetype, Intent intent) {
        boolean isSupport = false;
        if (mMimetypeSupport == null) {
            mMimetypeSupport = new HashMap<String, Boolean>();
        }
        if (mMimetypeSupport.containsKey(mimetype)) {
            isSupport = mMimetypeSupport.get(mimetype).booleanValue();
        } else {
            isSupport = com.htc.contacts.util.ContactsUtils.isSupport(this, intent);
            mMimetypeSupport.put(mimetype, Boolean.valueOf(isSupport));
        }
        return isSupport;
    }
    
    /**
     * Adds the activity without a duplicate check, reapplies orientation to all registered
     * activities and returns the new count.
     */
    public int registerUiModeObserver(Activity activity) {
        mUiModeObserver.add(activity);
        setupScreenOreitation();
        return mUiModeObserver.size();
    }
    
    /**
     * Removes one occurrence if present and returns the remaining count.
     */
    public int unregisterUiModeObserver(Activity activity) {
        if (mUiModeObserver.size() != 0) {
            if (mUiModeObserver.contains(activity)) {
                mUiModeObserver.remove(activity);
            }
        }
        return mUiModeObserver.size();
    }
    
    /**
     * Lets the sensor rotate the screen in dock mode and fixes the orientation otherwise.
     */
    private int requestOrientation() {
        int orientation;
        if (isDockMode(getResources().getConfiguration())) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
        }
        return orientation;
    }
    
    public static boolean isDockMode(Configuration config) {
        // Any UI mode type other than normal counts as docked, for example desk, car or
        // television.
        return (config.uiMode & Configuration.UI_MODE_TYPE_MASK) != Configuration.UI_MODE_TYPE_NORMAL;
    }
    
    /**
     * Only in the com.htc.htcdialer process, and only the first time, it creates the contactPhotos
     * manager and starts its background photo preload.
     */
    @Deprecated
    private void preloadPhotoByContactPhotoManager(Context context) {
        // Resolve the process name from the running app processes
        if (sProcessName == null) {
            long pid = Binder.getCallingPid();
            ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            
            List<ActivityManager.RunningAppProcessInfo> runningAppList = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : runningAppList) {
                if (info.pid == pid) {
                    sProcessName = info.processName;
                    break;
                }
            }
        }
        
        if (sProcessName != null && sProcessName.equals("com.htc.htcdialer")) {
            if (mContactPhotoManager == null) {
                mContactPhotoManager = ContactPhotoManager.createContactPhotoManager(context);
                mContactPhotoManager.preloadPhotosInBackground();
            }
        }
    }
    
    /**
     * Does nothing unless the RCS service status is true; the application context is set at once,
     * and initialisation runs on a new thread.
     */
    private void setRCSeFlag(final Context context) {
        if (RCSeUtils.getRCSServiceStatus()) {
            RCSeUtils.setApplicationContext(context);
            Thread t = new Thread() {
                @Override
                public void run() {
                    RCSeUtils.initRCSeUtils(context);
                }
            };
            t.start();
        }
    }
    
    /**
     * Empty cursor whose columns are the contact list projection, so the preloaded rows match what
     * the list expects.
     */
    private MatrixCursor createAllPeopleCursor() {
        return new MatrixCursor(
                ContactsListFragment.CONTACTS_SUMMARY_PROJECTION_WITH_PRESENCE);
    }
    
    /**
     * Runs on the QueryHandler callback thread. It copies every row into a map, storing columns
     * absent from the result as "" and every value through getString, so numbers become strings,
     * and then rebuilds mPreLoadDataCursor. An empty result gives an empty list and an empty
     * cursor.
     */
    private void processCursorToData(final Cursor cursor) {
        mPreLoadData.clear();
        HashMap<String, String> addedMap;
        String columnsName;
        int columnIndex;
        if (null != cursor && cursor.moveToFirst()) {
            do {
                addedMap = new HashMap<String, String>();
                for (String aCONTACTS_SUMMARY_PROJECTION_WITH_PRESENCElist :
                    ContactsListFragment.CONTACTS_SUMMARY_PROJECTION_WITH_PRESENCE) {
                    columnsName = aCONTACTS_SUMMARY_PROJECTION_WITH_PRESENCElist;
                    columnIndex = cursor.getColumnIndex(columnsName);
                    if (columnIndex < 0) {
                        addedMap.put(columnsName, "");
                    } else {
                        addedMap.put(columnsName, cursor.getString(columnIndex));
                    }
                    columnsName = null;
                }
                mPreLoadData.add(addedMap);
            } while (cursor.moveToNext());
        }
        mPreLoadDataCursor = getCursor(mPreLoadData);
    }
    
    /**
     * Returns null for a null list. Otherwise it builds one row per record, adding values in
     * projection column order; a record missing a key would shift later values one column left,
     * but records from processCursorToData always hold every projection column.
     */
    private Cursor getCursor(final ArrayList<HashMap<String, String>> processData) {
        MatrixCursor matrixCursor = null;

        if (processData == null) {
            return matrixCursor;
        }

        matrixCursor = createAllPeopleCursor();

        for (HashMap<String, String> record : processData) {
            MatrixCursor.RowBuilder rowBuilder = matrixCursor.newRow();
            for (String key : matrixCursor.getColumnNames()) {
                if (record.containsKey(key)) {
                    rowBuilder.add(record.get(key));
                }
            }
        }
        return matrixCursor;
    }
    
    /**
     * Dialer-process counterpart of the contacts receiver: it drops dialer preloads on any font,
     * locale or config broadcast, reapplies the font scale on an HTC config change and resets the
     * cached third-line height.
     */
    private BroadcastReceiver mHtcDialerProcessFontSizeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DEBUG && null != intent) {
                Log.d(TAG, "mHtcDialerProcessFontSizeChangeReceiver onReceive=" + intent.getAction());
            }
            emptyUncompatiblePreloadHtcDialerResource();

            if (intent != null && HtcWrapConfiguration.ACTION_HTC_CONFIG_CHANGED.equals(intent.getAction())) {
                if (DEBUG) {
                    Log.d(TAG, "mHtcDialerProcessFontSizeChangeReceiver onReceive htc huge font size change");
                }
                emptyUncompatiblePreloadHtcDialerResource();
                if (context != null) {
                    HtcWrapConfiguration.applyHtcFontscale(context);
                }
            }
            measured3rdLineTextHeight = 0;
        }
    };
    
    boolean hasRegisterReceiverInHtcDialerProcess = false;
    
    private ActionBarDropDown mActionBarDropDown = null;
    private ActionBarItemView mActionBarAddItemView = null;
    private ActionBarItemView mActionBarSearchItemView = null;
    private ActionBarSearch mActionBarSearchCallHistory = null;
    private ActionBarSearch mActionBarSearchAllPeople = null;
    private PreloadViewItems mAllPeopleNotificatoinItems;
    private PreloadViewItems mAllPeopleMyProfileItems;
    private PreloadViewItems mAllPeopleListItems;
    /**
     * Starts true, so the first triggerHtcContactsProcess after this process starts tells the
     * contacts process that the dialer restarted.
     */
    private boolean mHtccDialerRestartFlagInHtcDialerProcess = true;
    
    /**
     * The item creators are used both to fill the PreloadViewItems pools and directly when a pool
     * is empty.
     */
    PreloadViewItems.ViewItemCreateor mSeparatorItemCreator = new PreloadViewItems.ViewItemCreateor() {
        @Override
        public View createItem(Context context) {
            return new HtcListItemSeparator(context);
        }
    };
    
    PreloadViewItems.ViewItemCreateor mCommunicationItemCreator = new PreloadViewItems.ViewItemCreateor() {
        @Override
        public View createItem(Context context) {
            return new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.IMAGE_2TEXT_2STAMP_2ICONBUTTON);
        }
    };
    
    PreloadViewItems.ViewItemCreateor mInformationItemCreator = new PreloadViewItems.ViewItemCreateor() {
        @Override
        public View createItem(Context context) {
            return new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.GENERIC_2TEXT);
        }
    };
    
    /**
     * Builds a notification row with empty texts, the reminder icon centred inside the badge with
     * no badge background, and the gray list background.
     */
    PreloadViewItems.ViewItemCreateor mAllPeopleNotificationListItemCreator = new PreloadViewItems.ViewItemCreateor() {
        @Override
        public View createItem(Context context) {
            HtcListItemBuilder listItem = new HtcListItemBuilder(
                    context, HtcListItemBuilder.ListItemType.PHOTO_2TEXT);
            HtcListItemQuickContactBadge badge = listItem.getQuickContactBadge();
            HtcListItem2LineTextIcon textWidget = listItem.get2LineText();
            badge.getBadge().setBackgroundDrawable(null);
            textWidget.setPrimaryText("");
            textWidget.setSecondaryText("");
            badge.getBadge().setImageResource(ResourcesUtils.ButtonIcon.getRemiderIcon());
            badge.getBadge().setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            listItem.setBackgroundResource(ResourcesUtils.Background.getGrayListItemBackground());

            return listItem;
        }
    };
    
    /**
     * The VoLTE UI variant adds a visible voicemail button on the right with a vertical divider.
     * Both variants show the me and my-profile strings and a rounded default avatar built from
     * mContext.
     */
    PreloadViewItems.ViewItemCreateor mAllPeopleMyProfileListItemCreator = new PreloadViewItems.ViewItemCreateor() {
        @Override
        public View createItem(Context context) {
            HtcListItemBuilder builder = null;
            if (FeatureUtil.supportVzW2016VoLTEUI()) {
                builder = new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.PHOTO_2TEXT_ICONBUTTON);
                builder.setRightIconButton(ResourcesUtils.ButtonIcon.getVoicemailIcon());
                builder.setVerticalDividerEnabled(true);
                builder.getRightIconButton().setVisibility(View.VISIBLE);
            } else {
                builder = new HtcListItemBuilder(
                    context, HtcListItemBuilder.ListItemType.PHOTO_2TEXT);
            }
            builder.setBackgroundResource(ResourcesUtils.Background.getGrayListItemBackground());
            HtcListItem2LineTextIcon textWidget = builder.get2LineText();
            HtcListItemQuickContactBadge badgeWidget = builder.getQuickContactBadge();
            
            textWidget.setPrimaryText(R.string.nn_me);
            textWidget.setSecondaryText(R.string.nn_my_profile);
            if (badgeWidget != null) {
                QuickContactBadge badge = badgeWidget.getBadge();
                if (badge != null) {
                    badge.setImageDrawable(ContactPhotoManagerUtil.getRoundedDrawable(mContext, ResourcesUtils.DefaultIcon.getContactAvatar()));
                }
            }
            return builder;
        }
    };
    
    PreloadViewItems.ViewItemCreateor mAllPeopleListItemCreator = new PreloadViewItems.ViewItemCreateor() {
        @Override
        public View createItem(Context context) {
            View view = null;
            if (FeatureUtil.supportVzW2016VoLTEUI()) {
                view = new HtcListItemBuilder(
                    context, HtcListItemBuilder.ListItemType.PHOTO_2TEXT_BUBBLECOUNT_2ICONBUTTON);
            } else {
                view = new HtcListItemBuilder(
                    context, HtcListItemBuilder.ListItemType.PHOTO_2TEXT_BUBBLECOUNT_ICONBUTTON);
            }
            return view;
        }
    };
    
    /**
     * Uses a pooled notification item when one is left, otherwise builds one with the current
     * theme wrapper.
     */
    public View obtainAllPeopleNotificationListItem () {
        View view = null;
        if (mAllPeopleNotificatoinItems != null)
            view = mAllPeopleNotificatoinItems.getViewItem();
        if (view != null) {
            if (DEBUG) {
                Log.d(TAG, "use preload all people notification item");
            }
        } else {
            if (DEBUG) {
                Log.d(TAG, "create all people notification item" );
            }
            view = mAllPeopleNotificationListItemCreator.createItem(mContextThemeWrapper);
        }
        return view;
    }
    
    /**
     * Unlike the notification item, a fallback item here is built with the caller's context, not
     * the theme wrapper.
     */
    public View obtainAllPeopleMyProfileListItem(Context context) {
        View view = null;
        if (mAllPeopleMyProfileItems != null)
            view = mAllPeopleMyProfileItems.getViewItem();
        if (view != null) {
            if(DEBUG) {
                Log.d(TAG, "use preload all people my profile item");
            }
        }else {
            if (DEBUG) {
                Log.d(TAG, "create all people my profile item" );
            }
            view = mAllPeopleMyProfileListItemCreator.createItem(context);
        }
        return view;
    }

    /**
     * Pooled list item first; once the eight preloaded items are used up, a new one is built with
     * the caller's context.
     */
    public View obtainAllPeopleListItem(Context context) {
        View view = null;
        if (mAllPeopleListItems != null)
            view = mAllPeopleListItems.getViewItem();
        if (view != null) {
            if(DEBUG) {
                Log.d(TAG, "use preload all people list item");
            }
        }else {
            if (DEBUG) {
                Log.d(TAG, "create all people list item" );
            }
            view = mAllPeopleListItemCreator.createItem(context);
        }
        return view;
    }
    
    /**
     * One notification item, one my-profile item and eight contact list items are built at once
     * when this is called.
     */
    private void createPreloadAllPeopleListItemView(Context context) {
        mAllPeopleNotificatoinItems = new PreloadViewItems(context, 1, mAllPeopleNotificationListItemCreator);
        mAllPeopleMyProfileItems = new PreloadViewItems(context, 1, mAllPeopleMyProfileListItemCreator);
        mAllPeopleListItems = new PreloadViewItems(context, 8, mAllPeopleListItemCreator);
    }
    
    /**
     * Each action bar view is handed out once; later calls return null until the next dialer
     * preload creates it again.
     */
    public ActionBarDropDown obtainPeopleActionBarDropDown() {
        ActionBarDropDown item = mActionBarDropDown;
        mActionBarDropDown = null;
        return item;
    }
    
    public ActionBarItemView obtainPeopleActionBarAddItemView() {
        ActionBarItemView item = mActionBarAddItemView;
        mActionBarAddItemView = null;
        return item;
    }
    
    public ActionBarItemView obtainPeopleActionBarSearchItemView() {
        ActionBarItemView item = mActionBarSearchItemView;
        mActionBarSearchItemView = null;
        return item;
    }
    
    public ActionBarSearch obtainPeopleActionBarSearchCallHistory() {
        return null;
    }
    
    public ActionBarSearch obtainPeopleActionBarSearchAllPeople() {
        return null;
    }
    
    /**
     * Slot 0 returns the first SIM bitmap and slot 1 the second, each only once; any other slot
     * returns null.
     */
    public Bitmap obtainDefaultSIMPhotoBitmap(int slot) {
        Bitmap bitmap = null;
        if (slot == 0 || slot == 0) {
            bitmap = mDefaultSIMPhotoBitmap;
            mDefaultSIMPhotoBitmap = null;
        } else if (slot == 1) {
            bitmap = mDefaultSIMSlot2PhotoBitmap;
            mDefaultSIMSlot2PhotoBitmap = null;
        }
        
        return bitmap;
    }
    
    /**
     * Posts the work to mHandler so it runs on the main looper; if onCreate could not build
     * mHandler, the preload is skipped and an error is logged.
     */
    public void preLoadPeopleInHtcDialerProcessResource(final Context context) {
        if (mHandler == null) {
            Log.e(TAG, "mHandler == null");
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    runPreLoadPeopleInHtcDialerProcessResource(context);
                }
            });
        }
    }
    
    
    
    /**
     * Builds the dialer-process preloads on the main looper: the all-people content view with fast
     * scroll, the list-item pools, the SIM bitmaps and the action bar views. It also warms the
     * tab-order, name-order and drawable caches, starts the VzW cloud observer and registers the
     * font receiver once.
     */
    public void runPreLoadPeopleInHtcDialerProcessResource(Context context) {
        
        if (DEBUG) {
            Log.v(TAG, "preLoadPeopleInHtcDialerProcessResource begin");
        }
        
        LayoutInflater inflater = LayoutInflater.from(mContextThemeWrapper);
        
        mPreloadAllPeopleContentView = inflater.inflate(
                R.layout.specific_generic_listview_empty_layout, null);
        HtcListView listView = (HtcListView) mPreloadAllPeopleContentView.findViewById(R.id.listview);
        if (listView != null)
            listView.setFastScrollEnabled(true);
        
        createPreloadAllPeopleListItemView(mContextThemeWrapper);
        
        // Preload photo data
        if (Constants.isDualSimDevice()) {
            mDefaultSIMPhotoBitmap = BitmapFactory.decodeResource(
                    context.getResources(),
                    ResourcesUtils.DefaultIcon.getSIMIconBySlot(0));
            mDefaultSIMSlot2PhotoBitmap = BitmapFactory.decodeResource(
                    context.getResources(),
                    ResourcesUtils.DefaultIcon.getSIMIconBySlot(1));
        } else {
            
            mDefaultSIMPhotoBitmap = BitmapFactory.decodeResource(
                    context.getResources(),
                    ResourcesUtils.DefaultIcon.getSIMIconBySlot(0));
        }
        
        ContactsQuickTips.shouldShowTips(getContentResolver(), "com.htc.contacts.QuickContactBadge");
        
        mActionBarDropDown = BrowseLayerCarouselFragment.createActionBarDropDown(mContextThemeWrapper);
        mActionBarAddItemView = BrowseLayerCarouselFragment.createActionBarAddItemView(mContextThemeWrapper);
        mActionBarSearchItemView = BrowseLayerCarouselFragment.createActionBarSearchItemView(mContextThemeWrapper);
        updateTabOrderForSense45();
        
        getContactListOrderByLastFirstCache();
        
        startObserveVzWCloudSettings();
        
        ResourcesUtils.cacheDrawableResId();
        
        if (!hasRegisterReceiverInHtcDialerProcess) {
            IntentFilter intentFilter = new IntentFilter("com.htc.intent.action.FONT_SIZE_CHANGED");
            intentFilter.addAction("com.htc.intent.action.FONT_STYLE_CHANGED");
            intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
            if (context != null)
                HtcWrapConfiguration.applyHtcFontscale(context);
            intentFilter.addAction(HtcWrapConfiguration.ACTION_HTC_CONFIG_CHANGED);
            intentFilter.addCategory(HtcWrapConfiguration.CATEGORY_CONFIG_FONTSCALE);
            intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            registerReceiver(mHtcDialerProcessFontSizeChangeReceiver, intentFilter,
                    "com.htc.permission.APP_PLATFORM", null);
            hasRegisterReceiverInHtcDialerProcess = true;
        }
        
        if (DEBUG) {
            Log.v(TAG, "preLoadPeopleInHtcDialerProcessResource end");
        }
    }

    /**
     * Measures the third text line with unspecified width and height specs and caches the result
     * for every item; a null item returns 0 without touching the cache. A measured height of 0 is
     * not kept, so it is measured again next time.
     */
    public static int getMeasured3rdLineTextHeight(HtcListItem2LineTextCount item) {
        if (item != null) {
            if (measured3rdLineTextHeight != 0) {
                return measured3rdLineTextHeight;
            } else {
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                item.getThirdText().measure(widthMeasureSpec, heightMeasureSpec);
                measured3rdLineTextHeight = item.getThirdText().getMeasuredHeight();
                return measured3rdLineTextHeight;
            }
        }
        return 0;
    }
    
    /**
     * Reads "call_log_type" from the multi-process default preferences, so a value written by
     * another process is seen; it returns 0 when the key is unset.
     */
    public int getCallLogTypeFromPreference() {
        return com.htc.contacts.util.ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(sMe)
                .getInt("call_log_type", 0);
    }
    
    boolean hasCheckedTabOrderForSense45 = false;
    
    /**
     * Checks once per process. If "1:PEOPLE_FAVORITES_GROUP" is missing, the whole carousel.tasks
     * preference file is cleared, and apply writes it to disk asynchronously.
     */
    public void updateTabOrderForSense45() {
        if (!hasCheckedTabOrderForSense45) {
            SharedPreferences pref = this.getSharedPreferences(
                    "carousel.tasks", MODE_MULTI_PROCESS);
            boolean needReset = !pref.contains("1:PEOPLE_FAVORITES_GROUP");
            
            if (DEBUG) {
                Log.d(TAG, "updateTabOrderForSense45 needReset=" + needReset);
            }
            
            if (needReset) {
                SharedPreferences.Editor editor = pref.edit();
                editor.clear();
                editor.apply();
            }
            
            hasCheckedTabOrderForSense45 = true;
        }
    }
    
    /**
     * Each call makes a new wrapper; views already preloaded keep the old one until they are
     * rebuilt.
     */
    public void createContextThemeWrapper() {
        mContextThemeWrapper = new ContextThemeWrapper(this,
                R.style.HtcDeviceDefault_CategoryOne);
    }
    
    public void initAsycTask() {
        new InitAsyncTaskClass();
    }
    
    public static DalteDexPhoneService getDalteDexPhoneService() {
        return mDalteDexPhoneService;
    }
    
    /**
     * True only when fine location and camera are both granted as runtime permissions and, if an
     * AppOpsManager is available, both app ops are allowed. Without that service the app-op part
     * counts as passed, and a null context returns false.
     */
    public static boolean isTouchPalPermissionGrant(Context context) {
        boolean permissionResult = false;
        
        if (context != null) {
            boolean isPermissionGrant = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            
            boolean isAppOpsChecked = true;
            
            AppOpsManager appOpsManager = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);
            if(appOpsManager != null){
                isAppOpsChecked = AppOpsManager.MODE_ALLOWED == appOpsManager.checkOpNoThrow(
                        AppOpsManager.OPSTR_FINE_LOCATION, android.os.Process.myUid(),
                        context.getPackageName());
                isAppOpsChecked = isAppOpsChecked
                        && AppOpsManager.MODE_ALLOWED == appOpsManager.checkOpNoThrow(
                        AppOpsManager.OPSTR_CAMERA, android.os.Process.myUid(),
                        context.getPackageName());
            }
            
            Log.v(TAG, "Location permission Grant:" + isPermissionGrant + "; is AppOps:"
                    + isAppOpsChecked);
            permissionResult = isPermissionGrant && isAppOpsChecked;
        }
        
        return permissionResult;
    }
    
    /**
     * On a new thread, holding mInitalDalteDexLockObject: if the service is not initialised, it
     * deletes the data directory and copies the "data" assets back into the files directory. It
     * then either reapplies the network setting for an existing service and returns without
     * posting, or initialises the service and posts MSG_INITIAL_DALTEDEX_SDK_DONE with the result.
     */
    public void copyAndInitTouchPal() {
        new Thread() {
            public void run() {
                try {
                    boolean initialDone = true;
                    synchronized (mInitalDalteDexLockObject) {
                        boolean success = true;
                        if (!isDalteDexPhoneServiceisInitialized()) {
                            File dataFile = new File(getFilesDir(), "data");
                            AssetManager assertManager = getAssets();
                            
                            // Not delete file after Error found. Delete before Initial
                            try {
                                // Stale data is removed before the copy, not after an error, so a
                                // failed run leaves its files for inspection until the next
                                // attempt.
                                FileUtils.deleteDir(dataFile);
                            } catch (Exception e) {
                                Log.v(TAG, "Delete before initial:", e);
                            }
                            // The copy runs only when the directory is absent after the delete
                            // attempt, so a directory that could not be deleted is reused as it
                            // is.
                            if (dataFile != null && dataFile.exists() == false &&
                                    assertManager != null) {
                                success = FileUtils.copyAssetsDir(assertManager,
                                        "data", getFilesDir().getAbsolutePath());
                            }
                        }
                        if (success) {
                            if(isDalteDexPhoneServiceisInitialized()){
                                Log.v(TAG, "DalteDexPhoneService already initial");
                                setNetworkAccessable();
                                return;
                            }else{
                                initialDone = initDalteDexPhoneService(PeopleApp.this);
                            }
                        }
                    }
                    
                    Log.v(TAG, "is Initial DONE:" + initialDone);
                    Log.v(TAG, "DalteDexPhoneService object:" + getDalteDexPhoneService());
                    // Called outside the lock; its result becomes arg1 of the posted message,
                    // which PrepareHandler uses to decide whether to set mUserCheckNetWork.
                    boolean isNetWorkAccessable = setNetworkAccessable();
                    
                    Message sendMessage = new Message();
                    sendMessage.obj = initialDone;
                    sendMessage.arg1 = isNetWorkAccessable ? 1 : 0;
                    sendMessage.what = MSG_INITIAL_DALTEDEX_SDK_DONE;
                    mHandler.sendMessage(sendMessage);
                } catch (Exception e) {
                    Log.v(TAG, "copy And init DalteDex Service", e);
                }
            }
        }.start();
    }
    
    /**
     * Reads "show_user_agree_dialog", which defaults to true. While it is true network access is
     * turned off and false is returned; once it is false access is turned on and true is returned.
     * Without a service or settings manager it returns false and changes nothing.
     */
    private boolean setNetworkAccessable(){
        boolean isNetWorkAccessable = false;
        SharedPreferences sp = getSharedPreferences("show_user_agree_dialog",
                Context.MODE_PRIVATE);
        if(getDalteDexPhoneService() != null && sp != null){
            
            Log.d(TAG, "DalteDex build number: " + getDalteDexPhoneService().getBuildNumber());
            SettingsManager settingsManager = getDalteDexPhoneService().getSettingsManager();
            if(settingsManager != null){
                if(true == sp.getBoolean("show_user_agree_dialog", true)){
                    Log.d(TAG, "show_user_agree_dialog 'true' (Init call)");
                    Log.d(TAG, "Set DalteDex service network accessible 'false' (Init call)");
                    settingsManager.setNetworkAccessible(false);
                }else{
                    Log.d(TAG, "show_user_agree_dialog 'false' (Init call)");
                    Log.d(TAG, "Set DalteDex service network accessible 'true' (Init call)");
                    settingsManager.setNetworkAccessible(true);
                    isNetWorkAccessable = true;
                }
            }
        }
        
        return isNetWorkAccessable;
    }
    
    /**
     * True exactly when the static service reference is non-null.
     */
    public static  boolean isDalteDexPhoneServiceisInitialized(){
        boolean isIni = false;
        if(mDalteDexPhoneService != null){
            if(mDalteDexPhoneService != null){
                isIni = true;
            }else{
                isIni = false;
            }
        }
        return isIni;
    }
    
    /**
     * Synchronized on the class, so concurrent callers cannot both create a service. It
     * initialises from the files directory plus "/data", logs and swallows any exception, and
     * returns true whenever a service exists afterwards, including one created earlier.
     */
    public static synchronized boolean initDalteDexPhoneService(Context context) {
        boolean isInitialDone = false;
        long start = System.currentTimeMillis();
        if (context != null) {
            String mDataFilePath = null;
            File fileDir = context.getFilesDir();
            if (fileDir != null && fileDir.exists()) {
                String fileDirPath = fileDir.getPath();
                if (!TextUtils.isEmpty(fileDirPath)) {
                    mDataFilePath = fileDirPath + "/data";
                }
            }
            
            // When the files directory is missing, no path is built, nothing is initialised and
            // false is returned.
            if (!TextUtils.isEmpty(mDataFilePath)) {
                if (mDalteDexPhoneService == null) {
                    try {
                        mDalteDexPhoneService = DalteDexPhoneService.initialize(
                                context, mDataFilePath);
                    } catch (Exception e) {
                        Log.v(TAG, "initialize Daltedex", e);
                    }
                }
                long end = System.currentTimeMillis();
                Log.e(TAG, "init time: " + (end - start));
                if (mDalteDexPhoneService == null) {
                    isInitialDone = false;
                } else {
                    isInitialDone = true;
                }
            }
            
        }
        
        return isInitialDone;
    }
    
    /**
     * Listeners are cleared first, so none is notified after the service is torn down;
     * deinitialize errors are logged, and the reference is cleared only when deinitialize returns
     * normally.
     */
    public void deinitDalteDexPhoneService(){
        if(mDalteDexPhoneInterfaces != null){
            mDalteDexPhoneInterfaces.clear();
        }
        try {
            if (mDalteDexPhoneService != null) {
                synchronized (mDalteDexPhoneService) {
                    mDalteDexPhoneService.deinitialize();
                    mDalteDexPhoneService = null;
                }
            }
        } catch (Exception e) {
            Log.v(TAG, " deini DalteDex Service", e);
        }
    }
    
    /**
     * Removes an existing copy before adding, so a listener appears once and moves to the end of
     * the notification order.
     */
    public void registDalteDexPhoneInfterface(DalteDexPhoneInterface dalteDexInterface){
        if(mDalteDexPhoneInterfaces.contains(dalteDexInterface)){
            mDalteDexPhoneInterfaces.remove(dalteDexInterface);
        }
        mDalteDexPhoneInterfaces.add(dalteDexInterface);
    }
    
    public void unRegistDalteDexPhoneInfterface(DalteDexPhoneInterface dalteDexInterface){
        if(mDalteDexPhoneInterfaces.contains(dalteDexInterface)){
            mDalteDexPhoneInterfaces.remove(dalteDexInterface);
        }
    }
    
    /**
     * Synchronized on the class together with initDalteDexPhoneService; it does nothing when no
     * service or settings manager exists.
     */
    public static synchronized void setNetworkAccessible(boolean isNetWork) {
        if(mDalteDexPhoneService != null){
            SettingsManager settingsManager = mDalteDexPhoneService.getSettingsManager();
            if (settingsManager != null) {
                Log.d(TAG, "Set DalteDex service network accessible '" + isNetWork + "'");
                settingsManager.setNetworkAccessible(isNetWork);
            }
        }
        
    }
    /**
     * The user's remembered network choice; it is changed only by PrepareHandler messages on the
     * main looper.
     */
    private boolean mUserCheckNetWork = false;
    /**
     * Shows the user-agreement dialog unless one is already showing; choice 1 allows network
     * access and any other choice denies it. The answer is posted to mHandler so the state change
     * runs on the main looper.
     */
    public void showNetWorkDialer(final Context context) {
        if (context != null) {
            String title = context.getString(R.string.htccontacts_access_network_location_title);
            String contentString = context.getString(R.string.htccontacts_message_open_yellow_page);
            UserAgreeContent content = new UserAgreeContent(title);
            content.message = contentString;
            if (!HtcUserAgreeDialog.isShowing()) {
                HtcUserAgreeDialog.launchUserAgreeDialog(context, new OnUserClickListener() {
                    @Override
                    public void onUserClick(int which) {
                        Message sendMessage = new Message();
                        sendMessage.what = MSG_SET_DALTEDEX_NETWORKSEARCH;
                        if(which == 1){
                            sendMessage.obj = true;
                        }else{
                            sendMessage.obj = false;
                        }
                        mHandler.sendMessage(sendMessage);
                        Log.v(TAG, "onUserClick result = " + which );
                    }
                }, content);
            }
        }
    }

    /**
     * Pool of preloaded view items.
     */
    static class PreloadViewItems {
        
        /**
         * Factory used by a pool to build each of its items and any new item later.
         */
        public interface ViewItemCreateor {
            public View createItem(Context context);
        };
        
        /**
         * mUsedCount is the index of the next item to hand out; slots before it are already null.
         */
        View[] mViewItems;
        int mItemCount = 0;
        int mUsedCount = 0;
        Context mContext = null;
        PreloadViewItems.ViewItemCreateor mCreator;
        
        /**
         * Builds every item up front with the given creator and context, so constructing a pool
         * costs a full set of items.
         */
        public PreloadViewItems(Context context, int itemcount,
                PreloadViewItems.ViewItemCreateor creator) {
            mViewItems = new View[itemcount];
            mItemCount = itemcount;
            mUsedCount = 0;
            mContext = context;
            mCreator = creator;
            
            for (int i = 0; i < mItemCount; i++) {
                mViewItems[i] = creator.createItem(context);
            }
        }
        
        /**
         * Hands items out in order and nulls each slot so the pool no longer references it. For
         * example, a pool of 3 returns items on calls 1 to 3 and null from call 4 on.
         */
        public View getViewItem() {
            if (mUsedCount >= mItemCount)
                return null;
            View view = mViewItems[mUsedCount];
            mViewItems[mUsedCount] = null; // clean reference
            mUsedCount++;
            return view;
        }
        
        /**
         * Builds a fresh item with the creator and the context stored at construction time; the
         * pool itself is not changed.
         */
        public View createNewItem() {
            return mCreator.createItem(mContext);
        }
        
        /**
         * Nulls every slot and sets the count to 0, so getViewItem returns null from then on and
         * callers fall back to building new items.
         */
        public void emptyPreloadItem() {
            for (int i = 0; i < mItemCount; i++) {
                mViewItems[i] = null; // clean reference
            }
            mItemCount = 0;
            mUsedCount = 0;
        }
    }
    
    private void setupUncaughtExceptionHandler() {
        // Installs a process-wide default handler. It swallows, after printing the stack, two
        // known SDK crash shapes and passes every other exception to the previous default handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                String cause = ex.getClass().getName();
                String message = ex.getMessage();
                // The exact class name is compared, so subclasses of NullPointerException are not
                // swallowed.
                if (cause.equals("java.lang.NullPointerException")) {
                    boolean bMatch = false;
                    StackTraceElement[] stacks = ex.getStackTrace();
                    if (stacks != null) {
                        for (StackTraceElement stack : stacks) {
                            if (stack.toString().contains(
                                    "com.daltedex.smartdialer.net.android.MultiPackDownloader")) {
                                bMatch = true;
                                break;
                            }
                        }
                    }
                    if (bMatch) {
                        ex.printStackTrace();
                        return;
                    }
                }
                
                if (cause.equals("java.lang.RuntimeException")) {
                    // For RuntimeException, the match is checked against the cause's stack, not
                    // the wrapper's own stack.
                    Throwable causeException = ex.getCause();
                    if (causeException != null) {
                        boolean bMatch = false;
                        StackTraceElement[] stacks = causeException.getStackTrace();
                        if (stacks != null) {
                            for (StackTraceElement stack : stacks) {
                                if (stack.toString().contains(
                                        "com.daltedex.phoneassist.service.history.PresentStatisticUploader.save")) {
                                    bMatch = true;
                                    break;
                                }
                            }
                        }
                        if (bMatch) {
                            ex.printStackTrace();
                            return;
                        }
                    }
                }
                
                // If no previous handler existed, every other exception is silently dropped here.
                if (mDefaultHandler != null) {
                    mDefaultHandler.uncaughtException(thread, ex);
                }
            }
        });
    }
    
    /**
     * Field initialisers run during construction, before onCreate installs the new handler, so
     * this holds the previous default and calls from the new handler do not loop back into it.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    
    /**
     * Task with an empty background step; initAsycTask only constructs it and never executes it.
     */
    private final class InitAsyncTaskClass extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
            return null;
        }
    }
    /**
     * Registers the settings observer at most once and only when the VzW cloud app is enabled,
     * then checks provisioning on a new thread. If registration throws, the flag stays false, so a
     * later call tries again, and the provisioning check still runs.
     */
    public void startObserveVzWCloudSettings() {
        if (isStartObserveVzWCloudSettings == false && FeatureUtil.isVzWCloudappEnabled()) {
            try {
                getContentResolver().registerContentObserver(
                    Uri.parse("content://com.fusionone.android.sync.provider.chsettings/settings"), true,
                    mVzWCloudObserver);
                isStartObserveVzWCloudSettings = true;
            } catch (Exception e1) {
                Log.e(TAG, "registerContentObserver chsettings failed");
            }

            Thread checkCloudProvisionThread = new Thread() {
                public void run() {
                    FeatureUtil.queryVzWCloudProvisioned();
                }
            };
            checkCloudProvisionThread.start();
        }
    }
    
    /**
     * True only after the observer registration succeeded; onTerminate checks it before
     * unregistering.
     */
    boolean isStartObserveVzWCloudSettings = false;
    
}
