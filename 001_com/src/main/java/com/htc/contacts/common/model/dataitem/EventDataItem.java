package com.htc.contacts.common.model.dataitem;

import android.content.ContentValues;

/** An event (birthday, anniversary ...) row. */
public class EventDataItem extends DataItem {
    EventDataItem(ContentValues values) {
        super(values);
    }
}
