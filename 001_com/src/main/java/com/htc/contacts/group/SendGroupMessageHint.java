/*
 * Before a group message or mail is sent: names the members with no number ("caller" "message") or
 * no address ("caller" "mail"), whose contact ids come in "namelist". Continuing returns RESULT_OK
 * and the group card sends to the others; cancelling returns RESULT_CANCELED.
 */
package com.htc.contacts.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.htc.contactssub.R;
import com.htc.lib1.cc.widget.HtcAlertDialog;

import java.util.ArrayList;

public class SendGroupMessageHint extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean mail = "mail".equals(getIntent().getStringExtra("caller"));
        ArrayList<Integer> ids = getIntent().getIntegerArrayListExtra("namelist");
        new HtcAlertDialog.Builder(this)
                .setTitle(mail ? R.string.GroupSendMailLabel : R.string.GroupSendTextMsgLabel)
                .setMessage(getString(mail ? R.string.group_members_without_address : R.string.group_members_without_number,
                        TextUtils.join(", ", queryNames(ids))))
                .setPositiveButton(R.string.va_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .setNegativeButton(R.string.va_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    private ArrayList<String> queryNames(ArrayList<Integer> ids) {
        ArrayList<String> names = new ArrayList<String>();
        if (ids == null || ids.isEmpty()) {
            return names;
        }
        StringBuilder where = new StringBuilder(Contacts._ID + " IN (");
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids.get(i));
        }
        where.append(')');
        Cursor c = getContentResolver().query(Contacts.CONTENT_URI, new String[] { Contacts.DISPLAY_NAME }, where.toString(), args,
                Contacts.DISPLAY_NAME);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    names.add(c.getString(0));
                }
            } finally {
                c.close();
            }
        }
        return names;
    }
}
