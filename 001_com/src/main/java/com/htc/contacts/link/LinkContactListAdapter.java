/*
 * Backs the list of contacts already joined on the link screen: each cursor row becomes a list
 * item with a photo badge, the display name above an account-type label, and an icon button.
 * newView builds each item once and keeps its child widgets in a ListItemCache stored as the view
 * tag. bindView reuses that cache to fill the widgets for the current cursor row. The button's tag
 * carries the row's Contacts._ID, which the click handler passes to
 * ContactLinkActivity.onLinkButtonPressed. Whether that id is in mDeleteIds decides which icon the
 * button shows.
 */
package com.htc.contacts.link;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.htc.contacts.link.ContactLinkActivity.ListItemCache;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.LinkUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.PhotoPeopleCursorAdapter;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;

import java.util.ArrayList;

public class LinkContactListAdapter extends PhotoPeopleCursorAdapter {

	private static final String TAG = "LinkContactListAdapter";
	/**
	 * Ids that show the unlink icon. The caller's list is held by reference, not copied, so
	 * changes to it appear the next time a row is bound.
	 */
	private ArrayList<Long> mDeleteIds;
	/**
	 * When non-null, this icon replaces the contact photo on rows from editable account types.
	 * When null, every row goes through bindPhoto.
	 */
	private Bitmap mCreateIcon = null;
	private Context mContext;
	public LinkContactListAdapter(Context context, Cursor c, ArrayList<Long> mArrayIds, Bitmap createIcon) {
		super(context, c);
		mDeleteIds = mArrayIds;
		mCreateIcon = createIcon;
		mContext = context;
	    // Looks up the photo_id column of the initial cursor. A null cursor leaves the index
	    // untouched.
	    updateIndex(c);
	}
	
	/**
	 * Only the field changes. Visible rows pick up the new icon when they are next bound, for
	 * example after notifyDataSetChanged.
	 */
	public void updateIcon(Bitmap b){
		mCreateIcon = b;
	}

	@SuppressLint("NewApi")
    public void bindView(View view, Context context, Cursor cursor) {
		// The tag must be the cache set in newView; any other view makes this cast throw
		// ClassCastException.
		ListItemCache cache = (ListItemCache) view.getTag();
        String accountType = cursor.getString(cursor.getColumnIndex(RawContacts.ACCOUNT_TYPE));
        String dataSet = cursor.getString(cursor.getColumnIndex(RawContacts.DATA_SET));
        String type = LinkUtils.getAccoutTypeLabel(context, accountType, dataSet);

        cache.mHtcListItem2LineText.setPrimaryText(cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)));
        cache.mHtcListItem2LineText.setSecondaryText(type);
        
        // Reads the same account type and data set columns again for the editable check. Only a
        // non-null create icon together with an editable account skips the real photo.
        if (mCreateIcon != null && ContactsUtils.isEditableAccountType(context,
				cursor.getString(cursor
						.getColumnIndex(RawContacts.ACCOUNT_TYPE)),
				cursor.getString(cursor
						.getColumnIndex(RawContacts.DATA_SET)))
        		){
        	cache.mHtcListItemQuickContactBadge.getBadge().setImageDrawable(ContactPhotoManagerUtil.getRoundedDrawable(mContext, mCreateIcon));
        } else {
            super.bindPhoto(context, cursor, cache.mHtcListItemQuickContactBadge.getBadge(), type);
        }
        
        // The value 2 marks a row from this adapter, distinct from 1, 3 and 4 used by the other
        // link adapters.
        cache.mType = 2;
        cache.mPos = cursor.getPosition();
        
        // Ids held in mDeleteIds show the unlink icon. Every other row shows the linked icon, and
        // so does every row when the list is null. Both branches set the icon and the description,
        // so a recycled view never keeps the previous row's state.
        if (mDeleteIds != null && mDeleteIds.contains(cursor.getLong(cursor.getColumnIndex(Contacts._ID)))) {
        	cache.mLinkeButton.setIconResource(ResourcesUtils.linkIcon.getUnlinkIcon());
        	cache.mLinkeButton.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_link));
        } else {
        	cache.mLinkeButton.setIconResource(ResourcesUtils.linkIcon.getLinkedIcon());
        	cache.mLinkeButton.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_unlink));
        }
        
        // Stored as a boxed Long so the click listener can cast the tag straight back and pass it
        // on.
        cache.mLinkeButton.setTag(cursor.getLong(cursor.getColumnIndex(Contacts._ID)));
     
	}


	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		// Made once per item and kept in the view's tag, so bindView can reach the widgets without
		// looking them up.
		final ListItemCache cache = new ListItemCache("link");
		HtcListItem newView = new HtcListItem(mContext, null);		
		cache.mHtcListItemQuickContactBadge = new HtcListItemQuickContactBadge(context);
		cache.mHtcListItemQuickContactBadge.getBadge().setOverlay(null);
		cache.mHtcListItem2LineText = new HtcListItem2LineText(context);
			
		cache.mLinkeButton = new HtcIconButton(context);
		cache.mLinkeButton.setIconResource(ResourcesUtils.linkIcon.getLinkedIcon());
		cache.mLinkeButton.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_unlink));
		// The button wraps its icon in width and fills the row in height.
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		cache.mLinkeButton.setLayoutParams(param);
		cache.mLinkeButton.setClickable(false);
		cache.mLinkeButton.setFocusable(false);
		cache.mLinkeButton.setEnabled(true);
		// mContext must be a ContactLinkActivity, or this cast throws ClassCastException when the
		// button is clicked.
		cache.mLinkeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Long contactId = (Long) v.getTag();
				((ContactLinkActivity)mContext).onLinkButtonPressed(contactId);
			}
		});
		newView.addView(cache.mHtcListItemQuickContactBadge);
		newView.addView(cache.mHtcListItem2LineText);
		newView.addView(cache.mLinkeButton);
		newView.setVerticalDividerEnabled(true);

		HtcListItemBuilder.setDelegate(cache.mLinkeButton, context.getResources().getDimensionPixelOffset(R.dimen.iconbuttion_click_gap));
		
		newView.setTag(cache);
		return newView;
	}

	@Override
	public void notifyDataSetChanged(){
	    super.notifyDataSetChanged();
	}

    @Override
    protected void onContentChanged() {
		// Intentionally empty: the default CursorAdapter implementation would requery the cursor.
    }
    @Override
    protected void updateIndex(Cursor cursor) {
        if (cursor != null) {
            try {
                // mIdxPhotoId is inherited. If the column is missing, the exception is logged and
                // the field keeps its earlier value.
                mIdxPhotoId = cursor.getColumnIndexOrThrow(Photo.PHOTO_ID);
            } catch (IllegalArgumentException e) {
                // There is no photo_id column in this cursor.
                Log.e(TAG, "Failed to get column index for cursor !!", e);
            }
        }
    }
}
