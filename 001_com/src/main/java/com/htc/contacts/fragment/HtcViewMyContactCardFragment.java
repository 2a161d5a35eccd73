/*
 * Shows the device profile as a list of rows and lets the user change its photo, import a contact
 * into it, or share, print or edit it. MyEntityLoader reads the cached profile ids, lookup URI,
 * photo and raw-contact entities in the background. onLoadFinished then either starts
 * BuildSocialNetworkEntryTask, when a login data row is present, or calls dataChanged; both
 * rebuild the list by calling resetList, removeAllEntries, buildEntries, addAndMergeAllEntries,
 * setMyProfileDefaultItemsIfNeeded and setList in that order. A photo change runs
 * QueryProfilePhotoTask, then a chooser dialog, then activity results that end in
 * ContactCardPhotoService. Under the VoLTE feature flags it binds a configuration service and a
 * query service, listens to call state, and keeps a video-calling row in step with their
 * callbacks, while mMsgHandler funnels reload and rebuild requests and retries them every 500 ms
 * while the social task runs.
 */
package com.htc.contacts.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.AsyncTaskLoader;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Entity;
import android.content.Entity.NamedContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Profile;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.htc.contacts.PeopleApp;
import com.htc.contacts.PhotoSelectionActivity;
import com.htc.contacts.advanced.NfcHandler;
import com.htc.contacts.fragment.base.HtcViewContactBaseFragment;
import com.htc.contacts.htc_permissions.PermissionHelper;
import com.htc.contacts.htc_permissions.PermissionHelperInterface;
import com.htc.contacts.htc_permissions.PermissionsUtils;
import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.BaseAccountType;
import com.htc.contacts.model.DataKind;
import com.htc.contacts.ui.SelectContactPhotoAdapter;
import com.htc.contacts.util.AndroidUndocumentedAPIs;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactCardPhotoService;
import com.htc.contacts.util.ContactPhotoUtils;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DelayActivityResultAction;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.LinkUtils;
import com.htc.contacts.util.ProfileUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.SNUtils;
import com.htc.contacts.util.WeakAsyncTask;
import com.htc.contacts.volte.SipPresenceServiceSettings;
import com.htc.contacts.widget.HtcProportionalLayout;
import com.google.common.collect.Lists;
import com.htc.contactslib.util.PhotoUtils;
import com.htc.contactslib.util.cProfileUtils;
import com.htc.contactssub.R;
import com.htc.eab.sippresenceservice.service.IConfigurationCallback;
import com.htc.eab.sippresenceservice.service.IRCSCallback;
import com.htc.eab.sippresenceservice.service.ISipPresenceConfigureService;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryCallback;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryService;
import com.htc.eab.sippresenceservice.service.RCSCapability;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib3.phonecontacts.telephony.MobileNetwork;
import com.htc.sphere.intent.MenuUtils;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Gets its list machinery from HtcViewContactBaseFragment: mSections, mList, mAdapter,
 * mAppContext, mIsForegroundActivity, ViewEntry and the newXxxEntry factories are used here but
 * come from there. A rebuild in this class therefore only fills mSections and hands it to that
 * adapter.
 */
public class HtcViewMyContactCardFragment extends HtcViewContactBaseFragment {

    private static final String TAG = "HtcViewMyContactCardFragment";

    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    /**
     * MESSAGE_RE_CONSTRUCT discards the ids and restarts the loader, so the profile is read from
     * the provider again. MESSAGE_RE_BUILD keeps the loaded mEntities and only recomputes the
     * login flags, status rows and list rows, which is enough after a configuration change.
     */
    private static final int MESSAGE_RE_CONSTRUCT = 1;
    private static final int MESSAGE_RE_BUILD = 2;

    // The ID of this loader.
    private static final int LOADER_ID = 0;

    /**
     * Static, so every instance of this fragment shares it. AvailabilityFetchCallback and
     * RCSQueryCallback write it from binder threads with the video capability of the line-1
     * number, and onActivityCreated resets it to false before binding the query service.
     */
    public static boolean mIsSIMNumberVideoCallCapable = false;

    /**
     * Profile raw-contact entities from MyEntityLoader, each holding its data rows as sub-values.
     * Set only in onLoadFinished for a non-empty result and cleared in onStop. While it is null,
     * buildEntries adds no data rows and a MESSAGE_RE_BUILD goes straight to dataChanged.
     */
    private ArrayList<Entity> mEntities;
    /**
     * Profile contact and raw contact ids, written on the loader's background thread from the
     * cached profile ids and reset to -1 by reConstruct. Share, print, photo saving and the photo
     * query all check ContactsContract.isProfileId on the contact id, so they do nothing between a
     * reset and the next load.
     */
    private long mlMyContactCardContactId;
    private long mlMyContactCardRawContactId;
	
    /**
     * Login flags and user ids filled by isSocialNetworkLogin from login data rows. That method
     * only ever sets them, so onTabChangedResume and reConstruct are what clear them before the
     * next scan.
     */
    private boolean mPlurkLogin;
    private boolean mFacebookLogin;
    private boolean mTwitterLogin;
    private String msFacebookUserId;
    private String msTwitterUserId;
    private String msPlurkUserId;

    /**
     * Per-kind row lists. buildEntries appends to them and addAndMergeAllEntries copies them into
     * mSections in a fixed order. removeAllEntries must clear them before each buildEntries, or
     * every rebuild would duplicate the rows.
     */
    ArrayList<ViewEntry> mPhoneEntries = new ArrayList<ViewEntry>();
    ArrayList<ViewEntry> mEmailEntries = new ArrayList<ViewEntry>();
    ArrayList<ViewEntry> mImEntries = new ArrayList<ViewEntry>();
    ArrayList<ViewEntry> mPostalEntries = new ArrayList<ViewEntry>();
    ArrayList<ViewEntry> mOtherEntries = new ArrayList<ViewEntry>();
    ArrayList<ViewEntry> mEventEntries = new ArrayList<ViewEntry>();
    ArrayList<ViewEntry> mInterAccount = new ArrayList<ViewEntry>();
    ArrayList<ViewEntry> mOrganizationEntries = new ArrayList<ViewEntry>();
    ArrayList<ViewEntry> mNicknameEntries = new ArrayList<ViewEntry>();
    ArrayList<ViewEntry> mNoteEntries = new ArrayList<ViewEntry>();
    ArrayList<ViewEntry> mWebsiteEntries = new ArrayList<ViewEntry>();
    ArrayList<ViewEntry> mSipAddressEntries = new ArrayList<ViewEntry>();

    /**
     * Status rows are built off the UI thread by BuildSocialNetworkEntryTask; the share and edit
     * action rows are built in buildEntries. removeAllEntries does not touch these fields, so the
     * rebuild paths reset the status rows themselves before starting the task.
     */
    ViewEntry mFacebookStatusEntry = null;
    ViewEntry mTwitterStatusEntry = null;
    ViewEntry mPlurkStatusEntry = null;
    ViewEntry mShareActionEntry = null;
    ViewEntry mEditActionEntry = null;

    /**
     * Request codes that onActivityResult dispatches on: the account pick leads to
     * doImportContact, and the photo-selection activity reruns the photo query.
     */
    private static final int REQUEST_ACTION_PICK_ACCOUNT = 501;
    private static final int REQUEST_SELECT_PHOTO = 504;

    static final boolean sNoServiceTest = false;
    private static final int REQUEST_VIDEO_CALL_SETTING = 800;
    /**
     * VoLTE video state. isVolteVideoEnabled mirrors the service's video-calling setting, and
     * isVoLTEEnabled is the settings switch ANDed with not being disabled by the network. The two
     * provisioning flags stay true until onServiceConnected reads the real values, so the video
     * row and the refresh menu item are not suppressed before the service answers.
     */
    ViewEntry mVoLTEVideoEnableEntry = null;
    boolean isVolteVideoEnabled = false;
    boolean isVoLTEEnabled = false;
    /**
     * Set by newVoLTEVideoEntry when the row is built before the configuration service connects.
     * onServiceConnected then refreshes the adapter once with the real state and clears it.
     */
    boolean mVoLTE_refreshcontent_after_service_connected = false;
    boolean mIsVideoCallProvisioned = true;
    boolean mIsVolteProvisioned = true;
    /**
     * Read from the service on connect. When true, the refresh menu item is hidden and the initial
     * availability query on the query-service connection is skipped.
     */
    private boolean mVoLTE_CapabilityDiscoverValueOff = false;

    /**
     * Preference keys and modes for the "do not ask again" checkbox. mDialogMode records which
     * hint dialog is showing so writeRemindingDialogSettingValue knows which key to update.
     * dismissDialog resets it to DIALOG_MODE_UNKNOWN, after which writes are dropped.
     */
    private String HINT_MOBILE_DATA_IS_OFF = "hint_mobile_data_is_off";
    private String HINT_ADVANCE_CALL_IS_OFF = "hint_advance_call_is_off";
    private int DIALOG_MODE_UNKNOWN = -1;
    private int mDialogMode = DIALOG_MODE_UNKNOWN;
    private int HINT_MOBILE_DATA_MODE = 2015001;
    private int HINT_ADVANCE_CALL_MODE = 2015002;

    ViewEntry mICEInformationEntry = null;

    /**
     * Kept as a field because setMyProfileDefaultItemsIfNeeded can run before or after
     * onCreateOptionsMenu. Menu creation reads the flag, and the later call updates the item
     * directly when it already exists.
     */
    private boolean mShowSendMyContactCardMenuItem = true;
    private MenuItem mSendMyContactCardMenuItem = null;

    /**
     * Menu ids handled in onOptionsItemSelected. MENU_REFRESH is added only when the VoLTE video
     * and SIM-capability features are both on, and onPrepareOptionsMenu hides it again when video
     * calling is not provisioned or discovery is off.
     */
    private static final int MENU_IMPORT = 1761;
    private static final int MENU_SHARE = 1762;
    private static final int MENU_PRINT = 1763;
    private static final int MENU_SET_ENHANCE_SCREEN = 1764;
    private static final int MENU_REFRESH = 1765;

    /**
     * Photo request codes. REQUEST_CODE_CROP_ITEM_REQ and REQUEST_CODE_CAMERA_WITH_DATA_HTC return
     * a bitmap in the "data" extra. REQUEST_CODE_CAMERA_WITH_DATA and
     * REQUEST_CODE_PHOTO_PICKED_WITH_DATA go through mTempPhotoUri and a crop step that returns
     * REQUEST_CROP_PHOTO.
     */
    private static final int REQUEST_CODE_PHOTO_GET_CONTENT = 1003;
    private static final int REQUEST_CODE_PHOTO_PICKED_WITH_DATA = 1012;
    private static final int REQUEST_CROP_PHOTO = 1013;
    /**
     * Temporary image locations for the camera, gallery-copy and crop steps. They are saved in
     * onSaveInstanceState and restored in onActivityCreated, so a result that arrives after the
     * activity is recreated still finds its files.
     */
    private Uri mCroppedPhotoUri;
    private Uri mTempPhotoUri;

    /**
     * The one hint dialog currently shown from the VoLTE video row. Its button listeners read its
     * checkbox, and dismissDialog nulls it.
     */
    private HtcAlertDialog mVoLTEHintDialogForUser;
    private static final int REQUEST_CODE_CROP_ITEM_REQ = 983043;

    private static final int REQUSET_PERMISSION_HTC_CODE = 103;
    private static final int REQUEST_CODE_CAMERA_WITH_DATA_HTC = 1001;
    private static final int REQUEST_CODE_CAMERA_WITH_DATA = 1011;
    private static final int REQUEST_CAMERA_PERMISSION_CODE = 1004;
    /**
     * Created only when the camera permission is missing. On denial, onRequestPermissionsResult
     * uses it to decide whether to launch the permission request screen.
     */
    private PermissionHelperInterface mPermissionHelper;

    /**
     * True from BuildSocialNetworkEntryTask.onPreExecute until the end of its onPostExecute. While
     * it is set, mMsgHandler re-posts both message kinds every 500 ms instead of rebuilding
     * underneath the running task.
     */
    private boolean bDoingBuildSocialNetworkEntryTask = false;

    private String mSNC_Tagline;
    private byte[] mSNC_Icon;
    /**
     * Overwritten for each entity in buildEntries, so after a rebuild it holds the raw contact id
     * of the last entity in mEntities.
     */
    private long mSNC_Tagline_raw_contact_id;
    private long mSNC_Tagline_data_id;

    /**
     * True from onActivityCreated until the first onTabChangedPause; onLoadFinished calls
     * doUpdateContactInfo only while it is set.
     */
    private boolean mCreate = false;
    /**
     * Profile lookup URI resolved by the loader. getEditIntent returns null while it is null, so
     * the edit menu and the edit rows do nothing before the first load finishes.
     */
    private Uri mProfileLookupUri = null;

    /**
     * Profile photo decoded by the loader, or null when the profile has no photo. For null,
     * buildEntries shows the default avatar and the camera edit icon, and
     * setContactPhotoOverlayOnClickBehavior allows expanding the photo only when it is set.
     */
    Bitmap profilePhoto = null;
    /**
     * Photo header inflated by buildEntries in portrait only. In landscape it stays null and the
     * photo goes into landscape_photo_layout, so the header-dependent click and visibility helpers
     * return their empty values.
     */
    private View mContactPhotoHeaderView = null;

    private View.OnClickListener htcContactDetailContactPhotoOnClickListener = null;
    private View.OnClickListener ContactPhotoOverlayOnClickListener = null;
    /**
     * False while a QueryProfilePhotoTask runs. The delayed loading-dialog runnable reads it, so a
     * query that ends within 300 ms never shows a dialog.
     */
    private boolean queryProfilePhotoTaskDone = true;
    private WeakReference<HtcProgressDialog> queryContactPhotoProgress;
    /**
     * Own profile photo data ids found by the last QueryProfilePhotoTask, with -1 standing for "no
     * own photo". saveProfileContactCardPhoto passes them to ContactCardPhotoService with each new
     * photo.
     */
    private long[] updatePhotoIDs = null;
    /**
     * Set at the end of onDestroyView. dataChanged, the social task, the phone-state listener and
     * the delayed dialogs check it, so late callbacks do no UI work on a destroyed view.
     */
    private boolean destroy = false;

    /**
     * Same pattern as the photo query: the import task clears this flag, and the delayed progress
     * runnable shows a dialog only while it is still false.
     */
    private boolean importToMyContactTaskDone = true;
    private WeakReference<HtcProgressDialog> importToMyContactTaskProgress;

    private BroadcastReceiver mBroadcastReceiver = null;
    private IntentFilter mIntentFilter = null;

    /**
     * Skips the VoLTE re-check on the first onTabChangedResume, since onServiceConnected reads the
     * same values when it connects.
     */
    private boolean mIsFirstTimeOnResume = true;

    /**
     * A photo result that arrived while the activity was being restored. mIsRestoreActivity is
     * true from an onActivityCreated with saved state until onResume. Such a result is stored here
     * and replayed by executeDelayActivityResultAction after a QueryProfilePhotoTask with
     * runDelayAction has refreshed updatePhotoIDs.
     */
    DelayActivityResultAction mDelayActivityResultAction = null;
    boolean mIsRestoreActivity = false;
    private Runnable mDelayActivityResultActionRunnable = null;

    /**
     * Runs on the thread that created the fragment. Both messages defer with a 500 ms retry while
     * bDoingBuildSocialNetworkEntryTask is set, so a reload or rebuild never overlaps the task's
     * own rebuild in onPostExecute.
     */
    private Handler mMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_RE_CONSTRUCT:
                    if (DEBUG) Log.d(TAG, "MESSAGE_RE_CONSTRUCT mIsForegroundActivity: " + mIsForegroundActivity);
                    // A reload requested while the fragment is not in the foreground is dropped,
                    // not retried.
                    if (mIsForegroundActivity) {
                        if (!bDoingBuildSocialNetworkEntryTask) {
                            if (DEBUG) Log.d(TAG, "MESSAGE_RE_CONSTRUCT bDoingBuildSocialNetworkEntryTask: " + bDoingBuildSocialNetworkEntryTask);
                            reConstruct();
                        } else {
                            if (DEBUG) Log.d(TAG, "MESSAGE_RE_CONSTRUCT bDoingBuildSocialNetworkEntryTask: " + bDoingBuildSocialNetworkEntryTask);
                            // Retry once the running social network task has finished
                            mMsgHandler.sendMessageDelayed(Message.obtain(mMsgHandler, MESSAGE_RE_CONSTRUCT), 500);
                        }
                    }
                    break;

                case MESSAGE_RE_BUILD:
                    if (!bDoingBuildSocialNetworkEntryTask) {
                        if (DEBUG) Log.d(TAG, "MESSAGE_RE_BUILD bDoingBuildSocialNetworkEntryTask: " + bDoingBuildSocialNetworkEntryTask);
                        // Status rows are cleared first so that, when no login row remains, the
                        // rebuild drops stale status rows. With logins present, the task rebuilds
                        // the list itself in its onPostExecute.
                        if (mEntities != null && mEntities.size() > 0) {
                            mFacebookStatusEntry = null;
                            mTwitterStatusEntry = null;
                            mPlurkStatusEntry = null;

                            isSocialNetworkLogin();
                            if (mFacebookLogin || mTwitterLogin || mPlurkLogin) {
                                new BuildSocialNetworkEntryTask(HtcViewMyContactCardFragment.this).execute();
                            } else {
                                dataChanged();
                            }
                        } else {
                            dataChanged();
                        }
                    } else {
                        if (DEBUG) Log.d(TAG, "MESSAGE_RE_BUILD bDoingBuildSocialNetworkEntryTask: " + bDoingBuildSocialNetworkEntryTask);
                        // Retry once the running social network task has finished
                        mMsgHandler.sendMessageDelayed(Message.obtain(mMsgHandler, MESSAGE_RE_BUILD), 500);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Non-null state means the activity was recreated; results arriving before onResume are
        // then deferred through mDelayActivityResultAction.
        if (null != savedInstanceState) {
            mIsRestoreActivity = true;
            mTempPhotoUri = savedInstanceState.getParcelable("temp_photo_uri");
            mCroppedPhotoUri = savedInstanceState.getParcelable("cropped_photo_uri");
        }

        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the view.
        initBroadcastReceiver();

        final boolean IsExtraLowMemoryProject = FeatureUtil.isExtraLowMemoryProject();
        if (!IsExtraLowMemoryProject) {
            View emptyView = getView().findViewById(R.id.emptyLayout);
            emptyView.setVisibility(View.INVISIBLE);
        }

        // mCreate is set before the loader starts, so the first onLoadFinished also calls
        // doUpdateContactInfo.
        mMyLoaderCallbacks = new MyLoaderCallbacks();
        mCreate = true;
        getLoaderManager().initLoader(LOADER_ID, null, mMyLoaderCallbacks);

        setupHtcContactDetailContactPhotoOnClickListener();
        setupContactPhotoOverlayOnClickListener();

        super.setupListViewOnScrollListener();

        // NFC registration needs a contact URI. When the host gives none and the contacts
        // permission is held, the lookup URI built from the cached profile contact id is used
        // instead.
        Uri regiesterUri = getContactUri();
        if (regiesterUri == null && PermissionsUtils.hasPermissions(getActivity(), PermissionsUtils.REQUEST_DYNAMIC_PERMISSION_CONTACTS)) {
            Log.d(TAG, "uri is null, use default my contact card uri for NFC registration...");
            Bundle bundleMyContactIds = cProfileUtils.getCacheProfileIds(getActivity().getContentResolver());
            if (bundleMyContactIds != null && bundleMyContactIds.containsKey("contact_id")) {
                long myContactCardContactId = bundleMyContactIds.getLong("contact_id");
                regiesterUri = Contacts.getLookupUri(getActivity().getContentResolver(),
                        ContentUris.withAppendedId(Contacts.CONTENT_URI, myContactCardContactId));
            }
        }
        if (regiesterUri == null) {
            Log.d(TAG, "uri is still null");
        } else {
            Log.d(TAG, "Register NFC with uri " + regiesterUri);
            NfcHandler.register(getActivity(), regiesterUri);
        }

        // VzW VoLTE UI
        if (FeatureUtil.isVoLTE_VT_enable() && FeatureUtil.isVzWEABBehavior()) {
            // The configuration service supplies the provisioning and enable flags, and pushes
            // later changes through mIConfigurationCallback once onServiceConnected registers it.
            Activity activity = getActivity();
            Application ctx = ( activity != null ? activity.getApplication() : null );
            if( ctx != null )
                mTelephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            Intent serviceIntent = new Intent("com.htc.volte.intent.action.configuration");
            serviceIntent.setPackage("com.htc.eab.sippresenceservice");
            boolean result = getActivity().bindService(serviceIntent,
                    mConnection, Context.BIND_AUTO_CREATE);
            Log.d(TAG, "VoLTE, Bind Configuration Service result: " + result);
            mVolteServiceBound = result;
            // On a failed bind the connection is released at once and mVolteServiceBound stays
            // false, so onDestroyView does not unbind it a second time.
            if (!result) {
                getActivity().unbindService(mConnection);
                Log.d(TAG, "VoLTE, unbindService for ConfigurationService...");
            }
            // Listen Phone State
            if( result && mTelephonyManager != null ) {
                mMyContactPhoneStateListener = new MyContactPhoneStateListener(this);
                mTelephonyManager.listen(mMyContactPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

            // show the SIM number with capability. (LVC)
            if (FeatureUtil.showSIMNumberWithCapability()) {
                if (!FeatureUtil.isATTEABBehavior()) {
                    mVoLTEFetchCallback = new AvailabilityFetchCallback(this);
                } else {
                    mRCSCallback = new RCSQueryCallback(this);
                }

                // The shared capability flag is reset before the query service is bound, so a
                // value left by another instance is not shown before the first result arrives.
                mIsSIMNumberVideoCallCapable = false;
                Intent queryServiceIntent = new Intent("com.htc.volte.intent.action.discover_fetch_contact");
                queryServiceIntent.setPackage("com.htc.eab.sippresenceservice");
                result = activity.bindService(queryServiceIntent, mQueryConnection,
                        Context.BIND_AUTO_CREATE);
                Log.d(TAG, "VoLTE, Bind SipPresenceQueryService result: " + result);
                mVolteQueryServiceBound = result;
                if (!result) {
                    activity.unbindService(mQueryConnection);
                    Log.d(TAG, "VoLTE, unbindService for SipPresenceQueryService...");
                }
            }
        }

    }

    /**
     * A profile-change broadcast triggers a full reload through MESSAGE_RE_CONSTRUCT rather than a
     * rebuild, because the stored data itself changed.
     */
    private void initBroadcastReceiver() {
        mIntentFilter = new IntentFilter("android.provider.Contacts.PROFILE_CHANGED");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (DEBUG) Log.d(TAG, "onReceive of initBroadcastReceiver");
                mMsgHandler.sendMessage(Message.obtain(mMsgHandler, MESSAGE_RE_CONSTRUCT));
            }
        };
        // Only senders holding the shared permission can reach this receiver
        getActivity().registerReceiver(mBroadcastReceiver, mIntentFilter, "com.htc.permission.APP_SHARED", null);
    }

    private void unregisterBroadcastReceiver() {
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * From here on, activity results are handled immediately instead of being deferred.
     */
    @Override
    public void onResume() {
        super.onResume();

        mIsRestoreActivity = false;
    }

    /**
     * Clears the login state so the next scan starts fresh. After the first resume, it compares
     * the service's VoLTE state with the cached one and reloads only on a change.
     */
    @Override
    public void onTabChangedResume() {
        super.onTabChangedResume();
        mFacebookLogin = false;
        mTwitterLogin = false;
        mPlurkLogin = false;
        msFacebookUserId = null;
        msTwitterUserId = null;
        msPlurkUserId = null;

        // VzW VoLTE UI.
        if (FeatureUtil.isVoLTE_VT_enable() && FeatureUtil.isVzWEABBehavior() && (mVolteService != null) && !mIsFirstTimeOnResume) {
            try {
                // refresh current volte entry for LVC/SPS usage.
                boolean isVoLTEEnabledInSettings = mVolteService.isVolteEnabled();
                boolean isVoLTEDisabledByNetwork = mVolteService.isVolteDisableByNetwork();
                boolean myIsVoLTEEnabled = isVoLTEEnabledInSettings && !isVoLTEDisabledByNetwork;
                Log.d("EAB_LOG", "isVoLTEEnabledInSettings=" + isVoLTEEnabledInSettings);
                Log.d("EAB_LOG", "isVoLTEDisabledByNetwork=" + isVoLTEDisabledByNetwork);

                // Example: settings on and the network not disabling VoLTE give true. If
                // isVoLTEEnabled was false, the card is reloaded so the video row's enabled state
                // is recomputed.
                if (myIsVoLTEEnabled != isVoLTEEnabled) {
                    Log.d("EAB_LOG", "volte enable change, refresh");
                    isVoLTEEnabled = myIsVoLTEEnabled;
                    mMsgHandler.sendMessage(Message.obtain(mMsgHandler, MESSAGE_RE_CONSTRUCT));
                }
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException", e);
            }

            // VzW VoLTE 2016 UI.
            if (FeatureUtil.supportVzW2016VoLTEUI()) {
                SipPresenceServiceSettings.syncVoLTE_and_VT_settingsByExistingService(mVolteQueryService);
            }
        }

        mIsFirstTimeOnResume = false;
    }

    /**
     * After the first pause, later load results no longer call doUpdateContactInfo.
     */
    @Override
    public void onTabChangedPause() {
        super.onTabChangedPause();
        mCreate = false;
    }

    @Override
    public String getTitleString() {
        return getString(R.string.nn_my_profile);
    }

    /**
     * Drops the entities. onStartLoading forces a new load when the fragment starts again, so the
     * list is then rebuilt from fresh data.
     */
    @Override
    public void onStop() {
        super.onStop();

        mEntities = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("temp_photo_uri", mTempPhotoUri);
        outState.putParcelable("cropped_photo_uri", mCroppedPhotoUri);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Tears down in dependency order. The receiver and loader go first so no new rebuild starts,
     * then the progress dialogs. The VoLTE callback is unregistered before its service is unbound,
     * and destroy is set last for any callback still in flight.
     */
    @Override
    public void onDestroyView() {
        SharedPreferences sp = ContactsUtils.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putBoolean("MyCommunityProfileFirstView", false);
        spEditor.apply();

        unregisterBroadcastReceiver();

        getLoaderManager().destroyLoader(LOADER_ID);

        super.onDestroyView();

        dismissqueryContactPhotoProgress();
        dismissImportToMyContactTaskProgress();

        // VzW VoLTE UI cleanup
        if (FeatureUtil.isVoLTE_VT_enable() && FeatureUtil.isVzWEABBehavior()) {
            if (mVolteService != null) {
                try {
                    mVolteService
                            .unregisterConfigurationCallback(mIConfigurationCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if (mVolteServiceBound) {
                getActivity().unbindService(mConnection);
                Log.d(TAG, "VoLTE, unbindService for ConfigurationService...");
                mVolteServiceBound = false;
            }
            mVolteService = null;

            if( mVolteQueryServiceBound ) {
                getActivity().unbindService(mQueryConnection);
                Log.d(TAG, "VoLTE, unbindService for QueryService...");
                mVolteQueryServiceBound = false;
            }
            mVolteQueryService = null;

            if (mMyContactPhoneStateListener != null) {
                mTelephonyManager.listen(mMyContactPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                mMyContactPhoneStateListener = null;
            }

            // Clears the weak reference in whichever callback was created, so a late binder result
            // finds no fragment and is ignored.
            if (!FeatureUtil.isATTEABBehavior()) {
                if (mVoLTEFetchCallback != null)
                    mVoLTEFetchCallback.clearFragmentReference();       // Help Reduce suspected-leaks on AvailabilityFetchCallback
            } else {
                if (mRCSCallback != null)
                    mRCSCallback.clearFragmentReference();
            }
        }
        destroy = true;
    }

    /**
     * buildEntries chooses the portrait header or the landscape photo panel from the current
     * orientation, so a rotation needs a rebuild but not a reload.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mMsgHandler != null) {
            mMsgHandler.sendMessage(Message.obtain(mMsgHandler, MESSAGE_RE_BUILD));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // When VZW VoLTE is supported, put "Refresh" menu here.
        if (FeatureUtil.isVoLTE_VT_enable() && FeatureUtil.showSIMNumberWithCapability()) {
            menu.add(Menu.NONE, MENU_REFRESH, 0, R.string.va_refresh);
        }
        menu.add(Menu.NONE, MENU_IMPORT, 0, R.string.va_import);
        mSendMyContactCardMenuItem = menu.add(Menu.NONE, MENU_SHARE, 0, R.string.htc_my_contact_card_share);
        if (mSendMyContactCardMenuItem != null) {
            mSendMyContactCardMenuItem.setVisible(mShowSendMyContactCardMenuItem);
        }
        menu.add(Menu.NONE, MENU_PRINT, 0, R.string.va_print);

        if (FeatureUtil.isCMCCRCS()) {
            menu.add(Menu.NONE, MENU_SET_ENHANCE_SCREEN, 0, R.string.set_enhance_screen);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Print is hidden when wireless printing is not available, whatever onCreateOptionsMenu
        // added.
        if (!ContactsUtils.isWirelessPrintingEnabled(getActivity())) {
            MenuItem item = menu.findItem(MENU_PRINT);
            if (item != null)
                item.setVisible(false);
        }

        if (FeatureUtil.isCMCCRCS()) {
            MenuItem item = menu.findItem(MENU_SET_ENHANCE_SCREEN);
            if (item != null)
                item.setVisible(true);
        }

        // When VZW VoLTE is supported, control "refresh" menu to invisible when VoLTE is not provisioned.
        if (FeatureUtil.isVoLTE_VT_enable() && FeatureUtil.showSIMNumberWithCapability()) {
            MenuItem refreshItem = menu.findItem(MENU_REFRESH);
            if (refreshItem != null) {
                if (mIsVideoCallProvisioned && !mVoLTE_CapabilityDiscoverValueOff) {
                    refreshItem.setVisible(true);
                } else {
                    refreshItem.setVisible(false);
                }
            }
        }

        MenuItem item = null;

        // Share is enabled only when some app can receive a contact card; the item stays visible
        // either way unless setMyProfileDefaultItemsIfNeeded hid it.
        boolean isEnableShare = ContactsUtils.supportSendContactAppExisted(this.getActivity(), null);
        item = menu.findItem(MENU_SHARE);
        item.setEnabled(isEnableShare);
    }

    /**
     * Item id 1758 opens the profile editor through getEditIntent. That intent is null before the
     * loader has resolved the lookup URI, and in that case nothing starts.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;

        switch (item.getItemId()) {

            // Edit
            case 1758:
                Intent intent = getEditIntent();
                if (intent != null) {
                    startActivity(intent);
                }
                break;

            case MENU_IMPORT:
                importContact();
                break;

            case MENU_SHARE:
                share();
                break;

            case MENU_PRINT:
                printMyContactCard();
                break;

            case MENU_SET_ENHANCE_SCREEN:
                if (FeatureUtil.isCMCCRCS()){
                    launchEnhanceScreen();
                }
                break;

            // Refresh asks the query service again and bypasses its cache. The binder calls run on
            // a new UpdateVoLTEThread, not on the UI thread.
            case MENU_REFRESH:
                // VoLTE: Refresh, query SIP Presence service again.
                new UpdateVoLTEThread(this, true).start();
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;

        }

        return returnValue;
    }

    /**
     * Appends rows for every data row of mEntities to the per-kind lists, and prepares the header
     * view, landscape photo panel, action rows, VoLTE video row and ICE row. It never clears the
     * per-kind lists, so callers run removeAllEntries first. It reads the status rows, so the
     * social task must publish them before calling it.
     */
    @Override
    protected void buildEntries() {
        Activity a = getActivity();
        // Stops when there is no activity, or when the activity is finishing while the fragment is
        // not in the foreground.
        if (a == null || (!mIsForegroundActivity && a.isFinishing())) {
            return;
        }

        // mSections is emptied here and refilled by addAndMergeAllEntries and
        // setMyProfileDefaultItemsIfNeeded.
        if (mSections != null) {
            mSections.clear();
        }

        int gap = (int) mAppContext.getResources().getDimension(R.dimen.iconbuttion_click_gap);
        int orientation = getResources().getConfiguration().orientation;
        boolean landscape = false;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation)
            landscape = true;
        if (DEBUG) Log.d(TAG, "buildEntries landscape: " + landscape);

        LayoutInflater inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh header is inflated on every rebuild; resetList has already removed the previous
        // one from the list.
        mContactPhotoHeaderView = null;
        if (!landscape && inflater != null) {
            mContactPhotoHeaderView = inflater.inflate(R.layout.specific_htc_detail_header_contact_with_updates, null);
        }

        if (mContactPhotoHeaderView != null && mContactPhotoHeaderView instanceof HtcProportionalLayout) {
            HtcProportionalLayout hpl = (HtcProportionalLayout) mContactPhotoHeaderView;

            // Only the no-photo branch sets and shows the camera edit icon.
            // getCameraIconVisibility later reads it to decide whether a tap on the header starts
            // the photo chooser or opens PhotoSelectionActivity.
            if (profilePhoto != null) {
                hpl.setContactPhoto(profilePhoto);
                hpl.setContactPhotoScaleType(ImageView.ScaleType.CENTER_CROP);
            } else if (profilePhoto == null) {

                hpl.setContactPhoto(ResourcesUtils.SpecificIcon.getDetailContactAvatar());
                hpl.setContactPhotoScaleType(ImageView.ScaleType.CENTER_CROP);

                hpl.setContactPhotoEditIcon(ResourcesUtils.IndicatorIcon.getContactCardCameraIconL());
                hpl.setContactPhotoEditIconOnClickListener(htcContactDetailContactPhotoOnClickListener);
                hpl.setContactPhotoEditIconDelegate(gap);
                hpl.setContactPhotoEditIconVisibility(View.VISIBLE);
            }
        }

        // Add SIM Card telephone number entry to UI
        if (FeatureUtil.isSupport_SIM_MSISDN()) {
            TelephonyManager telManager = (TelephonyManager) mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
            String SimNumber = null;
            if (null != telManager) {
                SimNumber = telManager.getLine1Number();
            }
            if (!TextUtils.isEmpty(SimNumber)) {
                StringBuilder sbType = new StringBuilder();
                sbType.append(getString(BaseAccountType.getPhoneTypeLabelResource(Phone.TYPE_MOBILE)));
                sbType.append(" (");
                sbType.append(getString(R.string.contact_type_sim));
                sbType.append(")");
                ViewEntry viewEntry = new ViewEntry();
                viewEntry.text1 = sbType.toString();
                viewEntry.text2 = SimNumber;
                if (FeatureUtil.showSIMNumberWithCapability() && !FeatureUtil.supportVzW2016VoLTEUI()) {
                    viewEntry.kind = 101;     //For VZW, show LINE1 number on SIC/FVC.
                } else {
                    viewEntry.kind = 99;    // default behavior is as "normal phone number"
                }
                viewEntry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
                viewEntry.enabled = false;
                mPhoneEntries.add(viewEntry);
            }
        }

        if (mEntities != null) {
            // Maps phone data ids to their rows so that a capability data row can mark its phone
            // as video-call capable. The map is filled only as phone rows are processed, so a
            // capability row seen before its phone row finds nothing and leaves the flag unset.
            final HashMap<Long, ViewEntry> phoneViewEntryMap = new HashMap<Long, ViewEntry>();  //For LTE-VT capability values.

            for (Entity entity : mEntities) {
                final ContentValues entValues = entity.getEntityValues();
                final String accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
                final long rawContactId = entValues.getAsLong(RawContacts._ID);
                final String dataSet = entValues.getAsString(RawContacts.DATA_SET);

                mSNC_Tagline_raw_contact_id = rawContactId;

                for (NamedContentValues subValue : entity.getSubValues()) {
                    final ContentValues entryValues = subValue.values;
                    // Writes the owning raw contact id into each data row's values in place, so
                    // the entry builders that receive entryValues can read it.
                    entryValues.put(Data.RAW_CONTACT_ID, rawContactId);

                    final String mimetype = entryValues.getAsString(Data.MIMETYPE);

                    if (mimetype != null) {
                        // Show VoLTE values
                        if (FeatureUtil.supportVzW2016VoLTEUI() && "vnd.android.cursor.item/eab_capability".equals(mimetype)
                                && entryValues.containsKey("data6")
                                && entryValues.containsKey("data2") ) {

                            // The capability row names its phone by data id in data2; only a data6
                            // value of exactly "1" marks that phone.
                            final String videocallCap = entryValues.getAsString("data6");
                            final long phone_dataid = entryValues.getAsLong("data2");

                            if ("1".equals(videocallCap)) {

                                ViewEntry entry = phoneViewEntryMap.get(phone_dataid);
                                if (entry != null) {
                                    entry.isVolteVideoCallAvailable = true;
                                }
                            }
                        }
 
                        // Rows whose mimetype has no DataKind for this account type and data set
                        // are skipped entirely.
                        AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
                        final DataKind kind = sources.getKindOrFallback(accountType, dataSet, mimetype);
                        if (kind == null)
                            continue;
                        final long id = entryValues.getAsLong(Data._ID);
                        final Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, id);
                        // sLabel starts as the kind's action string. The phone, email, postal and
                        // IM branches replace it with the type or protocol label when one can be
                        // read.
                        String sLabel = ContactsUtils.buildActionString(mAppContext, kind, entryValues, false);
                        String sData = ContactsUtils.buildDataString(mAppContext,kind, entryValues);

                        // For Phone List
                        if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                            // -1 means the type column is absent or unreadable, and then the
                            // action string stays as the label. Otherwise TYPE_CUSTOM takes the
                            // free-text LABEL column, and any other type uses the platform label;
                            // for example, Phone.TYPE_MOBILE yields the standard mobile label.
                            int nType = -1;
                            if (entryValues.containsKey(CommonDataKinds.Phone.TYPE)) {
                                if (DEBUG) Log.d(TAG, "buildEntries CommonDataKinds.Phone.TYPE: data2");

                                try {
                                    nType = entryValues.getAsInteger(CommonDataKinds.Phone.TYPE);
                                } catch (Exception e) {
                                    Log.e(TAG, "buildphoneEntries e: ", e);
                                    nType = -1;
                                }
                                if (DEBUG) Log.d(TAG, "buildEntries nType: " + nType);
                            }
                            if (-1 != nType) {
                                if (nType == CommonDataKinds.Phone.TYPE_CUSTOM) {
                                    sLabel = entryValues.getAsString(CommonDataKinds.Phone.LABEL);
                                } else {
                                    sLabel = ((String) CommonDataKinds.Phone.getTypeLabel(mAppContext.getResources(), nType, null));
                                }
                            }
                            // Phone rows are stored as information rows with enabled false. Under
                            // the 2016 VoLTE UI they are also indexed by data id for the
                            // capability lookup above.
                            ViewEntry viewEntry = newPhoneEntry(mAppContext, sLabel, sData, id, uri, nType, false);
                            if (viewEntry != null) {
                                viewEntry.kind = 99;
                                viewEntry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
                                viewEntry.enabled = false;
                                viewEntry.mimetype = mimetype;
                                viewEntry.leftIconId = -1;
                                mPhoneEntries.add(viewEntry);

                                if (FeatureUtil.supportVzW2016VoLTEUI()) {
                                    phoneViewEntryMap.put(id, viewEntry);
                                }
                            }
                        } else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                            // Same label rule as for phones: -1 keeps the action string,
                            // TYPE_CUSTOM uses LABEL, and any other type uses the platform's email
                            // type label.
                            int nType = -1;
                            if (entryValues.containsKey(CommonDataKinds.Email.TYPE)) {
                                if (DEBUG) Log.d(TAG, "buildEntries CommonDataKinds.Email.TYPE: data2");

                                try {
                                    nType = entryValues.getAsInteger(CommonDataKinds.Email.TYPE);
                                } catch (Exception e) {
                                    Log.e(TAG, "buildphoneEntries e: ", e);
                                    nType = -1;
                                }
                                if (DEBUG) Log.d(TAG, "buildEntries nType: " + nType);
                            }
                            if (-1 != nType) {
                                if (nType == CommonDataKinds.Email.TYPE_CUSTOM) {
                                    sLabel = entryValues.getAsString(CommonDataKinds.Email.LABEL);
                                } else {
                                    sLabel = ((String) CommonDataKinds.Email.getTypeLabel(mAppContext.getResources(), nType, null));
                                }
                            }
                            ViewEntry viewEntry = newEmailEntry(mAppContext, null, id, ResourcesUtils.ActionIcon.getActionEmailIcon(), sLabel, sData, 0, false);
                            if (viewEntry != null) {
                                viewEntry.kind = 99;
                                viewEntry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
                                viewEntry.enabled = false;
                                viewEntry.leftIconId = -1;
                                mEmailEntries.add(viewEntry);
                            }
                        } else if ("vnd.android.cursor.item/htc_event_v2".equals(mimetype)) {
                            boolean bFacebook = false;

                            ViewEntry viewEntry = newHtcEventEntry(mAppContext, sLabel, entryValues, bFacebook);
                            if (viewEntry != null) {
                                viewEntry.kind = 99;
                                viewEntry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
                                mEventEntries.add(viewEntry);
                            }
                        } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {
                            // Same label rule for postal addresses. The row gets the location
                            // action icon but is stored with enabled false and no left icon.
                            int nType = -1;
                            if (entryValues.containsKey(CommonDataKinds.StructuredPostal.TYPE)) {
                                if (DEBUG) Log.d(TAG, "buildEntries CommonDataKinds.StructuredPostal.TYPE: data2");

                                try {
                                    nType = entryValues.getAsInteger(CommonDataKinds.StructuredPostal.TYPE);
                                } catch (Exception e) {
                                    Log.e(TAG, "buildphoneEntries e: ", e);
                                    nType = -1;
                                }
                                if (DEBUG) Log.d(TAG, "buildEntries nType: " + nType);
                            }
                            if (-1 != nType) {
                                if (nType == CommonDataKinds.StructuredPostal.TYPE_CUSTOM) {
                                    sLabel = entryValues.getAsString(CommonDataKinds.StructuredPostal.LABEL);
                                } else {
                                    sLabel = ((String) CommonDataKinds.StructuredPostal.getTypeLabel(mAppContext.getResources(), nType, null));
                                }

                                if (DEBUG) Log.d(TAG, "buildEntries new sLabel for StructuredPostal: " + sLabel);
                            }
                            ViewEntry viewEntry = newFindPostalEntry(uri, id, ResourcesUtils.ActionIcon.getActionLocationIcon(), sLabel, sData, -1);
                            if (viewEntry != null) {
                                viewEntry.kind = 99;
                                viewEntry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
                                viewEntry.enabled = false;
                                viewEntry.leftIconId = -1;
                                mPostalEntries.add(viewEntry);
                            }
                        } else if (Im.CONTENT_ITEM_TYPE.equals(mimetype)) {
                            // The default is PROTOCOL_CUSTOM - 1, which is -2 because
                            // PROTOCOL_CUSTOM is -1, and -2 doubles as the sentinel for a missing
                            // or unreadable protocol, which keeps the action string as the label.
                            // PROTOCOL_CUSTOM takes the CUSTOM_PROTOCOL text; other values use the
                            // platform protocol label.
                            int nProtocolType = Im.PROTOCOL_CUSTOM - 1;
                            if (entryValues.containsKey(CommonDataKinds.Im.PROTOCOL)) {
                                if (DEBUG) Log.d(TAG, "buildEntries CommonDataKinds.Im.PROTOCOL: data5");
                                try {
                                    nProtocolType = entryValues.getAsInteger(CommonDataKinds.Im.PROTOCOL);
                                } catch (Exception e) {
                                    Log.e(TAG, "buildphoneEntries e: ", e);
                                    nProtocolType = -2;
                                }
                                if (DEBUG) Log.d(TAG, "buildEntries nProtocolType: " + nProtocolType);
                            }
                            if (-2 != nProtocolType) {
                                if (nProtocolType == CommonDataKinds.Im.PROTOCOL_CUSTOM) {
                                    sLabel = entryValues.getAsString(CommonDataKinds.Im.CUSTOM_PROTOCOL);
                                } else {
                                    sLabel = ((String) CommonDataKinds.Im.getProtocolLabel(mAppContext.getResources(), nProtocolType, null));
                                }
                            }
                            ViewEntry viewEntry = newImEntry(mAppContext, uri, id, sLabel, sData, 0);
                            if (viewEntry != null) {
                                viewEntry.kind = 99;
                                viewEntry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
                                mImEntries.add(viewEntry);
                            }
                        } else if (Note.CONTENT_ITEM_TYPE.equals(mimetype)) {
                            // Notes are filtered through SNUtils.extractNoteText. A note that
                            // reduces to empty text or a single newline adds no row.
                            String filterText = SNUtils.extractNoteText(sData);
                            if (!TextUtils.isEmpty(filterText) && !(filterText.length() == 1 && filterText.charAt(0) == '\n')) {
                                ViewEntry viewEntry = newNotesEntry(mAppContext, filterText, uri);
                                if (viewEntry != null) {
                                    viewEntry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
                                    mNoteEntries.add(viewEntry);
                                }
                            }
                        } else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
                            // An organization with neither label nor data text adds no row.
                            if (TextUtils.isEmpty(sLabel)&&TextUtils.isEmpty(sData)) {
                                continue;
                            }

                            ViewEntry viewEntry = newOrganizationEntry(a, sLabel, sData, 99);
                            if (viewEntry != null) {
                                viewEntry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
                                mOrganizationEntries.add(viewEntry);
                            }
                        } else if (Nickname.CONTENT_ITEM_TYPE.equals(mimetype)) {
                            // Nickname rows are built inline and need non-empty data. Website and
                            // SIP rows are added even when their text is empty.
                            if (!TextUtils.isEmpty(sData)) {
                                ViewEntry viewEntry = new ViewEntry();
                                viewEntry.text1 = sLabel;
                                viewEntry.text2 = sData;
                                viewEntry.enabled = false;
                                viewEntry.kind = 99;
                                viewEntry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
                                if (viewEntry != null) {
                                    mNicknameEntries.add(viewEntry);
                                }
                            }
                        } else if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mimetype)) {
                            ViewEntry viewEntry = new ViewEntry();
                            viewEntry.text1 = sLabel;
                            viewEntry.text2 = sData;
                            viewEntry.enabled = false;
                            viewEntry.kind = 99;
                            viewEntry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
                            mWebsiteEntries.add(viewEntry);
                        } else if (CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE.equals(mimetype)) {
                            ViewEntry viewEntry = new ViewEntry();
                            viewEntry.text1 = sLabel;
                            viewEntry.text2 = sData;
                            viewEntry.enabled = false;
                            viewEntry.kind = 99;
                            viewEntry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
                            mSipAddressEntries.add(viewEntry);
                        }
                    }
                }
            }

            // The landscape photo panel exists only in layouts that contain
            // landscape_photo_layout. In landscape it gets a freshly inflated photo view whenever
            // showProfilePhotoView allows. removeAllViews runs first so repeated rebuilds do not
            // stack views, and unlike the portrait header the panel always shows the camera edit
            // icon.
            RelativeLayout photoLayout = (RelativeLayout) getView().findViewById(R.id.landscape_photo_layout);
            if (photoLayout != null) {
                if (landscape && showProfilePhotoView()) {
                    if( inflater != null ) {
                        final HtcProportionalLayout hpl = (HtcProportionalLayout) inflater.inflate(R.layout.specific_landscape_contact_photo_view, null);
                        if( hpl != null ) {
                            if (profilePhoto != null) {
                                hpl.setContactPhoto(profilePhoto);
                                hpl.setContactPhotoLayoutParams(34);
                            } else {
                                hpl.setContactPhoto(ResourcesUtils.SpecificIcon.getDetailContactAvatar());
                                hpl.setContactPhotoLayoutParams(33);
                            }

                            hpl.setContactPhotoEditIcon(ResourcesUtils.IndicatorIcon.getContactCardCameraIconL());
                            hpl.setContactPhotoEditIconOnClickListener(htcContactDetailContactPhotoOnClickListener);
                            hpl.setContactPhotoEditIconDelegate(gap);
                            hpl.setContactPhotoEditIconVisibility(View.VISIBLE);

                            photoLayout.removeAllViews();
                            photoLayout.addView(hpl);
                        }
                    }
                    photoLayout.setVisibility(View.VISIBLE);
                } else {
                    photoLayout.setVisibility(View.GONE);
                }
            }

            // Counted after the per-kind lists are filled. The share and edit action rows are
            // created when any information or status row exists; the status rows counted here are
            // those the social task published before this call.
            boolean haveInformationItem = (getInformationEntryCount() > 0);

            boolean haveSocialNetworkItem = (getSocialNetworkEntryCount() > 0);

            // Communication item
            if (haveInformationItem || haveSocialNetworkItem) {
                mShareActionEntry = newShareActionEntry();
                mEditActionEntry = newEditActionEntry();
            }

            // The video row is created only when VoLTE is provisioned. It is enabled when TTY is
            // off, VoLTE is enabled and video calling is provisioned.
            // checkPhoneStateForVoLTEVideoEnableEntry then clears enabled during a call, without
            // notifying the adapter, since setList follows.
            if (FeatureUtil.isVzWEABBehavior() && FeatureUtil.isVoLTE_VT_enable() && mIsVolteProvisioned) {
                mVoLTEVideoEnableEntry = newVoLTEVideoEntry();
                mVoLTEVideoEnableEntry.enabled = isVoLTEVideoCallingItemEnabled(mAppContext) && isVoLTEEnabled && mIsVideoCallProvisioned;
                checkPhoneStateForVoLTEVideoEnableEntry(false);
            }

            if (FeatureUtil.isSupportICEInformation()) {
                mICEInformationEntry = getICEInformationEntry();
            }
        }
    }

    /**
     * Header position 0 is the photo when exactly one header is attached. Other positions are
     * shifted by the header count before reaching the adapter; for example, with one header, list
     * position 3 is adapter row 2.
     */
    @Override
    protected void onListItemClick(HtcListView l, View v, int position, long id) {
        final int HeraderViewCount = l.getHeaderViewsCount();
        if (0 == position && 1 == HeraderViewCount) {
            if (null != getContactCardPhotoView()) {
                // With the camera icon showing there is no photo yet, so the tap starts the photo
                // chooser. Otherwise PhotoSelectionActivity opens from the tapped view's position.
                if (getCameraIconVisibility()) {
                    setHtcContactDetailContactPhotoOnClickBehavior();
                    return;
                } else if (null != v) {
                    setContactPhotoOverlayOnClickBehavior(v);
                    return;
                } else {
                    if (DEBUG) {
                        Log.v(TAG, "setContactPhotoOverlayOnClickBehavior fail");
                    }
                }
            }
        }
        int realPosition = position - HeraderViewCount;

        if (realPosition >= 0) {
            ViewEntry entry = mAdapter.getItem(realPosition);

            if (entry != null) {
                Intent actionIntent = null;
                switch (entry.kind) {
                    // Friend Stream entries may carry a menu item instead of an intent
                    case 29:
                        actionIntent = entry.intent;
                        if( (actionIntent == null) && (entry.data instanceof MenuUtils.SimpleMenuItem) ) {
                            MenuUtils.SimpleMenuItem smi = (MenuUtils.SimpleMenuItem)entry.data;
                            launchFriendStream(smi);
                            return;
                        }
                        break;
                    // The share, edit and ICE rows built in this class carry their own intents; a
                    // failed start is only logged.
                    case 93:
                    case 94:
                    case 95:
                        actionIntent = entry.intent;
                        break;
                    // The VoLTE video row opens the settings flow when enabled, and otherwise
                    // explains why it is disabled.
                    case 100:
                        Log.v(TAG, "VoLTE, mVoLTEVideoEnableEntry.enabled: " + mVoLTEVideoEnableEntry.enabled);
                        if (!mVoLTEVideoEnableEntry.enabled) {
                            launchHintDialog();
                        }
                        else {
                            launchVoLTEVideoDialog();       // go to Setting Activity
                        }
                        break;
                    default:
                        break;
                }
                if (actionIntent != null) {
                    try {
                        startActivity(actionIntent);
                    } catch (ActivityNotFoundException anfe) {
                        Log.w(TAG,"onListItemClick",anfe);
                    }
                } else {
                    // Rows without an intent are handled by the base class with the
                    // header-adjusted position.
                    super.onListItemClick(l, v, realPosition, id);
                }
            }
        }
    }

    /**
     * Chooses at most one explanation, in priority order: video calling not provisioned while
     * VoLTE is, TTY on, or VoLTE off while the "ask again" preference is still true. When none
     * applies, no dialog is shown, because dismissDialog has just cleared the previous one.
     */
    private void launchHintDialog() {
        if (getActivity() != null) {
            dismissDialog();

            boolean isTTYOff = (Settings.Secure.getInt(getActivity().getContentResolver(), "preferred_tty_mode", 0) == 0);

            if (mIsVolteProvisioned && !mIsVideoCallProvisioned) {
                Log.d(TAG, "VoLTE, LVC not provisioned. show warning mesassge");

                HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
                builder.setTitle(" ");
                builder.setMessage(getResources().getText(R.string.activate_votle_vt_provision_message));

                builder.setPositiveButton(getResources().getText(R.string.va_ok), doneBtnClickListener);
                mVoLTEHintDialogForUser = builder.create();
            } else if (!isTTYOff) {
                Log.d(TAG, "VoLTE, Not allow to change video calling with TTY ON");
                HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getText(R.string.title_tty_is_on));
                builder.setMessage(getResources().getText(R.string.cannot_change_video_call_setting_with_tty_on));

                builder.setPositiveButton(getResources().getText(R.string.va_ok), doneBtnClickListener);
                mVoLTEHintDialogForUser = builder.create();
            } else if (!isVoLTEEnabled
                    && readRemindingDialogSettingValue(HINT_ADVANCE_CALL_MODE)) {
                Log.d(TAG, "VoLTE, Not allow to change video calling with advanced calling off");
                // Only this dialog sets mDialogMode, so only its checkbox and buttons persist a
                // reminder preference.
                mDialogMode = HINT_ADVANCE_CALL_MODE;
                HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
                builder.setTitle(" ");
                builder.setMessage(getResources().getText(
                        R.string.volte_call_setting_off_warn_message_in_dial));

                builder.setPositiveButton(getResources().getText(R.string.turn_on_volte_call),
                        turnOnVolteCallingBtnClickListener);
                builder.setNegativeButton(getResources().getText(R.string.va_cancel),
                        doneBtnClickListener);
                builder.setCheckBox(getResources().getText(R.string.do_not_ask_me_again), false,
                        dontAskMeOrNotCheckListener, true);
                mVoLTEHintDialogForUser = builder.create();
            }

            if (mVoLTEHintDialogForUser != null) {
                mVoLTEHintDialogForUser.show();
                manageDialog(mVoLTEHintDialogForUser);
            }
        } else {
            Log.d(TAG, "VoLTE, getActivity() == null");
        }
    }

    /**
     * Stores the inverse of the checkbox: ticking "do not ask again" writes false.
     * readRemindingDialogSettingValue then returns false, and the advanced-calling hint is skipped
     * next time.
     */
    CompoundButton.OnCheckedChangeListener dontAskMeOrNotCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d(TAG, "VoLTE, onCheckedChanged isChecked=" + isChecked);
            writeRemindingDialogSettingValue(isChecked ? false : true);
        }
    };

    DialogInterface.OnClickListener doneBtnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dismissDialog();
        }
    };

    DialogInterface.OnClickListener turnOnMobileDataBtnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            boolean isChecked = mVoLTEHintDialogForUser.isCheckBoxChecked();
            Log.d(TAG, "VoLTE, turnOnMobileDataBtnClickListener isChecked=" + isChecked);
            writeRemindingDialogSettingValue(isChecked ? false : true);
            MobileNetwork.Setting setting = new MobileNetwork.Setting();
            if (setting != null) {
                setting.value = true;
            }
            try {
                MobileNetwork.setMobileData(getActivity(), null, setting, null);
            } catch (Throwable  e) {
                Log.w(TAG, "VoLTE, turnOnMobileDataBtnClickListener... Exception", e);
            }
            dismissDialog();

            mMsgHandler.postDelayed(updateUIConfigRunnable, 300);
        }
    };

    /**
     * Stores the checkbox state before dismissDialog, because dismissDialog resets mDialogMode and
     * a later write would be dropped. It then switches VoLTE on through the service, if connected,
     * and opens the video-calling settings.
     */
    DialogInterface.OnClickListener turnOnVolteCallingBtnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            boolean isChecked = mVoLTEHintDialogForUser.isCheckBoxChecked();
            Log.d(TAG, "VoLTE, turnOnVolteCallingBtnClickListener isChecked=" + isChecked);
            writeRemindingDialogSettingValue(isChecked ? false : true);
            try {
                if (mVolteService != null)  {
                    mVolteService.setVolteEnable(true);
                }
            } catch (RemoteException e) {
                Log.e(TAG, "VoLTE, remote exceition");
            }
            dismissDialog();

            launchVoLTEVideoDialog();       // go to Setting Activity
        }
    };

    /**
     * Missing keys read as true, meaning the hint is still shown; a mode other than the two hint
     * modes returns false.
     */
    private boolean readRemindingDialogSettingValue(int mode) {
        boolean retValue = false;
        SharedPreferences prefs = ContactsUtils
                .getDefaultSharedPreferencesMultiProcessMode(getActivity());
        if (prefs != null) {
            if (mode == HINT_MOBILE_DATA_MODE) {
                retValue = prefs.getBoolean(HINT_MOBILE_DATA_IS_OFF, true);
            } else if (mode == HINT_ADVANCE_CALL_MODE) {
                retValue = prefs.getBoolean(HINT_ADVANCE_CALL_IS_OFF, true);
            }
        }
        Log.d(TAG, "VoLTE, readRemindingDialogSettingValue retValue=" + retValue);
        return retValue;
    }

    /**
     * Writes to the key chosen by mDialogMode; with DIALOG_MODE_UNKNOWN nothing is written.
     */
    private void writeRemindingDialogSettingValue(boolean value) {
        SharedPreferences prefs = ContactsUtils
        .getDefaultSharedPreferencesMultiProcessMode(getActivity());
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                Log.d(TAG, "VoLTE, writeRemindingDialogSettingValue VIDEO_CALLING_KEY value=" + value);
                if (mDialogMode == HINT_MOBILE_DATA_MODE) {
                    editor.putBoolean(HINT_MOBILE_DATA_IS_OFF, value);
                    editor.apply();
                } else if (mDialogMode == HINT_ADVANCE_CALL_MODE) {
                    editor.putBoolean(HINT_ADVANCE_CALL_IS_OFF, value);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Also resets mDialogMode, so checkbox writes after this point are ignored.
     */
    public void dismissDialog() {
        if (mVoLTEHintDialogForUser != null) {
            mVoLTEHintDialogForUser.dismiss();
            mVoLTEHintDialogForUser = null;
        }
        mDialogMode = DIALOG_MODE_UNKNOWN;
    }

    /**
     * Re-reads the current video setting and passes it to the settings activity. A RESULT_OK from
     * that activity flips the setting in onActivityResult, so the activity acts as a confirmation.
     * If the read fails, the cached value is sent; if the service is not connected, nothing opens.
     */
    private void launchVoLTEVideoDialog() {
        if (mVolteService == null) {
            Log.e(TAG, "VoLTE, service is not connected");
        } else {
            try {
                isVolteVideoEnabled = mVolteService.isVTCallingEnabled();
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException", e);
            }

            Intent intent = new Intent("com.htc.contacts.action.modify_vt_setting_info");
            intent.putExtra("video_setting_on", isVolteVideoEnabled);
            startActivityForResult(intent, REQUEST_VIDEO_CALL_SETTING);
        }
    }

    @Override
    protected Intent getEditIntent() {
        if (DEBUG) Log.d(TAG, "getEditIntent mProfileLookupUri: " + mProfileLookupUri);
        return mProfileLookupUri != null ? new Intent(Intent.ACTION_EDIT, mProfileLookupUri) : null;
    }

    /**
     * Turns the per-kind lists into mSections in this order: photo header, duplicate removal, the
     * communication section, the VoLTE row, the information section, all information rows, then
     * internet accounts and the three status sections. Each section title becomes a label row once
     * the list has a header view, and goes through addSeparatorHeader otherwise.
     */
    private void addAndMergeAllEntries() {
        if (!mIsForegroundActivity) {
            Activity a = getActivity();
            if (a != null && a.isFinishing()) {
                return;
            }
        }

        if (showProfilePhotoView() && mContactPhotoHeaderView!=null) {
            addHeaderView(mContactPhotoHeaderView);
        }

        // Duplicates are removed before counting, so the section decisions below see the final
        // rows.
        DeDuplicatePhoneEntries(mPhoneEntries);
        DeDuplicateMailEntries(mEmailEntries);

        DeDuplicateHtcEventEntries(mEventEntries);

        boolean haveInformationItem = (getInformationEntryCount() > 0);
        boolean haveActionItem = (getActionEntryCount() > 0);

        if (haveActionItem) {
            if (getHeaderViewsCount() > 0) {
                mSections.add(newLabelEntry(getString(R.string.htc_listSeparatorCommunication)));
            } else {
                addSeparatorHeader(R.string.htc_listSeparatorCommunication);
            }
            mSections.add(mShareActionEntry);
            mSections.add(mEditActionEntry);
        }

        // The VoLTE title and row are inserted at the top only when the communication section has
        // already put rows into mSections. An otherwise empty list gets them from
        // setMyProfileDefaultItemsIfNeeded instead.
        if (FeatureUtil.isVzWEABBehavior() && FeatureUtil.isVoLTE_VT_enable() && (mVoLTEVideoEnableEntry != null)) {
            if (mSections.size() > 0) {
                mSections.add(0, newLabelEntry(getString(R.string.volte_video_call_title)));
                mSections.add(1, mVoLTEVideoEnableEntry);
            }
        }

        if (haveInformationItem) {
            if (getHeaderViewsCount() > 0) {
                mSections.add(newLabelEntry(getString(R.string.nn_information)));
            } else {
                addSeparatorHeader(R.string.nn_information);
            }
            if (FeatureUtil.isSupportICEInformation()) {
                mSections.add(mICEInformationEntry);
            }
        }
       
        // The order of these addAll calls is the on-screen order of the information rows.
        if (mSections != null) {
            mSections.addAll(mPhoneEntries);
            mSections.addAll(mEmailEntries);
            mSections.addAll(mSipAddressEntries);
            mSections.addAll(mEventEntries);
            mSections.addAll(mPostalEntries);
            mSections.addAll(mOtherEntries);
            mSections.addAll(mOrganizationEntries);
            mSections.addAll(mNoteEntries);
            mSections.addAll(mImEntries);
            mSections.addAll(mNicknameEntries);
            mSections.addAll(mWebsiteEntries);

            boolean haveSocialNetworkItem = (getInternetAccountEntryCount() > 0);
            if (haveSocialNetworkItem) {
                if (getHeaderViewsCount() > 0) {
                    mSections.add(newLabelEntry(getString(R.string.htc_listSeparator_socialnetwork)));
                } else {
                    addSeparatorHeader(R.string.htc_listSeparator_socialnetwork);
                }
            }

            mSections.addAll(mInterAccount);

            // Converts raw millisecond timestamps in the status rows to relative text before the
            // rows are added. The converted text is no longer digits only, so a second call leaves
            // it unchanged.
            transferSocialNetworkStatusEntryTimeString();

            if (mFacebookStatusEntry != null) {
                if (getHeaderViewsCount() > 0) {
                    mSections.add(newLabelEntry(getString(R.string.nn_facebook)));
                } else {
                    addSeparatorHeader(R.string.nn_facebook);
                }
                mSections.add(mFacebookStatusEntry);
            }

            if (mTwitterStatusEntry != null) {
                if (getHeaderViewsCount() > 0) {
                    mSections.add(newLabelEntry(getString(R.string.contact_type_twitter)));
                } else {
                    addSeparatorHeader(R.string.contact_type_twitter);
                }
                mSections.add(mTwitterStatusEntry);
            }

            if (mPlurkStatusEntry != null) {
                if (getHeaderViewsCount() > 0) {
                    mSections.add(newLabelEntry(getString(R.string.contact_type_plurk)));
                } else {
                    addSeparatorHeader(R.string.contact_type_plurk);
                }
                mSections.add(mPlurkStatusEntry);
            }
        }
    }

    /**
     * Clears only the per-kind lists; the status, action, VoLTE and ICE rows are fields that
     * buildEntries or the callers replace.
     */
    private void removeAllEntries() {
        mPhoneEntries.clear();
        mEmailEntries.clear();
        mImEntries.clear();
        mPostalEntries.clear();
        mOtherEntries.clear();
        mEventEntries.clear();
        mInterAccount.clear();
        mOrganizationEntries.clear();
        mNoteEntries.clear();
        mNicknameEntries.clear();
        mWebsiteEntries.clear();
        mSipAddressEntries.clear();
    }

    private int getActionEntryCount() {
        int result = 0;
        if (mShareActionEntry != null) {
            ++result;
        }
        if (mEditActionEntry != null) {
            ++result;
        }
        return result;
    }

    /**
     * Counts only the information rows; internet-account rows and status rows are counted
     * separately.
     */
    private int getInformationEntryCount() {
        int result = 0;
        result += safeGetSize(mPhoneEntries);
        result += safeGetSize(mEmailEntries);
        result += safeGetSize(mPostalEntries);
        result += safeGetSize(mOtherEntries);
        result += safeGetSize(mEventEntries);
        result += safeGetSize(mOrganizationEntries);
        result += safeGetSize(mNoteEntries);
        result += safeGetSize(mImEntries);
        result += safeGetSize(mNicknameEntries);
        result += safeGetSize(mWebsiteEntries);
        result += safeGetSize(mSipAddressEntries);
        return result;
    }

    /**
     * One for each status row that the social task published.
     */
    private int getSocialNetworkEntryCount() {
        int result = 0;
        result += mFacebookStatusEntry == null ? 0 : 1;
        result += mTwitterStatusEntry == null ? 0 : 1;
        result += mPlurkStatusEntry == null ? 0 : 1;
        return result;
    }

    private int getInternetAccountEntryCount() {
        int result = 0;
        result += safeGetSize(mInterAccount);
        return result;
    }
    private int safeGetSize(List<ViewEntry> list) {
        return list != null ? list.size() : 0;
    }

    /**
     * Rebuilds the whole list on the UI thread from the current mEntities and status rows. It is
     * skipped once the view is destroyed, or while the fragment is in the background and the
     * activity is finishing.
     */
    @Override
    protected void dataChanged() {
        boolean skip = false;
        if (!IsForeground()) {
            Activity a = getActivity();
            if (a != null && a.isFinishing()) {
                skip = true;
            }
        }

        if (destroy) {
            skip = true;
        }

        if (DEBUG) Log.w(TAG, "dataChanged skip: " + skip);

        if (!skip) {
            if( mContactPhotoHeaderView != null ) {
                mList.removeHeaderView(mContactPhotoHeaderView);
            }

            // The list is hidden while the headers and adapter are swapped. resetList detaches the
            // old adapter and headers, so addAndMergeAllEntries can add the new header before
            // setList attaches the adapter again.
            if (mList != null) {
                mList.setVisibility(View.GONE);
            }

            resetList();
            removeAllEntries();
            buildEntries();
            addAndMergeAllEntries();
            setMyProfileDefaultItemsIfNeeded();
            setList();

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }

            if (mList != null) {
                mList.setVisibility(View.VISIBLE);
            }

            // A deferred photo result is replayed only after a fresh photo query has refreshed
            // updatePhotoIDs, which the save needs.
            if (null != mDelayActivityResultAction) {
                new QueryProfilePhotoTask(this, true).execute(mlMyContactCardContactId);
            }
        }
    }

    /**
     * Reads getEditIntent at click time, so the default edit row works even if it was built before
     * the lookup URI existed.
     */
    protected void defaultItemAction(View v) {
        Intent intent = getEditIntent();
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Fills an otherwise empty list with the VoLTE row, a hint row, import and edit rows and the
     * ICE row, and hides the share menu item. Because onCreateOptionsMenu reads the flag, a menu
     * created later also starts with that item hidden.
     */
    protected void setMyProfileDefaultItemsIfNeeded() {
        if (mSections != null && mSections.size() == 0) {
            if (FeatureUtil.isVzWEABBehavior() && FeatureUtil.isVoLTE_VT_enable() && mVoLTEVideoEnableEntry != null) {
                mSections.add(newLabelEntry(getString(R.string.volte_video_call_title)));
                mSections.add(mVoLTEVideoEnableEntry);
            }
            mSections.add(newHintEntry());
            mSections.add(newImportEntry());
            mSections.add(newEditEntry());
            mShowSendMyContactCardMenuItem = false;
            if (mSendMyContactCardMenuItem != null) {
                mSendMyContactCardMenuItem.setVisible(mShowSendMyContactCardMenuItem);
            }

            if (FeatureUtil.isSupportICEInformation()) {
                mSections.add(mICEInformationEntry);
            }
        }
    }

    private ViewEntry newHintEntry() {
        ViewEntry entry = new ViewEntry();
        entry.kind = 90;
        entry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
        entry.text1 = getResources().getString(R.string.htc_empyt_my_contact_default_item_hint);
        entry.enabled = false;
        return entry;
    }

    /**
     * The checkbox state comes from the cached isVolteVideoEnabled. When the service is not
     * connected yet, the flag asks onServiceConnected to refresh the adapter once the real value
     * is known.
     */
    private ViewEntry newVoLTEVideoEntry() {
        ViewEntry entry = new ViewEntry();
        entry.kind = 100;
        entry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
        entry.text1 = getResources().getString(R.string.volte_video_calling);

        if (mVolteService == null) {
            mVoLTE_refreshcontent_after_service_connected = true;
        }

        Log.v(TAG, "VoLTE, isVolteVideoEnabled: " + isVolteVideoEnabled);
        entry.toCheckVolteCheckBox = isVolteVideoEnabled;

        return entry;
    }
    
    /**
     * The import row starts the contact picker directly.
     */
    private ViewEntry newImportEntry() {
        ViewEntry entry = new ViewEntry();
        entry.kind = 91;
        entry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
        entry.text1 = getResources().getString(R.string.htc_empyt_my_contact_default_item_import);

        entry.action = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                importContact();
            }
        };
        return entry;
    }

    /**
     * The intent captured here may be null if the lookup URI is not resolved yet; the click action
     * re-reads it through defaultItemAction.
     */
    private ViewEntry newEditEntry() {
        ViewEntry entry = new ViewEntry();
        entry.kind = 92;
        entry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
        entry.text1 = getResources().getString(R.string.htc_empyt_my_contact_default_item_edit);
        entry.intent = getEditIntent();
        entry.action = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultItemAction(v);
            }
        };

        return entry;
    }

    /**
     * The share intent is built now and is null without a valid profile id; onListItemClick then
     * falls through to the base class.
     */
    private ViewEntry newShareActionEntry() {
        ViewEntry entry = new ViewEntry();
        entry.kind = 93;
        entry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
        entry.leftIconId = ResourcesUtils.ActionIcon.getActionShareIcon();
        entry.text1 = getResources().getString(R.string.htc_my_contact_default_item_share);
        entry.intent = getShareIntent();
        return entry;
    }

    private ViewEntry newEditActionEntry() {
        ViewEntry entry = new ViewEntry();
        entry.kind = 94;
        entry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
        entry.leftIconId = ResourcesUtils.ActionIcon.getActionEditIcon();
        entry.text1 = getResources().getString(R.string.htc_my_contact_default_item_edit);
        entry.intent = getEditIntent();

        return entry;
    }

    /**
     * Scans every data row for the login mimetypes and records the user id from DATA1; with
     * several rows of one kind, the last one wins. It only sets flags to true, never back to
     * false.
     */
    private void isSocialNetworkLogin() {
        if (mEntities != null) {
            for (Entity entity : mEntities) {
                for (NamedContentValues subValue : entity.getSubValues()) {
                    final ContentValues entryValues = subValue.values;
                    String mimetype = entryValues.getAsString(Data.MIMETYPE);
                    if (mimetype != null) {
                        if ("com.htc.socialnetwork.facebook/login".equals(mimetype) || "com.facebook.auth.login/login".equals(mimetype)) {
                            mFacebookLogin = true;
                            msFacebookUserId = entryValues.getAsString(Data.DATA1);
                        } else if ("com.htc.socialnetwork.flickr/login".equals(mimetype)) {
                            // Flickr login has no status entry
                        } else if ("com.twitter.android.auth.login/login".equals(mimetype)) {
                            mTwitterLogin = true;
                            msTwitterUserId = entryValues.getAsString(Data.DATA1);
                        } else if ("com.htc.socialnetwork.plurk/login".equals(mimetype)) {
                            mPlurkLogin = true;
                            msPlurkUserId = entryValues.getAsString(Data.DATA1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Photo choices for the chooser dialog. rawContactPhoto, rawContactPhoto_Id, displayType and
     * rawContactPhotoReadOnlyAccountType are parallel lists that grow together. The profile's own
     * photo, or a null placeholder, sits at index 0, with read-only network photos after it.
     * displayName is filled separately and may be shorter. contactPhoto_id is the contact's
     * current photo, used to pre-check a choice.
     */
    private static class QueryProfilePhotoResult {
        long contactId = -1;
        long contactPhoto_id = 0;
        long rawContact_id = -1;
        ArrayList<String> displayType = new ArrayList<String>();
        ArrayList<String> displayName = new ArrayList<String>();
        ArrayList<Bitmap> rawContactPhoto = new ArrayList<Bitmap>();
        ArrayList<Long> rawContactPhoto_Id = new ArrayList<Long>();
        ArrayList<Boolean> rawContactPhotoReadOnlyAccountType = new ArrayList<Boolean>();

        Long googlePlusRawContact_Id = null;
        String googlePlusDisplayType = null;
        Bitmap googlePlusRawContactPhoto = null;
        Long googlePlusRawContactPhoto_Id = null;
    }

    /**
     * Posted to the UI thread by the binder callbacks. It holds the fragment weakly and rebuilds
     * only if the fragment still exists and is attached.
     */
    public static class ForceReBuildEntryExecution implements Runnable {
        WeakReference<HtcViewMyContactCardFragment> mFragmentRef;
        public ForceReBuildEntryExecution(HtcViewMyContactCardFragment f) {
            mFragmentRef = new WeakReference<HtcViewMyContactCardFragment>(f);
        }
        @Override
        public void run() {
            HtcViewMyContactCardFragment fragment = mFragmentRef.get();
            if( fragment != null && !fragment.isDetached()  ) {
                fragment.dataChanged();
            } else  {
                Log.d(TAG, "VoLTE, fragment has been released, ignore ForceReBuildEntry ");
            }
        }
    }

    /**
     * Runs on a binder thread. It stores the line-1 video capability in the shared static flag
     * and, if the activity is still running, posts a rebuild to the UI thread; the extended and
     * capability callbacks are ignored.
     */
    public static class AvailabilityFetchCallback extends ISipPresenceQueryCallback.Stub {
        WeakReference<HtcViewMyContactCardFragment> mFragmentRef;
        public AvailabilityFetchCallback(HtcViewMyContactCardFragment f) {
            mFragmentRef = new WeakReference<HtcViewMyContactCardFragment>(f);
        }
        @Override
        public void onAvailabilityResult(int resultCode, boolean isVideoCallAvailable, String phoneNumber)
                throws RemoteException {
            Log.d(TAG, "VoLTE, onAvailabilityResult,isVideoCallAvailable=" + isVideoCallAvailable);
            HtcViewMyContactCardFragment fragment = mFragmentRef.get();
            if( fragment != null && !fragment.isDetached()  ) {
                Log.d(TAG, "VoLTE, onAvailabilityResult");
                mIsSIMNumberVideoCallCapable = isVideoCallAvailable;

                Activity activity = fragment.getActivity();
                if( activity != null && !activity.isFinishing() )
                    activity.runOnUiThread(new ForceReBuildEntryExecution(fragment));
            } else  {
                Log.d(TAG, "VoLTE, fragment has been released, ignore availablity response");
            }
        }

        @Override
        public void onAvailabilityResultExt(int resultCode,
                boolean video_call_availability, boolean audio_call_availability,
                String phoneNumberOrSipUri) {
        }

        @Override
        public void onCapabilityResult(int resultCode, String[] uris,
                String[] videoCapabilities, String[] audioCapabilities) {
        }
        public void clearFragmentReference() {
            mFragmentRef.clear();
        }
    }

    /**
     * Moves the blocking query-service calls off the UI thread, holding the fragment weakly.
     */
    private static class UpdateVoLTEThread extends Thread {
        boolean mIsRefresh = false;   
        WeakReference<HtcViewMyContactCardFragment> fragmentRef;

        public UpdateVoLTEThread(HtcViewMyContactCardFragment ref, boolean isRefresh) {
            fragmentRef = new WeakReference<HtcViewMyContactCardFragment>(ref);
            mIsRefresh = isRefresh;
        }

        @Override
        public void run()
        {
            fragmentRef.get().updateVoLTEContacts(mIsRefresh);
        }
    }

    /**
     * Works in two modes. Without the 2016 UI it queries only the line-1 number and reports
     * through the callback that matches isATTEABBehavior. With it, it queries every phone number
     * of the profile and passes a null callback, so no result comes back through this call.
     * isRefresh selects the cache-bypassing variants.
     */
    public void updateVoLTEContacts(boolean isRefresh) {
        if (!FeatureUtil.supportVzW2016VoLTEUI()) {

            TelephonyManager telManager = (TelephonyManager) mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
            String line1Number = (null != telManager) ? telManager.getLine1Number() : null;
            // Without a line-1 number there is nothing to query.
            if( line1Number == null) {
                Log.e(TAG, "getLine1Number == null, no query");
                return;
            }

            if( mVolteQueryService != null ) {
                try {
                    if (!FeatureUtil.isATTEABBehavior()) {
                        if (isRefresh)
                            mVolteQueryService.fetchVideoCallAvailabilityIgnoreCache(line1Number, mVoLTEFetchCallback);
                        else
                            mVolteQueryService.fetchVideoCallAvailability(line1Number, mVoLTEFetchCallback);
                    } else {
                        if( isRefresh )
                            mVolteQueryService.queryVideoAndIPMECapability(line1Number, mRCSCallback, true);
                        else
                            mVolteQueryService.queryVideoAndIPMECapability(line1Number, mRCSCallback, false);
                    }
                } catch (RemoteException e) {
                    Log.d(TAG, "VoLTE, RemoteException while calling VoLTE service API" ,e);
                } catch (NullPointerException e) {
                    Log.e(TAG, "VoLTE startQuery nullpointer exception", e);
                }
            } 
        }
        else {
            // VzW 2016 VoLTE UI.
            final ISipPresenceQueryService queryService = mVolteQueryService;
            // The service is copied to a local variable, so a disconnect that nulls the field
            // cannot change it during the loop.
            if (queryService == null) {
                Log.e(TAG, "VoLTE, query service is not connected, no query");
                return;
            }
            // Reads NUMBER from the profile's data rows, filtered to the phone mimetype. A
            // RemoteException ends the loop for the remaining numbers, and the cursor is closed in
            // every case.
            Uri myprofileDataUri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
            Cursor cursor = mAppContext.getContentResolver().query(myprofileDataUri, new String[]{Phone.NUMBER},
                    Data.MIMETYPE + " = '" + Phone.CONTENT_ITEM_TYPE + "'", null, null);

            if (null != cursor) {
                try {
                    while (cursor.moveToNext()) {
                        String number = cursor.getString(0);
                        if (isRefresh)
                            queryService.fetchVideoCallAvailabilityIgnoreCache(number, null);
                        else
                            queryService.fetchVideoCallAvailability(number, null);
                    }
                } catch (RemoteException e) {
                    Log.d( TAG, "VoLTE, RemoteException while calling VoLTE service API", e );
                } finally {
                    cursor.close();
                }
            }
        }
    }


    /**
     * Reads the profile entities again in the background to offer photo choices. onPreExecute
     * marks the query as running, and doInBackground also rewrites updatePhotoIDs on the fragment.
     * onPostExecute either shows the chooser or, when the task was built with runDelayAction,
     * replays a deferred activity result.
     */
    private static class QueryProfilePhotoTask extends
    WeakAsyncTask<Long, Void, QueryProfilePhotoResult, HtcViewMyContactCardFragment> {
        boolean mRunDelayAction = false;
        public QueryProfilePhotoTask(HtcViewMyContactCardFragment target) {
            super(target);
        }

        public QueryProfilePhotoTask(HtcViewMyContactCardFragment target, boolean runDelayAction) {
            super(target);
            mRunDelayAction = runDelayAction;
        }

        @Override
        protected void onPreExecute(HtcViewMyContactCardFragment target) {
            super.onPreExecute(target);

            if (target != null) {
                target.setQueryProfilePhotoTaskDone(false);
            }
        }

        @Override
        protected QueryProfilePhotoResult doInBackground(
                HtcViewMyContactCardFragment target, Long... params) {
            QueryProfilePhotoResult result = null;

            if (target == null) {
                return result;
            }

            long contactId = params[0];
            final ArrayList<Entity> entities = cProfileUtils.queryProfileEntities(target.getActivity(), contactId);
            if (null != entities && !entities.isEmpty()) {
                result = new QueryProfilePhotoResult();

                result.contactId = contactId;
                if (DEBUG) Log.d(TAG, "doInBackground of QueryProfilePhotoTask\u3000result.contactId: " + result.contactId);

                final int size = entities.size();
                if (DEBUG) Log.d(TAG, "doInBackground of QueryProfilePhotoTask\u3000size: " + size);
                AccountTypeManager sources = AccountTypeManager.getInstance(target.getActivity());
                for (int i = 0; i < size; i++) {
                    Entity e = entities.get(i);
                    if (e != null) {
                        final ContentValues values = e.getEntityValues();
                        String accountType = values.getAsString(RawContacts.ACCOUNT_TYPE);
                        String dataSet = values.getAsString(RawContacts.DATA_SET);
                        boolean profile = false;
                        boolean googlePlus = false;
                        // A raw contact with neither account type nor data set is the local
                        // profile. One specific pair of account type and data set is treated as a
                        // separate photo source with its own chooser row; every other raw contact
                        // is skipped.
                        if (accountType == null && dataSet == null) {
                            profile = true;
                        } else if ("com.google".equals(accountType)
                                && "plus".equals(dataSet)) {
                            googlePlus = true;
                        }

                        if (profile || googlePlus) {
                            if (DEBUG) Log.d(TAG, "doInBackground of QueryProfilePhotoTask profile: " + profile + ", googlePlus: " + googlePlus);
                            long rawContactId = values.getAsLong(RawContacts._ID);

                            if (DEBUG) Log.d(TAG, "doInBackground of QueryProfilePhotoTask rawContactId: " + rawContactId);

                            if (profile)
                                result.rawContact_id = rawContactId;
                            else if (googlePlus)
                                result.googlePlusRawContact_Id = rawContactId;

                            // For the separate source, the last photo row found wins, and its
                            // label comes from the account type's display label.
                            if (googlePlus) {
                                final AccountType source = sources.getAccountType(accountType, dataSet);
                                final CharSequence csDisplayLabel = source
                                        .getDisplayLabel(target.getActivity());

                                if (DEBUG) Log.d(TAG, "doInBackground of QueryProfilePhotoTask csDisplayLabel: " + csDisplayLabel);

                                result.googlePlusDisplayType = csDisplayLabel.toString();

                                for (NamedContentValues ncv : e.getSubValues()) {
                                    if (ncv != null) {
                                        ContentValues cv = ncv.values;

                                        if (cv != null && cv.containsKey(Data.MIMETYPE)) {
                                            if (Photo.CONTENT_ITEM_TYPE.equals(cv.get(Data.MIMETYPE))) {
                                                long lPhotoId = cv.getAsLong(Data._ID);
                                                Bitmap bmPhoto = com.htc.contacts.util.PhotoUtils.loadThumbnail(target.getActivity().getContentResolver(), lPhotoId);

                                                if (DEBUG) Log.d(TAG, "doInBackground of QueryProfilePhotoTask lPhotoId: " + lPhotoId);

                                                result.googlePlusRawContactPhoto = bmPhoto;
                                                result.googlePlusRawContactPhoto_Id = lPhotoId;
                                            }
                                        }
                                    }
                                }

                            } else {
                                final ArrayList<NamedContentValues> subValues = e.getSubValues();
                                boolean hasProfilePhoto = false;
                                final ArrayList<Long> profilePhotoIDs = new ArrayList<Long>(8);

                                for (NamedContentValues ncv : subValues) {
                                    if (ncv != null) {
                                        ContentValues cv = ncv.values;

                                        if (cv != null && cv.containsKey(Data.MIMETYPE) && Photo.CONTENT_ITEM_TYPE.equals(cv.get(Data.MIMETYPE))) {
                                            long lPhotoId = cv.getAsLong(Data._ID);
                                            Bitmap bmPhoto = com.htc.contacts.util.PhotoUtils.loadThumbnail(target.getActivity().getContentResolver(), lPhotoId);

                                            if (DEBUG) Log.d(TAG, "doInBackground of QueryProfilePhotoTask lPhotoId: " + lPhotoId);

                                            // data7 tells the photo's origin. Null or 0 is the
                                            // profile's own photo, inserted at index 0. Values 1,
                                            // 3 and 4 append a read-only photo with the matching
                                            // status label, and any other value adds nothing.
                                            Long LType = cv.getAsLong("data7");
                                            if( LType != null && 0 != LType ) {
                                                long lType = LType;
                                                if (1 == lType) {
                                                    result.rawContactPhoto.add(bmPhoto);
                                                    result.rawContactPhoto_Id.add(lPhotoId);
                                                    result.displayType.add(target.getString(R.string.nn_facebook));
                                                    result.rawContactPhotoReadOnlyAccountType.add(true);
                                                } else if (3 == lType) {
                                                    result.rawContactPhoto.add(bmPhoto);
                                                    result.rawContactPhoto_Id.add(lPhotoId);
                                                    result.displayType.add(target.getString(R.string.contact_type_twitter));
                                                    result.rawContactPhotoReadOnlyAccountType.add(true);
                                                } else if (4 == lType) {
                                                    result.rawContactPhoto.add(bmPhoto);
                                                    result.rawContactPhoto_Id.add(lPhotoId);
                                                    result.displayType.add(target.getString(R.string.contact_type_plurk));
                                                    result.rawContactPhotoReadOnlyAccountType.add(true);
                                                }
                                            } else {
                                                hasProfilePhoto = true;
                                                // Each own photo is inserted at index 0, so with
                                                // several own photos the last one read comes first.
                                                result.rawContactPhoto.add(0, bmPhoto);
                                                result.rawContactPhoto_Id.add(0, lPhotoId);
                                                result.displayType.add(0, target.getString(R.string.nn_my_profile));
                                                result.rawContactPhotoReadOnlyAccountType.add(0, false);
                                                profilePhotoIDs.add(lPhotoId);
                                            }
                                        } else if (cv != null && cv.containsKey(Data.MIMETYPE) && StructuredName.CONTENT_ITEM_TYPE.equals(cv.get(Data.MIMETYPE))) {
                                            String display_name = cv.getAsString(StructuredName.DISPLAY_NAME);

                                            result.displayName.add(display_name);
                                        }
                                    }
                                }

                                // Without an own photo, a null placeholder keeps index 0 for the
                                // profile, so the chooser still has a profile row.
                                if (hasProfilePhoto == false) {
                                    result.rawContactPhoto.add(0, null);
                                    result.rawContactPhoto_Id.add(0, null);
                                    result.displayType.add(0, target.getString(R.string.nn_my_profile));
                                    result.rawContactPhotoReadOnlyAccountType.add(0, false);
                                    profilePhotoIDs.add(null);
                                }

                                // Copies the own photo ids into updatePhotoIDs, with -1 for the
                                // null placeholder. For example, own photos 42 then 57 give {42,
                                // 57}, and no own photo gives {-1}.
                                target.updatePhotoIDs = new long[profilePhotoIDs.size()];
                                int k = profilePhotoIDs.size();

                                for (int j = 0; j < k; j++) {
                                    final Long id = profilePhotoIDs.get(j);

                                    if (id == null)
                                        target.updatePhotoIDs[j] = -1;
                                    else
                                        target.updatePhotoIDs[j] = id;
                                }
                            }
                        }
                    }
                }

                // The contact's current PHOTO_ID, from the first row of its data directory,
                // decides which choice is pre-checked; it stays 0 when no row comes back.
                Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, result.contactId);
                uri = Uri.withAppendedPath(uri, Contacts.Data.CONTENT_DIRECTORY);

                String[] projection = new String[] { Contacts.PHOTO_ID };
                Cursor cursor = target.getActivity().getContentResolver().query(uri, projection, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        result.contactPhoto_id = cursor.getLong(0);
                    }
                    cursor.close();
                }

                if (DEBUG) Log.d(TAG, "doInBackground of QueryProfilePhotoTask\u3000result.contactPhoto_id: " + result.contactPhoto_id);
            } else {
                Log.w(TAG, "doInBackground of QueryProfilePhotoTask null == mentities|| entities.isEmpty()");
            }

            return result;
        }

        @Override
        protected void onPostExecute(HtcViewMyContactCardFragment target, QueryProfilePhotoResult result) {
            super.onPostExecute(target, result);

            if (target != null) {
                target.setQueryProfilePhotoTaskDone(true);
                target.dismissqueryContactPhotoProgress();

                // The chooser is shown only for an interactive query; a replay query skips it and
                // runs the deferred action instead.
                if (target.isAdded() && target.mIsForegroundActivity && !mRunDelayAction) {
                    target.selectContactPhoto(result);
                }

                if (mRunDelayAction) {
                    target.executeDelayActivityResultAction();
                }
            }
        }
    }

    /**
     * Builds the photo chooser: gallery (11), camera (12), an optional cloud source (19), one row
     * per found photo (10) carrying its index into the parallel lists, the separate-source photo
     * (18), and remove (15) when some non-read-only photo exists. The chosen type and index go to
     * handleSelectPhoto. A null result shows nothing.
     */
    private void selectContactPhoto(QueryProfilePhotoResult photoResult) {
        boolean hasEditablePhoto = false;

        if (photoResult != null) {
        ArrayList<SelectContactPhotoAdapter.Entry> entries = new ArrayList<SelectContactPhotoAdapter.Entry>();

        entries.add(new SelectContactPhotoAdapter.Entry(11, ContactsUtils.obtainAlbumTitle(mAppContext), BitmapFactory.decodeResource(getResources(), ResourcesUtils.IndicatorIcon.ContextMenuIcon.getGalleryIcon()), -1, true));
            entries.add(new SelectContactPhotoAdapter.Entry(12, ContactsUtils.obtainCameraTitle(mAppContext), BitmapFactory.decodeResource(getResources(), ResourcesUtils.IndicatorIcon.ContextMenuIcon.getCameraIcon()), -1, true));
            if( FeatureUtil.isVzWCloudappEnabled() ) {
                Bitmap VzWCloudBitmap = ResourcesUtils.getVzWCloudIconFromCloudApp(mAppContext);
                if( VzWCloudBitmap != null )
                    entries.add(new SelectContactPhotoAdapter.Entry(19, getString(R.string.VzW_cloud_contacts), VzWCloudBitmap, -1, true));
            }

            long selectPhotoDataId = 0;

            final int size = photoResult.rawContactPhoto.size();
        for (int i = 0; i < size; i++) {
            boolean checked = false;

                // Only the first photo whose id equals the current contact photo is pre-checked.
                // For example, with contactPhoto_id 57 and ids {null, 57, 60}, index 1 is checked
                // and the null and 60 rows are not.
                if (0 >= selectPhotoDataId) {
                
                Long photoDataId = photoResult.rawContactPhoto_Id.get(i);

                if( null != photoDataId && 0 < photoDataId ) {
                    if (photoDataId.longValue() == photoResult.contactPhoto_id) {
                        selectPhotoDataId = photoDataId.longValue();
                        checked = true;
                    }
                }
                }
                Bitmap b = photoResult.rawContactPhoto.get(i);
                String displayName = null;
                if( i < photoResult.displayName.size() )
                    displayName = photoResult.displayName.get(i);
                entries.add(new SelectContactPhotoAdapter.Entry(10,photoResult.displayType.get(i), b, displayName, i, checked, false));

                // Remove is offered only when a photo exists that does not come from a read-only
                // network.
                if (!hasEditablePhoto && b != null && !photoResult.rawContactPhotoReadOnlyAccountType.get(i)) {
                    hasEditablePhoto = true;
                }
            }

            // The separate-source photo is listed only when it has a bitmap, a profile-range data
            // id and a label.
            if (photoResult != null && 
            photoResult.googlePlusRawContactPhoto_Id != null && 
            photoResult.googlePlusRawContactPhoto != null && 
            ContactsContract.isProfileId(photoResult.googlePlusRawContactPhoto_Id) && 
            !TextUtils.isEmpty(photoResult.googlePlusDisplayType)) {
                boolean checked = false;

                if (photoResult.googlePlusRawContactPhoto_Id.longValue() == photoResult.contactPhoto_id) {
				checked = true;
			}

                entries.add(new SelectContactPhotoAdapter.Entry(18, photoResult.googlePlusDisplayType, photoResult.googlePlusRawContactPhoto, null, -1, checked, false));
			}

            if (hasEditablePhoto) {
                entries.add(new SelectContactPhotoAdapter.Entry(15, getResources().getText(R.string.remove_photo).toString(), BitmapFactory.decodeResource(getResources(), ResourcesUtils.IndicatorIcon.ContextMenuIcon.getRemoveIcon()), -1, true));
			}

            SelectContactPhotoAdapter scpAdapter = new SelectContactPhotoAdapter(getActivity(), entries, true);
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity())
            .setTitle(R.string.htc_select_contact_photo_title)            
            .setNegativeButton(R.string.va_cancel, null);

        // Marks the tapped row as the only checked one among the adapter's entries, then
        // dispatches it and dismisses the dialog.
        DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    if (DEBUG) Log.d(TAG, "onClick of selectContactPhoto which: " + which);

                    ListView lv = null;

                    if (dialog instanceof HtcAlertDialog) {
                        lv = ((HtcAlertDialog) dialog).getListView();
                    }

                    if (lv != null) {
                        int i = 0;
                        int size = 0;

                        if (lv != null) {
                            size = lv.getCount();
                        }

                        for (; i < size; ++i) {
                        SelectContactPhotoAdapter.Entry e = (SelectContactPhotoAdapter.Entry) lv.getItemAtPosition(i);

                        if (i != which) {
                            e.checked = false;
                        } else {
                            e.checked = true;
                        }

					}

                    final SelectContactPhotoAdapter.Entry e = (SelectContactPhotoAdapter.Entry) lv.getItemAtPosition(which);

                    handleSelectPhoto(photoResult, e.nType, e.nIndexOfType);
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };

        builder.setSingleChoiceItems(scpAdapter, 0, ocl);

        HtcAlertDialog selectAccountPhotoDialog = builder.create();
            if (selectAccountPhotoDialog != null) {
                selectAccountPhotoDialog.show();
                manageDialog(selectAccountPhotoDialog);
            }
        }
    }

    /**
     * Acts on the chooser's type code. Photo rows, the separate source and remove build provider
     * operations through LinkUtils and send them to ContactCardPhotoService. Gallery, camera and
     * cloud start activities whose results come back in onActivityResult.
     */
    private void handleSelectPhoto(QueryProfilePhotoResult photoResult, int type, int index) {
        if (DEBUG) Log.d(TAG, "handleSelectPhoto type: " + type);

        if (DEBUG) Log.d(TAG, "handleSelectPhoto index: " + index);

        Activity thisActivity = getActivity();

        if (thisActivity == null) {
            return;
        }
        
        long contactId = photoResult.contactId;

        // 10: account photo, 15: remove photo, 18: Google+ photo
        if (10 == type || 15 == type || 18 == type) {
            ArrayList<ContentProviderOperation> operations = Lists.newArrayList();

            if (18 == type) {
                    LinkUtils.updateContactPhoto(thisActivity, photoResult.googlePlusRawContactPhoto_Id, contactId, operations);
            } else if (10 == type) {
                    // A null placeholder id becomes 0, which is also what remove passes, clearing
                    // the contact photo.
                    Long photoId = photoResult.rawContactPhoto_Id.get(index);

                    LinkUtils.updateContactPhoto(thisActivity, (null != photoId) ? photoId.longValue() : 0, contactId, operations);
			} else {

                    // Remove deletes every editable photo data row with a positive id, then sets
                    // the contact photo to 0 in the same batch.
                    final int size = photoResult.rawContactPhoto.size();
				for (int i = 0; i < size; i++) {
                        if (!photoResult.rawContactPhotoReadOnlyAccountType.get(i)) {

                            Long photoId = photoResult.rawContactPhoto_Id.get(i);

                            if( photoId != null && 0 < photoId ) {
                                Uri deleteUri = ContentUris.withAppendedId(Data.CONTENT_URI, photoResult.rawContactPhoto_Id.get(i));
                                ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(deleteUri);
                                operations.add(builder.build());
                            }
						}
					}
				
                    LinkUtils.updateContactPhoto(thisActivity, 0L, contactId, operations);
			}

            if (operations != null && !operations.isEmpty()) {
                    Intent intent = ContactCardPhotoService.createProfileContactCardPhotoServiceIntent(mAppContext, 10, contactId, null, operations, null, mlMyContactCardRawContactId);
                if (intent != null) {
                        getActivity().startService(intent);
                }
            }
		} else if (11 == type) {
			// Gallery
			try {
                // The dedicated gallery returns a bitmap in the "data" extra; the generic picker
                // writes into a new temp URI that later goes through the crop step.
                if (ContactsUtils.isHtcGalleryExistAndEnable(mAppContext)) {
                        startActivityForResult(ContactsUtils.getHtcPhotoPickIntent(), REQUEST_CODE_CROP_ITEM_REQ);
				} else {
                        mTempPhotoUri = ContactPhotoUtils.generateTempImageUri(mAppContext);
                        Intent intentGallery = ContactsUtils.PhotoSelectionUtils.getPhotoPickIntent(mTempPhotoUri);
					
                        startActivityForResult(intentGallery, REQUEST_CODE_PHOTO_PICKED_WITH_DATA);
				}
			} catch (ActivityNotFoundException e) {
				Log.w(TAG, "handleSelectPhoto ActivityNotFoundException", e);
			}
		} else if (12 == type) {
			// Camera
			doPickPhotoCameraAndCheckPermission();
        } else if (19 == type) {
            // Cloud app
            try {
                // A missing cloud app is silently ignored.
                final String cloudAppName = "com.vcast.mediamanager";
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setPackage(cloudAppName);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_PHOTO_GET_CONTENT);
            } catch (ActivityNotFoundException e) {}
        }
    }

    /**
     * The camera writes into a fresh temp URI. The request code chosen decides the result path:
     * the dedicated camera's code reads a bitmap from the result, while the generic code goes
     * through crop.
     */
    private void doPickPhotoCamera() {
        if (DEBUG) {
            Log.d(TAG, "doPickPhotoCamera");
        }

        try {
            mTempPhotoUri = ContactPhotoUtils.generateTempImageUri(mAppContext);
            Intent intent = ContactsUtils.PhotoSelectionUtils.getTakePhotoIntent(mTempPhotoUri);
        if (ContactsUtils.isHtcCameraExist(mAppContext)) {
            intent.putExtra("RequestedFrom", "contacts");
                startActivityForResult(intent, REQUEST_CODE_CAMERA_WITH_DATA_HTC);
        } else {
                startActivityForResult(intent, REQUEST_CODE_CAMERA_WITH_DATA);
        }
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "doPickPhotoCamera ActivityNotFoundException", e);
        }
    }

    /**
     * Without the camera permission it asks for it and returns; onRequestPermissionsResult starts
     * the camera when the permission is granted.
     */
    private void doPickPhotoCameraAndCheckPermission() {
        final Activity activity = getActivity();
        if (activity != null) {
            final int selfPermission = activity.checkSelfPermission(Manifest.permission.CAMERA);
            if (selfPermission != PackageManager.PERMISSION_GRANTED) {
                if (DEBUG) Log.v(TAG, "Permission (" + Manifest.permission.CAMERA + ") Not exist ");
                mPermissionHelper = PermissionHelper.PermissionHelperFactory.getPermissionHelper(2);
                if (mPermissionHelper != null) {
                    mPermissionHelper.checkCandidates(activity, new String[]{Manifest.permission.CAMERA});
                }
                requestPermissions(PermissionsUtils.REQUEST_DYNAMIC_PERMISSION_CAMERA, REQUEST_CAMERA_PERMISSION_CODE);
            } else {
                doPickPhotoCamera();
            }
        }
    }

    /**
     * Saves only when a profile id is loaded; the bitmap arrives in the "data" extra and is saved
     * with type 11.
     */
    private void handleResultFromAlbum(Intent data) {
        if(data != null && ContactsContract.isProfileId(mlMyContactCardContactId)) {
            saveProfileContactCardPhoto((Bitmap) data.getParcelableExtra("data"), 11);
        }
    }

    /**
     * Center-crops to a square of at most 720 px: 640x480 gives 480, 480x900 gives 480, and
     * 1080x1920 stays 720.
     */
    private void handleResultFromCamera(Intent data) {
        if(data != null && ContactsContract.isProfileId(mlMyContactCardContactId)) {
            Bitmap photo = (Bitmap) data.getParcelableExtra("data");

            int photo_size = 720;

            if (photo != null && (photo.getWidth() < photo_size || photo.getHeight() < photo_size)) {
                if (photo.getWidth() >= photo.getHeight()) {
                    photo_size = photo.getHeight();
                } else {
                    photo_size = photo.getWidth();
                }
            }

            photo = PhotoUtils.getScaledCenterCropBitmap(photo, photo_size, photo_size, true);

            saveProfileContactCardPhoto(photo, 12);
        }
    }

	/**
	 * A result with its own URI, such as a picked image, is copied into mTempPhotoUri, and a
	 * failed copy or missing read access ends the flow. Without one, the camera has already
	 * written to mTempPhotoUri. Either way the crop writes to a new cropped URI.
	 */
	private void handleResultFromStandardPhotosCamera(Intent data) {
        Uri uri;

        boolean isWritable = false;

		if (data != null && data.getData() != null) {
            uri = data.getData();
        } else {
            uri = mTempPhotoUri;
            isWritable = true;
        }

        Uri toCrop;

		if (isWritable) {
            toCrop = uri;
        } else {
            toCrop = mTempPhotoUri;

			try {
                if (!ContactPhotoUtils.savePhotoFromUriToUri(mAppContext, uri, toCrop, false)) {
                    return;
                }
            } catch (SecurityException e) {
                Log.d(TAG, "Did not have read-access to uri : " + uri);
                return;
            }
        }

        mCroppedPhotoUri = ContactPhotoUtils.generateTempCroppedImageUri(mAppContext);

        doCropPhoto(toCrop, mCroppedPhotoUri);
    }

    /**
     * Sends a newly acquired photo to a cropping activity, or saves it directly if none exists
     */
    private void doCropPhoto(Uri inputUri, Uri outputUri) {
        // Without a crop handler, the uncropped image is saved straight away and its file deleted;
        // a failed crop start shows a toast.
        Intent intent = ContactsUtils.PhotoSelectionUtils.getCropImageIntent(mAppContext, inputUri, outputUri);

		if (!ContactsUtils.PhotoSelectionUtils.hasIntentHandler(mAppContext, intent)) {
            photoSelected(mAppContext, inputUri);

            mAppContext.getContentResolver().delete(inputUri, null, null);

            return;
        }

		try {
            startActivityForResult(intent, REQUEST_CROP_PHOTO);
        } catch (Exception e) {
            Log.e(TAG, "Cannot crop image", e);
            Toast.makeText(mAppContext, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * Uses the URI the crop returns, or else the requested output URI, saves it, and deletes that
	 * file.
	 */
	private void handleResultFromStandardCrop(Intent data) {
        Uri uri;

		if (data != null && data.getData() != null) {
            uri = data.getData();
        } else {
            uri = mCroppedPhotoUri;
        }

        photoSelected(mAppContext, uri);

        mAppContext.getContentResolver().delete(uri, null, null);
    }

	/**
	 * Decodes the image and saves it with type 11 when a profile id is loaded; a missing file is
	 * only logged.
	 */
	private void photoSelected(Context context, Uri uri) {
        try {
            if(ContactsContract.isProfileId(mlMyContactCardContactId))
                saveProfileContactCardPhoto(ContactPhotoUtils.getBitmapFromUri(context, uri), 11);
        } catch (FileNotFoundException e) {
			Log.w(TAG, "photoSelected e", e);
        }
    }

	/**
	 * Compresses the bitmap and starts ContactCardPhotoService with the save type, the profile ids
	 * and updatePhotoIDs from the last photo query. The type is the chooser code of the source:
	 * 11, 12 or 19.
	 */
	private void saveProfileContactCardPhoto(Bitmap photo, int type) {
        if (photo != null) {
            final byte[] pbyte = ContactPhotoUtils.getCompressedPicture(photo, Constants.COMPESS_QUALITY);
            final Intent intent = ContactCardPhotoService.createProfileContactCardPhotoServiceIntent(mAppContext, type, mlMyContactCardContactId, pbyte, null, updatePhotoIDs, mlMyContactCardRawContactId);

			if (intent != null) {
                getActivity().startService(intent);
            }
        } else {
			Log.w(TAG, "saveProfileContactCardPhoto photo is null");
        }
    }
	
    MyLoaderCallbacks mMyLoaderCallbacks;
    private class MyLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<ArrayList<Entity>> {

        @Override
        public Loader<ArrayList<Entity>> onCreateLoader(int id, Bundle args) {
            return new MyEntityLoader(HtcViewMyContactCardFragment.this);
        }

        /**
         * A non-empty result replaces mEntities and clears the status rows; with logins present
         * the social task rebuilds the list, otherwise dataChanged does. An empty list changes
         * nothing. Null closes the activity; loadInBackground returns null, for example, when the
         * cached contact id is not a profile id.
         */
        @Override
        public void onLoadFinished(Loader<ArrayList<Entity>> loader, ArrayList<Entity> data) {
            if (DEBUG) Log.i(TAG, "onLoadFinished data: " + data);
            if (data != null && !data.isEmpty()) {
                mEntities = data;

                mFacebookStatusEntry = null;
                mTwitterStatusEntry = null;
                mPlurkStatusEntry = null;

                if (DEBUG && mEntities != null) {
                    Log.i(TAG, "onLoadFinished mEntities.size(): " + mEntities.size());
                }

                if (mEntities != null && mEntities.size() > 0) {
                    isSocialNetworkLogin();
                    if (mFacebookLogin || mTwitterLogin || mPlurkLogin) {
                        new BuildSocialNetworkEntryTask(HtcViewMyContactCardFragment.this).execute();
                    } else {
                        dataChanged();
                    }
                }

                if (mCreate) {
                    doUpdateContactInfo();
                }
            } else if (null == data) {
                Log.e(TAG, "Failed to load");
                Activity a = getActivity();
                if (a != null)
                    a.finish();
            } else if (data == mEntities) {

            }
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<Entity>> loader) {
            if (DEBUG) Log.i(TAG, "onLoaderReset");
        }
    }

    /**
     * Loads on a background thread and writes straight into the fragment. The ids,
     * mProfileLookupUri and profilePhoto are set before the entities are returned, so they are
     * ready when onLoadFinished rebuilds.
     */
    private static class MyEntityLoader extends AsyncTaskLoader<ArrayList<Entity>> {
        WeakReference<HtcViewMyContactCardFragment> activityRef = null;
        public MyEntityLoader(HtcViewMyContactCardFragment activity) {
            super(activity.getActivity());
            if (DEBUG) Log.d(TAG, "MyEntityLoader constractor");
            activityRef = new WeakReference<HtcViewMyContactCardFragment>(activity);
        }

        @Override
        public ArrayList<Entity> loadInBackground() {
            if (DEBUG) Log.d(TAG, "loadInBackground");

            ArrayList<Entity> entities = null;
            HtcViewMyContactCardFragment activity = activityRef.get();
            if (activity != null && !activity.getActivity().isFinishing()) {
                final Bundle bundleMyContactIds = cProfileUtils.getCacheProfileIds(activity.getActivity().getContentResolver());
                if( bundleMyContactIds != null && bundleMyContactIds.containsKey("contact_id") ) {
                    activity.mlMyContactCardContactId = bundleMyContactIds.getLong("contact_id");
                    activity.mlMyContactCardRawContactId = bundleMyContactIds.getLong(RawContacts._ID);
                }
                if (DEBUG) Log.d(TAG, "MyEntityLoader loadInBackground activity.mlMyContactCardContactId: " + activity.mlMyContactCardContactId);
                final long localMyContactCardContactId = activity.mlMyContactCardContactId;
                if (DEBUG) Log.d(TAG, "MyEntityLoader loadInBackground localMyContactCardContactId: " + localMyContactCardContactId);
                // Only ids in the profile range are loaded; anything else leaves entities null.
                if (ContactsContract.isProfileId(localMyContactCardContactId)){
                    // get lookup uri
                    Uri lookupUri = Contacts.getLookupUri(activity.getActivity().getContentResolver(), ContentUris.withAppendedId(Contacts.CONTENT_URI,
                            localMyContactCardContactId));

                    // If the lookup uri cannot be resolved, ask the provider to correct
                    // the profile's name raw contact and try again
                    if (lookupUri == null) {
                        // Asks the provider to set the profile's name raw contact through a
                        // special update path, and retries the lookup only when a row was updated.
                        // A provider that does not support the path throws
                        // UnsupportedOperationException, which is logged and leaves the URI null.
                        Log.w(TAG, "MyEntityLoader loadInBackground getLookupUri NULL");
                        long MyContactCardRawContactId = -1;
                        int result = 0;
                        if( bundleMyContactIds != null && bundleMyContactIds.containsKey(RawContacts._ID) )
                            MyContactCardRawContactId = bundleMyContactIds.getLong(RawContacts._ID);
                        if( ContactsContract.isProfileId(MyContactCardRawContactId) ) {
                            ContentValues values = new ContentValues();
                            values.put("name_raw_contact_id", MyContactCardRawContactId);
                            final Uri u = Uri.withAppendedPath(Profile.CONTENT_URI, "profile_name_raw_contact_id_correction");
                            try {
                                result = activity.getActivity().getContentResolver().update(u, values, Contacts._ID + " = " + activity.mlMyContactCardContactId, null);
                            } catch( java.lang.UnsupportedOperationException uoe ) {
                                Log.w(TAG, "MyEntityLoader loadInBackground UnsupportedOperationException",uoe);

                            }
                        }
                        Log.w(TAG, "MyEntityLoader loadInBackground profile_name_raw_contact_id_correction result: " + result);

                        if (result > 0) {
							lookupUri = Contacts.getLookupUri(activity.getActivity().getContentResolver(), ContentUris.withAppendedId(Contacts.CONTENT_URI,
									localMyContactCardContactId));
						}
					}
                    activity.mProfileLookupUri = lookupUri;
                    long photoFileId = -1;
                    long photoId = -1;

                    // Reads the profile's photo file id and photo id. If either is in the profile
                    // range, the photo is decoded as RGB565; otherwise profilePhoto is cleared.
                    final Cursor c = activity.getActivity().getContentResolver().query(
                            Profile.CONTENT_URI, Constants.PROJECTION_CONTACT, null, null, null);
				
				    if (c != null) {
				        if (c.moveToNext()) {
					        photoFileId = c.getLong(c.getColumnIndexOrThrow(Contacts.PHOTO_FILE_ID));
                            photoId = c.getLong(c.getColumnIndexOrThrow(Contacts.PHOTO_ID));
                        }

				        c.close();
			        }

                    if (ContactsContract.isProfileId(photoId) || ContactsContract.isProfileId(photoFileId)) {
                        activity.profilePhoto = com.htc.contacts.util.ContactsUtils.getRGB565ContactPhoto(activity.getActivity(), photoFileId, photoId);
                    } else {
                        activity.profilePhoto = null;
                    }

                    entities = cProfileUtils.queryProfileEntities(activity.getActivity(), localMyContactCardContactId);
                    if (DEBUG) Log.d(TAG, "MyEntityLoader loadInBackground lookupUri: " + lookupUri);
                }
            }

            return entities;
        }

        /**
         * Forces a new load on every start, since no result is cached; stopping cancels any
         * running load.
         */
        @Override
        protected void onStartLoading() {
            forceLoad();
            if (DEBUG) {
                Log.i(TAG, "onStartLoading");
            }
        }
        
        @Override
        protected void onStopLoading() {
            cancelLoad();
            if (DEBUG) {
                Log.i(TAG, "onStopLoading");
            }
        }

        @Override
        protected void onReset() {
            onStopLoading();
            if (DEBUG) {
                Log.i(TAG, "onReset");
            }
        }
    }

    /**
     * Reuses a preloaded content view when the application has one, and otherwise inflates the
     * layout.
     */
    @Override
    protected View getContentViewLayout(LayoutInflater inflater) {
        View view = PeopleApp.getInstance().obtianPreloadHtcViewContactDetailFragmentContentView(inflater);
        if (view == null)
            view = inflater.inflate(R.layout.specific_htc_contact_detail_layout, null);

		return view;
	}

    @Override
    public void onDetailInfoInit() {
        Activity a = getActivity();
        if (a == null || a.isFinishing()) {
            return;
        }

        initActionBar();
        super.onDetailInfoInit();
    }

    /**
     * False whenever there is no portrait header, for example in landscape.
     */
    private boolean getCameraIconVisibility() {
        boolean contactPhotoEditIconVisibility = false;

        if (mContactPhotoHeaderView != null && mContactPhotoHeaderView instanceof HtcProportionalLayout) {
            final HtcProportionalLayout hpl = (HtcProportionalLayout) mContactPhotoHeaderView;
            contactPhotoEditIconVisibility = hpl.getContactPhotoEditIconVisibility();
        }

        return contactPhotoEditIconVisibility;
    }

    /**
     * Starts the photo query and schedules the delayed loading dialog; the chooser appears when
     * the query finishes.
     */
    private void setHtcContactDetailContactPhotoOnClickBehavior() {
        if (DEBUG) {
            Log.d(TAG, "onClick of htcContactDetailContactPhotoOnClickListener");
        }

        new QueryProfilePhotoTask(this).execute(mlMyContactCardContactId);

        QueryProfilePhotoTaskLoadingDialog();
    }

    /**
     * Opens PhotoSelectionActivity from the tapped view's screen position, allowing expansion only
     * when a photo exists. A RESULT_OK reruns the photo query, which opens the chooser.
     */
    private void setContactPhotoOverlayOnClickBehavior(View v) {
        if (DEBUG) {
            Log.d(TAG, "onClick of ContactPhotoOverlayOnClickListener");
        }

        boolean mExpandPhotoOnClick = false;
        boolean mShowEditPhotoIcon = true;

        if (null != profilePhoto) {
            mExpandPhotoOnClick = true;
        }

        final Uri photoUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, mlMyContactCardContactId);
        final Rect rect = AndroidUndocumentedAPIs.CompatibilityInfoUtils.getTargetRectFromView(mAppContext, v);
        Intent photoSelectionIntent = PhotoSelectionActivity.buildIntent(mAppContext, photoUri, profilePhoto, rect, false, false, mExpandPhotoOnClick, mShowEditPhotoIcon);
        startActivityForResult(photoSelectionIntent, REQUEST_SELECT_PHOTO);
    }

    public View getContactCardPhotoView() {
        View contactPhotoView = null;

        if (mContactPhotoHeaderView != null && mContactPhotoHeaderView instanceof HtcProportionalLayout) {
            final HtcProportionalLayout hpl = (HtcProportionalLayout) mContactPhotoHeaderView;
            contactPhotoView = hpl.getContactPhotoView();
        }

        return contactPhotoView;
    }

    /**
     * Created once and reused by every rebuilt header and landscape panel.
     */
    private void setupHtcContactDetailContactPhotoOnClickListener() {
        if (null == htcContactDetailContactPhotoOnClickListener) {
            htcContactDetailContactPhotoOnClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setHtcContactDetailContactPhotoOnClickBehavior();
                }
            };
        }
    }
    private void setupContactPhotoOverlayOnClickListener() {
        if (null == ContactPhotoOverlayOnClickListener) {
            ContactPhotoOverlayOnClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if( null != v ) {
                        setContactPhotoOverlayOnClickBehavior(v);
                    }
                }
            };
        }
    }

    /**
     * Shows a non-cancelable loading dialog only if the query is still running after 300 ms and
     * the fragment is still added, in the foreground and not destroyed.
     */
    private void QueryProfilePhotoTaskLoadingDialog() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DEBUG) {
                    Log.d(TAG, "run of QueryProfilePhotoTaskLoadingDialog queryProfilePhotoTaskDone: " + queryProfilePhotoTaskDone);
                }

                if (!queryProfilePhotoTaskDone && isAdded() && mIsForegroundActivity && !destroy) {
                    HtcProgressDialog dialog = new HtcProgressDialog(getActivity());

                    dialog.setIndeterminate(false);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

					dialog.setMessage(getString(R.string.st_loading));
                    queryContactPhotoProgress(new WeakReference<HtcProgressDialog>(dialog));
                }
            }
		}, 300);
    }

    void setQueryProfilePhotoTaskDone(boolean queryProfilePhotoTaskDone) {
        this.queryProfilePhotoTaskDone = queryProfilePhotoTaskDone;
    }

    /**
     * Any previous dialog is dismissed before the new one is stored and shown.
     */
    private void queryContactPhotoProgress(WeakReference<HtcProgressDialog> progress) {
        dismissqueryContactPhotoProgress();

        queryContactPhotoProgress = progress;

        if (null != queryContactPhotoProgress) {
            HtcProgressDialog pd = queryContactPhotoProgress.get();

            if (null != pd) {
                if (!pd.isShowing()) {
                    pd.show();
                }
            }
        }
    }

    /**
     * Clears the reference even when the dialog has already been collected.
     */
    private void dismissqueryContactPhotoProgress() {
        if (null != queryContactPhotoProgress) {
            HtcProgressDialog pd = queryContactPhotoProgress.get();

            if (null != pd) {
                pd.dismiss();
            }
        }

        queryContactPhotoProgress = null;
    }

    /**
     * Non-static so that it can read the outer fragment's deferred result at the end.
     * doInBackground builds the status rows into the task's own fields. onPostExecute publishes
     * them, repeats the rebuild sequence of dataChanged, clears the busy flag and then starts any
     * deferred photo replay.
     */
    private class BuildSocialNetworkEntryTask extends WeakAsyncTask<Void, Void, Void, HtcViewMyContactCardFragment> {
        private ViewEntry mBuiltFacebookStatusEntry;
        private ViewEntry mBuiltTwitterStatusEntry;
        private ViewEntry mBuiltPlurkStatusEntry;

        public BuildSocialNetworkEntryTask(HtcViewMyContactCardFragment target) {
            super(target);
        }

        @Override
        protected void onPreExecute(HtcViewMyContactCardFragment target) {
            super.onPreExecute(target);

            if (target != null) {
                target.setDoingBuildSocialNetworkEntryTask(true);
            }
        }

        @Override
        protected Void doInBackground(HtcViewMyContactCardFragment target, Void... params) {
            // When the fragment is in the background with a finishing activity, nothing is built,
            // the task's row fields stay null, and onPostExecute publishes those nulls.
            boolean skip = false;
            if (!target.IsForeground()) {
                Activity a = target.getActivity();
                if (a != null && a.isFinishing()) {
                    skip = true;
                }
            }

            if (DEBUG) Log.w(TAG, "doInBackground of BuildSocialNetworkEntryTask skip: " + skip);

            if (!skip) {
                buildFacebookStatusEntry(target);
                buildTwitterStatusEntry(target);
                buildPlurkStatusEntry(target);
            }

            return null;
        }

        /**
         * Each builder runs only when its login flag is set, and uses the user id found by
         * isSocialNetworkLogin.
         */
        private void buildFacebookStatusEntry(HtcViewMyContactCardFragment target) {
            if (target.mFacebookLogin) {
                mBuiltFacebookStatusEntry = ContactsUtils.getFriendStreamMessageEntry(target.getActivity(), target.msFacebookUserId, "com.facebook.auth.login");
            }
        }

        private void buildTwitterStatusEntry(HtcViewMyContactCardFragment target) {
            if (target.mTwitterLogin) {
                mBuiltTwitterStatusEntry = ContactsUtils.getFriendStreamMessageEntry(target.getActivity(), target.msTwitterUserId, "com.twitter.android.auth.login");
            }
        }

        private void buildPlurkStatusEntry(HtcViewMyContactCardFragment target) {
            if (target.mPlurkLogin) {
                mBuiltPlurkStatusEntry = ContactsUtils.getFriendStreamMessageEntry(target.getActivity(), target.msPlurkUserId, "com.htc.socialnetwork.plurk");
            }
        }

        @Override
        protected void onPostExecute(HtcViewMyContactCardFragment target, Void result) {
            if (target != null) {
                // The status entries built in the background are published on the UI thread.
                target.mFacebookStatusEntry = mBuiltFacebookStatusEntry;
                target.mTwitterStatusEntry = mBuiltTwitterStatusEntry;
                target.mPlurkStatusEntry = mBuiltPlurkStatusEntry;

                boolean skip = false;

                if (!target.IsForeground()) {
                    Activity a = target.getActivity();

                    if (a != null && a.isFinishing()) {
                        skip = true;
                    }
                }

                if (target.destroy) {
                    skip = true;
                }

                if (DEBUG) Log.w(TAG, "onPostExecute of BuildSocialNetworkEntryTask skip: " + skip);

                if (!skip) {
                    if (target.mList != null) {
                        target.mList.setVisibility(View.GONE);
                    }

                    target.resetList();
                    target.removeAllEntries();
                    target.buildEntries();
                    target.addAndMergeAllEntries();
                    target.setMyProfileDefaultItemsIfNeeded();
                    target.setList();

                    if (target.mAdapter != null) {
                        target.mAdapter.notifyDataSetChanged();
                    }

                    if (target.mList != null) {
                        target.mList.setVisibility(View.VISIBLE);
                    }
                }

                // The busy flag is cleared whether or not the rebuild was skipped, so deferred
                // handler messages can proceed.
                target.setDoingBuildSocialNetworkEntryTask(false);

                if (null != mDelayActivityResultAction) {
                    new QueryProfilePhotoTask(HtcViewMyContactCardFragment.this, true).execute(mlMyContactCardContactId);
                }
            }
        }
    }

    public boolean IsForeground() {
        return mIsForegroundActivity;
    }

    /**
     * Forgets the ids and logins and restarts the loader, which discards any load in progress and
     * reads the profile from scratch.
     */
    public void reConstruct() {
        if (DEBUG) Log.d(TAG, "reConstruct");

        mlMyContactCardContactId = -1;
        mlMyContactCardRawContactId = -1;
        mFacebookLogin = false;
        mTwitterLogin = false;
        mPlurkLogin = false;
        msFacebookUserId = null;
        msTwitterUserId = null;
        msPlurkUserId = null;

        getLoaderManager().restartLoader(LOADER_ID, null, mMyLoaderCallbacks);
    }

    public void setDoingBuildSocialNetworkEntryTask(boolean bDoingBuildSocialNetworkEntryTask) {
        this.bDoingBuildSocialNetworkEntryTask = bDoingBuildSocialNetworkEntryTask;
    }

    /**
     * Detaches the old headers and adapter so the next rebuild can add a new header before setList
     * attaches the adapter, then reinstalls the base scroll listener.
     */
    private void resetList() {
        if (mList != null) {
            if (mSeparatorHeader != null) {
                mList.removeHeaderView(mSeparatorHeader);
            }

            if (mContactPhotoHeaderView != null) {
                mList.removeHeaderView(mContactPhotoHeaderView);
            }

            if (mAdapter != null) {
                mList.setAdapter(null);
            }

            super.setListViewOnScrollListener();
        }
    }

    /**
     * Reuses the existing adapter with the new mSections when one exists.
     */
    private void setList() {
        if (mAdapter == null) {
            mAdapter = new ViewAdapter(getActivity(), mSections);
        } else {
            mAdapter.setSections(mSections);
        }

        setListAdapter(mAdapter);
    }

    /**
     * Starts the share intent only for a valid profile id, which is exactly when getShareIntent is
     * non-null.
     */
    private void share() {
        if (DEBUG) {
            Log.d(TAG, "share mlMyContactCardContactId: " + mlMyContactCardContactId);
        }

        if (ContactsContract.isProfileId(mlMyContactCardContactId)) {
            startActivity(getShareIntent());
        }
    }

    /**
     * Sends the profile contact as a vCard, with an extra marking it as the user's own card;
     * returns null without a valid profile id.
     */
    private Intent getShareIntent() {
        if (DEBUG) {
            Log.d(TAG, "getShareIntent mlMyContactCardContactId: " + mlMyContactCardContactId);
        }

        Intent intent = null;
        if (ContactsContract.isProfileId(mlMyContactCardContactId)) {
            final Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, mlMyContactCardContactId);
            intent = new Intent("com.htc.contacts.ACTION_SEND_CONTACT");

            intent.setDataAndType(uri, "text/x-vcard");

            intent.putExtra("isMyContactCard", true);
        }

        return intent;
    }

    /**
     * Picks a contact to import; the result reaches doImportContact and then
     * ImportToMyContactTask.
     */
    private void importContact() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setData(Contacts.CONTENT_URI);
        intent.putExtra("filter_account_mode", 4);
        startActivityForResult(intent, REQUEST_ACTION_PICK_ACCOUNT);
    }

    /**
     * Like the photo query dialog, it is shown only if the import is still running after 300 ms
     * and the fragment and activity are still usable.
     */
    private void showImportToMyContactTaskProgress() {
        dismissImportToMyContactTaskProgress();

        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
				if (DEBUG) {
					Log.d(TAG, "run of showImportToMyContactTaskProgress importToMyContactTaskDone: " + importToMyContactTaskDone);
				}

				if (!importToMyContactTaskDone && isAdded() && !destroy) {
					Activity a = getActivity();
					if (a != null && !a.isFinishing()) {
						HtcProgressDialog dialog = new HtcProgressDialog(a);

						dialog.setIndeterminate(false);
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);

						dialog.setMessage(getString(R.string.st_loading));
						importToMyContactTaskProgress = new WeakReference<HtcProgressDialog>(dialog);

						HtcProgressDialog pd = importToMyContactTaskProgress.get();

						if (pd != null) {
							if (!pd.isShowing()) {
								pd.show();
							}
						}
					}
				}
			}
		}, 300);
    }

    private void dismissImportToMyContactTaskProgress() {
        if (null != importToMyContactTaskProgress) {
            final HtcProgressDialog pd = importToMyContactTaskProgress.get();
            if (null != pd) {
                pd.dismiss();
            }
        }
    }

    public void setImportToMyContactTaskDone(boolean importToMyContactTaskDone) {
        this.importToMyContactTaskDone = importToMyContactTaskDone;
    }

    /**
     * Copies the chosen contact into the profile in the background, with the progress dialog
     * managed around it. Non-positive ids and a finishing activity skip the import.
     */
    private static class ImportToMyContactTask extends WeakAsyncTask<Long, Void, Void, HtcViewMyContactCardFragment> {
        public ImportToMyContactTask(HtcViewMyContactCardFragment target) {
            super(target);
        }

        @Override
        protected void onPreExecute(HtcViewMyContactCardFragment target) {
            super.onPreExecute(target);

            if (target != null) {
                target.setImportToMyContactTaskDone(false);
                target.showImportToMyContactTaskProgress();
            }
        }

        @Override
        protected Void doInBackground(HtcViewMyContactCardFragment target, Long... params) {
            long contactId = params[0];
            if (target != null && 0 < contactId) {
                Activity a = target.getActivity();
                if (a != null && !a.isFinishing()) {
                    ProfileUtils.importToMyContact(a, contactId);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(HtcViewMyContactCardFragment target, Void result) {
            super.onPostExecute(target, result);

            if (target != null) {
                target.setImportToMyContactTaskDone(true);
                target.dismissImportToMyContactTaskProgress();
            }
        }
    }

    /**
     * Crop results are handled first for any result code, and the temp input file is deleted even
     * when the crop was cancelled. Other codes act only on RESULT_OK, and the three
     * bitmap-carrying codes are stored for replay while the activity is being restored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(requestCode == REQUEST_CROP_PHOTO) {
            if(resultCode == Activity.RESULT_OK) {
                handleResultFromStandardCrop(data);
            }
            mAppContext.getContentResolver().delete(mTempPhotoUri, null, null);
            return;
        }

        if (Activity.RESULT_OK != resultCode) {
            if (DEBUG) Log.w(TAG, "onActivityResult NOT RESULT_OK requestCode: " + requestCode);
        } else {
            switch (requestCode) {
                case REQUEST_ACTION_PICK_ACCOUNT:{
                    if (Activity.RESULT_OK == resultCode && (null != data)) {
                        doImportContact(data.getData());
                    }
                }
                break;
                // VzW VoLTE UI
                case REQUEST_VIDEO_CALL_SETTING:{
                    // A RESULT_OK from the settings activity flips video calling and re-reads the
                    // actual value.
                    if (Activity.RESULT_OK == resultCode) {
                        try {
                            if (mVolteService != null) {
                                mVolteService.setVTCallingEnabled(isVolteVideoEnabled ? false
                                        : true);
                                isVolteVideoEnabled = mVolteService.isVTCallingEnabled();
                            }
                        } catch (RemoteException e) {
                            Log.e(TAG, "VoLTE, remote exceition");
                        }
                        if (mAdapter != null)
                            mAdapter.notifyDataSetChanged();
                    }
                }
                break;

                case REQUEST_SELECT_PHOTO: {
                    if (Activity.RESULT_OK == resultCode) {
                        QueryProfilePhotoTask t = new QueryProfilePhotoTask(HtcViewMyContactCardFragment.this);
                        t.execute(mlMyContactCardContactId);
                    }
                }
                break;

                case REQUEST_CODE_CAMERA_WITH_DATA:
                case REQUEST_CODE_PHOTO_PICKED_WITH_DATA:
				{
					handleResultFromStandardPhotosCamera(data);
				}
				break;

                case REQUEST_CODE_CAMERA_WITH_DATA_HTC:{
                    if (mIsRestoreActivity) {
                        mDelayActivityResultAction = new DelayActivityResultAction(requestCode, data);
                    } else {
                        handleResultFromCamera(data);
                    }
                }
                break;

                case REQUEST_CODE_CROP_ITEM_REQ:{
                    if (mIsRestoreActivity) {
                        mDelayActivityResultAction = new DelayActivityResultAction(requestCode, data);
                    } else {
                        handleResultFromAlbum(data);
                    }
                }
                break;

                // Returning from the permission request screen opens this app's details settings,
                // or the general app list when that screen is missing.
                case REQUSET_PERMISSION_HTC_CODE:{
                    try {
                    // start InstalledAppDetailsActivity
                        startActivity(PermissionsUtils.getApplicationDetailsSettingsIntent("com.htc.contacts"));
                    } catch( ActivityNotFoundException e ) {
                        startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                    }

                }
                break;

                case REQUEST_CODE_PHOTO_GET_CONTENT: {
                    if (mIsRestoreActivity) {
                        mDelayActivityResultAction = new DelayActivityResultAction(requestCode, data);
                    } else {
                        savePhotoFromGetContent(data);
                    }
                }
                break;
            }
        }
    }

    /**
     * Applies the same 720 px square crop as the camera path and saves with type 19; any failure
     * while decoding or scaling is logged and nothing is saved.
     */
    private void savePhotoFromGetContent(Intent data) {
        if (null != data) {
            Uri selectedimg = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(mAppContext.getContentResolver(), selectedimg);
                int photo_size = 720;
                if( bitmap != null && (bitmap.getWidth() < photo_size || bitmap.getHeight() < photo_size) ) {
                    photo_size = bitmap.getWidth() >= bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth();
                }
                final Bitmap photo = PhotoUtils.getScaledCenterCropBitmap(bitmap, photo_size, photo_size, true);
                if(ContactsContract.isProfileId(mlMyContactCardContactId))
                    saveProfileContactCardPhoto(photo, 19);
            }catch (Exception e) {
                Log.e(TAG, "exceptions:", e);
            }
        }
    }

    /**
     * Ids of zero or below are ignored.
     */
    private void doImportContact(Uri uri) {
        final long lContactId = ContentUris.parseId(uri);
        if( 0 < lContactId ) {
            new ImportToMyContactTask(HtcViewMyContactCardFragment.this).execute(lContactId);
        }
    }

    /**
     * Returns false only when there are no information or status rows and mEntities exists but
     * holds neither a name row nor a photo row. A null mEntities counts as showing the photo.
     */
    private boolean showProfilePhotoView() {
        boolean bFoundProfilePhoto = true;

        if (getInformationEntryCount() <= 0 && getSocialNetworkEntryCount() <= 0) {
            bFoundProfilePhoto = true;

            if (mEntities != null) {
                boolean bNameExist = false;
                boolean bPhotoExist = false;

                for (Entity e : mEntities) {
                    final ArrayList<NamedContentValues> subValues = e.getSubValues();
                    if (subValues == null) {
                        continue;
                    }

                    for (NamedContentValues ncv : subValues) {
                        if (ncv != null) {
                            ContentValues cv = ncv.values;

                            if (cv != null && cv.containsKey(Data.MIMETYPE)) {
                                if (StructuredName.CONTENT_ITEM_TYPE.equals(cv.get(Data.MIMETYPE))) {
                                    bNameExist = true;
                                } else if (Photo.CONTENT_ITEM_TYPE.equals(cv
                                        .get(Data.MIMETYPE))) {
                                    bPhotoExist = true;
                                }
                            }
                        }
                    }
                }

                if (bNameExist == false && bPhotoExist == false) {
                    bFoundProfilePhoto = false;
                }
            }
        }

        return bFoundProfilePhoto;
    }

    /**
     * Starts the menu item's intent only for invoke method 0, and only when some activity resolves
     * it.
     */
    private void launchFriendStream(MenuUtils.SimpleMenuItem smi) {
        if (smi == null) {
            return;
        }

        Intent intent = smi.getIntent();
        try {
            switch (smi.getInvokeMethod()) {
                case 0:
                    if (intent != null) {
                        List<ResolveInfo> infos = mAppContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (!infos.isEmpty()) {
                            startActivity(intent);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (ActivityNotFoundException anfe) {
            Log.w(TAG, "onListItemClick", anfe);
        }
    }

    /**
     * Sends the profile data URI and the query parameters to a fixed print component. Nothing
     * happens without a profile id or when that component is absent.
     */
    private void printMyContactCard() {
        if (ContactsContract.isProfileId(mlMyContactCardContactId)) {
            final Uri profileDataUri = Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                    Contacts.Data.CONTENT_DIRECTORY);
            final Intent intent = new Intent();
            final ComponentName component = new ComponentName("com.westtek.jcp", "com.westtek.jcp.JCPRINT");
            intent.setComponent(component);
            intent.setDataAndType(profileDataUri, "text/android.provider.contacts");

            intent.putExtra("ProfileId", mlMyContactCardContactId);

            final String sortOrder = Data.DISPLAY_NAME + " ASC";
            final Bundle extras = new Bundle();
            extras.putStringArray("projection", null);
            extras.putString("selection", null);
            extras.putStringArray("selectionArgs", null);
            extras.putString("sortOrder", sortOrder);
            intent.putExtras(extras);
            try {
                startActivityForResult(intent, 0);
            } catch(ActivityNotFoundException ex) {
            }
        }
    }

    /**
     * Example: a text4 of digits giving a time 300000 ms before now becomes an abbreviated
     * relative string for five minutes ago, at minute resolution.
     */
    private void transferSocialNetworkStatusEntryTimeString() {
        if (mFacebookStatusEntry != null && (!TextUtils.isEmpty(mFacebookStatusEntry.text4)&&
                TextUtils.isDigitsOnly(mFacebookStatusEntry.text4))) {
            mFacebookStatusEntry.text4 = DateUtils.getRelativeTimeSpanString(
                    Long.parseLong(mFacebookStatusEntry.text4),
                    System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        }
        if (mTwitterStatusEntry != null && (!TextUtils.isEmpty(mTwitterStatusEntry.text4)&&
                TextUtils.isDigitsOnly(mTwitterStatusEntry.text4))) {
            mTwitterStatusEntry.text4 = DateUtils.getRelativeTimeSpanString(
                    Long.parseLong(mTwitterStatusEntry.text4),
                    System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        }
        if (mPlurkStatusEntry != null && (!TextUtils.isEmpty(mPlurkStatusEntry.text4)&&
                TextUtils.isDigitsOnly(mPlurkStatusEntry.text4))) {
            mPlurkStatusEntry.text4 = DateUtils.getRelativeTimeSpanString(
                    Long.parseLong(mPlurkStatusEntry.text4),
                    System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        }
    }

    /**
     * On denial, the helper decides whether to show the permission request screen, whose return
     * leads onActivityResult to open the app settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION_CODE:
                if (PermissionsUtils.checkAllPermissionGrant(grantResults)) {
                    doPickPhotoCamera();
                } else {
                    if (mPermissionHelper != null && mPermissionHelper.checkRequestPermissionsResult(getActivity(), permissions, grantResults)) {
                        if(DEBUG) Log.v(TAG, "ooo3 onRequestPermissionsResult not granted permission: " +  mPermissionHelper.getNotGrantedString());
                        startActivityForResult(PermissionsUtils.getHtcPermissionRequestIntent(getString(R.string.app_contacts_label),
                                mPermissionHelper.getNotGrantedStrings(), mPermissionHelper.getRequestUiStyle()), REQUSET_PERMISSION_HTC_CODE);
                    }
                }
                break;
        }
    }

    /**
     * Clears the stored action and runnable after execute, so a later restore starts fresh.
     */
    private void executeDelayActivityResultAction() {
        if (null != mDelayActivityResultAction) {
            mDelayActivityResultAction.execute(getDelayActivityResultActionRunnable());
            mDelayActivityResultAction = null;
            mDelayActivityResultActionRunnable = null;
        }
    }

    /**
     * Created lazily. It dispatches the three deferrable request codes to the same handlers
     * onActivityResult would use, and does nothing without result data.
     */
    private Runnable getDelayActivityResultActionRunnable() {
        if (null == mDelayActivityResultActionRunnable) {
            mDelayActivityResultActionRunnable = new Runnable() {
                @Override
                public void run() {
                    if (null != mDelayActivityResultAction) {
                        final int localRequestCode = mDelayActivityResultAction.getRequestCode();
                        final Intent localData = mDelayActivityResultAction.getData();

                        if( null != localData) {
                            if (DEBUG) {
                                Log.d(TAG, "Execute delay DelayActivityResultAction localRequestCode: " + localRequestCode);
                            }

                            switch (localRequestCode) {
                                case REQUEST_CODE_CAMERA_WITH_DATA_HTC:
                                    handleResultFromCamera(localData);
                                    break;

                                case REQUEST_CODE_PHOTO_GET_CONTENT:
                                    savePhotoFromGetContent(localData);
                                    break;

                                case REQUEST_CODE_CROP_ITEM_REQ:
                                    handleResultFromAlbum(localData);
                                    break;
                            }
                        }
                    }
                }
            };
        }

        return mDelayActivityResultActionRunnable;
    }

    /**
     * Service binders, bound flags and the telephony listener for the VoLTE UI; set in
     * onActivityCreated and the connection callbacks, and released in onDestroyView.
     */
    private ISipPresenceConfigureService mVolteService;
    private ISipPresenceQueryService mVolteQueryService;
    private boolean mVolteServiceBound = false;
    private boolean mVolteQueryServiceBound = false;
    private TelephonyManager mTelephonyManager;
    private MyContactPhoneStateListener mMyContactPhoneStateListener;

    /**
     * Only the TTY mode matters here: the item is enabled when preferred_tty_mode is 0.
     */
    public static boolean isVoLTEVideoCallingItemEnabled(Context context) {
        boolean isTTYOff = (Settings.Secure.getInt(context.getContentResolver(), "preferred_tty_mode", 0) == 0);
        Log.v(TAG, "VoLTE, isTTYOff: " + isTTYOff);
        return isTTYOff;
    }

    /**
     * Called on a binder thread. An enable-state change posts a full rebuild to the UI thread, and
     * a video-setting change posts updateVideoConfigRunnable after 100 ms.
     */
    IConfigurationCallback mIConfigurationCallback = new IConfigurationCallback.Stub() {
        @Override
        public void resultVolteEnableConfigCallback(int result, boolean volteEnableResult)
                throws RemoteException {
            boolean isVoLTEEnabledInSettings = mVolteService.isVolteEnabled();
            boolean isVoLTEDisabledByNetwork = mVolteService.isVolteDisableByNetwork();
            boolean myIsVoLTEEnabled = isVoLTEEnabledInSettings && !isVoLTEDisabledByNetwork;
            Log.d("EAB_LOG", "resultVolteEnableConfigCallback isVoLTEEnabledInSettings="
                    + isVoLTEEnabledInSettings);
            Log.d("EAB_LOG", "resultVolteEnableConfigCallback isVoLTEDisabledByNetwork="
                    + isVoLTEDisabledByNetwork);

            if (myIsVoLTEEnabled != isVoLTEEnabled) {
                Log.d("EAB_LOG", "resultVolteEnableConfigCallback volte enable change, refresh");
                isVoLTEEnabled = myIsVoLTEEnabled;
                mMsgHandler.postDelayed(updateUIConfigRunnable, 0);
            }
        }

        @Override
        public void resultCallback(int resultCode) throws RemoteException {
        }

        @Override
        public void resultVolteUserOptedIn(int resultCode, boolean volteProvisionResult)
                throws RemoteException {
        }

        @Override
        public void resultVTConfigCallback(int resultCode, boolean VTResult) throws RemoteException {
            mMsgHandler.postDelayed(updateVideoConfigRunnable, 100);
        }
    };

   /**
    * Updates the video checkbox in place and notifies the adapter, without rebuilding the list.
    */
   final Runnable updateVideoConfigRunnable = new Runnable() {
        public void run() {
            try {
                if ((mVolteService != null)&& (getActivity()!=null)) {
                    isVolteVideoEnabled = mVolteService.isVTCallingEnabled();
                    Log.d("HtcViewMyContactCardFragment", "VoLTE, callback isVolteVideoEnabled="
                            + isVolteVideoEnabled);

                    if (mVoLTEVideoEnableEntry != null && mVoLTEVideoEnableEntry.volteCheckbox != null) {
                        mVoLTEVideoEnableEntry.volteCheckbox.setChecked(isVolteVideoEnabled);
                        // Keep the entry's stored state in sync with the checkbox
                        mVoLTEVideoEnableEntry.toCheckVolteCheckBox = isVolteVideoEnabled;
                    }

                    if (FeatureUtil.supportVzW2016VoLTEUI()) {
                        SipPresenceServiceSettings.syncVoLTE_and_VT_settingsByExistingService(mVolteQueryService);
                    }

                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } catch (RemoteException e) {
            }
        }
    };

    /**
     * Rebuilds the list only while the configuration service is connected and an activity exists.
     */
    final Runnable updateUIConfigRunnable = new Runnable() {
        public void run() {
            if ((mVolteService != null) && (getActivity()!=null)) {
                dataChanged();
            }
        }
    };

    /**
     * On connect, it unbinds again if the activity is already finishing. Otherwise it reads every
     * VoLTE flag, registers the configuration callback, and refreshes the adapter once if the
     * video row was built before the connection.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, final IBinder service) {
            Log.d(TAG, "VoLTE, onServiceConnected, ComponentName: " + name.getClassName());
            if (getActivity() != null) {
                if( getActivity().isFinishing() ) {
                    getActivity().unbindService(mConnection);
                    mVolteServiceBound = false;
                } else {
                    mVolteService = ISipPresenceConfigureService.Stub.asInterface(service);
                    try {
                        isVolteVideoEnabled = mVolteService.isVTCallingEnabled();
                        boolean isVoLTEEnabledInSettings = mVolteService.isVolteEnabled();
                        boolean isVoLTEDisabledByNetwork = mVolteService.isVolteDisableByNetwork();
                        mVoLTE_CapabilityDiscoverValueOff = mVolteService.isCapabilityDiscoverValueOff();
                        mIsVideoCallProvisioned = mVolteService.isVideoCallProvisioned();
                        mIsVolteProvisioned = mVolteService.isVolteProvisioned();
                        Log.d("EAB_LOG", "isVoLTEEnabledInSettings=" + isVoLTEEnabledInSettings);
                        Log.d("EAB_LOG", "mIsVideoCallProvisioned=" + mIsVideoCallProvisioned);
                        Log.d("EAB_LOG", "mIsVolteProvisioned=" + mIsVolteProvisioned);
                        
                        //Find VoLTE enabled flag and VT enabled flag
                        //isVoLTEEnabled && isVolteVideoEnabled determine the checkbox
                        isVoLTEEnabled = isVoLTEEnabledInSettings && !isVoLTEDisabledByNetwork;
                        
                    } catch (RemoteException e) {
                        Log.d(TAG, "VoLTE, RemoteException while calling VoLTE service API" ,e);
                    }
                    Log.d(TAG, "VoLTE, onServiceConnected, isVolteVideoEnabled="
                            + isVolteVideoEnabled);
                    try {
                        mVolteService
                                .registerConfigurationCallback(mIConfigurationCallback);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    if (mVoLTE_refreshcontent_after_service_connected) {
                        mAdapter.notifyDataSetChanged();
                        mVoLTE_refreshcontent_after_service_connected = false;
                    }
                }
            }
        }
    
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Unregisters the callback on disconnect and drops the binder; mVolteServiceBound
            // stays set, so onDestroyView still unbinds.
            Log.d(TAG, "VoLTE, onServiceDisconnected");

            if (mVolteService != null) {
                try {
                    mVolteService
                            .unregisterConfigurationCallback(mIConfigurationCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mVolteService = null;
        }
    };

    private ServiceConnection mQueryConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, final IBinder service) {
            Log.d(TAG, "VoLTE, onServiceConnected, ComponentName: " + name.getClassName());
            if( getActivity().isFinishing() ) {
                getActivity().unbindService(mQueryConnection);
                mVolteQueryServiceBound = false;
            } else {
                mVolteQueryService = ISipPresenceQueryService.Stub.asInterface(service);
                if( !mVoLTE_CapabilityDiscoverValueOff )
                    new UpdateVoLTEThread(HtcViewMyContactCardFragment.this, false).start();

                if (FeatureUtil.supportVzW2016VoLTEUI()) {
                    SipPresenceServiceSettings.syncVoLTE_and_VT_settingsByExistingService(mVolteQueryService);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "VoLTE, onServiceDisconnected");
            mVolteQueryService = null;
        }

    };

    /**
     * Holds the fragment weakly and, on any call-state change, re-evaluates the video row only
     * while the fragment is alive and attached.
     */
    private static class MyContactPhoneStateListener extends PhoneStateListener {
        WeakReference<HtcViewMyContactCardFragment> fregmentRef;

        public MyContactPhoneStateListener(HtcViewMyContactCardFragment f) {
            fregmentRef = new WeakReference<HtcViewMyContactCardFragment>(f);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            HtcViewMyContactCardFragment f = fregmentRef.get();
            if (f != null && !f.destroy && f.isAdded() && !f.isDetached() && !f.isRemoving()) {
                f.checkPhoneStateForVoLTEVideoEnableEntry(true);
            }
        }
    };

    private void launchEnhanceScreen() {
        try {
            Intent intent = new Intent( "com.cmdm.rcs.RCSEntryAction" );
            intent.putExtra("Mode", "3" );
            startActivity( intent );      //Action: "com.cmdm.rcs.RCSEntryAction"
        } catch (ActivityNotFoundException ex) {
            Log.w(TAG, "launchEnhanceScreen, Trying to launch the action intent but activity handler cannot be found", ex);
        }
    }

    // Disable the VoLTE video entry while a call is in progress
    private void checkPhoneStateForVoLTEVideoEnableEntry(boolean immediatelyNotifyChanged) {
        // It can only clear enabled, by ANDing it with "not in a call"; buildEntries is what sets
        // it from TTY and provisioning.
        Activity activity = getActivity();

        if( activity != null && mVoLTEVideoEnableEntry != null ) {
            boolean inCalling = ContactsUtils.isInCallingState(activity);
            Boolean isEnableNow = mVoLTEVideoEnableEntry.enabled;
            mVoLTEVideoEnableEntry.enabled = isEnableNow && !inCalling;

            // Notifies only when the adapter is already attached to the list; buildEntries passes
            // false because setList follows.
            if (immediatelyNotifyChanged && mAdapter != null && mList.getAdapter() != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Explicit intent to the ICE editor, carrying the profile raw contact id.
     */
    private Intent launchEditICEIntent() {
        Intent intent = new Intent();
        intent.setClassName("com.htc.contacts", "com.htc.contacts.group.EditICEInfoActivity");
        intent.putExtra("my_raw_contact_id", mlMyContactCardRawContactId);
        return intent;
    }

    /**
     * An enabled ICE row whose intent onListItemClick starts directly.
     */
    private ViewEntry getICEInformationEntry() {
        ViewEntry viewEntry = new ViewEntry();
        viewEntry.text1 = getString(R.string.ice_edit_title);
        viewEntry.enabled = true;
        viewEntry.kind = 95;
        viewEntry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
        viewEntry.intent = launchEditICEIntent();
        return viewEntry;
    }

    AvailabilityFetchCallback mVoLTEFetchCallback;
    RCSQueryCallback mRCSCallback;
    ContentResolver mResolver;

    /**
     * Runs on a binder thread. A null capability is logged and changes nothing; otherwise the
     * shared flag is set and a rebuild is posted to the UI thread, as in
     * AvailabilityFetchCallback.
     */
    public static class RCSQueryCallback extends IRCSCallback.Stub {
        WeakReference<HtcViewMyContactCardFragment> mFragmentRef;
        public RCSQueryCallback(HtcViewMyContactCardFragment f) {
            mFragmentRef = new WeakReference<HtcViewMyContactCardFragment>(f);
        }

        @Override
        public void onQueryResult(boolean isSuccess, String contact, RCSCapability capa)
                throws RemoteException {
            if( capa == null ) {
                Log.e(TAG, "VoLTE RCS Query Result: Failure with Capability is NULL");
            } else {
                boolean isVideoCallAvailable = capa.isVideoCallCapable();
                Log.d(TAG, "VoLTE RCS Query Result: isVideoCallAvailable=" + isVideoCallAvailable );

                HtcViewMyContactCardFragment fragment = mFragmentRef.get();
                if( fragment != null && !fragment.isDetached()  ) {
                    Log.d(TAG, "VoLTE, RCS Query Result: " + isVideoCallAvailable);
                    mIsSIMNumberVideoCallCapable = isVideoCallAvailable;

                    Activity activity = fragment.getActivity();
                    if( activity != null && !activity.isFinishing() )
                        activity.runOnUiThread( new ForceReBuildEntryExecution(fragment) );
                } else  {
                    Log.d(TAG, "VoLTE, fragment has been released, ignore RCS response");
                }
            }
        }

        public void clearFragmentReference() {
            mFragmentRef.clear();
        }
    }
}
