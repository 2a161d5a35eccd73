/*
 * Lets the user pick whole contact groups so that their members' email addresses or phone numbers
 * can be collected for the picker. mlist_data_kind and showEmail choose the provider URI.
 * startQuery loads it asynchronously through mQueryHandler, and doFilter re-queries it
 * synchronously with the filter text added as a path segment. All selection state lives in
 * GroupPickerContatsListAdapter, keyed by group title with a member count per title. Clicks and
 * select-all check that count against the parent's maximum. collectData and collectDataToEntryList
 * then expand the checked groups into mail and phone ids or into entry items.
 */
package com.htc.contacts.picker;

import android.database.Cursor;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.htc.contacts.picker.widget.CollectDataStructure;
import com.htc.contacts.picker.widget.GroupPickerContatsListAdapter;
import com.htc.contacts.widget.AddressEntryDataItem;
import com.htc.contacts.widget.BaseContactListItemCache;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;

public class GroupPhoneEmailDataPickerFragment extends AbsPickerBase {
    private final static String TAG = "GroupPhoneEmailDataPickerFragment";

    /**
     * Created only in iniAdapter. Most methods below dereference it without a check, so they rely
     * on iniAdapter having run first.
     */
    private GroupPickerContatsListAdapter mAdapter = null;
    @Override
    public int getEmptyStringResource() {
        // The email text is the default and is kept when the kind matches none of the three
        // values.
        int i_ListEmpty = R.string.list_empty_group_picker_for_email ;

        if (this.mlist_data_kind == 251658241) {
            i_ListEmpty = R.string.list_empty_group_picker_for_email ;
        } else if (this.mlist_data_kind == 251658242) {
            i_ListEmpty = R.string.list_empty_group_picker_for_number ;
        } else if (this.mlist_data_kind == 251658243) {
            i_ListEmpty = R.string.list_empty_group_picker_for_message ;
        }

        return i_ListEmpty;
    }

    @Override
    protected Uri getQueryUri() {
        Uri queryuri = null;
        // The kind that uses the email empty text always queries allmail. For the other two kinds,
        // showEmail chooses allmessage when true and allphone when false.
        if (this.mlist_data_kind == 251658241) {
            queryuri = Uri.parse("content://com.android.contacts/contacts/picker/allmail");
        } else if (this.mlist_data_kind == 251658243 && this.showEmail == true) {
            queryuri = Uri.parse("content://com.android.contacts/contacts/picker/allmessage");
        } else if (this.mlist_data_kind == 251658242 && this.showEmail == true) {
            queryuri = Uri.parse("content://com.android.contacts/contacts/picker/allmessage");
        } else if (this.mlist_data_kind == 251658242 && this.showEmail == false) {
            queryuri = Uri.parse("content://com.android.contacts/contacts/picker/allphone");
        } else if (this.mlist_data_kind == 251658243 && this.showEmail == false) {
            queryuri = Uri.parse("content://com.android.contacts/contacts/picker/allphone");
        }

        // supportGroup=2 is added only to a matched URI. An unmatched kind falls back to the
        // group/allmessage URI without it, so this method never returns null.
        if(queryuri != null){
            queryuri = queryuri.buildUpon()
                               .appendQueryParameter("supportGroup", "2").build();
        } else {
            queryuri = Uri.parse("content://com.android.contacts/contacts/picker/group/allmessage");
        }

        return queryuri;
    }

    @Override
    protected String getFilterText(){
        // Returns an empty string rather than null when there is no editor or no text.
        if(mInputEditor != null){
            Editable s = mInputEditor.getText();
            if(s != null){
                return s.toString();
            }
            return "";
        }
        return "";
    }
    @Override
    protected void startQuery(){
        // Cancelling both query tokens keeps a slower, older result from replacing the one started
        // here.
        mFilterMode = false;
        mQueryHandler.cancelOperation(0);
        mQueryHandler.cancelOperation(1);

        Uri queryuri = getQueryUri();

        QueryCookie qck = new QueryCookie();

        qck.queryMode = this.mlist_data_kind;

        if(queryuri != null){
            // When an initial filter is active, it is appended as an extra path segment.
            if(mIsinitialFilter){
                queryuri = queryuri.buildUpon()
                                                    .appendPath(mFilterInitial)
                                                    .build() ;
            }
            mQueryHandler.startQuery(0,
                                        qck,
                                        queryuri ,
                                        null,
                                        null,
                                        null,
                                        null);
        }
    }

    @Override
    public void processContentChanged(){
        // The dirty flag is set first and cleared only after the list has been given its filter
        // text. A change that arrives in the background or before a cursor exists therefore stays
        // marked.
        mIsPeopleDirty = true;
        Cursor getCursor = mAdapter.getCursor();
        if (!mIsForegroundActivity || null == getCursor || getCursor.isClosed()) {
            return ;
        }

        String mFilterText = this.getFilterText();
        HtcListView listview = this.getListView();
        if(listview != null){
            if(mFilterText == null){
                mFilterText = "";
            }
            // Setting the current text again makes the list's filter run again, which re-queries
            // through doFilter with the same key.
            listview.setFilterText(mFilterText);
            mIsPeopleDirty = false;
        }
    }

    @Override
    protected void changeCursorProcess(Cursor cursor) {
        if (mFilterMode) {
            String currentKey = null;
            if (null != mInputEditor) {
                Editable s = mInputEditor.getText();
                if (null != s) {
                    currentKey = s.toString();
                }
            }

            // In filter mode, a result for an older key is closed in the background instead of
            // being shown. For example, a filter started for "ab" whose result arrives after the
            // user has typed "abc" is discarded.
            if (null != mCurrentFilterKey && null != currentKey &&
                    !mCurrentFilterKey.equals(currentKey) && null != cursor) {
                closeCursorInBackground(cursor);
                return;
            }
        }

        mAdapter.changeCursor(cursor);
    }

    @Override
    public Cursor doFilter(String filter){
        Uri queryUri = getQueryUri();
        String[] coloum = null ;
        if(queryUri != null){
            coloum = PEOPLE_PHONES_MAILS_GROUP_PROJECTION ;
            // An empty filter queries the whole list without an extra path segment.
            if (!TextUtils.isEmpty(filter)) {
                queryUri = queryUri.buildUpon()
                        .appendPath(filter)
                        .build();
            }
        }

        // This query runs synchronously on the calling thread and may return null.
        Cursor  mCursorNew = getActivity().getApplication().getContentResolver().query( queryUri
                ,coloum
                ,null
                ,null
                ,null );
        return mCursorNew;
    }

    @Override
    protected void doOnQueryComplete(int token, Object cookie, Cursor cursor){
        if (DEBUG)
            Log.v(TAG, "onQueryComplete: " + token);

        // The saved list state is restored only on the first completed query.
        if(!mContentReady){
            restoreList();
            mContentReady = true;
        }

        // A null result keeps the cursor already shown.
        if(cursor != null){
            mAdapter.changeCursor(cursor);
        }
    }

    @Override
    protected void onListItemClick(HtcListView list, View v, int position, long idL) {

        long time = System.currentTimeMillis();

        if(mParent == null)
            return ;

        if (DEBUG)
            Log.v(TAG, "onListItemClick: position: " + position + " id: " + idL);

        HtcCheckBox cb = null;

        if (v instanceof HtcListItemBuilder) {
            HtcListItemBuilder htcListItem = (HtcListItemBuilder) v;
            cb = htcListItem.getCheckBox();
        }

        Object tag = v.getTag();
        HtcCheckBox tagCheckBox = null;
        if (tag instanceof BaseContactListItemCache) {
            tagCheckBox = ((BaseContactListItemCache) tag).mListItemCheckBox;
        }

        mParent.startUpdateTitleCount();
        // A first guard: if the total is already at the maximum, an unchecked row cannot be
        // checked.
        if ((mParent.getTitleCount() >= mParent.getPickerMaxSelectedNumber())&& tagCheckBox != null&& tagCheckBox.isChecked() == false) {
            // if the number of selected is going to exceed maximum, then show
            // alert dialog.
            showAlertDialog();
            return;
        }

        Cursor c = (Cursor) getListAdapter().getItem(position);

        // The title is the selection key, and a null title becomes an empty string, so all
        // untitled groups share one entry.
        String title = c.getString( c.getColumnIndexOrThrow("display_name"));
                    title = title==null?"":title;

        int allCount = c.getInt(c.getColumnIndexOrThrow("summ_count"));
        // A null Boolean for an unknown title counts as unchecked.
        boolean select = mAdapter.getGroupTitleChecked(title)==null?false:mAdapter.getGroupTitleChecked(title) ;

        // Selecting a group adds its whole member count. With a maximum of 10, a current total of
        // 7 and a group of 4, the total would be 11, so the alert is shown. Unchecking is never
        // blocked here.
        if (mParent.getTitleCount() + allCount > mParent.getPickerMaxSelectedNumber() && select == false) {

            showAlertDialog();

        } else {

            // The count is stored before the checked flag flips, so the title-count update below
            // includes this group.
            mAdapter.putGroupTitleCount(title, allCount);

            mAdapter.putGroupTitleChecked(title, !select);

            if (cb != null)
                cb.setChecked(!select);

            mParent.startUpdateTitleCount();
            mParent.enableOrNotSaveOKButton();

            // Hides the keyboard after a successful toggle so the list stays visible.
            if (mInputEditor != null)
                mInputManager.hideSoftInputFromWindow(mInputEditor.getWindowToken(), 0);
            if (DEBUG) {
                Log.v(TAG, "onListItemClick take " + (System.currentTimeMillis() - time));
            }

        }
    }

    @Override
    protected boolean setAllItemChecked(boolean bFlag) {
        Cursor localCursor = mAdapter.getCursor();
        int localPosition = -1;

        HtcListView localList = getListView();
        if( localList  == null)
            return false;

        if(mParent == null)
            return false;

        // Counts across all picker fragments, with this fragment's tag passed in. Zero means there
        // is nothing to select, and false is returned.
        final int seletiveCount =  mParent.getCountWithOtherFragment(mAdapter.getAllCount(),getCurrentFragmentTag());

        if (seletiveCount == 0)
            return false;

        // Select-all is refused when the combined total exceeds the maximum. Unselect-all always
        // proceeds.
        if( bFlag == true &&  seletiveCount > mParent.getPickerMaxSelectedNumber()){
               showAlertDialog();
               return false ;
        }

        if(localCursor != null && !localCursor.isClosed() )
        {
            int idxMIME = localCursor.getColumnIndex("mimetype");
            int idxDisplayName = localCursor.getColumnIndex("display_name");
            int idxCount = localCursor.getColumnIndex("summ_count");
            // The adapter shares this cursor, so its position is saved here and restored after the
            // loop.
            localPosition = localCursor.getPosition();

            if (localCursor.moveToFirst())
            {
                final int nCount = localCursor.getCount();

                for (int i = 0 ; i < nCount; i ++)
                {
                    if (localCursor.moveToPosition(i))
                    {
                        String group_title = null;
                        int allCount = -1;
                        String mimeType = localCursor.getString(idxMIME);
                        // Only rows whose mimetype is null are treated as groups and recorded. All
                        // other rows are skipped.
                        if(mimeType !=  null)
                            continue;
                        if(idxDisplayName >= 0){
                             group_title = localCursor.getString(idxDisplayName);
                        }
                        group_title = group_title==null?"":group_title;
                        if(idxCount >= 0){
                             // When the count column is missing, -1 is stored as the count.
                             allCount = localCursor.getInt(idxCount);
                        }

                        mAdapter.putGroupTitleCount(group_title, allCount);
                        mAdapter.putGroupTitleChecked(group_title, bFlag);
                    }
                }
            }
        }

        if(localCursor != null && !localCursor.isClosed()){
            localCursor.moveToPosition(localPosition);
        }
        // Checked state is held in the adapter, not the list view, so the rows must be redrawn to
        // show the new checkboxes.
        localList.invalidateViews();

        return true ;
    }

    @Override
    public int getCountTitle() {
        return mAdapter.getGroupSelectionCount();
    }

    @Override
    protected void ensureSubTitle(CharSequence name) {

    }

    @Override
    protected void doOnScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    protected void doAfterTextChanged(String newFilter) {

    }

    @Override
    public void onCancelButtonClick(View view) {
       // Cancelling discards every group selection and stored count.
       mAdapter.clearAllData();
    }

    @Override protected int getAllCount(){
        return  mAdapter.getAllCount();
    }

    @Override
    protected int getAllCheckCount() {
        return mAdapter != null ? mAdapter.getCheckedItemCount():0;
    }

    @Override
     public void onDestroy() {
        if (DEBUG) Log.v(TAG, "on Destroy");
        // The flag is set before super.onDestroy runs.
        this.mIsDestroy = true;
        super.onDestroy();

        if (null != mAdapter) {
            // Detaching the cursor lets the adapter release it before the list's adapter is
            // removed.
            mAdapter.changeCursor(null);
        }

        HtcListView list = this.getListView();

        if(mInputEditor != null){
            mInputEditor.setOnFocusChangeListener(null);
        }

        if( list != null ){
            list.setOnScrollListener(null);
            list.setAdapter(null);
        }

        mParent.dismissQueryProgress();
    }

    @Override
    public boolean canSaveOKButton(){
        // Save is allowed only while at least one group in the adapter is checked.
        return mAdapter == null ? false : mAdapter.hasTrueInGroupData();
    }

    @Override
    public boolean collectData(CollectDataStructure base){
        int iCount = 0 ;
        // Called with true and no entry list. Afterwards the adapter's collected mail and phone id
        // lists are read back.
        mAdapter.addCheckedGroupContactToContactList(true,mAdapter.getAllMapTitles(),null) ;
        ArrayList<Integer> mailList = mAdapter.getCollectMailSBIDs();
        ArrayList<Integer> phoneList = mAdapter.getCollectPhoneSBIDs();
        iCount += mailList == null ? 0 : mailList.size() ;
        iCount += phoneList == null ? 0 : phoneList.size() ;
        if(base != null){
            // Phone ids are added only for the two kinds that also use the allphone URI, while
            // mail ids are always added, even when null.
            if (251658242 == this.mlist_data_kind || 251658243 == this.mlist_data_kind) {
                base.addIntegerData(SET_INTENT_KEY_PHONE_PICKID, phoneList);
            }
            base.addIntegerData(SET_INTENT_KEY_MAIL_PICKID, mailList);
        }
        // Reports success only when at least one mail or phone id was gathered.
        return iCount > 0 ? true :false;
    }

    @Override
    protected String getCurrentFragmentTag() {
        return "GROUP_PICKER";
    }

    @Override
    public ArrayList<AddressEntryDataItem> collectDataToEntryList(){
        ArrayList<AddressEntryDataItem> temp = new ArrayList<AddressEntryDataItem>() ;
        mAdapter.addCheckedGroupContactToContactList(false,mAdapter.getAllMapTitles(), temp) ;
        return temp;
    }

    @Override
    public void updateCollectedData(ArrayList<AddressEntryDataItem> sets){
        // The given entries are ignored. Only the adapter's selection is cleared.
        if(mAdapter != null)
            mAdapter.clearAllData();
    }

    @Override
    protected void onShowEmailOptionItemClick(MenuItem item){

    }

    @Override
    public int getShiftForSectionPosition(){
        return 0;
    }
    @Override
    protected void iniAdapter(){
        mAdapter = getNewAdapter();
        setListAdapter(mAdapter);
    }

    protected GroupPickerContatsListAdapter getNewAdapter(){
        return new GroupPickerContatsListAdapter(this, getActivity() , null);
    }

    public GroupPickerContatsListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem showEmail = menu.findItem(R.id.menu_item_show_email);
        if(showEmail != null)
            showEmail.setVisible(false);
    }

    @Override
    protected int getHintResource() {
        return R.string.searchGroupHint;
    }

    @Override
    protected void prepareSelectionAllMenu(Menu menu) {
        MenuItem item_selA = menu.findItem(R.id.menu_item_select_all);
        MenuItem item_unselA = menu.findItem(R.id.menu_item_unselect_all);

        if (item_selA != null || item_unselA != null) {
            final int allCount = this.mAdapter.getCount() ;
            final int allCheckCount = this.getAllCheckCount();
            // Select-all is enabled unless the checked count equals the row count, so with 5 rows
            // and 5 checked it is disabled. Unselect-all is enabled whenever anything is checked.
            boolean isItemSelA = allCount ==  allCheckCount ? false : true;
            if (item_selA != null) {
                item_selA.setEnabled(isItemSelA);
            }

            boolean isItemunselA = allCheckCount == 0 ? false:true;
            if (item_unselA != null) {
                item_unselA.setEnabled(isItemunselA);
            }
        }
    }
}
