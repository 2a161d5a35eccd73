package com.htc.htcdialer;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import com.htc.contactslib.util.IMethodInvokeListener;
import com.htc.htcdialer.app.EventDispatcher;
import com.htc.htcdialer.util.AnimationHelper;
import com.htc.htcdialer.util.AutoTestUtils;
import com.htc.htcdialer.util.ConfigUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.util.KeypadUtils;
import com.htc.htcdialer.util.PopupMenuUtils;
import com.htc.htcdialer.util.ViewUtils;
import com.htc.htcdialer.volte.VoLteUtils;
import com.htc.htcdialer.widget.AccumulatorText;
import com.htc.htcdialer.widget.ButtonGroup;
import com.htc.htcdialer.widget.DialerKeypad;
import com.htc.htcdialer.widget.DialerQuickTips;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListItem1LineCenteredText;
import com.htc.lib1.cc.widget.HtcRimButton;

public class Dialer extends BaseSmartSearchList implements
        View.OnClickListener,
        View.OnLongClickListener,
        View.OnTouchListener,
        View.OnKeyListener,
        TextWatcher,
        EventDispatcher.Listener,
        IMethodInvokeListener,
        DialerService.wfcStateListener,
        PopupMenuUtils.PopUpMenuMethod{

    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    private static final boolean SUPPORT_LONG_CLICK = !HtcIpDialActivity.SUPPORT_IP_DIAL;

    private ButtonGroup mTaskBar;

    private PopupMenuUtils mPopupMenus = null;

    private KeypadUtils mKeypadUtils;
    private ViewGroup mDialpad;
    private DialerKeypad mDialerKeypad;
    private AccumulatorText mDigits;

    private View mShowKeypad;
    private View mVideoCallBtn;
    private boolean misHandlingMultipleStartKey;
    private Runnable resetMultipleStarKeyFlag;
    private DialerQuickTips mQuickTips;
    private Dialog mSaveToCotnactDialog;
    public static boolean mIsQwertyPad = false;
    public static int mPreferredSlot = DualModeUtil.SLOT_TYPE_CARD_1;

    private int mPosOfUserSelect;
    private boolean mFromCallButton;
    private boolean mIsPausing;
    boolean mIsEditMode;
    public Handler mHandler;

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag !=null && tag instanceof ButtonGroup.ButtonTag)
        {
            ButtonGroup.ButtonTag buttonTag = (ButtonGroup.ButtonTag)tag;
            if (onClick(view, buttonTag.id))
                return;
        }
        if (mQuickTips != null) {
            mQuickTips.dismiss(true, "com.htc.htcdialer.accumulator");
        }

        // Keypad digits, the star key (img_1x1) and img_1x2 play a 150 ms tone and vibrate only
        // when mDigitsMode is 0 and short tones are enabled.
        int ID = view.getId();
        // short key tone and vibration for the keypad keys
        if ((ID == R.id.one || ID == R.id.two || ID == R.id.three ||
            ID == R.id.four || ID == R.id.five || ID == R.id.six ||
            ID == R.id.seven || ID == R.id.eight || ID == R.id.nine ||
            ID == R.id.zero || ID == R.id.img_1x2 || ID == R.id.img_1x1)
                && mDigitsMode == 0 && isPlayShortTone()) {
            int tone = DialerKeypad.getTone(view);
            int duration = 150;
            playTone(tone, duration);
            vibrate(view);
        }

        if (ID == R.id.one || ID == R.id.two || ID == R.id.three ||
                ID == R.id.four || ID == R.id.five || ID == R.id.six ||
                ID == R.id.seven || ID == R.id.eight || ID == R.id.nine ||
                ID == R.id.zero || ID == R.id.img_1x2) {
            if (AutoTestUtils.isPerformanceProfilerEnable())
                AutoTestUtils.writePerformanceLog("INPUT 10 NUMBER", true);

            // In car mode a touch-marked key (tag 1) is consumed once by resetting the tag to -1.
            // A click that arrives while the tag is already -1 is dropped, so one touch yields
            // only one digit.
            if (isActuallyInCarMode()) {
                if (ViewUtils.getIntTag(view, R.id.touch_event_key) == 1)
                    ViewUtils.setTag(view, R.id.touch_event_key, -1);
                else if (ViewUtils.getIntTag(view, R.id.touch_event_key) == -1)
                    return;
            }

            int keyNumber = DialerKeypad.getInputKey(view);
            // getInputKey returns -1 for views that carry no digit, and those are ignored.
            if (keyNumber != -1) {
                input(keyNumber);
            }
        } else if (ID == R.id.img_1x1) {
            // The digits mode is switched to 1 before the car-mode check, so even a dropped star
            // click leaves the mode switched.
            switchDigitsMode(1);
            if (isActuallyInCarMode()) {
                if (ViewUtils.getIntTag(view, R.id.touch_event_key) == 1)
                    ViewUtils.setTag(view, R.id.touch_event_key, -1);
                else if (ViewUtils.getIntTag(view, R.id.touch_event_key) == -1)
                    return;
            }
            // The long-click branch appends a single '*' key. Otherwise repeated presses cycle
            // through '*', ',' and ';'.
            if (SUPPORT_LONG_CLICK) {
                mListSearchModule.appendClicked("10:");
                keyPressed(KeyEvent.KEYCODE_STAR);
            }
            else
                processMultipleStarKey(mDigits.getText());
        } else if (ID == android.R.id.input) {
            // Clicks on the digits field do nothing while the mode is 0 or when clickToMO()
            // handles them.
            if (mDigitsMode == 0 || clickToMO())
                return ;

            if (getSearchMode() == 2) {
                int position = mDigits.getSelectionStart();
                String number = mDigits.getText().toString();
                mIsEditMode = true;
                mDisableSmartSearch = false;
                setCursorPosition(position, true, number);
            } else {
                boolean disableSS = true;
                if (disableSS) {
                    int position = mDigits.getSelectionStart();
                    String number = mDigits.getText().toString();
                    editNumberBeforeCall(number, position);
                } else {
                    placeCall();
                }
            }
        } else if (ID == R.id.backspaceCar || ID == R.id.backspace) {
            String str = mListSearchModule.getClicked();
            if (!TextUtils.isEmpty(str))
            {
                // With search mode 2 the clicked log is edited like the text: a collapsed cursor
                // at position > 0 removes one character before it, and a selection removes the
                // selected range. The input method is notified first with a "smartdialcommit"
                // command carrying "BACK".
                if (getSearchMode() == 2) {
                    int start = mDigits.getSelectionStart();
                    int end = mDigits.getSelectionEnd();
                    InputMethodManager imm = (InputMethodManager)getBaseContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    Bundle bundle = new Bundle();
                    bundle.putString("BACK", "");
                    imm.sendAppPrivateCommand(mDigits, "smartdialcommit", bundle);
                    if (start == end && start > 0) {
                        start -- ;
                    }
                    // This indexes the clicked log with the digits field's selection offsets, so
                    // the two are expected to have the same length.
                    str = str.substring(0, start) + str.substring(end, str.length());
                }
                else if (getSearchMode() == 3
                      || getSearchMode() == 4)
                    str = str.substring(0,str.length() -1);
                else
                {
                    // In other modes the log holds "code:" tokens and the last whole token is
                    // dropped. For example, "1:10:" becomes "1:". In edit mode the log is left as
                    // it is.
                    if (!mIsEditMode)
                        str = str.substring(0, str.substring(0,str.length()-1).lastIndexOf(":")+1);
                }
                mListSearchModule.setClicked(str);
                if (0==str.length())
                    System.gc();
            }
            else
            {
                // An empty clicked log means there is nothing to delete. In that case, where
                // supported, the multi-call picker opens, preceded once by the note dialog until
                // the preference is cleared.
                if (FeatureUtil.isSupportOneKeyMultiCall() && !isActuallyInCarMode()) {
                    SharedPreferences settings = getSharedPreferences("com.htc.htcdialer_preferences", Context.MODE_PRIVATE);
                    if (settings != null) {
                        boolean showedTipDlg = settings.getBoolean("check_to_show_muticall_note",true);
                        if (showedTipDlg == true)  {
                            Log.d("HtcDialer", "Need to show muticall note dialog.");
                            showDialog(4);
                        } else
                            TriggrContactPicker();
                    } else {
                        Log.d("HtcDialer", "Error, the SharedPreferences is null.");
                    }
                }

            }

            Editable digits = mDigits.getText();
            int length = digits.length();
            // With at most one digit left, this delete empties the field, so the digits mode goes
            // back to 0. Otherwise message 1 is queued after 200 ms and the user selection is
            // reset to -1.
            if (length == 0 || length == 1)
            {
                switchDigitsMode(0) ;
            }
            else
            {
                mPosOfUserSelect = -1;
                mHandler.sendEmptyMessageDelayed(1, 200);
            }
            // Outside edit mode the cursor is moved to the end so that the DEL key acts on the
            // last digit.
            if (!mIsEditMode)
            {
                Selection.setSelection(mDigits.getText(), mDigits.getText().length());
            }

            keyPressed(KeyEvent.KEYCODE_DEL);
        }
        else if (ID == R.id.dialer_item_save_to_people){
            String number = mDigits.getText().toString();
            addToContact(number);
        } else if (ID == R.id.show_keypad){
            toggleDialpad();
        } else if (ID == R.id.accumulator_left_btn){
            // The left accumulator button only hides the dialpad when there is contact detail data
            // to show.
            if(mContactDetailAdapter != null && mContactDetailAdapter.hasData()) {
                hideDialpad(true);
                return;
            }
        }
    }

    /**
     * Handles task-bar buttons identified by their ButtonTag id. Returns true when the id was
     * handled, so onClick(View) stops. Unknown ids return false and fall through to the view-id
     * handling.
     */
    private boolean onClick(View view, int ID) {
        if (ID == R.id.hide_keypad)
            hideDialpad();
        else if (ID == R.id.show_keypad) {
            toggleDialpad();
        } else if (ID == R.id.toggle_handwriting) {
            setSearchMode(1);
            toggleDialpad();
        } else if (ID == R.id.toggle_keypad) {
            setSearchMode(2);
            toggleDialpad();
        } else if (ID == R.id.back_to_navigator) {
            Intent intent = new Intent("com.htc.laputa.navi.action.SHOW_NAVI");
            DialerUtils.safeStartActivity(this, intent);
            // The navigator activity is started before this view is torn down.
            onDestroyView();
        } else if (ID == R.id.all_people) {
            viewContactList();
        } else if (ID == R.id.callhistory) {
            viewCallHistoy();
        } else if (ID == R.id.call) {
            if (AutoTestUtils.isPerformanceProfilerEnable())
                AutoTestUtils.writePerformanceLog("DIAL OUT", true, "from call btn");
            mFromCallButton = true;
            callOut();
            vibrate();
        } else if (ID == R.id.dmds_call) {
            Log.d("HtcDialer","CallButton: slot1 clicked");
            boolean isSlotLocked = false;
            // The PIN-lock check is skipped for emergency numbers, so such calls always proceed on
            // slot 1.
            if (null != mDigits
                    && null != mDigits.getText()
                    && false == PhoneNumberUtils.isEmergencyNumber(mDigits.getText().toString())) {
                isSlotLocked = checkSlotPinLock(DualModeUtil.SLOT_TYPE_CARD_1) ;
            }
            // A locked slot cancels the call, but the vibration still happens.
            if (isSlotLocked == false)
            {
                mPreferredSlot = DualModeUtil.SLOT_TYPE_CARD_1;
                DualModeUtil.updatePreferredSlotPref(getBaseContext(), mPreferredSlot);
                mFromCallButton = true;
                callOut();
            }
            vibrate();
        } else if (ID == R.id.dmds_sub_call) {
            Log.d("HtcDialer","CallButton: slot2 clicked");
            // Without VoLTE video the second button dials on slot 2. With it, the same button
            // places a video call and dismisses the video-call tip if that button is showing.
            if (VoLteUtils.supportVoLteVideo() == false) {
                boolean isSlotLocked = false;
                if (null != mDigits
                        && null != mDigits.getText()
                        && false == PhoneNumberUtils.isEmergencyNumber(mDigits.getText().toString())) {
                    isSlotLocked = checkSlotPinLock(DualModeUtil.SLOT_TYPE_CARD_2) ;
                }
                if (isSlotLocked == false)
                {
                    mPreferredSlot = DualModeUtil.SLOT_TYPE_CARD_2;
                    DualModeUtil.updatePreferredSlotPref(getBaseContext(), mPreferredSlot);
                    mFromCallButton = true;
                    callOut();
                }
            } else {
                //make video call
                if (mQuickTips != null && mVideoCallBtn != null
                        && mVideoCallBtn.getVisibility() != View.GONE) {
                    mQuickTips.dismiss(true, "com.htc.htcdialer.vt_call");
                }
                mFromCallButton = true;
                callOut(true);
            }
            vibrate();
        } else if (ID == R.id.search_go_btn) {
            startVoiceDialing();
        } else if (ID == R.id.search_qwerty_btn) {
            handleShowQwertyPad(!mIsQwertyPad);
        } else if (ID ==R.id.call_setting) {
            startCallSettingActivity();
        } else if (ID == R.id.show_menu) {
               // The bottom popup menu is not available in car mode.
               if (!isActuallyInCarMode() && FeatureUtil.isSupportBottomMenu()) {
                   if (mPopupMenus != null) {
                       mPopupMenus.togglePopupMenu(view);
                   } else if (DEBUG) {
                       Log.d("HtcDialer","mPopupMenus is not init at onCreateOptionMenu...");
                   }
               }
        }
        else
            return false;
        return true;
    }

    /**
     * Shows a dialog offering to save the number as a new contact or to an existing one. Both
     * buttons share one listener bound to the number. The dialog is kept in mSaveToCotnactDialog
     * until cancelled.
     */
    void addToContact(String number){
        View layout = getLayoutInflater().inflate(R.layout.specific_htc_save_phone_dlg,null);
        android.view.View.OnClickListener listener = new DialogClickListener(number);

        HtcListItem1LineCenteredText numbertext = (HtcListItem1LineCenteredText)layout.findViewById(R.id.number_text);
        numbertext.setGravityCenterHorizontal(true);
        numbertext.setText(getFormatNnumber(number));

        HtcRimButton savenewbutton = (HtcRimButton)layout.findViewById(android.R.id.button1);
        savenewbutton.setOnClickListener(listener);
        HtcRimButton saveexistbutton = (HtcRimButton)layout.findViewById(android.R.id.button2);
        saveexistbutton.setOnClickListener(listener);

        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
        builder.setIsAutoMotive(isActuallyInCarMode());
        builder.setTitle(getDialerString(R.string.addContact_description));
        builder.setView(layout);
        builder.setCancelable(true);
        builder.setInverseBackgroundForced(true);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                mSaveToCotnactDialog = null;
            }
        });

        mSaveToCotnactDialog = builder.create();

        mSaveToCotnactDialog.show();
    }

    private void hideDialpad() {
        // In landscape on China Sense, hiding is treated as the "more" button case.
        hideDialpad(FeatureUtil.isChinaSense() && ConfigUtils.isLandscape());
    }

    /**
     * @param isClieckedMoreBtn : true is the case isClieckedMoreBtnToHide, false is the case isClieckedCloseBtnToHide
     */
    private void hideDialpad(boolean isClieckedMoreBtn) {
        // Does nothing in car mode or while an animation runs, so animations cannot overlap.
        if (!isActuallyInCarMode()) {
            if (AnimationHelper.getInstance().isRunning()) {
                if (DEBUG)
                    Log.d("HtcDialer", "Animation is running");
                return;
            }
            if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag)
                Log.d("HtcDialer", "hideKeypad, current keypad status: " + mDialpad.getVisibility());
            // Handwriting mode closes its panel and switches the keypad back before the dialpad
            // collapses.
            if (getSearchMode() == 2) {
                hideHandWritePanel();
                mDialerKeypad.toggleHandwriting(DialerKeypad.Type.HANDWRITING);
            }
            if (mDialpad != null) {
                getListView().setVerticalScrollBarEnabled(true);

                expandListView();
                if (isClieckedMoreBtn) // click more contact
                    expandContactDetailListView(false);
                else // click close button
                    expandContactDetailListView(true);

                if (!isActuallyInCarMode()) {
                    startCloseDialpadAnimation(isClieckedMoreBtn);
                }
            }

            if (getSearchMode() == 2) {
                if (mShowKeypad != null)
                    mTaskBar.setVisibility(View.GONE);
            }
        }
    }

    private void toggleDialpad() {
        if (DEBUG && mDialpad != null)
            Log.d("HtcDialer", "toggleKeypad(): Current keypad status: " + mDialpad.getVisibility());

        if (AnimationHelper.getInstance().isRunning()) {
            if (DEBUG)
                Log.d("HtcDialer", "Animation is running");
            return;
        }

        // Mode 2 toggles the handwriting panel unless the screen is pausing, in which case the
        // plain keypad path is used.
        if (getSearchMode() == 2 && !mIsPausing) {
            toggleHandWritePanel();
            expandListView();
            updateTaskBarRightIcon();
        } else {
            hideHandWritePanel();
            mDialerKeypad.toggleKeypad();
            updateTaskBarRightIcon();
        }

        if (mDialpad != null) {
            // The open animation runs only when the dialpad is not yet visible. Scrolling is
            // disabled either way while the pad covers the list.
            if (mDialpad.getVisibility() != View.VISIBLE) {
                startOpenDialpadAnimation();
                updateTaskBarLeftIcon();
            }
            getListView().setVerticalScrollBarEnabled(false);
        }
        showTaskBar();
    }

    private void playTone(int tone, int durationMillis) {
        mKeypadUtils.playTone(tone, durationMillis);
    }

    private void playTone(int tone) {
        mKeypadUtils.playTone(tone);
    }

    private void stopTone() {
        mKeypadUtils.stopTone();
    }

    // Repeated presses of the star key cycle the last character through '*', ',' and ';'
    private void processMultipleStarKey(Editable digits) {
        // Cycles the character just before the cursor: '*' becomes ',', ',' becomes ';', ';'
        // becomes '*'. It cycles only while misHandlingMultipleStartKey is set, i.e. within 1200
        // ms of the previous star press; otherwise a new '*' is inserted at the cursor.
        int p = Selection.getSelectionStart(digits);
        if (true == misHandlingMultipleStartKey && p > 0 && '*' == digits.charAt(p - 1)) {
            String str = mListSearchModule.getClicked();
            if (!TextUtils.isEmpty(str))
                mListSearchModule.setClicked(str.substring(0, str.substring(0, str.length() - 1).lastIndexOf(":") + 1) + "13:");
            digits.replace(p - 1, p, Character.toString(','));
        } else if (true == misHandlingMultipleStartKey && p > 0 && ',' == digits.charAt(p - 1)) {
            String str = mListSearchModule.getClicked();
            if (!TextUtils.isEmpty(str))
                mListSearchModule.setClicked(str.substring(0, str.substring(0, str.length() - 1).lastIndexOf(":") + 1) + "14:");
            digits.replace(p - 1, p, Character.toString(';'));
        } else if (true == misHandlingMultipleStartKey && p > 0 && ';' == digits.charAt(p - 1)) {
            String str = mListSearchModule.getClicked();
            if (!TextUtils.isEmpty(str))
                mListSearchModule.setClicked(str.substring(0, str.substring(0, str.length() - 1).lastIndexOf(":") + 1) + "10:");
            digits.replace(p - 1, p, Character.toString('*'));
        } else {
            mListSearchModule.appendClicked("10:");
            digits.insert(p, Character.toString('*'));
        }

        // Each press restarts the 1200 ms window. Without a handler the flag is never set, so
        // every press inserts a plain '*'.
        if (null != mHandler) {
            mHandler.removeCallbacks(resetMultipleStarKeyFlag);
            mHandler.postDelayed(resetMultipleStarKeyFlag, 1200);
            misHandlingMultipleStartKey = true;
        }
    }
}
