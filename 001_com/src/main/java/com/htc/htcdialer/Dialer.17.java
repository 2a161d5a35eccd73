package com.htc.htcdialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import com.htc.contactslib.util.IMethodInvokeListener;
import com.htc.dialerservicelib.SearchableContactData;
import com.htc.dialerservicelib.SearchableObjectData;
import com.htc.htcdialer.app.EventDispatcher;
import com.htc.htcdialer.assist.IDialerListAdapter;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.customization.DialerWrapCustomizationReader;
import com.htc.htcdialer.util.ConfigUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.util.HWRUtils;
import com.htc.htcdialer.util.HtcCdmaModifierWrapper;
import com.htc.htcdialer.util.PopupMenuUtils;
import com.htc.htcdialer.util.SearchableObjectUtils;
import com.htc.htcdialer.volte.VoLteUtils;
import com.htc.htcdialer.widget.AccumulatorText;
import com.htc.htcdialer.widget.DialerKeypad;
import com.htc.htcdialer.widget.DialerQuickTips;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.settings.provider.HtcWrapSettings;

public class Dialer extends BaseSmartSearchList implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener, View.OnKeyListener, TextWatcher, EventDispatcher.Listener, IMethodInvokeListener,
        DialerService.wfcStateListener, PopupMenuUtils.PopUpMenuMethod {

    public static enum SupportVoWifiState {None, Yes, No}

    private static SupportVoWifiState mSupportVoWifi = SupportVoWifiState.None;

    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    public static boolean mIsQwertyPad = false;

    private static boolean ENABLE_VOICE_SEARCH = true;
    private static boolean mShowQuickTipsFromMenu = false;
    public static int mPhoneType;

    private CdmaE911Receiver mCdmaE911Receiver;

    private AccumulatorText mDigits;
    private boolean mEventListened;
    private float mSwitchNumberThreshold;
    private boolean isHomeDialingInstructionsAlreadyShown;
    private String IS_ESURFING_INFO_SHOWN;
    private boolean mIsWifiCallingOn;
    private boolean isHandWritePadShow;

    private BarTapReceiver mBarTapReceiver;
    private DialerQuickTips mQuickTips;

    private class BarTapReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && TextUtils.equals("com.htc.intent.action.STATUS_BAR_TAP_EVENT", intent.getAction())) {
                if(DEBUG){
                    Log.d("HtcDialer", "Recevie tap BAR_TAP_ACTION intent");
                }
                moveListViewToTop();
            }
        }
    }

    public void getTaskBarLeftState(int[] data) {
        // The caller passes a four-slot array: [0] view id, [1] icon string, [2] flag set to 1,
        // [3] content description. Any other length leaves it untouched.
        if (data != null && 4 == data.length) {
            data[2] = 1;
            // The QWERTY toggle is offered only in portrait when QWERTY smart search is available;
            // the icon shows the pad you would switch to, not the current one.
            if (DialerApp.canUseQwertySmartSearch() && ConfigUtils.isPortrait()) {
                if (mIsQwertyPad) {
                    data[1] = R.string.phone_icon_12key;
                    data[3] = R.string.description_keyboard;
                } else {
                    data[1] = R.string.icon_btn_dial_qwerty_pad_light;
                    data[3] = R.string.description_qwerty_keyboard;
                }
                data[0] = R.id.search_qwerty_btn;
            } else {
                data[0] = R.id.hide_keypad;
                data[1] = R.string.common_icon_hide_keypad;
                data[3] = R.string.description_hide_keypad;
            }
        }
    }

    private void showQuickTips() {
        boolean isQuickTipsOn = HtcWrapSettings.System.getQuickTipFlag(getContentResolver(), "com.htc.htcdialer.qwerty");

        View dialerView = getView();
        Resources res = getResources();
        Activity activity = getActivity();

        // Quick tips appear only when the dialer is resumed, focused and fills the full display
        // width, so they are skipped in multi-window, car mode and the big dial pad.
        if (!mEventListened && !mDontShowQuickTips && isResumed() && dialerView != null && dialerView.hasWindowFocus()
                && !DialerKeypad.isBigDialPad() && !isActuallyInCarMode() && !activity.isInMultiWindowMode()
                && (mShowQuickTipsFromMenu || isQuickTipsOn) && res != null
                && dialerView.getWidth() == getResources().getDisplayMetrics().widthPixels) {
            mQuickTips = getQuickTips("com.htc.htcdialer");
            if (mQuickTips != null) {
                if (DEBUG) {
                    Log.d("HtcDialer", "showQuickTips");
                }
                mQuickTips.show();
                // Clearing this means a menu request shows the tips just once; later calls fall
                // back to the stored quick-tip flag.
                mShowQuickTipsFromMenu = false;
            }
        }
    }

    private void showHomeDialingInstructions(){
        if(!isHomeDialingInstructionsAlreadyShown && DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(), "supportEsurfing", false)
           && isNationalRoaming()){
            if(DEBUG){
                Log.d("HtcDialer", "isRoaming = true");
            }
            SharedPreferences prefs = getSharedPreferences("com.htc.htcdialer_preferences", Context.MODE_PRIVATE);
            if(prefs != null){
                // The in-memory flag is refreshed from preferences so the help screen is shown at
                // most once across restarts.
                isHomeDialingInstructionsAlreadyShown = prefs.getBoolean(IS_ESURFING_INFO_SHOWN, false);
            }
            if(!isHomeDialingInstructionsAlreadyShown){
                if(prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    if (editor != null) {
                        // The flag is written before the activity starts so a failure to launch it
                        // does not cause the screen to reappear each time.
                        editor.putBoolean(IS_ESURFING_INFO_SHOWN, true);
                        editor.apply();
                    }
                }
                Intent intent = new Intent(mContext, HomeDialingHelpActivity.class);
                if(intent != null)
                {
                    DialerUtils.safeStartActivity(this, intent);
                }
            }
        }
    }

    protected ViewGroup.MarginLayoutParams getExpandListViewMargin(boolean isHandWritePadShow, View listVeiw) {
        ViewGroup.MarginLayoutParams result = (ViewGroup.MarginLayoutParams)listVeiw.getLayoutParams();
        Resources res = getDialerResources();

        int dialPadWidth = (int) res.getDimension(R.dimen.dial_pad_width);
        // A negative dimension is clamped to 0 so it cannot be used as a negative right padding.
        if (dialPadWidth < 0) dialPadWidth = 0;

        int showKeypadHeight = (int) res.getDimension(R.dimen.show_keypad_height);

        if(listVeiw != null) {
            if (isHandWritePadShow) {
                if (isActuallyInCarMode() || ConfigUtils.isLandscape()) {
                    listVeiw.setPadding(0, 0, showKeypadHeight, 0);
                } else {
                    listVeiw.setPadding(0, 0, 0, 0);
                }
            } else {
                if (!ConfigUtils.isLandscape()) {
                    int keypadHeight = (int) res.getDimension(R.dimen.keypad_height);
                    int accumulatorHeight = (int) res.getDimension(R.dimen.accumulator_height);
                    // In portrait the list is padded above the keypad, the accumulator and either
                    // the call button (car mode) or the task bar, so its last rows stay visible.
                    int bottomMargin = keypadHeight + accumulatorHeight + (isActuallyInCarMode() ? (int) res.getDimension(R.dimen.call_button_high) : (int) res.getDimension(R.dimen.task_bar_left_right_bottom_height));
                    listVeiw.setPadding(0, 0, dialPadWidth, bottomMargin);
                } else {
                    listVeiw.setPadding(0, 0, dialPadWidth, 0);
                }
            }
        }

        if(HWRUtils.shouldEnableHandWriting(res)){
            // Search modes 1 and 2 remove the top margin when handwriting is enabled.
            if(getSearchMode() == 2 || getSearchMode() == 1){
                result.topMargin = 0;
            }
        }

        if(DEBUG){
            Log.d("HtcDialer", "getExpandListViewMargin()...rightMargin = "+result.rightMargin+" bottomMargin = "+result.bottomMargin);
        }
        return result;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        return false;
    }

    private void initSwitchNumberThreshold() {
        HtcListView lv = getListView();
        if (lv != null) {
            int width = lv.getWidth();
            // Integer division: a list 1080 px wide gives a threshold of 270.
            mSwitchNumberThreshold = width/4;
        }
    }

    private void setHwrMarginBottom(Context context) {
        if (context == null)
            return;
        SharedPreferences preferences = getSharedPreferences("com.htc.htcdialer_preferences", Context.MODE_PRIVATE);
        View taskBar = findViewById(R.id.task_bar);

        if (preferences != null && taskBar != null) {
            int curHwrMarginBottom = preferences.getInt("HwrMarginBottom", 0);
            // The margin is the task bar height plus the tab strip height if the activity has one,
            // e.g. 144 + 96 = 240.
            int HwrMarginBottom = taskBar.getHeight();
            if (getActivity() != null) {
                View carouselWidget = getActivity().findViewById(android.R.id.tabs);
                if (carouselWidget != null) {
                    HwrMarginBottom += carouselWidget.getHeight();
                    if (DEBUG) {
                        Log.d("HtcDialer", "carouselWidget height = " + String.valueOf(carouselWidget.getHeight()));
                    }
                }
            }
            if (DEBUG) {
                Log.d("HtcDialer", "taskBar height = " + String.valueOf(taskBar.getHeight()));
            }

            // Written only when the value changed, to avoid a preference write on every call.
            if (HwrMarginBottom != curHwrMarginBottom) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("HwrMarginBottom", HwrMarginBottom);
                    editor.apply();
                    if (DEBUG) {
                        Log.d("HtcDialer", "setHwrMarginBottom()...HwrMarginBottom = " + preferences.getInt("HwrMarginBottom", 0));
                    }
                }
            }
        }
    }

    private DialerQuickTips getQuickTips(String packageName) {
        // Built once and reused; the tips added below depend on the VoLTE state at first build.
        if (mQuickTips != null) {
            return mQuickTips;
        } else {
            mQuickTips = new DialerQuickTips(this, packageName);
            mQuickTips.addTips("com.htc.htcdialer.accumulator");
            if (VoLteUtils.supportVoLteVideo() && VoLteUtils.isAlwaysShowVideoCallButton(getBaseContext())) {
                mQuickTips.addTips("com.htc.htcdialer.vt_call");
            }
            mQuickTips.registOnUserQuickTipsListener(new DialerQuickTipsListener(this));
            return mQuickTips;
        }
    }

    private void dialerCreateMenu(Menu menu, MenuInflater inflater) {
        if (!isActuallyInCarMode() && menu != null) {
            Resources res = getBaseContext().getResources();
            MenuItem menuPeople = menu.add(0, 1001, 0, res.getString(R.string.nn_people));
            menuPeople.setVisible(FeatureUtil.isExtraLowMemoryProject());
            MenuItem menuCallHistory = menu.add(0, 1002, 0, res.getString(R.string.menu_call_history));
            menuCallHistory.setVisible(FeatureUtil.isExtraLowMemoryProject() || FeatureUtil.isChinaSense());

            String switchKeypadString = res.getString(R.string.hand_writing_input_method);
            if (isHandWritePadShow) {
                switchKeypadString = res.getString(R.string.number_input_method);
            }
            menu.add(0, 1012, 0, switchKeypadString);
            menu.add(0, 1005, 0, res.getString(R.string.htc_dialer_menu_speed_dial));

            menu.add(0, 1006, 8, res.getString(R.string.phone_settings));
            // The emergency-exit item is added for any CDMA signal; dialerPrepareMenu shows it
            // only while the receiver reports emergency mode.
            if (DialerUtils.isSupportCDMAPhone() || CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                menu.add(0, 1008, 0, res.getString(R.string.htc_exit_emergency));
            }
            menu.add(0, 1009, 0, res.getString(R.string.htc_title_black_list));
            menu.add(0, 1010, 0, res.getString(R.string.htc_ip_number_setting));

            menu.add(0, 1007, 11, res.getString(R.string.htc_dialer_menu_tips_help));

            if (HtcFeatureList.FEATURE_SEND_MESSAGE) {
                menu.add(0, 1055, 0, res.getString(R.string.htc_menu_send_message));
            }

            menu.add(0, 1013, 0, res.getString(R.string.htc_RecentCallPage_SendMsg));

            menu.add(0, 1014, 0, res.getString(R.string.large_dial_keypad));
            menu.add(0, 1015, 0, res.getString(R.string.standard_dial_keypad));

            if (FeatureUtil.isSupportBottomMenu()) {
                if (ENABLE_VOICE_SEARCH) {
                    menu.add(0, 1018, 7, res.getString(R.string.voice_search));
                }
            } else if(HWRUtils.shouldEnableHandWriting(getBaseContext().getResources())) {
                if (ENABLE_VOICE_SEARCH) {
                    menu.add(0, 1018, 7, res.getString(R.string.voice_search));
                }
            }
            // The VoWiFi support check queries a provider, so keep it off the UI thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    upateSupportVoWifiState();
                }
            }).start();
        }
    }

    public void upateSupportVoWifiState() {
        // The result is cached in a static field, so the provider is queried at most once per
        // process after a Yes or No is stored; only None triggers a query.
        if (mSupportVoWifi != SupportVoWifiState.None) {
            return;
        } else if (mContext == null) {
            Log.d("HtcDialer", "upateSupportVoWifiState:mContext is null.");
            return;
        }
        Uri HTC_BASE_URI = new Uri.Builder().authority("com.htc.vowifi").scheme(ContentResolver.SCHEME_CONTENT).build();
        String Carrier = null;
        Cursor c = null;
        try {
            // The VoWiFi provider may be missing or may throw; a failed query leaves the cursor
            // null, so the result falls through to No.
            c = mContext.getContentResolver().query(Uri.withAppendedPath(HTC_BASE_URI, "status/CARRIER_ID"), null, null, null, null);
        } catch (Exception exQuery) {
            exQuery.printStackTrace();
            Log.e("HtcDialer", "query carrier id failed");
        }
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                Carrier = c.getString(c.getColumnIndex("data"));
            }
            try {
                c.close();
            } catch (Exception exClose) {
                exClose.printStackTrace();
                Log.e("HtcDialer", "close fail: ");
            }
        }
        Log.e("HtcDialer", "isSupportVoWifi: " + Carrier);
        // Only a carrier id equal to "SPRINT", ignoring case, enables the Wi-Fi calling menu item;
        // a null, empty or any other id records No.
        if (Carrier != null && Carrier.equalsIgnoreCase("SPRINT")) {
            mSupportVoWifi = SupportVoWifiState.Yes;
        } else {
            mSupportVoWifi = SupportVoWifiState.No;
        }
    }

    private boolean isWiFiCallingOn() {
        // A missing provider, an empty cursor or an unparsable value all leave the state at -1,
        // which counts as off.
        return getWFCState() >= 500;
    }

    private void setWFCEnabled(boolean enable) {
        if (DEBUG) {
            Log.d("HtcDialer", "setWFCEnabled: " + enable);
        }
        String s = enable ? "enableVoWiFi" : "disableVoWiFi";
        Intent intent = new Intent("com.htc.intent.action.REQUEST_VOWIFI");
        intent.setPackage("com.htc.vowifi");
        intent.putExtra("command", s);
        mContext.startService(intent);
    }

    private int getWFCState() {
        // The query runs on the calling thread; dialerPrepareMenu calls this from a background
        // thread so the menu is not held up by the provider.
        Cursor c = mContext.getContentResolver().query(Uri.parse("content://com.htc.vowifi/status/WFC_STATE"), null, null, null, null);

        // Stays -1 when the cursor is null, empty, has a null data column, or holds text that
        // Integer.parseInt rejects.
        int state = -1;
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                String mString = c.getString(c.getColumnIndex("data"));
                if (mString != null) {
                    try {
                        state = Integer.parseInt(mString);
                    } catch (Exception e) {
                        Log.e("HtcDialer", "WFC state str" + mString);
                    }
                }
            }
            c.close();
        }
        Log.i("HtcDialer", "WFC state:" + state);
        return state;
    }

    private void dialerPrepareMenu(Menu menu) {
        if (!isActuallyInCarMode() && menu != null) {
            Resources res = getBaseContext().getResources();
            menu.setGroupVisible(1001, true);
            menu.setGroupVisible(1002, true);

            int pos = getSelectedItemPosition();
            IDialerListAdapter DialerListAdapter = (IDialerListAdapter) getListAdapter();
            SearchableObjectData item = null;
            if (pos >= 0 && DialerListAdapter != null) {
                item = (SearchableObjectData) DialerListAdapter.getItem(pos);
            }
            if (item != null && DialerListAdapter.getCount() > 0 && mDigitsMode == 2) {
                SearchableContactData contact = SearchableObjectUtils.getContact(item);

                String phoneNumber = DialerListAdapter.getNumber(item);
                boolean isSpecial = DialerUtils.isSpecialType(phoneNumber, SearchableObjectUtils.getNumberPersentation(item), getVoiceMailNumber());

                boolean isN11Number = false;
                if (HtcFeatureList.FEATURE_N11) {
                    isN11Number = HtcCdmaModifierWrapper.isN11Number(phoneNumber);
                }

                MenuItem itemViewContact = menu.findItem(1003);
                MenuItem itemAddToContact = menu.findItem(1003);
                if (itemAddToContact != null && itemViewContact != null) {
                    // A saved contact, an N11 number or a special number gets the view option; any
                    // other number gets add-to-contact.
                    if ((contact != null && contact.id > 0L) || isN11Number || isSpecial) {
                        itemViewContact.setVisible(true);
                        itemAddToContact.setVisible(false);
                    } else {
                        itemViewContact.setVisible(false);
                        itemAddToContact.setVisible(true);
                    }
                }
            }

            menu.setGroupVisible(1007, true);

            if (DialerUtils.isSupportCDMAPhone() || CdmaPhoneStateReceiver.SUPPORT_CDMA_PHONE || mPhoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                MenuItem cdmaExitEccMenuItem = menu.findItem(1008);
                if (mCdmaE911Receiver != null && mCdmaE911Receiver.isEmergencyMode() && null != cdmaExitEccMenuItem) {
                    cdmaExitEccMenuItem.setVisible(true);
                } else if (null != cdmaExitEccMenuItem) {
                    cdmaExitEccMenuItem.setVisible(false);
                }
            }

            MenuItem menuItem = menu.findItem(1010);
            if (menuItem != null) {
                menuItem.setVisible(HtcIpDialActivity.isEnabled());
            }

            boolean shouldEnableHandWriting = HWRUtils.shouldEnableHandWriting(getBaseContext().getResources());

            menuItem = menu.findItem(1012);
            if (menuItem != null) {
                menuItem.setVisible(shouldEnableHandWriting && FeatureUtil.isSupportBottomMenu());

                if (getSearchMode() == 2) {
                    menuItem.setTitle(res.getString(R.string.number_input_method));
                } else {
                    menuItem.setTitle(res.getString(R.string.hand_writing_input_method));
                }
            }

            if (HtcFeatureList.FEATURE_SEND_MESSAGE && mDigits != null) {
                Editable edit = mDigits.getText();
                boolean visible = false;
                if (edit != null && !TextUtils.isEmpty(edit.toString())) {
                    visible = true;
                }
                MenuItem sendMessageMenuItem = menu.findItem(1055);
                if (sendMessageMenuItem != null) {
                    sendMessageMenuItem.setVisible(visible);
                }
            }

            MenuItem help = menu.findItem(1007);
            if (help != null) {
                help.setVisible(isHelpAvailable(mContext));
            }

            // Only one of the large and standard keypad items is shown, and neither in landscape
            // or simple mode.
            if (DialerKeypad.isBigDialPad() && !DialerKeypad.isSimpleMode()) {
                menuItem = menu.findItem(1014);
                if (menuItem != null) {
                    menuItem.setVisible(false);
                }

                menuItem = menu.findItem(1015);
                if (menuItem != null) {
                    menuItem.setVisible(true);
                }
            } else if (ConfigUtils.isPortrait() && !DialerKeypad.isSimpleMode()) {
                menuItem = menu.findItem(1014);
                if (menuItem != null) {
                    menuItem.setVisible(true);
                }

                menuItem = menu.findItem(1015);
                if (menuItem != null) {
                    menuItem.setVisible(false);
                }
            } else {
                menuItem = menu.findItem(1014);
                if (menuItem != null) {
                    menuItem.setVisible(false);
                }

                menuItem = menu.findItem(1015);
                if (menuItem != null) {
                    menuItem.setVisible(false);
                }
            }

            MenuItem voiceSearch = menu.findItem(1018);
            if (voiceSearch != null) {
                if (FeatureUtil.isSupportBottomMenu() && ENABLE_VOICE_SEARCH) {
                    voiceSearch.setVisible(true);
                } else if (shouldEnableHandWriting && ENABLE_VOICE_SEARCH) {
                    voiceSearch.setVisible(true);
                } else {
                    voiceSearch.setVisible(false);
                }
            }

            String number = null;
            if (mDigits != null) {
                number = mDigits.getText().toString();
            }
            // Send-message for the typed number requires at least five digits.
            if (number != null && number.length() >= 5) {
                menuItem = menu.findItem(1013);
                if (menuItem != null) {
                    menuItem.setVisible(true);
                }
            } else {
                menuItem = menu.findItem(1013);
                if (menuItem != null) {
                    menuItem.setVisible(false);
                }
            }

            // The item is only added once the background check in dialerCreateMenu has stored Yes,
            // so it can be missing the first time the menu is prepared.
            if (mSupportVoWifi == SupportVoWifiState.Yes) {
                MenuItem wifiItem = menu.findItem(1056);
                if (wifiItem == null) {
                    Log.d("HtcDialer", "dialerPrepareMenu: add wifi calling item.");
                    // The item starts hidden with an empty title and is only shown after the WFC
                    // state has been read, so the user never sees a blank entry.
                    menu.add(0, 1056, 10, "").setVisible(false);
                    wifiItem = menu.findItem(1056);
                }
                final MenuItem finalItem = wifiItem;
                // Read the WFC state in the background, then update the item title on the UI thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Stored in a field so the UI-thread runnable sees the value read by this
                        // thread.
                        mIsWifiCallingOn = isWiFiCallingOn();
                        Activity activity = getActivity();
                        // The fragment may be detached or the activity finished by the time the
                        // query returns; then the update is dropped.
                        if (activity != null && !activity.isDestroyed()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalItem != null) {
                                        finalItem.setTitle(mIsWifiCallingOn ? res.getString(R.string.disable_WiFi_Calling)
                                                : res.getString(R.string.enable_WiFi_Calling));
                                        finalItem.setVisible(true);
                                    } else {
                                        Log.e("HtcDialer", "dialerPrepareMenu: finalItem is null.");
                                    }
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }

    private void registerBarTapReceiver(){
        // Guarded by the null check so repeated calls do not register twice; only senders holding
        // the platform permission can deliver the tap event.
        if(mBarTapReceiver == null){
            mBarTapReceiver = new BarTapReceiver();
            IntentFilter intent = new IntentFilter();
            intent.addAction("com.htc.intent.action.STATUS_BAR_TAP_EVENT");
            getActivity().registerReceiver(mBarTapReceiver, intent, "com.htc.permission.APP_PLATFORM", null);
            if (DEBUG) {
                Log.d("HtcDialer", "register BarTap receiver");
            }
        }
    }

    private void unresiterBarTapReceiver(){
        if (mBarTapReceiver != null) {
            getActivity().unregisterReceiver(mBarTapReceiver);
            if (DEBUG) {
                Log.d("HtcDialer", "unregister BarTap receiver");
            }
            // Cleared so a later registerBarTapReceiver registers a fresh receiver and a second
            // unregister call is a no-op.
            mBarTapReceiver = null;
        }
    }
}
