/*
 * Backs a picker list whose rows are contact groups, each shown with a name, a member count and a
 * checkbox, and turns the checked groups into the phone or email data rows of their members. Check
 * state lives in mGroupcontactsMap, keyed by group title. bindForData reads that map to set each
 * checkbox and writes false back for titles it has not seen before.
 * addCheckedGroupContactToContactList first queries the members of each checked title, then
 * queries their data rows. It either records data IDs in the two SparseBooleanArrays, which the
 * getCollect*SBIDs methods read back, or appends AddressEntryDataItem entries. Filtering is handed
 * to the owning fragment's doFilter.
 */
package com.htc.contacts.picker.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.htc.contacts.picker.AbsPickerBase;
import com.htc.contacts.widget.AddressEntryDataItem;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib1.phonecontacts.HEPOnly.GroupUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class GroupPickerContatsListAdapter
		extends
		AbsPickerAdapter {
	private static final String TAG = GroupPickerContatsListAdapter.class
			.getSimpleName();
	/**
	 * Check state per group title. Every value stored here comes from a primitive boolean, so a
	 * key is present only after it has been put or bound.
	 */
	private HashMap<String, Boolean> mGroupcontactsMap = new HashMap<String, Boolean>();
	/**
	 * Keyed by contact id during expansion, holding the DATA1 value chosen for that contact;
	 * bindForData removes an entry when its group id column and data1 match.
	 */
	private HashMap<Integer, String> mGroupContactMapping = new HashMap<Integer, String>();
	/**
	 * Member count per group title; getGroupSelectionCount adds these up for checked titles only.
	 */
	protected HashMap<String, Integer> mGroupSelectionCounts = new HashMap<String, Integer>();

	private StringBuilder builder = new StringBuilder();
	/**
	 * Data row IDs gathered only when expansion runs with saveToSB true; clearAllData does not
	 * reset these arrays.
	 */
	private SparseBooleanArray mCollectMailSB = new SparseBooleanArray();
	private SparseBooleanArray mCollectPhoneSB = new SparseBooleanArray();

	public GroupPickerContatsListAdapter(AbsPickerBase abPicker, Context context,
			Cursor cursor) {
		super(abPicker, context, cursor);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	public void putGroupTitleChecked(final String groupTitle,
			final boolean blChecked) {
		mGroupcontactsMap.put(groupTitle, blChecked);
	}

	public Boolean getGroupTitleChecked(final String groupTitle) {
		return mGroupcontactsMap.get(groupTitle);
	}

	public void putGroupTitleCount(final String groupTitle, final int count) {
		mGroupSelectionCounts.put(groupTitle, count);
	}

	public boolean hasTrueInGroupData() {
		boolean hasTrueInGroupData = false;
		Collection<Boolean> dataOfGroup = mGroupcontactsMap.values();
		for (boolean item : dataOfGroup) {
			if (item) {
				hasTrueInGroupData = true;
				break;
			}
		}
		return hasTrueInGroupData;
	}

	public int getGroupTitleCount(String groupTitle) {
		return mGroupSelectionCounts.get(groupTitle);
	}

	public void putGroupContactIdValue(int mailId, String groupTitle) {
		mGroupContactMapping.put(mailId, groupTitle);
	}

	public String getGroupContactIdValue(int mailId) {
		return mGroupContactMapping.get(mailId);
	}

	public void removeGroupContactIdValue(int mailId) {
		mGroupContactMapping.remove(mailId);
	}

	public Set<String> getAllMapTitles() {
		return mGroupcontactsMap.keySet();
	}

	/**
	 * When the cursor has a summ_count column, returns the sum of the per-row counts, raising each
	 * count to at least 1 and skipping rows whose title is checked. Otherwise returns the plain
	 * row count. For counts 3, 0 and 5 with the third row checked, the result is 3 + 1 = 4.
	 */
	public int calculateContact(Cursor cursor) {
		int pos = cursor.getPosition();
		int counts = cursor.getCount();
		final String SUMMARY_COUNT = "summ_count";
		final String DISPLAY_NAME = "display_name";
		int gCountIdx = cursor.getColumnIndex(SUMMARY_COUNT);
		if (gCountIdx >= 0) {
			int total = 0;
			int displayGroupTitleIdx = cursor.getColumnIndex(DISPLAY_NAME);
			String displayGroupName = null;
			for (int i = 0; i < counts; ++i) {
				cursor.moveToPosition(i);
				int count = cursor.getInt(gCountIdx);
				count = count > 0 ? count : 1;
				if (displayGroupTitleIdx >= 0) {
					displayGroupName = cursor.getString(displayGroupTitleIdx);
				}
				// A missing title column or a null title both map to the "" key, so such rows
				// share one check state.
				if (null == displayGroupName) {
					displayGroupName = "";
				}
				if (null != mGroupcontactsMap.get(displayGroupName)
						&& mGroupcontactsMap.get(displayGroupName)) {
					continue;
				}
				total += count;
			}
			// Puts the cursor back where it was, because the loop above moved it and the adapter
			// binds by position.
			cursor.moveToPosition(pos);
			counts = total;
		}
		return counts;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		HtcListItemBuilder view = createHtclistItem(context, cursor, parent);
		AbsPickerAdapter.ListItemTagData tag = new AbsPickerAdapter.ListItemTagData(
				false, false);
		tag.mListItem2LineText = view.get2LineText();
		tag.mListItemCheckBox = view.getCheckBox();
		// The checkbox is not clickable, so a touch goes to the list row and not to the box.
		tag.mListItemCheckBox.setClickable(false);

		Configuration config = mContext.getResources().getConfiguration();
		// For the "ar" and "iw" locales, the secondary text is sized to wrap its content instead
		// of using its layout width.
		if (config.locale.getLanguage().equals("ar")
				|| config.locale.getLanguage().equals("iw")) {
			TextView textView = tag.mListItem2LineText.getText2();
			if (textView != null) {
				ViewGroup.LayoutParams lParams = textView.getLayoutParams();
				if (lParams != null) {
					lParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					textView.setLayoutParams(lParams);
				}
			}
		}
		view.setTag(tag);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		bindForData(view, cursor);
	}

	/**
	 * Counts group rows, those with a null value in column 5, whose non-empty title is checked.
	 * The count covers only the current cursor, unlike getCheckedItemCount. The cursor position is
	 * restored before returning.
	 */
	protected int getCurrentCursorCheckedNumber() {
		int number = 0;
		Cursor cursor = getCursor();
		if (null == cursor || cursor.isClosed()) {
			return number;
		}

		int pos = cursor.getPosition();
		if (cursor.moveToFirst()) {
			final int MIME_TYPE_INDEX = 5;
			final int GROUP_TITLE_INDEX = 0;
			String mimetype = null;
			String groupTitle = null;
			Boolean checked = null;
			ArrayList<Integer> groupPosList = new ArrayList<Integer>();
			do {
				mimetype = cursor.getString(MIME_TYPE_INDEX);
				if (null == mimetype) {
					groupTitle = cursor.getString(GROUP_TITLE_INDEX);
					if (!TextUtils.isEmpty(groupTitle)) {
						checked = mGroupcontactsMap.get(groupTitle);
						if (checked != null && checked) {
							++number;
						}
					}
					groupPosList.add(cursor.getPosition());
				}
			} while (cursor.moveToNext());
		}
		cursor.moveToPosition(pos);
		return number;
	}

	/**
	 * Adds up the stored counts of checked titles, treating a missing count as 0. With A checked
	 * holding 4 and B unchecked holding 7, the result is 4.
	 */
	public int getGroupSelectionCount() {
		int counts = 0;
		Set<String> keys = mGroupSelectionCounts.keySet();
		for (String key : keys) {
			boolean isChecked = null == mGroupcontactsMap.get(key) ? false
					: (boolean) mGroupcontactsMap.get(key);
			if (isChecked) {
				Integer count = mGroupSelectionCounts.get(key);
				counts += null == count ? 0 : count;
			}
		}
		return counts;
	}

	public void bindForData(View view, Cursor c) {
		Object obj = view.getTag();

		// Fixed column positions that rely on the order of the cursor's projection; a change to
		// that projection must keep these positions in step.
		final int GROUP_TITLE_INDEX = 0;
		final int MIME_TYPE_INDEX = 5;
		final int DATA1_INDEX = 6;
		final int GROUP_ID_INDEX = 10;
		final int USER_COUNT_INDEX = 11;
		String groupTitle = c.getString(GROUP_TITLE_INDEX);
		String mimetype = c.getString(MIME_TYPE_INDEX);
		String data1 = c.getString(DATA1_INDEX);
		int gId = c.getInt(GROUP_ID_INDEX);
		// check if group name is editable
		final int IS_RO_INDEX = c
				.getColumnIndex(Groups.GROUP_IS_READ_ONLY);
		if (IS_RO_INDEX > 0) {
			c.getInt(IS_RO_INDEX);
		}

		if (obj != null && obj instanceof AbsPickerAdapter.ListItemTagData) {
			ListItemTagData tag = (ListItemTagData) obj;
			int cDataType = tag.dataType;
			// 1: e-mail, 0: phone number, 2: group row
			if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
				cDataType = 1;
			} else if (mimetype != null) {
				cDataType = 0;
			} else {
				cDataType = 2;
			}
			tag.dataType = cDataType;

			int counts = c.getInt(USER_COUNT_INDEX);

			// getInt cannot show a SQL NULL, so a null count is replaced by -1 and the label shows
			// "(-1)".
			if (c.isNull(USER_COUNT_INDEX)) {
				counts = -1;
			}

			// The shared builder is reset for each bind and produces a label such as "Friends
			// (12)" from the display name and the count.
			builder.setLength(0);
			String displayName = GroupUtils.getDisplayGroupName(mContext,
					groupTitle, 1);
			CharSequence text1 = null, text2 = null;

			if (null != displayName) {
				CharSequence originalTxt = displayName;
				builder.append(originalTxt);
				builder.append(" (");
				builder.append(counts);
				builder.append(")");
				text1 = builder.toString();
			} else {
				// Falls back to the unknown_contacts string when GroupUtils gives no display name.
				text1 = mContext.getText(R.string.unknown_contacts);
			}

			if (null != tag.mListItem2LineText) {
				// Highlights mSearchKey in the label and keeps the plain label when the
				// highlighted result is empty.
				CharSequence tempSpan = obtainMarkSearchNameText(text1, mSearchKey);
				if (!TextUtils.isEmpty(tempSpan)) {
					text1 = tempSpan;
				}
				tag.mListItem2LineText.setPrimaryText(text1);
				// text2 is always null here, which clears any secondary text left on a recycled
				// view.
				tag.mListItem2LineText.setSecondaryText(text2);
			}

			boolean isChecked = false;
			if (groupTitle != null) {
				Boolean tempChecked = mGroupcontactsMap.get(groupTitle);
				// An absent entry becomes false and is written back, so getAllMapTitles then holds
				// every title that has been bound.
				isChecked = (tempChecked == null || !tempChecked) ? false
						: true;
				mGroupcontactsMap.put(groupTitle, isChecked);
			}

			if (tag.mListItemCheckBox != null) {
				tag.mListItemCheckBox.setChecked(isChecked ? true : false);
			}
			// The key is the group id from column 10, looked up in a map that expansion fills with
			// contact ids, and the entry is dropped only when the stored DATA1 equals this row's
			// data1.
			String dataMap = getGroupContactIdValue(gId);
			if (dataMap != null && dataMap.equals(data1)) {
				removeGroupContactIdValue(gId);
			}
		}
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		WeakReference<AbsPickerBase> ref = mRefFragment;
		if (null != ref) {
			AbsPickerBase fragment = ref.get();
			if (null != fragment && fragment.isAdded()) {
				mSearchKey = constraint.toString();
				fragment.mFilterMode = true;
				fragment.mCurrentFilterKey = constraint;
				return fragment.doFilter(constraint.toString());
			}
		}
		return null;
	}

	@Override
	public void setSubHeaderEnabled(boolean enable) {
		mIsSubHeaderEnabled = enable;
	}

	@Override
	public void setAutoHideSubHeaderEnabled(boolean enable) {
		mIsEnableHideSubHeaderIfEmpty = enable;
	}

	@Override
	protected boolean isHideSubHeaderIfEmpty() {
		// Always false, whatever setAutoHideSubHeaderEnabled has stored.
		return false;
	}

	protected ArrayList<AddressEntryDataItem> collectDataToEntryList() {
		// Passes every known title with saveToSB false, so entries are appended and the
		// SparseBooleanArrays stay as they are; only checked titles expand.
		ArrayList<AddressEntryDataItem> addressList = new ArrayList<AddressEntryDataItem>();
		addCheckedGroupContactToContactList(false, getAllMapTitles(),
				addressList);
		return addressList;
	}

	public void clearAllData() {
		mGroupcontactsMap.clear();
		mGroupContactMapping.clear();
		mGroupSelectionCounts.clear();
	}

	public ArrayList<Integer> getCollectMailSBIDs() {
		ArrayList<Integer> returnIds = new ArrayList<Integer>();
		// Keeps only keys with a true value, in the array's ascending key order.
		for (int i = 0; i < mCollectMailSB.size(); i++) {
			if (mCollectMailSB.valueAt(i)) {
				returnIds.add(mCollectMailSB.keyAt(i));
			}
		}
		return returnIds;
	}

	public ArrayList<Integer> getCollectPhoneSBIDs() {
		ArrayList<Integer> returnIds = new ArrayList<Integer>();
		for (int i = 0; i < mCollectPhoneSB.size(); i++) {
			if (mCollectPhoneSB.valueAt(i)) {
				returnIds.add(mCollectPhoneSB.keyAt(i));
			}
		}
		return returnIds;
	}

	/**
	 * Works in two queries. The first gathers the contact ids of every checked, non-empty title.
	 * The second fetches those contacts' phone and email rows and keeps at most one row per
	 * contact, based on fragment.mlist_data_kind and fragment.showEmail.
	 */
	public void addCheckedGroupContactToContactList(boolean saveToSB,
			Set<String> group_titles, ArrayList<AddressEntryDataItem> addressList) {
		WeakReference<AbsPickerBase> ref = mRefFragment;
		if (null != ref) {
			AbsPickerBase fragment = ref.get();
			if (null != fragment && fragment.isAdded()
					&& null != group_titles) {
				final String[] DATA_PROJECTION = { Data._ID,
						Data.DISPLAY_NAME, Data.CONTACT_ID, Data.MIMETYPE,
						Data.DATA1, Data.DATA7, };
				// A set, so a contact who belongs to several checked groups is queried and added
				// once.
				HashSet<Integer> groupContactMapping = new HashSet<Integer>();
				StringBuffer groupQuery = new StringBuffer();
				groupQuery.append(" (  ");
				groupQuery.append(Data.MIMETYPE);
				groupQuery.append("    =  ");
				groupQuery.append(DatabaseUtils
						.sqlEscapeString("vnd.android.cursor.item/group"));
				groupQuery.append("  ) ");
				for (String groupTitle : group_titles) {
					Boolean tempChecked = getGroupTitleChecked(groupTitle);
					boolean isChecked = null == tempChecked ? false
							: (boolean) tempChecked;
					if (isChecked && !TextUtils.isEmpty(groupTitle)) {
						// Members of one title are read from the contacts URI extended with
						// "group_with_favorite" and then the title.
						Uri uri = Uri.withAppendedPath(
								Contacts.CONTENT_URI,
								"group_with_favorite");
						uri = uri.buildUpon().appendPath(groupTitle).build();
						Cursor tempCursor = fragment.getActivity()
								.getApplication().getContentResolver()
								.query(uri, null, null, null, null);
						if (tempCursor != null && tempCursor.moveToFirst()) {
							final int contactID = tempCursor
									.getColumnIndex(Contacts._ID);
							int counts = tempCursor.getCount();
							synchronized (tempCursor) {
								for (int i = 0; i < counts; ++i) {
									tempCursor.moveToPosition(i);
									int id = tempCursor.getInt(contactID);
									groupContactMapping.add(id);
								}
							}
						}
						// The cursor is closed even when it holds no rows.
						if (tempCursor != null) {
							closeCursor(tempCursor);
						}
					}
				}

				int length = groupContactMapping.size();
				Integer[] setArgs = new Integer[length];
				setArgs = groupContactMapping.toArray(setArgs);
				if (0 != length) {
					StringBuffer buffer = new StringBuffer();
					// Builds an IN list from the ids, for example "contact_id IN ( 3, 8 )", and is
					// skipped entirely when no ids were found.
					buffer.append(RawContacts.CONTACT_ID + " IN (");
					for (int i = 0; i < length; i++) {
						buffer.append(" ");
						buffer.append(setArgs[i]);
						if (i < length - 1) {
							buffer.append(",");
						}
						buffer.append(" ");
					}
					buffer.append(" ) ");
					buffer.append(" AND ( "
							+ Data.MIMETYPE
							+ " =  '"
							+ android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
							+ "'  OR " + Data.MIMETYPE + " =  '"
							+ android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
							+ "' ) ");
					// Keeps only super-primary rows or phone rows whose DATA7 is 1.
					buffer.append(" AND ( " + Data.IS_SUPER_PRIMARY
							+ " = 1" + " OR ( " + Data.MIMETYPE + " = '"
							+ Phone.CONTENT_ITEM_TYPE + "'" + " AND "
							+ Data.DATA7 + " = 1 ))");
					Cursor tempCursor = fragment.getActivity()
							.getApplication().getContentResolver().query(Data.CONTENT_URI, DATA_PROJECTION, buffer.toString(), null, Data.MIMETYPE + " DESC " + " , " + Data.DATA7 + " DESC ");
					if (tempCursor != null) {
						int IdIdx = tempCursor.getColumnIndex(Data._ID);
						int mimeTypeIdx = tempCursor
								.getColumnIndex(Data.MIMETYPE);
						int contact_idIdx = tempCursor
								.getColumnIndex(Data.CONTACT_ID);
						int data1Idx = tempCursor.getColumnIndex(Data.DATA1);
						int dataId, contact_id;
						String mimetype, data1;
						// contacts that already got an entry
						HashSet<Integer> contactIdMapping = new HashSet<Integer>();

						while (tempCursor.moveToNext()) {
							mimetype = tempCursor.getString(mimeTypeIdx);
							dataId = tempCursor.getInt(IdIdx);
							contact_id = tempCursor.getInt(contact_idIdx);
							data1 = tempCursor.getString(data1Idx);
							// With 251658242 and showEmail false only phone rows are taken. With
							// 251658243, or 251658242 with showEmail, a phone row is taken, else
							// an email row. With 251658241 only email rows are taken. Any other
							// value adds nothing.
							if (251658242 == fragment.mlist_data_kind
									&& !fragment.showEmail) {
								if (mimetype
										.equals(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
										&& !contactIdMapping
												.contains(contact_id)) {
									if (saveToSB) {
										mCollectPhoneSB.put(dataId, true);
									} else {
										if (null != addressList) {
											// The third argument is 0 for phone rows and 1 for
											// email rows, the same codes that bindForData stores
											// as dataType.
											AddressEntryDataItem data = new AddressEntryDataItem(
													null,
													null,
													0,
													dataId, dataId, false,
													false);
											addressList.add(data);
										}
									}
									contactIdMapping.add(contact_id);
									putGroupContactIdValue(contact_id, data1);
								}
							} else if (251658243 == fragment.mlist_data_kind
									|| fragment.showEmail
									&& 251658242 == fragment.mlist_data_kind) {
								if (!contactIdMapping.contains(contact_id)) {
									if (mimetype
											.equals(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
										if (saveToSB) {
											mCollectPhoneSB.put(dataId, true);
										} else {
											if (null != addressList) {
												AddressEntryDataItem data = new AddressEntryDataItem(
														null,
														null,
														0,
														dataId, dataId, false,
														false);
												addressList.add(data);
											}
										}
										contactIdMapping.add(contact_id);
										putGroupContactIdValue(contact_id,
												data1);
									}

									// Checked again so that a contact who has just received a
									// phone entry does not also receive an email entry.
									if (!contactIdMapping.contains(contact_id)) {
										if (mimetype
												.equals(android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
											if (saveToSB) {
												mCollectMailSB
														.put(dataId, true);
											} else {
												if (null != addressList) {
													AddressEntryDataItem data = new AddressEntryDataItem(
															null,
															null,
															1,
															dataId, dataId,
															false, false);
													addressList.add(data);
												}
											}
											contactIdMapping.add(contact_id);
											putGroupContactIdValue(contact_id,
													data1);
										}
									}
								}
							} else if (251658241 == fragment.mlist_data_kind) {
								if (!contactIdMapping.contains(contact_id)
										&& mimetype
										.equals(android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
									if (saveToSB) {
										mCollectMailSB.put(dataId, true);
									} else {
										if (null != addressList) {
											AddressEntryDataItem data = new AddressEntryDataItem(
													null, null,
													1,
													dataId, dataId, false,
													false);
											addressList.add(data);
										}
									}
									contactIdMapping.add(contact_id);
									putGroupContactIdValue(contact_id, data1);
								}
							}
						}

						closeCursor(tempCursor);
					}
					// After saving to the arrays, all three maps are cleared, which resets the
					// check state. This does not happen when no contact ids were found.
					if (saveToSB) {
						clearAllData();
					}
				}
			}
		}
	}

	@Override
	protected HtcListItemBuilder createHtclistItem(Context context,
			Cursor cursor, ViewGroup parent) {
		return new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.GENERIC_2TEXT_CHECKBOX);
	}

	/**
	 * Adds up raw summ_count values without the minimum of 1 used by calculateContact.
	 * getColumnIndexOrThrow throws IllegalArgumentException if the column is absent.
	 */
	public int getAllCount() {
		int count = 0;
		Cursor tempCursor = getCursor();
		if (tempCursor != null && tempCursor.moveToFirst()) {
			do {
				final String USER_COUNT = "summ_count";
				int counts = tempCursor.getInt(tempCursor
						.getColumnIndexOrThrow(USER_COUNT));
				count += counts;
			} while (tempCursor.moveToNext());
		}
		return count;
	}

	/**
	 * Counts every title checked in the map, including titles that are not in the current cursor.
	 */
	public int getCheckedItemCount() {
		int result = 0;
		for (String key : mGroupcontactsMap.keySet()) {
			if (mGroupcontactsMap.get(key)) {
				result++;
			}
		}
		return result;
	}
}
