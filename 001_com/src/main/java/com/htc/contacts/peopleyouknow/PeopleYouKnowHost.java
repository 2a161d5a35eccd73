/*
 * Finds suggested social-network friends for the device's contacts by sending their mobile numbers
 * and emails to plugin services and storing the answers through the contacts provider. Public
 * static entry points post SyncPeopleYouknowRunnable or AccountUpdateRunnable to one background
 * HandlerThread, so runs execute one at a time. A sync first reconciles the plugin table with
 * installed services and with logged-in, enabled accounts. Then, for each plugin, it reads contact
 * rows, queries the plugin in chunks on a timed helper thread and batches suggestion, detail and
 * datamark writes. It ends by updating the count, the notification and the next alarm; sync times
 * and flags live in shared preferences.
 */
package com.htc.contacts.peopleyouknow;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;
import android.util.Log;

import com.htc.contacts.notification.NotificationUtility;
import com.htc.contacts.util.AndroidUndocumentedAPIs;
import com.htc.contacts.util.ContactsUtils;
import com.htc.contacts.util.FeatureUtil;
import com.htc.peopleyouknow.ContactData;
import com.htc.peopleyouknow.FriendSuggestion;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PeopleYouKnowHost {

    private static final String TAG = "PeopleYouKnow";
    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    protected static final boolean SECURITY_DEBUG = false;

    /**
     * Single background handler shared by sync and account-update work. ensureWorkHandler creates
     * it lazily and never replaces it, so all posted runnables run in order on one thread.
     */
    static Handler mWorkHandler = null;
    /**
     * True from the start of a sync run until that run's finally block, and read through
     * isSearching. It is written on the handler thread and read from callers on other threads.
     */
    private static boolean sIsSearching = false;
    /**
     * Token attached to posted sync runnables, so syncPeopleYouknow can drop a queued sync that
     * has not started before it posts a new one. Account-update runnables are posted without it
     * and are never removed this way.
     */
    private static final Object SYNC_TOKEN = new Object();

    // max number of pending operations before a batch is applied
    private static final int MAX_BATCH_SIZE = 300;

    // max wait time for getFriendSuggestion()
    private static final int GETSUGGESTION_TIMEOUT = (1000 * 60) * 3; // 3min

    /**
     * Pairs a contacts Data row id with the data_version read during the scan. These pairs are
     * what datamark rows store, so a later partial search can skip rows that have not changed.
     */
    static class DataVersion {
        public DataVersion(long _dataid , long _dataversion)
        {
            data_id = _dataid;
            data_version = _dataversion;
        }
        public long data_id = 0;
        public long data_version = 0;

    };

    /**
     * Version records for one raw contact, split by kind: one entry for each mobile number and
     * each email that was added to the matching ContactData.
     */
    static class DataVersionSet {
        public List<DataVersion> mobilesDataVersion = new ArrayList<DataVersion>();
        public List<DataVersion> emailsDataVersion = new ArrayList<DataVersion>();
    };

    /**
     * Two index-aligned lists built by getContactData: entry i of dataVersionList holds the
     * versions for the numbers and emails of entry i of contactData. This alignment lets the sync
     * slice both lists with the same subList bounds.
     */
    static class ContactDataAndDataVersion
    {
        public ContactDataAndDataVersion(ArrayList<ContactData> contact ,
                ArrayList<DataVersionSet> dataversionlist  )
        {
            contactData = contact;
            dataVersionList = dataversionlist;
        }
        ArrayList<ContactData> contactData;
        ArrayList<DataVersionSet> dataVersionList;
    }
    /**
     * thread runnable for sync people you know
     *
     */
    public static class SyncPeopleYouknowRunnable implements Runnable {

        /**
         * Only creates the partial wake lock; run acquires it and releases it in its finally
         * block. isWifiAndChargerOnly makes every plugin and every chunk depend on Wi-Fi plus
         * charging through shouldSync.
         */
        public SyncPeopleYouknowRunnable(Context context, boolean isWifiAndChargerOnly) {
            mContext = context;
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    ContactsUtils.getWakeLockName(TAG,0));
            mWifiAndChargerOnly = isWifiAndChargerOnly;
        }

        Context mContext;
        PowerManager.WakeLock mWakeLock;
        boolean mWifiAndChargerOnly;
        /**
         * Reset at the start of each run and set when any plugin returns a friend UID that was not
         * seen before; it decides whether the new-suggestions notification is posted.
         */
        boolean hasNewPeopleYouKnow = false;
        /**
         * Number of contacts sent to a plugin per call; for example, 250 contacts are sent as
         * chunks of 100, 100 and 50.
         */
        static final int MAX_CONTACT_COUNT = 100;

        /**
         * Gate checked before each plugin and again before each chunk. In Wi-Fi-and-charger mode
         * it requires the account type's setting to be enabled, Wi-Fi to be connected and the
         * battery to be charging or full, so unplugging mid-run stops further chunks. Otherwise it
         * always returns true, and the plugin map from getLoginEnabledPluginsAndUpdateDB is the
         * only filter.
         */
        private boolean shouldSync(String accountType)
        {
            if(mWifiAndChargerOnly)
            {
                if(!PeopleYouKnowSettings.isSocialNetworkEnabled(mContext,accountType))
                {
                    if(DEBUG)
                    {
                        Log.d(TAG, "plugin disabled, suspend search");
                    }
                    return false;
                }
                else
                {
                    if (DEBUG) {
                        Log.d(TAG, "plugin enabled: accountType=" + accountType);
                    }
                    // check network connection and charging status before start sync.
                    boolean isWifiConnected = ContactsUtils.checkWifi( mContext );
                    boolean isInCharger = isInCharger(mContext);
                    if (!isWifiConnected && DEBUG) {
                        Log.d(TAG, "wifi not connected");
                    }
                    if (!isInCharger && DEBUG) {
                        Log.d(TAG, "not in charger ");
                    }
                    return isWifiConnected && isInCharger;
                }
            }
            return true;
        }
        @Override
        public void run() {
            // Set only when the plugin table is empty after reconciliation; the finally block then
            // cancels the alarm instead of scheduling the next run.
            boolean bCancelSync = false;
            try {
                mWakeLock.acquire();
                if (DEBUG) {
                    Log.d(TAG, "PeopleYouKnow Sync running!");
                }
                // The searching flag and the start broadcast pair with the flag reset and the end
                // broadcast in finally, so listeners see an end even when the run throws.
                sIsSearching = true;
                mContext.sendBroadcast(new Intent("com.htc.peopleyouknow.startsearch"));

                hasNewPeopleYouKnow = false;

                // Reconciliation runs first, so plugins whose accounts were logged out or disabled
                // are already gone from the table and from this map.
                Map<Long, PeopleYouKnowPlugin> PluginMap = getLoginEnabledPluginsAndUpdateDB(mContext);
                if (PluginMap.values().size() == 0) {
                    bCancelSync = true;
                }

                for (PeopleYouKnowPlugin plugin : PluginMap.values()) {
                    if( !shouldSync(plugin.mAccountType))
                    {
                        if (DEBUG) {
                            Log.d(TAG, "search suspend");
                        }
                    }
                    else
                    {
                        if (DEBUG) {
                            Log.d(TAG, "start searching " + plugin.mSocialNetworkName);
                        }
                        // Chooses full or partial search per plugin. A full search sends every
                        // mobile and email row and rebuilds that plugin's rows; a partial search
                        // sends only rows whose version changed since their datamark.
                        boolean shouldSearchAllContacts = shouldSearchAllcontacts(plugin.mAccountType);
                        // getContactData returns null only when the provider query yields no
                        // cursor, and then this plugin is skipped.
                        ContactDataAndDataVersion contactDataAndVersions =
                            getContactData(mContext, plugin.getID(), shouldSearchAllContacts);
                        if (contactDataAndVersions != null) {
                            dumpContactData(contactDataAndVersions);
                            // A plugin is called only when at least one contact is to be sent; a
                            // partial search with nothing changed makes no call and writes no
                            // datamarks.
                            if (contactDataAndVersions.contactData.size() != 0) {
                                updateFriendSuggestionFromPlugin(plugin, contactDataAndVersions,
                                        shouldSearchAllContacts);
                            }
                        }
                    }
                }

                // The count and the notification are updated once after all plugins, so a single
                // notification covers every plugin in the run.
                updatePeopleYouKnowCount(mContext);
                if (hasNewPeopleYouKnow) {
                    NotificationUtility.notifyNewPeopleYouKnow(mContext);
                }
                // Removes suggestion and datamark rows left for plugin ids whose social network
                // setting is no longer enabled.
                clearUnexistPluginData();
                // Records this run's end time. scheduleSync in finally reads it to set the next
                // alarm 24 hours later, and if the body throws before this point, the alarm is
                // based on the previously stored time.
                onSyncComplete(mContext);

            }
            finally {
                // Every run, including one that throws, either reschedules the alarm or cancels
                // it.
                if( !bCancelSync)
                {
                    scheduleSync(mContext);
                }
                else
                {
                    cancelScheduleSync(mContext);
                }
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
                // The end broadcast and the flag reset come after the wake lock is released.
                mContext.sendBroadcast(new Intent("com.htc.peopleyouknow.endsearch"));
                sIsSearching = false;
            }
        }

        /**
         * Runs one plugin over the prepared contacts and turns its answers into provider
         * operations. Returns false when a chunk was suspended, got no result or got a non-success
         * code. Sets hasNewPeopleYouKnow when a suggestion with an unseen friend UID arrives.
         */
        private boolean updateFriendSuggestionFromPlugin(PeopleYouKnowPlugin plugin,
                ContactDataAndDataVersion contactDataAndVersions, boolean shouldSearchAllContacts) {
            boolean hasNewSuggestion = false;
            ArrayList<ContactData> contactData = contactDataAndVersions.contactData;
            ArrayList<DataVersionSet> dataVersionList = contactDataAndVersions.dataVersionList;
            if (DEBUG) {
                Log.d(TAG, "Total contactData count= " + contactData.size());
            }

            List<String> IgnoredList = null;
            List<String> RemovedList = null;
            List<String> AllSuggestionUIDList = null;
            List<String> alreadyAddedSuggestionList = new ArrayList<String>();
            // Full search: existing rows are sorted into an ignored list (type 2) and a removed
            // list (type 4), so those states survive the wipe and reinsert below.
            // alreadyAddedSuggestionList starts empty and only deduplicates UIDs within this run.
            if (shouldSearchAllContacts) {
                IgnoredList = new ArrayList<String>();
                RemovedList = new ArrayList<String>();

                AllSuggestionUIDList = getSuggestionFriendUIDListFromDB(plugin.getID(), IgnoredList,
                        null, RemovedList);
            } else {
                // Partial search: every stored UID is seeded into alreadyAddedSuggestionList, so a
                // repeated friend only gets its raw_contact_id refreshed instead of a second row.
                AllSuggestionUIDList = getSuggestionFriendUIDListFromDB(plugin.getID());
                alreadyAddedSuggestionList.addAll(AllSuggestionUIDList);
            }

            // isSuccess covers the whole pass. hasErasedSuggestion records whether the wipe of old
            // rows was queued, and that alone gates the full-sync date update.
            boolean isSuccess = true;
            boolean hasErasedSuggestion = false;
            {
                // The plugin service stays bound for the whole chunk loop and is unbound in
                // finally. If it is not bound, getFriendSuggestionWithTimeout returns null and the
                // loop ends.
                plugin.bindServiceSynchronous(mContext);
                try {
                    // Stays null until the first successful chunk, so no delete is issued when the
                    // plugin never answers with success, and the old rows remain.
                    ArrayList<ContentProviderOperation> operations = null;

                    int totalLen = contactData.size();
                    int startIndex = 0;
                    while (startIndex < contactData.size()) {
                        // skip search if shouldSync is false and get out of loop
                        if (!shouldSync(plugin.mAccountType)) {
                            if (DEBUG) {
                                Log.d(TAG, "shouldSync=false suspend search");
                            }
                            isSuccess = false;
                            break;
                        }

                        // processLen is the smaller of the remaining count and MAX_CONTACT_COUNT.
                        // With 250 contacts, startIndex takes the values 0, 100 and 200, and the
                        // last chunk holds 50.
                        int processLen = (totalLen - startIndex) > MAX_CONTACT_COUNT ? MAX_CONTACT_COUNT
                                : (totalLen - startIndex);
                        List<ContactData> subContacts = contactData
                                .subList(startIndex, startIndex + processLen);
                        ContactData[] subContactArray = subContacts.toArray(new ContactData[processLen]);
                        // The same bounds slice the version list, which depends on its alignment
                        // with contactData.
                        List<DataVersionSet>  subDataVersionList = dataVersionList
                                .subList(startIndex, startIndex + processLen);
                        startIndex += processLen;

                        if (DEBUG) {
                            Log.d(TAG, "search contactData count= " + subContactArray.length);
                        }
                        PeopleYouKnowPlugin.FriendSuggestionResult suggestionResult = getFriendSuggestionWithTimeout(
                                plugin, subContactArray);
                        // Null means the plugin was unbound, the wait was interrupted or no result
                        // was stored before the timeout; the remaining chunks are abandoned.
                        if (suggestionResult == null) {
                            isSuccess = false;
                            break;
                        }
                        // Only resultCode 1 with a non-null suggestion array counts as success.
                        // Other codes mark the pass as failed, but the loop goes on to the next
                        // chunk.
                        if (suggestionResult.resultCode == 1
                                && suggestionResult.friendSuggestions != null) {
                            // Fills in a raw contact id for suggestions the plugin returned
                            // without one, before any row is built from them.
                            updateContactIDsInSuggesstionList(suggestionResult.friendSuggestions);
                            if (operations == null) {
                                operations = new ArrayList<ContentProviderOperation>();
                                // These deletes are the first operations in the first applied
                                // batch, so the plugin's old request rows of types 1 to 4 and all
                                // its datamarks are removed before the new inserts land.
                                if (shouldSearchAllContacts) {
                                    // erase old request_table, only search all
                                    // contacts
                                    operations.add(ContentProviderOperation
                                            .newDelete(PeopleYouKnowInterface.SUGGESTION_REQUEST_TABLE_URI)
                                            .withSelection(
                                                    "plugin_id=? AND type IN (1,3,2,4)",
                                                    new String[] { Long.toString(plugin.getID()) })
                                            .build());

                                    // erase old datamark
                                    operations.add(ContentProviderOperation
                                            .newDelete(PeopleYouKnowInterface.DATAMARK_URI)
                                            .withSelection(
                                                    "plugin_id=?",
                                                    new String[] { Long.toString(plugin.getID()) })
                                            .build());

                                    hasErasedSuggestion = true;
                                }
                            }
                            for (FriendSuggestion suggestion : suggestionResult.friendSuggestions) {
                                boolean updateRawContactIDOnly = false;
                                // Type 1 is the default for inserted rows. A full search changes
                                // it to 2 or 4 when the UID was previously in the ignored or the
                                // removed list.
                                int type = 1;
                                // Suggestions without a friend name produce no operation at all.
                                if (suggestion.getFriendName() != null) {

                                    if (!shouldSearchAllContacts && AllSuggestionUIDList != null) {
                                        if (isInList(suggestion.getFriendUID(),
                                                alreadyAddedSuggestionList)) {
                                            updateRawContactIDOnly = true;
                                        } else {
                                            alreadyAddedSuggestionList.add(suggestion.getFriendUID());
                                            hasNewSuggestion = true;
                                        }
                                    } else if (shouldSearchAllContacts) {
                                        // In a full search, a UID returned twice in this run, even
                                        // in different chunks, keeps only its first row.
                                        if (isInList(suggestion.getFriendUID(),
                                                alreadyAddedSuggestionList)) {
                                            if (DEBUG) {
                                                Log.e(TAG, "friend id already exist, ignore it");
                                            }
                                            continue;
                                        } else {
                                            alreadyAddedSuggestionList.add(suggestion.getFriendUID());
                                            if (IgnoredList != null
                                                    && isInList(suggestion.getFriendUID(),
                                                            IgnoredList)) {
                                                type = 2;
                                            } else if (RemovedList != null
                                                    && isInList(suggestion.getFriendUID(),
                                                            RemovedList)) {
                                                type = 4;
                                            } else if (!hasNewSuggestion
                                                    && AllSuggestionUIDList != null
                                                    && !isInList(suggestion.getFriendUID(),
                                                            AllSuggestionUIDList)) {
                                                // A full search flags a new suggestion only for UIDs
                                                // absent from every stored row, so rebuilding known
                                                // suggestions raises no notification.
                                                hasNewSuggestion = true;
                                            }
                                        }
                                    }
                                    // The update matches rows by friend UID and plugin id and
                                    // carries only the refreshed raw contact id.
                                    if (updateRawContactIDOnly) {
                                        operations.add(ContentProviderOperation
                                                .newUpdate(PeopleYouKnowInterface.SUGGESTION_REQUEST_TABLE_URI)
                                                .withValue("raw_contact_id",
                                                        suggestion.getMatchedRawContactID())
                                                .withSelection(
                                                        "friend_uid=? AND plugin_id=?",
                                                        new String[] { suggestion.getFriendUID(),
                                                                Long.toString(plugin.getID()) })
                                                .build());
                                    } else {
                                        operations
                                                .add(ContentProviderOperation
                                                        .newInsert(PeopleYouKnowInterface.SUGGESTION_REQUEST_TABLE_URI)
                                                        .withValue(
                                                                "raw_contact_id",
                                                                suggestion
                                                                        .getMatchedRawContactID())
                                                        .withValue(
                                                                "friend_uid",
                                                                suggestion.getFriendUID())
                                                        .withValue(
                                                                "friend_name",
                                                                suggestion.getFriendName())
                                                        .withValue(
                                                                "plugin_id",
                                                                plugin.getID())
                                                        .withValue(
                                                                "matched_email",
                                                                suggestion.getMatchedEmail())
                                                        .withValue(
                                                                "matched_mobile",
                                                                suggestion.getMatchedMobile())
                                                        .withValue("type",
                                                                type)
                                                        .build());

                                        // Index of the insert just added. The detail inserts use
                                        // it as a back reference, so their suggestion_request_id
                                        // receives the new row's id when the batch is applied. It
                                        // is taken from the current size because an earlier flush
                                        // may have cleared the list.
                                        int suggestionIdResultIndex = operations.size() - 1;

                                        // Each non-null detail becomes its own row, tagged with
                                        // the fixed mimetype_id number passed here for that
                                        // getter.
                                        if (suggestion.getEmail() != null) {
                                            addDetailsOp(operations, suggestionIdResultIndex,
                                                    1,
                                                    suggestion.getEmail());
                                        }

                                        if (suggestion.getBirthday() != null) {
                                            addDetailsOp(operations, suggestionIdResultIndex,
                                                    2,
                                                    suggestion.getBirthday());
                                        }

                                        if (suggestion.getCompany() != null) {
                                            addDetailsOp(operations, suggestionIdResultIndex,
                                                    5,
                                                    suggestion.getCompany());
                                        }

                                        if (suggestion.getLocation() != null) {
                                            addDetailsOp(operations, suggestionIdResultIndex,
                                                    3,
                                                    suggestion.getLocation());
                                        }

                                        if (suggestion.getBio() != null) {
                                            addDetailsOp(operations, suggestionIdResultIndex,
                                                    6, suggestion.getBio());
                                        }

                                        if (suggestion.getFollowers() != null) {
                                            addDetailsOp(operations, suggestionIdResultIndex,
                                                    9,
                                                    suggestion.getFollowers());
                                        }

                                        if (suggestion.getFollowing() != null) {
                                            addDetailsOp(operations, suggestionIdResultIndex,
                                                    8,
                                                    suggestion.getFollowing());
                                        }

                                        if (suggestion.getTitle() != null) {
                                            addDetailsOp(operations, suggestionIdResultIndex,
                                                    4,
                                                    suggestion.getTitle());
                                        }

                                        if (suggestion.getTweets() != null) {
                                            addDetailsOp(operations, suggestionIdResultIndex,
                                                    7,
                                                    suggestion.getTweets());
                                        }
                                    } // else

                                    // The flush happens only after a suggestion's insert and all
                                    // its detail inserts, which keeps every back reference inside
                                    // the same batch. A batch can therefore exceed 300 by up to
                                    // one suggestion's operations.
                                    if (operations.size() > MAX_BATCH_SIZE) {
                                        doApplyBatch(operations);
                                        operations.clear();
                                    }
                                } // if (suggestion.getFriendName() != null)
                            }

                            // Remaining suggestion operations are applied before the datamarks are
                            // queued, because updateDatamark reuses the same list.
                            if (operations.size() > 0) {
                                doApplyBatch(operations);
                                operations.clear();
                            }

                            // Datamarks for every row sent in this chunk are written after its
                            // suggestions, so a later partial search skips those rows until their
                            // versions change.
                            updateDatamark(operations, plugin.getID(), subDataVersionList);

                        } else {
                            if (DEBUG) {
                                Log.d(TAG, "getFriendSuggestion failed resultCode="
                                        + suggestionResult.resultCode);
                            }
                            isSuccess = false;
                        }
                    } // while()

                    // The full-sync date is stored only when the wipe was queued, which means at
                    // least one chunk succeeded; otherwise the next run is again a full search.
                    if (shouldSearchAllContacts && hasErasedSuggestion) {
                        // update last full sync date
                        updateLastFullSyncDate(mContext, plugin.mAccountType);
                    }

                } finally {
                    if (plugin.isBinded()) {
                        plugin.unbindService(mContext);
                    }
                }
            }

            if (hasNewSuggestion) {
                hasNewPeopleYouKnow = true;
            }
            return isSuccess;
        } // updateFriendSuggestionFromPlugin()

        /**
         * Lists the plugin table and keeps the ids whose account type is enabled in settings, then
         * deletes suggestion and datamark rows of every other plugin id. With ids 3 and 7 enabled,
         * the selection reads plugin_id NOT IN (3,7). With none enabled the selection stays empty,
         * so both deletes run without a filter.
         */
        private void clearUnexistPluginData() {
            ContentResolver cr = mContext.getContentResolver();

            // delete requests and datamarks of plugins that are not enabled
            Uri pluginsUri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI,
                    "peopleyouknow/plugins");
            Cursor cursor = cr.query(pluginsUri, new String[] {
                    "_id", "account_type" }, null, null, null);
            // Nothing is deleted when the plugin query yields no cursor.
            if (cursor != null) {
                ArrayList<Long> enablePluginIDs = new ArrayList<Long>();
                try {
                    int idxID = cursor.getColumnIndex("_id");
                    int idxAccountType = cursor.getColumnIndex("account_type");
                    while (cursor.moveToNext()) {
                        String accountType = cursor.getString(idxAccountType);
                        long pluginID = cursor.getLong(idxID);

                        if (PeopleYouKnowSettings.isSocialNetworkEnabled(mContext, accountType)) {
                            enablePluginIDs.add(pluginID);
                        }
                    }
                } finally {
                    cursor.close();
                }

                StringBuffer selection = new StringBuffer();
                if (enablePluginIDs.size() > 0) {
                    selection.append("plugin_id NOT IN (");
                    boolean isFirst = true;

                    for (Long id : enablePluginIDs) {
                        if (!isFirst) {
                            selection.append(",");
                        }
                        isFirst = false;
                        selection.append(Long.toString(id));
                    }
                    selection.append(")");

                    if (DEBUG) {
                        Log.d(TAG, " clear plugin " + selection.toString());
                    }
                }

                cr.delete(PeopleYouKnowInterface.SUGGESTION_REQUEST_TABLE_URI, selection.toString(), null);
                cr.delete(PeopleYouKnowInterface.DATAMARK_URI, selection.toString(), null);
            }
        }

        /**
         * Runs the plugin call on a new thread and waits for it up to GETSUGGESTION_TIMEOUT, three
         * minutes. After a timeout the helper thread keeps running, and whatever result it has
         * stored so far is returned, or null if none. Returns null at once when the plugin is null
         * or not bound, or when this thread is interrupted while waiting.
         */
        private PeopleYouKnowPlugin.FriendSuggestionResult getFriendSuggestionWithTimeout(PeopleYouKnowPlugin plugin,
                ContactData[] contactData) {
            PeopleYouKnowPlugin.FriendSuggestionResult result = null;
            if (plugin != null && plugin.isBinded()) {
                // do work in separated thread, implement timeout for
                // getFriendSuggestion()
                GetSuggestionRunnable runnable = new GetSuggestionRunnable(
                        plugin, contactData);
                Thread thread = new Thread(runnable,
                        "PeoppleYouKnow:getFriendSuggestion");
                thread.start();

                try {
                    thread.join(GETSUGGESTION_TIMEOUT);
                } catch (InterruptedException e) {
                    Log.e(TAG, "getFriendSuggestion interrupt");
                    return result;
                }

                if (!runnable.isFinished()) {
                    Log.e(TAG, "getFriendSuggestion TIMEOUT wait for more than "
                            + GETSUGGESTION_TIMEOUT + " ms");
                } else {
                    if (DEBUG) {
                        Log.d(TAG, "getFriendSuggestionWithTimeout finish");
                    }
                }

                result = runnable.getResult();
            }
            return result;
        }

        /**
         * Holds one chunk and its plugin and makes the blocking getFriendSuggestion call. The
         * waiting thread reads the result and the finished flag after join.
         */
        private static class GetSuggestionRunnable implements Runnable {
            public GetSuggestionRunnable(PeopleYouKnowPlugin plugin,
                    ContactData[] contactData) {
                mPlugin = plugin;
                mContactData = contactData;
            }

            private PeopleYouKnowPlugin mPlugin;
            private ContactData[] mContactData;
            private PeopleYouKnowPlugin.FriendSuggestionResult mResult = null;
            /**
             * Set after mResult is stored; here it only decides which log line reports how the
             * join ended.
             */
            boolean mFinished = false;

            @Override
            public void run() {
                mResult = mPlugin.getFriendSuggestion(mContactData);
                mFinished = true;
                if (DEBUG) {
                    Log.d(TAG, "getFriendSuggestion thread finish");
                }
            }

            public boolean isFinished() {
                return mFinished;
            }

            public PeopleYouKnowPlugin.FriendSuggestionResult getResult() {
                return mResult;
            }
        }

        /**
         * Queues a detail row insert whose suggestion_request_id is taken from the result of the
         * operation at suggestionIdResultIndex in the same batch. That index must therefore point
         * at the matching suggestion insert in this list.
         */
        private void addDetailsOp(ArrayList<ContentProviderOperation> operations,
                int suggestionIdResultIndex, int mimetype_id, String data) {
            operations.add(ContentProviderOperation
                    .newInsert(PeopleYouKnowInterface.DETAILS_URI)
                    .withValueBackReference("suggestion_request_id",
                            suggestionIdResultIndex)
                    .withValue("mimetype_id", mimetype_id)
                    .withValue("data", data)
                    .build());
        }

        /**
         * Writes the versions of a chunk's data rows: ids that already have a datamark for this
         * plugin are updated, the rest are inserted. Existing ids are read once per call, so the
         * choice reflects the table before this chunk. The list is flushed whenever it passes 300
         * after a contact's set and once more at the end, so it is empty on return.
         */
        private void updateDatamark(ArrayList<ContentProviderOperation> operations,
                long plugin_id, List<DataVersionSet>  dataVersionSetList) {
            List<Long> dataids =  getDataIDsFromDatamarksDB(plugin_id);

            for(DataVersionSet dataVersionSet : dataVersionSetList) {
                /*
                 * loop add dataversion to datamarks for phone/email of each
                 * data_id
                 */
                for(DataVersion dv : dataVersionSet.mobilesDataVersion) {
                    if (isInList(dv.data_id, dataids)) {
                        addUpdateDataMarkOp(operations, plugin_id, dv);
                    } else {
                        addInsertDataMarkOp(operations, plugin_id, dv);
                    }
                }

                for(DataVersion dv : dataVersionSet.emailsDataVersion) {
                    if (isInList(dv.data_id, dataids)) {
                        addUpdateDataMarkOp(operations, plugin_id, dv);
                    } else {
                        addInsertDataMarkOp(operations, plugin_id, dv);
                    }
                }

                if( operations.size() > MAX_BATCH_SIZE)
                {
                    doApplyBatch(operations);
                    operations.clear();
                }
            }

            if (operations.size() > 0) {
                doApplyBatch(operations);
                operations.clear();
            }
        }

        /**
         * Matches the datamark row by data id and plugin id and overwrites only data_version.
         */
        private void addUpdateDataMarkOp(ArrayList<ContentProviderOperation> operatoions,
                long plugin_id, DataVersion dv)
        {
            operatoions.add(ContentProviderOperation
                    .newUpdate(PeopleYouKnowInterface.DATAMARK_URI)
                    .withValue("data_version", dv.data_version)
                    .withSelection(
                            "data_id=? AND plugin_id=?",
                            new String[] { Long.toString(dv.data_id), Long.toString(plugin_id) })
                    .build());
        }

        /**
         * Creates the datamark row for a data id this plugin has not marked yet.
         */
        private void addInsertDataMarkOp(ArrayList<ContentProviderOperation> operatoions,
                long plugin_id, DataVersion dv)
        {
            operatoions.add(ContentProviderOperation.newInsert(PeopleYouKnowInterface.DATAMARK_URI)
                    .withValue("plugin_id", plugin_id)
                    .withValue("data_id", dv.data_id)
                    .withValue("data_version", dv.data_version)
                    .build());
        }


        private void dumpFriendSuggestion(FriendSuggestion suggestion) {
        }

        /**
         * Logs only the contact count, and only when debug logging is on.
         */
        private void dumpContactData(ContactDataAndDataVersion data)
        {
            if( DEBUG )
            {
                Log.d(TAG,"contact data size=" + data.contactData.size());
            }
        }

        /*
         * updateContactIDsInSuggesstionList
         * update matched contact id of friendSuggestions
         */
        private void updateContactIDsInSuggesstionList(FriendSuggestion[] suggestionlist)
        {
            for(FriendSuggestion suggestion : suggestionlist)
            {
                // Only suggestions with raw contact id 0 and a matched mobile or email are looked
                // up; when both are present the mobile is used.
                if( suggestion.getMatchedRawContactID() == 0 &&
                        ( suggestion.getMatchedMobile() != null ||
                        suggestion.getMatchedEmail() != null))
                {
                    String selection = null;
                    String[] selectionArgs = null;
                    if(suggestion.getMatchedMobile() != null )
                    {
                        // The mobile lookup compares the number exactly as the plugin returned it
                        // with mobile-type phone rows.
                        selection  = Data.MIMETYPE+ "=? AND " +
                             Phone.TYPE + "=" + Phone.TYPE_MOBILE +
                             " AND " +Phone.NUMBER + "=?";
                        selectionArgs = new String[] {
                               Phone.CONTENT_ITEM_TYPE,
                               suggestion.getMatchedMobile() };
                    }else if( suggestion.getMatchedEmail() != null)
                    {
                        // The email lookup lowercases the address and compares it with the data13
                        // column of email rows.
                        selection  = Data.MIMETYPE + "=? AND " +
                                "data13" + "=?";
                        selectionArgs = new String[] {
                                Email.CONTENT_ITEM_TYPE,
                                suggestion.getMatchedEmail().toLowerCase() };
                    }

                    Cursor cr = mContext.getContentResolver().query(Data.CONTENT_URI,
                            new String[] { Data.RAW_CONTACT_ID }, selection,
                            selectionArgs , null);


                    if (cr != null) {
                        try {
                            // The first matching row's raw contact id is taken; with no match the
                            // id stays 0.
                            if (cr.getCount() > 0) {
                                cr.moveToFirst();
                                suggestion.setMatchedRawContactID(cr.getLong(0));
                            }
                        } finally {
                            cr.close();
                        }
                    }
                }
            }
        }

        /**
         * Returns every data id that has a datamark row for the plugin. It is empty when the query
         * yields no cursor, and then updateDatamark inserts every version.
         */
        private List<Long>  getDataIDsFromDatamarksDB(long plugin_id)
        {
            ArrayList<Long> list = new ArrayList<Long>();
            Cursor cursor = mContext.getContentResolver().query(
                    PeopleYouKnowInterface.DATAMARK_URI,
                    new String[] { "data_id"},
                    "plugin_id=" + plugin_id, null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        long dataid = cursor.getLong(0);
                        list.add(dataid);
                    }
                } finally {
                    cursor.close();
                }
            }
            return list;

        }

        /**
         * Overload that returns only the UID list, without the per-type lists.
         */
        private List<String> getSuggestionFriendUIDListFromDB(long plugin_id)
        {
            return getSuggestionFriendUIDListFromDB(plugin_id,null,null,null);
        }

        /**
         * Returns the friend UIDs of all rows of type 4 or below for the plugin. For each optional
         * list that is non-null, it also appends UIDs of type 2, 3 or 4 to the ignored, requested
         * or removed list. A UID stored in several rows appears once per row.
         */
        private List<String> getSuggestionFriendUIDListFromDB(long plugin_id,List<String> ignoredList,
                List<String> requestedList, List<String> removedList )
        {
            ArrayList<String> alllist = new ArrayList<String>();
            Cursor cursor = mContext.getContentResolver().query(
                    PeopleYouKnowInterface.SUGGESTION_REQUEST_TABLE_URI,
                    new String[] { "friend_uid", "type" },
                    "plugin_id=" + plugin_id + " AND type<=4", null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String friendUID = cursor.getString(0);
                        int type = cursor.getInt(1);
                        alllist.add(friendUID);
                        if (type == 2 && ignoredList != null) {
                            ignoredList.add(friendUID);
                        } else if (type == 3 && requestedList != null) {
                            requestedList.add(friendUID);
                        } else if (type == 4
                                && removedList != null) {
                            removedList.add(friendUID);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            return alllist;
        }

        /**
         * Applies the operations to the contacts provider authority. Remote, operation and SQLite
         * exceptions are logged and swallowed, so callers clear their list and carry on.
         */
        private void doApplyBatch(ArrayList<ContentProviderOperation> operations) {
            try {
                mContext.getContentResolver().applyBatch("com.android.contacts", operations);
            } catch (RemoteException e) {
                Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
            } catch (OperationApplicationException e) {
                Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
            } catch (SQLiteException e) {
                Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
            }
        }

        /**
         * Returns true when no LastFullSyncDate_ key exists for the account type, or when more
         * than 167 hours have passed since the stored date. A full search stored at Monday 10:00
         * keeps searches partial until Monday 09:00 a week later. An unparseable stored date
         * counts as now, which postpones the next full search by 167 hours.
         */
        private boolean shouldSearchAllcontacts(String accountType) {
            Date currentDate = new Date();

            String lastFullSyncDateField = "LastFullSyncDate_" + accountType;
            SharedPreferences prefs = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(mContext);
            DateFormat df = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM,SimpleDateFormat.MEDIUM, Locale.US);
            String currentDateStr = df.format(currentDate);
            if (!prefs.contains(lastFullSyncDateField)) {
                if (DEBUG) {
                    Log.d(TAG, " no lastFullSync date of " + accountType + " found , do full sync");
                }
                return true;
            }

            String lastFullSyncDateStr = prefs.getString(lastFullSyncDateField, currentDateStr);
            Date lastFullSyncDate = null;
            try {
                lastFullSyncDate = df.parse(lastFullSyncDateStr);
            } catch (ParseException e) {
                lastFullSyncDate = new Date();
            }

            // do full sync if 167 hours passed since last full sync date
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(lastFullSyncDate);
            calendar.add(Calendar.HOUR, 167);
            Date nextFullSyncDate = calendar.getTime();

            if (DEBUG) {
                Log.d(TAG, "Next full sync date of " + accountType + " :" + df.format(nextFullSyncDate));
            }

            if (currentDate.after(nextFullSyncDate)) {
                if (DEBUG) {
                    Log.d(TAG, "do full sync");
                }
                return true;
            }

            if (DEBUG) {
                Log.d(TAG, "do partial sync");
            }
            return false;
        }
    } // class SyncPeopleYouknowRunnable

    /**
     * Starts a background-priority HandlerThread on first use. getLooper blocks until that
     * thread's looper exists, so the Handler is bound to it before any post.
     */
    private static void ensureWorkHandler() {
        if (mWorkHandler == null) {
            HandlerThread thread = new HandlerThread(TAG,
                    Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
            Looper looper = thread.getLooper();
            mWorkHandler = new Handler(looper);
        }
    }

    /**
     * Reports whether a sync run is between its start and end broadcasts.
     */
    public static boolean isSearching() {
        return sIsSearching;
    }

    /**
     * Removes any queued sync that has not started, then posts a new one only if an installed
     * plugin has a logged-in account whose setting is enabled. A sync that is already running is
     * not affected.
     */
    public static void syncPeopleYouknow(Context context, boolean isWifiAndChargerOnly) {
        ensureWorkHandler();

        mWorkHandler.removeCallbacksAndMessages(SYNC_TOKEN);

        PeopleYouKnowSettings.convertFromOldPrefs(context);

        boolean shouldSync = isAnySignInPluginAndEnabled(context);

        // postAtTime with the current uptime and the token runs the sync as soon as the handler is
        // free, while keeping it removable by the next call.
        if( shouldSync) {
            // do work in separated thread
            mWorkHandler.postAtTime(new SyncPeopleYouknowRunnable(context, isWifiAndChargerOnly),
                    SYNC_TOKEN, SystemClock.uptimeMillis());
        }
    }



    /**
     * Maps each data id to its stored data_version for one plugin, for comparison during a partial
     * search. It is empty when the query yields no cursor, and then every row counts as changed.
     */
    private static Map<Long, Long> getDataMarkMap(Context context, long plugin_id) {

        Map<Long,Long> map = new HashMap<Long,Long>();
        Cursor cursor = context.getContentResolver().query(PeopleYouKnowInterface.DATAMARK_URI, null,
                "plugin_id=" + plugin_id,
                null,
                null);
        if (cursor != null) {
            try {
                int idxDataID = cursor.getColumnIndex("data_id");
                int idxDataVersion = cursor.getColumnIndex("data_version");
                while (cursor.moveToNext()) {
                    long dataID = cursor.getLong(idxDataID);
                    long dataVersion = cursor.getInt(idxDataVersion);
                    map.put(dataID, dataVersion);
                }
            } finally {
                cursor.close();
            }
        }
        return map;
    }

    /*
     * get all contact data @param context @return ArrayList<ContactData>
     * contact data list ArrayList<DataVersionSet>  dataversion list
     */
    private static ContactDataAndDataVersion getContactData(Context context, long plugin_id,
            boolean  shouldSearchAllContacts) {
        // Datamarks are loaded only for a partial search; a full search sends every row.
        Map<Long, Long> dataMarkMap = null;
        if(!shouldSearchAllContacts) {
            dataMarkMap = getDataMarkMap(context,plugin_id);
        }

        // Reads mobile phone rows and all email rows sorted by raw contact id, so the rows of one
        // contact are adjacent, which the grouping below needs.
        Cursor cursor = context.getContentResolver().query(
                Data.CONTENT_URI,
                new String[] {
                        Data._ID , Data.DATA_VERSION,
                        Data.RAW_CONTACT_ID,
                        Data.MIMETYPE,
                        Data.DATA1
                },
                "(" + Data.MIMETYPE + "=? AND " + Phone.TYPE + "=" + Phone.TYPE_MOBILE
                        + ") OR (" + Data.MIMETYPE + "=? ) ",
                new String[] {
                        Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE,
                },
                Data.RAW_CONTACT_ID + " ASC"
        );

        if (cursor != null) {
            try {
                int idxRawContactID = cursor.getColumnIndex(Data.RAW_CONTACT_ID);
                int idxMimetype = cursor.getColumnIndex(Data.MIMETYPE);
                int idxData1 = cursor.getColumnIndex(Data.DATA1);
                int idxVersion = cursor.getColumnIndex(Data.DATA_VERSION);
                int idxID = cursor.getColumnIndex(Data._ID);

                long currentRawContactID = -1;
                ContactData currentContactData = null;
                DataVersionSet currentDataVersionSet = null;

                ArrayList<ContactData> contactDataList = new ArrayList<ContactData>();
                ArrayList<DataVersionSet> dataVersionList = new ArrayList<DataVersionSet>();
                while (cursor.moveToNext()) {
                    long dataID = cursor.getLong(idxID);
                    long dataVersion =  cursor.getLong(idxVersion);

                    // In a partial search, a row is skipped when its stored version is at least
                    // the current one; rows without a datamark are kept. A stored 5 against a
                    // current 5 skips the row, while a current 6 keeps it. A contact whose rows
                    // are all unchanged gets no entry.
                    if(!shouldSearchAllContacts && dataMarkMap != null) {
                        /* check  data version if change*/
                        Long prevVersion = dataMarkMap.get(dataID);
                        if(prevVersion != null) {
                            if( prevVersion >= dataVersion) {
                                // not changed, skip it
                                continue;
                            }
                        }
                    }
                    long rawContactID = cursor.getLong(idxRawContactID);

                    // A new ContactData and a new DataVersionSet start together whenever the raw
                    // contact id changes, which keeps the two lists index-aligned. Rows for raw
                    // ids 5, 5, 8 give two entries.
                    if (currentRawContactID != rawContactID) {
                        currentContactData = new ContactData(rawContactID);
                        contactDataList.add(currentContactData);

                        currentRawContactID = rawContactID;

                        currentDataVersionSet = new DataVersionSet();
                        dataVersionList.add(currentDataVersionSet);
                    }

                    String mimetype = cursor.getString(idxMimetype);
                    if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                        // Phone numbers are normalized before sending; emails are sent as stored.
                        String phonenumber = cursor.getString(idxData1);
                        phonenumber = AndroidUndocumentedAPIs.PhoneNumberUtilsUtils
                                .normalizeNumber(phonenumber);
                        if (currentContactData != null) {
                            currentContactData.getMobilesList().add(phonenumber);
                            currentDataVersionSet.mobilesDataVersion.add(new DataVersion(dataID,
                                    dataVersion));
                        }
                    } else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
                        String email = cursor.getString(idxData1);
                        if (currentContactData != null) {
                            currentContactData.getEmailsList().add(email);
                            currentDataVersionSet.emailsDataVersion.add(new DataVersion(dataID,
                                    dataVersion));
                        }
                    }
                }
                return new ContactDataAndDataVersion(contactDataList,dataVersionList);
            } finally {

                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Reached only when the query yields no cursor.
        return null;
    }

    /**
     * True when AccountManager holds at least one account of the type.
     */
    public static boolean isAccountLogIn(Context context, String accountType) {
        Account[] accounts = AccountManager.get(
                context).getAccountsByType(accountType);
        return accounts.length != 0;
    }

    /**
     * Returns the first account name of the type, or an empty string when there is none. The
     * caller's isEmpty checks mean an empty name never triggers the rename path.
     */
    private static String getLoingAccountName(Context context, String accountType) {
        Account[] accounts = AccountManager.get(
                context).getAccountsByType(accountType);
        if( accounts.length == 0 ) {
            return "";
        }
        return accounts[0].name;
    }
    /**
     * get existed plugins in database
     */
    public static Set<String> getPlugInTypesInDB(Context context) {
            // Returns the distinct account types in the plugin table, or an empty set when the
            // query yields no cursor. AccountUpdateRunnable reads it before reconciliation to
            // compare the old and new plugins.
            Uri pluginsUri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI,
                    "peopleyouknow/plugins");
            Cursor cr = context.getContentResolver()
                    .query(pluginsUri,
                            new String[] { "account_type" }, null,
                            null, null);

            Set<String> pluginAccountTypeDBList = new HashSet<String>();
            if (cr != null) {
                try {
                    while (cr.moveToNext()) {
                        String accountType = cr.getString(0);
                        pluginAccountTypeDBList.add(accountType);
                    }
                } finally {
                    cr.close();
                }
            }

            return pluginAccountTypeDBList;
    }

    /**
     * Finds services that answer the plugin action, with their metadata, and keeps only those
     * whose package holds READ_CONTACTS. Every plugin listing in this class goes through it.
     */
    public static List<ResolveInfo> queryPeopleYouKnowService(Context context) {

        // get plugins from resolve info
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentServices(new Intent(
                "com.htc.peopleyouknow.plugin"), PackageManager.GET_META_DATA);

        List<ResolveInfo> filter_list = new ArrayList<ResolveInfo>(resolveInfos.size());
        for( ResolveInfo rinfo : resolveInfos) {
            if( pm.checkPermission(Manifest.permission.READ_CONTACTS, rinfo.serviceInfo.packageName) ==
                    PackageManager.PERMISSION_GRANTED) {
                filter_list.add(rinfo);
            }
        }
        return filter_list;
    }
    /**
     * get plugins that accounts are login and return in Map < ID, plugin description>
     *
     * @param context
     */
    public static Map<Long, PeopleYouKnowPlugin> getLoginEnabledPluginsAndUpdateDB(Context context) {

        // Brings the plugin table in line with installed services. A service whose account type is
        // logged in and enabled is kept; its row is inserted when missing, or deleted and
        // reinserted when the first account's name differs from the stored one. Other services get
        // their stored name cleared. Rows whose type was not kept are then deleted, and the
        // remaining rows become the returned map, keyed by row id.
        Uri pluginsUri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI,
                "peopleyouknow/plugins");
        // keep enabled account
        ArrayList<String> keepAccountList = new ArrayList<String>();
        // convert setting first;
        PeopleYouKnowSettings.convertFromOldPrefs(context);

        // Read once before the loop, so later iterations do not see types inserted during this
        // call.
        Set<String>  pluginAccountTypeDBList = getPlugInTypesInDB(context);

        // get plugins from resolve info
        List<ResolveInfo> resolveInfos = queryPeopleYouKnowService(context);

        for (ResolveInfo rinfo : resolveInfos) {
            ServiceInfo si = rinfo.serviceInfo;

            // Each plugin describes itself through service metadata keys; a missing icon reads as
            // 0 and a missing boolean reads as false.
            String socialNetworkName = si.metaData
                    .getString("com.htc.peopleyouknow.socialNetworkName");
            String socialNetworkAccountType = si.metaData
                    .getString("com.htc.peopleyouknow.socialNetworkAccountType");
            int socialNetworkIcon = si.metaData
                            .getInt("com.htc.peopleyouknow.socialNetworkIcon");
            boolean shouldUploadContactData = si.metaData
                    .getBoolean("com.htc.peopleyouknow.shouldUploadContactData");

            boolean isLogin = isAccountLogIn(context, socialNetworkAccountType);
            boolean isEnable = PeopleYouKnowSettings.isSocialNetworkEnabled(context,
                    socialNetworkAccountType);

            // check login and enabled
            if (isLogin && isEnable) {
                keepAccountList.add( socialNetworkAccountType );
                // weibo work around to check account name
                if( DEBUG )
                {
                    Log.d( TAG, "apply weibo work around, check account name");
                }
                // The previous name is read before the current one is stored, so the comparison
                // below sees the old value. On a rename, the row is deleted by account type and
                // inserted again from the service's current metadata.
                String loginAccountName = getLoingAccountName( context, socialNetworkAccountType);
                String previousLoginName = PeopleYouKnowSettings.getSocialNetworkAccountName(context,
                        socialNetworkAccountType);
                PeopleYouKnowSettings.storeSocialNetworkAccountName(context,
                        socialNetworkAccountType, loginAccountName);
                if( !TextUtils.isEmpty(previousLoginName) && !TextUtils.isEmpty(loginAccountName) && !loginAccountName.equalsIgnoreCase(previousLoginName) ) {
                     if(DEBUG)
                     {
                         Log.e(TAG, "login account has different account name! delete old plugin data and insert new one. ");
                     }
                     context.getContentResolver().delete(pluginsUri,
                            "account_type=?",
                            new String[] { socialNetworkAccountType });
                    ContentValues cv = new ContentValues();
                    cv.put("name" , socialNetworkName );
                    cv.put("account_type" , socialNetworkAccountType);
                    cv.put("package_name",si.packageName);
                    cv.put("class_name",si.name);
                    cv.put("icon_id", socialNetworkIcon);
                    cv.put("should_upload_contacts", shouldUploadContactData);
                    context.getContentResolver().insert(pluginsUri, cv);
                    // end of weibo work around
                }else {  // check already in DB or not
                    // Linear search through the types that were read before the loop.
                    boolean bFound = false;
                    for ( String accountType : pluginAccountTypeDBList) {
                        if ( accountType.equals(socialNetworkAccountType) ) {
                            bFound = true;
                            break;
                        }
                    }
                    // A logged-in, enabled plugin that is already in the table is left as is, even
                    // if its service metadata changed.
                    if ( !bFound ) {
                        if( DEBUG )
                        {
                            Log.e(TAG, "account not found in DB, insert it ");
                        }
                        ContentValues cv = new ContentValues();
                        cv.put("name" , socialNetworkName );
                        cv.put("account_type" , socialNetworkAccountType);
                        cv.put("package_name",si.packageName);
                        cv.put("class_name",si.name);
                        cv.put("icon_id", socialNetworkIcon);
                        cv.put("should_upload_contacts",
                                shouldUploadContactData);

                        context.getContentResolver().insert(pluginsUri, cv);
                    }
                }
            }else
            {
                // Clearing the stored name for a logged-out or disabled plugin means a later login
                // counts as a first login, not as a rename.
                PeopleYouKnowSettings.storeSocialNetworkAccountName(context,
                        socialNetworkAccountType, null);
            }
        } // end of for

        // delete plugin data of not logged in
        StringBuffer selection = new StringBuffer();
        String[] selectionArgs = null;
        // Builds account_type NOT IN (?,?) with one placeholder per kept type, so two kept types
        // give two placeholders. With no kept type the selection stays empty and the args stay
        // null, so the delete runs without a filter.
        if( keepAccountList.size() > 0 )
        {
            selection.append("account_type NOT IN (");
            selectionArgs = new String[keepAccountList.size()];
            boolean bfirst = true;
            for( int i = 0; i < keepAccountList.size(); i++ ) {
                if( !bfirst ) {
                    selection.append(",");
                }
                selection.append("?");
                selectionArgs[i] = String.valueOf(keepAccountList.get(i));
                bfirst = false;
            }

            selection.append(")");
        }

        if( DEBUG )
        {
            Log.d(TAG, "del plugin selection=" + selection.toString());
        }
        context.getContentResolver().delete(pluginsUri, selection.toString(), selectionArgs);

        // get plugin list from database,
        // match plugin info
        Cursor cr = context.getContentResolver()
                .query(pluginsUri, null, null, null, null);

        Map<Long, PeopleYouKnowPlugin> pluginMap = new HashMap<Long, PeopleYouKnowPlugin>();
        pluginMap.clear();
        if (cr != null) {
            try {
                int idxID = cr.getColumnIndex("_id");
                int idxName = cr.getColumnIndex("name");
                int idxAccountType = cr.getColumnIndex("account_type");
                int idxPackageName = cr.getColumnIndex("package_name");
                int idxClassName = cr.getColumnIndex("class_name");
                int idxIconID = cr.getColumnIndex("icon_id");
                int idxShouldUploadContacts = cr.getColumnIndex("should_upload_contacts");
                while (cr.moveToNext()) {
                    // The row id is read with getInt and widened to long; it becomes both the map
                    // key and the plugin's id.
                    long id = cr.getInt(idxID);
                    String name = cr.getString(idxName);
                    String accountType = cr.getString(idxAccountType);
                    String packageName = cr.getString(idxPackageName);
                    String className = cr.getString(idxClassName);
                    int iconID = cr.getInt(idxIconID);
                    // should_upload_contacts is read back as true only when the column holds 1.
                    boolean shouldUploadContacts = (cr.getInt(idxShouldUploadContacts) == 1);
                    PeopleYouKnowPlugin plugin = new PeopleYouKnowPlugin(
                            new ComponentName(packageName, className),
                            name, accountType, iconID, shouldUploadContacts);

                    // Dialog string ids are copied from the service whose social network name
                    // equals the row's name, defaulting to 0 when a metadata key is absent. If
                    // several services share the name, the last one wins.
                    for (ResolveInfo rinfo : resolveInfos) {
                        ServiceInfo si = rinfo.serviceInfo;
                        String socialNetworkName = si.metaData
                                .getString("com.htc.peopleyouknow.socialNetworkName");
                        if( socialNetworkName.equals(name))
                        {
                            // found it
                            plugin.mRequestDlgTitleStringID = si.metaData.getInt(
                                    "com.htc.peopleyouknow.request_dialog_title_string", 0);
                            plugin.mRequestDlgContentStringID = si.metaData
                                    .getInt("com.htc.peopleyouknow.request_dialog_content_string", 0);
                            plugin.mRequestButtonLabelStringID = si.metaData
                                    .getInt("com.htc.peopleyouknow.request_button_label_string", 0);
                        }
                    }
                    plugin.setID(id);
                    pluginMap.put(id, plugin);
                } // while()
            } finally {
                if (cr != null) {
                    cr.close();
                }
            }
        } // if (cr != null)
        return pluginMap;
    } // getLoginEnabledPluginsAndUpdateDB()


    /**
     * Queues reconciliation on the work handler without the sync token, so syncPeopleYouknow never
     * removes it, and it runs in order with any queued sync.
     */
    public static void onAccountUpdate(Context context) {
        ensureWorkHandler();

        mWorkHandler.post ( new AccountUpdateRunnable(context));
    }

    // Update people you know count
    static void updatePeopleYouKnowCount(Context context) {
        // Counts the rows of the suggestion view by cursor size and passes that number to the
        // notification layer; nothing is updated when the query yields no cursor.
        Cursor cursor = context.getContentResolver().query(PeopleYouKnowInterface.SUGGESTION_URI,
                new String[] {
                    "_id"
                }, null, null, null);
        if (cursor != null) {
            try {
                int count = cursor.getCount();
                NotificationUtility.updatePeopleYouKnowCount(context, count);
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky battery
     * intent without keeping a registration. Charging or full counts as being in the charger;
     * level and scale are only logged, and a missing intent gives false.
     */
    public static boolean isInCharger(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int maxlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

            if (DEBUG) {
                Log.d(TAG, "Battery status=" + status + " level=" + level + " maxlevel="
                        + maxlevel);
            }

            // Check if we are charging (vs. discharging):
            return (status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL);

        }
        return false;
    }

    /**
     * Starts a Wi-Fi-and-charger-only sync right away when the device is charging, and always sets
     * StartPeopleYouKnowSync to true. onSyncComplete and cancelScheduleSync set it back to false,
     * and isStartSyncOnCharge reads it.
     */
    public static void startSyncOnCharge(Context context) {
        if(DEBUG) {
            Log.d(TAG, "startSyncOnCharge");
        }
        if (PeopleYouKnowHost.isInCharger(context)) {
            PeopleYouKnowHost.syncPeopleYouknow(context, true);
        }

        SharedPreferences prefs = ContactsUtils
                .getDefaultSharedPreferencesMultiProcessMode(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("StartPeopleYouKnowSync", true);
        editor.apply();
    }

    /**
     * Stores the end time as a medium US-locale date-time string, which scheduleSync parses with
     * the same format, and clears the start-on-charge flag.
     */
    public static void onSyncComplete(Context context) {
        SharedPreferences prefs = ContactsUtils
                .getDefaultSharedPreferencesMultiProcessMode(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        DateFormat df = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM,SimpleDateFormat.MEDIUM, Locale.US);
        String dateString = df.format(new Date());
        editor.putString("PeopleYouKnow_LastSyncTime", dateString);
        editor.putBoolean("StartPeopleYouKnowSync", false);
        editor.apply();

        if (DEBUG) {
            Log.d(TAG, "peopleyouknow sync complete at " + dateString);
        }
    }

    public static boolean isStartSyncOnCharge(Context context) {
        SharedPreferences prefs = ContactsUtils
                .getDefaultSharedPreferencesMultiProcessMode(context.getApplicationContext());

        return prefs.getBoolean("StartPeopleYouKnowSync", false);
    }

    /**
     * Clears the start flag and cancels the alarm. The PendingIntent is built with the same action
     * and request code 0 as in scheduleSync, so AlarmManager matches it.
     */
    public static void cancelScheduleSync(Context context){
        if (DEBUG) {
            Log.d(TAG, "cancel schedule sync");
        }

        SharedPreferences prefs = ContactsUtils
                .getDefaultSharedPreferencesMultiProcessMode(context.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("StartPeopleYouKnowSync", false);
        editor.apply();

        Intent intent = new Intent("com.htc.peopleyouknow.PEOPLE_YOU_KNOW_SCHEDULE_DUE");
        PendingIntent sender = PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * Sets a single wake-up alarm for the schedule-due broadcast: three minutes from now when no
     * sync time was ever stored, otherwise 24 hours after the stored time. A sync stored at 08:00
     * gives an alarm at 08:00 the next day, while a stored time more than a day old gives a time
     * that has already passed. An unparseable stored value counts as now.
     */
    public static void scheduleSync(Context context) {
        SharedPreferences prefs = ContactsUtils
                .getDefaultSharedPreferencesMultiProcessMode(context.getApplicationContext());

        DateFormat df = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM,SimpleDateFormat.MEDIUM, Locale.US);
        String currentDate = df.format(new Date());

        boolean syncImmediately = false;
        if( !prefs.contains("PeopleYouKnow_LastSyncTime")) {
            syncImmediately = true;
        }
        String dateString = prefs.getString("PeopleYouKnow_LastSyncTime", currentDate);
        Date syncDate = null;
        try {
            syncDate = df.parse(dateString);
        } catch (ParseException e) {
            syncDate = new Date();
        }

        Intent intent = new Intent("com.htc.peopleyouknow.PEOPLE_YOU_KNOW_SCHEDULE_DUE");
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this action, and set replaces
        // an alarm already holding a matching intent, so only one alarm is pending.
        PendingIntent sender = PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(syncDate);
        // never synced: sync after 3 minutes, otherwise 1 day after last sync
        if( syncImmediately ) {
            calendar.add(Calendar.MINUTE, 3);
        }else {
            calendar.add(Calendar.HOUR, 24);
        }

        if (DEBUG) {
            Log.d(TAG, "schedule sync at " + calendar.getTime().toString());
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }

    /**
     * True when the type of any device account matches an account type declared by an installed
     * plugin; the enabled setting is not checked.
     */
    public static boolean isAnySignInPlugin(Context context) {
        Set<String> pluginList = new HashSet<String>();
        List<ResolveInfo> resolveInfos = queryPeopleYouKnowService(context);
        for (ResolveInfo rinfo : resolveInfos) {
            String socialNetworkAccountType = rinfo.serviceInfo.metaData
                    .getString("com.htc.peopleyouknow.socialNetworkAccountType");
            pluginList.add(socialNetworkAccountType);
        }

        Account[] accounts = AccountManager.get(context).getAccounts();

        for (Account account : accounts) {
            if (isInList(account.type, pluginList)) {
                // has login plugins
                if (DEBUG) {
                    Log.d(TAG, "Has login plugins");
                }
                return true;
            }
        }
        if (DEBUG) {
            Log.d(TAG, "no login plugins");
        }
        return false;
    }

    /**
     * Same check as isAnySignInPlugin, but the matching account type must also be enabled in
     * settings; syncPeopleYouknow uses it to decide whether to post a sync.
     */
    public static boolean isAnySignInPluginAndEnabled(Context context) {
        Set<String> pluginList = new HashSet<String>();
        List<ResolveInfo> resolveInfos = queryPeopleYouKnowService(context);
        for (ResolveInfo rinfo : resolveInfos) {
            String socialNetworkAccountType = rinfo.serviceInfo.metaData
                    .getString("com.htc.peopleyouknow.socialNetworkAccountType");
            pluginList.add(socialNetworkAccountType);
        }

        Account[] accounts = AccountManager.get(context).getAccounts();

        for (Account account : accounts) {
            if (isInList(account.type, pluginList)) {

                if( PeopleYouKnowSettings.isSocialNetworkEnabled(context, account.type))
                {
                    if (DEBUG) {
                        Log.d(TAG, "Has login plugins that is enabled ");
                    }
                    return true;
                }
            }
        }

        if (DEBUG) {
            Log.d(TAG, "no login plugins");
        }
        return false;
    }

    /**
     * Linear equals search; an empty collection gives false.
     */
    private static boolean isInList(String str, Collection<String> collection) {
        for (String element : collection) {
            if (element.equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares unboxed values, so equal ids held in distinct Long objects still match.
     */
    private static boolean isInList(long id, Collection<Long> collection) {
        for (Long element : collection) {
            if (id == element) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores now under LastFullSyncDate_ plus the account type, in the format
     * shouldSearchAllcontacts parses.
     */
    private static void updateLastFullSyncDate(Context context, String accountType) {
        if (DEBUG) {
            Log.d(TAG, "full sync is done");
        }

        String lastFullSyncDateField = "LastFullSyncDate_" + accountType;
        SharedPreferences prefs = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(context);
        SharedPreferences.Editor editor = prefs.edit();

        DateFormat df = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM,SimpleDateFormat.MEDIUM, Locale.US);
        String dateString = df.format(new Date());
        editor.putString(lastFullSyncDateField, dateString);
        editor.apply();
    }

    /**
     * Removing the key makes the next search for that account type a full one.
     */
    public static void clearLastFullSyncDate(Context context,String accountType) {

        String lastFullSyncDateField = "LastFullSyncDate_" + accountType;
        SharedPreferences prefs = ContactsUtils.getDefaultSharedPreferencesMultiProcessMode(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(lastFullSyncDateField);
        editor.apply();
    }

    /**
     * True when at least one service with READ_CONTACTS answers the plugin action.
     */
    public static boolean hasPlugins(Context context) {
        List<ResolveInfo> resolveInfos = queryPeopleYouKnowService(context);
        return resolveInfos.size() > 0;
    }

    /**
     * Comma-joins the social network names of all plugins with READ_CONTACTS, without checking
     * login or settings; it is empty when there are none.
     */
    public static  String getPeopleYouKnowSocialNetworkListString(Context context) {
        List<ResolveInfo> resolveInfos = queryPeopleYouKnowService(context);
        StringBuilder sb = new StringBuilder(30);
        boolean isFirst = true;
        for (ResolveInfo rinfo : resolveInfos) {
            String socialNetworkName = rinfo.serviceInfo
                    .metaData.getString("com.htc.peopleyouknow.socialNetworkName");
            if( !isFirst ) {
                sb.append(",");
            }
            isFirst = false;
            sb.append(socialNetworkName);
        }
        return sb.toString();
    }

    /**
     * Name and account type pair read from one plugin's metadata.
     */
    public static class SocialNetworkInfo
    {
        public String name;
        public String accountType;
    }
    /**
     * One entry per plugin service, in the order the package query returned them.
     */
    public static  ArrayList<SocialNetworkInfo> getPeopleYouKnowSocialNetworkInfos(Context context) {
        ArrayList<SocialNetworkInfo> socialList = new ArrayList<SocialNetworkInfo>(10);

        List<ResolveInfo> resolveInfos = queryPeopleYouKnowService(context);
        for (ResolveInfo rinfo : resolveInfos) {
            SocialNetworkInfo info = new SocialNetworkInfo();
            info.name = rinfo.serviceInfo.metaData.getString("com.htc.peopleyouknow.socialNetworkName");
            info.accountType = rinfo.serviceInfo.metaData.getString("com.htc.peopleyouknow.socialNetworkAccountType");
            socialList.add(info);
        }
        return socialList;
    }
    /**
     * Like the full name list, but only plugins whose account type is logged in and enabled are
     * included; if two of three qualify, their two names are joined by a comma.
     */
    public static String getEnabledSocialNetworkListString(Context context) {
        List<ResolveInfo> resolveInfos = queryPeopleYouKnowService(context);
        StringBuilder sb = new StringBuilder(30);
        boolean isFirst = true;
        for (ResolveInfo rinfo : resolveInfos) {
            String accountType = rinfo.serviceInfo.metaData
                    .getString("com.htc.peopleyouknow.socialNetworkAccountType");
            String socialNetworkName = rinfo.serviceInfo
                    .metaData.getString("com.htc.peopleyouknow.socialNetworkName");

            if( isAccountLogIn(context, accountType) && PeopleYouKnowSettings.isSocialNetworkEnabled(context, accountType))
            {
                if( !isFirst ) {
                    sb.append(",");
                }
                isFirst = false;
                sb.append(socialNetworkName);
            }
        }
        return sb.toString();
    }

    /**
     * Reacts to account changes by reconciling the plugin table and comparing the result with the
     * account types that were present before.
     */
    public static class AccountUpdateRunnable implements Runnable {
        Context mContext;

        public AccountUpdateRunnable(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            boolean isNewAccountAdded = false;
            boolean isPluginAccountRemoved = false;
            // This snapshot must be taken before getLoginEnabledPluginsAndUpdateDB rewrites the
            // table; taken later, added or removed types could not be detected.
            Set<String> previousPlugins = getPlugInTypesInDB(mContext);
            PeopleYouKnowSettings.convertFromOldPrefs(mContext);
            Map<Long, PeopleYouKnowPlugin> newPluginMaps = getLoginEnabledPluginsAndUpdateDB(mContext);

            // With no plugin left, the alarm is cancelled; the checks below still run.
            if( newPluginMaps.values().size() == 0) {
                if(DEBUG)
                {
                    Log.e(TAG, "no valid plugin, cancel sync");
                }
                cancelScheduleSync(mContext);
            }

            // Only the first newly seen account type is handled: enableSocialNetwork is called
            // with false for it and the loop stops.
            for (PeopleYouKnowPlugin plugin : newPluginMaps.values()) {
                if (!isInList(plugin.mAccountType, previousPlugins)) {
                    isNewAccountAdded = true;
                    PeopleYouKnowSettings
                            .enableSocialNetwork(mContext, plugin.mAccountType, false);
                    break;
                }
            }

            // Each type that was in the table before but is missing from the new map gets
            // enableSocialNetwork with false and has its full-sync date cleared, so its next
            // search is a full one.
            for (String pluginType : previousPlugins) {
                boolean isFound = false;
                for (PeopleYouKnowPlugin newplugin : newPluginMaps.values()) {
                    if (newplugin.mAccountType.equals(pluginType)) {
                        isFound = true;
                        break;
                    }
                }

                if (!isFound) {
                    isPluginAccountRemoved = true;
                    PeopleYouKnowSettings.enableSocialNetwork(mContext, pluginType, false);
                    clearLastFullSyncDate(mContext, pluginType);
                }
            }

            // A newly added plugin schedules the alarm instead of starting a sync at once.
            if (isNewAccountAdded) {
                if (DEBUG) {
                    Log.d(TAG, "new account added, start sync when in charger");
                }
                scheduleSync(mContext);
            } else {
                if (DEBUG) {
                    Log.e(TAG, "no new plugin sign in. ");
                }
            }

            // After a plugin account is removed, the count is recomputed from the suggestion view.
            if (isPluginAccountRemoved) {
                if (DEBUG) {
                    Log.d(TAG, "plugin account removed. update people you know count");
                }
                updatePeopleYouKnowCount(mContext);
            }

        }
    }
}
