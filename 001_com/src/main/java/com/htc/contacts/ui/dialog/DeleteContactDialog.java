/*
 * Transparent, title-less activity that takes a contact URI from the "contactsuri" extra and looks
 * the contact up on a background thread. Depending on the result, it either shows a cannot-delete
 * notice or asks ContactsUtils to build a delete-confirmation dialog. getContactInfo runs in
 * QueryAsyncTask.doInBackground, fills the contact fields and returns a token that onPostExecute
 * switches on. The activity is also the DeleteListener: beforeDelete and afterDelete update
 * mDeleteStatus, which the confirmation dialog's dismiss listener reads to choose between a
 * progress dialog and finishing. Each finish() is guarded by isFinishing and mIsDestroy, so
 * callbacks arriving after destruction do nothing.
 */
package com.htc.contacts.ui.dialog;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.htc.contacts.app.HtcContactsBaseActivity;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.LinkUtils;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcAlertDialog;

public class DeleteContactDialog extends HtcContactsBaseActivity implements
		ContactsUtils.DeleteListener
{
	private final String TAG = "DeleteContactDialog";
	/**
	 * Result codes of getContactInfo: -1 when the contact cannot be resolved, 1 when it is
	 * read-only, 2 when deletion can be offered.
	 */
	private final int UNKNOWN_TOKEN = -1;
	private final int UNABLED_DETELE_CONTACT_TOKEN = 1;
	private final int DELETE_CONTACT_TOKEN = 2;

	/**
	 * Set in onDestroy and checked by dialog and task callbacks, which can run after the activity
	 * is gone.
	 */
	private boolean mIsDestroy = false;

	/**
	 * Built from the contact's _id under ContactsContract.Contacts and handed to the confirmation
	 * dialog; it stays null unless getContactInfo reaches the deletable branch.
	 */
	private Uri mPureContactUri;

	private HtcAlertDialog mDeleteUnEditableContactDialog = null;

	private HtcProgressDialog mProgressDialog = null;

	private int DELETE_STATUS_NOT_START = 0;
	private int DELETE_STATUS_START = -1;
	private int DELETE_STATUS_END = 1;
	/**
	 * START (-1) is set by beforeDelete and END (1) by afterDelete; only START changes what the
	 * confirmation dialog's dismissal does.
	 */
	private int mDeleteStatus = DELETE_STATUS_NOT_START;

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		Log.v(TAG, "onCreate");

		// No title, a transparent background and an empty full-size view leave only the dialogs
		// visible.
		final Window window = getWindow();
		if (window != null)
		{
			window.requestFeature(Window.FEATURE_NO_TITLE);
			window.setBackgroundDrawableResource(android.R.color.transparent);
		}

		View view = new View(this);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(view);

		Intent intent = getIntent();
		if (intent != null)
		{
			mContactsUri = intent.getStringExtra("contactsuri");
		}

		// Without a URI there is nothing to query, so the activity closes before starting the
		// task.
		if (TextUtils.isEmpty(mContactsUri))
		{
			Log.v(TAG, "mContactsUri == null, finish");
			finish();
			return;
		}
		new QueryAsyncTask().execute();
	}

	@Override
	protected ActionBarExt getActionBarExt()
	{
		return null;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.v(TAG, "onDestroy");
		mIsDestroy = true;
		// Dismissing here keeps a dialog window from staying attached to the destroyed activity;
		// the reference is cleared either way.
		if (null != mDeleteUnEditableContactDialog)
		{
			if (mDeleteUnEditableContactDialog.isShowing())
			{
				mDeleteUnEditableContactDialog.dismiss();
				mDeleteUnEditableContactDialog = null;
			}
			else
			{
				mDeleteUnEditableContactDialog = null;
			}
		}

		if (null != mProgressDialog)
		{
			if (mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			else
			{
				mProgressDialog = null;
			}
		}
	}

	/**
	 * Makes two queries: the first resolves the incoming URI to a row _id, and the second reads
	 * the summary columns for that id from SIMPLE_CONTENT_URI, e.g. id 42 gives selection "_id =
	 * 42". Runs on the background thread and writes the fields that onPostExecute reads.
	 */
	private int getContactInfo()
	{
		Uri.Builder b = Uri.parse(mContactsUri).buildUpon();
		if (b != null)
		{
			Uri contacturi = b.build();
			if (null != contacturi)
			{
				// Stays 0 when the cursor is null or empty; the id > 0 check then skips the second
				// query and UNKNOWN_TOKEN is returned.
				long id = 0;
				Cursor cursor = null;
				try
				{
					cursor = getContentResolver().query(contacturi,
							new String[] { "_id" }, null, null, null);
					if (null != cursor)
					{
						if (cursor.moveToFirst())
						{
							id = cursor.getLong(0);
						}
					}
				}
				finally
				{
					if (null != cursor)
					{
						cursor.close();
						cursor = null;
					}
				}

				if (id > 0)
				{
					Uri queryUri = HtcContactsContract.Contacts.SIMPLE_CONTENT_URI;

					String id_string = String.valueOf(id);
					String selection = "_id" + " = " + id_string;
					cursor = getContentResolver().query(queryUri,
							CONTACTS_SUMMARY_PROJECTION, selection, null, null);
					if (null != cursor)
					{
						try
						{
							if (cursor.moveToFirst())
							{
								final int idIdx = cursor.getColumnIndex("_id");
								final int readonlyIdx = cursor.getColumnIndex("contact_is_read_only");
								final int accountTypeIdx = cursor.getColumnIndex("ext_account_Type");
								final int lookupIdx = cursor.getColumnIndex("lookup");
								// The value 1 means read-only; in that case no other field is set
								// and the cannot-delete dialog follows.
								mIsReadonly = (cursor.getInt(readonlyIdx) == 1);
								if (!mIsReadonly)
								{
									mAccountType = cursor.getString(accountTypeIdx);
									final String lookupKey = cursor.getString(lookupIdx);
									// A linked contact replaces the account type with "Linked"
									// before the SIM checks, so the SIM flags are computed from
									// that value.
									if (LinkUtils.isLinkedContact(lookupKey))
									{
										mIsLinked = true;
										mAccountType = "Linked";
									}
									mIsSIM = SIMAccount.isSIMContactAccountType(mAccountType);
									mIsSecondSIM = SIMAccount.isSecondAccountType(mAccountType);
									long contactID = cursor.getLong(idIdx);
									mPureContactUri = ContentUris.withAppendedId(
											ContactsContract.Contacts.CONTENT_URI, contactID);
									return DELETE_CONTACT_TOKEN;
								}
								else
								{
									return UNABLED_DETELE_CONTACT_TOKEN;
								}
							}
						}
						finally
						{
							if (null != cursor)
							{
								cursor.close();
								cursor = null;
							}
						}
					}
				}
			}
		}

		// Reached when the first lookup yields no positive id or the second query returns no
		// cursor or no row.
		return UNKNOWN_TOKEN;
	}

	private void showUnableDeleteDialog()
	{
		HtcAlertDialog.Builder builder = new HtcAlertDialog.Builder(this);
		builder.setTitle(R.string.title_queistion);
		builder.setMessage(R.string.htccontacts_unable_delete_contact_hint);
		builder.setCancelable(true);
		// The button does nothing itself; the dismissal it causes runs the listener below, which
		// closes the activity.
		builder.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});
		builder.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				mDeleteUnEditableContactDialog = null;
				if (!isFinishing() && !mIsDestroy)
				{
					finish();
				}
			}
		});
		mDeleteUnEditableContactDialog = builder.create();
		mDeleteUnEditableContactDialog.show();
	}

	private class QueryAsyncTask extends AsyncTask<Void, Void, Integer>
	{
		@Override
		protected Integer doInBackground(Void... params)
		{
			return getContactInfo();
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			// A result arriving after the activity started finishing is dropped, so no dialog is
			// shown on a dead window.
			if (isFinishing() || mIsDestroy)
			{
				return;
			}

			switch (result)
			{
			case UNABLED_DETELE_CONTACT_TOKEN:
				showUnableDeleteDialog();
				break;

			case DELETE_CONTACT_TOKEN:
				// mPureContactUri is set only on the DELETE_CONTACT_TOKEN path; when it is null
				// there is nothing to confirm and the activity closes.
				if (null != mPureContactUri)
				{
					// Passing this activity as the listener routes beforeDelete and afterDelete
					// back here, and the completion callback receives the dialog builder.
					ContactsUtils.getDeleteConfirmDialog(DeleteContactDialog.this,
							getContentResolver(), mIsSIM, mIsSecondSIM, mPureContactUri, mIsLinked,
							null, new DeleteDialogCreateCompelete(), DeleteContactDialog.this);
				}
				else if (!isFinishing() && !mIsDestroy)
				{
					finish();
				}
				break;

			default:
				Log.v(TAG, "onPostExecute: unknown action");
				if (!isFinishing() && !mIsDestroy)
				{
					finish();
				}
				break;
			}
		}
	}

	/**
	 * Attaches the dismiss handling to the builder it is given and shows the dialog; when the
	 * builder is null, nothing is shown.
	 */
	private class DeleteDialogCreateCompelete implements ContactsUtils.CreateDeleteDialogCompelete
	{

		@Override
		public void dialogCreateComplete(HtcAlertDialog.Builder dialogBuilder)
		{
			if (null != dialogBuilder)
			{
				dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						if (!isFinishing() && !mIsDestroy)
						{
							// A delete still running keeps the activity alive behind a progress dialog
							Log.v(TAG, "mDeleteStatus: " + mDeleteStatus);
							if (mDeleteStatus == DELETE_STATUS_START)
							{
								showProgress();
							}
							else
							{
								finish();
							}
						}
					}
				});
				dialogBuilder.show();
			}
		}

	}

	@Override
	public void beforeDelete()
	{
		// Marks a running delete so that dismissing the confirmation dialog shows progress instead
		// of finishing.
		mDeleteStatus = DELETE_STATUS_START;
	}

	@Override
	public void afterDelete(int deleteCount)
	{
		Log.v(TAG, "afterDelete");
		// Ends the delete: closes any progress dialog, then finishes the activity.
		mDeleteStatus = DELETE_STATUS_END;
		if (null != mProgressDialog)
		{
			if (mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			else
			{
				mProgressDialog = null;
			}
		}

		if (!isFinishing() && !mIsDestroy)
		{
			finish();
		}
	}

	private void showProgress()
	{
		// Not cancelable, so it stays up until afterDelete or onDestroy dismisses it.
		mProgressDialog = new HtcProgressDialog(DeleteContactDialog.this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.show();
	}

	/**
	 * Written by getContactInfo on the background thread and read in onPostExecute. mIsReadonly
	 * starts as true, so it counts as read-only until a row says otherwise.
	 */
	private String mContactsUri = null;
	private boolean mIsReadonly = true;
	private String mAccountType = null;
	private boolean mIsSIM = false;
	private boolean mIsSecondSIM = false;
	private boolean mIsLinked = false;

	/**
	 * Columns are found by name with getColumnIndex, so the index notes are informative only.
	 */
	private static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
			"_id", // 0
			"lookup", // 1
			"ext_account_Type", // 2
			"contact_is_read_only", // 3
	};
}
