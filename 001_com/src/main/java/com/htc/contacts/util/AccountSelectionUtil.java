package com.htc.contacts.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.htc.contacts.advanced.AdvancedManagementActivity;
import com.htc.contacts.advanced.ExportVCardActivity;
import com.htc.contacts.advanced.ImportSIMActivity;
import com.htc.contacts.model.AccountTypeManager;
import com.htc.contacts.model.AccountWithDataSet;
import com.htc.contactslib.provider.HtcContactsContract;
import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Imports contacts into an account (from a SIM or a vCard file) and exports them to a vCard file. */
public class AccountSelectionUtil {

    private AccountSelectionUtil() {
    }

    /**
     * import_from_sim / import_from_uim: copies the contacts of that SIM into the account;
     * import_from_sdcard(_ps): imports the vCard files of the card (or phone storage) into it.
     */
    public static void doImport(Context context, int resId, AccountWithDataSet account) {
        Intent intent;
        if (resId == R.string.import_from_sim || resId == R.string.import_from_uim) {
            intent = new Intent(context, ImportSIMActivity.class).putIntegerArrayListExtra("SELECTED_ID",
                    simContactIds(context, resId == R.string.import_from_sim
                            ? HtcContactsContract.ACCOUNT_TYPE_SIM : HtcContactsContract.ACCOUNT_TYPE_SIM_SLOT2));
        } else {
            intent = new Intent().setClassName(context, "com.htc.contacts.advanced.ImportVCardActivity")
                    .putExtra("use_phone_storage", resId == R.string.import_from_sdcard_ps);
            if (account != null) {
                intent.putExtra("data_set", account.dataSet);
            }
        }
        if (account != null) {
            intent.putExtra("account_name", account.name).putExtra("account_type", account.type);
        }
        context.startActivity(intent);
    }

    private static ArrayList<Integer> simContactIds(Context context, String simType) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI, new String[] {RawContacts.CONTACT_ID},
                RawContacts.ACCOUNT_TYPE + " = ? AND " + RawContacts.DELETED + " = 0", new String[] {simType}, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    if (!ids.contains(c.getInt(0))) {
                        ids.add(c.getInt(0));
                    }
                }
            } finally {
                c.close();
            }
        }
        return ids;
    }

    /**
     * export_to_sdcard(_ps): writes the contacts to a vCard file on the card (or phone storage); where
     * the customization asks for it, the contacts are picked first.
     */
    public static void doExport(Context context, int resId, AccountWithDataSet account) {
        boolean phoneStorage = resId == R.string.export_to_sdcard_ps;
        if (FeatureUtil.supportContactPickerForExportContact() && context instanceof Activity) {
            Intent pick = new Intent("com.htc.contacts.ACTION_PICK_MULTIPLE").setData(ContactsContract.Contacts.CONTENT_URI);
            ((Activity) context).startActivityForResult(pick, phoneStorage
                    ? AdvancedManagementActivity.REQUEST_SAVE_CONTACTS_TO_SDCARD_PS
                    : AdvancedManagementActivity.REQUEST_SAVE_CONTACTS_TO_SDCARD);
        } else {
            context.startActivity(new Intent(context, ExportVCardActivity.class).putExtra("use_phone_storage", phoneStorage));
        }
    }

    public static Dialog getSelectAccountDialog(Context context, int resId) {
        return getSelectAccountDialog(context, resId, AccountTypeManager.getInstance(context).getAccountsList(true));
    }

    public static Dialog getSelectAccountDialogWithoutSim(Context context, int resId) {
        return getSelectAccountDialog(context, resId, AccountTypeManager.getInstance(context).getAccountsWithoutSim(true));
    }

    /** Asks which account the import goes to (or whose export this is), then does it. */
    private static Dialog getSelectAccountDialog(final Context context, final int resId,
            final List<AccountWithDataSet> accounts) {
        AccountTypeManager types = AccountTypeManager.getInstance(context);
        CharSequence[] labels = new CharSequence[accounts.size()];
        for (int i = 0; i < labels.length; i++) {
            AccountWithDataSet account = accounts.get(i);
            String label = types.getAccountLabel(context, account.type, account.dataSet);
            labels[i] = TextUtils.isEmpty(label) ? account.name : label + " (" + account.name + ")";
        }
        return new HtcAlertDialog.Builder(context).setTitle(R.string.select_account)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (resId == R.string.export_to_sdcard || resId == R.string.export_to_sdcard_ps) {
                            doExport(context, resId, accounts.get(which));
                        } else {
                            doImport(context, resId, accounts.get(which));
                        }
                    }
                }).create();
    }
}
