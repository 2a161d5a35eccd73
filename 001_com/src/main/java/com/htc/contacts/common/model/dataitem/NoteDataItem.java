package com.htc.contacts.common.model.dataitem;

import android.content.ContentValues;

/** A note row. */
public class NoteDataItem extends DataItem {
    NoteDataItem(ContentValues values) {
        super(values);
    }
}
