package com.htc.contacts.fragment;
import android.Manifest;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import com.htc.contacts.advanced.NfcHandler;
import com.htc.contacts.fragment.base.HtcViewContactBaseFragment;
import com.htc.contacts.htc_permissions.PermissionHelper;
import com.htc.contacts.htc_permissions.PermissionHelperInterface;
import com.htc.contacts.htc_permissions.PermissionsUtils;
import com.htc.contacts.indicator.IndicatorResult;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DelayActivityResultAction;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contactssub.R;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryService;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib2.opensense.social.SocialManager;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contact detail page shown inside ContactDetailLayerCarouselFragment. It rebuilds its entry list
 * when contact data, social statuses, configuration or VoLTE capability change, and it binds the
 * SIP presence service when VoLTE/VT is enabled.
 */
public class HtcViewContactDetailFragment extends HtcViewContactBaseFragment
    implements ContactsUtils.DeleteListener, SocialManager.SocialManagerConnection {

    private static final int ACTIVITY_REQUEST_ENABLING_VT = 2097153;
    private static final int CONTEXT_MENU_ACTION = 1763;
    private static final int CONTEXT_MENU_ADD_NUMBER_TO_CALL = 1771;
    private static final int CONTEXT_MENU_ADD_SPEED_DIAL = 1766;
    private static final int CONTEXT_MENU_EDIT_MAIL = 1762;
    private static final int CONTEXT_MENU_EDIT_PHONE = 1761;
    private static final int CONTEXT_MENU_IP_DIAL = 1768;
    private static final int CONTEXT_MENU_ITEM_COPY_EMAIL = 1773;
    private static final int CONTEXT_MENU_ITEM_COPY_NUMBER = 1772;
    private static final int CONTEXT_MENU_SAVE_TO_SECOND_SIM = 1770;
    private static final int CONTEXT_MENU_SAVE_TO_SIM = 1767;
    private static final int CONTEXT_MENU_SEND_MESSAGE = 1764;
    private static final int CONTEXT_MENU_SET_DEFAULT = 1765;
    private static final int CONTEXT_MENU_VT_CALL = 1769;
    private static final int DIALOG_PRIVATE = 4352;
    private static final int DIALOG_PROGRESS = 4112;
    private static final int DIALOG_SEND_TO_VOICEMAIL = 4096;
    private static final int ID_RINGTONE = 2;
    static final int MENU_ADD_CONNECTION = 1769;
    static final int MENU_ADD_SPEED_DIAL = 1766;
    static final int MENU_CHECK_UPDATE = 1770;
    static final int MENU_DELETE = 1762;
    static final int MENU_LINK = 1761;
    static final int MENU_PRINT = 1768;
    static final int MENU_REFRESH = 1771;
    static final int MENU_SAVE_TO_SECOND_SIM = 1765;
    static final int MENU_SAVE_TO_SIM = 1764;
    static final int MENU_SENDCONTACT_BY_MMS = 1763;
    private static final int MENU_SET_ENHANCE_SCREEN = 1772;
    static final int MENU_SET_WIDGET_ACTION = 1767;
    private static final int QUICK_EDIT_SIM_MAIL = 56;
    private static final int QUICK_EDIT_SIM_PHONE = 55;
    private static final int REQUEST_CAMERA_PERMISSION_CODE = 1005;
    private static final int REQUEST_CODE_CAMERA_WITH_DATA = 1011;
    private static final int REQUEST_CODE_CAMERA_WITH_DATA_HTC = 1001;
    private static final int REQUEST_CODE_CROP_ITEM_REQ = 983043;
    private static final int REQUEST_CODE_PHOTO_GET_CONTENT = 1004;
    private static final int REQUEST_CODE_PHOTO_PICKED_WITH_DATA = 1012;
    private static final int REQUEST_CROP_PHOTO = 1013;
    private static final int REQUEST_QUICK_EDIT_MAIL = 503;
    private static final int REQUEST_QUICK_EDIT_PHONE = 502;
    private static final int REQUEST_SELECT_PHOTO = 504;
    private static final int REQUEST_STORAGE_PERMISSION_CODE = 1006;
    private static final int REQUSET_PERMISSION_HTC_CODE = 103;
    private static final int RINGTONE_PICKED = 501;
    private static final int SAVE_TO_SIM_RESULT_CODE_EMAIL_FULL = 5;
    private static final int SAVE_TO_SIM_RESULT_CODE_EXISTED = 2;
    private static final int SAVE_TO_SIM_RESULT_CODE_OK = 1;
    private static final int SAVE_TO_SIM_RESULT_CODE_SIM_ERROR = 4;
    private static final int SAVE_TO_SIM_RESULT_CODE_SIM_FULL = 3;

    private static final String TAG = "HtcViewContactDetailFragment";
    /**
     * Starts true so the first onDetailInfoInit after the parent has loaded calls dataChanged.
     * onContactChanged and onDetailInfoInit clear it once a rebuild has been requested.
     */
    public boolean mIsDirty = true; // always build entry data in first onDetailInfoInit

    private ContactDetailLayerCarouselFragment mParent;

    @Override
    public String getTitleString() {
          return null;
    }

    private ArrayList<IndicatorResult.SNStatus> mExtStatuses;
    private boolean mHasEntities = false;
    private boolean mHasStatuses = false;
    private boolean mbFirstTimeBuildEntriesDone = false;
    private boolean mbInGroup = false;
    /**
     * Maps raw contact id to its version.
     */
    private HashMap<Long, Long> mmapRawContactId_Version = new HashMap<Long, Long>();
    /**
     * Guards mExtStatuses and mHasStatuses, because updateStatusResult can run off the UI thread.
     */
    private Object mObjectLock = new Object();
    private boolean isUpdated = false;
    private boolean mIsFavorite;

    private ArrayList<HashMap<String,String>> mAllPhoneData = new ArrayList<HashMap<String,String>>();
    private ArrayList<HashMap<String,String>> mAllMailData = new ArrayList<HashMap<String,String>>();
    private static final String PhoneDataMapKey_Data_Id = "data_id";
    private static final String PhoneDataMapKey_Number = "phone_number";
    private static final String PhoneDataMapKey_Type = "phone_type";
    private static final String PhoneDataMapKey_Is_Facebook = "is_facebook";
    private static final String PhoneDataMapKey_Is_Editable = "is_editable";
    private static final String MailDataMapKey_Data_Id = "data_id";
    private static final String MailDataMapKey_Mail = "mail_mail";
    private static final String MailDataMapKey_Is_Facebook = "is_facebook";
    private static final String MailDataMapKey_Is_Editable = "is_editable";

    /**
     * Volatile because it is set from the service callback and from configuration changes. When
     * true, dataChanged rebuilds the entries even if the data looks unchanged.
     */
    volatile boolean bForceReBuildEntry = false;

    private boolean mbDestroy;
    private boolean mNoFreeSIMEmailFields;
    /**
     * Held weakly so a pending save-to-SIM task does not keep a dismissed dialog alive.
     */
    private WeakReference<HtcProgressDialog> saveToSimContactProgress;
    HtcProgressDialog mProgressDialog = null;
    // -----------------------------------
    // Photo
    // -----------------------------------
    private static final String SDMPICKERTYPE = "SDMPickerType";
    private static final String SDMSHOWDEFAULT = "SDMShowDefault";
    private static final String SDMDEFSTRURI = "SDMDefStrUri";
    private static final String SDMSHOWSILENT = "SDMShowSilent";
    private View mContactPhotoHeaderView = null;
    private Uri mCroppedPhotoUri;
    private Uri mTempPhotoUri;
    private WeakReference<HtcProgressDialog> queryContactPhotoProgress;
    private View.OnClickListener ContactPhotoOverlayOnClickListener = null;
    private View.OnClickListener htcContactDetailContactPhotoOnClickListener = null;
    private boolean queryContactPhotoTaskDone = true;
    private boolean downLoadSocialNetworkLargePhoto = true;

    // --------------------------------------
    // Ringtone
    // --------------------------------------
    private final int UPDATE_TOKEN_RINGTONE = 1;
    private boolean mIsSendToVoiceMail;
    public String mRingtonePath;

    // --------------------------------------
    // LED color
    // --------------------------------------
    private final int UPDATE_TOKEN_LEDLIGHT = 1;
    public String mLEDLightPath;

    /**
     * Runs updateVoLTEContacts(mIsRefresh) off the UI thread. Only a weak reference to the
     * fragment is held, so a detached fragment can be collected and the thread then does nothing.
     */
    private static class UpdateVoLTEThread extends Thread {
        WeakReference<HtcViewContactDetailFragment> fragmentRef;
        boolean mIsRefresh = false;

        public UpdateVoLTEThread(HtcViewContactDetailFragment ref, boolean isRefresh) {
            fragmentRef = new WeakReference<HtcViewContactDetailFragment>(ref);
            mIsRefresh = isRefresh;
        }

        @Override
        public void run() {
            HtcViewContactDetailFragment fragment = fragmentRef.get();
            // isAdded is checked as well, because the fragment may still be reachable after it has
            // been removed from its activity.
            if(fragment!= null && fragment.isAdded()) {
                fragment.updateVoLTEContacts(mIsRefresh);
            } else {
                if(DEBUG)Log.v(TAG, "getCapabilityDiscoveryInfo fragment is removed");
            }
        }
    }

    /**
     * Calls dataChanged after a successful content update. The weak reference keeps queued updates
     * from keeping a removed fragment alive.
     */
    public class UpdateHandler extends AsyncQueryHandler {
        WeakReference<HtcViewContactDetailFragment> fragmentRef;

        public UpdateHandler(ContentResolver cr, HtcViewContactDetailFragment f) {
            super(cr);
            fragmentRef = new WeakReference<HtcViewContactDetailFragment>(f);
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            HtcViewContactDetailFragment f = fragmentRef.get();
            if(f!= null && f.isAdded()) {
                // A result of 0 means no rows changed, so nothing is refreshed.
                if(result > 0) {
                    f.dataChanged();
                }
            }
        }
    };
    private UpdateHandler mUpdateHandler ;

    @Override
    public void updateStatusResult(ArrayList<IndicatorResult.SNStatus> status) {
        // mHasStatuses is only ever set to true here. A later empty or null list replaces
        // mExtStatuses but leaves the flag set.
        synchronized (mObjectLock) {
            mExtStatuses = status;
            if (mExtStatuses != null && mExtStatuses.size() > 0) {
                mHasStatuses = true;
            }
        }
        // bind on the UI thread
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                considerBindData();
            }
        });
    }

    @Override
    public void onContactChanged(String infoReadyType){
        // Callbacks that arrive after detach are ignored, and mIsDirty stays as it was.
        if(true == isAdded()) {
            mIsDirty = true;
            // In the background only mIsDirty is set. The rebuild is then left to a later
            // onDetailInfoInit.
            if (mIsForegroundActivity) {
                // Only a completed entity query triggers the rebuild and the VzW capability
                // update. Other info types just reach the mIsDirty reset below.
                if("ENTITY_QUERY_COMPLETED".equals(infoReadyType))
                {
                    dataChanged();
                    if(FeatureUtil.isVzWEABBehavior()
                            && FeatureUtil.isVoLTE_VT_enable()
                            && mIsVideoCallProvisioned) {
                        // If the presence service is not yet bound, the capability update is
                        // deferred with a flag. onServiceConnected performs it later.
                        if(mService!=null){
                            mVoLTE_obtain_capability_before_service_connected = false;
                            executeupdateVoLTECapabilityInMainThread();
                        }else{
                            mVoLTE_obtain_capability_before_service_connected = true;
                        }
                    }
                }
                mIsDirty = false;
            }
        }
    }

    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(DEBUG)Log.d(TAG, "onConfigurationChanged newConfig.orientation: " + newConfig.orientation);

        if(isAdded()){
            // rebuild the entries for the new configuration
            bForceReBuildEntry = true;
            dataChanged();

            // update VoLTE, VT call option
            updateStatus();
        }
    }

    public HtcViewContactDetailFragment() {
    }

    @Override
    public void onDetailInfoInit() {
        super.onDetailInfoInit();
        if(mIsDirty) {
            // mParent is dereferenced without a null check here. If the parent has not loaded its
            // detail info, mIsDirty stays true and the next call retries.
            if( mParent.isDetailInfoLoaded())
            {
                dataChanged();
                mIsDirty = false;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (DEBUG) {
            Log.d(TAG, "onCreate this: " + this);
        }

        // A non-null state means the activity is being recreated. The flag stays true until
        // onResume.
        if (savedInstanceState != null) {
            mIsRestoreActivity = true;
        }

        super.onActivityCreated(savedInstanceState);

        mbDestroy = false;

        // getCarouselFragment must return a ContactDetailLayerCarouselFragment, otherwise the cast
        // throws. A null result is only reported through error, and later code such as
        // resolveIntent still dereferences mParent.
        mParent = (ContactDetailLayerCarouselFragment) getCarouselFragment();

        if (mParent == null) {
            error("no parent");
        }

        // The list view must exist at this point. onActivityCreated runs after the view is
        // created, so getListView and getView are valid here.
        registerForContextMenu(getListView());

        resolveIntent();

        // Created here and not in a field initializer, because it needs the activity's
        // ContentResolver.
        mUpdateHandler = new UpdateHandler(getActivity().getContentResolver(), this);

        getView().findViewById(R.id.emptyLayout).setVisibility(View.INVISIBLE);

        if (DEBUG && mParent != null) {
            long timeBeforeCreate = mParent.getTimeBeforeCreate();
            Log.e("PEOPLE_PERFORMANCE",
                    "Contact card onCreate (onCreate -> onPostCreate) time spent: "
                            + (System.currentTimeMillis() - timeBeforeCreate) + " ms"
                            + "\nUri: " + getContactUri()
                            + "\nparent instance: " + mParent
                            + "\nthis: " + this);
        }

        // Setup for AndroidBeam
        NfcHandler.register(getActivity(), getContactUri());

        if (FeatureUtil.isVoLTE_VT_enable()) {
            Activity parentActivity = getActivity();
            Intent sippresenceServiceIntent = new Intent("com.htc.volte.intent.action.discover_fetch_contact");
            sippresenceServiceIntent.setPackage("com.htc.eab.sippresenceservice");
            // Bound to the activity, not the fragment. That is why onServiceConnected unbinds
            // through the activity when it is finishing.
            boolean b = parentActivity.bindService(sippresenceServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
            Log.d(TAG, "VoLTE, Bind SipPresenceQueryService result: " + b);
            // bindService can return false and still keep the connection registered, so it is
            // released at once.
            if (!b) {
                parentActivity.unbindService(mConnection);
                Log.d(TAG, "VoLTE, unbindService for SipPresenceQueryService...");
            }
        }

        // ATT uses the RCS query callback. Every other build uses the availability fetch callback,
        // and only one of the two is created.
        if(!FeatureUtil.isATTEABBehavior())
        {
            mVoLTEFetchCallback = new AvailabilityFetchCallback(this);
        }
        else
        {
            mRCSCallback = new RCSQueryCallback(this);
        }
        setupHtcContactDetailContactPhotoOnClickListener();
        setupContactPhotoOverlayOnClickListener();
        super.setupListViewOnScrollListener();
    }

    private void resolveIntent() {
        final Intent intent = getIntent();
        // The extra defaults to true when it is missing from the intent.
        mParent.setBackAllPeople(intent.getBooleanExtra("mBackAllPeople", true));
    }

    private long mPhotoId;

    @Override
    public void onResume() {
        super.onResume();
        mIsRestoreActivity = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared on stop so the VoLTE query is sent again when the page comes back.
        mVoLTE_query_sent = false;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    AvailabilityFetchCallback mVoLTEFetchCallback;

    private boolean mHasGooglePlusContactType = false;
    private SocialManager mSocialManager = null;
    private boolean mSocialManagerConnecting = false;
    private Drawable mDrawableGooglePlusIcon = null;

    // VoLTE VT
    private boolean mIsVoLTEEnabled;
    private boolean mIsVolteVideoEnabled;
    /**
     * Starts true, so VzW capability work can proceed before the service reports the real
     * provisioning state.
     */
    private boolean mIsVideoCallProvisioned = true;
    private boolean mIsVolteDisableByNetwork = false;
    private ISipPresenceQueryService mService = null;
    /**
     * Set when a capability update was wanted while mService was null. onServiceConnected then
     * runs it.
     */
    private boolean mVoLTE_obtain_capability_before_service_connected;
    private boolean mVoLTE_CapabilityDiscoverValueOff = false;

    RCSQueryCallback mRCSCallback;

    private ArrayList<Integer> mVoLTE_rawContactIds = new ArrayList<Integer>();
    private ArrayList<Integer> mVoLTE_phoneDataIds = new ArrayList<Integer>();
    private ArrayList<String> mVoLTE_phoneNumbers = new ArrayList<String>();

    private boolean mVoLTE_query_sent = false;
    /**
     * When true, the first service connection starts an UpdateVoLTEThread, and the flag is then
     * cleared.
     */
    private boolean mVoLTE_send_query_after_service_connected = false;

    private int mVolTE_query_result = -1;
    private ArrayList<String> mVoLTE_VideoEnableNumbers = new ArrayList<String>();
    private ArrayList<String> mVoLTE_InvalidNumbers = new ArrayList<String>();

    private Object mSyncObj = new Object();

    DelayActivityResultAction mDelayActivityResultAction = null;
    boolean mIsRestoreActivity = false;
    private Runnable mDelayActivityResultActionRunnable;

    private boolean mNeedToCheckStoragePermission = false;
    private boolean mIsStoragePermissionGranted = false;

    ArrayList<String> VoLTE_phoneNumbersAlreadyQueried = new ArrayList<String>();

    /**
     * Helper id 2 is used to check READ_EXTERNAL_STORAGE before requesting it with
     * REQUEST_STORAGE_PERMISSION_CODE. Clicks made after detach are ignored.
     */
    final View.OnClickListener onClickListenerRequestStoragePermission = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Activity activity = getActivity();
            if (activity == null)
                return;
            mPermissionHelper = PermissionHelper.PermissionHelperFactory.getPermissionHelper(2);
            if (mPermissionHelper != null) {
                mPermissionHelper.checkCandidates(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
            }
            requestPermissions(PermissionsUtils.REQUEST_DYNAMIC_PERMISSION_READ_EXTERNAL_STORAGE, REQUEST_STORAGE_PERMISSION_CODE);
        }
    };

    private PermissionHelperInterface mPermissionHelper;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "VoLTE, onServiceConnected, ComponentName: " + name.getClassName());

            // The connection can arrive after the fragment has been detached. It is then ignored
            // and the binding stays in place.
            Activity bindActivity = getActivity();
            if (bindActivity == null) {
                Log.d(TAG, "VoLTE, onServiceConnected, activity==null");
                return;
            }

            // A finishing activity will not use the service, so the binding is released instead of
            // kept.
            if(bindActivity.isFinishing()) {
                bindActivity.unbindService(mConnection);
                return;
            }

            mService = ISipPresenceQueryService.Stub.asInterface(service);

            // Each getter is a remote call. The first RemoteException skips the rest, so the later
            // fields keep their previous values.
            try {
                //Synced to localcache expired time for every query
                ContactsUtils.setVoLTEAvailabilityExpireTime(mService.getAvailabilityFetchExpireTime());
                ContactsUtils.setVoLTECapabilityExpireTime(mService.getCapabilityCacheExpireTime());
                mVoLTE_CapabilityDiscoverValueOff = mService.isCapabilityDiscoverValueOff();
                mIsVideoCallProvisioned =  mService.isVideoCallProvisioned();
                mIsVolteDisableByNetwork = mService.isVolteDisableByNetwork();
                Log.d(TAG, "mIsVideoCallProvisioned= "+mIsVideoCallProvisioned);
            } catch (RemoteException e) {
                Log.d(TAG, "VoLTE, RemoteException while calling VoLTE service API", e);
            }

            Log.d(TAG, "isCapabilityDiscoverValueOff=" + mVoLTE_CapabilityDiscoverValueOff);

            // Kept so the entries are rebuilt only when the VT-calling state actually changed.
            boolean oldVTCallEnabled = mIsVolteVideoEnabled;
            if (mService != null) {
                try {
                    mIsVolteVideoEnabled = mService.isVTCallingEnabled();
                    mIsVoLTEEnabled = mService.isVolteEnabled();

                } catch (RemoteException e) {
                }
            }

            if (mVoLTE_send_query_after_service_connected) {
                Log.d(TAG, "VoLTE, mVolTE_send_query_after_service_connected is true, initial a background thread to start query... ");
                new UpdateVoLTEThread(HtcViewContactDetailFragment.this, false).start();
                boolean uiUpdate = false;
                // uiUpdate is always false here, so only mHasEntities and the VT-state change
                // decide the rebuild.
                if(!uiUpdate && mHasEntities && oldVTCallEnabled != mIsVolteVideoEnabled) {
                    // update VoLTE VT call status, rebuild entry
                    bForceReBuildEntry = true;
                    dataChanged();
                }
                mVoLTE_send_query_after_service_connected = false;
            }

            // Runs the capability update that onContactChanged deferred because the service was
            // not yet connected.
            if(FeatureUtil.isVzWEABBehavior()
                    && FeatureUtil.isVoLTE_VT_enable()
                    && mIsVideoCallProvisioned
                    && mVoLTE_obtain_capability_before_service_connected) {
                executeupdateVoLTECapabilityInMainThread();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "VoLTE, onServiceDisconnected");
            // Cleared so onContactChanged defers capability work again until the service
            // reconnects.
            mService = null;
        }
    };

}
