/*
 * The rows of the group dialog of one account in the visible-accounts list: each group of the
 * account that syncs, then its contacts in no group, with a check box for whether the group shows.
 * A tap toggles the row; the choice stays in the account's GroupDelta until the dialog's OK builds
 * the diff from it.
 */
package com.htc.contacts.widget;

import android.content.Context;
import android.provider.ContactsContract.Groups;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.htc.contacts.util.SelectVisibleContactAccounts.AccountDisplay;
import com.htc.contactssub.R;
import com.htc.lib1.phonecontacts.HEPOnly.GroupUtils;

public class GroupDisplayAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private final Context mContext;
    private final AccountDisplay mAccountDisplay;

    public GroupDisplayAdapter(Context context, AccountDisplay accountDisplay) {
        mContext = context;
        mAccountDisplay = accountDisplay;
    }

    public AccountDisplay getAccountDisplay() {
        return mAccountDisplay;
    }

    public int getCount() {
        return mAccountDisplay.mSyncedGroups.size();
    }

    public GroupDelta getItem(int position) {
        return mAccountDisplay.mSyncedGroups.get(position);
    }

    public long getItemId(int position) {
        Long id = getItem(position).getId();
        return id == null ? -1 : id;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        HtcListItemBuilder row = convertView instanceof HtcListItemBuilder
                ? (HtcListItemBuilder) convertView : new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.GENERIC_2TEXT_CHECKBOX);
        GroupDelta group = getItem(position);
        String title = group.getAsString(Groups.TITLE);
        row.get2LineText().setPrimaryText(title == null ? mContext.getString(R.string.group_ungrouped_contacts)
                : GroupUtils.getDisplayGroupName(mContext, title, group.getAsInteger(Groups.GROUP_IS_READ_ONLY, 0)));
        row.get2LineText().setSecondaryTextVisibility(View.GONE);
        row.getCheckBox().setChecked(group.getVisible());
        return row;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupDelta group = getItem(position);
        group.putVisible(!group.getVisible());
        notifyDataSetChanged();
    }
}
