package com.htc.contacts.model;

import android.content.ContentValues;
import android.content.Entity;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A raw contact as it was read (before) and as the user changed it (after): the raw contact's own
 * values and its data rows grouped by mimetype.
 */
public class EntityDelta implements Parcelable {
    private ValuesDelta mValues;
    private final HashMap<String, ArrayList<ValuesDelta>> mEntries = new HashMap<String, ArrayList<ValuesDelta>>();

    public EntityDelta() {
    }

    public EntityDelta(ValuesDelta values) {
        mValues = values;
    }

    /** Builds the delta of a raw contact read from the provider, with nothing changed yet. */
    public static EntityDelta fromBefore(Entity before) {
        EntityDelta entity = new EntityDelta(ValuesDelta.fromBefore(before.getEntityValues()));
        for (Entity.NamedContentValues child : before.getSubValues()) {
            entity.addEntry(ValuesDelta.fromBefore(child.values));
        }
        return entity;
    }

    public ValuesDelta getValues() {
        return mValues;
    }

    public ValuesDelta addEntry(ValuesDelta entry) {
        String mimeType = entry.getAsString(Data.MIMETYPE);
        ArrayList<ValuesDelta> list = mEntries.get(mimeType);
        if (list == null) {
            list = new ArrayList<ValuesDelta>();
            mEntries.put(mimeType, list);
        }
        list.add(entry);
        return entry;
    }

    public ArrayList<ValuesDelta> getMimeEntries(String mimeType) {
        return mEntries.get(mimeType);
    }

    public boolean hasMimeEntries(String mimeType) {
        return mEntries.containsKey(mimeType);
    }

    public int getMimeEntriesCount(String mimeType, boolean onlyVisible) {
        ArrayList<ValuesDelta> list = mEntries.get(mimeType);
        if (list == null) {
            return 0;
        }
        int count = 0;
        for (ValuesDelta child : list) {
            if (!onlyVisible || child.isVisible()) {
                count++;
            }
        }
        return count;
    }

    /** The primary row of a mimetype, else its first row; null when it has none. */
    public ValuesDelta getPrimaryEntry(String mimeType) {
        ArrayList<ValuesDelta> list = mEntries.get(mimeType);
        if (list == null) {
            return null;
        }
        for (ValuesDelta entry : list) {
            if (entry.isVisible() && entry.getAsInteger(Data.IS_PRIMARY, 0) != 0) {
                return entry;
            }
        }
        for (ValuesDelta entry : list) {
            if (entry.isVisible()) {
                return entry;
            }
        }
        return null;
    }

    /** Whether the raw contact may not be changed (a read-only sync adapter's). */
    public boolean isReadyOnly() {
        return mValues != null && mValues.getAsInteger(RawContacts.RAW_CONTACT_IS_READ_ONLY, 0) != 0;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mValues, flags);
        ArrayList<ValuesDelta> all = new ArrayList<ValuesDelta>();
        for (ArrayList<ValuesDelta> list : mEntries.values()) {
            all.addAll(list);
        }
        dest.writeTypedList(all);
    }

    public static final Creator<EntityDelta> CREATOR = new Creator<EntityDelta>() {
        public EntityDelta createFromParcel(Parcel in) {
            EntityDelta entity = new EntityDelta(in.<ValuesDelta>readParcelable(ValuesDelta.class.getClassLoader()));
            for (ValuesDelta child : in.createTypedArrayList(ValuesDelta.CREATOR)) {
                entity.addEntry(child);
            }
            return entity;
        }

        public EntityDelta[] newArray(int size) {
            return new EntityDelta[size];
        }
    };

    /** The values of one row: as read (before, null for a new row) and as changed (after, null once deleted). */
    public static class ValuesDelta implements Parcelable {
        private static int sNextInsertId = -1;

        protected ContentValues mBefore;
        protected ContentValues mAfter;
        private String mIdColumn = Data._ID;

        public static ValuesDelta fromBefore(ContentValues before) {
            ValuesDelta entry = new ValuesDelta();
            entry.mBefore = before;
            entry.mAfter = new ContentValues();
            return entry;
        }

        /** A new row, with a temporary negative id until it is stored. */
        public static ValuesDelta fromAfter(ContentValues after) {
            ValuesDelta entry = new ValuesDelta();
            entry.mAfter = after;
            entry.mAfter.put(entry.mIdColumn, sNextInsertId--);
            return entry;
        }

        public ContentValues getAfter() {
            return mAfter;
        }

        public String getAsString(String key) {
            if (mAfter != null && mAfter.containsKey(key)) {
                return mAfter.getAsString(key);
            }
            return mBefore != null ? mBefore.getAsString(key) : null;
        }

        public Long getAsLong(String key) {
            if (mAfter != null && mAfter.containsKey(key)) {
                return mAfter.getAsLong(key);
            }
            return mBefore != null ? mBefore.getAsLong(key) : null;
        }

        public Integer getAsInteger(String key, Integer defaultValue) {
            Integer value;
            if (mAfter != null && mAfter.containsKey(key)) {
                value = mAfter.getAsInteger(key);
            } else {
                value = mBefore != null ? mBefore.getAsInteger(key) : null;
            }
            return value == null ? defaultValue : value;
        }

        public byte[] getAsByteArray(String key) {
            if (mAfter != null && mAfter.containsKey(key)) {
                return mAfter.getAsByteArray(key);
            }
            return mBefore != null ? mBefore.getAsByteArray(key) : null;
        }

        public Long getId() {
            return getAsLong(mIdColumn);
        }

        /** A view id for the editor of this row, stable while the row lives. */
        public int getViewId() {
            Long id = getId();
            return id == null ? View.NO_ID : (int) (id & 0x7fffffff) + 1;
        }

        public boolean isDelete() {
            return mBefore != null && mAfter == null;
        }

        public boolean isVisible() {
            return mAfter != null;
        }

        public void markDeleted() {
            mAfter = null;
        }

        private void ensureAfter() {
            if (mAfter == null) {
                mAfter = new ContentValues();
            }
        }

        public void put(String key, String value) {
            ensureAfter();
            mAfter.put(key, value);
        }

        public void put(String key, int value) {
            ensureAfter();
            mAfter.put(key, value);
        }

        public void put(String key, long value) {
            ensureAfter();
            mAfter.put(key, value);
        }

        public void put(String key, byte[] value) {
            ensureAfter();
            mAfter.put(key, value);
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(mBefore, flags);
            dest.writeParcelable(mAfter, flags);
            dest.writeString(mIdColumn);
        }

        public static final Creator<ValuesDelta> CREATOR = new Creator<ValuesDelta>() {
            public ValuesDelta createFromParcel(Parcel in) {
                ValuesDelta values = new ValuesDelta();
                values.mBefore = in.readParcelable(ContentValues.class.getClassLoader());
                values.mAfter = in.readParcelable(ContentValues.class.getClassLoader());
                values.mIdColumn = in.readString();
                return values;
            }

            public ValuesDelta[] newArray(int size) {
                return new ValuesDelta[size];
            }
        };
    }
}
