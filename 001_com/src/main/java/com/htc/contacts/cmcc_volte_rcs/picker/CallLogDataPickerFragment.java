/*
 * Turns the call-log list into a multi-select picker whose result is a list of Bundles. Ordinary
 * rows keep their checked state in the inherited mCacheBooleanArray, keyed by _id. Rows whose type
 * is 1000 are conference rows and are tracked in mSelectedConCallMap, keyed by call date. Both
 * stores must change together, because bindView, countCheckedItem and doClickOk read both. Taps
 * and select-all enforce maxConCallNumber, counting a conference row as its member count from
 * mConCallInfoMap, and reject numbers that VoicePartyFeatureUtil flags. doClickOk walks the cursor
 * and puts the checked rows on the launching intent as the activity result.
 */
package com.htc.contacts.cmcc_volte_rcs.picker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;

import com.htc.contacts.HtcDeleteCallHistoryFragment;
import com.htc.contacts.fragment.base.BaseListFragment;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.PhoneUtils;
import com.htc.contacts.util.VoicePartyFeatureUtil;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class CallLogDataPickerFragment extends HtcDeleteCallHistoryFragment{
    private static final String TAG = "CallLogDataPickerFragment";

    /**
     * Public key for the result list; StartVoicePartyActivity reads the returned list of Bundles
     * under this name.
     */
    public static final String SELECTED_PHONE_NUMBER_ARRAY = "selected_phone_number_array";
    /**
     * The Bundle keys below match the ones placeMultiCalls reads: phone, name, photoid, personid
     * and rawcontactid.
     */
    private static final String PICKER_CALL_PHONE_NUMBER = "phone";
    private static final String PICKER_CALL_DISPLAY_NAME = "name";
    private static final String PICKER_CALL_PHOTO_ID = "photoid";
    private static final String PICKER_CALL_PERSON_ID = "personid";
    private static final String PICKER_CALL_RAW_CONTACT_ID = "rawcontactid";
    private static final String PICKER_CALL_ACCOUNT_TYPE = "accounttype";
    private static final String PICKER_CALL_PHOTO_URI = "photouri";
    private static final String MAX_SELECTED_CONTACTS_COUNT = "max_selected_contacts_count";
    /**
     * Defaults to no practical limit; onActivityCreated replaces it only when the launching intent
     * supplies the extra.
     */
    private int maxConCallNumber = Integer.MAX_VALUE;
    
    private static final String SHOW_MAX_SELECTED_CONTACTS_COUNT = "show_max_selected_contacts_count_message";
    /**
     * Optional message text from the caller; when it is null or empty, showAlertDialog formats its
     * default string with maxConCallNumber.
     */
    private String mShowMaxSelectedContactsCountMessage = null;
    
    /**
     * Maps the date of a conference row to its checked state. Unchecking stores false rather than
     * removing the entry, so readers must test the value, not just the key.
     */
    protected HashMap<Long, Boolean> mSelectedConCallMap = new HashMap<Long, Boolean>(5);

    @Override
    public void onActivityCreated(Bundle icicle) {
        mSaveButtonTextResId = R.string.va_done;
        super.onActivityCreated(icicle);
        Intent mIntent = getIntent();
        if(mIntent != null){
            // Without the extra the limit stays Integer.MAX_VALUE, so the count checks in
            // onListItemClick and selectAll never fire.
            maxConCallNumber = mIntent.getIntExtra(MAX_SELECTED_CONTACTS_COUNT, Integer.MAX_VALUE);
            mShowMaxSelectedContactsCountMessage = mIntent.getStringExtra(SHOW_MAX_SELECTED_CONTACTS_COUNT);
        }
        isFromCallLogDelete(false);
    }
    
    @Override
    protected RecentCallsAdapter getNewAdapter() {
        return new CallLogPickerAdapter(this);
    }

    @Override
    protected int getTitleStringResource() {
        return R.string.htccontacts_data_select_from_calllog_picker;
    }
    
    @Override
    protected void doClickOk() {
        final ArrayList<Bundle> mAddedPhoneArray = new ArrayList<Bundle>(5);
        @SuppressWarnings("deprecation")
        final CursorAdapter mCursorAdapter = (CursorAdapter) getListAdapter();
        if(mCursorAdapter != null){
            Cursor cursorCurrent = mCursorAdapter.getCursor();
            // With no cursor it returns without setting a result or finishing, so the picker stays
            // open.
            if(cursorCurrent == null)
                return;
            String _idColumnName = "_id";
            String numberColumnName = "number";
            String name = "display_name";
            String photoid = "photo_id";
            String accountID = "account_type";
            String RawContactId = "raw_contact_id";
            String type = "type";
            String dalteName = "date";
            String contactId = "contact_id";
            // An empty cursor skips the loop, leaves the list empty and falls through to the
            // cancelled branch.
            if(cursorCurrent.moveToFirst()){
                int _id_index = cursorCurrent.getColumnIndex(_idColumnName);
                int number_index = cursorCurrent.getColumnIndex(numberColumnName);
                int name_index = cursorCurrent.getColumnIndex(name);
                int photoIndex = cursorCurrent.getColumnIndex(photoid);
                int accountIDIndex = cursorCurrent.getColumnIndex(accountID);
                int rawContactIDIndex = cursorCurrent.getColumnIndex(RawContactId);
                int typeIndex = cursorCurrent.getColumnIndex(type);
                int DateIndex = cursorCurrent.getColumnIndex(dalteName);
                int contactIdIndex = cursorCurrent.getColumnIndex(contactId);
                // If any of these columns is missing it returns silently with no result set;
                // name_index and photoIndex are not part of this check.
                if(_id_index < 0 || number_index < 0 || accountIDIndex < 0
                        || rawContactIDIndex < 0 
                        || typeIndex < 0 || DateIndex < 0 || contactIdIndex < 0 )
                    return;
                do{
                    // The row id is read as an int because mCacheBooleanArray is a
                    // SparseBooleanArray with int keys.
                    final int mID = cursorCurrent.getInt(_id_index);
                    int type_value = cursorCurrent.getInt(typeIndex);
                    long dateTime = cursorCurrent.getLong(DateIndex);
                    // SparseBooleanArray.get returns false for an absent id, so ordinary rows the
                    // user never touched count as unselected.
                    boolean isSelected;
                    // Conference call rows are tracked by date, other rows by id
                    if(1000 == type_value)
                        isSelected = mSelectedConCallMap.containsKey(dateTime) && mSelectedConCallMap.get(dateTime);
                    else
                        isSelected = (Boolean)mCacheBooleanArray.get(mID);
                    if(isSelected){
                        Bundle mTempBundle = new Bundle();
                        mTempBundle.putString(PICKER_CALL_PHONE_NUMBER, cursorCurrent.getString(number_index));
                        mTempBundle.putString(PICKER_CALL_DISPLAY_NAME, cursorCurrent.getString(name_index));
                        mTempBundle.putLong(PICKER_CALL_PHOTO_ID, cursorCurrent.getLong(photoIndex));
                        mTempBundle.putString(PICKER_CALL_PHOTO_URI, "");
                        mTempBundle.putString(PICKER_CALL_ACCOUNT_TYPE, cursorCurrent.getString(accountIDIndex));
                        // person id is filled from contact_id; placeMultiCalls treats a positive
                        // value as a known contact.
                        mTempBundle.putLong(PICKER_CALL_PERSON_ID, cursorCurrent.getLong(contactIdIndex));
                        mTempBundle.putLong(PICKER_CALL_RAW_CONTACT_ID, cursorCurrent.getLong(rawContactIDIndex));
                        mAddedPhoneArray.add(mTempBundle);
                    }
                }while(cursorCurrent.moveToNext());
            }
            
        }
        Intent intent = getIntent();
        // A non-empty selection is attached to the launching intent itself and returned as
        // RESULT_OK through finishSelf.
        if(mAddedPhoneArray.size() != 0 && intent != null){
            intent.putExtra(SELECTED_PHONE_NUMBER_ARRAY, mAddedPhoneArray);
            getActivity().setResult(Activity.RESULT_OK, intent);
            finishSelf();
        }else{
            // An empty selection, or a missing intent, returns RESULT_CANCELED and finishes the
            // activity directly.
            getActivity().setResult(Activity.RESULT_CANCELED,intent);
            getActivity().finish();
        }
    }
    /**
     * Adds a trailing checkbox to every row and, on each bind, sets its state from the two
     * selection stores, so recycled views show the right state.
     */
    protected class CallLogPickerAdapter extends RecentCallsAdapter
    {
        public CallLogPickerAdapter(BaseListFragment fragment) {
            super(fragment);
        }
        @Override
        public void bindView(View view, Context context, Cursor c, int pos) {
            // Views without a list item cache tag are left untouched, and even the superclass
            // binding is skipped.
            RecentCallsListItemCache mCache = (RecentCallsListItemCache)view.getTag();
            if(mCache != null){
                super.bindView(view, context, c, pos);
                // Column 0 of the cursor is taken as the row _id used to look up the check array.
                int _id = c.getInt(0);
                boolean isCheck = getCheckArray().get(_id);
                // For conference rows the date map overrides the id-based check array, and an
                // absent date means unchecked.
                if(1000 == mCache.mCallType){
                    if(mSelectedConCallMap.containsKey(mCache.date))
                        isCheck = (Boolean)mSelectedConCallMap.get(mCache.date).booleanValue();
                    else
                        isCheck = false;
                }
                // The checkbox is found as the builder's last child, which is where
                // generateHtcListItemBuilder adds it.
                final Class<HtcListItemBuilder> mClass = HtcListItemBuilder.class;
                if(mClass.isInstance(view)){
                    HtcListItemBuilder mBuilder = (HtcListItemBuilder)view;
                    int mBuilderCount = mBuilder.getChildCount();
                    if(mBuilderCount - 1 >= 0){
                        final Class<HtcCheckBox> mClassCheckBox = HtcCheckBox.class;
                        View childView = mBuilder.getChildAt(mBuilderCount - 1);
                        if(mClassCheckBox.isInstance(childView)){
                            HtcCheckBox checkbox = (HtcCheckBox)childView;
                            checkbox.setChecked(isCheck);
                        }
                    }
                }
            }
        }
        @Override
        protected HtcListItemBuilder generateHtcListItemBuilder(Context context,
                ViewGroup parent) {
            if(context == null)
                return null;
            final HtcListItemBuilder itemView = new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.PHOTO_2TEXTCOUNT_2STAMP);
            HtcCheckBox checkBox = new HtcCheckBox(context);
            // The checkbox takes neither focus nor clicks, so a tap reaches the list row and
            // onListItemClick toggles the state.
            checkBox.setFocusable(false);
            checkBox.setClickable(false);
            itemView.addView(checkBox);
            return itemView;
        }
    }
    /**
     * Returns if the ConCall Item is selected
     */
    public boolean getSelectedConCall(View view){
        final Class<RecentCallsListItemCache> mClassRecentCallsListItemCache = RecentCallsListItemCache.class;
        Object mCache = view.getTag();
        RecentCallsListItemCache mRecentCallsListItemCache = null;
        if(mClassRecentCallsListItemCache.isInstance(mCache)){
            mRecentCallsListItemCache = (RecentCallsListItemCache) mCache;
        }
        // The checked state of a conference row is found by its call date, and a date that has
        // never been toggled reads as false.
        return mSelectedConCallMap != null && mSelectedConCallMap.containsKey(mRecentCallsListItemCache.date)  ? mSelectedConCallMap.get(mRecentCallsListItemCache.date) : false;
    }
    /**
     * Returns if the item is a ConCall
     */
    public boolean getViewIsConCall(View view, int position, long id) {
          final Class<RecentCallsListItemCache> mClassRecentCallsListItemCache = RecentCallsListItemCache.class;
          Object mCache = view.getTag();
          RecentCallsListItemCache mRecentCallsListItemCache = null;
          if(mClassRecentCallsListItemCache.isInstance(mCache)){
              mRecentCallsListItemCache = (RecentCallsListItemCache) mCache;
          }
          // Only views tagged with a list item cache whose call type is 1000 count as conference
          // rows; any other tag returns false.
          if(mRecentCallsListItemCache != null && 1000 == mRecentCallsListItemCache.mCallType)
                return true;
          else
              return false;
    }
    /**
     * Returns the member count of the conference row from mConCallInfoMap, keyed by call date, and
     * returns 0 for ordinary rows or dates with no member list.
     */
    public int getConCallCount(View view, int position, long id){
        final Class<RecentCallsListItemCache> mClassRecentCallsListItemCache = RecentCallsListItemCache.class;
        Object mCache = view.getTag();
        RecentCallsListItemCache mRecentCallsListItemCache = null;
        if(mClassRecentCallsListItemCache.isInstance(mCache)){
            mRecentCallsListItemCache = (RecentCallsListItemCache) mCache;
        }
        ArrayList< ConCallInfo > listConCallInfo = null;
        if(mConCallInfoMap != null)
            listConCallInfo = mConCallInfoMap.get(mRecentCallsListItemCache.date);
        return  mRecentCallsListItemCache != null && listConCallInfo != null && 1000 == mRecentCallsListItemCache.mCallType 
                ? listConCallInfo.size() : 0;
    }
    public void setConCallChecked(View view, boolean chekcked){
        final Class<RecentCallsListItemCache> mClassRecentCallsListItemCache = RecentCallsListItemCache.class;
        Object mCache = view.getTag();
        RecentCallsListItemCache mRecentCallsListItemCache = null;
        if(mClassRecentCallsListItemCache.isInstance(mCache)){
            mRecentCallsListItemCache = (RecentCallsListItemCache) mCache;
        }
        // Checking and unchecking both write an entry under the row's date, so unchecking leaves a
        // false value behind.
        if(mSelectedConCallMap != null)
            mSelectedConCallMap.put(mRecentCallsListItemCache.date, chekcked);
    }
    /**
     * Toggles one row. Unchecking is always allowed, while checking must first pass the number
     * validity check and the limit check. The row's current state comes from the check array, or
     * from the date map for conference rows.
     */
    @Override
    public void onListItemClick(HtcListView l, View v, int position, long id) {
        if(mCacheBooleanArray != null){
            // The list id is narrowed to int to match the SparseBooleanArray keys.
            int _ID = (int)id;
            boolean isConCall = getViewIsConCall(v, position, id);
            boolean selected = (Boolean)mCacheBooleanArray.get(_ID);
            if(isConCall)
                selected = getSelectedConCall(v);
            // The checks below guard only the transition to checked.
            if(!selected){
                if(FeatureUtil.isSupportVoiceParty()){
                	 final Class<RecentCallsListItemCache> mClassRecentCallsListItemCache = RecentCallsListItemCache.class;
                     Object mCache = v.getTag();
                     RecentCallsListItemCache mRecentCallsListItemCache = null;
                     if(mClassRecentCallsListItemCache.isInstance(mCache)){
                         mRecentCallsListItemCache = (RecentCallsListItemCache) mCache;
                     }
                     if(mRecentCallsListItemCache != null){
                         // The emergency numbers of the ready SIM slots are passed to
                         // getIsNotSelectItem; any result other than NUMBER_VALID shows a dialog
                         // and leaves the row unchecked.
                         String[] emergencyNumbers = PhoneUtils.getEmergencyNumbersByReadySlot(getActivity());
                         final int isEmeregencyNumber = VoicePartyFeatureUtil.getIsNotSelectItem(mRecentCallsListItemCache.mOriginalNumber, emergencyNumbers);
                         if(VoicePartyFeatureUtil.NUMBER_VALID != isEmeregencyNumber){
                             VoicePartyFeatureUtil.showAlertNotSelectedDialog(getActivity(), isEmeregencyNumber);
                             return;
                         }
                     }
                }
                // The current count includes the members of every checked conference row, through
                // the countCheckedItem override.
                int mCount = countCheckedItem();
                // Example with a limit of 5 and 3 rows checked: an ordinary row is allowed (3 <
                // 5), but a conference of 3 members is refused (3 + 3 > 5). An ordinary row is
                // refused once 5 are already checked.
                if( (!isConCall && mCount >= maxConCallNumber ) || ( isConCall && getConCallCount(v, position, id) + mCount > maxConCallNumber ) ){
                    showAlertDialog();
                    return;
                }
            }
            // The visible checkbox is flipped here directly, so it changes without waiting for a
            // rebind.
            final Class<HtcListItemBuilder> mClass = HtcListItemBuilder.class;
            if(mClass.isInstance(v)){
                HtcListItemBuilder mBuilder = (HtcListItemBuilder)v;
                int mBuilderCount = mBuilder.getChildCount();
                if(mBuilderCount - 1 >= 0){
                    final Class<HtcCheckBox> mClassCheckBox = HtcCheckBox.class;
                    View childView = mBuilder.getChildAt(mBuilderCount - 1);
                    if(mClassCheckBox.isInstance(childView)){
                        HtcCheckBox checkbox = (HtcCheckBox)childView;
                        checkbox.setChecked(!selected);
                    }
                }
            }
            // Ordinary rows are toggled through the superclass. Conference rows update the date
            // map, the list view's checked position and the save button here instead.
            if(!isConCall)
                super.onListItemClick(l, v, position, id);
            else{
                setConCallChecked(v, !selected);
                mListView.setItemChecked(position, !selected);
                updateSaveButtonState();
            }
        }
    }
    /**
     * selectAll compares the number of cursor rows, not conference members, with the limit; a row
     * count equal to the limit already shows the dialog, and nothing is selected.
     */
    @Override
    protected void selectAll() {
        int mTotalCount = getCurrentCursorCount();
        // Below the limit it delegates to the superclass.
        if(mTotalCount >= maxConCallNumber )
            showAlertDialog();
        else
            super.selectAll();
    }
    /**
     * Update all checkbox state to bSelect
     * @param bSelect check state
     */
    @Override
    protected void setSameValue(final boolean bSelect)
    {
        // Sets every row to bSelect, walking adapter positions mapped through getCursorPosition.
        // When selecting, one flagged number cancels the whole operation: both stores are restored
        // from snapshots and a dialog is shown. Deselecting skips the number check.
        final ListAdapter objectAdapter = getListAdapter();
        if(objectAdapter != null){
            final Class<CallLogPickerAdapter> mClassRecentCallsAdapter = CallLogPickerAdapter.class;
            CallLogPickerAdapter mRecentCallsAdapter = null;
            if(mClassRecentCallsAdapter.isInstance(objectAdapter))
                mRecentCallsAdapter = (CallLogPickerAdapter)objectAdapter;
            if(mRecentCallsAdapter != null){
                Cursor cursorCurrent = mRecentCallsAdapter.getCursor();
                if(cursorCurrent != null){
                    // The cursor position is saved so it can be restored after the walk moves the
                    // shared cursor.
                    int nInitPosition = cursorCurrent.getPosition();
                    int nCount = mRecentCallsAdapter.getCount();
                    int nCursorIndex = 0;
                    final int _idColumnIndex = cursorCurrent.getColumnIndex("_id");
                    final int typeValueIndex = cursorCurrent.getColumnIndex("type");
                    final int dateIndex = cursorCurrent.getColumnIndex("date");
                    final int numberIndex = cursorCurrent.getColumnIndex("number");
                    if(_idColumnIndex >= 0 && typeValueIndex >= 0 && dateIndex >= 0 && numberIndex >= 0){
                        // Snapshots of both stores are taken before any change, so an aborted
                        // select-all can put back the exact earlier state.
                        final SparseBooleanArray localCallLog =  mCacheBooleanArray.clone();
                        final HashMap<Long, Boolean> localVoiceParty = new HashMap<Long, Boolean>(5);
                        localVoiceParty.putAll(mSelectedConCallMap);
                        String[] emergencyNumbers = PhoneUtils.getEmergencyNumbersByReadySlot(getActivity());
                        for(int i = 0 ; i < nCount ; i++){
                            nCursorIndex = mRecentCallsAdapter.getCursorPosition(i);
                            if(cursorCurrent.moveToPosition(nCursorIndex)){
                                int nID = cursorCurrent.getInt(_idColumnIndex);
                                final int typeValue = cursorCurrent.getInt(typeValueIndex);
                                final long date = cursorCurrent.getLong(dateIndex);
                                final String number = cursorCurrent.getString(numberIndex);
                                final int isEmergencyNumber = VoicePartyFeatureUtil.getIsNotSelectItem(number, emergencyNumbers);
                                // The check runs only when selecting, and only until the first
                                // flagged row, which ends the method early.
                                if(bSelect && VoicePartyFeatureUtil.NUMBER_VALID != isEmergencyNumber){
                                    // The live stores are cleared and then replaced by the
                                    // snapshot copies, so the fields now refer to the copies.
                                    mCacheBooleanArray.clear();
                                    mSelectedConCallMap.clear();
                                    mCacheBooleanArray = localCallLog;
                                    mSelectedConCallMap = localVoiceParty;
                                    cursorCurrent.moveToPosition(nInitPosition);
                                    VoicePartyFeatureUtil.showAlertNotSelectedDialog(getActivity(), isEmergencyNumber);
                                    return;
                                }
                                // As everywhere else, ordinary rows are keyed by _id and
                                // conference rows by date.
                                if(1000 != typeValue)
                                    mCacheBooleanArray.put(nID, bSelect);
                                else
                                    mSelectedConCallMap.put(date, bSelect);
                            }
                        }
                        // Restoring the position leaves the adapter's cursor where its other users
                        // expect it.
                        cursorCurrent.moveToPosition(nInitPosition);
                        // Redrawing the views makes bindView re-read both stores and update every
                        // visible checkbox.
                        mListView.invalidateViews();
                    }
                }
            }
        }
    }
    
    private void showAlertDialog(){
        final String temp = getString(R.string.message_alert_max_contacts);
        String  showMaxNumberString = mShowMaxSelectedContactsCountMessage;
        // Text supplied by the caller takes precedence; otherwise the resource string is formatted
        // with the limit.
        if(TextUtils.isEmpty(showMaxNumberString))
            showMaxNumberString = String.format(temp, maxConCallNumber);
        HtcAlertDialog mConfirmDialog = new HtcAlertDialog.Builder(getActivity())
                .setTitle(R.string.title_alert_max_contacts)
                .setMessage(showMaxNumberString)
                .setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        mConfirmDialog.show();
    }
    @Override
    protected String getSelection(String selection) {
        final String presentationSelection = "presentation = 1";
        // The presentation filter is always appended: a null or empty selection becomes
        // "presentation = 1", and "type = 2" becomes "type = 2 AND presentation = 1".
        selection = (TextUtils.isEmpty(selection)? "" : selection + " AND ") + presentationSelection;
        return selection;
    }
    @Override
    protected Uri getQueryUri() {
        // Grouping is turned on and date separators off before the superclass builds the URI.
        setCallLogGrouping(true);
        setEnableDateSeparator(false);
        return super.getQueryUri();
    }
    @Override
    protected int countCheckedItem() {
        // The superclass count is extended with the member counts of checked conference rows.
        int countCheckedItem = super.countCheckedItem();
        // With no member info map, only the superclass count is returned.
        if(mConCallInfoMap != null){
            ArrayList< ConCallInfo > listConCallInfo = null;
            Set<Long> keys = mSelectedConCallMap.keySet();
            Boolean isChecked = false;
            for(Long key : keys){
                isChecked = mSelectedConCallMap.get(key);
                // A null value is treated as unchecked, so it adds nothing.
                isChecked = isChecked == null ? false : isChecked;
                if(isChecked){
                    // Example: 2 ordinary rows plus one checked conference with 3 members gives 2
                    // + 3 = 5; a checked date with no member list adds nothing.
                    listConCallInfo = mConCallInfoMap.get(key);
                    if(listConCallInfo != null){
                        countCheckedItem += listConCallInfo.size();
                    }
                }
            }
        }
        return countCheckedItem;
    }
}
