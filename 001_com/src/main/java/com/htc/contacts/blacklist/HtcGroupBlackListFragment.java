/*
 * Runs a picker list in which the user checks contacts and, in delete mode, managed number rows,
 * then returns the selected row IDs to the calling activity. Check state lives in two sparse maps
 * keyed by row _ID: rows treated as number entries go to mCacheBooleanArrayForNumber when
 * isPickNumberForDelete is set, and all other rows go to mCacheBooleanArray, with their SIM flag
 * in mIsSimMap. Row taps and taps on the checkbox or delete button both toggle through
 * updatePickCacheAndUI, and bindView redraws every widget from the maps, so state survives view
 * recycling and filtering. On save, delete mode first shows a confirmation dialog; doOK then packs
 * the IDs into the result intent and finishes. onActivityCreated must run before any click, since
 * it sets the delete-mode flag and the action echoed back.
 */
package com.htc.contacts.blacklist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CompoundButton;

import com.htc.contacts.fragment.ContactListSearchFragment;
import com.htc.contacts.fragment.base.ContactsListFragment;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.util.BlacklistUtil;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcCompoundButton;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;

public class HtcGroupBlackListFragment extends ContactListSearchFragment {
    private static final String TAG = HtcGroupBlackListFragment.class.getSimpleName();
    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    protected static final boolean SECURITY_DEBUG = false;
    protected static final int QUERY_TOKEN_LIST = 0;
    protected ContactsListFragment.QueryHandler mGroupQueryHandler;
    /**
     * Copied onto the result intent in doOK, so the caller gets back the action it launched with.
     */
    private String mIntentAction;
    /**
     * Set only from the DELETE_CONTACT extra; it adds the confirmation dialog before saving and
     * sends number rows to the separate number map.
     */
    protected boolean isPickNumberForDelete = false;

    /**
     * Latest text from the filter box; bindName highlights it inside contact names.
     */
    private String mFilterString;

    /**
     * Int-keyed, so every row ID is narrowed with (int) before use as a key; its checked keys are
     * returned as EXTRA_BLOCK_SELECTED_ID.
     */
    private SparseBooleanArray mCacheBooleanArrayForNumber = new SparseBooleanArray();

    @Override
    public void onActivityCreated(Bundle icicle) {
        super.onActivityCreated(icicle);
        mGroupQueryHandler = new ContactListSearchFragment.HTCQueryHandler(this);
        Intent intent = getIntent();
        if (intent != null) {
            mIntentAction = intent.getAction();
            // A missing extra reads as false, so the fragment starts in plain pick mode.
            if (intent.getBooleanExtra("DELETE_CONTACT", false)) {
                isPickNumberForDelete = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Select-all or select-none: walks every row of the adapter's cursor, sets the list's check
     * state and writes the same state into whichever map the row belongs to, e.g. SIM rows in
     * normal mode land in mCacheBooleanArray with mIsSimMap true.
     */
    @Override
    protected void setAllItemChecked(boolean check, boolean isNew) {
        if (mAdapter != null) {
            Cursor cursorCurrent = mAdapter.getCursor();
            if (cursorCurrent != null) {
                int nInitPosition = cursorCurrent.getPosition();
                int nCount = cursorCurrent.getCount();
                int nID = 0;
                int typeIndex = mAdapter.getAccountTypeIndex();
                for (int i = 0; i < nCount; i++) {
                   mList.setItemChecked(i, check);
                   // If the move fails, the list row is still marked but neither map changes for
                   // it.
                   if (cursorCurrent.moveToPosition(i)) {
                      nID = cursorCurrent.getInt(cursorCurrent.getColumnIndex(ContactsContract.Contacts._ID));

                      // Only in delete mode do rows that BlacklistUtil classes as managed numbers
                      // go to the number map; otherwise they are stored like contacts.
                      if (isPickNumberForDelete && BlacklistUtil.checkIsManageNumberType(cursorCurrent)) {
                        mCacheBooleanArrayForNumber.put(nID, check);
                      } else {
                        mCacheBooleanArray.put(nID, check);
                        boolean isSim = SIMAccount.isSIMContactAccountType(cursorCurrent.getString(typeIndex));
                        mIsSimMap.put(nID, isSim);
                      }
                   }
                }
                // The cursor is the adapter's own, so its original position is put back before the
                // views are redrawn.
                cursorCurrent.moveToPosition(nInitPosition);
                // Forces bindView to run again so each visible widget reads its new state from the
                // maps.
                mList.invalidateViews();
            }
        }
    }

    /**
     * Counts only rows the adapter currently holds, such as a filtered subset, checking both maps
     * by item ID; e.g. rows 5, 7, 9 with 7 checked as a contact and 9 as a number give 2.
     */
    @Override
    protected int getCurrentCursorCheckedNumber() {
        HtcListView listView = getListView();
        Adapter adapter = getListAdapter();
        int count = 0;
        if (listView != null && adapter != null) {
            int size = adapter.getCount();
            for (int pos = 0; pos < size; pos++) {
                long id = adapter.getItemId(pos);
                boolean isCheck = mCacheBooleanArray.get(id, false) || mCacheBooleanArrayForNumber.get((int)id, false);
                if (isCheck) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Counts every true entry in both maps, whatever the current filter; toggled-off entries stay
     * stored as false and are skipped, e.g. {3:true, 5:false} plus number {8:true} gives 2.
     */
    @Override
    protected int countCheckedItem() {
        int counts = 0;
        LongSparseArray<Boolean> items = mCacheBooleanArray;
        int size = items.size();
        int i = 0;
        for (i = 0; i < size; i++) {
            if (items.valueAt(i)) {
                counts++;
            }
        }

        SparseBooleanArray sItems = mCacheBooleanArrayForNumber;
        size = sItems.size();
        for (i = 0; i < size; i++) {
            if (sItems.valueAt(i)) {
                counts++;
            }
        }
        return counts;
    }

    /**
     * Rebuilds the footer as a save/cancel pair, relabels save as remove in delete mode, and calls
     * updateSaveButtonState so the button starts in the right enabled state.
     */
    @Override
    protected void handleButtonFrameView() {
        HtcButtonFrameLayout buttonLayout = null;
        if (getView() != null) {
            buttonLayout = (HtcButtonFrameLayout) getView().findViewById(R.id.buttonLayout);
        }
        if (buttonLayout != null) {
            buttonLayout.rebuildButtons("save_cancel");
            mSaveButton = buttonLayout.getButton1View();
            HtcFooterButton cancelButton = buttonLayout.getButton2View();
            if (mSaveButton != null) {
                mSaveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doClickOk();
                    }
                });
                if (mIsDeleteContacts) {
                    mSaveButtonTextResId = R.string.va_remove;
                    mSaveButton.setText(mSaveButtonTextResId);
                }
                updateSaveButtonState();
            }
            if (cancelButton != null) {
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doClickCancel();
                    }
                });
            }
        }
    }

    /**
     * With no adapter the click does nothing; delete mode asks for confirmation first, other modes
     * save at once.
     */
    protected void doClickOk() {
        if (getListAdapter() != null) {
            if (isPickNumberForDelete) {
                confirmDelete();
            } else {
                doOK();
            }
        }
    }

    protected void confirmDelete() {
        HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(getActivity());
        // Title and message come from the overridable getters below.
        builder.setTitle(getDeleteTitleResource());
        builder.setMessage(getDeleteDescriptionResource());
        builder.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The isDoOK flag makes repeated OK taps start at most one doOK thread; nothing
                // shown here clears it.
                if (!isDoOK) {
                    isDoOK = true;
                    // In delete mode doOK runs on a new thread, while the non-delete path calls it
                    // directly on the click.
                    Thread mDoOKThread = new Thread() {
                        @Override
                        public void run() {
                            doOK();
                        }
                    };
                    mDoOKThread.start();
                }
            }
        });
        // Cancel only closes the dialog; selections stay intact.
        builder.setNegativeButton(R.string.va_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * Protected hook so a subclass can change the dialog title.
     */
    protected int getDeleteTitleResource() {
        return R.string.htc_title_black_list;
    }

    protected int getDeleteDescriptionResource() {
        return R.string.htc_blacklist_delete_msg;
    }

    /**
     * Set by the confirmation dialog before doOK is started.
     */
    boolean isDoOK = false;

    /**
     * Gathers checked contact IDs from mCacheBooleanArray in its key order; isSimArray is sized to
     * the whole map, so only the first idList.size() slots are written and the rest stay false,
     * e.g. {3:true, 5:false, 8:true} gives IDs [3, 8] and a length-3 array with slot 2 false.
     */
    void doOK() {
        ArrayList<Long> idList = new ArrayList<Long>();
        Cursor cursor = null;
        if (mAdapter != null) {
            cursor = mAdapter.getCursor();
        }
        int size = 0;
        boolean[] isSimArray = null;
        if (mCacheBooleanArray != null) {
            size = mCacheBooleanArray.size();
            isSimArray = new boolean[size];
            for (int i = 0; i < size; i++) {
               if (mCacheBooleanArray.valueAt(i)) {
                  long id = mCacheBooleanArray.keyAt(i);
                  idList.add(id);
                  int currentIdx = idList.size() - 1;
                  Boolean isSIM = mIsSimMap.valueAt(i);
                  isSimArray[currentIdx] = (isSIM != null ) ? isSIM.booleanValue() : false;
               }
           }
        }
        // Without a cursor the activity finishes without setResult, so the caller receives
        // RESULT_CANCELED.
        if (cursor == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            Intent resultIntent = new Intent();
            // IDs are converted to an Integer list before being written under
            // EXTRA_OUT_SELECTED_ID.
            resultIntent.putIntegerArrayListExtra(HtcGroupBlackListPicker.EXTRA_OUT_SELECTED_ID, transferLongListToIntegerList(idList));
            if (isSimArray != null) {
                resultIntent.putExtra("SELECT_CONTACT_IS_SIM", isSimArray);
            }

            ArrayList<Integer> blockList = new ArrayList<Integer>();
            size = mCacheBooleanArrayForNumber.size();
            // Number IDs are attached only in delete mode and only when the number map has
            // entries; unchecked entries are skipped.
            if (isPickNumberForDelete && size > 0) {
               for(int i = 0; i < size; i ++) {
                  if(mCacheBooleanArrayForNumber.valueAt(i)) {
                      blockList.add(mCacheBooleanArrayForNumber.keyAt(i));
                  }
               }
               resultIntent.putIntegerArrayListExtra(HtcGroupBlackListPicker.EXTRA_BLOCK_SELECTED_ID, blockList);
            }
            resultIntent.setAction(mIntentAction);
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK, resultIntent);
                getActivity().finish();
            }
        }
    }

    /**
     * Finishes without a result, so nothing is returned to the caller.
     */
    protected void doClickCancel() {
        getActivity().finish();
    }

    @Override
    protected ContactsListFragment.ContactsItemListAdapter obtainAdapter(Cursor cursor) {
        // Supplies the adapter subclass below, which redraws check state from this fragment's
        // maps.
        return new BlackContactsItemPickerAdapter(getActivity(), 0, cursor);
    }

    protected class BlackContactsItemPickerAdapter extends ContactsItemPickerAdapter {

        public BlackContactsItemPickerAdapter(Context context, int resource, Cursor cursor) {
            super(context, resource, cursor);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return super.newView(context, cursor, parent);
        }

        /**
         * After the base binding, picks the delete button in delete mode or the checkbox
         * otherwise, makes it visible, sets its checked state from the map the row belongs to and
         * attaches a click listener.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);

            Object obj = view.getTag();
            if (obj instanceof ContactsListFragment.ContactListItemCache) {
                ContactsListFragment.ContactListItemCache tag = (ContactsListFragment.ContactListItemCache)obj;
                View controlWidget;
                if (mIsDeleteContacts) {
                    controlWidget = tag.mListItemDeleteButton;
                } else {
                    controlWidget = tag.mListItemCheckBox;
                }
                // The same _ID value that the click path and the maps use as a key.
                long id = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                if (controlWidget != null) {
                    controlWidget.setVisibility(View.VISIBLE);

                    if(isPickNumberForDelete && BlacklistUtil.checkIsManageNumberType(cursor)) {
                        boolean isCheck = mCacheBooleanArrayForNumber.get((int)id, false);
                        if (controlWidget instanceof HtcCompoundButton) {
                            ((HtcCompoundButton)controlWidget).setChecked(isCheck);
                        } else if(controlWidget instanceof CompoundButton) {
                            ((CompoundButton)controlWidget).setChecked(isCheck);
                        }
                    } else {
                        boolean isCheck = mCacheBooleanArray.get(id, false);
                        if (controlWidget instanceof HtcCompoundButton) {
                            ((HtcCompoundButton)controlWidget).setChecked(isCheck);
                        } else if (controlWidget instanceof CompoundButton) {
                            ((CompoundButton)controlWidget).setChecked(isCheck);
                        }
                    }
                    // A fresh listener per bind, because views are recycled and the listener must
                    // capture this row's ID and account type while the cursor is positioned on it.
                    controlWidget.setOnClickListener(new ToggoleBoxListener((int)id, cursor));
                    if (view instanceof HtcListItemBuilder) {
                        ((HtcListItemBuilder)view).setClickedPopInfo(true);
                   }
                }
            }
        }

        /**
         * Copies the display name into the item's reusable buffer; with a filter set it marks the
         * matching text, falling back to the plain name when no marked text is produced, and an
         * empty name shows the unnamed string.
         */
        @Override
        protected void bindName(View view, Context context, Cursor cursor,
                ContactListItemCache cache, String accountType) {
            // A negative column index leaves the name text untouched.
            if (mIdxDisplayName >= 0) {
                cursor.copyStringToBuffer(mIdxDisplayName, cache.primaryBuffer);
                int size = cache.primaryBuffer.sizeCopied;
                if (size != 0) {
                    if (!TextUtils.isEmpty(mFilterString)) {
                        String name = new String(cache.primaryBuffer.data, 0, size);
                        CharSequence markStr = ContactsUtils.generateMarkedCharSequence(name,
                                mFilterString, BACKGROUND_SPAN, FOREGROUND_SPAN);
                        if (markStr == null) {
                            markStr = name;
                        }
                        cache.mListItem2LineText.setPrimaryText(markStr);
                    } else {
                        cache.mListItem2LineText.setPrimaryText(cache.primaryBuffer.data, 0, size);
                    }
                } else {
                    cache.mListItem2LineText.setPrimaryText(R.string.people_unnamed);
                }
            }
        }

        @Override
        protected void bindSource(View view, Context context, Cursor cursor,
                ContactListItemCache cache, String accountType) {
            super.bindSource(view, context, cursor, cache, accountType);
        }

        @Override
        protected void bindPhoto(View view, Context context, Cursor cursor,
                ContactListItemCache cache, String accountType) {
            super.bindPhoto(view, context, cursor, cache, accountType);
        }

        @Override
        protected void updateIndex(Cursor cursor) {
            // The base index update is skipped when the cursor is null.
            if (cursor != null) {
                super.updateIndex(cursor);
            }
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            if (DEBUG) {
                Log.d(TAG,"-----runQueryOnBackgroundThread");
            }
            return super.runQueryOnBackgroundThread(constraint);
        }
    }

    /**
     * Only afterTextChanged acts: it stores the text for bindName highlighting and hands it to the
     * list's filter.
     */
    public class FilterTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence buffer, int start, int olen, int nlen) {
        }
        @Override
        public void onTextChanged(CharSequence buffer, int start, int olen, int nlen) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            HtcListView listView = getListView();
            mFilterString = s.toString();
            listView.setFilterText(mFilterString);
        }
    }

    @Override
    protected TextWatcher obtainTextWatcher() {
        return new FilterTextWatcher();
     }

    /**
     * Header views shift positions, so the adapter index is position minus header count; e.g. one
     * header and a tap at position 3 read adapter row 2.
     */
    @Override
    public void onListItemClick(HtcListView listView, View v, int position, long id) {
        int _id = (int)id;
        int pos = position - listView.getHeaderViewsCount();

        Cursor cursor = null;
        if (mAdapter != null) {
            cursor = (Cursor)mAdapter.getItem(pos);
        }

        if (cursor != null) {
            String accountType = null;
            boolean isSim = false;
            // If the cursor is closed or cannot reach the row, the ID becomes 0, so
            // updatePickCacheAndUI changes nothing and the row is shown unchecked.
            if (mAdapter != null && !cursor.isClosed() && cursor.moveToPosition(pos)) {
                final int typeIndex = mAdapter.getAccountTypeIndex();
                accountType = cursor.getString(typeIndex);
                isSim = SIMAccount.isSIMContactAccountType(accountType);
            } else {
                _id = 0;
            }
            boolean checkState = updatePickCacheAndUI(_id, accountType, isSim);

            // The row's widget and the list's check state are both set to the new state from the
            // cache.
            if (v instanceof HtcListItemBuilder) {
                HtcListItemBuilder itemBuilder = (HtcListItemBuilder) v;
                if (mIsDeleteContacts) {
                    itemBuilder.setDeleteButton(checkState);
                } else {
                    itemBuilder.setCheckBox(checkState);
                }
            }
            listView.setItemChecked(position, checkState);
        }
    }

    // Toggles the cached check state of the given id and returns the new state.
    private boolean updatePickCacheAndUI(int _id, String accountType, boolean isSim) {
        boolean checkState = false;
        // A non-positive ID is ignored: no map changes, the save button is not updated, and false
        // is returned.
        if (_id > 0) {
            // Here number rows are recognised by account type "block_number" or "vip_number",
            // while binding and select-all use BlacklistUtil.checkIsManageNumberType.
            if (isPickNumberForDelete && accountType != null
                && (accountType.equals("block_number") || accountType.equals("vip_number"))) {
                boolean checked = mCacheBooleanArrayForNumber.get(_id, false);
                checkState = !checked;
                mCacheBooleanArrayForNumber.put(_id, checkState);
            } else {
                // An absent key reads as false, so the first tap on a row checks it and the second
                // stores false.
                boolean checked = mCacheBooleanArray.get(_id, false);
                checkState = !checked;
                mCacheBooleanArray.put(_id, checkState);
                // The SIM flag is saved with the contact so doOK can report it.
                mIsSimMap.put(_id, isSim);
            }
            updateSaveButtonState();
        }
        return checkState;
    }

    /**
     * Captures the row's ID, account type and SIM flag at bind time; a null or closed cursor or no
     * adapter sets the ID to 0, which makes later clicks no-ops.
     */
    protected class ToggoleBoxListener implements View.OnClickListener {
        int _id = 0;
        String accountType = null;
        boolean isSim = false;
        public ToggoleBoxListener(int id, Cursor cursor) {
            _id = id;
            if (mAdapter != null && cursor != null && !cursor.isClosed()) {
                final int typeIndex = mAdapter.getAccountTypeIndex();
                accountType = cursor.getString(typeIndex);
                isSim = SIMAccount.isSIMContactAccountType(accountType);
            } else {
                _id = 0;
            }
        }

        @Override
        public void onClick(View view) {
            // Shares the row-tap toggle, so both click paths update the same maps and the save
            // button.
            updatePickCacheAndUI(_id, accountType, isSim);
        }
    }
}
