/*
 * The raw contacts of the linked contacts (rows of LinkedContactsFragment.RAW_RAWCONTACTS_PROJECTION,
 * grouped by contact), each with its photo, name and account, and a check box that stays checked
 * while it stays linked: a raw contact whose id is in the removed list is unchecked and will be
 * unlinked. DisplayLinkedListWrapperAdapter puts the contact headers between them.
 */
package com.htc.contacts.link;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;

import com.htc.contacts.ContactPhotoManager;
import com.htc.contacts.util.LinkUtils;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.PhotoPeopleCursorAdapter;

import java.util.ArrayList;

public class DisplayLinkedListAdapter extends PhotoPeopleCursorAdapter {
    public ContactPhotoManager mPhotoManager;

    private final ArrayList<Integer> mRemovedRawIds;
    private int mIdxId = -1;
    private int mIdxName = -1;
    private int mIdxAccountType = -1;
    private int mIdxDataSet = -1;

    public DisplayLinkedListAdapter(Fragment fragment, Cursor cursor, ArrayList<Integer> removedRawIds) {
        this(fragment.getActivity(), cursor, removedRawIds);
    }

    public DisplayLinkedListAdapter(Context context, Cursor cursor, ArrayList<Integer> removedRawIds) {
        super(context, cursor);
        mRemovedRawIds = removedRawIds;
        mPhotoManager = ContactPhotoManager.getInstance(context);
        updateIndex(cursor);
    }

    @Override
    public void updateIndex(Cursor cursor) {
        if (cursor != null) {
            mIdxId = cursor.getColumnIndex(RawContacts._ID);
            mIdxName = cursor.getColumnIndex(RawContacts.DISPLAY_NAME_PRIMARY);
            mIdxPhotoId = cursor.getColumnIndex("photo_id");
            mIdxAccountType = cursor.getColumnIndex(RawContacts.ACCOUNT_TYPE);
            mIdxDataSet = cursor.getColumnIndex(RawContacts.DATA_SET);
        }
    }

    /** The raw contact's id. */
    @Override
    public long getItemId(int position) {
        Cursor cursor = getCursor();
        return cursor != null && cursor.moveToPosition(position) ? cursor.getLong(mIdxId) : 0;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        HtcListItemBuilder view = new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.PHOTO_2TEXT_CHECKBOX);
        LinkUtils.ListItemCache cache = new LinkUtils.ListItemCache();
        cache.mType = 1;
        view.setTag(cache);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        HtcListItemBuilder item = (HtcListItemBuilder) view;
        ((LinkUtils.ListItemCache) view.getTag()).mPos = cursor.getPosition();
        String name = cursor.getString(mIdxName);
        item.get2LineText().setPrimaryText(name == null ? "" : name);
        item.get2LineText().setSecondaryText(LinkUtils.getAccoutTypeLabel(context, cursor.getString(mIdxAccountType),
                cursor.getString(mIdxDataSet)));
        mPhotoManager.loadThumbnail(item.getQuickContactBadge().getBadge(), cursor.getLong(mIdxPhotoId), false);
        item.getCheckBox().setChecked(!mRemovedRawIds.contains(cursor.getInt(mIdxId)));
    }
}
