/*
 * Deletes every contact of one account family (the MyPhonebook type, or the pcsc and yellow pages
 * types) and then offers to import SIM contacts. onCreate reads the action and behavior type from
 * the intent, picks the target account and posts the first message to mLocalHandler. Each query
 * runs on a new thread, which posts the next message back to the handler, where dialogs are shown
 * on the main thread. The cursor filled by checkMyPhonebookContacts stays in a field and is later
 * read by runDeletionImport and DeleteMyPhonbookThread, so the check must always come before
 * deletion. Each dialog has a click flag that stops its dismiss listener from repeating a step a
 * button already took.
 */
package com.htc.contacts.advanced;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.AccountWithDataSet;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.ResourcesUtils;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class MyPhonebookImportSIMActivity extends ImportSIMActivity {
	private static final String TAG = "MyPhonebookImportSIMActivity";
	/**
	 * Behavior types read from the "type" extra. FULL_PROCESS shows the confirm and done dialogs,
	 * ONLY_PROGRESS skips them but shows progress dialogs, and NO_UI shows neither.
	 */
	private static final int FULL_PROCESS = 0;
	private static final int ONLY_PROGRESS = 1;
	private static final int NO_UI = 2;

	/**
	 * Actions read from the "action" extra. Delete-only finishes after deleting, import-only skips
	 * straight to the SIM check, and delete-import deletes and then checks SIM. The later routing
	 * treats the default value like delete-import, but onCreate posts nothing for it.
	 */
	static final int ACTION_DELETE_CONTACTS_ONLY = 0;
	static final int ACTION_IMPORT_SIM_ONLY = 1;
	static final int ACTION_DELETE_IMPORT = 2;
	static final int ACTION_MYPHONEBOOK_DEFAULT = -1;

	static final int MSG_CHECK_MYPHONEBOOK_CONTACTS = 3;
	static final int MSG_DELETE_MYPHONEBOOK_CONTACTS = 4;
	static final int MSG_DELETE_MYPHONEBOOK_CONTACTS_DONE = 5;
	static final int MSG_CHECK_SIM_CONTACTS = 6;
	static final int MSG_IMPORT_MYPHONEBOOK_CONTACTS = 7;
	static final int MSG_FINISH = 8;
	static final int MSG_TRIGGER_IMPORT_SIM_THREAD = 9;

	private int mAction = ACTION_MYPHONEBOOK_DEFAULT;
	/**
	 * Holds the _id and ext_account_Type of each contact to delete. It stays open after
	 * checkMyPhonebookContacts because the delete thread walks it later. The delete thread closes
	 * it when it has run, and otherwise onDestroy closes it.
	 */
	private Cursor mMyPhonebookCursor;
	private DeleteMyPhonbookThread mDeleteThread = null;
	private HtcProgressDialog mProgressDialog;
	private boolean mLaunchAABSettingsWhenFinish = false;
	/**
	 * Clicking a button also dismisses the dialog, so these flags tell each dismiss listener that
	 * a button already moved the flow on, and it must not post a second next step.
	 */
	private boolean mDeleteConfirmedDialogButtonClicked = false;
	private boolean mDeleteFinishedDialogButtonClicked = false;
	private boolean mImportSIMDialogButtonClicked = false;
	private HtcAlertDialog mDeleteContactsDialog = null;
	private HtcAlertDialog mImportSIMContactsDialog = null;
	private static final String CONTACTS_INTENT_TYPE = "type";
	private int mProcessBehaviorType = FULL_PROCESS;
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy...");
		// Dialogs still showing when the activity is destroyed would leak their windows, so both
		// are dismissed here.
		if (mDeleteContactsDialog != null) {
			Log.d(TAG, "Dismiss delete contact dialog...");
			mDeleteContactsDialog.dismiss();
		}
		if (mImportSIMContactsDialog != null) {
			Log.d(TAG, "Dismiss import sim dialog...");
			mImportSIMContactsDialog.dismiss();
		}
		if (FeatureUtil.isAABEnabled() && mLaunchAABSettingsWhenFinish) {
			Log.e(TAG, "mLaunchAABSettingsWhenFinish=true.  should not run here");
		}
		if (mDeleteThread == null && mMyPhonebookCursor != null && !mMyPhonebookCursor.isClosed()) {
			mMyPhonebookCursor.close();
			mMyPhonebookCursor = null;
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		// A bundle is created when there is no saved state so that the skip flag always reaches
		// the superclass's onCreate.
		if (icicle == null) icicle = new Bundle();
		icicle.putBoolean("skipLaunchPicker", true);
		super.onCreate(icicle);

		Intent intent = getIntent();
		mAction = intent.getIntExtra("action", ACTION_MYPHONEBOOK_DEFAULT);
		mProcessBehaviorType = intent.getIntExtra(CONTACTS_INTENT_TYPE, FULL_PROCESS);
		// getMyPhonebookAccount can return null. When it does, checkSIMContacts finishes the
		// activity instead of offering the import.
		if (FeatureUtil.isMyPhoneBookEnabled()) {
			mAccount = getMyPhonebookAccount();
		} else {
			mAccount = getPCAccount();
		}
		
		// Posting the first message, rather than calling the step directly, lets onCreate return
		// before any dialog or thread starts.
		switch (mAction) {
			case ACTION_DELETE_CONTACTS_ONLY:
			case ACTION_DELETE_IMPORT:
				mLocalHandler.sendEmptyMessage(MSG_CHECK_MYPHONEBOOK_CONTACTS);
				break;
			case ACTION_IMPORT_SIM_ONLY:
				mLocalHandler.sendEmptyMessage(MSG_CHECK_SIM_CONTACTS);
				break;
			default:
				Log.e("AAB_IMPORT",
						"not support ACTION_MYPHONEBOOK_DEFAULT and others: action:" + mAction);
		}
	}

	/**
	 * Created on the main thread together with the activity, so every dialog is built and shown
	 * here, while the queries run on their own threads. Messages that arrive after finishing has
	 * begun, or after the activity is destroyed, are dropped.
	 */
	Handler mLocalHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgType = msg.what;
			if (isFinishing() || isDestroyed()) return;
			switch (msgType) {
				case MSG_CHECK_MYPHONEBOOK_CONTACTS:
					(new Thread() {
						@Override
						public void run() {
							checkMyPhonebookContacts();
						}
					}).start();
					break;
				case MSG_DELETE_MYPHONEBOOK_CONTACTS:
					showDeleteContactsDialog();
					break;
				case MSG_DELETE_MYPHONEBOOK_CONTACTS_DONE:
					showDeleteFinishDialog();
					break;
				case MSG_CHECK_SIM_CONTACTS:
					(new Thread() {
						@Override
						public void run() {
							checkSIMContacts();
						}
					}).start();
					break;
				case MSG_IMPORT_MYPHONEBOOK_CONTACTS:
					showImportSIMContactsDialog();
					break;
				case MSG_FINISH:
					if (mAction == ACTION_MYPHONEBOOK_DEFAULT && FeatureUtil.isAABEnabled()) {
						Log.e(TAG,
								"MSG_FINISH ACTION_MYPHONEBOOK_DEFAULT mode, should not run here");
					}
					if (!isFinishing()) finish();
					break;
			}
		}
	};

	/**
	 * Queries the target contacts and picks the next step. With 3 matches it posts
	 * MSG_DELETE_MYPHONEBOOK_CONTACTS. With 0 matches under delete-import it posts
	 * MSG_CHECK_SIM_CONTACTS, and under delete-only it posts MSG_FINISH. A null cursor posts
	 * nothing.
	 */
	private void checkMyPhonebookContacts() {
		Log.d(TAG, "checkMyPhonebookContacts...");
		final Uri queryUri = HtcContactsContract.Contacts.SIMPLE_CONTENT_URI;
		String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
				"_id",
				"ext_account_Type"
		};
		String selection;
		if (FeatureUtil.isMyPhoneBookEnabled()) {
			selection = "ext_account_Type='com.htc.android.myphonebook'";
		} else {
			selection = "ext_account_Type='com.htc.android.pcsc'" + " OR "
					+ "ext_account_Type='com.htc.yellowpages'";
		}
		// The correlated subquery drops any contact that has a raw contact with a data row of
		// mimetype htc_customization and data1 = 1.
		if (FeatureUtil.isAABEnabled()) {
			// Skip contacts flagged by the htc_customization data row
			selection = "(" + selection
					+ ")"
					+ " AND _id"
					+ " NOT IN ("
					+ "      SELECT contact_id"
					+ "     FROM raw_contacts "
					+ "join data on (data.raw_contact_id = raw_contacts._id) "
					+ " join mimetypes on (mimetypes._id = mimetype_id)"
					+ "      where contacts._id =raw_contacts.contact_id"
					+ "   AND mimetype = " + DatabaseUtils.sqlEscapeString("vnd.android.cursor.item/htc_customization")
					+ " AND data1 = 1     " + " ) " ;
		}
		// Not closed here, because runDeletionImport reads its count and DeleteMyPhonbookThread
		// iterates it.
		mMyPhonebookCursor = getContentResolver().query(queryUri,
				CONTACTS_SUMMARY_PROJECTION, selection, null, null);
		if (mMyPhonebookCursor != null) {
			int total = mMyPhonebookCursor.getCount();
			if (DEBUG) Log.v(TAG, "mMyPhonebookCursor: " + total);
			if (total > 0) { //MyPhonebook/AAB contact is existed, ask user to delete them or not...
				Log.d(TAG, "MyPhonebook contact is existed, ask user to delete them or not...");
				mLocalHandler.sendEmptyMessage(MSG_DELETE_MYPHONEBOOK_CONTACTS);
			} else {
				/*
				 * MyPhonebook contact is not existed; ACTION_MYPHONEBOOK_DEFAULT
				 * and ACTION_DELETE_IMPORT go on to check SIM contacts, the
				 * other actions finish.
				 */
				if (mAction == ACTION_MYPHONEBOOK_DEFAULT || mAction == ACTION_DELETE_IMPORT) {
					Log.d(TAG, "MyPhone contact is not existed, check SIM contacts...");
					mLocalHandler.sendEmptyMessage(MSG_CHECK_SIM_CONTACTS);
				} else {
					mLocalHandler.sendEmptyMessage(MSG_FINISH);
				}
			}
		}
	}

	/**
	 * Both listeners set the click flag first so that the dismiss that follows the click does
	 * nothing. With AAB enabled the buttons are swapped: the positive button shows "keep" and
	 * cancels, and the negative button shows "remove" and deletes.
	 */
	private void showDeleteContactsDialog() {
		HtcAlertDialog.Builder confirm = new HtcAlertDialog.Builder(this);
		int yesStringId = R.string.va_yes;
		int noStringId = R.string.va_no;

        DialogInterface.OnClickListener deleteContactListener=new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDeleteConfirmedDialogButtonClicked = true;
                runDeletionImport();
                setResult(Activity.RESULT_OK);
            }
        };

        DialogInterface.OnClickListener cancelDeleteListener=new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mDeleteConfirmedDialogButtonClicked = true;
                setResult(Activity.RESULT_CANCELED);
                // Delete-only and import-only end here. Delete-import and the default action still
                // go on to offer the SIM import.
                if (mAction != ACTION_MYPHONEBOOK_DEFAULT && mAction != ACTION_DELETE_IMPORT) {
                    mLocalHandler.sendEmptyMessage(MSG_FINISH);
                } else {
                    Log.d(TAG, "User cancel the delete operation, check SIM contacts...");
                    mLocalHandler.sendEmptyMessage(MSG_CHECK_SIM_CONTACTS);
                }
            }
        };

		if (FeatureUtil.isAABEnabled()) {
			confirm.setMessage(R.string.confirm_deleteAABContacts);
			confirm.setTitle(R.string.title_deleteAABContacts);
			yesStringId = R.string.htccontacts_myphonebook_remove;
			noStringId = R.string.htccontacts_myphonebook_keep;
            confirm.setPositiveButton(noStringId, cancelDeleteListener);
            confirm.setNegativeButton(yesStringId, deleteContactListener);
		} else {
			confirm.setMessage(R.string.confirm_deleteMyPhonebookContacts);
			confirm.setTitle(R.string.title_deleteMyPhonebookContacts);
            confirm.setPositiveButton(yesStringId, deleteContactListener);
            confirm.setNegativeButton(noStringId, cancelDeleteListener);
		}

		mDeleteContactsDialog = confirm.create();
		// A touch outside does not cancel the dialog, but the back key still can, and that reaches
		// the dismiss listener with the flag still unset.
		mDeleteContactsDialog.setCanceledOnTouchOutside(false);

		// Go on with the next step only when the dialog was dismissed without a button click.
		mDeleteContactsDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (!mDeleteConfirmedDialogButtonClicked) {
							Log.d(TAG,
							        "onDismiss() is called in showDeleteContactsDialog(), do the next process...");
							if (mAction != ACTION_MYPHONEBOOK_DEFAULT && mAction != ACTION_DELETE_IMPORT) {
								mLocalHandler.sendEmptyMessage(MSG_FINISH);
							} else {
								Log.d(TAG,
								        "User cancel the delete operation, check SIM contacts...");
								mLocalHandler
								        .sendEmptyMessage(MSG_CHECK_SIM_CONTACTS);
							}
						}
					}
				});
		// Without full UI, deletion starts at once. The dialog is built but never shown, so none
		// of its listeners run.
		if (mProcessBehaviorType == ONLY_PROGRESS || mProcessBehaviorType == NO_UI) {
			setResult(Activity.RESULT_OK);
			runDeletionImport();
		} else {
		mDeleteContactsDialog.show();
		}
	}

	/**
	 * In FULL_PROCESS and ONLY_PROGRESS the progress maximum equals the cursor row count, and the
	 * delete thread adds one per deleted contact. For example, 12 rows give a bar from 0 to 12.
	 */
	private void runDeletionImport() {
		Log.d(TAG, "User confirm to delete all MyPhonebook contacts, deleting...");
		if (mProcessBehaviorType == FULL_PROCESS || mProcessBehaviorType == ONLY_PROGRESS) {
			int count = mMyPhonebookCursor.getCount();
			mProgressDialog = new HtcProgressDialog(this);
			mProgressDialog.setTitle(R.string.htc_deleting_contacts_title);
			mProgressDialog.setMessage(getString(R.string.htc_deleting_contacts_message));
			// horizontal progress bar
			mProgressDialog.setProgressStyle(1);
			mProgressDialog.setProgress(0);
			mProgressDialog.setMax(count);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.show();
		}
		DeleteMyPhonbookThread thread = new DeleteMyPhonbookThread();
		mDeleteThread = thread;
		thread.start();
	}

	Uri getDeleteYPUri(int contact_id) {
		String[] rawContactsProjection = new String[] {
				RawContacts._ID,
				RawContacts.CONTACT_ID
		};
		String selection = RawContacts.ACCOUNT_TYPE + " = 'com.htc.yellowpages'"
				+ " AND " + RawContacts.CONTACT_ID + " = '" + contact_id + "'";
		Cursor c1 = getContentResolver().query(RawContacts.CONTENT_URI,
				rawContactsProjection,
				selection, null, null);
		int raw_contact_id = -1;
		if (c1  != null) {
			if (c1.moveToNext()) {
				raw_contact_id = c1.getInt(0);
			}
			c1.close();
		}
		return (raw_contact_id != -1) ? new Uri.Builder().scheme("content")
		        .authority("com.htc.yellowpages").appendPath("pages")
		        .appendPath(String.valueOf(raw_contact_id)).build() : null;
	}

	/**
	 * Deletes each contact in the cursor by id through the Contacts URI. Under AAB it also deletes
	 * the yellow pages entry of contacts whose account type is yellow pages. Afterwards it shows
	 * the done dialog in FULL_PROCESS, or goes straight to executeDeleteFinish otherwise.
	 */
	private class DeleteMyPhonbookThread extends Thread {
		public DeleteMyPhonbookThread() {
			super("DeleteMyPhonbookThread");
		}

		@Override
		public void run() {
			Log.d(TAG, "start delete MyPhonebook contacts...");
			// The count check guarantees the do-while has a first row to read. An empty or null
			// cursor skips deletion but still moves on to the next step.
			if (mMyPhonebookCursor != null && mMyPhonebookCursor.getCount() > 0) {
				mMyPhonebookCursor.moveToFirst();
				Uri uri = ContactsContract.Contacts.CONTENT_URI;

				do {
					long id = mMyPhonebookCursor.getLong(mMyPhonebookCursor
					        .getColumnIndex("_id"));
					Uri deleteUri = ContentUris.withAppendedId(uri, id);
					// delete yellowpage as well if the contact comes from yp provider
					Uri deleteYPUri = null;
					if (FeatureUtil.isAABEnabled()) {
						String acc_type = mMyPhonebookCursor
						        .getString(mMyPhonebookCursor
						                .getColumnIndex("ext_account_Type"));
						if ("com.htc.yellowpages".equals(acc_type)) {
							deleteYPUri = getDeleteYPUri((int) id);
						}
					}
					getContentResolver().delete(deleteUri, null, null);
					if (deleteYPUri != null) {
						int rtn = getContentResolver().delete(deleteYPUri,null, null);
						Log.d(TAG, "Number of deleted YP pages: " + rtn);
					}
					if (mProgressDialog != null) mProgressDialog.incrementProgressBy(1);
				} while (mMyPhonebookCursor != null
						&& mMyPhonebookCursor.moveToNext());
				// The progress dialog is dismissed only while the activity is still running.
				if (mProgressDialog != null && !isFinishing())
					mProgressDialog.dismiss();
			}
			if (mMyPhonebookCursor != null && !mMyPhonebookCursor.isClosed()) {
				mMyPhonebookCursor.close();
			}

			if (mProcessBehaviorType == FULL_PROCESS) {
			mLocalHandler.sendEmptyMessage(MSG_DELETE_MYPHONEBOOK_CONTACTS_DONE);
			} else {
				executeDeleteFinish();
			}
		}

	}

	/**
	 * A single OK button leads to executeDeleteFinish, and a dismiss without the click does the
	 * same, so both ways lead to the same next step.
	 */
	private void showDeleteFinishDialog() {
		HtcAlertDialog.Builder confirm = new HtcAlertDialog.Builder(this);
		// The wording follows isMyPhoneBookEnabled, while the delete prompt's wording follows
		// isAABEnabled.
		if (FeatureUtil.isMyPhoneBookEnabled()) {
			confirm.setTitle(R.string.title_deleteMyPhonebookContacts);
			confirm.setMessage(R.string.title_deleteMyPhonebookContactsDone);
		} else {
			confirm.setTitle(R.string.title_deleteAABContacts);
			confirm.setMessage(R.string.title_deleteContactsDone);
		}
		confirm.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mDeleteFinishedDialogButtonClicked = true;
				executeDeleteFinish();
				setResult(Activity.RESULT_OK);
			}
		});
		confirm.setNegativeButtonDisabled(true);
		HtcAlertDialog ad = confirm.create();
		ad.setCanceledOnTouchOutside(false);
		// Go on with the next step only when the dialog was dismissed without a button click.
		ad.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!mDeleteFinishedDialogButtonClicked) {
					Log.d(TAG,
					        "onDismiss() is called in showDeleteFinishDialog(), do the next process...");
					executeDeleteFinish();
				}
			}
		});
		ad.show();
	}

	/**
	 * Uses the same routing as cancelling the delete prompt: delete-only and import-only finish,
	 * and the other actions check SIM contacts.
	 */
	private void executeDeleteFinish() {
		if (mAction != ACTION_MYPHONEBOOK_DEFAULT && mAction != ACTION_DELETE_IMPORT) {
			mLocalHandler.sendEmptyMessage(MSG_FINISH);
			return;
		}
		mLocalHandler.sendEmptyMessage(MSG_CHECK_SIM_CONTACTS);
	}

	/**
	 * Counts contacts of both SIM slot account types with a single count(*) row. A total of 5 with
	 * an account present posts the import prompt, while 5 with a null mAccount, or a total of 0,
	 * finishes. A null or empty cursor posts nothing.
	 */
	private void checkSIMContacts() {
		Log.d(TAG, "checkSIMContacts...");
		final Uri queryUri = HtcContactsContract.Contacts.SIMPLE_CONTENT_URI;
		String selection = "ext_account_Type"
				+ "="
				+ DatabaseUtils.sqlEscapeString("com.htc.contacts.sim");

		selection = selection
				+ " OR "
				+ "ext_account_Type"
				+ "="
				+ DatabaseUtils.sqlEscapeString("com.htc.contacts.sim_slot2");

		Cursor simCursor = getContentResolver()
				.query(queryUri,
						new String[] {
							"count(*) as " + "total"
						},
						selection, null, null);

		if (simCursor != null && simCursor.moveToNext()) {
			int totalColumnIdx = simCursor.getColumnIndexOrThrow("total");
			int total = simCursor.getInt(totalColumnIdx);
			if (total > 0 && mAccount != null) {
				Log.d(TAG, "SIM contact is existed, ask user to imort them or not...");
				mLocalHandler.sendEmptyMessage(MSG_IMPORT_MYPHONEBOOK_CONTACTS);
			} else {
				if (total <= 0) {
					Log.d(TAG, "SIM contact is not existed, do nothing...");
				} else {
					Log.d(TAG, "No MyPhonebook account exists, do nothing...");
				}
				mLocalHandler.sendEmptyMessage(MSG_FINISH);
			}

		}

		if (simCursor != null && !simCursor.isClosed()) {
			simCursor.close();
		}
	}

	/**
	 * FULL_PROCESS asks first. Yes opens the picker, while No, or a dismiss without a click,
	 * finishes with RESULT_CANCELED. The other behavior types skip the prompt and collect SIM
	 * contact ids on a thread, showing progress unless the type is NO_UI.
	 */
	private void showImportSIMContactsDialog() {
		if (mProcessBehaviorType == FULL_PROCESS) {
		HtcAlertDialog.Builder confirm = new HtcAlertDialog.Builder(this);
		if (FeatureUtil.isMyPhoneBookEnabled()) {
				confirm.setMessage(ResourcesUtils.CustomizationString.getString(
						R.string.confirm_importSIMContactsMyPhonebook, 0));
		} else {
			confirm.setMessage(R.string.confirm_importSIMContacts);
		}
		confirm.setTitle(ResourcesUtils.CustomizationString.getString(R.string.title_importSIMContacts, 0));
		confirm.setPositiveButton(R.string.va_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mImportSIMDialogButtonClicked = true;
				Log.d(TAG, "User confirm to import SIM contacts, start picker for user to pick SIM contacts...");
				if (mAction == ACTION_MYPHONEBOOK_DEFAULT) {
					// This flag is read only in onDestroy, where it produces an error log when AAB
					// is enabled.
					mLaunchAABSettingsWhenFinish = true;
				}
				startPickerToImportSIM();
				setResult(Activity.RESULT_OK);
			}
		});
		confirm.setNegativeButton(R.string.va_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mImportSIMDialogButtonClicked = true;
				Log.d(TAG, "User cancel the import operation, do nothing...");
				setResult(Activity.RESULT_CANCELED);
				mLocalHandler.sendEmptyMessage(MSG_FINISH);
			}
		});
		mImportSIMContactsDialog = confirm.create();
		mImportSIMContactsDialog.setCanceledOnTouchOutside(false);
			// Finish only when the dialog was dismissed without a button click.
			mImportSIMContactsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (!mImportSIMDialogButtonClicked) {
						Log.d(TAG,
						        "onDismiss() is called in showImportSIMContactsDialog(), finish the activity...");
						setResult(Activity.RESULT_CANCELED);
						mLocalHandler.sendEmptyMessage(MSG_FINISH);
					}
				}
			});
		mImportSIMContactsDialog.show();
	} else {
			setResult(Activity.RESULT_OK);
			boolean showProgress = NO_UI != mProcessBehaviorType;
			QuerySIMAndTriggerImportThread thread = new QuerySIMAndTriggerImportThread(showProgress);
			thread.start();
		}
	}

	/**
	 * Opens the multi-pick screen with every row preselected and the import-SIM flag set, using
	 * request code 61440.
	 */
	private void startPickerToImportSIM() {
		final Intent intent = new Intent("com.htc.contacts.ACTION_PICK_MULTIPLE");
		intent.putExtra("filter_account_mode", 1);
		intent.putExtra("IS_FOR_IMPORT_SIM", true);
		intent.setData(ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra("DefaultCheckAll", true);
		startActivityForResult(intent, 61440);
	}

	/**
	 * Returns the first account whose type is the MyPhonebook type, or null when there is none.
	 */
	private AccountWithDataSet getMyPhonebookAccount() {
		AccountWithDataSet rtn = null;
		final AccountTypeManager accountTypeManager = AccountTypeManager.getInstance(this);
		List<AccountWithDataSet> accountList = accountTypeManager.getAccounts(true);
		final int size = accountList.size();
		for (int i = 0; i < size; i++) {
			AccountWithDataSet acc = accountList.get(i);
			if ("com.htc.android.myphonebook".equals(acc.type)) {
				rtn = acc;
				break;
			}
		}
		return rtn;
	}

	/**
	 * Builds a fixed account object instead of looking one up, so on this path mAccount is never
	 * null and checkSIMContacts' account check always passes.
	 */
	private AccountWithDataSet getPCAccount() {
		return new AccountWithDataSet("pcsc", "com.htc.android.pcsc", null);
	}

	/**
	 * Collects the contact ids of raw contacts that are not deleted, have account name "SIM" and
	 * either SIM slot's type, and skips ids of 0 or less. The list is not deduplicated. A non-empty
	 * list is handed to handleImportContactList on the main thread through mLocalHandler, and an
	 * empty list posts nothing.
	 */
	class QuerySIMAndTriggerImportThread extends Thread {
		boolean mShowProgress;
		public QuerySIMAndTriggerImportThread(boolean showProgress) {
			mShowProgress = showProgress;
		}
		
		public void run() {
			// 20 is only an initial capacity, and the list grows past it as needed.
			final ArrayList<Integer> contactIdList = new ArrayList<Integer>(20);
			ContentResolver resolver = getContentResolver();
			final String selection = RawContacts.ACCOUNT_NAME + " = ? "
					+ " AND " + RawContacts.ACCOUNT_TYPE + " IN (?, ?)" + " AND "
					+ RawContacts.DELETED + " =0";
			String[] selectionArgs = new String[] { "SIM",
					"com.htc.contacts.sim", "com.htc.contacts.sim_slot2" };
			final String[] projection = new String[] {
					RawContacts.CONTACT_ID
			};
			Cursor cursor = resolver.query(RawContacts.CONTENT_URI, projection,
					selection, selectionArgs, null);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						do {
							final int contactId = cursor.getInt(0);
							if (contactId > 0) {
								contactIdList.add(contactId);
							}
						} while (cursor.moveToNext());
					}
				} finally {
					cursor.close();
				}
			}

			if (false == contactIdList.isEmpty()) {
				Runnable runnable = new Runnable() {
					public void run() {
						handleImportContactList(contactIdList, mShowProgress);
					}
				};
				mLocalHandler.post(runnable);
			}
		}

	}
}
