package com.htc.contacts.common.model.dataitem;

import android.content.ContentValues;

/** A postal address row. */
public class StructuredPostalDataItem extends DataItem {
    StructuredPostalDataItem(ContentValues values) {
        super(values);
    }
}
