/*
 * Stand-in for the vendor contacts library's group helper. The predefined groups are stored
 * under fixed titles; getDisplayGroupName shows each under its display name, taken from the app's
 * string of the same name (coworkers_group, family_group, favorite_group, frequent_group,
 * friends_group, vip_group) where the app has one, else the plain English name. Any other title is
 * the user's own name and is shown as it is.
 */
package com.htc.lib1.phonecontacts.HEPOnly;

import android.content.Context;

public class GroupUtils {

    private static final String[][] PREDEFINED = {
        // stored title, string name, display name
        { "Coworkers", "coworkers_group", "Coworkers" },
        { "Family", "family_group", "Family" },
        { "Favorite_8656150684447252476_6727701920173350445", "favorite_group", "Favorites" },
        { "Frequent Contacts", "frequent_group", "Frequent Contacts" },
        { "Friends", "friends_group", "Friends" },
        { "VIP", "vip_group", "VIP" },
    };

    public static String getDisplayGroupName(Context context, String title, int isReadOnly) {
        if (title == null) {
            return null;
        }
        for (String[] group : PREDEFINED) {
            if (group[0].equals(title)) {
                int id = context.getResources().getIdentifier(group[1], "string",
                        context.getPackageName());
                return id != 0 ? context.getString(id) : group[2];
            }
        }
        return title;
    }
}
