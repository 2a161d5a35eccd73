package com.htc.contacts.model;

import android.text.TextUtils;

/** An account type and its data set, as one key. */
public class AccountTypeWithDataSet {
    public final String accountType;
    public final String dataSet;

    private AccountTypeWithDataSet(String accountType, String dataSet) {
        this.accountType = TextUtils.isEmpty(accountType) ? null : accountType;
        this.dataSet = TextUtils.isEmpty(dataSet) ? null : dataSet;
    }

    public static AccountTypeWithDataSet get(String accountType, String dataSet) {
        return new AccountTypeWithDataSet(accountType, dataSet);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AccountTypeWithDataSet)) {
            return false;
        }
        AccountTypeWithDataSet other = (AccountTypeWithDataSet) o;
        return TextUtils.equals(accountType, other.accountType) && TextUtils.equals(dataSet, other.dataSet);
    }

    @Override
    public int hashCode() {
        return (accountType == null ? 0 : accountType.hashCode()) * 31 + (dataSet == null ? 0 : dataSet.hashCode());
    }

    @Override
    public String toString() {
        return "[" + accountType + "/" + dataSet + "]";
    }
}
