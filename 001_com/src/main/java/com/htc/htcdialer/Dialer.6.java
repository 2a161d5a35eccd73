package com.htc.htcdialer;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.htc.contactslib.util.IMethodInvokeListener;
import com.htc.htcdialer.app.EventDispatcher;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.search.SmartKeyIndex;
import com.htc.htcdialer.util.ConfigUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.HWRUtils;
import com.htc.htcdialer.util.HtcSpeakerUtils;
import com.htc.htcdialer.util.KeypadUtils;
import com.htc.htcdialer.util.PopupMenuUtils;
import com.htc.htcdialer.util.ViewUtils;
import com.htc.htcdialer.volte.VoLteUtils;
import com.htc.htcdialer.widget.AccumulatorText;
import com.htc.htcdialer.widget.DialerKeypad;
import com.htc.htcdialer.widget.DialerQuickTips;
import com.htc.htcdialer.widget.QwertyLayout;
import com.htc.htcdialer.widget.SpecialCharSequenceMgr;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import java.util.List;

/**
 * Dialer class contains contact list and dialpad view for making phone call
 *
 * NOTE: some of the methods are overridden from {@link BaseSmartSearchList}
 */
public class Dialer extends BaseSmartSearchList implements
        View.OnClickListener,
        View.OnLongClickListener,
        View.OnTouchListener,
        View.OnKeyListener,
        TextWatcher,
        EventDispatcher.Listener,
        IMethodInvokeListener,
        DialerService.wfcStateListener,
        PopupMenuUtils.PopUpMenuMethod {

    private static final boolean ENBABLE_HYTHEN = DialerWrapCustomizationManager.isSprintGroupSku();
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    public static boolean mIsQwertyPad = false;
    private static boolean ENABLE_VOICE_SEARCH = true;
    public static int mPhoneType;

    private View horizontalDivider;
    private View mBackspace;
    private DialerKeypad mDialerKeypad;
    private ViewGroup mDialpad;
    private AccumulatorText mDigits;
    private View mHintArea;
    private ImageView mKeypadBackground;
    private KeypadUtils mKeypadUtils;
    AbsoluteSizeSpan mMatchFontSizeSpan;
    private View.OnClickListener mOnVoiceDialingClickListener = null;
    private QwertyLayout mQwertyKeypad;
    private View mShowKeypad;
    private TextView totalOverlay;
    private View verticalDivider;

    /**
     * To record the position user select
     */
    private int mPosOfUserSelect;
    /**
     * Is Keypad locked
     */
    private boolean mKeypadLocked;
    /**
     * Is edit mode
     */
    boolean mIsEditMode;
    // Used as a flag for check MMI cmd is not entered or clear
    private boolean mNeedClearText;

    private boolean mIsHandleMmiCmdFromIntent = false;

    private DialerQuickTips              mQuickTips;

    SpannableStringBuilder moreString;


    protected void requestWindowFeatures() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setupContentView() {
        Resources res = getResources();
        mDialpad = (ViewGroup) findViewById(R.id.dialpad);
        mKeypadBackground = (ImageView)findViewById(R.id.keypad_background);
        if (mKeypadBackground != null)
        {
            mKeypadBackground.setVisibility(DialerApp.shouldShowCarModeUI()?View.GONE:View.VISIBLE);
            updateKeyPadBackgroundStyle();
        }
        final ViewGroup dialerView = (ViewGroup) getView();
        if (isActuallyInCarMode()) {

            mDialpad.setLayoutParams(new RelativeLayout.LayoutParams((int) getResources().getDimension(
                    R.dimen.dial_pad_width), RelativeLayout.LayoutParams.WRAP_CONTENT));

            RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) mDialpad.getLayoutParams());
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mDialpad.getLayoutParams();
            if (ConfigUtils.isLandscape()) {
                params.width = (int) getResources().getDimension(R.dimen.dial_pad_width);
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                params.width = (int) getResources().getDimension(R.dimen.dial_pad_width);
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mDialpad.setLayoutParams(params);

        }
        dialerView.requestLayout();

        ViewUtils.setAppliedStyle(findViewById(R.id.keypad_btn_layout), R.style.layout_style_dialer_keypad);
        // In car mode landscape backspace and digits are not looked up here, so mBackspace must
        // already hold a view before the listener calls below, or they throw.
        if (!isActuallyInCarMode() || !ConfigUtils.isLandscape()) {
            mBackspace = (View) findViewById(R.id.backspace);
        }
        mBackspace.setOnClickListener(this);
        mBackspace.setOnLongClickListener(this);
        mBackspace.setOnTouchListener(this);
        // Enlarge back space touch target
        DialerUtils.enlargeTouchArea(mBackspace, 50);

        mHintArea = findViewById(android.R.id.hint);
        if (isActuallyInCarMode() || DialerKeypad.isBigDialPad()) {
            mHintArea.setVisibility(View.GONE);
        } else {
            mHintArea.setOnClickListener(this);
            mHintArea.setOnTouchListener(this);
            // Both branches hide the hint area; only the normal layout also wires its click and
            // touch handlers.
            mHintArea.setVisibility(View.GONE);
        }
        if (!isActuallyInCarMode() || !ConfigUtils.isLandscape()) {
            mDigits = (AccumulatorText) findViewById(android.R.id.input);
        }

        requestFocusForTalkBack();


        // BIGPAD
        if (DialerKeypad.isBigDialPad() && mDigits != null) {
            mDigits.setTextSizes(com.htc.htcdialer.R.array.big_keypad_input_text_sizes);
        } else if (mDigits != null) {
            if (DialerApp.shouldShowCarModeUI() && ConfigUtils.isLandscape()) {
                mDigits.setTextSizes(com.htc.htcdialer.R.array.keypad_input_text_sizes_car_landscape);
            } else {
                mDigits.setTextSizes(com.htc.htcdialer.R.array.keypad_input_text_sizes);
            }
        }

        // setup Voice Dialing
        setupVoiceDialing();


        // setup more button
        TextView accuLeftButton = (TextView) findViewById(R.id.accumulator_left_btn);
        DialerUtils.enlargeTouchArea(accuLeftButton, 200);
        accuLeftButton.setOnClickListener(this);
        accuLeftButton.setOnTouchListener(null);
        accuLeftButton.setOnLongClickListener(null);
        // setup the digits area.
        if (mDigits != null) {
            initDigitsArea(mDigits);
            mDigits.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // DPAD keys get special handling only in digits mode 1: center on release
                    // places the call, and left or right are eaten unless editing so the cursor
                    // does not move.
                    if (v == mDigits && mDigitsMode == 1) {
                        if (((event.getAction() == KeyEvent.ACTION_UP)) && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                            placeCall();
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                            if (!mIsEditMode) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            });
        }

        // The phone type comes from the first SIM slot and is stored in a static field shared by
        // every Dialer instance.
        mPhoneType = DualModeUtil.getPhoneTypeBySlot(DualModeUtil.SLOT_TYPE_CARD_1);

        // init CDMA features
        if (mPhoneType == TelephonyManager.PHONE_TYPE_CDMA || CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE) {
            initCDMAFeature();
        }


        mDialerKeypad = (DialerKeypad) findViewById(R.id.dialer_keypad);
        mDialerKeypad.setKeypadListeners(this, this, this);

        mDialerKeypad.setOnTouchListener(this);
        // Setup car mode dpad key controller
        mDialerKeypad.setCarModeDPadListener(this);

        mDialerKeypad.setVisibility(View.VISIBLE);


        totalOverlay = (TextView) findViewById(R.id.dial_keypad_total_overlay);
        verticalDivider = findViewById(R.id.vertical_divider);
        horizontalDivider = findViewById(R.id.horizontal_divider);

        setListenersForKeypadControl();
        setupOnItemScrollListener();
        switchDigitsMode(0);
        getListView().requestLayout();
        if (mKeypadUtils == null) {
            mKeypadUtils = new KeypadUtils();
        }
        mShowKeypad = findViewById(R.id.show_keypad);
        if (mShowKeypad != null) {
            TextView showKeypadBtn = (TextView) ((ViewGroup) mShowKeypad).getChildAt(0);
            showKeypadBtn.setAllCaps(DialerUtils.getIsInAllCapsLocale());
            DisplayMetrics dm = res.getDisplayMetrics();
            // The show-keypad button's touch area is grown by the longer screen side, so in effect
            // the whole bar responds, and a click is forwarded to its parent.
            DialerUtils.enlargeTouchArea(showKeypadBtn, dm.heightPixels > dm.widthPixels ? dm.heightPixels : dm.widthPixels);
            showKeypadBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mShowKeypad.performClick();
                }
            });
            mShowKeypad.setOnClickListener(this);
            mShowKeypad.setOnTouchListener(this);
        }
        applyThemeOnActivityCreated();

        shrinkListView();

        handleShowQwertyPad(mIsQwertyPad);
        mQwertyKeypad = (QwertyLayout) findViewById(R.id.keypad_qwerty);
        if (mQwertyKeypad != null) {
            mQwertyKeypad.setOnKeyClickListener(new QwertyLayout.OnKeyClickListener() {
                @Override
                public void onClick(String string, int searchIndex) {

                    // Each QWERTY key adds its search index followed by ':', the same format
                    // generateSearchString builds for typed digits.
                    mListSearchModule.appendClicked(searchIndex + ":");

                    mKeypadUtils.keyPressQwerty(mDigits, string);
                    if (mQuickTips != null) {
                        mQuickTips.dismiss(true, "com.htc.htcdialer.accumulator");
                    }
                    vibrate();
                }
            });
        }
        expandContactDetailListView(false);
    }

    private void initSoftInputWindow() {
        if (isActuallyInCarMode()) {
            setCCActionBar();
        } else {
            super.setRootView();
        }
    }


    // setup Voice Dialing
    private void setupVoiceDialing() {
        ENABLE_VOICE_SEARCH = true;
        boolean isSupportHtcSpeaker = false;
        // A support value checked earlier is reused when one is stored; it is reset at the end so
        // the next setup checks again.
        if (DialerApp.getIsHtcSpeakerPreChecked()) { // use a stored boolean
            isSupportHtcSpeaker = DialerApp.getIsSupportHtcSpeaker();
        } else { // need check again
            isSupportHtcSpeaker = HtcSpeakerUtils.isHtcSpeakerAvailable(getBaseContext());
        }
        // check if Google Voice Engine is installed
        if (!isSupportHtcSpeaker) {
            PackageManager pm = getPackageManager();
            List<ResolveInfo> activities = pm.queryIntentActivities(
                    new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
            // Voice dialing is offered only if some activity handles the speech recognition
            // intent; if none does, the user gets a toast and voice search stays off.
            if (activities.size() != 0) {
                mOnVoiceDialingClickListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        startVoiceRecognitionActivity();
                    }
                };
            } else {
                if (DEBUG) Log.d("HtcDialer", "There is no Google Speaker");
                Toast.makeText(packageContext, R.string.recognizer_not_prensent, Toast.LENGTH_SHORT).show();

                ENABLE_VOICE_SEARCH = false;  // no Google Voice Engine
            }
        }
        // With voice search off, the hint drops its mic icon and shows plain text.
        if (!ENABLE_VOICE_SEARCH) {
            // use the plain hint text without icon
            TextView hint2 = ((TextView) findViewById(R.id.hint2));
            hint2.setText(getDialerString(R.string.smartSearchHint1));
            hint2.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        DialerApp.resetIsSupportHtcSpeaker();

    }

    private void startVoiceRecognitionActivity() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Result code 112 identifies the speech recognition result when the activity returns.
        DialerUtils.safeStartActivityForResult(this, intent, 112);
    }

    private void switchVoiceDialingMode() {
        if (ENABLE_VOICE_SEARCH
                && mDigitsMode == 0
                && getSearchMode() != 2) {
            if (!HWRUtils.shouldEnableHandWriting(getResources())
                    && mOnVoiceDialingClickListener != null) {

            }
            // Search mode 3 falls back to mode 1 whenever voice dialing is available in idle
            // digits mode.
            if (getSearchMode() == 3) {
                setSearchMode(1);
            }
        }
    }


    private void setListenersForKeypadControl() {
        getListView().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (DEBUG) Log.d("HtcDialer", "setListenersForKeypadControl onItemSelected " + position);

                // Selecting a list item hides the dialpad only when not editing and the keypad is
                // not locked.
                if (!mIsEditMode && !mKeypadLocked) {
                    hideDialpad();
                    updateUserSelection(false);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                if (DEBUG) Log.d("HtcDialer", "setListenersForKeypadControl onNothingSelected ");
            }
        });
    }

    @Override
    public TextWatcher newInputWatcher() {
        return this;
    }

    private void findViewAndSetupListener2(int id) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

    }

    /**
     * number formatting for Sprint SKUs
     */

    private boolean mFormatting;
    private HtcCdmaPhoneNumberFormatting mPhoneNumberFormatting;

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        if (ENBABLE_HYTHEN && mPhoneNumberFormatting != null) {
            // mFormatting is true while the formatter is rewriting the text itself, so those edits
            // are not fed back into its own before-change state.
            if (!mFormatting) {
                mPhoneNumberFormatting
                        .beforeTextChanged(s, start, count, after);
            }
        }
    }

    // Text field watcher
    public void onTextChanged(CharSequence input, int start, int before, int changeCount) {
        if (ENBABLE_HYTHEN && mPhoneNumberFormatting != null) {
            mPhoneNumberFormatting.onTextChanged(input, start, before, changeCount);
        }

        if (VoLteUtils.isSupportNetworkSwitch()) {
            if (VoLteUtils.supportVoLteVideo()) {
                handleAvailabilityQeuryForATT(input);
            }
        } else {
            // block if the sub-feature video is not enabled
            if (VoLteUtils.supportVoLteVideo()) {
                // Without the EAB package no availability query can run, so the video call button
                // icon is set straight away.
                if (!VoLteUtils.hasEabPackage(mContext)) {
                    setVideoCallButtonIcon(true);
                } else if (DialerWrapCustomizationManager.isATTSku() || DialerWrapCustomizationManager.isTmousSku()) {
                    // On ATT and T-Mobile builds, a query runs only for a change of at most one
                    // character, so a paste or a bulk replace does not start a lookup.
                    if (changeCount == 1 || changeCount == 0) {
                        handleAvailabilityQeuryForATT(input);
                    }
                }
            }
        }
    }

    public void afterTextChanged(Editable input) {
        // handle pasted text
        if (mDigits.isPasteText()) {
            mDigits.setCursorVisible(false);
            mDisableSmartSearch = false;
            mIsEditMode = false;
            int selectStart = mDigits.getSelectionStart();
            String number = mDigits.getText().toString();
            editNumberBeforeCall(number, selectStart);
            // Search mode 2 is kept as it is; every other mode becomes 4, the paste mode that the
            // search step below reads back.
            if (getSearchMode() != 2) {
                setSearchMode(4);
            }
        }
        // With Sprint-group hyphen formatting, all mode switching, MMI handling and searching goes
        // through handleHythenAfterTextChanged instead of the branch below.
        if (ENBABLE_HYTHEN) {
            handleHythenAfterTextChanged(input);
        } else {

            // set different input modes depending on the text entered
            if (input.length() == 0 && !mNeedClearText) {
                switchDigitsMode(0);

                if (mDisableSmartSearch) {
                    mDisableSmartSearch = false;
                    mIsEditMode = false;
                    mDigits.setCursorVisible(false);

                }
            }
            else {
                switchDigitsMode(1);
            }

            // An MMI code that arrived through an intent is never run; the flag is consumed once
            // and the digits are cleared so the sequence cannot fire on a later edit.
            if (mIsHandleMmiCmdFromIntent) {
                mIsHandleMmiCmdFromIntent = false;
                Log.d("HtcDialer", "Warning! Someone try to execute MMI code automatically!");
                Toast.makeText(packageContext, R.string.forbid_auto_mmicode, Toast.LENGTH_LONG).show();
                // Clearing the text calls afterTextChanged again with empty input, which switches
                // back to digits mode 0.
                mDigits.getText().clear();
            } else if (SpecialCharSequenceMgr.handleChars(getActivity(), input.toString(), mDigits, getDialerResources())) {
                // A special sequence was entered, clear the digits
                mDigits.getText().clear();
            } else if (!mDisableSmartSearch) {
                int length = input.length();
                if (length > 0 && mListSearchModule != null) {
                    // reset the keyclicked if it is search card or paste text
                    if (getSearchMode() == 3
                            || getSearchMode() == 2
                            || getSearchMode() == 4) {
                        mListSearchModule.setClicked(input.toString());
                    } else if (getSearchMode() == 5) {
                        // In search mode 5 the clicked key sequence is rebuilt from the whole
                        // current text, so "*1" becomes the star key's ordinal followed by ":1:".
                        String searchString = generateSearchString(input);
                        mListSearchModule.setClicked(searchString);
                    }
                    String keyClicked = mListSearchModule.getClicked();
                    // The length check always passes, so any non-null clicked string, including an
                    // empty one, starts a search.
                    if (keyClicked != null && keyClicked.length() >= 0) {
                        search(keyClicked);
                    }
                } else {
                    search(null);
                }
                // Any change that reaches the search step resets the remembered selection to -1,
                // meaning no user pick.
                mPosOfUserSelect = -1;
            }
        }
    }

    private String generateSearchString(Editable input) {
        // generate the search string according the current number
        StringBuilder searchString = new StringBuilder(100);
        String inputString = input.toString();
        char[] numbers = inputString.toCharArray();
        for (char number : numbers) {
            int index = -1;
            switch (number) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    // Digits map straight to key indices 0-9, so "12" becomes "1:2:"; each index
                    // is followed by ':' to match the format appendClicked builds from the QWERTY
                    // pad.
                    index = number - '0';
                    break;
                case '*':
                    index = SmartKeyIndex.SW_KEY_STAR.ordinal();
                    break;
                case '#':
                    index = SmartKeyIndex.SW_KEY_POUND.ordinal();
                    break;
                case '+':
                    index = SmartKeyIndex.SW_KEY_PLUS.ordinal();
                    break;
                case 'w':
                case 'W':
                    index = SmartKeyIndex.SW_KEY_STAR_W.ordinal();
                    break;
                case 'p':
                case 'P':
                    index = SmartKeyIndex.SW_KEY_STAR_P.ordinal();
                    break;
            }
            // Characters with no key mapping, such as spaces or dashes, keep index -1 and are
            // skipped, so they add nothing to the search string.
            if (index >= 0) {
                searchString.append(index).append(':');
            }
        }
        return searchString.toString();
    }

    // show the match count on the more button and update the focus order
    private void updateMoreButton(int totalCount) {
        int resultCount = totalCount;
        Resources res = getResources();
        TextView moreBtn = (TextView) findViewById(R.id.accumulator_left_btn);
        View contactDetailPhotoView = findViewById(R.id.contact_detail_photo_view);
        View moreParent = findViewById(R.id.accumulator_left_btn_parent);
        View backspace = findViewById(R.id.backspace);
        // The more button appears only in digits mode with at least two matches; otherwise focus
        // order is rebuilt to skip it and go straight to backspace.
        if (mDigitsMode != 0 && resultCount >= 2) {
            if (!isActuallyInCarMode()) {
                if (moreParent.getVisibility() != View.VISIBLE) {
                    moreParent.setVisibility(View.VISIBLE);
                }
                int moreBtnNextFocusUpId = R.id.contact_detail_list;
                if (mContactDetailList != null) {
                    mContactDetailList.setNextFocusDownId(R.id.accumulator_left_btn);
                }
                if (backspace != null) {
                    backspace.setNextFocusUpId(R.id.accumulator_left_btn);
                }
                // In landscape the photo view sits above the more button, so it becomes the
                // up-focus target in place of the contact list.
                if (contactDetailPhotoView != null && ConfigUtils.isLandscape()) {
                    contactDetailPhotoView.setNextFocusDownId(R.id.accumulator_left_btn);
                    moreBtnNextFocusUpId = R.id.contact_detail_photo_view;
                }
                if (moreBtn != null) {
                    moreBtn.setNextFocusUpId(moreBtnNextFocusUpId);
                }
                // moreString is reused on every call, so both its text and its old spans are
                // cleared first; otherwise the count and label would pile up.
                moreString.clear();
                moreString.clearSpans();
                // Counts above 99 show a fixed "more than 99" string, which keeps the button width
                // bounded.
                if (resultCount > 99) {
                    moreString.append(res.getString(R.string.more_then99_bounds));
                } else if (resultCount < 0) {
                    moreBtn.setText(String.valueOf(0));
                } else {
                    moreString.append(String.valueOf(resultCount));
                }
                if (mMatchFontSizeSpan == null) {
                    mMatchFontSizeSpan = new AbsoluteSizeSpan((int) getResources().getDimension(
                            R.dimen.fixed_dialer_text_size_07));
                }
                moreString.append('\n');
                int start = moreString.length();
                String matches = res.getString(R.string.more_btn);
                moreString.append(matches);
                // Only the label after the newline gets the smaller fixed size; the count above it
                // keeps the button's own text size.
                moreString.setSpan(mMatchFontSizeSpan, start, moreString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                moreBtn.setText(moreString);
            }
        } else {
            if (moreParent.getVisibility() != View.GONE) {
                moreParent.setVisibility(View.GONE);
            }
            int backspaceNextFocusUpId = R.id.contact_detail_list;
            if (mContactDetailList != null) {
                mContactDetailList.setNextFocusDownId(R.id.backspace);
            }
            if (contactDetailPhotoView != null && ConfigUtils.isLandscape()) {
                contactDetailPhotoView.setNextFocusDownId(R.id.backspace);
                backspaceNextFocusUpId = R.id.contact_detail_photo_view;
            }
            if (backspace != null) {
                backspace.setNextFocusUpId(backspaceNextFocusUpId);
            }
        }
        if (DialerApp.LOGGABLE) {
            Log.d("HtcDialer", "More button visibi:" + moreParent.getVisibility());
        }
    }
}
