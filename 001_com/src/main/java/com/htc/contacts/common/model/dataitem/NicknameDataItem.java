package com.htc.contacts.common.model.dataitem;

import android.content.ContentValues;

/** A nickname row. */
public class NicknameDataItem extends DataItem {
    NicknameDataItem(ContentValues values) {
        super(values);
    }
}
