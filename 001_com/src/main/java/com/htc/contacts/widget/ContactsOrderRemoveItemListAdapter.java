/*
 * Snapshots a contacts cursor into a list of MemberItem rows and serves the list's count, items,
 * ids and row views from that list rather than from the cursor. Each row holds id, name, photo id,
 * account type, lookup key and read-only flag. getView stores the requested position in
 * mNowPosition before calling bindView, because bindView reads its row from the list at that
 * position. setCheckBoxClick flips an item's IsDeleted mark and shows it on the row's delete
 * button. The order can be read with getOrderMemberList or replaced with reassignOrderMemberList;
 * changeCursor rebuilds the list, while changeCursorWithoutProcess leaves it as it is.
 */
package com.htc.contacts.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.LinkUtils;
import com.htc.contacts.util.PhotoUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcDeleteButton;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListItemQuickContactBadge;

import java.util.ArrayList;

public class ContactsOrderRemoveItemListAdapter extends HtcResourceCursorAdapter implements InsertNewListAdapterInterface{
	private static final String TAG = "ContactsOrderRemoveItemListAdapter";
	private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

	/**
	 * Row views made in iniNewView carry one of these as their tag; cachebitmap is the photo
	 * currently shown, kept so it can be recycled on the next bind.
	 */
	public static class ViewTag {
		public HtcListItem2LineText primaryTextView;
		public HtcDeleteButton deleteButton;
		public ImageView iconView;
		public Bitmap cachebitmap;
	}
	
	public static class MemberItem {
		public long _id;
		public long PhotoID;
		public CharSequence displayName;
		/**
		 * Toggled by setCheckBoxClick and reflected on the delete button in bindView; starts false
		 * for every item built from the cursor.
		 */
		public boolean IsDeleted = false;
		public boolean isReadOnly = false;
		public String lookup = null;
		public String accountType;

		public MemberItem(long id, CharSequence name) {
			_id = id;
			displayName = name;
		}

	}
	
	/*-------------------------------------------------------------------------
	 * 
	 *	Members
	 *  
	 *------------------------------------------------------------------------*/

	int idIdx = -1;
	/**
	 * Column indices are looked up only while they are still -1, so the first cursor's column
	 * layout is reused for every later cursor.
	 */
	int nameIdx = -1;
	int photoIdIdx = -1;
	int accountTypeIdx = -1;
	int readonlyIdx = -1;
	int lookupIdx = -1;
	
	/**
	 * Set true at construction and by onContentChanged; nothing here sets it back to false.
	 */
	public boolean isDirty = true;
    private ContentResolver mResolver;
    /**
     * Written by getView and read by bindView, so bindView must only run through getView.
     */
    protected int mNowPosition = -1;
    protected View mSeparaterView;
    protected ArrayList<MemberItem> contactItemList = new ArrayList<MemberItem>();

    public ContactsOrderRemoveItemListAdapter(Context context, Cursor cursor, View v) {
		super(context, 0, cursor);
		mResolver = context.getContentResolver();
        mSeparaterView = v;
        processCursor(cursor);
	}

	@Override
	public int getCount() {
		Cursor c = getCursor();
		// A null cursor gives 0 even when the list still holds items; otherwise the list size is
		// used, which may differ from the cursor count after reassignOrderMemberList.
		return c == null ? 0 : contactItemList == null ?  c.getCount() : contactItemList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return contactItemList != null ? contactItemList.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return contactItemList != null ? contactItemList.get(position)._id : 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// bindView takes no position argument, so the row index is passed through this field.
		mNowPosition = position;	
		View v;
		Cursor cursor = getCursor();
		if (convertView == null) {
			v = newView(mContext, cursor, parent);
		} else {
            v = convertView;
        }
		
		bindView(v, mContext, cursor);
		return v;
	}

	/**
	 * Rebuilds contactItemList from scratch; a null cursor leaves the current list untouched.
	 */
	protected void processCursor(Cursor cursor) {
		if (cursor != null) {
			contactItemList.clear();
			if (idIdx == -1) {
				idIdx = cursor.getColumnIndex(Contacts._ID);
			}
			
			if (nameIdx == -1) {
				nameIdx = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
			}
			
			if (photoIdIdx == -1) {
				photoIdIdx = cursor.getColumnIndex(Contacts.PHOTO_ID);
			}
			
			if (accountTypeIdx == -1) {
				accountTypeIdx = cursor.getColumnIndex("ext_account_Type");
			}
			
			if (readonlyIdx == -1) {
				readonlyIdx = cursor.getColumnIndex("contact_is_read_only");
			}
			
			if (lookupIdx == -1) {
				lookupIdx = cursor.getColumnIndex(Contacts.LOOKUP_KEY);
			}

			if(cursor.moveToFirst()) {
				do {
					long id  = cursor.getLong(idIdx);
					CharSequence title = cursor.getString(nameIdx);
					long photoId  = cursor.getLong(photoIdIdx);

					MemberItem item = new MemberItem(id, title);
					item.PhotoID = photoId;

					// Account type and lookup key are read only when both columns exist; otherwise
					// both stay null on the item.
					if (accountTypeIdx >= 0 && lookupIdx >= 0) {
						String type = cursor.getString(accountTypeIdx);
						String lookupKey = cursor.getString(lookupIdx);
						item.lookup = lookupKey;
						// A linked contact has its account type replaced by the literal "Linked".
						type = LinkUtils.isLinkedContact(lookupKey) ? "Linked" : type;
						item.accountType = type;	
					}

					if (readonlyIdx >= 0) {
						// Only a column value of exactly 1 marks the item read-only.
						item.isReadOnly = (cursor.getInt(readonlyIdx) == 1);
					}
					contactItemList.add(item);

				} while (cursor.moveToNext());
			}
			// Puts the cursor back before its first row, so later code that walks it with
			// moveToNext starts from the first row.
			cursor.moveToPosition(-1);
		}		
	}
	
    public int getDragItemID() {
        return R.id.drag_item;
    }
    
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		HtcListItemBuilder view =new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.DELETEBUTTON_PHOTO_2TEXT);
		iniNewView(view);
		return view;
	}

    /**
     * Builds the ViewTag once per new row view, so bindView only fills in content.
     */
    protected void iniNewView(HtcListItemBuilder view){
    	ViewTag tag = new ViewTag();
    	RelativeLayout.LayoutParams paramsId = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
    	paramsId.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	paramsId.addRule(RelativeLayout.CENTER_VERTICAL);
        ImageView arrangeButton = new ImageView(mContext);
        arrangeButton.setLayoutParams(paramsId);
    	HtcListItem2LineText htcListItem2LineText = view.get2LineText();
    	HtcDeleteButton deletebutton = view.getDeleteButton();
		HtcListItemQuickContactBadge imageIndecater = view.getQuickContactBadge();
        imageIndecater.getBadge().setOverlay(null);
        // The arrange image gets the id from getDragItemID, so other code can find it by that id;
        // subclasses can leave it out through needAddArrangeButton.
        if (needAddArrangeButton()) {
            arrangeButton.setId(getDragItemID());
            arrangeButton.setImageDrawable(mContext.getResources().getDrawable(ResourcesUtils.SpecificIcon.getGroupRearrange()));
            view.addView(arrangeButton);
        }
        // The delete button does not take clicks itself; its checked state changes only through
        // setCheckBoxClick and bindView.
        deletebutton.setClickable(false);
		tag.deleteButton = deletebutton;
		tag.iconView = imageIndecater.getBadge();
		tag.primaryTextView = htcListItem2LineText;
		tag.primaryTextView.setSecondaryText(null);
		view.setTag(tag);

    }
    
    protected boolean needAddArrangeButton() {
        return true;
    }
    
    /**
     * The id argument is not used; the row is found by position, and views whose tag is not a
     * ViewTag are ignored.
     */
    public void setCheckBoxClick(View v, int position, long id) {
        if(contactItemList != null) {
        	MemberItem item = contactItemList.get(position);
        	if (item != null) {
        		ViewTag tag = null;
        		if (ViewTag.class.isInstance(v.getTag())) {
        			tag = (ViewTag)v.getTag(); 
        		}
        		if(tag != null ) {
            		HtcDeleteButton deletebutton =  tag.deleteButton;
        	        if(item != null ) item.IsDeleted = ! item.IsDeleted;
        	        if(deletebutton != null) {
        	        	deletebutton.setChecked(item.IsDeleted);
        	        }
        		}
        	}
        }
    }
    
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		int position = mNowPosition;
		// The cursor argument is ignored, and the row always comes from contactItemList at
		// mNowPosition.
		MemberItem item = contactItemList.get(position);
		ViewTag tag = (ViewTag)view.getTag();
		if (tag != null) {
			CharSequence name = item.displayName;
			HtcDeleteButton deletebutton =  tag.deleteButton;
	        if(deletebutton != null) {
	        	deletebutton.setChecked(item.IsDeleted);
	        }
			if (tag.primaryTextView != null) {
				if (TextUtils.isEmpty(name)) {
					tag.primaryTextView.setPrimaryText(mContext.getResources().getString(R.string.people_unnamed));
				} else {
					tag.primaryTextView.setPrimaryText(name.toString());
				}
			}
			
			// The previous photo is kept until the new drawable is set, and only then recycled.
			Bitmap cache = tag.cachebitmap;
			Bitmap photoBitmap = null;
			
			if(context != null) {
				try {
					// An OutOfMemoryError leaves photoBitmap null, so the default avatar is shown
					// instead.
					photoBitmap = PhotoUtils.loadThumbnail(context.getContentResolver(), item.PhotoID);
				} catch (OutOfMemoryError e) {
					if (DEBUG) {
						Log.w(TAG, "fail to load photo");
					}
				}
			}

			ImageView iconView = tag.iconView;
			if (iconView != null) {
				if (photoBitmap == null) {
					Drawable temp = PhotoUtils.getDefaultAvatarRoundedDrawable(context,
                            item.displayName == null ? "" : item.displayName.toString(), item.lookup);
					iconView.setImageDrawable(temp);
					tag.cachebitmap = null;
				} else {
					Drawable temp = ContactPhotoManagerUtil.getRoundedDrawable(context, photoBitmap);
					iconView.setImageDrawable(temp);
					tag.cachebitmap = photoBitmap;
				}
				if (cache != null && !cache.isRecycled()){
					cache.recycle();
				}
			}
		}
	}
    
	@Override
	protected void onContentChanged () {
		// Only marks the adapter dirty; it does not requery or rebuild the list.
		isDirty = true;
	}
	@Override
	public void changeCursor(Cursor c) {
		super.changeCursor(c);
		// The list is rebuilt after the base class switches cursors, so any reordering or delete
		// marks are lost.
		processCursor(c);
	}
	
	/**
	 * Switches cursors but keeps contactItemList, so the current order and delete marks survive;
	 * getCount still follows the list size.
	 */
	public void changeCursorWithoutProcess(Cursor c) {
		super.changeCursor(c);
	}
	
	public ArrayList<MemberItem> getOrderMemberList() {
		// Returns the live list rather than a copy, so callers' changes show up in the adapter.
		return contactItemList;
	}
	
    public void reassignOrderMemberList(ArrayList<MemberItem> items) {
        contactItemList.clear();
        contactItemList.addAll(items);
    }

    /**
     * This adapter has no insert view, and its insert-view hooks consume no click, long-click or
     * touch events.
     */
    @Override
    public View getInsertView(View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void onInsertViewClick(View v) {
    }

    @Override
    public boolean onInsertViewLongClick(View v) {
        return false;
    }

    @Override
    public boolean onInsertViewTouch(View v, MotionEvent mv) {
        return false;
    }
}
