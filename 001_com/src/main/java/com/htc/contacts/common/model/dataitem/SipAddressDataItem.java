package com.htc.contacts.common.model.dataitem;

import android.content.ContentValues;

/** An Internet-call address row. */
public class SipAddressDataItem extends DataItem {
    SipAddressDataItem(ContentValues values) {
        super(values);
    }
}
