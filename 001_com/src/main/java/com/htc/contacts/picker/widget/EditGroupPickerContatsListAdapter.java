/*
 * Group picker adapter for an editable phone/email picker. Each row's checkbox selects or clears a
 * whole group, and its contact count is kept against a limit set by the parent picker. Per-group
 * checked flags and counts live in the adapter, and the fragment is told to drop per-group phone
 * and mail collections when a group toggles.
 */
package com.htc.contacts.picker.widget;

import android.database.Cursor;
import android.view.View;

import com.htc.contacts.picker.AbsPickerBase;
import com.htc.contacts.picker.EditableGroupPhoneEmailDataPickerFragment;
import com.htc.lib1.cc.widget.HtcCheckBox;

import java.lang.ref.WeakReference;

public class EditGroupPickerContatsListAdapter extends
		GroupPickerContatsListAdapter {

	/**
	 * Created per bound row with the cursor position. It does nothing unless the fragment is
	 * alive, has an adapter and sits inside a PickerCaroselParent.
	 */
	public static class ToggleBoxListener implements View.OnClickListener {
		private WeakReference<EditableGroupPhoneEmailDataPickerFragment> mReference = null;

		private int mPosition;

		/**
		 * Constructor
		 * 
		 * @param target
		 *            target fragment
		 * @param position
		 *            position in the group list
		 */
		public ToggleBoxListener(
				EditableGroupPhoneEmailDataPickerFragment target, int position) {
			mPosition = position;
			mReference = new WeakReference<EditableGroupPhoneEmailDataPickerFragment>(
					target);
		}

		@Override
		public void onClick(View v) {
			if (mReference == null) {
				return;
			}
			EditableGroupPhoneEmailDataPickerFragment ref = mReference.get();
			if (ref == null) {
				return;
			}

			GroupPickerContatsListAdapter adapter = ref.getAdapter();
			if (adapter == null) {
				return;
			}

			HtcCheckBox checkBox = (HtcCheckBox) v;

			if (ref.getParentFragment() != null
					&& AbsPickerBase.PickerCaroselParent.class.isInstance(ref
							.getParentFragment())) {
				AbsPickerBase.PickerCaroselParent parent = (AbsPickerBase.PickerCaroselParent) ref
						.getParentFragment();

				Object cursorObject = adapter.getItem(mPosition);
				if (cursorObject == null) {
					return;
				}

				Cursor c = null;
				if (Cursor.class.isInstance(cursorObject)) {
					c = (Cursor) cursorObject;
				}
				if (c == null) {
					return;
				}

				String title = c.getString(c
						.getColumnIndexOrThrow("display_name"));
				if (title == null) {
					title = "";
				}
				int counts = c.getInt(c
						.getColumnIndexOrThrow("summ_count"));

				// A missing flag counts as unchecked.
				boolean checked = adapter.getGroupTitleChecked(title) == null ? false
						: adapter.getGroupTitleChecked(title);
				int checkedCount = adapter.getGroupTitleCount(title);
				if (parent != null) {
					// Checking is refused when the new total would pass the limit. For example, a
					// total of 10 with 0 from this group and a group of 5 against a maximum of 12
					// gives 15 > 12, so the alert shows and the box is reset. Unchecking is always
					// allowed.
					int restCounts = parent.getTitleCount() - checkedCount;
					if ((counts + restCounts) > parent
							.getPickerMaxSelectedNumber() && checked != true) {
						// Show alert AlertDialog
						ref.showAlertDialog();
						if (checkBox != null) {
							checkBox.setChecked(false);
						}
						return;
					}
				}

				// Checking stores the group's full count and unchecking stores 0, so the parent's
				// total follows the toggle.
				if (checked) {
					adapter.putGroupTitleCount(title, 0);
				} else {
					adapter.putGroupTitleCount(title, counts);
				}
				adapter.putGroupTitleChecked(title, !checked);
				if (checkBox != null) {
					checkBox.setChecked(!checked);
				}
				if (parent != null) {
					parent.startUpdateTitleCount();
					parent.enableOrNotSaveOKButton();
				}
				ref.hidSoftwareKey();
				// Per-group collections are dropped on every toggle, whichever way the box goes.
				ref.removeGroupPhoneCollection(title);
				ref.removeGroupMailCollection(title);
			}
		}
	}

	private WeakReference<EditableGroupPhoneEmailDataPickerFragment> mFragmentReference = null;

	/**
	 * Constructor
	 * 
	 * @param fragment
	 *            specific fragment
	 * @param mCursor
	 *            specific cursor
	 */
	public EditGroupPickerContatsListAdapter(
			EditableGroupPhoneEmailDataPickerFragment fragment, Cursor mCursor) {
		super(fragment, fragment.getActivity(), mCursor);
		mFragmentReference = new WeakReference<EditableGroupPhoneEmailDataPickerFragment>(
				fragment);
	}

	/**
	 * Attaches a fresh listener on each bind, because recycled views change position.
	 */
	@Override
	public void bindForData(View view, Cursor c) {
		super.bindForData(view, c);
		final Object obj = view.getTag();
		if (obj != null) {
			if (obj instanceof AbsPickerAdapter.ListItemTagData && null != mFragmentReference) {
				AbsPickerAdapter.ListItemTagData tag = (AbsPickerAdapter.ListItemTagData) obj;
				tag.mListItemCheckBox
						.setOnClickListener(new ToggleBoxListener(
								mFragmentReference.get(), c.getPosition()));
			}
		}
	}

	/**
	 * Unknown titles count as 0 rather than null.
	 */
	@Override
	public int getGroupTitleCount(final String title) {
		return mGroupSelectionCounts.containsKey(title) ? mGroupSelectionCounts
				.get(title) : 0;
	}

	/**
	 * Also clears the fragment's group phone and mail collections, so adapter state and fragment
	 * state stay in step.
	 */
	@Override
	public void clearAllData() {
		super.clearAllData();
		if (mFragmentReference != null) {
			EditableGroupPhoneEmailDataPickerFragment fragment = mFragmentReference
					.get();
			if (fragment != null) {
				fragment.removeAllGroupPhoneMailDataCollection();
			}
		}
	}

}
