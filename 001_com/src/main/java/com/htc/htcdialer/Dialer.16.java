package com.htc.htcdialer;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.MetaKeyKeyListener;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.htc.contactslib.util.IMethodInvokeListener;
import com.htc.dialerservicelib.SearchableContactData;
import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.htcdialer.app.EventDispatcher;
import com.htc.htcdialer.assist.IDialerListAdapter;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.customization.DialerWrapCustomizationReader;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.util.HWRUtils;
import com.htc.htcdialer.util.KeyEventUtils;
import com.htc.htcdialer.util.PopupMenuUtils;
import com.htc.htcdialer.util.ResourceUtils;
import com.htc.htcdialer.util.SearchableContactUtils;
import com.htc.htcdialer.util.SearchableObjectUtils;
import com.htc.htcdialer.volte.VoLteUtils;
import com.htc.htcdialer.widget.AccumulatorText;
import com.htc.htcdialer.widget.ButtonGroup;
import com.htc.lib0.HDKLib0Util;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.phonecontacts.HEPOnly.BlacklistUtils;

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
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    private static final boolean SUPPORT_HIDE_NUMBER =
            DialerWrapCustomizationReader
                    .readBoolean(DialerWrapCustomizationManager.getDialerReader(),
                            "supportHideNumber", true);

    private View mHintArea;

    public static int mPhoneType;
    private boolean mDisplayPeriod;
    private CdmaPhoneStateReceiver mCdmaStateReceiver;

    private RelativeLayout mCdmaPowerSaveModeHintArea;
    private RelativeLayout mCdmaE911ModeHintArea;
    private RelativeLayout mCarmode_CdmaE911ModeHintArea;
    private TextView mCdmaE911ModeHint;
    private TextView mCdmaE911ModeHint1;
    private TextView mCdmaPowerSaveModeHint;
    private TextView mCdmaPowerSaveModeHint1;
    private TextView mCarmode_CdmaE911ModeHint;

    public Handler mHandler;

    /**
     * Resets the digits area to mode 0 before switching when the search mode moves into or out of
     * mode 2, or when disPlay is true. Switching between two other modes without disPlay leaves
     * the digits mode alone. The base class is told about the new mode in every case.
     */
    public void setSearchMode(int mode,boolean disPlay){
        int oldMode = getSearchMode();
        // For example, going from 1 to 2 or from 2 to 3 resets, but going from 1 to 3 resets only
        // if disPlay is true.
        if ((mode != oldMode && (mode == 2 || oldMode == 2)) || disPlay) {
            switchDigitsMode(0);
        }
        super.setSearchMode(mode);
    }

    @Override
    public void setSearchMode(int mode){
        setSearchMode(mode,false);
    }

    private AccumulatorText mDigits;
    private boolean mHomeDigitSearch;

    private Dialog mConfirmBlacklistDlg;
    private Cursor mIpDialCursor;
    private ContentObserver mIpDialObserver;

    private boolean mWFCOn;
    private boolean mImsOn;

    private boolean mHideNumber;
    private ButtonGroup mTaskBar;

    /**
     * Closes the cursor and drops its observer on whatever thread runs it; closeIpDialCursor runs
     * it on a new thread. The observer is unregistered only when the cursor was non-null.
     */
    private static class CloseIpCursorRun implements Runnable {
        private Cursor cursor;
        private ContentObserver observer;
        CloseIpCursorRun(Cursor _cursor, ContentObserver _observer){
            cursor = _cursor;
            observer = _observer;
        }
        public void run() {
            if (cursor != null) {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                if (observer != null) {
                    cursor.unregisterContentObserver(observer);
                }
            }
        }
    };

    /**
     * This method trigger Conference call picker to select participant
     */
    private void TriggrContactPicker() {
        // Any failure to start the picker, such as a missing activity, is only logged. The result
        // comes back with request code 114.
        try {
            Intent i = new Intent();
            i.setClassName("com.htc.contacts",
                    "com.htc.contacts.cmcc_volte_rcs.picker.RcsConferencePickerWithCallLog");
            i.setType("vnd.android.cursor.dir/phone_v2");
            i.putExtra("max_selected_contacts_count", FeatureUtil.getVoicePartyMaxSize());
            i.putExtra("ok_resource_id", R.string.menu_call);
            i.putExtra("ok_resource_package", "com.htc.contacts");
            i.setPackage("com.htc.contacts");
            startActivityForResult(i, 114);
        } catch (Exception e) {
            Log.d("HtcDialer", e.toString());
        }

    }


    /**
     * The number hints colour their first character. The name hints colour the character whose
     * position comes from an integer resource, so each resource must stay within the length of its
     * matching string. All six buttons share one span instance.
     */
    private void setSmartSearchHintTextColor(View content) {
        if (content != null) {
            Resources res = getDialerResources();
            if (res != null) {
                ForegroundColorSpan fgColor = new ForegroundColorSpan(
                        getBackgroundSpanColor(getBaseContext()));
                setHintButtonText((TextView) content.findViewById(R.id.text_number_btn_0),
                        res.getString(R.string.hint_btn_text_number_0_0),
                        0, fgColor);
                setHintButtonText((TextView) content.findViewById(R.id.text_number_btn_1),
                        res.getString(R.string.hint_btn_text_number_0_1),
                        0, fgColor);
                setHintButtonText((TextView) content.findViewById(R.id.text_number_btn_2),
                        res.getString(R.string.hint_btn_text_number_0_2),
                        0, fgColor);
                setHintButtonText((TextView) content.findViewById(R.id.text_name_btn_0),
                        res.getString(R.string.hint_btn_text_name_1_0),
                            res.getInteger(R.integer.hint_btn_text_name_index_0), fgColor);
                setHintButtonText((TextView) content.findViewById(R.id.text_name_btn_1),
                        res.getString(R.string.hint_btn_text_name_1_1),
                            res.getInteger(R.integer.hint_btn_text_name_index_1), fgColor);
                setHintButtonText((TextView) content.findViewById(R.id.text_name_btn_2),
                        res.getString(R.string.hint_btn_text_name_1_2),
                            res.getInteger(R.integer.hint_btn_text_name_index_2), fgColor);
            }
        }
    }

    /**
     * Colours exactly one character, the one at index, so index must be between 0 and
     * string.length() - 1. With "ABC" and index 1 only "B" is coloured. An index outside that
     * range makes setSpan throw. A null view or string is skipped silently.
     */
    private void setHintButtonText(TextView textView, String string, int index, ForegroundColorSpan fgColor) {
        if (textView != null && string != null) {
            SpannableString ss = new SpannableString(string);
            ss.setSpan(fgColor, index, index+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(ss);
        }
    }

    private int getIpDialItemCount() {
        return mIpDialCursor != null ? mIpDialCursor.getCount() : 0;
    }

    /**
     * Adds the CDMA accumulator at child index 0 only once; the findViewById check keeps repeated
     * calls from adding it again. Listeners and text colours are reapplied on every call. The
     * car-mode E911 area is wired only when the same CDMA condition holds and the activity is
     * actually in car mode.
     */
    private void initCDMAFeature() {
        if (CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE
                || 2 == mPhoneType
                || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE) {
            ViewGroup accumulator = (ViewGroup) findViewById(R.id.accumulator);
            if (accumulator != null) {
                View cdma_acumlator = findViewById(R.id.htcCdmaAccumulator);
                if (cdma_acumlator == null) {
                    cdma_acumlator = getLayoutInflater().inflate(R.layout.specific_cdma_accumulator, null);
                    accumulator.addView(cdma_acumlator, 0);
                }
                mCdmaPowerSaveModeHintArea = (RelativeLayout) findViewById(R.id.htCdmaPowerSaveLayout);
                if (mCdmaPowerSaveModeHintArea != null) {
                    mCdmaPowerSaveModeHintArea.setOnClickListener(this);
                    mCdmaPowerSaveModeHintArea.setOnTouchListener(this);

                    mCdmaPowerSaveModeHint = (TextView) findViewById(R.id.htCdmaPowerSaveTitle);
                    if (mCdmaPowerSaveModeHint != null) {
                       mCdmaPowerSaveModeHint.setTextColor(ResourceUtils.getKeypadNumberColor());
                       initDigitsArea(mCdmaPowerSaveModeHint);
                    }

                    mCdmaPowerSaveModeHint1 = (TextView) findViewById(R.id.htCdmaPowerSaveDescription);
                    if (mCdmaPowerSaveModeHint1 != null) {
                       mCdmaPowerSaveModeHint1.setTextColor(ResourceUtils.getKeypadAlphabetColor());
                       initDigitsArea(mCdmaPowerSaveModeHint1);
                    }
                }

                mCdmaE911ModeHintArea = (RelativeLayout) findViewById(R.id.htCdmaE911Layout);
                if (mCdmaE911ModeHintArea != null) {
                    mCdmaE911ModeHintArea.setOnClickListener(this);
                    mCdmaE911ModeHintArea.setOnTouchListener(this);

                    mCdmaE911ModeHint = (TextView) findViewById(R.id.htcCdmaE911Hint);
                    if (mCdmaE911ModeHint != null) {
                       initDigitsArea(mCdmaE911ModeHint);
                    }

                    mCdmaE911ModeHint1 = (TextView) findViewById(R.id.htcCdmaE911Hint1);
                    if (mCdmaE911ModeHint1 != null) {
                       initDigitsArea(mCdmaE911ModeHint1);
                    }
                }
            }
        }


        if ((CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE
                || 2 == mPhoneType
                || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE)
                && isActuallyInCarMode()) {
            mCarmode_CdmaE911ModeHintArea = (RelativeLayout) findViewById(R.id.carmode_htCdmaE911Layout);
            if (mCarmode_CdmaE911ModeHintArea != null) {
                mCarmode_CdmaE911ModeHintArea.setOnClickListener(this);
                mCarmode_CdmaE911ModeHintArea.setOnTouchListener(this);

                mCarmode_CdmaE911ModeHint = (TextView) findViewById(R.id.carmode_htcCdmaE911Hint);
                if (mCarmode_CdmaE911ModeHint != null) {
                   initDigitsArea(mCarmode_CdmaE911ModeHint);
                }
            }
        }
    }

    /**
     * Dual-mode projects take their button layout from getDMDSCallButtonStruct. Projects with icon
     * call buttons choose the icon by Wi-Fi calling state. All other projects set a text label,
     * where the hide-number setting takes precedence over the normal label and the Wi-Fi IMS flags
     * can replace both with the Wi-Fi call label.
     */
    private void updateBarText(boolean force){
        if (mTaskBar == null) {
            return;
        }

        if (DualModeUtil.isDualModeProject()) {
            getDMDSCallButtonStruct();

        } else if(VoLteUtils.isSupportIconCallButtonForVT()) {
            if(mTaskBar != null) {
                if(DialerService.isWifiCallingEnabled()) {
                    mTaskBar.setChildTag(R.id.center_button, R.id.call, R.drawable.icon_btn_3rd_answer_call_wifi, 0);
                    mTaskBar.setContentDescription(R.id.center_button, R.string.menu_call);
                } else {
                    mTaskBar.setChildTag(R.id.center_button, R.id.call, R.drawable.icon_btn_phone_dark_xl, 0);
                    mTaskBar.setContentDescription(R.id.center_button, R.string.menu_call);
                }
            }

        } else {
            int resid = getCallButtonText();
            if (SUPPORT_HIDE_NUMBER && mHideNumber) {
                resid = R.string.private_call;
            }
            if(mTaskBar != null) {
                if( com.htc.htcdialer.util.FeatureUtil.enableTmoWifiIms()){
                    mTaskBar.setChildTag(R.id.center_button, R.id.call, 0, mImsOn ?R.string.wifi_call : resid);
                } else if( com.htc.htcdialer.util.FeatureUtil.enableQCTWifiIms()){
                    mTaskBar.setChildTag(R.id.center_button, R.id.call, 0, mWFCOn ?R.string.wifi_call : resid );
                } else{
                    mTaskBar.setChildTag(R.id.center_button, R.id.call, 0, resid);
                }
            }
        }
    }

    /**
     * Search mode 3 means tapping an entry places the call directly.
     */
    private boolean clickToMO() {
        return 3 == getSearchMode();
    }

    /**
     * True only when the device has both a navigation control and a hardware keyboard.
     */
    private boolean needInputType() {
        Configuration config = getDialerResources().getConfiguration();
        return Configuration.NAVIGATION_NONAV != config.navigation
                && Configuration.KEYBOARD_NOKEYS != config.keyboard;
    }

    /**
     * Calls setInputType only when the type differs, so an unchanged type does not reset the
     * editor.
     */
    private void setRequestedInputType(EditText et) {
        int type = getDialerResources().getInteger(R.integer.accumulator_input_type);
        if (type != et.getInputType()) {
            et.setInputType(type);
        }
    }

    /**
     * Returns true only for a collapsed selection (start == end) at a valid position. A negative
     * start or end, meaning no selection, returns false.
     */
    private boolean okToSwitchNumber(int start, int end) {
        boolean toSwitch = false;
        if (start >= 0 && end >= 0) {
            toSwitch = (start == end);
        }
        Log.d("HtcDialer", "need switch " + start + ", " + end);
        return toSwitch;
    }

    private void applyThemeOnActivityCreated() {
        int skinResId = R.drawable.common_app_bkg;
        View view = findViewById(R.id.contact_detail_photo_view);
        if (view != null) {
            view.setBackgroundResource(skinResId);
        }
    }

    private void log(String logString) {
        Log.d("HtcDialer", logString);
    }

    private void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Passes the digit to the handler as message 13 rather than handling it here: arg1 is 1 for a
     * long press, arg2 carries the key code, and obj carries the digit string. An empty digit
     * sends nothing and leaves mHomeDigitSearch unchanged.
     */
    private void launchHomeDigit(Intent intent) {
        if (intent != null) {
            String digit = intent.getStringExtra("key");
            int code = intent.getIntExtra("key_code", 0);
            if (!TextUtils.isEmpty(digit)) {
                boolean isLongClick = intent.getBooleanExtra("long_press", false);
                Message msg = mHandler.obtainMessage(13);
                msg.arg1 = isLongClick? 1 : 0;
                msg.arg2 = code;
                msg.obj = digit;
                msg.sendToTarget();
                mHomeDigitSearch = true;
            }
        }
    }

    /**
     * Returns true when msg.what is one of the CDMA codes handled here (8–11, 14, 15), and false
     * otherwise so the caller can dispatch it elsewhere.
     */
    private boolean handleCdmaMessage(Message msg) {
        boolean comsumed = true;
        switch (msg.what) {
            case 8:
                // Re-reads the phone type for card 1 on every message 8. The receiver is created
                // once, but onListenChanging(true) runs each time the condition holds and
                // mDisplayPeriod is set.
                mPhoneType = DualModeUtil.getPhoneTypeBySlot(DualModeUtil.SLOT_TYPE_CARD_1);
                if ((CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE ||
                     2 == mPhoneType ||
                     HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE) &&
                             mDisplayPeriod) {
                    if (mCdmaStateReceiver == null) {
                        mCdmaStateReceiver = new CdmaPhoneStateReceiver(mContext, mHandler);
                    }
                    mCdmaStateReceiver.onListenChanging(true);
                }
                break;
            case 9:
                if (mDigitsMode == 0) {
                    switchDigitsMode_CDMA_DEFAULT_HINT();
                }
                break;
            case 10:
                // Re-applies the current digits mode only when the receiver reports that the radio
                // state changed for the string carried in msg.obj.
                if (mCdmaStateReceiver != null && mCdmaStateReceiver.radioChange((String)msg.obj)) {
                    switchDigitsMode(mDigitsMode);
                }
                break;
            case 11:
                if (mCdmaStateReceiver != null) {
                    mCdmaStateReceiver.leavePowerSaveModeSend();
                }
                break;
            case 14:
                if (null != mCdmaE911ModeHintArea) {
                    mCdmaE911ModeHintArea.setVisibility(View.GONE);
                }
                break;
            // Shows the E911 hint in place of both the power-save hint and the regular hint area,
            // then moves focus to it. mHintArea is not null-checked here, so it must already be
            // set when message 15 arrives.
            case 15:
                if (null != mCdmaE911ModeHintArea) {
                    if (null != mCdmaPowerSaveModeHintArea) {
                        mCdmaPowerSaveModeHintArea.setVisibility(View.GONE);
                    }
                    mCdmaE911ModeHintArea.setVisibility(View.VISIBLE);
                    mHintArea.setVisibility(View.GONE);
                    if (null != mCdmaE911ModeHint) {
                        mCdmaE911ModeHint.requestFocus();
                    }
                }
                break;
            default:
                comsumed = false;
        }
        return comsumed;
    }

    /**
     * A long press on a digit that parses to 1 calls voicemail; other numbers try speed dial. A
     * digit that is not a number, or a speed dial that returns false, falls through and is typed
     * as a key. Note that voicemail leaves speedDial false, so the key is typed too.
     */
    private void handleHomeDigit(Object obj, int arg1, int arg2) {
        if (obj instanceof String) {
            String digit = (String) obj;
            int code = arg2;
            if (!TextUtils.isEmpty(digit)) {
                boolean speedDial = false;
                if (1 == arg1) {
                    try {
                        int position = Integer.parseInt(digit, 10);
                        if (1 == position) {
                            callVoicemail();
                        } else {
                            speedDial = doSpeedDial(position);
                        }
                    } catch (NumberFormatException e) {
                        // Just handle it as character
                    }
                }
                if (!speedDial) {
                    MetaKeyKeyListener.resetMetaState(mDigits.getText());
                    // KEYCODE_UNKNOWN is the default when the intent had no key_code, and nothing
                    // is typed in that case.
                    if (code != KeyEvent.KEYCODE_UNKNOWN) {
                        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, code);
                        event = KeyEventUtils.checkKeyCodeSwitch(event);
                        // The search text is replaced while in digits mode 0 and then switched to
                        // mode 1 before the key event is replayed into the input editor. Keep this
                        // order so the editor receives the key in the mode it expects.
                        switchDigitsMode(0);
                        String append = KeyEventUtils.getAppendingString(event);
                        mListSearchModule.clearClicked();
                        mListSearchModule.appendClicked(append);
                        switchDigitsMode(1);
                        getInputEditor().onKeyDown(code, event);
                    }
                }
             }
        } else {
            Log.e("HtcDialer", "unknown home digit type: " + obj);
        }
    }

    /**
     * Does nothing when there is no cursor or it is already closed, so its observer is left
     * registered in that case.
     */
    private void closeIpDialCursor() {
        if (mIpDialCursor != null && !mIpDialCursor.isClosed()) {
            // The cursor and observer are handed to the runnable, and the fields are nulled before
            // the thread starts. A later call then sees no cursor and cannot close the same one
            // twice, and getIpDialItemCount reports 0 from this point on.
            Thread thread = new Thread(new CloseIpCursorRun(mIpDialCursor, mIpDialObserver));
            mIpDialObserver = null;
            mIpDialCursor = null;
            thread.start();
        }
    }

    private void startIpDialActivity() {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse("content://com.android.contacts/ip_dial"));
        DialerUtils.safeStartActivity(this, intent);
    }

    /**
     * The SIM account query is appended to the contact URI as text, so the id stays in the path
     * and the account type is passed as a parameter. An empty or null tab adds no DefaultTab
     * extra.
     */
    private Intent generateViewContactIntent(long personId, boolean isSIM, String tab) {
        Uri uriLookup = ContentUris
                .withAppendedId(ContactsContract.Contacts.CONTENT_URI, personId);
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setPackage("com.htc.contacts");
        if (isSIM) {
            uriLookup = Uri.parse(uriLookup
                    + "?account_type=com.htc.contacts.sim");
        }
        intent.setData(uriLookup);
        if (!TextUtils.isEmpty(tab)) {
            intent.putExtra("DefaultTab", tab);
        }
        return intent;
    }

    /**
     * Not cancelable, so the user has to pick OK or Cancel; only OK adds the entry. The dialog is
     * kept in mConfirmBlacklistDlg.
     */
    private void showConfirmBlockCallerDialog(final SearchableObjectData data) {
        Resources res = getBaseContext().getResources();
        HtcAlertDialog.Builder b = new HtcAlertDialog.Builder(getActivity());
        b.setIsAutoMotive(isActuallyInCarMode());
        b.setTitle(res.getString(R.string.htc_title_black_list));
        b.setMessage(res.getString(R.string.htc_toast_decide_caller_blocked));
        b.setPositiveButton(res.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        addContactToBlacklist(data);
                    }
                });
        b.setNegativeButton(res.getString(android.R.string.cancel), null);
        b.setCancelable(false);
        mConfirmBlacklistDlg = b.show();
    }

    /**
     * A contact with a positive id is blocked as a contact, including the SIM flag. Otherwise the
     * raw number is blocked, and an empty number aborts without a toast. Failures from the
     * blacklist library are only printed, and no toast is shown for them.
     */
    private void addContactToBlacklist(SearchableObjectData data) {

        IDialerListAdapter adapter = (IDialerListAdapter)getListAdapter();
        if (adapter == null || data == null) {
            return;
        }

        try {
            SearchableContactData contact = SearchableObjectUtils.getContact(data);
            String phoneNumber = adapter.getNumber(data);
            // A missing contact maps to id 0, which forces the number path below.
            long person_id = contact == null ? 0 : contact.id;
            boolean isSim = (contact == null ? false : SearchableContactUtils.isSimContact(contact));
            if (person_id > 0)
                BlacklistUtils.modifyBlockContact(packageContext, ContentUris
                        .withAppendedId(ContactsContract.Contacts.CONTENT_URI, person_id), true,
                        isSim, true);
            else {
                if (TextUtils.isEmpty(phoneNumber)) {
                    if (DEBUG)
                        Log.d("HtcDialer",
                                "addContactToBlacklist fail with wrong param.");
                    return;
                }
                BlacklistUtils.addBlackNumber(packageContext, phoneNumber, true);
            }
            Toast.makeText(packageContext,
                    this.getDialerString(R.string.htc_toast_add_to_blacklist_success), Toast.LENGTH_SHORT).show();
        } catch (HDKLib0Util.HDKException e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts as national roaming only when the device is roaming and both operator codes have at
     * least three characters whose first three differ. Those first three characters are the
     * country code of an MCC+MNC string. Empty or short codes give false.
     */
    public static boolean isNationalRoaming() {
        if (!DialerUtils.getTelephonyManager().isNetworkRoaming()) {
            if (DEBUG) {
                Log.d("HtcDialer", "isNetworkRoaming = false");
            }
            return false;
        }

        String simOperator = DialerUtils.getTelephonyManager().getSimOperator();
        String networkOperator = DialerUtils.getTelephonyManager().getNetworkOperator();
        if (!TextUtils.isEmpty(simOperator) && simOperator.length() >= 3
                && !TextUtils.isEmpty(networkOperator) && networkOperator.length() >= 3) {
            if (!TextUtils.equals(simOperator.substring(0, 3), networkOperator.substring(0, 3))) {
                return true;
            }
        }
        return false;
    }

    private void showTaskBar(){
        if(mTaskBar != null){
            mTaskBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills result as {view id, icon string id, state, description string id} and leaves an array
     * that is null or not exactly 4 long untouched. The order of priority is the bottom menu, then
     * handwriting, then the voice/settings choice. State is 2 only in handwriting search mode 2
     * and 1 otherwise.
     */
    public void getTaskBarRightState(int[] result, boolean isVoiceSearchEnable,int currentSearchMode) {
        if (result != null && result.length == 4) {
            result[2] = 1;
            if (FeatureUtil.isSupportBottomMenu()) {
                result[1] = R.string.icon_btn_dial_menu_dark;
                result[0] = R.id.show_menu;
                result[3] = R.string.description_show_menu;
            } else if (HWRUtils.shouldEnableHandWriting(getBaseContext().getResources())) {
                if (currentSearchMode == 2) {
                    result[1] = R.string.common_icon_toggle_keypad;
                    result[0] = R.id.toggle_handwriting;
                    result[2] = 2;
                    result[3] = R.string.description_keyboard;
                } else {
                    result[1] = R.string.common_icon_toggle_keypad;
                    result[0] = R.id.toggle_keypad;
                    result[2] = 1;
                    result[3] = R.string.description_character_input;
                }
            } else {
                if (isVoiceSearchEnable) {
                    result[1] = R.string.phone_icon_voice;
                    result[0] = R.id.search_go_btn;
                    result[3] = R.string.description_voice_input;
                } else {
                    result[1] = R.string.icon_btn_dial_setting_dark;
                    result[0] = R.id.call_setting;
                    result[3] = R.string.description_call_settings;
                }
            }
        }
    }

}
