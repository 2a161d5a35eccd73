/*
 * Binds contact rows from a cursor into car-mode list items that show a name and a photo. The
 * constructor sets up the photo loader, records column indexes with updateIndex and decodes the
 * default person and SIM avatars. bindView then styles each row, sets its name and picks a photo.
 * The photo comes either from mPhotoManager, when a caller has set one, or from a synchronous load
 * with the default and SIM bitmaps as fallbacks.
 */
package com.htc.contacts.carmode;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.htc.contacts.ContactPhotoManager;
import com.htc.contacts.carmode.view.AutoMotiveQuickContactBadge;
import com.htc.contacts.carmode.view.LayoutManager;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactPhotoManagerUtil;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcListItem2LineText;

public class AutomotivePhotoPeopleAdapter extends CursorAdapter {

	protected Context mContext;
	private Bitmap mDefaultAvator;
	private Bitmap mDefaultSIMAvator;
	private Bitmap mDefaultSIMAvatorSlot1;
	private Bitmap mDefaultSIMAvatorSlot2;

	/**
	 * Column indexes into the cursor. A value of -1 means the column is absent. updateIndex never
	 * sets mIdxLookupKey, so it stays -1 unless a caller assigns it.
	 */
	public int mIdxID = -1;
	public int mIdxDisplayName = -1;
	public int mIdxLookupKey = -1;
	public int mIdxAccountType = -1;
	/**
	 * Integer.MAX_VALUE is the marker that getLong treats as no column, yielding photo id 0.
	 */
	public int mIdxPhotoId = Integer.MAX_VALUE;
	public int mIdxPhotoFileId = Integer.MAX_VALUE;
	/**
	 * Stays null until a caller assigns it; bindView picks between its two photo paths by whether
	 * this is set.
	 */
	public ContactPhotoManager mPhotoManager = null;

	public AutomotivePhotoPeopleAdapter(Context context, Cursor c) {
		super(context, c);
		mContext = context;
		configurePhotoLoader();
		// With a null cursor the index fields keep their defaults.
		updateIndex(c);
		mDefaultAvator = BitmapFactory.decodeResource(context.getResources(),	ResourcesUtils.AutoMotiveDefaultIcon.getPeopleIconS());
		mDefaultSIMAvator = BitmapFactory.decodeResource(context.getResources(),	ResourcesUtils.AutoMotiveDefaultIcon.getPeopleSIMIconS());

		mDefaultSIMAvatorSlot1 = BitmapFactory.decodeResource(context
				.getResources(), ResourcesUtils.AutoMotiveDefaultIcon
				.getPeopleSIMIconSByteSlot(0));

		mDefaultSIMAvatorSlot2 = BitmapFactory.decodeResource(context
				.getResources(), ResourcesUtils.AutoMotiveDefaultIcon
				.getPeopleSIMIconSByteSlot(1));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.PHOTO_2TEXT_AUTOMOTIVE, false, true);
	}
	
	/**
	 * If the name column is missing or the value is null, the unknown-contacts string is shown
	 * instead. The second text line is always hidden.
	 */
	public void bindName(View view, Context context, Cursor cursor) {
		String name = null;
		if (mIdxDisplayName >= 0) {
			name = cursor.getString(mIdxDisplayName);
		}
		if (name == null) {
			((HtcListItemBuilder)view).get2LineTextAutomotive().setPrimaryText(
					context.getResources().getString(
							R.string.unknown_contacts));
		} else {
			((HtcListItemBuilder)view).get2LineTextAutomotive().setPrimaryText(name);
		}
		((HtcListItemBuilder)view).get2LineTextAutomotive().setSecondaryTextVisibility(View.GONE);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		setupStyle(view, context);	
		bindName(view, context, cursor);
		
		long photoId = getLong(cursor, mIdxPhotoId);
		if(mPhotoManager != null) {
			// A photo id of 0 means no stored photo. SIM contacts then get their slot icon, and
			// any badge photo set through mPhotoManager is removed first; other contacts still go
			// through loadThumbnail with id 0.
			if (photoId == 0) {
				String accountType = null;
				if (mIdxAccountType >= 0) {
					accountType = cursor.getString(mIdxAccountType);
				}

				if (SIMAccount.isSIMContactAccountType(accountType)) {

					Bitmap iconBitmap = getSimIconBitmap(accountType);
					mPhotoManager.removePhoto(((HtcListItemBuilder)view).getQuickContactBadge().getBadge());

					Drawable photoDrawable = new BitmapDrawable(context.getResources(), iconBitmap);
					((HtcListItemBuilder)view).setPhotoImage(photoDrawable);
				} else {
					mPhotoManager.loadThumbnail(((HtcListItemBuilder)view).getQuickContactBadge().getBadge(), photoId, false);
				}

			} else {
				mPhotoManager.loadThumbnail(((HtcListItemBuilder)view).getQuickContactBadge().getBadge(), photoId, false);
			}
			
		}else{
			// Without a photo manager, the photo is loaded synchronously and scaled to the size of
			// the default avatar. If nothing loads, the SIM icon or the default avatar is used.
			Bitmap photo = null;
			if (photoId != 0) {
				photo = ContactsUtils.getRGB565ContactPhoto(context, 0, photoId);
				if(mDefaultAvator != null && photo != null) {
					photo = ContactsUtils.reSizePhoto(photo, mDefaultAvator.getWidth(), mDefaultAvator.getHeight());
				}
			}
			if (photo == null) {		
				String accountType = null;
				if (mIdxAccountType >= 0) {
					accountType = cursor.getString(mIdxAccountType);
				}
				if (SIMAccount.isSIMContactAccountType(accountType)) {
					photo = getSimIconBitmap(accountType);
				}else{
					photo = mDefaultAvator;
				}
			}
			Drawable photoDrawable = new BitmapDrawable(context.getResources(), photo);
			((HtcListItemBuilder)view).setCarPhotoImage(photoDrawable);
		}
	}

	/**
	 * Sets the row height from LayoutManager, full width, and a square photo badge whose side
	 * equals that height. The method returns without change if the view or context is null.
	 */
	public void setupStyle(View v, Context context) {
		if(null == v || null == context)
			return;
		int height = LayoutManager.getInstance(context).getListItemHeight();

		HtcListItem2LineText item2LineText = ((HtcListItemBuilder)v).get2LineTextAutomotive();
		TextView primaryTextView = item2LineText.getPrimaryTextView();
		TextView secondaryTextView = item2LineText.getSecondaryTextView();
		primaryTextView.setTextAppearance(R.style.fixed_automotive_darklist_primary_m);
		secondaryTextView.setTextAppearance(R.style.fixed_automotive_darklist_secondary_m);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		((HtcListItemBuilder)v).setLayoutParams(lp);
		
		AutoMotiveQuickContactBadge badge = (AutoMotiveQuickContactBadge)((HtcListItemBuilder)v).getQuickContactBadge();
		badge.enableRoundSize(false);
		badge.setPhotoSize(height);		
	}
	
	protected void updateIndex(Cursor cursor) {
		if (cursor != null) {
			mIdxDisplayName = cursor.getColumnIndex("display_name");
			mIdxID = cursor.getColumnIndex("_id");
			mIdxPhotoId = cursor.getColumnIndex("photo_id");
			mIdxPhotoFileId = cursor.getColumnIndex("photo_file_id");
			mIdxAccountType = cursor.getColumnIndex("ext_account_Type");

		}
	}

	/**
	 * Returns 0 when the index is the MAX_VALUE marker or the cell is SQL NULL; otherwise it
	 * returns the cell's long value.
	 */
	private long getLong(Cursor cursor, int idx) {
		return idx != Integer.MAX_VALUE ? (cursor.isNull(idx) ? 0 : cursor
				.getLong(idx)) : 0;
	}

	/**
	 * Returns null when the id column is absent. With a lookup key column it builds a lookup URI;
	 * otherwise it appends the id to the contacts content URI.
	 */
	public Uri getContactUri(Cursor cursor) {
		Uri ret = null;
		if (mIdxID >= 0) {
			long itemId = cursor.getLong(mIdxID);
			if (mIdxLookupKey >= 0) {
				String lookupKey = cursor.getString(mIdxLookupKey);
				ret = ContactsContract.Contacts.getLookupUri(itemId, lookupKey);
			} else {
				ret = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, itemId);
			}
		}
		return ret;
	}
	
	/**
	 * Turns off the default-while-flinging and fade-in options and sets the default avatar through
	 * static methods of ContactPhotoManagerUtil and ContactPhotoManager.
	 */
	protected void configurePhotoLoader() {
		if (mContext != null) {
			ContactPhotoManagerUtil.setShowDefaultWhenFling(false);
			ContactPhotoManagerUtil.setFadeInAnimation(false);
			ContactPhotoManager.setmDefaultAvatar(mContext.getDrawable(ResourcesUtils.AutoMotiveDefaultIcon.getPeopleIconS()));
		}
	}
	
	/**
	 * On a dual-SIM device, slot 0 maps to the first slot bitmap and slot 1 to the second. Any
	 * other slot, or a single-SIM device, gets the generic SIM bitmap.
	 */
	private Bitmap getSimIconBitmap(String accountType) {
		Bitmap iconBitmap;
		iconBitmap = mDefaultSIMAvator;
		if (Constants.isDualSimDevice()) {
			int slot = SIMAccount.getSlotByAccountType(accountType);
			if (slot == 0) {
				iconBitmap = mDefaultSIMAvatorSlot1;
			} else if (1 == slot) {
				iconBitmap = mDefaultSIMAvatorSlot2;
			}
		}
		return iconBitmap;
	}

}
