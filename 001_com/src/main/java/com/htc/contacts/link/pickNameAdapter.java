/*
 * List adapter that shows, for each cursor row, the display name on the first line and an account
 * label on the second. newView builds a two-line item and stores its text view in the view's tag,
 * and bindView reads it back to fill in the row. The cursor must carry the ACCOUNT_TYPE, DATA_SET
 * and DISPLAY_NAME columns.
 */
package com.htc.contacts.link;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.htc.contacts.util.LinkUtils;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemColorIcon;

public class pickNameAdapter extends CursorAdapter{

	private static final String TAG = "pickNameAdapter";
	private static final boolean isIconEnable = false;

	public static final class ListItemCache{
		public HtcListItem2LineText mHtcListItem2LineText;
		public HtcListItemColorIcon mHtcListItemColorIcon;
	}

	public pickNameAdapter(Context context, Cursor c) {
		// false turns off auto-requery, so the adapter does not requery the cursor by itself when
		// the data changes.
		super(context, c, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// The tag is always set by newView, so every recycled view has its cache.
		final ListItemCache mCacheItem = (ListItemCache)view.getTag();
		String account_type = cursor.getString(cursor.getColumnIndex(RawContacts.ACCOUNT_TYPE));
		int dataSetCol = cursor.getColumnIndex(RawContacts.DATA_SET);
		// The data set may be null; the label is built from the account type and the data set
		// together.
		String account_dataSet = cursor.getString(dataSetCol);
		String accountLabel = LinkUtils.getAccoutTypeLabel(context, account_type, account_dataSet);

		//display name
		mCacheItem.mHtcListItem2LineText.setPrimaryText(cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)));
		//account
		mCacheItem.mHtcListItem2LineText.setSecondaryText(accountLabel);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final ListItemCache mCacheItem = new ListItemCache();
		HtcListItem itemView = new HtcListItem(context, 4);
		mCacheItem.mHtcListItem2LineText = new HtcListItem2LineText(context, 1);
		itemView.addView(mCacheItem.mHtcListItem2LineText);
		//disable background feedback
		itemView.setBackgroundDrawable(null);
		itemView.setTag(mCacheItem);
		return itemView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
