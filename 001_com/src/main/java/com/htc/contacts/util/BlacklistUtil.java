/*
 * Builds the dialogs and background work that add contacts or bare phone numbers to a block list
 * or a VIP list, and that remove them again. The add dialogs first check two things: whether any
 * account can receive copies, and whether the chosen contacts have raw contacts in the phone or
 * SIM account types named in the queries. When both hold, the dialog offers to copy those raw
 * contacts into an account the user picks. That choice lives in the static mAccount field. The
 * dialog builder writes it and list clicks change it, and a later task or thread reads it. Each
 * copy is one provider batch: a new raw contact flagged as VIP or send-to-voicemail, its data
 * rows, and a note carrying the list marker. Removal and multi-contact work runs on plain threads
 * with a progress dialog, and the block list is then notified once per batch through
 * BlacklistUtils.notifyUpdateBlacklist.
 */
package com.htc.contacts.util;

import android.app.Activity;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.BlockedNumberContract;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.AccountWithDataSet;
import com.htc.contacts.widget.HtcListItemBuilder;
import com.google.common.collect.Lists;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib0.HDKLib0Util.HDKException;
import com.htc.lib1.cc.app.HtcProgressDialog;
import com.htc.lib1.cc.widget.HtcAlertDialog;
import com.htc.lib1.cc.widget.HtcListView;
import com.htc.lib1.phonecontacts.HEPOnly.BlacklistUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BlacklistUtil {

	/**
	 * Content URIs for the block-list tables. All but the call-log URI hang off the contacts
	 * provider authority from HtcContactsContract; within this class only BLOCK_NUMBER_CONTENT_URI
	 * is read, by removeBlackNumberList.
	 */
	public static final class BALCKLIST {
	    public static final Uri BLACKLIST_CONTENT_URI = Uri.withAppendedPath(HtcContactsContract.AUTHORITY_URI, "blacklist");
        public static final Uri BLACKLIST_CANDIDATE_CONTENT_URI = Uri.withAppendedPath(HtcContactsContract.AUTHORITY_URI, "blacklist_candidate");
        /**
         * Parsed from a literal string rather than appended to the contacts authority, so it
         * addresses the call log provider instead.
         */
        public static final Uri BLOCK_CALL_LOG_CONTENT_URI = Uri.parse("content://call_log/calls_photo/blacklist");
        public static final Uri BLOCK_SIM_CONTENT_URI = Uri.withAppendedPath(HtcContactsContract.AUTHORITY_URI, "blocked_sim_contacts");
        public static final Uri BLOCK_NUMBER_CONTENT_URI = Uri.withAppendedPath(HtcContactsContract.AUTHORITY_URI, "blacknumbers");
	}

    /**
     * Content URIs for the VIP tables. In this class VIP_NUMBER_CONTENT_URI is used by
     * removeVIPNumberList and VIP_SIM_CONTENT_URI by modifyVIP.
     */
    public static final class VIP {
        public static final Uri VIP_CONTENT_URI = Uri.withAppendedPath(HtcContactsContract.AUTHORITY_URI, "vip");
        public static final Uri VIP_CANDIDATE_CONTENT_URI = Uri.withAppendedPath(HtcContactsContract.AUTHORITY_URI, "vip_candidate");
        public static final Uri VIP_SIM_CONTENT_URI = Uri.withAppendedPath(HtcContactsContract.AUTHORITY_URI, "vip_sim_contacts");
        public static final Uri VIP_NUMBER_CONTENT_URI = Uri.withAppendedPath(HtcContactsContract.AUTHORITY_URI, "vipnumbers");
    }

    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    static final String TAG = "BlacklistUtil";
    /**
     * Account picked in the most recent copy dialog. The dialog builders set it to the first
     * eligible account and the list click listeners replace it. UpdateSingleContactTask reads it
     * when it runs, and the multi-contact buttons pass it to ActualCopyingAndUpdateThread at click
     * time. Because it is static, every dialog shares it, so the last dialog built or clicked
     * decides the value.
     */
    private static AccountWithDataSet mAccount;

    /**
     * Callback run on the UI thread after a single add finishes. It runs only when the context is
     * an Activity that is not finishing.
     */
    public interface IManageAction{
        public void actionFinish();
    }

    /**
     * Private constructor; the class is used only through static members and nested types.
     */
    private BlacklistUtil() {
    }

    /**
     * Adds to the block list with the duplicate-number check left on (forceBlockNumber false).
     */
    public static HtcAlertDialog.Builder createAddSingleBlacklistDialog(
            Context context, Uri contactUri, boolean isSim, String number, IManageAction action) {
        return createManageSingleDialog(context, contactUri, isSim, number, action, false, false);
    }

    /**
     * Same as the overload above, but forceBlockNumber true makes InsertBockNumberTask call
     * addBlackNumber directly and skip addBlackNumberAndCheckDuplicate.
     */
    public static HtcAlertDialog.Builder createAddSingleBlacklistDialog(
            Context context, Uri contactUri, boolean isSim, String number, IManageAction action, boolean forceBlockNumber) {
        return createManageSingleDialog(context, contactUri, isSim, number, action, false, forceBlockNumber);
    }

    /**
     * VIP variant of the single add dialog; duplicate checking stays on for the bare-number path.
     */
    public static HtcAlertDialog.Builder createAddSingleVIPlistDialog(
            Context context, Uri contactUri, boolean isSim, String number, IManageAction action) {
        return createManageSingleDialog(context, contactUri, isSim, number, action, true);
    }

    /**
     * Overload that fixes forceBlockNumber to false.
     */
    private static HtcAlertDialog.Builder createManageSingleDialog(
            Context context, Uri contactUri, boolean isSim, String number, IManageAction action, boolean isVip) {
        return createManageSingleDialog(context, contactUri, isSim, number, action, isVip, false);
    }

    /**
     * Returns a builder the caller must show, or null when context is null. A contact URI with an
     * id above zero counts as a contact. A copy is offered only if that holds, at least one
     * eligible account exists, and the contact is either SIM or has a raw contact of the phone
     * account type. For example, ".../contacts/12" with isSim false, one eligible account and a
     * matching raw contact gives a dialog with an account list, an "add only" neutral button and
     * an OK positive button.
     */
    private static HtcAlertDialog.Builder createManageSingleDialog(
            Context context, Uri contactUri, boolean isSim, String number, IManageAction action, boolean isVip, boolean forceBlockNumber) {
        if (null == context) {
            return null;
        }
        boolean isContact = false;
        boolean isNeedToCopy = false;

        // A null URI gives -1, so a bare number is never treated as a contact. A URI whose id is 0
        // or negative also goes down the number path.
        long person_id = (contactUri == null) ? -1 : ContentUris.parseId(contactUri);
        isContact = person_id > 0;
        // Copied into a final local so the anonymous click listeners can capture it.
        final boolean isContactFlag = isContact;

        // An empty list here turns off copying for this dialog.
        List<AccountWithDataSet> accountList = checkCopyAccountFirst(context);

        if(isContact && null != accountList && accountList.size() > 0) {
            if(isSim) {
                isNeedToCopy = true;
            }
            else {
                if(checkPhoneContactExisted(context, contactUri)) {
                    isNeedToCopy = true;
                }
            }
        }

        HtcAlertDialog.Builder alertBuilder = new HtcAlertDialog.Builder(context);
        alertBuilder.setTitle(isVip?R.string.htc_title_AddContact:R.string.htc_title_black_list);
        // The neutral button never copies: with copying offered it is labelled "add only",
        // otherwise it is the only confirm button.
        alertBuilder.setNeutralButton((isNeedToCopy)? R.string.htc_option_add_only: R.string.va_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(isContactFlag) {
                    // isCopy is false, so the task only flags the contact and ignores mAccount.
                    new BlacklistUtil.UpdateSingleContactTask(context, false, isContactFlag, contactUri, isSim, action, isVip).execute();
                }
                else {
                    // Add a single number directly
                    BlacklistUtil.InsertBockNumberTask task = new BlacklistUtil.InsertBockNumberTask(context,action);
                    // Must be set before execute, because doInBackground reads this field on the
                    // worker thread.
                    task.forceBlockNumber = forceBlockNumber;
                    task.execute(number);
                }
            }
        });
        alertBuilder.setNegativeButton(R.string.va_cancel, null);

        // Copy branch: the dialog body becomes a header text plus a single-choice list of eligible
        // accounts.
        if(isNeedToCopy) {
            final AccountTypeManager sources = AccountTypeManager.getInstance(context);
            final List<AccountWithDataSet> accountListCopy = accountList;
            // The layout resource id -1 is never inflated because getView builds every row itself.
            // convertView is ignored, so each call creates a fresh row.
            ArrayAdapter<AccountWithDataSet> accountAdapter
            = new ArrayAdapter<AccountWithDataSet>(context, -1, accountListCopy) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    AccountWithDataSet account = getItem(position);
                    AccountType source = sources.getAccountType(account.type, account.dataSet);
                    HtcListItemBuilder builder = new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.GENERIC_2TEXT_RADIOBUTTON);
                    // An account with no display name shows one line with the type label and hides
                    // the second line.
                    if(TextUtils.isEmpty(source.getDispalyAccountName(context, account.name))) {
                        builder.setListItem2Text(0, source.getDisplayLabel(context));
                        builder.get2LineText().setSecondaryTextVisibility(View.GONE);
                    }
                    else {
                        // A null display label becomes an empty string so the two-line row always
                        // gets a primary text.
                        builder.setListItem2Text((source.getDisplayLabel(context) == null)? "": source.getDisplayLabel(context).toString(),
                                source.getDispalyAccountName(context, account.name));
                    }
                    return builder;
                }
            };

            // OK copies into whatever mAccount holds at the moment the task runs, after the
            // contact has been flagged.
            alertBuilder.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    new BlacklistUtil.UpdateSingleContactTask(context, true, isContactFlag, contactUri, isSim, action, isVip).execute();
                }
            });

            final LayoutInflater dialogInflater = (LayoutInflater)context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dlgView = dialogInflater.inflate(R.layout.specific_select_visible_accounts, null);
            final View headerView = dialogInflater.inflate(R.layout.specific_generic_dialog_text_multiple_line_layout, null);
            TextView text1 = (TextView) headerView.findViewById(R.id.text_multiple_line);
            // Header wording depends on VIP versus block, and for block on whether MMS blocking is
            // enabled.
            text1.setText(isVip
                    ? ResourcesUtils.getVIPString.res_htc_toast_decide_caller_bypassed_and_copy()
                            : (FeatureUtil.isMMSBlockedEnabled()
                                    ? R.string.htc_toast_decide_caller_blocked_and_copy
                                            : R.string.htc_toast_decide_caller_blocked_and_copy_without_mms));
            final HtcListView listView = (HtcListView) dlgView.findViewById(R.id.select_dialog_listview);
            listView.enableAnimation(1, false);
            // Drops any existing instance of the header before adding it back. The header is added
            // as non-selectable (isSelectable false), so it can never become the checked row.
            listView.removeHeaderView(headerView);
            listView.addHeaderView(headerView, null, false);
            listView.setAdapter(accountAdapter);
            // The header shifts list positions, so the first account row sits at the header count;
            // with one header it is position 1.
            final int first_position = listView.getHeaderViewsCount() + 0;
            // Matches the pre-checked row, so pressing OK without touching the list copies into
            // the first account.
            mAccount = accountList.get(0);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setItemChecked(first_position, true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Converts a list position back to an accountList index. A click on the header
                    // gives a negative index and leaves mAccount unchanged.
                    int index = position - listView.getHeaderViewsCount();
                    if (index >= 0) {
                        mAccount = accountList.get(index);
                    }
                }
            });
            alertBuilder.setView(dlgView).setInverseBackgroundForced(true);
        }
        else {
            // No copy offered: a plain message dialog, with the text chosen by the same VIP and
            // MMS rules as the copy header.
            alertBuilder.setMessage(context.getResources().getString(
                    isVip
                        ? ResourcesUtils.getVIPString.res_htc_toast_decide_caller_bypassed()
                        : (FeatureUtil.isMMSBlockedEnabled()
                                ? R.string.htc_toast_decide_caller_blocked
                                : R.string.htc_toast_decide_caller_blocked_without_mms)));
        }
        return alertBuilder;
    }

    /**
     * Block-list variant; data must carry the picker extras read by getRawNeedToCopyList and
     * ActualCopyingAndUpdateThread.
     */
    public static HtcAlertDialog.Builder createAddMultipleBlacklistDialog(
            Context context, Intent data) {
        return createManageMultipleContactDialog(context, data, false);
    }

    /**
     * VIP variant of the multi-contact add dialog.
     */
    public static HtcAlertDialog.Builder createAddMultipleVIPlistDialog(
            Context context, Intent data) {
        return createManageMultipleContactDialog(context, data, true);
    }

    /**
     * Multi-contact version of createManageSingleDialog; it returns null when context or data is
     * null. The selection comes from the intent extras "SELECTED_ID", "SELECT_CONTACT_IS_SIM" and
     * "SELECTED_GROUP_TITLE". Both confirm buttons start ActualCopyingAndUpdateThread. The neutral
     * one passes a null raw list so nothing is copied; the positive one passes the raw contacts
     * found here.
     */
    private static HtcAlertDialog.Builder createManageMultipleContactDialog(
            Context context, Intent data, boolean isVip) {
        if (null == context || null == data) {
            return null;
        }

        boolean isNeedToCopy = false;
        HashSet<Integer> rawList = null;

        List<AccountWithDataSet> accountList = checkCopyAccountFirst(context);

        if(null != accountList && accountList.size() > 0) {
            // Looked up only when some account can receive copies. It includes members of the
            // selected groups as well as the directly selected contacts.
            rawList = getRawNeedToCopyList(context, data);
            if(null != rawList && rawList.size() > 0) {
                isNeedToCopy = true;
            }
        }
        HtcAlertDialog.Builder alertBuilder = new HtcAlertDialog.Builder(context);
        alertBuilder.setTitle(isVip?R.string.htc_title_AddContact:R.string.htc_title_black_list);
        alertBuilder.setNeutralButton((isNeedToCopy)? R.string.htc_option_add_only: R.string.va_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // mAccount is read at click time. With a null raw list the thread never uses it.
                new ActualCopyingAndUpdateThread(context, mAccount, data, null, isVip).start();
            }
        });
        alertBuilder.setNegativeButton(R.string.va_cancel, null);

        if(isNeedToCopy) {
            // Final copy so the positive button's listener can capture the set of raw contact ids
            // found above.
            final HashSet<Integer> rawCopyList = rawList;
            final AccountTypeManager sources = AccountTypeManager.getInstance(context);
            final List<AccountWithDataSet> accountListCopy = accountList;
            ArrayAdapter<AccountWithDataSet> accountAdapter
            = new ArrayAdapter<AccountWithDataSet>(context, -1, accountListCopy) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    AccountWithDataSet account = getItem(position);
                    AccountType source = sources.getAccountType(account.type, account.dataSet);
                    HtcListItemBuilder builder = new HtcListItemBuilder(context, HtcListItemBuilder.ListItemType.GENERIC_2TEXT_RADIOBUTTON);
                    if(TextUtils.isEmpty(source.getDispalyAccountName(context, account.name))) {
                        builder.setListItem2Text(0, source.getDisplayLabel(context));
                        builder.get2LineText().setSecondaryTextVisibility(View.GONE);
                    }
                    else {
                        builder.setListItem2Text((source.getDisplayLabel(context) == null)? "": source.getDisplayLabel(context).toString(),
                                source.getDispalyAccountName(context, account.name));
                    }
                    return builder;
                }
            };

            alertBuilder.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Hands over the raw ids found when the dialog was built; the thread copies
                    // each into the account then held by mAccount.
                    new ActualCopyingAndUpdateThread(context, mAccount, data, rawCopyList, isVip).start();
                }
            });

            final LayoutInflater dialogInflater = (LayoutInflater)context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View dlgView = dialogInflater.inflate(R.layout.specific_select_visible_accounts, null);
            final View headerView = dialogInflater.inflate(R.layout.specific_generic_dialog_text_multiple_line_layout, null);
            TextView text1 = (TextView) headerView.findViewById(R.id.text_multiple_line);
            text1.setText(isVip
                    ? ResourcesUtils.getVIPString.res_htc_toast_decide_caller_bypassed_and_copy()
                            : (FeatureUtil.isMMSBlockedEnabled()
                                    ? R.string.htc_toast_decide_caller_blocked_and_copy
                                            : R.string.htc_toast_decide_caller_blocked_and_copy_without_mms));
            final HtcListView listView = (HtcListView) dlgView.findViewById(R.id.select_dialog_listview);
            listView.enableAnimation(1, false);
            listView.removeHeaderView(headerView);
            listView.addHeaderView(headerView, null, false);
            listView.setAdapter(accountAdapter);
            final int first_position = listView.getHeaderViewsCount() + 0;
            mAccount = accountList.get(0);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setItemChecked(first_position, true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    int index = position - listView.getHeaderViewsCount();
                    if (index >= 0) {
                        mAccount = accountList.get(index);
                    }
                }
            });
            alertBuilder.setView(dlgView).setInverseBackgroundForced(true);
        }
        else {
            alertBuilder.setMessage(context.getResources().getString(
                    isVip
                        ? ResourcesUtils.getVIPString.res_htc_toast_decide_caller_bypassed()
                        : (FeatureUtil.isMMSBlockedEnabled()
                                ? R.string.htc_toast_decide_caller_blocked
                                : R.string.htc_toast_decide_caller_blocked_without_mms)));
        }
        return alertBuilder;
    }

    /**
     * Block-list entry point for the single remove confirmation.
     */
    public static void comfirmRemoveBlacklist(final Context context, final Uri contactUri, final boolean isSim, final String number) {
        comfirmRemoveManageContact(context, contactUri, isSim, number, false);
    }

    /**
     * VIP entry point for the single remove confirmation.
     */
    public static void comfirmRemoveVip(final Context context, final Uri contactUri, final boolean isSim, final String number) {
        comfirmRemoveManageContact(context, contactUri, isSim, number, true);
    }

    /**
     * Shows the confirmation at once and returns nothing; the removal runs on a new thread after
     * OK. SIM contacts and other contacts are unflagged through modifyVIP or
     * BlacklistUtils.modifyBlockContact with the matching SIM flag. A null contactUri on a non-SIM
     * entry means a bare number: the block list removes it by number, and the VIP list does
     * nothing.
     */
    private static void comfirmRemoveManageContact(final Context context, final Uri contactUri, final boolean isSim, final String number, final boolean isVip) {
        HtcAlertDialog.Builder alertBuilder = new HtcAlertDialog.Builder(context);
        alertBuilder.setTitle(isVip?R.string.htc_title_RemoveContact:R.string.htc_menu_popup_remove_blacklist);
        alertBuilder.setMessage(isVip?ResourcesUtils.getVIPString.res_dialog_msg_delete_one_vip():R.string.htc_blacklist_delete_msg);
        alertBuilder.setPositiveButton(R.string.va_ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface v, final int x) {
                // Checked at click time because the context is captured when the dialog is built.
                if (null == context) {
                    return;
                }
                Thread mDoOKThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            if(isSim){
                                if(isVip) {
                                    modifyVIP(context, contactUri, false, true);
                                }
                                else {
                                    // The last argument is true on this single-contact path. The
                                    // batch paths below pass false and then call
                                    // notifyUpdateBlacklist once for the whole selection.
                                    BlacklistUtils.modifyBlockContact(context, contactUri, false, true, true);
                                }
                            }
                            else {
                                boolean isContact = (null == contactUri) ? false:true;
                                if(isContact){
                                    if(isVip) {
                                        modifyVIP(context, contactUri, false, false);
                                    }
                                    else {
                                        BlacklistUtils.modifyBlockContact(context, contactUri, false, false, true);
                                    }
                                }
                                else {
                                    if (!isVip) {
                                        BlacklistUtils.removeBlackNumber(context, number, true);
                                    }
                                }
                            }
                        } catch (HDKException e) {
                            e.printStackTrace();
                        }
                    }
                };
                mDoOKThread.start();
            }
        });
        // Cancel gets an empty listener, so it only closes the dialog.
        alertBuilder.setNegativeButton(R.string.va_cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface v, final int x) {
            }
        });
        alertBuilder.create().show();
    }

    /**
     * Block-list entry point; the returned progress dialog is already showing.
     */
    public static HtcProgressDialog startDeleteMultipleBlacklistDialog(
            Context context, Intent data) {
        return startDeleteMultipleContactDialog(context, data, false);
    }

    /**
     * VIP entry point for removing several entries with a progress dialog.
     */
    public static HtcProgressDialog startDeleteMultipleVIPlistDialog(
            Context context, Intent data) {
        return startDeleteMultipleContactDialog(context, data, true);
    }

    /**
     * Returns the progress dialog, already shown, or null when context is null, the intent has no
     * extras, or nothing is selected. Contacts from "SELECTED_ID" are unflagged one by one,
     * advancing the bar. Bare numbers from "SELECTED_BLOCKED_ID" are then removed in a single
     * delete that does not move the bar. The thread dismisses the dialog when it finishes or
     * fails.
     */
    private static HtcProgressDialog startDeleteMultipleContactDialog(
            Context context, Intent data, boolean isVip) {
        HtcProgressDialog mProgressDialog = null;
        if (null == context) {
            return mProgressDialog;
        }

        Bundle extras = data.getExtras();
        if(null != extras ) {
            // The application context is used on the worker thread so the work does not hold the
            // activity.
            final Context appContext = context.getApplicationContext();
            final ArrayList<Integer> selectedId = extras.getIntegerArrayList("SELECTED_ID");
            int size = (null == selectedId) ? 0 : selectedId.size();
            // A parallel array indexed like selectedId. A missing or shorter array marks the
            // remaining entries as non-SIM; with ids [4, 9, 15] and flags [true, false], only 4 is
            // treated as SIM.
            final boolean[] isSimArrays = data.getBooleanArrayExtra("SELECT_CONTACT_IS_SIM");
            final ArrayList<Integer> numberId = extras.getIntegerArrayList("SELECTED_BLOCKED_ID");
            int numberSize = (null == numberId) ? 0 : numberId.size();
            int simArrayLength = (null == isSimArrays) ? 0 : isSimArrays.length;

            // A selection of only bare numbers still shows the dialog, with a maximum of 0.
            if((size + numberSize) > 0){
                mProgressDialog = new HtcProgressDialog(context);
                mProgressDialog.setTitle(R.string.htc_title_RemoveContact);
                mProgressDialog.setMessage(context.getString(R.string.va_wait));
                mProgressDialog.setProgressStyle(1);
                mProgressDialog.setProgress(0);
                // The maximum counts only contacts, matching the one increment per contact in the
                // loop below.
                mProgressDialog.setMax(size);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
                final int selectedCount = size;
                final int sim_size = simArrayLength;
                final HtcProgressDialog progressDialog = mProgressDialog;
                Thread thread = new Thread(){
                    public void run(){
                        // j advances in step with i and indexes the SIM flag array.
                        int j = 0;
                        try {
                            for (int i = 0; i < selectedCount; i++) {
                                Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, selectedId.get(i));
                                if((isSimArrays != null) && (j < sim_size) && isSimArrays[j]){
                                    if(isVip){
                                        modifyVIP(appContext, uri, false, true);
                                    }
                                    else {
                                        BlacklistUtils.modifyBlockContact(appContext, uri, false, true, false);
                                    }
                                }
                                else{
                                    if(isVip){
                                        modifyVIP(appContext, uri, false, false);
                                    }
                                    else {
                                        BlacklistUtils.modifyBlockContact(appContext, uri, false, false, false);
                                    }
                                }
                                j++;
                                progressDialog.incrementProgressBy(1);
                            }
                            // Block list: removeBlackNumberList deletes the number rows and
                            // returns their numbers, and one notification carries both the contact
                            // ids and those numbers. VIP list: the number rows are deleted without
                            // a notification.
                            if(!isVip) {
                                BlacklistUtils.notifyUpdateBlacklist(appContext, selectedId,
                                    removeBlackNumberList(appContext, numberId));
                            }
                            else {
                                removeVIPNumberList(appContext, numberId);
                            }
                            progressDialog.dismiss();
                        } catch (HDKException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                };
                thread.start();
            }
        }
        return mProgressDialog;
    }

    /**
     * Background task that adds one bare number to the block list. The target context is handed
     * into each callback and is checked for null before use. A non-null result Bundle carries
     * "name" and "number" for the toast that reports an existing entry with the same number.
     */
    private static class InsertBockNumberTask extends WeakAsyncTask<String, Void, Bundle, Context> {
        /**
         * Public so the dialog code can set it between construction and execute.
         */
        public boolean forceBlockNumber;
        /**
         * May be null; insertSingleNumberToBlackList passes none.
         */
        private IManageAction mAction;
        public InsertBockNumberTask(Context context,IManageAction action){
            super(context);
            mAction = action;
        }

         @Override
         protected void onPostExecute(Context target,Bundle result) {
             super.onPostExecute(target,result);
             // Casts the target to Activity, so callers must pass an Activity context; nothing is
             // shown once it is finishing.
             if ((null != target) && (!((Activity)target).isFinishing())) {
                 if(mAction != null){
                     mAction.actionFinish();
                 }
                // A null result shows the plain success toast. Otherwise the longer toast names
                // the contact already holding the number.
                if (result==null){
                    Toast.makeText(target, R.string.htc_toast_add_to_blacklist_success,
                        Toast.LENGTH_SHORT).show();
                }else{
                    String info = target.getString(R.string.htc_toast_add_to_blacklist_due_to_same_number,
                            result.getString("name"), result.getString("number"));
                    Toast.makeText(target, (CharSequence) info,
                        Toast.LENGTH_LONG).show();
                }
             }
        }

         @Override
         protected void onPreExecute(Context target) {
             super.onPreExecute(target);
         }

         @Override
         protected Bundle doInBackground(Context target, String... params) {
             if (target == null) {
                 return null;
             }
             // Only the first parameter is used; execute is always called with a single number.
             String number = params[0];
             try {
                 // Check for a duplicate number unless blocking is forced
                 Bundle result;
                 // Forced mode skips the duplicate lookup, so the result is always null and the
                 // plain success toast follows.
                 if(forceBlockNumber){
                     result=null;
                     BlacklistUtils.addBlackNumber(target, number, true);
                 }else{
                     result = BlacklistUtils.addBlackNumberAndCheckDuplicate(target, number, true);
                 }
                return result;
             } catch (HDKException e) {
                 e.printStackTrace();
             }
            return null;
        }
    }

    /**
     * Adds a number with the duplicate check on and no completion callback; the context must be an
     * Activity for the toast in onPostExecute.
     */
    public static void insertSingleNumberToBlackList(Context context, String number){
        InsertBockNumberTask task = new InsertBockNumberTask(context, null);
        task.execute(number);
    }

    /**
     * Deletes block-number rows by id and returns the numbers they held. The numbers are read
     * before the delete so they can still be reported. For ids [3, 7, 12] the where clause is "_id
     * in (3,7,12)". Null or empty input gives null and deletes nothing.
     */
    private static ArrayList<String> removeBlackNumberList(Context context, ArrayList<Integer> blockId) {
        if ((null == context) || (null == blockId)) {
            return null;
        }
        Uri BLACK_NUMBER_URI = BALCKLIST.BLOCK_NUMBER_CONTENT_URI;
        if(blockId.size() > 0){
            StringBuilder builder = new StringBuilder();
            builder.append("_id in (");
            for(Integer id:blockId) {
                builder.append(id);
                builder.append(",");
            }
            // Removes the trailing comma left by the loop; safe because the list is known to be
            // non-empty here.
            builder.setLength(builder.length()-1);
            builder.append(")");
            ArrayList<String> numberList = new ArrayList<String>();
            Cursor c = context.getContentResolver().query(BLACK_NUMBER_URI,
                    new String[]{"number"},
                    builder.toString(), null, null);
            if (null != c) {
                while(c.moveToNext()) {
                    numberList.add(c.getString(0));
                }
                c.close();
            }
            context.getContentResolver().delete(BLACK_NUMBER_URI,
                    builder.toString(), null);
            return numberList;
        }
        return null;
    }

    /**
     * Same id-list delete as removeBlackNumberList, against the VIP number table, without reading
     * the numbers first.
     */
    private static void removeVIPNumberList(Context context, ArrayList<Integer> vipId) {
        if ((null == context) || (null == vipId)) {
            return;
        }
        Uri VIP_NUMBER_URI = VIP.VIP_NUMBER_CONTENT_URI;
        if(vipId.size() > 0){
            StringBuilder builder = new StringBuilder();
            builder.append("_id in (");
            for(Integer id:vipId) {
                builder.append(id);
                builder.append(",");
            }
            // Trims the trailing comma; the size check above guarantees at least one id was
            // appended.
            builder.setLength(builder.length()-1);
            builder.append(")");
            context.getContentResolver().delete(VIP_NUMBER_URI,
                    builder.toString(), null);
        }
    }

    /**
     * Flags one contact as blocked through BlacklistUtils with the final argument true; the
     * single-contact task uses it. Null inputs do nothing, and a failure is only printed.
     */
    private static void addContactToBlacklistAndNotify(final Context context, final Uri contactUri, final boolean isSim) {
        if (null == context || null == contactUri) {
            return;
        }
        try {
            BlacklistUtils.modifyBlockContact(context, contactUri, true, isSim, true);
        } catch (HDKException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null-checking wrapper around modifyVIP for adding one contact.
     */
    private static void addContactToVIPlist(final Context context, final Uri contactUri, final boolean isSim) {
        if (null == context || null == contactUri) {
            return;
        }
        modifyVIP(context, contactUri, true, isSim);
    }

    /**
     * Collects the accounts that can receive copies: those passing
     * ContactsUtils.isValidGoogleAccount or ContactsUtils.isExchangeStyleSource. The list is never
     * null and is empty when none qualify or the manager is null.
     */
    private static List<AccountWithDataSet> checkCopyAccountFirst(final Context context) {
        AccountTypeManager sources = AccountTypeManager.getInstance(context);
        List<AccountWithDataSet> accountList = Lists.newArrayList();
        if(null != sources) {
            for (AccountWithDataSet account : sources.getAccounts(false)) {
                if (ContactsUtils.isValidGoogleAccount(account)
                || ContactsUtils.isExchangeStyleSource(account.type)) {
                        accountList.add(account);
                }
            }
        }
        return accountList;
    }

    /**
     * True when the contact has at least one raw contact with the phone account type used
     * throughout this class. The URI must be non-null; the only caller checks this first. The
     * cursor is closed in finally on every path.
     */
    private static boolean checkPhoneContactExisted(final Context context, final Uri contactUri) {
        long id = ContentUris.parseId(contactUri);
        Cursor c = null;
        try {
            c = context.getContentResolver().query(RawContacts.CONTENT_URI, null,
                    "contact_id =? "
                     + " AND account_type = 'com.htc.android.pcsc'",
                     new String[]{Long.toString(id)}, null);

            if(null == c) {
                return false;
            }
            else if(!c.moveToNext()) {
                return false;
            }
        } finally {
            if(null != c) {
                c.close();
            }
        }
        return true;
    }

    /**
     * Flags every selected contact, plus the members of the selected groups, as blocked or VIP,
     * advancing the progress dialog once per contact. Index i pairs each id with the SIM flag
     * array. Group members appended after the picked ids therefore fall past the array and count
     * as non-SIM. For the block list one notification covers all ids at the end; an HDKException
     * stops the loop and is printed.
     */
    private static void doUpdateArray(final Context context, final Intent data, final HtcProgressDialog pdg, final boolean isVip) {
        Bundle extras = data.getExtras();
        ArrayList<Integer> PeopleCandidates = extras.getIntegerArrayList("SELECTED_ID");
        boolean[] isSimArrays = data.getBooleanArrayExtra("SELECT_CONTACT_IS_SIM");
        ArrayList<String> addedtitleList = data.getStringArrayListExtra("SELECTED_GROUP_TITLE");
        // Group member ids arrive as longs and are narrowed to int to fit the Integer list from
        // the extras.
        ArrayList<Long> appendIds = ContactsUtils.obtainAddableGroupMembers(context, addedtitleList);
        if(appendIds != null){
            for(long value : appendIds){
                int intValue = (int)value;
                PeopleCandidates.add(intValue);
            }
        }
        int sim_size = (null == isSimArrays) ? 0 : isSimArrays.length;
        int size = (null == PeopleCandidates) ? 0 : PeopleCandidates.size();
        if(size > 0) {
            try {
                int i = 0;
                for (int id : PeopleCandidates) {
                    Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
                    if((isSimArrays != null) && (i < sim_size) && isSimArrays[i]){
                        if(isVip) {
                            modifyVIP(context, uri, true, true);
                        }
                        else {
                            BlacklistUtils.modifyBlockContact(context, uri, true, true, false);
                        }
                    }
                    else{
                        if(isVip) {
                            modifyVIP(context, uri,true, false);
                        }
                        else {
                            BlacklistUtils.modifyBlockContact(context, uri, true, false, false);
                        }
                    }
                    i++;
                    pdg.incrementProgressBy(1);
                }
                if(!isVip) {
                    BlacklistUtils.notifyUpdateBlacklist(context, PeopleCandidates, null);
                }
            } catch (HDKException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies each raw contact into the account and collects the positive contact ids of the new
     * copies; failed copies return -1 and are left out. The progress bar moves once per raw
     * contact whether or not the copy worked. For the block list, one notification then covers the
     * new contacts.
     */
    private static void doCopyArray(final Context context, final AccountWithDataSet account, final HashSet<Integer> rawNeedToCopyList, final HtcProgressDialog pdg, final boolean isVip) {
        if((null != rawNeedToCopyList) && (rawNeedToCopyList.size() > 0)) {
            ArrayList<Integer> idList = new ArrayList<Integer>();
            for(int rawContactId:rawNeedToCopyList) {
                int cid;
                if(isVip) {
                    cid = (int)copySingleRawContactAndWriteNoteVIP(context.getContentResolver(),
                    rawContactId, account.type, account.name);
                }
                else {
                    cid = (int)copySingleRawContactAndWriteNote(context.getContentResolver(),
                    rawContactId, account.type, account.name);
                }
                if (cid>0){
                    idList.add(cid);
                }
                pdg.incrementProgressBy(1);
            }
            if(!isVip) {
                try {
                    BlacklistUtils.notifyUpdateBlacklist(context, idList, null);
                } catch (HDKException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Finds raw contacts of the selected contacts and group members that sit in one of the three
     * phone or SIM account types and so can be copied. Selected contacts [5, 8] give "contact_id
     * IN (5,8) AND (account_type = ... OR ... OR ...)". The result is a set, so repeated ids
     * collapse; it is empty, never null, when nothing matches or the inputs are missing.
     */
    private static HashSet<Integer> getRawNeedToCopyList(final Context context, final Intent data) {
        Bundle extras = data.getExtras();
        HashSet<Integer> rawNeedToCopyList = new HashSet<Integer>();
        if((null != extras) && null != context) {
            ArrayList<Integer> PeopleCandidates = extras.getIntegerArrayList("SELECTED_ID");
            ArrayList<String> addedtitleList = data.getStringArrayListExtra("SELECTED_GROUP_TITLE");
            ArrayList<Long> appendIds = ContactsUtils.obtainAddableGroupMembers(context, addedtitleList);
            if(appendIds != null){
                for(long value : appendIds){
                    int intValue = (int)value;
                    PeopleCandidates.add(intValue);
                }
            }

            int size = (null == PeopleCandidates) ? 0 : PeopleCandidates.size();
            if(size > 0) {

                StringBuilder builder = new StringBuilder();
                builder.append("contact_id");
                builder.append(" IN (");
                for(Integer id:PeopleCandidates) {
                    builder.append(id);
                    builder.append(",");
                }
                // Drops the trailing comma of the id list before closing the IN clause.
                builder.setLength(builder.length()-1);
                builder.append(")");
                builder.append(" AND (");
                builder.append("account_type");
                builder.append(" = '");
                builder.append("com.htc.android.pcsc");
                builder.append("'");
                builder.append(" OR ");
                builder.append("account_type");
                builder.append(" = '");
                builder.append("com.htc.contacts.sim");
                builder.append("'");
                builder.append(" OR ");
                builder.append("account_type");
                builder.append(" = '");
                builder.append("com.htc.contacts.sim_slot2");
                builder.append("'");
                builder.append(")");

                Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID}, builder.toString(), null, null);
                if (null != c) {
                    while(c.moveToNext()) {
                        // Only positive raw contact ids are kept.
                        if(c.getInt(0)>0){
                            rawNeedToCopyList.add(c.getInt(0));
                        }
                    }
                    c.close();
                }
            }
        }
        return rawNeedToCopyList;
    }

    /**
     * True when the row's ext_account_Type column holds one of the two markers used for
     * bare-number entries, "block_number" or "vip_number". A null column value gives false.
     */
    public static boolean checkIsManageNumberType(Cursor cursor){
        String accountType = cursor.getString(cursor.getColumnIndex("ext_account_Type"));
        return accountType != null && (accountType.equals("block_number") || accountType.equals("vip_number"));
    }

    /**
     * A contact can be blocked only if it is not VIP, not already sent to voicemail, and not an
     * SDN entry while that feature is on. For example, vip 0, sendToVoicemail 0 and isSIMSDN true
     * give true with the feature off and false with it on.
     */
    public static boolean couldAddToBlockCaller(int vip, int sendToVoicemail, boolean isSIMSDN) {
        return (!FeatureUtil.isSIMSDNEnabled() || !isSIMSDN)
                    && vip == 0 && sendToVoicemail == 0;
    }

    /**
     * Delegates to the platform check in BlockedNumberContract on whether the current user may
     * block numbers.
     */
    public static boolean couldAddBlockNumber(Context context){
        return BlockedNumberContract.canCurrentUserBlockNumbers(context);
    }

    /**
     * Copies every phone or SIM raw contact of one contact into the given account as blocked, then
     * notifies once with the new contact ids. Null inputs do nothing; a notify failure is only
     * printed.
     */
    public static void copySingleContactToSyncAndNotify(final Context context, final Uri contactUri, final String accountType, final String accountName) {
        if (null == context || null == contactUri) {
            return;
        }
        HashSet<Integer> idList = new HashSet<Integer>();
        long id = ContentUris.parseId(contactUri);
        Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID},
            "contact_id =? "
            + " AND (account_type = 'com.htc.android.pcsc'"
            + " OR account_type = 'com.htc.contacts.sim'"
            + " OR account_type = 'com.htc.contacts.sim_slot2') "
            , new String[]{Long.toString(id)}, null);
        if (null != c) {
            while(c.moveToNext()) {
                idList.add(c.getInt(0));
            }
            c.close();
        }

        ArrayList<Integer> createCIds = new ArrayList<Integer>();
        for(int rawContactId:idList) {
            int cid = (int)copySingleRawContactAndWriteNote(context.getContentResolver(), rawContactId, accountType, accountName);
            if (cid>0){
                createCIds.add(cid);
            }
        }
        try {
            BlacklistUtils.notifyUpdateBlacklist(context, createCIds, null);
        } catch (HDKException e) {
            e.printStackTrace();
        }
    }

    /**
     * Block-list form of the copy: the new raw contact gets send-to-voicemail and a block note.
     */
    public static long copySingleRawContactAndWriteNote(
            ContentResolver contentResolver, int rawContactId,
            String accountType, String accountName) {

        return copySingleRawContactAndWriteNote(contentResolver, rawContactId,
                accountType, accountName, BlacklistUtils.MANAGE_CONTACT_TYPE.BLOCK_ONLY);
    }

    /**
     * VIP form of copySingleContactToSyncAndNotify. It uses the same query and loop, but the new
     * contact ids are dropped and no notification is sent.
     */
    public static void copySingleContactToSyncVIP(
            final Context context, final Uri contactUri, final String accountType, final String accountName) {
        if (null == context || null == contactUri) {
            return;
        }
        HashSet<Integer> idList = new HashSet<Integer>();
        long id = ContentUris.parseId(contactUri);
        Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI,
            new String[] {RawContacts._ID},
            "contact_id =? "
             + " AND (account_type = 'com.htc.android.pcsc'"
             + " OR account_type = 'com.htc.contacts.sim'"
             + " OR account_type = 'com.htc.contacts.sim_slot2') ",
             new String[]{Long.toString(id)},
             null);
        if (null != c) {
            while(c.moveToNext()) {
                idList.add(c.getInt(0));
            }
            c.close();
        }

        for(int rawContactId:idList) {
            copySingleRawContactAndWriteNoteVIP(context.getContentResolver(),
            rawContactId, accountType, accountName);
        }
    }

    /**
     * VIP form of the copy: the new raw contact gets the vip flag and a VIP note.
     */
    public static long copySingleRawContactAndWriteNoteVIP(ContentResolver contentResolver, int rawContactId,
            String accountType, String accountName) {

        return copySingleRawContactAndWriteNote(contentResolver, rawContactId,
                accountType, accountName, BlacklistUtils.MANAGE_CONTACT_TYPE.VIP_ONLY);
    }

    /**
     * Copies one raw contact into the given account as a single batch: a new raw contact row
     * first, then one data row per source data row, each pointing back at operation index 0. Group
     * memberships are skipped, since group rows belong to the source account. Returns the contact
     * id of the new raw contact in the first result URI, or -1 when the source row is missing or
     * the batch fails.
     */
    private static long copySingleRawContactAndWriteNote(ContentResolver contentResolver, int rawContactId,
            String accountType, String accountName, BlacklistUtils.MANAGE_CONTACT_TYPE type) {

        // Stays -1 unless the batch succeeds and the new raw contact resolves to a contact.
        long result_contact_id = -1;
        // Becomes 0 once the raw contact insert is added first. Every data insert back-references
        // that index, so the raw contact insert must stay first in the list.
        int insertedRawContactOperationIdx = -1;
        ArrayList<ContentProviderOperation> operationList =
            new ArrayList<ContentProviderOperation>();
        String selection = "_id=?";
        String selectionArgs[] = {
            Integer.toString(rawContactId)
        };

        EntityIterator entityIterator = RawContacts.newEntityIterator(contentResolver.query(
            RawContactsEntity.CONTENT_URI, null, selection, selectionArgs, null));

        if (entityIterator == null) {
            Log.e(TAG, "EntityIterator is null");
        } else if (!entityIterator.hasNext()) {
            Log.w(TAG, "Data does not exist. rawContactId: " + rawContactId);
            entityIterator.close();
        } else {
            ContentProviderOperation.Builder operation = ContentProviderOperation.newInsert(
                    RawContacts.CONTENT_URI);
            operation.withValue(RawContacts.ACCOUNT_NAME, accountName);
            operation.withValue(RawContacts.ACCOUNT_TYPE, accountType);
            // Any type other than VIP_ONLY is treated as blocking and sets send-to-voicemail
            // instead of vip.
            if(type == BlacklistUtils.MANAGE_CONTACT_TYPE.VIP_ONLY) {
                operation.withValue("vip", 1);
            }
            else{
                operation.withValue(RawContacts.SEND_TO_VOICEMAIL, 1);
            }
            operationList.add(operation.build());
            ++insertedRawContactOperationIdx;

            // Records whether the source had a note. If it had none, one marker-only note is added
            // after the loop, so each copy carries exactly the markers its note rows received.
            boolean haveUpdateNote = false;
            try {
                while (entityIterator.hasNext()) {
                    Entity entity = entityIterator.next();
                    for (Entity.NamedContentValues namedContentValues : entity.getSubValues()) {
                        ContentValues values = namedContentValues.values;
                        String mimetype = values.getAsString(Data.MIMETYPE);
                        if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimetype)) {
                            continue;
                        } else if (Note.CONTENT_ITEM_TYPE.equals(mimetype)){
                            haveUpdateNote = true;
                            String note = values.getAsString(Note.NOTE);
                            if(type == BlacklistUtils.MANAGE_CONTACT_TYPE.VIP_ONLY) {
                                note = BlacklistUtils.BlockCallNote.addVIPNote(note);
                            }
                            else {
                                note = BlacklistUtils.BlockCallNote.addBlockNote(note);
                            }
                            operation = ContentProviderOperation.newInsert(
                                    Data.CONTENT_URI);
                            operation.withValueBackReference(Note.RAW_CONTACT_ID,
                                    insertedRawContactOperationIdx);
                            operation.withValue(Data.MIMETYPE, mimetype);
                            operation.withValue(Note.NOTE, note);
                            operationList.add(operation.build());
                            continue;
                        }
                        operation = ContentProviderOperation.newInsert(
                                Data.CONTENT_URI);
                        operation.withValueBackReference(Data.RAW_CONTACT_ID,
                                insertedRawContactOperationIdx);
                        operation.withValue(Data.MIMETYPE, mimetype);
                        // Copies every non-null source column except the four sync columns and the
                        // id columns. The old raw_contact_id would point at the source, and _id is
                        // left for the provider to assign.
                        Set<Map.Entry<String, Object>> valueset = values.valueSet();
                        for (Map.Entry<String, Object> entry : valueset) {
                            String entrykey = entry.getKey();
                            if ("data_sync1".equals(entrykey)
                                    || "data_sync2".equals(entrykey)
                                    || "data_sync3".equals(entrykey)
                                    || "data_sync4".equals(entrykey)

                                    || "raw_contact_id".equals(entrykey)
                                    || RawContacts._ID.equals(entrykey)
                                    ){
                                continue;
                            }
                            if(entry.getValue() != null){
                                operation.withValue(entry.getKey(), entry.getValue());
                            }
                        }
                        operationList.add(operation.build());
                    }
                }
                entityIterator.close();
                // No source note, so a new note is built from null plus the marker.
                if(!haveUpdateNote){
                    String note = null;
                    if(type == BlacklistUtils.MANAGE_CONTACT_TYPE.VIP_ONLY) {
                        note = BlacklistUtils.BlockCallNote.addVIPNote(note);
                    }
                    else {
                        note = BlacklistUtils.BlockCallNote.addBlockNote(note);
                    }
                    operation = ContentProviderOperation.newInsert(
                            Data.CONTENT_URI);
                    operation.withValueBackReference(Note.RAW_CONTACT_ID,
                            insertedRawContactOperationIdx);
                    operation.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
                    operation.withValue(Note.NOTE, note);
                    operationList.add(operation.build());
                }

            } catch (HDKException e) {
                e.printStackTrace();
            }
            try {
                // Never empty on this path, since the raw contact insert was added first.
                if (operationList.size() > 0) {
                    ContentProviderResult[] results = contentResolver.applyBatch(
                            ContactsContract.AUTHORITY, operationList);
                    // The operations are no longer needed once the batch has run.
                    operationList.clear();

                    // results[insertedRawContactOperationIdx] is the raw contact insert, whose URI
                    // ends in the new raw contact id, e.g. a URI ending in "/57" gives 57; the
                    // contact that raw contact belongs to is returned.
                    if (results != null && results.length > 0
                            && results[insertedRawContactOperationIdx] != null) {
                        try {
                            result_contact_id = ContactsUtils.queryForContactId(contentResolver, Long.valueOf(
                                    results[insertedRawContactOperationIdx].uri.getLastPathSegment()));
                        } catch(NumberFormatException e) {
                            // A non-numeric last segment leaves the result at -1.
                            Log.d(TAG, "NumberFormatException occurred.", e);
                        }
                    }
                }
            } catch (RemoteException e) {
                Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
                result_contact_id = -1;
            } catch (OperationApplicationException e) {
                Log.e(TAG, String.format("%s: %s", e.toString(), e.getMessage()));
                result_contact_id = -1;
            }
        }
        return result_contact_id;
    }

    /**
     * Background task behind both buttons of the single add dialog. It flags the contact, then
     * copies it into mAccount when mIsCopy is set. mAccount is read on the worker thread when the
     * task runs, not when it is built. The copy is skipped unless the account has both a type and
     * a name.
     */
    private static class UpdateSingleContactTask extends AsyncTask<Void, Void, Boolean> {
        private Context mContext;
        private boolean mIsSIM;
        private boolean mIsContact;
        private Uri mContactUri;
        private boolean mIsCopy = false;
        private boolean mIsVip = false;
        private IManageAction mAction;

        public UpdateSingleContactTask(Context context, boolean isCopy, boolean isContact, Uri contactUri, boolean isSim, IManageAction action, boolean isVip) {
            mContext = context;
            mIsSIM = isSim;
            mContactUri = contactUri;
            mIsContact = isContact;
            mIsCopy = isCopy;
            mAction = action;
            mIsVip = isVip;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if (null == mContext) {
                return false;
            }
            // The application context is used for the provider work so the task does not hold the
            // activity.
            Context appContext = mContext.getApplicationContext();
            // Only contacts are flagged here; bare numbers go through InsertBockNumberTask
            // instead.
            if(mIsContact) {
                if(mIsVip) {
                    addContactToVIPlist(appContext, mContactUri, mIsSIM);
                }
                else {
                    addContactToBlacklistAndNotify(appContext, mContactUri, mIsSIM);
                }
            }
            if(mIsCopy && null != mAccount && !TextUtils.isEmpty(mAccount.type) && !TextUtils.isEmpty(mAccount.name)) {
                if(mIsVip) {
                    copySingleContactToSyncVIP(appContext, mContactUri, mAccount.type, mAccount.name);
                }
                else {
                    copySingleContactToSyncAndNotify(appContext, mContactUri, mAccount.type, mAccount.name);
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // doInBackground returns true whenever the context was non-null. The cast requires an
            // Activity context, and nothing is shown once it is finishing.
            if ((result) && null != mContext && !((Activity)mContext).isFinishing()) {
                if(mAction != null){
                    mAction.actionFinish();
                }
                Toast.makeText(mContext,
                        mIsVip?ResourcesUtils.getVIPString.res_htc_toast_add_to_viplist_success():R.string.htc_toast_add_to_blacklist_success,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Batch worker for the multi-contact add dialog. The constructor runs on the caller's thread
     * and builds the wake lock and progress dialog there. run() flags the selection, copies any
     * raw contacts under a partial wake lock, then releases the lock and dismisses the dialog in
     * finally.
     */
    private static class ActualCopyingAndUpdateThread extends Thread {
        HashSet<Integer> mRawList = null;
        boolean mIsVip = false;
        Context mContext;
        /**
         * Holds the account passed in at click time; inside this class it hides the static
         * mAccount.
         */
        private final AccountWithDataSet mAccount;
        private final Intent mData;
        HtcProgressDialog mProgressDialog;
        private PowerManager.WakeLock mWakeLock;

        public ActualCopyingAndUpdateThread(Context context, AccountWithDataSet account, Intent data, HashSet<Integer> rawList, boolean isVip) {
            mContext = context;
            final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen may turn off during a
            // long copy.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ContactsUtils.getWakeLockName("BlackList_CopyUpdate",5));
            mAccount = account;
            mData = data;
            mRawList = rawList;
            mIsVip = isVip;

            // Counts the same candidates doUpdateArray processes: the selected ids plus members of
            // the selected groups.
            Bundle extras = data.getExtras();
            ArrayList<Integer> PeopleCandidates = extras.getIntegerArrayList("SELECTED_ID");
            ArrayList<String> addedtitleList = data.getStringArrayListExtra("SELECTED_GROUP_TITLE");
            ArrayList<Long> appendIds = ContactsUtils.obtainAddableGroupMembers(context, addedtitleList);
            if(appendIds != null){
                for(long value : appendIds){
                    int intValue = (int)value;
                    PeopleCandidates.add(intValue);
                }
            }

            int size = (null == PeopleCandidates) ? 0 : PeopleCandidates.size();
            // Each flagged contact and each copied raw contact advances the bar by one. Three
            // selected contacts, one group member and two raw copies give a maximum of 6.
            size = size + ((rawList == null) ? 0 : rawList.size());
            mProgressDialog = new HtcProgressDialog(context);
            mProgressDialog.setTitle(mIsVip?R.string.htc_title_AddContact:R.string.htc_menu_add_to_blacklist);
            mProgressDialog.setMessage(context.getString(R.string.va_wait));
            mProgressDialog.setProgressStyle(1);
            mProgressDialog.setProgress(0);
            mProgressDialog.setMax(size);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        @Override
        public void run() {
            try {
                // Acquired inside the try so the finally block releases it even if the work
                // throws.
                mWakeLock.acquire();
                Context appContext = mContext.getApplicationContext();
                doUpdateArray(appContext, mData, mProgressDialog, mIsVip);
                if((mRawList != null) && (mRawList.size() > 0)) {
                    // Copying runs after flagging, and only when the positive button passed a
                    // non-empty raw list.
                    doCopyArray(appContext, mAccount, mRawList, mProgressDialog, mIsVip);
                }
            }
            finally {
                if((mWakeLock != null) && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
                // The dialog is dismissed only while its Activity is not finishing.
                if ((null != mContext) && !((Activity)mContext).isFinishing()) {
                    if(mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }
            }
        }

        @Override
        public void finalize() throws Throwable {
            super.finalize();
            if((mWakeLock != null) && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            if ((null != mContext) && !((Activity)mContext).isFinishing()) {
                if(mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        }
    }

    /**
     * Sets or clears the VIP flag on one contact and always clears send-to-voicemail. A negative
     * id or a null context logs an error and does nothing. SIM contacts are updated directly, and
     * a row keyed by the contact id is inserted into or deleted from the SIM VIP table. Other
     * contacts get a single update operation, which is handed with the note type to
     * BlockCallNote.updateNoteForSyncContacts; this method does not apply that list itself.
     */
    public static void modifyVIP(Context context, Uri contact_uri, boolean vip, boolean isSim){
        // Parsed before the null checks, so contact_uri must be non-null when this method is
        // called.
        long contact_id = ContentUris.parseId(contact_uri);
        if ((null == context || null == contact_uri) || contact_id < 0) {
            Log.e(TAG, "incorrect parameter at modifyVIP");
            return;
        }

        if(isSim){
            ContentValues values = new ContentValues();
            if(vip){
                values.put("vip", 1);
                values.put(RawContacts.SEND_TO_VOICEMAIL, 0);
            }
            else{
                values.put("vip", 0);
                values.put(RawContacts.SEND_TO_VOICEMAIL, 0);
            }
            // The update goes straight to the given contact URI with no selection.
            context.getContentResolver().update(contact_uri, values, null, null);
            Uri simUri = ContentUris.withAppendedId(VIP.VIP_SIM_CONTENT_URI, contact_id);
            // Cleared so the insert sends no columns; the contact id travels in simUri.
            values.clear();
            if(vip){
                context.getContentResolver().insert(simUri, values);
            }
            else{
                context.getContentResolver().delete(simUri, null, null);
            }
        }
        else{
            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

            ContentProviderOperation.Builder operation = ContentProviderOperation.
                        newUpdate(contact_uri);
            operation.withValue("vip", vip?1:0);
            operation.withValue(RawContacts.SEND_TO_VOICEMAIL, 0);
            operationList.add(operation.build());
            try {
                // VIP_ONLY when adding and CLEAR_STATE when removing, so the helper can add or
                // clear the note marker alongside the queued update.
                BlacklistUtils.BlockCallNote.updateNoteForSyncContacts(context, (int)contact_id,
                vip?BlacklistUtils.MANAGE_CONTACT_TYPE.VIP_ONLY:BlacklistUtils.MANAGE_CONTACT_TYPE.CLEAR_STATE, operationList);
            } catch (HDKException e) {
                e.printStackTrace();
            }
        }
    }
}
