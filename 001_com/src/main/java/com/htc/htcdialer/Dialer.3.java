package com.htc.htcdialer;
import android.app.ActionBar;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltedex.smartinput.smartdialer.sdk.CTSmartDialerSDK;
import com.htc.contactslib.util.IMethodInvokeListener;
import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.htcdialer.app.EventDispatcher;
import com.htc.htcdialer.assist.IDialerListAdapter;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.search.SearchModule;
import com.htc.htcdialer.util.ActionBarUtils;
import com.htc.htcdialer.util.ActivityUtil;
import com.htc.htcdialer.util.AndroidUndocumentedAPIs;
import com.htc.htcdialer.util.ConfigUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.util.HWRUtils;
import com.htc.htcdialer.util.PopupMenuUtils;
import com.htc.htcdialer.util.TipsToPrism;
import com.htc.htcdialer.volte.VoLteUtils;
import com.htc.htcdialer.widget.AccumulatorText;
import com.htc.htcdialer.widget.ButtonGroup;
import com.htc.htcdialer.widget.ContactDetailPhotoView;
import com.htc.htcdialer.widget.ThemeActivity;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.HtcListView;
import java.util.Date;

public class Dialer extends BaseSmartSearchList
implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, android.view.View.OnKeyListener,
TextWatcher, EventDispatcher.Listener, IMethodInvokeListener, DialerService.wfcStateListener, PopupMenuUtils.PopUpMenuMethod {

    public static boolean mIsQwertyPad = false;

    public static int mPreferredSlot = DualModeUtil.SLOT_TYPE_CARD_1;

    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    private static boolean SMART_DIALER_SDK_INIT = false;

    private class MemoryControlReceiver extends BroadcastReceiver {

        public static final String ACTION_MEMORY_RELEASE_BY_MEMORY_LOW = "com.htc.intent.htccontacts.NOTIFY_MEMORY_LOW";
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DialerApp.LOGGABLE) Log.d("HtcDialer", "MemoryControlReceiver()...");
            // Photos are released only when the dialer is not resumed and its window lacks focus,
            // so a visible list never loses its images.
            if(mContactDetailAdapter != null && getActivity() != null
                    && !getActivity().hasWindowFocus() && !isResumed()){
                mContactDetailAdapter.releasePhoto();
            }
        }
    }
    private MemoryControlReceiver mMemoryControlReceiver;

    class ExtraInfoForSelectedPhoneIntent {
        boolean bHasPhoto;
        String sId;
        String sName;
        String sNumber;
        int sNumberType;

        /**
         * Resets every field so no stale contact data carries over to the next selected-number
         * intent.
         */
        public void clean() {
            sNumber = null;
            sName = null;
            sId = null;
            bHasPhoto = false;
            sNumberType = 0;
        }
    }

    private QueryHandler mQueryHandler;

    /**
     * The digits containing the numbers we're dialing to.
     */
    private AccumulatorText mDigits;
    private TextView mCdmaE911ModeHint;
    private TextView mCdmaE911ModeHint1;
    private TextView mCdmaPowerSaveModeHint;
    private TextView mCdmaPowerSaveModeHint1;
    private ViewGroup mDialpad;
    private ButtonGroup mTaskBar;
    private GestureDetector mShowKeypadGestureDetector;
    ActionBarUtils mActionBarUtil;

    private float mItemScrollThread;
    private float mSwitchNumberThreshold;
    private boolean mIsExtraLowMemoryProject;
    private boolean mDisplayPeriod;
    private ExtraInfoForSelectedPhoneIntent mExtraInfoForSelectedPhoneIntent;
    private KeyguardManager mKeyguardManager;
    private boolean mOnResumed;
    private long mClosedDialerTime;
    private boolean mHomeDigitSearch;
    private boolean mIsAutomotiveDialer;
    private boolean mFromCallButton;
    public Handler mHandler;
    Handler mSmartNetworkHandler;

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            hideDialpad();
        }
    }


    public SearchModule getSearchModule() {
        return mListSearchModule;
    }

    @Override
    public void onCreate(Bundle icicle) {

        Configuration config = getContext().getResources().getConfiguration();
        ConfigUtils.registConfig(config);

        mIsAutomotiveDialer = TextUtils.equals(getActivity().getClass().getName(),
                CarmodeDialer.class.getName());
        if(DEBUG) Log.d("HtcDialer", "onCreate() getActivity() =" + getActivity());
        if(DEBUG) Log.d("HtcDialer", "onCreate() mIsAutomotiveDialer =" + mIsAutomotiveDialer);
        // The package context is made before the base onCreate, because the gesture detectors
        // below are built on packageContext.
        super.createPackageContext();
        super.onCreate(icicle);

        // Work that follows onResume is postponed by 100 ms.
        setDelayForHandleStuffAfterOnResume(100);

        mQueryHandler = new QueryHandler(getApplication());
        mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);


        initListGestureDetector();
        initShowKeypadGestureDetector();


        mExtraInfoForSelectedPhoneIntent = new ExtraInfoForSelectedPhoneIntent();

        // Search mode is set before the list is used so the first query runs in the right mode.
        setSearchMode(1);

        setupScreenOreitation();
        mIsExtraLowMemoryProject= FeatureUtil.isExtraLowMemoryProject();

        registerPhoneStateListener();
        // Outside car mode an action bar is required; without one the activity is finished, and an
        // automotive theme activity is marked to be destroyed.
        if (!isActuallyInCarMode()) {
            Activity activity = getActivity();
            ActionBar actionBar = activity.getActionBar();
            if(actionBar == null){
                if(mIsAutomotiveDialer && (activity instanceof ThemeActivity)){
                    if(DEBUG) Log.d("HtcDialer","car mode not init done ,return.");
                    ThemeActivity themeActivity = (ThemeActivity)activity;
                    themeActivity.setShouldDestory(true);
                }
                activity.finish();
                return;
            }
            mActionBarUtil = new ActionBarUtils(activity, actionBar);
        }
        if (mMemoryControlReceiver == null) {
            mMemoryControlReceiver = new MemoryControlReceiver();
            // The receiver is registered once, and only senders holding the shared permission can
            // trigger the memory release.
            getBaseContext().registerReceiver(mMemoryControlReceiver,
                    new IntentFilter(MemoryControlReceiver.ACTION_MEMORY_RELEASE_BY_MEMORY_LOW),
                    "com.htc.permission.APP_SHARED", null);
        }
        if(VoLteUtils.SUPPORT_VOLTE_VIDEO_CALL && VoLteUtils.supportVoLteVideo()
                && VoLteUtils.hasEabPackage(mContext)){
            DialerApp.getInstance().initVoLteStuff();
        }
    }

    private GestureDetector mActionBarGestureDetector;
    private GestureDetector getActionbarGestureDetector() {
        if (mActionBarGestureDetector == null) {
            mActionBarGestureDetector = new GestureDetector(packageContext, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {

                    getActivity().onBackPressed();
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                    boolean consume = false;

                    if( e1 != null && e2 != null) {
                        int diffY = (int)(e2.getY() - e1.getY());
                        // A fling counts only when it travels more than 50 px vertically and is
                        // more vertical than horizontal; a downward fling goes back, and an upward
                        // one is consumed without action.
                        if( Math.abs(diffY) > 50 && Math.abs(velocityY) > Math.abs(velocityX) )
                        {
                            if( velocityY > 0 )
                            {

                                getActivity().onBackPressed();
                            }

                            consume = true;
                        }
                    }
                    else
                    {
                        Log.e("HtcDialer", " " + "onFing: null e1: " + " " + e1 + ", e2: " + e2);
                    }
                    return consume;
                }
            });

        }
        return mActionBarGestureDetector;
    }

    private GestureDetector mGestureDetectorForList;
    private void initListGestureDetector() {
        mGestureDetectorForList = new GestureDetector(packageContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                boolean consume = false;

                // Zero means the threshold has not been computed yet, so it is derived lazily on
                // the first scroll once resources are available.
                if( mItemScrollThread == 0 )
                {
                    initItemRowHeightData();
                }

                if ((e1 == null) || (e2 == null)) {
                    Log.e("HtcDialer", "null motionevent pointer exception.");
                    Log.e("HtcDialer", "e1: " + e1);
                    Log.e("HtcDialer", "e2: " + e2);
                    return consume;
                }

                // Only a drag taller than the threshold hides the dialpad, and only while the
                // dialpad is shown, so short taps and jitter never collapse it.
                if (Math.abs(e2.getY() - e1.getY()) > mItemScrollThread && mDialpad != null
                        && mDialpad.getVisibility() == View.VISIBLE)
                {
                    // In landscape car-type UI the dialpad stays put, but the scroll is still
                    // consumed so the list does not react to it.
                    if (!ConfigUtils.isLandscapeInCarTypeUiMode()) {
                        hideDialpad();
                    }
                    consume = true;
                }

                return consume;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, float velocityY) {
                Log.d("HtcDialer", "onFling");
                final Configuration configuration = getResources().getConfiguration();
                boolean allowSwitchNumber;
                // Swiping sideways to cycle a contact's numbers is allowed only on devices without
                // a navigation device such as a trackball or D-pad.
                if (configuration.navigation == Configuration.NAVIGATION_NONAV) {
                    allowSwitchNumber = true;
                }else{
                    allowSwitchNumber = false;
                }

                boolean consume = false;
                if ((e1 == null) || (e2 == null)) {
                    Log.e("HtcDialer", "null motionevent pointer exception.");
                    Log.e("HtcDialer", "e1: " + e1);
                    Log.e("HtcDialer", "e2: " + e2);
                    return consume;
                }

                // Zero means the threshold is not yet known; if it is still zero after
                // initialising, the number switch is skipped and the fling goes to the default
                // handling.
                if(mSwitchNumberThreshold == 0) {
                    initSwitchNumberThreshold();
                }

                if (allowSwitchNumber && mSwitchNumberThreshold != 0
                        && Math.abs(e2.getX() - e1.getX()) > mSwitchNumberThreshold) {

                    HtcListView lv = getListView();
                    if(lv != null && e1 !=null && e2 !=null) {
                        int e1pos = lv.pointToPosition((int)e1.getX(), (int)e1.getY());
                        int e2pos = lv.pointToPosition((int)e2.getX(), (int)e2.getY());
                        // The swipe must start and end on the same valid row, so a diagonal fling
                        // across two rows never switches the number of either.
                        if (e1pos == e2pos && e1pos > ListView.INVALID_POSITION) {
                            ListAdapter adapter = lv.getAdapter();

                            if (adapter != null) {
                                // A fling to the right steps backward through the contact's
                                // numbers, and a fling to the left steps forward.
                                boolean backward = velocityX > 0;
                                if(adapter != null)
                                {
                                    SearchableObjectData data = (SearchableObjectData) adapter.getItem(e1pos);
                                    ((IDialerListAdapter)adapter).scrollPhoneNumber(backward, data);
                                }

                                consume = true;
                            }
                        }
                    }
                    else
                    {
                        Log.e("HtcDialer", "onFling() lv == null || e1 == null || e2 == null");
                    }
                } else {
                    consume = super.onFling(e1, e2, velocityX, velocityY);
                }

                return consume;
            }
        });
    }

    private void initShowKeypadGestureDetector() {
        mShowKeypadGestureDetector = new GestureDetector(packageContext, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean consume = false;

                if (ConfigUtils.isPortrait()) {
                    if (e1 != null && e2 != null) {
                        int diffY = (int) (e2.getY() - e1.getY());
                        // In portrait an upward fling of more than 50 px toggles the dialpad; a
                        // mostly vertical downward fling is consumed so it does nothing else.
                        if (Math.abs(diffY) > 50 && Math.abs(velocityY) > Math.abs(velocityX)) {
                            if (velocityY < 0) {
                                toggleDialpad();
                            }
                            consume = true;
                        }
                    } else {
                        Log.e("HtcDialer", " " + "onFing: null e1: " + " " + e1 + ", e2: " + e2);
                    }
                } else {
                    if (e1 != null && e2 != null) {
                        int diffX = (int) (e2.getX() - e1.getX());
                        // In landscape only horizontal travel matters; a leftward fling toggles
                        // the dialpad and a rightward one is only consumed.
                        if (Math.abs(diffX) > 50) {
                            if (velocityX < 0) {
                                toggleDialpad();
                            }
                            consume = true;
                        }
                    } else {
                        Log.e("HtcDialer", " " + "onFing: null e1: " + " " + e1 + ", e2: " + e2);
                    }
                }

                return consume;
            }
        });
    }

    private final void initItemRowHeightData() {

        // The scroll threshold is three fifths of one list row height; with a 60 px row, a
        // vertical drag longer than 36 px hides the dialpad.
        mItemScrollThread = getDialerResources().getDimension(R.dimen.list_item_row_height) * 3.0F / 5.0F;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mDigits != null && mDigits.getText() != null){
            String queryNumber = mDigits.getText().toString();
            if(queryNumber != null && queryNumber.length() > 0){
                // With the EAB package present, or without video calling support, the typed number
                // is queried for video availability; otherwise the video button is simply enabled.
                if(VoLteUtils.hasEabPackage(mContext) || !VoLteUtils.supportVoLteVideo()){
                    queryVideoAvailability(queryNumber);
                }else{
                    setVideoCallButtonIcon(true);
                }
            }
        }
    }
    @Override
    public void onTabChangedResume() {
        if(DialerWrapCustomizationManager.isVerizonSku()){
            long openDialerTime   =  new Date().getTime();
            // The gap is in whole seconds, so 180 means three minutes; mClosedDialerTime at zero
            // makes the gap huge and counts as a long close.
            long timeGap = (openDialerTime - mClosedDialerTime)/1000;
            if(DEBUG) {
                Log.d("HtcDialer","openDialerTime = "+ openDialerTime);
                Log.d("HtcDialer","timeGap = "+ timeGap + " seconds");
            }
            // Leave the qwerty pad when the dialer was closed for more than three minutes.
            if(timeGap >180 && mIsQwertyPad){
                // Message 19 goes out before the qwerty pad is hidden, so the handler sees it
                // ahead of the pad change.
                mHandler.sendEmptyMessage(19);
                handleShowQwertyPad(false);
            }
        }
        setHasOptionsMenu(true);
        DialerService.setWfcStateListener(this);
        //Show the TMOBILE update note to the user by dialog
        SharedPreferences preferences = getSharedPreferences(
                "com.htc.htcdialer_preferences", Context.MODE_PRIVATE);
        if(DialerWrapCustomizationManager.isTmousSku() && 
                VoLteUtils.supportVoLteVideo() && preferences != null){
            boolean checkToShow = preferences.getBoolean("check_to_show_tmous_note", true);
            if(checkToShow){
                showDialog(5);
            }
        }
        //Show the ATT update note to the user by dialog
        if(DialerWrapCustomizationManager.isATTSku() && VoLteUtils.supportVoLteVideo() 
                && preferences != null){
            boolean checkToShow = preferences.getBoolean("check_to_show_att_note", true);
            if(checkToShow){
                showDialog(6);
            }
        }
        if (!isActuallyInCarMode() && mActionBarUtil != null) {
            mActionBarUtil.initDialerActionBar();
        }
        long curTime;
        curTime = System.currentTimeMillis();
        if (DEBUG)
            Log.d("HtcDialer", "Now = " + curTime + "nextUpdateTime = "
                    + DialerService.nextUpdateTime);
        // Notify the service when the next call log update is within a day but more than a minute away.
        if (!FeatureUtil.isRemoteServiceExist()
                && ((DialerService.nextUpdateTime - 86400000L) < curTime)
                && (curTime < (DialerService.nextUpdateTime - 60000L))) {
            DialerService.notifyUpdateCallLogTime();
        }
        // A prelaunch intent warms the dialer up without a visible launch, so quick tips are
        // suppressed and no tips intent is sent.
        if (getIntent() != null
                && "com.htc.intent.action.PRELAUNCH_DIALER".equals(getIntent()
                        .getAction())) {
            mDontShowQuickTips = true;
        } else {
            mDontShowQuickTips = false;
            if (getBaseContext() != null) {
                TipsToPrism.handleSendTipsIntent(
                        2, 1, getBaseContext());
            }
        }
        //override std UI_Mode_Car to htc behaviour.
        Activity activity =getActivity();
        // When the system UI mode is car, the standard dialer hands its intent to the car-mode
        // dialer and finishes, so only one dialer stays open.
        if( activity != null
            && ActivityUtil.isCurrentForeground(activity)
            && DialerApp.shouldShowCarModeUI()
            && !mIsAutomotiveDialer){
                if (getResources().getConfiguration().uiMode == Configuration.UI_MODE_TYPE_CAR) {
                    Intent originalIntent = getIntent();
                    if (originalIntent != null) {
                        Intent intent = new Intent(originalIntent);
                        intent.setClassName("com.htc.contacts", CarmodeDialer.class.getName());
                        DialerUtils.safeStartActivity(this, intent);
                    }
                    // The base resume still runs before finishing, so the parent's resume work is
                    // not skipped on this early return.
                    super.onTabChangedResume();
                    getActivity().finish();
                    return;
                }else{
                    // Outside car UI mode the car-mode component is disabled so later launches no
                    // longer route to it.
                    DialerApp.setIsCarMode(false);
                    if(getBaseContext() != null) {
                        DialerApp.setPackageManager(getBaseContext(),PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
                    }
                    Log.d("HtcDialer","UImode != car and Automotvie intent still keep");
                }

        }
        if(isActuallyInCarMode()){
            if(mContactDetailList != null) {
                mContactDetailList.setVisibility(View.GONE);
            }
            updateDrivingModeUI();
        }
        // A pending clear request wipes both the search results and the typed digits once, then
        // the flag is reset so it does not repeat.
        if(DialerApp.getClearSearchResult()) {
            if(mListSearchModule != null) {
                mListSearchModule.clearClicked();
            }
            if(mDigits != null) {
                mDigits.setText("");  
            }
            DialerApp.setClearSearchResult(false);  
        }

        if(VoLteUtils.supportVoLteVideo()){
            mVideoCallQueryNum = null;
            if(VoLteUtils.isAlwaysShowVideoCallButton(getBaseContext())){
                showVideoCallButton(true);
            }else{
                showVideoCallButton(false);
            }
        }
        Intent intent = getIntent();
        // The intent is consumed here and then cleared, so returning to the tab later does not act
        // on the same intent twice.
        if (intent != null) {
            resolveIntent();
            setIntent(null);
        }

        // The layout must exist before the base resume, since the base works on the views that
        // setupContentView creates.
        ensureLayoutPreparedBeofreOnResume();
        super.onTabChangedResume();

        if (HtcIpDialActivity.isEnabled())
            queryIpDialCursor();

        if (mHomeDigitSearch) {
            mHomeDigitSearch = false;
        }
        mPreferredSlot = DualModeUtil.getPreferredSlotPref(getBaseContext());
        updateBarText(true);
        mDisplayPeriod = true;
        // The period display is refreshed by message 8 one second later, once the resume work
        // above has finished.
        mHandler.sendEmptyMessageDelayed( 8, 1000L);
        pauseSocialNetworkSync();
        if (getBaseContext()!= null){
            Resources res = getResources();
            if (mCdmaE911ModeHint != null)
                mCdmaE911ModeHint.setText(res.getString(R.string.htc_emergency_hint));
            if (mCdmaE911ModeHint1 != null)
                mCdmaE911ModeHint1.setText(res.getString(R.string.htc_emergency_hint_key));
            if (mCdmaPowerSaveModeHint != null)
                mCdmaPowerSaveModeHint.setText(res.getString(R.string.htcCdmaPowerSaveHint));
            if (mCdmaPowerSaveModeHint1 != null)
                mCdmaPowerSaveModeHint1.setText(res.getString(R.string.htcCdmaPowerSaveHint1));
            
              // The static flag keeps the handwriting SDK from being initialised more than once
              // per process, even across new instances of this fragment.
              if (HWRUtils.shouldEnableHandWriting(getBaseContext().getResources())&&!SMART_DIALER_SDK_INIT ){
                  CTSmartDialerSDK.initSDK(mContext);
                  SMART_DIALER_SDK_INIT = true;
              }
        }
        if(mIsExtraLowMemoryProject){
            Log.d("HtcDialer","DialerActivity:onResume");
            mOnResumed = true;
            // Removing the pending message first keeps an earlier queued status message from
            // firing after the dialer is back in front.
            mSmartNetworkHandler.removeMessages(100);
            broadcastDialerStatus();
        }
        if (FeatureUtil.enableTmoWifiIms()){
            registerImsReceiver(true);
        }
        else if(FeatureUtil.enableQCTWifiIms()){
            registerWFCReceiver(true);
        }
        if(DualModeUtil.isDualModeProject()){
            registerHTCReceiver();
        }
        DialerApp app = DialerApp.getInstance();
        app.setDialerHandler(mHandler);
        if (DEBUG || AndroidUndocumentedAPIs.SystemPropertyUtil.invokeGetInt("profiler.performance", 0) == 1) { 
        Log.v("AutoTest", "[AutoProf] (" + 302 + ") [OTHER][People]"
                + "[TabSwitch][FINISH], Dialer.onResume() "); 
        }
        if(mContactDetailAdapter != null){
            mContactDetailAdapter.reFlashCachedPhotoId();
        }
        registerBarTapReceiver();
        showQuickTips();
        if(mTaskBar!=null)
           mTaskBar.recoverViews();
        mFromCallButton= false;
        ContactDetailPhotoView.mNeedConfigUpate = false;
    }

   @Override
   protected void ensureList() {
       // The content view and input editor are built only once, when the list does not exist yet.
       if (mList == null) {

           setupContentView();
            initInputEditor();
        }
    }

   private void ensureLayoutPreparedBeofreOnResume() {
        // If the top view is gone the layout is rebuilt here, so the resume code below never works
        // on views that were never created.
        final View topView = findViewById(R.id.dialer);
        boolean readyToRun = (topView != null);

        if (!readyToRun) {
            Log.w("HtcDialer", "top view is missed. Re-assign it");
            setupContentView();
            initInputEditor();
        }
   }
    private String mVideoCallQueryNum = null;
}
