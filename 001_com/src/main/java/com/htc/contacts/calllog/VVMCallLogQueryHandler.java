/*
 * Runs call-log and voicemail queries and updates off the main thread through AsyncQueryHandler,
 * and hands each finished cursor to a weakly held Listener chosen by the request token. Public
 * fetch and mark methods check permissions, build a selection and start a tokened operation.
 * onQueryComplete routes each result back by that token. Marking new blocked calls as old takes
 * two round trips: it queries the block call log for new row ids, then updates those ids in the
 * main call log. The blacklist methods run synchronously, reading Intent extras to decide whether
 * to unblock a contact or a bare number.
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
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.VoicemailContract;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.collect.Lists;
import com.htc.contacts.htc_permissions.PermissionsUtils;
import com.htc.contacts.util.BlacklistUtil;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.voicemail.VoicemailStatusHelperImpl;
import com.htc.lib0.HDKLib0Util;
import com.htc.lib1.phonecontacts.HEPOnly.BlacklistUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.concurrent.GuardedBy;

/**
 * Tokens are matched in onQueryComplete, so each operation kind needs its own value;
 * QUERY_CALLLOG_TOKEN is also the one cancelFetch cancels.
 */
public class VVMCallLogQueryHandler extends AsyncQueryHandler {
  private static final String TAG = "CallLogQueryHandler";

  private static final int QUERY_CALLLOG_TOKEN = 54;
  private static final int UPDATE_MARK_MISSED_CALL_AS_READ_TOKEN = 55;
  private static final int UPDATE_MARK_VOICEMAILS_AS_OLD_TOKEN = 56;
  private static final int QUERY_VOICEMAIL_STATUS_TOKEN = 57;
  private static final int QUERY_VOICEMAIL_UNREAD_COUNT_TOKEN = 58;
  private static final int QUERY_MISSED_CALLS_UNREAD_COUNT_TOKEN = 59;
  private static final int QUERY_VOICEMAIL_ARCHIVE = 60;
  private static final int UPDATE_MARK_MISS_BLOCK_CALL_AS_OLD_TOKEN = 66;
  private static final int REMOVE_BLOCK_CALL_FROM_BLOCK_LIST = 76;
  /**
   * Only the _id column of this projection is read, when marking blocked calls as old.
   */
  private static final String[] PROJECTION = { CallLog.Calls._ID,
    "account_type" };
  private static final int ID_COLUMN_INDEX = 0;
  private static final int ACCOUNT_TYPE_COLUMN_INDEX = 1;

  /**
   * Selects rows still flagged new, used against the block call log.
   */
  private static final String selection = String.format(Locale.ENGLISH, "%s = 1", CallLog.Calls.NEW);
  private static final int NUM_LOGS_TO_DISPLAY = 1000;
  public static final int CALL_TYPE_ALL = -1;

  /**
   * Held weakly so a pending query does not keep the listener alive; once it is collected, results
   * are handed to nobody.
   */
  private final WeakReference<Listener> mListener;
  private final Context mContext;

  private final int mLogLimit;

  /**
   * onCallsFetched returns true when the listener keeps the cursor; on false the handler closes
   * it.
   */
  public interface Listener {
    public boolean onCallsFetched(Cursor cursor);

    public void onVoicemailStatusFetched(Cursor statusCursor);

    public void onVoicemailUnreadCountFetched(Cursor cursor);

    public void onMissedCallsUnreadCountFetched(Cursor cursor);
  }

  /**
   * Worker handler that logs disk-I/O, disk-full and corrupt-database errors instead of letting
   * them end the worker thread; an operation that fails this way never posts its completion, so
   * its callback is not called.
   */
  protected class CatchingWorkerHandler extends WorkerHandler {
    public CatchingWorkerHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      try {
        // Perform the operation depending on the message type.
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

  @GuardedBy("this")
  private int mCallsRequestId;

  /**
   * Simple handler that wraps background calls to catch
   * {@link SQLiteException}, such as when the disk is full.
   */
  @Override
  protected Handler createHandler(Looper looper) {
    // AsyncQueryHandler calls this to build the handler for its worker thread, which puts the
    // catching wrapper under every operation.
    return new CatchingWorkerHandler(looper);
  }

  /**
   * Leaves the context and listener null, so it only suits markNewVoicemailsAsOld,
   * markNewMissBlockCallAsOld and removeFromBlackList, which use neither.
   */
  public VVMCallLogQueryHandler(ContentResolver contentResolver) {
    super(contentResolver);
    mContext = null;
    mLogLimit = -1;
    mListener = null;
  }

  public VVMCallLogQueryHandler(Context context, ContentResolver contentResolver, Listener listener) {
    this(context, contentResolver, listener, -1 /* limit */);
  }

  public VVMCallLogQueryHandler(Context context, ContentResolver contentResolver, Listener listener, int limit) {
    super(contentResolver);
    // The application context is kept so that a long-lived handler does not hold on to an
    // Activity.
    mContext = context.getApplicationContext();
    mListener = new WeakReference<Listener>(listener);
    // A limit of -1 means the default of 1000 rows in fetchCalls.
    mLogLimit = limit;
  }

  /**
   * Method to mark all "new" voicemails as "not new" (or old). This does not change the status of the entry in any other way.
   */
  public void markNewVoicemailsAsOld() {
    final StringBuilder where = new StringBuilder();
    where.append(Calls.NEW);
    where.append(" = 1 AND ");
    where.append(Calls.TYPE);
    where.append(" = ?");

    final ContentValues values = new ContentValues(1);
    values.put(Calls.NEW, "0");

    // The selection is "new = 1 AND type = ?" with the voicemail type as its argument; the
    // voicemail-inclusive URI is used because only it exposes voicemail rows.
    startUpdate(UPDATE_MARK_VOICEMAILS_AS_OLD_TOKEN, null,
      Calls.CONTENT_URI_WITH_VOICEMAIL, values, where.toString(),
      new String[] { Integer.toString(Calls.VOICEMAIL_TYPE) });

  }

  public static boolean checkIsManageNumberType(String mAccType) {

    // A null type counts as not a managed number.
    return mAccType != null && (mAccType.equals("block_number") || mAccType.equals("vip_number"));
  }

  public void removeFromBlackList(final Context context, final Intent mIntent) {

    // An id of -1 when the extra is missing makes getContactUri return null, so the entry is then
    // removed by number.
    final long _id = mIntent.getLongExtra("BLOCK_CALL_ID", -1);
    mIntent.getStringExtra("BLOCK_CALL_NAME");
    final String sNumber = mIntent.getStringExtra("BLOCK_CALL_NUMBER");
    final String accountType = mIntent.getStringExtra("BLOCK_CALL_ACCOUNT_TYPE");
    final String lookup = mIntent.getStringExtra("BLOCK_CALL_LOOKUP");
    final Uri uri;
    final boolean isSIM;
    isSIM = TextUtils.equals("com.htc.contacts.sim", accountType);

    // Managed-number entries have no contact behind them, so no URI is built and the number alone
    // is unblocked.
    if (checkIsManageNumberType(accountType)) {
      uri = null;
    } else {
      uri = getContactUri(_id, lookup);
    }

    comfirmRemoveBlacklist(context, uri, isSIM, sNumber);

  }

  public Uri getContactUri(long _id, String lookup) {
    // Any negative id yields null, which callers take to mean "no contact".
    if (_id < 0)
      return null;
    Uri _resultUri = null;

    // A lookup key gives a lookup URI that still resolves if the id changes; without one the plain
    // id URI is used.
    if (!TextUtils.isEmpty(lookup)) {
      _resultUri = ContactsContract.Contacts.getLookupUri(_id, lookup);
    } else {
      _resultUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, _id);
    }
    return _resultUri;
  }

  private static void comfirmRemoveBlacklist(final Context _context, final Uri contactUri, final boolean isSim, final String _phoneNumber) {
    boolean isExistContact = false;

    if (contactUri != null) {
      isExistContact = true;
    }

    try {

      // A contact URI means the contact's block flag is changed; otherwise the raw number is taken
      // off the list. Library failures are printed and swallowed, so the caller gets no signal.
      if (isExistContact) {
        BlacklistUtils.modifyBlockContact(_context, contactUri, false, isSim, true);
      } else {
        BlacklistUtils.removeBlackNumber(_context, _phoneNumber, true);
      }
    } catch (HDKLib0Util.HDKException e) {
      e.printStackTrace();
    }

  }

  public void markNewMissBlockCallAsOld() {
    // First step only: this queries the block call log, and the update happens in onQueryComplete
    // under the same token.
    startQuery(
      UPDATE_MARK_MISS_BLOCK_CALL_AS_OLD_TOKEN,
      null,
      BlacklistUtil.BALCKLIST.BLOCK_CALL_LOG_CONTENT_URI,
      PROJECTION,
      selection,
      null,
      Calls.DEFAULT_SORT_ORDER);
  }

  @Override
  protected void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {

    // A failed query leaves nothing to route and no listener is told.
    if (cursor == null) {
      return;
    }

    if (token == UPDATE_MARK_MISS_BLOCK_CALL_AS_OLD_TOKEN) {

      // Ids are copied out before the cursor is closed because the update below runs after this
      // callback returns.
      ArrayList<Long> mIDArray = new ArrayList<Long>();
      if (cursor.moveToFirst()) {
        do {
          mIDArray.add(cursor.getLong(ID_COLUMN_INDEX));
        } while (cursor.moveToNext());
      }
      cursor.close();
      // With no new blocked rows, no update is started.
      if (mIDArray.size() > 0) {

        // For block-log ids 5 and 9 the clause becomes "(_id IN (5,9 )) AND new = 1 ", applied to
        // the main call log.
        final StringBuilder whereClause_for_block_list = new StringBuilder();
        whereClause_for_block_list.append(CallLog.Calls._ID)
          .append(" IN (").append(TextUtils.join(",", mIDArray)).append(" )");

        final StringBuilder where = new StringBuilder();
        where.append("(").append(whereClause_for_block_list).append(")");

        // only entries still flagged as new
        where.append(" AND ");
        where.append(Calls.NEW);
        where.append(" = 1 ");

        final ContentValues values = new ContentValues(1);
        values.put(Calls.NEW, "0");

        startUpdate(UPDATE_MARK_MISS_BLOCK_CALL_AS_OLD_TOKEN, null, Calls.CONTENT_URI, values, where.toString(), null);

      }

    } else if (token == QUERY_CALLLOG_TOKEN || token == QUERY_VOICEMAIL_ARCHIVE) {
      // The listener owns the cursor only when it accepts it; otherwise it is closed here so it
      // does not leak.
      if (!updateAdapterData(cursor)) {
        cursor.close();
      }
    } else if (token == QUERY_VOICEMAIL_STATUS_TOKEN) {
      updateVoicemailStatus(cursor);
    } else if (token == QUERY_VOICEMAIL_UNREAD_COUNT_TOKEN) {
      updateVoicemailUnreadCount(cursor);
    } else if (token == QUERY_MISSED_CALLS_UNREAD_COUNT_TOKEN) {
      updateMissedCallsUnreadCount(cursor);
    } else {
      // Unknown tokens fall through to the base class.
      super.onQueryComplete(token, cookie, cursor);
    }

  }

  private boolean updateAdapterData(Cursor cursor) {
    final Listener listener = mListener.get();
    // With the listener gone the result is treated as not accepted, so the caller closes the
    // cursor.
    return (listener != null) ? listener.onCallsFetched(cursor) : false;
  }

  /**
   * Returns the query for retrieving unread missed calls.
   */
  private String getUnreadMissedCallsQuery() {
    final StringBuilder where = new StringBuilder();

    where.append("(").append(Calls.IS_READ).append(" = 0 OR ")
      .append(Calls.IS_READ).append(" IS NULL)");
    where.append(" AND ");
    where.append(Calls.TYPE).append(" = ").append(Calls.MISSED_TYPE);
    return where.toString();
  }

  private void updateVoicemailStatus(Cursor statusCursor) {
    final Listener listener = mListener.get();
    if (listener != null) {
      listener.onVoicemailStatusFetched(statusCursor);
    }
  }

  private void updateVoicemailUnreadCount(Cursor statusCursor) {
    final Listener listener = mListener.get();
    if (listener != null) {
      listener.onVoicemailUnreadCountFetched(statusCursor);
    }
  }

  private void updateMissedCallsUnreadCount(Cursor statusCursor) {
    final Listener listener = mListener.get();
    if (listener != null) {
      listener.onMissedCallsUnreadCountFetched(statusCursor);
    }
  }

  public void fetchCalls(int callType, long newerThan) {
    // A pending call-log query is cancelled first so an older result cannot arrive after this one.
    cancelFetch();
    if (PermissionsUtils.hasPermissions(mContext, PermissionsUtils.REQUEST_DYNAMIC_PERMISSION_CALLLOG)) {
      fetchCalls(QUERY_CALLLOG_TOKEN, callType, false, newerThan);
    } else {
      // Without permission the listener still gets a callback, with a null cursor, so it can show
      // an empty list.
      updateAdapterData(null);
    }
  }

  public void fetchCalls(int callType) {
    fetchCalls(callType, 0);
  }

  public void fetchVoicemailStatus() {
    if (PermissionsUtils.hasReadWriteVoicemailPermissions(mContext)) {
      try {
        // Any exception from starting the query is printed and dropped; neither here nor on the
        // permission branch is the listener called.
        startQuery(QUERY_VOICEMAIL_STATUS_TOKEN, null,
          VoicemailContract.Status.CONTENT_URI,
          VoicemailStatusHelperImpl.PROJECTION, null, null, null);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      Log.w(TAG, "No ReadWriteVoicemailPermissions");
    }

  }

  public void fetchVoicemailUnreadCount() {
    if (PermissionsUtils.hasReadWriteVoicemailPermissions(mContext)) {
      try {
        startQuery(QUERY_VOICEMAIL_UNREAD_COUNT_TOKEN, null,
          VoicemailContract.Voicemails.CONTENT_URI,
          new String[] { VoicemailContract.Voicemails._ID },
          "is_read=0 AND deleted=0", null, null);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      Log.w(TAG, "No ReadWriteVoicemailPermissions");
    }

  }

  /**
   * Fetches call entries from the call log database.
   */
  private void fetchCalls(int token, int callType, final boolean newOnly, final long minTimeStamp) {

    final StringBuilder where = new StringBuilder();
    final List<String> selectionArgs = Lists.newArrayList();

    where.append("(").append(Calls.TYPE).append(" != ?)");
    selectionArgs.add(Integer.toString(Calls.INCOMING_TYPE));
    where.append(" AND (").append("deleted").append(" = 0)");
    if (newOnly) {
      where.append(" AND (").append(Calls.NEW).append(" = 1)");
    }
    // CALL_TYPE_ALL or lower matches every type except voicemail, which is written inline rather
    // than as an argument.
    if (callType > CALL_TYPE_ALL) {
      where.append(" AND (").append(Calls.TYPE).append(" = ?)");
      selectionArgs.add(Integer.toString(callType));
    } else {
      // All types requested: leave out voicemails
      where.append(" AND NOT ").append("(" + Calls.TYPE + " = " + Calls.VOICEMAIL_TYPE + ")");
    }

    // A timestamp of 0 or less adds no date bound; positive values keep only strictly newer calls.
    if (minTimeStamp > 0) {
      where.append(" AND (").append(Calls.DATE).append(" > ?)");
      selectionArgs.add(Long.toString(minTimeStamp));
    }

    int limit = (mLogLimit == -1) ? NUM_LOGS_TO_DISPLAY : mLogLimit;
    final String selection = where.length() > 0 ? where.toString() : null;
    // The row cap goes to the provider as a URI query parameter, not into the selection.
    Uri uri = ContactsUtils.getCallLogUri(mContext).buildUpon()
      .appendQueryParameter(CallLog.Calls.LIMIT_PARAM_KEY, Integer.toString(limit))
      .build();

    startQuery(token, null, uri, CallLogQuery._PROJECTION,
      selection, selectionArgs.toArray(new String[selectionArgs.size()]),
      Calls.DEFAULT_SORT_ORDER);
  }

  private void cancelFetch() {
    cancelOperation(QUERY_CALLLOG_TOKEN);
  }

  public void markMissedCallsAsRead() {

    // Without permission nothing is updated and no callback follows.
    if (PermissionsUtils.hasPermissions(mContext, PermissionsUtils.REQUEST_DYNAMIC_PERMISSION_CALLLOG)) {
      ContentValues values = new ContentValues(1);
      values.put(Calls.IS_READ, "1");
      startUpdate(UPDATE_MARK_MISSED_CALL_AS_READ_TOKEN, null, Calls.CONTENT_URI, values,
        getUnreadMissedCallsQuery(), null);
    }
  }

  /**
   * Queries the call log database for the unread missed calls.
   * <p>
   * After the query is complete, {@link Listener#onMissedCallsUnreadCountFetched} will be called. The cursor passed in
   * holds one row with the "_id" column per unread missed call.
   */
  public void fetchMissedCallsUnreadCount() {
    // Without permission no query starts, so onMissedCallsUnreadCountFetched is never called.
    if (PermissionsUtils.hasPermissions(mContext, PermissionsUtils.REQUEST_DYNAMIC_PERMISSION_CALLLOG)) {
      startQuery(QUERY_MISSED_CALLS_UNREAD_COUNT_TOKEN, null, CallLog.Calls.CONTENT_URI,
        new String[] { CallLog.Calls._ID }, getUnreadMissedCallsQuery(), null, null);
    }

  }

}
