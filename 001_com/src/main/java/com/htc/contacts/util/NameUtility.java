package com.htc.contacts.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;

import com.htc.contactslib.util.ContactsUtility;

/**
 * Joins a structured name into a display name and splits a display name into given and family
 * name, in the name order the contacts provider keeps (given name first unless "Last Name"). CJK
 * names are written without spaces, family name first, and split after the first character.
 */
public class NameUtility {
    private static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(part.trim());
            }
        }
        return sb.toString();
    }

    private static boolean isCJK(String... parts) {
        for (String part : parts) {
            if (ContactsUtility.isContainCJKWord(part)) {
                return true;
            }
        }
        return false;
    }

    /** Given and family name in one string, given name first when givenFirst. */
    public static String conjectFirstLastName(String given, String family, boolean givenFirst) {
        if (isCJK(given, family)) {
            return join("", family, given);
        }
        return givenFirst ? join(" ", given, family) : join(" ", family, given);
    }

    /** Given and family name in one string, in the provider's display order. */
    public static String conjectFirstLastName(ContentResolver resolver, String given, String family) {
        return conjectFirstLastName(given, family, !ContactsUtils.getDisplayNameOrderLastFirst(resolver));
    }

    /** The names with their DISPLAY_NAME built from the structured parts, in the display order. */
    public static ContentValues joinNames(ContentResolver resolver, ContentValues names) {
        ContentValues result = new ContentValues(names);
        String prefix = names.getAsString(StructuredName.PREFIX);
        String given = names.getAsString(StructuredName.GIVEN_NAME);
        String middle = names.getAsString(StructuredName.MIDDLE_NAME);
        String family = names.getAsString(StructuredName.FAMILY_NAME);
        String suffix = names.getAsString(StructuredName.SUFFIX);
        String displayName;
        if (isCJK(given, middle, family)) {
            displayName = join("", prefix, family, middle, given, suffix);
        } else if (ContactsUtils.getDisplayNameOrderLastFirst(resolver)) {
            displayName = join(" ", prefix, family, given, middle, suffix);
        } else {
            displayName = join(" ", prefix, given, middle, family, suffix);
        }
        result.put(StructuredName.DISPLAY_NAME, displayName);
        return result;
    }

    /** Given and family name of a display name: the last word is the family name (the first for CJK). */
    public static Bundle spliteDisplayName(String displayName) {
        Bundle names = new Bundle();
        String name = displayName == null ? "" : displayName.trim();
        if (isCJK(name)) {
            names.putString(StructuredName.FAMILY_NAME, name.length() > 1 ? name.substring(0, 1) : name);
            names.putString(StructuredName.GIVEN_NAME, name.length() > 1 ? name.substring(1) : null);
        } else {
            int space = name.lastIndexOf(' ');
            names.putString(StructuredName.GIVEN_NAME, space < 0 ? name : name.substring(0, space).trim());
            names.putString(StructuredName.FAMILY_NAME, space < 0 ? null : name.substring(space + 1));
        }
        return names;
    }

    /** The structured parts of a display name, read in the provider's display order. */
    public static ContentValues splitToFullName(ContentResolver resolver, String displayName) {
        ContentValues values = new ContentValues();
        values.put(StructuredName.DISPLAY_NAME, displayName);
        Bundle names = spliteDisplayName(displayName);
        String given = names.getString(StructuredName.GIVEN_NAME);
        String family = names.getString(StructuredName.FAMILY_NAME);
        if (!isCJK(displayName) && family != null && ContactsUtils.getDisplayNameOrderLastFirst(resolver)) {
            int space = displayName.trim().indexOf(' ');
            family = displayName.trim().substring(0, space);
            given = displayName.trim().substring(space + 1).trim();
        }
        values.put(StructuredName.GIVEN_NAME, given);
        values.put(StructuredName.FAMILY_NAME, family);
        return values;
    }

    /** Whether the name has its display name only, with no structured part. */
    public static boolean onlyDisplayNameExist(ContentValues names) {
        return !TextUtils.isEmpty(names.getAsString(StructuredName.DISPLAY_NAME))
                && TextUtils.isEmpty(names.getAsString(StructuredName.PREFIX))
                && TextUtils.isEmpty(names.getAsString(StructuredName.GIVEN_NAME))
                && TextUtils.isEmpty(names.getAsString(StructuredName.MIDDLE_NAME))
                && TextUtils.isEmpty(names.getAsString(StructuredName.FAMILY_NAME))
                && TextUtils.isEmpty(names.getAsString(StructuredName.SUFFIX));
    }
}
