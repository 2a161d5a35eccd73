package com.htc.contacts.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import com.htc.contacts.cmcc_volte_rcs.HtcViewConCallListActivity;
import com.htc.contacts.fragment.base.BaseCarouselFragment;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DialUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactssub.R;
import com.htc.eab.sippresenceservice.service.IRCSCallback;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryCallback;
import com.htc.eab.sippresenceservice.service.ISipPresenceQueryService;
import com.htc.eab.sippresenceservice.service.RCSCapability;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarSearch;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.ListPopupWindow;
import java.util.ArrayList;
import java.util.HashMap;

public class BrowseCallHistoryFragment extends BaseListFragment implements View.OnCreateContextMenuListener {
    /**
     * This is static, so the value read from the presence service is shared by every instance and
     * outlives this fragment. It stays true until a connected service reports otherwise.
     */
    private static boolean mIsVideoCallProvisioned = true;

    private boolean mIsRTL = false;
    
    private ActionBarExt mActionBar;
    private ActionBarSearch mActionBarSearch;

    protected RecentCallsAdapter mCallsAdapter;

    private Intent mGoingDialIntent;
    private boolean mIsGoingDialOut;
    private boolean mIsGoingPressDial;

    private final int mAddContactTag = R.id.add_contact_tag;
    private final int mAddToGroupTag = R.id.add_to_group;
    private final int mShowGroupDetailTag = R.id.show_voice_party_detail_group;

    /**
     * These bound the date/time string cache used by the adapter. With a maximum of 550 and a step
     * of 50, trimming at the limit would take the cache back to 500 entries.
     */
    private final int DATE_TIME_CACHE_MAX_SIZE = 550;
    private final int DATE_TIME_CACHE_DIFF_SIZE = 50; 
    
    private String mCountryIso = null;
    private Handler mUiHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // call log entries loaded: cache their date/time strings
                case 8866:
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

    private boolean toAppendEmptyItemToListView = false;
    private Configuration mConfig;
    private ListPopupWindow mListPopupWindow;
    
    /**
     * The initial capacity of 250 only avoids early rehashing. Keys are call timestamps, and each
     * maps to that conference call's participants.
     */
    protected HashMap<Long, ArrayList<ConCallInfo>> mConCallInfoMap = new HashMap<Long, ArrayList<ConCallInfo>>(250);

    private ContentObserver mContactChangeObserver = null;
    private ContentObserver mCallLogChangeObserver = null;

    private boolean isIMEShown = false;

    BroadcastReceiver mHTCIMEReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            int height = intent.getIntExtra("SIP_HEIGHT", -1);
            // A missing extra defaults to -1, which counts as the keyboard being hidden.
            isIMEShown = height > 0;
        }
    };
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
            if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                updateTimeString();
                
                if(context != null)
                {
                    updateCountIso(context);
                }
                
                // The layout direction is read from mConfig as it stands. If mConfig is null, the
                // direction falls back to left-to-right.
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
    
	protected boolean mEnterEmergencyMode = false;
	BroadcastReceiver mIntentReceiverForEmergencyMode = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
        	final String action = intent.getAction();
        	if(action != null && action.equals("android.intent.action.EMERGENCY_CALLBACK_MODE_CHANGED")){
        		// A missing extra is treated as not being in emergency callback mode.
        		final boolean inECM = intent.getBooleanExtra("phoneinECMState", false) ;
        		if( inECM ){
        			mEnterEmergencyMode = true;
        		}else{
        			mEnterEmergencyMode = false;
        		}
        	}
        }
    };
    
    View.OnClickListener mAddContactListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is checked for type before the cast. Views without an AddContactTag do
            // nothing.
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

    View.OnClickListener mAddToGroupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	long date = -1;
            // A view tagged to add a group is handled first and returns. Only otherwise is the
            // group-detail tag checked, so a view carrying both tags only adds.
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

    private long tempAdapterCount = 0;


    protected View.OnClickListener mSearchCallLogListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Class<BaseCarouselFragment> c = BaseCarouselFragment.class;
            Fragment parent = getParentFragment();
            if (c.isInstance(parent)) {
                if (mActionBar == null) {
                    return;
                }
                // The first branch enters search mode only when the search container is hidden and
                // search mode is off. The second branch leaves search mode. Any other state leaves
                // things unchanged.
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
                    // In the smallest multi-window mode the action bar is switched by a helper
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

    protected View.OnClickListener mDropDownListener = new View.OnClickListener()
    {
        public void onClick(View parent)
        {
            // Guards against showing the popup again while it is already visible.
            if (mListPopupWindow != null && !mListPopupWindow.isShowing())
            {
                onShow();
                mListPopupWindow.setAnchorView(parent);
                mListPopupWindow.show();
            }
        }

    };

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
            // Invalidating each frame keeps rows in step with the delete animation. It is skipped
            // when the fragment is detached.
            if(isAdded() && mCallsAdapter != null)
            {
                mCallsAdapter.notifyDataSetInvalidated();
            }
        }
    };

    /**
     * Attached to a view under mAddContactTag so the click listener can add the row's name and
     * number to contacts. Either value may be null.
     */
    private static class AddContactTag{
        public AddContactTag(String nam, String num){
            name = nam;
            number = num;
        }
        public String name;
        public String number;
    }

	private ISipPresenceQueryService mService = null;
    /**
     * The delay is in milliseconds.
     */
    long queryDelayTime = 500;
    final String EXTRA_CAHCE_NUMBER = "cache_number";
    final String EXTRA_CAHCE_IMS_CALL_ADDRESS = "cache_ims_calladdress";

    private Handler mVolteHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // video call availability query timed out: dial the video call anyway
                case 4352: {
                    // Posted as a fallback while a video call availability query is pending. When
                    // no result arrives in time, the call goes out as a video call anyway.
                    Log.v("BrowseCallHistoryFragment", "MSG_VOLTE_AVAILABILITY_TIMEOUT mIsGoingDialOut? " + mIsGoingDialOut);
                    if (mIsGoingDialOut) {
                        break;
                    }
                    if (mVideoCallWaitingDialog!= null && mVideoCallWaitingDialog.isShowing()) {
                        mVideoCallWaitingDialog.dismiss();
                    }
                    Log.v("BrowseCallHistoryFragment", "timeout , dial video call");
                    if (mGoingDialIntent != null) {
                        Intent intent = new Intent(mGoingDialIntent);
                        intent.getStringExtra(EXTRA_CAHCE_IMS_CALL_ADDRESS);
                        ContactsUtils.appendExtraForVideoCallIntent(intent);
                        DialUtils.callDirectly(intent);
                        mIsGoingPressDial = false;
                        mIsGoingDialOut = true;
                        mGoingDialIntent = null;
                    }
                    break;
                }
                // video call not available for the callee
                case 4354: {
                    showVideoUnavailabileDialog((Intent) msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    };
	
    IRCSCallback mRCSCallback = new IRCSCallback.Stub() {
        @Override
        public void onQueryResult(boolean success, String phoneNumberOrSipUri,
                RCSCapability capabilities) throws RemoteException {
            if (capabilities == null) {
                Log.e("BrowseCallHistoryFragment", "volte RCS Query Result: Failure with Capability is NULL");
                return;
            }
            boolean video_call_availability = capabilities.isVideoCallCapable();
            Log.v("BrowseCallHistoryFragment", "volte RCS Query Result: " + success +
                " video_call_availability=" + video_call_availability);
            Log.v("BrowseCallHistoryFragment", "volte mIsGoingDialOut: " + mIsGoingDialOut + " => " + mGoingDialIntent);
            // A result that arrives after the timeout or an earlier result already dialed is
            // ignored. mIsGoingDialOut is what makes the two paths mutually exclusive.
            if (mIsGoingDialOut) {
                return;
            }
            // Cancels the pending timeout so it cannot dial a second time after this result has
            // been handled.
            mVolteHandler.removeMessages(4352);

            if (mVideoCallWaitingDialog!= null && mVideoCallWaitingDialog.isShowing()) {
                mVideoCallWaitingDialog.dismiss();
            }
            // The saved intent is copied so that the extras added for video do not change
            // mGoingDialIntent. The field is cleared below once the call is placed.
            Intent intent = new Intent(mGoingDialIntent);
            intent.getStringExtra(EXTRA_CAHCE_IMS_CALL_ADDRESS);
            if (video_call_availability) {
                ContactsUtils.appendExtraForVideoCallIntent(intent);
                Log.v("BrowseCallHistoryFragment", "volte start dialer activity via video call");
                DialUtils.callDirectly(intent);
                Log.v("BrowseCallHistoryFragment", "volte resultCallback: go video call: " + intent);
            } else {

                // Unavailability is shown through mVolteHandler rather than directly, because this
                // callback runs on a binder thread and the dialog must be shown on the handler's
                // thread.
                Message msg = mVolteHandler.obtainMessage(4354, mGoingDialIntent);
                mVolteHandler.sendMessage(msg);
            }
            // All three flags are reset together. Every later result or timeout then returns early
            // until a new dial sets them up again.
            mIsGoingPressDial = false;
            mIsGoingDialOut = true;
            mGoingDialIntent = null;
        }
    };
    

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
            // The same guard as in mRCSCallback. Whichever of the timeout, the RCS result or this
            // result comes first does the dialing, and the others return.
            if (mIsGoingDialOut) {
                return;
            }
            // Cancels the timeout so the video call is not dialed a second time.
            mVolteHandler.removeMessages(4352);
            if (mVideoCallWaitingDialog!= null && mVideoCallWaitingDialog.isShowing()) {
                mVideoCallWaitingDialog.dismiss();
            }

            // The saved intent is copied before the video extras are added, and the field is
            // nulled afterwards.
            Intent intent = new Intent(mGoingDialIntent);
            intent.getStringExtra(EXTRA_CAHCE_IMS_CALL_ADDRESS);

            if (video_call_availability) {
                ContactsUtils.appendExtraForVideoCallIntent(intent);
                Log.v("BrowseCallHistoryFragment", "volte start dialer activity via video call");
                DialUtils.callDirectly(intent);
                Log.v("BrowseCallHistoryFragment", "volte resultCallback: go video call: " + intent);
            } else {
                // Posted to the handler so the dialog is shown on the handler's thread, not on the
                // binder thread.
                Message msg = mVolteHandler.obtainMessage(4354, mGoingDialIntent);
                mVolteHandler.sendMessage(msg);
            }
            mIsGoingPressDial = false;
            mIsGoingDialOut = true;
            mGoingDialIntent = null;
			
		}

		@Override
		public void onCapabilityResult(int resultCode, String[] uris, String[] videoCapabilities,
				String[] audioCapabilities) {
		}
    };

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.d("BrowseCallHistoryFragment", "VoLTE, onServiceConnected, ComponentName: "
					+ name.getClassName());
			// The connection can complete after the fragment has detached or its activity is
			// finishing. In that case the service is unbound instead of being kept.
			Activity activity = getActivity();
			if (activity != null && !activity.isFinishing()) {

				// SipPresenceService
				mService = ISipPresenceQueryService.Stub
						.asInterface(service);
				try {
					// The expiry times and the provisioning flag are read once per connection. A
					// RemoteException leaves the earlier values in place, and
					// mIsVideoCallProvisioned starts out true.
					ContactsUtils.setVoLTEAvailabilityExpireTime(mService.getAvailabilityFetchExpireTime());
					ContactsUtils.setVoLTECapabilityExpireTime(mService.getCapabilityCacheExpireTime());
					mIsVideoCallProvisioned = mService.isVideoCallProvisioned();
				} catch (RemoteException e) {
					Log.d("BrowseCallHistoryFragment", "VoLTE, RemoteException while calling VoLTE service API",
							e);
				}
				
				// Binder callbacks do not run on the UI thread, so the resource reload is posted
				// to the UI thread.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						getCallLogRes();
					}


				});

				// This flag is only cleared here. No query is started in this callback.
				if (mVoLTE_send_query_after_service_connected) {
					Log.d("BrowseCallHistoryFragment",
							"VoLTE, mVolTE_send_query_after_service_connected is true, initial a background thread to start query... ");
					mVoLTE_send_query_after_service_connected = false;
				}
			} else {
				// Unbinds right away so a connection that is no longer needed does not keep the
				// service bound.
				mAppContext.unbindService(mConnection);
				Log.d("BrowseCallHistoryFragment", "VoLTE, onServiceConnected but activity is null, return.");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.d("BrowseCallHistoryFragment", "VoLTE, onServiceDisconnected");
			// Dropping the reference means later code sees the service as unavailable until it
			// reconnects.
			mService = null;
		}
	};
	
	HtcProgressDialog mVideoCallWaitingDialog = null;
	boolean mVoLTE_send_query_after_service_connected;
	
	private Boolean IsReplaceN11NumberName = null;
	private Boolean mEnableNumberNameforCellSouth = null;
	private Boolean mCustomizeNumberNameforACG = null;
	private Boolean mIsChina = null;
	private Boolean mIsATTNameIDEnable = null;
	private Boolean mIsSprintNameIDEnable = null;
	private Boolean mIsSupportImsVice = null;
	private Boolean mIsKDDI = null;
	private Boolean mhasWhitePackageNameID = null;
	private Boolean mIsSupportTouchPalForTagCallLog = null;
	private Boolean mIsVoLTEenable = null;
	private Boolean mIsCityIdInfoEnabled = null;
	private Boolean mIsCmccSku = null;
	private Boolean mIsChinaSense = null;
	private Boolean mIsSupportTouchPal = null;
}
