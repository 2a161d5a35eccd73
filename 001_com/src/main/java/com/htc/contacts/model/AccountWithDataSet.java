package com.htc.contacts.model;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

/** An account together with the data set its contacts carry. */
public class AccountWithDataSet extends Account {
    public final String dataSet;

    public AccountWithDataSet(String name, String type, String dataSet) {
        super(name, type);
        this.dataSet = TextUtils.isEmpty(dataSet) ? null : dataSet;
    }

    public AccountWithDataSet(Parcel in) {
        super(in);
        this.dataSet = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(dataSet);
    }

    public static final Creator<AccountWithDataSet> CREATOR = new Creator<AccountWithDataSet>() {
        public AccountWithDataSet createFromParcel(Parcel source) {
            return new AccountWithDataSet(source);
        }

        public AccountWithDataSet[] newArray(int size) {
            return new AccountWithDataSet[size];
        }
    };

    /** Whether any raw contact of this account is stored. */
    public boolean hasData(Context context) {
        String selection = RawContacts.ACCOUNT_TYPE + "=? AND " + RawContacts.ACCOUNT_NAME + "=? AND "
                + (dataSet == null ? RawContacts.DATA_SET + " IS NULL" : RawContacts.DATA_SET + "=?");
        String[] args = dataSet == null ? new String[] {type, name} : new String[] {type, name, dataSet};
        Cursor c = context.getContentResolver().query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID},
                selection, args, null);
        if (c == null) {
            return false;
        }
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AccountWithDataSet && super.equals(o)
                && TextUtils.equals(dataSet, ((AccountWithDataSet) o).dataSet);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + (dataSet == null ? 0 : dataSet.hashCode());
    }
}
