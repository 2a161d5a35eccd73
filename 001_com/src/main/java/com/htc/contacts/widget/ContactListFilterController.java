package com.htc.contacts.widget;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import java.util.ArrayList;

/** Keeps the contact list's {@link ContactListFilter} (saved in the preferences) and tells its listeners of changes. */
public class ContactListFilterController {
    private static ContactListFilterController sInstance;

    private final Context mContext;
    private final ArrayList<ContactListFilterListener> mListeners = new ArrayList<ContactListFilterListener>();
    private ContactListFilter mFilter;

    public interface ContactListFilterListener {
        void onContactListFilterChanged();
    }

    public static synchronized ContactListFilterController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ContactListFilterController(context.getApplicationContext());
        }
        return sInstance;
    }

    private ContactListFilterController(Context context) {
        mContext = context;
        mFilter = ContactListFilter.restoreFromPreferences(prefs());
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public ContactListFilter getFilter() {
        return mFilter;
    }

    public void addListener(ContactListFilterListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(ContactListFilterListener listener) {
        mListeners.remove(listener);
    }

    /** Sets the filter; a persistent one is saved for the next start. Listeners hear of a change. */
    public void setContactListFilter(ContactListFilter filter, boolean persistent) {
        if (filter.equals(mFilter)) {
            return;
        }
        mFilter = filter;
        if (persistent) {
            filter.saveToPreferences(prefs());
        }
        for (ContactListFilterListener listener : new ArrayList<ContactListFilterListener>(mListeners)) {
            listener.onContactListFilterChanged();
        }
    }

    /** Falls back to the visible contacts when the filter's account is gone. */
    public void checkFilterValidity(boolean notifyListeners) {
        if (mFilter.filterType != ContactListFilter.FILTER_TYPE_ACCOUNT) {
            return;
        }
        for (Account account : AccountManager.get(mContext).getAccountsByType(mFilter.accountType)) {
            if (account.name.equals(mFilter.accountName)) {
                return;
            }
        }
        ContactListFilter visible = new ContactListFilter(ContactListFilter.FILTER_TYPE_CUSTOM, null, null, null);
        if (notifyListeners) {
            setContactListFilter(visible, true);
        } else {
            mFilter = visible;
            visible.saveToPreferences(prefs());
        }
    }

    /** Adds to a contacts selection the condition that the contact has a raw contact of the filter's account. */
    public String addAccountQuerySelection(String selection) {
        if (mFilter == null || TextUtils.isEmpty(mFilter.accountType)) {
            return selection;
        }
        StringBuilder account = new StringBuilder("(_id IN (SELECT " + RawContacts.CONTACT_ID + " FROM raw_contacts WHERE "
                + RawContacts.ACCOUNT_TYPE + "=" + DatabaseUtils.sqlEscapeString(mFilter.accountType));
        if (mFilter.accountName != null) {
            account.append(" AND " + RawContacts.ACCOUNT_NAME + "=" + DatabaseUtils.sqlEscapeString(mFilter.accountName));
        }
        account.append(mFilter.dataSet == null ? " AND " + RawContacts.DATA_SET + " IS NULL"
                : " AND " + RawContacts.DATA_SET + "=" + DatabaseUtils.sqlEscapeString(mFilter.dataSet));
        account.append("))");
        return TextUtils.isEmpty(selection) ? account.toString() : "(" + selection + ") AND " + account;
    }
}
