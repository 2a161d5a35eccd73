package com.htc.htcdialer;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.smartinput.smartdialer.sdk.CTSmartDialerSDK;
import com.htc.contactslib.util.IMethodInvokeListener;
import com.htc.htcdialer.app.EventDispatcher;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.util.ActionBarUtils;
import com.htc.htcdialer.util.AndroidUndocumentedAPIs;
import com.htc.htcdialer.util.ConfigUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.util.HWRUtils;
import com.htc.htcdialer.util.KeypadUtils;
import com.htc.htcdialer.util.PhoneUtils;
import com.htc.htcdialer.util.PhotoUtils;
import com.htc.htcdialer.util.PopupMenuUtils;
import com.htc.htcdialer.util.ResourceUtils;
import com.htc.htcdialer.util.ViewUtils;
import com.htc.htcdialer.widget.AccumulatorText;
import com.htc.htcdialer.widget.ButtonGroup;
import com.htc.htcdialer.widget.ContactDetailPhotoView;
import com.htc.htcdialer.widget.DialerKeypad;
import com.htc.htcdialer.widget.DialerLayout;
import com.htc.htcdialer.widget.DialerQuickTips;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListView;
import java.util.Date;

public class Dialer extends BaseSmartSearchList implements
        View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
        View.OnKeyListener, TextWatcher, EventDispatcher.Listener,
        IMethodInvokeListener, DialerService.wfcStateListener, PopupMenuUtils.PopUpMenuMethod {
    private static final String TAG = "HtcDialer";

    private static final boolean ENBABLE_HYTHEN = DialerWrapCustomizationManager.isSprintGroupSku();
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    public static boolean mIsQwertyPad = false;

    private static int moCountFromDialer = 0;
    private static int moCountNoBySearch = 0;
    private static boolean SMART_DIALER_SDK_INIT = false;
    public static int mPhoneType;


    private AccumulatorText mDigits;

    private DialerKeypad mDialerKeypad;


    private boolean mKeypadLocked;




    private boolean mShouldToggleDialPad;
    private int mDtmfToneType;

    private Bundle mIntentExtra;
    private boolean mIsPausing;
    private boolean isHandWritePadShow;

    private DialerQuickTips mQuickTips;
    private HtcAlertDialog otaDialog;
    private PopupMenuUtils mPopupMenus = null;





    Handler mSmartNetworkHandler;





    private CdmaPhoneStateReceiver mCdmaStateReceiver;
    private CdmaE911Receiver mCdmaE911Receiver;

    private boolean mDisplayPeriod;
    private HtcCdmaPhoneNumberFormatting mPhoneNumberFormatting;

    public Handler mHandler;

    private Dialog mConfirmBlacklistDlg;
    private View mShowKeypad;


    private ButtonGroup mTaskBar;
    ActionBarUtils mActionBarUtil;
    private KeypadUtils mKeypadUtils;
    private boolean mOnResumed;
    private boolean mIsScreenOn;
    private long mClosedDialerTime;
    boolean mIsEditMode;

    private boolean mIsListExpanded;


    private MemoryControlReceiver mMemoryControlReceiver;

    private boolean mIsExtraLowMemoryProject;

    private ContentObserver mIpDialObserver;

    private Cursor mIpDialCursor;

    private Configuration mCurConfig;

    View.OnLayoutChangeListener mDialerLayoutChangeListener;

    private static int addressStatus;



    /**
     * Shows dialog 3 when shouldAddressSmartSearch newly set one of its thresholds. Each threshold
     * can trigger the dialog at most once, because its bit is saved.
     */
    private void addressSmartSearch() {
        boolean shouldAddress = shouldAddressSmartSearch();
        if (shouldAddress) {
            showDialog(3);
        }
    }

    /**
     * Returns true when at least one prompt bit is newly set on this call. The "address_status"
     * bit mask is read from preferences only while the cached value is 0, so a cached nonzero
     * value is reused for the life of the process.
     */
    private boolean shouldAddressSmartSearch() {
        if (addressStatus == 0 ) {
            addressStatus = getSharedPreferences("com.htc.htcdialer_preferences", 0).getInt("address_status", 0);
        }

        boolean shouldShow = false;

        // Bits 0x1, 0x2 and 0x4 each mark a prompt that has already fired. Once all three are set
        // (0x7), nothing is checked or written again.
        if ((addressStatus & 0x0007) != 0x0007) {
            int tempStatus = addressStatus;

            // This fires only when moCountNoBySearch is exactly 20, not at or above it. A count
            // that skips past 20 never sets bit 0x1.
            if ((addressStatus & 0x0001) == 0 && moCountNoBySearch == 20) {
                tempStatus |= 0x0001;
                shouldShow = true;
            }

            // For example, with moCount 40, this fires when fewer than 20 of those calls came from
            // the dialer. The integer division rounds down, so with moCount 41 the limit is also
            // 20.
            if ((addressStatus & 0x0002) == 0 && DialerService.moCount >= 20
                    && moCountFromDialer < DialerService.moCount / 2) {
                tempStatus |= 0x0002;
                shouldShow = true;
            }

            // For example, with moCount 100, the limit is 100 * 3 / 10 = 30, so this fires when
            // fewer than 30 calls came from the dialer. Multiplying before dividing keeps the
            // tenths from being truncated to 0.
            if ((addressStatus & 0x0004) == 0 && DialerService.moCount >= 100
                    && moCountFromDialer < DialerService.moCount * 3 / 10) {
                tempStatus |= 0x0004;
                shouldShow = true;
            }

            // Writes to preferences only when a new bit was added, so repeated calls with no
            // change do no I/O.
            if (tempStatus != addressStatus) {
                addressStatus = tempStatus;
                getSharedPreferences("com.htc.htcdialer_preferences", 0).edit()
                        .putInt("address_status", addressStatus)
                        .apply();
            }
        }
        return shouldShow;
    }

    @Override
    public void handleStuffAfterOnResume() {
        if (!mCreated) {
            initForFirstCreate();
        }


        if(CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE) {
            switchDigitsMode_CDMA_DEFAULT_HINT();
        }



        mKeypadLocked = true;
        // The DTMF tone setting defaults to enabled (1) when it is absent.
        mKeypadUtils.setToneEnabled(Settings.System.getInt(getContentResolver(),
                Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1);
        mKeypadUtils.update(getContentResolver());

        // Setup the Dtmf tone type
        mPhoneType = DualModeUtil.getPhoneTypeBySlot(DualModeUtil.SLOT_TYPE_CARD_1);
        // The tone type is read from settings only for phone type 2 or world phones. All other
        // phones always use type 0.
        if (mPhoneType == 2 || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE) {
            mDtmfToneType = Settings.System.getInt(getContentResolver(), Settings.System.DTMF_TONE_TYPE_WHEN_DIALING,
                    0);
        } else {
            mDtmfToneType = 0;
        }
        // The formatter is created once and reused on later resumes.
        if (ENBABLE_HYTHEN && (mPhoneNumberFormatting == null)) {
            mPhoneNumberFormatting = new HtcCdmaPhoneNumberFormatting();
        }

        // Get emergency numbers.
        mEmergencyNumbers = PhoneUtils.getEmergencyNumbers();



        // Start listening for CDMA emergency call changes.
        if (CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == 2 || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE) {

            // The receiver is created on the first qualifying resume and only toggled on later
            // ones. onDestroy turns it off under the same condition.
            if (mCdmaE911Receiver == null) {
                mCdmaE911Receiver = new CdmaE911Receiver(mContext, mHandler);
            }
            mCdmaE911Receiver.onListenChanging(true);
        }

        setHwrMarginBottom(packageContext);

        super.handleStuffAfterOnResume();

        startHome();

        registerMonitorVibrationChange();
        // check need to switch big dial pad or normal dial pad.
        if (DialerApp.getInstance().shouldUpdateBigDialPad() && mDialerKeypad != null) {
            if (DEBUG) Log.d(TAG, "Switch big dial pad or normal dial pad onResume");
            mDialerKeypad.initBigDialPadPreference();

            if (DialerKeypad.isSimpleMode()) {
                doBigKeypadEvent(true);
            } else {
                doBigKeypadEvent(false);
            }
            DialerApp.getInstance().setShouldUpdateBigDialPad(false);
        }
        // This is a one-shot toggle requested earlier. The flag is cleared here so the pad is not
        // toggled again on the next resume.
        if (mShouldToggleDialPad ) {
            toggleDialpad();
            mShouldToggleDialPad = false;
        }

        if (FeatureUtil.isSupportOneKeyMultiCall()) {
            updateBackSpaceIcon();
        }
    }
    
    
    private void initForFirstCreate() {
        initListView();
        mKeypadUtils.update(getContentResolver());
    }


    /**
     * This is called again from onConfigurationChangedByView after the views are rebuilt, so every
     * step here must be safe to repeat.
     */
    private void initListView() {
        HtcListView list = getListView();
        if ( null != list) {
            registerForContextMenu(list);
            list.setVerticalScrollBarEnabled(false);
            list.setOnTouchListener(this);
            list.setBackgroundResource(DialerApp.shouldShowCarModeUI() ? android.R.color.black : android.R.color.white);

            // In car mode, down-focus from the list goes to the backspace view of the current
            // orientation. In landscape, the link is made both ways.
            if (isActuallyInCarMode()) {
                if(ConfigUtils.isLandscape()) {
                    list.setNextFocusDownId(R.id.backspaceCar);
                    View v = findViewById(R.id.backspaceCar);
                    if (v != null) {
                        v.setNextFocusUpId(list.getId());
                    }
                } else {
                    list.setNextFocusDownId(R.id.backspace);
                }
            }
            
            // Apply the theme selector and divider when both are available.
            if(ResourceUtils.getThemeSelectorColor() != null && ResourceUtils.gethemeDividerColor() != null) {
                list.setSelector(ResourceUtils.getThemeSelectorColor()) ;
                list.setDivider(ResourceUtils.gethemeDividerColor());
            }
            if(isActuallyInCarMode()) {
                DialerUtils.enablePageScroll(list);
            }
        }



        if (mContactDetailList != null)
            mContactDetailList.setBackgroundResource(android.R.color.white);

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * mIsPausing is true only while this method runs, and it is reset near the end.
     */
    @Override
    public void onTabChangedPause() {

        if (DialerWrapCustomizationManager.isVerizonSku()) {
            Date currentDate = new Date();
            mClosedDialerTime = currentDate.getTime();
            if (DEBUG) Log.d(TAG, "colsedDialerTime = " + mClosedDialerTime);
        }

        mIsPausing = true;
        // Determine if the screen is on or not.
        final PowerManager pm =
                (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        // If the power service is unavailable, the screen is assumed to be on.
        if (pm != null) {
            mIsScreenOn = pm.isScreenOn();
            Log.d(TAG, "HtcDialer: onPause() mIsScreenOn = " + mIsScreenOn);
        } else {
            mIsScreenOn = true;
            Log.d(TAG, "HtcDialer: onPause() mIsScreenOn = true, since getSystemService failed.");
        }
        // Dismiss the dialog if it is still showing and drop its pending message.
        if (otaDialog != null) {
            // The dialog reference and message 6 are dropped only when the dialog was showing. A
            // dialog that exists but is hidden is kept.
            if (otaDialog.isShowing()) {
                otaDialog.dismiss();
                otaDialog = null;
                mHandler.removeMessages(6);
            }
        }

        startHome();

        super.onTabChangedPause();
        mKeypadUtils.releaseToneGenerator();

        // Only CDMA, phone-type-2 or world phones stop listening here. The receiver is created
        // first so the call is never made on null.
        if(CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == 2 || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE) {
            mDisplayPeriod = false;
            if (mCdmaStateReceiver == null) {
                mCdmaStateReceiver = new CdmaPhoneStateReceiver(mContext, mHandler);
            }
            mCdmaStateReceiver.onListenChanging(false);
        }

        if (HWRUtils.shouldInitIMEByLocale(getResources())) {
            if(DEBUG)Log.d(TAG, "---------SEARCH MODE: " + getSearchMode());
            // Search mode 2 is reset to mode 1 when leaving, and the handwriting panel is hidden
            // first if it was shown.
            if(getSearchMode() == 2) {
                if(isHandWritePadShow){
                    hideHandWritePanel();
                }
                setSearchMode(1);
                changeSearchMode();
                isHandWritePadShow = false;
            }
        }

        // On Verizon builds, the QWERTY pad is closed only when no digits were typed. Message 19
        // is scheduled 500 ms later.
        if(DialerWrapCustomizationManager.isVerizonSku() && mIsQwertyPad && TextUtils.isEmpty(mDigits.getText().toString())) {
            mHandler.sendEmptyMessageDelayed(19, 500);
            handleShowQwertyPad(false);
        }

        resumeSocialNetworkSync();

        setHideNumberEnabled(false);
        // The SDK is released only if it was started, and the static flag is cleared so it can be
        // started again.
        if (HWRUtils.shouldEnableHandWriting(getBaseContext().getResources()) && SMART_DIALER_SDK_INIT) {
            CTSmartDialerSDK.releaseSDK();
            SMART_DIALER_SDK_INIT = false;
        }

        mIntentExtra.clear();
        mIsPausing = false;

        if (mIsExtraLowMemoryProject) {
            Log.d(TAG, "DialerActivity:onPause");
            mOnResumed = false;
            // On extra-low-memory projects, message 100 is posted to the network handler after
            // 1200 ms.
            mSmartNetworkHandler.sendEmptyMessageDelayed(100, 1200);
        }

        if (FeatureUtil.enableTmoWifiIms()) {
            registerImsReceiver(false);
        } else if (FeatureUtil.enableQCTWifiIms()) {
            registerWFCReceiver(false);
        }

        if (DualModeUtil.isDualModeProject()) {
            unregisterHTCReceiver();
        }

        DialerApp app = DialerApp.getInstance();
        // Remove the active dialer handler.
        app.setDialerHandler(null);

        unregisterMonitorVibrationChange();
        unresiterBarTapReceiver();
        if (mQuickTips != null) {
            if (mQuickTips.isShowing()) {
                try {
                    mQuickTips.dismiss(false, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // This clears the static listener so DialerService no longer calls back into this paused
        // instance.
        DialerService.setWfcStateListener(null);
        
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelEditMode();

        if(CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == 2 || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE) {
            mDisplayPeriod = false;
            if (mCdmaStateReceiver != null) {
                mCdmaStateReceiver.onListenChanging(false);
            }
        }
    }

    /**
     * Quick tips are dismissed and dropped here, unlike onTabChangedPause, which only dismisses
     * them.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mQuickTips != null) {
            if (mQuickTips.isShowing()) {
                try {
                    mQuickTips.dismiss(false);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            mQuickTips = null;
        }
        removeDialog(2);
        PhotoUtils.getUtility().destory();
        View v = getView();
        // This removes the layout listener added to the root view. If the view is already gone,
        // the removal is only logged.
        if (v != null)
            v.removeOnLayoutChangeListener(mDialerLayoutChangeListener);
        else
            Log.d(TAG, "Cannot remove removeOnLayoutChangeListener");

        AndroidUndocumentedAPIs.CountryDetectorUtils.removeCountryListener(
                getBaseContext(), DialerApp.getInstance().getCountryListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mKeypadUtils.releaseToneGenerator();

        //UnRegister the CdmaE911Receiver
        if((CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == 2 || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE)
                && (mCdmaE911Receiver != null)) {
            mCdmaE911Receiver.onListenChanging(false);
        }
 
        closeIpDialCursor();
        
        if (mConfirmBlacklistDlg != null) {
            if (mConfirmBlacklistDlg.isShowing())
                mConfirmBlacklistDlg.dismiss();
        }



        if (!isActuallyInCarMode()) {
            DialerApp app = DialerApp.getInstance();
            app.resetPreInflateConfiguration();
        }
        unRegisterPhoneStateListener();

        mActionBarUtil = null;


        if (mContactDetailAdapter != null) {
            mContactDetailAdapter.destroy();
            mContactDetailAdapter = null;
        }


        // The observer is unregistered from the cursor only when both references are still set.
        if (mIpDialCursor != null && mIpDialObserver != null) {
            mIpDialCursor.unregisterContentObserver(mIpDialObserver);
            mIpDialObserver = null;
        }

        View view = getView();
        if (view instanceof DialerLayout) {
            ((DialerLayout)view).setOnWindowFocusChangedListener(null);
        }

        if(mMemoryControlReceiver != null) {
            getBaseContext().unregisterReceiver(mMemoryControlReceiver);
            mMemoryControlReceiver = null;
        }
        if (mDigits != null) {
            if (DialerWrapCustomizationManager.isSprintSku() || DialerWrapCustomizationManager.isVerizonSku()) {
                mDigits.setKeyListener(null);
            }
        }
    }

    /**
     * This does nothing when the new configuration equals mCurConfig.
     */
    public void onConfigurationChangedByView(Configuration newConfig) {
        if(DEBUG) Log.d(TAG, "onConfigurationChanged " + newConfig.toString());
        // mCurConfig is never reassigned here, so each diff is measured against that stored
        // configuration.
        int diffs = mCurConfig.diff(newConfig);
        if (diffs != 0) {
            if ((newConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL
                                    && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // we need to re-calculate the content view in list container.
                        setupContentView();
                    }

            // The digits are captured before the views are rebuilt, because initAccumulator and
            // initInputEditor may replace mDigits.
            final String digits = mDigits.getText().toString();

            // Re-initialize the views only when the layout relevant configuration changed.
            if ((diffs & ActivityInfo.CONFIG_UI_MODE) != 0
                    || (diffs & ActivityInfo.CONFIG_ORIENTATION) != 0
                    || (diffs & ActivityInfo.CONFIG_SCREEN_LAYOUT) != 0
                    || (diffs & ActivityInfo.CONFIG_TOUCHSCREEN) != 0) {


                // The QWERTY pad flag and task bar are reset so the re-init calls below start from
                // a fresh layout.
                mIsQwertyPad = false;
                mTaskBar = null;

                initSoftInputWindow();
                setInputWatcher();
                initTaskBar();
                setupContentView();
                initAccumulator();
                initInputEditor();
                initListView();

                ViewUtils.setAppliedStyle(mShowKeypad,R.style.style_show_keypad);
                TextView showKeypadBtn = (TextView)findViewById(R.id.show_keypad_btn);
                if(null != showKeypadBtn) {
                    showKeypadBtn.setAllCaps(DialerUtils.getIsInAllCapsLocale());
                    if (ConfigUtils.isLandscape(newConfig))
                    {
                        showKeypadBtn.setText(null);
                        showKeypadBtn.setCompoundDrawablePadding(0);
                    }
                    else {
                        showKeypadBtn.setText(R.string.bring_kyepad_on);
                        showKeypadBtn.setCompoundDrawablePadding((int)getResources().getDimension(R.dimen.margin_m));
                    }
                    showKeypadBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dialer_icon_arrow_up, 0, 0, 0);
                }


                final View backspace;
                int backspaceId = (isActuallyInCarMode() && ConfigUtils.isLandscape())?R.id.backspaceCar:R.id.backspace;
                backspace= findViewById(backspaceId);

                // Outside car mode, down-focus from backspace goes to the list. In car mode, it
                // goes to the "three" key, and in portrait up-focus goes to the list.
                if (!isActuallyInCarMode()) {
                    backspace.setNextFocusDownId(getListView().getId());
                } else {
                    backspace.setNextFocusDownId(R.id.three);
                    if (!ConfigUtils.isLandscape())
                    {
                        backspace.setNextFocusUpId(getListView().getId());
                    }
                }
            }
            // Dock mode changed.
            if (((diffs & ActivityInfo.CONFIG_UI_MODE) != 0) && ConfigUtils.isDockMode(mCurConfig) ^ ConfigUtils.isDockMode()) {
                setupScreenOreitation();
                mDigits.getText().clear();
            }
            // Orientation changed.
            if ((diffs & ActivityInfo.CONFIG_ORIENTATION) != 0) {
                ContactDetailPhotoView.mNeedConfigUpate = true;




                updateDrivingModeUI();

                // update focus order of the more button.
                View moreBtn =  findViewById(R.id.accumulator_left_btn);
                if(moreBtn != null) {
                    if(ConfigUtils.isLandscape())
                        moreBtn.setNextFocusUpId(R.id.contact_detail_photo_view) ;
                    else
                        moreBtn.setNextFocusUpId(R.id.contact_detail_list);
                }
                PhotoUtils.getUtility().destory();
                if (mContactDetailAdapter != null) {
                    mContactDetailAdapter.onConfigurationChanged(diffs);
                }
                hideHandWritePanel();
                if (!isActuallyInCarMode() && FeatureUtil.isSupportBottomMenu()) {
                    if (mPopupMenus != null) {
                        mPopupMenus.onConfigurationChanged(newConfig);
                    }
                }
                // When digits were typed, the method returns early after opening edit-before-call.
                // That skips the rest of the method, including toggleDialpad and the action bar
                // update below.
                final int length = digits.length();
                if (length > 0) {
                    editNumberBeforeCall(digits.toString());
                    mDigits.setCursorVisible(false);
                    mIsEditMode = false;
                    setSearchMode(1);
                    mIsListExpanded = true;
                    return;
                } else {
                    if (DialerKeypad.isBigDialPad()) {
                        if (mQuickTips != null) {
                            mQuickTips.dismiss(false);
                        }
                    }
                }
            }
            if((diffs & ActivityInfo.CONFIG_KEYBOARD_HIDDEN) != 0) {
                mDigits.getText().clear();
            }
            if(!shouldNotCleanAccumulatorByConfigurationchange(diffs)) {
                changeSearchMode();
                if(DEBUG)Log.d(TAG, "Not only CONFIG_SCREEN_SIZE");
            }
            mIsListExpanded = true;
            toggleDialpad();

            if(DEBUG)Log.d(TAG, "OnConfigurationChange End");
            ResourceUtils.switchActionBarBackground(getActivity(), mActionBarUtil, newConfig.orientation);
        }
    }


    /**
     * Returns the former parent, or null when the view is null or detached.
     */
    private ViewGroup removeViewFromParent(View view) {
        ViewGroup parent = null;
        if (view != null) {
            parent = (ViewGroup)view.getParent();
            if (parent != null)
                parent.removeView(view);
        }

        return parent;
    }


    /**
     * This applies only to extra-low-memory projects that are not in car mode and not a child
     * activity. Because of that, the isChild branch inside can never run.
     */
    private boolean setupScreenOreitation() {
        boolean orientationChanged = false;
        if (!isChild() && !isActuallyInCarMode() && FeatureUtil.isExtraLowMemoryProject()) {
            int current = requestOrientation();
            if (current != getRequestedOrientation()) {
                if (isChild()) {
                    getActivity().getParent().setRequestedOrientation(current);
                }
                setRequestedOrientation(current);
                orientationChanged = true;
            }
        }
        return orientationChanged;
    }

    /**
     * Dock mode follows the sensor. Otherwise, the orientation is fixed and ignores the sensor.
     */
    private int requestOrientation() {
        int current;
        if (ConfigUtils.isDockMode()) {
            current = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        } else {
            current = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
        }
        return current;
    }

}
