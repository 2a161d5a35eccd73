/*
 * Runs call log writes and a blocked-call query on the AsyncQueryHandler worker thread, and offers
 * helpers to unblock a contact or a number. markNewVoicemailsAsOld clears the NEW flag on unread
 * voicemails in one update. markNewMissBlockCallAsOld first queries the block call log for new
 * entries, and onQueryComplete turns the returned IDs into a second update on the main call log.
 * removeFromBlackList chooses between unblocking by contact URI or by bare number.
 */
package com.htc.contacts.calllog;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.htc.contacts.util.BlacklistUtil;
import com.htc.lib0.HDKLib0Util;
import com.htc.lib1.phonecontacts.HEPOnly.BlacklistUtils;

import java.util.ArrayList;
import java.util.Locale;

import javax.annotation.concurrent.GuardedBy;

class CallLogQueryHandler extends AsyncQueryHandler {
    private static final String TAG = "CallLogQueryHandler";
    /**
     * Tokens tell operations apart in the completion callbacks; 66 is used both for the block-log
     * query and for the update that follows it.
     */
    private static final int UPDATE_MARK_VOICEMAILS_AS_OLD_TOKEN = 56;
    private static final int UPDATE_MARK_MISS_BLOCK_CALL_AS_OLD_TOKEN = 66;
    private static final int REMOVE_BLOCK_CALL_FROM_BLOCK_LIST = 76;
    private static final int ACCOUNT_TYPE_COLUMN_INDEX = 1;
    /**
     * Position in PROJECTION, so it must stay in step with the column order there.
     */
    private static final int ID_COLUMN_INDEX = 0;

    @GuardedBy("this")
    private int mCallsRequestId;

    private static final String[] PROJECTION = new String[]{
        CallLog.Calls._ID,
        "account_type",
    };

    private static final String selection = String.format(Locale.ENGLISH, "%s = 1", CallLog.Calls.NEW);

    /**
     * Wraps the standard worker so that disk I/O, disk-full and corruption errors are logged
     * instead of escaping on the worker thread. Because the exception leaves super.handleMessage
     * early, no completion callback arrives for that operation.
     */
    protected class CatchingWorkerHandler extends AsyncQueryHandler.WorkerHandler {

        public CatchingWorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Perform the operation depending on the msg.command
                super.handleMessage(msg);

            } catch (SQLiteDiskIOException e) {
                Log.w(TAG, "Exception on background worker thread", e);

            } catch (SQLiteFullException e) {
                Log.w(TAG, "Exception on background worker thread", e);

            } catch (SQLiteDatabaseCorruptException e) {
                Log.w(TAG, "Exception on background worker thread", e);
            }
        }
    }

    /**
     * AsyncQueryHandler calls this when it builds its worker, so every operation started by this
     * class runs through CatchingWorkerHandler.
     */
    @Override
    protected Handler createHandler(Looper looper) {
        return new CatchingWorkerHandler(looper);
    }

    public CallLogQueryHandler(ContentResolver contentResolver) {
        super(contentResolver);
    }

    /**
     * The where clause becomes "new = 1 AND type = ?" with the voicemail type as the only
     * argument. Only unread voicemails get NEW = 0, and other unread calls keep their flag; the
     * voicemail-inclusive URI is used to reach voicemail rows.
     */
    public void markNewVoicemailsAsOld() {
        final StringBuilder where = new StringBuilder();
        where.append(CallLog.Calls.NEW);
        where.append(" = 1 AND ");
        where.append(CallLog.Calls.TYPE);
        where.append(" = ?");

        ContentValues values = new ContentValues(1);
        values.put(CallLog.Calls.NEW, "0");

        startUpdate(UPDATE_MARK_VOICEMAILS_AS_OLD_TOKEN, null, CallLog.Calls.CONTENT_URI_WITH_VOICEMAIL,
                values, where.toString(), new String[]{Integer.toString(CallLog.Calls.VOICEMAIL_TYPE)});
    }

    /**
     * A null account type yields false; only these two exact, case-sensitive strings count.
     */
    public static boolean checkIsManageNumberType(String accountType) {
        if (accountType == null) {
            return false;
        }
        return accountType.equals("block_number") || accountType.equals("vip_number");
    }

    /**
     * The id defaults to -1 when the extra is missing, and getContactUri maps that to null.
     * Manage-number account types skip the contact lookup as well, so both cases end up unblocked
     * by number rather than by contact.
     */
    public void removeFromBlackList(Context context, Intent resultIntent) {
        final long id = resultIntent.getLongExtra("BLOCK_CALL_ID", -1);
        resultIntent.getStringExtra("BLOCK_CALL_NAME");
        final String number = resultIntent.getStringExtra("BLOCK_CALL_NUMBER");
        final String account_type = resultIntent.getStringExtra("BLOCK_CALL_ACCOUNT_TYPE");
        final String lookup_key = resultIntent.getStringExtra("BLOCK_CALL_LOOKUP");

        Uri contactUri = null;
        boolean isSIM = TextUtils.equals("com.htc.contacts.sim", account_type);
        if (checkIsManageNumberType(account_type)) {
            contactUri = null;
        } else {
            contactUri = getContactUri(id, lookup_key);
        }
        comfirmRemoveBlacklist(context, contactUri, isSIM, number);

    }

    /**
     * Returns the contact-uri for the contact associated with this person.
     *
     * @param id a person's contact id, if >= 0 else returns null;
     * @param lookupKey a people's lookup key, may be null
     * @return an URI pointing to the contact, or null if no contact is
     *         associated.
     */
    public Uri getContactUri(long id, String lookupKey) {
        final Uri result;
        if (id < 0) {
            result = null;
        } else {
            // A lookup URI is preferred when a key exists; for example, id 42 with no key gives
            // the plain contacts URI ending in /42.
            if (!TextUtils.isEmpty(lookupKey)) {
                result = ContactsContract.Contacts.getLookupUri(id, lookupKey);
            } else {
                result = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            }
        }
        return result;
    }

    /**
     * A non-null URI is treated as a contact entry and modified with the block flag set to false;
     * otherwise the raw number is removed. Library errors are printed and swallowed, so the caller
     * gets no signal of failure.
     */
    private static void comfirmRemoveBlacklist(Context context, Uri data, boolean isSIM, String number) {
        boolean isExist = (data != null) ? true : false;

        try {
            if (isExist) {
                BlacklistUtils.modifyBlockContact(context, data, false, isSIM, true);
            } else {
                BlacklistUtils.removeBlackNumber(context, number, true);
            }
        } catch (HDKLib0Util.HDKException e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Only starts the query; the NEW flag is actually cleared in onQueryComplete once the IDs come
     * back.
     */
    public void markNewMissBlockCallAsOld() {
        startQuery(UPDATE_MARK_MISS_BLOCK_CALL_AS_OLD_TOKEN, null, BlacklistUtil.BALCKLIST.BLOCK_CALL_LOG_CONTENT_URI, PROJECTION, selection, null, CallLog.Calls.DEFAULT_SORT_ORDER);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        switch(token)
        {
            case UPDATE_MARK_MISS_BLOCK_CALL_AS_OLD_TOKEN:
            {
                // A null cursor from a failed query skips the update entirely.
                if(cursor != null){
                    ArrayList<Long> mIDArray = new ArrayList<Long>();

                    if(cursor.moveToFirst()){
                        do{
                            mIDArray.add(cursor.getLong(ID_COLUMN_INDEX));
                        }while(cursor.moveToNext());
                    }
                    // The cursor is closed as soon as the IDs are copied out, before the update is
                    // started.
                    cursor.close();

                    // With IDs 3, 7 and 9 the clause becomes "(_id IN (3,7,9 )) AND new = 1 " and
                    // is applied to the main call log. Only rows still new there and present in
                    // the block log are cleared, and an empty result issues no update.
                    if(mIDArray.size() > 0){
                        String mWhereID = new StringBuilder().append(CallLog.Calls._ID).append(" IN (").
                                append(TextUtils.join(",", mIDArray)).
                                append(" )").toString();

                        StringBuilder where = new StringBuilder();
                        where.append("(");
                        where.append(mWhereID);
                        where.append(")");
                        where.append(" AND ");
                        where.append(CallLog.Calls.NEW);
                        where.append(" = 1 ");

                        ContentValues values = new ContentValues(1);
                        values.put(CallLog.Calls.NEW, "0");
                        startUpdate(UPDATE_MARK_MISS_BLOCK_CALL_AS_OLD_TOKEN, null, CallLog.Calls.CONTENT_URI,
                                values, where.toString(), null);
                    }
                }

                break;
            }
            // Any other token goes to the base implementation.
            default:
                super.onQueryComplete(token, cookie, cursor);
        }
    }

}
