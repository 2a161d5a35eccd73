package com.htc.contacts.fragment;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.htc.contacts.BackgroundWorkerHandler;
import com.htc.contacts.fragment.base.ContactsListFragment;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcCompoundButton;
import com.htc.lib1.phonecontacts.HEPOnly.GroupUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fragment containing a Contact-picker.
 */
public class ContactListSearchFragment extends ContactsListFragment {
    protected boolean mContentReady;
    protected boolean mIsFreshing;
    protected ArrayList<Cursor> mCheckingList = new ArrayList<Cursor>();
    protected boolean mFilterMode;
    private boolean mDefaultCheckAll;

    protected String mFilterString;
    protected LongSparseArray<Boolean> mCacheBooleanArray;
    protected LongSparseArray<Boolean> mIsSimMap;
    protected LongSparseArray<Boolean> mIsSimSDNMap;
    protected LongSparseArray<Boolean> mIsSimFDNMap;
    protected HashMap<Long, String> mNegativeIdToTitle;
    protected boolean mIsSimpleSearchContact;
    protected boolean mIsObtainSIMInfo;
    protected boolean mIsObtainIsSDN;
    protected boolean mIsObtainIsFDN;

    private boolean mRunKeyCodeFilter;
    protected boolean mIsDeleteContacts;
    protected boolean mIsRequestMultipleSelection;

    protected static int mIdxGroupIsReadOnly = -1;

    public static final class PickerActionListeneractionListener implements
            ContactsUtils.ActionDoneListener {
        WeakReference<Fragment> fragmentRef;
        Intent resultIntent;

        public PickerActionListeneractionListener(Fragment fragment,
                Intent intent) {
            fragmentRef = new WeakReference<Fragment>(fragment);
            resultIntent = intent;
        }

        @Override
        public void action1Done() {
            final Fragment fragment = fragmentRef.get();
            // The result is set and the activity finished only if the fragment is still reachable,
            // attached and has an activity; otherwise the callback does nothing.
            if (fragment != null && fragment.isAdded()
                    && fragment.getActivity() != null) {
                fragment.getActivity().setResult(Activity.RESULT_OK,
                        resultIntent);
                fragment.getActivity().finish();
            }
        }

        @Override
        public void action2Done() {
        }
    }

    protected class ToggoleBoxListener implements View.OnClickListener {
        int id = 0;
        int titleIdx = 0;
        boolean isSim = false;
        boolean isSDN = false;
        boolean isFDN = false;
        String ext_account_type = null;
        String title = null;

        public ToggoleBoxListener(final Cursor cursor) {
            // A null or closed cursor leaves id at 0 and every flag false, so a click then toggles
            // the cache entry for id 0.
            if (null != cursor && !cursor.isClosed()) {
                // Contact ids are read as int, so ids above Integer.MAX_VALUE would be truncated
                // here and in bindView.
                id = cursor.getInt(cursor.getColumnIndex(Contacts._ID));
                titleIdx = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
                ext_account_type = cursor.getString(mAdapter
                        .getAccountTypeIndex());
                title = cursor.getString(titleIdx);
                isSim = SIMAccount.isSIMContactAccountType(ext_account_type);

                int accountNameIndex = cursor
                        .getColumnIndex("ext_account_name");
                String accountName = null;
                if (accountNameIndex >= 0) {
                    accountName = cursor.getString(accountNameIndex);
                }
                // SDN and FDN can only be true for SIM accounts; a missing ext_account_name column
                // passes null to the checks.
                isSDN = isSim && isSIMSDNContact(accountName);
                isFDN = isSim && isSIMFDNContact(accountName);
            }
        }

        @Override
        public void onClick(View v) {
            // A contact missing from the cache counts as unchecked here, even though bindView
            // draws missing entries using mDefaultCheckAll.
            boolean checked = mCacheBooleanArray.get(id, false);
            // A positive picker maximum blocks only new checks once the count reaches it;
            // unchecking is always allowed, and zero or below means there is no limit.
            if (getPickerMaxSelectedNumber() > 0 && !checked
                    && countCheckedItem() >= getPickerMaxSelectedNumber()) {
                showCreateDialog(com.htc.R.id.dialog_error_over_max_number_limit, null);
                // The click has already toggled the box visually, so it is forced back to
                // unchecked to match the unchanged cache.
                if(v instanceof HtcCheckBox){
                    ((HtcCheckBox)v).setChecked(false);
                }
            } else {
                mCacheBooleanArray.put(id, !checked);

                // SIM flags are recorded on every toggle, including an uncheck, so these maps keep
                // entries for contacts that are no longer checked.
                if (-1989148597 == mMode
                        || mIsObtainSIMInfo) {
                    mIsSimMap.put(id, isSim);
                    if (mIsObtainIsSDN) {
                        mIsSimSDNMap.put(id, isSDN);
                    }
                    if (mIsObtainIsFDN) {
                        mIsSimFDNMap.put(id, isFDN);
                    }
                }

                // Group rows are remembered by id together with their title so the group name is
                // still available after selection.
                if (-1991245714 == mMode
                        && mAdapter.getAccountTypeIndex() >= 0
                        && titleIdx >= 0
                        && ext_account_type != null
                        && ext_account_type.equals("com.android.contacts.Groups")) {
                    // The int id is widened to long to match the map's key type.
                    mNegativeIdToTitle.put((long) id, title);
                }

                updateSaveButtonState();
            }
        }
    }

    public class ContactsItemPickerAdapter extends ContactsItemListAdapter {

        public ContactsItemPickerAdapter(final Context context,
                final int layout, final Cursor c) {
            super(context, layout, c);
            setPhotoLoaderEnabled(true);
        }

        @Override
        protected HtcListItemBuilder generateHtcListItemBuilder(
                final Context mContext, final Cursor cursor, final ViewGroup parent) {
            
            HtcListItemBuilder item = null;
            // The delete layout takes precedence over the multi-select layout when both apply.
            if (mIsDeleteContacts) {
                item = new HtcListItemBuilder(
                        mContext,
                        204);
            } else if ((mMode & 0x400000) > 0
                    || mIsRequestMultipleSelection) {
                item = new HtcListItemBuilder(
                        mContext,
                        203);
            } else {
                item = super.generateHtcListItemBuilder(mContext, cursor, parent);
            }
            return item;
        }
        
        @Override
        protected void initContactListItemCache(
                ContactListItemCache contactListItemCache, HtcListItemBuilder b) {
            contactListItemCache.mListItemQuickContactBadge = b
                    .getQuickContactBadge();
            contactListItemCache.mListItem2LineText = b.get2LineText();
            contactListItemCache.mListItemCheckBox = b.getCheckBox();
            contactListItemCache.mListItemDeleteButton = b.getDeleteButton();
        }

        @Override
        public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {

            View view = super.newView(context, cursor, parent);
            ContactListItemCache tag = (ContactListItemCache) view.getTag();
            final View checkBox;
            if (mIsDeleteContacts) {
                checkBox = tag.mListItemDeleteButton;
            } else {
                checkBox = tag.mListItemCheckBox;
            }
            boolean isManualSelectionEnabled = ((mMode & 0x400000) > 0
                    || mIsRequestMultipleSelection);

            // The checkbox is made clickable so it receives its own clicks from the
            // ToggoleBoxListener set in bindView.
            if (isManualSelectionEnabled && null != checkBox) {
                    checkBox.setClickable(true);
                    final View delegate = checkBox;
                    final View container = (View)delegate.getParent();
                    final Rect r = new Rect();
                    // The gap is half the minimum item height. For example, a 64px height gives
                    // 32px, so the hit rect grows by 32px on each side.
                    final int gap = (int) (getResources().getDimension(R.dimen.edit_contact_item_min_height) / 2.0f);
                    // Widens the touch area of the control around its bounds; never run
                    Runnable touchDelegateUpdater = new Runnable() {
                        @Override
                        public void run() {
                            delegate.getHitRect(r);
                            r.top -= gap;
                            r.left -= gap;
                            r.bottom += gap;
                            r.right += gap;
                            container.setTouchDelegate(new TouchDelegate(r, delegate));
                        }
                    };
            }

            return view;
        }

        @Override
        public void bindView(final View view, final Context context, final Cursor cursor) {
            super.bindView(view, context, cursor);
            final Object obj = view.getTag();

            if (obj instanceof ContactListItemCache) {
                ContactListItemCache holder = (ContactListItemCache) obj;
                final View checkBox;
                if (mIsDeleteContacts) {
                    checkBox = holder.mListItemDeleteButton;
                } else {
                    checkBox = holder.mListItemCheckBox;
                }
				
                if (checkBox != null) {
                    // Without mode bit 0x400000 and without a multiple-selection request, no
                    // checkbox is shown at all.
                    if ((mMode & 0x400000) <= 0
                            && !mIsRequestMultipleSelection) {
                        if (null != checkBox) {
                            checkBox.setVisibility(View.GONE);
                        }
                    } else {
                        long id = cursor
                                .getInt(cursor
                                        .getColumnIndex(Contacts._ID));
                        checkBox.setVisibility(View.VISIBLE);
                        // Ids absent from the cache show the default-check-all state.
                        boolean check = mCacheBooleanArray.get(id, mDefaultCheckAll);
                        if (checkBox instanceof HtcCompoundButton) {
                            ((HtcCompoundButton)checkBox).setChecked(check);
                        } else if (checkBox instanceof CompoundButton){
                            ((CompoundButton)checkBox).setChecked(check);
                        }
                        // A new listener is created on every bind because the view is recycled for
                        // another row and the listener captures this row's id and flags.
                        checkBox.setOnClickListener(new ToggoleBoxListener(cursor));
                        if (view instanceof HtcListItemBuilder) {
                            ((HtcListItemBuilder)view).setClickedPopInfo(true);
                        }
                    }
                }
                
                // The row position is stored so the holder always matches the cursor row it was
                // last bound to.
                holder.position = cursor.getPosition();
            }
        }

        @Override
        protected void bindSource(View view, Context context, Cursor cursor,
                ContactListItemCache cache, String accountType) {

            super.bindSource(view, context, cursor, cache, accountType);
            if (-1450180523 == mMode
                    || -1987051422 == mMode) {
                String dataType = null;
                AccountTypeManager sources = AccountTypeManager
                        .getInstance(mAppContext);
                CharSequence accountName = sources.getAccountLabel(
                        mAppContext, accountType, dataType);
                if (null != cache.mListItem2LineText && accountName != null) {
                    cache.mListItem2LineText
                            .setSecondaryTextVisibility(View.VISIBLE);
                    cache.mListItem2LineText.setSecondaryText(accountName);
                }
            }

        }

        @Override
        protected void bindStatus(View view, Context context, Cursor cursor,
                ContactListItemCache cache, String accountType) {
            boolean supportStrongQuery = mIsSimpleSearchContact;

            // Without strong query support the secondary line is hidden and no snippet is read.
            if (!supportStrongQuery) {
                if (cache != null) {
                    cache.mListItem2LineText
                            .setSecondaryTextVisibility(View.GONE);
                }
            } else {
                int idx = mData1_Idx;
                if (mMimetypeIdx >= 0) {
                    String mimeTypeString = cursor.getString(mMimetypeIdx);
                    if (!TextUtils.isEmpty(mimeTypeString)) {
                        if (StructuredName.CONTENT_ITEM_TYPE
                                .equals(mimeTypeString)) {
                            idx = mData1_Idx;
                        } else if (Phone.CONTENT_ITEM_TYPE
                                .equals(mimeTypeString)) {
                            idx = mData1_Idx;
                        } else if (Organization.CONTENT_ITEM_TYPE
                                .equals(mimeTypeString)) {
                            idx = mData1_Idx;
                        } else if (Email.CONTENT_ITEM_TYPE
                                .equals(mimeTypeString)) {
                            idx = mData1_Idx;
                        } else if (Nickname.CONTENT_ITEM_TYPE
                                .equals(mimeTypeString)) {
                            idx = mData1_Idx;
                        } else if (GroupMembership.CONTENT_ITEM_TYPE
                                .equals(mimeTypeString)) {
                            idx = mDisplayTitileIdx;
                        }
                    }
                }

                CharSequence text = null;
                // The data column is read first; a valid snippet column then overrides it, so the
                // mimetype only matters when there is no snippet.
                if (idx >= 0) {
                    text = cursor.getString(idx);
                }
                
                if(mSnippetIdx >= 0){
                    text = cursor.getString(mSnippetIdx);
                }

                if (null != cache) {
                    // A null cache is skipped here, but in the branch above the cache is assumed
                    // to hold a non-null two-line text view.
                    cache.mListItem2LineText.setSecondaryText(text);
                }
            }
        }

        @Override
        protected void bindPhoto(View view, Context context, Cursor cursor,
                ContactListItemCache cache, String accountType) {

            super.bindPhoto(view, context, cursor, cache, accountType);

        }

        @Override
        public void changeCursor(Cursor cursor) {

            final Cursor orgCursor = getCursor();
            if (DEBUG) {
                Log.v("ContactListSearchFragment", "changeCursor E : " + orgCursor + " " + cursor);
                Log.v("ContactListSearchFragment", " check Activity is null:" + getActivity());
            }
            // When the fragment is detached the new cursor is neither swapped in nor closed here.
            if (null != getActivity()) {
                if (DEBUG)
                    Log.v("ContactListSearchFragment", "changeCursor m : " + orgCursor + " " + cursor);

                super.changeCursor(cursor);

                // The post-filter UI step runs only when filtering is allowed by the mode bit and
                // a filter has actually been run.
                if (((mMode & 0x20000000) == 0) && (mFilterMode)) {
                    onFilterCompleteUIActionAfterChangeCursor();
                }

                if (DEBUG)
                    Log.v("ContactListSearchFragment", "changeCursor x : " + orgCursor + " " + cursor);
            }
        }

        @Override
        protected void updateIndex(Cursor cursor) {
            if (cursor != null) {
                // These two modes read their own column set. The phone-number and lookup-key
                // indexes are set to -1 so later code treats those columns as absent.
                if (-1450180523 == mMode
                        || -1987051422 == mMode) {
                    // Setup the column indexes for fields we are interested in.
                    try {
                        mIdxID = cursor.getColumnIndex(Contacts._ID);
                        mIdxDisplayName = cursor
                                .getColumnIndex(Contacts.DISPLAY_NAME);
                        mIdxStarred = cursor.getColumnIndex(Contacts.STARRED);
                        mIdxPhotoId = cursor.getColumnIndex(Contacts.PHOTO_ID);
                        mIdxHasPhoneNum = -1;
                        mIdxLookupKey = -1;
                        mIdxAccountType = cursor
                                .getColumnIndex(RawContacts.ACCOUNT_TYPE);

                        mIdxSortKey = cursor.getColumnIndex(Contacts.SORT_KEY);
                        mIdxSortKeyAlt = cursor
                                .getColumnIndex(Contacts.SORT_KEY_ALTERNATIVE);
                        // This index is static, so it is shared across all instances and the last
                        // cursor indexed sets it for everyone.
                        mIdxGroupIsReadOnly = cursor.getColumnIndex(Groups.GROUP_IS_READ_ONLY);

                    } catch (IllegalArgumentException e) {
                        Log.e("ContactListSearchFragment",
                                "Failed to get column index for cursor !!", e);
                    }
                } else {
                    super.updateIndex(cursor);
                }
            }
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            Cursor cursor = null;
            // Filtering on the background thread only happens when mode bit 0x20000000 is clear.
            // With that bit set, null is returned and filter mode is left unchanged.
            if ((mMode & 0x20000000) == 0) {
                // mFilterMode is set before the filter query so that changeCursor, and any token
                // 1020 result arriving meanwhile, already see filter mode.
                mFilterMode = true;
                cursor = doFilter(constraint.toString());
                onFilterComplete(cursor);
            }
            // In debug simple-search mode each filter cursor is kept in mCheckingList, so those
            // cursors stay referenced.
            if (mIsSimpleSearchContact && DEBUG && cursor != null) {
                Log.v("ContactListSearchFragment",
                        "dumping: " + cursor
                                + "  on do filter ");
                mCheckingList.add(cursor);
            }
            return cursor;
        }

        @Override
        protected void bindName(final View view, final Context context, final Cursor cursor,
                final ContactListItemCache cache, final String accountType) {

            if (0 <= mIdxDisplayName) {
                // Special case for group title.
                if (null != accountType && accountType.equals("com.android.contacts.Groups")) {
                    String title = cursor.getString(mIdxDisplayName);
                    int groupIsReadOnly = 0;
                    if (mIdxGroupIsReadOnly >= 0) {
                        groupIsReadOnly = cursor.getInt(mIdxGroupIsReadOnly);
                    }

                    // The three built-in group titles are always resolved as read-only, whatever
                    // the cursor says.
                    if (!("Coworkers".equals(title) || "Family".equals(title) || "Friends"
                            .equals(title))) {
                        title = GroupUtils.getDisplayGroupName(mAppContext, title, groupIsReadOnly);
                    } else {
                        title = GroupUtils.getDisplayGroupName(mAppContext, title, 1);
                    }
                    if (!TextUtils.isEmpty(mFilterString)) {
                        CharSequence highlightTitle = obtainMarkSearchKeyString(title,
                                mFilterString);
                        cache.mListItem2LineText.setPrimaryText(highlightTitle);
                    } else {
                        cache.mListItem2LineText.setPrimaryText(title);
                    }
                } else {
                    cursor.copyStringToBuffer(mIdxDisplayName, cache.primaryBuffer);
                    int size = cache.primaryBuffer.sizeCopied;
                    // An empty name falls back to the unnamed-contact string.
                    if (0 != size) {
                        if (mFilterString != null && !TextUtils.isEmpty(mFilterString)) {
                            String displayName = new String(cache.primaryBuffer.data, 0, size);
                            CharSequence highlightTitle = obtainMarkSearchKeyString(displayName,
                                    mFilterString);
                            // If highlighting returns null, the plain name is shown instead.
                            if (highlightTitle == null) {
                                highlightTitle = displayName;
                            }
                            cache.mListItem2LineText.setPrimaryText(highlightTitle);
                        } else {
                            cache.mListItem2LineText.setPrimaryText(cache.primaryBuffer.data, 0,
                                    size);
                        }
                    } else {
                        cache.mListItem2LineText.setPrimaryText(R.string.people_unnamed);
                    }
                }
            }
        }

        @Override
        protected void onContentChanged() {
            super.onContentChanged();
            // The list is marked as refreshing only when no query is already pending for it.
            if (!mIsDirty) {
                mIsFreshing = true;
            }
        }
    }

    /**
     * Query handler that delivers query results to a
     * {@link ContactListSearchFragment}.
     */
    public static class HTCQueryHandler extends QueryHandler {
        protected final WeakReference<ContactListSearchFragment> mPickerFragment;

        public HTCQueryHandler(final Fragment fragment) {
            super(fragment);
            // The weak reference lets the fragment be collected while a query is still pending.
            // The cast requires the fragment to be a ContactListSearchFragment.
            mPickerFragment = new WeakReference<ContactListSearchFragment>((ContactListSearchFragment) fragment);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie,
                Cursor cursor) {

            final ContactListSearchFragment fragment = mPickerFragment.get();
            if (fragment != null && fragment.isAdded()) {
                // Clearing mIsDirty before the checks marks the pending query as answered; the
                // background branch below sets it again.
                fragment.mIsDirty = false;
                if (cursor != null) {
                    // While BrowseContactsAllFragment is not in the foreground its results are
                    // dropped and mIsDirty is set back to true. The cursor is closed off the main
                    // thread here because the adapter never takes ownership of it.
                    if (!fragment.mIsForegroundActivity
                            && fragment instanceof BrowseContactsAllFragment) {
                        if (DEBUG)
                            Log.d("ContactListSearchFragment",
                                    "in background, ignore onQueryComplete in BrowseContactsAllFragment");
                        fragment.mIsDirty = true;
                        fragment.closeCursorInBackground(cursor);
                    } else {
                        if (fragment.mIsSimpleSearchContact && DEBUG) {
                            Log.v("ContactListSearchFragment",
                                    "dumping: " + cursor
                                            + "  for token: " + token + " : "
                                            + fragment.mFilterMode);
                            fragment.mCheckingList.add(cursor);
                        }

                        if (DEBUG && null != cookie && cookie instanceof Cookie) {
                            Log.d("ContactListSearchFragment", "QUERY TIME: "
                                    + (System.currentTimeMillis() - ((Cookie) cookie).startQueryTime)
                                    + " for token: " + token);
                        }
                        // restoreList runs only once, on the first delivered result of any token,
                        // and mContentReady then keeps it from running again.
                        if (!fragment.mContentReady) {
                            fragment.restoreList();
                            fragment.mContentReady = true;
                        }

                        // Token 1010 always hands the cursor to the adapter and, when key-code
                        // filtering is on and an input editor exists, re-applies the editor's
                        // current text as the list filter so typed characters are not lost.
                        if (1010 == token) {
                            fragment.setContactsItemListAdapterCursor(cursor);
                            fragment.onQueryAndAdapterFinish(cursor);

                            if (fragment.mRunKeyCodeFilter && null != fragment.mInputEditor) {
                                String filterString = fragment.mInputEditor.getText().toString();
                                if (fragment.mList != null) {
                                    fragment.mList.setFilterText(filterString);
                                }
                            }
                            
                        } else if (60 == fragment.mMode
                                && fragment.mIsSimpleSearchContact
                                && 1001 == token) {
                            // For mode 60 simple search with token 1001, a result of 2000 rows or
                            // more outside filter mode triggers a second query under token 1020.
                            // The first cursor is still shown immediately below, so the list is
                            // not empty while the second query runs.
                            if (cursor.getCount() >= 2000
                                    && !fragment.mFilterMode) {
                                Uri baseUrl = fragment
                                        .getUriToQuery();
                                final String selection = fragment
                                        .getContactSelection();
                                // A non-empty initial filter is appended as a path segment of the
                                // query URI; otherwise the URI is built for the section indexer
                                // instead.
                                if (!TextUtils
                                        .isEmpty(fragment.mInitialFilter)) {
                                    Uri.Builder builder = baseUrl
                                                .buildUpon();
                                    baseUrl = builder.appendPath(
                                                fragment.mInitialFilter).build();
                                } else {
                                    baseUrl = buildSectionIndexerUri(baseUrl);
                                }
                                if (DEBUG && null != cookie
                                        && cookie instanceof Cookie) {
                                    ((Cookie) cookie).startQueryTime = System
                                            .currentTimeMillis();
                                }
                                startQuery(
                                        1020,
                                        cookie,
                                        baseUrl,
                                        ContactsListFragment.CONTACTS_SUMMARY_PROJECTION,
                                        selection, null, null);
                            }
                            fragment.setContactsItemListAdapterCursor(cursor);
                            fragment.onQueryAndAdapterFinish(cursor);

                        } else if (60 == fragment.mMode
                                && fragment.mIsSimpleSearchContact
                                && token == 1020) {
                            // A token 1020 result that arrives after filter mode has started is
                            // closed in the background rather than shown, so it cannot replace the
                            // filtered list.
                            if (!fragment.mFilterMode) {
                                fragment.setContactsItemListAdapterCursor(cursor);
                                fragment
                                        .onQueryAndAdapterFinish(cursor);

                            } else {
                                fragment.closeCursorInBackground(cursor);
                            }
                        } else if (1030 == token) {
                            fragment.onQueryWorkderContactsComplete(cursor);
                        } else {
                            super.onQueryComplete(token, cookie, cursor);
                        }
                    }
                }
            } else {
                // With the fragment gone or detached, nobody owns the cursor, so it is deactivated
                // and handed to a background worker to close.
                if (null != cursor) {
                    cursor.deactivate();
                    BackgroundWorkerHandler handler = new BackgroundWorkerHandler(
                            null);
                    handler.closeCursor(cursor);
                }
            }
        }
    }

    public static class Cookie {
        /**
         * This is written and read only when DEBUG is on, to log how long a query took.
         */
        public long startQueryTime;
    }
}
