package com.htc.contacts.common.model.dataitem;

import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Email;

/** An e-mail address row. */
public class EmailDataItem extends DataItem {
    EmailDataItem(ContentValues values) {
        super(values);
    }

    public String getAddress() {
        return getContentValues().getAsString(Email.ADDRESS);
    }

    public String getData() {
        return getContentValues().getAsString(Email.DATA);
    }
}
