package com.htc.contacts.widget;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.Settings;

import com.htc.contacts.model.EntityDelta.ValuesDelta;

/**
 * The visibility of one group of an account, or (from the account's settings row) of the
 * account's contacts in no group, as read and as the user changed it.
 */
public class GroupDelta extends ValuesDelta {
    private boolean mUngrouped;
    private boolean mAccountHasGroups;

    private GroupDelta() {
    }

    /** A group row as read. */
    public static GroupDelta fromBefore(ContentValues before) {
        GroupDelta entry = new GroupDelta();
        entry.mBefore = before;
        entry.mAfter = new ContentValues();
        return entry;
    }

    /** The account's contacts in no group, from its settings row (or a new one when it has none). */
    public static GroupDelta fromSettings(ContentResolver resolver, String accountName, String accountType,
            String dataSet, boolean accountHasGroups) {
        Uri uri = Settings.CONTENT_URI.buildUpon().appendQueryParameter(Settings.ACCOUNT_NAME, accountName)
                .appendQueryParameter(Settings.ACCOUNT_TYPE, accountType).build();
        String selection = dataSet == null ? Settings.DATA_SET + " IS NULL" : Settings.DATA_SET + "=?";
        Cursor c = resolver.query(uri, new String[] {Settings.SHOULD_SYNC, Settings.UNGROUPED_VISIBLE},
                selection, dataSet == null ? null : new String[] {dataSet}, null);
        ContentValues values = new ContentValues();
        values.put(Settings.ACCOUNT_NAME, accountName);
        values.put(Settings.ACCOUNT_TYPE, accountType);
        values.put(Settings.DATA_SET, dataSet);
        GroupDelta entry = new GroupDelta();
        try {
            if (c != null && c.moveToFirst()) {
                values.put(Groups.SHOULD_SYNC, c.getInt(0));
                values.put(Groups.GROUP_VISIBLE, c.getInt(1));
                entry.mBefore = values;
                entry.mAfter = new ContentValues();
            } else {
                values.put(Groups.SHOULD_SYNC, 1);
                values.put(Groups.GROUP_VISIBLE, 0);
                entry.mAfter = values;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        entry.mUngrouped = true;
        entry.mAccountHasGroups = accountHasGroups;
        return entry;
    }

    public Long getId() {
        return getAsLong(Groups._ID);
    }

    public boolean getShouldSync() {
        return getAsInteger(Groups.SHOULD_SYNC, 1) != 0;
    }

    public boolean getVisible() {
        return getAsInteger(Groups.GROUP_VISIBLE, 0) != 0;
    }

    public void putVisible(boolean visible) {
        put(Groups.GROUP_VISIBLE, visible ? 1 : 0);
    }

    private boolean changed() {
        if (mBefore == null) {
            return true;
        }
        Integer before = mBefore.getAsInteger(Groups.GROUP_VISIBLE);
        Integer after = mAfter.getAsInteger(Groups.GROUP_VISIBLE);
        return after != null && !after.equals(before);
    }

    /** The provider operation that stores the change, or null when nothing changed. */
    public ContentProviderOperation buildGroupDiff() {
        if (!changed()) {
            return null;
        }
        if (mUngrouped) {
            String name = getAsString(Settings.ACCOUNT_NAME);
            String type = getAsString(Settings.ACCOUNT_TYPE);
            String dataSet = getAsString(Settings.DATA_SET);
            if (mBefore == null) {
                // Without groups, contacts in no group are all the account's, so they are synced.
                return ContentProviderOperation.newInsert(Settings.CONTENT_URI)
                        .withValue(Settings.ACCOUNT_NAME, name).withValue(Settings.ACCOUNT_TYPE, type)
                        .withValue(Settings.DATA_SET, dataSet)
                        .withValue(Settings.SHOULD_SYNC, mAccountHasGroups ? getAsInteger(Groups.SHOULD_SYNC, 1) : 1)
                        .withValue(Settings.UNGROUPED_VISIBLE, getAsInteger(Groups.GROUP_VISIBLE, 0)).build();
            }
            String selection = Settings.ACCOUNT_NAME + "=? AND " + Settings.ACCOUNT_TYPE + "=? AND "
                    + (dataSet == null ? Settings.DATA_SET + " IS NULL" : Settings.DATA_SET + "=?");
            String[] args = dataSet == null ? new String[] {name, type} : new String[] {name, type, dataSet};
            return ContentProviderOperation.newUpdate(Settings.CONTENT_URI).withSelection(selection, args)
                    .withValue(Settings.UNGROUPED_VISIBLE, getAsInteger(Groups.GROUP_VISIBLE, 0)).build();
        }
        return ContentProviderOperation.newUpdate(Groups.CONTENT_URI)
                .withSelection(Groups._ID + "=?", new String[] {String.valueOf(getId())})
                .withValue(Groups.GROUP_VISIBLE, getAsInteger(Groups.GROUP_VISIBLE, 0)).build();
    }
}
