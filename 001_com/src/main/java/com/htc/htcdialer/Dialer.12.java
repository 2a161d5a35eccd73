package com.htc.htcdialer;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.htc.contactslib.util.IMethodInvokeListener;
import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.htcdialer.app.EventDispatcher;
import com.htc.htcdialer.assist.IDialerListAdapter;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.customization.DialerWrapCustomizationReader;
import com.htc.htcdialer.util.ConfigUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.util.PhotoUtils;
import com.htc.htcdialer.util.PopupMenuUtils;
import com.htc.htcdialer.util.SearchableObjectUtils;
import com.htc.htcdialer.util.SpeedDialUtils;
import com.htc.htcdialer.util.ViewUtils;
import com.htc.htcdialer.widget.AccumulatorText;
import com.htc.htcdialer.widget.DialerKeypad;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib3.phonecontacts.telephony.HtcTelephonyManager;
import com.htc.telephony.WrapTelephonyManager;
import java.util.ArrayList;

/**
 * Dialer screen: keypad long-press handling, the option dialog that long-press opens, and the
 * digits-mode state machine that drives hint areas, search mode and the call button.
 */
public class Dialer extends BaseSmartSearchList implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, View.OnKeyListener, TextWatcher, EventDispatcher.Listener, IMethodInvokeListener, DialerService.wfcStateListener, PopupMenuUtils.PopUpMenuMethod
{
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    private static final boolean SUPPORT_LONG_CLICK = !HtcIpDialActivity.SUPPORT_IP_DIAL;
    private static final boolean SUPPORT_HIDE_NUMBER = DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(), "supportHideNumber", true);
    public static int mPhoneType;
    private AccumulatorText mDigits;
    private boolean bReturn_MESSAGE_MOVE_TOP;
    private boolean mNeedClearText;
    private boolean mHideNumber;

    private boolean mIpDialInContextMenu;
    private CharSequence mDigitsTextCache;
    private View mHintArea, mBackspace;
    private int mPosOfUserSelect;
    private String mCalendarEventUri;
    private ExtraInfoForSelectedPhoneIntent mExtraInfoForSelectedPhoneIntent;
    private RelativeLayout mCdmaPowerSaveModeHintArea;
    private RelativeLayout mCdmaE911ModeHintArea;
    private RelativeLayout mCarmode_CdmaE911ModeHintArea;
    boolean mIsEditMode;
    public Handler mHandler;

    @Override
    public boolean onLongClick(View view)
    {
        Editable digits = mDigits.getText();

        final int ID = view.getId();
        switch (ID)
        {
            case R.id.one:
            case R.id.two:
            case R.id.three:
            case R.id.four:
            case R.id.five:
            case R.id.six:
            case R.id.seven:
            case R.id.eight:
            case R.id.nine:
            case R.id.zero:
            case R.id.img_1x1:
            case R.id.img_1x2:
                {
                    // Mode 0 means the digits field is idle, so a long press there still plays its
                    // key tone. A short tone is 150 ms, and -1 lets the tone run until it is
                    // stopped.
                    if (mDigitsMode == 0)
                    {
                        final int SHORT_DTMF_TONE = 150;
                        playTone(DialerKeypad.getTone(view), isPlayShortTone() ? SHORT_DTMF_TONE : -1);
                    }

                    if (isActuallyInCarMode())
                    {
                        // In car mode the touch_event_key tag marks one touch. A value of 0
                        // becomes -1 on the first long click, and a second long-click callback for
                        // the same touch (tag already -1) is consumed here so the action runs only
                        // once.
                        if (ViewUtils.getIntTag(view, R.id.touch_event_key) == 0)
                        {
                            ViewUtils.setTag(view, R.id.touch_event_key, -1);
                        }
                        else if (ViewUtils.getIntTag(view, R.id.touch_event_key) == -1)	// long click already handled for this touch
                        {
                            return true;
                        }
                    }
                }
                break;
            default:
                break;
        }

        boolean result = true;
        // Every handled id returns true so the normal click is not fired as well. The input field
        // returns false, and so do unknown ids.
        switch (ID)
        {
            case R.id.backspaceCar:
            case R.id.backspace:
            {
                // Long-press on backspace clears everything. Mode 0 empties the digits, clears the
                // search clicks and hides the hint. The gc call follows the drop of the search
                // results.
                mListSearchModule.clearClicked();
                mNeedClearText = false;

                switchDigitsMode(0);
                Runtime.getRuntime().gc();
            }
            break;
            case android.R.id.input:
            {
                // Only a field that already holds digits or a picked number goes into in-place
                // editing, at the current cursor position.
                if (mDigitsMode != 0)
                {
                    boolean enterEditMode = true;
                    if (enterEditMode)
                    {
                        final int start = mDigits.getSelectionStart();
                        mDigits.getText().toString();
                        editNumberBeforeCall(null, start);
                    }
                }
                if (!AccumulatorText.isSupportHtcTextSelectionWrapper)
                {
                    mDigits.setCursorVisible(true);
                }
                result = false;
            }
            break;
            case android.R.id.hint:
            {
                viewCallHistoy();
            }
            break;
            case R.id.zero:
            {
                // Long-press on 0 enters '+'. The "12:" tag records that click for the search
                // module.
                mListSearchModule.appendClicked("12:");
                keyPressed(KeyEvent.KEYCODE_PLUS);
            }
            break;
            case R.id.one:
            {
                // With an empty field and no dual-mode build, long-press on 1 looks up speed-dial
                // slot 1 off the UI thread. Otherwise it just types a '1'.
                if ((digits.length() == 0) && !DualModeUtil.isDualModeProject())
                {
                    stopTone();
                    Thread mThread = new Thread()
                    {
                        @Override
                        public void run()
                        {
                            super.run();
                            // The lookup uses slot id 1 and column 10 of the speed-dial projection
                            // as its number source.
                            Uri numberLoactionUri = ContentUris.withAppendedId(SpeedDialUtils.CONTENT_URI_LOCATION, 1L);
                            Cursor numberCursor = getContentResolver().query(numberLoactionUri, SpeedDialUtils.PROJECTION_MAP, null, null, null);
                            try
                            {
                                if (numberCursor != null)
                                {
                                    if (numberCursor.moveToFirst())
                                    {
                                        String number = numberCursor.getString(10);
                                        if (!TextUtils.isEmpty(number))
                                        {
                                            // What 100 does is defined by the handler. The thread
                                            // only posts the number, or an empty string when no
                                            // number is found, so the UI thread always gets
                                            // exactly one reply.
                                            Message msg = mHandler.obtainMessage(100, number);
                                            mHandler.sendMessage(msg);
                                            return;
                                        }
                                    }
                                }
                                // This is reached when the cursor is null, has no rows, or the
                                // stored number is empty.
                                Message msg = mHandler.obtainMessage(100, "");
                                mHandler.sendMessage(msg);
                            }
                            finally
                            {
                                // The finally block closes the cursor on every path, including the
                                // early return after a number is found.
                                if (numberCursor != null)
                                {
                                    numberCursor.close();
                                }
                            }
                        }
                    };
                    mThread.start();
                }
                else
                {
                    mListSearchModule.appendClicked("1:");
                    keyPressed(KeyEvent.KEYCODE_1);
                }
            }
            break;
            case R.id.two:
            {
                // On an empty field, long-press on 2 to 9 posts message 23 with arg1 = 1 and arg2
                // = the digit (here 2). Once digits exist the key only types its digit with a "n:"
                // search tag.
                if ((digits.length() == 0))
                {
                    Message msg = mHandler.obtainMessage(23);
                    msg.arg1 = 1;
                    msg.arg2 = 2;
                    msg.sendToTarget();
                }
                else
                {
                    addKeyCodeToAccumulator(KeyEvent.KEYCODE_2, "2:");
                }
            }
            break;
            case R.id.three:
            {
                if (digits.length() == 0)
                {
                    Message msg = mHandler.obtainMessage(23);
                    msg.arg1 = 1;
                    msg.arg2 = 3;
                    msg.sendToTarget();
                }
                else
                {
                    addKeyCodeToAccumulator(KeyEvent.KEYCODE_3, "3:");
                }
            }
            break;
            case R.id.four:
            {
                if (digits.length() == 0)
                {
                    Message msg = mHandler.obtainMessage(23);
                    msg.arg1 = 1;
                    msg.arg2 = 4;
                    msg.sendToTarget();
                }
                else
                {
                    addKeyCodeToAccumulator(KeyEvent.KEYCODE_4, "4:");
                }
            }
            break;
            case R.id.five:
            {
                if (digits.length() == 0)
                {
                    Message msg = mHandler.obtainMessage(23);
                    msg.arg1 = 1;
                    msg.arg2 = 5;
                    msg.sendToTarget();
                }
                else
                {
                    addKeyCodeToAccumulator(KeyEvent.KEYCODE_5, "5:");
                }
            }
            break;
            case R.id.six:
            {
                if (digits.length() == 0)
                {
                    Message msg = mHandler.obtainMessage(23);
                    msg.arg1 = 1;
                    msg.arg2 = 6;
                    msg.sendToTarget();
                }
                else
                {
                    addKeyCodeToAccumulator(KeyEvent.KEYCODE_6, "6:");
                }
            }
            break;
            case R.id.seven:
            {
                if (digits.length() == 0)
                {
                    Message msg = mHandler.obtainMessage(23);
                    msg.arg1 = 1;
                    msg.arg2 = 7;
                    msg.sendToTarget();
                }
                else
                {
                    addKeyCodeToAccumulator(KeyEvent.KEYCODE_7, "7:");
                }
            }
            break;
            case R.id.eight:
            {
                if (digits.length() == 0)
                {
                    Message msg = mHandler.obtainMessage(23);
                    msg.arg1 = 1;
                    msg.arg2 = 8;
                    msg.sendToTarget();
                }
                else
                {
                    addKeyCodeToAccumulator(KeyEvent.KEYCODE_8, "8:");
                }
            }
            break;
            case R.id.nine:
            {
                if (digits.length() == 0)
                {
                    Message msg = mHandler.obtainMessage(23);
                    msg.arg1 = 1;
                    msg.arg2 = 9;
                    msg.sendToTarget();
                }
                else
                {
                    addKeyCodeToAccumulator(KeyEvent.KEYCODE_9, "9:");
                }
            }
            break;
            case R.id.img_1x1:
            {
                // The 1x1 key's long-press inserts ',' at the cursor when long click is supported,
                // which is when IP dial is not. With per-SIM IP dial it applies the SIM1 prefix if
                // that list is non-empty. Otherwise the multiple-star handling runs.
                if (SUPPORT_LONG_CLICK)
                {
                    mListSearchModule.appendClicked("13:");
                    Editable edit = mDigits.getText();
                    int pos = Selection.getSelectionStart(edit);
                    edit.insert(pos, String.valueOf(','));
                }
                else if (HtcIpDialActivity.SUPPORT_SEPARATED_IP_DIAL_BY_SIM)
                {
                    if (mIsSupportIpDialBySim1 && mIpDialListBySim1.size() > 0)
                    {
                        mIpDialRecognizeFlag = true;
                        editNumberWithIpDialPrefix();
                    }
                    else
                    {
                        processMultipleStarKey(mDigits.getText());
                    }
                }
                else
                {
                    processMultipleStarKey(mDigits.getText());

                }
            }
            break;
            case R.id.img_1x2:
            {
                // Phone type 2 is treated as CDMA here, the same as the CDMA build flag.
                boolean isCdmaPhone = CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == 2;

                // The option list is built only where hiding the number is allowed (non-CDMA) or
                // on DD projects. Ids: 12 IP dial, 14 insert ';', 15 hide number, 16 show number,
                // and only one of 15/16 is offered based on the current state.
                if ((SUPPORT_HIDE_NUMBER && !isCdmaPhone) || DualModeUtil.isDDProject())
                {
                    ArrayList<Integer> array = new ArrayList<Integer>();
                    if (HtcIpDialActivity.isEnabled() && getIpDialItemCount() > 0 && !HtcIpDialActivity.SUPPORT_SEPARATED_IP_DIAL_BY_SIM) array.add(12);
                    if (SUPPORT_LONG_CLICK) array.add(14);
                    boolean enableOption = true;
                    if (DualModeUtil.isDDProject())
                    {
                        HtcTelephonyManager tm = HtcTelephonyManager.getDefault();
                        int cardState = WrapTelephonyManager.getSimState(DualModeUtil.SLOT_TYPE_CARD_2);
                        // With no telephony manager, card state 0 is not 5, so the hide/show
                        // option stays off.
                        if (tm == null) cardState = 0;

                        // 5: SIM ready
                        enableOption = cardState == 5;
                    }
                    if (enableOption) array.add(mHideNumber ? 16 : 15);

                    // With per-SIM IP dial the built list is not shown, and the prefix editor
                    // opens instead.
                    if (HtcIpDialActivity.SUPPORT_SEPARATED_IP_DIAL_BY_SIM)
                    {
                        mIpDialRecognizeFlag = false;
                        mIpDialInContextMenu = false;
                        editNumberWithIpDialPrefix();
                    }
                    else
                    {
                        showOptionsDialogAfterLongClick(array);
                    }
                }
                else
                {
                    // Without the option dialog, long-press prefers the IP dial prefix, then ';'
                    // or '#' depending on long-click support.
                    if (HtcIpDialActivity.isEnabled() && getIpDialItemCount() > 0)
                    {
                        editNumberWithIpDialPrefix();
                    }
                    else
                    {
                        if (SUPPORT_LONG_CLICK)
                        {
                            insertPound();
                        }
                        else
                        {
                            mListSearchModule.appendClicked("11:");
                            keyPressed(KeyEvent.KEYCODE_POUND);
                        }
                    }
                }
            }
            break;
            default:
            {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Maps option ids to labels, and a tap maps back through the same list. Index i in items
     * matches array.get(i). An id with no case leaves a null label.
     */
    private void showOptionsDialogAfterLongClick(final ArrayList<Integer> array)
    {
        String[] items = new String[array.size()];
        Resources res = getBaseContext().getResources();
        for (int i = 0; i < array.size(); i++)
        {
            switch (array.get(i))
            {
                case 15:
                    items[i] = res.getString(R.string.hide_number_for_this_time);
                    break;
                case 16:
                    items[i] = res.getString(R.string.not_hide_number_for_this_time);
                    break;

                case 14:
                    items[i] = res.getString(R.string.insert_pound);
                    break;

                case 12:
                    items[i] = res.getString(R.string.htc_ip_dial);
                    break;

                default:
                    break;
            }
        }

        new HtcAlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                switch (array.get(which))
                {
                    case 15:
                        setHideNumberEnabled(true);
                        break;
                    case 16:
                        setHideNumberEnabled(false);
                        break;

                    case 14:
                        insertPound();
                        break;

                    case 12:
                        editNumberWithIpDialPrefix();
                        break;

                    default:
                        break;
                }
            }
        }).setIsAutoMotive(isActuallyInCarMode()).setTitle(getDialerString(R.string.option)).show();
    }

    /**
     * Inserts ';' at the current selection start of the digits, tagged "14:" for the search
     * module.
     */
    private void insertPound()
    {
        mListSearchModule.appendClicked("14:");
        Editable edit = mDigits.getText();
        int pos = Selection.getSelectionStart(edit);
        edit.insert(pos, String.valueOf(';'));
    }

    /**
     * Only the flag and the bar text change. The flag is read when the call is placed.
     */
    private void setHideNumberEnabled(boolean enabled)
    {
        mHideNumber = enabled;
        updateBarText(false);
    }

    /**
     * Calls voicemail with an empty voicemail URI. The system looks up the number, so this only
     * checks that one is set and hands off to the missing-number flow if not.
     */
    void callVoicemail()
    {
        if (!TextUtils.isEmpty(getVoiceMailNumber()))
        {
            Intent intent = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts("voicemail", "", null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!DialerWrapCustomizationManager.isVerizonSku())
            {
                // show the dialpad in call except on Verizon SKUs
                intent.putExtra("com.android.phone.ShowDialpad", true);
            }
            callDirectly(intent);
            // Back to mode 0 after dialing, which clears the typed digits.
            switchDigitsMode(0);
        }
        else
        {
            handleMissingVoiceMailNumber();
        }
    }

    private void updateImageView(ImageView displayView, ListItemCache cache, long photoId)
    {
        if (displayView == null) return;

        // A photoId of 0 or less means no photo, so the default image (type 0) is shown instead.
        if (photoId <= 0)
        {
            updateImage(cache, null, 0);
        }
        else
        {
            ContentResolver contentResolver = getContentResolver();
            Bitmap bitmap = null;
            if (contentResolver != null)
            {
                bitmap = com.htc.contactslib.util.PhotoUtils.Thumbnails.loadThumbnail(contentResolver, photoId);
            }
            updateImage(cache, bitmap, 0);
        }
    }
    /**
     * The badge is redrawn only when the photo type changes, or always for type 2. A null bitmap
     * falls back to the default drawable for the type.
     */
    private void updateImage(ListItemCache cache, Bitmap bitmap, int type)
    {
        if (cache.photoType != type || 2 == type)
        {
            if (bitmap != null)
            {
                cache.photo.getBadge().setImageBitmap(bitmap);
            }
            else
            {
                if (isActuallyInCarMode())
                {
                    // car mode uses the matching default image variants
                    if (type == 1) type = 9;
                    else if (type == 10) type = 11;
                    else if (type == 0) type = 8;
                }
                cache.photo.getBadge().setImageDrawable(PhotoUtils.getUtility().getDrawable(type));
            }
        }
    }

    private void initDigitsArea(TextView view)
    {
        if (view != null)
        {
            view.setOnClickListener(this);
            view.setOnTouchListener(this);
            view.setOnLongClickListener(this);
        }
    }

    private ArrayList<String> mIpDialListBySim1;
    private boolean mIsSupportIpDialBySim1;
    private boolean mIpDialRecognizeFlag;

    private void updateUserSelection(boolean force)
    {
        int position = getSelectedItemPosition();
        if (force || position != mPosOfUserSelect)
        {
            updateUserSelectionByPosition(position);
        }
    }

    /**
     * Puts the chosen list row's number into the digits field and records the name, id, number and
     * type for the call intent. A failure is logged and treated as no number.
     */
    private void updateUserSelectionByPosition(int position)
    {
        mPosOfUserSelect = position;
        CharSequence number = null;

        try
        {
            IDialerListAdapter adapter = (IDialerListAdapter) getListAdapter();
            SearchableObjectData data = (SearchableObjectData) adapter.getItem(position);
            number = adapter.getNumber(data);

            // In mode 1 the typed text is kept before it is replaced by the picked number.
            if (mDigitsMode == 1) mDigitsTextCache = mDigits.getText().toString();
            // Set before setText so the text change this causes does not start a new smart search.
            mDisableSmartSearch = true;
            mDigits.setText(number);

            mExtraInfoForSelectedPhoneIntent.clean();

            // A negative position means no row is selected. The extra info stays cleared in that
            // case.
            if (mPosOfUserSelect >= 0)
            {
                View v = getListView().getSelectedView();
                if (v != null)
                {
                    ListItemCache cache = (ListItemCache) v.getTag();
                    if (cache != null) {
                        mExtraInfoForSelectedPhoneIntent.bHasPhoto = SearchableObjectUtils.hasPhoto(cache.data);
                    }
                }
                mExtraInfoForSelectedPhoneIntent.sName = SearchableObjectUtils.getName(data);
                mExtraInfoForSelectedPhoneIntent.sId = String.valueOf(SearchableObjectUtils.getContactId(data));

                mExtraInfoForSelectedPhoneIntent.sNumber = adapter.getNumber(data);
                mExtraInfoForSelectedPhoneIntent.sNumberType = adapter.getPhoneType(data);

            }
        }
        catch (Exception e)
        {
            Log.e("HtcDialer", "updateUserSelectionByPosition", e);
        }

        // A picked number switches to mode 2. No number, including after an exception, returns to
        // mode 0.
        if (!TextUtils.isEmpty(number))
        {
            switchDigitsMode(2);
        }
        else
        {
            switchDigitsMode(0);
        }
    }

    /**
     * Modes: 0 idle or empty, 1 typing, 2 number picked from the list. Asking for the current mode
     * again still does the refresh work: mode 0 clears the text, and other modes move the cursor
     * to the end unless in edit mode.
     */
    private void switchDigitsMode(int mode)
    {
        if (DEBUG)
        {
            Log.d("HtcDialer", "switchDigitsMode(): mode = " + String.valueOf(mode));
        }

        if (mDigitsMode == mode)
        {
            if (mode == 0)
            {
                if (FeatureUtil.isSupportTouchPal()) setYellowContactsExpansion(false);

                if (CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == 2 || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE)
                {
                    switchDigitsMode_CDMA_DEFAULT_HINT();
                }
            }
            if (mode == 0)
            {
                if (mCreated)
                {
                    mPosOfUserSelect = -1;
                    if (!bReturn_MESSAGE_MOVE_TOP)
                    {
                        // Message 1 is posted after 200 ms unless bReturn_MESSAGE_MOVE_TOP is set,
                        // and only after creation.
                        mHandler.sendEmptyMessageDelayed(1, 200L);
                    }
                }
                
                if (ConfigUtils.isPortrait()) toggleDialpad();

                if (mDigits != null && !TextUtils.isEmpty(mDigits.getText()))
                {
                    mDigits.getText().clear();
                    if (DEBUG)
                    {
                        Log.d("HtcDialer", "Text of mDigits needs to clear");
                    }
                }
            }
            else if (!mIsEditMode && mDigits != null)
            {
                Selection.setSelection(mDigits.getText(), mDigits.getText().length());
            }
        }
        else if (mDigits != null && mHintArea != null && mBackspace != null)
        {
            // Set first so the rest of this method and any text listeners see the new mode.
            mDigitsMode = mode;

            switch (mode)
            {
                case 0:
                {
                    if (mListSearchModule != null) mListSearchModule.clearClicked();

                    if (!TextUtils.isEmpty(mDigits.getText()))
                    {
                        mDigits.getText().clear();
                        if (DEBUG)
                        {
                            Log.d("HtcDialer", "Text of mDigits needs to clear");
                        }
                    }

                    if (CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == 2 || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE)
                        switchDigitsMode_CDMA_DEFAULT_HINT();
                    else
                    {
                        getDialerResources().getInteger(R.integer.hint_visible);
                        if (!isActuallyInCarMode() && !DialerKeypad.isBigDialPad())
                        {
                            mHintArea.setVisibility(View.GONE);
                        }
                    }

                    if (mCreated)
                    {
                        mPosOfUserSelect = -1;
                        if (!bReturn_MESSAGE_MOVE_TOP)
                        {
                            mHandler.sendEmptyMessageDelayed(1, 200L);
                        }
                    }

                    if (ConfigUtils.isPortrait()) 
                    		toggleDialpad();

                    if (DEBUG)
                    {
                        Log.d("HtcDialer", "Current config is " + getResources().getConfiguration());
                    }
                    // Leaving for mode 0 drops any pending calendar event URI and leaves edit
                    // mode.
                    if (!TextUtils.isEmpty(mCalendarEventUri))
                    {
                        mCalendarEventUri = null;
                    }
                    mIsEditMode = false;
                }
                break;

                case 1:
                {
                    mHintArea.setVisibility(View.GONE);
                    if (CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == 2 || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE)
                    {
                        if (mCdmaPowerSaveModeHintArea != null) mCdmaPowerSaveModeHintArea.setVisibility(View.GONE);
                        if (mCdmaE911ModeHintArea != null) mCdmaE911ModeHintArea.setVisibility(View.GONE);
                    }
                    if (isActuallyInCarMode())
                    {
                        if (CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == 2 || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE)
                        {
                            if (mCarmode_CdmaE911ModeHintArea != null) mCarmode_CdmaE911ModeHintArea.setVisibility(View.GONE);
                        }
                    }
                }
                break;

                case 2:
                {
                    mHintArea.setVisibility(View.GONE);
                    if (CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == 2 || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE)
                    {
                        if (mCdmaPowerSaveModeHintArea != null) mCdmaPowerSaveModeHintArea.setVisibility(View.GONE);
                        if (mCdmaE911ModeHintArea != null) mCdmaE911ModeHintArea.setVisibility(View.GONE);
                    }
                    if (isActuallyInCarMode())
                    {
                        if (CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == 2 || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE)
                        {
                            if (mCarmode_CdmaE911ModeHintArea != null) mCarmode_CdmaE911ModeHintArea.setVisibility(View.GONE);
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
        else
        {
            Log.w("HtcDialer", "siwtchDigitMode: Some thing wrong");
        }

        // Runs for both branches. In mode 0 the search mode goes to 1 unless it is 2, and the
        // cursor is hidden either way.
        if (mDigitsMode == 0)
        {
            if (getSearchMode() != 2)
            {
                setSearchMode(1);
                if(mDigits != null)
                {
                    mDigits.setCursorVisible(false);
                }
            }
            if(mDigits != null)
            {
                mDigits.setCursorVisible(false);
            }
        }

        // Runs on every call, since the call button and voice-dial state depend on the mode and
        // the digits.
        enableCallButton();
        switchVoiceDialingMode();
    }

}
