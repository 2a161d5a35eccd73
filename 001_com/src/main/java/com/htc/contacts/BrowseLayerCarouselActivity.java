/*
 * Hosts the main browse screen: it keeps one BrowseLayerCarouselFragment in the container, passes
 * new intents and focus changes to it, and hides the task instead of closing it unless a real
 * finish is requested. Outside extra-low-memory builds, call-state changes and resume/pause both
 * reach broadcastDialerStatus through mHandler. That method sends a "com.htc.android.DialerStatus"
 * broadcast with a Focus flag, once on gaining focus and once on losing it, only while the phone
 * is idle. A UI change finishes the activity and starts it again on the tab that was showing.
 */
package com.htc.contacts;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.htc.contacts.app.BaseMainActivity;
import com.htc.contacts.fragment.BrowseLayerCarouselFragment;
import com.htc.contacts.permissions.RequestChinaPermissionActivity;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.RCSeUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.lib1.autotest.middleware.CoworkInterfaceListener;

import java.util.HashMap;

public class BrowseLayerCarouselActivity extends BaseMainActivity {
    private static final String TAG = "BrowseLayerCarouselActivity";
    /**
     * Message codes for mHandler; both end in broadcastDialerStatus, the pause one 1200 ms after
     * onPause and the idle one 1000 ms after the call goes idle.
     */
    private static final int EVENT_ON_PAUSED_MESSAGE = 100;
    private static final int EVENT_ON_CALL_IDLE_MESSAGE = 101;

    // dialer state
    private int mPhoneState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * mOnResumed is true between onResume and onPause; mOnResumeBroadcasted records that a
     * Focus=true broadcast went out, so Focus=false is sent only after a Focus=true and the two
     * alternate.
     */
    private boolean mOnResumed = false,
            mOnResumeBroadcasted = false;
    /**
     * Set once in onCreate; when true, the phone listener, the handler messages and the
     * dialer-status broadcasts are all skipped.
     */
    private boolean mIsExtraLowMemoryProject;

    /**
     * Read by finish(): only when true does the activity really finish, otherwise its task is
     * moved to the back.
     */
    protected boolean realFinish = false;
    /**
     * Per-id flags, created on first set with initial capacity 10.
     */
    private HashMap<Integer, Boolean> mCarouselsState;
    /**
     * Refreshed from the fragment manager in onNewIntent and onWindowFocusChanged, so it can be
     * null before the first of these runs.
     */
    protected BrowseLayerCarouselFragment mBrowseLayerCarouselFragment = null;

    /**
     * Launch intent kept for the restart in handleHtcUIChanged when no tab-based intent can be
     * built.
     */
    private Intent intentOnCreate = null;

    private CoworkInterfaceListener mCoworkListener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	intentOnCreate = getIntent();
        super.onCreate(savedInstanceState);

        if (DEBUG) {
            Log.d(TAG, "onCreate:" + getIntent());
        }
        if (DEBUG) {
            Log.d(TAG, "onCreate:" + this);
        }

        // Shows the in-call screen if launched from the launcher during a call; setup continues either way
        isIntentForCallStatus(intentOnCreate);
        // Adds the fragment only if the container is empty, so a recreated activity keeps its
        // restored fragment.
        jumpToDefaultPanel();
        setNeedIpDialItems(true);

        mIsExtraLowMemoryProject = FeatureUtil.isExtraLowMemoryProject();
        // onDestroy unregisters under the same condition, so registration and removal stay paired.
        if(!mIsExtraLowMemoryProject) {
            registerPhoneStateListener();
        }
        InitCoworkInterfaceListener();
        // On TouchPal builds, either opens the permission request screen or, once permission is
        // granted, has PeopleApp copy and set up TouchPal; with no PeopleApp instance nothing
        // happens.
        if(FeatureUtil.isSupportTouchPal()) {
        	PeopleApp peopleApp = PeopleApp.getInstance();
        	if(peopleApp != null) {
        		if(!PeopleApp.isTouchPalPermissionGrant(this)) {
	            	RequestChinaPermissionActivity.startPermissionActivity(this);
	            } else {
	            	peopleApp.copyAndInitTouchPal();
	            }
        	}
        }
    }
    @Override
    public void onNewIntent(Intent newIntent) {
        if (DEBUG) {
            Log.d(TAG, "onNewIntent:" + newIntent);
        }
        // setIntent comes first so later getIntent calls, such as the log in jumpToDefaultPanel,
        // see the new intent.
        setIntent(newIntent);
        isIntentForCallStatus(newIntent);
        FragmentManager fm = getFragmentManager();
        mBrowseLayerCarouselFragment = (BrowseLayerCarouselFragment) fm.findFragmentById(id);
        // An existing fragment handles the new intent itself; otherwise a fresh fragment is added.
        if (mBrowseLayerCarouselFragment != null) {
            mBrowseLayerCarouselFragment.onNewIntent(newIntent);
        }else {
            jumpToDefaultPanel();
        }
    }
    /**
     * Returns true if the activity is already finishing or has just sent the user to the in-call
     * screen, false if no call is in use or the intent isn't a launcher intent for
     * DialerTabActivity. Example: a launcher tap on the dialer during a call calls
     * showInCallScreen(false), then finish() and returns true; finish() goes through the override
     * below, so unless realFinish is set the task is moved back rather than destroyed.
     */
    private boolean isIntentForCallStatus(Intent intent){
        if(isFinishing()){
            return true;
        }
        if (!ContactsUtils.phoneIsInUse(this)) {
            return false;
        }
        boolean triggerFromLauncher = false;
        boolean isDialerComponent = false;
        if(null != intent) {
            triggerFromLauncher = intent.hasCategory(Intent.CATEGORY_LAUNCHER);

            if(null != intent.getComponent()) {
                isDialerComponent="com.htc.contacts.DialerTabActivity".equals(intent.getComponent().getClassName());
            }
        }
        Log.d(TAG,"triggerFromLauncher:" + triggerFromLauncher + " isDialerComponent:" +isDialerComponent);
        // Both must hold: a launcher intent for another component, or a non-launcher intent for
        // the dialer, leaves this screen showing.
        if (triggerFromLauncher && isDialerComponent) {
            // A failure of the telecom call is only logged; the activity still finishes.
            try {
                ((TelecomManager)this.getSystemService(Context.TELECOM_SERVICE)).showInCallScreen(false);
            } catch (Exception e) {
                Log.w(TAG + "  hone.showCallScreenWithDialpad() failed", e.toString(), e);
            }
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mIsExtraLowMemoryProject) {
            mOnResumed = true;
            // Drops a pending pause message, so a pause and resume within 1200 ms send nothing:
            // mOnResumeBroadcasted is still true, so broadcastDialerStatus finds no case to send.
            mHandler.removeMessages(EVENT_ON_PAUSED_MESSAGE);
            broadcastDialerStatus();
        }
        if (mCoworkListener != null) {
            mCoworkListener.start();
        }
    }

    @Override
    protected void handleHtcUIChanged() {
        if (DEBUG) {
            Log.d(TAG, "handleHtcUIChanged htc UI change");
        }

        final Window window = getWindow();
        if (window != null) {
            final View decorView = window.getDecorView();
            if (decorView != null) {
                decorView.postOnAnimation(new Runnable() {
                    @Override
                    public void run() {
                        if (DEBUG) {
                            Log.d(TAG, "handleHtcUIChanged htc UI change run REAL finish() and start activity");
                        }
                        // realFinish has to be set before finish() so the override really finishes
                        // instead of moving the task back.
                        realFinish = true;
                        finish();
                        Intent reIntent = null;
                        // Builds an ACTION_MAIN intent for this same class with the current tab in
                        // the HTC_TAB extra, while the dialer tab targets DialerTabActivity
                        // instead; an unknown tag gets no extra, and a null fragment or empty tag
                        // leaves reIntent null.
                        if (mBrowseLayerCarouselFragment != null) {
                            final String currentTabTag = mBrowseLayerCarouselFragment.getCurrentTabTag();
                            if (DEBUG) {
                                Log.d(TAG, "handleHtcUIChanged htc UI change currentTabTag: " + currentTabTag);
                            }
                            if (!TextUtils.isEmpty(currentTabTag)) {
                                reIntent = new Intent(Intent.ACTION_MAIN);
                                reIntent.setClassName( getApplication(), BrowseLayerCarouselActivity.this.getClass().getName());
                                if (TextUtils.equals(currentTabTag, "PEOPLE_CALL_HISTORY")) {
                                    reIntent.putExtra("HTC_TAB", "PEOPLE_CALL_HISTORY");
                                } else if (TextUtils.equals(currentTabTag, "PEOPLE_FAVORITES_GROUP")) {
                                    reIntent.putExtra("HTC_TAB", "PEOPLE_FAVORITES_GROUP");
                                } else if (TextUtils.equals(currentTabTag, "PEOPLE_GROUP")) {
                                    reIntent.putExtra("HTC_TAB", "PEOPLE_GROUP");
                                } else if (TextUtils.equals(currentTabTag, "PEOPLE_ALL_PEOPLE")) {
                                    // all-people tab needs no extra
                                } else if (TextUtils.equals(currentTabTag, "PEOPLE_DIALER")) {
                                    reIntent.setClassName( getApplication(),  "com.htc.contacts.DialerTabActivity");
                                }
                            }
                        }
                        try {
                        	// The theme cache is cleared before the relaunch; any exception from
                        	// clearing or starting is logged and swallowed.
                        	ResourcesUtils.cleanThemeCache();
                            if (reIntent != null) {
                                startActivity(reIntent);
                            } else {
                                if (DEBUG) {
                                    Log.d(TAG, "handleHtcUIChanged htc UI change intentOnCreate: " + intentOnCreate);
                                }
                                if (intentOnCreate != null) {
                                    startActivity(intentOnCreate);
                                }
                            }
                        } catch (Exception e) {
                            Log.w(TAG, "handleHtcUIChanged Exception", e);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!mIsExtraLowMemoryProject) {
			Log.d(TAG, "BrowseLayerCarouselActivity:onPause");
			mOnResumed = false;
            // The Focus=false broadcast waits 1200 ms so that a quick onResume can cancel it.
            mHandler.sendEmptyMessageDelayed(EVENT_ON_PAUSED_MESSAGE, 1200);
        }
        if (mCoworkListener != null) {
            mCoworkListener.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
            // RCSe is released only when its service status reports true.
            if (RCSeUtils.getRCSServiceStatus() )
                RCSeUtils.releaseRCSeUtils();
        if(!mIsExtraLowMemoryProject) {
            unRegisterPhoneStateListener();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The fragment is looked up and told about the focus change before the base class is.
        FragmentManager fm = getFragmentManager();
        mBrowseLayerCarouselFragment = (BrowseLayerCarouselFragment) fm.findFragmentById(id);
        if (mBrowseLayerCarouselFragment != null) {
            mBrowseLayerCarouselFragment.onWindowFocusChanged(hasFocus);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * When the container id holds no fragment, adds a new one tagged TAG; setContentView then runs
     * every time, including on the onNewIntent path.
     */
    protected void jumpToDefaultPanel() {
        if (DEBUG) {
            Log.d(TAG, "jumpToDefaultPanel:" + getIntent());
        }
        FragmentManager fm = getFragmentManager();
        final BrowseLayerCarouselFragment pagerFragment =
                (BrowseLayerCarouselFragment) fm.findFragmentById(id);
        if (pagerFragment == null) {
            FragmentTransaction tx = fm.beginTransaction();
            int containerId;
            BrowseLayerCarouselFragment newFragment;
            containerId = id;
            newFragment = new BrowseLayerCarouselFragment();
            tx.add(containerId, newFragment, TAG);
            tx.commit();
        }

        setContentView(mContentView);
    }

    @Override
    public boolean isActionBarHideIfSupport() {
        return true;
    }

    @Override
    public void finish() {
        if (realFinish) {
            super.finish();
        } else {
            moveTaskToBack(true);
        }
    }

    /**
     * Stores one flag per id and overwrites any earlier value.
     */
    public void setCarouselState(final int id, boolean state) {
        if(mCarouselsState == null) {
            mCarouselsState = new HashMap<Integer, Boolean>(10);
        }
        mCarouselsState.put(id, state);
    }
    /**
     * Returns false for an id that was never set, and before any set call.
     */
    public boolean getCarouselState(final int id) {
        return mCarouselsState != null && mCarouselsState.containsKey(id)
                   ? mCarouselsState.get(id).booleanValue() : false;
    }

    private void registerPhoneStateListener(){
        TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    private void unRegisterPhoneStateListener(){
        TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (DEBUG) {
                Log.d(TAG,"onCallStateChanged, call updateCallState(), state= " + state);
            }
            synchronized (this) {
                mPhoneState = state;
            }
            if (mPhoneState == TelephonyManager.CALL_STATE_IDLE) {
                mHandler.sendEmptyMessageDelayed(EVENT_ON_CALL_IDLE_MESSAGE, 1000);
            } else {
                mHandler.removeMessages(EVENT_ON_PAUSED_MESSAGE);
                mHandler.removeMessages(EVENT_ON_CALL_IDLE_MESSAGE);
            }
        }
    };

    /**
     * Decides from mOnResumed, mPhoneState and mOnResumeBroadcasted. Example: resumed, idle,
     * nothing sent yet and screen on sends Focus=true and sets the flag; later, paused and idle
     * with the flag set sends Focus=false and clears it. With the screen off the Focus=true send
     * is skipped and tried again on the next call; every other combination sends nothing.
     */
    private void broadcastDialerStatus() {
        if(!mIsExtraLowMemoryProject) {
            Intent intent = new Intent("com.htc.android.DialerStatus");
            if (mOnResumed) {
                intent.putExtra("Focus", true);
            } else {
                intent.putExtra("Focus", false);
            }
            if (mOnResumed && mPhoneState == TelephonyManager.CALL_STATE_IDLE && !mOnResumeBroadcasted) {
                // Treated as on when PowerManager is unavailable.
                boolean isScreenOn = true;
                //Get screen state
                final PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
                if(null != pm) {
                    isScreenOn = pm.isScreenOn();
                    if (DEBUG) Log.d(TAG, "isScreenOn = " + isScreenOn);
                }
                if(isScreenOn) {
                    sendBroadcast(intent);
                    if (DEBUG) {
                        Log.d(TAG, "intent onResume Broadcast");
                    }
                    mOnResumeBroadcasted = true;
                }
            } else if (!mOnResumed && mPhoneState == TelephonyManager.CALL_STATE_IDLE &&  mOnResumeBroadcasted) {
                sendBroadcast(intent);
                Log.d(TAG, "intent onPause Broadcast");
                mOnResumeBroadcasted = false;
            }
        }
    }

    /**
     * Both messages just rerun broadcastDialerStatus, which reads the state as it is when the
     * message runs, not when it was sent.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_ON_PAUSED_MESSAGE:
                    if (DEBUG) {
                        Log.d(TAG, "EVENT_ON_PAUSED_MESSAGE");
                    }
                    broadcastDialerStatus();
                    break;
                case EVENT_ON_CALL_IDLE_MESSAGE:
                    if (DEBUG) {
                        Log.d(TAG, "EVENT_ON_CALL_IDLE_MESSAGE");
                    }
                    broadcastDialerStatus();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Can return null or an older reference, since the field is only updated in onNewIntent and
     * onWindowFocusChanged.
     */
    public BrowseLayerCarouselFragment getBrowseLayerCarouselFragment() {
        return mBrowseLayerCarouselFragment;
    }

    /**
     * Started here and again in each onResume, and stopped in onPause.
     */
    private void InitCoworkInterfaceListener() {
        mCoworkListener = new CoworkInterfaceListener(this);
        mCoworkListener.start();
    }
}
