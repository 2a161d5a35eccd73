package com.htc.contacts.model;

import android.content.ContentValues;
import android.provider.ContactsContract.Data;

import com.htc.contacts.model.AccountType.EditType;
import com.htc.contacts.model.EntityDelta.ValuesDelta;

import java.util.ArrayList;

/** Rules for adding data rows to an {@link EntityDelta}, by the limits of each {@link DataKind}. */
public class EntityModifier {
    public static boolean hasEditTypes(DataKind kind) {
        return kind.typeList != null && kind.typeList.size() > 0;
    }

    /** Whether one more row of the kind is allowed. */
    public static boolean canInsert(EntityDelta state, DataKind kind) {
        int visibleCount = state.getMimeEntriesCount(kind.mimeType, true);
        boolean validTypes = !hasEditTypes(kind) || getValidTypes(state, kind, null).size() > 0;
        return (kind.typeOverallMax == -1 || visibleCount < kind.typeOverallMax) && validTypes;
    }

    public static EditType getType(DataKind kind, int rawValue) {
        if (kind.typeList != null) {
            for (EditType type : kind.typeList) {
                if (type.rawValue == rawValue) {
                    return type;
                }
            }
        }
        return null;
    }

    /** The type of a row, or null when the kind has no types or the row no type value. */
    public static EditType getCurrentType(ValuesDelta entry, DataKind kind) {
        if (kind.typeColumn == null) {
            return null;
        }
        Integer rawValue = entry.getAsInteger(kind.typeColumn, null);
        return rawValue == null ? null : getType(kind, rawValue);
    }

    /** The types still free for one more row: those not used up to their specific limit, plus forceInclude. */
    public static ArrayList<EditType> getValidTypes(EntityDelta state, DataKind kind, EditType forceInclude) {
        ArrayList<EditType> valid = new ArrayList<EditType>();
        if (!hasEditTypes(kind)) {
            return valid;
        }
        for (EditType type : kind.typeList) {
            int used = 0;
            ArrayList<ValuesDelta> entries = state.getMimeEntries(kind.mimeType);
            if (entries != null) {
                for (ValuesDelta entry : entries) {
                    if (entry.isVisible() && type.equals(getCurrentType(entry, kind))) {
                        used++;
                    }
                }
            }
            if (type.equals(forceInclude) || type.specificMax == -1 || used < type.specificMax) {
                valid.add(type);
            }
        }
        return valid;
    }

    /** Adds a new row of the kind, with its first free type. */
    public static ValuesDelta insertChild(EntityDelta state, DataKind kind) {
        ContentValues after = new ContentValues();
        after.put(Data.MIMETYPE, kind.mimeType);
        if (hasEditTypes(kind)) {
            ArrayList<EditType> valid = getValidTypes(state, kind, null);
            EditType type = valid.isEmpty() ? kind.typeList.get(kind.typeList.size() - 1) : valid.get(0);
            after.put(kind.typeColumn, type.rawValue);
        }
        return state.addEntry(ValuesDelta.fromAfter(after));
    }

    /** Makes sure the contact has at least one row of the mimetype, when its account type has that kind. */
    public static void ensureKindExists(EntityDelta state, AccountType source, String mimeType) {
        DataKind kind = source.getKindForMimetype(mimeType);
        if (kind != null && state.getMimeEntriesCount(mimeType, true) == 0) {
            insertChild(state, kind);
        }
    }
}
