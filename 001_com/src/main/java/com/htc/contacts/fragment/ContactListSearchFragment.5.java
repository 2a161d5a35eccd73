package com.htc.contacts.fragment;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import com.htc.contacts.fragment.base.ContactsListFragment;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.widget.CompanyDirectorySearchAdapter;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.YellowPageSearchAdapter;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListView;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactListSearchFragment extends ContactsListFragment {

    HtcAlertDialog mDataPickDialog;

    protected ContactsListFragment.ContactsItemListAdapter mFirstAdapter;
    protected CompanyDirectorySearchAdapter mSecondAdapter;
    protected YellowPageSearchAdapter mYPAdapter;
    
    protected boolean mIsRequestMultipleSelection;
    
    private boolean mIsPickVCARD;

    private boolean mVCARDForSMS;
    
    protected boolean mIsPickContactPhoneDataOnly;
    
    private boolean mIsSupportContactContextMenu;
    
    // enables company directory searching
    private boolean mIsEnableCompanyDirectorySupport;
    
    protected int mMaxSelectedCount;
    
    protected boolean mIsSimpleSearchContact;
    
    protected boolean mIsObtainSIMInfo;
    protected boolean mIsObtainIsSDN;
    protected boolean mIsObtainIsFDN;
    
    protected LongSparseArray<Boolean> mCacheBooleanArray;
    protected LongSparseArray<Boolean> mIsSimMap;
    protected LongSparseArray<Boolean> mIsSimSDNMap;
    protected LongSparseArray<Boolean> mIsSimFDNMap;
    protected HashMap<Long,String> mNegativeIdToTitle;
    
    protected ArrayList<Cursor> mCheckingList = new ArrayList<Cursor>();
    
    /**
     * Tears down listeners and adapters tied to this view. The text watcher and context menu
     * registration are removed so they cannot reach a list that is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        if(mInputEditor != null && mEditTextWatcher != null)
            mInputEditor.removeTextChangedListener(mEditTextWatcher);
        
        if (mIsSupportContactContextMenu) {
            unregisterForContextMenu(getListView());
            
        }
        if (mSecondAdapter != null) {
            mSecondAdapter.destroy();
        }
        
        // Debug-only pass over cursors collected in mCheckingList. It logs any that were not
        // closed, then empties the list so the next view starts fresh.
        if ( DEBUG && mIsSimpleSearchContact) {
            Log.v("ContactListSearchFragment", "-------------------------------------- checking E");
            for(Cursor c:mCheckingList){
                if(c != null) {
                    Log.v("ContactListSearchFragment", " checking "+c+"  "+((c.isClosed())? "closed " : "leaking!!"));
                }
            }
            Log.v("ContactListSearchFragment", "-------------------------------------- checking X");
            mCheckingList.clear();
        }
    }

    // uses the cursor as information of the contact
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The context menu is offered only for rows from the first adapter that carry an
        // ext_account_Type value. Other rows return early, so super never adds options for them.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int itemPos = info.position;

        Object obj = getListAdapter().getItem(itemPos);

        if (obj instanceof Cursor) {
            // avoid adding options for company directory items
            Cursor cursor = (Cursor) obj;
            final int curPos = cursor.getPosition();
            // The cursor position counts header rows, so headers are subtracted first. With one
            // header, cursor position 3 gives row 2 of the first adapter.
            final int refinePos = curPos - mList.getHeaderViewsCount();
            int compSearchResultCount = mFirstAdapter.getCount();
            // Rows past the first adapter's count belong to the company directory results and get
            // no options.
            if (refinePos > compSearchResultCount || refinePos < 0) {
                return;
            }

            try
            {
            	String strColums = "ext_account_Type";
            	// A missing column or a null account type both end without a menu. getColumnIndex
            	// gives -1 for a missing column, and getString then throws, which the catch below
            	// handles.
            	String str = cursor.getString(cursor.getColumnIndex(strColums));
            	if(null==str)
            	{
            		return;
            	}
            } catch (Exception e)
            {
                Log.e("ContactListSearchFragment","can't get accountType",e);
                return;
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // These are bit tests on mMode. Select all and deselect all appear in multi-select mode or
        // when multiple selection was requested. Item ids 1 to 3 are the ids handled in
        // onOptionsItemSelected.
        if ((mMode & 0x400000) > 0 || mIsRequestMultipleSelection) {
            menu.add(0, 1, 0, R.string.va_select_all);
            menu.add(0, 2, 0, R.string.va_deselect_all);
        }
        if ((0x10000000 & mMode) > 0) {
            menu.add(0, 3, 0, R.string.menu_newContact).setIcon(0);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem select = menu.findItem(1);
        MenuItem unselect = menu.findItem(2);
        // Select all is enabled only while some row is unchecked, and deselect all only while at
        // least one is checked. With 10 rows and 10 checked, only deselect all is enabled.
        if (select != null || unselect != null) {
            int all = getCurrentCursorCount();
            int checked = getCurrentCursorCheckedNumber();
            if (select != null) {
                select.setEnabled(all != checked);
            }
            if (unselect != null) {
                unselect.setEnabled(checked != 0);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (1 == id) {
            // If selecting every row would pass the selection limit, the limit dialog is shown and
            // nothing is checked.
            if (checkSelectAllOverCounts()) {
                showCreateDialog(15790081, null);
                return true;
            } else {
                setAllItemChecked(true, false);
                updateSaveButtonState();
            }
        } else if (2 == id) {
            setAllItemChecked(false, false);
            updateSaveButtonState();
        } else if (3 == id) {
            handleCreateNew();
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Marks every row of the current cursor as checked or unchecked in mCacheBooleanArray and in
     * the list. When isNew is true, ids already in the cache keep their state, so earlier choices
     * survive a new cursor. The cursor position is restored afterwards because the adapter shares
     * this cursor.
     */
    protected void setAllItemChecked(boolean check, boolean isNew) {
        if (mAdapter != null) {
            final Cursor cursorCurrent = mAdapter.getCursor();
            if (cursorCurrent != null) {
                final int nInitPosition = cursorCurrent.getPosition();
                final int nCount = cursorCurrent.getCount();
                mAdapter.getAccountTypeIndex();
                int idIdx = cursorCurrent.getColumnIndex(ContactsContract.RawContacts._ID);
                final int nameIdx = cursorCurrent.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                final int accountTypeIdx = mAdapter.getAccountTypeIndex();
                final int accountNameIdx = cursorCurrent.getColumnIndex("ext_account_name");
                for (int i = 0; i < nCount; i++) {
                    if (cursorCurrent.moveToPosition(i)) {
                        // The id is read with getInt and widened to long, so ids beyond the int
                        // range would not match their cached keys.
                        long id = cursorCurrent.getInt(idIdx);
                        if (isNew && (mCacheBooleanArray.indexOfKey(id) >= 0)) {
                            continue;
                        }
                        final String accountType = cursorCurrent.getString(accountTypeIdx);
                        mCacheBooleanArray.put(id, check);
                        // SIM, SDN and FDN flags are recorded per id only in this mode or when SIM
                        // info was requested. SDN and FDN default to false when the account name
                        // column is absent.
                        if(-1989148597 == mMode || mIsObtainSIMInfo){
                            final boolean isSim = SIMAccount.isSIMContactAccountType(accountType);
                            mIsSimMap.put(id, isSim);
                            if(mIsObtainIsSDN){
                                boolean isSDN = false;
                                if(accountNameIdx >= 0){
                                    if(isSim && isSIMSDNContact(cursorCurrent.getString(accountNameIdx))){
                                        isSDN=true;
                                    }else{
                                        isSDN=false;
                                    }
                                }
                                mIsSimSDNMap.put(id, isSDN);
                            }
                            if(mIsObtainIsFDN){
                                boolean isFDN = false;
                                if(accountNameIdx >= 0){
                                    if(isSim && isSIMFDNContact(cursorCurrent.getString(accountNameIdx))){
                                        isFDN=true;
                                    }else{
                                        isFDN=false;
                                    }
                                }
                                mIsSimFDNMap.put(id, isFDN);
                            }
                        }
                            
                        // In this mode, checked rows whose account type is the groups type also
                        // record their title under their id. accountTypeIdx must be above 0, not
                        // just 0 or more.
                        if(-1991245714 == mMode && check && nameIdx >= 0 && accountTypeIdx > 0){
                             final String ext_account_type = cursorCurrent.getString(accountTypeIdx);

                                if( ext_account_type!= null && ext_account_type.equals("com.android.contacts.Groups"))
                                {
                                    String title = cursorCurrent.getString(nameIdx);
                                    mNegativeIdToTitle.put(id,title);
                                }
                        }
                        
                        mList.setItemChecked(i, check);
                    }
                }
                // Deselecting all in this mode drops every stored group title, not only those of
                // the rows above.
                if(-1991245714 == mMode && !check)
                {
                    mNegativeIdToTitle.clear();
                }
                // Restores the caller's cursor position, which the loop above moved.
                cursorCurrent.moveToPosition(nInitPosition);
                mList.invalidateViews();
            }
        }
    }

    protected int getCurrentCursorCount()
    {
        int result = 0;
        Adapter adapter = getListAdapter();
        if(adapter != null)
        {
            result = adapter.getCount();
        }
        return result;
    }
    
    protected int getCurrentCursorCheckedNumber() {
        int count = 0;
        HtcListView listView = getListView();
        Adapter adapter = getListAdapter();
        if (listView != null) {
            LongSparseArray<Boolean> array = mCacheBooleanArray;
            if (adapter != null) {
                final int size = adapter.getCount();
                for (int pos = 0; pos < size; pos++) {
                    long id = adapter.getItemId(pos);
                    // Ids missing from the cache count as unchecked.
                    final boolean checked = array.get(id, Boolean.valueOf(false)).booleanValue();
                    if (checked)
                        count++;
                }
            }
        }
        return count;
    }
    
    @Override
    protected TextWatcher obtainTextWatcher() {
        return new FilterTextWatcher();
    }
    
    /**
     * Converts a list position into an adapter position by removing header rows. For example, with
     * two headers position 5 becomes 4.
     */
    protected int refineToGruopAdapterPosition(int position)
    {
        return position - mList.getHeaderViewsCount();
    }
    
    /**
     * Toggles one row's checked state, keyed by the cursor's _ID. A null or closed cursor is
     * ignored.
     */
    protected void setGroupItemClicked(HtcListView l, View view, int position)
    {
        final Cursor cursor = (Cursor)mAdapter.getItem(position);
        if(null == cursor || cursor.isClosed())
        {
            return;
        }
        final int id =  cursor.getInt(cursor.getColumnIndex(ContactsContract.RawContacts._ID));
        final int titleIdx = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        final String ext_account_type = cursor.getString(mAdapter.getAccountTypeIndex());
        final String title =cursor.getString(titleIdx);
        final boolean checked = mCacheBooleanArray.get(id,Boolean.valueOf(false)).booleanValue();
        // The limit applies only when checking a new item. Unchecking is always allowed. A maximum
        // of 0 or less means no limit. When the limit is hit, the row view is forced back to
        // unchecked.
        if (getPickerMaxSelectedNumber() > 0 && !checked &&
                countCheckedItem() >= getPickerMaxSelectedNumber()) {
            showCreateDialog(15790081, null);
            if (view instanceof HtcListItemBuilder) {
                ((HtcListItemBuilder)view).setChecked(false);
            }
            return;
        }
        
        // The cache is toggled before the list so that updateSaveButtonState sees the new state.
        mCacheBooleanArray.put(id,!checked);
        if( -1991245714 == mMode)
        {
            if( mAdapter.getAccountTypeIndex() >=0 && titleIdx >=0 && ext_account_type != null && ext_account_type.equals("com.android.contacts.Groups"))
            {
                mNegativeIdToTitle.put((long)id, title);
            }
        }
        l.setItemChecked(position,checked?false:true);
        updateSaveButtonState();
    }

    protected int getPickerMaxSelectedNumber() {
        return mMaxSelectedCount;
    }

    @Override
    protected void onListItemClick(HtcListView l, View v, int position, long id) {
        final boolean debug = DEBUG;
        final int originalPosition = position;
        if (debug) {
            Log.v("ContactListSearchFragment", "onListItemClick: position: " + position + " id: " + id);
        }
        // Positions for the first adapter, then the yellow page rows, then the company directory
        // rows follow one another in the list.
        int pos = refineToGruopAdapterPosition(position);

        // click item event of company directory search
        if (mIsEnableCompanyDirectorySupport) {
            int YP_count = 0;
            if(FeatureUtil.isAABEnabled()
                    && YellowPageSearchAdapter.isYellowPageSearchAvailable(getActivity())
                    && mYPAdapter != null) {
                YP_count = mYPAdapter.getCount();
            }
           // Rows of the first adapter fall through to the normal handling below.
           if (pos < mFirstAdapter.getCount()) {
               // do nothing here
           } else {
               // This maps the position into the company directory adapter. For example, with 1
               // header, 5 first results and 2 yellow page rows, list position 9 gives 9-1-5-2 =
               // 1. Yellow page rows themselves give a negative value and return.
               pos = pos - mFirstAdapter.getCount() - YP_count;
               if (pos < 0 || pos > mSecondAdapter.getCount()) {
                 return;
               }
                // click item not in first search list
                Object obj = mSecondAdapter.getItem(pos);
                if (obj instanceof Cursor) {
                    Cursor c = (Cursor) obj;

                    // start virtual contact activity
                    if (c != null) {
                        startViewColleageActivity(c, mSecondAdapter.getAccountDirectory());
                    }
                } else if (obj != null && "SEARCH_PROMPT".equals(obj.toString())) {
                    if (debug) Log.i("ContactListSearchFragment", "Company Directory Search Item clicked");
                    // User has clicked on the "Search company director" item
                    if (mInputEditor != null) {
                        Editable editable = mInputEditor.getText();
                        if (editable != null) {
                            // Execute search request
                            String searchString = editable.toString();
                            if (!TextUtils.isEmpty(searchString)) {
                                // The search text is trimmed, and only non-empty text starts a
                                // directory search. A returned dialog is handed to manageDialog
                                // before it is shown.
                                Dialog d = mSecondAdapter.executeSearch(searchString.trim());
                                if (d != null) {
                                    manageDialog(d);
                                    d.show();
                                }
                            }
                        }
                    }
                }
                // Every click past the first adapter stops here, including the prompt row with
                // empty text.
                return;
            }
        }

        if(pos>= mAdapter.getCount())
        {
            Log.e("ContactListSearchFragment","error ");
        } else if (mMode == -1862270931) {
            Intent intent;
            // The create-new header at position 0 opens the insert screen. Other positions drop
            // the headers before the uri is looked up.
            if(position==0 && mHeaderCreateNewItemExist)
            {
                intent= getInsertContactIntent();
            } else
            {
                position -= getListView().getHeaderViewsCount();
                Uri uri = getSelectedUri(position);
                if (uri == null) {
                    Log.w("ContactListSearchFragment", "onListItemClick uri == null, so return.");
                    return;
                }
                // When the incoming extras hold only a phone number or an email, the data is saved
                // into the chosen contact. SIM contacts are flagged so the save targets the right
                // SIM.
                if (checkExtrasHasOnlyPhoneOrEmail(getIntent().getExtras())) {
                    intent = new Intent(
                            "com.htc.contacts.ACTION_SAVE_DATA_TO_EXIST_CONTACT");

                    // check whether it's sim contact or not.
                    Cursor c = (Cursor) mAdapter.getItem(position);
                    String accountType = c.getString(mAdapter.mIdxAccountType);
                    if( accountType != null && SIMAccount.isSIMContactAccountType(accountType) )
                    {
                        intent.putExtra("isSim", true);
                        intent.putExtra("isSecondSim", SIMAccount.isSecondAccountType(accountType));
                    }
                } else {
                    intent = new Intent(Intent.ACTION_EDIT, uri);
                }
                intent.setData(uri);

            }
            // FLAG_ACTIVITY_FORWARD_RESULT passes the started activity's result to this activity's
            // caller. This works because this screen finishes right after.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            Bundle extras = getIntent().getExtras();
            extras = recopyExtra(extras);
            if (extras == null)
                extras = new Bundle();
            extras.putBoolean("picker_mode",
                    (mMode & 0x80000000) == Integer.MIN_VALUE ? true : false);
            intent.putExtras(extras);
            startActivity(intent);
            finishSelf();
        }
        else
        {
            if (mIsPickVCARD && mMode == -1996488664) {// pick v-card
                Cursor c = (Cursor) mAdapter.getItem(position);
                final int lookupIdx = c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                Uri uri = null;
                String lookupKey = c.getString(lookupIdx);
                if (!TextUtils.isEmpty(lookupKey)) {
                    // A lookup uri is preferred because it stays valid if the contact id changes.
                    // The plain id uri is the fallback when no lookup key exists.
                    uri = ContactsContract.Contacts.getLookupUri(id, lookupKey);
                } else {
                    uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
                }
                Intent launchIntent = new Intent("com.htc.contacts.ACTION_GET_VCARD");
                launchIntent.setDataAndType(uri, "text/x-vcard");
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                if (!FeatureUtil.supportSendVCardPhotoBySMS()) {
                    launchIntent.putExtra("VCARDForSMS", mVCARDForSMS);
                }
                startActivity(launchIntent);
                finishSelf();
            } 
            else if( mShortcutAction != null && mMode == -1996488664)
            {
                    // In shortcut and phone-only picks the header rows are removed before reading
                    // the cursor row.
                    position -= getListView().getHeaderViewsCount();
                    Log.d("ContactListSearchFragment", "-----------PICK POSTION: "+position);
                    Cursor c = (Cursor)mAdapter.getItem(position);
                    
                    final int nameIdx = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    final int idx = c.getColumnIndex(ContactsContract.Contacts._ID);
                    final int lookupIdx = c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                    String lookupKey = c.getString(lookupIdx);
                    final long contactId = c.getLong(idx);
                    final String name = c.getString(nameIdx);
                    launchDefaultActionActivity(ContactsContract.Contacts.getLookupUri(contactId, lookupKey),
                                    name,false,true);
            } 
            else if( mIsPickContactPhoneDataOnly && mMode == -1996488664)
            {
                    position -= getListView().getHeaderViewsCount();
                    Log.d("ContactListSearchFragment", "-----------PICK POSTION: "+position);
                    Cursor c = (Cursor)mAdapter.getItem(position);
                    
                    final int nameIdx = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    final int idx = c.getColumnIndex(ContactsContract.Contacts._ID);
                    final int lookupIdx = c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                    String lookupKey = c.getString(lookupIdx);
                    final long contactId = c.getLong(idx);
                    final String name = c.getString(nameIdx);
                    launchDefaultActionActivity(ContactsContract.Contacts.getLookupUri(contactId, lookupKey),
                                    name,true,false);
            }
            else if(-1056964558 == mMode ||
                    -1056964553 == mMode ||
                    -1056964505 == mMode ||
                    -520093645 == mMode ||
                    -520093640 == mMode
                    ) {
                Cursor c = (Cursor)mAdapter.getItem(position);

                final int idx = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                final int lookupIdx = c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                
                String name = null;
                if(idx >=0)
                    name=c.getString(idx);

                String lookupKey = c.getString(lookupIdx);
                final Uri uri = ContactsContract.Contacts.getLookupUri(id, lookupKey);
                // The mode picks which data kind the dialog offers: postal address, phone or
                // email.
                final String[] mimetypes = new String[1];
                if(-1056964553 == mMode ||
                		-520093640 == mMode)
                    mimetypes[0]="vnd.android.cursor.item/postal-address_v2";
                else if(-1056964558 == mMode ||
                		-520093645 == mMode)
                    mimetypes[0]="vnd.android.cursor.item/phone_v2";
                else if(-1056964505 == mMode)
                    mimetypes[0]="vnd.android.cursor.item/email_v2";
                final ContentValues values = new ContentValues();
                final HtcAlertDialog dialog = createPickDataDialog(name,uri,mimetypes,values);
                // Any pick dialog still showing is dismissed first, so only one is open at a time.
                if(mDataPickDialog!=null && mDataPickDialog.isShowing())
                {
                    mDataPickDialog.dismiss();
                    mDataPickDialog=null;
                }
                // The screen stays open while a dialog is shown. If no dialog was made, the values
                // filled by createPickDataDialog are returned directly, as long as a data id was
                // set.
                boolean bClose = true;
                if(dialog!=null)
                {
                    bClose = false;
                    mDataPickDialog=dialog;
                    mDataPickDialog.show();
                } else {
                    Long dataId = values.getAsLong(ContactsContract.CommonDataKinds.Phone._ID);
                    String phoneNumber = values.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    if( dataId!=null )
                    {
                        returnGetSinglePhoneNumber(id,dataId,phoneNumber);
                    }
                }
                if(bClose)
                    finishSelf();
            } else if( mMode == -1593835455 )
            {
            	Cursor c = (Cursor)mAdapter.getItem(position);
                final int lookupIdx = c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                final int contactIdIdx = c.getColumnIndex(ContactsContract.Data.CONTACT_ID);
                // Uses the row's CONTACT_ID when the column exists. Otherwise it uses the list
                // item id.
                long l1 = id;
                if(contactIdIdx >=0)
                			l1 = c.getLong(contactIdIdx);
                String lookupKey = c.getString(lookupIdx);
                final Uri fixedUri = ContactsContract.Contacts.getLookupUri(l1, lookupKey);
                // View the selected contact
                Intent intent = new Intent(Intent.ACTION_VIEW, fixedUri);
                startActivity(intent);
                finishSelf();
            } 
            else if( (mMode & 0x100000) > 0 )
            {
                    // If the caller is picker, we only return the contact uri back to them
                    Intent resultIntent = new Intent();
                    boolean bClose = true;
                    // Only in this mode are header rows subtracted before the position is used.
                    if( (mMode & 0x10000000 ) >0 )
                    {
                        position -= getListView().getHeaderViewsCount();
                    }
                    if( 
                        (mMode & 0x400000) > 0
                        || mIsRequestMultipleSelection)
                    {
                        // In multi-select, a positive id opens the contact info dialog and keeps
                        // this screen open. An id of 0 or less toggles selection as a group entry
                        // instead.
                        if(id >0 )
                        {
                            bClose=false;
                            Intent intent = new Intent();
                            intent.setClassName("com.htc.contacts", "com.htc.contacts.link.widget.ShowContactInfoDialog");
                            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
                            intent.setData(contactUri);
                            startActivity(intent);
                        }
                        else
                        {
                            setGroupItemClicked(l,v,position);
                        }
                    } else if( mMode == -1450180523)
                    {
                        Uri uri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
                            resultIntent.setData(uri);
                        getActivity().setResult(Activity.RESULT_OK, resultIntent);
                    } else if( mMode == -1987051422 )
                    {
                        
                        Cursor c = (Cursor) mAdapter.getItem(position);
                        final int idx = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        
                        String name = null;
                        if(idx >=0) name = c.getString(idx);
                        Uri uri = ContentUris.withAppendedId(
                                ContactsContract.RawContacts.CONTENT_URI, id);
                        resultIntent.setData(uri);
                        resultIntent.putExtra(ContactsContract.Contacts.DISPLAY_NAME, name);
                        int idx2 = c.getColumnIndex(ContactsContract.Data.CONTACT_ID);
                        if(-1<idx2)
                        {
                            long lContactId = c.getLong(idx2);
                            resultIntent.putExtra(ContactsContract.Data.CONTACT_ID, lContactId);
                        }
                        getActivity().setResult(Activity.RESULT_OK, resultIntent);
                    } else if( mMode == -1987051430 )
                    {
                         Cursor c = (Cursor) mAdapter.getItem(position);
                         final int idx = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                         
                         String name = null;
                         if(idx >=0) name = c.getString(idx);
                         Uri uri = getContactUri(position);
                         launchDefaultActionActivity(uri, name,false,false);
                    } else if( mMode == -1987051437 )
                    {
                        final Cursor c = (Cursor) mAdapter.getItem(position);
                        
                        final int idx = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        String name = null;
                        if(idx >=0) name = c.getString(idx);
                        Uri uri = ContentUris.withAppendedId( ContactsContract.Contacts.CONTENT_URI,id);
                        launchDefaultActionActivity(uri, name,false,false);
                    }  else if( ( mMode & 0x80000000 ) == Integer.MIN_VALUE )
                    {
                        Cursor c = (Cursor) mAdapter.getItem(position);
                        final int idx = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                        final int lookupIdx = c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                        String name = null;
                        if(idx >=0) name = c.getString(idx);
                        String lookupKey = c.getString(lookupIdx);
                        Uri uri = ContactsContract.Contacts.getLookupUri(id,lookupKey);
                        returnPickerResult(c,name,uri, id, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // Every picker branch finishes the screen except opening contact info from
                    // multi-select.
                    if(bClose)
                    finishSelf();
            }
            else
            {
                    // The unmodified position is passed to super, not the header-adjusted one.
                    super.onListItemClick(l, v, originalPosition, id);
            }
        }
    }

}
