/*
 * Shows local contact phone numbers and email addresses, company directory search results and
 * frequent contacts passed in the launching intent as one sectioned, checkable list, and hands the
 * picks to its parent picker. iniAdapter builds a FilterableGroupListAdapter from up to three
 * child adapters in the order extras, local contacts, company directory, and click and count code
 * maps list positions back through those sections in that order. Selection state lives in the
 * child adapters: id-to-boolean maps for phone, mail and company rows, parallel name and address
 * lists for saved company entries, and a "selected" flag inside each extra Bundle. Local queries
 * go through mQueryHandler or doFilter and arrive in doOnQueryComplete and changeCursorProcess. A
 * one-shot idle handler then starts a thread that resolves the extras against the contacts
 * provider, and a handler message refreshes them on the handler's thread.
 */
package com.htc.contacts.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ResourceCursorAdapter;

import com.htc.contacts.picker.widget.AbsPickerAdapter;
import com.htc.contacts.picker.widget.CollectDataStructure;
import com.htc.contacts.picker.widget.ExtraFrequencyAdapter;
import com.htc.contacts.picker.widget.PickerCompanyDirectoryDataSearchAdapter;
import com.htc.contacts.picker.widget.PickerContactsListAdapter;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.widget.AddressEntryDataItem;
import com.htc.contacts.widget.BaseContactListItemCache;
import com.htc.contacts.widget.FilterableGroupListAdapter;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

/**
 * Uses AbsPickerBase state such as mParent, mInputEditor, mQueryHandler, mlist_data_kind and
 * showEmail; most methods here dereference mFirstAdapter, mSecondAdapter or
 * mExtraFrequencyAdapter, which iniAdapter creates.
 */
public class ContactPhoneEmailDataPickerFragment extends AbsPickerBase {

    private static final String TAG = "ContactPhoneEmailDataPickerFragment";

    /**
     * Column positions in the local contacts cursor; NUMBER_COLUMN_INDEX and DATA_COLUMN_INDEX
     * both name column 2.
     */
    static final int ID_COLUMN_INDEX = 0;

    static final int NUMBER_COLUMN_INDEX = 2;

    /**
     * onListItemClick reads this column and skips toggling rows whose value is "eas_accounttype".
     */
    static final int TYPE_COLUMN_INDEX = 3;

    static final int LABEL_COLUMN_INDEX = 4;

    static final int STARRED_COLUMN_INDEX = 5;

    static final int PRIMARY_PHONE_ID_COLUMN_INDEX = 6;

    static final int PRIMARY_EMAIL_ID_COLUMN_INDEX = 7;

    static final int SERVER_STATUS_COLUMN_INDEX = 8;

    static final int DATA_COLUMN_INDEX = 2;

    static final int NAME_COLUMN_INDEX = 0;

    static final String ISSIM = "isSIM";

    static final String CONTACTKIND = "contactkind";

    public static int SIM_ID_MASK = 0xFF000000;

    /**
     * Local phone and email rows; this adapter also owns the phone and mail id-to-checked maps
     * that counting, collection and select-all read and write.
     */
    protected PickerContactsListAdapter mFirstAdapter;

    /**
     * Company directory rows; holds the company id-to-checked map plus parallel name and mail
     * address lists of saved company picks.
     */
    private PickerCompanyDirectoryDataSearchAdapter mSecondAdapter;

    /**
     * Wraps the frequent-contact Bundles from the intent; each Bundle carries its own "selected"
     * flag and a random "extraId".
     */
    private ExtraFrequencyAdapter mExtraFrequencyAdapter;

    /**
     * Composite adapter set on the list. onDestroy clears and nulls it, and doOnQueryComplete
     * returns early when it is null, so a result that arrives after destroy is dropped.
     */
    private FilterableGroupListAdapter mListAdapter;

    /**
     * Intent key under which collectData stores the Bundles of the selected frequent contacts.
     */
    public static final String OutSelectedExtraFrequentContactKey = "extra_selection_list";

    protected boolean mIsEnableCompanyDirectorySupport = true;

    /* Support feature: import frequent contacts passed in the intent to selection. */
    protected boolean mIsSupportFrequencyContactImport = true;

    /**
     * Cursor size at and above which fast scroll stays off; see ensureFastScrollEnabled.
     */
    private final int FASTSCROLL_LIMIT = 8000;

    /**
     * Bundle key for the random positive id iniAdapter assigns to each frequent contact;
     * collectDataToEntryList emits it as keyId and updateCollectedData matches on it.
     */
    final String ExtraFrequentContactID = "extraId";

    /**
     * Intent extra that holds the Parcelable array of frequent-contact Bundles read by iniAdapter.
     */
    final String ExtraFrequentContactDataKey = "frequency_contact_data";

    /**
     * In the code shown it is only written to saved state, as 1 or 0.
     */
    private boolean companydirectoryMode = false;

    private static final int DIALOG_ID_BASE = 0;

    /**
     * Evaluates to 1; onCreateDialog builds a dialog only for this id.
     */
    private static final int DIALOG_ID_SAVE_COMPANY_CONTACT = DIALOG_ID_BASE + 1;

    private final int TITLE_ERROR = R.string.st_error; // Error

    /**
     * Set once the frequent-contact lookup has been queued, so triggerInitExtraFrequentContactData
     * starts it at most once per fragment instance.
     */
    private boolean mIsUpdateExtraFrequentContactData;

    private final boolean USE_LIMIT_QUERY = true;

    /**
     * Bound to the looper of the thread that constructs the fragment. Work started elsewhere, such
     * as doFilter and the lookup thread, sends codes here so that dialogs and adapter updates run
     * on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Shows the fixed server-error text that ErrorHandler returns for code
                // ERROR_500_SERVER_ERROR.
                case 20481:
                    // Dialogs are skipped once the fragment is detached or destroyed, because
                    // showMessage needs getActivity().
                    if (isAdded() && !mIsDestroy) {
                        showMessage(
                                TITLE_ERROR,
                                ErrorHandler
                                        .getDetailErrorMsg(ErrorHandler.ERROR_500_SERVER_ERROR));
                    }
                    break;
                case 20489:
                    if (isAdded() && !mIsDestroy) {
                        showMessage(TITLE_ERROR,
                                getString(R.string.footer_search_company_directory_no_result));
                    }
                    break;
                case 20490:
                    if (isAdded() && !mIsDestroy) {
                        showMessage(TITLE_ERROR,
                                getString(R.string.footer_search_company_directory_network_problem));
                    }
                    break;
                case 20491:
                    // Drops queued duplicates of this code, then re-filters the extras with the
                    // initial filter, so the fields the lookup thread wrote into the Bundles are
                    // shown.
                    removeMessages(20491);
                    if (isAdded() && !mIsDestroy
                            && mExtraFrequencyAdapter != null) {
                        mExtraFrequencyAdapter.changeCursor(mFilterInitial);
                    }
                    break;
                case 20492:
                    // Sent by doFilter after each filter query.
                    doOnFilterQueryComplete();
                    break;
            }
        }
    };

    @Override
    protected void startQuery() {
        startQuery(false);
    }

    /**
     * Cancels tokens 0 and 1 before starting, so a late result from an earlier request cannot
     * replace this one. The main query goes out on token 0 with a cookie that carries the current
     * data kind, and its cursor reaches doOnQueryComplete.
     */
    private void startQuery(boolean immediatelyQuery) {
        mFilterMode = false;
        mQueryHandler.cancelOperation(0);
        mQueryHandler.cancelOperation(1);

        int limit = 100;

        Uri queryuri = getQueryUri();
        QueryCookie cookie = new QueryCookie();
        cookie.queryMode = mlist_data_kind;
        // getQueryUri returns null for a data kind it does not map, and then no query starts.
        if (queryuri != null) {
            boolean bDelayedQuery = false;
            // An initial filter is added as a path segment, and company search is turned on for
            // it; for example "…/picker/allphone?supportGroup=1" with filter "ann" becomes
            // "…/picker/allphone/ann?supportGroup=1".
            if (mIsinitialFilter) {
                queryuri = queryuri.buildUpon()
                        .appendPath(mFilterInitial).build();
                if (mIsEnableCompanyDirectorySupport) {
                    mSecondAdapter.enableCompanySearch(true);
                }
            }
            Uri limit_query_uri = queryuri.buildUpon()
                    .appendQueryParameter("limit", Integer.toString(limit))
                    .build();
            if (bDelayedQuery && !immediatelyQuery) {
                QueryCookie co = new QueryCookie();
                co.tabMode = cookie.tabMode;
                co.queryMode = cookie.queryMode;
                mQueryHandler.startQuery(1, co, limit_query_uri,
                        null, null, null, null);
            }

            String selection = null;
            // When this feature check passes, the selection excludes rows of one account type; the
            // type string is SQL-escaped before it is put into the selection text.
            if (FeatureUtil.hasWhitePackageNameID(mAppContext)) {
                String accountTypeColumn = "account_type";
                if (!TextUtils.isEmpty(accountTypeColumn)) {
                    selection = appendAndSelectionSting(selection, accountTypeColumn + "<>"
                            + DatabaseUtils.sqlEscapeString("com.whitepages.nameid.account"));
                }
            }
            // EXTRA_ADDRESS_BOOK_INDEX asks the provider to return row counts grouped by index
            // letter as cursor extras, which the fast-scroll sections can use.
            Uri queryuri1 = queryuri.buildUpon()
                    .appendQueryParameter(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX, "true")
                    .build();
            mQueryHandler.startQuery(0, cookie, queryuri1,
                    null, selection, null, null);
        }
    }

    /**
     * Keeps the data kind in line with the show-email toggle. 251658242 or 251658243 with
     * showEmail becomes 251658243, 251658243 without showEmail becomes 251658242, and any other
     * value is returned unchanged.
     */
    private int ensureActuallyDataKind(int data) {
        int result = data;
        if (((data == 251658242) || (data == 251658243))
                && showEmail) {
            result = 251658243;
        } else if (data == 251658243
                && !showEmail) {
            result = 251658242;
        }

        return result;
    }

    /**
     * Factory for the local contacts adapter. iniAdapter calls it with a null cursor, and the real
     * cursor arrives later through changeCursorProcess.
     */
    protected PickerContactsListAdapter obtainAdapter(Cursor cursor) {
        return new PickerContactsListAdapter(this, getActivity(),
                cursor);
    }

    /**
     * Runs the filter query synchronously on the calling thread and returns the cursor, or null
     * when getQueryUri maps no URI. A non-empty key is added as a path segment. Only an empty key
     * adds the address book index parameter, so section counts come back only for the unfiltered
     * list.
     */
    @Override
    public Cursor doFilter(String filterKey) {
        Cursor cursor = null;

        Uri queryuri = getQueryUri();

        if (queryuri != null) {
            String[] projection = PEOPLE_PHONES_MAILS_GROUP_PROJECTION;
            if (!TextUtils.isEmpty(filterKey)) {
                queryuri = queryuri.buildUpon()
                        .appendPath(filterKey).build();
            }

            String selection = null;
            if (FeatureUtil.hasWhitePackageNameID(mAppContext)) {
                String accountTypeColumn = "account_type";
                if (!TextUtils.isEmpty(accountTypeColumn)) {
                    selection = appendAndSelectionSting(selection, accountTypeColumn + "<>"
                            + DatabaseUtils.sqlEscapeString("com.whitepages.nameid.account"));
                }
            }
            if (TextUtils.isEmpty(filterKey))
                queryuri = queryuri.buildUpon().appendQueryParameter(
                        ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX, "true").build();

            cursor = getActivity().getApplication().getContentResolver()
                    .query(queryuri, projection, selection, null, null);

            // Posts 20492 instead of calling doOnFilterQueryComplete here, so the fast-scroll
            // change is made on the handler's thread.
            if (mHandler != null) {
                mHandler.sendEmptyMessage(20492);
            }

        }
        return cursor;
    }

    /**
     * Turns fast scroll off while the editor has text and on when it is empty; unlike
     * ensureFastScrollEnabled, it does not apply the 8000-row limit.
     */
    protected void doOnFilterQueryComplete() {
        HtcListView listView = getListView();
        boolean isFiltering = false;
        if (mInputEditor != null) {
            Editable editable = mInputEditor.getText();
            isFiltering = (editable != null && editable.length() > 0);
        }

        if (listView != null) {
            listView.setFastScrollEnabled(!isFiltering);
        }

    }

    @Override
    public void onDestroy() {
        if (DEBUG)
            Log.v(TAG, "on Destroy");
        // Set before anything else, so handler messages that still arrive skip their dialogs and
        // extras refresh.
        mIsDestroy = true;
        super.onDestroy();

        if (mListAdapter != null) {
            mListAdapter.clear();
            mListAdapter = null;
        }

        if (mFirstAdapter != null) {
            if (mFirstAdapter instanceof ResourceCursorAdapter) {
                // A null cursor through changeCursorProcess always reaches changeCursor, which for
                // a CursorAdapter closes the old cursor.
                changeCursorProcess(null);
            }
            mFirstAdapter.clearMailContacts();
            mFirstAdapter.clearPhoneContacts();
        }

        if (mExtraFrequencyAdapter != null) {
            mExtraFrequencyAdapter.clearCursor();
        }

        if (mSecondAdapter != null) {
            mSecondAdapter.destroy();
            mSecondAdapter.clearComanyDirectoryContacts();
            mSecondAdapter.clearCompanyDirectoryDataMapList();
        }

        HtcListView listView = getListView();

        // Pending dialog and fast-scroll messages are removed so they do not run against torn-down
        // views.
        mHandler.removeMessages(20481);
        mHandler.removeMessages(20489);
        mHandler.removeMessages(20490);
        mHandler.removeMessages(20492);

        if (mInputEditor != null) {
            mInputEditor.setOnFocusChangeListener(null);
        }

        if (listView != null) {
            listView.setOnScrollListener(null);
            listView.setAdapter(null);
        }

        // Dismisses the parent's query progress indicator in case a query is still pending.
        mParent.dismissQueryProgress();

    }

    /**
     * Maps the tapped position to a section and toggles that item. A group position is the list
     * position minus headers, then minus the extras count, then minus the local count. With 1
     * header, 3 extras and 50 local rows, position 2 is extra item 1, position 10 is local row 6,
     * and position 60 is company item 6 (60-1-3-50).
     */
    @Override
    protected void onListItemClick(HtcListView l, View v, int position, long idL) {
        long begin = System.currentTimeMillis();

        if (mParent != null) {

            if (DEBUG)
                Log.v(TAG, "onListItemClick: position: " + position + " id: " + idL);
            boolean isCollageAddress = false;
            int pos = refineToGruopAdapterPosition(position);
            boolean isSelectedImportFrequencyContact = false;
            // pos becomes relative to the local section only when the tap was not on an extra; for
            // an extra it stays the index inside the extras.
            if (mIsSupportFrequencyContactImport) {
                int extraAdapterCount = mExtraFrequencyAdapter.getCount();
                if (pos < extraAdapterCount) {
                    isSelectedImportFrequencyContact = true;
                } else {
                    pos = pos - extraAdapterCount;
                }
            }
            HtcCheckBox checkBox = null;
            if (v instanceof HtcListItemBuilder) {
                HtcListItemBuilder builder = (HtcListItemBuilder) v;
                checkBox = builder.getCheckBox();
            }
            if (mIsEnableCompanyDirectorySupport) {
                // Only positions past the local section reach the company branch; extras never do.
                if (pos >= mFirstAdapter.getCount() && !isSelectedImportFrequencyContact) {
                    pos = pos - mFirstAdapter.getCount();
                    if (pos < 0 || pos > mSecondAdapter.getCount()) {
                        return;
                    }
                    Object obj = mSecondAdapter.getItem(pos); // this is
                                                              // Cursor or
                                                              // "SEARCH_PROMPT"
                                                              // String when
                                                              // clicked
                                                              // on
                                                              // "Search Company Directory"
                    if (obj instanceof Cursor) {
                        Cursor c = (Cursor) obj;
                        int index = 6;
                        if (index >= 0) {
                            String txt = c.getString(index);
                            // A company row is treated as a directory contact only when column 6
                            // holds "eas_accounttype" and its position, after removing the
                            // adapter's title rows, lies inside the adapter.
                            if (txt != null && txt.equals("eas_accounttype")) {
                                Log.v(TAG, ":Pop up view company directory ");
                                int position1 = pos - mSecondAdapter.getTitleCount();
                                isCollageAddress = position1 >= 0
                                        && position1 < mSecondAdapter.getCount();
                            }
                        }
                    } else {
                        // The search prompt row starts a company directory search with the trimmed
                        // editor text. A dialog it returns is registered with manageDialog and
                        // then shown. The click handling ends here whether or not a search ran.
                        if ("SEARCH_PROMPT".equals(obj.toString())) {
                            if (DEBUG)
                                Log.i(TAG, "Company Directory Search Item clicked");

                            Editable editable = null;
                            if (mInputEditor != null) {
                                editable = mInputEditor.getText();
                            } else {
                                return;
                            }
                            if (editable != null) {
                                String searching = editable.toString();
                                if (!TextUtils.isEmpty(searching)) {
                                    Dialog d = mSecondAdapter.executeSearch(searching.trim());
                                    if (d != null) {
                                        manageDialog(d);
                                        d.show();
                                    }
                                }
                            }
                        }
                        return;
                    }
                }
            }

            // The row tag gives the data type for local rows (ListItemTagData) or the checkbox
            // used by the limit check (BaseContactListItemCache); a tag of any other type leaves
            // that value null.
            Object obj = v.getTag();
            AbsPickerAdapter.ListItemTagData tag = null;
            if (obj instanceof AbsPickerAdapter.ListItemTagData) {
                tag = (AbsPickerAdapter.ListItemTagData) obj;
            }
            HtcCheckBox check = null;
            if (obj instanceof BaseContactListItemCache) {
                BaseContactListItemCache cache = (BaseContactListItemCache) obj;
                check = cache.mListItemCheckBox;
            }
            mParent.startUpdateTitleCount();
            // At or above the parent's maximum, tapping an unchecked item shows the alert and
            // stops, while unchecking is still allowed. With a maximum of 10 and 10 picked, an
            // eleventh pick is refused. When the tag gave no checkbox, this check is skipped.
            if (mParent.getTitleCount() >= mParent.getPickerMaxSelectedNumber()
                    && check != null && !check.isChecked()) {
                showAlertDialog();
                return;
            }

            // Narrowed to int because every selection map here keys on int ids.
            int id = (int) idL;
            if (isCollageAddress) {
                // if company directory
                boolean isCheck = true;
                // The first tap on a company id that is not in the map selects it; later taps flip
                // the stored value.
                if (mSecondAdapter.isKeyExist(id)) {
                    isCheck = !mSecondAdapter.getComanyDirectoryContactCheck(id);
                }
                mSecondAdapter.putComanyDirectoryContactCheck(id, isCheck);
                if (checkBox != null) {
                    checkBox.setChecked(isCheck);
                }
                mParent.startUpdateTitleCount();
                mParent.enableOrNotSaveOKButton();
                if (mInputEditor != null) {
                    mInputManager.hideSoftInputFromWindow(mInputEditor.getWindowToken(), 0);
                }

            } else {
                if (isSelectedImportFrequencyContact) {

                    // The item is fetched by pos inside the extras section, but its Bundle is
                    // looked up by the returned cursor's own position.
                    Cursor localcursor = (Cursor) mExtraFrequencyAdapter.getItem(pos);
                    if (mExtraFrequencyAdapter.hasData() && localcursor != null) {
                        Bundle b = mExtraFrequencyAdapter.getData(localcursor.getPosition());
                        if (b != null) {
                            // The flag lives in the shared Bundle, so getCountTitle, collectData
                            // and collectDataToEntryList see the change with no other bookkeeping.
                            boolean selected = b.getBoolean("selected",
                                    false);
                            b.putBoolean("selected", !selected);
                            if (checkBox != null) {
                                checkBox.setChecked(!selected);
                            }
                            if (DEBUG)
                                Log.v(TAG, "onListItemClick: position: " + pos + " | " + !selected);
                            mParent.startUpdateTitleCount();
                            mParent.enableOrNotSaveOKButton();
                            if (mInputEditor != null) {
                                mInputManager.hideSoftInputFromWindow(mInputEditor.getWindowToken(),
                                        0);
                            }
                        }
                    }
                } else {

                    // if personal directory

                    pos = refineToGruopAdapterPosition(position);
                    // Recomputed as the group position because the composite list adapter indexes
                    // across all sections, and this yields the local row's cursor.
                    Cursor c = (Cursor) getListAdapter().getItem(pos);

                    Log.v(TAG, " onListItemClick position:====>");
                    Log.v(TAG, " onListItemClick position: " + position + " , " + pos);
                    Log.v(TAG, "onListItemClick position: " + c.getPosition());
                    Log.v(TAG, " onListItemClick position: <====");

                    String strAccountType = null;
                    // If the cursor sits before its first row (position -1), the value stays null
                    // and nothing is toggled.
                    if (c.getPosition() >= 0) {
                        strAccountType = c.getString(TYPE_COLUMN_INDEX);
                    }
                    SparseBooleanArray array = null;
                    if (tag != null) {
                        // dataType 0 picks the phone map and 1 the mail map; any other value
                        // leaves array null, so nothing is toggled.
                        if (tag.dataType == 0) {
                            array = mFirstAdapter.getPhoneContacts();
                        } else if (tag.dataType == 1) {
                            array = mFirstAdapter.getMailContacts();
                        }
                    }

                    // Rows whose column 3 is "eas_accounttype" are not toggled, but the title
                    // count and OK button are still refreshed below.
                    if (strAccountType != null) {
                        if (!strAccountType.equals("eas_accounttype")) {
                            if (array != null) {
                                // A key already present is flipped, and an absent key is stored as
                                // true, so a first tap on any local row selects it.
                                if (array.indexOfKey(id) >= 0) {
                                    boolean bValue = !array.get(id);
                                    if (DEBUG)
                                        Log.d(TAG, "aa >" + bValue + "," + position + "," + id);
                                    array.put(id, bValue);
                                    if (checkBox != null) {
                                        checkBox.setChecked(bValue);
                                    }
                                    if (DEBUG)
                                        Log.d(TAG, "get array: " + array);
                                } else {
                                    array.put(id, true);
                                    if (checkBox != null) {
                                        checkBox.setChecked(true);
                                    }

                                }
                            }
                        }
                    }
                    mParent.startUpdateTitleCount();
                    mParent.enableOrNotSaveOKButton();
                    if (mInputEditor != null) {
                        mInputManager.hideSoftInputFromWindow(mInputEditor.getWindowToken(), 0);
                    }

                    long end = System.currentTimeMillis();
                    if (DEBUG)
                        Log.v(TAG, "onListItemClick take " + (end - begin));
                }

            }
        }
    }

    /**
     * Request 4098 with RESULT_OK and data marks the list dirty. In the foreground it also
     * requeries at once; in the background only the flag is set. A list that is already dirty gets
     * neither step, and every request still reaches super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4098:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    if (!mIsForegroundActivity && !mIsPeopleDirty) {
                        mIsPeopleDirty = true;
                        break;
                    } else if (mIsForegroundActivity && !mIsPeopleDirty) {
                        mIsPeopleDirty = true;
                        startQuery();
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onActivityCreated(Bundle icicle) {
        super.onActivityCreated(icicle);

        if (DEBUG)
            Log.d(TAG, "initListThread>");

        if (mIsSupportFrequencyContactImport) {
            // ensureSubTitle acts only when company support is on; here it sets sub-headers and
            // company search for the initial filter.
            ensureSubTitle(mFilterInitial);
        }

        // Launches the input method 100 ms after creation, provided the editor exists.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                if (mInputEditor != null) {
                    mIMEUtils.launchIME(mInputEditor, canRequestFocus());
                }
            }
        }, 100);

        if (DEBUG)
            Log.v(TAG, "on Create X");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("list_data_kind", mlist_data_kind);
        outState.putInt("mprotocol", mProtocol);
        // The boolean is stored as an int, 1 for true and 0 for false.
        outState.putInt("companydirectoryMode", companydirectoryMode ? 1 : 0);
    }

    protected void setContactsItemListAdapterCursor(Cursor cursor) {

        // Ignores null or closed cursors, and does nothing before mFirstAdapter exists.
        if (cursor != null && !cursor.isClosed() && mFirstAdapter != null) {
            changeCursorProcess(cursor);
        }
    }

    /**
     * Gathers the picks into collectedData and returns whether anything is picked. Mail ids go to
     * methodIdList and phone ids to phoneIdList; entries stored as false are skipped.
     */
    @Override
    public boolean collectData(CollectDataStructure collectedData) {
        int chkCount = 0;
        int i = 0;
        ArrayList<Integer> methodIdList = new ArrayList<Integer>();
        ArrayList<Integer> phoneIdList = new ArrayList<Integer>();

        for (i = 0; i < mFirstAdapter.getMailContactSize(); i++) {
            if (mFirstAdapter.getMailContactValueAt(i)) {
                methodIdList.add(mFirstAdapter.getMailContactKeyAt(i));
                chkCount++;
            }
        }

        for (i = 0; i < mFirstAdapter.getPhoneContactSize(); i++) {
            if (mFirstAdapter.getPhoneContactValueAt(i)) {
                int id = mFirstAdapter.getPhoneContactKeyAt(i);
                phoneIdList.add(id);
                chkCount++;
            }
        }
        if (mIsEnableCompanyDirectorySupport) {
            // After saveCpToArray, the size of the company name list is added to the count.
            mSecondAdapter.saveCpToArray();

            if (mSecondAdapter.getNameListSize() > 0) {
                chkCount += mSecondAdapter.getNameListSize();
            }
        }

        if (DEBUG)
            Log.d(TAG, "setResult>>>" + chkCount + "," + mSecondAdapter.getNameListSize());

        if (collectedData != null) {
            // Company names are added for every data kind, even when company support is off.
            collectedData.addStringData(SET_INTENT_KEY_PICKNAME,
                    mSecondAdapter.getNameList());
            // Kinds 251658242 and 251658243 report phone ids plus company mail addresses,
            // 251658241 reports only the addresses, and any other kind reports neither; mail ids
            // are added for every kind.
            if (251658242 == mlist_data_kind) {
                collectedData.addIntegerData(SET_INTENT_KEY_PHONE_PICKID,
                        phoneIdList);
                collectedData.addStringData(SET_INTENT_KEY_MAIL_PICKADDRESS,
                        mSecondAdapter.getMailAddressList());
            } else if (251658243 == mlist_data_kind) {
                collectedData.addIntegerData(SET_INTENT_KEY_PHONE_PICKID,
                        phoneIdList);
                collectedData.addStringData(SET_INTENT_KEY_MAIL_PICKADDRESS,
                        mSecondAdapter.getMailAddressList());
            } else if (251658241 == mlist_data_kind) {
                collectedData.addStringData(SET_INTENT_KEY_MAIL_PICKADDRESS,
                        mSecondAdapter.getMailAddressList());
            }
            collectedData.addIntegerData(SET_INTENT_KEY_MAIL_PICKID,
                    methodIdList);
        }

        if (mIsSupportFrequencyContactImport) {
            // The selected frequent contacts come back as a Bundle list; it is counted only when
            // non-null.
            ArrayList<Bundle> list = mExtraFrequencyAdapter.generateExtraSelectionList();
            if (list != null)
                chkCount += list.size();
            if (collectedData != null) {
                collectedData.addBundleData(OutSelectedExtraFrequentContactKey, list);
            }
        }
        // True when at least one item from any source is picked.
        return chkCount > 0;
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
    public void onTabChangedResume() {
        super.onTabChangedResume();
        // Turns photo loading back on when this tab returns.
        mFirstAdapter.setPhotoLoaderEnabled(true);
    }

    @Override
    public void onTabChangedPause() {
        super.onTabChangedPause();
        // Resets the shared contact photo manager when this tab is left.
        ContactPhotoManagerUtil.resetContactPhotoManager();
    }

    @Override
    public void onStop() {
        // Dismisses the parent's query progress before the fragment stops.
        mParent.dismissQueryProgress();
        super.onStop();
    }

    /**
     * Counts the current picks from every source: true entries in the phone, mail and company
     * maps, saved company names, and extras whose Bundle has selected=true. For example, 2 phones,
     * 1 mail, 1 saved company name and 1 extra give 5.
     */
    @Override
    public int getCountTitle() {
        int chkCount = 0;
        int i = 0;

        for (i = 0; i < mFirstAdapter.getMailContactSize(); i++) {
            if (mFirstAdapter.getMailContactValueAt(i)) {
                chkCount++;
            }
        }
        for (i = 0; i < mFirstAdapter.getPhoneContactSize(); i++) {
            if (mFirstAdapter.getPhoneContactValueAt(i)) {
                chkCount++;
            }
        }
        for (i = 0; i < mSecondAdapter.getComanyDirectoryContactSize(); i++) {
            if (mSecondAdapter.getComanyDirectoryContactValueAt(i)) {
                chkCount++;
            }
        }

        if (mSecondAdapter.getNameListSize() > 0) {
            chkCount += mSecondAdapter.getNameListSize();
        }
        if (mIsSupportFrequencyContactImport) {
            int num = 0;
            if (mExtraFrequencyAdapter.hasData()) {
                Bundle[] bundles = mExtraFrequencyAdapter.getAlltData();
                for (Bundle bundle : bundles) {
                    boolean result = bundle.getBoolean("selected", false);
                    if (result)
                        num++;
                }
            }
            chkCount += num;
        }

        return chkCount;
    }

    /**
     * Shows a titled alert with one OK button that closes it.
     */
    private void showMessage(int title, String message) {
        new HtcAlertDialog.Builder(getActivity()).setTitle(title)
                .setMessage(message).setPositiveButton(
                        R.string.va_ok, null)
                .show();
    }

    @Override
    public void updateCollectedData(ArrayList<AddressEntryDataItem> list) {
        mSecondAdapter.clearNameList();
        mSecondAdapter.clearMailAddressList();
        mSecondAdapter.clearComanyDirectoryContacts();
        mSecondAdapter.clearCompanyDirectoryDataMapList();
        int i = 0;
        int size = list.size();
        for (i = 0; i < size; i++) {
            AddressEntryDataItem data = list.get(i);
            if (data.isCompany && data.isChecked) {
                String name = data.peopleName;
                String address = data.data_address;
                mSecondAdapter.addNameToList(name);
                mSecondAdapter.addMailAddressToList(address);
            }
        }

        // The local maps are cleared here, so unchecked local entries end up absent rather than
        // stored as false.
        mFirstAdapter.clearPhoneContacts();
        mFirstAdapter.clearMailContacts();

        for (i = 0; i < size; i++) {
            AddressEntryDataItem data = list.get(i);

            // Extras are matched by keyId against each Bundle's extraId, and only the first match
            // is updated; an entry with no matching Bundle is dropped.
            if (data.isImportFrequency) {
                if (mExtraFrequencyAdapter.hasData()) {
                    Bundle[] bundles = mExtraFrequencyAdapter.getAlltData();

                    for (Bundle b : bundles) {
                        long extraId = b.getLong(ExtraFrequentContactID);
                        if (extraId == data.keyId) {
                            b.putBoolean("selected", data.isChecked);
                            break;
                        }
                    }
                }
            } else if (!data.isCompany) {
                int key = data.keyId;
                if (data.datatype == 0 && data.isChecked) {
                    mFirstAdapter.putPhoneContactCheck(key, true);
                } else if (data.datatype == 1 && data.isChecked) {
                    mFirstAdapter.putMailContactCheck(key, true);
                }
            }
        }

    }

    /**
     * Only DIALOG_ID_SAVE_COMPANY_CONTACT yields a dialog: an indeterminate "wait" progress that
     * cannot be cancelled by back or by touching outside. Any other id returns null.
     */
    protected Dialog onCreateDialog(int id) {
        HtcProgressDialog progress = null;
        switch (id) {
            case DIALOG_ID_SAVE_COMPANY_CONTACT:
                progress = new HtcProgressDialog(getActivity());
                progress.setMessage(getText(R.string.va_wait));
                progress.setIndeterminate(true);
                progress.setCancelable(false);
                progress.setCanceledOnTouchOutside(false);
                break;
        }
        return progress;
    }

    @Override
    public boolean canSaveOKButton() {
        boolean result = false;
        boolean tempRet = false;
        tempRet = mFirstAdapter == null ? false : mFirstAdapter.hasTrueInPhoneContact();
        if (tempRet)
            return true;

        tempRet = mFirstAdapter == null ? false : mFirstAdapter.hasTrueInMailContact();
        if (tempRet)
            return true;

        tempRet = mSecondAdapter == null ? false : mSecondAdapter.hasTrueInComanyDirectoryContact();
        if (tempRet)
            return true;

        tempRet = (mSecondAdapter == null ? false : mSecondAdapter.getMailAddressListSize() > 0);
        if (tempRet)
            return true;

        if (mIsSupportFrequencyContactImport) {
            tempRet = mExtraFrequencyAdapter == null ? false : mExtraFrequencyAdapter
                    .hasSelectedFrequencyImportContacts();
            if (tempRet)
                return true;
        }
        result = tempRet;

        return result;
    }

    /**
     * Does nothing while the fragment is not added. Fast scroll is off while the editor has text;
     * otherwise it is on only when the cursor has fewer than FASTSCROLL_LIMIT rows. For example,
     * 7999 rows enable it and 8000 rows disable it.
     */
    protected void ensureFastScrollEnabled(Cursor cursor) {
        if (isAdded()) {
            HtcListView listView = getListView();
            boolean isFiltering = false;
            if (mInputEditor != null) {
                Editable editable = mInputEditor.getText();
                isFiltering = (editable != null && editable.length() > 0);
            }

            if (listView != null) {
                boolean toEnable = false;

                if (!isFiltering) {
                    int counts = FASTSCROLL_LIMIT;
                    // A null or closed cursor leaves counts at the limit, which disables fast
                    // scroll.
                    if (cursor != null && !cursor.isClosed()) {
                        counts = cursor.getCount();
                    }
                    toEnable = (counts < FASTSCROLL_LIMIT);
                }
                if (DEBUG)
                    Log.v(TAG, " setFastScrollEnabled ? " + toEnable);
                listView.setFastScrollEnabled(toEnable);
            }
        }
    }

    @Override
    protected String getFilterText() {
        // Returns "" when there is no editor or its text is null, so callers never get null.
        if (mInputEditor != null) {
            Editable editable = mInputEditor.getText();
            return editable != null ? editable.toString() : "";
        }
        return "";
    }

    /**
     * Subtracts list header views; with 1 header, list position 1 becomes group position 0.
     */
    protected int refineToGruopAdapterPosition(int position) {
        return position - mList.getHeaderViewsCount();
    }

    @Override
    protected void ensureSubTitle(CharSequence s){
        if (mIsEnableCompanyDirectorySupport) {
            if (s != null && s.length() > 0) {
                mFirstAdapter.setSubHeaderEnabled(true);
                mFirstAdapter.setAutoHideSubHeaderEnabled(true);
                mSecondAdapter.enableCompanySearch(true);

            } else {
                mFirstAdapter.setSubHeaderEnabled(false);
                mFirstAdapter.setAutoHideSubHeaderEnabled(false);
                mSecondAdapter.enableCompanySearch(false);
            }

            // With extras enabled, the local sub-header is forced on even for empty text,
            // overriding the branch above.
            if (mIsSupportFrequencyContactImport) {
                mFirstAdapter.setSubHeaderEnabled(true);
                mFirstAdapter.setAutoHideSubHeaderEnabled(true);
                mExtraFrequencyAdapter.setSubHeaderEnabled(true);
                mExtraFrequencyAdapter.setAutoHideSubHeaderEnabled(true);
            }

            mListAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Sums the row counts of the local, company and extras cursors; a missing adapter or cursor
     * adds 0. prepareSelectionAllMenu compares this total with getAllCheckCount.
     */
    @Override
    protected int getAllCount(){
        int localSize = 0;
        int companySize = 0;
        int extraSize = 0;
        if (mFirstAdapter != null) {
            Cursor localCursor = mFirstAdapter.getCursor();
            if (localCursor != null) {
                localSize = localCursor.getCount();
            }
        }
        if (mSecondAdapter != null) {
            Cursor companyCursor = mSecondAdapter.getCursor();
            if (companyCursor != null) {
                companySize = companyCursor.getCount();
            }
        }
        if (mIsSupportFrequencyContactImport && mExtraFrequencyAdapter != null) {
            Cursor extraCursor = mExtraFrequencyAdapter.getCursor();
            if (extraCursor != null) {
                extraSize = extraCursor.getCount();
            }
        }

        return localSize + companySize + extraSize;
    }

    /**
     * Counts checked items: true company map entries, checked local rows found by walking the
     * list, and selected extras.
     */
    @Override
    protected int getAllCheckCount(){
        int counts = 0;
        HtcListView listView = getListView();

        int i = 0;
        int size = mSecondAdapter.getComanyDirectoryContactSize();
        for (i = 0; i < size; i++) {
            if (mSecondAdapter.getComanyDirectoryContactValueAt(i)) {
                counts++;
            }
        }
        if (listView != null) {
            Adapter adapter = listView.getAdapter();
            size = adapter.getCount();
            int position = 0;
            for (position = 0; position < size; position++) {
                // The walk reads ids from the local adapter by group position; with company
                // support on it stops at the end of the local rows.
                int pos = refineToGruopAdapterPosition(position);
                if (mIsEnableCompanyDirectorySupport) {
                    if (pos >= mFirstAdapter.getCount()) {
                        break;
                    }
                }

                // Only Cursor has item unique -> _id
                long id = mFirstAdapter.getItemId(pos);
                // Only positive ids are looked up; the mail map is tried first, then the phone
                // map, and the row counts once.
                if (id > 0) {
                    boolean checked = mFirstAdapter.getMailContactCheck((int) id);
                    if (!checked) {
                        checked = mFirstAdapter.getPhoneContactCheck((int) id);
                    }
                    if (checked) {
                        counts++;
                    }
                }

            }
        }

        if (mIsSupportFrequencyContactImport && mExtraFrequencyAdapter != null
                && mExtraFrequencyAdapter.hasData()) {
            Cursor extraCursor = mExtraFrequencyAdapter.getCursor();
            if (extraCursor != null) {
                int extraCounts = extraCursor.getCount();

                // The extras cursor position is saved here and restored after the loop.
                int originalPos = extraCursor.getPosition();

                int length = mExtraFrequencyAdapter.getAlltData().length;
                // Bounded by both the row count and the Bundle count; for example, 5 rows and 3
                // Bundles check 3.
                for (i = 0; i < extraCounts && i < length; i++) {
                    Bundle b = mExtraFrequencyAdapter.getData(i);
                    if (b != null) {
                        boolean selected = b.getBoolean("selected", false);
                        if (selected) {
                            counts++;
                        }
                    }

                }

                extraCursor.moveToPosition(originalPos);
            }
        }

        return counts;
    }

    /**
     * Invalid-number hooks used by calculateContact and setAllItemChecked; in this class they find
     * nothing invalid and the dialog shows nothing.
     */
    protected boolean containInvalidNumber(){
        return false;
    }

    protected boolean collectInvalidNumber(String number, String[] invalidNumbers){
        return false;
    }

    protected String[] getInvalidNumbers(){
        return null;
    }

    protected void showInvalidNumberDialog(){
    }

    /**
     * Returns how many local items are not yet picked, weighted by "summ_count". Without that
     * column it returns the plain row count. With it, unchecked phone and email rows add their
     * count, and other mimetypes add nothing. For example, an unchecked phone with count 3, a
     * checked email with count 2 and an unchecked phone with count 0 give 3+1=4.
     */
    protected int calculateContact(Cursor cursor){
        int originalPos = cursor.getPosition();
        int size = cursor.getCount();

        int gCountIdx = cursor.getColumnIndex("summ_count");
        if (gCountIdx >= 0) {
            int totalCounts = 0;
            int mimeTypeIdx = cursor.getColumnIndex("mimetype");
            int idIdx = cursor.getColumnIndex("_id");
            int numberIdx = cursor.getColumnIndex("data1");
            String[] invalidNumbers = null;
            invalidNumbers = getInvalidNumbers();

            for (int index = 0; index < size; index++) {
                cursor.moveToPosition(index);
                String mimeType = cursor.getString(mimeTypeIdx);
                int dataId = cursor.getInt(idIdx);
                int counts = cursor.getInt(gCountIdx);
                // Counts of zero or less are treated as 1, so every unchecked row adds at least
                // one.
                counts = counts <= 0 ? 1 : counts;
                if (mimeType.equals("vnd.android.cursor.item/phone_v2")) {
                    if (numberIdx >= 0) {
                        String number = cursor.getString(numberIdx);
                        // Phone numbers go to the invalid-number hook whether or not the row is
                        // checked.
                        collectInvalidNumber(number, invalidNumbers);
                    }

                    if (!mFirstAdapter.getPhoneContactCheck(dataId)) {

                        totalCounts += counts;

                    }
                } else if (mimeType.equals("vnd.android.cursor.item/email_v2")) {
                        if (!mFirstAdapter.getMailContactCheck(dataId)) {
                            totalCounts += counts;
                        }

                }
            }

            // Restores the position that was current before the scan.
            cursor.moveToPosition(originalPos);
            size = totalCounts;
        }
        return size;
    }

    /**
     * Selects or clears every item across sections. It first counts what would be selected and
     * refuses when that is zero, or, when checking, more than the parent's maximum. Only then does
     * it write the state into all maps and Bundles and redraw. It returns false without changes
     * when the list or parent is missing.
     */
    @Override
    protected boolean setAllItemChecked(boolean check){
        HtcListView listView = getListView();
        Cursor localCursor = null;
        int localPosition = -1;
        Cursor companyCursor = null;
        int companyPosition = -1;

        if (listView == null) {
            return false;
        }
        if (mParent == null) {
            return false;
        }

        int localSize = 0;
        int companySize = 0;
        int extraSize = 0;

        if (mIsSupportFrequencyContactImport && mExtraFrequencyAdapter != null) {
            Cursor cursor = mExtraFrequencyAdapter.getCursor();
            if (mExtraFrequencyAdapter.hasData() && cursor != null) {
                extraSize = cursor.getCount();
            }
        }
        String[] invalidNumbers = getInvalidNumbers();
        if (mFirstAdapter != null) {
            localCursor = mFirstAdapter.getCursor();
            if(localCursor != null) {
                // The summ_count-weighted number of local items not yet picked.
                localSize = calculateContact(localCursor);
            }
        }
        if (mSecondAdapter != null) {
            companyCursor = mSecondAdapter.getCursor();
            if (companyCursor != null && !companyCursor.isClosed()) {
                companyPosition = companyCursor.getPosition();
                if (companyCursor.moveToFirst()) {
                    int size = companyCursor.getCount();
                    // In this counting pass, company ids are read from column 0 and numbers from
                    // column 4; numbers are collected only when checking.
                    int idIdx = 0;
                    int numberIdx = 4;
                    for (int index = 0; index < size; index++) {
                        if (companyCursor.moveToPosition(index)) {
                            int cId = companyCursor.getInt(idIdx);
                            if (check && numberIdx >= 0) {
                                String number = companyCursor.getString(numberIdx);
                                collectInvalidNumber(number, invalidNumbers);
                            }
                            if (!mSecondAdapter.getComanyDirectoryContactCheck(cId)) {
                                companySize++;
                            }
                        }
                    }
                }
                companyCursor.moveToPosition(companyPosition);
            }
        }
        // When this feature is on and the call is checking, an invalid number collected above
        // aborts with the dialog and nothing changes.
        if (FeatureUtil.isSupportVoiceParty() && check) {
            if (containInvalidNumber()) {
                showInvalidNumberDialog();
                return false;
            }
        }
        // Picks already stored as true are added to the unpicked counts, giving the total that a
        // select-all would produce.
        int hasSavedColleageCounts = 0;
        if (mFirstAdapter != null) {
            int keyIndex = 0;
            for (keyIndex = 0; keyIndex < mFirstAdapter.getPhoneContactSize(); keyIndex++) {
                if (mFirstAdapter.getPhoneContactValueAt(keyIndex)) {
                    hasSavedColleageCounts++;
                }
            }

            for (keyIndex = 0; keyIndex < mFirstAdapter.getMailContactSize(); keyIndex++) {
                if (mFirstAdapter.getMailContactValueAt(keyIndex)) {
                    hasSavedColleageCounts++;
                }
            }

        }

        if (mSecondAdapter != null) {
            int keyIndex = 0;
            for (keyIndex = 0; keyIndex < mSecondAdapter.getComanyDirectoryContactSize(); keyIndex++) {
                if (mSecondAdapter.getComanyDirectoryContactValueAt(keyIndex)) {
                    hasSavedColleageCounts++;
                }
            }

        }
        int seletiveCount = 0;
        seletiveCount = hasSavedColleageCounts + companySize + localSize + extraSize;

        // The total and this fragment's tag go to the parent, and its answer is used below. For
        // example, if it returns 15 and the maximum is 12, checking shows the alert and changes
        // nothing.
        seletiveCount = mParent.getCountWithOtherFragment(seletiveCount, getCurrentFragmentTag());
        // Zero means there is nothing to select or clear, so the call reports false.
        if (seletiveCount == 0) {
            return false;
        } else if (check && seletiveCount > mParent.getPickerMaxSelectedNumber()) {
            showAlertDialog();
            return false;
        }

        // Each local row's state goes into the phone or mail map by its mimetype; rows of other
        // mimetypes are left alone.
        if (localCursor != null && !localCursor.isClosed()) {

            int mimeTypeIdx = localCursor.getColumnIndex("mimetype");
            int idIdx = localCursor.getColumnIndex("_id");
            localPosition = localCursor.getPosition();
            if (localCursor.moveToFirst()) {
                int size = localCursor.getCount();
                for (int index = 0; index < size; index++) {
                    if (localCursor.moveToPosition(index)) {
                        String mimeType = localCursor.getString(mimeTypeIdx);
                        int dataId = localCursor.getInt(idIdx);
                        if (mimeType.equals("vnd.android.cursor.item/phone_v2")) {
                            mFirstAdapter.putPhoneContactCheck(dataId, check);
                        } else if (mimeType.equals("vnd.android.cursor.item/email_v2")) {
                            mFirstAdapter.putMailContactCheck(dataId, check);
                        }
                    }
                }
            }

        }

        if (companyCursor != null && !companyCursor.isClosed()) {
            companyPosition = companyCursor.getPosition();
            if (companyCursor.moveToFirst()) {
                int size = companyCursor.getCount();
                int idIdx = companyCursor.getColumnIndex("_id");

                for (int index = 0; index < size; index++) {
                    if (companyCursor.moveToPosition(index)) {
                        int cId = companyCursor.getInt(idIdx);
                        // Every company row gets the requested state, including rows that were
                        // already in that state.
                        mSecondAdapter.putComanyDirectoryContactCheck(cId, check);
                    }
                }
            }
        }

        // Update the check status for extra frequent contact
        if (mIsSupportFrequencyContactImport && mExtraFrequencyAdapter != null
                && mExtraFrequencyAdapter.hasData()) {
            // Every Bundle up to the smaller of the row count and the Bundle count gets selected
            // set to check.
            Cursor extraCursor = mExtraFrequencyAdapter.getCursor();
            if (extraCursor != null) {
                int extraCounts = extraCursor.getCount();

                int originalPos = extraCursor.getPosition();

                int length = mExtraFrequencyAdapter.getAlltData().length;
                for (int i = 0; i < extraCounts && i < length; i++) {
                    Bundle b = mExtraFrequencyAdapter.getData(i);
                    if (b != null) {
                        b.putBoolean("selected", check);
                    }

                }

                extraCursor.moveToPosition(originalPos);
            }
        }

        // Restores the local and company cursor positions saved before the write passes.
        if (localCursor != null && !localCursor.isClosed()) {
            localCursor.moveToPosition(localPosition);
        }

        if (companyCursor != null && !companyCursor.isClosed()) {
            companyCursor.moveToPosition(companyPosition);
        }

        // Redraws the visible rows so their checkboxes show the new map values.
        listView.invalidateViews();

        return true;

    }

    protected void triggerInitExtraFrequentContactData() {
        // Runs only when extras exist and the lookup has not been queued yet.
        if (mExtraFrequencyAdapter.hasData() && !mIsUpdateExtraFrequentContactData) {
            RunThreadToInitExtraFrequentContactData idler = new RunThreadToInitExtraFrequentContactData(
                    this, mExtraFrequencyAdapter.getAlltData());
            // Added to the calling thread's message queue; it runs the next time that queue goes
            // idle.
            Looper.myQueue().addIdleHandler(idler);
            mIsUpdateExtraFrequentContactData = true;
        }
    }

    /**
     * Background thread that looks up the frequent contacts in the provider. It holds the fragment
     * weakly, so a fragment that has been collected is not kept alive.
     */
    private static class RuninitExtraFrequentContactData extends Thread {
        WeakReference<ContactPhoneEmailDataPickerFragment> pickerRef;

        Bundle[] extraFrequentContactData;

        public RuninitExtraFrequentContactData(
                WeakReference<ContactPhoneEmailDataPickerFragment> pickerRef,
                Bundle[] extraFrequentContactData) {
            this.pickerRef = pickerRef;
            this.extraFrequentContactData = extraFrequentContactData;
        }

        @Override
        public void run() {
            // If the fragment was collected or is no longer added, the lookup is skipped.
            ContactPhoneEmailDataPickerFragment picker = pickerRef.get();
            if (picker != null && picker.isAdded()) {
                ContentResolver resolver = picker.getActivity().getApplication()
                        .getContentResolver();
                // Queries the provider on this thread and writes the results straight into the
                // shared Bundles.
                boolean result = initExtraFrequentContactData(resolver, extraFrequentContactData);

                Handler handler = picker.mHandler;
                if (result && handler != null) {
                    // Posts 20491 so the extras cursor is rebuilt on the handler's thread; any
                    // earlier copy is removed first.
                    handler.removeMessages(20491);
                    handler.sendEmptyMessage(20491);
                }

            }
        }

    }

    /**
     * One-shot idle handler that starts the lookup thread, if the fragment is still alive and
     * added, once the queue goes idle.
     */
    public static class RunThreadToInitExtraFrequentContactData implements MessageQueue.IdleHandler {
        WeakReference<ContactPhoneEmailDataPickerFragment> pickerRef;

        Bundle[] extraFrequentContactData;

        public RunThreadToInitExtraFrequentContactData(ContactPhoneEmailDataPickerFragment picker,
                Bundle[] extraFrequentContactData) {
            this.pickerRef = new WeakReference<ContactPhoneEmailDataPickerFragment>(picker);
            this.extraFrequentContactData = extraFrequentContactData;
        }

        @Override
        public boolean queueIdle() {
            ContactPhoneEmailDataPickerFragment picker = pickerRef.get();
            if (picker != null && picker.isAdded()) {
                Thread thread = new RuninitExtraFrequentContactData(pickerRef,
                        extraFrequentContactData);
                thread.start();
            }

            // Returning false removes this idle handler after its single run.
            return false;
        }
    }

    /**
     * Fills each frequent-contact Bundle from the first matching data row in
     * ContactsContract.Data, matching on data1 and mimetype. The StringBuilder is reused and reset
     * for each Bundle. Bundles with no match get _id -1.
     */
    protected static boolean initExtraFrequentContactData(ContentResolver resolver,
            Bundle[] extraFrequentContactData) {
        StringBuilder sb = new StringBuilder(30);

        String[] projection = new String[] {
                "_id", "display_name",
                "photo_id", "account_type", "data_set",
                "data2"
        };

        for (Bundle b : extraFrequentContactData) {
            String data1 = b.getString("data1");
            String mimeType = b.getString("mimetype");
            sb.setLength(0);
            String selection = null;
            String[] selectionArgs = null;
            if (null != mimeType) {
                // Phone numbers are compared with the provider's PHONE_NUMBERS_EQUAL function
                // rather than plain string equality. The number goes in as an SQL-escaped literal,
                // and only the mimetype is a bind argument.
                if (TextUtils.equals("vnd.android.cursor.item/phone_v2", mimeType)) {
                    selectionArgs = new String[1];
                    sb.append("PHONE_NUMBERS_EQUAL(");
                    sb.append("data1");
                    sb.append(", ");
                    sb.append(
                            DatabaseUtils.sqlEscapeString(
                                    data1 == null ? "" : data1));
                    sb.append(" )");
                    sb.append(" AND ");
                    sb.append("mimetype");
                    sb.append("= ? ");
                    selectionArgs[0] = mimeType;
                } else {
                    // Other mimetypes must match data1 exactly; both data1 and the mimetype are
                    // bound as arguments.
                    selectionArgs = new String[2];
                    sb.append("data1");
                    sb.append("= ? ");
                    sb.append(" AND ");
                    sb.append("mimetype");
                    sb.append("= ? ");
                    selectionArgs[0] = data1;
                    selectionArgs[1] = mimeType;
                }

                selection = sb.toString();
                // A Bundle with null or blank data1 is left unchanged and no query runs; a null
                // mimetype was already skipped above.
                if (data1 != null && !TextUtils.isEmpty(data1.toString().trim())) {
                    Cursor cursor = resolver.query(
                            ContactsContract.Data.CONTENT_URI, projection,
                            selection, selectionArgs, null);

                    if (cursor != null) {
                        try {
                            // Only the first matching row is used.
                            if (cursor.moveToFirst()) {
                                long extraId = cursor.getLong(0);
                                String extraPeopleName = cursor
                                        .getString(1);
                                long extraPhotoId = cursor.getLong(2);
                                String extraAccountType = cursor
                                        .getString(3);
                                String extraDataSet = cursor.getString(4);
                                boolean hasType = !cursor.isNull(5);
                                int type = cursor.getInt(5);
                                // Update the bundle with the matched contact data
                                if (extraId > 0) {

                                    // Row values overwrite the Bundle; a null or empty value keeps
                                    // the Bundle's own. data2 is the exception: it is removed when
                                    // the row's column is null. A row with _id 0 or less leaves
                                    // the Bundle unchanged.
                                    b.putLong("_id", extraId);
                                    if (extraPeopleName != null) {
                                        b.putString("display_name",
                                                extraPeopleName);
                                    }
                                    if (extraPhotoId > 0) {
                                        b.putLong("photo_id",
                                                extraPhotoId);
                                    }
                                    if (!TextUtils.isEmpty(extraAccountType)) {
                                        b.putString("account_type",
                                                extraAccountType);
                                    }
                                    if (!TextUtils.isEmpty(extraDataSet)) {
                                        b.putString("data_set",
                                                extraDataSet);
                                    }
                                    if (hasType) {
                                        b.putInt("data2",
                                                type);
                                    } else {
                                        b.remove("data2");
                                    }

                                }
                            } else {
                                // if cannot find match contact, the attribute of
                                // _id will be -1
                                b.putLong("_id", -1);
                                // A photo_id of 0 replaces any photo id the Bundle already had.
                                b.putLong("photo_id", 0);
                            }
                        } finally {
                            // The cursor is closed even if reading it throws.
                            cursor.close();
                        }
                    }
                }
            }
        }

        // Returns true whenever it does not throw, so the lookup thread posts the refresh whenever
        // a handler exists.
        return true;
    }

    @Override
    public int getEmptyStringResource(){
        int resId = R.string.list_empty_contact_picker_for_email;
        if (mlist_data_kind == 251658241) {
            resId = R.string.list_empty_contact_picker_for_email;
        } else if (mlist_data_kind == 251658242) {
            resId = R.string.list_empty_contact_picker_for_number;
        } else if (mlist_data_kind == 251658243) {
            resId = R.string.list_empty_contact_picker_for_message;
        }
        return resId;
    }

    @Override
    protected Uri getQueryUri(){
        Uri queryuri = null;

        if (mlist_data_kind == 251658241) {
            queryuri = Uri.parse("content://com.android.contacts/contacts/picker/allmail");
        } else if (mlist_data_kind == 251658243 && showEmail) {
            queryuri = Uri.parse("content://com.android.contacts/contacts/picker/allmessage");
        } else if (mlist_data_kind == 251658242 && showEmail) {
            queryuri = Uri.parse("content://com.android.contacts/contacts/picker/allmessage");
        } else if (mlist_data_kind == 251658242 && !showEmail) {
            queryuri = Uri.parse("content://com.android.contacts/contacts/picker/allphone");
        } else if (mlist_data_kind == 251658243 && !showEmail) {
            queryuri = Uri.parse("content://com.android.contacts/contacts/picker/allphone");
        }

        if (null != queryuri) {
            queryuri = queryuri.buildUpon()
                    .appendQueryParameter("supportGroup", "1")
                    .build();
        }

        return queryuri;


    }

    @Override
    public void processContentChanged(){
        // Marks the list dirty; the flag is cleared only when the refresh below runs.
        mIsPeopleDirty = true;

        Cursor getCursor = mFirstAdapter.getCursor();
        if (mIsForegroundActivity
                && getCursor != null && !getCursor.isClosed()) {
            String filterText = getFilterText();
            HtcListView listView = getListView();
            if (listView != null) {
                // Setting the filter text re-runs the list's filter with the current text (or ""
                // when it is null), which reloads the rows.
                listView.setFilterText(filterText == null ? "" : filterText);
                mIsPeopleDirty = false;
            }
        }
    }

    @Override
    protected void changeCursorProcess(Cursor cursor){
        if (mFilterMode) {
            String currentKey = null;
            if (mInputEditor != null) {
                Editable s = mInputEditor.getText();
                if (s != null) {
                    currentKey = s.toString();
                }
            }
            if (mCurrentFilterKey != null && currentKey != null
                    && !mCurrentFilterKey.equals(currentKey)
                    && cursor != null) {
                // The result belongs to an outdated filter key
                closeCursorInBackground(cursor);
                return;
            }
        }
        mFirstAdapter.changeCursor(cursor);
        ensureFastScrollEnabled(cursor);
    }

    @Override
    protected void doOnQueryComplete(int token, Object cookie, Cursor cursor){
        if (DEBUG) {
            Log.v(TAG, "doOnQueryComplete: " + token);
        }

        if (mListAdapter == null) {
            return;
        }
        if (!mContentReady) {
            restoreList();
            mContentReady = true;
        }
        if (cursor != null) {
            setContactsItemListAdapterCursor(cursor);
            ensureFastScrollEnabled(cursor);
        }

        triggerInitExtraFrequentContactData();
    }

    @Override
    protected void doAfterTextChanged(String filterString){
        if (mIsSupportFrequencyContactImport) {
            mExtraFrequencyAdapter.changeCursor(filterString);
        }
        mSecondAdapter.resetSearch();
    }

    @Override
    protected void doOnScrollStateChanged(AbsListView view, int scrollState){
        if (mFirstAdapter.getPhotoLoader() != null) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                // Stop image loading
                mFirstAdapter.getPhotoLoader().pause();
            } else {
                // Resume image loading
                mFirstAdapter.getPhotoLoader().resume();
            }
        }
    }

    @Override
    public void onCancelButtonClick(View v){
        mSecondAdapter.clearNameList();
        mSecondAdapter.clearMailAddressList();
    }

    @Override
    protected String getCurrentFragmentTag() {
        return "CONTACT_PICKER";
    }

    @Override
    public ArrayList<AddressEntryDataItem> collectDataToEntryList() {
        ArrayList<AddressEntryDataItem> list = new ArrayList<AddressEntryDataItem>();

        if (mExtraFrequencyAdapter.hasData()) {
            Bundle[] bundles = mExtraFrequencyAdapter.getAlltData();
            for (Bundle b : bundles) {
                boolean selected = b.getBoolean("selected", false);
                if (selected) {
                    String name = b.getString("display_name");
                    String address = b.getString("data1");
                    String mimeType = b.getString("mimetype");
                    // Only the email mimetype gives type 1; any other mimetype gives 0.
                    int type = 0; // if mimetype = null -> phone type
                    if (mimeType != null
                            && mimeType.equals("vnd.android.cursor.item/email_v2")) {
                        type = 1;
                    }
                    long extraId = b.getLong(ExtraFrequentContactID);
                    // extraId fills both id slots as an int. iniAdapter's ids stay below
                    // 20,000,000, so the cast keeps the value that updateCollectedData matches on.
                    AddressEntryDataItem data = new AddressEntryDataItem(
                            name, address, type, (int) extraId, (int) extraId,
                            false,
                            false);
                    data.isImportFrequency = true;
                    list.add(data);
                }

            }
        }

        int chkCount = 0;
        int i = 0;
        ArrayList<Integer> methodIdList = new ArrayList<Integer>();
        ArrayList<Integer> phoneIdList = new ArrayList<Integer>();

        for (i = 0; i < mFirstAdapter.getMailContactSize(); i++) {
            if (mFirstAdapter.getMailContactValueAt(i)) {
                methodIdList.add(mFirstAdapter.getMailContactKeyAt(i));
                chkCount++;
            }
        }

        for (i = 0; i < mFirstAdapter.getPhoneContactSize(); i++) {
            if (mFirstAdapter.getPhoneContactValueAt(i)) {
                int id = mFirstAdapter.getPhoneContactKeyAt(i);
                phoneIdList.add(id);
                chkCount++;
            }
        }

        Intent intent = getIntent();
        ArrayList<String> tempNameList = new ArrayList<String>();
        ArrayList<String> tempDataList = new ArrayList<String>();
        String name;
        String address;
        if (mIsEnableCompanyDirectorySupport) {
            // The company picks come back through the two temporary lists in parallel; the loop
            // below stops at the first null address.
            mSecondAdapter.saveCpToArray(tempNameList, tempDataList);

            if (mSecondAdapter.getNameListSize() > 0) {
                chkCount += mSecondAdapter.getNameListSize();
            }
        }
        for (i = 0; i < tempNameList.size(); i++) {
            name = tempNameList.get(i);
            address = tempDataList.get(i);
            if (address == null)
                break;
            AddressEntryDataItem data = new AddressEntryDataItem(
                    name, address, -1, 0, 0, false, true);
            list.add(data);
        }

        // Saved names pair with addresses by index; a name past the end of the address list gets
        // "". For example, 3 names and 2 addresses give the third entry an empty address.
        int n_size = mSecondAdapter.getNameListSize();
        int ad_size = mSecondAdapter.getMailAddressListSize();
        if (n_size > 0) {
            for (i = 0; i < n_size; i++) {
                name = mSecondAdapter.getNameFromListAt(i);
                address = "";
                if (i < ad_size) {
                    address = mSecondAdapter.getMailAddressFromListAt(i);
                }
                AddressEntryDataItem data = new AddressEntryDataItem(
                        name, address, -1, 0, 0, false, true);
                list.add(data);
            }
        }
        if (DEBUG)
            Log.d(TAG, "setResult>>>" + chkCount + "," + mSecondAdapter.getNameListSize());
        // The names are put on the intent returned by getIntent() under "cd_pickname".
        intent.putStringArrayListExtra("cd_pickname",
                mSecondAdapter.getNameList());

        Log.v(TAG, "collectDataToEntryList type: " + mlist_data_kind);

        // Local picks carry only type and ids: name and address are null, the row id equals the
        // key id, and the SIM flag is false.
        for (i = 0; i < phoneIdList.size(); i++) {
            int keyId = phoneIdList.get(i);
            boolean issim = false;
            int rowid = keyId; // keyId is _id
            AddressEntryDataItem data = new AddressEntryDataItem(
                    null, null, 0, rowid, keyId,
                    issim,
                    false);
            list.add(data);
        }
        for (i = 0; i < methodIdList.size(); i++) {
            int keyId = methodIdList.get(i);
            boolean issim = false;
            int rowid = keyId; // keyId is _id
            AddressEntryDataItem data = new AddressEntryDataItem(
                    null, null, 1, rowid,
                    keyId,
                    issim,
                    false);
            list.add(data);
        }

        return list;
    }

    @Override
    protected void onShowEmailOptionItemClick(MenuItem item){
        // Flips the email toggle, updates the menu title to match and remaps the data kind through
        // ensureActuallyDataKind.
        showEmail = !showEmail;

        int menuShowEmailStringId = showEmail ? R.string.menu_phone_mail_picker_hide_email
                : R.string.menu_phone_mail_picker_show_email;
        item.setTitle(menuShowEmailStringId);
        mlist_data_kind = ensureActuallyDataKind(mlist_data_kind);

        HtcListView listview = getListView();
        if (listview != null && mInputEditor != null) {
            // Reapplying the current text re-runs the filter, which queries the URI for the new
            // data kind.
            listview.setFilterText(
                    mInputEditor.getText().toString());
        }
    }

    @Override
    public int getShiftForSectionPosition() {
        // With extras enabled, the shift is the extras count plus one, so 3 extra rows give 4;
        // without extras it is 0.
        return mIsSupportFrequencyContactImport ? mExtraFrequencyAdapter.getCount() + 1 : 0;
    }

    @Override
    protected void iniAdapter() {
        Intent intent = getIntent();
        Parcelable[] datas = intent.getParcelableArrayExtra(ExtraFrequentContactDataKey);
        Bundle[] extraContacts = null;

        if (datas != null && datas.length > 0) {
            extraContacts = new Bundle[datas.length];
            Random r = new Random(System.currentTimeMillis());
            int MAX = 10000000;
            for (int i = 0; i < datas.length; i++) {
                extraContacts[i] = (Bundle) datas[i];
                // r.nextInt() % MAX lies between -(MAX-1) and MAX-1, so adding MAX gives an id
                // from 1 to 19,999,999.
                int extraId = (r.nextInt() % MAX) + MAX;
                extraContacts[i].putLong(ExtraFrequentContactID, extraId);
            }
        } else {
            mIsSupportFrequencyContactImport = false;
        }
        mListAdapter = new FilterableGroupListAdapter();

        mFirstAdapter = obtainAdapter(null);
        mSecondAdapter = new PickerCompanyDirectoryDataSearchAdapter(
                getActivity(), -1, PEOPLE_PHONES_MAILS_GROUP_PROJECTION,
                mIsEnableCompanyDirectorySupport, mlist_data_kind);

        // The local and company selection maps start empty for each new adapter set.
        mFirstAdapter.clearMailContacts();
        mFirstAdapter.clearPhoneContacts();

        mSecondAdapter.clearComanyDirectoryContacts();
        mSecondAdapter.clearCompanyDirectoryDataMapList();

        mExtraFrequencyAdapter = new ExtraFrequencyAdapter(this, getActivity(),
                extraContacts, mFilterInitial);

        // setup all adapters
        if (mIsSupportFrequencyContactImport) {
            // Extras, when enabled, are added first and become section 0; local rows follow, then
            // company rows.
            mListAdapter.add(mExtraFrequencyAdapter);
        }
        mListAdapter.add(mFirstAdapter);
        mListAdapter.add(mSecondAdapter);
        if (mIsSupportFrequencyContactImport) {
            // With extras at index 0, index 1 marks the local adapter as the main section, which
            // getShiftForSectionPosition offsets.
            mListAdapter.setMainAdapterIndex(1);/* For shift section position */
        }
        setListAdapter(mListAdapter);
    }

    @Override
    protected void prepareSelectionAllMenu(Menu menu){
        MenuItem select = menu.findItem(2);
        MenuItem unselect = menu.findItem(3);

        if (select != null || unselect != null) {
            int all = getAllCount();
            int checked = getAllCheckCount();
            if (select != null) {
                select.setEnabled(all != checked);
            }
            if (unselect != null) {
                unselect.setEnabled(checked != 0);
            }
        }
    }

    /**
     * Fixed error codes and their messages; the handler shows the ERROR_500_SERVER_ERROR text for
     * code 20481.
     */
    private static final class ErrorHandler {
        private static int nCountOfErrorHandler = 0;

        /**
         * Static initializers run top to bottom, so the codes are 1 to 7 in declaration order.
         */
        public static final int ERROR_SYSTEM_FATAL_ERROR = ++nCountOfErrorHandler;

        public static final int ERROR_SYSTEM_SERVICE_ERROR = ++nCountOfErrorHandler;

        public static final int ERROR_PHONE_STATUS_EXCHANGE_NOT_SETUP_YET = ++nCountOfErrorHandler;

        public static final int ERROR_PHONE_STATUS_AIRPLANEMODE = ++nCountOfErrorHandler;

        public static final int ERROR_PHONE_STATUS_ROAMING = ++nCountOfErrorHandler;

        public static final int ERROR_USER_INPUT_EMPTY = ++nCountOfErrorHandler;

        public static final int ERROR_500_SERVER_ERROR = ++nCountOfErrorHandler;

        /**
         * Returns a fixed English message for each known code and "None define!" for any other
         * value.
         */
        public static String getDetailErrorMsg(int errorCode) {
            String detailErrorMsg = "";
            if (errorCode == ERROR_SYSTEM_FATAL_ERROR) {
                detailErrorMsg = "System error";
            } else if (errorCode == ERROR_SYSTEM_SERVICE_ERROR) {
                detailErrorMsg = "Can't get system service";
            } else if (errorCode == ERROR_PHONE_STATUS_EXCHANGE_NOT_SETUP_YET) {
                detailErrorMsg = "You need setup exchange server first";
            } else if (errorCode == ERROR_PHONE_STATUS_AIRPLANEMODE) {
                detailErrorMsg = "Phone status: Airplane mode";
            } else if (errorCode == ERROR_PHONE_STATUS_ROAMING) {
                detailErrorMsg = "Phone status: Roaming";
            } else if (errorCode == ERROR_USER_INPUT_EMPTY) {
                detailErrorMsg = "Empty input";
            } else if (errorCode == ERROR_500_SERVER_ERROR) {
                detailErrorMsg = "The search could not be completed. Please try again later.";
            } else {
                detailErrorMsg = "None define!";
            }
            return detailErrorMsg;
        }
    }

    /**
     * Joins two selection clauses with " AND " when the first is non-blank; otherwise returns the
     * second unchanged. For example, (null, "a<>b") gives "a<>b", and ("x=1", "y=2") gives "x=1
     * AND y=2".
     */
    public static String appendAndSelectionSting(String originalStatement, String nextStatement) {
        if (originalStatement != null && !TextUtils.isEmpty(originalStatement)
                && !TextUtils.isEmpty(originalStatement.trim())) {
            StringBuilder sb = new StringBuilder(originalStatement);
            sb.append(" AND ");
            sb.append(nextStatement);
            nextStatement = sb.toString();
        }

        return nextStatement;
    }

}
