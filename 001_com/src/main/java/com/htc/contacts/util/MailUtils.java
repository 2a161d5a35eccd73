package com.htc.contacts.util;

import android.text.util.Rfc822Token;

/** E-mail address helpers. */
public class MailUtils {
    /** The address with its display name, as a mail header writes it: "Name" <address>. */
    public static String getWellFormedEmailAddress(String displayName, String address) {
        return new Rfc822Token(displayName, address, null).toString();
    }
}
