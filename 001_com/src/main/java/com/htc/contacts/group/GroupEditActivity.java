/*
 * Creates a new contact group or edits an existing one, covering its name, its members and the
 * display order of those members. Membership is tracked in three id sets: mGroupMemberId holds
 * members already saved, mToBeAddedId holds contacts picked in this session, and mToBeRemovedId
 * holds saved members marked for removal. The adapter's ordered MemberItem list holds what is
 * shown, each item with its deleted flag. onResume calls startQueryList, which either queries the
 * group by name through QueryHandler or rebuilds the rows from the id sets in
 * RestoredContactsTask. Picker results come back through onActivityResult and PickContactsTask.
 * The save button starts SavingThread, which syncs the id sets from the deleted flags, runs
 * doInsert, doUpdate or doUpdateFavorite, and then writes the member order. mUIHandler then
 * finishes the activity or shows a toast.
 */
package com.htc.contacts.group;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.contacts.BackgroundWorkerHandler;
import com.htc.contacts.app.BaseListActivity;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.AccountWithDataSet;
import com.htc.contacts.permissions.RequestPermissionsActivity;
import com.htc.contacts.ui.MyFrameLayout;
import com.htc.contacts.util.Constants;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.GroupsUtils;
import com.htc.contacts.util.LinkUtils;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contacts.util.WeakAsyncTask;
import com.htc.contacts.widget.ContactsOrderRemoveItemListAdapter;
import com.htc.contacts.widget.ContactsOrderRemoveItemListAdapter.MemberItem;
import com.htc.contacts.widget.HtcButtonFrameLayout;
import com.htc.contacts.widget.InsertNewListAdapter;
import com.htc.contacts.widget.SeparatorControlInsertNewListAdapter;
import com.htc.contacts.widget.title.EditActionBar;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.ActionBarText;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.cc.widget.HtcReorderListView;
import com.htc.lib1.phonecontacts.HEPOnly.GroupUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Only the ACTION_INSERT and ACTION_EDIT intent actions are handled; resolveIntent finishes the
 * activity for any other action or a missing one.
 */
public class GroupEditActivity extends BaseListActivity {

	/**
	 * This id is shared by onCreateOptionsMenu, which adds the item, and onPrepareOptionsMenu,
	 * which looks it up again with findItem.
	 */
	private static final int MENU_ADD_MEMBER = 1;
	private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
	private static final String TAG = "HtcGroupEditActivity";
	public static final String EXTRA_GROUP_ID = "GROUP_ID";
	public static final String EXTRA_GROUP_NAME = "GROUP_NAME";
	public static final String ExTRA_GROUP_IS_READ_ONLY = "GROUP_IS_READ_ONLY";
	/**
	 * GroupWorkerHandler runs this on the AsyncQueryHandler worker thread, while DISMISS_PROGRESS
	 * is handled by QueryHandler itself on the thread that created it.
	 */
	private static final int EVENT_SAVE_GROUP = 4097;
	private static final int DISMISS_PROGRESS = 4098;
	/**
	 * QueryHandler receives this code and takes no action on it.
	 */
	private static final int QUERY_ENTITY = 4099;
	/**
	 * generateOperation splits the order updates into lists of at most this many operations, and
	 * each list gets its own applyBatch call; for example, 1000 visible members give batches of
	 * 450, 450 and 100.
	 */
	private static final int MAX_APPLY_BATCH = 450;

	// Vodafone 360 account type
	public static final String VODA360_ACCOUNT_TYPE = "com.vodafone.people";

    /**
     * mUIHandler handles this code and MSG_SHOW_TOAST; the shown code sends them only to
     * mUIHandler, so the shared value with EVENT_SAVE_GROUP reaches a different handler.
     */
    static final int MSG_FINISH_SELF = 4097;
    static final int MSG_SHOW_TOAST = 4096;
	/**
	 * Set by isHTCSystemGroup in onCreate and read back from saved state; when true the name field
	 * is hidden and disabled, and the saved name stays mOriginalName instead of the edited text.
	 */
	private boolean isHTCSystem;
	/**
	 * Guards the EVENT_SAVE_GROUP branch, which runs on the query worker thread rather than the
	 * main thread; that is why the field is volatile.
	 */
	private volatile boolean isSaving = false;
	private EditActionBar mActionBar;
	private ActionBarText mActionBarText;
	protected static final int QUERY_TOKEN_LIST_BY_PERSON_ID = 0;
	protected static final int QUERY_TOKEN_LIST_BY_GROUP_NAME = 1;

	protected static final int INSERT_TOKEN_LIST_BY_PERSON_ID = 2;
	protected static final int DELETE_TOKEN_LIST_BY_PERSON_ID = 3;

	protected static final int RESULT_MEMBER_PICKED = 3024;

	/**
	 * Holds either ACTION_INSERT or ACTION_EDIT. SavingThread uses it to choose doInsert or the
	 * update path, and saveButtonCheck uses it to decide whether a system group may be saved.
	 */
	protected String mAction;
	/**
	 * Defaults to 0 when the intent has no group id; it is used only as the GROUP_ROW_ID value in
	 * insertTobeAdded.
	 */
	protected Long mGroupId;
	protected String mGroupName;
	/**
	 * Passed to the group display-name lookups, to the member picker and to the result intent of
	 * doUpdate.
	 */
	protected int mGroupIsReadOnly;
	protected ContentResolver mResolver;
	protected LayoutInflater mInflater;
	protected HtcReorderListView mListView;
	protected boolean mIsLoading = false;
	protected View mSeparaterView;
	protected EditText mGroupNameEdit;
	/**
	 * Contains the person IDs of group members
	 */
	protected HashSet<Integer> mGroupMemberId;

	/**
	 * If a contact picked again is still in mToBeRemovedId, the pick moves it back into
	 * mGroupMemberId instead of adding it here, so the same id never appears in both this set and
	 * the removal set.
	 */
	protected HashSet<Integer> mToBeAddedId;
	protected HashSet<Integer> mToBeRemovedId;
	/**
	 * Keyed by contact id; each value holds the deleted flag at index 0 as a Boolean and the list
	 * position at index 1 as an Integer. processStoreBooleanForm fills it during
	 * onSaveInstanceState, and rearrangRestoredData consumes it once and then clears it.
	 */
	protected HashMap<Long, Object[]> mCheckRemoved;
	protected QueryHandler mQueryHandler;
	/**
	 * onQueryComplete sets these indexes from the column names; if a column is missing, the
	 * earlier values stay.
	 */
	protected int mPersonIdIdx, mPersonNameIdx;
	/**
	 * onDestroy calls clearItems on this pool to detach the row photos and recycle their bitmaps.
	 */
	private GroupMemberItemCachePool mPool = new GroupMemberItemCachePool();
	protected HtcFooterButton mSaveButton, mCancelButton;

	protected LinearLayout mInnerLayout;
	protected InsertNewListAdapter mInsertListAdapter;
	protected ContactsOrderRemoveItemListAdapter mCursorAdapter;
	protected ImageView mEditPhotoView1, mEditPhotoView2;

	/**
	 * False while a member list is loading. Both the save button (through adjustButtonEnabled) and
	 * the add-member menu item are gated on it.
	 */
	private boolean mCanShowButton = false;
	private HtcProgressDialog mSaveProgressDialog;
	private MyFrameLayout mMyFrameLayout;
	/**
	 * The group name at launch. doUpdate compares the edited name with it to detect a rename, and
	 * SavingThread uses it to choose which favorite-change broadcast to send.
	 */
	private String mOriginalName; // original name
	/**
	 * Used to close every cursor this activity discards, including those dropped in
	 * onQueryComplete, doInsert and doUpdate.
	 */
	private BackgroundWorkerHandler mWorkerHandler;

	/**
	 * setItemId rebinds one listener instance to the contact id of whichever row it is attached
	 * to, and a tap then goes through doRemoveListItem.
	 */
	protected class OnRemoveClickListener implements View.OnClickListener {
		protected int mItemId;

		public OnRemoveClickListener() {
		}

		public void setItemId(int id) {
			mItemId = id;
		}

		/**
		 * Removes the selected item from the member list
		 */
		public void onClick(View v) {
			doRemoveListItem(mItemId);
		}
	}

	/**
	 * Holds the views of one member row, plus the photo bitmap so that GroupMemberItemCachePool
	 * can recycle it.
	 */
	protected static final class GroupMemberItemCache {
		public ImageView mPhotoView;
		public TextView mPersonNameView;
		public ImageView mRemoveButtonView;
		public OnRemoveClickListener mClickListener;
		// for recycle
		public Bitmap mBitmap;
	}

	public TextWatcher mInputTextWatcher;

	/**
	 * Holds the activity only through a WeakReference, so the text listener does not keep the
	 * activity strongly reachable. Every edit re-runs adjustButtonEnabled, which shows or hides
	 * the save button as the name changes.
	 */
	public static class EditTextWatcher implements TextWatcher {
		WeakReference<GroupEditActivity> activityRef;

		public EditTextWatcher(GroupEditActivity activity) {
			activityRef = new WeakReference<GroupEditActivity>(activity);
		}

		public void afterTextChanged(Editable s) {
			GroupEditActivity activity = activityRef.get();
			if (activity != null) {
				activity.adjustButtonEnabled();
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * doUpdate throws this when the name is empty, invalid for a rename, or already used by
	 * another group; SavingThread catches it and only logs it.
	 */
	protected class DataInvalidException extends Exception {
		private static final long serialVersionUID = 1L;

		DataInvalidException(String message) {
			super(message);
		}
	}

	/**
	 * Created in onCreate, so query results are delivered on the main thread. createHandler also
	 * installs GroupWorkerHandler, so one worker thread serves both the asynchronous queries and
	 * EVENT_SAVE_GROUP.
	 */
	protected class QueryHandler extends AsyncQueryHandler {
		private GroupWorkerHandler mGroupWorkerHandler;
		private final WeakReference<GroupEditActivity> mActivity;

		class GroupWorkerHandler extends WorkerHandler {
			public GroupWorkerHandler(Looper looper) {
				super(looper);
			}

			@Override
			public void handleMessage(Message msg) {
				// When mResolver is null, every message is dropped, including normal query work
				// that would otherwise go to super.handleMessage.
				ContentResolver resolver = mResolver;
				if (resolver != null) {
					switch (msg.what) {
					case EVENT_SAVE_GROUP:
						// add check to prevent repeated process
						if (!isSaving) {
							// insertTobeAdded and deleteToBeRemoved only queue startInsert and
							// startDelete calls on this same worker, so isSaving clears once the
							// work is queued, not once it has run.
							isSaving = true;
							insertTobeAdded();
							deleteToBeRemoved();
							isSaving = false;
						}
						// Sent after the check even when a save was already in progress. It
						// reaches QueryHandler.handleMessage on the main thread, which dismisses
						// the dialog and finishes the activity.
						QueryHandler.this.closeProgress();
						break;

					default:
						super.handleMessage(msg);
					}
				}
			}

		}

		/**
		 * The cast means this handler must be built with a GroupEditActivity as its context, as
		 * onCreate does.
		 */
		public QueryHandler(Context context) {
			super(context.getContentResolver());
			mActivity = new WeakReference<GroupEditActivity>(
					(GroupEditActivity) context);
		}

		private void closeProgress() {
			sendEmptyMessage(DISMISS_PROGRESS);
		}

		/**
		 * mGroupWorkerHandler is assigned in createHandler, which AsyncQueryHandler calls while it
		 * is being constructed, so the field is set before this can run.
		 */
		public void saveGroupMembers(long delay) {
			mGroupWorkerHandler.sendEmptyMessageDelayed(EVENT_SAVE_GROUP,
					delay);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISMISS_PROGRESS:
				dismissProgressDialog();
				finish();
				break;
			case QUERY_ENTITY:

				break;
			default:
				super.handleMessage(msg);
				break;
			}

		}

		@Override
		protected Handler createHandler(Looper looper) {
			mGroupWorkerHandler = new GroupWorkerHandler(looper);
			return mGroupWorkerHandler;
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			GroupEditActivity activity = mActivity.get();
			if (cursor != null) {
				// If the activity is gone or finishing, the cursor is closed through
				// mWorkerHandler instead of being handed to an adapter.
				if (activity != null && !activity.isFinishing()) {
					if (token == QUERY_TOKEN_LIST_BY_PERSON_ID) {
						try {
							mPersonIdIdx = cursor.getColumnIndexOrThrow(Contacts._ID);
							mPersonNameIdx = cursor
									.getColumnIndexOrThrow(Contacts.DISPLAY_NAME);
						} catch (IllegalArgumentException e) {
							Log.e(TAG,
									"MemberListItemAdapter - Database column not found: "
											+ e.toString(), e);
						}
						// The first result creates the adapter and sets the reorder list's drag
						// handle id. Later results only swap the cursor with
						// changeCursorWithoutProcess, which leaves the current ordered member list
						// in place.
						if (mCursorAdapter == null) {
							mCursorAdapter = new ContactsOrderRemoveItemListAdapter(
									activity.mAppContext, cursor,
									mSeparaterView);
							((HtcReorderListView) activity.mList)
									.setDraggerId(mCursorAdapter
											.getDragItemID());
							setListAdapter(mCursorAdapter);
							activity.setListAdapter(mCursorAdapter);
						} else {
							mCursorAdapter.changeCursorWithoutProcess(cursor);
						}

						// A finished load re-enables the add-member item and re-evaluates the save
						// button that startQueryList disabled.
						mCanShowButton = true;
						activity.setAddMemberbuttonVisibility(true);
						activity.adjustButtonEnabled();
					} else if (token == QUERY_TOKEN_LIST_BY_GROUP_NAME) {
						if (DEBUG) {
							Log.v(TAG, "QUERY_TOKEN_LIST_BY_GROUP_NAME");
						}
						// With no group name there is nothing to list, so the cursor is closed and
						// the adapter is created or reset with a null cursor.
						if (TextUtils.isEmpty(mGroupName)) {
							cursor.deactivate();
							mWorkerHandler.closeCursor(cursor);
							setAdapter(null);
						} else {
							try {
								mPersonIdIdx = cursor.getColumnIndexOrThrow(Contacts._ID);
								mPersonNameIdx = cursor
										.getColumnIndexOrThrow(Contacts.DISPLAY_NAME);
							} catch (IllegalArgumentException e) {
								Log.e(TAG,
										"MemberListItemAdapter - Database column not found: "
												+ e.toString(), e);
							}
							// Rebuilt from scratch from the group's current contacts; this query
							// runs only when all three id sets are empty, so it sets the
							// saved-member baseline.
							mGroupMemberId.clear();
							if (cursor.moveToFirst()) {
								do {
									int person_id = cursor.getInt(mPersonIdIdx);
									mGroupMemberId.add(person_id);
								} while (cursor.moveToNext());
							}
							// Rewinds the cursor after the id scan so the adapter starts reading
							// from the first row.
							cursor.moveToFirst();
							setAdapter(cursor);
						}
						mCanShowButton = true;
						activity.setAddMemberbuttonVisibility(true);
						activity.adjustButtonEnabled();
					}
				} else {
					mWorkerHandler.closeCursor(cursor);
				}
			}
		}
	}

	/**
	 * reSetBoundItem and rearrangRestoredData look these columns up by name; the last two columns
	 * are only used when getColumnIndex finds them.
	 */
	protected static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
			Contacts._ID, Contacts.DISPLAY_NAME, Contacts.STARRED,
			Contacts.PHOTO_ID, Contacts.HAS_PHONE_NUMBER, Contacts.LOOKUP_KEY,
			"ext_account_Type", "contact_is_read_only"};

	/**
	 * The main-thread guard against a second save; the click handler and the warning dialog set
	 * it, and failure paths in doInsert, doInsertRunnable and doUpdate clear it so the user can
	 * retry.
	 */
	private boolean mIsSaving = false;
	/**
	 * True from onRestoreInstanceState until the next onResume. A picker result that arrives in
	 * between copies it into mIsPickerRestored.
	 */
	private boolean mIsRestored = false;
	/**
	 * While true, onResume skips startQueryList, and PickContactsTask first restores the saved
	 * order and deleted flags before adding the picked contacts.
	 */
	private boolean mIsPickerRestored = false;
	private boolean mIsWarningMAXDone = false;
	/**
	 * idIncList holds ids pending removal and idExcList holds ids already listed. doAddMember
	 * fills both for the picker, and PickContactsTask skips group members found in either list and
	 * then clears both.
	 */
	protected ArrayList<Integer> idIncList = new ArrayList<Integer>();
	protected ArrayList<Integer> idExcList = new ArrayList<Integer>();
	MenuItem mAddItem;

	/**
	 * Every getItemCache call creates a new cache entry and records it; nothing is handed out
	 * twice. clearItems detaches each photo drawable, recycles any live bitmap and empties the
	 * pool.
	 */
	private static class GroupMemberItemCachePool {
		public ArrayList<GroupMemberItemCache> pool = new ArrayList<GroupMemberItemCache>();

		public GroupMemberItemCache getItemCache() {
			GroupMemberItemCache item = new GroupMemberItemCache();
			pool.add(item);
			return item;
		}

		public void clearItems() {
			for (GroupMemberItemCache item : pool) {
				if (item.mPhotoView != null) {
					item.mPhotoView.setImageDrawable(null);
				}
				if (item.mBitmap != null && !item.mBitmap.isRecycled()) {
					item.mBitmap.recycle();
				}
			}
			pool.clear();
		}
	}

	/**
	 * Created on the main thread, so SavingThread can ask for the toast or the finish from its
	 * background thread.
	 */
	Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Shown when the name conflicts with an existing group; it also dismisses the dialog
			// so the user can edit the name.
			if (msg.what == MSG_SHOW_TOAST) {
				Toast.makeText(mAppContext, R.string.htc_save_group_existed,
						Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
			} else if (msg.what == MSG_FINISH_SELF) {
				dismissProgressDialog();
				finish();
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Runs the whole save off the main thread. processRemoveAccount must run first, because the
	 * insert and update paths read the id sets, which only reflect the rows flagged as deleted
	 * after that call.
	 */
	class SavingThread extends Thread {
		public void run() {
			processRemoveAccount();
			// A false result from doInsert means a group with that title already exists, so the
			// toast is shown and mIsSaving is cleared to allow another try.
			if (mAction.equals(Intent.ACTION_INSERT)) {
				try {
					boolean result = doInsert();
					if (result) {
						dismissProgressDialog();
					} else {
						dismissProgressDialog();
						mUIHandler.sendEmptyMessage(MSG_SHOW_TOAST);
						mIsSaving = false;
					}
				} catch (DataInvalidException e) {
					Log.i(TAG,
							"SaveButton.onClick - " + e.toString(),
							e);
				}
			} else if (mAction.equals(Intent.ACTION_EDIT)) {
				try {
					String name = mOriginalName;
					ArrayList<Intent> broadcastIntent = null;
					// This exact title sends the save to doUpdateFavorite, which changes the
					// starred flags, instead of renaming or updating a group through doUpdate.
					if (mOriginalName != null
							&& mOriginalName
									.equals("Favorite_8656150684447252476_6727701920173350445")) {
						doUpdateFavorite();
					} else {
						broadcastIntent = doUpdate();
						// For editable groups the edited text becomes both the broadcast name and
						// mGroupName, so doRearrangeData writes the member order under the new
						// title.
						if (!isHTCSystem) {
							Editable editable = mGroupNameEdit.getText();
							if (editable != null) {
								name = editable.toString();
							} else {
								name = "";
							}
							mGroupName = name;
						}

					}
					
					doRearrangeData((mGroupName));
					// Intents returned by GroupEntity.updateGroup take priority. Without them, a
					// rename sends a broadcast carrying both the new and old names; otherwise a
					// broadcast carrying the current name is sent.
					if (broadcastIntent != null && broadcastIntent.size() > 0) {
						for (Intent intent : broadcastIntent) {
							mAppContext.sendBroadcast(intent);
						}
					} else if (!TextUtils.isEmpty(name) && !mOriginalName.equals(name)) {
					    ContactsUtils.broadcastFavoriteChangeIntent(mAppContext, name, mOriginalName);
					}else{
						ContactsUtils.broadcastFavoriteChangeIntent(mAppContext, name);
					}
				} catch (DataInvalidException e) {
					Log.i(TAG,
							"SaveButton.onClick - " + e.toString(),
							e);
				}
			}
		}
	}

	/**
	 * Carries the query cursor and the ids of members of the picked groups from doInBackground to
	 * onPostExecute.
	 */
	private static class ReturnResult {
		ArrayList<Long> appendIds;
		Cursor cursor;
	}

	/**
	 * Merges a picker result: in the background it queries the picked contacts plus the addable
	 * members of the picked groups and puts the new rows at the top of the ordered list; on the
	 * main thread it folds the ids into the membership sets and swaps in the cursor.
	 */
	private static class PickContactsTask extends
			WeakAsyncTask<PickContactPackage, Void, ReturnResult, GroupEditActivity> {

		ArrayList<Integer> mContactIds;

		public PickContactsTask(GroupEditActivity target) {
			super(target);
		}

		@Override
		protected void onPreExecute(GroupEditActivity target) {
			super.onPreExecute(target);
			// Clearing isDirty keeps onResume from calling startQueryList while this task runs, as
			// long as the adapter already exists.
			if (target != null && target.mCursorAdapter != null) {
				target.mCursorAdapter.isDirty = false;
			}
		}

		@Override
		protected void onPostExecute(GroupEditActivity target,
				ReturnResult resultstructure) {
			super.onPostExecute(target, resultstructure);
			ArrayList<Long> result = resultstructure.appendIds;
			Cursor cursor = resultstructure.cursor;
			// Members of the picked groups are handled like picked contacts: an id pending removal
			// is restored, and any other id is queued for adding. For example, a saved member 7
			// that was removed and is picked again goes back to mGroupMemberId and is not added
			// twice.
			if (result != null && result.size() > 0) {
				for (int i = 0; i < result.size(); i++) {
					// Members of the picked groups
					Long id = result.get(i);
					// The ids are narrowed to int to match the Integer sets; the value is
					// truncated if it does not fit.
					int idIntValue = (int) id.longValue();
					if (target.mToBeRemovedId.contains(idIntValue)) {
						target.mToBeRemovedId.remove(idIntValue);
						target.mGroupMemberId.add(idIntValue);
					} else {
						target.mToBeAddedId.add(idIntValue);
					}
				}
			}

			if (mContactIds != null && mContactIds.size() > 0) {
				for (int i = 0; i < mContactIds.size(); i++) {
					Integer id = mContactIds.get(i);
					// Ids of 0 or less from the picker are skipped.
					if (id.intValue() > 0) {
						int idIntValue = id.intValue();
						if (target.mToBeRemovedId.contains(idIntValue)) {
							target.mToBeRemovedId.remove(idIntValue);
							target.mGroupMemberId.add(idIntValue);
						} else {
							target.mToBeAddedId.add(idIntValue);
						}
					}
				}
			}
			target.mCanShowButton = true;
			target.setAddMemberbuttonVisibility(true);
			// onActivityResult calls setAdapter(null) before starting this task whenever no
			// adapter exists, so mCursorAdapter is set here.
			target.mCursorAdapter.changeCursorWithoutProcess(cursor);
			target.adjustButtonEnabled();
			// Clearing the flag lets the next onResume query normally again.
			target.mIsPickerRestored = false;
		}

		@Override
		protected ReturnResult doInBackground(GroupEditActivity target, PickContactPackage... params) {
			// After recreation the saved order and deleted flags are restored first;
			// restoredOnSaveInstanceData is called only for that side effect on the adapter, and
			// its cursor is closed.
			if (target.mIsPickerRestored) {
				Cursor restoredCursor = target.restoredOnSaveInstanceData();
				if (restoredCursor != null) {
					restoredCursor.close();
				}
			}
			PickContactPackage pack = params[0];
			// Kept on the task because onPostExecute reads it again after the query.
			mContactIds = pack.contactList;
			StringBuilder idList = new StringBuilder();
			ArrayList<Long> appendIds = null;
			ArrayList<String> titleList = pack.titleList;
			int counts = 0;
			// The selection is built as "(" followed by " , id" for each id; for example, ids 5
			// and 9 give "( , 5 , 9".
			idList = idList.append("(");
			for (int addId : pack.contactList) {
				idList = idList.append(" , ").append(addId);
				counts++;
			}

			if (titleList != null && titleList.size() > 0) {
				appendIds = ContactsUtils.obtainAddableGroupMembers(target.mAppContext, titleList);
				if (appendIds != null) {
					for (Long addId : appendIds) {
						// Group members already listed (idExcList) or pending removal (idIncList)
						// are not added to the query.
						if (!(target.idIncList.contains(addId.intValue()) || target.idExcList
								.contains(addId.intValue()))) {
							idList = idList.append(" , ").append(addId);
							counts++;
						}
					}
				}
				target.idIncList.clear();
				target.idExcList.clear();
			}

			// Drop the leading separator
			if (idList.length() >= 4) {
				idList.delete(1, 3);
			}
			idList = idList.append(")");
			// With no ids the selection becomes " 0 ", a false condition, so the query returns an
			// empty cursor instead of failing on "()".
			if (counts == 0) {
				int size = idList.length();
				idList.delete(0, size);
				idList.append(" 0 ");
			} else {
				idList.insert(0, "_id   IN ");
			}
			String orderBy = Contacts.DISPLAY_NAME + " ASC";
			String selection = idList.toString();
			Cursor cursor = target.mResolver.query(HtcContactsContract.Contacts.SIMPLE_CONTENT_URI,
					CONTACTS_SUMMARY_PROJECTION, selection, null, orderBy);
			// The rows come back sorted by DISPLAY_NAME, and reSetBoundItem puts them ahead of the
			// existing ordered items, so newly picked contacts show above the current members in
			// name order.
			target.reSetBoundItem(target,cursor);
			ReturnResult returnResult = new ReturnResult();
			returnResult.cursor = cursor;
			returnResult.appendIds = appendIds;
			return returnResult;
		}

	}

	/**
	 * Rebuilds the member list from the id sets in the background and swaps the cursor in; the
	 * cursor is null when both mGroupMemberId and mToBeAddedId are empty.
	 */
	private static class RestoredContactsTask extends
			WeakAsyncTask<Void, Void, Cursor, GroupEditActivity> {

		public RestoredContactsTask(GroupEditActivity target) {
			super(target);
		}

		@Override
		protected Cursor doInBackground(GroupEditActivity target, Void... params) {
			return target.restoredOnSaveInstanceData();
		}

		@Override
		protected void onPostExecute(GroupEditActivity target, Cursor cursor) {
			target.mCursorAdapter.changeCursorWithoutProcess(cursor);
			target.mCanShowButton = true;
			target.setAddMemberbuttonVisibility(true);
			target.adjustButtonEnabled();
		}

	}

	private static class PickContactPackage {
		ArrayList<Integer> contactList;
		ArrayList<String> titleList;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// When permissions are missing, the permission activity is started and this activity
		// finishes before any views are set up.
		if (RequestPermissionsActivity.startPermissionActivity(this)) {
			finish();
			return;
		}
		// The action bar must exist before setActionBar, because mGroupNameEdit is taken from the
		// action bar's search view. findViews and setListeners need that field and the footer
		// buttons.
		initActionBar();
		setContentView(R.layout.specific_generic_overlap_arrange_listview_footer_layout);
		setActionBar();

		// resolveIntent may call finish for an unsupported action, but the rest of onCreate still
		// runs.
		resolveIntent();
		findViews();
		setListeners();
		mResolver = getContentResolver();

		mQueryHandler = new QueryHandler(this);

		mInflater = LayoutInflater.from(this);
		mGroupMemberId = new HashSet<Integer>();
		mToBeAddedId = new HashSet<Integer>();
		mToBeRemovedId = new HashSet<Integer>();
		mCheckRemoved = new HashMap<Long, Object[]>();

		mGroupNameEdit.requestFocus();
		mGroupNameEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_FILTER
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		mSaveButton.setEnabled(false);
		mSaveButton.setFocusable(false);
		mGroupNameEdit.setText(mGroupName);
		mGroupNameEdit.setSelection(mGroupNameEdit.length());
		// Captured before the text watcher is attached and before any user edit, so it keeps the
		// name as launched.
		mOriginalName = mGroupName;
		// For ICE group:
		isHTCSystem = isHTCSystemGroup();
		mInputTextWatcher = new EditTextWatcher(this);
		if (mGroupNameEdit != null) {
			mGroupNameEdit.addTextChangedListener(mInputTextWatcher);
			// A system group shows its localized display name as the action bar title and hides
			// the name field. The three built-in names are looked up with a read-only value of 1;
			// other names use mGroupIsReadOnly.
			if (isHTCSystem) {
				String display = "";
				if ("Coworkers".equals(mGroupName)
						|| "Family".equals(mGroupName)
						|| "Friends".equals(mGroupName)) {
					display = GroupUtils.getDisplayGroupName(mAppContext,
							mGroupName, 1);
				} else {
					display = GroupUtils.getDisplayGroupName(mAppContext,
							mGroupName, mGroupIsReadOnly);
				}
				mActionBarText = new ActionBarText(this);
				mActionBar.getCustomContainer().addCenterView(mActionBarText);
				mActionBarText.setPrimaryText(display);
				mActionBarText.setSecondaryVisibility(View.GONE);
				mGroupNameEdit.setText(display);
				mGroupNameEdit.clearFocus();
				mGroupNameEdit.setEnabled(false);
				mGroupNameEdit.setFocusable(false);
				mGroupNameEdit.setFocusableInTouchMode(false);
				View actionBarSearch = mActionBar.getActionBarSearch();
				if (actionBarSearch != null) {
					actionBarSearch.setVisibility(View.GONE);
				}
				mGroupNameEdit.setVisibility(View.GONE);
			} else {
				mGroupNameEdit.setText(mGroupName);
				mGroupNameEdit.setSelection(mGroupNameEdit.length());
			}
		}
		// Touching the list takes focus away from the name field; returning false lets the list
		// still handle the touch, including drags.
		mList.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (mList != null) {
                	mList.requestFocus();
                }
                return false;
            }
        });
		
		// Query callbacks that use mWorkerHandler are delivered on the main looper, so they cannot
		// run before onCreate returns and this is set.
		mWorkerHandler = new BackgroundWorkerHandler(getContentResolver());
	}
	
	/**
	 * True for the group named Constants.AAB_ICE_GROUP_NAME when that feature is on; otherwise
	 * true only if GroupsUtils reports a default group name.
	 */
	private boolean isHTCSystemGroup() {
		return (!FeatureUtil.isSupportICEContacts() || !Constants.AAB_ICE_GROUP_NAME.equals(mGroupName)) ? 
				GroupsUtils.isDefaultGroupName(mGroupName,1) : true;
	}

	/**
	 * Saves the three id sets, a snapshot of each listed member's deleted flag and position in
	 * mCheckRemoved, the system-group flag and the current name text.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (mGroupMemberId != null) {
			outState.putSerializable("mGroupMemberId", mGroupMemberId);
		}
		if (mToBeAddedId != null) {
			outState.putSerializable("mToBeAddedId", mToBeAddedId);
		}
		if (mToBeRemovedId != null) {
			outState.putSerializable("mToBeRemovedId", mToBeRemovedId);
		}
		if (mCursorAdapter != null
				&& mCursorAdapter.getOrderMemberList() != null) {
			processStoreBooleanForm(mCursorAdapter.getOrderMemberList());
			outState.putSerializable("MemberHash", mCheckRemoved);
		}
		outState.putSerializable("isFavorite", isHTCSystem);
		if (mGroupNameEdit != null) {
			Editable editable = mGroupNameEdit.getText();
			outState.putString("title", editable == null ? "" : editable.toString());
		}
	}

	/**
	 * Example: an ordered list [id 12 deleted, id 30 kept] stores {12: [true, 0], 30: [false, 1]}.
	 * The index counts every item, deleted or not.
	 */
	protected void processStoreBooleanForm(ArrayList<MemberItem> memberItems) {
		if (mCheckRemoved != null) {
			mCheckRemoved.clear();
			int index = 0;
			for (MemberItem memberItem : memberItems) {
					// 0 → IsDeleted , 1 → index
					Object[] valueArray = new Object[] { memberItem.IsDeleted,
							index };
					mCheckRemoved.put(memberItem._id, valueArray);
				index++;
			}
		}
	}

	/**
	 * This runs after onCreate and replaces the sets created there. mIsRestored tells a later
	 * onActivityResult that the saved order still has to be applied.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		mGroupMemberId = (HashSet<Integer>) inState.getSerializable("mGroupMemberId");
		mToBeAddedId = (HashSet<Integer>) inState.getSerializable("mToBeAddedId");
		mToBeRemovedId = (HashSet<Integer>) inState
				.getSerializable("mToBeRemovedId");
		mCheckRemoved = (HashMap<Long, Object[]>) inState.getSerializable("MemberHash");
		isHTCSystem = (Boolean) inState.getSerializable("isFavorite");
		mIsRestored = true;

		// Only editable groups get their typed name back; system groups keep the display name set
		// in onCreate.
		if (!isHTCSystem) {
			String value = inState.getString("title");
			if (value != null) {
				mGroupNameEdit.setText(value);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is reloaded only when there is no adapter yet or it has been marked dirty, and
		// not while a picker result is waiting to restore the saved order.
		if (mCursorAdapter == null || mCursorAdapter.isDirty) {
			if (!mIsPickerRestored) {
				startQueryList();
			}
		}
		mIsRestored = false;
		if (getActionBar() != null && !isHTCSystem) {
			if (!getActionBar().isShowing()) {
				getActionBar().show();
			}
			mMyFrameLayout.setAlwaysShowActionBar(true);
		}
	}

	private void initActionBar() {
		mActionBar = new EditActionBar(this, getActionBar(), 1);
	}

	/**
	 * The name field is the text view of the action bar's search box, not a view from the content
	 * layout.
	 */
	private void setActionBar() {
		mGroupNameEdit = mActionBar.getActionBarSearch()
				.getAutoCompleteTextView();
		mGroupNameEdit.setHint(R.string.GroupEditNameHint);
		mActionBar.getActionBarQuickContact().setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		hideIME();
	}

	private void hideIME() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mGroupNameEdit.getWindowToken(), 0);
	}

    @Override
    public void onStop() {
        super.onStop();
    }

	/**
	 * Detaches the cursor from the adapter, recycles the pooled row bitmaps and dismisses any save
	 * dialog still showing.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCursorAdapter != null) {
			mCursorAdapter.changeCursorWithoutProcess(null);
		}
		mPool.clearItems();

		if (mSaveProgressDialog != null && mSaveProgressDialog.isShowing()) {
			mSaveProgressDialog.dismiss();
			mSaveProgressDialog = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ADD_MEMBER, 0, R.string.htc_ListItemAddMember);
		return true;
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The item is disabled when GroupsUtils reports that no more members can be added for the
        // current row count; otherwise it follows mCanShowButton. The item is kept in mAddItem so
        // setAddMemberbuttonVisibility can toggle it later.
        MenuItem addItem = menu.findItem(MENU_ADD_MEMBER).setEnabled(true);
        if (mCursorAdapter != null
                && !GroupsUtils.isEnableAddMemeber(mGroupName,
                        mCursorAdapter.getCount())) {
            if (addItem != null) {
                addItem.setEnabled(false);
            }
        } else if (addItem != null) {
            addItem.setEnabled(mCanShowButton);
        }
		mAddItem = addItem;
		return true;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case MENU_ADD_MEMBER:
			Log.i("ANALYTIC_HtcContacts",
					"[GroupEditActiviy]Add member");
			doAddMember();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	protected void findViews() {
		mListView = (HtcReorderListView) getListView();
		mListView.setDropListener(mDropListener);
		// onCreate sets a different input type after this call, and that later one is the one that
		// remains.
		mGroupNameEdit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		HtcButtonFrameLayout buttonLayout = (HtcButtonFrameLayout) findViewById(R.id.buttonLayout);
		if (buttonLayout != null) {
			if (buttonLayout.getParent() != null) {
				((View) buttonLayout.getParent())
						.setBackgroundResource(ResourcesUtils.Background
								.getAppBackground());
			}
			// The footer supplies save and cancel buttons; save starts disabled until
			// adjustButtonEnabled finds a valid name and a finished load.
			buttonLayout.rebuildButtons("save_cancel");
			mSaveButton = buttonLayout.getButton1View();
			mSaveButton.setEnabled(false);
			mSaveButton.setFocusable(false);
			mCancelButton = buttonLayout.getButton2View();
		}

		mGroupNameEdit.setFocusableInTouchMode(true);
		mGroupNameEdit.setFocusable(true);
		mGroupNameEdit.requestFocus();

		mMyFrameLayout = (MyFrameLayout)findViewById(R.id.overlapLayout);
	}

	protected void resolveIntent() {
		Intent intent = getIntent();
		mAction = intent.getAction();
		if (mAction == null
				|| (!mAction.equals(Intent.ACTION_INSERT) && !mAction
						.equals(Intent.ACTION_EDIT))) {
			Log.e(TAG, "resolveIntent - unsupported action!");
			finish();
		} else {
			// A missing group id defaults to 0.
			mGroupId = intent.getLongExtra(EXTRA_GROUP_ID, 0L);
			mGroupName = intent.getStringExtra(EXTRA_GROUP_NAME);
			// The read-only flag is read from the literal key "group_is_read_only", the same key
			// used when calling the picker and in the result intent.
			mGroupIsReadOnly = intent.getIntExtra("group_is_read_only", 0);
		}
	}

	protected void setListeners() {
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// mIsSaving blocks further clicks until a failure path clears it; successful saves
				// finish the activity instead.
				if (!mIsSaving) {
					showProgressDialog();
					mIsSaving = true;
					// Save on a worker thread
					SavingThread thread = new SavingThread();
					thread.start();
				}
			}
		});

		mCancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/**
	 * Copies the adapter's deleted flags into the id sets. For example, an item 12 flagged deleted
	 * leaves mGroupMemberId and mToBeAddedId and joins mToBeRemovedId, while an unflagged item 30
	 * is taken out of mToBeRemovedId.
	 */
	protected void processRemoveAccount() {
		if (mCursorAdapter != null) {
			if (mCursorAdapter.getOrderMemberList() != null) {
				for (MemberItem memberItem : mCursorAdapter
						.getOrderMemberList()) {
					if (memberItem.IsDeleted) {
						mGroupMemberId.remove((int) memberItem._id);
						mToBeRemovedId.add((int) memberItem._id);
						mToBeAddedId.remove((int) memberItem._id);
					} else {
						mToBeRemovedId.remove((int) memberItem._id);
					}
				}
			}
		}
	}

	/**
	 * Builds one MemberItem per cursor row in cursor order and puts them ahead of the adapter's
	 * current items. Account type and lookup key are filled only when both columns exist, and
	 * contacts whose lookup key LinkUtils reports as linked get the account type "Linked".
	 */
	protected void reSetBoundItem(GroupEditActivity target, Cursor cursor) {
		ArrayList<MemberItem> memberItems = target.mCursorAdapter.getOrderMemberList();
		int idIdx = -1;
		int nameIdx = -1;
		int photoIdIdx = -1;
		int accountTypeIdx = -1;
		int readonlyIdx = -1;
		int lookupIdx = -1;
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
		
		ArrayList<MemberItem> newMemberItems = new ArrayList<MemberItem>();
		if (cursor.moveToFirst()) {
			int setIndex = 0;
			do {
				long id = cursor.getLong(idIdx);
				String name = cursor.getString(nameIdx);
				long photoId = cursor.getLong(photoIdIdx);

				MemberItem item = new MemberItem(id, name);
				item.PhotoID = photoId;

				if (accountTypeIdx >= 0 && lookupIdx >= 0) {
					String accountType = cursor.getString(accountTypeIdx);
					String lookupKey = cursor.getString(lookupIdx);
					item.lookup = lookupKey;
					if (LinkUtils.isLinkedContact(lookupKey)) {
						accountType = "Linked";
					}
					item.accountType = accountType;
				}
				if (readonlyIdx >= 0) {
					item.isReadOnly = cursor.getInt(readonlyIdx) == 1;
				}
				newMemberItems.add(setIndex, item);
				setIndex ++ ;
			} while (cursor.moveToNext());
		}
		newMemberItems.addAll(memberItems);
		target.mCursorAdapter.reassignOrderMemberList(newMemberItems);
	}

	protected void startQueryList() {
		StringBuilder idList = new StringBuilder();
		// Disables saving and adding while the load runs; the load's completion turns both back
		// on.
		mCanShowButton = false;
		setAddMemberbuttonVisibility(false);
		adjustButtonEnabled();
		HashSet<Integer> selectedMap = new HashSet<Integer>();
		selectedMap.addAll(mGroupMemberId);
		selectedMap.addAll(mToBeAddedId);
		int counts = 0;
		ArrayList<Integer> selectedIdList = new ArrayList<Integer>();
		selectedIdList.addAll(selectedMap);
		idList = idList.append("(");
		if (selectedIdList.size() > 0) {
			int size = selectedIdList.size();
			for (int i = 0; i < size; i++) {
				int id = selectedIdList.get(i);
				idList = idList.append(id);
				if (i != size - 1) {
					idList = idList.append(" , ");
				}
				counts++;
			}
		}

		idList = idList.append(")");
		// Example: ids {3, 8} give "_id   IN (3 , 8)", and no ids give " 0 ".
		if (counts == 0) {
			int size = idList.length();
			idList.delete(0, size);
			idList.append(" 0 ");
		} else {
			idList.insert(0, "_id   IN ");
		}
		if (DEBUG) {
			Log.d(TAG, "----------idList:" + idList.toString());
		}
		// Cancels any pending list query so an older result cannot overwrite the list this call is
		// about to load.
		mQueryHandler.cancelOperation(QUERY_TOKEN_LIST_BY_PERSON_ID);
		mQueryHandler.cancelOperation(QUERY_TOKEN_LIST_BY_GROUP_NAME);
		// With all three sets empty the saved group is loaded by name, with the name appended to
		// the ordered group URI. Otherwise the rows are rebuilt from the sets in the background,
		// so unsaved additions and removals survive.
		if (mGroupMemberId.size() <= 0 && mToBeAddedId.size() <= 0
				&& mToBeRemovedId.size() <= 0) {
			if (DEBUG) {
				Log.i(TAG, "startQueryList - query by group name ");
			}
			Uri queryUri = HtcContactsContract.ContactsGroupMember.ORDERED_GROUP_CONTACT_URI;
			queryUri = queryUri.buildUpon().appendPath(mGroupName).build();
			if (DEBUG) {
				Log.d(TAG, "----------EDIT queryUri: " + queryUri);
			}
			mQueryHandler.startQuery(QUERY_TOKEN_LIST_BY_GROUP_NAME, null,
					queryUri, CONTACTS_SUMMARY_PROJECTION, null, null, null);
		} else {
			if (DEBUG) {
				Log.i(TAG, "startQueryList - query by people id "
						+ idList.toString());
			}
			if (mCursorAdapter == null) {
				setAdapter(null);
			}
			setEmptyLoadingPageEnable();
			RestoredContactsTask restoreTask = new RestoredContactsTask(this);
			restoreTask.execute();
		}
	}

	public void setAddMemberbuttonVisibility(boolean visibility) {
		if (mAddItem != null) {
			mAddItem.setEnabled(visibility);
		}
	}

	/**
	 * The button is touched only when its state changes; it needs both a valid name and a finished
	 * load.
	 */
	private void adjustButtonEnabled() {
		boolean enabled = saveButtonCheck() && mCanShowButton;
		if (mSaveButton.isEnabled() != enabled) {
			mSaveButton.setEnabled(enabled);
			mSaveButton.setFocusable(enabled);
		}
	}

	/**
	 * The name must contain something besides spaces. In insert mode a system group can never be
	 * saved; in edit mode any such name passes.
	 */
	private boolean saveButtonCheck() {
		boolean check = false;
		CharSequence text = mGroupNameEdit.getText();
		if (!TextUtils.isEmpty(text)) {
			if (text.toString().trim().length() != 0) {
				if (mAction.equals(Intent.ACTION_INSERT)) {
					if (!isHTCSystem) {
						check = true;
					}
				} else {
					check = true;
				}
			}
		}
		return check;
	}

	/**
	 * Returns false only when a group with the same title that is not deleted already exists.
	 * Every other outcome returns true, including an invalid name, where the toast is sent here
	 * instead.
	 */
	protected boolean doInsert() throws DataInvalidException {
		boolean bRun = true;
		String name = mGroupNameEdit.getText().toString();
		mGroupName = name;
		if (name == null || name.length() == 0) {
			mIsSaving = false;
		} else if (!checkGroupName(name)) {
			mIsSaving = false;
			mUIHandler.sendEmptyMessage(MSG_SHOW_TOAST);
		} else {
			ContentValues values = new ContentValues(2);
			values.put(Groups.TITLE, name);
			values.put(Groups.SHOULD_SYNC, 1);

			try {
				// To Judge if the group existed
				String[] columns = new String[] { Groups.TITLE };
				// Don't query the deleted group.
				String selection = Groups.DELETED + " =  " + 0 + "    AND "
						+ GroupEntity.getWhere(name);
				Cursor c = mResolver.query(Groups.CONTENT_URI, columns,
						selection, null, null);
				boolean bExist = false;
				if (c != null) {
					try {
						// same group name then return false
						if (c.moveToFirst()) {
							bExist = true;
						}
					} catch (IllegalArgumentException e) {
						Log.e(TAG,
								"doInsert - Database column not found: "
										+ e.toString(), e);
					} finally {
						// The cursor is closed in finally, so it is released even when the column
						// lookup throws.
						c.deactivate();
						mWorkerHandler.closeCursor(c);
					}
				}
				if (!bExist) {
					doInsertRunnable();
				} else {
					return false;
				}
			} catch (SQLiteFullException e) {
				this.finish();
			}
		}		
		return bRun;
	}

	/**
	 * The new group's members are mGroupMemberId plus mToBeAddedId; processRemoveAccount has
	 * already removed deleted rows from both. On success the order is written, a broadcast is
	 * sent, the title is returned as the result, a sync is triggered and the activity finishes 300
	 * ms later.
	 */
	private void doInsertRunnable() {
		ArrayList<Long> contactToAddedList = new ArrayList<Long>();
		for (Iterator<Integer> iterator = mGroupMemberId.iterator(); iterator
				.hasNext();) {
			int id = iterator.next();
			contactToAddedList.add((long) id);
		}
		for (Iterator<Integer> iterator = mToBeAddedId.iterator(); iterator
				.hasNext();) {
			int id = iterator.next();
			contactToAddedList.add((long) id);
		}
		try {
			boolean result = GroupEntity.insertNewGroup(mAppContext,
					contactToAddedList, mGroupName);
			if (result) {
				doRearrangeData(mGroupName);
				ContactsUtils.broadcastFavoriteChangeIntent(this, mGroupName);
				Intent data = new Intent();
				data.putExtra(Groups.TITLE, mGroupName);
				setResult(RESULT_OK, data);
				ContactsUtils.triggerExchangeSyc(mAppContext);
				mUIHandler.sendEmptyMessageDelayed(MSG_FINISH_SELF, 300);
			} else {
				mIsSaving = false;
			}
		} catch (SQLiteFullException e) {
			this.finish();
		}
		
	}

	/**
	 * For each account whose type matches the literal tested below and has no data set, the
	 * starred group is fetched or created first. Then STARRED is set to 1 for the added ids and 0
	 * for the removed ids through the favorite update URI.
	 */
	protected void doUpdateFavorite() {
		if (DEBUG) {
			Log.v(TAG, "doUpdateFavorite E");
		}
		ArrayList<Integer> addList = new ArrayList<Integer>();
		for (Iterator<Integer> iterator = mToBeAddedId.iterator(); iterator
				.hasNext();) {
			Integer id = iterator.next();
			addList.add(id);
		}

		ArrayList<Integer> removeList = new ArrayList<Integer>();
		for (Iterator<Integer> iterator = mToBeRemovedId.iterator(); iterator
				.hasNext();) {
			Integer id = iterator.next();
			removeList.add(id);
		}
		if (DEBUG) {
			Log.v(TAG, ("mToBeAddedId:  " + addList));
			Log.v(TAG, ("mToBeRemovedId:  " + removeList));
		}

		AccountTypeManager sources = AccountTypeManager.getInstance(mAppContext);
		ArrayList<AccountWithDataSet> accoutsList = sources.getAccountsList(true);
		for (Iterator<AccountWithDataSet> iterator = accoutsList.iterator(); iterator
				.hasNext();) {
			AccountWithDataSet account = iterator.next();
			String type = account.type;
			String dataSet = account.dataSet;
			if (type != null && type.equals("com.google") && dataSet == null) {
				String accountName = account.name;
				ContactsUtils.getOrCreateStarredInAndroidGroupIfNeed(getContentResolver(), accountName);
			}
		}

		Uri updateUri = HtcContactsContract.Contacts.UPDATE_FAVORITE_URI;
		ContentResolver resolver = getContentResolver();
		// An empty list yields the where clause "0", so that update matches no rows.
		String where = getInWhere(Groups._ID, addList);
		ContentValues values = new ContentValues(1);
		values.put(Contacts.STARRED, 1);
		resolver.update(updateUri, values, where, null);

		values.clear();
		values.put(Contacts.STARRED, 0);
		where = getInWhere(Groups._ID, removeList);
		resolver.update(updateUri, values, where, null);
		values.clear();
		mUIHandler.sendEmptyMessageDelayed(MSG_FINISH_SELF, 300);
	}

	/**
	 * Example: [4, 9] gives "_id    IN (4 ,9 ) ", and a null or empty list gives "0".
	 */
	private String getInWhere(String columnName, ArrayList<Integer> idList) {
		String result ;
		if (idList == null || idList.size() == 0) {
			result = "0";
		} else {
			StringBuffer buffer = new StringBuffer();
			int size = idList.size();
			for (int i = 0; i < size; i++) {
				int id = idList.get(i);
				buffer.append(id);
				if (i < size - 1) {
					buffer.append(" ,");
				}
			}
			buffer.insert(0, columnName
					+ "    IN (");
			buffer.append(" ) ");
			result = buffer.toString();
		}
		return result;
	}

	/**
	 * The new name comes from the field unless the group is a system group. The method throws for
	 * an empty name, for a rename to an invalid name and for a rename to an existing title.
	 * Otherwise it sends the add and remove lists to GroupEntity.updateGroup and returns that
	 * call's broadcast intents.
	 */
	protected ArrayList<Intent> doUpdate() throws DataInvalidException {
		ArrayList<Intent> returnResult = null;
		String name = mOriginalName;
		if (!isHTCSystem) {
			Editable editable = mGroupNameEdit.getText();
			if (editable != null) {
				name = editable.toString();
			} else {
				name = "";
			}
		}
		if (name == null || name.length() == 0) {
			mIsSaving = false;
			throw new DataInvalidException("The group name is not available");
		}
		if (!name.equals(mOriginalName) && !checkGroupName(name)) {
			mUIHandler.sendEmptyMessage(MSG_SHOW_TOAST);
			mIsSaving = false;
			throw new DataInvalidException("The group name is not available");
		}

		// Replacing null with "" lets the rename check inside the loop call methods on
		// mOriginalName.
		if (mOriginalName == null) {
			mOriginalName = "";
		}
		boolean isExist = false;
		// To Judge if the group existed
		String[] columns = new String[] { Groups.TITLE, Groups.GROUP_IS_READ_ONLY };
		try {
			// Don't query the deleted group.
			String selection = Groups.DELETED + " =  " + 0 + "  ";
			Cursor c = mResolver.query(Groups.CONTENT_URI, columns, selection,
					null, null);
			if (c != null) {
				try {
					c.moveToPosition(-1);
					while (c.moveToNext()) {
							String sName = c.getString(c
									.getColumnIndexOrThrow(Groups.TITLE));
							// A renamed group must not take the name of another group
							if (!TextUtils.isEmpty(mOriginalName)
									&& !mOriginalName.equals(name)
									&& name.equals(sName)) {
								isExist = true;
								break;
							}
						}
				} catch (IllegalArgumentException e) {
					Log.e(TAG,
							"doInsert - Database column not found: "
									+ e.toString(), e);
				} finally {
					c.deactivate();
					mWorkerHandler.closeCursor(c);
				}
			}
			// Judge if the group exist
			if (isExist) {
				mUIHandler.sendEmptyMessage(MSG_SHOW_TOAST);
				mIsSaving = false;
				throw new DataInvalidException("The group name is not available");
			} else {
				ArrayList<Long> addedList = new ArrayList<Long>();
				ArrayList<Long> removedList = new ArrayList<Long>();
				for (Iterator<Integer> iterator = mToBeAddedId.iterator(); iterator
						.hasNext();) {
					int id = iterator.next();
					addedList.add((long) id);
					if (DEBUG) {
						Log.v(TAG, ("dumping adding!  " + id));
					}
				}

				for (Iterator<Integer> iterator = mToBeRemovedId.iterator(); iterator
						.hasNext();) {
					int id = iterator.next();
					removedList.add((long) id);
					if (DEBUG) {
						Log.v(TAG, ("dumping removing!  " + id));
					}
				}
				returnResult = GroupEntity.updateGroup(mAppContext, addedList,
						removedList, mOriginalName, name, false);
				ContactsUtils.triggerExchangeSyc(mAppContext);
				Intent data = new Intent();
				data.putExtra(Groups.TITLE, name);
				data.putExtra("group_is_read_only", mGroupIsReadOnly);
				setResult(RESULT_OK, data);
				finish();
				mUIHandler.sendEmptyMessageDelayed(MSG_FINISH_SELF, 300);
			}
		} catch (SQLiteFullException e) {
			mUIHandler.sendEmptyMessageDelayed(MSG_FINISH_SELF, 300);
		}
		return returnResult;
	}

	/**
	 * Queues one asynchronous insert per added id: a group-membership data row under that raw
	 * contact, pointing at mGroupId. It runs only from the EVENT_SAVE_GROUP branch on the worker
	 * thread.
	 */
	private void insertTobeAdded() {
		if (DEBUG) {
			Log.d(TAG, "----------------INSERT GROUP MEMBER");
		}
		ContentValues values = new ContentValues();
		if (!mToBeAddedId.isEmpty()) {
			for (Integer i : mToBeAddedId) {
				Uri insertUri = ContentUris.withAppendedId(
						RawContacts.CONTENT_URI, i);
				insertUri = Uri.withAppendedPath(insertUri,
						RawContacts.Data.CONTENT_DIRECTORY);
				values.put(StructuredName.MIMETYPE,
				        GroupMembership.CONTENT_ITEM_TYPE);
				values.put(GroupMembership.GROUP_ROW_ID, mGroupId);
				mQueryHandler.startInsert(INSERT_TOKEN_LIST_BY_PERSON_ID, null,
						insertUri, values);
			}
		}
	}

	/**
	 * Queues one asynchronous delete per removed id, against the group member URI with that id
	 * appended.
	 */
	private void deleteToBeRemoved() {
		if (DEBUG) {
			Log.d(TAG, "----------------DELETE GROUP MEMBER");
		}
		if (!mToBeRemovedId.isEmpty()) {
			for (Integer i : mToBeRemovedId) {
				Uri deleteUri = ContentUris.withAppendedId(HtcContactsContract.Groups.MEMBER_CONTENT_URI, i);
				mQueryHandler.startDelete(DELETE_TOKEN_LIST_BY_PERSON_ID, null,
						deleteUri, null, null);
			}
		}
	}

	/**
	 * Every row currently in the ordered list is excluded from the picker, including rows flagged
	 * deleted, and ids pending removal are sent as included. For the group named
	 * Constants.AAB_ICE_GROUP_NAME the pick is capped; for example, 3 current rows allow 2 more.
	 */
	protected void doAddMember() {
		Intent intent = new Intent("com.htc.contacts.ACTION_PICK_CONTACT_ADD_MEMBER_WITH_GROUPS");
		intent.putExtra("group_name", mGroupName == null ? "" : mGroupName);
		intent.putExtra("group_is_read_only", mGroupIsReadOnly);
		// The current members are excluded from the picker.
		idExcList.clear();
		for (MemberItem mebmerItem : mCursorAdapter.getOrderMemberList()) {
			idExcList.add((int)mebmerItem._id);
		}
		intent.putIntegerArrayListExtra("EXCLUDE_ID", idExcList);
		// Also need to consider the removed item which should include them.
		idIncList.clear();
		for (Integer i : mToBeRemovedId) {
			idIncList.add(i);
		}
		intent.putIntegerArrayListExtra("INCLUDE_ID", idIncList);
		if (FeatureUtil.isSupportICEContacts() && Constants.AAB_ICE_GROUP_NAME.equals(mGroupName)) {
			intent.putExtra("max_selected_contacts_count", 5 - idExcList.size());
		}
		startActivityForResult(intent, RESULT_MEMBER_PICKED);
	}

	/**
	 * Removes the item from list, has to be called after onCreate method
	 * 
	 * @param id
	 */
	protected void doRemoveListItem(int id) {
		// Removing a saved member moves it into the removal set, while removing a newly added
		// contact just drops it; either way the list is reloaded from the sets.
		if (mGroupMemberId.remove(id)) {
			mToBeRemovedId.add(id);
			startQueryList();
		} else if (mToBeAddedId.remove(id)) {
			startQueryList();
		} else {
			Log.e(TAG,
					"doRemoveListItem - Oops removing of an item that's not in the list");
		}
		adjustButtonEnabled();
	}

	/**
	 * Rejects empty names and names with nothing but spaces or no printable characters. For
	 * editable groups it also rejects default group names and reserved names, checked by
	 * isConflictGroup.
	 */
	private boolean checkGroupName(String group_name) {
		boolean result = true;
		if (TextUtils.isEmpty(group_name)
				|| !TextUtils.isGraphic(group_name)
				|| group_name.trim().length() == 0) {
			result = false;
		}
		if (result) {
			if (!isHTCSystem) {
				boolean isDefault = GroupsUtils.isDefaultGroupName(group_name, 1);
				// ------------------------ Compared with
				// System default group or reserved name
				if (isDefault) {
					result = false;
				} else {
					// ------------------------ Compared with the registered
					// name
					boolean isRestricted = isConflictGroup(group_name);
					if (isRestricted) {
						result = false;
					}
				}
			}
		}
		return result;
	}

	// Compare with the predefined group name, and prevent them being saved as
	// gruop name to contact's custom group
	private boolean isConflictGroup(String verifiedName) {
		// A name conflicts if it equals one of these titles or the localized display name
		// GroupUtils gives for one of them.
		String[] defaultGroupName = new String[] {
				"Favorite_8656150684447252476_6727701920173350445", "VIP",
				"Family", "Friends",
				"Coworkers",
				"Frequent Contacts" };
		String[] systemResourceName = new String[] {
				"Favorite_8656150684447252476_6727701920173350445", "VIP",
				"Family", "Friends", "Coworkers", "Frequent Contacts",
				"Favorite_8656150684447252476_6727701920173350445", "VIP",
				"Family", "Friends", "Coworkers",
				"My Contacts", "My Contacts",
				"Starred in Android" };

		// The second round only compares exact strings against the wider reserved list.
		boolean result = false;
		// ------------------------ First round compared with
		// System default group
		for (String restrictedName : defaultGroupName) {
			if (restrictedName.equals(verifiedName)) {
				result = true;
				break;
			} else {
				String display = GroupUtils.getDisplayGroupName(mAppContext,
						restrictedName, mGroupIsReadOnly);
				if (display.equals(verifiedName)) {
					result = true;
					break;
				}
			}
		}
		// ------------------------ Second round with
		// Predefined reserved name
		if (!result) {
			for (String restrictedName : systemResourceName) {
				if (restrictedName.equals(verifiedName)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	protected void onActivityResult(final int reqCode, int resultCode,
			final Intent data) {
		// Only a successful picker result is handled; a cancelled pick leaves the list unchanged.
		if (resultCode == RESULT_OK) {
			switch (reqCode) {
			case RESULT_MEMBER_PICKED: {
				// Make sure the AdapterCursor has been created.
				if (mCursorAdapter == null) {
					setAdapter(null);
				}
				// Clear the adapter
				setEmptyLoadingPageEnable();
				// If the activity was just recreated, PickContactsTask has to reapply the saved
				// order before merging, and onResume must not reload the list meanwhile.
				mIsPickerRestored = mIsRestored;
				final ArrayList<Integer> result = data
						.getIntegerArrayListExtra("SELECTED_ID");
				ArrayList<String> titles = data
						.getStringArrayListExtra("SELECTED_GROUP_TITLE");
				PickContactPackage pack = new PickContactPackage();
				pack.titleList = titles;
				pack.contactList = result;
				PickContactsTask task = new PickContactsTask(GroupEditActivity.this);
				task.execute(pack);
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * The first call creates the reorder adapter, its insert-new wrapper and the drag handle id;
	 * later calls only change the cursor.
	 */
	protected void setAdapter(Cursor cursor) {
		if (mCursorAdapter == null) {
			mCursorAdapter = new ContactsOrderRemoveItemListAdapter(this,
					cursor, mSeparaterView);
			mInsertListAdapter = new SeparatorControlInsertNewListAdapter(
					mCursorAdapter, true, false);
			((HtcReorderListView) mList).setDraggerId(mCursorAdapter
					.getDragItemID());
			setListAdapter(mCursorAdapter);
		} else {
			mCursorAdapter.changeCursor(cursor);
		}
	}

	private void showProgressDialog() {

		// A dialog is created only when none exists; dismissProgressDialog resets the field so the
		// next save builds a new one.
		if (mSaveProgressDialog == null) {
			String displayStr = getString(R.string.va_wait);
			mSaveProgressDialog = HtcProgressDialog.show(GroupEditActivity.this,
	                    null, displayStr, true, false);
		}

	}

	private void dismissProgressDialog() {
		if (mSaveProgressDialog != null && mSaveProgressDialog.isShowing()) {
			mSaveProgressDialog.dismiss();
			mSaveProgressDialog = null;
		}
	}

	/**
	 * OK starts the same save path as the save button; Cancel only closes the dialog.
	 */
	private void show360GroupWarnningDialog() {
		DialogInterface.OnClickListener changeListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showProgressDialog();
				mIsSaving = true;
				SavingThread thread = new SavingThread();
				thread.start();
			}
		};

		HtcAlertDialog.Builder htcDialog = new HtcAlertDialog.Builder(this)
				.setTitle(R.string.addNewGroup)
				.setMessage(R.string.vodafone_360_add_group_warnning_msg)
				.setPositiveButton(R.string.va_ok, changeListener)
				.setNegativeButton(R.string.va_cancel, null);

		htcDialog.show();
	}

	/**
	 * Returns true when AccountManager reports at least one account of the given type.
	 */
	private boolean is360AccountLogin(Context context, String VodofoneAccount) {
		Account[] accounts = AccountManager.get(context)
				.getAccountsByType(VodofoneAccount);
		if (accounts.length > 0) {
		    return true;
		} else {
			return false;
		}
	}

	protected Cursor restoredOnSaveInstanceData() {
		Cursor cursor = null;
		StringBuilder idList = new StringBuilder();
		HashSet<Integer> selectedMap = new HashSet<Integer>();
		selectedMap.addAll(mGroupMemberId);
		selectedMap.addAll(mToBeAddedId);
		// Example: ids {5, 9} build ",5,9", and substring(1) drops the leading comma to give "_id
		// IN (5,9)". With no ids, no query runs and null is returned.
		if (selectedMap.size() != 0) {

			for (Integer addedID : selectedMap) {
				idList.append("," + addedID);
			}
			String selection = "_id   IN (" + idList.substring(1) + ")";
			String orderBy = Contacts.DISPLAY_NAME + " ASC";
			if (mGroupMemberId.size() > 0 || mToBeAddedId.size() > 0
					|| mToBeRemovedId.size() > 0) {
				cursor = mResolver.query(HtcContactsContract.Contacts.SIMPLE_CONTENT_URI,
						CONTACTS_SUMMARY_PROJECTION, selection, null, orderBy);
				// Reordering the adapter list is a side effect of this call, and callers depend on
				// it even when they close the returned cursor.
				rearrangRestoredData(cursor);
			}
		}
		return cursor;
	}

	/**
	 * re-arrangement restored data
	 * 
	 * @param cursor
	 *            : cursor for the first round of query restored
	 */
	private void rearrangRestoredData(Cursor cursor) {
		// mGroupMemberId ---> Origin group member
		// mToBeAddedId ---> Newly added member
		// mToBeRemovedId ---> Before user deleted it, pulled back from remove
		// set which will be need to be removed again when save
		// Only need to handle the adding and removing case.
		ArrayList<MemberItem> memberItems = new ArrayList<MemberItem>(mCheckRemoved.size());
		// Rows that have a saved mCheckRemoved entry go back to their saved positions with their
		// saved deleted flags; rows without an entry go first in cursor order. Example: saved {12:
		// [true, 1], 30: [false, 0]} and rows 12, 30 and 41 give [41, 30, 12 deleted].
		ArrayList<MemberItem> newMemberItems = new ArrayList<MemberItem>();
		MemberItem[] addedItems = new MemberItem[mCheckRemoved.size()];
		int idIdx = -1;
		int nameIdx = -1;
		int photoIdIdx = -1;
		int accountTypeIdx = -1;
		int readonlyIdx = -1;
		int lookupIdx = -1;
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
		if (cursor.moveToFirst()) {
			int setIndex = 0;
			do {
				long id = cursor.getLong(idIdx);
				String name = cursor.getString(nameIdx);
				long photoId = cursor.getLong(photoIdIdx);

				MemberItem item = new MemberItem(id, name);
				item.PhotoID = photoId;

				if (accountTypeIdx >= 0 && lookupIdx >= 0) {
					String accountType = cursor.getString(accountTypeIdx);
					String lookupKey = cursor.getString(lookupIdx);
					item.lookup = lookupKey;
					if (LinkUtils.isLinkedContact(lookupKey)) {
						accountType = "Linked";
					}
					item.accountType = accountType;
				}
				if (readonlyIdx >= 0) {
					item.isReadOnly = cursor.getInt(readonlyIdx) == 1;
				}
				if (mCheckRemoved.containsKey(id)) {
					Object[] arrayValue = mCheckRemoved.get(id);
					//Set the deleted state of the item
					item.IsDeleted = (Boolean) arrayValue[0];
					// The saved position indexes an array sized to mCheckRemoved, so a saved
					// position must be less than the number of saved entries.
					addedItems[(Integer) arrayValue[1]] = item;
				} else {
					newMemberItems.add(setIndex, item);
					setIndex ++ ;
				}
			} while (cursor.moveToNext());
		}
		
		for (MemberItem addedItem : addedItems) {
			if (addedItem != null) {
				memberItems.add(addedItem);
			}
		}

		if (memberItems.size() > 0) {
			newMemberItems.addAll(memberItems);
		}

		mCursorAdapter.reassignOrderMemberList(newMemberItems);
		// Cleared so the saved arrangement is applied only once.
		mCheckRemoved.clear();
	}

	protected void doRearrangeData(String setTitle) {
		// Save the member order
		ArrayList<ArrayList<ContentProviderOperation>> applyListGroup = generateOperation(setTitle);
		// Batches are applied one after another; a batch that fails is only printed, and the
		// remaining batches are still tried.
		if (applyListGroup != null) {
			for (ArrayList<ContentProviderOperation> applyList : applyListGroup) {
				if (applyList != null && applyList.size() > 0) {
					try {
						mResolver.applyBatch(ContactsContract.AUTHORITY, applyList);
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (OperationApplicationException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private ArrayList<ArrayList<ContentProviderOperation>> generateOperation(String title) {
		// build batch save operation 
		ArrayList<ArrayList<ContentProviderOperation>> operationListGroup = 
				new ArrayList<ArrayList<ContentProviderOperation>>();

		// A null title produces no operations, and doRearrangeData then writes nothing.
		if (title == null) {
			operationListGroup = null;
		} else {
			Uri uri = ContactsContract.AUTHORITY_URI;
			uri = Uri.withAppendedPath(uri, "update_member_order");
			long contactId;
			ArrayList<ContentProviderOperation> operationList = 
					new ArrayList<ContentProviderOperation>();
			int order = 1;
			String orderSequence;
			// Offset so the order keeps a fixed width of nine digits
			int MAX = (int) Math.pow(10, 9);
			int counts = 0;
			for (MemberItem item : mCursorAdapter.getOrderMemberList()) {
				// Deleted items get no operation and do not use up an order number, so the saved
				// order has no gaps.
				if (!item.IsDeleted) {
					// Adding 10^9 and dropping the leading digit gives a nine-digit, zero-padded
					// order; order 1 becomes "1000000001" and then "000000001".
					orderSequence = Integer.toString(order + MAX);
					orderSequence = orderSequence.substring(1);
					contactId = item._id;
					ContentValues values = new ContentValues();
					values.put("contact_id", contactId);
					values.put(Groups.TITLE, title);
					values.put("display_order", orderSequence);
					if (item.displayName != null) {
						values.put(Contacts.DISPLAY_NAME, item.displayName.toString());
					} else {
						values.putNull(Contacts.DISPLAY_NAME);
					}

					ContentProviderOperation.Builder builder = 
							ContentProviderOperation.newUpdate(uri);
					builder.withValues(values);
					ContentProviderOperation operation = builder.build();
					operationList.add(operation);
					order++;
					counts++;

					if (counts >= MAX_APPLY_BATCH) {
						counts = 0;
						operationListGroup.add(operationList);
						operationList = new ArrayList<ContentProviderOperation>();
					}
				}
			}
			if (operationList.size() > 0) {
				operationListGroup.add(operationList);
			}
		}
		return operationListGroup;
	}

	/**
	 * Drops the current cursor and shows the empty and loading views, disabling saving and adding
	 * until a load completes.
	 */
	protected void setEmptyLoadingPageEnable() {
		if (mCursorAdapter != null) {
			mCursorAdapter.changeCursorWithoutProcess(null);
		}
		mEmptyView.setVisibility(View.VISIBLE);
		mLoadingLayout.setVisibility(View.VISIBLE);
		mCanShowButton = false;
		setAddMemberbuttonVisibility(false);
		adjustButtonEnabled();
	}

	private HtcReorderListView.DropListener mDropListener = new HtcReorderListView.DropListener() {
		public void drop(int from, int to) {
			ArrayList<MemberItem> itemList = mCursorAdapter
					.getOrderMemberList();

			// The drop positions include header rows, so the header count is subtracted to get
			// positions in the item list.
			if (mListView.getHeaderViewsCount() > 0) {
				from -= mListView.getHeaderViewsCount();
				to -= mListView.getHeaderViewsCount();
			}
			if (to < 0) {
				to = 0;
			}

			int size = itemList.size();
			int movedPostion = to;
			int orignPostion = from;

			// The item moves by adjacent swaps. Moving from 4 to 1 swaps positions 3 and 4, then 2
			// and 3, then 1 and 2, so the old items at 1 to 3 each shift down one place. A target
			// past the end moves nothing, but the adapter is still refreshed.
			if (movedPostion >= 0 && movedPostion <= size - 1) {
				if (orignPostion > movedPostion) {
					// use temp to make sure the references can use successfully
					for (int i = orignPostion; i > movedPostion; i--) {
						MemberItem item = itemList.get(i - 1);
						itemList.set(i - 1, itemList.get(i));
						itemList.set(i, item);
					}
				} else if (orignPostion < movedPostion) {
					for (int i = orignPostion; i < movedPostion; i++) {
						MemberItem item = itemList.get(i + 1);
						itemList.set(i + 1, itemList.get(i));
						itemList.set(i, item);
					}
				}
			}
			mCursorAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onListItemClick(HtcListView l, View v, int position, long id) {
		// The tap goes to the adapter's setCheckBoxClick, and the save button is then
		// re-evaluated.
		mCursorAdapter.setCheckBoxClick(v, position, id);
		adjustButtonEnabled();
	}

	@Override
	protected ActionBarExt getActionBarExt() {
		return mActionBar;
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Editable groups keep the action bar showing after a configuration change, matching what
        // onResume does.
        if (getActionBar() != null && !getActionBar().isShowing() && !isHTCSystem) {
            getActionBar().show();
        }
    }
}
