/*
 * Lets the user assign one of a contact's phone numbers to a speed-dial location and writes that
 * choice to the speed-dial provider. onCreate binds the views, reads the intent extras and data
 * URI, which picks SIM or device-contact mode, and wires Save and Cancel. Each onResume starts an
 * asynchronous name query, and its completion chains a phone query for the same contact. When the
 * phone cursor arrives, updateAndInit rebuilds the number labels, the per-row id lists and an
 * eight-slot table of locations 2 to 9, then preselects a number and a location. The two picker
 * dialogs set mSelectNumberPosition and mSelectLocationPosition, and save updates the speed-dial
 * row of the chosen slot with either data and raw-contact ids or SIM record fields.
 */
package com.htc.htcdialer;

import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactslib.provider.SpeedDial;
import com.htc.htcdialer.util.ContactsUtils;
import com.htc.htcdialer.util.DialerUtils;
import com.htc.htcdialer.util.DualModeUtil;
import com.htc.htcdialer.util.ResourceUtils;
import com.htc.htcdialer.util.SpeedDialUtils;
import com.htc.htcdialer.util.SpeedDialUtils.SpeedDialEntry;
import com.htc.htcdialer.widget.ThemeActivity;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib1.cc.widget.ActionBarContainer;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcListItemLabeledLayout;
import com.htc.lib1.cc.widget.HtcListItemSeparator;
import com.htc.lib1.cc.widget.HtcRimButton;

import java.util.ArrayList;

public class EditSpeedDialEntryActivity extends ThemeActivity {

    private static final String TAG = "EditSpeedDialActivity";
    private static final boolean SECURITY_DEBUG = false;
    private static final boolean DEBUG = HtcWrapHtcDebugFlag.Htc_DEBUG_flag;

    /**
     * mMode decides which columns identify a number: SIM mode uses the SIM record columns (source
     * id and location), contact mode uses data and raw contact ids. It stays MODE_CONTACT when the
     * intent carries no data URI.
     */
    private static final int MODE_CONTACT = 0;
    private static final int MODE_SIM = 1;

    private int mMode;

    /**
     * Separator that getLocationStrings uses to join display strings into one string and split
     * them back into an array, so it must not occur inside any display string.
     */
    private final String SPLITE_PATTERN = "@@SPILIT@@";

    /**
     * Projection for the name query started in onResume; only the display name of the first row is
     * read.
     */
    private static final class NAME_INFO {
        public static final String[] COLUMNS = {
                ContactsContract.Contacts.DISPLAY_NAME, // 0
                "sourceid",  // 1
        };

        public static final int COLUMN_NAME = 0;

        public static final int COLUMN_SOURCE_ID = 1;
    }

    /**
     * Projection for the phone query. Its column order must match PhoneColumnIndex, because every
     * read goes through those fixed indexes.
     */
    private static final String[] PHONE_PROJECTION = new String[] {
            "_id",            // 0
            "data2",          // 1
            "data1",          // 2
            "contact_id",     // 3
            "raw_contact_id", // 4
            "sourceid",       // 5
            "data9",          // 6
            "account_type",   // 7
    };
    private static class PhoneColumnIndex {
        public static final int _ID = 0;
        public static final int TYPE = 1;
        public static final int NUMBER = 2;
        public static final int CONTACT_ID = 3;
        public static final int RAW_CONTACT_ID = 4;
        public static final int SOURCE_ID = 5;
        /**
         * Read only in SIM mode, where it is compared with a slot's record_location and saved as
         * recordLocation.
         */
        public static final int SOURCE_ID_LOCATION = 6;
        public static final int ACCOUNT_TYPE = 7;
    }

    /**
     * -1 marks "nothing selected" for both the number row and the location slot.
     */
    private static final int INVALID_POSITION = -1;
    /**
     * Tokens tell onQueryComplete which of the two chained queries finished.
     */
    private static final int TOKEN_NAME_INFO = 2;
    private static final int TOKEN_DEVICE_PHONE_INFO = 3;

    private String mName;
    /**
     * Data row _id of the number to preselect. The extra's default of 0 means none, so
     * preselection falls back to an existing speed dial. A pick in the number dialog overwrites
     * it, so the next resume selects that row again.
     */
    private long mDefaultNumberId;

    private Uri mUri;
    private Uri mLookupUri;

    /**
     * Contact id taken from the lookup URI; it also filters the phone query by contact_id.
     */
    private long mUserId;
    private HtcRimButton mNumberButton;
    private HtcRimButton mLocationButton;
    private HtcFooterButton mSaveButton;
    private HtcFooterButton mCancelButton;
    private HtcListItemSeparator mSeparator;

    /**
     * Row position in mMyPhoneCursor, which is also the index into mNumbers, of the chosen number,
     * or -1.
     */
    private int mSelectNumberPosition = -1;
    /**
     * Index into mSpeedDials of the chosen location, which is the location minus 2, or -1.
     */
    private int mSelectLocationPosition = -1;

    /**
     * One display label per phone row at the same position, so an item index from the number
     * dialog is a cursor position.
     */
    private CharSequence[] mNumbers;

    private QueryHandler mHandler;
    /**
     * The contact's current phone rows. Each completed phone query replaces it and closes the old
     * cursor, and onDestroy closes the last one.
     */
    private Cursor mMyPhoneCursor;
    private boolean mNeedResult;
    /**
     * One id per phone row in cursor order: the SIM source id in SIM mode, otherwise the raw
     * contact id. These are matched against speed-dial rows to find this contact's existing
     * entries.
     */
    private ArrayList<Long> mRawContactIds = new ArrayList<Long>();
    /**
     * SIM location per phone row in cursor order, so a list index is also a cursor position. It is
     * filled only in SIM mode.
     */
    private ArrayList<Long> mRecordLocation = new ArrayList<Long>();

    /**
     * Slots for speed-dial locations 2 to 9; slot i holds location i+2, so location 5 sits at
     * index 3.
     */
    private SpeedDialEntry[] mSpeedDials = new SpeedDialEntry[8];

    /**
     * _id values of the speed-dial rows whose owner is in mRawContactIds; the SIM-mode
     * preselection reads them.
     */
    private ArrayList<Integer> mMySpeedDials = new ArrayList<Integer>();

    /**
     * Kept so an open dialog can be dismissed before a new one is shown and in onPause.
     */
    private HtcAlertDialog mLocationDialog = null;
    private HtcAlertDialog mNumberDialog = null;
    /**
     * Location number from the speeddial_pos extra. Values above 1 preset that location's slot;
     * the default of 0 leaves it unset.
     */
    private int mSpeedDialPos = 0;

    ActionBarExt mActionBar;// htc architecture

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The skin style is layered onto the theme before any view is inflated, so the layout
        // picks it up.
        getTheme().applyStyle(R.style.HTCSkin, true);
        if (getWindow() != null) {
            // requestFeature must run before setContentView, because the framework rejects feature
            // requests once content has been added.
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        }// for action bar
        setContentView(R.layout.main_htc_contact_edit_speed_dial_activity);

        DialerApp dialerApp = DialerApp.getInstance();
        if (dialerApp != null) {
            // Paired with the unregister call in onDestroy.
            dialerApp.registerUiModeObserver(this);
        }// for night mode

        // Created here because onResume starts the first query through it.
        mHandler = new QueryHandler(this);

        // htc architecture:
        mActionBar = new ActionBarExt(this, getActionBar());

        if (getResources() != null && getResources().getConfiguration() != null) {
            ResourceUtils.switchActionBarBackground(this, mActionBar, getResources().getConfiguration().orientation);
        }

        ActionBarContainer actionBarView = mActionBar.getCustomContainer();
        ActionBarText title = new ActionBarText(this);
        title.setPrimaryText(R.string.htc_speed_dial);
        actionBarView.addCenterView(title);

        // Views must be bound first, because parseExtraAndInit, reached through
        // resolveIntentAndInit, writes to the separator and the number button.
        findViewById();
        resolveIntentAndInit();
        initActionButton();
    }

    /**
     * Reads the extras first, then the data URI. With the ContactsContract authority, SIM mode is
     * chosen when the account_type query parameter is a SIM account type. The "contacts" authority
     * means contact mode, and any other authority returns false. With no URI the mode keeps its
     * default and true is returned.
     */
    private boolean resolveIntentAndInit() {
        Intent intent = this.getIntent();
        parseExtraAndInit(intent);

        Uri uri = intent.getData();
        mSpeedDialPos = intent.getIntExtra("speeddial_pos", 0);
        boolean isValidIntent = true;
        if (uri != null) {
            mLookupUri = uri;
            String authority = uri.getAuthority();
            if (ContactsContract.AUTHORITY.equals(authority)) {
                String accountType = mLookupUri.getQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE);
                boolean isSimAccount = HtcContactsContract.isSIMContactAccountType(accountType);
                if (isSimAccount) {
                    mMode = MODE_SIM;
                } else {
                    mMode = MODE_CONTACT;
                }
            } else if ("contacts".equals(authority)) {
                mMode = MODE_CONTACT;
            } else {
                isValidIntent = false;
            }
        }
        return isValidIntent;
    }

    @Override
    public void onResume() {
        super.onResume();

        mUserId = ContentUris.parseId(mLookupUri);
        mUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, mUserId);
        // Queries the contact's data rows for name and source id. QueryHandler chains the phone
        // query when this completes, so all reloading starts here on every resume.
        Uri queryUri = Uri.withAppendedPath(mUri, ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
        mHandler.startQuery(TOKEN_NAME_INFO, null,
                queryUri, NAME_INFO.COLUMNS, null, null, null);
    }

    //================================================================================
    //private functions
    //================================================================================

    private void initMyRawContactIds() {
        // Appends one id per phone row in cursor order, so a list index equals a cursor position;
        // in SIM mode the row's SIM location is appended too.
        if (mMyPhoneCursor.moveToFirst()) {
            do {
                long rawContact = -1;
                if (MODE_SIM == mMode) {
                    rawContact = mMyPhoneCursor.getLong(PhoneColumnIndex.SOURCE_ID);
                } else {
                    rawContact = mMyPhoneCursor.getLong(PhoneColumnIndex.RAW_CONTACT_ID);
                }
                mRawContactIds.add(rawContact);
                if (MODE_SIM == mMode) {
                    mRecordLocation.add(mMyPhoneCursor.getLong(PhoneColumnIndex.SOURCE_ID_LOCATION));
                }
            } while (mMyPhoneCursor.moveToNext());
        }
    }

    @Override
    protected void onPause() {
        // The cursor stays open until the next resume's query replaces it. Dialogs are dismissed
        // so they don't outlive the window.
        super.onPause();
        // Both lists are appended to on every load, so they are emptied here before the next
        // resume rebuilds them.
        if (mMySpeedDials != null) {
            mMySpeedDials.clear();
        }
        if (mRecordLocation != null) {
            mRecordLocation.clear();
        }
        if (mLocationDialog != null) {
            mLocationDialog.dismiss();
            mLocationDialog = null;
        }
        if (mNumberDialog != null) {
            mNumberDialog.dismiss();
            mNumberDialog = null;
        }

    }

    /**
     * The order matters. The numbers and per-row ids must exist before the speed-dial load, which
     * tests ownership against mRawContactIds, and the buttons need all of them.
     */
    private void updateAndInit() {
        initMyNumbers();
        initMyRawContactIds();
        initAndUpdateSpeedDials(mSpeedDials);
        initButtons();
    }

    private void parseExtraAndInit(Intent intent) {
        // A null intent leaves the name, default number id and button text unset.
        if (intent == null) {
            return;
        }
        // get name, number id and number
        String name = intent.getStringExtra("name");
        setName(name);
        mDefaultNumberId = intent.getLongExtra("number_id", 0);
        String number = intent.getStringExtra("number");
        // The number extra is shown at once, before the phone query finishes; initNumberButton
        // later overwrites this text.
        if (!TextUtils.isEmpty(number)) {
            mNumberButton.setText(number);
        }

    }

    /**
     * Both rows use the same labeled layout with the rim button under the same child id, so each
     * button is looked up inside its own row. The labels are upper-cased in all-caps locales.
     */
    private void findViewById() {
        mSeparator = (HtcListItemSeparator) findViewById(R.id.htc_list_item_separator);
        Resources resource = getBaseContext().getResources();
        View view = findViewById(R.id.number);
        String text = resource.getString(R.string.number);

        HtcListItemLabeledLayout layout = (HtcListItemLabeledLayout) view;
        if (DialerUtils.getIsInAllCapsLocale()) {
            text = text.toUpperCase();
        }
        layout.setLabelText(text);
        mNumberButton = (HtcRimButton) view.findViewById(R.id.txt_2x1);
        view = findViewById(R.id.location);
        text = resource.getString(R.string.location);
        layout = (HtcListItemLabeledLayout) view;
        if (DialerUtils.getIsInAllCapsLocale()) {
            text = text.toUpperCase();
        }
        layout.setLabelText(text);
        mLocationButton = (HtcRimButton) view.findViewById(R.id.txt_2x1);
        mSaveButton = (HtcFooterButton) findViewById(R.id.save_button);
        mCancelButton = (HtcFooterButton) findViewById(R.id.cancel_button);

        mSaveButton.setText(R.string.save);
        mCancelButton.setText(R.string.cancel);
    }

    /**
     * The number is preselected first because the location fallback looks for the slot that
     * already holds that number. Save is disabled while either choice is -1 and is only enabled
     * again by a dialog pick.
     */
    private void initButtons() {
        initNumberButton();

        if (mSpeedDialPos > 1) {
            //if from pressed of speed dial
            mSelectLocationPosition = mSpeedDialPos - 2;
        }
        initLocationButton(mSelectNumberPosition);
        if (mSelectNumberPosition == -1 || mSelectLocationPosition == -1) {
            mSaveButton.setEnabled(false);
            mSaveButton.setFocusable(false);
        }

    }

    /**
     * Builds mNumbers only when no array exists yet, sets the number dialog listener, and shows
     * the preselected label, or no_define when nothing matched. Returns the selected position, or
     * -1 when there is no phone cursor.
     */
    private int initNumberButton() {
        CharSequence number;
        int ret;

        boolean success = false;
        if (mNumbers != null) {
            success = true;
        } else {
            success = initMyNumbers();
        }

        if (success) {
            setupPhoneNumberListener();
            number = findNumberPosition_Enhance();
            if (number == null) {
                number = getString(R.string.no_define);
            }
            mNumberButton.setText(number);
            ret = mSelectNumberPosition;
        } else {
            ret = INVALID_POSITION;
        }
        return ret;
    }

    private CharSequence findNumberPosition() {
        CharSequence number = null;
        if (0 < mDefaultNumberId) {
            if (mMyPhoneCursor.moveToFirst()) {
                boolean moved;
                if (MODE_SIM == mMode) {
                    long rwContactId = mRawContactIds.get(0);
                    moved = moveToPosByIfEqual(mMyPhoneCursor, PhoneColumnIndex.SOURCE_ID, rwContactId);
                } else {
                    moved = moveToPosByIfEqual(mMyPhoneCursor, PhoneColumnIndex._ID, mDefaultNumberId);
                }

                if (moved) {
                    int pos = mMyPhoneCursor.getPosition();
                    number = mNumbers[pos];
                    mSelectNumberPosition = pos;
                }

            }
        } else {
            for (int i = 0; i < mSpeedDials.length; i++) {
                SpeedDialEntry entry = mSpeedDials[i];
                if (MODE_SIM == mMode) {
                    mSelectNumberPosition = 0;
                    number = mNumbers[0];
                } else {
                    boolean moved = moveToPosByIfEqual(mMyPhoneCursor, PhoneColumnIndex._ID, entry.data_id);
                    if (moved) {
                        int pos = mMyPhoneCursor.getPosition();
                        number = mNumbers[pos];
                        mSelectNumberPosition = pos;
                    }
                }
            }
        }

        return number;
    }

    /**
     * With a positive mDefaultNumberId, the row whose _id equals it is chosen. Otherwise contact
     * mode takes the first slot, in location order, whose data_id matches some row's _id, and SIM
     * mode uses moveToPosByRecordLoaction. On a match mSelectNumberPosition is set and the row's
     * label is returned; otherwise null is returned and the position is left unchanged.
     */
    private CharSequence findNumberPosition_Enhance() {
        CharSequence number = null;
        if (0 < mDefaultNumberId) {
            if (mMyPhoneCursor.moveToFirst()) {
                boolean moved = moveToPosByIfEqual(mMyPhoneCursor, PhoneColumnIndex._ID, mDefaultNumberId);
                if (moved) {
                    int pos = mMyPhoneCursor.getPosition();
                    number = mNumbers[pos];
                    mSelectNumberPosition = pos;
                }
            }
        } else {
            int index = -1;
            if (MODE_SIM != mMode) {

                for (int i = 0; i < mSpeedDials.length; i++) {
                    SpeedDialEntry entry = mSpeedDials[i];
                    // moveToPosByIfEqual leaves the cursor on the matching row, so getPosition
                    // gives that row's index.
                    boolean moved = moveToPosByIfEqual(mMyPhoneCursor, PhoneColumnIndex._ID, entry.data_id);
                    if (moved) {
                        index = mMyPhoneCursor.getPosition();
                        break;
                    }
                }
            } else {
                index = moveToPosByRecordLoaction();
            }

            if (index != INVALID_POSITION) {
                number = mNumbers[index];
                mSelectNumberPosition = index;
            }
        }
        return number;
    }

    /**
     * A location preset from speeddial_pos wins. Otherwise, when a number is selected,
     * getIndexById picks the slot that already holds it. The button shows that slot's display
     * string, or no_define.
     */
    private void initLocationButton(int selectedPhoneIndex) {
        setupLocationButtonListener();
        if (selectedPhoneIndex > -1 && mSelectLocationPosition <= -1) {
            mSelectLocationPosition = getIndexById(selectedPhoneIndex);
        }
        CharSequence location;
        if (mSelectLocationPosition >= 0) {
            SpeedDialEntry entry = mSpeedDials[mSelectLocationPosition];
            location = entry.displayString;
        } else {
            location = getString(R.string.no_define);
        }
        mLocationButton.setText(location);
    }

    private void initActionButton() {
        if (mSaveButton != null) {
            // The result is set and the activity finishes whether or not save succeeded. The
            // button is disabled before finish so further taps are ignored.
            mSaveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean success = save();
                    if (!success) {
                        saveFailHandling();
                    }
                    if (mNeedResult) {
                        setResult(RESULT_OK, null);
                    }
                    mSaveButton.setEnabled(false);
                    finish();
                }
            });
        }

        if (mCancelButton != null) {
            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both buttons return RESULT_OK, and only when mNeedResult is true.
                    if (mNeedResult) {
                        setResult(RESULT_OK, null);
                    }
                    finish();
                }
            });
        }
    }

    private void showToast(final int msg) {
        Runnable showTip = new Runnable() {
            public void run() {
                Toast.makeText(EditSpeedDialEntryActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        };
        this.runOnUiThread(showTip);
    }

    /**
     * Nothing is written, and true is returned, when either choice is -1. Otherwise the chosen row
     * and slot are used. SIM mode stores the row's source id and SIM location, plus the account
     * type in dual mode, and nulls the contact columns. Contact mode stores the data _id and raw
     * contact id and nulls the SIM columns, so a row never keeps both kinds. Returns false when
     * the row or the slot can't be reached.
     */
    private boolean save() {
        if (DEBUG) Log.d(TAG, "selection number: " + mSelectNumberPosition);
        if (DEBUG) Log.d(TAG, "selection location: " + mSelectLocationPosition);

        if (mSelectNumberPosition != INVALID_POSITION && mSelectLocationPosition != INVALID_POSITION) {
            ContentValues cv = new ContentValues();
            boolean moved = mMyPhoneCursor.moveToPosition(mSelectNumberPosition);
            if (moved) {
                SpeedDialEntry dial;
                try {
                    dial = mSpeedDials[mSelectLocationPosition];
                } catch (ArrayIndexOutOfBoundsException e) {
                    return false;
                }
                if (MODE_SIM == mMode) {
                    cv.put("recordNumber", mMyPhoneCursor.getLong(PhoneColumnIndex.SOURCE_ID));
                    cv.put("recordLocation", mMyPhoneCursor.getLong(PhoneColumnIndex.SOURCE_ID_LOCATION));
                    if (DualModeUtil.isDualModeProject()) {
                        cv.put("accountType", mMyPhoneCursor.getString(PhoneColumnIndex.ACCOUNT_TYPE));
                    }
                    cv.putNull("data_id");
                    cv.putNull("raw_contact_id");
                } else {
                    cv.put("data_id", mMyPhoneCursor.getInt(PhoneColumnIndex._ID));
                    cv.put("raw_contact_id", mMyPhoneCursor.getLong(PhoneColumnIndex.RAW_CONTACT_ID));
                    cv.putNull("recordNumber");
                    cv.putNull("recordLocation");
                    if (DualModeUtil.isDualModeProject()) {
                        cv.putNull("accountType");
                    }
                }
                // For placeholder slots _id is index+1; for example, slot 3 (location 5) updates
                // row 4.
                Uri uri = ContentUris.withAppendedId(SpeedDial.CONTENT_URI, dial._id);
                getContentResolver().update(uri, cv, null, null);
            }
            return moved;
        }

        return true;
    }

    /**
     * Nulls each element in place and ignores a null array. This drops old references before the
     * arrays are refilled or replaced.
     */
    private static void removeAll(Object[] array) {
        if (array != null) {
            int count = array.length;
            for (int i = 0; i < count; i++) {
                array[i] = null;
            }
        }
    }

    /**
     * Returns false only when no phone cursor has arrived yet. The new array has one entry per
     * row, and a row that can't be positioned stays null.
     */
    private boolean initMyNumbers() {
        removeAll(mNumbers);
        if (mMyPhoneCursor == null) {
            return false;
        }
        int count = mMyPhoneCursor.getCount();
        mNumbers = new CharSequence[count];
        int i = 0;
        for (; i < count; i++) {
            CharSequence number = getPhoneNumberStringByPosition(mMyPhoneCursor, i);
            if (number != null) {
                mNumbers[i] = number;
            }
        }
        return true;
    }

    /**
     * Linear scan from the first row that compares a long column with the value. On a match the
     * cursor stays on that row so callers can read its position; without a match it ends past the
     * last row. A null or empty cursor returns false.
     */
    private boolean moveToPosByIfEqual(Cursor cursor, int columnIndex, long number) {
        boolean match = false;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (number == cursor.getLong(columnIndex)) {
                    match = true;
                    break;
                }
            } while (cursor.moveToNext());
        }
        return match;
    }

    /**
     * SIM-mode preselection. For each speed dial owned by this contact, in load order, the slot is
     * taken as _id minus 1; for example, _id 4 gives slot 3, which is location 5. The first phone
     * row whose SIM location equals that slot's record_location is returned, or -1 when none
     * matches.
     */
    private int moveToPosByRecordLoaction() {

        if (!mMySpeedDials.isEmpty()) {
            for (int i = 0; i < mMySpeedDials.size(); i++) {
                int id = mMySpeedDials.get(i);
                int index = id - 1; // the id and location
                SpeedDialEntry dial = mSpeedDials[index];
                if (!mRecordLocation.isEmpty()) {
                    for (int j = 0; j < mRecordLocation.size(); j++) {
                        // A Long compared with an int is unboxed, so this is a numeric comparison.
                        if (mRecordLocation.get(j) == dial.record_location) {
                            return j;
                        }
                    }
                }
            }
        }
        return INVALID_POSITION;
    }


    private int moveToPosByDataId() {
        if (!mMySpeedDials.isEmpty()) {
            for (int i = 0; i < mMySpeedDials.size(); i++) {
                int id = mMySpeedDials.get(i);
                int index = id - 1; // the id and location
                SpeedDialEntry dial = mSpeedDials[index];
                if (dial.data_id == mDefaultNumberId) {
                    if (!mRecordLocation.isEmpty()) {
                        for (int j = 0; j < mRecordLocation.size(); j++) {
                            if (mRecordLocation.get(j) == dial.record_location) {
                                return j;
                            }
                        }
                    }
                }

            }
        }
        return INVALID_POSITION;
    }

    /**
     * The separator is touched only when the name changes; a null or empty name shows the unnamed
     * string.
     */
    private void setName(String name) {
        if (!TextUtils.equals(mName, name)) {
            mName = name;
            if (mSeparator != null) {
                if (!TextUtils.isEmpty(name)) {
                    mSeparator.setText(0, name);
                } else {
                    mSeparator.setText(0, R.string.people_unnamed);
                }
            }

        }

    }

    /**
     * Reloads every speed-dial row into the slots. Dual-mode builds use a projection with an
     * account type in column 13; the other column indexes are shared. A row counts as this
     * contact's when its SIM record number (SIM mode) or its raw contact id is in mRawContactIds,
     * so that list must be filled first.
     */
    private void initAndUpdateSpeedDials(SpeedDialEntry[] speedDials) {
        removeAll(speedDials);
        Cursor speedDialCursor;
        if (!DualModeUtil.isDualModeProject()) {
            speedDialCursor = getContentResolver().query(SpeedDial.CONTENT_URI,
                SpeedDialUtils.PROJECTION_MAP_1, null, null, null);
        } else {
            speedDialCursor = getContentResolver().query(SpeedDial.CONTENT_URI,
                    SpeedDialUtils.PROJECTION_MAP_DUAL_PHONE, null, null, null);
        }
        // put all data into speedDials, counting from 0
        while (speedDialCursor.moveToNext()) {
            SpeedDialEntry entry = new SpeedDialEntry();
            entry._id = speedDialCursor.getLong(0);
            entry.location = speedDialCursor.getInt(1);
            SpeedDialUtils.getNameNumberTypeFromCursor(speedDialCursor, entry);
            entry.raw_contact_id =  speedDialCursor.getLong(5);
            entry.data_id = speedDialCursor.getLong(7);
            entry.record_number = speedDialCursor.getInt(6);
            entry.isEditable = speedDialCursor.getInt(11) > 0;
            entry.record_location = speedDialCursor.getInt(12);

            if (DualModeUtil.isDualModeProject()) {
                entry.accountType = speedDialCursor.getString(13);
            }

            // The display string is "location: name", or "location: " plus the available string
            // when the row has no name.
            StringBuilder displayname = new StringBuilder();
            displayname.append(entry.location)
                    .append(": ");
            String available = getString(R.string.available);
            if (entry.name == null) {
                displayname.append(available);
            } else {
                displayname.append(entry.name);
            }
            entry.displayString = displayname.toString();
            // Location 2 maps to index 0 and location 9 to index 7; rows with a location below 2
            // are not stored.
            int index = entry.location-2;
            if (index >= 0) {
                speedDials[index] = entry; // store into array, index counting from 0
            }
            long sourceId;
            if (MODE_SIM == mMode) {
                sourceId = entry.record_number;
            } else {
                sourceId  = entry.raw_contact_id;
            }
            if (mRawContactIds.contains(sourceId)) {
                mMySpeedDials.add((int) entry._id);
            }
        }
        speedDialCursor.close();
        // Each slot still empty gets a placeholder; for example, slot 0 becomes _id 1, location 2,
        // shown as "2: " plus the available string.
        for (int i = 0; i < 8; i++) {
            if (speedDials[i] == null) {
                SpeedDialEntry entry = new SpeedDialEntry();
                entry._id = i+1;
                entry.location = i+2;
                String available = getString(R.string.available);
                entry.displayString = (i + 2) + ": " + available;
                speedDials[i] = entry;
            }
        }
    }

    private void setupLocationButtonListener() {
        mLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first slot is non-null only after a load has filled the table, so a tap
                // before the phone query completes does nothing.
                if (mSpeedDials == null || mSpeedDials.length <= 0 || mSpeedDials[0] != null) {
                    if (mLocationDialog != null) {
                        mLocationDialog.dismiss();
                        mLocationDialog = null;
                    }
                    HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(EditSpeedDialEntryActivity.this);
                    final CharSequence[] names = getLocationStrings(mSpeedDials);
                    builder.setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String name;
                            ListView listView = null;
                            if (dialog != null && dialog instanceof HtcAlertDialog) {
                                listView = ((HtcAlertDialog) dialog).getListView();
                            }
                            // The list shows only editable slots, so the item index is not a slot
                            // index. The item's text is matched against each slot's displayString
                            // to recover the slot; for example, when slot 0 isn't editable, item 0
                            // can be "3: ...", which maps to slot 1. Without a list view, the
                            // index's text is used.
                            if (listView != null) {
                                name = (String) listView.getItemAtPosition(which);
                            } else {
                                name = String.valueOf(which);
                            }
                            mLocationButton.setText(name);

                            for (int i = 0; i < mSpeedDials.length; i++) {
                                if (mSpeedDials[i].displayString.equals(name)) {
                                    mSelectLocationPosition = i;
                                    if (DEBUG) Log.d(TAG, "location: " + i);
                                }
                            }
                            // Save is re-enabled here, or after a number pick, only once both
                            // choices are set.
                            if (mSelectNumberPosition != INVALID_POSITION && mSelectLocationPosition != INVALID_POSITION) {
                                mSaveButton.setEnabled(true);
                                mSaveButton.setFocusable(true);
                            }
                        }
                    });
                    builder.setIsAutoMotive(DialerApp.shouldShowCarModeUI());
                    builder.setTitle(R.string.select_location);
                    mLocationDialog = builder.show();
                }
            }
        });
    }

    private void setupPhoneNumberListener() {
        mNumberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNumberDialog != null) {
                    mNumberDialog.dismiss();
                    mNumberDialog = null;
                }
                HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(EditSpeedDialEntryActivity.this);
                // The items are the mNumbers labels, so the item index is a cursor position.
                builder.setItems(mNumbers, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (DEBUG) Log.d(TAG, "click: " + which);
                        CharSequence number = getPhoneNumberStringByPosition(mMyPhoneCursor, which);
                        mNumberButton.setText(number);
                        mSelectNumberPosition = which;
                        mMyPhoneCursor.moveToPosition(mSelectNumberPosition);
                        // Storing the row's data _id makes the preselection on the next resume
                        // pick this row again.
                        mDefaultNumberId = mMyPhoneCursor.getLong(PhoneColumnIndex._ID);
                        if (mSelectNumberPosition != INVALID_POSITION && mSelectLocationPosition != INVALID_POSITION) {
                            mSaveButton.setEnabled(true);
                            mSaveButton.setFocusable(true);
                        }
                    }
                });
                builder.setIsAutoMotive(DialerApp.shouldShowCarModeUI());
                builder.setTitle(R.string.select_number);
                mNumberDialog = builder.show();
            }
        });
    }

    /**
     * Joins the display strings of editable slots with SPLITE_PATTERN, then splits them back. The
     * trailing separator yields no empty item, but when no slot is editable, splitting the empty
     * string gives one empty item.
     */
    private CharSequence[] getLocationStrings(SpeedDialEntry[] dials) {
        String list = "";
        if (dials != null) {
            for (int i = 0; i < dials.length; i++) {
                if (dials[i].isEditable) {
                    list += (dials[i].displayString + SPLITE_PATTERN);
                }
            }
        }
        CharSequence[] pair = list.split(SPLITE_PATTERN);
        if (DialerApp.LOGGABLE) Log.d(TAG, pair.toString());
        return pair;
    }

    /**
     * The int argument is a row position, not a column. Contact mode prefixes the type label from
     * ContactsUtils and a space; SIM rows carry no type, so only the number is shown. Returns null
     * when the row can't be reached.
     */
    private CharSequence getPhoneNumberStringByPosition(Cursor in, int columnIndex) {
        String ret = null;
        if (in != null && in.moveToPosition(columnIndex)) {
            StringBuilder phoneOut = new StringBuilder();
            // SIM contact only has one phone number without phone type
            if (MODE_SIM != mMode) {
                int type = in.getInt(PhoneColumnIndex.TYPE);
                phoneOut.append(ContactsUtils.getPhoneNumberTypeShortStringWithColon(this, type))
                        .append(" ");
            }
            String number = in.getString(PhoneColumnIndex.NUMBER);
            phoneOut.append(number);
            ret = phoneOut.toString();
        }
        return ret;
    }

    /**
     * The argument is a phone-row position; the method returns the first slot that already holds
     * that row's number, or -1. Contact mode compares the row's data _id in column 0 with each
     * slot's data_id. SIM mode compares mRawContactIds.get(0) with record_number and the row's SIM
     * location with record_location, and in dual mode the account types as well.
     */
    private int getIndexById(long location) {
        if (0 <= location || MODE_SIM == mMode) {
            long rwContactId = -1;
            long recordLocation = -1;
            String accountType = null;
            if (MODE_SIM !=  mMode && mMyPhoneCursor != null && mMyPhoneCursor.moveToPosition((int)location)) {
                rwContactId = mMyPhoneCursor.getLong(0); // contact data id
            } else if (MODE_SIM == mMode && mMyPhoneCursor != null && mMyPhoneCursor.moveToPosition((int)location)) {
                rwContactId = mRawContactIds.get(0);
                recordLocation = mMyPhoneCursor.getLong(PhoneColumnIndex.SOURCE_ID_LOCATION);
                if (DualModeUtil.isDualModeProject()) {
                    accountType = mMyPhoneCursor.getString(PhoneColumnIndex.ACCOUNT_TYPE);// set to null, only set value in dual mode
                }
            }
                for (int i = 0; i < 8; i++) {
                    SpeedDialEntry entry = mSpeedDials[i];
                    if (entry != null) {
                        if (MODE_SIM == mMode) {
                            if (DualModeUtil.isDualModeProject()) {
                                if ( rwContactId == entry.record_number  && (recordLocation == entry.record_location)
                                        && (TextUtils.equals(accountType, entry.accountType))) {
                                    return i;
                                }
                            } else {
                                if ( rwContactId == entry.record_number  && (recordLocation == entry.record_location)) {
                                    return i;
                                }
                            }
                        } else {
                            if ( rwContactId == entry.data_id) {
                                return i;
                            }
                        }
                    }
                }

        }
        return INVALID_POSITION;
    }

    /**
     * Results arrive on the looper of the thread that created the handler, the UI thread here, so
     * the callbacks can update views directly.
     */
    private class QueryHandler extends AsyncQueryHandler {

        public QueryHandler(Context context) {
            super(context.getContentResolver());
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // A null cursor ends the chain, so no phone query is started.
            if (cursor != null) {
                switch (token) {
                    case TOKEN_NAME_INFO:
                        if (cursor.moveToFirst()) {
                            setName(cursor.getString(NAME_INFO.COLUMN_NAME));
                        }
                        cursor.close();
                        // Started even when the name query returned no rows; the selection limits
                        // the phone rows to this contact id.
                        startQuery(TOKEN_DEVICE_PHONE_INFO, null, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_PROJECTION, "data.contact_id=" + mUserId, null, null);
                    break;

                    case TOKEN_DEVICE_PHONE_INFO:
                        // The new cursor is installed before the old one is closed, so
                        // mMyPhoneCursor never refers to a closed cursor while updateAndInit runs.
                        Cursor tmpCursor = mMyPhoneCursor;
                        mMyPhoneCursor = cursor;
                        if (tmpCursor != null) {
                            tmpCursor.close();
                        }
                        updateAndInit();
                    break;
                }
            }
        }
    }//end of QueryHandler class

    private void saveFailHandling() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed here because onPause leaves the cursor open.
        if (mMyPhoneCursor != null) {
            mMyPhoneCursor.close();
            mMyPhoneCursor = null;
        }
        DialerApp dialerApp = DialerApp.getInstance();
        if (dialerApp != null) {
            dialerApp.unregisterUiModeObserver(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig != null)
            ResourceUtils.switchActionBarBackground(this, mActionBar, newConfig.orientation);
    }// FOR ACTION BAR
}
