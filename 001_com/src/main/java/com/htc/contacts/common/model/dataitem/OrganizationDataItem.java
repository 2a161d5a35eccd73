package com.htc.contacts.common.model.dataitem;

import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Organization;

/** A company row. */
public class OrganizationDataItem extends DataItem {
    OrganizationDataItem(ContentValues values) {
        super(values);
    }

    public String getCompany() {
        return getContentValues().getAsString(Organization.COMPANY);
    }

    public String getTitle() {
        return getContentValues().getAsString(Organization.TITLE);
    }
}
