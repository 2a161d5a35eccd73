/*
 * Lets the user step through a list of contact ids and merge each contact into one new raw contact
 * in a chosen account, keeping only the data rows and the name the user picked. onCreate reads the
 * ids and the starting index from the intent and wires four footer buttons. Previous and Next move
 * mContactIdx and reload the contact, while Merge shows a progress dialog and starts
 * ActualMergingThread. That thread inserts the new raw contact with copies of the checked rows in
 * one batch, deletes the source raw contacts and repoints call-log rows. It then drops the merged
 * id from mAllContactId and either finishes through mLocalHandler or loads the contact now at
 * mContactIdx.
 */
package com.htc.contacts.advanced;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Entity;
import android.content.EntityIterator;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.DisplayPhoto;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.htc.contacts.model.AccountWithDataSet;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.NameUtility;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcFooterButton;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;

/**
 * MergeContactDetailActivity does the merging job.
 */
public class MergeContactDetailActivity extends BaseContactDetailCheckListActivity {

    /**
     * Log tag, also given to ContactsUtils.getWakeLockName to name the merge thread's wake lock.
     */
    private static final String TAG = "MergeContactDetailActivity";

    /**
     * Message codes for mLocalHandler: ALL_CONTACTS_ARE_MERGED shows a toast, closes the dialog
     * and finishes; UPDATE_REVIOUS_NEXT_BUTTON recomputes the Previous and Next buttons from
     * mContactIdx.
     */
    private final static int ALL_CONTACTS_ARE_MERGED = 3;
    private final static int UPDATE_REVIOUS_NEXT_BUTTON = 4;

    /**
     * Contact ids still waiting to be merged; the merge thread removes each merged id, so the size
     * and the meaning of each index shrink after every successful merge.
     */
    private ArrayList<Long> mAllContactId = new ArrayList<Long>();
    /**
     * Ids as passed in the intent; they are only used to fill mAllContactId.
     */
    private long[] mAllContactIdArray;

    /**
     * Index into mAllContactId of the contact on screen; every refresh call reads
     * mAllContactId.get(mContactIdx), so it must stay within 0..size-1.
     */
    private int mContactIdx;

    private HtcFooterButton mCancelButton, mMergeButton, mPreviousButton, mNextButton;
    /**
     * Created on the first merge and reused for every later merge in the same activity.
     */
    private HtcProgressDialog mProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()...");
        super.onCreate(savedInstanceState);

        /*
         *  Read contacts' id and merging position passed in intent
         */
        Intent intent = getIntent();
        // When this extra is missing or empty, mAllContactId stays empty.
        mAllContactIdArray = intent.getLongArrayExtra("all_parent_id");
        // Defaults to 0 and is not checked against the list length before the first refresh.
        mContactIdx = intent.getIntExtra("current_parent_idx", 0);
        if (mAllContactIdArray != null && mAllContactIdArray.length > 0) {
            for (long id : mAllContactIdArray) {
                mAllContactId.add(id);
            }
        }

        /*
         *  Read last merging account setting.
         */
        SharedPreferences sp = ContactsUtils.getDefaultSharedPreferences(this);
        String lastMergeToAccountName = sp.getString("lastMergeToAccountName", null);
        String lastMergeToAccountType = sp.getString("lastMergeToAccountType", null);

        // Both preference values are needed to rebuild the last target account, whose data set is
        // left null.
        if (lastMergeToAccountName != null && lastMergeToAccountType != null) {
            mLastMergeToAccount = new AccountWithDataSet(lastMergeToAccountName,
                    lastMergeToAccountType, null);
        }

        // With an empty id list, or a current_parent_idx past its end, this get throws
        // IndexOutOfBoundsException.
        refresh(mAllContactId.get(mContactIdx));

        HtcButtonFrameLayout buttonArea = (HtcButtonFrameLayout) findViewById(R.id.buttonLayout);
        buttonArea.setDividerEnabled(false);
        // With this layout, button 1 is Previous, button 2 is the cancel button labelled
        // mergeSeeAll, button 3 is Merge and button 4 is Next, as the getters below use them.
        buttonArea.rebuildButtons("previous_merge_cancel_next");

        mCancelButton = buttonArea.getButton2View();
        mCancelButton.setText(R.string.mergeSeeAll);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes the screen; the caller gets whatever result dataChanged last set.
                doCancel();
            }
        });
        mMergeButton = buttonArea.getButton3View();
        mMergeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doMerge();
            }
        });
        mPreviousButton = buttonArea.getButton1View();
        mPreviousButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doPrevious();
            }
        });
        // No earlier contact exists at index 0, so Previous starts disabled.
        if (mContactIdx == 0) {
            mPreviousButton.setEnabled(false);
        }
        mNextButton = buttonArea.getButton4View();
        mNextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doNext();
            }
        });
        // At the last index there is no later contact; for example, with 3 ids and index 2, Next
        // starts disabled.
        if (mContactIdx == (mAllContactId.size()-1)) {
            mNextButton.setEnabled(false);
        }
    }

    private void doCancel() {
        finish();
    }

    private void doMerge() {
        // All three buttons are turned off so mContactIdx and the checked rows cannot change while
        // the thread reads them; updateMergeItem and updatePerviousAndNextButtons turn them back
        // on.
        mMergeButton.setEnabled(false);
        mPreviousButton.setEnabled(false);
        mNextButton.setEnabled(false);

        if (mProgressDialog == null) {
            String mergingContactProgressDialogTitle = getString(R.string.mergingContact);
            mProgressDialog = new HtcProgressDialog(this);
            mProgressDialog.setTitle(mergingContactProgressDialogTitle);
            mProgressDialog.setProgressStyle(0);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        // In case the contact doesn't have a name, we replace the name by a resource string
        String displayName = mContactInfo.sDisplayName;
        // A null or empty name is shown as the unnamed-contact string in the progress message.
        if (displayName == null || displayName.length() == 0) {
            displayName = getString(R.string.people_unnamed);
        }
        String mergingMessage = getString(R.string.mergingContactMessage);
        // The localized message takes the display name as its one format argument.
        String message = String.format(mergingMessage.toString(), displayName );
        mProgressDialog.setMessage( message );
        mProgressDialog.show();

        // Start the actual merging job in a new thread
        ActualMergingThread mergeThread = new ActualMergingThread(this);
        mergeThread.start();
    }

    private void doPrevious() {
        // Previous is enabled only when mContactIdx is above 0, so the decrement keeps the index
        // in range.
        mMergeButton.setEnabled(false);
        mPreviousButton.setEnabled(false);
        mNextButton.setEnabled(false);

        mContactIdx--;
        refresh(mAllContactId.get(mContactIdx));
    }

    private void doNext() {
        // Next is enabled only below the last index, so the increment keeps the index in range.
        mMergeButton.setEnabled(false);
        mPreviousButton.setEnabled(false);
        mNextButton.setEnabled(false);

        mContactIdx++;
        refresh(mAllContactId.get(mContactIdx));
    }

    /**
     * Recomputes both buttons from the current index and list size; for example, with 4 ids at
     * index 0, Previous is off and Next is on. It runs from mLocalHandler.
     */
    private void updatePerviousAndNextButtons() {
        if (mContactIdx == (mAllContactId.size()-1)) {
            mNextButton.setEnabled(false);
        } else {
            mNextButton.setEnabled(true);
        }

        if (mContactIdx == 0) {
            mPreviousButton.setEnabled(false);
        } else {
            mPreviousButton.setEnabled(true);
        }
    }

    private Long[] getSelectedColumns() {
        // Collects the ids of the checked adapter rows; the merge thread copies only data rows
        // whose Data._ID is in the returned array.
        Vector<Long> arr = new Vector<Long>();
        Long[] rtn;
        ViewEntry entry;
        int num = mAdapter.getCount();

        for (int i = 0; i < num; i++) {
            entry = (ViewEntry) mAdapter.getItem(i);
            if (entry.isChecked) {
                arr.add(entry.id);
            }
        }
        // With nothing checked a zero-length array is returned, so the merge copies no data rows
        // apart from the chosen name.
        if (arr.size() == 0) {
            rtn = new Long[0];
        } else {
            rtn = arr.toArray(new Long[1]);
            for (int i = 0; i < arr.size(); i++) {
                rtn[i] = arr.get(i);
            }
        }
        return rtn;
    }

    /*
     * If one data item is selected, try to find the selected phone number type.
     */
    private long getNewSelectedPhoneType(long id) {
        ViewEntry entry;
        // -1 means no checked row has this id; the merge thread then keeps the source row's own
        // Phone.TYPE.
        long rtn = -1;
        int num = mAdapter.getCount();

        for (int i = 0; i < num; i++) {
            entry = (ViewEntry) mAdapter.getItem(i);
            if (entry.isChecked && entry.id == id) {
                rtn = entry.type;
                break;
            }
        }
        return rtn;
    }

    private void updateMergeItem() {
        // Merge is disabled whenever checkAllUnSelectedOrNot reports true and enabled otherwise.
        if (checkAllUnSelectedOrNot()) {
            mMergeButton.setEnabled(false);
        } else {
            mMergeButton.setEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void dataChanged() {
        // After the base handling, the merge button, the item limit and the navigation buttons are
        // updated, and RESULT_OK carries current_parent_idx, the same extra onCreate reads.
        super.dataChanged();
        updateMergeItem();
        checkMaxAllowedItems(null);
        // The navigation update goes through mLocalHandler rather than being called directly, so
        // it runs on the handler's thread.
        mLocalHandler.obtainMessage(UPDATE_REVIOUS_NEXT_BUTTON).sendToTarget();
        Intent i = new Intent();
        i.putExtra("current_parent_idx", mContactIdx);
        setResult(RESULT_OK,i);
    }

    @Override
    protected String getCategory() {
        // Title with a one-based position; for example, index 1 of 5 ids gives "(2/5)".
        return getString(R.string.menu_mergeContact)+
                " (" + (mContactIdx + 1) +"/"+mAllContactId.size()+")";
    }

    /**
     * Fill in the display, first and last names from the structured names of the
     * raw contacts in supported accounts.
     */
    @Override
    protected void getDisplayNames() {
        // Builds three parallel lists, display, first and last name, with one entry per
        // structured-name row of each raw contact in a supported account; the same index always
        // refers to the same name in all three.
        ArrayList<Entity> entities = null;
        ContentValues entityValues = null;
        String type = null;
        String name = null;

        if (mContactInfo != null) {
            entities = mContactInfo.getEntities();
        }

        // Without contact info or entities, the base class fills the names.
        if (entities != null) {
            ArrayList<String> displayNameArr = new ArrayList<String>();
            ArrayList<String> firstNameArr = new ArrayList<String>();
            ArrayList<String> lastNameArr = new ArrayList<String>();
            ContentValues entryValues = null;

            for (Entity ettt: entities) {
                entityValues = ettt.getEntityValues();
                type = entityValues.getAsString(RawContacts.ACCOUNT_TYPE);
                name = entityValues.getAsString(RawContacts.ACCOUNT_NAME);

                // Raw contacts whose account is not supported contribute no name choices.
                if (!isAccountSupported(type, name)) {
                    continue;
                }
            for (Entity.NamedContentValues subValue : ettt.getSubValues()) {
                entryValues = subValue.values;
                String mimetype = entryValues.getAsString(Data.MIMETYPE);
                if (mimetype == null) {
                    continue;
                }
                // Only structured-name rows are used; each one appends exactly one entry to each
                // list, which keeps them aligned.
                if ((StructuredName.CONTENT_ITEM_TYPE).equals(mimetype)) {
                    String firstname = "";
                    String lastname = "";
                    if (entryValues.containsKey(StructuredName.GIVEN_NAME)) {
                        firstname = entryValues.getAsString(StructuredName.GIVEN_NAME);
                    }
                    if (entryValues.containsKey(StructuredName.FAMILY_NAME)) {
                        lastname = entryValues.getAsString(StructuredName.FAMILY_NAME);
                    }

                    firstNameArr.add(firstname);
                    lastNameArr.add(lastname);

                    // When both given and family names are present, the display name is rebuilt by
                    // NameUtility.joinNames from those two; otherwise the row's stored
                    // DISPLAY_NAME is used, which may be null.
                    if (firstname.length() > 0 && lastname.length() > 0) {
                        ContentValues nameValues = new ContentValues();
                        nameValues.put(StructuredName.GIVEN_NAME, firstname );
                        nameValues.put(StructuredName.FAMILY_NAME, lastname );
                        nameValues = NameUtility.joinNames(getContentResolver(), nameValues);
                        String displayname = nameValues.getAsString(StructuredName.DISPLAY_NAME);
                        displayNameArr.add(displayname);
                    } else {
                        displayNameArr.add(entryValues.getAsString( StructuredName.DISPLAY_NAME));
                    }
                }
            }
            }

            // Make sure there is at least one (empty) name in the arrays
            if (displayNameArr.size() == 0) {
                firstNameArr.add("");
                lastNameArr.add("");
                displayNameArr.add("");
            }

            // Remove the duplicated strings in the array if any
            int size = displayNameArr.size();
            int j;
            // Walks backward from the last entry down to index 1, so removing entry i never shifts
            // the entries still to be checked; index 0 is never removed. A null or empty entry is
            // removed and the pass stops there. Otherwise entry i is removed when any earlier
            // entry has the same display name; for example, ["Ann","Bob","Ann"] becomes
            // ["Ann","Bob"].
            for (int i = size-1; i > 0; i--) {
                String name1 = displayNameArr.get(i);
                if (name1 == null || name1.length() == 0 ) {
                    displayNameArr.remove(i);
                    firstNameArr.remove(i);
                    lastNameArr.remove(i);
                    break;
                }
                for(j=i-1; j >= 0; j--) {
                    String name2 = displayNameArr.get(j);
                    if (name1.equals(name2)) {
                        // The same index is removed from all three lists so they stay parallel.
                        displayNameArr.remove(i);
                        firstNameArr.remove(i);
                        lastNameArr.remove(i);
                        break;
                    }
                }
            }

            // These arrays are indexed by mSelectedNameIdx when the merge thread writes the new
            // name row.
            mDisplayNames = displayNameArr.toArray(new String[0]);
            mFirstNames = firstNameArr.toArray(new String[0]);
            mLastNames = lastNameArr.toArray(new String[0]);
            // No display name from database
            if (mContactInfo.sDisplayName == null || mContactInfo.sDisplayName.length() == 0) {
                mContactInfo.sDisplayName = getString(R.string.people_unnamed);
            }
        } else {
            super.getDisplayNames();
        } // end of if (entities != null)
    }

    /**
     * The hard merging job is done in this thread.
     */
    private static class ActualMergingThread extends Thread {

        /**
         * Weak reference so the thread does not keep the activity alive; run returns at once when
         * it has already been cleared.
         */
        WeakReference<MergeContactDetailActivity> mActivity = null;

        /**
         * Taken from the activity in the constructor, which runs on the thread that calls doMerge.
         */
        ContentResolver mContentResolver;
        private WakeLock mWakeLock;

        public ActualMergingThread(MergeContactDetailActivity activity) {
            mActivity = new WeakReference<MergeContactDetailActivity>(activity);
            mContentResolver = activity.getContentResolver();
            /*
             * Keep the CPU awake while the merging is running
             */
            PowerManager powerManager = (PowerManager)activity.getSystemService(Context.POWER_SERVICE);
            // Partial wake lock keeping the CPU on during the merge; it is acquired just before
            // the raw-contact query and released on success, in freeScreen, or in finalize.
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    ContactsUtils.getWakeLockName(TAG, 10));
        }

        @Override
        public void run() {
            MergeContactDetailActivity activity = null;
            Cursor rawContactsCursor = null; // To get the raw contacts' id
            String where = "";

            if (mContentResolver == null) {
                return;
            }
            String[] projection = {
                    RawContacts._ID,
                    RawContacts.CONTACT_ID,
                    RawContacts.ACCOUNT_TYPE,
                    RawContacts.ACCOUNT_NAME
            };

            activity = mActivity.get();
            if (activity == null) {
                Log.d(TAG, "ActualMergingThread.run(), mActivity.get() returns null.");
                return;
            }
            // The checked row ids are taken once before any database work; the where clause then
            // selects the non-deleted raw contacts of the current contact id.
            Long[] selectedDataIds = activity.getSelectedColumns();
            where = RawContacts.CONTACT_ID + " = '" + activity.mAllContactId.get(activity.mContactIdx)
                    + "' AND " + RawContacts.DELETED + " = '0'";

            if (mWakeLock != null) {
                mWakeLock.acquire();
            }

            // Ids of the supported raw contacts whose data is copied; after the batch succeeds
            // they are all deleted.
            ArrayList<String> contentProviderOperationRawContactIds = new ArrayList<String>();
            rawContactsCursor = mContentResolver.query(RawContacts.CONTENT_URI, projection, where, null, null);
            if (rawContactsCursor == null) {
                Log.d(TAG, "mSourceRawContactsId is null");
                return;
            }
            int cnt  = rawContactsCursor.getCount();
            // With no raw contacts found, nothing is inserted or deleted; the screen is freed and
            // reloaded as after a failed merge.
            if (cnt != 0 && rawContactsCursor.moveToFirst()) {
                ArrayList<String> phoneNumberArray = new ArrayList<String>();
                ArrayList<String> phoneNumberTypeArray = new ArrayList<String>();
                ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
                ContentProviderOperation.Builder builder = null;

                int mIdColumn = rawContactsCursor.getColumnIndex(RawContacts._ID);

                // Operation 0 inserts the new raw contact into the account at mAccountListIdx;
                // every later data insert takes its RAW_CONTACT_ID through
                // withValueBackReference(..., 0), so this insert must stay first in the list.
                builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
                builder.withValue(RawContacts.ACCOUNT_NAME,
                        activity.mAccountList.get(activity.mAccountListIdx).name);
                builder.withValue(RawContacts.ACCOUNT_TYPE,
                        activity.mAccountList.get(activity.mAccountListIdx).type);
                operationList.add(builder.build());

                /*
                 *  Get the selected Display Name from the list.
                 *  Fall back to the first name if the selected index is out of the name list.
                 */
                int idx = activity.mSelectedNameIdx;
                if (idx >= activity.mDisplayNames.length) {
                    idx = 0;
                }
                String dname = activity.mDisplayNames[idx];
                String fname = activity.mFirstNames[idx];
                String lname = activity.mLastNames[idx];
                // A name row is written only if at least one part is non-empty, and each part is
                // set only when TextUtils.isGraphic finds a visible character, so a name of only
                // spaces is left out.
                if ((dname != null && dname.length() > 0) ||
                        (fname != null && fname.length() > 0) ||
                        (lname != null && lname.length() > 0)) {
                    builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                    builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
                    builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                    if (dname != null && TextUtils.isGraphic(dname)) {
                        builder.withValue(StructuredName.DISPLAY_NAME, dname);
                    }
                    if (fname != null && TextUtils.isGraphic(fname)) {
                        builder.withValue(StructuredName.GIVEN_NAME, fname);
                    }
                    if (lname != null && TextUtils.isGraphic(lname)) {
                        builder.withValue(StructuredName.FAMILY_NAME, lname);
                    }
                    operationList.add(builder.build());
                }
                // Raw contacts in unsupported accounts are skipped: nothing of theirs is copied
                // and they are not deleted.
                while(!rawContactsCursor.isAfterLast()) {
                    String id0 = rawContactsCursor.getString(mIdColumn);
                    String type = rawContactsCursor.getString(rawContactsCursor.getColumnIndex(RawContacts.ACCOUNT_TYPE));
                    String name = rawContactsCursor.getString(rawContactsCursor.getColumnIndex(RawContacts.ACCOUNT_NAME));
                    if (!activity.isAccountSupported(type, name)) {
                        rawContactsCursor.moveToNext();
                        continue;
                    }
                    // The id is recorded before its data is read, so every supported raw contact
                    // visited is on the delete list.
                    contentProviderOperationRawContactIds.add(id0);
                    /*
                     * Copy the selected data items of this raw contact
                     * to the new raw contact
                     */
                    where = RawContacts._ID + "=?";
                    String[] whereParameterValues = {id0};
                    Uri CONTENT_URI = RawContactsEntity.CONTENT_URI;

                        /*
                         * Insert the specific field of table Data
                         */
                        Cursor cursor = mContentResolver.query(CONTENT_URI, null, where, whereParameterValues, null);
                        // RawContactsEntity returns one row per data item of this raw contact; the
                        // iterator groups them into Entity objects with the data as sub-values.
                        EntityIterator iterator = RawContacts.newEntityIterator(cursor);
                        if (iterator == null) {
                            Log.e(TAG, "EntityIterator is null");
                            rawContactsCursor.close();
                            freeScreen(activity);
                            return;
                        }

                        // A raw contact without entity rows ends the whole merge with nothing
                        // applied or deleted; the screen is freed and reloaded as after a failed
                        // merge.
                        if (!iterator.hasNext()) {
                            Log.w(TAG, "Data does not exist. rawContactId: " + id0);
                            iterator.close();
                            rawContactsCursor.close();
                            freeScreen(activity);
                            return;
                        }

                        while (iterator.hasNext()) {
                            Entity entity = iterator.next();
                            for (Entity.NamedContentValues subValue : entity.getSubValues()) {
                                ContentValues subValues = subValue.values;
                                String key = subValues.getAsString(Data.MIMETYPE);

                                // Structured names of the sources are never copied, since the new
                                // contact gets only the name chosen above.
                                if (StructuredName.CONTENT_ITEM_TYPE.equals(key)) {
                                    continue;
                                }

                                // bFound stays true when the row's Data._ID is not among the
                                // checked ids, and such rows are skipped; for example, with
                                // checked ids {12, 15}, a row with id 13 is not copied.
                                boolean bFound = true;
                                Long dataId = subValues.getAsLong(Data._ID);
                                for (Long selId : selectedDataIds) {
                                    if (selId.equals(dataId)) {
                                        bFound = false;
                                        break;
                                    }
                                }

                                if (bFound) {
                                    continue;
                                }

                                builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                                builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
                                builder.withValue(Data.MIMETYPE, key);

                                // Every column of the row is copied except the sync columns,
                                // RAW_CONTACT_ID, _ID, GROUP_SOURCE_ID and null values; the new
                                // row gets its own _ID and takes RAW_CONTACT_ID from the back
                                // reference.
                                Set<Entry<String, Object>> valueset = subValues.valueSet();
                                boolean bigPhoto = false;
                                for (Entry<String, Object> entry :  valueset) {
                                    String entrykey = entry.getKey();

                                    if (Data.SYNC1.equals(entrykey)
                                            || Data.SYNC2.equals(entrykey)
                                            || Data.SYNC3.equals(entrykey)
                                            || Data.SYNC4.equals(entrykey)
                                            || Data.RAW_CONTACT_ID.equals(entrykey)
                                            || Data._ID.equals(entrykey)
                                            || GroupMembership.GROUP_SOURCE_ID.equals(entrykey)) {
                                        continue;
                                    }

                                    if (entry.getValue() == null) {
                                        continue;
                                    }

                                    // A group membership is remapped through getGroupId to a group
                                    // of the target account, which may create that group.
                                    if (GroupMembership.CONTENT_ITEM_TYPE.equals(key)
                                            && GroupMembership.GROUP_ROW_ID.equals(entrykey)) {
                                        String gid = getGroupId((String) entry.getValue(),
                                                activity.mAccountList.get(activity.mAccountListIdx));
                                        builder.withValue(entrykey, gid);
                                        continue;
                                    }

                                    if (Photo.CONTENT_ITEM_TYPE.equals(key)) {
                                        // The photo file id is not copied; the full display photo
                                        // is read from DisplayPhoto.CONTENT_URI with that id and
                                        // stored as PHOTO bytes instead. An unparsable id stays 0
                                        // and no file is read.
                                        if (Photo.PHOTO_FILE_ID.equals(entrykey)) {
                                            // Read File by Uri from DisplayPhoto
                                            long long_photo_file_id = 0;
                                            String photo_file_id = (String)entry.getValue();
                                            try {
                                                long_photo_file_id = Long.parseLong(photo_file_id);
                                            } catch (NumberFormatException nfe) {
                                                Log.d(TAG, "NumberFormatException", nfe);
                                            }
                                            if (long_photo_file_id != 0) {
                                                Uri photo_uri = ContentUris.withAppendedId(
                                                        DisplayPhoto.CONTENT_URI, long_photo_file_id);
                                                BufferedInputStream bis = null;
                                                try {
                                                    bis = new BufferedInputStream(
                                                            mContentResolver.openInputStream(photo_uri));
                                                    // available() is taken as the file size, and a
                                                    // buffer of that size is filled by one read; with a
                                                    // size of 0 nothing is set.
                                                    int filesize = bis.available();
                                                    if (filesize > 0) {
                                                        byte[] tmpdata = new byte[filesize];
                                                        if ( bis.read(tmpdata) > 0 ) {
                                                            builder.withValue(Photo.PHOTO, tmpdata);
                                                        } else {
                                                            Log.d(TAG, "Size of photo file <= 0");
                                                        }
                                                    }
                                                } catch (FileNotFoundException fe) {
                                                    Log.d(TAG, "FileNotFoundException occurred...", fe);
                                                } catch (IOException ie) {
                                                    Log.d(TAG, "IOException occurred...", ie);
                                                } finally {
                                                    if (bis != null) {
                                                        try {
                                                            bis.close();
                                                        } catch (IOException e) {
                                                            Log.d(TAG, "IOException occurred while closing "
                                                                    + "BufferedInputStream...", e);
                                                        }
                                                    }
                                                }
                                            }
                                            // Skipping here keeps PHOTO_FILE_ID itself out of the
                                            // new row.
                                            continue;
                                        } else if (Photo.PHOTO.equals(entrykey)) {
                                            if (bigPhoto) continue;
                                        }
                                    } else if (Phone.CONTENT_ITEM_TYPE.equals(key)) {
                                        // Phone.TYPE becomes the type of the matching checked
                                        // adapter row when there is one, else the source value;
                                        // the source value is also recorded for the call-log
                                        // update.
                                        if (Phone.TYPE.equals(entrykey)) {
                                            long newtype = activity.getNewSelectedPhoneType(dataId);
                                            if (newtype != -1) {
                                                builder.withValue(entrykey, newtype);
                                            } else {
                                                builder.withValue(entrykey, entry.getValue());
                                            }
                                            phoneNumberTypeArray.add((String)entry.getValue());
                                            continue;
                                        }
                                    }

                                    // Any column not handled above is copied as-is; each phone
                                    // number is recorded so that index i of phoneNumberArray and
                                    // of phoneNumberTypeArray are read together at the call-log
                                    // step.
                                    builder.withValue(entrykey, entry.getValue());
                                    if (Phone.CONTENT_ITEM_TYPE.equals(key)) {
                                        if (Phone.NUMBER.equals(entrykey)) {
                                            phoneNumberArray.add((String)entry.getValue());
                                        }
                                    }
                                }
                                operationList.add(builder.build());
                            }
                        }
                        iterator.close();
                        // Moves to the next source raw contact once all its data rows have been
                        // turned into operations.
                        rawContactsCursor.moveToNext();
                }
                try {
                    // All inserts go in one applyBatch call; results[0] holds the uri of the new
                    // raw contact from operation 0.
                    ContentProviderResult[] results =
                        mContentResolver.applyBatch(ContactsContract.AUTHORITY, operationList);
                    if (results != null && results.length > 0) {
                        Log.d(TAG, "One contact inserted, uri:" + results[0].uri);
                    }

                    //Delete the old contacts
                    int iSize = contentProviderOperationRawContactIds.size();
                    if ( iSize > 0 ) {
                        StringBuffer whereById = new StringBuffer();
                        whereById.append(RawContacts._ID + " IN (");
                        for ( int i=0; i < iSize; i++ ) {
                            if ( i < iSize -1 ) {
                                whereById.append( contentProviderOperationRawContactIds.get( i ) + "," );
                            } else {
                                whereById.append( contentProviderOperationRawContactIds.get( i ));
                            }
                        }
                        whereById.append(")");
                        Uri uri = RawContacts.CONTENT_URI;

                        Log.d(TAG, "Try to delete raw contacts, where:" + whereById.toString());
                        int num = 0;
                        num = mContentResolver.delete(uri, whereById.toString(), null);
                        Log.d(TAG, "Number of deleted raw contacts:" + num);
                    }

                    // Update calls for the merged contact
                    iSize = phoneNumberArray.size();
                    if (iSize > 0) {
                        long raw_contact_id = 0;
                        if (results != null && results.length > 0) {
                            if (results[0].uri != null) {
                                raw_contact_id = ContentUris.parseId(results[0].uri);
                            }
                        }
                        if (raw_contact_id > 0) {
                            int num = 0;
                            String display_name = activity.mContactInfo.sDisplayName;
                            Uri uri = CallLog.Calls.CONTENT_URI;

                            for (int i = 0; i < iSize; i++) {
                                where = CallLog.Calls.NUMBER + " = ?";
                                String[] whereArgs = {phoneNumberArray.get(i)};
                                ContentValues cv = new ContentValues();
                                cv.put(CallLog.Calls.CACHED_NAME, display_name);
                                cv.put("raw_contact_id", raw_contact_id);
                                cv.put(CallLog.Calls.CACHED_NUMBER_TYPE, phoneNumberTypeArray.get(i));

                                num = mContentResolver.update(uri, cv, where, whereArgs);
                                Log.d(TAG, "Number of updated calls:" + num);
                            }
                        }
                    }

                } catch (RemoteException | OperationApplicationException e) {
                    // When the batch fails, nothing is deleted and the call log is left alone.
                    Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
                    // The contact stays unmerged; the screen is freed and reloaded as after a merge.
                    rawContactsCursor.close();
                    freeScreen(activity);
                    return;
                }

                if (rawContactsCursor != null && !rawContactsCursor.isClosed()) {
                    rawContactsCursor.close();
                }

                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }

                // Remove the current contact from mAllContactId array and change the contact to the next one
                activity.mAllContactId.remove(activity.mContactIdx);
                if (activity.mAllContactId.size() == 0) {
                    // All contacts are merged
                    activity.mLocalHandler.obtainMessage(ALL_CONTACTS_ARE_MERGED).sendToTarget();
                    return;
                }
                // When the last entry was merged the index is pulled back; for example, merging
                // index 2 of [a,b,c] leaves [a,b] and index 1.
                if (activity.mContactIdx > (activity.mAllContactId.size() - 1)) {
                    activity.mContactIdx = activity.mAllContactId.size() - 1;
                }
                activity.mProgressDialog.dismiss();
                activity.mLocalHandler.obtainMessage(UPDATE_REVIOUS_NEXT_BUTTON).sendToTarget();
                activity.refresh(activity.mAllContactId.get(activity.mContactIdx));
                return;
            }

            // Reached only when the query found no raw contacts or moveToFirst failed.
            try {
                rawContactsCursor.close();
            } catch (SQLiteException e) {
                Log.e(TAG, "SQLiteException on Cursor#close(): " + e.getMessage());
            }
            freeScreen(activity);
        }

        /**
         * Frees the screen when the merge ends without moving on: releases the wake lock, closes
         * the progress dialog and reloads the current contact.
         */
        private void freeScreen(MergeContactDetailActivity activity) {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            activity.mProgressDialog.dismiss();
            // mContactIdx is unchanged here, so the same contact is loaded again.
            activity.refresh(activity.mAllContactId.get(activity.mContactIdx));
        }

        @Override
        public void finalize() throws Throwable {
            super.finalize();
            // Releases the wake lock if it is still held when the thread object is finalized.
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }

        /**
         * Maps a group row id to a group in the target account. If the group with id _id already
         * belongs to that account, its id is kept. Otherwise the first group of the target account
         * with the same title is used, or a new group with that title is inserted there. An _id
         * matching no group comes back unchanged; for example, group 7 titled "Family" in another
         * account maps to the target's "Family" group.
         */
        String getGroupId(String _id, AccountWithDataSet account) {
            String to_acc_type = account.type;
            String to_acc_name = account.name;
            String to_acc_data_set = account.dataSet;
            String rtn = _id;
            Cursor groupInfo = null;
            String gid = null;
            String acc_type = null;
            String acc_name = null;
            String data_set = null;
            String group_title = null;
            boolean bFind = false;

            // A null data set is compared as "", on both the target and each group row, so groups
            // without a data set still match.
            if (to_acc_data_set == null) {
                to_acc_data_set = "";
            }
            groupInfo = mContentResolver.query(ContactsContract.Groups.CONTENT_URI, null, null, null, null);
            if (groupInfo != null) {
                while (groupInfo.moveToNext()) {
                    gid = groupInfo.getString(groupInfo.getColumnIndexOrThrow(ContactsContract.Groups._ID));
                    acc_type = groupInfo.getString(groupInfo.getColumnIndexOrThrow(ContactsContract.Groups.ACCOUNT_TYPE));
                    acc_name = groupInfo.getString(groupInfo.getColumnIndexOrThrow(ContactsContract.Groups.ACCOUNT_NAME));
                    data_set = groupInfo.getString(groupInfo.getColumnIndexOrThrow(ContactsContract.Groups.DATA_SET));
                    group_title = groupInfo.getString(groupInfo.getColumnIndexOrThrow(ContactsContract.Groups.TITLE));
                    if (data_set == null) {
                        data_set = "";
                    }
                    if (_id.equals(gid)) {
                        Log.d(TAG, "group_title : " + group_title);
                        if (to_acc_type.equals(acc_type) && to_acc_name.equals(acc_name) && to_acc_data_set.equals(data_set)) {
                            rtn = gid;
                            bFind = true;
                        } else {
                            // moveToFirst then moveToPrevious puts the cursor before the first
                            // row, so the inner loop scans every group from the start; the break
                            // below ends the outer scan afterward.
                            groupInfo.moveToFirst();
                            groupInfo.moveToPrevious();
                            while (groupInfo.moveToNext()) {
                                gid = groupInfo.getString(groupInfo.getColumnIndexOrThrow(ContactsContract.Groups._ID));
                                acc_type = groupInfo.getString(groupInfo.getColumnIndexOrThrow(ContactsContract.Groups.ACCOUNT_TYPE));
                                acc_name = groupInfo.getString(groupInfo.getColumnIndexOrThrow(ContactsContract.Groups.ACCOUNT_NAME));
                                data_set = groupInfo.getString(groupInfo.getColumnIndexOrThrow(ContactsContract.Groups.DATA_SET));
                                    String group_title_tmp = groupInfo.getString(groupInfo.getColumnIndexOrThrow(ContactsContract.Groups.TITLE));
                                    if (data_set == null) {
                                        data_set = "";
                                    }
                                    if (group_title.equals(group_title_tmp) && to_acc_type.equals(acc_type) && to_acc_name.equals(acc_name) && to_acc_data_set.equals(data_set)) {
                                        rtn = gid;
                                        bFind = true;
                                        break;
                                    }
                                }
                            //insert new group if not found in destination group
                            if (bFind == false) {
                                ContentValues cv = new ContentValues();
                                cv.put(ContactsContract.Groups.TITLE, group_title);
                                // The new group takes the target account's data set as stored in
                                // the account, which may be null.
                                cv.put(ContactsContract.Groups.DATA_SET, account.dataSet);
                                cv.put(ContactsContract.Groups.ACCOUNT_NAME, account.name);
                                cv.put(ContactsContract.Groups.ACCOUNT_TYPE, account.type);

                                Uri rtnUri = mContentResolver.insert(ContactsContract.Groups.CONTENT_URI, cv);
                                if (rtnUri != null) {
                                    // The last path segment of the inserted group's uri is its new
                                    // row id.
                                    rtn = rtnUri.getLastPathSegment();
                                    Log.d(TAG, "Insert new group : " + cv.toString() + " success!");
                                } else {
                                    Log.d(TAG, "Insert new group : " + cv.toString() + " fail!");
                                }
                            }
                        }
                        break;
                    }
                }
                groupInfo.close();
            }
                Log.d(TAG, "getGroupId() : from " + _id + " to " + rtn);
            return rtn;
        }

    }

    /** Handle merge completion and button update events **/
    private Handler mLocalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ALL_CONTACTS_ARE_MERGED:

                    Toast.makeText(MergeContactDetailActivity.this, R.string.allContactsAreMerged, Toast.LENGTH_SHORT).show();
                    mProgressDialog.dismiss();
                    finish();
                    break;
                case UPDATE_REVIOUS_NEXT_BUTTON:
                    updatePerviousAndNextButtons();
                    break;
            }
        }
    };
}
