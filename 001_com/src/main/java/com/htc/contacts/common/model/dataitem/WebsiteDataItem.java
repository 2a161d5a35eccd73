package com.htc.contacts.common.model.dataitem;

import android.content.ContentValues;

/** A website row. */
public class WebsiteDataItem extends DataItem {
    WebsiteDataItem(ContentValues values) {
        super(values);
    }
}
