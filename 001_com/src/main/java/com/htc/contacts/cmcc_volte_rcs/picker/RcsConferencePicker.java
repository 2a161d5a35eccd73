/*
 * Lets the user build a list of conference-call participants from three sources: entries passed in
 * the launching intent, entries sent back by a contact phone picker, and numbers typed into a
 * dialog. It then returns the checked ones. Every added entry goes into the adapter already
 * checked and raises mSelectedCount. List clicks raise or lower that count, and it both caps
 * further additions against mMaxSelectedSize and decides whether OK is enabled. onCreate must run
 * resolveIntent before findViews, because the OK label comes from the resource package and id read
 * from the intent. Saving state keeps only each entry's name, phone and checked flag.
 */
package com.htc.contacts.cmcc_volte_rcs.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.htc.contacts.app.BaseListActivity;
import com.htc.contacts.cmcc_volte_rcs.picker.widget.RcsConferenceAdapter;
import com.htc.contacts.cmcc_volte_rcs.picker.widget.RcsConferenceAdapter.RcsConferenceData;
import com.htc.contacts.permissions.RequestPermissionsActivity;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.PhoneNumberDialerKeyListener;
import com.htc.htcdialer.widget.PhoneNumberFormatter;
import com.htc.contacts.util.PhoneUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.VoicePartyFeatureUtil;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.title.GenericActionBar;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcAutoCompleteTextView;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Picker for choosing the participants of a conference call.
 */
public class RcsConferencePicker extends BaseListActivity {
    private static final String TAG = "RcsConferencePicker";

    /**
     * Extra key for three lists of Bundles: the pre-selected list in the launching intent, the
     * list a picker sends back, and the list returned on OK. Each Bundle uses the BUNDLE_* keys
     * below.
     */
    public static final String SELECTED_PHONE_NUMBER_ARRAY = "selected_phone_number_array";
    public static final String BUNDLE_NAME_KEY = "name";
    public static final String BUNDLE_PHONE_KEY = "phone";
    public static final String BUNDLE_ACCOUNT_TYPE_KEY = "accounttype";
    public static final String BUNDLE_PHOTO_ID_KEY = "photoid";
    public static final String BUNDLE_PHOTO_URI_KEY = "photouri";
	public static final String BUNDLE_PERSON_ID_KEY = "personid";
    public static final String BUNDLE_RAW_CONTACT_ID = "rawcontactid";

    /**
     * Upper bound on checked entries. resolveIntent replaces the default 5 with the intent extra,
     * or with Integer.MAX_VALUE when the intent lacks that extra.
     */
    protected int mMaxSelectedSize = 5;

    private static final String MAX_SELECTED_CONTACTS_COUNT = "max_selected_contacts_count";
    private static final String OK_RESOURCE_ID = "ok_resource_id";
    private static final String OK_RESOURCE_PACKAGE = "ok_resource_package";
    private static final String RESTORE_NAME_LIST = "restore_name_list";
    private static final String RESTORE_PHONE_LIST = "restore_phone_list";
    private static final String RESTORE_CHECK_LIST = "restore_check_list";

    /**
     * Request code that routes the contact picker's result back into onActivityResult.
     */
    private static final int RESULT_CONFERENCE_PICKER = 5000;

    private GenericActionBar mActionBar;
    private ActionBarText mActionBarText;
    private HtcListView mListView = null;
    private RcsConferenceAdapter mRCSConferenceAdapter = null;
    private HtcFooterButton mSaveButton = null;
    private HtcFooterButton mCancelButton = null;

    /**
     * Running count of checked entries. It rises for every entry added through setAndCountkData or
     * restored as checked, and moves by one on each row toggle.
     */
    protected int mSelectedCount = 0;

    /**
     * Optional OK label: a string resource id looked up in another package. It is used only when
     * the package is set and the id is positive.
     */
    private int mOkResourceID = 0;
    private String mOkResourcePackage = null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // When permissions are still missing, a permission activity is started and this one ends
        // at once, so no views or adapter are built.
        if (RequestPermissionsActivity.startPermissionActivity(this)) {
            finish();
            return;
        }
        setContentView(R.layout.specific_generic_overlap_listview_footer_layout);
        initActionBar();
        setActionBar();
        // Convert data from intent
        resolveIntent();
        // findViews reads mOkResourcePackage and mOkResourceID, so it must run after resolveIntent
        // has filled them.
        findViews();
        setListeners();

        // getAdapter can be overridden, so a subclass can supply its own adapter type here.
        mRCSConferenceAdapter = getAdapter();
        if (mRCSConferenceAdapter != null) {
            setListAdapter(mRCSConferenceAdapter);
        }
        // Pre-selected entries are added only after the adapter exists, since
        // setArrayDataToAdapter returns early while mRCSConferenceAdapter is null. A restored
        // screen gets them back from its saved state instead.
        if (icicle == null) {
            setIntentDataToAdapter(mRCSConferenceAdapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mRCSConferenceAdapter != null) {
            // onPause resets the shared photo manager, so photo loading is turned back on every
            // time the screen returns.
            mRCSConferenceAdapter.setPhotoLoaderEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ContactPhotoManagerUtil.resetContactPhotoManager();
    }

    protected RcsConferenceAdapter getAdapter() {
        return new RcsConferenceAdapter(this);
    }

    protected void resolveIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // A missing extra means no practical limit: with Integer.MAX_VALUE, mSelectedCount <
        // mMaxSelectedSize holds for any real count.
        mMaxSelectedSize = intent.getIntExtra(MAX_SELECTED_CONTACTS_COUNT, Integer.MAX_VALUE);
        mOkResourceID = intent.getIntExtra(OK_RESOURCE_ID, 0);
        mOkResourcePackage = intent.getStringExtra(OK_RESOURCE_PACKAGE);
    }

    protected void setIntentDataToAdapter(RcsConferenceAdapter setAdapter) {
        Intent intent = getIntent();
        if (intent == null || setAdapter == null) {
            return;
        }

        // checkEnableSave runs after the additions, so OK is enabled as soon as the intent carried
        // at least one usable phone number.
        setArrayDataToAdapter(intent.getParcelableArrayListExtra(SELECTED_PHONE_NUMBER_ARRAY));
        checkEnableSave();
    }

    protected void initActionBar() {
        mActionBar = new GenericActionBar(this, getActionBar(), 1);
    }

    protected void setActionBar() {

        if (mActionBar != null) {
            mActionBarText = mActionBar.getActionBarText();
            ActionBarContainer actionBarContainer = mActionBar.getCustomContainer();
            if (actionBarContainer != null) {
                actionBarContainer.setBackUpOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       // The action bar's back arrow behaves exactly like the system back key.
                       RcsConferencePicker.this.onBackPressed();
                    }
                });
            }
        }

        if (mActionBarText != null) {
            mActionBarText.setPrimaryText(R.string.htccontacts_multi_call_actionbar);
        }
    }

    /**
     * maxCount is the room left, not the overall limit. For example, a limit of 5 with 2 checked
     * launches the picker with 3, under the same extra name that resolveIntent reads.
     */
    public void startConferencePhonePicker(int maxCount) {
        Intent pickerIntent = new Intent();
        pickerIntent.setClassName("com.htc.contacts", ConferencePhoneEmailDataPicker.class.getName());
        pickerIntent.setType("vnd.android.cursor.dir/phone_v2");
        pickerIntent.putExtra(MAX_SELECTED_CONTACTS_COUNT, maxCount);
        pickerIntent.setPackage("com.htc.contacts");
        startActivityForResult(pickerIntent, RESULT_CONFERENCE_PICKER);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RESULT_CONFERENCE_PICKER: {
                // Only an OK result adds entries. The returned list is appended as checked, and
                // each accepted entry raises mSelectedCount before the OK state is refreshed.
                if (RESULT_OK == resultCode && mRCSConferenceAdapter != null) {
                    setArrayDataToAdapter(data.getParcelableArrayListExtra(SELECTED_PHONE_NUMBER_ARRAY));
                    checkEnableSave();
                }
            }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    @Override
    protected void onListItemClick(HtcListView listView, View view, int position, long id) {
        if(mRCSConferenceAdapter != null){
            // The item view type decides the action. Type 1 opens the contact phone picker and
            // type 2 opens the manual number dialog; both show the limit alert once mSelectedCount
            // reaches mMaxSelectedSize. Type 3 toggles an existing entry.
            int adapterType = mRCSConferenceAdapter.getItemViewType(position);
            if(1 == adapterType){
                if(mSelectedCount < mMaxSelectedSize){
                    startConferencePhonePicker(mMaxSelectedSize - mSelectedCount);
                }else{
                    showAlertDialog();
                }
            }else if(2 == adapterType){
                if(mSelectedCount < mMaxSelectedSize){
                    showInputNumberDialer();
                }else{
                    showAlertDialog();
                }
            }else if(3 == adapterType){
                Object originalObject = mRCSConferenceAdapter.getItem(position);
                HtcListItemBuilder itemInstance = null;
                HtcCheckBox checkBox = null;

                // The check box is taken from the clicked row view. If the row is not an
                // HtcListItemBuilder or has no check box, the click changes nothing.
                if (HtcListItemBuilder.class.isInstance(view)) {
                    itemInstance = (HtcListItemBuilder) view;
                }
                if(itemInstance != null){
                    checkBox = itemInstance.getCheckBox();
                }
                if(RcsConferenceData.class.isInstance(originalObject) && checkBox != null){
                    RcsConferenceData rcsData = (RcsConferenceData) originalObject;
                    // Unchecking is always allowed; checking is refused only at the limit. For
                    // example, with a limit of 5 and 5 checked, checking a row shows the alert,
                    // while unchecking one drops the count to 4.
                    if(rcsData.isChecked == false && mSelectedCount == mMaxSelectedSize){
                       showAlertDialog();
                    }else{
                        // The model flag and the visible check box are updated together, so the
                        // row matches the data without reloading the list.
                        rcsData.isChecked = !rcsData.isChecked;
                        checkBox.setChecked(rcsData.isChecked);
                        if(rcsData.isChecked){
                            mSelectedCount++;
                        }else{
                            mSelectedCount--;
                        }
                        checkEnableSave();
                    }
                }
            }
        }
    }

    /*
     * Finds views and disables the OK button until something is selected.
     */

    protected void findViews() {
        mListView = getListView();
        HtcButtonFrameLayout buttonLayout = (HtcButtonFrameLayout) findViewById(R.id.buttonLayout);
        if (buttonLayout != null) {
            if(buttonLayout.getParent() != null){
            ((View) buttonLayout.getParent()).setBackgroundResource(ResourcesUtils.Background.getAppBackground());
            }
            // The "ok_cancel" layout yields two buttons: button 1 is treated as OK (save) and
            // button 2 as Cancel.
            buttonLayout.rebuildButtons("ok_cancel");
            mSaveButton = buttonLayout.getButton1View();
            if (mOkResourcePackage != null && mOkResourceID > 0) {
                String customerTitle = getPackageStringResource(mOkResourcePackage, mOkResourceID);
                if (!TextUtils.isEmpty(customerTitle) && null != mSaveButton) {
                    mSaveButton.setText(customerTitle);
                }
            }
            if (mSaveButton != null) {
                // OK starts disabled and unfocusable. Later only checkEnableSave toggles its
                // enabled state; focusability is never restored.
                mSaveButton.setEnabled(false);
                mSaveButton.setFocusable(false);
            }
            mCancelButton = buttonLayout.getButton2View();
        }
    }

    private void doOk() {
        // The adapter's getSelectedData decides which entries are returned. A null or empty list
        // ends with RESULT_CANCELED and no intent, so the caller sees the same result as Cancel.
        ArrayList<Bundle> resutlDatas = mRCSConferenceAdapter.getSelectedData();
        if (resutlDatas == null || resutlDatas.size() == 0) {
            setResult(Activity.RESULT_CANCELED, null);
        } else {
            Intent intent = new Intent();
            intent.putExtra(SELECTED_PHONE_NUMBER_ARRAY, resutlDatas);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    protected void setListeners() {
        if (mSaveButton != null) {
            mSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   doOk();
                }
            });
        }
        if (mCancelButton != null) {
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel always returns RESULT_CANCELED with no data, whatever is checked.
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            });
        }
    }

    /**
     * Each element must be a Bundle with a non-empty phone value; anything else is skipped
     * silently. Accepted entries are added as checked whatever state they had in the source.
     * Missing photo, person and raw contact ids come back as 0, the default of Bundle.getLong.
     */
    public void setArrayDataToAdapter(ArrayList<Parcelable> inputArrayList) {
        if (inputArrayList == null || mRCSConferenceAdapter == null) {
            return;
        }

        for (Parcelable parcelable : inputArrayList) {
            if (parcelable != null && Bundle.class.isInstance(parcelable)) {
                Bundle bundle = (Bundle) parcelable;
                if (bundle != null && !TextUtils.isEmpty(bundle.getString(BUNDLE_PHONE_KEY))) {
                    RcsConferenceData inputData = new RcsConferenceData();
                    inputData.mPhone = bundle.getString(BUNDLE_PHONE_KEY);
                    inputData.mName = bundle.getString(BUNDLE_NAME_KEY);

                    //Sets the checked state
                    inputData.isChecked = true;
                    inputData.mAccountType = bundle.getString(BUNDLE_ACCOUNT_TYPE_KEY);
                    inputData.mPhotoId = bundle.getLong(BUNDLE_PHOTO_ID_KEY);
                    inputData.mPhotoURI = bundle.getString(BUNDLE_PHOTO_URI_KEY);
                    inputData.mPersionId = bundle.getLong(BUNDLE_PERSON_ID_KEY);
                    inputData.mRawContactId = bundle.getLong(BUNDLE_RAW_CONTACT_ID);
                    setAndCountkData(inputData);
                }
            }
        }
    }

    /**
     * A typed number carries only the phone field. Name, account, photo and ids stay at their
     * RcsConferenceData defaults, and the entry is checked and counted.
     */
    public void setDataToAdapter(String inputNumber) {
        RcsConferenceData inputData = new RcsConferenceData();
        inputData.mPhone = inputNumber;
        inputData.isChecked = true;
        setAndCountkData(inputData);
    }

    /**
     * Delegates to the adapter's checkNumberExist, and gives false when no adapter exists yet.
     */
    public boolean isDataSelected(String phoneNumber) {
        return null != mRCSConferenceAdapter ? mRCSConferenceAdapter.checkNumberExist(phoneNumber) : false;
    }

    /**
     * The count rises only when the entry was actually handed to an adapter, which keeps
     * mSelectedCount tied to the adapter's contents.
     */
    private void setAndCountkData(RcsConferenceData inputData) {
        if (mRCSConferenceAdapter != null) {
            mRCSConferenceAdapter.setData(inputData);
            mSelectedCount += 1;
        }
    }

    // Enables the OK button only when something is selected
    protected void checkEnableSave() {
        // Any count above zero enables OK. Zero, for example after unchecking the last row,
        // disables it again.
        boolean  hasSelection = mSelectedCount > 0;
        if (mSaveButton != null) {
                mSaveButton.setEnabled(hasSelection);
        }
    }

    protected void showAlertDialog() {
        // The message string is a format filled with the current limit. For example, a limit of 5
        // is substituted as the argument. The empty positive listener just lets the dialog
        // dismiss.
        String temp = getString(R.string.message_alert_max_contacts);
        HtcAlertDialog confirmDialog = new HtcAlertDialog.Builder(this)
        .setTitle(R.string.title_alert_max_contacts)
        .setMessage(String.format(temp, mMaxSelectedSize))
        .setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .create();

        confirmDialog.show();
    }

    protected void showInputNumberDialer() {
        Dialog dialog =  createInputNumberDialog();
        if (dialog != null){
            dialog.show();
            manageDialog(dialog);
        }
    }

    /*
     * Creates the dialog to input a number.
     */

    public Dialog createInputNumberDialog() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        final HtcAutoCompleteTextView phoneText = new HtcAutoCompleteTextView(this);
        phoneText.setLayoutParams(params);
        // The phone input type opens the numeric keypad. The formatting watcher is added only when
        // character filtering is off and auto-formatting is on.
        phoneText.setInputType(InputType.TYPE_CLASS_PHONE);
        HtcListItem listitem = new HtcListItem(this);
        if (listitem != null) {
            listitem.addView(phoneText);
        }
        if (!FeatureUtil.filterCharforEditPhoneNumber() && FeatureUtil.isPhoneNumberAutoFormatting()) {
            PhoneNumberFormatter.setPhoneNumberFormattingTextWatcher(mAppContext, phoneText);
        }
        phoneText.setKeyListener(PhoneNumberDialerKeyListener
            .getInstance());
        // One listener serves both OK and Cancel and tells them apart by the button code it
        // receives.
        AddNumberClickListener addNumberListener = new AddNumberClickListener(this,phoneText);
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this);
        builder.setTitle(R.string.va_add_number);
        builder.setView(listitem);
        builder.setPositiveButton(R.string.va_ok,addNumberListener);
        builder.setNegativeButton(R.string.va_cancel, addNumberListener);
        HtcAlertDialog InputNumberDialog = builder.create();
        phoneText.requestFocus();
        return InputNumberDialog;

    }

    /**
     * Holds the activity and the text view only weakly, so the dialog's listener does not keep
     * them alive. If either has been collected, the click is ignored.
     */
    private static class AddNumberClickListener implements DialogInterface.OnClickListener {
        WeakReference<RcsConferencePicker> mPickerReference = null;
        WeakReference<HtcAutoCompleteTextView> mTextView  = null;

        public AddNumberClickListener(RcsConferencePicker picker, HtcAutoCompleteTextView phoneText ) {
            if (picker != null ) {
                mPickerReference = new WeakReference<RcsConferencePicker>(picker);
            }

            if (phoneText != null ) {
                mTextView = new WeakReference<HtcAutoCompleteTextView>(phoneText);
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            if ( null == mPickerReference || null == mTextView ) {
                return;
            }
            RcsConferencePicker picker = mPickerReference.get();
            HtcAutoCompleteTextView phoneText = mTextView.get();
            if (picker == null || phoneText == null) {
                return;
            }

            // Only OK with non-empty text adds an entry. Cancel and empty input fall straight
            // through to closing the IME.
            if (DialogInterface.BUTTON_POSITIVE == which) {
                Editable edable = phoneText.getText();
                String phoneNumber = null;
                if (edable != null) {
                    phoneNumber = edable.toString();
                }

                if (!TextUtils.isEmpty(phoneNumber)){
                    // When the voice-party feature is on, the number is checked against the
                    // emergency numbers of the ready SIM slot. Any result other than NUMBER_VALID
                    // shows an alert and returns before adding, which also skips closing the IME.
                    String[] emergenyNumbers = PhoneUtils.getEmergencyNumbersByReadySlot(picker);
                    int isEmergency = VoicePartyFeatureUtil.getIsNotSelectItem(phoneNumber,emergenyNumbers);
                    if(FeatureUtil.isSupportVoiceParty() && VoicePartyFeatureUtil.NUMBER_VALID != isEmergency){
                        VoicePartyFeatureUtil.showAlertNotSelectedDialog(picker,isEmergency);
                        return;
                    }

                    // A valid number is added checked and counted, then the OK state is refreshed.
                    picker.setDataToAdapter(phoneNumber);
                    picker.checkEnableSave();
                }
            }
            // Close the IME
            if (picker.mIMEUtils != null && phoneText != null) {
                picker.mIMEUtils.closeIME(phoneText);
            }
        }

    }

    /**
     * Reads a string from another installed package's resources. Gives null when the arguments are
     * unusable or the package is not found; the second case is logged.
     */
    private String getPackageStringResource(String packageName, int resource) {
        String title = null;
        if (packageName != null && resource > 0) {
            PackageManager packageManager = getPackageManager();
            if (packageManager != null) {
                try {
                    Resources resources;
                    resources = packageManager.getResourcesForApplication(packageName);
                    if (resources != null) {
                        title = resources.getString(resource);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.v(TAG, "Name not found getPackageStringResource", e);
                }
            }
        }
        return title;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only name, phone and checked flag survive, as three parallel lists in adapter order.
        // Photo, account and id fields are not saved.
        ArrayList<RcsConferenceData> storedData = mRCSConferenceAdapter.getAllDataList();
        ArrayList<String> storedNameList = new ArrayList<String>(5);
        ArrayList<String> storedPhoneList = new ArrayList<String>(5);
        ArrayList<Integer> storedCheckList = new ArrayList<Integer>(5);

        if (storedData != null && storedData.size() > 0) {
            for (RcsConferenceData rcsConferenceData : storedData) {
                storedNameList.add(rcsConferenceData.mName);
                storedPhoneList.add(rcsConferenceData.mPhone);
                // The checked flag is stored as 1 or 0 because it travels in an integer list.
                storedCheckList.add(Integer.valueOf(rcsConferenceData.isChecked ? 1 : 0));
            }
        }
        outState.putStringArrayList(RESTORE_NAME_LIST, storedNameList);
        outState.putStringArrayList(RESTORE_PHONE_LIST, storedPhoneList);
        outState.putIntegerArrayList(RESTORE_CHECK_LIST, storedCheckList);
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        if (inState !=  null) {
            ArrayList<String> storedNameList = inState.getStringArrayList(RESTORE_NAME_LIST);
            ArrayList<String> storedPhoneList = inState.getStringArrayList(RESTORE_PHONE_LIST);
            ArrayList<Integer> storedCheckList = inState.getIntegerArrayList(RESTORE_CHECK_LIST);

            // Restoring happens only when all three lists are non-empty. The loop is bounded by
            // the phone list, and index i in each list belongs to the same entry, as saved.
            if (storedNameList != null && storedNameList.size() > 0 && storedPhoneList != null && storedPhoneList.size() >0 && storedCheckList != null && storedCheckList.size() >0) {

                ArrayList<RcsConferenceData> restoredData = new ArrayList<RcsConferenceData>(10);
                for (int findIndex = 0; findIndex < storedPhoneList.size(); findIndex++) {
                    RcsConferenceData rcsConferenceData = new RcsConferenceData();
                    rcsConferenceData.mName = storedNameList.get(findIndex);
                    rcsConferenceData.mPhone = storedPhoneList.get(findIndex);
                    rcsConferenceData.isChecked = (storedCheckList.get(findIndex).intValue() == 1);
                    // The count is rebuilt from the restored checked entries and added onto the
                    // current mSelectedCount.
                    if (rcsConferenceData.isChecked) {
                        mSelectedCount++;
                    }
                    restoredData.add(rcsConferenceData);
                }
                // The whole restored list is handed over in one setData call, using the list
                // overload rather than the single-entry one used for additions.
                mRCSConferenceAdapter.setData(restoredData);
                checkEnableSave();
            }
        }

    }
}
