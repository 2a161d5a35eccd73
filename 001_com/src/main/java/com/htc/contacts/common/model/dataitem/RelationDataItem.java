package com.htc.contacts.common.model.dataitem;

import android.content.ContentValues;

/** A relationship row. */
public class RelationDataItem extends DataItem {
    RelationDataItem(ContentValues values) {
        super(values);
    }
}
