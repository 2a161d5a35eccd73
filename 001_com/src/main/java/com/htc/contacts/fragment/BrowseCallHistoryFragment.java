package com.htc.contacts.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;

import com.htc.contacts.BackgroundWorkerHandler;
import com.htc.contacts.StatusPhotoManager;
import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.util.TimeUtils;
import com.htc.contactssub.R;
import com.htc.eab.sippresenceservice.service.IRCSCallback;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryCallback;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryService;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.ActionBarDropDown;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarSearch;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.ListPopupWindow;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class BrowseCallHistoryFragment extends BaseListFragment implements View.OnCreateContextMenuListener {

    /**
     * Holds the fragment weakly so that registering with the activity does not keep a destroyed
     * fragment alive. If created with a null fragment, the reference stays null.
     */
    private static class CallHistoryFragmentOnBackKeyPressListener implements BaseMainActivity.OnBackKeyPressListener {
        WeakReference<BrowseCallHistoryFragment> fragmentRef;

        public CallHistoryFragmentOnBackKeyPressListener(BrowseCallHistoryFragment fragment)
        { 
            if(fragment != null){
                fragmentRef = new WeakReference<BrowseCallHistoryFragment>(fragment);
            }
        }
        @Override
        public boolean onBackKeyPress()
        {
            BrowseCallHistoryFragment f = null;
            if(fragmentRef != null){
                f = fragmentRef.get();
            }
            // Returns false when the fragment is gone or cannot take focus, so the back key falls
            // through to the activity's default handling.
            return f != null && f.canRequestFocus() ? f.onKeyPressBack() : false;
        }
    };
    /**
     * Pairs a filter kind with its label. toString returns only the title, so anything that
     * renders this object as a string shows the label.
     */
    private static class FilterType {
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
    };
    /**
     * Weak reference for the same reason as the back key listener. Calls are dropped once the
     * fragment is collected or before its list exists.
     */
    public static class ListViewOverScrollMode implements ListViewOverScrollModeInterface {
        WeakReference<BrowseCallHistoryFragment> mTarget;
        public ListViewOverScrollMode(BrowseCallHistoryFragment target) {
            mTarget = new WeakReference<BrowseCallHistoryFragment>(target);
        }
        
        public void setOverScrollMode(int arg0) {
            BrowseCallHistoryFragment target = mTarget.get();
            if (target != null && target.mList != null) {
                target.mList.setOverScrollMode(arg0);
            }
        }
    };
    /**
     * Static state is shared by every instance of this fragment in the process, so a value set by
     * one instance is seen by the next one created.
     */
    private static boolean isVoicemailStateActive = false;
    private static boolean hasVoicemails = false;
    private static final String CNAME = "cname";
    private static final String TOUCHPAL_ESTATE = "TouchPal_Estate";
    private static final String TOUCHPAL_HARASSMENT = "TouchPal_Harassment";
    private static final String TOUCHPAL_FRAUD = "TouchPal_Fraud";
    private static final String TOUCHPAL_SALES = "TouchPal_Sales";
    private static final String TOUCHPAL_DESCRIPTION = "TouchPal_Description";
    private static final String TOUCHPAL_DELIVERY = "TouchPal_Delivery";
    private static boolean mIsVideoCallProvisioned = true;

    /**
     * Refreshes the cached date and time strings. Posting it again with the one second delay below
     * batches bursts of time or date changes into a single refresh.
     */
    private static final int UPDATE_DATE_TIME_CACHE = 8866;
    private static final int UPDATE_DATE_TIME_CACHE_DELAY_TIME = 1000;
    /**
     * Handler message codes. The 2xx range and the 43xx range (4352 to 4354) must not overlap with
     * other "what" values handled by the same Handler.
     */
    private static final int MSG_QUERY_NO_VALID_PHONENUMBER = 200;
    private static final int MSG_QUERY_CALL_GET_FUNC_FAIL = 201;
    private static final int MSG_QUERY_PARTIAL_NUMBER_LOST = 202;
    private static final int MSG_QUERY_PARTIAL_NUMBER_FAIL = 203;
    private static final int MSG_QUERY_CAP_AVAIL_UPDATE_COMPLETED = 210;
    private static final int MSG_QUERY_VEDIOCALL_SUPPORT = 211;
    private static final int MSG_QUERY_VEDIOCALL_NOT_SUPPORT = 212;

    /**
     * PERSON_ID, NAME, PHONE_TYPE, LABEL and MATCHED_NUMBER reuse positions 0 to 4 with different
     * meanings from the call log columns that follow. They index a different cursor layout and
     * must not be mixed with the call log indices.
     */
    protected static final int ID_COLUMN_INDEX = 0;
    static final int PERSON_ID_COLUMN_INDEX = 0;
    static final int PHONE_TYPE_COLUMN_INDEX = 2;
    static final int LABEL_COLUMN_INDEX = 3;
    static final int MATCHED_NUMBER_COLUMN_INDEX = 4;
    static final int NAME_COLUMN_INDEX = 1;
    private static final int NUMBER_COLUMN_INDEX = 1;
    private static final int NUMBER_PRESENTATION_COLUMN_INDEX = 2;
    private static final int DATE_COLUMN_INDEX = 3;
    private static final int DURATION_COLUMN_INDEX = 4;
    private static final int CALL_TYPE_COLUMN_INDEX = 5;
    private static final int CALLER_NAME_COLUMN_INDEX = 6;
    private static final int CALLER_NUMBERTYPE_COLUMN_INDEX = 7;
    private static final int CALLER_NUMBERLABEL_COLUMN_INDEX = 8;
    private static final int RAW_CONTACT_ID_COLUMN_INDEX = 9;
    /**
     * Position 10 holds "phone_type" and position 19 holds "callType" in the projection. Those are
     * the columns read through CALLER_NETWORK_TYPE and BEARER_COLUMN_INDEX.
     */
    private static final int CALLER_NETWORK_TYPE = 10;
    private static final int PHOTO_COLUMN_INDEX = 11;
    private static final int DISPLAY_NAME_COLUMN_INDEX = 12;
    private static final int ACCOUNT_TYPE_COLUMN_INDEX = 13;
    private static final int DATA_SET_COLUMN_INDEX = 14;
    private static final int CONTACT_ID_COLUMN_INDEX = 15;
    private static final int CONTACT_LOOKUP_COLUMN_INDEX = 16;
    private static final int CONTACT_SENDTOVOICEMAIL_INDEX = 17;
    private static final int CONTACT_VIP_INDEX = 18;
    private static final int BEARER_COLUMN_INDEX = 19;
    private static final int CNAME_COLUMN_INDEX = 20;
    private static final int RES_PACKAGE_INDEX = 21;
    private static final int RES_LABEL_INDEX = 22;
    private static final int RES_ICON_INDEX = 23;
    private static final int DATA_ID_INDEX = 24;
    private static final int VOICEMAIL_URI = 25;
    private static final int VOICEMAIL_READ = 26;
    private static final int CITY_ID_INDEX = 27;
    private static final int FEATURES_INDEX = 28;
    private static final int CACHED_PHOTO_URI_INDEX = 29;
    /**
     * Out of range for CALL_LOG_PROJECTION, which has 30 columns (0 to 29). Only read this on a
     * cursor from CALL_LOG_PROJECTION_WITH_SDN.
     */
    private static final int ACCOUNT_NAME_INDEX = 30;

    public static final String ALLOW_VOICEMAILS_PARAM_KEY = "allow_voicemails";

    /**
     * Filter kinds shown in the call type drop-down. 0 means no filtering, and 1 to 9 select one
     * category each. These values are stored in FilterType.kind.
     */
    private static final int CALL_LOG_INCOMING = 1;
    private static final int CALL_LOG_OUTGOING = 2;
    private static final int CALL_LOG_MISSED = 3;
    private static final int CALL_LOG_RECENT = 4;
    private static final int CALL_LOG_VVM = 5;
    private static final int CALL_LOG_SIM_SLOT1 = 6;
    private static final int CALL_LOG_SIM_SLOT2 = 7;
    private static final int CALL_LOG_VOICE = 8;
    private static final int CALL_LOG_VIDEO = 9;
    private static final int CALL_LOG_ALL = 0;

    /**
     * Static, so these source flags persist across fragment instances until explicitly reset.
     */
    private static boolean mIsFromBlockCallDelete = false;
    private static boolean misFromBlockCallView = false;
    private static boolean mIsFromCallLogDelete = false;

    private ActionBarExt mActionBar;
    private static final String TAG = "BrowseCallHistoryFragment";
    private BackgroundWorkerHandler mWorkerHandler;
    private BackgroundColorSpan BACKGROUND_SPAN;
    private ForegroundColorSpan FOREGROUND_SPAN;
    private int FOREGROUND_SPAN_COLOR;
    private int BACKGROUND_SPAN_COLOR;
    private ActionBarSearch mActionBarSearch;
    private ActionBarDropDown mActionBarDropDown;
    private FilterType[] mCallTypeArray;
    private String mPrivateNumber;
    private String mCountryIso;
    private String mSubsim;
    private int mCallLogInfoIndex = -1;
    private int mFontSize = -1;
    private int mDualMode = 0;
    private Handler mUiHandler;
    /**
     * Month/day pattern with no year. mTimeFormat is separate because it depends on the 12 or 24
     * hour setting tracked by mIs24HourFormat.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM/dd");
    private SimpleDateFormat mTimeFormat;

    private Drawable mDrawableIncoming;
    private Drawable mDrawableOutgoing;
    private Drawable mDrawableMissed;
    private Drawable mDrawableAddIcon;
    private Drawable mDrawableWork;
    private Drawable mDrawableVoiceMail;
    private Drawable mDrawableHDVoiceCall;
    private Drawable mDrawableVideoCall;
    private Drawable mDrawableDefaultPhoto;
    private Drawable mDrawableDefaultPhotoSim;

    private FloatingActionButton mFABsearch;

    private Configuration mConfig;
    private ContentResolver mContentResolver;

    private boolean mIs24HourFormat;
    private boolean mIsCurrent24HourFormat;
    private boolean mIsPenddingTimeChange;
    private boolean mIsPenddingDateChange;

    private String mVoiceMailNumberMain;

    private String mVoiceMailNumberSlot2;
    private HashMap<Integer, String> mLabelCacheMap;
    private ListPopupWindow mListPopupWindow;
    private String mVoiceMail;
    private String mUnknownNumber;
    private String mPayPhone;

    /**
     * Each *_COLUMN_INDEX constant below is a position in this array: "_id" is 0, "number" is 1,
     * "photo_uri" is 29. Reordering or inserting entries silently breaks every cursor read that
     * uses those constants.
     */
    protected static final String[] CALL_LOG_PROJECTION = {
        "_id",
        "number",
        "presentation",
        "date",
        "duration",
        "type",
        "name",
        "numbertype",
        "numberlabel",
        "raw_contact_id",
        "phone_type",
        "photo_id",
        "display_name",
        "account_type",
        "data_set",
        "contact_id",
        "lookup",
        "send_to_voicemail",
        "vip",
        "callType",
        "cname",
        "package_name",
        "package_label_res",
        "package_icon_res",
        "data_id",
        "voicemail_uri",
        "is_read",
        "city_id",
        "features",
        "photo_uri",
    };

    /**
     * Same column order as CALL_LOG_PROJECTION plus a trailing "ext_account_name", so
     * ACCOUNT_NAME_INDEX (30) is only valid on cursors built from this projection. Any column
     * added to one array must be added at the same position in the other, or every index after it
     * shifts.
     */
    protected static final String[] CALL_LOG_PROJECTION_WITH_SDN = {
        "_id",
        "number",
        "presentation",
        "date",
        "duration",
        "type",
        "name",
        "numbertype",
        "numberlabel",
        "raw_contact_id",
        "phone_type",
        "photo_id",
        "display_name",
        "account_type",
        "data_set",
        "contact_id",
        "lookup",
        "send_to_voicemail",
        "vip",
        "callType",
        "cname",
        "package_name",
        "package_label_res",
        "package_icon_res",
        "data_id",
        "voicemail_uri",
        "is_read",
        "city_id",
        "features",
        "photo_uri",
        "ext_account_name",
    };

    // For CMCC multi prefix number view
    private static ArrayList<String> mCMCCMultiPrefixNumberMap = new ArrayList<String>();
    private static HashMap<Long, String> mCMCCGroupNameMap = new HashMap<Long, String>();
    private boolean mIsFromCMCCGroupCallLog = false;

    /**
     * Request code used to match the result returned from the screen that enables video calling.
     */
    private static final int ACTIVITY_REQUEST_ENABLING_VT = 0x200001;

    /**
     * Menu ids share one space starting after this base, and each must stay distinct, since menu
     * handling tells items apart only by id. They are not in numeric order: MENU_HELP is 1670 and
     * MENU_ADD_AS_BLACKLIST is 1664. The rest continue further down, up to 1680, so check both
     * blocks before picking a new value.
     */
    private static final int COMMON_MENU_BASE                  = 1657;
    private static final int MENU_ITEM_DELETE                  = 1658;
    private static final int MENU_ITEM_DELETE_ALL              = 1659;
    private static final int MENU_ITEM_VIEW_CONTACT            = 1660;
    private static final int MENU_ITEM_VIEW                    = 1661;
    private static final int MENU_ITEM_EDIT_NUMBER_BEFORE_CALL = 1662;
    private static final int MENU_ITEM_VIEW_DETAIL_CALL_HISTORY = 1663;
    private static final int MENU_ITEM_COPY_NUMBER             = 1666;
    private static final int MENU_ITEM_IP_DIAL                 = 1668;
    private static final int MENU_ITEM_DELETE_CALL_HISTORY     = 1669;
    private static final int MENU_ADD_AS_PRIVATE               = 1676;
    private static final int MENU_HELP                         = 1670;
    private static final int MENU_ADD_AS_BLACKLIST             = 1664;

    MenuItem mDeleteItem = null;
    MenuItem mViewItem = null;

    public boolean mIsDirty = true;
    protected boolean mIsDeleteAction = false;

    private boolean mIsRTL = false;

    private CallHistoryFragmentOnBackKeyPressListener mCallHistoryFragmentOnBackKeyPressListener = null;
    private ListViewOverScrollMode mListViewOverScrollMode = null;

    private final int mAddContactTag = R.id.add_contact_tag;
    private final int mAddToGroupTag = R.id.add_to_group;
    private final int mShowGroupDetailTag = R.id.show_voice_party_detail_group;

    /**
     * Keyed by timestamp. The size is bounded by DATE_TIME_CACHE_MAX_SIZE, and
     * DATE_TIME_CACHE_DIFF_SIZE controls how much is trimmed at once.
     */
    private HashMap<Long, TimeUtils.DateTimeCache> mDateTimeCacheHashMap = new HashMap<Long, TimeUtils.DateTimeCache>();
    private final int DATE_TIME_CACHE_MAX_SIZE;
    private final int DATE_TIME_CACHE_DIFF_SIZE;
    private boolean toAppendEmptyItemToListView;
    private long tempAdapterCount;

    private String[] mEmergencyNumbers;
    private String mEmergencyDispalyName;
    /**
     * Volatile because it is read from worker and callback threads to stop work after the fragment
     * is destroyed.
     */
    public volatile boolean mIsDestroy = false;

    /**
     * Boxed Booleans, so each can also be null, which is distinct from false. Unboxing one that is
     * still null throws.
     */
    private Boolean mEnableNumberNameforCellSouth;
    private Boolean mCustomizeNumberNameforACG;
    private Boolean mIsChina;
    private Boolean mIsATTNameIDEnable;
    private Boolean mIsSprintNameIDEnable;

    private Boolean mIsCityIdInfoEnabled;
    private Boolean mIsCmccSku;
    private Boolean mIsChinaSense;
    private Boolean mIsSupportTouchPal;
    private Boolean mIsSupportTouchPalForTagCallLog;

    private int mCityIdWidth;

    public static final class ConCallInfo {
        public String number;
        public String name;
        public long photoId;
        public long personId;
        public long rawcontactId;
        public String photoUri;
        public String accountType;
    };

    private static final int SIPCALLBACK_RESULT_FAILED = 0;
    private static final int SIPCALLBACK_RESULT_SUCCESS = 1;
    /**
     * Tokens tell apart which async query finished. Values 53 to 57 must stay unique across QUERY,
     * UPDATE, VVM and CMCC group queries.
     */
    protected static final int QUERY_TOKEN = 53;
    private static final int UPDATE_TOKEN = 54;
    private static final int QUERY_HAS_VVM_TOKEN = 55;
    private static final int QUERY_VVM_ACTIVE_TOKEN = 56;
    private static final int QUERY_CMCC_GROUP = 57;
    private static final String KEY_ID = "id";
    /**
     * Continues the menu id range above. New ids must not collide with 1658 to 1680 already used
     * in either block.
     */
    private static final int MENU_ADD_TO_CONTACT               = 1665;
    private static final int MENU_ITEM_DIAL_VT                 = 1667;
    private static final int MENU_CHINA_SENSE_TOUCHPAL_CANCEL_TAG = 1678;
    private static final int MENU_CHINA_SENSE_TOUCHPAL_REDO_TAG = 1679;
    private static final int MENU_CHANGE_FONT_SIZE             = 1671;
    private static final int MENU_ITEM_SEND_SMS                = 1672;
    private static final int MENU_ITEM_EDIT_NUMBERR_B4_CALL    = 1673;
    private static final int MENU_ITEM_DELETE_THIS_CONTACT     = 1674;
    private static final int MENU_ADD_AS_VIP                   = 1675;
    private static final int MENU_ADD_NUMBER_TO_CALL           = 1677;
    private static final int MENU_ADD_TO_GROUP                 = 1680;

    private static final int AVAILABILITY_TIMEOUT = 500;
    private static final int MSG_VOLTE_AVAILABILITY_TIMEOUT = 4352;
    private static final int MSG_CABILITY_ENSURE_PROGRESS = 4353;
    private static final int MSG_VOLTE_SHOW_UNAVAILABLE_DLG = 4354;

    private boolean mIsGoingDialOut;
    private boolean mIsGoingPressDial;
    private Intent mGoingDialIntent;

    protected QueryHandler mQueryHandler;
    protected RecentCallsAdapter mCallsAdapter;

    private String mFilterString;
    private boolean isIMEShown;

    protected int mCallLogType;

    protected StatusPhotoManager mStatusPhotoManager;

    private Dialog mSaveToCotnactDialog;
    private Dialog mSaveToGroupDialog;
    private TextWatcher mSearchCallLogWatch;
    boolean mIsEnableBackArrow = false;
    protected boolean mEnterEmergencyMode = false;

    protected HashMap<Long, ArrayList<ConCallInfo>> mConCallInfoMap;

    private ContentObserver mContactChangeObserver;
    private ContentObserver mCallLogChangeObserver;

    BroadcastReceiver mHTCIMEReceiver;
    BroadcastReceiver mIntentReceiver;
    BroadcastReceiver mIntentReceiverForDateFormatChange;
    BroadcastReceiver mIntentReceiverForDateChange;
    BroadcastReceiver mIntentReceiverForLocaleChange;
    BroadcastReceiver mIntentReceiverForTimeZoneChange;
    BroadcastReceiver mIntentReceiverForEmergencyMode;

    View.OnClickListener mAddContactListener;
    View.OnClickListener mAddToGroupListener;
    protected ArrayList<Integer> mRemovedIndexList;
    protected View.OnClickListener mSearchCallLogListener;
    protected View.OnClickListener mDropDownListener;
    protected boolean mIsDelAnimation;
    HtcListView.DeleteAnimationListener mDelAnimationListener;

    private ISipPresenceQueryService mService;
    long queryDelayTime;
    final String EXTRA_CAHCE_NUMBER;
    final String EXTRA_CAHCE_IMS_CALL_ADDRESS;
    private Handler mVolteHandler;
    IRCSCallback mRCSCallback;
    ISipPresenceQueryCallback mVoLTECallBack;
    private ServiceConnection mConnection;
    HtcProgressDialog mVideoCallWaitingDialog;
    int mVolTE_query_result;

    /**
     * Set when a VoLTE query is requested before the presence service is bound, so the query can
     * be sent once the connection is established.
     */
    boolean mVoLTE_send_query_after_service_connected = false;
    private boolean mVoiceCommandActivated = false;

    private Boolean IsReplaceN11NumberName;
    private Boolean mhasWhitePackageNameID;
    private Boolean mIsKDDI;

    private Boolean mIsSupportImsVice;
    private Boolean mIsVoLTEenable;
}
