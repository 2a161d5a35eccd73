/*
 * Shows raw contacts grouped under their aggregate contact so the user can review which linked raw
 * contacts stay together, filtered by a chosen account. An AsyncQueryHandler loads every raw
 * contact from a raw-contact list path in the contacts provider. On completion the cursor goes
 * into MergeContactListAdapter, which a wrapper adapter splits into parent rows (view type 0) and
 * child rows for the selected account. Unchecked children are kept as raw contact ids in
 * mRemovedRawIds and mirrored per group in mChilds, both guarded by mLock and pruned against each
 * new cursor. Child taps open an info dialog, the first load opens a merge detail screen, and an
 * OK result from either re-queries and scrolls back to the returned parent.
 */
package com.htc.contacts.advanced;

import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.ArrayAdapter;

import com.htc.contacts.BackgroundWorkerHandler;
import com.htc.contacts.app.BaseListActivity;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.AccountWithDataSet;
import com.htc.contacts.model.PCAccount;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contacts.widget.title.GenericActionBar;
import com.google.common.collect.Lists;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarDropDown;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.ListPopupWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MergeContactListActivity extends BaseListActivity {
    protected ContentResolver mResolver;

    /**
     * Sentinel used as type, name and data set of the synthetic entry that stands for every
     * account; getAccountTypeString maps it to the "all" label and the title omits an account name
     * for it.
     */
    public static final String CONTACT_TYPE_ALL = "all";

    private static final String TAG = "MergeContactListActivity";

    /**
     * Request codes for the info dialog and the detail screen; onActivityResult handles an OK
     * result from both in the same way.
     */
    private static final int RESULT_SHOW_CONTACT_INFO = 1;
    private static final int RESULT_MERGE_CONTACT = 2;

    /**
     * Columns every query asks for: the sync methods read _ID and CONTACT_ID, and the click
     * handler reads display name, photo_id, account type and data set by column name.
     */
    protected static final String[] RAW_RAWCONTACTS_PROJECTION_ORG = {
        RawContacts._ID,
        RawContacts.DISPLAY_NAME_PRIMARY,
        RawContacts.CONTACT_ID,
        "photo_id",
        RawContacts.ACCOUNT_NAME,
        RawContacts.ACCOUNT_TYPE,
        RawContacts.DELETED,
        RawContacts.AGGREGATION_MODE,
        RawContacts.DATA_SET
    };
    /**
     * Assigned the static array in onCreate; plain assignment makes both names refer to the same
     * array object.
     */
    protected String[] RAW_RAWCONTACTS_PROJECTION;

    private MergeContactListAdapter	mListAdapter;
    private MergeContactListWrapperAdapter mWrapperAdapter;

    /**
     * store the raw contact ids which are unchecked in list
     */
    private ArrayList<Integer> mRemovedRawIds = new ArrayList<Integer>();

    /**
     * Relays changes of the cursor-backed adapter into the wrapper so its parent/child layout is
     * rebuilt.
     */
    private DSObserver mObserver;

    /**
     * Guards mRemovedRawIds and mChilds, which the selection and sync methods both change.
     */
    private Object mLock = new Object();

    /**
     * One LinkInfo per contact group, in the order groups appear in the cursor; setChildSelected
     * indexes it with a wrapper row's parent position, so that order must match the wrapper's
     * parent order.
     */
    private ArrayList<LinkInfo> mChilds = new ArrayList<LinkInfo>();

    /**
     * Emptied again in onCreate before any query starts.
     */
    final ArrayList<ContentProviderOperation> mOperations = Lists.newArrayList();

    /**
     *  result row
     */
    private Cursor mCursor;
    /**
     *  query selected link raw contacts uri
     */
    private Uri mLinkedContactUri;

    /**
     * Tokens for the three query kinds: a full load, a name filter whose result drives a second
     * query, and that second query, which loads whole groups.
     */
    private static final int QUERY_TOKEN_LINKED = 0;
    private static final int QUERY_TOKEN_FILTER = 1;
    private static final int QUERY_TOKEN_GROUP = 2;

    private QueryHandler mQueryHandler;

    private GenericActionBar mActionBar;
    private ActionBarDropDown mDropView;
    private ListPopupWindow	mListPopupWindow;
    protected HtcFooterButton mCancelButton;
    private ArrayList<AccountWithDataSet> mAccountList;
    private AccountListAdapter mAccountListAdapter;
    /**
     * Index among parent rows, not list rows, to scroll to after the next full load; set from an
     * activity result.
     */
    private int mSlelctedParentIdx = 0;
    /**
     * True until the first full load completes, at which point the first parent's detail screen
     * opens once.
     */
    private boolean mIsFirstLaunch = true;
    BackgroundWorkerHandler mWorkerHandler;

    @Override
    protected void onCreate(final Bundle icicle) {
        Log.d(TAG,"-----------onCreate:" + getPackageName());
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        RAW_RAWCONTACTS_PROJECTION = RAW_RAWCONTACTS_PROJECTION_ORG;

        // Must run before initListView, which reads mAccountList at mAccountListIdx.
        getAccountList();
        setContentView(R.layout.specific_generic_overlap_listview_footer_layout);
        mResolver = getContentResolver();
        mLinkedContactUri = Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "raw_contacts/raw_contact_list");
        mQueryHandler = new QueryHandler(this);
        // Sets up mDropView, which the query callback writes the title into, so it has to exist
        // before the query below starts.
        setTitleBar();
        initListView();
        setCancelListener();
        mWorkerHandler = new BackgroundWorkerHandler(getContentResolver());
        mOperations.clear();
        // Started last so every field the completion callback touches is already set.
        startAsyncQurey();
    }

    /**
     * The list adapter starts with a null cursor and shares the mRemovedRawIds list; the wrapper
     * that the list shows is filtered by the current account, and DSObserver keeps its header
     * layout in step with the list adapter.
     */
    private void initListView() {
        getListView().setFastScrollEnabled(true);
        setEmptyText(R.string.htc_company_directory_empty);
        mObserver = new DSObserver();
        mListAdapter = new MergeContactListAdapter(this, mCursor, mRemovedRawIds);
        mWrapperAdapter = new MergeContactListWrapperAdapter(this, mListAdapter);
        mWrapperAdapter.setAccount(mAccountList.get(mAccountListIdx));
        mListAdapter.registerDataSetObserver(mObserver);
        setListAdapter(mWrapperAdapter);
    }

    /**
     * setup the cancel button listener
     */
    protected void setCancelListener() {
        HtcButtonFrameLayout buttonLayout = (HtcButtonFrameLayout) findViewById(R.id.buttonLayout);
        // The button layout is rebuilt with one "cancel" button, and its first button view becomes
        // the cancel control.
        buttonLayout.rebuildButtons("cancel");
        mCancelButton = buttonLayout.getButton1View();
        mCancelButton.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
    }

    /**
     * Collects the ids of all parent rows in list order and finds where the row at cur_pos falls
     * among them; for rows P(10), C, C, P(20), C and cur_pos 3, all_parent_id is {10, 20} and
     * current_parent_idx is 1.
     */
    public void startMergeContactDetailActivity(int cur_pos) {
        long _id = mWrapperAdapter.getItemId(cur_pos);
        long all_parent_id[] = new long[mWrapperAdapter.getParentCount()];

        int current_parent_idx = 0;
        int tmp_parent_idx 	= 0;
        for (int i = 0;	i <	mWrapperAdapter.getCount(); i++) {
            // get parent row
            if (mWrapperAdapter.getItemViewType(i) == 0) {
                long current_parent_id 	= mWrapperAdapter.getItemId(i);
                all_parent_id[tmp_parent_idx] 		= current_parent_id;
                if (_id	== current_parent_id) {
                    // Stays 0 if no parent row carries the id of the row at cur_pos.
                    current_parent_idx 	= tmp_parent_idx;
                }
                tmp_parent_idx++;
            }
        }

        Intent intent = new Intent();
        intent.setClassName("com.htc.contacts","com.htc.contacts.advanced.MergeContactDetailActivity");
        intent.putExtra("all_parent_id",all_parent_id);
        intent.putExtra("current_parent_idx", current_parent_idx);
        // The detail screen also receives the selected account so it can page through the same
        // parents.
        intent.putExtra("account", mAccountList.get(mAccountListIdx));
        startActivityForResult(intent, RESULT_MERGE_CONTACT);
    }

    @Override
    public void onListItemClick(HtcListView l, View view, int position, long id) {

        Log.d(TAG, "------------onListItemClick");
        // Converts the list position into an adapter position by skipping header views; taps on
        // headers give a negative value and are ignored.
        int cur_pos = position - getListView().getHeaderViewsCount();
        if (cur_pos >= 0) {

            long	_id = mWrapperAdapter.getItemId(cur_pos);
            int item_type = mWrapperAdapter.getItemViewType(cur_pos);


            // Only child rows with a real raw contact id open the info dialog; parent rows (type
            // 0) do nothing here.
            if (item_type	!= 0 && _id > 0) {
                Intent intent = new Intent();
                intent.setClassName("com.htc.contacts","com.htc.contacts.link.widget.ShowContactInfoDialog");

                // The dialog is addressed by raw contact URI, not by aggregate contact URI.
                Uri contactUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, _id);
                intent.setData(contactUri);
                Object item = mWrapperAdapter.getItem(cur_pos);
                // The extras are added only when the adapter item is a cursor, which is then
                // positioned on the tapped row.
                if (item instanceof Cursor) {
                    Cursor c = (Cursor)item;
                    String display_name = c.getString(c.getColumnIndex(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY));
                    intent.putExtra("can_delete", false);
                    long photo_id = c.getLong(c.getColumnIndex("photo_id"));
                    intent.putExtra("display_name",display_name);
                    intent.putExtra("photo_id",photo_id);
                    String accountType = c.getString(c.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                    String dataSet = c.getString(c.getColumnIndex(ContactsContract.RawContacts.DATA_SET));
                    // can_edit is set only for editable account types; otherwise the extra is
                    // absent and the dialog gets only can_delete false.
                    if (ContactsUtils.isEditableAccountType(mAppContext, accountType, dataSet)) {
                        intent.putExtra("can_edit", true);
                    }
                }
                startActivityForResult(intent, RESULT_SHOW_CONTACT_INFO);
            }
        }
    }

    @Override
    //handle the backpressed or dialog result
    protected void onActivityResult(final int requestCode,final int resultCode, final Intent data) {
        Log.d(TAG,"onActivityResult,requestCode:" + requestCode + ",resultCode:" + resultCode);
        // Results other than OK, and other request codes, leave the list as it is.
        if ((requestCode == RESULT_SHOW_CONTACT_INFO || requestCode == RESULT_MERGE_CONTACT) && resultCode == RESULT_OK) {
            if (data != null) {
                // The returned parent index is used after the re-query to scroll back; a missing
                // intent resets it to the first parent.
                mSlelctedParentIdx = data.getIntExtra("current_parent_idx", 0);
            } else {
                mSlelctedParentIdx = 0;
            }
            startAsyncQurey();
        }
    }

    /**
     * Set a child row to checked or unchecked
     *
     * @param cid   the raw contact id of the child
     * @param position   the child position in whole list , include parent,child
     * @param selected  if true is check, else uncheck
     */
    private void setChildSelected(int cid, int position, boolean selected) {
        if (DEBUG) Log.d(TAG, "------------list position:" + position);
        if (DEBUG) Log.d(TAG, "------------CHILD ID:" + cid);

        synchronized (mLock) {
            // Only a change of state does anything, so unchecking an id that is already unchecked,
            // or the reverse, leaves both lists unchanged.
            if (selected == false) {
                if (mRemovedRawIds.contains(cid) == false) {
                    mRemovedRawIds.add(cid);
                    // position is a whole-list row; the wrapper's row info maps it to the index of
                    // its group, which selects the LinkInfo in mChilds.
                    int parent_position = mWrapperAdapter.getRowInfoArray().get(position).mParentPosition;
                    if (DEBUG) Log.d(TAG, "------------parent_position:" + parent_position);
                    LinkInfo info = mChilds.get(parent_position);
                    info.delete(cid);
                }
            } else {
                if (mRemovedRawIds.contains(cid) == true)   {
                    // Removal goes through indexOf because passing an int to remove would pick the
                    // by-index overload.
                    mRemovedRawIds.remove(mRemovedRawIds.indexOf(cid));
                    int parent_position = mWrapperAdapter.getRowInfoArray().get(position).mParentPosition;
                    if (DEBUG) Log.d(TAG, "------------parent_position:" + parent_position);
                    LinkInfo info = mChilds.get(parent_position);
                    info.add(cid);
                }
            }
        }
    }

    public boolean isForgroundActivity() {
        return this.mIsForegroundActivity;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the observer before closing the cursor, and the cursor is closed through the
        // background worker handler rather than on this thread.
        if (mListAdapter != null) {
            mListAdapter.unregisterDataSetObserver(mObserver);
            if (mCursor != null) {
                if (!mCursor.isClosed()) {
                    mWorkerHandler.closeCursor(mCursor);
                    mCursor = null;
                }
            }
        }
        if (mWrapperAdapter != null) {
            // Drops the wrapper's computed parent/child header data.
            mWrapperAdapter.clearContactHeaderInfo();
        }
    }

    /**
     * set all children to the given checked state
     */
    protected void setAllItemChecked(boolean check) {
        // Walks every wrapper row, maps each child row to its cursor position to read its raw id,
        // and applies the state through setChildSelected, so mChilds stays in step; a single
        // notify follows the whole pass.
        if (mListAdapter != null && mWrapperAdapter != null && mList != null) {
            for (int i = 0; i < mWrapperAdapter.getCount(); i++) {
                if (mWrapperAdapter.getItemViewType(i) > 0) { // if a child node
                    int cur_position = mWrapperAdapter.getCursorPosition(i);
                    int child_id = (int)mListAdapter.getItemId(cur_position);
                    // Rows whose id is not positive are skipped.
                    if (child_id > 0) {
                        setChildSelected(child_id, i, check);
                    }
                }
            }
            mWrapperAdapter.notifyDataSetChanged();
        }
    }

    /**
     * get the number of checked children,to indicate the number of merge contacts
     *
     * @return  the number of checked children
     */
    protected int getCurrentCursorCheckedNumber() {
        // Counts every row of the underlying cursor adapter whose raw id is not in mRemovedRawIds;
        // this walks cursor rows, not wrapper rows, so the account filter does not apply.
        int count = 0;
        HtcListView lv = getListView();
        Adapter adapter = mListAdapter;

        if (lv != null && adapter != null) {
            int size = adapter.getCount();

            for (int pos = 0; pos < size; pos++) {
                // The id is cast to int so that autoboxing yields an Integer matching the stored
                // Integer entries.
                int id = (int)adapter.getItemId(pos);
                boolean enabled = !mRemovedRawIds.contains(id);
                if (enabled == true) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * start query
     */
    public void startAsyncQurey() {
        Log.d(TAG,"startAsyncQurey");
        // No selection, arguments or sort order, so the provider's default order decides how rows
        // arrive; syncOnChild relies on rows of one contact being adjacent.
        mQueryHandler.startQuery(QUERY_TOKEN_LINKED, null, mLinkedContactUri,RAW_RAWCONTACTS_PROJECTION,
                                 null, null, null);
    }

    /**
     * match the current list and cursor and update the mArrayIds
     */

    private void syncOnCursor(ArrayList<Integer> mArrayIds, Cursor c) {
        // Drops every stored id that no longer appears as an _ID in the cursor; with a null or
        // empty cursor the list is cleared. The outer loop runs backwards so remove(i) by index
        // never shifts an entry still to be checked, and each id rescans the cursor from the first
        // row.
        synchronized (mLock) {
            if (mArrayIds != null) {
                int cnt = mArrayIds.size();
                if (cnt > 0) {
                    if (c != null && c.getCount() > 0) {
                        for (int i = (cnt - 1); i >= 0; i--) {
                            int id = (int)mArrayIds.get(i);
                            boolean isIdExists = false;
                            if (c.moveToFirst() == true) {
                                do  {
                                    if (id == c.getInt(c.getColumnIndex(RawContacts._ID))) {
                                        isIdExists = true;
                                        break;
                                    }
                                } while (c.moveToNext());
                            }
                            if (isIdExists == false) {
                                mArrayIds.remove(i);
                            }
                        }
                    } else {
                        mArrayIds.clear();
                    }
                }
            }
        }
    }

    /**
     * match the current list and cursor and update the mChilds
     */
    synchronized private void syncOnChild(ArrayList<Integer> mArrayIds, Cursor c) {
        // Rebuilds mChilds from scratch: a new LinkInfo starts whenever CONTACT_ID differs from
        // the previous row, and each raw id goes into its removed or kept list depending on
        // mRemovedRawIds. With contact ids 7, 7, 9 and raw ids 1, 2, 3 where 2 is unchecked,
        // mChilds holds {keep 1, removed 2} and {keep 3}.
        synchronized (mLock) {
            mChilds.clear();
            if (c != null && c.getCount() > 0) {
                if (c.moveToFirst() == true) {
                    // Starting at 0 means a first row whose contact id is 0 opens no group, and
                    // its raw id is skipped while info is still null.
                    int pre_id = 0;
                    LinkInfo info = null;
                    do {
                        int cur_id = c.getInt(c.getColumnIndex(RawContacts.CONTACT_ID));
                        if (cur_id != pre_id) {
                            info = new LinkInfo();
                            mChilds.add(info);
                        }
                        if (info != null) {
                            int child_id = c.getInt(c.getColumnIndex(RawContacts._ID));

                            if (mArrayIds.contains(child_id) == true) {
                                info.delete(child_id);
                            } else {
                                info.add(child_id);
                            }
                        }

                        pre_id = cur_id;
                    } while (c.moveToNext());
                }
            }
        }
    }

    /**
     * query all raw contacts of the contacts found by the filter query
     * @param cursor the filter query result
     */
    private void queryGroupRawAfterSearch(final Cursor cursor) {
        // Builds a CONTACT_ID IN (...) selection from the filter result and consumes and closes
        // that cursor; contact ids 5 and 9 give "contact_id IN ( 5,9)", so every raw contact of a
        // matched contact is shown, not only the matched ones.
        final StringBuilder sb = new StringBuilder();
        sb.append(RawContacts.CONTACT_ID + " IN ( ");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                sb.append(cursor.getLong(cursor.getColumnIndex(RawContacts.CONTACT_ID)));
                sb.append(",");
            }
            cursor.close();
        }
        // Removes the trailing comma after the last id.
        sb.setLength(sb.length() - 1);
        sb.append(")");
        mQueryHandler.startQuery(QUERY_TOKEN_GROUP, null, mLinkedContactUri, RAW_RAWCONTACTS_PROJECTION,
                                 sb.toString(), null,	null);
    }

    @Override
    protected boolean handleSearch() {
        return true;
    }

    protected void doFilter(String filter) {
        // An empty filter leaves the selection null, so every raw contact matches and the group
        // query that follows loads the full list.
        String selection = null;
        if (!TextUtils.isEmpty(filter)) {
            selection = ContactsUtils.getFilterWhereStirng(
                            "raw_contacts.display_name", filter);
        }

        Log.d(TAG, "-----------doFilter:" + selection);
        // The result goes to queryGroupRawAfterSearch through the FILTER token rather than to the
        // adapter directly.
        mQueryHandler.startQuery(QUERY_TOKEN_FILTER, null, mLinkedContactUri, RAW_RAWCONTACTS_PROJECTION,
                                 selection, com.htc.contactslib.util.ContactsUtility.getFilterContactNameWhereArgs(filter), null);
    }

    protected TextWatcher obtainTextWatcher() {
        return (TextWatcher) new FilterTextWatcher();
    }

    public class FilterTextWatcher	implements	TextWatcher {

        @Override
        public void afterTextChanged(final Editable s) {
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start,
                                      final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before,
                                  final int count) {
        }
    }

    /**
     * Maps known account type strings to localized labels and returns any other type unchanged, so
     * a null type gives null; one type gets its label with "_org" appended.
     */
    public static String getAccountTypeString(Context context, String acc_type) {
        String rtn = null;
        if ("com.htc.android.pcsc".equals(acc_type)) { // phone
            rtn = context.getString(PCAccount.obtainPCAccountLabelId());
        } else if ("com.htc.android.myphonebook".equals(acc_type)) {
            rtn = context.getString(R.string.contact_type_myphonebook);
        } else if ("com.htc.android.mail.eas".equals(acc_type)) {
            rtn =context.getString(R.string.contact_type_exchange);
        } else if ("com.google".equals(acc_type)) {
            rtn = context.getString(R.string.nn_google);
        } else if ("com.htc.socialnetwork.facebook".equals(acc_type)) {
            rtn = context.getString(R.string.nn_facebook);
        } else if ("com.facebook.auth.login".equals(acc_type)) {
            rtn = context.getString(R.string.nn_facebook)+"_org";
        } else if ("com.htc.socialnetwork.flickr".equals(acc_type)) {
            rtn = context.getString(R.string.nn_flickr);
        } else if ("com.htc.socialnetwork.plurk".equals(acc_type)) {
            rtn = context.getString(R.string.contact_type_plurk);
        } else if ("com.twitter.android.auth.login".equals(acc_type)) {
            rtn = context.getString(R.string.contact_type_twitter);
        } else if ("com.skype.contacts.sync".equals(acc_type)) {
            rtn = context.getString(R.string.contact_type_skype);
        } else if (CONTACT_TYPE_ALL.equals(acc_type)) {
            rtn = context.getString(R.string.st_all);
        } else if ("com.htc.android.windowslive".equals(acc_type)) {
            rtn = context.getString(R.string.contact_type_hotmail);
        }
        return (rtn != null ? rtn : acc_type);
    }

    private void setDropViewText() {
        // The title is the account label, plus " - " and the account name except for the phone
        // type and the "all" entry, followed by the parent count; "all" with 12 parents gives the
        // "all" label followed by " (12)".
        String titlestr = null;
        String str = getAccountTypeString(this, mAccountList.get(mAccountListIdx).type);
        int parent_count = 0;

        if ("com.htc.android.pcsc".equals(mAccountList.get(mAccountListIdx).type) ||
            CONTACT_TYPE_ALL.equals(mAccountList.get(mAccountListIdx).type)	)	{ // phone
            titlestr = str;
        } else {
            titlestr = str +" - "+mAccountList.get(mAccountListIdx).name;
        }

        if (mWrapperAdapter != null) {
            // Before the wrapper exists the count shows as 0.
            parent_count = mWrapperAdapter.getParentCount();
        }
        titlestr =titlestr +" ("+parent_count+")";

        mDropView.setPrimaryText(titlestr);
        // A single entry means only one supported account exists, because the "all" entry is added
        // only for two or more, so the drop-down is disabled and its arrow hidden.
        if (mAccountList.size() == 1) {
            mDropView.setEnabled(false);
            mDropView.setArrowEnabled(false);
        }
    }

    /**
     * To set the title action bar about showing how many link.
     */
    protected void setTitleBar() {
        // The back/up control behaves like the back key, and the popup that lists accounts is
        // created here but filled only when first opened.
        mActionBar = new GenericActionBar(this, getActionBar(), 2);
        mActionBar.getCustomContainer().setBackUpOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        mListPopupWindow = new ListPopupWindow(this);
        setDropDownAction(mActionBar.getActionBarDropDown());
    }

    protected void setDropDownAction(final ActionBarDropDown headerBarDropDown) {
        mDropView = headerBarDropDown;
        mDropView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Opens the popup only if it is not already showing; onShow fills it the first
                // time.
                if (mListPopupWindow != null && !mListPopupWindow.isShowing()) {
                    onShow();
                    mListPopupWindow.setAnchorView(v);
                    mListPopupWindow.show();
                }
            }
        });
    }
    public void onShow() {
        setDropDownListAdapter();
    }

    @Override
    protected ActionBarExt getActionBarExt() {
        return mActionBar;
    }

    protected void setDropDownListAdapter() {
        // The adapter is created and attached once and reused on later openings, reading
        // mAccountList each time.
        if (mAccountListAdapter == null) {
            mAccountListAdapter = new AccountListAdapter(this);
            mListPopupWindow.setAdapter(mAccountListAdapter);
        }
    }
    private void getAccountList() {
        // Accounts without SIM accounts, then reduced to supported types; the list is walked
        // backwards so remove(i) does not skip the next entry.
        AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
        mAccountList =  sources.getAccountsWithoutSim(true);
        for (int i = mAccountList.size() - 1; i >= 0; i--) {
            AccountWithDataSet acc = mAccountList.get(i);
            if (!isAccountTypeSupported(acc)) {
                mAccountList.remove(i);
            }
        }
        if (mAccountList.size() > 1) {
            // The "all" entry goes first, so index 0 is the default view whenever more than one
            // account exists.
            mAccountList.add(0, new AccountWithDataSet(CONTACT_TYPE_ALL, CONTACT_TYPE_ALL, CONTACT_TYPE_ALL));
        }
    }
    public static boolean isAccountTypeSupported(AccountWithDataSet acc) {
        // && binds tighter than ||, so the data set check applies only to the second account type;
        // the other two types pass whatever their data set.
        return "com.htc.android.pcsc".equals(acc.type)
               || "com.google".equals(acc.type)
               && !"plus".equals(acc.dataSet)
               || "com.htc.android.mail.eas".equals(acc.type);
    }
    /**
     * Returns the list row of the parent_pos-th parent row by counting type-0 rows; for rows P, C,
     * C, P and parent_pos 1 it returns 3. An index past the last parent gives 0.
     */
    private int convertParentPositionToListPosition(int parent_pos) {
        int rtn = 0;
        for (int i = 0; i < mWrapperAdapter.getCount(); i++) {
            if (mWrapperAdapter.getItemViewType(i) == 0) {
                if (parent_pos == 0) {
                    rtn = i;
                    break;
                }
                parent_pos--;
            }
        }
        return rtn;
    }
    /**
     * Item count comes from mAccountList rather than the ArrayAdapter's own storage, which stays
     * empty.
     */
    private class AccountListAdapter extends ArrayAdapter<Object> {
        Context mContext = null;
        public AccountListAdapter(Context context) {
            super(context,android.R.layout.simple_list_item_2);
            mContext = context;
        }
        @Override
        public int getCount() {
            return mAccountList.size();
        }
        @Override
        public boolean isEnabled(int position) {
            return true;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new two-line row on every call, with convertView unused: label as primary
            // text, account name as secondary.
            String accountType = getAccountTypeString(mContext, mAccountList.get(position).type);
            String accountName = mAccountList.get(position).name;
            HtcListItem2LineText htcListItem2LineText = new HtcListItem2LineText(MergeContactListActivity.this);
            HtcListItem newView = new HtcListItem(MergeContactListActivity.this,null);
            htcListItem2LineText.setPrimaryText(accountType);
            htcListItem2LineText.setSecondaryText(accountName);
            htcListItem2LineText.setPrimaryTextStyle(R.style.darklist_primary_m);
            htcListItem2LineText.setSecondaryTextStyle(R.style.darklist_secondary_m);
            newView.setBackgroundDrawable(null);
            newView.addView(htcListItem2LineText);

            // The position is stored as the tag so the shared click listener knows which account
            // was picked.
            newView.setTag(position);
            newView.setOnClickListener(mOnAccountClickListener);
            if ("com.htc.android.pcsc".equals(mAccountList.get(position).type) || CONTACT_TYPE_ALL.equals(mAccountList.get(position).type)) {
                // The phone type and the "all" entry show no account name line.
                htcListItem2LineText.setSecondaryTextVisibility(View.GONE);
            }
            return newView;
        }
    }
    private View.OnClickListener mOnAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the chosen index from the row tag set in getView, switches the wrapper to that
            // account, and refreshes the list and title.
            mAccountListIdx = (Integer)v.getTag();
            if (mListPopupWindow != null && mListPopupWindow.isShowing()) {
                mListPopupWindow.dismiss();
            }
            mWrapperAdapter.setAccount(mAccountList.get(mAccountListIdx));
            // Invalidating first makes DSObserver clear the wrapper's headers, and the following
            // change makes it recompute them for the new account.
            mListAdapter.notifyDataSetInvalidated();
            mListAdapter.notifyDataSetChanged();
            setDropViewText();
            Log.d(TAG,"selected account: "+mAccountList.get(mAccountListIdx));
        }
    };
    /**
     * Index into mAccountList of the account whose contacts are shown.
     */
    private int mAccountListIdx = 0;

    private class DSObserver extends DataSetObserver {
        public DSObserver()	{
        }

        /**
         * Recomputes the parent/child layout before notifying, so the list never redraws with
         * headers from the previous data.
         */
        @Override
        public void onChanged() {
            synchronized (this) {
                synchronized (this) {
                    mWrapperAdapter.calculateContactHeader();
                    mWrapperAdapter.notifyDataSetChanged();
                }
                super.onChanged();
            }
        }

        @Override
        public void onInvalidated() {
            // Notifies the wrapper first, then drops its header data.
            mWrapperAdapter.notifyDataSetInvalidated();
            mWrapperAdapter.clearContactHeaderInfo();
            super.onInvalidated();
        }
    }
    /**
     * the async query handler,start and process the query
     *
     */
    protected class QueryHandler	extends AsyncQueryHandler {
        public	boolean			loadParentComplete	= false;
        public	boolean			loadChildComplete	= false;
        /**
         * Held weakly so a pending query does not keep the activity reachable; the callback checks
         * it before using the cursor.
         */
        protected final WeakReference<MergeContactListActivity>  mActivity;

        public Context mContext;

        /**
         * Constructor with context
         *
         * @param context the owning MergeContactListActivity
         */
        public QueryHandler(Context context) {
            super(context.getContentResolver());
            mActivity = new WeakReference<MergeContactListActivity>((MergeContactListActivity)context);
            mContext = context;
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            Log.d(TAG, "-----------onQueryComplete: " + (cursor == null ? 0 : cursor.getCount()));
            final MergeContactListActivity activity = mActivity.get();
            // If the activity is gone or finishing, the result is not shown and its cursor is
            // closed through the worker handler.
            if (activity != null && !activity.isFinishing()) {
                if (token == QUERY_TOKEN_LINKED) {
                    // A full load replaces the adapter cursor, prunes unchecked ids that no longer
                    // exist, rebuilds the groups, then updates the title and scroll position,
                    // which depend on the new parent count.
                    mCursor = cursor;
                    mListAdapter.changeCursor(mCursor);
                    mListAdapter.updateIndex(mCursor);

                    syncOnCursor(mRemovedRawIds, mCursor);
                    syncOnChild(mRemovedRawIds, mCursor);
                    setDropViewText();
                    // Scrolls to the parent returned by the last activity result, or to the first
                    // parent.
                    int position = convertParentPositionToListPosition(mSlelctedParentIdx);
                    setSelection(position);
                    // Runs once: on the first load with at least one parent, the first row's
                    // detail screen opens.
                    if (mIsFirstLaunch) {
                        if(mWrapperAdapter.getParentCount() > 0) {
                            startMergeContactDetailActivity(0);
                        }
                        mIsFirstLaunch = false;
                    }
                } else if (token == QUERY_TOKEN_FILTER) {
                    // The filter cursor only supplies contact ids and is closed inside
                    // queryGroupRawAfterSearch.
                    queryGroupRawAfterSearch(cursor);
                } else if (token == QUERY_TOKEN_GROUP) {
                    // Same refresh as a full load, but the title and scroll position are left as
                    // they are.
                    mCursor = cursor;
                    mListAdapter.changeCursor(mCursor);
                    mListAdapter.updateIndex(mCursor);
                    syncOnCursor(mRemovedRawIds, mCursor);
                    syncOnChild(mRemovedRawIds, mCursor);
                }
             } else {
                if (cursor != null) {
                    mWorkerHandler.closeCursor(cursor);
                }
            }
        }
    }

    /**
     * Checked and unchecked raw ids of one contact group; add and delete each move an id into one
     * list and out of the other, so an id changed only through them sits in at most one list.
     */
    public static class LinkInfo {
        public ArrayList<Integer> mKeepRaws 	= new ArrayList<Integer>();
        public ArrayList<Integer> mRemovedRaws 	= new ArrayList<Integer>();

        LinkInfo() {
            mKeepRaws.clear();
            mRemovedRaws.clear();
        }

        public void	add(int id) {
            // Checks before adding, so the same id is never added twice.
            if (mKeepRaws.contains(id) == false) {
                mKeepRaws.add(id);
            }

            if (mRemovedRaws.contains(id) == true) {
                // Removes by index via indexOf, because passing an int to remove would pick the
                // by-index overload.
                mRemovedRaws.remove(mRemovedRaws.indexOf(id));
            }
        }

        public void delete(int id) {
            if (mKeepRaws.contains(id) == true) {
                mKeepRaws.remove(mKeepRaws.indexOf(id));
            }

            // Repeated deletes of one id leave a single entry.
            if (mRemovedRaws.contains(id) == false) {
                mRemovedRaws.add(id);
            }
        }
    }
}
