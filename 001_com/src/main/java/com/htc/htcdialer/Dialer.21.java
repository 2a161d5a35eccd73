package com.htc.htcdialer;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;
import com.htc.contactslib.util.IMethodInvokeListener;
import com.htc.dialerservicelib.SearchableContactData;
import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.dialerservicelib.SearchablePhone;
import com.htc.htcdialer.app.EventDispatcher;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.customization.DialerWrapCustomizationReader;
import com.htc.htcdialer.util.CMCCEnhanceFeature;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.util.PopupMenuUtils;
import com.htc.htcdialer.util.ResourceUtils;
import com.htc.htcdialer.util.SearchableObjectUtils;
import com.htc.htcdialer.util.TouchPalUtils;
import com.htc.htcdialer.util.ViewUtils;
import com.htc.htcdialer.volte.VoLteUtils;
import com.htc.htcdialer.widget.AccumulatorText;
import com.htc.htcdialer.widget.ButtonGroup;
import com.htc.htcdialer.widget.DialerKeypad;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import java.util.ArrayList;

public class Dialer extends BaseSmartSearchList implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, View.OnKeyListener, TextWatcher, EventDispatcher.Listener, IMethodInvokeListener, DialerService.wfcStateListener, PopupMenuUtils.PopUpMenuMethod {
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    private DialerKeypad mDialerKeypad;
    private ImageView mKeypadBackground;

    private View mBackspace;

    private ButtonGroup mTaskBar;
    public static int mPhoneType;
    private Configuration mCurConfig;
    private AccumulatorText mDigits;

    private ViewGroup mDialpad;

    public static final boolean SUPPORT_HIDE_CONTACTS = DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(), "supportHideContactsPhoto", false);
    private View mVideoCallBtn;
    private String mVideoCallQueryNum;
    private int mQueryState;
    private boolean mIsAutomotiveDialer;
    private View verticalDivider;
    private View horizontalDivider;
    private TextView totalOverlay;
    public Handler mHandler;

    /**
     * Derives orientation from the display rotation rather than the stored configuration. Rotation
     * 90 or 270 counts as landscape. It falls back to mCurConfig when no context or display is
     * available.
     */
    private int getOrientation() {
        int currentorientation = mCurConfig.orientation;
        if (this.mContext != null) {
            Display defDisplay = ((WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            if (defDisplay != null) {
                if (defDisplay.getRotation() != Surface.ROTATION_0 && Surface.ROTATION_180 != defDisplay.getRotation()) {
                    currentorientation = Configuration.ORIENTATION_LANDSCAPE;
                } else {
                    currentorientation = Configuration.ORIENTATION_PORTRAIT;
                }
            }
        }
        return currentorientation;
    }

    /**
     * Only acts when the car mode UI is shown and this dialer is the automotive one. While
     * driving, the keypad and backspace are disabled, and the overlay is enabled.
     */
    void updateDrivingModeUI() {
        if (isActuallyInCarMode()) {
            if (mDialerKeypad != null) {
                mDialerKeypad.disableDialerKeypad(!DialerApp.getIsDrivingMode());
                mDialerKeypad.enableOverlay(totalOverlay, verticalDivider, horizontalDivider, !DialerApp.getIsDrivingMode(), getOrientation());
            }
            // Digits mode is reset and the search is run with an empty query, so stale results are
            // cleared when the driving state changes.
            switchDigitsMode(0);
            if (mListSearchModule != null) {
                mListSearchModule.doSearch("");
            }
            if (this.mBackspace != null) {
                this.mBackspace.setEnabled(!DialerApp.getIsDrivingMode());
            }
        }
    }

    /**
     * Wi-Fi calling takes precedence over the NSB label. The default is the plain call text.
     */
    private int getCallButtonText(){
        int text = R.string.menu_call;

        if(DialerService.isWifiCallingEnabled()){
            text = R.string.call_by_wifi;
        }else if(DialerWrapCustomizationManager.isNSBSku()){
            text = R.string.va_call_nsb;
        }
        return text;
    }

    /**
     * Car mode and unprovisioned Verizon/LRA force the button hidden, whatever the caller passed.
     * The button view is looked up lazily from the task bar.
     */
    private void showVideoCallButton(boolean show) {
        if (DialerApp.getIsCarMode()) {
            show = false;
        }
        if (DialerWrapCustomizationManager.isVerizonOrLRASku() && !isVerizonVTCallingProvisioned()) {
            show = false;
        }
        if (this.mVideoCallBtn == null) {
            initVideoCallButton();
        }
        int toVisibility = show ? View.VISIBLE : View.GONE;
        if (this.mVideoCallBtn != null && this.mVideoCallBtn.getVisibility() != toVisibility) {
            this.mVideoCallBtn.setVisibility(toVisibility);
        }
    }

    /**
     * Returns false when the presence service is absent or throws, so a failed lookup hides or
     * disables video calling instead of propagating an error.
     */
    public static boolean isVerizonVTCallingProvisioned() {
        boolean bCanVTCall = false;
        if (DialerApp.mPreseneceService != null) {
            try {
                bCanVTCall = DialerApp.mPreseneceService.isVideoCallProvisioned();
            } catch (Exception e2) {
                bCanVTCall = false;
            }
        }
        return bCanVTCall;
    }

    /**
     * On devices using an icon call button for VT, disabling also switches the icon to the
     * video-off state.
     */
    private void setVideoCallButtonEnabled(boolean enabled) {
        if (this.mVideoCallBtn == null) {
            initVideoCallButton();
        }
        if (this.mVideoCallBtn != null) {
            this.mVideoCallBtn.setEnabled(enabled);
        }
        if (VoLteUtils.isSupportIconCallButtonForVT() && !enabled) {
            setVideoCallButtonIcon(false);
        }
    }

    /**
     * A device without VT capability always shows the no-video icon, regardless of enable.
     */
    private void setVideoCallButtonIcon(boolean enable) {
        if (this.mTaskBar != null) {
            Log.d("HtcDialer", "setVideoCallButtonIcon: enable=" + enable);
            if (!VoLteUtils.isVtCallCapable(this.mContext)) {
                this.mTaskBar.setChildTag(R.id.sub_call_button, R.id.dmds_sub_call, R.drawable.icon_btn_no_video_light_xl, 0);
            } else if (enable) {
                this.mTaskBar.setChildTag(R.id.sub_call_button, R.id.dmds_sub_call, R.drawable.icon_btn_video_light_xl, 0);
            } else {
                this.mTaskBar.setChildTag(R.id.sub_call_button, R.id.dmds_sub_call, R.drawable.icon_btn_video_off_light_xl, 0);
            }
        }
    }

    private void initVideoCallButton() {
        if (this.mTaskBar != null) {
            this.mVideoCallBtn = this.mTaskBar.findViewById(R.id.sub_call_button);
            this.mTaskBar.setContentDescription(R.id.sub_call_button, R.string.video_call);
        }
    }

    /**
     * Any pending result message 22 is dropped so that only the latest number's result reaches the
     * handler. mVideoCallQueryNum records which number the outstanding query belongs to.
     */
    private void queryVideoAvailability(String callNumber) {
        if (VoLteUtils.hasEabPackage(this.mContext)) {
            if (!DialerWrapCustomizationManager.isVerizonOrLRASku() || isVerizonVTCallingProvisioned()) {
                // message 22 carries the video availability query result
                if (this.mHandler.hasMessages(22)) {
                    this.mHandler.removeMessages(22);
                }
                Message msg = this.mHandler.obtainMessage(22);
                this.mVideoCallQueryNum = callNumber;
                // On Verizon/LRA, a separate capability-check thread is also started for the same
                // number.
                if (DialerWrapCustomizationManager.isVerizonOrLRASku() && isVerizonVTCallingProvisioned()) {
                    queryCapabilityToEnableVTButton(this.mVideoCallQueryNum);
                }
                VoLteUtils.queryAvailability(DialerApp.mPreseneceService, callNumber, msg);
            } else if (DEBUG) {
                Log.d("HtcDialer", "VT is not provisioned, so ignore capability and availability discovery ");
            }
        }
    }

    /**
     * Result code 0 means video is available. When the button is always shown, only its icon
     * changes; otherwise the button is enabled or disabled, except on Verizon/LRA.
     */
    private void handleVideoAvailabilityResult(int resultCode) {
        boolean videoAvailable = resultCode == 0;
        Log.d("HtcDialer", "handleVideoAvailabilityResult: " + resultCode);
        if (VoLteUtils.isAlwaysShowVideoCallButton(getBaseContext())) {
            if (VoLteUtils.isSupportIconCallButtonForVT()) {
                setVideoCallButtonIcon(videoAvailable);
            }
        } else if (!DialerWrapCustomizationManager.isVerizonOrLRASku()) {
            setVideoCallButtonEnabled(videoAvailable);
        }
    }

    private boolean isActuallyInCarMode() {
        return DialerApp.shouldShowCarModeUI() && this.mIsAutomotiveDialer;
    }

    /**
     * Debounces input for the video availability query. It removes any pending message 40,
     * disables the video button, then decides from the stripped digits whether a query is due.
     * Numbers starting with "900", "*", or "8" (longer than 3 digits), "18" (longer than 4
     * digits), or any 3-digit input ending in "11" never start a query.
     */
    private void handleAvailabilityQeuryForATT(CharSequence s) {
        if (this.mHandler != null) {
            // message 40 triggers the delayed availability query
            if (this.mHandler.hasMessages(40)) {
                Log.d("HtcDialer", "VoLTE handleAvailabilityQeuryForATT() clear msg");
                this.mHandler.removeMessages(40);
            }
            if (s != null) {
                String inputStr = PhoneNumberUtils.stripSeparators(s.toString());
                if (DEBUG) {
                    Log.d("HtcDialer", "VoLTE handleAvailabilityQeuryForATT() stripped input=" + inputStr);
                }
                setVideoCallButtonEnabled(false);
                // The checks below return early. The video button stays disabled because it was
                // disabled just above and no query will re-enable it.
                if (inputStr != null && !inputStr.startsWith("900")) {
                    if (inputStr.length() > 3 && inputStr.startsWith("8")) {
                        return;
                    }
                    if (inputStr.length() == 3 && inputStr.endsWith("11")) {
                        return;
                    }
                    if (inputStr.length() > 4 && inputStr.startsWith("18")) {
                        return;
                    }
                    if (!inputStr.startsWith("*")) {
                        int length = inputStr.length();
                        // Empty input resets the query state to 0, so the next 7-digit entry
                        // queries again.
                        if (length == 0) {
                            if (DEBUG) {
                                Log.d("HtcDialer", "VoLTE handleAvailabilityQeuryForATT() input was cleared. reset query state");
                            }
                            this.mQueryState = 0;
                        } else if (!inputStr.startsWith("1")) {
                            if (inputStr.startsWith("+")) {
                                // A "+" number is queried only at exactly 12 characters, for
                                // example "+12125551234".
                                if (length == 12) {
                                    queryVideoAvailability(inputStr);
                                }
                            } else {
                                // The query state is 0 before any query, 1 after the 7-digit
                                // stage, 2 after the 10-digit stage, and 3 after the 11-digit
                                // stage (T-Mobile only). Deleting digits below a stage's length
                                // rolls the state back, so re-typing that digit queries again.
                                if (this.mQueryState == 1 && length <= 7) {
                                    if (DEBUG) {
                                        Log.d("HtcDialer", "VoLTE handleAvailabilityQeuryForATT() 1st query done but string length less than 7, reset it...");
                                    }
                                    this.mQueryState = 0;
                                }
                                if (this.mQueryState == 2 && length <= 10) {
                                    if (DEBUG) {
                                        Log.d("HtcDialer", "VoLTE handleAvailabilityQeuryForATT() 2nd query done but string length less than 10, roll back it...");
                                    }
                                    this.mQueryState = 1;
                                }
                                if (DialerWrapCustomizationManager.isTmousSku() && this.mQueryState == 3) {
                                    if (length <= 11) {
                                        if (DEBUG) {
                                            Log.d("HtcDialer", "VoLTE handleAvailabilityQeuryForATT() 3rd query done but string length less than 11, roll back it...");
                                        }
                                        this.mQueryState = 2;
                                    }
                                }
                                // At 7 digits the query is sent after a 500 ms delay through
                                // message 40. Any keystroke within that window removes the
                                // message, so a fast typist going on to 10 digits never triggers
                                // the 7-digit query.
                                if (length == 7 && this.mQueryState < 1) {
                                    if (DEBUG) {
                                        Log.d("HtcDialer", "VoLTE handleAvailabilityQeuryForATT() 1st query performed. inputStr=" + inputStr);
                                    }
                                    this.mQueryState = 1;
                                    this.mHandler.sendEmptyMessageDelayed(40, 500);
                                } else if (length == 10 && this.mQueryState < 2) {
                                    if (DEBUG) {
                                        Log.d("HtcDialer", "VoLTE handleAvailabilityQeuryForATT() 2nd query performed. inputStr=" + inputStr);
                                    }
                                    this.mQueryState = 2;
                                    queryVideoAvailability(inputStr);
                                } else if (DialerWrapCustomizationManager.isTmousSku() && length == 11 && this.mQueryState < 3) {
                                    if (DEBUG) {
                                        Log.d("HtcDialer", "VoLTE handleAvailabilityQeuryForATT() 3rd query performed. inputStr=" + inputStr);
                                    }
                                    this.mQueryState = 3;
                                    queryVideoAvailability(inputStr);
                                }
                            }
                        } else if (length == 11) {
                            queryVideoAvailability(inputStr);
                        }
                    }
                }
            }
        }
    }

    private void requestFocusForTalkBack() {
        AccessibilityManager a11yManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (a11yManager != null && a11yManager.isTouchExplorationEnabled() && this.mDigits != null && !this.mDigits.hasFocus()) {
            if (DEBUG) {
                Log.d("HtcDialer", "requestFocus when first launch in TalkBack Mode");
            }
            this.mDigits.requestFocus();
        }
    }

    private void updateKeyPadBackgroundStyle() {
        if (this.mKeypadBackground != null && !DialerApp.shouldShowCarModeUI()) {
            int id;
            Configuration document = getContext().getResources().getConfiguration();
            ImageView imageView = this.mKeypadBackground;
            if (DialerKeypad.isBigDialPad()) {
                DialerApp.getInstance();
                // Soft-key devices and small screens use the touch variant of the style. Others
                // use the "notouch" variant.
                if (DialerApp.hasSoftKey || (document.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                    id = R.style.keypad_background_styles_big;
                } else {
                    id = R.style.keypad_background_styles_big_notouch;
                }
            } else {
                DialerApp.getInstance();
                if (DialerApp.hasSoftKey || (document.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                    id = R.style.keypad_background_styles;
                } else {
                    id = R.style.keypad_background_styles_notouch;
                }
            }
            ViewUtils.setAppliedStyle(imageView, id);
            // This runs after the base style so the multi-window style can override it.
            updateKeypadBackgroundStyleForMultipleWindows();
            // The custom drawable is only used outside landscape (orientation 2). Otherwise the
            // background is a plain color, and the drawable is cleared.
            if (ResourceUtils.getKeypadBGDrawable() != null && getResources().getConfiguration().orientation != 2) {
                this.mKeypadBackground.setImageDrawable(ResourceUtils.getKeypadBGDrawable());
            } else {
                this.mKeypadBackground.setBackgroundColor(ResourceUtils.getKeypadBGColor());
                this.mKeypadBackground.setImageDrawable(null);
            }
        }
    }

    /**
     * Unhandled items fall through to the parent fragment.
     */
    @Override
    public boolean selectMenu(MenuItem item) {
        boolean result = onOptionsItemSelected(item);
        if (!result) {
            result = Dialer.this.getParentFragment().onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void prepareMenu(Menu menu) {
        onPrepareOptionsMenu(menu);
    }

    private void queryCapabilityToEnableVTButton(String phonenumber) {
        Thread querythread = new VzWVoLTENumberCapabilityCheckThread(this, phonenumber);
        querythread.start();
    }

    public static boolean isVerizonVoLTEVideoCallingItemEnabled(Context context) {
        boolean enabled = false;
        boolean bMobileDataEnabled = VoLteUtils.isMobileDataEnabaled(context);
        boolean bIMSRegistered = VoLteUtils.isIMSNetwrokRegistered(context);
        boolean bInLTE = VoLteUtils.isInLTENetwork(context);
        boolean bVTCapable = VoLteUtils.isVtCallCapable(context);
        boolean bVolTE = false;
        boolean bVTOnrLteCalling = false;
        try {
            if (DialerApp.mPreseneceService != null) {
                bVolTE = DialerApp.mPreseneceService.isVolteEnabled();
                bVTOnrLteCalling = DialerApp.mPreseneceService.isVTCallingEnabled();
            }
        } catch (RemoteException e) {
        }
        if (DEBUG) {
            Log.v("HtcDialer", "VoLTE, isMobileDataOn: " + bMobileDataEnabled + " isIMSRegistered: " + bIMSRegistered + " isInLTENetwork: " + bInLTE + " isVtCallCapable: " + bVTCapable);
        }
        // VTCapable can stand in for mobile data and for LTE. IMS registration, VoLTE and VT
        // calling must always be true.
        if ((bMobileDataEnabled || bVTCapable) && bIMSRegistered && ((bInLTE || bVTCapable) && bVolTE && bVTOnrLteCalling)) {
            enabled = true;
        }
        return enabled;
    }

    /**
     * Builds one CALL_PRIVILEGED intent for a multi-party conference. Numbers are joined with ";",
     * for example "123;456;". Entries that are not Bundles leave the name as null and the ids as 0
     * in their slots, so the arrays stay index-aligned with the list. An empty or null list places
     * no call.
     */
    void placeMultiCalls(ArrayList<Parcelable> phoneNumberList) {
        if (phoneNumberList != null) {
            int callCount = phoneNumberList.size();
            String numberList = "";
            String[] contactName = new String[callCount];
            long[] photoId = new long[callCount];
            long[] rawContactId = new long[callCount];
            if (callCount > 0) {
                Bundle phoneNumberBundle;
                Intent intentMultiCalls;
                for (int i = 0; i < callCount; i++) {
                    phoneNumberBundle = null;
                    if (Bundle.class.isInstance(phoneNumberList.get(i))) {
                        phoneNumberBundle = (Bundle) phoneNumberList.get(i);
                    }
                    if (phoneNumberBundle != null) {
                        String number = phoneNumberBundle.getString("phone");
                        String name = phoneNumberBundle.getString("name");
                        long photo = phoneNumberBundle.getLong("photoid");
                        long personid = phoneNumberBundle.getLong("personid");
                        long rawcontactid = phoneNumberBundle.getLong("rawcontactid");
                        numberList = new StringBuilder(String.valueOf(numberList)).append(number).append(";").toString();
                        // Name, photo and raw contact id are only passed for entries with a
                        // positive personid. Unknown numbers get null and 0.
                        if (personid > 0) {
                            contactName[i] = name;
                            photoId[i] = photo;
                            rawContactId[i] = rawcontactid;
                        } else {
                            contactName[i] = null;
                            photoId[i] = 0;
                            rawContactId[i] = 0;
                        }
                    }
                }
                Uri uri = Uri.fromParts("tel", numberList, null);
                intentMultiCalls = new Intent("android.intent.action.CALL_PRIVILEGED", uri);
                // 268435456 is FLAG_ACTIVITY_NEW_TASK.
                intentMultiCalls.setFlags(268435456);
                intentMultiCalls.putExtra("fromDialer", true);
                intentMultiCalls.putExtra("home_dialing", false);
                intentMultiCalls.putExtra(CMCCEnhanceFeature.MULTI_CONFERENCE_NAME_LIST, contactName);
                intentMultiCalls.putExtra(CMCCEnhanceFeature.MULTI_CONFERENCE_PHOTO_ID_LIST, photoId);
                intentMultiCalls.putExtra(CMCCEnhanceFeature.MULTI_CONFERENCE_RAW_CONTACT_ID_LIST, rawContactId);
                intentMultiCalls.putExtra(CMCCEnhanceFeature.MULTI_CONFERENCE_IS_CMCC_CONFERENCE, true);
                callDirectly(intentMultiCalls);
                cancelEditMode();
            }
        }
    }

    /**
     * Only non-empty numbers are copied, packed at the front of the array. Trailing slots stay
     * null when some phones are skipped.
     */
    private void viewTouchPalContactCard(SearchableContactData contactData) {
        if (contactData != null) {
            String[] phones = null;
            int phonesIndex = 0;
            if (contactData.phones != null) {
                phones = new String[contactData.phones.length];
                for (SearchablePhone phone : contactData.phones) {
                    if (!(phone == null || TextUtils.isEmpty(phone.number))) {
                        phones[phonesIndex] = phone.number;
                        phonesIndex++;
                    }
                }
            }
            Uri uri = TouchPalUtils.createTouchPalContactCardUri(contactData.name, phones);
            if (uri != null) {
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                // 536870912 is FLAG_ACTIVITY_SINGLE_TOP and 67108864 is FLAG_ACTIVITY_CLEAR_TOP,
                // so an existing card activity is reused instead of stacked.
                intent.addFlags(536870912);
                intent.addFlags(67108864);
                if (intent != null) {
                    intent.putExtra("mBackAllPeople", false);
                }
                DialerUtils.safeStartActivity(this, intent);
            }
        }
    }

    /**
     * The digits are kept when bit 1024 (screen size) changed without bit 128 (orientation), or
     * when bit 1 or bit 2 (MCC/MNC) changed. For example, diff 1024 returns true, while diff
     * 1024|128 returns false.
     */
    private boolean shouldNotCleanAccumulatorByConfigurationchange(int diff) {
        boolean result = false;
        if (!((diff & 1024) == 0 || (diff & 128) != 0)) {
            result = true;
        }
        if (!((diff & 1) == 0 && (diff & 2) == 0)) {
            result = true;
        }
        return result;
    }

    /**
     * A contact counts as editable when at least one of its raw contacts is not read-only. It
     * defaults to true when the query returns no cursor.
     */
    private boolean isContactEditable(long contactId) {
        Cursor cursor = null;
        boolean contactEditable = true;
        try {
            cursor = this.mContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"_id"}, "contact_id=? AND raw_contact_is_read_only = 0", new String[]{Long.toString(contactId)}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    contactEditable = true;
                } else {
                    contactEditable = false;
                }
                cursor.close();
            }
            return contactEditable;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Only opens the editor for contacts with a positive id. Edit mode is cancelled after
     * launching.
     */
    void editContactCard(SearchableObjectData data) {
        SearchableContactData contactData;
        if (data != null) {
            contactData = SearchableObjectUtils.getContact(data);
            if (contactData != null && contactData.id > 0) {
                Uri contenturi = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactData.id);
                Intent intent = new Intent("android.intent.action.EDIT", contenturi);
                DialerUtils.safeStartActivity(this, intent);
                cancelEditMode();
            }
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        findViewById(R.id.dialer);
        // The detail list is hidden in car mode, China Sense, big dial pad, when it has no data,
        // when the save-to-people item shows, or when the dial pad is not visible.
        if ((isActuallyInCarMode() || FeatureUtil.isChinaSense() || DialerKeypad.isBigDialPad() || this.mContactDetailAdapter == null || !this.mContactDetailAdapter.hasData() || showSaveToPeopleItem() || this.mDialpad.getVisibility() != 0)) {
            DialerUtils.setVisibilityOnce(this.mContactDetailList, 8);
        } else {
            DialerUtils.setVisibilityOnce(this.mContactDetailList, 0);
        }
        if ((!isActuallyInCarMode() && !DialerKeypad.isBigDialPad() && !FeatureUtil.isChinaSense() && this.mDigitsMode == 0)
                || (this.mContactDetailList != null && this.mContactDetailList.getVisibility() == 0)) {
            DialerUtils.setVisibilityOnce(getListView(), 8);
        }
        // The hide-contacts customization and multi-window or screen zoom override the checks
        // above: the result list is shown and the detail list hidden.
        if (SUPPORT_HIDE_CONTACTS || inMultiWindowOrScreenZoom(getActivity())) {
            DialerUtils.setVisibilityOnce(getListView(), 0);
            DialerUtils.setVisibilityOnce(this.mContactDetailList, 8);
        }
        // Any translation left over from an animation is cleared, so the detail list is not drawn
        // offset in the new window size.
        resetContactDetailAnimationPosition();
    }

    private void resetContactDetailAnimationPosition() {
        if (this.mContactDetailList != null) {
            this.mContactDetailList.setTranslationX(0.0f);
            this.mContactDetailList.setTranslationY(0.0f);
        }
    }

    private void updateKeypadBackgroundStyleForMultipleWindows() {
        Configuration document = getContext().getResources().getConfiguration();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(localDisplayMetrics);
        int deviceHeight = localDisplayMetrics.heightPixels;
        getResources().getDisplayMetrics();
        // This is integer division before the cast, so defDensity is a whole number, for example
        // 640/160 = 4. The special style applies only when defDensity is 4, the display is scaled
        // below it, and the real-to-current height ratio is between 1.1 and 1.9 on a normal-size
        // screen.
        float defDensity = (float) (DisplayMetrics.DENSITY_DEVICE_STABLE / 160);
        float density = getResources().getDisplayMetrics().density;
        float deviceRealHeight = density * ((float) document.screenHeightDp);
        if (density < defDensity && 1.1d < ((double) (((float) deviceHeight) / deviceRealHeight)) && ((double) (((float) deviceHeight) / deviceRealHeight)) < 1.9d && (document.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL && defDensity == ((float) 4)) {
            if (DialerKeypad.isBigDialPad()) {
                ViewUtils.setAppliedStyle(this.mKeypadBackground, R.style.keypad_background_styles_big_notouch_xxxhdpi_small);
            } else {
                ViewUtils.setAppliedStyle(this.mKeypadBackground, R.style.keypad_background_styles_notouch_xxxhdpi_small);
            }
        }
    }

    public static int getPhoneType() {
        return mPhoneType;
    }
}
