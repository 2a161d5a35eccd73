/*
 * Shows the rows returned by a content URI and projection passed in the starting Intent as a
 * multi-select list, and deletes the message threads tied to the checked rows. onResume starts an
 * asynchronous query; MainListQueryHandler stores the cursor, builds the adapter, creates
 * checkArray and wires the footer buttons. Item clicks toggle checkArray and send UIHandler a
 * message to refresh the count on the delete button. Pressing delete shows a progress dialog and
 * runs ProcessOperations on a worker thread, which maps the checked ids to thread ids, deletes
 * them in batches and then closes the activity.
 */
package com.htc.contacts.blacklist.message;

import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;

import com.htc.contacts.app.BaseActivity;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcDeleteButton;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.wrap.messaging.android.provider.HtcWrapTelephony;
import com.htc.wrap.messaging.com.google.android.mms.pdu.PduHeaders;

import java.util.ArrayList;

public class DeleteBlockThread extends BaseActivity {

	/**
	 * Both come from the Intent extras "uri" and "projection"; the column order of PROJECTION must
	 * match the COLUMN_* indices in the adapter.
	 */
	private Uri mdeleteUri;
	private String[] PROJECTION = null;

	/**
	 * Passed to both cancelOperation and startQuery, so cancelling it drops any earlier list query
	 * still in flight.
	 */
	private static final int LIST_QUERY_TOKEN = 1701;
	static final String mSpecificOrder = "date DESC";

	private Cursor mCursor = null;
	private DeleteBlockThreadListAdapter mAdapter;
	private MainListQueryHandler mQueryHandler;

	private final UIHandler mUIHandler = new UIHandler();
	private HtcListView mListView;
	private HtcFooterButton mCheckDeleteOk;
	private HtcFooterButton mCheckDelteCancel;
	/**
	 * One flag per list row, indexed by cursor position. It stays null until the first query
	 * result arrives, and onResume uses that to decide whether to query.
	 */
	public boolean[] checkArray = null;
	private Dialog mDeleteProgressDialog = null;

	private String delStr = null;
	/**
	 * Number of checked rows, shown on the delete button as "Delete (n)".
	 */
	private int mSelectedCount = 0;
	public static final int NO_VALUE = -1;
	public static final int UNMARK_ALL = 0;
	public static final int MARK_ALL = 1;

	BlockMessageCommonActivityLayout.LayoutController mController;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		int titleId = intent.getIntExtra("title", 0);

		// The footer texts are given as close then delete, so the footer child at index 0 is the
		// close button and index 1 is the delete button.
		mController = BlockMessageCommonActivityLayout.createSimpleTextHeaderActivityLayout(this, null,
				BlockMessageCommonActivityLayout.HeaderHeight.ACTION_BAR, titleId, NO_VALUE,
				true, new int[] { R.string.dl_close,
						R.string.menu_delete }, null);
		if (mController == null) {
			finish();
		}
		setContentView(mController.getActivityContentView());
		if (mController.getFooterComposer() != null && mController.getFooterComposer().mChild != null) {
			mCheckDeleteOk = (HtcFooterButton) mController.getFooterComposer().mChild[1].getView();
			mCheckDelteCancel = (HtcFooterButton) mController.getFooterComposer().mChild[0].getView();
		}

		mdeleteUri = (Uri) intent.getParcelableExtra("uri");
		PROJECTION = intent.getStringArrayExtra("projection");

		mQueryHandler = new MainListQueryHandler(getContentResolver());

		delStr = this.getText(R.string.menu_delete).toString();
		// Starts as "Delete (0)" and disabled; the item click listener and UIHandler enable it and
		// update the count.
		mCheckDeleteOk.setText(delStr + " " + "(" + mSelectedCount + ")");
		mCheckDeleteOk.setEnabled(false);
		mCheckDeleteOk.setFocusable(false);
		mCheckDelteCancel.setText(R.string.dl_close);

		mListView = mController.mListView;
	}

	protected ActionBarExt getActionBarExt() {
		return mController != null ? mController.mActionBarExt : null;
	}

	private HtcListView getListView() {
		return mListView;
	}

	private void setListAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		// Queries only while checkArray is still null. Once the list is built, resuming keeps the
		// current cursor, so the checked positions keep matching their rows.
		super.onResume();
		/* resume for requery */
		if (checkArray == null)
			startAsyncQuery();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// CursorAdapter.changeCursor(null) closes the cursor it held.
		if (mAdapter != null)
			mAdapter.changeCursor(null);
		if (mDeleteProgressDialog != null) {
			mDeleteProgressDialog.dismiss();
			mDeleteProgressDialog = null;
		}
	}

	void startAsyncQuery() {
		mQueryHandler.cancelOperation(LIST_QUERY_TOKEN);
		mQueryHandler.startQuery(LIST_QUERY_TOKEN, 0, mdeleteUri, PROJECTION, null, null, mSpecificOrder);
	}

	/**
	 * Called from the deletion Runnable once every batch has been sent.
	 */
	void finishDelete() {
		if (mDeleteProgressDialog != null)
			mDeleteProgressDialog.dismiss();
		mDeleteProgressDialog = null;
		finish();
	}

	private void initDeleteButton() {
		final DeleteBlockThread thread = this;
		mCheckDeleteOk.setOnClickListener(new View.OnClickListener() {
			private void startDelete() {
				// A second tap while the dialog is showing does nothing, so the deletion runs only
				// once.
				if (mDeleteProgressDialog == null) {
					mDeleteProgressDialog = new DeleteProgressDialog(DeleteBlockThread.this);
					mDeleteProgressDialog.show();
					ProcessOperations(false, thread);
				}
			}

			public void onClick(View v) {
				startDelete();
			}
		});
		mCheckDelteCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * With mIsDeleteAll true every row is taken and checkArray is ignored; otherwise only rows
	 * whose flag is set are taken. The work runs on a new Thread.
	 */
	public void ProcessOperations(final boolean mIsDeleteAll, final DeleteBlockThread act) {
		if (mCursor == null || mCursor.getCount() <= 0)
			return;
		// Copies every row into a MatrixCursor, so the id lists are read from a snapshot rather
		// than from the cursor the adapter is moving.
		Cursor cursor = cloneCursor(mCursor, 0, mCursor.getCount());
		if (null == cursor || cursor.getCount() == 0)
			return;

		// Example: checked rows with ids 4 and 9 give the string "4, 9" and the list [4, 9].
		final String list = getDeleteThreadIdList(cursor, checkArray, mIsDeleteAll);
		final ArrayList<Integer> mIds = getDeleteThreadIds(cursor, checkArray, mIsDeleteAll);
		final DeleteBlockThread thread = this;
		new Thread(new Runnable() {
			public void run() {
				// Receives the comma-separated id string, the read status to report and the
				// Runnable that does the deletion.
				HtcMessageBlackListFragment.handleReadReport(thread,
						list,
						PduHeaders.READ_STATUS__DELETED_WITHOUT_BEING_READ,
						new Runnable() {
							public void run() {
								ContentResolver resolver = thread.getContentResolver();
								Uri delUri = HtcWrapTelephony.Threads.CONTENT_V2_URI;
								Uri.Builder builder = delUri.buildUpon();
								// The delete URI carries the query parameters category=2 and
								// bg=true.
								builder.appendQueryParameter("category", String.valueOf(2));
								builder.appendQueryParameter("bg", "true");
								delUri = builder.build();
								String selection1 = "";
								String selection2 = "";
								int mStart = 0;
								int mEnd = mIds.size();
								Long starttime = System.currentTimeMillis();

								/* Build selectio for query */
								for (int mProgress = mStart; mProgress < mEnd; mProgress++) {
									if (mProgress != mStart) {
										selection1 += ",";
									}
									selection1 += mIds.get(mProgress);
								}

								Cursor cursor = null;
								String selection = "";
								Uri _uri = Uri.parse("content://mms-sms-v2/rawQuery");
								ArrayList<Integer> mThreadIds = new ArrayList<Integer>();
								try {
									// Each selected id is matched against contact_id in the
									// contacts table, and the matching thread_id values become the
									// threads to delete.
									selection = "SELECT thread_id FROM contacts WHERE contact_id IN(" + selection1 + ")";
									if (resolver != null)
										cursor = resolver.query(_uri, null, selection, null, null);

									if (cursor != null && cursor.moveToFirst()) {
										do {
											mThreadIds.add(cursor.getInt(0));
										} while (cursor.moveToNext());
									}
								} catch (SQLiteException e) {
									// On a query error no delete is sent; finishDelete closes
									// the activity and the Runnable returns here.
									e.printStackTrace();
									act.finishDelete();
									return;
								} catch (IllegalStateException e) {
									e.printStackTrace();
									act.finishDelete();
									return;
								} finally {
									if (cursor != null)
										cursor.close();
								}

								// Delete the threads in batches of iDeleteOnce ids per query.
								final int iDeleteOnce = 10;
								// iCount is 1-based and counts the ids added so far; mEnd2 fixes
								// the number of thread ids found.
								for (int mProgress = mStart, iCount = 1, mEnd2 = mThreadIds.size(); mProgress < mEnd2; mProgress++, iCount++) {
									// Added query selection.
									if (selection2.length() == 0)
										selection2 = mThreadIds.get(mProgress).toString();
									else
										selection2 += "," + mThreadIds.get(mProgress);

									// The batch is sent when iCount is a multiple of 10 or the
									// last id has been added. With 23 ids, deletes go out after
									// ids 10, 20 and 23.
									if ((iCount >= iDeleteOnce && (iCount == iDeleteOnce || iCount % iDeleteOnce == 0))
											|| mProgress == mEnd2 - 1) {
										// Rows with locked=0 only; locked rows in those threads
										// are left.
										selection2 = "thread_id in (" + selection2 + ") AND locked=0";

										// Called before every batch delete, not once for the whole
										// loop.
										BlockMessageCommonCtrlUtils.aquireMessageDBUpdatePermission(thread);
										if (resolver != null)
											resolver.delete(delUri, selection2, null);
										// Cleared so the next batch starts a new id list.
										selection2 = "";
									}
								}
								Log.d("cosmo", "onDeleteComplete: time-consuming> " + (System.currentTimeMillis() - starttime));
								act.finishDelete();
							}
						});

			}
		}).start();

	}

	/**
	 * Returns null when the cursor is empty. checkArray must be at least as long as the cursor
	 * unless isDeleteAll is true.
	 */
	static ArrayList<Integer> getDeleteThreadIds(Cursor cursor, boolean[] checkArray, boolean isDeleteAll) {
		ArrayList<Integer> ret = new ArrayList<Integer>();
		int len = cursor.getCount();

		if (len <= 0) {
			ret = null;
		} else {
			long threadId = 0;
			for (int i = 0; i < len; i++) {
				cursor.moveToPosition(i);
				if (isDeleteAll || checkArray[i]) {
					threadId = cursor.getLong(DeleteBlockThreadListAdapter.COLUMN_ID);
					ret.add(new Integer((int) threadId));
				}
			}
		}
		return ret;
	}

	/**
	 * Same row selection as getDeleteThreadIds, but the ids are joined with ", ". An empty cursor
	 * gives null; if no row is selected the result is an empty string.
	 */
	static String getDeleteThreadIdList(Cursor cursor, boolean[] checkArray, boolean isDeleteAll) {
		StringBuilder threadIds = new StringBuilder();
		int len = cursor.getCount();
		String ret = null;

		if (len <= 0) {
			ret = null;
		} else {
			boolean hasThreadid = false;
			long threadId = 0;
			for (int i = 0; i < len; i++) {
				cursor.moveToPosition(i);
				if (isDeleteAll || checkArray[i]) {
					threadId = cursor.getLong(DeleteBlockThreadListAdapter.COLUMN_ID);
					if (hasThreadid == true) {
						threadIds.append(", ");
					}
					threadIds.append(String.valueOf(threadId));
					hasThreadid = true;
				}
			}
			ret = threadIds.toString();
		}
		return ret;
	}

	/**
	 * Returns null when the source is null or empty, or when the range is invalid; the caller
	 * checks for null.
	 */
	public static final Cursor cloneCursor(Cursor sCursor, int from, int end) {
		MatrixCursor tCursor = null;

		if (null != sCursor && 0 != sCursor.getCount()) {
			int pos = sCursor.getPosition();
			int MaxCount = sCursor.getCount();
			if (from >= 0 && from < MaxCount && end >= 0 && end >= from) {
				// end is inclusive, so a caller passing getCount() as end is clamped to the last
				// row, and the whole cursor is copied.
				if (end >= MaxCount)
					end = MaxCount - 1;

				int index = 0;
				int i = 0;
				String[] columns = sCursor.getColumnNames();
				tCursor = new MatrixCursor(columns);
				Object[] row = new Object[columns.length];

				for (index = from; index <= end; index++) {

					sCursor.moveToPosition(index);

					// Every column is copied as a String, so ids in the copy are read back from
					// text by getLong.
					for (i = 0; i < columns.length; i++)
						row[i] = (Object) sCursor.getString(i);

					tCursor.addRow(row);

				}

				// Puts the source cursor back where it was, so the adapter's position is
				// unchanged.
				sCursor.moveToPosition(pos);
			}
		}

		return tCursor;
	}

	private void initListView() {
		setListAdapter(mAdapter);
		// Sized from the list count after the adapter is set, so there is one flag per cursor row,
		// all false.
		checkArray = new boolean[getListView().getCount()];

		for (int i = 0; i < getListView().getCount(); i++) {
			checkArray[i] = false;
		}
		mListView.setClickable(true);
		mListView.setChoiceMode(HtcListView.CHOICE_MODE_MULTIPLE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Checking a row always enables delete. Unchecking disables it only if the scan
				// below finds no other checked row.
				if (!checkArray[position]) {
					checkArray[position] = true;
					mCheckDeleteOk.setEnabled(true);
					mCheckDeleteOk.setFocusable(true);
				} else {
					checkArray[position] = false;
				}
				boolean selectitem = false;

				for (int i = 0; i < getListView().getCount(); i++) {
					if (checkArray[i]) {
						selectitem = true;
						break;
					}
				}
				if (!selectitem) {
					mCheckDeleteOk.setEnabled(false);
					mCheckDeleteOk.setFocusable(false);
				}
				// The count text is updated through UIHandler; invalidateViews rebinds rows so
				// each check box shows its checkArray flag.
				mUIHandler.sendEmptyMessage(UIHandler.CALCULATE_COUNT);
				getListView().invalidateViews();
			}
		});
	}

	private class DeleteBlockThreadListAdapter extends CursorAdapter {

		private final LayoutInflater mInflater;
		private final HtcListView mListView;
		private DeleteBlockThread mCaller = null;

		public DeleteBlockThreadListAdapter(Context context, Cursor c, HtcListView listView) {
			super(context, c, false /* auto-requery */);
			// The context must be a DeleteBlockThread, because bindThreadView reads its
			// checkArray.
			mCaller = (DeleteBlockThread) context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mListView = listView;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			bindThreadView(view, context, cursor);
		}

		// bind for thread view of messaging list
		private void bindThreadView(View view, Context context, Cursor cursor) {
			// A closed cursor can reach here after onDestroy closes it through changeCursor(null).
			if (null == context || null == cursor || cursor.isClosed()) {
				return;
			}
			View convertView = view;
			if (null == convertView) {
				convertView = newView(context, cursor, null);
			}

			String address = cursor.getString(COLUMN_RECIPIENT_ADDRESS);

			String contact = getContactNameInternel(context, address);
			String subject = HtcMessageBlackListAdapter.extractEncStrFromCursor(cursor,
					COLUMN_SNIPPET,
					COLUMN_SNIPPET_CHARSET);
			// An empty address shows the anonymous label no matter what the name lookup returned.
			if (TextUtils.isEmpty(address))
				contact = context.getString(R.string.anonymous_recipient);
			if (TextUtils.isEmpty(subject))
				subject = context.getString(R.string.no_subject);

			HtcListItem2LineText text = ((HtcListItemBuilder) convertView).get2LineText();
			if (text != null) {
				text.setPrimaryText(contact);

				// A vCard body shows a fixed label instead of the text; other bodies get smiley
				// spans.
				if (HtcMessageBlackListAdapter.isSmsVcard(subject)) {
					text.setSecondaryText(context.getString(R.string.htc_attach_vcard_contact));
				} else {
					MessageSmileyParserOne parser = MessageSmileyParserOne.getInstance(context);
					CharSequence t = parser.addSmileySpans(subject);
					if (t instanceof Spannable) {
						((Spannable) t).removeSpan(HideReturnsTransformationMethod.getInstance());
					}
					text.setSecondaryText(t);
				}
			}
			HtcDeleteButton deleteBox = ((HtcListItemBuilder) convertView).getDeleteButton();
			if (deleteBox != null) {
				// The box state comes only from checkArray at the cursor position, so recycled
				// views always show their own row's state.
				if (mCaller.checkArray[cursor.getPosition()]) {
					deleteBox.setChecked(true);
				} else {
					deleteBox.setChecked(false);
				}
			}
		}

		/**
		 * Handles several recipients separated by ";", resolving each one and joining them with
		 * ",". For example "a;;b" gives "nameA,nameB", because empty parts are skipped.
		 */
		private String getContactNameInternel(Context context, String address) {
			String res = "";
			if (address != null && address.contains(";")) {
				String[] values = address.split(";");

				StringBuffer buf = new StringBuffer();
				for (int i = 0; i < values.length; i++) {
					if (values[i].length() > 0) {
						if (buf.length() == 0) {
							buf.append(getContactName(context, values[i]));
						} else {
							buf.append(",").append(getContactName(context, values[i]));
						}
					}
				}
				res = buf.toString();
			} else
				res = getContactName(context, address);
			return res;
		}

		/**
		 * Empty or anonymous addresses show the anonymous label; an address equal to the "me"
		 * string is kept. Other addresses are looked up, and the raw address is used when no name
		 * is found.
		 */
		private String getContactName(Context context, String address) {
			String contact = "";
			if (TextUtils.isEmpty(address) || address.equals(context.getString(R.string.anonymous_recipient))) {
				contact = context.getString(R.string.anonymous_recipient);
			} else if (address.equals(context.getString(R.string.nn_me))) {
				contact = context.getString(R.string.nn_me);
			} else if (TextUtils.isEmpty(address)) {
				contact = context.getString(R.string.anonymous_recipient);
			} else {

				HtcWrapTelephony.NamePhoto np = HtcMessageBlackListAdapter.getNamePhoto(context, address);
				if (!TextUtils.isEmpty(np.getName())) {
					contact = np.getName();
				} else {
					contact = address;
				}
			}
			return contact;
		}

		@Override
		public View newView(Context context, Cursor cursor, final ViewGroup parent) {
			return new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.GENERIC_2TEXT_DELETEBUTTON);
		}
		
		static final int mCOLUMN_MSG_TYPE = 0;

		/**
		 * Column positions in the query projection; COLUMN_ID holds the id read for deletion and
		 * COLUMN_RECIPIENT_ADDRESS the address shown as the title.
		 */
		static final int COLUMN_ID                 = 0;
		static final int COLUMN_MESSAGE_COUNT      = 1;
		static final int COLUMN_RECIPIENTS_IDS     = 2;
		static final int COLUMN_DATE               = 3;
		static final int COLUMN_READ               = 4;
		static final int COLUMN_SNIPPET            = 5;
		static final int COLUMN_SNIPPET_CHARSET    = 6;
		static final int COLUMN_ERROR              = 7;
		static final int COLUMN_UNREAD_COUNT       = 8;
		static final int COLUMN_RECIPIENT_ADDRESS  = 9; 
	}

	private final class MainListQueryHandler extends AsyncQueryHandler {
		public MainListQueryHandler(ContentResolver contentResolver) {
			super(contentResolver);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Closes the cursor from any earlier result before it is replaced.
			if (mCursor != null) {
				mCursor.close();
			}
			// A null or empty result closes the activity, since there is nothing to select.
			if (cursor == null || cursor.getCount() <= 0) {
				LogTag.d("DeleteBlockThread", "Cannot init the cursor for the thread list.");
				if (cursor != null)
					cursor.close();
				finish();
				return;
			}
			mCursor = cursor;

			// Building the adapter, list and buttons only here means the click listeners never run
			// before mCursor and checkArray exist.
			mAdapter = new DeleteBlockThreadListAdapter(DeleteBlockThread.this, mCursor, getListView());
			initListView();
			initDeleteButton();
		}
	}

	/**
	 * Indeterminate spinner with the "deleting" message, shown while the worker thread runs.
	 */
	private class DeleteProgressDialog extends HtcProgressDialog {
		public DeleteProgressDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setIndeterminate(true);
			setMessage(DeleteBlockThread.this.getText(R.string.str_deleting_dotdotdot));
		}
	}

	private class UIHandler extends Handler {
		public static final int CALCULATE_COUNT = 10;

		@Override
		public void handleMessage(Message message) {

			// flag is true for MARK_ALL (1) and false for UNMARK_ALL (0); CALCULATE_COUNT has its
			// own branch and does not use it.
			boolean flag = (0 < message.what);
			int count = getListView().getCount();
			switch (message.what) {
			case CALCULATE_COUNT:
				mSelectedCount = 0;
				for (int i = 0; i < checkArray.length; i++) {
					if (checkArray[i]) {
						mSelectedCount++;
					}
				}
				mCheckDeleteOk.setText(delStr + " " + "(" + mSelectedCount + ")");
				break;
			// Falls through on purpose: MARK_ALL shares the UNMARK_ALL loop, which sets every flag
			// to the value of flag.
			case MARK_ALL:
				if (null == mAdapter)
					break;

			case UNMARK_ALL:
				if (null == mAdapter) {
					break;
				}
				for (int i = 0; i < count; i++) {
					checkArray[i] = flag;
				}
				mCheckDeleteOk.setEnabled(flag);
				mCheckDeleteOk.setFocusable(flag);

				// Marking all sets the count to the row count, for example "Delete (7)" for 7
				// rows; unmarking sets it to 0.
				if (message.what == UNMARK_ALL) {
					mSelectedCount = 0;
				} else {
					mSelectedCount = count;
				}				mCheckDeleteOk.setText(delStr + " " + "(" + mSelectedCount + ")");	
				getListView().invalidateViews();
			}
		}
	}
}
