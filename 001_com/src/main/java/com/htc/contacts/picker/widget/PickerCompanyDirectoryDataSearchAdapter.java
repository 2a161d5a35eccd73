/*
 * Shows company-directory phone or email search results in a picker list and tracks which rows the
 * user has checked. query fetches rows for the directory account, and generateDataCursor renumbers
 * them into a MatrixCursor whose first column is a 0-based row counter; query then builds a parallel
 * list of name/data maps that takes over when the cursor is swapped. Check states live in a
 * SparseBooleanArray keyed by that counter, and the
 * same key indexes the map list. Before the cursor is replaced, the checked rows are copied into
 * the running name and address lists, and both the checks and the map list are reset.
 */
package com.htc.contacts.picker.widget;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.htc.contacts.util.DirectoryUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.PhotoUtils;
import com.htc.contacts.widget.BaseContactListItemCache;
import com.htc.contacts.widget.CompanyDirectorySearchAdapter;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PickerCompanyDirectoryDataSearchAdapter extends
		CompanyDirectorySearchAdapter {
	private static final String TAG = "PickerCompanyDirectoryDataSearchAdapter";
	protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    /**
     * Data kind passed to the directory query, taken from the constructor's selection argument.
     */
    private int mlist_data_kind;

	private boolean mEnbleSaveToArray = true;

	/**
	 * Row maps with "display_name" and "data" keys; check keys are used as indexes into this list.
	 */
	private List<HashMap<String, String>> mCompanyDirectoryDataMapList = new ArrayList<HashMap<String, String>>();

	/**
	 * Check states keyed by the renumbered _id of each row, not by list position.
	 */
	private SparseBooleanArray mCompanyDirectorySearchSB = new SparseBooleanArray();

	/**
	 * Names collected from checked rows across cursor swaps; its entries line up one-for-one with
	 * mMailaddressList.
	 */
	private ArrayList<String> mNameList = new ArrayList<String>();

	private ArrayList<String> mMailaddressList = new ArrayList<String>();

	private String MailLabel = null;

	// ========================================================================
	// Constructor
	// ========================================================================
	public PickerCompanyDirectoryDataSearchAdapter(Activity activity,
			int Layout, String[] search_projection, boolean isShowDirectory, int selection) {
        super(activity, Layout, search_projection, isShowDirectory);
		MailLabel = mContext.getString(R.string.nn_email) + ":";
        mlist_data_kind = selection;
	};

	public void putComanyDirectoryContactCheck(int key, boolean values) {
		mCompanyDirectorySearchSB.put(key, values);
	}

	/**
	 * Gets the current check status of an item in the list.
	 * 
	 * @param position
	 *            The key of the item whose status is returned.
	 * @return The check status of an item in the list.
	 */
	public boolean getComanyDirectoryContactCheck(int position) {
		// Keys never set read as unchecked.
		return mCompanyDirectorySearchSB.get(position, false);
	}

	public int getComanyDirectoryContactKeyAt(int index) {
		return mCompanyDirectorySearchSB.keyAt(index);
	}

	public boolean getComanyDirectoryContactValueAt(int index) {
		return mCompanyDirectorySearchSB.valueAt(index);
	}

	/**
	 * Clears the check status of all items in the list.
	 */
	public void clearComanyDirectoryContacts() {
		mCompanyDirectorySearchSB.clear();
	}

	/**
	 * Returns the set of check states in the list. The result should not be
	 * modified.
	 * 
	 * @return SparseBooleanArray holding the check states
	 */
	public SparseBooleanArray getComanyDirectoryContacts() {
		// Returns the live array, so changes made by the caller change this adapter's check state.
		return mCompanyDirectorySearchSB;
	}

	/**
	 * Returns the number of entries held in the check state array.
	 * 
	 * @return The number of entries
	 */
	public int getComanyDirectoryContactSize() {
		return mCompanyDirectorySearchSB.size();
	}

	public boolean hasTrueInComanyDirectoryContact() {
		return hasTrueInSparseBooleanArray(mCompanyDirectorySearchSB);
	}

	public boolean isKeyExist(int key) {
		// Tells an unchecked key that was stored as false apart from a key that was never stored.
		return mCompanyDirectorySearchSB.indexOfKey(key) >= 0;
	}

	@Override
	protected HtcListItemBuilder createHtclistItem(Context context,Cursor cursor, ViewGroup parant) {
	        return new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.PHOTO_2TEXT_CHECKBOX);
	}

	@Override
	public void changeCursor(Cursor cursor) {

		Cursor cs = getCursor();
		// Checked rows are collected before super.changeCursor replaces the cursor, because the
		// stored keys only match the row numbering of the current data.
		if (cs != null && mEnbleSaveToArray) {
			saveCpToArray();
		}

		super.changeCursor(cursor);
	};

	@Override
	protected void query(DirectoryUtils.AccountDirectory account) {
		// The activity is held by a reference that can be empty; if the activity is gone, nothing
		// is queried and no message is sent.
		Activity activity = mRefActivity.get();
		if (activity != null) {
			if (DEBUG) Log.v(TAG, "query E: " + this + "   :  " + Thread.currentThread().getId());
			Cursor cursor = DirectoryUtils.PhoneEmailDirectoryQuery.getPhoneEmailDirectoryDatas(
					activity, mlist_data_kind, account.getDirectoryId(),
					_SearchString);

			final Cursor result = generateDataCursor(cursor);
			if (result != null && result.getCount() > 0) {
				final List<HashMap<String, String>> dataList = getPhoneMailResultList(result);
				// The cursor swap is posted to mHandler, so changeCursor runs on the handler's
				// thread rather than the one running this query.
				Runnable r = new Runnable() {
					@Override
					public void run() {
						changeCursor(result);
						mCompanyDirectoryDataMapList = dataList;
					}
				};
				mHandler.post(r);
			} else {
				// An empty message is sent instead when the query returned no cursor or no
				// matching rows.
				mHandler.sendEmptyMessage(20485);
			}
			if (DEBUG) Log.v(TAG, "query X");
		}
	}

	/**
	 * Returns the cursor unchanged when it is null; otherwise it returns a new MatrixCursor and
	 * closes the source cursor.
	 */
	protected Cursor generateDataCursor(Cursor cursor) {
		Cursor result = cursor;
		if (cursor != null) {

			MatrixCursor selfMatrixCursor = new MatrixCursor(
					DirectoryUtils.PhoneEmailDirectoryQuery.PHONE_EMAIL_DIRECTORY_PROJECTION_FILTER);
			// Starts at -1 so the first kept row gets _id 0. For example, if source types are 1,
			// 5, 2, the kept rows get _id 0 and 1.
			int count = -1;
			while (cursor.moveToNext()) {
				String data = cursor.getString(4);
				int type = cursor.getInt(5);
				// Rows with a type above 3 or with empty data are dropped, and they do not use up a
				// counter value.
				if (type <= 3 && !TextUtils.isEmpty(data)) {
					String name = cursor.getString(1);
					String lookup = cursor.getString(2);
					String cid = cursor.getString(3);
					count++;
					String[] tempRow = new String[] { String.valueOf(count),
							name, lookup, cid, data, String.valueOf(type),
							"eas_accounttype", };
					Log.d(TAG, "data:" + data + ", type:" + type);
					selfMatrixCursor.addRow(tempRow);
				}
			}
			cursor.close();
			cursor = null;

			result = selfMatrixCursor;
		}
		return result;
	}
	
	/**
	 * Reads column 0 as the check key, column 1 as the name, column 2 as the lookup key and column
	 * 4 as the secondary text. Views whose tag is not a BaseContactListItemCache are left
	 * untouched.
	 */
	public final void bindForData(View view, Context context, Cursor cursor) {
		Object tag = view.getTag();
		if (!(tag instanceof BaseContactListItemCache)) {
			return;
		}
		BaseContactListItemCache viewCache = (BaseContactListItemCache) tag;
		int cursorindex = 0;
		final int _id = cursor.getInt(cursorindex++);
		String name = cursor.getString(cursorindex++);
		final String lookupKey = cursor.getString(cursorindex++);
		String email = cursor.getString(4);

		
		// Set name into HtcAlphabetListItem2LineText
		if ( viewCache.mListItem2LineText != null ){
			viewCache.mListItem2LineText.setPrimaryText(name);
			viewCache.mListItem2LineText.setSecondaryText(email);
		}
		// Set Check status
		boolean ischeck = getComanyDirectoryContactCheck(_id);
		if ( viewCache.mListItemCheckBox != null ){
			// The checkbox only shows the state; clicks go to the list row and are recorded
			// through putComanyDirectoryContactCheck.
			viewCache.mListItemCheckBox.setClickable( false );
			viewCache.mListItemCheckBox.setChecked( ischeck );
		}
		
		// Set photo into HtcListItemQuickContactBadge
		if( viewCache.mListItemQuickContactBadge != null ){
			final ImageView imageView = viewCache.mListItemQuickContactBadge.getBadge();
			if ( imageView != null )
				imageView.setImageDrawable( PhotoUtils.getDefaultAvatarRoundedDrawable(mContext, name, lookupKey)); 
		}
			
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		bindForData(view, context, cursor);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	/**
	 * Appends the checked rows to the caller's lists and leaves the check states and map list
	 * unchanged. Calling it twice adds the same entries twice.
	 */
	public void saveCpToArray(ArrayList<String> namelist,
			ArrayList<String> maillist) {

		// Goes through the sparse array by index, so keys come out in ascending order, and entries
		// stored as false are skipped.
		for (int i = 0; i < getComanyDirectoryContactSize(); i++) {
			if (getComanyDirectoryContactValueAt(i)) {
				if (DEBUG) Log.d(TAG, "devuser add sb index:" + i);
				int Key = getComanyDirectoryContactKeyAt(i);
				HashMap<String, String> item = mCompanyDirectoryDataMapList
						.get(Key);
				String name = item.get("display_name");
				namelist.add(name);
				String mailaddress = item.get("data");
				maillist.add(mailaddress);
			}
		}
	}

	/**
	 * Same walk as above, but it fills the adapter's own lists and then resets the checks and the
	 * map list. The collected lists are only emptied by clearNameList and clearMailAddressList.
	 */
	public void saveCpToArray() {
		for (int i = 0; i < getComanyDirectoryContactSize(); i++) {
			if (getComanyDirectoryContactValueAt(i)) {
				int Key = getComanyDirectoryContactKeyAt(i);
				HashMap<String, String> item = mCompanyDirectoryDataMapList
						.get(Key);
				String name = item.get("display_name");
				mNameList.add(name);
				String mailaddress = item.get("data");
				mMailaddressList.add(mailaddress);
			}
		}
		// clear the current check states and data list
		clearComanyDirectoryContacts();
		clearCompanyDirectoryDataMapList();
	}

	protected static final boolean hasTrueInSparseBooleanArray(SparseBooleanArray sb) {
		// Returns false for an empty array and stops at the first true value.
		boolean result = false;
		final int size = sb.size();
		for (int i = 0; i < size; i++) {
			if (sb.valueAt(i)) {
				result = true;
				break;
			}
		}
		return result;
	}

	private List<HashMap<String, String>> getPhoneMailResultList(Cursor cursor) {
		List<HashMap<String, String>> myData = new ArrayList<HashMap<String, String>>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String data = cursor.getString(4);

				String name = cursor.getString(1);
				
				// keep only rows that carry data
				if (!TextUtils.isEmpty(data)) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("display_name", name);
					map.put("data", data);
					myData.add(map);
				}
			}
			// The loop leaves the cursor past its last row; moving it back to the first row leaves
			// it positioned on data for whoever reads it next.
			cursor.moveToFirst();
		}
		return myData;
	}


	public void clearCompanyDirectoryDataMapList() {
		mCompanyDirectoryDataMapList.clear();
	}

	public void clearNameList() {
		mNameList.clear();
	}

	public void clearMailAddressList() {
		mMailaddressList.clear();
	}

	public ArrayList<String> getNameList() {
		return mNameList;
	}

	public ArrayList<String> getMailAddressList() {
		return mMailaddressList;
	}

	public int getNameListSize() {
		return mNameList.size();
	}

	public int getMailAddressListSize() {
		return mMailaddressList.size();
	}

	public void addNameToList(String name) {
		mNameList.add(name);
	}

	public void addMailAddressToList(String address) {
		mMailaddressList.add(address);
	}

	public String getNameFromListAt(int pos) {
		// Shares its index with getMailAddressFromListAt, because names and addresses are always
		// appended in pairs by saveCpToArray.
		return mNameList.get(pos);
	}

	public String getMailAddressFromListAt(int pos) {
		return mMailaddressList.get(pos);
	}

}
