package com.htc.contacts.advanced;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.htc.contacts.model.AccountWithDataSet;
import com.htc.contacts.widget.HtcListItemBuilder;

import java.util.ArrayList;

/**
 * Shows the raw contacts of MergeContactListAdapter grouped by contact, a header row (type 0) before
 * each contact that has two or more raw contacts in the chosen account (with "all", in any account
 * that manual merge supports); the others are left out. A header's id is its contact's id, a raw
 * contact row's id is the raw contact's.
 */
public class MergeContactListWrapperAdapter extends BaseAdapter {
    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;

    private final Context mContext;
    private final MergeContactListAdapter mAdapter;
    private AccountWithDataSet mAccount;
    private final ArrayList<RowInfo> mRowInfo = new ArrayList<RowInfo>();
    private int mParentCount;

    /** One list row: a header (mPosition is its contact's id) or a raw contact (mPosition is its cursor position). */
    public static class RowInfo {
        final int mType;
        final long mPosition;
        final int mParentPosition;
        String mDisplayName;

        RowInfo(int type, long position, int parentPosition) {
            mType = type;
            mPosition = position;
            mParentPosition = parentPosition;
        }
    }

    public MergeContactListWrapperAdapter(Context context, MergeContactListAdapter adapter) {
        mContext = context;
        mAdapter = adapter;
    }

    public void setAccount(AccountWithDataSet account) {
        mAccount = account;
    }

    private boolean isInAccount(Cursor c) {
        String type = c.getString(c.getColumnIndex(RawContacts.ACCOUNT_TYPE));
        String name = c.getString(c.getColumnIndex(RawContacts.ACCOUNT_NAME));
        if (mAccount == null || MergeContactListActivity.CONTACT_TYPE_ALL.equals(mAccount.type)) {
            return type != null && name != null && MergeContactListActivity.isAccountTypeSupported(
                    new AccountWithDataSet(name, type, c.getString(c.getColumnIndex(RawContacts.DATA_SET))));
        }
        return mAccount.type.equals(type) && mAccount.name.equals(name);
    }

    /** Rebuilds the rows from the wrapped adapter's cursor, whose rows of one contact lie together. */
    public synchronized void calculateContactHeader() {
        clearContactHeaderInfo();
        Cursor c = mAdapter.getCursor();
        if (c == null || c.isClosed()) {
            return;
        }
        int idxContactId = c.getColumnIndex(RawContacts.CONTACT_ID);
        int idxName = c.getColumnIndex("contact_display_name");
        if (idxName < 0) {
            idxName = c.getColumnIndex(RawContacts.DISPLAY_NAME_PRIMARY);
        }
        int start = -1;
        long contactId = 0;
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            long id = c.getLong(idxContactId);
            if (start < 0 || id != contactId) {
                dropIfSingle(start);
                start = mRowInfo.size();
                contactId = id;
                RowInfo header = new RowInfo(TYPE_PARENT, id, mParentCount++);
                header.mDisplayName = c.getString(idxName);
                mRowInfo.add(header);
            }
            if (isInAccount(c)) {
                mRowInfo.add(new RowInfo(TYPE_CHILD, c.getPosition(), mParentCount - 1));
            }
        }
        dropIfSingle(start);
    }

    /** Leaves out the contact whose header is at start when fewer than two of its raw contacts follow it. */
    private void dropIfSingle(int start) {
        if (start >= 0 && mRowInfo.size() - start < 3) {
            mRowInfo.subList(start, mRowInfo.size()).clear();
            mParentCount--;
        }
    }

    public synchronized void clearContactHeaderInfo() {
        mRowInfo.clear();
        mParentCount = 0;
    }

    public ArrayList<RowInfo> getRowInfoArray() {
        return mRowInfo;
    }

    public int getParentCount() {
        return mParentCount;
    }

    /** The cursor position of a raw contact row; a header's list position stays as it is. */
    public int getCursorPosition(int listPos) {
        RowInfo row = mRowInfo.get(listPos);
        return row.mType == TYPE_CHILD ? (int) row.mPosition : listPos;
    }

    @Override
    public int getCount() {
        return mRowInfo.size();
    }

    @Override
    public Object getItem(int position) {
        RowInfo row = mRowInfo.get(position);
        return row.mType == TYPE_PARENT ? row : mAdapter.getItem((int) row.mPosition);
    }

    @Override
    public long getItemId(int position) {
        RowInfo row = mRowInfo.get(position);
        return row.mType == TYPE_PARENT ? row.mPosition : mAdapter.getItemId((int) row.mPosition);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mRowInfo.get(position).mType;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return mRowInfo.get(position).mType != TYPE_PARENT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowInfo row = mRowInfo.get(position);
        if (row.mType == TYPE_CHILD) {
            return mAdapter.getView((int) row.mPosition, convertView, parent);
        }
        HtcListItemBuilder header = convertView instanceof HtcListItemBuilder ? (HtcListItemBuilder) convertView
                : new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.PHOTO_2TEXT);
        header.get2LineText().setPrimaryText(row.mDisplayName == null ? "" : row.mDisplayName);
        header.get2LineText().setSecondaryTextVisibility(View.GONE);
        return header;
    }
}
