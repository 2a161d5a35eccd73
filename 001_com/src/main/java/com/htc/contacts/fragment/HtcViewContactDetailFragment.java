/*
 * Shows one contact's details as a list of ViewEntry rows and carries out the actions offered on
 * them. dataChanged compares the raw contact versions and a few cached contact fields with the
 * last snapshot, and only then calls buildNewEntries, which rebuilds the photo header, the
 * sections and the adapter; bForceReBuildEntry forces that rebuild after configuration,
 * permission, status or VoLTE changes. Status lists from the carousel parent come in through
 * updateStatusResult and are bound on the UI thread by considerBindData and updateStatus. VoLTE
 * video-call capability is queried from a bound presence service on worker threads and binder
 * callbacks, which share number lists under mSyncObj and post ForceReBuildEntryExecution back to
 * the UI thread. Photo, ringtone, LED, SIM and quick-edit actions write through content providers,
 * ContactCardPhotoService or started activities, and ringtone and LED writes come back to
 * dataChanged through UpdateHandler.
 */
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

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Entity;
import android.content.pm.PackageManager;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.htc.contacts.HtcContactInfo;
import com.htc.contacts.model.AccountWithDataSet;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.LinkUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.provider.Settings;
import com.htc.contacts.ContactGlanceSelectDefaultActionActivity;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.util.BlacklistUtil;
import com.htc.contacts.util.HTCDataMimetypeUtil;
import com.htc.contacts.util.UpdateSIMStatus;
import com.htc.contactslib.util.PhotoUtils;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.media.Ringtone;
import android.media.RingtoneManager;
import com.htc.contacts.ContactPresenceIconUtil;
import com.htc.contacts.indicator.IndicatorResult.SNStatus;
import com.htc.contacts.util.DataStatus;
import com.htc.contacts.util.NameUtility;
import com.htc.contacts.widget.HtcProportionalLayout;
import com.htc.contacts.widget.ImPresence;
import java.util.ConcurrentModificationException;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.widget.AdapterView;
import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.util.DialUtils;
import com.htc.contacts.util.DirectCallThread;
import com.htc.contacts.util.IpDialUtils;
import com.htc.contacts.util.PhoneUtils;
import com.htc.lib1.cc.widget.HtcListView;
import android.content.DialogInterface;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.widget.Toast;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.DataKind;
import com.htc.contacts.util.DefaultActionUtils;
import com.htc.contacts.util.ResourcesUtils.CustomizationString;
import com.htc.contacts.util.TelephonyFeatureUtils;
import com.htc.lib0.HDKLib0Util.HDKException;
import com.htc.lib1.phonecontacts.HEPOnly.BlacklistUtils;
import android.provider.ContactsContract.CommonDataKinds;
import com.htc.contacts.model.AccountType;
import android.content.ContentProviderOperation;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.widget.ListView;
import com.htc.contacts.PhotoSelectionActivity;
import com.htc.contacts.ui.SelectContactPhotoAdapter;
import com.htc.contacts.util.AndroidUndocumentedAPIs;
import com.htc.contacts.util.ContactCardPhotoService;
import com.htc.contacts.util.ContactPhotoUtils;
import com.google.common.collect.Lists;
import java.io.FileNotFoundException;
import android.app.SearchManager;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.htc.contacts.PeopleApp;
import com.htc.contacts.util.HtcNonPublicAPIs;
import com.htc.contacts.util.RCSeUtils;
import com.htc.contacts.util.SNUtils;
import com.htc.contacts.widget.WebAddress;
import com.htc.contacts.widget.YellowPageSearchAdapter;
import com.brasavik.rcs.service.api.client.capability.Capabilities;
import java.util.Iterator;
import com.htc.contacts.cmcc_volte_rcs.ProfileSyncService;
import com.htc.contacts.widget.HtcListviewUtil;
import com.htc.lib1.cc.widget.IDividerController;
import com.htc.lib2.opensense.social.SocialManagerCallback;
import com.htc.lib2.opensense.social.SocialManagerFuture;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.htc.contacts.util.WeakAsyncTask;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.eab.sippresenceservice.service.IRCSCallback;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryCallback;
import com.htc.eab.sippresenceservice.service.RCSCapability;
import java.util.Collections;
import java.util.List;
public class HtcViewContactDetailFragment extends HtcViewContactBaseFragment
    implements ContactsUtils.DeleteListener, SocialManager.SocialManagerConnection {

    /**
     * Request code for enabling VT calling. An OK result with this code makes onActivityResult
     * turn VT calling on in the bound presence service; nothing happens when the service is not
     * bound.
     */
    private static final int ACTIVITY_REQUEST_ENABLING_VT = 2097153;
    /**
     * Context menu item ids. Several share values with the option ids below (1761 to 1773), which
     * does not clash because option items and context items reach separate framework callbacks;
     * onContextItemSelected also rejects ids outside its COMMON_MENU_BASE window before it
     * dispatches on these.
     */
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
    /**
     * Ids understood by showCreateDialog: DIALOG_SEND_TO_VOICEMAIL opens the block or unblock
     * dialog, DIALOG_PRIVATE the private contact dialog, and DIALOG_PROGRESS a progress dialog
     * that cannot be cancelled.
     */
    private static final int DIALOG_PRIVATE = 4352;
    private static final int DIALOG_PROGRESS = 4112;
    private static final int DIALOG_SEND_TO_VOICEMAIL = 4096;
    private static final int ID_RINGTONE = 2;
    /**
     * Package-visible copies of the option ids; they hold the same values as the private
     * MENU_ITEM_* ids further down (MENU_LINK and MENU_ITEM_LINK are both 1761), and the menu code
     * in this class adds and dispatches with the MENU_ITEM_* names.
     */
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
    /**
     * Selectors for quickEditSim: QUICK_EDIT_SIM_PHONE makes it read Type, Number and NewNumber
     * from the bundle, QUICK_EDIT_SIM_MAIL makes it read Mail and NewMail.
     */
    private static final int QUICK_EDIT_SIM_MAIL = 56;
    private static final int QUICK_EDIT_SIM_PHONE = 55;
    /**
     * Request codes for the permission requests and the photo flows. onActivityResult and
     * onRequestPermissionsResult dispatch on them; only REQUEST_CODE_CROP_ITEM_REQ,
     * REQUEST_CODE_CAMERA_WITH_DATA_HTC and REQUEST_CODE_PHOTO_GET_CONTENT are held back in a
     * DelayActivityResultAction while the activity is being restored, and the delayed runnable
     * replays exactly those three.
     */
    private static final int REQUEST_CAMERA_PERMISSION_CODE = 1005;
    private static final int REQUEST_CODE_CAMERA_WITH_DATA = 1011;
    private static final int REQUEST_CODE_CAMERA_WITH_DATA_HTC = 1001;
    private static final int REQUEST_CODE_CROP_ITEM_REQ = 983043;
    private static final int REQUEST_CODE_PHOTO_GET_CONTENT = 1004;
    private static final int REQUEST_CODE_PHOTO_PICKED_WITH_DATA = 1012;
    private static final int REQUEST_CROP_PHOTO = 1013;
    /**
     * Request codes of the quick edit screens started from the context menu; their results carry
     * the original and the new value, which quickEditPhone and quickEditMail match against the
     * data rows of the last build.
     */
    private static final int REQUEST_QUICK_EDIT_MAIL = 503;
    private static final int REQUEST_QUICK_EDIT_PHONE = 502;
    private static final int REQUEST_SELECT_PHOTO = 504;
    private static final int REQUEST_STORAGE_PERMISSION_CODE = 1006;
    /**
     * Request code of the permission request screen; an OK result then opens the app's settings
     * page.
     */
    private static final int REQUSET_PERMISSION_HTC_CODE = 103;
    /**
     * Request code of the sound picker opened when the ringtone row is clicked; an OK result with
     * a data URI goes to handleRingtonePicked.
     */
    private static final int RINGTONE_PICKED = 501;
    /**
     * Result codes of the SIM save path. OK is 1, so a zero return from saveToSim (activity gone)
     * matches none of them and is not counted as a success; getSaveToSimResultString turns codes 2
     * to 5 into messages, and SaveToSIMContactsTask uses EXISTED, SIM_FULL and EMAIL_FULL to steer
     * its loop.
     */
    private static final int SAVE_TO_SIM_RESULT_CODE_EMAIL_FULL = 5;
    private static final int SAVE_TO_SIM_RESULT_CODE_EXISTED = 2;
    private static final int SAVE_TO_SIM_RESULT_CODE_OK = 1;
    private static final int SAVE_TO_SIM_RESULT_CODE_SIM_ERROR = 4;
    private static final int SAVE_TO_SIM_RESULT_CODE_SIM_FULL = 3;

    private static final String TAG = "HtcViewContactDetailFragment";
    public boolean mIsDirty = true; // always build entry data in first onDetailInfoInit

    /**
     * Carousel parent that says whether the detail info is loaded and holds the latest statuses;
     * set in onActivityCreated, looked up again in onTabChangedResume when missing, and cleared in
     * onDestroyView when contact info exists.
     */
    private ContactDetailLayerCarouselFragment mParent;

    /**
     * The tab has no title string of its own, so null is returned.
     */
    @Override
    public String getTitleString() {
          return null;
    }

    /**
     * Latest status list from the parent; replaced under mObjectLock, and copied before iteration
     * in considerBindData, updateStatus and updateGooglePlusStatus so that a replacement does not
     * disturb a running loop.
     */
    private ArrayList<IndicatorResult.SNStatus> mExtStatuses;
    /**
     * Set once dataChanged has built entries; together with mHasStatuses it keeps status binding
     * from running before both entries and statuses exist.
     */
    private boolean mHasEntities = false;
    /**
     * Set when a non-empty status list arrives and never cleared afterwards, so a later empty list
     * leaves it true.
     */
    private boolean mHasStatuses = false;
    /**
     * False until buildNewEntries first finishes; while it is false, dataChanged launches the
     * profile sync service and rebuildContactInfo always asks for a rebuild.
     */
    private boolean mbFirstTimeBuildEntriesDone = false;
    /**
     * True when buildGroupsEntries produced a groups row; onPrepareOptionsMenu shows the widget
     * action item only then.
     */
    private boolean mbInGroup = false;
    /**
     * Raw contact id to version snapshot of the last rebuild; build_RawContactId_Version compares
     * a fresh map with it to detect edits to any raw contact.
     */
    private HashMap<Long, Long> mmapRawContactId_Version = new HashMap<Long, Long>();
    /**
     * Guards mExtStatuses where it is replaced or read in bulk: updateStatusResult,
     * onTabChangedResume and the custom rows of buildNewEntries.
     */
    private Object mObjectLock = new Object();
    /**
     * Set after the RCS capabilities of the numbers were refreshed once in buildNewEntries, so
     * later rebuilds of the same fragment skip that refresh.
     */
    private boolean isUpdated = false;
    /**
     * Favorite flag as of the last build; rebuildContactInfo compares it with the contact so
     * starring or unstarring rebuilds the groups row.
     */
    private boolean mIsFavorite;

    /**
     * One map per phone row and per mail row of the last build, recorded before duplicates are
     * merged, so a quick edit can reach every data row that showed the same value; cleared on each
     * build and in onDestroyView.
     */
    private ArrayList<HashMap<String,String>> mAllPhoneData = new ArrayList<HashMap<String,String>>();
    private ArrayList<HashMap<String,String>> mAllMailData = new ArrayList<HashMap<String,String>>();
    /**
     * Map keys used by buildAllPhoneData, buildAllMailData, quickEditPhone and quickEditMail; the
     * code writes the same literal strings. The is_facebook key is never put into a map, so
     * Boolean.parseBoolean(null) gives false when quickEditMail reads it and that test passes for
     * every row.
     */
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
     * Forces the next dataChanged to rebuild even when the raw contact versions and cached fields
     * are unchanged, which is what orientation, permission, status and VoLTE changes need;
     * dataChanged clears it after use. Background work posts ForceReBuildEntryExecution to the UI
     * thread to set it.
     */
    volatile boolean bForceReBuildEntry = false;

    /**
     * True from onDestroyView on; status binding, the VoLTE callbacks, updateVoLTECapability and
     * ForceReBuildEntryExecution check it and do nothing once the view is gone.
     */
    private boolean mbDestroy = false;
    /**
     * Set once a SIM save reports no free email field; from then on SaveToSIMContactsTask sends an
     * empty email with each save. This class never resets it.
     */
    private boolean mNoFreeSIMEmailFields;
    /**
     * Progress dialog of the running SaveToSIMContactsTask, held weakly;
     * showSaveToSimContactProgress replaces it and onDestroyView dismisses it.
     */
    private WeakReference<HtcProgressDialog> saveToSimContactProgress;
    /**
     * Dialog made by createProgressDialog, kept so dismissProgressDialog can close it later.
     */
    HtcProgressDialog mProgressDialog = null;
    // -----------------------------------
    // Photo
    // -----------------------------------
    private static final String SDMPICKERTYPE = "SDMPickerType";
    private static final String SDMSHOWDEFAULT = "SDMShowDefault";
    private static final String SDMDEFSTRURI = "SDMDefStrUri";
    private static final String SDMSHOWSILENT = "SDMShowSilent";
    /**
     * Portrait photo header taken from the preloaded view in buildNewEntries; it is null in
     * landscape and for SIM or unknown contacts, and dataChanged removes it from the list before
     * each rebuild.
     */
    private View mContactPhotoHeaderView = null;
    /**
     * Temp image files of the gallery, camera and crop flow; they are saved in onSaveInstanceState
     * and restored in onActivityCreated, so a result that arrives after the activity was recreated
     * still finds its files.
     */
    private Uri mCroppedPhotoUri;
    private Uri mTempPhotoUri;
    /**
     * Loading dialog of the photo query, held weakly; dismissed when the query finishes, when a
     * new one is shown and in onDestroyView.
     */
    private WeakReference<HtcProgressDialog> queryContactPhotoProgress;
    /**
     * Click listeners for the photo views, created once in onActivityCreated and handed to the
     * photo layouts on each build: the overlay listener opens the photo selection screen, the
     * other one starts the photo query that leads to the chooser dialog.
     */
    private View.OnClickListener ContactPhotoOverlayOnClickListener = null;
    private View.OnClickListener htcContactDetailContactPhotoOnClickListener = null;
    /**
     * False while a QueryContactPhotoTask runs; the delayed loading dialog is only shown when the
     * task is still running 300 ms after it started.
     */
    private boolean queryContactPhotoTaskDone = true;
    /**
     * Lets considerBindData ask for the large social network photo only once per fragment; cleared
     * on first use.
     */
    private boolean downLoadSocialNetworkLargePhoto = true;

    // --------------------------------------
    // Ringtone
    // --------------------------------------
    private final int UPDATE_TOKEN_RINGTONE = 1;
    /**
     * Values of the contact as of the last build; rebuildContactInfo compares them with the
     * current contact to decide whether the list must be rebuilt, then stores the new values.
     */
    private boolean mIsSendToVoiceMail;
    public String mRingtonePath;

    // --------------------------------------
    // LED color
    // --------------------------------------
    private final int UPDATE_TOKEN_LEDLIGHT = 1;
    /**
     * LED color path as of the last build, compared by rebuildContactInfo in the same way as the
     * ringtone path.
     */
    public String mLEDLightPath;

    /**
     * Runs updateVoLTEContacts off the UI thread, since that makes one remote call per number. The
     * weak reference lets the fragment be collected, and a fragment that is gone or no longer
     * added is skipped; isRefresh true makes every number be queried again, ignoring the cache.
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
            if(fragment!= null && fragment.isAdded()) {
                fragment.updateVoLTEContacts(mIsRefresh);
            } else {
                if(DEBUG)Log.v(TAG, "getCapabilityDiscoveryInfo fragment is removed");
            }
        }
    }

    /**
     * AsyncQueryHandler for the ringtone and LED writes. onUpdateComplete runs on the thread that
     * created the handler and rebuilds only when at least one row was updated and the fragment is
     * still added; the weak reference lets a finished fragment go.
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
                if(result > 0) {
                    f.dataChanged();
                }
            }
        }
    };
    /**
     * Created in onActivityCreated with the activity's resolver; handleRingtonePicked and
     * updateLEDLight post their writes through it.
     */
    private UpdateHandler mUpdateHandler ;

    /**
     * Called by the parent with a new status list. The list is stored under mObjectLock, and
     * mHasStatuses turns true on any non-empty list and stays true after a later empty one; the
     * binding itself is posted to the UI handler instead of being done in the caller's thread.
     */
    @Override
    public void updateStatusResult(ArrayList<IndicatorResult.SNStatus> status) {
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

    /**
     * Marks the data dirty on every change. Only a foreground fragment acts: it rebuilds when the
     * entity query completed, and with isVzWEABBehavior, VT on and video calls provisioned it
     * checks capabilities now if the service is bound, or leaves a flag so onServiceConnected does
     * it. Any foreground call clears mIsDirty, even for other info types, so onDetailInfoInit and
     * onTabChangedResume will not rebuild for those.
     */
    @Override
    public void onContactChanged(String infoReadyType){
        if(true == isAdded()) {
            mIsDirty = true;
            if (mIsForegroundActivity) {
                if("ENTITY_QUERY_COMPLETED".equals(infoReadyType))
                {
                    dataChanged();
                    if(FeatureUtil.isVzWEABBehavior()
                            && FeatureUtil.isVoLTE_VT_enable()
                            && mIsVideoCallProvisioned) {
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

    /**
     * Debug logging switch, read from FeatureUtil once when the class loads.
     */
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

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public HtcViewContactDetailFragment() {
    }

    @Override
    public void onDetailInfoInit() {
        super.onDetailInfoInit();
        if(mIsDirty) {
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

        // mIsRestoreActivity stays true until onResume; photo results that arrive in that window
        // are stored in mDelayActivityResultAction and replayed after the next rebuild.
        if (savedInstanceState != null) {
            mIsRestoreActivity = true;
            mTempPhotoUri = savedInstanceState.getParcelable("temp_photo_uri");
            mCroppedPhotoUri = savedInstanceState.getParcelable("cropped_photo_uri");
        }

        super.onActivityCreated(savedInstanceState);

        mbDestroy = false;

        // The parent must be a ContactDetailLayerCarouselFragment; resolveIntent below uses it.
        mParent = (ContactDetailLayerCarouselFragment) getCarouselFragment();

        if (mParent == null) {
            error("no parent");
        }

        // The list gets long-press menus from onCreateContextMenu; onDestroyView unregisters it
        // again.
        registerForContextMenu(getListView());

        resolveIntent();

        mUpdateHandler = new UpdateHandler(getActivity().getContentResolver(), this);

        // The empty layout starts invisible, so nothing shows before the first build.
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

        // The presence service is bound only when VoLTE VT is on. When bindService returns false
        // the connection is unbound at once, and mServiceBound stays false so onDestroyView does
        // not unbind a second time.
        if (FeatureUtil.isVoLTE_VT_enable()) {
            Activity parentActivity = getActivity();
            Intent sippresenceServiceIntent = new Intent("com.htc.volte.intent.action.discover_fetch_contact");
            sippresenceServiceIntent.setPackage("com.htc.eab.sippresenceservice");
            boolean b = parentActivity.bindService(sippresenceServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
            mServiceBound = b;
            Log.d(TAG, "VoLTE, Bind SipPresenceQueryService result: " + b);
            if (!b) {
                parentActivity.unbindService(mConnection);
                Log.d(TAG, "VoLTE, unbindService for SipPresenceQueryService...");
            }
        }

        // Only one callback is created: the availability callback normally, the RCS one when
        // isATTEABBehavior is true. updateVoLTEContacts and onDestroyView choose between them by
        // the same flag.
        if(!FeatureUtil.isATTEABBehavior())
        {
            mVoLTEFetchCallback = new AvailabilityFetchCallback(this);
        }
        else
        {
            mRCSCallback = new RCSQueryCallback(this);
        }
        // The listeners must exist before the first build, because buildNewEntries hands them to
        // the photo views.
        setupHtcContactDetailContactPhotoOnClickListener();
        setupContactPhotoOverlayOnClickListener();
        super.setupListViewOnScrollListener();
    }

    private void resolveIntent() {
        // The parent's back behaviour comes from the mBackAllPeople extra and defaults to true
        // when the extra is missing.
        final Intent intent = getIntent();
        mParent.setBackAllPeople(intent.getBooleanExtra("mBackAllPeople", true));
    }

    /**
     * Thumbnail id as of the last build; a new photo changes it, and rebuildContactInfo then asks
     * for a rebuild.
     */
    private long mPhotoId;

    @Override
    public void onResume() {
        super.onResume();
        mIsRestoreActivity = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        mVoLTE_query_sent = false;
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
     * Callback for availability results from the presence service when isATTEABBehavior is false;
     * onDestroyView clears its weak reference so late binder calls find no fragment.
     */
    AvailabilityFetchCallback mVoLTEFetchCallback;

    /**
     * True when any raw contact has the com.google account type with data set plus; updateStatus
     * only goes through SocialManager for such contacts.
     */
    private boolean mHasGooglePlusContactType = false;
    /**
     * SocialManager connection state: connecting is true between SocialManager.connect and
     * onConnected, the manager is dropped on disconnect or binder death, and the fetched account
     * icon is cached for later status updates.
     */
    private SocialManager mSocialManager = null;
    private boolean mSocialManagerConnecting = false;
    private Drawable mDrawableGooglePlusIcon = null;

    // VoLTE VT
    private boolean mIsVoLTEEnabled;
    /**
     * VoLTE state read from the bound service in onServiceConnected and refreshed in
     * onTabChangedResume. Each phone entry copies these flags when it is built, so a change only
     * shows after a rebuild.
     */
    private boolean mIsVolteVideoEnabled;
    /**
     * Starts true so VT options are not hidden before the service answers; onServiceConnected
     * replaces it with the service's value.
     */
    private boolean mIsVideoCallProvisioned = true;
    private boolean mIsVolteDisableByNetwork = false;
    private ISipPresenceQueryService mService = null;
    private boolean mServiceBound = false;
    /**
     * Set by onContactChanged when a capability check was wanted before the service was bound;
     * onServiceConnected then runs it.
     */
    private boolean mVoLTE_obtain_capability_before_service_connected;
    /**
     * True makes updateVoLTECapability ask the service for each number instead of using the
     * contact's local cache, and hides the refresh option item.
     */
    private boolean mVoLTE_CapabilityDiscoverValueOff = false;

    /**
     * Callback for RCS capability results, created instead of mVoLTEFetchCallback when
     * isATTEABBehavior is true.
     */
    RCSQueryCallback mRCSCallback;

    /**
     * Phone data of the last build, replaced as whole lists under mSyncObj at the end of
     * buildNewEntries. Readers take the reference under the lock and iterate outside it; the lists
     * are not changed after the swap.
     */
    private ArrayList<Integer> mVoLTE_rawContactIds = new ArrayList<Integer>();
    private ArrayList<Integer> mVoLTE_phoneDataIds = new ArrayList<Integer>();
    private ArrayList<String> mVoLTE_phoneNumbers = new ArrayList<String>();

    /**
     * Set once a query thread has started for the current entries so later rebuilds do not start
     * another; cleared in onStop.
     */
    private boolean mVoLTE_query_sent = false;
    /**
     * Set by updateVoLTEContacts when the service was not bound yet; onServiceConnected then
     * starts the query thread and clears it.
     */
    private boolean mVoLTE_send_query_after_service_connected = false;

    /**
     * Last result code from a VoLTE callback: the service's code, or 1 and 0 for RCS success and
     * failure.
     */
    private int mVolTE_query_result = -1;
    /**
     * Numbers known to be video-capable and numbers known to be invalid. updateVoLTECapability and
     * the two callbacks keep them apart under mSyncObj; the invalid list can hold repeats, so the
     * callbacks clear it with removeAll(Collections.singleton(...)).
     */
    private ArrayList<String> mVoLTE_VideoEnableNumbers = new ArrayList<String>();
    private ArrayList<String> mVoLTE_InvalidNumbers = new ArrayList<String>();

    /**
     * Lock for the VoLTE lists and the video and invalid number lists, which binder threads,
     * worker threads and the UI thread all touch.
     */
    private Object mSyncObj = new Object();

    /**
     * Photo result held back while the activity is being restored;
     * executeDelayActivityResultAction hands it its runnable after the next rebuild in
     * dataChanged.
     */
    DelayActivityResultAction mDelayActivityResultAction = null;
    /**
     * True from onActivityCreated with saved state until onResume.
     */
    boolean mIsRestoreActivity = false;
    private Runnable mDelayActivityResultActionRunnable;

    /**
     * mNeedToCheckStoragePermission is true when the last build showed a ringtone row, whose title
     * depends on READ_EXTERNAL_STORAGE; onTabChangedResume rebuilds when the permission state
     * differs from mIsStoragePermissionGranted.
     */
    private boolean mNeedToCheckStoragePermission = false;
    private boolean mIsStoragePermissionGranted = false;

    /**
     * Numbers already sent for a cached query; updateVoLTEContacts only adds to it, so outside a
     * refresh each number is queried at most once per fragment.
     */
    ArrayList<String> VoLTE_phoneNumbersAlreadyQueried = new ArrayList<String>();

    /**
     * Attached as the data of a ringtone row whose title is hidden for lack of storage permission.
     * The candidates are recorded with the permission helper first, so a refusal can be turned
     * into the permission screen in onRequestPermissionsResult, then the permission is requested
     * with REQUEST_STORAGE_PERMISSION_CODE.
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

    /**
     * Helper from the factory, created for each camera or storage request and kept so
     * onRequestPermissionsResult can decide whether to open the permission request screen.
     */
    private PermissionHelperInterface mPermissionHelper = null;

    /**
     * Connection to the presence query service. On connect it reads expiry times and VoLTE flags,
     * then runs the work that waited for the binding: a pending query and, where requested, a
     * capability check; a finishing activity unbinds at once instead.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "VoLTE, onServiceConnected, ComponentName: " + name.getClassName());

            Activity bindActivity = getActivity();
            if (bindActivity == null) {
                Log.d(TAG, "VoLTE, onServiceConnected, activity==null");
                return;
            }

            // A finishing activity does not keep the binding; mService is not set, so no query is
            // made.
            if(bindActivity.isFinishing()) {
                bindActivity.unbindService(mConnection);
                mServiceBound = false;
                return;
            }

            mService = ISipPresenceQueryService.Stub.asInterface(service);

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

            // The VT flag before this connection; entries are rebuilt below only when the
            // service's value differs and entries already exist.
            boolean oldVTCallEnabled = mIsVolteVideoEnabled;
            if (mService != null) {
                try {
                    mIsVolteVideoEnabled = mService.isVTCallingEnabled();
                    mIsVoLTEEnabled = mService.isVolteEnabled();

                } catch (RemoteException e) {
                }
            }

            // A query asked for before the binding existed is started now on a worker thread.
            if (mVoLTE_send_query_after_service_connected) {
                Log.d(TAG, "VoLTE, mVolTE_send_query_after_service_connected is true, initial a background thread to start query... ");
                new UpdateVoLTEThread(HtcViewContactDetailFragment.this, false).start();
                boolean uiUpdate = false;
                // uiUpdate is false here, so the rebuild depends only on entries existing and the
                // VT flag having changed.
                if(!uiUpdate && mHasEntities && oldVTCallEnabled != mIsVolteVideoEnabled) {
                    // update VoLTE VT call status, rebuild entry
                    bForceReBuildEntry = true;
                    dataChanged();
                }
                mVoLTE_send_query_after_service_connected = false;
            }

            // Runs the capability check that onContactChanged wanted before the service was bound,
            // with the same carrier and provisioning conditions.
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
            mService = null;
        }
    };

    /**
     * Ids of the option items this fragment adds and handles in onCreateOptionsMenu,
     * onPrepareOptionsMenu and onOptionsItemSelected.
     */
    private static final int MENU_ITEM_LINK = 1761;

    private static final int MENU_ITEM_DELETE = 1762;

    private static final int MENU_ITEM_SEND_BY_MESSAGE = 1763;

    private static final int MENU_ITEM_SAVE_TO_PHONE_SIM = 1764;

    private static final int MENU_ITEM_SAVE_TO_PHONE_SIM_2 = 1765;

    private static final int MENU_ITEM_ADD_SPEED_DIAL = 1766;

    private static final int MENU_ITEM_SET_WIDGET_ACTION = 1767;

    private static final int MENU_ITEM_PRINT_CONTACT = 1768;

    private static final int MENU_ITEM_ADD_TO_CONNECTION = 1769;

    private static final int MENU_ITEM_CHECK_UPDATE = 1770;

    private static final int MENU_ITEM_VOLTE_REFRESH = 1771;

    private static final int MENU_ITEM_SET_ENHANCE_SCREEN = 1772;

    /**
     * Receives the delete confirmation builder once ContactsUtils has created it. A null builder
     * shows nothing; otherwise the dialog is shown, and it is handed to manageDialog only while
     * the fragment still exists.
     */
    private static class DeleteDialogCreateCompelete implements ContactsUtils.CreateDeleteDialogCompelete{
        WeakReference<HtcViewContactDetailFragment> mTarget;
        public DeleteDialogCreateCompelete(HtcViewContactDetailFragment target){
            mTarget = new WeakReference<HtcViewContactDetailFragment>(target);
        }
        @Override
        public void dialogCreateComplete(HtcAlertDialog.Builder dialogBuilder) {
            if(dialogBuilder == null){
                return;
            }
            final Dialog d = dialogBuilder.show();
            if(mTarget == null){
                return;
            }
            HtcViewContactDetailFragment target = mTarget.get();
            if(target == null){
                return;
            }
            target.manageDialog(d);
        }
    }

    @Override
    public void onTabChangedResume() {
        super.onTabChangedResume();

        setActionBar();

        // The parent can be missing here; it is looked up again, and without it the fragment
        // finishes itself.
        if (mParent == null)
        {
            Log.e("HtcViewContactDetailFragment", "onTabChangedResume mParent NULL!");
            mParent = (ContactDetailLayerCarouselFragment)getCarouselFragment();
            if (mParent == null)
            {
                Log.e("HtcViewContactDetailFragment", "onTabChangedResume mParent NULL again!");
                finishSelf();
                return;
            }
        }

        // Statuses that arrived while another tab was current are taken from the parent so the
        // next bind sees them.
        synchronized(mObjectLock) {
            mExtStatuses = mParent.getLatestStatus();
        }

        if (mIsDirty && mParent.isDetailInfoLoaded())
        {
            dataChanged();
            mIsDirty = false;
        }
        // The VT flag is only compared when this fragment's adapter is the one in use; before the
        // first build there is nothing to rebuild, and that build reads the flag anyway.
        if(FeatureUtil.isVoLTE_VT_enable() && mService != null){
            try {
                if(mAdapter!=null && getListAdapter() == mAdapter){
                    boolean isCurrentVTEnabled = mService.isVTCallingEnabled();
                    if(mIsVolteVideoEnabled != isCurrentVTEnabled){
                        mIsVolteVideoEnabled = isCurrentVTEnabled;
                        bForceReBuildEntry = true;
                        dataChanged();
                    }
                }
            } catch (RemoteException e) {
            }
        }
        // existStoragePermission stays false when no ringtone row needs the check, and a missing
        // context counts as granted. Example: a ringtone row was built without permission, the
        // user grants it in settings, and on return the state flips from false to true and the
        // list is rebuilt to show the real title.
        boolean existStoragePermission = false;
        if (mNeedToCheckStoragePermission) {
            existStoragePermission = mAppContext != null ? (mAppContext.checkSelfPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) : true;
            if (existStoragePermission != mIsStoragePermissionGranted) {
                mIsStoragePermissionGranted = existStoragePermission;
                Log.v("HtcViewContactDetailFragment", "update UI due to storage permission changed");
                bForceReBuildEntry = true;
                dataChanged();
            }
        } else {
            mIsStoragePermissionGranted = existStoragePermission;
        }
    }

    @Override
    public void onTabChangedPause() {
        super.onTabChangedPause();

        HtcContactInfo info = getContactInfo();
        if(info != null){
            info.setAllInfoDirty();
        }
    }

    @Override
    public void onDestroyView() {

        if (DEBUG)
            Log.v("HtcViewContactDetailFragment", "onDestroyView this: " + this);

        super.onDestroyView();

        mbDestroy = true;

        mAllPhoneData.clear();
        mAllMailData.clear();

        unregisterForContextMenu(getListView());

        // mParent is cleared only when contact info exists.
        HtcContactInfo info = getContactInfo();
        if(info != null){
            beforeDelete();
            mParent = null;
        }

        try {
            // Removes every pending runnable and message, including posted considerBindData and
            // capability checks, so none of them runs after the view is gone.
            getHandler().removeCallbacksAndMessages(null);
        } catch (Exception e) {
            Log.e("HtcViewContactDetailFragment", e.toString(), e);
        }

        dismissSaveToSimContactProgress();
        dismissqueryContactPhotoProgress();

        if(mSocialManager != null){
            mSocialManager.disconnect();
            mSocialManager = null;
        }
        if(FeatureUtil.isVoLTE_VT_enable()){
            if(mService != null){
                try {
                    mService.stopQuery();
                } catch (RemoteException e) {
                    Log.d("HtcViewContactDetailFragment", "VoLTE, Exception while calling mService.stopQuery()", e);
                }
            }
            if(mServiceBound){
                getActivity().unbindService(mConnection);
                mServiceBound = false;
                Log.d("HtcViewContactDetailFragment", "VoLTE, unbindService for SipPresenceQueryService...");
            }
            mService = null;
            if(!FeatureUtil.isATTEABBehavior()){
                if(mVoLTEFetchCallback != null){
                    mVoLTEFetchCallback.clearFragmentReference();
                }
            }else{
                if(mRCSCallback != null){
                    mRCSCallback.clearFragmentReference();
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        HtcContactInfo info = getContactInfo();
        if(info != null){
            if(FeatureUtil.isVoLTE_VT_enable() && FeatureUtil.isVzWEABBehavior()){
                // getIdentifier returns 0 when the named icon is absent from that package, and the
                // refresh item then has no icon.
                int refreshResId = getResources().getIdentifier("common_widget_icon_refresh","drawable","com.htc");
                menu.add(Menu.NONE, MENU_ITEM_VOLTE_REFRESH, Menu.NONE, R.string.va_refresh)
                    .setIcon(refreshResId);
            }
            menu.add(Menu.NONE, MENU_ITEM_LINK, Menu.NONE, R.string.htc_menu_link);
            menu.add(Menu.NONE, MENU_ITEM_DELETE, Menu.NONE, R.string.va_delete);
            menu.add(Menu.NONE, MENU_ITEM_SEND_BY_MESSAGE, Menu.NONE, R.string.htc_menu_send_contact_by_message);
            menu.add(Menu.NONE, MENU_ITEM_ADD_SPEED_DIAL, Menu.NONE, R.string.menu_add_speed_dial);
            menu.add(Menu.NONE, MENU_ITEM_SAVE_TO_PHONE_SIM, Menu.NONE, ResourcesUtils.CustomizationString.getString(
                    R.string.htc_menu_save_to_sim, Constants.getMainSimPhoneType()));
            // The second SIM item exists only on dual-SIM devices; its label comes from the
            // customized string for the second SIM.
            if(Constants.isDualSimDevice() == true)
                menu.add(Menu.NONE, MENU_ITEM_SAVE_TO_PHONE_SIM_2,Menu.NONE,
                                ResourcesUtils.CustomizationString.getString(R.string.htc_menu_save_to_sim,true));

            menu.add(Menu.NONE, MENU_ITEM_PRINT_CONTACT, Menu.NONE, R.string.va_print);
            menu.add(Menu.NONE, MENU_ITEM_SET_WIDGET_ACTION, Menu.NONE, R.string.menu_setWidgetAction);
            menu.add(Menu.NONE, MENU_ITEM_ADD_TO_CONNECTION, Menu.NONE, R.string.add_connection);
            menu.add(Menu.NONE, MENU_ITEM_CHECK_UPDATE, Menu.NONE, R.string.menu_check_update);
            if (FeatureUtil.isCMCCRCS()) {
                menu.add(Menu.NONE, MENU_ITEM_SET_ENHANCE_SCREEN, Menu.NONE, R.string.set_enhance_screen);
            }
            super.onCreateOptionsMenu(menu,inflater);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
         if (mIsDirty)
         {
             Log.d("HtcViewContactDetailFragment", "onPrepareOptionsMenu mIsDirty return false");
             return;
         }

         HtcContactInfo info = getContactInfo();
         if(info != null){
             boolean bEditable;
             final MenuItem menuSendContact = menu
                     .findItem(MENU_ITEM_SEND_BY_MESSAGE);
             if (menuSendContact != null) {
                 // Hide this item when all entries are Facebook type or the
                 // contact is restricted; otherwise, show it.
                 if (info.isAllFacebookAccountType() || (info.mSingleIsRestricted == true)) {
                     menuSendContact.setVisible(false);
                 } else {
                     menuSendContact.setVisible(true);
                     boolean enabled = ContactsUtils
                             .supportSendContactAppExisted(getActivity(),
                                     getContactUri());
                     menuSendContact.setEnabled(enabled);
                 }
             }

             // Speed dial needs at least one number.
             final MenuItem mAddSpeedDial = menu.findItem(MENU_ITEM_ADD_SPEED_DIAL);
             if (mAddSpeedDial != null)
             {
                 mAddSpeedDial.setVisible(hasPhoneNumber());
             }

             // With supportSIMSaveWithoutPhoneNumber a name, an email or a number is enough;
             // otherwise a number is required, and okToSaveSim must also allow the slot. Example:
             // a contact with only an email shows the item only when that feature is on.
             final MenuItem mSaveToPhoneSim = menu.findItem(MENU_ITEM_SAVE_TO_PHONE_SIM);
             if (mSaveToPhoneSim != null)
             {
                 boolean bHavePhone = false;
                 if (info.mNumberList != null && info.mNumberList.size() > 0)
                 {
                     bHavePhone = true;
                 }
                 if(FeatureUtil.supportSIMSaveWithoutPhoneNumber()) {                   
                     boolean bHaveEmail = false;
                     boolean bHaveName = false;
                     if(info.mEmailList != null && info.mEmailList.size() > 0){
                         bHaveEmail = true;
                     }
                     if(TextUtils.isEmpty(info.sDisplayName) == false){
                         bHaveName = true;
                     }
                     mSaveToPhoneSim.setVisible(okToSaveSim(false) && (bHavePhone || bHaveEmail || bHaveName));
                 }else{
                     mSaveToPhoneSim.setVisible(okToSaveSim(false) && bHavePhone);
                 }                 
             }

             // The second SIM item follows the same rules for the second slot and is hidden on
             // single-SIM devices.
             final MenuItem mSaveToPhoneSim2 = menu.findItem(MENU_ITEM_SAVE_TO_PHONE_SIM_2);
             if (mSaveToPhoneSim2 != null)
             {
                 if(Constants.isDualSimDevice() == true)
                 {
                     boolean bHavePhone = false;
                     if (info.mNumberList != null && info.mNumberList.size() > 0)
                     {
                         bHavePhone = true;
                     }
                     if(FeatureUtil.supportSIMSaveWithoutPhoneNumber()) {         
                         boolean bHaveEmail = false;
                         boolean bHaveName = false;
                         if(info.mEmailList != null && info.mEmailList.size() > 0){
                             bHaveEmail = true;
                         }
                         if(TextUtils.isEmpty(info.sDisplayName) == false){
                             bHaveName = true;
                         }
                         mSaveToPhoneSim2.setVisible(okToSaveSim(true) && (bHavePhone || bHaveEmail || bHaveName));
                     }else{
                         mSaveToPhoneSim2.setVisible(okToSaveSim(true) && bHavePhone);
                     }
                 }
                 else
                 {
                     mSaveToPhoneSim2.setVisible(false);
                 }
             }

             // info is non-null inside this block, so this is just the writable flag; Delete
             // follows it.
             bEditable = (info != null ? info.isWritable() : false);
             final MenuItem menuLink = menu.findItem(MENU_ITEM_LINK);
             if (menuLink != null)
             {
                 // Link is offered only for cards LinkUtils accepts as linkable.
                 menuLink.setVisible(LinkUtils.isLinkableContactCard(info));
             }

             final MenuItem menuDelete = menu.findItem(MENU_ITEM_DELETE);
             if (menuDelete != null)
             {
                 menuDelete.setVisible(bEditable);
             }

             // The widget action item follows mbInGroup, which the last build set from the groups
             // row.
             final MenuItem mSetWidgetAction = menu.findItem(MENU_ITEM_SET_WIDGET_ACTION);
             if (mSetWidgetAction != null)
             {
                 if (mbInGroup)
                 {
                     mSetWidgetAction.setVisible(true);
                 }
                 else
                 {
                     mSetWidgetAction.setVisible(false);
                 }
             }

             // Print is hidden when wireless printing is off; otherwise it keeps the visibility it
             // was added with.
             final MenuItem mPrintContact = menu.findItem(MENU_ITEM_PRINT_CONTACT);

             final boolean bEnableWirelessPrinting = ContactsUtils.isWirelessPrintingEnabled(getActivity());
             if ((mPrintContact != null) &&(!bEnableWirelessPrinting))
             {
                 mPrintContact.setVisible(false);
             }

             // Add connection is offered when at least one account type can be invited for this
             // contact.
             MenuItem menuItem = menu.findItem(MENU_ITEM_ADD_TO_CONNECTION);

             if (menuItem != null)
             {
                 if (info != null && info.getInvitableAccountTypes().size() > 0)
                 {
                     menuItem.setVisible(true);
                 }
                 else
                 {
                     menuItem.setVisible(false);
                 }
             }

             // Check update is shown only for contact type 3.
             menuItem = menu.findItem(MENU_ITEM_CHECK_UPDATE);
             if (menuItem != null)
             {
                 if (info != null && info.mContactType == 3)
                 {
                     menuItem.setVisible(true);
                 }
                 else
                 {
                     menuItem.setVisible(false);
                 }
             }
             // The refresh item shows when the last build found numbers, capability discovery is
             // not off and video calls are provisioned; isCmccSku leaves it as it is.
             if(FeatureUtil.isVoLTE_VT_enable()) {
                 if (FeatureUtil.isCmccSku()) {
                     // the refresh item is not handled on CMCC SKUs
                 } else {
                     synchronized (mSyncObj) {
                         int size = mVoLTE_rawContactIds.size();
                         menuItem = menu.findItem(MENU_ITEM_VOLTE_REFRESH);
                         if (menuItem != null) {
                             if (size > 0 && !mVoLTE_CapabilityDiscoverValueOff && mIsVideoCallProvisioned) {
                                 menuItem.setVisible(true);
                                 Log.d("HtcViewContactDetailFragment", "VoLTE, onPrepareOptionsMenu, show refresh menu");
                             } else {
                                 menuItem.setVisible(false);
                                 Log.d("HtcViewContactDetailFragment", "VoLTE, onPrepareOptionsMenu, hide refresh menu because no phone number available...");
                             }
                         }
                     }
                 }
             }
             //CMCC RCS UI - start
             if (FeatureUtil.isCMCCRCS()) {
                 menuItem = menu.findItem(MENU_ITEM_SET_ENHANCE_SCREEN);
                 if (menuItem != null) {
                     boolean supportEnhance = false;
                     if (info.mNumberList != null && info.mNumberList.size() > 0) {
                         supportEnhance = true;
                     }
                     if (supportEnhance) {
                         menuItem.setVisible(true);
                     } else {
                         menuItem.setVisible(false);
                     }
                 }
             }
             //CMCC RCS UI - end
         }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean bResult = false;
        HtcContactInfo info = getContactInfo();
        Intent intent = null;

        switch (item.getItemId()) {

            case MENU_ITEM_LINK:

                 Log.i("ANALYTIC_HtcContacts", "[HtcViewContactDetailActivity]Link contact");

                 ContactsUtils.goToLinkScreen(this, info);
                 bResult = true;
                 break;

            // Delete goes through a confirmation dialog built by ContactsUtils; this fragment is
            // the delete listener and gets afterDelete, and DeleteDialogCreateCompelete shows the
            // finished builder.
            case MENU_ITEM_DELETE:

                 Log.i("ANALYTIC_HtcContacts", "[HtcViewContactDetailActivity]Delete contact");
                 if(info != null){
                     ContactsUtils.getDeleteConfirmDialog(
                             this.getActivity(), this.getActivity().getContentResolver(),
                             info.isSimType(), info.isSecondSimType(),
                             this.getContactUri(),(info.mContactType == 7),
                             HtcViewContactDetailFragment.this,
                             new DeleteDialogCreateCompelete(HtcViewContactDetailFragment.this),
                             HtcViewContactDetailFragment.this);
                 }
                 bResult = true;
                 break;

            // Sends the contact as a vCard through an app that handles this action;
            // onPrepareOptionsMenu disables the item when supportSendContactAppExisted finds none.
            case MENU_ITEM_SEND_BY_MESSAGE:

                 Log.i("ANALYTIC_HtcContacts", "[HtcViewContactDetailActivity]Send contact by MMS");

                 intent = new Intent("com.htc.contacts.ACTION_SEND_CONTACT");
                 intent.setDataAndType(getContactUri(),
                         "text/x-vcard");
                 startActivity(intent);
                 bResult = true;
                 break;

            // Repeats the conditions of onPrepareOptionsMenu before saving every number and email
            // to the main SIM in the background; a null number list saves nothing.
            case MENU_ITEM_SAVE_TO_PHONE_SIM:

                 Log.i("ANALYTIC_HtcContacts", "[HtcViewContactDetailActivity]Save to SIM");
                 String name = null;
                 ArrayList<HtcContactInfo.ContactInfoEntry> list = null;
                 ArrayList<HtcContactInfo.ContactInfoEntry> emaillist = null;
                 if(info != null){
                     name = info.sDisplayName;
                     list = info.mNumberList;
                     emaillist = info.mEmailList;
                 }

                 if (list != null)
                 {
                     int iSize = list.size();
                     int iEmailSize = (emaillist != null) ? emaillist.size() : 0;
                     // Example: with supportSIMSaveWithoutPhoneNumber, a contact with a name but
                     // no numbers or emails is still saved; without it, no numbers means nothing
                     // is saved.
                     if (FeatureUtil.supportSIMSaveWithoutPhoneNumber()) {
                         if (TextUtils.isEmpty(name)
                                 && iSize == 0 && iEmailSize == 0) {
                             bResult = true;
                             break;
                         }
                     } else if (iSize == 0) {
                         bResult = true;
                         break;
                     }

                     saveAllContactPhonesEmailsToSIM(Constants.getMainSimPhoneType());
                     bResult = true;
                 }

                 bResult = true;
                 break;

            // The second SIM always needs at least one number, whatever
            // supportSIMSaveWithoutPhoneNumber says; the email list is read but does not affect
            // this check.
            case MENU_ITEM_SAVE_TO_PHONE_SIM_2:

                 Log.i("ANALYTIC_HtcContacts", "[HtcViewContactDetailActivity]Save to SIM");

                 ArrayList<HtcContactInfo.ContactInfoEntry> list2 = null;
                 ArrayList<HtcContactInfo.ContactInfoEntry> emaillist2 = null;
                 if(info != null){
                     list2 = info.mNumberList;
                     emaillist2 = info.mEmailList;
                 }

                 if (list2 != null)
                 {
                     int iSize = list2.size();
                     if (iSize == 0)
                     {
                         bResult = true;
                         break;
                     }

                     saveAllContactPhonesEmailsToSIM(Constants.getSecondSIMPhoneType());

                     bResult = true;
                 }

                 bResult = true;
                 break;

            // Speed dial without a preselected number (number_id -1).
            case MENU_ITEM_ADD_SPEED_DIAL:

                 Log.i("ANALYTIC_HtcContacts", "[HtcViewContactDetailActivity]Add speed dial");
                 Intent intentSpeedDial = getAddSpeedDialIntent();
                 startActivity(intentSpeedDial);
                 bResult = true;
                 break;

            // The widget action screen opens only when the contact id is positive;
            // getIntentToAddFavorite returns null otherwise.
            case MENU_ITEM_SET_WIDGET_ACTION:

                 Log.i("ANALYTIC_HtcContacts", "[HtcViewContactDetailActivity]Set widget action");

                 Intent createShortcutIntent = null;
                 if(info != null){
                     createShortcutIntent = getIntentToAddFavorite(info.id, info.mContactType);
                 }
                 if (createShortcutIntent != null)
                 {
                     startActivity(createShortcutIntent);
                 }
                                  
                 bResult = true;
                 break;

            case MENU_ITEM_PRINT_CONTACT:

                 Log.i("ANALYTIC_HtcContacts", "[HtcViewContactDetailActivity]Print");
                 printContact();
                 bResult = true;
                 break;

            case MENU_ITEM_ADD_TO_CONNECTION:

                 Log.i("ANALYTIC_HtcContacts", "[HtcViewContactDetailActivity]Add connection");
                 addMoreNetworks();
                 bResult = true;
                 break;

            case MENU_ITEM_CHECK_UPDATE:

                 Log.i("ANALYTIC_HtcContacts", "[HtcViewContactDetailActivity]Check update");

                 // Without a network, and also when no intent can be built, the same network
                 // problem dialog is shown and handed to manageDialog.
                 if (!ContactsUtils.checkNetwork(getActivity()))
                 {
                     Dialog d = createNetworkProblemDialog();
                     d.show();
                     manageDialog(d);
                     bResult = true;
                     break;
                 }
                 intent = getIntentForCheckingExchangeUpdates();
                 if (intent != null)
                 {
                     startActivity(intent);
                 }
                 else
                 {
                     Dialog d = createNetworkProblemDialog();
                     d.show();
                     manageDialog(d);
                 }
                 bResult = true;
                 break;
            // Queries every number again, ignoring the cache, and marks a query as sent so a
            // rebuild does not start another one.
            case MENU_ITEM_VOLTE_REFRESH:
                new UpdateVoLTEThread(this, true).start();
                mVoLTE_query_sent = true;
                bResult = true;
                break;
            case MENU_ITEM_SET_ENHANCE_SCREEN:
                // The enhance screen is only launched when isCMCCRCS is true; the click is
                // consumed either way.
                if (FeatureUtil.isCMCCRCS()) {
                    launchEnhanceScreen();
                }
                bResult = true;
                break;
            default:
                bResult = super.onOptionsItemSelected(item);
                break;
        }
        return bResult;
    }

    /**
     * Builds an explicit intent for the update check screen, or returns null when the contact info
     * or its entities are missing.
     */
    private Intent getIntentForCheckingExchangeUpdates() {
        Intent intent = new Intent();
        intent.setClassName("com.htc.contacts",
                "com.htc.contacts.advanced.ExchangeCheckUpdateActivity");

        HtcContactInfo info = getContactInfo();
        if (info == null){
            Log.d("HtcViewContactDetailFragment", "contactInfo returns null in getIntentForCheckingExchangeUpdates()");
            intent = null;
            return intent;
        }

        ArrayList<Entity> entities = info.getEntities();
        if (entities == null){
            Log.d("HtcViewContactDetailFragment","getContactInfo().getEntities() returns null in getIntentForCheckingExchangeUpdates()");
            intent = null;
            return intent;
        }

        // The account and contact id extras are added only when the contact has exactly one raw
        // contact; with two or more raw contacts the screen gets emails and name only.
        if (entities.size() == 1)
        {
            Entity entity = entities.get(0);
            ContentValues entValues = entity.getEntityValues();

            String accountName = entValues.getAsString(RawContacts.ACCOUNT_NAME);
            String accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
            String dataSet = entValues.getAsString(RawContacts.DATA_SET);
            String contact_id = entValues.getAsString(RawContacts.CONTACT_ID);
            AccountWithDataSet acc = new AccountWithDataSet(accountName,
                    accountType, dataSet);
            intent.putExtra("account", acc);
            intent.putExtra("contact_id", contact_id);
        }

        ArrayList<HtcContactInfo.ContactInfoEntry> emaillist = null;
        if(info != null){
            emaillist = info.mEmailList;
        }

        // Emails go in as numbered extras plus a count. Example: two addresses give email_0,
        // email_1 and email_size 2.
        if (emaillist != null)
        {
            for (int i = 0; i < emaillist.size(); i++)
            {
                intent.putExtra("email_" + i, emaillist.get(i).mData);
            }
            intent.putExtra("email_size", emaillist.size());
        }

        String displayName = null;
        if(info != null){
            displayName = info.sDisplayName;
        }
        if (displayName != null)
        {
            intent.putExtra("searchString", displayName);
        }
        return intent;
    }

    /**
     * Rebuilds the list after a block or private change has finished, as long as the fragment is
     * still added.
     */
    protected class onDataChangeDoneCallBack implements BlacklistUtil.IManageAction {
        @Override
        public void actionFinish() {
            if (isAdded()) {
                dataChanged();
            }
        }
    }

    /**
     * Builds and shows the dialog for the id, then hands it to manageDialog. For an unknown id, or
     * when a builder returns null, manageDialog receives null.
     */
    public void showCreateDialog(int id) {
        Dialog dialog = null;
        HtcContactInfo contactInfo = getContactInfo();
        if (DIALOG_SEND_TO_VOICEMAIL == id) {
            // block contact
            dialog = createSetBlockDialog();
            if (null != dialog) {
                dialog.show();
            }
        } else if (DIALOG_PRIVATE == id) {
            // The private dialog needs contact info and takes the contact id parsed from the
            // contact URI.
            if (null != contactInfo) {
                Uri contactUri = getContactUri();
                long contact_id = ContentUris.parseId(contactUri);
                dialog = HTCDataMimetypeUtil.createSetPrivateDialog(getActivity(),
                        contactInfo.mIsPrivate, contactInfo.isSimType(), contact_id,
                        new onDataChangeDoneCallBack());
                if (null != dialog) {
                    dialog.show();
                }
            }
        } else if (DIALOG_PROGRESS == id) {
            dialog = createProgressDialog();
            dialog.show();
        }
        manageDialog(dialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            Log.w("HtcViewContactDetailFragment",
                    "onActivityResult not RESULT_OKE! requestCode: " + requestCode);
        }
        if (REQUEST_CROP_PHOTO == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                handleResultFromStandardCrop(data);
            }
            // The temp copy made before cropping is deleted even when the crop was cancelled.
            mAppContext.getContentResolver().delete(mTempPhotoUri, null, null);
        } else {
            HtcContactInfo contactInfo = getContactInfo();
            if (Activity.RESULT_OK == resultCode) {
                if (RINGTONE_PICKED == requestCode) {
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            handleRingtonePicked(uri);
                        }
                    }
                } else if (ContactsUtils.LINK_RESULT == requestCode) {
                    if (DEBUG)
                        Log.d("HtcViewContactDetailFragment",
                                "onActivityResult ContactsUtils.LINK_RESULT");
                    boolean bPureFlickr = data.getBooleanExtra("pure_flickr", false);
                    if (DEBUG)
                        Log.d("HtcViewContactDetailFragment",
                                "onActivityResult ContactsUtils.LINK_RESULT bPureFlickr: " + bPureFlickr);
                    boolean bShouldRollBack = data.getBooleanExtra("rollback_contact", false);
                    if (DEBUG)
                        Log.d("HtcViewContactDetailFragment",
                                "onActivityResult ContactsUtils.LINK_RESULT bShouldRollBack: " + bShouldRollBack);
                    if (true == bPureFlickr || true == bShouldRollBack) {
                        Uri uriFixed = data.getData();
                        if (uriFixed != null) {
                            if (DEBUG)
                                Log.d("HtcViewContactDetailFragment",
                                        "onActivityResult ContactsUtils.LINK_RESULT change uriFixed: " + uriFixed);
                            if (null != contactInfo) {
                                contactInfo.forceContactChange(uriFixed);
                            }
                        }
                    }
                } else if (REQUEST_QUICK_EDIT_PHONE == requestCode) {
                    // The quick edit result carries the original and the new value; a missing
                    // extras bundle makes quickEditPhone return without changes.
                    Bundle extra = data.getExtras();
                    quickEditPhone(extra);
                } else if (REQUEST_QUICK_EDIT_MAIL == requestCode) {
                    Bundle extra = data.getExtras();
                    quickEditMail(extra);
                } else if (REQUEST_CODE_CROP_ITEM_REQ == requestCode) {
                    // These photo results need the contact info; during a restore they are stored
                    // and run after the next rebuild instead of now.
                    if (mIsRestoreActivity) {
                        mDelayActivityResultAction = new DelayActivityResultAction(requestCode,
                                data);
                    } else {
                        handleResultFromAlbum(data);
                    }
                } else if (REQUEST_CODE_CAMERA_WITH_DATA_HTC == requestCode) {
                    if (mIsRestoreActivity) {
                        mDelayActivityResultAction = new DelayActivityResultAction(requestCode,
                                data);
                    } else {
                        handleResultFromCamera(data);
                    }
                } else if ((REQUEST_CODE_CAMERA_WITH_DATA == requestCode)
                        || (REQUEST_CODE_PHOTO_PICKED_WITH_DATA == requestCode)) {
                    // Results from the generic gallery or camera only start the crop step; the
                    // crop result is what saves the photo.
                    handleResultFromStandardPhotosCamera(data);
                } else if (REQUEST_SELECT_PHOTO == requestCode) {
                    // The photo selection screen returned OK, so the photo query runs again
                    // without the loading dialog and the chooser dialog opens with fresh data.
                    if (contactInfo != null) {
                        selectContactPhotoBehavior(false);
                    }
                } else if (ACTIVITY_REQUEST_ENABLING_VT == requestCode) {
                    try {
                        if (mService != null) {
                            mService.setVTCallingEnabled(true);
                        }
                    } catch (RemoteException e) {
                        Log.e("HtcViewContactDetailFragment", "remote exceition");
                    }
                } else if (REQUEST_CODE_PHOTO_GET_CONTENT == requestCode) {
                    if (mIsRestoreActivity) {
                        mDelayActivityResultAction = new DelayActivityResultAction(requestCode,
                                data);
                    } else {
                        savePhotoFromGetContent(data);
                    }
                } else if (REQUSET_PERMISSION_HTC_CODE == requestCode) {
                    // open Application Manage page
                    try {
                        startActivity(PermissionsUtils.getApplicationDetailsSettingsIntent("com.htc.contacts"));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                    }
                }
            }
        }
    }

    private void savePhotoFromGetContent(Intent data) {
        // Example: a 1000x600 image is smaller than 720 on one side, so it is cropped to 600x600
        // from the center; a 1500x1000 image is cropped and scaled to 720x720. The photo is saved
        // only for a positive contact id, and any failure is logged and ignored.
        final int photo_size = 720;
        if (data != null) {
            Uri selectedimg = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                        mAppContext.getContentResolver(), selectedimg);
                // Change size
                int adjSize = photo_size;
                if ((null != bitmap)
                        && ((bitmap.getWidth() < photo_size) || (bitmap.getHeight() < photo_size))) {
                    adjSize = (bitmap.getWidth() >= bitmap.getHeight()) ? bitmap
                            .getHeight() : bitmap.getWidth();
                }
                Bitmap photo = PhotoUtils.getScaledCenterCropBitmap(bitmap, adjSize, adjSize, true);

                HtcContactInfo contactInfo = getContactInfo();
                if ((null != contactInfo) && (0 < contactInfo.mContactId)) {
                    saveContactCardPhoto(photo, 19,
                            contactInfo.mContactId);
                }
            } catch (Exception e) {
                Log.e("HtcViewContactDetailFragment", "exceptions:", e);
            }
        }
    }

    @Override
    protected Intent getEditIntent() {
        Intent intent = null;
        ArrayList<Long> rawContactIds = null;
        Uri rawContactUri = null;
        HtcContactInfo contactInfo = getContactInfo();
        if (contactInfo != null) {
            rawContactIds = contactInfo.getRawContactIds();
        }
        if ((null != rawContactIds) && (rawContactIds.size() > 0)
                && (null != rawContactIds.get(0))) {
            rawContactUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI,
                    rawContactIds.get(0));
            intent = new Intent(Intent.ACTION_EDIT, rawContactUri);
        }
        return intent;
    }

    private boolean hasPhoneNumber() {
        // True when contact info exists and has at least one number; used for the speed dial item
        // and by haveContactMethods.
        HtcContactInfo contactInfo = getContactInfo();
        if ((null != contactInfo) && (null != contactInfo.mNumberList)
                && (contactInfo.mNumberList.size() > 0)) {
            return true;
        }
        return false;
    }

    private Dialog createProgressDialog() {
        // The dialog cannot be dismissed by back or outside touches; it is kept in mProgressDialog
        // so dismissProgressDialog can close it.
        HtcProgressDialog htcProgressDialog = new HtcProgressDialog(getActivity());
        htcProgressDialog.setProgressStyle(0);
        htcProgressDialog.setCancelable(false);
        htcProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog = htcProgressDialog;
        return htcProgressDialog;
    }

    public void launchProgressDialog() {
        showCreateDialog(DIALOG_PROGRESS);
    }

    public void dismissProgressDialog() {
        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
        }
    }

    public void launchIntent(Intent intent) {
        // A missing handler is logged and ignored instead of crashing.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Log.i("HtcViewContactDetailFragment",
                    "Trying to launch the action intent but activity handler cannot be found", ex);
        }
    }

    private boolean haveContactMethods() {
        // True when the contact has a number or an email; getSendMethodList offers nothing
        // otherwise.
        HtcContactInfo contactInfo = getContactInfo();
        return (hasPhoneNumber() || (null != contactInfo && contactInfo.mEmailList.size() != 0));
    }

    private Intent getIntentToAddFavorite(long userId, int type) {
        // Returns null for a non-positive id. setClassName replaces the component set by setClass
        // with an explicit package and class, and the contact URI tells that screen which contact
        // to configure.
        Intent intent = null;
        if (userId > 0) {
            intent = new Intent();
            intent.setClass(getActivity(), ContactGlanceSelectDefaultActionActivity.class);
            intent.setClassName("com.htc.contacts",
                    "com.htc.contacts.ContactGlanceSelectDefaultActionActivity");
            intent.setData(getContactUri());
        }
        return intent;
    }

    private Intent getAddSpeedDialIntent() {
        // The option menu entry point, with no preselected number.
        return getAddSpeedDialIntent(-1, -1);
    }

    private Intent getAddSpeedDialIntent(long defaultNumberId, int defaultNumberType) {
        // SIM contacts get the contact URI with an account type parameter so the editor knows the
        // account; others get the plain contact URI. number_id preselects a number, -1 when called
        // from the option menu.
        Uri simUri = null;
        Intent intent = new Intent();
        intent.addCategory("android.intent.category.DEFAULT");
        simUri = this.createUriForSim();
        if (simUri != null) {
            intent.setData(simUri);
        } else {
            intent.setData(getContactUri());
        }
        intent.setAction("com.htc.contacts.action.EDIT_SPEED_DIAL");
        HtcContactInfo contactInfo = getContactInfo();
        if (null != contactInfo) {
            intent.putExtra("name", contactInfo.fullName);
        } else {
            if (DEBUG)
                Log.w("HtcViewContactDetailFragment",
                        "getAddSpeedDialIntent, getContactInfo == null");
        }
        intent.putExtra("number_id", defaultNumberId);
        return intent;
    }

    private Uri createUriForSim() {
        // Returns null for non-SIM contacts and when the URI already names an account type.
        // Example: a SIM contact URI without the parameter becomes the same URI followed by
        // ?account_type= and the type found for its SIM phone type, or a fixed SIM account type
        // when none is found.
        Uri result = null;
        HtcContactInfo contactInfo = getContactInfo();
        if (contactInfo != null && contactInfo.isSimType()) {
            // check current contact uri
            String accountParameter = getContactUri().getQueryParameter(
                    RawContacts.ACCOUNT_TYPE);
            if (TextUtils.isEmpty(accountParameter)) {
                String accountType = SIMAccount
                        .getAccountTypeByHtcExtPhoneType(contactInfo.getSimTypePhoneType());
                if (TextUtils.isEmpty(accountType)) {
                    accountType = "com.htc.contacts.sim";
                }
                result = Uri
                        .parse(getContactUri() + "?" + RawContacts.ACCOUNT_TYPE + "=" + accountType);
            }
        }
        return result;
    }

    private int saveToSim(String number, int type, String label, int phoneType) {
        // Entry of the overload chain: a null label becomes an empty string, then the calls go on
        // to the variants with empty extra numbers and email and appendEmail false.
        return saveToSim(number, (label == null ? "" : label), phoneType);
    }

    private int saveToSim(String number, String label, int phoneType) {
        return saveToSim(number, "", "", "", label, phoneType);

    }

    private int saveToSim(String number, String number1, String number2, String email,
            String label, int phoneType) {
        return saveToSim(number, number1, number2, email, label, false, phoneType);
    }

    /**
     * Writes the number to the SIM in the slot for phoneType and returns a result code:
     * SAVE_TO_SIM_RESULT_CODE_OK on success, 0 when the activity is gone, and
     * SAVE_TO_SIM_RESULT_CODE_SIM_FULL, _SIM_ERROR or _EMAIL_FULL for the SIM errors mapped below.
     * number must not be null, and its spaces are removed first.
     */
    private int saveToSim(String number, String number1, String number2, String email,
            String label, boolean appendEmail, int phoneType) {
        // The SIM slot follows from the phone type; it decides the name length limit and which
        // extra fields the SIM accepts.
        int slotId = SIMAccount.getSlotByHtcExtPhoneType(phoneType);
        String alphaTag;
        int resultCode = SAVE_TO_SIM_RESULT_CODE_OK;
        HtcContactInfo contactInfo = getContactInfo();
        // Spaces are removed before the number is written or used as a name; for example "555 123"
        // becomes "555123".
        number = number.replace(" ", "");

        if (contactInfo != null) {
            String suffix;
            String sim_name = contactInfo.sDisplayName;
            // The SIM name is the display name, or the number when there is none, with "/label"
            // appended. Example: name "Ann" and label "Mobile" give "Ann/Mobile".
            alphaTag = TextUtils.isEmpty(sim_name) ? number : sim_name;
            suffix = label;
            if (suffix != null && suffix.length() > 0) {
                suffix = "/" + suffix;
                alphaTag += suffix;
            }
            // If trimming to the SIM's name length changes the tag, the label is dropped and the
            // display name alone is used (itself trimmed), or the number when there is no name.
            String suffixTmpAlphaTag = trimSIMName(alphaTag, phoneType);
            if (!suffixTmpAlphaTag.equals(alphaTag)) {
                // Name with label is too long for the SIM: fall back to the display name alone
                if (contactInfo == null) {
                    Log.w("HtcViewContactDetailFragment", "saveToSim contactInfo null!!");
                    return SAVE_TO_SIM_RESULT_CODE_SIM_ERROR;
                }
                sim_name = contactInfo.sDisplayName;
                if (TextUtils.isEmpty(sim_name)) {
                    alphaTag = number;
                } else {
                    suffixTmpAlphaTag = trimSIMName(sim_name, phoneType);
                    if (!suffixTmpAlphaTag.equals(sim_name)) {
                        alphaTag = suffixTmpAlphaTag;
                    } else {
                        alphaTag = sim_name;
                    }
                }
            }

            // With no name and no number, the email becomes the SIM name, trimmed to the slot's
            // tag length, so an email-only contact still gets a readable entry.
            if (FeatureUtil.supportSIMSaveWithoutPhoneNumber()) {
                if (TextUtils.isEmpty(alphaTag) && TextUtils.isEmpty(number)
                        && (!TextUtils.isEmpty(email))) {
                    alphaTag = email;
                    alphaTag = ContactsUtils.trimSIMText(alphaTag,
                            ContactsUtils.getSIMMaxAlphaTagLength(slotId));
                }
            }

            if (resultCode == SAVE_TO_SIM_RESULT_CODE_OK) {
                // Zero is returned when the activity is gone, before anything is written.
                Activity a = getActivity();
                if (null == a) {
                    return 0;
                }
                // A slot that supports more than one number can take the second extra number; a
                // slot with no email fields drops the email.
                boolean b_su_anr = ContactsUtils.simSupportPhoneNum(mAppContext, slotId) > 1 ? true
                        : false;
                boolean b_su_email = ContactsUtils.simSupportEmailNum(mAppContext, slotId) > 0 ? true
                        : false;

                // Modify for some phone not support anr or email.
                if (!b_su_anr) {
                    number2 = "";
                }
                if (!b_su_email) {
                    email = "";
                }

                Uri resultUri = ContactsUtils.insertToSim(getActivity(), alphaTag, number,
                        number1, number2, email, phoneType);
                // SIM_ERROR retries once without the label and, if it fails again, ends in the
                // number-only save. Example: "Ann/Mobile" is refused, "Ann" is tried, and when
                // that is refused too the number is written as both name and number; EMAIL_FULL
                // also sets mNoFreeSIMEmailFields.
                int errType = UpdateSIMStatus.processSIMUpdateErrorUri(resultUri);
                if (errType == UpdateSIMStatus.RESULT_SIM_ADN_FULL) {
                    resultCode = SAVE_TO_SIM_RESULT_CODE_SIM_FULL;
                } else if (errType == UpdateSIMStatus.RESULT_SIM_ERROR) {
                    if (label != null) {
                        resultCode = saveToSim(number, number1, number2, email, null, phoneType);
                    } else {
                        // Name still too long: save the number alone
                        resultCode = saveToSim(number, phoneType);
                    }
                } else if (errType == UpdateSIMStatus.RESULT_SIM_EMAIL_FULL) {
                    resultCode = SAVE_TO_SIM_RESULT_CODE_EMAIL_FULL;
                    mNoFreeSIMEmailFields = true;
                }
            }
        } else {
            Log.w("HtcViewContactDetailFragment", "saveToSim contactInfo null!!");
            resultCode = SAVE_TO_SIM_RESULT_CODE_SIM_ERROR;
        }
        return resultCode;
    }

    /**
     * The last fallback, which uses the number as both name and number. If the name is still
     * rejected, SAVE_TO_SIM_RESULT_CODE_SIM_ERROR is returned.
     */
    private int saveToSim(String number, int phoneType) {
        int resultCode = SAVE_TO_SIM_RESULT_CODE_OK;
        Uri resultUri = ContactsUtils.insertToSim(getActivity(), number, number, "", "", "",
                phoneType);
        // Only SIM_ERROR and ADN_FULL change the result; every other code counts as OK, since no
        // email is written here.
        int errType = UpdateSIMStatus.processSIMUpdateErrorUri(resultUri);
        if (errType == UpdateSIMStatus.RESULT_SIM_ERROR) {
            resultCode = SAVE_TO_SIM_RESULT_CODE_SIM_ERROR;
        } else if (errType == UpdateSIMStatus.RESULT_SIM_ADN_FULL) {
            resultCode = SAVE_TO_SIM_RESULT_CODE_SIM_FULL;
        }
        return resultCode;
    }

    @Override
    protected void dataChanged() {
        if (DEBUG)
            Log.d("HtcViewContactDetailFragment", "dataChanged");

        // The profile sync service is launched only until the first build has finished.
        if (!mbFirstTimeBuildEntriesDone) {
            launchProfileSyncService();
        }
        if (DEBUG)
            Log.d("HtcViewContactDetailFragment", "dataChanged bForceReBuildEntry: "
                    + bForceReBuildEntry);
        // Both values are computed before they are tested, so the cached fields are refreshed even
        // when the versions alone already call for a rebuild.
        boolean bReBuildRawContact = build_RawContactId_Version();
        boolean bReBuildContact = rebuildContactInfo();
        if (DEBUG)
            Log.d("HtcViewContactDetailFragment", "dataChanged bReBuildRawContact: "
                    + bReBuildRawContact);
        if (DEBUG)
            Log.d("HtcViewContactDetailFragment", "dataChanged bReBuildContact: " + bReBuildContact);

        if ((bReBuildRawContact) || (bReBuildContact) || (bForceReBuildEntry)) {
            // Header views of the previous build and the adapter are detached first, because
            // buildNewEntries adds a fresh photo header and section headers.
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

            ArrayList<ViewEntry> newSections = buildNewEntries();

            // The VoLTE query starts after the build, since buildNewEntries is what fills
            // mVoLTE_phoneNumbers; one thread per cycle until onStop clears mVoLTE_query_sent.
            if (FeatureUtil.isVoLTE_VT_enable() && (!FeatureUtil.isCmccSku())) {
                Log.d("HtcViewContactDetailFragment", "mVoLTE_query_sent=" + mVoLTE_query_sent);
                if (mVoLTE_query_sent == false && mVoLTE_phoneNumbers.size() > 0) {
                    // new VoLTE query thread
                    (new UpdateVoLTEThread(this, false)).start();
                    mVoLTE_query_sent = true;
                }
            }

            mSections = newSections;
            mHasEntities = true;

            // The adapter is created once and later gets new sections, then it is set on the list
            // again because the headers were rebuilt.
            if(mAdapter == null){
                mAdapter = new ViewAdapter(getActivity(), mSections);
            } else {
                mAdapter.setSections(mSections);
            }
            setReControlEmptyView(true);
            setListAdapter(mAdapter);

            mAdapter.notifyDataSetChanged();

            // A held-back photo result runs only after a rebuild, so it sees the list and the
            // contact info of the restored fragment.
            executeDelayActivityResultAction();
        }
        // The force flag is cleared after use; a forced call always took the rebuild branch above.
        if (bForceReBuildEntry) {
            bForceReBuildEntry = false;
            if (DEBUG)
                Log.d("HtcViewContactDetailFragment", "dataChanged set bForceReBuildEntry: "
                        + bForceReBuildEntry);
        }
    }

    private boolean build_RawContactId_Version() {
        // Builds a raw contact id to version map from the current entities and reports true when
        // it differs from the stored one. Example: stored {12=3} and current {12=4} differ, so the
        // list is rebuilt and {12=4} is stored.
        if (DEBUG)
            Log.d("HtcViewContactDetailFragment", "build_RawContactId_Version");
        long rawContactId;
        long version;
        boolean bReBuild = true;

        HashMap<Long, Long> mapRawContactId_Version = new HashMap<>();
        ArrayList<Entity> entities = null;
        ContentValues entValues;

        HtcContactInfo contactInfo = getContactInfo();
        if (contactInfo != null) {
            entities = contactInfo.getEntities();
        }
        if (null != entities) {
            for (Entity entity : entities) {
                entValues = entity.getEntityValues();
                // A raw contact's VERSION column changes whenever that raw contact or its data is
                // edited, so comparing versions detects edits without comparing the data itself.
                rawContactId = entValues.getAsLong(RawContacts._ID);
                version = entValues.getAsLong(RawContacts.VERSION);
                if (DEBUG)
                    Log.d("HtcViewContactDetailFragment", "build_RawContactId_Version rawContactId: "
                            + rawContactId);
                if (DEBUG)
                    Log.d("HtcViewContactDetailFragment", "build_RawContactId_Version version: "
                            + version);
                mapRawContactId_Version.put(rawContactId, version);
            }

        }
        // An empty stored map, on the first call or for a contact with no raw contacts, always
        // reports a change.
        if (0 != mmapRawContactId_Version.size()) {
            if ((mmapRawContactId_Version.size() == mapRawContactId_Version.size())
                    && (mmapRawContactId_Version.size() == mapRawContactId_Version.size())) {
                if (mmapRawContactId_Version.equals(mapRawContactId_Version)) {
                    if (DEBUG)
                        Log.d("HtcViewContactDetailFragment",
                                "build_RawContactId_Version, don't need to change!!");
                    bReBuild = false;
                }
            }
        }
        // The snapshot is only replaced when it differs, so equal maps keep the old instance.
        if (bReBuild)
            mmapRawContactId_Version = mapRawContactId_Version;
        if (DEBUG)
            Log.d("HtcViewContactDetailFragment", "build_RawContactId_Version bReBuild: "
                    + bReBuild);
        return bReBuild;
    }

    private boolean rebuildContactInfo() {
        // Reports whether a field shown in the options or photo changed: send-to-voicemail,
        // ringtone, LED path, thumbnail id or favorite. Before the first build it always reports
        // true; it stores the current values each time contact info exists.
        if (DEBUG)
            Log.d("HtcViewContactDetailFragment", "rebuildContactInfo mbFirstTimeBuildEntriesDone: "
                    + mbFirstTimeBuildEntriesDone);
        boolean bReBuild = false;
        HtcContactInfo contactInfo = getContactInfo();
        if (contactInfo != null) {
            if (!mbFirstTimeBuildEntriesDone) {
                bReBuild = true;
            } else if (mIsSendToVoiceMail != contactInfo.mIsSendToVoiceMail
                    || !TextUtils.equals(mRingtonePath, contactInfo.mRingtonePath)
                    || !TextUtils.equals(mLEDLightPath, contactInfo.mLEDLightPath)
                    || mPhotoId != contactInfo.getThumbnailId()
                    || mIsFavorite != contactInfo.mIsFavorite) {
                bReBuild = true;
            }

            mIsSendToVoiceMail = contactInfo.mIsSendToVoiceMail;
            mRingtonePath = contactInfo.mRingtonePath;
            mLEDLightPath = contactInfo.mLEDLightPath;
            mPhotoId = contactInfo.getThumbnailId();
            mIsFavorite = contactInfo.mIsFavorite;
        }
        if (DEBUG)
            Log.d("HtcViewContactDetailFragment", "rebuildContactInfo bReBuild: " + bReBuild);
        return bReBuild;
    }

	/**
	 * Updates presence icons of IM and call rows from the current statuses, rebuilds when a status
	 * belongs to an email row that has no IM row yet, asks once for the large social photo, and
	 * then runs updateStatus. Runs on the UI thread from updateStatusResult.
	 */
	private void considerBindData() {
		if (DEBUG)
			Log.i("HtcViewContactDetailFragment", "considerBindData");
		if (!mbDestroy) {// not be destroyed
			Activity thisActivity =  getActivity();
			if (null==thisActivity) {
			    return;
			}
			HtcContactInfo contactInfo=getContactInfo();
			boolean reBuild = false;
			boolean update = false;
			try {
				ArrayList<SNStatus> extStatuses;
				// A copy is iterated so a new list set by updateStatusResult does not disturb the
				// loop; a concurrent change during the copy is caught below.
				if (mExtStatuses != null) {
					extStatuses = new ArrayList<SNStatus>(mExtStatuses);
				} else {
					extStatuses = new ArrayList<SNStatus>();
				}
				for (SNStatus extStatus : extStatuses) {
					if (extStatus == null)
						continue;
					long imEntryId = -1;
					long emailEntryId = -1;
					DataStatus status = extStatus.status;
					if (status == null) {
						continue;
					}
					long extStatusDataId = extStatus.dataId;
					// Without built entries or received statuses there is nothing to bind, so the
					// outer loop stops.
					if (!mHasEntities)
						break;
					if (!mHasStatuses)
						break;
					if (mSections == null)
						break;
				    for(ViewEntry viewEntry:mSections){
                        if (viewEntry == null) {
                            continue;
                        }
                        // Kind 37 rows matching the status data id get the presence icon for the
                        // status, adjusted by the contact's chat capability; an icon id of zero or
                        // less is ignored, and update is set only when the icon really changes.
                        if (viewEntry.kind == 37) {
                            if (viewEntry.id == extStatusDataId) {
                                imEntryId = viewEntry.id;
                                int presenceIconRes;
                                if (contactInfo != null) {
                                    presenceIconRes = ContactPresenceIconUtil.HtcGetPresenceIconRes(new ImPresence(status.getPresence(), 
                                            contactInfo.mChatCapability, true).getPresence());
                                } else {
                                    presenceIconRes = ContactPresenceIconUtil.HtcGetPresenceIconRes(status.getPresence());
                                }
                                if (viewEntry.rightIconId != presenceIconRes && presenceIconRes > 0) {
                                    viewEntry.rightIconId = presenceIconRes;
                                    update = true;
                                }
                            }
                            continue;
                        } else if (viewEntry.kind == 5) {
                            if (viewEntry.id == extStatusDataId) {
                                emailEntryId = viewEntry.id;
                            }
                            continue;
                        } else if (viewEntry.kind == 34
								|| viewEntry.kind == 35
								|| viewEntry.kind == 36) {
                            if (viewEntry.id == extStatusDataId) {
                                int presenceIconRes;
                                if (contactInfo != null) {
                                    presenceIconRes = ContactPresenceIconUtil.HtcGetPresenceIconRes(new ImPresence(status.getPresence(), 
                                            contactInfo.mChatCapability, true).getPresence());
                                } else {
                                    presenceIconRes = ContactPresenceIconUtil.HtcGetPresenceIconRes(status.getPresence());
                                }
                                if (viewEntry.rightIconId != presenceIconRes && presenceIconRes > 0) {
                                    viewEntry.rightIconId = presenceIconRes;
                                    update = true;
                                }
                            }
                            continue;
                        }
                    }
					// A status that matched an email row but no kind 37 row means the IM row built
					// from that email is missing, so the list is rebuilt; buildNewEntries adds
					// that row from the email's status.
					if (0 < emailEntryId && -1 == imEntryId) {
						if (DEBUG) {
							if (DEBUG)
								Log.i("HtcViewContactDetailFragment",
										"considerBindData need to build IM entry from Email entry");
						}
						reBuild = true;
						break;
					} else if (-1 != emailEntryId && -1 == imEntryId
							&& emailEntryId == imEntryId) {
						if (DEBUG)
							Log.i("HtcViewContactDetailFragment",
									"considerBindData imEntryId == emailEntryId, emailEntryId: "
											+ emailEntryId);
					}
				}
			} catch (ConcurrentModificationException e) {
				Log.w("HtcViewContactDetailFragment",
						"Multiple access to the ArrayList and handled (This is not crash!)",
						e);
			} catch (Exception e) {
				if (DEBUG)
					Log.v("HtcViewContactDetailFragment", "status icon not found");
			}

			// A rebuild replaces the rows anyway; without one, only icon changes need the adapter
			// to redraw.
			if (reBuild) {
				if (DEBUG)
					Log.i("HtcViewContactDetailFragment", "considerBindData reBuild: " + reBuild);
				// force the entries to be rebuilt on the data change
				bForceReBuildEntry = true;
				dataChanged();
			} else if (update) {
				if (DEBUG)
					Log.i("HtcViewContactDetailFragment", "considerBindData update: " + update);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
			if (DEBUG)
				Log.i("HtcViewContactDetailFragment", "considerBindData downLoadSocialNetworkLargePhoto: "
						+ downLoadSocialNetworkLargePhoto);
			// The large social network photo is requested once per fragment and only for contacts
			// that are neither SIM nor unknown.
			if (downLoadSocialNetworkLargePhoto) {
			    downLoadSocialNetworkLargePhoto = false;
   			    if (contactInfo!=null && !contactInfo.isSimType() && !contactInfo.isUnknownType()) {
   			        if (DEBUG)
                        Log.i("HtcViewContactDetailFragment", "considerBindData contactInfo.mContactId: "
                                + contactInfo.mContactId);
   			        ContactsUtils.downLoadSocialNetworkLargePhoto(mAppContext,
   			                contactInfo.mContactId, true);
   			    }
			}
			updateStatus();
		}
	}

	/**
	 * Shows the newest status as text on the photo view and binds each matching status to its row
	 * as text, icon and timestamp. For com.google statuses of a contact with
	 * mHasGooglePlusContactType it first goes through SocialManager, and those paths return before
	 * the row binding.
	 */
	private void updateStatus() {
		if (DEBUG)
			Log.i("HtcViewContactDetailFragment", "updateStatus");
		if (!mbDestroy) {
			Activity thisActivity = getActivity();
			if (null==thisActivity) {
                return;
            }
			try {
				ArrayList<SNStatus> extStatuses;
				// Works on a copy of the statuses, like considerBindData.
				if (mExtStatuses != null) {
					extStatuses = new ArrayList<SNStatus>(mExtStatuses);
				} else {
					extStatuses = new ArrayList<SNStatus>();
				}
				int countExtStatuses;
				if (extStatuses == null)
					countExtStatuses = 0;
				else
					countExtStatuses = extStatuses.size();

				// Nothing is bound until entries are built and statuses have arrived.
				if (!mHasEntities)
					return;
				if (!mHasStatuses)
					return;
				if (mSections == null)
					return;
				if (countExtStatuses > 0) {
					SNStatus extStatus = null;
					// The status with the largest timestamp is chosen for the photo view. Example:
					// timestamps 100, 250 and 200 pick the second status.
					if (1 == countExtStatuses) {
						extStatus = extStatuses.get(0);
					} else {
						// multiple status, need to search the latest status
						for (SNStatus status : extStatuses) {
							if (extStatus == null) {
								extStatus = status;
							} else {
								if (status.status.getTimestamp() > extStatus.status
										.getTimestamp()) {
									extStatus = status;
								}
							}
						}
					}

					if (extStatus != null) {
						DataStatus extDataStatus = extStatus.status;
						if (extDataStatus != null) {
							String resPackage = extDataStatus.getResPackage();
							Drawable customDrawable = null;
							if (!TextUtils.isEmpty(resPackage)) {

								// SocialManager states: neither connecting nor connected starts a
								// connection and returns; connected uses the cached icon when
								// there is one; connecting, with or without a manager, returns and
								// waits for onConnected to call updateGooglePlusStatus.
								if (mHasGooglePlusContactType
										&& "com.google".equals(resPackage)) {
									if (!mSocialManagerConnecting
											&& mSocialManager == null) {
										SocialManager.connect(mAppContext,
												this);
										mSocialManagerConnecting = true;
										return;
									} else if (!mSocialManagerConnecting
											&& mSocialManager != null) {
										if (mDrawableGooglePlusIcon != null) {
											updateGooglePlusStatus(mDrawableGooglePlusIcon);
										}
										return;
									} else if (mSocialManagerConnecting
											&& mSocialManager == null) {
										return;
									} else if (mSocialManagerConnecting
											&& mSocialManager != null) {
										return;
									}
								}

								// A status without an icon takes the icon of the account
								// authenticator whose type equals its package string, preferring
								// the small icon, and the package name switches to that
								// authenticator's package.
								int iconRes = extDataStatus.getIconRes();
								if (iconRes == 0) {
									AuthenticatorDescription[] descArray = AccountManager
											.get(thisActivity)
											.getAuthenticatorTypes();
									for (AuthenticatorDescription desc : descArray) {
										if (!TextUtils.isEmpty(desc.type)
												&& desc.type
														.equals(resPackage)) {
											resPackage = desc.packageName;
											if (desc.smallIconId != 0) {
												iconRes = desc.smallIconId;
											} else {
												iconRes = desc.iconId;
											}
											break;
										}
									}
								}
								// The icon drawable is fetched through the contact info, which
								// also caches it by package.
								HtcContactInfo contactInfo = getContactInfo();
								if (contactInfo != null) {
									customDrawable = contactInfo
											.getPackageIconDrawableAndCacheIt(
													resPackage, iconRes);
								} else {
									if (DEBUG) {
										Log.w("HtcViewContactDetailFragment",
												"updateStatus, "
														+ "getcontactInfo == null");
									}
								}
							}

							String statusString = null;
							{
								final CharSequence status = extDataStatus
										.getStatus();
								if (status != null) {
									statusString = status.toString();
								}
							}
							
							// Empty status text leaves the photo view unchanged. Landscape writes
							// into the photo view in the content layout, portrait into the list
							// header; both get a translucent background behind the text and a
							// small photo.
							if (!TextUtils.isEmpty(statusString)) {
							    boolean landscape = (2 == getResources().getConfiguration().orientation);
                                if (landscape) {
                                    View view = getView();
                                    HtcProportionalLayout hpl = (HtcProportionalLayout) view.findViewById(R.id.htc_detail_photo_view);
                                    if (hpl != null) {
                                        hpl.setContent(statusString, customDrawable);
                                        hpl.setContactPhotoHeaderViewStatusBackgroundBackgroundResource(R.color.transparent_60_black);
                                        hpl.setContactPhotoHeaderViewStatusVisibility(View.VISIBLE);
                                        setSmallPhotoWithStatus(hpl);
                                    }
                                }else if(mContactPhotoHeaderView != null && mContactPhotoHeaderView instanceof HtcProportionalLayout){
                                    HtcProportionalLayout contactPhotoHeaderView = (HtcProportionalLayout) mContactPhotoHeaderView;
                                    if (contactPhotoHeaderView != null) {
                                        contactPhotoHeaderView.setContent(statusString, customDrawable);
                                        contactPhotoHeaderView.setContactPhotoHeaderViewStatusBackgroundBackgroundResource(R.color.transparent_60_black);
                                        contactPhotoHeaderView.setContactPhotoHeaderViewStatusVisibility(View.VISIBLE);
                                        setSmallPhotoWithStatus(contactPhotoHeaderView);
                                    }
                                }
							}
						}
					}

					// bind the matching statuses to each entry
					{
						// Email rows are skipped, since email statuses are bound as IM rows, and
						// so are rows without a uid.
						for (ViewEntry viewEntry : mSections) {
							if (viewEntry == null)
								continue;
							if (true == TextUtils.isEmpty(viewEntry.mimetype))
								continue;
							if (viewEntry.mimetype
									.equals("vnd.android.cursor.item/email_v2"))
								continue;
							if (true == TextUtils.isEmpty(viewEntry.uid))
								continue;

							// A status binds to a row when its uid matches, or else when its data
							// id equals the row id; when several statuses match a row, the last
							// one in the list wins, because each match overwrites text2.
							for (SNStatus iterateStatus : extStatuses) {
								boolean toBindStatus = false;
								if (!TextUtils.isEmpty(iterateStatus.uid)
										&& iterateStatus.uid
												.equals(viewEntry.uid)) {
									// matching UID
									toBindStatus = true;
								} else if (viewEntry.id == iterateStatus.dataId) {
									// matching dataID
									toBindStatus = true;
								}

								CharSequence status = iterateStatus.status
										.getStatus();
								if (true == toBindStatus
										&& true != TextUtils.isEmpty(status)) {
									viewEntry.text2 = status.toString();
									if (!TextUtils
											.isEmpty(iterateStatus.status
													.getResPackage())) {
										String resPackage = iterateStatus.status
												.getResPackage();
										int iconRes = iterateStatus.status
												.getIconRes();
										// A missing icon is looked up once and written back into
										// the shared status object (package, icon and label), so
										// later binds of the same status skip the account manager
										// scan.
										if (iconRes == 0) {
											AuthenticatorDescription[] descArray = AccountManager
													.get(thisActivity)
													.getAuthenticatorTypes();
											for (AuthenticatorDescription desc : descArray) {
												if (!TextUtils.isEmpty(desc.type)
														&& desc.type
																.equals(iterateStatus.status
																		.getResPackage())) {
													iterateStatus.status
															.setResPackage(desc.packageName);
													iterateStatus.status
															.setIconRes((desc.smallIconId != 0) ? desc.smallIconId
																	: desc.iconId);
													iterateStatus.status
															.setLabelRes(desc.labelId);
													resPackage = desc.packageName;
													if (desc.smallIconId != 0) {
														iconRes = desc.smallIconId;
													} else {
														iconRes = desc.iconId;
													}
													break;
												}
											}
										}
										HtcContactInfo contactInfo = getContactInfo();
										if (contactInfo != null) {
											viewEntry.customDrawable = contactInfo
													.getPackageIconDrawableAndCacheIt(
															resPackage, iconRes);
										} else {
											if (DEBUG) {
												Log.w("HtcViewContactDetailFragment",
														"updateStatus, "
																+ "getcontactInfo == null");
											}
										}

										CharSequence text = iterateStatus.status
												.getTimestampLabel(thisActivity);
										// The timestamp label becomes text4 of the row; a null
										// label leaves the old text4.
										if (text != null) {
											viewEntry.text4 = text.toString();
										} else {
											if (DEBUG) {
												Log.w("HtcViewContactDetailFragment",
														"updateStatus, "
																+ "extStatus, "
																+ "status.getTimestampLabel() == null");
											}
										}
									}
								}
							}
						}
					}
					// Redraws the list once after all rows were updated.
					mAdapter.notifyDataSetChanged();
				}
			} catch (ConcurrentModificationException e) {
				Log.w("HtcViewContactDetailFragment",
						"Multiple access to the ArrayList and handled (This is not crash!)",
						e);
            } catch (Exception e) {
                Log.w("HtcViewContactDetailFragment", "updateStatus", e);
            }
        }
	}

    @Override
    protected void buildEntries() {
    }

	private boolean decideYomiganaDisplayOrder(String givenName,
			String familyName, String displayName) {
		// Given-name-first when the display name starts with the given name, family-name-first
		// when it starts with the family name, and false when there is no display name. Example:
		// display "Ann Lee" with given "Ann" gives true; "Lee Ann" with given "Ann" and family
		// "Lee" gives false.
		boolean isGivenNameFirst = false;// also could refer to
											// NameUtility.conjectFirstLastName

		if (!TextUtils.isEmpty(displayName)) {
			int nGivenNameLength = 0;
			if (!TextUtils.isEmpty(givenName)) {
				nGivenNameLength = givenName.length();
			}
			int nFamilyNameLength = 0;
			if (!TextUtils.isEmpty(familyName)) {
				nFamilyNameLength = familyName.length();
			}

			if (TextUtils.equals(
					displayName.substring(0, nGivenNameLength), givenName)) {
				isGivenNameFirst = true;
			} else if (TextUtils.equals(
					displayName.substring(0, nFamilyNameLength), familyName)) {
				isGivenNameFirst = false;
			}
		}
		return isGivenNameFirst;
	}

	private String buildYomiganaName(String yomiFirstName, String yomiLastName,
			boolean isGivenNameFirst) {
		// Joins the two phonetic parts with a space in the chosen order, or returns the one that
		// exists, or null when both are empty. Example: first "an", last "lee" give "an lee"
		// given-name-first and "lee an" otherwise.
		String diliem = " ";
		String name = null;
		if (!TextUtils.isEmpty(yomiFirstName)
				&& !TextUtils.isEmpty(yomiLastName)) {
			if (isGivenNameFirst)
				name = yomiFirstName + diliem + yomiLastName;
			else
				name = yomiLastName + diliem + yomiFirstName;
		} else if (TextUtils.isEmpty(yomiFirstName)
				&& !TextUtils.isEmpty(yomiLastName)) {
			name = yomiLastName;
		} else if (!TextUtils.isEmpty(yomiFirstName)
				&& TextUtils.isEmpty(yomiLastName)) {
			name = yomiFirstName;
		} else {
			name = null;
		}
		return name;
	}

	/**
	 * An entry counts as a duplicate when text2 equals the yomigana in either order and text1
	 * equals the name in either order. Both orders are built with NameUtility.conjectFirstLastName.
	 */
	private boolean IsDuplicateYomiganaEntries(
			ArrayList<ViewEntry> entities, String yomiFirstName,
			String yomiLastName, String firstName, String lastName) {
		// Example: yomigana "an"/"lee" and name "Ann"/"Lee" are duplicates of an earlier row with
		// text2 in either order and text1 in either order, so a second raw contact with the same
		// names adds no second row.
		boolean isDuplicated = false;

		String strYomiGivenNameFirst = NameUtility.conjectFirstLastName(
				yomiFirstName, yomiLastName, true);
		String strYomiFamilyNameFirst = NameUtility.conjectFirstLastName(
				yomiFirstName, yomiLastName, false);
		String strGivenNameFirst = NameUtility.conjectFirstLastName(
				firstName, lastName, true);
		String strFamilyNameFirst = NameUtility.conjectFirstLastName(
				firstName, lastName, false);

		for (int index1 = 0; index1 < entities.size(); ++index1) {
			ViewEntry viewEntry = entities.get(index1);

			if ((TextUtils.equals(viewEntry.text2, strYomiGivenNameFirst) || TextUtils
					.equals(viewEntry.text2, strYomiFamilyNameFirst))
					&& (TextUtils.equals(viewEntry.text1, strGivenNameFirst) || TextUtils
							.equals(viewEntry.text1, strFamilyNameFirst))) {
				isDuplicated = true;
				break;
			}
		}
		return isDuplicated;
	}

	private ViewEntry buildRingToneEntry() {
		// Null when there is no contact info, so no ringtone row is added.
		HtcContactInfo contactInfo=getContactInfo();
		if (contactInfo!=null) {
			return newRingToneEntry(contactInfo.mRingtonePath, getContactUri());
		}else{
			return null;
		}
	}

	private ViewEntry newRingToneEntry(String ringtoneStr, Uri uri) {

		ViewEntry viewEntry = new ViewEntry();

		if (TextUtils.isEmpty(ringtoneStr)) {
			viewEntry.text2 = getString(R.string.st_default);
		} else {
			Uri ringtoneUri = Uri.parse(ringtoneStr);
			if (ringtoneUri != null) {
				if (TextUtils.equals(Settings.System.DEFAULT_RINGTONE_URI
						.toString(), ringtoneUri.toString())) {
					viewEntry.text2 = getString(R.string.st_default);
				} else {
					// Only URIs under external media need the storage permission to show their
					// title.
					boolean needCheckPermission = false;
					if (ringtoneStr
							.startsWith("content://media/external/")) {
						needCheckPermission = true;
					}
					Ringtone ringtone = RingtoneManager.getRingtone(mAppContext,
							ringtoneUri);
					if (ringtone != null) {
						String ringtoneTitle = ringtone
								.getTitle(mAppContext);
						if(ringtoneTitle!=null){
							if (needCheckPermission) {
								if (mAppContext.checkSelfPermission(
										"android.permission.READ_EXTERNAL_STORAGE") != 0) {
									Log.v("HtcViewContactDetailFragment",
											"READ_EXTERNAL_STORAGE Not exist, rename ringtone title");
				
									ringtoneTitle = getString(R.string.unknown_ringtone);
				
									viewEntry.text2 = ringtoneTitle;
									viewEntry.rightIconId = ResourcesUtils.ButtonIcon
											.getInfoIcon();
									viewEntry.data = onClickListenerRequestStoragePermission;
								} else { // READ_EXTERNAL_STORAGE granted
									viewEntry.rightIconId = -1;
									viewEntry.text2 = ringtoneTitle;
								}
							} else {
								viewEntry.rightIconId = -1;
								viewEntry.text2 = ringtoneTitle;
							}
						}
						ringtone.stop();
					} else {
						// The ringtone could not be loaded: without the permission an external
						// media URI still shows as unknown with the permission button, otherwise
						// the default label is shown.
						if (needCheckPermission) {
							if (mAppContext.checkSelfPermission(
									"android.permission.READ_EXTERNAL_STORAGE") != 0) {
								Log.v("HtcViewContactDetailFragment",
										"READ_EXTERNAL_STORAGE Not exist, rename ringtone title");
								viewEntry.text2 = getString(R.string.unknown_ringtone);
								viewEntry.rightIconId = ResourcesUtils.ButtonIcon
										.getInfoIcon();
								viewEntry.data = onClickListenerRequestStoragePermission;
							} else {
								viewEntry.text2 = getString(R.string.st_default);
							}
						} else {
							viewEntry.text2 = getString(R.string.st_default);
						}
					}
				}
			}
		}

		// Marks a clickable information row; onListItemClick builds its own picker intent for kind
		// 17 rather than starting this one.
		viewEntry.text1 = getString(R.string.nn_ringtone);
		viewEntry.uri = uri;
		viewEntry.leftIconId = -1;
		viewEntry.enabled = true;
		viewEntry.kind = 17;
		viewEntry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
		viewEntry.intent = getPickRingtoneIntent(viewEntry.uri);
		return viewEntry;
	}

	
	private ViewEntry buildSendToVoiceMailEntry() {
		// No block row for SDN or FDN SIM contacts, or when there is no contact info.
		HtcContactInfo contactInfo=getContactInfo();
		if (contactInfo!=null && !contactInfo.isSDNSIM() && !contactInfo.isFDNSIM()) {
		    return newSendToVoiceMailEntry(contactInfo.mIsSendToVoiceMail, getContactUri());
		}else{
			return null;
		}
	}

	private ViewEntry buildAddPrivateEntry() {
		// No private row for SDN or FDN SIM contacts, or when there is no contact info.
		HtcContactInfo contactInfo=getContactInfo();
		if (contactInfo!=null && !contactInfo.isSDNSIM() && !contactInfo.isFDNSIM()) {
		    return newAddPrivateEntry(contactInfo.mIsPrivate, getContactUri());
		}else{
			return null;
		}
	}

	private ViewEntry buildLEDLightEntry() {
		// Null without contact info; only built when FeatureUtil.isCustomizedLEDProject is true.
		HtcContactInfo contactInfo=getContactInfo();
		if (contactInfo!=null) {
			return newLEDLightEntry(contactInfo.mLEDLightPath, getContactUri());
		}else{
			return null;
		}
	}

    private ViewEntry newLEDLightEntry(String ledlightStr, Uri uri) {
        // Builds the LED row of kind 44; the click opens showPickLEDLightDialog. An empty path
        // shows off.
        ViewEntry entry = new ViewEntry();
        if (!TextUtils.isEmpty(ledlightStr)) {
            // index into the customized LED color table; 0 means off
            int chosenColor = 0;
            String[] ledColorCode = FeatureUtil.getCustomizedLEDColorTable();
            // Example: a path equal to table entry 3 shows the third color label in the switch
            // below; a path found at index 0, or not found at all, shows off.
            for (int i = 0; i < ledColorCode.length; ++i) {
                if (ledColorCode[i].equals(ledlightStr)) {
                    chosenColor = i;
                    break;
                }
            }

            switch (chosenColor) {
            case 1:
                entry.text2 = getString(R.string.htc_editing_highlight_blue);
                break;
            case 2:
                entry.text2 = getString(R.string.htc_editing_highlight_bluegreen);
                break;
            case 3:
                entry.text2 = getString(R.string.htc_editing_highlight_green);
                break;
            case 4:
                entry.text2 = getString(R.string.htc_editing_highlight_pink);
                break;
            case 5:
                entry.text2 = getString(R.string.htc_editing_highlight_purple);
                break;
            case 6:
                entry.text2 = getString(R.string.htc_editing_highlight_orange);
                break;
            case 7:
                entry.text2 = getString(R.string.htc_editing_highlight_red);
                break;
            case 8:
                entry.text2 = getString(R.string.htc_editing_highlight_yellow);
                break;
            default:
                entry.text2 = getString(R.string.st_off);
                break;
            }
        } else {
            entry.text2 = getString(R.string.st_off);
        }

        entry.text1 = getString(R.string.notification_flash);
        entry.uri = uri;
        entry.leftIconId = -1;
        entry.enabled = true;
        entry.kind = 44;
        entry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;

        return entry;
    }

    private ViewEntry newSendToVoiceMailEntry(boolean isEnable, Uri uri) {
        // Block row of kind 21, labelled with the blacklist string and showing on or off from the
        // send-to-voicemail flag; a click opens the block dialog.
        ViewEntry entry = new ViewEntry();
        entry.text1 = this
                .getString(com.htc.contactssub.R.string.htc_menu_add_to_blacklist);
        entry.text2 = isEnable ? getString(R.string.st_on) : getString(R.string.st_off);
        entry.uri = uri;
        entry.leftIconId = -1;
        entry.rightIconId = -1;
        entry.enabled = true;
        entry.kind = 21;
        entry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;

        return entry;
    }

    // entry toggling the private contact setting
    private ViewEntry newAddPrivateEntry(boolean isEnable, Uri uri) {
        // Private row of kind 47 showing on or off; a click opens the private contact dialog.
        ViewEntry entry = new ViewEntry();
        entry.text1 = this.getString(com.htc.contactssub.R.string.menu_add_private_contact);
        entry.text2 = isEnable ? getString(R.string.st_on) : getString(R.string.st_off);
        entry.uri = uri;
        entry.leftIconId = -1;
        entry.rightIconId = -1;
        entry.enabled = true;
        entry.kind = 47;
        entry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;

        return entry;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        HtcContactInfo contactInfo = getContactInfo();
        if (null != contactInfo) {
            AdapterView.AdapterContextMenuInfo info;
            try {
                info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            } catch (ClassCastException e) {
                Log.e("HtcViewContactDetailFragment", "bad menuInfo", e);
                return;
            }

            contactInfo = getContactInfo();
            // List positions include header views, so they are shifted. Example: with one photo
            // header, position 3 is entry 2 of the sections.
            int pos = info.position - getListView().getHeaderViewsCount();
            if (pos >= 0) {
                ViewEntry entry = ViewAdapter.getEntry(mSections, pos);
                if (null != entry) {
                    if (45 == entry.kind) {
                        menu.setHeaderTitle(R.string.htc_listSeparatorCommunication);
                        // Edit is offered only for writable contacts whose row comes from an
                        // editable account.
                        if (null != contactInfo && contactInfo.isWritable() && entry.editable) {
                            menu.add(0, CONTEXT_MENU_EDIT_PHONE, CONTEXT_MENU_EDIT_PHONE,
                                    R.string.va_edit);
                        }
                        menu.add(0, CONTEXT_MENU_ACTION, CONTEXT_MENU_ACTION,
                                R.string.va_call);
                        menu.add(0, CONTEXT_MENU_SEND_MESSAGE,
                                CONTEXT_MENU_SEND_MESSAGE, R.string.va_new_message);
                        // Set default appears only for a number that is not already primary.
                        if (!entry.isPrimary) {
                            menu.add(0, CONTEXT_MENU_SET_DEFAULT,
                                    CONTEXT_MENU_SET_DEFAULT, R.string.menu_makeDefaultNumber);
                        }

                        menu.add(0, CONTEXT_MENU_ADD_SPEED_DIAL, CONTEXT_MENU_ADD_SPEED_DIAL,
                                R.string.menu_add_speed_dial);
                        // On dual-SIM devices each SIM gets its own save item,
                        // CONTEXT_MENU_SAVE_TO_SIM or CONTEXT_MENU_SAVE_TO_SECOND_SIM. okToSaveSim
                        // decides for each SIM separately.
                        if (Constants.isDualSimDevice()) {
                            // SIM1
                            if (okToSaveSim(false)) {
                                menu.add(
                                        0,
                                        CONTEXT_MENU_SAVE_TO_SIM,
                                        0,
                                        ResourcesUtils.CustomizationString.getString(
                                                R.string.htc_menu_save_to_sim, false));
                            }

                            // SIM2
                            if (okToSaveSim(true)) {
                                menu.add(
                                        0,
                                        CONTEXT_MENU_SAVE_TO_SECOND_SIM,
                                        0,
                                        ResourcesUtils.CustomizationString.getString(
                                                R.string.htc_menu_save_to_sim, true));
                            }
                        } else {
                            if (okToSaveSim(false)) {
                                menu.add(
                                        0,
                                        CONTEXT_MENU_SAVE_TO_SIM,
                                        0,
                                        ResourcesUtils.CustomizationString.getString(
                                                R.string.htc_menu_save_to_sim, false));
                            }
                        }

                        // IP dial and add number to call depend on their feature flags.
                        if (FeatureUtil.isIPDialEnable()) {
                            menu.add(0, CONTEXT_MENU_IP_DIAL, CONTEXT_MENU_IP_DIAL,
                                    R.string.htc_ip_dial);
                        }

                        if (FeatureUtil.isAddNumberToCallEnable()) {
                            menu.add(0, CONTEXT_MENU_ADD_NUMBER_TO_CALL,
                                    CONTEXT_MENU_ADD_NUMBER_TO_CALL, R.string.menu_add_number_to_call);
                        }

                        menu.add(0, CONTEXT_MENU_ITEM_COPY_NUMBER,
                                CONTEXT_MENU_ITEM_COPY_NUMBER, R.string.htc_menu_copy_number);

                    } else {
                        // Mail rows get edit for writable and editable rows, set default when not
                        // primary, and copy.
                        if (5 == entry.kind) {
                            menu.setHeaderTitle(R.string.htc_listSeparatorCommunication);
                            if (null != contactInfo && contactInfo.isWritable() && entry.editable) {
                                menu.add(0, CONTEXT_MENU_EDIT_MAIL, CONTEXT_MENU_EDIT_MAIL,
                                        R.string.va_edit);
                            }

                            if (!entry.isPrimary) {
                                menu.add(0, CONTEXT_MENU_SET_DEFAULT,
                                        CONTEXT_MENU_SET_DEFAULT, R.string.menu_makeDefaultAddress);
                            }

                            menu.add(0, CONTEXT_MENU_ITEM_COPY_EMAIL,
                                    CONTEXT_MENU_ITEM_COPY_EMAIL, R.string.htc_menu_copy_email);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // only ids in this fragment's range are handled here
        if (null == item || !(COMMON_MENU_BASE <= item.getItemId() && item.getItemId() <= COMMON_MENU_BASE + 100)) {
            if (DEBUG)Log.d("HtcViewContactDetailFragment", "Warning, the context menu id:"
                    + ((null == item) ? 0 : item.getItemId())
                    + "is from other instance, so return!");
            return false;
        }

        // The menu info must be adapter info to find the row; anything else is logged and the item
        // is not handled.
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            Log.e("HtcViewContactDetailFragment", "bad menuInfo", e);
            return false;
        }

        HtcContactInfo contactInfo = getContactInfo();
        // Same header offset as in onCreateContextMenu, so both menus resolve the same row.
        int pos = info.position - getListView().getHeaderViewsCount();
        if (pos >= 0) {
            ViewEntry entry = ViewAdapter.getEntry(mSections, pos);
            if (null != entry) {
                if (45 == entry.kind) {
                    // Number actions use text2 as the number; a row with empty text2 consumes the
                    // click and does nothing.
                    String number = entry.text2;
                    if (TextUtils.isEmpty(number)) {
                        return true;
                    }

                    switch (item.getItemId()) {
                        case CONTEXT_MENU_EDIT_PHONE: {
                            // The original type and number let the quick editor find the row being
                            // edited. REQUEST_QUICK_EDIT_PHONE identifies its reply.
                            String sTargetOriginalType = String.valueOf(entry.typeOfPhoneType);
                            String sTargetOriginalNumber = number;
                            if (DEBUG)Log.d("HtcViewContactDetailFragment", "CONTEXT_MENU_EDIT_PHONE sTargetOriginalType: "+sTargetOriginalType);
                            if (DEBUG)Log.d("HtcViewContactDetailFragment", "CONTEXT_MENU_EDIT_PHONE sTargetOriginalNumber: "+sTargetOriginalNumber);
                            Bundle b = new Bundle();
                            b.putString("Type", sTargetOriginalType);
                            b.putString("Number", sTargetOriginalNumber);
                            if (null != contactInfo) {
                                if (contactInfo.isSimType()) {
                                    b.putBoolean("SimType", true);
                                    b.putBoolean("SecondSimType", contactInfo.isSecondSimType());
                                }
                            }
                            Intent intentQuickEdit = new Intent("com.htc.contacts.ACTION_QUICK_EDIT_PHONE");
                            intentQuickEdit.putExtras(b);
                            startActivityForResult(intentQuickEdit, REQUEST_QUICK_EDIT_PHONE);
                            return true;
                        }
                        case CONTEXT_MENU_ACTION: {
                            // The call is placed on a DirectCallThread, the same path as a plain
                            // click on the row.
                            if (null != entry.intent) {
                                Thread callThread = new DirectCallThread(HtcViewContactDetailFragment.this, entry.intent);
                                callThread.start();
                            }
                            return true;
                        }
                        case CONTEXT_MENU_SEND_MESSAGE: {
                            // Opens messaging for the number with an sms URI.
                            if (number != null) {
                                Intent intent = new Intent(Intent.ACTION_SENDTO,
                                        Uri.fromParts("sms", number, null));
                                startActivity(intent);
                            }
                            return true;
                        }
                        case CONTEXT_MENU_ADD_SPEED_DIAL: {
                            // Preselects this row's data id as the speed dial number.
                            Intent intent = getAddSpeedDialIntent(entry.id, entry.type);
                            startActivity(intent);
                            return true;
                        }
                        case CONTEXT_MENU_SET_DEFAULT: {
                            // Marks this data row super primary and tells the contact info which
                            // number is now primary.
                            long phoneId = entry.id;
                            setPrimaryNumber(phoneId, number);
                            return true;
                        }
                        case CONTEXT_MENU_SAVE_TO_SIM:
                        case CONTEXT_MENU_SAVE_TO_SECOND_SIM:{
                            // CONTEXT_MENU_SAVE_TO_SIM and CONTEXT_MENU_SAVE_TO_SECOND_SIM share
                            // this code; only the SIM phone type differs.
                            boolean isSecondSim = item.getItemId() == CONTEXT_MENU_SAVE_TO_SECOND_SIM;
                            // The label is taken as the text after the first space of text1, when
                            // that space is not the last character. Example: "Call Mobile" gives
                            // "Mobile"; "Mobile" or "Call " give no label.
                            String label = null;
                            final String FIND_SPACE = " ";
                            String temp= entry.text1;
                            int index = temp.indexOf(FIND_SPACE);
                            if((index >= 0) && (index != temp.length() - 1)){
                               label = temp.substring(index+1);//get the label after space.
                            }
                            int phoneType = -1;
                            if(isSecondSim){
                                phoneType = Constants.getSecondSIMPhoneType();
                            }else{
                                phoneType = Constants.getMainSimPhoneType();
                            }
                            int resultCode = saveToSim(number, entry.type, label, phoneType);
                            // The second argument is 1 only when saveToSim returned
                            // SAVE_TO_SIM_RESULT_CODE_OK, and 0 for every other result.
                            showSaveToSIMInformationDialog(resultCode, resultCode == SAVE_TO_SIM_RESULT_CODE_OK ? 1 : 0, phoneType);
                            return true;
                        }
                        case CONTEXT_MENU_IP_DIAL: {
                            // With IP dial prefixes configured, the number is opened for editing
                            // with a prefix; without any, the prefix editor opens. The activity is
                            // cast to BaseMainActivity to reach its IpDialUtils.
                            IpDialUtils ipDials = ((BaseMainActivity) getActivity()).getIpDialUtils();
                            if (null != ipDials) {
                                if (ipDials.getIpDialItemCount() > 0) {
                                    if (number != null) {
                                        ipDials.editNumberWithIpDialPrefix(getActivity(), number);
                                    }
                                } else {
                                    ipDials.launchEditIPDialActivity(getActivity());
                                }
                            }
                            return true;
                        }
                        case CONTEXT_MENU_ADD_NUMBER_TO_CALL: {
                            // Opens the dialog that lets the user put a prefix before the number.
                            PhoneUtils.showEditNumberWithDialPrefixDialog(getActivity(), number);
                            return true;
                        }
                        case CONTEXT_MENU_VT_CALL: {
                            // The row's intent is cloned so the extras added for the video call do
                            // not stay on the row; when the direct call fails, the dialer opens.
                            // With DEBUG, a null intent throws, and the catch below logs it.
                            try {
                                HtcContactInfo mContactInfo = (HtcContactInfo) mParent.mInfo;
                                if (null != entry.intent) {
                                    Intent backupIntent = (Intent) entry.intent.clone();
                                    PhoneUtils.attachExtra(backupIntent, true, mContactInfo);
                                    boolean success = DialUtils.callDirectly(backupIntent);
                                    if (!success) {
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                } else {
                                    if (DEBUG)throw new IllegalArgumentException("makeCall. call intent is null");
                                    Log.w("HtcViewContactDetailFragment", "makeCall");
                                }
                            } catch (Exception e) {
                                Log.e("HtcViewContactDetailActivity", e.toString(), e);
                            }
                            return true;
                        }
                        case CONTEXT_MENU_ITEM_COPY_NUMBER: {
                            // Copies the number to the clipboard with the copy label as its
                            // description.
                            ContactsUtils.copyToClipboard(mAppContext, getString(R.string.htc_menu_copy_number), number);
                            return true;
                        }
                    }
                } else if (5 == entry.kind) {
                    switch (item.getItemId()) {
                        case CONTEXT_MENU_EDIT_MAIL: {
                            Bundle b = new Bundle();
                            // The current address lets the quick editor find the row.
                            // REQUEST_QUICK_EDIT_MAIL identifies its reply.
                            b.putString("Mail", entry.text2);
                            if (null != contactInfo) {
                                if (contactInfo.isSimType()) {
                                    b.putBoolean("SimType", true);
                                    b.putBoolean("SecondSimType", contactInfo.isSecondSimType());
                                }
                            }
                            Intent intentQuickEdit = new Intent("com.htc.contacts.ACTION_QUICK_EDIT_MAIL");
                            intentQuickEdit.putExtras(b);
                            startActivityForResult(intentQuickEdit, REQUEST_QUICK_EDIT_MAIL);
                            return true;
                        }
                        case CONTEXT_MENU_ACTION: {
                            // Starts the row's own intent, when it has one.
                            if (null != entry.intent) {
                                startActivity(entry.intent);
                            }
                            return true;
                        }
                        case CONTEXT_MENU_SET_DEFAULT: {
                            // mark this address as the default one
                            ContentValues values = new ContentValues(1);
                            values.put(android.provider.ContactsContract.Data.IS_SUPER_PRIMARY, 1);
                            getActivity().getContentResolver().update(
                                    ContentUris.withAppendedId(
                                            android.provider.ContactsContract.Data.CONTENT_URI,
                                            entry.id), values, null, null);
                            return true;
                        }
                        case CONTEXT_MENU_ITEM_COPY_EMAIL: {
                            ContactsUtils.copyToClipboard(mAppContext,
                                                            getString(R.string.htc_menu_copy_email),
                                                            entry.text2);
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    @Override
    protected void onListItemClick(HtcListView l, View v, int position, long id) {
        HtcContactInfo contactInfo = getContactInfo();
        int heraderViewCount = l.getHeaderViewsCount();
        int pos = position - heraderViewCount;

        if (pos >= 0) {
            ViewEntry entry = ViewAdapter.getEntry(mSections, pos);
            if (null != entry) {
                Intent intent = entry.intent;
                // Number rows place calls on a DirectCallThread; on single-SIM devices a signed-in
                // Skype user without VoLTE calls through the row intent with a dial URI added
                // instead.
                if (45 == entry.kind) {
                    // show sim choosing dialog when dualsim
                    if (Constants.isDualSimDevice()) {
                        Thread callThread = new DirectCallThread(HtcViewContactDetailFragment.this,
                                intent);
                        callThread.start();
                    } else {
                        if (null != contactInfo
                                && contactInfo.isSkypeSignIn()
                                && !FeatureUtil.isVoLTEenable()) {
                            Intent intentSkype = entry.intent;
                            addSkypeInfoIntoPhoneIntent(intentSkype, entry.text2);
                            try {
                                startActivity(intentSkype);
                            } catch (ActivityNotFoundException ex) {
                                Log.i("HtcViewContactDetailFragment", "Trying to launch the action intent"
                                        + " but activity handler cannot be found", ex);
                            }
                        } else {
                            Thread callThread = new DirectCallThread(HtcViewContactDetailFragment.this,
                                    intent);
                            callThread.start();
                        }
                    }
                } else {
                    // Kind 17 opens the sound picker with the current ringtone preselected; kind
                    // 44 the LED color dialog; kinds 21 and 47 the block and private dialogs; kind
                    // 40 the widget action screen; kind 7 the postal action.
                    if (17 == entry.kind) {
                        Uri ringtoneUri;
                        if (null != contactInfo && contactInfo.mRingtonePath != null) {
                            // The stored path may point to a ringtone that no longer resolves. The
                            // default ringtone then preselects the picker. RINGTONE_PICKED
                            // identifies its reply.
                            ringtoneUri = Uri.parse(contactInfo.mRingtonePath);
                            Ringtone ringtone = RingtoneManager.getRingtone(mAppContext, ringtoneUri);
                            if (null == ringtone) {
                                ringtoneUri = RingtoneManager
                                        .getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                            }
                        } else {
                            ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                        }
                        Intent intentEdit = getPickRingtoneIntent(ringtoneUri);
                        startActivityForResult(intentEdit, RINGTONE_PICKED);
                    } else if (44 == entry.kind) {
                        if (null != contactInfo) {
                            showPickLEDLightDialog(contactInfo.mLEDLightPath);
                        }
                    }
                    else if (21 == entry.kind) {
                        showCreateDialog(DIALOG_SEND_TO_VOICEMAIL);
                    }
                    else if (47 == entry.kind) {
                        showCreateDialog(DIALOG_PRIVATE);
                    } else if (40 == entry.kind) {
                        Intent intentSetWidget = getSetWidgetIntent();
                        if (null != intentSetWidget) {
                            startActivity(intentSetWidget);
                        }
                    }
                    else if (7 == entry.kind) {
                        postalAction(entry);
                    } else if (46 == entry.kind) {
                        if (null != contactInfo && contactInfo.mIsSendToVoiceMail) {
                            showRCSChatWithBlockedDialog(intent);
                        } else {
                            if (intent != null) {
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    Log.i("HtcViewContactDetailFragment", "Trying to launch the action intent"
                                            + " but activity handler cannot be found", ex);
                                }
                            } else {
                                if (DEBUG)Log.w("HtcViewContactDetailFragment", "onListItemClick. null intent. pos:" + pos);
                            }
                        }
                    } else {
                        if (intent != null) {
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException ex) {
                                Log.i("HtcViewContactDetailFragment", "Trying to launch the action intent"
                                        + " but activity handler cannot be found", ex);
                            }
                        } else {
                            if (DEBUG)Log.w("HtcViewContactDetailFragment", "onListItemClick. null intent. pos:" + pos);
                        }
                    }
                }
            }
        }
    }

    public CharSequence[] getSendMethodList() {
        // Returns the labels for sending to the contact, SMS first when there are numbers, then
        // mail; null when there is neither. Example: numbers and emails give two items, SMS at 0
        // and mail at 1; only emails give one item, mail at 0.
        CharSequence[] result = null;
        if (haveContactMethods()) {
            HtcContactInfo contactInfo = getContactInfo();

            if (null != contactInfo) {
                int i = 0;
                int phoneOrSMS = (contactInfo.mNumberList.size() > 0) ? i++ : -1;
                int email = (contactInfo.mEmailList.size() > 0) ? i++ : -1;

                if (i > 0) {
                    result = new CharSequence[i];
                    if (-1 != phoneOrSMS) {
                        result[0] = getString(R.string.send_sms);
                    }

                    if (-1 != email) {
                        result[email] = getString(R.string.va_send_mail);
                    }
                }
            }
        }

        return result;
    }

	/**
	 * Lists handed to SaveToSIMContactsTask: phones[i] pairs with labels[i], and emails are used
	 * one per save in list order.
	 */
	private static class SaveToSIMDataPackage
	{
	    ArrayList<String> phones;

	    ArrayList<String> labels;

	    ArrayList<String> emails;
	}

	
    private void saveAllContactPhonesEmailsToSIM(int phoneType) {
        // Collects every number with its type label and every email from all raw contacts, then
        // saves them to the SIM for phoneType in the background. Without contact info or entities
        // nothing happens.
        ArrayList<String> numbers = new ArrayList<String>();
        ArrayList<String> labels = new ArrayList<String>();
        ArrayList<Integer> phonesIds = new ArrayList<Integer>();
        ArrayList<String> emails = new ArrayList<String>();
        int phoneCount = 0; 
        int mailCount = 0;
        HtcContactInfo contactInfo = getContactInfo();
        if (contactInfo == null) {
            if (DEBUG) {
                Log.w("HtcViewContactDetailFragment", "save all contact phones emails to sim, contactInfo == null");
            }
            return;
        }
        ArrayList<Entity> entities = contactInfo.getEntities();
        if (entities != null) {
            for (Entity entity : entities) {
                ContentValues entValues = entity.getEntityValues();
                String accountType = entValues.getAsString("account_type");
                String dataSet = entValues.getAsString("data_set");
                long rawContactId = entValues.getAsLong("_id");
                for (Entity.NamedContentValues subValue : entity.getSubValues()) {
                    ContentValues entryValues = subValue.values;
                    entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
                    String mimetype = entryValues.getAsString(Data.MIMETYPE);

                    if (mimetype == null)
                        continue;

                    // Rows whose mimetype has no DataKind for the account are skipped.
                    AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
                    DataKind datakind = sources.getKindOrFallback(accountType, dataSet, mimetype);
                    if (datakind == null)
                        continue;
                    if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) { 
                        // Build phone entries
                        String data = entryValues.getAsString(Data.DATA1);
                        int id = 0;
                        int primary_value = 0;
                        int type = -1;
                          
                        // The id and primary flag are read but only the number and label reach the
                        // SIM.
                        if (entryValues.containsKey(Data._ID)) {
                            id = entryValues.getAsInteger(Data._ID);
                        } 
                        if (entryValues.containsKey("is_super_primary")) {
                            primary_value = entryValues.getAsInteger("is_super_primary");
                        }
                        if (entryValues.containsKey("data2")) {
                            type = entryValues.getAsInteger("data2");
                        }

                        String label = entryValues.getAsString("data3");

                        numbers.add(data);

                        // Phone.getTypeLabel turns the type into its localized label, or returns
                        // the custom label for custom types; the label becomes the /label suffix
                        // of the SIM name.
                        label = Phone.getTypeLabel(getResources(), type, label).toString();
                        labels.add(label);
                        phonesIds.add(id);
                        phoneCount++;
                    }
                    if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) { 
                        String data = entryValues.getAsString(Data.DATA1);                        
                        emails.add(data);
                        mailCount++;
                    }
                }
            }

			// When saving without a phone number is supported, an empty number
			// (and an empty email) is used, so a contact with only an email,
			// or with neither, can still be saved.
            if (FeatureUtil.supportSIMSaveWithoutPhoneNumber()) {
                if (phoneCount == 0) {
                    numbers.add("");
                }
                if (mailCount == 0) {
                    emails.add("");
                }
            } else if (phoneCount == 0) {
                return;
            }

            // A slot with no email fields gets no emails, so the task writes numbers only.
            int supportEmailNum = ContactsUtils.simSupportEmailNum(mAppContext, SIMAccount.getSlotByHtcExtPhoneType(phoneType));
            if (supportEmailNum <= 0) {
                emails.clear();
            }

            // The task runs in the background with a progress dialog and reports a summary dialog
            // when done.
            SaveToSIMDataPackage pack = new SaveToSIMDataPackage();
            pack.phones = numbers;
            pack.labels = labels;
            pack.emails = emails;

            SaveToSIMContactsTask task = new SaveToSIMContactsTask(this, phoneType);
            task.execute(pack);
        }
    }

    /**
     * Maps a SIM save result code to a customized message for that SIM. Codes other than
     * SAVE_TO_SIM_RESULT_CODE_EXISTED, _SIM_FULL, _SIM_ERROR and _EMAIL_FULL, including success,
     * give null, so the dialog then shows only the count text.
     */
    private String getSaveToSimResultString(int saveToSimResultCode, int phoneType) {
        int resId = -1;
        switch (saveToSimResultCode) {
        case SAVE_TO_SIM_RESULT_CODE_EXISTED:
            resId = R.string.htc_save_to_sim_number_existed;
            break;
        case SAVE_TO_SIM_RESULT_CODE_SIM_FULL:
            resId = R.string.htc_save_to_sim_sim_full;
            break;
        case SAVE_TO_SIM_RESULT_CODE_SIM_ERROR:
            resId = R.string.htc_save_to_sim_sim_error;
            break;
        case SAVE_TO_SIM_RESULT_CODE_EMAIL_FULL:
            resId = R.string.sim_email_full;
            break;
        default:
            break;
        }
        return resId != -1 ? CustomizationString.getString(resId, phoneType) : null;
    }

	
	private void showSaveToSIMInformationDialog(int saveToSimResultCode, int count, int phoneType) {
		// Shows the outcome of a SIM save: a message for the result code, when there is one, then
		// a count sentence. Example: count 3 gives the new-numbers sentence formatted with 3,
		// count 1 the one-number sentence, count 0 the no-number sentence.
		HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());

		// On single-SIM devices the title depends on the card kind; on dual-SIM devices it names
		// the SIM of phoneType.
		if (!Constants.isDualSimDevice()) {
           if (TelephonyFeatureUtils.enableRUIMCard()) {
                builder.setTitle(R.string.htc_menu_save_to_uim_sim);
            } else if (FeatureUtil.isCTSingleICCRuimCard()) {
                builder.setTitle(R.string.htc_menu_save_to_uim);
            } else {
                builder.setTitle(R.string.htc_menu_save_to_sim); 
            }
		} else {
			builder.setTitle(CustomizationString.getString(R.string.htc_menu_save_to_sim, phoneType));
		}

        StringBuilder message = new StringBuilder();
        // Codes without a message (success and others) add nothing before the count.
        String result = getSaveToSimResultString(saveToSimResultCode, phoneType);
        if (!TextUtils.isEmpty(result)) {
            message.append(result);
            message.append(" ");
        }
		if (count > 1)		{
            String temp = getString(R.string.htc_picker_dailog_save_new_numbers);
            message.append(String.format(temp, count));
        } else if (count == 1) {
            message.append(getString(R.string.htc_picker_dailog_save_one_number));
		} else {
            message.append(getString(R.string.htc_picker_dailog_save_no_number));
		}

		builder.setMessage(message.toString());
		builder.setPositiveButton(R.string.va_ok, null);
		Dialog d = builder.create();
		d.show();
		manageDialog(d);
	}

	
	public static String trim(String str, int length) {
		// Cuts a string so its width, counting non-ASCII characters as two, fits in length.
		// Example: "abé" with length 3 keeps "ab", since "é" would bring the width to 4. Null,
		// empty or a non-positive length give "".
		String result = "";// store the truncated string
		if (str != null && !str.equals("") && length > 0) { // check the
															// parameter
			char[] chars = str.toCharArray();
			int k;
			
			k = getCharsLength(chars, length);
			result = new String(chars, 0, k);
		}
		return result;
	}

	
	// The method will return the valid index of the char array. The whole array
	// is not necessary.
	private static int getCharsLength(char[] chars, int length) {
		int k = 0;
		int temp = 0;
		// Example: for "abé" and a limit of 3, a and b fit with width 2, then é needs 2 and 2 > 3
		// - 2, so k stays 2.
		for (int i = 0; i < chars.length; i++) {
			int charLength = getSpecialCharLength(chars[i]);
			if (temp > length - charLength)
				break; // making sure the truncated part with the limited length
			temp += charLength;
			k++;
		}
		return k;
	}

	// some character will make the string longer than the limit length
	private static int getSpecialCharLength(char c) {
		return isLetter(c) ? 1 : 2;
	}

	// Returns true if the character is an ASCII character.
	private static boolean isLetter(char c) {
       int k = 0x80; 
		return c / k == 0 ? true : false;
	}

	public static int length(String str) {
		// Width with non-ASCII characters counted twice. Example: "abé" gives 4; null gives 0.
		int lenth = 0;
		if (str != null) {
			char[] c = str.toCharArray();
			for (int i = 0; i < c.length; i++) {
				lenth++;
				if (!isLetter(c[i])) {
					lenth++;
				}
			}
		}
		return lenth;
	}

	
	private void addInfoIntoPhoneIntent(Intent intent, String number, int numType) {
		// Adds the extras the call screen reads: contact id, number, name, photo flag, number type
		// and a from-dialer marker. A null intent, or missing contact info, adds nothing.
		if (intent != null) {
			HtcContactInfo contactInfo = getContactInfo();
			if (contactInfo == null) {
				if (DEBUG) {
					Log.w("HtcViewContactDetailFragment", "add info into phone intent, contactInfo == null");
				}
				return;
			}
			intent.putExtra("personId", String.valueOf(contactInfo.id));
			intent.putExtra("number", number);
			intent.putExtra("name", contactInfo.sDisplayName);
			if (contactInfo.hasPhoto()) {
				intent.putExtra("hasPhoto", true);
			}
			intent.putExtra("numberType", numType);
			intent.putExtra("fromDialer", true);
		}
	}

	
	private void addSkypeInfoIntoPhoneIntent(Intent intent, String number) {
		// Gives the intent a dial URI for the number and the default category before it is started
		// for a Skype call.
		if (intent != null) {
			intent.addCategory("android.intent.category.DEFAULT");
			intent.setData(DialUtils.makeDialUri(number));
		}
	}

	
	private ArrayList<ViewEntry> buildGroupsEntries() {
		// Builds at most one groups row listing the contact's group titles, favorites first,
		// without repeats; empty when there is no contact info, no entities or no titles.
		HtcContactInfo contactInfo = getContactInfo();
		ArrayList<ViewEntry> result = new ArrayList<ViewEntry>();
		if (contactInfo == null) {
			return result;
		}
		ArrayList<Entity> entities = contactInfo.getEntities();
		if (entities == null) {
			return result;
		}
		String sGroupLabel = null;
		ArrayList<String> groupNames = new ArrayList<String>();
		// A favorite contact starts the list with the favorite group name, so the starred system
		// group below folds into it.
		if (contactInfo.mIsFavorite)
			groupNames.add((String) getFavoriteGroupDisplayName(mAppContext));
		int myGoogleContactCount = 0;
		for (Entity entity : entities) {
			ContentValues entValues = entity.getEntityValues();
			String accountType = entValues.getAsString("account_type");
			long rawContactId = entValues.getAsLong("_id");
            String dataSet = entValues.getAsString("data_set");
            for (Entity.NamedContentValues subValue : entity.getSubValues()) {
                ContentValues entryValues = subValue.values;
                entryValues.put(Data.RAW_CONTACT_ID, rawContactId);
				String mimetype = entryValues.getAsString(Data.MIMETYPE);
				if (mimetype == null)
					continue;
				
				AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
				DataKind kind = sources.getKindOrFallback(accountType, dataSet, mimetype);
				if (kind == null)
					continue;
				if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimetype)) {
					String sLabel=	ContactsUtils.buildActionString(mAppContext, kind, entryValues, false );
					String sData = ContactsUtils.buildDataString(mAppContext,kind, entryValues);
					sGroupLabel = sLabel;
					
					// Only memberships whose group id is in the contact's id-to-title map count;
					// an empty title is skipped.
					if (contactInfo.mGroupIdTitle != null  && contactInfo.mGroupIdTitle.size() > 0) {
						if (contactInfo.mGroupIdTitle.containsKey(sData)){
							String sTitle = contactInfo.mGroupIdTitle.get(sData);
							if (TextUtils.isEmpty(sTitle)) continue;
							// The starred system group shows under the favorite group name.
							if (sTitle.equals("Starred in Android")){
								sTitle = (String) getFavoriteGroupDisplayName(mAppContext);
							}
							
							boolean bDuplicate = false;
							int nCurrentCount = groupNames.size();
							for (int i = 0; i < nCurrentCount; i++){
								if (sTitle.equals(groupNames.get(i))) {
									bDuplicate = true;
									break;
								}
							}
							
							// The first My Contacts membership from a com.google raw contact is
							// skipped, and only a second one can be listed, once. Example: two
							// such raw contacts give one My Contacts entry.
							if (sTitle.equals("My Contacts") && accountType.equals("com.google")) {
								myGoogleContactCount++;
								if (myGoogleContactCount <= 1) continue;
							}
							
							if (bDuplicate == false) {
								groupNames.add(sTitle);
							}
						}
					}
				}
			}
		}

		StringBuilder sbGroups = new StringBuilder();
		// Titles are joined with ", " and the trailing separator is removed. Example: "Favorites,
		// Family, " becomes "Favorites, Family".
		int nGroupNameSize = groupNames.size();
		if (nGroupNameSize > 0){
			for (int i = 0; i < nGroupNameSize; i++) {
				sbGroups.append(groupNames.get(i));
				sbGroups.append(", ");
			}
		}

		if (sbGroups.length() > 0) {
			sbGroups.delete(sbGroups.lastIndexOf(", "), sbGroups.length());
			// The row label is that of the last membership row; a favorite with no membership rows
			// falls back to the groups string.
			if (TextUtils.isEmpty(sGroupLabel) && contactInfo.mIsFavorite)
				sGroupLabel = getString(R.string.nn_group);
			
			ViewEntry viewEntry = new ViewEntry();
			viewEntry.text1 = sGroupLabel;
			viewEntry.text2 = sbGroups.toString();
			viewEntry.kind = 18;
			viewEntry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
			viewEntry.enabled = false;
			if (viewEntry != null)
				result.add(viewEntry);
		}
		
		return result;
	}

	public static CharSequence getFavoriteGroupDisplayName(Context context) {
	        // Localized name of the favorite group from the app's resources.
	        return context.getText(R.string.favorite_group);
	}

	
	private ViewEntry buildSetWidgetEntry() {
		// Builds the widget action row of kind 40 with the current default action as text2, or the
		// hint when none is set or the tag is unknown. Example: tag Dialing shows the call label.
		ViewEntry viewEntry = new ViewEntry();
		viewEntry.text1 = getString(R.string.menu_setWidgetAction);
		viewEntry.text2 = getString(R.string.hint_set_default_action);
		HtcContactInfo contactInfo = getContactInfo();
		Bundle bundles = DefaultActionUtils.parseContactDefaultAction(getActivity().getContentResolver(), contactInfo==null?null:contactInfo.mDefaultAction,
			    false);
		if (bundles != null) {
			String defaultActionTag = bundles.getString("action_key");
			if (!TextUtils.isEmpty(defaultActionTag)){
				String defaultAction = getString(R.string.hint_set_default_action);
				if(defaultActionTag.equals("SendMSG")){
					defaultAction = getString(R.string.va_new_message);
				} else if (defaultActionTag.equals("ViewContact")) {
					defaultAction = getString(R.string.va_view_contact);
				} else if (defaultActionTag.equals("Dialing")) {
					defaultAction = getString(R.string.va_call);
				} else if (defaultActionTag.equals("SendMail")) {
					defaultAction = getString(R.string.va_send_mail);
				}
				viewEntry.text2 = defaultAction;
		}
		}
		viewEntry.kind = 40;
		viewEntry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
		viewEntry.enabled = true;
		viewEntry.intent = getSetWidgetIntent();
		return viewEntry;
	}

	protected Intent getSetWidgetIntent() {
		// Null without contact info; otherwise the widget action screen for this contact.
		HtcContactInfo contactInfo = getContactInfo();
		if (contactInfo==null) {
			if(DEBUG)
				Log.w("HtcViewContactDetailFragment", "getSetWidgetIntent, contactinfo == null");
			return null;
		}
		return getIntentToAddFavorite(contactInfo.id, contactInfo.mContactType);
	}

	
	private Intent getPickRingtoneIntent(Uri ringtoneUri) {
	    // A null URI preselects the default ringtone. The bundle tells the sound picker which URI
	    // to preselect, to offer a default item and not to offer a silent item.
	    if (ringtoneUri == null) {
            ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("SDMPickerType", 2);
		bundle.putString("SDMDefStrUri", ringtoneUri.toString());
		bundle.putBoolean("SDMShowDefault", true);
		bundle.putBoolean("SDMShowSilent", false);
		data.putExtras(bundle);
		data.setAction("com.htc.soundpicker.SoundPicker");
		return data;
	}

	
	private void showPickLEDLightDialog(String ledlightStr){
		// The current path's index in the color table becomes the preselected item, 0 when not
		// found or null. The dialog index is used directly as a table index, so the string array
		// and the color table must list colors in the same order.
		int chosenColor = 0; 
		final String[] ledColorCode = FeatureUtil.getCustomizedLEDColorTable();

		if (ledlightStr != null) {		
			for (int i = 0 ; i < ledColorCode.length; i++){
				if (ledColorCode[i].equals(ledlightStr)){
					chosenColor = i;
					break;
				}
			}
		} else {
			chosenColor = 0;  
		}
			
		
		HtcAlertDialog.Builder d = new HtcAlertDialog.Builder(getActivity());
		d.setTitle(R.string.notification_flash);
		
		d.setSingleChoiceItems(R.array.notification_flash_color, chosenColor, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (ledColorCode[which] != null) {
					updateLEDLight(ledColorCode[which]);			
				}
				dialog.dismiss();
				
			}
				
		});
		d.setNegativeButton(R.string.va_cancel, null);
		Dialog dialog = d.show();
		manageDialog(dialog);
	}

	private void showRCSChatWithBlockedDialog(final Intent intent) {
		// Asks to unblock a blocked contact before starting the chat; yes unblocks it and then
		// starts the intent, and any failure is only logged. Nothing is shown without an intent or
		// an activity.
		if (intent == null || getActivity() == null ){
			return;
		}

		HtcAlertDialog.Builder d = new HtcAlertDialog.Builder(getActivity());
		if (d != null) {
			d.setTitle(R.string.unblock_contact_to_chat_title);
			d.setMessage(R.string.unblock_contact_to_chat_message);

			d.setPositiveButton(R.string.va_yes,new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,int which) {
							if (getContactUri() != null
									&& getActivity() != null) {
								try {
									BlacklistUtils.modifyBlockContact(
											getActivity(), getContactUri(),
											false, false, true);
									startActivity(intent);
								} catch (Exception e) {
									if (DEBUG)
										Log.v("HtcViewContactDetailFragment", "fail to start RCS intent.");
								}
							}
						}
					});

			d.setNegativeButton(R.string.va_no, null);
			Dialog dialog = d.show();
			manageDialog(dialog);
		}
	}

	
	// ringtone
	private void handleRingtonePicked(Uri pickedUri) {
		// Stores the picked ringtone on the contact through UpdateHandler; a default URI, or none,
		// writes null so the contact follows the system ringtone. Without a contact URI nothing is
		// written.
		String ringtoneUri = null;
		if (getContactUri() == null)
			return;
		if (pickedUri != null && !RingtoneManager.isDefault(pickedUri)) {
			ringtoneUri = pickedUri.toString();
		} else {
			ringtoneUri = null;
		}
		ContentValues values = new ContentValues(1);
		values.put(Contacts.CUSTOM_RINGTONE, ringtoneUri);
		mUpdateHandler.startUpdate(UPDATE_TOKEN_RINGTONE, null, getContactUri(), values,
			null, null);		
	}

	// led light
	private void updateLEDLight(String ledlightPath) {
		// Writes the LED color on the contact through UpdateHandler; a null path writes nothing.
		if (getContactUri() == null || ledlightPath == null) 
			return;
		
		// An empty path clears the personal LED color
		ContentValues values = new ContentValues();
		if (DEBUG) Log.v("HtcViewContactDetailFragment", "update personal LED: " + ledlightPath);
		
		if (TextUtils.isEmpty(ledlightPath)) {
			values.putNull("custom_ledlight");
		} else {
			values.put("custom_ledlight", ledlightPath);
		}
		mUpdateHandler.startUpdate(UPDATE_TOKEN_LEDLIGHT, null, getContactUri(), values, null, null);

	}

	
	//Blacklist
	private Dialog createSetBlockDialog() {
		// Builds the block dialog: a blocked contact gets a confirmation to unblock, whose OK
		// unblocks it, shows a toast and rebuilds; an unblocked contact gets BlacklistUtil's add
		// dialog, which rebuilds through onDataChangeDoneCallBack. Null without an activity or
		// contact info.
		Dialog dialog;
		dialog = null;
		final Activity activity = getActivity();
		if (activity != null) {
			HtcContactInfo contactInfo = getContactInfo();
			if (contactInfo==null) {
				if(DEBUG)
					Log.w("HtcViewContactDetailFragment", "createSetBlockDialog, contactinfo == null");
				return null;
			}
			final boolean isEnable = contactInfo.mIsSendToVoiceMail;
			final boolean isSIM =contactInfo.isSimType();
			HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
			int stringRes = R.string.htc_menu_add_to_blacklist;
			builder.setTitle(getString(stringRes));
			if (isEnable) {
				
				builder.setMessage(getString(R.string.message_turn_off_function));
				builder.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// handles removal of the contact from the
						// blacklist
                        if (getContactUri() != null) {
							try {
								// The unblock is passed the opposite of the current flag and
								// whether the contact is on the SIM; a failure is only printed.
								BlacklistUtils.modifyBlockContact(activity, getContactUri(), !isEnable, isSIM, true);
								Toast.makeText(activity, R.string.htc_toast_remove_from_blacklist_success, Toast.LENGTH_LONG).show();
								if (isAdded()) {
                                    dataChanged();
								}
							} catch (HDKException e) {
								e.printStackTrace();
							}
						}
					}
				});
				builder.setNegativeButton(R.string.va_cancel, null);
				dialog = builder.create();
			} else {
			    HtcAlertDialog.Builder b = BlacklistUtil.createAddSingleBlacklistDialog(activity, getContactUri(), isSIM,null, new onDataChangeDoneCallBack());
			    if (b!=null)
			        dialog = b.create();
			}
		}
		return dialog;
	}

	

	
	private void buildAllPhoneData(ArrayList<ViewEntry> phoneEntries) {
		// Records each phone row before duplicates are merged: data id, type, number and editable
		// flag, as strings.
		mAllPhoneData.clear();
		for (ViewEntry ve: phoneEntries) {
			HashMap<String,String> m = new HashMap<String, String>();
			m.put("data_id", String.valueOf(ve.id));
			m.put("phone_type", String.valueOf(ve.typeOfPhoneType));
			m.put("phone_number", ve.text2);
			m.put("is_editable", String.valueOf(ve.editable));
			mAllPhoneData.add(m);
		}
	}

	private void buildAllMailData(ArrayList<ViewEntry> allMailInEntities) {
        // Records each mail row before duplicates are merged: data id, address and editable flag.
        mAllMailData.clear();

        for (ViewEntry viewMailEntry : allMailInEntities) {

            HashMap<String, String> singleMailData = new HashMap<String, String>();
            singleMailData.put("data_id", String.valueOf(viewMailEntry.id));
            singleMailData.put("mail_mail", viewMailEntry.text2);
            singleMailData.put("is_editable", String.valueOf(viewMailEntry.editable));
            mAllMailData.add(singleMailData);
        }
	}

	private void setPrimaryNumber(long dataId, String number) {
		// Marks the data row super primary and tells the contact info which number is now primary.
		final ContentValues values = new ContentValues(1);
		values.put(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
		this.getActivity().getContentResolver().update(ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, dataId), values, null, null);
		HtcContactInfo infoLocal = getContactInfo();
		if (infoLocal != null) {
			infoLocal.setPrimaryPhoneNumber(number);
		}
	}

	private static void ensureContetnValuesNotNullString(ContentValues cv, String key) {
		// SIM update values must not hold null strings, so a missing or null value is written as
		// "".
		String textData = cv.getAsString(key);
		if (textData == null) {
			cv.put(key, "");
			if (DEBUG) {
				Log.w("HtcViewContactDetailFragment", "ContentValue key:" + key + " its value is null");
			}
		}

	}

	protected static int getTypeLabelResource(Integer type) {
		// Maps a phone type to its call label resource; null gives other, and unknown types,
		// including custom, give the custom label.
		final int result;
		if (type == null) {
			result = R.string.call_other;
		} else {
			switch (type) {
			case CommonDataKinds.Phone.TYPE_ASSISTANT:
				result = R.string.call_assistant;
				break;
			case CommonDataKinds.Phone.TYPE_CALLBACK:
				result = R.string.call_callback;
				break;
			case CommonDataKinds.Phone.TYPE_CAR:
				result = R.string.call_car;
				break;
			case CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
				result = R.string.call_company_main;
				break;
			case CommonDataKinds.Phone.TYPE_FAX_HOME:
				result = R.string.call_fax_home;
				break;
			case CommonDataKinds.Phone.TYPE_FAX_WORK:
				result = R.string.call_fax_work;
				break;
			case CommonDataKinds.Phone.TYPE_HOME:
				result = R.string.call_home;
				break;
			case CommonDataKinds.Phone.TYPE_ISDN:
				result = R.string.call_isdn;
				break;
			case CommonDataKinds.Phone.TYPE_MAIN:
				result = R.string.call_main;
				break;
			case CommonDataKinds.Phone.TYPE_MMS:
				result = R.string.call_mms;
				break;
			case CommonDataKinds.Phone.TYPE_MOBILE:
				result = R.string.call_mobile;
				break;
			case CommonDataKinds.Phone.TYPE_OTHER:
				result = R.string.call_other;
				break;
			case CommonDataKinds.Phone.TYPE_OTHER_FAX:
				result = R.string.call_other_fax;
				break;
			case CommonDataKinds.Phone.TYPE_PAGER:
				result = R.string.call_pager;
				break;
			case CommonDataKinds.Phone.TYPE_RADIO:
				result = R.string.call_radio;
				break;
			case CommonDataKinds.Phone.TYPE_TELEX:
				result = R.string.call_telex;
				break;
			case CommonDataKinds.Phone.TYPE_TTY_TDD:
				result = R.string.call_tty_tdd;
				break;
			case CommonDataKinds.Phone.TYPE_WORK:
				result = R.string.call_work;
				break;
			case CommonDataKinds.Phone.TYPE_WORK_MOBILE:
				result = R.string.call_work_mobile;
				break;
			case CommonDataKinds.Phone.TYPE_WORK_PAGER:
				result = R.string.call_work_pager;
				break;
			default:
				result = R.string.call_custom;
				break;
			}
		}
		return result;

	}

	@Override
	public void afterDelete(int delete_way) {
		if (delete_way > 0) {
			if (mParent != null) {
				mParent.isContactDeleted = true;
			}
		}
	}

	@Override
	public void beforeDelete() {

	}

	void showSaveToSimContactProgress(WeakReference<HtcProgressDialog> progress) {
		// Any earlier save dialog is dismissed before the new one is shown.
		dismissSaveToSimContactProgress();
		saveToSimContactProgress = progress;
		if (saveToSimContactProgress != null) {
			HtcProgressDialog pd = saveToSimContactProgress.get();
			if (pd != null && !pd.isShowing()) {
				pd.show();
			}
		}
	}

	void dismissSaveToSimContactProgress() {
		// Dismisses the dialog if it still exists and forgets the reference.
		if (saveToSimContactProgress != null) {
			HtcProgressDialog pd = saveToSimContactProgress.get();
			if (pd != null) {
				pd.dismiss();
			}
		}
		saveToSimContactProgress = null;
	}

	private String trimSIMName(String displayName, int phoneType) {
		// Trims to the maximum name length of the slot that phoneType maps to.
		int slot = SIMAccount.getSlotByHtcExtPhoneType(phoneType);
		int maxNameLen = ContactsUtils.getSIMMaxAlphaTagLength(slot);

		return ContactsUtils.trimSIMText(displayName, maxNameLen);
	}

	private void printContact() {
		// Sends the contact URI to an explicit printing component with a display-name sort order
		// and no projection or selection; when that component is not installed, nothing happens
		// beyond a debug log.
		Uri uri = getContactUri();
        Intent printIntent = new Intent();

        ComponentName smartDeviceComponentName = new ComponentName("com.westtek.jcp","com.westtek.jcp.JCPRINT");
        printIntent.setComponent(smartDeviceComponentName);
        printIntent.setDataAndType(uri, "text/android.provider.contacts");
        // Populate the print intent extras with the query projection, selection and sort order
        final String sortOrder = ContactsContract.Data.DISPLAY_NAME + " ASC";
        final Bundle extras = new Bundle();
        extras.putStringArray("projection", null);
        extras.putString("selection", null);
        extras.putStringArray("selectionArgs", null);
        extras.putString("sortOrder", sortOrder);
        printIntent.putExtras(extras);

        try {
           startActivityForResult(printIntent, 0);
        } catch (android.content.ActivityNotFoundException e) {
           if(DEBUG)
        	   Log.w("HtcViewContactDetailFragment", "printContact, ActivityNotFoundException"+e);
        }

	}

	private void postalAction(ViewEntry ventry) {
		// Starts the postal row's intent. With the standard-intent flag a successful start returns
		// at once; when the flag is off, or the first start failed, the same intent is started
		// once more below.
		if(DEBUG)Log.d("HtcViewContactDetailFragment", "postalAction");
		if (FeatureUtil.standardIntentforPostalClickAction()) {

			if (ventry.intent != null) {
				try {
					startActivity(ventry.intent);
					return;
				} catch (ActivityNotFoundException ex) {
					Log.i("HtcViewContactDetailFragment",
							"Trying to launch the action intent but activity handler cannot be found",
							ex);
				}
			}
		}

		if (ventry.intent != null) {
			try {
				startActivity(ventry.intent);
			} catch (ActivityNotFoundException ex) {
				Log.i("HtcViewContactDetailFragment", "Trying to launch the action intent but activity handler cannot be found",
						ex);
			}
		}

	}

    private boolean okToSaveSim(boolean bMatch2) {
        // Dual-SIM devices ask whether the chosen slot can be read and written. On single-SIM
        // devices sim is 0 when supportSavetoSIMContact() returns true, and 0 makes the result
        // false; otherwise saving needs contact info, a contact not already on the SIM, and a
        // read-writable SIM.
        boolean okToSave = true;

        if (Constants.isDualSimDevice()) {
            okToSave = ContactsUtils.isCanReadWriteSIM(getActivity(), bMatch2);

        } else {
            int sim = FeatureUtil.supportSavetoSIMContact() ? 0 : 1;
            HtcContactInfo info = getContactInfo();
            okToSave = !(0 == sim || null == info || info.isSimType() || !( ContactsUtils.isCanReadWriteSIM(getActivity(),
                        false)));
        }
        return okToSave;
    }

    private void addMoreNetworks() {
        // Lists the account types that can invite this contact, sorted by display label, and
        // starts the invite intent for the one picked.
        HtcContactInfo info = getContactInfo();
        if (info != null) {
            final Uri contactUri = info.getContactUri();
            final ArrayList<AccountType> accountTypes = info.getInvitableAccountTypes();
            final InvitableAccountTypesAdapter popupAdapter = new InvitableAccountTypesAdapter(getActivity(), accountTypes);
            final HtcAlertDialog d = new HtcAlertDialog.Builder(getActivity())
                      .setTitle(R.string.add_connection).setAdapter(popupAdapter, null)
                      .setCancelable(true).show();

            AdapterView.OnItemClickListener popupItemListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (accountTypes != null ) {
                        final Intent intent = ContactsUtils.getInvitableIntent(
                        popupAdapter.getItem(position), contactUri);
                        startActivity(intent);
                    }
                    d.dismiss();
                }
            };
            // Bind the onClick listener.
            d.getListView().setOnItemClickListener(popupItemListener);
        }
    }

    private void setupHtcContactDetailContactPhotoOnClickListener() {
        // Created once; a tap on the photo edit icon starts the photo query with the loading
        // dialog.
        if (htcContactDetailContactPhotoOnClickListener == null) {
        	htcContactDetailContactPhotoOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectContactPhotoBehavior(true);
                }
            };
        }
    }

    private void selectContactPhotoBehavior(boolean showContextMenu) {
        // true comes from the photo edit icon, false from the return of the photo selection
        // screen. SIM, unknown and read-only contacts get no chooser, except read-only contacts of
        // type 7; the false path queries again without the loading dialog.
        HtcContactInfo info = getContactInfo();
        if (info != null) {
            if (showContextMenu) {
				if(info.isSimType() || info.isUnknownType() ||
						!info.isWritable()){
					if(!info.isWritable()  & 7 == info.mContactType) {
                		new QueryContactPhotoTask(this).execute(new Long[] {Long.valueOf(info.mContactId)});
                		QueryContactPhotoTaskLoadingDialog();
                	}
					return;
				}
				new QueryContactPhotoTask(this).execute(new Long[] {Long.valueOf(info.mContactId)});
				QueryContactPhotoTaskLoadingDialog();

            } else {
                new QueryContactPhotoTask(this).execute(new Long[] {Long.valueOf(info.mContactId)});
            }
        }
    }

    private void setupContactPhotoOverlayOnClickListener() {
        // Created once; a tap on the photo opens the selection screen when a view and contact info
        // exist.
        if (ContactPhotoOverlayOnClickListener == null) {
        	ContactPhotoOverlayOnClickListener = new View.OnClickListener() {
				public void onClick(View view) {
					HtcContactInfo info = getContactInfo();
					if (view != null && info != null) {
						setContactPhotoOverlayOnClickBehavior(info, view);
					}
				}
			};
        }
    }

    private void quickEditPhone(Bundle bd) {
        // Applies a quick phone edit to every matching editable data row, or hands SIM contacts to
        // quickEditSim. Incomplete or unchanged input does nothing.
        if (bd == null) return;
        HtcContactInfo info = getContactInfo();
        if (info != null && info.isSimType()) {
            quickEditSim(bd, QUICK_EDIT_SIM_PHONE, info.getSimTypePhoneType());
            return;
        }

        String sTargetOriginalType = bd.getString("Type");
        String sTargetOriginalNumber = bd.getString("Number");
        String sTargetNewNumber = bd.getString("NewNumber");

        if (TextUtils.isEmpty(sTargetOriginalType) || TextUtils.isEmpty(sTargetOriginalNumber) || TextUtils.isEmpty(sTargetNewNumber)) return;

        if (TextUtils.equals(sTargetOriginalNumber, sTargetNewNumber)) return;

        if (mAllPhoneData == null || mAllPhoneData.isEmpty()) return;

        StringBuilder sb = new StringBuilder();

        // Rows match on the type string, the number and the editable flag. Example: Type "2",
        // Number "5551234" matching data ids 7 and 9 gives the selection "_id IN ( 7,9 )", so both
        // rows get the new number.
        for (HashMap<String, String> m : mAllPhoneData) {
            if (TextUtils.equals(sTargetOriginalType, m.get("phone_type"))
                && TextUtils.equals(sTargetOriginalNumber, m.get("phone_number"))
                && Boolean.parseBoolean(m.get("is_editable"))) {
                if (DEBUG) {
                    Log.d("HtcViewContactDetailFragment", "quickEditPhone updateDataId: " + m.get("data_id"));
                }
                sb.append(m.get("data_id"));
                sb.append(',');
            }
        }

        // The trailing comma is removed so the id list is valid inside IN ( ... ).
        if (sb.length() > 0 && ',' == sb.charAt(sb.length() - 1)) {
            sb.deleteCharAt(sb.length() - 1);
        }

        ContentValues values = new ContentValues();
        values.put(CommonDataKinds.Phone.NUMBER, sTargetNewNumber);
        String s = sb.toString();

        int nUpdates = getActivity().getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data._ID + " IN ( " + s + " )", null);
        // Favorite listeners are told of the change only when a row was updated.
        if (nUpdates > 0 && info != null) {
            ContactsUtils.broadcastFavoriteChangeIntent(mAppContext, info.id);
        }
    }

    private void quickEditMail(Bundle bd) {
        // Applies a quick mail edit to every matching editable data row, or hands SIM contacts to
        // quickEditSim. Incomplete or unchanged input does nothing.
        if (bd == null) return;
        HtcContactInfo info = getContactInfo();
        if (info != null && info.isSimType()) {
            quickEditSim(bd, QUICK_EDIT_SIM_MAIL, info.getSimTypePhoneType());
            return;
        }

        String sTargetOriginalMail = bd.getString("Mail");
        String sTargetNewMail = bd.getString("NewMail");

        if (TextUtils.isEmpty(sTargetOriginalMail) || TextUtils.isEmpty(sTargetNewMail)) return;

        if (TextUtils.equals(sTargetOriginalMail, sTargetNewMail)) return;

        if (mAllMailData == null || mAllMailData.isEmpty()) return;

        StringBuilder sb = new StringBuilder();

        for (HashMap<String, String> m : mAllMailData) {
            if (!Boolean.parseBoolean(m.get("is_facebook"))
                && TextUtils.equals(sTargetOriginalMail, m.get("mail_mail"))
                && Boolean.parseBoolean(m.get("is_editable"))) {
                if (DEBUG) {
                    Log.d("HtcViewContactDetailFragment", "quickEditMail updateDataId: " + m.get("data_id"));
                }
                sb.append(m.get("data_id"));
                sb.append(',');
            }
        }

        if (sb.length() > 0 && ',' == sb.charAt(sb.length() - 1)) {
            sb.deleteCharAt(sb.length() - 1);
        }

        ContentValues values = new ContentValues();
        // Phone.NUMBER and the email address are both the data1 column, so the new address lands
        // in the address column.
        values.put(CommonDataKinds.Phone.NUMBER, sTargetNewMail);
        String s = sb.toString();

        int nUpdates = getActivity().getContentResolver().update(ContactsContract.Data.CONTENT_URI, values, ContactsContract.Data._ID + " IN ( " + s + " )", null);
        if (nUpdates > 0 && info != null) {
            ContactsUtils.broadcastFavoriteChangeIntent(mAppContext, info.id);
        }
    }

    private void quickEditSim(Bundle bd, int quickEditPhoneMail, int phonetype) {
        // Rewrites the whole SIM record of a single-raw-contact SIM contact with one number or the
        // mail changed. Records without a source id, or contacts with more than one raw contact,
        // are left alone.
        HtcContactInfo info = getContactInfo();
        if (info == null || !info.isSimType()) return;

        if (DEBUG) {
            Log.d("HtcViewContactDetailFragment", "quickEditSim");
        }

        String sTargetOriginalType = null;
        String sTargetOriginalNumber = null;
        String sTargetNewNumber = null;
        boolean phone = false;

        // QUICK_EDIT_SIM_PHONE selects a phone edit and QUICK_EDIT_SIM_MAIL a mail edit, matching
        // the values passed by quickEditPhone and quickEditMail.
        if (QUICK_EDIT_SIM_PHONE == quickEditPhoneMail) {
            phone = true;
            sTargetOriginalType = bd.getString("Type");
            sTargetOriginalNumber = bd.getString("Number");
            sTargetNewNumber = bd.getString("NewNumber");

            if (TextUtils.isEmpty(sTargetOriginalType) || TextUtils.isEmpty(sTargetOriginalNumber) || TextUtils.isEmpty(sTargetNewNumber)) return;

            if (TextUtils.equals(sTargetOriginalNumber, sTargetNewNumber)) return;
        }

        String sTargetOriginalMail = null;
        String sTargetNewMail = null;

        if (QUICK_EDIT_SIM_MAIL == quickEditPhoneMail) {
            sTargetOriginalMail = bd.getString("Mail");
            sTargetNewMail = bd.getString("NewMail");

            if (TextUtils.isEmpty(sTargetOriginalMail) || TextUtils.isEmpty(sTargetNewMail)) return;

            if (TextUtils.equals(sTargetOriginalMail, sTargetNewMail)) return;
        }

        ArrayList<Entity> entities = info.getEntities();
        if (entities != null && 1 == entities.size()) {
            for (Entity entity : entities) {

                ContentValues entValues = entity.getEntityValues();

                String accountType = entValues.getAsString(ContactsContract.RawContacts.ACCOUNT_TYPE);
                String sSourceId = entValues.getAsString("sourceid");
                String dataSet = entValues.getAsString(ContactsContract.RawContacts.DATA_SET);

                if (DEBUG) {
                    Log.d("HtcViewContactDetailFragment", "quickEditSim sSourceId: " + sSourceId);
                }

                // The source id is the SIM record number the update targets.
                if (!TextUtils.isEmpty(sSourceId)) {
                    ContentValues simvalues = new ContentValues();
                    simvalues.put("recordNumber", sSourceId);
                    int numberIndex = 0;
                    String displayName = null;

                    for (Entity.NamedContentValues subValue : entity.getSubValues()) {

                        ContentValues entryValues = subValue.values;
                        String mimetype = entryValues.getAsString(ContactsContract.Data.MIMETYPE);

                        if (mimetype != null) {
                            AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
                            DataKind datakind = sources.getKindOrFallback(accountType, dataSet, mimetype);

                            if (datakind != null) {
                                if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                    String data = entryValues.getAsString(CommonDataKinds.Phone.NUMBER);

                                    if (DEBUG) {
                                        Log.w("HtcViewContactDetailFragment", "quickEditSim phone original data is null? "  + (data == null));
                                    }

                                    // The edited number replaces the matching one, and the others
                                    // are written unchanged, since the SIM record is rewritten as
                                    // a whole.
                                    if (phone && TextUtils.equals(data, sTargetOriginalNumber)) {
                                        data = sTargetNewNumber;
                                    }

                                    // The first number goes to "number", later ones to "number1", "number2", ...
                                    String keyName = "number";
                                    if (numberIndex >= 1) {
                                        keyName = keyName + numberIndex;
                                    }
                                    simvalues.put(keyName, data);
                                    numberIndex++;
                                } else if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                    displayName = entryValues.getAsString(CommonDataKinds.StructuredName.DISPLAY_NAME);
                                } else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                    String data = entryValues.getAsString(CommonDataKinds.Email.DATA);

                                    if (DEBUG) {
                                        Log.d("HtcViewContactDetailFragment", "quickEditSim phone original email is null? "  + (data == null));
                                    }

                                    // The edited address replaces the matching one; a slot without
                                    // email fields gets "".
                                    if (QUICK_EDIT_SIM_MAIL == quickEditPhoneMail
                                            && TextUtils.equals(data, sTargetOriginalMail)) {
                                        data = sTargetNewMail;
                                    }

                                    if (ContactsUtils.simSupportEmailNum(getActivity(),
                                            SIMAccount.getSlotByHtcExtPhoneType(phonetype)) <= 0) {
                                        simvalues.put("emails", "");
                                    } else {
                                        simvalues.put("emails", data);
                                    }
                                }
                            }
                        }
                    }

                    // A record without a display name is named after its first number, then its
                    // second, else "".
                    if (TextUtils.isEmpty(displayName)) {
                        displayName = simvalues.getAsString("number");

                        if (TextUtils.isEmpty(displayName)) {
                            displayName = simvalues.getAsString("number1");
                        }
                    }

                    if (displayName == null) {
                        displayName = "";
                    }

                    simvalues.put("name", displayName);

                    ensureContetnValuesNotNullString(simvalues, "number");
                    ensureContetnValuesNotNullString(simvalues, "number1");
                    ensureContetnValuesNotNullString(simvalues, "number2");
                    ensureContetnValuesNotNullString(simvalues, "emails");

                    // The update URI depends on the record number and the SIM of phonetype;
                    // without one nothing is written.
                    Uri simUri = ContactsUtils.getUpdateSimUriByHtcExtPhoneType(sSourceId, phonetype);

                    Uri res = null;

                    // A positive count is success; on FeatureUtil.isMTK devices the count also
                    // goes through the SIM error parser. Refusals arrive as exceptions whose
                    // message starts with MemoryFull, AdnFull or Error, and that message is turned
                    // into the error URI.
                    if (simUri != null) {
                        try {
                            int counts = getActivity().getContentResolver().update(simUri, simvalues, null, null);

                            if (FeatureUtil.isMTK()) {
                                UpdateSIMStatus.parseMTKSIMErrorCode(counts);
                            }

                            res = (counts > 0) ? simUri : null;
                        } catch (UnsupportedOperationException uoe) {
                            String msg = uoe.getMessage();
                            if (msg != null) {
                                if (msg.startsWith("MemoryFull")
                                        || msg.startsWith("AdnFull")
                                        || msg.startsWith("Error")) {
                                    res = Uri.parse(msg);
                                }
                            }
                        }
                    }

                    // Error code 1 counts as success here; anything else shows the SIM error text,
                    // when there is one, as a toast.
                    int errorCode = UpdateSIMStatus.processSIMUpdateErrorUri(res);

                    if (1 != errorCode) {
                        String resultText = UpdateSIMStatus.getSIMErrorDescirptionResource(
                                mAppContext, errorCode, phonetype);

                        if (!TextUtils.isEmpty(resultText)) {
                            Toast.makeText(mAppContext, resultText, Toast.LENGTH_SHORT).show();
                        }
                    }

                    if (1 == errorCode && res != null) {
                        ContactsUtils.broadcastFavoriteChangeIntent(mAppContext, info.id);
                    }
                }
            }
        }
    }

    /**
     * Result of the photo query. Each list has one slot per raw contact, at the same index as the
     * entity, and null where a value is missing; contactPhoto_id is the contact's current photo
     * data id.
     */
    private static class QueryContactPhotoResult {
        long contactId = 0;
        ArrayList<Long> rawContact_Id = new ArrayList<Long>();
        ArrayList<String> accountType = new ArrayList<String>();
        ArrayList<String> displayType = new ArrayList<String>();
        ArrayList<String> displayName = new ArrayList<String>();
        ArrayList<Bitmap> rawContactPhoto = new ArrayList<Bitmap>();
        ArrayList<Long> rawContactPhoto_Id = new ArrayList<Long>();
        ArrayList<Boolean> rawContactReadOnlyAccountType = new ArrayList<Boolean>();
        long contactPhoto_id = 0;
    }

    private void setContactPhotoOverlayOnClickBehavior(HtcContactInfo contactInfo, View v ) {
        // Opens the photo selection screen for the contact's photo, with the edit icon for
        // writable contacts that are neither SIM nor unknown, and for read-only contacts of type
        // 7. The full photo expands on click only when a raw photo exists.
        boolean mExpandPhotoOnClick = false;
        boolean mShowEditPhotoIcon = false;
        Bitmap mPhotoBitmap = null;
        Uri photoUri = null;

        if (contactInfo != null) {
            // Show the edit photo icon for writable contacts that are neither SIM nor unknown.
            if (!contactInfo.isSimType()
                && !contactInfo.isUnknownType() && contactInfo.isWritable()) {
                mShowEditPhotoIcon = true;
            }

            if (!contactInfo.isWritable()
                    && 7 == contactInfo.mContactType) {
                // Make sure edit photo icon (photo overlay) enabled for LocalStorage contact photo.
                mShowEditPhotoIcon = true;
            }

            if ( null != contactInfo.bmRawPhoto) {
                mExpandPhotoOnClick = true;
            }

            // For contact overlay photo selection page use the raw photo bitmap if there is one.
            mPhotoBitmap = contactInfo.bmRawPhoto;

            // The display photo URI is built from the photo file id.
            long photofileId = contactInfo.getPhotoFileId();
            contactInfo.getThumbnailId();

            String photofileIdString = "" + photofileId;
            Uri contactPhotoUri =
                    Uri.parse("content://com.android.contacts/display_photo");
            photoUri = contactPhotoUri
                .buildUpon()
                .appendPath(photofileIdString).build();
        }

        // The rectangle of the tapped view goes with the intent to the selection screen.
        Rect rect = AndroidUndocumentedAPIs.CompatibilityInfoUtils.getTargetRectFromView(mAppContext, v);
        Intent photoSelectionIntent = PhotoSelectionActivity.buildIntent(mAppContext, photoUri, mPhotoBitmap, rect , contactInfo,
                false, false, mExpandPhotoOnClick, mShowEditPhotoIcon);
        startActivityForResult(photoSelectionIntent, REQUEST_SELECT_PHOTO);
    }

    /**
     * Create and show query / loading progress dialog
     */
    private void QueryContactPhotoTaskLoadingDialog()
    {
        // The loading dialog appears only if the query is still running after 300 ms and the
        // fragment is still added, in front and not destroyed, so fast queries show no dialog.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (DEBUG)
                    Log.d("HtcViewContactDetailFragment", "run of QueryContactPhotoTaskLoadingDialog queryContactPhotoTaskDone: " + queryContactPhotoTaskDone);

                if ( !queryContactPhotoTaskDone && isAdded() && mIsForegroundActivity && !mbDestroy) {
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

    /**
     * Set the query contact photo task done flag.
     * Determine if loading dialog should be displayed based on this flag
     *
     * @param set              set the query contact photo done flag.
     */
    void setQueryContactPhotoTaskDone(boolean set)
    {
        queryContactPhotoTaskDone = set;
    }

    private void queryContactPhotoProgress(WeakReference<HtcProgressDialog> progress) {
        // Any earlier loading dialog is dismissed before the new one is shown.
        this.dismissqueryContactPhotoProgress();
        queryContactPhotoProgress = progress;
        if (null != queryContactPhotoProgress) {
            HtcProgressDialog pd = queryContactPhotoProgress.get();
            if (null != pd) {
                if (!pd.isShowing()){
                    pd.show();
                }
            }
        }
    }

    private void dismissqueryContactPhotoProgress() {
        // Dismisses the dialog if it still exists and forgets the reference.
        if ( null != queryContactPhotoProgress) {
            HtcProgressDialog pd = queryContactPhotoProgress.get();
            if ( null != pd ) {
                pd.dismiss();
            }
        }
        queryContactPhotoProgress = null;
    }

    private void selectContactPhoto(QueryContactPhotoResult photoResult) {
        // Shows the photo chooser from a query result: gallery, camera and cloud options unless
        // the contact is read-only type 7, one item per raw contact, and remove when a writable
        // photo exists. A null result shows nothing.
        if (null == photoResult) {
            return;
        }
        final ArrayList<SelectContactPhotoAdapter.Entry> entries =
            new ArrayList<SelectContactPhotoAdapter.Entry>();

        HtcContactInfo contactInfo = getContactInfo();
        boolean skipEditphoto=false;
        if (contactInfo != null && !contactInfo.isWritable()) {
            if ( 7 == contactInfo.mContactType) {
                skipEditphoto = true;
            }
        }

        if (!skipEditphoto) {
          // photo selector
          entries.add(new SelectContactPhotoAdapter.Entry(11, ContactsUtils.obtainAlbumTitle(mAppContext),
                    BitmapFactory.decodeResource(getResources(), ResourcesUtils.IndicatorIcon.ContextMenuIcon.getGalleryIcon()), -1, true));
          entries.add(new SelectContactPhotoAdapter.Entry(12, ContactsUtils.obtainCameraTitle(mAppContext),
                    BitmapFactory.decodeResource(getResources(), ResourcesUtils.IndicatorIcon.ContextMenuIcon.getCameraIcon()), -1, true));
          // The cloud option appears only when its app is enabled and supplies an icon.
          if (FeatureUtil.isVzWCloudappEnabled()) {
              Bitmap VzWCloudBitmap = ResourcesUtils.getVzWCloudIconFromCloudApp(mAppContext);
              if (VzWCloudBitmap != null) {
                  entries.add(new SelectContactPhotoAdapter.Entry(19, getString(R.string.VzW_cloud_contacts), VzWCloudBitmap, -1, true));
              }
          }
        }

        // photo list
        boolean hasEditablePhoto = false;
        long selectPhotoDataId = 0;
        // The first raw photo whose data id equals the contact's photo id is the checked one.
        // Example: photo ids 0, 41 and 52 with contact photo 52 check the third raw contact.
        for (int i = 0; i < photoResult.rawContactPhoto.size(); i++) {
            boolean checked = false;
            if (0 >= selectPhotoDataId) {
                Long photoDataId = photoResult.rawContactPhoto_Id.get(i);
                if (null != photoDataId && 0 < photoDataId
                        && photoDataId == photoResult.contactPhoto_id) {
                    selectPhotoDataId = photoDataId;
                    checked = true;
                }
            }
            Bitmap b = photoResult.rawContactPhoto.get(i);
            entries.add(new SelectContactPhotoAdapter.Entry(10,
                    photoResult.displayType.get(i), b, photoResult.displayName.get(i), i, checked, false));
            // Remove is offered only when some raw contact has a photo and a writable account.
            if (false == hasEditablePhoto && b != null
                    && false == photoResult.rawContactReadOnlyAccountType.get(i)) {
                hasEditablePhoto = true;
            }
        }

        // remove option
        if (hasEditablePhoto) {
            entries.add(new SelectContactPhotoAdapter.Entry(15,
                    getResources().getText(R.string.remove_photo).toString(),BitmapFactory.decodeResource(getResources(), ResourcesUtils.IndicatorIcon.ContextMenuIcon.getRemoveIcon()), -1, true));
        }

        SelectContactPhotoAdapter scpAdapter = new SelectContactPhotoAdapter(getActivity(), entries, true);
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity())
                .setTitle(R.string.htc_select_contact_photo_title)
                .setNegativeButton(R.string.va_cancel, null);
        final long contactId1 = photoResult.contactId;
        // A click checks only the chosen item, then acts on its type and index and closes the
        // dialog.
        DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ListView lv = null;
                    if (dialog instanceof HtcAlertDialog) {
                        lv = ((HtcAlertDialog)dialog).getListView();
                    }

                    if ( null != lv) {
                        int listCount = 0;
                        if (null != lv) {
                            listCount = lv.getCount();
                        }
                        for (int i = 0; i < listCount; ++i) {
                            SelectContactPhotoAdapter.Entry e
                                 = (SelectContactPhotoAdapter.Entry)lv.getItemAtPosition(i);
                            if (i != which) {
                                e.checked = false;
                            } else {
                                e.checked = true;
                            }
                        }

                        SelectContactPhotoAdapter.Entry entry =
                                (SelectContactPhotoAdapter.Entry)lv.getItemAtPosition(which);

                        handleSelectPhoto(photoResult, entry.nType, entry.nIndexOfType);
                    }
                    if ( null != dialog) {
                        dialog.dismiss();
                    }
                }
        };
        builder.setSingleChoiceItems(scpAdapter, 0, ocl);
        HtcAlertDialog selectAccountPhotoDialog = builder.create();
        if (null != selectAccountPhotoDialog) {
            selectAccountPhotoDialog.show();
            manageDialog(selectAccountPhotoDialog);
        }
    }

    private void handleSelectPhoto(QueryContactPhotoResult photoResult, int type, int index) {
        // Acts on a chooser item: type 10 makes a raw photo the contact photo, 15 removes writable
        // photos, 11 opens a gallery, 12 the camera and 19 the cloud picker. Nothing happens
        // without an activity.
        if (DEBUG) Log.d("HtcViewContactDetailFragment", "handleSelectPhoto type: " + type);
        if (DEBUG) Log.d("HtcViewContactDetailFragment", "handleSelectPhoto index: " + index);

        final Activity thisActivity = getActivity();
        if (null == thisActivity) {
            return;
        }

        final long contactId = photoResult.contactId;

        if (10 == type || 15 == type) {
            // Retrieve current rawContact photo
            final ArrayList<ContentProviderOperation> operations
                    = Lists.newArrayList();
            // The chosen raw contact's photo id becomes the contact photo; a missing id passes 0.
            if (10 == type) {
                Long photoId = photoResult.rawContactPhoto_Id.get(index);
                // update contact photo
                LinkUtils.updateContactPhoto(thisActivity, (null != photoId) ? photoId : 0, contactId,
                        operations);
            } else {
                // Photos on com.google accounts are cleared by nulling data15 in the row; photos
                // on other writable accounts have their row deleted; afterwards the contact photo
                // is reset to 0.
                for (int i = 0; i < photoResult.rawContactPhoto.size(); i++) {
                    // remove photo
                    if (photoResult.rawContactReadOnlyAccountType.get(i) == false) {
                        Long photoId = photoResult.rawContactPhoto_Id.get(i);
                        if (null != photoId && 0 < photoId) {
                            boolean isGoogleAccount = TextUtils.equals(
                                    "com.google",
                                    photoResult.accountType.get(i));
                            if (isGoogleAccount) {
                                // just remove photo from google account
                                ContentValues values = new ContentValues();
                                values.put("data15", (byte[]) null);

                                ContentProviderOperation.Builder builder =
                                    ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI);
                                builder.withSelection("_id = " + photoId, null);
                                builder.withValues(values);
                                operations.add(builder.build());
                            } else {
                                Uri deleteUri = ContentUris.withAppendedId(
                                        ContactsContract.Data.CONTENT_URI, photoResult.rawContactPhoto_Id.get(i));
                                ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(deleteUri);
                                operations.add(builder.build());
                            }
                        }
                    }
                }
                LinkUtils.updateContactPhoto(thisActivity, 0, contactId, operations);
            }
            // do the update, or delete, if needed
            if (null != operations && !operations.isEmpty()) {
                // The operations go to ContactCardPhotoService with type 10, not run here.
                thisActivity.startService(ContactCardPhotoService.createContactCardPhotoServiceIntent(mAppContext, 10,
                        contactId, null, operations));
            }
        } else if (11 == type) {
            // Gallery picks use REQUEST_CODE_CROP_ITEM_REQ when the gallery checked by
            // isHtcGalleryExistAndEnable is present. Otherwise a temp image URI is created first so
            // the generic picker can write into it, and the request code is
            // REQUEST_CODE_PHOTO_PICKED_WITH_DATA.
            try {
                if (ContactsUtils.isHtcGalleryExistAndEnable(mAppContext)) {
                    startActivityForResult(ContactsUtils.getHtcPhotoPickIntent(), REQUEST_CODE_CROP_ITEM_REQ);
                } else {
                    mTempPhotoUri = ContactPhotoUtils.generateTempImageUri(mAppContext);
                    Intent intentGallery = ContactsUtils.PhotoSelectionUtils.getPhotoPickIntent(mTempPhotoUri);
                    startActivityForResult(intentGallery, REQUEST_CODE_PHOTO_PICKED_WITH_DATA);
                }
            } catch (ActivityNotFoundException e) {
                Log.w("HtcViewContactDetailFragment", "handleSelectPhoto ActivityNotFoundException", e);
                HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(thisActivity)
                                     .setTitle(R.string.errorDialogTitle)
                                     .setMessage(R.string.photoPickerNotFoundText)
                                     .setPositiveButton(R.string.va_ok, null);
                builder.show();
            }
        } else if (12 == type) {
            // The camera goes through the permission check first.
            doPickPhotoCameraAndCheckPermission();
        } else if (19 == type) {
            try {
                // The cloud picker uses REQUEST_CODE_PHOTO_GET_CONTENT. If the package is missing,
                // the exception is swallowed and nothing is shown.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setPackage("com.vcast.mediamanager");
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_PHOTO_GET_CONTENT);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    private void doPickPhotoCamera() {
        // A new temp URI is made for each shot, and onSaveInstanceState keeps it across
        // recreation. A missing camera app is logged only.
        try {
            mTempPhotoUri = ContactPhotoUtils.generateTempImageUri(mAppContext);
            Intent intent = ContactsUtils.PhotoSelectionUtils.getTakePhotoIntent(mTempPhotoUri);
            // The HTC camera is tagged with RequestedFrom and uses
            // REQUEST_CODE_CAMERA_WITH_DATA_HTC. Other cameras use REQUEST_CODE_CAMERA_WITH_DATA
            // and write into mTempPhotoUri.
            if (ContactsUtils.isHtcCameraExist(mAppContext)) {
                intent.putExtra("RequestedFrom", "contacts");
                startActivityForResult(intent, REQUEST_CODE_CAMERA_WITH_DATA_HTC);
            } else {
                startActivityForResult(intent, REQUEST_CODE_CAMERA_WITH_DATA);
            }
        } catch (ActivityNotFoundException e) {
            Log.e("HtcViewContactDetailFragment", "handleSelectPhoto ActivityNotFoundException", e);
        }
    }

    private void doPickPhotoCameraAndCheckPermission() {
        final Activity thisActivity = getActivity();
        if (null == thisActivity) {
            return;
        }

        // When the permission is not granted, candidates are checked and a dynamic permission
        // request with REQUEST_CAMERA_PERMISSION_CODE is issued, so the camera starts later from
        // the permission result.
        int cameraPermissionState = thisActivity.checkSelfPermission("android.permission.CAMERA");
        if (cameraPermissionState == PackageManager.PERMISSION_GRANTED) {
            doPickPhotoCamera();
        } else {
            if(DEBUG) Log.v("HtcViewContactDetailFragment", "doPickPhotoCameraAndCheckPermission Permission (android.permission.CAMERA) Not exist ");
            mPermissionHelper = PermissionHelper.PermissionHelperFactory.getPermissionHelper(2);
            if(mPermissionHelper !=  null){
                mPermissionHelper.checkCandidates(thisActivity, new String[]{"android.permission.CAMERA"});
            }
            requestPermissions(PermissionsUtils.REQUEST_DYNAMIC_PERMISSION_CAMERA, REQUEST_CAMERA_PERMISSION_CODE);
        }
    }

    private void handleResultFromAlbum(Intent data) {
        // Saves the bitmap returned in the data extra as the contact photo with type 11; a null
        // data intent, a missing photo or a non-positive contact id does nothing.
        if (null == data) {
            Log.w("HtcViewContactDetailFragment", "handleResultFromAlbum data == null");
            return;
        }
        HtcContactInfo contactInfo = getContactInfo();

        if (contactInfo != null && 0 < contactInfo.mContactId) {
            Bitmap photo = (Bitmap) data.getParcelableExtra("data");
            if (photo != null) {
                saveContactCardPhoto(photo, 11, contactInfo.mContactId);
            } else {
                Log.w("HtcViewContactDetailFragment", "handleResultFromAlbum photo == null");
            }
        }
    }

    private void handleResultFromCamera(Intent data) {
        // Saves the camera bitmap with type 12 after a center crop. Example: a 1280x720 shot is
        // cropped to 720x720; a 640x480 shot to 480x480.
        if (null == data) {
            Log.w("HtcViewContactDetailFragment", "handleResultFromCamera data == null");
            return;
        }
        HtcContactInfo contactInfo = getContactInfo();

        if (contactInfo != null && 0 < contactInfo.mContactId) {
            Bitmap photo = (Bitmap) data.getParcelableExtra("data");
            if (photo == null) {
                Log.w("HtcViewContactDetailFragment", "handleResultFromCamera photo == null");
            }
            int photo_size = 720;
            if (photo != null && (photo.getWidth() < photo_size || photo.getHeight() < photo_size))
            {
                if (photo.getWidth() >= photo.getHeight()) {
                    photo_size = photo.getHeight();
                } else {
                    photo_size = photo.getWidth();
                }
            }
            saveContactCardPhoto(PhotoUtils.getScaledCenterCropBitmap(photo,
                    photo_size, photo_size, true), 12, contactInfo.mContactId);
        }
    }

    private void handleResultFromStandardPhotosCamera(Intent data) {
        // With no data URI the camera wrote into mTempPhotoUri, which is cropped directly; a
        // picked URI is first copied into mTempPhotoUri. A copy that fails or lacks read access
        // ends the flow.
        final boolean isPhoto;
        Uri uri;

        if ((null == data || null == data.getData())) {
            uri = mTempPhotoUri;
            isPhoto = true;
        } else {
            uri = data.getData();
            isPhoto = false;
        }

        Uri toCrop;
        if (isPhoto) {
            toCrop = uri;
        } else {
            toCrop = mTempPhotoUri;
            try {
                if (!ContactPhotoUtils.savePhotoFromUriToUri(mAppContext, uri, toCrop, false)) {
                    return;
                }
            } catch (SecurityException e) {
                Log.d("HtcViewContactDetailFragment", "Did not have read-access to uri : " + uri);
                return;
            }
        }

        // The crop writes into a new temp URI, kept for the crop result.
        mCroppedPhotoUri = ContactPhotoUtils.generateTempCroppedImageUri(mAppContext);
        doCropPhoto(toCrop, mCroppedPhotoUri);
    }

    private void handleResultFromStandardCrop(Intent data) {
        // The crop result URI, or mCroppedPhotoUri when the result has none, is saved as the photo
        // and then deleted.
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
     * Sends a newly acquired photo to a crop activity
     */
    private void doCropPhoto(Uri inputUri, Uri outputUri) {
        // Without a crop activity the input is used as it is and its temp file deleted; a failed
        // start shows a toast.
        Intent intent = ContactsUtils.PhotoSelectionUtils.getCropImageIntent(mAppContext, inputUri, outputUri);

        if (ContactsUtils.PhotoSelectionUtils.hasIntentHandler(mAppContext, intent) == false) {
            photoSelected(mAppContext, inputUri);
            mAppContext.getContentResolver().delete(inputUri, null, null);
            return;
        }
        try {
            startActivityForResult(intent, REQUEST_CROP_PHOTO);
        } catch (Exception e) {
            Log.e("HtcViewContactDetailFragment", "Cannot crop image", e);
            Toast.makeText(mAppContext, R.string.photoPickerNotFoundText,
                    Toast.LENGTH_LONG).show();
        }
    }

    private void photoSelected(Context context, Uri uri) {
        // Loads the bitmap and saves it with type 11 for a positive contact id; a missing file is
        // logged.
        try {
            HtcContactInfo contactInfo = getContactInfo();
            if (contactInfo != null && 0 < contactInfo.mContactId) {
                saveContactCardPhoto(ContactPhotoUtils.getBitmapFromUri(context, uri), 11, contactInfo.mContactId);
            }
         } catch (FileNotFoundException e) {
            Log.w("HtcViewContactDetailFragment", "photoSelected e", e);
        }
    }

    private void saveContactCardPhoto(final Bitmap photo,
            final int type, final long contactId) {
        if (photo != null) {
            byte[] pbyte = ContactPhotoUtils.getCompressedPicture(photo, Constants.COMPESS_QUALITY);

            getActivity().startService(ContactCardPhotoService.createContactCardPhotoServiceIntent(mAppContext, type, contactId,
                    pbyte, null));
        } else {
            Log.w("HtcViewContactDetailFragment", "saveContactCardPhoto photo is null");
        }
    }

    private Dialog createNetworkProblemDialog() {
        // Error dialog for the update check, with OK only.
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.menu_check_update);
        builder.setMessage(getString(R.string.error_network_problem));
        builder.setPositiveButton(R.string.va_ok, null);
        builder.setNegativeButtonDisabled(true);
        return builder.create();
    }

    @Override
    protected ArrayList<ViewEntry> buildNewEntries() {
        if (DEBUG) Log.d("HtcViewContactDetailFragment", "buildNewEntries!");
        ArrayList<ViewEntry> newSections = new ArrayList<ViewEntry>(16);

        final ArrayList<Integer> tmpVoLTE_rawContactIds = new ArrayList<Integer>();
        final ArrayList<Integer> tmpVoLTE_phoneDataIds = new ArrayList<Integer>();
        final ArrayList<String> tmpVoLTE_phoneNumbers = new ArrayList<String>();

        final HashMap<String, ViewEntry> phoneEntriesMap = new HashMap<String, ViewEntry>();
        HtcContactInfo contactInfo = getContactInfo();

        // RCS capabilities of the numbers are refreshed once per fragment for non-SIM contacts
        // while the RCS service is up.
        if (RCSeUtils.getRCSServiceStatus() && contactInfo != null
                && contactInfo.isSimType() == false && !isUpdated) {
            for (int i = 0; i < contactInfo.mNumberList.size(); i++) {
                String number = contactInfo.mNumberList.get(i).mData;
                RCSeUtils.updateCapabilities(number, contactInfo.getContactUri(), getActivity().getApplication());
            }

            isUpdated = true;
        }
        // The click gap widens the touch area of the photo edit icon.
        int gap = (int) (mAppContext.getResources().getDimension(R.dimen.iconbuttion_click_gap));
        final boolean landscape = Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation ? true : false;
        if (DEBUG)
            Log.d("HtcViewContactDetailFragment", "buildNewEntries! landscape: " + landscape);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The landscape photo layout holds a freshly inflated photo view in landscape for contacts
        // that are neither SIM nor unknown, and is hidden otherwise.
        RelativeLayout photoLayout = (RelativeLayout) getView().findViewById(R.id.landscape_photo_layout);
        if (photoLayout != null) {
            if (landscape) {
                if (contactInfo != null && !contactInfo.isSimType() && !contactInfo.isUnknownType() && inflater != null) {
                    HtcProportionalLayout hpl = (HtcProportionalLayout) inflater.inflate(R.layout.specific_landscape_contact_photo_view, null);
                    if (hpl != null) {
                        if (contactInfo.bmRawPhoto != null) {
                            hpl.setContactPhoto(contactInfo.bmRawPhoto);
                            hpl.setContactPhotoLayoutParams(34);
                        } else {
                            hpl.setContactPhoto(ResourcesUtils.SpecificIcon.getDetailContactAvatar());
                            hpl.setContactPhotoLayoutParams(33);
                        }

                        if (contactInfo.isWritable()) {
                            hpl.setContactPhotoEditIcon(ResourcesUtils.IndicatorIcon.getContactCardCameraIconL());
                            hpl.setContactPhotoEditIconOnClickListener(htcContactDetailContactPhotoOnClickListener);
                            hpl.setContactPhotoEditIconDelegate(gap);
                            hpl.setContactPhotoEditIconVisibility(View.VISIBLE);
                            hpl.setContactStatusRightMargin(0);
                        } else if (!contactInfo.isWritable() && 7 == contactInfo.mContactType) {
                            hpl.setContactPhotoEditIcon(ResourcesUtils.IndicatorIcon.getContactCardCameraIconL());
                            hpl.setContactPhotoEditIconOnClickListener(htcContactDetailContactPhotoOnClickListener);
                            hpl.setContactPhotoEditIconDelegate(gap);
                            hpl.setContactPhotoEditIconVisibility(View.VISIBLE);
                            hpl.setContactStatusRightMargin(0);
                        }

                        photoLayout.removeAllViews();
                        photoLayout.addView(hpl);
                    }
                    photoLayout.setVisibility(View.VISIBLE);
                } else {
                    photoLayout.setVisibility(View.GONE);
                }
            } else {
                photoLayout.setVisibility(View.GONE);
            }
        }
        // In portrait the photo header comes from the preloaded view; a raw photo opens the
        // selection screen on tap, while a writable contact without photo, or a read-only type 7
        // contact, gets the edit icon that starts the photo query.
        mContactPhotoHeaderView = null;
        if (!landscape && contactInfo != null && contactInfo.isSimType() == false
                && !contactInfo.isUnknownType() && inflater != null) {
            mContactPhotoHeaderView = PeopleApp.getInstance().obtainPreloadHtcViewContactContactPhotoHeader(inflater);
            if (mContactPhotoHeaderView != null && mContactPhotoHeaderView instanceof HtcProportionalLayout) {
                HtcProportionalLayout hpl = (HtcProportionalLayout) mContactPhotoHeaderView;
                if (hpl != null) {
                    if (contactInfo.bmRawPhoto != null) {
                        hpl.setContactPhoto(contactInfo.bmRawPhoto);
                        hpl.setContactPhotoScaleType(ImageView.ScaleType.CENTER_CROP);
                        hpl.setContactPhotoOnClickListener(ContactPhotoOverlayOnClickListener);
                    } else if (contactInfo.bmRawPhoto == null && contactInfo.isWritable() == true) {
                        hpl.setContactPhoto(ResourcesUtils.SpecificIcon.getDetailContactAvatar());
                        hpl.setContactPhotoScaleType(ImageView.ScaleType.CENTER_CROP);
                        hpl.setContactPhotoEditIcon(ResourcesUtils.IndicatorIcon.getContactCardCameraIconL());
                        hpl.setContactPhotoEditIconOnClickListener(htcContactDetailContactPhotoOnClickListener);
                        hpl.setContactPhotoEditIconDelegate(gap);
                        hpl.setContactPhotoEditIconVisibility(View.VISIBLE);
                        hpl.setContactStatusRightMargin(0);
                    } else if (!contactInfo.isWritable() && 7 == contactInfo.mContactType) {
                        hpl.setContactPhoto(ResourcesUtils.SpecificIcon.getDetailContactAvatar());
                        hpl.setContactPhotoScaleType(ImageView.ScaleType.CENTER_CROP);
                        hpl.setContactPhotoEditIcon(ResourcesUtils.IndicatorIcon.getContactCardCameraIconL());
                        hpl.setContactPhotoEditIconOnClickListener(htcContactDetailContactPhotoOnClickListener);
                        hpl.setContactPhotoEditIconDelegate(gap);
                        hpl.setContactPhotoEditIconVisibility(View.VISIBLE);
                        hpl.setContactStatusRightMargin(0);
                    } else if (contactInfo.bmRawPhoto == null){
                        hpl.setContactPhoto(ResourcesUtils.SpecificIcon.getDetailContactAvatar());
                        hpl.setContactPhotoScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
            }
        }

        if (mContactPhotoHeaderView != null && contactInfo.isSimType() == false && contactInfo.isUnknownType() == false)
            addHeaderView(mContactPhotoHeaderView);

        ArrayList<ViewEntry> phoneEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> mailEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> postalEntries = new ArrayList<ViewEntry>();

        ArrayList<ViewEntry> skypeVideoCallEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> skypeCallEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> skypeMessageEntries = new ArrayList<ViewEntry>();

        ArrayList<ViewEntry> imEnableEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> sipAddressEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> emailImEnableEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> rcseChatEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> rcseFileEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> imEntries = new ArrayList<ViewEntry>();

        ArrayList<ViewEntry> noteEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> organizationEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> nicknameEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> websiteEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> eventEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> groupsEntries = buildGroupsEntries();
        ArrayList<ViewEntry> yomiganaEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> customEntries = new ArrayList<ViewEntry>();
        ArrayList<ViewEntry> relationshipEntries = new ArrayList<ViewEntry>();

        ViewEntry ringToneEntry = null;
        // Reset here and set again when a ringtone row is added.
        mNeedToCheckStoragePermission = false;
        ViewEntry sendToVoiceMailEntry = null;
        ViewEntry addPrivateEntry = null;
        ViewEntry ledLightEntry=null;
        if (FeatureUtil.isCustomizedLEDProject()) {
            ledLightEntry = buildLEDLightEntry();
        }
        // mbInGroup decides whether the widget action item is offered.
        if (groupsEntries != null && groupsEntries.size() > 0){
            mbInGroup = true;
        }
        else{
            mbInGroup = false;
        }
        ViewEntry setWidgetEntry = null;
        if (contactInfo != null && contactInfo.isWritable() == true && contactInfo.isSimType() == false){
            setWidgetEntry = buildSetWidgetEntry();
        }

        ArrayList<Entity> entities = null;
        if (contactInfo != null)
            entities = contactInfo.getEntities();
        // Without entities only the photo views were set up, and no rows are returned.
        if (entities == null)
            return newSections;

        mHasGooglePlusContactType = false;

        for (Entity entity : entities) {
            // account info
            ContentValues entValues = entity.getEntityValues();
            String accountType = entValues.getAsString(RawContacts.ACCOUNT_TYPE);
            String sourceId = entValues.getAsString(RawContacts.SOURCE_ID);
            String dataSet = entValues.getAsString(RawContacts.DATA_SET);
            long rawContactId = entValues.getAsLong(RawContacts._ID);

            if (DEBUG) Log.d("HtcViewContactDetailFragment", "buildNewEntries rawContactId: " + rawContactId);

            // Any raw contact with the com.google account type and data set plus sets the flag for
            // updateStatus.
            if (mHasGooglePlusContactType == false) {
                mHasGooglePlusContactType = "com.google".equals(accountType) &&
                        "plus".equals(dataSet);
            }

            for (Entity.NamedContentValues subValue : entity.getSubValues()) {
                //sub data info
                ContentValues entryValues = subValue.values;
                // The raw contact id is written into each data row's values so code reading those
                // values later finds it.
                entryValues.put(Data.RAW_CONTACT_ID, rawContactId);

                String mimetype = entryValues.getAsString(Data.MIMETYPE);
                if (mimetype == null) continue;
                if (DEBUG)
                    Log.d("HtcViewContactDetailFragment", "buildNewEntries mimetype: " + mimetype);
                AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
                DataKind datakind = sources.getKindOrFallback(accountType, dataSet,mimetype);
                if (DEBUG) Log.i("HtcViewContactDetailFragment", "getKindOrFallback - accountType: " + accountType + ", mimeType: " + mimetype);
                if (datakind == null) {
                    Log.w("HtcViewContactDetailFragment", "DataKind is null - accountType: " + accountType);
                    continue;
                }
                if (DEBUG) Log.d("HtcViewContactDetailFragment", "DataKind: " + datakind.mimeType);
                if ("com.htc.android.myphonebook".equals(accountType)) {
                }

                long id = entryValues.getAsLong(Data._ID);
                Uri uri = ContentUris.withAppendedId(Data.CONTENT_URI, id);

                Integer superPrimary = entryValues.getAsInteger(Data.IS_SUPER_PRIMARY);
                boolean isSuperPrimary = (superPrimary != null && superPrimary != 0) ? true : false;
                if (DEBUG) Log.d("HtcViewContactDetailFragment", "buildNewEntries isSuperPrimary: " + isSuperPrimary);
                String sLabel = ContactsUtils.buildActionString(mAppContext, datakind, entryValues, false);
                // With FeatureUtil.isCUCustomizeSIMPhoneTypeLabel, SIM rows with a data9 value get
                // one of two fixed labels: 1 gives the mobile label, anything else the telephone
                // label.
                if(FeatureUtil.isCUCustomizeSIMPhoneTypeLabel()
                        && SIMAccount.isSIMContactAccountType(accountType)
                        && entryValues.containsKey("data9")){
                    Integer result = entryValues.getAsInteger("data9");
                    if (result != null) {
                        int location = result.intValue();
                        if (location == 1) {
                            sLabel = getString(R.string.cu_sim_phone_mobile);
                        } else {
                            sLabel = getString(R.string.cu_sim_phone_telephone);
                        }
                    }
                }

                String sData = ContactsUtils.buildDataString(mAppContext, datakind, entryValues);
                if (DEBUG)
                    Log.d("HtcViewContactDetailFragment", "buildNewEntries sLabel: " + sLabel);

                if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    int nType = -1;
                    if (entryValues.containsKey(Phone.TYPE)) {
                        if (DEBUG) Log.d("HtcViewContactDetailFragment", "buildNewEntries CommonDataKinds.Phone.TYPE: " + Phone.TYPE);
                        try {
                            nType = entryValues.getAsInteger(Phone.TYPE);
                            final String label = entryValues.getAsString(Phone.LABEL);
                            // A custom type with an empty label shows the custom call label
                            // formatted with the custom string.
                            if (nType == Phone.TYPE_CUSTOM && TextUtils.isEmpty(label)) {
                                sLabel = mAppContext.getString(R.string.st_custom);
                                sLabel = String.format(mAppContext.getString(R.string.call_custom),mAppContext.getString(R.string.st_custom));
                            }
                        } catch (Exception e) { Log.e("HtcViewContactDetailFragment", "buildNewEntries e: ", e); nType = -1; }
                        if (DEBUG)
                            Log.d("HtcViewContactDetailFragment", "buildNewEntries nType: " + nType);
                    }

                    // Rich Communication Suite
                    if (!FeatureUtil.isATTEABBehavior()) {
                        if (RCSeUtils.getRCSServiceStatus() && contactInfo != null
                                && contactInfo.isSimType() == false && sData != null
                                && RCSeUtils.isMessageInConvergentMode() && RCSeUtils.isCapable(sData)) {

                            Capabilities mCapabilities = RCSeUtils.getCapabilities(sData);
                            if (mCapabilities != null) {
                                ViewEntry mRCSViewEntry = null;
                                boolean addRCSEntry = true;
                                // A chat row is added only when no earlier chat row has a number
                                // that htc_compare matches, and the file transfer row follows the
                                // same check.
                                if (rcseChatEntries != null) {
                                    for (int i=0; i<rcseChatEntries.size(); i++) {
                                        if (rcseChatEntries.get(i) != null) {
                                            if ( rcseChatEntries.get(i).text2 != null
                                                    && HtcNonPublicAPIs.HtcWrapPhoneNumberUtils.htc_compare(sData, rcseChatEntries.get(i).text2)) {
                                                addRCSEntry = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (addRCSEntry) {
                                    mRCSViewEntry = newRcsChatEntry(mAppContext, getString(R.string.rcs_chat_label)+ " " + contactInfo.sDisplayName, sData, false, id, uri);
                                }
                                if (mRCSViewEntry != null && rcseChatEntries != null) {
                                    rcseChatEntries.add(mRCSViewEntry);
                                }

                                if(RCSeUtils.isFTSupported(mCapabilities) && RCSeUtils.isRCSServiceRegistration){
                                    ViewEntry viewFTEntry = null;
                                    if (addRCSEntry) {
                                        viewFTEntry = newRcsFileTransferEntry(mAppContext, getString(R.string.rcs_file_transfer_label), sData, false, id, uri);
                                    }
                                    if (viewFTEntry != null && rcseFileEntries != null) {
                                        rcseFileEntries.add(viewFTEntry);
                                    }
                                } else {
                                    if(DEBUG)Log.d("HtcViewContactDetailFragment", "RCSeUtils.isFTSupported == false || RCSeUtils.isRCSServiceRegistration == false");
                                }
                            } else {
                                if(DEBUG)Log.d("HtcViewContactDetailFragment", "RCSe mCapabilities == null");
                            }
                        }
                    }
                    // Rich Communication Suite

                    ViewEntry mPhoneViewEntry;
                    if (FeatureUtil.isTMOUSEABBehavior() && RCSeUtils.getRCSServiceStatus()) {
                        boolean isCapable = RCSeUtils.isCapable(sData);
                        mPhoneViewEntry = newPhoneEntry(mAppContext, sLabel, sData, id, uri, nType, isSuperPrimary, isCapable);
                    } else {
                        mPhoneViewEntry = newPhoneEntry(mAppContext, sLabel, sData, id, uri, nType, isSuperPrimary);
                    }
                    // The call intent carries the contact extras used by the call screen.
                    addInfoIntoPhoneIntent(mPhoneViewEntry.intent, sData, nType);
                    mPhoneViewEntry.mimetype = mimetype;
                    mPhoneViewEntry.editable = sources.isEditableAccount(accountType, dataSet);

                    final String number = sData;
                    // The row's data listener sends an SMS to this number with an smsto URI.
                    View.OnClickListener onClickListenerSendMsg = new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_SENDTO,
                                    Uri.fromParts("smsto", number, null));
                            if ( intent != null ){
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException ex)
                                {
                                    Log.i("HtcViewContactDetailFragment", "Trying to launch the action intent but activity handler cannot be found", ex);
                                }
                            }
                        }
                    };
                    mPhoneViewEntry.data = onClickListenerSendMsg;
                    // VoLTE Start
                    if ( FeatureUtil.isVoLTE_VT_enable() ) {
                        // Each number row copies the VoLTE state at build time, so a change needs
                        // a rebuild; isForceDisplayVTButton shows the VT button regardless.
                        mPhoneViewEntry.isVolteVideoCallAvailable = isNumberVideoCallEnabled(number);
                        mPhoneViewEntry.isNumberValidForVoLTE = isNumberValidForVoLTE(number);
                        mPhoneViewEntry.isVideoCallEnabled = mIsVolteVideoEnabled;
                        mPhoneViewEntry.isVoLTEEnabled = mIsVoLTEEnabled;
                        mPhoneViewEntry.isVideoCallProvisioned = mIsVideoCallProvisioned;
                        mPhoneViewEntry.isVolteDisableByNetwork = mIsVolteDisableByNetwork;
                        if (ContactsUtils.isForceDisplayVTButton()) {
                            mPhoneViewEntry.isVolteVideoCallAvailable = true;
                            mPhoneViewEntry.isVideoCallProvisioned = true;
                        }

                        final Uri volteVideoCallUri = mPhoneViewEntry.uri;
                        final Intent intentVoLteVt = new Intent(Intent.ACTION_CALL, volteVideoCallUri);
                        addInfoIntoPhoneIntent(intentVoLteVt, sData, nType);
                        View.OnClickListener onClickListenerVolteCall = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // sync VoLTE Video Enabled status
                                mIsVolteVideoEnabled = ContactsUtils.obtainVideoCallEnabledDefaultValue();
                                if (mService != null) {
                                    try {
                                        mIsVolteVideoEnabled = mService.isVTCallingEnabled();
                                    } catch (RemoteException e) {
                                    }
                                }

                                boolean isVolteNetworkAvaiable = ContactsUtils.isInLTEOrIWLANNetwork(mAppContext)
                                        || ContactsUtils.isVideoAvailable(mAppContext);
                                // The video call goes out when the device is on LTE or IWLAN or
                                // video is available, or always when neither isATTEABBehavior nor
                                // isCMCCVoLTE is true.
                                if (isVolteNetworkAvaiable || (!FeatureUtil.isATTEABBehavior() && !FeatureUtil.isCMCCVoLTE())) {
                                    final Intent intent = intentVoLteVt;
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    ContactsUtils.appendExtraForVideoCallIntent(intent);
                                    if (DEBUG)
                                        Log.d("HtcViewContactDetailFragment", "launch video call: " + intent);
                                    boolean success = DialUtils.callDirectly(intent);
                                    if(success){
                                        Log.d("HtcViewContactDetailFragment", "VoLTE, Initial VoLTE Video Call successully");
                                    }
                                } else {
                                    Log.d("HtcViewContactDetailFragment", "VoLTE, Network type is not LTE, ignore HD Voice call request...");
                                }
                            }
                        };
                        mPhoneViewEntry.action = onClickListenerVolteCall;
                    }
                    // VoLTE End

                    mPhoneViewEntry.rightIconId = ResourcesUtils.ActionIcon.getActionSMSIcon();

                    if (mPhoneViewEntry != null) phoneEntries.add(mPhoneViewEntry);

                    // VoLTE Start
                    if ( FeatureUtil.isVoLTE_VT_enable() ) {
                        // Numbers are recorded for the VoLTE query; the lists replace the shared
                        // ones at the end of the build.
                        phoneEntriesMap.put(sData, mPhoneViewEntry);
                        tmpVoLTE_rawContactIds.add((int)rawContactId);
                        tmpVoLTE_phoneDataIds.add((int)id);
                        tmpVoLTE_phoneNumbers.add(sData);
                    }
                    // VoLTE End
                }
                else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    if(!TextUtils.isEmpty(sData)){
                        ViewEntry entry = null;
                        if (contactInfo != null && !TextUtils.isEmpty(contactInfo.sDisplayName)) {
                            entry = newEmailEntry(mAppContext, sLabel, sData, isSuperPrimary, id, contactInfo.sDisplayName);
                        } else {
                            entry = newEmailEntry(mAppContext, sLabel, sData, isSuperPrimary, id, null);
                        }
                        if (entry != null) {
                            entry.editable = sources.isEditableAccount(accountType, dataSet);
                            mailEntries.add(entry);
                        }

                        // An email whose data id has a status also gets an IM row of kind 37 built
                        // from it, with the status presence icon; only the first matching status
                        // is used.
                        try {
                            if (mExtStatuses != null) {
                                for (IndicatorResult.SNStatus extStatus : mExtStatuses) {
                                    if (extStatus != null && id == extStatus.dataId) {
                                        DataStatus status = extStatus.status;
                                        if(status != null){
                                            if (DEBUG) Log.d("HtcViewContactDetailFragment", "buildNewEntries Mail status.getPresence()" + status.getPresence());
                                            if (DEBUG) Log.d("HtcViewContactDetailFragment", "buildNewEntries Mail status.getStatus()" + status.getStatus());

                                            final String defaultLabel = getResources().getString(R.string.chat_gtalk);
                                            final String imLabel = Im.getProtocolLabel(getResources(),
                                                    Im.PROTOCOL_GOOGLE_TALK, defaultLabel).toString();
                                            ViewEntry imEntry = newImEntry(mAppContext, imLabel, sData, entryValues, id);
                                            if( imEntry!=null && 37 == imEntry.kind && imEntry.enabled ){
                                                if (contactInfo != null) {
                                                    final ImPresence imPresence = new ImPresence(status.getPresence(), contactInfo.mChatCapability, true);
                                                    imEntry.rightIconId = ContactPresenceIconUtil.HtcGetPresenceIconRes(imPresence.getPresence());
                                                } else {
                                                    imEntry.rightIconId = ContactPresenceIconUtil.HtcGetPresenceIconRes(status.getPresence());
                                                }
                                                emailImEnableEntries.add(imEntry);
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        } catch ( ConcurrentModificationException e ) {
                            Log.w("HtcViewContactDetailFragment", "buildNewEntries Multiple access to the ArrayList and handled (This is not crash!)", e);
                        } catch (Exception e) {
                            Log.w("HtcViewContactDetailFragment", "buildNewEntries", e);
                            if (DEBUG)
                                Log.v("HtcViewContactDetailFragment", "status icon not found");
                        }
                    }
                }
                else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    // Postal rows get a location icon; with AAB on and nearby search available, a
                    // second row offers a nearby search for the same address.
                    ViewEntry entry = newFindPostalEntry(uri, id, ResourcesUtils.ActionIcon.getActionLocationIcon(), sLabel, sData, -1);
                    if ( entry != null ){
                        entry.enabled = true;
                        postalEntries.add(entry);
                    }

                    // AAB
                    if (FeatureUtil.isAABEnabled() && YellowPageSearchAdapter.isYellowPageSearchNearByAvailable(getActivity()))
                    {
                        sLabel = YellowPageSearchAdapter.getYellowPageSearchActionString(getActivity(), entryValues);
                        entry = newFindPostalEntry(uri, id, ResourcesUtils.ActionIcon.getActionSearchIcon(), sLabel,
                                sData, -1);
                        if ( entry != null ) {
                            entry.intent = YellowPageSearchAdapter.getYellowPageSearchNearByIntent(sData);
                            postalEntries.add(entry);
                        }
                    }

                }
                else if (Im.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    // Enabled IM rows of kind 37 go to the communication section, others to
                    // information; a matching status sets the presence icon.
                    ViewEntry entry = newImEntry(mAppContext, sLabel, sData, entryValues, id);
                    if (entry != null) {
                        if( 37 == entry.kind && entry.enabled )
                            imEnableEntries.add(entry);
                        else
                            imEntries.add(entry);
                    }

                    try {
                        if (mExtStatuses != null) {
                            for (IndicatorResult.SNStatus extStatus : mExtStatuses) {
                                if (extStatus != null && id == extStatus.dataId) {
                                    DataStatus status = extStatus.status;
                                    if (status != null) {
                                        if (DEBUG) Log.d("HtcViewContactDetailFragment", "buildNewEntries IM status.getPresence()" + status.getPresence());
                                        if (DEBUG) Log.d("HtcViewContactDetailFragment", "buildNewEntries IM status.getStatus()" + status.getStatus());

                                        if (contactInfo != null) {
                                            final ImPresence imPresence = new ImPresence(status.getPresence(), contactInfo.mChatCapability, true);
                                            entry.rightIconId = ContactPresenceIconUtil.HtcGetPresenceIconRes(imPresence.getPresence());
                                        } else {
                                            entry.rightIconId = ContactPresenceIconUtil.HtcGetPresenceIconRes(status.getPresence());
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    } catch ( ConcurrentModificationException e ) {
                        Log.w("HtcViewContactDetailFragment", "buildNewEntries Multiple access to the ArrayList and handled (This is not crash!)", e);
                    } catch (Exception e) {
                        if (DEBUG) Log.v("HtcViewContactDetailFragment", "status icon not found");
                    }
                }
                else if (Note.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    // Notes are shown after extraction unless empty or a lone newline.
                    String filterText = SNUtils.extractNoteText(sData);
                    if ( TextUtils.isEmpty(filterText) == false
                            && (filterText.length() != 1 || filterText.charAt(0) != '\n') ) {
                        ViewEntry entry = newNotesEntry(mAppContext, filterText, uri);
                        if (entry != null) noteEntries.add(entry);
                    }
                }
                else if (Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    // Organization rows need a label or data.
                    if(TextUtils.isEmpty(sLabel) && TextUtils.isEmpty(sData)){
                        // Empty organization related items will be ignored
                    }else{
                        ViewEntry entry = newOrganizationEntry(getActivity(), sLabel, sData, 22);
                        if (entry != null) organizationEntries.add(entry);
                    }
                }
                else if (Nickname.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    if (TextUtils.isEmpty(sData) == false){
                        ViewEntry viewEntry = new ViewEntry();
                        viewEntry.text1 = sLabel;
                        viewEntry.text2 = sData;
                        viewEntry.enabled = false;
                        viewEntry.kind = 26;
                        viewEntry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
                        if (viewEntry != null) nicknameEntries.add(viewEntry);
                    }
                }
                else if (Website.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    // Website rows need the website feature; an address that cannot be parsed
                    // keeps a disabled row without an intent.
                    if (FeatureUtil.supportWebsite() && TextUtils.isEmpty(sData) == false){
                        ViewEntry viewEntry = new ViewEntry();
                        viewEntry.text1 = sLabel;
                        viewEntry.text2 = sData;
                        viewEntry.enabled = false;
                        viewEntry.kind = 23;
                        viewEntry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;
                        try {
                            WebAddress webAddress = new WebAddress(viewEntry.text2);
                            viewEntry.intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webAddress.toString()));
                            viewEntry.enabled = true;
                        } catch (WebAddress.ParseException ex) {
                            Log.e("HtcViewContactDetailFragment", "Couldn't parse website: " + viewEntry.text2);
                        } catch (Exception ex) {
                            Log.e("HtcViewContactDetailFragment", "Couldn't parse website: " + viewEntry.text2);
                        }
                        websiteEntries.add(viewEntry);
                    }
                }
                else if ("vnd.android.cursor.item/htc_event_v2".equals(mimetype)) {
                    // Events from the two listed social account types are flagged for
                    // newHtcEventEntry.
                    boolean isFacebookEvent = false;
                    if ( "com.htc.socialnetwork.facebook".equals(accountType)
                            || "com.facebook.auth.login".equals(accountType) ){
                        isFacebookEvent = true;
                    }

                    ViewEntry entry = newHtcEventEntry(mAppContext, sLabel, entryValues, isFacebookEvent);
                    if (entry != null) eventEntries.add(entry);
                }
                else if (Relation.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    // Example: type Sister with data "Ann" shows "Sister Ann" and searches
                    // contacts for "Ann"; a custom type with no label uses the custom string.
                    if (TextUtils.isEmpty(sData) == false) {
                        ViewEntry entry = null;

                        // Relationship [Start]
                        final String showLabel = mAppContext.getString(R.string.relationLabelsGroup);
                        String showData = null;

                        if ( entryValues.containsKey(Relation.TYPE) ){
                            try {
                                final int nType = entryValues.getAsInteger(Relation.TYPE);
                                if ( nType == Relation.TYPE_CUSTOM ) {
                                    String data = entryValues.getAsString(Relation.LABEL);
                                    if (TextUtils.isEmpty(data)) {
                                        data = mAppContext.getString(R.string.st_custom);
                                    }

                                    sLabel = data;
                                }
                            } catch ( Exception e ) {  Log.e("HtcViewContactDetailFragment", "buildNewEntries e: ", e);}
                        }
                        // Relationship [End]

                        // Build show data
                        if ( TextUtils.isEmpty(sLabel) == false ) {
                            showData = sLabel + " " + sData;
                        } else {
                            showData = sData;
                        }

                        // Create new entry
                        entry = new ViewEntry();
                        entry.intent = new Intent(Intent.ACTION_SEARCH);
                        entry.text1 = showLabel;
                        entry.text2 = showData;
                        entry.enabled = true;
                        entry.leftIconId = ResourcesUtils.ActionIcon.getActionSearchIcon();
                        entry.kind = 43;
                        entry.entry_type = ViewEntry.ENTRY_TYPE_COMMUNICATION;
                        entry.intent.putExtra(SearchManager.QUERY, sData);
                        entry.intent.setType(Contacts.CONTENT_TYPE);

                        if (entry != null) relationshipEntries.add(entry);
                    }
                }
                else if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    // Yomigana rows exist only with the yomigana indexer; they need a phonetic
                    // name and a name, and skip duplicates.
                    if (!FeatureUtil.isYomiganaSortIndexerEnabled())
                        continue;

                    final String yomiFirstName = entryValues.getAsString(StructuredName.PHONETIC_GIVEN_NAME);
                    final String yomiLastName = entryValues.getAsString(StructuredName.PHONETIC_FAMILY_NAME);
                    final String firstName = entryValues.getAsString(StructuredName.GIVEN_NAME);
                    final String lastName = entryValues.getAsString(StructuredName.FAMILY_NAME);

                    if (DEBUG)
                        Log.d("HtcViewContactDetailFragment", "Yomigana is (first + last): " + yomiFirstName + " " + yomiLastName);
                    if ((TextUtils.isEmpty(yomiFirstName) && TextUtils.isEmpty(yomiLastName))
                            || yomiganaEntries == null)
                        continue;
                    if ((TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)))
                        continue;

                    if (IsDuplicateYomiganaEntries(yomiganaEntries, yomiFirstName, yomiLastName, firstName, lastName))
                        continue;

                    ViewEntry entry = new ViewEntry();
                    if (entry != null){
                        // text1 shows "display name"
                        entry.text1 = NameUtility.conjectFirstLastName(firstName, lastName, false);

                        // text2 shows "yomigana"
                        // Due to the "yomigana" may be first/given order or last/family order,
                        // we need to recognize this order from the raw contact
                        final boolean isGivenNameFirst = decideYomiganaDisplayOrder(firstName, lastName, entry.text1);
                        entry.text2 = buildYomiganaName(yomiFirstName, yomiLastName, isGivenNameFirst);

                        if(TextUtils.isEmpty(entry.text1) || TextUtils.isEmpty(entry.text2))
                            continue;

                        // display "display name" & "yomigana"
                        entry.enabled = false;
                        entry.kind = 19;
                        entry.entry_type = ViewEntry.ENTRY_TYPE_INFORMATION;

                        yomiganaEntries.add(entry);
                    }
                }
                else if ("vnd.android.cursor.item/com.skype.android.videocall.action".equals(mimetype)) {
                    ViewEntry entry = newSkypEntry(sLabel, sData, uri, mimetype, 34, id);
                    if (entry != null) skypeVideoCallEntries.add(entry);
                }
                else if ("vnd.android.cursor.item/com.skype.android.skypecall.action".equals(mimetype)) {
                    ViewEntry entry = newSkypEntry(sLabel, sData, uri, mimetype, 35, id);
                    if (entry != null) skypeCallEntries.add(entry);
                }
                else if ("vnd.android.cursor.item/com.skype.android.chat.action".equals(mimetype)) {
                    ViewEntry entry = newSkypEntry(sLabel, sData, uri, mimetype, 36, id);
                    if (entry != null) skypeMessageEntries.add(entry);
                }
                else if (SipAddress.CONTENT_ITEM_TYPE.equals(mimetype)){
                    // Sip Address
                    int nType = -1;
                    Integer number = entryValues.getAsInteger(SipAddress.TYPE);
                    if ( number != null ) {
                        nType = number.intValue();
                    }
                    sLabel = getString(R.string.label_sip_address);

                    ViewEntry viewEntry = newSipAddressEntry(mAppContext, sLabel, sData, id, uri, nType, isSuperPrimary);
                    if ( sipAddressEntries != null) sipAddressEntries.add(viewEntry);
                }
                else {
                    // Other mimetypes are custom rows keyed by account type and source id; the
                    // newest status matching that uid or the data id is chosen under mObjectLock.
                    DataStatus status = null;
                    final String uid = accountType + "_" + sourceId;

                    // check status
                    synchronized (mObjectLock) {
                        if (mExtStatuses != null) {
                            try {
                                for (IndicatorResult.SNStatus extStatusTemp : mExtStatuses) {
                                    DataStatus statusTemp = null;

                                    if( uid != null && uid.equals(extStatusTemp.uid) ) {
                                        statusTemp = extStatusTemp.status;
                                    } else if (id == extStatusTemp.dataId) {
                                        statusTemp = extStatusTemp.status;
                                    }

                                    if( statusTemp != null && status != null && statusTemp.getTimestamp() > status.getTimestamp() ) {
                                        status = statusTemp;
                                    }

                                    if( status == null ) {
                                        status = statusTemp;
                                    }
                                }
                            } catch ( ConcurrentModificationException cme ) {
                                Log.w("HtcViewContactDetailFragment", "buildNewEntries", cme);
                                status = null;
                            } catch ( Exception e ) {
                                Log.w("HtcViewContactDetailFragment", "buildNewEntries", e);
                                status = null;
                            }
                        }
                    }

                    boolean hasSocial = datakind.actionBodySocial && status != null;

                    String data = null;
                    String footerLine = null;
                    Drawable otherDrawable = null;

                    if (hasSocial && status.isValid()) {
                        data = status.getStatus().toString();
                        footerLine = status.getTimestampLabel(getActivity()).toString();
                    }

                    if (!TextUtils.isEmpty(datakind.resourcePackageName) && -1 != datakind.iconRes){
                        otherDrawable = contactInfo.getPackageIconDrawable(datakind.resourcePackageName);
                    }

                    // data can only be set when actionBodySocial is true, so this skips every kind
                    // without actionBodySocial.
                    if( data == null && datakind.actionBodySocial == false ) {
                        continue;
                    }

                    ViewEntry viewEntry = new ViewEntry();
                    viewEntry.id = id;
                    viewEntry.uid = uid;
                    viewEntry.text1 = sLabel;
                    viewEntry.text2 = (data == null) ? sData : data;
                    viewEntry.text4 = footerLine;
                    viewEntry.uri = uri;
                    viewEntry.enabled = true;
                    viewEntry.kind = 29;
                    viewEntry.entry_type = ViewEntry.ENTRY_TYPE_COMMUNICATION;
                    viewEntry.mimetype = mimetype;
                    viewEntry.intent = new Intent(Intent.ACTION_VIEW, uri);
                    viewEntry.leftIconId = -1;
                    viewEntry.rightIconId = -1;
                    viewEntry.customDrawable = otherDrawable;

                    // The first profile mimetype is dropped when a row of the second one already
                    // exists, and the second removes earlier rows of the first, so only the second
                    // shows when both are present.
                    if ( "vnd.android.cursor.item/vnd.facebook.profile".equals(mimetype) ){
                        // Facebook
                        boolean skip = false;

                        Iterator<ViewEntry> ite = customEntries.iterator();
                        while (ite.hasNext()) {
                            ViewEntry entryTemp = ite.next();
                            if ( "vnd.android.cursor.item/vnd.htcfacebook.profile".equals(entryTemp.mimetype) ) {
                                skip = true;
                                break;
                            }
                        }

                        // Only show FB when there is no HTC FB
                        if ( skip == false ){
                            if (viewEntry != null) customEntries.add(viewEntry);
                        }
                    } else if ( "vnd.android.cursor.item/vnd.htcfacebook.profile".equals(mimetype) ){
                        // HTC Facebook
                        Iterator<ViewEntry> ite = customEntries.iterator();
                        while (ite.hasNext()) {
                            ViewEntry entryTemp = ite.next();
                            if ( "vnd.android.cursor.item/vnd.facebook.profile".equals(entryTemp.mimetype) ) {
                                ite.remove();
                            }
                        }
                        if (viewEntry != null) customEntries.add(viewEntry);
                    } else {
                        if (viewEntry != null) customEntries.add(viewEntry);
                    }
                }
            }
        }

        mAllPhoneData.clear();
        // The quick edit maps are built before duplicates are merged, so an edit reaches every
        // data row with the same value.
        if (phoneEntries != null && phoneEntries.isEmpty() == false) {
            buildAllPhoneData(phoneEntries);
            DeDuplicatePhoneEntries(phoneEntries);
            // Communication (Phone & Mail & im)
            for (ViewEntry viewEntry : phoneEntries) {
                newSections.add(viewEntry);
            }
            setupEntryLeftIconVisibility(phoneEntries);
        }


        mAllMailData.clear();
        if (mailEntries != null && mailEntries.isEmpty() == false) {
            buildAllMailData(mailEntries);
            DeDuplicateMailEntries(mailEntries);

            for (ViewEntry viewEntry : mailEntries) {
                newSections.add(viewEntry);
            }
            setupEntryLeftIconVisibility(mailEntries);
        }

        // SIP rows are deduplicated with the mail rule and need the SIP feature.
        if( sipAddressEntries != null && sipAddressEntries.isEmpty() == false && FeatureUtil.supportSipAdderss() ){
            DeDuplicateMailEntries(sipAddressEntries);
            for (ViewEntry viewEntry : sipAddressEntries) {
                newSections.add(viewEntry);
            }
            setupEntryLeftIconVisibility(sipAddressEntries);
        }

        if(postalEntries != null && postalEntries.isEmpty() == false){
            DeDuplicateEntries(postalEntries);
            for (ViewEntry viewEntry : postalEntries) {
                newSections.add(viewEntry);
            }
            setupEntryLeftIconVisibility(postalEntries);
        }

        if(relationshipEntries != null && relationshipEntries.isEmpty() == false){
            DeDuplicateEntries(relationshipEntries);
            for (ViewEntry viewEntry : relationshipEntries) {
                newSections.add(viewEntry);
            }
            setupEntryLeftIconVisibility(relationshipEntries);
        }

        if (rcseChatEntries != null && rcseChatEntries.isEmpty() == false) {
            for (ViewEntry viewEntry : rcseChatEntries) {
                newSections.add(viewEntry);
            }
            setupEntryLeftIconVisibility(rcseChatEntries);
        }

        if (rcseFileEntries != null && rcseFileEntries.isEmpty() == false) {
            for (ViewEntry viewEntry : rcseFileEntries) {
                newSections.add(viewEntry);
            }
            setupEntryLeftIconVisibility(rcseFileEntries);
        }

        // Custom
        if (customEntries != null && customEntries.isEmpty() == false) {
            for (ViewEntry viewEntry : customEntries) {
                newSections.add(viewEntry);
            }
        }

        // Skype
        if ( contactInfo.isSkypeSignIn() ) {
            if (skypeMessageEntries != null) {
                for (ViewEntry viewEntry : skypeMessageEntries) {
                    newSections.add(viewEntry);
                }
            }

            if (skypeCallEntries != null) {
                for (ViewEntry viewEntry : skypeCallEntries) {
                    newSections.add(viewEntry);
                }
            }

            if (skypeVideoCallEntries != null) {
                for (ViewEntry viewEntry : skypeVideoCallEntries) {
                    newSections.add(viewEntry);
                }
            }
        }

        // Merge EMAIL with IM Hangout
        if ( emailImEnableEntries != null && emailImEnableEntries.isEmpty() == false && imEnableEntries != null){
            // IM rows made from emails join the enabled IM rows before deduplication.
            imEnableEntries.addAll(emailImEnableEntries);
        }
        DeDuplicateEntries(imEnableEntries);
        if (imEnableEntries != null && imEnableEntries.isEmpty() == false) {
            for (ViewEntry viewEntry : imEnableEntries) {
                newSections.add(viewEntry);
            }
        }

        boolean haveCommunicationItem = newSections.size() > 0;
        // The first section label is a row at index 0 when the list already has a header view,
        // otherwise a separator header.
        if (haveCommunicationItem) {
            if (getHeaderViewsCount() > 0)
                newSections.add(0, newLabelEntry(getString(R.string.htc_listSeparatorCommunication)));
            else
                addSeparatorHeader(R.string.htc_listSeparatorCommunication);
        }

        // Events are deduplicated before the emptiness test, so the information section appears
        // only if any list still has rows.
        DeDuplicateHtcEventEntries(eventEntries);
        // Information
        if ( (noteEntries != null && noteEntries.isEmpty() == false) ||
            (organizationEntries != null && organizationEntries.isEmpty() == false) ||
            (nicknameEntries != null && nicknameEntries.isEmpty() == false) ||
            (websiteEntries != null && websiteEntries.isEmpty() == false) ||
            (eventEntries != null && eventEntries.isEmpty() == false) ||
            (groupsEntries != null && groupsEntries.isEmpty() == false) ||
            (yomiganaEntries != null && yomiganaEntries.isEmpty() == false) ||
            (imEntries != null && imEntries.isEmpty() == false))
        {
            if ( haveCommunicationItem ){
                newSections.add(newLabelEntry(getString(R.string.nn_information)));
            }
            else{
                if ( getHeaderViewsCount() > 0 )
                    newSections.add(0, newLabelEntry(getString(R.string.nn_information)));
                else
                    addSeparatorHeader(R.string.nn_information);
            }

            // Yomigana
            if (FeatureUtil.isYomiganaSortIndexerEnabled() && yomiganaEntries != null && yomiganaEntries.isEmpty() == false){
                DeDuplicateEntries(yomiganaEntries);
                for (ViewEntry viewEntry : yomiganaEntries) {
                    newSections.add(viewEntry);
                }
            }

            if(imEntries != null && imEntries.isEmpty() == false){
                DeDuplicateEntries(imEntries);
                for (ViewEntry viewEntry : imEntries) {
                    newSections.add(viewEntry);
                }
            }
            if (noteEntries != null && noteEntries.isEmpty() == false){
                DeDuplicateEntries(noteEntries);
                for (ViewEntry viewEntry : noteEntries) {
                    newSections.add(viewEntry);
                }
            }
                if (organizationEntries != null && organizationEntries.isEmpty() == false){
                DeDuplicateEntries(organizationEntries);
                for (ViewEntry viewEntry : organizationEntries) {
                    newSections.add(viewEntry);
                }
            }
            if(nicknameEntries != null && nicknameEntries.isEmpty() == false){
                DeDuplicateEntries(nicknameEntries);
                for (ViewEntry viewEntry : nicknameEntries) {
                    newSections.add(viewEntry);
                }
            }
            if(websiteEntries != null && websiteEntries.isEmpty() == false){
                DeDuplicateEntries(websiteEntries);
                for (ViewEntry viewEntry : websiteEntries) {
                    newSections.add(viewEntry);
                }
            }
            if(eventEntries != null && eventEntries.isEmpty() == false){
                for (ViewEntry viewEntry : eventEntries) {
                    newSections.add(viewEntry);
                }
            }
            if(groupsEntries != null && groupsEntries.isEmpty() == false){
                for (ViewEntry viewEntry : groupsEntries) {
                    newSections.add(viewEntry);
                }
            }
        }
        // Information

        // Options
        if( contactInfo!=null && !contactInfo.isSimType() && !phoneEntries.isEmpty()) {
            ringToneEntry = buildRingToneEntry();
        }else{
            ringToneEntry = null;
        }
        if (!phoneEntries.isEmpty()){
            sendToVoiceMailEntry = buildSendToVoiceMailEntry();
            addPrivateEntry=buildAddPrivateEntry();
        }
        if (ringToneEntry != null || sendToVoiceMailEntry != null || addPrivateEntry != null || setWidgetEntry != null || ledLightEntry != null)
        {
            if ( getHeaderViewsCount() > 0 )
                newSections.add(newLabelEntry(getString(R.string.nn_options)));
            else
                addSeparatorHeader(R.string.nn_options);
            if (ringToneEntry != null) {
                newSections.add(ringToneEntry);
                mNeedToCheckStoragePermission = true;
            }
            if (ledLightEntry != null) {
                newSections.add(ledLightEntry);
            }
            if (sendToVoiceMailEntry != null) {
                newSections.add(sendToVoiceMailEntry);
            }
            if (addPrivateEntry != null) {
                newSections.add(addPrivateEntry);
            }
            if (setWidgetEntry != null) {
                newSections.add(setWidgetEntry);
            }
        }

        // New VoLTE lists replace the shared ones under mSyncObj, so readers see the old or the
        // new set whole.
        if ( FeatureUtil.isVoLTE_VT_enable() ) {
            synchronized (mSyncObj) {
                mVoLTE_rawContactIds = tmpVoLTE_rawContactIds;
                mVoLTE_phoneDataIds = tmpVoLTE_phoneDataIds;
                mVoLTE_phoneNumbers = tmpVoLTE_phoneNumbers;
            }
        }

        if (!mbFirstTimeBuildEntriesDone) {
            mbFirstTimeBuildEntriesDone = true;
        }

        return newSections;
    }

	/**
	 * Rebuilds on the UI thread for background work. The weak reference lets the fragment go, and
	 * a detached or destroyed fragment is skipped.
	 */
	public static class ForceReBuildEntryExecution implements Runnable
	{
		WeakReference<HtcViewContactDetailFragment> mFragmentRef;

		public ForceReBuildEntryExecution( HtcViewContactDetailFragment f )
		{
			mFragmentRef = new WeakReference<HtcViewContactDetailFragment>( f );
		}

		@Override
		public void run()
		{
			final HtcViewContactDetailFragment fragment = mFragmentRef.get();
			if(null != fragment && !fragment.isDetached() && !fragment.mbDestroy)
			{
				fragment.bForceReBuildEntry = true;
				fragment.dataChanged();
			}
			else
			{
				Log.d("HtcViewContactDetailFragment",  "VoLTE, fragment has been released, ignore ForceReBuildEntry " );
			}

		}
	}

	public View getContactCardPhotoView()
	{
		View contactPhotoView = null;
		if(mContactPhotoHeaderView!= null && mContactPhotoHeaderView instanceof HtcProportionalLayout)
		{
			final HtcProportionalLayout hpl = (HtcProportionalLayout)mContactPhotoHeaderView;
			contactPhotoView = hpl.getContactPhotoView();
		}
		return contactPhotoView;
	}

	private boolean getCameraIconVisibility()
	{
		boolean contactPhotoEditIconVisibility=false;
		if(mContactPhotoHeaderView!= null && mContactPhotoHeaderView instanceof HtcProportionalLayout)
		{
			final HtcProportionalLayout hpl = (HtcProportionalLayout)mContactPhotoHeaderView;
			contactPhotoEditIconVisibility = hpl.getContactPhotoEditIconVisibility();
		}
		return contactPhotoEditIconVisibility;
	}

	@Override
	protected View getContentViewLayout(LayoutInflater inflater) {
	    View view = PeopleApp.getInstance().obtianPreloadHtcViewContactDetailFragmentContentView(inflater);
	    if(view == null){
	        view = inflater.inflate(R.layout.specific_htc_contact_detail_layout, null);
	    }

	    return view;
	}

	private void setSmallPhotoWithStatus(HtcProportionalLayout mHtcProportionalLayout)
	{
		final HtcContactInfo contactInfo = getContactInfo();
		if(mHtcProportionalLayout != null && contactInfo != null)
		{
			if(contactInfo.bmRawPhoto != null && (contactInfo.bmRawPhoto.getHeight() < ResourcesUtils.dimenValue.getLowResolutionPhotoBound()
					|| contactInfo.bmRawPhoto.getWidth() < ResourcesUtils.dimenValue.getLowResolutionPhotoBound()))
				mHtcProportionalLayout.setSmallPhoto(contactInfo.bmRawPhoto, false, true);
			else
				mHtcProportionalLayout.setSmallPhoto(contactInfo.bmRawPhoto, true, true);
		}
	}

    private void updateGooglePlusStatus(Drawable drawable){
        // Puts the newest status on the photo view with the icon from SocialManager. It takes
        // statuses without a package, from com.google, or any status for a
        // mHasGooglePlusContactType contact.
        if(mbDestroy)
            return;

        final Activity thisActivity = getActivity();
        if(null == thisActivity){
            return;
        }
        try{
            ArrayList<IndicatorResult.SNStatus> extStatuses;
            if(null != mExtStatuses){
                extStatuses = new ArrayList<IndicatorResult.SNStatus>(mExtStatuses);
            }else{
                extStatuses = new ArrayList<IndicatorResult.SNStatus>();
            }

            final int count_extStatuses = ( null != extStatuses ) ? ( extStatuses.size() ) : ( 0 );

            if(mHasEntities && mHasStatuses && mSections != null && count_extStatuses > 0 )
            {
                IndicatorResult.SNStatus extStatus = null;
                if(1 == count_extStatuses)
                {
                    extStatus = extStatuses.get(0);
                }
                else
                {
                    // Pick the most recent status
                    for( IndicatorResult.SNStatus status : extStatuses )
                    {
                        if(null == extStatus)
                        {
                            extStatus = status;
                        }
                        else
                        {
                            if( status.status.getTimestamp() > extStatus.status.getTimestamp() )
                            {
                                extStatus = status;
                            }
                        }
                    }
                }

                if(null != extStatus )
                {
                    final String resPackage = extStatus.status.getResPackage();
                    if(  TextUtils.isEmpty(resPackage) || mHasGooglePlusContactType || "com.google".equals(resPackage) )
                    {
                        final CharSequence status = extStatus.status.getStatus();
                        final String sStatus = ( null != status ) ? ( status.toString() ) : ( null );
                        if(!TextUtils.isEmpty(sStatus))
                        {
                            final boolean landscape = ( Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation );
                            if(landscape)
                            {
                                final HtcProportionalLayout hpl = (HtcProportionalLayout)getView().findViewById(R.id.htc_detail_photo_view);
                                if(hpl != null)
                                {
                                    hpl.setContent(sStatus, drawable);
                                    hpl.setContactPhotoHeaderViewStatusBackgroundBackgroundResource(R.color.transparent_60_black);
                                    hpl.setContactPhotoHeaderViewStatusVisibility(View.VISIBLE);
                                    setSmallPhotoWithStatus(hpl);
                                }
                            }
                            else if(mContactPhotoHeaderView!= null && mContactPhotoHeaderView instanceof HtcProportionalLayout)
                            {
                                final HtcProportionalLayout contactPhotoHeaderView = (HtcProportionalLayout)mContactPhotoHeaderView;
                                if(contactPhotoHeaderView != null)
                                {
                                    contactPhotoHeaderView.setContent(sStatus, drawable);
                                    contactPhotoHeaderView.setContactPhotoHeaderViewStatusBackgroundBackgroundResource(R.color.transparent_60_black);
                                    contactPhotoHeaderView.setContactPhotoHeaderViewStatusVisibility(View.VISIBLE);
                                    setSmallPhotoWithStatus(contactPhotoHeaderView);
                                }
                            }
                        }
                    }else{
                        if(DEBUG)Log.w("HtcViewContactDetailFragment", "updateGooglePlusStatus invalid! return");
                    }
                }
            }
        }catch(ConcurrentModificationException e){
            Log.w("HtcViewContactDetailFragment", "updateGooglePlusStatus Multiple access to the ArrayList and handled (This is not crash!)", e);
        }catch(Exception e){
            Log.w("HtcViewContactDetailFragment", "updateGooglePlusStatus", e);
        }
    }

	@Override
	public void onBinderDied()
	{
		if(mSocialManager != null)
		{
			mSocialManager.disconnect();
			mSocialManager = null;
		}
	}

	@Override
	public void onConnected(SocialManager manager)
	{
		mSocialManagerConnecting = false;
		if(mSocialManager != null)
		{
			if(DEBUG)Log.w("HtcViewContactDetailFragment", "onConnected disconnect()");
			mSocialManager.disconnect();
			mSocialManager = null;
		}
		mSocialManager = manager;
		if(mSocialManager != null)
		{
			final SocialManagerCallback<Bundle> smcb = new SocialManagerCallback<Bundle>()
			{
				@Override
				public void run(SocialManagerFuture<Bundle> result)
				{
					if(result != null)
					{
						try
						{
							final Bundle bundle = SocialManager.parseProperties(result.getResult(), "com.google");
							if(bundle != null)
							{
								final String pkgName = bundle.getString("key_prop_package_name");
								if(pkgName != null)
								{
									final Context pkgContext = mAppContext.createPackageContext(pkgName, 0);
									final int id = bundle.getInt("key_prop_account_icon_id");
									if(pkgContext != null && id > 0)
									{
										mDrawableGooglePlusIcon = pkgContext.getResources().getDrawable(id);
										updateGooglePlusStatus(mDrawableGooglePlusIcon);
									}
								}
							}
						} catch (PackageManager.NameNotFoundException e) {
							Log.w("HtcViewContactDetailFragment", "SocialManagerCallback", e);
						} catch (Exception e) {
							Log.w("HtcViewContactDetailFragment", "SocialManagerCallback", e);
						}
					}
				}
			};
			mSocialManager.getDataSources("com.google", null, smcb, null);
		}
	}

	@Override
	public void onDisconnected()
	{
		if(mSocialManager != null)
		{
			mSocialManager.disconnect();
			mSocialManager = null;
		}
	}

	@Override
	protected void setListViewDividerType()
	{
		final HtcListView listview = getListView();
		if(listview != null)
		{
			listview.setDividerController(new IDividerController()
			{
				@Override
				public int getDividerType(int position)
				{
					int dividerType = HtcListviewUtil.getListViewCommunicationDividerType(position, listview, mAdapter);
					if(-1 == dividerType)
					{
						dividerType = HtcListviewUtil.getListViewDividerType(position, listview);

					}
					return dividerType;
				}
			});
		}
	}

	private void executeupdateVoLTECapabilityInMainThread(){
        // Posts the capability check to the UI handler.
        Runnable runnable = new Runnable(){
		    @Override
		    public void run(){
		        updateVoLTECapability();
		    }
		};
		Handler uiHandler = getHandler();
		uiHandler.post(runnable);
	}

	public boolean isNumberVideoCallEnabled(String phoneNumber)
	{
		boolean VideoCallEnabled;
		synchronized (mSyncObj) {
			VideoCallEnabled = mVoLTE_VideoEnableNumbers.contains(phoneNumber);
		}
		return VideoCallEnabled;
	}

	public boolean isNumberValidForVoLTE(String phoneNumber)
	{
		boolean isInvalidNumber;
		synchronized (mSyncObj) {
			isInvalidNumber = mVoLTE_InvalidNumbers.contains(phoneNumber);
		}
		return !isInvalidNumber;
	}

	public  void updateVoLTECapability() {

		if (null == mService || null == mVoLTE_phoneNumbers ||
		    null== mVoLTE_VideoEnableNumbers || null == mVoLTE_InvalidNumbers
		   ) {
		    return;
	    }

		ArrayList<String> VoLTE_phoneNumbers;
		boolean isVoLTEQueryResultChanged = false;
		synchronized (mSyncObj)
		{
			VoLTE_phoneNumbers = mVoLTE_phoneNumbers;
		}

		try
		{
			for (int i = 0; i < VoLTE_phoneNumbers.size(); i++)
			{
				String phoneNumber = VoLTE_phoneNumbers.get(i);
				if (DEBUG)
					Log.v("HtcViewContactDetailFragment", "getCapabilityDiscoveryInfo to check VT button ");

				Bundle result = null;
				if (mService != null)
				{
					if (DEBUG)
						Log.v("HtcViewContactDetailFragment", "getCapabilityDiscoveryInfo getCapability");

					if (mVoLTE_CapabilityDiscoverValueOff)
					{
						if (DEBUG)
							Log.v("HtcViewContactDetailFragment",
									"CapabilityDiscovery is off then get Capability from SipPresenceService");

						result = mService.getCapability(phoneNumber);

					} else
					{
						result = getCapabilityByLocal(phoneNumber);
					}

				}
				else
				{
					if (DEBUG)
						Log.v("HtcViewContactDetailFragment", "getCapabilityDiscoveryInfo mService connection is disconnected");
				}

				if (DEBUG)
					Log.v("HtcViewContactDetailFragment", "getCapabilityDiscoveryInfo result: " + result);

				if (result != null)
				{

					boolean isInvalid = result.getBoolean("invalid", false);
					boolean isVideoCallCapable = result.getBoolean("video_capability", false);

					if (DEBUG)
						Log.v("HtcViewContactDetailFragment", "getCapabilityDiscoveryInfo isVideoCallCapable= "
								+ isVideoCallCapable + ", invalid= " + isInvalid);

					// A capable number moves into the video list and out of the invalid list;
					// anything else moves the other way, including an empty local result.
					synchronized (mSyncObj)
					{
						if (isVideoCallCapable == true)
						{
							// avoid adding the number again and again
							if (!mVoLTE_VideoEnableNumbers.contains(phoneNumber)) {
								mVoLTE_VideoEnableNumbers.add(phoneNumber);
								isVoLTEQueryResultChanged = true;
							}

							if (mVoLTE_InvalidNumbers.contains(phoneNumber)) {
								mVoLTE_InvalidNumbers.remove(phoneNumber);
								isVoLTEQueryResultChanged = true;
							}

						} else
						{
							if (!mVoLTE_InvalidNumbers.contains(phoneNumber)) {
								mVoLTE_InvalidNumbers.add(phoneNumber);
								isVoLTEQueryResultChanged = true;
							}

							if (mVoLTE_VideoEnableNumbers.contains(phoneNumber)) {
								mVoLTE_VideoEnableNumbers.remove(phoneNumber);
								isVoLTEQueryResultChanged = true;
							}

						}
					}

				}
			}// for

		} catch (Exception e) {
			Log.e("HtcViewContactDetailFragment", "", e);
		}

		if (isVoLTEQueryResultChanged) {
			final Activity thisActivity = getActivity();
			if (null == thisActivity || mbDestroy) { return; }

			thisActivity.runOnUiThread( new ForceReBuildEntryExecution(this) );
		}
	}

	// Builds a capability bundle for the number from the contact's cached VoLTE capabilities
	private Bundle getCapabilityByLocal(String phoneNumber)
	{
		// Example: with an expiry of 60 seconds, a cached entry updated 10 seconds ago gives its
		// capable flag, and one updated 70 seconds ago gives false. Without a matching entry the
		// bundle is empty, and both booleans read as false.
		long currentTime = System.currentTimeMillis();
		Bundle bundle = new Bundle();
		long expireTime = ContactsUtils.getVoLTECapabilityExpireTime();

		HtcContactInfo info = getContactInfo();
		if (info != null)
		{
			ArrayList<HtcContactInfo.VoLTECapleCache> cacheList = info.mVoLTENumberCapableMap;
			if (cacheList != null)
			{
				for (HtcContactInfo.VoLTECapleCache capabiliytCache : cacheList)
				{
					if (capabiliytCache != null && !TextUtils.isEmpty(capabiliytCache.number) && !TextUtils.isEmpty(phoneNumber))
					{
						boolean isSame = HtcNonPublicAPIs.HtcWrapPhoneNumberUtils.htc_compare(capabiliytCache.number, phoneNumber);

						if (isSame)
						{
							boolean capable = false;

							if (currentTime - capabiliytCache.updateTIme < expireTime)
							{
								capable = capabiliytCache.isCapable;
							} else
							{
								capable = false;
							}
							bundle.putBoolean("video_capability", capable);
							bundle.putBoolean("invalid", capabiliytCache.isInValid);
							bundle.putBoolean("audio_capability", true);

							bundle.putBoolean("non_volte", capabiliytCache.isNonVolte);

						}
					}
				}
			}
		}

		return bundle;
	}

	public void updateVoLTEContacts(boolean isRefresh)
	{

		ArrayList<String> VoLTE_phoneNumbers;
		synchronized (mSyncObj)
		{
			VoLTE_phoneNumbers = mVoLTE_phoneNumbers;
		}

		if (mService != null) {
			try {
				for (int i = 0; i < VoLTE_phoneNumbers.size(); i++) {
					String phoneNumber = VoLTE_phoneNumbers.get(i);

					if (!FeatureUtil.isATTEABBehavior()) {
						// A refresh queries every number again ignoring the cache; otherwise only
						// numbers not queried before are sent. The RCS path queries each number
						// once, refresh or not.
						if (isRefresh){
							mService.fetchVideoCallAvailabilityIgnoreCache(phoneNumber, mVoLTEFetchCallback);
						} else{
							boolean isNumberQueried = VoLTE_phoneNumbersAlreadyQueried.contains(phoneNumber);
							if(!isNumberQueried){
								mService.fetchVideoCallAvailability(phoneNumber, mVoLTEFetchCallback);
								VoLTE_phoneNumbersAlreadyQueried.add(phoneNumber);
							}
						}
					} else{
						boolean isNumberQueried = VoLTE_phoneNumbersAlreadyQueried.contains(phoneNumber);
						if(!isNumberQueried){
							mService.queryVideoAndIPMECapability(phoneNumber, mRCSCallback, true);
							VoLTE_phoneNumbersAlreadyQueried.add(phoneNumber);
						}
					}

				}
			} catch (RemoteException e) {
				Log.d("HtcViewContactDetailFragment",  "VoLTE, RemoteException while calling VoLTE service API",
						e);
			} catch (NullPointerException e) {
				Log.e("HtcViewContactDetailFragment",  "VoLTE startQuery nullpointer exception",e );
			}
		} else {
			Log.d("HtcViewContactDetailFragment",  "VoLTE, mService is null, set mVolTE_send_query_after_service_connecte"
				+"d to true");
			mVoLTE_send_query_after_service_connected = true;
		}
	}

	private void launchEnhanceScreen(){
		// Starts the enhance screen with the contact's numbers and one copy of the name per
		// number. Example: three numbers give mode "2" and three names; one number gives mode "1".
		try{
		    HtcContactInfo contactinfo=getContactInfo();
		    if(contactinfo!=null){
		        ArrayList<String>phoneList = new ArrayList<String>( 8 );
                int l;
                if(null != contactinfo.mNumberList && (l = contactinfo.mNumberList.size()) > 0  ){
                    for(int i=0; i!=l; ++i){
                        final HtcContactInfo.ContactInfoEntry cie = contactinfo.mNumberList.get( i );
                        if((null != cie) && (!TextUtils.isEmpty(cie.mData))){
                            phoneList.add( cie.mData );
                        }
                    }
                }
                if(phoneList.size() > 0) {
                    final ArrayList<String> nameList = new ArrayList<String>( phoneList.size() );
                    {
                        for( int i = 0, s=phoneList.size(); i < s; ++i	)
                        {
                            nameList.add(contactinfo.sDisplayName);
                        }
                    }
                    final String sMode = ((1<phoneList.size() )? "2":"1");
                    Intent intent=null;
                    intent = new Intent("com.cmdm.rcs.RCSEntryAction");
                    intent.putStringArrayListExtra("MsisdnList", phoneList);
                    intent.putStringArrayListExtra("NameList", nameList);
                    intent.putExtra("Mode",sMode);
                    startActivity(intent);
                }
		    }
		} catch(ActivityNotFoundException e) {
			Log.w("HtcViewContactDetailFragment", "launchEnhanceScreen, Trying to launch the action intent but activity handler cannot be found", e);
		}
	}

//private void launchEnhanceScreen()

	private void launchProfileSyncService(){
		// Only for writable, non-SIM contacts with isCMCCRCS; the flag tells the service whether a
		// photo already exists.
		if(FeatureUtil.isCMCCRCS()){
            final HtcContactInfo contactInfo = getContactInfo();
            if(contactInfo != null && !contactInfo.isSimType() && contactInfo.isWritable()){
                if(contactInfo.bmRawPhoto==null){
                    final long contactId = contactInfo.mContactId;
                    ProfileSyncService.launchProfileSyncService(mAppContext, contactId, false);
                }else{
                    final long contactId = contactInfo.mContactId;
                    ProfileSyncService.launchProfileSyncService(mAppContext, contactId, true);
                }
            }
		}
	}

	private void executeDelayActivityResultAction()
	{
		if( null != mDelayActivityResultAction)
		{
			mDelayActivityResultAction.execute(getDelayActivityResultActionRunnable());
			mDelayActivityResultAction = null;
			mDelayActivityResultActionRunnable = null;
		}
	}

//private void executeDelayActivityResultAction()

	private Runnable getDelayActivityResultActionRunnable()
	{
		// Created once; it dispatches the held-back request code to the matching handler, ignoring
		// a null data intent.
		if(null == mDelayActivityResultActionRunnable)
		{
			mDelayActivityResultActionRunnable = new Runnable(){

				@Override
				public void run()
				{
					if(null != mDelayActivityResultAction)
					{
						final int localRequestCode = mDelayActivityResultAction.getRequestCode();
						final Intent localData = mDelayActivityResultAction.getData();
						if(null != localData)
						{
							if(DEBUG)Log.d("HtcViewContactDetailFragment", "Execute delay DelayActivityResultAction localRequestCode: " + localRequestCode);
							switch(localRequestCode)
							{
							case REQUEST_CODE_CAMERA_WITH_DATA_HTC:
								handleResultFromCamera(localData);
								break;
							case REQUEST_CODE_PHOTO_GET_CONTENT:
								savePhotoFromGetContent(localData);
								break;
							case REQUEST_CODE_CROP_ITEM_REQ:
								handleResultFromAlbum(localData);
								break;
							default:
								break;
							}//switch(localRequestCode)
						}//if(null != localData)
					}//if(null != mDelayActivityResultAction)
				}//public void run()

			};
		}//if(null == mDelayActivityResultActionRunnable)
		return mDelayActivityResultActionRunnable;
	}

    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	switch(requestCode) {

			// When every permission is granted, the camera pick goes on; otherwise the helper
			// decides whether to open the permission request screen, using REQUSET_PERMISSION_HTC_CODE.
			case REQUEST_CAMERA_PERMISSION_CODE:
				
				if(PermissionsUtils.checkAllPermissionGrant(grantResults)){
					
					doPickPhotoCamera();
					
				}else{
					
					if(null != mPermissionHelper){
						
						if (mPermissionHelper.checkRequestPermissionsResult(getActivity(), permissions, grantResults)) {
							if (DEBUG) Log.v("HtcViewContactDetailFragment", "ooo3 onRequestPermissionsResult not granted permission: " + mPermissionHelper.getNotGrantedString());
							
							startActivityForResult(PermissionsUtils.getHtcPermissionRequestIntent(getString(R.string.app_contacts_label),
									mPermissionHelper.getNotGrantedStrings(), mPermissionHelper.getRequestUiStyle()) , REQUSET_PERMISSION_HTC_CODE);
						}
						
					}
					
				}
				
				break;
				
			case REQUEST_STORAGE_PERMISSION_CODE:
				if(PermissionsUtils.checkAllPermissionGrant(grantResults)){
					
					bForceReBuildEntry = true;
					dataChanged();
					
				}else{
					
					if(null != mPermissionHelper){
						
						if(mPermissionHelper.checkRequestPermissionsResult(getActivity(), permissions, grantResults)) {
							
	                        if (DEBUG) Log.v("HtcViewContactDetailFragment", "onRequestPermissionsResult not granted permission: " + mPermissionHelper.getNotGrantedString());

	                        startActivityForResult(PermissionsUtils.getHtcPermissionRequestIntent(getString(R.string.app_contacts_label),
	                                mPermissionHelper.getNotGrantedStrings(), mPermissionHelper.getRequestUiStyle()) , REQUSET_PERMISSION_HTC_CODE);
	                    }
						
					}
					
				}
				
				break;
		
    	}
    }

    /**
     * Runs updateVoLTECapability on a worker thread, skipping a fragment that is gone or no longer
     * added.
     */
    private static class UpdateVoLTECapabilityThread extends Thread {
        WeakReference<HtcViewContactDetailFragment> fragmentRef;
        
        public UpdateVoLTECapabilityThread(HtcViewContactDetailFragment ref){
            fragmentRef = new WeakReference<HtcViewContactDetailFragment>(ref);
        }

        public void run() {
            HtcViewContactDetailFragment fragment = fragmentRef.get();

            if(fragment != null && fragment.isAdded()) {
                fragment.updateVoLTECapability();
            } else {
                if(DEBUG) {
                    Log.v("HtcViewContactDetailFragment", "getCapabilityDiscoveryInfo fragment is removed");
                }
            }
        }
    }

    /**
     * Binder callback for availability results. It updates the video and invalid lists under
     * mSyncObj and posts a rebuild, except with isVzWEABBehavior, where only the result code is
     * stored.
     */
    public static class AvailabilityFetchCallback extends ISipPresenceQueryCallback.Stub {
        WeakReference<HtcViewContactDetailFragment> mFragmentRef;

        public AvailabilityFetchCallback(HtcViewContactDetailFragment base) {
            mFragmentRef = new WeakReference<HtcViewContactDetailFragment>(base);
        }


        public void onAvailabilityResult(int resultCode, boolean  isVideoCallAvailable, String phoneNumber) throws RemoteException
        {
            Log.d("HtcViewContactDetailFragment", "VoLTE, onAvailabilityResult,isVideoCallAvailable=" + isVideoCallAvailable);

            final HtcViewContactDetailFragment base = mFragmentRef.get();
            if(base != null && !base.isDetached() && !base.mbDestroy) {
                Log.d("HtcViewContactDetailFragment", "VoLTE, onAvailabilityResult,mVoLTE_VideoEnableNumbers.size=" + base.mVoLTE_VideoEnableNumbers.size());

                base.mVolTE_query_result = resultCode;
                if (!FeatureUtil.isVzWEABBehavior()) {
                    synchronized (base.mSyncObj) {
                        if (isVideoCallAvailable) {
                            if (!base.mVoLTE_VideoEnableNumbers.contains(phoneNumber)) {
                                base.mVoLTE_VideoEnableNumbers.add(phoneNumber);
                            }
                            base.mVoLTE_InvalidNumbers.removeAll(Collections.singleton(phoneNumber));
                        } else {
                            // result code 2: invalid number
                            if (resultCode == 2) {
                                base.mVoLTE_InvalidNumbers.add(phoneNumber);
                            }
                            base.mVoLTE_VideoEnableNumbers.remove(phoneNumber);
                        }
                    }
                    Activity activityCP = base.getActivity();
                    if (activityCP != null && !base.mbDestroy) {
                        activityCP.runOnUiThread(new HtcViewContactDetailFragment.ForceReBuildEntryExecution(base));
                    }
                }
            } else {
                Log.d("HtcViewContactDetailFragment", "VoLTE, fragment has been released, ignore availablity response");
            }
        }

        /**
         * Called from onDestroyView so later binder calls find no fragment.
         */
        public void clearFragmentReference() {
            mFragmentRef.clear();
        }

        @Override
        public void onCapabilityResult(int resultCode, String[] uris, String[] videoCapabilities, String[] audioCapabilities) {
        }

        @Override
        public void onAvailabilityResultExt(int resultCode, boolean video_call_availability, boolean audio_call_availability,
                String phoneNumberOrSipUri) {
        }
    }

    /**
     * Binder callback for RCS capability results; like the availability callback, it updates the
     * lists and posts a rebuild unless isVzWEABBehavior is true.
     */
    public static class RCSQueryCallback extends IRCSCallback.Stub {
        WeakReference<HtcViewContactDetailFragment> mFragmentRef;

        public RCSQueryCallback(HtcViewContactDetailFragment base) {
            mFragmentRef = new WeakReference<HtcViewContactDetailFragment>(base);
        }

        @Override
        public void onQueryResult(boolean success, String contact, RCSCapability capability) throws RemoteException {
            if(capability == null) {
                Log.e("HtcViewContactDetailFragment", "VoLTE RCS Query Result: Failure with Capability is NULL");
                return;
            }

            boolean isVideoCallAvailable = capability.isVideoCallCapable();
            Log.d("HtcViewContactDetailFragment", "VoLTE RCS Query Result: isVideoCallAvailable=" + isVideoCallAvailable);

            final HtcViewContactDetailFragment base = mFragmentRef.get();

            if(base != null && !base.isDetached() && !base.mbDestroy) {
                Log.d("HtcViewContactDetailFragment", "VoLTE, RCS Query Result: mVoLTE_VideoEnableNumbers.size=" + base.mVoLTE_VideoEnableNumbers.size());

                // The result code becomes 1 on success and 0 on failure.
                base.mVolTE_query_result = (success)? 1: 0;

                if (!FeatureUtil.isVzWEABBehavior()) {
                    synchronized (base.mSyncObj) {
                        if (isVideoCallAvailable) {
                            if (!base.mVoLTE_VideoEnableNumbers.contains(contact)) {
                                base.mVoLTE_VideoEnableNumbers.add(contact);
                            }
                            base.mVoLTE_InvalidNumbers.removeAll(Collections.singleton(contact));
                        } else {
                            // RCS status 2: invalid contact
                            if (capability.getRCSStatus() == 2) {
                                base.mVoLTE_InvalidNumbers.add(contact);
                            }
                            base.mVoLTE_VideoEnableNumbers.remove(contact);
                        }
                    }
                    Activity activityCP = base.getActivity();
                    if(activityCP != null && !base.mbDestroy) {
                        activityCP.runOnUiThread(new HtcViewContactDetailFragment.ForceReBuildEntryExecution(base));
                    }
                }
            } else {
                Log.d("HtcViewContactDetailFragment", "VoLTE, fragment has been released, ignore RCS response");
            }
        }

        public void clearFragmentReference() {
            mFragmentRef.clear();
        }
    }

	
	/**
	 * Loads each raw contact's photo, account label, name and writability off the UI thread for
	 * the photo chooser. Marks the query running before start and done afterwards.
	 */
	static class QueryContactPhotoTask extends WeakAsyncTask<Long, Void, QueryContactPhotoResult, HtcViewContactDetailFragment> {

        public QueryContactPhotoTask(HtcViewContactDetailFragment target) {
            super(target);
        }

        @Override
        protected void onPreExecute(HtcViewContactDetailFragment target) {
            super.onPreExecute(target);

            if (null != target) {
                target.setQueryContactPhotoTaskDone(false);
            }

        }

        @Override
        protected QueryContactPhotoResult doInBackground(HtcViewContactDetailFragment target, Long... params) {
            QueryContactPhotoResult oQueryContactPhotoResult = null;

            if (null == target) {
                return oQueryContactPhotoResult;
            }
            try {
                Activity activity = target.getActivity();
                if (null == activity) {
                    return oQueryContactPhotoResult;
                }
                if (activity.isDestroyed()) {
                    return oQueryContactPhotoResult;
                }
                ContentResolver resolver = activity.getContentResolver();
                if (null == resolver) {
                    return oQueryContactPhotoResult;
                }

                long contactId = params[0];
                // Load all of the raw contacts of the aggregate contact
                ArrayList<Entity> entities = ContactsUtils.queryContactEntities(activity, contactId, false);

				if(null == entities || entities.isEmpty()){
					Log.w("HtcViewContactDetailFragment", "doInBackground of QueryContactPhotoTask null == mentities|| entities.isEmpty()");
					return oQueryContactPhotoResult;
				}

                oQueryContactPhotoResult = new QueryContactPhotoResult();

                oQueryContactPhotoResult.contactId = contactId;

                if (DEBUG){
					Log.d("HtcViewContactDetailFragment", "doInBackground of QueryContactPhotoTask　result.contactId: " + oQueryContactPhotoResult.contactId);
				}

				int size = entities.size();

				if (DEBUG)
					Log.d("HtcViewContactDetailFragment", "doInBackground of QueryContactPhotoTask　size: " + size);
				
                // Every list gets one slot per raw contact first, so set(i, ...) keeps index i
                // aligned with entity i even when values are missing.
                for (int i = 0; i < size; i++) {
                    oQueryContactPhotoResult.rawContact_Id.add(null);
                    oQueryContactPhotoResult.accountType.add(null);
                    oQueryContactPhotoResult.displayType.add(null);
                    oQueryContactPhotoResult.displayName.add(null);
                    oQueryContactPhotoResult.rawContactPhoto.add(null);
                    oQueryContactPhotoResult.rawContactPhoto_Id.add(null);
                    oQueryContactPhotoResult.rawContactReadOnlyAccountType.add(false);

                }

                AccountTypeManager sources = AccountTypeManager.getInstance(activity);

				String accountType ;
				String dataSet;

                for (int i = 0; i < size; i++) {

                    Entity e = entities.get(i);
                    if(e != null){

						ContentValues values = e.getEntityValues();

                        long rawContactId = values.getAsLong(ContactsContract.RawContacts._ID);

                        if (DEBUG)Log.d("HtcViewContactDetailFragment", "doInBackground of QueryContactPhotoTask rawContactId: " + rawContactId);
                                
                        oQueryContactPhotoResult.rawContact_Id.set(i, rawContactId);

						 accountType = values.getAsString(ContactsContract.RawContacts.ACCOUNT_TYPE);
                         oQueryContactPhotoResult.accountType.set(i, accountType);
                         
						 dataSet = values.getAsString(ContactsContract.RawContacts.DATA_SET);
                         AccountType source = sources.getAccountType(accountType, dataSet);
                         
                         CharSequence csDisplayLabel = source.getDisplayLabel(activity);
                         oQueryContactPhotoResult.displayType.set(i, csDisplayLabel.toString());

                          for (Entity.NamedContentValues ncv : e.getSubValues()) {
                              if(ncv != null) {
                                  ContentValues cv = ncv.values;
                                  if(cv != null && cv.containsKey(ContactsContract.Data.MIMETYPE) &&
                                  ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(cv.get(ContactsContract.Data.MIMETYPE))) {

                                      long lPhotoId = cv.getAsLong(ContactsContract.Data._ID);

                                      Bitmap bmPhoto = com.htc.contacts.util.PhotoUtils.loadThumbnail(resolver,lPhotoId);
                                      if (DEBUG)Log.d("HtcViewContactDetailFragment", "doInBackground of QueryContactPhotoTask lPhotoId: " + lPhotoId);
                                               
                                      oQueryContactPhotoResult.rawContactPhoto.set(i, bmPhoto);

                                      oQueryContactPhotoResult.rawContactPhoto_Id.set(i, lPhotoId);
                                      continue;
                                  } else if (cv != null
                                          && cv.containsKey(ContactsContract.Data.MIMETYPE)
                                          && ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                                                  .equals(cv.get(ContactsContract.Data.MIMETYPE))) {
                                      String display_name = cv.getAsString(ContactsContract.Data.DATA1);
                                      oQueryContactPhotoResult.displayName.set(i, display_name);
                                  }
                              }

                        }

                        boolean readonly = !source.areContactsWritable();
                        if (DEBUG)Log.d("HtcViewContactDetailFragment", "doInBackground of QueryContactPhotoTask readonly: " + readonly);

						oQueryContactPhotoResult.rawContactReadOnlyAccountType.set(i, readonly);

                    }

                }

                // The contact's current photo id is read from its data rows; the first row carries
                // it.
                Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, oQueryContactPhotoResult.contactId),ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
                Cursor cursor = resolver.query(uri, new String[] {ContactsContract.Contacts.PHOTO_ID},null, null, null);
                
                if (cursor != null) {
					if(cursor.moveToNext()){
						
						oQueryContactPhotoResult.contactPhoto_id = cursor.getLong(0);

					}
					
                    cursor.close();
                }

                if (DEBUG)Log.d("HtcViewContactDetailFragment", "doInBackground of QueryContactPhotoTask　result.contactPhoto_id: " + oQueryContactPhotoResult.contactPhoto_id);
    
            } catch (Exception e) {
				Log.w("HtcViewContactDetailFragment", "doInBackground e", e);
				oQueryContactPhotoResult  = null;
            }

            return oQueryContactPhotoResult;
        }

        @Override
        protected void onPostExecute(HtcViewContactDetailFragment target, QueryContactPhotoResult result) {
            super.onPostExecute(target, result);

            // The chooser opens only when the fragment is still added and in front; the loading
            // dialog is dismissed either way.
            if (null != target) {
                // set task done
                target.setQueryContactPhotoTaskDone(true);
                // dismiss progress
                target.dismissqueryContactPhotoProgress();
                if(target.isAdded() && target.mIsForegroundActivity){
                    target.selectContactPhoto(result);
                }
            }
        }

    }

	
	/**
	 * Adapter for the add-connection dialog. It copies and sorts the account types by display
	 * label, and each row shows the label, the invite action and the account icon.
	 */
	private static final class InvitableAccountTypesAdapter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;
		
		private final ArrayList<AccountType> mAccountTypes;
		
		public InvitableAccountTypesAdapter(Context context, ArrayList<AccountType> invitableAccountTypes) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
			List<AccountType> types = invitableAccountTypes;
			mAccountTypes = new ArrayList<AccountType>(types.size());
			
			for (int i = 0; i < types.size(); i++) {
				mAccountTypes.add(types.get(i));
			}
			Collections.sort(mAccountTypes, new AccountType.DisplayLabelComparator(mContext));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HtcListItemBuilder viewBuilder;
			// Recycled rows are reused as HtcListItemBuilder views; an empty action text shows as
			// "".
			if (convertView == null) {			
				viewBuilder = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.COLORICON_2TEXT);
			} else {
				viewBuilder = (HtcListItemBuilder) convertView;
			}
			AccountType accountType = mAccountTypes.get(position);
			final CharSequence action = accountType.getInviteContactActionLabel(mContext);
			final CharSequence label = accountType.getDisplayLabel(mContext);
			if (TextUtils.isEmpty(action)) {
				viewBuilder.setListItem2Text(label.toString(), "");
			} else {
				viewBuilder.setListItem2Text(label.toString(), action.toString());
			}
			if(viewBuilder.getColorIcon() != null){
				viewBuilder.getColorIcon().setColorIconImageDrawable(accountType.getDisplayIcon(mContext));
			}
			
			return viewBuilder;
		}

		@Override
		public int getCount() {
			return mAccountTypes.size();
		}

		@Override
		public AccountType getItem(int position) {
			return mAccountTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

    
        /**
         * Saves the package's numbers and emails to one SIM in the background. It shows a progress
         * dialog while running and a summary with the success count afterwards.
         */
        static class SaveToSIMContactsTask extends
                WeakAsyncTask < SaveToSIMDataPackage, Void, Integer, HtcViewContactDetailFragment > {
            int mPhoneType;
            WeakReference<HtcProgressDialog> progress;
            int successCount = 0;

            public SaveToSIMContactsTask(HtcViewContactDetailFragment target, int phoneType) {
                super(target);
                mPhoneType = phoneType;
            }

            @Override
            protected void onPostExecute(HtcViewContactDetailFragment target, Integer result) {
                super.onPostExecute(target, result);
                if(target.isAdded() && target.mIsForegroundActivity){
                    target.dismissSaveToSimContactProgress();
                }
                if(target.isAdded() && target.mIsForegroundActivity){
                    target.showSaveToSIMInformationDialog(result,successCount,mPhoneType);
                }
            }

            @Override
            protected void onPreExecute(HtcViewContactDetailFragment target) {
                super.onPreExecute(target);
                if (target != null) {
                    HtcProgressDialog p = new HtcProgressDialog(target.getActivity());
                    p.setIndeterminate(false);
                    p.setCancelable(false);
                    p.setCanceledOnTouchOutside(false);
                    p.setMessage(target.getString(R.string.savingContact));
                    progress = new WeakReference<HtcProgressDialog>(p);
                    
                    target.showSaveToSimContactProgress(progress);
                }
            }

            @Override
            protected Integer doInBackground(HtcViewContactDetailFragment target,
                                             SaveToSIMDataPackage... params) {
                    int successCount = 0;
                    int result = 0;
                    SaveToSIMDataPackage dataPackage = params[0];
                    ArrayList<String> phones = dataPackage.phones;
                    ArrayList<String> labels = dataPackage.labels;
                    ArrayList<String> emails = dataPackage.emails;
                    int phoneCount = phones.size();
                    int labelCount = labels != null ? labels.size() : 0;
                    int emailCount = emails == null ? 0 : emails.size();
                    int remainPhoneCount = phoneCount;
                    int remainEmailCount = emailCount;
                    int processPhoneCount = 0;
                    int processEmailCount = 0;
                    boolean moreEmail = false;
                    boolean notifyEntityExistE = false;

                    // One save per pass, pairing phone i with email i. Example: two phones and
                    // three emails make three saves, and the third reuses the first phone with the
                    // third email. With supportSIMSaveWithoutPhoneNumber and no phones, the empty
                    // number stands in.
                    while (remainPhoneCount > 0 || remainEmailCount > 0) {
                        String label = null;
                        String email = "";
                        if (remainPhoneCount <= 0) {// phone count less than
                            // email
                            processPhoneCount = 0;
                            moreEmail = true;
                        }
                        String phoneNum = phones.get(processPhoneCount);
                        if (processPhoneCount < labelCount) {
                            label = labels.get(processPhoneCount);
                        }
                        // After SAVE_TO_SIM_RESULT_CODE_EMAIL_FULL, the remaining phones are saved
                        // with an empty email.
                        if (!target.mNoFreeSIMEmailFields && remainEmailCount > 0
                                && processEmailCount < emailCount) {
                            email = emails.get(processEmailCount);
                            processEmailCount++;
                        }
                         processPhoneCount++;
                        result = target.saveToSim(phoneNum, "", "", email, label, moreEmail, mPhoneType);
                        remainPhoneCount--;
                        remainEmailCount--;
                        // An EXISTED result stays pending until a full SIM or SIM error clears it.
                        if (result == SAVE_TO_SIM_RESULT_CODE_OK) {
                            successCount++;
                        } else if (result == SAVE_TO_SIM_RESULT_CODE_EMAIL_FULL) {
                            target.mNoFreeSIMEmailFields = true;
                        }  else if (result == SAVE_TO_SIM_RESULT_CODE_EXISTED) {
                            if (!notifyEntityExistE) {
                                notifyEntityExistE = true;
                            }
                        } else if(result == SAVE_TO_SIM_RESULT_CODE_SIM_FULL){
                            if(notifyEntityExistE){
                               notifyEntityExistE = false;
                            }
                            break;
                        }
                        else if(result == SAVE_TO_SIM_RESULT_CODE_SIM_ERROR){
                            if(notifyEntityExistE){
                               notifyEntityExistE = false;
                            }
                        }
                    }
                    // A pending SAVE_TO_SIM_RESULT_CODE_EXISTED overrides the last pass's result,
                    // so the caller sees it even if later saves succeeded.
                    if (notifyEntityExistE) {
                        result = SAVE_TO_SIM_RESULT_CODE_EXISTED;
                    }

                // The count is stored on the task for onPostExecute, which runs after this
                // returns.
                this.successCount = successCount;
                return result;
            }
        }
}
