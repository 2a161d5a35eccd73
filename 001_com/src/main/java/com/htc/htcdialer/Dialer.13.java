package com.htc.htcdialer;
import android.content.res.Configuration;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.htc.contactslib.util.IMethodInvokeListener;
import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.htcdialer.app.EventDispatcher;
import com.htc.htcdialer.assist.IDialerListAdapter;
import com.htc.htcdialer.util.ConfigUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.PopupMenuUtils;
import com.htc.htcdialer.volte.VoLteUtils;
import com.htc.htcdialer.widget.AccumulatorText;
import com.htc.htcdialer.widget.ButtonGroup;
import com.htc.htcdialer.widget.DialerKeypad;
import com.htc.htcdialer.widget.keypadbtn.HtcKeypadBgBtn;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;

/**
 * Dialer screen of the phone app: digit entry with smart search results, the task bar with call
 * buttons, and the CDMA power-save and emergency-mode hint areas. The class acts as its own
 * listener for clicks, long clicks, touches, keys and text changes.
 */
public class Dialer extends BaseSmartSearchList
        implements View.OnClickListener,
        View.OnLongClickListener,
        View.OnTouchListener,
        View.OnKeyListener,
        TextWatcher,
        EventDispatcher.Listener,
        IMethodInvokeListener,
        DialerService.wfcStateListener,
        PopupMenuUtils.PopUpMenuMethod {


    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    public Handler mHandler;

    private View mHintArea;

    private AccumulatorText mDigits;

    private boolean mIsListExpanded = false;
    private ViewGroup actionBarContainer;


    private RelativeLayout mCdmaPowerSaveModeHintArea;
    private TextView mCdmaPowerSaveModeHint;
    private CdmaPhoneStateReceiver mCdmaStateReceiver;

    private RelativeLayout mCdmaE911ModeHintArea;
    private TextView mCdmaE911ModeHint;
    private CdmaE911Receiver mCdmaE911Receiver;


    private RelativeLayout mCarmode_CdmaE911ModeHintArea;

    private TextView mCarmode_CdmaE911ModeHint;

    public static int mPhoneType;


    /**
     * Picks which hint area shows above the digits, judged only by the phone type of card 1. Order
     * of precedence: car-mode emergency hint, then power-save hint, then emergency hint, then the
     * plain case that hides all CDMA hints.
     */
    private void switchDigitsMode_CDMA_DEFAULT_HINT() {
	// phone type of card 1
	mPhoneType = DualModeUtil.getPhoneTypeBySlot(DualModeUtil.SLOT_TYPE_CARD_1);
        if(mPhoneType == TelephonyManager.PHONE_TYPE_CDMA)
        {
			// In car mode the emergency hint goes to its own car-mode area. This branch only makes
			// that area visible; it hides none of the other hint areas.
			if ((isActuallyInCarMode()
                    && mCdmaE911Receiver != null
                    && mCarmode_CdmaE911ModeHintArea!=null
                    && mCdmaE911Receiver.isEmergencyMode())) {
                Log.d("HtcDialer",
                        "car mode: switchDigitsMode_CDMA_DEFAULT_HINT, mCarmode_CdmaE911ModeHintArea.setVisibility");
                mCarmode_CdmaE911ModeHintArea.setVisibility(View.VISIBLE);
                if (mCarmode_CdmaE911ModeHint != null) {
                    mCarmode_CdmaE911ModeHint.requestFocus();
                }
            } else if ((mCdmaStateReceiver != null)
                    && (mCdmaPowerSaveModeHintArea != null) && (mCdmaStateReceiver.isPowerSaveMode)) {
                       Log.d("HtcDialer", "switchDigitsMode_CDMA_DEFAULT_HINT, mCdmaPowerSaveModeHintArea.setVisibility");

                       // The power-save area is shown only in digits mode 0, but the normal hint
                       // is hidden in every mode.
                       if (mDigitsMode == 0) {
                          mCdmaPowerSaveModeHintArea.setVisibility(View.VISIBLE);
                        }


                        // mHintArea is dereferenced here without a null check, so this branch
                        // needs it to exist.
                        mHintArea.setVisibility(View.GONE);

                        if (mCdmaPowerSaveModeHint != null) {
                            mCdmaPowerSaveModeHint.requestFocus();
                        }

                        if (mCdmaE911ModeHintArea != null) {
                            mCdmaE911ModeHintArea.setVisibility(View.GONE);
                        }
            } else if ((mCdmaE911Receiver != null)
                       && (mCdmaE911ModeHintArea != null) && (mCdmaE911Receiver.isEmergencyMode())) {
                        Log.d("HtcDialer", "switchDigitsMode_CDMA_DEFAULT_HINT, mCdmaE911ModeHintArea.setVisibility");


                   // The emergency hint shows only while no digits are typed; once a digit is
                   // entered it gives way so the typed number stays in view.
                   if (mCdmaE911ModeHintArea != null) {
                        if (android.text.TextUtils.isEmpty(mDigits.getText()))
                            mCdmaE911ModeHintArea.setVisibility(View.VISIBLE);
                        else
                           mCdmaE911ModeHintArea.setVisibility(View.GONE);
                   }

                mHintArea.setVisibility(View.GONE);

                if (mCdmaE911ModeHint != null) {
                    mCdmaE911ModeHint.requestFocus();
                }
                if (mCdmaPowerSaveModeHintArea != null) {
                    mCdmaPowerSaveModeHintArea.setVisibility(View.GONE);
                }
                } else if (null != mHintArea) {
                    // The result of this lookup is discarded; the call has no effect on the
                    // visibility set below.
                    getDialerResources().getInteger(R.integer.hint_visible);
                    // The normal hint is hidden only outside car mode and with the small keypad.
                    // Otherwise its visibility is left unchanged, not forced visible.
                    if (!isActuallyInCarMode() && !DialerKeypad.isBigDialPad()) {
                        mHintArea.setVisibility(View.GONE);
                    }

                    if (mCdmaPowerSaveModeHintArea != null)
                        mCdmaPowerSaveModeHintArea.setVisibility(View.GONE);

                    if (mCdmaE911ModeHintArea != null)
                        mCdmaE911ModeHintArea.setVisibility(View.GONE);

                    if (mCarmode_CdmaE911ModeHintArea != null)
                        mCarmode_CdmaE911ModeHintArea.setVisibility(View.GONE);
                }
        }else {
		// Non-CDMA phones never show the power-save or emergency hints, so all of them are hidden
		// here. This is the same body as the CDMA fallback above.
		if (null != mHintArea) {
                    getDialerResources().getInteger(R.integer.hint_visible);
                    if (!isActuallyInCarMode() && !DialerKeypad.isBigDialPad()) {
                        mHintArea.setVisibility(View.GONE);
                    }

                    if (mCdmaPowerSaveModeHintArea != null)
                        mCdmaPowerSaveModeHintArea.setVisibility(View.GONE);

                    if (mCdmaE911ModeHintArea != null)
                        mCdmaE911ModeHintArea.setVisibility(View.GONE);

                    if (mCarmode_CdmaE911ModeHintArea != null)
                        mCarmode_CdmaE911ModeHintArea.setVisibility(View.GONE);
                }

        }

    }

    private void expandListView() {
        expandListView(true);
    }

    private void shrinkListView() {
        expandListView(false);
    }

    /**
     * Sets the search list height for the expanded or shrunk state. The margins come from
     * getExpandListViewMargin, and mIsListExpanded records the result for later checks.
     */
    private void expandListView(boolean expand) {

        String s = expand? "expanded" : "shrinked";
        // Before shrinking, a delayed move-to-top is queued, so after shrinking the selection is
        // pulled back into the smaller visible area.
        if (!expand){
            moveSelectionToTop();
        }

        mIsListExpanded = expand;

        ViewGroup.MarginLayoutParams listLayoutParams =
                getExpandListViewMargin(expand, mList);

        mList.setLayoutParams(listLayoutParams);

        if (DEBUG)
           Log.d("HtcDialer","The list view has been already " + s + " now");

   }

    /**
     * Same expand and shrink as the search list, but for the contact detail list; the action items
     * are shown only when expanded. It does nothing but log if the adapter or list is missing.
     */
    private void expandContactDetailListView(boolean expand){
        if (DEBUG)
          Log.d("HtcDialer","Contact detail list view is " + (expand? "Expand." : "Shrink."));

        if ( mContactDetailAdapter != null && mContactDetailList!=null){
            mContactDetailAdapter.setActionItemVisible(expand);
            ViewGroup.MarginLayoutParams listLayoutParams =
                    getExpandListViewMargin(expand, mContactDetailList);

            mContactDetailList.setLayoutParams(listLayoutParams);
        } else {
            if (DEBUG)
                Log.d("HtcDialer","expandContactDetailListView: mContactDetailAdapter or mContactDetailList is null");
        }

    }

    private int mPosOfUserSelect;
    private boolean bReturn_MESSAGE_MOVE_TOP;

    /**
     * Posts message 1 after 200 ms. It is skipped when nothing below the top is selected (position
     * 0 or less), or when bReturn_MESSAGE_MOVE_TOP is set.
     */
    private void moveSelectionToTop() {
        if (DEBUG)
            Log.d("HtcDialer","moveSelectionToTop");
        // message 1 moves the selection to the top
        if(mPosOfUserSelect > 0 && !bReturn_MESSAGE_MOVE_TOP )
            mHandler.sendEmptyMessageDelayed(1, 200);

    }

    private void callOut()
    {
        callOut(false);
    }

    /**
     * Voice search mode (search mode 3) with results calls the number of the item at position 1,
     * not 0. In any other mode only digits modes 0 to 2 place a call, and other modes ignore the
     * call request.
     */
    private void callOut(boolean isVideo) {
        IDialerListAdapter adapter = (IDialerListAdapter) getListAdapter();

        if (adapter != null && adapter.getCount() > 0 &&
                (getSearchMode() == 3)) {

            if (DEBUG)
                Log.d("HtcDialer","[callOut] Voice Search flow, mDigitsMode:" + mDigitsMode +
                        " search count:" + adapter.getCount());

            String number = null;

            int pos = 1;
            SearchableObjectData data = (SearchableObjectData) adapter.getItem(pos);

            if(data != null) {
                number = adapter.getNumber(data);
            }

            // number stays null when the item at position 1 is not a SearchableObjectData entry
            // with data, and placeCall still receives it.
            placeCall(number);

        } else {

            if (DEBUG)
                Log.d("HtcDialer","[callOut] none Voice Search or none speed dial flow mDigitsMode:"
                        + mDigitsMode);

            switch (mDigitsMode) {
                case 0:
                case 1:
                case 2:
                    placeCall(isVideo);
                    break;
                default:
                    break;
            }
        }
    }

    private ButtonGroup mTaskBar;

    /**
     * Builds the bottom task bar. It sizes the bar for car mode, the big keypad or the normal
     * keypad and for soft keys; sets the call button text sizes; wires D-pad focus; and ends by
     * showing the bar. It is safe to call again, because the view lookup happens only once.
     */
    private void initTaskBar() {
        if(DEBUG)
            Log.d("HtcDialer","initTaskBar");

        DialerApp app = DialerApp.getInstance();
        if (mTaskBar == null) {
            mTaskBar = (ButtonGroup) findViewById(R.id.task_bar);
            mTaskBar.setLayoutResources(DialerApp.getDialerLayoutRes());
        }
        app.resetTaskBarLayout();

		final View leftbutton = mTaskBar.findViewById(R.id.left_img_button);
        final View rightbutton = mTaskBar.findViewById(R.id.right_img_button);


        Configuration config = getContext().getResources().getConfiguration();
        if(!isActuallyInCarMode()) {
            boolean bigDialpad = DialerKeypad.isBigDialPad();
            if (bigDialpad) {
				float fontSize = getDialerResources().getDimension(R.dimen.big_call_button_text_size);
				// Dual-mode and VoLTE-video builds have a second call button, so both get the font
				// size. Single-button builds cast center_button without a null check.
				if (DualModeUtil.isDualModeProject() || VoLteUtils.supportVoLteVideo())
                {
					HtcKeypadBgBtn callbutton1 =(HtcKeypadBgBtn) mTaskBar.findViewById(R.id.center_button);
	                HtcKeypadBgBtn callbutton2 =(HtcKeypadBgBtn) mTaskBar.findViewById(R.id.sub_call_button);
	                if (callbutton1 != null && callbutton2 != null) {
	                    callbutton1.setPrimaryTextSize(fontSize);
	                    callbutton2.setPrimaryTextSize(fontSize);
	                }
                }
				else {
					((HtcKeypadBgBtn) mTaskBar.findViewById(R.id.center_button)).setPrimaryTextSize(fontSize);
				}



                if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL) {
                    DialerApp.getInstance();
                    // hasSoftKey selects between the two footer heights; the notouch dimension is
                    // used when the device has no soft keys. Small screens keep the layout height.
                    if (!DialerApp.hasSoftKey) {

                        LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.MATCH_PARENT, (int) getDialerResources().getDimension(R.dimen.big_footer_height_notouch));
						View big_task_bar = (View) mTaskBar.findViewById(R.id.dialer_cmd_bar);

						big_task_bar.setLayoutParams(lp);
                    } else {
                        LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.MATCH_PARENT, (int) getDialerResources().getDimension(R.dimen.big_footer_height));
                        (mTaskBar.findViewById(R.id.dialer_cmd_bar)).setLayoutParams(lp);
                    }
                }
            } else {
                float fontSize = getDialerResources().getDimension(R.dimen.fixed_dialer_text_size_03);

                if (DualModeUtil.isDualModeProject() || VoLteUtils.supportVoLteVideo()) {
                    HtcKeypadBgBtn callbutton1 = (HtcKeypadBgBtn) mTaskBar
                            .findViewById(R.id.center_button);
                    if (callbutton1 != null)
                        callbutton1.setPrimaryTextSize(fontSize);

                    HtcKeypadBgBtn callbutton2 = (HtcKeypadBgBtn) mTaskBar
                            .findViewById(R.id.sub_call_button);
                    if (callbutton2 != null)
                        callbutton2.setPrimaryTextSize(fontSize);
                } else {
                    ((HtcKeypadBgBtn) mTaskBar.findViewById(R.id.center_button))
                            .setPrimaryTextSize(fontSize);
                }

                if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL) {
                    DialerApp.getInstance();
                    if (!DialerApp.hasSoftKey) {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.MATCH_PARENT, (int) getDialerResources().getDimension(R.dimen.task_bar_left_right_bottom_height_notouch));
                        (mTaskBar.findViewById(R.id.dialer_cmd_bar)).setLayoutParams(lp);
                    } else {
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.MATCH_PARENT, (int) getDialerResources().getDimension(R.dimen.task_bar_left_right_bottom_height));
                        (mTaskBar.findViewById(R.id.dialer_cmd_bar)).setLayoutParams(lp);
                    }
                }
            }
        }
        else {
            // Car mode uses a fixed call-button height and hides both side image buttons. That
            // hiding is what later makes the focus setup take the car-mode path.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, (int)getDialerResources().getDimension(R.dimen.call_button_high));
            View taskbar_carmode = (View) mTaskBar.findViewById(R.id.dialer_cmd_bar);
            taskbar_carmode.setLayoutParams(lp);
			if (leftbutton != null) leftbutton.setVisibility(View.GONE);
            if (rightbutton != null) rightbutton.setVisibility(View.GONE);
        }

        // Small landscape screens scale the bar height by screen height over device width in dp,
        // so it fits the short axis. Example: a screen height of 320dp, a 96px dimension and a
        // width of 1280px at density 2 (640dp) give 320*96/640 = 48px.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int screenHeight = config.screenHeightDp;
            int deviceWidth = getResources().getDisplayMetrics().widthPixels;
            int mdpi = DisplayMetrics.DENSITY_MEDIUM;
            getResources().getDisplayMetrics();
            // Integer division: the stable density is divided by 160 before the result becomes a
            // float, so fractional densities round down (for example 420/160 gives 2, not 2.625).
            float defDensity = DisplayMetrics.DENSITY_DEVICE_STABLE / mdpi;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, screenHeight*(int)getDialerResources().getDimension(R.dimen.task_bar_left_right_bottom_height)/(int)(deviceWidth/(float)defDensity));
            View big_task_bar = (View) mTaskBar.findViewById(R.id.dialer_cmd_bar);
            big_task_bar.setLayoutParams(lp);
        }

        mTaskBar.setChildTag(R.id.right_img_button, R.id.search_go_btn, R.string.phone_icon_voice, 0);

        updateBarText(false);

        updateTaskBarRightIcon();
        updateTaskBarLeftIcon();

        mTaskBar.setOnClickListener(this);

        // consume all touches on the task bar
        mTaskBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        int backspaceId = R.id.backspace;
        if ((isActuallyInCarMode()) && ConfigUtils.isLandscape()) {
            backspaceId = R.id.backspaceCar;
        }

        final View backspace = findViewById(backspaceId);
        final View callbutton1 =  mTaskBar.findViewById(R.id.center_button);
        final View callbutton2 =  mTaskBar.findViewById(R.id.sub_call_button);

        if (backspace != null && callbutton1 != null) {
            // A gone left button means car mode, which uses the D-pad focus map. Otherwise
            // backspace leads down to the left button, and when the center button is gone focus
            // links the left button and the sub call button.
            if (leftbutton.getVisibility() == View.GONE) {
                carmodeDPadSettingInit(callbutton1, callbutton2, backspace, backspaceId);
            } else {
                backspace.setNextFocusDownId(R.id.left_img_button);
                if (callbutton1.getVisibility() == View.GONE) {
                    leftbutton.setNextFocusDownId(R.id.sub_call_button);
                    if(callbutton2 != null)
                       callbutton2.setNextFocusUpId(R.id.left_img_button);
                }
            }
        }
        showTaskBar();

        if (VoLteUtils.supportVoLteVideo()) {
            initVoLteTaskBar();
        }

    }

    /**
     * Sets D-pad focus for car mode. Keys 3, 6, 9 and 1x2 keep focus on themselves when moving
     * right, so focus cannot fall off the keypad edge. Focus on the call buttons depends on which
     * of them are visible.
     */
    private void carmodeDPadSettingInit(View callButton1, View callButton2, View backspace, int backspaceId) {
        final View oneButton = findViewById(R.id.one);
        final View twoButton = findViewById(R.id.two);
        final View threeButton = findViewById(R.id.three);
        final View sixButton = findViewById(R.id.six);
        final View nineButton = findViewById(R.id.nine);
        final View img12Button = findViewById(R.id.img_1x2);

        // This landscape car-mode block runs before the null guard below, so any missing keypad
        // view or action bar throws here instead of logging a failure.
        if (DialerApp.shouldShowCarModeUI() && ConfigUtils.isLandscape()) {
            mDigits.setFocusable(false);
            // These right-wrap targets are overwritten a few lines below by the self-targets, so
            // only the call-button and action-bar links from this block remain.
            threeButton.setNextFocusRightId(R.id.four);
            sixButton.setNextFocusRightId(R.id.seven);
            nineButton.setNextFocusRightId(R.id.img_1x1);
            img12Button.setNextFocusRightId(R.id.center_button);
            callButton1.setNextFocusUpId(img12Button.getId());
            actionBarContainer.getChildAt(0).setNextFocusRightId(backspaceId);
            backspace.setOnKeyListener(this);
            getListView().setOnKeyListener(this);
        }

        if (oneButton == null || twoButton == null || threeButton == null || sixButton == null || nineButton == null
                || img12Button == null || callButton1 == null || callButton2 == null || backspace == null || getListView() == null) {
            Log.i("HtcDialer", "carmodeDPadSettingInit fail");
            return;
        }

        int mode = 0; // 0: no button, 1: both buttons, 2: center visible only, 3: call_button visible only
        backspace.setNextFocusDownId(R.id.three);
        if (!ConfigUtils.isLandscape()) {
            backspace.setNextFocusUpId(getListView().getId());
            backspace.setNextFocusLeftId(backspaceId);
            getListView().setNextFocusDownId(backspaceId);
            if (actionBarContainer != null) {
                actionBarContainer.setNextFocusDownId(getListView().getId());
                if (actionBarContainer.getChildAt(0) != null) {
                    actionBarContainer.getChildAt(0).setNextFocusRightId(backspaceId);
                }
            }
        } else {
            if (actionBarContainer != null) {
                actionBarContainer.setNextFocusDownId(getListView().getId());
                if (actionBarContainer.getChildAt(0) != null) {
                    actionBarContainer.getChildAt(0).setNextFocusRightId(backspaceId);
                }
            }
            // In landscape, moving down from the list stays on the list; in portrait, moving down
            // from the list goes to backspace.
            getListView().setNextFocusDownId(getListView().getId());
        }
        oneButton.setNextFocusUpId(backspaceId);
        twoButton.setNextFocusUpId(backspaceId);
        threeButton.setNextFocusUpId(backspaceId);
        threeButton.setNextFocusRightId(R.id.three);
        sixButton.setNextFocusRightId(R.id.six);
        nineButton.setNextFocusRightId(R.id.nine);
        img12Button.setNextFocusRightId(R.id.img_1x2);
        if ( callButton1.getVisibility() == View.VISIBLE && callButton2.getVisibility() == View.VISIBLE) {
            // both buttons are visible
            mode = 1;
            callButton1.setNextFocusUpId(R.id.zero);
            callButton1.setNextFocusRightId(R.id.sub_call_button);
            callButton2.setNextFocusUpId(R.id.zero);
            callButton2.setNextFocusLeftId(R.id.center_button);
            if (ConfigUtils.isLandscape()) {
                callButton1.setNextFocusLeftId(getListView().getId());
            }
        } else if (callButton1.getVisibility() == View.VISIBLE && callButton2.getVisibility() == View.GONE) {
            // center button is visiible ; sub_call_button is gone
            mode = 2;
            callButton1.setNextFocusUpId(R.id.zero);
            if (ConfigUtils.isLandscape()) {
                callButton1.setNextFocusLeftId(getListView().getId());
            }
        } else if (callButton1.getVisibility() == View.GONE && callButton2.getVisibility() == View.VISIBLE) {
            // center button is gone ; sub_call_button is visiible
            mode = 3;
            callButton2.setNextFocusUpId(R.id.zero);
            if (ConfigUtils.isLandscape()) {
                callButton2.setNextFocusLeftId(getListView().getId());
            }
        }
        Log.i("HtcDialer", "carmodeDPadSettingUpdate, mode: " + mode);
    }

    /**
     * Same focus map as carmodeDPadSettingInit, but the visibilities are passed in, so a caller
     * can apply the map before the views actually change visibility. The mode is logged only.
     */
    private void carmodeDPadSettingUpdate(View callBtn1, View callBtn2,
            int callBtn1Visibility, int callBtn2Visibility, View backspace, int backspaceId) {
        final View oneButton = findViewById(R.id.one);
        final View twoButton = findViewById(R.id.two);
        final View threeButton = findViewById(R.id.three);
        final View sixButton = findViewById(R.id.six);
        final View nineButton = findViewById(R.id.nine);
        final View img12Button = findViewById(R.id.img_1x2);

        if (oneButton == null || twoButton == null || threeButton == null || sixButton == null || nineButton == null
                || img12Button == null || callBtn1 == null || callBtn2 == null || backspace == null || getListView() == null) {
            Log.i("HtcDialer", "carmodeDPadSettingUpdate fail");
            return;
        }

        // 0: no button, 1/2: both buttons, 3/4: center visible only, 5/6: sub call button visible only;
        // the even value of each pair is used in landscape
        int mode = 0;
        backspace.setNextFocusDownId(R.id.three);
        if (!ConfigUtils.isLandscape()) {
            backspace.setNextFocusUpId(getListView().getId());
            backspace.setNextFocusLeftId(backspaceId);
            getListView().setNextFocusDownId(backspaceId);
            if (actionBarContainer != null) {
                actionBarContainer.setNextFocusDownId(getListView().getId());
                if (actionBarContainer.getChildAt(0) != null) {
                    actionBarContainer.getChildAt(0).setNextFocusRightId(backspaceId);
                }
            }
        } else {
            if (actionBarContainer != null) {
                actionBarContainer.setNextFocusDownId(getListView().getId());
                if (actionBarContainer.getChildAt(0) != null) {
                    actionBarContainer.getChildAt(0).setNextFocusRightId(backspaceId);
                }
            }
            getListView().setNextFocusDownId(getListView().getId());
        }
        oneButton.setNextFocusUpId(backspaceId);
        twoButton.setNextFocusUpId(backspaceId);
        threeButton.setNextFocusUpId(backspaceId);
        threeButton.setNextFocusRightId(R.id.three);
        sixButton.setNextFocusRightId(R.id.six);
        nineButton.setNextFocusRightId(R.id.nine);
        img12Button.setNextFocusRightId(R.id.img_1x2);
        if ( callBtn1Visibility == View.VISIBLE && callBtn2Visibility == View.VISIBLE) {
            // both buttons are visible
            callBtn1.setNextFocusUpId(R.id.zero);
            callBtn1.setNextFocusRightId(R.id.sub_call_button);
            callBtn2.setNextFocusUpId(R.id.zero);
            callBtn2.setNextFocusLeftId(R.id.center_button);
            mode = 1;
            if (ConfigUtils.isLandscape()) {
                mode = 2;
                callBtn1.setNextFocusLeftId(getListView().getId());
            }
        } else if (callBtn1Visibility == View.VISIBLE && callBtn2Visibility == View.GONE) {
            // center button is visiible ; sub_call_button is gone
            callBtn1.setNextFocusUpId(R.id.zero);
            mode = 3;
            if (ConfigUtils.isLandscape()) {
                mode = 4;
                callBtn1.setNextFocusLeftId(getListView().getId());
            }
        } else if (callBtn1Visibility == View.GONE && callBtn2Visibility == View.VISIBLE) {
            // center button is gone ; sub_call_button is visiible
            callBtn2.setNextFocusUpId(R.id.zero);
            mode = 5;
            if (ConfigUtils.isLandscape()) {
                mode = 6;
                callBtn2.setNextFocusLeftId(getListView().getId());
            }
        }

        Log.i("HtcDialer", "carmodeDPadSettingUpdate, mode: " + mode);
    }
}
