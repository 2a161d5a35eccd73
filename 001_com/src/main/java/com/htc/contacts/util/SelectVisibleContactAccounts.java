/*
 * Lets the user choose which contact accounts are shown. It loads each account's groups, presents
 * the accounts as checkbox rows in an alert dialog, and writes changed group visibility back to
 * the contacts provider. startDialogAsync stores the fragment and dialog ids in static fields and
 * starts QueryGroupsTask, which builds AccountDisplay objects in the background and hands them to
 * AccountAdapter for the dialog. Pressing OK runs UpdateTask, which applies the diffs in chunks
 * and may launch SIM contact import. The tasks and callbacks share static fields, mainly
 * mFragmentRef and mAccountDisplays, so startDialogAsync must run before the dialog or either
 * task. Account lists are remembered in shared preferences so a later run can show only the
 * accounts added since.
 */
package com.htc.contacts.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.EntityIterator;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.htc.contacts.advanced.ImportSIMActivity;
import com.htc.contacts.fragment.BrowseContactsAllFragment;
import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.AccountTypeWithDataSet;
import com.htc.contacts.model.AccountWithDataSet;
import com.htc.contacts.model.SIMAccount;
import com.htc.contacts.widget.GroupDelta;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.google.common.collect.Lists;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcRimButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectVisibleContactAccounts {

    private static final String TAG = "SelectVisibleContactAccounts";

    private static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;

    /**
     * Largest number of provider operations that limitApplyBatch sends in one applyBatch call.
     */
    public static final int Max_APPLY_OPERATIONS = 500;

    /**
     * Name of the preferences file that holds the launch and account-change flags and the
     * remembered account list.
     */
    public static final String PREFS_NAME = "TipOfAccounts";

    /**
     * The three values below are the results returned by checkOperation.
     */
    public static final int FIRSTTIME_LAUNCH = 0;

    public static final int ACCOUNT_CHANGE = 1;

    public static final int NO_OP = 2;

    public static final String PEOPLE_FIRSTTIME_LAUNCH = "PeopleFirstTimeLaunch";
    public static final String PEOPLE_ACCOUNT_CHANGE = "PeopleAccountChange";
    /**
     * ACCOUNT_COUNT holds how many accounts are remembered. The next three keys get a 1-based
     * index appended, so the first account's name is stored under the name key followed by "1".
     */
    public static final String ACCOUNT_COUNT = "AccountCount";
    public static final String ACCOUNT_NAME = "AccountName";
    public static final String ACCOUNT_TYPE = "AccountType";
    public static final String DATA_SET = "DataSet";
    public static final String FRIEND_NOTE_DIALOG_SHOW = "FriendNoteDialogShow";

    /**
     * Set by startDialogAsync. It enables the SIM import rows in AccountAdapter, the SIM id query
     * in UpdateTask, and the forced plugin footer in QueryGroupsTask.
     */
    private static boolean mIsFirstLaunchDialog = false;

    private static final boolean mImportFriendNoteDialogShowOnce = false;

    private static Boolean mImportFriendNoteDialogShow = null;

    /**
     * Ids of the account dialog and the wait dialog, passed to the fragment's show and remove
     * calls.
     */
    private static int mDialogID;
    private static int mWaitDlgID;

    /**
     * When true, QueryGroupsTask lists only accounts missing from the remembered list instead of
     * every account.
     */
    private static boolean mCheckNewAccount;

    /**
     * Accounts currently shown in the dialog. Written in QueryGroupsTask.onPostExecute and read by
     * the cancel handler, UpdateTask and the SIM callback.
     */
    private static AccountDisplay[] mAccountDisplays;

    /**
     * Full account list captured by handleNewAccounts, written to preferences later by
     * persistCurrentAccounts.
     */
    static ArrayList<AccountWithDataSet> mCurrentAccounts = null;
    /**
     * Account of the phonebook type found by handleAllAccounts. processImportIntent targets it
     * when that feature is on.
     */
    private static AccountWithDataSet mMyPhonebookAccount = null;

    /**
     * Weak, so the static field does not keep the fragment alive. Every reader checks the result
     * of get() for null except the task callbacks, which assume startDialogAsync ran first.
     */
    private static WeakReference<Fragment> mFragmentRef;

    private static AccountTypeManager mSources;

    private static GetSimCallBackClass mGetSimCallBackClass;

    /**
     * Parallel to the id list built by queryImportSIMID: entry i tells whether SIM contact i is a
     * service-dialing entry, and isFDNArray whether it is a fixed-dialing entry.
     */
    private static boolean[] isSDNArray;

    private static boolean[] isFDNArray;

    /**
     * A missing flag counts as a first launch, so this stays true until checkOperation has stored
     * false.
     */
    public static boolean isFirstTimeLaunch(Activity Act) {
        SharedPreferences pref = Act.getSharedPreferences(PREFS_NAME, Activity.MODE_MULTI_PROCESS);
        return pref.getBoolean(PEOPLE_FIRSTTIME_LAUNCH, true);
    }

    /**
     * Reads and clears the launch flags, so each state is reported only once. A first launch wins
     * over a pending account change: both flags are cleared and FIRSTTIME_LAUNCH is returned.
     * Otherwise a pending change is cleared and ACCOUNT_CHANGE is returned. With neither flag set,
     * NO_OP is returned and nothing is written.
     */
    public static int checkOperation(Activity Act)
    {
        int UiOp = NO_OP;
        SharedPreferences pref = Act.getSharedPreferences(PREFS_NAME, Activity.MODE_MULTI_PROCESS);
        boolean FirstTime = pref.getBoolean(PEOPLE_FIRSTTIME_LAUNCH, true);
        boolean AccountChange = pref.getBoolean(PEOPLE_ACCOUNT_CHANGE, false);

        if (FeatureUtil.supportFriendNoteImport()) {
        }

        if (FirstTime)
        {
            SharedPreferences.Editor edit= pref.edit();
            edit.putBoolean(PEOPLE_FIRSTTIME_LAUNCH, false);
            edit.apply();

            // The account-change flag is cleared here as well, so a change recorded before the
            // first launch is not reported again on the next call.
            if (AccountChange)
            {
                edit.putBoolean(PEOPLE_ACCOUNT_CHANGE, false);
                edit.apply();
            }

            UiOp = FIRSTTIME_LAUNCH;
        }
        else
        {
            if (AccountChange)
            {
                SharedPreferences.Editor edit= pref.edit();
                edit.putBoolean(PEOPLE_ACCOUNT_CHANGE, false);
                edit.apply();

                UiOp = ACCOUNT_CHANGE;
            }
        }

        return UiOp;
    }

    /**
     * Starts the dialog flow; the fragment is cast to BrowseContactsAllFragment here and in every
     * later callback. Any dialog already shown under DialogID is removed first, and the dialog
     * appears only once QueryGroupsTask finishes.
     */
    public static void startDialogAsync(Fragment f, boolean bCheckNewAccount, int DialogID, int WaitDialogID, boolean isFirstLaunch) {
        mFragmentRef = new WeakReference<Fragment>(f);
        mDialogID = DialogID;
        mWaitDlgID = WaitDialogID;
        mCheckNewAccount = bCheckNewAccount;

        // mSources is used later by bindView for type labels and to register and unregister the
        // SIM listener.
        mSources = AccountTypeManager.getInstance(f.getActivity());

        ((BrowseContactsAllFragment)f).RemoveShowDialog(mDialogID, null);

        mIsFirstLaunchDialog = isFirstLaunch;

        // On a first launch the SIM contacts may not be loaded yet, so a listener reruns the query
        // when they arrive. The callback object is reused across calls and its flag is reset so it
        // can fire again.
        if (isFirstLaunch) {

            if (mGetSimCallBackClass == null) {
                mGetSimCallBackClass = new GetSimCallBackClass(f);
            }
            mGetSimCallBackClass.setAlreadyExcute(false);

            mSources.registSimContactsListener(mGetSimCallBackClass);
        }

        new QueryGroupsTask().execute();
    }

    /**
     * Builds and shows the dialog directly. OK runs updateOnClick. Cancel hands the fragment the
     * visibility each account had when loaded, so nothing the user toggled is saved.
     */
    public static Dialog createDialog(final Fragment f, int DialogID, AccountAdapter adapter) {

        return new HtcAlertDialog.Builder(f.getActivity())
            .setTitle(R.string.DisplayViewContactsOptionLable)
            .setAdapter(adapter, null)
            .setInverseBackgroundForced(true)
            .setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                public void onCancel(DialogInterface dialog){
                    Bundle B = new Bundle();

                    B.putBoolean("isAfterDialogShow", true);

                    for (AccountDisplay account : mAccountDisplays) {
                        // Same key format that UpdateTask writes, with an empty last part when
                        // there is no data set; for example, account "a" of type "t" gives "a:t:".
                        String key = account.mName + ":" + account.mType + ":" + (TextUtils.isEmpty(account.mDataSet) ? "" : account.mDataSet);
                        B.putBoolean(key, account.mOriginalVisible);
                    }

                    // The dialog is closing, so SIM callbacks stop and the flag is reset so a
                    // later first-launch run can query again.
                    if (mGetSimCallBackClass != null)
                    {
                        mSources.unRegistSimContactsListener(mGetSimCallBackClass);
                        mGetSimCallBackClass.setAlreadyExcute(false);
                    }

                    ((BrowseContactsAllFragment)f).RemoveShowDialog(mDialogID, B);
                }
            })
            .setPositiveButton(R.string.va_ok, new updateOnClick(f.getActivity())).show();
    }

    /**
     * Stores the list captured by handleNewAccounts as the new baseline, then clears it so
     * repeated calls write only once per query. Does nothing when the fragment, its activity or
     * the captured list is missing.
     */
    public static void persistCurrentAccounts() {
        if (mFragmentRef != null) {
            Fragment f = mFragmentRef.get();
            if ((f != null) && (f.getActivity() != null) && (mCurrentAccounts != null)) {
                QueryGroupsTask.persistAccounts(f.getActivity(), mCurrentAccounts);
                mCurrentAccounts = null;
            }
        }
    }

    /**
     * Unregisters the SIM listener and drops it, so the next first-launch start builds a new one
     * bound to the new fragment.
     */
    public static void clearActivityRef(Fragment f)
    {
        if (mSources != null) {
            if (mGetSimCallBackClass != null) {
                mSources.unRegistSimContactsListener(mGetSimCallBackClass);
                mGetSimCallBackClass = null;
            }
        }
    }

    /**
     * On a dual-SIM device, either card being readable and writable counts as having a SIM.
     */
    private static boolean isHasSIM(Context context)
    {
        boolean hasSIM = false;
        if (Constants.isDualSimDevice())
        {
            if (ContactsUtils.canFirstSimCardReadWrite(context) || ContactsUtils.canSecondSimCardReadWrite(context))
            {
                hasSIM = true;
            }
        }
        else
        {
            if (ContactsUtils.canSimCardReadWrite(context, false))
            {
                hasSIM = true;
            }
        }
        return hasSIM;
    }

    /**
     * Collects the ids of SIM contacts eligible for import and fills isSDNArray and isFDNArray in
     * the same row order. Returns null when the provider gives no cursor; processImportIntent then
     * returns null and the import is skipped.
     */
    private static ArrayList<Integer> queryImportSIMID(ContentResolver cr)
    {
        if (DEBUG) { Log.d(TAG,  "query SIM card contacts"); }

        Cursor cursor = null;
        ArrayList<Integer> idList = new ArrayList<Integer>();
        String selection = HtcContactsContract.Picker.PICK_SIM_CONTACT;
        // The optional name filter is appended with AND; for example, selection "X" and filter "Y"
        // give "X AND Y".
        if (FeatureUtil.isFilterSIMContactNameEnabled())
        {
            String ExtStr = ImportSIMActivity.getFilterSIMNameSelection();
            if (!TextUtils.isEmpty(ExtStr))
            {
                selection = selection + " AND " + ExtStr;
            }
        }

        try
        {
            // A provider that does not know the extra column throws IllegalArgumentException, and
            // the catch retries with only the id column.
            if (Constants.isSIMExtraDialNumberEnabled)
            {
                cursor = cr.query(HtcContactsContract.Contacts.SIMPLE_CONTENT_URI, new String[] {"_id", "ext_account_name"}, selection, null, null);
            }
            else
            {
                cursor = cr.query(HtcContactsContract.Contacts.SIMPLE_CONTENT_URI, new String[] {"_id"}, selection, null, null);
            }
        }
        catch (IllegalArgumentException e)
        {
            if (DEBUG) { Log.d(TAG,  "no EXT_ACCOUNT_NAME field, get _id only"); }
            cursor = cr.query(HtcContactsContract.Contacts.SIMPLE_CONTENT_URI, new String[] {"_id"}, selection, null, null);
        }

        if (cursor == null)
        {
            idList = null;
        }
        else
        {
            int count = cursor.getCount();
            // -1 when the fallback query left out the column; every entry is then marked false.
            int index_ext_account_name = cursor.getColumnIndex("ext_account_name");

            int sdn_array_index = 0;
            int fdn_array_index = 0;
            // The arrays are sized from the row count so that index i lines up with entry i of
            // idList.
            if (count != 0) {
                isSDNArray = new boolean[count];
                isFDNArray = new boolean[count];
            }
            while (cursor.moveToNext())
            {
                // The id is narrowed to int because the list travels as an integer array-list
                // extra.
                long _id = cursor.getLong(0);
                //use to transfer import SIM card contacts;
                idList.add(Integer.valueOf((int) _id));

                isSDNArray[sdn_array_index] = false;
                isFDNArray[fdn_array_index] = false;
                if (index_ext_account_name != -1) {
                    String ext_account_name = cursor.getString(index_ext_account_name);
                    isSDNArray[sdn_array_index] = isSIMSDNContact(ext_account_name);
                } else {
                    isSDNArray[sdn_array_index] = false;
                }

                if (index_ext_account_name != -1) {
                    String ext_account_name = cursor.getString(index_ext_account_name);
                    isFDNArray[fdn_array_index] = isSIMFDNContact(ext_account_name);
                } else {
                    isFDNArray[fdn_array_index] = false;
                }

                sdn_array_index++;
                fdn_array_index++;
            }

            cursor.close();
        }
        return idList;
    }

    /**
     * True only for an exact match with "SIM_SDN"; null gives false.
     */
    private static boolean isSIMSDNContact(String ext_account_name)
    {
        if (ext_account_name != null && "SIM_SDN".equals(ext_account_name))
        {
            return true;
        }
        return false;
    }

    /**
     * True only for an exact match with "SIM_FDN"; null gives false.
     */
    private static boolean isSIMFDNContact(String ext_account_name)
    {
        if (ext_account_name != null && "SIM_FDN".equals(ext_account_name))
        {
            return true;
        }
        return false;
    }

    /**
     * Builds the import activity intent only when at least one id was found; a null or empty list
     * gives null, which UpdateTask treats as no import. The target account is the remembered
     * phonebook account when that feature is on and one was found, and a fixed default account
     * otherwise. The SDN and FDN arrays travel with the id list and must be in the same order.
     */
    private static Intent processImportIntent(Context context, ArrayList<Integer> result)
    {
        Intent intent = null;
        if (result != null && result.size() > 0)
        {
            intent = new Intent(context, ImportSIMActivity.class);
            if (FeatureUtil.isMyPhoneBookEnabled() && mMyPhonebookAccount != null)
            {
                intent.putExtra("account_name", mMyPhonebookAccount.name);
                intent.putExtra("account_type", mMyPhonebookAccount.type);
            }
            else
            {
                intent.putExtra("account_name", "pcsc");
                intent.putExtra("account_type", "com.htc.android.pcsc");
            }
            intent.putExtra("importSIMByIDList", true);
            intent.putExtra("isImportAllSimContact", true);
            intent.putIntegerArrayListExtra("SELECTED_ID", result);
            intent.putExtra("SELECTED_SIM_CONTACT_IS_SDN", isSDNArray);
            intent.putExtra("SELECTED_SIM_CONTACT_IS_FDN", isFDNArray);
        }
        return intent;
    }

    /**
     * Reports whether any raw contact exists by summing column index 3 over every row of the
     * counts URI. A null activity or resolver, or any exception while querying or reading, returns
     * true. So "no contacts" is reported only when the counts were actually read and summed to
     * zero.
     */
    public static boolean getHasContactBeforeFromDB(Activity activity) {
        boolean ret;
        if (activity == null) {
            ret = true;
        } else {
            ContentResolver resolver = activity.getContentResolver();
            if (resolver == null) {
                ret = true;
            } else {
                Uri uri = Uri.parse("content://com.android.contacts/rawcontact/counts");
                Cursor c = null;
                int count = 0;
                boolean result = false;
                try {
                    c = resolver.query(uri, null, null, null, null);
                    if (c.moveToFirst()) {
                        do {
                            //the count of CONTACT column is index = 3
                            count += c.getInt(3);
                        } while (c.moveToNext());
                    }
                    if (count > 0) {
                        result = true;
                    }
                    ret = result;
                } catch (Exception e) {
                    Log.w(TAG, "Error getHasContactBeforeFromDB:"+e);
                    ret = true;
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * True exactly when an activity is given.
     */
    public static boolean getShouldCheckImportDialog(Activity activity) {
        boolean shouldCheck = false;
        if (activity != null) {
            shouldCheck = true;
        }

        return shouldCheck;
    }

    /**
    * Utility method for applying a batch in chunks to avoid the Binder
    * transaction limit (for large batches).
    *
    * @param resolver An instance of ContentResolver, if one is available.
    *                     If this is null, the batch will not be applied.
    * @param operations The set of operations to be applied.
    */
    public static void limitApplyBatch(ContentResolver resolver, ArrayList<ContentProviderOperation> operations)
    {
        // Splits the list into full chunks of Max_APPLY_OPERATIONS followed by one remainder
        // chunk; for example, 1234 operations are sent as 500, 500 and 234. A null resolver, or a
        // null or empty list, does nothing. Each chunk is a separate applyBatch call, so an
        // exception in a later chunk is logged, stops the remaining chunks, and leaves earlier
        // chunks applied.
        if (resolver != null)
        {
            if (operations != null)
            {
                if (operations.size() != 0)
                {
                    try
                    {
                        if (operations.size() <= Max_APPLY_OPERATIONS)
                        {
                            resolver.applyBatch(ContactsContract.AUTHORITY, operations);
                        } else
                        {
                            int CP_Apply_Times = operations.size() / Max_APPLY_OPERATIONS;
                            int Remain_Apply_Num = operations.size() % Max_APPLY_OPERATIONS;
                            int Apply_Start_Position = 0;
                            int Apply_End_Position = 0;

                            for (int Index_NO_Times = 0 ; Index_NO_Times < CP_Apply_Times ; Index_NO_Times++)
                            {
                                ArrayList<ContentProviderOperation> apply_operations = new ArrayList<ContentProviderOperation>();
                                // Chunk k covers the half-open range from 500k to 500(k+1).
                                Apply_Start_Position = Max_APPLY_OPERATIONS * Index_NO_Times;
                                Apply_End_Position = Max_APPLY_OPERATIONS * (Index_NO_Times + 1);

                                apply_operations.addAll(operations.subList(Apply_Start_Position, Apply_End_Position));
                                resolver.applyBatch(ContactsContract.AUTHORITY, apply_operations);

                                Apply_Start_Position += Max_APPLY_OPERATIONS;
                                Apply_End_Position += Max_APPLY_OPERATIONS;
                            }
                            if (Remain_Apply_Num > 0)
                            {
                                ArrayList<ContentProviderOperation> apply_operations = new ArrayList<ContentProviderOperation>();
                                // The remainder starts right after the last full chunk, for
                                // example at 1000 when there are 1234 operations.
                                Apply_Start_Position = Max_APPLY_OPERATIONS * CP_Apply_Times;
                                Apply_End_Position = Apply_Start_Position + Remain_Apply_Num;

                                apply_operations.addAll(operations.subList(Apply_Start_Position, Apply_End_Position));
                                resolver.applyBatch(ContactsContract.AUTHORITY, apply_operations);
                            }
                        }
                    }
                    catch (RemoteException e)
                    {
                        Log.e(TAG, "Problem saving display groups", e);
                    }
                    catch (OperationApplicationException e)
                    {
                        Log.e(TAG, "Problem saving display groups", e);
                    }
                }
            }
        }
    }

    /**
     * SIM contacts listener, registered only on a first launch. When SIM contacts arrive, it
     * reruns QueryGroupsTask so the dialog can include the SIM account, at most once until its
     * flag is reset.
     */
    protected static class GetSimCallBackClass implements AccountTypeManager.onGetSimContactsListener {

        WeakReference<Fragment> mTarget;

        /**
         * Blocks repeat queries after one has run. It is reset by startDialogAsync, the cancel
         * handler and UpdateTask.onPostExecute.
         */
        private boolean mAlreadyExcute = false;

        public GetSimCallBackClass (Fragment target) {
            mTarget = new WeakReference<Fragment>(target);
        }

        public void setAlreadyExcute(boolean value) {
            mAlreadyExcute = value;
        }

        @Override
        public void onReceiveSimContact()
        {
            Fragment target = mTarget.get();
            if (target == null || !target.isAdded()) {
                return;
            }

            if (mAlreadyExcute) {
                return;
            }

            // Skips the re-query when the shown list already holds a SIM account type under a name
            // other than "SIM_SDN".
            if (mAccountDisplays != null) {
                for (AccountDisplay account : mAccountDisplays) {
                    // The account is not sim sdn.
                    if(!(account.mName.equals("SIM_SDN"))) {
                        if (SIMAccount.isSIMContactAccountType(account.mType)) {
                            if (DEBUG) { Log.v("Sam TEST", "Already contain SIM account"); }
                            return;
                        }
                    }
                }
            }

            if (DEBUG) { Log.v("Sam TEST", "Query after receive SIM"); }
            // The rerun's onPostExecute swaps a new adapter into the dialog if it is already
            // showing.
            new QueryGroupsTask().execute();
            mAlreadyExcute = true;
        }
    }

    /**
     * Runs after OK. It writes visibility changes and, on a first launch, may query SIM contacts
     * for import. The result is the SIM id list, or null when there is nothing to import.
     */
    public static class UpdateTask extends AsyncTask<Void, Void, ArrayList<Integer> > {
        private boolean mShouldImportSim = false;
        /**
         * Maps "name:type:dataSet" to whether any synced group of that account is visible; handed
         * to the fragment in onPostExecute.
         */
        private HashMap<String, Boolean> mReturnReslut = new HashMap<String, Boolean>();

        public void setShouldImportSim(boolean value) {
            mShouldImportSim = value;
        }

        @Override
        protected void onPreExecute() {
            // Relies on startDialogAsync having set mFragmentRef; the wait dialog is shown only
            // while the fragment is attached.
            Fragment f = mFragmentRef.get();
            if (f != null && f.isAdded()) {
                ((BrowseContactsAllFragment)f).showCreateDialog(f, mWaitDlgID, null);
            }
        }

        @Override
        protected ArrayList<Integer> doInBackground(Void... params) {
            ArrayList<Integer> uidList = null;
            if (mFragmentRef != null) {
                Fragment f = mFragmentRef.get();
                if (f != null) {
                    Activity activity = f.getActivity();
                    if (activity != null) {

                        ContentResolver resolver = activity.getContentResolver();
                        mReturnReslut.clear();

                        try {

                            // With no account list loaded there is nothing to save, and the SIM
                            // query is skipped as well because of this early return.
                            if (mAccountDisplays == null) {
                                return uidList;
                            }

                            ArrayList<ContentProviderOperation> operations = Lists.newArrayList();

                            for (AccountDisplay account : mAccountDisplays) {

                                if (account != null) {

                                    String key = account.mName + ":" + account.mType + ":" + (TextUtils.isEmpty(account.mDataSet) ? "" : account.mDataSet);

                                    if (DEBUG) { Log.v("updateSettings", "People setup Wizard :" + key + ";is visible:" + account.isChildVisible()); }

                                    // isChildVisible looks only at synced groups, the same ones
                                    // setVisible changed.
                                    mReturnReslut.put(key, account.isChildVisible());

                                    // Each account appends operations for its changed groups; all
                                    // accounts are applied together after the loop.
                                    account.buildDiff(operations);
                                }
                            }

                            limitApplyBatch(resolver, operations);

                        } catch (Exception e) {
                            Log.e(TAG, "Problem saving display groups", e);
                        }

                        // SIM ids are queried only on a first launch when the user left the import
                        // box ticked.
                        if (mIsFirstLaunchDialog && mShouldImportSim) {
                            uidList = queryImportSIMID(resolver);
                        }
                    }
                }
            }
            return uidList;
        }

        @Override
        protected void onPostExecute(ArrayList<Integer> result) {

            Fragment f = mFragmentRef.get();
            if (f != null && f.isAdded()) {
                // A null intent means no SIM import, and the other branch closes the dialogs with
                // the saved visibility instead.
                Intent intent = processImportIntent(f.getActivity(), result);
                if (intent != null) {
                    ((BrowseContactsAllFragment)f).RemoveShowDialog(mWaitDlgID, null);
                    ((BrowseContactsAllFragment)f).RemoveShowDialog(mDialogID, null);

                    ((BrowseContactsAllFragment)f).setShowAccountVisible(mReturnReslut);
                    ((BrowseContactsAllFragment)f).startActivityForResult(intent, 61447);
                } else {
                    // The bundle carries "isAfterDialogShow" plus one entry per account key, the
                    // same layout the cancel handler builds from the original values.
                    Bundle B = new Bundle();
                    B.putBoolean("isAfterDialogShow", true);

                    for (String key : mReturnReslut.keySet()) {
                        B.putBoolean(key, mReturnReslut.get(key));
                    }

                    ((BrowseContactsAllFragment)f).RemoveShowDialog(mWaitDlgID, null);
                    ((BrowseContactsAllFragment)f).RemoveShowDialog(mDialogID, B);
                }

                // The dialog flow has ended, so the SIM listener stops and its flag is reset.
                if (mGetSimCallBackClass != null)
                {
                    mSources.unRegistSimContactsListener(mGetSimCallBackClass);
                    mGetSimCallBackClass.setAlreadyExcute(false);
                }
            }
        }
    }

    /**
     * Background task that loads the accounts and their groups, then shows
     * the account visibility dialog.
     */
    private static class QueryGroupsTask extends AsyncTask<Void, Void, AccountDisplay[]> {
        /**
         * Whether contacts already exist; together with the first-launch flag it decides whether
         * the plugin footer is wanted.
         */
        private boolean mHasContact = false;
        public QueryGroupsTask() {
        }

        @Override
        protected AccountDisplay[] doInBackground(Void... params) {
            if (DEBUG) { Log.d(TAG, "QueryGroupTask - doInBackground"); }

            // With the import feature on, the final value comes from getHasContactBeforeFromDB,
            // which gives true when there is no activity. With the feature off, the device is
            // treated as having contacts.
            if (FeatureUtil.supportFriendNoteImport()) {//funcionallity only for friendnote import. has different processing
                Fragment f = null;
                if (mFragmentRef == null) {
                    mHasContact = true;
                } else {
                    f = mFragmentRef.get();
                }

                if (f == null) {
                    mHasContact = true;
                }

                Activity activity = null;

                if (f != null) {
                     activity = f.getActivity();
                }

                if (activity == null) {
                    mHasContact = true;
                }

                mHasContact = getHasContactBeforeFromDB(activity);
            } else {
                mHasContact = true;
            }

            AccountDisplay[] result = null;

            // Shows only new accounts when startDialogAsync asked for that, and every account
            // otherwise.
            if (mCheckNewAccount) {
                result = handleNewAccounts();
            } else {
                result = handleAllAccounts();
            }

            return result;
        }

        /**
         * Loads every shown account and saves the list as the baseline. Returns null when the
         * fragment or activity is gone, and onPostExecute then does nothing.
         */
        protected AccountDisplay[] handleAllAccounts() {

            AccountDisplay[] accounts = null;

            if (mFragmentRef != null) {
                Fragment f = mFragmentRef.get();
                if (f != null) {
                    Activity activity = f.getActivity();
                    if (activity != null) {
                        ContentResolver resolver = activity.getContentResolver();
                        ArrayList<AccountWithDataSet> accountlist = mSources.getAccountsList(false);
                        ArrayList<AccountWithDataSet> filtered_accountlist = Lists.newArrayList();
                        AccountTypeManager accountTypes = AccountTypeManager.getInstance(activity.getApplication());

                        for (AccountWithDataSet account : accountlist) {
                            AccountType acctype = accountTypes.getAccountTypeForAccount(account);
                            // Extension account types with no data are skipped, except accounts of
                            // type "com.google".
                            if (acctype.isExtension() && !account.hasData(activity) && !"com.google".equals(account.type)) {
                                continue;
                            }
                            if (!isExcludedAccountType(account.type) ) {
                                filtered_accountlist.add(account);
                            }
                            // The last account of the phonebook type that passes the extension
                            // check is remembered for SIM import. If none is found, the previous
                            // value stays.
                            if ("com.htc.android.myphonebook".equals(account.type)) {
                                mMyPhonebookAccount = account;
                            }
                        }

                        accounts = new AccountDisplay[filtered_accountlist.size()];

                        int account_count = 0;
                        for (AccountWithDataSet account : filtered_accountlist) {
                            // Each constructor queries the provider for the account's groups,
                            // which is why this runs in the background.
                            accounts[account_count] = new AccountDisplay(
                                    resolver, account.name, account.type, account.dataSet);
                            account_count++;
                        }

                        // Saved as the baseline that a later new-account check compares against.
                        persistAccountDisplay(activity, accounts);
                    }
                }
            }
            return accounts;
        }

        /**
         * Returns only accounts absent from the stored baseline; for example, baseline {a, b} and
         * current {a, b, c} give just c. Returns null when nothing is new or the fragment or
         * activity is gone, and the dialog is then not shown.
         */
        protected AccountDisplay[] handleNewAccounts() {

            AccountDisplay[] display_accounts = null;

            if (mFragmentRef == null) {
                return null;
            }

            Fragment f = mFragmentRef.get();
            if (f == null) {
                return null;
            }
            Activity activity = f.getActivity();
            if (activity == null) {
                return null;
            }

            SharedPreferences pref = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_MULTI_PROCESS);
            // Baseline entries are read from keys 1 to count; a missing string defaults to "".
            int prev_account_count = pref.getInt(ACCOUNT_COUNT, 0);

            ArrayList<AccountWithDataSet> prev_accounts = Lists.newArrayList();

            for (int i = 0 ; i < prev_account_count ; i++) {
                String name = pref.getString(ACCOUNT_NAME+(i+1), "");
                String type = pref.getString(ACCOUNT_TYPE+(i+1), "");
                String dataSet = pref.getString(DATA_SET+(i+1), "");

                AccountWithDataSet  account = new AccountWithDataSet(name, type, dataSet);

                prev_accounts.add(account);
            }

            ArrayList<AccountWithDataSet> current_accounts = mSources.getAccountsList(false);
            ArrayList<AccountWithDataSet> new_accounts = Lists.newArrayList();

            AccountTypeManager accountTypes = AccountTypeManager.getInstance(activity.getApplication());

            for (AccountWithDataSet account : current_accounts) {
                // Check excluded
                if (isExcludedAccountType(account.type))
                    continue;

                // Check for at least one data entry specified in the DataKind
                AccountType acctype = accountTypes.getAccountTypeForAccount(account);
                // Same filters as handleAllAccounts, so a skipped account is never reported as
                // new.
                if (acctype.isExtension() && !account.hasData(activity) && !"com.google".equals(account.type)) {
                    continue;
                }

                boolean bFound = false;
                for (AccountWithDataSet prevAccount : prev_accounts) {
                    // A match needs equal name, type and data set, with null and empty data sets
                    // treated alike.
                    if (account.name.equals(prevAccount.name) && account.type.equals(prevAccount.type) && isDatasetEqual(account.dataSet, prevAccount.dataSet)) {
                        bFound = true;
                        break;
                    }
                }
                if (bFound == false) {
                    new_accounts.add(account);
                }
            }

            // Captured even when nothing is new, so persistCurrentAccounts can still store the
            // latest list.
            mCurrentAccounts = current_accounts;

            if (new_accounts.size() == 0) {
                return null;
            }

            ContentResolver resolver = activity.getContentResolver();

            display_accounts = new AccountDisplay[new_accounts.size()];

            int display_account_count = 0;
            for (AccountWithDataSet account : new_accounts) {
                display_accounts[display_account_count] = new AccountDisplay(
                        resolver, account.name, account.type, account.dataSet);
                display_account_count++;
            }

            return display_accounts;
        }

        /**
         * Treats null as "", so null and "" compare equal while "x" and "" do not.
         */
        private boolean isDatasetEqual(String d1, String d2) {
            if (d1 == null) {
                d1 = "";
            }
            if (d2 == null) {
                d2 = "";
            }
            return d1.equals(d2);
        }

        /**
         * Replaces the stored list: removes the old numbered keys, then writes the new count and
         * keys from 1. A null data set passed to putString removes that key, so it reads back as
         * the "" default, which isDatasetEqual matches to null.
         */
        protected void persistAccountDisplay(Activity activity, AccountDisplay[] accounts) {

            SharedPreferences pref = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = pref.edit();

            int count = pref.getInt(ACCOUNT_COUNT, 0);

            for (int i = 0; i < count; i++) {
                edit.remove(ACCOUNT_NAME+(i+1));
                edit.remove(ACCOUNT_TYPE+(i+1));
                edit.remove(DATA_SET+(i+1));
            }

            edit.putInt(ACCOUNT_COUNT, accounts.length);

            int i = 1;

            for (AccountDisplay account : accounts) {
                edit.putString(ACCOUNT_NAME+i, account.mName);
                edit.putString(ACCOUNT_TYPE+i, account.mType);
                edit.putString(DATA_SET+i, account.mDataSet);
                i++;
            }

            edit.apply();
        }

        /**
         * Like persistAccountDisplay but skips excluded types and stores a null data set as "".
         * The count is the number actually written; for example, three accounts with one excluded
         * give keys 1 and 2 and a count of 2.
         */
        private static void persistAccounts(Activity activity, ArrayList<AccountWithDataSet>accournts) {
            SharedPreferences pref = activity.getSharedPreferences(PREFS_NAME, Activity.MODE_MULTI_PROCESS);
            SharedPreferences.Editor edit = pref.edit();

            int count = pref.getInt(ACCOUNT_COUNT, 0);

            for (int i = 0; i < count; i++) {
                edit.remove(ACCOUNT_NAME+(i+1));
                edit.remove(ACCOUNT_TYPE+(i+1));
                edit.remove(DATA_SET+(i+1));
            }

            int i = 1;
            for (AccountWithDataSet account : accournts) {
                if (!isExcludedAccountType(account.type)) {
                    edit.putString(ACCOUNT_NAME+i, account.name);
                    edit.putString(ACCOUNT_TYPE+i, account.type);
                    edit.putString(DATA_SET+i, account.dataSet == null? "" : account.dataSet);
                    i++;
                }
            }
            edit.putInt(ACCOUNT_COUNT, i-1);
            edit.apply();
        }

        /**
         * Because && binds tighter than ||, the first two types are always excluded and the third
         * only when messaging is not in convergent mode.
         */
        protected static boolean isExcludedAccountType(String acctype)
        {
            return   (("com.htc.socialnetwork.flickr".equals(acctype))
                || ("com.htc.friendstream.sinaweiboplugin".equals(acctype))
                || ("com.htc.rcs".equals(acctype)) && !RCSeUtils.isMessageInConvergentMode());
        }


        /**
         * The footer is wanted on a first launch, or when the import feature is supported and no
         * contacts exist.
         */
        private boolean shouldShowFriendNoteButton() {
            return (mIsFirstLaunchDialog || (!mHasContact && FeatureUtil.supportFriendNoteImport()));
        }

        /**
         * Returns true and fills the given list with plugin entries when the footer should appear.
         * Returns false when the fragment is gone, the footer is not wanted, or no plugins are
         * found. With no activity or package manager it returns true and leaves the list
         * untouched.
         */
        private boolean processFriendNoteDialog(ArrayList<ResolveInfo> getPlugInfos) {

            boolean result = false;

            Fragment f = mFragmentRef.get();

            if (f == null || !f.isAdded()) {
                return result;
            }

            if (FeatureUtil.supportFriendNoteImport() && shouldShowFriendNoteButton()) {

                Activity activity = f.getActivity();

                result = true;

                if(shouldShowFriendNoteButton()) {

                    if (activity == null || activity.getPackageManager() == null) {
                        return true;
                    }

                    PackageManager PM = activity.getPackageManager();

                    if (getPlugInfos != null) {
                        getPlugInfos.addAll(BrowseContactsAllFragment.getPeopleSupportPlug(PM));
                    }

                    if ((getPlugInfos == null) || (getPlugInfos.size() == 0)) {
                        result = false;
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(AccountDisplay[] result) {
            if (DEBUG) { Log.d(TAG, "QueryGroupTask - onPostExecute"); }

            Fragment f = mFragmentRef.get();
            if (f == null || !f.isAdded()) {
                return;
            }

            if (result != null) {

                List<ResolveInfo> plugInfos = null;

                ArrayList<ResolveInfo> getPlugInfos = new ArrayList<ResolveInfo>();

                boolean getResult = processFriendNoteDialog(getPlugInfos);

                // Plugins are used only when the call succeeded and actually found some.
                if ((true == getResult) && (getPlugInfos != null) && (getPlugInfos.size() > 0)) {
                    plugInfos = getPlugInfos;
                }

                Activity activity = f.getActivity();
                // On a first launch the plugin list is queried directly and replaces the earlier
                // one, even when empty.
                if (mIsFirstLaunchDialog && activity != null && activity.getPackageManager() != null) {
                    PackageManager PM = activity.getPackageManager();
                    plugInfos = BrowseContactsAllFragment.getPeopleSupportPlug(PM);
                }

                AccountAdapter adapter = new AccountAdapter(f.getActivity(), 104, result);

                // Published before the dialog appears so that the OK, cancel and SIM handlers see
                // these accounts.
                mAccountDisplays = result;

                if (plugInfos != null) {
                    adapter.setFootInfo(plugInfos);
                }
                // A dialog that already exists means this is a rerun, such as one from the SIM
                // callback, so it is reused instead of creating another.
                Dialog existedSelectVisibleDialog = ((BrowseContactsAllFragment)f).getSelectVisibleDialogIfNotSet();
                if (existedSelectVisibleDialog == null) {
                    // With no plugins, or an empty list while isAABEnabled is false, the fragment
                    // creates the dialog itself. Otherwise the dialog is built here and registered
                    // with the fragment.
                    if (plugInfos == null || (plugInfos.size() == 0 && !FeatureUtil.isAABEnabled())) {
                        ((BrowseContactsAllFragment)f).showCreateDialog(f, mDialogID, adapter);
                        existedSelectVisibleDialog = ((BrowseContactsAllFragment)f).getSelectVisibleDialogIfNotSet();
                    } else {
                        Dialog d = SelectVisibleContactAccounts.createDialog(f, mDialogID, adapter);
                        ((BrowseContactsAllFragment)f).setSelectVisibleDialogIfNotSet(d);
                    }
                } else {
                    // Only a showing dialog gets the new adapter; an existing hidden dialog is
                    // left unchanged.
                    if (existedSelectVisibleDialog.isShowing() && HtcAlertDialog.class.isInstance(existedSelectVisibleDialog)) {
                        ListView listView = ((HtcAlertDialog)existedSelectVisibleDialog).getListView();
                        listView.setAdapter(adapter);
                    }
                }
                ((BrowseContactsAllFragment)f).setNewAccountDialogShow(true);
            }
        }
    }

    /**
     * One account in the dialog together with its groups. mVisible follows the checkbox, while
     * mOriginalVisible keeps the loaded state so a cancel can report it.
     */
    public static class AccountDisplay {
        public String mName;
        public String mType;
        public String mDataSet;
        public AccountTypeWithDataSet mTypeAndDataSet;
        private String mAccountTypeDisplayName;
        private String mAccountNameDisplayName;

        public boolean mVisible = false;
        public boolean mOriginalVisible = false;

        public ArrayList<GroupDelta> mSyncedGroups = Lists.newArrayList();
        public GroupDelta mUngrouped;



        /**
         * Empty display with no groups; mUngrouped stays null.
         */
        public AccountDisplay()
        {
            mName = "";
            mType = "";
        }

        /**
         * Loads the account's non-deleted groups and its ungrouped setting. The account counts as
         * visible if any loaded group or the ungrouped setting is visible. If the query returns
         * null, the constructor returns with no groups and a null mUngrouped.
         */
        public AccountDisplay(
                ContentResolver resolver, String accountName, String accountType, String dataSet) {

            mName = accountName;
            mType = accountType;
            mDataSet = dataSet;
            mTypeAndDataSet = AccountTypeWithDataSet.get(accountType, dataSet);

            // Query the groups belonging to this account
            final String mWhere = ContactsContract.Groups.DELETED + "  = 0";

            Uri.Builder groupsUriBuilder = ContactsContract.Groups.CONTENT_URI.buildUpon()
                    .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
                    .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, accountType);
            // The data set filter is added only when non-null.
            if (dataSet != null) {
                groupsUriBuilder = groupsUriBuilder
                        .appendQueryParameter(ContactsContract.RawContacts.DATA_SET, dataSet);
            }
            final Uri groupsUri = groupsUriBuilder.build();
            final Cursor groups = resolver.query(groupsUri, null, mWhere, null, null);

            if (groups == null) {
                // Return early if querying failed
                return;
            }

            // Walk through all matching groups adding to our child list

            EntityIterator iterator = ContactsContract.Groups.newEntityIterator(groups);
            try {
                int idxDataSet = groups.getColumnIndex(ContactsContract.Groups.DATA_SET);
                boolean hasGroups = false;
                while (iterator.hasNext()) {
                    // The data set is read from the cursor row the iterator is on and copied into
                    // the values, so GroupDelta sees each group's data set.
                    final String groupDataSet = groups.getString(idxDataSet);
                    final ContentValues values = iterator.next().getEntityValues();
                    if (groupDataSet != null) {
                        values.put(ContactsContract.Groups.DATA_SET, groupDataSet);
                    }
                    final GroupDelta group = GroupDelta.fromBefore(values);

                    addGroup(group);
                    if (group.getVisible()) {
                        mVisible = true;
                        mOriginalVisible = true;
                    }
                }
                // Tells the ungrouped setting whether the account has any synced groups.
                hasGroups = (mSyncedGroups.size() > 0);

                // Create setting for non-grouped contacts
                mUngrouped = GroupDelta.fromSettings(resolver, accountName, accountType, dataSet, hasGroups);
                if (mUngrouped.getVisible()) {
                    mVisible = true;
                    mOriginalVisible = true;
                }
                addGroup(mUngrouped);
            } finally {
                iterator.close();
            }
        }

        /**
         * Add given group to our children list.
         */
        private void addGroup(GroupDelta group) {
            // Only synced groups are kept, so setVisible, buildDiff and isChildVisible ignore the
            // rest. A visible unsynced group still set mVisible in the constructor.
            if (group.getShouldSync()) {
                mSyncedGroups.add(group);
            }
        }

        /**
         * Build a diff against any changes in child GroupDelta instances.
         */
        public HashMap<Long, Boolean> buildDiff(ArrayList<ContentProviderOperation> operationList) {
            // Returns each synced group's id mapped to its visibility. Operations are appended
            // only when buildGroupDiff returns non-null; UpdateTask uses the appended operations
            // and ignores the map.
            HashMap<Long, Boolean> visibleById = new HashMap<Long, Boolean>();
            for (GroupDelta group : mSyncedGroups) {
                final ContentProviderOperation operation = group.buildGroupDiff();
                if (operation != null) {
                    operationList.add(operation);
                }
                visibleById.put(group.getId(), group.getVisible());
            }
            return visibleById;
        }

        public String getAccountTypeDisplayString() {
            return mAccountTypeDisplayName;
        }

        public void setAccountTypeDisplayName(String name) {
            mAccountTypeDisplayName = name;
        }

        public String getAccountNameDisplayString() {
            return mAccountNameDisplayName;
        }

        public void setAccountNameDisplayName(String name) {
            mAccountNameDisplayName = name;
        }

        /**
         * Applies the same visibility to every synced group, including the ungrouped entry when it
         * syncs.
         */
        public void setVisible(boolean visible) {
            mVisible = visible;
            for (GroupDelta group : mSyncedGroups) {
                group.putVisible(mVisible);
            }
        }

        /**
         * True when at least one synced group is visible; false when there are no synced groups.
         */
        public boolean isChildVisible() {
            for (GroupDelta group : mSyncedGroups) {
                if (group.getVisible()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Rows are an optional SIM header and SIM import checkbox, a description header, one row per
     * account, then plugin footer rows. With SIM rows, positions are 0 SIM header, 1 SIM checkbox,
     * 2 header, and accounts from 3; without them, the header is at 0 and accounts start at 1.
     */
    public static class AccountAdapter extends ArrayAdapter<AccountDisplay> {

        private static final String ACCOUNT_TYPE_ITEM_TAG = "account_type_item_tag";

        /**
         * Static, so each new adapter overwrites these for any other adapter still alive.
         */
        private static int mSimHeaderType = 0;
        private static int mSimItemType = 0;
        private static int mHeaderType = 0;
        private static int mItemType = 0;

        private ArrayList<FooterStructure> mFooterInfos;

        private boolean mShouldImportSim = false;

        /**
         * Added to a footer's type so footer types follow the others: 2 and 3 without SIM rows, 4
         * and 5 with them.
         */
        private int mFooterTypeShift = 2;
        private int mSimHeaderPosition = -1;
        private int mSimItemPosition = -1;
        private int mHeaderPosition = -1;
        /**
         * Whether the user left SIM import ticked; read by checkIfNeedImportSIMContacts.
         */
        private boolean isSimChecked = true;

        public AccountDisplay[] mAccounts;
        private LayoutInflater mInflater;

        public AccountAdapter(Context context, int resource, AccountDisplay[] objects) {
            super(context, resource, objects);
            mAccounts = objects;

            /* Use to process new view of listitemBuilder and correspond view data
             * need to decide data mod type for 2 (included header).
             * First is if need to show SIMcard header;
             * Second will change header location dynamically by SIMcard header.
             */
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // SIM rows appear only on a first launch with a usable SIM.
            if (mIsFirstLaunchDialog && isHasSIM(context))
            {
                mShouldImportSim = true;
            }

            if (mShouldImportSim)
            {
                mSimHeaderPosition = 0;
                mSimItemPosition = 1;
                mHeaderPosition = 2;
                mSimHeaderType = 0;
                mSimItemType = 1;
                mHeaderType = 2;
                mItemType = 3;
                mFooterTypeShift = 4;
            }
            else
            {
                mHeaderPosition = 0;
                mSimHeaderPosition = -1;
                mSimItemPosition = -1;
                mSimHeaderType = 0;
                mSimItemType = 0;
                mHeaderType = 0;
                mItemType = 1;
            }
        }

        /**
         * Example: with SIM rows and 2 accounts the header is at 2, so position 5 gives footer
         * index 5-2-3=0 and type mType+4, while positions 3 and 4 give mItemType. Without SIM rows
         * and with 2 accounts, position 3 gives footer index 0.
         */
        @Override
        public int getItemViewType(int position)
        {
            int header_count = super.getCount();

            int footer_info_position = position - header_count - (mHeaderPosition + 1);

            FooterStructure tempInfo = null;
            if (footer_info_position >= 0 && footer_info_position < mFooterInfos.size()) {
                tempInfo = mFooterInfos.get(footer_info_position);
            }

            return (tempInfo != null) ? (tempInfo.mType + mFooterTypeShift) :
                ((mShouldImportSim && position == 0) ? mSimHeaderType :
                    ((mShouldImportSim && (1 == position)) ? mSimItemType :
                        (((!mShouldImportSim && position == 0) || (mShouldImportSim && (2 == position))) ? mHeaderType : mItemType)));
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        /**
         * Two base types (header and account), plus two for the SIM rows, plus two footer types
         * when any footer entry exists.
         */
        @Override
        public int getViewTypeCount() {
            int presentCount = 0;

            if (mShouldImportSim)
            {
                presentCount = 2;
            }

            if ((mFooterInfos == null) || (mFooterInfos.size() == 0)) {
                return presentCount + 2;
            }
            return presentCount + 4;//normal, header, footer button, footer header
        }

        /**
         * Example: 3 accounts with SIM rows and 2 footer entries give 3+1+2+2=8.
         */
        @Override
        public int getCount() {
            int total = super.getCount() + 1 + ((mShouldImportSim) ? 2 : 0);
            total += ((mFooterInfos == null) ? 0 : mFooterInfos.size());
            return total;
        }

        /**
         * Returns null for headers, SIM rows and footer rows. Account rows map back past the
         * header; for example, with SIM rows position 3 gives account 0.
         */
        @Override
        public AccountDisplay getItem(int position) {

            AccountDisplay temObj = null;

            int temType = getItemViewType(position);

            if (temType == mItemType) {
                int newPosition = position - mHeaderPosition - 1;
                temObj = super.getItem(newPosition);
            }

            return temObj;
        }

        @Override
        public int getPosition(AccountDisplay item) {
            // Returns the index in the account array, not the list position.
            return super.getPosition(item);
        }

        protected View newPluginHeaderView(int position) {
            View rootView = mInflater.inflate(R.layout.specific_generic_dialog_text_multiple_line_layout, null);

            rootView.setClickable(false);

            return rootView;
        }

        protected void bindPluginHeaderView(int position, View view, ViewGroup parent) {

            int count = super.getCount();

            // Same offset that getItemViewType uses to find the footer entry.
            final int realPositionIndex = position - count - (mHeaderPosition + 1);

            final View setView = view.findViewById(R.id.text_multiple_line);

            if (setView != null && TextView.class.isInstance(setView) && realPositionIndex < mFooterInfos.size()) {
                final FooterStructure setInfo = mFooterInfos.get(realPositionIndex);
                if (setInfo.mType == FooterStructure.Footer_HEADER_TYPE) {
                    ((TextView)setView).setText(setInfo.mShowText);
                }
            }
        }

        protected View newPluginButtonView(int position) {

            return mInflater.inflate(R.layout.specific_event_dialog_button_layout, null);
        }

        /**
         * Binds a plugin button. Clicking it launches the plugin activity by explicit class, with
         * the plugin query action and both plugin categories.
         */
        protected void bindPluginButtonView(int position, View view, ViewGroup parent) {

            int count = super.getCount();

            final int realPositionIndex = position - count - (mHeaderPosition + 1);

            final View setView = view.findViewById(R.id.Button);

            if (setView != null && HtcRimButton.class.isInstance(setView) && realPositionIndex < mFooterInfos.size()) {
                final FooterStructure setInfo = mFooterInfos.get(realPositionIndex);
                if (setInfo.mType == FooterStructure.Footer_ITEM_TYPE) {
                    final Context context = getContext();

                    final String packageName = setInfo.mPackageName;
                    final String packageClassName = setInfo.mClassName;

                    final HtcRimButton button = (HtcRimButton)setView;

                    button.setText(setInfo.mShowText);

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick (View view) {
                            Intent intent = new Intent(Constants.INTENT_QUERY_PEOPLE_SUPPORT_PLUG, null);
                            intent.addCategory(Constants.INTENT_CATEGORY_PLUG_IN_MENU_SET);
                            intent.addCategory(Constants.INTENT_CATEGORY_PLUG_IN_SETUP_WIZAED);
                            intent.setClassName(packageName, packageClassName);
                            context.startActivity(intent);
                        }
                    });
                }
            }
        }

        /**
         * Builds the checkbox row for an account; bindView fills it.
         */
        protected View newView(int position) {
            final Context context = getContext();
            final HtcListItemBuilder listItem = new HtcListItemBuilder(
                    context, HtcListItemBuilder.ListItemType.GENERIC_2TEXT_CHECKBOX);
            listItem.setTag(ACCOUNT_TYPE_ITEM_TAG);

            return listItem;
        }

        /**
         * A row click toggles the box and applies its state; a checkbox click applies the state
         * the box already toggled to. Both change only AccountDisplay, and nothing is written
         * until OK runs UpdateTask.
         */
        protected void bindView(int position, View view, ViewGroup parent) {
            final HtcListItemBuilder builder = (HtcListItemBuilder)view;
            final HtcCheckBox checkbox = builder.getCheckBox();
            final AccountDisplay account = getItem(position);
            if (account != null)
            {
                builder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkbox.toggle();
                        account.setVisible(checkbox.isChecked());
                    }
                });

                checkbox.setChecked(account.mVisible);
                checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        account.setVisible(checkbox.isChecked());
                    }
                });

                // The primary text is the account type label.
                AccountType source = mSources.getAccountType(account.mType, account.mDataSet);
                builder.get2LineText().setPrimaryText(source.getDisplayLabel(getContext()));

                // The secondary text depends on the account. For the default import account type
                // it is a cloud label when that provisioning check passes, and the type label
                // otherwise. SIM types also show the type label; other accounts show the account
                // name.
                if ("com.htc.android.pcsc".equals(account.mType))
                {
                    if (FeatureUtil.isVzWCloudProvisioned())
                    {
                        builder.get2LineText().setSecondaryText(R.string.VzW_cloud_contacts);
                    }
                    else
                    {
                        builder.get2LineText().setSecondaryText(source.getDisplayLabel(getContext()));
                    }
                }
                else
                {
                    if (SIMAccount.isSIMContactAccountType(account.mType))
                    {
                        builder.get2LineText().setSecondaryText(source.getDisplayLabel(getContext()));
                    }
                    else
                    {
                        builder.get2LineText().setSecondaryText(account.mName);
                    }
                }
            }
        }

        /**
         * Views are created by type when none is recycled. Headers and SIM rows are complete when
         * created and are never rebound, while footer and account rows are bound on every call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            final int nowType = getItemViewType(position);

            if (convertView == null)
            {
                if (mShouldImportSim && nowType == mSimHeaderType)
                {
                    view = createSimHeaderView();
                } else if (mShouldImportSim && nowType == mSimItemType) {
                    view = createImportSIMContactsView();
                } else if (nowType == mHeaderType) {
                    view = createAccountHeaderViewIfNotExist();
                } else if (nowType == FooterStructure.Footer_ITEM_TYPE + mFooterTypeShift) {
                    view = newPluginButtonView(position);
                } else if (nowType == FooterStructure.Footer_HEADER_TYPE + mFooterTypeShift) {
                    view = newPluginHeaderView(position);
                } else {
                    view = newView(position);
                }
            }
            else
            {
                view = convertView;
            }

            if( ((mShouldImportSim && nowType == mSimHeaderType) || (mShouldImportSim && nowType == mSimItemType)) || nowType == mHeaderType)
            {
                // Header and SIM rows are fully set up when created
            }
            else if (nowType == FooterStructure.Footer_ITEM_TYPE + mFooterTypeShift)
            {
                bindPluginButtonView(position, view, parent);
            }
            else if (nowType == FooterStructure.Footer_HEADER_TYPE + mFooterTypeShift)
            {
                bindPluginHeaderView(position, view, parent);
            }
            else
            {
                bindView(position, view, parent);
            }

            return view;
        }

        public void setFootInfo(List<ResolveInfo> FootInfo) {
            mFooterInfos = getFooterViews(FootInfo);
        }

        /**
         * Builds footer entries. Each plugin with a non-empty label gives an optional title row
         * followed by a button row; for example, two plugins where one has a title give three
         * entries. The title comes from a metadata string, or else from a metadata resource id
         * resolved in the plugin's resources. The list is empty when FootInfo is null or the
         * fragment is gone.
         */
        private ArrayList<FooterStructure> getFooterViews(List<ResolveInfo> FootInfo) {

            ArrayList<FooterStructure> returnList = new ArrayList<FooterStructure>();

            if (FootInfo != null) {
                Fragment f = mFragmentRef.get();
                if (f != null && f.isAdded()) {
                    Activity activity = f.getActivity();
                    if (activity != null) {
                        PackageManager PM = activity.getPackageManager();
                        for (ResolveInfo curInfo : FootInfo) {
                            String buttonLabelString = null;
                            if (PM != null) {
                                buttonLabelString = curInfo.loadLabel(PM).toString();
                            }

                            String descriptTitle = curInfo.activityInfo.metaData.getString(Constants.MATA_DATA_PLUGING_TITLE);
                            if (TextUtils.isEmpty(descriptTitle)) {
                                int descritResource = curInfo.activityInfo.metaData.getInt(Constants.MATA_DATA_PLUGING_TITLE);
                                if ((PM != null) && (curInfo.activityInfo.applicationInfo != null)) {
                                    Resources packageResources = null;
                                    try {packageResources = PM.getResourcesForApplication(curInfo.activityInfo.applicationInfo);} catch (PackageManager.NameNotFoundException e) {e.printStackTrace();}
                                    if (packageResources != null && descritResource > 0) {
                                        descriptTitle = packageResources.getText(descritResource).toString();
                                    }
                                }
                            }

                            if (!TextUtils.isEmpty(buttonLabelString)) {
                                if (!TextUtils.isEmpty(descriptTitle)) {

                                    FooterStructure addTitleItem = new FooterStructure();
                                    addTitleItem.mType = FooterStructure.Footer_HEADER_TYPE;
                                    addTitleItem.mShowText = descriptTitle;
                                    returnList.add(addTitleItem);
                                }

                                FooterStructure addButtonItem = new FooterStructure();
                                addButtonItem.mType = FooterStructure.Footer_ITEM_TYPE;
                                addButtonItem.mShowText = buttonLabelString;
                                addButtonItem.mPackageName = curInfo.activityInfo.packageName;
                                addButtonItem.mClassName = curInfo.activityInfo.name;
                                returnList.add(addButtonItem);
                            }
                        }
                    }
                }
            }
            return returnList;
        }

        public static class FooterStructure {

            public int mType;
            public String mShowText;
            public String mPackageName;
            public String mClassName;

            /**
             * Values stored in mType; the adapter adds mFooterTypeShift to get the view type.
             */
            public static int Footer_HEADER_TYPE = 0;
            public static int Footer_ITEM_TYPE = 1;
        }

        /**
         * Inflates a new header on every call; the text depends on whether only new accounts are
         * listed.
         */
        private View createAccountHeaderViewIfNotExist() {
            View view = mInflater.inflate(R.layout.specific_generic_dialog_text_multiple_line_layout, null);

            TextView text_multiple_line = (TextView) view.findViewById(R.id.text_multiple_line);

            if(text_multiple_line != null) {
                if (mCheckNewAccount)
                {
                    text_multiple_line.setText(R.string.select_visible_account_new_account_desc);
                } else {
                    text_multiple_line.setText(R.string.select_visible_account_desc);
                }
            }

            return view;
        }

        /**
         * On UIM devices a variant string is used; on single-card configurations of that check,
         * "SIM" in the label is replaced by "UIM".
         */
        private View createSimHeaderView()
        {
            View view = mInflater.inflate(R.layout.specific_generic_dialog_text_multiple_line_layout, null);

            TextView simText = (TextView)view.findViewById(R.id.text_multiple_line);

            String importSimHeaderLabel = ResourcesUtils.CustomizationString.getString(R.string.account_visible_import_sim_description, false);

            if (Constants.isUimSimDevice())
            {
                importSimHeaderLabel = ResourcesUtils.CustomizationString.getStringForAllSIMUIMContacts(R.string.account_visible_import_sim_description);
            }
            else if (FeatureUtil.isCTSingleICCRuimCard())
            {
                importSimHeaderLabel = importSimHeaderLabel.replace("SIM", "UIM");
            }

            simText.setText(importSimHeaderLabel);

            return view;
        }

        /**
         * Checkbox row for importing SIM contacts. It is ticked by default and unticked when
         * isAABEnabled, and isSimChecked mirrors the box.
         */
        private HtcListItemBuilder createImportSIMContactsView()
        {
            final Context context = getContext();

            final HtcListItemBuilder headerViewItem = new HtcListItemBuilder(context,
                    HtcListItemBuilder.ListItemType.GENERIC_2TEXT_CHECKBOX);

            headerViewItem.setTag(ResourcesUtils.CustomizationString.getString(R.string.setup_wizard_import_sim_label, 0));

            final HtcCheckBox checkbox = headerViewItem.getCheckBox();
            if (checkbox != null)
            {
                checkbox.setVisibility(View.VISIBLE);
                checkbox.setChecked(true);
                if (FeatureUtil.isAABEnabled()) {
                    checkbox.setChecked(false);
                    isSimChecked = false;
                }
                checkbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isSimChecked = checkbox.isChecked();
                    }
                });
            }

            String importSimLabel = ResourcesUtils.CustomizationString.getString(R.string.setup_wizard_import_sim_label, 0);

            if (Constants.isUimSimDevice())
            {
                importSimLabel = ResourcesUtils.CustomizationString.getStringForAllSIMUIMContacts(R.string.setup_wizard_import_sim_label);
            }
            else if (FeatureUtil.isCTSingleICCRuimCard())
            {
                importSimLabel = importSimLabel.replace("SIM", "UIM");
            }

            headerViewItem.get2LineText().setPrimaryText(importSimLabel);
            headerViewItem.get2LineText().setSecondaryTextVisibility(View.GONE);
            headerViewItem.setEnabled(true);

            headerViewItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (checkbox != null)
                    {
                        // A row click flips the box and the flag together, so they stay in step.
                        isSimChecked = !checkbox.isChecked();
                        checkbox.setChecked(isSimChecked);
                    }
                }
            });

            return headerViewItem;
        }

        /**
         * True when a SIM is usable and either no SIM row was shown (position -1) or the box is
         * ticked. UpdateTask still imports only on a first launch.
         */
        public boolean checkIfNeedImportSIMContacts(Context context)
        {
            boolean needImportSIMContacts = false;
            if (isHasSIM(context))
            {
                if (mSimItemPosition <= 0 || isSimChecked)
                {
                    needImportSIMContacts = true;
                }
            }

            return needImportSIMContacts;
        }
    }

    /**
     * OK handler: reads the import choice from the dialog's adapter, then starts UpdateTask. With
     * no dialog list, no adapter of this type, or no context, the choice is false.
     */
    private static class updateOnClick implements android.content.DialogInterface.OnClickListener {

        private WeakReference<Context> mContextRef;

        public updateOnClick(Context context) {
            if (context != null) {
                mContextRef = new WeakReference<Context>(context);
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int wich) {

            boolean needImportSIM = false;

            if (dialog != null && HtcAlertDialog.class.isInstance(dialog)) {
                ListView listVIew = ((HtcAlertDialog)dialog).getListView();
                if (listVIew != null && AccountAdapter.class.isInstance(listVIew.getAdapter()) && mContextRef != null) {
                    Context context = mContextRef.get();
                    if (context != null) {
                        AccountAdapter adapter = (AccountAdapter) listVIew.getAdapter();
                        needImportSIM = adapter.checkIfNeedImportSIMContacts(context);
                    }
                }
            }

            UpdateTask updateTask = new UpdateTask();

            updateTask.setShouldImportSim(needImportSIM);

            updateTask.execute();
        }
    }
}
