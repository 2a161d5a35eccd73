package com.htc.contacts.common.model.dataitem;

import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/** The name row. */
public class StructuredNameDataItem extends DataItem {
    StructuredNameDataItem(ContentValues values) {
        super(values);
    }

    public String getGivenName() {
        return getContentValues().getAsString(StructuredName.GIVEN_NAME);
    }

    public String getFamilyName() {
        return getContentValues().getAsString(StructuredName.FAMILY_NAME);
    }
}
