package com.htc.contacts.widget;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/** Which contacts the list shows: those of the visible groups, all, or one account's. */
public final class ContactListFilter implements Parcelable {
    /** The groups and accounts chosen as visible in the display settings. */
    public static final int FILTER_TYPE_CUSTOM = -3;
    public static final int FILTER_TYPE_ACCOUNT = 0;

    private static final String KEY_FILTER_TYPE = "filter.type";
    private static final String KEY_ACCOUNT_NAME = "filter.accountName";
    private static final String KEY_ACCOUNT_TYPE = "filter.accountType";
    private static final String KEY_DATA_SET = "filter.dataSet";

    public final int filterType;
    public final String accountType;
    public final String accountName;
    public final String dataSet;

    public ContactListFilter(int filterType, String accountType, String accountName, String dataSet) {
        this.filterType = filterType;
        this.accountType = accountType;
        this.accountName = accountName;
        this.dataSet = dataSet;
    }

    public static ContactListFilter restoreFromPreferences(SharedPreferences prefs) {
        int type = prefs.getInt(KEY_FILTER_TYPE, FILTER_TYPE_CUSTOM);
        return new ContactListFilter(type, prefs.getString(KEY_ACCOUNT_TYPE, null),
                prefs.getString(KEY_ACCOUNT_NAME, null), prefs.getString(KEY_DATA_SET, null));
    }

    public void saveToPreferences(SharedPreferences prefs) {
        prefs.edit().putInt(KEY_FILTER_TYPE, filterType).putString(KEY_ACCOUNT_TYPE, accountType)
                .putString(KEY_ACCOUNT_NAME, accountName).putString(KEY_DATA_SET, dataSet).apply();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ContactListFilter)) {
            return false;
        }
        ContactListFilter o = (ContactListFilter) other;
        return filterType == o.filterType && TextUtils.equals(accountType, o.accountType)
                && TextUtils.equals(accountName, o.accountName) && TextUtils.equals(dataSet, o.dataSet);
    }

    @Override
    public int hashCode() {
        return filterType * 31 + (accountName == null ? 0 : accountName.hashCode());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(filterType);
        dest.writeString(accountType);
        dest.writeString(accountName);
        dest.writeString(dataSet);
    }

    public static final Creator<ContactListFilter> CREATOR = new Creator<ContactListFilter>() {
        public ContactListFilter createFromParcel(Parcel in) {
            return new ContactListFilter(in.readInt(), in.readString(), in.readString(), in.readString());
        }

        public ContactListFilter[] newArray(int size) {
            return new ContactListFilter[size];
        }
    };
}
