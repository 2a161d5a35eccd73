/*
 * Lets the user put a phone number or email address, taken from the launching intent's extras,
 * into one slot of an existing contact, either as a new data row, an overwrite of an existing row,
 * or an update of a SIM record. onCreate builds a text row and a type drop-down, then
 * resolveIntent reads the contact Uri and extras to choose the target and SIM mode.
 * LaunchRawContactTask and LoadRawContactTask then load the contact's raw contact as an
 * EntityDelta. assignEntity turns that delta into the slot list shown in the picker. On save,
 * doSaveAction asks before overwriting an occupied slot, savePhone or saveMail writes through the
 * ContentResolver, and doPostSaveAction broadcasts a change and finishes with RESULT_OK. The
 * picker, the save path and the list builder share the selection indexes, the slot array, the
 * custom label and the loaded delta.
 */
package com.htc.contacts;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Entity;
import android.content.EntityIterator;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.htc.contacts.app.BaseActivity;
import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.AccountType.EditType;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.BaseAccountType;
import com.htc.contacts.model.DataKind;
import com.htc.contacts.model.EntityDelta;
import com.htc.contacts.model.EntityDelta.ValuesDelta;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.PhoneNumberDialerKeyListener;
import com.htc.contacts.util.UpdateSIMStatus;
import com.htc.contacts.util.WeakAsyncTask;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.title.GenericActionBar;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog.Builder;
import com.htc.lib1.cc.widget.HtcAutoCompleteTextView;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcRimButton;

import java.util.ArrayList;
import java.util.List;

public class SaveNumberToExistContactActivity extends BaseActivity {

    private static String TAG = "SaveNumberToExistContactActivity";
    private static final boolean isDebug = FeatureUtil.DEBUG_FLAG;

    /**
     * Created in initTitleBar, which onCreate calls before setContentView, so getActionBarExt
     * returns null only if asked earlier than that.
     */
    GenericActionBar mLocalActionBar;
    @Override
    protected  ActionBarExt getActionBarExt() {
        return mLocalActionBar;
    }

    static final int PHONE_NUMBER_INDEX = 2;
    static final int PHONE_TYPE_INDEX = 1;
    static final int PHONE_ID_INDEX = 0;

    static final int MAIL_ID_INDEX = 0;
    static final int MAIL_TYPE_INDEX = 1;
    static final int MAIL_ADDRESS_INDEX = 2;

    /**
     * Raw contact that receives new data rows; assignEntity sets it from the delta's _ID, falling
     * back to 0 when the id is missing, and it survives recreation through the saved state.
     */
    long mRawContactId;
    /**
     * Seeded from the intent extras by resolveIntent, then replaced by the trimmed field text at
     * save time; the field text, not the extra, is what gets written.
     */
    String mPhoneNumber;
    String mMailAddress;
    String mAccountType;

    /**
     * Intent data; its trailing id is parsed as the contact id by LaunchRawContactTask and
     * doPostSaveAction, and it is returned as the result data.
     */
    Uri mUri;
    /**
     * Editable field prefilled with the incoming number or address; its input type and key
     * listener are set per target in resolveIntent.
     */
    HtcAutoCompleteTextView mNumberText;

    /**
     * Shows the label of the chosen slot and opens the slot picker when tapped.
     */
    HtcRimButton mNumberButton;

    ContentResolver mResolver;
    /**
     * Account type of the loaded raw contact; its DataKind for the current mimetype supplies the
     * type list and the per-type and overall caps.
     */
    AccountType mCurrentContactsSource;
    /**
     * Loaded raw contact; createLists, fillSimData and savePhone read it, and it is parcelled with
     * the instance state.
     */
    EntityDelta mEntityDelta;

    Intent mLocalIntent;

    final int FLAGS_PHONE = 3;

    final int FLAGS_EMAIL = 33;

    /**
     * The initial true is overwritten with false in onCreate and then with the intent's isSim
     * extra in resolveIntent.
     */
    boolean isSIM = true;
    /**
     * Becomes true during list building as soon as any existing entry of the mimetype is not
     * primary, and nothing shown resets it; when true, inserted rows are marked IS_PRIMARY = 1.
     */
    boolean isNoPrimary;
    /**
     * Label typed in the custom-label dialog; cleared on each tap of the type button and written
     * as the LABEL column only when the slot type is custom.
     */
    String mCustomerLabel;
    /**
     * Stays -1 unless SIM mode is on; resolveIntent then sets it from the main or second SIM phone
     * type, and it is mapped to a slot for the length, email and update-Uri lookups.
     */
    int mSimPhoneType = -1;

    /**
     * Labeled text row that owns mNumberText.
     */
    HtcListItemBuilder ltbuilder;
    /**
     * Labeled drop-down row that owns mNumberButton.
     */
    HtcListItemBuilder lddbuilder;

    private TextWatcher mContentTextWatcher;
    /**
     * Slot picker, built lazily on the first tap and reused; onStop drops it so the next tap
     * builds it again.
     */
    Dialog mDialog;
    /**
     * Custom-label input dialog, created each time a custom slot is picked.
     */
    Dialog mTextDialog;
    String mName;

    final int MAX_VALUE = Integer.MAX_VALUE;
    /**
     * Defaults to the phone target; resolveIntent switches to MAIL only when no phone extra is
     * present, and the value picks the mimetype, label printer, warning dialog and save method.
     */
    SAVE_ATTRIBUTE mSaveTarget = SAVE_ATTRIBUTE.PHONE_NUMBER;

    // Contacts contract column index
    protected static final int RC_IDIdx = 0;
    /**
     * The RC_* positions follow RAWCONTACT_PROJECTION in order (id, account name, account type,
     * display name, deleted), so reordering one requires the other to change too.
     */
    protected static final int RC_ANIdx = 1;
    protected static final int RC_ATIdx = 2;
    protected static final int RC_NMIdx = 3;
    protected static final int RC_DELIdx = 4;

    /**
     * The DATA_* positions follow DATA_PROJECTION: DATA2 holds the type, DATA3 the custom label,
     * DATA1 the value, then the owning raw contact id.
     */
    protected static final int DATA_IDIdx = 0;
    protected static final int DATA_TYPEIdx = 1;
    protected static final int DATA_LABELIdx = 2;
    protected static final int DATA_DATAIdx = 3;
    protected static final int DATA_RWIdx = 4;

    // Contacts contract ordering
    protected static final String[] RAWCONTACT_PROJECTION = new String[] {
            RawContacts._ID, RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE,
            RawContacts.DISPLAY_NAME_PRIMARY, RawContacts.DELETED
    };

    protected static final String[] DATA_PROJECTION = new String[] {
            Data._ID, Data.DATA2, Data.DATA3, Data.DATA1, Data.RAW_CONTACT_ID
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // SIM mode starts off and is only switched on by the intent extra read in resolveIntent.
        isSIM = false;
        // The action bar wrapper must exist before resolveIntent sets the title through it.
        initTitleBar();
        setContentView(R.layout.specific_htc_save_data_into_contacts);
        mResolver = getContentResolver();

        ltbuilder = new HtcListItemBuilder(this, HtcListItemBuilder.ListItemType.LABELED_TEXT);
        lddbuilder = new HtcListItemBuilder(this, HtcListItemBuilder.ListItemType.LABELED_DROP_DOWN);

        ViewGroup view = (ViewGroup) findViewById(R.id.linearLayout);
        view.addView(ltbuilder);
        view.addView(lddbuilder);

        // resolveIntent writes the text, input type and key listener into this field, so the
        // builders must be attached first.
        mNumberText = ltbuilder.getHtcAutoCompleteTextView();
        mContentTextWatcher = new ContentTextWatcher();
        mNumberText.addTextChangedListener(mContentTextWatcher);
        mNumberButton = lddbuilder.getRimButton();

        mNumberButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isReady is set only at the end of createLists, so taps made before the raw
                // contact has loaded do nothing.
                if (isReady) {
                    mCustomerLabel = null;
                    if (mDialog == null)
                        mDialog = createSelectionDialog();
                    if (mDialog != null) {
                        mDialog.show();
                    }
                }
            }

        });

        HtcButtonFrameLayout buttonLayout = (HtcButtonFrameLayout) findViewById(R.id.ButtonLayout);
        buttonLayout.getButton1View().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Save path: possibly a replace confirmation, then the write, then the result and
                // finish.
                doSaveAction();
            }

        });

        // The save button starts enabled; the text watcher disables it when the field is cleared
        // and re-enables it only once a type counts as chosen.
        buttonLayout.getButton1View().setEnabled(true);

        buttonLayout.getButton2View().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doRevertAction();
            }

        });

        mLocalIntent = getIntent();
        // May call finish(), but onCreate still continues into launchSelfActivity; the task
        // returns early when the intent has no Uri.
        resolveIntent();

        // Starts the asynchronous load; assignEntity and createLists run only after the raw
        // contact is resolved.
        launchSelfActivity();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Keeps the intent, raw contact id and delta, so onRestoreInstanceState can rebuild the slot
     * list without waiting for a query.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("intent", mLocalIntent);
        outState.putLong("rawContactId", mRawContactId);
        outState.putParcelable("entity", mEntityDelta);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mLocalIntent = (Intent) savedInstanceState.getParcelable("intent");
        // Null when the state was saved before the load finished; onCreate has already started a
        // fresh load whose result also goes through assignEntity.
        mEntityDelta = (EntityDelta) savedInstanceState.getParcelable("entity");
        mRawContactId = savedInstanceState.getLong("rawContactId");
        if (mEntityDelta != null)
            assignEntity(mEntityDelta);
    }

    @Override
    public void onStop() {

        // Both dialogs are cancelled and dropped so that no window outlives the stop; they are
        // built again when needed.
        if (mTextDialog != null && mTextDialog.isShowing()) {
            mTextDialog.cancel();
        }
        mTextDialog = null;
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }
        mDialog = null;
        super.onStop();
    }

    private void doSaveAction() {
        // Null until createLists has run, so a save before loading completes does nothing at all.
        if (mSelectionDatas != null) {

            // The picker sets mSelectedIndex and mNowSelectedIndex together, while createLists
            // sets only mNowSelectedIndex. Copying it here keeps savePhone's SIM branch, which reads
            // mSelectedIndex, on the preselected slot when the picker was never opened.
            if (mSelectedIndex < 0)
                mSelectedIndex = mNowSelectedIndex;
            // createLists always preselects a slot when the array is non-empty, so
            // mNowSelectedIndex points either at that default or at the last pick.
            ItemData item = mSelectionDatas[mNowSelectedIndex];
            Dialog d = null;
            // An occupied slot gets a confirmation dialog whose Yes button performs the same save
            // and post-save steps, which is why this path returns here.
            if (item != null && !TextUtils.isEmpty(item.value)) {
                if (SAVE_ATTRIBUTE.PHONE_NUMBER == mSaveTarget)
                    d = createAddNumberWarningDialog(item);
                else if (SAVE_ATTRIBUTE.MAIL == mSaveTarget)
                    d = createAddMailWarningDialog(item);
                if (d != null) {
                    d.show();
                    return;
                }
            }

            // An empty placeholder slot is written directly without asking.
            if (item != null) {
                if (mSaveTarget == SAVE_ATTRIBUTE.PHONE_NUMBER) {
                    savePhoneHandleThrow(item);
                } else if (mSaveTarget == SAVE_ATTRIBUTE.MAIL) {
                    saveMailHandleThrow(item);
                }
            }
            // Runs after either save, whether or not a row was written, for example when the
            // trimmed field was empty.
            doPostSaveAction();
        }
    }

    private void savePhone(final ItemData item) {
        boolean isInsert = true;
        ContentValues values = new ContentValues();

        // A slot with a stored id or an existing value is updated; a placeholder built with id 0
        // and a null value becomes an insert. Example: an existing Mobile row with dataId 42
        // updates Data/42, while an empty Work placeholder inserts a new row under mRawContactId.
        if (item.dataId > 0 || item.value != null)
            isInsert = false;

        mPhoneNumber = mNumberText.getText().toString();
        mPhoneNumber = mPhoneNumber.trim();
        // Whitespace-only input is treated as empty and nothing is written.
        if (TextUtils.isEmpty(mPhoneNumber))
            return;

        // SIM records are rewritten as a whole: the name, both numbers and the email from the
        // mSIMDATA snapshot are all sent, and one number column is then replaced.
        if (isSIM) {
            if (mSIMDATA != null && mSIMDATA.recordnumber != null) {
                ContentValues simvalues = new ContentValues();

                simvalues.put("name", mSIMDATA.name);
                simvalues.put("number", mSIMDATA.number);
                simvalues.put("number1", mSIMDATA.number1);
                // The email column is blanked when the SIM slot reports no email support (zero or
                // negative).
                if (ContactsUtils.simSupportEmailNum(this, SIMAccount.getSlotByHtcExtPhoneType(mSimPhoneType)) <= 0) {
                    simvalues.put("emails", "");
                } else {
                    simvalues.put("emails", mSIMDATA.email);
                }

                if (!TextUtils.isEmpty(mPhoneNumber)) {
                    // The picked slot decides the SIM column: index 0 goes to number, and index 1
                    // goes to number1 only when the kind allows more than one entry, otherwise to
                    // number. Any other index leaves both numbers as they were.
                    if (mSelectedIndex == 0) {
                        simvalues.put("number", mPhoneNumber);
                    } else if (mSelectedIndex == 1) {
                        DataKind kind = mCurrentContactsSource.getKindForMimetype(getMimeType());
                        if (kind != null && kind.typeOverallMax > 1) {
                            simvalues.put("number1", mPhoneNumber);
                        } else {
                            simvalues.put("number", mPhoneNumber);
                        }

                    }
                }

                simvalues.put("recordNumber", mSIMDATA.recordnumber);

                // When no update Uri is available, no update is attempted: counts stays 0 and
                // result stays null.
                Uri simUri = ContactsUtils.getUpdateSimUriByHtcExtPhoneType(mSIMDATA.recordnumber, mSimPhoneType);

                int counts = 0;
                Uri result = null;
                if (simUri != null) {
                    try {
                        counts = mResolver.update(simUri, simvalues, null, null);
                        // On the platform variant flagged by FeatureUtil, the returned count is
                        // also handed to UpdateSIMStatus to be parsed as an error code.
                        if (FeatureUtil.isMTK()) {
                            UpdateSIMStatus.parseMTKSIMErrorCode(counts);
                        }
                        if (counts > 0) {
                            result = simUri;
                        } else {
                            result = null;
                        }
                    } catch (UnsupportedOperationException e) {
                        counts = 0;
                        String msg = e.getMessage();
                        if (msg != null) {
                            if (msg.startsWith("MemoryFull") || msg.startsWith("AdnFull")
                                    || msg.startsWith("Error")) {
                                result = Uri.parse(msg);
                            }
                        }
                    }
                }

                int status = UpdateSIMStatus.processSIMUpdateErrorUri(result);
                // These four statuses get a specific message from UpdateSIMStatus for this phone
                // type; otherwise the generic SIM error toast appears only when no record was
                // updated.
                if (status == 5
                        || status == 6
                        || status == 7
                        || status == 8) {

                    int phoneType = mSimPhoneType;
                    String textString = UpdateSIMStatus.getSIMErrorDescirptionResource(this, status, phoneType);
                    if (!TextUtils.isEmpty(textString)) {
                        Toast.makeText(this, textString, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (counts <= 0) {
                        Toast.makeText(this, R.string.htc_sim_error, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        } else {
            // Inserting through the raw contact's data directory attaches the new row to
            // mRawContactId without setting RAW_CONTACT_ID explicitly.
            Uri uri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, mRawContactId);
            Uri modifyUri = Uri.withAppendedPath(uri, RawContacts.Data.CONTENT_DIRECTORY);

            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, mPhoneNumber);
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, item.type);
            values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);

            // The label is stored only for the custom type; it stays null when the custom dialog
            // was cancelled or never confirmed.
            if (item.type == Phone.TYPE_CUSTOM) {
                values.put(ContactsContract.CommonDataKinds.Phone.LABEL, mCustomerLabel);
            }
            if (isInsert) {
                // Marks the new row primary when some existing entry was found to be non-primary
                // during list building.
                if (isNoPrimary) {
                    values.put(ContactsContract.Data.IS_PRIMARY, 1);
                }
                Uri result = mResolver.insert(modifyUri, values);
                // The toast is shown only when the provider returned a row Uri.
                if (result != null)
                    Toast.makeText(this, R.string.contactSavedToast, Toast.LENGTH_SHORT).show();
                ValuesDelta delta = mEntityDelta.getValues();
                String accountType = delta.getAsString(RawContacts.ACCOUNT_TYPE);
                // For this one account type, ContactsUtils.triggerExchangeSyc is called after an
                // insert; updates do not call it.
                if ((accountType != null) && (accountType.equals("com.htc.android.mail.eas"))) {
                    ContactsUtils.triggerExchangeSyc(SaveNumberToExistContactActivity.this);
                }
            } else {
                modifyUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, item.dataId);
                // Updates the row by its own id; the toast is shown regardless of how many rows
                // changed.
                mResolver.update(modifyUri, values, null, null);
                Toast.makeText(this, R.string.contactSavedToast, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Same insert-or-update rule as savePhone, without a SIM path and without the empty-text
     * return, so an empty trimmed field writes an empty address.
     */
    private void saveMail(ItemData item) {
        boolean isInsert = true;
        ContentValues values = new ContentValues();

        if (item.dataId > 0 || item.value != null)
            isInsert = false;

        Uri uri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, mRawContactId);
        Uri modifyUri = Uri.withAppendedPath(uri, RawContacts.Data.CONTENT_DIRECTORY);

        mMailAddress = mNumberText.getText().toString();
        mMailAddress = mMailAddress.trim();
        values.put(ContactsContract.CommonDataKinds.Email.DATA, mMailAddress);
        values.put(ContactsContract.CommonDataKinds.Email.TYPE, item.type);
        values.put(ContactsContract.Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);

        if (item.type == Email.TYPE_CUSTOM) {
            // Phone.LABEL and Email.LABEL name the same DATA3 column in the contacts contract, so
            // the custom label lands in the email row's label.
            values.put(ContactsContract.CommonDataKinds.Phone.LABEL, mCustomerLabel);
        }

        if (isInsert) {
            if (isNoPrimary) {
                values.put(ContactsContract.Data.IS_PRIMARY, 1);
            }
            Uri result = mResolver.insert(modifyUri, values);
            // An insert shows the created toast, an update the saved toast.
            if (result != null)
                Toast.makeText(this, R.string.contactCreatedToast, Toast.LENGTH_SHORT).show();
        } else {
            modifyUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, item.dataId);
            mResolver.update(modifyUri, values, null, null);
            Toast.makeText(this, R.string.contactSavedToast, Toast.LENGTH_SHORT).show();
        }
    }

    private void doRevertAction() {
        // Leaves without writing anything.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void resolveIntent() {
        int resName = -1;
        if (mLocalIntent != null) {
            Intent intent = mLocalIntent;
            Uri uri = intent.getData();
            mUri = uri;
            Bundle extras = intent.getExtras();
            // Both extras are read; when both are present the phone number wins, because it is
            // checked first below.
            mMailAddress = obtainEmailAddressFromExtras(extras);
            mPhoneNumber = obtainPhoneNumberFromExtras(extras);

            // Without a contact Uri nothing can be loaded, so the activity ends before any field
            // is set up.
            if (mUri == null) {
                if (DEBUG)
                    Log.v(TAG, "resolveIntent mUri is null , finish");
                finish();
                return;
            }

            isSIM = intent.getBooleanExtra("isSim", false);
            // In SIM mode the type is treated as already chosen, so the watcher can re-enable save
            // without a pick; otherwise the first pick in the slot picker sets this flag.
            isSetType = isSIM;
            boolean isSecondSim = intent.getBooleanExtra("isSecondSim", false);
            if (isSetType) {
                // The second-SIM extra only matters in SIM mode.
                mSimPhoneType = isSecondSim ? Constants.getSecondSIMPhoneType() : Constants.getMainSimPhoneType();
            }

            if (mPhoneNumber != null) {
                mSaveTarget = SAVE_ATTRIBUTE.PHONE_NUMBER;
                String formattedNumber = mPhoneNumber;
                // Formatting changes only the displayed text, but savePhone reads the field, so
                // the formatted text is what gets saved.
                if (FeatureUtil.isPhoneNumberAutoFormatting()) {
                    formattedNumber = ContactsUtils.formatPhoneNumber(
                            mAppContext, mPhoneNumber, null);
                } 
                mNumberText.setText(formattedNumber);
                ltbuilder.setLabeledText(R.string.number);
                resName = R.string.va_add_number;
                mNumberText.setInputType(InputType.TYPE_CLASS_PHONE);
                mNumberText.setKeyListener(PhoneNumberDialerKeyListener.getInstance());
                if (isSIM) {
                    // limit the number to the length the SIM supports
                    int slotId = SIMAccount.getSlotByHtcExtPhoneType(mSimPhoneType);
                    int length = ContactsUtils.simSupportPhoneLength(this, slotId);
                    // A non-positive length from the SIM falls back to 40. Example: a slot limit
                    // of 20 with a 25-character number cuts mPhoneNumber to its first 20
                    // characters, and the field is then limited to 20.
                    if (length <= 0) {
                        length = 40;
                    }
                    if (length > 0 && !TextUtils.isEmpty(mPhoneNumber)
                            && mPhoneNumber.length() > length) {
                        mPhoneNumber = mPhoneNumber.substring(0, length);
                    }
                    ContactsUtils.restrainTextViewLength(mNumberText, length);
                }
            } else if (mMailAddress != null) {
                mSaveTarget = SAVE_ATTRIBUTE.MAIL;
                mNumberText.setText(mMailAddress);
                ltbuilder.setLabeledText(R.string.nn_mail);
                resName = R.string.htc_save_mail_title;
                mNumberText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                // The activity is finished here without a return, so the title and row labels
                // below are still set.
                if (isSIM) {
                    if (DEBUG)
                        Log.v(TAG, "resolveIntent is SIM , finish");
                    finish();
                }
            } else {
                if (DEBUG)
                    Log.v(TAG, "resolveIntent no data finish: ");
                finish();
                return;
            }

            // The title follows the chosen target: the add-number title or the save-mail title.
            if (resName > 0) {
                setTitleBar(resName);
            }
            lddbuilder.setLabeledText(R.string.htc_type);
        }

    }

    private void initTitleBar() {

        // The back arrow routes to onBackPressed, so it behaves like the system back key.
        mLocalActionBar = new GenericActionBar(this, getActionBar(), 1);
        mLocalActionBar.getCustomContainer()
                .setBackUpOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
    }

    private void setTitleBar(int resId) {
        mLocalActionBar.setActionBarText(resId);
    }

    private String getMimeType() {
        // Any target other than the phone number maps to the email mimetype.
        return (mSaveTarget == SAVE_ATTRIBUTE.PHONE_NUMBER) ? ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                : ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
    }

    public void assignEntity(EntityDelta state) {
        // The account type and data set from the raw contact row select the AccountType, whose
        // DataKind drives slot building.
        AccountTypeManager sources = AccountTypeManager.getInstance(getApplicationContext());
        ValuesDelta delta = state.getValues();
        String accountType = delta.getAsString(RawContacts.ACCOUNT_TYPE);
        String dataSet = delta.getAsString(RawContacts.DATA_SET);
        mAccountType = accountType;
        Long rawContactIdLong = delta.getAsLong(RawContacts._ID);
        if (rawContactIdLong != null) {
            mRawContactId = rawContactIdLong;
        } else {
            mRawContactId = 0;
        }

        AccountType source = sources.getAccountType(accountType, dataSet);

        mCurrentContactsSource = source;
        DataKind kind = mCurrentContactsSource.getKindForMimetype(getMimeType());
        // The delta must be stored before createLists, which reads it through fillSimData and
        // createContactsDataItemList.
        mEntityDelta = state;
        createLists();

        // A kind without types gets a generic row label instead of the type label;
        // createSelectionDialog applies the same rule to the picker title.
        if (kind == null || kind.typeList == null || kind.typeList.size() == 0) {
            if (mSaveTarget == SAVE_ATTRIBUTE.PHONE_NUMBER) {
                lddbuilder.setLabeledText(R.string.ghostData_phone);
            } else {
                lddbuilder.setLabeledText(R.string.nn_email_address);
            }
        } else {
            lddbuilder.setLabeledText(R.string.htc_type);
        }

    }

    private String getPhoneTypeString(int type) {
        // Maps the phone type through BaseAccountType to a string resource.
        int resId = BaseAccountType.getPhoneTypeLabelResource(type);
        return getString(resId);
    }

    private String getMailTypeString(int type) {
        String s = null;
        // -1 is the placeholder type given to entries when the kind has no type list; it maps to
        // the generic email string, and other types use the platform's email type labels.
        if (type == -1) {
            s = getString(R.string.nn_email);
        } else {
            CharSequence seq = ContactsContract.CommonDataKinds.Email.getTypeLabel(getResources(), type, null);
            if (seq != null) {
                s = seq.toString();
            }
        }
        return s;
    }

    private String getPostalTypeString(int type) {
        String s = null;
        // Same scheme as the email labels, using the platform's postal type labels and the postal
        // group string for -1.
        if (type == -1) {
            s = getString(R.string.postalLabelsGroup);
        } else {
            CharSequence seq = ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(getResources(), type, null);
            if (seq != null) {
                s = seq.toString();
            }
        }
        return s;
    }

    private ItemData[] createContactsDataItemList(String mimetype, String defaultLabel, LabelPrinter printer) {

        // Cleared on each build; collects the existing entries placed in capped slots and in slots
        // of a kind without types.
        mItemList.clear();
        // One list per distinct existing type, in order of first appearance, built by
        // insertToPreList.
        ArrayList<ArrayList<ItemData>> preUsedList = new ArrayList<ArrayList<ItemData>>();
        DataKind kind = mCurrentContactsSource.getKindForMimetype(mimetype);
        // A null result makes createLists finish the activity.
        if (kind == null)
            return null;

        ItemData[] selectionList = null;
        List<EditType> types = kind.typeList;
        int sum = 0;
        if (types != null) {
            // Adds up the per-type caps: a negative cap means unlimited and pins the sum at
            // Integer.MAX_VALUE, and a zero cap is skipped. Example: Home 1 and Work 2 give 3;
            // Home 1, Mobile 2, Other unlimited give MAX_VALUE.
            for (EditType type : types) {
                int max = type.specificMax;
                if (max < 0) {
                    max = Integer.MAX_VALUE;
                } else if (max == 0) {
                    continue;
                }
                if (sum == Integer.MAX_VALUE)
                    continue;

                if (max == Integer.MAX_VALUE) {
                    sum = max;
                } else {
                    sum += max;
                }
            }
        }

        int kindMax;
        // Without a type list the kind's overall cap decides the slot count.
        if (types == null) {
            kindMax = kind.typeOverallMax;
        } else {
            kindMax = sum;
        }

        ArrayList<ValuesDelta> dataList = mEntityDelta.getMimeEntries(mimetype);
        int phonecounts = 0;
        if (dataList != null && dataList.size() > 0) {
            phonecounts = dataList.size();
            // Each stored row becomes an ItemData holding its DATA2 type (0 when absent), DATA3
            // label, DATA1 value and row id.
            for (ValuesDelta delta : dataList) {
                Long dataIdLong;
                int isPrimary;
                int type = delta.getAsInteger(Data.DATA2, 0);
                String data = delta.getAsString(Data.DATA1);
                dataIdLong = delta.getAsLong(Data._ID);
                long dataId = 0;
                if (dataIdLong != null) {
                    dataId = dataIdLong;
                }
                String label = delta.getAsString(Data.DATA3);
                isPrimary = delta.getAsInteger(Data.IS_PRIMARY, 0);
                if (!isNoPrimary) {
                    isNoPrimary = (isPrimary == 0) ? true : false;
                }
                if (types == null) {
                    // without a type list every entry uses the default type (-1)
                    type = -1;
                }

                insertToPreList(preUsedList, new ItemData(type, label, data, dataId));
            }
        }

        if (isDebug) {
            Log.v(TAG, "check preList  ----begin");
            for (ArrayList<ItemData> list : preUsedList) {
                Log.v(TAG, "preUsedList:  # " + list + "     " + list.size());
            }
            Log.v(TAG, "check preList  ----end ");
        }

        String LabelFormat = "%s %d";
        String unlimitLabelFormat = "%s";
        int loopsize = 0;
        // The four branches reduce to two cases: without a type list loopsize is kindMax, with one
        // it is the number of types.
        boolean isUnlimit = (kindMax == Integer.MAX_VALUE || kindMax < 0) ? true : false;
        if (types == null && isUnlimit) {
            loopsize = kindMax;
        } else if (types == null && !isUnlimit) {
            loopsize = kindMax;
        } else if (types != null && isUnlimit) {
            loopsize = types.size();
        } else if (types != null && !isUnlimit) {
            loopsize = types.size();
        }

        // A finite cap gives exactly kindMax slots; an unlimited cap with types gives one slot per
        // type plus one per existing entry. Example: Home 1 and Other unlimited with two Other
        // entries gives 2 + 2 = 4 slots: Home, Other, Other and an empty Other.
        if (kindMax < Integer.MAX_VALUE) {
            selectionList = new ItemData[kindMax];
        } else {
            if (types != null) {
                selectionList = new ItemData[types.size() + phonecounts];
            } else {
                selectionList = new ItemData[loopsize];
            }
        }

        // With no type list every entry is typed -1 and shares the first group, so existing
        // entries fill the first slots in order and the rest stay empty. Example: cap 3 with one
        // entry gives that entry labelled "<default> 1", then empty "<default> 2" and "<default>
        // 3".
        if (types == null) {
            for (int i = 0; i < loopsize; ++i) {
                String baselabel = String.format(LabelFormat, defaultLabel, i + 1);
                boolean hasData = false;
                if (!preUsedList.isEmpty()) {
                    ArrayList<ItemData> daList = preUsedList.get(0);
                    if (daList != null && !daList.isEmpty()) {
                        ItemData item = daList.get(0);
                        item.label = baselabel;
                        mItemList.add(item);
                        daList.remove(item);
                        selectionList[i] = item;
                        hasData = true;
                    }
                }
                if (!hasData) {
                    selectionList[i] = new ItemData(-1, baselabel, null, 0);
                }
            }
        } else {
            int index = 0;
            for (EditType type : types) {
                int counts = type.specificMax;
                String baselabel;
                String label = printer.printLabel(type.rawValue);
                // An unlimited type takes all its existing entries and then one empty slot, and
                // its whole group is removed from preUsedList.
                if (counts < 0) {
                    baselabel = String.format(unlimitLabelFormat, label);
                    ArrayList<ItemData> list = getListFromPreList(preUsedList, type.rawValue);
                    if (list != null) {
                        for (int i = 0; i < list.size(); ++i) {
                            ItemData item = list.get(i);
                            item.label = label;
                            selectionList[index] = item;
                            index += 1;
                        }
                        preUsedList.remove(list);
                    }
                    selectionList[index] = new ItemData(type.rawValue, baselabel, null, 0);
                    index += 1;
                } else {
                    // A capped type gets exactly counts slots: the first labelled with the bare
                    // type, later ones with the type plus 1, 2 and so on; each slot takes the next
                    // remaining entry of that type. Example: Work cap 2 with no entries gives
                    // empty "Work" and "Work 1".
                    for (int i = 0; i < counts; ++i) {
                        if (i > 0) {
                            baselabel = String.format(LabelFormat, label, i);
                        } else {
                            baselabel = String.format(unlimitLabelFormat, label);
                        }
                        ArrayList<ItemData> list = getListFromPreList(preUsedList, type.rawValue);
                        // getListFromPreList skips emptied groups, so once a type's entries are
                        // used up its remaining slots become placeholders.
                        if (list != null) {
                            ItemData item = list.get(0);
                            // Existing entries always get the bare type label, not the numbered
                            // placeholder label.
                            item.label = label;
                            mItemList.add(item);
                            list.remove(item);
                            selectionList[index] = item;
                        } else {
                            selectionList[index] = new ItemData(type.rawValue, baselabel, null, 0);
                        }
                        index += 1;
                    }
                }
            }

            // Groups left over hold entries whose type has no slot or whose count exceeds the cap;
            // they are labelled unknown and appended while the array has room. In the capped case
            // the type loop already fills all kindMax slots, so these entries are not placed.
            if (preUsedList.size() != 0) {

                for (ArrayList<ItemData> list : preUsedList) {
                    for (ItemData data : list) {
                        data.label = getString(R.string.unknown_contacts);
                        if (index < selectionList.length) {
                            selectionList[index] = data;
                            index += 1;
                        } else
                            break;
                    }
                }

            }
        }
        return selectionList;
    }

    /**
     * Display strings parallel to mSelectionDatas; index i in the picker is slot i.
     */
    String[] mSelectionShowList = null;
    ItemData[] mSelectionDatas = null;
    ArrayList<ItemData> mItemList = new ArrayList<ItemData>();
    /**
     * Set by the picker and by the doSaveAction fallback; savePhone's SIM branch reads it.
     */
    int mSelectedIndex = -1;
    /**
     * Value of mSelectedIndex before the last pick, restored when the custom-label dialog is
     * cancelled.
     */
    int mPreSelectedIndex = -1;
    /**
     * Slot doSaveAction saves into; set by createLists and by the picker.
     */
    int mNowSelectedIndex = -1;
    String label_0_format = null;
    String label_format = null;
    int mRecordNumber = 0;

    private void createLists() {
        if (isDebug)
            Log.v(TAG, "createLists E");

        // The SIM record snapshot must exist before a SIM save rewrites the whole record.
        if (isSIM) {
            fillSimData();
        }

        if (mSaveTarget == SAVE_ATTRIBUTE.PHONE_NUMBER) {

            mSelectionDatas = createContactsDataItemList(Phone.CONTENT_ITEM_TYPE,
                    getString(R.string.nn_phone), new PhoneLabelPrinter());

        } else if (mSaveTarget == SAVE_ATTRIBUTE.MAIL) {
            mSelectionDatas = createContactsDataItemList(Email.CONTENT_ITEM_TYPE,
                    getString(R.string.nn_email), new EmailLabelPrinter());
        } else {
            mSelectionDatas = createContactsDataItemList(StructuredPostal.CONTENT_ITEM_TYPE,
                    getString(R.string.nn_email), new PostalLabelPrinter());
        }

        if (mSelectionDatas != null) {
            mSelectionShowList = new String[mSelectionDatas.length];

            int i = 0;
            int numbercounts = 0;
            // preselect the first empty slot
            for (int j = 0; j < mSelectionDatas.length; ++j) {
                if (TextUtils.isEmpty(mSelectionDatas[j].value)) {
                    String dlabel = getShowText(mSelectionDatas[j]);
                    mNumberButton.setText(dlabel);
                    mNowSelectedIndex = j;
                    break;
                } else {
                    ++numbercounts;
                }
            }

            // When every slot is occupied, slot 0 is chosen, so saving without picking asks to
            // replace it.
            if (numbercounts == mSelectionDatas.length) {
                String dlabel = getShowText(mSelectionDatas[0]);
                mNumberButton.setText(dlabel);
                mNowSelectedIndex = 0;
            }

            for (ItemData data : mSelectionDatas) {
                mSelectionShowList[i] = getShowText(data);
                i += 1;
            }
        } else {
            // No slot array means the kind is unknown for this account, so the activity ends.
            finish();
        }

        // Unblocks the type button even when the activity is finishing.
        isReady = true;
        if (isDebug)
            Log.v(TAG, "createLists X");

    }

    private void insertToPreList(ArrayList<ArrayList<ItemData>> preUsedList, ItemData data) {
        boolean isInsert = false;
        for (ArrayList<ItemData> list : preUsedList) {
            // Groups by comparing against each group's first entry; groups are never empty while
            // they are being built. Example: Mobile, Home, Mobile gives [[Mobile, Mobile],
            // [Home]].
            if (list.size() != 0 && list.get(0).type == data.type) {
                list.add(data);
                isInsert = true;
                break;
            }
        }
        if (!isInsert) {
            ArrayList<ItemData> newlist = new ArrayList<ItemData>();
            newlist.add(data);
            preUsedList.add(newlist);
        }
    }

    /**
     * Whether a type counts as chosen; the text watcher only re-enables save when it is true.
     */
    boolean isSetType = false;

    private HtcAlertDialog createSelectionDialog() {

        // Null until createLists has built the display strings; the caller then shows nothing.
        if (mSelectionShowList == null)
            return null;
        String[] mSelection = mSelectionShowList;

        Builder builder = new HtcAlertDialog.Builder(this);
        builder.setItems(mSelection, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ItemData item = mSelectionDatas[which];
                // Remembers the previous pick so a cancelled custom-label dialog can restore it.
                mPreSelectedIndex = mSelectedIndex;
                mSelectedIndex = which;
                mNowSelectedIndex = which;
                if (isDebug)
                    Log.v(TAG, "SelectionDialog: onClick:  " + item);
                // Phone.TYPE_CUSTOM and Email.TYPE_CUSTOM are both 0, so any slot of type 0,
                // including entries stored without a DATA2 type, opens the label input instead of
                // updating the button here.
                if (item.type == Phone.TYPE_CUSTOM || item.type == Email.TYPE_CUSTOM) {
                    mTextDialog = createInputCustomDialog(item);
                    mTextDialog.show();
                } else {
                    String label = getShowText(item);
                    mNumberButton.setText(label);
                }
                // The first pick enables save and marks the type chosen for the text watcher.
                if (!isSetType) {
                    enableOkButton();
                    isSetType = true;
                }
            }
        });

        // The title rule matches the row label set in assignEntity.
        DataKind kind = mCurrentContactsSource.getKindForMimetype(getMimeType());
        if (kind == null || kind.typeList == null || kind.typeList.size() == 0) {
            if (mSaveTarget == SAVE_ATTRIBUTE.PHONE_NUMBER) {
                builder.setTitle(R.string.ghostData_phone);
            } else {
                builder.setTitle(R.string.nn_email_address);
            }
        } else {
            builder.setTitle(R.string.htc_type);
        }

        return builder.create();
    }

    private HtcAlertDialog createAddNumberWarningDialog(ItemData item) {
        // A null result for an empty slot makes doSaveAction save directly; Yes saves and
        // finishes, No only closes the dialog and keeps the activity open.
        if (item == null || TextUtils.isEmpty(item.value))
            return null;
        String s1 = (item.label == null) ? "" : item.label;
        Builder builder = new HtcAlertDialog.Builder(this);
        builder.setTitle(R.string.va_add_number).setMessage(
                getString(R.string.htc_save_number_replace, s1)).setPositiveButton(
                R.string.va_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        savePhoneHandleThrow(item);
                        doPostSaveAction();
                    }
                }).setNegativeButton(R.string.va_no,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();

                            }
                        });
        return builder.create();
    }

    private HtcAlertDialog createAddMailWarningDialog(ItemData item) {
        if (item == null || TextUtils.isEmpty(item.value))
            return null;
        // Same flow as the number warning, using the mail save and mail strings.
        String s1 = (item.label == null) ? "" : item.label;
        Builder builder = new HtcAlertDialog.Builder(this);
        builder.setTitle(R.string.htc_save_mail_title).setMessage(
                getString(R.string.htc_save_mail_replace, s1)).setPositiveButton(
                R.string.va_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        saveMailHandleThrow(item);
                        doPostSaveAction();
                    }
                }).setNegativeButton(R.string.va_no,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();

                            }
                        });
        return builder.create();
    }

    private void doPostSaveAction() {
        try {
            if (!isSIM) {
                // The contact id comes from the last segment of the intent Uri; SIM mode
                // broadcasts with id 0 instead. A failure here is only logged, and the result is
                // still set.
                long contactId = ContentUris.parseId(mUri);
                ContactsUtils.broadcastFavoriteChangeIntent(mAppContext, contactId);
            } else {
                ContactsUtils.broadcastFavoriteSIMContactChangeIntent(mAppContext, 0L);
            }
        } catch (Exception e) {
            Log.e(TAG, "error ", e);
        }
        Intent newIntent = new Intent();
        newIntent.setData(mUri);
        // The result carries the contact Uri that was passed in.
        setResult(RESULT_OK, newIntent);
        finish();
    }

    private String getShowText(ItemData data) {
        if (data == null)
            return null;

        // Builds "label: value" with both parts trimmed; a placeholder shows only its label, and
        // an item with neither gives an empty string.
        StringBuffer buf = new StringBuffer();
        String label;
        if (data.label != null) {
            label = data.label.trim();
            if (buf != null)
                buf.append(label);
        }

        String text;
        if (data.value != null) {
            if (buf != null) {
                buf.append(":").append(' ');
                text = data.value.trim();
                buf.append(text);
            }
        }
        return buf.toString();
    }

    private ArrayList<ItemData> getListFromPreList(ArrayList<ArrayList<ItemData>> preUsedList, int type) {
        ArrayList<ItemData> result = null;
        for (ArrayList<ItemData> list : preUsedList) {
            // Returns the first non-empty group whose type matches, or null, which callers treat
            // as no entries left.
            if (list.size() != 0 && list.get(0).type == type) {
                result = list;
                break;
            }
        }
        return result;
    }

    private HtcAlertDialog createInputCustomDialog(final ItemData data) {
        HtcListItem listitem = new HtcListItem(this);
        final HtcAutoCompleteTextView label = new HtcAutoCompleteTextView(this);
        label.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.WORDS));
        label.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        label.requestFocus();
        label.setTextAppearance(mAppContext, R.style.list_primary_m);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        listitem.addView(label, params);
        return new HtcAlertDialog.Builder(this)
                .setView(listitem)
                .setTitle(R.string.customLabelPickerTitle)
                .setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK stores the typed label for saveMail or savePhone and shows it alone
                        // on an empty slot, or as "label: value" on an occupied one.
                        mCustomerLabel = label.getText().toString();
                        String text = null;
                        if (data.value == null) {
                            text = mCustomerLabel;
                        } else {
                            text = mCustomerLabel + ": " + data.value;
                        }
                        mNumberButton.setText(text);

                    }

                }).setNegativeButton(R.string.va_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancel restores only mSelectedIndex; mNowSelectedIndex and the button
                        // text keep the custom pick, and mCustomerLabel stays cleared.
                        mSelectedIndex = mPreSelectedIndex;
                    }
                })
                .create();
    }

    private void enableOkButton() {
        // The button is looked up in the layout each time rather than kept in a field.
        HtcButtonFrameLayout buttonLayout = (HtcButtonFrameLayout) findViewById(R.id.ButtonLayout);
        buttonLayout.getButton1View().setEnabled(true);
    }

    private void disableOkButton() {
        HtcButtonFrameLayout buttonLayout = (HtcButtonFrameLayout) findViewById(R.id.ButtonLayout);
        buttonLayout.getButton1View().setEnabled(false);
    }

    /**
     * Compares the trimmed lengths before and after each edit: going from text to empty disables
     * save, and going from empty to text enables it only once a type counts as chosen. Example:
     * typing a space into an empty field leaves both lengths 0, so nothing changes.
     */
    private class ContentTextWatcher implements TextWatcher {
        int beforeLen = 0;
        int currentLen = 0;

        @Override
        public void afterTextChanged(Editable s) {
            if (currentLen == 0 && beforeLen > 0) {
                disableOkButton();
            } else if (currentLen > 0 && beforeLen == 0 && isSetType) {
                enableOkButton();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence buffer, int start, int olen, int nlen) {
            beforeLen = buffer.toString().trim().length();
        }

        @Override
        public void onTextChanged(CharSequence buffer, int start, int olen, int nlen) {
            currentLen = buffer.toString().trim().length();
        }

    }

    /**
     * Snapshot of the SIM record built by fillSimData; savePhone skips the SIM update when it is
     * null or has no record number.
     */
    private SIMDATA mSIMDATA;

    public void savePhoneHandleThrow(final ItemData item) {
        // Only a full-database error is handled here; other exceptions propagate to the caller.
        try {
            savePhone(item);
        } catch (android.database.sqlite.SQLiteFullException e) {
            ContactsUtils.handleSQLiteFullException(SaveNumberToExistContactActivity.this, e);
        }
    }

    public void saveMailHandleThrow(final ItemData item) {
        try {
            saveMail(item);
        } catch (android.database.sqlite.SQLiteFullException e) {
            ContactsUtils.handleSQLiteFullException(SaveNumberToExistContactActivity.this, e);
        }
    }


    /**
     * One slot in the picker: a null value marks an empty placeholder, dataId 0 means no stored
     * row, and type -1 is used when the kind has no type list. The label is overwritten by the
     * list builder.
     */
    private static class ItemData {
        public int type = -1;
        public String label;
        public String value;
        public long dataId;

        public ItemData(int t, String l, String v, long id) {
            type = t;
            label = l;
            value = v;
            dataId = id;
        }

        @Override
        public String toString() {
            return "ItemData( " + type + ", " + label + " , " + value + "  , " + dataId + "  )";
        }
    }

    /**
     * Column values sent in a SIM update; the empty-string defaults are written as-is for parts
     * the contact lacks.
     */
    private static class SIMDATA {
        public String recordnumber;
        public String name = "";
        public String number = "";
        public String number1 = "";
        public String email = "";
    }

    /**
     * POSTAL is handled by createLists but never set by resolveIntent.
     */
    enum SAVE_ATTRIBUTE {
        PHONE_NUMBER, MAIL, POSTAL
    };

    /**
     * Request code for the member picker, matched in onActivityResult.
     */
    static final int REQUEST_PICK_JOINT_MEMBER = 101;
    /**
     * Set by createLists; gates the type button.
     */
    private boolean isReady;

    private void launchSelfActivity(){
        // Uses getIntent(), not the restored mLocalIntent.
        LaunchRawContactTask task = new LaunchRawContactTask(this);
        task.execute(getIntent());
    }


    public void loadRawContact(long rawContactId){
        // Loads the raw contact off the main thread; the result reaches assignEntity in
        // onPostExecute.
        LoadRawContactTask loasTask = new LoadRawContactTask(this);
        loasTask.execute(rawContactId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(REQUEST_PICK_JOINT_MEMBER == requestCode){
            if (isFinishing()) {
                return;
            }

            // Cancelling the member picker ends this activity too; a result without data leaves it
            // open with nothing loaded.
            if(resultCode == RESULT_CANCELED){
                finish();
            } else {
                if(data != null && data.getData() != null){
                    Uri uri = data.getData();
                    // The picked Uri's last segment is taken as the raw contact id.
                    long rawContactId = ContentUris.parseId(uri);
                    loadRawContact(rawContactId);
                }
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);

        }
    }

    private static class LaunchRawContactTask extends
            WeakAsyncTask<Intent, Void, Void, SaveNumberToExistContactActivity> {
        /**
         * Only _ID is selected, so column 0 below is the raw contact id.
         */
        String[] projection = new String[]{ Data._ID};

        public LaunchRawContactTask(SaveNumberToExistContactActivity target) {
            super(target);
        }

        @Override
        protected Void doInBackground(SaveNumberToExistContactActivity target, Intent... params) {
            SaveNumberToExistContactActivity activity = target;

            ContentResolver resolver = activity.getContentResolver();
            final Intent intent = params[0];
            final Uri uri = intent.getData();
            // The intent data must end in a numeric contact id; resolveIntent has already finished
            // the activity when the Uri is null, so the task stops here.
            if (uri == null) {
                return null;
            }
            final long contactId = ContentUris.parseId(uri);

            Uri rawContactUri = RawContacts.CONTENT_URI;
            // Selects the contact's raw contacts that are not marked deleted; the id is a parsed
            // long, concatenated into the selection.
            final String selection = RawContacts.CONTACT_ID + " = " + contactId + " AND "
                                        + RawContacts.DELETED + " = 0 ";
            Cursor cursor = resolver.query(rawContactUri, projection, selection,
                    null, null);

            // -1 stands for a missing cursor and falls into the finish branch together with zero
            // matches.
            int counts = -1;
            if(cursor != null){
                counts = cursor.getCount();
            }
            if(isDebug){
                Log.v(TAG, "LaunchRawContactTask: doInBackground counts: " +counts);
            }
            // a joined contact lets the user pick one of its raw contacts
            if(counts > 1){
                final Intent requestIntent = new Intent("com.htc.contacts.ACTION_PICK_JOINT_MEMBERS");
                requestIntent.setData(intent.getData());
                activity.startActivityForResult(requestIntent, REQUEST_PICK_JOINT_MEMBER);
            } else if(counts == 1){
                // A single raw contact is loaded directly without asking the user.
                if(cursor.moveToFirst()) {
                    long rawContactId = cursor.getLong(0);
                    activity.loadRawContact(rawContactId);
                }
            } else {
                if(DEBUG){
                    Log.v(TAG, "LaunchRawContactTask finish: "+counts);
                }
                activity.finish();
            }

            if(cursor != null){
                cursor.close();
            }
            return null;
        }
    }

    private static class LoadRawContactTask extends
            WeakAsyncTask<Long, Void, EntityDelta, SaveNumberToExistContactActivity> {

        public LoadRawContactTask(SaveNumberToExistContactActivity target) {
            super(target);
        }

        @Override
        protected EntityDelta doInBackground(SaveNumberToExistContactActivity target, Long... params) {
            Context context = target;
            Long rawContectId = params[0];
            ContentResolver resolver = context.getContentResolver();
            // Selects rows of one raw contact by id; the id is a Long, concatenated into the
            // selection.
            final String selection = RawContacts._ID + " = " + rawContectId;
            return fromQuery(resolver, selection, null, null);
        }

        @Override
        protected void onPostExecute(SaveNumberToExistContactActivity target, EntityDelta result) {
            // A missing raw contact ends the activity; a result that arrives while finishing is
            // ignored.
            if(result == null){
                if(DEBUG){
                    Log.v(TAG, "LoadRawContactTask finish: result is null");
                }
                target.finish();
            } else {
                if (!target.isFinishing()) {
                    target.assignEntity(result);
                }
            }
        }

        EntityDelta fromQuery(ContentResolver resolver, String selection, String[] selectionArgs,
                String sortOrder) {
            EntityDelta entity = null;
            Uri uri = RawContactsEntity.CONTENT_URI;
            // The RawContactsEntity rows of one raw contact are grouped into a single Entity by
            // the iterator; only the first entity is used, and an empty cursor yields null.
            Cursor c = resolver.query(uri, null, selection, selectionArgs, sortOrder);

            if(c != null){
                EntityIterator entityIterator = RawContacts.newEntityIterator(c);
                try {
                    if (entityIterator.hasNext()) {
                        final Entity before= entityIterator.next();
                        entity = EntityDelta.fromBefore(before);
                    }
                } finally {
                    // Closing the iterator also closes the cursor it wraps.
                    entityIterator.close();
                }
            }
            return entity;
        }
    }

    /**
     * Maps a type value to its display label; createLists passes the printer matching the target.
     */
    interface LabelPrinter {
        String printLabel(int type);
    }

    class PhoneLabelPrinter implements LabelPrinter {

        @Override
        public String printLabel(int type) {
            return getPhoneTypeString(type);
        }

    }

    class EmailLabelPrinter implements LabelPrinter {

        @Override
        public String printLabel(int type) {
            return getMailTypeString(type);
        }

    }

    class PostalLabelPrinter implements LabelPrinter {

        @Override
        public String printLabel(int type) {
            return getPostalTypeString(type);
        }

    }

    private void fillSimData() {
        // Fills the SIM snapshot from the loaded delta before any SIM save.
        ArrayList<ValuesDelta> phoneList = mEntityDelta.getMimeEntries(Phone.CONTENT_ITEM_TYPE);
        mSIMDATA = new SIMDATA();
        int size = (phoneList != null) ? phoneList.size() : 0;
        int counts = 0;
        // a SIM record holds at most two numbers
        if (phoneList != null) {
            for (int i = 0; i < size; ++i) {
                String number = null;
                ValuesDelta delta = phoneList.get(i);
                if (delta != null) {
                    number = delta.getAsString(Phone.NUMBER);
                }

                // The first two non-null numbers fill number and number1. Example: entries null,
                // A, B, C give number A and number1 B, and C is ignored.
                if (counts == 0) {
                    if (number != null) {
                        mSIMDATA.number = number;
                        counts += 1;
                    }
                } else if (counts == 1) {
                    if (number != null) {
                        mSIMDATA.number1 = number;
                        counts += 1;
                    }
                }
            }
        }

        ArrayList<ValuesDelta> mailList = mEntityDelta.getMimeEntries(Email.CONTENT_ITEM_TYPE);
        if (mailList != null && mailList.size() > 0) {
            ValuesDelta delta = mailList.get(0);
            if (delta != null) {
                // Only the first email and the first structured name are used; missing values
                // become empty strings.
                mSIMDATA.email = (delta.getAsString(Email.ADDRESS) != null) ? delta.getAsString(Email.ADDRESS) : "";
            }
        }

        ArrayList<ValuesDelta> nameList = mEntityDelta.getMimeEntries(StructuredName.CONTENT_ITEM_TYPE);
        if (nameList != null && nameList.size() > 0) {
            ValuesDelta delta = nameList.get(0);
            if (delta != null) {
                mSIMDATA.name = (delta.getAsString(StructuredName.DISPLAY_NAME) != null) ? delta
                        .getAsString(StructuredName.DISPLAY_NAME) : "";
            }
        }
        ValuesDelta main = mEntityDelta.getValues();
        // The raw contact's SOURCE_ID is the SIM record number used to build the update Uri.
        String recordnumber = main.getAsString(RawContacts.SOURCE_ID);
        mSIMDATA.recordnumber = recordnumber;
        Log.v(TAG,
                "main.getAsString(Contacts.DISPLAY_NAME):   " + main.getAsString(Contacts.DISPLAY_NAME));
    }

    private String obtainPhoneNumberFromExtras(Bundle extras) {
        if (extras == null) {
            return null;
        } else {
            String insertedPhone = extras.getString("phone");
            String extraPhone = extras.getString(Intent.EXTRA_PHONE_NUMBER);
            String secondInsertedPhone = extras.getString("secondary_phone");
            String tertiaryInsertedPhone = extras.getString("tertiary_phone");

            String phoneNumber = null;
            // Priority order: the platform phone extra, then phone, secondary_phone and
            // tertiary_phone; empty values are skipped. The result is null when none is set.
            if (!TextUtils.isEmpty(extraPhone)) {
                phoneNumber = extraPhone;
            } else if (!TextUtils.isEmpty(insertedPhone)) {
                phoneNumber = insertedPhone;
            } else if (!TextUtils.isEmpty(secondInsertedPhone)) {
                phoneNumber = secondInsertedPhone;
            } else if (!TextUtils.isEmpty(tertiaryInsertedPhone)) {
                phoneNumber = tertiaryInsertedPhone;
            }
            return phoneNumber;
        }
    }

    private String obtainEmailAddressFromExtras(Bundle extras) {
        if (extras == null) {
            return null;
        } else {
            String phoneNumber = null;
            String insertedEmail = extras.getString("email");
            String secondinsertedEmail = extras.getString("secondary_email");
            String tertiaryInsertedEmail = extras.getString("tertiary_email");
            String extraEmail = extras.getString(Intent.EXTRA_EMAIL);

            // Same priority scheme for email: the platform extra read as a string, then email,
            // secondary_email and tertiary_email; empty values are skipped.
            if (!TextUtils.isEmpty(extraEmail)) {
                phoneNumber = extraEmail;
            } else if (!TextUtils.isEmpty(insertedEmail)) {
                phoneNumber = insertedEmail;
            } else if (!TextUtils.isEmpty(secondinsertedEmail)) {
                phoneNumber = secondinsertedEmail;
            } else if (!TextUtils.isEmpty(tertiaryInsertedEmail)) {
                phoneNumber = tertiaryInsertedEmail;

            }
            return phoneNumber;
        }
    }
}
