package com.htc.htcdialer;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.htc.contactslib.util.IMethodInvokeListener;
import com.htc.dialerservicelib.SimpleContactInfo;
import com.htc.htcdialer.app.EventDispatcher;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.PopupMenuUtils;
import com.htc.htcdialer.util.SettingsUtils;
import com.htc.htcdialer.util.ViewUtils;
import com.htc.htcdialer.volte.VoLteUtils;
import com.htc.htcdialer.widget.AccumulatorText;
import com.htc.htcdialer.widget.DialerQuickTips;
import com.htc.htcdialer.widget.PhoneNumberFormatter;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import java.util.ArrayList;

public class Dialer extends BaseSmartSearchList implements   View.OnClickListener,
                                                            View.OnLongClickListener, 
                                                            View.OnTouchListener, 
                                                            View.OnKeyListener, 
                                                            TextWatcher,
                                                            EventDispatcher.Listener,
                                                            IMethodInvokeListener,
                                                            DialerService.wfcStateListener,
                                                            PopupMenuUtils.PopUpMenuMethod {
    
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    private static final BitmapFactory.Options mOptions = new BitmapFactory.Options();

    static {
        if (mOptions == null) {
            mOptions.inTempStorage = new byte[32*1024];
            mOptions.inDither = false;
            mOptions.inScaled = false;
            mOptions.inPurgeable = false;
            mOptions.inPreferQualityOverSpeed = false;
        }
    }

    public static int mPhoneType = 0;
    private static int addressStatus = 0;
    private static final boolean FEATURE_ENHANCED_PLUS_CODE_DIALING = DialerWrapCustomizationManager.isKDDISku();

    private boolean mBgRemoved;
    private CdmaE911Receiver mCdmaE911Receiver;
    private CdmaPhoneStateReceiver mCdmaStateReceiver;
    private AccumulatorText mDigits;
    private boolean mEventListened;
    private String mVideoCallQueryNum;
    private HtcAlertDialog otaDialog;

    private final boolean mEnableVoiceInputAndSpeedDial = true;
    private int mPhoneState = 0;
    private boolean mOnResumed = false; 
    private boolean mOnResumeBroadcasted = false;
    private boolean isHomeDialingInstructionsAlreadyShown = false;
    private String IS_ESURFING_INFO_SHOWN = "HomeDialingInstructionsAlreadyShown";
    private boolean mIsWifiCallingOn = false;

    private boolean misHandlingMultipleStartKey   = false;
    private long mClosedDialerTime = 0L;
    private int mQueryState = 0;
    private View mFooterView = null;
    private final int DURATION_KEYPAD_ANIMATION = 150;
    private int mPosOfUserSelect = -1;
    private boolean mKeypadLocked = true;
    boolean mIsEditMode = false;
    private boolean mNeedClearText = false;
    private boolean mFirstCallKeyDown = false;
    private boolean mIsListExpanded = true;
    private boolean isHandWritePadShow = false;
    private Object mIpDialObserverLock = new Object();
    private boolean mIpDialDirty = false;
    private Configuration mCurConfig = new Configuration();
    private boolean mHomeDigitSearch = false;
    private boolean mIsScreenOn = true;
    private boolean mHideNumber = false;

    private class BarTapReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && TextUtils.equals("com.htc.intent.action.STATUS_BAR_TAP_EVENT", intent.getAction())) {
                if (DEBUG) Log.d("HtcDialer", "Recevie tap BAR_TAP_ACTION intent");
                moveListViewToTop();
            }
        }
    }

    private ViewGroup actionBarContainer = null;

    private boolean mIsAutomotiveDialer = false;

    private Bundle mIntentExtra = new Bundle();
    private boolean mIsPausing = false;
    private boolean mLastTaskBarRightState = true;
    private boolean mLowSignal = false;
    private boolean mImsOn = false;

    private Handler mNonUIHandler = null;
    protected Looper mNonUILooper = null;

    private boolean mWFCLowSignal = false;
    private boolean mWFCOn = false;

    private boolean mIsHandleMmiCmdFromIntent = false;
    
    private boolean mIsStrtHome = true;

    private boolean mIpDialInContextMenu = false;
    private ArrayList<String> mIpDialListBySim1 = new ArrayList<String>();
    private ArrayList<String> mIpDialListBySim2 = new ArrayList<String>();
    private boolean mIsSupportIpDialBySim1 = false;
    private boolean mIsSupportIpDialBySim2 = false;
    private boolean mFromCallButton = false;

    private boolean mIsHTCReceiverRegistering = false;
    
    private final BroadcastReceiver mStateReceiver =
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                boolean airplaneModeOn = false;
                
                int val = Settings.Global.getInt(mContext.getContentResolver(),
                        Settings.Global.AIRPLANE_MODE_ON, 0);
                if(val == 1) {
                    airplaneModeOn = true;
                }
                
                if ("android.intent.action.SIM_STATE_CHANGED".equals(action)) {
                    if(airplaneModeOn) {
                        return;
                    }
                    String simstate = intent.getStringExtra("ss");
                    int phoneType = intent.getIntExtra("phone_type", 0);
                    int phoneType1 = DualModeUtil.getPhoneTypeBySlot(DualModeUtil.SLOT_TYPE_CARD_1);
                    int phoneType2 = DualModeUtil.getPhoneTypeBySlot(DualModeUtil.SLOT_TYPE_CARD_2);
                    if("ICC_HOT_SWAP_ABSENT".equals(simstate)) {
                        Log.d("HtcDialer", "StateReceiver(): INTENT_VALUE_ICC_HOT_SWAP_ABSENT update barText phoneType="+phoneType);
                        if(phoneType == phoneType1) {
                            getDMDSCallButtonStruct(true, mSlot2Absent);
                        } else if(phoneType == phoneType2) {
                            getDMDSCallButtonStruct(mSlot1Absent, true);
                        }
                        
                        SettingsUtils.System.putBoolean(context.getContentResolver(),
                                "home_dialing_pref", 
                                false);
                        
                    } else if("ICC_HOT_SWAP_INSERTED".equals(simstate)) {
                        Log.d("HtcDialer", "StateReceiver(): INTENT_VALUE_ICC_HOT_SWAP_INSERTED phoneType="+phoneType);
                    } else if ("ABSENT".equals(simstate)) {
                        Log.d("HtcDialer", "StateReceiver(): ICC_ABSENT phoneType="+phoneType);
                    } else if ("LOADED".equals(simstate)) {                      
                        Log.d("HtcDialer", "StateReceiver(): ICC_LOADED update barText phoneType="+phoneType);
                        if(phoneType == phoneType1) {
                            getDMDSCallButtonStruct(false, mSlot2Absent);
                        } else if(phoneType == phoneType2) {
                            getDMDSCallButtonStruct(mSlot1Absent, false);
                        }
                        mPhoneType = DualModeUtil.getPhoneTypeBySlot(DualModeUtil.SLOT_TYPE_CARD_1);
                    }
                } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
                    boolean enabled = intent.getBooleanExtra("state", false);
                    if (enabled) {
                        Log.d("HtcDialer", "StateReceiver(): AIRPLANE MODE on!!");
                        getDMDSCallButtonStruct(true, true);
                    } else {
                        Log.d("HtcDialer", "StateReceiver(): AIRPLANE MODE off!!");
                    }
                }
            }
        };

    private boolean mSlot1Absent = false;
    private boolean mSlot2Absent = false;
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) return;
            switch (msg.what) {
            case 19:
                setSearchMode(1);
                switchDigitsMode(0);
                break;
            case 2:
                addVoiceMailNumberPanel();
                break;
            case 4:
                break;
            case 3:
                dontAddVoiceMailNumber();
                break;
            case 5:
                switchDigitsMode(0);
                break;
            case 100: {
                // Call the given number, or voicemail when there is none
                String number = (String) msg.obj;
                if (!TextUtils.isEmpty(number)) {
                    placeCall(number);
                } else {
                    callVoicemail();
                }
                break;
            }
            case 6:
                if(otaDialog != null) {
                    if(otaDialog.isShowing()) {
                        otaDialog.dismiss();
                        otaDialog = null;
                        onDestroyView();
                    }
                }
                break;
            case 22:
                Log.d("Dialer", "VoLTE MSG_QUERY_VIDEO_CAPABILITY");
                if (TextUtils.equals(mVideoCallQueryNum,
                                               (String)msg.obj)) {
                    handleVideoAvailabilityResult(msg.arg1);
                }
                mVideoCallQueryNum = null;
                break;
            case 23: {
                // Long press on a digit key: speed dial, else fall back to the speed code
                boolean initiateLongPress = (msg.arg1 > 0);
                boolean doneSpeedDial = doSpeedDial(msg.arg2);
                    if(initiateLongPress && !doneSpeedDial) {
                         switch(msg.arg2) {
                            case 2:
                                triggerSpeedDialOrNot(2, 2 + KeyEvent.KEYCODE_0 , "2:");
                                break;
                            case 3:
                                triggerSpeedDialOrNot(3, 3 + KeyEvent.KEYCODE_0 , "3:");
                                break;
                            case 4:
                                triggerSpeedDialOrNot(4, 4 + KeyEvent.KEYCODE_0 , "4:");
                                break;

                           case 5:
                                triggerSpeedDialOrNot(5, 5 + KeyEvent.KEYCODE_0 , "5:");
                                break;
                            case 6:
                                triggerSpeedDialOrNot(6, 6 + KeyEvent.KEYCODE_0 , "6:");
                                break;

                            case 7:
                                triggerSpeedDialOrNot(7, 7 + KeyEvent.KEYCODE_0 , "7:");
                                break;
                            case 8:
                                triggerSpeedDialOrNot(8, 8 + KeyEvent.KEYCODE_0 , "8:");
                                break;

                            case 9:
                                triggerSpeedDialOrNot(9, 9 + KeyEvent.KEYCODE_0 , "9:");
                                break;
                        }
                    }
                    break;
            }

            case 21: {
                 String countryIso = PhoneNumberFormatter.getCurrentCountryIso(getBaseContext());
                 updatetDefaultCountryISO(countryIso);
            }
                 break;

            case 50:
                    updateContactDetailPhotoView(ViewUtils.isNavigationBarVisible(getActivity()));
                break;

            case 7:
                getWindow().setBackgroundDrawable(null);
                mBgRemoved = true;
                break;

            case 1:
                int pos = mPosOfUserSelect;
                if(mPosOfUserSelect == -1) {
                    pos = 0;
                }
                if (pos > -1) {
                    getListView().setSelectionFromTop(pos, getFirstContactObjectPosition());
                    getListView().forceLayout();
                }
                break;

            case 20:
                updateDrivingModeUI();
                break;

            case 18:
                if(!mHandler.hasMessages(18)){
                    View viewParent = (View)msg.obj;
                    viewParent.getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case 13:
                handleHomeDigit(msg.obj, msg.arg1, msg.arg2);
                break;
            case 16:
                Log.d("Dialer", "prelaunch receive MSG_NOTIFY_LOCKSCREEN");
                Intent intentRoot = new Intent("com.htc.dialerlauncher.PRELAUNCH_READY");
                sendBroadcast(intentRoot);
                break;

            case 40:
                Log.d("HtcDialer", "VoLTE MSG_INPUT_TIMER_FOR_QUERY via handleAvailabilityQeuryForATT");
                if (mDigits != null && mDigits.getText() != null) {
                    queryVideoAvailability(mDigits.getText().toString());
                }
                break;

            case 17:
                int val = Settings.Global.getInt(mContext.getContentResolver(),
                        Settings.Global.AIRPLANE_MODE_ON, 0);
                if(val != 1) {
                    if(msg.arg2 == 2) {
                        // After receive call state changed is idle, update barText
                        Log.d("HtcDialer", "StateReceiver(): handleMessage call state idle");
                        getDMDSCallButtonStruct();
                    } else if(msg.arg2 == 1) {
                        int state = ((ServiceState)msg.obj).getState();
                        Log.d("HtcDialer", "StateReceiver(): handleMessage service state="
                                +state+" slot type="+msg.arg1);
                        if(state == ServiceState.STATE_IN_SERVICE) {
                            if(msg.arg1 == DualModeUtil.SLOT_TYPE_CARD_1) {
                                if((mCdmaE911Receiver != null && mCdmaE911Receiver.isEmergencyMode())
                                        || (mCdmaStateReceiver != null && mCdmaStateReceiver.isPowerSaveMode)) {
                                    mSlot1Absent = true;
                                    
                                } else {
                                    mSlot1Absent = false;
                                }
                            } else if(msg.arg1 == DualModeUtil.SLOT_TYPE_CARD_2) {
                                mSlot2Absent = false;
                            }
                            
                            updateDMDSCallButton(mSlot1Absent, mSlot2Absent);
                        } else if(ServiceState.STATE_OUT_OF_SERVICE == state) {
                            getDMDSCallButtonStruct();
                        }
                    }
                }
                break;

            default:
                boolean cdmaMessageHandleFlag = false;
                cdmaMessageHandleFlag = handleCdmaMessage(msg);
                if (DEBUG) {
                    if (!cdmaMessageHandleFlag)
                        Log.d("HtcDialer", "unknown message : "+msg.what);
                }
                break;
            }
        }
    };

    private Runnable resetMultipleStarKeyFlag = new Runnable() {
        @Override
        public void run() {
            misHandlingMultipleStartKey = false;
        }
    };

    private DialerQuickTips mQuickTips = null;
    private BarTapReceiver mBarTapReceiver = null;
    private int mDtmfToneType = 0;
    private final int MORE_BUTTON_BOUNDS = 99;
    private final int DIVIDER_COUNT = 3;
    SpannableStringBuilder moreString = new SpannableStringBuilder();
    private boolean mFormatting = false;

    private HtcCdmaPhoneNumberFormatting mPhoneNumberFormatting = null;
    
    private Dialog mConfirmBlacklistDlg = null;
    private boolean[] oneModemCallButtonResult = new boolean[2];

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.d("HtcDialer", "onCallStateChanged, call updateCallState(), state= " + state);
            synchronized (this) {
                mPhoneState = state;
            }
            if (mPhoneState == 0 && DualModeUtil.isDualModeProject()) {
                getDMDSCallButtonStruct();
            }
        }

        public void onCallStateChangedExt(int state, String incomingNumber, int phoneType) {
        }
    };

    Handler mSmartNetworkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 100:
                Log.d("HtcDialer", "EVENT_ON_PAUSED_MESSAGE");
                broadcastDialerStatus();
                break;
            case 101:
                Log.d("HtcDialer", "EVENT_ON_CALL_IDLE_MESSAGE");
                broadcastDialerStatus();
                break;
            default:
                break;
            }
        }
    };

    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                Log.d("HtcDialer", "mMainHandler.handleMessage: UI_MSG_INIT mWFCOn: " + mWFCOn);
                updateWFCCallIcon(mWFCOn);
                break;
            default:
                Log.w("HtcDialer", "mMainHandler.handleMessage: no support message msg.what: " + msg.what);
                break;
            }
        }
    };

    View.OnLayoutChangeListener mDialerLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right,
                int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (mIsForegroundFragment) {
                showQuickTips();
            }
        }
    };

    @Override
    public void onMethodInvoke(String event, Object... args) {
        if ("onParentStart".equals(event)) {
            restoreListAdapter();
        } else if ("onParentStop".equals(event)){
            setEmptyListAdapter();
        }
    }
    
    /** 
     * Handle wfcStateListener callback event
     *
     */
    @Override
    public void onWFCStateChanged(){
        updateBarText(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity != null && activity instanceof EventDispatcher) {
            EventDispatcher dispatcher = (EventDispatcher) activity;
            mEventListened = dispatcher.registerEvent(this);
        }
    }

    private static BitmapFactory.Options getBitmapOptions(Bitmap bitmap) {
        return null;
    }

    private void registerHTCReceiver() {
        if (mStateReceiver != null && !mIsHTCReceiverRegistering) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SIM_STATE_CHANGED");
            filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            packageContext.registerReceiver(mStateReceiver, filter);
            mIsHTCReceiverRegistering = true;
        }
    }
    
    private void unregisterHTCReceiver() {
        if (mStateReceiver != null && mIsHTCReceiverRegistering) {
            packageContext.unregisterReceiver(mStateReceiver);
            mIsHTCReceiverRegistering = false;
        }
    }

    private void placeCallOrEditNumberBeforeCall(SimpleContactInfo info, String cname, boolean iscalllog) {
        placeCallOrEditNumberBeforeCall(info, cname, iscalllog, false);
    }

    private void placeCallOrEditNumberBeforeCall(SimpleContactInfo info, String cname, boolean iscalllog, boolean isVideoCall) {
        if(info != null) {
            if (VoLteUtils.supportVoLteVideo()) {
                editNumberBeforeCall(info.number, isVideoCall);
                return;
            }

            int moType = DualModeUtil.moTypeFor2Slots(mSlot1Absent ,mSlot2Absent, this.getBaseContext());

            // Only one usable slot: call directly, otherwise let the user edit/choose first
            if(moType == 0) {
                placeCall(info, cname, iscalllog);
            } else {
                editNumberBeforeCall(info.number);
            }
        } else {
            Log.w("HtcDialer", "handleDialOutForDS: error infor is null");
        }
    }

    private boolean isPlayShortTone() {
        return mDtmfToneType == 0;
    }

    public int getDimension(int resid){
        int Dimesnion = (int)getDialerResources().getDimension(resid);
        return Dimesnion;
    }

    public EditText getDigitsEditText(){
        return mDigits;
    }
}
