package com.htc.contacts.common.model.dataitem;

import android.content.ContentValues;

/** An instant-messaging address row. */
public class ImDataItem extends DataItem {
    ImDataItem(ContentValues values) {
        super(values);
    }
}
