package com.htc.contacts.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Filterable;
import android.widget.ListAdapter;
import com.htc.contacts.fragment.base.ContactsListFragment;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.DirectoryUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.widget.CompanyDirectorySearchAdapter;
import com.htc.contacts.widget.title.GenericActionBar;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListView;
import java.util.ArrayList;
import java.util.HashSet;

public class ContactListSearchFragment extends ContactsListFragment {
    protected boolean mIsRequestMultipleSelection ;
    protected ContactsItemListAdapter mFirstAdapter;

    protected String mFilterString;

    @Override
    protected void onFilterComplete(Cursor cursor) {
        if (isAdded()) {
            super.onFilterComplete(cursor);
            // Cursor handling is passed to the handler as message 20481 so UI work runs on the
            // handler's thread, and only while the fragment is attached.
            Message msg = mHandler.obtainMessage(20481, cursor);
            mHandler.sendMessage(msg);
        }
    }

    protected void onFilterCompleteUIActionAfterChangeCursor() {
        // Any pending 20482 is removed and then posted again with a 100 ms delay, so a burst of
        // cursor changes produces a single UI action after the last one.
        mHandler.removeMessages(20482);
        if (isAdded()) {
            mHandler.sendEmptyMessageDelayed(20482, 100);
        }
    }

    protected void onFilterCompleteUIAction(Cursor cursor) {
        if (DEBUG) Log.i("ContactListSearchFragment", "onFilterCompleteUIAction");
    }

    private int getExtraKeyCode(int defaultVal) {
        Bundle extraBundle = getIntent().getBundleExtra("keyCodeBundle");
        return (extraBundle != null) ? extraBundle.getInt("keyCode") : defaultVal;
    }

    private String getKeyCodeToCharString(int keyCode) {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        String str = String.valueOf((char)event.getUnicodeChar());
        // A key with no printable character gives getUnicodeChar() 0, which becomes a non-graphic
        // char, so callers get null rather than a control character.
        return (!TextUtils.isEmpty(str) && TextUtils.isGraphic(str)) ? str : null;
    }

    protected ArrayList<Integer> transferLongListToIntegerList(ArrayList<Long> doubleCheckList) {
        ArrayList<Integer> returnList = new ArrayList<Integer>();
        for (long longValue: doubleCheckList) {
            // The cast keeps only the low 32 bits, so ids above Integer.MAX_VALUE wrap; for
            // example 4294967297L becomes 1.
            returnList.add((int) longValue);
        }
        return returnList;
    }

    public static class Cookie {
        public long startQueryTime;
    }

    @Override
    protected void onQueryAndAdapterFinish(Cursor cursor) {
        super.onQueryAndAdapterFinish(cursor);
        // This must run before mIsFreshing is cleared, because stale selection entries are only
        // pruned while mIsFreshing is still true.
        handleSelectionCacheUpdate();

        mIsFreshing = false;

        // Check-all runs after the cache update so it applies to the rows of the new result.
        if(mDefaultCheckAll) {
            setAllItemChecked(true, true);
            updateSaveButtonState();
        }
    }

    protected void handleSelectionCacheUpdate()
    {
        // Selection caching only applies when the 0x400000 mode bit is set or multiple selection
        // was requested by the intent.
        if((((mMode & 0x400000) > 0) || mIsRequestMultipleSelection) && mAdapter != null && isAdded()) {
            HashSet<Long> tempSet = new HashSet<Long>();
            int iSize = mAdapter.getCount();
            for (int i=0; i<iSize; i++) {
                // getItemId can throw IllegalStateException once the cursor is no longer usable;
                // collection stops there and the set holds only the ids read so far.
                try{
                    long id = mAdapter.getItemId(i);
                    tempSet.add(id);
                } catch (IllegalStateException e){
                    Log.w("ContactListSearchFragment", "", e);
                    break;
                }
            }

            if(mIsFreshing) {
                // Drop the cached selection state of items that are no longer in the result.
                HashSet<Long> diffsSet = new HashSet<Long>();
                // mFinalQueryList still holds the ids of the previous result, so anything missing
                // from the new result is collected here.
                for(Long id : mFinalQueryList) {
                    if(!tempSet.contains(id)) {
                        diffsSet.add(id);
                    }
                }
                if(diffsSet.size() > 0) {
                    for(Long id : diffsSet) {
                        mCacheBooleanArray.remove(id);
                        // The SIM maps are pruned only in mode -1989148597 or when SIM info is
                        // being obtained; otherwise only the checked-state cache is touched.
                        if (-1989148597 != mMode && !mIsObtainSIMInfo) {
                            continue;
                        }
                        mIsSimMap.remove(id);
                        if(mIsObtainIsSDN)
                            mIsSimSDNMap.remove(id);
                        if(mIsObtainIsFDN)
                            mIsSimFDNMap.remove(id);
                    }
                    // The save button is recomputed only when at least one cached selection was
                    // actually dropped.
                    updateSaveButtonState();
                }
            }
            // The list is replaced on every call, even when not refreshing, so the next refresh
            // compares against the current result. Its order follows the HashSet and is not the
            // adapter order.
            mFinalQueryList.clear();
            mFinalQueryList.addAll(tempSet);
        }
    }

    protected boolean mIsFreshing;
    protected LongSparseArray<Boolean> mCacheBooleanArray;
    protected LongSparseArray<Boolean> mIsSimMap;
    protected LongSparseArray<Boolean> mIsSimSDNMap;
    protected LongSparseArray<Boolean> mIsSimFDNMap;
    protected ArrayList<Long> mFinalQueryList;

    @Override
    protected String[] getProjectionForQuery() {
        // These three modes keep the base projection even though they are negative.
        if (mMode == -1996488661
                || mMode == -1728053204
                || mMode == -1593835455) {
            return super.getProjectionForQuery();
        } else {
            // The test is true exactly when mMode is negative, meaning its sign bit is set.
            if ((mMode & 0x80000000) == Integer.MIN_VALUE) {
                return CONTACTS_SUMMARY_PICKER_PROJECTION;
            }
        }
        return super.getProjectionForQuery();
    }

    @Override
    protected Intent getInsertContactIntent() {
        Intent intent = super.getInsertContactIntent();
        // This flag travels with the insert intent so the editor can hide SIM as a target account.
        if (mIsExcludeSIM) {
            intent.putExtra("EXTRA_EXCLUDE_SIM", true);
        }
        return intent;
    }

    protected RuntimeException throwWarningException(String msg) {
        return new RuntimeException(msg);
    }

    protected static final boolean isSIMSDNContact(String accountTypeString) {
        return accountTypeString != null && "SIM_SDN".equals(accountTypeString);
    }

    protected static final boolean isSIMFDNContact(String accountTypeString) {
        return accountTypeString != null && "SIM_FDN".equals(accountTypeString);
    }

    @Override
    protected boolean isEnableSectionIndexer(int mode) {
        // Two modes never show the section indexer, one group defers to the provider setting, and
        // another group always shows it. Any other mode falls through to the base class.
        switch (mode) {
            case -1999634331:
            case -1450180523:
                return false;
            case -1996488664:
            case -1996488661:
            case -1862270931:
            case -1728053206:
            case -1728053204:
            case -1593835455:
            case -1056964558:
            case -1056964553:
            case -520093645:
            case 8:
            case 134217748:
            case 134217758:
            case 167772195:
                return FeatureUtil.calculateSectionIndexerbyProvider();
            case -1991245744:
            case -1991245731:
            case -1991245729:
            case -1989148597:
            case -1987051437:
            case -1987051430:
            case -1987051422:
            case -1982857112:
                return true;
        }
        return super.isEnableSectionIndexer(mode);
    }

    protected Uri getDoFilterUri(String filterText) {
        Uri contactsUri = getUriToQuery();
        if (!TextUtils.isEmpty(filterText)) {
            // The filter text is appended as an encoded path segment. A null or empty filter
            // returns the unfiltered query URI.
            contactsUri = contactsUri.buildUpon().appendPath(filterText).build();
        }
        return contactsUri;
    }

    protected boolean mIsObtainSIMInfo;
    protected boolean mIsObtainIsSDN;
    protected boolean mIsObtainIsFDN;
    protected boolean mIsSimpleSearchContact;
    private void retreateSIMShowHide() {
        Intent mIntent = getIntent();
        Bundle bundle = mIntent.getExtras();
        if (bundle != null) {
            if (!bundle.containsKey("filter_account_mode")) {
            }
        }
    }

    protected boolean shouldEnableContextMenu() {
        return mIsSimpleSearchContact;
    }

    protected GenericActionBar titleBar;

    private int mCurrentOrientation;
    private boolean mDefaultCheckAll;
    protected boolean mIsExcludeSIM;
    protected ArrayList<Cursor> mCheckingList  = new ArrayList<Cursor>();
    private Handler mHandler;

    protected boolean shouldEnableCompanyDirectorySearch() {
        return mIsSimpleSearchContact;
    }

    protected void startViewColleageActivity(Cursor cursor, DirectoryUtils.AccountDirectory account) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.htc.contacts", "com.htc.contacts.HtcViewCompanyContactActivity");
        intent.setData(DirectoryUtils.ContactDirectoryQuery.getContactUri(cursor, account));
        startActivity(intent);
    }

    @Override
    public void closeCursorInBackground(Cursor cursor) {
        if(mIsSimpleSearchContact && DEBUG) {
            // Cursors are tracked in mCheckingList only in debug simple-search mode, so removal is
            // limited to that case.
            mCheckingList.remove(cursor);
        }
        super.closeCursorInBackground(cursor);
    }

    protected void ensureRequestMultiSelection() {
        mIsRequestMultipleSelection = getIntent().getBooleanExtra("EXTRA_PICKER_REQUST_MUTIPLE_SELECTION", false);
    }

    protected boolean checkSelectAllOverCounts() {
        // A negative limit or Integer.MAX_VALUE means there is no limit, so select-all is never
        // over the count.
        if (getPickerMaxSelectedNumber() < 0 || getPickerMaxSelectedNumber() == Integer.MAX_VALUE) {
            return false;
        }
        int localSize = 0;
        int companySize = 0;
        if (mFirstAdapter != null) {
            Cursor personalCursor = mFirstAdapter.getCursor();
            if (personalCursor != null && !personalCursor.isClosed()) {
                localSize = personalCursor.getCount();
            }
        }
        if (mSecondAdapter != null) {
            Cursor companyCursor = mSecondAdapter.getCursor();
            if (companyCursor != null && !companyCursor.isClosed()) {
                companySize = companyCursor.getCount();
            }
        }

        // Only strictly more than the limit counts as over. With a limit of 10, 6 local rows plus
        // 4 company rows gives false.
        if ((localSize + companySize) > getPickerMaxSelectedNumber()) {
            return true;
        } else {
            return false;
        }
    }

    protected CompanyDirectorySearchAdapter mSecondAdapter;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Activity activity = getActivity();

        // The options menu is closed only when the orientation actually changes, not on other
        // configuration changes.
        if (mCurrentOrientation != newConfig.orientation && activity != null) {
            mCurrentOrientation = newConfig.orientation;
            activity.closeOptionsMenu();
        }
    }

    @Override
    protected ActionBarExt getActionBarExt() {
        return titleBar;
    }

    protected void getCursorFromWorker(Context context, String query) {
        // An empty query or a missing context issues no query at all.
        if (!TextUtils.isEmpty(query) && context != null) {
            Uri lookupuri = Uri.parse("content://com.android.contacts/contacts/enterprise/simple/list");
            Uri.Builder builder = lookupuri.buildUpon();
            builder.appendPath(query);
            Uri contactsUri = builder.build();
            // The directory parameter selects the directory id 1000000000 for this enterprise
            // lookup. The result arrives through token 1030.
            contactsUri = contactsUri.buildUpon().appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY, Long.toString(1000000000L)).build();
            mQueryHandler.startQuery(1030, null, contactsUri, null, null, null, null);
        }
    }

    protected void onQueryWorkderContactsComplete(Cursor cursor) {

    }

    HtcAlertDialog mDataPickDialog;
    private class SingleChoicePickerDialogHandler {
        int checkedItem= -1;

        public HtcAlertDialog create(Context context, String title, Uri contactUri, String[] mimeTypes, ContentValues contactValues) {
            return createDataDialog(getActivity(), title, contactUri, mimeTypes, contactValues);
        }

        private HtcAlertDialog createDataDialog(Context context, String title, Uri contactUri, String[] mimeTypes, ContentValues contactValues) {
            final ArrayList<CharSequence> peimaryNumberList = new ArrayList<CharSequence>();
            final ArrayList<CharSequence> numberList = new ArrayList<CharSequence>();
            final ArrayList<Integer> phonesIdList = new ArrayList<Integer>();
            StringBuffer selectionBuffer = new StringBuffer();
            int minePe = mimeTypes.length;
            for (int i=0; i<minePe; i++) {
                String mimeType =  mimeTypes[i];
                // Each MIME type is SQL-quoted and the types are joined with OR, so the rows match
                // any of the requested kinds.
                selectionBuffer.append("mimetype").append(" = ").append(DatabaseUtils.sqlEscapeString(mimeType));
                if (i < minePe-1) {
                    selectionBuffer.append("  OR ");
                }
            }
            final String[] phonesProjection = new String[] {
                    Phone._ID,
                    Phone.NUMBER,
                    Phone.TYPE,
                    Phone.DATA3,
                    Phone.IS_SUPER_PRIMARY,
                    Data.MIMETYPE,
            };
            // parseId reads the last path segment, so contactUri must end in a numeric contact id.
            final long contactIdLong = ContentUris.parseId(contactUri);
            Uri dataUri = ContactsContract.Contacts.CONTENT_URI.buildUpon()
                    .appendPath(Long.toString(contactIdLong)).appendPath(ContactsContract.Contacts.Data.CONTENT_DIRECTORY)
                    .build();
            final ContentResolver contentResolver = getActivity().getContentResolver();
            Cursor cursor = contentResolver.query(dataUri, phonesProjection, selectionBuffer.toString(), null, Phone.TYPE + "  ASC");
            if (cursor != null) {
                int counts = cursor.getCount();
                final int ididx = cursor.getColumnIndex(Phone._ID);
                final int typeidx = cursor.getColumnIndex(Phone.TYPE);
                final int dataidx = cursor.getColumnIndex(Phone.NUMBER);
                final int labelidx = cursor.getColumnIndex(Phone.DATA3);
                final int superPrimaryidx = cursor.getColumnIndex(Phone.IS_SUPER_PRIMARY);
                final int mimeTypeIdx = cursor.getColumnIndex(Data.MIMETYPE);

                // With fewer than two rows no dialog is built. A single row is copied into
                // contactValues, and null is returned. With zero rows contactValues is left
                // untouched.
                if (counts < 2) {
                    // single data no need show dialog.
                    try {
                        if (cursor.moveToFirst() && contactValues != null) {
                            String number = cursor.getString(dataidx);
                            long data_id = cursor.getLong(ididx);
                            String mimetype = cursor.getString(mimeTypeIdx);
                            contactValues.put(Phone._ID, data_id);
                            contactValues.put(Phone.NUMBER, number);
                            contactValues.put(Data.MIMETYPE, mimetype);
                        }
                    } finally {
                        cursor.close();
                    }
                    return null;
                }
                try{
                    final int DISPLAY_LIMIT_SIZE = 200;
                    int count=0;
                    // The limit check runs after moveToNext, so at most 200 entries are listed.
                    // Rows with an empty number are skipped and do not count toward the limit.
                    while (cursor.moveToNext() && count < DISPLAY_LIMIT_SIZE) {
                        int id = cursor.getInt(ididx);
                        final String number = cursor.getString(dataidx);
                        int type = cursor.getInt(typeidx);
                        CharSequence labelSequence;
                        int index = -1;
                        final String label = cursor.getString(labelidx);
                        int isprimary = cursor.getInt(superPrimaryidx);
                        String mimetype = cursor.getString(mimeTypeIdx);
                        if (mimetype != null)  {
                            if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetype))  {
                                index = CommonDataKinds.Phone.getTypeLabelResource(type);
                            } else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                index = CommonDataKinds.Email.getTypeLabelResource(type);
                            } else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {
                                index = CommonDataKinds.StructuredPostal.getTypeLabelResource(type);
                            } else {
                                index = CommonDataKinds.Phone.getTypeLabelResource(type);
                            }
                        }
                        // A custom label from DATA3 takes precedence over the built-in type label.
                        // With neither, the label is blank.
                        if (label != null) {
                            labelSequence = label;
                        } else if (index > 0) {
                            labelSequence = getString(index);
                        } else {
                            labelSequence = "";
                        }
                        if (!TextUtils.isEmpty(number)) {
                            phonesIdList.add(id);
                            numberList.add(number);
                            peimaryNumberList.add(labelSequence);
                            if (isprimary > 0) {
                                // checkedItem is the index in the built lists, not the cursor
                                // position, so it matches the dialog items. If several rows are
                                // super-primary, the last one wins.
                                checkedItem = count;
                            }
                            count++;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            final Uri finalcontactUri = contactUri;
            final HtcAlertDialog.Builder dataPickerBuilder = new HtcAlertDialog.Builder(context);
            DialogInterface.OnClickListener selectionlistener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    checkedItem = which;

                }
            };
            DialogInterface.OnClickListener oklistener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    StringBuffer buffer = new StringBuffer();
                    // checkedItem stays -1 when nothing was preselected or picked, and OK then
                    // returns nothing.
                    if (checkedItem >= 0 && checkedItem < phonesIdList.size()) {
                        buffer.append(numberList.get(checkedItem));
                        long phoneId = phonesIdList.get(checkedItem);
                        long contactId = ContentUris.parseId(finalcontactUri);
                        returnGetSinglePhoneNumber(contactId, phoneId,buffer.toString());
                    }
                }
            };
            DialogInterface.OnClickListener cancellistener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which){
                    // Cancel clears the dialog reference and the choice so a later dialog starts
                    // unselected.
                    mDataPickDialog = null;
                    checkedItem = -1;
                }
            };
            dataPickerBuilder.setTitle(title);
            String[] items = new String[numberList.size()];
            int pesize = peimaryNumberList.size();
            for (int i=0; i<items.length; i++) {
                CharSequence cla = "";
                CharSequence num = "";
                // Both lists are filled together, so this guard only protects against the label
                // list being shorter.
                if (i<pesize)
                    cla = peimaryNumberList.get(i);
                num = numberList.get(i);
                if (FeatureUtil.isPhoneNumberAutoFormatting()) {
                    num = ContactsUtils.formatPhoneNumber(context, num.toString(), null);
                }
                if(!TextUtils.isEmpty(cla)) {
                    items[i] = cla+": "+num;
                } else {
                    items[i] = ""+num;
                }
            }
            dataPickerBuilder.setSingleChoiceItems(items, checkedItem, selectionlistener);
            dataPickerBuilder.setPositiveButton(R.string.va_ok, oklistener);
            dataPickerBuilder.setNegativeButton(R.string.va_cancel, cancellistener);
            final HtcAlertDialog alertDialog = dataPickerBuilder.create();
            return alertDialog;
        }
    }

    protected boolean mIsIMESearchEnabled;

    public class FilterTextWatcher implements TextWatcher {
        int beforeLen=0;
        int currentLen=0;

        @Override
        public void afterTextChanged(Editable s) {
            if (DEBUG) Log.v("ContactListSearchFragment", "afterTextChanged " + s);
            if(!isAdded()) {
                return ;
            }
            HtcListView listview = getListView();
            mFilterString = s.toString();
            if(listview != null) {
                ensureSubTitle(s);
                if((listview.getAdapter() == null) || !checkFilterable(listview))
                    return;
                // Going from empty to non-empty shows the clear icon, and going from non-empty to
                // empty hides it. Every edit except empty to empty re-filters the list.
                if (beforeLen == 0 && currentLen > 0) {
                    if (titleBar != null && titleBar.getActionBarSearch() != null) {
                        titleBar.getActionBarSearch().setClearIconVisibility(View.VISIBLE);
                    }
                    goFilter(listview, mFilterString);
                }
                if (beforeLen > 0 && currentLen == 0) {
                    if (titleBar != null && titleBar.getActionBarSearch() != null) {
                        titleBar.getActionBarSearch().setClearIconVisibility(View.GONE);
                    }
                    goFilter(listview, mFilterString);
                }

                if (beforeLen > 0 && currentLen > 0) {
                    goFilter(listview, mFilterString);
                }
                // When IME search is on and the query is blank after trimming, the IME is
                // relaunched and the company search is not reset.
                if(true == mIsIMESearchEnabled) {
                    if (mInputEditor == null) {
                        Log.w("ContactListSearchFragment", "afterTextChanged - mInputEditor is NULL");
                        return;
                    }
                    String searchQuery = s.toString().trim();
                    if(TextUtils.isEmpty(searchQuery)) {
                        mIMEUtils.launchIME(mInputEditor, canRequestFocus());
                        return;
                    }
                }
                if(mSecondAdapter != null)
                    mSecondAdapter.resetSearch();
            }
        }

        public void goFilter(HtcListView listview, String query) {
            listview.setFilterText(query);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                int count, int after) {
            // The lengths are captured before and after each edit so afterTextChanged can detect
            // the empty and non-empty transitions.
            beforeLen = s.length();

        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                int before, int count) {
            currentLen = s.length();

        }

        private boolean checkFilterable(HtcListView lv) {
            if(lv != null) {
                ListAdapter adapter = lv.getAdapter();
                // Filtering is only attempted when the adapter is Filterable and actually provides
                // a Filter.
                if (adapter == null || !(adapter instanceof Filterable) || ((Filterable)adapter).getFilter() == null) {
                    return false;
                }
                return true;
            }
            return false;
        }
    }
 }
