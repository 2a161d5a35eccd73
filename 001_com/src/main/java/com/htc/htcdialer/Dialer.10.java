package com.htc.htcdialer;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import com.htc.contactslib.util.IMethodInvokeListener;
import com.htc.dialerservicelib.SearchableContactData;
import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.dialerservicelib.SimpleContactInfo;
import com.htc.htcdialer.app.EventDispatcher;
import com.htc.htcdialer.assist.IDialerListAdapter;
import com.htc.htcdialer.util.ConfigUtils;
import com.htc.htcdialer.util.ContactsUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.util.HWRUtils;
import com.htc.htcdialer.util.KeypadUtils;
import com.htc.htcdialer.util.PopupMenuUtils;
import com.htc.htcdialer.util.SearchableObjectUtils;
import com.htc.htcdialer.util.ViewUtils;
import com.htc.htcdialer.volte.VoLteUtils;
import com.htc.htcdialer.widget.AccumulatorText;
import com.htc.htcdialer.widget.DialerKeypad;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.HtcListView;

/**
 * Dialer screen of the dialer. It turns hardware keys, keypad touches and list clicks into digit
 * input, tones and calls. The CDMA or world-phone branches ask the phone to leave power-save mode
 * whenever digits are typed.
 */
public class Dialer extends BaseSmartSearchList implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener, View.OnKeyListener, TextWatcher, EventDispatcher.Listener,
        IMethodInvokeListener, DialerService.wfcStateListener, PopupMenuUtils.PopUpMenuMethod {

    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    private AccumulatorText mDigits;
    boolean mIsEditMode;
    private CharSequence mDigitsTextCache;
    private CdmaPhoneStateReceiver mCdmaStateReceiver;

    public Handler mHandler;
    private boolean isHandWritePadShow;

    private boolean mKeypadLocked;

    private GestureDetector mGestureDetectorForList;
    private ViewGroup actionBarContainer;
    private boolean mFirstCallKeyDown;
    private GestureDetector mShowKeypadGestureDetector;
    private KeypadUtils mKeypadUtils;
    public static int mPhoneType;
    private boolean mNeedClearText = false;

    void startSMSActivity(int itemPos) {
        IDialerListAdapter adapter = (IDialerListAdapter)getListAdapter();
        SearchableObjectData data = (SearchableObjectData)adapter.getItem(itemPos);
        if (data != null) {
            String number = adapter.getNumber(data);
            startSMSActivity(number);
        }
    }

    private void startSMSActivity(String number) {
        if (number != null) {
            DialerUtils.safeStartActivity(this, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", number, null)));
            cancelEditMode();
        }
    }

    /**
     * Only contacts with a positive id are used. The cursor is placed at the primary email. A
     * missing data1 column gives an empty mailto address. The cursor is closed whether or not it
     * had a row.
     */
    void sendEmail(SearchableObjectData data) {
        if (data != null) {
            SearchableContactData contact = SearchableObjectUtils.getContact(data);
            if (contact != null && contact.id > 0) {
                Cursor primaryMailCursor = ContactsUtils.EmailQueryUtils.getEmailCursorAndLocateAtPrimary(getContentResolver(), contact.id);
                if (primaryMailCursor != null) {
                    int addressIdx = primaryMailCursor.getColumnIndex("data1");
                    if (primaryMailCursor.moveToFirst()) {
                        final String address = addressIdx >= 0 ? primaryMailCursor.getString(addressIdx) : "";
                        Bundle bundle = new Bundle();
                        Uri sendUri = Uri.fromParts("mailto", address, null);
                        Intent intent = new Intent(Intent.ACTION_SENDTO, sendUri).putExtras(bundle);
                        DialerUtils.safeStartActivity(this, intent);
                        cancelEditMode();
                    }
                    primaryMailCursor.close();
                }
            }
        }
    }

    /**
     * Returns "" when the position has no item. It may still return whatever the adapter gives for
     * an item.
     */
    private String getNumberByPosition(int itemPos) {
        String number = "";
        IDialerListAdapter adapter = (IDialerListAdapter)getListAdapter();
        SearchableObjectData data = (SearchableObjectData)adapter.getItem(itemPos);
        if (data != null) {
            number = adapter.getNumber(data);
        }
        return number;
    }

    void editNumberBeforeCall(final String number) {
        editNumberBeforeCall(number, false);
    }

    /**
     * Empty or null numbers open nothing. The edit intent is passed to onEditNumberIntent, not to
     * startActivity.
     */
    void editNumberBeforeCall(final String number, boolean isVideoCall) {
        if (!TextUtils.isEmpty(number)) {
            Intent dialerEditor = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
            dialerEditor.putExtra("edit_mode", true);
            dialerEditor.putExtra("is_video_call_log", isVideoCall);
            onEditNumberIntent(dialerEditor, true);
        }
    }

    private void addNumberToDall(final String number) {
        if (!TextUtils.isEmpty(number)) {
            DialerUtils.showAddNumberToCallPrefixDialog(getActivity(), getDialerResources(), number);
        }
    }

    /**
     * Same as above, but it also passes the caret position to use in the editor as SelectionStart.
     */
    private void editNumberBeforeCall(final String number, int select) {
        if (!TextUtils.isEmpty(number)) {
            Intent dialerEditor = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
            dialerEditor.putExtra("edit_mode", true);
            dialerEditor.putExtra("SelectionStart", select);
            onEditNumberIntent(dialerEditor, true);
        }
    }

    /**
     * In car mode, hardware digit, star and pound keys are mapped to their on-screen keypad views,
     * so they go through the same input() path as a tap. The call key places the call at once on
     * key down. Outside car mode, a call only starts from onKeyUp.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (DialerApp.shouldShowCarModeUI()) {
            View v = null;
            switch (keyCode) {
                case KeyEvent.KEYCODE_CALL:
                    placeCall();
                    break;
                default:
                    break;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                    v = findViewById(R.id.zero);
                    break;
                case KeyEvent.KEYCODE_1:
                    v = findViewById(R.id.one);
                    break;
                case KeyEvent.KEYCODE_2:
                    v = findViewById(R.id.two);
                    break;
                case KeyEvent.KEYCODE_3:
                    v = findViewById(R.id.three);
                    break;
                case KeyEvent.KEYCODE_4:
                    v = findViewById(R.id.four);
                    break;
                case KeyEvent.KEYCODE_5:
                    v = findViewById(R.id.five);
                    break;
                case KeyEvent.KEYCODE_6:
                    v = findViewById(R.id.six);
                    break;
                case KeyEvent.KEYCODE_7:
                    v = findViewById(R.id.seven);
                    break;
                case KeyEvent.KEYCODE_8:
                    v = findViewById(R.id.eight);
                    break;
                case KeyEvent.KEYCODE_9:
                    v = findViewById(R.id.nine);
                    break;
                case KeyEvent.KEYCODE_STAR:
                    v = findViewById(R.id.img_1x1);
                    break;
                case KeyEvent.KEYCODE_POUND:
                    v = findViewById(R.id.img_1x2);
                    break;
                default:
                    break;
            }
            if (v != null) {
                int inputKey = DialerKeypad.getInputKey(v);
                if (inputKey != -1) {
                    input(inputKey);
                }
            }
        } else {
            // Digit, P and S keys fall through into the DEL case, so all of them toggle the
            // dialpad in portrait and send the power-save request.
            switch (keyCode) {
                // Dialpad keys
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                case KeyEvent.KEYCODE_P:
                case KeyEvent.KEYCODE_S:

                case KeyEvent.KEYCODE_DEL:
                    if (ConfigUtils.isPortrait()) {
                        toggleDialpad();
                    }
                    if (CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == 2
                            || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE) {
                        if (mCdmaStateReceiver != null)
                            mCdmaStateReceiver.leavePowerSaveModeRequest();
                    }
                    break;
            }
            switch (keyCode) {
                // Only the first, non-repeated key down arms the flag. onKeyUp places the call
                // only when it is armed, so a call key press that began elsewhere, or a long
                // press, starts at most one call.
                case KeyEvent.KEYCODE_CALL:
                    if (event.getRepeatCount() == 0)
                        mFirstCallKeyDown = true;
                    return true;

                // Key 1 held at least the system long-press timeout calls voicemail. For example,
                // with a 500 ms timeout and a key down 600 ms ago, voicemail is called and the
                // event is consumed. A shorter press falls through to the superclass.
                case KeyEvent.KEYCODE_1: {
                    long timeDiff = SystemClock.uptimeMillis() - event.getDownTime();
                    if (timeDiff >= ViewConfiguration.getLongPressTimeout()) {
                        callVoicemail();
                        return true;
                    }
                    break;
                }
                // The tag value 1 is set before onClick, so onClick can tell a D-pad selection
                // apart from a touch, which leaves ACTION_DOWN (0) or ACTION_UP in the same tag.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (isActuallyInCarMode()) {
                        View view = getView();
                        if (view != null) {
                            View focusView = view.findFocus();
                            if (focusView != null) {
                                ViewUtils.setTag(focusView, R.id.touch_event_key, 1);
                                onClick(focusView);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Repeated MENU key downs are consumed here and never reach the superclass. Every other
        // key, and the first MENU down, is passed on.
        if (keyCode != KeyEvent.KEYCODE_MENU || event.getRepeatCount() == 0) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release ends a tone that a key down may have started, even for keys handled by
        // the superclass.
        stopTone();

        switch (keyCode) {
            case KeyEvent.KEYCODE_CALL:
                if (mFirstCallKeyDown) {
                    placeCall();
                    // Disarm after placing the call, so a later key up without a fresh first key
                    // down does nothing.
                    mFirstCallKeyDown = false;
                }
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Always reports the search as handled. If the handwriting pad is open, search mode 1 and the
     * default keypad are shown first.
     */
    @Override
    protected boolean handleSearch() {
        if (isHandWritePadShow) {
            log("HandWritePad is shown, we show default keypad first");
            setSearchMode(1);
            toggleDialpad();
        }
        return true;
    }

    /**
     * The list is made focusable only when it has rows, but focus is requested in every case.
     */
    private void updateAndRequestListFocusable(HtcListView listView) {
        if (listView != null) {
            if (listView.getCount() > 0) {
                if (!listView.isFocusable()) {
                    listView.setFocusable(true);
                }
            }
            listView.requestFocus();
        }
    }

    /**
     * Divider rows are ignored. The number and data come from the ListItemCache tag on the row
     * view. A row without that tag only logs and places no call.
     */
    @Override
    public void onListItemClick(HtcListView l, View v, int position, long id) {
        if (isDividerItem(position)) return;

        if (FeatureUtil.isSupportTouchPal()) {
            ListAdapter adapter = getListAdapter();
            if (position >= 0 && adapter != null) {
                SearchableObjectData data = (SearchableObjectData) adapter.getItem(position);
                if (isYellowContactExpasion(data))
                    setYellowContactsExpansion(true);
            }
        }
        ListItemCache cache = null;
        if (v != null) {
            cache = (ListItemCache) v.getTag();
        }
        if (cache == null) {
            if (DEBUG) Log.d("HtcDialer", "onListItemClick() cache is " + cache);
        } else {
            placeCallFromListItem(cache.phoneNumber, cache.data);
        }
    }

    /**
     * A negative position means no list row is selected, so the typed digits are dialed instead. A
     * null mDigits dials null.
     */
    private void placeCall(int position) {
        if (position >= 0) {
            placeCall(position, getListView().getChildAt(getFirstContactObjectPosition()));
        } else {
            String number = null;
            if (mDigits != null) {
                number = mDigits.getText().toString();
            }
            placeCall(number);
        }
    }

    /**
     * A null item is still converted and passed on when the position is negative or there is no
     * adapter.
     */
    private void placeCall(int position, View selectedView) {
        SearchableObjectData item = null;
        ListAdapter adapter = getListAdapter();
        if (position >= 0 && adapter != null) {
            item = (SearchableObjectData) adapter.getItem(position);
        }
        SimpleContactInfo contactInfo = SearchableObjectUtils.convertToSimpleContactInfo(item, adapter);
        String cname = SearchableObjectUtils.getCname(item);
        placeCall(contactInfo, cname, SearchableObjectUtils.isCallLog(item));
    }

    /**
     * At cursor position 0 in edit mode, the power-save request is sent before the key is applied.
     * Below, it is sent again afterwards.
     */
    private void keyPressed(int keyCode) {
        if (mIsEditMode) {
            Editable text = mDigits.getText();
            int pos = Selection.getSelectionStart(text);
            if (pos == 0) {
                if ((CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == 2
                        || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE) && mCdmaStateReceiver != null) {
                    mCdmaStateReceiver.leavePowerSaveModeRequest();
                }
            }
        }
        // A pending clear empties the field before this key is added, so the key starts a new
        // number instead of appending to the old one. The flag is one-shot.
        if (mNeedClearText) {
            mDigits.getText().clear();
            mNeedClearText = false;
        }
        mKeypadUtils.keyPress(mDigits, keyCode);
        if (CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == 2
                || HtcFeatureList.FEATURE_THIS_IS_WORLD_PHONE) {
            if (mCdmaStateReceiver != null)
                mCdmaStateReceiver.leavePowerSaveModeRequest();
        }
    }

    private synchronized void vibrate() {
        mKeypadUtils.vibrate();
    }

    private void vibrate(View view) {
        mKeypadUtils.vibrate();
    }

    /**
     * Any touch or trackball event unlocks the keypad before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mKeypadLocked = false;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        mKeypadLocked = false;
        return super.dispatchTrackballEvent(ev);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // In landscape car mode, the car backspace view moves focus left to the first action bar
        // child. ENTER or center deletes one digit, on key down only, and down moves focus to key
        // 1.
        if (v.getId() == R.id.backspaceCar && DialerApp.shouldShowCarModeUI()) {
            if (ConfigUtils.isLandscape()) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_CTRL_LEFT:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        actionBarContainer.getChildAt(0).requestFocus();
                        break;
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            keyPressed(KeyEvent.KEYCODE_DEL);
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        v.setNextFocusDownId(R.id.one);
                        break;
                }
            }
        }
        // Moving right out of the list sends focus to key 1 and clears the typed digits.
        if (v.getId() == getListView().getId() && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            getListView().setNextFocusRightId(R.id.one);
            mDigits.setText("");
        }
        if (v.getId() == getListView().getId() && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                placeCall(getListView().getSelectedItemPosition());
            }
        }
        // TAB makes the list focusable only while the list itself has focus. Every other key makes
        // it focusable again.
        if (keyCode == KeyEvent.KEYCODE_TAB) {
            if (v.getId() != getListView().getId()) {
                getListView().setFocusable(false);
            } else {
                getListView().setFocusable(true);
            }
        } else {
            getListView().setFocusable(true);

            if (v.getId() == R.id.one && DialerApp.shouldShowCarModeUI() && ConfigUtils.isLandscape()) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    v.setNextFocusLeftId(getListView().getId());
                }
            }
        }

        // Left from the leftmost keypad column (1, 4, 7, star) goes to the list, which is made
        // focusable first so the move can land.
        if (v.getId() == R.id.one || v.getId() == R.id.four || v.getId() == R.id.seven
                || v.getId() == R.id.img_1x1) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                getListView().setFocusable(true);
                v.setNextFocusLeftId(getListView().getId());
            }
        }

        // Key ups and other actions are not consumed. The tone, vibration and input below happen
        // once per press, on key down.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

            // Just like if this view were clicked:
            playTone(DialerKeypad.getTone(v), 150);
            vibrate(v);
            int inputKey = DialerKeypad.getInputKey(v);
            if (inputKey != -1) {
                input(inputKey);
            }
            return true;
        }
        return false;
    }

    /**
     * Always returns false, so the views' own click and long-click handling still runs after tone,
     * vibration and gesture handling here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int viewId = v.getId();
        if (DEBUG) Log.d("HtcDialer", "onTouch():view id " + viewId + " event = " + event);
        int action = event.getAction();
        if (viewId == android.R.id.list) {
            // Gestures on the list are tracked only when it has more than one row.
            if (getListAdapter().getCount() > 1) {
                mGestureDetectorForList.onTouchEvent(event);
            }
            if (HWRUtils.shouldEnableHandWriting(getBaseContext().getResources()) && isHandWritePadShow
                    && !DualModeUtil.isDualModeProject()) {
                hideDialpad();
            }
        } else if (viewId == R.id.one || viewId == R.id.two || viewId == R.id.three
                || viewId == R.id.four || viewId == R.id.five || viewId == R.id.six
                || viewId == R.id.seven || viewId == R.id.eight || viewId == R.id.nine
                || viewId == R.id.zero || viewId == R.id.img_1x1 || viewId == R.id.img_1x2) {
            boolean playShortTone = isPlayShortTone();
            if (action == MotionEvent.ACTION_DOWN) {
                // When not in digits mode 0, the parent may not steal this touch. Message 18
                // switches the digits mode 200 ms later.
                if (mDigitsMode != 0) {
                    ((ViewGroup) v.getParent()).requestDisallowInterceptTouchEvent(true);
                    // switch the digits mode after a short delay
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(18, v), 200);
                }
                // In short-tone mode outside digits mode 0, nothing sounds on touch down.
                // Otherwise the tone plays for 150 ms when short tones are on, or with no end (-1)
                // until ACTION_UP or ACTION_CANCEL stops it.
                if (mDigitsMode != 0 || !playShortTone) {
                    int tone = DialerKeypad.getTone(v);
                    int duration = -1;
                    if (playShortTone) {
                        duration = 150;
                    }
                    playTone(tone, duration);
                    vibrate(v);
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (!playShortTone) {
                    stopTone();
                }
            }
            // In car mode, touch down stores ACTION_DOWN (0) in the tag. The release calls onClick
            // only while the tag still reads 0, and first sets it to ACTION_UP, so one touch gives
            // at most one click.
            if (isActuallyInCarMode()) {
                if (action == MotionEvent.ACTION_DOWN) {
                    ViewUtils.setTag(v, R.id.touch_event_key, action);
                } else if (action == MotionEvent.ACTION_UP) {
                    int attr = ViewUtils.getIntTag(v, R.id.touch_event_key);
                    if (attr == 0) {
                        ViewUtils.setTag(v, R.id.touch_event_key, action);
                        onClick(v);
                    }
                }
            }

        } else if (viewId == R.id.backspace) {
            if (action == MotionEvent.ACTION_DOWN) {
                vibrate();
            }
        } else if (viewId == R.id.show_keypad) {
            mShowKeypadGestureDetector.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Does nothing until the search module exists. In digits mode 2, the cached text is put back
     * once before the mode returns to 1. The key index selects both the search pattern and the key
     * code, so it must be a valid index into both KeypadUtils tables.
     */
    private void input(int key) {
        if (mListSearchModule != null) {
            if (mDigitsMode == 2 && mDigitsTextCache != null) {
                mDigits.setText(mDigitsTextCache);
                mDigitsTextCache = null;
            }

            switchDigitsMode(1);
            mListSearchModule.appendClicked(KeypadUtils.SEARCH_PATTERN[key]);
            keyPressed(KeypadUtils.KEY_MAP[key]);
            if (VoLteUtils.supportVoLteVideo()) {
                if (!VoLteUtils.isAlwaysShowVideoCallButton(getBaseContext())) {
                    showVideoCallButton(false);
                }
            }
        }
    }

}
