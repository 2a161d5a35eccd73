/*
 * Backs the suggestion list of the link screen, and also serves as an expandable-list source
 * through ILinearExpandableListAdapter. newView creates the badge, two-line text and icon button
 * once and keeps them in a ListItemCache tag. bindView fills them from the current cursor row. A
 * row's button icon depends on whether its Contacts._ID is in mAddIds, and a click passes that id
 * to ContactLinkActivity.onSuggestButtonPressed. The toggle view is a single centered-text item,
 * and the entry limit is the cursor's full row count.
 */
package com.htc.contacts.link;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.htc.contacts.link.ContactLinkActivity.ListItemCache;
import com.htc.contacts.util.LinkUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.ILinearExpandableListAdapter;
import com.htc.contacts.widget.PhotoPeopleCursorAdapter;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcIconButton;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;

import java.util.ArrayList;

public class LinkSuggestListAdapter extends PhotoPeopleCursorAdapter implements ILinearExpandableListAdapter {

	private static final String TAG = "LinkSuggestListAdapter";
	/**
	 * Ids that show the linked icon. The list is shared by reference with the caller.
	 */
	private ArrayList<Long> mAddIds;
	private Context mContext;
	public LinkSuggestListAdapter(Context context, Cursor c, ArrayList<Long> mArrayIds) {
		super(context, c);
		mAddIds = mArrayIds;
		mContext = context;

	    // Takes the photo_id column index from the initial cursor. A null cursor is skipped.
	    updateIndex(c);
	}

    
	public void bindView(View view, Context context, Cursor cursor) {
		ListItemCache cache = (ListItemCache) view.getTag();
		String lookupKey = cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
		// This variable holds the DATA_SET column. The account type itself is read from the
		// ext_account_Type column below.
		String accountType = cursor.getString(cursor.getColumnIndex(RawContactsEntity.DATA_SET));
		String type;
        // Contacts whose lookup key LinkUtils reports as linked get the st_linked label instead of
        // an account label.
        if (LinkUtils.isLinkedContact(lookupKey)) {
            type = mContext.getResources().getString(R.string.st_linked);
        } else {
            type = LinkUtils.getAccoutTypeLabel(mContext, 
        			cursor.getString(cursor.getColumnIndex("ext_account_Type")), accountType);
        }
        cache.mHtcListItem2LineText.setPrimaryText(cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)));
        cache.mHtcListItem2LineText.setSecondaryText(type);
        // The value 1 marks a suggestion row, distinct from 2, 3 and 4 used by the other link
        // adapters.
        cache.mType = 1;
        cache.mPos = cursor.getPosition();
        // Here, membership in mAddIds selects the linked icon, and all other ids get the unlink
        // icon. When the list is null, every row shows the unlink icon.
        if (mAddIds != null && mAddIds.contains(cursor.getLong(cursor.getColumnIndex(Contacts._ID)))) {
        	cache.mLinkeButton.setIconResource(ResourcesUtils.linkIcon.getLinkedIcon());
        	cache.mLinkeButton.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_link));
        } else {
        	cache.mLinkeButton.setIconResource(ResourcesUtils.linkIcon.getUnlinkIcon());
        	cache.mLinkeButton.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_unlink));
        }
        // Stored as a boxed Long, which the click listener casts back.
        cache.mLinkeButton.setTag(cursor.getLong(cursor.getColumnIndex(Contacts._ID)));

        // Unlike the contact list, this always binds the real photo. It runs after the text and
        // button are set, and the computed label is passed along.
        super.bindPhoto(context, cursor, cache.mHtcListItemQuickContactBadge.getBadge(), type);

	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		// Made once per item and kept as the view tag, so bindView can reach the widgets without
		// lookups.
		final ListItemCache cache = new ListItemCache("suggest");
		HtcListItem newView = new HtcListItem(mContext, null);
		cache.mHtcListItemQuickContactBadge = new HtcListItemQuickContactBadge(context);
		cache.mHtcListItemQuickContactBadge.getBadge().setOverlay(null);
		cache.mHtcListItem2LineText = new HtcListItem2LineText(context);
				
		cache.mLinkeButton = new HtcIconButton(context);
		cache.mLinkeButton.setIconResource(ResourcesUtils.linkIcon.getLinkedIcon());
		cache.mLinkeButton.setContentDescription(ResourcesUtils.getTalkBackString(R.string.talkback_link));
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

		cache.mLinkeButton.setLayoutParams(param);
		cache.mLinkeButton.setClickable(false);
		cache.mLinkeButton.setFocusable(false);
		cache.mLinkeButton.setEnabled(true);
		// The tag read here is the Long Contacts._ID stored by bindView. mContext must be a
		// ContactLinkActivity, or the cast throws ClassCastException.
		cache.mLinkeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Long rawcontactId = (Long) v.getTag();
				((ContactLinkActivity)mContext).onSuggestButtonPressed(rawcontactId);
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
                // mIdxPhotoId is inherited. If the column is missing, the error is logged and the
                // index keeps its earlier value.
                mIdxPhotoId = cursor.getColumnIndexOrThrow(Photo.PHOTO_ID);
            } catch (IllegalArgumentException e) {
                // There is no photo_id column in this cursor.
                Log.e(TAG, "Failed to get column index for cursor !!", e);
            }
        }
    }

	@Override
	public int getMaxShowingEntries() {
		// Every cursor row may be shown, for example 5 rows give 5. With no cursor the limit is 0.
		Cursor c = getCursor();
		if(c!=null)
			return c.getCount();
		else
			return 0;
	}
	
	@Override
	public boolean onToggleViewLongClick(View v) {
		return false;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View getToggleView(View convertView, ViewGroup parent) {
		
		// The ONE_TEXT item and its cache, marked with type 4, are created only when there is no
		// view to recycle. The centered text is set again on every call.
		if (convertView == null) { 	
			convertView = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.ONE_TEXT);
			ListItemCache cache = new ListItemCache("suggest");
			cache.mType = 4;			
			convertView.setTag(cache);
		}
		((HtcListItemBuilder) convertView).set1LineCenteredText(R.string.htc_clear_suggestion_notify);       
        
		return convertView;
	}
	
	@Override
	public void onToggleViewClick(View v) {
	}
	
	/**
	 * Toggle touches and long clicks return false, so those events are not consumed, and toggle
	 * clicks do nothing.
	 */
	@Override
	public boolean onToggleViewTouch(View v, MotionEvent mv) {
		return false;
	}
	
	@Override
	public boolean isToggleViewAvailable() {
		return true;
	}
}
