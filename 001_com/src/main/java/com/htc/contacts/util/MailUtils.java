/*
 * Helpers for e-mail addresses handed to a mail composer.
 */
package com.htc.contacts.util;

import android.text.TextUtils;

public class MailUtils {

    /**
     * The address with its display name, as "Name" <address> (RFC 822); quotes and backslashes
     * in the name are escaped. A missing name gives the bare address.
     */
    public static String getWellFormedEmailAddress(String displayName, String address) {
        if (TextUtils.isEmpty(displayName)) {
            return address;
        }
        String name = displayName.replace("\\", "\\\\").replace("\"", "\\\"");
        return "\"" + name + "\" <" + address + ">";
    }
}
