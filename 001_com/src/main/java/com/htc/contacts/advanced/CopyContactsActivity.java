/*
 * Copies every non-deleted raw contact of one contacts account into another account. onCreate
 * builds two parallel lists of accounts with their raw-contact counts. mLocalHandler then drives a
 * chain of dialogs: pick the source, pick the destination (with the source removed from that
 * list), confirm, and finally show a progress dialog while a worker thread copies. The picked
 * positions are kept in mFromAccountIndex and mToAccountIndex, and the dialogs, the message
 * builder and the worker all read them, so both must be set before any of those run. The worker
 * reads each source raw contact with its data rows, queues inserts into the destination in
 * batches, and posts progress and a final result back to the handler.
 */
package com.htc.contacts.advanced;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Entity;
import android.content.EntityIterator;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.DisplayPhoto;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;

import com.htc.contacts.app.HtcContactsBaseActivity;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.AccountWithDataSet;
import com.htc.contacts.model.PCAccount;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.contacts.util.LinkUtils;
import com.htc.contactssub.R;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListItem;
import com.htc.lib1.cc.widget.HtcListItem2LineText;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The activity is also the cancel listener of both account pickers, so cancelling either picker
 * closes the whole screen.
 */
public class CopyContactsActivity extends HtcContactsBaseActivity implements DialogInterface.OnCancelListener
{
    protected static final boolean SECURITY_DEBUG = false;

    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    private static final String TAG = "CopyContactsActivity";

    /**
     * Created lazily the first time the progress dialog is requested and kept for reuse. The
     * worker thread changes its maximum, progress and message while copying, and the finally block
     * of the worker dismisses it.
     */
    private HtcProgressDialog mProgressDialog;

    /**
     * Stays null until the confirmation dialog's OK button is pressed. onDestroy only cancels it
     * when it exists.
     */
    private ActualCopyingThread mActualCopyingThread;

    /**
     * One instance serves as both the Cancel button listener and the cancel listener of the
     * confirmation dialog, and each path ends the activity.
     */
    private CancelListener mCancelListener;

    /**
     * Filled in onCreate in the same order as mToAccountList, so the two lists start with equal
     * positions for each account.
     */
    private ArrayList<AccountCount> mFromAccountList;

    /**
     * Starts as a copy of mFromAccountList. The chosen source entry is removed when the
     * destination picker opens, so every entry after that position moves down by one.
     */
    private ArrayList<AccountCount> mToAccountList;

    /**
     * Message codes for mLocalHandler. Each step of the flow posts the code of the next step
     * instead of showing its dialog directly.
     */
    private final int MSG_PICK_FROM_ACCOUNT = 1;

    private final int MSG_PICK_TO_ACCOUNT = 2;

    private final int MSG_START_COPYING = 3;

    private final int MSG_UPDATE_PROGRESS_MESSAGE = 4;

    private final int MSG_COPYING_DONE = 5;

    /**
     * Position chosen in the source picker. It stays -1 until then, and run() only copies when it
     * is not negative.
     */
    private int mFromAccountIndex = -1;

    /**
     * Position in mToAccountList, counted after the source entry was removed from that list.
     */
    private int mToAccountIndex = -1;

    /**
     * One shared key listener, set on both the confirmation dialog and the progress dialog.
     */
    private SearchKeyListener mSearchKeyListener = new SearchKeyListener();

    /**
     * Built messages keyed by string resource id. Because the key is only the resource id, a
     * message built once keeps the account names it was built with.
     */
    HashMap<Integer, String> mCacheMessage = new HashMap<Integer, String>();

    /**
     * One account identity together with its raw-contact count. The count comes from the counts
     * query, or is zero for accounts the query did not report.
     */
    class AccountCount
    {
        String name;

        String type;

        String dataSet;

        /**
         * Shown next to the account label in the pickers. It is also the first maximum of the
         * progress bar, and a zero value disables the row in the source picker.
         */
        int mCount;

        AccountCount(String name, String type, String data, int count)
        {
            this.name = name;
            this.type = type;
            this.dataSet = data;
            this.mCount = count;
        }
    }

    /**
     * Created while the activity is being constructed, so it runs on that thread's looper. This
     * lets the worker thread hand progress text and the final result back to the dialogs.
     */
    Handler mLocalHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            int msgType = msg.what;

            switch (msgType)
            {
            case MSG_PICK_FROM_ACCOUNT:
                // First step of the flow; it is posted from onCreate only when there are at least
                // two accounts.
                pickAccountTypeAndName(true).show();
                break;
            case MSG_PICK_TO_ACCOUNT:
                // Removes the source entry so it cannot be picked as its own destination. Because
                // both lists were built in the same order, the source position is the same in both
                // lists before this removal.
                mToAccountList.remove(mFromAccountIndex);
                pickAccountTypeAndName(false).show();
                break;
            case MSG_START_COPYING:
                // Both indices are set by this point, since this message is only posted from the
                // destination picker.
                Log.d(TAG, "From:" + mFromAccountList.get(mFromAccountIndex).type + ", To:" + mToAccountList.get(mToAccountIndex).type);
                // createDialog returns null only for ids it does not handle, so the null check is
                // just a guard.
                Dialog d1 = createDialog(R.id.dialog_export_confirmation);
                if (d1 != null)
                    d1.show();

                break;
            case MSG_UPDATE_PROGRESS_MESSAGE:
                String displayName = (String) msg.obj;
                // Example: the cached progress text, then a newline, then the name of the contact
                // being copied, so the dialog shows the accounts above the current name.
                String message = getCopyingMessage(R.string.copying_contact_progress_message) + "\n" + displayName;
                mProgressDialog.setMessage(message);
                break;
            case MSG_COPYING_DONE:
                // arg1 holds a string resource id chosen by the worker, either the done text or
                // the error text.
                showCopyContactFinishDialog(msg.arg1);
                break;
            }
        }
    };

    /**
     * Called when either account picker is cancelled. The isFinishing check avoids calling finish
     * on an activity that is already closing.
     */
    public void onCancel(DialogInterface dialog)
    {
        Log.d(TAG, "onCancel is called...");
        if (!isFinishing())
        {
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // cancel only sets a flag. The worker stops at its next per-contact check, and a batch
        // that is already being applied still runs to the end.
        if (mActualCopyingThread != null)
        {
            mActualCopyingThread.cancel();
        }

        Log.d(TAG, "onDestroy...");
    }

    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        Log.d(TAG, "onCreate...");

        // Window features must be requested before content is set. With no title and a transparent
        // background, only the dialogs of this activity are visible.
        Window window = getWindow();
        if (window != null)
        {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        mCancelListener = new CancelListener(this);

        AccountTypeManager sources = AccountTypeManager.getInstance(this);
        // Matched entries are removed from this list below, so whatever remains afterwards is the
        // set of accounts the counts query did not report.
        List<AccountWithDataSet> accounts = sources.getAccountsWithoutSim(true);

        mFromAccountList = new ArrayList<AccountCount>();
        mToAccountList = new ArrayList<AccountCount>();

        // The cursor columns are read by position: 0 is the account type, 1 is the account name
        // and 3 is the count.
        Uri queryUri = Uri.parse("content://com.android.contacts/rawcontact/counts");
        Cursor cursor = getContentResolver().query(queryUri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst())
        {
            do
            {
                // For each count row, the first account with the same name and type is added to
                // both lists and then dropped from accounts, so each account is added once.
                // Example: accounts [A, B, C] with count rows for B and then A give the lists [B,
                // A], and then C is added below with a count of 0.
                for (int i = 0; i < accounts.size(); i++)
                {
                    // The data set is not compared, so when two accounts share a name and type,
                    // the first one in the list takes the count.
                    if (accounts.get(i).name.equals(cursor.getString(1)) && accounts.get(i).type.equals(cursor.getString(0)))
                    {
                        int count = cursor.getInt(3);

                        AccountWithDataSet account = accounts.get(i);
                        mFromAccountList.add(new AccountCount(account.name, account.type, account.dataSet, count));
                        mToAccountList.add(new AccountCount(account.name, account.type, account.dataSet, count));
                        // Removing at i is safe here because the break leaves the loop at once.
                        accounts.remove(i);
                        break;
                    }
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null)
        {
            cursor.close();
        }

        // Accounts without a count row are still offered, with a count of 0. In the source picker
        // they are disabled by the adapter.
        if (accounts.size() > 0)
        {
            for (int i = 0; i < accounts.size(); i++)
            {
                AccountWithDataSet account = accounts.get(i);
                mFromAccountList.add(new AccountCount(account.name, account.type, account.dataSet, 0));
                mToAccountList.add(new AccountCount(account.name, account.type, account.dataSet, 0));
            }
        }

        // With two or more accounts the picker flow starts, and with exactly one an info dialog is
        // shown. With none, no dialog is posted at all.
        int size = mFromAccountList.size();

        if (size > 1)
        {
            // Posting defers the picker until after onCreate has returned.
            mLocalHandler.obtainMessage(MSG_PICK_FROM_ACCOUNT).sendToTarget();
        }
        else if (size == 1)
        {
            displayDialogOnlyOneContactType();
        }
    }

    /**
     * Shown when only one account exists, so there is nothing to copy between. Both the OK button
     * and any dismissal of the dialog end the activity.
     */
    void displayDialogOnlyOneContactType()
    {

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }

        };

        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }

        };

        HtcAlertDialog infoDialog = new HtcAlertDialog.Builder(this)
                .setTitle(R.string.title_copy_contacts)
                .setPositiveButton(getString(R.string.va_ok), clickListener)
                .setNegativeButtonDisabled(true)
                .setMessage(R.string.message_only_one_account_type)
                .create();

        infoDialog.setOnDismissListener(dismissListener);

        infoDialog.show();
    }

    /**
     * Turns an account type into a display label. A fixed set of type strings map to string
     * resources, one type asks AccountTypeManager for a label using the data set, and any other
     * type falls back to that same label lookup. If no label is found, the raw type string is
     * returned. Example: an unlisted type with no registered label comes back unchanged.
     */
    private String getAccountTypeString(String acc_type, String dataSet)
    {
        String rtn = null;

        if ("com.htc.android.pcsc".equals(acc_type))
        {
            rtn = getString(PCAccount.obtainPCAccountLabelId());
        }
        else if ("com.htc.android.mail.eas".equals(acc_type))
        {
            rtn = getString(R.string.contact_type_exchange);
        }
        else if ("com.google".equals(acc_type))
        {
            AccountTypeManager sources = AccountTypeManager.getInstance(this);
            rtn = sources.getAccountLabel(this, acc_type, dataSet);
        }
        else if ("com.htc.socialnetwork.facebook".equals(acc_type))
        {
            rtn = getString(R.string.nn_facebook);
        }
        else if ("com.facebook.auth.login".equals(acc_type))
        {
            // The literal suffix keeps this label apart from the other type that uses the same
            // resource.
            rtn = getString(R.string.nn_facebook) + "_org";
        }
        else if ("com.htc.socialnetwork.flickr".equals(acc_type))
        {
            rtn = getString(R.string.nn_flickr);
        }
        else if ("com.htc.socialnetwork.plurk".equals(acc_type))
        {
            rtn = getString(R.string.contact_type_plurk);
        }
        else if ("com.twitter.android.auth.login".equals(acc_type))
        {
            rtn = getString(R.string.contact_type_twitter);
        }
        else if ("com.skype.contacts.sync".equals(acc_type))
        {
            rtn = getString(R.string.contact_type_skype);
        }
        else if ("com.htc.android.windowslive".equals(acc_type))
        {
            rtn = getString(R.string.contact_type_hotmail);
        }

        // if rtn is still null
        if (rtn == null)
        {
            // Reached for types not in the fixed set, and also for the data-set lookup above if it
            // returned null.
            AccountTypeManager sources = AccountTypeManager.getInstance(this);
            if (sources != null)
            {
                rtn = sources.getAccountLabel(this, acc_type, dataSet);
            }
        }

        // The raw type is the last fallback, so the result is never null as long as acc_type is
        // not null.
        return (rtn != null) ? rtn : acc_type;
    }

    /**
     * Builds either the source or the destination picker. The adapter reads the list that matches
     * the side, and a tap on a row goes to PickAccountListener, which stores the position and
     * posts the next step. Pressing Cancel or cancelling the dialog ends the activity.
     */
    private HtcAlertDialog pickAccountTypeAndName(boolean isPickFromAccount)
    {
        DialogInterface.OnClickListener clPickName = new PickAccountListener(isPickFromAccount);

        AccountListAdapter adapter = new AccountListAdapter(CopyContactsActivity.this, isPickFromAccount);

        int titleRes;

        if (isPickFromAccount)
            titleRes = R.string.title_copy_contacts_from;
        else
            titleRes = R.string.title_copy_contacts_to;

        return new HtcAlertDialog.Builder(this).setTitle(titleRes).setAdapter(adapter, clPickName).setOnCancelListener(this).setNegativeButton(getString(R.string.va_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        }).create();
    }

    /**
     * Builds the progress dialog once and returns the same instance afterwards.
     * mActualCopyingThread must already exist, because it is registered as the cancel and dismiss
     * listener, and both account indices must be set for the message and the maximum.
     */
    private Dialog getCopyingContactDialog()
    {

        if (mProgressDialog == null)
        {
            String title = getString(R.string.copying_contact_progress_title);
            String message = getCopyingMessage(R.string.copying_contact_progress_message);

            mProgressDialog = new HtcProgressDialog(CopyContactsActivity.this);
            mProgressDialog.setTitle(title);
            mProgressDialog.setMessage(message);
            mProgressDialog.setProgressStyle(1);
            mProgressDialog.setProgressNumberFormat(getString(R.string.copying_contact_progress));
            mProgressDialog.setOnCancelListener(mActualCopyingThread);
            // First maximum taken from the counts query. run() replaces it with the row count of
            // its own query before any progress is added.
            mProgressDialog.setMax(mFromAccountList.get(mFromAccountIndex).mCount);
            mProgressDialog.setOnDismissListener(mActualCopyingThread);
            mProgressDialog.setOnKeyListener(mSearchKeyListener);
            // Not cancelable and not cancelled by outside touches, so neither the back key nor a
            // touch closes it during a copy.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        return mProgressDialog;
    }

    /**
     * Asks the user to confirm the copy. OK starts the copy through CopyingfirmationListener,
     * while Cancel or the back key ends the activity through mCancelListener.
     */
    public Dialog getCopyingConfirmationDialog()
    {

        return new HtcAlertDialog.Builder(CopyContactsActivity.this).setTitle(R.string.confirm_copying).setMessage(getCopyingMessage(R.string.confirm_copying_message))
                .setPositiveButton(R.string.va_ok, new CopyingfirmationListener(getContentResolver()))
                .setNegativeButton(R.string.va_cancel, mCancelListener).setOnCancelListener(mCancelListener).create();
    }

    /**
     * Formats the given string resource with two arguments, the source account text and the
     * destination account text. Each text is the type label followed by the account name in
     * parentheses. Example: label "Work" and name "a@x" give "Work (a@x)". The result is cached
     * under resId, so later calls return the first text built.
     */
    private String getCopyingMessage(int resId)
    {
        String message;
        // A cache hit skips the lookups entirely, which matters because the progress handler asks
        // for this text once per contact.
        if (mCacheMessage.get(resId) != null)
        {
            message = mCacheMessage.get(resId);
        }
        else
        {
            String fromAccount;

            // Both indices must be valid here, so this method is only called after both pickers
            // have been answered.
            String accountType = mFromAccountList.get(mFromAccountIndex).type;
            String dataSet = mFromAccountList.get(mFromAccountIndex).dataSet;

            // the PC sync account is shown without an account name

            if ("com.htc.android.pcsc".equals(accountType))
            {

                fromAccount = getAccountTypeString(accountType, dataSet);
            }
            else
            {
                fromAccount = getAccountTypeString(accountType, dataSet) + " (" + mFromAccountList.get(mFromAccountIndex).name + ")";
            }

            accountType = mToAccountList.get(mToAccountIndex).type;
            dataSet = mToAccountList.get(mToAccountIndex).dataSet;

            String toAccount;
            // the PC sync account is shown without an account name
            if ("com.htc.android.pcsc".equals(accountType))
            {

                toAccount = getAccountTypeString(accountType, dataSet);
            }
            else
            {
                toAccount = getAccountTypeString(accountType, dataSet) + " (" + mToAccountList.get(mToAccountIndex).name + ")";
            }

            // The resource string must accept two format arguments, in the order source then
            // destination.
            message = getString(resId, fromAccount, toAccount);
            mCacheMessage.put(resId, message);
        }
        return message;
    }

    /**
     * Handles two ids, the confirmation dialog and the progress dialog, and returns null for any
     * other id. Both dialogs get the shared search-key listener.
     */
    protected Dialog createDialog(int id)
    {

        Dialog rtn = null;

        if (id == R.id.dialog_export_confirmation)
        {
            rtn = getCopyingConfirmationDialog();
            rtn.setOnKeyListener(mSearchKeyListener);
        }
        else if (id == R.id.dialog_exporting_vcard)
        {
            // The progress dialog may be the cached instance, so it keeps its existing listeners.
            rtn = getCopyingContactDialog();
            rtn.setOnKeyListener(mSearchKeyListener);
        }

        return rtn;
    }

    /**
     * Shows the final result text. OK ends the activity, there is no negative button, and touches
     * outside the dialog do not close it.
     */
    private void showCopyContactFinishDialog(int messageId)
    {
        HtcAlertDialog.Builder confirm = new HtcAlertDialog.Builder(this);
        confirm.setMessage(messageId).setTitle(R.string.title_copy_contacts);
        confirm.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                finish();
            }
        });
        confirm.setNegativeButtonDisabled(true);
        HtcAlertDialog d = confirm.create();
        d.setCanceledOnTouchOutside(false);
        d.show();
    }

    /**
     * Starts the copy when OK is pressed. The thread is created before the progress dialog because
     * that dialog registers the thread as its listener. The thread is then started before the
     * dialog is shown.
     */
    private class CopyingfirmationListener implements DialogInterface.OnClickListener
    {
        ContentResolver mContentResolver;

        public CopyingfirmationListener(ContentResolver contentResolver)
        {
            mContentResolver = contentResolver;
        }

        public void onClick(DialogInterface dialog, int which)
        {
            switch (which)
            {
            case DialogInterface.BUTTON_POSITIVE:
            {
                // A new thread is created on each OK press. It takes over mActualCopyingThread,
                // which onDestroy cancels.
                mActualCopyingThread = new ActualCopyingThread(mContentResolver);

                Dialog d = createDialog(R.id.dialog_exporting_vcard);
                if (d != null)
                {
                    // Started only when the progress dialog exists, because run() writes to
                    // mProgressDialog without a null check.
                    mActualCopyingThread.start();
                    d.show();
                }
                else
                {
                    Log.d(TAG, "create copy progress dialog fail.");
                }
                break;
            }
            }
        }
    }

    /**
     * Worker that performs the copy off the main thread. It also serves as the cancel and dismiss
     * listener of the progress dialog.
     */
    private class ActualCopyingThread extends Thread implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener
    {

        /**
         * Volatile, so a write from the main thread through cancel is seen by the worker at its
         * next per-contact check.
         */
        private volatile boolean mCanceled = false;

        ContentResolver mContentResolver;

        /**
         * Partial wake lock that keeps the CPU running during a long copy. It is acquired in run()
         * and released in the finally block, or in finalize as a fallback.
         */
        private PowerManager.WakeLock mWakeLock;

        public ActualCopyingThread(ContentResolver contentResolver)
        {
            mContentResolver = contentResolver;

            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ContactsUtils.getWakeLockName(TAG, 0));
        }

        @Override
        public void run()
        {
            // Without a resolver, the thread exits before sending any broadcast or taking the wake
            // lock.
            if (mContentResolver == null)
            {
                return;
            }

            boolean shouldCallFinish = true;
            boolean copyFailed = false;

            String[] rawContactsProjection = new String[] { RawContacts._ID, RawContacts.CONTACT_ID, Contacts.DISPLAY_NAME };

            // Copies only when a source has been picked. Otherwise it only logs.
            if (mFromAccountIndex >= 0)
            {
                final AccountCount accountCount = mFromAccountList.get(mFromAccountIndex);
                // account values are passed as selection arguments
                String selection = RawContacts.ACCOUNT_TYPE + " = ?" + " AND " + RawContacts.ACCOUNT_NAME + " = ?" + " AND "
                        + RawContacts.DELETED + " = '0'" + " AND " + (accountCount.dataSet == null ? "data_set IS NULL " : RawContacts.DATA_SET + " = ?");
                // When the data set is null, the selection uses a literal IS NULL, because "= ?"
                // never matches NULL in SQL. So a null data set gives two arguments, type and
                // name, and a non-null one gives a third, the data set.
                String[] accountArgs = accountCount.dataSet == null ? new String[] { accountCount.type, accountCount.name }
                        : new String[] { accountCount.type, accountCount.name, accountCount.dataSet };

                final long timestart = System.currentTimeMillis();

                Log.d(TAG, "Broadcast intent com.htc.contacts.intent.action.sync_begin");
                // The matching end broadcast is sent in the finally block, so it follows this one
                // on every exit from the try, including early returns.
                sendBroadcast(new Intent("com.htc.contacts.intent.action.sync_begin"));

                mWakeLock.acquire();

                Cursor cursorRawContactsId = null;

                int size = 0;

                int mIdColumn = 0;

                ArrayList<ContentProviderOperation> operationList = null;
                // The list is flushed only after a whole contact has been queued and once its size
                // exceeds 100. So a batch can go over 100 by one contact's operations, and a
                // contact is never split across two batches.
                final int maxOperationSize = 100;
                // Index, within operationList, of the raw-contact insert of the current contact.
                // Its data inserts point back to it by this index.
                int insertedRawContactOperationIdx = -1;
                // Indices of every raw-contact insert in the current batch. They are used after
                // applyBatch to look up those inserts' results.
                ArrayList<Integer> insertedRawContactOperationIdxs = new ArrayList<Integer>();

                try
                {

                    // Only the id, the contact id and the display name are read per row. The data
                    // rows are fetched separately for each contact.
                    cursorRawContactsId = mContentResolver.query(RawContacts.CONTENT_URI, rawContactsProjection, selection, accountArgs, null);

                    if (null != cursorRawContactsId)
                    {
                        size = cursorRawContactsId.getCount();
                        // With no rows, the cursor is closed and run returns. The finally block
                        // still runs, so it dismisses the progress dialog and posts the done
                        // message.
                        if (size == 0 || !cursorRawContactsId.moveToFirst())
                        {
                            try
                            {
                                cursorRawContactsId.close();
                            }
                            catch (SQLiteException e)
                            {
                                Log.e(TAG, "SQLiteException on Cursor#close(): " + e.getMessage());
                            }
                            cursorRawContactsId = null;
                            return;
                        }
                        mIdColumn = cursorRawContactsId.getColumnIndex(RawContacts._ID);
                        // Replaces the estimated maximum with the real number of rows that will be
                        // processed.
                        mProgressDialog.setMax(size);
                        mProgressDialog.setProgress(0);
                        operationList = new ArrayList<ContentProviderOperation>();
                    }
                    else
                    {
                        Log.d(TAG, "mSourceRawContactsId is null");
                        return;
                    }

                    while (!cursorRawContactsId.isAfterLast())
                    {
                        // Checked once per contact. Returning here leaves any operations queued
                        // since the last flush unapplied, and the finally block still runs.
                        if (mCanceled)
                        {
                            return;
                        }
                        String displayName = cursorRawContactsId.getString(cursorRawContactsId.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
                        // The dialog message is changed on the handler thread. Only the name
                        // travels in the message.
                        mLocalHandler.obtainMessage(MSG_UPDATE_PROGRESS_MESSAGE, displayName).sendToTarget();

                        String rawContactId = cursorRawContactsId.getString(mIdColumn);
                        cursorRawContactsId.getLong(mIdColumn);

                        // Get rawcontact and data

                        String selection1 = "_id=?";

                        String[] selectionArgs = new String[] { rawContactId };

                        // Reads the raw contact together with its data rows. The entity iterator
                        // groups these rows into an Entity whose sub values are the data rows.
                        final EntityIterator iterator = RawContacts.newEntityIterator(mContentResolver.query(RawContactsEntity.CONTENT_URI, null, selection1, selectionArgs, null));

                        if (null == iterator)
                        {
                            Log.e(TAG, "EntityIterator is null");
                            return;
                        }

                        if (!iterator.hasNext())
                        {

                            Log.w(TAG, "Data does not exist. rawContactId: " + rawContactId);
                            iterator.close();
                            // A contact with no entity data is skipped, and the copy goes on with
                            // the next contact.
                            cursorRawContactsId.moveToNext();
                            mProgressDialog.incrementProgressBy(1);
                            continue;
                        }

                        // Insert into target account
                        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI);
                        // The new raw contact is given only the destination account name and type.
                        builder.withValue(RawContacts.ACCOUNT_NAME, mToAccountList.get(mToAccountIndex).name);
                        builder.withValue(RawContacts.ACCOUNT_TYPE, mToAccountList.get(mToAccountIndex).type);

                        // Example: for the first contact of a batch this goes from -1 to 0, which
                        // is the position the insert below takes in operationList.
                        insertedRawContactOperationIdx++;
                        insertedRawContactOperationIdxs.add(insertedRawContactOperationIdx);

                        operationList.add(builder.build());

                        int data_insert_operation_count = 0;

                        while (iterator.hasNext())
                        {
                            Entity entity = iterator.next();
                            // Each sub value is one data row of the source contact.
                            for (Entity.NamedContentValues namedContentValues : entity.getSubValues())
                            {

                                final ContentValues contentValues = namedContentValues.values;
                                final String mimeType = contentValues.getAsString(Data.MIMETYPE);

                                if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimeType))
                                {
                                    // group memberships are not copied
                                    continue;
                                }

                                builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
                                // At apply time the raw contact id is replaced with the id
                                // returned by the operation at this index in the same batch. That
                                // is why a contact's inserts must never be split across batches.
                                builder.withValueBackReference(Data.RAW_CONTACT_ID, insertedRawContactOperationIdx);
                                builder.withValue(Data.MIMETYPE, mimeType);

                                // Records that a full-size image was loaded from the photo file.
                                // Because ContentValues iteration order is not fixed, two cases
                                // occur. If the file id comes first, the stored thumbnail is
                                // skipped. If the thumbnail comes first, the image read later
                                // overwrites it in the builder. Either way the full image wins
                                // when it could be read.
                                boolean bigPhoto = false;
                                // Data.DATA14 mean contact
                                // picture's file id.
                                for (Iterator<Map.Entry<String, Object>> i2 = contentValues.valueSet().iterator(); i2.hasNext();)
                                {
                                    Map.Entry<String, Object> entry = i2.next();
                                    String entrykey = entry.getKey();
                                    // The sync columns, the old raw contact id and the old row id
                                    // are not copied. The raw contact id comes from the back
                                    // reference, and the provider assigns a new row id.
                                    if (Data.SYNC1.equals(entrykey))
                                    {
                                        continue;
                                    }
                                    else if (Data.SYNC2.equals(entrykey))
                                    {
                                        continue;
                                    }
                                    else if (Data.SYNC3.equals(entrykey))
                                    {
                                        continue;
                                    }
                                    else if (Data.SYNC4.equals(entrykey))
                                    {
                                        continue;
                                    }
                                    else if (Data.RAW_CONTACT_ID.equals(entrykey))
                                    {
                                        continue;
                                    }
                                    else if (Data._ID.equals(entrykey))
                                    {
                                        continue;
                                    }
                                    else if (entry.getValue() != null)
                                    {

                                        // Only non-null values reach here. Photo rows get their
                                        // own handling, and all other rows are copied column by
                                        // column.
                                        if (Photo.CONTENT_ITEM_TYPE.equals(mimeType))
                                        {
                                            if (Photo.PHOTO.equals(entrykey))
                                            {
                                                // The stored thumbnail is kept only while no full
                                                // image has been read.
                                                if (bigPhoto == false)
                                                    builder.withValue(entrykey, entry.getValue());
                                            }
                                            else if (Photo.PHOTO_FILE_ID.equals(entrykey))
                                            {
                                                // The file id column itself is never copied. It is
                                                // only used to read the image.
                                                String photo_file_id = (String) entry.getValue();
                                                long long_photo_file_id = 0;
                                                try
                                                {
                                                    // If parsing fails, the value stays 0, so no image
                                                    // is read and the thumbnail, if any, remains.
                                                    long_photo_file_id = Long.parseLong(photo_file_id);
                                                }
                                                catch (NumberFormatException e)
                                                {
                                                    Log.d(TAG, "NumberFormatException", e);
                                                }

                                                if (long_photo_file_id != 0)
                                                {
                                                    // The display-photo URI with the file id appended
                                                    // serves the full-size image.
                                                    Uri photo_uri = ContentUris.withAppendedId(DisplayPhoto.CONTENT_URI, long_photo_file_id);
                                                    BufferedInputStream bis = null;
                                                    try
                                                    {
                                                        bis = new BufferedInputStream(mContentResolver.openInputStream(photo_uri));
                                                        // The whole stream is read, and the photo is kept only
                                                        // when it holds at least one byte.
                                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                                        // The image is copied in 8192-byte chunks into
                                                        // memory, so the whole image is held in memory at
                                                        // once.
                                                        byte[] buffer = new byte[8192];
                                                        int bytesread;
                                                        while ((bytesread = bis.read(buffer)) != -1)
                                                        {
                                                            baos.write(buffer, 0, bytesread);
                                                        }
                                                        byte[] tmpdata = baos.toByteArray();
                                                        if (tmpdata.length > 0)
                                                        {
                                                            builder.withValue(Photo.PHOTO, tmpdata);
                                                            // Setting this blocks a thumbnail that appears later
                                                            // in the iteration from replacing the image.
                                                            bigPhoto = true;
                                                        }
                                                        else
                                                        {
                                                            Log.d(TAG, "Size of photo file <= 0");
                                                        }
                                                    }
                                                    catch (FileNotFoundException fe)
                                                    {
                                                        // A missing or unreadable file leaves only the
                                                        // thumbnail, if it was copied. The copy of this
                                                        // contact continues.
                                                        Log.d(TAG, "FileNotFoundException occurred...", fe);
                                                    }
                                                    catch (IOException ioe)
                                                    {
                                                        Log.d(TAG, "IOException occurred...", ioe);
                                                    }
                                                    finally
                                                    {
                                                        if (bis != null)
                                                        {
                                                            try
                                                            {
                                                                bis.close();
                                                            }
                                                            catch (IOException ex)
                                                            {
                                                                Log.d(TAG, "IOException occurred while closing BufferedInputStream...", ex);
                                                            }
                                                        }

                                                    }
                                                }
                                            }
                                            else
                                            {
                                                // Other photo columns are copied unchanged.
                                                builder.withValue(entrykey, entry.getValue());
                                            }
                                        }
                                        else
                                        {
                                            builder.withValue(entry.getKey(), entry.getValue());
                                        }
                                    }
                                }

                                // Each copied data row yields one insert, even if only its
                                // mimetype survived the filtering.
                                operationList.add(builder.build());
                                data_insert_operation_count++;
                            }
                        }

                        iterator.close();

                        try
                        {
                            // Moves the index onto the last queued operation of this contact, so
                            // the next increment lands on the next contact's insert. Example: a
                            // contact with three data rows gets its insert at 0 and data at 1 to
                            // 3, so the index goes from -1 to 0 and then to 3, and the next
                            // contact's insert is at 4.
                            insertedRawContactOperationIdx += data_insert_operation_count;
                            if (operationList.size() > maxOperationSize)
                            {
                                // Applies all queued inserts in one call. The result array is in
                                // the same order as operationList.
                                ContentProviderResult [] results = mContentResolver.applyBatch(ContactsContract.AUTHORITY, operationList);

                                // The list is cleared only after a successful apply. If apply
                                // throws, run returns first.
                                operationList.clear();

                                // the new raw contact ids are only checked to be numeric
                                for(int idx : insertedRawContactOperationIdxs)
                                {
                                    if (results != null && results.length > idx && results[idx] != null)
                                    {
                                        try
                                        {
                                            Long.parseLong(results[idx].uri.getLastPathSegment());
                                        }
                                        catch (NumberFormatException e)
                                        {
                                            Log.d(TAG, "NumberFormatException occurred.", e);
                                        }
                                    }
                                }

                                // Reset because the next batch starts again at index 0.
                                insertedRawContactOperationIdx = -1;
                                insertedRawContactOperationIdxs.clear();
                            }
                        }
                        catch (RemoteException e)
                        {
                            Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
                            // A failed apply stops the whole copy. The finally block then reports
                            // the error text. Batches applied earlier stay in the destination.
                            copyFailed = true;
                            return;
                        }
                        catch (OperationApplicationException e)
                        {
                            Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
                            copyFailed = true;
                            return;
                        }

                        // Moved forward only after the contact is fully queued, whether or not its
                        // batch was flushed.
                        cursorRawContactsId.moveToNext();
                        mProgressDialog.incrementProgressBy(1);
                    }

                    try
                    {
                        // Applies whatever was queued after the last flush, which also covers
                        // copies that never reached the batch limit.
                        if (operationList.size() > 0)
                        {
                            ContentProviderResult [] results = mContentResolver.applyBatch(ContactsContract.AUTHORITY, operationList);

                            for(int idx : insertedRawContactOperationIdxs)
                            {
                                if (results != null && results.length > idx && results[idx] != null)
                                {
                                    try
                                    {
                                        Long.parseLong(results[idx].uri.getLastPathSegment());
                                    }
                                    catch (NumberFormatException e)
                                    {
                                        Log.d(TAG, "NumberFormatException occurred.", e);
                                    }
                                }
                            }
                        }
                    }
                    catch (RemoteException e)
                    {
                        Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
                        copyFailed = true;
                        return;
                    }
                    catch (OperationApplicationException e)
                    {
                        Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
                        copyFailed = true;
                        return;
                    }
                }
                catch (IllegalArgumentException e)
                {
                    // Logged, and the copy stops here. The finally block still dismisses the
                    // dialog and posts a result.
                    Log.d(TAG, "IllegalArgumentException occurred.", e);
                }
                finally
                {
                    // Runs on every exit from the try. It closes the cursor, releases the wake
                    // lock, sends the end broadcast, and then, if the activity is not finishing,
                    // dismisses the progress dialog and posts the result.
                    if (cursorRawContactsId != null && !cursorRawContactsId.isClosed())
                    {
                        cursorRawContactsId.close();
                    }

                    if (mWakeLock != null && mWakeLock.isHeld())
                    {
                        mWakeLock.release();
                    }

                    final long timeused = System.currentTimeMillis() - timestart;
                    Log.d(TAG, "Time used: " + timeused + "mini seconds");

                    sendBroadcast(new Intent("com.htc.contacts.intent.action.sync_end"));

                    if (shouldCallFinish)
                    {
                        // After onDestroy has cancelled the thread, the activity is finishing, so
                        // no result dialog is posted.
                        if (!isFinishing())
                        {
                            if (mProgressDialog != null)
                            {
                                mProgressDialog.dismiss();
                            }

                            // The error text is chosen only when an apply call failed. Otherwise
                            // the done text is used.
                            mLocalHandler.obtainMessage(MSG_COPYING_DONE, copyFailed ? R.string.contactSavedErrorToast
                                    : R.string.title_copyingContactsDone, 0).sendToTarget();
                        }
                    }
                }
            }
            else
            {
                Log.d(TAG, "mFromAccountIndex is " + mFromAccountIndex);
            }
        }

        @Override
        public void finalize() throws Throwable
        {
            super.finalize();
            // Fallback release in case the lock is still held when the thread object is collected.
            if (mWakeLock != null && mWakeLock.isHeld())
            {
                mWakeLock.release();
            }
        }

        public void cancel()
        {
            // Only sets the flag. run() notices it at the start of the next contact.
            mCanceled = true;
        }

        /**
         * Cancelling the progress dialog stops the copy at the next contact and closes the
         * activity.
         */
        public void onCancel(DialogInterface dialog)
        {
            cancel();

            if (!isFinishing())
            {
                finish();
            }
        }

        public void onDismiss(DialogInterface dialog)
        {
            if (!isFinishing())
            {
            }
        }
    }

    /**
     * The ArrayAdapter holds no items of its own. getCount and getView read the source or
     * destination list directly, so changes to those lists show up once the dialog is built.
     */
    private class AccountListAdapter extends ArrayAdapter<String>
    {
        boolean mIsPickFromAccount = false;

        public AccountListAdapter(Context context, boolean isPickFromAccount)
        {
            super(context, android.R.layout.simple_list_item_2);
            mIsPickFromAccount = isPickFromAccount;
        }

        @Override
        public int getCount()
        {
            // The destination count is one less than the source count once the source entry has
            // been removed.
            return (mIsPickFromAccount) ? mFromAccountList.size() : mToAccountList.size();
        }

        @Override
        public boolean isEnabled(int position)
        {
            // Every row is reported as enabled to the list. Zero-count source rows are handled on
            // their views below.
            return (true);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {

            String accountType, accountName, displayMessage;
            int accountCount;

            if (mIsPickFromAccount)
            {
                accountType = mFromAccountList.get(position).type;
                String dataSet = mFromAccountList.get(position).dataSet;
                accountCount = mFromAccountList.get(position).mCount;
                // Example: label "Work" with 12 contacts gives the primary text "Work (12)", and
                // the account name goes on the second line.
                displayMessage = getAccountTypeString(accountType, dataSet) + " (" + accountCount + ")";
                accountName = mFromAccountList.get(position).name;
            }
            else
            {
                accountType = mToAccountList.get(position).type;
                String dataSet = mToAccountList.get(position).dataSet;
                accountCount = mToAccountList.get(position).mCount;
                displayMessage = getAccountTypeString(accountType, dataSet) + " (" + accountCount + ")";
                accountName = mToAccountList.get(position).name;
            }

            // A new row stores its text item as its tag, so a recycled row can be updated without
            // searching its children.
            if (convertView == null)
            {

                HtcListItem2LineText textItem2Line = new HtcListItem2LineText(CopyContactsActivity.this);
                HtcListItem item = new HtcListItem(CopyContactsActivity.this, null);
                textItem2Line.setPrimaryText(displayMessage);
                textItem2Line.setSecondaryText(accountName);
                item.addView(textItem2Line);
                item.setTag(textItem2Line);
                convertView = item;
            }
            else
            {
                HtcListItem2LineText textItem2Line = (HtcListItem2LineText) convertView.getTag();
                textItem2Line.setPrimaryText(displayMessage);
                textItem2Line.setSecondaryText(accountName);
            }

            // The PC sync account shows no account name, matching how getCopyingMessage formats
            // it.
            if ("com.htc.android.pcsc".equals(accountType))
            {
                ((HtcListItem2LineText) (convertView.getTag())).setSecondaryTextVisibility(View.GONE);
            }

            // a source account without contacts cannot be picked; its
            // clickable view takes the click away from the list

            final boolean enabled = (mIsPickFromAccount && accountCount <= 0) ? false : true;
            // Destination rows are always enabled, even with zero contacts, so any remaining
            // account can receive the copy.
            convertView.setEnabled(enabled);
            convertView.setFocusable(!enabled);
            convertView.setClickable(!enabled);

            return convertView;
        }

    }

    /**
     * Handles taps in either picker. which is the tapped position in the adapter, and that
     * position indexes the list for the same side.
     */
    private class PickAccountListener implements DialogInterface.OnClickListener
    {
        boolean mIsPickFromAccount = false;

        PickAccountListener(boolean isPickFromAccount)
        {
            mIsPickFromAccount = isPickFromAccount;
        }

        public void onClick(DialogInterface dialog, int which)
        {

            if (mIsPickFromAccount)
            {
                // The position in mFromAccountList. The destination step removes this same
                // position from mToAccountList.
                mFromAccountIndex = which;
                mLocalHandler.obtainMessage(MSG_PICK_TO_ACCOUNT).sendToTarget();
            }
            else
            {
                // Counted in the already shortened destination list, which matches how
                // MSG_START_COPYING and run() read it.
                mToAccountIndex = which;
                mLocalHandler.obtainMessage(MSG_START_COPYING).sendToTarget();
            }

            // The picker is closed after the next step is posted, and the next dialog is built
            // fresh when its message arrives.
            dialog.dismiss();
        }
    }

    /**
     * Ends the activity on a click, a cancel or a dismiss. It holds the activity only through a
     * weak reference and does nothing once that reference is cleared or the activity is already
     * finishing.
     */
    private static class CancelListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener
    {
        final WeakReference<Activity> activityRef;

        public CancelListener(Activity activity)
        {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        public void onClick(DialogInterface dialog, int which)
        {
            Activity activity = activityRef.get();
            if (null != activity && !activity.isFinishing())
            {
                activity.finish();
            }
        }

        public void onCancel(DialogInterface dialog)
        {
            Activity activity = activityRef.get();
            if (null != activity && !activity.isFinishing())
            {
                activity.finish();
            }
        }

        public void onDismiss(DialogInterface dialog)
        {
            Activity activity = activityRef.get();
            if (null != activity && !activity.isFinishing())
            {
                activity.finish();
            }
        }
    }

    /**
     * Returns true for the search key, which marks that key as handled by the dialog. Every other
     * key returns false and gets its normal handling.
     */
    private class SearchKeyListener implements DialogInterface.OnKeyListener
    {

        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
            boolean rtn = false;
            if (keyCode == KeyEvent.KEYCODE_SEARCH)
            {
                Log.d(TAG, "SearchKey is pressed...");
                rtn = true;
            }
            return rtn;
        }

    }

    /**
     * This dialog-only screen supplies no action bar extension.
     */
    @Override
    protected ActionBarExt getActionBarExt()
    {
        return null;
    }

    /**
     * Builds one update operation on the manual-link URI with method_id appended. It sets the
     * exception type and the pair of raw contact ids. A failed apply is logged, and the method
     * returns before the success log line.
     */
    private void setAggregationException(long pid, long cid, int exceptionType, long method_id, ContentResolver resolver)
    {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        Uri updateUri = ContentUris.withAppendedId(LinkUtils.MANUAL_LINK_CONTENT_URI, method_id);

        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(updateUri);
        builder.withValue(AggregationExceptions.TYPE, exceptionType);
        builder.withValue(AggregationExceptions.RAW_CONTACT_ID1, pid);
        builder.withValue(AggregationExceptions.RAW_CONTACT_ID2, cid);
        operationList.add(builder.build());

        try
        {
            resolver.applyBatch(ContactsContract.AUTHORITY, operationList);
        }
        catch (RemoteException e)
        {
            Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
            return;
        }
        catch (OperationApplicationException e)
        {
            Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
            return;
        }

        Log.d(TAG, "--------link suggestion raw pair: " + pid + ":" + cid);

    }
}
