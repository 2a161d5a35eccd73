/*
 * Shows a dialog that lets the user choose how a number is dialled while roaming: add the chosen
 * country's calling code, dial it as typed, or, where enabled, wrap it in the call-home prefix.
 * The constructor reads the number and phone type from the bundle. init then inflates the layout,
 * initItems builds the rows, and restore loads the saved country and choice from system settings.
 * A null bundle means settings mode with OK and Cancel buttons; a non-null bundle means call mode,
 * where the positive button saves and then places the call with the number rewritten to match the
 * choice. A second expandable-list layout, run by SurfingExpandableListAdapter, keeps group and
 * child radio state in arrays and copies it onto the visible rows.
 */
package com.htc.htcdialer.dialog;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HeterogeneousExpandableList;
import android.widget.TextView;

import com.htc.htcdialer.HtcCountryCodePicker;
import com.htc.htcdialer.HtcFeatureList;
import com.htc.htcdialer.R;
import com.htc.htcdialer.assist.CountryTable;
import com.htc.htcdialer.customization.DialerWrapCustomizationManager;
import com.htc.htcdialer.customization.DialerWrapCustomizationReader;
import com.htc.htcdialer.util.AndroidUndocumentedAPIs;
import com.htc.htcdialer.util.DialUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.KeypadUtils;
import com.htc.htcdialer.util.SettingsUtils;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcIndicatorButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemLabeledLayout;
import com.htc.lib1.cc.widget.HtcRadioButton;
import com.htc.telephony.WrapTelephonyManager;

import java.util.HashMap;

/**
 * Registers itself as the cancel listener, the button listener and the row click listener, so
 * every dialog and row click lands in the onCancel and onClick overloads below.
 */
public class HomeDialingDialog extends HtcAlertDialog implements
        DialogInterface.OnCancelListener, DialogInterface.OnClickListener, View.OnClickListener
{

    private static final String TAG = "HomeDialingDialog";

    /**
     * Gates the verbose radio-state logging in the adapter.
     */
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    /**
     * System setting key that is true when the last saved choice was to add the country code;
     * restore reads it with a default of true.
     */
    public static final String HOME_DIALING_PREFIX_CC = "home_dialing_prefix_cc";

    public static final String HOME_DIALING_ROAMING_STATE = "home_dialing_roaming_state";

    public static final String HOME_DIALING_ROAMING_STATE_EXT = "home_dialing_roaming_state_ext";

    /**
     * One-shot flag read by getCheckedState: when set, the reminder box shows checked once and the
     * flag is written back as false.
     */
    public static final String HOME_DIALING_SHOULD_CHECK = "home_dialing_should_check";

    /**
     * System setting key that is true when call home was the saved choice; save writes false
     * whenever call home is unavailable.
     */
    public static final String HOME_DIALING_CALL_HOME = "home_dialing_call_home";

    /**
     * Number shown in the row previews when the bundle carries no number, so settings mode still
     * shows how a number would be rewritten.
     */
    private static final String SAMPLE_PHONE_NUMBER = "0289124138";

    private static final boolean SECURITY_DEBUG = false;

    /**
     * Customization flag with a default of false; it is the first of the conditions in
     * isCallHomeFunctionEnabled.
     */
    private static boolean SUPPORT_CALL_HOME = DialerWrapCustomizationReader.readBoolean(
            DialerWrapCustomizationManager.getDialerReader(), "supportCallHome", false);

    /**
     * Dropdown label pattern: name "Name" and cc "12" give "Name (+12)".
     */
    private static final String COUNTRY_LABEL_FORMATE = "%s (+%s)";

    private static final String COUNTRY_LABEL_ESURFING_FORMATE = "%s +%s";

    /**
     * Bundle key for the number to dial; it also feeds every row preview.
     */
    private static final String KEY_NUMBER = "number";

    /**
     * Bundle key for a parcelable Intent; its "phone_type" extra selects the slot, and callOut
     * reuses it as the call intent.
     */
    private static final String KEY_INTENT = "intent";

    /**
     * True while the country picker activity is showing; it is set when the dialog dismisses
     * itself for the picker and cleared when a result arrives.
     */
    private boolean mIsShowCodePicker = false;

    /**
     * Null in settings mode and non-null in call mode; this choice decides the buttons, the tone,
     * the tips view and whether a call is placed.
     */
    private Bundle mBundle;

    private TextView mDropdown;

    private TextView mCountryLabel;

    /**
     * Set to null by initItems when call home is disabled, so mChoice can only equal it when the
     * row exists.
     */
    private CheckedTextView mCallHome;

    private CheckedTextView mAgree;

    private CheckedTextView mDisagree;

    /**
     * The currently selected row: mCallHome, mAgree or mDisagree. restore sets it, a row click
     * replaces it, and save and callOut compare against it by reference.
     */
    private CheckedTextView mChoice;

    private HtcCheckBox mCheckBox;

    /**
     * Current country row from CountryTable; the code reads its "name", "cc", "tc" and "code"
     * entries. It is null when neither the saved settings nor the SIM give a match.
     */
    public HashMap<String, String> mCountry;

    private CountryTable mTable;

    private String mNumber;

    private boolean mInitCountry = true;

    /**
     * One-shot flags so that only the first created group-0 header and the first created child-0
     * row get the initial check in getGenericView.
     */
    private boolean mInitGroupRadio = true;

    private boolean mInitChildRadio = true;

    /**
     * Settings key that holds the country's "code" value; getSavedCountry matches it against the
     * "code" column.
     */
    private String HOME_DIALING_COUNTRY_NAME = "home_dialing_country_name";

    KeypadUtils mKeypadUtils;

    /**
     * Slot selector taken from the intent's "phone_type" extra, 0 when absent; it is passed to the
     * operator lookups and compared with SLOT_TYPE_CARD_2.
     */
    private int mPhoneType;

    private static final int MSG_PLAY_TONE = 1;

    private static final int MSG_STOP_TONE = 2;

    /**
     * Plays a short keypad tone when the dialog is created in call mode: onCreate posts
     * MSG_PLAY_TONE at once and MSG_STOP_TONE 100 ms later, and the stop also releases the tone
     * generator. In settings mode mKeypadUtils stays null, so both messages do nothing.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
            case MSG_PLAY_TONE: {
                if (mKeypadUtils != null) {
                    mKeypadUtils.playTone(24);
                }
                break;
            }
            case MSG_STOP_TONE: {
                if (mKeypadUtils != null) {
                    mKeypadUtils.stopTone();
                    mKeypadUtils.releaseToneGenerator();
                }
                break;
            }
            }
        }
    };

    private ExpandableListView mSurfingListView;

    private SurfingExpandableListAdapter mSurfingAdapter;

    /**
     * True only when the customization flag and the card check both pass and the network operator
     * does not start with an excluded MCC. A null operator counts as not excluded, and an operator
     * such as "46601" is excluded. Callers (initItems, restore, save, callOut, getChildrenCount)
     * each call it again rather than caching the result.
     */
    private boolean isCallHomeFunctionEnabled()
    {
        boolean isCallHomeEnabld = false;
        ContentResolver cr = getContext().getContentResolver();
        if (cr != null) {
            int phoneType = mPhoneType;
            boolean isCTDualCardValue = DialerUtils.isSlot1C2G();
            // For the second slot the card check comes from the "isCTDualCard" system setting
            // instead of DialerUtils.isSlot1C2G.
            if (phoneType == DualModeUtil.SLOT_TYPE_CARD_2) {  //slot2
                isCTDualCardValue = SettingsUtils.System.getBoolean(cr, "isCTDualCard", false);
            }

            if (SUPPORT_CALL_HOME && isCTDualCardValue) {
                String operatorNumeric = WrapTelephonyManager.getNetworkOperator(phoneType);
                // Call home is not offered on networks with MCC 466, 455 or 454
                boolean isExcludedNetwork = operatorNumeric != null
                        && (operatorNumeric.startsWith("466")
                        || operatorNumeric.startsWith("455") || operatorNumeric
                                .startsWith("454"));
                isCallHomeEnabld = !isExcludedNetwork;
            }
        }

        return isCallHomeEnabld;
    }

    /**
     * Customization flag that makes the reminder box start unchecked in call mode.
     */
    private static final boolean SUPPORT_HOME_DIALING_DEFAULT_UNCKECKED = DialerWrapCustomizationReader
            .readBoolean(
                    DialerWrapCustomizationManager
                            .getDialerReader(),
                    "supportHomeDialingDefaultUnchecked", false);

    /**
     * Returns false without reading settings when the unchecked-default flag is set and the dialog
     * is in call mode. Otherwise it returns "home_dialing_pref", which save writes from the
     * checkbox. When that is false but HOME_DIALING_SHOULD_CHECK is set, it returns true and
     * clears the flag, so later openings fall back to the stored preference.
     */
    private boolean getCheckedState()
    {
        boolean checked = false;
        if (SUPPORT_HOME_DIALING_DEFAULT_UNCKECKED && mBundle != null) {
            checked = false;
        }  else {
            ContentResolver cr = getContext().getContentResolver();
            checked = SettingsUtils.System.getBoolean(cr,
                    "home_dialing_pref", false);
            Log.d(TAG, "getCheckedState() checked=" + checked);
            if (!checked) {
                boolean shouldCheck = false;
                shouldCheck = SettingsUtils.System.getBoolean(cr, HOME_DIALING_SHOULD_CHECK, false);
                if (shouldCheck) {
                    checked = true;
                    SettingsUtils.System.putBoolean(cr, HOME_DIALING_SHOULD_CHECK, false);
                }
            }
        }

        return checked;
    }

    /**
     * Takes the first three characters of the slot's SIM operator as the MCC and the rest as the
     * MNC, then looks the MCC up in the table. Under cid "GLOBA001" an operator "22201" gives mcc
     * "222" and mnc "01", which is remapped to "302". A customized default country replaces the
     * MCC, but only once the SIM operator has at least three characters. The method returns null
     * for a short or empty operator or when the table has no match.
     */
    private HashMap<String, String> getDefaultCountry(int slot)
    {
        HashMap<String, String> country = null;

        final String operator = DualModeUtil.getSimOperator(slot);

        if (!TextUtils.isEmpty(operator) && operator.length() >= 3) {
            String mcc = operator.substring(0, 3);
            final String mnc = operator.substring(3);

            String cid = AndroidUndocumentedAPIs.SystemPropertyUtil
                    .invokeGet("ro.cid");
            // A missing property is replaced with a fixed value so the equals call below has a
            // non-null receiver.
            if (cid == null) {
                cid = "11111111";
            }
            if (cid.equals("GLOBA001")) {
                if (TextUtils.equals(mcc, "222") && (TextUtils.equals(mnc, "1")
                        || TextUtils.equals(mnc, "01")
                        || TextUtils.equals(mnc, "88"))) {
                    mcc = "302";
                }
            }
            if (!TextUtils.isEmpty(HtcFeatureList.CUSTOMIZED_DEFAULT_COUNTRY)) {
                mcc = HtcFeatureList.CUSTOMIZED_DEFAULT_COUNTRY;
            }

            country = mTable.queryCountry("mcc", mcc);
            if (country == null) {
                Log.w(TAG, "getDefaultCountry() country = null");
            }
        }

        return country;
    }

    /**
     * Rebuilds the saved country from two settings. When both the cc and the code are stored, it
     * matches on both, which narrows the result when several table rows share one cc. With only a
     * cc it matches on cc alone. With neither it returns null, and restore then falls back to
     * getDefaultCountry.
     */
    private HashMap<String, String> getSavedCountry()
    {
        final ContentResolver resolver = getContext().getContentResolver();
        HashMap<String, String> operatorCountry = null;

        final String operatorCc = Settings.System.getString(resolver,
                "home_dialing_country_code");
        final String countryName = Settings.System.getString(resolver,
                HOME_DIALING_COUNTRY_NAME);

        if (!TextUtils.isEmpty(countryName) && !TextUtils.isEmpty(operatorCc)) {
            operatorCountry = mTable.queryCountry(
                    "code",
                    countryName,
                    "cc",
                    operatorCc);
        } else if (!TextUtils.isEmpty(operatorCc)) {
            operatorCountry = mTable.queryCountry(
                    "cc",
                    operatorCc);
        }

        if (operatorCountry == null) {
            Log.w(TAG, "getSavedCountry() operatorCountry = null"
                    + ", cc = " + operatorCc + ", code = " + countryName);
        }

        return operatorCountry;
    }
    private static final boolean SUPPORT_ESURFING = false;
    /**
     * Country derived from the SIM; the expandable list uses it for its group-0 label and for
     * appendRoamingCallPrefix.
     */
    private HashMap<String, String> mMyCountry; //define for ESURF use.
    private ViewGroup mHomeDialingLayout;
    private ViewGroup mSurfingDialingLayout;
    /**
     * The tone plays only in call mode, because KeypadUtils is created only when a bundle was
     * given.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mBundle != null) {
            mKeypadUtils = new KeypadUtils();
            mKeypadUtils.setToneEnabled(true);
            mKeypadUtils.update(getContext().getContentResolver());
            mHandler.sendEmptyMessageDelayed(MSG_PLAY_TONE, 0);
            mHandler.sendEmptyMessageDelayed(MSG_STOP_TONE, 100);
        }
    }
    /**
     * The bundle's KEY_INTENT entry is cast to Intent, and the fields are filled before init runs,
     * because init and restore read mNumber, mPhoneType and mBundle.
     */
    public HomeDialingDialog(Context context, Bundle bundle)
    {
        super(context);
        mBundle = bundle;
        mNumber = (mBundle != null && mBundle.containsKey(KEY_NUMBER)) ? mBundle
                .getString(KEY_NUMBER) : SAMPLE_PHONE_NUMBER;
        mPhoneType = (mBundle != null && mBundle.containsKey(KEY_INTENT)) ? ((Intent) bundle
                .getParcelable(KEY_INTENT)).getIntExtra("phone_type", 0)
                : 0;
        init();
    }

    /**
     * Order matters: mTable must exist before restore looks countries up, and initItems must
     * create the rows and mDropdown before restore checks a radio and sets the label. Call mode
     * gets a single Call button; settings mode gets OK and Cancel. The tips view is shown only
     * when the bundle carries a number.
     */
    private void init()
    {
        final Resources res = getContext().getResources();
        mTable = new CountryTable(res);
        View view = getLayoutInflater().inflate(
                R.layout.main_home_dialing_dlg, null);
        setView(view, 0, 0, 0, 0);
        mHomeDialingLayout = (ViewGroup)view.findViewById(R.id.home_dialing_layout);
        mSurfingDialingLayout = (ViewGroup)view.findViewById(R.id.esurfing_dialing_layout);
        setTitle(R.string.home_dialing_title);
        if (mHomeDialingLayout!=null && mSurfingDialingLayout!=null) {
            mHomeDialingLayout.setVisibility(View.VISIBLE);
            mSurfingDialingLayout.setVisibility(View.GONE);
        }
        setOnCancelListener(this);

        if (mBundle != null) {
            setButton(DialogInterface.BUTTON_POSITIVE,
                    res.getText(R.string.menu_call), this);
        } else {
            setButton(DialogInterface.BUTTON_POSITIVE,
                    res.getText(R.string.okButtonText), this);

            setButton(DialogInterface.BUTTON_NEGATIVE,
                    res.getText(R.string.cancelButtonText), this);
        }

        initItems(view);

        if (mBundle != null && mBundle.containsKey(KEY_NUMBER) && view != null)
        {
            View tips = view.findViewById(R.id.tips);
            if (tips != null) {
                tips.setVisibility(View.VISIBLE);
            }
        }

        restore();
    }

    /**
     * Wraps one inflated row, finds its two-line text and radio button, and stores itself as the
     * view tag so onClick(View) can map a clicked row back to its wrapper.
     */
    class CheckedTextView
    {
        private TextView txt1;

        private TextView txt2;

        private View view;

        private HtcListItem2LineText text2Line;

        private HtcRadioButton cb;

        public CheckedTextView(View v)
        {
            view = v;
            text2Line = (HtcListItem2LineText) view
                    .findViewById(R.id.text_2_line);
            cb = (HtcRadioButton) view.findViewById(R.id.rdo_1x1);
            view.setTag(this);
        }
    }

    /**
     * Sets the row's primary text and sends row clicks to this dialog's onClick(View).
     */
    private void initCheckedTextView(CheckedTextView ctv, int primaryColor,
            int textResId)
    {
        ctv.text2Line.setPrimaryText(textResId);
        ctv.view.setOnClickListener(this);
    }

    /**
     * Builds the option rows. Each secondary line previews the rewritten number: call home shows
     * appendCallHomePrefix(mNumber) and "no" shows mNumber unchanged. The "yes" preview is filled
     * later by onCountrySelected, because it depends on mCountry. When call home is disabled its
     * row and divider are hidden and mCallHome is set to null.
     */
    private void initItems(View view)
    {
        log("initItems() ... ");

        final Resources res = getContext().getResources();
        final int primaryTextColor = res
                .getColor(R.color.primary_text_color);
        mSurfingListView = (ExpandableListView) view.findViewById(R.id.esurfing_list);
        mSurfingAdapter = new SurfingExpandableListAdapter(getContext());
        mCallHome = new CheckedTextView(view.findViewById(R.id.item_call_home));
        final View callhomeDivider = view.findViewById(R.id.item_call_home_divider);

        // Decides once, at build time, whether the call-home row exists; restore, save and callOut
        // ask again later.
        if (isCallHomeFunctionEnabled()) {
            initCheckedTextView(mCallHome, primaryTextColor,
                    R.string.home_dialing_call_home);
            mCallHome.text2Line.setSecondaryText(appendCallHomePrefix(mNumber));

            if (callhomeDivider != null) {
                callhomeDivider.setVisibility(View.VISIBLE);
            }

        } else {
            mCallHome.view.setVisibility(View.GONE);
            if (callhomeDivider != null) {
                callhomeDivider.setVisibility(View.GONE);
            }
            mCallHome = null;
        }

        mAgree = new CheckedTextView(view.findViewById(R.id.item_yes));
        initCheckedTextView(mAgree, primaryTextColor, R.string.home_dialing_yes);

        mDisagree = new CheckedTextView(view.findViewById(R.id.item_no));
        initCheckedTextView(mDisagree, primaryTextColor, R.string.home_dialing_no);
        mDisagree.text2Line.setSecondaryText(mNumber);

        // The labelled dropdown shows the chosen country, and clicking it opens the picker.
        HtcListItemLabeledLayout SelectItem = (HtcListItemLabeledLayout) view.findViewById(R.id.item_select);
        SelectItem.setLabelText(res.getString(R.string.home_dialing_message));
        mDropdown = (TextView) SelectItem.findViewById(R.id.txt_2x1);
        mDropdown.setOnClickListener(this);

        View CheckItem = view.findViewById(R.id.item_reminder);

        // The reminder checkbox; save stores its state as "home_dialing_pref".
        mCheckBox = (HtcCheckBox) CheckItem.findViewById(R.id.checkImgBut);
        mCheckBox.setVisibility(View.VISIBLE);
        mCheckBox.setClickable(true);
    }

    /**
     * Prepares the expandable list: it loads mMyCountry from the SIM, attaches the adapter and
     * expands group 0. A child click moves the selection and shows the SIM country with the number
     * given the roaming prefix for child 0, or the call-home prefix for the other child.
     */
    private void initESurfingLayout() {
        mMyCountry = getDefaultCountry(this.mPhoneType);
        //set adapter
        mSurfingListView.setAdapter(this.mSurfingAdapter);
        //expand first group
        mSurfingListView.expandGroup(0);
        //set listener
        mSurfingListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                    int groupPosition, long id) {
                // Consuming the click keeps the list from collapsing or expanding groups; group
                // selection is handled by the row listener set in getGenericView.
                return true; // group click disable
            }
        });
        mSurfingListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView listview,
                    View clickedView, int groupPosition,
                    int childPosition, long childId) {
                // Updates the stored state first, then pushes it onto the rows that are already
                // visible.
                mSurfingAdapter.refreshRadioButtonStatus(groupPosition, childPosition);
                mSurfingAdapter.setRadioButtonStatus(groupPosition, childPosition);
                //set call home prefix
                if (mEsurfingInfo != null) {
                    mEsurfingInfo.setCountryCode();
                    if (childPosition == 0) {
                        mEsurfingInfo.setPhoneNumber(appendRoamingCallPrefix(mNumber));
                    } else {
                        mEsurfingInfo.setPhoneNumber(appendCallHomePrefix(mNumber));
                    }
                }
                return true;
            }
        });
        mSurfingListView.requestFocus();
    }

    // Debug logging is disabled.
    private void log(String msg)
    {
    }

    /**
     * Back and outside touches end here; this path saves nothing and places no call.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        cancel();
    }

    /**
     * BUTTON_POSITIVE has no break, so it saves and then falls into the negative branch, which
     * places the call in call mode and then cancels. The negative button only exists in settings
     * mode, where it cancels without saving. callOut receives which, so only the positive path
     * rewrites the number.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            save();

        case DialogInterface.BUTTON_NEGATIVE:
            if (mBundle != null) {
                callOut(which);
            }
            cancel();
            break;
        }
    }

    /**
     * The dropdown opens the picker; any other clicked view must carry a CheckedTextView tag. The
     * previous row is unchecked before the new one toggles, which keeps a single radio checked
     * when switching rows.
     */
    @Override
    public void onClick(View v)
    {
        if (v == mDropdown) {
            startCountryCodePickerForResult();
        } else {
            final CheckedTextView ctv = (CheckedTextView) v.getTag();

            if (mChoice != ctv) {
                mChoice.cb.setChecked(false);
            }

            mChoice = ctv;
            mChoice.cb.toggle();
        }
    }

    /**
     * Refreshes the dropdown label and the "yes" row preview from mCountry. With a null country
     * the label is emptied and the preview keeps its previous text.
     */
    private void onCountrySelected()
    {

        if (mCountry != null) {
            String text = String.format(COUNTRY_LABEL_FORMATE,
                    mCountry.get("name"),
                    mCountry.get("cc"));
            mDropdown.setText(text);
            mAgree.text2Line.setSecondaryText(appendCountryCode(mNumber));

        } else {
            mDropdown.setText("");
        }
    }

    /**
     * Clears the picker flag for any result. Request code 0 matches
     * startCountryCodePickerForResult, and on RESULT_OK the "code" extra is looked up again in the
     * table. A failed lookup leaves mCountry null and an empty label, while a cancelled picker
     * keeps the previous country.
     */
    public void OnOwnActvityResult(int requestCode, int resultCode, Intent data)
    {
        setIsShowCodePicker(false);

        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                final Bundle extras = data.getExtras();
                final String code = extras.getString("code");
                mCountry = mTable.queryCountry("code",
                        code);

                onCountrySelected();
            }
        }

    }

    /**
     * Loads the saved country, falling back to the SIM country. Both flags default to true, so on
     * first use call home is selected when it is available and "yes" is selected otherwise. The
     * choice must be set before the checkbox and label are filled, because onCountrySelected needs
     * mAgree's views.
     */
    private void restore()
    {
        mCountry = getSavedCountry();
        if (mCountry == null) {
            mCountry = getDefaultCountry(this.mPhoneType);
        }
        final boolean prefix_cc = SettingsUtils.System.getBoolean(
                getContext().getContentResolver(), HOME_DIALING_PREFIX_CC, true);
        final boolean call_home = SettingsUtils.System.getBoolean(
                getContext().getContentResolver(), HOME_DIALING_CALL_HOME, true);
        if (call_home && isCallHomeFunctionEnabled()) {
            mChoice = mCallHome;
        } else {
            mChoice = prefix_cc ? mAgree : mDisagree;
        }

        mChoice.cb.setChecked(true);

        onCountrySelected();
        mCheckBox.setChecked(getCheckedState());
    }

    /**
     * Writes the reminder state, the country's cc, trunk code and code, with empty strings when no
     * country is chosen, and the two choice flags. Only the positive button reaches this method.
     */
    private void save()
    {
        final ContentResolver resolver = getContext().getContentResolver();
        SettingsUtils.System.putBoolean(resolver,
                "home_dialing_pref", mCheckBox.isChecked());
        String cc = "";
        String trunkCode = "";
        String countryName = "";
        if (mCountry != null) {
            cc = (mCountry.containsKey("cc")) ? mCountry
                    .get("cc") : "";
            trunkCode = (mCountry.containsKey("tc")) ? mCountry
                    .get("tc") : "";
            countryName = (mCountry.containsKey("code")) ? mCountry
                    .get("code") : "";
        }

        Settings.System.putString(resolver,
                "home_dialing_country_code", cc);
        Settings.System.putString(resolver,
                "home_dialing_trunk_code", trunkCode);
        Settings.System.putString(resolver, HOME_DIALING_COUNTRY_NAME,
                countryName);
        SettingsUtils.System.putBoolean(resolver, HOME_DIALING_PREFIX_CC, mChoice == mAgree);

        if (isCallHomeFunctionEnabled()) {
            SettingsUtils.System.putBoolean(resolver, HOME_DIALING_CALL_HOME, mChoice == mCallHome);
        } else {
            SettingsUtils.System.putBoolean(resolver, HOME_DIALING_CALL_HOME, false);
        }
    }

    public boolean getIsShowCodePicker()
    {
        return mIsShowCodePicker;
    }

    public void setIsShowCodePicker(boolean mIsShowCodePicker)
    {
        this.mIsShowCodePicker = mIsShowCodePicker;
    }

    /**
     * Request code 0 is the code OnOwnActvityResult expects. The dialog dismisses itself so the
     * picker is visible, and the flag records that this dismissal was for the picker.
     */
    private void startCountryCodePickerForResult()
    {
        final Intent intent = new Intent(getContext(),
                HtcCountryCodePicker.class);
        DialerUtils.safeStartActivityForResult(getOwnerActivity(), intent, 0);
        setIsShowCodePicker(true);
        dismiss();
    }

    /**
     * Dials the bundle's number, not mNumber, so the sample number is never called, and an empty
     * number places no call. The bundle's intent is reused when present so its extras carry over,
     * then the number, the "home_dialing" extra and a tel URI are set. "yes" adds the country code
     * and call home wraps the number; "no" dials it as typed.
     */
    private void callOut(int which)
    {
        String number = null;

        if (mBundle.containsKey(KEY_NUMBER)) {
            number = mBundle.getString(KEY_NUMBER);
        }

        if (!TextUtils.isEmpty(number)) {
            Intent extra;
            if (mBundle.containsKey(KEY_INTENT)) {
                extra = (Intent) mBundle.getParcelable(KEY_INTENT);
            } else {
                extra = new Intent();
            }
            if ((which == DialogInterface.BUTTON_POSITIVE)
                    && (mChoice == mAgree) && mCountry != null) {
                number = appendCountryCode(number);
                Log.d(TAG, "callOut(): mChoice is country code. ");
            } else if ((which == DialogInterface.BUTTON_POSITIVE)
                    && isCallHomeFunctionEnabled() && (mChoice == mCallHome)) {
                number = appendCallHomePrefix(number);
                Log.d(TAG, "callOut(): mChoice is call home. ");
            }
            extra.putExtra("number", number)
                    .putExtra("home_dialing", false)
                    .setData(Uri.fromParts("tel", number, null));

            DialUtils.callDirectly(extra);
        }
    }

    /**
     * Sums the lengths of the non-empty arguments to size a StringBuilder; ("0212", "12", "0")
     * gives 4 + 2 + 1 = 7.
     */
    private int calcBuilderLength(String... strings)
    {
        int length = 0;
        for (String string : strings) {
            length += TextUtils.isEmpty(string) ? 0 : string.length();
        }
        return length;
    }

    /**
     * Builds "+" plus cc, then removes the first entry of the comma-separated trunk list that the
     * number starts with. Number "0212345" with cc "12" and tc "0" gives "+12212345". List order
     * matters: with tc "0,00", the number "00123" loses only one zero. Without a cc no plus is
     * added, but the trunk is still removed. An empty number or a null country returns the input
     * unchanged.
     */
    private String appendCountryCode(String number)
    {
        if (!TextUtils.isEmpty(number) && mCountry != null) {
            final String cc = (mCountry.containsKey("cc")) ? mCountry
                    .get("cc") : null;
            final String trunkCode = (mCountry.containsKey("tc")) ? mCountry
                    .get("tc") : null;
            StringBuilder builder = new StringBuilder(calcBuilderLength(number, cc, trunkCode));

            if (!TextUtils.isEmpty(cc)) {
                builder.append('+').append(cc);
            }

            boolean found = false;

            if (!TextUtils.isEmpty(trunkCode)) {
                // Stops at the first matching trunk code, so at most one prefix is removed.
                for (String tc : trunkCode.split(",")) {
                    if (number.startsWith(tc)) {
                        builder.append(number.substring(tc.length()));
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {
                builder.append(number);
            }
            number = builder.toString();
        }

        return number;
    }

    /**
     * Wraps the number as "**133*" + digits + "#" and makes sure the digits begin with 86. "+8612"
     * becomes "**133*8612#", "8612" becomes "**133*8612#", "0212" becomes "**133*86212#" and "555"
     * becomes "**133*86555#". An empty number is returned as is.
     */
    private String appendCallHomePrefix(String number)
    {
        if (!TextUtils.isEmpty(number)) {
            StringBuilder builder = new StringBuilder(64);
            if (number.startsWith("+86")) {
                // start with +86
                builder.append("**133*").append(number.substring(1)).append('#');
            } else if (number.startsWith("86")) {
                // start with 86
                builder.append("**133*").append(number).append('#');
            } else if (number.startsWith("0")) {
                // start with 0
                builder.append("**133*86").append(number.substring(1)).append('#');
            } else {
                // default
                builder.append("**133*86").append(number).append('#');
            }
            number = builder.toString();
        }
        return number;
    }

    /**
     * Adds "+" and the SIM country's cc, dropping one leading 0; cc "12" with "0345" gives
     * "+12345". Without a cc the number is returned unchanged.
     */
    private String appendRoamingCallPrefix(String number) {
        if (!TextUtils.isEmpty(number)) {
            StringBuilder builder= new StringBuilder(64);
            if( mMyCountry != null && mMyCountry.get("cc") != null ) {
                if (number.startsWith("0")) {
                    builder.append("+").append(mMyCountry.get("cc")).append(number.substring(1));
                } else {
                    builder.append("+").append(mMyCountry.get("cc")).append(number);
                }
            } else {
                builder.append(number);
            }
            number = builder.toString();
        }
        return number;
    }

    /**
     * Tag holder for one list row. radioGroupID is the group index; radioChildID is the child
     * index, or -1 for a group header. setRadioButtonStatus and the bind methods use these to
     * decide which radio to check.
     */
    private class ExpandableListViewGroup {
        HtcRadioButton radioButton;
        HtcIndicatorButton indicatorButton;
        HtcListItem2LineText text;
        int radioGroupID  = -1;
        int radioChildID  = -1;
        /**
         * Ignores non-positive resource ids and hides the second line so the row shows one line of
         * text.
         */
        private void setText (int res) {
            if (res > 0 && this.text!=null) {
                this.text.setPrimaryText(res);
                this.text.setSecondaryTextVisibility(View.GONE);
            }

        }
        private void setText (String res) {
            if (!TextUtils.isEmpty(res) && this.text!=null) {
                this.text.setPrimaryText(res);
                this.text.setSecondaryTextVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the two labels the expandable list updates: textview1 for the country and textview2
     * for the number. Each setter ignores a missing view.
     */
    private class EsurfingInfo {
        TextView textview1;
        TextView textview2;
        /**
         * Shows the SIM country as "%s +%s". With no SIM country the label becomes INVISIBLE,
         * which keeps its space in the layout rather than collapsing it.
         */
        private void setCountryCode () {
            if (textview1 != null) {
                if (mMyCountry != null) {
                    textview1.setVisibility(View.VISIBLE);
                    String text = String.format(COUNTRY_LABEL_ESURFING_FORMATE,
                            mMyCountry.get("name"),
                            mMyCountry.get("cc"));
                    if (text!=null) {
                        textview1.setText(text);
                    } else {
                        textview1.setText("");
                    }
                } else {
                    //country code null then hide it
                    textview1.setVisibility(View.INVISIBLE);
                }
            }
        }
        /**
         * These overloads ignore empty text or a non-positive resource id and leave the label
         * unchanged.
         */
        private void setCountryCode (String text) {
            if (textview1 != null && !TextUtils.isEmpty(text)) {
                textview1.setVisibility(View.VISIBLE);
                textview1.setText(text);
            }
        }
        private void setCountryCode (int text) {
            if (textview1 != null && text > 0) {
                textview1.setVisibility(View.VISIBLE);
                textview1.setText(text);
            }
        }
        /**
         * Empty text leaves the previous number in place.
         */
        private void setPhoneNumber (String text) {
            if (textview2 != null && !TextUtils.isEmpty(text)) {
                textview2.setText(text);
            }
        }
    }
    /**
     * Three groups, where only group 0 has children. Selection lives in the status arrays and in
     * groupRadioChecked and childRadioChecked. The bind methods read the checked indices when a
     * row is created or reused, and setRadioButtonStatus copies them onto rows that are already on
     * screen.
     */
    private class SurfingExpandableListAdapter extends
            BaseExpandableListAdapter implements HeterogeneousExpandableList {
        private int[] groups = new int[] { R.string.esurfing_dialing_call_back_to_xxx,
                R.string.esurfing_dialing_call_other_country, R.string.esurfing_dialing_call_local, };

        /**
         * Child 0 is the international call and child 1 the call-home entry. getChildrenCount
         * returns 2 only when call home is enabled, so child 1 appears only then.
         */
        private int[] children = new int[] { R.string.esurfing_dialing_international_call, R.string.esurfing_dialing_one_one_three,};

        private Context mContext;

        private int type1 = 0;
        private int type2 = 1;
        private int type3 = 2;
        /**
         * Sized to the three groups and two children; the checked indices use -1 for no selection.
         */
        private boolean[] groupRadioStatus = new boolean[3];
        private boolean[] childRadioStatus = new boolean[2];
        private int groupRadioChecked = -1;
        private int childRadioChecked = -1;
        /**
         * Makes groupPosition the only selected group. Any valid child also marks group 0 and
         * makes that child the only selected child. A group-0 click without a child picks child 0
         * by default. Clicking group 2 gives group 2 with child -1, clicking group 0 gives group 0
         * with child 0, and clicking child 1 gives group 0 with child 1.
         */
        protected void refreshRadioButtonStatus (int groupPosition, int childPosition) {
            if (DEBUG) Log.v(TAG, "groupPosition: " + groupPosition + " childPosition: " + childPosition);
            for (int i = 0 ; i < groupRadioStatus.length ; i++) {
                if (i == groupPosition) {
                    groupRadioStatus[i] = true;
                } else {
                    groupRadioStatus[i] = false;
                }
            }
            for (int i = 0 ; i < childRadioStatus.length ; i++) {
                if (i == childPosition) {
                    groupRadioStatus[0] = true;
                    childRadioStatus[i] = true;
                } else {
                    childRadioStatus[i] = false;
                }
            }
            //special design for international call
            if (groupPosition ==0 && childPosition == -1) {
                childRadioStatus[0] = true;
            }
            groupRadioChecked = groupPosition;
            if (groupPosition ==0 && childPosition == -1) {
                childRadioChecked = 0;
            } else {
                childRadioChecked = childPosition;
            }
            if (DEBUG) Log.v(TAG, "groupRadioChecked: " + groupRadioChecked);
            if (DEBUG) Log.v(TAG, "childRadioChecked: " + childRadioChecked);
        }
        /**
         * Walks the visible rows and reads each tag. When group 0 is selected, the group-0 header
         * and the child matching childRadioChecked are checked. Otherwise only the header whose
         * group id matches is checked, and group 0's children, which carry group id 0, are
         * unchecked.
         */
        protected void setRadioButtonStatus (int groupPosition, int childPosition) {
            if (mSurfingListView != null) {
                for (int i=0; i<mSurfingListView.getChildCount() ; i++) {
                    View v = mSurfingListView.getChildAt(i);
                    if (v != null) {
                        ExpandableListViewGroup mExpandableViewGroup = (ExpandableListViewGroup) v.getTag();
                        if (mExpandableViewGroup != null) {
                            boolean check = false;
                            if (groupRadioChecked == 0 &&
                                mExpandableViewGroup.radioGroupID == 0) {
                                if (mExpandableViewGroup.radioChildID < 0) {
                                    check = true;
                                } else if (childRadioChecked == mExpandableViewGroup.radioChildID){
                                    check = true;
                                }
                            } else {
                                if (groupRadioChecked == mExpandableViewGroup.radioGroupID) {
                                    check = true;
                                }
                            }
                            mExpandableViewGroup.radioButton.setChecked(check);
                        }
                    }
                }
            }
        }
        /**
         * A null context leaves mContext unset, and getGenericView then returns null.
         */
        public SurfingExpandableListAdapter(Context context) {
            if (context != null) {
                mContext = context;
            }
        }
        /**
         * Returns a string resource id as an Integer; groups other than 0 have no children.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (groupPosition == 0) {
                return children[childPosition];
            } else {
                return null;
            }
        }
        /**
         * Child ids are the child positions within group 0.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            if (groupPosition == 0) {
                return childPosition;
            } else {
                return Long.MIN_VALUE;
            }
        }
        /**
         * Group 0 has 1 child, or 2 when call home is enabled; every other group has 0.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            int count = 0;
            if (groupPosition == 0) {
                if ( isCallHomeFunctionEnabled() )
                {
                    count = 1;
                }
                count++;
            }
            return count;
        }
        /**
         * Builds a row from a radio button and a two-line text and tags it with its ids. The radio
         * is not clickable, so the row takes the click, and group rows call
         * handleGroupPositionClick directly. The first group-0 header created is checked and seeds
         * the state with refreshRadioButtonStatus(0, -1). The first child-0 row created is checked
         * once.
         */
        public View getGenericView(boolean isGroup,int groupPosition, int childPosition) {
            View v = null;
            ExpandableListViewGroup mExpandableViewGroup
                = new ExpandableListViewGroup();
            if (mExpandableViewGroup != null && mContext != null && mSurfingListView != null) {
                mExpandableViewGroup.radioGroupID = groupPosition;
                mExpandableViewGroup.radioChildID = childPosition;

                v = new HtcListItem(mContext);

                mExpandableViewGroup.radioButton = new HtcRadioButton(mContext);
                mExpandableViewGroup.text = new HtcListItem2LineText(mContext);
                ((HtcListItem)v).addView(mExpandableViewGroup.radioButton);
                ((HtcListItem)v).addView(mExpandableViewGroup.text);

                mExpandableViewGroup.radioButton.setClickable(false);
                if (!isGroup) {
                    mExpandableViewGroup.radioButton.setFocusable(false);
                }
                if (isGroup) {
                    mExpandableViewGroup.radioButton.setFocusable(true);
                    //check the item function
                    v.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            handleGroupPositionClick(v);
                        }
                    });
                }
                // Clearing isGroup here only affects the next check, which still needs
                // childPosition 0, so a header created with -1 is not checked twice.
                if (isGroup && mInitGroupRadio && groupPosition == 0){
                    mExpandableViewGroup.radioButton.setChecked(true);
                    refreshRadioButtonStatus (0, -1);
                    isGroup = false;
                    mInitGroupRadio = false;
                }
                if (!isGroup && mInitChildRadio && childPosition == 0) {
                    mExpandableViewGroup.radioButton.setChecked(true);
                    mInitChildRadio = false;
                }
                v.setTag(mExpandableViewGroup);
            }
            return v;
        }
        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return super.getChildType(groupPosition, childPosition);
        }
        @Override
        public int getChildTypeCount() {
            return 1;
        }
        /**
         * Reuses convertView when given, sets the child's text, and checks the radio only for the
         * group-0 child whose id equals childRadioChecked.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            View v =null;
            if (convertView != null) {
                v = convertView;
            } else {
               v = getGenericView(false, groupPosition, childPosition);
            }
            if(v != null){
                ExpandableListViewGroup mExpandableViewGroup = (ExpandableListViewGroup)v.getTag();
                // getChild returns null outside group 0; only group 0 has children, so this cast
                // only sees ids.
                mExpandableViewGroup.setText((Integer)getChild(groupPosition, childPosition));
                if (mExpandableViewGroup.radioGroupID == 0
                    && mExpandableViewGroup.radioChildID == childRadioChecked) {
                    mExpandableViewGroup.radioButton.setChecked(true);
                } else {
                    mExpandableViewGroup.radioButton.setChecked(false);
                }
            }
            return v;
        }
        /**
         * Negative positions return null; other positions index the groups array directly.
         */
        @Override
        public Object getGroup(int groupPosition) {
            if (groupPosition >=0) {
                return groups[groupPosition];
            }
            return null;
        }
        @Override
        public int getGroupCount() {
            return groups.length;
        }
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
        /**
         * Group 0's string is formatted with the SIM country name, and a fixed string is used when
         * there is no name. Other groups use their resource text. The radio is checked when the
         * row's group id equals groupRadioChecked.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            View v = null;
            if (convertView != null) {
                v = convertView;
            } else {
                v = getGenericView(true, groupPosition, -1);
            }
            if (v != null) {
                if (groupPosition>=0) {
                    ExpandableListViewGroup mExpandableViewGroup = (ExpandableListViewGroup)v.getTag();
                    if (groupPosition == 0 && mContext != null && mContext.getResources() != null )
                    {
                        //for "call XXX"
                        String text = mContext.getResources().getString((Integer)getGroup(groupPosition));
                        if (text != null && mMyCountry != null && mMyCountry.get("name") != null) {
                            text = String.format(text, mMyCountry.get("name"));
                        } else {
                            text = mContext.getResources().getString(R.string.esurfing_dialing_call_back_country);
                        }
                        mExpandableViewGroup.setText(text);
                    } else {
                        mExpandableViewGroup.setText((Integer)getGroup(groupPosition));
                    }
                    if (mExpandableViewGroup.radioGroupID == groupRadioChecked) {
                        mExpandableViewGroup.radioButton.setChecked(true);
                    } else {
                        mExpandableViewGroup.radioButton.setChecked(false);
                    }
                }
            }
            return v;
        }
        /**
         * Group and child ids are their positions, which do not change because the group list is
         * fixed.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }
        /**
         * Only group 0 children react to clicks, which matches getChildrenCount giving children
         * only to group 0.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            if (groupPosition == 0) {
                return true;
            } else {
                return false;
            }
        }
        /**
         * Gives groups 0 and 1 their own types and all later positions a third type, in line with
         * getGroupTypeCount, so a recycled header is only handed back for the same kind of group.
         */
        @Override
        public int getGroupType(int groupPosition) {
            int ret = -1;
            switch (groupPosition) {
                case 0:
                    ret = type1;
                    break;
                case 1:
                    ret = type2;
                    break;
                default:
                    ret = type3;
                    break;
            }
            return ret;
        }
        @Override
        public int getGroupTypeCount() {
            return 3;
        }
        /**
         * Updates the selection and the visible radios, then acts on the group. Group 0 shows the
         * SIM country and the roaming-prefixed number, group 1 opens the country picker and
         * dismisses the dialog, and group 2 shows the local label with the number unchanged. All
         * of this depends on mEsurfingInfo being set.
         */
        private void handleGroupPositionClick(View v) {
            if (v!=null) {
                ExpandableListViewGroup mExpandableViewGroup = (ExpandableListViewGroup)v.getTag();
                if (mExpandableViewGroup != null) {
                    refreshRadioButtonStatus (mExpandableViewGroup.radioGroupID, -1);
                    setRadioButtonStatus (mExpandableViewGroup.radioGroupID, -1);
                    if (mEsurfingInfo != null) {
                        switch (mExpandableViewGroup.radioGroupID) {
                            case 0:
                                mEsurfingInfo.setCountryCode();
                                mEsurfingInfo.setPhoneNumber(appendRoamingCallPrefix(mNumber));
                                break;
                            case 1:
                                //call other country
                                startCountryCodePickerForResult();
                                break;
                            case 2:
                                mEsurfingInfo.setCountryCode(R.string.esurfing_dialing_call_local);
                                mEsurfingInfo.setPhoneNumber(mNumber);
                                break;
                        }
                    }
                }
            }
        }
    }
    /**
     * Target for the country and number labels updated by list clicks; every use checks it for
     * null first.
     */
    EsurfingInfo mEsurfingInfo;
}
