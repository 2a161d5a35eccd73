/*
 * Lets the user pick which phone numbers and email addresses, from a list handed in by the calling
 * activity, should be kept, and returns that list with its checked flags. The entries arrive as
 * parcelable AddressEntryDataItem objects in the "addresslist" extra. On every resume a worker
 * thread refreshes each entry's number or address, type and name from the contacts provider or the
 * SIM table, drops entries whose row no longer exists, and posts a message so the main thread can
 * build the adapter. Each entry's isChecked flag is read by the row views, the Done button count
 * and the select-all menu. Done sends the same list back under the same key, and Cancel sends no
 * data.
 */
package com.htc.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;

import com.htc.contacts.app.BaseListActivity;
import com.htc.contacts.widget.AddressEntryDataItem;
import com.htc.contacts.widget.BaseContactListItemCache;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcListView;

import java.util.ArrayList;
import java.util.Iterator;

public class ContactPhoneMailSelectionListActivity extends BaseListActivity {

	public static final String TARGET_TYPE = "TARGET_TYPE";

	/**
	 * Message codes handled by mHandler; they only need to differ from each other and from
	 * HANDLER_MSG_UILIST_UPDATE.
	 */
	static final int HANDLER_EVENT_SHOW_PROGRESS_BAR = 0x1112;
	static final int HANDLER_EVENT_DISMISS_PROGRESS_BAR = 0x1113;
	
	private static final int OPTION_MENU_SELECT_ALL = Menu.FIRST;
	private static final int OPTION_MENU_UN_SELECT_ALL = Menu.FIRST + 1;
	private Intent mIntent;
	private ContentResolver mResolver;
	/**
	 * This empty list is replaced by the intent's list in resolveIntent and by the saved list in
	 * onRestoreInstanceState; the adapter, the counts and the result all read this field.
	 */
	private ArrayList<AddressEntryDataItem> mEntryDataList = new ArrayList<AddressEntryDataItem>();
	private HtcListView mListView;
	private String TAG = "HtcContactListScreenContactListActivity";
	private final int HANDLER_MSG_UILIST_UPDATE = 0x1111;
	/**
	 * Volatile because the worker thread reads it while onPause and onResume write it on the main
	 * thread.
	 */
	private volatile boolean isPause;
	private HtcProgressDialog mQueryProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.specific_generic_overlap_listview_footer_layout);
		mListView = getListView();
		setGenericActionBar(R.string.htc_selected_contacts);
		mResolver = getContentResolver();
		// Runs before the footer is wired up, so the first updateYesButtonState already counts the
		// flags the caller passed in.
		resolveIntent();

		HtcButtonFrameLayout buttonLayout = (HtcButtonFrameLayout) findViewById(R.id.buttonLayout);
		buttonLayout.rebuildButtons("done_cancel");
		buttonLayout.getButton1View().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doOK();
			}
		});
		buttonLayout.getButton2View().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doCancel();
			}
		});
		// Done starts disabled unless some entry arrives already checked.
		updateYesButtonState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before the worker starts, so its first pause check does not stop it at once.
		isPause = false;
		// read address info from contacts db in back ground
		InitUIThread t = new InitUIThread(mHandler, mEntryDataList);
		// A new worker starts on every resume with the list current at this moment; its results
		// reach the screen only through HANDLER_MSG_UILIST_UPDATE.
		t.start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Uses the same key as the intent extra and the result, so one list carries selections
		// across recreation.
		outState.putParcelableArrayList("addresslist", mEntryDataList);
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Android calls this after onCreate and before onResume, so the worker started in onResume
		// refreshes the restored list rather than the intent's list.
		mEntryDataList = state.getParcelableArrayList("addresslist");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setListAdapter(null);
		// Tells a running worker to return at its next entry without removing entries or posting
		// further messages.
		selfFinish = true;
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
	}

	@Override
	protected void onStop() {
		// When a worker later posts the dismiss message, it finds the field null and does nothing.
		dismissQueryProgress();
		super.onStop();
	}

	protected void showQueryProgress() {
		// While a dialog exists, repeated show messages are ignored, so only one dialog is open at
		// a time.
		if (mQueryProgressDialog == null) {
			String displayStr = getString(R.string.va_wait);
			mQueryProgressDialog = HtcProgressDialog.show(this, null, displayStr, true, true);
		}
	}

	protected void dismissQueryProgress() {
		if (mQueryProgressDialog != null && mQueryProgressDialog.isShowing()) {
			mQueryProgressDialog.dismiss();
			// Clearing the reference lets the next show request create a fresh dialog.
			mQueryProgressDialog = null;
		}
	}

	/**
	 * Created on the main thread, so messages sent by the worker are handled there and may touch
	 * views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MSG_UILIST_UPDATE:
				mEntryDataList.removeAll((ArrayList<?>) msg.obj);
				// The adapter is only built here, after the worker has filled the entries and its
				// pruning is applied.
				if (msg.arg1 == 0 || mListView.getAdapter() != null) {
					initList();
					updateYesButtonState();
				}
				break;
			case HANDLER_EVENT_SHOW_PROGRESS_BAR:
				showQueryProgress();
				break;
			case HANDLER_EVENT_DISMISS_PROGRESS_BAR:
				dismissQueryProgress();
				break;
			}
		}
	};

	@Override
	protected void onListItemClick(HtcListView l, View v, int position, long id) {
		// Header rows take the first list positions; with one header, a click at position 3 maps
		// to entry 2.
		int pos = position - mListView.getHeaderViewsCount();
		toggleCheck(v, pos);
		updateYesButtonState();
	}

	private void resolveIntent() {
		mIntent = getIntent();
		mEntryDataList = mIntent.getParcelableArrayListExtra("addresslist");
		spew();
	}

	private void initList() {
		EntryAdapter adapter = new EntryAdapter();
		setListAdapter(adapter);
		// Mirrors each entry's isChecked into the list view's own checked state, index for index.
		for (int i = 0; i < adapter.getCount(); i++) {
			AddressEntryDataItem data = mEntryDataList.get(i);
			mListView.setItemChecked(i, data.isChecked);
		}
	}

	private void doOK() {
		Intent dataintent = new Intent();
		// Unchecked entries are returned too; the caller has to read each isChecked flag.
		dataintent.putParcelableArrayListExtra("addresslist", mEntryDataList);
		setResult(RESULT_OK, dataintent);
		finish();
	}

	private void doCancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	public class EntryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mEntryDataList.size();
		}

		public Object getItem(int position) {
			return mEntryDataList.get(position);
		}

		public long getItemId(int position) {
			AddressEntryDataItem data = mEntryDataList.get(position);
			return data.keyId;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return genertateEntryView(position, convertView, parent, getCount());
		}
	}

	/**
	 * New rows store a BaseContactListItemCache as their tag, and recycled rows read it back, so
	 * the builder's children are looked up only once per view.
	 */
	private View genertateEntryView(int position, View convertView, ViewGroup parent, int size) {
		View view = convertView;
		BaseContactListItemCache cache = null;
		if (view == null) {
			HtcListItemBuilder builder =
					new HtcListItemBuilder(this, HtcListItemBuilder.ListItemType.GENERIC_2TEXT_CHECKBOX);
			cache = new BaseContactListItemCache();
			cache.mListItem2LineText = builder.get2LineText();
			cache.mListItemCheckBox = builder.getCheckBox();
			if (cache.mListItemCheckBox != null) {
				// The checkbox does not take taps, so the whole row click reaches onListItemClick,
				// which owns the toggle.
				cache.mListItemCheckBox.setClickable(false);
			}
			builder.setTag(cache);
			view = builder;
		}

		int off = position;

		AddressEntryDataItem data = mEntryDataList.get(off);

		if (cache == null) {
			cache = (BaseContactListItemCache) view.getTag();
		}

		if (cache.mListItemCheckBox != null) {
			cache.mListItemCheckBox.setChecked(data.isChecked);
			cache.mListItemCheckBox.invalidate();
		}

		String firstTitle = data.peopleName;
		String secondTitle = data.data_address;

		if (TextUtils.isEmpty(firstTitle)) {
			firstTitle = null;
		}

		// Company directory entries are shown as given and never queried; their type is forced to
		// 0.
		if (data.isCompany) {
			cache.mListItem2LineText.setPrimaryText(firstTitle);
			cache.mListItem2LineText.setSecondaryText(secondTitle);
			data.addressType = 0;
		} else if (data.datatype == 0) {
			// A negative addressType means the worker has not filled this entry yet, so the row
			// fills it here on the main thread.
			if (data.addressType < 0) {
				fillDataEntry(data, data.data_rowId, 0);
			}

			cache.mListItem2LineText.setPrimaryText(firstTitle);
			cache.mListItem2LineText.setSecondaryText(secondTitle);
		} else if (data.datatype == 1) {
			if (data.addressType < 0) {
				fillDataEntry(data, data.data_rowId, 1);
			}
			cache.mListItem2LineText.setPrimaryText(firstTitle);
			cache.mListItem2LineText.setSecondaryText(secondTitle);
		}

		return view;
	}

	/**
	 * Reads number and name from the SIM table by row id and uses the number when the name is
	 * empty. It always sets addressType to 0 and never reports failure, so SIM entries are never
	 * removed.
	 */
	public void fillSIMPhoneEntry(AddressEntryDataItem data) {
		if (data.datatype == 0 && data.isSIM) {// phone
			int rowId = data.data_rowId;
			Uri uri = Uri.parse("content://contacts/sim");
			uri = ContentUris.withAppendedId(uri, rowId);
			Cursor c = mResolver.query(uri, null, null, null, null);
			if (c.moveToFirst()) {
				data.data_address = c.getString(c.getColumnIndexOrThrow("number"));
				data.peopleName = c.getString(c.getColumnIndexOrThrow("name"));
				if (TextUtils.isEmpty(data.peopleName)) {
					data.peopleName = data.data_address;
				}
			}
			c.close();
			data.addressType = 0;
		}
	}

	private boolean selfFinish = false;

	private class InitUIThread extends Thread {
		Handler handler;
		ArrayList<AddressEntryDataItem> list;

		public InitUIThread(Handler handler, ArrayList<AddressEntryDataItem> list) {
			super();
			this.handler = handler;
			this.list = new ArrayList<AddressEntryDataItem>(list);
		}

		@Override
		public void run() {
			// Records whether the loop stopped because of a pause; then the list is rebuilt only
			// when an adapter already shows it.
			boolean bBreak = false;
			mHandler.sendEmptyMessage(HANDLER_EVENT_SHOW_PROGRESS_BAR);
			ArrayList<AddressEntryDataItem> removeList = new ArrayList<AddressEntryDataItem>();
			for (AddressEntryDataItem data : list) {
				// Returns at once: no removal and no dismiss message.
				if (selfFinish) {
					return;
				}

				boolean result = true;
				// Entries after this point stay unfilled, but removals collected so far are still
				// applied; the next onResume starts a new worker.
				if (isPause) {
					bBreak = true;
					break;
				}

				if (data.isSIM) {
					fillSIMPhoneEntry(data);
				} else {
					result = fillDataEntry(data, data.data_rowId, data.datatype);
				}

				// Collected and removed after the loop, because removing during the for-each would
				// throw ConcurrentModificationException.
				if (!result) {
					removeList.add(data);
				}
			}

			mHandler.sendEmptyMessage(HANDLER_EVENT_DISMISS_PROGRESS_BAR);
			handler.obtainMessage(HANDLER_MSG_UILIST_UPDATE, bBreak ? 1 : 0, 0, removeList).sendToTarget();
		}
	}

	/**
	 * Every fill of a company entry appends again, so these lists can hold repeats.
	 */
	private ArrayList<String> mCompanyDorectoryNamelist = new ArrayList<String>();
	private ArrayList<String> mCompanyDorectoryAddresslist = new ArrayList<String>();

	/**
	 * Returns false only when the phone or email row is missing; that entry is then marked with -1
	 * ids and unchecked. For example, phone row 42 is queried as Phone.CONTENT_URI/42, and a type
	 * other than 0 or 1 leaves the entry untouched and returns true.
	 */
	public boolean fillDataEntry(AddressEntryDataItem data, int address_id, int type) {
		boolean result = true;

		if (data.isCompany) {// mail company directory entry
			mCompanyDorectoryNamelist.add(data.peopleName);
			mCompanyDorectoryAddresslist.add(data.data_address);
			return result;
		}
		
		// Entries flagged isImportFrequency keep their given data and are always kept.
		if(data.isImportFrequency){
			return result;
		}

		if (type == 0) {// phone
			Uri uri = ContentUris.withAppendedId(Phone.CONTENT_URI, address_id);
			Cursor c = mResolver.query(uri, null, null, null, null);
			if (c.moveToFirst()) {
				data.data_address = c.getString(c.getColumnIndexOrThrow(Phone.NUMBER));
				data.addressType = c.getInt(c.getColumnIndexOrThrow(Phone.TYPE));
				data.peopleName = c.getString(c.getColumnIndexOrThrow(Phone.DISPLAY_NAME));
			}else{// no matching row in the db: mark the entry invalid
				data.datatype = -1;
				data.keyId = -1;
				data.data_rowId = -1;
				data.isChecked = false;
				result = false;
			}
			c.close();

		} else if (type == 1) {// mail
			Uri uri = ContentUris.withAppendedId(Email.CONTENT_URI, address_id);
			Cursor c = mResolver.query(uri, null, null, null, null);
			if (c.moveToFirst()) {
				data.data_address = c.getString(c.getColumnIndexOrThrow(Email.DATA));
				data.addressType = c.getInt(c.getColumnIndexOrThrow(Email.TYPE));
				data.peopleName = c.getString(c.getColumnIndexOrThrow(Email.DISPLAY_NAME));
			}else{
				// Same invalidation as the phone branch, so the worker removes this entry.
				data.datatype = -1;
				data.keyId = -1;
				data.data_rowId = -1;
				data.isChecked = false;
				result = false;
			}
			c.close();
		}
		return result;
	}

	/**
	 * Updates the visible checkbox directly instead of refreshing the adapter, then flips the
	 * stored flag that getView reads on redraw.
	 */
	private void toggleCheck(View view, int position) {
		AddressEntryDataItem data = mEntryDataList.get(position);
		boolean isCheck = data.isChecked;
		setCheckedView(view, !isCheck);
		data.isChecked = !isCheck;
	}

	/**
	 * set checkbox 's checked state on the item view if exist.<br/>
	 * no call refresh list view.
	 */
	private void setCheckedView(View view, boolean checked) {
		// Only rows built by genertateEntryView have this type; any other view is ignored.
		if (view instanceof HtcListItemBuilder) {
			HtcCheckBox checkbox = ((HtcListItemBuilder) view).getCheckBox();
			if (checkbox != null) {
				checkbox.setChecked(checked);
				checkbox.invalidate();
			}
		}
	}

	private void spew() {
		if (DEBUG) {
			Log.v(TAG, "spew #################### BEGIN");
			Iterator<AddressEntryDataItem> iter = mEntryDataList.iterator();
			while (iter.hasNext()) {
				AddressEntryDataItem data = iter.next();
				Log.v(TAG, "AddressEntryDataItem: " + data.toString());
			}
			Log.v(TAG, "spew #################### END");
		}
	}

	/*
	 * get check item number for current Cursor
	 */
	protected int getCurrentCursorCheckedNumber() {
		int size = 0;
		int counts = 0;
		// A restore with no saved list can leave this null, and it then counts as zero checked.
		if (mEntryDataList != null) {
			size = mEntryDataList.size();
			for (int index = 0; index < size; index++) {
				AddressEntryDataItem data = mEntryDataList.get(index);
				if (data.isChecked) {
					counts++;
				}
			}
		}
		return counts;
	}

	private int getCurrentCursorCount() {
		return mEntryDataList.size();
	}

	protected boolean setAllItemChecked(boolean check) {
		int size = mEntryDataList.size();
		for (int index = 0; index < size; index++) {
			AddressEntryDataItem data = mEntryDataList.get(index);
			data.isChecked = check;
		}
		// Redraws the visible rows so getView re-reads every flag.
		mListView.invalidateViews();
		return true;
	}

	public void updateYesButtonState() {

		HtcButtonFrameLayout buttonLayout = (HtcButtonFrameLayout) findViewById(R.id.buttonLayout);
		if (buttonLayout != null) {
			HtcFooterButton view = buttonLayout.getButton1View();
			if (view != null) {
				// The label is reset each time before the count is appended, so counts never pile
				// up; with 2 checked it reads label plus " (2)", and with 0 it is the bare label
				// and disabled.
				view.setText(R.string.va_done);
				int checked = getCurrentCursorCheckedNumber();
				if (checked > 0) {
					view.append(" (" + checked + ")");
					view.setEnabled(true);
				} else {
					view.setEnabled(false);
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, OPTION_MENU_SELECT_ALL, 0, R.string.va_select_all);
		menu.add(0, OPTION_MENU_UN_SELECT_ALL, 0, R.string.va_deselect_all);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem select = menu.findItem(OPTION_MENU_SELECT_ALL);
		MenuItem unselect = menu.findItem(OPTION_MENU_UN_SELECT_ALL);
		// The counts are computed only when at least one of the items exists in this menu.
		if (select != null || unselect != null) {
			int all = getCurrentCursorCount();
			int checked = getCurrentCursorCheckedNumber();
			if (select != null) {
				// With 5 entries all checked, select-all is disabled; deselect-all stays enabled
				// while any entry is checked.
				select.setEnabled(all != checked);
			}

			if (unselect != null) {
				unselect.setEnabled(checked != 0);
			}
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		if (OPTION_MENU_SELECT_ALL == itemId) {

			setAllItemChecked(true);
			updateYesButtonState();

		} else if (OPTION_MENU_UN_SELECT_ALL == itemId) {
			setAllItemChecked(false);
			updateYesButtonState();
		}
		// The base class still receives every item, including the two handled here.
		return super.onOptionsItemSelected(item);
	}
}
