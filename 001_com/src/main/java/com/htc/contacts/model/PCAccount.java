package com.htc.contacts.model;

import com.htc.contactssub.R;

/** The account of contacts synced from a PC ("com.htc.android.pcsc"). */
public class PCAccount {
    public static final String ACCOUNT_TYPE = "com.htc.android.pcsc";

    public static int obtainPCAccountLabelId() {
        return R.string.contact_account_name_pc;
    }
}
