/*
 * Shows the call history for a single phone number, with one list row per matching call log entry
 * and a date separator above each day's rows. onCreate reads the contact and number from the
 * launching intent. onActivityCreated builds the query handler, the adapter, the action bar
 * buttons and the broadcast receivers, and binds the presence service when VoLTE video is enabled.
 * Every onResume starts a filtered asynchronous query, and onQueryComplete hands the resulting
 * cursor to the adapter under mCursorLock. onDestroy releases the cursor, the receivers and the
 * service binding, and it relies on everything that onActivityCreated registered.
 */
package com.htc.contacts.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.util.AndroidUndocumentedAPIs;
import com.htc.contacts.util.CallLogUtils;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DialUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.HtcNonPublicAPIs;
import com.htc.contacts.util.PhoneUtils;
import com.htc.contacts.util.RCSeUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.TimeUtils;
import com.htc.contacts.volte.VoLTEUtils;
import com.htc.contacts.widget.DateIndexer;
import com.htc.contacts.widget.HtcGroupingListAdapter;
import com.htc.contacts.widget.HtcListItem2LineStampIcon;
import com.htc.contacts.widget.HtcListItem2LineTextIcon;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.title.GenericActionBar;
import com.htc.contactslib.provider.ExtCallLog;
import com.htc.contactssub.R;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryService;
import com.htc.lib1.cc.widget.ActionBarItemView;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcListItem2LineStamp;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;

public class SingleNumberCallHistoryFragment extends BaseListFragment {
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    private static final String TAG = "SingleNumberCallHistoryFragment";

    // Context menu IDs
    private static final int COMMON_MENU_BASE = 2057;
    /**
     * Menu id for "delete from recent calls", checked in onContextItemSelected. The "edit before
     * call" item uses id 0 and is handled through its attached intent instead.
     */
    private static final int CONTEXT_MENU_ITEM_DELETE = COMMON_MENU_BASE + 2;

    /**
     * The same token is used to cancel and to start queries, so starting a new query drops any
     * earlier one that has not run yet.
     */
    protected static final int QUERY_TOKEN = 0;
    private RecentCallsAdapter mAdapter;
    private ThreadListQueryHandler mQueryHandler;
    /**
     * Points at the cursor the adapter is showing. The delete handler reads row ids from it, and
     * onQueryComplete replaces it.
     */
    private Cursor mCursor;

    /**
     * The call-direction and video indicator drawables are loaded once in onActivityCreated and
     * shared by every bound row.
     */
    private Drawable mDrawableIncoming;
    private Drawable mDrawableOutgoing;
    private Drawable mDrawableMissed;
    private Drawable mDrawableVideoCall;

    /**
     * Label that bindView puts in front of the formatted call duration.
     */
    private String mDurationText;

    /**
     * Guards the pairing of starting a query and swapping in its result cursor, so that mCursor
     * and the adapter change together.
     */
    private final Object mCursorLock = new Object();


    private boolean mIsDirty = true;

    /**
     * Static, so the value is shared by every instance of this fragment. It starts true and is
     * overwritten by each service connection. It is also passed to makeVideoCall.
     */
    private static boolean mIsVideoCallProvisioned = true;
    ActionBarItemView mActionBarVideoCallItem;
    ActionBarItemView mActionBarCallItem;
    ActionBarItemView mActionBarMessageItem;

    /**
     * The proxy for the bound presence service. It is null until onServiceConnected and is reset
     * on disconnect or in onDestroy.
     */
    private ISipPresenceQueryService mService  = null;
    /**
     * Records whether bindService succeeded, so that onDestroy only unbinds a connection that was
     * actually bound.
     */
    private boolean mIsServiceBound = false;
    /**
     * Column index of "features" in the current cursor, or -1 when that column is missing.
     * updateIndexer sets it and bindView reads it.
     */
    private int mFeaturesIndex = -1;

    private Uri mUri;
    private Configuration mConfig = null;
    /**
     * Handles the presence-service connection, which decides whether the video call button is
     * shown and how bright it is.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "VoLTE, onServiceConnected, ComponentName: " + className.getClassName());

            // The callback can arrive after the screen has closed. In that case it drops the
            // binding at once rather than touching views that are no longer live.
            Activity activity = getActivity();
            if ((activity == null) || activity.isFinishing()) {
                mAppContext.unbindService(mConnection);
                mIsServiceBound = false;
                Log.d(TAG, "VoLTE, onServiceConnected but activity is null, return.");
                return;
            }

            //Get the proxy.
            mService = ISipPresenceQueryService.Stub.asInterface(service);
            try {
                // When the service reports video calling as not provisioned, the button stays
                // hidden. Otherwise the button's alpha is updated and a background thread decides
                // whether to show it.
                mIsVideoCallProvisioned = mService.isVideoCallProvisioned();
                if (!mIsVideoCallProvisioned) {
                    mActionBarVideoCallItem.setVisibility(View.GONE);
                } else {
                    updateVideoCallButonStatus();
                    // The capability call and the call log query run off the main thread. Any view
                    // change is posted back through runOnUiThread.
                    Thread thread = new Thread() {
                        public void run() {
                            try {
                                // Posted to the UI thread. It checks the activity again because
                                // the activity may have finished while the background work ran.
                                Runnable showVideoRunnable = new Runnable() {
                                    public void run() {
                                        if (getActivity() == null || getActivity().isFinishing()){
                                            return;
                                        }
                                        mActionBarVideoCallItem.setVisibility(View.VISIBLE);
                                    }
                                };

                                // The capability bundle for this number. A true "video_capability"
                                // entry makes the button visible right away.
                                Bundle baseVideoCallBundle = mService.getCapability(number);
                                if (baseVideoCallBundle.getBoolean("video_capability")) {
                                    if (getActivity() == null){
                                        return;
                                    }
                                    getActivity().runOnUiThread(showVideoRunnable);
                                } else {
                                    // Show the button too if this number was ever video called
                                    Cursor mVideoCursor = getActivity().getContentResolver().query(ExtCallLog.Calls.CONTENT_URI_WITH_PHOTO,
                                            new String[] {"_id", "callType"},
                                            " PHONE_NUMBERS_EQUAL(number, ?) and callType=2",
                                            new String[]{number}, null);
                                    // The button is shown if at least one call log row for this
                                    // number matches the filter. The cursor is closed whether or
                                    // not it had rows. Any exception inside the thread ends it
                                    // without changing the button.
                                    if ((mVideoCursor != null) && (mVideoCursor.getCount() > 0)
                                            && getActivity() != null) {
                                        getActivity().runOnUiThread(showVideoRunnable);
                                    }
                                    if (mVideoCursor != null) {
                                        mVideoCursor.close();
                                    }
                                }
                            } catch (Exception e) {
                                // ignored
                            }
                        }
                    };
                    thread.start();
                }
            } catch (RemoteException e) {
                Log.d(TAG, "VoLTE, RemoteException while calling VoLTE service API", e);
            }
        }

        // Clears only the proxy. mIsServiceBound stays set, so onDestroy still unbinds.
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "VoLTE, onServiceDisconnected");
            mService = null;
        }
    };

    /**
     * Holds the sub-views of one list row plus the raw values bindView read for it. It is stored
     * as the row view's tag so that recycled rows skip looking the views up again.
     */
    private static final class ListItemCache {
        public HtcListItem2LineTextIcon mListItem2LineText;
        public HtcListItem2LineStamp mListItem2LineStamp;
        public HtcIconButton mListItemRightImage;
        /**
         * Features bits for the row. They are copied from the cursor only when a "features" column
         * exists, and otherwise keep their previous value (0 for a new cache).
         */
        public int mFeatures;
        public int mPresentation;
        long date;
        public String mResPackage;
        public String mResLabel;
        public String mResIcon;

        public String mDataID;
        public String mNumber;

        public String mCityId;
    }

    /**
     * How the caller's number was presented, taken from the intent. It defaults to allowed when
     * the extra is absent.
     */
    private int mPresentation = CallLog.Calls.PRESENTATION_ALLOWED;
    /**
     * -1 means no contact id was given. getDialIntent then leaves out the personId extra.
     */
    private long contactId = -1;
    private String contactName = null;
    private String photoID = null;
    private boolean hasPhoto = false;
    /**
     * The number whose history is shown. It filters the query and is the target of the call, video
     * and message buttons. A null value leaves the query unfiltered by number.
     */
    private String number = null;
    private int numberType = -1;
    private String cName = null;

    /**
     * The localized voicemail label and the device's voicemail number. The action bar title uses
     * them when no contact or cached name is present.
     */
    String VoiceMailStr;
    String VoiceMailNumber;

    /**
     * Collects a cache for every row view this adapter creates. It is emptied in onDestroy.
     */
    private ArrayList<ListItemCache> mCacheList = new ArrayList<ListItemCache> (7);

    /**
     * Re-renders the rows when the system clock is changed, because every row shows times and
     * relative dates computed from the call date.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Every extra is optional. Missing values keep their defaults: -1 for ids and types, null
        // for strings, and presentation allowed.
        Intent intent = getIntent();
        if (intent != null) {
            contactId = intent.getLongExtra("contactid", -1);
            contactName = intent.getStringExtra("contactname");
            number = intent.getStringExtra("number");
            photoID = intent.getStringExtra("photoid");
            numberType = intent.getIntExtra("numberType",-1);
            cName = intent.getStringExtra("cName");
            mPresentation = intent.getIntExtra("presentation",CallLog.Calls.PRESENTATION_ALLOWED);
            // hasPhoto only reflects whether a photo id extra was present, so an empty string
            // still counts as a photo.
            hasPhoto = (photoID == null)? false : true;

            if (DEBUG) Log.d(TAG, "onCreate contactId: " + contactId);

            if (DEBUG) Log.d(TAG, "onCreate contactName: " + contactName);

            if (DEBUG) Log.d(TAG, "onCreate photoid: " + photoID);
        }

        VoiceMailStr = getResources().getString(R.string.nn_voicemail);
        VoiceMailNumber = getVoiceMailNumber();
    }

    /**
     * Returns an empty string when the telephony service is unavailable. onActivityCreated skips
     * the voicemail title check in that case.
     */
    private String getVoiceMailNumber(){
        TelephonyManager mTelephonyManager = (TelephonyManager)mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
        String getVoiceMailNumbe = "";
        if (mTelephonyManager != null) {
            getVoiceMailNumbe = AndroidUndocumentedAPIs.TelephonyManagerUtils.getCompleteVoiceMailNumber(mTelephonyManager);
        }

        return getVoiceMailNumbe;
    }

    /**
     * Builds the privileged call intent for the fragment's number. It is started in a new task and
     * kept out of recents.
     */
    private Intent getDialIntent() {
        Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED",
                Uri.fromParts("tel", number, null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // These two markers are always added. The identity extras that follow are added only when
        // a value is present.
        intent.putExtra("iscalllog", true);
        intent.putExtra("fromDialer", true);

        if (contactId != -1) {
            intent.putExtra("personId", String.valueOf(contactId));
        }

        if (!TextUtils.isEmpty(contactName)) {
            intent.putExtra("name", contactName);
        }

        if (!TextUtils.isEmpty(photoID)) {
            intent.putExtra("hasPhoto", true);
        }

        if (!TextUtils.isEmpty(number)) {
            intent.putExtra("number", number);
        }

        if (!TextUtils.isEmpty(String.valueOf(numberType))) {
            intent.putExtra("numberType", numberType);
        }

        if (!TextUtils.isEmpty(cName)) {
            intent.putExtra("cname", cName);
        }

        return intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // This layout includes the emptyText view that onActivityCreated fills with the
        // empty-history message.
        int layoutResId =R.layout.specific_generic_listview_empty_layout;
        return inflater.inflate(layoutResId, null);
    }

    @Override
    public void onActivityCreated(Bundle icicle) {
        super.onActivityCreated(icicle);

        // The views, resources and action bar must exist before this point, which is why all list
        // and button setup happens here rather than in onCreate.
        TextView emptyTextView = (TextView) getView().findViewById(R.id.emptyText);
        emptyTextView.setText(R.string.empty_recent_call);

        mQueryHandler = new ThreadListQueryHandler(getActivity().getContentResolver());

        // Create list adapter
        mAdapter = new RecentCallsAdapter(mAppContext);
        // Grouping is turned off, so rows are only divided by the date headers that addHeaders and
        // addGroupsAndHeaders build.
        mAdapter.getEnableHeader();
        mAdapter.setEnableGrouping(false);
        // Registers the list for long-press menus. onDestroy unregisters it.
        registerForContextMenu(getListView());

        setListAdapter(mAdapter);

        // Show progress bar
        setListLoading();

        // The drawables are resolved through ResourcesUtils so that the icon set follows the
        // device's resource choice.
        mDrawableIncoming = getResources().getDrawable(ResourcesUtils.IndicatorIcon.getIncomingCallIcon());
        mDrawableOutgoing = getResources().getDrawable(ResourcesUtils.IndicatorIcon.getOutgoingCallIcon());
        mDrawableMissed = getResources().getDrawable(ResourcesUtils.IndicatorIcon.getMissCallIcon());
        mDrawableVideoCall = getResources().getDrawable(ResourcesUtils.IndicatorIcon.getVideoCallLogIcon());

        mDurationText = getResources().getString(R.string.htc_callhistory_duration);

        // Five receivers are registered here and must all stay registered until onDestroy.
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // these two methods stay paired.
        registerTimeFormatChangeReceiver();
        registerDateFormatChangeReceiver();
        registerDateChangeReceiver();
        registerLocaleChangeReceiver();
        registerTimeZoneChangeReceiver();

        // The configuration captured here supplies the layout direction that onResume uses to
        // format the subtitle.
        Resources res = mAppContext.getResources();
        if (res != null) {
            mConfig = res.getConfiguration();
        }

        // Title priority: contact name, then the cached name, then the voicemail label when the
        // number matches the voicemail number, and otherwise the unknown-contact string.
        if (contactName != null) {
            setGenericActionBar(contactName, true);
        } else if (cName != null){
            setGenericActionBar(cName, true);
        } else if (!TextUtils.isEmpty(VoiceMailNumber) && HtcNonPublicAPIs.HtcWrapPhoneNumberUtils.htc_compare(VoiceMailNumber, number)) {
            setGenericActionBar(VoiceMailStr, true);
        } else {
            setGenericActionBar(R.string.unknown_contacts, true);
        }

        // mutate() gives each icon its own drawable state, so the white SRC_IN tint does not
        // change other users of the same resource.
        Drawable smsDrawable = getResources().getDrawable(ResourcesUtils.ActionIcon.getActionSMSIcon());
        smsDrawable.mutate().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);

        Drawable callDrawable = getResources().getDrawable(ResourcesUtils.ButtonIcon.getVoiceCallIcon());
        callDrawable.mutate().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);

        Drawable videocallDrawable = getResources().getDrawable(ResourcesUtils.ActionIcon.getActionVideoCallIcon());
        videocallDrawable.mutate().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);

        // Buttons are added to the right-hand custom container in creation order: call, video
        // call, then message.
        mActionBarCallItem = new ActionBarItemView(getActivity());
        mActionBarCallItem.setIcon(callDrawable);
        mActionBarCallItem.setContentDescription(ResourcesUtils.getTalkBackString(R.string.va_call));
        getActionBarExt().getCustomContainer().addRightView(mActionBarCallItem);
        // Does nothing when the number is empty. Otherwise it dials through makePhoneCall with the
        // extras from getDialIntent.
        mActionBarCallItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(number)) {
                    Intent intent = getDialIntent();
                    ContactsUtils.makePhoneCall(getActivity(), intent);

                    if (DEBUG) Log.d(TAG, "[ATS][com.htc.contacts][press_call][successful]");
                }
            }
        });

        // The video call button starts hidden. Only onServiceConnected makes it visible, either
        // from the capability result or from an earlier call found in the log.
        mActionBarVideoCallItem = new ActionBarItemView(getActivity());
        mActionBarVideoCallItem.setIcon(videocallDrawable);
        mActionBarVideoCallItem.setContentDescription(ResourcesUtils.getTalkBackString(R.string.video_call));
        getActionBarExt().getCustomContainer().addRightView(mActionBarVideoCallItem);
        mActionBarVideoCallItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(number)) {
                    Intent intent = getDialIntent();
                    ContactsUtils.makeVideoCall(number, 1, contactId, contactName, hasPhoto, cName, numberType, mIsVideoCallProvisioned, mAppContext);
                }
            }
        });

        // Hidden from the start, so a device without VoLTE video support, or a binding that never
        // connects, never shows the button.
        mActionBarVideoCallItem.setVisibility(View.GONE);

        mActionBarMessageItem = new ActionBarItemView(getActivity());
        mActionBarMessageItem.setIcon(smsDrawable);
        mActionBarMessageItem.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_send_message));
        getActionBarExt().getCustomContainer().addRightView(mActionBarMessageItem);
        // Opens a messaging screen for the number through an smsto URI. A missing handler is
        // logged instead of crashing the screen.
        mActionBarMessageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "smsto", number, null));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.i(TAG, "Trying to launch the action intent but activity handler cannot be found", e);
                }
            }
        });
        // The presence service is bound only when VoLTE video calling is enabled. The bind result
        // is stored so that onDestroy knows whether to unbind.
        if (FeatureUtil.isVoLTE_VT_enable()) {
            // Bind to SipPresenceQueryService for video call capability
            Intent intent = new Intent("com.htc.volte.intent.action.discover_fetch_contact");
            intent.setPackage("com.htc.eab.sippresenceservice");
            boolean result = mAppContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            mIsServiceBound = result;
            Log.d(TAG, "VoLTE, Bind SipPresenceQueryService result: " + result);
            if (!result) {
                mAppContext.unbindService(mConnection);
                Log.d(TAG, "VoLTE, unbindService for SipPresenceQueryService...");
            }
        }
    }

    /**
     * The button stays visible either way. It is drawn fully opaque when VoLTE video calling is
     * usable with the current service proxy, and at half opacity otherwise.
     */
    private void updateVideoCallButonStatus() {
        if (VoLTEUtils.isVoLTEVideoCallingFunctionEnabled(mService)) {
            mActionBarVideoCallItem.setAlpha(1f);
        } else {
            mActionBarVideoCallItem.setAlpha(0.5f);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The state is refreshed on every resume because video calling can be switched on or off
        // while the screen is in the background.
        updateVideoCallButonStatus();

        String displayNumber = number;
        // For a known contact, the subtitle shows the number-type label before the number.
        // Otherwise it shows the bare number.
        boolean isRTL = (mConfig != null && mConfig.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);

        if (contactName != null) {
            String label = PhoneUtils.getPhoneNumberTypeShortStringWithColon(mAppContext, numberType);
            displayNumber = createDisplayNumber(displayNumber, label, mAppContext.getResources(), isRTL);
        } else {
            displayNumber = number;
        }

        ((GenericActionBar) getActionBarExt()).getActionBarText().setSecondaryText(displayNumber);

        // The history is queried again on every resume, so calls made or deleted elsewhere appear
        // when the user returns.
        prepareQueryParameters();
        startAsyncQuery();
    }

    /**
     * Releases everything onActivityCreated set up: the cursor, the row caches, the context menu
     * registration and all five receivers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing a null cursor makes the adapter close its current cursor in the background.
        if (mAdapter != null) {
            mAdapter.changeCursor(null);
        }

        mCacheList.clear();
        unregisterForContextMenu(getListView());
        unregisterTimeFormatChangeReceiver();
        unregisterDateFormatChangeReceiver();
        unregisterDateChangeReceiver();
        unregisterLocaleChangeReceiver();
        unregisterTimeZoneChangeReceiver();

        // A connected service stops its query first; any bind that succeeded is released,
        // connected or not.
        if (FeatureUtil.isVoLTE_VT_enable()) {
            if (mService != null) {
                try {
                    mService.stopQuery();
                } catch (RemoteException e) {
                    Log.d(TAG, "VoLTE, Exception while calling mService.stopQuery()", e);
                }
            }
            if (mIsServiceBound) {
                mAppContext.unbindService(mConnection);
                mIsServiceBound = false;
                Log.d(TAG, "VoLTE, unbindService for SipPresenceQueryService...");
                mService = null;
            }
        }
    }


    /**
     * Joins the label, a space and the number. Example: label "Home:" and number "+123" give
     * "Home: ", then U+200E, then "+123". When the label is empty, the number is returned
     * unchanged.
     */
    private static String createDisplayNumber(String number, String label, Resources res, boolean isRTL) {
        String result = number;
        if (!TextUtils.isEmpty(label)) {
            StringBuilder sb = new StringBuilder();
            sb.append(label);

            sb.append(" ");
            // An empty number skips the mark and the wrap and appends the empty number unchanged.
            if (!TextUtils.isEmpty(number) && number.charAt(0) == '+') {
                // When number starts with plus sign, set "LRM" into string
                sb.append((char) 0x200e);
            }
            String transferedNumber = number;
            // Only in a right-to-left layout with a right-to-left label is the number wrapped as
            // left-to-right, so its digits keep their order next to the label.
            if (isRTL) {
                //fix garbage display while adding number with RTL tag.
                BidiFormatter bidiFormatter = BidiFormatter.getInstance();
                if (bidiFormatter != null && !TextUtils.isEmpty(number) && bidiFormatter.isRtl(label)) {
                    //If label is RTL, wrap number with LTR.
                    transferedNumber = bidiFormatter.unicodeWrap(number, TextDirectionHeuristics.LTR);
                }
            }
            sb.append(transferedNumber);
            result = sb.toString();

        }
        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfoIn) {
        // The edit-before-call item carries its own intent, so selecting it falls through to the
        // superclass in onContextItemSelected.
        Intent editB4CallIntent = DialUtils.createEditBeforeCallIntent(number);
        menu.add(0, 0, 0, R.string.htc_RecentCallPage_EditB4Call)
                .setIntent(editB4CallIntent);

        menu.add(0, CONTEXT_MENU_ITEM_DELETE, 0, R.string.delete_from_recent_call);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean ret;

        switch (item.getItemId()) {
            // List positions include the date separator rows, so the list position is mapped to a
            // cursor row before reading. A failed move ends the handler and still reports the item
            // as handled.
            case CONTEXT_MENU_ITEM_DELETE: {
                // Moves mCursor to the row the menu was opened on before reading its id.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                if (mCursor == null || !mCursor.moveToPosition(mAdapter.getCursorPosition(info.position))) {
                    ret = true;
                    break;
                }
                // Column 0 holds the call id, and the delete targets that single row.
                long tmpId = mCursor.getLong(0);
                int resRows = getActivity().getContentResolver().delete(CallLog.Calls.CONTENT_URI, "calls._id=" + tmpId, null);
                // The list is queried again only when a row was actually deleted. Otherwise the
                // current cursor stays in place.
                if (resRows > 0) {
                    startAsyncQuery();
                }
                ret = true;
            } break;

            default:
                ret = super.onContextItemSelected(item);
                break;
        }

        return ret;
    }

    /**
     * Every query reads the call log URI that includes photo data.
     */
    private void prepareQueryParameters() {
        mUri = ExtCallLog.Calls.CONTENT_URI_WITH_PHOTO;
    }


    private void startAsyncQuery() {
        getActivity();

        prepareQueryParameters();

        // PHONE_NUMBERS_EQUAL matches numbers that differ only in formatting. With a null number,
        // the selection stays empty and no argument is bound.
        final StringBuilder selection = new StringBuilder();
        String[] selectionArgs = null;
        if (number != null) {
            selection.append("PHONE_NUMBERS_EQUAL(")
                    .append("number")
                    .append(", ?)");
            selectionArgs = new String[] {number};
        }

        // The cancel and the start happen under the same lock that onQueryComplete takes, so a
        // result is never applied halfway through starting a new query.
        synchronized(mCursorLock) {
            //Cancel any pending queries and start a new one
            mQueryHandler.cancelOperation(QUERY_TOKEN);
            // Rows come back in the provider's default sort order. bindView and the header
            // builders read the returned columns by position, so CALLS_PROJECTION must keep number
            // at 1, presentation at 2, date at 3, duration at 4, call type at 5, SIM slot at 6,
            // bearer type at 8, resource package, label and icon at 9 to 11, data id at 12 and
            // city id at 13.
            mQueryHandler.startQuery(QUERY_TOKEN, null, mUri, CallLogUtils.Projection.CALLS_PROJECTION,
                    selection.toString(), selectionArgs, CallLog.Calls.DEFAULT_SORT_ORDER);
        }
    }

    /**
     * Runs the call log query off the main thread and delivers the cursor back through
     * onQueryComplete.
     */
    private final class ThreadListQueryHandler extends AsyncQueryHandler {

        public ThreadListQueryHandler(ContentResolver contentResolver){
            super(contentResolver);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // The adapter takes the new cursor first, closing the previous one. mCursor then
            // points at the new cursor so that the delete handler reads from the rows on screen,
            // and restoreList leaves the loading state.
            synchronized (mCursorLock) {
                mAdapter.changeCursor(cursor);
                mCursor = cursor;
                restoreList();
            }
        }
    }

    /**
     * Builds row views from the call cursor and inserts a separator row before each run of calls
     * that share a formatted date. As a SectionIndexer it only answers position lookups through a
     * date-based indexer.
     */
    private class RecentCallsAdapter extends HtcGroupingListAdapter implements SectionIndexer {

        /**
         * Built from the current cursor in updateIndexer, or lazily in getPositionForSection.
         */
        private DateIndexer mIndexer;
        private String mAlphabet = mAppContext.getString(ResourcesUtils.FrameworkResource.getFastScrollAlphabetString());
        /**
         * Index of the "date" column, read with getColumnIndexOrThrow, so a cursor without that
         * column throws.
         */
        protected int mIdxCallLogDate;

        public RecentCallsAdapter (Context context) {
            super (getActivity());
        }

        /**
         * The new VoLTE call log layout adds a right-hand icon button to the two-text, two-stamp
         * row.
         */
        protected HtcListItemBuilder generateHtcListItemBuilder(Context context, Cursor cursor, ViewGroup parent){
                    HtcListItemBuilder item = null;
                    if(FeatureUtil.isNewVoLTECallLogUI()){
                        item =  new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.GENERIC_2TEXT_2STAMP_ICONBUTTON);
                    } else {
                        item =  new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.GENERIC_2TEXT_2STAMP);
                    }
                    return item;
        }

        protected void initListItemCache(ListItemCache cache,HtcListItemBuilder item){
            cache.mListItem2LineText = item.get2LineText();
            cache.mListItem2LineStamp = item.get2LineStamp();
            // The icon button exists only in the new VoLTE layout, so mListItemRightImage stays
            // null otherwise and must not be used then.
            if(FeatureUtil.isNewVoLTECallLogUI()){
                cache.mListItemRightImage = item.getRightIconButton();
                cache.mListItemRightImage.setClickable(false);
            }
            mCacheList.add(cache);

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            HtcListItemBuilder item = generateHtcListItemBuilder(context,cursor,parent);
            ListItemCache cache = new ListItemCache();

            initListItemCache(cache,item);

            // For Arabic ("ar") and Hebrew ("iw") locales, the second text line is sized to its
            // content instead of its default width.
            Configuration mConf = mAppContext.getResources().getConfiguration();
            if ((mConf.locale.getLanguage().equals("ar") || mConf.locale.getLanguage().equals("iw")) && cache.mListItem2LineText.getText2() != null) {
                ViewGroup.LayoutParams params = cache.mListItem2LineText.getText2().getLayoutParams();
                if (params != null) {
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    cache.mListItem2LineText.getText2().setLayoutParams(params);
                }
            }
            // Dual-SIM devices show a SIM slot icon beside the secondary text, so padding is added
            // between the icon and the text.
            if (Constants.isDualSimDevice()) {
                int gap = getResources().getDimensionPixelSize(R.dimen.spacing);
                cache.mListItem2LineText.setSecondaryTextCompoundDrawablePadding(gap);
            }

            item.setTag(cache);

            return item;
        }

        @Override
        public void bindView(View view, Context context, Cursor c) {
            // Every row view carries the ListItemCache set in newView. bindView fills that cache
            // and then updates its views.
            ListItemCache cache = (ListItemCache) view.getTag();

            final String number = c.getString(1);
            long date = c.getLong(3);
            cache.date = date;
            long callsDuration = c.getLong(4);
            int callType = c.getInt(5);
            int networkSlotType = c.getInt(6);
            int presentation = c.getInt(2);
            String dataID = c.getString(12);


            // -1 is treated as slot 0 when choosing the SIM icon.
            if (networkSlotType == -1) {
                networkSlotType = 0;
            }

            // The RCS resource package and icon values are kept in the cache for
            // rcsForCallHistory. The label doubles as the numeric feature flags read below.
            final String resPackage = c.getString(9);
            final String resLabel = c.getString(10);
            final String resIcon = c.getString(11);
            cache.mResPackage = resPackage;
            cache.mResLabel = resLabel;
            cache.mResIcon = resIcon;
            cache.mDataID = dataID;
            cache.mNumber = number;
            cache.mPresentation = presentation;

            // Features are copied only when the cursor has a "features" column, as found by
            // updateIndexer.
            if (mFeaturesIndex >= 0) {
                cache.mFeatures = c.getInt(mFeaturesIndex);
            }

            // Column 13 is read only when city info is enabled. setupCityView later uses it to
            // replace the date on the stamp.
            if (FeatureUtil.isCityIdInfoEnabled()) {
                int index = 13;
                String cityID = c.getString(index);
                cache.mCityId = cityID;
            }

            boolean isVedioIconSet = false;
            // Bearer type and feature flags choose the icon placed before the time text.
            int bearerType = c.getInt(8);
            int feature = 0;
            int gap = getResources().getDimensionPixelOffset(R.dimen.margin_xs);
            // A null or non-numeric label throws and leaves feature at 0, which selects the
            // non-Wi-Fi icon.
            try {
                feature = Integer.valueOf(resLabel);
            } catch (Exception e) {}

            // Bearer type 2 is a video call; feature bit 8 marks a Wi-Fi call
            if (2 == bearerType) {
                Drawable drawable;
                int icon;
                // Example: a feature value of 9 has bit 8 set, so the Wi-Fi variant is used. A
                // value of 4 selects the plain icon.
                if ((feature & 8) == 8) {
                    icon = ResourcesUtils.IndicatorIcon.getVideoCallWifiIcon();
                }
                else {
                    icon = ResourcesUtils.IndicatorIcon.getVideoCallLogIcon();
                }
                cache.mListItem2LineText.setPrimaryTextCompoundDrawablePadding(gap);
                drawable = getResources().getDrawable(icon);
                cache.mListItem2LineText.setPirmaryTextCompoundDrawableWithIntrinicBounds(drawable, null, null, null);
                isVedioIconSet = true;
            }
            else {
                Drawable drawable;
                int icon;
                if ((feature & 8) == 8) {
                    icon = ResourcesUtils.IndicatorIcon.getVoiceCallWifiIcon();
                }
                else {
                    icon = ResourcesUtils.IndicatorIcon.getVoiceCallSmallIcon();
                }
                cache.mListItem2LineText.setPrimaryTextCompoundDrawablePadding(gap);
                drawable = getResources().getDrawable(icon);
                cache.mListItem2LineText.setPirmaryTextCompoundDrawableWithIntrinicBounds(drawable, null, null, null);
            }

            // The indicator shows the call direction. Call types other than these three leave the
            // indicator and style as they were.
            switch (callType) {
                case CallLog.Calls.INCOMING_TYPE:
                    cache.mListItem2LineText.setIndicatorDrawable(mDrawableIncoming);
                    cache.mListItem2LineText.getText2().setTextAppearance(mContext, R.style.list_secondary_m);
                    break;
                case CallLog.Calls.OUTGOING_TYPE:
                    cache.mListItem2LineText.setIndicatorDrawable(mDrawableOutgoing);
                    cache.mListItem2LineText.getText2().setTextAppearance(mContext, R.style.list_secondary_m);
                    break;
                // For missed calls, red is set after the style is applied so that applying the
                // style cannot replace it.
                case CallLog.Calls.MISSED_TYPE:
                    cache.mListItem2LineText.setIndicatorDrawable(mDrawableMissed);
                    cache.mListItem2LineText.getText2().setTextAppearance(mContext, R.style.list_secondary_m);
                    cache.mListItem2LineText.getText2().setTextColor(Color.RED);
                    break;
            }

            String secondaryText;
            if(CallLog.Calls.PRESENTATION_UNKNOWN == presentation){
                secondaryText = getString(ResourcesUtils.getUnknowContactsStringSource());
            }else if (CallLog.Calls.PRESENTATION_RESTRICTED == presentation) {
                secondaryText = getString(ResourcesUtils.getPrivateNumberStringSource());
            }else if (CallLog.Calls.PRESENTATION_PAYPHONE == presentation) {
                secondaryText = getString(R.string.payphone);
            } else  {
                if (FeatureUtil.isPhoneNumberAutoFormatting()) {
                    secondaryText = ContactsUtils.formatPhoneNumber(context, number, number);
                } else {
                secondaryText = number;
            }
            }
            // The row's primary text is the time of day of the call, and the stamp's primary text
            // is its relative day.
            String setSecondaryTimeString = ResourcesUtils.getIfInAllCapsLocale(mAppContext, TimeUtils.getTimeStringUsingSystemFormat(mAppContext, date, false));
            cache.mListItem2LineText.setPrimaryText(setSecondaryTimeString);

            String dayString = TimeUtils.getRelativeDateStringUsingSystemFormat(mAppContext, date, false);

            // An empty day string leaves the stamp text unchanged.
            if (!TextUtils.isEmpty(dayString)) {
                cache.mListItem2LineStamp.setPrimaryText(ResourcesUtils.getIfInAllCapsLocale(mAppContext, dayString));
            }

            // Show the SIM slot icon on dual SIM devices
            if (Constants.isDualSimDevice()) {
                // Only a positive resource id is applied. Otherwise the secondary text keeps
                // whatever icon it already had.
                int networkIcon = ResourcesUtils.IndicatorIcon.getSimSmallIconBySlot(networkSlotType);
                if(networkIcon > 0) {
                    Drawable drawable = context.getResources().getDrawable(networkIcon);
                    cache.mListItem2LineText.setSecondaryTextCompoundDrawableWithIntrinicBounds(drawable, null, null, null);
                }
            }

            // This runs after the day string was set, so with city info enabled, setupCityView
            // replaces the stamp's date with the city, or with blank text when there is no city.
            setupTimeViews(cache, date);
            // Example: 125 seconds formats as "02:05", giving the duration label, then ": 02:05".
            // When the project hides durations, no secondary text is set at all.
            if (!FeatureUtil.isCallDurationHideProject()) {
                // With the video indicator enabled, video rows (bearer type 2) get empty secondary
                // text instead of a duration.
                if (FeatureUtil.showVideoCallIndicator()) {
                    if (2 != bearerType) {
                        cache.mListItem2LineText.setSecondaryText(mDurationText + ": " + DateUtils.formatElapsedTime(callsDuration));
                    } else {
                        cache.mListItem2LineText.setSecondaryText("");
                    }
                } else {
                    cache.mListItem2LineText.setSecondaryText(mDurationText + ": " + DateUtils.formatElapsedTime(callsDuration));
                }
            }
            // A video row already shows the video icon before its time, so the stamp's video icon
            // is cleared for it.
            bind2StampPrimaryIcon(cache, isVedioIconSet);
        }

        @Override
        public void changeCursor(Cursor cursor) {
            // Returns early when neither cursor is set or the same cursor is passed again,
            // skipping regrouping and re-indexing.
            if ((cursor == null && mCursor == null) || (cursor != null && mCursor != null && cursor.equals(mCursor))) {
                return;
            }
            // Caches and headers are rebuilt from the new cursor before it is swapped in. The old
            // cursor is closed off the main thread.
            resetCache();
            findGroupsAndHeader(cursor);
            Cursor old = swapCursor(cursor);

            if (old != null) {
                closeCursorInBackground(old);
            }
            if(null != cursor) {
                updateIndexer(cursor);
            }
        }

        public void updateIndexer(Cursor cursor) {
            if (cursor != null) {
                // Resolves the date column and builds a new date indexer. The "features" lookup is
                // optional, and a missing column only logs and keeps the previous index.
                mIdxCallLogDate = cursor.getColumnIndexOrThrow("date");

                mIndexer = new DateIndexer(mAppContext, cursor, mIdxCallLogDate, mAlphabet);
                try {
                    mFeaturesIndex = cursor.getColumnIndexOrThrow("features");
                } catch (Exception e) {
                    Log.v(TAG, "Get feature index", e);
                }
            }
            // Turning fast scroll off and on again makes the list view pick up the new indexer for
            // the new cursor.
            if (getListView() != null) {
                getListView().setFastScrollEnabled(false);
                getListView().setFastScrollEnabled(true);
            }
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Builds the indexer on first use when changeCursor has not. With no cursor, it
            // answers position 0.
            if (mIndexer == null) {
                Cursor cursor = mAdapter.getCursor();
                if (cursor == null) {
                    return 0;
                }
                mIndexer = new DateIndexer(mAppContext, cursor, mIdxCallLogDate, mAlphabet);
            }

            return mIndexer.getPositionForSection(sectionIndex);
        }

        /**
         * Every position reports section 0, and getSections returns no sections.
         */
        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

        @Override
        public Object[] getSections() {
            return new Object[0];
        }

        @Override
        protected View newChildView(Context context, ViewGroup parent) {
            return newView(context, null, parent);
        }

        @Override
        protected void bindChildView(View view, Context context, Cursor cursor) {
            bindView(view, context, cursor);
        }

        /**
         * A separator row is used as the header for each day.
         */
        @Override
        protected View newHeaderView(Context context, ViewGroup parent) {

            return new HtcListItemSeparator(context);
        }

        @Override
        protected void addHeaders(Cursor cursor) {
            if (cursor == null) {
                return;
            }

            // Rows are assumed to be sorted by date. Each change in the formatted date closes the
            // previous run with addHeader(first row of the run, run length).
            final int count = cursor.getCount();
            if (count == 0) {
                return;
            }


            // Example: formatted dates A, A, B. Row 1 grows the run to 2. Row 2 changes to B and
            // adds header (0, 2). The loop then leaves the cursor past the last row at position 3,
            // so the final call adds (2, 1).
            int currentHeaderSize = 1;
            long firstDate;
            long date;
            String firstDateString;
            String dateString;

            // An empty or unreadable cursor adds no headers.
            if (cursor.moveToFirst()) {
                firstDate = cursor.getLong(3);
                firstDateString = DateFormat.format(DateIndexer.getDateFormat(mAppContext), firstDate).toString().trim();
                while (cursor.moveToNext()) {
                    date = cursor.getLong(3);
                    dateString = DateFormat.format(DateIndexer.getDateFormat(mAppContext), date).toString().trim();

                    // Only the date string is compared, so calls at different times on the same
                    // formatted day share one header.
                    if (firstDateString != null && firstDateString.equals(dateString) ) {
                        currentHeaderSize++;
                    } else {
                        addHeader(cursor.getPosition() - currentHeaderSize, currentHeaderSize);
                        currentHeaderSize = 1;
                        firstDateString = dateString;
                    }
                }
                addHeader(cursor.getPosition() - currentHeaderSize, currentHeaderSize);
            }
        }

        @Override
        protected View newStandAloneView(Context context, ViewGroup parent) {
            return newView(context, null, parent);
        }

        @Override
        protected void bindStandAloneView(View view, Context context, Cursor cursor) {
            bindView(view, context, cursor);
        }

        @Override
        protected View newGroupView(Context context, ViewGroup parent) {
            return newView(context, null, parent);
        }

        @Override
        protected void bindHeaderView(View view, Context context, Cursor cursor) {
            // The separator text is the date of the cursor row it sits on, formatted with the same
            // pattern that builds the runs, so the header matches its group.
            long date = cursor.getLong(3);
            if(HtcListItemSeparator.class.isInstance(view)) {
                String dateString = DateFormat.format(DateIndexer.getDateFormat(mAppContext), date).toString().trim();
                ((HtcListItemSeparator) view).setText(0, dateString);
            }
        }

        @Override
        protected void bindGroupView(View view, Context context, Cursor cursor, int groupSize, boolean expanded) {
            bindView(view, context, cursor);
        }

        /**
         * Every row reports disabled, so tapping a row starts no call. Calls come from the action
         * bar buttons.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        /**
         * Same run-length header building as addHeaders, but without the null check, so the cursor
         * passed in must not be null.
         */
        @Override
        protected void addGroupsAndHeaders(Cursor cursor) {

            final int count = cursor.getCount();
            if (count == 0) {
                return;
            }

            int currentHeaderSize = 1;

            // count is above 0 here, so moveToFirst lands on row 0.
            cursor.moveToFirst();
            long firstDate = cursor.getLong(3);
            String firstDateString = DateFormat.format(DateIndexer.getDateFormat(mAppContext), firstDate).toString().trim();

            while(cursor.moveToNext()){

                long date = cursor.getLong(3);
                String dateString = DateFormat.format(DateIndexer.getDateFormat(mAppContext), date).toString().trim();
                if (firstDateString != null && firstDateString.equals(dateString) ) {
                    currentHeaderSize++;
                } else {
                    addHeader(cursor.getPosition() - currentHeaderSize, currentHeaderSize);
                    currentHeaderSize = 1;
                    firstDateString = dateString;
                }
            }
            addHeader(cursor.getPosition() - currentHeaderSize, currentHeaderSize);
        }
    }

    /**
     * Left empty, so tapping a row has no effect here.
     */
    @Override
    protected void onListItemClick(final HtcListView l, final View v, int position, long id) {
    }

    /**
     * Calls the number shown in a list row. A video call is placed when that row was a video call
     * (bearer type 2) and VoLTE video is enabled. Otherwise a normal call is placed.
     */
    private void callEntry(int position) {
        // A negative position is treated as the first row before being mapped to a cursor row.
        if (position < 0) {
            position = 0;
        }
        position = mAdapter.getCursorPosition(position);
        if (mCursor == null || !mCursor.moveToPosition(position)) {
            return;
        }
        // The row's number only decides whether to call. The dial intent and makeVideoCall both
        // use the fragment's number field, which this local variable shadows.
        String number = mCursor.getString(1);
        if (!TextUtils.isEmpty(number)) {
            final Intent intent = getDialIntent();

            int bearerType = mCursor.getInt(8);
            if (2 == bearerType && FeatureUtil.isVoLTE_VT_enable()) {
                ContactsUtils.makeVideoCall(number, 1, contactId, contactName, hasPhoto, cName, numberType, mIsVideoCallProvisioned, mAppContext);
            } else {
                ContactsUtils.makePhoneCall(getActivity(), intent);

                if (DEBUG) Log.d(TAG, "[ATS][com.htc.contacts][press_call][successful]");
            }
        }
    }

    /**
     * Registered with ACTION_TIME_CHANGED, which mIntentReceiver handles by refreshing rows.
     */
    private void registerTimeFormatChangeReceiver() {
        IntentFilter timeFormatChangeIntentFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);

        getActivity().registerReceiver(mIntentReceiver, timeFormatChangeIntentFilter);
    }

    private void unregisterTimeFormatChangeReceiver() {
        getActivity().unregisterReceiver(mIntentReceiver);
    }

    /**
     * Both helpers format a call timestamp with the system's date and time settings, using the
     * same TimeUtils calls that bindView uses for the row text.
     */
    public String getDateString(long date) {
        return TimeUtils.getRelativeDateStringUsingSystemFormat(getActivity(), date, false);
    }

    public String getTimeString(long date) {
        return TimeUtils.getTimeStringUsingSystemFormat(getActivity(), date, false);
    }

    /**
     * The date argument is not used. Both steps run from the cache: the city text, when enabled,
     * and the RCS icon.
     */
    private void setupTimeViews(ListItemCache views, long date) {
        if (FeatureUtil.isCityIdInfoEnabled()) {
            setupCityView(views, views.mCityId, views.mNumber);
        }
        rcsForCallHistory(views);

    }

    /**
     * A missing or empty city id writes blank text over the stamp's date, so the date is not shown
     * on that row.
     */
    private void setupCityView(ListItemCache cache, String cityId, String number) {
        if (cache != null) {
            if (TextUtils.isEmpty(cityId)) {
                cache.mListItem2LineStamp.setPrimaryText("");
            } else {
                cache.mListItem2LineStamp.setPrimaryText(ResourcesUtils.getIfInAllCapsLocale(mAppContext,cityId));
            }
        }
    }


    /**
     * Refreshes the rows when the platform's time format setting changes, so times are re-rendered
     * in the new format.
     */
    BroadcastReceiver mIntentReceiverForDateFormatChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.htc.intent.action.TIMEFORMAT_CHANGED".equals(action)) {
                 if (mAdapter != null) {
                     mAdapter.notifyDataSetChanged();
                 }
             }
         }
      };


      private void registerDateFormatChangeReceiver() {
          IntentFilter dateFormatChangeIntentFilter = new IntentFilter("com.htc.intent.action.TIMEFORMAT_CHANGED");
          // Only senders holding the given platform permission can deliver this broadcast to the
          // receiver.
          getActivity().registerReceiver(mIntentReceiverForDateFormatChange, dateFormatChangeIntentFilter, "com.htc.permission.APP_PLATFORM", null);
      }

      private void unregisterDateFormatChangeReceiver() {
          getActivity().unregisterReceiver(mIntentReceiverForDateFormatChange);
      }

      /**
       * Refreshes the rows when the date rolls over, so relative day strings such as today and
       * yesterday move on.
       */
      BroadcastReceiver mIntentReceiverForDateChange = new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
              String action = intent.getAction();

              if (Intent.ACTION_DATE_CHANGED.equals(action)) {
                  if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                  }
                }
          }
      };


      private void registerDateChangeReceiver() {
          IntentFilter dateChangeIntentFilter = new IntentFilter(Intent.ACTION_DATE_CHANGED);

          getActivity().registerReceiver(mIntentReceiverForDateChange, dateChangeIntentFilter);
      }

      private void unregisterDateChangeReceiver() {
          getActivity().unregisterReceiver(mIntentReceiverForDateChange);
      }

      /**
       * A locale change re-renders the rows so dates and times use the new language.
       */
      BroadcastReceiver mIntentReceiverForLocaleChange = new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
              String action = intent.getAction();

              if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                  if (mAdapter != null) {
                      mAdapter.notifyDataSetChanged();
                  }
              }
          }
      };

      private void registerLocaleChangeReceiver() {
          IntentFilter localeChangeIntentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);

          getActivity().registerReceiver(mIntentReceiverForLocaleChange, localeChangeIntentFilter);
      }

      private void unregisterLocaleChangeReceiver() {
          getActivity().unregisterReceiver(mIntentReceiverForLocaleChange);
      }

      /**
       * A time zone change re-renders the rows, because the stored call times are shown in local
       * time.
       */
      BroadcastReceiver mIntentReceiverForTimeZoneChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private void registerTimeZoneChangeReceiver() {
        IntentFilter timeZoneChangeIntentFilter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);

        getActivity().registerReceiver(mIntentReceiverForTimeZoneChange, timeZoneChangeIntentFilter);
    }

    private void unregisterTimeZoneChangeReceiver() {
        getActivity().unregisterReceiver(mIntentReceiverForTimeZoneChange);
    }

    /**
     * Runs only when the RCS service capability is on. It casts the stamp to
     * HtcListItem2LineStampIcon, so the row layout must provide that type.
     */
    public void rcsForCallHistory(ListItemCache views) {
        if(RCSeUtils.getRCSServiceCapability()) {
            String rcsPackage = views.mResPackage;
            String rcsIcon = views.mResIcon;
            if (rcsPackage != null && rcsIcon != null) {
                // A loading icon is shown at the end of the stamp's secondary text only when the
                // icon value is "1" and the package is "rcse". Every other combination clears the
                // icon, so recycled rows do not keep a stale one.
                if((rcsIcon.equals("1")) && rcsPackage.equals("rcse")) {
                  Drawable drawable = getResources().getDrawable(ResourcesUtils.IndicatorIcon.getRcsLoadingIcon());

                   ((HtcListItem2LineStampIcon) views.mListItem2LineStamp).setSecondaryTextCompoundDrawableWithIntrinicBounds(null,null,drawable, null);
                } else {
                   ((HtcListItem2LineStampIcon) views.mListItem2LineStamp).setSecondaryTextCompoundDrawableWithIntrinicBounds(null,null,null, null);
                }
            } else {
                ((HtcListItem2LineStampIcon) views.mListItem2LineStamp).setSecondaryTextCompoundDrawableWithIntrinicBounds(null,null,null, null);
            }
        }
    }

    /**
     * Puts the video icon after the stamp's primary text for video-feature rows that do not
     * already have a video icon before their time. All other rows get the stamp icon cleared.
     */
    protected void bind2StampPrimaryIcon(ListItemCache cache, boolean isVedioIconSet) {
        if (cache != null) {
            HtcListItem2LineStamp stampItem = cache.mListItem2LineStamp;
            if (stampItem != null) {
                TextView primaryTextView = stampItem.getPrimaryTextView();
                if (primaryTextView != null) {
                    if (!isVedioIconSet) {
                        int features = cache.mFeatures;
                        // Any row with the FEATURES_VIDEO bit set gets the icon, whatever other
                        // feature bits are set as well.
                        if ((features & CallLog.Calls.FEATURES_VIDEO) == CallLog.Calls.FEATURES_VIDEO) {
                            // The padding is applied only when resources are available, but the
                            // icon is set either way.
                            Resources r = getResources();
                            if (r != null) {
                                primaryTextView.setCompoundDrawablePadding(r.getDimensionPixelOffset(R.dimen.margin_xs));
                            }
                             primaryTextView.setVisibility(View.VISIBLE);
                             primaryTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, mDrawableVideoCall, null);
                        } else {
                            primaryTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        }
                    } else {
                        primaryTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }

                }
            }
        }
    }

}
