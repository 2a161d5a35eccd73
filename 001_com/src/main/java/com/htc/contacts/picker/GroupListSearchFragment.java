/*
 * Shows a searchable, checkable list of contact groups for the picker and turns the checked groups
 * into a result intent. Checked state is kept by group id in mCacheBooleanArray, which
 * setAllItemChecked, setGroupItemClicked and createResultIntent all read and write. Titles of
 * checked groups whose account type is the Groups string are kept in mNegativeIdToTitle.
 * createResultIntent later reads these titles back, but only for negative ids. The group cursor
 * reaches the adapter after setInitialAdapter has created that adapter with no cursor.
 */
package com.htc.contacts.picker;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.htc.contacts.fragment.base.ContactsListFragment;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * GroupListSearchFragment for Picker
 *
 */
public class GroupListSearchFragment extends AbsSearchListPickerBase
{

    @Override
    protected void setInitialAdapter()
    {
        // The adapter starts with no cursor, so getAllCounts returns 0 and setAllItemChecked does
        // nothing until setContactsItemListAdapterCursor supplies rows.
        mAdapter = obtainAdapter(null);
        setListAdapter(mAdapter);
    }

    @Override
    protected ContactsListFragment.ContactsItemListAdapter obtainAdapter(Cursor c)
    {
        return new GroupItemPickerAdapter(getActivity(), 0, c);
    }

    @Override
    public void setContactsItemListAdapterCursor(Cursor cursor)
    {
        // A cursor delivered before setInitialAdapter has run is dropped rather than stored.
        if (mAdapter != null)
            mAdapter.changeCursor(cursor);
    }

    @Override
    protected void setAllItemChecked(boolean bFlag, boolean bHeadPhoneInclude)
    {
        Cursor cursorCurrent = mAdapter.getCursor();
        if (cursorCurrent != null)
        {
            final int nCount = cursorCurrent.getCount();
            int group_idIdx = cursorCurrent.getColumnIndex("_id");
            int titleIdx = cursorCurrent.getColumnIndex("display_name");
            int accountTypeIdx = mAdapter.getAccountTypeIndex();

            for (int i = 0; i < nCount; i ++)
            {
                if (cursorCurrent.moveToPosition(i))
                {
                    long id = cursorCurrent.getInt(group_idIdx);
                    // With bHeadPhoneInclude, ids already present in the cache keep their stored
                    // value and their list row is left alone. For example, if id 5 is cached as
                    // false, a select-all leaves it false.
                    if (bHeadPhoneInclude && mCacheBooleanArray.indexOfKey(id) >= 0)
                        continue;

                    mCacheBooleanArray.put(id, bFlag);

                    // Titles are recorded only while checking. Unchecking leaves old entries in
                    // the map, which is harmless because createResultIntent looks titles up only
                    // for checked ids.
                    if (bFlag && accountTypeIdx > 0 && titleIdx >= 0) {
                        String ext_account_type = cursorCurrent.getString(accountTypeIdx);
                        if (ext_account_type != null  && ext_account_type.equals("com.android.contacts.Groups")) {
                            String title = cursorCurrent.getString(titleIdx);
                            mNegativeIdToTitle.put(id,title);
                        }
                    }
                    mList.setItemChecked(i, bFlag);
                }
            }
        }
    }

    @Override
    protected void setGroupItemClicked(HtcListView l, View view, int position)
    {
        // The adapter returns its cursor moved to this row, so the column reads below come from
        // the clicked group.
        Cursor cursor = (Cursor) mAdapter.getItem(position);

        if (cursor != null && !cursor.isClosed())
        {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            int titleIdx = cursor.getColumnIndex("display_name");
            String ext_account_type = cursor.getString(mAdapter.getAccountTypeIndex());
            String title = cursor.getString(titleIdx);

            // Ids never seen before count as unchecked.
            boolean checked = mCacheBooleanArray.get(id, false);

            // if the number of selected items reaches the limit, then disable the selecting of more items
            if (mParent.getPickerMaxSelectedNumber() > 0 && !checked && countCheckedItem() >= mParent.getPickerMaxSelectedNumber()) {
                // The click is refused: the cache is not changed and the row's checkbox is forced
                // off. With a maximum of 3 and 3 already checked, clicking an unchecked group is
                // refused, but clicking a checked one still unchecks it.
                showCreateDialog(15790081, null);

                if (view instanceof HtcListItemBuilder)
                    ((HtcListItemBuilder) view).setChecked(false);

                return;
            }
            // The cache is toggled before the views, so countCheckedItem and the parent's
            // save-button check see the new state.
            mCacheBooleanArray.put(id, !checked);

            // Titles are recorded here only in that single mode value, whereas setAllItemChecked
            // records them in any mode.
            if (-1991245714 == mMode && mAdapter.getAccountTypeIndex() >= 0 && titleIdx >= 0) {
                if (ext_account_type != null  && ext_account_type.equals("com.android.contacts.Groups"))
                    mNegativeIdToTitle.put(Long.valueOf(id),title);
            }

            ((HtcListItemBuilder) view).setCheckBox(checked ? false : true);
            l.setItemChecked(position, checked ? false : true);

            // Runs after the cache changes so the parent judges the save button on the current
            // selection.
            mParent.updateSaveButtonState();
        }
    }

    @Override
    protected void onListItemClick(HtcListView l, View v, int position, long id)
    {
        setGroupItemClicked(l, v, position);
    }

    @Override
    public int getAllCounts()
    {
        Cursor cursor = mAdapter.getCursor();

        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    protected Uri getGroupCandidateQueryWithGroups(boolean bPostfix)
    {
        // The parent URI is always built with true, whatever bPostfix is, and onlyGroup=1 is then
        // appended.
        Uri mUri = super.getGroupCandidateQueryWithGroups(true);

        Uri.Builder build = mUri.buildUpon();
        build.appendQueryParameter("onlyGroup", "1");

        mUri = build.build();
        return mUri;
    }

    @Override
    protected void createResultIntent(Intent intent)
    {
        ArrayList<Long> result = new ArrayList<Long>();

        Cursor cursor = null;
        if (mAdapter != null)
            cursor = mAdapter.getCursor();

        if (mCacheBooleanArray != null)
        {
            // First, search the id which be checked. Then put into the result list.
            final int size = mCacheBooleanArray.size();
            // Entries set to false stay in the cache and are skipped here, so only ids still
            // checked reach the result.
            for (int i = 0; i < size; i++)
            {
                Boolean value = mCacheBooleanArray.valueAt(i);
                if (value != null && value == true)
                {
                    Long id = mCacheBooleanArray.keyAt(i);
                    if (id != null)
                    {
                        result.add(id);
                    }
                }
            }
        }

        // Without a cursor the intent is left untouched, even if ids were checked.
        if (cursor != null)
        {


            // Second, put the checked id to result intent.
            if (intent.hasExtra("SELECTED_ID")) {
                // Ids already placed in SELECTED_ID are kept, and this fragment's ids are
                // converted to Integer and appended after them.
                ArrayList<Integer> tempArrayList = intent.getIntegerArrayListExtra("SELECTED_ID");

                tempArrayList.addAll(transferLongListToIntegerList(result));

                intent.putIntegerArrayListExtra("SELECTED_ID", tempArrayList);
            }
            else
                intent.putIntegerArrayListExtra("SELECTED_ID", transferLongListToIntegerList(result));

            ArrayList<String> tempTitleArrayList = new ArrayList<String>();
            Iterator<Long> it = result.iterator();
            while (it.hasNext()) {
                Long iTempId = it.next();
                long temp = iTempId.longValue();
                // Only negative ids get titles. For example, result [-3, 7] with map {-3: "X"}
                // gives the titles ["X"].
                if (temp < 0) {
                    String tempTitleStr = mNegativeIdToTitle.get(temp);
                    if (tempTitleStr != null)
                        tempTitleArrayList.add(tempTitleStr);
                }
            }

            // SELECTED_GROUP_TITLE is added only when at least one title was found.
            if (tempTitleArrayList.size() > 0)
                intent.putStringArrayListExtra("SELECTED_GROUP_TITLE", tempTitleArrayList);
        }
    }

    @Override
    protected int getSearchHintText()
    {
        return R.string.searchGroupHint;
    }

    @Override
    public int getNoContainStringResource()
    {
        return R.string.noGroups;
    }

    @Override
    protected String getCurrentFragmentTag() {
        return "GROUP_SEARCH_PICKER";
    }

    /**
     * Builds group rows as list items of type 104 with two-line text, a checkbox and a delete
     * button, and binds no photo.
     */
    protected class GroupItemPickerAdapter extends com.htc.contacts.fragment.ContactListSearchFragment.ContactsItemPickerAdapter
    {
        public GroupItemPickerAdapter(Context context, int layout, Cursor c)
        {
            super(context, layout, c);
        }

        @Override
        protected HtcListItemBuilder generateHtcListItemBuilder(Context context, Cursor cursor, ViewGroup parent)
        {
            return new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.GENERIC_2TEXT_CHECKBOX);
        }

        @Override
        protected void initContactListItemCache(ContactsListFragment.ContactListItemCache cache, HtcListItemBuilder itemView)
        {
            cache.mListItem2LineText = itemView.get2LineText();
            cache.mListItemCheckBox = itemView.getCheckBox();
            cache.mListItemDeleteButton = itemView.getDeleteButton();
        }

        @Override
        protected void bindPhoto(View itemView, Context context, Cursor cursor, ContactsListFragment.ContactListItemCache cache, String accountType)
        {
        }
    }
}
