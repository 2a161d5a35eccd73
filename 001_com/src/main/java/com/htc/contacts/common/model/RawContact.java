package com.htc.contacts.common.model;

import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract.RawContacts;

import com.htc.contacts.common.model.dataitem.DataItem;
import com.htc.contacts.model.AccountType;
import com.htc.contacts.model.AccountTypeManager;

import java.util.ArrayList;
import java.util.List;

/** One raw contact of a loaded {@link Contact}: its own values and its data rows. */
public class RawContact {
    private final ContentValues mValues;
    private final ArrayList<DataItem> mDataItems = new ArrayList<DataItem>();

    public RawContact(ContentValues values) {
        mValues = values;
    }

    public Long getId() {
        return mValues.getAsLong(RawContacts._ID);
    }

    public AccountType getAccountType(Context context) {
        return AccountTypeManager.getInstance(context).getAccountType(mValues.getAsString(RawContacts.ACCOUNT_TYPE),
                mValues.getAsString(RawContacts.DATA_SET));
    }

    public void addDataItemValues(ContentValues values) {
        mDataItems.add(DataItem.createFrom(values));
    }

    public List<DataItem> getDataItems() {
        return mDataItems;
    }
}
