/*
 * Lists the account types a contact can be linked into, one row per AccountType, and also serves
 * as an expandable-list source. getView fills each row with the sync adapter's icon and title,
 * loaded from that adapter's package. The toggle view is a fixed row that uses the default avatar
 * and the viewOther text. getMaxShowingEntries and getToggleView both work from the last index,
 * which is the list size minus one.
 */
package com.htc.contacts.link;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.htc.contacts.link.ContactLinkActivity.ListItemCache;
import com.htc.contacts.model.AccountType;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contacts.widget.ILinearExpandableListAdapter;
import com.htc.contactssub.R;

import java.util.ArrayList;

public class LinkTypeListAdapter extends ArrayAdapter implements ILinearExpandableListAdapter{

	private static final String TAG = "LinkTypeListItem";
	private Context mContext;
	/**
	 * Held by reference, and getAvailableAccount returns this same list.
	 */
	private ArrayList<AccountType> mAvailableAccount;
	public int mPosition;

	public LinkTypeListAdapter(Context context,
			ArrayList<AccountType> availableAccount) {
		super(context, android.R.layout.simple_list_item_2, availableAccount);
		mContext = context;
		mAvailableAccount = availableAccount;

	}
	
	public ArrayList<AccountType> getAvailableAccount(){
		return mAvailableAccount;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		// convertView only carries the cache. When none is given, a PHOTO_2TEXT item is created to
		// hold a new cache marked with type 3.
		if (convertView == null) {
			ListItemCache cache = new ListItemCache("type");

			convertView = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.PHOTO_2TEXT);
			cache.mType = 3;
			convertView.setTag(cache);
		}
		
		ListItemCache cache = (ListItemCache) convertView.getTag();
		
		int mPosition = position;
		cache.mPos = position;
		
		// A fresh COLORICON_2TEXT item is built on every call and shares convertView's cache, whose
		// mPos is now this position. The returned view is therefore never the recycled one.
		view = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.COLORICON_2TEXT);
		view.setTag(cache);		
		AccountType source = mAvailableAccount.get(mPosition);
		// A row is filled only when the package, icon and title are all known; otherwise the blank
		// item is returned. A null title gives an empty primary line.
		if (source != null && !TextUtils.isEmpty(source.syncAdapterPackageName) && source.iconRes != -1 && source.titleRes != -1) {
			Drawable icon = mContext.getPackageManager().getDrawable(source.syncAdapterPackageName, source.iconRes, null);
			((HtcListItemBuilder) view).getColorIcon().setColorIconImageDrawable(icon);
			CharSequence title = mContext.getPackageManager().getText(source.syncAdapterPackageName, source.titleRes, null);
			((HtcListItemBuilder) view).setListItem2Text(title == null ? "" : title.toString(),
					mContext.getResources().getString(R.string.htc_select_link_source, title));
		} 
		
		return view;
	}
	
	

	@Override
	public int getMaxShowingEntries() {
		// One less than the account count, so 4 accounts allow 3 entries. An empty list gives -1,
		// and a null list gives 0.
		return mAvailableAccount != null ? mAvailableAccount.size() - 1 : 0;
	}
	
	@Override
	public boolean onToggleViewLongClick(View v) {
		return false;
	}
	
	@Override
	public boolean isToggleViewAvailable() {
		return true;
	}

	@Override
	public View getToggleView(View convertView, ViewGroup parent) {
		if (convertView == null) {
			ListItemCache cache = new ListItemCache("type");

			convertView = new HtcListItemBuilder(mContext, HtcListItemBuilder.ListItemType.PHOTO_2TEXT);
			cache.mType = 3;
			convertView.setTag(cache);
		}
		ListItemCache cache = (ListItemCache) convertView.getTag();		      
		// Points at the last index, for example 3 when there are 4 accounts.
		cache.mPos=mAvailableAccount.size() - 1;

		((HtcListItemBuilder) convertView).setPhotoImage(ResourcesUtils.DefaultIcon.getContactAvatar());
	    ((HtcListItemBuilder) convertView).setListItem2Text(mContext.getResources().getString(R.string.viewOther),mContext.getResources().getString(R.string.htc_select_link_source,mContext.getResources().getString(R.string.nn_other)));

		return convertView;
	}
	
	@Override
	public void onToggleViewClick(View v) {
	}
	
	@Override
	public boolean onToggleViewTouch(View v, MotionEvent mv) {
		return false;
	}
	
}
