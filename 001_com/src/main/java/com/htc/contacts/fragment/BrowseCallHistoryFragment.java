/*
 * Shows the device call log as a list tab with filtering, search, grouping and per-row actions.
 * startQuery builds a URI and selection from mCallLogType and the one-shot mode flags, and sends
 * them to QueryHandler. The result cursor goes to RecentCallsAdapter, which groups rows, adds date
 * headers and binds each row; a background worker looks up contacts for unknown numbers. Broadcast
 * receivers refresh cached date strings, and content observers set mIsDirty so the next resume
 * requeries. Row taps and context menu items start calls, open contact cards, block, delete or
 * group numbers, and a presence service decides whether a tapped row dials a video call.
 */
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
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import com.htc.contacts.cmcc_volte_rcs.HtcViewConCallListActivity;
import com.htc.contacts.fragment.base.BaseCarouselFragment;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DialUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.eab.sippresenceservice.service.RCSCapability;
import android.content.ActivityNotFoundException;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.TouchDelegate;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.htc.contacts.util.CallLogUtils;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.FeatureUtil;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcAutoCompleteTextView;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineStamp;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewTreeObserver;
import com.htc.contacts.model.BrowseLayerCarouselInterface;
import com.htc.contacts.util.AndroidUndocumentedAPIs;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.DialerAppPackageUtils;
import com.htc.contacts.util.HtcTelephonyUtils;
import com.htc.contacts.util.PhoneUtils;
import com.htc.lib1.cc.view.viewpager.HtcPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcTabFragmentPagerAdapter;
import com.htc.lib1.cc.view.viewpager.HtcViewPager;
import java.util.concurrent.CopyOnWriteArrayList;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.AdapterView;
import com.htc.contacts.util.BlacklistUtil;
import com.htc.contacts.util.HTCDataMimetypeUtil;
import com.htc.contactslib.provider.ExtCallLog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.widget.EditText;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.util.IpDialUtils;
import com.htc.contacts.util.TouchPalService;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcRimButton;
import android.content.IntentFilter;
import com.htc.contacts.cmcc_volte_rcs.StartVoicePartyActivity;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import com.htc.contacts.util.HtcNonPublicAPIs;
import com.htc.contacts.util.RCSeUtils;
import com.htc.contacts.widget.HtcListItem2LineStampIcon;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib3.phonecontacts.telephony.HtcCdmaModifier;
import android.content.AsyncQueryHandler;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.QuickContactBadge;
import android.widget.SectionIndexer;
import com.htc.contacts.ContactPhotoManager;
import com.htc.contacts.PeopleApp;
import com.htc.contacts.ecid.EcidContact;
import com.htc.contacts.volte.VTCapabilityQueryer;
import com.htc.contacts.widget.DateIndexer;
import com.htc.contacts.widget.HtcGroupingListAdapter;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactslib.util.GetObjectInterface;
import java.util.Locale;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import com.htc.contacts.widget.HtcListItem2LineTextIcon;
import com.htc.contacts.widget.HtcListItemBuilder;
import java.util.LinkedList;
import com.htc.contacts.quickcontact.JsonCreatorAndParser;
import android.provider.CallLog.Calls;
import android.widget.ImageView;
import com.htc.contacts.util.KDDIStatusUtil;
import com.htc.contacts.util.PhotoUtils;
import com.htc.contacts.util.VoicePartyFeatureUtil;
import android.text.Editable;
import android.text.format.DateFormat;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import com.htc.contacts.cmcc_volte_rcs.SavingGroupService;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.contacts.widget.HtcListItem2LineTextCount;
import com.htc.lib1.cc.widget.HtcDeleteButton;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;
/**
 * mAppContext, mIMEUtils, mIsForegroundActivity, DEBUG, manageDialog and the action bar helpers
 * are not declared in this class, so they come from BaseListFragment or its supertypes.
 */
public class BrowseCallHistoryFragment extends BaseListFragment implements View.OnCreateContextMenuListener {

    /**
     * Registered with BaseMainActivity in onActivityCreated and removed in onDestroyView. It holds
     * the fragment through a WeakReference so that this registration alone cannot keep a destroyed
     * fragment reachable.
     */
    private static class CallHistoryFragmentOnBackKeyPressListener implements BaseMainActivity.OnBackKeyPressListener {
        WeakReference<BrowseCallHistoryFragment> fragmentRef;

        public CallHistoryFragmentOnBackKeyPressListener(BrowseCallHistoryFragment fragment)
        { 
            // A null fragment leaves fragmentRef null, and onBackKeyPress then returns false so
            // the activity handles the key itself.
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
            // The key goes to the fragment only while canRequestFocus holds (foreground, shown,
            // added, not destroyed or removing). onKeyPressBack consumes it only to leave search
            // mode, so in every other state the key is passed on.
            return f != null && f.canRequestFocus() ? f.onKeyPressBack() : false;
        }
    };
    /**
     * One entry of the call type drop-down: kind is the value later stored in mCallLogType, and
     * title is the text shown in the list.
     */
    private static class FilterType {
        public FilterType(int k, String t) {
            kind = k;
            title = t;
        }
        @Override
        public String toString() {
            // ArrayAdapter renders each item with toString, so the popup list shows the title.
            return title;
        }

        int kind;
        String title;
    };
    /**
     * Handed to a BrowseLayerCarouselInterface parent in onActivityCreated, so the parent can
     * change this list's over-scroll mode. The weak reference makes the call a no-op once the
     * fragment or its list is gone.
     */
    public static class ListViewOverScrollMode implements ListViewOverScrollModeInterface {
        WeakReference<BrowseCallHistoryFragment> mTarget;
        public ListViewOverScrollMode(BrowseCallHistoryFragment target) {
            mTarget = new WeakReference<BrowseCallHistoryFragment>(target);
        }
        
        public void setOverScrollMode(int overScrollMode) {
            BrowseCallHistoryFragment target = mTarget.get();
            if (target != null && target.mList != null) {
                target.mList.setOverScrollMode(overScrollMode);
            }
        }
    };
    /**
     * Both flags are static, so every instance shares them; QueryHandler writes them from the
     * QUERY_VVM_ACTIVE_TOKEN and QUERY_HAS_VVM_TOKEN results.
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
    /**
     * Static cache of the provisioning answer, starting true. onServiceConnected refreshes it, and
     * isVideoCallProvisioned falls back to it while no service is connected.
     */
    private static boolean mIsVideoCallProvisioned = true;

    /**
     * What code and delay for the message QueryHandler posts to mUiHandler after a main query:
     * 1000 ms after the newest result, the date and time strings are cached for its cursor.
     */
    private static final int UPDATE_DATE_TIME_CACHE = 8866;
    private static final int UPDATE_DATE_TIME_CACHE_DELAY_TIME = 1000;
    private static final int MSG_QUERY_NO_VALID_PHONENUMBER = 200;
    private static final int MSG_QUERY_CALL_GET_FUNC_FAIL = 201;
    private static final int MSG_QUERY_PARTIAL_NUMBER_LOST = 202;
    private static final int MSG_QUERY_PARTIAL_NUMBER_FAIL = 203;
    private static final int MSG_QUERY_CAP_AVAIL_UPDATE_COMPLETED = 210;
    private static final int MSG_QUERY_VEDIOCALL_SUPPORT = 211;
    private static final int MSG_QUERY_VEDIOCALL_NOT_SUPPORT = 212;

    protected static final int ID_COLUMN_INDEX = 0;
    static final int PERSON_ID_COLUMN_INDEX = 0;
    static final int PHONE_TYPE_COLUMN_INDEX = 2;
    static final int LABEL_COLUMN_INDEX = 3;
    static final int MATCHED_NUMBER_COLUMN_INDEX = 4;
    static final int NAME_COLUMN_INDEX = 1;
    /**
     * From here to ACCOUNT_NAME_INDEX the indexes follow CALL_LOG_PROJECTION in order: for example
     * 1 is "number", 5 is "type", 10 is "phone_type" and 19 is "callType". Reordering the
     * projection means renumbering these constants.
     */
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
     * Index 10 reads the "phone_type" column, which the code uses as the SIM slot of the call; -1
     * is turned into slot 0 in bindView.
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
    /**
     * Index 19 is the "callType" column, which holds the bearer: the code treats 2 as a video call
     * and 3 as HD voice, while CALL_TYPE_COLUMN_INDEX (5) holds incoming, outgoing or missed.
     */
    private static final int BEARER_COLUMN_INDEX = 19;
    private static final int CNAME_COLUMN_INDEX = 20;
    private static final int RES_PACKAGE_INDEX = 21;
    /**
     * Index 22 is read as a string for mResLabel and, in bindView, as an int for
     * mCallLogExtraInfo.
     */
    private static final int RES_LABEL_INDEX = 22;
    private static final int RES_ICON_INDEX = 23;
    private static final int DATA_ID_INDEX = 24;
    /**
     * Index 25 is "voicemail_uri". For type 1000 rows the code reads it as a ';'-separated list of
     * contact group ids instead of a URI.
     */
    private static final int VOICEMAIL_URI = 25;
    private static final int VOICEMAIL_READ = 26;
    private static final int CITY_ID_INDEX = 27;
    private static final int FEATURES_INDEX = 28;
    private static final int CACHED_PHOTO_URI_INDEX = 29;
    /**
     * Index 30 exists only in CALL_LOG_PROJECTION_WITH_SDN, so it may be read only when
     * Constants.isSIMExtraDialNumberEnabled picked that projection.
     */
    private static final int ACCOUNT_NAME_INDEX = 30;

    public static final String ALLOW_VOICEMAILS_PARAM_KEY = "allow_voicemails";

    /**
     * Filter kinds stored in mCallLogType and in the "call_log_type" preference. Values 1, 2 and 3
     * equal the platform's CallLog.Calls INCOMING_TYPE, OUTGOING_TYPE and MISSED_TYPE, which
     * doDeleteAll relies on when it compares them.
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
     * Set through isFromBlockCallDelete, isFromCallLogDelete and isFromBlockCallView. Being
     * static, they affect every instance, and the static QueryHandler and the adapter read them
     * directly. onTabChangedResume clears them again after startQuery has used them.
     */
    private static boolean mIsFromBlockCallDelete = false;
    private static boolean misFromBlockCallView = false;
    private static boolean mIsFromCallLogDelete = false;

    private ActionBarExt mActionBar;
    private static final String TAG = "BrowseCallHistoryFragment";
    private BackgroundWorkerHandler mWorkerHandler;
    /**
     * Highlight spans built by initSpanColor. updateNameString passes them to the name marker, and
     * marks the number only when both spans exist.
     */
    private BackgroundColorSpan BACKGROUND_SPAN;
    private ForegroundColorSpan FOREGROUND_SPAN;
    private int FOREGROUND_SPAN_COLOR;
    private int BACKGROUND_SPAN_COLOR;
    private ActionBarSearch mActionBarSearch;
    private ActionBarDropDown mActionBarDropDown;
    private FilterType[] mCallTypeArray;
    private String mPrivateNumber;
    /**
     * Set by updateCountIso on a locale change and on each main query result;
     * getFormatNumberString only logs when it is null.
     */
    private String mCountryIso = null;
    private String mSubsim;
    private int mCallLogInfoIndex = -1;
    private int mFontSize = -1;
    /**
     * 0 on single-SIM devices, 1 when Constants.isUimSimDevice reports true, 2 on other dual-SIM
     * devices; onTabChangedResume sets it on each resume.
     */
    private int mDualMode = 0;
    /**
     * Created on the thread that builds the fragment, so handleMessage runs on the UI thread even
     * though QueryHandler posts to it.
     */
    private Handler mUiHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // call log entries loaded: cache their date/time strings
                case UPDATE_DATE_TIME_CACHE:
                // The cursor comes from the message, which was queued up to 1000 ms earlier;
                // cacheTimeDateString returns at once if that cursor was closed in the meantime.
                if( mCallsAdapter != null )
                {
                    Cursor cursor = (Cursor)msg.obj;
                    mCallsAdapter.cacheTimeDateString(cursor);
                }
                    break;
                default :
                    break;
            }

        }
    };
    /**
     * Month/day pattern, for example "03/07" for 7 March.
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

    /**
     * Voicemail numbers of the main slot and of slot 2, read by
     * getVoiceMailNumberByNetworkSlotType. A change sets mIsDirty, so the rows whose names depend
     * on the voicemail match get rebuilt.
     */
    private String mVoiceMailNumberMain;

    private String mVoiceMailNumberSlot2;
    /**
     * Number type labels from CallLogUtils.getCacheLabelsByType, used to prefix numbers such as
     * "Mobile: ..." in bindView; cleared in onDestroyView.
     */
    private HashMap<Integer, String> mLabelCacheMap;
    /**
     * The call type popup, created once in setActionBar and reused; onShow gives it a new adapter
     * before each opening.
     */
    private ListPopupWindow mListPopupWindow;
    /**
     * Display strings loaded in initResource; mUnknownNumber is wrapped in parentheses, and
     * getUnknownNumberName compares names against it.
     */
    private String mVoiceMail;
    private String mUnknownNumber;
    private String mPayPhone;

    /**
     * Column order must match the *_COLUMN_INDEX constants above, 30 columns from "_id" (0) to
     * "photo_uri" (29).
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
     * Same columns as CALL_LOG_PROJECTION plus "ext_account_name" at index 30
     * (ACCOUNT_NAME_INDEX), used by the context menu to recognise SIM service and fixed dialing
     * numbers.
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
    /**
     * Contact group id to title, filled from the QUERY_CMCC_GROUP result and read when binding
     * type 1000 rows whose voicemail_uri lists group ids. An id seen again overwrites its title.
     */
    private static HashMap<Long, String> mCMCCGroupNameMap = new HashMap<Long, String>();
    /**
     * Set by setFromCMCCGroupCallLog; while true, type 1000 rows are bound and tapped like
     * ordinary calls and the delete, view and block items are hidden.
     */
    private boolean mIsFromCMCCGroupCallLog = false;

    private static final int ACTIVITY_REQUEST_ENABLING_VT = 0x200001;

    /**
     * onContextItemSelected accepts item ids from 1657 to 1757, and every MENU_* id here (1658 to
     * 1680) falls in that range; ids outside it are refused as coming from another fragment.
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

    /**
     * Created in onCreateOptionsMenu; onPrepareOptionsMenu shows it only while the list has rows.
     */
    MenuItem mDeleteItem = null;
    MenuItem mViewItem = null;

    /**
     * Starts true so the first onTabChangedResume queries. Observers, voicemail number changes and
     * doFilter set it; a requery while the tab is in front clears it.
     */
    public boolean mIsDirty = true;
    /**
     * Set after a single-row delete so the next main query result keeps the scroll position
     * instead of jumping to the top; that result clears it.
     */
    protected boolean mIsDeleteAction = false;

    /**
     * Recomputed on resume and on locale change. In RTL a group's count goes into the number text,
     * and numbers next to RTL labels are wrapped as LTR.
     */
    private boolean mIsRTL = false;

    private CallHistoryFragmentOnBackKeyPressListener mCallHistoryFragmentOnBackKeyPressListener = null;
    private ListViewOverScrollMode mListViewOverScrollMode = null;

    /**
     * View tag keys on each row's badge: the first holds an AddContactTag for unknown numbers, the
     * other two hold a voice party row's call date as a Long.
     */
    private final int mAddContactTag = R.id.add_contact_tag;
    private final int mAddToGroupTag = R.id.add_to_group;
    private final int mShowGroupDetailTag = R.id.show_voice_party_detail_group;

    /**
     * Call date in ms mapped to its date and time strings. cacheTimeDateString fills it;
     * getDateString and getTimeString use it and format directly on a miss.
     */
    private HashMap<Long, TimeUtils.DateTimeCache> mDateTimeCacheHashMap = new HashMap<Long, TimeUtils.DateTimeCache>();
    /**
     * The date cache is dropped when it exceeds 550 entries or when its size differs from the
     * cursor row count by more than 50.
     */
    private final int DATE_TIME_CACHE_MAX_SIZE = 550;
    private final int DATE_TIME_CACHE_DIFF_SIZE = 50;
    /**
     * When true, the adapter appends one blank disabled row after the last call.
     */
    private boolean toAppendEmptyItemToListView = false;
    /**
     * Last adapter row count; saved in onSaveInstanceState, read by onPrepareOptionsMenu and reset
     * to 0 by doDeleteAll.
     */
    private long tempAdapterCount = 0;

    /**
     * Refreshed in handleStuffAfterOnResume.
     */
    private String[] mEmergencyNumbers;
    private String mEmergencyDispalyName;
    /**
     * volatile because CallsChangeObserver and canRequestFocus read it, while onDestroyView sets
     * it.
     */
    public volatile boolean mIsDestroy = false;

    /**
     * Feature flags cached lazily by the getters near the end of the class; null means not read
     * yet.
     */
    private Boolean mEnableNumberNameforCellSouth = null;
    private Boolean mCustomizeNumberNameforACG = null;
    private Boolean mIsChina = null;
    private Boolean mIsATTNameIDEnable = null;
    private Boolean mIsSprintNameIDEnable = null;

    private Boolean mIsCityIdInfoEnabled = null;
    private Boolean mIsCmccSku = null;
    private Boolean mIsChinaSense = null;
    private Boolean mIsSupportTouchPal = null;
    private Boolean mIsSupportTouchPalForTagCallLog = null;

    private int mCityIdWidth;

    /**
     * One participant of a type 1000 (voice party) row. Instances are collected per call date in
     * mConCallInfoMap while groups are built, then used for the row's title, number list, call
     * intent and add-to-group dialog.
     */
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
     * Tokens for mQueryHandler. QUERY_TOKEN is the main list, cancelled before each new
     * startQuery; onQueryComplete routes the VVM and group tokens to their own branches.
     */
    protected static final int QUERY_TOKEN = 53;
    private static final int UPDATE_TOKEN = 54;
    private static final int QUERY_HAS_VVM_TOKEN = 55;
    private static final int QUERY_VVM_ACTIVE_TOKEN = 56;
    private static final int QUERY_CMCC_GROUP = 57;
    private static final String KEY_ID = "id";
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

    /**
     * Milliseconds goVolteDial waits for a capability answer before the timeout message dials the
     * video call anyway.
     */
    private static final int AVAILABILITY_TIMEOUT = 500;
    private static final int MSG_VOLTE_AVAILABILITY_TIMEOUT = 4352;
    private static final int MSG_CABILITY_ENSURE_PROGRESS = 4353;
    private static final int MSG_VOLTE_SHOW_UNAVAILABLE_DLG = 4354;

    /**
     * Dial state shared by goVolteDial, the timeout message and both service callbacks.
     * mIsGoingPressDial blocks a second goVolteDial while one is pending; mIsGoingDialOut marks
     * the pending dial as settled so later answers are ignored; mGoingDialIntent is the intent
     * waiting to be sent.
     */
    private boolean mIsGoingDialOut;
    private boolean mIsGoingPressDial;
    private Intent mGoingDialIntent;

    protected QueryHandler mQueryHandler;
    protected RecentCallsAdapter mCallsAdapter;

    /**
     * Trimmed search text set by FilterTextWatcher. While it is not empty, rows get match
     * highlighting and are fully bound even during a fling.
     */
    private String mFilterString;
    /**
     * Set by mHTCIMEReceiver; while the keyboard is shown, onKeyPressBack leaves the back key to
     * others.
     */
    private boolean isIMEShown = false;

    /**
     * The selected filter kind, one of the CALL_LOG_* values; getQueryUri, getFilterQueryUri,
     * getSelection and shouldGroup all switch on it.
     */
    protected int mCallLogType;

    /**
     * Created by RecentCallsAdapter.configureStatusPhotoManager when the status feature flag is
     * on, and destroyed in onDestroyView.
     */
    protected StatusPhotoManager mStatusPhotoManager;

    private Dialog mSaveToCotnactDialog;
    private Dialog mSaveToGroupDialog;
    private TextWatcher mSearchCallLogWatch;
    boolean mIsEnableBackArrow = false;
    /**
     * Set by the emergency callback mode broadcast; callEntry passes it to
     * FeatureUtil.isEmergencyClickable before dialing.
     */
    protected boolean mEnterEmergencyMode = false;

    /**
     * Voice party participants keyed by call date. addGroupsAndHeaders clears and refills it on
     * every cursor change when voice party is supported.
     */
    protected HashMap<Long, ArrayList<ConCallInfo>> mConCallInfoMap = new HashMap<Long, ArrayList<ConCallInfo>>(250);

    private ContentObserver mContactChangeObserver = null;
    private ContentObserver mCallLogChangeObserver = null;

    /**
     * An extra SIP_HEIGHT above 0 means the keyboard is shown; a missing extra gives -1, which
     * counts as hidden.
     */
    BroadcastReceiver mHTCIMEReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int height = intent.getIntExtra("SIP_HEIGHT", -1);
            isIMEShown = height > 0;
        }
    };
    /**
     * Registered for ACTION_TIME_CHANGED, sent when the clock is set, because relative date
     * strings and date headers depend on the current time.
     */
    BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                updateTimeString();
            }
        }
    };
    BroadcastReceiver mIntentReceiverForDateFormatChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.htc.intent.action.TIMEFORMAT_CHANGED".equals(action)) {
                updateTimeString();
            }
        }
    };
    BroadcastReceiver mIntentReceiverForDateChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                updateTimeString();
            }
        }
    };
    BroadcastReceiver mIntentReceiverForLocaleChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A locale change also redoes the country code and the text direction, besides the
            // date and time strings.
            if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                updateTimeString();
                
                if(context != null)
                {
                    updateCountIso(context);
                }
                
                // A null mConfig is treated as LTR.
                if (mConfig != null && mConfig.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    mIsRTL = true;
                } else {
                    mIsRTL = false;
                }
            }
        }
    };
    BroadcastReceiver mIntentReceiverForTimeZoneChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                updateTimeString();
            }
        }
    };
    BroadcastReceiver mIntentReceiverForEmergencyMode = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
        	final String action = intent.getAction();
        	if(action != null && action.equals("android.intent.action.EMERGENCY_CALLBACK_MODE_CHANGED")){
        		// A missing extra reads as false, which leaves emergency callback mode.
        		final boolean inECM = intent.getBooleanExtra("phoneinECMState", false) ;
        		if( inECM ){
        			mEnterEmergencyMode = true;
        		}else{
        			mEnterEmergencyMode = false;
        		}
        	}
        }
    };

    /**
     * Set on the badge of unknown, non-emergency numbers. bindView stores the row's name and
     * number in an AddContactTag, and a click opens the save-to-contact dialog for them.
     */
    View.OnClickListener mAddContactListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag(mAddContactTag) != null && (v.getTag(mAddContactTag) instanceof AddContactTag)) {
            	AddContactTag tag = (AddContactTag) v.getTag(mAddContactTag);
            	String number = null;
                String name = null;
                if (tag != null)
                {
                    number = tag.number;
                    name = tag.name;
                }

                addToContact(name,number);
            }
        }
    };
    /**
     * Set on the badge of voice party rows without group ids. bindView stores the call date under
     * one of two tags: the add-to-group tag opens the group name dialog, and the show-detail tag
     * opens the conference list for that date.
     */
    View.OnClickListener mAddToGroupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	long date = -1;
            if (v != null && v.getTag(mAddToGroupTag) != null && v.getTag(mAddToGroupTag) instanceof Long ) {
            	date = (Long) v.getTag(mAddToGroupTag);
                addConCallGroup(date);
                return;
            }

            if (v != null && v.getTag(mShowGroupDetailTag) != null && v.getTag(mShowGroupDetailTag) instanceof Long ) {
            	date = (Long) v.getTag(mShowGroupDetailTag);
            	Intent intent = new Intent();
                intent.setClassName(mAppContext, HtcViewConCallListActivity.class.getName());
            	intent.putExtra("time", date);
            	startActivity(intent);
            }
        }
    };
    protected ArrayList<Integer> mRemovedIndexList = null;
    /**
     * Toggles this tab's search mode in the carousel action bar. Entering needs the search
     * container hidden and the parent out of search mode; it then shows the bar, switches
     * containers, focuses the box and opens the keyboard. Leaving clears the text and closes the
     * keyboard first.
     */
    protected View.OnClickListener mSearchCallLogListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Class<BaseCarouselFragment> c = BaseCarouselFragment.class;
            Fragment parent = getParentFragment();
            if (c.isInstance(parent)) {
                if (mActionBar == null) {
                    return;
                }
                if (mActionBar.getSearchContainer().getVisibility() == View.GONE
                        && ((BaseCarouselFragment) parent).getInSearchMode() == false) {
                    ((BaseCarouselFragment) parent).setInSearchMode(true);
                    ResourcesUtils.showActionBar(parent);
                    mActionBar.switchContainer();
                    if (mActionBarSearch != null) {
                        mActionBarSearch.getAutoCompleteTextView().requestFocus();
                        mIMEUtils.launchIME(mActionBarSearch.getAutoCompleteTextView(), true);
                    }
                } else if (((BaseCarouselFragment) parent).getInSearchMode() == true) {
                    if (mActionBarSearch != null) {
                        mActionBarSearch.getAutoCompleteTextView().setText("");
                        mIMEUtils.closeIME(mActionBarSearch.getAutoCompleteTextView());
                    }
                    ((BaseCarouselFragment) parent).setInSearchMode(false);
                    // In the smallest multi-window size the container switch goes through a helper
                    // instead of switchContainer.
                    if (ResourcesUtils.isInSmallestMultiWindowMode(((BaseCarouselFragment) parent).getActivity())) {
                        ResourcesUtils.swichActionbarInMultiWindow(
                                mActionBar, parent);
                    } else {
                        mActionBar.switchContainer();
                    }
                }
            }
        }
    };
    /**
     * onShow rebuilds the popup's adapter before each opening so slot names and voice and video
     * entries are current; a click while the popup is open does nothing.
     */
    protected View.OnClickListener mDropDownListener = new View.OnClickListener()
    {
        public void onClick(View parent)
        {
            if (mListPopupWindow != null && !mListPopupWindow.isShowing())
            {
                onShow();
                mListPopupWindow.setAnchorView(parent);
                mListPopupWindow.show();
            }
        }

    };
    /**
     * True while the list's delete animation runs; RecentCallsAdapter.notifyDataSetInvalidated
     * skips cursor swap invalidations during that time.
     */
    protected boolean mIsDelAnimation = false;
    HtcListView.DeleteAnimationListener mDelAnimationListener = new HtcListView.DeleteAnimationListener()
    {
        @Override
		public void onAnimationStart() 
        {
            mIsDelAnimation = true;
        }

        @Override
		public void onAnimationEnd() 
        {
            mIsDelAnimation = false;
        }

        @Override
		public void onAnimationUpdate()
        {
            // Each animation frame invalidates the adapter so the rows around the removed one
            // redraw at their new places.
            if(isAdded() && mCallsAdapter != null)
            {
                mCallsAdapter.notifyDataSetInvalidated();
            }
        }
    };

    /**
     * The presence service proxy, null until onServiceConnected and again after
     * onServiceDisconnected or onDestroyView.
     */
    private ISipPresenceQueryService mService = null;
    long queryDelayTime = 500;
    final String EXTRA_CAHCE_NUMBER = "cache_number";
    final String EXTRA_CAHCE_IMS_CALL_ADDRESS = "cache_ims_calladdress";
    /**
     * Created on the UI thread, so the timeout and the unavailable dialog run there even when
     * posted from binder callbacks.
     */
    private Handler mVolteHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // video call availability query timed out: dial the video call anyway
                case MSG_VOLTE_AVAILABILITY_TIMEOUT: {
                    Log.v("BrowseCallHistoryFragment", "MSG_VOLTE_AVAILABILITY_TIMEOUT mIsGoingDialOut? " + mIsGoingDialOut);
                    // Locks the fragment like both callbacks do, so exactly one of the timeout and
                    // a service answer acts: whichever runs first sets mIsGoingDialOut and the
                    // other returns.
                    synchronized (BrowseCallHistoryFragment.this) {
                    if (mIsGoingDialOut) {
                        break;
                    }
                    if (mVideoCallWaitingDialog!= null && mVideoCallWaitingDialog.isShowing()) {
                        mVideoCallWaitingDialog.dismiss();
                    }
                    Log.v("BrowseCallHistoryFragment", "timeout , dial video call");
                    // The intent is copied and given the video extras, so mGoingDialIntent itself
                    // is left as goVolteDial stored it.
                    if (mGoingDialIntent != null) {
                        Intent intent = new Intent(mGoingDialIntent);
                        intent.getStringExtra(EXTRA_CAHCE_IMS_CALL_ADDRESS);
                        ContactsUtils.appendExtraForVideoCallIntent(intent);
                        DialUtils.callDirectly(intent);
                        mIsGoingPressDial = false;
                        mIsGoingDialOut = true;
                        mGoingDialIntent = null;
                    }
                    }
                    break;
                }
                // video call not available for the callee
                case MSG_VOLTE_SHOW_UNAVAILABLE_DLG: {
                    showVideoUnavailabileDialog((Intent) msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Capability callback used on the second branch of queryAndUpdateVideoCallHistory. A video
     * capable answer dials the pending intent as a video call; otherwise the unavailable dialog is
     * posted to mVolteHandler, because AIDL callbacks run on a binder thread and not the UI
     * thread.
     */
    IRCSCallback mRCSCallback = new IRCSCallback.Stub() {
        @Override
        public void onQueryResult(boolean success, String phoneNumberOrSipUri,
                RCSCapability capabilities) throws RemoteException {
            // A null capability returns before touching the dial state, so the pending timeout
            // still fires and dials the video call.
            if (capabilities == null) {
                Log.e("BrowseCallHistoryFragment", "volte RCS Query Result: Failure with Capability is NULL");
                return;
            }
            boolean video_call_availability = capabilities.isVideoCallCapable();
            Log.v("BrowseCallHistoryFragment", "volte RCS Query Result: " + success +
                " video_call_availability=" + video_call_availability);
            Log.v("BrowseCallHistoryFragment", "volte mIsGoingDialOut: " + mIsGoingDialOut + " => " + mGoingDialIntent);
            synchronized (BrowseCallHistoryFragment.this) {
            if (mIsGoingDialOut) {
                return;
            }
            // Cancels the pending timeout so it cannot also dial this call.
            mVolteHandler.removeMessages(MSG_VOLTE_AVAILABILITY_TIMEOUT);

            if (mVideoCallWaitingDialog!= null && mVideoCallWaitingDialog.isShowing()) {
                mVideoCallWaitingDialog.dismiss();
            }
            Intent intent = new Intent(mGoingDialIntent);
            intent.getStringExtra(EXTRA_CAHCE_IMS_CALL_ADDRESS);
            if (video_call_availability) {
                ContactsUtils.appendExtraForVideoCallIntent(intent);
                Log.v("BrowseCallHistoryFragment", "volte start dialer activity via video call");
                DialUtils.callDirectly(intent);
                Log.v("BrowseCallHistoryFragment", "volte resultCallback: go video call: " + intent);
            } else {

                // The message carries the unmodified pending intent, which the dialog's voice call
                // button later dials without the video extras.
                Message msg = mVolteHandler.obtainMessage(MSG_VOLTE_SHOW_UNAVAILABLE_DLG, mGoingDialIntent);
                mVolteHandler.sendMessage(msg);
            }
            mIsGoingPressDial = false;
            mIsGoingDialOut = true;
            mGoingDialIntent = null;
            }
        }
    };
    /**
     * Availability callback used by fetchVideoCallAvailability. onAvailabilityResult follows the
     * same steps as mRCSCallback; the extended and capability results are ignored.
     */
    ISipPresenceQueryCallback mVoLTECallBack = new ISipPresenceQueryCallback.Stub() {

        @Override
        public void onAvailabilityResultExt(int resultCode, boolean video_call_availability,
                boolean audio_call_availability, String phoneNumberOrSipUri) {
        }
		@Override
		public void onAvailabilityResult(int resultCode, boolean video_call_availability, String number)
				throws RemoteException {
			Log.v("BrowseCallHistoryFragment", "volte onAvailabilityResult: " + resultCode + " video_call_availability=" + video_call_availability);
            Log.v("BrowseCallHistoryFragment", "volte mIsGoingDialOut: " + mIsGoingDialOut + " => " + mGoingDialIntent);
            synchronized (BrowseCallHistoryFragment.this) {
            if (mIsGoingDialOut) {
                return;
            }
            mVolteHandler.removeMessages(MSG_VOLTE_AVAILABILITY_TIMEOUT);
            if (mVideoCallWaitingDialog!= null && mVideoCallWaitingDialog.isShowing()) {
                mVideoCallWaitingDialog.dismiss();
            }

            Intent intent = new Intent(mGoingDialIntent);
            intent.getStringExtra(EXTRA_CAHCE_IMS_CALL_ADDRESS);

            if (video_call_availability) {
                ContactsUtils.appendExtraForVideoCallIntent(intent);
                Log.v("BrowseCallHistoryFragment", "volte start dialer activity via video call");
                DialUtils.callDirectly(intent);
                Log.v("BrowseCallHistoryFragment", "volte resultCallback: go video call: " + intent);
            } else {
                Message msg = mVolteHandler.obtainMessage(MSG_VOLTE_SHOW_UNAVAILABLE_DLG, mGoingDialIntent);
                mVolteHandler.sendMessage(msg);
            }
            mIsGoingPressDial = false;
            mIsGoingDialOut = true;
            mGoingDialIntent = null;
            }
			
		}

		@Override
		public void onCapabilityResult(int resultCode, String[] uris, String[] videoCapabilities,
				String[] audioCapabilities) {
		}
    };
    /**
     * On connect it stores the proxy, passes the service's expiry times to ContactsUtils and
     * caches the provisioning flag. If the activity is gone or finishing, the binding is released
     * at once instead.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d("BrowseCallHistoryFragment", "VoLTE, onServiceConnected, ComponentName: "
					+ name.getClassName());
			Activity activity = getActivity();
			if (activity != null && !activity.isFinishing()) {

				// SipPresenceService
				mService = ISipPresenceQueryService.Stub
						.asInterface(service);
				try {
					ContactsUtils.setVoLTEAvailabilityExpireTime(mService.getAvailabilityFetchExpireTime());
					ContactsUtils.setVoLTECapabilityExpireTime(mService.getCapabilityCacheExpireTime());
					mIsVideoCallProvisioned = mService.isVideoCallProvisioned();
				} catch (RemoteException e) {
					Log.d("BrowseCallHistoryFragment", "VoLTE, RemoteException while calling VoLTE service API",
							e);
				}
				
				// The filter list is rebuilt on the UI thread because its voice and video entries
				// depend on the provisioning answer just read, and the drop-down reads
				// mCallTypeArray on that thread.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						getCallLogRes();
					}


				});

				// The flag is only reset and logged here; no query is started.
				if (mVoLTE_send_query_after_service_connected) {
					Log.d("BrowseCallHistoryFragment",
							"VoLTE, mVolTE_send_query_after_service_connected is true, initial a background thread to start query... ");
					mVoLTE_send_query_after_service_connected = false;
				}
			} else {
				mAppContext.unbindService(mConnection);
				Log.d("BrowseCallHistoryFragment", "VoLTE, onServiceConnected but activity is null, return.");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d("BrowseCallHistoryFragment", "VoLTE, onServiceDisconnected");
			mService = null;
		}
	};
    /**
     * Created once by goVolteDial and dismissed by the timeout or by the first service answer.
     */
    HtcProgressDialog mVideoCallWaitingDialog = null;
    int mVolTE_query_result;

    boolean mVoLTE_send_query_after_service_connected = false;
    private boolean mVoiceCommandActivated = false;

    private Boolean IsReplaceN11NumberName = null;
    private Boolean mhasWhitePackageNameID = null;
    private Boolean mIsKDDI = null;

    private Boolean mIsSupportImsVice = null;
    private Boolean mIsVoLTEenable = null;

    /**
     * Name and number of an unknown caller, stored on the row's badge under mAddContactTag for
     * mAddContactListener.
     */
    private static class AddContactTag{
        public AddContactTag(String nam, String num){
            name = nam;
            number = num;
        }
        public String name;
        public String number;
    }

    /**
     * The next four setters set the static one-shot mode flags, which change the URI, selection,
     * item layout and delete buttons for every instance until onTabChangedResume clears them.
     */
    protected void isFromBlockCallDelete(boolean isBlockedCall) {
        mIsFromBlockCallDelete = isBlockedCall;
    }

    protected void setFromCMCCGroupCallLog(boolean isFromCMCCGroupCallLog){
        mIsFromCMCCGroupCallLog = isFromCMCCGroupCallLog;
    }

    protected void isFromCallLogDelete(boolean isBlockedCall) {
        mIsFromCallLogDelete = isBlockedCall;
    }

    protected void isFromBlockCallView(boolean isBlockedCall) {
        misFromBlockCallView = isBlockedCall;
    }

    /**
     * Returns an empty array, so every row reads as unchecked. bindView looks up the checked state
     * by the row's _id, so an override must key its array the same way.
     */
    protected SparseBooleanArray getCheckArray() {
        return new SparseBooleanArray();
    }

    /**
     * Grows the view's hit rectangle by gap pixels on each side and gives it to the parent as a
     * TouchDelegate. It is posted so that getHitRect runs after layout; for example, a 40x40 view
     * at (10,10) with gap 8 becomes (2,2)-(58,58).
     */
    private void enlargeTouchArea(final View delegate, final int gap)
    {
        final View parent = (View) delegate.getParent();
        parent.post(new Runnable(){
            @Override
            public void run() {
                Rect bounds = new Rect();
                delegate.getHitRect(bounds);
                bounds.top -= gap;
                bounds.bottom += gap;
                bounds.left -= gap;
                bounds.right += gap;
                parent.setTouchDelegate(new TouchDelegate(bounds, delegate));
            }});
    }

    /**
     * Runs on the adapter's filter thread through runQueryOnBackgroundThread and queries
     * synchronously. It returns null without an activity or when the current type has no filter
     * URI. It also sets mIsDirty, so the unfiltered list is queried again on the next resume.
     */
    public Cursor doFilter(String query) {
        Cursor cursor = null;
        Activity activity = getActivity();
        if (activity != null) {
            mIsDirty = true;
            final ContentResolver resolver = activity.getContentResolver();
            final Uri uri = getFilterQueryUri(query);
            final String[] PROJECTION = getQueryProjection();
            String selection = null;
            if (FeatureUtil.isVoLTE_VT_enable()) {
                // With VoLTE video calls enabled, CALL_LOG_VOICE keeps every row whose callType is not
                // 2 and CALL_LOG_VIDEO keeps only callType 2. Other types add no clause of their own here.
                if (CALL_LOG_VOICE == mCallLogType) {
                    selection = "callType <> 2";
                } else if (CALL_LOG_VIDEO == mCallLogType) {
                    selection = "callType = 2";
                }
            }
            // getSelection may add the voice party clause for the outgoing view, just as
            // startQuery does.
            if (uri != null) {
                selection = getSelection(selection);
                cursor = resolver.query(uri, PROJECTION, selection, null, "date DESC");
            }
        }
        return cursor;
    }

    /**
     * Override point for the search box watcher; setActionBar attaches it once.
     */
    protected TextWatcher obtainTextWatcher() {
        return new FilterTextWatcher();
    }

    /**
     * The background color comes from the theme's text selection color and the text color from a
     * fixed resource, so matches read the same in every theme.
     */
    private void initSpanColor() {
        final Resources res = getResources();
        // Create span for search match highlight.
        BACKGROUND_SPAN_COLOR = ResourcesUtils.getThemeColor(getActivity(),ResourcesUtils.peopleThemeInfo.getTextSelectionThemeColor());
        BACKGROUND_SPAN = new BackgroundColorSpan(BACKGROUND_SPAN_COLOR);
        FOREGROUND_SPAN_COLOR = res.getColor(R.color.contacts_highlight_color_black);
        FOREGROUND_SPAN = new ForegroundColorSpan(FOREGROUND_SPAN_COLOR);
    }

    /**
     * Runs after each bind. With a filter set, it replaces the primary and secondary text with
     * copies whose matching parts are highlighted; when the marker returns null, the plain text is
     * set back. An empty filter leaves the row as bound.
     */
    private void updateNameString(RecentCallsListItemCache cache) {
        CharSequence cs = null;
        if (!TextUtils.isEmpty(mFilterString)) {
            // update name
            cs = ContactsUtils.generateMarkedCharSequence(
                    cache.mListItem2LineText.getPrimaryText(), mFilterString,
                    BACKGROUND_SPAN, FOREGROUND_SPAN);
            if (cs == null) {
                cs = cache.mListItem2LineText.getPrimaryText();
            }
            cache.mListItem2LineText.setPrimaryText(cs);

            // update phone number
            cs = null;
            // The number marker takes the raw colors, so it needs both spans to exist.
            if (null != BACKGROUND_SPAN && null != FOREGROUND_SPAN)
                cs = ContactsUtils.generateMarkedCharSequenceAboutPhoneNumber(
                        cache.mListItem2LineText.getSecondaryText(), mFilterString,
                        BACKGROUND_SPAN.getBackgroundColor(), FOREGROUND_SPAN.getForegroundColor());
            if (cs == null) {
                cs = cache.mListItem2LineText.getSecondaryText();
            }
            cache.mListItem2LineText.setSecondaryText(cs);
        }
    }

    // Joins the numbers of a conference call into one comma separated string.
    protected String formatCMCCNumberString(long date) {
        StringBuilder sb = new StringBuilder();
        ArrayList<ConCallInfo> contactInfoArray = mConCallInfoMap.get(date);
        // Empty numbers are skipped and the rest are joined with ", ": for example "111", "" and
        // "222" give "111, 222". A date with no participants gives "".
        if (contactInfoArray != null && contactInfoArray.size() > 0) {
            for (ConCallInfo contactInfo : contactInfoArray) {
                if (!TextUtils.isEmpty(contactInfo.number)) {
                    if (TextUtils.isEmpty(sb.toString())) {
                        sb.append(contactInfo.number);
                    } else {
                        sb.append(", " + contactInfo.number);
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Binds the number line of a call log item.
     * @return whether the video call icon was set on the secondary text.
     */
    protected boolean bind2LineSecondaryText(RecentCallsListItemCache cache, String number, String formattedNumber,
            boolean isRTL, boolean isScrollFling) {
        // The result tells bind2StampPrimaryIcon whether the number line already shows the video
        // icon, so the date stamp does not repeat it.
        boolean isVideoIconSet = false;
        if (cache == null) {
            if (DEBUG) {
                Log.w("BrowseCallHistoryFragment", "bind2LineSecondaryText, cache == null");
            }
            return isVideoIconSet;
        }

        // Voice party groups (type 1000) always show the count view. Other groups show it in LTR,
        // while in RTL the count is cleared here and written into the number text further down;
        // single rows clear it.
        if (cache.mGroupSize > 1 && cache.mCallType == 1000 && isSupportVoiceParty()) {
            cache.mListItem2LineText.clearCount();
            cache.mListItem2LineText.setCount(cache.mGroupSize);
        } else if (cache.mGroupSize > 1) {
            if (isRTL) {
                cache.mListItem2LineText.clearCount();
            } else {
                cache.mListItem2LineText.setCount(cache.mGroupSize);
            }
        } else {
            cache.mListItem2LineText.clearCount();
        }

        // During a fling with no filter, the number line and its icons are hidden to keep binding
        // cheap; onScrollStateChanged binds the visible rows again once scrolling stops.
        if (isScrollFling && TextUtils.isEmpty(mFilterString)) {
            cache.mListItem2LineText.setSecondaryTextVisibility(View.INVISIBLE);
            cache.mListItem2LineText.setIndicatorDrawable(null);
            cache.mListItem2LineText.setSecondaryTextCompoundDrawableWithIntrinicBounds(null, null, null, null);
            return isVideoIconSet;
        }

        String showNumber = formattedNumber;
        // Voice party groups show the participants' numbers from mConCallInfoMap instead of one
        // number.
        if (cache.mGroupSize > 1 && cache.mCallType == 1000 && isSupportVoiceParty()) {
            String numberList = formatCMCCNumberString(cache.date);
            cache.mListItem2LineText.setSecondaryText(numberList);
        } else if (isRTL && cache.mGroupSize > 1 && 1000 != cache.mCallType) {
            // In RTL the group count is shown inside the text instead of the count view
            cache.mListItem2LineText.setSecondaryText(showNumber + " (" + cache.mGroupSize + ")");
        } else {
            // For example, number "555 1234" in RTL with a group of 3 shows "555 1234 (3)" in the
            // branch above; this branch shows the number as given.
            cache.mListItem2LineText.setSecondaryText(showNumber);
        }
        cache.mListItem2LineText.setSecondaryTextVisibility(View.VISIBLE);

        Resources r = getResources();
        // Chooses the indicator and text color by call type. Type 7 is drawn like an incoming
        // call, missed calls get red text, and other types keep the previous indicator.
        switch (cache.mCallType) {
            case 1:
            case 7:
                cache.mListItem2LineText.setIndicatorDrawable(mDrawableIncoming);
                if (r != null) {
                    cache.mListItem2LineText.getText2().setTextColor(r.getColor(R.color.secondtext_color));
                }
                cache.mListItem.setColorBarEnabled(false);
                break;
            case 2:
                cache.mListItem2LineText.setIndicatorDrawable(mDrawableOutgoing);
                if (r != null) {
                    cache.mListItem2LineText.getText2().setTextColor(r.getColor(R.color.secondtext_color));
                }
                cache.mListItem.setColorBarEnabled(false);
                break;
            case 3:
                cache.mListItem2LineText.setIndicatorDrawable(mDrawableMissed);
                cache.mListItem2LineText.getText2().setTextColor(Color.RED);
                cache.mListItem.setColorBarEnabled(false);
                break;
            case 4:
                // Voice mail: unread ones are highlighted with a color bar
                cache.mListItem2LineText.setIndicatorDrawable(mDrawableVoiceMail);
                // A read voicemail (is_read 1) looks like any row. An unread one gets a color bar
                // and colored text in the theme's category color, or blue when the theme returns
                // -1 or there is no app context.
                if (cache.mIsRead == 1) {
                    if (r != null) {
                        cache.mListItem2LineText.getText2().setTextColor(r.getColor(R.color.secondtext_color));
                    }
                    cache.mListItem.setColorBarEnabled(false);
                } else if (mAppContext != null) {
                    int color = ResourcesUtils.getThemeColor(getActivity(),
                            ResourcesUtils.peopleThemeInfo.getCategoryThemeColor());
                    cache.mListItem.setColorBarEnabled(true);
                    if (color != -1) {
                        cache.mListItem2LineText.getText2().setTextColor(color);
                        cache.mListItem.setColorBarStyle(color, false, true);
                    } else {
                        cache.mListItem2LineText.getText2().setTextColor(Color.BLUE);
                        cache.mListItem.setColorBarStyle(Color.BLUE, false, true);
                    }
                } else {
                    cache.mListItem2LineText.getText2().setTextColor(Color.BLUE);
                    cache.mListItem.setColorBarStyle(Color.BLUE, false, true);
                }
                break;
            default:
                break;
        }

        // When the extra info maps to a string and the feature is on, the number line is replaced
        // by that spannable description.
        if (CallLogUtils.Vice.getViceLogStringId(cache.mCallLogExtraInfo) > 0 && isSupportImsVice()) {
            cache.mListItem2LineText.setSecondaryText(CallLogUtils.Vice.getDisplaySpannableString(getContext(),
                    cache.mCallLogExtraInfo));
        }

        // On dual-SIM devices the row shows the icon of the call's slot; on single-SIM devices it
        // stays null, so the else branch below clears the icon.
        Drawable mDrawableNetworkType = null;
        if (Constants.isDualSimDevice()) {
            int networkIcon = ResourcesUtils.IndicatorIcon.getSimSmallIconBySlot(cache.networkType);
            if (networkIcon > 0) {
                mDrawableNetworkType = getResources().getDrawable(networkIcon);
            }
        }

        // The number line's left icon is chosen in order: the work badge for enterprise contacts,
        // the HD voice icon for bearer 3, and otherwise the SIM slot icon or none. The VoLTE block
        // below may replace it again with the video icon.
        int bearerType = cache.mBearType;
        if (ContactsContract.Contacts.isEnterpriseContactId(cache.mRawContactId)) {
            cache.mListItem2LineText.setSecondaryTextCompoundDrawableWithIntrinicBounds(mDrawableWork, null,
                    null, null);
        } else if (3 == bearerType) {
            cache.mListItem2LineText.setSecondaryTextCompoundDrawableWithIntrinicBounds(mDrawableHDVoiceCall,
                    null, null, null);
        } else {
            cache.mListItem2LineText.setSecondaryTextCompoundDrawableWithIntrinicBounds(mDrawableNetworkType,
                    null, null, null);
        }

        // With VoLTE video on, the older layout puts the video icon on the number line for bearer
        // 2 and reports true. The 2016 layout instead puts a small video or voice icon on the
        // third text line and reports false.
        if (FeatureUtil.isVoLTE_VT_enable()) {
            if (!FeatureUtil.isNewVoLTECallLogUI()) {
                if (2 == bearerType) {
                    isVideoIconSet = true;
                    cache.mListItem2LineText.setSecondaryTextCompoundDrawablePadding(r.getDimensionPixelOffset(R.dimen.margin_xs));
                    cache.mListItem2LineText.setSecondaryTextCompoundDrawableWithIntrinicBounds(
                            r.getDrawable(ResourcesUtils.IndicatorIcon.getVideoCallLogIcon()), null, null, null);
                }
            } else if (FeatureUtil.supportVzW2016VoLTEUI()) {
                if (2 == bearerType) {
                    cache.mListItem2LineText.getThirdText().setCompoundDrawablesWithIntrinsicBounds(
                            r.getDrawable(ResourcesUtils.IndicatorIcon.getVideoCallLogIcon()), null, null, null);
                } else {
                    cache.mListItem2LineText.getThirdText().setCompoundDrawablesWithIntrinsicBounds(
                            r.getDrawable(ResourcesUtils.IndicatorIcon.getVoiceCallSmallIcon()), null, null, null);
                }
            }
        }
        return isVideoIconSet;
    }

    /**
     * Skipped in the 2016 layout, which shows bearer icons on the third line instead.
     */
    protected void bind2StampPrimaryIcon(RecentCallsListItemCache cache, boolean isVideoIconSet) {
        if (cache != null && !FeatureUtil.supportVzW2016VoLTEUI()) {
            HtcListItem2LineStamp stampItem = cache.mListItem2LineStamp;
            if (stampItem != null) {
                TextView primaryTextView = stampItem.getPrimaryTextView();
                if (primaryTextView != null) {
                    // Show the video icon on the stamp only when the number line has none
                    if (!isVideoIconSet && 1 == (cache.mFeatures & 1)) {
                        Resources r = getResources();
                        if (r != null) {
                            primaryTextView.setCompoundDrawablePadding(r.getDimensionPixelOffset(R.dimen.margin_xs));
                        }
                        primaryTextView.setVisibility(View.VISIBLE);
                        primaryTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableVideoCall, null);
                    } else {
                        primaryTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }
            }
        }
    }

    protected void bind2StampPrimaryText(RecentCallsListItemCache cache) {
        if (!FeatureUtil.supportVzW2016VoLTEUI()) {
            // City info takes priority over the date stamp. The date is shown for CALL_LOG_RECENT, or
            // when the adapter has no section headers.
            if (FeatureUtil.isCityIdInfoEnabled()) {
                setupCityView(cache, cache.mCityId, cache.mNumber);
                cache.mListItem2LineStamp.setPrimaryTextVisibility(View.VISIBLE);
            } else if (mCallsAdapter != null
                    && (CALL_LOG_RECENT == mCallLogType || !mCallsAdapter.getEnableHeader() && CALL_LOG_RECENT != mCallLogType)) {
                // The condition reduces to CALL_LOG_RECENT, or date headers turned off; with
                // headers on, the section header already shows the date.
                setupDateViews(cache, cache.date);
                cache.mListItem2LineStamp.setPrimaryTextVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE, so the row keeps its layout.
                cache.mListItem2LineStamp.setPrimaryTextVisibility(View.INVISIBLE);
            }
        }
    }

    protected void bind2StampSecondaryText(RecentCallsListItemCache cache, boolean isScrollFling) {
        if (cache == null) {
            if (DEBUG) {
                Log.w("BrowseCallHistoryFragment", "bind2StampSecondaryText, cache == null");
            }
        } else if (isScrollFling && TextUtils.isEmpty(mFilterString)) {
            if (cache.mListItem2LineStamp != null) {
                cache.mListItem2LineStamp.setSecondaryTextVisibility(View.INVISIBLE);
            }
        } else if (isCityIdInfoEnabled()) {
            // With city info on, the date and time are shown here when the list is grouped, or has
            // neither groups nor headers; otherwise only the time is shown, as in the non-city
            // case.
            if (mCallsAdapter != null && (mCallsAdapter.getEnableGrouping()
                    || !mCallsAdapter.getEnableHeader() && !mCallsAdapter.getEnableGrouping())) {
                String dateString = getDateString(cache.date);
                String timeString = getTimeString(cache.date);
                String dateTime = ResourcesUtils.getIfInAllCapsLocale(mAppContext, dateString);
                // Under this flag the stamp shows "date time", or the time alone when the date is
                // empty.
                if (isChina()) {
                    if (!TextUtils.isEmpty(dateTime) && !TextUtils.isEmpty(timeString)) {
                        dateTime = dateTime + " " + ResourcesUtils.getIfInAllCapsLocale(mAppContext, timeString);
                    } else {
                        dateTime = ResourcesUtils.getIfInAllCapsLocale(mAppContext, timeString);
                    }
                }
                // The 2016 layout puts "date  city" on the third text line instead of the stamp.
                if (FeatureUtil.supportVzW2016VoLTEUI()) {
                    String str = dateTime + "  " + (cache.mCityId == null ? ""
                            : ResourcesUtils.getIfInAllCapsLocale(mAppContext, cache.mCityId));
                    cache.mListItem2LineText.setThirdText(str);
                } else if (cache.mListItem2LineStamp != null) {
                    if (!TextUtils.isEmpty(dateTime)) {
                        cache.mListItem2LineStamp.setSecondaryTextVisibility(View.VISIBLE);
                        cache.mListItem2LineStamp.setSecondaryText(dateTime);
                    } else {
                        cache.mListItem2LineStamp.setSecondaryTextVisibility(View.INVISIBLE);
                    }
                }
            } else {
                setupTimeViews(cache, cache.date);
            }
        } else {
            setupTimeViews(cache, cache.date);
        }
    }

    /**
     * Finds the voice party participants by call date. A participant without a saved contact
     * (personId <= 0) aborts with a warning; otherwise the group name dialog is shown. A date with
     * no entry does nothing.
     */
    protected void addConCallGroup(long a_lParam){
        if( mConCallInfoMap != null ) {
            ArrayList<ConCallInfo> addedList = mConCallInfoMap.get(a_lParam);

            if( addedList != null ) {
                // Every participant has to be a saved contact
                for (ConCallInfo conCallInfo : addedList) {
                    // Group membership needs a contact id, which AddToGroupListener sends to the
                    // saving service.
                    if( conCallInfo.personId <= 0){
                        showAddGroupFailMessage();
                        return;
                    }
                }
                mSaveToGroupDialog = createAddToGroupDialog(addedList, a_lParam);
                if (mSaveToGroupDialog != null) {
                    mSaveToGroupDialog.show();
                }
            }
        }
    }

    /**
     * Builds a dialog with a single-line name field. OK hands the field, participants and date to
     * AddToGroupListener; Cancel only closes the dialog. It returns null without an activity or a
     * list, and the caller shows the dialog.
     */
    protected HtcAlertDialog createAddToGroupDialog(ArrayList<ConCallInfo> a_list, long a_l)
    {
        Activity activity = getActivity();
        if (activity == null || a_list == null)
            return null;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        HtcAutoCompleteTextView mGroupNameTextView = new HtcAutoCompleteTextView(activity);
        mGroupNameTextView.setLayoutParams(layoutParams);
        mGroupNameTextView.setHint(R.string.GroupEditNameHint);
        mGroupNameTextView.setTextAppearance(mAppContext, R.style.list_primary_m);
        mGroupNameTextView.setSingleLine();

        HtcListItem listitem = new HtcListItem(activity);
        if(listitem != null)
        {
            listitem.addView(mGroupNameTextView);
        }
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(activity);
        builder.setTitle(R.string.add_group_member_title);
        builder.setView(listitem);
        builder.setPositiveButton(R.string.va_ok,new AddToGroupListener(mGroupNameTextView, a_list, a_l));
        builder.setNegativeButton(R.string.va_cancel, null);

        HtcAlertDialog aAlertDialog = builder.create();
        mGroupNameTextView.requestFocus();

        return aAlertDialog;
    }

    /**
     * Tells the user that a participant without a saved contact blocks adding to a group.
     */
    private void showAddGroupFailMessage(){
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.add_group_member_title);
        builder.setMessage(R.string.htc_con_call_add_group_warning_message);
        builder.setCancelable(true);
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton(R.string.va_ok, null);
        // Creates an instance of HtcAlertDialog from the Builder by calling its create() method.
        Dialog aAlertDialog = builder.create();
        aAlertDialog.show();
    }

    /**
     * Returns true even when no activity handles the search intent; the failure is only logged.
     */
    protected boolean handleSearch() {
        Intent intent = obtainDefaultPeopleSearchIntent();
        try {
            startActivity(intent);
            if (DEBUG) {
                Log.d("BrowseCallHistoryFragment", "[ATS][com.htc.contacts][press_search][launch]");
            }
        } catch (ActivityNotFoundException e) {
            Log.w("BrowseCallHistoryFragment",
                    "Trying to launch the action intent but activity handler cannot be found", e);
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCallsAdapter != null) {
            tempAdapterCount = mCallsAdapter.getCount();
        }
        // The saved type is read back in onActivityCreated, so rotation keeps the chosen filter
        // rather than the stored preference.
        outState.putInt("call_log_type", mCallLogType);
        outState.putLong("adapter_count", tempAdapterCount);
    }

    /**
     * The steps run in order. The voicemail numbers are read before the mIsDirty check because a
     * changed number sets mIsDirty and must trigger a requery in this same pass. The one-shot mode
     * flags are cleared only after startQuery has built its URI and selection from them.
     */
    @Override
    public void onTabChangedResume() {
        if(mCallsAdapter != null) {
            mCallsAdapter.setPhotoLoaderEnabled(true);
            if (FeatureUtil.isKDDI()) {
                mCallsAdapter.configureStatusPhotoManager(getActivity());
            }
        }
        if (FeatureUtil.isCMCCRCS()) {
           queryCMCCMultiPrefixNumber();
        }

        if (isSupportVoiceParty() && FeatureUtil.isSupportAddVoicePartyToGroup()) {
            queryCMCCGroupName();
        }

        // Slot titles and the voice and video entries can change while paused, so the filter list
        // is rebuilt.
        if (Constants.isDualSimDevice() ||
                (FeatureUtil.isVoLTE_VT_enable() && FeatureUtil.isVzWEABBehavior())) {
            getCallLogRes();
        }
        setActionBar();
        mVoiceCommandActivated = false;
        mIsForegroundActivity = true;
        // With several SIMs both slots are read, so voicemail numbers from either slot are
        // recognised.
        if (HtcTelephonyUtils.isMultipleSIMPhoneEnabled()) {
            getVoiceMailNumberByNetworkSlotType(0);
            getVoiceMailNumberByNetworkSlotType(1);
        } else {
            getVoiceMailNumberByNetworkSlotType(0);
        }
        if (Constants.isDualSimDevice()) {
            if (Constants.isUimSimDevice()) {
                mDualMode = 1;
            } else {
                mDualMode = 2;
            }
        }else{
            mDualMode = 0;
        }
        if (mIsDirty) {
            if (mCallsAdapter != null) {
                // Clearing the contact cache makes every row resolve its contact again after
                // contacts changed.
                mCallsAdapter.clearCache();
            }
            startQuery();
            mIsDirty = false;
        }
        // In the 2016 layout the buttons depend on capability data that may have changed, so the
        // rows redraw even without a requery.
        if(FeatureUtil.supportVzW2016VoLTEUI() && mCallsAdapter != null) {
            mCallsAdapter.notifyDataSetChanged();
        }
        super.onTabChangedResume();
        mIsFromBlockCallDelete = false;
        misFromBlockCallView = false;
        mIsFromCallLogDelete = false;
        mIsFromCMCCGroupCallLog = false;
        if(mConfig != null && mConfig.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
            mIsRTL = true;
        }else{
            mIsRTL = false;
        }
    }

    /**
     * When shown again, the plain title bar is restored; the carousel bar is set up in
     * onTabChangedResume instead.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // used to refresh ActionBar when fragment back
            enableActionBar(true);
            //refresh generic view when selected  people
            setGenericActionBar(getTitleStringResource(),mIsEnableBackArrow);
        }
    }

    @Override
    public void handleStuffAfterOnResume() {
        // onPreDraw schedules the contact lookup worker 1000 ms later, so the list draws first.
        if(mCallsAdapter != null){
            mCallsAdapter.onPreDraw();
        }
        mEmergencyNumbers = PhoneUtils.getEmergencyNumbers();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * If the pager is moving to the "PEOPLE_ALL_PEOPLE" page, only the search text is cleared;
     * otherwise search mode is also left. The lookup worker then stops because the tab is no
     * longer in front.
     */
    @Override
    public void onTabChangedPause() {
        boolean isChangeToPeople = false;
        Class<BaseCarouselFragment> c = BaseCarouselFragment.class;
        Fragment fragment = getParentFragment();
        if (c.isInstance(fragment)) {
            HtcViewPager viewPager = ((BaseCarouselFragment)fragment).getPager();
            HtcPagerAdapter pageAdapter = ((BaseCarouselFragment)fragment).getAdapter();
            if (viewPager != null && pageAdapter != null) {
                String tag = ((HtcTabFragmentPagerAdapter) pageAdapter).getPageTag(viewPager.getCurrentItem());
                if ("PEOPLE_ALL_PEOPLE".equals(tag)) {
                    isChangeToPeople = true;
                }
            }
        }
        switchActionBarContainerToGeneric(isChangeToPeople);
        super.onTabChangedPause();

        mIsForegroundActivity = false;
        mCallsAdapter.stopRequestProcessing();
    }

    @Override
    public void onStop() {
        super.onStop();

        // cleanManagedDialog closes the dialogs passed to manageDialog by the block, VIP, private
        // and delete confirmations.
        cleanManagedDialog();
    }

    /**
     * Undoes onActivityCreated in roughly reverse order. mIsDestroy is set first so late observer
     * callbacks return at once. Each receiver registered there is unregistered here, because
     * registering and unregistering must stay paired: unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mIsDestroy = true;

        getListView().setOnScrollListener(null);
        unregisterForContextMenu(getListView());
        // changeCursor(null) closes the old cursor in the background, and finish then stops the
        // lookup worker and drops its queue.
        Cursor cursor = mCallsAdapter.getCursor();
        if (cursor != null && !cursor.isClosed()) {
            mCallsAdapter.changeCursor(null);
        }
        mCallsAdapter.finish();

        unregisterTimeFormatChangeReceiver();
        unregisterDateFormatChangeReceiver();
        unregisterDateChangeReceiver();
        unregisterLocaleChangeReceiver();
        //Unregister Time Zone Change Receiver
        unregisterTimeZoneChangeReceiver();
        //unregister EmergencyModeChangeReceiver
        unregisterEmergencyModeChangeReceiver();
        //unregister IME info changed Receiver
        unregisterIMEChangeReceiver();
        // unregister Back key event listener
        unregisterOnBackKeyPressListener();

        mContentResolver.unregisterContentObserver(mContactChangeObserver);
        mContentResolver.unregisterContentObserver(mCallLogChangeObserver);
        getListView().setDeleteAnimationListener(null);
        setListAdapter(null);
        {

            HtcListView listView = getListView();
            if (listView != null) {
                listView.setOnItemSelectedListener(null);
                listView.setOnFocusChangeListener(null);
                listView.setOnKeyListener(null);
                listView.setFastScrollEnabled(false);

                ViewTreeObserver observer = listView.getViewTreeObserver();
                if(observer != null){
                    // Reads the observer's private touch mode listener list by reflection and
                    // removes every copy of the list view, so the observer does not keep the
                    // destroyed list. Any failure is logged and teardown continues.
                    try {
                        Object objectListeners = AndroidUndocumentedAPIs.ViewTreeObserverUtils.getFieldOnTouchModeChangeListeners(observer);
                        if (objectListeners != null) {
                            CopyOnWriteArrayList<ViewTreeObserver.OnTouchModeChangeListener> touchModeListenerArray = (CopyOnWriteArrayList)objectListeners;
                            if (touchModeListenerArray != null) {
                                while (true == touchModeListenerArray.contains(listView)) {
                                    touchModeListenerArray.remove(listView);
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (DEBUG) Log.w("BrowseCallHistoryFragment", "BrowseGroupsFragment.onDestroyView", e);
                    }

                    observer.removeGlobalOnLayoutListener(listView);
                }
            }
        }
        if (mActionBar != null && mActionBar.getSearchContainer() != null) {
            mActionBar.getSearchContainer().setBackUpOnClickListener(null);
        }
        if (mActionBarSearch != null && mActionBarSearch.getAutoCompleteTextView() != null) {
            mActionBarSearch.getAutoCompleteTextView().removeTextChangedListener(mSearchCallLogWatch);
            mActionBarSearch.getAutoCompleteTextView().setOnKeyListener(null);
            mSearchCallLogWatch = null;
        }
        if (mActionBarDropDown != null) {
            mActionBarDropDown.setOnClickListener(null);
        }
        if (mFABsearch != null) {
            mFABsearch.setOnClickListener(null);
        }
        mActionBar = null;
        mActionBarSearch = null;
        mActionBarDropDown = null;

        //clean main thread cache
        mDateTimeCacheHashMap.clear();

        // Hands back the over-scroll hook registered with the carousel parent in
        // onActivityCreated.
        if (mListViewOverScrollMode != null ) {
            Fragment parentFragment = getParentFragment();
            if (parentFragment != null && parentFragment instanceof BrowseLayerCarouselInterface) {
                ((BrowseLayerCarouselInterface)parentFragment).unRegistListViewOverScrollMode(mListViewOverScrollMode);
            }
            mListViewOverScrollMode = null;
        }

        // Stops any running presence query before unbinding; the RemoteException is logged so the
        // unbind still happens.
        if (FeatureUtil.isVoLTE_VT_enable() && mService != null) {
            try {
                mService.stopQuery();
            } catch (RemoteException e) {
                Log.d("BrowseCallHistoryFragment", "VoLTE, Exception while calling mService.stopQuery()", e);
            }
            mAppContext.unbindService(mConnection);
            Log.d("BrowseCallHistoryFragment", "VoLTE, unbindService for SipPresenceQueryService...");
            mService = null;
        }
        if (mLabelCacheMap != null) {
            mLabelCacheMap.clear();
        }

        //destory  Contact status photo manager.
        try{
            if(mStatusPhotoManager != null){
                mStatusPhotoManager.destoryManager();
            }
        }catch(Exception e){
            Log.v("BrowseCallHistoryFragment","destoryManager",e);
        }

    }

    /**
     * Looks up the "slot1" and "slot2" string names in the dialer package. A missing package or
     * name leaves the id 0 and that entry null, so the result always has two entries, either of
     * which may be null.
     */
    private String[] obtainSlotResText(Context context){
        int id1 = 0; //Resources.ID_NULL
        int id2 = 0; //Resources.ID_NULL
        String text1 = null;
        String text2 = null;
        Resources resource = context.getResources();
        String packageName = DialerAppPackageUtils.obtainHtcDialerPackageName(context);
        Resources r = null;
        try {
            r =  context.getPackageManager().getResourcesForApplication(packageName);
        }catch(PackageManager.NameNotFoundException e){}
        if(r != null){
            id1 = r.getIdentifier("slot1", "string", packageName);
            id2 = r.getIdentifier("slot2", "string", packageName);
        }
        if(id1 > 0){
            text1 = resource.getString(id1);
        }
        if(id2 > 0){
            text2 = resource.getString(id2);
        }
        return new String[] {text1,text2};
    }

    //get filter query type and tittle
    private FilterType[] getCallLogFilterTypeArray() {
        String[] data;
        final Resources res = getResources();
        ArrayList<FilterType> array = new ArrayList<FilterType>(6);
        if (Constants.isDualSimDevice()) {
            data = res.getStringArray(R.array.call_history_type_ext_2);
            FilterType typeAll = new FilterType(CALL_LOG_ALL, data[0]);
            array.add(typeAll);
            FilterType typeSlot1 = new FilterType(CALL_LOG_SIM_SLOT1, data[1]);
            array.add(typeSlot1);
            FilterType typeSlot2 = new FilterType(CALL_LOG_SIM_SLOT2, data[2]);
            array.add(typeSlot2);
            FilterType typeIn = new FilterType(CALL_LOG_INCOMING, data[3]);
            array.add(typeIn);
            FilterType typeOut = new FilterType(CALL_LOG_OUTGOING, data[4]);
            array.add(typeOut);
            FilterType typeMiss = new FilterType(CALL_LOG_MISSED, data[5]);
            array.add(typeMiss);
            FilterType typeRct = new FilterType(CALL_LOG_RECENT, data[6]);
            array.add(typeRct);
            Context context = getActivity();
            if(context != null){
                String sim1UserTitle = Settings.System.getString(context.getContentResolver(),
                    "slot_1_user_text");
                String sim2UserTitle = Settings.System.getString(context.getContentResolver(),
                    "slot_2_user_text");
                // If either slot setting is null, both titles come from obtainSlotResText, so a
                // title that was set is replaced too when the other one is missing. Empty titles
                // keep the array labels.
                if(sim1UserTitle == null || sim2UserTitle == null){
                    String[] slotRes = obtainSlotResText(mAppContext);
                    if(slotRes != null && slotRes.length >= 2){
                        sim1UserTitle = slotRes[0];
                        sim2UserTitle = slotRes[1];
                    }
                }
                if(!TextUtils.isEmpty(sim1UserTitle)){
                    typeSlot1.title = sim1UserTitle;
                }
                if(!TextUtils.isEmpty(sim2UserTitle)){
                    typeSlot2.title = sim2UserTitle;
                }
            }
        } else {
            data = res.getStringArray(R.array.call_history_type);
            FilterType typeAll = new FilterType(CALL_LOG_ALL, data[0]);
            array.add(typeAll);
            FilterType typeIn = new FilterType(CALL_LOG_INCOMING, data[1]);
            array.add(typeIn);
            FilterType typeOut = new FilterType(CALL_LOG_OUTGOING, data[2]);
            array.add(typeOut);
            FilterType typeMiss = new FilterType(CALL_LOG_MISSED, data[3]);
            array.add(typeMiss);
            FilterType typeRct = new FilterType(CALL_LOG_RECENT, data[4]);
            array.add(typeRct);
        }
        if (FeatureUtil.isVoLTE_VT_enable() && FeatureUtil.isVzWEABBehavior()
                && isVideoCallProvisioned()) {
            FilterType typeVoice = new FilterType(CALL_LOG_VOICE, getString(R.string.volte_call_history_type_voice));
            array.add(typeVoice);
            FilterType typeVideo = new FilterType(CALL_LOG_VIDEO, getString(R.string.volte_call_history_type_video));
            array.add(typeVideo);
        }
        FilterType[] filterTypeArray = new FilterType[array.size()];
        return array.toArray(filterTypeArray);
    }

    /**
     * Rebuilt whenever slot names, provisioning or voicemail state may have changed.
     */
    private void getCallLogRes() {
        mCallTypeArray = getCallLogFilterTypeArray();
    }

    /** The tab's layout; subclasses give their own. */
    protected int getSetupContentViewId() {
        return R.layout.specific_generic_listview_empty_layout;
    }

    /** The calls adapter; subclasses give their own. */
    protected RecentCallsAdapter getNewAdapter() {
        return new RecentCallsAdapter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the view.
        return inflater.inflate(getSetupContentViewId(), null);
    }

    /**
     * Sets up what onDestroyView takes down: the shown call type (saved state, else the stored
     * preference), the query handler and adapter, the list's listeners, the time, date, locale,
     * emergency and keyboard receivers, the contacts and call log observers (a change marks the list
     * stale and requeries it while the tab is shown), the back key and over-scroll handlers.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContentResolver = mAppContext.getContentResolver();
        // Saved state wins over the stored preference, and both fall back to CALL_LOG_ALL.
        mCallLogType = savedInstanceState != null ? savedInstanceState.getInt("call_log_type", CALL_LOG_ALL)
                : ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(mAppContext).getInt("call_log_type", CALL_LOG_ALL);
        // Loads the drawables and strings that bindView needs before the adapter gets any data.
        initResource();
        mQueryHandler = new QueryHandler(this);
        mCallsAdapter = getNewAdapter();
        setListAdapter(mCallsAdapter);
        HtcListView listView = getListView();
        // The adapter is also the scroll listener, so it can pause photo loading and the lookup
        // worker while flinging.
        listView.setOnScrollListener(mCallsAdapter);
        listView.setDeleteAnimationListener(mDelAnimationListener);
        registerForContextMenu(listView);

        registerTimeFormatChangeReceiver();
        registerDateFormatChangeReceiver();
        registerDateChangeReceiver();
        registerLocaleChangeReceiver();
        registerTimeZoneChangeReceiver();
        registerEmergencyModeChangeReceiver();
        registerIMEChangeReceiver();

        // Two separate instances, so each can be unregistered on its own in onDestroyView.
        mContactChangeObserver = new CallsChangeObserver(this);
        mCallLogChangeObserver = new CallsChangeObserver(this);
        // notifyForDescendants is true, so a change to a single call row or contact URI also
        // reaches the observer.
        mContentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mContactChangeObserver);
        mContentResolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, mCallLogChangeObserver);

        Activity activity = getActivity();
        if (activity instanceof BaseMainActivity) {
            mCallHistoryFragmentOnBackKeyPressListener = new CallHistoryFragmentOnBackKeyPressListener(this);
            ((BaseMainActivity) activity).registerOnBackKeyPressListener(mCallHistoryFragmentOnBackKeyPressListener);
        }
        if (getParentFragment() instanceof BrowseLayerCarouselInterface) {
            mListViewOverScrollMode = new ListViewOverScrollMode(this);
            ((BrowseLayerCarouselInterface) getParentFragment()).registListViewOverScrollMode(mListViewOverScrollMode);
        }
    }

    /** Marks the calls stale on a contacts or call log change, and requeries them while the tab is shown. */
    private static class CallsChangeObserver extends ContentObserver {
        private final WeakReference<BrowseCallHistoryFragment> mFragmentRef;

        CallsChangeObserver(BrowseCallHistoryFragment fragment) {
            // The Handler binds onChange to the thread that creates the observer, the UI thread in
            // onActivityCreated.
            super(new Handler());
            mFragmentRef = new WeakReference<BrowseCallHistoryFragment>(fragment);
        }

        @Override
        public void onChange(boolean selfChange) {
            BrowseCallHistoryFragment fragment = mFragmentRef.get();
            if (fragment == null || fragment.mIsDestroy) {
                return;
            }
            fragment.mIsDirty = true;
            // In the background only the dirty mark is set, and onTabChangedResume requeries
            // later.
            if (fragment.mIsForegroundActivity) {
                fragment.mCallsAdapter.clearCache();
                fragment.startQuery();
                fragment.mIsDirty = false;
            }
        }
    }

    /** The tab's title, which subclasses replace with their own. */
    protected int getTitleStringResource() {
        return R.string.call_history;
    }

    /**
     * In the carousel, the action bar shows the call types drop-down (its second line names the
     * chosen type) with a search button, and the search container holds this tab's search box.
     * Elsewhere it is a plain title.
     */
    protected void setActionBar() {
        enableActionBar(!isActionBarHideIfSupport());
        Fragment parent = getParentFragment();
        if (!(parent instanceof BrowseLayerCarouselInterface)) {
            setGenericActionBar(getTitleStringResource(), mIsEnableBackArrow);
            return;
        }
        BrowseLayerCarouselInterface carousel = (BrowseLayerCarouselInterface) parent;
        mActionBar = carousel.getActionBar();
        mActionBarSearch = carousel.getActionBarSearchCallHistory();
        mActionBarDropDown = carousel.getActionBarDropDown();
        // Without a carousel action bar nothing else can be set up, and the search listeners stay
        // unattached.
        if (mActionBar == null) {
            return;
        }
        ActionBarContainer container = mActionBar.getCustomContainer();
        container.removeAllViews();
        container.addCenterView(mActionBarDropDown);
        View searchItem = carousel.getActionBarSearchItemView();
        searchItem.setOnClickListener(mSearchCallLogListener);
        container.addRightView(searchItem);
        mActionBarDropDown.setOnClickListener(mDropDownListener);
        // Created once; its click listener keeps only a weak reference to the fragment.
        if (mListPopupWindow == null) {
            mListPopupWindow = new ListPopupWindow(getActivity());
            mListPopupWindow.setModal(true);
            mListPopupWindow.setOnItemClickListener(new CallTypeOnItemClickListener(this));
        }
        ActionBarContainer searchContainer = mActionBar.getSearchContainer();
        // A view can have only one parent, so the shared search view is detached from its old
        // container before it is added here; when it already sits here, it is left alone.
        if (mActionBarSearch.getParent() != searchContainer) {
            if (mActionBarSearch.getParent() instanceof ViewGroup) {
                ((ViewGroup) mActionBarSearch.getParent()).removeView(mActionBarSearch);
            }
            searchContainer.removeAllViews();
            searchContainer.addCenterView(mActionBarSearch);
        }
        searchContainer.setBackUpOnClickListener(mSearchCallLogListener);
        // Attached once; onDestroyView removes it and resets the field so a new view gets a new
        // watcher.
        if (mSearchCallLogWatch == null) {
            mSearchCallLogWatch = obtainTextWatcher();
            mActionBarSearch.getAutoCompleteTextView().addTextChangedListener(mSearchCallLogWatch);
        }
        updateActionBarSecondTextByCallLogType();
    }

    /** Before the call types list opens: it lists the types as they stand now (SIM slots, voicemail). */
    private void onShow() {
        if (mCallTypeArray == null) {
            getCallLogRes();
        }
        // getItemId returns the kind instead of the position, so CallTypeOnItemClickListener reads
        // the filter kind straight from the id.
        mListPopupWindow.setAdapter(new ArrayAdapter<FilterType>(getActivity(), android.R.layout.simple_list_item_1, mCallTypeArray) {
            @Override
            public long getItemId(int position) {
                return getItem(position).kind;
            }
        });
    }

    /** The drop-down's second line names the call type shown (mCallLogType). */
    private void updateActionBarSecondTextByCallLogType() {
        if (mActionBarDropDown == null) {
            return;
        }
        mActionBarDropDown.setPrimaryText(getTitleStringResource());
        if (mCallTypeArray == null) {
            getCallLogRes();
        }
        // Linear scan by kind: for example mCallLogType 3 shows the missed title. When no entry
        // matches, such as voice after provisioning was lost, the second line is cleared.
        for (FilterType type : mCallTypeArray) {
            if (type.kind == mCallLogType) {
                mActionBarDropDown.setSecondaryText(type.title);
                return;
            }
        }
        mActionBarDropDown.setSecondaryText(null);
    }

    /** The names of the contacts groups, by id, for the voice party (conference) rows that carry group ids. */
    private void queryCMCCGroupName() {
        // Only groups with DELETED=0 are read; the result fills mCMCCGroupNameMap in
        // onQueryComplete.
        mQueryHandler.startQuery(QUERY_CMCC_GROUP, null, ContactsContract.Groups.CONTENT_URI,
                new String[] { ContactsContract.Groups._ID, ContactsContract.Groups.TITLE },
                ContactsContract.Groups.DELETED + "=0", null, null);
    }

    /**
     * The number prefixes of the CMCC multi-number (sub SIM) lines, in line order, as the contacts
     * customization gives them.
     */
    private static void queryCMCCMultiPrefixNumber() {
        String[] prefixes = FeatureUtil.getHtcContactsCustomizationReader().readStringArray("cmcc_multi_prefix_number", null);
        // A fresh list replaces the old one on each call; a missing setting gives an empty list,
        // and parseCMCCPhoneNumber then leaves numbers unchanged.
        mCMCCMultiPrefixNumberMap = new ArrayList<String>();
        if (prefixes != null) {
            for (String prefix : prefixes) {
                mCMCCMultiPrefixNumberMap.add(prefix);
            }
        }
    }

    private void initResource() {
        // load image
        mDrawableIncoming = getResources().getDrawable(
                ResourcesUtils.IndicatorIcon.getIncomingCallIcon());
        mDrawableOutgoing= getResources().getDrawable(ResourcesUtils.IndicatorIcon.getOutgoingCallIcon());
        mDrawableMissed= getResources().getDrawable(
                ResourcesUtils.IndicatorIcon.getMissCallIcon());
        mDrawableVideoCall= getResources().getDrawable(
                ResourcesUtils.IndicatorIcon.getVideoCallLogIcon());
        mDrawableHDVoiceCall= getResources().getDrawable(
                ResourcesUtils.IndicatorIcon.getHDVoiceCallIcon());
        mDrawableVoiceMail = getResources().getDrawable(ResourcesUtils.IndicatorIcon.getVoiceMailIcon());
        mDrawableWork = getResources().getDrawable(ResourcesUtils.IndicatorIcon.getWorkBadgeIcon());
        // A rounded add button bitmap, shown by setPhoto as the avatar for unknown numbers.
        mDrawableAddIcon= ContactPhotoManagerUtil.getADD_BUTTON_RoundedDrawable(getActivity(), ContactPhotoManagerUtil.getAddButtonBitmap(getActivity()));

        getCallLogRes();
        // String
        mUnknownNumber =  "(" + getResources().getString(R.string.unknown_contacts) + ")";
        mPrivateNumber = getResources().getString(ResourcesUtils.getPrivateNumberStringSource());
        mPayPhone = getResources().getString(R.string.payphone);
        mVoiceMail = getResources().getString(R.string.nn_voicemail);
        mSubsim = getResources().getString(R.string.htc_cmcc_sbusim);



        // emergency
        mEmergencyDispalyName = this.getResources().getString(R.string.emergency_call_dialog_number_for_display);

        // Loaded once here and cleared in onDestroyView.
        mLabelCacheMap = CallLogUtils.getCacheLabelsByType(this.getActivity());

    }

    /**
     * Returns a copy with the voicemails label appended, for example ["All","Missed"] becomes
     * ["All","Missed","Voicemails"]; the input array is not changed.
     */
    public String[] addVVMOption(String[] theArray) {
         int l = theArray.length;
         String[] newArray = new String[l + 1];
         for (int i = 0; i < l; i++) {
             Log.e("BrowseCallHistoryFragment", "i: " + i);
             newArray[i] = theArray[i];
         }
         newArray[l] = this.getResources().getString(R.string.call_history_type_voicemails);
         return newArray;
     }

    /**
     * Reads the current voicemail number of the slot (dual SIM) or the device. A non-null number
     * that differs from the cached one replaces it and sets mIsDirty; a null read keeps the cached
     * value. Slots other than 0 and 1 use the main number.
     */
    private String getVoiceMailNumberByNetworkSlotType(int networkSlotType) {
        String number = null;
        if (Constants.isDualSimDevice()) {
            TelephonyManager tm = (TelephonyManager)mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                number = HtcTelephonyUtils.getCompleteVoiceMailNumberBySlotId(tm,networkSlotType);
            }
            if (networkSlotType == 0) {
                if (number != null && !number.equals(mVoiceMailNumberMain)) {
                    mVoiceMailNumberMain = number;
                    mIsDirty = true;
                }
                return mVoiceMailNumberMain;
            }else if (networkSlotType == 1) {
                if (number != null && !number.equals(mVoiceMailNumberSlot2)) {
                    mVoiceMailNumberSlot2 = number;
                    mIsDirty = true;
                }
                return mVoiceMailNumberSlot2;
            }else {
                if (number != null && !number.equals(mVoiceMailNumberMain)) {
                    mVoiceMailNumberMain = number;
                    mIsDirty = true;
                }
                return mVoiceMailNumberMain;
            }
        } else {
            TelephonyManager tm = (TelephonyManager)mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                number = AndroidUndocumentedAPIs.TelephonyManagerUtils.getCompleteVoiceMailNumber(tm);
            }
            if (number != null && !number.equals(mVoiceMailNumberMain)) {
                mVoiceMailNumberMain = number;
                mIsDirty = true;
            }
            return mVoiceMailNumberMain;
        }
    }

/**
 * Contact lookup result cached by the adapter under the row's _id. EMPTY is one shared object that
 * marks a row whose lookup is queued or found nothing.
 */
private static final class ContactInfo
    {
        public String name;
        public int type;
        public String label;
        public String number;
        public String cName;
        public String thumbNailUri;
        public String lookup;
        public long recordNumber;
        public long personId;

        public static ContactInfo EMPTY = new ContactInfo();
    }

    /**
     * With any one-shot mode flag set, it returns the base URI and leaves grouping and headers as
     * they were. Otherwise it resets them (no grouping, date headers on), then adjusts per type:
     * for example CALL_LOG_MISSED appends "missed", and an unknown kind returns null so startQuery
     * runs nothing.
     */
    protected Uri getQueryUri()
    {
        Uri baseUri = ExtCallLog.Calls.CONTENT_URI_WITH_PHOTO;
        if (!mIsFromBlockCallDelete && !misFromBlockCallView && !mIsFromCallLogDelete)
        {
            setCallLogGrouping(false);
            setEnableDateSeparator(true);
            // CALL_LOG_ALL and CALL_LOG_VVM are the unfiltered list; grouping there depends only on
            // voice-party support.
            if (mCallLogType != CALL_LOG_ALL && CALL_LOG_VVM != mCallLogType)
            {
                if (CALL_LOG_INCOMING == mCallLogType)
                {
                    baseUri = baseUri.buildUpon().appendPath("incoming").build();
                }
                else if (CALL_LOG_OUTGOING == mCallLogType)
                {
                    // With voice party support the outgoing view keeps the full URI and groups
                    // rows; getSelection then narrows it to outgoing and voice party calls.
                    if (FeatureUtil.isSupportVoiceParty())
                    {
                        setCallLogGrouping(true);
                    }
                    else
                    {
                        baseUri = baseUri.buildUpon().appendPath("outgoing").build();
                    }
                }
                else if (CALL_LOG_MISSED == mCallLogType)
                {
                    baseUri = baseUri.buildUpon().appendPath("missed").build();
                }
                else if (CALL_LOG_RECENT == mCallLogType)
                {
                    // Recent is grouped by number and has no date headers, so the date goes on
                    // each row's stamp instead.
                    setCallLogGrouping(true);
                    setEnableDateSeparator(false);
                }
                else if (CALL_LOG_SIM_SLOT1 == mCallLogType)
                {
                    baseUri = baseUri.buildUpon().appendPath("slot1").build();
                }
                else if (CALL_LOG_SIM_SLOT2 == mCallLogType)
                {
                    baseUri = baseUri.buildUpon().appendPath("slot2").build();
                }
                else if (CALL_LOG_VOICE == mCallLogType)
                {
                    // CALL_LOG_VOICE and CALL_LOG_VIDEO use the full URI and are narrowed by a callType
                    // selection in startQuery.
                    baseUri = ExtCallLog.Calls.CONTENT_URI_WITH_PHOTO;
                }
                else if (CALL_LOG_VIDEO == mCallLogType)
                {
                    baseUri = ExtCallLog.Calls.CONTENT_URI_WITH_PHOTO;
                }
                else
                {
                    baseUri = null;
                }
            }
            else if (FeatureUtil.isSupportVoiceParty())
            {
                setCallLogGrouping(true);
            }
            else
            {
                setCallLogGrouping(false);
            }
        }
        return baseUri;
    }

    protected Uri getFilterQueryUri(String filter)
    {
        Uri uri = null;
        setCallLogGrouping(false);
        setEnableDateSeparator(true);
        // CALL_LOG_VOICE and CALL_LOG_VIDEO share the unfiltered filter URI, so a search in those
        // views is not restricted by callType.
        if (mCallLogType != CALL_LOG_ALL && CALL_LOG_VVM != mCallLogType && CALL_LOG_VOICE != mCallLogType && CALL_LOG_VIDEO != mCallLogType)
        {
            if (CALL_LOG_INCOMING == mCallLogType)
            {
                uri = Uri.parse("content://call_log/calls_photo/incoming/filter");
            }
            else if (CALL_LOG_OUTGOING == mCallLogType)
            {
                uri = Uri.parse("content://call_log/calls_photo/outgoing/filter");
            }
            else if (CALL_LOG_MISSED == mCallLogType)
            {
                uri = Uri.parse("content://call_log/calls_photo/missed/filter");
            }
            else if (CALL_LOG_RECENT == mCallLogType)
            {
                setCallLogGrouping(true);
                setEnableDateSeparator(false);
                uri = Uri.parse("content://call_log/calls_photo/filter/");
            }
            else if (CALL_LOG_SIM_SLOT1 == mCallLogType)
            {
                uri = Uri.parse("content://call_log/calls_photo/slot1/filter");
            }
            else if (CALL_LOG_SIM_SLOT2 == mCallLogType)
            {
                uri = Uri.parse("content://call_log/calls_photo/slot2/filter");
            }
        }
        else
        {
            if (FeatureUtil.isSupportVoiceParty())
            {
                setCallLogGrouping(true);
            }
            else
            {
                setCallLogGrouping(false);
            }
            uri = Uri.parse("content://call_log/calls_photo/filter/");
        }
        if (uri != null)
        {
            // appendPath encodes the query, so spaces or slashes in the search text stay inside
            // one segment.
            uri = uri.buildUpon().appendPath(filter).build();
        }
        return uri;
    }

    protected String getSearchSelection(String filter)
    {
        // Override point that returns no search selection here.
        return null;
    }

    protected String[] getQueryProjection()
    {
        // The projection with index 30 is used whenever the SIM extra dialing numbers flag is on.
        String[] projection = Constants.isSIMExtraDialNumberEnabled ? CALL_LOG_PROJECTION_WITH_SDN : CALL_LOG_PROJECTION;
        if (!mIsFromBlockCallDelete && !misFromBlockCallView && mIsFromCallLogDelete)
        {
        }
        return projection;
    }

    protected void startQuery()
    {
        // Cancelling the pending QUERY_TOKEN query first means a late result from an earlier query
        // cannot overwrite this one.
        mQueryHandler.cancelOperation(QUERY_TOKEN);
        if (mCallsAdapter != null)
        {
            // While loading, isEmpty returns false, so the empty view does not flash before the
            // result arrives.
            mCallsAdapter.setLoading(true);
        }
        Uri queryUri = getQueryUri();
        String[] PROJECTION = getQueryProjection();
        String selection = null;
        // Unlike doFilter, the voice and video clauses are applied here without checking the VoLTE
        // video flag.
        if (CALL_LOG_VOICE == mCallLogType)
        {
            selection = "callType <> 2";
        }
        else if (CALL_LOG_VIDEO == mCallLogType)
        {
            selection = "callType = 2";
        }
        if (queryUri != null)
        {
            selection = getSelection(selection);
            // Sorted newest first; grouping and headers compare neighbouring rows, so they depend
            // on this order.
            mQueryHandler.startQuery(QUERY_TOKEN, null, queryUri, PROJECTION, selection, null, "date DESC");
        }
    }

    protected String getSelection(String selection)
    {
        // For example selection "callType <> 2" in the outgoing view with voice party becomes
        // "callType <> 2 AND (type = 2 OR type = 1000 )"; a null selection becomes the clause
        // alone. Any one-shot mode flag leaves it unchanged.
        if (!mIsFromBlockCallDelete && !misFromBlockCallView && !mIsFromCallLogDelete
                && (FeatureUtil.isSupportVoiceParty() && CALL_LOG_OUTGOING == mCallLogType))
        {
            // voice party group calls (type 1000) are listed together with outgoing calls
            String voicePartyIncomingCall = "(type = 2 OR type = 1000 )";
            if (TextUtils.isEmpty(selection))
            {
                selection = voicePartyIncomingCall;
            }
            else
            {
                selection = selection + " AND " + voicePartyIncomingCall;
            }
        }
        return selection;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Menu orders 8, 0 and 10 place delete-by-selection after the block list item and before
        // help.
        mDeleteItem = menu.add(0, MENU_ITEM_DELETE_CALL_HISTORY, 8, R.string.htc_RecentCallPage_Delete_By_Selected);
        menu.add(0, MENU_ADD_AS_BLACKLIST, 0, R.string.htc_title_black_list);
        Class<SingleBrowseLayerCarouselFragment> carouselClass = SingleBrowseLayerCarouselFragment.class;
        Fragment parentFragment = getParentFragment();
        // Help is added only when the parent is not the single carousel.
        if (!carouselClass.isInstance(parentFragment))
        {
            menu.add(0, MENU_HELP, 10, R.string.menu_tips_help);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        if (mCallsAdapter != null)
        {
            tempAdapterCount = mCallsAdapter.getCount();
        }
        // tempAdapterCount was just set to the same count, so Delete is shown exactly when the
        // adapter has rows.
        if (mCallsAdapter != null && mCallsAdapter.getCount() > 0 || mCallsAdapter != null && tempAdapterCount > 0L)
        {
            if (mDeleteItem != null)
            {
                mDeleteItem.setVisible(true);
            }
            if (mViewItem != null)
            {
                mViewItem.setVisible(true);
            }
        }
        else if (mDeleteItem != null)
        {
            mDeleteItem.setVisible(false);
        }
        // The group call log hides delete, view and block.
        if (FeatureUtil.isSupportVoiceParty() && mIsFromCMCCGroupCallLog)
        {
            if (mDeleteItem != null)
            {
                mDeleteItem.setVisible(false);
            }
            if (mViewItem != null)
            {
                mViewItem.setVisible(false);
            }
            MenuItem blackListItem = menu.findItem(MENU_ADD_AS_BLACKLIST);
            if (blackListItem != null)
            {
                blackListItem.setVisible(false);
            }
        }
        if (menu != null)
        {
            MenuItem menuItem = menu.findItem(MENU_HELP);
            if (menuItem != null)
            {
                if (ContactsUtils.isHelpAvailable(getActivity()))
                {
                    menuItem.setVisible(true);
                }
                else
                {
                    menuItem.setVisible(false);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch (item.getItemId())
        {
        // MENU_ITEM_DELETE_ALL, MENU_ITEM_VIEW_CONTACT and MENU_ITEM_VIEW are not added to the
        // options menu here, so they arrive only from items added elsewhere.
        case MENU_ITEM_DELETE_ALL:
        {
            Log.i("ANALYTIC_HtcContacts", "[BrowseCallHistoryActivity]Delete All");
            doConfirm();
            break;
        }
        case MENU_ITEM_VIEW_CONTACT:
        {
            Log.i("ANALYTIC_HtcContacts", "[BrowseCallHistoryActivity]View Contact");
            Intent intent = ContactsUtils.getOpenContactDetailIntent(ContactsContract.Contacts.CONTENT_URI);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("DefaultTab", "PEOPLE_DETAIL_VIEW_DETAIL");
            startActivity(intent);
            break;
        }
        case MENU_ITEM_VIEW:
            break;
        case MENU_ADD_AS_BLACKLIST:
        {
            Log.i("ANALYTIC_HtcContacts", "[BrowseCallHistoryActivity]Add as blacklist");
            Intent intent = new Intent("com.htc.contacts.VIEW_BLACK_LIST");
            startActivity(intent);
            break;
        }
        // Opens the separate delete activity by explicit package and class name.
        case MENU_ITEM_DELETE_CALL_HISTORY:
        {
            Intent intent = new Intent();
            intent.setClassName("com.htc.contacts", "com.htc.contacts.HtcDeleteCallHistoryActivity");
            startActivity(intent);
            break;
        }
        case MENU_HELP:
        {
            Intent intent = ContactsUtils.getHelpIntent();
            startActivity(intent);
            break;
        }
        default:
            // Ids not handled here go to the base class, which decides the result.
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfoIn)
    {
        AdapterView.AdapterContextMenuInfo menuInfo;
        try
        {
            menuInfo = (AdapterView.AdapterContextMenuInfo) menuInfoIn;
        }
        catch (ClassCastException e)
        {
            Log.e("BrowseCallHistoryFragment", "bad menuInfoIn", e);
            return;
        }
        // The adapter returns its cursor moved to the row at this list position, so the reads
        // below are from the long-pressed row.
        Cursor cursor = (Cursor) mCallsAdapter.getItem(menuInfo.position);
        if (cursor != null)
        {
            String number = cursor.getString(NUMBER_COLUMN_INDEX);
            int presentation = cursor.getInt(NUMBER_PRESENTATION_COLUMN_INDEX);
            PhoneUtils.getType(number, presentation, mVoiceMailNumberMain, mEmergencyNumbers);
            int networkSlotType = 0;
            int numberType;
            if (Constants.isDualSimDevice())
            {
                // CALLER_NETWORK_TYPE holds the network slot on dual-SIM devices; slot 1 is checked
                // against the second SIM's voicemail number, any other value against the main one.
                networkSlotType = cursor.getInt(CALLER_NETWORK_TYPE);
                String[] emergencyNumbers = PhoneUtils.getEmergencyNumbersExtByNetworkSlotType(networkSlotType);
                // Slot 1 is checked against the second SIM's voicemail number; any other value is
                // checked against the main number.
                if (1 == networkSlotType)
                {
                    numberType = PhoneUtils.getType(number, presentation, mVoiceMailNumberSlot2, emergencyNumbers);
                }
                else
                {
                    numberType = PhoneUtils.getType(number, presentation, mVoiceMailNumberMain, emergencyNumbers);
                }
            }
            else
            {
                numberType = PhoneUtils.getType(number, presentation, mVoiceMailNumberMain,
                        PhoneUtils.getEmergencyNumbers());
            }
            Uri numberUri = null;
            boolean isVoicemail = false;
            // Unknown, restricted and payphone presentations replace the raw number with a display
            // string, so numberUri stays null and every number-based action (edit, message, block)
            // is left out of the menu.
            if (Calls.PRESENTATION_UNKNOWN == presentation)
            {
                number = getString(ResourcesUtils.getUnknowContactsStringSource());
            }
            else if (Calls.PRESENTATION_RESTRICTED == presentation)
            {
                number = mPrivateNumber;
            }
            else if (Calls.PRESENTATION_PAYPHONE == presentation)
            {
                number = mPayPhone;
            }
            else if (!TextUtils.isEmpty(number) && number.equals(getVoiceMailNumberByNetworkSlotType(networkSlotType)))
            {
                number = mVoiceMail;
                numberUri = Uri.parse("voicemail:x");
                isVoicemail = true;
            }
            else if (number != null)
            {
                numberUri = Uri.fromParts("tel", number, null);
            }
            // The lookup uses the row id, the key the adapter caches contact info under.
            ContactInfo info = mCallsAdapter.getContactInfo(String.valueOf(cursor.getInt(ID_COLUMN_INDEX)));
            boolean contactInfoPresent;
            // The shared EMPTY marker counts as no cached contact.
            if (info != null && info != ContactInfo.EMPTY)
            {
                contactInfoPresent = true;
            }
            else
            {
                contactInfoPresent = false;
            }
            long rawContactId = cursor.getLong(RAW_CONTACT_ID_COLUMN_INDEX);
            long personId = cursor.getLong(CONTACT_ID_COLUMN_INDEX);
            boolean isContact;
            // Only a positive person id marks the call as linked to a saved contact.
            if (personId > 0L)
            {
                isContact = true;
            }
            else
            {
                isContact = false;
            }
            boolean isCMCCGroupCall = false;
            boolean isCMCCGroupUnknown = true;
            boolean isAFWContact = ContactsContract.Contacts.isEnterpriseContactId(rawContactId);
            // voice party group calls are stored with call type 1000
            if (FeatureUtil.isSupportVoiceParty() && cursor.getInt(CALL_TYPE_COLUMN_INDEX) == 1000)
            {
                isCMCCGroupCall = true;
                String voiceMailUri = cursor.getString(VOICEMAIL_URI);
                if (!TextUtils.isEmpty(voiceMailUri))
                {
                    isCMCCGroupUnknown = false;
                }
            }
            // Rows of the name-ID account type are handled as unknown numbers even when they carry
            // a contact id.
            if (FeatureUtil.hasWhitePackageNameID(mAppContext))
            {
                String accountType = cursor.getString(ACCOUNT_TYPE_COLUMN_INDEX);
                if (accountType != null && "com.whitepages.nameid.account".equals(accountType))
                {
                    isContact = false;
                }
            }
            boolean isPrivate = false;
            // Any non-null cursor from the group type query sets isPrivate, which removes the
            // add-as-private item.
            if (isContact && !misFromBlockCallView)
            {
                Cursor pCursor = HTCDataMimetypeUtil.queryHTCDataGroupTypeForContact(personId, mContentResolver, 3);
                if (pCursor != null)
                {
                    isPrivate = true;
                    pCursor.close();
                }
            }
            String title = null;
            // The title falls back from cached contact name, to the cached name in CNAME_COLUMN_INDEX,
            // to the number, and for contacts without cached info to DISPLAY_NAME_COLUMN_INDEX.
            if (!contactInfoPresent && !isContact)
            {
                String cName = cursor.getString(CNAME_COLUMN_INDEX);
                if (!TextUtils.isEmpty(cName))
                {
                    title = cName;
                }
                else
                {
                    title = number;
                }
            }
            else if (contactInfoPresent)
            {
                title = info.name;
            }
            else if (cursor != null)
            {
                title = cursor.getString(DISPLAY_NAME_COLUMN_INDEX);
            }
            boolean isYP = false;
            // The row's holder, set by newView; mbYP comes from the row's account type in
            // bindView.
            RecentCallsListItemCache tmpcache = (RecentCallsListItemCache) menuInfo.targetView.getTag();
            if (tmpcache != null)
            {
                isYP = tmpcache.mbYP;
            }
            menu.setHeaderTitle(title);
            // Non-contact rows get tag items: with a label, cancel and redo; without one, a single
            // tag item.
            if (FeatureUtil.isSupportTouchPalForTagCallLog() && !isContact && tmpcache != null && !isAFWContact)
            {
                if (!TextUtils.isEmpty(tmpcache.mCallerNumberLabel))
                {
                    menu.add(0, MENU_CHINA_SENSE_TOUCHPAL_CANCEL_TAG, 0, R.string.china_sense_touchpal_cancel_tag);
                    menu.add(0, MENU_CHINA_SENSE_TOUCHPAL_REDO_TAG, 0, R.string.china_sense_touchpal_redo_tag);
                }
                else
                {
                    menu.add(0, MENU_CHINA_SENSE_TOUCHPAL_REDO_TAG, 0, R.string.china_sense_touchpal_tag_number);
                }
            }
            boolean isSpecialNumber = PhoneUtils.isSpecialPhoneNumberType(numberType);
            boolean isN11Number;
            if (FeatureUtil.replaceN11NumberName() && isCdmaModifierN11Number(number))
            {
                isN11Number = true;
            }
            else
            {
                isN11Number = false;
            }
            if (FeatureUtil.isSupportAddVoicePartyToGroup() && isCMCCGroupUnknown && !isAFWContact)
            {
                menu.add(0, MENU_ADD_TO_GROUP, 0, R.string.addNewGroup);
            }
            // Rows of the yellow pages account type and rows in the blocked calls view get no call
            // detail item.
            if (!isYP && !misFromBlockCallView)
            {
                menu.add(0, MENU_ITEM_VIEW_DETAIL_CALL_HISTORY, 0, R.string.view_detail_recent_call);
            }
            if (!isCMCCGroupCall && numberUri != null && !isVoicemail && !isSpecialNumber && !isN11Number)
            {
                menu.add(0, MENU_ITEM_EDIT_NUMBERR_B4_CALL, 0, R.string.htc_RecentCallPage_EditB4Call);
            }
            boolean isSimContact = false;
            // Contacts get View contact; so do non-contact rows whose holder has a record number
            // above 0, which also sets isSimContact to suppress Add to contact.
            if (isContact && !isCMCCGroupCall)
            {
                menu.add(0, MENU_ITEM_VIEW_CONTACT, 0, R.string.va_view_contact);
            }
            else
            {
                try
                {
                    RecentCallsListItemCache cache = (RecentCallsListItemCache) menuInfo.targetView.getTag();
                    if (cache != null && cache.mRecordNumber > 0L && !isCMCCGroupCall)
                    {
                        menu.add(0, MENU_ITEM_VIEW_CONTACT, 0, R.string.va_view_contact);
                        isSimContact = true;
                    }
                }
                catch (ClassCastException e)
                {
                    if (DEBUG)
                    {
                        Log.w("BrowseCallHistoryFragment", "ClassCastException on create context menu: " + e);
                    }
                }
            }
            if (!isYP && numberUri != null && !isVoicemail && !isSpecialNumber && !isN11Number && !isCMCCGroupCall)
            {
                menu.add(0, MENU_ITEM_SEND_SMS, 0, R.string.htc_RecentCallPage_SendMsg);
            }
            // CALL_LOG_RECENT is the grouped view without date separators, where single-entry delete
            // is not offered.
            if (CALL_LOG_RECENT != mCallLogType)
            {
                // One-row delete is offered in every view except CALL_LOG_RECENT.
                menu.add(0, MENU_ITEM_DELETE, 0, R.string.delete_from_recent_call);
            }
            if (!isCMCCGroupCall)
            {
                menu.add(0, MENU_ITEM_DELETE_THIS_CONTACT, 0, R.string.htc_RecentCallPage_Delete_all);
            }
            if (!isYP && !contactInfoPresent && !isContact && !TextUtils.isEmpty(number) && !isVoicemail
                    && !isSimContact && !isN11Number && !isSpecialNumber && !isCMCCGroupCall && !isAFWContact)
            {
                menu.add(0, MENU_ADD_TO_CONTACT, 0, R.string.addContact_description);
            }
            // Block, VIP and private items need a dialable, ordinary number.
            if (!isYP && numberUri != null && !isVoicemail && !isSpecialNumber && !isN11Number && cursor != null)
            {
                int SendToVoicemail = cursor.getInt(CONTACT_SENDTOVOICEMAIL_INDEX);
                int Vip = cursor.getInt(CONTACT_VIP_INDEX);
                boolean isSIMSDN = false;
                boolean isSIMFDN = false;
                if (Constants.isSIMExtraDialNumberEnabled)
                {
                    String accountName = cursor.getString(ACCOUNT_NAME_INDEX);
                    if (TextUtils.isEmpty(accountName))
                    {
                        isSIMSDN = false;
                    }
                    else
                    {
                        // The account name at ACCOUNT_NAME_INDEX exists only in the SDN projection, so it is
                        // read only when that projection is in use.
                        isSIMSDN = accountName.equals("SIM_SDN");
                    }
                    if (TextUtils.isEmpty(accountName))
                    {
                        isSIMFDN = false;
                    }
                    else
                    {
                        isSIMFDN = accountName.equals("SIM_FDN");
                    }
                }
                int stringRes = R.string.htc_menu_add_to_blacklist;
                // The block item and the VIP item share the same checks; block then also needs a
                // contact, or permission to block bare numbers.
                if (!isSIMFDN && !isAFWContact && BlacklistUtil.couldAddToBlockCaller(Vip, SendToVoicemail, isSIMSDN)
                        && !misFromBlockCallView && !isCMCCGroupCall)
                {
                    if (isContact || !isContact && BlacklistUtil.couldAddBlockNumber(mAppContext))
                    {
                        // These items use their id as the menu order, so they sort after the items
                        // added with order 0.
                        menu.add(0, MENU_ADD_AS_BLACKLIST, MENU_ADD_AS_BLACKLIST, stringRes);
                    }
                    if (FeatureUtil.isCTProjectEnableVIPGroup() && isContact)
                    {
                        int vipRes = ResourcesUtils.getVIPString.res_htc_ListItemAddVIPContact();
                        menu.add(0, MENU_ADD_AS_VIP, MENU_ADD_AS_VIP, vipRes);
                    }
                }
                if (!misFromBlockCallView && !isPrivate && isContact && !isAFWContact && !isSIMSDN && !isSIMFDN
                        && !isCMCCGroupCall)
                {
                    menu.add(0, MENU_ADD_AS_PRIVATE, MENU_ADD_AS_PRIVATE, R.string.menu_add_private_contact);
                }
            }
            // Copy is offered for any non-empty, non-special number, including voicemail.
            if (!TextUtils.isEmpty(number) && !isSpecialNumber && !isCMCCGroupCall)
            {
                menu.add(0, MENU_ITEM_COPY_NUMBER, MENU_ITEM_COPY_NUMBER, R.string.htc_menu_copy_number);
            }
            if (FeatureUtil.isIPDialEnable() && !isCMCCGroupCall && !isAFWContact)
            {
                menu.add(0, MENU_ITEM_IP_DIAL, MENU_ITEM_IP_DIAL, R.string.htc_ip_dial);
            }
            if (FeatureUtil.isAddNumberToCallEnable() && !isCMCCGroupCall)
            {
                menu.add(0, MENU_ADD_NUMBER_TO_CALL, MENU_ADD_NUMBER_TO_CALL, R.string.menu_add_number_to_call);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only ids from COMMON_MENU_BASE to COMMON_MENU_BASE + 100 are handled here. Any other id is
        // logged and refused with false, so the item is left for whichever instance created it.
        if (item != null && COMMON_MENU_BASE <= item.getItemId() && item.getItemId() <= COMMON_MENU_BASE + 100) {
            AdapterView.AdapterContextMenuInfo menuInfo;
            try {
                menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            } catch (ClassCastException e) {
                Log.e("BrowseCallHistoryFragment", "bad menuInfoIn", e);
                return false;
            }

            // Converts the list position, which counts headers and collapsed groups, into the
            // cursor row; each case moves the adapter's cursor there itself.
            final int cursorPosition = mCallsAdapter.getCursorPosition(menuInfo.position);
            switch (item.getItemId()) {
            case MENU_ITEM_VIEW_CONTACT: {
                    Cursor cursor = mCallsAdapter.getCursor();
                    if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                        long person_id = cursor.getInt(CONTACT_ID_COLUMN_INDEX);
                        String acc_type = cursor.getString(ACCOUNT_TYPE_COLUMN_INDEX);

                            if (person_id > 0) {
                                // For this account type the item opens in the directory app, which
                                // needs a raw contact id; the query takes the first raw contact
                                // and falls back to the contact id.
                                if ("com.htc.yellowpages".equals(acc_type)) {
                                    String[] projection = new String[]{
                                            ContactsContract.RawContacts._ID,
                                            ContactsContract.RawContacts.CONTACT_ID };

                                    String selection = ContactsContract.RawContacts.CONTACT_ID + " = '" + person_id + "'";

                                    Cursor c1 = getActivity().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, projection, selection, null, null);

                                    // Fall back to the contact id when no raw contact is found
                                    int raw_contact_id = (int) person_id;
                                    if (c1 != null) {
                                        if (c1.moveToNext()) {
                                            raw_contact_id = c1.getInt(0);
                                        }
                                        c1.close();
                                    }
                                    Intent intent = new Intent("com.htc.yellowpages.OPEN_ITEM");
                                    intent.putExtra("contact_id", raw_contact_id);
                                    startActivity(intent);
                                } else {
                                    Intent intent = ContactsUtils.getViewContactCardIntent(mAppContext.getContentResolver(), person_id);
                                    intent.putExtra("mBackAllPeople", false);
                                    startActivity(intent);
                                }
                            }
                    }
                } break;
            case MENU_ITEM_VIEW_DETAIL_CALL_HISTORY: {
                    Cursor cursor = mCallsAdapter.getCursor();
                    if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                        long person_id = cursor.getLong(CONTACT_ID_COLUMN_INDEX);
                        String accType = cursor.getString(ACCOUNT_TYPE_COLUMN_INDEX);
                        String number = cursor.getString(NUMBER_COLUMN_INDEX);
                        final boolean isSIMAcc = SIMAccount.isSIMContactAccountType(accType);
                        String cName = cursor.getString(CNAME_COLUMN_INDEX);
                        int presentation = cursor.getInt(NUMBER_PRESENTATION_COLUMN_INDEX);

                        int calltype = cursor.getInt(CALL_TYPE_COLUMN_INDEX);

                        // Voice party rows open the conference list for their call date, because
                        // one row stands for several calls.
                        if (FeatureUtil.isSupportVoiceParty() && calltype == 1000) {
                            final Intent intent = new Intent();
                            intent.setClassName(mAppContext, HtcViewConCallListActivity.class.getName());
                            // query record time & notify activity
                            long date = cursor.getLong(DATE_COLUMN_INDEX);
                            intent.putExtra("time", date);
                            startActivity(intent);
                            return true;
                        } else {
                            Intent intent = null;
                            // Rows of the name-ID account type open the unknown number card.
                            if (FeatureUtil.hasWhitePackageNameID(mAppContext)) {
                                if (null != accType && "com.whitepages.nameid.account".equals(accType)) {
                                    person_id = 0;
                                }
                            }

                            if (person_id > 0) {
                                intent = ContactsUtils.getViewContactCardIntent(getActivity().getContentResolver(), person_id, isSIMAcc);
                            } else {
                                intent = PhoneUtils.getViewUnknownCardIntent(number, presentation);
                            }

                            // cname is attached only when it is not empty.
                            if (!TextUtils.isEmpty(cName)) {
                                intent.putExtra("cname", cName);
                            }
                            if (intent != null) {
                                intent.putExtra("DefaultTab", "PEOPLE_DETAIL_CALL_HISTORY");
                                intent.putExtra("mBackAllPeople", false);
                                startActivity(intent);
                            }
                        }
                    }
            } return true;
            case MENU_ADD_AS_BLACKLIST: {
                    // The dialog reads the row itself from cursorPosition.
                    showConfirmBlockCallerDialog(cursorPosition);
                } break;
            case MENU_ADD_TO_CONTACT: {
                    Cursor cursor = mCallsAdapter.getCursor();
                    if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                        String number = cursor.getString(NUMBER_COLUMN_INDEX);
                        String cname = cursor.getString(DISPLAY_NAME_COLUMN_INDEX);
                        addToContact(cname, number);
                    }
                } break;
            case MENU_ITEM_COPY_NUMBER: {
                    Cursor cursor = mCallsAdapter.getCursor();
                    if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                        String number = cursor.getString(NUMBER_COLUMN_INDEX);
                        if (!TextUtils.isEmpty(number)) {
                            ContactsUtils.copyToClipboard(mAppContext, null, number);
                        }
                    }
                } return true;
            // Dials the row's number through PhoneUtils.callIntent with its flag set to true.
            case MENU_ITEM_DIAL_VT: {
                    Cursor cursor = mCallsAdapter.getCursor();
                    if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                        String number = cursor.getString(NUMBER_COLUMN_INDEX);
                        Intent intent = PhoneUtils.callIntent(number, true);
                        startActivity(intent);
                    }
                } break;
            case MENU_ITEM_IP_DIAL: {
                    // The activity is cast to BaseMainActivity. With prefixes configured, the
                    // number opens for editing with a prefix; with none, the prefix settings
                    // screen opens.
                    IpDialUtils ipdial = ((BaseMainActivity)this.getActivity()).getIpDialUtils();
                    if (ipdial != null) {
                        if (ipdial.getIpDialItemCount() > 0) {
                            Cursor cursor = mCallsAdapter.getCursor();
                            if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                                String number = cursor.getString(NUMBER_COLUMN_INDEX);
                                ipdial.editNumberWithIpDialPrefix(getActivity(), number);
                            }
                        } else {
                            ipdial.launchEditIPDialActivity(getActivity());
                        }
                    }
                } return true;
            case MENU_ITEM_SEND_SMS: {
                    Cursor cursor = mCallsAdapter.getCursor();
                    if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                        String number = cursor.getString(NUMBER_COLUMN_INDEX);
                        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", number, null));
                        startActivity(smsIntent);
                    }
                } break;
            case MENU_ITEM_EDIT_NUMBERR_B4_CALL: {
                    Cursor cursor = mCallsAdapter.getCursor();
                    if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                        String number = cursor.getString(NUMBER_COLUMN_INDEX);
                        Intent i = DialUtils.createEditBeforeCallIntent(number);
                        startActivity(i);
                    }
                } break;
            case MENU_ITEM_DELETE_THIS_CONTACT: {
                    // The search box is cleared first so the row positions stay those of the
                    // unfiltered list.
                    switchActionBarContainerToGeneric(false);
                    Cursor cursor = mCallsAdapter.getCursor();
                    if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(cursorPosition)) {
                        showConfirmDeleteCallsFromThisContactDialog(cursorPosition);
                    }
                } return true;
            case MENU_ADD_AS_VIP: {
                    showConfirmVIPCallerDialog(cursorPosition);
                } break;
            case MENU_ADD_AS_PRIVATE: {
                    showConfirmPrivateDialog(cursorPosition);
                } break;

            case MENU_ITEM_DELETE: {
                    switchActionBarContainerToGeneric(false);
                    Cursor cursor = mCallsAdapter.getCursor();
                    if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                        int calltype = cursor.getInt(CALL_TYPE_COLUMN_INDEX);
                        // Voice party participants share one call date, so deleting by date
                        // removes every call of that conference; a regular call is deleted by its
                        // own _id. On success, the position is kept for the removal animation and
                        // mIsDeleteAction keeps the scroll position when the observer requeries.
                        if (FeatureUtil.isSupportVoiceParty() && calltype == 1000) {// Voice party calls
                            long date = cursor.getLong(DATE_COLUMN_INDEX);
                            String where = CallLog.Calls.DATE + " = " + date;
                            int ret = getActivity().getContentResolver().delete(CallLog.Calls.CONTENT_URI, where, null);
                            if (ret > 0) {// delete all child calls of the call group.
                                mIsDeleteAction = true;
                                mRemovedIndexList = new ArrayList<Integer>();
                                mRemovedIndexList.add(menuInfo.position);
                            }
                        } else {        // Regular calls
                            // A regular call is deleted by its own log id.
                            long logId = cursor.getLong(ID_COLUMN_INDEX);
                            Uri selectCall = ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, logId);
                            int ret = getActivity().getContentResolver().delete(selectCall, null, null);
                            if (ret > 0) {
                                mIsDeleteAction = true;
                                mRemovedIndexList = new ArrayList<Integer>();
                                mRemovedIndexList.add(menuInfo.position);
                            }
                        }
                    }
                } return true;
            case MENU_ADD_NUMBER_TO_CALL: {
                    Cursor cursor = mCallsAdapter.getCursor();
                    if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                        String number = cursor.getString(NUMBER_COLUMN_INDEX);
                        if (!TextUtils.isEmpty(number)) {
                            PhoneUtils.showEditNumberWithDialPrefixDialog(getActivity(), number);
                        }
                    }
                } return true;
            case MENU_CHINA_SENSE_TOUCHPAL_CANCEL_TAG: {
                    Cursor cursor = mCallsAdapter.getCursor();
                    if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(cursorPosition)) {
                        // The update and the service start run on a worker thread. The row's id
                        // and number are read from the adapter cursor when the menu item is
                        // picked, before the thread starts.
                        final long logId = cursor.getLong(ID_COLUMN_INDEX);
                        final String number = cursor.getString(NUMBER_COLUMN_INDEX);
                        new Thread() {
                            @Override
                            public void run() {
                                if (mAppContext == null) {
                                    return;
                                }

                                ContentResolver resolver = mAppContext.getContentResolver();
                                if (resolver == null) {
                                    return;
                                }

                                ContentValues cValues = new ContentValues();
                                cValues.putNull("numberlabel");
                                cValues.putNull("cname");
                                Uri uri = CallLog.Calls.CONTENT_URI.buildUpon().appendPath(Long.toString(logId)).build();

                                resolver.update(uri, cValues, null, null);
                                Intent i = new Intent(mAppContext, TouchPalService.class);
                                i.putExtra("touchaplmethod", "canceltag");
                                i.putExtra("touchaplnumber", number);
                                mAppContext.startService(i);
                            }
                        }.start();
                    }
                } break;
            // The cursor's previous position is saved and restored after the row is read, so the
            // adapter's cursor is not left moved.
            case MENU_CHINA_SENSE_TOUCHPAL_REDO_TAG: {
                    Cursor cursor = mCallsAdapter.getCursor();
                    // This case reads the row only when moveToPosition succeeds. The restore
                    // afterwards is bounds-checked.
                    if (cursor != null && !cursor.isClosed()) {
                        int pos = cursor.getPosition();
                        if (!cursor.moveToPosition(cursorPosition)) {
                            break;
                        }
                        String number = cursor.getString(NUMBER_COLUMN_INDEX);
                        long logId = cursor.getLong(ID_COLUMN_INDEX);
                        if (0 <= pos && pos < cursor.getCount()) {
                            cursor.moveToPosition(pos);
                        }

                        Intent intent = new Intent("com.htc.intent.touch_pal_tag");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
                        intent.putExtra("id", logId);
                        try {
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.w("BrowseCallHistoryFragment", "fail to redo tag");
                        }

                    }
                } break;
            // Passes the row's call date, the key of its participants in mConCallInfoMap.
            case MENU_ADD_TO_GROUP: {
                    Cursor cursor = mCallsAdapter.getCursor();
                    if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                        long calltime = cursor.getLong(DATE_COLUMN_INDEX);
                        addConCallGroup(calltime);
                    }
                } return true;
            default:
                break;
            }
        } else {
            if (DEBUG) Log.d("BrowseCallHistoryFragment", "Warning, the context menu id:" + (item == null ? 0 : item.getItemId()) + "is from other instance, so return!");
            return false;
        }

        // Ids in range that no case handled go to the base class.
        return super.onContextItemSelected(item);
    }

    /**
     * Acts only under a BaseCarouselFragment parent. It clears and unfocuses the search box;
     * unless onlyClearText is true, it also leaves search mode when that is active; then it closes
     * the keyboard and the call type popup.
     */
    private void switchActionBarContainerToGeneric(boolean onlyClearText) {
        Fragment curFragment = getParentFragment();
        if (BaseCarouselFragment.class.isInstance(curFragment)) {
            if (mActionBar != null && mActionBar.getSearchContainer() != null) {
                // Clear current search text
                if (mActionBarSearch != null && mActionBarSearch.getAutoCompleteTextView() != null) {
                    mActionBarSearch.getAutoCompleteTextView().setText("");
                    mActionBarSearch.getAutoCompleteTextView().clearFocus();
                }

                // Set ActionBarContainer to GENERIC.
                if (!onlyClearText && mActionBar.getSearchContainer().getVisibility() == View.VISIBLE &&
                    ((BaseCarouselFragment) curFragment).getInSearchMode()) {
                    ((BaseCarouselFragment) curFragment).setInSearchMode(false);
                    if(ResourcesUtils.isInSmallestMultiWindowMode(curFragment.getActivity()))
                        ResourcesUtils.swichActionbarInMultiWindow(mActionBar, curFragment);
                    else
                        mActionBar.switchContainer();
                }
            }

            // Clear current focus.
            if (mActionBarSearch != null) {
        	EditText editTexBox = mActionBarSearch.getAutoCompleteTextView();
        	if ((mIMEUtils != null) && (mActionBarSearch != null) && (editTexBox != null)) {
        	    mIMEUtils.closeIME(editTexBox);
        	}
            }

            if (mActionBar != null && mListPopupWindow != null) {
                if (mListPopupWindow.isShowing()) {
                    mListPopupWindow.dismiss();
                }
            }
        }
    }

    /**
     * Same dialog without a name.
     */
    protected void addToContact(String number ) {
    	addToContact(null, number);
    }

    
    
    /**
     * The number is formatted only for display; DialogClickListener builds its intents from the
     * raw number. The dialog is kept in mSaveToCotnactDialog so the button listener and cancel can
     * close it.
     */
    protected void addToContact(String cname, String number ) {
        LayoutInflater i = getActivity().getLayoutInflater();
        View addToContactDialog = i.inflate(R.layout.specific_contacts_proj_htc_save_phone_dlg, null);

        View.OnClickListener listener = new DialogClickListener(cname, number);

        HtcListItem1LineCenteredText mHtcListItem1LineCenteredText = (HtcListItem1LineCenteredText) addToContactDialog.findViewById(R.id.number);
        String numberRep = number;
        String formatNumber = numberRep;
        
        if (FeatureUtil.isPhoneNumberAutoFormatting()) {
            formatNumber = ContactsUtils.formatPhoneNumber(mAppContext, numberRep, null);
        }
        mHtcListItem1LineCenteredText.setText(formatNumber);
        mHtcListItem1LineCenteredText.setGravityCenterHorizontal(true);

        HtcRimButton savenewbutton = (HtcRimButton) addToContactDialog.findViewById(R.id.saveTo_new_button);
        savenewbutton.setOnClickListener(listener);

        HtcRimButton saveexistbutton = (HtcRimButton) addToContactDialog.findViewById(R.id.saveTo_exist_button);
        saveexistbutton.setOnClickListener(listener);
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.addContact_description);
        builder.setView(addToContactDialog);
        builder.setCancelable(true);
        builder.setInverseBackgroundForced(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                mSaveToCotnactDialog = null;
            }
        });
        mSaveToCotnactDialog = builder.create();
        mSaveToCotnactDialog.show();
    }

    /**
     * After a block is saved, the contact cache is cleared and the list requeried so rows show
     * their new state.
     */
    protected class onBlacklistDoneCallBack implements BlacklistUtil.IManageAction {
        @Override
        public void actionFinish() {
            if (mCallsAdapter != null) {
                mCallsAdapter.clearCache();
            }
            startQuery();
        }

    }

    /**
     * Blocks by contact URI when the row has a contact id, or by number otherwise. Rows of the
     * name-ID account type force number blocking, and the dialog goes to manageDialog so onStop
     * can close it.
     */
    private void showConfirmBlockCallerDialog(int cursorPosition) {
        Cursor cursor = null;

        if (mCallsAdapter != null) {
            cursor = mCallsAdapter.getCursor();
            if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                long person_id = cursor.getLong(CONTACT_ID_COLUMN_INDEX);
                String accType = cursor.getString(ACCOUNT_TYPE_COLUMN_INDEX);

                boolean forceBlockNumber = false;
                if (FeatureUtil.hasWhitePackageNameID(mAppContext)) {
                    if (null != accType && "com.whitepages.nameid.account".equals(accType)) {
                        forceBlockNumber = true;
                        person_id = 0;
                    }
                }

                String number = cursor.getString(NUMBER_COLUMN_INDEX);
                boolean isSimCall = SIMAccount.isSIMContactAccountType(accType);
                Uri uri = null;
                if (person_id > 0)
                    uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, person_id);
                Dialog d = null;

                HtcAlertDialog.Builder b = null;
                b = BlacklistUtil.createAddSingleBlacklistDialog(getActivity(), uri, isSimCall, number, new onBlacklistDoneCallBack(), forceBlockNumber);
                if (null != b) {
                    d = b.show();
                    manageDialog(d);
                }
            }
        }
    }

    /**
     * Same lookup as the block dialog, without forced number blocking and without a completion
     * callback.
     */
    private void showConfirmVIPCallerDialog(int cursorPosition) {
        Cursor cursor = null;
        if (mCallsAdapter != null) {
            cursor = mCallsAdapter.getCursor();
            if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                long person_id = cursor.getLong(CONTACT_ID_COLUMN_INDEX);
                String accType = cursor.getString(ACCOUNT_TYPE_COLUMN_INDEX);

                if (FeatureUtil.hasWhitePackageNameID(mAppContext)) {
                    if (null != accType && "com.whitepages.nameid.account".equals(accType)) {
                        person_id = 0;
                    }
                }

                String number = cursor.getString(NUMBER_COLUMN_INDEX);
                boolean isSimCall = SIMAccount.isSIMContactAccountType(accType);
                Uri uri = null;
                if (person_id > 0)
                    uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, person_id);
                Dialog d = null;

                HtcAlertDialog.Builder b = null;
                b = BlacklistUtil.createAddSingleVIPlistDialog(getActivity(), uri, isSimCall, number, null);

                if (null != b) {
                    d = b.show();
                    manageDialog(d);
                }
            }
        }
    }

    /**
     * The SIM test here is an exact match on the account type string, unlike the SIMAccount check
     * used by the other dialogs.
     */
    private void showConfirmPrivateDialog(int cursorPosition) {
        Cursor cursor = null;
        Dialog d = null;
        if (mCallsAdapter != null) {
            cursor = mCallsAdapter.getCursor();
            if (cursor != null && cursor.moveToPosition(cursorPosition)) {
                long person_id = cursor.getLong(CONTACT_ID_COLUMN_INDEX);
                String accType = cursor.getString(ACCOUNT_TYPE_COLUMN_INDEX);
                final boolean isSIMAccount = "com.htc.contacts.sim".equals(accType);

                if (FeatureUtil.hasWhitePackageNameID(mAppContext)) {
                    if (null != accType && "com.whitepages.nameid.account".equals(accType)) {
                        person_id = 0;
                    }
                }

                d = HTCDataMimetypeUtil.createSetPrivateDialog(getActivity(), false, isSIMAccount, person_id, null);
                if (d != null) {
                    d.show();
                    manageDialog(d);
                }
            }
        }
    }

    /**
     * The delete runs off the UI thread; the call log observer refreshes the list when the rows
     * are gone.
     */
    private void startDeleteThread(final ArrayList<Long> callIdList) {
        Thread mDeleteThread = new Thread() {
            @Override
            public void run() {
                if (callIdList != null) {
                    deleteCallsFromThisContact(callIdList);
                } else {
                    if(DEBUG) Log.d("BrowseCallHistoryFragment", "the delete list is null");
                }
            }
        };
        mDeleteThread.start();
    }

/**
 * Weakly references the fragment, and starts the delete only while the fragment is still added, so
 * a stale dialog button does nothing.
 */
private static class CallLogDeleteDialog implements DialogInterface.OnClickListener {
        WeakReference<BrowseCallHistoryFragment> mTarget;
        private ArrayList<Long> mCallIdList = null;

        public CallLogDeleteDialog(BrowseCallHistoryFragment fragment, ArrayList<Long> callLogId) {
            mTarget = new WeakReference<BrowseCallHistoryFragment>(fragment);
            mCallIdList = callLogId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            BrowseCallHistoryFragment me = (mTarget == null) ? null : mTarget.get();

            // Avoid start the deleting Thread when fragment isn't exist
            if (me != null && me.isAdded() && mCallIdList != null) {
                me.startDeleteThread(mCallIdList);
            }
        }
    }

    /**
     * The id list is collected before the dialog opens, so Yes deletes exactly the calls matched
     * at that moment, even if the list changes meanwhile.
     */
    private void showConfirmDeleteCallsFromThisContactDialog(int position){
        Cursor cursor = mCallsAdapter.getCursor();

        if(null != cursor && !cursor.isClosed() && position >= 0 && position < cursor.getCount()){
            ArrayList<Long> deleteCallsIdList = null;
            if (cursor != null && !cursor.isClosed()) {
                deleteCallsIdList = getDeleteCallIdList(cursor);
            }

            HtcAlertDialog.Builder b = new HtcAlertDialog.Builder(getActivity());
            b.setTitle(R.string.htc_RecentCallPage_Delete_all);
            b.setMessage(getResources().getString(
                    R.string.delete_all_calls_from_the_contacts_message));
            b.setPositiveButton(R.string.va_yes, new CallLogDeleteDialog(this, deleteCallsIdList));
            b.setNegativeButton(R.string.va_cancel,null);
            b.setCancelable(false);
            Dialog d = b.show();
            manageDialog(d);
        }else{
            if(DEBUG) Log.d("BrowseCallHistoryFragment", "cursor has some problem on Position:" + position);
        }
    }

    /**
     * Reads the contact id and number of the current row, then scans every row from the first. It
     * collects rows with the same contact id, and for contact id 0 also the same number; rows of
     * the name-ID account type match on number alone. For example contact 42 collects every row
     * with contact 42, and unknown "555" collects the contact-0 rows with "555".
     */
    private ArrayList<Long> getDeleteCallIdList(Cursor cursor) {
        ArrayList<Long> callLogId = new ArrayList<Long>();
        if (cursor != null && !cursor.isClosed()) {
            try {
                long contactId = cursor.getLong(CONTACT_ID_COLUMN_INDEX);
                String phone = cursor.getString(NUMBER_COLUMN_INDEX);
                Long calllog;
                if(cursor.moveToFirst()){
                    do{

                        if (FeatureUtil.hasWhitePackageNameID(mAppContext) && TextUtils.equals(cursor.getString(ACCOUNT_TYPE_COLUMN_INDEX), "com.whitepages.nameid.account")
                                && phone != null && phone.equals(cursor.getString(NUMBER_COLUMN_INDEX))) {
                            // check external contact Id & number ...
                            long callId = cursor.getLong(ID_COLUMN_INDEX);
                            callLogId.add(callId);
                        } else if ((contactId != 0 || phone == null || phone.equals(cursor.getString(NUMBER_COLUMN_INDEX)))
                                && contactId == cursor.getLong(CONTACT_ID_COLUMN_INDEX)) {
                            calllog = cursor.getLong(ID_COLUMN_INDEX);
                            callLogId.add(calllog);
                        }
                    }while(cursor.moveToNext());
                }
            } catch (Exception e) {
                if(DEBUG) Log.d("BrowseCallHistoryFragment", "Delete all calls from contact fail ");
                e.printStackTrace();
            }
        } else {
            if(DEBUG) Log.d("BrowseCallHistoryFragment", "Delete all calls from contact fail, cursor has some problem");
            return null;
        }
        return callLogId;
    }

    private void deleteCallsFromThisContact(ArrayList<Long> callIdList){
        Uri uri = CallLog.Calls.CONTENT_URI;
        String where = null;
        Activity activity = getActivity();
        if(activity != null){
            ContentResolver cr = activity.getContentResolver();
            if(cr != null){
                // Builds a single delete: ids [7, 9] give "_id IN (7,9 ) ". The list is cleared
                // afterwards even when no activity was there.
                Long[] temp = new Long[callIdList.size()];
                temp = callIdList.toArray(temp);
                String idString = TextUtils.join(",", temp);
                where = "_id IN (" + idString + " ) ";
                int mRowsDeleted;
                mRowsDeleted = cr.delete(uri, where, null);
                if(mRowsDeleted>0)
                    if(DEBUG) Log.d("BrowseCallHistoryFragment", "Delete all calls from contact success: "+idString);
            }
        }
        callIdList.clear();
    }

    /**
     * Negative positions become 0 and are mapped to a cursor row. A voice party row opens the
     * party screen with one bundle per participant that has a number. Other rows return for hidden
     * or empty numbers and for emergency numbers that may not be tapped, then open a contact card
     * or place a call.
     */
    private void callEntry(int position) {
        int finalPosition = position;
        if (finalPosition < 0) {
            finalPosition = 0;
        }

        Cursor cursor = mCallsAdapter.getCursor();
        finalPosition = mCallsAdapter.getCursorPosition(finalPosition);

        if (cursor != null && cursor.moveToPosition(finalPosition)) {
            final int callType = cursor.getInt(CALL_TYPE_COLUMN_INDEX);

            // 1000 marks a group (voice party) call entry
            if (FeatureUtil.isSupportVoiceParty() && callType == 1000 && !mIsFromCMCCGroupCallLog) {
                long date = cursor.getLong(DATE_COLUMN_INDEX);

                Intent intent = new Intent();
                if (null != mConCallInfoMap) {
                    ArrayList<ConCallInfo> conCallInfoArray = mConCallInfoMap.get(date);
                    if (null != conCallInfoArray) {
                        ArrayList<Bundle> conNumberInfoArray = new ArrayList<Bundle>();
                        for (ConCallInfo conCallInfo : conCallInfoArray) {
                            if (conCallInfo != null && !TextUtils.isEmpty(conCallInfo.number)) {
                                Bundle selectedItem = new Bundle();
                                selectedItem.putLong("personid", conCallInfo.personId);
                                selectedItem.putLong("rawcontactid", conCallInfo.rawcontactId);
                                selectedItem.putString("phone", conCallInfo.number);
                                selectedItem.putString("name", conCallInfo.name);
                                selectedItem.putString("accounttype", conCallInfo.accountType);
                                selectedItem.putLong("photoid", conCallInfo.photoId);
                                selectedItem.putString("photouri", conCallInfo.photoUri);
                                conNumberInfoArray.add(selectedItem);
                            }
                        }

                        if (conNumberInfoArray.size() > 0) {
                            intent.setClassName(mAppContext, StartVoicePartyActivity.class.getName());
                            intent.putExtra("selected_phone_number_array", conNumberInfoArray);
                            startActivity(intent);
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                String number = cursor.getString(NUMBER_COLUMN_INDEX);
                int presentation = cursor.getInt(NUMBER_PRESENTATION_COLUMN_INDEX);

                if (TextUtils.isEmpty(number) || Calls.PRESENTATION_UNKNOWN == presentation || Calls.PRESENTATION_RESTRICTED == presentation || Calls.PRESENTATION_PAYPHONE == presentation) {
                    return;
                }

                if (!FeatureUtil.isEmergencyClickable(number, mEnterEmergencyMode)) {
                    return;
                }

                final String dataID = cursor.getString(DATA_ID_INDEX);
                boolean asVoip = false;
                int bearType = cursor.getInt(BEARER_COLUMN_INDEX);
                if (FeatureUtil.isVoLTE_VT_enable()) {
                    if (bearType == 2) {
                        asVoip = true;
                    } else {
                        asVoip = false;
                    }
                }

                Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED",
                        Uri.fromParts("tel", number, null));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                long personid = cursor.getLong(CONTACT_ID_COLUMN_INDEX);
                String sName = cursor.getString(DISPLAY_NAME_COLUMN_INDEX);
                String photoId = cursor.getString(PHOTO_COLUMN_INDEX);
                String cName = cursor.getString(CNAME_COLUMN_INDEX);
                int callerNumberType = cursor.getInt(CALLER_NUMBERTYPE_COLUMN_INDEX);

                // && binds before ||, so this reads (voice party support and not a type 1000 row)
                // or the new VoLTE layout.
                if (FeatureUtil.isSupportVoiceParty() && callType != 1000 || FeatureUtil.isNewVoLTECallLogUI()) {
                    if (personid > 0) {
                        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, personid);
                        if (uri != null) {
                            intent = ContactsUtils.getOpenContactDetailIntent(uri);
                        }
                    } else {
                        intent = PhoneUtils.getViewUnknownCardIntent(number, presentation);
                    }

                    // The new VoLTE layout replaces the contact card intent built above with the
                    // single number history screen.
                    if (FeatureUtil.isNewVoLTECallLogUI()) {
                        intent = new Intent();
                        intent.setClassName("com.htc.contacts","com.htc.contacts.SingleNumberCallHistoryActivity");
                        intent.putExtra("number", number);
                        intent.putExtra("contactname", sName);
                        intent.putExtra("contactid", personid);
                        intent.putExtra("photoid", photoId);
                        intent.putExtra("numberType", callerNumberType);
                        intent.putExtra("cName", cName);
                    } else {
                        intent.putExtra("DefaultTab", "PEOPLE_DETAIL_VIEW_DETAIL");
                    }
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Log.v("BrowseCallHistoryFragment", "click to open contact card fail...");
                    }

                } else {

                    if(personid > 0){
                        intent.putExtra("personId", String.valueOf(personid));
                        if(!TextUtils.isEmpty(sName)){
                            intent.putExtra("name", sName);
                        }
                        if (!TextUtils.isEmpty(photoId)) {
                            intent.putExtra("hasPhoto", true);
                        }
                        if (!TextUtils.isEmpty(number)) {
                            intent.putExtra("number", number);
                        }
                        // String.valueOf of an int is never empty, so numberType is added for
                        // every contact row.
                        if(!TextUtils.isEmpty(String.valueOf(callerNumberType))){
                            intent.putExtra("numberType", callerNumberType);
                        }
                        if (!TextUtils.isEmpty(cName)) {
                            intent.putExtra("cname", cName);
                        }
                        intent.putExtra("fromDialer", true);
                    }else if(!TextUtils.isEmpty(cName)){
                        intent.putExtra("cname", cName);
                        if(!TextUtils.isEmpty(number)){
                            intent.putExtra("number", number);
                        }
                        intent.putExtra("fromDialer", true);
                    }

                    intent.putExtra("iscalllog", true);
                    intent.putExtra("fromDialer", true);

                    // A row linked to a data item opens that item's view instead of calling.
                    if (dataID != null) {
                        Intent viewIntent = new Intent();
                        viewIntent.setAction(Intent.ACTION_VIEW);
                        Uri viewContactsUri = Uri.withAppendedPath(Uri.parse("content://com.android.contacts/data/"), dataID);
                        viewIntent.setData(viewContactsUri);
                        startActivity(viewIntent);
                    } else if(!FeatureUtil.isVzWEABBehavior() && FeatureUtil.isVoLTE_VT_enable()) {
                        String telnum = number;
                        if(TextUtils.isEmpty(number)) {
                            telnum = intent.getData().getSchemeSpecificPart();
                        }

                        Intent editB4CallIntent = DialUtils.createEditBeforeCallIntent(telnum);
                        if (editB4CallIntent != null) {
                            startActivity(editB4CallIntent);
                        }
                    } else if (FeatureUtil.isCMCCVoLTE() || (FeatureUtil.isNewVoLTECallLogUI() && isVideoCallProvisioned())) {
                        // Bearer 2 rows get the video extras and are dialed directly; other rows
                        // go through the normal call path.
                        if (asVoip) {
                            ContactsUtils.appendExtraForVideoCallIntent(intent);
                            DialUtils.callDirectly(intent);
                        } else {
                            ContactsUtils.makePhoneCall(getActivity(), intent);
                        }
                    } else {
                        ContactsUtils.makePhoneCall(getActivity(), intent);
                    }

                    if (DEBUG) {
                        Log.d("BrowseCallHistoryFragment", "[ATS][com.htc.contacts][press_call][successful]");
                    }
                }
            }
        }
    }

    @Override
    protected void onListItemClick(HtcListView l, View v, int position, long id) {
        callEntry(position);
    }

    
    /**
     * Unknown callers carry only the name and number; known ones add the contact id, photo bitmap
     * and account flags from the holder.
     */
    public static Intent getViewIndependentCallHistoryIntent(RecentCallsListItemCache cache) {
        Intent intent = new Intent();
        intent.setClassName("com.htc.contacts",
                "com.htc.contacts.ContactDetailCallHistoryActivity2");
        intent.putExtra("independent", true);

        intent.putExtra("independentName", cache.mDisplayName);
        if (cache.mIsUnknow) {
            intent.putExtra("independentUnknown", cache.mIsUnknow);
            intent.putExtra("independentUnknownNumber", cache.mUnknowNumber);
        } else {
            intent.putExtra("_id", cache.mPersonId);
            intent.putExtra("photo", cache.mBitmap);
            intent.putExtra("SimType", cache.mbSim);
            intent.putExtra("Presence", cache.mPresence);
            intent.putExtra("ChatCapability", cache.mChatCapability);
            intent.putExtra("MyPhonebookType", cache.mbMyPhoneBook);
        }

        return intent;
    }

    private void openDetailCallLog(View v, int position) {
        if (getListView() != null) {
            // The holder is read from the clicked view's parent, so the listener must sit on a
            // direct child of the row view.
            RecentCallsListItemCache item = (RecentCallsListItemCache)((View)v.getParent()).getTag();

            Log.d("BrowseCallHistoryFragment", "mViewContactListener onClick item.mPersonId: " + item.mPersonId);
            Log.d("BrowseCallHistoryFragment", "mViewContactListener onClick item.isSim(): " + item.mbSim);
            if (item.mPersonId > 0) {
                if( DEBUG ) Log.d( "BrowseCallHistoryFragment" , "item.mPersonId: " + item.mPersonId );
                item.mIsUnknow = false;
                // Directory contacts open in the directory app with their first raw contact id,
                // falling back to the contact id.
                if ( item.mbYP ) {
                    final String[] RAW_CONTACTS_PROJECTION = new String[] {
                        "_id",
                        "contact_id"
                    };

                    String selection = "contact_id" + " = \'" + item.mPersonId + "\'";
                    Cursor c1 = getActivity().getContentResolver()
                            .query(ContactsContract.RawContacts.CONTENT_URI, RAW_CONTACTS_PROJECTION, selection, null, null);
                    int raw_contact_id = (int)item.mPersonId;
                    if (c1 != null) {
                        if (c1.moveToNext()) {
                            raw_contact_id = c1.getInt(0);
                        }
                        c1.close();
                    }
                    Intent intent = new Intent("com.htc.yellowpages.OPEN_ITEM");
                    intent.putExtra("contact_id", raw_contact_id);
                    startActivity(intent);
                } else {
                    Intent intent = getViewIndependentCallHistoryIntent(item);
                    startActivity(intent);
                }
            } else {
                // Unknown rows are marked on the holder itself, which
                // getViewIndependentCallHistoryIntent then reads.
                item.mIsUnknow = true;
                item.mUnknowNumber = item.mNumber;
                Intent intent = getViewIndependentCallHistoryIntent(item);
                startActivity(intent);
            }
        }
    }

    /**
     * Pressing this tab's control marks it as not in front; onTabSwitched marks it in front again
     * when the same tab is kept. The observers requery only while it is in front.
     */
    public void onTabControlPressed(int position, String tag) {
        if (tag.equals(getString(R.string.recent_call))) {
            mIsForegroundActivity = false;
        }
    }

    public void onTabControlReleased(int position, String tag) {
    }

    public void onTabSwitched(int prevposition, int nextposition, String prevtag, String nexttag) {
        if (prevposition == nextposition) {
            if (nexttag.equals(getString(R.string.recent_call))) {
                mIsForegroundActivity = true;
            }
        }
    }

    private void doConfirm() {
        Dialog d = new HtcAlertDialog.Builder(getActivity())
                .setTitle(R.string.va_delete_all).setCancelable(true)
                .setMessage(R.string.delete_recent_call)
                .setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        doDeleteAll();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.va_cancel, null)
                .show();
        manageDialog(d);
    }

    /**
     * Builds a where clause for the current type and deletes on the UI thread, then resets the
     * saved count and requeries. Incoming, outgoing and missed match the type column; slot views
     * match phone_type against the slot's extension type and the slot index, for example
     * "phone_type IN (X,1 ) " for slot 2; other types use "_id>0", which matches every row.
     */
    private void doDeleteAll() {
        String where = null;
        // CALL_LOG_ALL leaves where null, which deletes every call log row.
        if (mCallLogType != CALL_LOG_ALL) {
            StringBuilder buffer =  new StringBuilder();

            if (mCallLogType == CallLog.Calls.INCOMING_TYPE) {
                buffer.append(CallLog.Calls.TYPE);
                buffer.append("=");
                buffer.append(CallLog.Calls.INCOMING_TYPE);
            } else if (mCallLogType == CallLog.Calls.OUTGOING_TYPE) {
                buffer.append(CallLog.Calls.TYPE);
                buffer.append("=");
                buffer.append(CallLog.Calls.OUTGOING_TYPE);
            } else if (mCallLogType == CallLog.Calls.MISSED_TYPE) {
                buffer.append(CallLog.Calls.TYPE);
                buffer.append("=");
                buffer.append(CallLog.Calls.MISSED_TYPE);
            } else if (mCallLogType == CALL_LOG_SIM_SLOT1) {
                int phone_type = SIMAccount.getHtcExtPhoneTypeBySlot(0);
                buffer.append("phone_type");
                buffer.append(" IN (");
                buffer.append(phone_type);
                buffer.append(",");
                buffer.append(0);
                buffer.append(" ) ");
            } else if (mCallLogType == CALL_LOG_SIM_SLOT2) {
                int phone_type = SIMAccount.getHtcExtPhoneTypeBySlot(1);
                buffer.append("phone_type");
                buffer.append(" IN (");
                buffer.append(phone_type);
                buffer.append(",");
                buffer.append(1);
                buffer.append(" ) ");
            } else {
                buffer.append(CallLog.Calls._ID);
                buffer.append(">0");
            }
            where = buffer.toString();
        }

        ContentResolver cr = getActivity().getContentResolver();
        cr.delete(CallLog.Calls.CONTENT_URI, where, null);

        tempAdapterCount = 0;
        startQuery();
    }

    /**
     * Only marks the list; the next onTabChangedResume requeries.
     */
    public void notifyDirty() {
        mIsDirty = true;
    }

    public void notifySocialNetworkDirty() {
    }

    /**
     * Each register method below uses the application context and is called once from
     * onActivityCreated; its unregister pair runs in onDestroyView.
     */
    private void registerIMEChangeReceiver() {
        IntentFilter mHTCIMEFilter = new IntentFilter("HTC_IME_CURRENT_STATE");
        mAppContext.registerReceiver(mHTCIMEReceiver, mHTCIMEFilter);
    }

    private void unregisterIMEChangeReceiver() {
        mAppContext.unregisterReceiver(mHTCIMEReceiver);
    }

    private void registerTimeFormatChangeReceiver() {
        IntentFilter timeFormatChangeIntentFilter = new IntentFilter(
                Intent.ACTION_TIME_CHANGED);
        mAppContext.registerReceiver(mIntentReceiver, timeFormatChangeIntentFilter);
    }

    private void unregisterTimeFormatChangeReceiver() {
        mAppContext.unregisterReceiver(mIntentReceiver);
    }

    /**
     * Recomputes the cached date strings from the current cursor, drops the cached headers (they
     * contain date text), redraws, and rebuilds the fast-scroll indexer.
     */
    private void updateTimeString() {
        if (mCallsAdapter != null) {
            mCallsAdapter.cacheTimeDateString(mCallsAdapter.getCursor());
            // clear header cache
            mCallsAdapter.resetHeader();
            mCallsAdapter.notifyDataSetChanged();
            if(null != mCallsAdapter.getCursor())
            mCallsAdapter.updateIndexer(mCallsAdapter.getCursor());
        }
    }

    private void registerDateFormatChangeReceiver() {
        IntentFilter dateFormatChangeIntentFilter = new IntentFilter(
                "com.htc.intent.action.TIMEFORMAT_CHANGED");
        mAppContext.registerReceiver(mIntentReceiverForDateFormatChange, dateFormatChangeIntentFilter);
    }

    private void unregisterDateFormatChangeReceiver() {
        mAppContext.unregisterReceiver(mIntentReceiverForDateFormatChange);
    }

    private void registerDateChangeReceiver() {
        IntentFilter dateChangeIntentFilter = new IntentFilter(
                Intent.ACTION_DATE_CHANGED);
        mAppContext.registerReceiver(mIntentReceiverForDateChange, dateChangeIntentFilter);
    }

    private void unregisterDateChangeReceiver() {
        mAppContext.unregisterReceiver(mIntentReceiverForDateChange);
    }

    private void registerLocaleChangeReceiver() {
        IntentFilter localeChangeIntentFilter = new IntentFilter(
                Intent.ACTION_LOCALE_CHANGED);
        mAppContext.registerReceiver(mIntentReceiverForLocaleChange, localeChangeIntentFilter);
    }

    private void unregisterLocaleChangeReceiver() {
        mAppContext.unregisterReceiver(mIntentReceiverForLocaleChange);
    }

    private void registerTimeZoneChangeReceiver() {
        IntentFilter timeZoneChangeIntentFilter = new IntentFilter(
                Intent.ACTION_TIMEZONE_CHANGED);
        mAppContext.registerReceiver(mIntentReceiverForTimeZoneChange, timeZoneChangeIntentFilter);
    }

    private void unregisterTimeZoneChangeReceiver() {
        mAppContext.unregisterReceiver(mIntentReceiverForTimeZoneChange);
    }

    private void registerEmergencyModeChangeReceiver() {
        IntentFilter emergencyModeChangeIntentFilter = new IntentFilter(
                "android.intent.action.EMERGENCY_CALLBACK_MODE_CHANGED");
        mAppContext.registerReceiver(mIntentReceiverForEmergencyMode, emergencyModeChangeIntentFilter);
    }

    private void unregisterEmergencyModeChangeReceiver() {
        mAppContext.unregisterReceiver(mIntentReceiverForEmergencyMode);
    }

	/**
	 * Only a BaseMainActivity holds the registration made in onActivityCreated.
	 */
	private void unregisterOnBackKeyPressListener() {
		final Activity activity = getActivity();
		if (BaseMainActivity.class.isInstance(activity) && mCallHistoryFragmentOnBackKeyPressListener != null) {
			((BaseMainActivity) activity).unregisterOnBackKeyPressListener(mCallHistoryFragmentOnBackKeyPressListener);
		}
	}

	/**
	 * Prefixes the number with its type label, for example "Home:" and "5551234" give "Home:
	 * 5551234". A number starting with '+' gets a left-to-right mark after the space, and in RTL
	 * an RTL label makes the number wrapped as LTR. An empty label returns the number unchanged.
	 */
	private static String createDisplayNumber(String number, String detailInfo, Resources res, boolean isRTL) {

		String displayInfo = number;
		if (!TextUtils.isEmpty(detailInfo)) {
			StringBuilder details = new StringBuilder();
			details.append(detailInfo).append(" ");

			// Ensure that display phone number is always LTR direction
			if (!TextUtils.isEmpty(number) && (number.charAt(0) == '+'))
				details.append('\u200e');
			if (isRTL) {
				BidiFormatter bidiFormatter = BidiFormatter.getInstance();
				if ((bidiFormatter != null) && (!TextUtils.isEmpty(number))) {
					boolean isLabelRtl = bidiFormatter.isRtl(detailInfo);
					if (isLabelRtl) {
						number = bidiFormatter.unicodeWrap(number, TextDirectionHeuristics.LTR);
					}
				}
			}
			details.append(number);
			displayInfo = details.toString();
		}

		return displayInfo;
	}

	/**
	 * Replaces the first matching prefix, in list order, with "SubSim<n> ", where n is its 1-based
	 * place. For example, prefixes ["77","88"] turn "88123" into "SubSim2 123". A null number or
	 * no match returns the input.
	 */
	private static String parseCMCCPhoneNumber(String number) {
		String result = number;
		int index = 1;
		if (mCMCCMultiPrefixNumberMap == null) {
			queryCMCCMultiPrefixNumber();
		}
		for (String prefix : mCMCCMultiPrefixNumberMap) {
			if (number != null && number.startsWith(prefix)) {
				result = number.replaceFirst(prefix, "SubSim" + index + " ");
				break;
			}
			index++;
		}
		if (result == null)
			result = number;
		return result;
	}

	/**
	 * An empty date string hides the stamp's first line.
	 */
	private void setupDateViews(final RecentCallsListItemCache views, long date) {
		if (views.mListItem2LineStamp != null) {
			String dateString = getDateString(date);

			if (!TextUtils.isEmpty(dateString)) {
				views.mListItem2LineStamp.setPrimaryTextVisibility(View.VISIBLE);
				views.mListItem2LineStamp.setPrimaryText(ResourcesUtils.getIfInAllCapsLocale(mAppContext, dateString));
			} else {
				views.mListItem2LineStamp.setPrimaryTextVisibility(View.INVISIBLE);
			}

		}
	}

	/**
	 * The 2016 layout shows "time  city" on the third line. Otherwise the time goes on the stamp's
	 * second line with the messaging service icon, or that line is hidden when the time is empty.
	 */
	private void setupTimeViews(final RecentCallsListItemCache views, long date) {
		String timeString = getTimeString(date);

		if (FeatureUtil.supportVzW2016VoLTEUI()) {
			String thirdStr = ResourcesUtils.getIfInAllCapsLocale(mAppContext, timeString)
					+ "  "
					+ (views.mCityId == null ? "" : ResourcesUtils.getIfInAllCapsLocale(mAppContext, views.mCityId));
			views.mListItem2LineText.setThirdText(thirdStr);
		} else if (!TextUtils.isEmpty(timeString)) {
			views.mListItem2LineStamp.setSecondaryTextVisibility(View.VISIBLE);
			views.mListItem2LineStamp.setSecondaryText(ResourcesUtils.getIfInAllCapsLocale(mAppContext, timeString));
			rcsForCallHistory(views);
		} else {
			views.mListItem2LineStamp.setSecondaryTextVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Prefers the date and falls back to the time; the service icon is refreshed in every case.
	 */
	private void setupDateViewsIfCityId(final RecentCallsListItemCache views, long date) {
		if (views.mListItem2LineStamp != null) {
			String dateString = getDateString(date);
			String timeString = getTimeString(date);
			boolean hasDate = !TextUtils.isEmpty(dateString) ? true : false;
			boolean hasTime = !TextUtils.isEmpty(timeString) ? true : false;

			if (hasDate) {
				views.mListItem2LineStamp.setPrimaryText( ResourcesUtils.getIfInAllCapsLocale(mAppContext, dateString) );
			} else if (hasTime) {
				views.mListItem2LineStamp.setPrimaryTextVisibility(View.VISIBLE);
				views.mListItem2LineStamp.setPrimaryText( ResourcesUtils.getIfInAllCapsLocale(mAppContext, timeString) );
			} else {
				views.mListItem2LineStamp.setPrimaryTextVisibility(View.INVISIBLE);
			}
			rcsForCallHistory(views);
		}
	}

	private void setupCityView(final RecentCallsListItemCache views, String cityId, String number) {
		if (FeatureUtil.supportVzW2016VoLTEUI() || views == null) {
			return;
		}
		// Only the default case exists, so every type shows the city, or blank text when none is
		// known.
		switch (mCallLogType) {
		default:
			if( TextUtils.isEmpty(cityId) )
 			{
				views.mListItem2LineStamp.setPrimaryText("");
 			}
 			else
 			{
 				views.mListItem2LineStamp.setPrimaryText(ResourcesUtils.getIfInAllCapsLocale(mAppContext,cityId));
 			}
			break;
		}
		
	}

	/**
	 * The format chosen on a cache miss must match cacheTimeDateString, so cached and uncached
	 * rows read alike: city info outside China uses time-or-relative-date, everything else a
	 * relative date.
	 */
	public String getDateString(long date) {
		TimeUtils.DateTimeCache dateTimeCache = mDateTimeCacheHashMap.get(date);
		String stringDate = "";
		if (dateTimeCache != null) {
			stringDate = dateTimeCache.date;
		} else {
			stringDate = (isCityIdInfoEnabled()) ? !isChina() ? TimeUtils.getTimeOrRelativeDateStringUsingSystemFormat(getActivity(), date, false)
					: TimeUtils.getRelativeDateStringUsingSystemFormat(getActivity(), date, false)
					: TimeUtils.getRelativeDateStringUsingSystemFormat(getActivity(), date, false);
		}
		return stringDate;
	}

	
	public String getTimeString(long date) {
		TimeUtils.DateTimeCache dateTimeCache = mDateTimeCacheHashMap.get(date);
		String stringTime = "";
		if (dateTimeCache != null) {
			stringTime = dateTimeCache.time;
		} else {
			stringTime = TimeUtils.getTimeStringUsingSystemFormat(getActivity(), date, false);
		}
		return stringTime;
	}

	/**
	 * Returns the number unchanged; it only logs when the country is unknown.
	 */
	private String getFormatNumberString(String number) {
		if (mCountryIso == null) {
			Log.v("BrowseCallHistoryFragment", "get no format number");
		}
		return number;
	}

	/**
	 * With the messaging service available, a row whose icon is "1" and package is "rcse" gets the
	 * loading icon on its time line; every other row has the icon cleared. The stamp view must be
	 * an HtcListItem2LineStampIcon.
	 */
	public void rcsForCallHistory(final RecentCallsListItemCache views) {
		if (RCSeUtils.getRCSServiceCapability()) {
			String resPackage = views.mResPackage;
			String resIcon = views.mResIcon;
			if ((resPackage != null) && (resIcon != null)) {
				if (resIcon.equals("1") && resPackage.equals("rcse")) {
					((HtcListItem2LineStampIcon) views.mListItem2LineStamp).setSecondaryTextCompoundDrawableWithIntrinicBounds(null, null,
							getResources().getDrawable(ResourcesUtils.IndicatorIcon.getRcsLoadingIcon()), null);
				} else {
					((HtcListItem2LineStampIcon) views.mListItem2LineStamp).setSecondaryTextCompoundDrawableWithIntrinicBounds(null, null, null, null);
				}
			} else {
				((HtcListItem2LineStampIcon) views.mListItem2LineStamp).setSecondaryTextCompoundDrawableWithIntrinicBounds(null, null, null, null);
			}
		}
	}

	/**
	 * Both setters do nothing before the adapter exists.
	 */
	protected void setCallLogGrouping(boolean enable) {
		if (mCallsAdapter != null) {
			mCallsAdapter.setEnableGrouping(enable);
		}
	}

	protected void setEnableDateSeparator(boolean enable) {
		if (mCallsAdapter != null) {
			mCallsAdapter.setEnableHeader(enable);
		}
	}

	/**
	 * A platform build without the N11 method reports false.
	 */
	private static boolean isCdmaModifierN11Number(String number) {
		boolean isN11 = false;
		try {
			isN11 = HtcCdmaModifier.isN11Number(number);
		} catch (NoSuchMethodException e) {
			Log.w("BrowseCallHistoryFragment", " NoSuchMethodException ", e);
		}
		return isN11;
	}

	/**
	 * The name and number come from the pending intent's extras; a null intent shows "<unknown>"
	 * and sends messages to "". The dialog offers a message, close, or a voice call made from a
	 * copy of the intent with the video extras removed.
	 */
	private void showVideoUnavailabileDialog(Intent _intent) {
		String name = "<unknown>";
		final String phoneNumber;
		final String number;
		final Intent i = _intent;
		if (_intent != null) {
			name = _intent.getStringExtra("name");
			phoneNumber = _intent.getStringExtra("number");
			number = phoneNumber;
		} else {
			number = "";
		}
		HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.volte_availability_timeout_in_call_history, name, name));
		builder.setCancelable(true);
		builder.setTitle(R.string.st_warning);
		builder.setNegativeButton(R.string.va_send_message, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				final Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null));

				if (sms != null) {
					try {
						startActivity(sms);
					} catch (ActivityNotFoundException e) {
						Log.i("BrowseCallHistoryFragment", "Trying to launch the action intent but activity handler cannot be found",
								e);
					}
				}
			}
		});
		builder.setPositiveButton(R.string.va_close, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNeutralButton(R.string.volte_voice_call, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent newIntent = new Intent(i);
				newIntent = ContactsUtils.removeExtraForVideoCallIntent(newIntent);
				DialUtils.callDirectly(newIntent);
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		builder.show();
	}

	@SuppressWarnings("unused")
	public void queryAndUpdateVideoCallHistory(final long contactId, String number) {

		Log.d("BrowseCallHistoryFragment", "VoLTE, fetchVideoCallAvailability");
		// Once the pending dial has been settled, no new query is sent.
		if (mIsGoingDialOut) {
			Log.d("BrowseCallHistoryFragment", "VoLTE, fetchVideoCallAvailability timeOut X");
			return;
		}

		try {
			// Without a service nothing is asked, and the timeout posted by goVolteDial dials the
			// video call.
			if (null != mService) {
				if (!FeatureUtil.isATTEABBehavior()) {
					mService.fetchVideoCallAvailability(number, mVoLTECallBack);
				} else {
					mService.queryVideoAndIPMECapability(number, mRCSCallback, false);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Ignores a tap while another dial is pending. It stores the intent, shows the wait dialog,
	 * arms the 500 ms timeout and then asks the service, so whichever of the timeout or the answer
	 * comes first decides the call.
	 */
	public void goVolteDial(long contactId, String number, Intent intent) {
		Log.v("BrowseCallHistoryFragment", "volte goVolteDial: " + intent + " mIsGoingPressDial ? " + mIsGoingPressDial);
		if (mIsGoingPressDial) {
			return;
		}
		mIsGoingPressDial = true;
		mIsGoingDialOut = false;
		mGoingDialIntent = intent;

		if (mVideoCallWaitingDialog == null) {
			mVideoCallWaitingDialog = HtcProgressDialog.show(getActivity(), "", getText(R.string.va_wait));

		}
		mVideoCallWaitingDialog.show();

		// Stop waiting for the capability answer after a short delay
		final Message msg = mVolteHandler.obtainMessage(MSG_VOLTE_AVAILABILITY_TIMEOUT, intent);
		mVolteHandler.sendMessageDelayed(msg, AVAILABILITY_TIMEOUT);

		queryAndUpdateVideoCallHistory(contactId, number);
	}

	/**
	 * Returns true at once under the VoLTE flag tested first. Otherwise all must hold: VoLTE on,
	 * mobile data or VoWiFi or a data plan, IMS registered, LTE or IWLAN or a data plan,
	 * provisioned, and video calling enabled. bindView dims the video button to half alpha when
	 * this returns false.
	 */
	@SuppressWarnings("unused")
	private boolean isVoLTEVideoCallingFunctionEnabled() {
		if (FeatureUtil.isCMCCVoLTE())
			return true;
		boolean volteEnable = isVolteEnableInSettings();
		boolean isMobileDataOrVoWifiNetwork = ContactsUtils.isMobileDataEnabaledOrVoWifiNetwork(mAppContext);
		boolean isIMSRegister = ContactsUtils.isIMSNetwrokRegistered(mAppContext);
		boolean isInLTEOrIWLANNetwork = ContactsUtils.isInLTEOrIWLANNetwork(mAppContext);
		boolean isVT_supported = isVideoCallProvisioned();
		boolean isVideoCallEnabled = ContactsUtils.obtainVideoCallEnabledDefaultValue();
		boolean getDataPlan = ContactsUtils.isVideoAvailable(mAppContext);
		try {
			if (mService != null) {
				// A connected service's answer replaces the default value.
				isVideoCallEnabled = mService.isVTCallingEnabled();
			}
		} catch (RemoteException e) {
			Log.e("BrowseCallHistoryFragment", "isVTCallingEnabled fail to know: ", e);
		}
		Log.d(
				"BrowseCallHistoryFragment",
				"volteEnable=" + volteEnable + ",isMobileDataOrVoWifiNetwork=" + isMobileDataOrVoWifiNetwork + ",isIMSRegister="
						+ isIMSRegister + ",isInLTEOrIWLANNetwork=" + isInLTEOrIWLANNetwork + ",isVideoCallProvisioned="
						+ isVT_supported + ",isVideoCallEnabled=" + isVideoCallEnabled + ",isVideoTelephonyAvailable="
						+ getDataPlan);
		return ((volteEnable) && (isMobileDataOrVoWifiNetwork || getDataPlan) && (isIMSRegister)
				&& (isInLTEOrIWLANNetwork || getDataPlan) && (isVT_supported) && (isVideoCallEnabled));
	}

	/**
	 * Without a service, or on a RemoteException, this reports false.
	 */
	private boolean isVolteEnableInSettings() {
		boolean isVolte = false;
		if (mService != null) {
			try {
				isVolte = mService.isVolteEnabled() && !mService.isVolteDisableByNetwork();
			} catch (RemoteException e) {
			}
			;
		}
		return isVolte;
	}

	/**
	 * Asks the connected service each time and falls back to the cached static flag, which this
	 * method does not update.
	 */
	private boolean isVideoCallProvisioned() {
		boolean isVoLTE_VT_Provision = mIsVideoCallProvisioned;
		if (mService == null) {
			isVoLTE_VT_Provision = mIsVideoCallProvisioned;
		} else {
			try {
				isVoLTE_VT_Provision = mService.isVideoCallProvisioned();
			} catch (RemoteException e) {
			}
		}
		return isVoLTE_VT_Provision;

	}

	public boolean onKeyPressBack() {

		final Fragment f = getParentFragment();
		final boolean inSearchMode;

		// Only a carousel parent has a search mode, so the key is left to others elsewhere.
		if (!BaseCarouselFragment.class.isInstance(f)) {
			return false;
		}

		if (!this.isIMEShown && this.mIsForegroundActivity) {

			ActionBarContainer conatiner = null;
			if (mActionBar != null) {
				conatiner = mActionBar.getSearchContainer();
			}

			inSearchMode = ((conatiner != null) && (conatiner.getVisibility() == View.VISIBLE))
					&& ((BaseCarouselFragment) f).getInSearchMode();

			// Clearing the text and leaving search mode consumes the back key; otherwise false
			// lets the activity handle it.
			if (inSearchMode) {
				if (mActionBarSearch != null) {
					mActionBarSearch.getAutoCompleteTextView().setText("");
				}
				((BaseCarouselFragment) f).setInSearchMode(false);

				if (ResourcesUtils.isInSmallestMultiWindowMode(f.getActivity())) {
					ResourcesUtils.swichActionbarInMultiWindow(mActionBar, f);
				} else {
					mActionBar.switchContainer();
				}
				return true;
			}

		}
		return false;
	}

	/**
	 * mIsDestroy is checked beside isAdded because the view can be destroyed while the fragment
	 * stays added.
	 */
	protected boolean canRequestFocus() {
		return this.mIsForegroundActivity && !this.isHidden()
				&& (this.isAdded() && !this.mIsDestroy && !this.isRemoving() && !this.isDetached());
	}

	/**
	 * Appends the participant to the list for its call date, starting a list of capacity 5 for a
	 * new date.
	 */
	protected void addToConCallArray(long date, final String accountType, ConCallInfo ci) {
		ArrayList<ConCallInfo> conCallInfo = mConCallInfoMap.get(date);
		if (conCallInfo == null) {
			conCallInfo = new ArrayList<ConCallInfo>(5);
			conCallInfo.add(ci);
			mConCallInfoMap.put(date, conCallInfo);
		} else {
			conCallInfo.add(ci);
		}
	}

	/**
	 * Also records voice party participants as a side effect: the group's first row is added once
	 * and each compared row every time. For example, rows A, B and C of type 1000 at date T end
	 * with [A,B,C] under T and group together, since they share the date.
	 */
	protected boolean shouldGroup(String sFirstNumber, final int firstCall, final String firstAccountType, long firstDate,
			final ConCallInfo firstCI, String sCurrentNumber, final int currentCall, final String currentAccountType,
			long currentDate, final ConCallInfo currentCI) {

		// Call type 1000 marks a conference (voice party) call
		if (1000 == firstCall && isSupportVoiceParty() && !this.mConCallInfoMap.containsKey(firstDate))
		{
			addToConCallArray(firstDate, firstAccountType, firstCI);
		}
		if (1000 == currentCall && isSupportVoiceParty())
		{
			addToConCallArray(currentDate, currentAccountType, currentCI);
		}

		if (firstDate == currentDate
				&& 1000 == firstCall
				&& 1000 == currentCall
				&& isSupportVoiceParty()) 
		{
			return true;
		}

		// A conference entry is never grouped with an ordinary call. For ordinary calls, log types
		// CALL_LOG_ALL, CALL_LOG_VVM and CALL_LOG_OUTGOING never group; the other types fall through
		// to the number and type comparison below.
		if ((1000 != firstCall && 1000 != currentCall)) {
			if (mCallLogType == CALL_LOG_ALL || CALL_LOG_VVM == mCallLogType || CALL_LOG_OUTGOING == mCallLogType) {
				return false;
			}
			return shouldGroup(sFirstNumber, firstCall, sCurrentNumber, currentCall);
		} else {
			return false;
		}

	}

	/**
	 * Determines whether two call entries should be grouped: they have the same number,
	 * the first call is not of type 4 and the current call is incoming, outgoing or missed.
	 */
	protected boolean shouldGroup(String sFirstNumber, final int firstCall, String sCurrentNumber, final int currentCall) {
		// htc_compare decides number equality, so formatting differences can still match.
		if(HtcNonPublicAPIs.HtcWrapPhoneNumberUtils.htc_compare(sFirstNumber, sCurrentNumber) == false) {
			return false;
		}
		// For example, the same number with the first call outgoing (2) and the current one missed
		// (3) groups; a first call of type 4 never starts a group.
		if(firstCall == 4) {
			return false;
		}

		if (!(currentCall == CallLog.Calls.INCOMING_TYPE || currentCall == CallLog.Calls.OUTGOING_TYPE || currentCall == CallLog.Calls.MISSED_TYPE)) {
			return false;
		}
		
		return true;
	}

	/**
	 * Only unknown callers (personId <= 0) with a label change. A label starting with '*' is user
	 * text, so "*Courier" gives "Courier"; the six fixed labels map to localized strings; any
	 * other label keeps the name.
	 */
	protected String updateUnknownContactNameForTouchPal(String name, long personId, String touchPalTag) {
		if(isSupportTouchPalForTagCallLog() && personId <= 0 && !TextUtils.isEmpty(touchPalTag)){
			if (touchPalTag.startsWith("*")) {
				Log.v("BrowseCallHistoryFragment","[TouchPal] user define the tag name");
				name = touchPalTag.substring(1);
			} else {
				if (touchPalTag.equals("TouchPal_Sales")){
					name = getString(R.string.china_sense_touchpal_sales_call);
				} else if (touchPalTag.equals("TouchPal_Harassment")){
					name = getString(R.string.china_sense_touchpal_harassment);
				} else if (touchPalTag.equals("TouchPal_Fraud")){
					name = getString(R.string.china_sense_touchpal_fraud_call);
				} else if (touchPalTag.equals("TouchPal_Estate")){
					name = getString(R.string.china_sense_touchpal_real_estate);
				} else if (touchPalTag.equals("TouchPal_Delivery")){
					name = getString(R.string.china_sense_touchpal_delivery);
				} else if (touchPalTag.equals("TouchPal_Description")){
					name = getString(R.string.china_sense_touchpal_owner_description);
				}
			}
		}
		return name;
	}

    /**
     * Same label matching as the name, giving fixed type numbers for setPhotoDrawableByType. The
     * description label has no mapping here, so it keeps the given type.
     */
    protected int updateUnknownContactPhotoForTouchPal(int type, String compareString) {
        if (isSupportTouchPalForTagCallLog() && !TextUtils.isEmpty(compareString)) {
            if(compareString.startsWith("*"))
                type = 25;
            else if(compareString.equals("TouchPal_Sales"))
                type = 20;
            else if(compareString.equals("TouchPal_Harassment"))
                type = 21;
            else if(compareString.equals("TouchPal_Fraud"))
                type = 22;
            else if(compareString.equals("TouchPal_Estate"))
                type = 23;
            else if(compareString.equals("TouchPal_Delivery"))
                type = 24;
        }
        return type;
    }

    /**
     * Same mapping as negative ids for the photo loader; unmatched labels keep the given id.
     */
    protected long updateUnknownContactPhotoForTouchPal(long type, String compareString) {
        if (isSupportTouchPalForTagCallLog() && !TextUtils.isEmpty(compareString)) {
            if(compareString.startsWith("*"))
                type = -25;
            else if(compareString.equals("TouchPal_Sales"))
                type = -20;
            else if(compareString.equals("TouchPal_Harassment"))
                type = -21;
            else if(compareString.equals("TouchPal_Fraud"))
                type = -22;
            else if(compareString.equals("TouchPal_Estate"))
                type = -23;
            else if(compareString.equals("TouchPal_Delivery"))
                type = -24;
        }
        return type;
    }

    /**
     * Tries the system country detector, then the default locale's country. Locale.getCountry
     * returns "" for a locale without a country, so mCountryIso can be empty.
     */
    private void updateCountIso(Context ctx) {
        Log.v("BrowseCallHistoryFragment", "start country code");
        String countryIso = null;
        if (ctx != null) {
            Object obj = AndroidUndocumentedAPIs.CountryDetectorUtils.detectCountry(ctx);
            if (obj != null) {
                countryIso = AndroidUndocumentedAPIs.CountryUtils.getCountryIso(obj);
            }
        }

        if (countryIso == null) {
            Locale locale = Locale.getDefault();
            if (locale != null) {
                countryIso = locale.getCountry();
            }
        }

        Log.v("BrowseCallHistoryFragment", "country Iso:" + countryIso);
        mCountryIso = countryIso;
    }

    /**
     * Calls each lazy getter once so the flags are cached before binding starts.
     */
    private void initialACC(Context context) {
        replaceN11NumberName();
        customizeNumberNameforCellSouth();
        customizeNumberNameforACG();
        isChina();
        isATTNameIDEnable();
        isSupportImsVice();
        isKDDI();
        hasWhitePackageNameID(context);
        isSupportTouchPalForTagCallLog();
        isVoLTEenable();
        isCityIdInfoEnabled();
        isCmccSku();
        isChinaSense();
        isSupportTouchPal();
        isSprintNameIDEnable();
    }

    /**
     * Each getter below reads its FeatureUtil value on the first call and returns the cached
     * Boolean afterwards, so a later change is not seen by this instance.
     */
    public final boolean replaceN11NumberName() {
        if (IsReplaceN11NumberName == null) {
            IsReplaceN11NumberName = FeatureUtil.replaceN11NumberName();
        }
        return IsReplaceN11NumberName;
    }

    public final boolean customizeNumberNameforCellSouth() {
        if (mEnableNumberNameforCellSouth == null) {
            mEnableNumberNameforCellSouth = FeatureUtil.customizeNumberNameforCellSouth();
        }
        return mEnableNumberNameforCellSouth;
    }

    public final boolean customizeNumberNameforACG() {
        if (mCustomizeNumberNameforACG == null) {
            mCustomizeNumberNameforACG = FeatureUtil.customizeNumberNameforACG();
        }
        return mCustomizeNumberNameforACG;
    }

    public final boolean isChina() {
        if (mIsChina == null) {
            mIsChina = FeatureUtil.isChina();
        }
        return mIsChina;
    }

    public final boolean isATTNameIDEnable() {
        if (mIsATTNameIDEnable == null) {
            mIsATTNameIDEnable = FeatureUtil.isATTNameIDEnable();
        }
        return mIsATTNameIDEnable;
    }

    public final boolean isSprintNameIDEnable() {
        if (mIsSprintNameIDEnable == null) {
            mIsSprintNameIDEnable = FeatureUtil.isSprintNameIDEnable();
        }
        return mIsSprintNameIDEnable;
    }

    public boolean isSupportImsVice() {
        if (mIsSupportImsVice == null) {
            mIsSupportImsVice = FeatureUtil.isSupportImsVice();
        }
        return mIsSupportImsVice;
    }

    public boolean isKDDI() {
        if (mIsKDDI == null) {
            mIsKDDI = FeatureUtil.isKDDI();
        }
        return mIsKDDI;
    }

    /**
     * The context of the first call decides the cached answer.
     */
    public boolean hasWhitePackageNameID(Context context) {
        if (mhasWhitePackageNameID == null) {
            mhasWhitePackageNameID = FeatureUtil.hasWhitePackageNameID(context);
        }
        return mhasWhitePackageNameID;
    }

    public final boolean isSupportTouchPalForTagCallLog() {
        if (mIsSupportTouchPalForTagCallLog == null) {
            mIsSupportTouchPalForTagCallLog = FeatureUtil.isSupportTouchPalForTagCallLog();
        }
        return mIsSupportTouchPalForTagCallLog;
    }

    public final boolean isVoLTEenable() {
        if (mIsVoLTEenable == null) {
            mIsVoLTEenable = FeatureUtil.isVoLTEenable();
        }
        return mIsVoLTEenable;
    }

    public final boolean isCityIdInfoEnabled() {
        if (mIsCityIdInfoEnabled == null) {
            mIsCityIdInfoEnabled = FeatureUtil.isCityIdInfoEnabled();
        }
        return mIsCityIdInfoEnabled;
    }

    public final boolean isCmccSku() {
        if (mIsCmccSku == null) {
            mIsCmccSku = FeatureUtil.isCmccSku();
        }
        return mIsCmccSku;
    }

    public boolean isChinaSense() {
        if (mIsChinaSense == null) {
            mIsChinaSense = FeatureUtil.isChinaSense();
        }
        return mIsChinaSense;
    }

    public final boolean isSupportTouchPal() {
        if (mIsSupportTouchPal == null) {
            mIsSupportTouchPal = FeatureUtil.isSupportTouchPal();
        }
        return mIsSupportTouchPal;
    }

    /**
     * The SKU flag is cached, but the messaging service capability is read on every call.
     */
    public final boolean isCMCCRCS() {
        if (isCmccSku() && RCSeUtils.getRCSServiceCapability()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Combines two cached flags. Some code paths call FeatureUtil.isSupportVoiceParty directly
     * instead, which is a separate check.
     */
    public boolean isSupportVoiceParty() {
        return isKDDI() && isVoLTEenable();
    }

     /**
      * Both buttons start the contacts app with the raw number: save new adds the name when there
      * is one, save existing adds it to an existing contact. The activity starts only while the
      * fragment is added, and the dialog closes either way.
      */
     class DialogClickListener implements View.OnClickListener {
         String number;
         String name;

         public DialogClickListener(String nam, String num) {
             number = num;
             name = nam;
         }

         @Override
         public void onClick(View v) {
             int id = v.getId();
             if (id == R.id.saveTo_new_button) {
                 Intent actionIntent = HtcContactsContract.Intents.createInsertNumberIntent(number);
                 if(!TextUtils.isEmpty(name)){
                     actionIntent.putExtra("name", name);
                 }
                 ContactsUtils.setHtcContactsPackage(actionIntent);
                 if (isAdded()) {
                     startActivity(actionIntent);
                 }
             } else if (id == R.id.saveTo_exist_button) {
                 Intent actionIntent = HtcContactsContract.Intents.createUpdateNumberIntent(number);
                 ContactsUtils.setHtcContactsPackage(actionIntent);
                 if (isAdded()) {
                     startActivity(actionIntent);
                 }
             }
             if (mSaveToCotnactDialog != null)
                 mSaveToCotnactDialog.dismiss();
             mSaveToCotnactDialog = null;
         }
     }

     /**
      * AsyncQueryHandler calls onQueryComplete on the thread that created it, the UI thread in
      * onActivityCreated. It holds the fragment weakly, and a result that arrives after the
      * fragment is gone closes its cursor.
      */
     public static final class QueryHandler extends AsyncQueryHandler
     {
         WeakReference<BrowseCallHistoryFragment> fragmentRef;

         public QueryHandler(BrowseCallHistoryFragment f)
         {
             // Uses the application context's resolver so queries do not hold the activity.
             super(f.mAppContext.getContentResolver());
             fragmentRef = new WeakReference<BrowseCallHistoryFragment>(f);
         }

         @Override
         protected void onQueryComplete(int token, Object cookie, Cursor cursor)
         {
             BrowseCallHistoryFragment f = fragmentRef.get();

             // QUERY_HAS_VVM_TOKEN, QUERY_VVM_ACTIVE_TOKEN and QUERY_CMCC_GROUP are side queries; any
             // other token is treated as the main call log query whose cursor goes to the adapter.
             if ((f != null) && f.isAdded()) {
                 // Only the row count is needed, so the cursor is closed at once.
                 if (QUERY_HAS_VVM_TOKEN == token) {
                     if (cursor != null) {
                         int count = cursor.getCount();
                         cursor.close();
                         if (0 < count)
                             hasVoicemails = true;
                         else
                             hasVoicemails = false;

                         // The filter list is rebuilt because voicemail entries depend on
                         // hasVoicemails.
                         f.getCallLogRes();

                         // CALL_LOG_VVM is only kept while voicemails exist; with none, the filter falls back to
                         // CALL_LOG_ALL, is persisted under "call_log_type" so later launches do not reopen an empty
                         // list, and the main query is rerun.
                         if (!hasVoicemails && CALL_LOG_VVM == f.mCallLogType) {
                             f.mCallLogType = CALL_LOG_ALL;
                             f.mIsDeleteAction = false;

                             SharedPreferences prefs = ContactsUtils
                                     .getDefaultSharedPreferencesMultiProcessMode(f.mAppContext);
                             SharedPreferences.Editor edit = prefs.edit();
                             edit.putInt("call_log_type", f.mCallLogType);
                             edit.apply();
                             if (f.mRemovedIndexList != null) {
                                 f.mRemovedIndexList.clear();
                             }

                             f.updateActionBarSecondTextByCallLogType();

                             f.startQuery();
                         }
                     }
                 } else if (QUERY_VVM_ACTIVE_TOKEN == token) {
                     // Counts rows whose first column is set and whose second column is 0; for
                     // example rows [uri,0], [uri,1] and [null,0] give 1, so voicemail is active.
                     if (cursor != null) {
                         int missed = 0;

                         cursor.moveToPosition(-1);
                         while (cursor.moveToNext()) {
                             if (cursor.getString(0) != null
                                     && cursor.getInt(1) == 0) {
                                 missed++;
                             }
                         }

                         cursor.close();
                         isVoicemailStateActive = (missed > 0) ? true : false;
                         f.getCallLogRes();

                         f.startQuery();
                     }
                 // CMCC group names by id
                 } else if (QUERY_CMCC_GROUP == token) {
                     // Each id overwrites any earlier title for the same id; the cursor is closed
                     // in every case.
                     if (cursor != null && cursor.getCount() > 0) {
                         cursor.moveToFirst();
                         do {
                             long id = cursor.getLong(0);
                             String g_name = cursor.getString(1);
                             mCMCCGroupNameMap.put(id, g_name);
                         } while (cursor.moveToNext());
                     }
                     if (cursor != null) {
                         cursor.close();
                     }
                 } else {
                     // Main list result. The date cache is scheduled before changeCursor; the
                     // message carries this cursor, and the handler skips it if it was closed by
                     // then.
                     f.mCallsAdapter.setLoading(false);
                     if (f.mUiHandler != null)
                     {
                         try
                         {
                             f.updateCountIso(f.getActivity());
                             // Removing pending UPDATE_DATE_TIME_CACHE messages first means quick successive
                             // results only trigger one delayed handling, UPDATE_DATE_TIME_CACHE_DELAY_TIME ms
                             // after the last one.
                             f.mUiHandler.removeMessages(UPDATE_DATE_TIME_CACHE);
                             Message m = f.mUiHandler.obtainMessage(UPDATE_DATE_TIME_CACHE, cursor);
                             f.mUiHandler.sendMessageDelayed(m, UPDATE_DATE_TIME_CACHE_DELAY_TIME);
                         }
                         catch(Exception e)
                         {
                             if(DEBUG)
                                 Log.w("BrowseCallHistoryFragment", "delay catch date time: " + e);
                         }
                     }

                     f.mCallsAdapter.changeCursor(cursor);

                     // The else pairs with the inner if: when the list has rows, a delete action
                     // keeps the scroll position and is cleared, and otherwise the list jumps to
                     // the top.
                     if(f.getListView() != null && (f.getListView().getCount()>0))
                         if(!f.mIsDeleteAction)
                             f.getListView().setSelection(0);
                         else
                             f.mIsDeleteAction = false;
                 }

                 // Runs after every result, side queries included, but not in the block or delete
                 // modes; when the capability data arrives, the rows redraw.
                 if (FeatureUtil.supportVzW2016VoLTEUI()) {
                     if (!(mIsFromBlockCallDelete
                             || mIsFromCallLogDelete
                             || misFromBlockCallView)) {
                         VTCapabilityQueryer.getInst().query(f.getActivity(), new Runnable() {
                             public void run() {
                                 f.mCallsAdapter.notifyDataSetChanged();
                             }
                         });
                     }
                 }
             }
             else if (cursor != null) {
                 cursor.close();
             }
         }
     }

    /**
     * Looks up a caller's logo off the UI thread and sets it on the badge if the badge still
     * exists and a logo was found.
     */
    class logoDownloaderTask extends AsyncTask<String, Void, Bitmap>
    {
        private final WeakReference<QuickContactBadge> QuickContactBadgeReference;
        private final Context ctx;
        private final String nm;
        private final int type;
        public  logoDownloaderTask(QuickContactBadge qc, Context context, String number, int numberType) {
            QuickContactBadgeReference = new WeakReference<QuickContactBadge>(qc);
            ctx = context;
            nm = number;
            type = numberType;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Log.d("BrowseCallHistoryFragment", "doInBackground ... ");
            EcidContact mPeopleEcidContact = PeopleApp.mPeopleEcidContact;
            Bitmap bm = null;

            EcidContact ec = EcidContact.doLookup(ctx, nm, type);
            if (ec != null) {
                bm = ec.getEcidLogo(ctx);
            }
            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            Log.d("BrowseCallHistoryFragment", "onPostExecute ... ");
            if (QuickContactBadgeReference != null && bitmap != null) {
                final QuickContactBadge qc = QuickContactBadgeReference.get();
                if (qc != null && bitmap != null) {
                    qc.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * The list adapter. It groups rows and adds date headers (addGroupsAndHeaders), binds each row
     * (bindView), and runs a low-priority worker that looks up contacts for unknown numbers and
     * asks for a redraw. As a scroll listener it pauses that work and photo loading during a
     * fling; as a section indexer it drives fast scroll by date.
     */
    public class RecentCallsAdapter extends HtcGroupingListAdapter implements Runnable, ViewTreeObserver.OnPreDrawListener, SectionIndexer, AbsListView.OnScrollListener
    {
        /**
         * True until the first result; isEmpty returns false meanwhile.
         */
        private      boolean mLoading           = true;
        /**
         * Loop flag of the lookup worker, set by stopRequestProcessing and finish and cleared by
         * startRequestProcessing.
         */
        private      boolean mDone;
        private      boolean mFirst             = true;
        private DateIndexer	mIndexer;
        /**
         * The parent fragment when it implements GetObjectInterface; photo loading then goes
         * through it as named string commands.
         */
        GetObjectInterface mParent;
        protected ContactPhotoManager mPhotoLoader;
        private boolean mPhotoLoaderEnabled = false;
        private static final int REDRAW = 1;
        private static final int START_THREAD = 2;
        private static final int REDRAW_AGAIN = 3;
        private static final int RESUME_THREAD = 4;
        static final boolean mbRunGoogleUnknownCallHistoryProcess = true;
        private int	mCursorCount = 0;
        protected int mIdxCallLogDate;

        /**
         * Passes -1 as the position, since openDetailCallLog reads the row from the clicked view's
         * parent instead.
         */
        View.OnClickListener mViewContactListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                openDetailCallLog(v,-1);
            }
        };

        private Thread mCallerIdThread;

        /**
         * Fast scroll alphabet handed to every DateIndexer.
         */
        private String mAlphabet = mAppContext.getString(ResourcesUtils.FrameworkResource.getFastScrollAlphabetString());

        public boolean onPreDraw() {
            // Caller id lookup is started with a delay so the list can draw first
            if (mFirst)
            {
                mHandler.sendEmptyMessageDelayed(REQUEST_PROCESSING, DELAYTIME_FIRST_START_CALLERID);
                mFirst = false;
            }
            else
            {
                mHandler.sendEmptyMessageDelayed(REFRESH_THREAD_REQUEST_PROCESSING,  DELAYTIME_OTHER_START_CALLERID);
            }

            // Returning true lets the draw continue.
            return true;
        }

        protected static final int REQUEST_PROCESSING = 2;

        protected static final int REFRESH_PROCESSING = 1;

        protected static final int REFRESH_THREAD_PROCESSING = 3;

        protected static final int REFRESH_THREAD_REQUEST_PROCESSING = 4;

        protected static final int DELAYTIME_FIRST_START_CALLERID=1000;

        protected static final int DELAYTIME_OTHER_START_CALLERID=1000;

        /**
         * Runs on the UI thread; the worker posts REFRESH_PROCESSING so the redraw happens there.
         * Both start messages simply start the worker.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                case REQUEST_PROCESSING:
                    startRequestProcessing();
                    break;

                case REFRESH_PROCESSING:
                    notifyDataSetChanged();
                    break;

                case REFRESH_THREAD_PROCESSING:
                        notifyDataSetChanged();
                        break;

                case REFRESH_THREAD_REQUEST_PROCESSING:
                    startRequestProcessing();
                    break;

                }
            }
        };

        private WeakReference<BaseListFragment> mRefFragment;

        public RecentCallsAdapter(BaseListFragment f) {
            // Built with the activity as context; the fragment is held weakly for getparent.
            super(getActivity());

            mRefFragment = new WeakReference<BaseListFragment>(f);

        }

        /**
         * Removes the pending start and redraw messages so nothing restarts after onDestroyView,
         * then stops the worker loop and drops the queued lookups.
         */
        public void finish() {
            mHandler.removeMessages(REFRESH_PROCESSING);
            mHandler.removeMessages(REQUEST_PROCESSING);
            mHandler.removeMessages(REFRESH_THREAD_REQUEST_PROCESSING);

            clearCache();
            mDone = true;

            synchronized(mRequests) {
                mRequests.clear();
            }
        }

        /**
         * The tag holds the cursor position set in bindView. The original position is passed on so
         * the start methods can move the cursor back after reading the row.
         */
        private View.OnClickListener mVoicePartyIconListener = new View.OnClickListener() {
            @Override
            public void onClick(View phoneicon) {

                if(phoneicon != null && phoneicon.getTag() != null && phoneicon.getTag() instanceof Integer) {
                    int position = (Integer)phoneicon.getTag();
                    if (position < 0) {
                        position = 0;
                    }
                    Cursor cursor = (mCallsAdapter).getCursor();
                    int oriCursorPosition = cursor.getPosition();
                    if (cursor != null && position < cursor.getCount()) {
                        if (cursor.moveToPosition(position)) {

                            // Type 1000 goes to startVoicePartyCall, every other type to startVoiceCall.
                            int listEntCallType = cursor.getInt(CALL_TYPE_COLUMN_INDEX);
                            // Type 1000 rows call every participant; other rows make a voice call.
                            if(listEntCallType == 1000){
                                startVoicePartyCall(
                                        cursor, oriCursorPosition);
                            }else{
                                startVoiceCall(
                                        cursor, oriCursorPosition);
                            }


                        }
                    }
                }

            }
        };

        private View.OnClickListener mVoLTECallIconListener = new View.OnClickListener() {
            @Override
            public void onClick(View phoneicon) {

                if(phoneicon != null && phoneicon.getTag() != null && phoneicon.getTag() instanceof Integer) {
                    int position = (Integer)phoneicon.getTag();
                    if (position < 0) {
                        position = 0;
                    }
                    Cursor cursor = (mCallsAdapter).getCursor();
                    int oriCursorPosition = cursor.getPosition();
                    if (cursor != null && position < cursor.getCount()) {
                        if (cursor.moveToPosition(position)) {

                            // BEARER_COLUMN_INDEX is read as the call type here; the value 2 starts a video call only
                            // when isVideoCallProvisioned() is true, otherwise a voice call.
                            int listEntCallType = cursor.getInt(BEARER_COLUMN_INDEX);
                            if(listEntCallType == 2 && isVideoCallProvisioned()) {
                                startVideoCall(
                                        cursor, oriCursorPosition);
                            }else {
                                startVoiceCall(
                                        cursor, oriCursorPosition);
                            }
                        }
                    }
                }
            }
        };

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            return doFilter(constraint.toString());
        }

        /**
         * For example, 10 calls give a count of 11 while the blank row is on; an empty cursor gets
         * no blank row.
         */
        @Override
        public int getCount() {
            int count = super.getCount();
            // One extra trailing empty row when enabled
            if(toAppendEmptyItemToListView && count > 0) {
                count ++;
            }

            return count;
        }

        @Override
        public boolean isEnabled(int position) {
            // The blank last row cannot be clicked.
            return !(toAppendEmptyItemToListView && (position == getCount() - 1)) && super.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            int viewtypeCount = super.getViewTypeCount();
            if(toAppendEmptyItemToListView) {
                viewtypeCount ++;
            }
            return viewtypeCount;
        }

        @Override
        public int getItemViewType(int position) {
            // The blank row gets the last view type so recycled blank views are not reused for
            // calls.
            return !(toAppendEmptyItemToListView && (position == getCount() - 1)) ? super.getItemViewType(position) : getViewTypeCount() - 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(!toAppendEmptyItemToListView || position != getCount() - 1) {
                return super.getView(position, convertView, parent);
            }
            View v;
            if (convertView != null) {
                v = convertView;
            } else {
                // The blank row is an empty list item with nothing bound.
                v = new HtcListItem2LineTextIcon(mContext, 0);
            }
            return v;
        }

        /**
         * Passing the same cursor, or null twice, does nothing. Groups and headers are computed
         * from the new cursor before swapCursor installs it, so positions match when the list is
         * told to redraw; the old cursor closes in the background.
         */
        @Override
        public void changeCursor(Cursor cursor) {
            Cursor old = getCursor();
            if(cursor == null && old == null)
                return;
            if(cursor != null && old != null && cursor.equals(old))
                return;

            resetCache();
            findGroupsAndHeader(cursor);

            old = swapCursor(cursor);
            if(old != null) {
                closeCursorInBackground(old);
            }
            updateIndexer(cursor);

            GetObjectInterface parent= getparent();


            // The photo cache is refreshed so rows reload avatars for the new data.
            if(isPhotoLoaderEnabled()) {
                if(parent != null) {
                    parent.getObjectByName("contactPhotos", "refreshcache");
                }
                else {
                    if(mPhotoLoader != null) {
                        mPhotoLoader.refreshCache();
                    }
                }
            }
            if ( mStatusPhotoManager!=null && FeatureUtil.isKDDI()){
                mStatusPhotoManager.clear();
            }

        }

        @Override
        public void notifyDataSetChanged() {
            // After a cursor swap the pending removal positions no longer apply and are dropped.
            if (getIsNofityBySwapCursor()) {
                if (mRemovedIndexList != null) {
                    mRemovedIndexList = null;
                }
                super.notifyDataSetChanged();
            } else
                super.notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetInvalidated() {
            // Swap invalidations are skipped while the delete animation runs, so the animation is
            // not cut short.
            if (getIsNofityBySwapCursor()) {
                if (!mIsDelAnimation)
                    super.notifyDataSetInvalidated();
            } else
                super.notifyDataSetInvalidated();
        }

        public void updateIndexer(Cursor cursor) {
            if(cursor != null) {
                // getColumnIndexOrThrow throws if the cursor has no "date" column.
                mIdxCallLogDate = cursor.getColumnIndexOrThrow("date");
                mIndexer = new DateIndexer(mAppContext, cursor, mIdxCallLogDate, mAlphabet);
            }

            if(getListView() != null)
            {
                // Fast scroll is off in the delete modes and on otherwise.
                if(mIsFromBlockCallDelete || mIsFromCallLogDelete)
                    getListView().setFastScrollEnabled(false);
                else
                    getListView().setFastScrollEnabled(true);
            }

        }

        @Override public Object[] getSections() {
            return new Object[0];
        }

        /**
         * Builds the indexer on demand; without a cursor it returns 0. With headers or grouping,
         * the adapter's own index is used, since list positions then differ from cursor rows.
         */
        @Override public int getPositionForSection(int sectionIndex) {
            if(mIndexer == null) {
                Cursor cursor = getCursor();
                if(cursor == null)
                    return 0;

                mIndexer = new DateIndexer(mAppContext, cursor, mIdxCallLogDate, mAlphabet);
            }
            if(getEnableHeader() || getEnableGrouping()) {
                return getPositionIndex(sectionIndex);
            }
            return mIndexer.getPositionForSection(sectionIndex);
        }

        /**
         * Same lazy indexer; without a cursor it returns -1.
         */
        @Override public int getSectionForPosition(int position) {
            if(mIndexer == null) {
                Cursor cursor = getCursor();
                if(cursor == null)
                    return -1;

                mIndexer = new DateIndexer(mAppContext, cursor, mIdxCallLogDate, mAlphabet);
            }

            if(getEnableHeader() || getEnableGrouping()) {
                return getSectionIndex(position);
            }
            return mIndexer.getSectionForPosition(position);
        }

        /**
         * Set by onScrollStateChanged; bindView passes it on so rows skip the secondary text
         * during a fling.
         */
        boolean mIsScrollFling = false;

        protected void setLoading(boolean loading) { mLoading = loading; }

        @Override public boolean isEmpty() {
            return mLoading ? false : super.isEmpty();
        }

        // Synchronized: the binds on the UI thread and the caller-id worker share it.
        final Map<String, ContactInfo> mContactInfo = Collections.synchronizedMap(new HashMap<String, ContactInfo>());

        /**
         * Callers pass the row's _id as a string, the key bindView stores under, despite the
         * parameter name.
         */
        public ContactInfo getContactInfo(String number) {
            return mContactInfo.get(number);
        }

        /**
         * Starts one minimum-priority worker if none is running; a later call only clears mDone.
         */
        public void startRequestProcessing() {
            mDone = false;
            if (mCallerIdThread == null)  {
                mCallerIdThread = new Thread(this, "QueryContactId");
                mCallerIdThread.setPriority( Thread.MIN_PRIORITY);

                mCallerIdThread.start();
            }
        }

        /**
         * Interrupting wakes the worker from its wait so it sees mDone; dropping the reference
         * lets the next start create a new thread.
         */
        public void stopRequestProcessing() {
            mDone = true;
            if (mCallerIdThread != null) {
                mCallerIdThread.interrupt();
                mCallerIdThread = null;
            }
        }

        /**
         * Cached lookups are dropped; bindView queues them again as rows show.
         */
        public void clearCache() {
            synchronized (mContactInfo) {
                mContactInfo.clear();
            }
        }

        /**
         * FIFO queue shared with the worker, guarded by its own monitor; enqueueRequest notifies
         * so a waiting worker wakes at once.
         */
        private LinkedList<CallerInfoQuery> mRequests= new LinkedList<CallerInfoQuery>();

        private void enqueueRequest(String key, String number, int position, String name, int numberType, String numberLabel, long person) {

            CallerInfoQuery ciq = new CallerInfoQuery();
            ciq.key = key;
            ciq.number = number;
            ciq.position = position;
            ciq.numberType = numberType;
            ciq.numberLabel = numberLabel;
            ciq.raw_contact_id = person;
            // Whenever the main slot has a voicemail number, every request gets the voicemail
            // label as its name; otherwise it gets the caller name. The read can also set
            // mIsDirty.
            String sVoiceMailNumber = getVoiceMailNumberByNetworkSlotType(Constants.getMainSimPhoneSlot());
            if(!TextUtils.isEmpty(sVoiceMailNumber)) {
                ciq.name = getString(R.string.nn_voicemail);
            } else {
                ciq.name = name;
            }

            synchronized (mRequests) {
                mRequests.add(ciq);
                mRequests.notifyAll();
            }
        }

        // Looks the number up with enterprise number matching and keeps the call log's raw contact id in sync
        @Deprecated
        private void queryContactInfo(CallerInfoQuery ciq) {
            // A cached result only triggers a redraw once the queue is empty, so many lookups
            // finishing together cause one refresh.
            ContactInfo info = mContactInfo.get(ciq.key);
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            if (info != null && info != ContactInfo.EMPTY) {
                synchronized (mRequests) {
                    if (mRequests.isEmpty()) {
                        mHandler.sendEmptyMessage(REFRESH_PROCESSING);
                    }
                }
                return;
            }
            if (ciq == null || TextUtils.isEmpty(ciq.number) || ContactInfo.EMPTY != info && info != null) {
                return;
            }
            ContactInfo cacheInfo;
            long rid;
            boolean foundContact;
            // Queries Phone.CONTENT_URI with the "lookup_number_equal_enterprise" path and the
            // encoded number, and uses the first row only.
            Uri contactUri = Uri.withAppendedPath(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    "lookup_number_equal_enterprise"), Uri.encode(ciq.number));
            Cursor c = activity.getContentResolver().query(contactUri, null, null, null, null, null);
            foundContact = false;
            rid = 0;
            if (c != null) {
                if (c.moveToNext()) {// only get first result
                    try {
                        String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        long cid = c.getLong(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        rid = c.getLong(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
                        String lookup = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY));
                        String thumbNailUri = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
                        cacheInfo = new ContactInfo();
                        cacheInfo.name = name;
                        cacheInfo.personId = cid;
                        cacheInfo.number = ciq.number;
                        cacheInfo.lookup = lookup;
                        cacheInfo.thumbNailUri = thumbNailUri;
                        mContactInfo.put(ciq.key, cacheInfo);
                        foundContact = true;
                        if (DEBUG) {
                            Log.d("BrowseCallHistoryFragment", "queryContactInfo get result cid:" +
                                    cid + ",rid:" + rid);
                        }
                    }
                    catch(Exception e) {
                        Log.d("BrowseCallHistoryFragment", "queryContactInfo FAIL:" + e);
                    }
                }
                c.close();
            }
            // When the matched raw contact differs from the one stored in the call log, rows with
            // this number and the old raw id are rewritten. For example, rows with "555" and raw 7
            // become raw 9 when the lookup finds raw 9.
            if (foundContact) {
                if (rid != ciq.raw_contact_id) {
                    ContentValues values = new ContentValues();
                    values.put("raw_contact_id", rid);
                    String selection = "number=? AND raw_contact_id=?";
                    int count = activity.getContentResolver().update(
                            CallLog.Calls.CONTENT_URI, values, selection,
                            new String[] { ciq.number, String.valueOf(ciq.raw_contact_id) });
                    if (count > 0) {
                        if (DEBUG) {
                            Log.d("BrowseCallHistoryFragment", "update call log raw_contact_id from " +
                                    ciq.raw_contact_id + " to " + rid);
                        }
                    }
                }
            } else {
                // With no match, rows that still point at a raw contact for this number have it
                // set to null.
                if (ciq.raw_contact_id > 0) {
                    ContentValues values = new ContentValues();
                    values.putNull("raw_contact_id");
                    String selection = "number=? AND raw_contact_id=?";
                    int count = activity.getContentResolver().update(
                            CallLog.Calls.CONTENT_URI, values, selection,
                            new String[] { ciq.number, String.valueOf(ciq.raw_contact_id) });
                    if (count > 0) {
                        if (DEBUG) {
                            Log.d("BrowseCallHistoryFragment", "clear call log raw_contact_id " + ciq.raw_contact_id);
                        }
                    }
                }
                // A number-only entry, unlike EMPTY, records that the lookup ran, so bindView does
                // not queue it again.
                cacheInfo = new ContactInfo();
                cacheInfo.number = ciq.number;
                mContactInfo.put(ciq.key, cacheInfo);
            }
            synchronized (mRequests) {
                if (mRequests.isEmpty()) {
                    mHandler.sendEmptyMessage(REFRESH_PROCESSING);
                }
            }
        }

        /**
         * Takes one request at a time under the queue lock and runs the query outside it, so
         * enqueueing is not blocked. With an empty queue it waits at most 1 s and then checks
         * mDone again.
         */
        public void run() {
            while (!mDone) {
                CallerInfoQuery ciq = null;
                synchronized (mRequests) {
                    if (!mRequests.isEmpty()) {
                        ciq = mRequests.removeFirst();
                    } else {
                        try {
                            mRequests.wait(1000);
                        } catch (InterruptedException ie) {
                            // Ignore and continue processing requests
                            if (DEBUG)
                                Log.w("BrowseCallHistoryFragment", "InterruptedException on caller info query: " + ie);
                        }
                    }
                }
                if ( ciq != null ) {
                    queryContactInfo( ciq );
                }
            }
        }

        /**
         * Delete and block views get a delete button. Voice party or the new VoLTE layout get a
         * call button, and the 2016 layout gets voice and video buttons. Otherwise the row is
         * photo, text and stamp only.
         */
        protected HtcListItemBuilder generateHtcListItemBuilder(Context context, ViewGroup parent) {
            HtcListItemBuilder builder;
            if(mIsFromBlockCallDelete||mIsFromCallLogDelete || misFromBlockCallView) {
                builder = new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.PHOTO_2TEXTCOUNT_2STAMP_DELETEBUTTON);
            } else if(isSupportVoiceParty() || FeatureUtil.isNewVoLTECallLogUI()) {
                if (FeatureUtil.supportVzW2016VoLTEUI()){
                    builder = new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.PHOTO_2TEXTCOUNT_2ICONBUTTON);
                    builder.getRightIconButton().setIconResource(ResourcesUtils.ButtonIcon.getVoiceCallIcon());
                    builder.getRightIconButton2().setIconResource(ResourcesUtils.ActionIcon.getActionVideoCallIcon());
                } else {
                    builder = new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.PHOTO_2TEXTCOUNT_2STAMP_ICONBUTTON);
                }
            }else{
                builder = new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.PHOTO_2TEXTCOUNT_2STAMP);
            }
            return builder;
        }

        protected void initListItemCache(RecentCallsListItemCache cache, HtcListItemBuilder builder) {
            cache.mListItemQuickContactBadge = builder.getQuickContactBadge();
            cache.mListItem2LineText = builder.get2LineTextCount();
            cache.mListItem2LineStamp = builder.get2LineStamp();
            if(isSupportVoiceParty() || FeatureUtil.isNewVoLTECallLogUI()) {
                cache.mListItemRightImage = builder.getRightIconButton();
            }
            cache.mListItem = builder;

            if (builder.getDeleteButton() != null) {
                cache.mDeleteButton = builder.getDeleteButton();
            }
            else {
                cache.mDeleteButton = null;
            }

            // The delete button is visible only in the two delete modes.
            if(mIsFromBlockCallDelete|| mIsFromCallLogDelete) {
                if(cache.mDeleteButton != null) {
                    cache.mDeleteButton.setVisibility(View.VISIBLE);
                }
            } else if(misFromBlockCallView) {
                if(cache.mDeleteButton != null) {
                    cache.mDeleteButton.setVisibility(View.GONE);
                }
            } else {
                if(cache.mDeleteButton != null) {
                    cache.mDeleteButton.setVisibility(View.GONE);
                }
            }

            // The call button shows the voice icon by default; bindView may switch it to video.
            if(cache.mListItemRightImage != null && builder != null && (isSupportVoiceParty() || FeatureUtil.isNewVoLTECallLogUI())) {
                cache.mListItemRightImage.setVisibility(View.VISIBLE);
                cache.mListItemRightImage.setIconResource(ResourcesUtils.ButtonIcon.getVoiceCallIcon());
                if(!FeatureUtil.supportVzW2016VoLTEUI())
                    builder.setVerticalDividerEnabled(true);
                // Expand the touch effect and clickable zone of the call icon
                HtcListItemBuilder.setDelegate(cache.mListItemRightImage, getResources().getDimensionPixelOffset(R.dimen.iconbuttion_click_gap));
            }
        }

        @Override public View newView(Context context, Cursor cursor, ViewGroup parent) {

            HtcListItemBuilder builder = generateHtcListItemBuilder(context, parent);


            final RecentCallsListItemCache cache = new RecentCallsListItemCache();
            initListItemCache(cache, builder);
            // On dual-SIM devices the number line gets spacing for the SIM slot icon.
            if (Constants.isDualSimDevice()) {
                cache.mListItem2LineText.setSecondaryTextCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.spacing));
            }

            View view = builder;
            view.setTag(cache);

            return view;
        }

		public void bindView(View view, Context context, Cursor c, int grouSize) {
			final RecentCallsListItemCache cache = (RecentCallsListItemCache) view.getTag();
			if(null == cache) {
				return;
			}
			
			String number = c.getString(NUMBER_COLUMN_INDEX);
			String callerName = c.getString(DISPLAY_NAME_COLUMN_INDEX);
			final int callerNumberType = c.getInt(CALLER_NUMBERTYPE_COLUMN_INDEX);
			final String callerNumberLabel = c.getString(CALLER_NUMBERLABEL_COLUMN_INDEX);
			final String accountType = c.getString(ACCOUNT_TYPE_COLUMN_INDEX);
			final String cName = c.getString(CNAME_COLUMN_INDEX);
			final String dataID = c.getString(DATA_ID_INDEX);
			final String voicemailUri = c.getString(VOICEMAIL_URI);
			String photoUri = c.getString(CACHED_PHOTO_URI_INDEX);
			int isRead = c.getInt(VOICEMAIL_READ);
			final int presentation = c.getInt(NUMBER_PRESENTATION_COLUMN_INDEX);
			cache.mIsRead = isRead;
			int origianlNetworkType = c.getInt(CALLER_NETWORK_TYPE);
            int networkType = origianlNetworkType;
            // -1 means no slot and is treated as slot 0 for the SIM icon and the emergency lists.
            if(origianlNetworkType == -1) {
                networkType = 0;
            }
            cache.mFeatures = c.getInt(FEATURES_INDEX);
            cache.mPresentation = presentation;
			
			final String resPackage = c.getString(RES_PACKAGE_INDEX);
			final String resLabel = c.getString(RES_LABEL_INDEX);
			final String resIcon = c.getString(RES_ICON_INDEX);
			cache.mResPackage = resPackage;
			cache.mResLabel = resLabel;
			cache.mResIcon = resIcon;
			
			cache.mDataID = dataID;
			int id = c.getInt(ID_COLUMN_INDEX);
			
            // Checked state is read by the row's _id, matching getCheckArray's keys.
            if (mIsFromBlockCallDelete || mIsFromCallLogDelete) {
		            if (cache.mDeleteButton != null) {
		                    boolean bIsChecked = getCheckArray().get(id );
		                    cache.mDeleteButton.setChecked(bIsChecked);
		            }
	            }
	            
			ContactInfo info = null;
			String tempId = id + "";
			info = mContactInfo.get(tempId);
			long personId = c.getInt(CONTACT_ID_COLUMN_INDEX);
			String lookup = c.getString(CONTACT_LOOKUP_COLUMN_INDEX);
			long rawContactId = c.getLong(RAW_CONTACT_ID_COLUMN_INDEX);
			
            // Rows with a contact id fill the cache from their own columns. Without one, a cached
            // lookup supplies the contact id; with nothing cached, the row is marked EMPTY and a
            // lookup is queued, and the worker redraws the list when it finishes.
            if(info == null && personId > 0) {
                info = new ContactInfo();
            }

            if(personId > 0) {
                info.name = callerName;
                info.number = number;
                info.type = callerNumberType;
                info.personId = personId;
                info.cName = cName;
                mContactInfo.put(tempId, info);
            }else if(info != null && info != ContactInfo.EMPTY){
                if(info.personId > 0){
                    personId = info.personId;
                }
                info.type = callerNumberType;
            }else{
            	info = ContactInfo.EMPTY;
            	info.name = "";
            	mContactInfo.put(tempId, info);
            	if (!TextUtils.isEmpty(number)) {
            		this.enqueueRequest(tempId, number, c.getPosition(), callerName, callerNumberType, callerNumberLabel, rawContactId);
                }
            }
            cache.mPersonId = personId;
            cache.mRawContactId = rawContactId;
            cache.mDisplayName = callerName;
            cache.mNumber = number;
            cache.mRecordNumber = info.recordNumber;
            cache.mLookup = lookup;
            cache.mCallerNumberType = callerNumberType;
            cache.mCallerNumberLabel = callerNumberLabel;
            cache.mOriginalNumber = number;
            cache.mGroupSize = grouSize;
            cache.mVoicemailUri = voicemailUri;
            try {
                // This reads RES_LABEL_INDEX from the adapter's own cursor at its current position, not
                // from c. The same column index is read as the resource label string above, so the
                // value depends on which cursor and position are current; any failure is logged
                // and leaves mCallLogExtraInfo unchanged.
                cache.mCallLogExtraInfo = getCursor().getInt(RES_LABEL_INDEX);
            } catch (Exception e) {
                Log.v("BrowseCallHistoryFragment", "get MaskExtraInformation.CALL_PULLED_AWAY", e);
            }
			String name = info.name;
			int ntype = info.type;
			
			//check the name is correct
			if(TextUtils.isEmpty(name) && !TextUtils.isEmpty(callerName)) {
				name = callerName;
				ntype = callerNumberType;
			}
			
			boolean rejectFormat = false;
            // Named rows show the name, and getUnknownNumberName may still replace a placeholder.
            // The number gets its type label, for example "Mobile: 5551234". Hidden presentations
            // blank the number and turn off formatting.
            if(!TextUtils.isEmpty(name)){
				String newName = getUnknownNumberName(number, presentation, name, networkType);
				if (isSupportTouchPalForTagCallLog()) {
					newName = updateUnknownContactNameForTouchPal(newName, personId, callerNumberLabel);
				}
				cache.mListItem2LineText.setPrimaryText(newName);
				CharSequence displayNumber = CallLogUtils.getPhoneNumberTypeShortStringWithColon(mAppContext, ntype, mLabelCacheMap);
				// hide the number for restricted, unknown and payphone presentations
				if (Calls.PRESENTATION_UNKNOWN == presentation || Calls.PRESENTATION_RESTRICTED == presentation || Calls.PRESENTATION_PAYPHONE == presentation) {
					number = "";
					rejectFormat = true;
				}
				if (!TextUtils.isEmpty(displayNumber)) {
					if(!TextUtils.isEmpty(number)){
						displayNumber = createDisplayNumber(number, displayNumber
								.toString(), mAppContext.getResources(),
								mIsRTL/*
								 * isPhoneNumberReverse
								 */);
					}
					cache.mNumber = displayNumber.toString();
				}else{
					cache.mNumber = number;
				}
			}else{
				// Without a name, the title is chosen in order: the emergency label, the N11 name,
				// carrier service names, the cached cname, and finally the unknown placeholder via
				// getUnknownNumberName.
				String newName = null;
				String[] EmergencyNumbers =PhoneUtils.getEmergencyNumbersExtByNetworkSlotType(networkType);
				if(PhoneUtils.isEmergency(number,EmergencyNumbers)) {
					newName = mEmergencyDispalyName;
					if(replaceN11NumberName()
						&& number.contains("911")) {
						try {
							String sprintEmergyName = HtcCdmaModifier.getEmergencyDisplaySprint();
							if(sprintEmergyName != null) {
								newName = sprintEmergyName;
							}
						} catch (NoSuchMethodException e) {
        }
					}
					rejectFormat = true;
				} else if(replaceN11NumberName()
						&& isCdmaModifierN11Number(number)){
					try {
						newName = HtcCdmaModifier.overwriteCallerName(number);
					} catch (NoSuchMethodException e2) {
					}
				} else {
					try{
						if(FeatureUtil.customizeNumberNameforMovilnet()){
							newName = HtcCdmaModifier.getServiceName(number);
						} else if(customizeNumberNameforCellSouth()){
							newName = HtcCdmaModifier.getCellSouthCallerName(number);
						} else if(customizeNumberNameforACG()){
							newName = HtcCdmaModifier.getACGServiceName(number);
						}
					} catch(NoSuchMethodException e1){
						e1.printStackTrace();
					}

					if (newName == null) {
						if (!TextUtils.isEmpty(cName)) {
							newName = cName;
						}else{
							newName = getUnknownNumberName(number, presentation, mUnknownNumber, networkType);
						}
					}
					// With tag naming on, a non-empty cname wins; otherwise the tag label may
					// replace the name.
					if (isSupportTouchPalForTagCallLog()) {
						if (TextUtils.isEmpty(cName)) {
							newName = updateUnknownContactNameForTouchPal(newName, personId, callerNumberLabel);
						} else {
							newName = cName;
						}
					}
					if (Calls.PRESENTATION_UNKNOWN == presentation || Calls.PRESENTATION_RESTRICTED == presentation || Calls.PRESENTATION_PAYPHONE == presentation) {
						number = "";
						rejectFormat = true;
					}
				}
				if (newName != null) {
					cache.mDisplayName = newName;
				}
				cache.mListItem2LineText.setPrimaryText(newName);
				cache.mNumber = number;
				
			}

			int type = c.getInt(CALL_TYPE_COLUMN_INDEX);
			long date = c.getLong(DATE_COLUMN_INDEX);

			if (isCityIdInfoEnabled()) {
			    String cityId = c.getString(CITY_ID_INDEX);
				cache.mCityId = cityId;
			}
			cache.mCallType = type;
			cache.date = date;
			int bearerType = c.getInt(BEARER_COLUMN_INDEX);
			cache.mBearType = bearerType;
			// conference (voice party) call entry
			if ( cache.mCallType == 1000 && !mIsFromCMCCGroupCallLog && isSupportVoiceParty() ) {
				String groupName = getConCallGroupName(cache);
				cache.mDisplayName = groupName;
				cache.mListItem2LineText.setPrimaryText(groupName);
			}
			bind2StampPrimaryText(cache);
			// Formatting needs a shown number and no hidden presentation: for example, a
			// restricted caller keeps mCanFormatNumber false.
			if( rejectFormat || TextUtils.isEmpty(cache.mNumber)){
                cache.mCanFormatNumber = false;
			}else{
                cache.mCanFormatNumber = true;
			}
			
			// Starts as the raw number, which is what unformatted rows show.
			cache.mFormattedNumber = number;		
			if(cache.mCanFormatNumber){
				if(FeatureUtil.isPhoneNumberAutoFormatting()){
					if(isCMCCRCS()){
						number = parseCMCCPhoneNumber(number);
					}
					cache.mFormattedNumber = getFormatNumberString(number);
					// Contact rows also get the type label before the formatted number.
					if(cache.mPersonId > 0 || info.personId > 0){
						CharSequence label = CallLogUtils.getPhoneNumberTypeShortStringWithColon(mAppContext, ntype, mLabelCacheMap);
						if (!(TextUtils.isEmpty(label)) && !TextUtils.isEmpty(cache.mFormattedNumber)) {
							cache.mFormattedNumber = createDisplayNumber(cache.mFormattedNumber, label
									.toString(), mAppContext.getResources(),
									mIsRTL/*
									 * isPhoneNumberReverse
									 */);
						}
					}
				}
			}else if(isCMCCRCS()){
			    String formatNumber = parseCMCCPhoneNumber(number);
			    cache.mFormattedNumber = formatNumber;
			}

            cache.networkType = networkType;
            
            // The order matters: the number line is set first and reports the video icon, the
            // stamp follows, highlighting then marks the final texts, and the stamp icon at the
            // end uses the reported flag.
            boolean isVedioIconSet = bind2LineSecondaryText(cache, cache.mNumber, cache.mFormattedNumber , mIsRTL,mIsScrollFling);
            bind2StampSecondaryText(cache, mIsScrollFling);
			updateNameString(cache);
			cache.mbMyPhoneBook = "com.htc.android.myphonebook".equals(accountType);
			cache.mbYP = "com.htc.yellowpages".equals(accountType);
			boolean bSim = SIMAccount.isSIMContactAccountType(accountType);
			final long photoId = c.getLong(PHOTO_COLUMN_INDEX);
			cache.mbSim = bSim;
			// SIM rows keep their slot's phone type for the avatar; other rows use -1.
			cache.mSimPhoneType = bSim ? SIMAccount.getHtcExtPhoneTypeByAccountType(accountType) : -1;
			QuickContactBadge badge = cache.mListItemQuickContactBadge.getBadge();

            if(badge != null){
                boolean hasQuickContact = false;
    			Uri contactUri = null;
                // Quick contact needs a contact id and lookup key from the row, or for enterprise
                // contacts the cached lookup plus the enterprise directory parameter.
                if(personId > 0
                        && !TextUtils.isEmpty(lookup)){
                    hasQuickContact = true;
                    contactUri = ContactsContract.Contacts.getLookupUri(personId, lookup);
                }else if(ContactsContract.Contacts.isEnterpriseContactId(personId)
                        && !TextUtils.isEmpty(info.lookup)){
                    hasQuickContact = true;
                    contactUri = ContactsContract.Contacts.getLookupUri(personId, info.lookup).buildUpon().appendQueryParameter(
                            ContactsContract.DIRECTORY_PARAM_KEY, String.valueOf(ContactsContract.Directory.ENTERPRISE_DEFAULT)).build();
                }
                boolean whitePageFakeContact = false;
                // Rows of the name-ID account type get no quick contact and a plain photo.
                if (hasWhitePackageNameID(mAppContext)) {
                    	if (accountType != null && "com.whitepages.nameid.account".equals(accountType)){
                    		hasQuickContact = false;
                    		whitePageFakeContact = true;
                    	}
                }

    			if ( cache.mCallType == 1000 && !mIsFromCMCCGroupCallLog && isSupportVoiceParty()){
    				// Rows with group ids give the badge the participants' numbers joined by "; "
    				// and an address "CON_CALL_GROUP_<title>". Each ';'-separated id must parse as
    				// a long, and the last id found in mCMCCGroupNameMap decides the title.
    				if (cache.mVoicemailUri != null) {
	    					StringBuilder builder = new StringBuilder();
	    					Long date1 = cache.date;
	    					ArrayList<String> infoNumberList = new ArrayList<String>();
	    					ArrayList<ConCallInfo> conCallInfos = mConCallInfoMap.get(cache.date);
	    					for(ConCallInfo ccInfo : conCallInfos){
	    						infoNumberList.add(ccInfo.number);
	    					}
	    					builder.append(TextUtils.join("; ", infoNumberList));
	    					String numberList = builder.toString();
	    					String gName =null;
	    					String idListString = cache.mVoicemailUri;
	    					String[] idList = idListString.split(";");
	    					for(String s: idList){
	    						long groupId = Long.parseLong(s);
	    						if(mCMCCGroupNameMap.containsKey(groupId)){
	    							gName = mCMCCGroupNameMap.get(groupId);
	    						}
	    					}
	    					Bundle bundle = new Bundle();
	    					bundle.putString("GroupName", gName);
	    					bundle.putString("GroupID", cache.mVoicemailUri);
				    		badge.setTag(mAddToGroupTag, null);
			    			badge.setOnClickListener(badge);
			    			badge.assignContactFromPhone(numberList, true);
			    			badge.assignContactFromEmail("CON_CALL_GROUP_" + gName , true);
			    			badge.setBackground(null);
    				} else{
                        // Rows without group ids get their call date under the add-to-group or
                        // show-detail tag, for mAddToGroupListener.
                        if(FeatureUtil.isSupportAddVoicePartyToGroup())
    				        badge.setTag(mAddToGroupTag, cache.date);
                        else
                            badge.setTag(mShowGroupDetailTag, cache.date);
		    			badge.setOnClickListener(mAddToGroupListener);
		    		}
    		    } else if(hasQuickContact) {
	    		
	    			// Known contacts open the quick contact card; the add-contact tag is cleared
	    			// so a recycled badge does not keep another row's number.
	    			badge.setTag(mAddContactTag, null);
	    			badge.setOnClickListener(badge);
	    			badge.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_check_contact_card));
	    			badge.assignContactUri(contactUri);
	    			badge.setBackground(null);
    		    }
    		    else
    		    {
                    //unknown number
                    String name_tmp = name;
    		    	String tmp_number = number;
    		    	// Emergency numbers open a temporary contact card instead of the add dialog.
    		    	if (PhoneUtils.isEmergency(tmp_number,PhoneUtils.getEmergencyNumbersExtByNetworkSlotType(networkType))) { 
    					badge.setTag(mAddContactTag, null);
    					badge.setOnClickListener(badge);
    					badge.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_check_contact_card));
    					Uri emergencyContactUri = JsonCreatorAndParser.createTemporaryContactUri(number);
    					badge.assignContactUri(emergencyContactUri);
    					badge.setBackground(null);
    				}else{
						// Other unknown numbers carry their name and number for the
						// save-to-contact dialog.
						badge.setTag(mAddContactTag, new AddContactTag(name_tmp, tmp_number));
						badge.setOnClickListener(mAddContactListener);
						badge.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_add_this_number_to_contact));                
    				}	
    		    }
    		    
    			if (hasWhitePackageNameID(mAppContext) && whitePageFakeContact) {
    				setPhoto(cache, bSim, cache.mSimPhoneType , badge, 0, null, 0, number,networkType);
    			} else {
    				setPhoto(cache, bSim,cache.mSimPhoneType , badge, photoId, info.thumbNailUri, personId, number,networkType);
    				// Under the caller ID flag, unknown callers with a cname and photo URI get a
    				// provider avatar. One branch also needs a city and sets a fixed icon; the
    				// other uses a cached logo or downloads one.
    				if(FeatureUtil.hasCequintNameID(context)){
    				    if (isATTNameIDEnable()) {
    					if ((!hasQuickContact) && (!TextUtils.isEmpty(cName)) && (!TextUtils.isEmpty(cache.mCityId))  && 
    					        (!TextUtils.isEmpty(photoUri))  ) {
    					    int tmpICON = 	ResourcesUtils.CustomizationIcon.getATTNameIDAvatorIcon();
    					    if( (tmpICON > 0) && (badge!=null) ) {
    					        badge.setImageResource(tmpICON);
    					    }
    					}
    					
    				    } else if (isSprintNameIDEnable()){
                              if ((!hasQuickContact) && (!TextUtils.isEmpty(cName)) && (!TextUtils.isEmpty(photoUri))  ) {
                                  String ecid_number = cache.mNumber;
                                  if(FeatureUtil.isPhoneNumberAutoFormatting()){
                                      ecid_number = ContactsUtils.formatPhoneNumber(mAppContext, cache.mNumber, cache.mNumber);
                                  }
                                  EcidContact mPeopleEcidContact = PeopleApp.mPeopleEcidContact;
                                  EcidContact ec = EcidContact.getEcidContact(ecid_number); 
                                  if(ec != null && !TextUtils.isEmpty(ec.m_urlLogo)) {
                                      EcidContact.setEcidLogo(badge, ec.m_urlLogo);
                                  } else {
                                      new logoDownloaderTask(badge, mAppContext, ecid_number, cache.mCallerNumberType).execute();
                                  }
                              }
    				    }
    			    }
    			}
			}

			if (cache.mListItemRightImage != null) {
                if(isSupportVoiceParty()){
					cache.mListItemRightImage.setOnClickListener(mVoicePartyIconListener);
					// The tag is the cursor position the call button handlers move to.
					cache.mListItemRightImage.setTag(Integer.valueOf(c.getPosition()));
				}
			}
            if (null != cache.mListItemRightImage && FeatureUtil.isNewVoLTECallLogUI()) {
                if (FeatureUtil.supportVzW2016VoLTEUI()) {
                    HtcListItemBuilder builder = (HtcListItemBuilder)view;
                    boolean contactsnumberHasCapability = false;
                    long rawcontactID = c.getInt(RAW_CONTACT_ID_COLUMN_INDEX);
                    if (cache.mPersonId > 0 && VTCapabilityQueryer.getInst().isVideoCallCapableByRawContactID(rawcontactID, number)) {
                        contactsnumberHasCapability = true;
                    }
                    // In the 2016 layout the video button is enabled for a capable contact number
                    // or a bearer 2 call, and only when provisioned; it is dimmed while video
                    // calling is off.
                    if ((contactsnumberHasCapability || 2 == bearerType) && isVideoCallProvisioned()) {
                        builder.setRightIconButton2Enabled(true);
                        if (isVoLTEVideoCallingFunctionEnabled()) {
                            builder.getRightIconButton2().setAlpha(1.0f);
                        } else {
                            builder.getRightIconButton2().setAlpha(0.5f);
                        }
                        
                    } else {
                        builder.setRightIconButton2Enabled(false);
                        
                    }
                    // The handlers capture this cursor position, check it against the current
                    // cursor, and move the cursor back after reading.
                    final int position = c.getPosition();
                    cache.mListItemRightImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Cursor cursor = mCallsAdapter.getCursor();
                            if (null == cursor) {
                                return;
                            }
                            int oriCursorPosition = cursor.getPosition();
                            if (position >= cursor.getCount() || !cursor.moveToPosition(position)) {
                                return;
                            }
                            startVoiceCall(cursor, oriCursorPosition);
                        }
                    });
                    builder.getRightIconButton2().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Cursor cursor = mCallsAdapter.getCursor();
                            if (null == cursor) {
                                return;
                            }
                            int oriCursorPosition = cursor.getPosition();
                            if (position >= cursor.getCount() || !cursor.moveToPosition(position)) {
                                return;
                            }
                            startVideoCall(cursor, oriCursorPosition);
                        }
                    });
                } else {
                    // The older layout turns the single button into a video button for bearer 2
                    // calls, and sets isVedioIconSet so the stamp does not repeat the icon.
                    if(2 == bearerType && isVideoCallProvisioned()) {
                        cache.mListItemRightImage.setIconResource(ResourcesUtils.ActionIcon.getActionVideoCallIcon());
                        if (isVoLTEVideoCallingFunctionEnabled()) {
                            cache.mListItemRightImage.setAlpha(1.0f);
                        } else {
                            cache.mListItemRightImage.setAlpha(0.5f);
                        }
                        isVedioIconSet = true;
                    } else {
                        cache.mListItemRightImage.setIconResource(ResourcesUtils.ButtonIcon.getVoiceCallIcon());
                        cache.mListItemRightImage.setAlpha(1.0f);
                    }
                    cache.mListItemRightImage.setOnClickListener(mVoLTECallIconListener);
                    cache.mListItemRightImage.setTag(Integer.valueOf(c.getPosition()));
                }
            }

			// Status text is loaded by the original number; voice party rows have their status
			// icons cleared.
			if(mStatusPhotoManager != null && mAppContext != null && isKDDI()) {
				if( cache.mCallType == 1000 ) {
                    TextView primaryTextView = cache.mListItem2LineText.getPrimaryTextView();
                    if (primaryTextView != null) {
					    primaryTextView.setCompoundDrawables(null,null,null,null);
                    }
				} else {
                    bindKDDIMainTextView(cache.mListItem2LineText.getPrimaryTextView(),cache.mOriginalNumber);
				}
			}
			bind2StampPrimaryIcon(cache,isVedioIconSet);
		}

        public void refreshCache() {
            if (mPhotoLoader != null) {
                mPhotoLoader.refreshCache();
            }
        }

        public void setPhotoLoader(ContactPhotoManager photoLoader) {
            this.mPhotoLoader = photoLoader;
        }

        protected void configurePhotoLoader() {
            if (isPhotoLoaderEnabled() && mContext != null) {
                // Uses the parent's shared loader when there is a parent, otherwise a named
                // singleton; avatars show defaults during a fling and skip the fade-in.
                if (mPhotoLoader == null) {
                    GetObjectInterface parent = getparent();
                    if (parent != null)
                        mPhotoLoader = (ContactPhotoManager) parent
                                .getObjectByName("contactPhotos");
                    else
                        mPhotoLoader = ContactPhotoManager.getInstance(mContext,
                                "contactPhotos_htccontacts");
                }

                // configuration
                ContactPhotoManagerUtil.setShowDefaultWhenFling(true);
                ContactPhotoManagerUtil.setFadeInAnimation(false);
            }
        }

        protected void configureStatusPhotoManager(Context context) {
            if (isKDDI() && mStatusPhotoManager == null && context != null)
                mStatusPhotoManager = new StatusPhotoManager(context);
        }

        public void setPhotoLoaderEnabled(boolean enable) {
            // With letter tile avatars the photo loader is neither enabled nor used.
            if (FeatureUtil.isApplyLetterTileDrawableToAvatar())
                return;

            GetObjectInterface parent = getparent();
            if (parent != null)
                parent.getObjectByName("contactPhotos", "setenable", enable);
            else
                mPhotoLoaderEnabled = enable;
            configurePhotoLoader();
        }

        public boolean isPhotoLoaderEnabled() {
            if (FeatureUtil.isApplyLetterTileDrawableToAvatar())
                return false;

            GetObjectInterface parent = getparent();

            return parent != null ? (Boolean) parent.getObjectByName(
                    "contactPhotos", "enable") : mPhotoLoaderEnabled;
        }

        protected GetObjectInterface getparent() {
            // Searches again while mParent is null and keeps the first interface found.
            if (mParent == null) {
                BaseListFragment fragment = null;
                if (mRefFragment != null)
                    fragment = mRefFragment.get();
                if (fragment != null && fragment.getParentFragment() != null
                        && fragment.getParentFragment() instanceof GetObjectInterface)
                    mParent = (GetObjectInterface) fragment.getParentFragment();
                else
                    mParent = null;
            }
            return mParent;
        }

        /**
         * Requests the status for the caller by a URI built from the number.
         */
        private void bindKDDIMainTextView(TextView textview, String callerphone) {
            if (textview != null) {
                Uri uri = KDDIStatusUtil.getStatusLoaderUri(callerphone);
                Bundle extras = new Bundle();
                extras.putParcelable("uri", uri);
                mStatusPhotoManager.loadStatus(textview, new StatusPhotoManager.StatusRequest(extras));
            }
        }

        /**
         * Reads the call date before moving the cursor back, then dials all participants as one
         * tel URI of numbers each followed by ";", for example "111;222;". The name, photo and raw
         * contact arrays run parallel, with null or 0 for participants without a contact.
         */
        private void startVoicePartyCall(Cursor cursor, int oriCursorPosition) {
            long date = cursor.getLong(DATE_COLUMN_INDEX);
            String tempNumber = "";
            if (oriCursorPosition >= 0 && oriCursorPosition < cursor.getCount()) {
                // move cursor to original position
                cursor.moveToPosition(oriCursorPosition);
            }
            ArrayList<ConCallInfo> conCallInfoArray = mConCallInfoMap.get(date);

            if (null == conCallInfoArray) {
                return;
            }

            int callInfoSize = conCallInfoArray.size();
            String[] mConInfoNames = new String[callInfoSize];
            long[] mConInfoPhotoIds = new long[callInfoSize];
            long[] mConInfoRawContactIds = new long[callInfoSize];
            if (callInfoSize > 0) {
                int index = 0;
                for (ConCallInfo callInfo : conCallInfoArray) {
                    tempNumber += callInfo.number + ";";
                    if (callInfo.personId > 0) {
                        mConInfoNames[index] = callInfo.name;
                        mConInfoPhotoIds[index] = callInfo.photoId;
                        mConInfoRawContactIds[index] = callInfo.rawcontactId;
                    } else {
                        mConInfoNames[index] = null;
                        mConInfoPhotoIds[index] = 0;
                        mConInfoRawContactIds[index] = 0;
                    }
                    index++;
                }
            } else {
                return;
            }

            Intent callIntent = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts(
                    "tel", tempNumber, null));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            callIntent.putExtra("fromDialer", true);
            callIntent.putExtra("home_dialing", false);
            callIntent.putExtra("iscalllog", true);
            // add names into current intent
            callIntent.putExtra(VoicePartyFeatureUtil.MULTI_CONFERENCE_NAME_LIST, mConInfoNames);
            callIntent.putExtra(VoicePartyFeatureUtil.MULTI_CONFERENCE_PHOTO_ID_LIST,
                    mConInfoPhotoIds);
            callIntent.putExtra(VoicePartyFeatureUtil.MULTI_CONFERENCE_RAW_CONTACT_ID_LIST,
                    mConInfoRawContactIds);
            callIntent.putExtra(VoicePartyFeatureUtil.MULTI_CONFERENCE_IS_CMCC_CONFERENCE, true);
            ContactsUtils.makePhoneCall(getActivity(), callIntent);
        }

        /**
         * Every column is read before the cursor moves back to its original position. Hidden or
         * empty numbers are not dialed, and the extras match those set by callEntry.
         */
        private void startVoiceCall(Cursor cursor, int oriCursorPosition) {
            String number = cursor.getString(NUMBER_COLUMN_INDEX);
            int presentation = cursor.getInt(NUMBER_PRESENTATION_COLUMN_INDEX);

            if (TextUtils.isEmpty(number)
                    || presentation == Calls.PRESENTATION_RESTRICTED
                    || presentation == Calls.PRESENTATION_PAYPHONE
                    || presentation == Calls.PRESENTATION_UNKNOWN) {
                return;
            }

            final Intent callIntent = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts(
                    "tel", number, null));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            long personId = cursor.getLong(CONTACT_ID_COLUMN_INDEX);
            String displayName = cursor.getString(DISPLAY_NAME_COLUMN_INDEX);
            String photoUri = cursor.getString(PHOTO_COLUMN_INDEX);
            String cname = cursor.getString(CNAME_COLUMN_INDEX);
            int numberType = cursor.getInt(CALLER_NUMBERTYPE_COLUMN_INDEX);
            if (oriCursorPosition >= 0 && oriCursorPosition < cursor.getCount()) {
                // move cursor to original position
                cursor.moveToPosition(oriCursorPosition);
            }

            if (personId > 0) {
                callIntent.putExtra("personId", String.valueOf(personId));
                if (!TextUtils.isEmpty(displayName)) {
                    callIntent.putExtra("name", displayName);
                }
                // The photo_id column read as text; any value marks the call as having a photo.
                if (!TextUtils.isEmpty(photoUri)) {
                    callIntent.putExtra("hasPhoto", true);
                }
                if (!TextUtils.isEmpty(number)) {
                    callIntent.putExtra("number", number);
                }
                if (!TextUtils.isEmpty(String.valueOf(numberType))) {
                    callIntent.putExtra("numberType", numberType);
                }
                if (!TextUtils.isEmpty(cname)) {
                    callIntent.putExtra("cname", cname);
                }
                callIntent.putExtra("fromDialer", true);
            } else {
                if (!TextUtils.isEmpty(cname)) {
                    callIntent.putExtra("cname", cname);
                    if (!TextUtils.isEmpty(number)) {
                        callIntent.putExtra("number", number);
                    }
                    callIntent.putExtra("fromDialer", true);
                }
            }
            callIntent.putExtra("iscalllog", true);

            callIntent.putExtra("fromDialer", true);
            ContactsUtils.makePhoneCall(getActivity(), callIntent);
        }

        /**
         * Reads the row, moves the cursor back, then lets ContactsUtils.makeVideoCall check
         * provisioning and dial.
         */
        private void startVideoCall(Cursor cursor, int oriCursorPosition) {
            String number = cursor.getString(NUMBER_COLUMN_INDEX);
            boolean hasPhoto = true;
            int presentation = cursor.getInt(NUMBER_PRESENTATION_COLUMN_INDEX);
            long personId = cursor.getLong(CONTACT_ID_COLUMN_INDEX);
            String displayName = cursor.getString(DISPLAY_NAME_COLUMN_INDEX);
            if (cursor.getString(PHOTO_COLUMN_INDEX) == null) {
                hasPhoto = false;
            }
            String cname = cursor.getString(CNAME_COLUMN_INDEX);
            int numberType = cursor.getInt(CALLER_NUMBERTYPE_COLUMN_INDEX);

            if (oriCursorPosition >= 0 && oriCursorPosition < cursor.getCount()) {
                // move cursor to original position
                cursor.moveToPosition(oriCursorPosition);
            }
            ContactsUtils.makeVideoCall(number, presentation, personId, displayName, hasPhoto,
                    cname, numberType, isVideoCallProvisioned(), mAppContext);
        }

        /**
         * Three paths in order: the parent's photo service, this adapter's loader, and direct
         * drawables when photo loading is off. Each chooses a fixed negative id for voice party
         * and SIM rows, uses -11 for unknown non-emergency numbers, applies the tag label
         * override, and prefers a photo URI over an id.
         */
        @SuppressWarnings("deprecation")
        private void setPhoto(RecentCallsListItemCache cache, boolean isSIM, int phoneType,
                ImageView view, long id, String photoUriString, long personId, String number,
                int networkSlotType) {
            GetObjectInterface parent = getparent();
            if (isPhotoLoaderEnabled()) {
                if (parent != null) {
                    if (cache.mCallType == 1000 &&
                            !mIsFromCMCCGroupCallLog) {
                        Log.e("BrowseCallHistoryFragment", "setPhoto");
                        if (!TextUtils.isEmpty(cache.mVoicemailUri)) {
                            id = -12;
                        } else {
                            if (FeatureUtil.isSupportAddVoicePartyToGroup()) {
                                id = -11;
                            } else {
                                id = -12;
                            }
                        }
                        parent.getObjectByName("contactPhotos", view, id);
                        return;
                    }
                    if (isSIM) {
                        long simId = -1;
                        if (Constants.isDualSimDevice()) {
                            int slot = SIMAccount.getSlotByHtcExtPhoneType(phoneType);
                            if (slot == 0) {
                                simId = -4;
                            } else if (slot == 1) {
                                simId = -5;
                            }
                        }
                        parent.getObjectByName("contactPhotos", view, simId);
                        return;
                    }

                    // Unknown numbers that are not emergency numbers use a placeholder photo id
                    if (personId <= 0
                            && !PhoneUtils.isEmergency(number, PhoneUtils.
                            		getEmergencyNumbersExtByNetworkSlotType(
                            				networkSlotType))) {
                        id = -11;
                    }
                    if (isSupportTouchPalForTagCallLog() && personId <=0 && !TextUtils.isEmpty(cache.mCallerNumberLabel)) {
                        id = updateUnknownContactPhotoForTouchPal(id, cache.mCallerNumberLabel);
                    }
                    if (!TextUtils.isEmpty(photoUriString)) {
                        parent.getObjectByName("contactPhotos", view,
                                Uri.parse(photoUriString));
                    } else {
                        parent.getObjectByName("contactPhotos", view, id);
                    }
                    return;
                }
                if (mPhotoLoader != null) {
                    if (cache.mCallType == 1000 &&
                            !mIsFromCMCCGroupCallLog) {
                        if (!TextUtils.isEmpty(cache.mVoicemailUri)) {
                            id = -12;
                        } else {
                            if (FeatureUtil.isSupportAddVoicePartyToGroup()) {
                                id = -11;
                            } else {
                                id = -12;
                            }
                        }
                        mPhotoLoader.loadThumbnail(view, id, false);
                        return;
                    }
                    if (isSIM) {
                        long simId = -1;
                        if (Constants.isDualSimDevice()) {
                            int slot = SIMAccount.getSlotByHtcExtPhoneType(phoneType);
                            if (slot == 0) {
                                simId = -4;
                            } else if (slot == 1) {
                                simId = -5;
                            }
                        }
                        mPhotoLoader.loadThumbnail(view, simId, false);
                        return;
                    }
                    if (personId <= 0
                            && !PhoneUtils
                            .isEmergency(
                                    number,PhoneUtils.
											getEmergencyNumbersExtByNetworkSlotType(
											networkSlotType))) {
                        id = -11;
                    }
                    if (isSupportTouchPalForTagCallLog() && personId <=0 && !TextUtils.isEmpty(cache.mCallerNumberLabel)) {
                        id = updateUnknownContactPhotoForTouchPal(id, cache.mCallerNumberLabel);
                    }
                    if (!TextUtils.isEmpty(photoUriString)) {
                        mPhotoLoader.loadPhoto(view,
                                Uri.parse(photoUriString), -1, false);
                    } else {
                        mPhotoLoader.loadThumbnail(view, id, false);
                    }
                    return;
                }
            }
            // The old bitmap is detached now and recycled only after the new image is set, so the
            // view never draws a recycled bitmap.
            Bitmap oldBitmap = cache.mBitmap;
            if (oldBitmap != null) {
                cache.mBitmap = null;
            }
            int drawableType = 0;
            Bitmap bitmap = null;
            if (cache.mCallType == 1000 && !mIsFromCMCCGroupCallLog) {
                if (!TextUtils.isEmpty(cache.mVoicemailUri)) {
                    drawableType = 11;
                } else {
                    if (FeatureUtil.isSupportAddVoicePartyToGroup()) {
                        drawableType = 7;
                    } else {
                        drawableType = 11;
                    }
                }
            } else {
                if (isSIM) {
                    int slot = SIMAccount.getSlotByHtcExtPhoneType(phoneType);
                    if (slot == 0) {
                        drawableType = 9;
                    } else if (slot == 1) {
                        drawableType = 10;
                    } else {
                        drawableType = 1;
                    }
                } else {
                    if (personId <= 0) {
                        // address book w/o other contact info
                        drawableType = 7;
                        if (isSupportTouchPalForTagCallLog() && personId <=0 && !isSIM && !TextUtils.isEmpty(cache.mCallerNumberLabel)) {
                            drawableType = updateUnknownContactPhotoForTouchPal(drawableType, cache.mCallerNumberLabel);
                        }
                    } else {
                        // contact w/ other contact info
                        try {
                            // A photo id loads the thumbnail; without one, a photo URI is tried.
                            // Out-of-memory and other failures are logged and fall back to the
                            // default avatar below.
                            if (id > 0) {
                                if (getActivity() != null)
                                    bitmap = PhotoUtils.loadThumbnail(getActivity()
                                            .getContentResolver(), id);
                            } else {
                                if (!TextUtils.isEmpty(photoUriString)) {
                                    if (getActivity() != null)
                                        bitmap = PhotoUtils.getThumbnailByUri(getActivity(),
                                                Uri.parse(photoUriString));
                                }
                            }
                        } catch (java.lang.OutOfMemoryError e) {
                            Log.e("BrowseCallHistoryFragment", "loadContactPhoto: OutOfMemoryError", e);

                        } catch (Exception e) {
                            Log.e("BrowseCallHistoryFragment", "loadContactPhoto: exception: ", e);
                        }
                    }
                }
            }
            // A loaded bitmap is shown rounded; type 0 shows the default avatar built from the
            // name and lookup; type 7 shows the add button; other types go to
            // setPhotoDrawableByType.
            if (bitmap != null) {
                Drawable resultDrawable = ContactPhotoManagerUtil.getRoundedDrawable(
                        getActivity(), bitmap);
                view.setImageDrawable(resultDrawable);
                cache.mBitmap = bitmap;
            } else if (drawableType == 0) {
                Drawable resultDrawable = PhotoUtils.getDefaultAvatarRoundedDrawable(
                        getActivity(), cache.mDisplayName, cache.mLookup);
                view.setImageDrawable(resultDrawable);
            } else if (7 == drawableType) {
                view.setImageDrawable(mDrawableAddIcon);
            } else {
                PhotoUtils.setPhotoDrawableByType(view, drawableType);
            }
            if (oldBitmap != null && !oldBitmap.isRecycled()) {
                oldBitmap.recycle();
            }
        }

        /**
         * Without group ids, it gives the participants' names each followed by a comma, for
         * example "Ann,Bob,". With ids, it gives the title of the last id found, or "" when none
         * match.
         */
        private String getConCallGroupName(RecentCallsListItemCache cache) {
            if (cache == null) {
                return null;
            }

            String result = "";
            StringBuilder nameBuild = new StringBuilder();
            if (TextUtils.isEmpty(cache.mVoicemailUri)) {
                Long curId = cache.date;
                ArrayList<ConCallInfo> curConList = mConCallInfoMap.get(curId);
                if (curConList != null) {
                    for (ConCallInfo callInfo : curConList) {
                        nameBuild.append(callInfo.name);
                        nameBuild.append(",");
                    }
                }
                result = nameBuild.toString();
            } else {
                String[] goupIds = cache.mVoicemailUri.split(";");
                for (String ids : goupIds) {
                    long groupId = Long.parseLong(ids);
                    if (mCMCCGroupNameMap.containsKey(groupId)) {
                        result = mCMCCGroupNameMap.get(groupId);
                    }
                }
            }
            return result;
        }

        private String getUnknownNumberName(String number, int presentation, String cachedName,
                int networkSlotType) {
            String name = cachedName;
            // Only an empty name or the unknown placeholder is replaced, in order: private,
            // voicemail (loose number match), payphone, then unknown presentation under the voice
            // party flags. An N11 name, if any, overrides the result.
            if (TextUtils.isEmpty(name) || name.equals(mUnknownNumber)) {
                if (Calls.PRESENTATION_RESTRICTED == presentation) {
                    name = mPrivateNumber;
                } else if (HtcNonPublicAPIs.HtcWrapPhoneNumberUtils.htc_compare(number,
                        getVoiceMailNumberByNetworkSlotType(
                              networkSlotType))) {
                    name = mVoiceMail;
                } else if (Calls.PRESENTATION_PAYPHONE == presentation) {
                    name = mPayPhone;
                } else if (Calls.PRESENTATION_UNKNOWN == presentation) {
                    if (isSupportVoiceParty() && isKDDI()) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            name = resources.getString(ResourcesUtils
                                    .getUnknowContactsStringSource());
                        }
                    }
                }
                if (replaceN11NumberName()) {
                    String n11Name = null;
                    try {
                        n11Name = HtcCdmaModifier.overwriteCallerName(number);
                    } catch (NoSuchMethodException e) {
                    }
                    if (n11Name != null) {
                        name = n11Name;
                    }
                }
            }
            return name;
        }

        @Override
        protected void onContentChanged() {
            // Content changes of the adapter's cursor requery only while the tab is in front and
            // the cursor is open; otherwise mIsDirty defers the requery to the next resume.
            mIsDirty = true;
            Cursor cursor = getCursor();
            if (mIsForegroundActivity && cursor != null && !cursor.isClosed()) {
                if (FeatureUtil.isSupportVoiceParty() && FeatureUtil.isSupportAddVoicePartyToGroup()) {
                    queryCMCCGroupName();
                }
                if (mCallsAdapter != null) {
                    mCallsAdapter.clearCache();
                }
                startQuery();
                mIsDirty = false;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // Any scroll closes the search keyboard.
            if (mActionBarSearch != null)
            {
                EditText editText = mActionBarSearch.getAutoCompleteTextView();

                if (mIMEUtils != null && editText != null)
                {
                    mIMEUtils.closeIME(editText);
                }
            }

            mIsScrollFling = (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
            // Idle restarts the lookup worker after 1 s; any movement stops it, so lookups do not
            // compete with scrolling.
            if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                mHandler.sendEmptyMessageDelayed(REFRESH_THREAD_REQUEST_PROCESSING, DELAYTIME_OTHER_START_CALLERID);
            } else {
                stopRequestProcessing();
            }

            if (isPhotoLoaderEnabled()) {
                GetObjectInterface parent = getparent();
                // A fling pauses photo and status loading; other states resume them.
                if (mIsScrollFling) {
                    if (parent != null) {
                        parent.getObjectByName("contactPhotos", "pause");
                    } else if (mPhotoLoader != null) {
                        mPhotoLoader.pause();
                    }
                    if(mStatusPhotoManager != null && isKDDI()) {
                        mStatusPhotoManager.pause();
                    }
                } else {
                    if (parent != null) {
                        parent.getObjectByName("contactPhotos", "resume");
                    } else if (mPhotoLoader != null) {
                        mPhotoLoader.resume();
                    }
                    if(mStatusPhotoManager != null && isKDDI()) {
                        mStatusPhotoManager.resume();
                    }
                }

                //update ui again
                if(!mIsScrollFling) {
                    int size = view.getChildCount();
                    for (int i=0; i < size; i++) {
                        View item = view.getChildAt(i);
                        RecentCallsListItemCache cache = (RecentCallsListItemCache) item.getTag();
                        if (cache != null) {
                            boolean isVedioIconSet = false;
                            isVedioIconSet = bind2LineSecondaryText(cache, cache.mNumber, cache.mFormattedNumber, mIsRTL, mIsScrollFling);
                            bind2StampSecondaryText(cache, mIsScrollFling);
                            updateNameString(cache);
                            // Repeats bindView's button rule, so the stamp shows no second video
                            // icon.
                            if (2 == cache.mBearType && isVideoCallProvisioned() && FeatureUtil.isNewVoLTECallLogUI()) {
                                isVedioIconSet = true;
                            }
                            bind2StampPrimaryIcon(cache, isVedioIconSet);
                        }
                    }
                }
            }
        }

        private void cacheTimeDateString(Cursor cursor) {
            if(cursor == null || cursor.isClosed()) {
                return;
            }

            if(DEBUG) Log.d("BrowseCallHistoryFragment", "cacheTimeDateString Start");

            // For example, a cache of 600 entries is cleared, 100 cached against 200 rows is
            // cleared (difference 100), and 100 against 120 keeps its entries. Entries are keyed
            // by call date, so two calls in the same millisecond share one.
            int cursorCount = cursor.getCount();
            if(mDateTimeCacheHashMap == null) {
                mDateTimeCacheHashMap = new HashMap<Long, TimeUtils.DateTimeCache>();
            }
            // The whole cache is dropped when it grows past DATE_TIME_CACHE_MAX_SIZE entries, when
            // it differs from the row count by more than DATE_TIME_CACHE_DIFF_SIZE, or when the
            // cursor is empty. Smaller changes keep existing entries and overwrite them by key.
            if(mDateTimeCacheHashMap.size() > DATE_TIME_CACHE_MAX_SIZE || Math.abs(mDateTimeCacheHashMap.size() - cursorCount) > DATE_TIME_CACHE_DIFF_SIZE || cursorCount <= 0) {
                mDateTimeCacheHashMap.clear();
            }

            if(cursorCount > 0) {
                for (int i = 0; i < cursorCount; i++) {
                    try {
                        // This moves the cursor through every row and leaves it at the last one;
                        // an exception stops the loop with a partial cache.
                        cursor.moveToPosition(i);
                        Long date = cursor.getLong(DATE_COLUMN_INDEX);
                        TimeUtils.DateTimeCache dateTimeCache = null;
                        if(isCityIdInfoEnabled()) {
                            if(!isChina()) {
                                dateTimeCache = new TimeUtils.DateTimeCache(TimeUtils.getTimeOrRelativeDateStringUsingSystemFormat(mContext, date.longValue(), false),
                                        TimeUtils.getTimeStringUsingSystemFormat(mContext, date, false));
                            } else {
                                dateTimeCache = new TimeUtils.DateTimeCache(TimeUtils.getRelativeDateStringUsingSystemFormat(mContext, date.longValue(), false),
                                        TimeUtils.getTimeStringUsingSystemFormat(mContext, date, false));
                            }
                        } else {
                            dateTimeCache = new TimeUtils.DateTimeCache(TimeUtils.getRelativeDateStringUsingSystemFormat(mContext, date.longValue(), false),
                                    TimeUtils.getTimeStringUsingSystemFormat(mContext, date, false));
                        }

                        mDateTimeCacheHashMap.put(date, dateTimeCache);
                    } catch (Exception e) {
                        Log.e("BrowseCallHistoryFragment", "cursor exception !", e);
                        break;
                    }
                }
            }
            if (DEBUG) Log.d("BrowseCallHistoryFragment", "mDateTimeCacheHashMap size = " + mDateTimeCacheHashMap.size());
            if(DEBUG) Log.d("BrowseCallHistoryFragment", "cacheTimeDateString End");
        }

        /**
         * One pass over the date-sorted cursor compares each row with the first row of the current
         * group. A match grows the group; a mismatch closes it (only groups of more than one row
         * are added). Without grouping, each run of equal date strings becomes a header; for
         * example dates D1, D1, D2 give headers (0,2) and (2,1).
         */
        @Override
        protected void addGroupsAndHeaders(final Cursor cursor) {
            final int count = cursor.getCount();
            if (count == 0) {
                return;
            }

            // Group size and header size both start with the first call
            int previousSize = 1;
            int previousHeaderSize = 1;

            if(isSupportVoiceParty()) {
                if(mConCallInfoMap == null) {
                    mConCallInfoMap = new HashMap<Long, ArrayList<ConCallInfo>>(250);
                }
                else {
                    mConCallInfoMap.clear();
                }
            }

            cursor.moveToFirst();

            String previousNumber = cursor.getString(NUMBER_COLUMN_INDEX);
            int previousType = cursor.getInt(CALL_TYPE_COLUMN_INDEX);

            long previousDate = cursor.getLong(DATE_COLUMN_INDEX);
            // Headers use DateIndexer's date format, the same text bindHeaderView shows.
            String previousDateStr = DateFormat.format(DateIndexer.getDateFormat(mAppContext), previousDate).toString().trim();

            long previousPersonId = cursor.getLong(CONTACT_ID_COLUMN_INDEX);
            long previousRawcontactId = cursor.getLong(RAW_CONTACT_ID_COLUMN_INDEX);
            String previousName = cursor.getString(DISPLAY_NAME_COLUMN_INDEX);
            String previousAccountType = cursor.getString(ACCOUNT_TYPE_COLUMN_INDEX);
            long previousPhotoId = cursor.getLong(PHOTO_COLUMN_INDEX);

            int previousPos = 0;
            int previousHeaderSectionPos = 0;

            // The first row's participant record is always built, but it is stored only for a
            // voice party row.
            ConCallInfo previousConCallInfo = new ConCallInfo();
            if (TextUtils.isEmpty(previousName)) {
                previousConCallInfo.name = previousNumber;
            } else {
                previousConCallInfo.name = previousName;
            }
            previousConCallInfo.number = previousNumber;
            previousConCallInfo.personId = previousPersonId;
            previousConCallInfo.accountType = previousAccountType;
            previousConCallInfo.photoId = previousPhotoId;
            previousConCallInfo.photoUri = null;
            previousConCallInfo.rawcontactId = previousRawcontactId;
            // 1000 is the conference call type
            if(1000 == previousType && isSupportVoiceParty()
                    && !mConCallInfoMap.containsKey(previousDate)) {
                addToConCallArray(previousDate, previousAccountType, previousConCallInfo);
            }

            // start from 1, since the first call is already counted as
            // previous call.
            while (cursor.moveToNext()) {
                final String currentNumber = cursor.getString(NUMBER_COLUMN_INDEX);
                final int currentType = cursor.getInt(CALL_TYPE_COLUMN_INDEX);

                //get the date of current call
                final long currentDate = cursor.getLong(DATE_COLUMN_INDEX);
                String currentDateStr  = DateFormat.format(DateIndexer.getDateFormat(mAppContext),
                        currentDate).toString().trim();

                long currentPersonId = cursor.getLong(CONTACT_ID_COLUMN_INDEX);
                long currentRawcontactId = cursor.getLong(RAW_CONTACT_ID_COLUMN_INDEX);
                String currentName = cursor.getString(DISPLAY_NAME_COLUMN_INDEX);
                String currentAccountType = cursor.getString(ACCOUNT_TYPE_COLUMN_INDEX);
                long currentPhotoId = cursor.getLong(PHOTO_COLUMN_INDEX);

                ConCallInfo currentConCallInfo = new ConCallInfo();

                boolean bShouldGroup = false;
                if (isSupportVoiceParty()) {
                    if (TextUtils.isEmpty(currentName)) {
                        currentConCallInfo.name = currentNumber;
                    } else {
                        currentConCallInfo.name = currentName;
                    }
                    currentConCallInfo.number = currentNumber;
                    currentConCallInfo.personId = currentPersonId;
                    currentConCallInfo.accountType = currentAccountType;
                    currentConCallInfo.photoId = currentPhotoId;
                    currentConCallInfo.photoUri = null;
                    currentConCallInfo.rawcontactId = currentRawcontactId;

                    // With voice party support, the ten-argument version also records
                    // participants; otherwise only numbers and types are compared.
                    bShouldGroup = shouldGroup(previousNumber, previousType, previousAccountType, previousDate, previousConCallInfo,
                            currentNumber, currentType, currentAccountType, currentDate, currentConCallInfo);
                } else {
                    bShouldGroup = shouldGroup(previousNumber, previousType, currentNumber, currentType);
                }

                // Increment the size of the group to include the current call, but do not create
                // the group until we find a call that does not match.
                if (bShouldGroup) {
                    previousSize++;
                } else {
                    // Find a call that does not match the current group, so create a group for the
                    // previous calls, without including the current call.
                    if (previousSize > 1) {
                        // The group starts previousSize rows before the current row; for example,
                        // at row 5 with a group of 3 it covers rows 2 to 4.
                        addGroup(cursor.getPosition() - previousSize, previousSize, false);
                    }
                    // The current entry now becomes the standalone item being compared.
                    previousSize = 1;
                    previousNumber = currentNumber;
                    previousType = currentType;
                    previousDate = currentDate;
                    previousAccountType = currentAccountType;
                    previousConCallInfo = currentConCallInfo;
                }

                //add header
                if (false == getEnableGrouping()) {
                    if (previousDateStr != null && previousDateStr.equals(currentDateStr)) {
                        previousHeaderSize++;
                    } else {
                        addHeader(cursor.getPosition() - previousHeaderSize,
                                previousHeaderSize);
                        previousHeaderSize = 1;
                        previousDateStr = currentDateStr;
                    }
                } else {
                    // With grouping on, a row that joins a group stays under the current header
                    // even if its date differs. Section positions count list items (previousPos),
                    // not cursor rows.
                    if (bShouldGroup
                            || (previousDateStr != null && previousDateStr.equals(currentDateStr))) {
                        previousHeaderSize++;
                    } else {
                        addHeader(previousHeaderSectionPos, previousHeaderSize);
                        addGroupingHeaderSections(previousDateStr);
                        previousHeaderSize = 1;
                        previousDateStr = currentDateStr;
                        previousHeaderSectionPos = previousPos + 1;
                    }
                }
                if (false == bShouldGroup) {
                    previousPos++;
                }
            }

            // Handle the last group of calls
            if (previousSize > 1) {
                addGroup(count - previousSize, previousSize, false);
            }

            // Add the header when we're done with the list.
            if (false == getEnableGrouping()) {
                // After the loop the cursor sits one past the last row, so position minus size is
                // the last header's first row.
                addHeader(cursor.getPosition() - previousHeaderSize, previousHeaderSize);
            } else {
                addHeader(previousHeaderSectionPos, previousHeaderSize);
                addGroupingHeaderSections(previousDateStr);
            }
        }

        @Override
        protected View newStandAloneView(Context context, ViewGroup parent)
        {
            // The three view kinds share one layout; the cursor argument is not used by newView.
            return newView(context, null/*cursor*/, parent);
        }

        @Override
        protected void bindStandAloneView(View view, Context context, Cursor cursor)
        {
            // Standalone and child rows bind with group size 0, so no count is shown.
            bindView(view, context, cursor, 0);
        }

        @Override
        protected View newGroupView(Context context, ViewGroup parent)
        {
            return newView(context, null/*cursor*/, parent);
        }

        @Override
        protected void bindGroupView(View view, Context context, Cursor cursor,
                int groupSize, boolean expanded) {
            bindView(view, context, cursor, groupSize);
        }

        @Override
        protected View newChildView(Context context, ViewGroup parent)
        {
            return newView(context, null/*cursor*/, parent);
        }

        @Override
        protected void bindChildView(View view, Context context, Cursor cursor)
        {
            bindView(view, context, cursor, 0);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor)
        {}

        @Override
        protected View newHeaderView(Context context, ViewGroup parent)
        {
            return new HtcListItemSeparator(context);
        }

        @Override
        protected void bindHeaderView(View view, Context context, Cursor cursor)
        {
            // The header shows the date of the row it is built for.
            long date = cursor.getLong(DATE_COLUMN_INDEX);
            if(HtcListItemSeparator.class.isInstance(view)) {
                String dateStr = DateFormat.format(DateIndexer.getDateFormat(mAppContext), date).toString().trim();
                ((HtcListItemSeparator) view).setText(0, dateStr);
            }
        }

        @Override
        protected void addHeaders(Cursor cursor) {
            if (cursor == null) {
                return;
            }
            final int count = cursor.getCount();
            if (count == 0) {
                return;
            }
            // The first call starts the first header
            int previousHeaderSize = 1;

            if (!cursor.moveToFirst()) {
                return;
            }

            String previousNumber = cursor.getString(NUMBER_COLUMN_INDEX);
            int previousType = cursor.getInt(CALL_TYPE_COLUMN_INDEX);

            long previousDate = cursor.getLong(DATE_COLUMN_INDEX);
            String previousDateStr = DateFormat.format(DateIndexer.getDateFormat(mAppContext), previousDate).toString().trim();
            String previousPrimaryStr = DateFormat.format(DateIndexer.getDateFormat(mAppContext), previousDate).toString().trim();

            int previousPos = 0;
            int previousHeaderSectionPos = 0;
            // start from 1, since the first call is already counted as
            // previous call.
            while (cursor.moveToNext()) {
                final long currentDate = cursor.getLong(DATE_COLUMN_INDEX);
                String currentDateStr = DateFormat.format(DateIndexer.getDateFormat(mAppContext), currentDate).toString().trim();
                String currentPrimaryStr = DateFormat.format(DateIndexer.getDateFormat(mAppContext), currentDate).toString().trim();
                boolean bShouldGroup = false;
                if (false == getEnableGrouping()) {
                    if (previousDateStr != null && previousDateStr.equals(currentDateStr)) {
                        previousHeaderSize++;
                    } else {
                        addHeader(cursor.getPosition() - previousHeaderSize,
                                previousHeaderSize);
                        previousHeaderSize = 1;
                        previousDateStr = currentDateStr;
                    }
                } else {
                    final String currentNumber = cursor.getString(NUMBER_COLUMN_INDEX);
                    final int currentType = cursor.getInt(CALL_TYPE_COLUMN_INDEX);
                    bShouldGroup = shouldGroup(previousNumber, previousType, currentNumber, currentType);

                    if (bShouldGroup || (previousDateStr != null && previousDateStr.equals(currentDateStr))) {
                        previousHeaderSize++;
                    } else {
                        addHeader(previousHeaderSectionPos, previousHeaderSize);
                        addGroupingHeaderSections(previousDateStr);
                        previousHeaderSize = 1;
                        previousDateStr = currentDateStr;
                        previousHeaderSectionPos = previousPos + 1;
                    }
                    if (false == bShouldGroup) {
                        previousNumber = currentNumber;
                        previousType = currentType;
                        previousPos++;
                    }
                }
            }

            // Add the header when we're done with the list.
            if (false == getEnableGrouping()) {
                addHeader(cursor.getPosition() - previousHeaderSize, previousHeaderSize);
            } else {
                addHeader(previousHeaderSectionPos, previousHeaderSize);
                addGroupingHeaderSections(previousDateStr);
            }

        }
}

    /**
     * The id of the clicked item is its kind, as set by onShow's adapter. The kind becomes
     * mCallLogType, the list is requeried, and the kind is stored on the app object and in the
     * "call_log_type" preference that onActivityCreated reads. The drop-down text is then updated
     * and the popup closed.
     */
    protected static class CallTypeOnItemClickListener implements AdapterView.OnItemClickListener {
        WeakReference<BrowseCallHistoryFragment> mFragmentRef;

        public CallTypeOnItemClickListener(BrowseCallHistoryFragment fragment){
            mFragmentRef = new WeakReference<BrowseCallHistoryFragment>(fragment);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BrowseCallHistoryFragment fragment = mFragmentRef.get();
            if(fragment != null) {
                Adapter adapter = parent.getAdapter();
                if(adapter != null) {
                    int kind = (int) adapter.getItemId(position);
                    fragment.mCallLogType = kind;
                    fragment.startQuery();

                    PeopleApp peopleApp = PeopleApp.getInstance();
                    if(peopleApp != null){
                        peopleApp.setCallType(fragment.mCallLogType);
                    }

                    SharedPreferences prefs = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(fragment.mAppContext);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putInt("call_log_type", fragment.mCallLogType);
                    edit.apply();

                    fragment.updateActionBarSecondTextByCallLogType();

                    if(fragment.mListPopupWindow != null && fragment.mListPopupWindow.isShowing()){
                        fragment.mListPopupWindow.dismiss();
                    }
                }
            }
        }
    }

    /**
     * One queued lookup: key is the row's _id string, and raw_contact_id is the call log's stored
     * value, which queryContactInfo compares with the match.
     */
    private static final class CallerInfoQuery {
        String number;
        int position;
        String name;
        int numberType;
        String numberLabel;
        String key;
        long raw_contact_id;
    }

    /**
     * Marks the list dirty only while the fragment is not resumed and no call log deletion is
     * running, so its own deletes do not force a requery.
     */
    private static class CallLogChangeObserver extends ContentObserver {

        WeakReference<BrowseCallHistoryFragment> fragmentRef;

        public CallLogChangeObserver(Handler callHandler, BrowseCallHistoryFragment f) {
            super(callHandler);
            this.fragmentRef = new WeakReference<BrowseCallHistoryFragment>(f);
        }

        @Override
        public void onChange(boolean selfChange) {
            BrowseCallHistoryFragment f = fragmentRef.get();
            if (f != null) {
                if(!f.isResumed() && !mIsFromCallLogDelete && !f.mIsDeleteAction) {
                    if (DEBUG) Log.d ("BrowseCallHistoryFragment", "onChange of CallLogChangeObserver");
                    f.notifyDirty();
                }
            }
        }

    }

    /**
     * Saves the given calls' contacts into the group named in the dialog
     */
    private class AddToGroupListener implements DialogInterface.OnClickListener
    {
        /**
         * Keeps the name field itself, so the text is read when OK is pressed rather than when the
         * dialog is built.
         */
        private HtcAutoCompleteTextView mGroupTextView = null;
        private ArrayList<ConCallInfo> addedList;
        private long time;
        public AddToGroupListener(HtcAutoCompleteTextView groupName, ArrayList<ConCallInfo> list, long date)
        {
            super();
            mGroupTextView = groupName;
            addedList = list;
            time = date;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            if (mGroupTextView == null || mGroupTextView.getText() == null){
                return;
            }

            // The name is passed as typed, empty text included.
            String groupName = mGroupTextView.getText().toString();

            ArrayList<String> contactIdList = new ArrayList<String>();

            for(ConCallInfo info : addedList) {
                contactIdList.add(String.valueOf(info.personId));
            }

            // The service receives the group name, the call date and the participants' contact ids
            // as strings, and does the saving.
            Intent savingIntent = new Intent(mAppContext, SavingGroupService.class);
            savingIntent.putExtra("GN", groupName);
            savingIntent.putExtra("DATE", time);
            savingIntent.putStringArrayListExtra("INFO_LIST", contactIdList);

            mAppContext.startService(savingIntent);
        }
    }

    /**
     * Class to handle search events
     */
    public class FilterTextWatcher implements TextWatcher
    {
        /**
         * beforeTextChanged and onTextChanged record the length before and after each edit, and
         * afterTextChanged uses both. For example, typing "5" in an empty box gives 0 then 1,
         * which shows the clear icon and filters by "5"; an edit that leaves the box empty as it
         * was does nothing.
         */
        int beforeLen = 0;
        int currentLen = 0;

        @Override
        public void afterTextChanged(Editable s)
        {
            if (DEBUG) Log.v("BrowseCallHistoryFragment", "afterTextChanged " +  s);
            HtcListView listView = getListView();
            // Filtering needs an adapter that is Filterable with a filter. setFilterText then runs
            // that filter, which reaches doFilter through runQueryOnBackgroundThread.
            if ( listView != null && listView.getAdapter()!= null && checkFilterable( listView)){
                mFilterString = s.toString().trim();

                if (beforeLen == 0 && currentLen > 0){
                    if(mActionBarSearch != null) {
                        mActionBarSearch.setClearIconVisibility(View.VISIBLE);
                    }
                    listView.setFilterText(mFilterString);
                }

                if (beforeLen > 0 && currentLen == 0){
                    if(mActionBarSearch != null) {
                        mActionBarSearch.setClearIconVisibility(View.GONE);
                    }
                    listView.setFilterText(mFilterString);
                }

                if (beforeLen > 0 && currentLen > 0){
                    listView.setFilterText(mFilterString);
                }

            }
        }

        private boolean checkFilterable(HtcListView listView)
        {
            boolean bResult = false;
            if (listView != null){
                ListAdapter adapter = listView.getAdapter();
                if (adapter != null ){
                    if ( adapter instanceof Filterable){
                        Filter filter = ((Filterable)adapter).getFilter();
                        if (filter != null){
                            bResult = true;
                        }
                    }
                }
            }
            return bResult;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            beforeLen = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            currentLen = s.length();
        }

    }

    /**
     * Row holder created in newView, stored as the row view's tag and filled by bindView. The
     * scroll rebind, context menu and click handlers read it. mNumber is the shown number, which
     * may carry a type label, while mOriginalNumber stays raw for status lookups; mGroupSize is 0
     * for single rows; mVoicemailUri holds group ids on voice party rows.
     */
    public static final class RecentCallsListItemCache {
        public int mCallType;
        public long date;
        public long mPersonId, mCallKind, mRawContactId;
        public String mNumber, mLookup, mOriginalNumber;
        public long mRecordNumber;
        public int networkType;
        View videoIndicator;
        public Bitmap mBitmap;
        public String mDisplayName, mUnknowNumber;
        public boolean mCanFormatNumber, mIsUnknow;
        public int mFeatures, mSimPhoneType = -1;
        public String mFormattedNumber;
        public String mCallerNumberLabel;
        public int mCallerNumberType;
        public int mBearType, mIsRead;
        public boolean mbMyPhoneBook, mbSim, mbYP;
        public int mGroupSize = 0;
        public int mPresence;
        public String mDataID;
        public String mResIcon, mResPackage, mResLabel;
        public String mCityId;
        public String mVoicemailUri;
        public int mPresentation;
        public int mChatCapability;
        public int mCallLogExtraInfo = 0;
        public HtcDeleteButton mDeleteButton;
        public HtcIconButton mListItemRightImage;

        public HtcListItemQuickContactBadge mListItemQuickContactBadge;
        public HtcListItemBuilder mListItem;
        public HtcListItem2LineTextCount mListItem2LineText;
        public HtcListItem2LineStamp mListItem2LineStamp;
    }

    /**
     * Marks the list dirty on a contacts change while the fragment is added; the next resume
     * requeries.
     */
    private static class ContactChangeObserver extends ContentObserver {
        WeakReference<BrowseCallHistoryFragment> fragmentRef;

        public ContactChangeObserver(Handler handler, BrowseCallHistoryFragment browseCallHistoryFragment) {
            super(handler);
            fragmentRef = new WeakReference<BrowseCallHistoryFragment>(browseCallHistoryFragment);
        }

        @Override
        public void onChange(boolean selfChange) {
            BrowseCallHistoryFragment f = fragmentRef.get();
            if (null != f && f.isAdded()) {
                if (BrowseCallHistoryFragment.DEBUG)
                    Log.d("BrowseCallHistoryFragment", "onChange of ContactChangeObserver");
                f.notifyDirty();
            }
        }
    }
}
