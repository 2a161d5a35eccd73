/*
 * Copies SIM contacts into a phone account: the contacts named by the SELECTED_ID extra (contact ids of
 * the SIM's raw contacts) get a new raw contact each in the account of the account_name/account_type
 * extras, with their names, numbers and e-mail addresses. The import runs off the main thread behind
 * a progress dialog, and the screen closes with RESULT_OK when it is done.
 */
package com.htc.contacts.advanced;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.htc.contacts.model.AccountWithDataSet;
import com.htc.contacts.util.FeatureUtil;
import com.htc.lib1.cc.app.HtcProgressDialog;

import java.util.ArrayList;

public class ImportSIMActivity extends Activity {
    private static final String TAG = "ImportSIMActivity";
    protected static final boolean DEBUG = FeatureUtil.DEBUG_FLAG;
    private static final String[] COPIED_MIMETYPES = {
            StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE };

    /** The account the SIM contacts are copied into. */
    protected AccountWithDataSet mAccount;
    private HtcProgressDialog mProgressDialog;

    /** Leaves out SIM entries with no name, which the lists and pickers do not show. */
    public static String getFilterSIMNameSelection() {
        return "(" + ContactsContract.Contacts.DISPLAY_NAME + " IS NOT NULL AND "
                + ContactsContract.Contacts.DISPLAY_NAME + " != '')";
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Intent intent = getIntent();
        String name = intent.getStringExtra("account_name");
        String type = intent.getStringExtra("account_type");
        if (name != null && type != null) {
            mAccount = new AccountWithDataSet(name, type, null);
        }
        ArrayList<Integer> ids = intent.getIntegerArrayListExtra("SELECTED_ID");
        if (icicle == null && ids != null && mAccount != null) {
            handleImportContactList(ids, true);
        } else if (ids != null && mAccount != null) {
            // Recreated while the first instance's thread goes on copying: nothing is left to show.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroy();
    }

    /** Copies each contact of the list into mAccount, then finishes with RESULT_OK. */
    protected void handleImportContactList(final ArrayList<Integer> contactIds, boolean showProgress) {
        if (showProgress) {
            mProgressDialog = new HtcProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
        final Handler handler = new Handler();
        final ContentResolver resolver = getContentResolver();
        final AccountWithDataSet account = mAccount;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Integer id : contactIds) {
                    try {
                        copyContact(resolver, id, account);
                    } catch (android.os.RemoteException | android.content.OperationApplicationException e) {
                        Log.w(TAG, "cannot import SIM contact " + id, e);
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
            }
        }).start();
    }

    private static void copyContact(ContentResolver resolver, int contactId, AccountWithDataSet account)
            throws android.os.RemoteException, android.content.OperationApplicationException {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_NAME, account.name)
                .withValue(RawContacts.ACCOUNT_TYPE, account.type).build());
        StringBuilder mimetypes = new StringBuilder();
        for (int i = 0; i < COPIED_MIMETYPES.length; i++) {
            mimetypes.append(i == 0 ? "?" : ",?");
        }
        String[] args = new String[COPIED_MIMETYPES.length + 1];
        args[0] = Integer.toString(contactId);
        System.arraycopy(COPIED_MIMETYPES, 0, args, 1, COPIED_MIMETYPES.length);
        Cursor c = resolver.query(Data.CONTENT_URI,
                new String[] { Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA5 },
                Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " IN (" + mimetypes + ")", args, null);
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                        .withValue(Data.MIMETYPE, c.getString(0))
                        .withValue(Data.DATA1, c.getString(1))
                        .withValue(Data.DATA2, c.getString(2))
                        .withValue(Data.DATA3, c.getString(3))
                        .withValue(Data.DATA5, c.getString(4)).build());
            }
        } finally {
            c.close();
        }
        resolver.applyBatch(ContactsContract.AUTHORITY, ops);
    }
}
