/*
 * Package-level holder for an insert flag and its insert time value.
 */
package com.htc.contacts.ui.widget;

public class ItemDataViewTag{
        boolean isInsert;
        long mNewInsertTime;
    }
