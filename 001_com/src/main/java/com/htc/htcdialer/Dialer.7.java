package com.htc.htcdialer;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;
import com.htc.contactslib.provider.SpeedDial;
import com.htc.contactslib.util.IMethodInvokeListener;
import com.htc.htcdialer.app.EventDispatcher;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.customization.DialerWrapCustomizationReader;
import com.htc.htcdialer.util.ConfigUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.FeatureUtil;
import com.htc.htcdialer.util.PhotoUtils;
import com.htc.htcdialer.util.PopupMenuUtils;
import com.htc.htcdialer.util.ResourceUtils;
import com.htc.htcdialer.util.TipsToPrism;
import com.htc.htcdialer.widget.AccumulatorText;
import com.htc.htcdialer.widget.DialerKeypad;
import com.htc.htcdialer.widget.DialerQuickTips;
import com.htc.htcdialer.widget.OnItemScrollListener;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import java.util.ArrayList;

public class Dialer extends BaseSmartSearchList implements View.OnClickListener,
           View.OnLongClickListener, View.OnTouchListener,View.OnKeyListener, TextWatcher, EventDispatcher.Listener, IMethodInvokeListener, PopupMenuUtils.PopUpMenuMethod, DialerService.wfcStateListener {
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;
    public static final boolean SUPPORT_HIDE_CONTACTS = DialerWrapCustomizationReader.readBoolean(DialerWrapCustomizationManager.getDialerReader(), "supportHideContactsPhoto", false);

    private int mSpeedDialPos = 0; // Save the original speeddial position
    public static int mPreferredSlot = DualModeUtil.SLOT_TYPE_CARD_1;

    private boolean mIsWifiCallingOn;

    private DialerQuickTips mQuickTips;

    private ViewGroup mDialpad;
    private AccumulatorText mDigits;  //Digits for display panel


    private PopupMenuUtils mPopupMenus = null;

    @Override
    public void handleSearchComplete(SearchListAdapter adapter, int totalCountWithoutTitle) {
        View rootView = findViewById(R.id.dialer);
        Drawable toSetBackground = null;
        if(!isActuallyInCarMode() && !FeatureUtil.isChinaSense() &&
            !DialerKeypad.isBigDialPad() && mContactDetailAdapter != null &&
            mContactDetailAdapter.hasData() && !showSaveToPeopleItem() && mDialpad.getVisibility() == View.VISIBLE) {
            // The detail list's background is applied when the list has just become visible, or
            // when the root still shows drawable 26, so that state is replaced by 27 or 28
            // depending on dark mode.
            if((DialerUtils.setVisibilityOnce(mContactDetailList, View.VISIBLE) && !isActuallyInCarMode()) || (rootView != null && rootView.getBackground() == PhotoUtils.getUtility().getDrawable(26))) {
                toSetBackground = PhotoUtils.getUtility().getDrawable(ResourceUtils.isDarkMode()?27:28);
            }
        } else {
            DialerUtils.setVisibilityOnce(mContactDetailList, View.GONE);
        }

        // The search list is hidden when the search has no rows or mDigitsMode is 0, and also
        // whenever the contact detail list is showing, so the two lists never show together.
        if((!isActuallyInCarMode() && !DialerKeypad.isBigDialPad() && !FeatureUtil.isChinaSense() && (adapter.getCount() == 0 || mDigitsMode == 0)) || ( mContactDetailList != null && mContactDetailList.getVisibility() == View.VISIBLE)) {
            DialerUtils.setVisibilityOnce(getListView(), View.GONE);
        } else if(DialerUtils.setVisibilityOnce(getListView(), View.VISIBLE) && !isActuallyInCarMode()) {
            toSetBackground = PhotoUtils.getUtility().getDrawable(ResourceUtils.isDarkMode() ? 27 : 28);
        }

        // With neither list visible, the root still gets the plain 27/28 background outside car
        // mode.
        if(!isActuallyInCarMode() && mContactDetailList.getVisibility() != View.VISIBLE && getListView().getVisibility() != View.VISIBLE) {
            toSetBackground = PhotoUtils.getUtility().getDrawable(ResourceUtils.isDarkMode()?27:28);
        }

        // Only calls setBackground when the drawable differs, which relies on getDrawable
        // returning the same instance for the same index.
        if(toSetBackground != null && rootView != null && rootView.getBackground() != toSetBackground) {
            rootView.setBackground(toSetBackground);
        }

        // In these modes the choices above are overridden: the search list is forced visible and
        // the detail list hidden.
        if(SUPPORT_HIDE_CONTACTS || inMultiWindowOrScreenZoom(getActivity())) {
            DialerUtils.setVisibilityOnce(getListView(), View.VISIBLE);
            DialerUtils.setVisibilityOnce(mContactDetailList, View.GONE);
        }

        updateMoreButton(totalCountWithoutTitle);
        updateBarText(false);
        if (DEBUG && adapter != null)
            Log.d("HtcDialer", "adpater size" + adapter.getCount());
        // Search mode 5 needs the digits text resized after results change.
        if (getSearchMode() == 5) {
            mDigits.recursiveAdjustTextSize(mDigits.getText());
        }
        resetContactDetailAnimationPosition();
    }

    /**
     * True when the Activity is in multi-window mode or the current densityDpi differs from the
     * device's stable density (display size zoom). Any non-Activity or null context gives false.
     */
    public static boolean inMultiWindowOrScreenZoom(Context context) {
        boolean res = false;
        if (context != null && context instanceof Activity) {
            boolean isInMultiMode = ((Activity) context).isInMultiWindowMode();
            int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
            boolean isScreenZoom = densityDpi != DisplayMetrics.DENSITY_DEVICE_STABLE;
            boolean inMMAndSZ = isInMultiMode || isScreenZoom;
            Log.d("HtcDialer", "inMMAndSZ = " + inMMAndSZ);
            res = inMMAndSZ ? true : false;
        }
        return res;
    }

    /**
     * An empty or null adapter leaves the list INVISIBLE rather than GONE, so it still takes
     * layout space.
     */
    private void updateListViewVisibilityAfterSearchComplete(SearchListAdapter adapter) {
        if(adapter != null && adapter.getCount() > 0) {
            getListView().setVisibility(View.VISIBLE);
        } else {
            getListView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Left and right scroll gestures both just move the selection to the scrolled item.
     */
    private void setupOnItemScrollListener() {
        OnItemScrollListener onItemScrollListener = new OnItemScrollListener() {
            @Override
            public void onScrollLeft(int position) {
                updateUserSelectionByPosition(position);
            }

            @Override
            public void onScrollRight(int position) {
                updateUserSelectionByPosition(position);
            }
        };

        setOnItemScrollListener(onItemScrollListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Request 111 forwards the returned intent as an edit (result 2) or insert-or-edit (result
        // 3) with the typed digits as "number"; other result codes do nothing. data is not
        // null-checked here.
        if(111 == requestCode) {
            String inputNumber = mDigits.getText().toString();
            if(2 == resultCode) {
                data.setAction("android.intent.action.EDIT");
                data.putExtra("number", inputNumber);
                DialerUtils.safeStartActivity(this, data);
            } else if(3 == resultCode) {
                data.setAction("android.intent.action.INSERT_OR_EDIT");
                data.putExtra("number", inputNumber);
                DialerUtils.safeStartActivity(this, data);
            }
        } else if(112 == requestCode) {
            // Voice search result: the matches are offered in a dialog, and picking one switches
            // to search mode 3 and puts the text in the digits field.
            if(data == null) {
                return;
            }
            final ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            HtcAlertDialog dialog = new HtcAlertDialog.Builder(getActivity())
                    .setAdapter(new ArrayAdapter<String>(packageContext, R.layout.specific_htc_list_item_1text, matches), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mDigits != null) {
                                setSearchMode(3);
                                mDigits.setText(matches.get(which));
                            }
                        }
                    })
                    .setIsAutoMotive(isActuallyInCarMode())
                    .create();
            dialog.setTitle(getDialerResources().getString(R.string.voice_search));
            dialog.show();
        } else if (FeatureUtil.isSupportOneKeyMultiCall() && 114 == requestCode) {
            if (Activity.RESULT_OK != resultCode || data == null) {
                return;
            }
            ArrayList<Parcelable> numberList = data.getParcelableArrayListExtra("selected_phone_number_array");

            if (numberList != null) {
                int i = numberList.size();
                if (DEBUG) {
                    Log.d("HtcDialer", "count = " + i);
                }
            }
            // Multi-call is placed only with a non-empty list.
            if(numberList != null && numberList.size() > 0) {
                placeMultiCalls(numberList);
            }
        } else if (Activity.RESULT_OK == resultCode && 113 == requestCode) {
            if(data != null) {
                data.setAction("com.htc.contacts.action.EDIT_SPEED_DIAL");
                data.putExtra("speeddial_pos", mSpeedDialPos);
                DialerUtils.safeStartActivity(this, data);
            }
            onDestroyView();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (DEBUG)
            Log.d("HtcDialer", "onCreateOptionsMenu()...");
        dialerCreateMenu(menu,inflater);
        // The popup menu exists only outside car mode with bottom-menu support, so mPopupMenus may
        // stay null.
        if(!isActuallyInCarMode() && FeatureUtil.isSupportBottomMenu()) {
            mPopupMenus = new PopupMenuUtils(getActivity(), this, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (DEBUG)
            Log.d("HtcDialer", "onPrepareOptionsMenu()...");
        dialerPrepareMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean res = true;
        switch (id) {
        case 1001:
            Log.i("ANALYTIC_htcDialer", "[Dailer]View contact list");
            viewContactList();
            break;
        case 1002:
            Log.i("ANALYTIC_htcDialer", "[Dailer]View call history");
            viewCallHistoy();
            break;
        case 1003:
            Log.i("ANALYTIC_htcDialer", "[Dailer]View contact");
            int position = getSelectedItemPosition();
            viewContactCard(position);
            break;
        case 1004:
            Log.i("ANALYTIC_htcDialer", "[Dailer]Add to contact");
            try {
                String num = mDigits.getText().toString();
                addToContact(num);
            } catch (Exception e) {
                Log.e("HtcDialer", e.toString());
            }
            break;
        case 1005:
            Log.i("ANALYTIC_htcDialer", "[Dailer]Speed dial");
            Intent intentSpeedDial = new Intent(Intent.ACTION_VIEW);
            intentSpeedDial.setData(SpeedDial.CONTENT_URI);
            DialerUtils.safeStartActivity(Dialer.this, intentSpeedDial);
            break;
        case 1006:
            startCallSettingActivity();
            break;
        case 1007:
            Log.i("ANALYTIC_htcDialer", "[Dailer]Smart search hit");
            launchShowMe(getActivity(), getDialerString(R.string.quick_tips));
            break;
        case 1008:
            Log.i("ANALYTIC_htcDialer", "[Dailer]CDMA exit emergency");
            Intent intent3 = new Intent("com.android.phone.action.ACTION_SHOW_ECM_EXIT_DIALOG");
            DialerUtils.safeStartActivity(this, intent3);
            break;
        case 1009:
            Log.i("ANALYTIC_htcDialer", "[Dailer]Go to blacklist");
            try {
                Intent b = new Intent("com.htc.contacts.VIEW_BLACK_LIST");
                DialerUtils.safeStartActivity(this, b);
            } catch (Exception e) {
                Log.v("HtcDialer", "fail to go to black list!");
            }
            break;
        case 1010:
            Log.i("ANALYTIC_htcDialer", "[Dailer]IP dial");
            startIpDialActivity();
            break;
        case 1011:
            Log.i("ANALYTIC_htcDialer", "[Dailer]Assisted dialing");
            Intent intent = new Intent();
            intent.setClassName("com.android.phone", "com.android.phone.nbpcd.AssistedDialingSetting");
            DialerUtils.safeStartActivity(this, intent);
            break;

        // Toggles between search modes 1 and 2, flipping the dialpad either way.
        case 1012: {
            if(getSearchMode() == 2) {
                setSearchMode(1);
                toggleDialpad();
            } else {
                setSearchMode(2);
                toggleDialpad();
            }
            break;
        }

        case 1013: {
            String numStr = mDigits.getText().toString();
            // SMS is sent only when digits have been typed; an empty field is ignored without
            // feedback.
            if(!TextUtils.isEmpty(numStr)) {
                Intent intentMessage = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", numStr, null));
                DialerUtils.safeStartActivity(this, intentMessage);
            }
            break;
        }
        case 1014:
            // The big keypad is turned on only in portrait, but the event is passed to super in
            // either orientation.
            if (ConfigUtils.isPortrait()) {
                TipsToPrism.handleSendTipsIntent(1, 0, getBaseContext());
                doBigKeypadEvent(true);
            }
            res = super.onOptionsItemSelected(item);
            break;
        case 1015:
            doBigKeypadEvent(false);
            if (mQuickTips != null)
                mQuickTips.show();
            res = super.onOptionsItemSelected(item);
            break;
        case 1017:
            Intent intentFeedback = new Intent("com.htc.userfeedback.intent.action.send");
            Bundle bundle = new Bundle();
            bundle.putString("pkgName", getActivity().getPackageName());
            bundle.putString("appName", "Phone");
            intentFeedback.putExtras(bundle);

            DialerUtils.safeStartActivity(this, intentFeedback);
            res = super.onOptionsItemSelected(item);
            break;
        case 1018:
            startVoiceDialing();
            res = super.onOptionsItemSelected(item);
            break;
        case 1055: {
            String numStr = mDigits.getText().toString();
            if (!TextUtils.isEmpty(numStr)) {
                Intent intentMessage = new Intent(
                        Intent.ACTION_SENDTO,
                        Uri.fromParts("smsto", numStr, null));
                DialerUtils.safeStartActivity(this, intentMessage);
            }
            break;
        }
        case 1054:
            String baseStr = mDigits.getText().toString();
            if (!TextUtils.isEmpty(baseStr)) {
            String phoneNumber ;
            // Rewrites the typed number into a "**133*<number>#" string, always carrying the 86
            // prefix once. "+8613800" keeps "8613800"; "86123" is used as is; "0101234" drops the
            // leading 0 to give "86101234"; anything else gets "86" prepended.
            if (baseStr.startsWith("+86")){
                phoneNumber = "**133*" + baseStr.substring(1) + "#";
            } else if (baseStr.startsWith("86")) {
                phoneNumber = "**133*" + baseStr + "#";
            } else if (baseStr.startsWith("0")){
                phoneNumber = "**133*" + "86" + baseStr.substring(1) + "#";
            } else {
                phoneNumber = "**133*" + "86" + baseStr + "#";
            }
            // On dual-mode projects the slot is chosen and persisted before the call is placed, so
            // placeCall runs with the updated preferred-slot preference. Both branches of the CT
            // dual-card check pick card 2, so only isSlot1C2G() leads to card 1.
            if (DualModeUtil.isDDProject()) {
                SharedPreferences sp = mContext.getSharedPreferences("com.htc.htcdialer_preferences", Activity.MODE_PRIVATE);
                if (DialerUtils.isSlot1C2G()) {
                    mPreferredSlot = DualModeUtil.SLOT_TYPE_CARD_1;
                } else {
                    if (sp.getBoolean("isCTDualCard",false)) {
                        mPreferredSlot = DualModeUtil.SLOT_TYPE_CARD_2;
                    } else {
                        mPreferredSlot = DualModeUtil.SLOT_TYPE_CARD_2;
                    }
                }
                DualModeUtil.updatePreferredSlotPref(getBaseContext(), mPreferredSlot);
                placeCall(phoneNumber);
             } else {
                 placeCall(phoneNumber);
             }
            } else {
                // No digits typed for the 133 callback: a toast is shown instead of placing a
                // call.
                Toast.makeText(packageContext, R.string.htc_toast_133_call_back_number_no_input, Toast.LENGTH_SHORT).show();
            }
            break;
        case 1056:
            // mIsWifiCallingOn still holds the old state here, so "disabling" shows when it was on
            // before the toggle.
            setWFCEnabled(!mIsWifiCallingOn);
            int stringId = mIsWifiCallingOn ? R.string.disabling_WiFi_Calling : R.string.enabling_WiFi_Calling;
            Toast.makeText(packageContext, stringId, Toast.LENGTH_LONG).show();
            res = super.onOptionsItemSelected(item);
            break;
        // Resets to search mode 1 and toggles the dialpad before letting super handle the item.
        case 65536:
            setSearchMode(1);
            toggleDialpad();
            res = super.onOptionsItemSelected(item);
            break;
        default:
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }
}
